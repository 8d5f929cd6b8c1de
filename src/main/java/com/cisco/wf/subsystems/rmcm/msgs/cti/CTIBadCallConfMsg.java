package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIBadCallConf;
import com.cisco.Ged188.io.CRACTIMessage;

import java.io.IOException;
import java.net.Socket;

public class CTIBadCallConfMsg
   extends CTIMgrTPCCConfMsg {

   public CTIBadCallConfMsg(long invokeId, Socket sock) {
      super(140, invokeId, sock);
   }

   /**
    * Converts this message into its CRACTIMessage form.
    */
   public CRACTIMessage convertToCRACTIMsg() 
      throws IOException {
      // Each call builds a new CRACTIBadCallConf that carries only the inherited invoke id.
      CRACTIMessage msg = new CRACTIBadCallConf(invokeId);
      return msg;
   }

   /**
    * getDescription() implemented to provide useful message information for logging purposes
    * return String "CTIBadCallConfMsg ...."
    */
   public String getDescription() {
      StringBuffer buf = new StringBuffer();
      buf.append("CTIBadCallConfMsg " + super.getDescription());
      return buf.toString();
   }
}
