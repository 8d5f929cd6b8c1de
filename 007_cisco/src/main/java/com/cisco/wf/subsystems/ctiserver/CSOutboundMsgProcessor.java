/*
 * Drains the server's outbound CTI message queue on a single thread and routes each message to the
 * client sockets that should receive it. run reads CTIMgrMsg objects from the shared queue and
 * passes each one to processMsg, which converts it to a CRACTIMessage and then picks its targets.
 * Responses, post-route events and failure events go only to the socket the message carries, and
 * configuration messages go to CTIConfigDataProcessor. Event messages are fanned out to a set of
 * sockets chosen from client masks, agent-to-socket mappings, bridge-mode sockets and granted
 * services. No message is written here: each target gets a MsgHandler queued on that socket's
 * QueuedExecutor. Agent state events also update the ClientInfoTable mappings and session flags,
 * and a forced login may wait on this object's monitor while a logoff on an older socket is still
 * pending.
 */
package com.cisco.wf.subsystems.ctiserver;

import com.cisco.Ged188.CRACTIInvalidMessageException;
import com.cisco.Ged188.io.CRACTIAgentStateEvent;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIMessageConstants;
import com.cisco.Ged188.io.CRACTIOutputStream;
import com.cisco.executor.QueuedExecutor;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.ctiserver.autoConfig.CTIConfigDataProcessor;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIAgentStateEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIFailureEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrCallEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrConfigEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrPostRouteEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrResponseMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrTeamConfigMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTISystemEventMsg;
import com.cisco.wf.subsystems.rmcm.Agent;

import java.io.IOException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Runs as its own thread's Runnable; the implemented interfaces supply constants such as DEBUG and
 * XDEBUG4, which are used unqualified below.
 */
