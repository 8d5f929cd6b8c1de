/*
 * Records that a call left a queue and converts that to a CRACTICallDequeuedEvent. One constructor
 * names the skill group (CSDID) and counts one skill group. The other marks no skill group with -1
 * and a count of zero. Both set the device-ID type from whether the connection device ID is empty.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.CRACTIInvalidMessageException;
import com.cisco.Ged188.io.CRACTICallDequeuedEvent;
import com.cisco.Ged188.io.CRACTIMessage;

public class CTICallDequeuedEventMsg extends CTIMgrCallEventMsg
{
  public int connectionCallID;
  public int eventCause;
  public int serviceNumber; // app id
  public int CSDID;
  public int numSkillGroups;
  /**
   * Stays 0xFFFF for an empty device ID and becomes 0 for a non-empty one: "" keeps 0xFFFF, while
   * "4001" gives 0.
   */
  public int connDeviceIDType = 0xFFFF;
  public String connDeviceID;

  public CTICallDequeuedEventMsg(int connectionCallID, int eventCause, int appId, int CSDID, String connectionDeviceID)
  {
    super(86, null, null);
    this.connectionCallID = connectionCallID;
    this.CSDID = CSDID;
    this.eventCause = eventCause;
    this.serviceNumber = appId;
    this.numSkillGroups = 1;
    this.connDeviceID = connectionDeviceID;
    // length() is called directly, so connectionDeviceID must not be null; the same holds in the
    // other constructor.
    if (this.connDeviceID.length()>0)
      this.connDeviceIDType = 0;
  }
  public CTICallDequeuedEventMsg(int connectionCallID, int eventCause, int appId, String connectionDeviceID)
  {
    super(86, null, null);
    this.connectionCallID = connectionCallID;
    this.CSDID = -1; // no skillgroup dequeued event
    this.eventCause = eventCause;
    this.serviceNumber = appId;
    this.numSkillGroups = 0;
    this.connDeviceID = connectionDeviceID;
    if (this.connDeviceID.length()>0)
      this.connDeviceIDType = 0;
  }
  /**
   * numSkillGroups and CSDID go out together, so the pair sent is (1, given id) or (0, -1)
   * depending on the constructor used. Line type is always sent as 3.
   */
  public CRACTIMessage convertToCRACTIMsg() throws CRACTIInvalidMessageException
  {
    return new CRACTICallDequeuedEvent(0, // monitorID
                                       1, // peripheralID
                                       21, // peripheralType
                                       connDeviceIDType,
                                       connectionCallID, 
                                       serviceNumber, // appId            
                                       -1,
                                       0, // everCaptive             
                                       0, // hold        
                                       numSkillGroups, // numSkillsGroups  
                                       3, // line type                
                                       eventCause, // eventcause               
                                       connDeviceID, // connectionDeviceid
                                       "", // SG_states                
                                       CSDID, // SG                       
                                       -1, // CSD_qryData
                                       0
    ); 
  }

  /**
   * Lists call ID, cause, app id and CSDID only; the device ID and its type are not printed.
   */
  public String getDescription()
  {
    String desc = "CALL_DEQUEUED_EVENT: "+super.getDescription() +
             	", connectionCallID: "+connectionCallID+
              ", eventCause: "+eventCause+
              ", appId: "+serviceNumber+
              ", CSDID: "+CSDID;
    return desc;
  }
}
