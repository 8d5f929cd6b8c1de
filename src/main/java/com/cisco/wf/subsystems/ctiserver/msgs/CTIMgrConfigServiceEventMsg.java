/*
 * Carries one or more ConfigApplicationData service records, with an action code, for a
 * config-service event. The list constructor keeps the caller's list, and the single-record
 * constructor wraps its one record in a new list. Conversion passes the list and the action to
 * CRACTIConfigServiceEvent.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIConfigServiceEvent;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.wf.subsystems.ctiserver.autoConfig.ConfigApplicationData;

import java.io.IOException;
import java.net.Socket;
import java.util.AbstractList;
import java.util.ArrayList;

public class CTIMgrConfigServiceEventMsg extends CTIMgrConfigEventMsg {
  private AbstractList svrs;
  private int action;

  public CTIMgrConfigServiceEventMsg(Socket s, AbstractList svrs, int action) {
    super(235, s);
    this.svrs = svrs;
    this.action = action;
  } // end constructor
  
  public CTIMgrConfigServiceEventMsg(Socket s, ConfigApplicationData svr, int action) {
    super(235, s);
    // The one-element list gives conversion and the record count the same shape as the list
    // constructor.
    svrs = new ArrayList(1);
    svrs.add(svr);
    this.action = action;
  } // end constructor

  public CRACTIMessage convertToCRACTIMsg()
    throws IOException 
    {
      return new CRACTIConfigServiceEvent(svrs, action);
    }

  public String getDescription() {
    // Calls size() with no null check, so svrs must be non-null here.
    return new String("CONFIG_SERVICE_EVENT " + super.getDescription() + " NumRecords = " + svrs.size());
  } // end getDescription()
}
