package com.cisco.util.msgq;

/**
 * A message posted to a {@link MsgQ}. Readers select messages by their ID, so each kind of
 * message passes its own fixed ID.
 */
public abstract class Message {

	private final int id;

	public Message(int id) {
		this.id = id;
	}

	public int getID() {
		return id;
	}

	public String getDescription() {
		return getClass().getSimpleName();
	}
}
