/*
 * Runs a nightly maintenance pass over dialing list records on the master node, driven by a daemon
 * Timer that fires at midnight in the cluster's primary time zone. The constructor schedules a
 * one-shot task for the next midnight, and each firing calls run and then schedules the following
 * one, so each instance keeps one pending task at a time. run checks master status first, then
 * moves records from call status 7 to 1, handles callbacks and delayed retries whose time has
 * passed, and finally has the DialingListDAO delete records by status and result that are older
 * than one day. Each of the first three steps has its own catch, so a configuration or I/O failure
 * in one still lets the later steps run.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigIOException;
import com.cisco.crs.outbound.CampaignConfig;
import com.cisco.crs.outbound.DialingListConfig;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.DialingListDAO;
import com.cisco.timezone.ClusterTimeZone;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/*
 * This class is used to update pending records and missed callbacks records
 * every midnight master node
 */
public class SetUnknownToPending extends TimerTask implements LogLevels {

    /**
     * Hour 24 relies on the lenient GregorianCalendar rolling over, so setting it gives 00:00 of
     * the following day rather than the current one.
     */
    private static final int HOUR = 24;
    private static final int MINUTES = 0;

    /**
     * Assigned in the constructor before scheduleNext, because getStartTime logs through it and
     * would fail on a null log.
     */
    private Log obLog = null;
    /**
     * Owns the background thread for every run; each firing adds a new one-shot task to this same
     * timer.
     */
    private Timer timer = null;

    /**
     * Constructor
     *
     */
    public SetUnknownToPending() {
        this.obLog = SubsystemOutbound.getLogObject();
        // A daemon timer, so its thread does not keep the JVM alive on shutdown.
        this.timer = new Timer(true);
        // The first run happens at the next midnight, not at construction time.
        scheduleNext();
        if (obLog.isEnabled(XDEBUG)) {
            obLog.debug(XDEBUG, "SetUnknownToPending: task scheduled");
        }
    }
    /**
     * Schedules one run at the next midnight in the primary zone; each run schedules the next.
     */
    private void scheduleNext() {
        // A fresh one-shot task is scheduled each time instead of a fixed-rate one, so every start
        // time is recomputed by getStartTime in the primary zone.
        timer.schedule(new TimerTask() {
            public void run() {
                // Calls the outer run; run catches every Throwable except ThreadDeath,
                // OutOfMemoryError and StackOverflowError, and those three skip the scheduleNext
                // call below and end the chain.
                SetUnknownToPending.this.run();
                // Called after run finishes, so if run fires at midnight, getStartTime returns the
                // midnight at the end of that new day.
                scheduleNext();
            }
        }, getStartTime());
    }

    public boolean cancel() {
        // Cancelling the timer discards the pending one-shot task, which stops all future runs;
        // the result returned is TimerTask's own cancel result for this object.
        timer.cancel();
        return super.cancel();
    }

    /**
     * Timer task which runs every midnight.  Records in Dialing List with
     * call status 7 are set to call status 1, then missed callbacks and
     * retries are updated and obsolete records are removed.
     *
     */

