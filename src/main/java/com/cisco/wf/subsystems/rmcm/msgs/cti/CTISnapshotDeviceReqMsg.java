package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIMessage;

import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;

/**
 * This class is a modular implementation of the SnapshotDevice Message, which requests information about the calls
 * associated with a device.
 */
public class CTISnapshotDeviceReqMsg extends CTIMgrTPCCReqMsg
{
  /** Peripheral ID of the device */
  public final int peripheralID;
  /** The type of device ID to be used */
  public final int deviceIDType;
  /** The agent-Instrument of the device */
  public String agentInstrument = null;

  /**
   * Message Constructor. Initalize the values from the given parameters
   */
  public CTISnapshotDeviceReqMsg(Hashtable params, Socket s) {
    // Every value arrives as a String in params. A missing or non-numeric invokeID, peripheralID
    // or deviceIDType throws NumberFormatException, and a non-String value throws
    // ClassCastException.
    super(84, Long.parseLong((String)params.get("invokeID")), s);
    this.peripheralID = Integer.parseInt((String)params.get("peripheralID"));
    this.deviceIDType = Integer.parseInt((String)params.get("deviceIDType"));
    // agentInstrument is optional. An absent key leaves it null, and getDescription then prints
    // "null".
    this.agentInstrument = (String)params.get("agentInstrument");
  }

  /**
   * This method is a stub implementation as SnapshotDeviceReqMsg is not supposed to be sent out
   *
   * @throws IOException always
   */
  @Override
  public CRACTIMessage convertToCRACTIMsg() throws IOException {
    throw new IOException("Unsupported Call: This message is not supposed to be sent out");
  }

  public int getPeripheralID() {
    return peripheralID;
  }

  public int getDeviceIDType() {
    return deviceIDType;
  }

  public String getAgentInstrument() {
    return agentInstrument;
  }

  @Override
  public String getDescription() {
    StringBuffer buf = new StringBuffer();
    buf.append("CTISnapshotDeviceReqMsg " + super.getDescription());
    buf.append(", peripheralID: " + this.peripheralID);
    buf.append(", deviceIDType: " + this.deviceIDType);
    buf.append(", agentInstrument: " + this.agentInstrument);
    return buf.toString();
  }

}
