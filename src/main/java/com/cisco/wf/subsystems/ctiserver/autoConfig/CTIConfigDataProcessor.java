/*
 * Runs automatic configuration for each CTI client socket. Inbound open, close, key, config and
 * team-config requests drive two state machines per ConfigInfo: config goes idle, ready, key
 * exchange, update, and team config goes idle, ready, update. Bulk loads of current configuration
 * go to one client, and incremental change events go to every subscribed client, each framed by a
 * begin event and an end event. Every inbound message except the open request runs on one
 * AUTOCONFIG executor, whose start time and socket let checkStuck reset a hung client. A
 * per-client accumulate semaphore holds back broadcasts while a bulk load runs, and outbound sends
 * pass through ConfigMsgHandler tasks on each socket's executor, which decide at run time whether
 * the client's state and flags allow the message.
 */
package com.cisco.wf.subsystems.ctiserver.autoConfig;

import com.cisco.Ged188.io.CRACTIAgentTeamConfigEvent;
import com.cisco.Ged188.io.CRACTICloseReq;
import com.cisco.Ged188.io.CRACTIConfigAgentEvent;
import com.cisco.Ged188.io.CRACTIConfigBeginEvent;
import com.cisco.Ged188.io.CRACTIConfigDeviceEvent;
import com.cisco.Ged188.io.CRACTIConfigEndEvent;
import com.cisco.Ged188.io.CRACTIConfigEventMessage;
import com.cisco.Ged188.io.CRACTIConfigKeyEvent;
import com.cisco.Ged188.io.CRACTIConfigRequestEvent;
import com.cisco.Ged188.io.CRACTIConfigRequestKeyEvent;
import com.cisco.Ged188.io.CRACTIConfigServiceEvent;
import com.cisco.Ged188.io.CRACTIConfigSkillGroupEvent;
import com.cisco.Ged188.io.CRACTIConfigTerminalEvent;
import com.cisco.Ged188.io.CRACTIInvokeMessage;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIOpenConf;
import com.cisco.Ged188.io.CRACTIOpenReq;
import com.cisco.Ged188.io.CRACTIOutputStream;
import com.cisco.Ged188.io.CRACTISystemEvent;
import com.cisco.Ged188.io.CRACTITeamConfigConf;
import com.cisco.Ged188.io.CRACTITeamConfigEvent;
import com.cisco.Ged188.io.CRACTITeamConfigMessage;
import com.cisco.Ged188.io.CRACTITeamConfigReq;
import com.cisco.Ged188.io.MakeBlock;
import com.cisco.app.ApplicationCfg;
import com.cisco.call.CallApplicationTriggerConfig;
import com.cisco.call.CallControlGroupConfig;
import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.crs.jtapi.JTAPICallControlGroupConfig;
import com.cisco.crs.rmcm.ACMIAutoConfig;
import com.cisco.executor.QueuedExecutor;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.ctiserver.CRACTIServer;
import com.cisco.wf.subsystems.ctiserver.ClientInfoTable;
import com.cisco.wf.subsystems.ctiserver.InboundMsg;
import com.cisco.wf.subsystems.ctiserver.LinkedQueue1;
import com.cisco.wf.subsystems.ctiserver.Mnemonics;
import com.cisco.wf.subsystems.ctiserver.MsgHandler;
import com.cisco.wf.subsystems.ctiserver.SocketInfo;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIAgentTeamConfigEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIFailureConfMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIFailureEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrConfigAgentEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrConfigBeginEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrConfigDeviceEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrConfigEndEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrConfigKeyEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrConfigServiceEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrConfigSkillGroupEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrConfigTerminalEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrTeamConfigConfMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrTeamConfigEventMsg;
import com.cisco.wf.subsystems.events.AgentTeamAddedEvent;
import com.cisco.wf.subsystems.events.AgentTeamDeletedEvent;
import com.cisco.wf.subsystems.events.AgentTeamEvent;
import com.cisco.wf.subsystems.events.AgentTeamModifiedEvent;
import com.cisco.wf.subsystems.events.ApplicationEvent;
import com.cisco.wf.subsystems.events.CTIPortGroupEvent;
import com.cisco.wf.subsystems.events.ConfigEvent;
import com.cisco.wf.subsystems.events.EsdEvent;
import com.cisco.wf.subsystems.events.RoutePointEvent;
import com.cisco.wf.subsystems.events.RsrcEvent;
import com.cisco.wf.subsystems.events.TerminalEvent;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.AgentTeam;
import com.cisco.wf.subsystems.rmcm.ESD;
import com.cisco.wf.subsystems.rmcm.RIMgr;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;
import com.cisco.wf.subsystems.rmcm.TerminalsInfoCache;
import com.google.common.base.Optional;

import java.io.IOException;
import java.net.Socket;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * There is one instance per process, built lazily by instance() from the CTI server's client
 * table, outbound queue and trace log. destroy() clears it, so the next instance() call builds a
 * fresh processor with a new inbound queue and executor.
 */
public class CTIConfigDataProcessor implements LogLevels, LogRealTimeFailures, Mnemonics
{
    /**
     * Maps each client socket to its SocketInfo, which supplies the ConfigInfo state, the
     * per-socket executor and the output stream. It also lists the sockets registered under a
     * given mask, which is how broadcasts and error resets find their targets.
     */
    private ClientInfoTable clientInfo;
    private Log trace;

    private MsgQ csOutboundMsgQ = null; // This is where outbound stuff goes (to the client)
    /**
     * Kept as a field so checkStuck can start a replacement executor on the same queue, letting
     * messages queued behind a hung task still be processed. destroy() drops the reference.
     */
    private LinkedQueue1 configMsgQ = null; // Inbound has its own queue.
    /**
     * Loaded lazily by checkConfigKey and reloaded on every GenerateBeginEvent. It is read by the
     * key-exchange step on the inbound thread and written from the change-event path, so volatile
     * keeps the latest reference visible across those threads.
     */
    private volatile ACMIAutoConfig configKeys = null; // Config keys

    /**
     * Action codes for change events. They are compared in the process*Event methods and passed
     * unchanged into the outbound message constructors. GenerateAgentEvents takes a separate type
     * argument in which 0 marks the first block of a bulk-upload agent.
     */
    public static final int ADD = 0;
    public static final int CHANGE = 1;
    public static final int DELETE = 2;

    /**
     * Source of current agents, CSQs, applications, route points, port groups and teams. Both bulk
     * loads and change events read it, so a change event reports the configuration as it stands
     * when the event is processed, not as it was when the event fired.
     */
    private CRSCTIConfiguration configData;

    /**
     * Runs InboundConfigMsgProcessor tasks taken from configMsgQ, so inbound config messages from
     * all clients are handled one at a time in arrival order. checkStuck may replace this
     * reference with a new executor on the same queue.
     */
    private QueuedExecutor inboundExecutor = null;

    // Date and socket for any inbound config thread we're waiting for.
    // This will be used for debugging to see what thread is stuck when we hang up.
    private volatile long lastMsgTime = Long.MAX_VALUE;
    /**
     * lastMsgTime equal to Long.MAX_VALUE means no inbound task is running. The running task sets
     * both fields at its start and clears both in its finally block, and checkStuck clears them
     * when it gives up on a task.
     */
    private volatile Socket lastSocket = null;

    /**
     * While false, processConfigurationEvent drops every change event at once. Nothing replays the
     * dropped events later; a client sees them only through a later bulk upload.
     */
    private volatile boolean bOnline = false;

    // keep track of the state of configuration for cti-drivers.
    private static CTIConfigDataProcessor configDataProc = null;

    /**
     * The inbound queue is created inside the executor constructor call and assigned to configMsgQ
     * at the same time. The field therefore refers to the very queue this executor drains, which
     * checkStuck relies on when it builds a replacement.
     */
    private CTIConfigDataProcessor(ClientInfoTable clientInfotable, MsgQ outbound, Log tracelog)
    {
        clientInfo = clientInfotable;
        trace = tracelog;
        csOutboundMsgQ = outbound;

        configData = CRSCTIConfiguration.instance();

        inboundExecutor = new QueuedExecutor("AUTOCONFIG", trace, configMsgQ = new LinkedQueue1());
    }

    /*
     * Thread-Safe Singleton pattern.
     */
    public static synchronized CTIConfigDataProcessor instance() throws Error
    {
        // Synchronizing on the class makes the check and the creation atomic, so concurrent first
        // callers get the same instance. If the CTI server has not yet built its client table,
        // outbound queue or trace log, an Error is thrown and nothing is stored, so a later call
        // can try again.
        if (null == configDataProc)
        {
            ClientInfoTable clientInfotable = CRACTIServer.instance().getClientInfoTable();
            MsgQ outbound = CRACTIServer.instance().getCSOutboundMsgQ();
            Log tracelog = CRACTIServer.instance().getTraceObject();

            if (null == clientInfotable || null == outbound || null == tracelog)
                throw new Error("CTIConfigDataProcess is initialized too early");

            configDataProc = new CTIConfigDataProcessor(clientInfotable, outbound, tracelog);
            if (tracelog.isEnabled(XDEBUG))
            {
                tracelog.debug(
                        XDEBUG, "CTIConfigDataProcessor is initialized.");
            }
        }
        return configDataProc;
    }

    /**
     * Only enables forwarding of later change events; the state machines and bulk loads do not
     * look at this flag.
     */
    public void online()
    {
        trace.debug(DEBUG, "CTIConfigDataProcessor.online()");
        bOnline = true;
    }

    public void offline()
    {
        trace.debug(DEBUG, "CTIConfigDataProcessor.offline()");
        bOnline = false;
    }

    /**
     * Stops the inbound executor at once and forgets the singleton, so the next instance() call
     * builds a new processor. ConfigInfo states of connected clients are not touched here.
     */
    public void destroy()
    {
        if (inboundExecutor != null)
        {
            inboundExecutor.shutdownNow();
            configMsgQ = null;
        }
        configDataProc = null;
    }

    /**
     * Loads the auto-config key object on first use and caches it. If loading throws, the error is
     * logged, false is returned and the field stays null, so the next call tries again. Once
     * loaded, the object is not reloaded here; only GenerateBeginEvent refreshes it.
     */
    private boolean checkConfigKey()
    {
        try
        {
            if (configKeys == null)
                configKeys = ACMIAutoConfig.getACMIAutoConfig();
        }
        catch (Exception e)
        {
            trace.debug(DEBUG, "Error retreiving ACMIAutoConfig object " + e);
            CRACTIServer.printStackTrace(e);
        }
        return (null != configKeys);
    }

    /**
     * Watchdog for the shared inbound thread. It returns the socket whose message has been in
     * progress longer than timeout milliseconds, or null when idle or still in time. For example,
     * a task started at 10000 and checked at 40500 with a timeout of 30000 has run 30500 ms, more
     * than 30000, so the client is reset and its socket returned.
     */
    public Socket checkStuck(long timeout)
    {
        if (trace.isEnabled(XDEBUG4))
            trace.debug(XDEBUG4,
                    "CTIConfigDataProcessor.checkStuck: check for stuck thread" +
                    " at "+ (new Date()).toString() +
                    (lastMsgTime != Long.MAX_VALUE ?
                            " last msg stamp: "+(new Date(lastMsgTime)).toString() : "") +
                            " timeout: "+timeout);

        // Reads the volatile socket once into a local, so the null check and every later use see
        // the same value even if the running task finishes and clears the field meanwhile.
        Socket s = lastSocket;
        if (lastMsgTime == Long.MAX_VALUE || s == null) return null;

        if ((new Date()).getTime() - lastMsgTime > timeout)
        {
            if (trace.isEnabled(DEBUG))
                trace.debug(DEBUG,
                        "CTIConfigDataProcessor.checkStuck: reset auto-config due to" +
                        " stuck inbound msg thread for " + s.toString());
            // Clears the markers before acting, so a later watchdog pass does not reset the same
            // message again while the interrupted task is still unwinding.
            lastMsgTime = Long.MAX_VALUE;
            lastSocket = null;

            SocketInfo sock_info = clientInfo.getSocketInfo(s);
            if (sock_info != null)
            {
                // cluster-node and Finesse clients keep their config as is
                if (sock_info.isCTIClientFromCCXClusterNodes() || sock_info.isFinesseCTIClient())
                {
                    if (trace.isEnabled(DEBUG))
                        trace.debug(DEBUG, "CTIConfigDataProcessor.checkStuck - not calling recreateConfig "
                                + "for client finesse");
                }
                else
                {
                    if (trace.isEnabled(DEBUG))
                        trace.debug(DEBUG, "CTIConfigDataProcessor.checkStuck - calling recreateConfig for "
                                + "client: " + sock_info.getClientID());

                    sock_info.recreateConfig();
                    csOutboundMsgQ.post(new CTIFailureEventMsg(s,
                            96,
                            "Server resets auto-config due to stuck timeout."));
                }
            }

            // Interrupt current inbound msg which is in stuck state
            try
            {
                // Interrupting the executor thread lets a task blocked in a sleep or wait give up.
                // The task ignores InterruptedException, because the reset and the notice have
                // already been done here, and its finally block clears the markers again.
                inboundExecutor.getThread().interrupt();
            }
            catch (Exception e)
            {
                trace.debug(DEBUG,
                        "CTIConfigDataProcessor(checkStuck): interrupted - "+e.toString());
                CRACTIServer.printStackTrace(e);
            }

            // create new queued-executor on the same config message queue,
            // over-writing the old one
            inboundExecutor = new QueuedExecutor("AUTOCONFIG", trace, configMsgQ);

            // Returns the reset socket so the caller can act on that client as well; null from
            // either return below means nothing was reset.
            return s;
        }
        return null;
    }

