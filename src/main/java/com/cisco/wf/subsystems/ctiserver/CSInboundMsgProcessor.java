/*
 * Reads client requests from the CTI server's inbound queue in one endless loop and routes each
 * one. Depending on its type, a request is answered directly on the outbound queue, turned into an
 * internal request for the resource-manager or contact-manager queue, or handed to the config-data
 * processor or post-route manager. An open request fills in the socket's SocketInfo (granted
 * services, message masks, idle timeout, client id and optional session key), and later
 * call-control, supervisor and call-data requests are checked against those granted service bits.
 * A socket's open therefore has to be processed before its other requests can pass those checks.
 * The queue references come from the CTI server and contact manager singletons, so both must exist
 * before this processor is built.
 */
package com.cisco.wf.subsystems.ctiserver;

import com.cisco.Ged188.io.CRACTIAlternateCallReq;
import com.cisco.Ged188.io.CRACTIAnswerCallReq;
import com.cisco.Ged188.io.CRACTIBadCallReq;
import com.cisco.Ged188.io.CRACTIClearCallReq;
import com.cisco.Ged188.io.CRACTIClearConnectionReq;
import com.cisco.Ged188.io.CRACTICloseReq;
import com.cisco.Ged188.io.CRACTIConferenceCallReq;
import com.cisco.Ged188.io.CRACTIConfigEventMessage;
import com.cisco.Ged188.io.CRACTIConsultCallReq;
import com.cisco.Ged188.io.CRACTIEmergencyCallReq;
import com.cisco.Ged188.io.CRACTIHeartbeatReq;
import com.cisco.Ged188.io.CRACTIHoldCallReq;
import com.cisco.Ged188.io.CRACTIInvokeMessage;
import com.cisco.Ged188.io.CRACTIMakeCallReq;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIOpenReq;
import com.cisco.Ged188.io.CRACTIPostRouteEventMessage;
import com.cisco.Ged188.io.CRACTIQueryAgentQueueStatisticsReq;
import com.cisco.Ged188.io.CRACTIQueryAgentStateReq;
import com.cisco.Ged188.io.CRACTIQueryDeviceInfoReq;
import com.cisco.Ged188.io.CRACTIQueryQueueStatisticsReq;
import com.cisco.Ged188.io.CRACTIQuerySummaryStatisticsReq;
import com.cisco.Ged188.io.CRACTIReconnectCallReq;
import com.cisco.Ged188.io.CRACTIRetrieveCallReq;
import com.cisco.Ged188.io.CRACTIRouteRegisterEvent;
import com.cisco.Ged188.io.CRACTISendDTMFSignalReq;
import com.cisco.Ged188.io.CRACTISetAgentStateReq;
import com.cisco.Ged188.io.CRACTISetCallDataReq;
import com.cisco.Ged188.io.CRACTISnapshotCallReq;
import com.cisco.Ged188.io.CRACTISnapshotDeviceReq;
import com.cisco.Ged188.io.CRACTIStartRecordingReq;
import com.cisco.Ged188.io.CRACTISuperviseCallReq;
import com.cisco.Ged188.io.CRACTISupervisorAssistReq;
import com.cisco.Ged188.io.CRACTITeamConfigMessage;
import com.cisco.Ged188.io.CRACTITransferCallReq;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.reporting.AgentQueueStatus;
import com.cisco.wf.subsystems.ctiserver.autoConfig.CTIConfigDataProcessor;
import com.cisco.wf.subsystems.ctiserver.msgs.CTICloseConfMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIControlFailureMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIFailureConfMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIHeartbeatConfMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIOpenConfMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIQueryAgentQueueStatisticsConfMsg;
import com.cisco.wf.subsystems.rmcm.ContactMgr;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;
import com.cisco.wf.subsystems.rmcm.msgs.CTICloseReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CTIOpenReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CTIQueryDeviceInfoReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CTIQueryQueueStatisticsReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CTIQuerySummaryStatisticsReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CTISetAgentStateReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RsrcMgrMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIQueryAgentStateReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTISetCallDataReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTISnapshotCallReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIStartRecordingReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTISupervisorAssistReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTISupervisorBargeInReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTISupervisorInterceptReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTISupervisorMonitorReqMsg;
import com.cisco.wf.subsystems.rmcm.postRoute.PostRouteMgr;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The InboundMsgProcessor thread removes msgs from the inboundMsgQ, and converts them into internal msgs.
 * Once the msgs are converted, they are posted to the appropriate manager.
 */
public class CSInboundMsgProcessor implements Runnable, LogLevels, LogRealTimeFailures, Mnemonics
{
	/**
	 * Prefix for the class name derived from a call-control request's class. The class found under
	 * this package must extend CTIMgrTPCCReqMsg and declare a (Hashtable, Socket) constructor, or
	 * the reflective lookup in run fails.
	 */
	private static final String CTI_MSG_PACKAGE = "com.cisco.wf.subsystems.rmcm.msgs.cti.";
	/**
	 * Static, so every instance shares it, and each constructor call overwrites it. Before
	 * posting, run fetches it again from the CTI server if it is still null.
	 */
	private static MsgQ rmMsgQ = null;
	/**
	 * Static and shared like rmMsgQ. It is the target for snapshot-call and set-call-data
	 * requests, and is fetched again if still null when one of those is posted.
	 */
	private static MsgQ cmMsgQ = null;
	/**
	 * Source queue: each entry is an InboundMsg that wraps the decoded client message together
	 * with its socket.
	 */
	private MsgQ csInboundMsgQ = null;
	/**
	 * Every direct reply (heartbeat, open, close and failure confirmations) is posted here, tagged
	 * with the client's socket.
	 */
	private MsgQ csOutboundMsgQ = null;
	private Log trace = null;
	/**
	 * Per-socket table. It is looked up for SocketInfo on most requests, and an open or close
	 * request updates or reads it.
	 */
	private ClientInfoTable clientInfo = null;
	
	/**
	 * Assigned at the start of run, not in the constructor, so it is null until the thread starts.
	 */
	private CTIConfigDataProcessor config_data_proc = null;
	/**
	 * Also assigned at the start of run. It receives post-route events and the post-route part of
	 * close requests.
	 */
	private PostRouteMgr postRouteMgr = null;
	// Constructor signature of the TPCC request messages: (params, socket)
	private static final Class[] CONSTRUCTOR_PARAMS = {Hashtable.class, Socket.class};

	/**
	 * Pulls the trace object, both CTI server queues, the resource-manager queue, the client table
	 * and the contact-manager queue from their singletons, so those singletons must be ready
	 * before construction.
	 */
	public CSInboundMsgProcessor()
	{
		trace = CRACTIServer.instance().getTraceObject();
		csInboundMsgQ = CRACTIServer.instance().getCSInboundMsgQ();
		csOutboundMsgQ = CRACTIServer.instance().getCSOutboundMsgQ();
		rmMsgQ = CRACTIServer.instance().getRMMsgQ();
		cmMsgQ = ContactMgr.instance().getCmMsgQ();
		clientInfo = CRACTIServer.instance().getClientInfoTable();
	}
	
