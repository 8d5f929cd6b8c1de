package com.cisco.wf.subsystems.rmcm.tpcc;

import com.cisco.call.CallDataContext;
import com.cisco.call.CallDataContextMap;
import com.cisco.contact.Contact;
import com.cisco.log.Log;
import com.cisco.rtmt.util.RtmtAlertSender;
import com.cisco.session.SessionContext;
import com.cisco.uccx.rest.client.CherryPointRestHandler;
import com.cisco.uccx.rest.client.RestClientException;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIControlFailureMsg;
import com.cisco.wf.subsystems.rmcm.ACMILookup;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.CloudCherryPrefillInfoBuilder;
import com.cisco.wf.subsystems.rmcm.ICDCallControlChannel;
import com.cisco.wf.subsystems.rmcm.ICDCallDataParameters;
import com.cisco.wf.subsystems.rmcm.ICDTelephonyException;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIClearConnectionConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIClearConnectionReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCReqMsg;

import java.text.MessageFormat;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Handles a CTI clear-connection request. When exactly one agent is on the call, the caller may be
 * blind-transferred to a survey instead of being dropped. Each request ends with either a
 * confirmation or a failure message posted back on the request's socket.
 */
public class ClearConnectionReqMsgHandler extends TPCCReqMsgHandler {

    private static final String thisClassName = ClearConnectionReqMsgHandler.class.getSimpleName();
    private CallContact _rmcmContact = null;
    private ICDCallControlChannel _channel = null;
    public static final String POSTCALLTREATMENT_ECCVAR_NAME = "PostCallTreatment";
    public static final String CUSTOMER_ID_ECCVAR_NAME = "POD.ID";
    private String postCallSurveyDN;
    private static Log rmLog = RsrcMgr.getRmLog();

    private static final String CC_SURVEY_RESULT_SUCCESS = "BLIND_TRANSFER_FOR_CC_SURVEY";
    private static final String CC_SURVEY_SIPURI_FAILURE = "SIPURI_RETRIEVAL_FAILURE_FOR_CC_SURVEY";
    private static final String CC_SURVEY_JTAPI_FAILURE = "JTAPI_TRANSFER_FAILURE_FOR_CC_SURVEY";

    /**
     * Constructor
     *
     * @param msg CTIMgrTPCCReqMsg
     */
    public ClearConnectionReqMsgHandler(CTIMgrTPCCReqMsg msg) {
        super(msg);
    }

    @Override
    public void handle() throws Exception {
        // Hands this handler to the shared processor under this class's name; the processing
        // itself is in runHandler.
        TPCCMsgProcessor.getInstance().execute(thisClassName, this);
    }

    /**
     * returns CTIClearConnectionReqMsg object
     *
     * @return CTIClearConnectionReqMsg
     */
    public CTIClearConnectionReqMsg getMsg() {
        return (CTIClearConnectionReqMsg) _msg;
    }