    /**
     * Per-client watchdog for a client that has stopped answering during accumulation. currTime
     * and timeout are in milliseconds. While no accumulation is running, the start time reads
     * Long.MAX_VALUE, as the trace branch shows, so currTime minus it is negative and no reset
     * happens. For example, a start at 5000, currTime 70000 and timeout 60000 give 65000 > 60000,
     * so the client is reset and told with failure event 96.
     */
    public void checkStuck(long currTime, long timeout,  SocketInfo socketInfo)
    {
        ConfigInfo ci = socketInfo.getConfigInfo();

        if (ci != null && trace.isEnabled(XDEBUG4))
            trace.debug(XDEBUG4,
                    "CTIConfigDataProcessor.checkStuck: check for stuck client" +
                    " at "+ (new Date(currTime)).toString() +
                    (ci.getLastAccumulateTime() != Long.MAX_VALUE ?
                            " start time: "+(new Date(ci.getLastAccumulateTime())).toString() :
                                " not started") +
                                ", timeout: "+timeout);

        if (ci != null && currTime - ci.getLastAccumulateTime() > timeout)
        {
            if (trace.isEnabled(DEBUG))
                trace.debug(DEBUG,
                        "CTIConfigDataProcessor.checkStuck: reset auto-config due to" +
                        " missing client response for " + ci.getSocket().toString());
            ci.reset();
            csOutboundMsgQ.post(new CTIFailureEventMsg(ci.getSocket(),
                    96,
                    "Server resets auto-config due to stuck timeout."));
        }
    }

    /**
     * Entry point for every inbound config message. An open request is handled right here on the
     * caller's thread, so both state machines have left idle for that socket before this method
     * returns. Every other message is queued to the AUTOCONFIG executor. If anything throws,
     * including the hand-off to the executor, the client's ConfigInfo is reset and failure event
     * 96 is posted.
     */
    public void processACMIConfigMessage(InboundMsg msg)
    {
        // A null message is dropped before any logging, because the trace lines below dereference
        // it.
        if (msg == null) return;

        if (trace.isEnabled(XDEBUG))
            trace.debug(XDEBUG,
                    "CTIConfigDataProcessor.processACMIConfigMessage for msg - "+
                    msg.getMsg().paramString()+" & socket - "+CRACTIServer.printSocket(msg.getSocket()));
        try
        {
            // an OPENREQ is processed right away on this thread
            if (msg.getMsg() instanceof CRACTIOpenReq)
                processInboundConfigMsg(msg.getMsg(), msg.getSocket());
            else {
                if (trace.isEnabled(XDEBUG))
                    trace.debug(XDEBUG,
                            "CTIConfigDataProcessor.processACMIConfigMessage: giving message to " +
                            "inboundExecutor - "+msg.getMsg().paramString());
                // do the rest of message processing in a separate thread
                inboundExecutor.execute("AUTOCONFIG_INBOUND",
                        new InboundConfigMsgProcessor(this, msg, trace));
            }
        }
        catch (Exception e)
        {
            trace.debug(DEBUG,
                    "CTIConfigDataProcessor.processACMIConfigMessage: caught exception - "+e.toString());
            CRACTIServer.printStackTrace(e);

            // Recovery looks up the socket's ConfigInfo again, because the exception may have come
            // before or after the state change. If no SocketInfo exists the failure event is still
            // posted.
            Socket s = msg.getSocket();
            SocketInfo sock_info = clientInfo.getSocketInfo(s);
            if (sock_info != null)
            {
                ConfigInfo config_info = sock_info.getConfigInfo();
                if (config_info != null)
                    config_info.reset();
            }
            csOutboundMsgQ.post(new CTIFailureEventMsg(s,
                    96,
                    "Server resets auto-config due to exception in inbound msg processing."));
        }
    }

    /**
     * Wraps one inbound message as a task for the AUTOCONFIG executor. The class is static, so it
     * reaches the processor's private fields through the reference it was given rather than
     * through an enclosing instance.
     */
    private static class InboundConfigMsgProcessor implements Runnable
    {
        private CTIConfigDataProcessor configDataProc;
        private InboundMsg inMsg;
        private Log logTrace;
        InboundConfigMsgProcessor(CTIConfigDataProcessor config_data_proc,
                InboundMsg msg, Log trace)
        {
            configDataProc = config_data_proc;
            inMsg = msg;
            logTrace = trace;
        }
        /**
         * Stamps the start time and socket for the watchdog, then runs the message through the
         * state machines. An interrupt from checkStuck ends the task quietly, because the watchdog
         * has already reset and notified the client. Any other exception resets that client's
         * ConfigInfo and posts failure event 96. The finally block always clears the markers, so a
         * finished task is never reported as stuck.
         */
        public void run()
        {
            try
            {
                if (logTrace.isEnabled(XDEBUG))
                    logTrace.debug(XDEBUG,
                            "CTIConfigDataProcessor.InboundConfigMsgProcessor for msg - "+
                            inMsg.getMsg().paramString()+" & socket - "+
                            CRACTIServer.printSocket(inMsg.getSocket()));

                // let watcher thread know we started processing this one.
                configDataProc.lastMsgTime = (new Date()).getTime();
                configDataProc.lastSocket = inMsg.getSocket();

                // processInboundConfigMsg can block, for example in a bulk upload that takes the
                // processor's monitor, and this is the wait the watchdog measures.
                configDataProc.processInboundConfigMsg(inMsg.getMsg(), inMsg.getSocket());
            }
            catch (InterruptedException e)
            {
                // we could have interrupted any sleeps in IO-messaging
            }
            catch (Exception e)
            {
                // The socket is taken from the wrapped message, not from lastSocket, because
                // checkStuck may have cleared that field while this task was running.
                Socket s = inMsg.getSocket();
                SocketInfo sock_info = configDataProc.clientInfo.getSocketInfo(s);
                if (sock_info != null)
                {
                    ConfigInfo config_info = sock_info.getConfigInfo();
                    if (config_info != null)
                        config_info.reset();
                }
                // post any appropriate response message
                // to clientcom executor's response queue.
                configDataProc.csOutboundMsgQ.post(new CTIFailureEventMsg(
                        s,
                        96,
                        "Server resets auto-config due to exception in generating response."));

                configDataProc.trace.debug(DEBUG,
                        "CTIConfigDataProcessor.InboundConfigMsgProcessor.run: caught exception - "+
                        e.toString());
                CRACTIServer.printStackTrace(e);
            }
            finally
            {
                // reset values so watcher thread (if any) will stop watching
                configDataProc.lastMsgTime = Long.MAX_VALUE;
                configDataProc.lastSocket = null;
            }
        }
    }

    /**
     * Messages from a socket without a SocketInfo or ConfigInfo are dropped without a reply. Under
     * the ConfigInfo lock the message goes through the config machine first and then the team
     * machine. Each machine ignores the message types the other owns, while open and close act on
     * both. This is the same lock processConfigurationMsg and processAccumulatedEvents take, so a
     * broadcast cannot interleave with a state transition for that client.
     */
    private void processInboundConfigMsg(CRACTIMessage msg, Socket s) throws Exception
    {
        if (trace.isEnabled(XDEBUG))
            trace.debug(XDEBUG,
                    "CTIConfigDataProcessor.processInboundConfigMsg for msg - "+
                    msg.paramString()+" & socket - "+CRACTIServer.printSocket(s));

        ConfigInfo config_info = null;
        SocketInfo sock_info = clientInfo.getSocketInfo(s);

        if (sock_info != null)
        {
            config_info = sock_info.getConfigInfo();
            if (config_info != null)
            {
                synchronized (config_info)
                {
                    // run the message through both the config and the
                    // team config state machines
                    configMsgStateTransition(config_info, msg, s);
                    configTeamMsgStateTransition(config_info, msg, s);
                }
            }
        }
    }

    /**
     * Releases one hold on the client's accumulate semaphore. When the count reaches 0, each held
     * event is sent in arrival order through sendConfigMessage and the list is cleared. For
     * example, if a key exchange holds one count and an agent-team load a second, the first
     * release leaves 1 and sends nothing, and the second reaches 0 and flushes. Each increment
     * needs exactly one matching call here.
     */
    private void processAccumulatedEvents(ConfigInfo ci)
    {
        // Java monitors are reentrant, so callers that already hold this lock, such as the state
        // machines, can call here safely.
        synchronized (ci)
        {
            ci.decrementAccumulateSemaphore();
            if (ci.getAccumulateSemaphore() == 0)
            {
                ArrayList event_list = ci.getAccumulatedEvents();
                if (event_list != null)
                {
                    Socket s = ci.getSocket();
                    for (int i=0;i<event_list.size();i++)
                        sendConfigMessage((CRACTIMessage)event_list.get(i),  s);
                    ci.clearAccumulatedEvents();
                }
            }
        }     // end of locking accumulate eventlist
    }

