package com.cisco.wf.subsystems.rmcm.msgs;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This message is sent when a list of Rsrc resources has been deleted.
 */
public class RsrcsDeletedMsg extends RsrcsMsg {

	/**
	 * Constructor
	 * @param rsrcIds ArrayList
	 * @param cfgInfo Hashtable
	 */
	public RsrcsDeletedMsg(ArrayList rsrcIds, Hashtable cfgInfo) {
		super(RsrcMgrMsgConsts.MSG_RSRCS_DELETED, rsrcIds, cfgInfo);
	}

	/**
	 * Method getDescription
	 * 
	 * @return String
	 */
	@Override
	public String getDescription() {
		// Null and empty lists give the same fixed text. A non-empty list prints every id in list
		// order, each followed by a space.
		ArrayList rsrcIds = getRsrcs();
		if ((rsrcIds != null) && (rsrcIds.size() != 0)) {
			StringBuffer strBuf = new StringBuffer("RsrcsDeletedMsg (Rsrc List: ");

			for (int i = 0; i < rsrcIds.size(); i++) {
				strBuf.append(rsrcIds.get(i));
				strBuf.append(" ");
			}
			return strBuf.toString();
		}
		else {
			return "RsrcsDeletedMsg - (Empty rsrcIds)";
		}
	}
}
