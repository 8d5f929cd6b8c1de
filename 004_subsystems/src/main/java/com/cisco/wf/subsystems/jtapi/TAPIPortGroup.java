package com.cisco.wf.subsystems.jtapi;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import com.cisco.app.ApplicationException;
import com.cisco.channel.Group;
import com.cisco.contact.Contact;
import com.cisco.crs.jtapi.JTAPICallControlGroup;
import com.cisco.crs.jtapi.JTAPITriggerConfig;
import com.cisco.executor.ClockDaemon;
import com.cisco.executor.PooledExecutor;
import com.cisco.executor.QueuedExecutor;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoCallID;
import com.cisco.jtapi.extensions.CiscoJtapiException;
import com.cisco.jtapi.extensions.CiscoTerminal;
import com.cisco.locale.AppLocale;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.Collections;
import com.cisco.util.SerializableIterator;
import com.cisco.wfapi.WFNonDisplayableException;
import com.cisco.wfapi.WFSubsystemContainer;
import com.cisco.wfapi.subsystem.WFSubsystemException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.WeakHashMap;
import javax.telephony.Call;
import javax.telephony.Provider;
import javax.telephony.ResourceUnavailableException;
import javax.telephony.Terminal;

/**
 * Abstract base for port groups. The static fields (executors, clock daemon, the group registry
 * and the remote-data vectors) are shared by every group in the process. The instance maps belong
 * to one group.
 */
