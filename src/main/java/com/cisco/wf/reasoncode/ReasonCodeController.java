/*
 * Runs reason-code pulls on one daemon scheduler thread and counts retries of a failed pull.
 * pullReasonCodes submits an immediate handler and starts a new retry series. retryPullReasonCodes
 * schedules delayed handlers until the count passes maxRetries, then logs the sync-retry alert.
 * Retry settings are read from the property file once, when getInstance first builds the
 * singleton.
 */
package com.cisco.wf.reasoncode;

import com.cisco.config.Config;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.rmcm.util.ThreadUtil;

import java.util.Properties;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ReasonCodeController implements Mnemonics, Constants {
    private final Log log = Log.getLog(Constants.TRACE_SUB_FACILITY_NAME);
    private ScheduledThreadPoolExecutor reasonCodeSyncExecutor;
    private int retryDelay;
    private int maxRetries;
    /**
     * Starts at 1, and each pullReasonCodes resets it to 1. With maxRetries 6, calls 1 to 6
     * schedule retries, and the seventh logs the alert with a count of 7.
     */
    private int numRetries = 1;
    private long timeSince;
    private static ReasonCodeController reasonCodeController = null;

    public long getTimeSince() {
        return timeSince;
    }

    public void setTimeSince(long timeSince) {
        this.timeSince = timeSince;
    }
    
    private ReasonCodeController() {
        reasonCodeSyncExecutor = new ScheduledThreadPoolExecutor(1, ThreadUtil.daemonThreadFactoryWithName("ReasonCodeControllerThread"));
    }
    
    public static synchronized ReasonCodeController getInstance() {
        if (reasonCodeController == null) {
            reasonCodeController = new ReasonCodeController();
            // Properties are read once, while holding the class lock, so later changes to the file
            // have no effect on this instance.
            reasonCodeController.readProperties();
        }
        return reasonCodeController;
    }
    
    public boolean isAnyTaskActiveOnExecutor() {
        log.debug(LogLevels.DEBUG, "isAnyTaskActiveOnExecutor: " + reasonCodeSyncExecutor.getActiveCount());
        // getActiveCount counts only handlers that are running now, so a retry still waiting out
        // its delay does not make this true.
        return reasonCodeSyncExecutor.getActiveCount() >= 1;
    }

    public void pullReasonCodes() {
        // A new pull starts its own series of retries.
        numRetries = 1;
        // The handler is created with false and the configured retryDelay. The Future is only
        // logged, never awaited.
        Future<Boolean> futureResponse = reasonCodeSyncExecutor.submit(new ReasonCodeHandler(false, retryDelay));
        log.debug(LogLevels.XDEBUG, "pullReasonCodes: isDone? " + futureResponse.isDone());
    }
    
    public void retryPullReasonCodes(int newRetryDelayInSecs) {
        if (numRetries > maxRetries) {
            log.debug("retryPullReasonCodes reached 'maxRetries'. Raise an RTMT alarm.");
            log.log(REASONCODE_SYNC_RETRY_ERROR, 
                new Object[] { "ReasonCodeController.retryPullReasonCodes() - Pull ReasonCodes failed despite multiple retries: " + numRetries });
        } else {
            log.debug("retryPullReasonCodes:: Attempt#" + numRetries);
            reasonCodeSyncExecutor.schedule(new ReasonCodeHandler(true, newRetryDelayInSecs),
                newRetryDelayInSecs, TimeUnit.SECONDS);
            numRetries++;
        }
    }
    
    private void readProperties() {
        try {
            Properties properties = Config.getProperties(PROPERTY_FILE);
            retryDelay = Integer.parseInt(properties.getProperty(REASONCODE_SYNC_RETRY_DELAY_KEY));
            // A missing key makes parseInt throw, and the catch then resets both values to their
            // defaults, even one that already parsed.
            maxRetries = Integer.parseInt(properties.getProperty(REASONCODE_SYNC_MAX_RETRIES_KEY));
        } catch (Exception e) {
            log.debug(LogLevels.ERROR, "readProperties Exception", e);
            retryDelay = DEFAULT_REASONCODE_SYNC_RETRY_DELAY;
            maxRetries = DEFAULT_REASONCODE_SYNC_MAX_RETRIES;
        }
        log.debug(LogLevels.DEBUG, "readProperties retryDelay: " + retryDelay + " maxRetries: " + maxRetries);
    }
}
