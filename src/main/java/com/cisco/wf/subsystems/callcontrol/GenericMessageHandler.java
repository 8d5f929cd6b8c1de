/*
 * Reads or peeks a message queue through a filter made of caller-chosen message IDs plus the
 * workflow-execution-exception ID. An exception message is then thrown as its
 * WFExecutionException. A caller builds the handler with a log identifier and a log, calls
 * setMessages to fix the filter, and then calls handleMessages with a timeout. Every other message
 * is logged at XDEBUG2 and returned to the caller.
 */
package com.cisco.wf.subsystems.callcontrol;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.util.msgq.IMsgQ;
import com.cisco.util.msgq.Message;
import com.cisco.util.msgq.MsgQTimeoutException;
import com.cisco.wf.subsystems.callcontrol.msg.MessageConstants;
import com.cisco.wf.subsystems.callcontrol.msg.WFExecutionExceptionMessage;
import com.cisco.wfapi.WFExecutionException;

/**Generic message handler that reads or peeks a message queue and rethrows
 * execution exceptions received through it.
 */
public class GenericMessageHandler implements LogLevels
{
    /**
     * Null until setMessages runs; handleMessages passes it to the queue as the filter.
     */
    protected int [] msgIDArray = null;
    protected int [] exceptionArray = null;
    protected Log ccLog = null;
    protected String logIdentifier = null;
    
    /**
     * Private so that a handler cannot be built without a log identifier and a log.
     */
    private GenericMessageHandler(){}

    /**
     * MSG_WF_EXECUTION_EXC is always appended to every filter, so an exception message can end any read or peek.
     */
    public GenericMessageHandler(String logIdentifier, Log log)
    {
        this.logIdentifier = logIdentifier;
        ccLog = log;
        exceptionArray = new int [1];
        exceptionArray[0] = MessageConstants.MSG_WF_EXECUTION_EXC;
    }

    public void setMessages(int [] msgID)
    {
        int exceptionLength = exceptionArray.length;
        int j = 0;
        // Caller IDs come first, then the exception ID. For example, {A, B} becomes {A, B,
        // MSG_WF_EXECUTION_EXC}.
        msgIDArray = new int [msgID.length + exceptionLength ];
        System.arraycopy(msgID,0,msgIDArray,0,msgID.length);        
        for (j= msgID.length; j < msgID.length + exceptionLength; j++) {
            msgIDArray[j] = exceptionArray[j-msgID.length];
        }
    }

    /**
     * Single-ID form: msgID becomes {msgID, MSG_WF_EXECUTION_EXC}.
     */
    public void setMessages(int msgID) {
        int exceptionLength = exceptionArray.length;
        int j = 0;
        msgIDArray = new int [1 + exceptionLength ];
        msgIDArray[0] = msgID;        
        for (j= 1; j < exceptionLength + 1; j++) {
            msgIDArray[j] = exceptionArray[j-1];
        }
    }

    public Message handleMessages(long timeout, IMsgQ q, boolean remove)
    throws MsgQTimeoutException, WFExecutionException
    {
        Message ev = null;
        try{
            // remove picks read, which takes the message off the queue; otherwise peek is used.
            if (remove){
                ev = q.read(  msgIDArray, timeout );
            }else{
                ev = q.peek(  msgIDArray, timeout );
            }
            // A null result is returned unchanged without any logging.
            if(ev != null){
                switch( ev.getID() )
                {
                    case MessageConstants.MSG_WF_EXECUTION_EXC:
                    // The exception carried by the message is logged with the handler's identifier
                    // and then thrown to the caller.
                    WFExecutionException ee = ((WFExecutionExceptionMessage)ev).getException();
                    if (ccLog.isEnabled(XDEBUG2)) {
                        ccLog.debug( getIDs() + ", GenericMsgHandler: exception while read/peek MsgQ.", ee );
                    }
                    throw ee;
                    // Each case from here on only logs at XDEBUG2 and falls through to return the
                    // message.
                    case MessageConstants.MSG_CALL_DROPPED:
                    if (ccLog.isEnabled(XDEBUG2)) {
                        ccLog.debug( "GenericMessageHandler:handleMessage: MSG_CALL_DROPPED" );
                    }
                    break;
                    
                    case MessageConstants.MSG_CALL_HELD:
                    if (ccLog.isEnabled(XDEBUG2)) {
                        ccLog.debug( "GenericMessageHandler:handleMessage: MSG_CALL_HELD" );
                    }
                    
                    break;
                    
                    case MessageConstants.MSG_CALL_ACTIVE:
                    if (ccLog.isEnabled(XDEBUG2)) {
                        ccLog.debug( "GenericMessageHandler:handleMessage: MSG_CALL_ACTIVE" );
                    }
                    break;
                    
                    case MessageConstants.MSG_CALL_RINGING:
                    if (ccLog.isEnabled(XDEBUG2)) {
                        ccLog.debug( "GenericMessageHandler:handleMessage: MSG_CALL_RINGING" );
                    }
                    
                    break;
                    case MessageConstants.MSG_CONN_FAIL:
                    if (ccLog.isEnabled(XDEBUG2)) {
                        ccLog.debug( "GenericMessageHandler:handleMessage: MSG_CONN_FAIL" );                        
                    }
                    
                    break;
                    
                    
                    case MessageConstants.MSG_CALL_TRANSFER_COMPLETED:
                    if (ccLog.isEnabled(XDEBUG2)) {
                        ccLog.debug( "GenericMessageHandler:handleMessage: MSG_CALL_TRANSFER_COMPLETED" );
                    }
                    
                    break;
                    
                    default:
                    if (ccLog.isEnabled(XDEBUG2)) {
                        ccLog.debug( "GenericMessageHandler:handleMessage:default -message ID recieved is " + ev.getID() );
                    }
                    break;
                }
            }
            
            
        }catch(MsgQTimeoutException te){
            // A timeout is passed to the caller unchanged.
            throw te;
        }
        return ev;
        
    }
    
    /**
     * Supplies the prefix used when an execution exception is logged; subclasses can override it.
     */
    protected String getIDs() {
        return logIdentifier;
    }
}