public abstract class TAPIPortGroup extends JTAPICallControlGroup
		implements LogLevels, LogRealTimeFailures, Mnemonics, LogCTIPortGroupFailures {

	static class DummyException extends ApplicationException implements WFNonDisplayableException {

		private static final long serialVersionUID = 1L;

		public DummyException(ApplicationException e) {
			super(null, e);
		}

		public void throwException() throws ApplicationException {
			throw (ApplicationException) detail;
		}

	}

	private static final long EXECUTOR_KEEP_ALIVE_TIME = 30000L;
	private static final int ROUTE_EXECUTOR_MAX_THREADS = 2000;
	static final long REDIRECT_PENDING_TIMEOUT = 150L;
	private static final int TERMCONN_STATE_UNKNOWN = 0;
	private static final int TERMCONN_STATE_RINGING = 3;
	private static final int TERMCONN_STATE_ACTIVE = 4;
	private static final int TERMCONN_STATE_DROPPED = 5;
	private static final int TERMCONN_STATE_HELD = 6;
	/**
	 * Digits, '#' and '*' plus the wildcard characters. VALID_WILDCARD_RP_DN_CHARS is the subset
	 * that marks a pattern.
	 */
	private static final String VALID_RP_DN_CHARS = "0123456789#*X[]-+";
	private static final String VALID_WILDCARD_RP_DN_CHARS = "X[]-";
	private static final int HOLD_DELAY = 750;
	private static final int DEFAULT_TRIGGER_TIMEOUT = 5000;
	private static final int CTI_PORT_REGISTRATION_INTERVAL = 5000;
	private static final int MAX_REGISTRATION_TRIES_CTIPORT_RP = 12;
	private static final int ROUTE_POINT_REGISTRATION_INTERVAL = 2000;
	protected static final int CTIPORT_RP_IN_SERVICE = 1;
	protected static final int CTIPORT_RP_OUT_OF_SERVICE = 3;
	private static final int TRANSFER_END_WAIT_MAX_TRIES = 4;
	/**
	 * Shared across all groups and wrapped as synchronized, so individual calls are thread-safe.
	 * Iterating still needs the set's lock.
	 */
	private static Set triggerAddrs = Collections.synchronizedSet(new HashSet(36));
	static Map<String, JTAPITriggerConfig> dnVsTriggerConfig = Collections.synchronizedMap(new HashMap<>(36));
	private static int numJTAPITriggers = 0;
	protected static Log jtapiLog;
	private static WFSubsystemContainer container;
	private static InetAddress localHost;
	private static Inet6Address v6Addr;
	protected static PooledExecutor executor;
	protected static PooledExecutor routeExecutor;
	protected static QueuedExecutor queuedExecutor;
	static ClockDaemon clockDaemon;
	private static Map groups = Collections.synchronizedMap(new HashMap(12));
	private static RecoveryThread recoveryThread;
	static InvalidatorThread invalidatorThread;
	private static int numDeadlockedCTIPorts = 0;
	/**
	 * Maps a call ID to the route point DN redirecting it. Weak keys let an entry drop out with
	 * its call ID.
	 */
	static Map redirectingRoutePoints = Collections.synchronizedMap(new WeakHashMap(36));
	static AppLocale systemLocale;
	/**
	 * This list is not wrapped as synchronized, so every access must synchronize on it.
	 */
	static final List invalidCalls = new LinkedList();
	private static SubsystemJTAPIPartialStateCause partialStateCause = new SubsystemJTAPIPartialStateCause();
	private static boolean partialStateCauseChanged = false;
	static Vector<RemoteSubsystemJTAPI.RoutePointData> routePointsDataVector = new Vector<>(10);
	static Vector<RemoteSubsystemJTAPI.CallControlGroupData> ccgDataVector = new Vector<>(10);
	static Vector<RemoteSubsystemJTAPI.CTIPortData> ctiPortDataVector = new Vector<>(10);
	static RemoteSubsystemJTAPI.SubsystemStateData ssData = new RemoteSubsystemJTAPI.SubsystemStateData();
	/**
	 * These maps belong to one group. Code that iterates them must hold the map's lock, as
	 * dumpDiagnosticInfo does for connections.
	 */
	Map ports = Collections.synchronizedMap(new HashMap(36));
	Map routes = Collections.synchronizedMap(new HashMap(36));
	Set rehomingRoutes = Collections.synchronizedSet(new HashSet(36));
	boolean rehoming = false;
	Object rehomingTimerId;
	Map connections = Collections.synchronizedMap(new HashMap(36));
	private OutBoundRoute outRoute;
	Provider provider;
	private int cssRedirect = 2;
	private boolean partialInit = true;
	private Set failedPorts = new HashSet(36);
	int inServicePorts = 0;
	private int inServiceRoutes = 0;
	private boolean isOutboundGroup = false;
	private int AES_128_COUNTER_80 = 1;
	private int algorithIds[] = {
			AES_128_COUNTER_80
	};

	/**
	 * Must run before any other static member is used, since it sets the shared log, container,
	 * local host and executors. A null log or container is rejected before anything is assigned.
	 */
	static final synchronized void init(Log log, WFSubsystemContainer subsystemContainer) throws WFSubsystemException {
		if (log == null)
			throw new IllegalArgumentException("invalid null log");
		if (subsystemContainer == null) {
			throw new IllegalArgumentException("invalid null container");
		} else {
			// The log is assigned before the local host lookup so that the failure branch can log
			// through it.
			jtapiLog = log;
			container = subsystemContainer;
			try {
				localHost = InetAddress.getLocalHost();
			} catch (UnknownHostException e) {
				jtapiLog.log("ModuleRunTimeFailure", new Object[] {
						SubsystemJTAPI.getModuleInfo(), READ_ACCESS_FAILURE,
						"JTAPI_SS_TAPIPG_LOCAL_HOST", e
				});
				// If the local host cannot be resolved, nothing after this point runs, so no
				// executor or daemon is created.
				throw new WFSubsystemException("Unable to get local host", e);
			}
			Log tapiLog = jtapiLog;
			// 0x7fffffff is Integer.MAX_VALUE, so this pool has no practical upper thread limit.
			// Only the route pool below is capped.
			executor = new PooledExecutor("TPG_EXE", tapiLog, 0x7fffffff);
			executor.setDebugLevel(XDEBUG4);
			// 30000L here and below is the same value as EXECUTOR_KEEP_ALIVE_TIME. Keep the
			// literals and the constant in step.
			executor.setKeepAliveTime(30000L);
			// 24 threads are created up front so early work does not pay for thread startup.
			executor.setMinimumPoolSize(24);
			executor.createThreads(24);
			// The cap of 2000 matches ROUTE_EXECUTOR_MAX_THREADS. With waitWhenBlocked set below,
			// the pool is configured to wait when it is full.
			routeExecutor = new PooledExecutor("TPG_ROUTE_EXE", tapiLog, 2000);
			routeExecutor.setDebugLevel(XDEBUG4);
			routeExecutor.setKeepAliveTime(30000L);
			routeExecutor.setMinimumPoolSize(24);
			routeExecutor.createThreads(24);
			routeExecutor.waitWhenBlocked();
			clockDaemon = new ClockDaemon("TPG_CLOCK", tapiLog);
			clockDaemon.setDebugLevel(XDEBUG4);
			clockDaemon.setKeepAliveTime(30000L);
			queuedExecutor = new QueuedExecutor("TPG_QEXE", jtapiLog, new LinkedQueue());
			queuedExecutor.setDebugLevel(XDEBUG4);
			// The daemon is restarted only after its keep-alive and debug level are set.
			clockDaemon.restart();
			return;
		}
	}

	/**
	 * This overload only builds the system locale and does not depend on the log/container init.
	 */
	static final synchronized void init() {
		systemLocale = new AppLocale();
	}

	/**
	 * On a second call, diagnostics are dumped before the old recovery thread is interrupted, so
	 * the dump reflects the state that led to the restart. The interrupt does not wait for the old
	 * thread to finish.
	 */
	static final synchronized void initRecovery() {
		boolean restart = recoveryThread != null;
		if (restart) {
			dumpDiagnosticInfo();
			recoveryThread.interrupt();
		}
		// The restart flag tells the new thread whether it replaces an earlier one.
		recoveryThread = new RecoveryThread(restart);
		jtapiLog.log("CTIPORT_RECOV_THR_START", new Object[] {
				recoveryThread.getName()
		});
	}

	/**
	 * Held under the class lock, so it cannot interleave with the other synchronized static init
	 * methods.
	 */
	static final synchronized int init(Provider provider) throws WFSubsystemException {
		return refresh(provider);
	}

	/**
	 * Returns text such as "NAME=0x1a::description" for error code 26. Any other exception type
	 * yields an empty string, never null.
	 */
	static String getCCNExceptionDetails(Exception e) {
		return (e instanceof CiscoJtapiException) ? ((CiscoJtapiException) e)
				.getErrorName() + "=0x"
				+ Integer.toHexString(((CiscoJtapiException) e).getErrorCode()) + "::"
				+ ((CiscoJtapiException) e).getErrorDescription() : "";
	}

	/**
	 * Does nothing unless XDEBUG5 is enabled. Each section numbers its entries from 1, so a count
	 * still at 1 after a loop means nothing was listed and "None" is logged.
	 */
	static final synchronized void dumpDiagnosticInfo() {
		if (jtapiLog.isEnabled(XDEBUG5)) {
			jtapiLog.debug(XDEBUG5, "======= DIAGNOSTIC INFO START =======");
			int count = 1;
			jtapiLog.debug(XDEBUG5, "List of groups:");
			for (Iterator it = groups.values().iterator(); it.hasNext();) {
				TAPIPortGroup tpg = (TAPIPortGroup) it.next();
				jtapiLog.debug(XDEBUG5, (new StringBuilder()).append("Group #").append(count++).append(": ").append(tpg).toString());
			}

			if (count == 1) {
				jtapiLog.debug(XDEBUG5, "None");
			}
			Iterator it;
			Iterator portsItr;
			String termState;
			count = 1;
			jtapiLog.debug(XDEBUG5, "List of ports from all groups perspective:");
			for (it = groups.values().iterator(); it.hasNext();) {
				TAPIPortGroup tpg = (TAPIPortGroup) it.next();
				portsItr = tpg.getPorts();
				while (portsItr.hasNext()) {
					TAPIPortGroup.Port port = (TAPIPortGroup.Port) portsItr.next();
					if (port != null) {
						Terminal ts[] = null;
						termState = null;
						// A terminal state is reported only when the address has exactly one
						// terminal. Otherwise termState stays null and is logged as "null".
						if ((ts = port.address.getTerminals()) != null && ts.length == 1) {
							CiscoTerminal term = (CiscoTerminal) ts[0];
							// The code labels state 1 as in service and every other value as out
							// of service.
							if (term.getState() == 1)
								termState = "IN SERVICE";
							else
								termState = "OUT OF SERVICE";
						}
						jtapiLog.debug(XDEBUG5).append("Port #").append(count++).append(": ").append(port.toShortString()).append(", termState=").append(termState).append(port.obsolete ? ", marked obsolete" : "").append(", associated with ").append(tpg).append(", call=").append(port.call).flush();
					}
				}
			}

			if (count == 1) {
				jtapiLog.debug(XDEBUG5, "None");
			}
			jtapiLog.debug(XDEBUG5, "List of active calls from all ports perspective:");
			count = 1;
			for (Iterator iter = groups.values().iterator(); iter.hasNext();) {
				TAPIPortGroup group = (TAPIPortGroup) iter.next();
				for (Iterator allPorts = group.getPorts(); allPorts.hasNext();) {
					TAPIPortGroup.Port port = (TAPIPortGroup.Port) allPorts.next();
					CallImpl cImpl = (CallImpl) port.getActiveCall();
					if (cImpl != null) {
						jtapiLog.debug(XDEBUG5, (new StringBuilder()).append("Call #").append(count++).append(": ").append(cImpl).append(", associated with ").append(port.toShortString()).toString());
					}
				}

			}

			if (count == 1) {
				jtapiLog.debug(XDEBUG5, "None");
			}
			jtapiLog.debug(XDEBUG5, "List of inCallObs from all ports perspective:");
			count = 1;
			for (Iterator iter = groups.values().iterator(); iter.hasNext();) {
				TAPIPortGroup group = (TAPIPortGroup) iter.next();
				for (Iterator allPorts = group.getPorts(); allPorts.hasNext();) {
					TAPIPortGroup.Port port = (TAPIPortGroup.Port) allPorts.next();
					TAPIPortGroup.Port.InCallObserverImpl anInCallObs = (TAPIPortGroup.Port.InCallObserverImpl) port.getInCallObserver();
					if (anInCallObs != null) {
						jtapiLog.debug(XDEBUG5, (new StringBuilder()).append("InCallObs #").append(count++).append(": ").append(anInCallObs).append(", Call=").append((CallImpl) anInCallObs.getCall()).append(", and CiscoCall=").append(anInCallObs.getCiscoCall()).toString());
					}
				}

			}

			if (count == 1) {
				jtapiLog.debug(XDEBUG5, "None");
			}
			count = 1;
			jtapiLog.debug(XDEBUG5, "List of routes from all groups perspective:");
			for (Iterator iter = groups.values().iterator(); iter.hasNext();) {
				TAPIPortGroup tpg = (TAPIPortGroup) iter.next();
				for (Iterator rit = tpg.getRoutes(); rit.hasNext();) {
					Route route = (Route) rit.next();
					if (route != null) {
						StringBuffer groupString = new StringBuffer();
						Group aGroups[] = route.getGroups();
						for (int index = 0; index < aGroups.length; index++) {
							if (index > 0) {
								groupString.append(", ");
							}
							groupString.append((new StringBuilder()).append("[id=").append(aGroups[index].getId()).append(",type=").append(aGroups[index].getType()).append("]").toString());
						}

						jtapiLog.debug(XDEBUG5, (new StringBuilder()).append("Route #").append(count++).append(": ").append(route).append(", associated with ").append(tpg).append(", available groups: ").append(groupString.toString()).toString());
					}
				}

			}

			if (count == 1) {
				jtapiLog.debug(XDEBUG5, "None");
			}
			count = 1;
			jtapiLog.debug(XDEBUG5, "List of active ports from all routes perspective:");
			for (Iterator iter1 = groups.values().iterator(); iter1.hasNext();) {
				TAPIPortGroup tpg = (TAPIPortGroup) iter1.next();
				for (Iterator iter2 = tpg.getRoutes(); iter2.hasNext();) {
					Route route = (Route) iter2.next();
					if (route != null) {
						for (Iterator allPorts = route.getActivePorts(); allPorts.hasNext();) {
							TAPIPortGroup.Port port = (TAPIPortGroup.Port) allPorts.next();
							if (port != null) {
								jtapiLog.debug(XDEBUG5).append(route).append(", port #").append(count++).append(": ").append(port.toShortString()).append(", call=").append(port.call).flush();
							}
						}

					}
				}

				if (tpg.outRoute != null) {
					for (Iterator allPorts = tpg.outRoute.getActivePorts(); allPorts.hasNext();) {
						TAPIPortGroup.Port port = (TAPIPortGroup.Port) allPorts.next();
						if (port != null) {
							jtapiLog.debug(XDEBUG5).append(tpg.outRoute).append(", port #").append(count++).append(": ").append(port.toShortString()).append(", call=").append(port.call).flush();
						}
					}

				}
			}

			if (count == 1) {
				jtapiLog.debug(XDEBUG5, "None");
			}
			count = 1;
			jtapiLog.debug(XDEBUG5, "List of route sessions from all groups perspective:");
			for (Iterator iter = groups.values().iterator(); iter.hasNext();) {
				TAPIPortGroup tpg = (TAPIPortGroup) iter.next();
				Iterator itr = null;
				// The iterator is created while holding the connections lock. An empty map leaves
				// it null, so the loop is skipped.
				synchronized (tpg.connections) {
					if (!tpg.connections.isEmpty()) {
						itr = new SerializableIterator(tpg.connections.values().iterator());
					}
				}
				if (itr != null) {
					while (itr.hasNext()) {
						Route.Session session = (Route.Session) itr.next();
						if (session != null) {
							jtapiLog.debug(XDEBUG5).append("Route Session #").append(count++).append(": ").append(session).append(", associated with route=").append(session.getRoute()).append(", port=").append(session.getPort()).flush();
						}
					}
				}
			}

			if (count == 1) {
				jtapiLog.debug(XDEBUG5, "None");
			}
			jtapiLog.debug(XDEBUG5, "List of Route Address that are performing redirect:");
			count = 1;
			Iterator itr = null;
			// Iteration over this synchronized map starts under its own lock. Because the map is
			// weak-keyed, entries can disappear once a call ID is no longer referenced elsewhere.
			synchronized (redirectingRoutePoints) {
				if (!redirectingRoutePoints.isEmpty()) {
					itr = new SerializableIterator(redirectingRoutePoints.entrySet().iterator());
				}
			}
			if (itr != null) {
				while (itr.hasNext()) {
					Map.Entry entry = (Map.Entry) itr.next();
					CiscoCallID callID = (CiscoCallID) entry.getKey();
					String dn = (String) entry.getValue();
					// Entries with a null DN are skipped. "None" is logged only when the map
					// itself was empty, not when every DN was null.
					if (dn != null) {
						jtapiLog.debug(XDEBUG5, (new StringBuilder()).append("Route #").append(count++).append(": ").append(dn).append(" redirected Call=").append(callID).toString());
					}
				}

			} else {
				jtapiLog.debug(XDEBUG5, "None");
			}
			jtapiLog.debug(XDEBUG5, "List of contact sessions from session mgr perspective:");
			Iterator itrSessions = com.cisco.session.Session.getSessions();
			int numSessions = 0;
			int count2 = 0;
			com.cisco.session.Session session = null;
			while (itrSessions.hasNext()) {
				session = (com.cisco.session.Session) itrSessions.next();
				Iterator itrContacts = session.getContacts();
				Iterator itrMappings = session.getMappings();
				StringBuffer stringContacts = new StringBuffer();
				StringBuffer stringMappings = new StringBuffer();
				// count is reused here as a per-session counter starting at 0, so it holds that
				// session's contact total. Later sections reset it to 1.
				for (count = 0; itrContacts.hasNext(); count++) {
					Object contact = itrContacts.next();
					stringContacts.append((new StringBuilder()).append(" ").append(contact).toString());
				}

				for (count2 = 0; itrMappings.hasNext(); count2++) {
					Object mapping = itrMappings.next();
					stringMappings.append((new StringBuilder()).append(" ").append(mapping).toString());
				}

				jtapiLog.debug(XDEBUG5, (new StringBuilder()).append("Session #").append(++numSessions).append(": ").append(session).append(", contacts(").append(count).append("):").append(stringContacts.toString()).append(", mappings(").append(count2).append("):").append(stringMappings.toString()).toString());
			}
			if (numSessions == 0) {
				jtapiLog.debug(XDEBUG5, "None");
			}
			jtapiLog.debug(XDEBUG5, "List of active calls from contact mgr perspective:");
			Iterator itrC = null;
			int numContacts = 0;
			Contact contact = null;
			try {
				// A failure here is logged and treated the same as a null iterator, so the dump
				// continues.
				itrC = SubsystemJTAPI.getActiveCalls();
			} catch (Exception ee) {
				jtapiLog.debug(XDEBUG5, "getContacts() throws ", ee);
			}
			if (itrC != null) {
				while (itrC.hasNext()) {
					contact = (Contact) itrC.next();
					jtapiLog.debug(XDEBUG5, (new StringBuilder()).append("Call #").append(++numContacts).append(": ").append(contact instanceof CallImpl ? (CallImpl) contact : contact).toString());
				}
			} else {
				jtapiLog.debug(XDEBUG5, "getContacts() returns null iterator");
			}
			if (numContacts == 0) {
				jtapiLog.debug(XDEBUG5, "None");
			}
			count = 1;
			jtapiLog.debug(XDEBUG5, "List of Application Data:");
			for (Iterator it1 = ApplicationData.getAll(); it1.hasNext();) {
				ApplicationData appData = (ApplicationData) it1.next();
				if (appData != null)
					jtapiLog.debug(XDEBUG5, (new StringBuilder()).append("App #").append(count++).append(": ").append(appData).toString());
			}

			if (count == 1) {
				jtapiLog.debug(XDEBUG5, "None");
			}
			Iterator itr1;
			count = 1;
			jtapiLog.debug(XDEBUG5, "List of calls from Provider perspective:");
			TAPIPortGroup group = null;
			Call calls[] = null;
			// Any one group's provider is enough to list the calls
			for (itr1 = groups.values().iterator(); itr1.hasNext();) {
				group = (TAPIPortGroup) itr1.next();
				break;
			}

			if (group != null) {
				try {
					// If the provider cannot list calls, calls stays null and the section reports
					// "None".
					calls = group.provider.getCalls();
				} catch (ResourceUnavailableException e) {
					jtapiLog.debug(XDEBUG5).append("provider.getCalls() throws ").append(e).flush();
				}
				if (calls != null && calls.length != 0) {
					for (int index = 0; index < calls.length; index++) {
						CiscoCall call = (CiscoCall) calls[index];
						// index + 1 gives 1-based numbering like the other sections.
						jtapiLog.debug(XDEBUG5).append("JTAPI Call #").append(index + 1).append(": ").append(call).flush();
					}

				} else {
					jtapiLog.debug(XDEBUG5, "None");
				}
			} else {
				jtapiLog.debug(XDEBUG5, "None");
			}
			jtapiLog.debug(XDEBUG5, "======= DIAGNOSTIC INFO END =======");
		}
	}

}
