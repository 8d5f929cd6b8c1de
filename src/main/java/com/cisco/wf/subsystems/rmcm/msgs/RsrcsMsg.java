package com.cisco.wf.subsystems.rmcm.msgs;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Base message carrying a list of Rsrc resource ids.
 */
public class RsrcsMsg extends ConfigMsg {
	private ArrayList rsrcIds = new ArrayList(10);

	/**
	 * Constructor
	 * @param msgId int
	 * @param rsrcIds ArrayList
	 * @param cfgInfo Hashtable
	 */
	public RsrcsMsg(int msgId, ArrayList rsrcIds, Hashtable cfgInfo) {
		// The parent's single id slot is left null, because the ids travel in the list instead.
		super(msgId, null, cfgInfo);
		this.rsrcIds = rsrcIds;
	}

	/**
	 * Returns the list passed to the constructor, not a copy, so changes made by a caller show up
	 * in the message.
	 */
	public ArrayList getRsrcs() {
		return rsrcIds;
	}
}
