/*
 * Shared base for the config-event messages; it only forwards the type code and socket to
 * CTIMgrMsg.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import java.net.Socket;

public abstract class CTIMgrConfigEventMsg extends CTIMgrMsg
{

  public CTIMgrConfigEventMsg(int messageType, Socket s)
  {
    super(messageType,s);
  }//end constructor
  
}//end class CTIMgrConfigEventMsg
