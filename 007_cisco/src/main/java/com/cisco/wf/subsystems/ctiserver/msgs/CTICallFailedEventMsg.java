/*
 * Carries the data of a failed call and turns it into a CRACTICallFailedEvent, with a matching log
 * description. All fields are final and set once in the constructor. Conversion supplies fixed
 * values for the monitor, peripheral and device-ID-type slots and passes the rest through.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTICallFailedEvent;
import com.cisco.Ged188.io.CRACTIMessage;

/**
 * Child message object for the message.
 * Purpose: Defines the CTICallFailedEventMsg object by
 *          storing required data and getting the required data.
 */
public class CTICallFailedEventMsg extends CTIMgrCallEventMsg
{

  public final int connectionCallID;
  public final int failingDeviceType;
  public final int calledDeviceType;
  public final int localConnectionState;
  public final int eventCause;
  public final String connectionDeviceID;
  public final String failingDeviceID;
  public final String calledDeviceID;

  public CTICallFailedEventMsg(int connectionCallID, int failingDeviceType, int calledDeviceType,
                               int localConnectionState, int eventCause, String connectionDeviceID,
                               String failingDeviceID, String calledDeviceID)
  {
    // connectionDeviceID goes to the base class and also to this class's own field, which
    // conversion and description read.
    super(16, connectionDeviceID, null);
    this.connectionCallID = connectionCallID;
    this.failingDeviceID = failingDeviceID;
    this.calledDeviceID = calledDeviceID;
    this.failingDeviceType=failingDeviceType;
    this.calledDeviceType=calledDeviceType;
    this.localConnectionState=localConnectionState;
    this.eventCause=eventCause;
    this.connectionDeviceID=connectionDeviceID;
  }

  public CRACTIMessage convertToCRACTIMsg()
  {
    // Returns a new event on each call; eventCause fills the failure-reason slot.
    return new CRACTICallFailedEvent(
              0, // monitorID (unused)
              1, // peripheralID (unused)
              21, // peripheralType (unused)
              0, // connectionDeviceIDType (unused)
              connectionCallID,
              failingDeviceType, // failingDeviceType
              calledDeviceType, // calledDeviceType
              localConnectionState, // localconnection state
              eventCause, // failure reason
              connectionDeviceID,
              failingDeviceID,
              calledDeviceID
    );
  }

  public String getDescription()
  {
    // Null device IDs appear as the text null.
    String desc = "CALL_FAILED_EVENT: "+super.getDescription()+
                ", connectionCallID: "+connectionCallID+
                ", failingDeviceType: "+failingDeviceType+
                ", calledDeviceType: "+calledDeviceType+
                ", localConnectionState: "+localConnectionState+
                ", eventCause: "+eventCause+
                ", connectionDeviceID: "+connectionDeviceID+
                ", failingDeviceID: "+failingDeviceID+
                ", calledDeviceID: "+calledDeviceID;
    return desc;
  }
}
