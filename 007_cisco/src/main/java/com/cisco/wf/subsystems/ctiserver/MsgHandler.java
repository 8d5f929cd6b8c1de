/*
 * Runnable that sends one outbound CTI message to one client socket. run() first looks up the
 * socket's SocketInfo and drops the message if the socket is no longer registered. It stamps the
 * send start and end times on that SocketInfo around the write, and encodes the message with the
 * socket's ACMI version. A pending logoff flag is reset once an agent state event with state 1
 * goes out. Any exception during the send closes the client through the connection manager and is
 * logged under SOCKET_WRITE_EXCEPTION.
 */
package com.cisco.wf.subsystems.ctiserver;

import com.cisco.Ged188.CRACTIInvalidMessageException;
import com.cisco.Ged188.io.CRACTIAgentStateEvent;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIMessageConstants;
import com.cisco.Ged188.io.CRACTIOutputStream;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;

import java.io.IOException;
import java.net.Socket;
import java.util.Date;

public class MsgHandler implements Runnable, LogLevels, LogRealTimeFailures,  Mnemonics
{
	protected CRACTIMessage outMsg = null;
    private Log trace = null;
    private CRACTIOutputStream out = null;
    protected Socket socket = null;
	private ClientInfoTable clientInfo = null;


    public MsgHandler( CRACTIMessage msg, CRACTIOutputStream out, Socket s)
    {

        this.outMsg = msg;
        this.out = out;
		trace = CRACTIServer.instance().getTraceObject();
        socket = s;

    }   

	public void run(){

		SocketInfo socketInfo = null;

		try{
			
            // A null stream only produces a debug trace; the connection is left open.
            if( out != null){
                                socketInfo = CRACTIServer.instance().getClientInfoTable().getSocketInfo( socket);
				if (socketInfo == null) {
					// The socket is no longer registered, so the message is dropped with only a debug trace.
					if (trace.isEnabled(DEBUG)) {
						trace.debug("MsgHandler: CTI client's socketinfo is null. so cannot send message: { " + outMsg.paramString() + " } ");
					}
					return;
				}
				Date d = null;
				if (socketInfo != null) {
					d = new Date();
					socketInfo.setTimeBeforeLastMsgSent(d.getTime());
				}

				// The time set just before this call and the one set just after it bracket the
				// write, so a stalled write shows up as an after-time older than the before-time.
				out.writeMSG(outMsg,socketInfo.getACMIVersion() );
				if (socketInfo != null) {
					d = new Date();
					socketInfo.setTimeAfterLastMsgSent(d.getTime());
					// The flag is cleared only after the logged-off event has been written without
					// an exception; a failed write leaves it set.
					if (socketInfo.getLogOffToBeProcessed()) {	
						if (outMsg instanceof CRACTIAgentStateEvent) {
							// agent state 1: logged off
							if (1 == ((CRACTIAgentStateEvent) outMsg).agentState) {
								socketInfo.setLogOffToBeProcessed(false);
							}
						}
					}
				}
				
                if (trace.isEnabled(DEBUG)) {
                    StringBuffer tmpBuf = new StringBuffer("MsgHandler : Sent : { ");
                        tmpBuf.append(CRACTIMessageConstants.GED188MSG.toString(outMsg.getID()));
						tmpBuf.append(" to ");
						tmpBuf.append(CRACTIServer.printSocket( socket ) );
						tmpBuf.append(outMsg.shortDescriptString());
                    tmpBuf.append(" } ");
                    trace.debug(tmpBuf.toString());
                    tmpBuf = null;
                }
            }
            else {
                if (trace.isEnabled(DEBUG)) {
    						trace.debug("MsgHandler: output stream is null. so cannot send message: { " + outMsg.paramString() + " } ");
                }
            }

        }
        catch(IOException ioe)
        {
            if (trace.isEnabled(DEBUG)) {
                trace.debug("MsgHandler: IOException while wrting to socket: " + CRACTIServer.printSocket(socket));
            }

            // Every failure path closes the whole client connection, not just this message.
            // Through ClientInfoTable this removes the socket's registrations as well.
            CRACTIServer.instance().getConnMgr().closeClientConnection( socket);

            trace.log(SOCKET_WRITE_EXCEPTION, new Object[] {
                    "MsgHandler:  IOException while writing to socket. msg is: { " + outMsg.paramString() + " } ",ioe});

        }
        catch( CRACTIInvalidMessageException e)
        {
            CRACTIServer.instance().getConnMgr().closeClientConnection( socket);

            trace.log(SOCKET_WRITE_EXCEPTION, new Object[] {
                    "MsgHandler: CRACTIInvalidMessageException while writing to socket.msg is: { " + outMsg.paramString() + " }", e});

        }
        catch(Exception e)
        {
            CRACTIServer.instance().getConnMgr().closeClientConnection( socket);
            
            trace.log(SOCKET_WRITE_EXCEPTION, new Object[] {
                    "MsgHandler: exception while writing to socket. msg is: { " + outMsg.paramString() + " } ",e});
        }


    }

    
}
