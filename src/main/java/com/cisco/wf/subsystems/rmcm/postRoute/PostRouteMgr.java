/*
 * Runs post-routing between the contact side and peripheral clients connected through the CTI
 * server. A lazily created singleton shares two static tables: route points mapped to the socket
 * that registered them, and request IDs mapped to the executor waiting for an answer. Client
 * messages are queued by processACMIPostRouteMessage and handled one at a time by a single worker
 * thread. That thread dispatches close, register, select and end messages, and replies go out on
 * the CTI server's outbound queue. processRouteReq only proceeds for a route point that a client
 * has already registered.
 */
package com.cisco.wf.subsystems.rmcm.postRoute;

import com.cisco.Ged188.io.CRACTIInvokeMessage;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIRouteEndEvent;
import com.cisco.Ged188.io.CRACTIRouteRegisterEvent;
import com.cisco.Ged188.io.CRACTIRouteSelectEvent;
import com.cisco.call.CallDataContext;
import com.cisco.call.CallDataContextMap;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.ctiserver.CRACTIServer;
import com.cisco.wf.subsystems.ctiserver.ClientInfoTable;
import com.cisco.wf.subsystems.ctiserver.InboundMsg;
import com.cisco.wf.subsystems.ctiserver.Mnemonics;
import com.cisco.wf.subsystems.ctiserver.SocketInfo;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrRouteEndMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrRouteRegisterReplyMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrRouteRequestMsg;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.ICDCallDataParameters;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;

import java.net.Socket;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * The implemented interfaces supply constants such as XDEBUG and DEBUG, which are used unqualified
 * below.
 */
public class PostRouteMgr implements LogLevels, LogRealTimeFailures, Mnemonics {

    // The following failure reason is for RouteRegisterRejectEvent
    public static final int ROUTE_REGISTER_DELICATED_TO_OTHER = 0x1;
    /**
     * These are cause codes placed in the register reply, and a cause of 0 means the registration
     * was accepted.
     */
    public static final int ROUTE_REG_LICENCING_VIOLATION = 0x2;
    public static final int ROUTE_REG_INVALID_ROUTE_POINT = 0x3;

    /**
     * The log is taken from SubsystemRmCm when the single instance is built.
     */
    private Log traceLog; // RmCm trace log
    /**
     * The client table is looked up by socket to check which services a client was granted before
     * it may register a route point.
     */
    private ClientInfoTable clientInfo = null; // retrieved from CRACTIServer
    /**
     * Every reply built here, whether a register reply or a route end, is posted to this queue and
     * not written to the socket directly.
     */
    private MsgQ csOutboundMsgQ = null; // retrieved from CRACTIServer

    /**
     * The table is static, but each constructor call replaces it with a new Hashtable.
     */
    static Hashtable routeRegisterTable; // routePoint, Socket of PIM

    /**
     * Keys are Integer request IDs from routeReqIDGenerator, so select and end messages can find
     * their waiting executor by cross-reference ID.
     */
    static Hashtable routeRequestTable; // routeReqId, PostRouteExecutor

    /**
     * The generator increments before it returns, so the first ID handed out is 2; 1 is returned
     * only after wrapping past Integer.MAX_VALUE.
     */
    private static int nextRouteReqID = 1; // start from 1, increase

    // linearly by 1. after it reaches the limit (max value),
    // reset it back to 1, and cycle again

    private static MsgQ postRouteMsgQ = null; // MsgQ for all MSGs from Client

    /**
     * This is the single worker that drains postRouteMsgQ, so all client messages are handled in
     * arrival order on one thread.
     */
    private static Thread msgProcessingThread = null;

    private static PostRouteMgr postRouteMgr = null;

    /**
     * The constructor is private so only instance() builds the object, and it also resets the
     * shared static tables and the inbound queue.
     */
    private PostRouteMgr(MsgQ outbound, Log log) {
        traceLog = log;
        clientInfo = CRACTIServer.instance().getClientInfoTable();
        csOutboundMsgQ = outbound;
        routeRegisterTable = new Hashtable();
        routeRequestTable = new Hashtable();
        postRouteMsgQ = new MsgQ();
    }

