/*
 * Starts and cancels one timer at a time through the shared TimerManager, keyed by the call's
 * unique id plus a tracking name. It remembers whether a timer is running, so a cancel is issued
 * at most once per start.
 */
package com.cisco.wf.subsystems.callcontrol.ccbhandoff;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.callcontrol.timer.ITimerCallbackInf;
import com.cisco.wf.subsystems.callcontrol.timer.TimerManager;

public class CcbTimerMgmt implements LogLevels {

    private Log ccLog = null;

    private String uniqueId = "";

    private Object timerState = new Object();

    private String timerId = "";

    private boolean isTimerStarted = false;

    CcbTimerMgmt(Log log, String id) {
        this.ccLog = log;
        this.uniqueId = id;
    }

    public void startTimer(long timeout, String trackingId,
            ITimerCallbackInf obj) {
        if (ccLog.isEnabled(DEBUG)) {
            ccLog.debug(DEBUG, "Starting Timer for " + timeout);
        }
        // convert milliseconds to whole seconds
        int seconds = (int) (timeout / 1000);

        // A new start replaces the stored id, so stopTimer cancels only the most recently started
        // timer.
        timerId = uniqueId + trackingId;
        synchronized (timerState) {
            TimerManager.getInstance().startTimer(timerId, seconds, obj,
                    uniqueId);
            isTimerStarted = true;
        }
    }

    public void stopTimer() {
        synchronized (timerState) {
            if (!isTimerStarted) {
                return;
            }
            TimerManager.getInstance().cancelTimer(timerId);
            isTimerStarted = false;
        }
    }

}