public class CSOutboundMsgProcessor implements Runnable, LogLevels, 
                                               LogRealTimeFailures, Mnemonics {

  /**
   * Queue shared with the server; only run reads from it, one message at a time.
   */
  private MsgQ csOutboundMsgQ = null;
  private Log trace = null;
  /**
   * Socket, agent and mask bookkeeping that every routing decision below consults and that agent
   * state events update.
   */
  private ClientInfoTable clientInfo = null;
  /**
   * Set at the start of run, not in the constructor, so processMsg depends on run having started
   * before any message is handled.
   */
  private CTIConfigDataProcessor config_data_proc = null;

  /**
   * Takes its trace, queue and client table from the CRACTIServer singleton, so the server must
   * already be set up when this object is built.
   */
  public CSOutboundMsgProcessor() {

    trace = CRACTIServer.instance().getTraceObject();
    csOutboundMsgQ = CRACTIServer.instance().getCSOutboundMsgQ();
    clientInfo = CRACTIServer.instance().getClientInfoTable();
  }

   /**
    * Synchronized so that message processing can wait on this object
    * while a pending logoff is being processed.
    */
   public synchronized void run() {

     Object obj = null;
     CRACTIMessage outgoingMsg = null;
     CTIMgrMsg msg = null;
     QueuedExecutor exe = null;
     Socket s = null;

     try {
       // An Error thrown while getting the config processor is rethrown, ending the thread before
       // any message is read.
       config_data_proc = CTIConfigDataProcessor.instance();
     } catch (Error e) {
       throw e;
     }

     // Thread.interrupted clears the flag as it tests it; the wait loops in processMsg restore the
     // flag when interrupted, so the loop stops once the current message is done.
     while (!Thread.interrupted()) {
       try {
         // wait for the next message; null means the read was interrupted
         if ((obj = csOutboundMsgQ.read()) != null) {
            // An object that is not a CTIMgrMsg raises ClassCastException here, which the
            // Throwable handler logs before the loop moves on to the next message.
            msg = (CTIMgrMsg) obj;
            if (trace.isEnabled(DEBUG)) {
               trace.debug(DEBUG,"OutboundMsgProcessor: got message: "+
                           "{ "+CRACTIMessageConstants.GED188MSG.toString(msg.getID())+" }");
            }
            processMsg(msg);
            
         } else {
           trace.log("MSGQ_READ_INTERRUPTION",
                        new Object[] {
                            "OutboundMsgProcessor: interrupted while reading"});
           // A null read ends run, and with it this thread.
           break;
         }
       } catch (ThreadDeath e) { // catch Error - ThreadDeath
           // ThreadDeath, OutOfMemoryError and StackOverflowError are each logged and then
           // rethrown, so they end the thread instead of being swallowed.
           trace.log("ERROR_READING_MSGQ",
                    new Object[] {
                        "OutboundMsgProcessor: encounters exception", e});
           throw e; 
       } catch (OutOfMemoryError e) { 
           trace.log("ERROR_READING_MSGQ",
                    new Object[] {
                        "OutboundMsgProcessor: encounters exception", e});
           throw e; 
       } catch (StackOverflowError e) {
           trace.log("ERROR_READING_MSGQ",
                    new Object[] {
                        "OutboundMsgProcessor: encounters exception", e});
           throw e; 
       } catch (Throwable t) {  
           // Any other failure is logged and the loop keeps reading, so one bad message does not
           // stop outbound delivery.
           trace.log("ERROR_READING_MSGQ",
                    new Object[] {
                        "OutboundMsgProcessor: encounters throwable", t});
           continue;
       }
     }
   }

  /**
   * Routes one message by its class and queues it on each chosen socket's executor. IOException,
   * InterruptedException and CRACTIInvalidMessageException are logged here along with the message
   * description; other exceptions propagate to run.
   */
  private void processMsg(CTIMgrMsg msg) {
    CRACTIMessage outgoingMsg = null;
    QueuedExecutor exe = null;
    CRACTIOutputStream outStream = null;
    Socket socketFromMsg = null;

         try { 
            // May be null, for example for broadcast events that are not tied to a client
            // connection.
            socketFromMsg = msg.getSocket();
            // Conversion happens before any routing, so a failure here means the message goes
            // nowhere.
            outgoingMsg = msg.convertToCRACTIMsg();

            if ((msg instanceof CTIMgrResponseMsg) ||
                 ((msg instanceof CTIMgrPostRouteEventMsg) ||
                 (msg instanceof CTIFailureEventMsg))) {
              // these messages can only be sent on the socket they carry
              if (socketFromMsg == null) {
                // With no socket these directed messages are dropped, and nothing is logged.
                return;
              }
              if (trace.isEnabled(XDEBUG4)) {
                StringBuffer tmpBuf=null;
                if (msg instanceof CTIMgrPostRouteEventMsg) {  
                   tmpBuf = new StringBuffer("CSOutboundMsgProcessor: got a ")
                           .append("PostRouteEventMsg and sending it on { ")
                           .append(CRACTIServer.printSocket(socketFromMsg))
                           .append(" msg: ")
                           .append(CRACTIMessageConstants.GED188MSG.toString(outgoingMsg.mhdr.type))
                           .append(" } ");
                } else if (msg instanceof CTIMgrResponseMsg) { 
                   tmpBuf = new StringBuffer("CSOutboundMsgProcessor: got a ")
                           .append("conf message and sending it on { ")
                           .append(CRACTIServer.printSocket(socketFromMsg))
                           .append(" msg: ")
                           .append(outgoingMsg.mhdr.type)
                           .append(" and invokeid: ")
                           .append(((CTIMgrResponseMsg)msg).getInvokeId())
                           .append(" } ");
                } else if (msg instanceof CTIFailureEventMsg) {
                   tmpBuf = new StringBuffer("CSOutboundMsgProcessor: got a ")
                           .append("FailureEvent and sending it on { ")
                           .append(CRACTIServer.printSocket(socketFromMsg))
                           .append(" msg: ")
                           .append(CRACTIMessageConstants.GED188MSG.toString(outgoingMsg.mhdr.type))
                           .append(" } ");
                } else {
                   tmpBuf = new StringBuffer("CSOutboundMsgProcessor: got a ")
                           .append("message and sending it on { ")
                           .append(CRACTIServer.printSocket(socketFromMsg))
                           .append(" msg: ")
                           .append(CRACTIMessageConstants.GED188MSG.toString(outgoingMsg.mhdr.type))
                           .append(" } ");
                }
                trace.debug(XDEBUG4, tmpBuf.toString());
                tmpBuf = null;
              }

              // A null result means the socket is no longer registered, and the message is then
              // not queued.
              SocketInfo si = clientInfo.getSocketInfo(socketFromMsg);
              
              // For type 8 the session is marked invalid before the message is queued, but the
              // message itself is still sent below.
              if (outgoingMsg.mhdr.type == 8 && (si != null)) {
                 si.setSessionValid(false);
              }

               if ((si != null) ) {
                 if (outgoingMsg.mhdr.type == 4) {
                   // Type 4 messages pass through the config processor's post-processing before
                   // they are queued.
                   config_data_proc.postProcessMessage(outgoingMsg, socketFromMsg);
                 }
                 // Each socket has its own executor and output stream, and the message is handed
                 // to that executor instead of being written on this thread; a null executor means
                 // nothing is sent.
                 exe = si.getExecutor();
                 outStream = si.getOutputStream();
               
               if (exe != null) {
                  if (trace.isEnabled(DEBUG)) {
                    StringBuffer tmpBuf = new StringBuffer("OutboundMessageprocessor : sending msg : { ")
                                       .append(outgoingMsg.paramString()).append(" to socket: ")
                                       .append(CRACTIServer.printSocket(socketFromMsg)).append(" } ");
                    trace.debug(tmpBuf.toString());
                    tmpBuf = null;
                  }
                  // add MsgHandler obj(contain the Socket) to QueuedExecutor's task queue
                  exe.execute("PROCESS_CTI_MGR_RESPONSE", new MsgHandler(
                                  outgoingMsg, outStream, socketFromMsg));
                  if (trace.isEnabled(XDEBUG4)) {
                    trace.debug(XDEBUG4,"OutboundMessageprocessor : Q size after posting msg : { "
                                +outgoingMsg.paramString()+"} to socket: "
                                +CRACTIServer.printSocket(socketFromMsg)+" is : "
                                +si.getExecQueue().size());
                  }
               }
               
               }
               
            } else if (msg instanceof CTIMgrConfigEventMsg) {
              // Configuration and team configuration messages both go to the config processor
              // along with their socket, which may be null.
              config_data_proc.processConfigurationMsg(outgoingMsg, socketFromMsg);
            } else if (msg instanceof CTIMgrTeamConfigMsg) {
              config_data_proc.processConfigurationMsg(outgoingMsg, socketFromMsg);
            } else if (msg instanceof CTIMgrEventMsg) {
              ((CTIMgrEventMsg)msg).getMonitoredDN();
              HashSet<Socket> outgoingSocketSet;
              boolean isAgentStateEventMsg, isSystemEventMsg, isSupervisorEmergencyType; 

              // Using a set means a socket chosen by several rules below still gets only one copy
              // of the event.
              outgoingSocketSet = new HashSet<Socket>();
              // These type tests drive every routing rule that follows: 30 is handled as an agent
              // state event, 31 as a system event, and 120 or 123 as supervisor emergency types.
              isAgentStateEventMsg = outgoingMsg.mhdr.type == 30;
              isSystemEventMsg = outgoingMsg.mhdr.type == 31;
              isSupervisorEmergencyType = outgoingMsg.mhdr.type == 120 ||
                                          outgoingMsg.mhdr.type == 123;
              if (trace.isEnabled(XDEBUG4)) {
                StringBuffer tmpBuf = new StringBuffer("CSOutboundMsgProcessor: got an ")
                                   .append("event message:{ ")
                                   .append(outgoingMsg.paramString())
                                   .append(" } ");
                trace.debug(XDEBUG4, tmpBuf.toString());
                tmpBuf = null;
              }


              // May be null, and every use below checks for that first.
              Vector bridgeModeSockets = clientInfo.getBridgeModeSockets();

              // A system event with no connected-agent list goes to every socket, each
              // post-processed; otherwise it goes to all bridge-mode sockets (post-processed) plus
              // each listed agent's mapped socket (not post-processed).
              if (isSystemEventMsg) {
                 if (((CTISystemEventMsg)msg).getConnAgents() == null) {
                    
                    Enumeration sockets = clientInfo.getAllSockets();
                    // no connected agents given: send to every socket
                    while (sockets.hasMoreElements()) {
                      Socket socket = (Socket) sockets.nextElement();
                      outgoingSocketSet.add(socket);
                      config_data_proc.postProcessMessage(outgoingMsg, socket);
                    }
                 } else {
                    if(bridgeModeSockets != null){
                       for(int i = 0; i < bridgeModeSockets.size(); i++){
                          Socket curBmodeSocket = (Socket)bridgeModeSockets.get(i);
                          outgoingSocketSet.add(curBmodeSocket);
                          config_data_proc.postProcessMessage(outgoingMsg, curBmodeSocket);
                       }
                    }
                    Vector agents = ((CTISystemEventMsg)msg).getConnAgents();
                    for (int i = 0; i < agents.size(); i++) {
                      Agent agent = (Agent)agents.get(i);
                      if (agent != null) {
                        // Agents with no mapped socket are skipped without any trace.
                        Socket agentSocket = clientInfo.getSocketFromID(agent.getID());
                        if (agentSocket != null) {  
                          outgoingSocketSet.add(agentSocket);
                        }
                      }
                    }
                 }
              }
              // If we have a bridge supervisor and a non supervisor event, send it to the correct bridge set
              if(!isSupervisorEmergencyType && !isSystemEventMsg && bridgeModeSockets != null){
                 // Only bridge sockets not already chosen are checked. An agent state event is
                 // added when that socket's agent state mask accepts it. Otherwise a socket whose
                 // message mask lists the type is added only for a call event that has at least
                 // one connected agent or has its send flag set.
                 for(int i = 0; i < bridgeModeSockets.size(); i++){
                    Socket curBmodeSocket = (Socket)bridgeModeSockets.get(i);
                    if (!outgoingSocketSet.contains(curBmodeSocket)) {
                       if (isAgentStateEventMsg && checkAgentStateMaskMet(outgoingMsg, curBmodeSocket)){
                          outgoingSocketSet.add(curBmodeSocket);
                       } else if (checkMaskMet(outgoingMsg, curBmodeSocket)) {
                         // call events go out only if an agent is connected or the event is flagged to be sent
                         if(msg instanceof CTIMgrCallEventMsg){
                             Vector relatedAgents = ((CTIMgrCallEventMsg)msg).getConnectedAgents();
                             if ((relatedAgents != null && relatedAgents.size() > 0) || ((CTIMgrCallEventMsg)msg).isSendEvent()) {
                               outgoingSocketSet.add(curBmodeSocket);
                             }
                         }
                       }
                    }
                 }
              }              
              // check agent state msg
              if (isAgentStateEventMsg) { 
                // The branches below depend on whether the agent already maps to a socket and
                // whether the message carries one: neither, only the message socket, only the
                // mapped socket, two different sockets, or the same socket.
                CTIAgentStateEventMsg agentStateMsg = (CTIAgentStateEventMsg)msg;
                String agentDN = agentStateMsg.getAgentExtension();
                String agentID = agentStateMsg.getAgentID();
                int agentState = agentStateMsg.getAgentState();
                boolean isForced = agentStateMsg.getForcedFlag();

                Socket agentSocket = clientInfo.getSocketFromID(agentID);

                // With no socket from either source, this block adds nothing, although bridge
                // sockets chosen above still receive the event.
                if (agentSocket == null && socketFromMsg == null) {
                  // Report error msg  
                  if (trace.isEnabled(XDEBUG4)) {
                    trace.debug(XDEBUG4,"OutboundMsgProcessor got AGENT_STATE_EVENT. Can not handle it, since no socket associated with it. ");
                  }
                } else if (agentSocket == null) {
                  // agent not mapped yet: map it to the socket of the message
                  AgentInfo agentInfo = new AgentInfo(agentID, agentDN, socketFromMsg);
                  // The agent has no mapped socket yet, so the message's socket becomes the
                  // agent's socket and its session is marked valid.
                  SocketInfo sInfo    = clientInfo.getSocketInfo(socketFromMsg);
                  if(sInfo !=null) {
                    if (trace.isEnabled(LogLevels.XDEBUG4)) {
                      trace.debug(LogLevels.XDEBUG4, "OutboundMsgProcessor set agentMode socket session valid");
                    }
                    sInfo.setSessionValid(true);
                  }
                  // Called before the new mapping is added, and may block while logoffs pending on
                  // sockets of agents sharing the extension are processed.
                  checkAndHandleSharedExt(agentStateMsg);
                  // From here on, events that carry only this agent ID resolve to socketFromMsg.
                  clientInfo.addAgentInfoToSocketMap(agentInfo);
                  if (checkAgentStateMaskMet(outgoingMsg, socketFromMsg)) {
                    outgoingSocketSet.add(socketFromMsg);
                  }
                } else if (socketFromMsg == null) {
                  //agent state mask is not related to the call monitor so we 
                  //will always send agent state mask. 
                  if (checkAgentStateMaskMet(outgoingMsg, agentSocket)) {
                    // The event is sent to the socket the agent is already mapped to.
                    outgoingSocketSet.add(agentSocket);
                  }

                  // State 1 is the case that the trace text below calls a logoff.
                  if (agentState == 1) {
                    // The socket is treated as agent-mode unless it appears in the bridge list;
                    // the match uses reference equality, not equals.
                    boolean isAgentModeSocket = true;
                    if(bridgeModeSockets != null){
                      for(int i = 0; i < bridgeModeSockets.size(); i++){
                         Socket curBmodeSocket = (Socket)bridgeModeSockets.get(i);
                         if(curBmodeSocket == agentSocket){
                            if (trace.isEnabled(LogLevels.XDEBUG4)) {
                               trace.debug(LogLevels.XDEBUG4, "OutboundMsgProcessor got an bridgeModeSocket while dealing with " +
                                " LOGOFF AGENT_STATE_EVENT message. " );
                            }
                            isAgentModeSocket = false;
                            break;
                         }
                      }
                    }
                    // Only an agent-mode socket gets its session invalidated and its logoff flag
                    // set. For a bridge-mode socket sInfo stays null, so neither flag changes.
                    SocketInfo sInfo = null;
                    if (isAgentModeSocket && agentSocket !=null) {
                       sInfo = clientInfo.getSocketInfo(agentSocket);
                       if(sInfo !=null) {
                          if (trace.isEnabled(LogLevels.XDEBUG4)) {
                             trace.debug(LogLevels.XDEBUG4, "OutboundMsgProcessor set agentMode socket session invalid");
                          }
                          sInfo.setSessionValid(false);
                      }
                    }
                    if(sInfo !=null){
                       if (trace.isEnabled(LogLevels.XDEBUG4)) {
                          trace.debug(LogLevels.XDEBUG4, "OutboundMsgProcessor set socket logOffToBeProcessed=true");
                       }
                       // The forced-login waits below and in checkAndHandleSharedExt keep waiting
                       // while this flag is set on the old socket.
                       sInfo.setLogOffToBeProcessed(true);
                    }
                  }
                } else if ((agentSocket != socketFromMsg)) {
                  // A forced state 2 event on a socket other than the mapped one moves the agent
                  // to socketFromMsg. Any other event for that agent goes to the old mapped
                  // socket.
                  if ((agentState == 2) && 
                      (isForced)) {
                    // forced on another socket: wait for a pending logoff on the old socket, then remap the agent
                    AgentInfo agentInfo = new AgentInfo(agentID, agentDN, socketFromMsg);
                    // The wait looks at the socket the agent is currently mapped to, not at the
                    // new one.
                    SocketInfo sInfo = clientInfo.getSocketInfo(agentSocket);
                    if (sInfo !=null){
                      int j;
                      // Loop runs while the old socket still has a logoff pending, for at most
                      // five waits. An InterruptedException restores the interrupt flag and ends
                      // the waits.
                      for(j=1; (sInfo.getLogOffToBeProcessed() && j < 6) ;j++){
                        try {
                           if (trace.isEnabled(LogLevels.XDEBUG2)) {
                             trace.debug(LogLevels.XDEBUG2, "OutboundMsgProcessor found logoff" +
                               " msg not" + " processed yet!");
                           }          
                           // run is synchronized, so this wait releases the monitor, and a notify
                           // on this object can end it early. With no notify the waits take 1, 2,
                           // 3, 4 and 5 seconds, 15 seconds in all, which matches the trace text.
                           this.wait(1000*j);
                        }catch(InterruptedException e){
                           Thread.currentThread().interrupt();
                           break;
                        }
                      }
                      // j reaches 6 only after all five waits were made, even if the flag cleared
                      // during the last one; an interrupt leaves j below 6 and skips this trace.
                      if (j==6) {
                         if (trace.isEnabled(LogLevels.DEBUG)) {
                           trace.debug(LogLevels.DEBUG, "OutboundMsgProcessor found logoff" +
                             " msg not" + " processed for 15 seconds!");
                         }
                      }
                    }
                    // The remapping happens whether or not the old socket's logoff was processed
                    // in time.
                    clientInfo.addAgentInfoToSocketMap(agentInfo);
                    if (checkAgentStateMaskMet(outgoingMsg, socketFromMsg)) {
                      outgoingSocketSet.add(socketFromMsg);
                    }
                  } else if (checkAgentStateMaskMet(outgoingMsg, agentSocket)) {
                    outgoingSocketSet.add(agentSocket);
                  } 
                } else {
                  // The agent's mapped socket and the message's socket are the same, so only the
                  // agent state mask decides.
                  if (checkAgentStateMaskMet(outgoingMsg, socketFromMsg)) {
                   outgoingSocketSet.add(socketFromMsg);
                  }
                }

                // The mapping is removed only after routing, so a logoff event can still reach the
                // agent's old socket; agentSocket may be null here.
                if (agentState == 1) {
                   clientInfo.removeMappingFromSocket(agentID, agentSocket);
                }  
                if (trace.isEnabled(XDEBUG4)){
                   trace.debug(XDEBUG4, "OutboundMsgProcessor got AGENT_STATE_EVENT after updating clientInfoTable: "+ clientInfo.toString());
                }
              } // if agent state msg 
              if (msg instanceof CTIMgrCallEventMsg) {
                Vector relatedAgents = ((CTIMgrCallEventMsg)msg).getConnectedAgents();
                if (relatedAgents != null) {
                  for (int i = 0; i < relatedAgents.size(); i++) {
                    // Each connected agent's mapped socket is added if that socket's message mask
                    // lists the type and it was not already chosen.
                    String agentID = ((Agent)relatedAgents.get(i)).getID(); 
                    Socket curAgentSocket = clientInfo.getSocketFromID(agentID);
                    if (curAgentSocket!=null && !outgoingSocketSet.contains(curAgentSocket)&& checkMaskMet(outgoingMsg,curAgentSocket)){
                       outgoingSocketSet.add(curAgentSocket);
                    }
                  }
                }
              }
              // send supervisor emergency events to every socket granted service 0x80
              if(isSupervisorEmergencyType){
                 // Supervisor emergency events go to every registered socket whose granted
                 // services have bit 0x80 set, in addition to any already chosen; sockets with no
                 // SocketInfo are skipped.
                 Enumeration sockets = clientInfo.getAllSockets();
                 while (sockets.hasMoreElements()) {
                    Socket stmp = (Socket) sockets.nextElement();
                    if (outgoingSocketSet.contains(stmp)) continue;
                    SocketInfo sitmp = clientInfo.getSocketInfo(stmp);
                    if(sitmp == null){
                       if (trace.isEnabled(DEBUG)) {
                         trace.debug("CSOutboundMsgProcessor: socketInfo is null "+stmp.toString());
                       }
                       continue;
                    }
                    if( (sitmp.getServicesGranted() & 0x80) != 0){
                      outgoingSocketSet.add(stmp);
                      if (trace.isEnabled(XDEBUG4)) trace.debug(XDEBUG4,"Sending Supervisor Events to Socket with client ID: " + sitmp.getClientID());
                    }
                 }//while
              }//if isSupervisorEmergencyType
              if (!outgoingSocketSet.isEmpty()) { 
                if (trace.isEnabled(DEBUG)) {
                  StringBuffer tmpBuf = new StringBuffer("OutboundMessageprocessor : sending msg : { ")
                                     .append(outgoingMsg.paramString()).append(" to various sockets } ");
                  trace.debug(tmpBuf.toString());
                } 
                // Each target socket gets its own MsgHandler, but all of them share the same
                // outgoingMsg object.
                Iterator i = outgoingSocketSet.iterator();
                while (i.hasNext()) {
                  Socket outSocket = (Socket)i.next();
                  SocketInfo outSocketInfo = clientInfo.getSocketInfo(outSocket); 
                  exe = null;
                  outStream = null;
                  // A socket that left the table after it was chosen has no executor, and it is
                  // skipped.
                  if (outSocketInfo != null) {  
                    exe = outSocketInfo.getExecutor();
                    outStream = outSocketInfo.getOutputStream(); 
                  }
                  if (exe != null) {
                    exe.execute("PROCESS_CTI_MGR_EVENT", new MsgHandler(
                                outgoingMsg, outStream, outSocket));
                    if (trace.isEnabled(XDEBUG)) {
                      trace.debug(XDEBUG,"OutboundMessageprocessor : Q size after posting msg : { "+
                                  outgoingMsg.paramString()+"} to socket: "+CRACTIServer.printSocket(outSocket)+" is : "+outSocketInfo.getExecQueue().size());
                    }
                  }
                }
              }
            }
          } catch (IOException ioe) {
            trace.log("MSG_PROCESSING_EXCEPTION",
                        new Object[] {
                        "OutboundMsgProcessor: IOException while processing msg "
                        + "in outboundmsg processor",  msg.getDescription(), ioe});

          } catch (InterruptedException ie) {
            trace.log("MSG_PROCESSING_EXCEPTION",
                        new Object[] {
                        "OutboundMsgProcessor: InterruptedException while processing msg "
                        + "in outboundmsg processor",  msg.getDescription(), ie});
          } catch (CRACTIInvalidMessageException ime) {
            trace.log("MSG_PROCESSING_EXCEPTION",
                        new Object[] {
                        "OutboundMsgProcessor: CRACTIInvalidMessageException while processing msg "
                        + "in outboundmsg processor",  msg.getDescription(), ime});
          }
  }


  /**
   * Returns true only when the socket is registered, has a mask table, and that table has the
   * message type as a key; the mapped value is ignored. For example, type 30 matches only if
   * Integer 30 is a key.
   */
  private boolean checkMaskMet(CRACTIMessage outgoingMsg, Socket socket) {

   SocketInfo socketinfo  = clientInfo.getSocketInfo(socket);
   if (socketinfo!=null) {
      Hashtable mMask = socketinfo.getMsgToMask();
      if (mMask!=null) {
         return mMask.containsKey(new Integer(outgoingMsg.mhdr.type));
      } else return false;
   } else {
      return false;
   }
  }


   /**
    * Returns false unless the message is type 30 and the socket is non-null and registered.
    * Otherwise the decision rests with SocketInfo.requestAgentStateEvent, applied to the socket's
    * stored agent state mask and the message cast to CRACTIAgentStateEvent.
    */
   private boolean checkAgentStateMaskMet(CRACTIMessage outgoingMsg, 
       Socket socket) throws CRACTIInvalidMessageException {

      if ((outgoingMsg.mhdr.type == 30) && (socket != null)) {

         SocketInfo socketinfo = clientInfo.getSocketInfo(socket);
         if (socketinfo == null){
           if (trace.isEnabled(LogLevels.DEBUG)) {
             trace.debug(LogLevels.DEBUG, "OutboundMsgProcessor.checkAgentStateMaskMet: " +
              "null socketinfo " + socket.toString());
           }
           return false;
         }
         int agentStateMask = socketinfo.getAgentStateMask();
	   return socketinfo.requestAgentStateEvent(agentStateMask,
		(CRACTIAgentStateEvent) outgoingMsg);
      }
      return false;

   }



  /**
   * For a forced state 2 event, waits in turn for any pending logoff on the socket of each other
   * agent that shares the extension. Each of them can take up to 15 seconds, so three such agents
   * could hold up this thread for up to 45 seconds. It runs under the monitor that run holds.
   */
  private void checkAndHandleSharedExt(CTIAgentStateEventMsg agentStateMsg) {

    agentStateMsg.getSocket();
    String agentDN = agentStateMsg.getAgentExtension();
    agentStateMsg.getAgentID();
    int agentState = agentStateMsg.getAgentState();
    boolean isForced = agentStateMsg.getForcedFlag();

    // No list means no other agents share the extension, so nothing is waited on; null entries in
    // the list are skipped.
    List list = clientInfo.getOtherAgentWithSharedExtFromAgentInfo(agentDN);
    if (list == null) {
      return;
    }

    for (int i=0;i<list.size();i++){
      AgentInfo otherAgtInfo = (AgentInfo) list.get(i);
      if(otherAgtInfo == null) continue;
    
    // This test does not depend on the loop entry, so for events that are not forced state 2 the
    // loop only walks the list.
    if ((agentState == 2) && 
        (isForced)) {
      Socket otherAgentSocket = otherAgtInfo.getSocket();
      SocketInfo sInfo = clientInfo.getSocketInfo(otherAgentSocket);  
      if (sInfo !=null){
        int j=1;
        for(; sInfo.getLogOffToBeProcessed()&& j < 6 ; j++){
              try {
                 if (trace.isEnabled(LogLevels.XDEBUG2)) {
                    trace.debug(LogLevels.XDEBUG2, "OutboundMsgProcessor found logoff" +
                     " msg not" + " processed yet!");
                 }
                 // Uses the same back-off as the remapping branch in processMsg: 1 to 5 seconds
                 // per round, releasing the monitor while waiting.
                 this.wait(1000 * j);
                
              }catch(InterruptedException e){
                 // keep the interrupt status so the run loop can stop
                 Thread.currentThread().interrupt();
                 break;
              }
        }
        // As in processMsg, j is 6 only when all five waits were made; an interrupt leaves it
        // lower.
        if (j==6) {
           if (trace.isEnabled(LogLevels.DEBUG)) {
             trace.debug(LogLevels.DEBUG, "OutboundMsgProcessor found logoff" +
              " msg not" + " processed for 15 seconds!");
           }
        }
      }
    }

  }

  }

}
