package com.cisco.wf.media;

import com.cisco.log.Log;
import com.cisco.wf.media.driver.DriverStreamManager;

import java.util.Vector;

/**
 * Receives driver callbacks for the application and queues received DTMF digits.
 */
class DriverKeepAlive extends DriverStreamManager {

    protected Log mediaLog;

    public static final long KEEP_ALIVE_HOURS = 5;

    /**
     * Creates a new DriverKeepAlive object.
     *
     * @param  theLog  the log to write to
     */
    DriverKeepAlive(Log theLog) {
        mediaLog = theLog;
    }
    
    // This queue is for dtmf received from driver
    public Vector<DtmfProcessorThread.DTMFCallbackData> sharedQueue = new Vector<DtmfProcessorThread.DTMFCallbackData>();

    /**
     * Called when a session was terminated; performs no action.
     */
    public void sendSessionTerminated(long appid, long config, long partyId) {
        mediaLog.debug("KeepAppAliveThread::sendSessionTerminated start : Performing no action");

        mediaLog.debug("KKeepAppAliveThread::sendSessionTerminated end");
    }

    /**
     * Queues a received DTMF digit; digits above 16 are skipped.
     */
    public void sendBackDtmfDigt(long appid, long config, long partyId, long digit) {
        // convertDTMF indexes a 17-entry table, so 16 is the largest value it can map.
        if (digit <= 16) { // process anything less than 17
           enqueDTMF(config, partyId, digit);
           mediaLog.debug("KeepAppAliveThread::sendBackDtmfDigt got digit end");
        } else {
          mediaLog.debug("KeepAppAliveThread::sendBackDtmfDigt skipping digit other than telephone-event = " + digit);
        }
    }
    
     /**
     * Accessess the sharedQueue and notifies the other thread when it is done
     * adding
     */
    private void enqueDTMF(long config, long partyId, long digit) {
        // The queue itself is the lock, and DtmfProcessorThread shares it.
        synchronized(sharedQueue) {
            // Wrap the received digit
            DtmfProcessorThread.DTMFCallbackData dtmfCallbackData = new DtmfProcessorThread.DTMFCallbackData(config, partyId, digit);
            // Enqueue it
            sharedQueue.add(dtmfCallbackData);
            // Wakes DtmfProcessorThread, which waits on this same queue in getNextDTMF.
            sharedQueue.notifyAll();
        }
    }
}
