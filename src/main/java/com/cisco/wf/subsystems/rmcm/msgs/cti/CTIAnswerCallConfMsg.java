package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIAnswerCallConf;
import com.cisco.Ged188.io.CRACTIMessage;

import java.io.IOException;
import java.net.Socket;

public class CTIAnswerCallConfMsg
   extends CTIMgrTPCCConfMsg {

   public CTIAnswerCallConfMsg(long invokeId, Socket sock) {
      super(43, invokeId, sock);
   }

   /**
    * Converts this message into its CRACTIMessage form.
    */
   public CRACTIMessage convertToCRACTIMsg()
      throws IOException {
      // Each call builds a new CRACTIAnswerCallConf that carries only the inherited invoke id;
      // nothing else is sent.
      CRACTIMessage msg = new CRACTIAnswerCallConf(invokeId);
      return msg;
   }

   /**
    * getDescription() implemented to provide useful message information for logging purposes
    * return String "CTIAnswerCallConfMsg ...."
    */
   public String getDescription() {
      StringBuffer buf = new StringBuffer();
      buf.append("CTIAnswerCallConfMsg " + super.getDescription());
      return buf.toString();
   }
}
