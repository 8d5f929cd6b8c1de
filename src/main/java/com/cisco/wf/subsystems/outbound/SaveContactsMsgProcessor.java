/*
 * Drains the outbound save-contacts message queue on its own thread, passing each
 * OutboundSaveContactMsg to a ContactsUpdater and ignoring other message types. The loop ends when
 * the thread is interrupted or read returns null. Fatal errors are rethrown, and any other
 * throwable is logged before the next read.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.msgq.Message;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.outbound.msgs.OutboundSaveContactMsg;
import com.cisco.wfapi.WFTracingLog;

/**
 * Responsible for processing SaveContacts messages.
 *
 */
public class SaveContactsMsgProcessor
    implements Runnable, LogLevels, LogRealTimeFailures, Mnemonics {

    /**
     * Static, so each new processor rebinds it to the subsystem's current queue and all instances
     * share it.
     */
    private static MsgQ saveContactsMsgQ = null;
    private WFTracingLog trace = null;
    private Log outboundLog = null;
    private ContactsUpdater contactsUpdater = null;

    public SaveContactsMsgProcessor() {
        trace = SubsystemOutbound.instance().getTraceObject();
        outboundLog = SubsystemOutbound.getLogObject();
        saveContactsMsgQ = SubsystemOutbound.instance().getSaveContactsMsgQ();
        contactsUpdater = new ContactsUpdater();

	    if (outboundLog.isEnabled(DEBUG)) {
	        outboundLog.debug("SaveContactsMsgProcessor:SaveContactsMsgProcessor()  ");
	    }
    }

    /**
     * Waits for Save Contacts requests and process them.
     */
    public synchronized void run() {
        Object obj = null;
        Message baseMsg = null;

        // run is synchronized, so it holds this object's monitor for the life of the loop; a
        // second run call on the same instance waits until the first ends.
        while (true) {
            try {
                // Will break out of the loop below if interrupted.
                if (Thread.interrupted())
                    break;

                obj = saveContactsMsgQ.read();
                // A null read is treated as an interruption: it is logged and the loop ends.
                if (obj != null) {
		            baseMsg = (Message)obj;
		            // Look for SaveContactsMsg
		            if (baseMsg instanceof OutboundSaveContactMsg) {
		            	if (outboundLog.isEnabled(DEBUG)) {
		            		StringBuffer traceStr = new StringBuffer(100);
		            		traceStr.append("SaveContactsMsgProcessor:Processing msg: ");
		                    traceStr.append(((OutboundSaveContactMsg)obj).getDescription());
		                    outboundLog.debug(traceStr.toString());
		            	}
		                contactsUpdater.processOutboundSaveContactMsg((OutboundSaveContactMsg)obj);
		            }
		        }
		        else {
		            outboundLog.log("INTERRUPTED",
				    new Object[] { "Outbound Subsystem Component - SaveContactsMsgProcessor" });
		            break;
		        }
            } catch (ThreadDeath td) {
                // Fatal errors are rethrown so the Throwable catch below cannot swallow them.
                throw td;
            } catch (OutOfMemoryError oome) {
                throw oome;
            } catch (StackOverflowError soe) {
                throw soe;
            } catch (Throwable t) {
                // Anything else is logged, and the loop goes on to the next message.
                outboundLog.log("ENCOUNTERS_THROWABLE",
				 new Object[] { "Outbound Subsystem Component - SaveContactsMsgProcessor", t });
            }
        } //  while(true)
    }
}
