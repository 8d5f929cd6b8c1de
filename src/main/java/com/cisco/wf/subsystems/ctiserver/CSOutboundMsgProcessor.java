/*
 * Drains the outbound queue on one thread, converts each manager message into a wire message, and
 * hands it to the per-socket executors of the clients that should receive it. run reads until a
 * null read or an interrupt and passes each item to processMsg. processMsg routes by message
 * class. Replies, post-route and failure events go only to the socket carried by the message, and
 * configuration messages go to the config data processor. Other events fan out to a socket set
 * built from bridge mode sockets, agent mappings, connected agents and supervisor grants, and
 * agent state events also update the shared ClientInfoTable.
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

/*
 * Sends out messages from CTISubsystem to socket
 * Uses CRACTIMessage classes
 * Gets MGR interface impl msgs and converts them to CRACTIMessage classes
 * Uses subscriber info to find appropriate socket
 */
public class CSOutboundMsgProcessor
        implements Runnable, LogLevels, LogRealTimeFailures, Mnemonics {

    /*
     * Processes outbound messages to client from CTIManager.
     * If the message is a response message ie instance of CTIMgrResponseMsg, it
     * sends this message over to the right socket. If message is event ie. instance
     * of CTIMgrEventMsg - it sends over to all those clients who match up that
     * event type.
     * CREATES CRACTIMessage Objects
     */
    private MsgQ csOutboundMsgQ = null;
    private Log trace = null;

    /**
     * Shared table of socket info and agent-to-socket mappings; routing reads it and agent state
     * events change it.
     */
    private ClientInfoTable clientInfo = null;
    /**
     * Set at the start of run rather than in the constructor, so it is null until run begins;
     * processMsg depends on it and is only called from run.
     */
    private CTIConfigDataProcessor config_data_proc = null;

    /**
     * Takes the trace, the outbound queue and the client table from the server instance, so that
     * instance must be available before this object is built.
     */
    public CSOutboundMsgProcessor() {
        trace = CRACTIServer.instance().getTraceObject();
        csOutboundMsgQ = CRACTIServer.instance().getCSOutboundMsgQ();
        clientInfo = CRACTIServer.instance().getClientInfoTable();
    }

    /**
     * Loops until the thread is interrupted or a read returns null. Being synchronized, it holds
     * this object's monitor the whole time, which is what allows the wait calls in processMsg and
     * checkAndHandleSharedExt; those waits release the monitor while they sleep, so a notify on
     * this object from another thread can end them early.
     */
    @Override
    public synchronized void run() {
        Object obj = null;
        CRACTIMessage outgoingMsg = null;
        CTIMgrMsg msg = null;
        QueuedExecutor exe = null;

        Socket s = null;

        // An Error from the processor lookup is rethrown, so the thread ends before any message is
        // read.
        try {
            config_data_proc = CTIConfigDataProcessor.instance();
        } catch (Error e) {
            throw e;
        }

        // Thread.interrupted clears the flag as it tests it; an interrupt restored inside a wait
        // in processMsg therefore ends the loop at the next check.
        while (!Thread.interrupted()) {

            try {
                // read may block; a null result is taken as interruption and ends the loop below.
                obj = csOutboundMsgQ.read();

                if (obj != null) {
                    // Every queued item is cast to CTIMgrMsg; any other type throws
                    // ClassCastException, which the Throwable catch logs before the loop moves on
                    // to the next item.
                    msg = (CTIMgrMsg) obj;

                    if (trace.isEnabled(DEBUG)) {
                        trace.debug(DEBUG, "OutboundMsgProcessor: got message: { "
                                                   + CRACTIMessageConstants.GED188MSG.toString(msg.getID()) + " }");
                    }

                    processMsg(msg);
                } else {
                    trace.log("MSGQ_READ_INTERRUPTION", new Object[]{
                            "OutboundMsgProcessor: interrupted while reading"});
                    // a null read means the queue was interrupted; stop processing
                    break;
                }
            } catch (ThreadDeath e) {
                // ThreadDeath, OutOfMemoryError and StackOverflowError are logged and rethrown,
                // ending the thread; every other Throwable is only logged and the loop keeps
                // going, so one bad message does not stop delivery of the rest.
                trace.log("ERROR_READING_MSGQ", new Object[]{
                        "OutboundMsgProcessor: encounters exception", e});
                throw e;
            } catch (OutOfMemoryError e) {
                trace.log("ERROR_READING_MSGQ", new Object[]{
                        "OutboundMsgProcessor: encounters exception", e});
                throw e;
            } catch (StackOverflowError e) {
                trace.log("ERROR_READING_MSGQ", new Object[]{
                        "OutboundMsgProcessor: encounters exception", e});
                throw e;
            } catch (Throwable t) {
                trace.log("ERROR_READING_MSGQ", new Object[]{
                        "OutboundMsgProcessor: encounters throwable", t});
            }
        }
    }

    /**
     * Routes one message. Its class picks one of three paths, checked in order: direct reply
     * (response, post-route, failure), configuration (config or team config), then any other
     * CTIMgrEventMsg. A message that matches none of them is converted and then dropped. The catch
     * blocks log the message description and return, so a message that fails conversion or routing
     * is not sent and run continues with the next one.
     */
    private void processMsg(CTIMgrMsg msg) {
        CRACTIMessage outgoingMsg = null;
        QueuedExecutor exe = null;
        CRACTIOutputStream outStream = null;
        Socket socketFromMsg = null;

        try {
            // May be null; what it means differs per path: the sole target of a reply, the config
            // socket, or the socket an agent state event arrived on.
            socketFromMsg = msg.getSocket();
            // Marshalled once here; the same CRACTIMessage object is handed to the handler of
            // every target socket.
            outgoingMsg =
                    msg.convertToCRACTIMsg(); /* does Marshalling here */

            if (msg instanceof CTIMgrResponseMsg || msg instanceof CTIMgrPostRouteEventMsg || msg instanceof
                    CTIFailureEventMsg) {

                // A direct reply without a socket has nowhere to go and is dropped with no log.
                if (socketFromMsg == null) {
                    return;
                }

                if (trace.isEnabled(XDEBUG4)) {
                    StringBuffer tmpBuf = null;

                    if (msg instanceof CTIMgrPostRouteEventMsg) {
                        tmpBuf = new StringBuffer(
                                "CSOutboundMsgProcessor: got a PostRouteEventMsg and sending it on { ").append(
                                CRACTIServer.printSocket(socketFromMsg)).append(" msg: ");
                    } else if (msg instanceof CTIMgrResponseMsg) {
                        tmpBuf = new StringBuffer(
                                "CSOutboundMsgProcessor: got a conf message and sending it on { ").append(
                                CRACTIServer.printSocket(socketFromMsg)).append(" msg: ").append(
                                outgoingMsg.mhdr.type).append(" and invokeid: ").append(
                                ((CTIMgrResponseMsg) msg).getInvokeId());
                    } else if (msg instanceof CTIFailureEventMsg) {
                        tmpBuf = new StringBuffer(
                                "CSOutboundMsgProcessor: got a FailureEvent and sending it on { ").append(
                                CRACTIServer.printSocket(socketFromMsg)).append(" msg: ").append(
                                CRACTIMessageConstants.GED188MSG.toString(outgoingMsg.mhdr.type));
                    } else {
                        tmpBuf = new StringBuffer(
                                "CSOutboundMsgProcessor: got a message and sending it on { ").append(
                                CRACTIServer.printSocket(socketFromMsg)).append(" msg: ").append(
                                CRACTIMessageConstants.GED188MSG.toString(outgoingMsg.mhdr.type));
                    }

                    trace.debug(XDEBUG, tmpBuf.toString());
                    tmpBuf = null;
                }

                // Null when the socket is no longer registered; then the session flag, the config
                // post-processing and the send below are all skipped.
                SocketInfo si = clientInfo.getSocketInfo(socketFromMsg);

                // message type 8: mark the session invalid
                if (outgoingMsg.mhdr.type == 8 && si != null) {
                    si.setSessionValid(false);
                }

                if (si != null) {
                    // Type 4 messages are passed, with their socket, to the config data processor
                    // before being queued for sending.
                    if (outgoingMsg.mhdr.type == 4) {
                        config_data_proc.postProcessMessage(outgoingMsg, socketFromMsg);
                    }

                    // The executor is what carries the write; if it is null the message is dropped
                    // with no log.
                    exe = si.getExecutor();
                    outStream = si.getOutputStream();

                    if (exe != null) {
                        if (trace.isEnabled(DEBUG)) {
                            StringBuffer tmpBuf = new StringBuffer(
                                    "OutboundMessageprocessor : sending msg : { ").append(outgoingMsg.paramString()).append(
                                    " to socket: ").append(CRACTIServer.printSocket(socketFromMsg));
                            trace.debug(tmpBuf.toString());
                            tmpBuf = null;
                        }

                        // The write is handed to the socket's executor as a MsgHandler task
                        // instead of being done on this thread.
                        exe.execute("PROCESS_CTI_MGR_RESPONSE",
                                    new MsgHandler(outgoingMsg, outStream, socketFromMsg));

                        if (trace.isEnabled(XDEBUG4)) {
                            trace.debug(XDEBUG4, "OutboundMessageprocessor : Q size after posting msg : { "
                                                         + outgoingMsg.paramString() + "} to socket: " + CRACTIServer.printSocket(
                                                    socketFromMsg) + " is : " + si.getExecQueue().size());
                        }
                    }
                }
            } else if (msg instanceof CTIMgrConfigEventMsg || msg instanceof CTIMgrTeamConfigMsg) {
                // Both config message classes end here; the config data processor gets the
                // marshalled message and its socket and nothing is queued from this method.
                config_data_proc.processConfigurationMsg(outgoingMsg, socketFromMsg);

            } else if (msg instanceof CTIMgrEventMsg) {

                ((CTIMgrEventMsg) msg).getMonitoredDN();
                // A set, so a socket chosen by several of the rules below still receives one copy.
                HashSet<Socket> outgoingSocketSet = new HashSet<Socket>();
                // type 30: agent state event
                boolean isAgentStateEventMsg = (outgoingMsg.mhdr.type == 30);
                // type 31: system event
                boolean isSystemEventMsg =
                        (outgoingMsg.mhdr.type == 31);

                // Id 120 and 123 is for supervisor interrupt and emergency calls
                boolean isSupervisorEmergencyType =
                        (outgoingMsg.mhdr.type == 120 || outgoingMsg.mhdr.type == 123);

                if (trace.isEnabled(XDEBUG4)) {
                    StringBuffer tmpBuf = new StringBuffer(
                            "CSOutboundMsgProcessor: got an event message:{ ").append(
                            outgoingMsg.paramString()).append(" } ");
                    trace.debug(XDEBUG4, tmpBuf.toString());
                    tmpBuf = null;
                }

                // Fetched once and used by every rule below; null means there are no bridge mode
                // sockets, and each loop checks for that.
                Vector<Socket> bridgeModeSockets = clientInfo.getBridgeModeSockets();

                // With no connected-agent list a system event goes to every socket in the table;
                // with a list it goes to every bridge mode socket plus the mapped sockets of the
                // listed agents. Sockets chosen through the first two routes are also passed to
                // the config data processor, the agent sockets are not.
                if (isSystemEventMsg) {
                    if (((CTISystemEventMsg) msg).getConnAgents() == null) {
                        Enumeration sockets = clientInfo.getAllSockets();

                        while (sockets.hasMoreElements()) {
                            Socket socket = (Socket) sockets.nextElement();
                            outgoingSocketSet.add(socket);
                            config_data_proc.postProcessMessage(outgoingMsg, socket);
                        }
                    } else {

                        if (bridgeModeSockets != null) {
                            // go through bridgeModeSocketsList to see who
                            // should accept the msg
                            for (int i = 0; i < bridgeModeSockets.size(); i++) {
                                Socket curBmodeSocket =
                                        bridgeModeSockets.get(i);
                                outgoingSocketSet.add(curBmodeSocket);
                                config_data_proc.postProcessMessage(outgoingMsg, curBmodeSocket);
                            }
                        }

                        Vector agents = ((CTISystemEventMsg) msg).getConnAgents();

                        for (int i = 0; i < agents.size(); i++) {
                            Agent agent = (Agent) agents.get(i);

                            if (agent != null) {
                                // A listed agent with no mapped socket is skipped and gets
                                // nothing.
                                Socket agentSocket = clientInfo.getSocketFromID(agent.getID());

                                if (agentSocket != null) {
                                    outgoingSocketSet.add(agentSocket);
                                }
                            }
                        }
                    }
                }

                // For non-system, non-supervisor events each bridge mode socket is offered the
                // message. An agent state event is added if the socket's agent state mask accepts
                // it. Otherwise the socket's message mask must hold the type and, for call events
                // only, there must be a connected agent or the send flag set. So a non-call event
                // that passes only the message mask is not added here.
                if (!isSupervisorEmergencyType && !isSystemEventMsg) {
                    // go through bridgeModeSocketsList to see who should
                    // accept the msg
                    if (bridgeModeSockets != null) {

                        for (int i = 0; i < bridgeModeSockets.size(); i++) {
                            Socket curBmodeSocket =
                                    bridgeModeSockets.get(i);

                            if (!outgoingSocketSet.contains(curBmodeSocket)) {

                                if (isAgentStateEventMsg && checkAgentStateMaskMet(outgoingMsg, curBmodeSocket)) {
                                    outgoingSocketSet.add(curBmodeSocket);
                                } else {

                                    if (checkMaskMet(outgoingMsg, curBmodeSocket)) {

                                        if (msg instanceof CTIMgrCallEventMsg) {
                                            Vector relatedAgents =
                                                    ((CTIMgrCallEventMsg) msg).getConnectedAgents();

                                            if ((relatedAgents != null && relatedAgents.size() > 0) || ((CTIMgrCallEventMsg) msg).isSendEvent()) {
                                                outgoingSocketSet.add(curBmodeSocket);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // The socket the table maps to the agent is compared with the socket on the
                // message, giving five cases: both null, only the mapped one null, only the
                // message one null, different, or the same; each case picks targets and updates
                // the table.
                if (isAgentStateEventMsg) {
                    // agent state event
                    CTIAgentStateEventMsg agentStateMsg = (CTIAgentStateEventMsg) msg;
                    // State 1 drives the logoff handling and forced state 2 the relogin handling
                    // below.
                    String agentDN = agentStateMsg.getAgentExtension();
                    String agentID = agentStateMsg.getAgentID();
                    int agentState = agentStateMsg.getAgentState();
                    boolean isForced = agentStateMsg.getForcedFlag();

                    // Looked up before any update; the logoff cleanup at the end uses this value,
                    // which is null when the agent was not mapped.
                    Socket agentSocket = clientInfo.getSocketFromID(agentID);

                    if (agentSocket == null && socketFromMsg == null) {
                        // if receive a agent_state_event message with no socket information
                        if (trace.isEnabled(XDEBUG4)) {
                            trace.debug(XDEBUG4,
                                        "OutboundMsgProcessor got AGENT_STATE_EVENT. Can not handle it, since no socket associated with it. ");
                        }
                    } else if (agentSocket == null) {
                        // may because client restart, get a new id/socket
                        // add to socket map
                        AgentInfo agentInfo = new AgentInfo(agentID, agentDN, socketFromMsg);

                        // Agent not yet mapped: the message's socket becomes its socket and that
                        // socket's session is marked valid.
                        SocketInfo sInfo = clientInfo.getSocketInfo(socketFromMsg);

                        if (sInfo != null) {
                            if (trace.isEnabled(XDEBUG4)) {
                                trace.debug(XDEBUG4, "OutboundMsgProcessor set agentMode socket session valid");
                            }

                            sInfo.setSessionValid(true);
                        }

                        // Called before the mapping is added, so it can wait for a pending logoff
                        // on the socket of another agent that shares this extension.
                        checkAndHandleSharedExt(agentStateMsg);

                        clientInfo.addAgentInfoToSocketMap(agentInfo);

                        // The new socket gets the event only if its agent state mask accepts it.
                        if (checkAgentStateMaskMet(outgoingMsg, socketFromMsg)) {
                            outgoingSocketSet.add(socketFromMsg);
                        }
                    } else if (socketFromMsg == null) {

                        // No socket on the message but the agent is mapped: the event goes to the
                        // mapped socket when its mask accepts it.
                        if (checkAgentStateMaskMet(outgoingMsg, agentSocket)) {
                            outgoingSocketSet.add(agentSocket);
                        }

                        // do the logoff work (agent state 1)
                        if (agentState == 1) {
                            // Set to false when the mapped socket is also a bridge mode socket;
                            // the test uses ==, so it matches only the identical Socket object.
                            boolean isAgentModeSocket = true;

                            if (bridgeModeSockets != null) {

                                for (int i = 0; i < bridgeModeSockets.size(); i++) {
                                    Socket curBmodeSocket =
                                            bridgeModeSockets.get(i);

                                    if (curBmodeSocket == agentSocket) {
                                        if (trace.isEnabled(XDEBUG4)) {
                                            trace.debug(XDEBUG4,
                                                        "OutboundMsgProcessor got an bridgeModeSocket while dealing with  LOGOFF AGENT_STATE_EVENT message. ");
                                        }

                                        isAgentModeSocket = false;
                                        break;
                                    }
                                }
                            }

                            // clean up the SocketInfo
                            SocketInfo sInfo = null;

                            // agentSocket is non-null on this path, so only the mode flag decides.
                            // For a bridge mode socket sInfo stays null, so it gets neither the
                            // invalid session nor the pending logoff flag.
                            if (isAgentModeSocket && agentSocket != null) {
                                sInfo = clientInfo.getSocketInfo(agentSocket);

                                if (sInfo != null) {
                                    if (trace.isEnabled(XDEBUG4)) {
                                        trace.debug(XDEBUG4, "OutboundMsgProcessor set agentMode socket session invalid");
                                    }

                                    sInfo.setSessionValid(false);
                                }
                            }

                            if (sInfo != null) {
                                if (trace.isEnabled(XDEBUG4)) {
                                    trace.debug(XDEBUG4, "OutboundMsgProcessor set socket logOffToBeProcessed=true");
                                }

                                // This flag is what the relogin handling below and
                                // checkAndHandleSharedExt poll before adding a new mapping.
                                sInfo.setLogOffToBeProcessed(true);
                            }

                        }
                    } else if (agentSocket != socketFromMsg) {
                        // have a socket in clientInfo, but it is different
                        // check if relogin (agent state 2, forced)

                        if (agentState == 2 && isForced) {
                            // relogin --add to socket map
                            AgentInfo agentInfo = new AgentInfo(agentID, agentDN, socketFromMsg);
                            // The old socket's info is checked, so a logoff still pending on it
                            // gets time to finish before the agent is remapped to the new socket.
                            SocketInfo sInfo = clientInfo.getSocketInfo(agentSocket);

                            if (sInfo != null) {
                                // j runs from 1 to 5; the loop ends when the flag clears, when j
                                // reaches 6, or on an interrupt.
                                int j = 1;

                                while (sInfo.getLogOffToBeProcessed() && j < 6) {
                                    try {
                                        if (trace.isEnabled(XDEBUG2)) {
                                            trace.debug(XDEBUG2, "OutboundMsgProcessor found logoff msg not processed yet!");
                                        }

                                        // The waits grow as 1, 2, 3, 4 and 5 seconds, so at most
                                        // 15 seconds pass before the relogin goes ahead anyway.
                                        // The wait ends early on a notify on this object. An
                                        // InterruptedException restores the thread's interrupt
                                        // status and ends the wait, so the run loop sees it.
                                        wait(1000 * j);
                                    } catch (InterruptedException e) {
                                        Thread.currentThread().interrupt();
                                        break;
                                    }

                                    j++;
                                }

                                // j is 6 only when all five waits ran out with the flag still set;
                                // a break on interrupt leaves j lower and nothing is logged.
                                if (j == 6 && trace.isEnabled(DEBUG)) {
                                    trace.debug(DEBUG, "OutboundMsgProcessor found logoff msg not processed for 15 seconds!");
                                }
                            }

                            // The mapping is added even if the logoff flag is still set after the
                            // waits.
                            clientInfo.addAgentInfoToSocketMap(agentInfo);

                            if (checkAgentStateMaskMet(outgoingMsg, socketFromMsg)) {
                                outgoingSocketSet.add(socketFromMsg);
                            }
                        } else {
                            // abnormal?
                            // only one client control is allowed for one agent
                            // send out msg only to the first socket
                            if (checkAgentStateMaskMet(outgoingMsg, agentSocket)) {

                                // The event is queued only for the socket already mapped to the
                                // agent, so that socket's own mask decides.
                                outgoingSocketSet.add(agentSocket);
                            }


                            // Handle the change of event stream to the alternative Finesse:
                            // After failover some agents get re-distributed to the alternative Finesse.
                            // In such cases, we need to swap the event streams for those agents.
                            AgentInfo  aInfo = clientInfo.getAgentInfoFromId(agentID);
                            Socket     alternateSocket = aInfo.getAlternateFinesseSocket();

                            // socketFromMsg cannot be null on this path. If the event came from
                            // the agent's recorded alternate socket, that socket becomes the
                            // active one and the alternate is cleared; otherwise the mapping stays
                            // unchanged.
                            if (socketFromMsg.equals(alternateSocket)) {
                                trace.debug(DEBUG, "Agent state event received post failover. Agent : " + agentID);
                                // Setting the active finesse to be the alternate.
                                aInfo.setSocket(alternateSocket);
                                // Resetting alternate Finesse to null as there is none now.
                                trace.debug(XDEBUG, "Setting alternative Finesse to NULL, as no alternate Finesse is reacheable for agent: " + agentID);
                                aInfo.setAlternateFinesseSocket(null);
                            }
                        }
                    } else {
                        // the same as the socket in clientInfo
                        // send out only to this one
                        if (checkAgentStateMaskMet(outgoingMsg, socketFromMsg)) {
                            // Both sockets are the same object: the table is left as is and only
                            // the mask decides.
                            outgoingSocketSet.add(socketFromMsg);
                        }
                    }

                    // After the case handling, a logoff (state 1) removes the mapping through the
                    // socket looked up before any change; any other state tries to keep both an
                    // active and an alternate socket on the agent's info.
                    if (agentState == 1) {
                        // check to see if there are other agentInfo with the
                        // same socket. If not, remove that socket from map
                        clientInfo.removeMappingFromSocket(agentID, agentSocket);
                    }  else {
                        // Read after the updates above, so it reflects a mapping just added.
                        AgentInfo aInfo = clientInfo.getAgentInfoFromId(agentID);

                        if (aInfo != null) {
                          Socket aSocket = aInfo.getSocket();
                          Socket alterSocket = aInfo.getAlternateFinesseSocket();

                          // Example: active socket null and alternate set means the alternate is
                          // promoted and cleared; setAlternateFinesseSocket then looks for a new
                          // alternate among the bridge mode sockets.
                          if (aSocket == null && alterSocket != null) {
                            // Active socket is gone, but the alternate is still there.
                            trace.debug(DEBUG, "Agent login event received post failover. Agent : " + agentID);
                            aInfo.setSocket(alterSocket);
                            // Reset the alternate as there is none.
                            trace.debug(XDEBUG, "Setting alternative Finesse to NULL, as no alternate Finesse is reacheable for agent: " + agentID);
                            aInfo.setAlternateFinesseSocket(null);
                          }

                          setAlternateFinesseSocket(bridgeModeSockets, aInfo);
                        }
                    }


                    if (trace.isEnabled(XDEBUG4)) {
                        trace.debug(XDEBUG4, "OutboundMsgProcessor got AGENT_STATE_EVENT after updating clientInfoTable: " + clientInfo.toString());
                    }
                }

                // call events: check related agents here
                if (msg instanceof CTIMgrCallEventMsg) {
                    // Call events also go to the socket of each connected agent that is mapped,
                    // not already chosen, and whose message mask holds the type; entries that are
                    // not Agent objects are logged and skipped.
                    Vector relatedResources = ((CTIMgrCallEventMsg) msg).getConnectedAgents();

                    if (relatedResources != null) {

                        for (int i = 0; i < relatedResources.size(); i++) {
                            Object obj = relatedResources.get(i);

                            if (obj instanceof Agent) {
                                String agentID = ((Agent) obj).getID();
                                Socket curAgentSocket = clientInfo.getSocketFromID(agentID);

                                if (curAgentSocket != null) {
                                    if (!outgoingSocketSet.contains(curAgentSocket)) {
                                        if (checkMaskMet(outgoingMsg, curAgentSocket)) {
                                            outgoingSocketSet.add(curAgentSocket);
                                        }
                                    }
                                }
                            } else {
                                trace.debug("CSOutboundMsgProcessor obj is not of type Agent");
                            }
                        }
                    }
                }

                // Supervisor types go to every registered socket whose granted services include
                // bit 0x80: a grant of 0x81 passes since 0x81 & 0x80 is 0x80, while 0x7F fails.
                // Sockets already chosen are skipped and sockets with no info are only logged.
                if (isSupervisorEmergencyType) {
                    Enumeration sockets = clientInfo.getAllSockets();

                    while (sockets.hasMoreElements()) {
                        Socket stmp = (Socket) sockets.nextElement();

                        if (outgoingSocketSet.contains(stmp)) {
                            continue;
                        }

                        SocketInfo sitmp = clientInfo.getSocketInfo(stmp);

                        if (sitmp == null) {
                            if (trace.isEnabled(DEBUG)) {
                                trace.debug("CSOutboundMsgProcessor: socketInfo is null " +
                                                    stmp.toString());
                            }
                        } else {
                            // 0x80: supervisor service granted
                            if ((sitmp.getServicesGranted() & 0x80) != 0) {

                                outgoingSocketSet.add(stmp);

                                if (trace.isEnabled(XDEBUG4)) {
                                    trace.debug(XDEBUG4, "Sending Supervisor Events to Socket with client ID: " +
                                                                  sitmp.getClientID());
                                }

                            }
                        }
                    }

                }

                // Each chosen socket gets its own MsgHandler task on its own executor, all sharing
                // the one marshalled message; sockets with no info or no executor are skipped with
                // no log.
                if (!outgoingSocketSet.isEmpty()) {

                    if (trace.isEnabled(DEBUG)) {
                        StringBuffer tmpBuf = new StringBuffer(
                                "OutboundMessageprocessor : sending msg : { ").append(outgoingMsg.paramString()).append(
                                " to various sockets } ");
                        trace.debug(tmpBuf.toString());
                    }

                    Iterator i = outgoingSocketSet.iterator();
                    SocketInfo outSocketInfo = null;
                    Socket outSocket = null;

                    while (i.hasNext()) {
                        outSocket = (Socket) i.next();
                        outSocketInfo = clientInfo.getSocketInfo(outSocket);
                        // Reset for every socket so a missing info cannot reuse the previous
                        // socket's executor or stream.
                        exe = null;
                        outStream = null;
                        if (outSocketInfo != null) {
                            exe = outSocketInfo.getExecutor();
                            outStream = outSocketInfo.getOutputStream();
                        }

                        if (exe != null) {
                            exe.execute("PROCESS_CTI_MGR_EVENT",
                                        new MsgHandler(outgoingMsg, outStream, outSocket));

                            if (trace.isEnabled(XDEBUG)) {
                                trace.debug(XDEBUG, "OutboundMessageprocessor : Q size after posting msg : { "
                                                            + outgoingMsg.paramString() + "} to socket: " + CRACTIServer.printSocket(
                                                outSocket) + " is : " + outSocketInfo.getExecQueue().size());
                            }
                        }
                    }
                }
            }
        } catch (IOException ioe) {
            trace.log("MSG_PROCESSING_EXCEPTION", new Object[]{
                    "OutboundMsgProcessor: IOException while processing msg in outboundmsg processor",
                    msg.getDescription(), ioe});
        } catch (InterruptedException ie) {
            trace.log("MSG_PROCESSING_EXCEPTION", new Object[]{
                    "OutboundMsgProcessor: InterruptedException while processing msg in outboundmsg processor",
                    msg.getDescription(), ie});
        } catch (CRACTIInvalidMessageException ime) {
            trace.log("MSG_PROCESSING_EXCEPTION", new Object[]{
                    "OutboundMsgProcessor: CRACTIInvalidMessageException while processing msg in outboundmsg processor",
                    msg.getDescription(), ime});
        }
    }

    // Check if socket is from ccx cluster nodes & from Finesse Client.
    // If yes, only then , return true.
    private boolean isCoresidentFinesseSocket(Socket socket) {
        // True only when the socket is registered and both client flags on its info are set; an
        // unregistered socket gives false.
        SocketInfo sinfo =  clientInfo.getSocketInfo(socket);
        boolean result = false;

        if (sinfo != null && sinfo.isCTIClientFromCCXClusterNodes() && sinfo.isFinesseCTIClient()) {
            StringBuilder builder = new StringBuilder();
            builder.append("isCoresidentFinesseSocket: sinfo: ")
                   .append(sinfo)
                   .append(" isCTIClientFromCCXClusterNodes: ")
                   .append(sinfo.isCTIClientFromCCXClusterNodes())
                   .append(" isFinesseCTIClient: ")
                   .append(sinfo.isFinesseCTIClient());
            trace.debug(DEBUG, builder.toString());
            result = true;
        }

        trace.debug(DEBUG, "isCoresidentFinesseSocket return " + result);
        return result;
    }

    // Picks another coresident Finesse bridge mode socket as the agent's alternate.
    private void setAlternateFinesseSocket(Vector<Socket> bridgeModeSockets, AgentInfo agentInfo) {

        // Does nothing when an alternate is already set, the agent has no active socket, or there
        // are no bridge mode sockets. Otherwise it takes the first bridge mode socket, in list
        // order, that differs from the active one, provided both that socket and the active socket
        // pass isCoresidentFinesseSocket. If none qualifies, the alternate stays null.
        Socket           updatedAgentSocket = agentInfo.getSocket();
        Socket           alternateFinesseSocket = agentInfo.getAlternateFinesseSocket();

        if (alternateFinesseSocket == null && updatedAgentSocket != null && bridgeModeSockets != null) {
            for (Socket s : bridgeModeSockets) {
                if (!updatedAgentSocket.equals(s) && isCoresidentFinesseSocket(s) && isCoresidentFinesseSocket(updatedAgentSocket)) {
                    agentInfo.setAlternateFinesseSocket(s);
                    trace.debug(DEBUG, "setAlternateFinesseSocket : agentID:" + agentInfo.getAgentID()
                                + ", agentSocket:" + agentInfo.getSocket() +
                                                        ", agentAlternateSocket:" + agentInfo.getAlternateFinesseSocket());
                    return;
                }
            }
        }
    }

    /**
     * True only when the socket's message-to-mask table has the message type as a key; the value
     * stored under that key is not read. An unregistered socket or a missing table gives false.
     */
    private boolean checkMaskMet(CRACTIMessage outgoingMsg, Socket socket) {
        SocketInfo socketinfo = clientInfo.getSocketInfo(socket);

        if (socketinfo != null) {
            Hashtable mMask = socketinfo.getMsgToMask();

            if (mMask != null) {
                return mMask.containsKey(outgoingMsg.mhdr.type);
            }
        }

        return false;
    }

    /**
     * Gives false for any type other than 30, a null socket or an unregistered socket. Otherwise
     * the socket info decides from its own agent state mask and the event; the cast requires type
     * 30 messages to be CRACTIAgentStateEvent instances.
     */
    private boolean checkAgentStateMaskMet(CRACTIMessage outgoingMsg, Socket socket)
            throws CRACTIInvalidMessageException {
        // type 30: agent state event
        if (outgoingMsg.mhdr.type == 30) {
            if (socket != null) {
                SocketInfo socketinfo = clientInfo.getSocketInfo(socket);

                if (socketinfo == null) {
                    if (trace.isEnabled(DEBUG)) {
                        trace.debug(DEBUG, "OutboundMsgProcessor.checkAgentStateMaskMet: null socketinfo " +
                                                   socket.toString());
                    }

                    return (false);
                }

                int agentStateMask = socketinfo.getAgentStateMask();
                return (socketinfo.requestAgentStateEvent(agentStateMask, (CRACTIAgentStateEvent) outgoingMsg));
            }
        }

        return false;
    }

    /**
     * For a forced state 2 event, waits on each other agent sharing the extension whose socket
     * still has a pending logoff, with the same growing 1 to 5 second waits as the relogin path.
     * It changes no table entries. An interrupt restores the flag and breaks only the inner loop;
     * each later wait then throws again at once, so no further time is spent.
     */
    private void checkAndHandleSharedExt(CTIAgentStateEventMsg agentStateMsg) {
        agentStateMsg.getSocket();
        String agentDN = agentStateMsg.getAgentExtension();
        agentStateMsg.getAgentID();
        int agentState = agentStateMsg.getAgentState();
        boolean isForced = agentStateMsg.getForcedFlag();

        // A null list means no other agent shares the extension, so there is nothing to wait for.
        List list = clientInfo.getOtherAgentWithSharedExtFromAgentInfo(agentDN);

        if (list == null) {
            return;
        }

        AgentInfo otherAgtInfo = null;

        for (int i = 0; i < list.size(); i++) {
            otherAgtInfo = (AgentInfo) list.get(i);

            if (otherAgtInfo != null) {
                // same wait as the relogin handling in processMsg
                if (agentState == 2 && isForced) {
                    Socket otherAgentSocket = otherAgtInfo.getSocket();

                    SocketInfo sInfo = clientInfo.getSocketInfo(otherAgentSocket);

                    if (sInfo != null) {
                        int j = 1;

                        while (sInfo.getLogOffToBeProcessed() && j < 6) {
                            try {
                                if (trace.isEnabled(XDEBUG2)) {
                                    trace.debug(XDEBUG2, "OutboundMsgProcessor found logoff msg not processed yet!");
                                }

                                wait(1000 * j);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                                break;
                            }

                            j++;
                        }

                        if (j == 6 && trace.isEnabled(DEBUG)) {
                            trace.debug(DEBUG, "OutboundMsgProcessor found logoff msg not processed for 15 seconds!");
                        }
                    }
                }
            }
        }
    }
}
