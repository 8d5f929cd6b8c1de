package com.cisco.wf.subsystems.rmcm;

import com.cisco.call.CallDataContextMap;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class schedules the cleanup of the CallDataContextMap.  
 * Contacts added here are removed from the CallDataContextMap once 
 * CALLDATA_CONTEXT_TIMEOUT has elapsed since their start time. 
 * The time value is currently 3 minutes; the check runs every minute. 
 * This is done to avoid permanent context leakage.
 */
public class ContextCleanupScheduler extends TimerTask implements LogLevels {

    /** table to hold the ids and start times of the contacts to remove */
    private static Hashtable contactsToRemove = new Hashtable();

    /** 
     * the amount of time to wait before the context values should be removed 
     * from the CallDataContextMap*/
    public static final long CALLDATA_CONTEXT_TIMEOUT = 3 * 60 * 1000;

    /** Reference to the RMCM Log object */
    private Log cmLog = ContactMgr.cmLog;
  
    /** the timer used to schedule the task */
    private Timer timer = null;
    
    /**
     * constructor which schedules the task to run
     */
    public ContextCleanupScheduler() {
        super();
        // Daemon timer, so pending cleanup never keeps the JVM from exiting.
        timer = new Timer(true);
        // First run after one minute, then every minute (60000 ms). With the 180000 ms timeout an
        // entry is cleared between 3 and 4 minutes after its start time.
        timer.schedule(this, 1 * 60 * 1000, 1 * 60 * 1000);
        if (cmLog.isEnabled(XDEBUG)) {
            cmLog.debug(XDEBUG, "ContextCleanupScheduler: task scheduled");
        }
    } 
        
    /** 
     * add contactId to the table to be be removed after a certain 
     * amount of time.
     * @param contactId the contactID that needs to be removed.
     * @param startTime the system time of when the remove context
     * was originally set
     */
    public static void addContact(String contactId, long startTime) {
        // Hashtable rejects null keys, so null ids are skipped; adding an id again replaces its
        // start time and restarts the wait.
        if (contactId != null) {
            contactsToRemove.put(contactId, new Long(startTime));
        }
    }
    
    /** 
     * remove contactId from the table contacts to be removed 
     */
    public static void removeContact(String contactId) {
        // Hashtable.remove throws NullPointerException for a null key, so the id must be non-null.
        contactsToRemove.remove(contactId);
    }

    /**
     * run the task
     */
    public void run() {
       
        // Errors that mean the VM is failing are rethrown; any other Throwable is only logged,
        // because an exception escaping run() would end the Timer thread and stop all later runs.
        try{
            if ( contactsToRemove.size() > 0) {
                if (cmLog.isEnabled(XDEBUG4)) {
                    cmLog.debug(XDEBUG4, "ContextCleanupScheduler: num of contacts to remove=" + contactsToRemove.size());
                    cmLog.debug(XDEBUG4, "ContextCleanupScheduler: contacts to remove=" + contactsToRemove);
                }

                synchronized (contactsToRemove) {
                Iterator iterator = contactsToRemove.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    // Example: an entry started at 1000 ms is removed on the first run at or after
                    // 181000 ms.
                    if (System.currentTimeMillis() - ((Long) entry.getValue()).longValue() >= CALLDATA_CONTEXT_TIMEOUT) {
                        CallDataContextMap callDataContextMap = CallDataContextMap.instance();
                        callDataContextMap.remove((String)entry.getKey());
                        if (cmLog.isEnabled(XDEBUG)) {
                            cmLog.debug(XDEBUG, "ContextCleanupScheduler: Removed Contact " + (String)entry.getKey() + " from CallDataContextMap");
                        }
                        // Removing through the iterator is the only way to delete while walking
                        // the fail-fast Hashtable view without ConcurrentModificationException.
                        iterator.remove();
                        if (cmLog.isEnabled(XDEBUG)) {
                            if (contactsToRemove.containsKey(entry.getKey())) {
                                cmLog.debug(XDEBUG, "ContextCleanupScheduler:FAILED to cleanup " + (String)entry.getKey() + " from contactsToRemove");
                            } else { 
                                cmLog.debug(XDEBUG, "ContextCleanupScheduler: removed contact " + (String)entry.getKey() +" from contactsToRemove");
                            }
                        }
                    }
                }
                }
            } else {
                if (cmLog.isEnabled(XDEBUG4)) {
                    cmLog.debug(XDEBUG4, "ContextCleanupScheduler: no contacts to remove");
    	        }
    	    }
        } 
        catch(ThreadDeath td)       { throw td;}
        catch(OutOfMemoryError oome){ throw oome;}
        catch(StackOverflowError soe){throw soe;}
        catch(Throwable t){  
          if (cmLog.isEnabled(DEBUG)) {
            cmLog.debug(DEBUG,"Failure in ContextCleanupScheduler. " + t.getMessage(), t);
          }  
        }

    }     

}
