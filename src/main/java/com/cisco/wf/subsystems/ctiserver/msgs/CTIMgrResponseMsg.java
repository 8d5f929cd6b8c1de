/*
 * Base for reply messages: it stores the invoke ID of the request being answered and adds it to
 * the description.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import java.net.Socket;

public abstract class CTIMgrResponseMsg extends CTIMgrMsg
{
  /**
   * Subclasses copy this ID into their outbound event, for example the route-register reply and
   * the team-config confirmation.
   */
  public final long invokeId;
  public CTIMgrResponseMsg(int messageType, long invokeId, Socket s)
  {
    super(messageType,s);
    this.invokeId = invokeId;
  } //end constructor

  public long getInvokeId()
  {
    return invokeId;
  } //end getInvokeId()

  public String getDescription()
  {
    return new String(
        super.getDescription()+
        " invokeID:"+invokeId);
  } //end getDescription()

} //end class CTIMgrResponseMsg