	/**
	 * Dispatches on the concrete type of each message. Most branches end with `continue` after
	 * posting a failure reply, so a request that fails a check never reaches a manager queue. The
	 * method holds this object's lock for the whole loop.
	 */
	@SuppressWarnings("unused")
	public synchronized void run()
	{
		Object obj = null;
		CTIMgrMsg outgoingMsg = null;
		RsrcMgrMsg rmMsg = null;
		CRACTIMessage msg = null;
		InboundMsg inMsg = null;

		// Any Error from the singleton lookups is rethrown, which ends the thread before any
		// message is read.
		try {
			config_data_proc = CTIConfigDataProcessor.instance();
		} catch (Error e) {
			throw e;
		}

		// Same handling as above for the post-route manager: an Error stops the thread before the
		// loop starts.
		try {
			postRouteMgr = PostRouteMgr.instance();
		} catch (Error e) {
			throw e;
		}


    
		// The loop ends only when a read returns null. Every other failure except the three
		// rethrown errors is logged, and the next message is read.
		while (true)
		{
			try
			{
				// A null read is treated as an interruption: it is logged and breaks out of the
				// loop, which is the thread's only normal exit.
				obj = csInboundMsgQ.read();
				if (obj == null)
				{
					trace.log("MSGQ_READ_INTERRUPTION", new Object[] {"CTI Server: InboundMsgProcessor interrupted"});
					break;
				}

				// Retrieve message from queue and get the CRACTIMessage portion
				inMsg = (InboundMsg)obj;
            
				// The description string is built only when XDEBUG tracing is on, so it costs
				// nothing when tracing is off.
				if (trace.isEnabled(XDEBUG))
				{
					StringBuffer tmp = new StringBuffer("InboundMsgProcessor : Processing msg: { ").append(inMsg.getDescription());
					trace.debug(XDEBUG, tmp.toString());
					tmp = null;
				}

				// Every branch below uses the unwrapped protocol message, and uses inMsg only for
				// its socket.
				msg = inMsg.getMsg();
				// Both are cleared on each pass so a value from the previous message can never be
				// posted again.
				outgoingMsg = null;
				rmMsg = null;

				// Only invoke, config-event, team-config and post-route messages are processed.
				// Anything else is logged and dropped without a reply to the client.
				if ( !( (msg instanceof CRACTIInvokeMessage) || (msg instanceof CRACTIConfigEventMessage) || (msg instanceof CRACTITeamConfigMessage)  || (msg instanceof CRACTIPostRouteEventMessage) ) )
				{
					trace.log("MSG_INVALID", new Object[] {"InboundMsgProcessor : got a message without invokeid"});
					continue;
				}

				// Process to see if the server is Master or Slave .. if Slave return a failure
				if(!CRACTIServer.instance().getEngineActiveStatus()) {

					// While the engine is not active, every accepted message, heartbeats included,
					// gets a failure confirmation with code 92 and nothing else happens; no socket
					// state is read or changed.
					String errorStr = "CSInboundMsgProcessor: The server is standby, not Master";
					CRACTIInvokeMessage invokeMsg = (CRACTIInvokeMessage)msg;
					CTIFailureConfMsg failureMsg = new CTIFailureConfMsg(invokeMsg.invokeId, 92, errorStr, inMsg.getSocket());
					csOutboundMsgQ.post(failureMsg);
				
					if (trace.isEnabled(DEBUG))
					{
						trace.debug("CSInboundMsgProcessor: The server is standby, not Master ");
					}
					continue;

				} else if (msg instanceof CRACTIHeartbeatReq) {
					// respond with HEARTBEAT_CONF to the client
					outgoingMsg = new CTIHeartbeatConfMsg(((CRACTIHeartbeatReq)msg).invokeId, inMsg.getSocket());
               
					// Heartbeats bypass all socket and service checks. The reply echoes the
					// request's invoke id so the client can match it.
					if (trace.isEnabled(XDEBUG4))
					{
						StringBuffer tmp = new StringBuffer("InboundMsgProcessor : posting HB conf: { ").append(outgoingMsg.getDescription()).append(" }");
						trace.debug(XDEBUG4, tmp.toString());
						tmp = null;
					}

					// The heartbeat reply goes straight to the client through the outbound queue.
					// No manager sees heartbeats.
					csOutboundMsgQ.post(outgoingMsg);
				}
				else if (msg instanceof CRACTIOpenReq)
				{
					CRACTIOpenReq ctiOpenReqMsg = (CRACTIOpenReq) msg;
					
					// Logs the open request's parameters and socket at the default debug level,
					// regardless of the trace level checks used elsewhere.
					printClientSocketDetails(inMsg, ctiOpenReqMsg); //Debug only
					
					// The socket must already be registered in the client table. If it is not, the
					// open is dropped with only a debug trace and no reply.
					SocketInfo si = clientInfo.getSocketInfo(inMsg.getSocket());
			  if (si == null) {
				  if (trace.isEnabled(DEBUG))
				  {
					  trace.debug("CSInboundMsgProcess: socketInfo is null " + inMsg.getSocket().toString());
				  }
				  // Nothing has been stored for this socket at this point, so skipping leaves the
				  // table unchanged.
				  continue;
			  }				
					// If the requested services conflict, a failure confirmation with code 0 is
					// sent and none of the open's settings are stored.
					if (!si.checkServices(ctiOpenReqMsg.servicesRequested)) {
						
						String errorStr = "CSInboundMsgProcess: requested services conflict" + String.valueOf(ctiOpenReqMsg.servicesRequested);
						
						CTIFailureConfMsg failureMsg = new CTIFailureConfMsg(ctiOpenReqMsg.invokeId, 0, errorStr, inMsg.getSocket());
						csOutboundMsgQ.post(failureMsg);
					
						if (trace.isEnabled(DEBUG))
						{
							trace.debug("CSInboundMsgProcess: requested services conflict" + String.valueOf(ctiOpenReqMsg.servicesRequested));
						}
						continue;
					}

          /** If version is 12 or higher */
          if (ctiOpenReqMsg.versionNumber >= 12 && SubsystemRmCm.instance().getCallControlType() == 1)
          {
            // Example: servicesRequested 0x4 with versionNumber 12 and call control type 1 gives
            // granted 0x2004. In every other case granted equals requested exactly.
            si.setServicesGranted(ctiOpenReqMsg.servicesRequested | 0x2000);
          }
          else
            si.setServicesGranted(ctiOpenReqMsg.servicesRequested);
          
					// The three masks are stored before the idle timeout is checked, so an open
					// rejected for its timeout still leaves them on the SocketInfo.
					si.setCallMsgMask(ctiOpenReqMsg.callMsgMask);
					si.setAgentStateMask(ctiOpenReqMsg.agentStateMask);
					si.setConfigMsgMask(ctiOpenReqMsg.configMsgMask);

					/** Adding the requested masks into the socket's MsgToMaskTable **/
					si.populateMsgToMaskTable(ctiOpenReqMsg.servicesRequested, ctiOpenReqMsg.callMsgMask);

					// On an invalid timeout, the helper has already posted the failure
					// confirmation, so the open just stops here.
					boolean validIdleTimeout = validateAndSetIdleTimeout(inMsg, ctiOpenReqMsg, si);
					if (!validIdleTimeout) continue;

					// The client id is recorded only after the timeout is accepted.
					si.setClientID(ctiOpenReqMsg.clientID);

					if (trace.isEnabled(XDEBUG4))
						trace.debug(XDEBUG4, clientInfo.toString());

					// The config processor sees every open that reaches this point, before the
					// agent-field rules below are checked. It therefore runs even for an open that
					// is then refused.
					CTIConfigDataProcessor.instance().processACMIConfigMessage(inMsg);
					
					// Send OPEN_CONF message to client
					boolean peripheralOnline = SubsystemRmCm.instance().isCTIPeripheralOnline();
					// A peripheralID of -1 means none is reported. Any other value is listed as
					// the single peripheral, with a multiline control value of 1.
					int numPeripherals = 0;
					
					ArrayList<Integer> fltPeripheralId = new ArrayList<Integer>();
					ArrayList<Integer> multilineAgentControl = new ArrayList<Integer>();
					if(ctiOpenReqMsg.peripheralID != -1) {
						numPeripherals = 1;	
						fltPeripheralId.add(ctiOpenReqMsg.peripheralID);						
						multilineAgentControl.add(1);
					}
					
	                int iBridgeModeSet = 0;
	                // Bit 0x10 of the granted services selects the branch the code calls bridge
	                // mode. This bit comes straight from servicesRequested, because the optional
	                // 0x2000 addition never touches it.
	                iBridgeModeSet = si.getServicesGranted() & 0x10; 
	               
	                
	                if(iBridgeModeSet != 0){
	                                   
	                    // In this branch the open is accepted only if agentExt, agentID and
	                    // agentIDlong are each null or empty. A single non-empty one leads to the
	                    // failure reply below.
	                    if ( ( (ctiOpenReqMsg.agentExt == null) || (ctiOpenReqMsg.agentExt.equals("")) ) && 
	                         ( (ctiOpenReqMsg.agentID == null) || (ctiOpenReqMsg.agentID.equals("")) ) &&
	                         ( (ctiOpenReqMsg.agentIDlong == null) || (ctiOpenReqMsg.agentIDlong.equals("")) ) )
	                    {
	                        // The socket is entered into the table with its requested mask only on
	                        // the accept paths of the two branches.
	                        clientInfo.addSocketWithMask(inMsg.getSocket(), ctiOpenReqMsg.servicesRequested);
	                        String keyPhrase = null;              
	                        // A session key is created only when appPathID is 1. For any other
	                        // value, the key phrase sent in OPEN_CONF stays null.
	                        if (ctiOpenReqMsg.appPathID == 1 )
	                        {
	                          
	                            try
	                            {
	                                // Generate a key phrase ..
	                                si.initEncryptionDecryptionSessionKey();
	                            }
	                            catch (Throwable t)
	                            {                             
	                                // If the key setup throws, the client gets a failure
	                                // confirmation with code 0, the error is logged, and no
	                                // OPEN_CONF is sent.
	                                String errorStr = "CSInboundMsgProcessor:Exception occured while initializing the Cipher while processing OpenReq in BM mode"; 
	                                CTIFailureConfMsg failureMsg = new CTIFailureConfMsg(ctiOpenReqMsg.invokeId, 0, errorStr, inMsg.getSocket());
	                                csOutboundMsgQ.post(failureMsg);

	                                trace.log("MSG_PROCESSING_EXCEPTION", new Object[] {errorStr, "Open Request", t});
	                                continue;
	                            }
	                            
	                            // The phrase is read back from the SocketInfo after
	                            // initialization, and that same object later decrypts login
	                            // passwords in createRMMsg.
	                            keyPhrase = si.getSessionKeyPhrase(); 
	                            
	                            if (trace.isEnabled(XDEBUG4)) 
	                                trace.debug(XDEBUG4, "CSInboundMsgProcessor: populating for BM client keyphrase");
	                        } 
	                        else
	                        {
	                            if (trace.isEnabled(XDEBUG4)) 
	                               trace.debug(XDEBUG4, "CSInboundMsgProcessor: NOT populating keyphrase for BM client. appPathID =["+ctiOpenReqMsg.appPathID+']');
	                        }
	                       
	                      
	                      // Bit 0x10 may be dropped from the config mask, depending on the client
	                      // version and whether agent device selection is enabled.
	                      int configMsgMaskGranted = computeConfigMsgMaskGranted(ctiOpenReqMsg);
	                                                                  
	                        // OPEN_CONF echoes servicesRequested, not the granted value that may
	                        // carry 0x2000. It reports version 9 and carries the key phrase, the
	                        // peripheral lists, the granted config mask and the reply socket.
	                        outgoingMsg = new CTIOpenConfMsg(ctiOpenReqMsg.invokeId, 
	                                                         ctiOpenReqMsg.servicesRequested, 
	                                                         0,
	                                                         0, 
	                                                         0, 
	                                                         peripheralOnline, 
	                                                         0, 
	                                                         9, 
	                                                         null, 
	                                                         null, 
	                                                         null, 
	                                                         keyPhrase, 
	                                                         numPeripherals, 
	                                                         fltPeripheralId, 
	                                                         multilineAgentControl, 
	                                                         configMsgMaskGranted,
	                                                         inMsg.getSocket());   
	                        
	                        // The reply's description is built only when XDEBUG4 tracing is on.
	                        if (trace.isEnabled(XDEBUG4))
	                        {
	                            StringBuffer tmpBuf = new StringBuffer("InboundMsgProcessor : posting Open conf: { ").append(outgoingMsg.getDescription()).append(" }");
	                            trace.debug(XDEBUG4, tmpBuf.toString());
	                            tmpBuf = null;
	                        }
	                        // In this branch, a successful open is answered only here; no
	                        // resource-manager message is posted for it.
	                        csOutboundMsgQ.post(outgoingMsg);
	                    }
	                    else
	                    {                        
	                        // Reached when the branch selected by bit 0x10 receives an agent
	                        // extension or either agent id; nothing is added to the table.
	                        String errorStr = "CSInboundMsgProcessor: contains agent id or ext in bridge mode";
	                        CTIFailureConfMsg failureMsg = new CTIFailureConfMsg(ctiOpenReqMsg.invokeId, 0, errorStr, inMsg.getSocket());
	                         csOutboundMsgQ.post(failureMsg);
	                         if (trace.isEnabled(DEBUG)) 
	                             trace.debug("CSInboundMsgProcessor: contains agent id or ext in bridge mode");
	                      }                  
	                } //if iBridgeModeSet 
					

					else if ((ctiOpenReqMsg.agentExt != null && !ctiOpenReqMsg.agentExt.equals("")) &&
					         ( (ctiOpenReqMsg.agentID != null && !ctiOpenReqMsg.agentID.equals("")) ||
							 (ctiOpenReqMsg.agentIDlong != null && !ctiOpenReqMsg.agentIDlong.equals("")) ) ) {
					    
						// Without bit 0x10, the open is accepted only with a non-empty agentExt
						// plus a non-empty agentID or agentIDlong. Example: an extension plus only
						// agentIDlong passes.
						clientInfo.addSocketWithMask(inMsg.getSocket(), ctiOpenReqMsg.servicesRequested);
						String keyPhrase = null;
						// Same key rule as the other branch: only appPathID 1 produces a key
						// phrase, and a failure in key setup is answered with code 0.
						if (ctiOpenReqMsg.appPathID == 1) {
							try {
							    // Generate a key phrase ..
							    si.initEncryptionDecryptionSessionKey();
							} catch (Throwable t) {
								String errorStr = "CSInboundMsgProcessor:Exception occured while initializing the Cipher while processing OpenReq in Agent Mode"; 
								CTIFailureConfMsg failureMsg = new CTIFailureConfMsg(ctiOpenReqMsg.invokeId, 0, errorStr, inMsg.getSocket());
								csOutboundMsgQ.post(failureMsg);

								trace.log("MSG_PROCESSING_EXCEPTION", new Object[] {errorStr, "Open Request", t});
								continue;
							}
							keyPhrase = si.getSessionKeyPhrase(); 
							if (trace.isEnabled(XDEBUG4)) 
								trace.debug(XDEBUG4, "CSInboundMsgProcessor: populating keyphrase");
						} 
		                else
		                {
		                    if (trace.isEnabled(XDEBUG4)) 
		                       trace.debug(XDEBUG4, "CSInboundMsgProcessor: NOT populating keyphrase. appPathID =["+ctiOpenReqMsg.appPathID+']');
		                }

		                // The same config-mask rule applies in both accepting branches.
		                int configMsgMaskGranted = computeConfigMsgMaskGranted(ctiOpenReqMsg);
		                
						
                        // Built the same way as in the other accepting branch, so both send
                        // identical reply fields for the same request.
                        outgoingMsg = new CTIOpenConfMsg(ctiOpenReqMsg.invokeId,
		                										 ctiOpenReqMsg.servicesRequested,
					        									 0,
					        									 0,
					        									 0,
					        									 peripheralOnline,
					        									 0,
					        									 9, //Version is set to 9
					        									 null,
					        									 null,
					        									 null,
					        									 keyPhrase,
					        									 numPeripherals,
					        									 fltPeripheralId,
					        									 multilineAgentControl,
					        									 configMsgMaskGranted,
																 inMsg.getSocket());

						// The reply is posted without a trace entry, unlike the other accepting
						// branch.
						csOutboundMsgQ.post(outgoingMsg);

					}

					else 
					{
						// Reached when the extension is missing or both agent ids are missing; the
						// socket is not added to the table.
						String errorStr = "CSInboundMsgProcessor: No agent id or ext in agent mode";
						CTIFailureConfMsg failureMsg = new CTIFailureConfMsg(ctiOpenReqMsg.invokeId, 0, errorStr, inMsg.getSocket());
					    csOutboundMsgQ.post(failureMsg);
						if (trace.isEnabled(DEBUG)) 
						trace.debug("CSInboundMsgProcessor: No agent id or ext in agent modee");

					}					
				} // else if msg instanceof Open_req
				else if (msg instanceof CRACTICloseReq)
				{
					// A close is handled in three steps: guard against repeated closes, close each
					// agent through the resource manager, then notify config and post-route
					// handling when their service bits were granted.
					CRACTICloseReq tmp = (CRACTICloseReq) msg;
					Socket s = inMsg.getSocket();
					// The agent list is read before the session is marked invalid, so it reflects
					// the socket's state at the time of the close.
					Vector agentList = clientInfo.getAgentInfoFromSocket(s);
					SocketInfo si = clientInfo.getSocketInfo(s);

					if (trace.isEnabled(XDEBUG4))
					{
						StringBuffer tmp2 = new StringBuffer("InboundMsgProcessor : CLOSE_REQ: { ").append(tmp.getParams()).append(" } socket is ").append(CRACTIServer.printSocket(inMsg.getSocket()));
						trace.debug(XDEBUG4, tmp2.toString());
						tmp2 = null;
					}

					// With no SocketInfo, the guard is skipped, and the close still proceeds with
					// the agent list and then the direct reply.
					if(si != null) {
						// A false session flag means an earlier close was already accepted. The
						// code replies with CLOSE_CONF and skips every other step, so agent closes
						// are never posted twice.
						if (si.getSessionValid()== false) {
							// No need to process this close request as an earlier close request
							// has already been accepted ..

							if (trace.isEnabled(DEBUG)) 
								trace.debug("InboundMsgProcessor : Ignoring CLOSE_REQ because session is invalid");

							// just send back a CLOSE_CONF without actually closing..
							outgoingMsg = new CTICloseConfMsg(tmp.invokeId, s);
							csOutboundMsgQ.post(outgoingMsg);

							continue;
						} else {
							// OK it is valid .. just invalidate it
							si.setSessionValid(false);
						}
					}

					// Each agent with a non-empty DN gets its own CTICloseReqMsg carrying the same
					// invoke id. Once any is posted, no direct CLOSE_CONF is sent here.
					boolean sendConf = true;
					if (agentList != null)
					{
						for (int i=0; i<agentList.size(); i++) 
						{
							AgentInfo agentInfo = (AgentInfo) agentList.get(i);
							String agentDN = agentInfo.getAgentDN();

							if (agentDN != null && !agentDN.equals("")) {
								rmMsg = new CTICloseReqMsg(agentDN, tmp.invokeId, s);
								if (trace.isEnabled(XDEBUG))
								{
									StringBuffer tmpBuf = new StringBuffer("InboundMsgProcessor : posting msg: { ").append(rmMsg.getDescription()).append(" } to rm MsgQ");
									trace.debug(XDEBUG, tmpBuf.toString());
								}
								
								rmMsgQ.post(rmMsg);
								sendConf = false;
							}
						}
					}

					// The direct reply is sent only when no agent close was posted, for example
					// when the list is null, empty, or holds only blank DNs.
					if (sendConf == true) {
						outgoingMsg = new CTICloseConfMsg(tmp.invokeId, s);
						csOutboundMsgQ.post(outgoingMsg);
					}
					
					// Bit 0x40000 of the granted services sends the close on to the config
					// processor. Bit 0x10000 does the same for the post-route manager. Without a
					// SocketInfo, neither one is called.
					int x = (si != null) ? si.getServicesGranted() & 0x40000 : 0;
					if (x != 0) {
					config_data_proc.processACMIConfigMessage(inMsg);
					}
					
					int y = (si != null) ? si.getServicesGranted() & 0x10000 : 0;
					if (y != 0) {
						postRouteMgr.processACMIPostRouteMessage(inMsg);                    
					}					

				} // CRACTICloseReq
				else if (msg instanceof CRACTIQueryAgentQueueStatisticsReq) {
					// answered directly to the client through the outbound queue
					CRACTIQueryAgentQueueStatisticsReq tmp = (CRACTIQueryAgentQueueStatisticsReq) msg;
					// Agent queue statistics are answered entirely here from AgentQueueStatus.
					// Nothing is posted to a manager queue.
					Socket s = inMsg.getSocket();

					// A null agent id is refused with code 88008 before any statistics lookup.
					if (tmp.agentID == null) {
						CTIFailureConfMsg failureMsg = new CTIFailureConfMsg(tmp.invokeId, 88008, "AgentId is null", inMsg.getSocket());
						csOutboundMsgQ.post(failureMsg);
						continue;
					}
					AgentQueueStatus stats = new AgentQueueStatus(tmp.agentID);

					// The stats must exist
					if (stats == null) {
						CTIFailureConfMsg failureMsg = new CTIFailureConfMsg(tmp.invokeId, 88019, "AgentQueueStatus is null", inMsg.getSocket());
						csOutboundMsgQ.post(failureMsg);
						continue;
					}

					// The stats must be available.
					if (!stats.isStatsAvailable()){
						trace.debug("Invalid AgentId so could provide AgentQueueStatus");
						CTIControlFailureMsg failMsg = new CTIControlFailureMsg(tmp.invokeId,
								71, 256,
								"Invalid AgentId is provided for AgentQueueStatus", inMsg.getSocket());
						csOutboundMsgQ.post(failMsg);
						continue;
					}
					// The summed queue length and the oldest-contact value are cast to int for the
					// reply.
					outgoingMsg = new CTIQueryAgentQueueStatisticsConfMsg(
							tmp.invokeId,
							tmp.agentID,
							(int)stats.getSumQueueLength(),
							(int)stats.getMaxOldestContact(), s);

					// post to CSOutboundMsgProcessor
					csOutboundMsgQ.post(outgoingMsg);
					if (trace.isEnabled(XDEBUG4))
					{
						StringBuffer tmpBuf = new StringBuffer("InboundMsgProcessor : posting msg: { " +
								outgoingMsg.getDescription() + " } to CSOUtboundMsgProcessor MSGQ");
						trace.debug(XDEBUG4, tmpBuf.toString());
						tmpBuf = null;
					}
				}//CRACTIQueryAgentQueueStatisticsReq
				else if (msg instanceof CRACTIClearCallReq
						|| msg instanceof CRACTIClearConnectionReq  ||
						msg instanceof CRACTIConsultCallReq ||
						msg instanceof CRACTITransferCallReq ||
						msg instanceof CRACTIConferenceCallReq ||
						msg instanceof CRACTIMakeCallReq ||
						msg instanceof CRACTIRetrieveCallReq ||
						msg instanceof CRACTISendDTMFSignalReq ||
						msg instanceof CRACTIBadCallReq ||
						msg instanceof CRACTIAnswerCallReq ||
						msg instanceof CRACTIHoldCallReq ||
						msg instanceof CRACTISnapshotDeviceReq ||
						msg instanceof CRACTIReconnectCallReq ||
						msg instanceof CRACTIAlternateCallReq)
				{
					// All fourteen request types in this group share one path: a socket lookup, a
					// check on granted bit 4, and then a reflective mapping to an internal
					// request.
					if (trace.isEnabled(XDEBUG4)){
						trace.debug(XDEBUG4,"CSInboundMsgProcessor processing : " + msg.getDescription());
					}

					//This block checks for the Client Control service Mask
					CRACTIInvokeMessage reqMsg = (CRACTIInvokeMessage) msg;
					// An unregistered socket gets no reply; the request is only traced.
					SocketInfo si = clientInfo.getSocketInfo(inMsg.getSocket());
				  if (si == null) {
					  if (trace.isEnabled(DEBUG))
					  {
						  trace.debug("CSInboundMsgProcess: socketInfo is null " + inMsg.getSocket().toString());
					  }
					  continue;
				  }	
					if (trace.isEnabled(XDEBUG4)) 
						trace.debug(XDEBUG4, "Socket info: " + si.toString());

					// Without bit 4 in the granted services, the client gets a control failure
					// with codes 71 and 88018.
					int flag = si.getServicesGranted() & 4;
					if(flag == 0) {
						trace.debug("CTI Client control Service mask is not on, so no TPCC service");
						CTIControlFailureMsg failMsg = new CTIControlFailureMsg(reqMsg.invokeId,
								71, 88018,
								"CTI Client control Service mask is not on, so no TPCC service", inMsg.getSocket());
						csOutboundMsgQ.post(failMsg);
						continue;
					}

					// CRACTIXxxReq maps to <CTI_MSG_PACKAGE>CTIXxxReqMsg
					String acmiMsgClassName = msg.getClass().getName();
					int index2 = acmiMsgClassName.lastIndexOf(".") + 4;
					String ctiMsgClassName = CTI_MSG_PACKAGE + acmiMsgClassName.substring(index2) + "Msg";
					CTIMgrTPCCReqMsg tpccMsg = null;
					try {
						  // The new message is built from the request's parameter table and
						  // socket. If the class is missing, lacks this constructor or throws, the
						  // error is traced at ERROR level and the request is dropped with no
						  // reply.
						  tpccMsg = (CTIMgrTPCCReqMsg)Class.forName(ctiMsgClassName).getDeclaredConstructor(CONSTRUCTOR_PARAMS).newInstance(msg.getParams(), inMsg.getSocket());
					} //try
					  catch (Exception e) {
						trace.debug(ERROR, "CSInboundMsgProcessor could not initiate a CTIMgrTPCCReqMsg: " + msg.getDescription() + " " + e.getMessage());
					} //catch

					if (tpccMsg != null) {

						//In case the system does not come up right away, this check makes sure that
						//the rm_msgq has been correctly created before posting any messages
						if (rmMsgQ == null) {
							// The queue is fetched again only when it is still null. Once set, the
							// static field is reused by later messages.
							rmMsgQ = CRACTIServer.instance().getRMMsgQ();
						}

						if (trace.isEnabled(XDEBUG4))
						{
							StringBuffer tmp = new StringBuffer("InboundMsgProcessor : posting msg: { ").append(tpccMsg.getDescription()).append(" } to rm MsgQ");
							trace.debug(XDEBUG4, tmp.toString());
							tmp = null;
						}
						rmMsgQ.post(tpccMsg);
					} //if
				} //else if a TPCC request
				else if (msg instanceof CRACTISupervisorAssistReq ||
						msg instanceof CRACTIEmergencyCallReq	){

					// Supervisor-assist and emergency-call requests need both bit 4 and bit 0x80
					// in the granted services. A missing bit fails with codes 71 and 88018, with
					// its own message text.
					SocketInfo si = clientInfo.getSocketInfo(inMsg.getSocket());
				  if (si == null) {
					  if (trace.isEnabled(DEBUG))
					  {
						  trace.debug("CSInboundMsgProcess: socketInfo is null " + inMsg.getSocket().toString());
					  }
					  continue;
				  }	
					
					int flag = si.getServicesGranted() & 4;
					if(flag == 0) {
						trace.debug("CTI Client control Service mask is not on, so no TPCC service");
						CRACTIInvokeMessage reqMsg = (CRACTIInvokeMessage) msg;
						CTIControlFailureMsg failMsg = new CTIControlFailureMsg(reqMsg.invokeId,
								71, 88018,
								"CTI Client control Service mask is not on, so no TPCC service", inMsg.getSocket());
						csOutboundMsgQ.post(failMsg);
						continue;
					}


					flag = si.getServicesGranted() & 0x80;
					if(flag == 0) {
						trace.debug("Supervisor Service mask is not on, so supervisory requests will not be completed");
						CRACTIInvokeMessage reqMsg = (CRACTIInvokeMessage) msg;
						CTIControlFailureMsg failMsg = new CTIControlFailureMsg(reqMsg.invokeId,
								71, 88018,
								"Supervisor Service mask is not on, so supervisory requests will not be completed", inMsg.getSocket());
						csOutboundMsgQ.post(failMsg);
						continue;
					}

					// Both request types are turned into the same internal message type, through
					// two different constructors.
					CTISupervisorAssistReqMsg supMsg = null;
					if (msg instanceof CRACTISupervisorAssistReq)
						supMsg = new CTISupervisorAssistReqMsg((CRACTISupervisorAssistReq)msg, inMsg.getSocket());
					else
						supMsg = new CTISupervisorAssistReqMsg((CRACTIEmergencyCallReq)msg, inMsg.getSocket());

					//In case the system does not come up right away, this check makes sure that
					//the rm_msgq has been correctly created before posting any messages
					if (rmMsgQ == null) {
						rmMsgQ = CRACTIServer.instance().getRMMsgQ();
					}

					if (trace.isEnabled(XDEBUG4))
					{
						StringBuffer tmp = new StringBuffer("InboundMsgProcessor : posting msg: { ").append(supMsg.getDescription()).append(" } to rm MsgQ");
						trace.debug(XDEBUG4, tmp.toString());
						tmp = null;
					}
					rmMsgQ.post(supMsg);
				}// else if (msg instanceof CRACTISupervisorAssistReq ||msg instanceof CRACTIEmergencyCallReq)
				else if (msg instanceof CRACTISnapshotCallReq) {

					// A snapshot-call request needs only bit 4, and it goes to the contact-manager
					// queue instead of the resource manager.
					SocketInfo si = clientInfo.getSocketInfo(inMsg.getSocket());
				  if (si == null) {
					  if (trace.isEnabled(DEBUG))
					  {
						  trace.debug("CSInboundMsgProcess: socketInfo is null " + inMsg.getSocket().toString());
					  }
					  continue;
				  }	
					
				  if (trace.isEnabled(XDEBUG4)) 
						trace.debug(XDEBUG4, "Socket info: " + si.toString());
									
					int flag = si.getServicesGranted() & 4;
					
					if(flag == 0) {
						trace.debug("CTI Client control Service mask is not on, so no TPCC service");
						CTIControlFailureMsg failMsg = new CTIControlFailureMsg(((CRACTIInvokeMessage)msg).invokeId,
								71, 88018,
								"CTI Client control Service mask is not on, so no TPCC service", inMsg.getSocket());
						csOutboundMsgQ.post(failMsg);
						continue;
					}

					CTISnapshotCallReqMsg snapMsg = null;
					snapMsg = new CTISnapshotCallReqMsg((CRACTISnapshotCallReq)msg, inMsg.getSocket());
					//In case the system does not come up right away, this check makes sure that
					//the CM_MSGQ has been correctly created before posting any messages
					if (cmMsgQ == null) {
						// The fallback fetch comes from the contact manager, just as in the
						// constructor.
						cmMsgQ = ContactMgr.instance().getCmMsgQ();
					}
					if (trace.isEnabled(XDEBUG4))
					{
						StringBuffer tmp = new StringBuffer("InboundMsgProcessor : posting msg: { ").append(snapMsg.getDescription()).append(" } to cm MsgQ");
						trace.debug(XDEBUG4, tmp.toString());
						tmp = null;
					}
					cmMsgQ.post(snapMsg);

				}// else if (msg instanceof CRACTISnapshotCallReq)
				else if (msg instanceof CRACTISuperviseCallReq) {
					// Supervise-call requests need bits 4 and 0x80, the same as the
					// supervisor-assist group.
					SocketInfo si = clientInfo.getSocketInfo(inMsg.getSocket());
				  if (si == null) {
					  if (trace.isEnabled(DEBUG))
					  {
						  trace.debug("CSInboundMsgProcess: socketInfo is null " + inMsg.getSocket().toString());
					  }
					  continue;
				  }	
				  if (trace.isEnabled(XDEBUG4)) 
						trace.debug(XDEBUG4, "Socket info: " + si.toString());
					int flag = si.getServicesGranted() & 4;
					if(flag == 0) {
						trace.debug("CTI Client control Service mask is not on, so no TPCC service");
						CTIControlFailureMsg failMsg = new CTIControlFailureMsg(((CRACTIInvokeMessage)msg).invokeId,
								71, 88018,
								"CTI Client control Service mask is not on, so no TPCC service", inMsg.getSocket());
						csOutboundMsgQ.post(failMsg);
						continue;
					}

					flag = si.getServicesGranted() & 0x80;
					if(flag == 0) {
						trace.debug("Supervisor Service mask is not on, so supervisory requests will not be completed");
						CRACTIInvokeMessage reqMsg = (CRACTIInvokeMessage) msg;
						CTIControlFailureMsg failMsg = new CTIControlFailureMsg(reqMsg.invokeId,
								71, 88018,
								"Supervisor Service mask is not on, so supervisory requests will not be completed", inMsg.getSocket());
						csOutboundMsgQ.post(failMsg);
						continue;
					}

					CTIMgrTPCCReqMsg superviseCallMsg = null;
					// An action other than 1, 3 or 4 is logged and refused with codes 71 and
					// 88023, and nothing is posted.
					CRACTISuperviseCallReq reqMsg = (CRACTISuperviseCallReq)msg;
					// supervisory actions: 3 = barge-in, 4 = intercept, 1 = monitor
					if (reqMsg.supervisoryAction == 3)
						superviseCallMsg = new CTISupervisorBargeInReqMsg(reqMsg, inMsg.getSocket());
					else 
						if (reqMsg.supervisoryAction == 4)
							superviseCallMsg = new CTISupervisorInterceptReqMsg(reqMsg, inMsg.getSocket());
						else
							if (reqMsg.supervisoryAction == 1)
								superviseCallMsg = new CTISupervisorMonitorReqMsg(reqMsg, inMsg.getSocket());
							else {
								trace.log("MSG_INVALID", new Object[]{"InboundMsgProcessor: Unsupported Supervisory Action Specified in SUPERVISE_CALL_REQ"});
								CTIControlFailureMsg failMsg = new CTIControlFailureMsg(((CRACTIInvokeMessage)msg).invokeId,
										71, 88023,
										"Invalid Supervisory Action Specified", inMsg.getSocket());
								csOutboundMsgQ.post(failMsg);
								continue;
							}

					//In case the system does not come up right away, this check makes sure that
					//the rm_msgq has been correctly created before posting any messages
					if (rmMsgQ == null) {
						rmMsgQ = CRACTIServer.instance().getRMMsgQ();
					}

					if (trace.isEnabled(XDEBUG4))
					{
						StringBuffer tmp = new StringBuffer("InboundMsgProcessor : posting msg: { ").append(superviseCallMsg.getDescription()).append(" } to rm MsgQ");
						trace.debug(XDEBUG4, tmp.toString());
						tmp = null;
					}
					rmMsgQ.post(superviseCallMsg);

				}// else if (msg instanceof CRACTISuperviseCallReq)
				else if (msg instanceof CRACTIStartRecordingReq) {
					// Start-recording requests are checked only for a registered socket; no
					// service bit is required.
					SocketInfo si = clientInfo.getSocketInfo(inMsg.getSocket());
				  if (si == null) {
					  if (trace.isEnabled(DEBUG))
					  {
						  trace.debug("CSInboundMsgProcess: socketInfo is null " + inMsg.getSocket().toString());
					  }
					  continue;
				  }	

					CTIStartRecordingReqMsg startRecMsg = null;
					startRecMsg = new CTIStartRecordingReqMsg((CRACTIStartRecordingReq)msg, inMsg.getSocket());
					//In case the system does not come up right away, this check makes sure that
					//the rm_msgq has been correctly created before posting any messages
					if (rmMsgQ == null) {
						rmMsgQ = CRACTIServer.instance().getRMMsgQ();
					}
					// Unlike the other branches, this post writes no trace entry.
					rmMsgQ.post(startRecMsg);
				}// else if (msg instanceof CRACTIStartRecordingReq)
				else if (msg instanceof CRACTISetCallDataReq) {

					SocketInfo si = clientInfo.getSocketInfo(inMsg.getSocket());
				  if (si == null) {
					  if (trace.isEnabled(DEBUG))
					  {
						  trace.debug("CSInboundMsgProcess: socketInfo is null " + inMsg.getSocket().toString());
					  }
					  continue;
				  }	
					
					// Set-call-data requests need bit 2 of the granted services. Without it the
					// client gets codes 71 and 88024.
					int flag = si.getServicesGranted() & 2;
					if(flag == 0) {
						trace.debug("CTI Client control Service mask is not on, so no TPCC service");
						CTIControlFailureMsg failMsg = new CTIControlFailureMsg(((CRACTIInvokeMessage)msg).invokeId,
								71, 88024,
								"CTI Call Data Update Service mask is not on, so no Call Data Update service", inMsg.getSocket());
						csOutboundMsgQ.post(failMsg);
						continue;
					}

					CTISetCallDataReqMsg callDataMsg = null;
					// Built from the request's parameter table rather than from the typed request
					// object.
					callDataMsg = new CTISetCallDataReqMsg(msg.getParams(), inMsg.getSocket());

					//In case the system does not come up right away, this check makes sure that
					//the CM_MSGQ has been correctly created before posting any messages
					if (cmMsgQ == null) {
						cmMsgQ = CRACTIServer.instance().getCMMsgQ();
					}
					if (trace.isEnabled(XDEBUG4))
					{
						StringBuffer tmp = new StringBuffer("InboundMsgProcessor : posting msg: { ").append(callDataMsg.getDescription()).append(" } to CM MsgQ");
						trace.debug(XDEBUG4, tmp.toString());
						tmp = null;
					}
					cmMsgQ.post(callDataMsg);
				}// else if (msg instanceof CRACTISetCallDataReq)
				else if (msg instanceof CRACTIConfigEventMessage || msg instanceof CRACTITeamConfigMessage) {
					// Config and team-config messages go straight to the config processor, with no
					// socket or service checks here.
					config_data_proc.processACMIConfigMessage(inMsg);
				}
			else if (msg instanceof CRACTIPostRouteEventMessage || msg instanceof CRACTIRouteRegisterEvent) {
				// Post-route events go straight to the post-route manager, with no socket or
				// service checks here.
				postRouteMgr.processACMIPostRouteMessage(inMsg);
        
			}
				else {

					// go through all the other service messages and create corresponding RM messages
					rmMsg = createRMMsg(msg, inMsg.getSocket());
					if (rmMsg != null)
					{
						//In case the system does not come up right away, this check makes sure that
						//the rm_msgq has been correctly created before posting any messages
						if (rmMsgQ == null) { 
							rmMsgQ = CRACTIServer.instance().getRMMsgQ();
						}
						if (trace.isEnabled(XDEBUG4))
						{
							StringBuffer tmp = new StringBuffer("InboundMsgProcessor : posting msg: { ").append(rmMsg.getDescription()).append(" } to rm MsgQ");
							trace.debug(XDEBUG4, tmp.toString());
						}
						rmMsgQ.post(rmMsg);
					}
				} // else all others

			}	// try
			catch (ThreadDeath e)
			{
				// Thread death is rethrown so the thread stops instead of being logged and
				// continuing.
				throw(e);
			}
			catch (OutOfMemoryError e)
			{
				// Out-of-memory errors are rethrown and end the loop and the thread.
				throw(e);
			}
			catch (StackOverflowError e)
			{
				// Stack overflows are rethrown the same way.
				throw(e);
			}

			catch (Throwable t)
			{
				// Any other throwable is logged and the loop moves on. The client whose message
				// failed gets no reply from this handler.
				trace.log("MSG_PROCESSING_EXCEPTION", new Object[] {"CTI Server: Inbound message processor encounters throwable", "Unresolved Msg", t});
			}
		}   // while (true)

		// Reached only after a null read broke the loop.
		if (trace.isEnabled(DEBUG))
			trace.debug("InboundMsgProcessor : Out of while loop, stopped processing messages");
		
		return;
	}

