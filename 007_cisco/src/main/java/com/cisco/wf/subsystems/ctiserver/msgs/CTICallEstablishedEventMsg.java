package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTICallEstablishedEvent;
import com.cisco.Ged188.io.CRACTIMessage;

/**
 * Child message object for the message.
 * Purpose: Defines the CTICallEstablishedEventMsg object by
 *          storing required data and getting the required data.
 */
public class CTICallEstablishedEventMsg extends CTIMgrCallEventMsg
{
  public int connectionCallID;
  /**
   * Set only from monitoredCall: 3 when monitored, 10 otherwise.
   */
  private int lineType;
  public int answeringDeviceType;
  public int callingDeviceType;
  public int calledDeviceType;
  public int lastRedirectDeviceType;
  /**
   * The constructor never assigns it, so it stays 0. It is neither sent nor described.
   */
  public int eventCause;
  public int serviceNumber;
  public int skillGroupNumber;
  public int eventReasonCode;
  public String answeringDeviceID;
  public String callingDeviceID;
  public String calledDeviceID;
  public String lastRedirectDeviceID;

  /**
   * Constructor CTICallEstablishedEventMsg
   * @param connectionCallID connection call id
   * @param monitoredCall boolean flag
   * @param monitoredDeviceDN device dn
   * @param serviceNumber service number
   * @param skillGroupNumber skill group number
   * @param eventReasonCode event reasoncode
   * @param answeringDeviceType answering device type
   * @param answeringDeviceID answering device id
   * @param callingDeviceID calling device id
   * @param calledDeviceID called device id
   * @param lastRedirectDeviceID lastRedirected device id
   * @param callingDeviceType calling device type
   * @param calledDeviceType called device type
   * @param lastRedirectDeviceType lastRedirect device type
   */
  public CTICallEstablishedEventMsg(int connectionCallID, boolean monitoredCall, String monitoredDeviceDN, 
                                    int serviceNumber, int skillGroupNumber,
                                    int eventReasonCode,  int answeringDeviceType, String answeringDeviceID,
                                    String callingDeviceID, String calledDeviceID, String lastRedirectDeviceID,
                                    int callingDeviceType, int calledDeviceType,int lastRedirectDeviceType)
  {
    // The DN goes to the base. convertToCRACTIMsg and getDescription read it back as the inherited
    // monitoredDeviceDN.
    super(10, monitoredDeviceDN, null);
    // line type: 3 for monitored calls, 10 otherwise
    if (monitoredCall)
      lineType = 3;
    else
      lineType = 10;

    this.answeringDeviceType = answeringDeviceType;
    this.answeringDeviceID = answeringDeviceID;
    this.calledDeviceID = calledDeviceID;
    this.callingDeviceID = callingDeviceID;
    this.connectionCallID = connectionCallID;
    this.serviceNumber=serviceNumber;
    this.skillGroupNumber=skillGroupNumber;
    this.lastRedirectDeviceID=lastRedirectDeviceID;
    this.eventReasonCode=eventReasonCode;
    this.lastRedirectDeviceType=lastRedirectDeviceType;
    this.calledDeviceType=calledDeviceType;
    this.callingDeviceType=callingDeviceType;
  }

  /**
   * Overrides the base class method
   * @see CTIMgrCallEventMsg#convertToCRACTIMsg
   * @return CRACTIMessage The CTICS specific message.
   */
  public CRACTIMessage convertToCRACTIMsg()
  {
    // callingDeviceID fills the ANI slot and calledDeviceID fills the DNIS slot.
    // monitoredDeviceScope is always 3, and eventReasonCode goes in the reason slot.
    return new CRACTICallEstablishedEvent(
              0, // monitorID, (unused)
              1, // peripheral ID (unused)
              21, // peripheral Type (unused)
              0, // connectionDeviceIDType (unused)
              this.connectionCallID,
              0xFFFF,
              this.lineType,              // line type
              this.serviceNumber,        // app id
              -1, // announcement id (unused)
              this.skillGroupNumber,     // skill group
              -1, // universal connectionCallID (unused) 
              0,  // everCaptive (unused)
              this.answeringDeviceType,           // answering device type
              this.callingDeviceType,           // calling device type
              this.calledDeviceType,           // called device type
              this.lastRedirectDeviceType,        // last redirect device type
              3,  // monitoredDeviceScope
              this.eventReasonCode,                        // reason code
              this.monitoredDeviceDN,           // monitorDeviceID
              this.answeringDeviceID,           // answering device number
              this.callingDeviceID,           // ANI
              this.calledDeviceID,           // DNIS
              this.lastRedirectDeviceID);          // last redirect number
  }

  /**
   * Includes the inherited monitoredDeviceDN alongside the fields set in this class.
   */
  public String getDescription()
  {
    String desc = "CALL_ESTABLISHED_EVENT: "+super.getDescription()+
                 ", connectionCallID: "+connectionCallID+
                 ", lineType: "+lineType+
                 ", monitoredDeviceDN: "+this.monitoredDeviceDN+
                 ", eventReasonCode: "+eventReasonCode+
                 ", serviceNumber: "+serviceNumber+
                 ", skillGroupNumber: "+skillGroupNumber+
                 ", answeringDeviceID: "+answeringDeviceID+
                 ", callingDeviceID: "+callingDeviceID+
                 ", calledDeviceID: "+calledDeviceID+
                 ", lastRedirectDeviceID: "+lastRedirectDeviceID+
                 ", answeringDeviceType: "+answeringDeviceType+
                 ", callingDeviceType: "+callingDeviceType+
                 ", calledDeviceType: "+calledDeviceType+
                 ", lastRedirectDeviceType: "+lastRedirectDeviceType
                 ;
    return desc;
  }
}