    /**
     * The actual proccesing of the handler - will be called by the thread.
     */
    @Override
    public void runHandler() {

        String deviceId = getActualId(getMsg().getConnectionDeviceId());
        int callId = getMsg().getConnectionCallId();
        // The channel takes the call id as a decimal string, so 1234 becomes "1234".
        String callIdLongFormat = Integer.toString(callId);

        // A null or empty device id is rejected before any contact or agent lookup.
        if (deviceId == null || deviceId.length() < 1) {
            // No device id in message.
            String failErrorText = "invalid deviceId";
            int failureCode = 1;
            int errorCode = 88016;
            CTIControlFailureMsg failMsg =
                    new CTIControlFailureMsg(getMsg().getInvokeId(), failureCode, errorCode,
                            failErrorText, getMsg().getSocket());
            postFailMsg(failMsg);
            return;

        }

        try {
            _rmcmContact = getRmCmCallContact(deviceId, callId);
            Agent agent = getAgent(deviceId);
            if (_rmcmContact != null) {
                _channel = _rmcmContact.getICDCallControlChannel();

                if (_channel != null) {

                    //checks if app set session context variable
                    String surveyTrigger = (String) _rmcmContact.getAppContact().getSession().getContext()
                            .get("ccx_app_survey_trigger");

                    SessionContext context =
                            _rmcmContact.getAppContact().getSession().getContext();
                    String ccSurveyName = (String) context.get("cc_survey_name");
                    boolean surveyOptIn = true;

                    // setting default to true in case survey opt in variable is NULL
                    if (context.get("ccx_survey_opt_in") != null) {
                        // A value that is not a Boolean throws ClassCastException here, which the
                        // generic catch below turns into a failure with error code 0.
                        surveyOptIn = (Boolean) context.get("ccx_survey_opt_in");
                    }

                    int connectedAgentsCount = _rmcmContact.getConnectedAgents().size();

                    // The order sets precedence: post-call treatment beats the KPI trigger, which
                    // beats the CloudCherry survey. Every option needs exactly one connected
                    // agent; otherwise the connection is simply cleared.
                    if (shouldInvokePostCallSurvey(connectedAgentsCount)) {
                        // postCallSurveyDN is filled in as a side effect of
                        // shouldInvokePostCallSurvey just above, so this call must stay after that
                        // check. It serves as both the target and the logged name.
                        transferToSurveyDNAndIsSuccess(deviceId, callId, callIdLongFormat, postCallSurveyDN,
                                                       postCallSurveyDN);
                    } else if (shouldInvokeKPISurvey(connectedAgentsCount, surveyTrigger)) {
                        // This is set before the transfer is attempted and stays set even if the
                        // transfer fails.
                        _rmcmContact.getAppContact().getSession().getContext()
                                .put("ccx_invoke_survey_script", Boolean.toString(true));
                        transferToSurveyDNAndIsSuccess(deviceId, callId, callIdLongFormat, surveyTrigger,
                                                       surveyTrigger);
                    } else if (shouldInvokeCloudCherrySurvey(connectedAgentsCount, surveyOptIn, ccSurveyName)) {

                        sendForCloudCherrySurvey(ccSurveyName, context, agent, deviceId, callId, callIdLongFormat);

                    } else {
                        _channel.clearConnection(deviceId, callIdLongFormat);
                    }
                    // Also reached when a survey transfer failed and fell back to clearing,
                    // because that failure is caught inside transferToSurveyDNAndIsSuccess.
                    CTIClearConnectionConfMsg confMsg = new CTIClearConnectionConfMsg(getMsg().getInvokeId(),
                            getMsg().getSocket());
                    postConfMsg(confMsg);
                } else {
                    // if no ICD Call control channel, invalid deviceId or callId
                    String failErrorText = "could not get ICDCallControlChannel to " +
                            "clear connection or blind transfer,  invalid deviceId or callId";
                    int failureCode = 1;
                    int errorCode = 88010;
                    CTIControlFailureMsg failMsg =
                            new CTIControlFailureMsg(getMsg().getInvokeId(), failureCode, errorCode,
                                    failErrorText, getMsg().getSocket());
                    postFailMsg(failMsg);
                }
            } else {
                // if no CallContact, invalid callId or deviceId
                String failErrorText = "could not get rmcm callContact to clear connnection " +
                        "or blind transfer,  invalid callId or deviceId";
                int failureCode = 1;
                int errorCode = 88026;
                CTIControlFailureMsg failMsg =
                        new CTIControlFailureMsg(getMsg().getInvokeId(), failureCode, errorCode,
                                failErrorText, getMsg().getSocket());
                postFailMsg(failMsg);
            }
        } catch (ICDTelephonyException e) {
            // error from clear connection
            // e.g., if call does not exist on device
            String failErrorText = "error from clear connection " + e.getMessage();
            // Telephony errors get failure and error codes from ACMILookup. Every other exception
            // gets failure code 1 and error code 0.
            int failureCode = ACMILookup.getFailureCode(e);
            int errorCode = ACMILookup.getErrorCode(e);
            CTIControlFailureMsg failMsg =
                    new CTIControlFailureMsg(getMsg().getInvokeId(), failureCode, errorCode,
                            failErrorText, getMsg().getSocket());
            postFailMsg(failMsg);
        } catch (Exception e) {
            String failErrorText = "Error from Clear Connection or blind transfer - "
                    + e.getMessage();
            int failureCode = 1;
            int errorCode = 0;
            CTIControlFailureMsg failMsg =
                    new CTIControlFailureMsg(getMsg().getInvokeId(), failureCode, errorCode,
                            failErrorText, getMsg().getSocket());
            postFailMsg(failMsg);
        }

    }