	/**
	 * In case config mask was set for agentExtInfo, and the client 
	 * does not know about it, we remove the concerned bitmask from the config mask
	 */
	private int computeConfigMsgMaskGranted(CRACTIOpenReq ctiOpenReqMsg) {
		
		// Example: configMsgMask 0x13 (19) with versionNumber 17 gives 19 - 16 = 3. With
		// versionNumber 18 and agent device selection enabled, 19 is returned unchanged.
		// Subtracting 16 only clears bit 0x10 because that bit is checked to be set first.
		int configMsgMaskGranted = ctiOpenReqMsg.configMsgMask;
		boolean isAgentDeviceSelectionEnabled = SubsystemRmCm.isAgentDeviceSelectionEnabled();
		if ((ctiOpenReqMsg.configMsgMask & 0x10) != 0) {
			       if (ctiOpenReqMsg.versionNumber <= 17 ||
		        	   !isAgentDeviceSelectionEnabled )       {
	              configMsgMaskGranted = ctiOpenReqMsg.configMsgMask - 16;	
			       }
		}
		// Logged on every call at the default debug level, with the requested and granted masks,
		// the feature flag and the client version.
		trace.debug(
			String.format("CSInboundMsgProcessor::computeConfigMsgMaskGranted configMsgMask {%d}  configMsgMaskGranted {%d} isAgentDeviceSelectionEnabled {%b} versionNumber {%d}", 
			ctiOpenReqMsg.configMsgMask,
			configMsgMaskGranted,			
			isAgentDeviceSelectionEnabled,
			ctiOpenReqMsg.versionNumber));
		
		return configMsgMaskGranted;
	}

