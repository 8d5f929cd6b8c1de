/*
 * A sliding-window thread whose publishStats step delegates entirely to the shared
 * IAQRealTimeDataManager, which updates and publishes the voice CSQ detail statistics.
 */
package com.cisco.wf.reporting;

public class RTRVoiceCSQSlidingWindowThread extends SlidingWindowThread {


	public RTRVoiceCSQSlidingWindowThread(String threadDesc) {
		super(threadDesc);
	}


	@Override
	protected void publishStats() {
		IAQRealTimeDataManager iaqRealTimeDataManager = IAQRealTimeDataManager.instance();
		iaqRealTimeDataManager.updateAndPublishVoiceCSQDetailsStats();
	}

}