    /**
     * Invoked to try to transfer to the Survey DN
     * @param deviceId
     * @param callId
     * @param callIdLongFormat
     * @param surveyDN
     * @param surveyName
     * @return the boolean that indicates if the transfer was successful
     * @throws Exception
     * @throws ICDTelephonyException
     */
    private boolean transferToSurveyDNAndIsSuccess(String deviceId, int callId,
                                                   String callIdLongFormat, String surveyDN, String surveyName)
            throws Exception, ICDTelephonyException {

        // On a telephony error from the transfer, the call is cleared instead and false is
        // returned. An error from that clear propagates to the caller.
        boolean success = false;
        try {
            _rmLog.debug("ClearConnectionReqMsgHandler runHandler: initiating blind transfer to "
                                + "survey DN: " + surveyDN + " surveyName: " + surveyName + " callId_int: "
                                + callId + " deviceId: " + deviceId);
            initiateBlindTransfer(_rmcmContact, surveyDN, callId, deviceId);
            success = true;
        } catch (ICDTelephonyException e) {
            rmLog.debug(
                    MessageFormat.format(
                            "Triggering of the survey {0}" +
                                    " failed as transfer to the surveyendpoint failed for call {1}",
                            surveyName, callId), e);
            // if the blind transfer doesn't succeed - still clear
            _channel.clearConnection(deviceId, callIdLongFormat);
        }

        return success;
    }

    /**
     * Method to get the CallDataContext so that we can get the ECC variable values, in particular, the PostCallTreatment.
     * @param appContact - The contact of the application.
     * @return The CallDataContext corresponding to the appContact
     */
    private CallDataContext getCallDataContext(Contact appContact) {
        // The context is looked up by the app contact's implementation id, converted to a string.
        return CallDataContextMap.instance().get(new ICDCallDataParameters(), appContact.getImplId().toString());
    }

    /**
     * Method to determine if the Post Call Treatment should be invoked.
     * This will overrule the WWV or KPI survey triggers.
     * @return boolean if Post Call Treatment should be invoked, false otherwise
     */
    private boolean shouldInvokePostCallSurvey(int connectedAgentsCount)
    {
        boolean result = false;

        //Get Post Call Treatment ECC Variable - if user wants to invoke a post call survey
        CallDataContext callDatacontext = getCallDataContext(_rmcmContact.getAppContact());
        // This is kept in a field because runHandler passes it to the transfer after this check
        // returns.
        postCallSurveyDN =  callDatacontext.getExpVariable(POSTCALLTREATMENT_ECCVAR_NAME);

        rmLog.debug("shouldInvokePostCallSurvey - postCallSurveyDN: " + postCallSurveyDN
                +       " connectedAgentsCount: " + connectedAgentsCount);

        //Only transfer to PostCallTreatment script if only one agent is connected, is a non-blank PostCallTreatment ECC variable,
        //and the PostCallTreatment is a CTI route points (if not a CTI route points, the service is ignored)
        if (connectedAgentsCount == 1 &&
                StringUtils.isNotBlank(postCallSurveyDN) &&
                isCTIRoutePoint(postCallSurveyDN))
        {
            rmLog.debug("shouldInvokePostCallSurvey - Invoking Post Call Survey as conditions met");
            result = true;
        }
        else
        {
            rmLog.debug("shouldInvokePostCallSurvey - Not invoking Post Call Survey as conditions not met");
        }
        return result;
    }


    /**
     * Method to determine if the KPI survey should be invoked.
     * @return boolean if KPI should be invoked, false otherwise
     */
    private boolean shouldInvokeKPISurvey(int connectedAgentsCount, String surveyTrigger)
    {
       // A trigger of "-1" counts as unset. A null trigger passes that test and is decided by
       // isCTIRoutePoint alone.
       boolean result = false;

       rmLog.debug("shouldInvokeKPISurvey - surveyTrigger: " + surveyTrigger +
                   " connectedAgentsCount: " + connectedAgentsCount);

       //Only transfer to KPI script if only one agent is connected, is a non-default session context survey trigger set,
       //and the survey trigger is a CTI route point (if not a CTI route point, the service is ignored)
       if (connectedAgentsCount == 1 &&
           !"-1".equals(surveyTrigger) &&
           isCTIRoutePoint(surveyTrigger))
       {
           rmLog.debug("shouldInvokeKPISurvey - Invoking KPI survey as conditions met");
           result = true;
       }
       else
       {
           rmLog.debug("shouldInvokeKPISurvey - Not invoking KPI survey as conditions not met");
       }

       return result;
    }

