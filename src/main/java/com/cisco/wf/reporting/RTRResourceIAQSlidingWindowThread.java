/*
 * A sliding-window thread whose publishStats step delegates entirely to the shared
 * IAQRealTimeDataManager, which updates and publishes the resource IAQ statistics.
 */
package com.cisco.wf.reporting;

public class RTRResourceIAQSlidingWindowThread extends SlidingWindowThread {

	public RTRResourceIAQSlidingWindowThread(String threadDesc) {
		super(threadDesc);
	}

	@Override
	protected void publishStats() {
		IAQRealTimeDataManager iaqRealTimeDataManager = IAQRealTimeDataManager.instance();
		iaqRealTimeDataManager.updateAndPublishResourceIAQStats();
	}
}