    public void run() {
        try{
	        //This process should only run if the current node is master
	        if(!SubsystemOutbound.instance().isMaster())
	            return;
	        // Each of the three update steps has its own try, so an exception here is logged and
	        // the missed callback and retry steps still run.
	        try {
	            setUnknownToPending();
	        }
	        catch (java.io.IOException ioe) {
	            // These failures are logged only at XDEBUG and are otherwise dropped; the task is
	            // not retried until the next midnight.
	            if (this.obLog.isEnabled(XDEBUG))
	                obLog.debug(XDEBUG, "Import error for DialingListConfig object in setUnknownToPending ", ioe);
	        }
	        catch (ClassNotFoundException cnfe) {
	            if (this.obLog.isEnabled(XDEBUG))
	                obLog.debug(XDEBUG, "Cannot load class DialingListConfig object in setUnknownToPending ", cnfe);
	        }
	        catch (ConfigIOException cioe) {
	            if (this.obLog.isEnabled(XDEBUG))
	                obLog.debug(XDEBUG, "I/O error occured while retreiving DialingListConfig object from datastore in setUnknownToPending ", cioe);
	        }
	        catch (ConfigException ce) {
	            if (this.obLog.isEnabled(XDEBUG))
	                obLog.debug("SetUnknownToPending : Error retreiving DialingListConfig object", ce);
	        }
	        try {
	            setMissedCallbacks();
	        }
	        catch (java.io.IOException ioe) {
	            if (this.obLog.isEnabled(XDEBUG))
	                obLog.debug(XDEBUG, "Import error for DialingListConfig object in setMissedCallbacks ", ioe);
	        }
	        catch (ClassNotFoundException cnfe) {
	            if (this.obLog.isEnabled(XDEBUG))
	                obLog.debug(XDEBUG, "Cannot load class DialingListConfig object in setMissedCallbacks ", cnfe);
	        }
	        catch (ConfigIOException cioe) {
	            if (this.obLog.isEnabled(XDEBUG))
	                obLog.debug(XDEBUG, "I/O error occured while retreiving DialingListConfig object from datastore in setMissedCallbacks ", cioe);
	        }
	        catch (ConfigException ce) {
	            if (this.obLog.isEnabled(XDEBUG))
	                obLog.debug("SetUnknownToPending : Error retreiving DialingListConfig object", ce);
	        }
	        try {
	            setMissedRetries();
	        }
	        catch (java.io.IOException ioe) {
	            if (this.obLog.isEnabled(XDEBUG))
	                obLog.debug(XDEBUG, "Import error for DialingListConfig object in setMissedRetries ", ioe);
	        }
	        catch (ClassNotFoundException cnfe) {
	            if (this.obLog.isEnabled(XDEBUG))
	                obLog.debug(XDEBUG, "Cannot load class DialingListConfig object in setMissedRetries ", cnfe);
	        }
	        catch (ConfigIOException cioe) {
	            if (this.obLog.isEnabled(XDEBUG))
	                obLog.debug(XDEBUG, "I/O error occured while retreiving DialingListConfig object from datastore in setMissedRetries ", cioe);
	        }
	        catch (ConfigException ce) {
	            if (this.obLog.isEnabled(XDEBUG))
	                obLog.debug(XDEBUG, "Error retreiving DialingListConfig object", ce);
	        }
	        
	        // Deletion happens only after the three update steps, so records they change to status
	        // 3 or 5 in this run are judged against the same one-day cutoff.
	        deleteRecordsByCallstatus(3, 5);
	        // The status and result pairs are handed to the DAO unchanged; which rows match is
	        // decided inside txDelete.
	        deleteRecordsByCallstatus(5, (-1));
                 
        }
        catch (ThreadDeath e) { throw e; }
        catch (OutOfMemoryError e) { throw e; }
        catch (StackOverflowError e) { throw e; }
        catch (Throwable t) 
        {
            // A RuntimeException from any step, including the deletes, lands here and skips every
            // later step in this run.
            if(obLog.isEnabled(DEBUG))
                obLog.debug(DEBUG, "Failure in SetUnknownToPendingScheduler. " + t.getMessage(), t);
        }
    }

    /**
     * Find DialingListRecords with call status 7 and set their call status to 1
     */
    private void setUnknownToPending() throws IOException, ClassNotFoundException, ConfigIOException, ConfigException {
        // Assumes a non-null array; an empty one takes the else branch and nothing is written.
        Config[] configObjsToUpdate = DialingListConfig.getDialingListRecordsByCallStatus(7);

        if (configObjsToUpdate.length > 0) {
            if (this.obLog.isEnabled(DEBUG))
                obLog.debug(DEBUG, "SetUnknownToPending: num of DialingListConfig objects to update=" + configObjsToUpdate.length);

            DialingListConfig dlc = null;

            // Records are only changed in memory here; nothing is stored until the single batch
            // replace after the loop.
            for (Config config : configObjsToUpdate) {
                dlc = (DialingListConfig) config;
                dlc.setCallStatus(1);
                if (this.obLog.isEnabled(XDEBUG4))
                    obLog.debug(XDEBUG4, "setUnknownToPending(): updated DialingListConfig for dlc#:" + dlc.getDialingListID());
            } 
            
            // All updated records are written in one call; an exception from it propagates to the
            // catch for this step in run.
            Config.replace(configObjsToUpdate);

        }
        else {
            if (this.obLog.isEnabled(DEBUG))
                obLog.debug(DEBUG, "SetUnknownToPending: no DialingListConfig objects to update");
        }
    }

