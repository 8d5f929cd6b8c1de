/*
 * Handles a clear-call request. handle queues the handler with the TPCC message processor, which
 * later calls runHandler. runHandler checks the resolved device ID and finds the call contact for
 * that device and call ID. It then asks the contact's call control channel to clear the call and
 * posts a confirmation. An invalid device ID, a missing contact and a missing channel each post a
 * CTIControlFailureMsg with failure code 1 and error code 88016, 88026 or 88010 respectively.
 */
package com.cisco.wf.subsystems.rmcm.tpcc;

import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIControlFailureMsg;
import com.cisco.wf.subsystems.rmcm.ACMILookup;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.ICDCallControlChannel;
import com.cisco.wf.subsystems.rmcm.ICDTelephonyException;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIClearCallConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIClearCallReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCReqMsg;

public class ClearCallReqMsgHandler extends TPCCReqMsgHandler
                            implements LogLevels, LogRealTimeFailures
{
    private final String  thisClassName = "ClearCallReqMsgHandler";
    /**
     * Contact and channel found by runHandler for the request being handled.
     */
    private CallContact   _rmcmContact = null;
    private ICDCallControlChannel _channel = null;
    public ClearCallReqMsgHandler(CTIMgrTPCCReqMsg msg)
    {
        super(msg);            
    }
    
    public void handle() throws Exception
    {
        TPCCMsgProcessor.getInstance().execute("ClearCallReqMsgHandler", this);
    }
    
    public CTIClearCallReqMsg getMsg()
    {
        return (CTIClearCallReqMsg) super._msg;
    }
    
    public void runHandler()
    {
        String deviceId = getActualId(getMsg().getConnectionDeviceId());
        int    callid_int  = getMsg().getConnectionCallId();
        // clear takes only the call ID, as a decimal string; the device ID serves only for the
        // validity check and the contact lookup.
        String callId   = Integer.toString(getMsg().getConnectionCallId());
        
        // A valid device ID is needed to continue.
        if(deviceId == null || deviceId.length()<1)
        {
             String failErrorText = "invalid deviceId";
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
        	
        	// The int call ID is used for the lookup, and the string form later for clear.
        	_rmcmContact = this.getRmCmCallContact(deviceId, callid_int);
           
        	if(_rmcmContact==null)
            {
                String failErrorText = "could not get rmcm callContact to clear call,  invalid callId or deviceId";
                int failureCode = 1;
                int errorCode = 88026;
                CTIControlFailureMsg failMsg = new CTIControlFailureMsg(
                        getMsg().getInvokeId(), failureCode, 
                        errorCode, failErrorText, getMsg().getSocket());
                postFailMsg(failMsg);
                return;
            }
            
            _channel = _rmcmContact.getICDCallControlChannel();
            
        	// A contact without a channel gets a failure reply rather than a confirmation.
        	if (_channel != null)
            {
        		_channel.clear(callId);
        		
        		CTIClearCallConfMsg confMsg = new CTIClearCallConfMsg(
                        getMsg().getInvokeId(), getMsg().getSocket());
                postConfMsg(confMsg);
            }
            else
            {
                String failErrorText = "could not get ICDCallControlChannel to clear call,  invalid deviceId or callId";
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
            String failErrorText = "error from clear call " + e.getMessage();
            
            // Only telephony errors are caught, with codes from ACMILookup; any other exception
            // propagates out of runHandler without a reply from this method.
            int failureCode = ACMILookup.getFailureCode(e);
            int errorCode = ACMILookup.getErrorCode(e);

            CTIControlFailureMsg failMsg = new CTIControlFailureMsg(
                    getMsg().getInvokeId(), failureCode, 
                    errorCode, failErrorText, getMsg().getSocket());
            postFailMsg(failMsg);
        }
    }

}
