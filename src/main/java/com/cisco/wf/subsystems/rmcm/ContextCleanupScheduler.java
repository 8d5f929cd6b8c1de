package com.cisco.wf.subsystems.rmcm;

import com.cisco.call.CallDataContextMap;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.ged125.SubsystemGED125;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Once a minute, drops the call data of contacts queued at least CALLDATA_CONTEXT_TIMEOUT ms
 * before.
 */
public class ContextCleanupScheduler extends TimerTask implements LogLevels {
	
    /**
     * Static and concurrent because addContact and removeContact run on other threads while the
     * timer thread iterates. Entries added during a run may or may not be seen until the next
     * tick.
     */
    private static Map<String, Long> contactsToRemove = new ConcurrentHashMap<String, Long>();
    /**
     * 180000 ms is 3 minutes. With the 60 s tick, a contact is removed between 3 and 4 minutes
     * after its start time.
     */
    public static final long CALLDATA_CONTEXT_TIMEOUT =  180000; //retain calldata context for 3 mins
    
    private Log cmLog = ContactMgr.cmLog;
    private Timer timer = null;
    
    /**
     * Default constructor
     */
    public ContextCleanupScheduler() {
        //mark the timer thread as a daemon thread.
        //this ensures WF doesn't wait for this thread
        //to complete during shutdown.
        timer = new Timer(true);
        // First run 60 s after construction, then every 60 s. Each instance starts its own daemon
        // Timer.
        timer.schedule(this, 60000, 60000);
        if (cmLog.isEnabled(XDEBUG)) {
            cmLog.debug(XDEBUG, "ContextCleanupScheduler: task scheduled");
        }
    }
    
    /**
     * Adds the contact id to the set of contacts whose call data is to be cleaned up.
     * 
     * @param implId the contact id to be processed
     * @param startTime the time from which the cleanup timeout is counted
     */
    public static void addContact(String implId, long startTime) {
        if (implId != null) {
            // Re-adding an id replaces its start time, which restarts its timeout. Null ids are
            // skipped because ConcurrentHashMap rejects null keys.
            contactsToRemove.put(implId, startTime);
        }
    }

	/**
	 * Removes the contact id from the set of contacts to be cleaned up.
	 * 
	 * @param implId the contact id to be removed
	 */
	public static void removeContact(String implId) {
		// implId must not be null; ConcurrentHashMap.remove(null) throws NullPointerException.
		contactsToRemove.remove(implId);
	}
    
    /**
     * Removes the call data of contacts whose timeout has expired.
     */
    public void run() {
        // An exception escaping run would end the Timer thread and stop all later runs. So
        // everything but the three rethrown errors is logged and swallowed. A failure ends the
        // current pass, and the remaining entries wait for the next tick.
        try {
			if (contactsToRemove.size() > 0) {
				if (cmLog.isEnabled(XDEBUG4)) {
					cmLog.debug(XDEBUG4, "ContextCleanupScheduler: num of contacts to remove=" + contactsToRemove.size());
					cmLog.debug(XDEBUG4, "ContextCleanupScheduler: contacts to remove=" + contactsToRemove);
				}
				Iterator iterator = contactsToRemove.entrySet().iterator();
				while (iterator.hasNext()) {

					Map.Entry entry = (Map.Entry) iterator.next();
					// Example: with a start time of 1,000,000, the contact becomes due once the
					// clock reads 1,180,000 or more.
					if (System.currentTimeMillis() - (Long) entry.getValue() >= CALLDATA_CONTEXT_TIMEOUT) {
						//Removing from callDataContextMap
						CallDataContextMap callDataContextMap = CallDataContextMap.instance();
						callDataContextMap.remove((String)entry.getKey());
						if (cmLog.isEnabled(XDEBUG)) {
							cmLog.debug(XDEBUG,"ContextCleanupScheduler: Removed Contact "
									+ (String)entry.getKey() + " from CallDataContextMap");
						}
						
						//Following code is for IPIVR calls.
						cleanupCallLegDetailsForIPIVR(entry);
								
						// Dequeued only after both cleanups succeed. If either throws, the entry
						// stays queued and is retried next tick.
						((ConcurrentHashMap<String, Long>) contactsToRemove).remove(entry.getKey(), entry.getValue());
						if (cmLog.isEnabled(DEBUG)) {
							// If addContact re-queued the same id during this pass, the key is
							// still present and the removal is reported as failed.
							if (contactsToRemove.containsKey(entry.getKey())) {
								cmLog.debug(DEBUG, "ContextCleanupScheduler:FAILED to cleanup "
										+ (String) entry.getKey() + " from contactsToRemove");
							} else {
								cmLog.debug(DEBUG, "ContextCleanupScheduler: removed contact "
										+ (String) entry.getKey() + " from contactsToRemove");
							}
						}
					}
				}
			} else {
				if (cmLog.isEnabled(XDEBUG4)) {
					cmLog.debug(XDEBUG4, "ContextCleanupScheduler: no contacts to remove");
				}
			}
        } catch (ThreadDeath e) {
            //DO NOT SWALLOW THIS ERROR THROWBACK TO JVM
            //OtherwiseJVM will lose control over this thread.
            throw e;
        } catch (OutOfMemoryError e) {
        	//DO NOT SWALLOW THIS ERROR THROWBACK TO JVM
        	//OtherwiseJVM will lose control over this thread.
        	throw e;
        } catch (StackOverflowError e) {
        	//DO NOT SWALLOW THIS ERROR THROWBACK TO JVM
        	//OtherwiseJVM will lose control over this thread.
        	throw e;
        } catch (Throwable t) {
            //catch and swallow all other exceptions.
            //Let the Timer continue with its job.
        	cmLog.debug(DEBUG, "Failure in ContextCleanupScheduler. " + t.getMessage(), t);
        }
    }

	/**
	 * Removes the call leg details of the contact from the GED125 subsystem, if present.
	 */
	private void cleanupCallLegDetailsForIPIVR(Map.Entry entry) {
		//Following code is for IPIVR calls.
		if (SubsystemGED125.instance() != null) {
			// Removes every call leg stored under this contact id.
			SubsystemGED125.instance().getCallLegDetailMap().removeAll(entry.getKey());
			if (cmLog.isEnabled(XDEBUG)) {
				cmLog.debug(XDEBUG,"ContextCleanupScheduler: Removed Contact "
						+ (String)entry.getKey()
						+ " from CallLegDetailMap");
			}
		} else {
			if (cmLog.isEnabled(XDEBUG)) {
				cmLog.debug(XDEBUG,
						" ContextCleanupScheduler:SubsystemGED125 instance is null ");
			}
		}
	}
}
