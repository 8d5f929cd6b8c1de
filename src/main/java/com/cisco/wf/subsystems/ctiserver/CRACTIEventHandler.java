/*
 * Turns contact, resource, ESD and configuration events from the platform event queue into CTI
 * server messages and posts them on the outbound queue owned by CRACTIServer. The singleton is set
 * up by init, which reads the trace log and the outbound queue and fetches the
 * CTIConfigDataProcessor before calling start to subscribe to eight event classes, so no handler
 * runs with those fields still null. A typical contact handler casts the event and picks the call
 * id. It then normalizes device ids with convertDeviceId, classifies them with getDeviceType,
 * builds a message, attaches the connected agents and call remasks, and posts it last.
 * Configuration handlers forward the event to processConfigurationEvent with 0 for added, 1 for
 * modified and 2 for deleted, some after posting an update message. The message-building contact
 * handlers, rsrcStateChanged, rsrcsReserved, esdAdded and esdDeleted are synchronized on the
 * singleton, so they run one at a time.
 */
package com.cisco.wf.subsystems.ctiserver;

import com.cisco.Ged188.io.MakeBlock;
import com.cisco.call.CallControlChannel;
import com.cisco.call.CallDataContext;
import com.cisco.call.CallDataContextMap;
import com.cisco.contact.ContactInactiveException;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.services.Services;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.ctiserver.autoConfig.CTIConfigDataProcessor;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIAgentStateEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIAgentUpdatedEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIBeginCallEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTICSDUpdatedEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTICallClearedEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTICallConferencedEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTICallConnectionClearedEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTICallDataUpdateEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTICallDeliveredEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTICallDequeuedEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTICallDivertedEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTICallEstablishedEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTICallFailedEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTICallHeldEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTICallOriginatedEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTICallQueuedEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTICallRetrievedEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTICallServiceInitiatedEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTICallTransferredEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIEndCallEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrResponseMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIRTPStartedEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIRTPStoppedEventMsg;
import com.cisco.wf.subsystems.events.AgentTeamEvent;
import com.cisco.wf.subsystems.events.AgentTeamListener;
import com.cisco.wf.subsystems.events.ApplicationEvent;
import com.cisco.wf.subsystems.events.ApplicationListener;
import com.cisco.wf.subsystems.events.CTIPortGroupEvent;
import com.cisco.wf.subsystems.events.CTIPortGroupListener;
import com.cisco.wf.subsystems.events.ContactConferencedEvent;
import com.cisco.wf.subsystems.events.ContactConnectedEvent;
import com.cisco.wf.subsystems.events.ContactCreatedEvent;
import com.cisco.wf.subsystems.events.ContactDataChangedEvent;
import com.cisco.wf.subsystems.events.ContactDequeuedAllEvent;
import com.cisco.wf.subsystems.events.ContactDequeuedEvent;
import com.cisco.wf.subsystems.events.ContactDisconnectedEvent;
import com.cisco.wf.subsystems.events.ContactEndedEvent;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactFailedEvent;
import com.cisco.wf.subsystems.events.ContactHeldEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.ContactNotAnsweredEvent;
import com.cisco.wf.subsystems.events.ContactOriginatedEvent;
import com.cisco.wf.subsystems.events.ContactPartyDisconnectedEvent;
import com.cisco.wf.subsystems.events.ContactPresentedEvent;
import com.cisco.wf.subsystems.events.ContactQueuedEvent;
import com.cisco.wf.subsystems.events.ContactRsrcDisconnectedEvent;
import com.cisco.wf.subsystems.events.ContactRsrcRTPStartedEvent;
import com.cisco.wf.subsystems.events.ContactRsrcRTPStoppedEvent;
import com.cisco.wf.subsystems.events.ContactServiceInitiatedEvent;
import com.cisco.wf.subsystems.events.ContactTalkingEvent;
import com.cisco.wf.subsystems.events.ContactTransferredEvent;
import com.cisco.wf.subsystems.events.ContactTransformedEvent;
import com.cisco.wf.subsystems.events.EsdEvent;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.RoutePointEvent;
import com.cisco.wf.subsystems.events.RoutePointListener;
import com.cisco.wf.subsystems.events.RsrcEvent;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.events.RsrcStateChangedEvent;
import com.cisco.wf.subsystems.events.TerminalEvent;
import com.cisco.wf.subsystems.events.TerminalListener;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.CallContactID;
import com.cisco.wf.subsystems.rmcm.ContactInfo;
import com.cisco.wf.subsystems.rmcm.ICDCallDataParameters;
import com.cisco.wf.subsystems.rmcm.RIMgr;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.RTPMsgProperties;
import com.cisco.wfapi.subsystem.WFSubsystemException;

import java.net.Socket;
import java.util.AbstractList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Implements every listener interface it subscribes to, so one object receives all eight event
 * families, and run is empty, so handlers do their work on whichever thread delivers the event.
 * Trace levels such as DEBUG, XDEBUG and XDEBUG4 are used unqualified, so they come from the
 * interfaces implemented here.
 */
