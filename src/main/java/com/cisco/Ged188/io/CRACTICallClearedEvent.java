/*
 * Represents a cleared call: seven fixed numeric values followed by tagged fields, the device ID
 * under tag 25 and optionally remasks. Locally built events put the device ID first in an
 * insertion-ordered map and append any remasks. The stream constructor reads the fixed part and
 * passes each incoming field to putField with the map. writeMSG writes the fixed part in the
 * reader's order, sends tag 25 through writeDeviceId and writes the other fields unchanged.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CRACTICallClearedEvent extends CRACTIMessage {

  public final int monitorID;
  public final int peripheralID;
  public final int peripheralType;
  public final int connectionDeviceIDType;
  public final int connectionCallID;
  public final int localConnectionState;
  public final int eventCause;
  public final String connectionDeviceID;

  private final Map<Short, CRACTIMessageField> mfields = new java.util.LinkedHashMap(10);

  /**
   * Placeholder with -1 values, a null device ID and an empty field map.
   */
  CRACTICallClearedEvent() {

    this.monitorID            = -1;
    this.peripheralID         = -1;
    this.peripheralType       = -1;
    this.connectionDeviceIDType = -1;
    this.connectionCallID     = -1;
    this.localConnectionState = -1;
    this.eventCause           = -1;
    this.connectionDeviceID   = null;
  }


  CRACTICallClearedEvent(
    CRACTIMessageHeader mhdr,
    CRACTIInputStream in,
    Integer proto) throws IOException, CRACTIInvalidMessageException {

    // Only the header goes to the superclass; the body is read here.
    super(mhdr);

    this.monitorID = in.readUINT();
    this.peripheralID = in.readUINT();
    this.peripheralType = in.readUSHORT();
    this.connectionDeviceIDType = in.readUSHORT();
    this.connectionCallID = in.readUINT();
    this.localConnectionState = in.readUSHORT();
    this.eventCause = in.readUSHORT();

    // The device ID (tag 25) and the remasks writeMSG sends are kept, so the event reads as sent.
    String deviceID = null;
    while (in.available() > 0) {
      CRACTIMessageField mfield = in.readMFIELD();
      putField(this.mfields, mfield);
      // If tag 25 appears more than once the last value wins; with none the device ID stays null.
      if (mfield.tag == 25) deviceID = ((CRACTIUTF8StringMessageField) mfield).value;
    }
    this.connectionDeviceID = deviceID;
  }

  public CRACTICallClearedEvent(
    int monitorID,
    int peripheralID,
    int peripheralType,
    int connectionDeviceIDType,
    int connectionCallID,
    int localConnectionState,
    int eventCause,
    String connectionDeviceID) {

    // The device ID field is added unconditionally, so it is always the first entry in the map.
    super(new CRACTIMessageHeader(13));

    this.monitorID              = monitorID;
    this.peripheralID           = peripheralID;
    this.peripheralType         = peripheralType;
    this.connectionDeviceIDType = connectionDeviceIDType;
    this.connectionCallID       = connectionCallID;
    this.localConnectionState   = localConnectionState;
    this.eventCause             = eventCause;
    this.connectionDeviceID     = connectionDeviceID;

    CRACTIMessageField mfield =
        new CRACTIUTF8StringMessageField(
            (short) 25,
            connectionDeviceID,
            64);

    this.mfields.put(new Short(mfield.tag), mfield);
  }

  /** As above, with the call's remasks (one field each). */
  public CRACTICallClearedEvent(int monitorID, int peripheralID, int peripheralType, int connectionDeviceIDType, int connectionCallID, int localConnectionState, int eventCause, String connectionDeviceID, List<CRACTIRemaskField> remasks)
  {
      this(monitorID, peripheralID, peripheralType, connectionDeviceIDType, connectionCallID, localConnectionState, eventCause, connectionDeviceID);
      // Remasks are appended after the device ID field, in list order.
      putFields(mfields, remasks);
  }





  public void writeMSG(CRACTIOutputStream out,int acmiVersion) throws IOException {

    // Header first, then the fixed values in the same order the stream constructor reads them.
    super.writeMSG(out, acmiVersion);

    out.writeUINT(this.monitorID);
    out.writeUINT(this.peripheralID);
    out.writeUSHORT(this.peripheralType);
    out.writeUSHORT(this.connectionDeviceIDType);
    out.writeUINT(this.connectionCallID);
    out.writeUSHORT(this.localConnectionState);
    out.writeUSHORT(this.eventCause);

    for (CRACTIMessageField mfield : mfields.values()) {
        switch(mfield.tag) {
            // Only the device ID goes through writeDeviceId with the protocol version; remasks and
            // any other fields are written unchanged.
            case 25:
                writeDeviceId(mfield, out, acmiVersion, false);
                break;
            default:
                out.writeMFIELD(mfield);
        }
    }
  }


  /**
   * Class CRACTICallClearedEvent, Return string of values for this class
   *
   *
   */

  public String paramString() {

    return super.paramString() + ", monitorID: " + this.monitorID +
    ", peripheralID: " + this.peripheralID +
    ", peripheralType: " + this.peripheralType +
    ", connectionDeviceIDType: " + this.connectionDeviceIDType +
    ", ConnectionCallID: " + this.connectionCallID +
    ", localConnectionState: " + this.localConnectionState +
    ", eventCause: " + this.eventCause +
    ", connectionDeviceID: " + this.connectionDeviceID;
  }
  
  /**
   * For example, call ID 17 gives the superclass string plus " CID: 17".
   */
  public String shortDescriptString() {
      return( super.shortDescriptString() + " CID: "  + connectionCallID);
  }
}
