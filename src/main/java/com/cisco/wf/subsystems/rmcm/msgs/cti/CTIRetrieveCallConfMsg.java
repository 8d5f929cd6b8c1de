package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIRetrieveCallConf;

import java.io.IOException;
import java.net.Socket;

/**
 * This class encapsulates 188 message, CTI_RETRIEVE_CALL_CONF
 */
public class CTIRetrieveCallConfMsg extends CTIMgrTPCCConfMsg {
   
   /**
    * Constructor for this class.
    * 
    * @param invokeId      - invokeId to be sent in over wire.
    * @param sendingSock    - the socket/stack that this Request msg was received on. 
    */
   public CTIRetrieveCallConfMsg(long invokeId, Socket sendingSock)  { 
      // The number 63 is passed to the base as this message's kind. The reply carries nothing but
      // the invokeId.
      super(63, invokeId, sendingSock);
   }
   
   /**
    * se-implementation of base impl.
    * @return A 188 Conf Message instance wrapped in a CRACTIMessage.
    */
   @Override
   public CRACTIMessage convertToCRACTIMsg() throws IOException {
      // A new outbound message is built on every call, from the invokeId alone.
      return new CRACTIRetrieveCallConf(invokeId);
   }
   
   @Override
   public String getDescription() {
      String description = "CTIRetrieveCallConfMsg " + super.getDescription();
      return description;
   }

}