	/**
	 * Validates the connection setting (idleTimeout) against the CTI configuration value
	 * Also ensures that the new connection is updated with the idleTimeout value
	 * @param inMsg -- the incoming open request
	 * @param ctiOpenReqMsg -- the equivalent open request client message
	 * @param si -- the socketInfo for the client socket
	 * @return true -- if validation success, false otherwise
	 */
	private boolean validateAndSetIdleTimeout(InboundMsg inMsg, CRACTIOpenReq ctiOpenReqMsg, SocketInfo si) 
	{
		// The minimum is read from the resource-manager configuration on every open.
		int minCTIIdleTimeOutInSecs = SubsystemRmCm.instance().getMinCTIIdleTimeOutInSecs();
		// A timeout of -1 disables the idle timeout and is stored as -1 without conversion to
		// milliseconds.
		if (ctiOpenReqMsg.idleTimeout == -1L) { // No idle timeout
			si.setIdleTimeout(-1L);
		} else if (ctiOpenReqMsg.idleTimeout < minCTIIdleTimeOutInSecs) {
				String errorStr = "Invalid idleTimeout value " + String.valueOf(ctiOpenReqMsg.idleTimeout + " specified. Minimum expected value: " + minCTIIdleTimeOutInSecs);
					CTIFailureConfMsg failureMsg = new CTIFailureConfMsg(ctiOpenReqMsg.invokeId, 18, errorStr, inMsg.getSocket());
					csOutboundMsgQ.post(failureMsg);
				if (trace.isEnabled(DEBUG)) 
				{
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("Invalid idleTimeout value specified: ");
					strBuilder.append(ctiOpenReqMsg.idleTimeout);
					strBuilder.append(" Minimum expected: ");
					strBuilder.append(minCTIIdleTimeOutInSecs);
					trace.debug(strBuilder.toString());
				}
				return false;
		} else {
			// Accepted values are in seconds and stored in milliseconds. Example: 30 becomes
			// 30000.
			si.setIdleTimeout(ctiOpenReqMsg.idleTimeout * 1000L);
		}
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "validateAndSetIdleTimeout::Idle timeout set to " + si.getIdleTimeout() + " ms");
		}
		// A true result lets the open continue; callers must not send a second reply on false,
		// because the failure has already been posted.
		return true;
	}

	// Print the client open details entries for debugging  only
	private void printClientSocketDetails(InboundMsg inMsg, CRACTIOpenReq ctiOpenReqMsg) {

		// Builds the open request's parameters and socket description into one debug line.
		StringBuilder str = new StringBuilder();
		str.append("InboundMsgProcessor : OPEN_REQ: { ").append(ctiOpenReqMsg.getParams()).append(" } socket is ").append(CRACTIServer.printSocket(inMsg.getSocket()));
		trace.debug(str.toString());

	}

	/**
	 * Builds the resource-manager message for the header types handled here, and may answer a
	 * login failure itself. Header types not listed give null.
	 */
	private RsrcMgrMsg createRMMsg(CRACTIMessage msg, Socket socket) {
		RsrcMgrMsg rmMsg = null;
		switch(msg.mhdr.type) {
		case 36: // query agent state
			CRACTIQueryAgentStateReq agentStateReq = (CRACTIQueryAgentStateReq)msg;
			rmMsg = new CTIQueryAgentStateReqMsg(agentStateReq.agentExtension,
					agentStateReq.agentInstrument, agentStateReq.agentID, agentStateReq.invokeId, socket);
			break;              
		case 78: // device info query
			CRACTIQueryDeviceInfoReq queryDeviceInfoReq = (CRACTIQueryDeviceInfoReq) msg;
			rmMsg = new CTIQueryDeviceInfoReqMsg(queryDeviceInfoReq.invokeId,
					queryDeviceInfoReq.agentInstrument, socket);
			break;

		case 3: // open
			CRACTIOpenReq openReq = (CRACTIOpenReq)msg;
			// agentIDlong is preferred over agentID when both are non-empty. If both are null or
			// empty, the message carries a null agent id.
			String agentid = null;
			if ((openReq.agentIDlong != null) && !openReq.agentIDlong.equals("")) 
			{
				agentid = openReq.agentIDlong;
			} else if ((openReq.agentID != null) && !openReq.agentID.equals("")) {
				agentid = openReq.agentID;
			}
			rmMsg = new CTIOpenReqMsg(openReq.agentExt, 
					agentid,
					openReq.agentInstrument,
					openReq.invokeId,
					openReq.servicesRequested,
					socket);
			break;                  
		case 223: // query queue statistics
			CRACTIQueryQueueStatisticsReq queueStatsReq = (CRACTIQueryQueueStatisticsReq)msg;
			rmMsg = new CTIQueryQueueStatisticsReqMsg(queueStatsReq.SkillGroupNum, queueStatsReq.invokeId, socket);
			break;          
		case 38: // set agent state
			CRACTISetAgentStateReq tmp = (CRACTISetAgentStateReq)msg;
			String password = "";
			SocketInfo si = clientInfo.getSocketInfo(socket);
			// Decryption happens only when agentState is 0, the socket is registered, it uses
			// encrypted passwords, and a password is present. Otherwise agentPwd is passed through
			// unchanged, which may be null.
			if ((tmp.agentState == 0) &&
					(si != null) &&
					(si.isUsingEncryptedPasswords()) &&
					(tmp.agentPwd != null)) { // login: locally decrypt the password ..

				if (trace.isEnabled(DEBUG))
					trace.debug("This connection is using encrypted passwords for agent login message");

				// Decrypt the password ..
				try
				{ 		
					int cipherLen = tmp.agentPwd.length();
					if (trace.isEnabled(XDEBUG4)) 
						trace.debug(XDEBUG4, "Received cipher len "+cipherLen);

					// The SocketInfo whose session key was set up during the open decrypts the
					// password here.
					password = si.getDecryptedPassword(tmp.agentPwd);					
					// A null result is refused with codes 257 and 0, and returning null keeps run
					// from posting anything.
					if (password == null) {
						trace.debug( "Decoded the password is null");
						CTIControlFailureMsg failMsg = new CTIControlFailureMsg(((CRACTIInvokeMessage)msg).invokeId,
								257, 0,
								"Decoded the password is null", socket);
						csOutboundMsgQ.post(failMsg);
						return null;
					}
				} catch (Throwable t) {
					// A throwable during decryption is logged and answered with the same failure
					// reply as a null password.
					trace.log("MSG_PROCESSING_EXCEPTION", new Object[] {"CTI Server: Inbound message processor encounters exception while decoding the password", "Unable to decode the agent password", t});
					CTIControlFailureMsg failMsg = new CTIControlFailureMsg(((CRACTIInvokeMessage)msg).invokeId,
							257, 0,
							"Decoded the password is null", socket);
					csOutboundMsgQ.post(failMsg);
					return null;   
				}

			} else { // Use the password as is ..
				if (trace.isEnabled(XDEBUG4)) 
					trace.debug(XDEBUG4, "using agent password from login message");
				password = tmp.agentPwd;
			}

			// eventReasonCode is narrowed to short for the internal message.
			rmMsg = new CTISetAgentStateReqMsg(tmp.agentID, 
					tmp.invokeId,
					tmp.agentState, socket, tmp.agentDN, 
					password, tmp.forcedFlag, (short)tmp.eventReasonCode, 
					tmp.serviceRequest,
					tmp.agentActiveTerminal);   
			break;
		case 225: // query summary statistics
			CRACTIQuerySummaryStatisticsReq summaryStatsReq = (CRACTIQuerySummaryStatisticsReq)msg;
			rmMsg = new CTIQuerySummaryStatisticsReqMsg(summaryStatsReq.invokeId, socket);
			break;
		// Header types not listed above return null and are dropped without any reply.
		default:
			break;
		}
		return rmMsg;
	}


}
