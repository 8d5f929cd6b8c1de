package com.cisco.wf.subsystems.ctiserver.msgs;

import java.net.Socket;

/**
 * Base for events tied to one monitored device; the DN is fixed at construction and never changes.
 */
public abstract class CTIMgrEventMsg extends CTIMgrMsg
{
  /**
   * An event can be an agent DN, or a trunk DN or a line DN or a virtual DN or
   * a CSQ or a Device.  However, in all cases it will always be stored as a
   * DN
   */
  public final String monitoredDeviceDN;

  CTIMgrEventMsg(int messageType, String agentDN, Socket s)
  {
    super(messageType,s);
    monitoredDeviceDN = agentDN;
  } //end constructor

  /**
   * Without a DN, monitoredDeviceDN stays null and getDescription prints "null".
   */
  CTIMgrEventMsg(int messageType, Socket s)
  {
   this(messageType, null,s);
  } //end constructor

  /**
   * Without a socket either, getSocket returns null.
   */
  CTIMgrEventMsg(int messageType)
  {
    this(messageType, null, null);
  } //end constructor
  public String getMonitoredDN()
  {
    return monitoredDeviceDN;
  } //end getMonitoredDN()
  public String getDescription()
    {
      return new String(
          super.getDescription()+
          " monitoredDeviceDN:"+monitoredDeviceDN);
    }//end getDescription()

} //end class CTIMgrEventMsg
