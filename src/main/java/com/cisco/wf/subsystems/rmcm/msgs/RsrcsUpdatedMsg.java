package com.cisco.wf.subsystems.rmcm.msgs;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This message is sent when a list of Rsrc resources has been updated.
 */
public class RsrcsUpdatedMsg extends RsrcsMsg {

  /**
   * Constructor
   * @param rsrcIds ArrayList
   * @param cfgInfo Hashtable
   */
  public RsrcsUpdatedMsg(ArrayList rsrcIds, Hashtable cfgInfo) {
    super(RsrcMgrMsgConsts.MSG_RSRCS_UPDATED, rsrcIds, cfgInfo);
  }

  /**
   * Method getDescription
   *
   * @return String
   */
  @Override
  public String getDescription() {
    // Both a null list and a zero-size list fall through to the empty text. Each id is otherwise
    // appended in list order with a trailing space.
    ArrayList rsrcIds = getRsrcs();
    if ( (rsrcIds != null) && (rsrcIds.size() != 0)) {
      StringBuffer strBuf = new StringBuffer("RsrcsUpdatedMsg (Rsrc List: ");

      for (int i = 0; i < rsrcIds.size(); i++) {
        strBuf.append(rsrcIds.get(i));
        strBuf.append(" ");
      }
      return strBuf.toString();
    }
    else {
      return "RsrcsUpdatedMsg - (Empty rsrcIds)";
    }
  }
}
