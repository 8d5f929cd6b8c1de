package com.cisco.wf.reporting;

import java.io.Serializable;

/**
 * A contact waiting in a queue's statistics: its int contact id and the number of times its state
 * was found not to match what the statistics expected.
 */
public class MismatchCounter implements Serializable {
	private int mismatchCount;
	private final int contactId;

	public MismatchCounter(int mismatchCount, int contactId) {
		this.mismatchCount = mismatchCount;
		this.contactId = contactId;
	}

	public int getMismatchCount() {
		return mismatchCount;
	}

	public void incrementMismatchCount() {
		mismatchCount++;
	}

	public int getContactId() {
		return contactId;
	}
}
