package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIMessageConstants;
import com.cisco.Ged188.io.CRACTISuperviseCallConf;
import com.cisco.Ged188.io.CRACTIUTF8StringMessageField;

import java.io.IOException;
import java.net.Socket;

/**
 * This is a class which implements the SuperviseCall Confirmation Message. The SuperviseCall Confirmation Message
 * returns to the requestor information about the results of any modification to the SuperviseCall status that was
 * requested.
 */
public class CTISuperviseCallConfMsg extends CTIMgrTPCCConfMsg
{
  /** The Cisco GED-188 implementation of this message */
  private final CRACTIMessage msg;

  /**
   * No-args constructor.
   */
  private CTISuperviseCallConfMsg() {
    // Placeholder values. msg stays null, so convertToCRACTIMsg throws IOException for such an
    // instance.
    super(-1, -1L, null);
    this.msg = null;
  }

  /**
   * Message constructor. Builds the GED-188 SuperviseCallConf message from the given values.
   *
   * @throws IllegalArgumentException if connectionDeviceId exceeds the length limit
   */
  public CTISuperviseCallConfMsg(long invokeId, int connectionCallId, int connectionDeviceIdType,
                                 String connectionDeviceId, Socket s)
      throws IllegalArgumentException {
    super(125, invokeId, s);
    // The device ID is checked against the limit of 64 before the GED-188 message is built, so no
    // instance exists with an over-long ID.
    if (!CRACTIUTF8StringMessageField.checkStringLength(connectionDeviceId, 64)) {
      throw new IllegalArgumentException("Message field connectionDeviceId exceeds length limit");
    } else {
      this.msg = new CRACTISuperviseCallConf(invokeId, connectionCallId, connectionDeviceIdType, connectionDeviceId);
    }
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
    if (this.msg == null) {
      throw new IOException("Outbound message not constructed");
    }
    return this.msg;
  }

  /**
   * This method returns the contents of of this message printed as a String
   *
   * @return a String that contains the internal CRACTIMessage's parameters
   */
  @Override
  public String getDescription() {
    StringBuilder str = new StringBuilder();
    str.append("CTISuperviseCallConfMsg ").append(super.getDescription()).append(", ");
    // getID() is used here rather than a literal, so the name follows the 125 passed to super.
    str.append("Encapsulating ").append(CRACTIMessageConstants.GED188MSG.toString(this.getID())).append(", ");
    str.append("Details: ").append(this.msg.paramString());

    return str.toString();
  }
}
