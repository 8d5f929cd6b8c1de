package com.cisco.wf.subsystems.rmcm.msgs;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This message is sent when a list of Rsrc resources has been added.
 */
public class RsrcsAddedMsg extends RsrcsMsg {

	/**
	 * Constructor RsrcsAddedMsg
	 * @param rsrcIds ArrayList
	 * @param cfgInfo Hashtable
	 */
	public RsrcsAddedMsg(ArrayList rsrcIds, Hashtable cfgInfo) {
		super(RsrcMgrMsgConsts.MSG_RSRCS_ADDED, rsrcIds, cfgInfo);
	}

	/**
	 * Method getDescription
	 * 
	 * @return String
	 */
	@Override
	public String getDescription() {
		// A null list and an empty list both yield the fixed empty text. Otherwise each id is
		// appended followed by a space.
		ArrayList rsrcIds = getRsrcs();
		if ((rsrcIds != null) && (rsrcIds.size() != 0)) {
			StringBuffer strBuf = new StringBuffer("RsrcsAddedMsg (Rsrc List: ");

			for (int i = 0; i < rsrcIds.size(); i++) {
				strBuf.append(rsrcIds.get(i));
				strBuf.append(" ");
			}
			return strBuf.toString();
		}
		else {
			return "RsrcsAddedMsg - (Empty rsrcIds)";
		}
	}
}
