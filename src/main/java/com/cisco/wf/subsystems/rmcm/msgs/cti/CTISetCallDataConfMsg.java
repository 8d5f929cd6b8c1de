package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTISetCallDataConf;

import java.io.IOException;
import java.net.Socket;

/** This class encapsulates 188 message, CTI_SET_CALL_DATA_CONF 
 */
public class CTISetCallDataConfMsg extends CTIMgrTPCCConfMsg {
   
   /**
    * Constructor for this class.
    * 
    * @param invokeId      - invokeId to be sent in over wire.
    * @param sendingSock    - the socket/stack that this Request msg was received on. 
    */
   public CTISetCallDataConfMsg(long invokeId, Socket sendingSock)  { 
      // The number 27 is passed to the base as this message's kind. Only the invokeId reaches the
      // wire.
      super(27, invokeId, sendingSock);
   }
   
   @Override
   public CRACTIMessage convertToCRACTIMsg() throws IOException {
      return new CRACTISetCallDataConf(invokeId);
   }
   
   @Override
   public String getDescription() {
      // The log label is SET_CALL_DATA_CONF_MSG, not the class name.
      String description = "SET_CALL_DATA_CONF_MSG " + super.getDescription();
      return description;
   }

}