    /**
     * Being synchronized keeps two callers from each building a manager and starting a second
     * worker thread; it throws Error if the CTI server's queue or the RmCm log is not yet
     * available.
     */
    public static synchronized PostRouteMgr instance() throws Error {
        if (postRouteMgr == null) {
            MsgQ outboundMsgQ = CRACTIServer.instance().getCSOutboundMsgQ();
            Log traceLog = SubsystemRmCm.instance().getLogObject();
            if (outboundMsgQ == null || traceLog == null) {
                throw new Error("PostRouteMgr is being initialized too early");
            } else {
                postRouteMgr = new PostRouteMgr(outboundMsgQ, traceLog);
                msgProcessingThread = new Thread(new PostRouteMsgProcessor(
                        postRouteMgr), "PostRouteMsgProcessor");
                // As a non-daemon thread, the worker keeps the JVM alive until destroy interrupts
                // it.
                msgProcessingThread.setDaemon(false);
                msgProcessingThread.start();
                if (traceLog.isEnabled(XDEBUG)) {
                    traceLog.debug(XDEBUG, "PostRouteMgr is initialized.");
                }
            }
        }
        return postRouteMgr;
    }

    /**
     * return the value of the sequence number
     * 
     * @return int - the next generated unique routeReqID
     */
    public synchronized int routeReqIDGenerator() {
        // Example: at 5 the next ID is 6, and at Integer.MAX_VALUE it becomes 1 and no increment
        // happens, which avoids overflow to a negative value.
        if (nextRouteReqID < Integer.MAX_VALUE) {
            nextRouteReqID++;
        } else // reset it to 1, cycle again
            nextRouteReqID = 1;
        return nextRouteReqID;
    }

    /**
     * A null executor is ignored, and an existing entry with the same ID is overwritten.
     */
    public void addToRouteReqTable(int id, PostRouteExecutor e) {
        if (e == null)
            return;
        routeRequestTable.put(new Integer(id), e);
    }

    /**
     * This returns null for an ID that was never added or has already been removed after its
     * request finished.
     */
    public PostRouteExecutor getExecutor(int routeReqID) {
        return (PostRouteExecutor) routeRequestTable.get(new Integer(
                routeReqID));
    }

    public void removeFromRouteReqTable(int routeReqID) {
        routeRequestTable.remove(new Integer(routeReqID));
    }

    /**
     * Any earlier socket for the same route point is replaced; the duplicate check happens in
     * processCRACTIRouteRegisterMsg.
     */
    public void addToRouteRegisterTable(String routePoint, Socket s) {
        routeRegisterTable.put(routePoint, s);
    }

    public void removeFromRouteRegisterTable(String routePoint) {
        routeRegisterTable.remove(routePoint);
    }

    public Socket getPIMSocket(String routePoint) {
        return (Socket) routeRegisterTable.get(routePoint);
    }

    public boolean isRoutePointInRouteRegTable(String routePoint) {
        if (routeRegisterTable.containsKey(routePoint))
            return true;
        else
            return false;
    }

    /**
     * Shutdown stops the worker first, so no message handler runs while the tables are being
     * cleared.
     */
    public void destroy() {
        // stop the message processing thread
        if (msgProcessingThread != null) {
            // The worker's loop tests the interrupt flag on each pass and also stops when a read
            // yields null.
            msgProcessingThread.interrupt();
            try {
                msgProcessingThread.join();
            } catch (InterruptedException e) {
                traceLog.log("CTI_SERVER_STOPPING_INTERRUPTED", new Object[] {
                        "CTIServer(destroy-inboundConfigMsgThread): "
                                + "Join interrupted", e });
            }
            // The queue is dropped only when a worker thread existed.
            postRouteMsgQ = null;
        }
        clientInfo = null;
        csOutboundMsgQ = null;
        routeRegisterTable.clear();
        routeRequestTable.clear();
        // If this were cleared earlier, a concurrent instance() could build a new manager whose
        // fresh static tables the clear() calls above would then wipe.
        postRouteMgr = null; // must be the last statement in this method.
    }

    public MsgQ getPostRouteMsgQ() {
        return postRouteMsgQ;
    }

