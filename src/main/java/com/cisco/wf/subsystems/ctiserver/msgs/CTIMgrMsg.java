package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.CRACTIInvalidMessageException;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.util.msgq.Message;
import com.cisco.wf.subsystems.ctiserver.CRACTIServer;

import java.io.IOException;
import java.net.Socket;

/**
 * Root of all outbound CTI manager messages: a queue Message with a type code and the client
 * socket it is bound for.
 */
public abstract class CTIMgrMsg extends Message
{
  private final Socket socket;

  /**
   * Type code 0 and no socket.
   */
  public CTIMgrMsg()
  {
    super(0);
    socket = null;
  } //end constructor

  public CTIMgrMsg(int messageType, Socket s)
  {
    super(messageType);
    socket = s;
  } //end constructor

  public Socket getSocket()
  {
    return socket;
  } //end getSocket()

  /** Converts the CTIManager Message into a CRACTIMessage
   */
   public abstract CRACTIMessage convertToCRACTIMsg()
    throws IOException, CRACTIInvalidMessageException
    ;

  /**
   * Subclasses prepend a tag to this text and append their own fields.
   */
  public String getDescription()
    {
      return new String(
          "Socket:"+CRACTIServer.printSocket(socket));
    }//end getDescription()
} //end class CTIMgrMsg