    /**
     * Checks if the CloudCherry survey transfer should be attempted
     * @return true if the cloudCherry survey transfer should be attempted. false otherwise
     */
    private boolean shouldInvokeCloudCherrySurvey(int connectedAgentsCount, boolean surveyOptIn,
                                                  String surveyName) {
        // Blank means null, empty or whitespace only. Unlike the other surveys, no CTI route point
        // check is made here.
        boolean result = connectedAgentsCount == 1 &&
                surveyOptIn &&
                StringUtils.isNotBlank(surveyName);
        rmLog.debug(MessageFormat.format("shouldInvokeCloudCherrySurvey: {0} since " +
                                                 "connectedAgentsCount: {1} surveyOptIn: {2} " +
                                                 "surveyName:{3}", result, connectedAgentsCount,
                                         surveyOptIn, surveyName));
        return result;
    }

    private void sendForCloudCherrySurvey(String ccSurveyName, SessionContext context, Agent agent,
                                          String deviceId, int callId, String callIdLongFormat)
            throws Exception, ICDTelephonyException {
        // This is written first so the result stays a JTAPI failure if anything below throws or
        // the transfer fails. Only a successful transfer overwrites it with the success value.
        context.put("cc_survey_result",CC_SURVEY_JTAPI_FAILURE);

        String sipUri = null;
        boolean cleared = false;
        CloudCherryPrefillInfoBuilder cloudCherryPrefillInfoBuilder =
                new CloudCherryPrefillInfoBuilder();
        Map<String, String> prefills = cloudCherryPrefillInfoBuilder
                .setAgentDetails(agent)
                .setCustomerDetails(_rmcmContact)
                .buildForIVRSurvey();

        // A REST failure clears the connection here and leaves sipUri null. The blank check below
        // then also records the SIPURI failure and raises the retrieval alert.
        try {
            sipUri = CherryPointRestHandler.getInstance().getSipURI(ccSurveyName,
                                                                    cloudCherryPrefillInfoBuilder.getLanguagePreference(),
                                                                    prefills);
        } catch (RestClientException e) {
            rmLog.debug(MessageFormat.format("Triggering of the survey {0}" +
                                                     " failed as retrieval of surveyendpoint " +
                                                     "failed for call {1}",
                                             ccSurveyName,
                                             callId), e);
            context.put("cc_survey_result", CC_SURVEY_SIPURI_FAILURE);
            // if the call fails to get the sipUri then clear the connection.
            _channel.clearConnection(deviceId, callIdLongFormat);
            cleared = true;
        }

        // True when sipUri is null, empty or whitespace. In that case no transfer is attempted.
        if (!StringUtils.isNotBlank(sipUri)) {
            // no sipUri could be retrieved
            context.put("cc_survey_result", CC_SURVEY_SIPURI_FAILURE);
            RtmtAlertSender.getInstance().raiseRtmtAlertOnThreshold(rmLog, "WXM_SIP_URI_RETRIEVAL_ERROR", new Object[]{RsrcMgr.getModuleInfo(), "Potential issue with connectivity to WXM"});
            if (!cleared) {
                _channel.clearConnection(deviceId, callIdLongFormat);
            }
        } else {
            // transfer the call to the sipUri returned above
            boolean success = transferToSurveyDNAndIsSuccess(deviceId, callId, callIdLongFormat,
                                                             sipUri, ccSurveyName);
            // On failure, the call has already been cleared by transferToSurveyDNAndIsSuccess, and
            // the result keeps the JTAPI failure value written at the start.
            if (success) {
                context.put("cc_survey_result", CC_SURVEY_RESULT_SUCCESS);
            } else {
                RtmtAlertSender.getInstance().raiseRtmtAlertOnThreshold(rmLog, 
                                                                    "WXM_TRANSFER_ERROR",
                                                                    new Object[]{RsrcMgr.getModuleInfo(), "Potential issue with the configuration to transfer calls to WXM"});
            }
        }
    }

    /**
     * Wrapper method to delegate to RsrcMgr.instance().isCTIRoutePoint(routePoint)
     * @param routePoint - String representing the route point
     * @return whether or not the route point is a CTI route point
     */
    private boolean isCTIRoutePoint(String routePoint)
    {
        return RsrcMgr.instance().isCTIRoutePoint(routePoint);
    }
}