    /**
     * Change attributes for those DialingListRecords marked as callbacks
     * missed callback action will decide the course of action for the update
     * 0 : CallbackAction.CALLBACK
     * 1 : CallbackAction.SKIP
     * 2 : CallbackAction.RETRY
     */
    private void setMissedCallbacks() throws IOException, ClassNotFoundException, ConfigIOException, ConfigException {
        // Unlike setUnknownToPending, records here are written one at a time, so one failing
        // record does not stop the rest.
        Config[] configObjsToUpdate = DialingListConfig.getCallbackRecords();

        if (configObjsToUpdate.length > 0) {
            if (this.obLog.isEnabled(DEBUG))
                obLog.debug(DEBUG, "setMissedCallbacks: num of DialingListConfig marked as callback=" + configObjsToUpdate.length);

            Date callbackDateTime = null;
            Date newCallbackDateTime = null;
            int campaignID = -1;
            CampaignConfig campaign = null;
            int missedCbAction = -1;

            for (int i = 0; i < configObjsToUpdate.length; i++) {
                try {
                    DialingListConfig dlc = (DialingListConfig) configObjsToUpdate[i];
                    callbackDateTime = dlc.getCallbackDateTime();

                    // The current time is recomputed for each record, so a long loop compares
                    // later records against a later now.
                    Date curDate = new Date();
                    TimeZone tz = TimeZone.getDefault();

                    // Need to convert to GMT since all timezone comparisons and/or timezone conversions 
                    // are done in GMT; 

                    Date curGMTDateTime = new Date(curDate.getTime() - tz.getRawOffset());

                    // The DST test is made on the already shifted instant, not on the real current
                    // time.
                    if (tz.useDaylightTime() && tz.inDaylightTime(curGMTDateTime)) {
                        curGMTDateTime = new Date(curGMTDateTime.getTime() - tz.getDSTSavings());
                    }

                    if (this.obLog.isEnabled(XDEBUG4))
                        obLog.debug(XDEBUG4, "setMissedCallbacks: currGMTDateTime:" + curGMTDateTime);

                    // if missed callback
                    if (callbackDateTime.before(curGMTDateTime)) {
                        // The campaign is looked up only for missed records; a null campaign or a
                        // null callbackDateTime throws a RuntimeException that escapes this catch
                        // and ends the whole run.
                        campaignID = dlc.getCampaignID();
                        campaign = CampaignConfig.getCampaign(campaignID);
                        missedCbAction = campaign.getMissedCallbackAction();

                        // reset the callback date/times
                        // missed callback action = Callback
                        if (missedCbAction == 0) {
                            // Calendar.getInstance uses the default zone, so each added day
                            // follows that zone's calendar.
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(callbackDateTime);

                            // set the callback date/times
                            // and do not schedule a new call that is before the current time
                            do {
                                cal.add(Calendar.DAY_OF_YEAR, 1);
                            }
                            while (cal.getTime().before(curGMTDateTime));

                            newCallbackDateTime = cal.getTime();
                            dlc.setCallbackDateTime(newCallbackDateTime);
                        }
                        // missed callback action = Skip 
                        else if (missedCbAction == 1) {
                            // Skip marks the record with status 6 and result 14, leaving the
                            // callback time unchanged.
                            dlc.setCallStatus(6);
                            dlc.setCallResult(14);
                        }
                        // missed callback action = Retry
                        else if (missedCbAction == 2) {
                            // Retry only changes the status to 3; the callback time is kept.
                            dlc.setCallStatus(3);
                        }

                        // replace the dialing list object
                        dlc.replace();
                        if (this.obLog.isEnabled(XDEBUG4))
                            obLog.debug(XDEBUG4, "setMissedCallbacks: updated DialingListConfig for dlc#:" + dlc.getDialingListID());
                    }

                }
                catch (IOException ioe) {
                    // Failures are logged and the loop moves on to the next record.
                    if (this.obLog.isEnabled(DEBUG))
                        obLog.debug("setMissedCallbacks: Unable to update DialingListConfig in repository: ", ioe);
                }
                catch (ConfigException ce) {
                    if (this.obLog.isEnabled(DEBUG))
                        obLog.debug("setMissedCallbacks: Unable to update DialingListConfig object in repository: ", ce);

                }
            }
        }
        else {
            if (this.obLog.isEnabled(DEBUG))
                obLog.debug(DEBUG, "setMissedCallbacks: no DialingListConfig objects to update");
        }
    }

