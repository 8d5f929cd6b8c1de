/*
 * Handles an answer-call request in two stages. handle resolves the device ID, falling back to the
 * agent instrument when it is null or empty, and looks up the call contact. If no contact is
 * found, handle posts a failure and the handler is never queued. Otherwise the handler is queued
 * with the TPCC message processor. runHandler later answers on the contact's channel, possibly
 * using the agent's primary consult call ID, and posts a confirmation or a failure.
 */
package com.cisco.wf.subsystems.rmcm.tpcc;

import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIControlFailureMsg;
import com.cisco.wf.subsystems.rmcm.ACMILookup;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.Queuable;
import com.cisco.wf.subsystems.rmcm.ICDCallControlChannel;
import com.cisco.wf.subsystems.rmcm.ICDTelephonyException;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIAnswerCallConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIAnswerCallReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCReqMsg;

public class AnswerCallReqMsgHandler extends TPCCReqMsgHandler 
    implements LogLevels, LogRealTimeFailures
{      
    /**
     * These fields carry state from handle to runHandler, so runHandler relies on handle having
     * set them first; the constructor sets -1 and null until then.
     */
    private CallContact rmcmContact;
    private int callid_int;
    private String deviceID;
    private final String   CLASS_NAME = "AnswerCallReqMsgHandler";
    
    public AnswerCallReqMsgHandler(CTIMgrTPCCReqMsg msg)
    {
        super(msg);
        rmcmContact = null;
        callid_int = -1;
        deviceID = null;
    }
        
    public void handle() throws Exception
    {
        callid_int = getMsg().getConnectionCallId();
        deviceID=getActualId(getMsg().getConnectionDeviceId());

        // If no device id was passed, fall back to the agent instrument.
        if(deviceID == null || deviceID.length()<1)
            deviceID =getMsg().getAgentInstrument();

        // The lookup uses the possibly substituted device ID, so a request with an empty device ID
        // is matched against the agent instrument.
        rmcmContact = getRmCmCallContact(deviceID, callid_int);

        if(rmcmContact==null)
        {
            String failErrorText = "could not get rmcmContact, invalid callId or deviceId";
            int failureCode = 1;
            int errorCode = 88026;
            CTIControlFailureMsg failMsg = new CTIControlFailureMsg(
                    getMsg().getInvokeId(), failureCode, 
                    errorCode, failErrorText, getMsg().getSocket());
            postFailMsg(failMsg);
            return;
        }

        TPCCMsgProcessor.getInstance().execute("AnswerCallReqMsgHandler", this);
    }
            
    public CTIAnswerCallReqMsg getMsg()
    {
        return (CTIAnswerCallReqMsg) super._msg;
    }
    
    public void runHandler() 
    {
        try
        { 
        	final ICDCallControlChannel channel = rmcmContact.getICDCallControlChannel();

        	if (channel != null) {
				int consultCallId = -1;
				// The agent is looked up by the same device ID; a null agent leaves consultCallId
				// at -1, so the requested call ID is used.
				Agent agent = getAgent(deviceID);

				// IAQ state QUEUED_ALLOCATED: answer the agent's primary consult contact instead
				if ((agent != null) && (rmcmContact.getIaqState() == Queuable.QUEUED_ALLOCATED)) {
					consultCallId = agent.getPrimaryConsultContactId();
				}
				// For example, IAQ state QUEUED_ALLOCATED with primary consult id 42 answers 42 instead of the
				// requested call id. If the consult id is -1, the requested id is used.
				int callIdUsed = (consultCallId != -1) ? consultCallId : callid_int;
				if ((_rmLog != null) && _rmLog.isEnabled(XDEBUG4)) {
					String msgDescription = "AnswerCallReqMsgHandler answering: consultCallId=" + consultCallId
							+ ", callIdUsed=" + callIdUsed;
					_rmLog.debug(XDEBUG4, msgDescription);
				}
				// The answer always uses deviceID, together with whichever call ID was chosen
				// above.
				channel.answer(deviceID, callIdUsed);
                
                // Posted only if answer returns normally.
                CTIAnswerCallConfMsg confMsg = new CTIAnswerCallConfMsg(
                        getMsg().getInvokeId(), getMsg().getSocket());
                postConfMsg(confMsg);            
            }
            else
            {
                 String failErrorText = "could not get ICDCallControlChannel, invalid rmcmContact from deviceId or callId";
                 int failureCode = 1;
                 int errorCode = 88010;
                 CTIControlFailureMsg failMsg = new CTIControlFailureMsg(
                         getMsg().getInvokeId(), failureCode, 
                         errorCode, failErrorText, getMsg().getSocket());
                 postFailMsg(failMsg);                      
            }
        }
        catch (ICDTelephonyException e) 
        {
            String failErrorText = "error while answering call " + e.getMessage();

            // Only ICDTelephonyException becomes a failure reply here, with codes from ACMILookup;
            // any other exception propagates out of runHandler.
            int failureCode = ACMILookup.getFailureCode(e);
            int errorCode = ACMILookup.getErrorCode(e);

            CTIControlFailureMsg failMsg = new CTIControlFailureMsg(
                    getMsg().getInvokeId(), failureCode, 
                    errorCode, failErrorText, getMsg().getSocket());
            postFailMsg(failMsg);
        }
    }
    
}