    /**
     * A null message is ignored; otherwise the message is queued for the worker, and this returns
     * without waiting for it to be handled.
     */
    public void processACMIPostRouteMessage(InboundMsg msg) {
        if (msg == null) {
            return;
        }
        if (traceLog.isEnabled(XDEBUG)) {
            traceLog.debug(XDEBUG, "PostRouteMgr.processACMIPostRouteMessage");
        }
        postRouteMsgQ.post(msg);
    }

    private static class PostRouteMsgProcessor implements Runnable {

        private PostRouteMgr postRouteMgr;

        PostRouteMsgProcessor(PostRouteMgr postRouteMgr) {
            this.postRouteMgr = postRouteMgr;
        }

        public void run() {
            while (!Thread.interrupted()) {

                // read Msg from postRouteMsgQ and process it
                Object obj = postRouteMsgQ.read();
                // A null read is treated as an interruption of the queue: it is logged and ends
                // the worker.
                if (obj != null) {
                    InboundMsg inMsg = (InboundMsg) obj;
                    // The header type picks the handler, and message types not listed here are
                    // dropped silently.
                    switch (inMsg.getMsg().mhdr.type) {
                    case 7: // close request
                        postRouteMgr
                                .processCRACTICloseRequestMsg(inMsg.getSocket());
                        break;

                    case 211: // route register
                        postRouteMgr.processCRACTIRouteRegisterMsg(inMsg
                                .getMsg(), inMsg.getSocket());
                        break;
                    case 214: // route select
                        postRouteMgr.processCRACTIRouteSelectMsg(inMsg.getMsg(), inMsg.getSocket());
                        break;
                    case 215: // route end
                        postRouteMgr.processCRACTIRouteEndMsg(inMsg.getMsg());
                        break;
                    default:
                        ;

                    }
                } else {
                    postRouteMgr.traceLog.log("MSGQ_READ_INTERRUPTION",
                            new Object[] {
                                    "RmCm: postRouteMsgQ interrupted" });
                    break;
                }
            }
        }
    }

