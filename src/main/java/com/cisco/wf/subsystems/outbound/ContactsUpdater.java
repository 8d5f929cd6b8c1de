/*
 * Writes the dialing list record carried by a save message back to its repository through
 * DialingListConfig.replace(). It then traces the record id at DEBUG, and its last dialed number,
 * call result and call status at XDEBUG.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.crs.outbound.DialingListConfig;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.outbound.msgs.OutboundSaveContactMsg;

public class ContactsUpdater implements LogLevels, Mnemonics{
  private Log obLog = null;
  
  public ContactsUpdater()
  {
      obLog = SubsystemOutbound.getLogObject();
  }
  
  protected void processOutboundSaveContactMsg(OutboundSaveContactMsg msg) {
    // IOException and ConfigException from the write are logged at DEBUG and swallowed, so the
    // caller is not told the save failed. A null message or null config throws a
    // NullPointerException out of the method.
    try {
          DialingListConfig dlc = msg.getDialingListConfig();
          dlc.replace();
          if (obLog.isEnabled(DEBUG))
          {
             obLog.debug("ContactsUpdater.updateDLC: updated dlcID: "
                  +dlc.getDialingListID());
          }
          if (obLog.isEnabled(XDEBUG))
          {
            StringBuffer sb = new StringBuffer("ContactsUpdater.updateDLC: ");
            sb.append("dlcID: "); sb.append(dlc.getDialingListID());
            sb.append(" LastNumberDialed="); sb.append(dlc.getLastNumberDialed());
            sb.append(" callResult="); sb.append(dlc.getCallResult());
            sb.append(" callStatus="); sb.append(dlc.getCallStatus());
            obLog.debug(XDEBUG, sb.toString());
          }
        } catch (java.io.IOException ioe) {
            if (obLog.isEnabled(DEBUG))
            {
                obLog.debug("ContactsUpdater: Unable to update DialingListConfig object in repository: ", ioe);
            }
        } catch (com.cisco.config.ConfigException ce){
            if (obLog.isEnabled(DEBUG))
            {
                obLog.debug("ContactsUpdater: Unable to update DialingListConfig object in repository: ", ce);
            }
        }
  }
}
