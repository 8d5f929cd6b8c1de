package com.cisco.wf.subsystems.jtapi;

/**
 * The state indices of a call contact (CallImpl.setState), by name for traces: 0 null, 1
 * received, 2 initiated, 3 rejected, 4 accepted, 5 attributed, 6 answered, 7 transferred, 8
 * disconnected, 9 abandoned, 10 diverted, 11 aborted.
 */
public interface CallStateIndex {

	String[] STRING_STATE_IDX = {"STATE_NULL_IDX", "STATE_RECEIVED_IDX", "STATE_INITIATED_IDX", "STATE_REJECTED_IDX",
			"STATE_ACCEPTED_IDX", "STATE_ATTRIBUTED_IDX", "STATE_ANSWERED_IDX", "STATE_TRANSFERRED_IDX",
			"STATE_DISCONNECTED_IDX", "STATE_ABANDONED_IDX", "STATE_DIVERTED_IDX", "STATE_ABORTED_IDX"};

	/** Whether the call ends in this state index. */
	boolean isFinalStateIndex(int stateIndex);
}
