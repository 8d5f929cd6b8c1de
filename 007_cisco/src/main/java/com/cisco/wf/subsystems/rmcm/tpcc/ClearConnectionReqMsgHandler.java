/*
 * Handles a clear-connection request. handle queues the handler with the TPCC message processor,
 * which later calls runHandler. runHandler checks the resolved device ID and finds the call
 * contact for that device and call ID. It then takes the contact's call control channel, asks it
 * to clear the connection and posts a confirmation. Each failed step instead posts a
 * CTIControlFailureMsg carrying the request's invoke ID and socket, and stops.
 */
package com.cisco.wf.subsystems.rmcm.tpcc;

import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIControlFailureMsg;
import com.cisco.wf.subsystems.rmcm.ACMILookup;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.ICDCallControlChannel;
import com.cisco.wf.subsystems.rmcm.ICDTelephonyException;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIClearConnectionConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIClearConnectionReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCReqMsg;

public class ClearConnectionReqMsgHandler extends TPCCReqMsgHandler
                implements LogLevels, LogRealTimeFailures
{
	private final String  thisClassName = "ClearConnectionReqMsgHandler";
	/**
	 * Contact found for the request's device and call ID; filled in by runHandler.
	 */
	private CallContact   _rmcmContact = null;
    private ICDCallControlChannel _channel = null;
    public ClearConnectionReqMsgHandler(CTIMgrTPCCReqMsg msg)
    {
        super(msg);            
    }
    
    public void handle() throws Exception
    {
        TPCCMsgProcessor.getInstance().execute("ClearConnectionReqMsgHandler", this);
    }
    
    public CTIClearConnectionReqMsg getMsg()
    {
        return (CTIClearConnectionReqMsg) super._msg;
    }
    
    public void runHandler()
    {
        // The message's device ID is passed through getActualId before use, and only that result
        // is validated below.
        String deviceId = getActualId(getMsg().getConnectionDeviceId());
        int    callId_int  = getMsg().getConnectionCallId();
        // The channel takes the call ID as a decimal string, so 1234 becomes "1234"; the int form
        // is kept for the contact lookup.
        String callIdLongFormat   = Integer.toString(callId_int);
        
        // A valid device ID is needed to continue.
        if(deviceId == null || deviceId.length()<1)
        {
             String failErrorText = "invalid deviceId";
             // Local validation failures use fixed codes: failure code 1 with error 88016 for a
             // bad device ID, 88026 for a missing contact and 88010 for a missing channel.
             int failureCode = 1;
             int errorCode = 88016;
             CTIControlFailureMsg failMsg = new CTIControlFailureMsg(
                     getMsg().getInvokeId(), failureCode, 
                     errorCode, failErrorText, getMsg().getSocket());
             postFailMsg(failMsg);  
             return;
        } 
        
        try
        {	
            _rmcmContact = this.getRmCmCallContact(deviceId, callId_int);
            if(_rmcmContact==null)
            {
                String failErrorText = "could not get rmcm callContact to clear connnection,  invalid callId or deviceId";
                int failureCode = 1;
                int errorCode = 88026;
                CTIControlFailureMsg failMsg = new CTIControlFailureMsg(
                        getMsg().getInvokeId(), failureCode, 
                        errorCode, failErrorText, getMsg().getSocket());
                postFailMsg(failMsg);
                return;
            }            
            _channel = _rmcmContact.getICDCallControlChannel();            
            // A contact can exist without a channel; that case gets a failure reply rather than a
            // confirmation.
            if (_channel != null)
            {
            		// The confirmation is built only after clearConnection returns; if it throws,
            		// the catch blocks below send a failure instead.
            		_channel.clearConnection(deviceId,callIdLongFormat);

                //SUCCESS MESSAGE
                CTIClearConnectionConfMsg confMsg = new CTIClearConnectionConfMsg(
                        getMsg().getInvokeId(), getMsg().getSocket());
                postConfMsg(confMsg);
            }
            else
            {
                String failErrorText = "could not get ICDCallControlChannel to clear connection,  invalid deviceId or callId";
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
            String failErrorText = "error from clear connection " + e.getMessage();
            
            // Telephony errors are translated into CTI failure and error codes by ACMILookup,
            // unlike the fixed codes used elsewhere in this method.
            int failureCode = ACMILookup.getFailureCode(e);
            int errorCode = ACMILookup.getErrorCode(e);

            CTIControlFailureMsg failMsg = new CTIControlFailureMsg(
                    getMsg().getInvokeId(), failureCode, 
                    errorCode, failErrorText, getMsg().getSocket());
            postFailMsg(failMsg);
        }
        catch (Exception e) 
        {
            String failErrorText = "Error from Clear Connection - " + e.getMessage();
            
            // Any other exception from the lookup, the channel or posting is reported with failure
            // code 1 and error code 0 instead of leaving runHandler.
            int failureCode = 1;
            int errorCode = 0;

            CTIControlFailureMsg failMsg = new CTIControlFailureMsg(
                    getMsg().getInvokeId(), failureCode, 
                    errorCode, failErrorText, getMsg().getSocket());
            postFailMsg(failMsg);
        }
    }
}
