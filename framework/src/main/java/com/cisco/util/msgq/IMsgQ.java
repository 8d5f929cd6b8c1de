package com.cisco.util.msgq;

/**
 * A queue of messages read in the order they were posted, optionally only those with given IDs.
 */
public interface IMsgQ {

	void post(Message msg);

	/**
	 * Takes the first message whose ID is one of ids, waiting up to timeout milliseconds (0: only
	 * what is queued now) for one to be posted.
	 */
	Message read(int[] ids, long timeout) throws MsgQTimeoutException;

	/** As read, but the message stays queued. */
	Message peek(int[] ids, long timeout) throws MsgQTimeoutException;

	/** Removes every queued message with the ID. */
	void removeType(int id);
}
