package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIMessageConstants;
import com.cisco.Ged188.io.CRACTISnapshotDeviceConf;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

/**
 *
 * This  is the class implementation for the SnapshotDeviceConf Message. The SnapshotDeviceConf Message passes
 * information about outstanding phone calls to other devices. This class serves as a utility to translate the attributes
 * in the internal messages to the corresponding attributes in the GED-188 version of that message.
 *
 */
public class CTISnapshotDeviceConfMsg extends CTIMgrTPCCConfMsg
{
  /** The Cisco GED-188 implementation of this message */
  private final CRACTIMessage msg;

  /**
   * No-args constructor.
   */
  private CTISnapshotDeviceConfMsg() {
    // Placeholder values. msg stays null, so convertToCRACTIMsg on such an instance throws
    // IOException instead of returning null.
    super(-1, -1L, null);
    this.msg = null;
  }

  /**
   * The message constructor. Builds the GED-188 SnapshotDeviceConf message from the given values.
   */
  public CTISnapshotDeviceConfMsg(final long invokeID, final int numCalls, final ArrayList callConnectionCallID,
                                  final int callConnectionDeviceIDType, final ArrayList callConnectionDeviceID,
                                  final ArrayList callState, final Socket s)
      throws IllegalArgumentException {
    // The id 85 given here must match the literal 85 in getDescription, which does not read the id
    // back.
    super(85, invokeID, s);

    // The lists are handed over as given. This class checks neither their lengths nor numCalls
    // against them.
    this.msg = new CRACTISnapshotDeviceConf(invokeID, numCalls, callConnectionCallID, callConnectionDeviceIDType,
                                            callConnectionDeviceID, callState);
  }

  /**
   * This is the method that derived class messages need to implement
   * to convert the modular message to a CRACTIMessage.
   *
   * @return the CRACTIMessage equivalent of this message
   * @throws java.io.IOException if the message can not be constructed
   */
  @Override
  public CRACTIMessage convertToCRACTIMsg() throws IOException {
    // Only the private no-arg constructor leaves msg null.
    if (this.msg == null) {
      throw new IOException("Outbound message not constructed");
    }
    return this.msg;
  }

  /**
   * This method provides useful information about the current state of the
   * CRACTIMsg object.
   *
   * @return a string describing the message.
   */
  @Override
  public String getDescription() {
    StringBuilder str = new StringBuilder();
    str.append("CTISnapshotCallDeviceMsg ").append(super.getDescription()).append(", ");
    str.append("Encapsulating ").append(CRACTIMessageConstants.GED188MSG.toString(85))
        .append(", ");
    str.append("Details: ").append(this.msg.paramString());
    return str.toString();
  }
}
