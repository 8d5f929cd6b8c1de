/*
 * Writes one outgoing CTI message to one client socket as a Runnable task. At send time it looks
 * up the socket's SocketInfo in the server's client table, uses it to pick the encoding version
 * and records timestamps around the write. Once an agent state event with state 1 has gone out, it
 * clears the SocketInfo's pending logoff flag. If the write fails with an exception, it asks the
 * connection manager to close that client connection and then logs the failure. If the output
 * stream or the SocketInfo is missing, nothing is sent and only a debug line is written.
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

/**
 * This class is used to write messages to each socket concurrently.
 */
public class MsgHandler implements Runnable, LogLevels, LogRealTimeFailures, Mnemonics {
   protected CRACTIMessage outMsg;
   /**
    * Log used for tracing serious failures.
    */
   private Log trace;
   private CRACTIOutputStream out = null;
   protected Socket socket = null;

   public MsgHandler(CRACTIMessage msg, CRACTIOutputStream out, Socket s) {
      outMsg = msg;
      this.out = out;
      // The trace comes from the server singleton, so the server instance must already exist when
      // a handler is built.
      trace = CRACTIServer.instance().getTraceObject();
      this.socket = s;

   }

   @Override
   public void run() {
      try {
         if (out != null) {
            // The lookup happens when the task runs, not when it is built, so a client removed
            // from the table in the meantime is caught here and the message is dropped.
            SocketInfo socketInfo = CRACTIServer.instance().getClientInfoTable().getSocketInfo(socket);
            if (socketInfo != null) {
               Date d = new Date();
               // record the time before sending
               socketInfo.setTimeBeforeLastMsgSent(d.getTime());
               // The message is encoded with the ACMI version stored for this client, so two
               // clients can receive the same message in different forms.
               out.writeMSG(outMsg, socketInfo.getACMIVersion());
               // record the time after sending
               d = new Date();
               socketInfo.setTimeAfterLastMsgSent(d.getTime());

               // a pending logoff is done once the logged-off agent state
               // event has been sent.
               if (socketInfo.getLogOffToBeProcessed() && outMsg instanceof CRACTIAgentStateEvent) {
                  // Only state value 1 clears the flag; any other agent state event leaves the
                  // logoff pending.
                  if (1 == ((CRACTIAgentStateEvent) outMsg).agentState) {
                     socketInfo.setLogOffToBeProcessed(false);
                  }
               }

               if (trace.isEnabled(DEBUG)) {
                  StringBuffer tmpBuf = new StringBuffer("MsgHandler : Sent : { ").append(
                        CRACTIMessageConstants.GED188MSG.toString(outMsg.getID())).append(" to ").append(
                        CRACTIServer.printSocket(socket)).append(outMsg.shortDescriptString()).append(" } ");
                  trace.debug(tmpBuf.toString());
                  tmpBuf = null;
               }

            } else {
               if (trace.isEnabled(DEBUG)) {
                  trace.debug("MsgHandler: CTI client's socketinfo is null. so cannot send message: { "
                        + outMsg.paramString() + " } ");
               }
            }
         } else {
            if (trace.isEnabled(DEBUG)) {
               trace.debug("MsgHandler: output stream is null. so cannot send message: { " + outMsg.paramString()
                     + " } ");
            }
         }
      } catch (IOException ioe) {
         if (trace.isEnabled(DEBUG)) {
            trace.debug("MsgHandler: IOException while writing to socket: " + CRACTIServer.printSocket(socket));
         }
         // Each failure branch closes the client connection before logging, so one failed write
         // ends that client's connection and the message is not retried.
         CRACTIServer.instance().getConnMgr().closeClientConnection(socket);
         trace.log("SOCKET_WRITE_EXCEPTION", new Object[] { "MsgHandler:  IOException while writing to socket. msg is: { "
               + outMsg.paramString() + " } ", ioe });
      } catch (CRACTIInvalidMessageException e) {
         CRACTIServer.instance().getConnMgr().closeClientConnection(socket);
         trace.log("SOCKET_WRITE_EXCEPTION",
               new Object[] { "MsgHandler: CRACTIInvalidMessageException while writing to socket.msg is: { "
                     + outMsg.paramString() + " }", e });

      } catch (Exception e) {

         CRACTIServer.instance().getConnMgr().closeClientConnection(socket);

         trace.log("SOCKET_WRITE_EXCEPTION", new Object[] {
               "MsgHandler: exception while writing to socket. msg is: { " + outMsg.paramString() + " } ", e });

      }
   }
}