public class CRACTIEventHandler implements Runnable, ContactListener, EsdListener, RsrcListener, ApplicationListener,
		CTIPortGroupListener, RoutePointListener, AgentTeamListener, TerminalListener, LogLevels,
		LogRealTimeFailures, Mnemonics, com.cisco.wf.subsystems.rmcm.Mnemonics {
	/**
	 * Created on the first instance() call and returned on every later one; instance() checks and
	 * assigns it without locking.
	 */
	private static CRACTIEventHandler instance = null;
	/**
	 * Static and assigned only in init; the handlers dereference trace and the outbound queue
	 * without null checks, so events must not reach them before init has run.
	 */
	private static Log trace = null;
	private static MsgQ outboundCSMsgQ = null;
	/**
	 * Receives each configuration event with an action code: the Added handlers pass 0, the
	 * Modified ones 1 and the Deleted ones 2.
	 */
	private CTIConfigDataProcessor config_data_proc = null;

	/**
	 * stop only removes the object it is called on, so it has to be called on the same instance
	 * that start registered, which is the one returned here.
	 */
	public static CRACTIEventHandler instance() {
		if (instance == null) {
			instance = new CRACTIEventHandler();
		}
		return instance;
	}

	/**
	 * Sets up the shared fields and then subscribes; being synchronized, it cannot interleave with
	 * a synchronized handler on the same object. Any Error from CTIConfigDataProcessor.instance()
	 * propagates to the caller and start is not reached.
	 */
	final public synchronized void init() throws WFSubsystemException {
		trace = CRACTIServer.instance().getTraceObject();
		outboundCSMsgQ = CRACTIServer.instance().getCSOutboundMsgQ();

		try {
			config_data_proc = CTIConfigDataProcessor.instance();
		} catch (Error t) {
			throw t;
		}

		// Subscribing last means events can only reach the handlers once trace, outboundCSMsgQ and
		// config_data_proc have been set.
		start();
	}

	/**
	 * Registers for the same eight classes that stop removes, so adding a listener interface needs
	 * an entry in both lists.
	 */
	public void start() {
		Services.getServices().getEventQueue().addEventListener(this, ContactEvent.class);
		Services.getServices().getEventQueue().addEventListener(this, RsrcEvent.class);
		Services.getServices().getEventQueue().addEventListener(this, EsdEvent.class);
		Services.getServices().getEventQueue().addEventListener(this, ApplicationEvent.class);
		Services.getServices().getEventQueue().addEventListener(this, CTIPortGroupEvent.class);
		Services.getServices().getEventQueue().addEventListener(this, RoutePointEvent.class);
		Services.getServices().getEventQueue().addEventListener(this, AgentTeamEvent.class);
		Services.getServices().getEventQueue().addEventListener(this, TerminalEvent.class);
	}

	/**
	 * Exceptions are swallowed, so a failure on one removal silently skips the removals listed
	 * after it.
	 */
	public void stop() {
		try {
			Services.getServices().getEventQueue().removeEventListener(this, ContactEvent.class);
			Services.getServices().getEventQueue().removeEventListener(this, RsrcEvent.class);
			Services.getServices().getEventQueue().removeEventListener(this, EsdEvent.class);
			Services.getServices().getEventQueue().removeEventListener(this, ApplicationEvent.class);
			Services.getServices().getEventQueue().removeEventListener(this, CTIPortGroupEvent.class);
			Services.getServices().getEventQueue().removeEventListener(this, RoutePointEvent.class);
			Services.getServices().getEventQueue().removeEventListener(this, AgentTeamEvent.class);
			Services.getServices().getEventQueue().removeEventListener(this, TerminalEvent.class);
		} catch (Exception e) {
		}
	}

	/**
	 * Nothing runs on a thread of its own; all work happens in the listener callbacks.
	 */
	public void run() {
	}

	/**
	 * Builds a trace line of the connected agents and is only called inside XDEBUG guards. Each
	 * Agent contributes its id and a comma. Any element that is not an Agent leaves agent null, so
	 * it adds the marker text and logs a DEBUG warning; a String element is appended just before
	 * that marker. Example: a vector holding an agent with id a1 and a null gives "a1,  !!NULL
	 * POINTER!!, ".
	 */
	private String connectedAgentsToString(Vector connAgents) {

		String agentIds = "";
		// A null vector yields a fixed text rather than an empty string, so the trace still shows
		// that no vector was supplied.
		if (connAgents == null) {
			return "Agent vector is null";
		}
		for (int i = 0; i < connAgents.size(); i++) {
			Object object = connAgents.elementAt(i);
			Agent agent = null;
			if (object instanceof Agent) {
				agent = (Agent) object;
			} else if (object instanceof String) {
				agentIds += object;
			}
			if (agent != null) {
				agentIds += agent.getID();
				agentIds += ", ";
			} else {
				StringBuffer tmp = new StringBuffer()
						.append("EventHandler: WARNING!! Encounterd NULL Agent Object in ConnAgents Vector");
				trace.debug(DEBUG, tmp.toString());
				agentIds += " !!NULL POINTER!!, ";
			}
		}
		return agentIds;

	}

	// Contact Events::START
	public synchronized void contactCreated(ContactEvent event) {
		// Posts the begin-call message for a new contact, unless its event data says CTI should
		// ignore it.
		ContactCreatedEvent createdEvent = (ContactCreatedEvent) event;

		CallContact rmContact = (CallContact) event.getContact();

		com.cisco.call.CallContact contact = (com.cisco.call.CallContact) rmContact.getAppContact();
		// The call data context is looked up by the application contact's implementation id and
		// supplies the call variables, the multi wrap-up list and the getExpVariables map copied
		// into the message.
		CallDataContext context = CallDataContextMap.instance().get(new ICDCallDataParameters(),
				contact.getImplId().toString());
		CallEventData data = event.getCallEventData();

		// The ignore flag is tested after the context lookup but before any message is built, so
		// an ignored contact produces no CTI message at all.
		if ((data != null) && (data.getCTIIgnoreIEFEventFlag() == true)) {
			return;
		}

		int ctiCallID;

		// A fake call id replaces the ICD contact id when present; contactPresented,
		// contactDataChanged and contactRsrcDisconnected choose the id the same way, so the
		// messages from these four handlers agree on the number for such a contact.
		if ((data != null) && (data.getFakeCallID() != null)) {
			ctiCallID = ((CallContactID) data.getFakeCallID()).intValue();
		} else {
			ctiCallID = rmContact.getICDContactID();
		}

		int ctiCallType = rmContact.getACMICallType();

		// Device ids go through convertDeviceId so a logged-in secondary extension is reported in
		// primary.extension form; null stays null.
		String connectionDeviceID = convertDeviceId(createdEvent.getConnDeviceId());

		String ANI = null;
		String DNIS = null;
		String dialedNumber = null;
		String callerEnteredDigits = null;

		CallEventData ced = createdEvent.getCallEventData();
		// Without event data, ANI, DNIS, dialed number and caller-entered digits are all sent as
		// null.
		if (ced != null) {
			ANI = convertDeviceId(ced.getANI());
			DNIS = convertDeviceId(ced.getDNIS());
			dialedNumber = convertDeviceId(ced.getDialedNumber());
			callerEnteredDigits = ced.getCallerEnteredDigits();
		}// null check end for ced

		// Context variables 4 to 13 fill the ten slots in order, so callVars[0] is variable 4 and
		// callVars[9] is variable 13; contactPresented uses the same mapping, while
		// contactDataChanged takes its ten values from the event's own getters.
		String callVars[] = new String[10];
		callVars[0] = context.getVariable(4);
		callVars[1] = context.getVariable(5);
		callVars[2] = context.getVariable(6);
		callVars[3] = context.getVariable(7);
		callVars[4] = context.getVariable(8);
		callVars[5] = context.getVariable(9);
		callVars[6] = context.getVariable(10);
		callVars[7] = context.getVariable(11);
		callVars[8] = context.getVariable(12);
		callVars[9] = context.getVariable(13);

		List<String> multiWrapUp = context.getMultiWrapUp();

		HashMap eccs = context.getExpVariables();

		Vector connectedAgents = event.getConnectedAgents();

		CTIBeginCallEventMsg ctiMsg = new CTIBeginCallEventMsg(ctiCallID, ctiCallType, connectionDeviceID, ANI, DNIS,
				dialedNumber, callerEnteredDigits, callVars, multiWrapUp, eccs);

		// set the connected agents in the message
		ctiMsg.setConnectedAgents(connectedAgents, ctiCallID);
		// The begin-call message is marked to be sent unconditionally, whereas the queued,
		// presented and connected handlers set the flag only when a CTI port or route point is
		// involved.
		ctiMsg.setSendEvent(true);
		// The message description is built only when DEBUG tracing is on, so the string work is
		// skipped in normal operation; most handlers repeat this guard.
		if (trace.isEnabled(DEBUG)) {
			StringBuffer tmp = new StringBuffer().append("EventHandler: ").append("posting {")
					.append(ctiMsg.getDescription()).append(" } to outboundQ");
			trace.debug(DEBUG, tmp.toString());
			tmp = null;
		}

		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got contactCreatedEvent");
			String strTrace = "Event will be dispatched to: ";
			strTrace += connectedAgentsToString(event.getConnectedAgents());
			trace.debug(XDEBUG4, strTrace);
		}
		// The message is posted only after its agents and send flag are set, so the queue receives
		// it complete.
		outboundCSMsgQ.post(ctiMsg);
	}

	/**
	 * Classifies a device id by the first rule that matches: null, empty or "Unknown" gives 65535,
	 * a CTI port known to RsrcMgr gives 73, a CTI route point gives 74, an id that RIMgr maps to a
	 * logged-in resource gives 76, an id shaped like the primary.extension form built by
	 * convertDeviceId gives 78, and anything else gives 0. Example: "2002", neither port nor route
	 * point and belonging to a logged-in agent, gives 76, while "1001.2002" gives 78 unless RIMgr
	 * also maps that string to a logged-in resource.
	 */
	private int getDeviceType(String DeviceID) {
		int deviceType;

		// The 65535 checks run before any manager lookup, so RsrcMgr and RIMgr are never asked
		// about a null or empty id.
		if (DeviceID == null) {
			return 65535;
		}

		if (DeviceID.equals("")) {
			return 65535;
		}

		// The comparison ignores case; contactConnected substitutes "Unknown" for a missing
		// connected number, which therefore lands here.
		if (DeviceID.equalsIgnoreCase("Unknown")) {
			return 65535;
		}
		// Port and route point checks come first, so a device that is also mapped to a logged-in
		// resource is still typed 73 or 74.
		if (RsrcMgr.instance().isCTIPort(DeviceID)) {
			deviceType = 73;
			return deviceType;
		}

		if (RsrcMgr.instance().isCTIRoutePoint(DeviceID)) {
			deviceType = 74;
			return deviceType;
		}

		// A device mapped to a resource that is not logged in falls through to the pattern test
		// and, without a dot, ends up as 0.
		String resID = RIMgr.instance().getResID(DeviceID);
		if (resID != null) {
			if (Resource.isLoggedIn(resID)) {
				deviceType = 76;
				return deviceType;
			}
		}

		// String.matches must cover the whole id and \w means a letter, digit or underscore, so
		// "1001.2002" matches while "1001.2002.3", "10-01.2002" and "1001." do not.
		if (DeviceID.matches("\\w+\\.\\w+")) {
			deviceType = 78;
			return deviceType;
		}

		deviceType = 0;
		return deviceType;
	}

	/**
	 * Posts a call-queued message with the calling, original called, last redirect and queue
	 * device ids and their types, plus the connection device taken from the contact's call control
	 * channel.
	 */
	public synchronized void contactQueued(ContactEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler: got contactQueuedEvent");
		}

		ContactQueuedEvent queuedEvent = (ContactQueuedEvent) event;

		CallContact rmContact = (CallContact) event.getContact();

		com.cisco.call.CallContact contact = (com.cisco.call.CallContact) rmContact.getAppContact();
		int ICDId = event.getContact().getICDContactID();
		int eventCause = 65535; // no failure reason

		// The ESD id comes from the event itself, while the app id and the queue device come from
		// the event data.
		int CSDId = queuedEvent.getESDId();
		int appId = -1;
		String callingDeviceID = null;
		String calledDeviceID = null;
		String lastRedirectDeviceID = null;
		String queueDeviceId = null;
		int queueDeviceType = -1;

		// Without event data, appId and queueDeviceType stay -1 and the three device ids stay
		// null, which getDeviceType then reports as 65535.
		CallEventData ced = queuedEvent.getCallEventData();
		if (ced != null) {
			callingDeviceID = ced.getCallingDevice();
			calledDeviceID = ced.getOriginalCalledDevice();
			lastRedirectDeviceID = ced.getLastRedirectDevice();
			queueDeviceType = ced.getQueueDeviceType();
			queueDeviceId = ced.getQueueDeviceId();
			appId = ced.getAppId();
		}// null check end for ced

		// Conversion happens before typing, so a converted id is typed by its dotted form.
		callingDeviceID = convertDeviceId(callingDeviceID);
		calledDeviceID = convertDeviceId(calledDeviceID);
		lastRedirectDeviceID = convertDeviceId(lastRedirectDeviceID);

		int callingDeviceType = getDeviceType(callingDeviceID);
		int calledDeviceType = getDeviceType(calledDeviceID);
		int lastRedirectDeviceType = getDeviceType(lastRedirectDeviceID);

		String connDevID = "";

		// The connection device is the call control channel's implementation id; if the contact is
		// already inactive the exception is logged, connDevID stays empty and the message is still
		// posted.
		CallControlChannel ccChannel = null;
		try {
			ccChannel = (CallControlChannel) contact.getChannel(CallControlChannel.class);
			Object implId = ccChannel.getImplId();
			connDevID = implId.toString();
		} catch (ContactInactiveException e) {
			trace.log("CONTACT_INACTIVE_EXCEPTION", new Object[] { e, contact });
		}
		Vector connectedAgents = event.getConnectedAgents();

		CTICallQueuedEventMsg ctiMsg = new CTICallQueuedEventMsg(ICDId, callingDeviceType, calledDeviceType,
				lastRedirectDeviceType, queueDeviceType, eventCause, appId, CSDId, callingDeviceID, calledDeviceID,
				lastRedirectDeviceID, queueDeviceId, connDevID);
		// set the connected agents and remasks in the message
		ctiMsg.setConnectedAgents(connectedAgents, ICDId);
		// Remasks here are keyed by the ICD contact id alone.
		ctiMsg.setCallRemasks(ICDId);

		// if this call was queued to a route point or CTI port, always pass it
		// to BMs
		if ((calledDeviceType == 74) || (calledDeviceType == 73)
				|| (queueDeviceType == 74) || (queueDeviceType == 73)) {
			// 73 and 74 are what getDeviceType returns for CTI ports and route points; either the
			// called device or the queue device qualifying is enough. Otherwise the send flag
			// keeps whatever default the message class has.
			trace.debug(XDEBUG, "EventHandler: Setting flag to mandatorily pass {" + ctiMsg.getDescription()
					+ "} to BM clients");
			ctiMsg.setSendEvent(true);
		}

		if (trace.isEnabled(DEBUG)) {
			StringBuffer tmp = new StringBuffer().append("EventHandler: ").append("posting {")
					.append(ctiMsg.getDescription()).append(" } to outboundQ");
			trace.debug(DEBUG, tmp.toString());
		}
		// Here the message is posted before the XDEBUG recipient trace, while most handlers trace
		// first and then post.
		outboundCSMsgQ.post(ctiMsg);

		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler: before getting a lock on  Rmcontact");
			String strTrace = "Event will be dispatched to: ";
			strTrace += connectedAgentsToString(event.getConnectedAgents());
			trace.debug(XDEBUG4, strTrace);
		}

	}

	/**
	 * Posts a call-dequeued message with the app and ESD ids from the event, an empty connection
	 * device and the 65535 cause, always marked to be sent.
	 */
	public synchronized void contactDequeued(ContactEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler: got contactDequeuedEvent");
		}

		ContactDequeuedEvent dequeuedEvent = (ContactDequeuedEvent) event;

		CallContact rmContact = (CallContact) event.getContact();

		// A contact whose disconnect has already been posted gets no dequeue message, so clients
		// never receive a dequeue after the call-cleared message for it.
		if (rmContact.getPostedDisconnected()) {
			if (trace.isEnabled(XDEBUG)) {
				trace.debug(XDEBUG, "EventHandler: contactDequeuedEvent - not posting since contact disconnected already.");
			}
			return;
		}

		com.cisco.call.CallContact contact = (com.cisco.call.CallContact) rmContact.getAppContact();
		int ICDId = event.getContact().getICDContactID();
		int eventCause = 65535; // no failure reason
		int appId = dequeuedEvent.getAppId();
		int CSDId = dequeuedEvent.getESDId();

		Vector connectedAgents = event.getConnectedAgents();
		String connDevID = "";

		CTICallDequeuedEventMsg ctiMsg = new CTICallDequeuedEventMsg(ICDId, eventCause, appId, CSDId, connDevID);

		// set the connected agents and remasks in the message
		ctiMsg.setConnectedAgents(connectedAgents, ICDId);
		ctiMsg.setCallRemasks(ICDId);

		trace.debug(XDEBUG, "EventHandler: Setting flag to mandatorily pass {" + ctiMsg.getDescription()
				+ "} to BM clients");
		ctiMsg.setSendEvent(true);

		if (trace.isEnabled(DEBUG)) {
			StringBuffer tmp = new StringBuffer().append("EventHandler: ").append("posting {")
					.append(ctiMsg.getDescription()).append(" } to outboundQ");
			trace.debug(DEBUG, tmp.toString());
			tmp = null;
		}

		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler: " + "Got contact dequeued event");
			String strTrace = "Event will be dispatched to: ";
			strTrace += connectedAgentsToString(event.getConnectedAgents());
			trace.debug(XDEBUG4, strTrace);
		}
		outboundCSMsgQ.post(ctiMsg);

	}

	public synchronized void contactDequeuedAll(ContactEvent event) {
		// This recipient trace runs before the disconnected check, so it is logged even when
		// nothing is posted.
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got contactDequeuedAllEvent");
			String strTrace = "Event will be dispatched to: ";
			strTrace += connectedAgentsToString(event.getConnectedAgents());
			trace.debug(XDEBUG4, strTrace);
		}

		ContactDequeuedAllEvent dequeuedAllEvent = (ContactDequeuedAllEvent) event;

		CallContact rmContact = (CallContact) event.getContact();

		if (rmContact.getPostedDisconnected()) {
			if (trace.isEnabled(XDEBUG)) {
				trace.debug(XDEBUG, "EventHandler: contactDequeuedAllEvent - not posting since contact disconnected already.");
			}
			return;
		}

		int ICDId = rmContact.getICDContactID();
		int eventCause = 65535; // no failure reason
		int appId = dequeuedAllEvent.getAppId();

		Vector connectedAgents = event.getConnectedAgents();
		String connDevID = "";

		// This constructor takes no ESD id, and unlike contactDequeued no call remasks are set.
		CTICallDequeuedEventMsg ctiMsg = new CTICallDequeuedEventMsg(ICDId, eventCause, appId, connDevID);

		// set the connected agents in the message
		ctiMsg.setConnectedAgents(connectedAgents, ICDId);

		trace.debug(XDEBUG, "EventHandler: Setting flag to mandatorily pass {" + ctiMsg.getDescription()
				+ "} to BM clients");
		ctiMsg.setSendEvent(true);

		if (trace.isEnabled(DEBUG)) {
			StringBuffer tmp = new StringBuffer().append("EventHandler: ").append("posting {")
					.append(ctiMsg.getDescription()).append(" } to outboundQ");
			trace.debug(DEBUG, tmp.toString());
			tmp = null;
		}
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler: Got contact dequeuedAll event");
			String strTrace = "Event will be dispatched to: ";
			strTrace += connectedAgentsToString(event.getConnectedAgents());
			trace.debug(XDEBUG4, strTrace);
		}
		outboundCSMsgQ.post(ctiMsg);

	}

	/**
	 * Returns the parent contact's id, or 0 when there is no parent. It reads getContactId, a
	 * different getter from the getICDContactID used for call ids elsewhere here; the result
	 * becomes the secondary id of the presentation remask.
	 */
	private int getParentContactID(CallContact inContact) {
		int parentId = 0;
		CallContact parentRmContact = inContact.getParentContact();
		if (parentRmContact != null) {
			parentId = parentRmContact.getContactId();
		}
		return parentId;
	}

	/**
	 * Builds the call-delivered message for a contact offered to an agent or to a CTI port or
	 * route point. It resolves the call id, collects and converts the device ids, detects a
	 * barge-in consult call, picks the connection device from the resource, and decides which call
	 * ids the remask covers before posting.
	 */
	public synchronized void contactPresented(ContactEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got contactPresentedEvent");
		}

		ContactPresentedEvent presentedEvent = (ContactPresentedEvent) event;

		CallContact rmContact = (CallContact) event.getContact();

		com.cisco.call.CallContact contact = (com.cisco.call.CallContact) rmContact.getAppContact();
		CallDataContext context = CallDataContextMap.instance().get(new ICDCallDataParameters(),
				contact.getImplId().toString());

		Object resource = presentedEvent.getResource();
		int ctiCallID;

		// use the fake call ID, when present, instead of the ICD contact ID
		CallEventData data = event.getCallEventData();
		if ((data != null) && (data.getFakeCallID() != null)) {
			ctiCallID = ((CallContactID) data.getFakeCallID()).intValue();
		} else {
			ctiCallID = event.getContact().getICDContactID();
		}

		int CSDId = presentedEvent.getESDId();
		int serviceNumber = -1;
		// These defaults are sent unless overridden; only the barge-in check below changes
		// eventCause, to 0x30.
		int localConnectionState = 2;
		int eventCause = 22;
		// The presented number serves as both alerting and called device; the last redirect comes
		// from the application contact and is replaced only by a non-null value from the event
		// data.
		String alertingDeviceID = presentedEvent.getPresentedNumber();
		String calledDeviceID = presentedEvent.getPresentedNumber();
		String lastRedirectDeviceID = contact.getLastRedirectedNumber();
		int secondaryConnID = 0;

		Vector connectedAgents = event.getConnectedAgents();

		String callingDeviceID = null;
		String ANI = null;
		String DNIS = null;
		String dialedNumber = null;
		String callerEnteredDigits = null;
		String UUI = null;

		CallEventData ced = presentedEvent.getCallEventData();
		if (ced != null) {
			callingDeviceID = ced.getCallingDevice();
			if (ced.getLastRedirectDevice() != null) {
				lastRedirectDeviceID = ced.getLastRedirectDevice();
			}
			// The service number is the app id from the event data and stays -1 without it.
			serviceNumber = ced.getAppId();
			ANI = convertDeviceId(ced.getANI());
			DNIS = convertDeviceId(ced.getDNIS());
			dialedNumber = convertDeviceId(ced.getDialedNumber());
			callerEnteredDigits = ced.getCallerEnteredDigits();
			UUI = ced.getUserToUserInfo();
		}// null check end for ced

		alertingDeviceID = convertDeviceId(alertingDeviceID);
		callingDeviceID = convertDeviceId(callingDeviceID);
		calledDeviceID = convertDeviceId(calledDeviceID);
		lastRedirectDeviceID = convertDeviceId(lastRedirectDeviceID);

		int alertingDeviceType = getDeviceType(alertingDeviceID);
		int callingDeviceType = getDeviceType(callingDeviceID);
		int calledDeviceType = getDeviceType(calledDeviceID);
		int lastRedirectDeviceType = getDeviceType(lastRedirectDeviceID);

		// this call could be a barge-in consult call,
		// appropriately update the eventcause
		Agent agentCalling = getAgent(callingDeviceID);
		Agent agentCalled = getAgent(calledDeviceID);

		// Both the calling and the called device must resolve to agents by extension; getAgent
		// returns null for null or empty ids, which skips the check.
		if ((agentCalling != null) && (agentCalled != null)) {
			trace.debug(XDEBUG4, "agentCalling=" + agentCalling.toString() + " agentCalled=" + agentCalled.toString());

			String consultCallId1 = agentCalling.getBargeInConsultCallId();
			String consultCallId2 = agentCalled.getBargeInConsultCallId();
			trace.debug(XDEBUG4, "consultCallId1=" + consultCallId1 + " consultCallId2=" + consultCallId2);

			// Matching non-null consult call ids on both agents mark a barge-in consult call; both
			// ids are then cleared on the shared Agent objects, so a later call between the same
			// two agents is not taken for one. Example: both holding "42" gives eventCause 0x30
			// and resets both to null, while "42" against "43", or one null, leaves 22.
			if ((consultCallId1 != null) && (consultCallId2 != null)) {
				if (consultCallId1.equals(consultCallId2)) {
					// this is a consult call for barge-in
					trace.debug(XDEBUG4, "This is a barge-in consult call");
					eventCause = 0x30;
					// reset the consult call ids
					agentCalled.setBargeInConsultCallId(null);
					agentCalling.setBargeInConsultCallId(null);
				}
			}
		}

		int contactType = event.getContactType();
		// Contact type 2 carries a consult call id, which becomes secondaryConnID and later moves
		// the remask onto the consult call; other types keep 0.
		if (contactType == 2) {
			secondaryConnID = presentedEvent.getConsultCallID().intValue();
		}

		String connectionDeviceID;

		// For a String resource the string itself is the connection device, unconverted, and
		// calledDeviceType is overridden to 74 when RsrcMgr reports a route point and to 73
		// otherwise.
		if (resource instanceof String) {
			if (trace.isEnabled(DEBUG)) {
				trace.debug(DEBUG, "EventHandler: got contactPresented from CTI port");
			}
			calledDeviceType = RsrcMgr.instance().isCTIRoutePoint((String) resource) ? 74 : 73;
			connectionDeviceID = (String) resource;
		} else {
			// For an agent the converted event device is preferred; without one the agent's
			// getIaqExtension value is used unconverted.
			if ((ced != null) && (ced.getEventDevice() != null)) {
				connectionDeviceID = convertDeviceId(ced.getEventDevice());
			} else {
				// resource should be an object of type Agent
				connectionDeviceID = ((com.cisco.wf.subsystems.rmcm.Agent) resource).getIaqExtension();
			}
		}

		String callVars[] = new String[10];
		callVars[0] = context.getVariable(4);
		callVars[1] = context.getVariable(5);
		callVars[2] = context.getVariable(6);
		callVars[3] = context.getVariable(7);
		callVars[4] = context.getVariable(8);
		callVars[5] = context.getVariable(9);
		callVars[6] = context.getVariable(10);
		callVars[7] = context.getVariable(11);
		callVars[8] = context.getVariable(12);
		callVars[9] = context.getVariable(13);

		List<String> multiWrapUp = context.getMultiWrapUp();
		HashMap eccs = context.getExpVariables();

		CTICallDeliveredEventMsg ctiMsg = new CTICallDeliveredEventMsg(ctiCallID, rmContact.getMonitoredCallFlag(), CSDId,
				serviceNumber, alertingDeviceType, callingDeviceType, calledDeviceType, lastRedirectDeviceType,
				localConnectionState, eventCause, connectionDeviceID, alertingDeviceID, callingDeviceID, calledDeviceID,
				lastRedirectDeviceID, secondaryConnID, ANI, DNIS, UUI, dialedNumber, callerEnteredDigits, callVars,
				multiWrapUp, eccs);

		// set the connected agents in the message
		ctiMsg.setConnectedAgents(connectedAgents, ctiCallID);

		// Remask example: ctiCallID 100, consult id 101, parent id 50, cross-reference enabled.
		// The parent step sets the secondary to 50, then the contact type 2 step replaces it,
		// giving mask call 101 with secondary 100; without type 2 the result is 100 with 50, and
		// with neither it is 100 with 0.
		int callMaskCallID = ctiCallID;
		int callMaskSecondaryCallID = 0;
		trace.debug(XDEBUG2, "checking for Xfer ? callingDeviceType =[" + calledDeviceType + "] contact type ["
				+ contactType + "]");
		// Cross-reference is decided from the calling device only, and the resulting flag is also
		// handed to setCallRemasks.
		boolean enabledXferXrence = isXferXrenceEnabled(ctiCallID, callingDeviceType, callingDeviceID);
		if (enabledXferXrence) {
			callMaskSecondaryCallID = getParentContactID(rmContact);
			trace.debug(XDEBUG2, "xfer enabled. parentContactId = " + callMaskSecondaryCallID);
		}
		if (contactType == 2) {
			// for a consult call, the current call is the parent
			callMaskSecondaryCallID = ctiCallID;
			// and the mask is set on the consult call
			callMaskCallID = secondaryConnID;
		}

		// Preview outbound calls get no remasks at presentation; contactServiceInitiated skips
		// them the same way.
		if (rmContact.getACMICallType() != CallContact.CALLTYPE_PREVIEW) {
			trace.debug(XDEBUG2, "calling remasks. contactID = [" + callMaskCallID + "]  parentCallID = ["
					+ callMaskSecondaryCallID + "] calling [" + callingDeviceID + "] called [" + calledDeviceID
					+ "] enable [" + enabledXferXrence + "]");
			ctiMsg.setCallRemasks(callMaskCallID, callMaskSecondaryCallID, callingDeviceID, calledDeviceID,
					enabledXferXrence);
		} else {
			trace.debug("Not setting call masks for Preview OB call");
		}

		// Only the called type is tested, and the String-resource branch forces it to 73 or 74, so
		// every presentation to a String resource is sent; an agent presentation is sent only if
		// its called id itself types as 73 or 74.
		if ((calledDeviceType == 74) || (calledDeviceType == 73)) {
			// if this is presented to a route point or CTI port, then set it to mandatory
			trace.debug(XDEBUG, "EventHandler: Setting flag to mandatorily pass {" + ctiMsg.getDescription()
					+ "} to BM clients");
			ctiMsg.setSendEvent(true);
		}

		if (trace.isEnabled(DEBUG)) {
			StringBuffer tmp = new StringBuffer().append("EventHandler: ").append("posting {")
					.append(ctiMsg.getDescription()).append(" } to outboundQ");
			trace.debug(DEBUG, tmp.toString());
			tmp = null;
		}

		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler: Got contact presented event");
			String strTrace = "Event will be dispatched to: ";
			strTrace += connectedAgentsToString(event.getConnectedAgents());
			trace.debug(XDEBUG4, strTrace);
		}
		outboundCSMsgQ.post(ctiMsg);
	}

	/**
	 * Reports an agent not answering as a call-diverted message. For contact types 3 and 4 it
	 * instead builds a resource-disconnected event from the same contact, resource, type, event
	 * data and connected agents and hands it to contactRsrcDisconnected; that nested call
	 * re-enters a synchronized method on the same object, which Java's reentrant monitors allow.
	 */
	public synchronized void contactNotAnswered(ContactEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got contactNotAnsweredEvent");
		}

		ContactNotAnsweredEvent notAnsweredEvent = (ContactNotAnsweredEvent) event;
		CallContact rmContact = (CallContact) event.getContact();
		com.cisco.call.CallContact contact = (com.cisco.call.CallContact) rmContact.getAppContact();
		Object resource = notAnsweredEvent.getResource();
		CallEventData ced = notAnsweredEvent.getCallEventData();
		int contactType = event.getContactType();
		// The substituted event then follows the fake-call and OBSkipFlag rules of
		// contactRsrcDisconnected rather than anything below.
		if ((contactType == 3) || (contactType == 4)) {
			StringBuffer trcStr = new StringBuffer(
					"EventHandler: Translating contactNotAnsweredEvent to ContactRsrcDisconnectedEvent");
			trcStr.append(" for IEF Contact [").append(rmContact.getICDContactIDStr()).append("]");
			trace.debug(XDEBUG, trcStr.toString());
			ContactEvent rsrcDisconnectedEv = new ContactRsrcDisconnectedEvent(rmContact, resource, contactType, ced);
			rsrcDisconnectedEv.setConnectedAgents(event.getConnectedAgents());
			contactRsrcDisconnected(rsrcDisconnectedEv);
			return;
		}
		// Non-agent resources produce no diverted message here.
		if (resource instanceof String) {
			if (trace.isEnabled(DEBUG)) {
				trace.debug(DEBUG, "EventHandler:got contactNotAnswered. returning because not from agent");
			}
			return;
		}

		// The variable contactID2 holds the event's app id and follows ctiCallID in the
		// constructor; the failing device below is the same id as the connection device.
		int contactID2 = notAnsweredEvent.getAppId();
		int ctiCallID = event.getContact().getICDContactID();
		int localConnectionState = 6;
		int eventCause = 10;

		String connectionDeviceID;
		if ((ced != null) && (ced.getEventDevice() != null)) {
			connectionDeviceID = convertDeviceId(ced.getEventDevice());
		} else {
			connectionDeviceID = ((Agent) resource).getIaqExtension();
		}
		String failingDeviceID = connectionDeviceID;
		int failingDeviceType = getDeviceType(failingDeviceID);

		Vector connectedAgents = event.getConnectedAgents();
		// The agent that did not answer is added so it is among the recipients passed to
		// setConnectedAgents, even when the event did not list it.
		connectedAgents.add((Agent) resource);

		String calledDeviceID = null;
		if (ced != null) {
			calledDeviceID = ced.getCalledDevice();
		}

		// Without a called device in the event data the connection device stands in; the result is
		// converted and typed like the other ids.
		if (calledDeviceID == null) {
			calledDeviceID = connectionDeviceID;
		}
		calledDeviceID = convertDeviceId(calledDeviceID);
		int calledDeviceType = getDeviceType(calledDeviceID);

		CTICallDivertedEventMsg ctiMsg = new CTICallDivertedEventMsg(0, 1, 21, 0, ctiCallID,
				contactID2, -1, failingDeviceType, calledDeviceType, localConnectionState, eventCause,
				connectionDeviceID, failingDeviceID, calledDeviceID);

		if (resource instanceof String) {
			ctiMsg.setConnectedAgents(connectedAgents, ctiCallID);
		} else if (resource instanceof Agent) {
			// For an Agent resource the overload without a call id is used, with the vector that
			// now includes that agent.
			ctiMsg.setConnectedAgents(connectedAgents);
		}
		ctiMsg.setCallRemasks(ctiCallID);

		if (trace.isEnabled(DEBUG)) {
			StringBuffer tmp = new StringBuffer().append("EventHandler: ").append("posting {")
					.append(ctiMsg.getDescription()).append(" } to outboundQ");
			trace.debug(DEBUG, tmp.toString());
			tmp = null;
		}

		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler: Got contact Not answered event");
			String strTrace = "Event will be dispatched to: ";
			strTrace += connectedAgentsToString(event.getConnectedAgents());
			trace.debug(XDEBUG4, strTrace);
		}
		outboundCSMsgQ.post(ctiMsg);
	}

	/**
	 * Posts a call-established message. The body is wrapped so any exception, such as a failed
	 * cast, is printed through CRACTIServer.printStackTrace and nothing is posted.
	 */
	public synchronized void contactConnected(ContactEvent event) {
		try {
			if (trace.isEnabled(XDEBUG)) {
				trace.debug(XDEBUG, "EventHandler:got contactConnectedEvent");
			}
			ContactConnectedEvent connectedEvent = (ContactConnectedEvent) event;

			CallContact rmContact = (CallContact) event.getContact();
			com.cisco.call.CallContact contact = (com.cisco.call.CallContact) rmContact.getAppContact();
			Object resource = connectedEvent.getResource();

			int ctiCallID = event.getContact().getICDContactID();
			int serviceNumber = -1;
			int csdID = connectedEvent.getESDId();
			// A null connected number becomes "Unknown" for both the answering and called ids,
			// which getDeviceType types as 65535 unless convertDeviceId changes them.
			String answeringDeviceID = connectedEvent.getConnectedNumber();
			if (answeringDeviceID == null) {
				answeringDeviceID = "Unknown";
			}
			String calledDeviceID = connectedEvent.getConnectedNumber();
			if (calledDeviceID == null) {
				calledDeviceID = "Unknown";
			}

			Vector connectedAgents = event.getConnectedAgents();

			answeringDeviceID = convertDeviceId(answeringDeviceID);
			int answeringDeviceType = getDeviceType(answeringDeviceID);
			String monitoredDeviceDN;

			CallEventData ced = connectedEvent.getCallEventData();
			// For a String resource the monitored device is the resource itself and its type
			// replaces the answering device type; for an agent it is the converted event device or
			// the agent's extension.
			if (resource instanceof String) {
				if (trace.isEnabled(DEBUG)) {
					trace.debug(DEBUG, "EventHandler:got contactConnected from CTI port");
				}
				monitoredDeviceDN = (String) resource;
				answeringDeviceType = getDeviceType((String) resource);
			} else {
				if ((ced != null) && (ced.getEventDevice() != null)) {
					monitoredDeviceDN = convertDeviceId(ced.getEventDevice());
				} else {
					monitoredDeviceDN = ((Agent) resource).getIaqExtension();
				}
			}

			String callingDeviceID = null;
			String lastRedirectDeviceID = null;

			// The reason code defaults to 22 and takes the event data's value unless that value is
			// -1. Example: event data reporting 5 sends 5, while -1 or no event data sends 22.
			int eventReasonCode = 22;

			if (ced != null) {

				callingDeviceID = ced.getCallingDevice();

				lastRedirectDeviceID = ced.getLastRedirectDevice();

				// the service number is the app ID
				serviceNumber = ced.getAppId();

				int eventReasonCodeCED = ced.getEventReasonCode();
				if (eventReasonCodeCED != -1) {
					eventReasonCode = eventReasonCodeCED;
				}
				if (trace.isEnabled(DEBUG)) {
					StringBuffer tmp = new StringBuffer()
							.append("CRACTIEventHandler: for CallEstablishedEventMsg").append(" get EventReasonCode from CallEventData ("+eventReasonCodeCED+")");
					trace.debug(DEBUG, tmp.toString());
					tmp = null;
				}
			}// null check end for ced

			callingDeviceID = convertDeviceId(callingDeviceID);
			calledDeviceID = convertDeviceId(calledDeviceID);
			lastRedirectDeviceID = convertDeviceId(lastRedirectDeviceID);

			int lastRedirectDeviceType = getDeviceType(lastRedirectDeviceID);
			int callingDeviceType = getDeviceType(callingDeviceID);
			int calledDeviceType = getDeviceType(calledDeviceID);

			CTICallEstablishedEventMsg ctiMsg = new CTICallEstablishedEventMsg(ctiCallID,
					rmContact.getMonitoredCallFlag(), monitoredDeviceDN, serviceNumber, csdID, eventReasonCode, answeringDeviceType,
					answeringDeviceID, callingDeviceID, calledDeviceID, lastRedirectDeviceID, callingDeviceType,
					calledDeviceType, lastRedirectDeviceType);

			ctiMsg.setConnectedAgents(connectedAgents, ctiCallID);
			// setCallMask decides whether the remask covers one call or, for a silent monitoring
			// connection, both the monitoring and the monitored call.
			setCallMask(rmContact, ctiCallID, monitoredDeviceDN, answeringDeviceID, ctiMsg);

			// as above for presented event.
			if ((calledDeviceType == 74) || (calledDeviceType == 73)) {
				// if this is connected on a route point or CTI port, then set it
				// to mandatory
				trace.debug(XDEBUG, "EventHandler: Setting flag to mandatorily pass {" + ctiMsg.getDescription()
						+ "} to BM clients");
				ctiMsg.setSendEvent(true);
			}

			if (trace.isEnabled(DEBUG)) {
				StringBuffer tmp = new StringBuffer().append("EventHandler: ").append("posting {")
						.append(ctiMsg.getDescription()).append(" } to outboundQ");
				trace.debug(DEBUG, tmp.toString());
				tmp = null;
			}

			if (trace.isEnabled(XDEBUG)) {
				trace.debug(XDEBUG, "EventHandler: Got contact connected event");
				String strTrace = "Event will be dispatched to: ";
				strTrace += connectedAgentsToString(event.getConnectedAgents());
				trace.debug(XDEBUG4, strTrace);
			}
			outboundCSMsgQ.post(ctiMsg);
		} catch (Exception e) {
			CRACTIServer.printStackTrace(e);
		}
	}

	/**
	 * Posts the call-cleared message through processContactDisconnected, always with the ICD
	 * contact id; a fake call id is not consulted here.
	 */
	public synchronized void contactDisconnected(ContactEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got contactDisconnectedEvent");
			String strTrace = "Event will be dispatched to: ";
			strTrace += connectedAgentsToString(event.getConnectedAgents());
			trace.debug(XDEBUG4, strTrace);
		}

		ContactDisconnectedEvent disconnectedEvent = (ContactDisconnectedEvent) event;
		CallEventData data = event.getCallEventData();
		// Disconnects flagged with OBSkipFlag are dropped without posting anything.
		if ((data != null) && (data.getOBSkipFlag() == true)) {
			if (trace.isEnabled(XDEBUG)) {
				trace.debug(XDEBUG, "EventHandler: ignore ContactDisconnectedEvent because OBSkipFlag is set.");
			}
			return;
		}
		int ctiCallID = event.getContact().getICDContactID();

		processContactDisconnected(event, ctiCallID);
	}

	/**
	 * Handles a resource leaving a call. Besides choosing the call id it records on the contact
	 * whether this was a reservation call: true when the event data carries a fake call id, false
	 * otherwise, including the OBSkipFlag case, which returns before posting.
	 */
	public synchronized void contactRsrcDisconnected(ContactEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got contactRsrcDiconnectedEvent");
		}

		ContactRsrcDisconnectedEvent rscrcDisconnectedEvent = (ContactRsrcDisconnectedEvent) event;

		Object resource = rscrcDisconnectedEvent.getResource();

		int ctiCallID;

		CallEventData data = event.getCallEventData();

		CallContact rmcmContact = null;
		if ((data != null) && (data.getOBSkipFlag() == true)) {
			rmcmContact = (CallContact) event.getContact();
			rmcmContact.setIsReservationCall(false);
			return;
		}

		boolean isFakeCall = false;
		// With a fake call id, processContactRsrcDisconnected also posts call-cleared and end-call
		// messages after the connection-cleared one. Example: fake id 9001 yields three messages
		// for 9001; without one, a single connection-cleared message goes out for the ICD id.
		if ((data != null) && (data.getFakeCallID() != null)) {
			ctiCallID = ((CallContactID) data.getFakeCallID()).intValue();
			isFakeCall = true;
			rmcmContact = (CallContact) event.getContact();
			rmcmContact.setIsReservationCall(true);
		} else {
			ctiCallID = event.getContact().getICDContactID();
			rmcmContact = (CallContact) event.getContact();
			rmcmContact.setIsReservationCall(false);
		}
		processContactRsrcDisconnected(event, resource, ctiCallID, isFakeCall);

	}

	/**
	 * Same processing as contactRsrcDisconnected, but always with the ICD contact id and as a
	 * non-fake call; there is no OBSkipFlag check and the reservation flag is not touched.
	 */
	public synchronized void contactPartyDisconnected(ContactEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got contactPartyDiconnectedEvent");
		}

		ContactPartyDisconnectedEvent rscrcDisconnectedEvent = (ContactPartyDisconnectedEvent) event;

		Object resource = rscrcDisconnectedEvent.getResource();

		int ctiCallID = event.getContact().getICDContactID();
		processContactRsrcDisconnected(event, resource, ctiCallID, false);

	}

	/**
	 * Posts a call-held message for an agent; String resources are ignored.
	 */
	public synchronized void contactHeld(ContactEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got contactHeldEvent");
		}

		ContactHeldEvent heldEvent = (ContactHeldEvent) event;
		CallContact rmContact = (CallContact) event.getContact();
		com.cisco.call.CallContact contact = (com.cisco.call.CallContact) rmContact.getAppContact();
		Object resource = heldEvent.getResource();
		if (resource instanceof String) {
			if (trace.isEnabled(DEBUG)) {
				trace.debug(DEBUG, "EventHandler: got contactHeld. returning because not from agent");
			}
			return;
		}

		CallEventData ced = event.getCallEventData();
		String holdingDeviceDN = "";
		String strMonitoredDeviceID;
		// The message ids use the converted event device while the remask gets the raw one;
		// without an event device both are the agent's extension.
		if ((ced != null) && (ced.getEventDevice() != null)) {
			strMonitoredDeviceID = convertDeviceId(ced.getEventDevice());

			// the remask uses the DN taken from EventDevice
			holdingDeviceDN = ced.getEventDevice();
		} else {
			strMonitoredDeviceID = ((Agent) resource).getIaqExtension();
			holdingDeviceDN = ((Agent) resource).getIaqExtension();
		}

		// Fixed values passed straight to the constructor; only the call id and the device ids
		// vary per event.
		int monitorID = 0;
		int peripheralID = 1;
		int peripheralType = 21;
		int connectionDeviceIDType = 0;
		int connectionCallID = event.getContact().getICDContactID();
		int localConnectionState = 4;
		int eventCause = 65535; // no failure reason
		String connectionDeviceID = strMonitoredDeviceID;
		String holdingDeviceID = strMonitoredDeviceID;
		int holdingDeviceType = getDeviceType(holdingDeviceID);

		Vector connectedAgents = event.getConnectedAgents();

		CTICallHeldEventMsg ctiMsg = new CTICallHeldEventMsg(monitorID, peripheralID, peripheralType,
				connectionDeviceIDType, connectionCallID, holdingDeviceType, localConnectionState, eventCause,
				connectionDeviceID, holdingDeviceID);

		// set the connected agents and remasks in the message
		ctiMsg.setConnectedAgents(connectedAgents, connectionCallID);
		// The remask covers the ICD contact id with the holding device and code 5; other handlers
		// pass 2, 0 or 7 in this position.
		ctiMsg.setCallRemasks(connectionCallID, holdingDeviceDN, 5);

		if (trace.isEnabled(DEBUG)) {
			StringBuffer tmp = new StringBuffer().append("EventHandler: ").append("posting {")
					.append(ctiMsg.getDescription()).append(" } to outboundQ");
			trace.debug(DEBUG, tmp.toString());
			tmp = null;
		}

		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got contactHeldEvent");
			String strTrace = "Event will be dispatched to: ";
			strTrace += connectedAgentsToString(event.getConnectedAgents());
			trace.debug(XDEBUG4, strTrace);
		}
		outboundCSMsgQ.post(ctiMsg);
	}

	/**
	 * Reports a contact going back to talking as a call-retrieved message; only agent resources
	 * are reported.
	 */
	public synchronized void contactTalking(ContactEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got contactTalkingEvent");
		}

		ContactTalkingEvent retrievedEvent = (ContactTalkingEvent) event;
		CallContact rmContact = (CallContact) event.getContact();
		com.cisco.call.CallContact contact = (com.cisco.call.CallContact) rmContact.getAppContact();
		Object resource = retrievedEvent.getResource();
		if (resource instanceof String) {
			if (trace.isEnabled(DEBUG)) {
				trace.debug(DEBUG, "EventHandler: got contactTalking. returning because not from agent");
			}
			return;
		}

		int ctiCallID = event.getContact().getICDContactID();
		int eventCause = 65535; // no failure reason

		CallEventData ced = event.getCallEventData();
		String monitoredDeviceDN;
		if ((ced != null) && (ced.getEventDevice() != null)) {
			monitoredDeviceDN = convertDeviceId(ced.getEventDevice());
		} else {
			monitoredDeviceDN = ((Agent) resource).getIaqExtension();
		}
		String retrievingDeviceID = monitoredDeviceDN;

		Vector connectedAgents = event.getConnectedAgents();

		int retrievingDeviceType = getDeviceType(retrievingDeviceID);
		// The retrieving device is the same id as the monitored device, and the remask uses the
		// call id alone.
		CTICallRetrievedEventMsg ctiMsg = new CTICallRetrievedEventMsg(ctiCallID, retrievingDeviceType, eventCause,
				monitoredDeviceDN, retrievingDeviceID);

		// set the connected agents and remasks in the message
		ctiMsg.setConnectedAgents(connectedAgents, ctiCallID);
		ctiMsg.setCallRemasks(ctiCallID);

		if (trace.isEnabled(DEBUG)) {
			StringBuffer tmp = new StringBuffer().append("EventHandler: ").append("posting {")
					.append(ctiMsg.getDescription()).append(" } to outboundQ");
			trace.debug(DEBUG, tmp.toString());
			tmp = null;
		}

		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got contactTalkingEvent");
			String strTrace = "Event will be dispatched to: ";
			strTrace += connectedAgentsToString(event.getConnectedAgents());
			trace.debug(XDEBUG4, strTrace);
		}
		outboundCSMsgQ.post(ctiMsg);

	}

	/**
	 * Posts a call-originated message for an agent placing a call. Event data without a calling
	 * device stops the method with a log line and no message, while with no event data at all the
	 * message is still posted with null calling and called ids.
	 */
	public synchronized void contactOriginated(ContactEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got contactOriginatedEvent");
		}

		ContactOriginatedEvent originatedEvent = (ContactOriginatedEvent) event;
		CallContact rmContact = (CallContact) event.getContact();
		com.cisco.call.CallContact contact = (com.cisco.call.CallContact) rmContact.getAppContact();

		Object resource = originatedEvent.getResource();
		if (resource instanceof String) {
			if (trace.isEnabled(DEBUG)) {
				trace.debug(DEBUG, "EventHandler: got contactOriginated. returning because not from agent");
			}
			return;
		}

		int monitorID = 0;
		int ctiCallID = event.getContact().getICDContactID();
		int CSDId = originatedEvent.getESDId();
		int serviceNumber = -1;
		// The agent's extension is the default connection device and is replaced by the converted
		// event device when the event data has one.
		String connDeviceID = ((Agent) resource).getIaqExtension();
		Vector connectedAgents = event.getConnectedAgents();

		String callingDeviceID = null;
		String calledDeviceID = null;

		CallEventData ced = originatedEvent.getCallEventData();
		if (ced != null) {
			if (ced.getEventDevice() != null) {
				connDeviceID = convertDeviceId(ced.getEventDevice());
			}

			callingDeviceID = ced.getCallingDevice();
			if (callingDeviceID == null) {
				trace.log("CRACTIEventHandler.contactOriginated: ced.getCallingDevice() is null. Something is wrong. CALL_ORIGINATED_EVENT not sent for call ID: "
						+ ctiCallID + " ; Agent: " + connDeviceID);
				return;
			}

			calledDeviceID = ced.getOriginalCalledDevice();

			// A missing original called device becomes "Unknown", so its type is 65535 unless
			// conversion changes it.
			if (calledDeviceID == null) {
				calledDeviceID = "Unknown";
			}

			// strip '#' characters from the called address
			if (calledDeviceID != null) {
				// Only a '#' after the first character triggers the change; then every '#' becomes
				// a space and trim removes those at the ends only. Example: "5551234#" becomes
				// "5551234", "12#34" becomes "12 34", and "#123" stays as is.
				if (calledDeviceID.indexOf(35) > 0) {
					calledDeviceID = calledDeviceID.replace('#', ' ');
					calledDeviceID = calledDeviceID.trim();
				}
			}
			trace.debug("Called Address in CALL_ORIGINATED_EVENT -- CRACTIEvenHandler :" + calledDeviceID);

			// The app id from the event data becomes the service number; without event data it
			// stays -1.
			serviceNumber = ced.getAppId();

		}// null check end for ced

		callingDeviceID = convertDeviceId(callingDeviceID);
		calledDeviceID = convertDeviceId(calledDeviceID);

		int callingDeviceType = getDeviceType(callingDeviceID);
		int calledDeviceType = getDeviceType(calledDeviceID);

		CTICallOriginatedEventMsg ctiMsg = new CTICallOriginatedEventMsg(monitorID, ctiCallID,
				rmContact.getMonitoredCallFlag(), serviceNumber, CSDId, connDeviceID, callingDeviceID, calledDeviceID,
				callingDeviceType, calledDeviceType);

		// set the connected agents and remasks in the message
		ctiMsg.setConnectedAgents(connectedAgents, ctiCallID);
		// The remask gets the raw calling device from the event data, not the converted one, and
		// null when there is no event data.
		ctiMsg.setCallRemasks(ctiCallID, (ced != null) ? ced.getCallingDevice() : null, 2);

		if (trace.isEnabled(DEBUG)) {
			StringBuffer tmp = new StringBuffer().append("EventHandler: ").append("posting {")
					.append(ctiMsg.getDescription()).append(" } to outboundQ");
			trace.debug(DEBUG, tmp.toString());
			tmp = null;
		}

		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got contactOriginatedEvent");
			String strTrace = "Event will be dispatched to: ";
			strTrace += connectedAgentsToString(event.getConnectedAgents());
			trace.debug(XDEBUG4, strTrace);
		}
		outboundCSMsgQ.post(ctiMsg);
	}

	/**
	 * Posts a call-service-initiated message for an agent starting a call; the calling device is
	 * the same id as the connection device.
	 */
	public synchronized void contactServiceInitiated(ContactEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got contactServiceInitiatedEvent");
		}

		ContactServiceInitiatedEvent serviceIntiatedEvent = (ContactServiceInitiatedEvent) event;
		CallContact rmContact = (CallContact) event.getContact();
		com.cisco.call.CallContact contact = (com.cisco.call.CallContact) rmContact.getAppContact();
		Object resource = serviceIntiatedEvent.getResource();
		if (resource instanceof String) {
			if (trace.isEnabled(DEBUG)) {
				trace.debug(DEBUG, "EventHandler:got contactServiceInitiated. returning because not from agent");
			}
			return;
		}

		// monitorId is sent as 0.
		int monitorId = -1;
		try {
			monitorId = 0;
		} catch (NumberFormatException npe) {
		}

		int appId = serviceIntiatedEvent.getAppId();
		// The ESD slot of this message is filled from getCSQId rather than getESDId.
		int CSDId = serviceIntiatedEvent.getCSQId();
		int contactID2 = rmContact.getICDContactID();

		String connDeviceID;
		String callingDeviceID;
		CallEventData ced = event.getCallEventData();

		String remaskDeviceID;
		// Connection and calling ids are the converted event device and the remask id the raw one;
		// without an event device all three are the agent's extension.
		if ((ced != null) && (ced.getEventDevice() != null)) {
			connDeviceID = convertDeviceId(ced.getEventDevice());
			callingDeviceID = connDeviceID;
			remaskDeviceID = ced.getEventDevice();
		} else {
			connDeviceID = ((Agent) resource).getIaqExtension();
			callingDeviceID = connDeviceID;
			remaskDeviceID = ((Agent) resource).getIaqExtension();
		}
		int callingDeviceType = getDeviceType(callingDeviceID);

		Vector connectedAgents = event.getConnectedAgents();

		CTICallServiceInitiatedEventMsg ctiMsg = new CTICallServiceInitiatedEventMsg(monitorId,
				rmContact.getMonitoredCallFlag(), appId, CSDId, contactID2, connDeviceID, callingDeviceType,
				callingDeviceID);

		// set the connected agents and remasks in the message
		ctiMsg.setConnectedAgents(connectedAgents, contactID2);
		if (rmContact.getACMICallType() != CallContact.CALLTYPE_PREVIEW) {
			ctiMsg.setCallRemasks(contactID2, remaskDeviceID, 2);
		} else {
			trace.debug("Not setting call masks for Preview OB call");
		}
		if (trace.isEnabled(DEBUG)) {
			StringBuffer tmp = new StringBuffer().append("EventHandler: ").append("posting {")
					.append(ctiMsg.getDescription()).append(" } to outboundQ");
			trace.debug(DEBUG, tmp.toString());
			tmp = null;
		}

		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got contactInitiatedEvent");
			String strTrace = "Event will be dispatched to: ";
			strTrace += connectedAgentsToString(event.getConnectedAgents());
			trace.debug(XDEBUG4, strTrace);
		}
		outboundCSMsgQ.post(ctiMsg);
	}

	/**
	 * Posts an RTP-started message for an agent's media stream, with port, address, direction, bit
	 * rate, packet size and payload type read from the event's RTP properties.
	 */
	public synchronized void contactRsrcRTPStarted(ContactEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got contactRsrcRTPStartedEvent");
		}

		ContactRsrcRTPStartedEvent RTPStartedEvent = (ContactRsrcRTPStartedEvent) event;
		Object resource = RTPStartedEvent.getResource();
		if (resource instanceof String) {
			if (trace.isEnabled(DEBUG)) {
				trace.debug(DEBUG, "EventHandler:got contactRsrcRTPStartedEvent. returning because not from agent");
			}
			return;
		}

		RTPMsgProperties rtpProperties = RTPStartedEvent.getRTPMsgProperties();

		int monitorId = 0;
		int peripheralId = 1;
		int clientPort = rtpProperties.getPort();
		int direction = rtpProperties.getDirection();
		int rtpType = 0;
		int bitRate = rtpProperties.getBitRate();
		// The boolean echo cancellation flag is sent as 1 or 0.
		int echoCancellation = (rtpProperties.getEchoCancellation()) ? 1 : 0;
		int packetSize = rtpProperties.getPacketSize();
		int payLoadType = rtpProperties.getPayloadType();
		int connDeviceIDType = 0;
		// The call id comes from the RTP properties, not from the contact, and also keys the
		// recipient list.
		int connectionCallID = rtpProperties.getConnectionCallId();
		String connDeviceID = ((Agent) resource).getIaqExtension();
		String clientAddress = rtpProperties.getAddress();

		CTIRTPStartedEventMsg ctiMsg = new CTIRTPStartedEventMsg(monitorId, peripheralId, clientPort, direction,
				rtpType, bitRate, echoCancellation, packetSize, payLoadType, connDeviceIDType, connectionCallID,
				connDeviceID, clientAddress);

		ctiMsg.setConnectedAgents(event.getConnectedAgents(), connectionCallID);

		if (trace.isEnabled(DEBUG)) {
			StringBuffer tmp = new StringBuffer().append("EventHandler: ").append("posting {")
					.append(ctiMsg.getDescription()).append(" } to outboundQ");
			trace.debug(DEBUG, tmp.toString());
			tmp = null;
		}

		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got contactRsrcRTPStarted");
			String strTrace = "Event will be dispatched to: ";
			strTrace += connectedAgentsToString(event.getConnectedAgents());
			trace.debug(XDEBUG4, strTrace);
		}
		outboundCSMsgQ.post(ctiMsg);
	}

	public synchronized void contactRsrcRTPStopped(ContactEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got contactRsrcRTPStoppedEvent");
		}

		ContactRsrcRTPStoppedEvent RTPStoppedEvent = (ContactRsrcRTPStoppedEvent) event;
		Object resource = RTPStoppedEvent.getResource();
		if (resource instanceof String) {
			if (trace.isEnabled(DEBUG)) {
				trace.debug(DEBUG, "Eventhandler: got contactRsrcRTPStoppedEvent. returning because not from agent");
			}
			return;
		}

		RTPMsgProperties rtpProperties = RTPStoppedEvent.getRTPMsgProperties();

		// Unlike the started message, monitorId here is -1, and only port, direction, address,
		// connection call id and device are carried.
		int monitorId = -1;
		int peripheralId = 1;
		int clientPort = rtpProperties.getPort();
		int direction = rtpProperties.getDirection();
		int connDeviceIDType = 0;
		int connectionCallID = rtpProperties.getConnectionCallId();
		String connDeviceID = ((Agent) resource).getIaqExtension();
		String clientAddress = rtpProperties.getAddress();

		CTIRTPStoppedEventMsg ctiMsg = new CTIRTPStoppedEventMsg(monitorId, peripheralId, clientPort, direction,
				connDeviceIDType, connectionCallID, connDeviceID, clientAddress);

		ctiMsg.setConnectedAgents(event.getConnectedAgents(), connectionCallID);

		if (trace.isEnabled(DEBUG)) {
			StringBuffer tmp = new StringBuffer().append("EventHandler: ").append("posting {")
					.append(ctiMsg.getDescription()).append(" } to outboundQ");
			trace.debug(DEBUG, tmp.toString());
			tmp = null;
		}

		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got contactRsrcRTPStopped");
			String strTrace = "Event will be dispatched to: ";
			strTrace += connectedAgentsToString(event.getConnectedAgents());
			trace.debug(XDEBUG4, strTrace);
		}
		outboundCSMsgQ.post(ctiMsg);

	}

	/**
	 * Posts a call-transferred message. Everything runs inside a try, so an exception is printed
	 * and nothing is posted; without a consult contact the secondary call id is -1.
	 */
	public synchronized void contactTransferred(ContactEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got contactTransferredEvent");
		}
		try {
			ContactTransferredEvent transferredEvent = (ContactTransferredEvent) event;

			CallContact rmContact = (CallContact) event.getContact();
			com.cisco.call.CallContact contact = (com.cisco.call.CallContact) rmContact.getAppContact();
			CallContact rmConsultContact = (CallContact) transferredEvent.getConsultContact();

			int primaryCallID = event.getContact().getICDContactID();
			int secondaryCallID = -1;
			if (rmConsultContact != null) {

				com.cisco.call.CallContact consultContact = (com.cisco.call.CallContact) rmConsultContact
						.getAppContact();
				secondaryCallID = rmConsultContact.getICDContactID();

			}
			Object resource = transferredEvent.getTransferringResource();

			CallEventData ced = transferredEvent.getCallEventData();
			String secondaryDeviceID = null;

			String[] connectedPartyDevices = null;
			// The called device from the event data becomes the secondary device, and the
			// connected party ids are converted element by element in the array the event data
			// returned.
			if (ced != null) {
				secondaryDeviceID = (ced.getCalledDevice());
				// convert the connected party device ids
				connectedPartyDevices = ced.getConnectedPartyDeviceArray();
				if (connectedPartyDevices != null) {
					for (int i = 0; i < connectedPartyDevices.length; i++) {
						connectedPartyDevices[i] = convertDeviceId(connectedPartyDevices[i]);
					}
				}
			}

			// A String transferring resource is reported only when there is no consult contact and
			// the event data supplies connected party devices. Example: a port resource with a
			// consult contact gives no message, while one without a consult contact and with a
			// party list is reported with the port id as primary and transferring device.
			if ((resource instanceof String) && ((rmConsultContact != null) || (connectedPartyDevices == null))) {
				if (trace.isEnabled(DEBUG)) {
					trace.debug(DEBUG,
							"EventHandler:got contactTransferred. returning because not from agent, rmConsultCt is not null or connectedPartyDevices is null");
				}
				return;
			}

			String primaryDeviceID = null;
			String transferringDeviceID = null;
			String transferredAddr = transferredEvent.getTransferredAddress();

			if (resource instanceof Agent) {
				if ((ced != null) && (ced.getEventDevice() != null)) {
					primaryDeviceID = convertDeviceId(ced.getEventDevice());
				} else {
					primaryDeviceID = ((Agent) resource).getIaqExtension();
				}
				transferringDeviceID = primaryDeviceID;
			} else if (resource instanceof String) {
				primaryDeviceID = (String) resource;
				transferringDeviceID = primaryDeviceID;
			}

			// The connection state is read from the event data and is 65535 when there is none.
			int localConnectionState = (ced != null) ? ced.getLCS() : 65535;
			int eventCause = 32;

			Vector connectedAgents = event.getConnectedAgents();
			String transferredDeviceID = null;

			// The resource variable now holds the transferred resource, but in both branches the
			// transferred device id is the transferred address.
			resource = transferredEvent.getTransferredResource();
			if (resource instanceof Agent) {
				transferredDeviceID = transferredAddr;
			} else {
				String rscrDN = transferredAddr;
				transferredDeviceID = rscrDN;
			}

			secondaryDeviceID = convertDeviceId(secondaryDeviceID);
			transferredDeviceID = convertDeviceId(transferredDeviceID);

			// The connected party call id is the primary call id, and the connected party and
			// secondary device types are sent as 0.
			int connectedPartyCallID = primaryCallID;
			int connectedPartyDeviceType = 0;
			int secondaryDeviceIDType = 0;
			int numParties = transferredEvent.getNumParties();
			int transferringDeviceType = getDeviceType(transferringDeviceID);
			int transferredDeviceType = getDeviceType(transferredDeviceID);

			CTICallTransferredEventMsg ctiMsg = new CTICallTransferredEventMsg(primaryCallID,
					rmContact.getMonitoredCallFlag(), numParties, secondaryDeviceIDType, secondaryCallID,
					transferringDeviceType, transferredDeviceType, localConnectionState, eventCause,
					primaryDeviceID, secondaryDeviceID, transferringDeviceID,
					transferredDeviceID, connectedPartyCallID, connectedPartyDeviceType, connectedPartyDevices);

			ctiMsg.setConnectedAgents(connectedAgents, primaryCallID);
			// The remask covers both the primary and the consult call ids; with no consult contact
			// the second id is -1.
			ctiMsg.setCallRemasks(primaryCallID, secondaryCallID);

			// Types 76 and 78 are what getDeviceType gives for a logged-in resource and for a
			// primary.extension id; the 78 case also needs the JALedCallForXferingRsrc flag in the
			// event data.
			if ((transferringDeviceType == 76)
					|| ((transferringDeviceType == 78) && (ced != null) && ced.getJALedCallForXferingRsrc())) {
				// add the transferring agent back to the connected agents
				Object xferingAgent = transferredEvent.getTransferringResource();
				// The transferring resource is added only if it is missing and is an Agent, and
				// the one-argument setConnectedAgents is then called with the enlarged vector.
				if ((!connectedAgents.contains(xferingAgent)) && (xferingAgent instanceof Agent)) {
					trace.debug(XDEBUG, "EventHandler: The xferring agent [" + ((Agent) xferingAgent).getID()
							+ "]is transferring a monitored call from his extension. So adding him to connected vector again");
					connectedAgents.add(xferingAgent);
					ctiMsg.setConnectedAgents(connectedAgents);
				}
			}

			if (trace.isEnabled(DEBUG)) {
				StringBuffer tmp = new StringBuffer().append("EventHandler: ").append("posting {")
						.append(ctiMsg.getDescription()).append(" } to outboundQ");
				trace.debug(DEBUG, tmp.toString());
				tmp = null;
			}

			if (trace.isEnabled(XDEBUG)) {
				trace.debug(XDEBUG, "EventHandler:got contactTransferred");
				String strTrace = "Event will be dispatched to: ";
				strTrace += connectedAgentsToString(event.getConnectedAgents());
				trace.debug(XDEBUG4, strTrace);
			}
			outboundCSMsgQ.post(ctiMsg);
		} catch (Exception e) {
			CRACTIServer.printStackTrace(e);
		}
	}

	/**
	 * Posts a call-conferenced message. The body is in a try, so any exception is printed and
	 * nothing is posted.
	 */
	public synchronized void contactConferenced(ContactEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got contactConferencedEvent");
		}

		try {
			ContactConferencedEvent conferencedEvent = (ContactConferencedEvent) event;

			CallContact rmContact = (CallContact) event.getContact();
			com.cisco.call.CallContact contact = (com.cisco.call.CallContact) rmContact.getAppContact();
			CallContact rmConsultContact = (CallContact) conferencedEvent.getConsultContact();
			// The consult contact is dereferenced without a null test; a missing one throws here
			// and the catch ends the handler with no message.
			com.cisco.call.CallContact consultContact = (com.cisco.call.CallContact) rmConsultContact.getAppContact();

			Object resource = conferencedEvent.getConferencingResource();
			// Only String resources return here; a null conferencing resource passes this test and
			// is reported later with primary device "Unknown".
			if (resource instanceof String) {
				if (trace.isEnabled(DEBUG)) {
					trace.debug(DEBUG, "EventHandler: got contactConferenced. returning because not from agent");
				}
				return;
			}

			String primaryDeviceID = null;
			String controllerDeviceID = null;

			CallEventData ced = conferencedEvent.getCallEventData();
			if (resource instanceof Agent) {
				if ((ced != null) && (ced.getEventDevice() != null)) {
					primaryDeviceID = convertDeviceId(ced.getEventDevice());
				} else {
					primaryDeviceID = ((Agent) resource).getIaqExtension();
				}
			}

			Object conferencedRsrc = conferencedEvent.getConferencedResource();
			String secondaryDeviceID = null;
			// The conferenced device is the String itself, or for an agent the converted
			// conferenced device from the event data, else the agent's extension; any other type,
			// null included, ends the handler without a message.
			if (conferencedRsrc instanceof String) {
				secondaryDeviceID = (String) conferencedRsrc;
			} else if (conferencedRsrc instanceof Agent) {
				if ((ced != null) && (ced.getConferencedDevice() != null)) {
					secondaryDeviceID = convertDeviceId(ced.getConferencedDevice());
				} else {
					secondaryDeviceID = ((Agent) conferencedRsrc).getIaqExtension();
				}
			} else {
				if (trace.isEnabled(DEBUG)) {
					trace.debug(DEBUG,
							"EventHandler: Ignoring contactConferencedEvent as the conferencedRsrc is niether an Agent nor String");
				}
				return;
			}

			int primaryCallId = event.getContact().getICDContactID();
			int secondaryCallID = rmConsultContact.getICDContactID();
			int numParties = conferencedEvent.getNumParties();

			int addedDeviceType = getDeviceType(secondaryDeviceID);
			int localConnectionState = 65535;
			int eventCause = 17;

			Vector connectedAgents = event.getConnectedAgents();

			int connectedPartyCallID = primaryCallId;
			int connectedPartyDeviceType = 0;
			String[] connectedPartyDeviceIDArray = null;
			int controllerDeviceType = 65535;
			// Party ids, connection state and controller come only from event data. Without it the
			// state and controller type stay 65535 and controllerDeviceID stays null; with it, a
			// null controller extension falls back to the primary device while the controller type
			// stays 65535.
			if (ced != null) {
				// convert the connected party device ids
				connectedPartyDeviceIDArray = ced.getConnectedPartyDeviceArray();
				if (connectedPartyDeviceIDArray != null) {
					for (int i = 0; i < connectedPartyDeviceIDArray.length; i++) {
						connectedPartyDeviceIDArray[i] = convertDeviceId(connectedPartyDeviceIDArray[i]);
					}
				}

				localConnectionState = ced.getLCS();

				controllerDeviceID = rmContact.getControllerExtension();

				controllerDeviceID = convertDeviceId(controllerDeviceID);
				if (trace.isEnabled(XDEBUG)) {
					trace.debug(XDEBUG, "contactConferenced: controllerDeviceID set to " + controllerDeviceID);
				}
				if (controllerDeviceID != null) {
					controllerDeviceType = getDeviceType(controllerDeviceID);
				} else {
					controllerDeviceID = primaryDeviceID;
				}
			}// null check end for ced

			if (trace.isEnabled(XDEBUG)) {
				StringBuffer tmp2 = new StringBuffer();
				if (connectedPartyDeviceIDArray == null) {
					tmp2.append("connectedPartyDeviceIDArray = null");
				} else {
					for (int i = 0; i < connectedPartyDeviceIDArray.length; i++) {
						tmp2.append("connectedPartyDeviceIDArray[").append(i).append("]=")
								.append(connectedPartyDeviceIDArray[i]).append(" ");
					}
				}
				trace.debug(XDEBUG, tmp2.toString());
				tmp2 = null;
			}

			if (resource == null) {
				trace.log("EventHandler.contactConferenced(): Conferencing Resource is null. Something is wrong. primaryCallId is "
								+ primaryCallId
								+ " secondaryCallID is "
								+ secondaryCallID
								+ " number of parties is "
								+ numParties
								+ "primaryDeviceID is DEVICE_ID_UNKNOWN secondaryDeviceID is "
								+ secondaryDeviceID);
				primaryDeviceID = "Unknown";
			}

			// secondaryDeviceID fills two positions of the message, and addedDeviceType is its
			// type.
			CTICallConferencedEventMsg ctiMsg = new CTICallConferencedEventMsg(primaryCallId, secondaryCallID,
					rmContact.getMonitoredCallFlag(), numParties, controllerDeviceType, addedDeviceType,
					localConnectionState, eventCause, primaryDeviceID, secondaryDeviceID, controllerDeviceID,
					secondaryDeviceID, connectedPartyCallID, connectedPartyDeviceType, connectedPartyDeviceIDArray);

			ctiMsg.setConnectedAgents(connectedAgents, primaryCallId);
			ctiMsg.setCallRemasks(primaryCallId, secondaryCallID);

			if (trace.isEnabled(DEBUG)) {
				StringBuffer tmp = new StringBuffer();
				tmp.append("EventHandler: posting {").append(ctiMsg.getDescription()).append(" } to outboundQ");
				trace.debug(DEBUG, tmp.toString());
				tmp = null;
			}

			if (trace.isEnabled(XDEBUG)) {
				trace.debug(XDEBUG, "EventHandler:got contactConferenced");
				String strTrace = "Event will be dispatched to: ";
				strTrace += connectedAgentsToString(event.getConnectedAgents());
				trace.debug(XDEBUG4, strTrace);
			}
			outboundCSMsgQ.post(ctiMsg);
		} catch (Exception e) {
			CRACTIServer.printStackTrace(e);
		}
	}

	/**
	 * Reports a contact replaced by a new one as a call-data-update message carrying the old and
	 * new ids. Everything is read from the event data, which must therefore be present: both ids,
	 * the calling and called devices, the call type and the disposition.
	 */
	public synchronized void contactTransformed(ContactEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got ContactTransformedEvent");
		}
		ContactTransformedEvent ev = (ContactTransformedEvent) event;
		CallEventData ced = ev.getCallEventData();
		int newCallId = ced.getNewContactId();
		int oldCallId = ced.getOldContactId();
		String callingDeviceID = convertDeviceId(ced.getCallingDevice());
		String calledDeviceID = convertDeviceId(ced.getCalledDevice());
		int callType = ced.getACMICallType();
		// The ten call variables are sent as nulls, and null calling or called ids become empty
		// strings.
		String callVars[] = { null, null, null, null, null, null, null, null, null, null };
		Vector connectedAgents = ev.getConnectedAgents();
		CTICallDataUpdateEventMsg ctiMsg = new CTICallDataUpdateEventMsg(callType, oldCallId, newCallId,
				((callingDeviceID != null) ? callingDeviceID : ""), ((calledDeviceID != null) ? calledDeviceID : ""),
				null, null, null, null, ced.getCalledPartyDisposition(), callVars);
		// Recipients are keyed by the new call id.
		ctiMsg.setConnectedAgents(connectedAgents, newCallId);

		if (trace.isEnabled(DEBUG)) {
			StringBuffer tmp = new StringBuffer().append("EventHandler: ").append("posting {")
					.append(ctiMsg.getDescription()).append(" } to outboundQ");
			trace.debug(DEBUG, tmp.toString());
			tmp = null;
		}

		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got contactTransformed");
			String strTrace = "Event will be dispatched to: ";
			strTrace += connectedAgentsToString(event.getConnectedAgents());
			trace.debug(XDEBUG4, strTrace);
		}
		outboundCSMsgQ.post(ctiMsg);
	}

	/**
	 * This callback and the following transformed, bad call and rejected callbacks post nothing.
	 */
	public void contactTransformedDisconnected(ContactEvent event) {
	}

	public void contactTransformedQueued(ContactEvent event) {
	}

	public void contactTransformedRsrcDisconnected(ContactEvent event) {
	}

	@Override
	public void contactTransformedConnected(ContactEvent event) {
	}

	@Override
	public void contactBadCall(ContactEvent event) {
	}

	@Override
	public void contactRejected(ContactEvent event) {
	}

	/**
	 * Builds and posts the connection-cleared message for a resource leaving a call, plus
	 * call-cleared and end-call messages for a fake call. Shared by contactRsrcDisconnected and
	 * contactPartyDisconnected; it is not synchronized itself, but both of those callers are.
	 */
	public void processContactRsrcDisconnected(ContactEvent event, Object resource, int ctiCallID, boolean isFakeCall) {
		CallContact rmContact = (CallContact) event.getContact();
		com.cisco.call.CallContact contact = (com.cisco.call.CallContact) rmContact.getAppContact();
		String connectionDevice = null;
		int eventCause;
		eventCause = 65535;
		Vector connectedAgentsReference = event.getConnectedAgents();

		// work on a copy of the connected agents
		Vector connectedAgents = new Vector();
		// Working on a new vector lets the secondary-extension removal below change the recipients
		// without altering the event's own list; a null list becomes an empty one.
		if (connectedAgentsReference != null) {
			connectedAgents = new Vector(connectedAgentsReference);
		}

		CallEventData ced = event.getCallEventData();
		String remaskDevice = null;
		// The cause defaults to 65535; a String resource uses 28, and an agent with an event
		// device uses the event reason code unless it is -1.
		if (resource instanceof String) {
			connectionDevice = (String) resource;
			eventCause = 28;
		} else if (resource instanceof Agent) {
			if ((ced != null) && (ced.getEventDevice() != null)) {
				connectionDevice = convertDeviceId(ced.getEventDevice());

				// the remask uses the DN taken from EventDevice
				remaskDevice = ced.getEventDevice();

				if (ced.getEventReasonCode() != -1) {
					eventCause = ced.getEventReasonCode();
				}
			} else {
				connectionDevice = ((Agent) resource).getIaqExtension();
				remaskDevice = ((Agent) resource).getIaqExtension();
			}
		}

		// Monitored and releasing device are the same id. A resource that is neither String nor
		// Agent leaves it null, typed 65535, and the message is posted with no agents or remasks
		// set.
		String monitoredDeviceDN = connectionDevice;
		String releasingDeviceID = monitoredDeviceDN;

		int releasingDeviceType = getDeviceType(releasingDeviceID);

		CTICallConnectionClearedEventMsg ctiMsg = new CTICallConnectionClearedEventMsg(ctiCallID, monitoredDeviceDN,
				releasingDeviceID, eventCause, releasingDeviceType);
		if (resource instanceof String) {
			ctiMsg.setConnectedAgents(connectedAgents, ctiCallID);
			ctiMsg.setCallRemasks(ctiCallID);
		} else if (resource instanceof Agent) {
			// For a real call, an agent whose contact extension type is 2 or -1 is taken out of
			// the recipients; getActiveCallIdForAgent skips contacts with the same two values.
			// Fake calls keep all agents.
			if ((ced != null) && (isFakeCall == false)) {
				int extType = ced.getContactExtType();
				if ((extType == 2) || (extType == -1)) {
					trace.debug("Removing resource" + ((Agent) resource).getID()
							+ " from receiving this event for Call ID [" + ctiCallID
							+ "] as call is on his secondary extension");
					connectedAgents.remove(resource);
				}
			}
			// Agents use the overload without a call id, and the remask gets the raw event device,
			// or the extension, with code 0.
			ctiMsg.setConnectedAgents(connectedAgents);
			ctiMsg.setCallRemasks(ctiCallID, remaskDevice, 0);
		}
		if (trace.isEnabled(DEBUG)) {
			StringBuffer tmp = new StringBuffer().append("EventHandler: ").append("posting {")
					.append(ctiMsg.getDescription()).append(" } to outboundQ");
			trace.debug(DEBUG, tmp.toString());
			tmp = null;
		}

		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got ContactRsrcDisconnected");
			String strTrace = "Event will be dispatched to: ";
			strTrace += connectedAgentsToString(event.getConnectedAgents());
			trace.debug(XDEBUG4, strTrace);
		}
		outboundCSMsgQ.post(ctiMsg);
		// for a fake call, also send CallCleared and EndCall
		if (isFakeCall == true) {

			// Call-cleared carries state 0, cause 65535 and the same connection device, and
			// end-call follows it, so the queue receives connection-cleared, call-cleared and
			// end-call in that order.
			CTICallClearedEventMsg ctiCallClearedMsg = new CTICallClearedEventMsg(ctiCallID, 0,
					65535, connectionDevice);
			outboundCSMsgQ.post(ctiCallClearedMsg);

			CTIEndCallEventMsg ctiCallEndedMsg = new CTIEndCallEventMsg(ctiCallID);
			outboundCSMsgQ.post(ctiCallEndedMsg);
		}

	}

	/**
	 * Posts a call-cleared message marked to be sent, with state 0 and an empty connection device.
	 * The cause is 1014 when the application contact's context reports it handled and 65535
	 * otherwise, including when there is no application contact.
	 */
	public void processContactDisconnected(ContactEvent event, int ctiCallID) {
		CallContact rmContact = (CallContact) event.getContact();
		com.cisco.call.CallContact contact = (com.cisco.call.CallContact) rmContact.getAppContact();
		ContactDisconnectedEvent disconnectedEvent = (ContactDisconnectedEvent) event;
		int localConnectionState = 0;

		int eventCause;
		if (contact != null && contact.getContext().isHandled()) {
			eventCause = 1014;
		} else {
			eventCause = 65535; // no failure reason
		}

		String connectionDeviceID = "";

		Vector connectedAgents = disconnectedEvent.getConnectedAgents();

		CTICallClearedEventMsg ctiMsg = new CTICallClearedEventMsg(ctiCallID, localConnectionState, eventCause,
				connectionDeviceID);

		// This message gets the send flag and a remask on the call id, but no connected agents are
		// set on it.
		ctiMsg.setSendEvent(true);
		ctiMsg.setCallRemasks(ctiCallID);

		if (trace.isEnabled(DEBUG)) {
			StringBuffer tmp = new StringBuffer().append("EventHandler: ").append("posting {")
					.append(ctiMsg.getDescription()).append(" } to outboundQ");
			trace.debug(DEBUG, tmp.toString());
			tmp = null;
		}

		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got ContactDisconnected");
			String strTrace = "Event will be dispatched to: ";
			strTrace += connectedAgentsToString(event.getConnectedAgents());
			trace.debug(XDEBUG4, strTrace);
		}
		outboundCSMsgQ.post(ctiMsg);
	}

	/**
	 * Posts the end-call message for the ICD contact id, marked to be sent, with the event's
	 * connected agents.
	 */
	public synchronized void contactEnded(ContactEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got contactEndedEvent");
		}
		ContactEndedEvent endedEvent = (ContactEndedEvent) event;
		CallContact rmContact = (CallContact) event.getContact();
		com.cisco.call.CallContact contact = (com.cisco.call.CallContact) rmContact.getAppContact();
		int ctiCallID = rmContact.getICDContactID();
		Vector connectedAgents = endedEvent.getConnectedAgents();
		CTIEndCallEventMsg ctiMsg = new CTIEndCallEventMsg(ctiCallID);

		// set the connected agents in the message
		ctiMsg.setConnectedAgents(connectedAgents, ctiCallID);
		int callingDeviceType = getDeviceType(convertDeviceId(contact.getCallingNumber()));
		int calledDeviceType = getDeviceType(convertDeviceId(contact.getCalledNumber()));

		ctiMsg.setSendEvent(true);

		if (trace.isEnabled(DEBUG)) {
			StringBuffer tmp = new StringBuffer().append("EventHandler: ").append("posting {")
					.append(ctiMsg.getDescription()).append(" } to outboundQ");
			trace.debug(DEBUG, tmp.toString());
			tmp = null;
		}

		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got contactEnded");
			String strTrace = "Event will be dispatched to: ";
			strTrace += connectedAgentsToString(event.getConnectedAgents());
			trace.debug(XDEBUG4, strTrace);
		}
		outboundCSMsgQ.post(ctiMsg);
	}

	/**
	 * Posts a call-failed message from the failure event's own call id and device ids, without
	 * consulting the contact.
	 */
	public synchronized void contactFailed(ContactEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got contactFailed Event");
		}

		ContactFailedEvent failedEvent = (ContactFailedEvent) event;
		Vector connectedAgents = failedEvent.getConnectedAgents();

		int eventCause = 65535;
		// Cause 6 is sent as 3 and cause 7 as 13; any other value becomes 65535. Example: a
		// failure with cause 7 posts 13.
		if (failedEvent.getEventCause() == 6) {
			eventCause = 3;
		} else if (failedEvent.getEventCause() == 7) {
			eventCause = 13;
		}

		String failingDeviceID = failedEvent.getFailingDeviceId();
		String calledDeviceID = failedEvent.getCalledDeviceId();
		failingDeviceID = convertDeviceId(failingDeviceID);
		calledDeviceID = convertDeviceId(calledDeviceID);
		int callType = 6;

		CTICallFailedEventMsg ctiMsg = new CTICallFailedEventMsg(failedEvent.getCallId(),
				getDeviceType(failingDeviceID), getDeviceType(calledDeviceID), callType, eventCause,
				convertDeviceId(failedEvent.getConnectionDeviceId()), failingDeviceID, calledDeviceID);

		ctiMsg.setConnectedAgents(connectedAgents, failedEvent.getCallId());
		// The remask gets the unconverted failing device and code 7.
		ctiMsg.setCallRemasks(failedEvent.getCallId(), failedEvent.getFailingDeviceId(), 7);

		if (trace.isEnabled(DEBUG)) {
			StringBuffer tmp = new StringBuffer().append("EventHandler: ").append("posting {")
					.append(ctiMsg.getDescription()).append(" } to outboundQ");
			trace.debug(DEBUG, tmp.toString());
			tmp = null;
		}

		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got contactFailed");
			String strTrace = "Event will be dispatched to: ";
			strTrace += connectedAgentsToString(event.getConnectedAgents());
			trace.debug(XDEBUG4, strTrace);
		}

		outboundCSMsgQ.post(ctiMsg);

	}

	/**
	 * Posts a call-data-update message when a contact's data changes. The same id fills both the
	 * old and new id positions, and the connection device fills the two positions that
	 * contactTransformed uses for the calling and called device.
	 */
	public synchronized void contactDataChanged(ContactEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got contactDataChangedEvent");
			String strTrace = "Event will be dispatched to: ";
			strTrace += connectedAgentsToString(event.getConnectedAgents());
			trace.debug(XDEBUG4, strTrace);
		}
		ContactDataChangedEvent dataChangedEvent = (ContactDataChangedEvent) event;
		CallContact rmContact = (CallContact) event.getContact();
		int ctiCallID;
		// use the fake call ID, when present, instead of the ICD contact ID
		CallEventData data = event.getCallEventData();
		if ((data != null) && (data.getFakeCallID() != null)) {
			ctiCallID = ((CallContactID) data.getFakeCallID()).intValue();
		} else {
			ctiCallID = rmContact.getICDContactID();
		}
		int callType = rmContact.getACMICallType();
		String connDeviceID = null;
		// Connection device: for an agent the converted event device or its extension, for a
		// String the string itself, otherwise empty.
		if (dataChangedEvent.getResource() instanceof Agent) {
			if ((data != null) && (data.getEventDevice() != null)) {
				connDeviceID = convertDeviceId(data.getEventDevice());
			} else {
				connDeviceID = ((Agent) dataChangedEvent.getResource()).getIaqExtension();
			}
		} else if (dataChangedEvent.getResource() instanceof String) {
			connDeviceID = (String) dataChangedEvent.getResource();
		} else {
			connDeviceID = "";
		}

		Vector connectedAgents = dataChangedEvent.getConnectedAgents();

		// The ANI is converted like a device id, the caller id comes from getCED and the account
		// from getAcctNum.
		String calledPartyNumber = convertDeviceId(dataChangedEvent.getANI());
		String callerID = dataChangedEvent.getCED();
		String acct = dataChangedEvent.getAcctNum();
		List<String> multiWrapUp = dataChangedEvent.getAgentMultiWrapupData();
		// The ten call variables come from the event's own getters, not from the call data context
		// as in contactCreated.
		String[] callVars = { dataChangedEvent.getCallVar1(), dataChangedEvent.getCallVar2(),
				dataChangedEvent.getCallVar3(), dataChangedEvent.getCallVar4(), dataChangedEvent.getCallVar5(),
				dataChangedEvent.getCallVar6(), dataChangedEvent.getCallVar7(), dataChangedEvent.getCallVar8(),
				dataChangedEvent.getCallVar9(), dataChangedEvent.getCallVar10() };

		HashMap eccs = dataChangedEvent.getExpVars();

		// The disposition is 0 without event data.
		int disposition = 0;
		if (event.getCallEventData() != null) {
			disposition = event.getCallEventData().getCalledPartyDisposition();
		}
		CTICallDataUpdateEventMsg ctiMsg = new CTICallDataUpdateEventMsg(callType, ctiCallID, ctiCallID, connDeviceID,
				connDeviceID, calledPartyNumber, callerID, acct, multiWrapUp, disposition, callVars, eccs);

		ctiMsg.setConnectedAgents(connectedAgents, ctiCallID);

		if (trace.isEnabled(DEBUG)) {
			StringBuffer tmp = new StringBuffer().append("EventHandler: ").append("posting {")
					.append(ctiMsg.getDescription()).append(" } to outboundQ");
			trace.debug(DEBUG, tmp.toString());
			tmp = null;
		}

		outboundCSMsgQ.post(ctiMsg);
	}

	// Contact Events::END

	// Resource Events::START
	public synchronized void rsrcStateChanged(RsrcEvent event) {
		// Posts agent state messages for a resource state change, then the attached CTI
		// confirmation message if there is one.
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got rsrcStateChangedEvent");
		}

		RsrcStateChangedEvent rsrcMsg = (RsrcStateChangedEvent) event;

		String rsrcDN = rsrcMsg.getExtn();
		Vector loginCSQs = rsrcMsg.getLoginCSQs();
		// The RmCm state is mapped with convertRmCmRsrcState; an unmapped state is sent as -1.
		int newStateCode = convertRmCmRsrcState(rsrcMsg.getState());

		CTIMgrResponseMsg confMsg = rsrcMsg.getCTIConfMsg();
		// The socket of the confirmation message, when present, travels in the state messages
		// built here; otherwise they carry null.
		Socket s = null;
		if (confMsg != null) {
			s = confMsg.getSocket();
		}
		int monitorID = 0;
		Resource resource = RsrcMgr.instance().getResource(rsrcMsg.getRsrcID());
		boolean defaultCallOptions = false;
		// defaultCallOptions is true only for an Agent whose device state is 3.
		if (resource instanceof Agent) {
			Agent agent = (Agent) resource;
			if (agent.getDeviceState() == 3) {
				defaultCallOptions = true;
			}
		}

		// With a non-empty CSQ list, state messages go out only when a confirmation message is
		// attached, one per block from MakeBlock until GetNextBlock returns null, each also
		// carrying the forced flag; with the list but no confirmation, this branch posts nothing.
		if ((loginCSQs != null) && (loginCSQs.size() != 0)) {

			if ((loginCSQs != null) && (confMsg != null)) {

				boolean isForced = rsrcMsg.isForcedFlag();
				// send the CSQ list in blocks
				MakeBlock block = new MakeBlock(loginCSQs, 99);
				AbstractList blockData = null;
				while (null != (blockData = block.GetNextBlock())) {

					CTIAgentStateEventMsg stateChangeMsg = new CTIAgentStateEventMsg(monitorID,
							0, newStateCode, rsrcMsg.getEventReasonCode(), rsrcDN,
							rsrcMsg.getRsrcID(), blockData, null, rsrcMsg.getExpectedTimeInState(), s, isForced,
							defaultCallOptions, rsrcMsg.getAgentActiveTerminal());
					if (trace.isEnabled(DEBUG)) {
						StringBuffer tmp = new StringBuffer().append("EventHandler: ").append("posting {")
								.append(stateChangeMsg.getDescription()).append(" } to outboundQ");
						trace.debug(DEBUG, tmp.toString());
						tmp = null;
					}
					outboundCSMsgQ.post(stateChangeMsg);

				} // end of while
			}// of outer if
		}
		else {

			// An ESD id below 1 is sent as -1. Example: 0 becomes -1, 7 stays 7.
			int ESDId = rsrcMsg.getESDID();
			if (ESDId < 1) {
				ESDId = -1;
			}
			CTIAgentStateEventMsg stateChangeMsg = new CTIAgentStateEventMsg(monitorID, 0,
					newStateCode, rsrcMsg.getEventReasonCode(), rsrcDN, rsrcMsg.getRsrcID(), ESDId,
					rsrcMsg.getExpectedTimeInState(), s, defaultCallOptions, rsrcMsg.getAgentActiveTerminal());
			if (trace.isEnabled(DEBUG)) {
				StringBuffer tmp = new StringBuffer().append("EventHandler: ").append("posting {")
						.append(stateChangeMsg.getDescription()).append(" } to outboundQ");
				trace.debug(DEBUG, tmp.toString());
				tmp = null;
			}
			outboundCSMsgQ.post(stateChangeMsg);
		}
		// The confirmation is posted after the state messages, so it reaches the queue behind
		// them.
		if (confMsg != null) {
			if (trace.isEnabled(DEBUG)) {
				StringBuffer tmp = new StringBuffer().append("EventHandler: ").append("posting {")
						.append(confMsg.getDescription()).append(" } to outboundQ");
				trace.debug(DEBUG, tmp.toString());
				tmp = null;
			}
			outboundCSMsgQ.post(rsrcMsg.getCTIConfMsg());
		}
	}

	// Resource Events::END

	// ESD Events::START
	public synchronized void esdAdded(EsdEvent event) {
		// Posts a CSD-updated message and then passes the event to the configuration processor.
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got esdAddedEvent");
		}
		// CTICSDUpdatedEventMsg types are 2 for added, 0 for deleted and 1 for modified, a
		// different scheme from the 0, 2 and 1 passed to processConfigurationEvent for the same
		// events, so the two must not be swapped when editing.
		int updateType = 2;

		int CSDId = event.getEsdID();

		CTICSDUpdatedEventMsg ctiMsg = new CTICSDUpdatedEventMsg((short) updateType, CSDId);

		if (trace.isEnabled(DEBUG)) {
			StringBuffer tmp = new StringBuffer().append("EventHandler: ").append("posting {")
					.append(ctiMsg.getDescription()).append(" } to outboundQ");
			trace.debug(DEBUG, tmp.toString());
			tmp = null;
		}
		outboundCSMsgQ.post(ctiMsg);
		// Configuration processing runs after the message has been posted.
		config_data_proc.processConfigurationEvent(0, event);
	}

	public synchronized void esdDeleted(EsdEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got esdDeletedEvent");
		}
		int updateType = 0;
		int CSDId = event.getEsdID();
		CTICSDUpdatedEventMsg ctiMsg = new CTICSDUpdatedEventMsg((short) updateType, CSDId);

		if (trace.isEnabled(DEBUG)) {
			StringBuffer tmp = new StringBuffer().append("EventHandler: ").append("posting {")
					.append(ctiMsg.getDescription()).append(" } to outboundQ");
			trace.debug(DEBUG, tmp.toString());
			tmp = null;
		}
		outboundCSMsgQ.post(ctiMsg);
		config_data_proc.processConfigurationEvent(2, event);
	}

	/**
	 * Not synchronized, unlike esdAdded and esdDeleted, so it can run alongside a synchronized
	 * handler.
	 */
	public void esdModified(EsdEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got esdModifiedEvent");
		}
		int updateType = 1;
		int CSDId = event.getEsdID();
		CTICSDUpdatedEventMsg ctiMsg = new CTICSDUpdatedEventMsg((short) updateType, CSDId);

		if (trace.isEnabled(DEBUG)) {
			StringBuffer tmp = new StringBuffer().append("EventHandler: ").append("posting {")
					.append(ctiMsg.getDescription()).append(" } to outboundQ");
			trace.debug(DEBUG, tmp.toString());
			tmp = null;
		}
		outboundCSMsgQ.post(ctiMsg);
		config_data_proc.processConfigurationEvent(1, event);
	}

	/**
	 * Bulk change: no CSD message is posted, only configuration processing.
	 */
	public void esdsModified(EsdEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got esdsModifiedEvent");
		}
		int updateType = 1;
		config_data_proc.processConfigurationEvent(1, event);
	}

	// ESD Events::END

	// Terminal Events::START
	public void terminalAdded(TerminalEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got terminalAddedEvent");
		}
		config_data_proc.processConfigurationEvent(0, event);
	}

	/**
	 * Terminal events only reach the configuration processor; no CTI message is posted.
	 */
	public void terminalDeleted(TerminalEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got terminalDeletedEvent");
		}
		config_data_proc.processConfigurationEvent(2, event);
	}

	// Terminal Events::END

	// Resource Events::START
	public void rsrcAdded(RsrcEvent event) {
		// Posts an agent-updated message with type 2 and then calls processConfigurationEvent with
		// 0; rsrcDeleted and rsrcModified use types 0 and 1, matching the CSD messages.
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got rsrcAddedEvent");
		}
		int updateType = 2;

		String rsrcID = event.getRsrcID();

		CTIAgentUpdatedEventMsg ctiMsg = new CTIAgentUpdatedEventMsg((short) updateType, rsrcID);

		if (trace.isEnabled(DEBUG)) {
			StringBuffer tmp = new StringBuffer().append("EventHandler: ").append("posting {")
					.append(ctiMsg.getDescription()).append(" } to outboundQ");
			trace.debug(DEBUG, tmp.toString());
			tmp = null;
		}
		outboundCSMsgQ.post(ctiMsg);
		config_data_proc.processConfigurationEvent(0, event);
	}

	/**
	 * Bulk resource events skip the agent-updated message and only reach the configuration
	 * processor.
	 */
	public void rsrcsAdded(RsrcEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got RsrcsAddedEvent");
		}
		config_data_proc.processConfigurationEvent(0, event);
	}

	public void rsrcDeleted(RsrcEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got rsrcDeletedEvent");
		}
		int updateType = 0;

		String rsrcID = event.getRsrcID();

		CTIAgentUpdatedEventMsg ctiMsg = new CTIAgentUpdatedEventMsg((short) updateType, rsrcID);
		if (trace.isEnabled(DEBUG)) {
			StringBuffer tmp = new StringBuffer().append("EventHandler: ").append("posting {")
					.append(ctiMsg.getDescription()).append(" } to outboundQ");
			trace.debug(DEBUG, tmp.toString());
			tmp = null;
		}
		outboundCSMsgQ.post(ctiMsg);
		config_data_proc.processConfigurationEvent(2, event);
	}

	public void rsrcsDeleted(RsrcEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got RsrcsDeletedEvent");
		}
		config_data_proc.processConfigurationEvent(2, event);
	}

	public void rsrcModified(RsrcEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got RscrcModifiedEvent");
		}
		int updateType = 1;
		String rsrcID = event.getRsrcID();

		CTIAgentUpdatedEventMsg ctiMsg = new CTIAgentUpdatedEventMsg((short) updateType, rsrcID);

		if (trace.isEnabled(DEBUG)) {
			StringBuffer tmp = new StringBuffer().append("EventHandler: ").append("posting {")
					.append(ctiMsg.getDescription()).append(" } to outboundQ");
			trace.debug(DEBUG, tmp.toString());
			tmp = null;
		}
		outboundCSMsgQ.post(ctiMsg);
		config_data_proc.processConfigurationEvent(1, event);
	}

	public void rsrcsModified(RsrcEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got RsrcsModifiedEvent");
		}
		int updateType = 1;
		config_data_proc.processConfigurationEvent(1, event);
	}

	// Resource Events::END

	// Application Events::START
	public void applicationAdded(ApplicationEvent event) {
		// Application, CTI port group, route point and agent team events have no CTI message of
		// their own; they only reach the configuration processor.
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got applicationAdded");
		}
		config_data_proc.processConfigurationEvent(0, event);
	}

	public void applicationModified(ApplicationEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got applicationModified");
		}
		config_data_proc.processConfigurationEvent(1, event);
	}

	public void applicationDeleted(ApplicationEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got applicationDeleted");
		}
		config_data_proc.processConfigurationEvent(2, event);
	}

	// Application Events::END

	// CTIPortGroup Events::START
	public void ctiPortGroupAdded(CTIPortGroupEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got ctiPortGroupAdded");
		}
		config_data_proc.processConfigurationEvent(0, event);
	}

	public void ctiPortGroupModified(CTIPortGroupEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got ctiPortGroupModified");
		}
		config_data_proc.processConfigurationEvent(1, event);
	}

	public void ctiPortGroupDeleted(CTIPortGroupEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got ctiPortGroupDeleted");
		}
		config_data_proc.processConfigurationEvent(2, event);
	}

	// CTIPortGroup Events::END

	// RoutePoint Events::START
	public void routePointAdded(RoutePointEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got routePointAdded");
		}
		config_data_proc.processConfigurationEvent(0, event);
	}

	public void routePointModified(RoutePointEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got routePointModified");
		}
		config_data_proc.processConfigurationEvent(1, event);
	}

	public void routePointDeleted(RoutePointEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got routePointDeleted");
		}
		config_data_proc.processConfigurationEvent(2, event);
	}

	// RoutePoint Events::END

	// Agent Team Events::START
	public void agentTeamAdded(AgentTeamEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got agentTeamAdded");
		}
		config_data_proc.processConfigurationEvent(0, event);
	}

	public void agentTeamModified(AgentTeamEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got agentTeamModified");
		}
		config_data_proc.processConfigurationEvent(1, event);
	}

	public void agentTeamDeleted(AgentTeamEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got agentTeamDeleted");
		}
		config_data_proc.processConfigurationEvent(2, event);
	}

	// Agent Team Events::END

	public void contactSessionChanged(ContactEvent statusChangedEvent) {
	}

	/*
	 * Maps an RmCm resource state to the CTI agent state code.
	 */
	public static int convertRmCmRsrcState(int rmcmRsrcState) {
		// RmCm states 1 to 4 keep their codes, and 5, 6, 7, 8 and 9 map to 7, 12, 6, 5 and 11; any
		// other value, 0 included, returns -1, which rsrcStateChanged sends as is.
		int result = -1;
		switch (rmcmRsrcState) {
			case 1:
				result = 1;
				break;
			case 2:
				result = 2;
				break;
			case 3:
				result = 3;
				break;
			case 4:
				result = 4;
				break;
			case 5:
				result = 7;
				break;
			case 6:
				result = 12;
				break;
			case 7:
				result = 6;
				break;
			case 8:
				result = 5;
				break;
			case 9:
				result = 11;
				break;
		}
		return result;
	}

	/**
	 * Posts, for each reserved agent, a state message with state 11, which is what
	 * convertRmCmRsrcState gives for RmCm state 9, using the agent's extension as the monitor id.
	 */
	public synchronized void rsrcsReserved(RsrcEvent event) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "EventHandler:got RsrcsReservedEvent");
		}
		String rsrcID = null;
		String agentExt = null;
		Agent[] agents = event.getAgents();
		for (int i = 0; i < agents.length; i++) {
			// A null entry returns at once, so agents after it get no message while those before
			// it already have one.
			if (agents[i] == null) {
				return;
			}
			rsrcID = agents[i].getID();
			agentExt = agents[i].getIaqExtension();
			if (trace.isEnabled(XDEBUG)) {
				trace.debug(XDEBUG, "EventHandler:rsrcID: " + rsrcID + "agentExt : " + agentExt);
			}
			// the agent extension is used as the monitor id
			int extension = Integer.valueOf(agentExt);
			// The extension must be a decimal integer; otherwise Integer.valueOf throws
			// NumberFormatException, which leaves the handler and posts nothing for this agent or
			// the rest.
			CTIAgentStateEventMsg stateChangeMsg = new CTIAgentStateEventMsg(extension, 0, 11, 0, agentExt, rsrcID,
					-1, -1, null);
			if (trace.isEnabled(DEBUG)) {
				StringBuffer tmp = new StringBuffer().append("EventHandler: ").append("posting {")
						.append(stateChangeMsg.getDescription()).append(" } to outboundQ");
				trace.debug(DEBUG, tmp.toString());
				tmp = null;
			}
			outboundCSMsgQ.post(stateChangeMsg);
		}
	}

	/**
	 * \brief Returns the device id in the {primaryExtn.extn} form when the
	 * given extension belongs to a logged-in resource and has a primary
	 * extension; otherwise returns it unchanged.
	 */
	private String convertDeviceId(String fullDeviceID) {

		// Example: "2002", belonging to a logged-in resource whose primary extension is "1001",
		// becomes "1001.2002". An id already in word.word form, null, an id with no resource, a
		// resource that is not logged in, and an id with no primary extension all come back
		// unchanged.
		RIMgr riObj = RIMgr.instance();

		if (fullDeviceID != null) {
			// An id whose two parts are word characters already matches this pattern after
			// conversion, so converting it a second time returns it unchanged.
			if (!fullDeviceID.matches("\\w+\\.\\w+")) {
				/*
				 * converting device to full ID can be employed only for
				 * LOGGED-IN device
				 */
				String resID = riObj.getResID(fullDeviceID);
				if ((resID != null) && (resID.isEmpty() == false)) {
					if (Resource.isLoggedIn(resID)) {
						/*
						 * get the primary DN here, IF the fullDeviceID is a
						 * secondary extension
						 */
						String devID = riObj.getPrimaryExtnFromSecondaryExtn(fullDeviceID);

						if ((devID != null) && (devID.isEmpty() == false)) {
							/* device-IDs have {primaryExtn.extn} form ! */
							StringBuilder str = new StringBuilder(0);
							str.append(devID).append(".").append(fullDeviceID);

							return str.toString();
						}
					}
				}
			}
		}

		return fullDeviceID;
	}

	/**
	 * \brief This method is used to know if transfer cross-reference can be
	 * added to a callID, which decides the call-masks sent on presentation.
	 */
	private boolean isXferXrenceEnabled(int ctiCallID, int callingDeviceType, String callingDevice) {

		// Cross-reference requires a calling device typed 76 or 78 that maps to a logged-in Agent
		// whose contact class for this call id is 4 or 5; every other case returns false.
		if ((callingDeviceType != 76) && (callingDeviceType != 78)) {
			return false;
		}

		RIMgr riObj = RIMgr.instance();
		if (riObj == null) {
			return false;
		}

		String resID = riObj.getResID(callingDevice);

		// not a logged-in resource
		if ((resID == null) || (resID.isEmpty()) || (Resource.isLoggedIn(resID) == false)) {
			return false;
		}
		// check calltype for xfer/xrence
		Resource rsrcObj = RsrcMgr.instance().getResource(resID);
		if ((rsrcObj instanceof Agent) == false) {
			return false;
		}
		Agent ag = (Agent) rsrcObj;
		// Example: an agent whose class for call 100 is 5 returns true, while class 3 returns
		// false.
		int lContactType = ag.getContactClass(ctiCallID);
		if ((lContactType != 5) && (lContactType != 4)) {
			return false;
		}

		return true;
	}

	/**
	 * Checks whether the monitored device belongs to a supervisor on a silent monitoring call. If
	 * so, and the answering device's agent has an active primary-extension call, the remask covers
	 * both call ids; every other path covers ctiCallID alone. Example: a supervisor connection 200
	 * monitoring an agent active on 150 gives remask (200, 150).
	 */
	private void setCallMask(CallContact rmContact, int ctiCallID, String monitoredDeviceDN,
			String answeringDeviceID, CTICallEstablishedEventMsg ctiMsg) {
		// case of a supervisor
		// check if the connection is a SM call
		Agent thisSupervisor = getAgent(monitoredDeviceDN);
		if (thisSupervisor != null) {
			// The check may set the contact's ACMI call type to 21 as a side effect.
			if (checkForSilentMonitoringCall(rmContact, thisSupervisor)) {
				Agent thisAgent = getAgent(answeringDeviceID);
				if (thisAgent != null) {
					Integer tempInt = getActiveCallIdForAgent(thisAgent);
					if (tempInt != null) {
						trace.debug(XDEBUG, "EventHandler:Setting mask for both Silent Monitoring and Monitored Calls:"
										+ ctiCallID + "," + tempInt);
						ctiMsg.setCallRemasks(ctiCallID, tempInt.intValue());
						return;
					}
					trace.debug(XDEBUG4, "active call id in agent:" + thisAgent.getID() + " is NULL");
				} else {
					trace.debug(XDEBUG4, "Agent with extension:" + answeringDeviceID + " is null ...");
				}
			} else {
				trace.debug(XDEBUG4, "EventHandler:Contact :" + rmContact.getContactId() + " : Not a Silent Monitoring contact ...");
			}
		} else {
			trace.debug(XDEBUG, "EventHandler:Supervisor with extension :" + monitoredDeviceDN + " is null ...");
		}
		ctiMsg.setCallRemasks(ctiCallID);
	}

	/**
	 * Looks up the resource by extension and casts it to Agent; a null or empty id returns null
	 * without a lookup.
	 */
	private Agent getAgent(String deviceID) {
		Agent agent = null;
		if ((deviceID != null) && !deviceID.isEmpty()) {
			agent = (Agent) RsrcMgr.instance().getResourceFromExtension(deviceID);
		}
		return agent;
	}

	/**
	 * A contact counts as silent monitoring when its ACMI call type is 21 or when the supervisor
	 * has requested monitoring; in the second case the type is set to 21, so later checks on the
	 * same contact succeed from the type alone.
	 */
	private boolean checkForSilentMonitoringCall(CallContact rmContact, Agent thisSupervisor) {
		// Check if this is a Silent Monitoring call and get ACMICallType
		int ACMICallType = rmContact.getACMICallType();
		trace.debug(XDEBUG4, "EventHandler: ACMICallType=" + ACMICallType);

		if (ACMICallType == 21) {
			trace.debug(XDEBUG4, "EventHandler: this is a SM call");
			return true;
		}

		// If the supervisor requested silent monitoring, set the CallType to it
		if (thisSupervisor.getSilentMonitorRequested()) {
			trace.debug(XDEBUG4, "EventHandler: ACMICallType=" + ACMICallType + ".But Supervisor has requested a SM. hence updating the ACMI Call Type for this contact.");
			rmContact.setACMICallType(21);
			trace.debug(XDEBUG4, "EventHandler: New ACMICallType=" + rmContact.getACMICallType());
			return true;
		}
		trace.debug(XDEBUG4, "EventHandler: Not a SM call. Final ACMICallType=" + rmContact.getACMICallType());

		return false;
	}

	/**
	 * Contacts on secondary or unknown extensions are skipped and never returned. Null comes back
	 * when the agent has no contact on a primary extension.
	 */
	private Integer getActiveCallIdForAgent(Agent thisAgent) {
		// Example: contacts seen as held 10, secondary 11, then active 12 give 12; held 10 and
		// held 14 give 14; only secondary ones give null. The order is whatever getContacts
		// iterates.
		Integer tempInt = null;
		// Look for the agent's first non-held call on the primary extension;
		// otherwise the last primary-extension one seen is returned.
		Iterator iter = thisAgent.getContacts();
		while (iter.hasNext()) {
			ContactInfo tempInfo = (ContactInfo) iter.next();
			Integer contactId = tempInfo.getContactObj().getICDContactID();
			int contactExtType = thisAgent.getContactExtType(contactId);
			if ((contactExtType == -1) || (contactExtType == 2)) {
				// Ignore contacts which are either in secondary extensions or
				// some invalid extension.
				trace.debug(XDEBUG4, "EventHandler:Ignoring contact [" + contactId + "] for agentID " + thisAgent.getID()
						+ " as the contact is either on secondary extension or extension information is not found.");
				continue;
			}
			tempInt = contactId;
			if (!tempInfo.getIsHeld()) {
				break;
			}
		}
		// Null when the agent has no contact on a primary extension.
		if (tempInt != null) {
			trace.debug(XDEBUG, "EventHandler:Agent active Call id=" + tempInt.intValue());
		} else {
			trace.debug(XDEBUG, "EventHandler:Agent active Call id is null");
		}
		return tempInt;
	}

}