    /**
     * Looks up the executor for the route request, stores the call
     * variables in the call data context and notifies the executor of the
     * route select. Prepares the CTIMgrRouteEndMsg and posts it to the MsgQ.
     */
    public void processCRACTIRouteSelectMsg(CRACTIMessage msg, Socket s) {
        int routeReqID = 0;
        PostRouteExecutor e = null;
        String rSelect = null;
        int reason = 0; // reason is always 0
        CTIMgrMsg outgoingMsg = null;
        // The cross-reference ID is the request ID that processRouteReq registered; a select for
        // an ID already removed is only logged.
        routeReqID = ((CRACTIRouteSelectEvent) msg).getRoutingCrossRefID();
        e = getExecutor(routeReqID);
        if (e != null) {
            CallContact icdContact = e.get_icdContact();
            
            // Add call variables and Expanded caal variables (if there are any) to the CDC.
            
            CRACTIRouteSelectEvent rsEvMsg = (CRACTIRouteSelectEvent) msg;
            boolean hasNewData = false;
            HashMap callVarsMap = new HashMap();
            // Only non-null, non-empty call variables go into the map, so an event that carries no
            // variables leaves the context untouched.
            if(rsEvMsg.callVariable1 != null && !rsEvMsg.callVariable1.equals("")){
                callVarsMap.put(CallDataContext.CALLVAR1_INTEGER, rsEvMsg.callVariable1);
                hasNewData = true;
            }            
            if(rsEvMsg.callVariable2 != null && !rsEvMsg.callVariable2.equals("")){
                callVarsMap.put(CallDataContext.CALLVAR2_INTEGER, rsEvMsg.callVariable2);
                hasNewData = true;
            }            
            if(rsEvMsg.callVariable3 != null && !rsEvMsg.callVariable3.equals("")){
                callVarsMap.put(CallDataContext.CALLVAR3_INTEGER, rsEvMsg.callVariable3);
                hasNewData = true;
            }            
            if(rsEvMsg.callVariable4 != null && !rsEvMsg.callVariable4.equals("")){
                callVarsMap.put(CallDataContext.CALLVAR4_INTEGER, rsEvMsg.callVariable4);
                hasNewData = true;
            }            
            if(rsEvMsg.callVariable5 != null && !rsEvMsg.callVariable5.equals("")){
                callVarsMap.put(CallDataContext.CALLVAR5_INTEGER, rsEvMsg.callVariable5);
                hasNewData = true;
            }            
            if(rsEvMsg.callVariable6 != null && !rsEvMsg.callVariable6.equals("")){
                callVarsMap.put(CallDataContext.CALLVAR6_INTEGER, rsEvMsg.callVariable6);
                hasNewData = true;
            }            
            if(rsEvMsg.callVariable7 != null && !rsEvMsg.callVariable7.equals("")){
                callVarsMap.put(CallDataContext.CALLVAR7_INTEGER, rsEvMsg.callVariable7);
                hasNewData = true;
            }            
            if(rsEvMsg.callVariable8 != null && !rsEvMsg.callVariable8.equals("")){
                callVarsMap.put(CallDataContext.CALLVAR8_INTEGER, rsEvMsg.callVariable8);
                hasNewData = true;
            }            
            if(rsEvMsg.callVariable9 != null && !rsEvMsg.callVariable9.equals("")){
                callVarsMap.put(CallDataContext.CALLVAR9_INTEGER, rsEvMsg.callVariable9);
                hasNewData = true;
            }            
            if(rsEvMsg.callVariable10 != null && !rsEvMsg.callVariable10.equals("")){
                callVarsMap.put(CallDataContext.CALLVAR10_INTEGER, rsEvMsg.callVariable10);
                hasNewData = true;
            }            
            
            // The expanded variables are stored as one map entry under their own key, and only
            // when the map is non-empty.
            Map eccs = rsEvMsg.getExpVars();
            if(eccs != null && eccs.size() >0){
                callVarsMap.put(CallDataContext.EXP_CALLVARIABLE_INTEGER, eccs);
                hasNewData = true;
            }

            if(hasNewData){
                // Add the variables to the CallDataContext associated with the ICM contact.
                com.cisco.call.CallContact contact = 
                    (com.cisco.call.CallContact) icdContact.getAppContact();
                // The context is found through the implementation ID of the application contact
                // behind the ICD contact.
                CallDataContext callDataContext = 
                    CallDataContextMap.instance().get(new ICDCallDataParameters(), contact.getImplId().toString());
                callDataContext.setVariables(callVarsMap);
            }
            rSelect = ((CRACTIRouteSelectEvent) msg).getRouteSelect();
            // A route end with reason 0 is sent back on the socket that delivered the select,
            // before the waiting executor is woken.
            outgoingMsg = new CTIMgrRouteEndMsg(s, routeReqID, reason);
            csOutboundMsgQ.post(outgoingMsg);
            // The selected route is stored before notifying, so the executor sees it when it
            // resumes.
            e.setRouteSelect(rSelect);
            e.notifyRouteSelect();
        } else {
            traceLog.log("MSG_INVALID", new Object[] {
                    "RouteSelect msg has an invalid RoutingCrossRefID" });

        }

    }

    /* This method handles the PIM/PT route end message(Failure Case) */
    public void processCRACTIRouteEndMsg(CRACTIMessage msg) {
        int routeReqID = 0;
        PostRouteExecutor e = null;
        int status = 0;
        routeReqID = ((CRACTIRouteEndEvent) msg).getRoutingCrossRefID();
        // An end for an unknown ID is ignored; otherwise the executor is notified without a route
        // select having been set.
        e = getExecutor(routeReqID);
        if (e != null) {
            status = ((CRACTIRouteEndEvent) msg).getStatus();
            e.notifyRouteEnd();

        }
    }