    // assertion must be called after acquiring lock on ConfigInfo object
    private void configMsgStateTransition(ConfigInfo config_info, CRACTIMessage msg, Socket s)
    {
        // Ignore msgs coming in for a state
        if (!((msg instanceof CRACTIOpenReq) ||
                (msg instanceof CRACTICloseReq) ||
                (msg instanceof CRACTIConfigEventMessage)))
            return;

        // States are 0 idle, 1 ready after an open, 2 key exchange, and 3 update. The state is
        // read once, changed in a local variable, any reply is posted, and only then is the state
        // written back. Messages that are not an open, a close or a config event message were
        // already returned above, so they never produce a failure reply from this machine.
        CTIMgrMsg outgoingMsg = null;
        int state = config_info.getConfigState();
        if (trace.isEnabled(DEBUG))
        {
            trace.debug(
                    " config state = "+state+" for socket "+CRACTIServer.printSocket(s));
        }
        switch (state)
        {
        // Only an open request leaves idle. Anything else gets a failure with status 2: a
        // confirmation carrying the request's invoke id when the message is an invoked request,
        // otherwise an unsolicited failure event. Every state below uses the same fallback with
        // its own text.
        case 0: // CONFIG_IDLE
            if (msg instanceof CRACTIOpenReq)
            {
                CRACTIOpenReq open_req = (CRACTIOpenReq) msg;
                // Open-request bits map to flags as follows: servicesRequested 0x40000 turns
                // config events on at all; configMsgMask bit 1 is agent, 2 skill group, 4 service,
                // 8 device, 0x10 terminal; callMsgMask 0x800000 is agent team. For example,
                // configMsgMask 0x0D sets agent, service and device and leaves skill group and
                // terminal off. DoBulkUpload's request mask uses a different order: service 1,
                // skill group 2, agent 4, device 8.
                config_info.setConfigEventFlag((0 != (open_req.servicesRequested & 0x40000)));
                config_info.setConfigServiceEventFlag((0 != (open_req.configMsgMask & 4)));
                config_info.setConfigSkillGroupEventFlag((0 != (open_req.configMsgMask & 2)));
                config_info.setConfigAgentEventFlag((0 != (open_req.configMsgMask & 1)));
                config_info.setConfigDeviceEventFlag((0 != (open_req.configMsgMask & 8)));
                config_info.setConfigTerminalEventFlag((0 != (open_req.configMsgMask & 0x10)));
                config_info.setAgentTeamConfigEventFlag((0 != (open_req.callMsgMask & 0x800000)));

                state = 1;
            }
            else
            {
                // out-bound for ignoring an invoked request in an invalid state
                if (msg instanceof CRACTIInvokeMessage)
                {
                    // send failure confirmation if it's invoked message
                    outgoingMsg = new CTIFailureConfMsg(
                            ((CRACTIInvokeMessage)msg).invokeId,
                            2,
                            s);
                }
                else
                    // out-bound for failure event on invalid msg
                    outgoingMsg = new CTIFailureEventMsg(s,
                            2,
                            "Invalid message type in CONFIG_IDLE state");

            }
            break;

        // Close returns to idle. A key request moves to key exchange only when config events are
        // on, the customer id is 0, the key object can be loaded and the peripheral is online.
        case 1: // CONFIG_READY
            if (msg instanceof CRACTICloseReq)
            {
                state = 0;
            }
            else if (msg instanceof CRACTIConfigRequestKeyEvent)
            {
                // The conditions are evaluated left to right, so checkConfigKey runs only after
                // the flag and customer-id checks pass, and the peripheral check runs last.
                if (config_info.getConfigEventFlag() &&
                        ((CRACTIConfigRequestKeyEvent)msg).customerID == 0 &&
                        checkConfigKey() &&
                        ((SubsystemRmCm.instance()).isCTIPeripheralOnline()))
                {
                    // -1 marks a category the client did not subscribe to, and it stays -1 in the
                    // key event. Subscribed categories get the current stored key, without a bump.
                    long AppConfigKey = -1;
                    long CSQConfigKey = -1;
                    long AgentConfigKey = -1;
                    long DeviceConfigKey = -1;

                    // Increment accumulate semaphore to prevent further events for this client from being sent until the client request config data
                    config_info.incrementAccumulateSemaphore();

                    if (config_info.getConfigServiceEventFlag())
                        AppConfigKey = configKeys.getAppKey();
                    if (config_info.getConfigSkillGroupEventFlag())
                        CSQConfigKey = configKeys.getCSQKey();
                    if (config_info.getConfigAgentEventFlag())
                        AgentConfigKey = configKeys.getAgtKey();
                    if (config_info.getConfigDeviceEventFlag())
                        DeviceConfigKey = configKeys.getDevKey();
                    outgoingMsg = new CTIMgrConfigKeyEventMsg(s, AppConfigKey, CSQConfigKey, AgentConfigKey, DeviceConfigKey,
                            0);

                    // The semaphore hold taken above is released by processAccumulatedEvents when
                    // the config request is handled in key exchange. Until then, broadcasts for
                    // this client are held in its ConfigInfo.
                    state = 2;
                }
                else
                {
                    // The rejection status is chosen in order: config events off gives 1, no key
                    // object gives 2, a non-zero customer id gives 3. If none applies, the
                    // peripheral was offline and failure event 96 is sent instead. Because
                    // checkConfigKey is not reached when the customer id is non-zero, a key object
                    // never loaded before yields 2 ahead of 3. For example, flag on, keys loaded
                    // and customer 5 gives status 3.
                    int status = -1;
                    if (!config_info.getConfigEventFlag())
                        status = 1;
                    else if (configKeys == null)
                        status = 2;
                    else if (((CRACTIConfigRequestKeyEvent)msg).customerID != 0)
                        status = 3;

                    // Every status-bearing reply is a key event with all four keys at -1, so the
                    // state stays 1 and the client may ask again.
                    if(status >= 0) {
                        outgoingMsg = new CTIMgrConfigKeyEventMsg(s, -1, -1, -1, -1,
                                status );
                    }
                    else
                    {
                        outgoingMsg = new CTIFailureEventMsg(s,
                                96,
                                "Server resets auto-config due to peripheral off-line.");
                    }
                }
            }
            else
            {
                // out-bound for ignoring an invoked request in an invalid state
                if (msg instanceof CRACTIInvokeMessage)
                {
                    // send failure confirmation if it's invoked message
                    outgoingMsg = new CTIFailureConfMsg(
                            ((CRACTIInvokeMessage)msg).invokeId,
                            2,
                            s);
                }
                else
                    // out-bound for failure event on invalid msg
                    outgoingMsg = new CTIFailureEventMsg(s,
                            2,
                            "Invalid message type in CONFIG_READY state");
            }
            break;

        // Close returns to idle. A config request with config events on and customer id 0 moves to
        // update, uploads data only when its mask is non-zero, and then releases the semaphore
        // hold taken at key exchange, so events held since then are flushed after the upload has
        // been posted.
        case 2: // CONFIG_KEYEXCHANGE
            if (msg instanceof CRACTICloseReq)
            {
                state = 0;
            }
            else if (msg instanceof CRACTIConfigRequestEvent)
            {
                if (config_info.getConfigEventFlag() &&
                        ((CRACTIConfigRequestEvent)msg).customerID == 0)
                {
                    // bulk upload only when the request carries a non-zero mask
                    if (((CRACTIConfigRequestEvent)msg).cfgInfoMask != 0)
                    {
                        state = 3;
                        // The state is written before DoBulkUpload, not only at the end.
                        // ConfigMsgHandler tasks on the socket's executor read the state when they
                        // run and pass data events only in state 3, and in state 2 they pass only
                        // key and end events. Without this early write, the uploaded records could
                        // be dropped.
                        config_info.setConfigState(state);

                        DoBulkUpload(s, ((CRACTIConfigRequestEvent)msg).cfgInfoMask);
                    }
                    else
                    {
                        state = 3;
                        config_info.setConfigState(state);
                    }
                    // Decrement accumulate semaphore
                    processAccumulatedEvents(config_info);
                }
                else
                {
                    // A disabled flag gives status 1 and a non-zero customer id gives 2. The reply
                    // is an end event, which ConfigMsgHandler lets through in key exchange.
                    // Because its status is non-zero and the state is not 3, checkMask resets the
                    // client's config when the handler runs.
                    int status = -1; // remove compiler warning
                    if (!config_info.getConfigEventFlag())
                        status = 1;
                    else if (((CRACTIConfigRequestEvent)msg).customerID != 0)
                        status = 2;
                    else
                        status = 3;

                    outgoingMsg = new CTIMgrConfigEndEventMsg(s,status,"");
                }
            }
            else
            {
                // out-bound for ignoring an invoked request in an invalid state
                if (msg instanceof CRACTIInvokeMessage)
                {
                    // send failure confirmation if it's invoked message
                    outgoingMsg = new CTIFailureConfMsg(
                            ((CRACTIInvokeMessage)msg).invokeId,
                            2,
                            s);
                }
                else
                    // out-bound for failure event on invalid msg
                    outgoingMsg = new CTIFailureEventMsg(s,
                            2,
                            "Invalid message type in CONFIG_KEYEXCHANGE");
            }
            break;

        // Update is the steady state. Only a close leaves it, and any other client message in it
        // is answered with a status-2 failure.
        case 3: // CONFIG_UPDATE
            if (msg instanceof CRACTICloseReq)
            {
                state = 0;
            }
            else
            {
                // out-bound for ignoring an invoked request in an invalid state
                if (msg instanceof CRACTIInvokeMessage)
                {
                    // send failure confirmation if it's invoked message
                    outgoingMsg = new CTIFailureConfMsg(
                            ((CRACTIInvokeMessage)msg).invokeId,
                            2,
                            s);
                }
                else
                    // out-bound for failure event on invalid msg
                    outgoingMsg = new CTIFailureEventMsg(s,
                            2,
                            "Invalid message type in CONFIG_UPDATE state");
            }
            break;
        }

        // Post any outgoing msg.
        if (outgoingMsg != null) csOutboundMsgQ.post(outgoingMsg);

        // The state is written back under the ConfigInfo lock the caller holds, after any reply
        // has been posted. The early writes in key exchange are overwritten here with the same
        // value.
        config_info.setConfigState(state);
        if (trace.isEnabled(DEBUG))
            trace.debug(
                    "  new config state = "+state+" for socket "+CRACTIServer.printSocket(s));
    }

    // assertion must be called after acquiring lock on ConfigInfo object
    private void configTeamMsgStateTransition(ConfigInfo config_info, CRACTIMessage msg, Socket s)
    {
        // Ignore msgs coming in for a state
        if (!((msg instanceof CRACTIOpenReq) ||
                (msg instanceof CRACTICloseReq) ||
                (msg instanceof CRACTITeamConfigMessage)))
            return;

        // Team states are 0 idle, 1 ready after an open, and 2 update. An open moves idle to ready
        // whether or not the client asked for agent team events. The read, change, post, write
        // order matches the config machine.
        CTIMgrMsg outgoingMsg = null;
        int state = config_info.getConfigTeamState();

        if (trace.isEnabled(DEBUG))
        {
            trace.debug(
                    " config team state = "+state+" for socket "+CRACTIServer.printSocket(s));
        }

        switch (state)
        {
        case 0: // CONFIG_TEAM_IDLE
            if (msg instanceof CRACTIOpenReq)
            {
                state = 1;
            }
            else
            {
                // out-bound for ignoring an invoked request in an invalid state
                if (msg instanceof CRACTIInvokeMessage)
                {
                    // send failure confirmation if it's invoked message
                    outgoingMsg = new CTIFailureConfMsg(
                            ((CRACTIInvokeMessage)msg).invokeId,
                            2,
                            s);
                }
                else
                    // out-bound for failure event on invalid msg
                    outgoingMsg = new CTIFailureEventMsg(s,
                            2,
                            "Invalid message type in CONFIG_TEAM_IDLE state");
            }
            break;

        case 1: // CONFIG_TEAM_READY
            if (msg instanceof CRACTICloseReq)
            {
                state = 0;
            }
            else if (msg instanceof CRACTITeamConfigReq)
            {
                // A team config request is served only while the peripheral is online; otherwise
                // failure event 96 is sent and the state stays ready. configParam 1 loads every
                // team, 2 enters update with no load, and any other value gets a failure
                // confirmation with status 6.
                if ((SubsystemRmCm.instance()).isCTIPeripheralOnline())
                {
                    // update teams
                    if (((CRACTITeamConfigReq)msg).configParam == 1)
                    {
                        // Increment accumulate semaphore to prevent further events for
                        // this client from being sent until the client request config data.
                        config_info.incrementAccumulateSemaphore();
                        // The team state is written before loading, because ConfigMsgHandler
                        // passes team config messages only in team state 2, and the load's
                        // messages may run on the socket's executor before this method returns.
                        state = 2;
                        config_info.setConfigTeamState(state);
                        // DoTeamBulkLoad ends with a team config confirmation carrying this invoke
                        // id, status 0 on success and 1 on failure. The semaphore hold around it
                        // keeps broadcasts behind the loaded data.
                        DoTeamBulkLoad(((CRACTITeamConfigReq)msg).invokeId, s);

                        // Decrement accumulate semaphore
                        processAccumulatedEvents(config_info);
                    }
                    else if (((CRACTITeamConfigReq)msg).configParam == 2)
                    {
                        state = 2;
                        config_info.setConfigTeamState(state);
                    }
                    else
                    {
                        // send failure confirmation if it's invoked message
                        outgoingMsg = new CTIFailureConfMsg(
                                ((CRACTIInvokeMessage)msg).invokeId,
                                6,
                                s);
                    }
                }
                else
                {
                    // peripheral off-line: send failure event
                    outgoingMsg = new CTIFailureEventMsg(s,
                            96,
                            "Server resets team config due to peripheral off-line.");
                }
            }
            else
            {
                // out-bound for ignoring an invoked request in an invalid state
                if (msg instanceof CRACTIInvokeMessage)
                {
                    // send failure confirmation if it's invoked message
                    outgoingMsg = new CTIFailureConfMsg(
                            ((CRACTIInvokeMessage)msg).invokeId,
                            2,
                            s);
                }
                else
                    // out-bound for failure event on invalid msg
                    outgoingMsg = new CTIFailureEventMsg(s,
                            2,
                            "Invalid message type in CONFIG_TEAM_READY state");
            }
            break;

        // Only a close leaves team update; further team requests get a status-2 failure.
        case 2: // CONFIG_TEAM_UPDATE
            if (msg instanceof CRACTICloseReq)
            {
                state = 0;
            }
            else
            {
                // out-bound for ignoring an invoked request in an invalid state
                if (msg instanceof CRACTIInvokeMessage)
                {
                    // send failure confirmation if it's invoked message
                    outgoingMsg = new CTIFailureConfMsg(
                            ((CRACTIInvokeMessage)msg).invokeId,
                            2,
                            s);
                }
                else
                    // out-bound for failure event on invalid msg
                    outgoingMsg = new CTIFailureEventMsg(s,
                            2,
                            "Invalid message type in CONFIG_TEAM_UPDATE state");
            }
            break;
        }

        // Post any outgoing msg.
        if (outgoingMsg != null) csOutboundMsgQ.post(outgoingMsg);

        // The team state is written back after any reply is posted, still under the caller's
        // ConfigInfo lock.
        config_info.setConfigTeamState(state);
        if (trace.isEnabled(DEBUG))
            trace.debug(
                    "  new config team state = "+state+" for socket "+CRACTIServer.printSocket(s));
    }

