/*
 * Keeps three running call counters (live voice, abandoned and attempted) and does every read,
 * write, increment and decrement while holding the single callStatsLock, so threads can update
 * them concurrently. The increment and decrement methods take a phone number only to put it in an
 * XDEBUG trace line. toString holds the same lock, so its three values come from one consistent
 * moment.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;

public class CampaignStatistics implements LogLevels {

    /**
     * Fetched once per instance from SubsystemOutbound when the object is built, and used only for
     * the XDEBUG trace lines below.
     */
    private final Log obLog = SubsystemOutbound.getLogObject();

    
    public String toString() {
		StringBuilder builder = new StringBuilder();
		// Holding the lock across all the appends stops an increment on another thread from
		// landing between reading one counter and the next.
		synchronized(callStatsLock) {
		builder.append("CampaignStatistics [liveVoiceCalls=");
		builder.append(liveVoiceCalls);
		builder.append(", abandonedCalls=");
		builder.append(abandonedCalls);
		builder.append(", attemptedCalls=");
		builder.append(attemptedCalls);
		builder.append("]");
		}
		return builder.toString();
	}

    /**
     * The counters start at zero and have no bounds. A decrement without a matching increment
     * makes them negative, and the setters overwrite them with any value.
     */
    private int liveVoiceCalls = 0;
    private int abandonedCalls = 0;
    private int attemptedCalls = 0;

    /* Concurrency lock object */
    private Object callStatsLock = new Object();

    public int getLiveVoiceCalls() {
        synchronized(callStatsLock) {
            return liveVoiceCalls;
        }
    }

    public void setLiveVoiceCalls(int liveVoiceCalls) {
        synchronized(callStatsLock) {
            this.liveVoiceCalls = liveVoiceCalls;
        }
    }
    
    public void incrementLiveVoiceCalls(String phoneNumber) {
        synchronized(callStatsLock) {
            liveVoiceCalls++;
        }
        // The counter in this trace is read after the lock is released. If another thread updates
        // it in between, the logged number includes that change. The other increment and decrement
        // methods work the same way.
        if (obLog.isEnabled(XDEBUG)) {
            obLog.debug(XDEBUG, "CampaignStatistics:incrementLiveVoiceCalls() for phoneNumber=" + phoneNumber 
                    + " to " + liveVoiceCalls);
        }
    }

    public void decrementLiveVoiceCalls(String phoneNumber) {
        synchronized(callStatsLock) {
            liveVoiceCalls--;
        }
        if (obLog.isEnabled(XDEBUG)) {
            obLog.debug(XDEBUG, "CampaignStatistics:decrementLiveVoiceCalls() for phoneNumber=" + phoneNumber 
                    + " to " + liveVoiceCalls);
        }   
    }
    
    public int getAbandonedCalls() {
        synchronized(callStatsLock) {
            return abandonedCalls;
        }
    }

    public void setAbandonedCalls(int abandonedCalls) {
        synchronized(callStatsLock) {
            this.abandonedCalls = abandonedCalls;
        }
    }
    
    public void incrementAbandonedCalls(String phoneNumber) {
        synchronized(callStatsLock) {
            abandonedCalls++;
        }
        if (obLog.isEnabled(XDEBUG)) {
            obLog.debug(XDEBUG, "CampaignStatistics:incrementAbandonedCalls() for phoneNumber=" + phoneNumber 
                    + " to " + abandonedCalls);
        }   
    }

    public void decrementAbandonedCalls(String phoneNumber) {
        synchronized(callStatsLock) {
            abandonedCalls--;
        }
        if (obLog.isEnabled(XDEBUG)) {
            obLog.debug(XDEBUG, "CampaignStatistics:decrementAbandonedCalls() for phoneNumber=" + phoneNumber 
                    + " to " + abandonedCalls);
        }   
    }
    
    public int getAttemptedCalls() {
        synchronized(callStatsLock) {
            return attemptedCalls;
        }
    }

    public void setAttemptedCalls(int attemptedCalls) {
        synchronized(callStatsLock) {
            this.attemptedCalls = attemptedCalls;
        }
    }
    
    public void incrementAttemptedCalls(String phoneNumber) {
        synchronized(callStatsLock) {
            attemptedCalls++;
        }
        if (obLog.isEnabled(XDEBUG)) {
            obLog.debug(XDEBUG, "CampaignStatistics:incrementAttemptedCalls() for phoneNumber=" + phoneNumber 
                    + " to " + attemptedCalls);
        }   
    }

    public void decementAttemptedCalls(String phoneNumber) {
        synchronized(callStatsLock) {
            attemptedCalls--;
        }
        if (obLog.isEnabled(XDEBUG)) {
            obLog.debug(XDEBUG, "CampaignStatistics:decementAttemptedCalls() for phoneNumber=" + phoneNumber 
                    + " to " + attemptedCalls);
        }   
    }
    
}