    public void processCRACTIRouteRegisterMsg(CRACTIMessage msg, Socket s) {
        // The invoke ID is echoed in the reply so the client can match it to its request.
        long invokeId = ((CRACTIInvokeMessage) msg).invokeId;
        boolean enableFlag = ((CRACTIRouteRegisterEvent) msg).getEnableFlag();
        String routePoint = ((CRACTIRouteRegisterEvent) msg).getDeviceID();
        int cause = 0;
        CTIMgrMsg outgoingMsg = null;
        // A socket missing from the client table gets no reply at all, only a debug trace.
        SocketInfo si = clientInfo.getSocketInfo(s);
        if (si == null) {
            if (traceLog.isEnabled(DEBUG))
                traceLog
                        .debug("PostRouteMgr.processCRACTIRouteRegisterMsg: null socketinfo "
                                + s.toString());
            return;
        }

        // routing client service bit
        int routePermit = si.getServicesGranted()
                & 0x10000;
        // Checks run in order. Example: a route point already held by any socket, including this
        // one, gets cause 1 even without permission. An unregistered "RP1" with the service bit
        // set and enable true is stored with cause 0. " " or null gets cause 3, and a cleared bit
        // or a false enable flag gets cause 2.
        if (routePoint != null && isRoutePointInRouteRegTable(routePoint)) {
            cause = ROUTE_REGISTER_DELICATED_TO_OTHER;
        } else if (routePermit != 0 && enableFlag == true) { // Permit
            // For now checking for null values here.
            if (routePoint != null && !" ".equals(routePoint)) {
                addToRouteRegisterTable(routePoint, s);
                cause = 0;
            } else {
                cause = ROUTE_REG_INVALID_ROUTE_POINT; // routePoint is null
                // or " "
            }
        } else {
            // no Route Service permission granted for this client
            cause = ROUTE_REG_LICENCING_VIOLATION;
        }

        // Once socket info is found, a reply is posted for every outcome, including the
        // rejections.
        outgoingMsg = new CTIMgrRouteRegisterReplyMsg(s, cause, invokeId);
        csOutboundMsgQ.post(outgoingMsg);
    }

    public void processCRACTICloseRequestMsg(Socket s) {
        // Closing a client drops every route point that client registered, so later route requests
        // for them return null.
        clearRouteRegisterTableBySocket(s);
    }

    public void clearRouteRegisterTableBySocket(Socket s) {
        Enumeration rPoints = routeRegisterTable.keys();
        String rp = null;
        while (rPoints.hasMoreElements()) {
            rp = (String) rPoints.nextElement();
            // Sockets are compared by identity, so only entries holding this exact Socket object
            // are removed.
            if (getPIMSocket(rp) == s)
                routeRegisterTable.remove(rp);
        }
    }

    /**
     * On timeout a route end with status 1 is sent to the registered client; if the route point
     * has since been unregistered, nothing is sent.
     */
    public void processRouteRequestTimeout(String routePoint, int routeReqId) {
        CTIMgrMsg outgoingMsg = null;
        int status = 1;
        Socket s = null;
        s = getPIMSocket(routePoint);
        if (s == null) {
            if (traceLog.isEnabled(XDEBUG))
                traceLog.debug(XDEBUG,"In processRouteRequestTimeout found Socket=null");
            return;
        }
        outgoingMsg = new CTIMgrRouteEndMsg(s, routeReqId, status);
        csOutboundMsgQ.post(outgoingMsg);
    }

    /**
     * return the route response string, or null if the route point is not
     * registered
     */
    public String processRouteReq(String routePoint, int timeOut,
            CallContact icdContact) {
        // An unregistered route point returns null at once, without using up a request ID.
        if (!isRoutePointInRouteRegTable(routePoint))
            return null;
        String routeResult = null;
        int prReqId = routeReqIDGenerator();
        PostRouteExecutor executor = new PostRouteExecutor(prReqId);
        // The executor must be in the table before execute so the worker thread can find it when
        // the select or end arrives, and it is removed afterward so late messages for this ID are
        // only logged or ignored.
        addToRouteReqTable(prReqId, executor);
        routeResult = executor.execute(routePoint, timeOut, prReqId, icdContact);
        removeFromRouteReqTable(prReqId);
        return routeResult;
    }

    /**
     * The caller builds the complete request, and it is queued unchanged for the CTI server to
     * send.
     */
    public void sendRouteRequest(CTIMgrRouteRequestMsg msg) {
        csOutboundMsgQ.post(msg);
    }

}
