/*
 * Builds the outbound emergency-call event for the client behind a socket. The constructor looks
 * up that socket in the server's client-info table. If the socket is found, it builds the
 * CRACTIEmergencyCallEvent right away, using the client's ID. convertToCRACTIMsg hands back that
 * prebuilt event, or throws IOException when the lookup found nothing. getDescription renders the
 * same event for logging.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIEmergencyCallEvent;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.wf.subsystems.ctiserver.CRACTIServer;
import com.cisco.wf.subsystems.ctiserver.SocketInfo;

import java.io.IOException;
import java.net.Socket;

public class CTIMgrEmergencyCallEventMsg extends CTIMgrEventMsg 
{

  /**
   * Stays null when the socket has no client-info entry; convertToCRACTIMsg and getDescription
   * both test for that null.
   */
  CRACTIEmergencyCallEvent msg = null;

    public CTIMgrEmergencyCallEventMsg(
        int connectionCallId, 
        String connectionDeviceId, 
        String agentAddress, 
        String agentId, 
        String agentDevice, 
        Socket s)
    {
        super(123, s);
        SocketInfo si = CRACTIServer.instance().getClientInfoTable().getSocketInfo(s);
        if (si == null)
        {
            // Returning early leaves msg null, so an unknown socket does not fail here but fails
            // later in convertToCRACTIMsg with an IOException.
            return;
        }
        // The client ID comes from the socket's table entry, so the event is addressed to the
        // client registered on that connection.
        msg = new CRACTIEmergencyCallEvent(
            1, 
            connectionCallId, 
            0, 
            0, 
            connectionDeviceId, 
            si.getClientID(), 
            agentAddress, 
            agentDevice, 
            agentId, 
            agentId, 
            agentDevice);
  }
  public CRACTIMessage convertToCRACTIMsg()
    throws IOException
  {
    if (msg == null)
    {
      throw new IOException("Outbound Msg: EMERGENCY_CALL_EVENT not initialized");
    }
    return msg;
  }
  /**
   * paramString is called only when msg is set.
   */
  public String getDescription()
  {
    String description = new StringBuilder()
    .append("CTIMgrEmergencyCallEventMsg: ")
    .append(super.getDescription())
          .append(" Contained CRACTIMessage: ")
    .append(msg == null ? "null" : msg.paramString()).toString();
       return description;
  }
}
