/*
 * Carries a route-end event for a routing cross-reference ID and a status. It converts to a
 * CRACTIRouteEndEvent and also exposes the status through a getter.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIRouteEndEvent;

import java.io.IOException;
import java.net.Socket;

public class CTIMgrRouteEndMsg extends CTIMgrPostRouteEventMsg
{
  private int routingCrossRefID;
  private int status;

  public CTIMgrRouteEndMsg(Socket s, int routingCrossRefID, int status)
  {
    super(215, s);
    this.routingCrossRefID = routingCrossRefID;
    this.status = status;
  }//end constructor
  
  @Override
  public CRACTIMessage convertToCRACTIMsg()
    throws IOException
    {
      return new CRACTIRouteEndEvent(routingCrossRefID,status);
    }
  
  public String getDescription()
  {
    // The fields follow the superclass text with no separators; for example, ID 9 and status 0
    // give "routingCrossRefID = 9status =0".
    return new String(
        "ROUTE_END "+
        super.getDescription()+
        "routingCrossRefID = "+routingCrossRefID+
        "status ="+status);
  }//end getDescription()
  
  /**
   * Returns the status given to the constructor, unchanged.
   */
  public int getStatus()
  {  
    return status;
  }
}//end class CTIMgrRouteEndMsg
