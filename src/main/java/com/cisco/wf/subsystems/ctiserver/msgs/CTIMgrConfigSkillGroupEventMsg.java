/*
 * Carries CSQ records (ESD objects), with an action code, for a config-skill-group event. A single
 * ESD is wrapped in a one-element list, and a caller's list is kept as given. Conversion passes
 * the list and the action to CRACTIConfigSkillGroupEvent.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIConfigSkillGroupEvent;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.wf.subsystems.rmcm.ESD;

import java.io.IOException;
import java.net.Socket;
import java.util.AbstractList;
import java.util.ArrayList;

public class CTIMgrConfigSkillGroupEventMsg extends CTIMgrConfigEventMsg {
  private AbstractList csqs;
  private int action;

  public CTIMgrConfigSkillGroupEventMsg(Socket s, AbstractList csqs, int action) {
    super(236, s);
    this.csqs = csqs;
    this.action = action;
  } // end constructor
  
  public CTIMgrConfigSkillGroupEventMsg(Socket s, ESD csq, int action) {
    super(236, s);
    // Wrapping the single ESD lets conversion always receive a list.
    csqs = new ArrayList(1);
    csqs.add(csq);
    this.action = action;
  } // end constructor

  public CRACTIMessage convertToCRACTIMsg()
    throws IOException
    {
       return new CRACTIConfigSkillGroupEvent(csqs, action);
   }

  public String getDescription() {
    // csqs must be non-null here, because size() is called directly.
    return new String("CONFIG_SKILL_GROUP_EVENT " + super.getDescription() + " NumRecords = " + csqs.size());
  } // end getDescription()
  
}
