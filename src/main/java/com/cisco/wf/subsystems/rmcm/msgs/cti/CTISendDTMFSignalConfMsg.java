package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTISendDTMFSignalConf;

import java.io.IOException;
import java.net.Socket;

/** This class encapsulates 188 message, CTI_SEND_DTMF_SIGNAL_CONF 
 */
public class CTISendDTMFSignalConfMsg extends CTIMgrTPCCConfMsg {
   
   /**
    * Constructor for this class.
    * 
    * @param invokeId      - invokeId to be sent in over wire.
    * @param sendingSock    - the socket/stack that this Request msg was received on. 
    */
   public CTISendDTMFSignalConfMsg(long invokeId, Socket sendingSock)  { 
      // The number 92 is passed to the base as this message's kind. Only the invokeId is carried
      // to the wire.
      super(92, invokeId, sendingSock);
   }
   
   /**
    * se-implementation of base impl.
    * @return CRACTISendDTMFSignalConf instance wrapped in a CRACTIMessage.
    */
   @Override
   public CRACTIMessage convertToCRACTIMsg() throws IOException {
      // A new outbound message is built on every call.
      return new CRACTISendDTMFSignalConf(invokeId);
   }
   
   @Override
   public String getDescription() {
      String description = "CTISendDTMFSignalConfMsg " + super.getDescription();
      return description;
   }
}
