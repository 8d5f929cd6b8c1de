/*
 * Handles an alternate-call request that names an active and an other connection. handle logs the
 * request at XDEBUG4 when enabled and queues the handler with the TPCC message processor, which
 * later calls runHandler. runHandler finds the channel for the active call and rejects identical
 * call IDs. When the other call ID is -1, it answers that call on the active channel. Otherwise it
 * holds the active call and retrieves the other one on its own channel. Each path ends by posting
 * a confirmation or a CTIControlFailureMsg for the request's invoke ID and socket.
 */
package com.cisco.wf.subsystems.rmcm.tpcc;

import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIControlFailureMsg;
import com.cisco.wf.subsystems.rmcm.ACMILookup;
import com.cisco.wf.subsystems.rmcm.ICDCallControlChannel;
import com.cisco.wf.subsystems.rmcm.ICDTelephonyException;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIAlternateCallConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIAlternateCallReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCReqMsg;

public class AlternateCallReqMsgHandler extends
        TPCCReqMsgHandler implements LogLevels, LogRealTimeFailures
{
    private final String     thisClassName = "AlternateCallReqMsgHandler";
    /**
     * Both channels are stored by runHandler; activeChannel is looked up first, and otherChannel
     * only when the other call ID is not -1.
     */
    private ICDCallControlChannel activeChannel = null;
    private ICDCallControlChannel otherChannel = null;
    
    public AlternateCallReqMsgHandler(CTIMgrTPCCReqMsg msg)
    {
        super(msg);
    }
    public CTIAlternateCallReqMsg getMsg()
    {
        return (CTIAlternateCallReqMsg) super._msg;
    }
    public void handle() throws Exception
    {
        // The description string is built only when the logger exists and XDEBUG4 is enabled.
        if (super._rmLog != null && super._rmLog.isEnabled(LogLevels.XDEBUG4))
        {
            String msgDescription = 
                    "Invoked AlternateCallReqMsgHandler.handle() : Input Message: " + 
                    getMsg().getDescription();
            super._rmLog.debug(LogLevels.XDEBUG4, msgDescription);
        }
        TPCCMsgProcessor.getInstance().execute("AlternateCallReqMsgHandler", this);
    }
    
    public void runHandler()
    {
        try 
        {
            // Validate Active Device and CallID
            String activeDeviceID = getActualId(getMsg().getActiveConnectionDeviceID());
            
            int active_callid_int = getMsg().getActiveConnectionCallID();
            // Adding 0 leaves the value unchanged; the other call ID is read before the active
            // channel is checked.
            int other_callid_int = 0 + getMsg().getOtherConnectionCallID();
            
            String activeCallID = Integer.toString(active_callid_int);
            // The active channel is needed on every path, including the answer path, so it is
            // looked up before any check on the other connection.
            activeChannel = this.getICDCallControlChannel(activeDeviceID, active_callid_int);
            if (null == activeChannel)
            {
                String failErrorText = "Alternate Call - Unable to retrieve channel for active call. Invalid CallID or device.";
                // Local validation failures here use failure and error code 0, unlike the fixed
                // codes in the clear and answer handlers.
                int failureCode = 0;
                int errorCode = 0;
                
                CTIControlFailureMsg failMsg = new CTIControlFailureMsg(
                        getMsg().getInvokeId(), failureCode, 
                        errorCode, failErrorText, getMsg().getSocket());
                postFailMsg(failMsg);
                return;
            }
            // Validate Other Device and CallID
            String otherDeviceID = getActualId(getMsg().getOtherConnectionDeviceID());
            
            String otherCallID   = Integer.toString(other_callid_int);
            // Comparing the decimal strings matches comparing the ints; for example, active 5 and
            // other 5 are rejected before any channel work.
            if (activeCallID.equals(otherCallID)) 
            {
                String failErrorText = "Alternate Call - Active and Other CallIDs are identical.";
                int failureCode = 0;
                int errorCode = 0;
                
                CTIControlFailureMsg failMsg = new CTIControlFailureMsg(
                        getMsg().getInvokeId(), failureCode, 
                        errorCode, failErrorText, getMsg().getSocket());
                postFailMsg(failMsg);
                return;
            }
            
            // This test comes after the identical-ID check, so active -1 with other -1 is rejected
            // first and never reaches answer.
            if(otherCallID.equalsIgnoreCase(Integer.toString(-1)))
            {
                // An other call id of -1 means the incoming call is answered on the active channel
                activeChannel.answer(otherDeviceID, other_callid_int);
            }
            else
            {
                otherChannel = this.getICDCallControlChannel(otherDeviceID, other_callid_int);
                if (null == otherChannel)
                {
                    String failErrorText = "Alternate Call - Unable to retrieve channel for other call. Invalid CallID or device.";
                    int failureCode = 0;
                    int errorCode = 0;
                    
                    CTIControlFailureMsg failMsg = new CTIControlFailureMsg(
                            getMsg().getInvokeId(), failureCode, 
                            errorCode, failErrorText, getMsg().getSocket());
                    postFailMsg(failMsg);
                    return;
                }
                // Hold comes before retrieve; if hold throws, retrieve is not attempted and the
                // telephony catch reports it, while if retrieve throws, the hold has already been
                // sent.
                activeChannel.hold(activeDeviceID, activeCallID);
                otherChannel.retrieve(otherDeviceID, otherCallID);
            }
            // Send AlternateCallConf
            CTIMgrTPCCConfMsg confMsg = new CTIAlternateCallConfMsg(
                    getMsg().getInvokeId(), getMsg().getSocket());
            postConfMsg(confMsg);
        } 
        catch (ICDTelephonyException e)
        {
            String failErrorText = "Alternate Call - " + e.getMessage();
            // Telephony errors get their failure and error codes from ACMILookup; other exceptions
            // fall to the next block with both codes 0.
            int failureCode = ACMILookup.getFailureCode(e);
            int errorCode = ACMILookup.getErrorCode(e);

            CTIControlFailureMsg failMsg = new CTIControlFailureMsg(
                    getMsg().getInvokeId(), failureCode, 
                    errorCode, failErrorText, getMsg().getSocket());
            postFailMsg(failMsg);
        }
        catch (Exception e)
        {
            String failErrorText = "Alternate Call - " + e.getMessage();
            int failureCode = 0;
            int errorCode = 0;
            
            CTIControlFailureMsg failMsg = new CTIControlFailureMsg(
                    getMsg().getInvokeId(), failureCode, 
                    errorCode, failErrorText, getMsg().getSocket());
            postFailMsg(failMsg);
        }
    }
}
