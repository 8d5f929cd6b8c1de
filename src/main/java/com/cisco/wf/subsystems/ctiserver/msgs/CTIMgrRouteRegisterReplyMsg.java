/*
 * Answers a route-register request. It pairs the stored invoke ID with a cause code and converts
 * them to a CRACTIRouteRegisterReplyEvent.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIRouteRegisterReplyEvent;

import java.io.IOException;
import java.net.Socket;

public class CTIMgrRouteRegisterReplyMsg extends CTIMgrResponseMsg
{
  private int cause;
  
  
  public CTIMgrRouteRegisterReplyMsg(Socket s, int cause, long invokeId)
  {
    super(212,invokeId,s);
    this.cause = cause;    
  }//end constructor

  public CRACTIMessage convertToCRACTIMsg()
    throws IOException
    {
     // The invoke ID comes first and the cause second, the reverse of the constructor's parameter
     // order.
     return new CRACTIRouteRegisterReplyEvent(invokeId,cause);
    }
  public String getDescription()
  {
    return new String(
        "ROUTE_REGISTER_REPLY_EVENT "+
        super.getDescription()+
        "invokeId = "+invokeId+
        "cause ="+cause);
  }//end getDescription()
}//end class CTIMgrRouteRegisterReplyMsg
