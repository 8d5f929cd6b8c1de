/*
 * Carries the fields of a retrieve-call request for a held connection. It is built either from
 * typed arguments or from a Hashtable of lowercase string keys. convertToCRACTIMsg copies the five
 * fields and the invoke ID into a CRACTIRetrieveCallReq. getDescription renders the same values
 * after the base description.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIRetrieveCallReq;

import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;

/**
 * Message wrapper for CTI_RETRIEVE_CALL_REQ GED-188 msg.
 */
public class CTIRetrieveCallReqMsg extends CTIMgrTPCCReqMsg {

   /**
    * These fields are public final, so callers can read them directly as well as through the
    * getters. They cannot be reassigned after construction.
    */
   public final int _peripheralId;
   public final int _heldConnectionCallId;
   public final int _heldConnectionDeviceIdType;
   public final String _heldConnectionDeviceId;
   public final String _agentInstrument;
   
   public CTIRetrieveCallReqMsg(long invokeId, int peripheralId, int heldConnectionCallId, int heldConnectionDeviceIdType, 
                                String heldConnectionDeviceId, String agentInstrument, Socket sendingSock)  {
      super(62, invokeId, sendingSock);
      _peripheralId = peripheralId;
      _heldConnectionCallId = heldConnectionCallId;
      _heldConnectionDeviceIdType = heldConnectionDeviceIdType;
      _heldConnectionDeviceId = heldConnectionDeviceId;
      _agentInstrument = agentInstrument;
   }
   
   /**
    * The "invokeid" entry and the three integer entries must be decimal Strings. A missing key
    * throws NumberFormatException, and a value of another type throws ClassCastException.
    */
   public CTIRetrieveCallReqMsg(Hashtable params, Socket sendingSock) {
      super(62, Long.parseLong((String)params.get("invokeid")), sendingSock);
      _peripheralId = Integer.parseInt((String)params.get("peripheralid"));
      _heldConnectionCallId = Integer.parseInt((String)params.get("heldconnectioncallid"));
      _heldConnectionDeviceIdType = Integer.parseInt((String)params.get("heldconnectiondeviceidtype"));
      // The two String entries are optional and become null when absent.
      _heldConnectionDeviceId = (String)params.get("heldconnectiondeviceid");
      _agentInstrument = (String)params.get("agentinstrument");
   }

   @Override
   public CRACTIMessage convertToCRACTIMsg() throws IOException {
      // The invoke ID is the last argument, after agentInstrument, so the order must match
      // CRACTIRetrieveCallReq.
      return new CRACTIRetrieveCallReq(_peripheralId, _heldConnectionCallId, _heldConnectionDeviceIdType, _heldConnectionDeviceId, _agentInstrument, getInvokeId());
   }
   
   public int getPeripheralId() {
      return _peripheralId;
   }
   
   public int getHeldConnectionCallId() {
	   return _heldConnectionCallId;
   }
   
   public int getHeldConnectionDeviceIdType() {
      return _heldConnectionDeviceIdType;
   }
   
   public String getHeldConnectionDeviceId() {
      return _heldConnectionDeviceId;
   }
   
   /**
    * The accessor has no "get" prefix, unlike the other four, so callers must use
    * agentInstrument() as written.
    */
   public String agentInstrument() {
      return _agentInstrument;
   }

   @Override
   public String getDescription() {
      StringBuffer buf = new StringBuffer();
      buf.append("CTIRetrieveCallReqMsg ");
      buf.append(super.getDescription());
      buf.append(", peripheralId:"+_peripheralId);
      buf.append(", heldConnectionCallId:"+_heldConnectionCallId);
      buf.append(", heldConnectionDeviceIdType: "+_heldConnectionDeviceIdType);
      buf.append(", heldConnectionDeviceId: "+_heldConnectionDeviceId);
      buf.append(", agentInstrument: "+_agentInstrument);
      return buf.toString();
   }
}
