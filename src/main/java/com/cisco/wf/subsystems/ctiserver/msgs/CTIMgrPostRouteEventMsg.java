/*
 * Shared base for the route messages that are not replies; it forwards the type code and socket to
 * CTIMgrMsg.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import java.net.Socket;

public abstract class CTIMgrPostRouteEventMsg extends CTIMgrMsg
{

  public CTIMgrPostRouteEventMsg(int messageType, Socket s)
  {
    super(messageType,s);
  }//end constructor

}//end class CTIMgrPostRouteEventMsg