    /**
     * Check if there are missed callbacks for those that are marked
     * as retries with delay
     * 
     */
    private void setMissedRetries() throws IOException, ClassNotFoundException, ConfigIOException, ConfigException {
        // The same GMT-basis comparison is applied here as in setMissedCallbacks, but the fix-up
        // does not depend on the campaign.
        Config[] configObjsToUpdate = DialingListConfig.getRetriesWithDelayRecords();

        if (configObjsToUpdate.length > 0) {
            if (this.obLog.isEnabled(DEBUG))
                obLog.debug(DEBUG, "setMissedRetries: num of DialingListConfig marked as retries=" + configObjsToUpdate.length);

            Date callbackDateTime = null;
            Date curDate = null;

            for (int i = 0; i < configObjsToUpdate.length; i++) {
                try {
                    DialingListConfig dlc = (DialingListConfig) configObjsToUpdate[i];
                    callbackDateTime = dlc.getCallbackDateTime();
                    curDate = new Date();
                    TimeZone tz = TimeZone.getDefault();

                    // Need to convert to GMT since all timezone comparisons and/or timezone conversions 
                    // are done in GMT; 

                    Date curGMTDateTime = new Date(curDate.getTime() - tz.getRawOffset());

                    if (tz.useDaylightTime() && tz.inDaylightTime(curGMTDateTime)) {
                        curGMTDateTime = new Date(curGMTDateTime.getTime() - tz.getDSTSavings());
                    }

                    if (this.obLog.isEnabled(XDEBUG4))
                        obLog.debug(XDEBUG4, "setMissedCallbacks: currGMTDateTime:" + curGMTDateTime);

                    // if missed retry
                    if (callbackDateTime.before(curGMTDateTime)) {
                        dlc.setCallStatus(6);
                        dlc.setRetry(false);
                        dlc.setCallResult(0);
                        // replace the dialing list object
                        dlc.replace();
                        if (this.obLog.isEnabled(XDEBUG4))
                            obLog.debug(XDEBUG4, "setMissedRetries: updated DialingListConfig for dlc#:" + dlc.getDialingListID());
                    }

                }
                catch (IOException ioe) {
                    // As in setMissedCallbacks, a failing record is logged and skipped while the
                    // remaining records are still processed.
                    if (this.obLog.isEnabled(DEBUG))
                        obLog.debug("setMissedRetries: Unable to update DialingListConfig in repository: ", ioe);
                }
                catch (ConfigException ce) {
                    if (this.obLog.isEnabled(DEBUG))
                        obLog.debug("setMissedRetries: Unable to update DialingListConfig object in repository: ", ce);

                }
            }
        }
        else {
            if (this.obLog.isEnabled(DEBUG))
                obLog.debug(DEBUG, "setMissedRetries: no DialingListConfig objects to update");
        }

    }

    /**
     * Remove dailingListRecords with a call status that is not required by the system any longer.
     */
    private void deleteRecordsByCallstatus(int callStatus, int callResult) {

        if (this.obLog.isEnabled(DEBUG))
            obLog.debug(DEBUG, "SetUnknownToPending: deleteRecordsByCallstatus:" + callStatus);

        GregorianCalendar gregCal = new GregorianCalendar();
        Date curDate = new Date();
        TimeZone tz = TimeZone.getDefault();

        // Need to convert to GMT since all timezone comparisons and/or timezone conversions 
        // are done in GMT; 

        Date curGMTDateTime = new Date(curDate.getTime() - tz.getRawOffset());

        if (tz.useDaylightTime() && tz.inDaylightTime(curGMTDateTime)) {
            curGMTDateTime = new Date(curGMTDateTime.getTime() - tz.getDSTSavings());
        }

        gregCal.setTime(curGMTDateTime);
        Date lastUpdatedDate = gregCal.getTime();
        // The cutoff is one day before the shifted now; if that is midnight of a day, the cutoff
        // is midnight of the previous day.
        gregCal.add(Calendar.DAY_OF_YEAR, -1);
        lastUpdatedDate = gregCal.getTime();
        if (this.obLog.isEnabled(DEBUG))
            obLog.debug(DEBUG, "SetUnknownToPending: lastUpdatedDate: " + lastUpdatedDate);

        // The DAO is fetched by name on each call and cast, so a provider returning another type
        // fails here with a ClassCastException caught in run.
        DialingListDAO dao = (DialingListDAO) Provider.getDAO("DialingListDAO");

        dao.txDelete(callStatus, callResult, lastUpdatedDate);
    }

    /**
     * Determine when the next run should be
     */
    private Date getStartTime() {
        // Scheduling uses the cluster's primary zone, while the comparisons in the other methods
        // use the JVM default zone.
        ClusterTimeZone clustertz = new ClusterTimeZone();
        TimeZone primary_tz = clustertz.getPrimaryTimezone();
        Calendar cal = new GregorianCalendar();
        Date thisDay = new Date();
        cal.setTime(thisDay);
        // setTimeZone keeps the instant set just above and changes only the zone that fields are
        // read and set in.
        cal.setTimeZone(primary_tz);
        // Reading a field makes the calendar recompute its fields in the primary zone, so the sets
        // below apply to that zone's clock.
        cal.get(Calendar.HOUR_OF_DAY);
        cal.set(Calendar.MINUTE, MINUTES);
        // With the lenient calendar, hour 24 rolls over to the next day; at 15:30 on a day in the
        // primary zone this gives 00:00 of the following day.
        cal.set(Calendar.HOUR_OF_DAY, HOUR);
        cal.set(Calendar.SECOND, 0);

        Date startTime = cal.getTime();

        if (this.obLog.isEnabled(DEBUG))
            obLog.debug(DEBUG, "SetUnknownToPending: getStartTime returns: " + cal.getTime());
        return startTime;

    }

}
