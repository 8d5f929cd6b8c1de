/*
 * Wraps a CRACTICallHeldEvent for the call-held case. It either takes a ready event or, in the
 * second constructor, builds one from its parts. Both constructors give the connection device ID
 * to the base class.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTICallHeldEvent;
import com.cisco.Ged188.io.CRACTIMessage;

/**
 * Child message object for the message.
 * Purpose: Defines the CTICallHeldEventMsg object by
 *          storing required data and getting the required data.
 */
public class CTICallHeldEventMsg extends CTIMgrCallEventMsg
{
  private CRACTIMessage msg;

  public CTICallHeldEventMsg(CRACTICallHeldEvent msg)
  {
    // Reads msg.connectionDeviceID before storing, so msg must not be null.
    super(11, msg.connectionDeviceID, null);
    this.msg = msg;
  }

  public CTICallHeldEventMsg(int monitorID, int peripheralID, int peripheralType,
                             int connectionDeviceIDType, int connectionCallID,
                             int holdingDeviceType, int localConnectionState,
                             int eventCause, String connectionDeviceID,
                             String holdingDeviceID)
  {
    super(11, connectionDeviceID, null);
    CRACTICallHeldEvent msg = new CRACTICallHeldEvent(monitorID, peripheralID, peripheralType,
                connectionDeviceIDType, connectionCallID, holdingDeviceType,
                localConnectionState, eventCause, connectionDeviceID, holdingDeviceID);
    this.msg = msg;
  }

  public CRACTIMessage convertToCRACTIMsg()
  {
    // Returns the stored event itself, not a new one, so every caller shares the same object.
    return msg;
  }

  public String getDescription()
  {
    // The detail text comes from the wrapped event's paramString().
    String desc = "CALL_HELD_EVENT: "+super.getDescription()+" "+msg.paramString();
    return desc;
  }
}
