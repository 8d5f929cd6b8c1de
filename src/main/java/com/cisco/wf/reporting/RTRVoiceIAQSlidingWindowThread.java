/*
 * Sliding-window thread whose publish step hands off to the IAQRealTimeDataManager singleton,
 * which updates and publishes the voice IAQ statistics.
 */
package com.cisco.wf.reporting;

public class RTRVoiceIAQSlidingWindowThread extends SlidingWindowThread {

    public RTRVoiceIAQSlidingWindowThread(String threadDesc) {
        super(threadDesc);
    }

    @Override
    protected void publishStats() {

        final IAQRealTimeDataManager iaqRealTimeDataManager = IAQRealTimeDataManager
                .instance();
        iaqRealTimeDataManager.updateAndPublishVoiceIAQStats();
    }
}
