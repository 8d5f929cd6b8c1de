/*
 * Builds the outbound supervisor-assist event for the client on a socket. Like the emergency-call
 * message, it resolves the socket's client ID in its constructor and builds the event only when
 * that lookup succeeds. convertToCRACTIMsg returns the stored event or throws IOException if it
 * was never built.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTISupervisorAssistEvent;
import com.cisco.wf.subsystems.ctiserver.CRACTIServer;
import com.cisco.wf.subsystems.ctiserver.SocketInfo;

import java.io.IOException;
import java.net.Socket;

public class CTIMgrSupervisorAssistEventMsg extends CTIMgrEventMsg
{
  CRACTISupervisorAssistEvent msg = null;

  public CTIMgrSupervisorAssistEventMsg(
    int connectionCallId,
    String connectionDeviceId,
    String agentId,
    Socket s)
  {
    super(120, s);
    SocketInfo si = CRACTIServer.instance().getClientInfoTable().getSocketInfo(s);
    if (si == null)
    {
      // Leaves msg null, so the failure appears later as an IOException from convertToCRACTIMsg.
      return;
    }
    // The event's text names the requesting agent; for example, agentId "1001" gives "Supervisor
    // Assistance Requested by 1001".
    msg = new CRACTISupervisorAssistEvent(1,
      connectionCallId,
      0,
      0,
      connectionDeviceId,
          si.getClientID(),
      "Supervisor Assistance Requested by "+agentId);
  }
  public CRACTIMessage convertToCRACTIMsg()
    throws IOException
  {
    if (msg == null)
    {
      throw new IOException("Outbound Msg: SUPERVISOR_ASSIST_EVENT not initialized");
    }
    return msg;
  }
  /**
   * msg may be null here, in which case "null" is shown in place of paramString.
   */
  public String getDescription()
  {
    String description = new StringBuilder()
      .append("CTIMgrSupvAssistEventMsg: ")
      .append(super.getDescription()).append(" ")
          .append("Contained CRACTIMessage: ")
      .append(msg == null ? "null" : msg.paramString()).toString();
    return description;
  }
}
