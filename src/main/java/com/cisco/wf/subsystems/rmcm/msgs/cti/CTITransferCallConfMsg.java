package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIMessageConstants;
import com.cisco.Ged188.io.CRACTITransferCallConf;
import com.cisco.Ged188.io.CRACTIUTF8StringMessageField;

import java.io.IOException;
import java.net.Socket;

/**
 * Message class for confirmation of call transfer
 *
 */
public class CTITransferCallConfMsg extends CTIMgrTPCCConfMsg
{
  /** connectionCallID in consulation call */
  private int _newConnectionCallId;

  /**
   * Device ID type, 0 when the shorter constructor is used.
   */
  private int _newConnectionDeviceIdType;

  private int _numParties;

  /**
   * Call reference for the selected line, 65535 when the shorter constructor is used.
   */
  private int _lineHandler;

  /**
   * Line type, 3 when the shorter constructor is used.
   */
  private int _lineType;

  private String _newConnectionDeviceId;

  /**
   * Instantiate CTITransferCallConfMsg
   *
   * @param invokeId the invoke id of the original TransferCallReq requested
   * @param newConnectionCallId the call id will be used in consult call
   * @param newConnectionDeviceIdType the deviceId type of number which will be a routable DN if the transfer was
   *          successfu
   * @param numParties the number of accessing DNs for the device
   * @param lineHandler the call reference for the selected line
   * @param lineType the type of the line
   * @param newConnectionDeviceId the number this message is targeted to
   * @param s Socket
   */
  public CTITransferCallConfMsg(long invokeId, int newConnectionCallId, int newConnectionDeviceIdType, int numParties,
                                int lineHandler, int lineType, String newConnectionDeviceId, Socket s) {
    // Fields are stored without validation. The 64 limit on newConnectionDeviceId is enforced only
    // when converting.
    super(65, invokeId, s);
    this._newConnectionCallId = newConnectionCallId;
    this._newConnectionDeviceIdType = newConnectionDeviceIdType;
    this._numParties = numParties;
    this._lineHandler = lineHandler;
    this._lineType = lineType;
    this._newConnectionDeviceId = newConnectionDeviceId;
  }

  /**
   * Instantiate CTITransferCallConfMsg without lineHandler & lineType
   *
   * @param invokeId the invoke id of the original TransferCallReq requested
   * @param newConnectionCallId the call id will be used in consult call
   * @param numParties the number of accessing DNs for the device
   * @param newConnectionDeviceId the number this message is targeted to
   * @param s Socket
   */
  public CTITransferCallConfMsg(long invokeId, int newConnectionCallId, int numParties, String newConnectionDeviceId,
                                Socket s) {
    // default device id type 0, line handle 65535 and line type 3
    this(invokeId, newConnectionCallId, 0, numParties,
         65535, 3,
         newConnectionDeviceId, s);
  }

  /**
   * Check if length of newConnectionDeviceId exceeds 64
   *
   * @throws IOException if length exceeds 64
   */
  public void checkLengthForUTF8StringFields() throws IOException {
    // Called from convertToCRACTIMsg, so an over-long ID passes construction and surfaces as
    // IOException only when the message is converted for sending.
    if (!CRACTIUTF8StringMessageField.checkStringLength(this._newConnectionDeviceId,
                                                        64)) {
      throw new IOException("message filed newConnectionDeviceId exceeds length limit");
    }
  }

  /**
   * Return CRACTIMessage for CTI side implementation
   */
  @Override
  public CRACTIMessage convertToCRACTIMsg() throws IOException {
    checkLengthForUTF8StringFields();
    // A new GED-188 message is built on every call from the current field values and the invokeId
    // held by the base class.
    return new CRACTITransferCallConf(this.invokeId, this._newConnectionCallId, this._newConnectionDeviceIdType,
                                      this._numParties, this._lineHandler, this._lineType, this._newConnectionDeviceId);
  }

  /**
   * Get human readable description of this message
   *
   * @return string represents the message
   */
  @Override
  public String getDescription() {
    // lineHandler is printed in hex, so the default 65535 shows as "ffff". The device ID type and
    // line type print through their constant tables rather than as raw numbers.
    String description = "CTITransferCallConfMsg " + super.getDescription() + " newConnectionCallId:" +
                         this._newConnectionCallId + " newConnectionDeviceIdType:" +
                         CRACTIMessageConstants.CONNECTION_DEVICE_ID_TYPE_CODE.toString(this._newConnectionDeviceIdType)
                         + " numParties:" + this._numParties + " lineHandler:"
                         + Integer.toHexString(this._lineHandler) + " lineType:"
                         + CRACTIMessageConstants.LINETYPE_CODE.toString(this._lineType) + " newConnectionDeviceId: "
                         + this._newConnectionDeviceId;
    return description;
  }

}
