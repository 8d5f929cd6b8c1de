package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIEmergencyCallConf;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIMessageConstants;
import com.cisco.Ged188.io.CRACTISupervisorAssistConf;
import com.cisco.Ged188.io.CRACTIUTF8StringMessageField;

import java.io.IOException;
import java.net.Socket;

/**
 * The SupervisorAssistConf and Emergency Call Confirmation messages return to the requestor information about the
 * results of any modifications to the SupervisorAssist or EmergencyCall status that were requested.
 */
public class CTISupervisorAssistConfMsg extends CTIMgrTPCCConfMsg
{
  /** the CRACTI implementation of the message */
  private final CRACTIMessage msg;
  /** the type of message */
  private final int messageType;

  /**
   * no-arg constructor
   */
  private CTISupervisorAssistConfMsg() {
    // Placeholder values. msg stays null and messageType is -1, so convertToCRACTIMsg throws
    // IOException.
    super(-1, -1L, null);
    this.msg = null;
    this.messageType = -1;
  }

  /**
   * Constructor for the Supervisor Assist and Emergency call messages
   *
   * @throws IllegalArgumentException if connectionDeviceID exceeds the length limit or the message type is
   *          neither SupervisorAssistConf (119) nor EmergencyCallConf (122)
   */
  public CTISupervisorAssistConfMsg(final int msgType, final long invokeID, final int connectionCallID,
                                    final int connectionDeviceIDType, final int lineHandle, final int lineType,
                                    final String connectionDeviceID, final Socket s)
      throws IllegalArgumentException {
    super(msgType, invokeID, s);
    this.messageType = msgType;
    // The length check runs before the type check, so an over-long ID with an unknown type reports
    // the length error.
    if (!CRACTIUTF8StringMessageField.checkStringLength(connectionDeviceID, 64)) {
      throw new IllegalArgumentException("Message field connectionDeviceId exceeds length limit");
    } else {
      // Only 119 and 122 are accepted. Both build from the same six values and differ only in the
      // GED-188 class. Any other type throws after super has already been called with it.
      switch (this.messageType) {
        case 119:
          this.msg = new CRACTISupervisorAssistConf(invokeID, connectionCallID, connectionDeviceIDType, lineHandle,
                                                    lineType, connectionDeviceID);
          break;
        case 122:
          this.msg = new CRACTIEmergencyCallConf(invokeID, connectionCallID, connectionDeviceIDType, lineHandle,
                                                 lineType, connectionDeviceID);
          break;
        default:
          throw new IllegalArgumentException("Invalid Message Type Specifed (" + msgType + ")");
      }
    }
  }

  /**
   * This is the method that derived class messages need to implement to convert the modular message to a CRACTIMessage.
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
   * This method returns the contents of the message printed as a String
   *
   * @return a String that contains the internal CRACTIMessage's parameters
   */
  @Override
  public String getDescription() {
    StringBuilder str = new StringBuilder();
    str.append("CTISupervisorAssistConfMsg ").append(super.getDescription()).append(", ");
    // messageType names which of 119 or 122 was actually built.
    str.append("Encapsulating ").append(CRACTIMessageConstants.GED188MSG.toString(this.messageType)).append(", ");
    str.append("Details: ").append(this.msg.paramString());
    return str.toString();
  }
}
