package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIAlternateCallReq;
import com.cisco.Ged188.io.CRACTIInvokeMessage;
import com.cisco.Ged188.io.CRACTIMessage;

import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;

/**
 * This message wraps a CRACTIAlternateCallReq.
 * 
 */
public class CTIAlternateCallReqMsg
extends CTIMgrTPCCReqMsg
{
   private CRACTIInvokeMessage msg;

    /**
    * Wraps an existing CRACTIAlternateCallReq.
    */
   public CTIAlternateCallReqMsg(CRACTIAlternateCallReq msg, Socket session)
   {
      // msg.invokeId is read while the arguments to super are evaluated, so a null msg throws
      // NullPointerException.
      super( 40,
             msg.invokeId,session);
      this.msg = msg;
   }

   /**
    * Constructs an inbound message from the given parameters.
    * @param params
    * @param session
    */
   public CTIAlternateCallReqMsg(Hashtable params, Socket session)
   {
      // A missing "invokeid" entry makes Long.parseLong throw NumberFormatException before msg is
      // set.
      super(40, 
            Long.parseLong((String)params.get("invokeid")), 
            session);
      msg = new CRACTIAlternateCallReq(params);
   }

   /**
    * Not supported; this message is never sent out.
    */
   public CRACTIMessage convertToCRACTIMsg()
   throws IOException
   {
      throw new IOException("Unsupported Call: This message is not supposed to be sent out");
   }

   public int getActiveConnectionCallID () {
      // Both constructors store a CRACTIAlternateCallReq, so this cast and the ones in the other
      // getters always succeed even though the field has a wider type.
      return ((CRACTIAlternateCallReq) msg).activeConnectionCallID;
   }

   public int getOtherConnectionCallID() {
      return ((CRACTIAlternateCallReq) msg).otherConnectionCallID;
   }

   public String getActiveConnectionDeviceID () {
      return ((CRACTIAlternateCallReq) msg).activeConnectionDeviceID;
   }

   public String getOtherConnectionDeviceID() {
      return ((CRACTIAlternateCallReq) msg).otherConnectionDeviceID;
   }

   public String getAgentDevice() {
      return ((CRACTIAlternateCallReq) msg).agentDevice;
   }

   /**
    * getDescription() implemented to provide useful message information for logging purposes
    */
   public String getDescription()
   {
      return super.getDescription() +
             " " +
             "Details = " + 
             msg.paramString();
   }
}
