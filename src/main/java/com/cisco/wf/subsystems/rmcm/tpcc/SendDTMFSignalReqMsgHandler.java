/*
 * Sends a DTMF string on an existing call connection. runHandler resolves the call contact from
 * the connection's device id and call id, takes that contact's call control channel, sends the
 * digits and posts a confirmation. Failure replies use error code 88006 when no contact matches,
 * failure code 3 for an ICDTelephonyException and zeros for any other exception. handle passes the
 * handler to TPCCMsgProcessor.
 */
package com.cisco.wf.subsystems.rmcm.tpcc;

import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIControlFailureMsg;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.ICDCall;
import com.cisco.wf.subsystems.rmcm.ICDCallControlChannel;
import com.cisco.wf.subsystems.rmcm.ICDTelephonyException;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTISendDTMFSignalConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTISendDTMFSignalReqMsg;

/**
 * - Sends a DTMF Signal on a call connection. 
 */

public class SendDTMFSignalReqMsgHandler extends TPCCReqMsgHandler implements  LogLevels, LogRealTimeFailures 
{
    private ICDCall _icdCall=null;
    /**
     * Set again on each runHandler call from the request; not shared with other handlers.
     */
    private CallContact _rmcmContact=null;
    private ICDCallControlChannel _channel=null;
    private final String thisClassName = "SendDTMFSignalReqMsgHandler";
    
    
    

    public SendDTMFSignalReqMsgHandler(CTIMgrTPCCReqMsg msg) 
    {
        super(msg);
    }
    
    
    @Override
    public void handle()  throws Exception {
		TPCCMsgProcessor.getInstance().execute( thisClassName, this);
	}
    
    
    public CTISendDTMFSignalReqMsg getMsg() 
    {
        return (CTISendDTMFSignalReqMsg) super._msg;
    }

    
    @Override
    public void runHandler() 
    {
        
        try 
        {
            // get required inputs from msg
            int connectCallId = getMsg().getConnectionCallId();
            // The device id is passed through getActualId before both the contact lookup and the
            // send, so both use the same form.
            String connDeviceId = getActualId(getMsg().getConnectionDeviceId());
            String dtmfString = getMsg().getDTMFString();
              
            // The contact must match both the device id and the call id; a device on another call
            // gives null.
            _rmcmContact = getRmCmCallContact(connDeviceId, connectCallId);
            if (_rmcmContact == null)
            {
                String failErrorText =
                        "ConnectionDeviceId "
                            + connDeviceId
                            + " not associated with rmcmContact identified by CallId "
                            + connectCallId;
                int failureCode = 0;
                int errorCode = 88006;
                CTIControlFailureMsg failMsg =  new CTIControlFailureMsg(getMsg().getInvokeId(), failureCode, errorCode, failErrorText, getMsg().getSocket());
                postFailMsg(failMsg);
                return;
            }
                
            // get ICDCallControlChannel object from _rmcmContact object		
            _channel = _rmcmContact.getICDCallControlChannel();
            
            // Uses the channel that belongs to the contact, so the digits go out on the call that
            // was looked up.
            _channel.sendDTMFSignal(connDeviceId, dtmfString,connectCallId);
            
            // post conf msg
            CTISendDTMFSignalConfMsg confMsg = new CTISendDTMFSignalConfMsg(getMsg().getInvokeId(), getMsg().getSocket());
            postConfMsg(confMsg);
            
        }
        
        catch (ICDTelephonyException e) 
        {
            // Telephony errors get their own failure code, which lets the client tell them apart
            // from the generic case below.
            String failErrorText = "ICDTelephonyException from Send DTMF Signal " + e.getMessage() ;
            int failureCode = 3;
            int errorCode = 0;
            CTIControlFailureMsg failMsg =  new CTIControlFailureMsg(getMsg().getInvokeId(), failureCode, errorCode, failErrorText , getMsg().getSocket());
            postFailMsg(failMsg);
                
        }
        
        catch (Exception e) 
        {
            String failErrorText = "Generic Exception from Send DTMF Signal " + e.getMessage() ;
            int failureCode = 0;
            int errorCode = 0;
            CTIControlFailureMsg failMsg =  new CTIControlFailureMsg(getMsg().getInvokeId(), failureCode, errorCode, failErrorText , getMsg().getSocket());
            postFailMsg(failMsg);
                
        }
    } //end runHandler()

}