    /**
     * Inspects an open confirmation or system event meant for socket s. If the client asked for
     * agent team events and has not yet had the initial load, the load starts when the open
     * confirmation reports the peripheral online, or when the system event id is 3.
     * DoAgentTeamBulkLoad sets the initialized flag first, so the load runs at most once per
     * ConfigInfo until it is reset.
     */
    public void postProcessMessage(CRACTIMessage msg, Socket s)
    {
        if (trace.isEnabled(XDEBUG))
            trace.debug(XDEBUG,
                    "CTIConfigDataProcessor.postProcessMessage");

        ConfigInfo config_info = null;

        try
        {
            SocketInfo socketInfo =
                ((CRACTIServer.instance()).getClientInfoTable()).getSocketInfo(s);
            if (socketInfo != null)
            {
                config_info = socketInfo.getConfigInfo();
                if (config_info.getAgentTeamConfigEventFlag() &&
                        !config_info.getAgentTeamInitialized())
                {
                    if (msg instanceof CRACTIOpenConf)
                    {
                        if (((CRACTIOpenConf)msg).peripheralOnline)
                            DoAgentTeamBulkLoad(s, config_info);
                    }
                    else if (msg instanceof CRACTISystemEvent)
                    {
                        if (((CRACTISystemEvent)msg).systemEventID == 3)
                            DoAgentTeamBulkLoad(s, config_info);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // The reset and failure event are sent only when a ConfigInfo was found. An exception
            // before that lookup is only logged.
            if (config_info!= null)
            {
                config_info.reset();
                csOutboundMsgQ.post(new CTIFailureEventMsg(s,
                            96,
                            "Server resets auto-config due to exception in post processing messages."));
            }
            trace.debug(DEBUG,
                    "CTIConfigDataProcessor.postProcessMessage: caught exception - "+e.toString());
            CRACTIServer.printStackTrace(e);
        }
    }

    /**
     * Synchronized on the processor, as are DoBulkUpload and GenerateBeginEvent, so one change
     * event's begin, data and end messages are posted together and never interleave with another
     * event or a bulk upload. Events arriving while offline are dropped. Every event except
     * agent-team events is also dropped while the key object cannot be loaded.
     */
    public synchronized void processConfigurationEvent(int action,Object event)
    {
        if (trace.isEnabled(XDEBUG))
        {
            StringBuffer tmpBuf =new StringBuffer(
                    "CTIConfigDataProcessor.processConfigurationEvent: action = ");
            tmpBuf.append(action);
            trace.debug(XDEBUG, tmpBuf.toString());
            tmpBuf = null;
        }
        if (!bOnline)
        {
            trace.debug(
                    XDEBUG2, "CTIConfigDataProcessor.processConfigurationEvent: system offline");
            return;
        }

        // agent team events are handled even without config keys
        if (!checkConfigKey() && !(event instanceof AgentTeamEvent))
            return;

        if (trace.isEnabled(XDEBUG4))
        {
            StringBuffer tmpBuf = new StringBuffer();
            if (event instanceof EsdEvent)
                tmpBuf.append("  EsdEvent: ").append(((EsdEvent)event).getEsdID());
            else if (event instanceof RsrcEvent)
                tmpBuf.append("  RsrcEvent: ").append(((RsrcEvent)event).getRsrcID());
            else if (event instanceof ApplicationEvent)
                tmpBuf.append("  ApplicationEvent: ").append(((ApplicationEvent)event).getAppName());
            else if (event instanceof CTIPortGroupEvent)
                tmpBuf.append("  CTIPortGroupEvent: ").append(((CTIPortGroupEvent)event).getGroupID());
            else if (event instanceof AgentTeamEvent)
                tmpBuf.append("  AgentTeamEvent: ").append(((AgentTeamEvent)event).getAgentTeam().getTeamID());
            else
                tmpBuf.append("  Unknown event ");

            trace.debug(XDEBUG4, tmpBuf.toString());
            tmpBuf = null;
        }

        try {
            long appKey = -1;
            long csqKey = -1;
            long agtKey = -1;
            long devKey = -1;
            long terminalKey =  -1;
            Long key = null;
            Hashtable keys = null;

            // Each of the five named entries becomes its long value, or -1 when it is missing.
            // Only whether a value is -1 matters later, because GenerateBeginEvent replaces every
            // non-negative key with the key object's bumped value. For example, {agtKey=7,
            // devKey=3} gives app -1, csq -1, agt 7, dev 3, terminal -1, and a begin mask of
            // 4+8=12.
            if (event instanceof ConfigEvent)
            {
                keys = ((ConfigEvent)event).getKeys();
                // A config event without keys touches no category, so nothing at all is posted for
                // it.
                if (keys == null || keys.size() == 0)
                {
                    trace.debug(
                            XDEBUG4, "CTIConfigDataProcessor.processConfigurationEvent: no keys ");
                    return;
                }
                appKey = ((key = (Long)keys.get("appKey")) != null)?
                        (key.longValue()):
                            (-1);
                csqKey = ((key = (Long)keys.get("csqKey")) != null)?
                        (key.longValue()):
                            (-1);
                agtKey = ((key = (Long)keys.get("agtKey")) != null)?
                        (key.longValue()):
                            (-1);
                devKey = ((key = (Long)keys.get("devKey")) != null)?
                        (key.longValue()):
                            (-1);
                terminalKey = ((key = (Long)keys.get("terminalKey")) != null)?
                        (key.longValue()):
                            (-1);
                if (trace.isEnabled(XDEBUG4))
                {
                    StringBuffer tmpBuf = new StringBuffer(
                            "CTIConfigDataProcessor.keys: ");
                    tmpBuf.append(appKey).append(" ").append(csqKey).append(" ").append(
                            agtKey).append(" ").append(devKey).append(" ").append(terminalKey);
                    trace.debug(XDEBUG4, tmpBuf.toString());
                    tmpBuf = null;
                }
            }

            // Agent team events are the only branch that uses no keys. An event of a type not
            // listed here falls through and posts nothing.
            if (event instanceof EsdEvent)
                processEsdEvent(appKey, csqKey, agtKey, devKey, terminalKey, (EsdEvent) event, action);
            else if (event instanceof RsrcEvent)
                processRsrcEvent(appKey, csqKey, agtKey, devKey, terminalKey, (RsrcEvent) event, action);
            else if (event instanceof ApplicationEvent)
                processApplicationEvent(appKey, csqKey, agtKey, devKey, terminalKey, (ApplicationEvent)event, action);
            else if (event instanceof CTIPortGroupEvent)
                processCTIPortGroupEvent(appKey, csqKey, agtKey, devKey, terminalKey, (CTIPortGroupEvent)event, action);
            else if (event instanceof RoutePointEvent)
                processRoutePointEvent(appKey, csqKey, agtKey, devKey, terminalKey,(RoutePointEvent)event, action);
            else if (event instanceof AgentTeamEvent)
                processAgentTeamEvent((AgentTeamEvent)event);
            else if (event instanceof TerminalEvent) {
                processTerminalEvent(appKey, csqKey, agtKey, devKey, terminalKey, (TerminalEvent) event, action);
            }
        }
        catch (Exception e)
        {
            trace.debug(DEBUG,
                    "CTIConfigDataProcessor.processConfigurationEvent: caught exception - " +
                    e.toString());
            CRACTIServer.printStackTrace(e);
            // On failure, every client registered under either mask is considered: 128 is the mask
            // processConfigurationMsg uses for team messages and 262144 the one for all others.
            Vector socket_list1 = clientInfo.getSocketsFromMask(128);
            Vector socket_list2 = clientInfo.getSocketsFromMask(262144);

            Vector socket_list;
            if (socket_list1 == null)
            {
                // A new Vector is built so that adding the second list never modifies a Vector the
                // client table returned.
                socket_list = new Vector<Object>();
            }
            else
            {
                // reallocate the new sockets
                socket_list = new Vector<Object>(socket_list1);
            }

            if (socket_list2 != null)
                socket_list.addAll(socket_list2);

            if (socket_list != null && socket_list.size() > 0)
            {
                for (int i=0;i<socket_list.size();i++)
                {
                    Socket ss = (Socket)socket_list.get(i);

                    ConfigInfo config_info = null;
                    SocketInfo sock_info = clientInfo.getSocketInfo(ss);
                    if (sock_info != null)
                    {
                        config_info = sock_info.getConfigInfo();
                        // Only clients already receiving updates are reset: config state 3, team
                        // state 2, or agent teams initialized. A client still in the handshake is
                        // left alone.
                        if (config_info != null && (config_info.getConfigState() == 3 ||
                                config_info.getConfigTeamState() == 2 ||
                                config_info.getAgentTeamInitialized()))
                        {
                            // The ConfigInfo lock keeps this reset from interleaving with a state
                            // transition or an event flush for the same client.
                            synchronized (config_info)
                            {
                                config_info.reset();
                                csOutboundMsgQ.post(new CTIFailureEventMsg(ss,
                                        96,
                                        "Server resets auto-config due to event handling exception."));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports a skill-group change as a begin event of type 2 with bumped keys, then the
     * skill-group record when csqKey is set, then one agent record set per listed agent when
     * agtKey is set, then an end event with status 0. An exception after the begin posts an end
     * event with status 3. For a delete, the record is built from the event's own name, id and
     * type with every other field empty, instead of from the event source.
     */
    private void processEsdEvent(long appKey,
            long csqKey,
            long agtKey,
            long devKey,
            long terminalKey,
            EsdEvent csqEvent,
            int action) {
        ESD csq = null;
        String[] agtList = null;

        if (csqKey != -1)
        {
            // delete builds an ESD from the event data; add/update uses the event source
            if (action == DELETE)
            {
                trace.debug(
                        DEBUG,
                        "CTIConfigDataProcessor.processEsdEvent: Delete action on the ESD name " +
                        csqEvent.getEsdName() + " is of type " + csqEvent.getEsdType() );
                csq = new ESD(csqEvent.getEsdName(),
                        csqEvent.getEsdID(),
                        csqEvent.getEsdType(),
                        0,
                        null,
                        null,
                        false,
                        0, null,0);
            }
            else
            {
                csq = (ESD)csqEvent.getSource();
                trace.debug(
                        DEBUG,
                        "CTIConfigDataProcessor.processEsdEvent: Add OR UPDATE action on the ESD name"
                        + csq.getName() + " is of type " + csq.getESDType());
            }
        }

        // The agent list is read even when csqKey is -1, so an agent-only change still re-sends
        // those agents.
        agtList = csqEvent.getAgentList();
        GenerateBeginEvent(null, 2, appKey, csqKey, agtKey, devKey, terminalKey, true);
        try
        {
            if (csqKey != -1 && csq != null)
                csOutboundMsgQ.post(new CTIMgrConfigSkillGroupEventMsg(null, csq, action));

            if (agtKey != -1 && agtList != null && agtList.length > 0)
            {
                for (int i = 0; i < agtList.length ; i++)
                {
                    Agent agt = configData.getAgent(agtList[i]);
                    // Each agent is looked up in the current config and sent with type 1, carrying
                    // its full current CSQ list, because the esdList argument is null.
                    GenerateAgentEvents(null, agt, null, 1);
                }
            }
            csOutboundMsgQ.post(new CTIMgrConfigEndEventMsg(null,0,""));
        }
        catch (Exception e)
        {
            trace.debug(
                    DEBUG,
                    "CTIConfigDataProcessor.processConfigurationEvent(esd event): caught exception - " +
                    e.toString());
            CRACTIServer.printStackTrace(e);
            csOutboundMsgQ.post(new CTIMgrConfigEndEventMsg(null,3,""));
        }
    }

    /**
     * Reports an agent change. With a resource id, one agent is sent, plus its device when devKey
     * is set. With no resource id, every agent carried by the event is sent, and their devices go
     * out in blocks. Framing and error handling match processEsdEvent.
     */
    private void processRsrcEvent(long appKey,
            long csqKey,
            long agtKey,
            long devKey,
            long terminalKey,
            RsrcEvent re,
            int action) {
        Agent agt = null;
        String rsrcID = re.getRsrcID();
        Vector esdList = null;

        GenerateBeginEvent(null, 2, appKey, csqKey, agtKey, devKey, terminalKey, true);
        try
        {
            if (rsrcID != null)
            {
                // A deleted agent may no longer be in the current config, so an Agent is built
                // from the id alone, and its CSQ list comes from the event instead of the agent.
                if (action == DELETE)
                {
                    // need to create a new agent object for delete action
                    agt = Agent.newInstance(
                            null,
                            rsrcID,
                            null,
                            false,
                            0,
                            0,
                            false,
                            null,
                            null);
                    esdList = re.getEsdList();
                }
                else
                {
                    agt = configData.getAgent(rsrcID);
                }

                // The device record is built from the event's numeric id, the resource id and the
                // agent's extension, and is posted only when devKey is set.
                DeviceData dd = new DeviceData(re.getNumericID(), rsrcID, agt.getNewIaqExtension());
                if (agtKey != -1)
                    GenerateAgentEvents(null, agt, esdList, action);
                if (devKey != -1)
                    csOutboundMsgQ.post(new CTIMgrConfigDeviceEventMsg(null, dd, action));
            }
            else
            {
                // no resource id: generate events for all agents carried by the event
                Agent[] agents = re.getAgents();
                if (agtKey != -1)
                {
                    if (agents != null && agents.length > 0)
                    {
                        for (int i = 0; i < agents.length ; i++)
                        {
                            GenerateAgentEvents(null, agents[i], null, action);
                        }
                    }
                }
                // Device records are built from the same agents array as the agent events and sent
                // with the same action.
                if (devKey != -1 && agents != null)
                {
                    ArrayList devList = new ArrayList(agents.length);
                    for (int i =0; i< agents.length; i++)
                    {
                        agt = agents[i];
                        devList.add(new DeviceData(agt.getNumericID(), agt.getID(), agt.getNewIaqExtension()));
                    }
                    GenerateDeviceEvents(null, devList, action);
                }
            }
            csOutboundMsgQ.post(new CTIMgrConfigEndEventMsg(null,0,""));
        }
        catch (Exception e)
        {
            trace.debug(
                    DEBUG,
                    "CTIConfigDataProcessor.processConfigurationEvent(Rsrc event): caught exception - " +
                    e.toString());
            CRACTIServer.printStackTrace(e);
            csOutboundMsgQ.post(new CTIMgrConfigEndEventMsg(null,3,""));
        }
    }

    /**
     * Only ADD and DELETE produce terminal events; any other action is logged and dropped with no
     * begin or end event. The begin event is not asked to bump or persist keys, and terminalKey
     * only adds bit 0x10 to its mask. The event's terminal list is copied into a new ArrayList
     * before blocking.
     */
    private void processTerminalEvent(long appKey,
            long csqKey,
            long agtKey,
            long devKey,
            long terminalKey,
            TerminalEvent event,
            int action) {
        CRACTIConfigTerminalEvent.OPERATION operation = null;

        if (action == ADD) {
            operation = CRACTIConfigTerminalEvent.OPERATION.ADD;
        } else if (action == DELETE) {
            operation = CRACTIConfigTerminalEvent.OPERATION.DELETE;
        } else {
            trace.debug(DEBUG, String.format("CTIConfigDataProcessor.processTerminalEvent: the action %s isn't a valid one",action));
            return;
        }
        trace.debug(DEBUG, "CTIConfigDataProcessor.processTerminalEvent: the action is " + action);
        if (operation != null) {
            GenerateBeginEvent(null, 2, appKey, csqKey, agtKey, devKey, terminalKey, false);
            GenerateTerminalEvents(null, new ArrayList<TerminalInfo>(event.getTerminalInfoList()), operation);
            csOutboundMsgQ.post(new CTIMgrConfigEndEventMsg(null,0,""));
        }
    }

    /**
     * Reports an application change as service records followed by route-point device records. An
     * add sends the current maximum sessions and description; a delete sends zeros. A change with
     * an unchanged id sends one change record; a changed id sends a delete of the old id, then an
     * add of the new one. For example, id 5 changed to 7 with route point rpA gives service DELETE
     * 5, service ADD 7, device DELETE rpA under 5, device ADD rpA under 7, then end 0.
     */
    private void processApplicationEvent(long appKey,
            long csqKey,
            long agtKey,
            long devKey,
            long terminalKey,
            ApplicationEvent ae,
            int action) {
        ApplicationCfg new_cfg = null;
        String device_del_appname = null;
        String device_add_appname = null;
        int device_del_appid = 0;
        int device_add_appid = 0;

        GenerateBeginEvent(null, 2, appKey, csqKey, agtKey, devKey, terminalKey, true);
        try
        {
            if (action == ADD)
            {
                new_cfg = configData.getApplication(ae.getAppName());
                device_add_appname = ae.getAppName();
                device_add_appid = ae.getAppID();
                ConfigApplicationData cfg = new ConfigApplicationData(
                        ae.getAppName(),
                        ae.getAppID(),
                        new_cfg.getMaxSessions(),
                        new_cfg.getDescription());
                csOutboundMsgQ.post(new CTIMgrConfigServiceEventMsg(null, cfg, action));
            }
            else if (action == DELETE)
            {
                device_del_appname = ae.getAppName();
                device_del_appid = ae.getAppID();
                ConfigApplicationData cfg = new ConfigApplicationData(ae.getAppName(), ae.getAppID(), 0, "");
                csOutboundMsgQ.post(new CTIMgrConfigServiceEventMsg(null, cfg, action));
            }
            else if (action == CHANGE)
            {
                // if the application id didn't change
                new_cfg = configData.getApplication(ae.getAppName());

                // The event carries the id the application had before; the current config holds
                // its id now. Equal ids mean nothing but the attributes changed.
                if (new_cfg.getId() == ae.getAppID())
                {
                    // just generate an CHANGE event
                    ConfigApplicationData cfg =
                        new ConfigApplicationData(ae.getAppName(),
                                new_cfg.getId(),
                                new_cfg.getMaxSessions(),
                                new_cfg.getDescription());

                    csOutboundMsgQ.post(new CTIMgrConfigServiceEventMsg(null, cfg, action));
                }
                else
                {
                    // we have to delete the old service and add the new one.
                    // first delete the old application.
                    ConfigApplicationData cfg =
                        new ConfigApplicationData(ae.getAppName(), ae.getAppID(), 0, 0, 1,"");
                    csOutboundMsgQ.post(new CTIMgrConfigServiceEventMsg(null, cfg, DELETE));

                    device_del_appname = ae.getAppName();
                    device_del_appid = ae.getAppID();

                    // now add new application
                    cfg = new ConfigApplicationData(
                            ae.getAppName(),
                            new_cfg.getId(),
                            new_cfg.getMaxSessions(),
                            ae.getAppID(),
                            2,
                            new_cfg.getDescription());
                    csOutboundMsgQ.post(new CTIMgrConfigServiceEventMsg(null, cfg, ADD));

                    device_add_appname = new_cfg.getName();
                    device_add_appid = new_cfg.getId();
                }
            }

            // processing to generate device events.
            Vector devices_add = new Vector(10, 10);
            Vector devices_del = new Vector(10, 10);
            CallApplicationTriggerConfig rp = null;
            ArrayList rpList = ae.getRPList(); // this list is for both add and del
            if (rpList != null)
            {
                for (int i = 0; i < rpList.size() ; i++) {
                    rp = configData.getRoutePoint((String)rpList.get(i));
                    if (device_del_appname != null) {
                        devices_del.add(new DeviceData(rp.getName(), rp.getMaxSessions(),
                                device_del_appid, device_del_appname, rp.getControlGroupId()));
                    }
                    if (device_add_appname != null) {
                        devices_add.add(new DeviceData(rp.getName(), rp.getMaxSessions(),
                                device_add_appid, device_add_appname, rp.getControlGroupId()));
                    }
                }
            }
            GenerateDeviceEvents(null, devices_del, DELETE);
            GenerateDeviceEvents(null, devices_add, ADD);

            csOutboundMsgQ.post(new CTIMgrConfigEndEventMsg(null,0,""));
        }
        catch (Exception e)
        {
            trace.debug(
                    DEBUG,
                    "CTIConfigDataProcessor.processConfigurationEvent(app event): caught exception - " +
                    e.toString());
            CRACTIServer.printStackTrace(e);
            csOutboundMsgQ.post(new CTIMgrConfigEndEventMsg(null,3,""));
        }
    }

    /**
     * Posts only when devKey is set. Deleted ports are reported first, then added ports, then
     * change records. With no ports added or deleted, the group's channel count is sent as a
     * change; route points in the event follow. For example, ADD of group 4 with ports p1 and p2
     * posts ADD [group(4,2), p1, p2].
     */
    private void processCTIPortGroupEvent(long appKey,
            long csqKey,
            long agtKey,
            long devKey,
            long terminalKey,
            CTIPortGroupEvent cpge,
            int action) {
        if (devKey != -1)
        {
            GenerateBeginEvent(null, 2, appKey, csqKey, agtKey, devKey, terminalKey, true);
            try
            {
                // for delete ports in the group
                int gid = cpge.getGroupID();
                ArrayList deletedPorts = cpge.getDeletedPorts();
                if (deletedPorts != null && deletedPorts.size() > 0)
                {
                    ArrayList deletedDevices = new ArrayList(deletedPorts.size()+1);
                    for (int i = 0; i < deletedPorts.size(); i++)
                    {
                        deletedDevices.add(new DeviceData((String)deletedPorts.get(i), gid));
                    }
                    // projecting group delete into device delete, so add here.
                    if (action == DELETE) deletedDevices.add(
                            new DeviceData(gid, deletedPorts.size()));
                    GenerateDeviceEvents(null, deletedDevices, DELETE);
                }
                //   for add ports in the group
                ArrayList addedPorts = cpge.getAddedPorts();
                if (addedPorts != null && addedPorts.size() > 0)
                {
                    ArrayList addedDevices = new ArrayList(addedPorts.size()+1);
                    // project group add into device add, so add it here.
                    if (action == ADD) addedDevices.add(new DeviceData(gid, addedPorts.size()));
                    for (int i = 0; i < addedPorts.size(); i++)
                    {
                        addedDevices.add(new DeviceData((String)addedPorts.get(i), gid));
                    }

                    GenerateDeviceEvents(null, addedDevices, ADD);
                }

                // route points of the port group
                ArrayList rpList = cpge.getRPList();
                ArrayList changedDevices = new ArrayList(10);

                // with no added or deleted ports, report the group's channel count as changed
                if ((deletedPorts == null || deletedPorts.size() == 0) &&
                        (addedPorts == null || addedPorts.size() == 0) )
                {
                    // A group missing from the current config yields no change record for itself.
                    CallControlGroupConfig gd = configData.getCTIPortGroup(gid);
                    if (gd != null)
                        changedDevices.add(new DeviceData(gid, gd.getNumChannels()));
                }

                // Each route point's application is resolved by name; when none is found, id -1
                // and an empty name are sent.
                if (rpList != null && rpList.size() > 0)
                {
                    for ( int i =0 ; i < rpList.size(); i++)
                    {
                        CallApplicationTriggerConfig rp = configData.getRoutePoint((String)rpList.get(i));

                        ApplicationCfg app = configData.getApplication(rp.getApplicationName());
                        int groupID = rp.getControlGroupId();
                        changedDevices.add(new DeviceData(
                                rp.getName(),
                                rp.getMaxSessions(),
                                (app != null)?(app.getId()):(-1),
                                (app != null)?(app.getName()):(""),
                                groupID));
                    }
                }

                // An empty change list posts nothing, because GenerateDeviceEvents returns on
                // empty input, but the end event below is still posted.
                GenerateDeviceEvents(null, changedDevices, CHANGE);

                csOutboundMsgQ.post(new CTIMgrConfigEndEventMsg(null, 0, ""));
            }
            catch (Exception e)
            {
                trace.debug(
                        DEBUG,
                        "CTIConfigDataProcessor.processConfigurationEvent(port group event): caught exception - " +
                        e.toString());
                CRACTIServer.printStackTrace(e);
                csOutboundMsgQ.post(new CTIMgrConfigEndEventMsg(null,3,""));
            }
        }
    }

    /**
     * Posts only when devKey is set. Add and change read the route point and its application from
     * the current config; no application gives id -1 and an empty name. Delete sends only the
     * name, with session count 0, application id -1, an empty application name and group -1.
     */
    private void processRoutePointEvent(long appKey,
            long csqKey,
            long agtKey,
            long devKey,
            long terminalKey,
            RoutePointEvent rpe,
            int action) {
        if (devKey != -1)
        {
            GenerateBeginEvent(null, 2, appKey, csqKey, agtKey, devKey, terminalKey, true);
            try
            {
                CallApplicationTriggerConfig rp;
                if (action == ADD)
                {
                    rp = configData.getRoutePoint(rpe.getRoutePoint());
                    ApplicationCfg app_cfg = configData.getApplication(rp.getApplicationName());
                    int gid = rp.getControlGroupId();
                    ArrayList addedDevices = new ArrayList(1);
                    addedDevices.add(new DeviceData(
                            rpe.getRoutePoint(),
                            rp.getMaxSessions(),
                            (app_cfg != null)?app_cfg.getId() : -1,
                            (app_cfg != null)?(app_cfg.getName()):("") ,
                            gid));
                    GenerateDeviceEvents(null, addedDevices, ADD);
                }
                else if (action == DELETE)
                {
                    ArrayList deletedDevices = new ArrayList(1);
                    deletedDevices.add(new DeviceData(rpe.getRoutePoint(), 0, -1, "", -1));
                    GenerateDeviceEvents(null, deletedDevices, DELETE);
                }
                else if (action == CHANGE)
                {
                    rp = configData.getRoutePoint(rpe.getRoutePoint());
                    ApplicationCfg app_cfg = configData.getApplication(rp.getApplicationName());
                    int gid = rp.getControlGroupId();
                    ArrayList changedDevices = new ArrayList(1);
                    changedDevices.add(new DeviceData(
                            rpe.getRoutePoint(),
                            rp.getMaxSessions(),
                            (app_cfg != null)?app_cfg.getId() : -1,
                            (app_cfg != null)?(app_cfg.getName()):("") ,
                            gid));
                    GenerateDeviceEvents(null, changedDevices, CHANGE);
                }

                csOutboundMsgQ.post(new CTIMgrConfigEndEventMsg(null, 0, ""));
            }
            catch (Exception e)
            {
                trace.debug(
                        DEBUG,
                        "CTIConfigDataProcessor.processConfigurationEvent(route point event): caught exception - " +
                        e.toString());
                CRACTIServer.printStackTrace(e);
                csOutboundMsgQ.post(new CTIMgrConfigEndEventMsg(null,3,""));
            }
        }
    }

    /**
     * Team events have no begin or end framing and need no keys. For an added or deleted team, the
     * members are agents (0,1), the primary supervisor (1,1) and secondary supervisors (4,1), sent
     * as agent-team events with operation 1 for add and 2 for delete. CSQs (2,2) are then appended
     * to the same list, which goes into a team config event. Lookups that return null are skipped.
     */
    private void processAgentTeamEvent(AgentTeamEvent event)
    {
        if (event instanceof AgentTeamAddedEvent || event instanceof AgentTeamDeletedEvent)
        {
            AgentTeam team = event.getAgentTeam();
            int team_id = team.getTeamID();
            Vector agent_list = new Vector();
            Object[] agents = team.getAgents();
            Object[] csqs = team.getCSQs();
            if (trace.isEnabled(XDEBUG))
            {
                trace.debug(XDEBUG,"CTIConfigDataProcessor: agents size = "+agents.length);
                trace.debug(XDEBUG,"CTIConfigDataProcessor: csqs size = "+csqs.length);
            }

            for (int i=0;i<agents.length;i++)
            {
                String agent_id = (String)agents[i];
                ConfigAgentTeamData agent_data = configData.getAgentTeamData(agent_id,
                        0,
                        1);
                if (agent_data != null)
                    agent_list.add(agent_data);
            }

            String primarySupervisor = team.getPrimarySupervisor();
            if (primarySupervisor != null)
            {
                ConfigAgentTeamData agent_data = configData.getAgentTeamData(primarySupervisor,
                        1,
                        1);
                if (agent_data != null)
                    agent_list.add(agent_data);
            }

            Object[] supervisors = team.getSecondarySupervisors();
            for (int i=0;i<supervisors.length;i++)
            {
                String supervisor = (String)supervisors[i];
                ConfigAgentTeamData agent_data = configData.getAgentTeamData(supervisor,
                        4,
                        1);
                if (agent_data != null)
                    agent_list.add(agent_data);
            }

            // Posted before the CSQs are appended, so agent-team events carry people only, while
            // the team config event below carries people and CSQs.
            GenerateAgentTeamConfigEvents(null, team_id, agent_list, (event instanceof AgentTeamAddedEvent)?1:2);

            for (int i=0;i<csqs.length;i++)
            {
                String csq_id = (String)csqs[i];

                ConfigAgentTeamData agent_data = configData.getAgentTeamData(csq_id,
                        2,
                        2);
                if (agent_data != null)
                    agent_list.add(agent_data);
            }

            // An added team sends its list as added members with operation 1. A deleted team sends
            // the same list as deleted members with operation 2.
            if (event instanceof AgentTeamAddedEvent)
                GenerateTeamConfigEvents(null,
                        team_id,
                        team.getTeamName(),
                        1,
                        agent_list, null);
            else
                GenerateTeamConfigEvents(null,
                        team_id,
                        team.getTeamName(),
                        2,
                        null, agent_list);
        }
        else if (event instanceof AgentTeamModifiedEvent)
        {
            // A modified team sends deleted members as agent-team events with operation 2, then
            // added members with operation 1. A single team config event with operation 3 follows,
            // carrying both lists, each with its CSQs appended. Every list read from the event may
            // be null and is then skipped.
            AgentTeamModifiedEvent team_event = (AgentTeamModifiedEvent)event;
            AgentTeam team = team_event.getAgentTeam();
            int team_id = team.getTeamID();
            Vector agent_added = new Vector();
            Vector agent_deleted = new Vector();

            Vector agents = team_event.getDeletedAgents();
            Vector csqs = team_event.getDeletedCSQs();

            if (agents != null)
            {
                for (int i=0;i<agents.size();i++)
                {
                    String agent_id = (String)agents.get(i);
                    ConfigAgentTeamData agent_data =
                        configData.getAgentTeamData(agent_id,
                                0,
                                1);
                    if (agent_data != null)
                        agent_deleted.add(agent_data);
                }
            }

            String primarySupervisor = team_event.getDeletedPrimarySupervisor();
            if (primarySupervisor != null)
            {
                ConfigAgentTeamData agent_data =
                    configData.getAgentTeamData(primarySupervisor,
                            1,
                            1);
                if (agent_data != null)
                    agent_deleted.add(agent_data);
            }

            Vector supervisors = team_event.getDeletedSecondarySupervisors();
            if (supervisors != null)
            {
                for (int i=0;i<supervisors.size();i++)
                {
                    String supervisor = (String)supervisors.get(i);
                    ConfigAgentTeamData agent_data =
                        configData.getAgentTeamData(supervisor,
                                4,
                                1);
                    if (agent_data != null)
                        agent_deleted.add(agent_data);
                }
            }
            // As for added teams, the CSQs are appended only after this call, so they reach the
            // team config event only.
            GenerateAgentTeamConfigEvents(null, team_id, agent_deleted, 2);

            if (csqs != null)
            {
                for (int i=0;i<csqs.size();i++)
                {
                    String csq_id = (String)csqs.get(i);
                    ConfigAgentTeamData agent_data = configData.getAgentTeamData(csq_id,
                            2,
                            2);
                    if (agent_data != null)
                        agent_deleted.add(agent_data);
                }
            }

            agents = team_event.getAddedAgents();
            csqs = team_event.getAddedCSQs();

            if (agents != null)
            {
                for (int i=0;i<agents.size();i++)
                {
                    String agent_id = (String)agents.get(i);
                    ConfigAgentTeamData agent_data =
                        configData.getAgentTeamData(agent_id,
                                0,
                                1);
                    if (agent_data != null)
                        agent_added.add(agent_data);
                }
            }

            primarySupervisor = team_event.getAddedPrimarySupervisor();
            if (primarySupervisor != null)
            {
                ConfigAgentTeamData agent_data =
                    configData.getAgentTeamData(primarySupervisor,
                            1,
                            1);
                if (agent_data != null)
                    agent_added.add(agent_data);
            }

            supervisors = team_event.getAddedSecondarySupervisors();
            if (supervisors != null)
            {
                for (int i=0;i<supervisors.size();i++)
                {
                    String supervisor = (String)supervisors.get(i);
                    ConfigAgentTeamData agent_data =
                        configData.getAgentTeamData(supervisor,
                                4,
                                1);
                    if (agent_data != null)
                        agent_added.add(agent_data);
                }
            }

            GenerateAgentTeamConfigEvents(null, team_id, agent_added, 1);

            if (csqs != null)
            {
                for (int i=0;i<csqs.size();i++)
                {
                    String csq_id = (String)csqs.get(i);
                    ConfigAgentTeamData agent_data = configData.getAgentTeamData(csq_id,
                            2,
                            2);
                    if (agent_data != null)
                        agent_added.add(agent_data);
                }
            }

            // Both lists go into one team config event, which GenerateTeamConfigEvents splits when
            // together they reach 64 members.
            GenerateTeamConfigEvents(
                    null,
                    team_id,
                    team.getTeamName(),
                    3,
                    agent_added,
                    agent_deleted);
        }
    }

    /**
     * With a socket, the message is sent straight to that client, bypassing the semaphore, as bulk
     * loads need. With a null socket, it is broadcast to every socket registered under 128 for
     * team and agent-team messages, or under 262144 for all others. An exception for one socket
     * resets only that client; the loop goes on with the rest.
     */
    public void processConfigurationMsg(CRACTIMessage msg, Socket s)
    {
        if (trace.isEnabled(XDEBUG))
        {
            if (s == null)
                trace.debug(
                        XDEBUG, "CTIConfigDataProcessor : processConfigurationMsg to null socket");
            else
                trace.debug(
                        XDEBUG, "CTIConfigDataProcessor : processConfigurationMsg to socket" +
                        CRACTIServer.printSocket(s));

        }
        if (s != null)
        {
            sendConfigMessage(msg, s);
        }
        else
        {
            // enumerate all clientcoms having the matching config events enabled
            Vector socket_list;
            if (msg instanceof CRACTIAgentTeamConfigEvent || msg instanceof CRACTITeamConfigEvent)
                socket_list = clientInfo.getSocketsFromMask(128);
            else
                socket_list = clientInfo.getSocketsFromMask(262144);
            if (socket_list != null && socket_list.size() > 0)
            {
                for (int i=0;i<socket_list.size();i++)
                {
                    Socket ss = (Socket)socket_list.get(i);
                    if (trace.isEnabled(XDEBUG))
                        trace.debug(
                                XDEBUG, "CTIConfigDataProcessor : processConfigurationMsg to enum socket" +
                                CRACTIServer.printSocket(ss));

                    ConfigInfo config_info = null;
                    try
                    {
                        SocketInfo sock_info = clientInfo.getSocketInfo(ss);
                        if (sock_info != null)
                        {
                            config_info = sock_info.getConfigInfo();
                            // Sending and accumulating happen under the lock
                            // processAccumulatedEvents uses for its flush. An update therefore
                            // either joins the held list before a flush or is enqueued after the
                            // flushed events, never between them.
                            synchronized (config_info)
                            {
                                // check whether we can send it
                                if (config_info.getAccumulateSemaphore() == 0)
                                {
                                    sendConfigMessage(msg, ss);
                                }
                                else
                                {
                                    // accumulate update event for this socket
                                    config_info.accumulateEvent(msg);
                                    if (trace.isEnabled(XDEBUG))
                                        trace.debug(
                                                "CTIConfigDataProcessor : processConfigurationMsg: "+
                                                "accum event "+msg.paramString()+
                                                " for socket "+CRACTIServer.printSocket(ss)+
                                                " with state "+config_info.getConfigState()+
                                                " team state "+config_info.getConfigTeamState());
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        if (config_info != null)
                        {
                            config_info.reset();
                            csOutboundMsgQ.post(new CTIFailureEventMsg(ss,
                                   96,
                                   "Server resets auto-config due to send or accumulate updates."));
                        }
                        trace.debug(
                                DEBUG, "CTIConfigDataProcessor.processConfigurationMsg: caught exception: " +
                                e.toString());
                        CRACTIServer.printStackTrace(e);
                    }
                }
            }
        }
    }

    /**
     * Does not write to the socket. It queues a ConfigMsgHandler on the socket's own executor,
     * which decides when it runs whether the client may receive the message. A socket without
     * SocketInfo or without an executor drops the message silently. Interruption while queuing
     * resets the client and posts failure event 96.
     */
    private void sendConfigMessage(CRACTIMessage msg, Socket s)
    {
        QueuedExecutor exe = null;
        SocketInfo sock_info = clientInfo.getSocketInfo(s);
        if (sock_info == null) return;

        exe = sock_info.getExecutor();
        CRACTIOutputStream outStream = sock_info.getOutputStream();

        if (trace.isEnabled(XDEBUG))
        {
            StringBuffer tmpBuf = new StringBuffer(
                    "CTIConfigDataProcessor : sending msg : { ");

            tmpBuf.append(msg.paramString()).append(" to socket: ").append(
                    CRACTIServer.printSocket(s)).append(" } ");

            trace.debug(XDEBUG, tmpBuf.toString());
            tmpBuf = null;
        }

        if (exe != null)
        {
            try
            {
                exe.execute("PROCESS_CTI_CONFIG_EVENT",
                        new ConfigMsgHandler(msg, outStream, s, trace));
                if (trace.isEnabled(XDEBUG))
                    trace.debug(XDEBUG4,
                            "CTIConfigDataProcessor : Q size after posting msg : { "+
                            msg.paramString()+"} to socket: "+
                            CRACTIServer.printSocket(s)+" is : "+
                            sock_info.getExecQueue().size());
            }
            catch (InterruptedException e)
            {
                trace.debug(
                        DEBUG, "CTIConfigDataProcessor.sendConfigMessage: Caught exception - " +
                        e.toString());
                CRACTIServer.printStackTrace(e);
                ConfigInfo config_info = sock_info.getConfigInfo();
                if (config_info != null)
                {
                    config_info.reset();
                    // post any appropriate response message
                    // to clientcom executor's response queue.
                    csOutboundMsgQ.post(new CTIFailureEventMsg(s,
                            96,
                            "Server resets auto-config due to executor exception."));
                }
            }
        }
    }

    /**
     * Synchronized on the processor, so a bulk upload never interleaves with a change event's
     * messages. Each category key becomes 1 when the client subscribed and the request mask has
     * the category's bit, otherwise -1. For example, service and agent subscriptions with mask
     * 0x05 give app 1, agent 1, csq -1, dev -1, and a begin mask of 5. The begin event is type 1
     * and does not bump keys.
     */
    private synchronized void DoBulkUpload(Socket s, int mask)
    {
        SocketInfo sock_info = clientInfo.getSocketInfo(s);
        if (sock_info == null) return;

        ConfigInfo config_info = sock_info.getConfigInfo();
        long appKey = ((config_info.getConfigServiceEventFlag() && ((mask & 1) != 0))?1:-1);
        long csqKey = ((config_info.getConfigSkillGroupEventFlag() && ((mask & 2) != 0))?1:-1);
        long agtKey = ((config_info.getConfigAgentEventFlag() && ((mask & 4) != 0))?1:-1);
        long devKey = ((config_info.getConfigDeviceEventFlag() && ((mask & 8) != 0))?1:-1);
        // For the terminal key, the request mask is tested along with the client's flag, its
        // version and the system setting.
        long terminalKey = shouldConfigTerminalEventBeSent(mask, sock_info, config_info) ? 1 : -1;

        GenerateBeginEvent(s, 1, appKey, csqKey, agtKey, devKey, terminalKey, false);
        try {
            // Categories go out in a fixed order: skill groups, services, agents, terminals,
            // devices, then the end event.
            if (csqKey != -1) {
                Collection esds = configData.getAllCSQ();
                ArrayList esdList = new ArrayList(esds);
                GenerateSkillGroupEvents(s, esdList, ADD);
            }

            if (appKey != -1) {
                ArrayList appList = configData.getAllApplication();
                GenerateServiceEvents(s, appList, ADD);
            }

            if (agtKey != -1) {
                Iterator agents = configData.getAllAgent();
                while (agents.hasNext()) {
                    Object obj = agents.next();
                    // only Agent objects are used
                    if (obj instanceof Agent) {
                        Agent agt = (Agent)obj;
                        // Type 0 marks a bulk-upload agent; GenerateAgentEvents sends later blocks
                        // of the same agent as type 1.
                        GenerateAgentEvents(s, agt, null, 0);
                    }
                }
            }

            if (terminalKey != -1) {
                Map<String, TerminalInfo> terminalCache = TerminalsInfoCache.INSTANCE.getTerminalsInfoMap();
                GenerateTerminalEvents(s, new ArrayList<TerminalInfo>(terminalCache.values()), CRACTIConfigTerminalEvent.OPERATION.ADD);
            }

            // The device list combines agent devices, route points with their applications, each
            // port group's channel count and, for JTAPI port groups, each port.
            if (devKey != -1) {
                ArrayList devices = new ArrayList(100);
                Iterator agents = configData.getAllAgent();
                while (agents.hasNext()) {
                    Object obj = agents.next();
                    // only Agent objects are used
                    if (obj instanceof Agent) {
                        Agent agt = (Agent)obj;
                        devices.add(new DeviceData(agt.getNumericID(), agt.getID(), agt.getNewIaqExtension()));
                    }
                }

                Config[] rpList = configData.getAllRoutePoint();
                ApplicationCfg app_cfg;
                for (int i = 0; i < rpList.length; i ++) {
                    CallApplicationTriggerConfig rp = (CallApplicationTriggerConfig)(Object)rpList[i];
                    app_cfg = configData.getApplication(rp.getApplicationName());
                    int gid = rp.getControlGroupId();
                    devices.add(new DeviceData(rp.getName(), rp.getMaxSessions(),
                            (app_cfg != null)? (app_cfg.getId()): (-1),
                                    (app_cfg != null)? (app_cfg.getName()) : "", gid));
                }

                Config[] cpgList = configData.getAllCTIPortGroup();
                for (int i = 0; i < cpgList.length; i++) {
                    CallControlGroupConfig gd = (CallControlGroupConfig)(Object)cpgList[i];
                    int cpgid = gd.getId();
                    devices.add(new DeviceData(cpgid, gd.getNumChannels()));

                    // Port names are comma separated and each starts with the group's prefix plus
                    // an underscore; what follows it is sent as the port number. For example,
                    // prefix CTIP and names CTIP_1001,CTIP_1002 give a prefix length of 5 and
                    // numbers 1001 and 1002. A token shorter than the prefix throws, and the catch
                    // below turns that into end status 3.
                    if ((Object)gd instanceof JTAPICallControlGroupConfig) {
                        String ports = ((JTAPICallControlGroupConfig)(Object)gd).getAllChannelDeviceNames();
                        StringTokenizer ports_list = new StringTokenizer(ports, ",");
                        String prefixStr = ((JTAPICallControlGroupConfig)(Object)gd).getChannelDeviceNamePrefix().concat("_");

                        int beginIndexOfDn = prefixStr.length();

                        while (ports_list.hasMoreTokens()) {
                            String ctiPortNum = ports_list.nextToken().substring(beginIndexOfDn);
                            devices.add(new DeviceData(ctiPortNum, cpgid));
                        }
                    }
                }

                GenerateDeviceEvents(s, devices, ADD);
            }

            // Status 0 closes the upload. On an exception, whatever was already posted stays
            // posted and the end event carries status 3.
            csOutboundMsgQ.post(new CTIMgrConfigEndEventMsg(s,0,""));
        }
        catch (Exception e)
        {
            trace.debug(DEBUG,
                    "CTIConfigDataProcessor.DoBulkUpload: caught exception - "+e.toString());
            CRACTIServer.printStackTrace(e);
            csOutboundMsgQ.post(new CTIMgrConfigEndEventMsg(s,3,""));
        }
    }

    //should send the terminal event only if
    // 1. The terminal config event flag is set
    // 2. The terminal bit (0x10) is set in mask
    // 3. ACMIVersion is at least 18
    // 4. Agent device selection is enabled
    private boolean shouldConfigTerminalEventBeSent(int mask, SocketInfo sock_info, ConfigInfo config_info) {
        // Called when choosing the bulk upload's terminal key, with the request mask, and again by
        // checkMask when a terminal event is sent, with the client's stored message mask. For
        // example, flag on and mask 0x1F but version 17 gives false.
        boolean isAgentDeviceSelectionEnabled = SubsystemRmCm.isAgentDeviceSelectionEnabled();

        trace.debug(String.format("CTIConfigDataProcessor::shouldConfigTerminalEventBeSent() ConfigTerminalEventFlag {%b} mask {%d} ACMIVersion {%d} isAgentDeviceSelectionEnabled{%b}",config_info.getConfigTerminalEventFlag(),mask, sock_info.getACMIVersion(),isAgentDeviceSelectionEnabled));
        return config_info.getConfigTerminalEventFlag() && ((mask & 0x10) != 0)
                && sock_info.getACMIVersion() >= 18 && isAgentDeviceSelectionEnabled;
    }

    /**
     * Sends every team as an add (operation 1) with its members, then a team config confirmation
     * with the request's invoke id and status 0. A null team array sends only the confirmation.
     * Any exception ends with status 1 after whatever teams were already posted.
     */
    private void DoTeamBulkLoad(long invokeID, Socket s)
    {
        if (trace.isEnabled(XDEBUG))
            trace.debug(XDEBUG,
                    "CTIConfigDataProcessor.DoTeamBulkLoad: send initial agent team info.");
        try
        {
            // get team info from rm cm and generate team config events
            ConfigTeamData[] team_data = configData.getAllTeam();
            if (team_data != null)
            {
                ConfigTeamData team;
                if (trace.isEnabled(XDEBUG4))
                    trace.debug(XDEBUG4, "Found "+team_data.length+" teams.");
                for (int k=0;k<team_data.length;k++)
                {
                    team = team_data[k];
                    GenerateTeamConfigEvents(s,
                            team.getTeamID(),
                            team.getTeamName(),
                            1,
                            team.getAgents(), null);
                }
            }
            else
            {
                if (trace.isEnabled(XDEBUG4))
                    trace.debug(XDEBUG4, "Found zero team.");
            }
            csOutboundMsgQ.post(new CTIMgrTeamConfigConfMsg(invokeID, 0, s));
        }
        catch (Exception e)
        {
            trace.debug(DEBUG,
                    "CTIConfigDataProcessor.DoTeamBulkLoad: caught exception - "+e.toString());
            CRACTIServer.printStackTrace(e);
            csOutboundMsgQ.post(new CTIMgrTeamConfigConfMsg(invokeID, 1, s));
        }
    }

    /**
     * Holds the semaphore so broadcast agent-team updates wait until the initial teams are posted.
     * The initialized flag is set before loading, so a second trigger does not load again, and
     * checkMask lets the loaded events through. The finally block releases the hold even when
     * loading throws, and the exception then reaches postProcessMessage, which resets the client.
     */
    private void DoAgentTeamBulkLoad(Socket s, ConfigInfo config_info)
    {
        if (trace.isEnabled(XDEBUG))
            trace.debug(XDEBUG,
                    "CTIConfigDataProcessor.DoAgentTeamBulkLoad: send initial agent team info.");

        // prevent updates of agent teams until initial load is done
        config_info.incrementAccumulateSemaphore();
        try
        {
            // get team info from rm cm and generate agent team config events
            config_info.setAgentTeamInitialized(true);

            ConfigTeamData[] team_data = configData.getAllTeam();

            if (team_data != null)
            {
                ConfigTeamData team;
                if (trace.isEnabled(XDEBUG4))
                    trace.debug(XDEBUG4, "Found "+team_data.length+" teams.");
                for (int k=0;k<team_data.length;k++)
                {
                    team = team_data[k];
                    GenerateAgentTeamConfigEvents(s,
                            team.getTeamID(),
                            team.getAgents(),
                            1);
                }
            }
            else
            {
                if (trace.isEnabled(XDEBUG4))
                    trace.debug(XDEBUG4, "Found zero team.");
            }
        }
        finally
        {
            processAccumulatedEvents(config_info);
        }
    }

    /**
     * Reloads the key object, then, for each category not -1, sets its mask bit (app 1, csq 2,
     * agent 4, device 8, terminal 0x10) and replaces the key with a bumped value or the current
     * one. For example, csq 9 and dev 2 with the bump requested give mask 10 and keys from
     * updateCSQKey and updateDevKey, and app and agent stay -1. Bumped keys are persisted, and the
     * begin event is posted even if persisting fails.
     */
    private synchronized void GenerateBeginEvent(Socket s,
            int type,
            long appKey,
            long csqKey,
            long agtKey,
            long devKey,
            long terminalKey,
            boolean bUpdateKey)
    {
        int mask = 0;

        if (trace.isEnabled(DEBUG))
        {
            trace.debug(String.format(
                "CTIConfigDataProcessor::GenerateBeginEvent() type {%d} appKey {%d} csqKey {%d} agtKey {%d} devKey {%d} terminalKey {%d}",
                    type, appKey, csqKey, agtKey, devKey, terminalKey));
        }

        try
        {
            // retrieve latest ACMIAutoConfig object
            configKeys = ACMIAutoConfig.getACMIAutoConfig();
        }
        catch(Exception e)
        {
            trace.debug(DEBUG, "Error retreiving ACMIAutoConfig object " + e);
            CRACTIServer.printStackTrace(e);
        }

        try
        {
            if (appKey != -1)
            {
                mask += 1;
                appKey = ((bUpdateKey)?configKeys.updateAppKey():configKeys.getAppKey());
            }
            if (csqKey != -1)
            {
                mask += 2;
                csqKey = ((bUpdateKey)?configKeys.updateCSQKey():configKeys.getCSQKey());
            }
            if (agtKey != -1)
            {
                mask += 4;
                agtKey = ((bUpdateKey)?configKeys.updateAgtKey():configKeys.getAgtKey());
            }
            if (devKey != -1) {
                mask += 8;
                devKey = ((bUpdateKey)?configKeys.updateDevKey():configKeys.getDevKey());
            }
            if (terminalKey != -1) {
                // The terminal category only sets its bit; the begin message has no terminal key
                // field, and terminalKey keeps its incoming value.
                mask += 0x10;
            }

            if (trace.isEnabled(DEBUG))
            {
                trace.debug(String.format(
                    "CTIConfigDataProcessor::GenerateBeginEvent() configKeys {%s} mask {%d}",
                        configKeys.toString(), mask));
            }
            //
            // Debugging break for checking database ACMIAutoConfig object
            // inconsistencies
            //
            try
            {
                // Logging only: the check changes no state, and its exceptions are printed and
                // ignored, so it cannot stop the begin event.
                checkActiveACMIAutoConfigs();
            }
            catch(Exception e)
            {
                CRACTIServer.printStackTrace(e);
            }
            //
            // End of debugging break
            //

            // persist the updated keys
            if (bUpdateKey) {
                // Writes the bumped keys back to the repository. Without this, the next reload in
                // this method would return the old values.
                configKeys.replace();
            } else {
                if (trace.isEnabled(DEBUG))
                    trace.debug("CTIConfigDataProcessor-GenerateBeginEvent() no change in config keys: "+configKeys.toString());
            }
            if (trace.isEnabled(DEBUG))
                trace.debug("CTIConfigDataProcessor-GenerateBeginEvent() configKeys after calling replace: "+configKeys.toString());

            //
            // Debugging break for checking database ACMIAutoConfig object
            // inconsistencies
            //
            try
            {
                checkActiveACMIAutoConfigs();
            }
            catch(Exception e)
            {
                CRACTIServer.printStackTrace(e);
            }
            //
            // End of debugging break
            //
        }
        catch(IOException ioe)
        {
            if (trace.isEnabled(DEBUG))
                trace.debug("Unable to update ACMIAutoConfig object in repository: " +  ioe);
        }
        catch(ConfigException ce)
        {
            if (trace.isEnabled(DEBUG))
                trace.debug("Unable to update ACMIAutoConfig object in repository: " + ce);
        }

        // Posted in every case, including after a persistence failure, with whatever key values
        // were reached by then.
        csOutboundMsgQ.post(new CTIMgrConfigBeginEventMsg(s,
                type, mask, appKey, csqKey, agtKey, devKey));
    }

    /**
     * Reads every stored key object, logs when there is more than one, and at DEBUG dumps each one
     * from the last to the first. Nothing is changed.
     */
    private void checkActiveACMIAutoConfigs() throws ConfigException,
    IOException, ClassNotFoundException
    {
        Config[] cfgs = Config.getAll(ACMIAutoConfig.class, (Object[]) null);
        if (cfgs.length > 1)
        {
            if (trace.isEnabled(DEBUG))
            {
                trace.debug("DB is in inconsistent state as it contains more " +
                "than one active ACMIAutoConfig");
                trace.debug("Total active ACMIAutoConfigs " + cfgs.length);
            }
        }

        if (trace.isEnabled(DEBUG))
            for (int i = cfgs.length-1; i >= 0 ; --i)
            {
                trace.debug(cfgs[i].toString());
            }
    }

    /**
     * A null list posts nothing. Otherwise MakeBlock splits the list with block size 10, and one
     * skill-group message is posted per block until GetNextBlock returns null.
     */
    private void GenerateSkillGroupEvents(Socket s, AbstractList esdList, int action)
    {
        if (esdList == null) return;

        AbstractList block_data;

        MakeBlock block = new MakeBlock(esdList,10);
        while ((block_data = block.GetNextBlock()) != null)
            csOutboundMsgQ.post(new CTIMgrConfigSkillGroupEventMsg(s, block_data, action));
    }

    /**
     * Same blocking as for skill groups, with block size 10 and one service message per block.
     */
    private void GenerateServiceEvents(Socket s, AbstractList appList, int action)
    {
        if (appList == null) return;

        AbstractList block_data;

        MakeBlock block = new MakeBlock(appList,10);
        while ((block_data = block.GetNextBlock()) != null)
            csOutboundMsgQ.post(new CTIMgrConfigServiceEventMsg(s, block_data, action));
    }

    /**
     * A null esdList means the agent's own CSQ ids are used. With no CSQs, one message is sent
     * with a null block. Otherwise one message goes out per block of 25, and a type of 0 becomes 1
     * after the first block, so only the first message of a bulk-upload agent carries 0. The
     * agent's terminal is looked up once and repeated in every message.
     */
    private void GenerateAgentEvents(Socket s, Agent agent, AbstractList esdList, int type)
    {
        AbstractList block_data;
        if (trace.isEnabled(XDEBUG4))
        {
            trace.debug(XDEBUG4, "Agent: "+agent.getID()+
                    " extension: "+agent.getNewIaqExtension());
        }
        if (esdList == null)
        {
            esdList = agent.getESDIDs();
        }

        Optional<String> terminalName = RIMgr.instance().getTerminal(agent.getID());
        if (esdList == null || esdList.size() == 0)
        {
            csOutboundMsgQ.post(
                    new CTIMgrConfigAgentEventMsg(s,
                            agent,
                            null,terminalName, type));
        }
        else
        {

            MakeBlock block = new MakeBlock(esdList,25);
            while ((block_data = block.GetNextBlock()) != null)
            {
                csOutboundMsgQ.post(
                        new CTIMgrConfigAgentEventMsg(s,
                                agent,
                                block_data, terminalName, type));
                if (type == 0)
                    type = 1;
            }
        }
    }

    /**
     * The list is split with block size 10, one terminal message per block, each carrying the same
     * add or delete operation.
     */
    private void GenerateTerminalEvents(Socket s, AbstractList terminalInfoList, CRACTIConfigTerminalEvent.OPERATION operation) {
        trace.debug("CTIConfigDataProcessor::GenerateTerminalEvents terminalInfoList: " + terminalInfoList);
        AbstractList blockData;
        MakeBlock block = new MakeBlock(terminalInfoList, 10);
        while ((blockData = block.GetNextBlock()) != null)
        {
            csOutboundMsgQ.post(
                    new CTIMgrConfigTerminalEventMsg(s, blockData, operation));
        }
    }

    /**
     * A null or empty list posts nothing; otherwise there is one device message per block of 10,
     * all with the same action.
     */
    private void GenerateDeviceEvents(Socket s, AbstractList devices, int action)
    {
        if (devices == null || devices.size()==0) return;

        AbstractList block_data;

        MakeBlock block = new MakeBlock(devices,10);
        while ((block_data = block.GetNextBlock()) != null)
            csOutboundMsgQ.post(new CTIMgrConfigDeviceEventMsg(s, block_data, action));
    }

    /**
     * An empty member list posts nothing. Otherwise there is one agent-team message per block of
     * 64, each with the team id and the same operation.
     */
    private void GenerateAgentTeamConfigEvents(Socket s, int team_id, AbstractList members,
            int configOperation)
    {
        AbstractList block_data;
        if (trace.isEnabled(XDEBUG4))
            trace.debug(XDEBUG4, "team_id: "+team_id+" members: "+members.size());
        if (members.size() == 0) return;

        MakeBlock block = new MakeBlock(members, 64);
        while ((block_data = block.GetNextBlock()) != null)
        {
            csOutboundMsgQ.post(new CTIAgentTeamConfigEventMsg(
                    s, 1, team_id, configOperation, block_data));
        }
    }

    /**
     * With no members, one event carries only the team id, name and operation, so a team without
     * members is still announced. With 1 to 63 members, one event carries both lists. With 64 or
     * more, added members go out in blocks of 64, then deleted members in blocks of 64, each
     * message carrying one side. For example, 70 added and 5 deleted total 75, so the added blocks
     * go first and the 5 deleted go in their own message.
     */
    private void GenerateTeamConfigEvents(Socket s, int team_id, String team_name,
            int configOperation,
            AbstractList agent_added,
            AbstractList agent_deleted)
    {
        if (trace.isEnabled(XDEBUG4))
        {
            trace.debug(XDEBUG,
                    "Generate team config event team_id: "+team_id);
        }

        int num_agents = ((agent_added != null)?agent_added.size():0) +
        ((agent_deleted != null)?agent_deleted.size():0);

        if (num_agents == 0)
        {
            csOutboundMsgQ.post(new CTIMgrTeamConfigEventMsg(s,
                    team_id,
                    configOperation,
                    0,
                    team_name,
                    null,
                    null));
        }
        else if (num_agents < 64)
        {
            csOutboundMsgQ.post(new CTIMgrTeamConfigEventMsg(s,
                    team_id,
                    configOperation,
                    0,
                    team_name,
                    agent_added,
                    agent_deleted));
        } else {
            AbstractList block_data = null;
            if(agent_added != null && agent_added.size() > 0 ) {
                MakeBlock block = new MakeBlock(agent_added, 64);
                while ((block_data = block.GetNextBlock()) != null) {
                    csOutboundMsgQ.post(new CTIMgrTeamConfigEventMsg(s,team_id,configOperation,0,team_name,block_data,null));
                }
            }

            if(agent_deleted != null && agent_deleted.size() > 0 ) {
                MakeBlock block = new MakeBlock(agent_deleted, 64);
                while ((block_data = block.GetNextBlock()) != null) {
                    csOutboundMsgQ.post(new CTIMgrTeamConfigEventMsg(s,team_id,configOperation,0,team_name,null,block_data));
                }
            }
        }
    }

    //
    //
    // Inner class that handles msg-queueing to send to client
    //
    //
    private class ConfigMsgHandler extends MsgHandler
    {
        // used for dumping trace
        private Log trace;

        /**
         * The trace log is passed in and kept on the handler, separate from the processor's own
         * field.
         */
        ConfigMsgHandler(CRACTIMessage msg, CRACTIOutputStream out, Socket s, Log trace)
        {
            super(msg, out, s);
            this.trace = trace;
        }

        /**
         * Runs on the client's executor, so it judges the client's state when the message is sent,
         * not when it was queued. Agent-team events need the flag and the initial load. Config
         * events pass in state 1 only as key events, in state 2 as key or end events, and in state
         * 3 when checkMask agrees; they never pass in idle. Team config messages pass only in team
         * state 2. Any other message is always sent.
         */
        public void run()
        {
            if (trace.isEnabled(XDEBUG))
            {
                trace.debug(XDEBUG,
                        "ConfigMsgHandler : processing message -  "+outMsg.paramString()+
                        "} to socket: "+CRACTIServer.printSocket(socket));
            }

            boolean bSendMsg = false;

            if (outMsg == null) return;

            // get state of this client config
            SocketInfo socketInfo =
                ((CRACTIServer.instance()).getClientInfoTable()).getSocketInfo(socket);
            // A client that disconnected or lost its ConfigInfo after the message was queued gets
            // nothing.
            if (socketInfo == null) return;

            ConfigInfo config_info = socketInfo.getConfigInfo();
            if (config_info == null) return;

            if(outMsg instanceof CRACTIAgentTeamConfigEvent)
            {
                bSendMsg = checkMask(outMsg, config_info, socketInfo);
            }
            // process configuration messages
            else if (outMsg instanceof CRACTIConfigEventMessage) {
                int state = config_info.getConfigState();

                if (trace.isEnabled(XDEBUG))
                {
                    trace.debug(XDEBUG, "ConfigMsgHandler : ConfigState = "+state+
                            " for socket = "+socket);
                }

                switch (state)
                {
                case 1: // CONFIG_READY
                    if (outMsg instanceof CRACTIConfigKeyEvent)
                    {
                        bSendMsg = checkMask(outMsg, config_info, socketInfo);
                    }
                    break;

                case 2: // CONFIG_KEYEXCHANGE
                    if (outMsg instanceof CRACTIConfigKeyEvent || outMsg instanceof CRACTIConfigEndEvent)
                    {
                        bSendMsg = checkMask(outMsg, config_info, socketInfo);
                    }
                    break;

                case 3: // CONFIG_UPDATE
                    bSendMsg = checkMask(outMsg, config_info, socketInfo);
                    break;

                default:
                    break;
                }
            }
            // process agent team configuration messages
            else if (outMsg instanceof CRACTITeamConfigMessage) {
                int state = config_info.getConfigTeamState();

                if (trace.isEnabled(XDEBUG))
                    trace.debug(XDEBUG,
                            "ConfigMsgHandler : ConfigTeamState = "+state+
                            " for socket = "+socket);

                switch (state)
                {
                case 2: // CONFIG_TEAM_UPDATE
                    bSendMsg = true;
                    break;

                default:
                    break;
                }
            }
            else
                bSendMsg = true;


            if (bSendMsg) {
                // Send the out msg overriding the method in MsgHandler to
                // dump specific trace
                super.run();

                if (trace.isEnabled(XDEBUG))
                    trace.debug(XDEBUG,
                            "ConfigMsgHandler : message sent. "+outMsg.paramString()+
                            "} to socket: "+CRACTIServer.printSocket(socket));
            } else {
                if (trace.isEnabled(XDEBUG))
                    trace.debug(XDEBUG,
                            "ConfigMsgHandler : message NOT sent. "+outMsg.paramString()+
                            "} to socket: "+CRACTIServer.printSocket(socket));
            }
        }

        /**
         * Returns whether the client subscribed to the message's category. For a begin event, it
         * first rewrites the message's config info with this client's own mask, using the bits
         * service 1, skill group 2, agent 4, device 8 and terminal 16. A client with skill group
         * and device events therefore sees 10, and the event passes only when config events are
         * on.
         */
        private boolean checkMask(CRACTIMessage msg, ConfigInfo config_info, SocketInfo socketInfo) {

            if (msg instanceof CRACTIAgentTeamConfigEvent)
            {
                if (config_info.getAgentTeamConfigEventFlag() &&
                        config_info.getAgentTeamInitialized() )
                    return true;
            }
            else if(msg instanceof CRACTIConfigSkillGroupEvent) {
                if (config_info.getConfigSkillGroupEventFlag())
                    return true;
            } else if(msg instanceof CRACTIConfigServiceEvent) {
                if (config_info.getConfigServiceEventFlag())
                    return true;
            } else if(msg instanceof CRACTIConfigAgentEvent) {
                if (config_info.getConfigAgentEventFlag())
                    return true;
            } else if(msg instanceof CRACTIConfigDeviceEvent) {
                if (config_info.getConfigDeviceEventFlag())
                    return true;
            } else if (msg instanceof CRACTIConfigTerminalEvent) {
                if (CTIConfigDataProcessor.this.shouldConfigTerminalEventBeSent(socketInfo.getConfigMsgMask(), socketInfo, config_info)) {
                    return true;
                }
            } else if(msg instanceof CRACTIConfigBeginEvent) {
                int config_mask = 0;
                if (config_info.getConfigSkillGroupEventFlag())
                    config_mask += 2;
                if (config_info.getConfigServiceEventFlag())
                    config_mask += 1;
                if (config_info.getConfigAgentEventFlag())
                    config_mask += 4;
                if (config_info.getConfigDeviceEventFlag())
                    config_mask += 8;
                if (config_info.getConfigTerminalEventFlag())
                    config_mask += 16;

                ((CRACTIConfigBeginEvent)msg).setConfigInfo(config_mask);
                if (config_info.getConfigEventFlag())
                    return true;
            }
            else
            {
                // An end event or team config confirmation with non-zero status resets the
                // client's config unless it is in update state, and it is still sent. For example,
                // end status 3 after a failed bulk upload finds state 3 and leaves the client as
                // is, while end status 1 during key exchange resets it.
                if ((msg instanceof CRACTIConfigEndEvent &&
                        ((CRACTIConfigEndEvent)msg).status != 0) ||
                        (msg instanceof CRACTITeamConfigConf &&
                                ((CRACTITeamConfigConf)msg).status != 0))
                {
                    // only reset the config when it is not in the update state
                    if (config_info.getConfigState() != 3) {
                        config_info.reset();
                        trace.debug("ConfigMsgHandler.checkMask : reset config. "+msg.paramString()+
                                "} to socket: "+CRACTIServer.printSocket(config_info.getSocket()));
                    } else
                        trace.debug("ConfigMsgHandler.checkMask :  not resetting config as config state is 3");
                }
                return true;
            }
            // Reached only when the client has not subscribed to the message's category, so the
            // handler drops the message.
            return false;
        }
    }
}
