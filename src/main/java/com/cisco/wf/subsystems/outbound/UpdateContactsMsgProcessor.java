package com.cisco.wf.subsystems.outbound;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.msgq.Message;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.outbound.msgs.OutboundSIPUpdateContactMsg;
import com.cisco.wfapi.WFTracingLog;

/**
 * This component implements a thread which reads update contact
 * messages from the queue and passes them to the campaign manager.
 */
public class UpdateContactsMsgProcessor implements Runnable, LogLevels, LogRealTimeFailures, Mnemonics {

    /**
     * Static but assigned in the constructor, so each new processor replaces the queue that every
     * instance reads.
     */
    private static MsgQ updateContactsMsgQ = null;
    
    private WFTracingLog trace = null;
    private Log outboundLog = null;
    private ContactsUpdater contactsUpdater = null;
    
    /**
     * Default constructor
     */
    public UpdateContactsMsgProcessor() {
        this.trace = SubsystemOutbound.instance().getTraceObject();
        this.outboundLog = SubsystemOutbound.getLogObject();
        this.updateContactsMsgQ = SubsystemOutbound.instance().getUpdateContactsMsgQ();
        this.contactsUpdater = new ContactsUpdater();

         if (this.outboundLog.isEnabled(DEBUG))
            this.outboundLog.debug("UpdateContactsMsgProcessor:UpdateContactsMsgProcessor()  "  );

    }

    /**
     * Entry point for thread to start. 
     * Check the Queue for OutboundSIPUpdateContactMsg
     * if they exists process them.
     */
    public synchronized void run() {
        Object obj = null;
        Message baseMsg = null;
        // Thread.interrupted() also clears the interrupt flag. The loop ends either here or on a
        // null read.
        while (!Thread.interrupted()) {
            try {
                obj = updateContactsMsgQ.read();

                if (obj != null) {

                    // A non-Message object throws ClassCastException here. The Throwable handler
                    // below logs it and discards it.
                    baseMsg = (Message)obj;

                    // Messages of any other type are read and dropped without logging.
                    if (baseMsg instanceof OutboundSIPUpdateContactMsg) {
                        if (this.outboundLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer(400);
                            traceStr.append("UpdateContactsMsgProcessor:Processing msg: ");
                            traceStr.append(((OutboundSIPUpdateContactMsg)obj).getDescription());
                            this.outboundLog.debug(traceStr.toString());                            
                        }
                         final OutboundSIPUpdateContactMsg msg = (OutboundSIPUpdateContactMsg)obj;
                        CampaignMgr.instance().processOutboundUpdateContactMsg(msg);                        
                    }
                }
                else {
                    // A return value of null indicates that the thread has been interrupted.
                    // This is not an error condition.
                    outboundLog.log("INTERRUPTED", new Object[] { "Outbound Subsystem Component", "UpdateContactsMsgProcessor" });
                    // The thread ends here, and this method does not restart it.
                    break;
                }
            }
            catch (ThreadDeath e) { throw e; }
            catch (OutOfMemoryError e) { throw e; }
            catch (StackOverflowError e) { throw e; }
            catch (Throwable t) {
                // The invoked method has thrown some Throwable object type other than the Exceptions that this method is 
                // able to catch.It is assumed that this is probably caused by a transient condition that will not reoccur
                // if we simply try the operation again.
                outboundLog.log("ENCOUNTERS_THROWABLE",
                new Object[] { "Outbound Subsystem Component", "UpdateContactsMsgProcessor", t });
                // The failing message is not retried. The next read takes a new message. Only
                // ThreadDeath, OutOfMemoryError and StackOverflowError end the loop.
                continue;
            }
        }
    }
}
