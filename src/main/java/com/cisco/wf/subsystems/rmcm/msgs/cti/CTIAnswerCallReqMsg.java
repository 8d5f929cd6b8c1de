/*
 * Carries an answer-call request between a Hashtable of string parameters and a
 * CRACTIAnswerCallReq. An object is built either from explicit values or from an inbound table.
 * convertToCRACTIMsg rebuilds a table from the fields, adds the invoke id from getInvokeId, and
 * hands the table to the library constructor. Both directions use the same key names, so a table
 * produced here parses back into the same field values.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIAnswerCallReq;
import com.cisco.Ged188.io.CRACTIMessage;

import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;

public class CTIAnswerCallReqMsg
   extends CTIMgrTPCCReqMsg {
   private int _peripheralId;
   private int _connectionCallId;
   private int _connectionDeviceIdType;
   private String _connectionDeviceId;
   private String _agentInstrument;

   public CTIAnswerCallReqMsg(long invokeId, int peripheralId, int connectionCallId, int connectionDeviceIdType, String connectionDeviceId, String agentInstrument, Socket sock) {
      super(42, invokeId, sock);
      _peripheralId = peripheralId;
      _connectionCallId = connectionCallId;
      _connectionDeviceIdType = connectionDeviceIdType;
      _connectionDeviceId = connectionDeviceId;
      _agentInstrument = agentInstrument;
   }

   /**
    * Constructs an inbound message from the given parameters.
    * @param params
    * @param session
    */
   public CTIAnswerCallReqMsg(Hashtable params, Socket session) {
      // Java requires the superclass call to come first, so the invoke id is parsed inside it. A
      // missing "invokeid" entry makes get return null, and parseLong then throws
      // NumberFormatException before any field is set.
      super(42, Long.parseLong((String)params.get("invokeid")), session);

      // Each numeric entry must be present and in decimal form, and a value that is not a String
      // raises ClassCastException. The two string fields stay null when their keys are absent.
      _peripheralId = Integer.parseInt((String)params.get("peripheraid"));
      _connectionCallId = Integer.parseInt((String)params.get("connectioncallid"));
      _connectionDeviceIdType = Integer.parseInt((String)params.get("connectiondeviceidtype"));
      _connectionDeviceId = (String)params.get("connectiondeviceid");
      _agentInstrument = (String)params.get("agentinstrument");
   }

   /**
    * Converts this message into its CRACTIMessage form.
    */
   public CRACTIMessage convertToCRACTIMsg()
      throws IOException {
      Hashtable table = new Hashtable();
      table.put("peripheraid", Integer.toString(_peripheralId));
      table.put("connectioncallid", Integer.toString(_connectionCallId));
      table.put("connectiondeviceidtype", Integer.toString(_connectionDeviceIdType));
      // Hashtable rejects null values with NullPointerException, so the optional strings are added
      // only when set. The numeric fields are always added as text; for example, 7 becomes "7".
      if (_connectionDeviceId != null)
         table.put("connectiondeviceid", _connectionDeviceId);
      if (_agentInstrument != null)
         table.put("agentinstrument", _agentInstrument);
      table.put("invokeid", Long.toString(getInvokeId()));
      CRACTIMessage msg = new CRACTIAnswerCallReq(table);
      return msg;
   }

   public int getPeripheralId() {
      return _peripheralId;
   }

   public int getConnectionCallId() {
      return _connectionCallId;
   }

   public int getConnectionDeviceIdType() {
      return _connectionDeviceIdType;
   }

   public String getConnectionDeviceId() {
      return _connectionDeviceId;
      }

   public String getAgentInstrument() {
      return _agentInstrument;
   }

   /**
    * getDescription() implemented to provide useful message information for logging purposes
    * return String "CTIAnswerCallReqMsg ...."
    */
   public String getDescription() {
      StringBuffer buf = new StringBuffer();
      buf.append("CTIAnswerCallReqMsg " + super.getDescription());
      buf.append(", peripheraid: " + _peripheralId);
      buf.append(", connectioncallid: " + _connectionCallId);
      buf.append(", connectiondeviceidtype: " + _connectionDeviceIdType);
      buf.append(", connectiondeviceid: " + _connectionDeviceId);
      buf.append(", agentinstrument: " + _agentInstrument);
      return buf.toString();
   }
}
