/*
 * Bad-call request message whose six call fields are public and mutable, starting at -1 or null
 * until a constructor overwrites them. It is built from explicit values or from a parameter table
 * with lower-case keys. Each call to convertToCRACTIMsg passes the current fields, with the invoke
 * id last, to a new CRACTIBadCallReq, and getDescription lists the same fields for logging.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIBadCallReq;
import com.cisco.Ged188.io.CRACTIMessage;

import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;

public class CTIBadCallReqMsg 
extends CTIMgrTPCCReqMsg 
{
   /**
    * Because these fields are public, outside code can change them after construction, and later
    * calls to convertToCRACTIMsg and getDescription reflect the new values.
    */
   public int peripheralId = -1;
   public int connectionDeviceIdType = -1;
   public int connectionCallId = -1;
   public String connectionDeviceId = null;
   public String agentID = null;
   public String agentID_Long = null;

   /**
    * Constructs the message from its field values.
    */
   public CTIBadCallReqMsg(
         long invokeId,
         int peripheralId, 
         int connectionDeviceIdType, 
         int connectionCallId, 
         String connectionDeviceId,
         String agentID,
         String agentID_Long,
         Socket sock) 
   {
      super(
            139, 
            invokeId, 
            sock);
      this.peripheralId = peripheralId;
      this.connectionDeviceIdType  = connectionDeviceIdType;
      this.connectionCallId = connectionCallId;
      this.connectionDeviceId = connectionDeviceId;
      this.agentID = agentID;
      this.agentID_Long = agentID_Long;
   }

   /**
    * Constructs an inbound message from the given parameters.
    * @param params
    * @param session
    */
   public CTIBadCallReqMsg(Hashtable params, Socket session) 
   {
      // The invoke id is parsed inside the superclass call, which must be the first statement. A
      // missing or non-numeric "invokeid" throws NumberFormatException before any other entry is
      // read.
      super(
            139, 
            Long.parseLong((String)params.get("invokeid")), 
            session);

      this.peripheralId = Integer.parseInt((String)params.get("peripheralid"));
      this.connectionDeviceIdType  = Integer.parseInt((String)params.get("connectiondeviceidtype"));
      this.connectionCallId = Integer.parseInt((String)params.get("connectioncallid"));
      // Missing string keys leave these three fields null, while the three integer keys above are
      // required.
      this.connectionDeviceId = (String) (String)params.get("connectiondeviceid");
      this.agentID = (String) params.get("agentid");
      this.agentID_Long = (String) params.get("agentidlong");
   }

   /**
    * Converts this message into its CRACTIMessage form.
    */
   public CRACTIMessage convertToCRACTIMsg()
   throws IOException
   {
      // The device id type comes before the call id here, matching this class's constructor. The
      // two ints share a type, so swapping them would still compile but would carry the wrong
      // values.
      CRACTIMessage msg = new CRACTIBadCallReq (
            this.peripheralId,
            this.connectionDeviceIdType,
            this.connectionCallId,
            this.connectionDeviceId,
            this.agentID,
            this.agentID_Long,
            this.getInvokeId());
      return msg;
   }

   public int getPeripheralId() {
      return peripheralId;
   }

   public int getConnectionDeviceIdType () {
      return connectionDeviceIdType;
   }

   public int getConnectionCallId() {
      return connectionCallId;
   }

   public String getConnectionDeviceId () {
      return connectionDeviceId;
   }

   /**
    * These accessors reuse the field names agentID and agentID_Long, which Java allows because
    * methods and fields live in separate namespaces.
    */
   public String agentID () {
      return agentID;
   }

   public String agentID_Long () {
      return agentID_Long;
   }

   /**
    * getDescription() implemented to provide useful message information for logging purposes
    * return String "CTIBadCallReqMsg ...."
    */
   public String getDescription() 
   {
      StringBuffer buf = new StringBuffer();
      buf.append("CTIBadCallReqMsg " + super.getDescription());
      buf.append(", peripheralId:" + this.peripheralId);
      buf.append(", connectionDeviceIdType: " + this.connectionDeviceIdType);
      buf.append(", connectionCallId:" + this.connectionCallId);
      buf.append(", connectionDeviceId: " + this.connectionDeviceId);
      buf.append(", agentID: " + agentID);
      buf.append(", agentID_Long: " + agentID_Long);

      return buf.toString();
   }

}
