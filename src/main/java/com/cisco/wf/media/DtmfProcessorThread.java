package com.cisco.wf.media;

import com.cisco.channel.Group;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.dialog.MediaDialogChannel;

import java.util.Vector;

/**
 * Takes the DTMF digits queued from the driver and pushes them to the
 * matching media dialog channel.
 */
public class DtmfProcessorThread extends Thread implements LogLevels {
    /** This queue stores data from Callback */
    private final Vector<DTMFCallbackData> sharedQueue;
    
    protected Log mediaLog;
    
    public static class DTMFCallbackData {
        public final long partyId;
        public final long digit; 
        public final long confId;
        
        /**
        * Holds one received digit.
        */
        public DTMFCallbackData(long confId, long partyId, long digit) {
            this.partyId = partyId;
            this.digit = digit;
            this.confId = confId;
        }
    }
    
    /**
     * Creates and starts a new DtmfProcessorThread.
     *
     * @param  sharedQueue  the queue the digits are taken from
     * @param  theLog  the log to write to
     */
    public DtmfProcessorThread(Vector<DTMFCallbackData> sharedQueue, Log theLog) {
        mediaLog = theLog;
        this.sharedQueue = sharedQueue;
        // The thread starts itself, so callers only construct it.
        start();
    }

    /**
     * Takes digits from the queue and pushes them to their channels.
     */
    @Override
    public void run() {
        mediaLog.debug("DtmfProcessorThread::Creating DTMF Processor Thread");
        // The loop never ends. An InterruptedException is logged and the loop keeps taking digits.
        while (true) {
            try {
                DTMFCallbackData data = getNextDTMF();
                int confId = (int)data.confId;
                Group group = RTPStreamManager.getMediaDialogChannelGroup(confId);
                // The group is looked up with the original id, and the channel index uses the
                // reduced id minus one. For example, 10003 selects the group for 10003 and channel
                // 2.
                if (confId > 10000) confId -= 10000;
                MediaDialogChannel channel = (MediaDialogChannel) group.getChannel(confId -1);
            
                channel.pushDTMF(convertDTMF(data.digit));
            } catch(InterruptedException ex){
               mediaLog.debug("Error Handling DTMF");
            }
        }
    }

    /**
     * Waits for and removes the next queued digit
     *
     * @return the next queued digit
     */
    private DTMFCallbackData getNextDTMF() throws InterruptedException {
        // if there isn't any data, then we'll wait.  When the callback arrives
        // the sharedQueue will be notifyed and we'll have something.
        synchronized(sharedQueue) {
            // Checked under the lock: a digit queued between the check and the wait would
            // otherwise wait for the next digit's notify.
            while(sharedQueue.isEmpty()) {
                sharedQueue.wait();
            }
            sharedQueue.notifyAll();
            // Remove the oldest digit
            return sharedQueue.remove(0);
        }
    }
    
    /**
     * @param  dtmfDigit 
     * @return string representing dtmf digit
     */
    private String convertDTMF(long dtmfDigit) {
    char[] dtmfArray = new char[] {'0','1','2','3','4','5','6','7','8','9','*','#','A','B','C','D', '$'};
    // Indexes 0-9 give the digits, 10 gives '*', 11 gives '#', 12-15 give 'A'-'D' and 16 gives
    // '$'.
    return ""+dtmfArray[(int)dtmfDigit];
    }
}
