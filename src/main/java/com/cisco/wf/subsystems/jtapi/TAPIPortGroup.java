package com.cisco.wf.subsystems.jtapi;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import com.cisco.app.Application;
import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationInterruptedException;
import com.cisco.app.ApplicationInterruption;
import com.cisco.app.ApplicationTask;
import com.cisco.app.ApplicationTimeoutException;
import com.cisco.app.InterruptibleAction;
import com.cisco.app.ResourceInterruption;
import com.cisco.call.CallContact;
import com.cisco.call.TransferEvent;
import com.cisco.call.TransferEventListener;
import com.cisco.channel.Channel;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.channel.Group;
import com.cisco.channel.GroupConfig;
import com.cisco.channel.Listenable;
import com.cisco.channel.MissingChannelException;
import com.cisco.cluster.Cluster;
import com.cisco.config.Config;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.contact.ContactApplicationTriggerConfig;
import com.cisco.contact.ContactInactiveException;
import com.cisco.contact.IllegalContactStateException;
import com.cisco.crs.jtapi.JTAPICallControlChannel;
import com.cisco.crs.jtapi.JTAPICallControlGroup;
import com.cisco.crs.jtapi.JTAPICallControlGroupConfig;
import com.cisco.crs.jtapi.JTAPITriggerConfig;
import com.cisco.dialog.DTMFReceiver;
import com.cisco.dialog.DialogChannel;
import com.cisco.dialog.NullRTPDialogChannel;
import com.cisco.dialog.PlayPromptDialog;
import com.cisco.dialog.RTPDialogChannel;
import com.cisco.dialog.RTPPort;
import com.cisco.dialog.RTPProperties;
import com.cisco.event.EventQueue;
import com.cisco.executor.ClockDaemon;
import com.cisco.executor.PooledExecutor;
import com.cisco.executor.QueuedExecutor;
import com.cisco.jtapi.CiscoRTPInputKeyEvImpl;
import com.cisco.jtapi.CiscoRTPOutputKeyEvImpl;
import com.cisco.jtapi.InvalidStateExceptionImpl;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoBaseMediaTerminal;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoCallChangedEv;
import com.cisco.jtapi.extensions.CiscoCallEv;
import com.cisco.jtapi.extensions.CiscoCallID;
import com.cisco.jtapi.extensions.CiscoConferenceEndEv;
import com.cisco.jtapi.extensions.CiscoConferenceStartEv;
import com.cisco.jtapi.extensions.CiscoConnection;
import com.cisco.jtapi.extensions.CiscoConsultCall;
import com.cisco.jtapi.extensions.CiscoJtapiException;
import com.cisco.jtapi.extensions.CiscoMediaCapability;
import com.cisco.jtapi.extensions.CiscoMediaEncryptionKeyInfo;
import com.cisco.jtapi.extensions.CiscoMediaOpenLogicalChannelEv;
import com.cisco.jtapi.extensions.CiscoMediaTerminal;
import com.cisco.jtapi.extensions.CiscoRTPHandle;
import com.cisco.jtapi.extensions.CiscoRTPInputProperties;
import com.cisco.jtapi.extensions.CiscoRTPInputStartedEv;
import com.cisco.jtapi.extensions.CiscoRTPInputStoppedEv;
import com.cisco.jtapi.extensions.CiscoRTPOutputProperties;
import com.cisco.jtapi.extensions.CiscoRTPOutputStartedEv;
import com.cisco.jtapi.extensions.CiscoRTPOutputStoppedEv;
import com.cisco.jtapi.extensions.CiscoRTPParams;
import com.cisco.jtapi.extensions.CiscoRegistrationException;
import com.cisco.jtapi.extensions.CiscoRouteTerminal;
import com.cisco.jtapi.extensions.CiscoSynchronousObserver;
import com.cisco.jtapi.extensions.CiscoTermEvFilter;
import com.cisco.jtapi.extensions.CiscoTermRegistrationFailedEv;
import com.cisco.jtapi.extensions.CiscoTerminal;
import com.cisco.jtapi.extensions.CiscoTerminalObserver;
import com.cisco.jtapi.extensions.CiscoTransferEndEv;
import com.cisco.jtapi.extensions.CiscoTransferStartEv;
import com.cisco.lang.DeadlockError;
import com.cisco.locale.AppLocale;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.prompt.ConcatenatedPrompt;
import com.cisco.prompt.Playable;
import com.cisco.session.IncompatibleSessionException;
import com.cisco.user.AgentCapability;
import com.cisco.user.User;
import com.cisco.util.Collections;
import com.cisco.util.EmptyIterator;
import com.cisco.util.SerializableIterator;
import com.cisco.util.UnmodifiableIterator;
import com.cisco.util.msgq.IMsgQ;
import com.cisco.util.msgq.Message;
import com.cisco.util.msgq.MsgQ;
import com.cisco.util.msgq.MsgQTimeoutException;
import com.cisco.wf.subsystems.obj.WFInvalidStateException;
import com.cisco.wfapi.WFException;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFNonDisplayableException;
import com.cisco.wfapi.WFSubsystemContainer;
import com.cisco.wfapi.subsystem.WFSubsystem;
import com.cisco.wfapi.subsystem.WFSubsystemException;
import java.lang.reflect.Method;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.WeakHashMap;
import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.Connection;
import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidPartyException;
import javax.telephony.InvalidStateException;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.PlatformException;
import javax.telephony.PrivilegeViolationException;
import javax.telephony.Provider;
import javax.telephony.ResourceUnavailableException;
import javax.telephony.Terminal;
import javax.telephony.TerminalConnection;
import javax.telephony.callcenter.RouteAddress;
import javax.telephony.callcontrol.CallControlCallObserver;
import javax.telephony.callcontrol.CallControlConnection;
import javax.telephony.callcontrol.CallControlTerminalConnection;
import javax.telephony.callcontrol.events.CallCtlConnFailedEv;
import javax.telephony.callcontrol.events.CallCtlEv;
import javax.telephony.events.CallEv;
import javax.telephony.events.ConnEv;
import javax.telephony.events.TermConnDroppedEv;
import javax.telephony.events.TermConnEv;
import javax.telephony.events.TermEv;
import javax.telephony.media.MediaCallObserver;
import javax.telephony.media.MediaTerminalConnection;
import javax.telephony.media.events.MediaTermConnDtmfEv;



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
	 *
	 * Static and shared by every port group, hence the synchronized wrapper.
	 */
	private static Set triggerAddrs = Collections.synchronizedSet(new HashSet(36));
	/**
	 * This Map is maintained to keep DN (as key) and its trigger configuration (as value)
	 *
	 * Trigger config for each route number
	 */
	static Map<String, JTAPITriggerConfig> dnVsTriggerConfig = Collections.synchronizedMap(new HashMap<>(36));
	/**
	 * The trigger count from the last successful load. It is left unchanged when loading fails.
	 */
	private static int numJTAPITriggers = 0;
	/**
	 * jtapi logger for CTI port group.
	 *
	 * Static, so one log is shared by the ports of every group.
	 *
	 * Shared by every group and null until assigned. Every method below dereferences it, so it
	 * must be set before any port is used.
	 *
	 * JTAPI Logger instance
	 *
	 * This log is shared by every port in the group. Debug output is always guarded by
	 * isEnabled(DEBUG), so messages are not built when debug is off.
	 *
	 * Class variables shared by other classes
	 */
	protected static Log jtapiLog;
	private static WFSubsystemContainer container;
	private static InetAddress localHost;
	/**
	 * This is shared by all groups. It is overwritten on each addressing-mode lookup and keeps its
	 * previous value when that lookup throws.
	 */
	private static Inet6Address v6Addr;
	/**
	 * Static, so every port of every group queues its work on this one executor.
	 *
	 * Shared executor for general threads
	 */
	protected static PooledExecutor executor;
	protected static PooledExecutor routeExecutor;
	/**
	 * Shared executor for sequential threads.
	 *
	 * Queued Executor shared by all port groups
	 */
	protected static QueuedExecutor queuedExecutor;
	static ClockDaemon clockDaemon;
	private static Map groups = Collections.synchronizedMap(new HashMap(12));
	private static RecoveryThread recoveryThread;
	static InvalidatorThread invalidatorThread;
	private static int numDeadlockedCTIPorts = 0;
	/**
	 * Maps a call ID to the route point DN redirecting it. Weak keys let an entry drop out with
	 * its call ID.
	 *
	 * Keys are held weakly, so entries disappear once their call id is no longer referenced;
	 * access is synchronized because the map is static.
	 */
	static Map redirectingRoutePoints = Collections.synchronizedMap(new WeakHashMap(36));
	static AppLocale systemLocale;
	/**
	 * This list is not wrapped as synchronized, so every access must synchronize on it.
	 */
	static final List invalidCalls = new LinkedList();
	/**
	 * One shared instance is reset and refilled on each calculation. getPartialStateCause hands
	 * out this same live object.
	 */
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
	/**
	 * Selects cause 4 (ports failed during init) rather than cause 8 when the group is partial
	 * without any partial routes.
	 */
	private boolean partialInit = true;
	private Set failedPorts = new HashSet(36);
	int inServicePorts = 0;
	private int inServiceRoutes = 0;
	private boolean isOutboundGroup = false;
	private int AES_128_COUNTER_80 = 1;
	/**
	 * Passed to register() only when SRTP is enabled; otherwise no algorithm list is sent.
	 *
	 * These are the SRTP crypto suites offered when a route terminal registers with SRTP enabled.
	 */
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
			// This pool has no practical upper thread limit.
			// Only the route pool below is capped.
			executor = new PooledExecutor("TPG_EXE", tapiLog, Integer.MAX_VALUE);
			executor.setDebugLevel(XDEBUG4);
			executor.setKeepAliveTime(EXECUTOR_KEEP_ALIVE_TIME);
			// 24 threads are created up front so early work does not pay for thread startup.
			executor.setMinimumPoolSize(24);
			executor.createThreads(24);
			// With waitWhenBlocked set below, the pool is configured to wait when it is full.
			routeExecutor = new PooledExecutor("TPG_ROUTE_EXE", tapiLog, ROUTE_EXECUTOR_MAX_THREADS);
			routeExecutor.setDebugLevel(XDEBUG4);
			routeExecutor.setKeepAliveTime(EXECUTOR_KEEP_ALIVE_TIME);
			routeExecutor.setMinimumPoolSize(24);
			routeExecutor.createThreads(24);
			routeExecutor.waitWhenBlocked();
			clockDaemon = new ClockDaemon("TPG_CLOCK", tapiLog);
			clockDaemon.setDebugLevel(XDEBUG4);
			clockDaemon.setKeepAliveTime(EXECUTOR_KEEP_ALIVE_TIME);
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
							// The code labels IN_SERVICE as in service and every other value as out
							// of service.
							if (term.getState() == CiscoTerminal.IN_SERVICE)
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

    /**
     * Brings the live groups in line with the configured ones. The result adds what each group's
     * refresh or init returns and subtracts the ports of every group deleted. A null provider
     * throws IllegalArgumentException.
     */
    static final synchronized int refresh(Provider provider) throws WFSubsystemException {
        if (provider == null) {
            throw new IllegalArgumentException("invalid null provider");
        }

        int totalPorts = 0;
        // dump the diagnostic info
        dumpDiagnosticInfo();

        try {
            // The trigger set and count are cleared only after this load succeeds. A failed load
            // keeps the previous values, and a trigger failure never stops the group refresh.
            Config[] triggers = JTAPITriggerConfig.getAllJTAPITriggers();
            numJTAPITriggers = triggers.length;
            triggerAddrs.clear();
            updateDnTriggerConfig(triggers);
            for (int i = 0; i < triggers.length; i++) {
                triggerAddrs.add(((JTAPITriggerConfig)triggers[i]).getDN());
            }
        }
        catch (ConfigNotFoundException e) {
            if (jtapiLog.isEnabled(XDEBUG)) {
                jtapiLog.debug(XDEBUG).
                    append("Refresh finds no trigger in config repository").flush();
            }
        }
        catch (Exception e) {
            jtapiLog.log("ModuleRunTimeFailure", new Object[] {
                         SubsystemJTAPI.getModuleInfo(),
                         LOAD_FAILURE, "ALL_JTAPI_TRIGGERS", e
                        });
        }

        Config[] groupCfg = null;
        // load CTI Port Groups
        try {
            // If this throws ConfigNotFoundException, groupCfg stays null and every existing group
            // is deleted below. Any other load failure aborts the refresh and leaves all groups in
            // place.
            groupCfg = JTAPICallControlGroupConfig.getAllJTAPICallControlGroups();
        }
        catch (ConfigNotFoundException e) {
            if (jtapiLog.isEnabled(XDEBUG)) {
                jtapiLog.debug(XDEBUG).
                    append("Refresh finds no cti port group in config repository").
                    flush();
            }
        }
        catch (Exception e) {
            jtapiLog.log("ModuleRunTimeFailure", new Object[] {
                         SubsystemJTAPI.getModuleInfo(),
                         LOAD_FAILURE, "CTIPORTGROUP_CFG", e
                        });
            throw new WFSubsystemException("Unable to load CTI Port Group configuration", e);
        }

        WFSubsystemException wfe = null;
        // This is a snapshot of the groups before the update. Every id still in the config is
        // removed from it before that group is added, so a group whose add fails is not deleted.
        // Whatever is left afterwards is no longer configured and gets disposed.
        Map origGroups = new HashMap(groups);

        // Update new CTI port group set
        if ((groupCfg != null) && (groupCfg.length != 0)) {
            // The index advances when the entry is cast, before the add, so a group whose add
            // throws is still passed over and the loop moves on to the next one.
            for (int i = 0; i < groupCfg.length;) {
                try {
                    if (groupCfg[i] instanceof GroupConfig) {
                        GroupConfig cfg = (GroupConfig)groupCfg[i++];
                        // group is still configured, so it is not deleted below
                        origGroups.remove(Integer.valueOf(cfg.getId()));
                        //now add this group and refresh it
                        totalPorts += addTapiPortGroup(cfg, provider);
                    }
                }
                catch (WFSubsystemException e) {
                    // Only the first failure is kept. Later groups are still added and stale
                    // groups are still deleted before it is thrown at the end.
                    if (wfe == null) {
                        wfe = e;
                    }
                }
            }
        }
        else {
            jtapiLog.log("NO_CTIPG_CONFIGREP");
        }

        // delete groups that no longer exist
        Iterator i = origGroups.keySet().iterator();
        while (i.hasNext()) {
            Integer id = (Integer)i.next();
            totalPorts -= deleteTapiPortGroup(id);
        }

        // we didn't process some groups
        if (wfe != null) {
            throw wfe;
        }

        return totalPorts;
    }

    static void updateDnTriggerConfig(Config[] triggers) {
        if (jtapiLog.isEnabled(XDEBUG)) {
            jtapiLog.debug(XDEBUG).append("Before update DN v/s TriggerConfig map=").append(dnVsTriggerConfig).
                append(", incoming triggers length=").append(triggers.length).
                flush();
        }
        // Starts with every DN currently mapped. Each DN still configured is taken out, so the DNs
        // left over are the ones to drop. A DN listed twice keeps the config that comes last.
        Set<String> orphanTriggerSet = new HashSet<String>(dnVsTriggerConfig.keySet());
        for (int i = 0; i < triggers.length; i++) {
            String dn = ((JTAPITriggerConfig)triggers[i]).getDN();
            if (jtapiLog.isEnabled(XDEBUG)) {
                jtapiLog.debug(XDEBUG).append("Processing trigger = ").append(triggers[i]).
                    append(", DN = ").append(dn).
                    flush();
            }

            //This DN is still configured
            orphanTriggerSet.remove(dn);
            dnVsTriggerConfig.put(dn, ((JTAPITriggerConfig)triggers[i]));
        }
        //Following is the list of DN that are no longer configured
        for (String string : orphanTriggerSet) {
            //remove this DN from the map
            dnVsTriggerConfig.remove(string);
        }
        if (jtapiLog.isEnabled(XDEBUG)) {
            jtapiLog.debug(XDEBUG).append("After update DN v/s TriggerConfig map=").append(dnVsTriggerConfig).
                flush();
        }
    }

    public boolean isOutboundGroup() {
        return isOutboundGroup;
    }

    public void setOutboundGroup(boolean isOutboundGroup) {
        this.isOutboundGroup = isOutboundGroup;
    }

    /**
     * Loads the config for this id before adding. A missing config, a null result or any load
     * error is logged and thrown as WFSubsystemException.
     */
    static final synchronized int addTapiPortGroup(int id, Provider provider) throws WFSubsystemException {

        GroupConfig cfg = null;
        JTAPICallControlGroupConfig jtapiCallControlGroup;
        try {
            jtapiCallControlGroup = JTAPICallControlGroupConfig.getJTAPICallControlGroup(id);
        }
        catch (ConfigNotFoundException e) {
            jtapiLog.log("CTI_PORT_GROUP_FAILURE", FATAL,
                         new Object[] {
                         null, Integer.valueOf(id), CTIPG_ADD_FAILURE, "id does not exist in config repository", null
                        });
            throw new WFSubsystemException("" +
                                           "Add failed. CTI Port Group: " + id + " does not exist in config repository.");
        }
        catch (Exception e) {
            jtapiLog.log("CTI_PORT_GROUP_FAILURE", FATAL,
                         new Object[] {
                         null, Integer.valueOf(id), CTIPG_ADD_FAILURE, "Unable to load CTI Port Group id", e
                        });
            throw new WFSubsystemException("Add failed. " +
                                           "Unable to load CTI Port Group id:" + id, e);
        }
        if (jtapiCallControlGroup == null) {
            jtapiLog.log("CTI_PORT_GROUP_FAILURE", FATAL,
                            new Object[] {null, Integer.valueOf(id), CTIPG_ADD_FAILURE, "id does not exist in config repository", null});
            throw new WFSubsystemException("Add failed. " +
                                         "CTI Port Group: " + id + " does not exist in config repository.");
        }
        return addTapiPortGroup((GroupConfig)jtapiCallControlGroup, provider);

    }

    /**
     * A group of the same type is refreshed in place. A group of another type is deleted, and a
     * new group is built under the same id. The returned count is then minus the old ports plus
     * the new init result.
     */
    private static final synchronized int addTapiPortGroup(GroupConfig cfg, Provider provider)
            throws WFSubsystemException {
        // id and numPorts of existing group
        Integer id = cfg.getId();
        TAPIPortGroup group = (TAPIPortGroup)groups.get(id);
        int totalPorts = 0;
        // Only the device names for the local cluster node are read here.
        String portNums = ((JTAPICallControlGroupConfig)cfg).getChannelDeviceNames(Cluster.getCluster().getLocalNode().getId());
        if (jtapiLog.isEnabled(DEBUG)) {
            jtapiLog.debug().append("Adding CTI Port Group: type = ").append(cfg.getType()).
                append(", id = ").append(id).
                append(", CTI Ports = ").append(portNums).
                append(", max ports = ").append(cfg.getNumChannels()).
                flush();
        }

        if (group != null) {
            if (group.getType().equals(cfg.getType())) {
                // update existing group
                try {
                    return group.refresh(provider, cfg);
                }
                catch (IllegalArgumentException e) {
                    jtapiLog.log("REFRESH_CTI_PORT_GROUP_FAILED", FATAL,
                                 new Object[] {null, id, e});
                    throw new WFSubsystemException(
                            "Unable to refresh CTI Port Group " + id, e);
                }
            }

            totalPorts -= deleteTapiPortGroup(cfg.getId());
            // the old group of another type is gone, a new one is created below
            group = null;
        }
        // Code executes if group is null or if group is not of expected type
        // create new group and store it
        try {
            // Every group created here is a WFTAPIPortGroup, whatever type the config names. The
            // outbound flag is copied from the config only at creation.
            group = new WFTAPIPortGroup(id);
            boolean outboundccgtype = ((JTAPICallControlGroupConfig) cfg).isOutboundGroup();
            group.setOutboundGroup(outboundccgtype);
            if (jtapiLog.isEnabled(DEBUG)) {
                jtapiLog.debug().append("CTI Port Group: type = ").append(cfg.getType()).
                    append(", id = ").append(id).
                    append(", Setting isOutboundGroup = ").append(outboundccgtype).
                    flush();
            }
        }
        catch (IllegalArgumentException e) {
            jtapiLog.log("CTI_PORT_GROUP_FAILURE", FATAL,
                         new Object[] {
                         cfg.getType(), id, CTIPG_CREATE_FAILURE,
                         "Unable to create CTI Port Group", e
                        });
            throw new WFSubsystemException("Unable to create CTI Port Group", e);
        }
        if (jtapiLog.isEnabled(DEBUG)) {
            jtapiLog.debug("Created a new JTAPI Call Control Group, id: " + id);
        }

        // init new group
        try {
            return (totalPorts + group.init(provider, cfg));
        }
        catch (IllegalArgumentException e) {
            jtapiLog.log("CTI_PORT_GROUP_FAILURE", FATAL,
                         new Object[] {
                         cfg.getType(), id, CTIPG_INIT_FAILURE,
                         "Unable to initialize CTI Port Group", e
                        });
            throw new WFSubsystemException("Unable to initialize " +
                                           "CTI Port Group", e);
        }
        finally {
            // we need to update the map of groups.
            groups.put(id, group);
        }
    }

    // delete a CTI port group by id, returns the number of ports it had
    static final synchronized int deleteTapiPortGroup(int id) {
        // Keys in groups are Integer. The int is boxed so the lookup matches keys stored with
        // Integer.valueOf.
        Integer i = (Integer)id;
        TAPIPortGroup group = (TAPIPortGroup)groups.get(i);
        int numPorts = 0;
        if (group != null) {
            numPorts = group.getNumPorts();

            if (jtapiLog.isEnabled(DEBUG)) {
                jtapiLog.debug(
                        "Deleting CTI Port Group: type = " + group.getType() +
                        ", id = " + id + ", num ports = " + numPorts);
            }

            group.dispose();
            groups.remove(i);
            return numPorts;
        }

        return numPorts;
    }

    /**
     * If no group has oldId, this is a plain add of newId. Otherwise the group is either replaced,
     * if its type changed, or refreshed and moved to newId.
     */
    static final synchronized int updateTapiPortGroup(int oldId, int newId, Provider provider) throws WFSubsystemException {
           Integer oi = (Integer)oldId;
           // check if group already exists
           TAPIPortGroup group = (TAPIPortGroup)groups.get(oi);

           if (group == null) {
               return addTapiPortGroup(newId, provider);
           }

           GroupConfig cfg = null;
           // check if the new group exists
           JTAPICallControlGroupConfig jtapiCallControlGroup;
           try {
               jtapiCallControlGroup = JTAPICallControlGroupConfig.getJTAPICallControlGroup(newId);
           }
           catch (ConfigNotFoundException e) {
               jtapiLog.log("CTI_PORT_GROUP_FAILURE",
                            new Object[] {null, Integer.valueOf(newId), CTIPG_UPDATE_FAILURE,
                            "CTI Port Group does not exist in directory", null});
               throw new WFSubsystemException("Unable to access CTI Port Group: " + newId + " from directory.");
           }
           catch (Exception e) {
               jtapiLog.log("CTI_PORT_GROUP_FAILURE",
                            new Object[] {null, Integer.valueOf(newId), CTIPG_UPDATE_FAILURE,
                            "Unable to access CTI Port Group in directory", e});
               throw new WFSubsystemException("Update failed. Unable to access CTI Port Group: " +
                                              newId + " in directory", e);
           }
           if (jtapiCallControlGroup == null) {
               jtapiLog.log("CTI_PORT_GROUP_FAILURE",
                            new Object[] {null, Integer.valueOf(newId), CTIPG_UPDATE_FAILURE,
                            "CTI Port Group does not exist in directory", null});
               throw new WFSubsystemException("Unable to access CTI Port Group: " + newId + " from directory.");
           }
           // On a type change, the old group is disposed and dropped under oldId, and the new one
           // is stored under its own id. The result is minus the old ports plus what the add
           // returns.
           if (!group.getType().equals(((GroupConfig)jtapiCallControlGroup).getType())) {
               int totalPorts = -(group.getNumPorts());
               // delete old group. add new group
               group.dispose();
               groups.remove(oi);
               totalPorts += addTapiPortGroup((GroupConfig)jtapiCallControlGroup, provider);
               return totalPorts;
           }

           if (jtapiLog.isEnabled(DEBUG)) {
               jtapiLog.debug().append("Updating CTI Port Group: type = ").
                   append(((GroupConfig)jtapiCallControlGroup).getType()).
                   append(", id = ").append(newId).
                   append(", CTI Ports = ").append(jtapiCallControlGroup.getChannelDeviceNames(Integer.valueOf(Cluster.getCluster().getLocalNode().getId()))).
                   append(", max ports = ").append(((GroupConfig)jtapiCallControlGroup).getNumChannels()).
                   flush();
           }

           // update existing group
           try {
               return group.refresh(provider, (GroupConfig)jtapiCallControlGroup);
           }
           catch (IllegalArgumentException e) {
               jtapiLog.log("REFRESH_CTI_PORT_GROUP_FAILED", new Object[] {null, Integer.valueOf(newId), e});
               throw new WFSubsystemException("Unable to initialize CTI Port Group: " + newId, e);
           }

           finally {
               // The group is moved to newId even if refresh throws. The put and remove run under
               // the groups lock, so other blocks holding that lock never see the group under both
               // ids.
               if (oldId != newId) {
                   synchronized (groups) {
                       groups.put(newId, group);
                       groups.remove(oi);
                   }
               }
           }
    }

    // dispose all
    static final synchronized void disposeAll() {
        // The background threads, executor and clock are stopped before any group is disposed, so
        // none of them keep running while groups go away.
        if (recoveryThread != null) {
            recoveryThread.dispose();
            recoveryThread = null;
        }

        if (invalidatorThread != null) {
            invalidatorThread.dispose();
            invalidatorThread = null;
        }
        executor.interruptAll();
        clockDaemon.shutDown();
        synchronized (groups) {
            Iterator i = groups.values().iterator();
            while (i.hasNext()) {
                TAPIPortGroup group = (TAPIPortGroup)i.next();
                group.dispose();
            }
            groups.clear();
        }
    }

    // wipe out all the existing CTI ports
    static final int clearAll(Provider provider) {
        int totalPorts = 0;
        synchronized (groups) {
            Iterator i = groups.values().iterator();
            while (i.hasNext()) {
                TAPIPortGroup group = (TAPIPortGroup)i.next();
                int oldPorts = group.getNumPorts();
                if (group.clear(provider)) {
                    totalPorts += oldPorts - group.getNumPorts();

                }
            }
        }
        return totalPorts;
    }

    // Trigger Recovery
    static final void recoverAll() {
        Iterator i = getAllGroups();
        while (i.hasNext()) {
            TAPIPortGroup group = (TAPIPortGroup)i.next();
            if (!group.recover()) {
                // give up the rest
                break;
            }
        }
    }

    /**
     * Holds the groups lock for the whole walk, as disposeAll and clearAll do.
     */
    static final synchronized int getTotalPorts() {
        int totalPorts = 0;
        synchronized (groups) {
            Iterator i = groups.values().iterator();
            while (i.hasNext()) {
                TAPIPortGroup group = (TAPIPortGroup)i.next();
                totalPorts += group.getNumPorts();
            }
        }
        return totalPorts;
    }

    static final synchronized int getSubsystemState() {
        return calculateSubsystemState();
    }

    /**
     * Returns the shared static object itself, so callers see and change the same instance.
     */
    public static RemoteSubsystemJTAPI.SubsystemStateData getSsData() {
        return ssData;
    }

    public static void setSsData(RemoteSubsystemJTAPI.SubsystemStateData ssData) {
        TAPIPortGroup.ssData = ssData;
    }

    /**
     * Each of these getters returns the shared static Vector, not a copy.
     */
    public static Vector<RemoteSubsystemJTAPI.CallControlGroupData> getCcgDataVector() {
        return ccgDataVector;
    }

    public static Vector<RemoteSubsystemJTAPI.RoutePointData> getRoutePointsDataVector() {
        return routePointsDataVector;
    }

    public static Vector<RemoteSubsystemJTAPI.CTIPortData> getCtiPortDataVector() {
        return ctiPortDataVector;
    }

	/**
	 * Builds the route point, CTI port and call control group data into local vectors and only
	 * then assigns the static fields. Readers get either the old or the new vector, never a
	 * half-filled one.
	 */
	private static final void constructTelephonySubsystemDataVectors()
	{
		// The data is built into temporary vectors, which then replace
		// the static vectors at the end.

		Vector<RemoteSubsystemJTAPI.RoutePointData> temp_routePointsDataVector= new Vector<RemoteSubsystemJTAPI.RoutePointData>(10);;
		Vector<RemoteSubsystemJTAPI.CallControlGroupData> tempCCGData = new Vector<RemoteSubsystemJTAPI.CallControlGroupData> (10);
		Vector<RemoteSubsystemJTAPI.CTIPortData> tempCTIPortData = new Vector<RemoteSubsystemJTAPI.CTIPortData> (10);

		String unknown_Str = "UNKNOWN";
		String config_err = "Config Error";
		String inService = "In Service";
		String partialService = "Partial Service";
		String outOfService = "Out of Service";

		// We need to iterate thru all the trigger addresses
		for (Iterator m = triggerAddrs.iterator(); m.hasNext(); ) {
			String routeAddr = (String)m.next();

			StringBuffer errorDesc = new StringBuffer("");
			InboundRoute thisRoute = (InboundRoute)getFirstRoute(routeAddr);

			RemoteSubsystemJTAPI.RoutePointData routePointData = new RemoteSubsystemJTAPI.RoutePointData();

			if (thisRoute != null) {
				routePointData.setRoutePoint(routeAddr);
				String rpState = thisRoute.getServiceStateString(thisRoute.getServiceState());
				if (rpState.equals("")) {
					rpState = unknown_Str;
				}
				routePointData.setRoutePointState(rpState);

				if ("Out of Service".equals(rpState)) {
					errorDesc.append("Check trigger configuration in Call Manager.");
				}

				routePointData.setApplication((thisRoute.getApplication() == null) ? unknown_Str : thisRoute.getApplication().getName());
				if (thisRoute.getApplication() == null) {
					errorDesc.append("Application in trigger is invalid.");
				}

				routePointData.setReadyForCall(Boolean.toString(thisRoute.isReadyForCall()));

				GroupInfo[] grpinf = thisRoute.getGroupInfo();
				if (grpinf != null)
				{
					String ccg = unknown_Str;
					String dg = unknown_Str;

					for (int k=0; k<grpinf.length; k++)
					{
						// If several call control groups are listed, the last one wins. Dialog
						// group ids are joined with commas, for example ids 2 and 5 give "2,5".
						// UNKNOWN stays only when none is found.
						if (grpinf[k].getGroupClass() == JTAPICallControlChannel.class) {
							ccg = "" + grpinf[k].getGroupId();
						} else if (grpinf[k].getGroupClass() == DialogChannel.class) {
							if (dg.equals(unknown_Str)) {
								dg = "";
							} else {
								dg += ",";
							}

							dg += grpinf[k].getGroupId();
						}
					}

					routePointData.setCallControlGroupID(ccg);
					routePointData.setMediaGroupIDs(dg);

					if (ccg.equals(unknown_Str)) {
						errorDesc.append("Trigger has no CallControlGroup.");
					}
					if (dg.equals(unknown_Str)) {
						errorDesc.append("Trigger has no DialogGroup.");
					}
				}
				routePointData.setLastStateChangeTime(thisRoute.getLastStateChangeTime());
			}
			else {
				JTAPITriggerConfig trigConfig = (JTAPITriggerConfig)dnVsTriggerConfig.get(routeAddr);
				String application = unknown_Str;

				if (trigConfig != null) {
					application = trigConfig.getApplicationName();
				}

				routePointData.setRoutePoint(routeAddr);
				routePointData.setRoutePointState(config_err);
				routePointData.setApplication(application);
				routePointData.setReadyForCall(unknown_Str);
				routePointData.setCallControlGroupID(unknown_Str);
				routePointData.setMediaGroupIDs(unknown_Str);
				// There is no route to supply a state change time, so the current time is used.
				routePointData.setLastStateChangeTime(System.currentTimeMillis());
				errorDesc.append("Trigger has configuration error.");
			}

			routePointData.setErrorDescription(errorDesc.toString());

			if (jtapiLog.isEnabled(XDEBUG4)) {
				jtapiLog.debug(XDEBUG4, "Adding Route Point info - "+ routePointData +" to routePointData");
			}

			temp_routePointsDataVector.add(routePointData);
		}

		// Update Atomically
		routePointsDataVector = temp_routePointsDataVector;

		for (Iterator i = groups.values().iterator(); i.hasNext(); )
		{
			TAPIPortGroup group = (TAPIPortGroup)i.next();
			int groupID = group.getId();

			// Get CTIPortData
			for (Iterator ii = group.getPorts(); ii.hasNext(); )
			{
				Port aPort = (Port)ii.next();

				if (aPort != null)
				{
					RemoteSubsystemJTAPI.CTIPortData portData = new RemoteSubsystemJTAPI.CTIPortData();
					Terminal[] ts = null;

					String termState = null;
					String callID = null;

					portData.setCcgID(""+groupID);
					portData.setPortNum(aPort.getNumberStr());

					// The terminal state is used only when the address has exactly one terminal.
					// Otherwise the port's own state decides.
					if ( ((ts = aPort.address.getTerminals()) != null) && (ts.length == 1) )
					{
						CiscoTerminal ct = (CiscoTerminal)ts[0];

						if (ct.getState() == CiscoTerminal.IN_SERVICE) { // In Service
							termState = inService;
						} else {
							termState = outOfService;
						}
					}

					if (termState != null)
					{
						if (termState.equals(inService)) {
							portData.setPortState(inService);
						} else {
							portData.setPortState(termState);
						}
					}
					else
					{
						// Port states other than IN_USE, IDLE and OUT_OF_SERVICE leave the port
						// state unset.
						String portState = aPort.getState().toString();
						if (portState.equals("IN_USE") || portState.equals("IDLE")) {
							portData.setPortState(inService);
						} else if (portState.equals("OUT_OF_SERVICE")) {
							portData.setPortState(outOfService);
						}
					}

					String lastCallID = aPort.getLastCallID();
					if (lastCallID != null) {
						jtapiLog.debug(XDEBUG4, "Call "+lastCallID+" was last active on CTI Port "+aPort.snum);
						portData.setCallID(lastCallID);
					}

					portData.setLastStateChangeTime(aPort.getLastStateChngTime());

					if (jtapiLog.isEnabled(XDEBUG4)) {
						jtapiLog.debug(XDEBUG4, "Adding CTI Port info - "+ portData +" to ctiPortData");
					}

					tempCTIPortData.add(portData);
				}
			}

			// CallControlGroups

			RemoteSubsystemJTAPI.CallControlGroupData ccgData = new RemoteSubsystemJTAPI.CallControlGroupData();

			ccgData.setCcgID(""+groupID);

			String groupState = group.getStateString();

			String ccgState = groupState;

			if (groupState.equals("OUT_OF_SERVICE"))
				ccgState = outOfService;
			else if (groupState.equals("IN_SERVICE"))
				ccgState = inService;
			else if (groupState.equals("PARTIAL_SERVICE"))
				ccgState = partialService;

			ccgData.setGroupState(ccgState);


			// This value is used only by the final else branch, for a state that matches none of
			// the known ones.
			int totalPorts = getTotalPorts();

			Group.State grpState = group.getState();

			if ((grpState == Group.IN_SERVICE) && group.isEmpty())
			{
				ccgData.setNumInServicePorts(0);
				ccgData.setNumOutOfServicePorts(0);
				ccgData.setTotalPorts(0);
			}
			else
			if ((grpState == Group.IN_SERVICE) && !group.isEmpty())
			{
				ccgData.setNumInServicePorts(group.getNumPorts());
				ccgData.setNumOutOfServicePorts(0);
				ccgData.setTotalPorts(group.getNumPorts());
			}
			else if (grpState == Group.PARTIAL_SERVICE)
			{
				boolean first = true;
				// Start from all ports and subtract each out-of-service one. Example: 8 ports with
				// 3 out of service give 5 in service, 3 out of service and a total of 8.
				group.inServicePorts = group.getNumPorts();

				// Iterate through all the ports of the group and get the ports which are out of service
				Iterator channels = group.getChannels();
				int osv=0;

				while (channels.hasNext())
				{
					Port aChannel = (Port)channels.next();
					if (aChannel.getState() == Channel.OUT_OF_SERVICE)
					{
						if (first) {
							first = false;
						}

						group.inServicePorts--;
						osv++;
					}
				}

				ccgData.setNumInServicePorts(group.inServicePorts);
				ccgData.setNumOutOfServicePorts(osv);
				ccgData.setTotalPorts(group.inServicePorts + osv);
			}
			else if (grpState == Group.OUT_OF_SERVICE || grpState == null) // Port empty or state is unknown
			{
				ccgData.setNumInServicePorts(0);
				ccgData.setNumOutOfServicePorts(group.getNumPorts());
			}
			else
			{
				ccgData.setTotalPorts(totalPorts);
				ccgData.setNumInServicePorts(0);
				ccgData.setNumOutOfServicePorts(totalPorts);
			}

			if (jtapiLog.isEnabled(XDEBUG4)) {
				jtapiLog.debug(XDEBUG4, "Adding Call Control Group info - "+ ccgData +" to ccgData");
			}

			tempCCGData.add(ccgData);
		}

		// Update Atomically
		ccgDataVector = tempCCGData;
		ctiPortDataVector = tempCTIPortData;
	}

	/**
     * Calculates this subsystem's state.
     */


	private static final int calculateSubsystemState()
	{
		if (jtapiLog.isEnabled(DEBUG)) {
			jtapiLog.debug("calculateSubsystemState");
		}

		// Capture the previous cause code and text before reset() so the change check near the end
		// compares against the last calculation.
		int oldPartialCauseCode = partialStateCause.getCauseCode();
		String oldPartialCauseString = partialStateCause.toString();

 		partialStateCause.reset();
 		partialStateCauseChanged = false;

		// Start with every trigger address and drop each one that some group's route claims.
		// Whatever is left has no route in any group and is reported under cause 64 as a trigger
		// configuration error.
		Set orphanTriggers = new HashSet(triggerAddrs);

		// Iterating a synchronized map still needs the map's own lock. The data-vector rebuild at
		// the end runs inside this lock too, so it sees the same set of groups. The lock is
		// reentrant, so its nested calls to getFirstRoute do not block.
		synchronized (groups)
		{
			int oos = 0, isv = 0;
			boolean partial = false;
			int totalRoutes = 0;

			int numPartialInitGroups = 0;

			for (Iterator i = groups.values().iterator(); i.hasNext(); )
			{
				TAPIPortGroup group = (TAPIPortGroup)i.next();
				Group.State grpState = group.getState();
				int numRoutes = group.getNumRoutes();
				int numInServiceRoutes = group.getNumInServiceRoutes();

				totalRoutes += numRoutes;

				//note how many routes are in a partial service state
				int numInPartialServiceRoutes = 0;
				// This local list holds the routes bound to this group's call control channel and
				// hides the instance field of the same name.
				ArrayList routes = GroupInfo.getRoutes(new GroupInfo(group.getId(),JTAPICallControlChannel.class));
				boolean routesInPartialService = false;
				for(int j=0; j<routes.size(); j++)
				{
					InboundRoute thisRoute = (InboundRoute)routes.get(j);
					if(thisRoute.isInPartialService()) {
						routesInPartialService = true;
						if (thisRoute.getApplication() == null) {
							partialStateCause.setCauseCode(SubsystemJTAPIPartialStateCause.APP_INVALID, false);
							partialStateCause.setCauseDetail(SubsystemJTAPIPartialStateCause.APP_INVALID, thisRoute.toString());
						}
						else {
     						Group[] groupsAvailable = thisRoute.getGroups();
    						GroupInfo[] groupsConfigured = thisRoute.getGroupInfo();
    						StringBuffer groupsNotAvailable = new StringBuffer();

    						// When only the configured list is null, nothing is appended to the
    						// detail.
    						if (groupsAvailable != null && groupsConfigured != null)
    						{
    							int gaIndex = 0, gcIndex=0;
    							boolean first = true;

    							for (gcIndex=0; gcIndex < groupsConfigured.length; gcIndex++)
    							{
    								// look for the configured group among the available ones

    								for (gaIndex = 0; gaIndex < groupsAvailable.length; gaIndex++)
    								{
    									// A configured group counts as available when the ids
    									// match and its class accepts the available group's
    									// channel class.
    									if (groupsConfigured[gcIndex].getGroupId() == groupsAvailable[gaIndex].getId() &&
    										groupsConfigured[gcIndex].getGroupClass().isAssignableFrom(groupsAvailable[gaIndex].getChannelClass()))
    									{
    										break;
    									}
    								}

    								// The inner loop ran to the end without a break, so this
    								// configured group is not available.
    								if (gaIndex == groupsAvailable.length)
    								{
    									if (first) {
    										groupsNotAvailable.append("-");
    										first = false;
    									}
    									else {
    										groupsNotAvailable.append(",");
    									}
    									groupsNotAvailable.append(groupsConfigured[gcIndex]);
    								}
    							}
    						}
    						else if (groupsAvailable == null) {
    							groupsNotAvailable.append("-All groups");
    						}

						partialStateCause.setCauseCode(16, false);
						partialStateCause.setCauseDetail(16, thisRoute.toString()+groupsNotAvailable.toString());
						}

						if( thisRoute.getServiceState() == CTIPORT_RP_IN_SERVICE ) {
							numInPartialServiceRoutes++;
						}
					}
					if( thisRoute.getServiceState() == CTIPORT_RP_OUT_OF_SERVICE ) {
						partialStateCause.setCauseCode(1, false);
						partialStateCause.setCauseDetail(1, thisRoute.toString());
					}
					// remove route point from the orphan trigger set
					orphanTriggers.remove(thisRoute.snum);
				}

				if (jtapiLog.isEnabled(DEBUG)) {
					// Routes in partial service are included in numInServiceRoutes, so they are
					// subtracted to get ISV.
					jtapiLog.debug(group.toString()+" Triggers: ISV = "+(numInServiceRoutes-numInPartialServiceRoutes)+", OOS = "+(numRoutes-numInServiceRoutes)+", PARTIAL = "+ numInPartialServiceRoutes);
				}


				if ((grpState == Group.IN_SERVICE) && group.isEmpty())
				{
					group.inServicePorts = 0;
					isv++;
				}
				else if ((grpState == Group.IN_SERVICE) && !group.isEmpty())
				{
					group.inServicePorts = group.getNumPorts();
					// An in-service group whose routes are all out of service counts as out of
					// service. If only some routes are in service it makes the subsystem partial.
					if (numInServiceRoutes == 0 && numRoutes != 0)
					{
						partialStateCause.setCauseCode(1, false);
						oos++;
					}
					else if (numInServiceRoutes < numRoutes)
					{
						partialStateCause.setCauseCode(1, false);
						partial = true;
					}
					else
					{
						isv++;
					}

				}
				else if (grpState == Group.PARTIAL_SERVICE)
				{
					if (numInServiceRoutes == 0 && numRoutes != 0)
					{
						partialStateCause.setCauseCode(3, false);
						oos++;
					}
					else
					{
						if (numInServiceRoutes < numRoutes) {
							partialStateCause.setCauseCode(3, false);
						}
						else {
							partialStateCause.setCauseCode(2, false);
						}
						partial = true;
					}

					// build the string for the ports which are not in service
					StringBuffer oosPorts = new StringBuffer(":Ports[");
					Iterator channels = group.getChannels();
					boolean first = true;
					group.inServicePorts = group.getNumPorts();

					while (channels.hasNext()) {
						Port aChannel = (Port)channels.next();
						if (aChannel.getState() == Channel.OUT_OF_SERVICE) {
							if (!first) {
								oosPorts.append(", ");
							}
							else {
								first = false;
							}
							oosPorts.append(aChannel.getNumberStr());
							group.inServicePorts--;
						}
					}
					oosPorts.append("]");

					partialStateCause.setCauseDetail(2, group.toString() + oosPorts);
				}
				else if (grpState == Group.OUT_OF_SERVICE || grpState == null) // Port empty or state is unknown
				{
					group.inServicePorts = 0;
					partialStateCause.setCauseCode(2, false);
					partialStateCause.setCauseDetail(2, "all ports in " + group.toString());

					if (numInServiceRoutes < numRoutes) {
						partialStateCause.setCauseCode(1, false);
					}
					oos++;
				}

				// The partial flag is shared across the whole loop. Once any group sets it, later
				// groups skip this block, so numPartialInitGroups counts at most the groups seen
				// before that point.
				if (!partial)
				{
					partial = group.isInPartialService();
					if (partial && !routesInPartialService)
					{
						// A group still marked partialInit reports the ports that failed during
						// its init (cause 4). Otherwise only the group is named (cause 8).
						if (group.partialInit)
						{
							// report the ports that failed during init of this group

							numPartialInitGroups++;
							StringBuffer failedPortStr = new StringBuffer(":Ports[");

							boolean first = true;

							for (Iterator failedPortIter = new UnmodifiableIterator(group.failedPorts.iterator()); failedPortIter.hasNext(); ) {
								if (!first) {
									failedPortStr.append(", ");
								}
								else {
									first = false;
								}

								failedPortStr.append((String)failedPortIter.next());
							}
							failedPortStr.append("]");

							partialStateCause.setCauseCode(4, false);
							partialStateCause.setCauseDetail(4, group.toString() + failedPortStr);
						}
						else {
							partialStateCause.setCauseCode(8, false);
							partialStateCause.setCauseDetail(8, group.toString());
						}
					}
				}
			}

			// Orphan triggers
			if (!orphanTriggers.isEmpty())
			{
				// Build the error description string
				StringBuffer orpTriggers = new StringBuffer("RP[");
				boolean first = true;

				for (Iterator ii = orphanTriggers.iterator(); ii.hasNext(); ) {
					if (!first) {
						orpTriggers.append(",");
					}
					else {
						first = false;
					}
					orpTriggers.append(ii.next());
				}
				orpTriggers.append("]");

				partialStateCause.setCauseCode(64, false);
				partialStateCause.setCauseDetail(64, orpTriggers.toString());
			}

			if (numDeadlockedCTIPorts != 0)
			{
				partialStateCause.setCauseCode(32, false);
				partialStateCause.setCauseDetail(32, String.valueOf(numDeadlockedCTIPorts));
			}

			String newPartialCauseString = partialStateCause.toString();

			// Flag a change when the cause code differs, or when the code is the same but the
			// detail text is not.
			if (oldPartialCauseCode != partialStateCause.getCauseCode()) {
 				partialStateCauseChanged = true;
 			}
 			else
 			{
 				if (oldPartialCauseString.compareTo(newPartialCauseString) != 0)
 				{
 					// if we don't get a same string, then use that as the cause of change
 					partialStateCauseChanged = true;
 				}
 			}



			if (jtapiLog.isEnabled(DEBUG))
			{
				// Partial-init groups are moved from the in-service count to the partial count.
				// Example: 5 groups with isv=3, oos=1 and 1 partial-init group gives ISV=2, OOS=1,
				// PARTIAL/OTHERS=2.
				jtapiLog.debug(DEBUG).append("calculateSubsystemState -> Groups: ISV = ").append(isv - numPartialInitGroups).
				append(", OOS = ").append(oos).append(", PARTIAL/OTHERS = ").append(groups.size()-isv-oos+numPartialInitGroups).flush();

				// Trigger counts are logged only when some triggers are disabled or in
				// configuration error.
				if (totalRoutes < (numJTAPITriggers-orphanTriggers.size()) || !orphanTriggers.isEmpty()) {
					jtapiLog.debug(DEBUG).append("calculateSubsystemState -> Triggers: ENABLED = ").append(totalRoutes).
					append(", DISABLED = ").append(numJTAPITriggers-orphanTriggers.size()-totalRoutes).
					append(", CONFIG ERR = ").append(orphanTriggers.size()).flush();
				}
			}

			// Update SubsystemState Data
			ssData.setNumGroupsInService(isv - numPartialInitGroups);
			ssData.setNumGroupsOOS(oos);
			ssData.setNumGroupsPartial(groups.size()-isv-oos+numPartialInitGroups);

			ssData.setNumTriggersEnabled(totalRoutes);
			// Example: 10 configured triggers, 2 orphans and 6 routes found in groups give 2
			// disabled triggers.
			ssData.setNumTriggersDisabled(numJTAPITriggers-orphanTriggers.size()-totalRoutes);
			ssData.setNumTriggersCfgError(orphanTriggers.size());

			// Construct the data vectors
			constructTelephonySubsystemDataVectors();

			// This test comes first, so with no groups at all (oos 0 equals size 0) the subsystem
			// is reported out of service, never in service.
			if (oos == groups.size())
			{
				if (jtapiLog.isEnabled(DEBUG)) {
					jtapiLog.debug("calculateSubsystemState -> subsystem out of service");
				}

				ssData.setState("Out Of Service");
				// The partial cause text is cleared whenever the subsystem is not partial.
				ssData.setPartialStateCause("");

				if (jtapiLog.isEnabled(XDEBUG4)) {
					jtapiLog.debug(XDEBUG4,"SubsystemStateData "+ssData);
				}

				return WFSubsystem.STATE.OUT_OF_SERVICE;
			}

			// In service needs every group counted in service, no deadlocked CTI ports, no partial
			// flag and no orphan triggers. Anything else falls through to partial.
			if (isv == groups.size() && numDeadlockedCTIPorts == 0 && !partial && orphanTriggers.isEmpty())
			{
				if (jtapiLog.isEnabled(DEBUG))
				{
					jtapiLog.debug("calculateSubsystemState -> subsystem in service");
				}

				ssData.setState("In Service");
				ssData.setPartialStateCause("");

				if (jtapiLog.isEnabled(XDEBUG4)) {
					jtapiLog.debug(XDEBUG4,"SubsystemStateData "+ssData);
				}

				return WFSubsystem.STATE.IN_SERVICE;
			}

			if (jtapiLog.isEnabled(DEBUG)) {
				jtapiLog.debug(DEBUG).append("calculateSubsystemState -> subsystem partial in service, ").
				append(isPartialCauseChanged() ? "" : "unchanged ").append("cause: ").
				append(newPartialCauseString).flush();
			}

			ssData.setState("Partial Service");
			ssData.setPartialStateCause(newPartialCauseString);

			if (jtapiLog.isEnabled(XDEBUG4)) {
				jtapiLog.debug(XDEBUG4,"SubsystemStateData "+ssData);
			}

			return WFSubsystem.STATE.PARTIAL_SERVICE;
		}
	}

	/**
     * Checks if the last state calculation changed the partial cause.
     */
	final static boolean isPartialCauseChanged()
	{
		return partialStateCauseChanged;
	}

	final static SubsystemJTAPIPartialStateCause getPartialStateCause()
	{
		return partialStateCause;
	}

	protected final static EventQueue getEventQueue() {
		return container.getEventQueue();
	}

	public final static Iterator getAllGroups() {
		return new SerializableIterator(groups.values().iterator());
  	}

	/**
	 * Returns the first match in the groups map's iteration order. HashMap order is unspecified,
	 * so if two groups hold the same address, which one is returned is not fixed. Returns null
	 * when no group has the address.
	 */
	public final static Route getFirstRoute(String routeAddr) {
		synchronized (groups) {
			for (Iterator i = groups.values().iterator(); i.hasNext(); ) {
				TAPIPortGroup group = (TAPIPortGroup)i.next();
				Route route = group.getRoute(routeAddr);
				if (route != null) {
					return route;
				}
			}
			return null;
		}
	}

  /**
   * Schedules recovery of an out-of-service port after 10 seconds; on success
   * the port is set back to idle.
   */
  void delayedPortRecovery(Port port, Route aRoute) {
    // The arguments are copied into final locals so the anonymous Runnable can capture them.
    final Port oosPort = port;
    final Route route = aRoute;

    // The delay is 10000 ms, that is 10 seconds. The call IDs are read when the task runs, not
    // when it is scheduled.
    clockDaemon.executeAfterDelay("RECOVERY", 10000L, new Runnable() {
      @Override
      public void run() {
        if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
          TAPIPortGroup.jtapiLog.debug("Recovering " + oosPort);
        }

        String ids;
        if (oosPort.inCallObs != null) {
          ids = oosPort.inCallObs.getIDs();
        } else {
          ids = "";
        }

        // The port is returned to idle only if recovery succeeds. Otherwise nothing is rescheduled
        // here.
        if (oosPort.recover(false)) {
          oosPort.setPortToIdle(route, ids);
        }
      }
    });
  }

  protected TAPIPortGroup() {
  }

  protected TAPIPortGroup(int grpId) {
    super(grpId);
  }

  static final String getCallingNumFromPrevContact(Object[] mapIds) {
    String callingNum = null;
    com.cisco.session.Session prevSession = com.cisco.session.Session.getSession(mapIds,false);
    if (prevSession != null) {
      if (jtapiLog.isEnabled(XDEBUG)) {
        jtapiLog.debug(XDEBUG).append("Found a session with same map id:").append(prevSession).flush();
      }
      Iterator contactIter = prevSession.getContacts();
      StringBuffer contactBuf = new StringBuffer("The session has the following contacts: ");
      while (contactIter.hasNext()) {
        Contact ctc = (Contact) contactIter.next();
        contactBuf.append("[id=").append(ctc.getId())
        .append(",implId=").append(ctc.getImplId())
        .append("] ");
        // Only the first CallImpl contact is used. The logged list stops at that contact, and null
        // is returned when there is no session or no CallImpl.
        if (ctc instanceof CallImpl) {
          callingNum = ((CallImpl) ctc).getCallingNumber();
          break;
        }
      }
      if (jtapiLog.isEnabled(XDEBUG)) {
        jtapiLog.debug(contactBuf.toString());
      }
      return callingNum;
    }
    return callingNum;
  }

  private int getOptimalAddressingMode(CiscoRouteTerminal t) {
    int optAddrMode = 0;

    try {
      // On a SocketException the static value from an earlier call is used unchanged.
      v6Addr = getIPv6Address();
    }
    catch (SocketException se) {
      jtapiLog.debug("SocketException getting IPv6 address.", se);
    }

    /* The terminal's addressing mode is used only for modes 2 and 1 and only
     * when this host has a non-link-local IPv6 address; otherwise 0.
     */
    if ((t.getIPAddressingMode() == 2
        || t.getIPAddressingMode() == 1)
        && v6Addr != null) {
       optAddrMode = t.getIPAddressingMode();
    }

    return optAddrMode;
  }

  private Inet6Address getIPv6Address()
      throws SocketException {
    InetAddress a;

    // Only the first network interface is examined
    NetworkInterface iface = (NetworkInterface) NetworkInterface.getNetworkInterfaces().nextElement();
    Enumeration en = iface.getInetAddresses();
    while (en.hasMoreElements()) {
      a = (InetAddress) en.nextElement();

      // Loopback ::1 is not link-local, so it also qualifies here.
      if (a instanceof Inet6Address && !((Inet6Address) a).isLinkLocalAddress()) {
        return (Inet6Address) a;
      }
    }

    return null;
  }

    /**
     * A port is a channel of communication between the
     * PBX and the Workflow engine.
     */
    public class Port extends JTAPICallControlChannel implements Listenable {

    /**
     * snum of the CTI Port direct number.
     *
     * Compared with address names to pick out the events that belong to this port.
     *
     * string representation of Port
     *
     * Matched against connection address names and terminal address names to find this port's
     * leg in a new call. It is also part of the executor task key.
     */
    private final String snum;

    final Provider provider;

    /**
     * the telephony Address of this Port.
     */
    final Address address;

    private final AddressCallObserver callObs;

    private final ServiceAddressObserver addrObs;

    /**
     * Reference to the {@link InCallObserverImpl} object.
     */
    InCallObserverImpl inCallObs = null;

    /**
     * UDP port number picked after the object's creation
     */
    private int udpPort = 0;

    /**
     * Holds reference to CiscoMediaTerminal associated with this port
     */
    private final CiscoMediaTerminal mediaTerm;

    private CiscoMediaCapability[] payloadSet = null;

    /**
     * reference to the call that owns this port at the moment.
     *
     * Reference to the Call running on this port
     *
     * Call on port, if any.
     *
     * This is read by the observer for stateIndex and the waiting flags, separately from the
     * observer's own final call field.
     *
     * If Port is being used for this call set the call reference.
     */
    CallImpl call = null;

    private String lastCallID = null;

    /**
     * whether the port is being disposed of.
     */
    private boolean disposing = false;

    private boolean obsolete = false;

    /**
     * This field hides the group-wide static executor of the same name. Inside
     * InCallObserverImpl, the plain name queuedExecutor resolves to this per-port field, so
     * event tasks go here and not to the static one.
     */
    private QueuedExecutor queuedExecutor = null;

    /**
     * determines the type of departure for a port
     */
    int departureType = 1;

    /**
     * Set while a transfer is started on this port; accept then keeps the route when the
     * connection is already gone.
     *
     * Set while a transfer is in progress
     */
    private boolean transferStart = false;

    /**
     * When true, a repeated CallCtlConnOfferedEv is accepted again instead of ignored. The
     * retry clears it.
     *
     * Set when accept found the connection disconnected during a transfer on this port.
     */
    private boolean acceptFailed = false;

    /**
     * ConnCreatedEv events whose trimmed call ID equals this value are ignored.
     *
     * Holds the trimmed call ID of the consult call in progress. It is cleared only after the
     * consult observer is removed on the path that reaches the final transfer.
     */
    private String consultCallMediaID = null;

    /**
     * Transfer and conference events that arrive before accept; accept replays and clears
     * them.
     */
    private ArrayList notProcessedEventList = new ArrayList();

    private long lastStateChngTime;

    /**
     * @return the lastStateChngTime
     */
    public long getLastStateChngTime() {
      return lastStateChngTime;
    }

    /**
     * @return the lastCallID
     */
    public String getLastCallID() {
      return this.lastCallID;
    }

    /**
     * @param lastCallID the lastCallID to set
     */
    public void setLastCallID(String lastCallID) {
      this.lastCallID = lastCallID;
    }

    /** Not allowed */
    @SuppressWarnings("unused")
	private Port() {
      // The final fields must be assigned even in this unused constructor.
      snum = null;
      provider = null;
      address = null;
      callObs = null;
      addrObs = null;
      mediaTerm = null;
    }

      @edu.umd.cs.findbugs.annotations.SuppressWarnings(justification = "Old Code", value = "REC_CATCH_EXCEPTION")
      private Port(Provider provider, String num)
         throws WFSubsystemException
      {
         this.provider = provider;
         this.snum = num;
         // One capability per configured RTP payload, kept at the same index as the payload list.
         // An empty payload list leaves this array empty and skips the loop.
         payloadSet = new CiscoMediaCapability[RTPPort.getRTPPayload().length];
         StringBuffer  payloadString = new StringBuffer(", payload[" + RTPPort.getRTPPayload().length + "]: ");
         int i;
         for (i=0;i < RTPPort.getRTPPayload().length;++i)
         {
            // The payload summary is built only when DEBUG is on. Otherwise the later log lines
            // carry just its header.
            if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
               if (i > 0) payloadString.append(", ");
               payloadString.append(i).append("=").append(RTPProperties.Payload.toString(RTPPort.getRTPPayload()[i]));
            }
            // Each supported payload code gets the smallest frame size of 20, 30 or 60 ms that is
            // not below rtpMaxFrameSize. For example, 20 gives 20, 25 gives 30, 45 gives 60, and
            // 61 is rejected. Values of 20 or less, including zero or negatives, all give 20.
            if (RTPPort.getRTPPayload()[i] == 4)
            {
               if (SubsystemJTAPI.rtpMaxFrameSize <= 20)
                  payloadSet[i] = new CiscoMediaCapability(4, 20);
               else
                  if (SubsystemJTAPI.rtpMaxFrameSize <= 30)
                     payloadSet[i] = new CiscoMediaCapability(4, 30);
                  else
                  if (SubsystemJTAPI.rtpMaxFrameSize  <= 60)
                     payloadSet[i] = new CiscoMediaCapability(4, 60);
                  else
                  {
                     // Thrown before the try block below, so the port is neither disposed nor
                     // wrapped in the "Unable to register" exception.
                     WFSubsystemException e = new WFSubsystemException("Unsupported max RTP frame size " +
                                                                       SubsystemJTAPI.rtpMaxFrameSize);
                     jtapiLog.log("UNABLE_REGISTER_CTIPORT", new Object[]{snum,e.getMessage(),e});
                     throw e;
                  }
            }
            else
            if (RTPPort.getRTPPayload()[i] == 2)
            {
               if (SubsystemJTAPI.rtpMaxFrameSize <= 20)
                  payloadSet[i] = new CiscoMediaCapability(2, 20);
               else
                  if (SubsystemJTAPI.rtpMaxFrameSize <= 30)
                     payloadSet[i] = new CiscoMediaCapability(2, 30);
               else
               if (SubsystemJTAPI.rtpMaxFrameSize  <= 60)
                  payloadSet[i] = new CiscoMediaCapability(2, 60);
               else
               {
                  WFSubsystemException
                                e = new WFSubsystemException("Unsupported max RTP frame size " +
                                                                       SubsystemJTAPI.rtpMaxFrameSize);
                  jtapiLog.log("UNABLE_REGISTER_CTIPORT", new Object[]{snum,e.getMessage(),e});
                  throw e;
               }
            }
            else
            if (RTPPort.getRTPPayload()[i] == 11)
            {
               if (SubsystemJTAPI.rtpMaxFrameSize <= 20)
                  payloadSet[i] = new CiscoMediaCapability(11, 20);
               else
               if (SubsystemJTAPI.rtpMaxFrameSize <= 30)
                  payloadSet[i] = new CiscoMediaCapability(11, 30);
               else
               if (SubsystemJTAPI.rtpMaxFrameSize  <= 60)
                  payloadSet[i] = new CiscoMediaCapability(11, 60);
               else
               {
                  WFSubsystemException e = new WFSubsystemException("Unsupported max RTP frame size " +
                                                                       SubsystemJTAPI.rtpMaxFrameSize);
                  jtapiLog.log("UNABLE_REGISTER_CTIPORT", new Object[]{snum,e.getMessage(),e});
                  throw e;
               }
            }
            else
            if (RTPPort.getRTPPayload()[i] == 12)
            {
               if (SubsystemJTAPI.rtpMaxFrameSize <= 20)
                  payloadSet[i] = new CiscoMediaCapability(12, 20);
               else
               if (SubsystemJTAPI.rtpMaxFrameSize <= 30)
                  payloadSet[i] = new CiscoMediaCapability(12, 30);
               else
               if (SubsystemJTAPI.rtpMaxFrameSize  <= 60)
                  payloadSet[i] = new CiscoMediaCapability(12, 60);
               else
               {
                  WFSubsystemException e = new WFSubsystemException("Unsupported max RTP frame size " +
                                                                       SubsystemJTAPI.rtpMaxFrameSize);
                  jtapiLog.log("UNABLE_REGISTER_CTIPORT", new Object[]{snum,e.getMessage(),e});
                  throw e;
               }
            }
            else
            {
               // Any payload code other than the four handled above stops construction of the
               // port.
               WFSubsystemException e = new WFSubsystemException("Unsupported system codec " +
                                                                 RTPProperties.Payload.toString(RTPPort.getRTPPayload()[i]));
               jtapiLog.log("UNABLE_REGISTER_CTIPORT", new Object[]{snum,e.getMessage(),e});
               throw e;
            }
         }

         Terminal terms[] = null;
         try
         {
            // Only the first network interface is scanned. v6Addr ends up as the last
            // non-link-local IPv6 address found there. It keeps its earlier value if there is
            // none, and because it is static every new port overwrites it. Any exception here goes
            // to the catch below and is reported as a registration failure.
            Enumeration<InetAddress>
                              e=((NetworkInterface)
                                 NetworkInterface.getNetworkInterfaces().nextElement()).
                                                                       getInetAddresses();
            InetAddress       a = null;
            while (e.hasMoreElements())
            {
               a = e.nextElement();
               if (a instanceof Inet6Address && !((Inet6Address)a).isLinkLocalAddress())
               {
                  v6Addr = (Inet6Address)a;
               }
            }
            address = provider.getAddress(snum);
            terms = address.getTerminals();
            // Null terminals, or a first terminal that is not a CiscoBaseMediaTerminal, fall
            // through to the NO_TERMINAL_OBJ failure. An empty array fails on terms[0] and is
            // reported by the catch below.
            if ((terms != null) && (terms[0] instanceof CiscoBaseMediaTerminal))
            {
               // Only the first terminal of the address is used
               mediaTerm = (CiscoMediaTerminal)terms[0];
               // The payload loop index is reused as the retry counter.
               i = 0;
               if (jtapiLog.isEnabled(LogLevels.XDEBUG5)) jtapiLog.debug().append(payloadString).flush();
               // Retry registration every 5 seconds; give up at once on provider shutdown,
               // or after more than 12 failures while the provider is in service
               while (true)
               {
                  try
                  {
                     mediaTerm.getIPAddressingMode();
                     final int ipAddressingMode = getOptimalAddressingMode();
                     if (jtapiLog.isEnabled(LogLevels.DEBUG))
                     {
                        jtapiLog.debug().append("IPaddressing Mode:" +
                                                          ipAddressingMode).flush();
                        jtapiLog.debug().append("IPv6 Address :" +
                                                        ((v6Addr == null) ? "v6 is NULL": v6Addr.getHostAddress())).flush();
                     }

                     ((CiscoBaseMediaTerminal)mediaTerm).register((ipAddressingMode==1 ? null :
                                                                                                                  localHost),
                           udpPort,
                           payloadSet,
                           2,
                           (SubsystemJTAPI.isSRTPEnabled() ? algorithIds : null),
                           (ipAddressingMode == 0 ? null : v6Addr),
                           ipAddressingMode);
                  }
                  catch (CiscoRegistrationException excp)
                  {
                     // A shutdown provider is never retried. The rethrow reaches the outer catch,
                     // which disposes the port and wraps the error.
                     if (provider.getState() == Provider.SHUTDOWN)
                     {
                        throw excp;
                     }
                     // Failures count only while the provider is in service, so an out-of-service
                     // provider is retried every 5 s without limit. In service, the 13th failure
                     // throws after 12 sleeps, about 60 s in all.
                     if (provider.getState() == Provider.IN_SERVICE)
                     {
                        i++;
                     }
                     if (i > MAX_REGISTRATION_TRIES_CTIPORT_RP)
                     {
                        throw excp;
                     }
                     if (jtapiLog.isEnabled(LogLevels.DEBUG))
                     {
                        String  failReason = null;
                        if (excp instanceof CiscoJtapiException)
                        {
                           CiscoJtapiException jtapiExcp = (CiscoJtapiException)excp;
                           failReason = jtapiExcp.getErrorName() + "[0x" +
                                                Integer.toHexString(jtapiExcp.getErrorCode()) + "]=" +
                                                            jtapiExcp.getErrorDescription();
                        }
                        jtapiLog.debug(LogLevels.DEBUG).append("Sleeping 5 secs to re-register for CTI Port: ").
                                                       append(snum).append(payloadString).
                                                       append(", max frame: ").append(SubsystemJTAPI.rtpMaxFrameSize).
                                                       append(" ms, after getting error ").append(failReason).
                                                       append(excp).flush();
                     }
                     com.cisco.executor.Thread.sleep(CTI_PORT_REGISTRATION_INTERVAL);
                     continue;
                  }
                  // Reached only after register returns without an exception.
                  break;
               }
               if (jtapiLog.isEnabled(LogLevels.DEBUG))
               {
                  jtapiLog.debug().append((SubsystemJTAPI.isSRTPEnabled() ? "Successfully registered CTI Port in SRTP Mode : ":
                                                             "Successfully registered CTI Port: ")).append(snum).append(payloadString).
                                          append(", with max frame size: ").append(SubsystemJTAPI.rtpMaxFrameSize).flush();
               }
               // Observers are attached only after registration succeeds. The call observer goes
               // on both the media terminal and the address.
               callObs = new AddressCallObserver();
               mediaTerm.addObserver(callObs);
               address.addCallObserver(callObs);
               addrObs = new ServiceAddressObserver(TAPIPortGroup.this, this);
               address.addObserver(addrObs);
               if (SubsystemJTAPI.isSRTPEnabled())
               {
                  // The filter is read, changed and set back, so the RTP key events flag takes
                  // effect only through setFilter.
                  CiscoTermEvFilter mediaFilter = (CiscoTermEvFilter) mediaTerm.getFilter();
                  mediaFilter.setRTPKeyEventsEnabled(true);
                  mediaTerm.setFilter(mediaFilter);
               }
               // Each port gets its own queued executor, named after the port number. Idle threads
               // are kept for 30000 ms.
               this.queuedExecutor = new QueuedExecutor("PORT_QEXE_" + snum, jtapiLog, new LinkedQueue());
               this.queuedExecutor.setDebugLevel(LogLevels.XDEBUG4);
               this.queuedExecutor.setKeepAliveTime(30000);
               // A newly built port always starts out of service.
               setState(Channel.OUT_OF_SERVICE);
               // This return is the only successful exit. Falling through reaches the
               // NO_TERMINAL_OBJ throw below.
               return;
            }
         }
         catch (Exception e)
         {
            String  failReason = null;
            if (e instanceof CiscoJtapiException)
            {
               failReason = ((CiscoJtapiException)e).getErrorName() + "[0x" +
                                      Integer.toHexString(((CiscoJtapiException)e).getErrorCode()) + "]=" +
                                                    ((CiscoJtapiException)e).getErrorDescription();
            }
            else
            {
               failReason = e.getMessage();
            }
            jtapiLog.log("UNABLE_REGISTER_CTIPORT", new Object[]{snum,failReason,e});
            // Every failure inside the try disposes the port before throwing.
            dispose();
            throw new WFSubsystemException("Unable to register CTI Port: " + snum,e);
         }
         jtapiLog.log("NO_TERMINAL_OBJ", new Object[]{snum});
         dispose();
         throw new WFSubsystemException("Could not get terminal object for CTI Port: " + snum);
      }

      @Override
      public void accept() throws ApplicationException
      {
         // Long.MAX_VALUE is passed as the timeout for an answer with no practical limit.
         this.accept(Long.MAX_VALUE);
      }

      @Override
      public void accept(long timeout) throws ApplicationException
      {
         // Every call-control method first checks abort, then converts a pending task interruption
         // into ApplicationInterruptedException before touching the call.
         isAborted();
         try
         {
            ApplicationTask.currentTask().isInterrupting();
         }
         catch (InterruptedException e)
         {
            throw new ApplicationInterruptedException("accept " + getContact(),e);
         }

         if (inCallObs == null)
         {
            throw new ContactInactiveException(getContact(), this, "inCallObs is null");
         }
         try
         {
            // The negative-timeout check runs only after the observer check, and its
            // IllegalArgumentException passes through unwrapped.
            if (timeout < 0)
            {
               throw new IllegalArgumentException("timeout value can not be less than zero");
            }
            inCallObs.answer(timeout);
         }
         catch (IllegalContactStateException e)
         {
            // Contact-state and channel errors are rethrown as they are. Any other
            // WFExecutionException is wrapped in a ChannelExecutionException for this port.
            throw e;
         }
         catch (ChannelExecutionException e)
         {
            throw e;
         }
         catch (WFExecutionException e)
         {
            throw new ChannelExecutionException(getContact(), this, e.getMessage(), e);
         }
      }

      @Override
      public void accept(String dest, long timeout) throws ApplicationException
      {
         isAborted();
         try
         {
            ApplicationTask.currentTask().isInterrupting();
         }
         catch (InterruptedException e)
         {
            throw new ApplicationInterruptedException("accept " + getContact(),e);
         }
         CallImpl    call = (CallImpl)this.getContact();


         if (call == null)
         {
            if (jtapiLog.isEnabled(LogLevels.DEBUG))
            {
               jtapiLog.debug("Unable to init CTI port, outbound contact is null");
            }
            // Outbound calls need a contact already assigned to this port, and that contact must
            // be in the INITIATED state.
            throw new ChannelExecutionException((CallImpl)null, this,"can't make call because the contact is null");
         }
         if (call.getState() != CallContact.INITIATED)
         {
            Exception e = new IllegalContactStateException(call, this, "can't make an outbound call in " + call.getState() + " call state");
            jtapiLog.log("MAKE_CALL_FAILED",new Object[]{call,snum,e});
            throw ((IllegalContactStateException)e);
         }
         if (jtapiLog.isEnabled(LogLevels.DEBUG))
         {
            jtapiLog.debug("CallID:" + call.getId() +
                          " Media ID:" + call.getImplId() +
                          ", CTI Port selected for outbound call: " + this);
         }
         // The route is released even when acquire fails, and the call is rejected with code 1.
         if (!call.route.acquire(this))
         {
            call.route.release(this);
            call.rejected(1);
            throw new ChannelExecutionException(call, this, "Exceeded max number of concurrent sessions for outbound route", 1);
         }
         // The call is assigned and associated before the observers are added. A failure while
         // adding observers releases the route and rejects the call with code 7.
         assign(call);
         call.associated(call.route, this, null);
         try
         {
            InCallObserverImpl    inObs = createInCallObserverImpl(call.ciscoCall, call, call.route);
            call.ciscoCall.addObserver(inObs);
            mediaTerm.addObserver(inObs);
         }
         catch (Exception e)
         {
            jtapiLog.log("UNABLE_ADD_CALL_OBSERVER", new Object[]{call,"CREATE",e});
            call.route.release(this);
            call.rejected(7);
            throw new ChannelExecutionException(call, this, "Unable to add CallObserver in Create OutBound call", 7);
         }

         try
         {
            // Unlike the other operations, this path does not check inCallObs for null before use.
            inCallObs.makeCall(dest, timeout);
         }
         catch (IllegalContactStateException e)
         {
            throw e;
         }
         catch (ChannelExecutionException e)
         {
            throw e;
         }
         catch (WFExecutionException e)
         {
            throw new ChannelExecutionException(getContact(), this, e.getMessage(), e);
         }
      }

      @Override
      public void reject() throws ApplicationException
      {
         isAborted();
         try
         {
            ApplicationTask.currentTask().isInterrupting();
         }
         catch (InterruptedException e)
         {
            throw new ApplicationInterruptedException("reject " + getContact(),e);
         }
         CallImpl    call = (CallImpl)getContact();

         // Both the observer and the contact must be present. The ContactInactiveException may
         // therefore carry a null call.
         if (inCallObs == null || call == null)
         {
            throw new ContactInactiveException(call, this, "inCallObs is null");
         }
         try
         {
            inCallObs.reject(0);
         }
         catch (IllegalContactStateException e)
         {
            throw e;
         }
         catch (ChannelExecutionException e)
         {
            throw e;
         }
         catch (WFExecutionException e)
         {
            throw new ChannelExecutionException(call, this, e.getMessage(), e);
         }
      }

      @Override
      public void hold() throws ApplicationException
      {
         isAborted();
         try
         {
            ApplicationTask.currentTask().isInterrupting();
         }
         catch (InterruptedException e)
         {
            throw new ApplicationInterruptedException("hold " + getContact(),e);
         }
         if (inCallObs == null)
         {
            throw new ContactInactiveException(getContact(), this, "inCallObs is null");
         }
         try
         {
            inCallObs.hold();
         }
         catch (IllegalContactStateException e)
         {
            throw e;
         }
         catch (ChannelExecutionException e)
         {
            throw e;
         }
         catch (WFExecutionException e)
         {
            throw new ChannelExecutionException(getContact(), this, e.getMessage(), e);
         }
      }

      @Override
      public void unhold() throws ApplicationException
      {
         isAborted();
         try
         {
            ApplicationTask.currentTask().isInterrupting();
         }
         catch (InterruptedException e)
         {
            throw new ApplicationInterruptedException("unhold " + getContact(),e);
         }
         if (inCallObs == null)
         {
            throw new ContactInactiveException(getContact(), this, "inCallObs is null");
         }
         try
         {
            // Unhold is issued only when termConnState is TERMCONN_STATE_HELD. In any other state this method
            // returns without error.
            if (inCallObs.termConnState == TERMCONN_STATE_HELD)
            {
               inCallObs.unhold();
            }
         }
         catch (IllegalContactStateException e)
         {
            throw e;
         }
         catch (ChannelExecutionException e)
         {
            throw e;
         }
         catch (WFExecutionException e)
         {
            throw new ChannelExecutionException(getContact(), this, e.getMessage(), e);
         }
      }

      @Override
      public void redirect(String dest, boolean reset) throws ApplicationException
      {
         isAborted();
         try
         {
            ApplicationTask.currentTask().isInterrupting();
         }
         catch (InterruptedException e)
         {
            throw new ApplicationInterruptedException("redirect " + getContact(),e);
         }
         if (inCallObs == null)
         {
            throw new ContactInactiveException(getContact(), this, "inCallObs is null");
         }
         try
         {
            // departureType stays at 4 only while the redirect runs, and the finally block always
            // restores 1, even on failure.
            departureType = 4;
            // The transfer precondition is checked before any redirect is issued. The call's
            // result code is then judged by checkTransferResult.
            inCallObs.checkTransferPreCondition(dest);
            int    retVal = 0;
            retVal = inCallObs.redirect(dest, dest, false, reset,null);
            checkTransferResult(retVal);
         }
         catch (IllegalContactStateException e)
         {
            throw e;
         }
         catch (ChannelExecutionException e)
         {
            throw e;
         }
         catch (WFExecutionException e)
         {
            throw new ChannelExecutionException(getContact(), this, e.getMessage(), e);
         }
        finally
         {
            departureType = 1;
         }
      }

      @Override
      public void redirect(String dest, String origCalledAddr) throws ApplicationException
      {
         isAborted();
         try
         {
             ApplicationTask.currentTask().isInterrupting();
         }
         catch (InterruptedException e)
         {
             throw new ApplicationInterruptedException("redirect " + getContact(), e);
         }
         if (inCallObs == null)
         {
             throw new ContactInactiveException(getContact(), this, "inCallObs is null");
         }
         try
         {
             departureType = 4;
             inCallObs.checkTransferPreCondition(dest);
             int retVal = 0;
             // This variant never resets and forwards origCalledAddr. The other overload passes
             // null for it.
             retVal = inCallObs.redirect(dest, dest, false,  false, origCalledAddr);
             checkTransferResult(retVal);
         }
         catch (IllegalContactStateException e)
         {
             throw e;
         }
         catch (ChannelExecutionException e)
         {
             throw e;
         }
         catch (WFExecutionException e)
         {
             throw new ChannelExecutionException(getContact(), this, e.getMessage(), e);
         }
	      finally
         {
            departureType = 1;
         }
      }

      @Override
      public void blindTransfer(String dest) throws ApplicationException
      {
         isAborted();
         try
         {
            ApplicationTask.currentTask().isInterrupting();
         }
         catch (InterruptedException e)
         {
            throw new ApplicationInterruptedException("blindTransfer " + getContact(),e);
         }
         if (inCallObs == null)
         {
            throw new ContactInactiveException(getContact(), this, "inCallObs is null");
         }
         try
         {
            inCallObs.checkTransferPreCondition(dest);
            int    retVal = 0;
            // useBlindTransfer selects a real transfer (departureType 5) or a redirect
            // (departureType 4). The finally block resets it to 1 either way.
            if (SubsystemJTAPI.useBlindTransfer)
            {
               departureType = 5;
               retVal = inCallObs.transfer(dest, dest);
            }
            else
            {
               departureType = 4;
               retVal = inCallObs.redirect(dest, dest, false, false,null);
            }
            checkTransferResult(retVal);
         }
         catch (IllegalContactStateException e)
         {
            throw e;
         }
         catch (ChannelExecutionException e)
         {
            throw e;
         }
         catch (WFExecutionException e)
         {
            throw new ChannelExecutionException(getContact(), this, e.getMessage(), e);
         }
         finally
         {
           departureType = 1;
         }
      }

      @Override
      public void takeBackAndTransfer(String dest, long timeout) throws ApplicationException
      {
         isAborted();
         try
         {
            ApplicationTask.currentTask().isInterrupting();
         }
         catch (InterruptedException e)
         {
            throw new ApplicationInterruptedException("takeBackAndTransfer " + getContact(),e);
         }
         if (inCallObs == null)
         {
            throw new ContactInactiveException(getContact(), this, "inCallObs is null");
         }
         try
         {
            // departureType is 6 for the duration of the take-back, including the precondition
            // check, and is reset to 1 in the finally block.
            departureType = 6;
            inCallObs.checkTransferPreCondition(dest);
            int    retVal = 0;
            retVal = inCallObs.takeBackAndTransfer(dest, timeout);
            checkTransferResult(retVal);
         }
         catch (IllegalContactStateException e)
         {
            throw e;
         }
         catch (ChannelExecutionException e)
         {
            throw e;
         }
         catch (WFExecutionException e)
         {
            throw new ChannelExecutionException(getContact(), this, e.getMessage(), e);
         }
         finally
         {
            departureType = 1;
         }
      }

        public void announcement(Playable prompt)
                throws ApplicationException {
            // Checks run in a fixed order: abort state, then pending task interrupts, then the
            // observer. No treatment is attempted on a port with no InCallObserverImpl attached.
            isAborted();
            try {
                // A pending interrupt must stop the announcement before any call control is done.
                // The InterruptedException is rethrown as an ApplicationInterruptedException
                // tagged with the contact.
                ApplicationTask.currentTask().isInterrupting();
            } catch (InterruptedException e) {
                throw new ApplicationInterruptedException(
                        "announcement " + getContact(), e);}
            if (inCallObs == null) {
                throw new ContactInactiveException(getContact(), this,
                    "inCallObs is null");
            }
            try {
                // The announcement path sets departureType to 2 only while it runs. The finally
                // block puts it back to 1 on every exit, including exceptions.
                departureType = 2;
                // The precondition check receives the prompt's string form, while transfers pass
                // the destination.
                inCallObs.checkTransferPreCondition(prompt.toString());
                int retVal = inCallObs.applyAudioTreatment(prompt);

                // The observer reports failure through an int result rather than an exception, so
                // the result is checked here.
                checkTransferResult(retVal);
            } catch (IllegalContactStateException e) {
                throw e;
            } catch (ChannelExecutionException e) {
                throw e;
            } catch (WFExecutionException e) {
                throw new ChannelExecutionException(getContact(), this,
                    e.getMessage(), e);
            }finally{
                departureType = 1;
            }
        }

        /**
         * Transfers the call to dest. A '>' in dest separates the destination from digits sent
         * after it.
         */
        public void consultTransfer(String dest, long timeout, int criteria)
                throws ApplicationException {
            isAborted();
            try {
                //
                // Need to disallow transfer if interrupts are pending!
                //
                ApplicationTask.currentTask().isInterrupting();
            } catch (InterruptedException e) {
                throw new ApplicationInterruptedException(
                        "consultTranfer " + getContact(), e);//$NON-NLS-1$ TRANSLATION NOT REQUIRED.
            }
            if (inCallObs == null) {
                throw new ContactInactiveException(getContact(), this,
                    "inCallObs is null");
            }
            try {
                // Transfers use departureType 3 for the duration of the call, and the finally
                // block resets it to 1.
                departureType = 3;
                inCallObs.checkTransferPreCondition(dest);

                // Only the first '>' splits the string. For example, "1000>22>3" gives destination
                // "1000" and digits "22>3".
                int i = dest.indexOf('>');
                int retVal = 0;

                if (i == -1) {
                    retVal = inCallObs.transfer(dest, timeout, criteria);
                } else {
                    String digits = dest.substring(i + 1);
                    dest = dest.substring(0, i);
                    retVal = inCallObs.transfer(dest, digits, timeout, criteria,null);
                }

                checkTransferResult(retVal);
            } catch (IllegalContactStateException e) {
                throw e;
            } catch (ChannelExecutionException e) {
                throw e;
            } catch (WFExecutionException e) {
                throw new ChannelExecutionException(getContact(), this,
                    e.getMessage(), e);
            }finally{
               departureType = 1;
            }
        }

        /**
         * The variant with a destination prompt never splits dest on '>'. It passes null digits
         * and the prompt to the observer.
         */
        public void consultTransfer(String dest, Playable destPrompt,long timeout, int criteria)
                throws ApplicationException {
            isAborted();
            try {
                //
                // Need to disallow transfer if interrupts are pending!
                //
                ApplicationTask.currentTask().isInterrupting();
            } catch (InterruptedException e) {
                throw new ApplicationInterruptedException(
                        "consultTranfer " + getContact(), e);//$NON-NLS-1$ TRANSLATION NOT REQUIRED.
            }
            if (inCallObs == null) {
                throw new ContactInactiveException(getContact(), this,
                    "inCallObs is null");
            }
            try {
                departureType = 3;
                inCallObs.checkTransferPreCondition(dest);
                int retVal = 0;
                retVal = inCallObs.transfer(dest, null, timeout, criteria,destPrompt);

                checkTransferResult(retVal);
            } catch (IllegalContactStateException e) {
                throw e;
            } catch (ChannelExecutionException e) {
                throw e;
            } catch (WFExecutionException e) {
                throw new ChannelExecutionException(getContact(), this,
                    e.getMessage(), e);
            }finally{
               departureType = 1;
            }
             
        }

        /**
         * Transfers the call to the agent extension of resource. The resource is recorded on the
         * call before the transfer and cleared again if any exception leaves this method.
         */
        public void connect(User resource,
                            long timeout,
                            int criteria)
                throws ApplicationException {
            isAborted();
            // The capability is read before the interrupt check because the interrupt handler
            // needs the agent extension.
            AgentCapability ac = (AgentCapability) resource.getCapability(
                AgentCapability.class);
            try {
                //
                // Need to disallow transfer if interrupts are pending!
                //
                ApplicationTask.currentTask().isInterrupting();
            } catch (com.cisco.app.ApplicationInterruption e) {
                // A resource interruption raised for the same user this connect targets is
                // expected and is cleared so the connect can go on. The user IDs are compared
                // case-insensitively. Any other interruption aborts the connect.
                if(e instanceof ResourceInterruption){
                    
                    ResourceInterruption resourceInterr = (ResourceInterruption) e;
                    
                    String userId = resourceInterr.getUserId();
                    
                    if (jtapiLog.isEnabled(DEBUG)) {
                        jtapiLog.debug(DEBUG).append(
                          "Resource Available interruption happended for userId : " + userId)//$NON-NLS-1$
                          .append(e).flush();
                    }
                    if (jtapiLog.isEnabled(DEBUG)) {
                        jtapiLog.debug(DEBUG).append(
                          "userId to which connect is attempted : " + resource.getId())//$NON-NLS-1$
                          .append(e).flush();
                    }
                    
                    /*
                     * Match the userId for which the interruption happened with the
                     * resourceId to which connect is attempted.
                     * if match - clear the interruption.
                     */
                    if(userId.equalsIgnoreCase(resource.getId())){
                        if (jtapiLog.isEnabled(DEBUG)) {
                            jtapiLog.debug(DEBUG).append(
                                "clearing the resource Available interrupt as the user matches with the one being connected to")//$NON-NLS-1$
                                .append(e).flush();
                        }
                        e.clear();
                    }else{
                        if (jtapiLog.isEnabled(DEBUG)) {
                            jtapiLog.debug(DEBUG).append(
                                "Not clearing the resource Available interrupt as the user DOES NOT match with the one being connected to")//$NON-NLS-1$
                                .append(e).flush();
                        }
                        handleApplicationInterruptionDuringConnect(resource, ac, e);    
                    }
                    
                    
                }else{
                    handleApplicationInterruptionDuringConnect(resource, ac, e);

                }
            } catch (InterruptedException e) {
                throw new ApplicationInterruptedException(
                        "connect " + getContact(), e);//$NON-NLS-1$ TRANSLATION NOT REQUIRED.
            }
            if (inCallObs == null) {
                throw new ContactInactiveException(getContact(), this,
                    "inCallObs is null");
            }
            try {
                String dest = ac.getExtension();
                
                // Exactly one leading backslash is dropped. For example, "\1001" becomes "1001",
                // and "\\1001" becomes "\1001".
                if ( dest.startsWith("\\" ) )
                {
                    String newStr = dest.substring( 1 ) ;
                    jtapiLog.debug( "Agent " + ac.getUser().getId() + " Extension contains '\\' at the start, ignoring that character : Original Extension=[" + dest + "]  New =[" + newStr +  "]" ) ;
                    dest = newStr ;
                }
                ((CallImpl)getContact()).setResource(resource);
                inCallObs.checkTransferPreCondition(dest);

                int retVal = inCallObs.transfer(dest, timeout, criteria);
                checkTransferResult(retVal);
            } catch (IllegalContactStateException e) {
                CallImpl thisCall = (CallImpl)getContact();
                if(thisCall!=null){
                    thisCall.setResource(null);
                }
                throw e;
            } catch (ChannelExecutionException e) {
                CallImpl thisCall = (CallImpl)getContact();
                if(thisCall!=null){
                    thisCall.setResource(null);
                }
                throw e;
            } catch (ApplicationException e) {
                CallImpl thisCall = (CallImpl)getContact();
                if(thisCall!=null){
                    thisCall.setResource(null);
                }
                throw e;
            } catch (WFExecutionException e) {
                CallImpl thisCall = (CallImpl)getContact();
                if(thisCall!=null){
                    thisCall.setResource(null);
                }
                throw new ChannelExecutionException(getContact(), this,
                    e.getMessage(), e);
            }
        }

        /**
         * Always rethrows e. The resource is set only around transferFailed and is null again
         * afterwards, so a failed connect never leaves it on the call.
         */
        private void handleApplicationInterruptionDuringConnect(User resource, AgentCapability ac, ApplicationInterruption e) 
            throws ApplicationInterruption{
                CallImpl thisCall = (CallImpl)getContact();
                if (thisCall != null) {
                    thisCall.setResource(resource);
                    if (jtapiLog.isEnabled(DEBUG)) {
                        jtapiLog.debug(DEBUG).append(inCallObs!=null ? inCallObs.getIDs() : "CallID:"+thisCall.getId()+" MediaID:"+thisCall.getImplId()).append(
                            " connect is interrupted by ").append(e).flush();//$NON-NLS-1$ TRANSLATION NOT REQUIRED.
                    }
                    // The extension passed here is the raw one, without the backslash stripping
                    // done in connect.
                    thisCall.transferFailed(ac.getExtension(), 7);
                    thisCall.setResource(null);
                }
                throw e;
            }
        

        /**
         * Can run on a thread that has no current ApplicationTask. In that case the task is looked
         * up through the observer's task ID.
         */
        public void disconnect()
                throws ApplicationException {
            isAborted();
            try {
                ApplicationTask atask;
                if ((atask = ApplicationTask.currentTask()) == null) {
                    if (inCallObs != null && inCallObs.task != null) {
                        if (jtapiLog.isEnabled(DEBUG)) {
                            jtapiLog.debug().append("Could not get reference to current task.").
                            append(" So trying to access task through incallobs. ").append(getContact()).flush();
                        }
                        atask = ApplicationTask.getTask(inCallObs.task.getId());
                    } else {
                        if (jtapiLog.isEnabled(DEBUG)) {
                            jtapiLog.debug().append("Could not get reference to current task.").
                            append("inCallObs is null.Throwing ContactInactiveException").flush();
                        }
                        // With no current task and no observer task there is nothing to check
                        // interrupts against, so the contact is treated as inactive.
                        throw new ContactInactiveException(getContact(), this,
                                "inCallObs is null. Cannot access the task");
                    }
                }
                atask.isInterrupting();
            } catch (InterruptedException e) {
                throw new ApplicationInterruptedException(
                        "disconnect " + getContact(), e);//$NON-NLS-1$ TRANSLATION NOT REQUIRED.
            }
            // Checked again because the observer may be present even when the current task was
            // found directly.
            if (inCallObs == null) {
                throw new ContactInactiveException(getContact(), this,
                    "inCallObs is null");
            }
            try {
                inCallObs.disconnect();
            } catch (IllegalContactStateException e) {
                throw e;
            } catch (ChannelExecutionException e) {
                throw e;
            } catch (WFExecutionException e) {
                throw new ChannelExecutionException(getContact(), this,
                    e.getMessage(), e);
            }
        }

        /** The Terminate step: the call is disconnected without treatment. */
        @Override
        public void terminate() throws ApplicationException {
            disconnect();
        }

        /**
         * Treatment 0 does a plain disconnect with no precondition check. Other treatments are
         * checked using their string name first.
         */
        public void disconnect(int treatment)
                throws ApplicationException {
            isAborted();
            try {
                ApplicationTask atask;
                if ((atask = ApplicationTask.currentTask()) == null) {
                    if (inCallObs != null && inCallObs.task != null) {
                        if (jtapiLog.isEnabled(DEBUG)) {
                            jtapiLog.debug().append("Could not get reference to current task.").
                            append(" So trying to access task through incallobs. ").
                            append(getContact()).flush();
                        }
                        atask = ApplicationTask.getTask(inCallObs.task.getId());
                    } else {
                        if (jtapiLog.isEnabled(DEBUG)) {
                            jtapiLog.debug().append("Could not get reference to current task.").
                            append("inCallObs is null.Throwing ContactInactiveException").flush();
                        }
                        throw new ContactInactiveException(getContact(), this,
                                "inCallObs is null. Cannot access the task");
                    }
                }
                atask.isInterrupting();
            } catch (InterruptedException e) {
                throw new ApplicationInterruptedException(
                    "disconnect with treatment " + getContact(), e);
            }
            if (inCallObs == null) {
                throw new ContactInactiveException(getContact(), this,
                    "inCallObs is null");
            }
            try {
                String extn = null;
                // The treatment name is computed before the branch, so it is also computed for
                // treatment 0 even though it goes unused there.
                String treatmentStr = CallContact.Treatment.toString(treatment);
                if (treatment == 0) {
                    inCallObs.disconnect();
                    return;
                }
                else {
                    inCallObs.checkTransferPreCondition(treatmentStr);
                    inCallObs.disconnect(treatment);
                }

            } catch (IllegalContactStateException e) {
                throw e;
            } catch (ChannelExecutionException e) {
                throw e;
            } catch (WFExecutionException e) {
                throw new ChannelExecutionException(getContact(), this,
                    e.getMessage(), e);
            }
        }

        protected void init() {
            super.init();
        }

        /**
         * Cleans up only outbound calls. It detaches the observer from the Cisco call and brings
         * the port's membership in the call's route back in line with its service state.
         */
        protected void abort(ApplicationException reason) {
            super.abort(reason);

            CallImpl call = (CallImpl) getContact();

            // inbound CallImpls are not handled here
            if (call == null || call.isInbound()) {
                return;
            }

            // remove the observer
            if (call.ciscoCall != null && inCallObs != null) {
                call.ciscoCall.removeObserver(inCallObs);
            }

            // remove this port from its associated route if previously
            // applied/acquired, or add it back
            if (call.route != null) {
                // An in-service port that is active for the route is released. An out-of-service
                // port, whether pending or actual, that is not active is acquired back so it can
                // be recovered once it returns to service.
                if (call.route.isActiveFor(this) &&
                    getPendingState() != Channel.OUT_OF_SERVICE &&
                    getState() != Channel.OUT_OF_SERVICE) {
                    // remove if active and not OUT_OF_SERVICE (pending or real)
                    call.route.release(this);
                } else if (!call.route.isActiveFor(this) &&
                           (getPendingState() == Channel.OUT_OF_SERVICE ||
                            getState() == Channel.OUT_OF_SERVICE)) {
                    // add back if OUT_OF_SERVICE (pending or real) and not active
                    // it later may return to service and can be re-aquired
                    if (jtapiLog.isEnabled(DEBUG)) {
                        jtapiLog.debug().append("call.abort() acquire ").append(this)
                                .append(" for ")
                                    .append(call.route).append(", so it can be recovered later, ")
                                    .append(call)
                                    .flush();
                    }
                    // If the acquire fails, recovery is retried later instead of the port being
                    // dropped from the route.
                    if (!call.route.acquire(this)) {
                        // if failed to acquire, for whatever reason,
                        // try again in 10 seconds
                        if (jtapiLog.isEnabled(DEBUG)) {
                            jtapiLog.debug("Failed to acquire " + this + " for " +
                                            call.route + ". Recover it in 10 seconds");
                        }
                        delayedPortRecovery(this, call.route);
                    }
                }
            }
        }

        /**
         * A port is identified by its number string.
         */
        public Object getImplId() {
            return getNumberStr();
        }

        /**================================================**
         **                                                **
         ** The code below here assigns and unassigns      **
         ** Port objects to Call objects. In addition,     **
         ** the code lazily creates and attaches inbound   **
         ** observers (InCallObserverImpl).                **
         **                                                **
         **================================================**/
        final synchronized void assign(CallImpl call) {
            // The last call ID is recorded only on assignment. Unassigning with null keeps the
            // previous value.
            if (call != null) {
                setLastCallID(call.getImplId().toString());
            }

            // Setting the call to null frees the port. If a dispose was requested while the port
            // was in use, the dispose happens at this point.
            this.call = call;

            if (disposing && call == null) {
                disposing = true;
                try {
                    // The dispose is run on the shared executor, so it executes outside this
                    // port's monitor. If the executor is interrupted, the failure is only logged
                    // and the port stays undisposed.
                    executor.execute("DISPOSE:" + snum, new Runnable() {
                        public void run() {
                            dispose();
                        }
                    });
                } catch (InterruptedException e) {
                    /**@add.mnemonic UNABLE_DISPOSE_CTIPORT */
                    jtapiLog.log("UNABLE_DISPOSE_CTIPORT",
                                 new Object[] {snum, e});
                }
            }
        }

        /**
         * A null connection leaves the observer's existing connectionObject unchanged. The
         * observer is always stored, even when no call is assigned yet.
         */
        private final synchronized void setInCallObserver(
                InCallObserverImpl inCallObs, CallControlConnection connection) {
            this.inCallObs = inCallObs;
            if (this.inCallObs != null) {
                if (connection != null) {
                    this.inCallObs.connectionObject = connection;
                }
                // detect if a RTP channel is established. if it is not yet,
                // a dummy RTP channel is established on the associated Call obj
                if (call == null) {
                    return;
                }

                // If the call is already inactive, the observer is kept without a dialog channel,
                // RTP controller or DTMF receiver.
                try {
                    this.inCallObs.dialogChannel = (DialogChannel) call.getChannel(DialogChannel.class);
                } catch (ContactInactiveException e) {
                    return;
                }
                // A DTMF receiver is always taken from the dialog channel. An RTP controller is
                // taken only when that channel is an RTPDialogChannel.
                if (this.inCallObs.dialogChannel != null) {
                    if (this.inCallObs.dialogChannel instanceof RTPDialogChannel) {
                        this.inCallObs.rtpController = ((RTPDialogChannel)
                            this.inCallObs.dialogChannel).getController();
                    }
                    this.inCallObs.dtmfInReceiver =
                        this.inCallObs.dialogChannel.getDTMFReceiver(this.inCallObs.dtmfOutReceiver);
                } else {
                    try {
                        // A call without a dialog channel gets a NullRTPDialogChannel added, so
                        // the observer still has a controller and a DTMF receiver.
                        this.inCallObs.dialogChannel = new
                                NullRTPDialogChannel();
                        if (this.inCallObs.dialogChannel != null) {
                            // The observer holds the null channel before it is added. If the add
                            // fails, only the failure is logged, and the observer keeps that
                            // channel without a controller or DTMF receiver.
                            call.addChannel(this.inCallObs.dialogChannel);
                            if (jtapiLog.isEnabled(DEBUG)) {
                                jtapiLog.debug("A dummy RTP dialog channel is added to " +
                                        call);
                            }
                            this.inCallObs.rtpController =
                                    ((RTPDialogChannel) this.inCallObs.dialogChannel).getController();
                            this.inCallObs.dtmfInReceiver = this.inCallObs.
                                    dialogChannel.getDTMFReceiver(this.inCallObs.
                                    dtmfOutReceiver);
                        }
                    } catch (ChannelExecutionException ee) {
                        /**@ add.mnemonic ADD_CHANNEL_FAIL */
                        jtapiLog.log("ADD_CHANNEL_FAIL", new Object[] {
                                NullRTPDialogChannel.class,
                                                     new Integer(call.getId()),
                                                     call.getImplId(),
                                                     call.getContactClass(),
                                                     call.getType(), ee});
                    } catch (MissingChannelException ee) {
                        /**@ add.mnemonic ADD_CHANNEL_FAIL */
                        jtapiLog.log("ADD_CHANNEL_FAIL", new Object[] {
                                NullRTPDialogChannel.class,
                                                     new Integer(call.getId()),
                                                     call.getImplId(),
                                                     call.getContactClass(),
                                                     call.getType(), ee});
                    }
                }
            }
        }

        /**
         * resets the inCallObserver to null.
         */
        final synchronized void resetInCallObserver() {
            inCallObs = null;
        }

        /**
         * Creates an observer for the given call and route and attaches it to this port with no
         * connection.
         */
        private synchronized InCallObserverImpl
                createInCallObserverImpl(CiscoCall ciscoCall, CallImpl call,
                                         Route route) {
            InCallObserverImpl inObs = new InCallObserverImpl(ciscoCall, call,
                route);

            setInCallObserver(inObs, null);
            return inObs;
        }

        /**
         * Drops the connections on this CTI Port.
         * @param allConnections if set will drop all connections *without*
         *  consideration of the connection of the InCallObserver, and
         *  force clears the call connections of the port.
         * @return <code>true</code> if connections have been dropped else
         * returns <code>false</code>.
         */
        synchronized boolean dropAnyConnections(boolean allConnections) {
            // Stays false when the address is null, when the address reports no connections, or
            // when every connection belongs to the observer.
            boolean retVal = false;
            if (address != null) {
                Connection[] conns = address.getConnections();
                if (conns != null) {
                    StringBuffer connList = new StringBuffer();
                    for (int i = 0; i < conns.length; i++) {
                        // the observer's own connection is kept unless
                        // all connections are requested
                        if (allConnections || inCallObs == null ||
                            inCallObs.connectionObject != conns[i]) {
                            if (i > 0) {
                                connList.append(",");
                            }
                            connList.append(conns[i].toString());
                            try {
                                conns[i].disconnect();
                            } catch (InvalidStateException e) {
                                int connState = conns[i].getState();
                                // Disconnect failures are not logged when the connection is in
                                // either DISCONNECTED state.
                                if (connState != CallControlConnection.DISCONNECTED &&
                                    connState != Connection.DISCONNECTED) {
                                    /**@add.mnemonic CALL_CONTROL_INVAL_STATE*/
                                    jtapiLog.log("CALL_CONTROL_INVAL_STATE",
                                                 new Object[] {
                                                 conns[i].toString(),
                                                 "DISCONNECT",
                                                 new Integer(connState),
                                                 getCCNExceptionDetails(e), e});
                                }
                            } catch (Exception e) {
                                int connState = conns[i].getState();
                                if (connState != CallControlConnection.DISCONNECTED &&
                                    connState != Connection.DISCONNECTED) {
                                    /**@add.mnemonic DISCONNECT_FAILED*/
                                    jtapiLog.log("DISCONNECT_FAILED",
                                                 new Object[] {
                                                 conns[i].toString(),
                                                 getCCNExceptionDetails(e), e});
                                }
                            }
                            // A dropped connection counts even if its disconnect threw.
                            retVal = true;
                        }
                    }

                    // A force clear needs a CiscoAddress. On any other Address, allConnections
                    // only disables the skip for the observer's connection.
                    if (allConnections && address instanceof CiscoAddress) {
                        CiscoAddress ciscoAddress = (CiscoAddress) address;
                        try {
                            ciscoAddress.clearCallConnections();
                            if (jtapiLog.isEnabled(DEBUG)) {
                                jtapiLog.debug(toShortString() + " Force cleared the connection on the port.");
                            }
                        } catch (PrivilegeViolationException e) {
                            if (jtapiLog.isEnabled(DEBUG)) {
                                jtapiLog.debug(toShortString() + " Error while clearing connections on port.",
                                        e);
                            }
                        } catch (PlatformException p) {
                            if (jtapiLog.isEnabled(DEBUG)) {   
                                jtapiLog.debug(toShortString() + " Error while clearing connections on port. " +
                                        getCCNExceptionDetails(p), p);
                            }
                        }
                    }

                    if (retVal && jtapiLog.isEnabled(LogLevels.XDEBUG)) {
                        jtapiLog.debug(LogLevels.XDEBUG).append(toShortString()).
                        append(" dropAnyConnections(").
                        append(allConnections).append(") -").
                        append(" Conns dropped: ").
                        append(connList).
                        append(", retVal:").append(retVal).
                        append(", call=").append(call).flush();
                    }
                    return retVal;
                }
            }
            return retVal;
        }

        /**
         * recover a port; first attempt to recover the call (cleanup as well
         * recording state changes),
         *
         * @return true if the call is successfully recovered
         */
        final synchronized boolean recover(boolean force) {
            // An obsolete port is never recovered, even when forced, and its call and in-call
            // observer are left untouched.
            if (obsolete) {
                return false;
            }
            if (!force) {
                if (isActive()) {
                    return false;
                }
                // when port has no call on it but it has some connections, we'd better wait a few seconds
                if (jtapiLog.isEnabled(XDEBUG)) {
                    StringBuffer callID = new StringBuffer();
                    if (call != null) {
                        callID.append("CallID: ").append(call.getId()).append(", MediaID: ").append(call.getImplId()).append(", State: ").append(call.getState().getName()).append(", unforced recovery of ").append(toShortString());
                    }
                    Connection[] conns = address.getConnections();
                    if (conns != null) {
                        callID.append(" has ").append(conns.length).append(" connection: ");
                        for (int i = 0; i < conns.length; i++) {
                            if (i > 0) {
                                callID.append(",");
                            }
                            callID.append(" [").append(i).append("]= ").append(conns[i].toString());
                        }
                        jtapiLog.debug(XDEBUG).append(callID).flush();
                    } else {
                        jtapiLog.debug(XDEBUG).append(callID).append(" has 0 connection").flush();
                    }
                }

                jtapiLog.debug(XDEBUG).append("before delay in port.recover(false) for ").append(toShortString()).append(", call=").append(call).flush();
                // Call and observer are captured before the wait so the code can tell afterwards
                // whether a different call arrived on the port while the monitor was released.
                CallImpl backupCall = call;
                InCallObserverImpl backupInCallObs = inCallObs;

                // wait() releases this port's monitor, so dispose(), clear() and the registration
                // retry task can run during these 5 seconds, and a notify on the port ends the
                // wait early. An interrupt is ignored and recovery carries on.
                try {
                    wait(5000); // 5 secs
                } catch (java.lang.InterruptedException e) {
                }
                // always print the port infor after the wait for debug purpose
                if (jtapiLog.isEnabled(XDEBUG)) {
                    jtapiLog.debug(XDEBUG).append("after delay in port.recover(false) for ").append(toShortString()).append(", call=").append(call).flush();
                }

                // Any non-null connection array ends the attempt, even one of length 0. The port
                // keeps its call and observer and is tried again on a later pass.
                if (address != null) {
                    Connection[] conns = address.getConnections();
                    if (conns != null) {
                        if (jtapiLog.isEnabled(DEBUG)) {
                            StringBuffer connID = new StringBuffer();
                            connID.append(" still has ").append(conns.length).append(" connection: ");
                            for (int i = 0; i < conns.length; i++) {
                                if (i > 0) {
                                    connID.append(",");
                                }
                                connID.append(" [").append(i).append("]= ").append(conns[i].toString()).append(" - recover " + "the port in next iteration of CTI Port Recovery Thread");
                            }
                            jtapiLog.debug(toShortString() + connID);
                        }
                        return false;
                    }
                }

                // A new call arrived during the wait. If the old call is no longer active, only
                // its observer is detached and the port is left for a later pass. If there was no
                // old call, or it is still active, recovery continues with the new call.
                if (call != null && !((call.equals(backupCall)))) {
                    if (jtapiLog.isEnabled(XDEBUG)) {
                        jtapiLog.debug(XDEBUG).append("The call on the port is not the same as 5 seconds ago ").append(toShortString()).append(", call=").append(call).append(", backupCall=").append(backupCall).flush();
                    }
                    if (backupCall != null && !(backupCall.isActive())) {
                        if (jtapiLog.isEnabled(XDEBUG)) {
                            jtapiLog.debug(XDEBUG).append("The call on the port is active so not cleaning up the call ").append(toShortString()).append(", backupCall=").append(backupCall).flush();
                        }
                        // if the call is not active and not the same as the backup call that was
                        // there 5sec ago, remove the inCallObserver from the call

                        if (backupCall.ciscoCall != null) {
                            try {
                                backupCall.ciscoCall.removeObserver(backupInCallObs);
                                if (jtapiLog.isEnabled(XDEBUG)) {
                                    jtapiLog.debug(XDEBUG).append("Successfully removed call observer from ").append(toShortString()).append(", backupCall=").append(backupCall).flush();
                                }
                            } catch (Exception e) {
                                if (jtapiLog.isEnabled(XDEBUG)) {
                                    jtapiLog.debug(XDEBUG).append("Exception while removing call observer from ").append(toShortString()).append(", backupCall=").append(backupCall).append(e.toString()).flush();
                                }
                            }
                        } else {
                            if (jtapiLog.isEnabled(XDEBUG)) {
                                jtapiLog.debug(XDEBUG).append("CiscoCall for backupCall is null ").append(toShortString()).append(", backupCall=").append(backupCall).flush();
                            }
                        }
                        return false;
                    }
                }

            }
            // A forced recovery arrives here directly, skipping the active check, the delay and
            // the connection check. If the call refuses to recover, the call and observer stay in
            // place and false is returned.
            if (call != null) {
                if (!call.recover(force)) {
                    return false;
                }
            } else if (inCallObs != null) {
                // no call on the port, but clean up the in-call observer anyway
                inCallObs.cleanUpCall();
                // reset call transfer flag on port recovery
                inCallObs.transferStart = false;
                // reset conference flag on port recovery
                inCallObs.conferenceStart = false;
            }
            if (jtapiLog.isEnabled(XDEBUG) && force) {
                jtapiLog.debug(XDEBUG, "forced recovery of " + toShortString() + ", call=" + call);
            }
            // clean up inCallObs and call
            inCallObs = null;
            call = null;

            return true;
        }

        final void safeRecover(final boolean force) throws InterruptedException {
            // Recovery runs on the shared pooled executor, so the caller neither takes this port's
            // monitor nor waits out the 5-second delay in recover(). The boolean result is
            // discarded.
            TAPIPortGroup.executor.execute("SAFE_RECOVER:" + snum, new Runnable() {
                @Override
                public void run() {
                    recover(force);
                }

            });
        }
        
        private final void obsolete() {
            obsolete = true;
        }

        /**
         * Removes the observers, unregisters the media terminal and moves the
         * port to the DISPOSED state; deferred while a call is active.
         */
        protected final synchronized void dispose() {
            // While a call is on the port, disposal is only flagged. Observers, state and
            // registration are left as they are until a later disposal runs with no call.
            if (call != null) { // call active, handle later
                disposing = true;
                return;
            }
            udpPort = 0;
            // Failure to remove the address observers is only logged, so the port still moves to
            // DISPOSED and the media terminal is still unregistered.
            try {
                // Cisco extension
                if ((address != null) && (callObs != null)) {
                    address.removeCallObserver(callObs);
                }
                if ((address != null) && (addrObs != null)) {
                    address.removeObserver(addrObs);
                }
            } catch (Exception e) {
                if (jtapiLog.isEnabled(DEBUG)) {
                    jtapiLog.debug("Exception encountered: " + e);
                }
            }

            try {
                // Both the pending and the current state are checked so an already disposed or
                // disposing port is not set again. The force flag makes the DISPOSED state
                // pending.
                if (getPendingState() != Channel.DISPOSED && getState() != Channel.DISPOSED) {
                    if (jtapiLog.isEnabled(XDEBUG)) {
                        jtapiLog.debug(XDEBUG).append("Setting CTI Port ").append(snum).append(" to pending DISPOSED state").flush();
                    }
                    this.setState(Channel.DISPOSED, true/* force */);
                }

                // if media terminal is used
                if (mediaTerm != null) {
                    if (callObs != null) {
                        mediaTerm.removeObserver(callObs);
                    }
                    // Only a registration made by this application is undone, leaving
                    // registrations made elsewhere in place.
                    if (mediaTerm.isRegisteredByThisApp()) {
                        jtapiLog.debug("unregister Media Terminal");
                        mediaTerm.unregister();
                    }
                }
                if (jtapiLog.isEnabled(DEBUG)) {
                    jtapiLog.debug().append("Removing CTI Port: ").append(snum).flush();
                }
            } catch (Exception e) {
                jtapiLog.log("CTIPORT_REMOVE_OBSERVER", new Object[]{snum,e});
            } finally {
                // Cleared even when unregistering throws, so a disposed port never keeps an
                // in-call observer.
                inCallObs = null;
            }
        }
        
         /**
          * The provider argument is not used, and the result is always true.
          */
         private final synchronized boolean clear(Provider provider) {
            udpPort = 0;
            inCallObs = null;
            return true;
        	
        }

        private final void checkTransferResult(int retVal) throws ChannelExecutionException {
            // Maps a transfer result to a ChannelExecutionException code: 3→7, 1→4, 4→5, 2→6,
            // 5→10. Any other value, including 0, returns normally.
            switch (retVal) {
                case 3:
                    throw new ChannelExecutionException(getContact(),
                            this,
                            "transfer unsuccessful",
                            7);

                case 1:
                    throw new ChannelExecutionException(getContact(),
                            this,
                            "transfer busy",
                            4);

                case 4:
                    throw new ChannelExecutionException(getContact(),
                            this,
                            "transfer ring no answer",
                            5);

                case 2:
                    throw new ChannelExecutionException(getContact(),
                            this,
                            "transfer invalid extn",
                            6);

                case 5:
                    throw new ChannelExecutionException(getContact(),
                            this,
                            "transfer call forwarded",
                            10);
                default:
                    break;
            }
        }

        protected void finalize() throws Throwable {
            udpPort = 0;
            inCallObs = null;
        }

        public final CallContact getActiveCall() {
            return call;
        }

        public final Route getActiveRoute() {
            // The field is read once so the null check and the getRoute() call see the same object
            // while another thread changes the call.
            CallImpl c = call;
            return c == null ? null : c.getRoute();
        }

        public final String getNumberStr() {
            return snum;
        }

        protected final Address getAddress() {
            return address;
        }

        public final boolean isObsolete() {
            return obsolete;
        }

        public final InCallObserver getInCallObserver() {
            return inCallObs;
        }

        public String toString() {
            return "TP[" + paramString() + "]";
        }

        public String toShortString() {
            return "TP[id=" + getId() + ",implId=" + getImplId() + ",state=" + getState() + "]";
        }

        public void setServiceState(Channel.State service) {
            // Locks the whole group rather than this port, so state changes are serialized across
            // all ports in the group.
            synchronized (TAPIPortGroup.this) {
                if (jtapiLog.isEnabled(DEBUG)) {
                    jtapiLog.debug("Port.setServiceState() to " + service + " for " + toString());
                }
                setState(service);
                lastStateChngTime = System.currentTimeMillis();
            }
        }

        // Puts the port into a pending OUT_OF_SERVICE state, kept apart from
        // setServiceState() which sets the state directly.
        public void setOOSPendingState() {
            synchronized (TAPIPortGroup.this) {
                if (jtapiLog.isEnabled(DEBUG)) {
                    jtapiLog.debug("Port.setOOSPendingState() " + " for " + toString());
                }
                // The state becomes pending, unlike setServiceState(), which applies it directly.
                setState(Channel.OUT_OF_SERVICE, true); // 2nd param set to true for pending state
            }
            lastStateChngTime = System.currentTimeMillis();
        }

        // uses the Cisco specific CiscoTerminal and CiscoAddress extensions
        private void setPortToIdle(Route route, String ids) {
            Terminal[] ts = null;
            // Only the first terminal is examined. When the address has no terminals, nothing is
            // logged and the state-change time is left unchanged.
            if ((address != null) && ((ts = address.getTerminals()) != null) && (ts.length != 0)) { // full terminal register has one terminal for each address
                CiscoTerminal ct = (CiscoTerminal)ts[0];
                if ((ct != null) && (ct.getState() == CiscoTerminal.IN_SERVICE)) {
                    // Existing connections are force-cleared only on a CiscoAddress. Otherwise the
                    // port keeps its current state but is still logged as recovered.
                    if ((address.getConnections() == null) || (address.getConnections().length == 0)) {
                        setServiceState(Channel.IDLE);
                    } else if (address instanceof CiscoAddress) {
                        CiscoAddress ciscoAddr = (CiscoAddress)address;
                        try {
                            ciscoAddr.clearCallConnections();
                            setServiceState(Channel.IDLE);
                            if (jtapiLog.isEnabled(DEBUG)) {
                                jtapiLog.debug(toShortString() + " Force cleared the connection on the port.");
                            }
                        } catch (PrivilegeViolationException e) {
                            if (jtapiLog.isEnabled(DEBUG)) {
                                jtapiLog.debug(toShortString() + " Error while clearing connections" + " on port.", e);
                            }
                        }
                    }
                } else {
                    jtapiLog.debug(toShortString() + " CiscoTerminal is null or CiscoTerminal is not IN_SERVICE. " + "CiscoTerminal = " + ct);
                }

                // The route must not be null, because its active port count goes into the log
                // entry.
                jtapiLog.log("RECOVER_CTI_RP", new Object[]{snum,toShortString(),ids,new Integer(route.getNumActivePorts())});

                lastStateChngTime = System.currentTimeMillis();
            } else { // port recovered but still in OOS
                if (jtapiLog.isEnabled(DEBUG)) {
                    jtapiLog.debug(toShortString() + " is recovered, but it is still in OOS");
                }
            }
        }

        // IP addressing mode of the media terminal (1 or 2) if an IPv6 address is available, else 0
        private int getOptimalAddressingMode() {
            int ipAddressingMode = 0;

            // Both modes 1 and 2 need an IPv6 address. Without one the result is 0 and
            // registration uses the IPv4 address only. The media terminal must not be null.
            if (((mediaTerm.getIPAddressingMode() == 2 || mediaTerm.getIPAddressingMode() == 1)) && v6Addr != null) {
                ipAddressingMode = mediaTerm.getIPAddressingMode();
            }
            return ipAddressingMode;
        }

        /**
         * Listens for call events on the port's address. It handles connection creation inline and
         * passes offers and transfers to the executor.
         */
        private class AddressCallObserver implements CallControlCallObserver, CiscoTerminalObserver, CiscoSynchronousObserver {

            @Override
            public void terminalChangedEvent(TermEv[] eventList) {
                // The event list must not be null. Each registration failure in it is handed to
                // its own queued task.
                for (int i = 0; i < eventList.length; i++) {
                    jtapiLog.debug("Received Event :" + eventList[i].getClass().getName());
                    if (eventList[i] instanceof CiscoTermRegistrationFailedEv) {
                        // Register failed code could be received in asynch or syn
                        // event handler. If we do not do the work in another thread
                        // and block in the event handler, we will block the later
                        // register work from asynch to synch handling. Therefore,
                        // we do the work in another thread and immediately return.
                        final TermEv termEv = eventList[i];

                        try {
                            TAPIPortGroup.queuedExecutor.execute("TERM_REGISTER_FAILED:" + snum, new Runnable() {
                                @Override
                                public void run() {
                                    // Runs while holding the port monitor, and sleep() below does
                                    // not release it. During the retries, which can take about a
                                    // minute, recover(), dispose() and clear() on this port block.
                                    synchronized (Port.this) {
                                        if (jtapiLog.isEnabled(DEBUG)) {
                                            jtapiLog.debug(DEBUG).append(toShortString()).append(" receives CiscoTermRegistrationFailedEv").flush();
                                        }
                                        // retry only on the race condition and on unknown error codes
                                        String err = null;
                                        boolean retry = false;
                                        // Only the race-condition code and unrecognised codes are
                                        // retried. The listed conflict codes are logged once and
                                        // registration is abandoned.
                                        switch (((CiscoTermRegistrationFailedEv) termEv).getErrorCode()) {
                                            case 6:
                                                err = "Terminal was already registered with media termination type NONE";
                                                break;
                                            case 7:
                                                err = "Terminal was already registered with media termination type STATIC";
                                                break;
                                            case 8:
                                                err = "Terminal was already registered with media termination type DYNAMIC";
                                                break;
                                            case 10:
                                                err = "Terminal was already registered with different media capability";
                                                break;
                                            case 19:
                                                err = "Terminal was registered with different IP Addressing Capability";
                                                break;
                                            case 11:
                                                err = "Terminal registration has got in race condition, will try re-registering it again";
                                                retry = true;
                                                break;
                                            default:
                                                err = "Cisco Terminal Registration Failed default case";
                                                retry = true;
                                                break;
                                        }
                                        jtapiLog.log("UNABLE_REGISTER_CTIPORT", new Object[]{snum,err});
                                        if (retry) {
                                            // The counter grows only while the provider is
                                            // IN_SERVICE. Failures in any other state except
                                            // SHUTDOWN are retried every 5 seconds with no limit.
                                            // In service, the 13th counted failure gives up after
                                            // 12 sleeps, about 60 seconds plus the time spent
                                            // registering.
                                            int i = 0;
                                            Terminal term = (Terminal) ((CiscoTermRegistrationFailedEv) termEv).getTerminal();
                                            while (true) {
                                                try {
                                                    // The addressing mode is re-read on every attempt so
                                                    // each retry uses the media terminal's current mode.
                                                    int ipAddressingMode = getOptimalAddressingMode();
                                                    // mode 1: no IPv4 address; mode 0: no IPv6 address; 2 = asynchronous registration
                                                    ((CiscoBaseMediaTerminal) term).register(ipAddressingMode == 1 ? null : localHost, udpPort, payloadSet, 2, SubsystemJTAPI.isSRTPEnabled() ? algorithIds : null, (ipAddressingMode == 0) ? null : v6Addr, ipAddressingMode);
                                                } catch (PrivilegeViolationException e) {
                                                    // A privilege failure is not retried, because
                                                    // repeating the same registration cannot change the
                                                    // outcome.
                                                    jtapiLog.log("UNABLE_REGISTER_CTIPORT", new Object[]{snum,e.getMessage(),e});
                                                    return;
                                                } catch (CiscoRegistrationException excp) {
                                                    String failReason = null;
                                                    if (excp instanceof CiscoJtapiException) {
                                                        CiscoJtapiException jtapiExcp = (CiscoJtapiException) excp;
                                                        failReason = jtapiExcp.getErrorName() + "[0x" + Integer.toHexString(jtapiExcp.getErrorCode()) + "]=" + jtapiExcp.getErrorDescription();
                                                    }
                                                    // Once the provider is shut down, further attempts
                                                    // cannot succeed, so the loop stops whatever the
                                                    // retry count.
                                                    if (provider.getState() == Provider.SHUTDOWN) {
                                                        StringBuffer errStr = new StringBuffer("Provider is shutdown, ");
                                                        if (excp instanceof CiscoJtapiException) {
                                                            errStr.append(failReason);
                                                        } else {
                                                            errStr.append(excp.getMessage());
                                                        }
                                                        jtapiLog.log("UNABLE_REGISTER_CTIPORT", new Object[]{snum,errStr.toString(),excp});
                                                        return;
                                                    }
                                                    // retries are only counted while the provider is in service
                                                    if (provider.getState() == Provider.IN_SERVICE) {
                                                        i++;
                                                    }
                                                    if (i > MAX_REGISTRATION_TRIES_CTIPORT_RP) {
                                                        jtapiLog.log("UNABLE_REGISTER_CTIPORT", new Object[]{snum,"exceeds retry limit, error:" + failReason,excp});
                                                        return;
                                                    }
                                                    if (jtapiLog.isEnabled(DEBUG)) {
                                                        jtapiLog.debug(DEBUG).append("Sleeping 5 secs to re-register for CTI Port: ").append(snum).append(", after getting error ").append(failReason).append(excp).flush();
                                                    }
                                                    try {
                                                        com.cisco.executor.Thread.sleep(CTI_PORT_REGISTRATION_INTERVAL); // sleep 5 secs
                                                        continue;
                                                    } catch (InterruptedException e) {
                                                        jtapiLog.log("UNABLE_REGISTER_CTIPORT", new Object[]{snum,"sleep interrupted",e});
                                                        return;
                                                    }
                                                }
                                                if (jtapiLog.isEnabled(DEBUG)) {
                                                    jtapiLog.debug().append(SubsystemJTAPI.isSRTPEnabled() ? "Successfully re-registered CTI Port in SRTP Mode : " : "Successfully re-registered CTI Port: ").append(snum).flush();
                                                }
                                                return;
                                            }
                                        }
                                    }
                                } // run()
                            });
                        } catch (InterruptedException e) {
                            // If queuing the task is interrupted, this registration failure is
                            // only logged and is never retried.
                            jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[]{((CiscoTermRegistrationFailedEv) termEv).getTerminal(),"TERM REGISTER FAILED "+termEv,e});
                        }
                    }
                }
            }

            public void callChangedEvent(CallEv[] eventList)
            {

                for (int i = 0; i < eventList.length; i++)
                {
                    // ConnCreatedEv
                    if (eventList[i].getID() == 106)
                    {
                        // Posted only when the CallImpl is waiting for this event, so unsolicited
                        // ConnCreatedEv events never reach the message queue.
                        if (call != null && call.isWaitingForConnCreated())
                        {                            
                            jtapiLog.debug(LogLevels.DEBUG, "Posting ConnCreatedEv received for CTI Port " + snum + " to the msgQ");
                            inCallObs.getMsgQ().post(new CallMessageConnCreated(call));
                        }
                        
                        
                        ConnEv connEv = (ConnEv) eventList[i];
                        CiscoConnection conn = (CiscoConnection) connEv.getConnection();
                        Address addr = conn.getAddress();
                        CiscoCall ciscoCall = (CiscoCall) conn.getCall();
                        // Reads the field once, so the null check, the arrival type and the
                        // setters below all act on the same CallImpl even if the field is
                        // reassigned.
                        CallImpl callcontact = call;                        
                       
                        if(callcontact == null)
                        {
                        	jtapiLog.debug(LogLevels.DEBUG, "AddressCallObserver:ConnCreatedEv: call contact is null");
                        	// Each return in this branch leaves callChangedEvent entirely, so
                        	// later events in the same batch and the summary log at the end are
                        	// not handled.
                        	return;
                        }
                        int aType = callcontact.getArrivalType();
                                               
                        // outbound arrival type
                        if( aType == 8 )
                        {
                            jtapiLog.debug(LogLevels.XDEBUG, "AddressCallObserver:ConnCreatedEv: Outbound call");

                            if (! snum.equals(addr.getName()))
                            {
                                jtapiLog.debug(LogLevels.XDEBUG,"AddressCallObserver:ConnCreatedEv: returning since this ConnCreated event is for the remote endpoint");                              
                                jtapiLog.debug(LogLevels.XDEBUG, "snum = " + snum + ", addr.getName = " + addr.getName());
                                return;
                            }
                            
                        }
                      
                        String cid =   ciscoCall.getCallID().toString().trim();                        
                                              
                        //if this conn created is for the consult call - ignore it
                        if(consultCallMediaID != null && consultCallMediaID.compareTo(cid) == 0)
                        {                             
                        	jtapiLog.debug(LogLevels.XDEBUG, "AddressCallObserver:ConnCreatedE\t returning since this ConnCreated event is for a consult call");
                            return;
                        }

                        
                            
                        String protocolCallRef = null;   
                        // If the address has no terminals, protocolCallRef stays null and null is
                        // stored below. Only the first terminal is used.
                        Terminal[] terminals = addr.getTerminals();
                        if (terminals != null)
                        {
                            jtapiLog.debug(LogLevels.XDEBUG, "AddressCallObserver:ConnCreatedEv: Just before GetCallConnUniqueID");
                            protocolCallRef = TAPIPortGroup.this.getCallConnUniqueID(conn, terminals[0]);
                        }
                        
                        jtapiLog.debug().append("AddressCallObserver:ConnCreatedEv: Protocol Call Ref = ").append(protocolCallRef).flush();

                        // Outbound calls store the reference as the destination side. All other
                        // arrival types store it as the originating side.
                        if( aType == 8 )            
                        {            	
                            callcontact.setDestProtocolCallRef(protocolCallRef);
                            jtapiLog.debug("Set the DestProtocolCallRef to " + protocolCallRef);
                        }
                        else
                        {
                        	callcontact.setOrigProtocolCallRef(protocolCallRef);
                            jtapiLog.debug("Set the OrigProtocolCallRef to " + protocolCallRef);
                        }
                    }
                    // TermConnCreatedEv
                    else if (eventList[i].getID() == 116)
                    {
                        // As with ConnCreatedEv, the event is posted only while the CallImpl is
                        // waiting for it.
                        if (call != null && call.isWaitingForTermConnCreated())
                        {
                            jtapiLog.debug(LogLevels.DEBUG, "Posting TermConnCreatedEv received for CTI Port " + snum + " to the msgQ");
                            inCallObs.getMsgQ().post(new CallMessageTermConnCreated(call));
                        }
                    }
                    // CallCtlConnOfferedEv
                    else if (eventList[i].getID() == 211)
                    {
                        CallControlConnection conn = (CallControlConnection) ((ConnEv) eventList[i]).getConnection();
                        // Only offers to this port's own address are handled. Offers seen for
                        // other parties of the call are ignored.
                        if (snum.equals(conn.getAddress().getName()))
                        {
                            // Timing is measured only when XDEBUG5 is enabled and a redirect time
                            // was recorded. For example, a current time of 5000 ms and an
                            // afterRedirectTimer of 4200 give 800 ms.
                            if (jtapiLog.isEnabled(XDEBUG5) && call!=null && call.afterRedirectTimer !=0)
                                call.connOfferedTime = System.currentTimeMillis()-call.afterRedirectTimer;
                                                        
                            final CallControlConnection connection = conn;
                            final CiscoCallEv callEv = (CiscoCallEv)eventList[i];
                            try
                            {
                                // Handling runs through the shared executor instead of the JTAPI
                                // observer thread. execute can throw InterruptedException, which
                                // is caught below.
                                executor.execute("CALL_CONN_OFFERED:" + snum, new Runnable(){
                                    public void run()
                                    {
                                        // Locks the Port so that this handling never overlaps the
                                        // transfer start and end runnables, which take the same
                                        // lock.
                                        synchronized(Port.this)
                                        {
                                        	String origCallId;
                                			if (call != null){
                                				origCallId = String.valueOf(call.getId());
                                			}
                                			else{
                                				origCallId = "?";
                                			}
                                            // This local CiscoCall shadows the Port field for the
                                            // rest of the block, so "call" here is the JTAPI call
                                            // and "Port.this.call" is the CallImpl.
                                            CiscoCall call = (CiscoCall) connection.getCall();
                                            CiscoCallID callID = call.getCallID();
                                            Address trpAddr = call.getLastRedirectedAddress();
                                            if(jtapiLog.isEnabled(DEBUG))
                                                jtapiLog.debug().append("CallID: ").append(origCallId).
                                                append(", MediaID: ").append(callID).
                                                append(" CallCtlConnOfferedEv received for CTI Port: ").
                                                append(connection.getAddress().getName()).
                                                append(", lastRedirectedAddress: ").
                                                append(trpAddr != null ? trpAddr.getName() : null).
                                                flush();
                                                                                                
                                            // A redirected offer that arrives with no CallImpl for
                                            // this port is turned away.
                                            if( (Port.this.call == null) && (trpAddr != null) )
                        					{	
                            					jtapiLog.log("ACTIVE_CALL_REJECTED", new Object[] {origCallId, callID, snum});
                            					reject(call, connection);
                            				
                            					return ;
                        					}
                        					 
                        					// Without a last redirected address there is no route
                        					// name to look up, so the offer cannot be routed.
                        					if(trpAddr == null)
                        					{                            					
                            					jtapiLog.log("NULL_LAST_REDIRECTED_ADDR", new Object[] {origCallId, callID, snum});
                            					reject(call, connection);
                            				    
                            					return ;
                        					}
                        					
                        					// ignore a repeated ConnOfferedEv once the call has been accepted,
                        					// unless the accept on the earlier one failed
                        					 if(Port.this.call !=null && Port.this.call.isConnOfferedAlready() && acceptFailed == false)
                        					 {
                        					 	 if(jtapiLog.isEnabled(DEBUG))
                                                 	jtapiLog.debug().append("CallID: ").append(origCallId).
                                                 	append(", MediaID: ").append(callID).
                                                 	append(" ignoring CallCtlConnOfferedEv, since it has been accepted").
                                                	append((inCallObs != null && inCallObs.ciscoConsultCall != null) ?
                                                            " on "+inCallObs.ciscoConsultCall.getCallID() : "").
                                                 	flush();   
                        					 	return;                    					
                        					 }
                        					 
                            				
                            				String routeAddr = trpAddr.getName();
                                            Route route = TAPIPortGroup.this.getRoute(routeAddr);
                            				
                            				// This is the retry path. The flag is cleared so that
                            				// only a new failure allows another retry, and the
                            				// route stored on the call replaces the one just
                            				// looked up.
                            				if(Port.this.call !=null && Port.this.call.isConnOfferedAlready() && acceptFailed == true)
                            				{
                            					if(jtapiLog.isEnabled(DEBUG))
                                                 	jtapiLog.debug().append("CallID: ").append(origCallId).
                                                 	append(", MediaID: ").append(callID).
                                                 	append(" received second CallCtlConnOfferedEv, not ignoring it as accept on the first CallCtlConnOfferedEv had failed.").
                                                 	flush(); 

                            					acceptFailed = false;
                            					route = Port.this.call.route;
                            				}
                                            
                                            if (route == null)
                                            {
                                                if(jtapiLog.isEnabled(DEBUG))
                                                    jtapiLog.debug().append("CallID: ").append(origCallId).
                                                    append(", MediaID: ").append(callID).
                                                    append(" AddressCallObserver, Rejecting call, ").
                                                    append("CTI Route Point: ").append(routeAddr).
                                                    append(" does not exists in route table").
                                                    flush();
                                                reject(call, connection);
                                                
                                                // Port.this.call is non-null here, because both
                                                // null-related cases returned above inside the same
                                                // lock on Port.
                                                Port.this.call.rejected(12);
                                                return;
                                            }

                                            // The route must list this port as active before it
                                            // can be given the call.
                                            if (!route.isActiveFor(Port.this))
                                            {
                                                if(jtapiLog.isEnabled(DEBUG))
                                                    jtapiLog.debug().append("CallID: ").append(origCallId).
                                                    append(", MediaID: ").append(callID).
                                                    append(" Rejecting call for CTI Route Point: ").append(routeAddr).
                                                    append(" CTI Port: ").append(snum).
                                                    append(" is not on active list").
                                                    flush();                                                
                                                reject(call, connection);

                                                Port.this.call.rejected(12);
                                                return;
                                            }

                                            // The route may refuse the port even when the port is
                                            // active.
                                            if (!route.acceptsFor(Port.this))
                                            {
                                                if(jtapiLog.isEnabled(DEBUG))
                                                    jtapiLog.debug().append("CallID: ").append(origCallId).
                                                    append(", MediaID: ").append(callID).
                                                    append(" Rejecting call for CTI Route Point: ").append(routeAddr).
                                                    append(" as requested by route").
                                                    flush();
                                                // Only this rejection releases the route for the
                                                // port. The other rejections happen before the route
                                                // has accepted this port.
                                                route.release(Port.this);                                                
                                                reject(call, connection);
                                                
                                                Port.this.call.rejected(21);
                                                return;
                                            }
                                            
                                            // Marked before accepting, so a repeated
                                            // CallCtlConnOfferedEv is dropped by the check above
                                            // unless acceptFailed is true at that moment.
                                            Port.this.call.setConnOfferedAlready(true);
                                            
                                            int retVal = accept(call, connection, route, callEv);

                                            // Cleared whatever accept returned. A return value of
                                            // -1 is only reflected in the log line below.
                                            transferStart = false;
                                            if(jtapiLog.isEnabled(DEBUG))
                                                jtapiLog.debug().append("CallID: ").append(origCallId).
                                                append(", MediaID: ").append(callID).
                                                append(" Accepting call for CTI Route Point: ").append(routeAddr).
                                                append(" on CTI Port: ").append(snum).
                                                append((retVal == -1) ? " failed" : "").
                                                append(", ciscoCause=").append(callEv.getCiscoCause()).
                                                flush();
                                        }
                                    }

					                                              
                                });
                            }
                            catch (InterruptedException e)
                            {
                            	// The offer is only logged when queuing is interrupted. No accept
                            	// or reject is attempted.
                            	String origCallId;
                            	if (call != null){
                            		origCallId = String.valueOf(call.getId());
                        		}
                        		else{
                        			origCallId = "?, conn="+conn.toString();
                        		}
                                jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] {origCallId, "CONN OFFERED", e});
                            }
                        }
                    }
                    // CiscoTransferStartEv
                    else if (eventList[i].getID() == 1073754118)
                    {
                        try
                        {
                            final CiscoCallEv callEv = (CiscoCallEv)eventList[i];
                            
                            // Set right away on the observer thread, before the queued runnable
                            // runs. The flag is cleared again only after an accept in the
                            // CallCtlConnOfferedEv handling.
                            transferStart = true;
                                                                               
                            executor.execute("CALL_TRANSFER_START:" + snum, new Runnable(){
                                public void run()
                                {
                                    synchronized(Port.this)
                                    {
                                        if(inCallObs != null) {
                                            if(jtapiLog.isEnabled(DEBUG))
                                                jtapiLog.debug().append(inCallObs.getIDs()).
                                                append(", got CiscoTransferStartEv event on the AddressCallObserver, posting it to InCallObserver.").
                                                append(" Port.this.transferStart = "+transferStart).
                                                flush();
                                            inCallObs.processCiscoCallEv(callEv);
                                        }
                                        else {
                                            // With no InCallObserver the event is kept in
                                            // notProcessedEventList instead of being dropped.
                                            notProcessedEventList.add(callEv);
                                            if(jtapiLog.isEnabled(DEBUG))
                                                jtapiLog.debug().
                                          		  append("CallID:?"+" MediaId:"+
                                          		  		((CiscoCall)callEv.getCall()).getCallID()).
                                                append(", got CiscoTransferStartEv event on the AddressCallObserver, ").
                                                append("InCallObserver is null.").
                                                append(" Port.this.transferStart = "+transferStart).
                                                append(", notProcessedEventList = "+notProcessedEventList).
                                                flush();
                                        }
                                    }
                                }
                            });
                        }
                        catch (InterruptedException e)
                        {
                        	String origCallId;
                        	if (call != null){
                        		origCallId = String.valueOf(call.getId());
                    		}
                    		else{
                        		CallControlConnection conn = (CallControlConnection) ((ConnEv) eventList[i]).getConnection();
                    			origCallId = "?, conn="+conn.toString();
                    		}
                            jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] {origCallId, "CONN TRANSFER START", e});
                        }
                    }
                    // CiscoTransferEndEv
                    else if (eventList[i].getID() == 1073754117)
                    {
                        try
                        {
                            final CiscoCallEv callEv = (CiscoCallEv)eventList[i];
                            // Same handling as the transfer start, except that transferStart is
                            // left unchanged.
                            executor.execute("CALL_TRANSFER_END:" + snum, new Runnable(){
                                public void run()
                                {
                                    synchronized(Port.this)
                                    {
                                        if(inCallObs != null) {
                                            if(jtapiLog.isEnabled(DEBUG))
                                                jtapiLog.debug().append(inCallObs.getIDs()).
                                                append(", got CiscoTransferEndEv event on the AddressCallObserver, posting it to InCallObserver.").
                                                append(" Port.this.transferStart = "+transferStart).
                                                flush();
                                            inCallObs.processCiscoCallEv(callEv);
                                        }
                                        else {
                                            notProcessedEventList.add(callEv);
                                            if(jtapiLog.isEnabled(DEBUG))
                                                jtapiLog.debug().
                                          		  append("CallID:?"+" MediaId:"+
                                          		  	((CiscoCall)callEv.getCall()).getCallID()).
                                                append(", got CiscoTransferEndEv event on the AddressCallObserver, ").
                                                append("InCallObserver is null.").
                                                append(" Port.this.transferStart = "+transferStart).
                                                append(", notProcessedEventList = "+notProcessedEventList).
                                                flush();
                                        }
                                    }
                                }
                            });
                        }
                        catch (InterruptedException e)
                        {
                        	String origCallId;
                        	if (call != null){
                        		origCallId = String.valueOf(call.getId());
                    		}
                    		else{
                        		CallControlConnection conn = (CallControlConnection) ((ConnEv) eventList[i]).getConnection();
                    			origCallId = "?, conn="+conn.toString();
                    		}
                            jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] {origCallId, "CONN TRANSFER END", e});
                        }
                    }
                }

                // The batch summary is built on the executor and only when DEBUG is enabled. It is
                // skipped whenever a branch above has returned.
                if (jtapiLog.isEnabled(DEBUG))
                {
                    final CallEv[] evList = eventList;
                    try
                    {
                        executor.execute("CALL_EVENT_LOG:" + snum, new Runnable(){
                            public void run()
                            {
                                StringBuffer buff = new StringBuffer(100);
                                if(inCallObs != null)
                                    buff.append(inCallObs.getIDs());
                                buff.append(" Got ");
                                for (int i = 0; i < evList.length; i++)
                                    buff.append(evList[i] + ", ");
                                buff.append(" events on the AddressCallObserver.");
                                jtapiLog.debug().append(buff.toString()).flush();
                            }
                        });
                    }
                    catch (InterruptedException e)
                    {
                        jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] {"CONN EVENT LOG", e});
                    }
                }
            }


            /**
             * Rejects the offered connection and swallows any failure, so callers continue as if
             * the reject succeeded. The CiscoCall is used only for its media ID in the log text.
             */
            private void reject(CiscoCall call, CallControlConnection connection)
            {
            	String origCallId;
        		// Reads the field once, so the null check and the getId call see the same object.
        		CallImpl c = Port.this.call;
    			if (c != null){
    				origCallId = String.valueOf(c.getId());
    			}
    			else{
    				origCallId = "?";
    			}
                String concatId = "CallID:" + origCallId +                                        
                                        " MediaId:" + call.getCallID();
                try
                {
                    connection.reject();
                }
                catch(InvalidStateException e)
                {
                    // The state is read after the failure, so a reject that came too late because
                    // the call had already ended is not logged.
                    int connectionState = connection.getState();
                    
                    // not logged when the connection is already disconnected
                    if ((connectionState != CallControlConnection.DISCONNECTED) && (connectionState != Connection.DISCONNECTED))
                    {
                        jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[] {concatId, "REJECT", Integer.valueOf(connectionState), TAPIPortGroup.getCCNExceptionDetails(e), e});
                    }
                }
                catch (Exception e)
                {
                    int connectionState = connection.getState();
                    
                    if ((connectionState != CallControlConnection.DISCONNECTED) && (connectionState != Connection.DISCONNECTED))
                    {
                        jtapiLog.log("CALL_CONTROL_EXCEPTION", new Object[] {concatId, "REJECT", TAPIPortGroup.getCCNExceptionDetails(e), e});
                    }
                }
            }

			/**
			 * Returns 0 when the connection was accepted, and -1 on any failure after the call has
			 * been rejected or left to a transfer in progress.
			 */
			@edu.umd.cs.findbugs.annotations.SuppressWarnings(justification = "Old Code", value = "REC_CATCH_EXCEPTION")
			private int
			accept(CiscoCall call, CallControlConnection connection,
					Route route, CiscoCallEv callEv) {
				// "?" is logged when the port has no call yet.
				String origCallId = "?";
				// The port's current call is read once, and that same value is used for the whole
				// accept.
				CallImpl c = Port.this.call;
				if (c != null){
					origCallId = String.valueOf(c.getId());
				}
				String concatId = "CallID:" + origCallId + 
					" MediaId:" + call.getCallID();

				// The observer swap, the accept and the replay of queued events run while holding
				// the port's lock, so other code that locks the port never sees them half done.
				synchronized (Port.this) {
				long beforeAcceptTimer = 0;
				if (jtapiLog.isEnabled(XDEBUG5)) {
					beforeAcceptTimer = System.currentTimeMillis();
				}
				// The in-call observer is added before this address observer is removed, so the
				// call always has an observer for this port.
				InCallObserverImpl inObs =
					new InCallObserverImpl(call, Port.this.call, route);
				try {
					call.addObserver(inObs);
					setInCallObserver(inObs, connection);
					call.removeObserver(this);
				}
				catch(Exception e) {
					jtapiLog.log("UNABLE_ADD_CALL_OBSERVER", 
							     new Object[] {concatId, "ACCEPT", e});
					// With a port call present, a disconnect is tried first; only if it throws is
					// the call marked rejected and the route released here.
					if (inObs != null && c != null) {
						try {
							c.rejecting(21);
							inObs.disconnectCall(0);
				
						} catch (WFExecutionException ee) {
							c.rejected(21);
							route.release(Port.this);
						}
					} else if (c != null) {
					
						c.rejected(21);
						route.release(Port.this);
					
					}
					
                	if (jtapiLog.isEnabled(DEBUG)) {
                		jtapiLog.debug()
                			.append("CallID: " + origCallId +
                				", MediaID: " + call.getCallID() +
                				" AddressCallObserver, CTI Route Point: " + route.getNumberStr() + 
                            " Number of current sessions: " + route.getNumActivePorts())
                            .flush();
                	}
					return -1;
				}

				try {
					connection.accept();

					if (jtapiLog.isEnabled(XDEBUG5)) {
						c.afterAcceptTimer = System.currentTimeMillis();
						c.setConnAcceptTime(
							c.afterAcceptTimer - beforeAcceptTimer);
					}
					// Cause 505 forces arrival type 14, which the log reports as a blind transfer;
					// a call already of type 14 is left as is.
					if(callEv.getCiscoCause()== 505 && 
					   c.getArrivalType() != 14  ) {
						if (jtapiLog.isEnabled(DEBUG)) {
							jtapiLog.debug(DEBUG)
								.append(concatId)
								.append(" changing the arrival type from ")
								.append(CallContact.Arrival.toString(c.getArrivalType()))
								.append(" to BLIND TRANSFER")
								.flush();
						}
						c.arrivalType = 14;
					}
					/*
					 * Process the transfer and conference events that were
					 * queued on this port before the connection was accepted.
					 */
					ArrayList eventsToBeProcessed = Port.this.notProcessedEventList;
					// Only transfer and conference start and end events are replayed, and only
					// when their original or final call matches this call. Others are logged and
					// skipped.
					if(eventsToBeProcessed.size() > 0) {
						if (jtapiLog.isEnabled(DEBUG)) {
							jtapiLog.debug(DEBUG)
								.append("POSTevDbg: Original Call = "+origCallId+", CallId = "+call.getCallID()+" eventsToBeProcessed = " + eventsToBeProcessed)
								.flush();
						}
						for(int i=0; i < eventsToBeProcessed.size(); i++) {
							try {
								// Each event ID below is cast to the event class named in its
								// branch; a mismatched ID would throw and be caught below.
								CiscoCallEv ev = (CiscoCallEv)eventsToBeProcessed.get(i);
								CiscoCallID s_origCid = null;
								CiscoCallID s_finalCid = null;
								String s_event = "";
								switch (ev.getID()) {
								case 1073754118:
									s_event = "CiscoTransferStartEv";
									s_origCid = ((CiscoCall)((CiscoTransferStartEv)ev).getTransferredCall()).getCallID();
									s_finalCid = ((CiscoCall)((CiscoTransferStartEv)ev).getFinalCall()).getCallID();
									break;
								case 1073754117:
									s_event = "CiscoTransferEndEv";
									s_origCid = ((CiscoCall)((CiscoTransferEndEv)ev).getTransferredCall()).getCallID();
									s_finalCid = ((CiscoCall)((CiscoTransferEndEv)ev).getFinalCall()).getCallID();
									break;
								case 1073754115:
									s_event = "CiscoConferenceStartEv";
									s_origCid = ((CiscoCall)((CiscoConferenceStartEv)ev).getConferencedCall()).getCallID();
									s_finalCid = ((CiscoCall)((CiscoConferenceStartEv)ev).getFinalCall()).getCallID();
									break;
								case 1073754114:
									s_event = "CiscoConferenceEndEv";
									s_origCid = ((CiscoCall)((CiscoConferenceEndEv)ev).getConferencedCall()).getCallID();
									s_finalCid = ((CiscoCall)((CiscoConferenceEndEv)ev).getFinalCall()).getCallID();
									break;

								default:
									if (jtapiLog.isEnabled(DEBUG)) {
										jtapiLog.debug(DEBUG)
											.append("POSTevDbg: Original Call = "+origCallId+", CallId = "+call.getCallID()+"Recevied a different and will not post it  " + ev.getID())
											.flush();
									}
									continue;
								}
								if (jtapiLog.isEnabled(DEBUG)) {
									jtapiLog.debug(DEBUG)
										.append("POSTevDbg: Original Call = "+origCallId+", CallId = "+call.getCallID()+" Event that needs to be posted = "+s_event+" Event was meant for call: OrigEventCall:" + s_origCid + ", FinalEventCall:"+s_finalCid).flush();
								}
								if((call.getCallID() == s_origCid) || (call.getCallID() == s_finalCid)) {
									if (jtapiLog.isEnabled(DEBUG)) {
										jtapiLog.debug(DEBUG)
											.append("POSTevDbg: Original Call = "+origCallId+", CallId = "+call.getCallID()+"POSTING event = "+s_event+" Because event was  meant for current call. Event Calls: OrigEventCall:" + s_origCid + 
													", FinalEventCall:"+s_finalCid).flush();
									}
									inObs.processCiscoCallEv(ev);
								}
								else {
									if (jtapiLog.isEnabled(DEBUG)) {
										jtapiLog.debug(DEBUG)
											.append("POSTevDbg: Original Call = "+origCallId+", CallId = "+call.getCallID()+"Will NOT post event = "+s_event+" Because event was not meant for current call. Event Calls: OrigEventCall:" + s_origCid + 
													", FinalEventCall:"+s_finalCid).flush();
									}
								}
							}
							catch(Exception e) {
								if (jtapiLog.isEnabled(DEBUG)) {
									jtapiLog.debug(DEBUG)
										.append("POSTevDbg: Original Call = "+origCallId+", CallId = "+call.getCallID()+"Exception Postingev   = " +e.toString()).flush();
								}
							}
						}
						// The queue is cleared only after a successful accept, so each queued
						// event is replayed once.
						eventsToBeProcessed.clear();
					}
					return 0;
				}
				catch (InvalidStateException e) {
					int connState = connection.getState();
					boolean transferStartOnPort = Port.this.transferStart;
					// Both DISCONNECTED states are handled as a connection that is already disconnected.
					if (connState == CallControlConnection.DISCONNECTED || 
							connState == Connection.DISCONNECTED) {

						StringBuffer errorMsgBuff = 
							new StringBuffer(e.toString() +
								", connection is already in DISCONNECTED state");

						// During a transfer started on this port, the failure is only recorded and
						// the observer removed; the route stays held.
						if (transferStartOnPort) {
							acceptFailed = true;
							call.removeObserver(inObs);

							if (jtapiLog.isEnabled(DEBUG)) {
									jtapiLog.debug(DEBUG)
									.append("Original Call = "+origCallId+", CallId = "+call.getCallID()+errorMsgBuff.toString());
							}

						} else {    
							jtapiLog.log("REJECT_CALL",
									new Object[] {origCallId, call.getCallID(),
											errorMsgBuff.toString()});
						}
					}
					else {
						jtapiLog.log("CALL_CONTROL_INVAL_STATE", 
								new Object[] {concatId, "ACCEPT", connState});
					}

					/*
					 * clean up the call unless a transfer was started on this port
					 */
					if(!transferStartOnPort) {
						call.removeObserver(inObs);
						route.release(Port.this);
						if (c != null){
							c.rejected(17);
						}
					}

					// Logs the total setup time as selectRoute + redirect + offered + accept. For
					// example, 2300 + 100 + 50 + 30 = 2480 ms, and it is flagged because
					// selectRoute is over 2200 ms.
					if (jtapiLog.isEnabled(XDEBUG5)) {
						c.setConnAcceptTime(System.currentTimeMillis() -
								beforeAcceptTimer);
						long selRouteTime = c.getSelectRouteTime();
						long redirectTime = c.getConnRedirectTime();
						long acceptTime = c.getConnAcceptTime();
						jtapiLog.debug(XDEBUG5)
							.append(concatId)
							.append(" timeout")
							.append(", ")
							.append("[selectRoute:")
							.append(selRouteTime)
							.append("]")
							.append("+")
							.append("[conn.redirect:")
							.append(redirectTime)
							.append("]")
							.append("+")
							.append("[offered:")
							.append(c.connOfferedTime)
							.append("]")
							.append("+")
							.append("[conn.accept:")
							.append(acceptTime)
							.append("]")
							.append("=")
							.append(selRouteTime + 
									redirectTime + 
									acceptTime + 
									c.connOfferedTime)
							.append( (selRouteTime > 2200) ? " ms, selectRoute over 2200 ms" : " ms")
							.flush();
					}
					return -1;
				}
				catch (Exception e) {
					// Unlike the invalid-state case, this cleanup runs whether or not a transfer
					// started.
					jtapiLog.log("CALL_CONTROL_EXCEPTION", 
							new Object[] {concatId, "ACCEPT", getCCNExceptionDetails(e), e});
						call.removeObserver(inObs);
						route.release(Port.this);
						if (c != null){
							c.rejected(17);
						}

						if (jtapiLog.isEnabled(XDEBUG5)) {
							c.setConnAcceptTime(System.currentTimeMillis() -
									beforeAcceptTimer);
							long selRouteTime = c.getSelectRouteTime();
							long redirectTime = c.getConnRedirectTime();
							long acceptTime = c.getConnAcceptTime();
							jtapiLog.debug(XDEBUG5)
								.append(concatId)
								.append(" timeout")
								.append(", ")
								.append("[selectRoute:")
								.append(selRouteTime)
								.append("]")
								.append("+")
								.append("[conn.redirect:")
								.append(redirectTime)
								.append("]")
								.append("+")
								.append("[offered:")
								.append(c.connOfferedTime)
								.append("]")
								.append("+")
								.append("[conn.accept:")
								.append(acceptTime)
								.append("]")
								.append("=")
								.append(selRouteTime +
									redirectTime + 
									acceptTime + 
									c.connOfferedTime)
								.append( (selRouteTime > 2200) ? " ms, selectRoute over 2200 ms" : " ms")
								.flush();
						}
						return -1;
				}
				}
			}

        }

// end of AddressCallObserver

		//***************** InCallObserver implementation ******************



		class InCallObserverImpl
			implements InCallObserver, CallControlCallObserver,
			CiscoTerminalObserver, MediaCallObserver, CiscoSynchronousObserver {

			//*********************** variables ***************************


			/**
			 * Reference to the JTAPI call
			 *
			 * This is the Cisco call currently observed. It is replaced only through setCiscoCall,
			 * after the observer has attached to the new call.
			 */
			private CiscoCall ciscoCall;
			private CiscoCall ciscoConsultCall = null;
			/**
			 * Reference to call
			 *
			 * The CallImpl is final and stays the same for the life of the observer, while
			 * ciscoCall is replaced each time the observer moves to a final or surviving call.
			 * This field is distinct from Port.this.call. The code below reads Port.this.call for
			 * stateIndex and for the waiting flags, but uses this field for sessions, abandon and
			 * messages.
			 */
			final CallImpl call;
			private final Route route;

			private String reasonCode = null;

			/**
			 * These three fields describe this port's leg of the observed call. They are updated
			 * together when the port's terminal connection is found on a new call.
			 */
			private Connection connectionObject = null;
			private Terminal termObject = null;
			private TerminalConnection termConnObject = null;
			/**
			 * Reference to task being executed by this call
			 */
			private ApplicationTask task = null;
			private boolean wfInvoked = false;
// Has Wf been invoked on this call?

			/**
			 * Shadows Port.transferStart, so unqualified uses inside the observer read this field,
			 * not the port's.
			 *
			 * Shadows Port.transferStart. Inside this observer the name refers to this field,
			 * which is what the transfer DROPPED branch tests.
			 *
			 * This field hides Port.transferStart. Every read and write of transferStart inside
			 * the event handler touches this per-observer flag, never the port's flag.
			 *
			 * The observer's own flag, hiding Port.transferStart. waitForTxAndConfEnd reads this one.
			 */
			boolean transferStart = false; 
			/**
			 * These flags are set by a start event, cleared by the matching end event, and
			 * accessed only while holding the Port lock.
			 */
			boolean conferenceStart = false;


			/**
			 * A value of 6 makes transfer and redirect unhold the call before acting.
			 *
			 * Uses 5 for dropped and 6 for held. It starts at 0.
			 *
			 * Holds the terminal connection state number. It is changed under the Port lock.
			 *
			 * Values used below are 3 ringing, 4 active, 5 dropped and 6 held, and 0 until the
			 * first event.
			 *
			 * The handler below only ever sets this to 5, on each path where the call is found
			 * dropped or invalid during a transfer, conference or call change.
			 *
			 * Compared with 5 (dropped, per the log text) and 6 (triggers unhold).
			 */
			private int termConnState = TERMCONN_STATE_UNKNOWN;


			/**
			 * Reference to dialog channel
			 */
			private DialogChannel dialogChannel = null;
			/**
			 * Reference to rtp controller
			 */
			private RTPDialogChannel.Controller rtpController = null;
			private DTMFReceiver dtmfInReceiver = null;
			/**
			 * Digits sent out through the call; a WFExecutionException is wrapped as a
			 * ChannelExecutionException for this port.
			 */
			private DTMFReceiver dtmfOutReceiver = new DTMFReceiver() {

				@Override
					public void injectDTMF(String digits) throws ApplicationException {
						try {
							sendDtmfDigits(digits);
						}
						catch (ChannelExecutionException e) {
							// Rethrown as is, so it is not wrapped a second time.
							throw e;
						}
						catch (WFExecutionException e) {
							throw new ChannelExecutionException(getContact(), Port.this,
									e.getMessage(), e);
						}
					}
			};

			private boolean answered = false;
			private boolean disconnected = false;
			private boolean connDropped = false;
			private boolean aborted = false;
			/**
			 * Set only once ciscoCall.transfer has returned.
			 */
			private boolean transferred = false;
			private boolean cleaned = false;

			private boolean consultObsAvailable = false;

			/**
			 * Every wait in this observer reads events from this queue.
			 *
			 * Msgq to store call messages
			 *
			 * The message queue for this object.
			 *
			 * Queue that receives the media-started messages posted after the RTP start events are
			 * handled.
			 *
			 * Results of event handling are posted here. Success paths post the call messages for
			 * conference end, transfer end and call change, and failures post an inactive-contact
			 * exception.
			 */
			IMsgQ msgq;

			/**
			 * volatile because makeCall writes it outside the port lock while
			 * handleMakeCallFailure clears it inside.
			 */
			private volatile String destSnum = null;


			private boolean outCall = false;

			


			//********************* constructors ***********************


			/**
			 * Default constructor. Use it to create an instance of a null
			 * observer.
			 */
			private InCallObserverImpl() {
				// A null observer holds no calls or route, only its own message queue.
				ciscoCall = null;
				ciscoConsultCall = null;
				call = null;
				route = null;
				msgq = new MsgQ();
			}


			private InCallObserverImpl(CiscoCall ciscoCall, CallImpl Call,
					Route route) {
				// A real observer needs a Cisco call; the port call and route may be null.
				if (ciscoCall == null) {
					throw new IllegalArgumentException(
							"invalid null Cisco call");
				}
				this.ciscoCall = ciscoCall;
				ciscoConsultCall = null;
				call = Call;
				this.route = route;
				msgq = new MsgQ();

			}



			//********************* InCallObserver impl ********************



			@Override
				public IMsgQ
				getMsgQ() {
					return msgq;
				}

			@Override
				public void
				setMsgQ(IMsgQ msgq) {
					this.msgq = msgq;
				}


			final Address getJTAPICalledAddress() {
				return call.getDialedAddress();
			}


			private final CiscoCall
			getCiscoCall() {
				return ciscoCall;
			}
			
			private void
			setCiscoCall(CiscoCall c) {
				// while the call is active the previous Cisco call is kept as the consult call
				if (call.isActive()) {
					ciscoConsultCall = ciscoCall;
				}
				ciscoCall = c;
				// The global id changes only for a non-null call, but the port call is always
				// given the new Cisco call, even null.
				if (c != null) {
					call.setGlobalId(c.getCallID());
				}
				call.setCiscoCall(c);
			}


			private CallControlTerminalConnection
			getCallControlTerminalConnectionObject() {
				// Null when no terminal connection is set or it is not of this type; the same
				// holds for the two getters below.
				return !(termConnObject instanceof CallControlTerminalConnection) ?
					null :
					(CallControlTerminalConnection) termConnObject;
			}


			private CallControlConnection
			getCallControlConnectionObject() {
				return !(connectionObject instanceof CallControlConnection) ?
					null :
					(CallControlConnection) connectionObject;
			}


			private MediaTerminalConnection
			getMediaTerminalConnectionObject() {
				return !(termConnObject instanceof MediaTerminalConnection) ?
					null :
					(MediaTerminalConnection) termConnObject;
			}


			private void
				checkPreCondition(String action)
				throws WFExecutionException
				{
					// A terminal connection in state 5 counts as dropped before the action runs.
					if(termConnState == TERMCONN_STATE_DROPPED) {
						handleDroppedCall(" call dropped before "+ action);
					}
				}


			private void
				checkPostCondition(boolean condition, String logMsg)
				throws WFExecutionException
				{
					if(condition) {
						handleDroppedCall(logMsg);
					}
				}


			private void
				handleDroppedCall(String logMsg)
				throws WFExecutionException
				{
					if (jtapiLog.isEnabled(DEBUG)) {
						jtapiLog.debug(getIDs() + logMsg);
					}
					// Waits up to 5000 ms for the call to reach its final state before deciding.
					waitForCallFinalState(5000L, true);

					Port.this.isAborted();

					// Throws while the port is idle or still bound to this call; if the port was
					// already reused for another call, it only logs.
					if (Port.this.getState() == Channel.IDLE || 
							Port.this.inCallObs.getCall() == getCall()) {
						throw new WFExecutionException(getIDs() + logMsg +
								", but we haven't received Dropped ev");
					}

					else if (jtapiLog.isEnabled(DEBUG)) {
						jtapiLog.debug(getIDs() +
								"handleDroppedCall():Port is already " +
								"reused for other call: " + Port.this +
								"new call: " + Port.this.getInCallObserver() +
								" old call: " + getCiscoCall());
					}
				}


			/*
			 * For causes 1 to 3 waits for the media to become active
			 * before returning the cause.
			 */
			private int
				handleTransferFailure(int cause)
				throws WFExecutionException
				{
					// Causes other than 1 to 3 return at once.
					switch (cause) {
						case 1:
						case 2:
						case 3:
							Message waitMsg = waitForMediaActive(
									SubsystemJTAPI.callAndMediaActiveTimeout, false, SubsystemJTAPI.callAndMediaActiveTimeout);
							// The cause is returned the same either way; the wait only delays the
							// return.
							if(waitMsg instanceof MediaMessage) {
								return cause;
							}

					}


					return cause;
				}


			/**
			 * Returns true if Call & Media are active, false otherwise.
			 * @param timeout not used
			 * @return
			 * @throws WFExecutionException
			 */
			private boolean
				waitForCallAndMediaActive(long timeout)
				throws WFExecutionException
				{
					return waitForCallAndMediaActive();
				}

			/**
			 * Waits first for the call to become active and then, if a dialog channel is set, for
			 * the media to start. Returns true only when every stage arrives in time.
			 */
			private boolean waitForCallAndMediaActive() 
					throws WFExecutionException {
				checkPreCondition("waiting for TermConnActive");
				boolean returnvalue = false;
				long timeout = SubsystemJTAPI.callAndMediaActiveTimeout;
				long origTimeout = timeout;
				Message msg = null;
				GenericMessageHandler gmh = new GenericMessageHandler(this,jtapiLog);
				long start = System.currentTimeMillis();
				if (jtapiLog.isEnabled(XDEBUG3))
					jtapiLog.debug(XDEBUG3,"InCallObsImpl:waitForCallAndMediaActive start: " +
							start + " callID: " + getCiscoCall());
				gmh.setMessages(new int[]{MessageConstants.MSG_CALL_ACTIVE});
				try {
					msg = gmh.handleMessages (timeout, this.msgq, true);
				} catch(ContactInactiveException e) {
					// Every wait calls Port.this.isAborted() before rethrowing
					// ContactInactiveException; new waits should keep that order.
					Port.this.isAborted();
					if (jtapiLog.isEnabled(XDEBUG3))
						jtapiLog.debug(XDEBUG3,"InCallObsImpl:waitForCallAndMediaActive CIE: dtime: " +
								(System.currentTimeMillis() - start) + " callID: "+ getCiscoCall());
					throw e;
				} catch(WFExecutionException e) {
					jtapiLog.log(
							"EVENT_NOT_RECEIVED", 
							new Object[]{getIDs(), "ACTIVE_EV"});
					if (jtapiLog.isEnabled(XDEBUG3))
						jtapiLog.debug(XDEBUG3,"InCallObsImpl:waitForCallAndMediaActive WFEE: dtime: " +
								(System.currentTimeMillis() - start) + " callID: "+ getCiscoCall());
					throw e;
				} catch (MsgQTimeoutException e) {
					jtapiLog.log(
							"EVENT_NOT_RECEIVED", 
							new Object[]{getIDs(), "ACTIVE_EV"});
					if (jtapiLog.isEnabled(XDEBUG3))
						jtapiLog.debug(XDEBUG3,"InCallObsImpl:waitForCallAndMediaActive TimeoutException: dtime: " +
								(System.currentTimeMillis() - start) + " callID: "+ getCiscoCall());
					return false;
				}
				// Any other message, including a null return, leaves returnvalue false.
				if (msg instanceof CallMessageActive) {
					long delta = System.currentTimeMillis() - start;
					if (timeout > delta) {
						timeout -= delta;
						// start is moved forward only so the later debug line reports time since
						// the Active event.
						start += delta;
						if (this.dialogChannel != null) {
							// The open-logical-channel phase gets only what is left of the budget,
							// but the RTP phases restart from the full origTimeout. Example:
							// timeout 5000 and Active after 1200 ms gives 3800 ms for the channel;
							// RTP input may then take up to 5000 ms, and if it took 2000 ms, RTP
							// output gets 3000 ms.
							Message waitMsg = waitForMediaActive(origTimeout, false, timeout);
							if (waitMsg instanceof MediaMessage) {
								returnvalue = true;
							}
							else {
								if (jtapiLog.isEnabled(XDEBUG3))
									jtapiLog.debug(XDEBUG3,"InCallObsImpl:waitForCallAndMediaActive TimeoutException: dtime: " +
											(System.currentTimeMillis() - start) + " callID: "+ getCiscoCall());
								if (jtapiLog.isEnabled(DEBUG))
									jtapiLog.debug(getIDs()+" Did not get RTP events.");
								returnvalue = false;
							}
						}
						else   returnvalue = true;
					} else  {
						// the whole timeout has already elapsed
						if (jtapiLog.isEnabled(XDEBUG3))
							jtapiLog.debug(XDEBUG3,"InCallObsImpl:waitForCallAndMediaActive timedout delay: "+
									delta + " exceeded timeout: " + timeout+ " callID: "+ getCiscoCall());
						returnvalue = false;
					}				
				}
				return returnvalue;		
			}
			
			/**
			 * Waits in turn for three media events, optionally accepting a connection failure at
			 * each step. Returns the final media message, a CallMessageFailed, or null on timeout
			 * or an unexpected message.
			 */
			private Message waitForMediaActive(long timeout, boolean waitForConnFailed,long cmolcTimeout) 
			throws WFExecutionException {
				checkPreCondition("waiting for media active" + 
										(waitForConnFailed?" or ConnFailed":"") + " events");
				Message msg = null;
				GenericMessageHandler gmh = new GenericMessageHandler(this,jtapiLog);
				if (this.dialogChannel != null) {
					// waits in turn for the open logical channel, RTP input started
					// and RTP output started events
					int [] msglist = new int [2];
					// Slot 0 stays MSG_CONN_FAIL through all three phases, so a CallMessageFailed ends the
					// sequence early at any step. Only slot 1 moves from MSG_MEDIA_OPEN_LOGICAL_CHANNEL
					// to MSG_MEDIA_RTP_INPUT_STARTED to MSG_MEDIA_RTP_OUTPUT_STARTED.
					if (waitForConnFailed) {
						msglist[0] = MessageConstants.MSG_CONN_FAIL;
						msglist[1] = MessageConstants.MSG_MEDIA_OPEN_LOGICAL_CHANNEL;
						gmh.setMessages(msglist);
					}
					else 
						gmh.setMessages(MessageConstants.MSG_MEDIA_OPEN_LOGICAL_CHANNEL); 
					try {
						msg = gmh.handleMessages(cmolcTimeout, this.msgq, true);
					} catch(ContactInactiveException e) {
						Port.this.isAborted();
						throw e;
					} catch(WFExecutionException e) {
						jtapiLog.log(
								"EVENT_NOT_RECEIVED", 
								new Object[] { 
										getIDs(), 
										"CISCO_MEDIA_OPEN_LOGICAL_CHANNEL_EV",
										e });
						throw e;
					} catch (MsgQTimeoutException e) {
						if (jtapiLog.isEnabled(DEBUG))
							jtapiLog.debug().
								append(getIDs()).
								append(" did not get CiscoMediaOpenLogicalChannelEv "+
										" event" + (waitForConnFailed?" nor ConnFailed event, ":", ")).
								append(e).
								flush();
						return null;
					}
					if (waitForConnFailed) {
						// With ConnFailed allowed, a CallMessageFailed is handed back at once so
						// the caller can tell a failed connection from a timeout.
						if (!(msg instanceof CallMessageFailed) && !(msg instanceof MediaMessageOpenLogicalChannel)) {
							if (jtapiLog.isEnabled(DEBUG))
								jtapiLog.debug().
									append(getIDs()).
									append(" waitForMediaActive gets an unexpected message ").
									append(msg.getDescription()).
									flush();
							return null;
						}
						else if (msg instanceof CallMessageFailed) {
							return msg;
						}
					}
					else 
						if (!(msg instanceof MediaMessageOpenLogicalChannel)) {
							if (jtapiLog.isEnabled(DEBUG))
								jtapiLog.debug().
									append(getIDs()).
									append(" waitForMediaActive gets an unexpected message ").
									append(msg.getDescription()).
									flush();
							return null;
						}
					// msg instanceof MediaMessageOpenLogicalChannel here!
					long start = System.currentTimeMillis();
					if (waitForConnFailed) {
						msglist[1] = MessageConstants.MSG_MEDIA_RTP_INPUT_STARTED;
						gmh.setMessages(msglist);
					}
					else 
						gmh.setMessages(MessageConstants.MSG_MEDIA_RTP_INPUT_STARTED); 
					try {
						msg = gmh.handleMessages(timeout, this.msgq, true);
					} catch(ContactInactiveException e) {
						Port.this.isAborted();
						throw e;
					} catch(WFExecutionException e) {
						jtapiLog.log(
								"EVENT_NOT_RECEIVED", 
								new Object[] { 
										getIDs(), 
										"RTP_INPUT_STARTED_EV",
										e 
										});
						throw e;
					} catch (MsgQTimeoutException e) {
						if (jtapiLog.isEnabled(DEBUG))
							jtapiLog.debug().
								append(getIDs()).
								append(" did not get RTPInputStarted event"+ 
										(waitForConnFailed?" nor ConnFailed event, ":", ")).
								append(e).
								flush();
						return null;
					}
					if (waitForConnFailed) {
						if ((msg instanceof CallMessageFailed) == false && (msg instanceof MediaMessageRTPInputStarted) == false) {
							if (jtapiLog.isEnabled(DEBUG))
								jtapiLog.debug().
									append(getIDs()).
									append(" waitForMediaActive gets an unexpected message ").
									append(msg.getDescription()).
									flush();
							return null;
						}
						else if (msg instanceof CallMessageFailed) {
							// got CallMessageFailed
							return msg;
						}
					}
					else 
						if ((msg instanceof MediaMessageRTPInputStarted) == false) {
							if (jtapiLog.isEnabled(DEBUG))
								jtapiLog.debug().
									append(getIDs()).
									append(" waitForMediaActive gets an unexpected message ").
									append(msg.getDescription()).
									flush();
							return null;
						}
					// msg instanceof MediaMessageRTPInputStarted here!
					long delta = System.currentTimeMillis() - start;
					// If input start used up the whole shared budget, the output event is not
					// waited for at all.
					if (timeout <= delta) {
						// the whole timeout has already elapsed
						return null;
					}
					timeout -= delta;
					if (waitForConnFailed) {
						msglist[1] = MessageConstants.MSG_MEDIA_RTP_OUTPUT_STARTED;
						gmh.setMessages(msglist);
					}
					else 
						gmh.setMessages(MessageConstants.MSG_MEDIA_RTP_OUTPUT_STARTED); 
					try {
						msg = gmh.handleMessages(timeout, this.msgq, true);
					} catch(ContactInactiveException e) {
						Port.this.isAborted();
						throw e;
					} catch(WFExecutionException e) {
						jtapiLog.log(
								"EVENT_NOT_RECEIVED", 
								new Object[] { 
										getIDs(), 
										"RTP_OUTPUT_STARTED_EV",
										e 
										});
						throw e;
					} catch (MsgQTimeoutException e) {
						if (jtapiLog.isEnabled(DEBUG))
							jtapiLog.debug().
								append(getIDs()).
								append(" did not get RTPOutputStarted event" +
										(waitForConnFailed?" nor ConnFailed event, ":", ")).
								append(e).
								flush();
						return null;
					}
					
					// A CallMessageFailed in this last phase is not returned here but falls
					// through to the final return, so callers must test the type and not just for
					// non-null.
					if (waitForConnFailed) {
						if ((msg instanceof CallMessageFailed) == false && (msg instanceof MediaMessageRTPOutputStarted) == false) {
							if (jtapiLog.isEnabled(DEBUG))
								jtapiLog.debug().
									append(getIDs()).
									append(" waitForMediaActive gets an unexpected message ").
									append(msg.getDescription()).
									flush();
							return null;
						}
					}
					else 
						if ((msg instanceof MediaMessageRTPOutputStarted) == false) {
							if (jtapiLog.isEnabled(DEBUG))
								jtapiLog.debug().
									append(getIDs()).
									append(" waitForMediaActive gets an unexpected message ").
									append(msg.getDescription()).
									flush();
							return null;
						}
				}
				// The result is null when there is no dialogChannel, because no wait is made.
				return msg;		
			}
			
			private boolean waitForTermConnHeldState(long timeout, boolean remove) 
					throws WFExecutionException {
				// Fails before waiting if the precondition for this state does not hold.
				checkPreCondition("waiting for TermConnHeld state");
				boolean returnvalue = false;
				Message msg = null;   
				GenericMessageHandler gmh = new GenericMessageHandler(this,jtapiLog);
				gmh.setMessages(MessageConstants.MSG_CALL_HELD);
				try {
					// With remove false the held event stays queued for a later reader.
					msg = gmh.handleMessages(timeout, this.msgq, remove);
				} catch(ContactInactiveException e) {
					Port.this.isAborted();
					throw e;
				}catch (WFExecutionException e) {
					throw e;
				}catch (MsgQTimeoutException e) {
					if (jtapiLog.isEnabled(DEBUG))
						jtapiLog.debug(getIDs()+" did not get HELD event");
					returnvalue = false;
				} 
				if (msg instanceof CallMessageHeld) {
					returnvalue = true;
				}
				return returnvalue;			
			}


			/**
			 * Unlike the other waits, this reads msgq directly, skips checkPreCondition and never
			 * throws. A timeout or an unexpected message gives false.
			 */
			private boolean waitForCallFinalState(long timeout,boolean remove) {
				boolean returnvalue = false;
				int [] msg_id = new int[1];
				msg_id[0] = MessageConstants.MSG_CALL_ENDED;
				Message msg = null;
				try {
					if (remove)
						msg = this.msgq.read(msg_id, timeout);
					else
						msg = this.msgq.peek(msg_id, timeout);
				} catch (MsgQTimeoutException e) {
					if (jtapiLog.isEnabled(DEBUG))
						jtapiLog.debug(getIDs()+" did not get CALL ENDED event within "+
										timeout+" milliseconds ",e);
					msg = null;
					// A timeout clears the transferred flag. The second wait does the same.
					this.transferred = false;
				}
				if (msg instanceof CallMessageEnded) {
					returnvalue = true;
				} else if(msg != null) {
					Message savedMsg = msg;
					if (jtapiLog.isEnabled(DEBUG))
						jtapiLog.debug().
							append(getIDs()).
							append(" waitForCallFinalState ERROR: unexpected ").
							append(msg).
							append("=").
							append(msg.getDescription()).
							append("[").
							append(msg.getID()).
							append("] ").
							append(", will be removed and waitForCallFinalState again").
							flush();
					// In remove mode the unexpected type is taken off the queue so the second read
					// can reach the ended message. The saved message is posted back afterwards, so
					// it is not lost. In peek mode nothing is removed, and the second peek may see
					// the same message again.
					if (remove)
						this.msgq.removeType(msg.getID());
					// This second attempt waits another full timeout, so this method can block for
					// up to twice the timeout.
					try {
						if (remove)
							msg = this.msgq.read(msg_id, timeout);
						else
							msg = this.msgq.peek(msg_id, timeout);
					} catch (MsgQTimeoutException e) {
						if (jtapiLog.isEnabled(DEBUG))
							jtapiLog.debug(getIDs()+" did not get CALL ENDED event within "+
											timeout+" milliseconds ",e);
						msg = null;
						this.transferred = false;
					}
					if (msg instanceof CallMessageEnded) {
						returnvalue = true;
						if (remove)
							this.msgq.post(savedMsg);
					} else if(msg != null) {
						if (jtapiLog.isEnabled(DEBUG))
							jtapiLog.debug().
								append(getIDs()).
								append(" waitForCallFinalState second ERROR: unexpected ").
								append(msg).
								append("=").
								append(msg.getDescription()).
								append("[").
								append(msg.getID()).
								append("] ").
								append(", giving up and returning ").
								append(returnvalue).
								flush();
						if (remove) {
							this.msgq.post(savedMsg);
							this.msgq.post(msg);
						}
					}
				}

				return returnvalue;			
			}
			

			private Message waitForSourceConnEstablishedState(long timeout) 
					throws WFExecutionException {
				checkPreCondition("waiting for ConnEstablished state");
				Message msg = null;
				GenericMessageHandler gmh = new GenericMessageHandler(this,jtapiLog);
				
				int [] msglist = new int [2];
				msglist[0] = MessageConstants.MSG_CONN_FAIL;
				msglist[1] = MessageConstants.MSG_CONN_ESTABLISHED;
				gmh.setMessages(msglist);
						
				try {
					msg = gmh.handleMessages(timeout, this.msgq,true);
				} catch(ContactInactiveException e) {
					Port.this.isAborted();
					throw e;
				}catch (WFExecutionException e) {
					throw e;
				}catch (MsgQTimeoutException e) {
					if (jtapiLog.isEnabled(DEBUG))
						jtapiLog.debug(getIDs()+" did not get CONN_ESTABLISHED event");
					msg = null;
				} 
				// Only CallMessageFailed or CallMessageEstablished is returned; any other message
				// becomes null, just like a timeout.
				if (!(msg instanceof CallMessageFailed) && !(msg instanceof CallMessageEstablished))
				{
				  msg = null;
				} 
				
				return msg;			
				
			}


			private Message waitForDestConnFailedOrConnected(long timeout, boolean waitForDestConnected) 
			throws WFExecutionException {
				checkPreCondition("waiting for Destination" + 
										(waitForDestConnected?" ConnEstablished or":"") + " ConnFailed");
				Message msg = null;
				GenericMessageHandler gmh = new GenericMessageHandler(this,jtapiLog);
				if(waitForDestConnected) {
					int[] msglist = new int[2];
					msglist[0] = MessageConstants.MSG_CONN_FAIL;
					msglist[1] = MessageConstants.MSG_CALL_ACTIVE;
					gmh.setMessages(msglist);
				} 
				else 
					gmh.setMessages(MessageConstants.MSG_CONN_FAIL);		
				
				try {
					msg = gmh.handleMessages(timeout, this.msgq,true);
				} catch(ContactInactiveException e) {
					Port.this.isAborted();
					throw e;
				}catch (WFExecutionException e) {
					throw e;
				}catch (MsgQTimeoutException e) {
					if (jtapiLog.isEnabled(DEBUG))
						jtapiLog.debug(getIDs()+" did not get destination" +
										(waitForDestConnected?" CONN_ESTABLISHED nor":"") +
										" CONN_FAILED event");
					msg = null;
				} 
				// When the destination may connect, a CallMessageActive also counts. Otherwise
				// only CallMessageFailed is returned.
				if (waitForDestConnected) {
					if (!(msg instanceof CallMessageFailed) && !(msg instanceof CallMessageActive))
						msg = null;
				} else 
					if (!(msg instanceof CallMessageFailed))
						msg = null;
				return msg;						
			}
			
			/**
			* @param timeout 
			* @param remove whether to remove message or not
			* @return Message either a TransferEnded or a ConferenceEnded message, or null
			*/
			private Message waitForCompletionOfXferOrConf(long timeout, boolean remove) 
					throws WFExecutionException {
				checkPreCondition("waiting for Completion of Transfer or Conference");
				Message msg = null;
				GenericMessageHandler gmh = new GenericMessageHandler(this,jtapiLog);
				int [] msglist = new int[2];
				msglist[0] = MessageConstants.MSG_CALL_TRANSFER_ENDED;
				msglist[1] = MessageConstants.MSG_CALL_CONF_ENDED;
				gmh.setMessages(msglist);								
				try {
					msg = gmh.handleMessages(timeout,this.msgq,remove);
				} catch(MsgQTimeoutException e) {
					if (jtapiLog.isEnabled(DEBUG))
						jtapiLog.debug(getIDs()+" did not get TRANSFER_END nor CONF_END event");
					msg = null;
				} catch(ContactInactiveException e) {
					Port.this.isAborted();
					throw e;
				} catch(WFExecutionException ex) {
					throw ex;
				}
							
				// Anything other than the two end messages is reported as null, the same as a
				// timeout.
				if (!(msg instanceof CallMessageTransferEnded) && !(msg instanceof CallMessageConferenceEnded))
				{
				  msg = null;
				} 
				
				return msg;			
				
			}

            /**
             * Waits on consultMsgQ until the consult call reaches one of the listed message codes,
             * the wait times out, or the task is interrupted. It returns normally only when the
             * consult leg is ready for the transfer; every failure path releases the consult call
             * and rethrows.
             */
            private void waitForConsultState(
                    final CiscoCall    consultCall,
                    final MsgQ         consultMsgQ,
                    final ConsultCallObserver consultObs,
                         com.cisco.session.Session consultSession,
                    final String       extn,
                    final long         timeout,
                    final int          connSuccCrit,
                    final IMsgQ        originalMsgQ) throws ApplicationException {
                final int[] finalMsgList;
                int           msgindex =  0;
                int[] msglist;

                // When connSuccCrit is 1, MSG_CALL_RINGING is also accepted, so that list holds 7 entries.
                // Otherwise it holds 6 entries.
                // The array sizes must match the number of assignments below, or the last write
                // overflows.
                if (connSuccCrit == 1) {
                    msglist = new int[7];
                    msglist[msgindex++] = MessageConstants.MSG_CALL_RINGING;
                    msglist[msgindex++] = MessageConstants.MSG_CALL_TALKING;
                }
                else {
                    msglist = new int[6];
                    msglist[msgindex++] = MessageConstants.MSG_CALL_TALKING;
                }
                msglist[msgindex++]     = MessageConstants.MSG_INTERRUPT;
                msglist[msgindex++]     = MessageConstants.MSG_CONN_FAIL;
                msglist[msgindex++]     = MessageConstants.MSG_WF_EXECUTION_EXC;
                msglist[msgindex++]     = MessageConstants.MSG_CALL_DROPPED;
                msglist[msgindex++]     = MessageConstants.MSG_CALL_FORWARDED;
                finalMsgList = msglist;

                try {

                    ApplicationTask.currentTask().doInterruptible(new InterruptibleAction() {
                        Message msg  = null;

                        public void interrupt(ApplicationInterruption i) {

                            if (jtapiLog.isEnabled(LogLevels.DEBUG))
                                jtapiLog.debug()
                                        .append(InCallObserverImpl.this.getIDs())
                                        .append(", transfer interrupted, ")
                                        .append(i.toString())
                                        .flush();

                            // Wakes the blocked consultMsgQ.read in run(), which then takes the
                            // InterruptMessage branch.
                            consultMsgQ.post(new InterruptMessage(i));
                        }

                        public Object run() throws ApplicationException {
                            try {

                                try {
                                    msg = consultMsgQ.read(finalMsgList, timeout);
                                }
                                catch (MsgQTimeoutException e) {
                                    // The initial 7 is always replaced below: 9 when connSuccCrit
                                    // is 1, otherwise 5. The thrown exception still carries code 5
                                    // in both cases.
                                    int reason = 7;

                                    if (jtapiLog.isEnabled(LogLevels.DEBUG))
                                        jtapiLog.debug()
                                                .append(InCallObserverImpl.this.getIDs())
                                                .append(", consult transfer() gets ")
                                                .append(e)
                                                .flush();

                                    consultCall.removeObserver(consultObs);
                                    consultSession.removeMapping(consultCall.getCallID());
                                    synchronized (Port.this) {
                                        try {
                                            consultCall.drop();
                                        } catch (Exception e2) {
                                            if (jtapiLog.isEnabled(LogLevels.DEBUG))
                                                jtapiLog.debug(InCallObserverImpl.this.getIDs() +
                                                ", dropping consult call failed " +
                                                getCCNExceptionDetails(e2),e2);
                                        }
                                    }

                                    if (connSuccCrit == 1)
                                        reason = 9;
                                    else
                                        reason = 5;

                                    /*
                                     * Notify the CallImpl object this port
                                     * is connected to.
                                     */
                                    call.transferFailed(extn, reason);

                                    try {
                                        InCallObserverImpl.this.unhold();
                                    } catch (ContactInactiveException callDroppedEx) {
                                        if (jtapiLog.isEnabled(LogLevels.DEBUG))
                                            jtapiLog.debug(InCallObserverImpl.this.getIDs() + ", unhold failed because call already dropped");
                                        throw callDroppedEx;
                                    } catch (WFExecutionException e3) {
                                        jtapiLog.log("CONSULT_FAILED",
                                                new Object[]{InCallObserverImpl.this.getIDs(),
                                                extn,
                                                e,
                                                "failed to unhold the original call after the consult call gets " + Contact.Reason.toString(reason)});
                                        throw new ChannelExecutionException(call,
                                                Port.this,
                                                "failed to unhold the original call after the consult call gets " + Contact.Reason.toString(reason),
                                                e3);
                                    }
                                    throw new ChannelExecutionException(call,
                                            Port.this,
                                            "transfer ring no answer",
                                            5);
                                }

                                // consultObsAvailable is read under the observer lock. This keeps
                                // the check consistent with the ConsultCallObserver timer. Once
                                // that timer has ended, nothing more is posted to originalMsgQ.
                                synchronized (InCallObserverImpl.this) {
                                    if (consultObsAvailable) { // Consult Timer hasn't expired yet.
                                        originalMsgQ.post(new InterruptMessage());
                                    }
                                    else {
                                        // consult timer ended, no InterruptMessage needed on originalMsgQ
                                        if (jtapiLog.isEnabled(LogLevels.DEBUG))
                                            jtapiLog.debug()
                                                    .append(InCallObserverImpl.this.getIDs())
                                                    .append(" consultMsgQ returns ")
                                                    .append((msg != null) ? msg.getDescription() : null)
                                                    .append(", while ConsultCallObserver timer has ended so no need to post InterruptMessage")
                                                    .flush();
                                    }
                                }

                                if (msg == null) {
                                    if (jtapiLog.isEnabled(LogLevels.DEBUG))
                                        jtapiLog.debug(InCallObserverImpl.this.getIDs() + ", MsgQ returns null");

                                    consultCall.removeObserver(consultObs);
                                    consultSession.removeMapping(consultCall.getCallID());
                                    synchronized (Port.this) {
                                        try
                                        {
                                            consultCall.drop();
                                        }
                                        catch (Exception e2) {
                                            if (jtapiLog.isEnabled(LogLevels.DEBUG))
                                                jtapiLog.debug("Consult call drop failed for: "
                                                               + consultCall.getCallID()
                                                               + "exception: " + e2.getMessage());

                                        }
                                    }

                                    call.transferFailed(extn, 7);

                                    try {
                                        InCallObserverImpl.this.unhold();
                                    } catch (ContactInactiveException callDroppedEx) {
                                        if (jtapiLog.isEnabled(LogLevels.DEBUG))
                                            jtapiLog.debug(InCallObserverImpl.this.getIDs() + ", unhold failed because call already dropped");
                                        throw callDroppedEx;
                                    } catch (WFExecutionException e3) {
                                        jtapiLog.log("CONSULT_FAILED",
                                                new Object[]{InCallObserverImpl.this.getIDs(),
                                                extn,
                                                null,
                                                "failed to unhold the original call after the consult MsgQ returns null"});
                                        throw new ChannelExecutionException(call,
                                                Port.this,
                                                "failed to unhold the original call after the consult MsgQ returns null",
                                                e3);
                                    }
                                    throw new ChannelExecutionException(call,
                                            Port.this,
                                            "transfer unsuccessful",
                                            7);
                                }

                                // An InterruptMessage without an ApplicationInterruption is
                                // cleaned up like an interrupt but then falls through to the
                                // success log instead of throwing.
                                if (msg instanceof InterruptMessage) { // transfer was interrupted

                                    InCallObserverImpl.this.handleConsultInterrupted(consultCall, consultMsgQ,
                                                                  consultObs, consultSession, extn);

                                    ApplicationInterruption i =
                                            ((InterruptMessage)msg).getApplicationInterruption();

                                    if (i != null) {
                                        if (jtapiLog.isEnabled(LogLevels.DEBUG))
                                            jtapiLog.debug()
                                                    .append(InCallObserverImpl.this.getIDs())
                                                    .append(", transfer was successfully interrupted")
                                                    .append(", now throw back the interrupt")
                                                    .flush();
                                        throw i;
                                    }
                                }
                                else {

                                    // transferFailed is fired within handleConsultFailure
                                    InCallObserverImpl.this.handleConsultFailure(msg, consultCall, consultMsgQ, consultObs, consultSession, extn, connSuccCrit);

                                }
                            } // try
                            catch (ApplicationException aeFromRunMethod) {
                                // Wrapping keeps failures decided inside run() out of the generic
                                // ApplicationException catch below, which would otherwise post an
                                // interrupt and release the consult call a second time.
                                throw new DummyException(aeFromRunMethod);
                            }

                            if (jtapiLog.isEnabled(LogLevels.DEBUG))
                                jtapiLog.debug()
                                        .append(InCallObserverImpl.this.getIDs())
                                        .append(", Consult received ")
                                        .append(msg.getDescription())
                                        .append(", it's in correct state to transfer")
                                        .flush();
                            return null;
                        }

                        // Names this action in interruption and task logs, showing the consult
                        // wait timeout.
                        public String toString() {

                            return "interruptible connect[timeout="
                                    + timeout + "]";
                        }
                    }
                    );

                } catch (DummyException ee) {

                    // Rethrows the wrapped exception, so callers never see DummyException itself.
                    ee.throwException();

                } catch (ApplicationException ee) {

                    if (jtapiLog.isEnabled(LogLevels.DEBUG))
                        jtapiLog.debug()
                                .append(this.getIDs())
                                .append(", consult transfer is interrupted, ")
                                .append(ee)
                                .flush();

                    // Posting first and then reading with a zero timeout returns whatever is at
                    // the head of the queue. That may be a message the ConsultCallObserver queued
                    // before this interrupt.
                    consultMsgQ.post(new InterruptMessage());

                    Message msg = null;
                    try  {
                        msg = consultMsgQ.read(finalMsgList, 0);
                    } catch (MsgQTimeoutException e)  {
                        if (jtapiLog.isEnabled(LogLevels.DEBUG))
                            jtapiLog.debug()
                                    .append(this.getIDs())
                                    .append(", interrupted consult transfer gets ")
                                    .append(e)
                                    .flush();
                    }

                    synchronized (this) {
                        // The ConsultCallObserver (CCO timer) may have posted a message before our InterruptMessage
                        if (consultObsAvailable) { // Consult Timer hasn't expired yet; CCO timer didn't queue a message
                          originalMsgQ.post(new InterruptMessage());
                        }
                    }

                    // A queued failure message is reported before the interrupt cleanup runs. Any
                    // exception from either handler is discarded so that the original interruption
                    // reaches the caller.
                    try {
                        if ((msg != null) && !(msg instanceof InterruptMessage)) { // If ConsultCallObserver queued a message because of a timeout!
                            handleConsultFailure(msg, consultCall, consultMsgQ, consultObs, consultSession, extn, connSuccCrit);
                            handleConsultInterrupted(consultCall, consultMsgQ, consultObs, consultSession, extn);
                        } else
                            handleConsultInterrupted(consultCall, consultMsgQ, consultObs, consultSession, extn);
                    } catch (ApplicationException aeConsultFailure) {
                        throw ee;
                    }
                    throw ee;

                } catch (InterruptedException ee) {

                    if (jtapiLog.isEnabled(LogLevels.DEBUG))
                        jtapiLog.debug()
                                .append(this.getIDs())
                                .append(", CallControlChannel.connect gets an unexpected ")
                                .append(ee)
                                .flush();
                }
            }

            /**
             * Translates the message that ended the consult wait into cleanup and an exception.
             * Each recognised message type throws. Any other message returns normally, which the
             * caller treats as success.
             */
            private void handleConsultFailure(Message msg, CiscoCall consultCall, MsgQ consultMsgQ,
                                              ConsultCallObserver consultObs,
                                              com.cisco.session.Session      consultSession,
                                              String extn, int connSuccCrit)
            throws ApplicationException {
                if ( msg instanceof CallMessageFailed ) { // Consult transfer failed
                    int reason = ((CallMessageFailed) msg).getReason();

                    if (jtapiLog.isEnabled(LogLevels.DEBUG))
                        jtapiLog.debug().append(this.getIDs())
                                .append(" handleConsultFailure with ")
                                .append(", "
                                        + reason)
                                .append(", " + Contact.Reason.toString(reason))
                                .flush();

                    // The observer and the session mapping are removed before the consult call is
                    // dropped. Drop errors are only logged, so a failed drop never hides the
                    // transfer failure.
                    consultCall.removeObserver(consultObs);
                    consultSession.removeMapping(consultCall.getCallID());
                    // The drop runs under the Port lock, as in every other consult drop here.
                    synchronized (Port.this) {
                        try
                        {
                            consultCall.drop();
                        }
                        catch (Exception e2) {
                            if (jtapiLog.isEnabled(LogLevels.DEBUG))
                                jtapiLog.debug(this.getIDs() +
                                ", dropping consult call failed "+
                                getCCNExceptionDetails(e2),e2);
                        }
                    }

                    // The counter only advances for reason 7, because the && short-circuits. With
                    // numTransferFailuresAllowed at 2, the third reason-7 failure throws code 8,
                    // and transferFailed and unhold are skipped. The count lives on this observer
                    // and is never reset here.
                    if (reason == 7 &&
                            ++ transferRetries > NUM_TRANSFER_RETRIES) {
                        jtapiLog.log("MULT_XFER_FAIL", new Object[]{this.getIDs()});

                        throw new ChannelExecutionException(call,
                                Port.this,
                                "Too many transfer failures",
                                8);
                    }


                    /*
                     * Notify the CallImpl object this port
                     * is connected to.
                     */
                    call.transferFailed(extn, reason);

                    try {
                    	this.unhold();
                    } catch (ContactInactiveException callDroppedEx) {
                    	if (jtapiLog.isEnabled(LogLevels.DEBUG))
                    		jtapiLog.debug(this.getIDs() + ", unhold failed because call already dropped");
                        throw callDroppedEx;
                    } catch (WFExecutionException e3) {
                    	jtapiLog.log("CONSULT_FAILED", new Object[]{this.getIDs(), extn, null, "failed to unhold the original call after the consult call gets " + Contact.Reason.toString(reason)});
                    	throw new ChannelExecutionException(call, Port.this, "failed to unhold the original call after the consult call gets " + Contact.Reason.toString(reason), e3);
                    }

                    // Reasons 23, 4 and 6 are passed through as the exception code. Every other
                    // failure reason is reported as code 7.
                    if (reason == 23) {
                        jtapiLog.debug(this.getIDs() +
                                ", call is failing as there is no bandwidth");
                        throw new ChannelExecutionException(call,
                                Port.this,
                                "No bandwidth for the selected resource",
                                23);
                    } else if (reason == 4)
                        throw new ChannelExecutionException(call,
                                Port.this,
                                "transfer busy",
                                4);
                    else if (reason == 6)
                        throw new ChannelExecutionException(call,
                                Port.this,
                                "transfer invalid extn",
                                6);
                    else
                        throw new ChannelExecutionException(call,
                                Port.this,
                                "transfer unsuccessful",
                                7);
                }
                else if (msg instanceof WFExecutionExceptionMessage) { // Original call dropped
                    if (jtapiLog.isEnabled(LogLevels.DEBUG))
                        jtapiLog.debug(this.getIDs() + ", Original call dropped");

                    consultCall.removeObserver(consultObs);
                    consultSession.removeMapping(consultCall.getCallID());
                    // Drop failures are ignored here because the original call is already gone.
                    // The result is always a ContactInactiveException rather than a
                    // ChannelExecutionException.
                    synchronized (Port.this) {
                        try {
                            consultCall.drop();
                        } catch (Exception e) { }
                    }

                    Port.this.isAborted();

                    throw new ContactInactiveException(call,
                            Port.this,
                            "Original call dropped",
                            ((WFExecutionExceptionMessage) msg).getException());
                }
                // The consult call is not dropped on this path, only detached from its observer
                // and session. The failure is reported with reason 11.
                if (msg instanceof CallMessageDropped) { // Consult call dropped because of some problem
                    if (jtapiLog.isEnabled(LogLevels.DEBUG))
                        jtapiLog.debug(this.getIDs() + ", Consult call dropped");

                    consultCall.removeObserver(consultObs);
                    consultSession.removeMapping(consultCall.getCallID());
                    
                    call.transferFailed(extn, 11);

                    try {
                        this.unhold();
                    } catch (ContactInactiveException callDroppedEx) {
                        if (jtapiLog.isEnabled(LogLevels.DEBUG))
                            jtapiLog.debug(this.getIDs() + ", unhold failed because call already dropped");
                        throw callDroppedEx;
                    } catch (WFExecutionException e3) {
                        jtapiLog.log("CONSULT_FAILED", new Object[]{this.getIDs(), extn, null, "consult call dropped prior to unhold failure"});
                        throw new ChannelExecutionException(call,
                                Port.this,
                                "consult call dropped prior to unhold failure",
                                e3);
                    }
                    throw new ChannelExecutionException(call,
                            Port.this,
                            "transfer unsuccessful",
                            11);
                }
                else if (msg instanceof CallMessageForwarded) { // transfer was forwarded

                    // The initial 7 is always replaced: 9 when connSuccCrit is 1, otherwise 10.
                    // The thrown exception carries code 10 either way.
                    int reason = 7;

                    consultCall.removeObserver(consultObs);
                    consultSession.removeMapping(consultCall.getCallID());
                    synchronized (Port.this) {
                        try
                        {
                            consultCall.drop();
                        }
                        catch (Exception e2) {
                            if (jtapiLog.isEnabled(LogLevels.DEBUG))
                                jtapiLog.debug("Consult call drop failed for: "
                                               + consultCall.getCallID()
                                               + "exception: " + e2.getMessage());

                        }
                    }

                    if (connSuccCrit == 1)
                        reason =  9;
                    else
                        reason = 10;

                    /*
                     * Notify the CallImpl object this port
                     * is connected to.
                     */
                    call.transferFailed(extn, reason);

                    try {
                        this.unhold();
                    } catch (ContactInactiveException callDroppedEx) {
                        if (jtapiLog.isEnabled(LogLevels.DEBUG))
                            jtapiLog.debug(this.getIDs() + ", unhold failed because call already dropped");
                        throw callDroppedEx;
                    } catch (WFExecutionException e3) {
                        jtapiLog.log("CONSULT_FAILED", new Object[]{this.getIDs(), extn, e3, "failed to unhold the original call after the consult call gets " + Contact.Reason.toString(reason)});
                        throw new ChannelExecutionException(call,
                                Port.this,
                                "failed to unhold the original call after the consult call gets " + Contact.Reason.toString(reason),
                                e3);
                    }

                    throw new ChannelExecutionException(call,
                            Port.this,
                            "transfer call forwarded",
                            10);

                }
            }

            /**
             * Method for handling Consult State interruption of the transfer
             */
            private void handleConsultInterrupted(CiscoCall consultCall, MsgQ consultMsgQ,
                                                  ConsultCallObserver consultObs,
                                                  com.cisco.session.Session      consultSession,
                                                  String extn)
            throws ApplicationException {

                consultCall.removeObserver(consultObs);
                consultSession.removeMapping(consultCall.getCallID());

                synchronized (Port.this) {
                    try
                    {
                        consultCall.drop();
                    }
                    catch (Exception e2) {
                        if (jtapiLog.isEnabled(LogLevels.DEBUG))
                            jtapiLog.debug("Consult call drop failed for: "
                                           + consultCall.getCallID()
                                           + "exception: " + e2.getMessage());

                    }
                }

                Port.this.isAborted();

                // If the port is busy with a different call, that call's observer now owns the
                // port. The method then returns without firing transferFailed or unholding, so the
                // other call is left untouched.
                if ((Port.this.getState() != Channel.IDLE) &&
                        (Port.this.inCallObs.getCall() != this.getCall())) {

                    if (jtapiLog.isEnabled(LogLevels.DEBUG))
                        jtapiLog.debug(this.getIDs()
                                + "handleConsultInterrupted():Port is already reused for other call: "
                                + Port.this
                                + "new call: "
                                + Port.this.getInCallObserver()
                                + " old call: "
                                + this.getCiscoCall());
                    return;
                }

                int reason = 22;

                call.transferFailed(extn, reason);

                // Unhold errors follow the same rule as in handleConsultFailure. A dropped
                // original call rethrows ContactInactiveException, and any other execution failure
                // becomes a ChannelExecutionException.
                try {
                    this.unhold();
                } catch (ContactInactiveException callDroppedEx) {
                    if (jtapiLog.isEnabled(LogLevels.DEBUG))
                        jtapiLog.debug()
                                .append(this.getIDs())
                                .append(", unhold failed in handleConsultInterrupted because call already dropped")
                                .flush();

                    /*
                     * throw the exception to make consistent with the behavior
                     * when this exception is thrown from handleConsultFailure()
                     * in the normal/unexceptional path.
                     */
                    throw callDroppedEx;

                } catch (WFExecutionException e3) {

                    jtapiLog.log("CONSULT_FAILED",
                            new Object[]{this.getIDs(),
                            extn,
                            e3,
                            "failed to unhold the original call after the consult call gets interrupted"});
                    throw new ChannelExecutionException(call,
                            Port.this,
                            "failed to unhold the original call after the consult call gets interrupted",
                            e3);
                }
            }

            /**
             * Method for dropping the current call
             */
            private void dropCall() {
                // With no call attached there is nothing to release.
                if (ciscoCall == null) {
                    return;
                }
                int cState = ciscoCall.getState();

                if (jtapiLog.isEnabled(LogLevels.DEBUG))
                    jtapiLog.debug(this.getIDs()
                            + ", dropping the call, ciscoCall state is "
                            + ((cState == ciscoCall.ACTIVE) ? "ACTIVE" : cState));

                /*
                 * Only if the call is ACTIVE do we explicitly drop the call
                 * immediately; otherwise, unless it is IDLE, drop any
                 * remaining connections.
                 */

                if (cState == com.cisco.jtapi.extensions.CiscoCall.ACTIVE) {
                    try {
                        ciscoCall.drop();
                    } catch (Exception e) {
                        if (jtapiLog.isEnabled(LogLevels.DEBUG))
                            jtapiLog.debug("Cisco call drop failed for: "
                                           + ciscoCall.getCallID()
                                           + "exception: " + e.getMessage());

                    }
                } else if (cState != com.cisco.jtapi.extensions.CiscoCall.IDLE)
                    Port.this.dropAnyConnections(false);
            }

            /**
             * Prevents a contact from getting stuck trying to transfer repeatedly
             *
             * Counts failed transfer attempts on this observer and is never reset here. With a
             * limit of N, the (N+1)th counted failure throws instead of returning 3.
             */
            private int transferRetries = 0;
            /**
             * Copied from the subsystem setting when this observer is created, so a later change
             * to the setting only affects observers created afterwards.
             *
             * Copied once when the observer is built, so later changes to the subsystem setting do
             * not affect observers that already exist.
             */
            public final int NUM_TRANSFER_RETRIES  = SubsystemJTAPI.numTransferFailuresAllowed;

			/**
			 * Starts a consult call to extn and, once it settles, completes the transfer. Returns
			 * 0 only when the final transfer step returns 0. Most failures return 3. The
			 * invalid-extension error code returns 2. A failed consult reporting reason 4 or 6
			 * returns 1 or 2.
			 */
			@Override
			public int transfer (String extn, long timeout, int connSuccCrit) 
			  throws WFExecutionException
			{
				// Only an ANSWERED call can be consult-transferred. Any other state reports reason
				// 7 and throws without touching the retry count.
				if (call.getState() != CallContact.ANSWERED) {
				  call.transferFailed(extn, 7);
				  Exception e =  new IllegalContactStateException(call, Port.this, "can't consult transfer a call in "+call.getState()+" state");
				  jtapiLog.log("CONSULT_FAILED", new Object[] {getIDs(), extn, e});
				  throw (IllegalContactStateException) e;
				}
				if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
				  jtapiLog.debug().append(getIDs()).append(", transfer(").append(extn).append(", ")
				  .append(timeout).append(", ")
				  .append(com.cisco.contact.Contact.Connect.toString(connSuccCrit))
				  .append(") ").flush();
				}

				CallControlTerminalConnection tc = getCallControlTerminalConnectionObject();
				// This failure throws directly, without calling transferFailed and without
				// counting a retry.
				if (tc == null) {
				  if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
					jtapiLog.debug().append(getIDs()).append(
						" Unable to consult because CallControlTerminalConnection is null").flush();
				  }
				  throw new WFExecutionException("Unable to consult because CallControlTerminalConnection is null");
				}
                    
				// TERMCONN_STATE_HELD: the connection is held
				if (termConnState == TERMCONN_STATE_HELD) { 
				  if (jtapiLog.isEnabled(LogLevels.DEBUG))
					jtapiLog.debug().append(getIDs()).append(" is in HELD state, need to unhold it before proceed with transfer").flush();
				  unhold(tc);	// the consult is not started while the call is held
				}
				CiscoCall consultCall=null;	// create new call for consultation
				try
				{
					consultCall = (CiscoCall)provider.createCall();
				} 
				catch (Exception e1)
				{
					// Every failed attempt adds one to transferRetries, on this observer and
					// across calls to transfer. Once the count passes NUM_TRANSFER_RETRIES, the
					// failure is thrown instead of returning 3. For example, with a limit of 2,
					// the third failure throws.
					transferRetries++;

					if (transferRetries <= NUM_TRANSFER_RETRIES) {
					  call.transferFailed(extn, 7);
					  if (jtapiLog.isEnabled(LogLevels.DEBUG))
						jtapiLog.debug(getIDs()+", creating consultcall failed " + getCCNExceptionDetails(e1));
					  return 3;
					} else {
					  jtapiLog.log("MULT_XFER_FAIL", new Object[] {getIDs()});
					  throw new WFExecutionException("Too many transfer failures");
					}
				}
				//consultCall.getCallID().toString() will have extra spaces at the end which should be trimmed.
				consultCallMediaID = new String(consultCall.getCallID().toString().trim());
				MsgQ consultMsgQ = new MsgQ();
				ConsultCallObserver consultObs;
				// The observer posts the consult call's events to consultMsgQ. That queue is read
				// below when the error code is 0, and by waitForConsultState on success.
				consultObs = new ConsultCallObserver(consultMsgQ, extn, timeout);
				try {
				  consultCall.addObserver(consultObs);
				} catch (Exception e) {
				  if (jtapiLog.isEnabled(LogLevels.DEBUG))
					jtapiLog.debug(getIDs()+", Adding observer failed");
				  transferRetries++;
				  if (transferRetries <= NUM_TRANSFER_RETRIES) {
					return 3;
				  } else {
					jtapiLog.log("MULT_XFER_FAIL", new Object[] {getIDs()});
					throw new WFExecutionException("Too many transfer failures");
				  }
				}

				// The session maps both the consult and the original call IDs. Each failure path
				// removes the consult call's mapping so the failed consult is not left tied to the
				// original call.
				com.cisco.session.Session consultSession = com.cisco.session.Session.getSession(new Object[] {consultCall.getCallID(),ciscoCall.getCallID()}, 180000L, true); // 3 min timer

				// Read again just before consulting, so it reflects the connection after any
				// unhold above.
				tc = getCallControlTerminalConnectionObject();
				try {
				  ((CiscoConsultCall) consultCall).consultWithoutMedia(tc, extn);
				} 
				catch (javax.telephony.InvalidStateException e)
				{
				  // The observer's lock guards consultObsAvailable. InterruptMessage is posted to
				  // this observer's queue only while that flag is set.
				  synchronized (this) {
					if (consultObsAvailable) {
					  msgq.post(new InterruptMessage());
					}
				  }
				  consultCall.removeObserver(consultObs);
				  consultSession.removeMapping(consultCall.getCallID());

				  int callState = consultCall.getState();
				  transferRetries++;
				  if (transferRetries <= NUM_TRANSFER_RETRIES) {
					// An INVALID consult call means the far side dropped. This reports reason 11
					// and throws.
					if (callState == Call.INVALID) {
					  jtapiLog.debug(getIDs() +" ConsultWithoutMedia failed because consult call dropped");
					  call.transferFailed(extn, 11);

					  throw new ChannelExecutionException(call,Port.this, "ConsultWithoutMedia failed because consult call dropped",e,11);
					} else {
					  // The original call is still valid, so this is a plain consult failure:
					  // reason 7, return 3.
					  if (ciscoCall.getState() != Call.INVALID) {
						jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[] {getIDs(), "CONSULT", new Integer (ciscoCall.getState()),getCCNExceptionDetails(e), e});
						call.transferFailed(extn, 7);
						return 3;
					  }
					  else {
						// is the original call dropped?
						synchronized (Port.this) {
						  Connection newConn = null;
						  // Looks for a party other than this port (snum) and the calling number.
						  // Such a party, or a transfer or conference in progress, means the
						  // original call went invalid through that operation rather than by
						  // hanging up.
						  Connection[] conns = ciscoCall.getConnections();
						  if (conns != null) {
							for (int i=0; i<conns.length; i++) {
							  Address connAddr = conns[i].getAddress();
							  if ((connAddr.getName().equals(snum)) || (connAddr.getName().equals(call.getCallingNumber()))) continue;
							  else {
								newConn = conns[i];
								break;
							  }
							}
						  }
						  if (transferStart || conferenceStart || newConn!=null) {
							// the original call has become invalid.
							if (jtapiLog.isEnabled(LogLevels.DEBUG))
							  jtapiLog.debug(LogLevels.DEBUG).append(getIDs()).append(" consult gets InvalidStateException")
								.append(", transferStart=").append(transferStart)
								.append(", conferenceStart=").append(conferenceStart)
								.append(", new Conn=").append(newConn)
								.flush();
							jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[] {getIDs(), "CONSULT was attempted on a call that has become invalid", new Integer(ciscoCall.getState()),getCCNExceptionDetails(e), e});
							call.transferFailed(extn, 7);
							return 3;
						  }
						}
					  }
					  // else, continue
					}

					// Waits up to 5000 ms. A session message arriving while the original call is
					// still valid counts as a failed consult. Otherwise the original call is
					// treated as dropped.
					Message sessionMsg =
						waitForCompletionOfXferOrConf(5000, false);
					if ((sessionMsg != null) && (ciscoCall.getState() != Call.INVALID)) {
					  jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[] {getIDs(), "CONSULT was attempted on a call that has become invalid", new Integer(ciscoCall.getState()),getCCNExceptionDetails(e), e});
					  call.transferFailed(extn, 7);
					  return 3;
					}
					handleDroppedCall(" ConsultWithoutMedia failed because original call dropped");
				  } else {
					jtapiLog.log("MULT_XFER_FAIL", new Object[] {getIDs()});
					throw new WFExecutionException("Too many transfer failures");
				  } 
				}
				catch (InvalidPartyException e)
				{
				    consultCall.removeObserver(consultObs);
				    consultSession.removeMapping(consultCall.getCallID());
				  
				    synchronized (this) {
						if (consultObsAvailable) {
						  msgq.post(new InterruptMessage());
						}
				    }
				
				    if (e instanceof CiscoJtapiException) {
						CiscoJtapiException jtapiEx;
						jtapiEx = (CiscoJtapiException) e;
						// For this error code the extension itself is rejected: reason 6, return
						// 2. The call must be unheld again, or the method throws.
						if (jtapiEx.getErrorCode() == -1932787701) {
						  if (jtapiLog.isEnabled(LogLevels.DEBUG))
							jtapiLog.debug(LogLevels.DEBUG).append(getIDs()).append(", Extn: ")
							  .append(extn)
							  .append(" is invalid, 0x").append(Integer.toHexString(jtapiEx.getErrorCode()))
							  .append(jtapiEx.getErrorName())
							  .append(jtapiEx.getErrorDescription())
							  .append(e)
							  .flush();
						call.transferFailed(extn, 6);
						// Need to unhold the call if transferFailed and Extn is not valid.
						if (!unhold()) {
						  jtapiLog.log("NO_CONSULT_XFER_HELD_EVENT", new Object[] {getIDs(), extn});
						  throw new WFExecutionException("Unhold fails after transfer fails",e);
						}
						return 2;
						}
				    }

				    jtapiLog.log("CONSULT_FAILED", new Object[] {getIDs(), extn, e, "consult gets error "+getCCNExceptionDetails(e)});
				    call.transferFailed(extn, 7);

				    // unhold after the consult gets transferFailed.
				    unhold();
				    return 3;
				} 
				catch (PlatformException e) 
				{
				  // Defaults used by the common tail below. The branches may override them.
				  int retVal   = 3;
				  int reason   = 7;     // default fail reason for transferFailed() call
				  boolean checkPortForUnknownConn = false;

				  consultSession.removeMapping(consultCall.getCallID());

				  if (e instanceof CiscoJtapiException) {
					CiscoJtapiException cje = (CiscoJtapiException) e;
					int cjeErrCode = cje.getErrorCode();
					if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
					  jtapiLog.debug().append(getIDs()).append(" consultWithoutMedia gets CiscoJtapiException: 0x")
						.append(Integer.toHexString(cjeErrCode))
						.append("(").append(cje.getErrorName(cjeErrCode)).append(")::")
						.append(cje.getErrorDescription())
						.flush();
					}

					// Code 0 gives no cause, so the consult observer is asked for one. It waits up
					// to timeout for a conn-fail, exception or dropped message. On a timeout msg stays null.
					if (cjeErrCode == 0) {
					  Message msg=null;
						int[] msglist = new int[3];
						msglist[0] = MessageConstants.MSG_CONN_FAIL;
						msglist[1] = MessageConstants.MSG_WF_EXECUTION_EXC;
						msglist[2] = MessageConstants.MSG_CALL_DROPPED;
					  try {
						msg = consultMsgQ.read(msglist, timeout);
					  } catch (MsgQTimeoutException ee) {
						jtapiLog.log("CONSULT_FAILED", new Object[] {getIDs(), extn, e, "consult gets error 0x"
									 + Integer.toHexString(cjeErrCode) + "=" + cje.getErrorName(cjeErrCode)});
					  }

					  synchronized (this) {
						if (consultObsAvailable) {
						  msgq.post(new InterruptMessage());
						}
					  }
					  consultCall.removeObserver(consultObs);

					  if (msg != null) {
						if (msg instanceof CallMessageFailed) {
						  // The reported reason replaces the default 7 and is passed to
						  // transferFailed in the tail.
						  reason = ((CallMessageFailed) msg).getReason();
						  if (reason == 4)
							retVal = 1;
						  else if (reason == 6)
							retVal = 2;
						} else if (msg instanceof WFExecutionExceptionMessage) {
						  if (jtapiLog.isEnabled(LogLevels.DEBUG))
							jtapiLog.debug(getIDs() + ", Original call dropped");

						  // try to drop the consult call before throwing exception
						  synchronized (Port.this) {
							try {
							  consultCall.drop();
							} catch (Exception e4) {
							  if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
								jtapiLog.debug("Consult call drop failed for: " + consultCall.getCallID() + "exception: " + e4.getMessage());
							  }
							}
						  }
						  // The original call is gone. The consult call is dropped and the carried
						  // exception rethrown, skipping transferFailed, unhold and the retry
						  // count.
						  throw ((WFExecutionExceptionMessage)msg).getException();
						} else if (msg instanceof CallMessageDropped) {
						  if (jtapiLog.isEnabled(LogLevels.DEBUG))
							jtapiLog.debug(getIDs() + ", Consult call dropped");
						  // This path returns or throws itself, so the common tail and its retry
						  // count are skipped.
						  call.transferFailed(extn, 11);
						  try {
							unhold();  // unhold after consult gets transferFailed.
							return 3;
						  } catch (ContactInactiveException callDroppedEx) {
							if (jtapiLog.isEnabled(LogLevels.DEBUG))
							  jtapiLog.debug(getIDs() + ", unhold failed because call already dropped");
							throw callDroppedEx;
						  } catch (WFExecutionException e3) {
							jtapiLog.log("CONSULT_FAILED", new Object[] {getIDs(), extn, null, "consult call dropped prior to unhold failure"});
							throw e3;
						  }
						}
					  } else {
						synchronized (Port.this) {
						  try {
							// With no message, the tail reports the default reason 7 and returns
							// 3.
							consultCall.drop(); // drop the consult call when no message arrived
						  } catch (Exception e1) {
						  }
						}
					  }
					} else {
					  jtapiLog.log("CONSULT_FAILED", new Object[] {getIDs(), extn, cje,
						"consult gets error 0x"+Integer.toHexString(cjeErrCode)+"="+cje.getErrorName(cjeErrCode)});
					  synchronized (this) {
						if (consultObsAvailable) {
						  msgq.post(new InterruptMessage());
						}
					  }
					  consultCall.removeObserver(consultObs);
					  synchronized (Port.this) {
						try {
						  consultCall.drop();
					    } catch (Exception e1) {
					    }
					  }
					  if (cjeErrCode == -1932787711) {
						// If not every connection could be dropped, it waits 5 s. The port is then
						// marked to be checked again after unhold in the tail.
						if (!dropAnyConnections(false)) {
						  // if we could not drop all the connections, wait for 5 sec
						  // and drop any connections again after unhold, see below
						  try {
							com.cisco.executor.Thread.sleep(5000L);
						  } catch (InterruptedException e1) {
						  }
						  checkPortForUnknownConn = true;
						}
					  } else {
						if (cjeErrCode == -1932787566) {
						  // Drops the original call and waits up to 5000 ms for its final state.
						  // If that does not come and termConnState is not TERMCONN_STATE_DROPPED, the port is forced
						  // out of service and the call to Disconnected. This returns before the
						  // tail, so no transferFailed, unhold or retry count follows.
						  disconnectCall(0); // drop the original call after the consult fails
						  if (!waitForCallFinalState(5000, true)) {
							synchronized (Port.this) {
							  if (termConnState != TERMCONN_STATE_DROPPED) {
								jtapiLog.log("EVENT_NOT_RECEIVED", new Object[] {getIDs(), "DROPPED_EV"});
								if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
								  jtapiLog.debug("Force "+call+" to Disconnected, and "+Port.this
										+ " to OOS pending");
								}
								Port.this.setState(Channel.OUT_OF_SERVICE, true);
								if (call != null) {
								  call.removeSessionMapping();
								  call.setState(new CallContact.DisconnectedImpl(0), 8);
								}
							  } else {
								if (jtapiLog.isEnabled(LogLevels.XDEBUG))
								  jtapiLog.debug(LogLevels.XDEBUG, "waitForCallFinalState timed out, but termConnState=TERMCONN_STATE_DROPPED");
							  }
							}
						  }
						  return retVal;
						}
						// only when the original call is dropped
						if (cjeErrCode == -1932787698 && ciscoCall.getState() == Call.INVALID)
						{
						  if (jtapiLog.isEnabled(LogLevels.DEBUG))
							jtapiLog.debug().append(getIDs()).append(" disconnecting all connections because original call dropped").flush();
						  // we still need to drop any connections left over
						  dropAnyConnections(true); 

						  handleDroppedCall(" ConsultWithoutMedia failed because original call dropped");
						}
					  }
					}
				  } else {
					jtapiLog.log("CONSULT_FAILED", new Object[] {getIDs(), extn, e, "consult gets error "});
					synchronized (this) {
					  if (consultObsAvailable) {
						msgq.post(new InterruptMessage());
					  }
					}
					consultCall.removeObserver(consultObs);
					synchronized (Port.this) {
					  try {
						consultCall.drop();
					  } catch (Exception e1) {
					  }
					}
				  }
                  
				  // The unhold failure is kept in retEx so that the finally block still counts
				  // this attempt. If the retry limit is exceeded, that exception replaces the
				  // stored one.
				  Exception retEx = null;
				  try {
					call.transferFailed(extn, reason);
					try { 
					  if (checkPortForUnknownConn) {
						dropAnyConnections(false);
					  }
					  // unhold after consult gets transferFailed.
					  unhold();
					} catch (ContactInactiveException callDroppedEx) {
						if (jtapiLog.isEnabled(LogLevels.DEBUG))
						  jtapiLog.debug(getIDs() + ", unhold failed because call already dropped");		
						retEx = callDroppedEx;
					} catch (WFExecutionException e3) {
					  jtapiLog.log("CONSULT_FAILED", new Object[] {getIDs(), extn, e3.detail, "failed to unhold the original call after the consult call gets "+Contact.Reason.toString(reason)});
					  if (checkPortForUnknownConn && e3.detail instanceof CiscoJtapiException) {
						CiscoJtapiException cje = (CiscoJtapiException) e3.detail;
						// For this error code the unhold failure is put down to leftover
						// connections, which are dropped again.
						if (cje.getErrorCode() == -1932787705) {
						  dropAnyConnections(false);
						}
					  }
					  retEx = e3;
					}
				  } finally {
					  transferRetries++;
					  if (transferRetries > NUM_TRANSFER_RETRIES) {
						jtapiLog.log("MULT_XFER_FAIL", new Object[] {getIDs()});
						throw new WFExecutionException("Too many transfer failures");
					  } 
					  if (retEx != null && retEx instanceof ContactInactiveException) {
						throw (ContactInactiveException) retEx;
					  }
					  if (retEx != null && retEx instanceof WFExecutionException) {
						throw (WFExecutionException) retEx;
					  }
				  }
                    return retVal;
				}
				catch (Exception e)
				{
					// Any other consult failure gets the same cleanup as above. The finally block
					// counts the attempt even when unhold throws, and its own throw takes
					// precedence.
					synchronized (this) {
						if (consultObsAvailable) {
							msgq.post(new InterruptMessage());
						}
					}
					consultCall.removeObserver(consultObs);
					consultSession.removeMapping(consultCall.getCallID());
					synchronized (Port.this) {
					  try {
						consultCall.drop();
					  } catch (Exception e1) {
					  }
					}

					jtapiLog.log("CONSULT_FAILED", new Object[] {getIDs(), extn, e,"consult gets error "+getCCNExceptionDetails(e)});
					try {
					  call.transferFailed(extn, 7);
					  // unhold after consult gets transferFailed.
					  unhold();
					} finally {
					  transferRetries++;
					  if (transferRetries > NUM_TRANSFER_RETRIES) {
						jtapiLog.log("MULT_XFER_FAIL", new Object[] {getIDs()});
						throw new WFExecutionException("Too many transfer failures");
					  }
					}

					return 3;
				}
				// The consult has connected. The observer is detached and the media ID cleared
				// before the transfer is completed on the consult call.
				waitForConsultState(consultCall, consultMsgQ, consultObs, consultSession, extn, timeout, connSuccCrit, msgq);
				consultCall.removeObserver(consultObs);
				consultCallMediaID = null;
				jtapiLog.debug(LogLevels.XDEBUG, "Set consultCallMediaID to null");
				switch (transfer(extn, consultCall, consultSession)) {
				case 0:
					return 0;
				default:
					// A failed completion counts as a retry. A success leaves the count as it is.
					transferRetries++;
					if (transferRetries > NUM_TRANSFER_RETRIES) {
						jtapiLog.log("MULT_XFER_FAIL", new Object[] {getIDs()});
						throw new WFExecutionException("Too many transfer failures");
					}
					return 3;
				}
			}

			/**
			 * Consult transfer. It creates a consult call to extn, waits for it to reach
			 * connSuccCrit, waits for media, then completes the transfer. It returns 0 on success
			 * and a nonzero code on a handled failure. It throws once the retry limit is passed or
			 * a precondition fails.
			 */
			public int transfer(String extn, String digits, long timeout, final int connSuccCrit, Playable destprompt) throws WFExecutionException {
				// Only answered calls may be consulted. This failure is reported but does not
				// count toward the retry limit.
				if (call.getState() != CallContact.ANSWERED) {
					call.transferFailed(extn, 7);
					IllegalContactStateException e = new IllegalContactStateException(call, Port.this, "can't consult transfer a call in " + call.getState() + " state");
					jtapiLog.log("CONSULT_FAILED", new Object[] {getIDs(), extn, e});
					throw (IllegalContactStateException) e;
				}
				
				if (jtapiLog.isEnabled(DEBUG)) {
					jtapiLog.debug().append(getIDs()).append(", transfer(").append(extn).append(", ").append(digits).append(", ").append(timeout).append(", ").
					append(Contact.Connect.toString(connSuccCrit)).append(", ").append(destprompt).append(") ").flush();
				}

				// A missing terminal connection throws without reporting transferFailed or
				// counting a retry.
				final CallControlTerminalConnection tc = getCallControlTerminalConnectionObject();

				if (tc == null) {
					if (jtapiLog.isEnabled(DEBUG)) {
						jtapiLog.debug().append(getIDs()).append(" Unable to consult because CallControlTerminalConnection is null").flush();
					}
					throw new WFExecutionException("Unable to consult because CallControlTerminalConnection is null");
				}

				/* If the call is on hold, take it off hold before consulting. */
				if (termConnState == TERMCONN_STATE_HELD)
				{
					unhold(tc);
				}
				
				CiscoCall consultCall = null;
				/* consultSession refers to the consult call together with the original call. */
				com.cisco.session.Session consultSession = null;
				
				try {
					// create consult call using the createCall function of provider  
					consultCall = (CiscoCall) provider.createCall();
				} catch (Exception e) {
					// No consult call exists yet, so there is nothing to drop
					if (++transferRetries > NUM_TRANSFER_RETRIES) {
						jtapiLog.log("MULT_XFER_FAIL", new Object[] {getIDs()});
						throw new WFExecutionException("Too many transfer failures");
					}
					call.transferFailed (extn, 7);
					if (jtapiLog.isEnabled(DEBUG)) {
						jtapiLog.debug(getIDs() + ", creating consultcall failed " + getCCNExceptionDetails(e));
					}
					
					// No consult session exists yet, so there is nothing to unmap.
					return 3;
				}
				consultCallMediaID = new String(consultCall.getCallID().toString().trim());
				// Create consultMsgQ
				final MsgQ consultMsgQ = new MsgQ();
				final ConsultCallObserver consultObs = new ConsultCallObserver(consultMsgQ, extn, timeout);
												
				// Add consult call observer to the consult call. 
				try {
					consultCall.addObserver(consultObs);
				} catch (Exception e) {
					if (jtapiLog.isEnabled(DEBUG)) {
						jtapiLog.debug(getIDs() + ", Adding observer failed");
					}
					if (++transferRetries > NUM_TRANSFER_RETRIES) {
						jtapiLog.log("MULT_XFER_FAIL", new Object[] {getIDs()});
						throw new WFExecutionException("Too many transfer failures");
					}
					return 3;
				}
				
				/* Create consult session mapped to both the consult call ID and the original call ID. */
				consultSession = com.cisco.session.Session.getSession(new Object[] { consultCall.getCallID(), ciscoCall.getCallID()}, 
						                                              180000L, true);

				/* Actually consult the call. */
				try {
					CallControlTerminalConnection connection = getCallControlTerminalConnectionObject();
					((CiscoConsultCall) consultCall).consult(connection, extn);
				} catch (InvalidStateException e) {
					// Checking and posting under the observer's monitor keeps consultObsAvailable
					// from changing between the test and the post.
					synchronized (this) {
						if (consultObsAvailable) {
							msgq.post(new InterruptMessage());
						}
					}
					consultCall.removeObserver(consultObs);
					consultSession.removeMapping(consultCall.getCallID());
					
					// Read after the observer is removed and before the retry check, so a state
					// change after this point is not seen.
					final int callState = consultCall.getState();
					// This is our retry handling case
					if (++transferRetries > NUM_TRANSFER_RETRIES) {
						jtapiLog.log("MULT_XFER_FAIL", new Object[] {getIDs()});
						throw new WFExecutionException("Too many transfer failures");
					}
					
					if (callState == Call.INVALID) {
						jtapiLog.debug(getIDs() + " Consult failed because consult call dropped");
						call.transferFailed (extn, 11);
						throw new ChannelExecutionException(call, Port.this, "Consult failed because consult call dropped.", e, 11);
					} 
					if (ciscoCall.getState() != Call.INVALID) {
						jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[] { getIDs(), "CONSULT", new Integer(ciscoCall.getState()), 
						                                                  getCCNExceptionDetails(e), e});
						call.transferFailed (extn, 7);
						return 3;
					}
					// From here the port's monitor is held, not the observer's, so the port's call
					// and connections are read consistently.
					synchronized (Port.this) {/* be synchronized on port from here on */
						Connection newConn = null;
						Connection [] conns = ciscoCall.getConnections();
						
						if (conns != null) {
							for (int i = 0; i < conns.length; i++) {
								Address connAddr = conns[i].getAddress();
								// A party that is neither this port nor the caller means another
								// transfer or conference already added someone.
								if (!connAddr.getName().equals(snum) && 
										!connAddr.getName().equals(call.getCallingNumber())) {
									newConn = conns[i];
									break;
								}
							}
						}
									
						// Any pending transfer or conference, or a third party, makes this an
						// invalid-state failure rather than a dropped original call.
						if (transferStart || conferenceStart || newConn != null) {
							if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
								jtapiLog.debug(LogLevels.DEBUG).append(getIDs()).
								        append(" consult gets InvalidStateException").
										append(", transferStart=").append(transferStart).	
										append(", conferenceStart=").append(conferenceStart).
										append(", new Conn=").append(newConn).flush();
							}
							jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[] { getIDs(),
									                                 "CONSULT was attempted on a call that has become invalid", new Integer(ciscoCall.getState()), 
																	 getCCNExceptionDetails(e), e});
							call.transferFailed (extn, 7);
							return 3;
						}
					}
					// give a grace period for a pending transfer or conference to complete
					if (waitForCompletionOfXferOrConf(5000, false) != null) {
						if (ciscoCall.getState() != Call.INVALID) {
							jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[] { getIDs(),
                                    "CONSULT was attempted on a call that has become invalid", 
                                    new Integer(ciscoCall.getState()), getCCNExceptionDetails(e), e});
							call.transferFailed (extn, 7);
							return 3;
						}
					}
					// Reached when the original call is in state INVALID and nothing else is pending.
					handleDroppedCall(" Consult failed because original call dropped");
				} catch (InvalidPartyException e) {
					consultCall.removeObserver(consultObs);
					consultSession.removeMapping(consultCall.getCallID());
					synchronized (this) {
						if (consultObsAvailable) {
							msgq.post(new InterruptMessage());
						}
					}
					if (e instanceof CiscoJtapiException) {
						CiscoJtapiException cje = (CiscoJtapiException) e;
						// Only this error code returns 2, and only here a failed unhold aborts the
						// workflow. Other InvalidPartyExceptions ignore the unhold result and
						// return 3.
						if (cje.getErrorCode() == -1932787701) {
							if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
								jtapiLog.debug(LogLevels.DEBUG).append(getIDs()).append(", Extn: ").
									append(extn).append(" is invalid, 0x").append(cje.getErrorCode()).
									append(cje.getErrorName()).append(cje.getErrorDescription()).append(e).flush();
							}
							call.transferFailed (extn, 6);
							// Now unhold before returning
							if (unhold() == false) {
								jtapiLog.log("NO_CONSULT_XFER_HELD_EVENT", new Object[] { getIDs(), extn });
								throw new WFExecutionException("Unhold fails after transfer fails", e);
							} 
							return 2;
						} 
					} 
					jtapiLog.log("CONSULT_FAILED", new Object[] {getIDs(), extn, e, "consult gets error " + getCCNExceptionDetails(e)});
					call.transferFailed (extn, 7);
					// Now unhold before returning
					unhold();
					return 3;
				} catch (PlatformException e) {
					int retval = 3;
					int reason = 7;
					boolean checkPortForUnknownConn = false;
					
					// The mapping is removed first for every PlatformException. Observer removal
					// and the consult drop happen inside each branch.
					consultSession.removeMapping(consultCall.getCallID());
					
					if (e instanceof CiscoJtapiException) {
						final CiscoJtapiException cje = (CiscoJtapiException) e;
						final int cjeErrCode = cje.getErrorCode();
						if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
							jtapiLog.debug().append(getIDs()).append(" consult gets CiscoJtapiException: 0x").
							        append(Integer.toHexString(cjeErrCode)).append("(").append(cje.getErrorName(cjeErrCode)).
							        append(")::").append(cje.getErrorDescription()).flush();
						}
						
						// Error code 0 is not final here. The outcome comes from the consult
						// message queue, waiting up to timeout for a conn-fail, exception or dropped message.
						if (cjeErrCode == 0) {
                            
							Message msg = null;
							
							/* Wait for the consult call messages to appear on the consult msgq */
							int msglist[] = { MessageConstants.MSG_CONN_FAIL, MessageConstants.MSG_WF_EXECUTION_EXC, MessageConstants.MSG_CALL_DROPPED }; 
							try {
					            msg = consultMsgQ.read(msglist, timeout);
					        } catch (MsgQTimeoutException timeoutEx) {
					        	jtapiLog.log("CONSULT_FAILED", new Object[] {getIDs(), extn, e, "consult gets error 0x" + Integer.toHexString(cjeErrCode) + "=" + cje.getErrorName(cjeErrCode)});

					        }
							// Remove required for all cases
							synchronized (TAPIPortGroup.Port.InCallObserverImpl.this) {
								if (consultObsAvailable) {
									msgq.post(new InterruptMessage());
								}
							}
							consultCall.removeObserver(consultObs);
							if (msg != null) {
								if (msg instanceof CallMessageFailed) {
									reason = ((CallMessageFailed) msg).getReason(); 
									// Reason 4 maps to return value 1, reason 6 to 2, and anything
									// else stays 3. The reason is also passed to transferFailed
									// below.
									if (reason == 4) {
										retval = 1;
									} else if (reason == 6) {
										retval = 2;
									}
								} else {
									// This path drops the consult call and rethrows without
									// counting a retry.
									if (msg instanceof WFExecutionExceptionMessage) {
										if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
											jtapiLog.debug(getIDs() + ", Original call dropped");
										}
										synchronized (TAPIPortGroup.Port.this) {
											try {
												consultCall.drop();
											} catch (Exception ee) {
												if (jtapiLog.isEnabled(DEBUG)) {
													jtapiLog.debug( "Consult call drop failed "+
															"for: " + consultCall.getCallID() + "exception: " + ee.getMessage());
												}
											}
										}
										// rethrow the exception carried by the message
										throw ((WFExecutionExceptionMessage) msg).getException();
									}
									// A dropped consult call returns 3 without counting a retry.
									if (msg instanceof CallMessageDropped) {
										if (jtapiLog.isEnabled(DEBUG)) {
											jtapiLog.debug(getIDs() + ", Consult call dropped");
										}
										call.transferFailed (extn, 11);
										try {
											unhold();
										} catch (ContactInactiveException ee) {
											if (jtapiLog.isEnabled(DEBUG)) {
												jtapiLog.debug(getIDs() + ", unhold failed because call already dropped");
											}
											throw ee;
		                                } catch (WFExecutionException ee) {
		                               		jtapiLog.log("CONSULT_FAILED", new Object[] {getIDs(), extn, null, "consult call dropped prior to unhold failure"});
		                               		throw ee;
		                                }
										return 3;
									}
								}
							} else {
								// Did not get any message in consultMsgq
								synchronized (TAPIPortGroup.Port.this) {
									try {
										consultCall.drop();
									} catch (Exception ee) {
									}
								}
								
							}
						} else {
							jtapiLog.log("CONSULT_FAILED", new Object[] {getIDs(), extn, cje, "consult gets error 0x" + Integer.toHexString(cjeErrCode) + "=" + cje.getErrorName(cjeErrCode)});
							synchronized (TAPIPortGroup.Port.InCallObserverImpl.this) {
								if (consultObsAvailable) {
									msgq.post(new InterruptMessage());
								}
							}
							consultCall.removeObserver(consultObs);
							synchronized (TAPIPortGroup.Port.this) {
								try {
									consultCall.drop();
								} catch (Exception ee) {
								}
							}
							// If nothing was dropped, the code sleeps 5000 and then marks the
							// port. The unhold below first clears connections again and, on one
							// specific error, retries that clear.
							if (cjeErrCode == -1932787711) {
								 // try to disconnect any spurious connections
								 if (dropAnyConnections(false) == true) {
									// drop succeeded
									 ;
								 } else {
									 // there were no connections on this address
									 // wait for some time for a connection to show up
									  try {
										 // An interrupt only ends the wait early. The flow
										 // continues unchanged.
										 com.cisco.executor.Thread.sleep(5000L);
									  } catch (InterruptedException e1) {
									  }
									  checkPortForUnknownConn = true;
								 }
							} else if (cjeErrCode == -1932787566) {
								// This path returns retval without counting a retry or calling
								// transferFailed.
								disconnectCall(0);
								if (waitForCallFinalState(5000L, true) == false) {
									/*
									 * The call did not reach its final state in time:
									 * force the original call to Disconnected and
									 * put the port OOS pending.
									 */
									synchronized (TAPIPortGroup.Port.this) {
							            // A terminal connection already in state 5 means the drop
							            // arrived, so the port is not forced out of service.
							            if (termConnState != TERMCONN_STATE_DROPPED) {
							                jtapiLog.log("EVENT_NOT_RECEIVED", new Object[] { getIDs(), "DROPPED_EV" });
							                if (jtapiLog.isEnabled(DEBUG)) {
							                    jtapiLog.debug("Force " + call + " to Disconnected, " +
														       "and " + Port.this + " to OOS pending");
							                }
							                Port.this.setState(Channel.OUT_OF_SERVICE, true);
							                if (call != null) {
												call.removeSessionMapping();
							                    call.setState(new CallContact.DisconnectedImpl(0), 
							                                  8);            
							                }
							            } else {
							                if (jtapiLog.isEnabled(LogLevels.XDEBUG)) {
							                    jtapiLog.debug(LogLevels.XDEBUG, 
							                                   "waitForCallFinalState timed out, " +
														       "but termConnState=TERMCONN_STATE_DROPPED");
							                }
							            }
							        }
								}
								return retval;
							} else if (cjeErrCode == -1932787698 && 
							            ciscoCall.getState() == Call.INVALID) {
								/* 
								 * The original call is being forced DROPPED.
								 * All other connection if any still active
								 */
								if (jtapiLog.isEnabled(DEBUG)) {
									jtapiLog.debug().append(getIDs()).
									append(" disconnecting all connections " + 
											"because original call dropped").flush();
								}
								// This falls through to the retry check and unhold below unless
								// handleDroppedCall throws.
								dropAnyConnections(true);
								handleDroppedCall(" Consult failed because original call dropped");
							}
						}
					} else {
						jtapiLog.log("CONSULT_FAILED", new Object[] {getIDs(), extn, e, "consult gets error "});
						synchronized (TAPIPortGroup.Port.InCallObserverImpl.this) {
							if (consultObsAvailable) {
								msgq.post(new InterruptMessage());
							}
						}
						consultCall.removeObserver(consultObs);
						synchronized (TAPIPortGroup.Port.this) {
							try {
								consultCall.drop();
							} catch (Exception ee) {
							}
						}
					}
					
					if (++transferRetries > NUM_TRANSFER_RETRIES) {
						jtapiLog.log("MULT_XFER_FAIL", new Object[] {getIDs()});
						throw new WFExecutionException("Too many transfer failures");
					}
					
					call.transferFailed (extn, reason);
					// Now try to unhold the original call
					try {
						if (checkPortForUnknownConn)
						{
							TAPIPortGroup.Port.this.dropAnyConnections(false);
						}
						unhold(); 
					} catch (ContactInactiveException ee) {
						if (jtapiLog.isEnabled(DEBUG)) {
							jtapiLog.debug(getIDs() + ", unhold failed because call already dropped");
						}
						throw ee;
                    } catch (WFExecutionException ee) {
                    	jtapiLog.log("CONSULT_FAILED", new Object[] {getIDs(), extn, ee.detail, 
                    			"failed to unhold the original call after the consult call gets " + 
                    			Contact.Reason.toString(reason) });
                        // Both branches rethrow. The extra clear is best effort only.
                        if ( checkPortForUnknownConn ) {
                        	/* Do best effort to clear the unknown connection */
                        	if ( ee.detail instanceof CiscoJtapiException ) {
                        		CiscoJtapiException cje = (CiscoJtapiException) ee.detail;
                        		if (cje.getErrorCode() == -1932787705) {
                        			TAPIPortGroup.Port.this.dropAnyConnections(false);
                        		}
                        	}
                            throw ee;
                        } else throw ee;
                    }
					return retval;
				} catch (Exception e) {
					synchronized (TAPIPortGroup.Port.InCallObserverImpl.this) {
						if (consultObsAvailable) {
							msgq.post(new InterruptMessage());
						}
					}
					consultCall.removeObserver(consultObs);
					consultSession.removeMapping(consultCall.getCallID());
					synchronized (TAPIPortGroup.Port.this) {
						try {
							consultCall.drop();
						} catch (Exception ee) {
						}
					}
					jtapiLog.log("CONSULT_FAILED", new Object[] {getIDs(), extn, e, "consult gets error " + getCCNExceptionDetails(e)});
					/* This is our retry handling case */
					if (++transferRetries > NUM_TRANSFER_RETRIES) {
						jtapiLog.log("MULT_XFER_FAIL", new Object[] {getIDs()});
						throw new WFExecutionException("Too many transfer failures");
					}	
					call.transferFailed (extn, 7);
					// Now unhold before returning
					unhold();
					return 3;
				}				

				/* Wait for the consult call to reach the requested state. */
				waitForConsultState(consultCall, consultMsgQ, consultObs, consultSession, extn, timeout, connSuccCrit , msgq);
				
				// Now remove the observer for the consult call.
				consultCall.removeObserver(consultObs);
				consultCallMediaID = null;
				TAPIPortGroup.jtapiLog.debug(LogLevels.XDEBUG, "Set consultCallMediaID to null");
				/* Wait for the media active message before completing the transfer. */
				Message waitMsg = waitForMediaActive(SubsystemJTAPI.callAndMediaActiveTimeout, false, SubsystemJTAPI.callAndMediaActiveTimeout);
				if (waitMsg instanceof MediaMessage) {
					// A nonzero result counts a retry and returns 3. transferFailed is not called
					// here.
					switch (transfer(extn, digits, consultCall, consultSession, destprompt)) {
						case 0: 
							return 0;
						default: 		  
						if (++transferRetries > NUM_TRANSFER_RETRIES) {
							jtapiLog.log("MULT_XFER_FAIL", new Object[] {getIDs()});
							throw new WFExecutionException("Too many transfer failures");
						}
						return 3; 
					}
				} else {
					if (jtapiLog.isEnabled(DEBUG)) {
						jtapiLog.debug(getIDs() + " Unable to transfer because media is not established properly.");
					}
					call.transferFailed (extn, 7);
					unhold();
					return 3;
				}
			}

            /*
             * Completes the transfer of this call to the consult call, or reports the
             * failure and recovers the original call when the transfer, the consult call
             * or the original call fails.
             */
            private int transfer(String extn, CiscoCall consultCall, com.cisco.session.Session consultSession)
                    throws WFExecutionException {
                // Without a terminal connection there is nothing to act as the transfer
                // controller, so the consult call is discarded and the caller gets an exception
                // instead of a return code.
                CallControlTerminalConnection tc = getCallControlTerminalConnectionObject();
                if (tc == null) {
                    if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                        TAPIPortGroup.jtapiLog.debug(getIDs() + " Unable to complete transfer because CallControlTerminalConnection is null");
                    }
                    consultSession.removeMapping(consultCall.getCallID());
                    synchronized (Port.this) {
                        try {
                            consultCall.drop();
                        } catch (Exception e) {
                        }
                    }
                    throw new WFExecutionException("Unable to complete transfer because CallControlTerminalConnection is null");
                }

                // TERMCONN_STATE_DROPPED is the case this method logs as the original call having
                // dropped. Only the consult leg is cleaned up, and a ContactInactiveException is
                // thrown.
                if (this.termConnState == TERMCONN_STATE_DROPPED) {
                    if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                        TAPIPortGroup.jtapiLog.debug(getIDs() + " dropped before completing consult transfer");
                    }
                    consultSession.removeMapping(consultCall.getCallID());
                    synchronized (Port.this) {
                        try {
                            consultCall.drop();
                        } catch (Exception e) {
                        }
                    }
                    Port.this.isAborted();
                    throw new ContactInactiveException(this.call, Port.this, " Call dropped");
                }
                // State INVALID is checked before transferring because the call is logged as a dropped
                // consult call. The original call is taken off hold, but a
                // ChannelExecutionException with reason 11 is still thrown even when the unhold
                // succeeds.
                if (consultCall.getState() == Call.INVALID) {
                    TAPIPortGroup.jtapiLog.debug(getIDs() + " transfer failed because consult call dropped");
                    consultSession.removeMapping(consultCall.getCallID());
                    this.call.transferFailed(extn, 11);
                    try {
                        unhold();
                    } catch (ContactInactiveException callDroppedEx) {
                        if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                            TAPIPortGroup.jtapiLog.debug(getIDs() + ", unhold failed because call already dropped");
                        }
                        throw callDroppedEx;
                    } catch (WFExecutionException e3) {
                        TAPIPortGroup.jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, null, "consult call dropped prior to unhold failure"});
                        throw e3;
                    }

                    throw new ChannelExecutionException(this.call, Port.this, "Transfer failed because consult call dropped.", 11);
                }

                try {
                    // The port lock is held across setting the controller, transferring and
                    // updating the call, so other code that synchronizes on the port never sees a
                    // half-applied transfer. transferred is set only after both call updates have
                    // run.
                    synchronized (Port.this) {
                        ciscoCall.setTransferController(tc);
                        if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                            TAPIPortGroup.jtapiLog.debug().append(getIDs()).append(", transfer(").append(extn).append(", consultCall)").flush();
                        }
                        ciscoCall.transfer(consultCall);
                        this.call.transferAnswered(extn);
                        this.call.transferring(extn);
                        this.transferred = true;
                    }
                } catch (PlatformException e) {
                    consultSession.removeMapping(consultCall.getCallID());
                    // transferring(extn) is never reached when transfer throws, so every catch
                    // clears it here.
                    this.call.transferring = null;
                    if ((e instanceof CiscoJtapiException)) {
                        CiscoJtapiException jtapiEx = (CiscoJtapiException) e;
                        // Only this error code is reported as busy (return 1). Any other
                        // CiscoJtapiException falls through to the generic failure at the end of
                        // this clause.
                        if (jtapiEx.getErrorCode() == -1932787649) {
                            if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                TAPIPortGroup.jtapiLog.debug(LogLevels.DEBUG).append(getIDs()).append(", Extn: ").append(extn).append(" is busy.").flush();
                            }
                            this.call.transferFailed(extn, 4);
                            try {
                                unhold();
                                return 1;
                            } catch (ContactInactiveException callDroppedEx) {
                                if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                    TAPIPortGroup.jtapiLog.debug(getIDs() + ", unhold failed because call already dropped");
                                }
                                throw callDroppedEx;
                            } catch (WFExecutionException e3) {
                                TAPIPortGroup.jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, e, "failed to unhold the original call after transfer gets " + Contact.Reason.toString(4)});
                                throw e3;
                            }
                        }
                        // For this code, the consult call is dropped and a treatment is played on
                        // the original call. The original call is not taken off hold, and the
                        // method throws instead of returning.
                        if (jtapiEx.getErrorCode() == -1932787698) {
                            TAPIPortGroup.jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, e, "Transfer Violates Logical Partitioning Policy. Aborting Call" + TAPIPortGroup.getCCNExceptionDetails(e)});
                            synchronized (Port.this) {
                                try {
                                    consultCall.drop();
                                } catch (Exception e1) {
                                }
                            }
                            Port.this.inCallObs.applyAudioTreatment(CallContact.TREATMENT, false);
                            throw new WFExecutionException("Transfer Violates Logical Partitioning Policy");
                        }
                    }

                    TAPIPortGroup.jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, e, "transfer gets error " + TAPIPortGroup.getCCNExceptionDetails(e)});
                    synchronized (Port.this) {
                        try {
                            consultCall.drop();
                        } catch (Exception e1) {
                        }
                    }
                    this.call.transferFailed(extn, 7);
                    unhold();
                    return 3;
                } catch (InvalidStateException e) {
                    consultSession.removeMapping(consultCall.getCallID());
                    this.call.transferring = null;
                    // The consult call is checked first. If it is in state INVALID, the error is blamed
                    // on it, with the same recovery and exception as the pre-transfer check.
                    int callState = consultCall.getState();
                    if (callState == Call.INVALID) {
                        TAPIPortGroup.jtapiLog.debug(getIDs() + " transfer failed because consult call dropped " + TAPIPortGroup.getCCNExceptionDetails(e), e);
                        this.call.transferFailed(extn, 11);
                        try {
                            unhold();
                        } catch (ContactInactiveException callDroppedEx) {
                            if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                TAPIPortGroup.jtapiLog.debug(getIDs() + ", unhold failed because call already dropped");
                            }
                            throw callDroppedEx;
                        } catch (WFExecutionException e3) {
                            TAPIPortGroup.jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, null, "consult call dropped prior to unhold failure"});
                            throw e3;
                        }

                        throw new ChannelExecutionException(this.call, Port.this, "transfer failed because consult call dropped.", e, 11);
                    }

                    // When the original call is not in state INVALID, the consult call is kept. Any
                    // remaining connections are dropped through the port, and the original call is
                    // taken off hold.
                    callState = ciscoCall.getState();
                    if (callState != Call.INVALID) {
                        TAPIPortGroup.jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[]{getIDs(), "TRANSFER", Integer.valueOf(callState), TAPIPortGroup.getCCNExceptionDetails(e), e});

                        this.call.transferFailed(extn, 7);
                        Port.this.dropAnyConnections(false);
                        unhold();
                        return 3;
                    }

                    synchronized (Port.this) {
                        try {
                            consultCall.drop();
                        } catch (Exception e1) {
                        }
                    }
                    // A connection that is neither this port nor the calling number means another
                    // party is already on the original call. Like a transfer or conference already
                    // in progress, this yields 3 without taking the original call off hold.
                    synchronized (Port.this) {
                        Connection newConn = null;
                        Connection[] conns = ciscoCall.getConnections();
                        if (conns != null) {
                            for (int i = 0; i < conns.length; i++) {
                                Address connAddr = conns[i].getAddress();
                                if ((!connAddr.getName().equals(snum)) && (!connAddr.getName().equals(this.call.getCallingNumber()))) {
                                    newConn = conns[i];
                                    break;
                                }
                            }
                        }
                        if ((this.transferStart) || (this.conferenceStart) || (newConn != null)) {
                            if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                TAPIPortGroup.jtapiLog.debug(LogLevels.DEBUG).append(getIDs()).append(" consult gets InvalidStateException").append(", transferStart=").append(this.transferStart).append(", conferenceStart=").append(this.conferenceStart).append(", new Conn=").append(newConn).flush();
                            }

                            TAPIPortGroup.jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[]{getIDs(), "TRANSFER was attempted on a call that has become invalid", Integer.valueOf(ciscoCall.getState()), TAPIPortGroup.getCCNExceptionDetails(e), e});

                            this.call.transferFailed(extn, 7);
                            return 3;
                        }
                    }
                    // Waits up to 5000 ms for a transfer or conference in progress to finish. If
                    // one finished and the call still is not in state INVALID, the result is a failure
                    // and not a drop.
                    if ((waitForCompletionOfXferOrConf(5000L, false) != null) && (ciscoCall.getState() != Call.INVALID)) {
                        TAPIPortGroup.jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[]{getIDs(), "TRANSFER was attempted on a call that has become invalid", Integer.valueOf(ciscoCall.getState()), TAPIPortGroup.getCCNExceptionDetails(e), e});

                        this.call.transferFailed(extn, 7);
                        return 3;
                    }

                    handleDroppedCall(" Transfer failed because call dropped");
                } catch (InvalidPartyException e) {
                    consultSession.removeMapping(consultCall.getCallID());
                    this.call.transferring = null;
                    if ((e instanceof CiscoJtapiException)) {
                        CiscoJtapiException jtapiEx = (CiscoJtapiException) e;
                        // Only this error code is reported as an invalid extension (return 2).
                        // Other InvalidPartyExceptions are handled as a generic failure.
                        if (jtapiEx.getErrorCode() == -1932787701) {
                            if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                TAPIPortGroup.jtapiLog.debug(LogLevels.DEBUG).append(getIDs()).append(", Extn: ").append(extn).append(" is invalid, ").append(e).flush();
                            }
                            this.call.transferFailed(extn, 6);
                            // If the original call has dropped, unhold throws
                            // ContactInactiveException, and that is passed on as is. Any other
                            // unhold failure is logged and rethrown.
                            try {
                                unhold();
                                return 2;
                            } catch (ContactInactiveException callDroppedEx) {
                                if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                    TAPIPortGroup.jtapiLog.debug(getIDs() + ", unhold failed because call already dropped");
                                }
                                throw callDroppedEx;
                            } catch (WFExecutionException e3) {
                                TAPIPortGroup.jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, e, "failed to unhold the original call after transfer gets " + Contact.Reason.toString(6)});
                                throw e3;
                            }
                        }
                    }

                    TAPIPortGroup.jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, e});
                    synchronized (Port.this) {
                        try {
                            consultCall.drop();
                        } catch (Exception e1) {
                        }
                    }
                    this.call.transferFailed(extn, 7);
                    unhold();
                    return 3;
                } catch (Exception e) {
                    TAPIPortGroup.jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, e, "transfer gets error " + TAPIPortGroup.getCCNExceptionDetails(e)});
                    consultSession.removeMapping(consultCall.getCallID());
                    this.call.transferring = null;
                    synchronized (Port.this) {
                        try {
                            consultCall.drop();
                        } catch (Exception e2) {
                            if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                TAPIPortGroup.jtapiLog.debug("Consult call drop failed for: " + consultCall.getCallID() + "exception: " + e2.getMessage());
                            }
                        }
                    }
                    this.call.transferFailed(extn, 7);
                    unhold();
                    return 3;
                }

                // A transfer that reaches its final state within 5000 ms counts as success. So
                // does a call that is no longer active, because then there is nothing left to
                // recover.
                boolean isFinal = waitForCallFinalState(5000L, true);
                if (isFinal) {
                    return 0;
                }

                if (!this.call.isActive()) {
                    return 0;
                }

                // The transfer was accepted but did not complete in time while the call is still
                // active. The consult call is undone, and the original call is taken off hold.
                consultSession.removeMapping(consultCall.getCallID());
                this.call.transferring = null;
                synchronized (Port.this) {
                    try {
                        consultCall.drop();
                    } catch (Exception e) {
                    }
                }
                this.call.transferFailed(extn, 7);
                unhold();
                return 3;
            }

            /**
             * Completes a consult transfer of this port's call onto consultCall, after an optional
             * whisper prompt and optional DTMF digits. Returns 0 on success, 1 if the destination
             * is busy, 2 if it is invalid, and 3 for other failures after which the original call
             * is taken off hold. It throws when either call has dropped or the
             * CallControlTerminalConnection is missing. Every failure path removes the consult
             * session mapping, and most also drop the consult call.
             */
            @edu.umd.cs.findbugs.annotations.SuppressWarnings(justification = "Old Code", value = "REC_CATCH_EXCEPTION")
            private int transfer(String extn, String digits,
                    CiscoCall consultCall, com.cisco.session.Session consultSession, Playable destprompt) 
            throws WFExecutionException {
                CallControlTerminalConnection tc= getCallControlTerminalConnectionObject();
                if (tc == null) {
                    if (jtapiLog.isEnabled(DEBUG)) {
                        jtapiLog.debug(getIDs() + 
                        " Unable to complete transfer because CallControlTerminalConnection is null");
                    }
                    // The session mapping is removed before the consult call is dropped. Failures
                    // of drop are ignored here because the transfer is abandoned anyway.
                    consultSession.removeMapping(consultCall.getCallID());
                    synchronized (Port.this) {
                        try {
                            consultCall.drop();
                        } catch (Exception e) {}
                    }

                    throw new WFExecutionException("Unable to complete transfer because " +
                    "CallControlTerminalConnection is null");
                }

                // A termConnState of TERMCONN_STATE_DROPPED is handled as the original call having dropped before the
                // transfer could complete. The consult call is cleaned up and
                // ContactInactiveException is thrown.
                if (termConnState == TERMCONN_STATE_DROPPED){
                    if(jtapiLog.isEnabled(DEBUG)) {
                        jtapiLog.debug(getIDs() + " dropped before completing consult transfer");
                    }

                    consultSession.removeMapping(consultCall.getCallID());
                    synchronized (Port.this) {
                        try {
                            consultCall.drop();
                        } catch (Exception e) {}
                    }

                    Port.this.isAborted();
                    throw new ContactInactiveException(call,Port.this," Call dropped");
                }

                // The consult call has already gone. Reason 11 is recorded and the original call
                // is taken off hold before the exception is thrown. If the unhold itself fails,
                // its exception is thrown instead.
                if (consultCall.getState() == Call.INVALID) {
                    jtapiLog.debug(getIDs() + 
                    " transfer failed because consult call dropped");
                    consultSession.removeMapping(consultCall.getCallID());
                    call.transferFailed(extn, 11);

                    try {
                        unhold();
                    }catch(ContactInactiveException callDroppedEx){
                        if (jtapiLog.isEnabled(DEBUG)) {
                            jtapiLog.debug(getIDs() + ", unhold failed because call already dropped");
                        }
                        // The dropped-call exception is rethrown unchanged, so callers can tell a
                        // dropped original call apart from a failed transfer.
                        throw callDroppedEx;
                    }
                    catch(WFExecutionException e) {
                        jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, null, "consult call dropped prior to unhold failure"});
                        throw e;
                    }

                    throw new ChannelExecutionException(call, Port.this,
                    "Transfer failed because consult call dropped.", 11);
                }
                //Start of agent whisper announcement changes	
                if (destprompt != null) {
                    // The observer lets a consult-call drop interrupt the synchronous prompt
                    // below, which then ends in WhisperConsultDroppedInterruption rather than
                    // playing to the end.
                    WhisperConsultCallObserver whisperConsultObs = new WhisperConsultCallObserver();
                    try {
                        consultCall.addObserver(whisperConsultObs); //Add observer for whisper consult call
                    } catch (Exception e) {
                        if (jtapiLog.isEnabled(DEBUG)) {
                            jtapiLog.debug(getIDs() + ", Agent Whisper - Adding whisper consult observer failed");
                        }							
                    }

                    try {					
                        if (jtapiLog.isEnabled(DEBUG)) {
                            jtapiLog.debug(getIDs() + ", Agent Whisper - Whisper Announcement audio treatment started: " + destprompt);
                        }
                        
                        PlayPromptDialog play = (PlayPromptDialog) dialogChannel.create(PlayPromptDialog.class);
                        play.setPrompt(destprompt);
                        play.setSynchronous(true);
                        play.setInterruptible(true);
                        play.setBargeIn(false);
                        play.invoke(); //Plays the whisper announcement now
                        
                        if (jtapiLog.isEnabled(DEBUG)) {
                            jtapiLog.debug(getIDs() + ", Agent Whisper - Whisper Announcement audio treatment successful: " + destprompt);
                        }
                    }
                    catch(WhisperConsultDroppedInterruption wce) {
                        if(jtapiLog.isEnabled(DEBUG)) {
                            jtapiLog.debug(getIDs() + ", Agent Whisper - Whisper prompt interrupted due to consult call drop: " + wce);
                        }
                        wce.clear();

                        // An interruption alone does not fail the transfer. Only a consult call
                        // that is actually INVALID does; otherwise the transfer continues.
                        if (consultCall.getState() == Call.INVALID) {
                            jtapiLog.debug(getIDs() + 
                            " transfer failed because consult call dropped");
                            consultSession.removeMapping(consultCall.getCallID());
                            call.transferFailed(extn, 11);

                            try{
                                unhold();
                            }catch(ContactInactiveException callDroppedEx){
                                if (jtapiLog.isEnabled(DEBUG)) {
                                    jtapiLog.debug(getIDs() + ", unhold failed because call already dropped");
                                }
                                throw callDroppedEx;
                            }catch(WFExecutionException e) {
                                jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, null, "consult call dropped prior to unhold failure"});
                                throw e;
                            }

                            throw new ChannelExecutionException(call, Port.this, "Transfer failed because consult call dropped.", 11);
                        }
                    }
                    catch(ContactInactiveException callDropEx) {
                        if (jtapiLog.isEnabled(DEBUG)) {
                            jtapiLog.debug(getIDs() + ", Agent Whisper - failed because call already dropped");
                        }
                        throw callDropEx;
                    }
                    catch(Exception e) {
                        if (jtapiLog.isEnabled(DEBUG)) {
                            jtapiLog.debug(getIDs() + ", Agent Whisper - Exception while playing prompt : " + e);
                        }					
                    }
                    try {
                        // The observer is removed only from a consult call that is still valid.
                        if(consultCall.getState() != Call.INVALID) {
                            consultCall.removeObserver(whisperConsultObs); //Removing whisper consult observer
                        }
                        else {
                            if (jtapiLog.isEnabled(DEBUG)) {
                                jtapiLog.debug(getIDs() + ", Agent Whisper - Not trying to remove whisper consult observer as whisper consult is INVALID");
                            }
                        }
                    } catch (Exception e) {
                        if (jtapiLog.isEnabled(DEBUG)) {
                            jtapiLog.debug(getIDs() + ", Agent Whisper - Removing whisper consult observer failed");
                        }
                    }

                    try {
                        // The return value is ignored. The call is made even when the prompt
                        // finished normally, so the flag never carries over into later prompts on
                        // this task.
                        ApplicationTask.currentTask().isInterrupting(); //To reset the boolean isInterrupting used while playing whisper announcement
                    }                
                    catch(Exception ee) {
                        if (jtapiLog.isEnabled(DEBUG)) {
                            jtapiLog.debug(getIDs() + ", Agent Whisper - Exception while calling isInterrupting: " + ee);
                        }   
                    }

                    if (jtapiLog.isEnabled(XDEBUG)) {	
                        jtapiLog.debug(getIDs() + ", Agent Whisper - Refreshing the terminal connection object");
                    }	
                    // The prompt can take a long time to play, so the terminal connection read at
                    // the start may no longer be current. It is read again before it is used as
                    // the transfer controller.
                    tc= getCallControlTerminalConnectionObject();					
                    if (tc == null) {
                        // A null connection caused by the consult call dropping during the prompt
                        // is reported as a consult drop, with reason 11, rather than as a missing
                        // connection.
                        if (consultCall.getState() == Call.INVALID) {
                            jtapiLog.debug(getIDs() + 
                            " transfer failed because consult call dropped");
                            consultSession.removeMapping(consultCall.getCallID());
                            call.transferFailed(extn, 11);

                            try{
                                unhold();
                            }catch(ContactInactiveException callDroppedEx){
                                if (jtapiLog.isEnabled(DEBUG)) {
                                    jtapiLog.debug(getIDs() + ", unhold failed because call already dropped");
                                }
                                throw callDroppedEx;
                            }catch(WFExecutionException e){
                                jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn,null, "consult call dropped prior to unhold failure"});
                                throw e;
                            }
                            throw new ChannelExecutionException(call, Port.this, "Transfer failed because consult call dropped.", 11);
                        }

                        if (jtapiLog.isEnabled(DEBUG)) {
                            jtapiLog.debug(getIDs() + 
                            " Unable to complete transfer because CallControlTerminalConnection is null");
                        }
                        consultSession.removeMapping(consultCall.getCallID());
                        synchronized (Port.this) {
                            try {
                                consultCall.drop();
                            } catch (Exception e) {}
                        }

                        throw new WFExecutionException("Unable to complete transfer because " +
                        "CallControlTerminalConnection is null");
                    }
                }
                //End of agent whisper announcement changes

                try {
                    synchronized (Port.this) {
                        //Start of DTMF delay post transfer changes
                        if (digits != null && digits.length() > 0) {							
                            // Digits are upper-cased before they are sent.
                            digits = digits.toUpperCase();	
                            MediaTerminalConnection mtc = null;						
                            Terminal []terms = Port.this.getAddress().getTerminals();						
                            if (terms != null && terms.length > 0) {		// Get media stream for the first terminal 
                            Terminal term = terms[0];
                            TerminalConnection [] tconns = term.getTerminalConnections();
                            if (tconns != null) {
                                // Ensure that we don't reuse terminal connection objects
                                for (int j=0; j < tconns.length; j++) {
                                // Only the first terminal of the port address is searched. The
                                // digits go out on a media terminal connection other than
                                // termConnObject.
                                if (( tconns[j] != termConnObject ) && ( tconns[j] instanceof MediaTerminalConnection ))
                                {
                                    mtc = (MediaTerminalConnection) tconns[j];
                                    break;
                                }
                                }
                            }
                            }
                            if (mtc == null) {
                                if (jtapiLog.isEnabled(DEBUG)) {
                                    jtapiLog.debug(getIDs() + 
                                    " Unable to send dtmfs because MediaTerminalConnection is null");
                                }						
                                throw new WFExecutionException("MediaTerminalConnection is null");
                            }

                            if (jtapiLog.isEnabled(DEBUG)) {
                                jtapiLog.debug(getIDs() + " Sending dtmfs ");
                            }
                            // The comma delimiter is returned as its own token, and each comma
                            // means a 1 second pause. For example, "12,,34" sends "12", waits 2
                            // seconds, then sends "34". Text between commas goes to generateDtmf
                            // as one string. The pauses happen while the Port lock is held.
                            StringTokenizer tok = new StringTokenizer(digits, ",",true);		
                            while (tok.hasMoreTokens()) {
                                String myTok = tok.nextToken();						
                                if (!myTok.equals(",")) {	//Generating Dtmfs				
                                    mtc.generateDtmf(myTok);
                                } else {	//sleep 1 sec
                                    ApplicationTask.sleep(1000);
                                }
                            }
                        }
                        //End of DTMF delay post transfer changes

                        ciscoCall.setTransferController(tc);
                        if (jtapiLog.isEnabled(DEBUG)) jtapiLog.debug().append(getIDs()).append(", transfer(").append(extn).append(", consultCall)").flush();

                        ciscoCall.transfer(consultCall);
                        // The answered and transferring notifications, and the transferred flag,
                        // are set only after transfer returns without an exception.
                        call.transferAnswered(extn);
                        call.transferring(extn);
                        transferred = true;
                    }
                }
                catch(PlatformException e) {
                    consultSession.removeMapping(consultCall.getCallID());
                    // Every failure branch clears transferring so the call is no longer seen as
                    // mid-transfer.
                    call.transferring = null;

                    if (e instanceof CiscoJtapiException) {
                        CiscoJtapiException jtapiEx = (CiscoJtapiException)e;
                        // Only this error code is reported as a busy destination. Reason 4 is
                        // recorded, the original call is unheld, and 1 is returned.
                        if (jtapiEx.getErrorCode() == -1932787649) {
                            if (jtapiLog.isEnabled(DEBUG)) jtapiLog.debug(DEBUG).append(getIDs()).append(", Extn: ").append(extn).append(" is busy.").flush();

                            call.transferFailed(extn, 4);
                            try{
                                unhold();
                                return 1; // Destination is busy
                            }catch(ContactInactiveException callDroppedEx){
                                if (jtapiLog.isEnabled(DEBUG)) {
                                    jtapiLog.debug(getIDs() + ", unhold failed because call already dropped");
                                }
                                throw callDroppedEx;
                            }catch(WFExecutionException e1){
                                jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, e,
                                "failed to unhold the original call after transfer gets " +
                                Contact.Reason.toString(4)});
                                throw e1;
                            }
                        }else if (jtapiEx.getErrorCode() == -1932787698){
                            jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, e,
                            "Transfer Violates Logical Partitioning Policy. Aborting Call" + getCCNExceptionDetails(e)});

                            synchronized (Port.this) {
                                try {
                                    consultCall.drop();
                                } catch (Exception e1) {}
                            }	

                            // The treatment is applied with inCallObs, the port's current
                            // observer, which need not be this object.
                            inCallObs.applyAudioTreatment(CallContact.TREATMENT,false);
                            throw new WFExecutionException("Transfer Violates Logical Partitioning Policy");
                        }
                    }		
                    // Any other platform error on a consult call that has already dropped is
                    // handled the same way as the earlier dropped-consult checks, with reason 11.
                    if (consultCall.getState() == Call.INVALID) {
                        jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, e, 
                        "transfer gets error: Consult call dropped " + getCCNExceptionDetails(e)});
                        call.transferFailed(extn, 11);
                        try{
                            unhold();
                        }catch(ContactInactiveException callDroppedEx){
                            if (jtapiLog.isEnabled(DEBUG)) {
                                jtapiLog.debug(getIDs() + ", unhold failed because call already dropped");
                            }
                            throw callDroppedEx;
                        }catch(WFExecutionException e1) {
                            jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, null, "consult call dropped prior to unhold failure"});
                            throw e1;
                        }
                        throw new ChannelExecutionException(call, Port.this, "transfer failed because consult call dropped.", e, 11);
                    }	

                    jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, e,
                    "transfer gets error "+getCCNExceptionDetails(e)});

                    synchronized (Port.this) {
                        try {
                            consultCall.drop();
                        } catch (Exception e1) {}
                    }
                    // Reason 7 is used for every generic transfer failure that ends with return 3.
                    call.transferFailed(extn, 7);
                    unhold();

                    return 3; // CCN Exception
                }
                catch (InvalidStateException e) {
                    consultSession.removeMapping(consultCall.getCallID());
                    call.transferring = null;

                    // callState is reused below to hold the original call's state for the log
                    // entry.
                    int callState = consultCall.getState();
                    if (callState == Call.INVALID) {
                        jtapiLog.debug(getIDs() + " transfer failed because consult call dropped", e);
                        call.transferFailed(extn, 11);
                        try{
                            unhold();
                        }catch(ContactInactiveException callDroppedEx){
                            if (jtapiLog.isEnabled(DEBUG)) {
                                jtapiLog.debug(getIDs() + ", unhold failed because call already dropped");
                            }
                            throw callDroppedEx;
                        }catch(WFExecutionException e1) {
                            jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, null, "consult call dropped prior to unhold failure"});
                            throw e1;
                        }
                        throw new ChannelExecutionException(call, Port.this, "transfer failed because consult call dropped.", e, 11);

                    }

                    // The consult call is still alive but the transfer was rejected. If the
                    // original call is also still valid, other connections are dropped and the
                    // original call is resumed.
                    if ((callState=ciscoCall.getState()) != Call.INVALID) {
                        jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[]{getIDs(), "TRANSFER", callState, getCCNExceptionDetails(e), e});
                        call.transferFailed(extn, 7);
                        Port.this.dropAnyConnections(false);
                        unhold();						
                        return 3;
                    }

                    synchronized (Port.this) {
                        try {
                            consultCall.drop();
                        } catch (Exception e1) {}
                    }	

                    // Need to validate to see if this was a transfer or conference that we are working on here.
                    //
                    // Hence the following check.
                    // We should be doing the following check for transfers if we did not get past transferStart.
                    // We should be doing the following check for conferences if we did not get past conferenceStart.
                    synchronized(Port.this)
                    {
                        Connection  newConn = null;
                        Connection  []  conns = ciscoCall.getConnections();
                        if (conns != null)
                        {
                            for (int i=0; i < conns.length; i++)
                            {
                                Address connAddr = conns[i].getAddress();
                                if ((!connAddr.getName().equals(Port.this.snum)) && (!connAddr.getName().equals(call.getCallingNumber())))
                                {
                                    newConn = conns[i];
                                    break;
                                }
                            }
                        }

                        // transferStart and conferenceStart here are this observer's own fields,
                        // which hide the Port field of the same name. The original call is already
                        // INVALID at this point. A flag that is set, or a connection to any
                        // address other than this port's number and the calling number, is
                        // reported as a failed transfer returning 3, with no unhold.
                        if (transferStart || conferenceStart || (newConn != null))
                        {
                            if (jtapiLog.isEnabled(DEBUG)) jtapiLog.debug(DEBUG).append(getIDs()).append(" consult gets InvalidStateException").append(", transferStart=").append(transferStart).append(", conferenceStart=").append(conferenceStart).append(", new Conn=").append(newConn).flush();
                            jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[]{getIDs(), "TRANSFER was attempted on a call that has become invalid", ciscoCall.getState(), getCCNExceptionDetails(e), e});
                            call.transferFailed(extn, 7);						
                            return 3;
                        }
                    }

                    // A transfer or conference still in progress gets one more chance to settle.
                    // If the wait returns non-null and the call is still valid, the transfer is
                    // reported as failed with 3.
                    if  (   (waitForCompletionOfXferOrConf( 5000,false )) != null   &&  
                        (   ciscoCall.getState() != Call.INVALID    )   )
                    {
                        jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[]{getIDs(), "TRANSFER was attempted on a call that has become invalid", ciscoCall.getState(), getCCNExceptionDetails(e), e});
                        call.transferFailed(extn, 7);						
                        return 3;
                    }

                    // No retry here; report the dropped call
                    handleDroppedCall(" Transfer failed because call dropped");
                }
                catch(InvalidPartyException e)
                {
                    consultSession.removeMapping(consultCall.getCallID());
                    call.transferring = null;

                    if (e instanceof CiscoJtapiException) {
                        CiscoJtapiException jtapiEx = (CiscoJtapiException)e;
                        // Only this error code counts as an invalid destination: reason 6, unhold,
                        // and return 2.
                        if (jtapiEx.getErrorCode() == -1932787701) {
                            if (jtapiLog.isEnabled(DEBUG)) {
                                jtapiLog.debug(DEBUG).append(getIDs()).append(", Extn: ").append(extn)
                                .append(" is invalid, ").append(e).flush();
                            }

                            call.transferFailed(extn, 6);
                            try{
                                unhold();
                                return 2; // Destination is invalid
                            }catch(ContactInactiveException callDroppedEx){
                                if (jtapiLog.isEnabled(DEBUG)) {
                                    jtapiLog.debug(getIDs() + ", unhold failed because call already dropped");
                                }
                                throw callDroppedEx;
                            }catch(WFExecutionException e1){
                                jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, e,
                                "failed to unhold the original call after transfer gets " +
                                Contact.Reason.toString(6)});
                                throw e1;
                            }
                        }
                    }
                    jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, e});

                    synchronized (Port.this) {
                        try {
                            consultCall.drop();
                        } catch (Exception e1) {}
                    }							
                    call.transferFailed(extn, 7);
                    unhold();
                    return 3; // CCN Exception
                }
                catch(Exception e){
                    jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, e, 
                    "transfer gets error "+getCCNExceptionDetails(e)});
                    consultSession.removeMapping(consultCall.getCallID());
                    call.transferring = null;

                    synchronized (Port.this) {
                        try {
                            consultCall.drop();
                        } catch(Exception e2)
                        {
                            if (jtapiLog.isEnabled(LogLevels.DEBUG))
                                jtapiLog.debug("Consult call drop failed for: " +  
                                        consultCall.getCallID() + "exception: " + e2.getMessage());
                        }
                    }

                    call.transferFailed(extn, 7);
                    unhold();
                    return 3;
                }

                // The transfer request has been accepted. Success means the original call reaches
                // its final state within the wait, or is no longer active.
                if(waitForCallFinalState(5000,true))
                {
                    return 0; //Success
                }
                else if(!call.isActive())
                {
                    return 0; // Success since the call is not active
                }
                else
                {
                    // The call is still active after the wait, so the transfer is rolled back: the
                    // consult call is dropped and the original call is unheld.
                    consultSession.removeMapping(consultCall.getCallID());
                    call.transferring = null;
                    synchronized (Port.this) {
                        try {
                            consultCall.drop();
                        } catch (Exception e) {}
                    }
                    call.transferFailed(extn, 7);
                    unhold();
                    return 3; // Transferee did not free up
                }
            }

            @Override
            public int makeCall(String extn, long timeoutMillis) throws WFExecutionException {
                long st = System.currentTimeMillis();
                Address termAddr;
                if (extn != null && extn.length() != 0) {
                    com.cisco.session.Session.getSession(this.ciscoCall.getCallID(), 180000L, this.call);
                    termAddr = Port.this.getAddress();

                    Terminal[] terms = termAddr.getTerminals();
                    // Without a terminal no call can be placed, so the route is released, the call
                    // rejected with reason 21 and an exception thrown. Otherwise the first
                    // terminal of the port address is used.
                    if (terms == null) {
                        synchronized(Port.this) {
                            if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                TAPIPortGroup.jtapiLog.debug(this.getIDs() + ", Terminal to makeCall is NULL");
                            }

                            this.route.release(Port.this);
                            this.call.rejected(21);
                            throw new WFExecutionException("Terminal is null");
                        }
                    }

                    this.destSnum = extn;
                    this.outCall = true;
                    this.task = ApplicationTask.currentTask();
                    if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                        TAPIPortGroup.jtapiLog.debug().append(this.getIDs()).append(" makeCall(").append(termAddr.getName()).append(",").append(extn).append(",").append(timeoutMillis).append(")").flush();
                    }

                    try {
                        this.ciscoCall.connect(terms[0], termAddr, extn);
                    } catch (InvalidPartyException ie) {
                        if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                            TAPIPortGroup.jtapiLog.debug(this.getIDs() + ", ciscoCall.connect() method failed " + ((CiscoJtapiException)ie).getErrorName() + "=0x" + Integer.toHexString(((CiscoJtapiException)ie).getErrorCode()) + "::" + ((CiscoJtapiException)ie).getErrorDescription(), ie);
                        }

                        this.handleMakeCallFailure(6);
                    } catch (PlatformException e) {
                        Message msg = waitForDestConnFailedOrConnected(5000L, false);
                        if (msg != null && msg instanceof CallMessageFailed) {
                            int reason = ((CallMessageFailed)msg).getReason();
                            this.handleMakeCallFailure(reason);
                        } else {
                            TAPIPortGroup.jtapiLog.log("MAKE_CALL_FAILED", new Object[]{this.getIDs(), Port.this.snum, e, TAPIPortGroup.getCCNExceptionDetails(e)});
                            this.handleMakeCallFailure(7);
                        }
                    } catch (Exception e) {
                        TAPIPortGroup.jtapiLog.log("MAKE_CALL_FAILED", new Object[]{this.getIDs(), Port.this.snum, e, TAPIPortGroup.getCCNExceptionDetails(e)});
                        if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                            TAPIPortGroup.jtapiLog.debug().append(this.getIDs()).append(", ").append(this.ciscoCall).flush();
                        }

                        this.handleMakeCallFailure(7);
                    }

                    if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.XDEBUG)) {
                        TAPIPortGroup.jtapiLog.debug(LogLevels.XDEBUG).append(this.getIDs()).append(" connect returns").flush();
                    }

                    Message msg = null;
                    // Waits up to 5 s for this port's own side to become established. A failure
                    // message keeps its reason, and anything else fails with reason 7.
                    msg = waitForSourceConnEstablishedState(5000L);
                    if (msg instanceof CallMessageEstablished) {
                        this.call.accepted();
                        long timeSpent = System.currentTimeMillis() - st;
                        // The time spent so far comes off the caller's budget, and st moves to
                        // now, so each later wait gets only what is left. For example, a 30000 ms
                        // budget with 1200 ms spent reaching the established state leaves 28800 ms
                        // for the destination to answer. If nothing is left, the call fails with
                        // reason 9.
                        if (timeoutMillis > timeSpent) {
                            timeoutMillis -= timeSpent;
                            st += timeSpent;
                        } else {
                            this.handleMakeCallFailure(9);
                        }

                        // If no message arrives within the remaining budget, the call fails with
                        // reason 5. A message of any other kind fails with reason 7.
                        msg = waitForDestConnFailedOrConnected(timeoutMillis, true);
                        if (msg != null) {
                            int reason;
                            if (msg instanceof CallMessageFailed) {
                                reason = ((CallMessageFailed)msg).getReason();
                                this.handleMakeCallFailure(reason);
                            } else if (msg instanceof CallMessageActive) {
                                // Same budget accounting before the media wait. If nothing is
                                // left, the call fails with reason 5.
                                timeSpent = System.currentTimeMillis() - st;
                                if (timeoutMillis > timeSpent) {
                                    timeoutMillis -= timeSpent;
                                } else {
                                    this.handleMakeCallFailure(5);
                                }

                                // The media wait is bounded by the remaining budget. A failure
                                // message keeps its own reason, and anything else fails with
                                // reason 5.
                                msg = waitForMediaActive(SubsystemJTAPI.callAndMediaActiveTimeout, true, timeoutMillis);
                                if (msg instanceof MediaMessage) {
                                    Connection[] connections = this.ciscoCall.getConnections();
                                    if (connections != null) {
                                        if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                            TAPIPortGroup.jtapiLog.debug().append(this.getIDs()).append(" makeCall is SUCCESSFUL, Conns length =").append(connections.length).flush();
                                        }

                                        // Attribution and the answered flag change together under
                                        // the port lock, so other code holding that lock sees both
                                        // or neither.
                                        synchronized(Port.this) {
                                            String appName = this.task.getApplication().getName();
                                            ApplicationData outApp = new ApplicationData(appName);
                                            this.call.attributed(this.task, outApp);
                                            this.answered = true;
                                            this.call.answered();
                                        }

                                        return 0;
                                    }

                                    // A null connection list after media became active is treated
                                    // as a failure with reason 21.
                                    this.handleMakeCallFailure(21);
                                } else if (msg instanceof CallMessageFailed) {
                                    reason = ((CallMessageFailed)msg).getReason();
                                    this.handleMakeCallFailure(reason);
                                } else {
                                    this.handleMakeCallFailure(5);
                                }
                            } else {
                                this.handleMakeCallFailure(7);
                            }
                        } else {
                            this.handleMakeCallFailure(5);
                        }
                    } else if (msg instanceof CallMessageFailed) {
                        int reason = ((CallMessageFailed)msg).getReason();
                        this.handleMakeCallFailure(reason);
                    } else {
                        this.handleMakeCallFailure(7);
                    }

                    return 0;
                } else {
                    synchronized(Port.this) {
                        if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                            TAPIPortGroup.jtapiLog.debug(this.getIDs() + ", Extn to makeCall is NULL");
                        }

                        this.route.release(Port.this);
                        this.call.rejected(6);
                        throw new ChannelExecutionException(Port.this.getContact(), Port.this, "connect has invalid extn " + extn, 6);
                    }
                }
            }

            /**
             * Clears the outgoing-call fields and marks the call rejecting under the port lock,
             * then drops it. If the drop does not reach a final state within 5 s, the call is
             * marked rejected here directly. It always ends by throwing with the same reason.
             */
            private void handleMakeCallFailure(int reason) throws ChannelExecutionException {
                synchronized(Port.this) {
                    this.outCall = false;
                    this.task = null;
                    this.destSnum = null;
                    this.call.rejecting(reason);
                    dropCall();
                }

                // A false result means the call did not reach its final state within 5 s of the
                // drop.
                if (!waitForCallFinalState(5000L, true)) {
                    TAPIPortGroup.jtapiLog.log("REJECT_FAILED", new Object[]{this.getIDs(), ", tried to drop the call but timed out waiting for DROPPED_EV"});
                    synchronized(Port.this) {
                        if (this.call != null) {
                            this.call.rejected(reason);
                        }
                    }
                }

                throw new ChannelExecutionException(Port.this.getContact(), Port.this, "connect fails", reason);
            }

            /**
             * Transfers an answered call to extn. Returns 0 once the call reaches its final state
             * within 5 s, and 3 if it does not. A failed transfer returns whatever
             * handleTransferFailure gives for result 1 (busy) or 3. A call in any state other than
             * ANSWERED is refused with IllegalContactStateException.
             */
            private int transfer(String extn, String origExtn) throws WFExecutionException {
                if (this.call.getState() != CallContact.ANSWERED) {
                    Exception e = new IllegalContactStateException(this.call, Port.this, "can't transfer a call in " + this.call.getState() + " call state");
                    TAPIPortGroup.jtapiLog.log("TRANSFER_FAILED", new Object[]{this.getIDs(), extn, TAPIPortGroup.getCCNExceptionDetails(e), e});
                    throw (IllegalContactStateException)e;
                } else {
                    CallControlTerminalConnection tc = getCallControlTerminalConnectionObject();
                    if (tc == null) {
                        if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                            TAPIPortGroup.jtapiLog.debug(this.getIDs() + " Unable to transfer because CallControlTerminalConnection is null");
                        }

                        throw new WFExecutionException("CallControlTerminalConnection is null");
                    } else {
                        // A terminal connection in state 6 is taken off hold before the transfer;
                        // redirect does the same.
                        if (this.termConnState == TERMCONN_STATE_HELD) {
                            unhold(tc);
                        }

                        String callDropped = null;
                        int result = 0;
                        synchronized(Port.this) {
                            // Queued RTP input and output started messages are discarded under the port lock
                            // before the transfer is issued, so the wait that follows sees only
                            // messages queued after this point.
                            this.msgq.removeType(MessageConstants.MSG_MEDIA_RTP_INPUT_STARTED);
                            this.msgq.removeType(MessageConstants.MSG_MEDIA_RTP_OUTPUT_STARTED);

                            try {
                                this.ciscoCall.setTransferController(tc);
                                if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                    TAPIPortGroup.jtapiLog.debug(this.getIDs() + ", Transferring call to: " + extn);
                                }

                                this.ciscoCall.transfer(extn);
                            } catch (PlatformException e) {
                                if (e instanceof CiscoJtapiException) {
                                    CiscoJtapiException jtapiEx = (CiscoJtapiException)e;
                                    // This error code is handled as the destination being busy, so
                                    // the contact gets reason 4 and the method result 1 instead of
                                    // the generic 7 and 3.
                                    if (jtapiEx.getErrorCode() == -1932787649) {
                                        if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                            TAPIPortGroup.jtapiLog.debug(LogLevels.DEBUG).append(this.getIDs()).append(", Extn: ").append(extn).append(" is busy.").flush();
                                        }

                                        this.call.transferFailed(extn, 4);
                                        result = 1;
                                    } else if (jtapiEx.getErrorCode() == -1932787698) {
                                        TAPIPortGroup.jtapiLog.log("CONSULT_FAILED", new Object[]{this.getIDs(), extn, e, "Transfer Violates Logical Partitioning Policy. Aborting Call" + TAPIPortGroup.getCCNExceptionDetails(e)});
                                        Port.this.inCallObs.applyAudioTreatment(CallContact.TREATMENT, false);
                                        throw new WFExecutionException("Transfer Violates Logical Partitioning Policy");
                                    } else {
                                        TAPIPortGroup.jtapiLog.log("TRANSFER_FAILED", new Object[]{this.getIDs(), extn, TAPIPortGroup.getCCNExceptionDetails(e), e});
                                        this.call.transferFailed(extn, 7);
                                        result = 3;
                                    }
                                } else {
                                    TAPIPortGroup.jtapiLog.log("TRANSFER_FAILED", new Object[]{this.getIDs(), extn, TAPIPortGroup.getCCNExceptionDetails(e), e});
                                    this.call.transferFailed(extn, 7);
                                    result = 3;
                                }
                            } catch (InvalidPartyException e) {
                                TAPIPortGroup.jtapiLog.log("TRANSFER_FAILED", new Object[]{this.getIDs(), extn, TAPIPortGroup.getCCNExceptionDetails(e), e});
                                this.call.transferFailed(extn, 7);
                                result = 3;
                            } catch (InvalidStateException e) {
                                int callState = this.ciscoCall.getState();
                                // State INVALID is handled as the call having dropped, not as a
                                // transfer failure. The drop is processed after the port lock is
                                // released.
                                if (callState != Call.INVALID) {
                                    TAPIPortGroup.jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[]{this.getIDs(), "TRANSFER", callState, TAPIPortGroup.getCCNExceptionDetails(e), e});
                                    this.call.transferFailed(extn, 7);
                                    result = 3;
                                } else {
                                    callDropped = " Transfer failed because call dropped";
                                }
                            } catch (Exception e) {
                                TAPIPortGroup.jtapiLog.log("TRANSFER_FAILED", new Object[]{this.getIDs(), extn, TAPIPortGroup.getCCNExceptionDetails(e), e});
                                this.call.transferFailed(extn, 7);
                                result = 3;
                            }

                            // The contact state changes only when transfer raised nothing;
                            // transferAnswered is recorded before transferring.
                            if (callDropped == null && result == 0) {
                                this.call.transferAnswered(origExtn);
                                this.call.transferring(origExtn);
                                this.transferred = true;
                            }
                        }

                        // Runs after the port lock is released.
                        if (callDropped != null) {
                            handleDroppedCall(callDropped);
                        }

                        if (result != 0) {
                            return handleTransferFailure(result);
                        } else if (waitForCallFinalState(5000L, true)) {
                            return 0;
                        } else {
                            return 3;
                        }
                    }
                }
            }

            private boolean redirecting = false;

            @Override
            public boolean isRedirecting() {
                return this.redirecting;
            }

            /**
             * Redirects the connection to extn instead of transferring it. unconditional maps to
             * condition 1, otherwise 2, and resetOrigCalledAddr is passed as 1 or 0. When
             * origCalledAddr is given it is sent in place of the reset flag, so
             * resetOrigCalledAddr is then only logged. Return values follow transfer.
             */
            private int redirect(String extn, String transferringAddress, boolean unconditional, boolean resetOrigCalledAddr, String origCalledAddr) throws WFExecutionException {
                CallControlConnection ccc = getCallControlConnectionObject();
                CiscoConnection ciscoConn = null;
                if (ccc instanceof CiscoConnection) {
                    ciscoConn = (CiscoConnection)ccc;
                }

                if (ciscoConn == null) {
                    if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                        TAPIPortGroup.jtapiLog.debug(this.getIDs() + " Unable to redirect because CiscoConnection is null");
                    }

                    throw new WFExecutionException("CiscoConnection is null");
                } else {
                    if (this.termConnState == TERMCONN_STATE_HELD) {
                        unhold();
                    }

                    // The calling search space comes from the group setting. The debug text below
                    // names 0, 1 and 2 and logs null for any other value.
                    int css = ((TAPIPortGroup) Port.this.getGroup()).getCSSForRedirect();
                    String callDropped = null;
                    int result = 0;
                    synchronized(Port.this) {
                        CiscoCallID callId = this.ciscoCall.getCallID();
                        this.msgq.removeType(MessageConstants.MSG_MEDIA_RTP_INPUT_STARTED);
                        this.msgq.removeType(MessageConstants.MSG_MEDIA_RTP_OUTPUT_STARTED);

                        try {
                            if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                String cssName = null;
                                switch (css) {
                                    case 0:
                                        cssName = "default";
                                        break;
                                    case 1:
                                        cssName = "calling.party";
                                        break;
                                    case 2:
                                        cssName = "redirecting.party";
                                }

                                TAPIPortGroup.jtapiLog.debug().append(this.getIDs()).append(", Redirecting to: ").append(extn).append(", Unconditional: ").append(unconditional).append(", ResetOrigCalledAddr:").append(resetOrigCalledAddr).append(", OrigCalledAddr:").append(origCalledAddr).append(", CallingSearchSpace:").append(cssName).flush();
                            }

                            // Only a redirect to a trigger address records the called route point,
                            // keyed by call id. The map holds its keys weakly, so an entry lasts
                            // only while that CiscoCallID is still referenced elsewhere.
                            if ((getJTAPICalledAddress() != null) && (TAPIPortGroup.triggerAddrs.contains(extn))) {
                                TAPIPortGroup.redirectingRoutePoints.put(callId, getJTAPICalledAddress().getName());
                            }

                            int condition = unconditional ? 1 : 2;
                            int reset = resetOrigCalledAddr ? 1 : 0;
                            if (origCalledAddr == null) {
                                ciscoConn.redirect(extn, condition, css, reset);
                            } else {
                                ciscoConn.redirect(extn, condition, css, origCalledAddr);
                            }
                        } catch (PlatformException e) {
                            if (e instanceof CiscoJtapiException) {
                                CiscoJtapiException jtapiEx = (CiscoJtapiException)e;
                                if (jtapiEx.getErrorCode() == -1932787649) {
                                    if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                        TAPIPortGroup.jtapiLog.debug(LogLevels.DEBUG).append(this.getIDs()).append(", Extn: ").append(extn).append(" is busy").flush();
                                    }

                                    this.call.transferFailed(extn, 4);
                                    result = 1;
                                } else {
                                    TAPIPortGroup.jtapiLog.log("REDIRECT_FAILED", new Object[]{this.getIDs(), extn, e, "error:" + ((CiscoJtapiException)e).getErrorName(((CiscoJtapiException)e).getErrorCode()) + "=0x" + Integer.toHexString(((CiscoJtapiException)e).getErrorCode()) + "::" + ((CiscoJtapiException)e).getErrorDescription()});
                                    this.call.transferFailed(extn, 7);
                                    result = 3;
                                }
                            } else {
                                TAPIPortGroup.jtapiLog.log("REDIRECT_FAILED", new Object[]{this.getIDs(), extn, e});
                                this.call.transferFailed(extn, 7);
                                result = 3;
                            }
                        } catch (InvalidPartyException e) {
                            TAPIPortGroup.jtapiLog.log("REDIRECT_FAILED", new Object[]{this.getIDs(), extn, e, TAPIPortGroup.getCCNExceptionDetails(e)});
                            this.call.transferFailed(extn, 7);
                            result = 3;
                        } catch (InvalidStateException e) {
                            int connState = e.getState();
                            if (this.ciscoCall.getState() != Call.INVALID) {
                                TAPIPortGroup.jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[]{this.getIDs(), "REDIRECT", connState, TAPIPortGroup.getCCNExceptionDetails(e), e});
                                this.call.transferFailed(extn, 7);
                                result = 3;
                            } else {
                                // Unlike transfer, a redirect on a dropped call still reports
                                // transferFailed with reason 7 before the drop is handled.
                                this.call.transferFailed(extn, 7);
                                callDropped = " Redirect failed because call dropped";
                            }
                        } catch (Exception e) {
                            TAPIPortGroup.jtapiLog.log("REDIRECT_FAILED", new Object[]{this.getIDs(), extn, e, TAPIPortGroup.getCCNExceptionDetails(e)});
                            this.call.transferFailed(extn, 7);
                            result = 3;
                        }

                        // redirecting is set only on success and is what isRedirecting reports.
                        // The contact is told the call is transferring from transferringAddress,
                        // not from extn.
                        if (callDropped == null && result == 0) {
                            this.redirecting = true;
                            this.call.transferring(transferringAddress);
                            this.transferred = true;
                        }
                    }

                    if (callDropped != null) {
                        handleDroppedCall(callDropped);
                    }

                    if (result != 0) {
                        return handleTransferFailure(result);
                    } else if (waitForCallFinalState(5000L, true)) {
                        return 0;
                    } else {
                        return 3;
                    }
                }
            }

            // Interrupts the running task's whisper prompt once the whisper consult call ends.
            @edu.umd.cs.findbugs.annotations.SuppressWarnings(justification = "Old Code", value = "REC_CATCH_EXCEPTION")
            private class WhisperConsultCallObserver implements CallControlCallObserver, CiscoSynchronousObserver {

                /**
                 * Reacts only to events with ID 117. Any exception from interrupting the task is
                 * caught and logged at debug level, so it never leaves the observer callback.
                 */
                public void callChangedEvent(CallEv[] eventList) {
                    for (int i = 0; i < eventList.length; i++) {
                        if (eventList[i].getID() == 117) {
                            try {
                                if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                    TAPIPortGroup.jtapiLog.debug(InCallObserverImpl.this.getIDs() + " Agent Whisper: Trying to interrupt the whisper prompt because whisper consult dropped");
                                }

                                InCallObserverImpl.this.task.interrupt(new WhisperConsultDroppedInterruption());
                                if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                    TAPIPortGroup.jtapiLog.debug(InCallObserverImpl.this.getIDs() + " Agent Whisper: Successfully interrupted task with WhisperConsultDroppedInterruption");
                                }
                            } catch (Exception e) {
                                if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                    TAPIPortGroup.jtapiLog.debug(InCallObserverImpl.this.getIDs() + " Agent Whisper: Exception while interrupting whisper prompt : " + e);
                                }
                            }
                        }
                    }

                }

            }

			/* send the extension as DTMF digits and wait for the call to be dropped
			 * return 0 if the call is dropped and reaches its final state
			 * return 3 if sending the digits fails or the call does not reach its final state
			 * return 2 if we time out waiting for the DROPPED event
			 */
			private int takeBackAndTransfer(String extn, long timeout)
							throws WFExecutionException {
				// The deadline is fixed once so each pass of the wait loop gets only the time
				// left. For example, a 3000 ms timeout started at t=1000 gives end=4000, and a
				// wake-up at t=2500 leaves 1500 ms.
				long end = System.currentTimeMillis() + timeout;
				// Only an ANSWERED call can be taken back and transferred. Any other state is
				// logged and thrown.
				if (call.getState() != CallContact.ANSWERED) {
					Exception e = new IllegalContactStateException(call, Port.this, "can't take back and transfer a call in " + call.getState() + " call state");
					jtapiLog.log("TRANSFER_FAILED", new Object[] {getIDs(), extn, getCCNExceptionDetails(e), e});
					throw (IllegalContactStateException)e;
				}
				if (termConnState == TERMCONN_STATE_HELD) {
					unhold();
				}
				// send the digits while holding the port lock
				synchronized (Port.this) {
					try {
						if (jtapiLog.isEnabled(DEBUG)) {
							jtapiLog.debug().append(getIDs()).append(", Take back and transferring call to: ").append(extn).append(", timeout: ").append(timeout).flush();
						}
						sendDtmfDigits(extn);
					} catch (ContactInactiveException e) {
						// An inactive contact is passed to the caller rather than being reported
						// as a failed transfer returning 3.
						throw e;
					} catch (WFInvalidStateException e) {
						jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[] {getIDs(), "TAKEBACK_XFER", null, getCCNExceptionDetails(e), e});
						call.transferFailed(extn, 7);
						return 3;
					} catch (WFExecutionException e) {
						jtapiLog.log("TAKE_BACK_TRANSFER_FAILED", new Object[] {getIDs(), extn, e});
						call.transferFailed(extn, 7);
						return 3;
					}
					// abort, abortCall and cleanUpCall also lock Port.this, so none of them can
					// run between sending the digits and marking the call as transferring.
					call.transferring(extn);
				}
		        // A zero or negative timeout skips the wait entirely and goes straight to the
		        // failure path, which returns 2.
		        while ((timeout = end - System.currentTimeMillis()) > 0) {
		        	// wait for the DROPPED event before completing the transfer
	        		try {
						int[] msg_id = new int[1];
						msg_id[0] = MessageConstants.MSG_WF_EXECUTION_EXC;
	        		    msgq.peek(msg_id, timeout);
			        } catch (MsgQTimeoutException e) {
			        	if (jtapiLog.isEnabled(DEBUG)) {
			        		jtapiLog.debug(getIDs()+" wait in take back and transfer interrupted: ", e);
			        	}
			        }
		        	// State is rechecked after every wake-up, timed out or not, so a drop recorded
		        	// while waiting still completes the transfer.
		        	if (termConnState == TERMCONN_STATE_DROPPED) {
		        		try {
		        			// Disconnect errors are ignored here, but the finally block always
		        			// marks the call transferred, so any later abort or abortCall returns
		        			// without doing anything.
		        			disconnectCall(0);
							} catch (Exception e) {
							} finally {
							   transferred = true;
							}
		        		// Returns 0 only if the final state is reached within 5000 ms, otherwise
		        		// 3.
		        		return waitForCallFinalState(5000, true) ? 0 : 3;
		        	}
		        }
		        if (jtapiLog.isEnabled(DEBUG)) {
		        	jtapiLog.debug(getIDs()+", Extn: "+extn+" is invalid, timed out waiting for DROPPED event");
		        }
		        // On timeout the failure is reported and the transferring target is cleared, so
		        // the call no longer shows a transfer in progress to extn.
		        call.transferFailed(extn, 9);
		        call.transferring(null);
		        return 2;
			}

			private int applyAudioTreatment(Playable treatment) throws WFExecutionException {
				return applyAudioTreatment(treatment, true);
			}
			/* play the treatment and then disconnect the call
			 * return 0 if the treatment is over and the call reaches its final state
			 * return 2 if the treatment could not be played
			 * return 3 otherwise
			 */
			private int applyAudioTreatment(Playable treatment, boolean repeatPrompt)
							throws WFExecutionException {
				// Only an ANSWERED call can receive a treatment. Any other state is logged and
				// thrown before anything is recorded.
				if (call.getState() != CallContact.ANSWERED) {
					Exception e = new IllegalContactStateException(call, Port.this, "can't apply audio treatment in " + call.getState() + " call state");
					jtapiLog.log("AUDIO_TREATMENT_FAILED", new Object[] {getIDs(), treatment, e});
					throw (IllegalContactStateException)e;
				}
				if (termConnState == TERMCONN_STATE_HELD) {
					unhold();
				}
				// The treatment's string is recorded as the target before playing. Both failure
				// returns below clear it again.
				call.transferring(treatment.toString());
				if (jtapiLog.isEnabled(DEBUG)) {
					jtapiLog.debug().append(getIDs()).append(", Applying audio treatment: ").append(treatment).append(" to ").append(call).flush();
				}
				Playable cTreatment = treatment;
				// The played sequence is: ring, then the treatment four times with 2 s, 2 s and 2
				// s of silence between plays, then 10 s of silence and a fast busy. That adds 16 s
				// of silence to four plays.
				if (repeatPrompt) {
					cTreatment = new ConcatenatedPrompt(new Playable[] {
									RING_PLAYABLE,
									treatment,
									SILENCE_2000_PLAYABLE,
									treatment,
									SILENCE_2000_PLAYABLE,
									treatment,
									SILENCE_2000_PLAYABLE,
									treatment,
									SILENCE_10000_PLAYABLE,
									FASTBUSY_PLAYABLE});
				}
				try {
					dialogChannel = (RTPDialogChannel) call.getChannel(DialogChannel.class);
					if (dialogChannel == null) {
						Exception e = new WFExecutionException("call contact has no dialog channel. Unable to apply audio treatment.");
						jtapiLog.log("MISSING_CHANNEL", new Object[] {DialogChannel.class, call.getId(), call.getImplId(), call.getContactClass(), call.getType(), e});
						throw (WFExecutionException)e;
					}
					PlayPromptDialog play = (PlayPromptDialog) dialogChannel.create(PlayPromptDialog.class);
					play.setPrompt(cTreatment);
					// The prompt is synchronous, cannot be interrupted and has no barge-in, so the
					// whole sequence plays before the call is disconnected.
					play.setSynchronous(true);
					play.setInterruptible(false);
					play.setBargeIn(false);
					try {
						// An inactive contact is ignored and flow continues to transferAnswered.
						// Any other playback error returns 2 with failure code 6.
						play.invoke();
					} catch (ContactInactiveException e) {
						// the call may already be disconnected, so we just continue
					} catch (Exception e) {
						call.transferring(null);
						call.transferFailed(treatment.toString(), 6);
						return 2;
					}

					call.transferAnswered(treatment.toString());
					disconnectCall(0);
				} catch (ContactInactiveException e) {
				} catch (ChannelExecutionException e) {
					jtapiLog.log("AUDIO_TREATMENT_FAILED", new Object[] {getIDs(), treatment, e});
					call.transferFailed(treatment.toString(), 7);
					call.transferring(null);
					return 3;
				}
				// This is also reached when the contact went inactive. It marks the call
				// transferred so later aborts do nothing, then waits up to 5000 ms for the final
				// state.
				transferred = true;
				return waitForCallFinalState(5000, true) ? 0 : 3;
			}

			/**
			 * Runs under the port lock and aborts at most once. It does nothing once the call is
			 * aborted, disconnected or transferred, or once the terminal connection is dropped.
			 * aborted is set even when disconnectCall throws.
			 */
			private final void abortCall(int reason) {
							  synchronized (Port.this) {
				if (aborted
				||  disconnected
				||  transferred) {
					return;
				}
				if (termConnState == TERMCONN_STATE_DROPPED) {
					// the terminal connection is already dropped, nothing to abort
					if (jtapiLog.isEnabled(DEBUG)) {
						jtapiLog.debug(getIDs() + " dropped before aborting");
					}
					return;
				}
									  jtapiLog.log("ABORT_CALL", new Object[] {getIDs(), Contact.Reason.toString(reason), null});
									  try {
										  if (call != null) {
											  call.aborting(reason);
										}
										disconnectCall(0);
				} catch (WFExecutionException e) {
										  }
													aborted = true;
										  }
									  }

			/**
			 * This only queues abortCall on the executor. The flags are checked again inside
			 * abortCall because they may change before the task runs. If queueing is interrupted,
			 * the abort is only logged and never performed.
			 */
			private final void abort(int reason) {
				synchronized (Port.this) {
					if (aborted
					||  disconnected
					||  transferred) {
						return;
					}
					try {
						executor.execute("ABORT:"+snum, new Runnable() {
							@Override
							public void run() {
								abortCall(reason);
							}
						});
					} catch (InterruptedException e) {
						if (jtapiLog.isEnabled(DEBUG)) {
							jtapiLog.debug("CallID: " + (call != null ? String.valueOf(call.getId()) : "?") + ", MediaID: "+ciscoCall.getCallID()+ " Abort fails due to interruption: ", e);
						}
					}
				}
			}

			/**
			 * Same rules as abortCall(int), but the Throwable is logged as the cause and no reason
			 * name is logged.
			 */
			private final void abortCall(Throwable reason) {
							  synchronized (Port.this) {
				if (aborted
				||  disconnected
				||  transferred) {
					return;
				}
				if (termConnState == TERMCONN_STATE_DROPPED) {
					// the terminal connection is already dropped, nothing to abort
					if (jtapiLog.isEnabled(DEBUG)) {
						jtapiLog.debug(getIDs() + " dropped before aborting");
					}
					return;
				}
									  jtapiLog.log("ABORT_CALL", new Object[] {getIDs(), null, reason});
									  try {
										  if (call != null) {
											call.aborting(reason);
										}
										disconnectCall(0);
				} catch (WFExecutionException e) {
										  }
													aborted = true;
										  }
									  }

			/**
			 * Same queueing rules as abort(int), with a Throwable reason.
			 */
			private final void abort(Throwable reason) {
				synchronized (Port.this) {
					if (aborted
					||  disconnected
					||  transferred) {
						return;
					}
					try {
						executor.execute("ABORT:"+snum, new Runnable() {
							@Override
							public void run() {
								abortCall(reason);
							}
						});
					} catch (InterruptedException e) {
						if (jtapiLog.isEnabled(DEBUG)) {
							jtapiLog.debug("CallID: " + (call != null ? String.valueOf(call.getId()) : "?") + ", MediaID: "+ciscoCall.getCallID()+ " InCallObserver,  Abort fails due to interruption: ", e);
						}
					}
				}
			}

			/**
			 * Idempotent through cleaned. The order is: disconnect, drop any leftover connections,
			 * release the route, then detach the observers.
			 */
			void cleanUpCall() {
				synchronized(Port.this) {
					if (cleaned) {
						return;
					}
					try {
						disconnectCall(0);
					} catch (WFExecutionException e) {}
					// drop any connection that was not dropped normally
					if (!connDropped) {
						dropAnyConnections(false);
					}
					// The route is released only while it is still active for this port, so a
					// route already handed elsewhere is left alone.
					if (route != null && route.isActiveFor(Port.this)) {
						route.release(Port.this);
						if (jtapiLog.isEnabled(DEBUG)) {
							jtapiLog.debug(DEBUG).append(getIDs()).append(", released ").append(Port.this).append(" from ").append(route.getNumberStr()).append(", and releasing udpPort ").append(udpPort).flush();
						}
					}
					cleaned = true;
					ciscoCall.removeObserver(this);
					if (ciscoConsultCall != null) {
						ciscoConsultCall = null;
					}
					if (termObject != null) {
						termObject.removeObserver(this);
					}
					udpPort = 0;
					// assume the terminal connection is dropped
					if (termConnState != TERMCONN_STATE_DROPPED) {
						// Forcing DROPPED makes any later abortCall return at its dropped check.
						termConnState = TERMCONN_STATE_DROPPED;
						if (jtapiLog.isEnabled(DEBUG)) {
							jtapiLog.debug(getIDs()+", TerminalConnection to Terminal:"+( termObject == null ? "" : (" "+termObject.getName()))+" is assumed to be DROPPED");
						}
					}
				}
			}

			/**
			 * Requires an ANSWERED call. A connection that is already held returns at once,
			 * without waiting for an event.
			 */
			public void hold() throws WFExecutionException {
				if (call.getState() != CallContact.ANSWERED) {
					Exception e = new IllegalContactStateException(call, Port.this, "can't hold a call in " + call.getState() + " call state");
					jtapiLog.log("HOLD_FAILED", new Object[] {getIDs(), e});
					throw (IllegalContactStateException)e;
				}
				if (termConnState == TERMCONN_STATE_HELD) {
					// the connection is already held.
					return;
				}
				CallControlTerminalConnection tc = getCallControlTerminalConnectionObject();
				if (tc == null) {
					if (jtapiLog.isEnabled(DEBUG)) {
						jtapiLog.debug(getIDs() + " Unable to hold because CallControlTerminalConnection is null");
					}
					throw new WFExecutionException("CallControlTerminalConnection is null");
				}
				// Pending RTP input and output started messages are discarded before the hold is issued, so
				// only ones that arrive afterwards remain queued.
				msgq.removeType(MessageConstants.MSG_MEDIA_RTP_INPUT_STARTED);
				msgq.removeType(MessageConstants.MSG_MEDIA_RTP_OUTPUT_STARTED);
				try {
					tc.hold();
				} catch (InvalidStateException e) {
					// the call may have been dropped or its GCID changed; check which
					TerminalConnection oldTermConn = tc;
					int oldTermConnState = tc.getState();
					tc = getCallControlTerminalConnectionObject();
					// Accepted outcomes: either the same connection was already DROPPED, or the
					// connection was replaced and the new one is DROPPED.
					checkPostCondition(oldTermConnState == TerminalConnection.DROPPED && tc == oldTermConn		// the call was already dropped
									|| tc.getState() == TerminalConnection.DROPPED && tc != oldTermConn		// the call was dropped when the GCID changed
										, " hold fails because call already dropped");
					if (tc == oldTermConn) {	// the exception is not caused by a GCID change, so don't retry. Just log and throw exception
						jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[] {getIDs(), "HOLD", oldTermConnState, getCCNExceptionDetails(e), e});
						throw new IllegalContactStateException(call, Port.this, ", hold fails due to an invalid terminal connection state: " + oldTermConnState, e);
					}
					// old tc and new tc differ - the GCID already changed, so retry on the new one
					if (tc.getCallControlState() != CallControlTerminalConnection.HELD) {
						try {
							oldTermConn = tc;
							tc.hold();
						} catch (Exception ee) {
							tc = getCallControlTerminalConnectionObject();
							int tcState = tc.getState();
							boolean is_dropped = false;
							if (ee instanceof CiscoJtapiException) {
								int err_cause = ((CiscoJtapiException)ee).getErrorCode();
								// is_dropped is true only for this one CiscoJtapiException error
								// code. Any other exception leaves it false.
								is_dropped = err_cause == -1932787564;
							}
							if (jtapiLog.isEnabled(DEBUG)) {
								jtapiLog.debug(getIDs() + " Hold retry (after finding out that GCID changed) failed, old tc="+oldTermConn+", tc="+tc+", dropped="+is_dropped, ee);
							}
							checkPostCondition(tc == oldTermConn && (tcState == TerminalConnection.DROPPED || is_dropped), " hold fails because call already dropped");
							jtapiLog.log("HOLD_FAILED", new Object[] {getIDs(), ee, getCCNExceptionDetails(ee)+", state=" + Integer.toHexString(tcState)});
							throw new WFExecutionException(getIDs() + ", Unable to hold connection " + tc.toString(), ee);
						}
					}
				} catch (Exception e) {
					// the call may have been dropped or its GCID changed; check which
					TerminalConnection oldTermConn = tc;
					int oldTermConnState = tc.getState();
					tc = getCallControlTerminalConnectionObject();
					boolean is_dropped = false;
					if (e instanceof CiscoJtapiException) {
						int err_cause = ((CiscoJtapiException)e).getErrorCode();
						is_dropped = err_cause == -1932787564;
					}
					if (oldTermConnState == TerminalConnection.DROPPED || is_dropped) {		// hold was attempted when the call was already dropped
						checkPostCondition(tc == oldTermConn, " Hold fails because call already dropped");
						checkPostCondition(tc.getState() == TerminalConnection.DROPPED, 	" Hold fails because GCID changed and final call is dropped");

						if (jtapiLog.isEnabled(DEBUG)) {
							jtapiLog.debug(getIDs() + " Hold failed because it happened at the same time as GCID change, old tc="+oldTermConn+", tc="+tc, e);
						}
						if (tc.getCallControlState() != CallControlTerminalConnection.HELD) {
							try {
								oldTermConn = tc;
								tc.hold();
							} catch (Exception ee) {
								tc = getCallControlTerminalConnectionObject();
								int tcState = tc.getState();
								is_dropped = false;
								if (ee instanceof CiscoJtapiException) {
									int err_cause = ((CiscoJtapiException)ee).getErrorCode();
									is_dropped = err_cause == -1932787564;
								}
								if (jtapiLog.isEnabled(DEBUG)) {
									jtapiLog.debug(getIDs() + " Hold retry (after finding out that GCID changed) failed, old tc="+oldTermConn+", tc="+tc+", dropped="+is_dropped, ee);
								}
								checkPostCondition(tc == oldTermConn && (tcState == TerminalConnection.DROPPED || is_dropped), " Hold retry fails because call already dropped");
								jtapiLog.log("HOLD_FAILED", new Object[] {getIDs(), ee, getCCNExceptionDetails(ee)+", state=" + Integer.toHexString(tcState)});
								throw new WFExecutionException(getIDs() + ", Unable to hold connection " + tc.toString(), ee);
							}
						}
					} else {
						// hold was attempted when the call was active
						if (tc == oldTermConn) {	// the exception is not caused by a GCID change, so don't retry. Just log and throw exception
							// Same connection and not dropped: no retry is attempted. The media
							// wait below affects only logging, and the hold fails either way.
							jtapiLog.log("HOLD_FAILED", new Object[] {getIDs()+" "+tc.toString(), e, getCCNExceptionDetails(e)+", state=" + Integer.toHexString(tc.getState())});
							// wait for the media to become active before failing
							Message waitMsg = waitForMediaActive(SubsystemJTAPI.callAndMediaActiveTimeout, false, SubsystemJTAPI.callAndMediaActiveTimeout);
							if (!(waitMsg instanceof MediaMessage)) {
								jtapiLog.log("EVENT_NOT_RECEIVED", new Object[]{getIDs(), "RTP EVENT"});
							}
							throw new WFExecutionException(getIDs() + ", Unable to hold connection", e);
						} else {
							checkPostCondition(tc.getState() == TerminalConnection.DROPPED, " Hold fails because GCID changed and final call is dropped");
							if (jtapiLog.isEnabled(DEBUG)) {
								jtapiLog.debug(getIDs() + " Hold failed because it happened at the same time as GCID change, old tc="+oldTermConn+", final tc="+tc, e);
							}
							if (tc.getCallControlState() != CallControlTerminalConnection.HELD) {
								try {
									oldTermConn = tc;
									tc.hold();
								} catch (Exception ee) {
									tc = getCallControlTerminalConnectionObject();
									int tcState = tc.getState();

									is_dropped = false;
									if (ee instanceof CiscoJtapiException) {
										int err_cause = ((CiscoJtapiException)ee).getErrorCode();
										is_dropped = err_cause == -1932787564;
									}
									if (jtapiLog.isEnabled(DEBUG)) {
										jtapiLog.debug(getIDs()+" Hold retry (after finding out that GCID changed) failed, old tc="+oldTermConn+", final tc="+tc+", dropped="+is_dropped, ee);
									}
									checkPostCondition(tc == oldTermConn && (tcState == TerminalConnection.DROPPED || is_dropped), " Hold fails because call already dropped");
									jtapiLog.log("HOLD_FAILED", new Object[] {getIDs(), ee, getCCNExceptionDetails(e)+", state=" + Integer.toHexString(tcState)});
									throw new WFExecutionException(getIDs() + ", Unable to hold connection " + tc.toString(), ee);
								}
							}
						}
					}
				}
				// wait for the HELD event
				if (!waitForTermConnHeldState(5000, false)) {
					// Every path that did not throw ends here, including one where the retry was
					// skipped because the connection was already HELD. The hold succeeds only if
					// the HELD event arrives within 5000 ms.
					throw new WFExecutionException("Did not get HELD event");
				}
			}

			@Override
			public boolean unhold() throws WFExecutionException {
				// Looks up the current terminal connection, which may be a replacement after a
				// GCID change.
				CallControlTerminalConnection tc = getCallControlTerminalConnectionObject();
				return unhold(tc);
			}

			/**
			 * Issues a unhold to the tapi hardware to retrieve a
			 * "held" call. If the unhold fails because the terminal connection
			 * changed in the meantime, the unhold is retried on the new
			 * terminal connection when it is bridged.
			 *
			 * @param tc the CallControlTerminalConn object to be unheld
			 * @return true if media became active after the unhold
			 */
			private boolean unhold(CallControlTerminalConnection tc)
			throws WFExecutionException {
				if ( tc == null  )
				{
					if ( jtapiLog.isEnabled(LogLevels.DEBUG) )
						jtapiLog.debug(getIDs() + " Unable to unhold because CallControlTerminalConnection is null");
					throw new WFExecutionException("CallControlTerminalConnection is null");
				}

				// If the held state is not confirmed, the method returns false without sending any
				// unhold.
				if ( !waitForTermConnHeldState(5000, true) )
				    return false;

				// Messages of this type that are already queued are removed before the unhold is
				// sent.
				msgq.removeType(MessageConstants.MSG_MEDIA_RTP_OUTPUT_STARTED);

				try {
					// give the call control side some time before issuing the unhold
					com.cisco.executor.Thread.sleep(HOLD_DELAY);

					// The connection is fetched again after the pause because the one passed in
					// may have been replaced meanwhile; the argument only serves the null check
					// above.
					tc = getCallControlTerminalConnectionObject();

					tc.unhold();

				} catch (InvalidStateException e) {
					// The connection and its state are captured before fetching again, so the
					// checks below can tell whether the connection was replaced during the unhold.
					TerminalConnection oldTermConn = tc;
					int oldTermConnState = tc.getState();

					tc = getCallControlTerminalConnectionObject();

					checkPostCondition(
							(oldTermConnState == TerminalConnection.DROPPED &&
							tc == oldTermConn) ||
							(tc.getState() == TerminalConnection.DROPPED &&
							tc != oldTermConn ),
							" Unhold fails because call already dropped");

					// The same connection rejected the unhold, so the invalid state is real and is
					// reported to the caller as WFInvalidStateException.
					if ( tc == oldTermConn )
					{
						jtapiLog.log("CALL_CONTROL_INVAL_STATE",
								new Object[]{getIDs(),
								"UNHOLD",
								Integer.valueOf(oldTermConnState),
								getCCNExceptionDetails(e),
								e });
						throw new WFInvalidStateException( getIDs() + ", Unhold fails due to an invalid state: " + oldTermConnState, e);
					}

					// ok, now check if you can try unhold again (99: bridged)
					if(tc.getCallControlState()==99)
					{
						try {
							// oldTermConn is moved to the retried connection so the failure check
							// compares against the connection that was actually retried.
							oldTermConn = tc;
							tc.unhold();
						} catch ( Exception ee ) {
							// The retry failed too; check whether the call was dropped,
							// otherwise there is nothing we can do, bail
							tc = getCallControlTerminalConnectionObject();

							int tcState = tc.getState();

							boolean is_dropped = false;
							// Only a CiscoJtapiException carries an error code; any other
							// exception counts as not dropped.
							if ( ee instanceof CiscoJtapiException ) {
								int err_cause = ((CiscoJtapiException)ee).getErrorCode();
								is_dropped = ( err_cause == -1932787564 );
							}

							if ( jtapiLog.isEnabled(LogLevels.DEBUG) )
								jtapiLog.debug(getIDs() + " Unhold retry (after finding out that GCID changed) failed, old tc=" + oldTermConn + ", tc=" + tc + ", dropped=" + is_dropped, ee);

							// A failed retry is accepted as a drop only when the connection did
							// not change again and it is either in the dropped state or the error
							// code matches.
							checkPostCondition( tc == oldTermConn && ( tcState == 68|| is_dropped ) ,	" Unhold fails because call already dropped");

							jtapiLog.log( "UNHOLD_FAILED",
									new Object[] { getIDs(),
									ee,
									getCCNExceptionDetails(ee) + ", state=" + Integer.toHexString(tcState)} );

							throw new WFExecutionException(getIDs() + ", Unable to unhold connection " + tc.toString(), ee);
						}
					}
				} catch (Exception ea3) {
					// If the failure came from the pause or the fetch, before the unhold call, tc
					// here is still the argument rather than a freshly fetched connection.
					TerminalConnection oldTermConn = tc;
					int oldTermConnState = tc.getState();

					// we need to check if TC has changed or not.
					tc = getCallControlTerminalConnectionObject();

					boolean is_dropped = false;
					if ( ea3 instanceof CiscoJtapiException ) {
						int err_cause = ((CiscoJtapiException)ea3).getErrorCode();
						is_dropped = ( err_cause == -1932787564 );
					}

					// This branch covers failures where the old connection was not dropped and no
					// matching error code came back.
					if (  ! (  oldTermConnState == TerminalConnection.DROPPED || is_dropped ) ) {
						// no dropping of any kind, no invalid state,
						// this suggests that maybe tc changed in the middle of unhold.

						// check if 1. tc is the same then it isn't the gcid problem
						// 2. tc is different, then the gcid changed

						if ( tc == oldTermConn ) {
							jtapiLog.log( "UNHOLD_FAILED",
									new Object[]{getIDs() + " " + tc.toString(),
									ea3,
									getCCNExceptionDetails(ea3) + ", state=" + Integer.toHexString(tc.getState()) }
							);
							throw new WFExecutionException(getIDs() + ", Unable to unhold connection " + tc.toString(), ea3);
						} else {
							checkPostCondition( tc.getState() == TerminalConnection.DROPPED ,	" Unhold fails because GCID changed and final call is dropped");

							if ( jtapiLog.isEnabled(LogLevels.DEBUG) )
								jtapiLog.debug(getIDs() + " Unhold failed because it happened at the same time as GCID change, old tc=" + oldTermConn + ", tc=" + tc, ea3);
						}

						// Check if we can bridge and retry if we can
						if(tc.getCallControlState()==99 ) {
							try {
								oldTermConn = tc;
								tc.unhold();
							} catch ( Exception ee ) {
								tc = getCallControlTerminalConnectionObject();

								int tcState = tc.getState();

								is_dropped = false;
								if ( ee instanceof CiscoJtapiException ) {
									int err_cause = ((CiscoJtapiException)ee).getErrorCode();
									is_dropped = ( err_cause == -1932787564 );
								}

								if ( jtapiLog.isEnabled(LogLevels.DEBUG) )
									jtapiLog.debug(getIDs() + " Unhold retry (after finding out that GCID changed) failed, old tc=" + oldTermConn + ", tc=" + tc + ", dropped=" + is_dropped, ee);

								checkPostCondition( tc == oldTermConn&& ( tcState == 68|| is_dropped ) ,	" Unhold fails because call already dropped");

								jtapiLog.log( "UNHOLD_FAILED",
										new Object[] { getIDs(),
										ee,
										getCCNExceptionDetails(ee) + ", state=" + Integer.toHexString(tcState)} );

								throw new WFExecutionException(getIDs() + ", Unable to unhold connection " + tc.toString(), ee);
							}
						}
					} else {
						// we have a tc that is the same,
						checkPostCondition( tc == oldTermConn, " Unhold fails because call already dropped");

						checkPostCondition( tc.getState() == TerminalConnection.DROPPED ,	" Unhold fails because GCID changed and final call is dropped");

						if ( jtapiLog.isEnabled(LogLevels.DEBUG) )
							jtapiLog.debug(getIDs() + " Unhold failed because it happened at the same time as GCID change, old tc=" + oldTermConn + ", tc=" + tc, ea3);

						// Check if we can bridge and retry if we can
						if(tc.getCallControlState()==99 ) {
							try {
								oldTermConn = tc;
								tc.unhold();
							} catch ( Exception ee ) {
								tc = getCallControlTerminalConnectionObject();

								int tcState = tc.getState();

								is_dropped = false;
								if ( ee instanceof CiscoJtapiException ) {
									int err_cause = ((CiscoJtapiException)ee).getErrorCode();
									is_dropped = ( err_cause == -1932787564 );
								}

								if ( jtapiLog.isEnabled(LogLevels.DEBUG) )
									jtapiLog.debug(getIDs() + " Unhold retry (after finding out that GCID changed) failed, old tc=" + oldTermConn + ", tc=" + tc + ", dropped=" + is_dropped, ee);

								checkPostCondition( tc == oldTermConn&& ( tcState == 68|| is_dropped ) ,	" Unhold retry fails because call already dropped");

								jtapiLog.log( "UNHOLD_FAILED",
										new Object[] { getIDs(),
										ee,
										getCCNExceptionDetails(ee) + ", state=" + Integer.toHexString(tcState)} );

								throw new WFExecutionException(getIDs() + ", Unable to unhold connection " + tc.toString(), ee);
							}
						}
					}
				}// end ea3 catch

				// wait for call related events from CCGW
				Message waitMsg = waitForMediaActive(SubsystemJTAPI.callAndMediaActiveTimeout,
						false, SubsystemJTAPI.callAndMediaActiveTimeout);

				// Any other message, or null on timeout, makes the method return false, since
				// instanceof is false for null.
				if (waitMsg instanceof MediaMessage) {
					return true;
				} else {
					return false;
				}
			}

			/**
			 * "?" stands in for a missing call or media call, and the task is appended only when
			 * set, e.g. "CallID:7 MediaId:?".
			 */
			private String getIDs() {
				String id = "CallID:" +
				(call != null? String.valueOf(call.getId()) : "?");
				id += " MediaId:" +
				(ciscoCall != null ? ciscoCall.getCallID().toString() : "?");
				if (task != null) {
					id += " Task:" + task.getId();
				}
				return id;
			}

			/**
			 * Events are handled in array order. Without a dialog channel, RTP events are only
			 * logged, and any other event type is ignored.
			 */
			public void terminalChangedEvent(TermEv[] eventList) {
				for (int i = 0; i < eventList.length; i++) {
					final TermEv termEv = eventList[i];

					if( jtapiLog.isEnabled(LogLevels.DEBUG) )
						jtapiLog.debug().append(getIDs())
						.append(" ").append(termEv.getClass().getName())
						.append(" received").flush();

					// RTP events are only handled while a dialog channel is present
					if( dialogChannel!= null)
					{
						if(termEv instanceof CiscoRTPOutputStartedEv )
							processRTPOutputStartedEv(termEv);
						else if(termEv instanceof CiscoRTPOutputStoppedEv)
							processRTPOutputStoppedEv(termEv);
						else if(termEv instanceof CiscoRTPInputStartedEv)
							processRTPInputStartedEv(termEv);
						else if(termEv instanceof CiscoRTPInputStoppedEv)
							processRTPInputStoppedEv(termEv);
						else if(termEv instanceof CiscoRTPOutputKeyEvImpl)
							processRTPOutputKeyEv(termEv);
						else if(termEv instanceof CiscoRTPInputKeyEvImpl)
							processRTPInputKeyEv(termEv);
						else if(termEv instanceof CiscoMediaOpenLogicalChannelEv)
							processMediaOpenLogicalChannelEv(termEv);
					}
				}//end of for eventList
			}

			private void processMediaOpenLogicalChannelEv(final TermEv termEv) {
				try
				{
					jtapiLog.debug("CiscoMediaOpenLogicalChannelEv event received ");
					// Runs on the port's own queued executor, which shadows the shared static one,
					// so this port's events are handled one at a time in arrival order; the task
					// name carries snum to identify the port.
					queuedExecutor.execute( "OPEN_LOGICAL_CHANNEL:" + snum, new Runnable()
							{
						public void run()
						{
							CiscoMediaTerminal mt = (CiscoMediaTerminal)((CiscoMediaOpenLogicalChannelEv)termEv).getTerminal();
							CiscoRTPHandle rtpHandle = ((CiscoMediaOpenLogicalChannelEv)termEv).getCiscoRTPHandle();

							// All three are required. Otherwise the event is only logged and no
							// message is posted.
							if( rtpHandle != null && rtpController != null &&
									mt != null )
							{
								InProp inProp = getRTPInProp();

								// 1: IPv6 addressing mode
								if(((CiscoMediaOpenLogicalChannelEv)termEv).getAddressingModeForMedia() == 1)
								{
									inProp.setAddress(v6Addr);
									jtapiLog.debug("CiscoMediaOpenLogicalChannelEv Setting IPv6 address  ");
								}
								else
								{
									inProp.setAddress(localHost);
									jtapiLog.debug("CiscoMediaOpenLogicalChannelEv Setting IPv4 address  ");
								}

								// The port requested here is the one stored from the last
								// successful setSource, and it starts at 0.
								inProp.setPort(udpPort);

								// payload type and packet size come from the event
								inProp.setPayload(((CiscoMediaOpenLogicalChannelEv)termEv).getPayLoadType());

								inProp.setSize(((CiscoMediaOpenLogicalChannelEv)termEv).getPacketSize());

								try {
									// setSource must run before the local source is read back
									// below.
									rtpController.setSource(inProp);

									// It should never be null, if it is then its a bug we should know about
									if ( ((RTPDialogChannel)dialogChannel).getLocalSource() == null )
									{
										throw new ChannelExecutionException(call, dialogChannel,"Dialog channel sets its local source to null");
									}

									// NB: udpPort is set according to "inProp" above.
									//     we should update it from localRTPDescription of dialog channel, just in case it was changed.
									udpPort = ( (RTPDialogChannel)dialogChannel ).getLocalSource().getPort();

									if(jtapiLog.isEnabled(LogLevels.XDEBUG2))
										jtapiLog.debug(LogLevels.XDEBUG2).append(getIDs()).append(" getLocalSource() of ").append(dialogChannel).append(" returns ").
										append(udpPort).flush();
								} catch (Exception e) {

									jtapiLog.log(
											"RTP_CONTROLLER_FAIL", new Object[] {
													dialogChannel.getClass(),
													Integer.valueOf(call.getId()),
													call.getImplId(),
													call.getContactClass(),
													call.getType(),
													"Could not set source. Error ",
													e });
									// On failure the call is aborted and nothing is posted or sent
									// to the terminal.
									abortCall(new ChannelExecutionException(call, Port.this, "Failed to set RTP source", e) );
									return;

								}

								// The message is posted once the local source is known and before
								// the RTP params reach the terminal. A failure in setRTPParams
								// below is therefore only logged.
								msgq.post( new MediaMessageOpenLogicalChannel());

								// The address and port come from what the dialog channel actually
								// bound, not from the requested values.
								CiscoRTPParams rtpParams = new CiscoRTPParams(((RTPDialogChannel)dialogChannel).getLocalSource().getAddress(), udpPort);

								if(jtapiLog.isEnabled(LogLevels.XDEBUG2))
								{
									jtapiLog.debug(" RTP Params :" + rtpParams);

									jtapiLog.debug(LogLevels.XDEBUG2).append(getIDs()).append(" MediaOpenLogicalChannelEv:payloadType=").
									append(((CiscoMediaOpenLogicalChannelEv)termEv).getPayLoadType()).
									append(",packetSize=").
									append(((CiscoMediaOpenLogicalChannelEv)termEv).getPacketSize()).
									append(",setting ").append(rtpParams).append(" to ").append(mediaTerm).flush();
								}

								// A mismatch is only logged; the params are still set on this
								// port's mediaTerm, not on mt.
								if(!mt.equals(mediaTerm))
									jtapiLog.debug(LogLevels.DEBUG).append(getIDs()).append(" OpenLogicalChannel event has an unexpected terminal: ").append(mt).flush();

								try {

								    mediaTerm.setRTPParams(rtpHandle, rtpParams);

								} catch (InvalidStateException e) {
									int mtState = mt.getState();
									jtapiLog.log("CALL_CONTROL_INVAL_STATE",
											new Object[]{getIDs(), "OPEN_LOGICAL_CHANNEL", Integer.valueOf(mtState), getCCNExceptionDetails(e), e });
								} catch (InvalidArgumentException e) {
									jtapiLog.log("CALL_CONTROL_EXCEPTION",
											new Object[]{getIDs(), "OPEN_LOGICAL_CHANNEL", getCCNExceptionDetails(e), e });
								} catch (PrivilegeViolationException e) {
									jtapiLog.log("CALL_CONTROL_EXCEPTION",
											new Object[]{getIDs(), "OPEN_LOGICAL_CHANNEL", getCCNExceptionDetails(e), e });
								} catch (PlatformException e) {
									jtapiLog.log("CALL_CONTROL_EXCEPTION",
											new Object[]{getIDs(), "OPEN_LOGICAL_CHANNEL", getCCNExceptionDetails(e), e });
								} catch (Exception e) {
									jtapiLog.log("CALL_CONTROL_EXCEPTION",
											new Object[]{getIDs(), "OPEN_LOGICAL_CHANNEL", getCCNExceptionDetails(e), e });
								}
							}
							else
							{
								jtapiLog.debug(LogLevels.DEBUG).append(getIDs())
								.append(" can not process OpenLogicalChannel event for ")
								.append(" term=").append(mt)
								.append(", rtpHandle=").append(rtpHandle)
								.append(", rtpController=").append(rtpController)
								.flush();
							}
						}
							});
				} catch (InterruptedException e) {
					// If queuing is interrupted, the event is not processed at all; it is only
					// logged.
					jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[]{getIDs(), "OPEN LOGICAL CHANNEL " + termEv, e });
				}
			}

			private void processRTPInputKeyEv( TermEv termEv)
			{
				try
				{
					queuedExecutor.execute( "RTP_INPUT_KEY:" + snum, new Runnable()
							{
						public void run()
						{
						    // The key update runs under the port's lock, so it cannot interleave
						    // with other code that locks the port.
						    synchronized (Port.this)
						    {
								CiscoMediaEncryptionKeyInfo keyInfo = ((CiscoRTPInputKeyEvImpl)termEv).getCiscoMediaEncryptionKeyInfo();
								// Without key info or a controller, the key is dropped with only a
								// debug line.
								if(keyInfo != null &&
										rtpController != null)
								{
									setKeyInfoInSourceOfRTPController(keyInfo);
								}
								else
								{
									jtapiLog.debug("CiscoRTPInputKeyEvImpl event received and either keyInfo or rtpController is null");
								}
						    }
						}
							});
				}
				catch (InterruptedException e)
				{
					// If queuing is interrupted, the key event is lost; it is only logged.
					jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[]{getIDs(), "SRTP_KEY_INPUT " + termEv, e });
				}
			}

            private void processRTPOutputKeyEv(final TermEv termEv) {
                try {
                    // The executor key combines the event kind with this port's snum, so each kind
                    // of event on each port has its own key. If queuing is interrupted, the event
                    // is only logged and never applied to the RTP controller.
                    queuedExecutor.execute("RTP_OUT_KEY:" + snum, new Runnable() {
                        public void run() {
                            // Locking on the Port serializes this work with everything else that
                            // changes this port's RTP state.
                            synchronized (Port.this) {
                                CiscoMediaEncryptionKeyInfo keyInfo = ((CiscoRTPOutputKeyEvImpl)termEv).getCiscoMediaEncryptionKeyInfo();
                                // Key events that arrive with no controller, or with no key info,
                                // are logged at debug level and dropped.
                                if (keyInfo != null && rtpController != null)
                                    setKeyInfoInDestinationOfRTPController(keyInfo);
                                else
                                    jtapiLog.debug("CiscoRTPOutputKeyEvImpl event received and either keyInfo or rtpController is null");
                            }
                        }
                    });
                } catch (InterruptedException ie) {
                        jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] {getIDs(), "RTP OUT STARTED " + termEv, ie} );
                }

            }

            private void processRTPInputStoppedEv(final TermEv termEv) {
                try {
                    queuedExecutor.execute("RTP_IN_STOPPED:" + snum, new Runnable() {
                        public void run() {
                            synchronized (Port.this) {

                                // Controller failures are logged rather than rethrown, so the
                                // queued task ends normally.
                                try {
                                    if (rtpController != null)
                                        rtpController.stopSource();
                                } catch (Exception e) {
                                    jtapiLog.log("RTP_CONTROLLER_FAIL", new Object[] {dialogChannel.getClass(), call.getId(),
                                        call.getImplId(), call.getContactClass(), call.getType(), "Could not stop source. Error " , e});
                                }
                            }
                        }
                    });
                } catch (InterruptedException ie) {
                        jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] {getIDs(), "RTP IN STOPPED " + termEv, ie} );
                }
            }

            private void processRTPInputStartedEv(final TermEv termEv) {

                try {
                    queuedExecutor.execute("RTP_IN_STARTED:" + snum, new Runnable() {
                        public void run() {
                            synchronized (Port.this) {
                                CiscoRTPInputProperties inputProperties = ((CiscoRTPInputStartedEv)termEv).getRTPInputProperties();
                                if (inputProperties != null && rtpController != null) {
                                    if (jtapiLog.isEnabled(XDEBUG2)) {
                                        jtapiLog.debug(XDEBUG2).append(getIDs()).append(" RTPInputStartedEv:")
                                        .append("bitRate=").append(com.cisco.dialog.RTPProperties.BitRate.toString(inputProperties.getBitRate()))
                                        .append(",localHost=").append(inputProperties.getLocalAddress().getHostAddress())
                                        .append(",localPort=").append(inputProperties.getLocalPort())
                                        .append(",payloadType=").append(com.cisco.dialog.RTPProperties.Payload.toString(inputProperties.getPayloadType()))
                                        .append(",packetSize=").append(inputProperties.getPacketSize())
                                        .append(",echoCancellation=").append(inputProperties.getEchoCancellation())
                                        .flush();
                                    }

                                }

                                // Only state 6 is moved, to 4. Any other state is left unchanged
                                // by this event.
                                if (termConnState == TERMCONN_STATE_HELD)
                                    termConnState = TERMCONN_STATE_ACTIVE;
                            }

                            // The post is made after the lock is released. It runs even when there
                            // is no controller or no input properties, so listeners always hear
                            // that input started.
                            msgq.post(new MediaMessageRTPInputStarted());
                        }
                    });

                } catch (InterruptedException e) {
                    jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] {getIDs(), "RTP IN STARTED " + termEv, e} );
                }
            }

            private void processRTPOutputStoppedEv(final TermEv termEv) {

                try {
                    queuedExecutor.execute("RTP_OUT_STOPPED:" + snum, new Runnable() {
                        public void run() {
                            synchronized (Port.this) {

                                try {
                                    if (rtpController != null)
                                        rtpController.muteDestination();
                                } catch (Exception e) {
                                    jtapiLog.log("RTP_CONTROLLER_FAIL", new Object[] {dialogChannel.getClass(), call.getId(),
                                        call.getImplId(), call.getContactClass(), call.getType(), "Could not mute destination. Error " , e});
                                }
                            }
                        }
                    });
                } catch (InterruptedException ie) {
                    jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] {getIDs(), "RTP OUT STOPPED " + termEv, ie} );
                }
            }

            private void processRTPOutputStartedEv(final TermEv termEv) {
                try {
                    queuedExecutor.execute("RTP_OUT_STARTED:" + snum, new Runnable() {
                        public void run() {
                            synchronized (Port.this) {
                                CiscoRTPOutputProperties rtpOut = ((CiscoRTPOutputStartedEv)termEv).getRTPOutputProperties();
                                if (rtpOut != null && rtpController != null) {
                                    setRTPInfoInDestinationOfRTPController(rtpOut);
                                }
                            }

                            // The post is made outside the lock. It runs even when the output
                            // properties could not be applied to a controller.
                            msgq.post(new MediaMessageRTPOutputStarted());
                        }
                    });

                } catch (InterruptedException e) {
                    jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] {getIDs(), "RTP OUT STARTED " + termEv, e} );
                }

            }

            /**
             * The destination is updated from the output-started event. Fields not set here, such
             * as hash key, party ID and the encryption keys, keep whatever the object from
             * getRTPOutProp already holds. This is called only while rtpController is non-null.
             */
            private void setRTPInfoInDestinationOfRTPController(CiscoRTPOutputProperties rtpOut) {
                OutProp outProp = getRTPOutProp();
                if (jtapiLog.isEnabled(XDEBUG2)) {
                    jtapiLog.debug(XDEBUG2).append(getIDs()).append(" RTPOutputStartedEv:")
                    .append("bitRate=").append(com.cisco.dialog.RTPProperties.BitRate.toString(rtpOut.getBitRate()))
                    .append(",remoteHost=").append(rtpOut.getRemoteAddress().getHostAddress())
                    .append(",remotePort=").append(rtpOut.getRemotePort())
                    .append(",payloadType=").append(com.cisco.dialog.RTPProperties.Payload.toString(rtpOut.getPayloadType()))
                    .append(",packetSize=").append(rtpOut.getPacketSize())
                    .append(",precedenceValue=").append(rtpOut.getPrecedenceValue())
                    .append(",silenceSuppr=").append(rtpOut.getSilenceSuppression())
                    .append(",maxFramesPerPacket=").append(rtpOut.getMaxFramesPerPacket())
                    .flush();
                }
                // All eight media fields are refreshed from the event before setDestination is
                // called, so the controller receives them together in one update.
                outProp.setPort(rtpOut.getRemotePort());
                outProp.setPayload(rtpOut.getPayloadType());
                outProp.setAddress(rtpOut.getRemoteAddress());
                outProp.setSize(rtpOut.getPacketSize());
                outProp.setPrecedenceValue(rtpOut.getPrecedenceValue());
                outProp.setSilenceSuppression(rtpOut.getSilenceSuppression());
                outProp.setMaxFramesPerPacket(rtpOut.getMaxFramesPerPacket());
                outProp.setBitRate(rtpOut.getBitRate());

                try {
                    rtpController.setDestination(outProp);
                } catch (Exception e) {
                    jtapiLog.log("RTP_CONTROLLER_FAIL", new Object[] {dialogChannel.getClass(), call.getId(),
                        call.getImplId(), call.getContactClass(), call.getType(), "Could not set destination. Error " , e});
                }
            }

            private void setKeyInfoInDestinationOfRTPController(CiscoMediaEncryptionKeyInfo keyInfo) {
                // A fresh OutProp is built from every field of the current destination plus the
                // new master and salt keys. The key event therefore changes only the keys. If no
                // destination exists yet, the copied fields are the defaults of a new OutProp.
                OutProp outPropWithKey = new OutProp();
                outPropWithKey.setAddress(getRTPOutProp().getAddress());
                outPropWithKey.setBitRate(getRTPOutProp().getBitRate());
                outPropWithKey.setHashKey(getRTPOutProp().getHashKey());
                outPropWithKey.setMaxFramesPerPacket(getRTPOutProp().getMaxFramesPerPacket());
                outPropWithKey.setPartyID(getRTPOutProp().getPartyID());
                outPropWithKey.setPayload(getRTPOutProp().getPayload());
                outPropWithKey.setPrecedenceValue(getRTPOutProp().getPrecedenceValue());
                outPropWithKey.setPort(getRTPOutProp().getPort());
                outPropWithKey.setSilenceSuppression(getRTPOutProp().getSilenceSuppression());
                outPropWithKey.setSize(getRTPOutProp().getSize());
                outPropWithKey.setMasterKey(keyInfo.getKey());
                outPropWithKey.setSaltKey(keyInfo.getSalt());

                if (jtapiLog.isEnabled(XDEBUG2)) {
                    jtapiLog.debug(XDEBUG2).append(getIDs()).append(" CiscoRTPOutputKeyEvImpl:")
                    .append("AlgorithmID=").append(keyInfo.getAlgorithmID())
                    .append(",IsMKIPresent()=").append(keyInfo.getIsMKIPresent())
                    .append(",KeyDerivationRate=").append(keyInfo.keyDerivationRate())
                    .flush();
                }

                try {
                    rtpController.setDestination(outPropWithKey);
                } catch (Exception e) {
                    jtapiLog.log("RTP_CONTROLLER_FAIL", new Object[] {dialogChannel.getClass(), call.getId(),
                        call.getImplId(), call.getContactClass(), call.getType(), "Could not set destination. Error " , e});
                }
            }


            private void setKeyInfoInSourceOfRTPController(CiscoMediaEncryptionKeyInfo keyInfo) {
                // The input settings are copied from the current source, or from a new InProp if
                // there is none, and the new keys are added.
                InProp inPropWithKey = new InProp();
                inPropWithKey.setAddress(getRTPInProp().getAddress());
                inPropWithKey.setPayload(getRTPInProp().getPayload());
                inPropWithKey.setSize(getRTPInProp().getSize());
                // The port comes from the dialog channel's local source rather than the stored
                // source properties. This requires dialogChannel to be an RTPDialogChannel;
                // otherwise the cast throws.
                inPropWithKey.setPort (((RTPDialogChannel)dialogChannel).getLocalSource().getPort());
                inPropWithKey.setMasterKey(keyInfo.getKey());
                inPropWithKey.setSaltKey(keyInfo.getSalt());
                inPropWithKey.setDtmfPayload(getRTPInProp().getDtmfPayload());
                inPropWithKey.setDriverDTMF(getRTPInProp().isDriverDTMF());
                inPropWithKey.setEchoCancellation(getRTPInProp().getEchoCancellation());

                if (jtapiLog.isEnabled(XDEBUG2)) {
                    jtapiLog.debug(XDEBUG2).append(getIDs()).append(" CiscoRTPInputKeyEvImpl:")
                    .append("AlgorithmID=").append(keyInfo.getAlgorithmID())
                    .append(",IsMKIPresent()=").append(keyInfo.getIsMKIPresent())
                    .append(",KeyDerivationRate=").append(keyInfo.keyDerivationRate())
                    .flush();
                }

                try {
                    rtpController.setSource(inPropWithKey);
                } catch (Exception e) {
                    jtapiLog.log("RTP_CONTROLLER_FAIL", new Object[] {dialogChannel.getClass(), call.getId(),
                        call.getImplId(), call.getContactClass(), call.getType(), "Could not set source. Error " , e});
                }
            }

            /**
             * If the controller has no source yet, this returns a new default InProp.
             * rtpController must be non-null before calling.
             */
            private InProp getRTPInProp() {
                InProp inProp = null;
                if (rtpController.getSource() != null)
                    inProp = (InProp)rtpController.getSource();
                else
                    inProp = new InProp();

                return inProp;
            }

            /**
             * If the controller has no destination yet, this returns a new default OutProp.
             * rtpController must be non-null before calling.
             */
            private OutProp getRTPOutProp() {
                OutProp outProp = null;
                if (rtpController.getDestination() == null)
                    outProp = new OutProp();
                else
                    outProp = (OutProp)rtpController.getDestination();

                return outProp;
            }


            /**
             * Each event in the batch is dispatched in order. Events whose type or ID is not
             * listed are ignored.
             */
            public void callChangedEvent(CallEv[] eventList) {
                Terminal term = null;

                for (int i = 0; i < eventList.length; i++) {
                    if (eventList[i] instanceof TermConnEv) {
                        term = ((TermConnEv)eventList[i]).getTerminalConnection().getTerminal();
                        // A terminal connection event is handled only when the name of the
                        // terminal's first address equals this port's snum. The terminal must have
                        // at least one address.
                        if (snum.equals(term.getAddresses()[0].getName())) {
                            // terminal connection event IDs handled for this port
                            switch(eventList[i].getID()) {
                            case 115:
                            case 117:
                            case 119:
                            case 216:
                            case 401:
                                processTermConnEv(eventList[i]);
                                break;
                            }
                        }
                    } else if (eventList[i] instanceof ConnEv ) {
                        // Connection events are passed on without the per-port address check that
                        // terminal connection events get.
                        processConnEv(eventList[i]);
                    } else if (eventList[i] instanceof CiscoCallEv)  {
                        // Cisco call event IDs handled for this port
                        switch(eventList[i].getID()) {
                        case 1073754114:
                        case 1073754115:
                        case 1073754117:
                        case 1073754118:
                        case 1073754120:
                            processCiscoCallEv(eventList[i]);
                            break;
                        }
                    }

                }

            }

            /**
             * Only reads callEv here. The handling runs later on the shared executor under a key
             * made from this port's snum, not on the thread that delivered the event.
             */
            private void processTermConnEv(CallEv callEv) {
                try {
                    queuedExecutor.execute("TERM_CONN_EV:" + snum,
                          new Runnable() {
                         
                        public void run() {
                            TerminalConnection termConn = ((TermConnEv) callEv).getTerminalConnection();
                            Terminal term = termConn.getTerminal();

                            // 115: terminal connection ACTIVE
                            if (callEv.getID() == 115) {
                              // Only inbound calls mark the call answered. Outbound calls post
                              // CallMessageEstablished instead of CallMessageActive.
                              if ( ! outCall ) {

                                synchronized (TAPIPortGroup.Port.this) {
                                if ( jtapiLog.isEnabled( LogLevels.DEBUG ) )
                                    jtapiLog.debug(getIDs() + ", TerminalConnection to Terminal: " + term.getName() + " is ACTIVE");

                                    termConnState = TERMCONN_STATE_ACTIVE;
                                    termConnObject = termConn;
                                    termObject = term;
                                    connectionObject = termConn.getConnection();
                                    answered = true;
                                    call.answered();
                                }
                                // Posted after releasing the port lock. The outbound branch below
                                // posts while still holding it.
                                msgq.post(new CallMessageActive(call));
                              } else {

                                synchronized (TAPIPortGroup.Port.this)
                                {
                                  if ( jtapiLog.isEnabled( LogLevels.DEBUG ) )
                                    jtapiLog.debug(getIDs() + ", TerminalConnection to Terminal: " + term.getName() + " is ACTIVE");
  
                                  termConnState = TERMCONN_STATE_ACTIVE;
                                  termConnObject = termConn;
                                  termObject = term;
                                  connectionObject = termConn.getConnection();
                                  msgq.post(new CallMessageEstablished(call));
                                }
                              }
                            // 216: terminal connection HELD
                            } else if (callEv.getID() == 216) {
                            
                                synchronized (TAPIPortGroup.Port.this) {
                                    if (jtapiLog.isEnabled(LogLevels.DEBUG))
                                    jtapiLog.debug(getIDs() + ", TerminalConnection to Terminal: " + term.getName() + " is HELD");

                                    termConnState = TERMCONN_STATE_HELD;
                                }
                                
                                msgq.post(new CallMessageHeld(call));

                            // 119: terminal connection RINGING
                            } else if (callEv.getID() == 119) {

                              // Ringing latency is measured only when XDEBUG5 is on and
                              // afterAcceptTimer was set. A zero timer means no start point.
                              if( jtapiLog.isEnabled(LogLevels.XDEBUG5) && call.afterAcceptTimer != 0L )
                                call.connRingingTime = System.currentTimeMillis() - call.afterAcceptTimer;

                                synchronized (TAPIPortGroup.Port.this) {

                                    // A RINGING that arrives after the drop or cleanup must not
                                    // start a workflow for a call that is already gone.
                                    if ((termConnState == TERMCONN_STATE_DROPPED) || cleaned || disconnected) {
                                      if (jtapiLog.isEnabled(LogLevels.DEBUG))
                                        jtapiLog.debug(getIDs() + ", TerminalConnection to Terminal: " + term.getName() + " is RINGING but call was already dropped");
                                        return;
                                    }

                                  // Only the first RINGING invokes an application. wfInvoked is
                                  // set at the end of this branch whatever the outcome.
                                  if (wfInvoked) return;

                                  termConnState = TERMCONN_STATE_RINGING;
                                  termConnObject = termConn;
                                  termObject = term;
                                  connectionObject = termConn.getConnection();

                                  call.accepted();

                                  if ( jtapiLog.isEnabled( LogLevels.DEBUG ) )
                                    jtapiLog.debug().append(getIDs()).append(", TerminalConnection to Terminal: ").append(term.getName()).append(" is RINGING, ").append(connectionObject.toString()).flush();

                                  // The loop leaves only by break on success or by return after
                                  // abort(21). Neither exception is retried.
                                  while(true) {
                                    try {
                                      term.addObserver(InCallObserverImpl.this);
                                      break;
                                    }
                                    catch (MethodNotSupportedException e) {
                                    if ( jtapiLog.isEnabled( LogLevels.DEBUG ) )
                                      jtapiLog.debug().append(getIDs()).append(" addObserver throws exception: ").append(e).flush();
                                      abort(21);
                                      return;
                                    }
                                    catch (ResourceUnavailableException e) {
                                    if ( jtapiLog.isEnabled( LogLevels.DEBUG ) )
                                      jtapiLog.debug().append(getIDs()).append(" addObserver throws exception: ").append(e).flush();
                                      abort(21);
                                      return;
                                    }
                                  }

                                Application app = route.getApplication();
                                ApplicationData appData = route.getApplicationData();
                                
                                ContactApplicationTrigger trigger;
                                try {
                   
                                    if(jtapiLog.isEnabled(LogLevels.XDEBUG))
                                        jtapiLog.debug(LogLevels.XDEBUG).append("Before creating ContactApplicationTrigger, dnVsTriggerConfig=" +dnVsTriggerConfig).flush();
                                  // Any failure building the trigger aborts the call with 21
                                  // before an application is invoked.
                                  trigger = new ContactApplicationTrigger(
                                      call,
                                      (ContactApplicationTriggerConfig) dnVsTriggerConfig.get(route.getNumberStr()),
                                      route.getLocale());
                                
                                 } catch (Exception e) {
                                     jtapiLog.debug("Exception thrown while creating new ContactApplicationTrigger: ", e);                     
                                     jtapiLog.log("UNABLE_PROCESS_CALL", new Object[] { getIDs(), route.getNumberStr(), app.getName(), e });
                                    abort(21);
                                    return;
                                
                                 }
                                 // now invoke the WF application
                                 long appTimeout = 0;
                                 // Sampled once so the remaining budget and the XDEBUG5 report use
                                 // the same instant.
                                 long getAppTime = System.currentTimeMillis();
                                
                                 try {
                                  if (app != null) {
                                   // Remaining trigger budget is call start plus trigger timeout
                                   // minus now. For example 1000 + 3000 - 3500 gives 500 ms. An
                                   // overrun is passed as 0L, never as a negative value. With no
                                   // application this block is skipped, task stays null and the
                                   // system default runs below.
                                   if( (appTimeout=(call.getTime()+route.getTriggerTimeout()-getAppTime)) < 0 ) task = app.invoke(trigger, 0L);
                                   else task = app.invoke(trigger, appTimeout);
                                   if (!wfInvoked)
                                    call.attributed(task, appData);
                                   else
                                    call.diverted(task,appData);
                                  if ( jtapiLog.isEnabled( LogLevels.DEBUG ) )
                                    jtapiLog.debug().append(getIDs()).append(" associated with Task ID: ").append(getTaskID()).flush();
                                  }
                                 } catch (ApplicationTimeoutException ape) {

                                    if( jtapiLog.isEnabled(LogLevels.XDEBUG5) ){
                                      long chTime = call.getGetIdleChannelTime();
                                      long selRouteTime =call.getSelectRouteTime();
                                      long redirectTime = call.getConnRedirectTime();
                                      long acceptTime = call.getConnAcceptTime();
                                      // The reported total is the sum of the selectRoute,
                                      // redirect, offered, accept and ringing phases. A
                                      // selectRoute above 2200 ms is flagged in the text.
                                      jtapiLog.debug(LogLevels.XDEBUG5).append(getIDs()).append(", getIdleChannels:").append(chTime).append(", [selectRoute:").append(selRouteTime).append("]+[conn.redirect:").append(redirectTime)
                                      .append("]+[offered:").append(call.connOfferedTime).append("]+[conn.accept:").append(acceptTime).append("]+[ringing:").append(call.connRingingTime).append("]=")
                                      .append(selRouteTime+redirectTime+call.connOfferedTime+acceptTime+call.connRingingTime)
                                      .append(selRouteTime>2200L?" ms, selectRoute over 2200 ms":" ms")
                                      .append(", from call received to getting apps:").append(getAppTime-call.getTime())
                                      .append(", exceeds trigger timeout by:").append(-appTimeout).flush();
                                    }
                                    // A negative budget means the trigger timeout had already
                                    // passed before invoke. For appTimeout = -200 the message
                                    // reads "expires 200 ms before invoking".
                                    if( appTimeout < 0 )
                                      ape = new ApplicationTimeoutException("Trigger timeout expires "+(-appTimeout)+" ms before invoking the application", ape);
                                    
                                   jtapiLog.log("UNABLE_PROCESS_CALL", new Object[] { getIDs(), route.getNumberStr(), app.getName(), ape });
                                   // Clearing task on every failure makes the default-treatment
                                   // fallback below run.
                                   task = null;
                                   call.aborting(ape);
                                 } catch (InterruptedException ie) {
                                  jtapiLog.log("UNABLE_PROCESS_CALL", new Object[] { getIDs(), route.getNumberStr(), app.getName(), ie });
                                  task = null;
                                  call.aborting(ie);
                                 } catch (WFException we) {
                                  jtapiLog.log("UNABLE_PROCESS_CALL", new Object[] { getIDs(), route.getNumberStr(), app.getName(), we });
                                  task = null;
                                  call.aborting(we);
                                 }
                                 // Fallback order is the application's default, or the system
                                 // default when there is no application. If no task comes back at
                                 // all, the call is aborted with 4.
                                 if (task == null) {
                                  try {
                                   if (app != null) {
                                    task = app.invokeDefault(trigger);
                                   } else {
                                    task = Application.invokeSystemDefault(trigger);
                                   }
                                   if (task != null) {
                                    if (!wfInvoked)
                                     call.attributed(task,appData);
                                    else
                                     call.diverted(task,appData);
                                   if ( jtapiLog.isEnabled( LogLevels.DEBUG ) )
                                    jtapiLog.debug(getIDs() + " associated with Task ID: " + getTaskID());
                                   } else {
                                    abort(4);
                                   }
                                  } catch (InterruptedException ie) {
                                   jtapiLog.log("UNABLE_PROCESS_CALL",
                                     new Object[] { getIDs(), route.getNumberStr(),"Default Treatment", ie });
                                   abort(ie);
                                  } catch (WFException we) {
                                   jtapiLog.log("UNABLE_PROCESS_CALL",
                                     new Object[] { getIDs(), route.getNumberStr(),"Default Treatment", we });
                                   abort(we);
                                  }
                                 }
                                // Set even after an abort, so a repeated RINGING returns at the
                                // check above.
                                wfInvoked = true;
                                }
                            // 117: terminal connection DROPPED
                            } else if (callEv.getID() == 117) {
                                // Decided under the lock, but the drop message is posted after the
                                // lock is released.
                                boolean dropped_event=false;
                                synchronized (TAPIPortGroup.Port.this) {
                                TermConnDroppedEv termEv = (TermConnDroppedEv)callEv;
                                if ( jtapiLog.isEnabled( LogLevels.DEBUG ) )
                                jtapiLog.debug().append(getIDs())
                                .append(" gets TermConnDroppedEv, meta code:").append(termEv.getMetaCode())
                                .append(", cause code:").append(termEv.getCause()).flush();                                
                                
                                // 133: call merging
                                if( termEv.getMetaCode() == 133) { 
                                  // In a merge, losing the consult call is expected and leaves the
                                  // main call alone.
                                  if(termEv.getCall().equals(ciscoConsultCall)) {
                                    if ( jtapiLog.isEnabled( LogLevels.DEBUG ) )
                                      jtapiLog.debug().append(getIDs()).append(", Ignoring DROPPED event for consult call: ").append(((CiscoCall)termEv.getCall()).getCallID()).append(", call merging.").flush();
                                    return;

                                  }
                                  
                                  // The main call is treated as gone only when no conference is in
                                  // progress, or while redirecting. Otherwise the drop belongs to
                                  // the conference.
                                  if( !conferenceStart || redirecting ) {
                                    termConnState = TERMCONN_STATE_DROPPED;
                                    if ( jtapiLog.isEnabled( LogLevels.DEBUG ) )
                                      jtapiLog.debug().append(getIDs()).append(", TerminalConnection to Terminal: ").append(term.getName()).append(" is DROPPED, ").append(((CiscoCall)termEv.getCall()).getCallID()).append(", call merging")
                                      .append(", Redirecting:").append(redirecting)
                                      .flush();
                                   call.abandoned();
                                   cleanUpCall();
                                   dropped_event=true;
                                  }
                                  
                                }
                                // 134: call transferring
                                else if( termEv.getMetaCode() == 134) {
                                  // Same rule as for merging: the consult call's drop is ignored
                                  // during a transfer.
                                  if(termEv.getCall().equals(ciscoConsultCall)) {
                                    if ( jtapiLog.isEnabled( LogLevels.DEBUG ) )
                                      jtapiLog.debug().append(getIDs()).append(", Ignoring DROPPED event for consult call: ").append(((CiscoCall)termEv.getCall()).getCallID()).append(", call transferring.").flush();
                                    return;

                                  }
                                  
                                  // Tests this observer's transferStart, not the Port field.
                                  if( !transferStart || redirecting) {
                                    termConnState = TERMCONN_STATE_DROPPED;
                                    if ( jtapiLog.isEnabled( LogLevels.DEBUG ) )
                                    jtapiLog.debug().append(getIDs()).append(", TerminalConnection to Terminal: ").append(term.getName()).append(" is DROPPED, ").append(((CiscoCall)termEv.getCall()).getCallID()).append(", call transferring")
                                    .append(", Redirecting:").append(redirecting)
                                    .flush();
                                   call.abandoned();
                                   cleanUpCall();
                                   dropped_event=true;
                                  }
                                }
                                else {
                                  // Any other meta code always ends the call.
                                  termConnState = TERMCONN_STATE_DROPPED;
                                  if ( jtapiLog.isEnabled( LogLevels.DEBUG ) )
                                    jtapiLog.debug().append(getIDs()).append(", TerminalConnection to Terminal: ").append(term.getName()).append(" is DROPPED, ").append(((CiscoCall)termEv.getCall()).getCallID()).flush();
                                 call.abandoned();
                                 cleanUpCall();
                                 dropped_event=true;
                                }

                                // A port marked out of service that sees a drop while its first
                                // terminal reports state 1 is put back to IDLE. Ports with no
                                // terminals keep their state.
                                if( dropped_event && Port.this.getState() == Channel.OUT_OF_SERVICE ) {
                                  Terminal[] ts = null;
                                  if( (ts=address.getTerminals()) !=null && ts.length != 0 ) {
                                    CiscoTerminal ct = (CiscoTerminal)ts[0];
                                    if( ct.getState() == CiscoTerminal.IN_SERVICE ) {
                                      if ( jtapiLog.isEnabled( LogLevels.DEBUG ) )
                                        jtapiLog.debug().append(getIDs()).append(", ").append(Port.this).append(" gets ").append("DROPPED_EV").append(" before recovered, set it back to IDLE").flush();
                                      Port.this.setState(Channel.IDLE);
                                    }
                                  }
                                }
                                }
                                // Posted after the port lock is released, and only when this event
                                // actually ended the call.
                                if( dropped_event )
                                msgq.post(new WFExecutionExceptionMessage(new ContactInactiveException(call, Port.this, " Call dropped")));
                            // 401: DTMF digit detected
                            } else if (callEv.getID() == 401) {
                                synchronized (TAPIPortGroup.Port.this)
                                {
                                    // The digit goes both to msgq and, if a receiver is attached,
                                    // to that receiver.
                                    char digit = ((MediaTermConnDtmfEv) callEv).getDtmfDigit();
                                    if ( jtapiLog.isEnabled( LogLevels.DEBUG ) ) jtapiLog.debug().append(getIDs()).append(" Digit received: ").append(digit).flush();
                                    msgq.post(new CallMessageDtmfDigit(call, digit));
                                    try
                                    {
                                        // A receiver failure is ignored so the digit already
                                        // posted to msgq still stands.
                                        if(dtmfInReceiver!=null) dtmfInReceiver.injectDTMF(String.valueOf(digit));
                                    } catch (ApplicationException ae) { /* ignore */ }
                                }
                            }
                        }
                    });
                } catch (InterruptedException ie) {
                  // If queuing is interrupted, the event is logged and never handled, so none of
                  // the state above changes for it.
                  jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] { getIDs(), "TERM CONNECTION " + callEv, ie });
                }
            }

            /**
             * This suppresses the FindBugs warning for the broad catch (Exception) blocks below,
             * which deliberately turn any failure into an abort.
             */
            @edu.umd.cs.findbugs.annotations.SuppressWarnings(justification = "Old Code", value = "REC_CATCH_EXCEPTION")
            private void processCiscoCallEv(final CallEv callEv) {
                try {
                    // Handling is deferred to the executor, and this method returns before the
                    // event is processed. The task key combines a fixed prefix with snum, so every
                    // task from this port carries the same key.
                    queuedExecutor.execute("CALL_EV:" + Port.this.snum,
                            new Runnable() {
                                @Override
                                public void run() {
                                    // conference start: remember that a conference is in progress
                                    if (callEv.getID() == 1073754115) {
                                        if (jtapiLog.isEnabled(DEBUG)) {
                                            jtapiLog
                                                    .debug()
                                                    .append(getIDs())
                                                    .append(
                                                            ", got ConferenceStart event BEFORE port.this")
                                                    .flush();
                                        }
                                        // Start and end branches change the flags and terminal
                                        // fields only under the Port lock. This keeps them
                                        // consistent with other code that synchronizes on the
                                        // Port.
                                        synchronized (Port.this) {
                                            // The cast is bound to the event ID tested above. An
                                            // event of another type with this ID would throw
                                            // ClassCastException inside the task.
                                            CiscoConferenceStartEv cfrStartEv = (CiscoConferenceStartEv) callEv;
                                            CiscoCall finalCall = (CiscoCall) cfrStartEv.getFinalCall();
                                            if (finalCall != null) {
                                                CiscoCallID finalCallID = finalCall.getCallID();
                                                // The final call is the call already observed, so
                                                // the flag is left unset. The matching ConferenceEnd
                                                // will therefore do nothing, and the observer stays
                                                // where it is.
                                                if (ciscoCall.getCallID() == finalCallID) {
                                                    if (jtapiLog.isEnabled(DEBUG)) {
                                                        jtapiLog
                                                                .debug()
                                                                .append(getIDs())
                                                                .append(
                                                                        ", got ConferenceStart event, and final call ")
                                                                .append(
                                                                        finalCallID)
                                                                .append(
                                                                        " is the same as the consult call")
                                                                .flush();
                                                    }
                                                } else {
                                                    conferenceStart = true;
                                                    if (jtapiLog.isEnabled(DEBUG)) {
                                                        jtapiLog
                                                                .debug()
                                                                .append(getIDs())
                                                                .append(
                                                                        ", got ConferenceStart event, final call MediaId: ")
                                                                .append(
                                                                        finalCallID)
                                                                .append(
                                                                        ", conferenceStart is set to ")
                                                                .append(
                                                                        conferenceStart)
                                                                .flush();
                                                    }
                                                }
                                            } else {
                                                // A null final call still sets the flag, so the
                                                // matching ConferenceEnd will be processed.
                                                conferenceStart = true;
                                                if (jtapiLog.isEnabled(DEBUG)) {
                                                    jtapiLog
                                                            .debug()
                                                            .append(getIDs())
                                                            .append(
                                                                    ", got ConferenceStart event with null final call")
                                                            .append(
                                                                    ", conferenceStart is set to ")
                                                            .append(
                                                                    conferenceStart)
                                                            .flush();
                                                }
                                            }
                                        }
                                    // conference end: add CallObserver to final call and clean up Sessions
                                    } else if (callEv.getID() == 1073754114) {
                                        // finalCall and its ID are read before the Port lock is
                                        // taken. The final call may be null, as the start branch
                                        // accepts.
                                        CiscoConferenceEndEv confEndEv = (CiscoConferenceEndEv) callEv;
                                        CiscoCall finalCall = (CiscoCall) confEndEv.getFinalCall();
                                        CiscoCallID finalCallID = finalCall != null ? finalCall
                                                .getCallID() : null;
                                        synchronized (Port.this) {
                                            if (jtapiLog.isEnabled(DEBUG)) {
                                                jtapiLog
                                                        .debug()
                                                        .append(getIDs())
                                                        .append(
                                                                ", got ConferenceEnd event, finalCall: ")
                                                        .append(finalCall)
                                                        .append(
                                                                ", consultCall: ")
                                                        .append(ciscoCall)
                                                        .append(", success: ")
                                                        .append(
                                                                confEndEv
                                                                        .isSuccess())
                                                        .append(
                                                                ", conferenceStart: ")
                                                        .append(
                                                                conferenceStart)
                                                        .flush();
                                            }
                                            // The flag is cleared before anything else, so a
                                            // second ConferenceEnd for the same conference is
                                            // skipped. An end event with no earlier start that set
                                            // the flag is ignored completely, including its
                                            // failure log.
                                            if (conferenceStart) {
                                                conferenceStart = false;
                                                // Without a final call there is nothing to move to,
                                                // so the observer stays on its current call.
                                                if (finalCall == null) {
                                                    return;
                                                }
                                                // A failed end on a call that is already INVALID
                                                // takes the abandon path. The steps are abort, mark
                                                // termConnState, abandon the CallImpl, clean up, and
                                                // post the inactive-contact exception. The return
                                                // also skips session cleanup, the observer move and
                                                // the CONFERENCE_END_FAILED log below.
                                                if (finalCall.getState() == Call.INVALID
                                                        && confEndEv
                                                                .isSuccess() == false) {

                                                    abortCall(17);
                                                    termConnState = TERMCONN_STATE_DROPPED;
                                                    if (jtapiLog
                                                            .isEnabled(DEBUG)) {
                                                        jtapiLog
                                                                .debug()
                                                                .append(getIDs())
                                                                .append(
                                                                        " call is invalid while being completed in a transfer")
                                                                .append(
                                                                        " and transfer fails, Terminal: ")
                                                                .append(
                                                                        termObject)
                                                                .flush();
                                                    }
                                                    call.abandoned();
                                                    cleanUpCall();
                                                    msgq
                                                            .post(new WFExecutionExceptionMessage(
                                                                    new ContactInactiveException(
                                                                            call,
                                                                            Port.this,
                                                                            " conference can not be completed at this cti port")));
                                                    return;
                                                }
                                                // Sessions are re-keyed from the last entry of
                                                // call.sessionMapIDs to the final call's ID.
                                                // sessionMapIDs must hold at least one entry. An
                                                // empty array throws ArrayIndexOutOfBoundsException,
                                                // which this catch does not handle. An
                                                // IncompatibleSessionException is only logged, and
                                                // the observer is still moved.
                                                try {
                                                    boolean retVal = com.cisco.session.Session
                                                            .cleanSessions(
                                                                    call.sessionMapIDs[call.sessionMapIDs.length - 1],
                                                                    finalCallID);
                                                    if (jtapiLog
                                                            .isEnabled(DEBUG)) {
                                                        jtapiLog
                                                                .debug()
                                                                .append(getIDs())
                                                                .append(
                                                                        ", cleanSessions(")
                                                                .append(
                                                                        call.sessionMapIDs[call.sessionMapIDs.length - 1])
                                                                .append(", ")
                                                                .append(
                                                                        finalCallID)
                                                                .append(
                                                                        ") returns ")
                                                                .append(retVal)
                                                                .flush();
                                                    }
                                                } catch (IncompatibleSessionException e) {
                                                    jtapiLog
                                                            .log(
                                                                    "CLEAN_SESSION_MAP_FAIL",
                                                                    new Object[] {
                                                                            getIDs(),
                                                                            call.sessionMapIDs[call.sessionMapIDs.length - 1],
                                                                            finalCallID,
                                                                            e });
                                                }

                                                try {
                                                    if (jtapiLog
                                                            .isEnabled(DEBUG)) {
                                                        jtapiLog
                                                                .debug()
                                                                .append(getIDs())
                                                                .append(
                                                                        ", Attaching observer to final call: ")
                                                                .append(
                                                                        finalCallID)
                                                                .flush();
                                                    }
                                                    // The new call is observed before the old one is
                                                    // dropped, so the observer is never detached from
                                                    // both calls at once. setCiscoCall has to follow the
                                                    // removal, because removeObserver is called on the
                                                    // old ciscoCall.
                                                    finalCall.addObserver(InCallObserverImpl.this);
                                                    ciscoCall.removeObserver(InCallObserverImpl.this);
                                                    setCiscoCall(finalCall);
                                                    Connection[] conns = finalCall
                                                            .getConnections();
                                                    CiscoConnection finalConn = null;
                                                    // get the connection for this
                                                    // port
                                                    if (conns != null) {
                                                        // The first connection whose address name equals
                                                        // snum is taken. If that connection is not a
                                                        // CiscoConnection, the loop still stops and
                                                        // finalConn stays null, so the call is treated as if
                                                        // it had no connection for this port.
                                                        for (int j = 0; j < conns.length; j++) {
                                                            if (Port.this.snum
                                                                    .equals(conns[j]
                                                                            .getAddress()
                                                                            .getName())) {
                                                                if (conns[j] instanceof CiscoConnection) {
                                                                    finalConn = (CiscoConnection) conns[j];
                                                                }
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    // No connection for this port was found. An INVALID
                                                    // call with a successful end is treated as a caller
                                                    // hang-up: the call is abandoned and the contact is
                                                    // reported inactive. Any other state logs
                                                    // NO_CONNECTION and aborts, and the observer stays
                                                    // on the final call.
                                                    if (finalConn == null) {
                                                        if (finalCall
                                                                .getState() == Call.INVALID
                                                                && confEndEv
                                                                        .isSuccess()) {
                                                            termConnState = TERMCONN_STATE_DROPPED;
                                                            if (jtapiLog
                                                                    .isEnabled(DEBUG)) {
                                                                jtapiLog
                                                                        .debug()
                                                                        .append(
                                                                                getIDs())
                                                                        .append(
                                                                                " call is dropped by caller,")
                                                                        .append(
                                                                                " while being joined into a conference")
                                                                        .append(
                                                                                ", Terminal: ")
                                                                        .append(
                                                                                termObject)
                                                                        .flush();
                                                            }
                                                            call.abandoned();
                                                            cleanUpCall();
                                                            msgq
                                                                    .post(new WFExecutionExceptionMessage(
                                                                            new ContactInactiveException(
                                                                                    call,
                                                                                    Port.this,
                                                                                    " Call dropped")));
                                                        } else {
                                                            // This comma-separated list of the call's
                                                            // connections is built only for the log. For
                                                            // example, three connections a, b and c are logged
                                                            // as "a,b,c", and a null array gives an empty
                                                            // string.
                                                            StringBuffer connList = new StringBuffer();
                                                            if (conns != null) {
                                                                for (int j = 0; j < conns.length; j++) {
                                                                    if (j > 0) {
                                                                        connList
                                                                                .append(",");
                                                                    }
                                                                    connList
                                                                            .append(conns[j]
                                                                                    .toString());
                                                                }
                                                            }
                                                            jtapiLog
                                                                    .log(
                                                                            "NO_CONNECTION",
                                                                            new Object[] {
                                                                                    getIDs(),
                                                                                    connList
                                                                                            .toString(),
                                                                                    "CONFERENCE_END" });
                                                            abortCall(21);
                                                        }
                                                    } else {
                                                        // find the termConn object for this port
                                                        TerminalConnection[] termConns = finalConn
                                                                .getTerminalConnections();
                                                        TerminalConnection finalTermConn = null;
                                                        if (termConns != null) {
                                                            for (int k = 0; k < termConns.length; k++) {
                                                                Terminal tempTerm = termConns[k]
                                                                        .getTerminal();
                                                                // A terminal is matched by the name of its first
                                                                // address. A terminal with no addresses throws
                                                                // ArrayIndexOutOfBoundsException here. The catch
                                                                // below turns that into a logged
                                                                // UNABLE_ADD_CALL_OBSERVER and an abort.
                                                                if (snum
                                                                        .equals(tempTerm
                                                                                .getAddresses()[0]
                                                                                .getName())) {
                                                                    finalTermConn = termConns[k];
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                        // The terminal connection, terminal and connection
                                                        // fields are replaced only together and only on this
                                                        // success path. On every other path they keep the
                                                        // values from the previous call.
                                                        if (finalTermConn != null) {
                                                            Terminal termFinal = finalTermConn
                                                                    .getTerminal();
                                                            termConnObject = finalTermConn;
                                                            termObject = termFinal;
                                                            connectionObject = finalTermConn
                                                                    .getConnection();
                                                            if (jtapiLog
                                                                    .isEnabled(DEBUG)) {
                                                                jtapiLog
                                                                        .debug()
                                                                        .append(
                                                                                getIDs())
                                                                        .append(
                                                                                ", set terminal connections on term: ")
                                                                        .append(
                                                                                termFinal
                                                                                        .getName())
                                                                        .flush();
                                                            }
                                                            msgq
                                                                    .post(new CallMessageConferenceEnded(
                                                                            call));
                                                        } else {
                                                            if (finalCall
                                                                    .getState() == Call.INVALID
                                                                    && confEndEv
                                                                            .isSuccess()) {
                                                                termConnState = TERMCONN_STATE_DROPPED;
                                                                if (jtapiLog
                                                                        .isEnabled(DEBUG)) {
                                                                    jtapiLog
                                                                            .debug()
                                                                            .append(
                                                                                    getIDs())
                                                                            .append(
                                                                                    " call is dropped by caller,")
                                                                            .append(
                                                                                    " while being joined into a conference")
                                                                            .append(
                                                                                    ", Terminal: ")
                                                                            .append(
                                                                                    termObject)
                                                                            .flush();
                                                                }
                                                                call
                                                                        .abandoned();
                                                                cleanUpCall();
                                                                msgq
                                                                        .post(new WFExecutionExceptionMessage(
                                                                                new ContactInactiveException(
                                                                                        call,
                                                                                        Port.this,
                                                                                        " Call dropped")));
                                                            } else {
                                                                // Here the list is built from terminal connections,
                                                                // not connections, and is passed to the log as the
                                                                // StringBuffer itself.
                                                                StringBuffer connList = new StringBuffer();
                                                                if (termConns != null) {
                                                                    for (int j = 0; j < termConns.length; j++) {
                                                                        if (j > 0) {
                                                                            connList
                                                                                    .append(",");
                                                                        }
                                                                        connList
                                                                                .append(termConns[j]
                                                                                        .toString());
                                                                    }
                                                                }
                                                                jtapiLog
                                                                        .log(
                                                                                "NO_TERMINAL_CONNECTION",
                                                                                new Object[] {
                                                                                        getIDs(),
                                                                                        connList,
                                                                                        "CONFERENCE_END" });
                                                                abortCall(21);
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    jtapiLog
                                                            .log(
                                                                    "UNABLE_ADD_CALL_OBSERVER",
                                                                    new Object[] {
                                                                            getIDs(),
                                                                            "CONFERENCE_END",
                                                                            e });
                                                    abortCall(new ApplicationException(
                                                            getIDs()
                                                                    + "CONFERENCE_END",
                                                            e));
                                                }
                                                // The failure is logged even when the observer was
                                                // moved successfully. The early return on an INVALID
                                                // final call never reaches this point.
                                                if (!confEndEv.isSuccess()) {
                                                    jtapiLog
                                                            .log(
                                                                    "CONFERENCE_END_FAILED",
                                                                    new Object[] { getIDs()
                                                                            + " "
                                                                            + finalCall });
                                                }
                                            }
                                        }

                                    }
                                    // transfer start: remember that a transfer is in progress
                                    else if (callEv.getID() == 1073754118) {
                                        // The lock guards transferStart, which the TransferEnd
                                        // task reads under the same lock.
                                        synchronized (Port.this) {
                                            CiscoTransferStartEv trStartEv = (CiscoTransferStartEv) callEv;
                                            CiscoCall finalCall = (CiscoCall) trStartEv.getFinalCall();
                                            CiscoCall transCall = (CiscoCall) trStartEv.getTransferredCall();
                                            if (finalCall != null) {
                                                CiscoCallID finalCallID = finalCall.getCallID();
                                                // The final call is already the observed call, so
                                                // transferStart stays false and the later
                                                // TransferEnd is skipped. The transferred call is
                                                // read only for the log line.
                                                if (ciscoCall.getCallID() == finalCallID) {
                                                    if (jtapiLog.isEnabled(DEBUG)) {
                                                        jtapiLog
                                                                .debug()
                                                                .append(getIDs())
                                                                .append(
                                                                        ", got TransferStart event, and final call ")
                                                                .append(
                                                                        finalCallID)
                                                                .append(
                                                                        " is the same as the consult call")
                                                                .append(
                                                                        ", Transferred call in event ")
                                                                .append(
                                                                        transCall)
                                                                .flush();
                                                    }
                                                } else {
                                                    transferStart = true;
                                                    if (jtapiLog.isEnabled(DEBUG)) {
                                                        jtapiLog
                                                                .debug()
                                                                .append(getIDs())
                                                                .append(
                                                                        ", got TransferStart event, final call MediaId: ")
                                                                .append(
                                                                        finalCallID)
                                                                .append(
                                                                        ", Transferred call in event ")
                                                                .append(
                                                                        transCall)
                                                                .append(
                                                                        ", transferStart is set to ")
                                                                .append(
                                                                        transferStart)
                                                                .flush();
                                                    }
                                                }
                                            } else {
                                                // A null final call also arms the flag, so the
                                                // matching TransferEnd will be processed.
                                                transferStart = true;
                                                if (jtapiLog.isEnabled(DEBUG)) {
                                                    jtapiLog
                                                            .debug()
                                                            .append(getIDs())
                                                            .append(
                                                                    ", got TransferStart event with null final call")
                                                            .append(
                                                                    ", transferStart is set to ")
                                                            .append(
                                                                    transferStart)
                                                            .flush();
                                                }
                                            }
                                        }
                                    // transfer end: add CallObserver to final call and clean up Sessions
                                    } else if (callEv.getID() == 1073754117) {
                                        CiscoTransferEndEv trEndEv = (CiscoTransferEndEv) callEv;
                                        // finalCall is read outside the lock, and its ID is taken
                                        // before any state check, as on conference end.
                                        final CiscoCall finalCall = (CiscoCall) trEndEv
                                                .getFinalCall();
                                        CiscoCallID finalCallID = finalCall != null ? finalCall
                                                .getCallID() : null;
                                        synchronized (Port.this) {
                                            if (jtapiLog.isEnabled(DEBUG)) {
                                                jtapiLog
                                                        .debug()
                                                        .append(getIDs())
                                                        .append(
                                                                ", got TransferEnd event, finalCall: ")
                                                        .append(finalCall)
                                                        .append(
                                                                ", consultCall: ")
                                                        .append(ciscoCall)
                                                        .append(", success: ")
                                                        .append(
                                                                trEndEv
                                                                        .isSuccess())
                                                        .append(
                                                                ", transferStart: ")
                                                        .append(transferStart)
                                                        .flush();
                                            }
                                            // The flag is consumed here just as in the conference
                                            // path. A TransferEnd that arrives without a
                                            // TransferStart that set the flag does nothing beyond
                                            // the debug log.
                                            if (transferStart) {
                                                transferStart = false;
                                                // Without a final call there is nothing to move to,
                                                // so the observer stays on its current call.
                                                if (finalCall == null) {
                                                    return;
                                                }
                                                // This is the failed-transfer abandon path, and the
                                                // order of steps matches the conference path. The
                                                // return skips session cleanup, the observer move
                                                // and the TRANSFER_END_FAILED log.
                                                if (finalCall.getState() == Call.INVALID
                                                        && trEndEv
                                                                .isSuccess() == false) {

                                                    // abortCall runs before termConnState is set and
                                                    // before the CallImpl is abandoned.
                                                    abortCall(17);
                                                    termConnState = TERMCONN_STATE_DROPPED;
                                                    if (jtapiLog
                                                            .isEnabled(DEBUG)) {
                                                        jtapiLog
                                                                .debug()
                                                                .append(getIDs())
                                                                .append(
                                                                        " call is invalid while being completed in a transfer")
                                                                .append(
                                                                        " and transfer fails, Terminal: ")
                                                                .append(
                                                                        termObject)
                                                                .flush();
                                                    }
                                                    // The abandoned call is still passed into the
                                                    // exception, together with this Port.
                                                    call.abandoned();
                                                    cleanUpCall();
                                                    msgq
                                                            .post(new WFExecutionExceptionMessage(
                                                                    new ContactInactiveException(
                                                                            call,
                                                                            Port.this,
                                                                            " transfer can not be completed at this cti port")));
                                                    return;
                                                }
                                                // This is the same session cleanup as on conference
                                                // end. A failure is logged and the move onto the
                                                // final call continues, and sessionMapIDs must not
                                                // be empty.
                                                try {
                                                    boolean retVal = com.cisco.session.Session
                                                            .cleanSessions(
                                                                    call.sessionMapIDs[call.sessionMapIDs.length - 1],
                                                                    finalCallID);
                                                    if (jtapiLog
                                                            .isEnabled(DEBUG)) {
                                                        jtapiLog
                                                                .debug()
                                                                .append(getIDs())
                                                                .append(
                                                                        ", cleanSessions(")
                                                                .append(
                                                                        call.sessionMapIDs[call.sessionMapIDs.length - 1])
                                                                .append(", ")
                                                                .append(
                                                                        finalCallID)
                                                                .append(
                                                                        ") returns ")
                                                                .append(retVal)
                                                                .flush();
                                                    }
                                                } catch (IncompatibleSessionException e) {
                                                    jtapiLog
                                                            .log(
                                                                    "CLEAN_SESSION_MAP_FAIL",
                                                                    new Object[] {
                                                                            getIDs(),
                                                                            call.sessionMapIDs[call.sessionMapIDs.length - 1],
                                                                            finalCallID,
                                                                            e });
                                                }

                                                try {
                                                    if (jtapiLog
                                                            .isEnabled(DEBUG)) {
                                                        jtapiLog
                                                                .debug()
                                                                .append(getIDs())
                                                                .append(
                                                                        ", Attaching observer to final call: ")
                                                                .append(
                                                                        finalCallID)
                                                                .flush();
                                                    }
                                                    // The order matches the conference path. Add to the
                                                    // final call first, then remove from the old
                                                    // ciscoCall, then switch ciscoCall.
                                                    // updateCallingNumber runs only after the switch, so
                                                    // it sees the final call already in place.
                                                    finalCall.addObserver(InCallObserverImpl.this);
                                                    ciscoCall.removeObserver(InCallObserverImpl.this);
                                                    setCiscoCall(finalCall);
                                                    // This is called on transfer end and call change,
                                                    // but not on conference end.
                                                    call
                                                            .updateCallingNumber();
                                                    Connection[] conns = finalCall
                                                            .getConnections();
                                                    CiscoConnection finalConn = null;
                                                    // get the connection for this
                                                    // port
                                                    if (conns != null) {
                                                        // Matching works as in the conference path. Only the
                                                        // first connection named snum is considered, and a
                                                        // connection that is not a CiscoConnection counts as
                                                        // missing.
                                                        for (int j = 0; j < conns.length; j++) {
                                                            if (Port.this.snum
                                                                    .equals(conns[j]
                                                                            .getAddress()
                                                                            .getName())) {
                                                                if (conns[j] instanceof CiscoConnection) {
                                                                    finalConn = (CiscoConnection) conns[j];
                                                                }
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    // This is the same decision as on conference end. A
                                                    // successful end on an INVALID call is a caller
                                                    // drop, and anything else is logged as NO_CONNECTION
                                                    // and aborted.
                                                    if (finalConn == null) {
                                                        if (finalCall
                                                                .getState() == Call.INVALID
                                                                && trEndEv
                                                                        .isSuccess()) {
                                                            termConnState = TERMCONN_STATE_DROPPED;
                                                            if (jtapiLog
                                                                    .isEnabled(DEBUG)) {
                                                                jtapiLog
                                                                        .debug()
                                                                        .append(
                                                                                getIDs())
                                                                        .append(
                                                                                " call is dropped by caller,")
                                                                        .append(
                                                                                " while being completed in a transfer")
                                                                        .append(
                                                                                ", Terminal: ")
                                                                        .append(
                                                                                termObject)
                                                                        .flush();
                                                            }
                                                            call.abandoned();
                                                            cleanUpCall();
                                                            msgq
                                                                    .post(new WFExecutionExceptionMessage(
                                                                            new ContactInactiveException(
                                                                                    call,
                                                                                    Port.this,
                                                                                    " Call dropped")));
                                                        } else {
                                                            StringBuffer connList = new StringBuffer();
                                                            if (conns != null) {
                                                                for (int j = 0; j < conns.length; j++) {
                                                                    if (j > 0) {
                                                                        connList
                                                                                .append(",");
                                                                    }
                                                                    connList
                                                                            .append(conns[j]
                                                                                    .toString());
                                                                }
                                                            }
                                                            jtapiLog
                                                                    .log(
                                                                            "NO_CONNECTION",
                                                                            new Object[] {
                                                                                    getIDs(),
                                                                                    connList
                                                                                            .toString(),
                                                                                    "TRANSFER_END" });
                                                            abortCall(21);
                                                        }
                                                    } else {
                                                        TerminalConnection[] termConns = finalConn
                                                                .getTerminalConnections();
                                                        TerminalConnection finalTermConn = null;
                                                        if (termConns != null) {
                                                            for (int k = 0; k < termConns.length; k++) {
                                                                Terminal tempTerm = termConns[k]
                                                                        .getTerminal();
                                                                if (snum
                                                                        .equals(tempTerm
                                                                                .getAddresses()[0]
                                                                                .getName())) {
                                                                    finalTermConn = termConns[k];
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                        // This is the only path that posts
                                                        // CallMessageTransferEnded. On every other outcome,
                                                        // msgq receives either an exception message or
                                                        // nothing.
                                                        if (finalTermConn != null) {
                                                            Terminal termFinal = finalTermConn
                                                                    .getTerminal();
                                                            termConnObject = finalTermConn;
                                                            termObject = termFinal;
                                                            connectionObject = finalTermConn
                                                                    .getConnection();
                                                            if (jtapiLog
                                                                    .isEnabled(DEBUG)) {
                                                                jtapiLog
                                                                        .debug()
                                                                        .append(
                                                                                getIDs())
                                                                        .append(
                                                                                ", set terminal connections on term: ")
                                                                        .append(
                                                                                termFinal
                                                                                        .getName())
                                                                        .flush();
                                                            }
                                                            msgq
                                                                    .post(new CallMessageTransferEnded(
                                                                            call));
                                                        } else {
                                                            if (finalCall
                                                                    .getState() == Call.INVALID
                                                                    && trEndEv
                                                                            .isSuccess()) {
                                                                termConnState = TERMCONN_STATE_DROPPED;
                                                                if (jtapiLog
                                                                        .isEnabled(DEBUG)) {
                                                                    jtapiLog
                                                                            .debug()
                                                                            .append(
                                                                                    getIDs())
                                                                            .append(
                                                                                    " call is dropped by caller,")
                                                                            .append(
                                                                                    " while being completed in a transfer")
                                                                            .append(
                                                                                    ", Terminal: ")
                                                                            .append(
                                                                                    termObject)
                                                                            .flush();
                                                                }
                                                                call
                                                                        .abandoned();
                                                                cleanUpCall();
                                                                msgq
                                                                        .post(new WFExecutionExceptionMessage(
                                                                                new ContactInactiveException(
                                                                                        call,
                                                                                        Port.this,
                                                                                        " Call dropped")));
                                                            } else if (Port.this.call.stateIndex == 1) {
                                                                // the transfer completed in received state
                                                                if (jtapiLog.isEnabled(DEBUG)) {
                                                                    // No abort happens here and nothing is posted. The
                                                                    // terminal-connection fields keep their old values,
                                                                    // and termConnState is left unchanged.
                                                                    jtapiLog
                                                                            .debug()
                                                                            .append(
                                                                                    getIDs())
                                                                            .append(
                                                                                    " No terminal connections found for the final call,")
                                                                            .append(
                                                                                    " the transfer completed in received state before the call is accepted.")
                                                                            .append(
                                                                                    " Terminal Connections will be created after the call is accepted.")
                                                                            .flush();
                                                                }
                                                            } else {
                                                                StringBuffer connList = new StringBuffer();
                                                                if (termConns != null) {
                                                                    for (int j = 0; j < termConns.length; j++) {
                                                                        if (j > 0) {
                                                                            connList
                                                                                    .append(",");
                                                                        }
                                                                        connList
                                                                                .append(termConns[j]
                                                                                        .toString());
                                                                    }
                                                                }
                                                                jtapiLog
                                                                        .log(
                                                                                "NO_TERMINAL_CONNECTION",
                                                                                new Object[] {
                                                                                        getIDs(),
                                                                                        connList,
                                                                                        "TRANSFER_END" });
                                                                abortCall(21);
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    jtapiLog
                                                            .log(
                                                                    "UNABLE_ADD_CALL_OBSERVER",
                                                                    new Object[] {
                                                                            getIDs(),
                                                                            "TRANSFER_END",
                                                                            e });
                                                    abortCall(new ApplicationException(
                                                            getIDs()
                                                                    + "TRANSFER_END",
                                                            e));
                                                }
                                                // Logged after the move whatever the move's outcome.
                                                // The abandon path above returns before reaching it.
                                                if (!trEndEv.isSuccess()) {
                                                    jtapiLog
                                                            .log(
                                                                    "TRANSFER_END_FAILED",
                                                                    new Object[] { getIDs()
                                                                            + " "
                                                                            + finalCall });
                                                }
                                            }
                                        }

                                    // call changed: follow the surviving call
                                    } else if (callEv.getID() == 1073754120) {
                                        int feature_reason = ((CiscoCallEv) callEv)
                                                .getCiscoFeatureReason();
                                        int cause = ((CiscoCallEv) callEv)
                                                .getCause();
                                        CiscoCallChangedEv callChgEv = (CiscoCallChangedEv) callEv;
                                        CiscoCall survivingCall = (CiscoCall) callChgEv
                                                .getSurvivingCall();
                                        final CiscoCallID survivingCallID = survivingCall
                                                .getCallID();
                                        CiscoCall orgCall = (CiscoCall) callChgEv
                                                .getOriginalCall();
                                        // Only these feature reasons combined with cause 100 are
                                        // handled. Any other CallChanged is logged at debug and
                                        // ignored, and the observer stays on its current call. The
                                        // surviving call's ID is read above even when the event is
                                        // ignored.
                                        if ((feature_reason == 24 || feature_reason == 25)
                                                && cause == 100) {
                                            // call is changed due to REFER/Replace - go ahead
                                            synchronized (Port.this) {
                                                if (jtapiLog.isEnabled(DEBUG)) {
                                                    jtapiLog
                                                            .debug()
                                                            .append(getIDs())
                                                            .append(
                                                                    ", got CiscoCallChangedEvent, Surviving call : ")
                                                            .append(
                                                                    survivingCall)
                                                            .append(
                                                                    ", original call: ")
                                                            .append(orgCall)
                                                            .flush();
                                                }

                                                // No start flag guards this path. Every qualifying
                                                // CallChanged cleans sessions toward the surviving
                                                // call's ID, and sessionMapIDs must not be empty.
                                                try {
                                                    boolean retVal = com.cisco.session.Session
                                                            .cleanSessions(
                                                                    call.sessionMapIDs[call.sessionMapIDs.length - 1],
                                                                    survivingCallID);
                                                    if (jtapiLog
                                                            .isEnabled(DEBUG)) {
                                                        jtapiLog
                                                                .debug()
                                                                .append(getIDs())
                                                                .append(
                                                                        ", cleanSessions(")
                                                                .append(
                                                                        call.sessionMapIDs[call.sessionMapIDs.length - 1])
                                                                .append(", ")
                                                                .append(
                                                                        survivingCallID)
                                                                .append(
                                                                        ") returns ")
                                                                .append(retVal)
                                                                .flush();
                                                    }
                                                } catch (IncompatibleSessionException e) {
                                                    jtapiLog
                                                            .log(
                                                                    "CLEAN_SESSION_MAP_FAIL",
                                                                    new Object[] {
                                                                            getIDs(),
                                                                            call.sessionMapIDs[call.sessionMapIDs.length - 1],
                                                                            survivingCallID,
                                                                            e });
                                                }

                                                try {
                                                    if (jtapiLog
                                                            .isEnabled(DEBUG)) {
                                                        jtapiLog
                                                                .debug()
                                                                .append(getIDs())
                                                                .append(
                                                                        ", Attaching observer to surviving call: ")
                                                                .append(
                                                                        survivingCallID)
                                                                .flush();
                                                    }
                                                    // This is the same move as in the transfer and
                                                    // conference paths. The observer attaches to the
                                                    // surviving call, leaves the original call, and then
                                                    // updateCallingNumber runs against the new
                                                    // ciscoCall.
                                                    survivingCall.addObserver(InCallObserverImpl.this);
                                                    ciscoCall.removeObserver(InCallObserverImpl.this);
                                                    setCiscoCall(survivingCall);
                                                    call
                                                            .updateCallingNumber();
                                                    Connection[] conns = survivingCall
                                                            .getConnections();
                                                    Connection survivingConn = null;
                                                    // get the connection for this
                                                    // port
                                                    if (conns != null) {
                                                        // The first connection named snum decides the
                                                        // result. A match that is not a CiscoConnection
                                                        // leaves survivingConn null and leads to the wait
                                                        // below.
                                                        for (int j = 0; j < conns.length; j++) {
                                                            if (Port.this.snum
                                                                    .equals(conns[j]
                                                                            .getAddress()
                                                                            .getName())) {
                                                                if (conns[j] instanceof CiscoConnection) {
                                                                    survivingConn = (CiscoConnection) conns[j];
                                                                }
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    // The port lock taken by the outer synchronized
                                                    // block is still held here. The nested synchronized
                                                    // block only re-enters it, so other threads that
                                                    // lock the Port stay blocked for the whole wait of
                                                    // up to 5000 ms. The wait result is only logged. The
                                                    // connections are searched again either way, and
                                                    // only that second search decides the outcome.
                                                    if (survivingConn == null) {
                                                        jtapiLog
                                                                .debug(
                                                                        LogLevels.DEBUG,
                                                                        "No Surviving Connection received, wait for 5 seconds");
                                                        Message msg = null;
                                                        synchronized (Port.this) {
                                                            Port.this.call
                                                                    .setWaitingForConnCreated(true);
                                                        }
                                                        msg = waitForConnCreated(
                                                                5000, true);
                                                        if (msg == null) {
                                                            jtapiLog
                                                                    .debug("ConnCreated not received for "
                                                                            + Port.this.snum
                                                                            + " and call "
                                                                            + call);
                                                        } else {
                                                            jtapiLog
                                                                    .debug("ConnCreated Received for "
                                                                            + Port.this.snum
                                                                            + " and call "
                                                                            + call);
                                                        }
                                                        // This flag is cleared outside the nested block, but
                                                        // still under the outer Port lock. It is cleared
                                                        // whether or not ConnCreated arrived, so a late
                                                        // event no longer finds the call waiting.
                                                        Port.this.call
                                                                .setWaitingForConnCreated(
                                                                        false);
                                                        // check again
                                                        conns = survivingCall
                                                                .getConnections();
                                                        if (conns != null) {
                                                            for (int j = 0; j < conns.length; j++) {
                                                                if (Port.this.snum
                                                                        .equals(conns[j]
                                                                                .getAddress()
                                                                                .getName())) {
                                                                    if (conns[j] instanceof CiscoConnection) {
                                                                        survivingConn = (CiscoConnection) conns[j];
                                                                    }
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // After the wait, an INVALID surviving call counts
                                                    // as a caller drop. This event carries no success
                                                    // flag, so only the call state is checked here,
                                                    // unlike the transfer and conference paths.
                                                    if (survivingConn == null) {
                                                        if (survivingCall
                                                                .getState() == Call.INVALID) {
                                                            termConnState = TERMCONN_STATE_DROPPED;
                                                            if (jtapiLog
                                                                    .isEnabled(DEBUG)) {
                                                                jtapiLog
                                                                        .debug()
                                                                        .append(
                                                                                getIDs())
                                                                        .append(
                                                                                " call is dropped by caller,")
                                                                        .append(
                                                                                " while being completed in a REFER/REPLACE")
                                                                        .append(
                                                                                ", Terminal: ")
                                                                        .append(
                                                                                termObject)
                                                                        .flush();
                                                            }
                                                            call.abandoned();
                                                            cleanUpCall();
                                                            msgq
                                                                    .post(new WFExecutionExceptionMessage(
                                                                            new ContactInactiveException(
                                                                                    call,
                                                                                    Port.this,
                                                                                    " Call dropped")));
                                                        } else {
                                                            StringBuffer connList = new StringBuffer();
                                                            if (conns != null) {
                                                                for (int j = 0; j < conns.length; j++) {
                                                                    if (j > 0) {
                                                                        connList
                                                                                .append(",");
                                                                    }
                                                                    connList
                                                                            .append(conns[j]
                                                                                    .toString());
                                                                }
                                                            }
                                                            jtapiLog
                                                                    .log(
                                                                            "NO_CONNECTION",
                                                                            new Object[] {
                                                                                    getIDs(),
                                                                                    connList
                                                                                            .toString(),
                                                                                    "CALL_CHANGED" });
                                                            abortCall(21);
                                                        }
                                                    } else {
                                                        // find the termConn object for this port
                                                        TerminalConnection[] termConns = survivingConn
                                                                .getTerminalConnections();
                                                        TerminalConnection survivingTermConn = null;
                                                        if (termConns != null) {
                                                            for (int k = 0; k < termConns.length; k++) {
                                                                Terminal tempTerm = termConns[k]
                                                                        .getTerminal();
                                                                if (snum
                                                                        .equals(tempTerm
                                                                                .getAddresses()[0]
                                                                                .getName())) {
                                                                    survivingTermConn = termConns[k];
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                        // This is the same bounded wait as for the
                                                        // connection: up to 5000 ms with the Port lock held.
                                                        // Only the search repeated afterwards counts, so a
                                                        // missing TermConnCreated ends in the dropped-call
                                                        // or abort branch below.
                                                        if (survivingTermConn == null) {
                                                            jtapiLog
                                                                    .debug(
                                                                            LogLevels.DEBUG,
                                                                            "No Surviving Terminal Connection received, wait for 5 seconds");
                                                            Message msg = null;
                                                            synchronized (Port.this) {
                                                                Port.this.call
                                                                        .setWaitingForTermConnCreated(true);
                                                            }
                                                            msg = waitForTermConnCreated(
                                                                    5000, true);
                                                            if (msg == null) {
                                                                jtapiLog
                                                                        .debug("TermConnCreated not received for "
                                                                                + Port.this.snum
                                                                                + " and call "
                                                                                + call);
                                                            } else {
                                                                jtapiLog
                                                                        .debug("TermConnCreated Received for "
                                                                                + Port.this.snum
                                                                                + " and call "
                                                                                + call);
                                                            }
                                                            // This clears the flag whether or not
                                                            // TermConnCreated arrived, before the terminal
                                                            // connections are searched again.
                                                            Port.this.call
                                                                    .setWaitingForTermConnCreated(false);
                                                            // check again
                                                            termConns = survivingConn
                                                                    .getTerminalConnections();
                                                            if (termConns != null) {
                                                                for (int k = 0; k < termConns.length; k++) {
                                                                    Terminal tempTerm = termConns[k]
                                                                            .getTerminal();
                                                                    if (snum
                                                                            .equals(tempTerm
                                                                                    .getAddresses()[0]
                                                                                    .getName())) {
                                                                        survivingTermConn = termConns[k];
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        // Success requires a terminal connection for this
                                                        // port on the surviving call. Only then are the
                                                        // three terminal fields updated and
                                                        // CallMessageCallChanged posted.
                                                        if (survivingTermConn != null) {
                                                            Terminal termSurviving = survivingTermConn
                                                                    .getTerminal();
                                                            termConnObject = survivingTermConn;
                                                            termObject = termSurviving;
                                                            connectionObject = survivingTermConn
                                                                    .getConnection();
                                                            if (jtapiLog
                                                                    .isEnabled(DEBUG)) {
                                                                jtapiLog
                                                                        .debug()
                                                                        .append(
                                                                                getIDs())
                                                                        .append(
                                                                                ", set terminal connections on term: ")
                                                                        .append(
                                                                                termSurviving
                                                                                        .getName())
                                                                        .flush();
                                                            }
                                                            msgq
                                                                    .post(new CallMessageCallChanged(
                                                                            call));
                                                        } else {
                                                            if (survivingCall
                                                                    .getState() == Call.INVALID) {
                                                                termConnState = TERMCONN_STATE_DROPPED;
                                                                if (jtapiLog
                                                                        .isEnabled(DEBUG)) {
                                                                    jtapiLog
                                                                            .debug()
                                                                            .append(
                                                                                    getIDs())
                                                                            .append(
                                                                                    " call is dropped by caller,")
                                                                            .append(
                                                                                    " while being completed in a REFER/REPLACE")
                                                                            .append(
                                                                                    ", Terminal: ")
                                                                            .append(
                                                                                    termObject)
                                                                            .flush();
                                                                }
                                                                call
                                                                        .abandoned();
                                                                cleanUpCall();
                                                                msgq
                                                                        .post(new WFExecutionExceptionMessage(
                                                                                new ContactInactiveException(
                                                                                        call,
                                                                                        Port.this,
                                                                                        " Call dropped")));
                                                            } else {
                                                                StringBuffer connList = new StringBuffer();
                                                                if (termConns != null) {
                                                                    for (int j = 0; j < termConns.length; j++) {
                                                                        if (j > 0) {
                                                                            connList
                                                                                    .append(",");
                                                                        }
                                                                        connList
                                                                                .append(termConns[j]
                                                                                        .toString());
                                                                    }
                                                                }
                                                                jtapiLog
                                                                        .log(
                                                                                "NO_TERMINAL_CONNECTION",
                                                                                new Object[] {
                                                                                        getIDs(),
                                                                                        connList,
                                                                                        "CALL_CHANGED" });
                                                                abortCall(21);
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    jtapiLog
                                                            .log(
                                                                    "UNABLE_ADD_CALL_OBSERVER",
                                                                    new Object[] {
                                                                            getIDs(),
                                                                            "CALL_CHANGED",
                                                                            e });
                                                    abortCall(new ApplicationException(
                                                            getIDs()
                                                                    + "CALL_CHANGED",
                                                            e));
                                                }
                                            }
                                        } else {
                                            // An ignored CallChanged leaves ciscoCall, sessions
                                            // and terminal fields untouched and posts nothing.
                                            if (jtapiLog.isEnabled(DEBUG)) {
                                                jtapiLog
                                                        .debug()
                                                        .append(getIDs())
                                                        .append(
                                                                ", got CiscoCallChangedEvent, Ignoring it because it is not due to REFER/REPLACE. Surviving call : ")
                                                        .append(survivingCall)
                                                        .append(
                                                                ", original call: ")
                                                        .append(orgCall)
                                                        .flush();
                                            }
                                        }
                                    }
                                }
                            });
                } catch (InterruptedException e) {
                    // If submission is interrupted, the event is logged and never handled. No
                    // flag, session or observer changes for it.
                    jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT",
                            new Object[] { getIDs(), "CISCO CALL EV " + callEv,
                                    e });
                }
            }

			/**
			 * For an inbound call only a connection failure (207) is acted on, and every other
			 * connection event returns here. Outbound calls fall through to the local-address and
			 * destination handling below.
			 */
			private void processConnEv(final CallEv callEv) {
				ConnEv connEv = (ConnEv) callEv;
				final Connection conn = connEv.getConnection();

				if (!outCall) {
					int evid = callEv.getID();
					if (evid == 207) { // CallCtlConnFailedEv
						// We have a Unsuccessful call
						CallCtlConnFailedEv connFailedEv =
									(CallCtlConnFailedEv) callEv;
						int cause = connFailedEv.getCallControlCause();
						if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
							jtapiLog.debug()
									.append(getIDs())
									.append(", CallCtlConnFailed, Inbound call")
									.append(", callctl cause:")
									.append(cause)
									.append(", ")
									.append(conn)
									.flush();
						}
						try {
							// The handling runs on the port's queued executor so event work is
							// ordered and kept off the observer callback thread. The task name
							// carries the call id, or "?" when there is no call.
							queuedExecutor.execute("CONN_EV:" + ((call != null) ? String.valueOf(call.getId()) : "?"),
												   new java.lang.Runnable() {
								public void run() {
									if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
										jtapiLog.
												debug().
												append(getIDs()).
												append(
												", CallCtlConnFailed, Inbound call, call being abandoned")
												.flush();
									}

									// Setting 5 is what answer() checks to report the call as
									// dropped, so it must be set before cleanup and before the
									// exception message is posted.
									termConnState = TERMCONN_STATE_DROPPED;
									call.abandoned(); //abandoned the call
									cleanUpCall();
									msgq.post(new WFExecutionExceptionMessage(new ContactInactiveException(call,
											Port.this, " Call dropped")));

								}
							});
						} catch (InterruptedException e) {
							jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] {getIDs(), callEv, e});

						}
					}
					return;
				}

				String connAddr = conn.getAddress().getName();
				if (Port.this.snum.equals(connAddr) && callEv.getID() == 206) { // CallCtlConnEstablishedEv
					if (outCall) {
						call.setCalledAndCallingNumber();
					} //set called/calling numbers
					if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
						jtapiLog.debug().append(getIDs())
								.append(", Local CallCtlConnEstablishedEv ").append(conn)
								.flush();
					}
				}

				// destSnum stays null until a ConnCreatedEv arrives for an address other than this
				// port. From then on, events on that address become ringing, active or failed
				// messages on msgq.
				if (destSnum != null) {
					// event on the connection to the destination
					if (destSnum.equals(connAddr)) {
						switch (callEv.getID()) {
						case 206: // CallCtlConnEstablishedEv
						case 104: // ConnAlertingEv
						case 207: { // CallCtlConnFailedEv
							try {
								queuedExecutor.execute("CONN_EV:" + destSnum, new java.lang.Runnable() {
									public void run() {
										// callEv is captured from the observer callback, and its
										// id is tested again inside the task to pick the message
										// to post.
										if (callEv.getID() == 104) {
											// At the time the call is ringing at the terminal of the destination.
											if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
												jtapiLog.
														debug().
														append(getIDs()).
														append(", ConnAlertingEv, dest=").
														append(destSnum).
														append(", ").
														append(conn).
														flush();
											}
											msgq.post(new CallMessageRinging(call));

										} else if (callEv.getID() == 206) {
											if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
												jtapiLog.
														debug().
														append(getIDs()).
														append(", Remote CallCtlConnEstablishedEv, dest=").
														append(destSnum).
														append(", ").
														append(conn).
														flush();
											}
											msgq.post(new CallMessageActive(call));

										} else if (callEv.getID() == 207) {
											// At the time the destination failed to answer the call.
											CallCtlConnFailedEv connFailedEv =
														(CallCtlConnFailedEv) callEv;
											// Cause maps to reason: 203 gives 4, 103 gives 6, and
											// any other cause keeps 7. For example, a failure with
											// cause 103 posts CallMessageFailed(call, 6).
											int reason = 7;
											int cause = connFailedEv.getCallControlCause();
											if (cause == 203) {
												reason = 4;
											} else if (cause == 103) {
												reason = 6;
											}
											if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
												jtapiLog.
														debug().
														append(getIDs()).
														append(", CallCtlConnFailed, dest=").
														append(destSnum).
														append(", callctl cause:").
														append(cause).
														append(", reason=").append(Contact.Reason.toString(reason)).
														append(", ").
														append(conn).
														flush();
											}

											msgq.post(new CallMessageFailed(call, reason));
										}
									}
								});
							} catch (InterruptedException e) {
								jtapiLog.
										log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] {getIDs(), callEv, e});

							}
							break;
						}
						default:
							break;
						}
					} else if (Port.this.snum.equals(connAddr)) {
						int evid = callEv.getID();
						if (evid == 207) { // CallCtlConnFailedEv
							try {
								queuedExecutor.execute("CONN_EV:" + Port.this.snum, new java.lang.Runnable() {
									public void run() {
										// At the time the  call could not be routed to destination.
										CallCtlConnFailedEv connFailedEv =
													(CallCtlConnFailedEv) callEv;
										// Same cause-to-reason mapping as for a failed destination
										// connection, so both paths report the same reason for the
										// same cause.
										int reason = 7;
										int cause = connFailedEv.getCallControlCause();

										if (cause == 203) {
											reason = 4;
										} else if (cause == 103) {
											reason = 6;
										}
										if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
											synchronized (Port.this) {
												jtapiLog.debug(
														getIDs() + ", Connection to dest=" + destSnum +
														" for outbound call failed, callctl cause:" + cause +
														", reason=" + Contact.Reason.toString(reason));
											}
										}

										msgq.post(new CallMessageFailed(call, reason));
									}
								});
							} catch (InterruptedException e) {
								jtapiLog.
										log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] {getIDs(), callEv, e});

							}
						}
					} else if (callEv.getID() == 106) { // ConnCreatedEv
						// a new connection is being created on this call (Call is being redirected)
						destSnum = connAddr;
						// destSnum is written on the event thread before this task is queued, so
						// later events for the new address are routed to it even if the log task
						// has not run yet. The field is volatile so executor threads see the new
						// value.
						try {
							queuedExecutor.execute("CONN_CREATED:" + Port.this.snum, new java.lang.Runnable() {
								public void run() {
									synchronized (Port.this) {
										if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
											jtapiLog.debug(getIDs() + ", Connection to new destination CREATED, new dest: " + destSnum);
										}
									}
								}
							});
						} catch (InterruptedException e) {
							jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] {getIDs(), callEv, e});

						}
					}
				}
			}

			/**
			 * Get the dtmf digit in the queue from the most recent call.
			 * @return Character the digit, or NO_KEY_PRESSED if there is none
			 */
			@Override
			public final Character getDtmfDigit(boolean toBeRemoved) throws WFExecutionException {
				// A read timeout is swallowed, and so is a message that is not a digit; both leave
				// NO_KEY_PRESSED. With toBeRemoved false, the digit is peeked and stays queued.
				Character result = NO_KEY_PRESSED;
				try {
					int msg_ids[] = new int[1];
					msg_ids[0] = MessageConstants.MSG_CALL_DTMF;
					Message ret;

					if (toBeRemoved) {
						ret = this.msgq.read(msg_ids, 0);
					} else {
						ret = this.msgq.peek(msg_ids, 0);
					}

					if (ret == null) {
						result = NO_KEY_PRESSED;
					} else if (ret instanceof CallMessageDtmfDigit) {
						result = ((CallMessageDtmfDigit) ret).getDigit();
					}

				} catch (MsgQTimeoutException e) {
				}

				return result;
			}

			/**
			 * Remove all dtmf digits in the queue from the most recent call.
			 */
			@Override
			public final void removeDtmfDigits() {
				this.msgq.removeType(MessageConstants.MSG_CALL_DTMF);
			}

			/**
			 * Remove a specific number of all dtmf digits in the queue from the most recent call.
			 */
			@Override
			public final void removeDtmfDigits(int numberToRemove) {
				int msg_ids[];

				msg_ids = new int[1];
				msg_ids[0] = MessageConstants.MSG_CALL_DTMF;

				// Each read that times out is ignored. Asking for more digits than are queued
				// removes only those present, and zero or a negative count removes nothing.
				for (int i = 0; i < numberToRemove; i++) {
					try {
						msgq.read(msg_ids, 0);
					} catch (MsgQTimeoutException e) {
					}
				}
			}

			/**
			 * answer the call on the Termination object.
			 * @exception WFExecutionException answer failed
			 */
			@Override
			public final void answer(long timeout) throws WFExecutionException {

				if (answered) {
					return;
				}

				// wait for any pending tx and conference to end first
				waitForTxAndConfEnd();

				// The start time is taken only when XDEBUG5 is enabled. Otherwise it stays 0 and
				// the timing block below is skipped.
				long beforeAnswerTimer = 0;
				if (jtapiLog.isEnabled(LogLevels.XDEBUG5)) {
					beforeAnswerTimer = System.currentTimeMillis();
				}

				// answer should only need to block for a few ms, use timeout for wait for Call Active
				boolean gcidChanged = false;
				Exception answerException = null;
				int answerFailState = -1;
				String callDropped = null;
				// The dropped checks, the state check and termConnObject.answer() run under the
				// port lock. Dropped-call handling, GCID handling and the wait for media happen
				// only after the lock is released.
				synchronized (Port.this) {

					// TERMCONN_STATE_DROPPED is set when an inbound call is abandoned. Either flag means
					// there is nothing to answer, and the call is handled as dropped below.
					if (this.termConnState == TERMCONN_STATE_DROPPED || disconnected) {
						callDropped = " dropped before answering";
					} else if (call.getState() != CallContact.RECEIVED) {
						Exception e = new IllegalContactStateException(call, Port.this, "can't answer a call in " + call.getState() + " call state");
						jtapiLog.
								log("ANSWER_FAILED", new Object[] {getIDs(), e});
						throw (IllegalContactStateException) e;
					} else if (termConnObject == null) {
						if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
							jtapiLog.debug("Unable to answer because TermConnObject is null.");
						}
						throw new WFExecutionException("TermConnObject is null");
					} else {
						try {
							termConnObject.answer();
						} catch (InvalidStateException e) {
							// This local termConnState is the terminal connection's JTAPI state,
							// which shadows the field holding the abandon marker.
							int termConnState = this.termConnObject.getState();
							// When the global call id has changed, the failure is not thrown here.
							// It is saved for handleGCIDChanged, which runs outside the lock.
							if (isGCIDChanged(Port.this.address)) {
								gcidChanged = true;
								answerException = e;
								answerFailState = termConnState;
							} else {
								// call dropped
								if (termConnState != TerminalConnection.DROPPED) {
									jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[] {getIDs(), "ANSWER", Integer.valueOf(termConnState),
												 getCCNExceptionDetails(e), e});
									throw new WFInvalidStateException(getIDs() + ", Answer fails due to an invalid state: " + termConnState, e);
								}
								callDropped = " Answer fails because call already dropped";
							}
						} catch (Exception e) {
							if (isGCIDChanged(Port.this.address)) {
								gcidChanged = true;
								answerException = e;
								answerFailState = this.termConnObject.getState();
							} else {
								jtapiLog.
										log("ANSWER_FAILED", new Object[] {getIDs(), e, "answer gets error " + getCCNExceptionDetails(e)});
								throw new WFExecutionException(getIDs() + ", Unable to answer call", e);
							}
						}

					}
				}
				// handle call dropped here
				if (callDropped != null) {
					handleDroppedCall(callDropped);
				}

				if (gcidChanged) {
					handleGCIDChanged(timeout, answerException, answerFailState);
				}
				// wait for the call and media to become active
				if (!waitForCallAndMediaActive(timeout)) {
					jtapiLog.log("WAIT_FOR_CALL_AND_MEDIA_ACTIVE_FAILED", new Object[] {getIDs(), Long.valueOf(timeout)});
					throw new WFExecutionException(getIDs() + ", answer failed to get ack events, timeout: " + timeout);
				}
				if (jtapiLog.isEnabled(LogLevels.XDEBUG5)) {
					// times in ms
					long chTime = 0, selRouteTime = 0, redirectTime = 0, acceptTime = 0, answerTime = 0;
					if (call != null) {
						call.setTermConnAnswerTime(System.currentTimeMillis() - beforeAnswerTimer);
						chTime = call.getGetIdleChannelTime();
						selRouteTime = call.getSelectRouteTime();
						redirectTime = call.getConnRedirectTime();
						acceptTime = call.getConnAcceptTime();
						answerTime = call.getTermConnAnswerTime();
					}

					// The breakdown is logged when selectRoute exceeds 2200 ms or XDEBUG is
					// enabled. For example, 2300+40+10+20+500+30 gives an overall time of 2900 ms,
					// flagged as over 2200.
					if (selRouteTime > 2200 || jtapiLog.isEnabled(LogLevels.XDEBUG)) {
						long overallTime = selRouteTime + redirectTime + call.connOfferedTime + acceptTime + call.connRingingTime + answerTime;
						jtapiLog.
								debug(LogLevels.XDEBUG5).
								append(getIDs()).
								append(", getIdleChannels:").
								append(chTime).
								append(", [selectRoute:").
								append(selRouteTime).
								append("]+[conn.redirect:").
								append(redirectTime).
								append("]+[offered:").
								append(call.connOfferedTime).
								append("]+[conn.accept:").
								append(acceptTime).
								append("]+[ringing:").
								append(call.connRingingTime).
								append("]+[termConn.answer:").
								append(answerTime).
								append("]=").append(overallTime).
								append((selRouteTime > 2200)?" ms, selectRoute over 2200 ms":" ms").flush();
					}
				}

			}
// answer

			/**
			 * Send the given dtmf digits on the media terminal connection; a ',' pauses for one second.
			 */
			@Override
			@edu.umd.cs.findbugs.annotations.SuppressWarnings(justification = "Old Code", value = "REC_CATCH_EXCEPTION")
			public void sendDtmfDigits(String ldigits) throws WFExecutionException {
				checkPreCondition("sending DTMF digits.");
				String digits = null;
				if (ldigits != null) {
					// Digits are upper-cased before being generated.
					digits = ldigits.toUpperCase();
				}
				MediaTerminalConnection mtc = getMediaTerminalConnectionObject();
				Connection remoteConn = null;

				if (mtc == null) {
					if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
						jtapiLog.
								debug(getIDs() + " Unable to send dtmfs because MediaTerminalConnection is null");
					}
					throw new WFExecutionException("MediaTerminalConnection is null");
				} else {
					try {
						if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
							jtapiLog.
									debug().
									append(getIDs()).
									append(" Sending dtmfs").
									flush();
						}

						Connection[] conns = getCiscoCall().getConnections();
						if (conns != null) {
							if (jtapiLog.isEnabled(LogLevels.XDEBUG)) {
								jtapiLog.
										debug(LogLevels.XDEBUG).
										append(getIDs()).
										append(" has ").
										append(conns.length).
										append(" connection").
										flush();
								for (int i = 0; i < conns.length; i++) {
									jtapiLog.
											debug(LogLevels.XDEBUG).
											append(getIDs()).
											append(" Conn[").
											append(i).
											append("]: ").
											append(conns[i].toString()).
											flush();
								}
							}
							// The remote connection is the first one that is not this port's own.
							// It is used only to decide whether a PlatformException came from a
							// call the far end already dropped.
							for (int i = 0; i < conns.length; i++) {
								if (connectionObject != conns[i]) {
									remoteConn = conns[i];
									break;
								}
							}
						} else {
							if (jtapiLog.isEnabled(LogLevels.XDEBUG)) {
								jtapiLog.
										debug(LogLevels.XDEBUG).
										append(getIDs()).
										append(" has 0 connection").
										flush();
							}
						}

						// Delimiters are returned as tokens, so each ',' pauses one second. For
						// example, "12,,3" sends "12", waits 2 s, then sends "3". A null argument
						// ends in the generic catch as a WFExecutionException.
						StringTokenizer tok = new StringTokenizer(digits, ",", true);
						while (tok.hasMoreTokens()) {
							String myTok = tok.nextToken();
							if (!myTok.equals(",")) {
								mtc.generateDtmf(myTok);
							} else {
								ApplicationTask.sleep(1000L);
							}
						}

					} catch (InvalidStateException e) {
						int termConnState = mtc.getState();
						// An invalid state on a dropped media terminal connection is reported as
						// "already dropped" before the general invalid-state error.
						checkPostCondition(termConnState == TerminalConnection.DROPPED, " SendDtmfDigits fails because call already dropped");
						jtapiLog.log("CALL_CONTROL_INVAL_STATE",
									 new Object[] {getIDs(), "SEND_DTMF", Integer.valueOf(termConnState),
									 getCCNExceptionDetails(e), e});
						throw new WFInvalidStateException(getIDs() + ", SendDtmfDigits fails due to an invalid state: " + termConnState, e);
					} catch (PlatformException e) {
						if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
							jtapiLog.debug(getIDs() + ", " + connectionObject + " is getting", e);
						}
						int termConnState = this.termConnObject.getState();
						// This check uses termConnObject and the call state, not mtc. A platform
						// error on an invalid call or a dropped terminal connection is reported as
						// already dropped.
						checkPostCondition(ciscoCall.getState() == Call.INVALID || termConnState == TerminalConnection.DROPPED, " SendDtmfDigits fails because call already dropped");
						if (remoteConn != null) {
							if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
								jtapiLog.debug(getIDs() + ", got the remote Conn=" + remoteConn);
							}
							checkPostCondition(remoteConn.getState() == Connection.DISCONNECTED || remoteConn.getState() == Connection.IDLE, " SendDtmfDigits fails because call already dropped");
							// When the error comes from generateDtmf post conditions, the remote
							// connection gets 3 s to reach disconnected or idle before its state
							// is checked once more.
							if (e.getMessage().indexOf("post conditions of generateDtmf") != -1) {
								//sleep 3 secs
								try {
									com.cisco.executor.Thread.sleep(3000L);
								} catch (InterruptedException ee) {
									if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
										jtapiLog.debug("SendDTMF Thread Interrupted");
									}
								}
								if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
									jtapiLog.debug(getIDs() + " after 3 secs, remote Conn=" + remoteConn);
								}
								checkPostCondition(remoteConn.getState() == Connection.DISCONNECTED || remoteConn.getState() == Connection.IDLE, " SendDtmfDigits fails because call already dropped");
							}
						}
						jtapiLog.
								log("SEND_DTMF_FAILED", new Object[] {getIDs(), e, getCCNExceptionDetails(e) + ", termConn=" + termConnObject});

						throw new WFExecutionException(getIDs() + ", Unable to send dtmf digits", e);
					} catch (Exception e) {
						jtapiLog.
								log("SEND_DTMF_FAILED", new Object[] {getIDs(), e, getCCNExceptionDetails(e) + ", termConn=" + termConnObject});
						throw new WFExecutionException(getIDs() + ", Unable to send dtmf digits", e);
					}
				}
			}

	//------------------------------------------------------------------------
	private final boolean isGCIDChanged(Address address) {

	    // A null connection array is treated as "no change". Any second connection on the address
	    // means a consult transfer or conference leg.
	    if (address.getConnections() != null) {
		// make sure GCID isn't changing.  That is, that only one connection
		// is in call that matches 'connectionObject'. If so, then the call
		// is in a normal state.   If not, then this is ALERTING leg of a 
		// consult transfer call or conference call.  As soon as the 'transferEnd'
		// or 'conferenceEnd' event is received, then app will be notified.
		// Then, connectionObject/termConnObject will be updated...
		// If, for some reason the app is deaf and doesn't see the 
		// transferEnd/conferenceEnd event, then it may receive a ConnectedEv
		// on the resurrected connectionObject, and will be notified of that
		// event.  In either case, a Connected event should be received.

		StringBuffer connList = new StringBuffer();
		StringBuffer termConnList = new StringBuffer();

		Connection[] conns = address.getConnections();
		if (conns.length > 1) {
		    if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
			for (int i = 0; i < conns.length; i++) {
			    if (i > 0) connList.append(",");
			    connList.append(conns[i].toString());
			}
			// if 'callchanged', then it's possible that GCID is changed consistently...
			jtapiLog.debug().append(getIDs()).append(" GCID is changing; there are more than 1 conn: ").append(connList).flush();
		    }
		    return true;
		}

		// make sure new connections == old connection
		boolean connMatch = false;
		for (int i = 0; i < conns.length; i++) {
		    if (i > 0) connList.append(",");
		    connList.append(conns[i].toString());

		    if (conns[i].equals(connectionObject)) {
			connMatch = true;
		    }
		    if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
			TerminalConnection[] tconns = conns[i].getTerminalConnections();
			if (tconns != null) {
			    for (int j = 0; j < tconns.length; j++) {
				if (j > 0) termConnList.append(",");
				termConnList.append(tconns[j].toString());
			    }
			}
		    }
		}

		// Also reached when the array is empty, so zero connections count as a change. Only a null
		// array or exactly one connection equal to connectionObject yields false.
		if (!connMatch) {
		    // if we get this far, then it's possible that we *should* have
		    // received a transferEnd/conferenceEnd event, and didn't.
		    // It's also possible that a 'callchanged' was recvd, so GCID
		    // legitimately changed.  No way to know...
		    if (jtapiLog.isEnabled(LogLevels.DEBUG))
			jtapiLog.debug().append(getIDs())
			    .append(" GCID has changed since call was accepted, but")
			    .append(" apps hasn't received TransferEnd, ConferenceEnd, or CiscoCallChanged")
			    .append(", old conn=").append(termConnObject)
			    .append(", new Conn=").append(termConnList.length() != 0 ? termConnList : connList)
			    .flush();
		    return true;
		}

		if (jtapiLog.isEnabled(LogLevels.DEBUG))
		    jtapiLog.debug().append(getIDs())
			.append(" GCID has not changed since call was accepted")
			.append(", Conn=").append(termConnList.length() != 0 ? termConnList : connList)
			.flush();
	    }

	    return false;
	}

	/**
	 * Waits for transfer end, conference end or call changed, then answers the current
	 * termConnObject. answerException and answerFailState come from the earlier failed answer and
	 * only shape the error thrown when this wait times out.
	 */
	private final void handleGCIDChanged(long timeout, Exception answerException, int answerFailState) throws WFExecutionException, ChannelExecutionException {

	    // now, figure out what the Connection and TerminalConnection is
	    // before answering the call....

	boolean gcidChanged = false;

	if (jtapiLog.isEnabled(LogLevels.DEBUG))
	    jtapiLog.debug(LogLevels.DEBUG).append(getIDs())
		.append(" waiting for transferEnd/conferenceEnd/callchanged event to arrive")
		.append("before answering call ")
		.flush();

	try {
	    GenericMessageHandler gmh = new GenericMessageHandler(Port.this.inCallObs, jtapiLog);
	    // transfer ended, conference ended, call changed
	    gmh.setMessages(new int[] { MessageConstants.MSG_CALL_TRANSFER_ENDED, MessageConstants.MSG_CALL_CONF_ENDED, MessageConstants.MSG_CALL_CHANGED });
	    gmh.handleMessages(timeout, msgq, false);
	}
	catch (ContactInactiveException e) {
	    Port.this.isAborted(); // for logging
	    throw e;
	}
	catch (MsgQTimeoutException e) {
	    // On timeout, an InvalidStateException becomes WFInvalidStateException. Anything else
	    // becomes WFExecutionException, with the Cisco error name and hex code added for a
	    // CiscoJtapiException.
	    jtapiLog.log("WAIT_FOR_CONSULT_COMPLETION_FAILED", new Object[]{ getIDs() + " " + termConnObject });
	    if (answerException instanceof InvalidStateException) {
		jtapiLog.log("CALL_CONTROL_INVAL_STATE",
			     new Object[] { getIDs(), "ANSWER", Integer.valueOf(answerFailState), getCCNExceptionDetails(answerException), answerException });
		throw new WFInvalidStateException(getIDs()+", Answer fails due to an invalid state: "+answerFailState+", and doesn't get TransferEnd/ConferenceEnd/CiscoCallChanged event, timeout: " + timeout, answerException);
	    }
	    else {
		jtapiLog.log("ANSWER_FAILED",
			     new Object[] { getIDs(), 
					    answerException,
					    "answer gets error "+((answerException instanceof CiscoJtapiException) ? ((CiscoJtapiException)answerException).getErrorName(((CiscoJtapiException)answerException).getErrorCode()) + "=0x" +Integer.toHexString(((CiscoJtapiException)answerException).getErrorCode()) : "" )+", and fails to get TransferEnd/ConferenceEnd/CiscoCallChanged event, timeout: " + timeout});
		throw new WFExecutionException(getIDs()+", Unable to answer call", answerException);
	    }
	}
	catch (WFExecutionException ex) {
	    throw ex;
	}

	String callDropped = null;

	synchronized(Port.this) {
	    // A call that already dropped is not answered. It is reported through handleDroppedCall
	    // once the lock is released, and no exception is thrown here.
	    if (termConnState == TERMCONN_STATE_DROPPED || disconnected ) {
		callDropped = " dropped before answering";
	    }
	    else {
		if (termConnObject == null) {
		    if (jtapiLog.isEnabled(LogLevels.DEBUG))
			jtapiLog.debug("Unable to answer because TermConnObject is null.");
		    throw new WFExecutionException("TermConnObject is null");
		}

		try {
		    termConnObject.answer();
		} 
		catch (InvalidStateException e) {
		    // This local hides the termConnState field. It reads the live state of termConnObject
		    // and leaves the observer's field unchanged. The log text treats ACTIVE as already talking
		    // and DROPPED as already dropped.
		    int termConnState = termConnObject.getState();
		    // Already talking means the call is in effect answered, so return normally.
		    if (termConnState == TerminalConnection.ACTIVE) {
			if (jtapiLog.isEnabled(LogLevels.DEBUG))
			    jtapiLog.debug(LogLevels.DEBUG).append(getIDs()).append(" answer on the final call fails, because ").append(termConnObject).append(" was already in TALKING").append(e).flush();
			return;
		    }
		    else if (termConnState == TerminalConnection.DROPPED) {
		        callDropped = " Answer fails because call already dropped";
		    }
		    else {
			jtapiLog.log("CALL_CONTROL_INVAL_STATE",
				     new Object[] { getIDs(), "ANSWER", Integer.valueOf(termConnState), getCCNExceptionDetails(e), e });
			throw new WFInvalidStateException(getIDs()+", Answer fails due to an invalid state: "+termConnState, e);
		    }
		}
		catch (Exception e) {
		    int termConnState = termConnObject.getState();
		    if (termConnState == TerminalConnection.ACTIVE) {
			if (jtapiLog.isEnabled(LogLevels.DEBUG))
			    jtapiLog.debug(LogLevels.DEBUG).append(getIDs()).append(" answer on the final call fails, because ").append(termConnObject).append(" was already in TALKING").append(e).flush();
			return;
		    }
		    jtapiLog.log("ANSWER_FAILED",
			new Object[] { getIDs(), e, "answer gets error "+getCCNExceptionDetails(e)});
		    throw new WFExecutionException(getIDs()+", Unable to answer call", e);
		}
	    }
	} // sync

	// Runs after the synchronized block has exited, so handleDroppedCall is never called with the
	// Port lock held.
	if (callDropped != null) {
	    handleDroppedCall(callDropped);
	}
    }

	//------------------------------------------------------------------------
	private final void checkTransferPreCondition(String extn) throws WFExecutionException, ChannelExecutionException {
	    // check for valid 'extn' first...
	    if (extn == null || extn.length() == 0) {
		if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
		    jtapiLog.debug(Port.this.inCallObs.getIDs() + " Extn to transfer to is NULL");
		}
		// Rejected before any wait, so a null or empty extension fails at once with code 6.
		throw new ChannelExecutionException(Port.this.getContact(), Port.this, "Extn to transfer to is null", 6);
	    }

	    waitForTxAndConfEnd(); // throws CEE/WFEE

	    // Read only after the wait, once any pending transfer or conference has ended or the wait
	    // has stopped early.
	    if (transferred) {
		if (jtapiLog.isEnabled(LogLevels.DEBUG))
		    jtapiLog.debug(getIDs() + " already transferred before transferring to extn: " + extn);
		throw new WFExecutionException(getIDs()+" Call already transferred");
	    }
	    checkPreCondition("transferring to extn: "+extn);
	}

	//------------------------------------------------------------------------
	@Override
	public void disconnect()  throws WFExecutionException {

	    // Repeat calls return at once, with no wait or state check.
	    if (disconnected) {
		return;
	    }
	
	    waitForTxAndConfEnd(); // throws CEE/WFEE if xferEnd/confEnd timeout rcvd

	    synchronized(Port.this) {
		// Check order is dropped, then transferred, then call state. ANSWERED or state index 4 or
		// 5 passes here, while disconnect(int) accepts only ANSWERED.
		if (termConnState == TERMCONN_STATE_DROPPED) {
		    if (jtapiLog.isEnabled(LogLevels.DEBUG))
			jtapiLog.debug(getIDs() + " dropped before disconnecting.");

		    Port.this.isAborted(); // for logging
		    throw new ContactInactiveException(call, Port.this, " Call dropped");
		} 
		if (transferred) {
		    if (jtapiLog.isEnabled(LogLevels.DEBUG))
			jtapiLog.debug(getIDs() + " already transferred before disconnecting");

		    throw new ChannelExecutionException(call, Port.this, " Call already transferred");
		} 
		if (call.getState() != CallContact.ANSWERED && 
		    call.getStateIndex() != 4 &&
		    call.getStateIndex() != 5) {
		    throw new IllegalContactStateException(call, Port.this, "can't disconnect a call in " + call.getState() + " call state");
		} 

		// Runs with the lock held. 0 lies outside the 1 to 4 range that disconnect(int) maps to
		// prompts.
		disconnectCall(0);
	    } // sync

	    // must wait for CALL DropEv before we continue...
	    if (!waitForCallFinalState(5000, true)) {
		synchronized(Port.this) {
		    // termConnState is re-read under the lock because the drop may have been recorded
		    // after the wait gave up. Only when it still is not dropped is the port forced to
		    // OUT_OF_SERVICE and the call set to disconnected with index 8.
		    if (termConnState != TERMCONN_STATE_DROPPED) {
			jtapiLog.log("EVENT_NOT_RECEIVED", 
				     new Object[] { getIDs(), "DROPPED_EV" } );
			if (jtapiLog.isEnabled(LogLevels.DEBUG))
			    jtapiLog.debug(LogLevels.DEBUG, "Force " + call +" to Disconnected, and " + Port.this + " to OOS pending");
			Port.this.setState(Channel.OUT_OF_SERVICE,true);
	      
			if (call != null) {
			    call.removeSessionMapping();
			    call.setState(new CallContact.DisconnectedImpl(0), 8);
			}
		    }
		    else {
			if (jtapiLog.isEnabled(LogLevels.XDEBUG))
			    jtapiLog.debug(LogLevels.XDEBUG, "waitForCallFinalState timed out, but termConnState=TERMCONN_STATE_DROPPED");
		    }
		} //sync
	    } // if
	}

	//------------------------------------------------------------------------
	private void waitForTxAndConfEnd() throws ChannelExecutionException, WFExecutionException {

	    // xfer/Conf must be complete before going on.
	    // 'transferStart' is reset when 'completed or failed' msg received...
	    // don't go forever...

	    int n = 0;
	    // only loop here if we think that Tx or Conference is in progress....
	    while (transferStart || conferenceStart) {
		if (termConnState == TERMCONN_STATE_DROPPED) { // if dropEv received, then stop
		    break;
		}
		if (disconnected) // already disconnected, then stop...
		    break;

		// Counts finished waits. At 5000 ms per wait, the fifth pass throws after about 20
		// seconds, so at most four waits run.
		n += 1;

		// give up after a few waits
		if (n > TRANSFER_END_WAIT_MAX_TRIES) {
		    jtapiLog.log("TIMEOUT_WAITING_FOR_TRANSFER_END", 
				     new Object[] { call != null ? Integer.valueOf(call.getId()) : null,
						    ciscoCall != null ? ciscoCall.getCallID() : null,
						    task != null ? Long.valueOf(task.getId()) : null });
		    throw new ChannelExecutionException(call, Port.this, " Timeout waiting for the TransferEnd/ConferenceEnd");
		}

		if (jtapiLog.isEnabled(LogLevels.DEBUG))
		    jtapiLog.debug().append(getIDs()).append(" waiting for consultative transfer or conference to")
			.append(" finish before answering call")
			.append(", transferStart=").append(transferStart)
			.append(", conferenceStart=").append(conferenceStart)
			.append(", termConnState=").append(termConnState)
			.append(", disconnected=").append(disconnected)
			.append(", transferCheckCount=").append(n)
			.flush();

		waitForCompletionOfXferOrConf(5000, false);
	    }
	}

	//------------------------------------------------------------------------
	private Message waitForConnCreated(long timeout, boolean remove)
	throws WFExecutionException {
		// Returns null on timeout or when the handler hands back another message type. A
		// ContactInactiveException goes through isAborted and is rethrown.
		Message msg = null;
		GenericMessageHandler gmh = new GenericMessageHandler(this, jtapiLog);
		// connection created
		gmh.setMessages(new int[]{MessageConstants.MSG_CALL_CONN_CREATED});
		try {
			msg = gmh.handleMessages(timeout, msgq, remove);
		} catch (MsgQTimeoutException e) {
			if (jtapiLog.isEnabled(LogLevels.DEBUG))
			jtapiLog.debug(getIDs() + " did not get ConnCreated event");
			msg = null;
		} catch (ContactInactiveException e) {
			Port.this.isAborted(); 
	    		throw e;
		} catch (WFExecutionException ex) {
		    throw ex;
		}

		// any other message counts as not having received the event

		if (!(msg instanceof CallMessageConnCreated)) {
			msg = null;
		}
		return msg;
	}

	//------------------------------------------------------------------------
	private Message waitForTermConnCreated(long timeout, boolean remove)
	throws WFExecutionException {
		// Same contract as waitForConnCreated, for the terminal connection created message.
		Message msg = null;
		GenericMessageHandler gmh = new GenericMessageHandler(this, jtapiLog);
		// terminal connection created
		gmh.setMessages(new int[]{MessageConstants.MSG_CALL_TERMCONN_CREATED});
		try {
			msg = gmh.handleMessages(timeout, msgq, remove);
		} catch (MsgQTimeoutException e) {
			if (jtapiLog.isEnabled(LogLevels.DEBUG))
			jtapiLog.debug(getIDs() + " did not get TermConnCreated event");
			msg = null;
		} catch (ContactInactiveException e) {
			Port.this.isAborted();
	    		throw e;
		} catch (WFExecutionException ex) {
		    throw ex;
		}

		// any other message counts as not having received the event

		if (!(msg instanceof CallMessageTermConnCreated)) {
			msg = null;
		}
		return msg;
	}

	//------------------------------------------------------------------------
	// plays the given audio treatment, then disconnects the call and
	// waits for it to drop.
	  //-----------------------------------------------------------------------
	public void disconnect(int treatment)  throws WFExecutionException {
	    if (disconnected) {
		return;
	    }

	    Playable audioTreatment = null;
	    // An unknown treatment is rejected before any state check, so it fails even on a dropped
	    // call.
	    switch (treatment) {
	    case 1:
		audioTreatment = RNA_PLAYABLE;
		break;
	    case 2:
		audioTreatment = BUSY_PLAYABLE;
		break;
	    case 3:
		audioTreatment = FASTBUSY_PLAYABLE;
		break;
	    case 4:
		audioTreatment = DIALTONE_PLAYABLE;
		break;
	    default:
		throw new ChannelUnsupportedException(call, Port.this, "Unsupported call treatment " + treatment);
	    }

	    synchronized(Port.this) {
		// Unlike disconnect(), the call state is checked before transferred, and no wait for
		// transfer or conference end is done.
		if (termConnState == TERMCONN_STATE_DROPPED) {
		    if (jtapiLog.isEnabled(LogLevels.DEBUG))
			jtapiLog.debug(getIDs() + " dropped before disconnecting.");

		    Port.this.isAborted(); // for logging
		    throw new ContactInactiveException(call, Port.this, " Call dropped");
		} else if (call.getState() != CallContact.ANSWERED) {
		    throw new IllegalContactStateException(call, Port.this, "can't disconnect a call in " + call.getState() + " call state");
		} else if (transferred) {
		    if (jtapiLog.isEnabled(LogLevels.DEBUG))
			jtapiLog.debug(getIDs() + " already transferred before disconnecting");

		    throw new ChannelExecutionException(call, Port.this, " Call already transferred");
		} 
	    }

	    // A port in state 6 is taken off hold before the treatment plays. The field is read
	    // outside the lock.
	    if (termConnState == TERMCONN_STATE_HELD) {
		unhold();
	    }

	    // disconnecting(treatment) is reported here and again inside disconnectCall when the
	    // disconnect succeeds.
	    call.disconnecting(treatment);

	    // The outer catch swallows ContactInactiveException from this block, so the drop wait
	    // below still runs.
	    try {
		if (jtapiLog.isEnabled(LogLevels.DEBUG))
		    jtapiLog.debug().append(getIDs()).append(", disconnect with audio treatment: ")
			.append(audioTreatment).flush();

		dialogChannel = (RTPDialogChannel)call.getChannel(DialogChannel.class);
		if (dialogChannel == null) {
		    Exception e = new WFExecutionException("call contact has no dialog channel. Unable to apply audio treatment.");
		    jtapiLog.log("MISSING_CHANNEL",
				 new Object[] { DialogChannel.class, Integer.valueOf(call.getId()), call.getImplId(),
						call.getContactClass(), call.getType(), e });
		    throw (WFExecutionException)e;
		}
	    
		PlayPromptDialog play = (PlayPromptDialog)dialogChannel.create(PlayPromptDialog.class);
		
		play.setPrompt(audioTreatment);
		// Synchronous, non-interruptible and without barge-in, so invoke returns only after the
		// whole treatment has played.
		play.setSynchronous(true);
		play.setInterruptible(false);
		play.setBargeIn(false);
		try {
		    // A ContactInactiveException during playback is ignored and the call is still
		    // disconnected. Any other failure throws with code 6 before disconnectCall, so the
		    // call stays up.
		    play.invoke();
		} catch (ContactInactiveException e) { // ignore it....
		} catch (Exception e) {
		    throw new ChannelExecutionException(call, Port.this,
							"Disconnect with audio treatment " + audioTreatment + " failed", e, 6);
		} 

		disconnectCall(treatment);

	    } catch (ContactInactiveException e) { }


	    // must wait for CALL DropEv before we continue...
	    if (!waitForCallFinalState(5000, true)) {
		synchronized(Port.this) {
		    // Same forced cleanup as in disconnect(): the port goes OUT_OF_SERVICE and the call
		    // goes to disconnected with index 8 only when no drop was recorded.
		    if (termConnState != TERMCONN_STATE_DROPPED) {
			jtapiLog.log("EVENT_NOT_RECEIVED", 
				     new Object[] { getIDs(), "DROPPED_EV" } );
			if (jtapiLog.isEnabled(LogLevels.DEBUG))
			    jtapiLog.debug("Force " + call +" to Disconnected, and " + Port.this + " to OOS pending");
			Port.this.setState(Channel.OUT_OF_SERVICE,true);
	      
			if (call != null) {
			    call.removeSessionMapping();
			    call.setState(new CallContact.DisconnectedImpl(0), 8);
			}
		    }
		    else {
			if (jtapiLog.isEnabled(LogLevels.XDEBUG))
			    jtapiLog.debug(LogLevels.XDEBUG, "waitForCallFinalState timed out, but termConnState=TERMCONN_STATE_DROPPED");
		    }
		} //sync
	    } // if
	}

	//------------------------------------------------------------------------
	private void disconnectCall(int treatment) throws WFExecutionException {

	    synchronized(Port.this) {

		// No-op when already disconnected, transferred or dropped, so repeated calls are harmless.
		if (disconnected || transferred || termConnState == TERMCONN_STATE_DROPPED) // already disconnected
		    {
			;
		    }
		else {
		    if (connectionObject == null) {
			// With no connection object, fall back to dropAnyConnections. Success marks both
			// connDropped and disconnected, and failure throws.
			if (Port.this.dropAnyConnections(true)) { // dropped true
			    if (call != null) {
				    call.disconnecting(treatment);  
				}
		
		            connDropped = true; //dropAnyConnections call drops the conn. So this line will capture that.
			    disconnected = true;
		            return;
			}
			if (jtapiLog.isEnabled(LogLevels.DEBUG))
			    jtapiLog.debug(getIDs()+", Unable to disconnect because ConnectionObject is null.");
			throw new WFExecutionException("ConnectionObject is null");
		    }

		    try {
			connectionObject.disconnect();
			if (call != null) {
			    call.disconnecting(treatment);  
			}
	       	    // Set only after disconnect() returned without error. An InvalidStateException
	       	    // leaves it false and waits for the drop event.
	       	    disconnected = true;
		    }
		    catch (InvalidStateException e) {
		        // connectionObject may have dropped.
		        // we will get a drop event and cleanup.
		    }
		    catch (Exception e) {
			int connState = connectionObject.getState();
			// Both DISCONNECTED states count as an already-ended connection, so the error is
			// swallowed. In that case disconnected stays false.
			if (connState != CallControlConnection.DISCONNECTED && 
			    connState != Connection.DISCONNECTED) {
			    jtapiLog.log("DISCONNECT_FAILED",
				new Object[] { getIDs(), 
					       getCCNExceptionDetails(e), 
					       e});
			    throw new WFExecutionException(getIDs()+", Unable to disconnect call", e);
			}
		    }
	    
		}
	    }
	}

            /**
             * Rejects/Diverts a call.
             * This method is synchronized on the port, as is the handling of the call state.
             * @param reason the reason why the contact is being diverted
             */
            public void reject(int reason) throws WFExecutionException
            {
                // Set only when the contact's rejected notification is deferred until the DROPPED
                // event, so the wait below runs outside the port lock.
                boolean waitForDroppedEv = false;
                // Holding the port monitor keeps these checks and the JTAPI action atomic with the
                // port's call-state handling, which uses the same monitor.
                synchronized(Port.this)
                {
                    // the call may already be dropped
                    if(disconnected || termConnState == TERMCONN_STATE_DROPPED)
                    {
                        if(jtapiLog.isEnabled(DEBUG))
                        {
                            jtapiLog.debug("Channel.reject() [" + getIDs() + "] dropped before rejecting.");
                        }
                        Port.this.isAborted();
                        throw new ContactInactiveException(call, Port.this, " Call dropped");
                    }
                    // A null call skips this check and falls through to the connection tests.
                    if((call != null) && (call.getState() != CallContact.RECEIVED) && (call.getState() != CallContact.INITIATED))
                    {
                        // it is not safe to reject the call now.
                        Exception e = new IllegalContactStateException(call, Port.this, "can't reject a call in " + call.getState() + " call state");
                        jtapiLog.log("REJECT_FAILED", new Object[] {getIDs(), e});
                        throw (IllegalContactStateException) e;
                    }

                    // The connection takes priority: the route connection is used only when no
                    // connection object exists.
                    if(connectionObject != null)
                    {
                        // In state INPROGRESS the connection is rejected outright, and the contact is
                        // marked rejected straight away below.
                        if(connectionObject.getState() == Connection.INPROGRESS)
                        {
                            try
                            {
                                if(jtapiLog.isEnabled(DEBUG))
                                {
                                    jtapiLog.debug("Channel.reject() [" + getIDs() + "] is rejecting the connection, conn state: " + connectionObject.getState());
                                }
                                ((CallControlConnection)connectionObject).reject();
                            }
                            catch(Exception e)
                            {
                                jtapiLog.log("REJECT_FAILED", new Object[] {getIDs(), e});
                                throw new WFExecutionException(getIDs() + ", Unable to reject connection", e);
                            }
                        }
                        else if((connectionObject.getState() == Connection.ALERTING) ||
                                (connectionObject.getState() == Connection.CONNECTED))
                        {
                            try
                            {
                                if(jtapiLog.isEnabled(DEBUG))
                                {
                                    jtapiLog.debug("Channel.reject() [" + getIDs() + "] is disconnecting the connection, conn state: " + connectionObject.getState());
                                }
                                connectionObject.disconnect();

                                // the rejected notification waits for the DROPPED event
                                if(call != null)
                                {
                                    call.rejecting(reason);
                                    waitForDroppedEv = true;
                                }
                            }
                            catch(Exception e)
                            {
                                jtapiLog.log("REJECT_FAILED", new Object[] {getIDs(), e});
                                throw new WFExecutionException(getIDs() + ", Unable to disconnect connection", e);
                            }
                        }
                    }
                    else if((call != null) && (call.routeConnection != null))
                    {
                        try
                        {
                            if(jtapiLog.isEnabled(DEBUG))
                            {
                                jtapiLog.debug("Channel.reject() [" + getIDs() + "] is ending the route connection: " + call.routeConnection);
                            }
                            call.routeConnection.reject();
                        }
                        catch(MethodNotSupportedException ee)
                        {
                            if(jtapiLog.isEnabled(DEBUG))
                            {
                                jtapiLog.debug("Channel.reject() [" + getIDs() + "] is ending the route connection: " + call.routeConnection +
                                               ", gets Routing Exception: " +
                                                getCCNExceptionDetails(ee) +
                                                ee);
                            }
                            throw new WFExecutionException(getIDs() + ", Unable to reject call", ee);
                        }
                        catch(InvalidStateException ee)
                        {
                            if(jtapiLog.isEnabled(DEBUG))
                            {
                                jtapiLog.debug("Channel.reject() [" + getIDs() + "] is ending the route connection: " + call.routeConnection +
                                               ", gets Routing Exception: " +
                                                getCCNExceptionDetails(ee) +
                                                ee);
                            }
                            throw new WFExecutionException(getIDs() + ", Unable to reject call", ee);
                        }
                        catch(PrivilegeViolationException ee)
                        {
                            if(jtapiLog.isEnabled(DEBUG))
                            {
                                jtapiLog.debug("Channel.reject() [" + getIDs() + "] is ending the route connection: " + call.routeConnection +
                                               ", gets Routing Exception: " +
                                                getCCNExceptionDetails(ee) +
                                                ee);
                            }
                            throw new WFExecutionException(getIDs() + ", Unable to reject call", ee);
                        }
                        catch(ResourceUnavailableException ee)
                        {
                            if(jtapiLog.isEnabled(DEBUG))
                            {
                                jtapiLog.debug("Channel.reject() [" + getIDs() + "] is ending the route connection: " + call.routeConnection +
                                               ", gets Routing Exception: " +
                                                getCCNExceptionDetails(ee) +
                                                ee);
                            }
                            throw new WFExecutionException(getIDs() + ", Unable to reject call", ee);
                        }
                    }
                    else // neither a connection nor a route connection to reject
                    {
                        jtapiLog.log("REJECT_FAILED", new Object[] {getIDs(), "Both connection and call object is null"});
                        throw new WFExecutionException(getIDs() + ", Unable to reject connection because both connection and call object is null");
                    }
                    // For the immediate cases the notification happens here, still under the lock,
                    // before the route is released.
                    if((call != null) && !waitForDroppedEv)
                    {
                        call.rejected(reason);
                    }
                    if(route != null)
                    {
                        route.release(Port.this);
                    }
                    // Set last, so a reject that threw above leaves the observer able to accept
                    // another attempt.
                    disconnected = true;
                } // end of synchronized block
                // The wait runs without the port lock so the DROPPED event handling, which uses
                // that lock, can proceed. It waits at most 5000 ms.
                if(waitForDroppedEv && (inCallObs != null) && !inCallObs.waitForCallFinalState(5000L, true))
                {
                    jtapiLog.log("REJECT_FAILED", new Object[] {inCallObs.getIDs(), ", reject times out waiting for DROPPED_EV"});
                    // If DROPPED never arrived, the contact is marked rejected here instead.
                    synchronized (Port.this)
                    {
                        if(call != null)
                        {
                            call.rejected(reason);
                        }
                    }
                }
            }

            public final String getCalledAddress()
            {
                // These getters require a non-null call and throw NullPointerException otherwise.
                return call.getOriginalCalledNumber();
            }

            public final String getOriginalCalledAddress()
            {
                return call.getOriginalCalledAddress();
            }

            public final String getCallingAddress()
            {
                return call.getCallingNumber();
            }

            public final String getLastRedirectedAddress()
            {
                return call.getLastRedirectedNumber();
            }

            /**
             * The string is computed once from the arrival type and cached. For example, arrival
             * type 6 gives "FORWARD_ALL", and any unlisted type gives "UNKNOWN".
             */
            public final String getReasonCode()
            {
                if(reasonCode == null)
                {
                    switch(call.getArrivalType())
                    {
                        case 2:
                            reasonCode = "DIRECT";
                            break;
                        case 3:
                            reasonCode = "TRANSFERRED";
                            break;
                        case 6:
                            reasonCode = "FORWARD_ALL";
                            break;
                        case 4:
                            reasonCode = "FORWARD_NO_ANSWER";
                            break;
                        case 5:
                            reasonCode = "FORWARD_BUSY";
                            break;
                        case 7:
                            reasonCode = "REDIRECT";
                            break;
                        default:
                            reasonCode = "UNKNOWN";
                    }
                }
                return reasonCode;
            }

            public final boolean isCallDropped()
            {
                // The same value 5 that reject treats as already dropped.
                return termConnState == TERMCONN_STATE_DROPPED;
            }

            public final String getTapiPort()
            {
                return Port.this.getNumberStr();
            }

            public final long getTaskID()
            {
                // Returns -1 while no task is attached.
                return (task == null) ? -1 : task.getId();
            }

            public final CallContact getCall()
            {
                return call;
            }

            /**
             * Watches a consult call started from the original call. It relays the consult's
             * progress (ringing, talking, failed, forwarded, dropped) to msg_q as CallMessages,
             * and forwards one message from the original call's queue.
             */
            private class ConsultCallObserver implements CallControlCallObserver,
                                                         CiscoSynchronousObserver
            {

                private MsgQ msg_q;
                private String consultDest;
                private boolean callForwarded = false;

                /**
                 * Ensures transferStarted and CallMessageRinging happen at most once, whether
                 * event 104, 209 or 210 arrives first.
                 */
                private boolean postedRinging = false;

                /**
                 * msg_q is the consult call's queue, and msgq in the enclosing observer is the
                 * original call's queue. timeout bounds how long the relay task waits on the
                 * original queue.
                 */
                public ConsultCallObserver(MsgQ msg_q, String extn, final long timeout)
                {
                    this.msg_q = msg_q;
                    consultDest = extn;

                    try
                    {
                        // Raised under the observer monitor before the relay task starts. The
                        // task's finally block, or the catch below if it never starts, lowers it
                        // again.
                        synchronized(InCallObserverImpl.this)
                        {
                            consultObsAvailable = true;
                        }

                        executor.execute("CONSULT_CALL_OBS:" + consultDest,

                            new Runnable()
                            {
                                public void run()
                                {
                                    try
                                    {
                                        // message ids peeked from the original call's queue
                                        int[] msg_id = {13, 16};
                                        Message msg = null;

                                        try
                                        {
                                            msg = msgq.peek(msg_id, timeout);
                                        }
                                        catch(MsgQTimeoutException e)
                                        {
                                            if(jtapiLog.isEnabled(DEBUG))
                                            {
                                                jtapiLog.debug().append(getIDs()).append(", ConsultCallObserver() has timed out peeking from msgQ").flush();
                                            }
                                        }

                                        // When the message peeked is an InterruptMessage, MSG_INTERRUPT
                                        // entries are cleared from the original queue. Any failure
                                        // is only logged, and the message is still forwarded
                                        // below.
                                        if(msg instanceof InterruptMessage)
                                        {
                                            try
                                            {
                                                msgq.removeType(MessageConstants.MSG_INTERRUPT);
                                            }
                                            catch(Exception e)
                                            {
                                                if(jtapiLog.isEnabled(DEBUG))
                                                {
                                                     jtapiLog.debug().append(getIDs()).append(", ConsultCallObserver() gets exception when removing InterruptMessage from msgQ").append(e).flush();
                                                }
                                            }
                                        }

                                        if(msg != null)
                                        {
                                            if(jtapiLog.isEnabled(DEBUG))
                                            {
                                                jtapiLog.debug(getIDs() + ", ConsultCallObserver():Received msg from original call " + msg.getDescription());
                                            }
                                            // The peeked message object itself is posted to the
                                            // consult queue.
                                            msg_q.post(msg);
                                        }
                                    }
                                    finally
                                    {
                                        synchronized(InCallObserverImpl.this)
                                        {
                                            consultObsAvailable = false;
                                            msgq.removeType(MessageConstants.MSG_INTERRUPT);
                                        }
                                    }
                                }
                            }
                        );
                    }
                    catch(OutOfMemoryError e)
                    {
                        throw e;
                    }
                    catch(StackOverflowError e)
                    {
                        throw e;
                    }
                    catch(ThreadDeath e)
                    {
                        throw e;
                    }
                    catch(Throwable e)
                    {
                        jtapiLog.log("UNABLE_READ_DROPPED", new Object[] {snum, e});

                        synchronized(InCallObserverImpl.this)
                        {
                            consultObsAvailable = false;
                            msgq.removeType(MessageConstants.MSG_INTERRUPT);
                        }
                    }
                }

                /**
                 * Dispatches each event by its type and the address it concerns. Events matching
                 * no branch below are ignored.
                 */
                public void callChangedEvent(CallEv[] eventList)
                {
                    for (int i = 0; i < eventList.length; i++)
                    {
                        if(jtapiLog.isEnabled(DEBUG))
                        {
                            jtapiLog.debug().append("OrigCall=").append(getIDs()).
                                    append(", ConsultEvent= ").append(eventList[i]).flush();
                        }

                        if(eventList[i] instanceof TermConnEv)
                        {
                            // Only the terminal's first address is compared with this port's
                            // number.
                            Terminal term = ((TermConnEv)eventList[i]).getTerminalConnection().getTerminal();
                            if(snum.equals(term.getAddresses()[0].getName()))
                            {
                                processTermConnEvForConsult(eventList[i]);
                            }
                        }
                        else if(eventList[i] instanceof ConnEv)
                        {
                            Connection conn = ((ConnEv)eventList[i]).getConnection();
                            // Connection events on the current consult destination are relayed as
                            // consult progress.
                            if(consultDest.equals(conn.getAddress().getName()))
                            {
                                processConnEvForConsult(eventList[i]);
                            }
                            else
                            {
                                // On this port's own connection, only event 207 is handled,
                                // through the same failure mapping.
                                if(snum.equals(conn.getAddress().getName()))
                                {
                                    if(eventList[i].getID() == 207)
                                    {
                                        processConnFailedEvForConsult(eventList[i]);
                                    }
                                }
                                else
                                {
                                    // Event 106 on a third address moves consultDest to that
                                    // address. It is treated as a forward only when the call has a
                                    // resource; otherwise only the destination changes.
                                    if(eventList[i].getID() == 106)
                                    {
                                        consultDest = conn.getAddress().getName();
                                        User rsrc = call.getResource();

                                        if(jtapiLog.isEnabled(DEBUG))
                                        {
                                            jtapiLog.debug().append(getIDs()).append(", ConsultCallObserver CREATED, new dest: ").append(consultDest).append(", resource=").append(rsrc).flush();
                                        }
                                        if(rsrc != null)
                                        {
                                            callForwarded = true;
                                            processConnEvForConsult(eventList[i]);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                /**
                 * Only event 117 on this port's terminal is acted on, and it becomes a
                 * CallMessageDropped on the consult queue.
                 */
                private void processTermConnEvForConsult(final CallEv callEv)
                {
                    switch(callEv.getID())
                    {
                        case 117:
                        {
                            try
                            {
                                // Inside Port this is Port's own queuedExecutor field, which
                                // shadows the group's static one. Posting through it keeps
                                // messages in the order the events were queued.
                                queuedExecutor.execute("TERM_CONN_EV:" + consultDest,
                                                       new Runnable()
                                                       {
                                                           public void run()
                                                           {
                                                               if(callEv.getID() == 117)
                                                               {
                                                                   // send a CallMessageDropped.
                                                                   if(jtapiLog.isEnabled(DEBUG))
                                                                   {
                                                                       jtapiLog.debug().append(getIDs()).append(", ConsultCallObserver DROPPED, term=").append(((TermConnEv)callEv).getTerminalConnection().getTerminal().getAddresses()[0].getName()).flush();
                                                                   }
                                                                   msg_q.post(new CallMessageDropped(null));
                                                               }
                                                           }
                                                       }
                               );
                            }
                            catch(InterruptedException e)
                            {
                                jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] {getIDs(), "CONSULT" + callEv, e});
                            }
                            // An interrupt while queueing drops this event after logging it, with
                            // no retry.
                            return;
                        }
                        default:
                            return;
                    }
                }

                /**
                 * Posts the outcome of a connection event of the consult call to its message queue.
                 * @param callEv JTAPI event for the consult call.
                 */
                private void processConnEvForConsult(final CallEv callEv)
                {
                    // Only these ids are queued. Within run, 104, 209 and 210 mean ringing, 206
                    // means talking, 207 means failed, and 106 means forwarded.
                    switch(callEv.getID())
                    {
                        case 104:
                        case 106:
                        case 206:
                        case 207:
                        case 209:
                        case 210:
                        {
                            try
                            {
                                queuedExecutor.execute("CONN_EV:" + consultDest,
                                                       new Runnable()
                                                       {
                                                           public void run()
                                                           {
                                                               if(callEv.getID() == 104)
                                                               {
                                                                   if(jtapiLog.isEnabled(DEBUG))
                                                                   {
                                                                       jtapiLog.debug().append(getIDs()).append(", ConsultCallObserver RINGING").flush();
                                                                   }
                                                                   if(!postedRinging)
                                                                   {
                                                                       // The call is told the transfer has started before
                                                                       // the ringing message is posted.
                                                                       call.transferStarted(consultDest);
                                                                       msg_q.post(new CallMessageRinging(null));
                                                                       // to avoid a second CallMessageRinging is posted
                                                                       postedRinging = true;
                                                                   }
                                                               }
                                                               else if(callEv.getID() == 206)
                                                               {
                                                                   Connection conn = ((ConnEv)callEv).getConnection();
                                                                   if(jtapiLog.isEnabled(DEBUG))
                                                                   {
                                                                       jtapiLog.debug().append(getIDs()).append(", ConsultCallObserver TALKING - CallCtlConnEstablished, ").append(conn).flush();
                                                                   }
                                                                   msg_q.post(new CallMessageTalking(null));
                                                               }
                                                               else if(((callEv.getID() == 209) ||
                                                                       (callEv.getID() == 210)))
                                                               {
                                                                   if(jtapiLog.isEnabled(DEBUG))
                                                                   {
                                                                       jtapiLog.debug().append(getIDs()).
                                                                               append(", ConsultCallObserver RINGING").
                                                                               append(" - Network events").
                                                                               append(" Already posted ringing? : ").
                                                                               append(postedRinging).flush();
                                                                   }
                                                                   if(!postedRinging)
                                                                   {
                                                                       call.transferStarted(consultDest);

                                                                       msg_q.post(new CallMessageRinging(null));

                                                                       postedRinging = true;
                                                                   }
                                                               }
                                                               else if(callEv.getID() == 207)
                                                               {
                                                                   int cause = callEv.getCause();
                                                                   // The event must also implement CallCtlEv and
                                                                   // CiscoCallEv for these casts. Otherwise a
                                                                   // ClassCastException is thrown on the executor
                                                                   // thread and no message is posted.
                                                                   int callCtlCause = ((CallCtlEv)callEv).getCallControlCause();
                                                                   int ciscoCause = ((CiscoCallEv)callEv).getCiscoCause();
                                                                   if(jtapiLog.isEnabled(DEBUG))
                                                                   {
                                                                       jtapiLog.debug().append(getIDs()).append(", ConsultCallObserver FAILED, cause: ").append(cause).append(", callctl cause: ").append(callCtlCause).flush();
                                                                   }
                                                                   // map the failure cause to the reason of the CallMessageFailed
                                                                   if(((callCtlCause == 203) || (ciscoCause == 1174405137)))
                                                                   {
                                                                       msg_q.post(new CallMessageFailed(null, 4));
                                                                   }
                                                                   else if(callCtlCause == 103)
                                                                   {
                                                                       msg_q.post(new CallMessageFailed(null, 6));
                                                                   }
                                                                   else if(callCtlCause == 108)
                                                                   {
                                                                       msg_q.post(new CallMessageFailed(null, 23));
                                                                   }
                                                                   else
                                                                   {
                                                                       msg_q.post(new CallMessageFailed(null, 7));
                                                                   }
                                                               }
                                                               else if((callEv.getID() == 106) && callForwarded)
                                                               {
                                                                   if(jtapiLog.isEnabled(DEBUG))
                                                                   {
                                                                       jtapiLog.debug().append(getIDs()).append(", ConsultCallObserver FORWARDED, dest: ").append(consultDest).flush();
                                                                   }

                                                                   msg_q.post(new CallMessageForwarded(null));
                                                               }
                                                           }
                                                       }
                               );
                            }
                            catch(InterruptedException e)
                            {
                                jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] {getIDs(), "CONSULT" + callEv, e});
                            }
                            return;
                        }
                        default:
                            return;
                    }
                }

                /**
                 * Handles a failure reported on this port's own connection during the consult. It
                 * maps causes to CallMessageFailed reasons exactly as event 207 does in
                 * processConnEvForConsult.
                 */
                private void processConnFailedEvForConsult(final CallEv callEv)
                {
                    try
                    {
                        queuedExecutor.execute("CONN_FAILED:" + consultDest,
                                   new Runnable()
                                   {
                                       public void run()
                                       {
                                           int cause = callEv.getCause();
                                           int callCtlCause = ((CallCtlEv)callEv).getCallControlCause();
                                           int ciscoCause = ((CiscoCallEv)callEv).getCiscoCause();
                                           if(jtapiLog.isEnabled(DEBUG))
                                           {
                                               jtapiLog.debug(getIDs() + ", ConsultCallObserver FAILED, cause: " + cause + ", callctl cause: " + callCtlCause);
                                           }
                                           // map the failure cause to the reason of the CallMessageFailed
                                           if((callCtlCause == 203) || (ciscoCause == 1174405137))
                                           {
                                               msg_q.post(new CallMessageFailed(null, 4));
                                           }
                                           else if(callCtlCause == 103)
                                           {
                                               msg_q.post(new CallMessageFailed(null, 6));
                                           }
                                           else if(callCtlCause == 108) {
                                               msg_q.post(new CallMessageFailed(null, 23));
                                           }
                                           else {
                                               msg_q.post(new CallMessageFailed(null, 7));
                                           }
                                       }
                                   });
                    }
                    catch(InterruptedException e)
                    {
                        jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] {getIDs(), "CONSULT" + callEv, e});
                    }
                }

            }

			public String toString() {
				return (new StringBuffer()).append("InCallObs[")
				.append(toShortString()).append(",answered=")
				.append(answered).append(",aborted=").append(aborted)
				.append(",disconnected=").append(disconnected).append(",transferred=")
				.append(transferred)
				.append(",cleaned=").append(cleaned).append("]")
				.toString();
			}

		}

		public void sendDTMFToThirdParty(int digitType) {
		}

		//Bridge Transfer
		public int facilityEvent(String sDTMFThirdParty,long Timeout) throws ApplicationException {
			jtapiLog.log("Facility Event called in TAPIPortGroup.java");
			return 0;
		}
		public int bridgeTransfer(String destination, Playable announcement, long parkTime, long maxBridgeTime, TransferEventListener jtapiTransferListener,int option,Map<String,String> criticalData)throws ApplicationException { return 0; }
		public int disconnectBridgeTransfer(TransferEvent evt, String reason) throws ApplicationException{ return 0; }

   }

  private final boolean recover() {
    Iterator i = getRoutes();
    Route route;

    while (i.hasNext()) {
      route = (Route) i.next();

      // Recovery stops at the first route that fails. Later routes and the outbound route are not
      // attempted.
      if(!route.recover())
         return false;
    }

    if(outRoute != null) {
	   if(!outRoute.recover())
          return false;
    }

    return true;
  }

  private final void addRoute(Route route) throws WFSubsystemException {
    if (route == null) {
      throw new IllegalArgumentException("invalid null CTI Route");
    }
        
    // Routes are keyed by number string, so adding a second route with the same number replaces
    // the first.
    routes.put(route.getNumberStr(), route);

  }

  private final void removeRoute(Route route) throws WFSubsystemException {
    if (route == null) {
      throw new IllegalArgumentException("invalid null route");
    }

    if (jtapiLog.isEnabled(DEBUG)) {
      jtapiLog.debug(this + " removeRoute() - " + route);
    }

    routes.remove(route.getNumberStr());

  }

  private final void addOutBoundRoute(Route route) {
    if (route == null) {
      throw new IllegalArgumentException("invalid null OutBound CTI Route");
    }
    // Any route that is not an OutBoundRoute fails this cast with ClassCastException.
    outRoute = (OutBoundRoute) route;
  }

  private final void removeOutBoundRoute() {
    outRoute = null;
  }

  protected final OutBoundRoute getOutBoundRoute() {
    return outRoute;
  }

  protected final Map getRouteMap() {
    HashMap map;

    // The copy iterates the synchronized map, so it must hold the map's lock to avoid
    // ConcurrentModificationException.
    synchronized (routes) {
      map = new HashMap(routes);
    }

    return map;
  }

  /**
   * The method is synchronized so that it reads the flag under the same monitor that refreshImpl
   * writes it under.
   */
  protected synchronized boolean isInPartialService() {
    return partialInit;
  }

  protected int init(Provider provider, GroupConfig cfg) throws WFSubsystemException {
    return refresh(provider, cfg);
  }

  /**
   * @pre provider != null and channel group configuration != null
   * @post channel group must be connecting or in service
   */
  protected final int refresh(Provider provider, GroupConfig cfg) throws WFSubsystemException {
    return refreshImpl(provider, cfg);
  }

  protected synchronized int refreshImpl(Provider provider, GroupConfig cfg) throws WFSubsystemException {

    // The group stays in partial service until every configured port has been created. A thrown
    // exception leaves partialInit true.
    partialInit = true;
    failedPorts.clear();

    if (provider == null) {
      throw new IllegalArgumentException("invalid null provider");
    }

    if (cfg == null) {
      throw new IllegalArgumentException("invalid null configuration");
    }

    String portNums;
    final int numPorts = cfg.getNumChannels();

    portNums = ((JTAPICallControlGroupConfig) cfg).getChannelDeviceNames(Cluster.getCluster().getLocalNode().getId());

    if (portNums == null) {
      throw new WFSubsystemException((Cluster.getCluster().getLocalNode().getId())
          + " is not found in configuration, so it won't be refreshed");
          

    }

    final StringTokenizer strPorts = new StringTokenizer(portNums, ",");
    // These are the DNs as derived below. Tokens that derive the same DN collapse into one entry,
    // so the count check against numPorts then fails.
    final Set newSetPorts = new HashSet(strPorts.countTokens());

    JTAPICallControlGroupConfig jtapiConfig = null;
    if (cfg instanceof JTAPICallControlGroupConfig) {

      jtapiConfig = (JTAPICallControlGroupConfig) cfg;
      String prefixStr = jtapiConfig.getChannelDeviceNamePrefix();

      if (prefixStr == null) {
        throw new WFSubsystemException(" Device name prefix for CTI port group id:" + cfg.getId()
            + " is not found in config repository");
      }

      prefixStr = prefixStr.concat("_");

      int beginIndexOfDn = prefixStr.length();

      String ctiPortDnPrefix = jtapiConfig.getChannelDNPrefix();

      String ctiPortDnSuffix = jtapiConfig.getChannelDNSuffix();

      if (jtapiLog.isEnabled(DEBUG)) {
        jtapiLog.debug().append("Device name prefix for CTI ports in group id:").append(cfg.getId()).append(" is ")
            .append(prefixStr).append(
                ((ctiPortDnPrefix == null) && (ctiPortDnSuffix == null)) ? "" : ","
                    + "DN prefix:" + ctiPortDnPrefix + "," + "DN suffix:" + ctiPortDnSuffix).flush();
      }

      while (strPorts.hasMoreTokens()) {

        // The token must start with the device name prefix plus "_". For example, prefix "CTP" and
        // token "CTP_5001" give "5001". A token shorter than that prefix makes substring throw.
        StringBuffer portDN = new StringBuffer(strPorts.nextToken().substring(beginIndexOfDn));

        if (ctiPortDnPrefix != null) {
          portDN.insert(0, ctiPortDnPrefix);

          // Only the first "p" in the whole DN is removed, and only when the DN prefix starts with
          // "+". For example, DN prefix "+1" and "p5001" give "+1p5001", which becomes "+15001".
          if (ctiPortDnPrefix.startsWith("+") && (portDN.indexOf("p") != -1)) {
            portDN.deleteCharAt(portDN.indexOf("p"));
          }

        }

        // The suffix is appended after any "p" removal, so a "p" in the suffix is kept.
        if (ctiPortDnSuffix != null) {
          portDN.append(ctiPortDnSuffix);
        }

        newSetPorts.add(portDN.toString());
      }

      // The configured channel count must equal the number of distinct derived DNs. With a count
      // of 0 and no tokens, every existing port is removed below.
      if (numPorts >= 0 && numPorts == newSetPorts.size()) {
        if (cfg.getId() >= 0 && cfg.getId() <= 65535) {

          int totalNumPorts = 0;
          // The provider and the redirect CSS are stored before any port is created, so they stay
          // in effect even if port creation fails.
          this.provider = provider;

          String cssRedirectCfg = ((JTAPICallControlGroupConfig) cfg).getRedirectCSS(Cluster.getCluster()
              .getLocalNode().getId());

          if (jtapiLog.isEnabled(DEBUG)) {
            jtapiLog.debug().append("Group ").append(cfg.getId()).append(" gets CSS for redirect: ")
                .append(cssRedirectCfg).flush();
          }

          // null, "" and "redirecting.party" all map to 2, "default" maps to 0 and "calling.party"
          // maps to 1. Any other value is rejected.
          if (cssRedirectCfg == null) {
            cssRedirect = 2;
          } else if (cssRedirectCfg.compareTo("default") == 0) {
            cssRedirect = 0;
          } else if (cssRedirectCfg.compareTo("calling.party") == 0) {
            cssRedirect = 1;
          } else if (cssRedirectCfg.compareTo("redirecting.party") == 0) {
            cssRedirect = 2;
          } else if (cssRedirectCfg.length() == 0) {
            cssRedirect = 2;
          } else {
            throw new IllegalArgumentException("invalid CSS for Redirect: " + cssRedirectCfg);
          }

          synchronized (ports) {
            WFSubsystemException wfe = null;
            
            if (numPorts > 0) {
              Iterator i = newSetPorts.iterator();
              String strNum;

              while (i.hasNext()) {
                strNum = (String) i.next();
                if (!ports.containsKey(strNum)) {
                  try {
                    // create the port
                    ports.put(strNum, createPort(provider, strNum));
                    // totalNumPorts is a net change, not a total. Ports added here count up and
                    // ports removed below count down. For example, 3 added and 1 removed return 2.
                    ++totalNumPorts;
                  } catch (WFSubsystemException e) {
                    // Only the first failing port is recorded and its exception kept. A failed
                    // port is never put in the map, so the next refresh tries to create it again.
                    if (wfe == null) {
                      failedPorts.add(strNum);
                      wfe = e;
                    }
                  }
                }
              }
            }

            // remove ports no longer configured
            Iterator i = ports.entrySet().iterator();
            Map.Entry e;
            String num;
            Port port;

            while (i.hasNext()) {
              e = (Map.Entry) i.next();
              num = (String) e.getKey();
              if (!newSetPorts.contains(num)) {
                port = (Port) e.getValue();
                // The entry is removed through the iterator before the port is disposed, so the
                // map never holds a disposed port.
                i.remove();
                if (port != null) {
                  --totalNumPorts;
                  port.dispose();
                }
              }
            }

            // The saved failure is thrown only after stale ports have been removed. This keeps the
            // map in line with the configuration even when a creation failed.
            if (wfe != null) {
              throw wfe;
            }
            partialInit = false;
          }
          return totalNumPorts;
        } 
        throw new IllegalArgumentException("invalid id: " + cfg.getId());
      } 
      throw new IllegalArgumentException("invalid number of channels: " + numPorts);
      
    } 
    throw new WFSubsystemException((cfg.getId()) + " is not of type JTAPICallControlGroupConfig");
   
  }

  /**
   * Dispose all routes and then ports.
   */
  protected synchronized void dispose() {

    // Routes are disposed before ports. Each entry leaves its map before its dispose call.
    synchronized (routes) {
      Iterator i = routes.values().iterator();
      Route route;

      while (i.hasNext()) {
        route = (Route) i.next();
        i.remove();
        route.dispose();
      }
    }

    synchronized (ports) {
      Iterator i = ports.values().iterator();
      Port port;

      while (i.hasNext()) {
        port = (Port) i.next();
        i.remove();
        port.dispose();
      }
    }

    setState(Channel.DISPOSED, true);

  }

  /**
   * Clear all sessions, then routes and then ports.
   * 
   * @param aProvider
   * @return true if everything was cleared
   */
  protected synchronized boolean clear(Provider aProvider) {

    boolean cleared = true;

    // Sessions and ports that fail to clear stay in their maps, so a later call can retry them.
    // Routes are cleared but never removed here.
    Iterator i = connections.values().iterator();
    Route.Session session;

    while (i.hasNext()) {
      session = (Route.Session) i.next();

      if (session.clear(aProvider)) {
        i.remove();
      } else {
        cleared = false;
      }
    }

    synchronized (routes) {
      i = new SerializableIterator(routes.values().iterator());

      Route route;
      while (i.hasNext()) {
        route = (Route) i.next();

        if (!route.clear(aProvider)) {
          cleared = false;
        }

      }
    }

    synchronized (ports) {
      i = ports.values().iterator();

      Port port;
      while (i.hasNext()) {
        port = (Port) i.next();

        if (port.clear(aProvider)) {
          i.remove();
        } else {
          cleared = false;
        }
      }
    }

    return cleared;
  }

  /**
   * Create a new CTI Port.
   */
  protected Port createPort(Provider provider, String num) throws WFSubsystemException {
    Port port = new Port(provider, num);
    add(port);
    return port;
  }

  /**
   * Creates a new outbound CallImpl contact on the outbound route.
   * 
   * @return the newly created Contact object
   */

  protected Contact createContactObject() throws ApplicationException {

    OutBoundRoute oRoute;
    CiscoCall ciscoCall;

    try {
      // An interrupted task fails here, before any call is created on the provider.
      ApplicationTask.currentTask().isInterrupting();
    } catch (InterruptedException e) {
      throw new ApplicationInterruptedException("createContactObject ", e);
    }
    oRoute = this.getOutBoundRoute();

    if (oRoute == null) {

      if (jtapiLog.isEnabled(DEBUG)) {
        jtapiLog.debug(" Unable to CreateCall because OutBoundRoute is null");
      }
      throw new ChannelExecutionException("OutBoundRoute is null");
    }

    if (this.provider == null) {
      if (jtapiLog.isEnabled(DEBUG)) {
        jtapiLog.debug(" Unable to CreateCall because provider is null");
      }
      throw new ChannelExecutionException("Provider is null");
    }

    try {
      ciscoCall = (CiscoCall) provider.createCall();

    } catch (Exception jtapiException) {

      if (jtapiLog.isEnabled(DEBUG)) {
        jtapiLog.debug("Unable to Create CiscoCall because provider.createCall() exception "
            + getCCNExceptionDetails(jtapiException));
      }

      throw new ChannelExecutionException("Unable to Create CiscoCall", jtapiException);
    }

    // The new call is bound to the current task and to the outbound route's locale.
    CallImpl call = new CallImpl(this, ciscoCall.getCallID(), ApplicationTask.currentTask());
    call.created(ciscoCall, 99);

    call.route = oRoute;

    call.getContext().setLocale(oRoute.getLocale());

    return call;
  }

  /**
   * Return the number of ports that constitute this port group.
   * 
   * @return The number of ports comprising this port group
   */
  public final int getNumPorts() {
    int size;

    synchronized (ports) {
      if (jtapiLog.isEnabled(XDEBUG4)) {
        jtapiLog.debug(XDEBUG4, "TAPIPortGroup " + getId() + " getNumPorts() for " + getName() + " = " + ports.size());
      }

      size = ports.size();
    }

    return size;
  }

  /**
   * Return the number of routes that constitute this port group.
   * 
   * @return The number of routes comprising this port group
   */
  public final int getNumRoutes() {
    int size;

    synchronized (routes) {
      size = routes.size();
    }

    return size;

  }

  /**
   * Increments the count of in-service routes.
   */
  public synchronized void incrInServiceRoutes() {

    ++inServiceRoutes;

    if (jtapiLog.isEnabled(DEBUG)) {
      jtapiLog.debug("incrInServiceRoutes() for " + this.toString() + " to " + inServiceRoutes);
    }
  }

  public synchronized void decrInServiceRoutes() {

    // There is no lower bound here, so an unmatched decrement makes the count negative.
    --inServiceRoutes;

    if (jtapiLog.isEnabled(DEBUG)) {
      jtapiLog.debug("decrInServiceRoutes() for " + this.toString() + " to " + inServiceRoutes);
    }
  }

  public synchronized int getNumInServiceRoutes() {

    return inServiceRoutes;
  }

  public final int getCSSForRedirect() {
    return cssRedirect;
  }

  /**
   * Get a handle to the port identified by the specified directory number.
   * 
   * @param num
   *          directory number of port
   * @return handle to <code>port</code> identified by specified DN
   */
  public final Port getPort(String num) {
    return (Port) ports.get(num);
  }

  /**
   * Get Iterator through all ports belonging to this TAPIPortGroup.
   * 
   * @return iterator through the ports
   */
  public final Iterator getPorts() {
    SerializableIterator iterator;

    synchronized (ports) {
      iterator = new SerializableIterator(ports.values().iterator());
    }

    return iterator;
  }

  /**
   * Get a handle to the route group identified by the specified route point
   * number, falling back to a matching wildcard route.
   */
  public final Route getRoute(String routeAddr) {
    // An exact route number wins. Wildcard routes are consulted only when no exact entry exists.
    Route route = (Route) routes.get(routeAddr);
    if (route == null) {
      jtapiLog.debug().append("ServiceAddressObserver#getRoute, Trying to find route point") 
          .append( " with wild card, ")
          .append("CTI Route Point: ").append(routeAddr).flush();

      route = getRPForRouteStrWithWildCard(routeAddr);

      if (route != null) {
      jtapiLog.debug().append("ServiceAddressObserver#getRoute, route point with wildcard match was found.")
          .append("CTI Route Point: ").append(routeAddr)
          .append(" Registered Route Point: ").append(route.getNumberStr()).flush();
      }
    }
    return route;
  }

  /**
   * Check if the given route string is supported by any of the wildcard CTI
   * route points registered in this group.
   */
  public final boolean checkAgainstWildCardRoutes(String routeStr) {
    return (getRPForRouteStrWithWildCard(routeStr) != null);
  }

  /**
   * Returns the first wildcard route that accepts the given route string, or
   * null if there is none.
   */
  public final Route getRPForRouteStrWithWildCard(String routeStr) {

    Route r;

    for (Iterator<?> i = getRoutes(); i.hasNext();) {
      r = (Route) i.next();

      // The first match in hash-map order is returned. When wildcard routes overlap, which one
      // wins is not fixed.
      if (r.isWildCardRoute() && r.isValidRouteStr(routeStr)) {
        return r;
      }
    }

    return null;
  }

  /**
   * Get Iterator through all routePoints.
   * 
   * @return iterator through the routePoints
   */
  public final Iterator getRoutes() {
    SerializableIterator iterator;

    synchronized (routes) {
      iterator = new SerializableIterator(routes.values().iterator());
    }

    return iterator;
  }

  /**
   * Get Iterator through the active calls of all ports in this TAPIPortGroup.
   * 
   * @return iterator through the active calls
   */
  public final synchronized Iterator getActiveCalls() {
    final ArrayList list = new ArrayList(ports.size());
    Iterator i = getPorts();
    Port port;
    CallContact call;

    while (i.hasNext()) {
      port = (Port) i.next();
      call = port.getActiveCall();

      if (call != null) {
        list.add(call);
      }
    }

    if (list.isEmpty()) {
      // A shared empty iterator is returned instead of an empty list.
      return EmptyIterator.iterator;
    }

    return list.iterator();

  }

  /**
   * Returns the type of this group as its name.
   * 
   * @return the name of this group
   */
  public String getName() {
    return getType();
  }

  @Override
  public String toString() {
    return "TPG[id=" + getId() + ",state=" + getStateString() + "]";
  }

  /**
   * Returns null when getUniqueID is not available or when it throws.
   */
  public String getCallConnUniqueID(CiscoConnection conn, Terminal term) {

    String origProtocolCallRef = null;
    boolean getUniqIDSupported = checkIfGetUniqIDSupported();

    if (getUniqIDSupported) {
      try {
        jtapiLog.debug("Just before getUniqueID");
        origProtocolCallRef = conn.getUniqueID(term);
      } catch (PrivilegeViolationException pvEx) {
        if (jtapiLog.isEnabled(DEBUG)) {
          jtapiLog.debug(" Error while getting unique id.", pvEx);
        }
      } catch (InvalidStateExceptionImpl ciscoISEx) {
        if (jtapiLog.isEnabled(DEBUG)) {
          jtapiLog.debug(" Error while getting unique id.", ciscoISEx);
        }
      } catch (InvalidStateException isEx) {
        int connState = conn.getState();
        // For both DISCONNECTED states the failure is not logged, and null is returned as for
        // the other failures.
        if (!((connState == CallControlConnection.DISCONNECTED) || (connState == Connection.DISCONNECTED))) {
          jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[] { conn.toString(), "DISCONNECT", Integer.valueOf(connState),
              getCCNExceptionDetails(isEx), isEx });
        }
      }

      jtapiLog.debug().append("Originator Protocol Call Ref = ").append(origProtocolCallRef).flush();
    } else {
      jtapiLog.debug().append("CallManager version does not support" + " getUniqueID").flush();
    }

    return origProtocolCallRef;
  }

  public boolean checkIfGetUniqIDSupported() {
    // Check if the method getUniqueID is available in CiscoConnection,
    // so that it is only called where the loaded JTAPI library provides it.
    try {

      // This reflection lookup runs on every call. Only methods declared on CiscoConnection itself
      // are scanned.
      Class c = Class.forName("com.cisco.jtapi.extensions.CiscoConnection");
      Method[] m = c.getDeclaredMethods();
      for (int i = 0; i < m.length; i++) {
        // The match is a substring test on the full method signature, so any declared method whose
        // signature contains "getUniqueID" counts.
        if (m[i].toString().contains("getUniqueID")) {
          return true;
        }
      }
    } catch (ClassNotFoundException cnfEx) {
      jtapiLog.debug("This cant be - CiscoConnection class is not there");
    }
    return false;
  }

	public abstract class Route {

		protected String snum;
		private final Provider provider;
		/**
		 * Starts at 3, which getServiceStateString reports as "Out of Service".
		 */
		private int serviceState = CTIPORT_RP_OUT_OF_SERVICE;
		protected final Set activePorts = Collections.synchronizedSet(new HashSet(36));
		/**
		 * One row per pattern position and 13 columns: 0-9 for digits, 10 for '*', 11 for '#', 12
		 * for a leading '+'. A null table means the route is not a wildcard route.
		 */
		protected boolean snumTable[][] = null;
		private long lastStateChangeTime;

		private Route() {
			snum = null;
			provider = null;
		}

		/**
		 * A Route built through this constructor always has a non-null provider. The private
		 * constructor leaves it null.
		 */
		protected Route(Provider p) {
			if (p == null) {
				throw new IllegalArgumentException("invalid null provider");
			} else {
				provider = p;
				return;
			}
		}

		protected boolean recover() {
			Iterator i = getActivePorts();
			while (i.hasNext()) {
				final Port port = (Port) i.next();
				Object timerId = null;
				final RecoveryThread rt = recoveryThread;
				try {
					// Only the recovery thread is guarded by a deadlock timer
					if (com.cisco.executor.Thread.currentThread() == rt) {
						timerId = clockDaemon.executeAfterDelay("DEADLOCK",
								SubsystemJTAPI.callDeadlockDelay, new Runnable() {
							public void run() {
								jtapiLog.log("DEADLOCK_DETECTED",
										new Object[] { port.getNumberStr() + ", "
										+ recoveryThread.getName() });
								// The port and the recovery thread are marked obsolete before the
								// port is dropped from this route, so a late return on the stuck
								// thread can be detected in the finally block.
								port.obsolete();
								recoveryThread.obsolete();
								Route.this.release(port);
								jtapiLog.log("RECOVER_CTI_RP",
										new Object[] { Route.this.getNumberStr(), port.toString(), null,
										Integer.valueOf(Route.this.getNumActivePorts()) });
								numDeadlockedCTIPorts++;
								SubsystemJTAPI.instance().setState(getSubsystemState());
								int total = getTotalPorts();
								String msg = "lost " + numDeadlockedCTIPorts + " CTI Ports out of "
										+ total;
								// Once the lost-port count reaches the total port count times
								// callDeadlockRatio, the timer thread throws instead of starting a
								// new recovery.
								if (total * SubsystemJTAPI.callDeadlockRatio <= numDeadlockedCTIPorts) {
									jtapiLog.log("DEADLOCK_THRESH_EXCEEDED", new Object[] { msg });
									throw new DeadlockError(msg);
								}
								new DeadlockError(msg);
								initRecovery();
							}
						});
					}
					synchronized (port) {
						// The observer IDs are captured before port.recover() runs and passed on
						// to setPortToIdle.
						String ids;
						if (port.inCallObs != null)
							ids = port.inCallObs.getIDs();
						else
							ids = "";
						// Only ports still held by this route are recovered. A port is released
						// here only when recover(false) reports success.
						if (isActiveFor(port)) {
							if (jtapiLog.isEnabled(LogLevels.XDEBUG) && !port.isActive())
								jtapiLog.debug(LogLevels.XDEBUG).append("route ").append(this)
								.append(" is recovering ").append(port).flush();
							if (port.recover(false)) {
								release(port);
								port.setPortToIdle(this, ids);
							}
						}
					}
				} finally {
					// timerId is set only when running on the recovery thread. The timer is
					// cancelled whether recovery succeeded or threw.
					if (timerId != null) {
						clockDaemon.cancel(timerId);
						// The timer fired, but recovery finished after all. One lost port is taken
						// back and the port is un-obsoleted. Returning false stops recovery of the
						// remaining ports on this obsolete thread.
						if (rt.isObsolete()) {
							jtapiLog.log("DEADLOCK_AVOIDED",
									new Object[] { port.getNumberStr() + ", " + rt.getName() });
							// The counter is decremented only while positive. When it returns to
							// zero, the subsystem state is recomputed.
							if (numDeadlockedCTIPorts > 0) {
								if (--numDeadlockedCTIPorts == 0)
									SubsystemJTAPI.instance().setState(getSubsystemState());
							} else if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
								jtapiLog.debug(rt.getName() + " is marked obsolete, but deadlock count is "
										+ numDeadlockedCTIPorts);
							}
							port.obsolete = false;
							return false;
						}
					}
				}
			}
			return true;
		}

		protected abstract boolean clear(Provider provider1);

		protected abstract void refresh() throws WFSubsystemException;

		protected abstract void dispose();

		public abstract String getNumberStr();

		public final TAPIPortGroup getTAPIPortGroup() {
			return TAPIPortGroup.this;
		}

		protected abstract RouteAddress getRouteAddress()
		throws WFExecutionException;

		public Locale getLocale() {
			return null;
		}

		public boolean hasSystemDefaultLocale() {
			return true;
		}

		public int getMaxSessions() {
			return 0;
		}

		public int getTriggerTimeout() {
			return 5000;
		}

		public synchronized Group[] getGroups() {
			return null;
		}

		public synchronized boolean addGroup(Group newGroup) {
			return false;
		}

		public synchronized boolean removeGroup(Group group) {
			return false;
		}

		public GroupInfo[] getGroupInfo() {
			return null;
		}

		protected synchronized boolean isReadyForCall() {
			return false;
		}

		protected boolean acquire(Port port) {
			activePorts.add(port);
			return true;
		}

		protected boolean isActiveFor(Port port) {
			return activePorts.contains(port);
		}

		protected boolean acceptsFor(Port port) {
			return true;
		}

		protected boolean release(Port port) {
			return activePorts.remove(port);
		}

		protected final int getNumActivePorts() {
			return activePorts.size();
		}

		public String toString() {
			return (new StringBuilder()).append("RP[num=").append(snum).append(
			"]").toString();
		}

		public final Iterator getActivePorts() {

			// The set's monitor is held only while the iterator is built. Callers iterate after
			// the lock is released.
			synchronized (activePorts) {
				return new SerializableIterator(activePorts.iterator());
			}
		}

		public Application getApplication() {
			return null;
		}

		public ApplicationData getApplicationData() {
			return null;
		}

		public long getLastStateChangeTime() {
			return lastStateChangeTime;
		}

		public void setServiceState(int sState) {
			boolean stateChange = false;
			// The service state and the in-service route count change together under the group's
			// lock. Subsystem state is recomputed outside that lock.
			synchronized (TAPIPortGroup.this) {
				if (serviceState != sState) {
					if (jtapiLog.isEnabled(LogLevels.DEBUG))
						jtapiLog.debug((new StringBuilder()).append("Route.setServiceState() from ") .append(getServiceStateString(serviceState)).append(
								" to ").append(getServiceStateString(sState)).
								append(" for ").append(toString()).toString());
					// CTIPORT_RP_IN_SERVICE means in service. Any other new value counts as leaving service.
					if (sState == CTIPORT_RP_IN_SERVICE)
						incrInServiceRoutes();
					else
						decrInServiceRoutes();
					serviceState = sState;
					stateChange = true;
				}
			}
			if (stateChange)
				SubsystemJTAPI.instance().setState(getSubsystemState());
			// The timestamp is updated on every call, even when the state did not change.
			lastStateChangeTime = System.currentTimeMillis();
		}

		public int getServiceState() {
			synchronized (TAPIPortGroup.this) {
				return serviceState;
			}
		}

		public String getServiceStateString(int rState) {
			switch (rState) {
			case CTIPORT_RP_IN_SERVICE:
				return "In Service";

			case CTIPORT_RP_OUT_OF_SERVICE:
				return "Out of Service";
			}
			return "";
		}

		public Session createSession() {
			return new Session();
		}

		public boolean isWildCardRoute() {
			if (snumTable == null)
				return false;
			else
				return true;
		}

		public boolean isValidRouteStr(String routeStr) {
			if (routeStr == null) {
				if (jtapiLog.isEnabled(LogLevels.DEBUG))
					jtapiLog.debug((new StringBuilder()).append(
					"isValidRouteStr for route ").append(snum).append(
					"  result:false because routeStr is null").toString());
				return false;
			}
			// Expects a populated snumTable. A route string matches only when its length equals
			// the row count; for example, "1[2-4]X" needs exactly three characters.
			if (routeStr.length() != snumTable.length) {
				if (jtapiLog.isEnabled(LogLevels.DEBUG))
					jtapiLog.debug((new StringBuilder()).append(
					"isValidRouteStr for route ").append(snum).append(
							" testRouteStr: ").append(routeStr).append(
							" result:false because of different length")
							.toString());
				return false;
			}
			// Checking continues after a mismatch so the debug line logs the full result.
			boolean result = true;
			for (int ii = 0; ii < routeStr.length(); ii++)
				if (Character.isDigit(routeStr.charAt(ii))) {
					if (!snumTable[ii][Character.getNumericValue(routeStr.charAt(ii))])
						result = false;
				} else if (routeStr.charAt(ii) == '*') {
					if (!snumTable[ii][10])
						result = false;
				} else if (routeStr.charAt(ii) == '#') {
					if (!snumTable[ii][11])
						result = false;
				} else if (routeStr.charAt(ii) == '+') {
					// '+' matches only in the first position, and only if the pattern starts with
					// '+'.
					if (snumTable[ii][12] && ii == 0)
						continue;
					result = false;
				} else {
					result = false;
				}
			if (jtapiLog.isEnabled(LogLevels.DEBUG))
				jtapiLog.debug((new StringBuilder()).append(
				"isValidRouteStr for route ").append(snum).append(
						" testRouteStr: ").append(routeStr).append(
						" result:").append(result).toString());
			return result;
		}

		protected void printSnumTable(String rpnum) {
			StringBuffer table = new StringBuffer();
			int rows = snumTable.length;
			for (int ii = 0; ii < rows; ii++) {
				boolean r[] = snumTable[ii];
				table.append((new StringBuilder()).append("Row ").append(ii)
						.append(":").toString());
				for (int jj = 0; jj < r.length; jj++)
					table.append((new StringBuilder()).append(
							snumTable[ii][jj]).append(" ").toString());

				table.append("\n");
			}

			if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
				jtapiLog.debug((new StringBuilder()).append("snumTable for ")
				.append(rpnum).append(" is").toString());
				jtapiLog.debug(table.toString());
			}
		}

		protected void populateSnumTable(String snum) {
			Vector tmp = new Vector();
			if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG))
				TAPIPortGroup.jtapiLog.debug((new StringBuilder())
				.append("populateSnumTable called ").append(snum).toString());
			for (int i = 0; i < snum.length(); i++) {
				boolean digits[] = new boolean[13];
				for (int k = 0; k < 13; k++)
					digits[k] = false;

				// ']' and '-' pass this check but are accepted only inside brackets. Outside
				// brackets they reach the final throw.
				int validDigitIdx = "0123456789#*X[]-+".indexOf(snum
						.charAt(i));
				if (validDigitIdx == -1)
					throw new IllegalArgumentException(
							(new StringBuilder())
							.append("Invalid character detected: ")
							.append(snum.charAt(i)).append(
							" for CTI Route Point: ")
							.append(snum).toString());
				// A bracket group fills a single row. For example, "[13*]" sets columns 1, 3 and
				// 10.
				if (snum.charAt(i) == '[') {
					int idx = snum.indexOf(']', i + 1);
					if (idx == -1)
						throw new IllegalArgumentException(
								(new StringBuilder())
								.append("Invalid CTI Route Point: ")
								.append(snum).append(
								" - no ] detected").toString());
					for (int j = i + 1; j < idx; j++)
						if (snum.charAt(j) == '-') {
							// A range needs digits on both sides of '-'. A '-' right after '['
							// fails here because '[' has no numeric value.
							int start = Character.getNumericValue(snum
									.charAt(j - 1));
							int end = Character
							.getNumericValue(snum.charAt(j + 1));
							if (start == -1)
								throw new IllegalArgumentException(
										(new StringBuilder())
										.append(
										"Start of range: ")
										.append(snum.charAt(j - 1))
										.append(" is invalid for CTI Route Point: ")
										.append(snum).toString());
							if (end == -1)
								throw new IllegalArgumentException(
										(new StringBuilder())
										.append(
										"End of range: ")
										.append(snum.charAt(j + 1))
										.append(" is invalid for CTI Route Point: ")
										.append(snum).toString());
							// Only one of these loops runs, unless start equals end, so both
							// "[2-5]" and "[5-2]" set columns 2 through 5.
							for (int m = start; m <= end; m++)
								digits[m] = true;

							for (int m = start; m >= end; m--)
								digits[m] = true;

							// skip the range end; the loop step moves past it
							j++;
						} else if (snum.charAt(j) == 'X')
							throw new IllegalArgumentException(
									(new StringBuilder())
									.append(
											"X is invalid between [] for CTI Route Point: ")
											.append(snum).toString());
						else if (Character.isDigit(snum.charAt(j))) {
							int ii = Character.getNumericValue(snum
									.charAt(j));
							digits[ii] = true;
						} else if (snum.charAt(j) == '*')
							digits[10] = true;
						else if (snum.charAt(j) == '#')
							digits[11] = true;
						else
							throw new IllegalArgumentException(
									(new StringBuilder())
									.append(
											"Invalid character detected: ")
											.append(snum.charAt(j)).append(
													" for CTI Route Point: ")
													.append(snum).toString());

					tmp.addElement(digits);
					// The loop increment then steps past the ']'.
					i = idx;
				} else if (snum.charAt(i) == 'X') {
					// 'X' matches any digit, '*' or '#', but not '+'.
					for (int j = 0; j < 12; j++)
						digits[j] = true;

					tmp.addElement(digits);
				} else if (Character.isDigit(snum.charAt(i))) {
					int ii = Character.getNumericValue(snum.charAt(i));
					digits[ii] = true;
					tmp.addElement(digits);
				} else if (snum.charAt(i) == '*') {
					digits[10] = true;
					tmp.addElement(digits);
				} else if (snum.charAt(i) == '#') {
					digits[11] = true;
					tmp.addElement(digits);
				} else if (snum.charAt(i) == '+' && i == 0) {
					digits[12] = true;
					tmp.addElement(digits);
				} else {
					throw new IllegalArgumentException(
							String.format(
									"Invalid character detected: %c for CTI Route Point: %s at position: %d",
									Character.valueOf(snum.charAt(i)),
									snum, Integer.valueOf(i)));
				}
			}

			// The rows are copied into a fixed array so that snumTable.length equals the pattern's
			// position count.
			snumTable = new boolean[tmp.size()][13];
			for (int i = 0; i < tmp.size(); i++) {
				for (int j = 0; j < 13; j++)
					snumTable[i][j] = ((boolean[]) tmp
					.elementAt(i))[j];

			}

		}

		protected final class Session {

			private Port port;
			long routeEventTime;
			long routeSelectTime;
			com.cisco.executor.Thread routeEventThread;
			boolean bEndRouting;

			private Session() {
				port = null;
				routeEventThread = null;
				bEndRouting = false;
				routeEventTime = 0L;
				routeSelectTime = 0L;
			}

			private Session(Port sessionPort) {
				port = null;
				routeEventThread = null;
				bEndRouting = false;
				port = sessionPort;
				routeEventTime = 0L;
				routeSelectTime = 0L;
			}

			private final boolean clear(Provider provider) {
				release();
				return true;
			}

			final void setPort(Port sessionPort) {
				port = sessionPort;
			}

			/**
			 * Releases the port from the owning route's active set, then detaches it from this
			 * session.
			 */
			protected final void release() {
				TAPIPortGroup.Route.this.release(port);
				port = null;
			}

			public final Port getPort() {
				return port;
			}

			public final Route getRoute() {
				return TAPIPortGroup.Route.this;
			}

		}

	}

    public abstract class InboundRoute extends Route {

        final RouteAddress                 address;
        private final CiscoRouteTerminal   routeTerm;
        final ServiceAddressObserver       addrObs;
        final RouteCallObserver            routeObs;
        private final RouteTerminalObserver termObs;

        /**
         * Every final field is null, so getRouteAddress returns null, and dispose skips observer
         * removal and unregistering.
         */
        private InboundRoute() {
            super();
            snum = null;
            address = null;
            routeTerm = null;
            addrObs = null;
            routeObs = null;
            termObs = null;
            snumTable = null;
        }
        @edu.umd.cs.findbugs.annotations.SuppressWarnings(
                value     = "REC_CATCH_EXCEPTION",
                justification = "Old Code"
                )
        protected InboundRoute(Provider provider, String snum)
            throws WFSubsystemException {
            super(provider);

            //ths code will validate the pattern format for addresses with wildcards like X,[],-,*,#
            if(snum==null){
            	throw new IllegalArgumentException("invalid null CTI Route Point");
            }
            // Upper-casing lets a lower-case x count as the X wildcard. Only X, [, ] and - mark a
            // wildcard. #, *, + and digits are accepted but do not fill the snum table. An empty
            // string passes this check and goes straight to getAddress.
            String dds = snum.toUpperCase();
            boolean containsWildCard = false;
            for(int i=0;i<dds.length(); ++i){
            	char k = dds.charAt(i);
            	if("0123456789#*X[]-+".indexOf(k)==-1){
            		throw new IllegalArgumentException("invalid CTI Route Point: "+snum);
            	}
            	if("X[]-".indexOf(k)!=-1){
            		containsWildCard = true;
            	}
            }
            if(containsWildCard){
            	this.populateSnumTable(dds);
            	this.printSnumTable(snum);
            }
            // snum is assigned only after validation and the snum table are done, so a rejected
            // pattern never becomes this route's number.
            this.snum = snum;

            int numGetAddrFailures = 0 ;
            Address addr = null;
            while (true) {
                try {
                    addr = provider.getAddress(snum);
                    break;
                } catch (InvalidArgumentException e) {
                    ++ numGetAddrFailures;
                    jtapiLog.log("UNABLE_REGISTER_CTIRP", new Object[] { snum, null, e });
                    // The 13th InvalidArgumentException gives up, after 12 sleeps of 2 s, about 24
                    // s. An interrupted sleep gives up at once.
                    if ( numGetAddrFailures > MAX_REGISTRATION_TRIES_CTIPORT_RP ) {
                        throw new WFSubsystemException("Unable to add Observer for CTI Route Point: "+snum, e);
                    }
                    try {
                        jtapiLog.debug("Sleeping 2 secs before getting address");
                        com.cisco.executor.Thread.sleep(ROUTE_POINT_REGISTRATION_INTERVAL);
                    } catch (InterruptedException interruptExp) {
                        if(jtapiLog.isEnabled(com.cisco.log.LogLevels.DEBUG)) {
                            jtapiLog.debug("Unable to register ROUTE: "+snum+", sleep interrupted");
                        }
                        throw new WFSubsystemException("Unable to add Observer for CTI Route Point: "+snum, interruptExp);
                    }
                }
            }

            // Only the fully successful path assigns all the final fields and returns. Every other
            // path ends in a throw, either from the catch or after it.
            try {
                if (addr instanceof RouteAddress) {
                    address = (RouteAddress) addr;
                    Terminal[] terminals = address.getTerminals();
                    if (terminals != null && terminals.length != 0)
                    {
                        // Only the first terminal of the route address is registered and observed.
                        if (terminals[0] instanceof CiscoRouteTerminal)
                        {
                            routeTerm = (CiscoRouteTerminal) terminals[0];
                            int i = 0;
                            int activeAddressingMode;
                            // The addressing mode is worked out once and reused for every retry
                            // below.
                            activeAddressingMode = getOptimalAddressingMode(routeTerm);
                            if (jtapiLog.isEnabled(com.cisco.log.LogLevels.DEBUG))
                            {
                                jtapiLog.debug("Route terminal addressing mode :" +activeAddressingMode);
                            }

                            while(true) {
                                try {
                                    // The algorithIds crypto suites are offered only when SRTP is
                                    // enabled. Otherwise null is passed.
                                    routeTerm.register(null, 0, SubsystemJTAPI.isSRTPEnabled() ? algorithIds: null, activeAddressingMode);
                                    break;
                                } catch ( com.cisco.jtapi.extensions.CiscoRegistrationException excp ) {
                                    // A shut-down provider will not recover, so the failure is
                                    // rethrown at once. The catch below wraps it in
                                    // WFSubsystemException.
                                    if ( provider.getState() == Provider.SHUTDOWN ) {
                                        throw excp;
                                    }

                                    if ( provider.getState() == Provider.IN_SERVICE ) {
                                        i++;
                                    }
                                    // The counter only advances while the provider is IN_SERVICE,
                                    // so failures while it is out of service retry every 5 seconds
                                    // with no limit. The 13th in-service failure is rethrown after
                                    // 12 sleeps of 5 s, about 60 s.
                                    if ( i > MAX_REGISTRATION_TRIES_CTIPORT_RP ) { // abort after 1 minute
                                        throw excp;
                                    }
                                    if ( jtapiLog.isEnabled(com.cisco.log.LogLevels.DEBUG) ) {
                                        String failReason = null;
                                        if ( excp instanceof com.cisco.jtapi.extensions.CiscoJtapiException ) {
                                            com.cisco.jtapi.extensions.CiscoJtapiException jtapiExcp = (com.cisco.jtapi.extensions.CiscoJtapiException) excp;
                                            failReason = jtapiExcp.getErrorName()+"[0x"+Integer.toHexString(jtapiExcp.getErrorCode())+"]="+jtapiExcp.getErrorDescription();
                                        }
                                        jtapiLog.debug(com.cisco.log.LogLevels.DEBUG).append("Sleeping 5 secs to register for CTI Route Point: ")
                                            .append(snum).append(", after getting error ").append(failReason).append(excp).flush();
                                    }
                                    // An InterruptedException from this sleep ends registration
                                    // through the catch below.
                                    com.cisco.executor.Thread.sleep(5*1000); // sleep a few seconds and then re-try
                                }
                            }

                            // Observers are attached and the route is added only after the
                            // terminal registered. A route that reaches addRoute has a registered
                            // terminal with all three observers in place.
                            addrObs = new ServiceAddressObserver(TAPIPortGroup.this, this);
                            address.addObserver(addrObs);
                            routeObs = new RouteCallObserver( TAPIPortGroup.this);
                            address.addCallObserver(routeObs);
                            termObs = new RouteTerminalObserver();
                            routeTerm.addObserver(termObs);
                            addRoute(this);
                            if ( jtapiLog.isEnabled(com.cisco.log.LogLevels.DEBUG) ) {
                            	if(SubsystemJTAPI.isSRTPEnabled()){
                            		jtapiLog.debug("Successfully registered ROUTE with SRTP Mode: "+snum);
                                }else{
                                    jtapiLog.debug(" Successfully registered ROUTE: "+snum);
                                }
                            }
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                String failReason = null;
                if ( e instanceof com.cisco.jtapi.extensions.CiscoJtapiException ) {
                    com.cisco.jtapi.extensions.CiscoJtapiException jtapiExcp = (com.cisco.jtapi.extensions.CiscoJtapiException) e;
                    failReason = jtapiExcp.getErrorName()+"[0x"+Integer.toHexString(jtapiExcp.getErrorCode())+"]="+jtapiExcp.getErrorDescription();
                } else {
                    failReason = e.getMessage();
                }
                jtapiLog.log("UNABLE_REGISTER_CTIRP", new Object[] { snum, failReason, e });
                throw new WFSubsystemException("Unable to add Observer for CTI Route Point: "+snum, e);
            }
            jtapiLog.log("UNABLE_REGISTER_CTIRP", new Object[] { snum, "not a route address", new Exception("not a route address") });
            throw new WFSubsystemException("Could not add observer for CTI Route Point: "+ snum+" since it is not a route address");
        }

        @Override
        protected boolean clear(Provider provider) {
            // A failure to remove the route is ignored, and the route is still reported as
            // cleared.
            try { removeRoute(this) ; } catch (WFSubsystemException e) {}
            return true;
        }

        @Override
        protected void refresh()  throws WFSubsystemException {
            if ( jtapiLog.isEnabled(com.cisco.log.LogLevels.DEBUG) ) {
                jtapiLog.debug("Updating route properties for CTI Route Point: "+snum);
            }
        }

        @Override
        protected void dispose() {
            try {
                // The in-service route count is decreased only for a route whose service state is
                // CTIPORT_RP_IN_SERVICE, so a route that never came into service does not lower it.
                if ( getServiceState() == CTIPORT_RP_IN_SERVICE ) {
                    decrInServiceRoutes();
                }
                removeRoute(this);
                // Observer removal and unregistering are done on a best-effort basis. A failure is
                // logged, and the route has already been removed by then.
                try { // remove observers, etc. - doesn't matter if there's an exception
                    if (address != null ) {
                        try {
                            address.removeObserver(addrObs);
                            address.removeCallObserver(routeObs);
                        } catch (Exception e) {
                            if ( jtapiLog.isEnabled(com.cisco.log.LogLevels.DEBUG) ) {
                                jtapiLog.debug("Exception encountered: "+e);
                            }
                        }
                    }
                    // Both fields are null for a route made with the no-argument constructor, and
                    // then nothing is removed.
                    if (routeTerm != null && termObs != null){ // check that we have valid value
                        routeTerm.removeObserver(termObs);
                        // A terminal registered by another application is left registered.
                        if(routeTerm.isRegisteredByThisApp())
                            routeTerm.unregister();
                    }
                } catch(Exception e) {
                    jtapiLog.log("CTIRP_REMOVE_OBSERVER", new Object[] { getNumberStr(), e });
                }
            } catch (WFSubsystemException e) {
            }
        }

        @Override
        public final String getNumberStr() { return snum; }

        @Override
        protected final RouteAddress getRouteAddress() { return address; }

        /**
         * The route counts as partially in service while no application is bound or it is not
         * ready for a call.
         */
        protected synchronized boolean isInPartialService() { return getApplication() == null || !isReadyForCall(); }

        @Override
        protected final boolean recover() {
            // super.recover() runs first, and its result is returned even if the cleanup below
            // throws.
            boolean retValue = super.recover();
            try {
                if ( jtapiLog.isEnabled(com.cisco.log.LogLevels.XDEBUG) ) {
                    jtapiLog.debug(com.cisco.log.LogLevels.XDEBUG).append("Checking for idle/invalid calls in transfersInProgress map for route ")
                        .append(getNumberStr()).append(", map = ").append(routeObs.transfersInProgress).flush();
                }
                // The key set is copied first so entries can be removed from transfersInProgress
                // while iterating.
                java.util.Set<CiscoCallID> allvalues = new java.util.HashSet<CiscoCallID> (routeObs.transfersInProgress.keySet());
                for (CiscoCallID ciscoCallID : allvalues) {
                    // Only calls whose state is INVALID are dropped. Transfers still in progress
                    // stay in the map.
                    if(ciscoCallID.getCall().getState() == com.cisco.jtapi.extensions.CiscoCall.INVALID) {
                        routeObs.transfersInProgress.remove(ciscoCallID);
                    }
                }
                if ( jtapiLog.isEnabled(com.cisco.log.LogLevels.XDEBUG) ) {
                    jtapiLog.debug(com.cisco.log.LogLevels.XDEBUG).append("After cleanup for idle/invalid calls in transfersInProgress map for route ")
                    .append(getNumberStr()).append(", map = ").append(routeObs.transfersInProgress).flush();
                }
            } catch(Exception exc) {
                jtapiLog.log("RECOVERY_THRD_EXCEPTION", new Object[] { TAPIPortGroup.this.getName(), exc });
            }
            return retValue;
        }

        /**
         * As a synchronous observer, terminalChangedEvent runs on the event delivery thread. The
         * re-registration, which may sleep for about a minute, is handed to queuedExecutor under a
         * key naming this snum so that thread is not held.
         */
        private class RouteTerminalObserver implements CiscoTerminalObserver, CiscoSynchronousObserver {

            @Override
            public void terminalChangedEvent(TermEv[] eventList) {
                for (int i = 0; i < eventList.length; i++)
                {
                    if (eventList[i] instanceof CiscoTermRegistrationFailedEv)
                    {
                        // The event is copied to a final local so the Runnable can capture it.
                        final TermEv termEv = eventList[i];
                        try {
                            // If handing the task to the executor is interrupted, the failure is
                            // only logged, and no re-registration happens for this event.
                            queuedExecutor.execute("TERM_REGISTER_FAILED:"+snum, new Runnable() {
                                @Override
                                public void run() {
                                    if(jtapiLog.isEnabled(com.cisco.log.LogLevels.DEBUG))
                                    {
                                        jtapiLog.debug(com.cisco.log.LogLevels.DEBUG).append(InboundRoute.this).append(" receives CiscoTermRegistrationFailedEv").flush();
                                    }
                                    String err = null;
                                    boolean retry = false;
                                    // Only error code 11 and codes not listed here lead to a
                                    // retry. Codes 6, 7, 8, 10 and 19 are logged and the terminal
                                    // is left unregistered.
                                    switch (((CiscoTermRegistrationFailedEv) termEv).getErrorCode())
                                    {
                                        case 6:
                                            {
                                                err = "Terminal was already registered with media termination type NONE";
                                            }
                                            break;
                                        case 7:
                                            {
                                                err = "Terminal was already registered with media termination type STATIC";
                                            }
                                            break;
                                        case 8:
                                            {
                                                err = "Terminal was already registered with media termination type DYNAMIC";
                                            }
                                            break;
                                        case 10:
                                            {
                                                err = "Terminal was already registered with different media capability";
                                            }
                                            break;
                                        case 11:
                                            {
                                                err = "Terminal registration has got in race condition, will try re-registering it again";
                                                retry=true;
                                            }
                                            break;
                                        case 19:
                                        {
                                            err = "Terminal was registered with different IP Addressing Capability";
                                        }
                                            break;
                                        default:
                                            {
                                                err = "Cisco Terminal Registartion failed Event default case";
                                                retry=true;
                                            }
                                            break;
                                    }

                                    jtapiLog.log("UNABLE_REGISTER_CTIRP", new Object[] {snum, err});

                                    if(retry)
                                    {
                                        int i = 0;
                                        // The retry registers the terminal named in the failure
                                        // event, not the routeTerm field.
                                        CiscoRouteTerminal term = (CiscoRouteTerminal) (((CiscoTermRegistrationFailedEv) termEv).getTerminal());
                                        int activeAddressingMode;
                                        activeAddressingMode = getOptimalAddressingMode(term);
                                        if (jtapiLog.isEnabled(com.cisco.log.LogLevels.DEBUG)) {
                                            jtapiLog.debug("Route terminal addressing mode : "+activeAddressingMode);
                                        }
                                        while (true) {
                                            try {
                                                term.register(null, 0, SubsystemJTAPI.isSRTPEnabled() ? algorithIds: null, activeAddressingMode);
                                                break;
                                            } catch ( PrivilegeViolationException pve )
                                            {
                                                jtapiLog.log("UNABLE_REGISTER_CTIRP", new Object[] {snum, pve.toString(), pve});
                                                return;
                                            }

                                            catch ( CiscoRegistrationException excp )
                                            {
                                                String failReason = null;
                                                if ( excp instanceof com.cisco.jtapi.extensions.CiscoJtapiException ) {
                                                    com.cisco.jtapi.extensions.CiscoJtapiException jtapiExcp = (com.cisco.jtapi.extensions.CiscoJtapiException) excp;
                                                    failReason = jtapiExcp.getErrorName()+"[0x"+Integer.toHexString(jtapiExcp.getErrorCode())+"]="+jtapiExcp.getErrorDescription();
                                                }
                                                // This runs inside the executor, so every give-up
                                                // path logs and returns instead of throwing.
                                                if ( TAPIPortGroup.this.provider.getState() == Provider.SHUTDOWN ) {
                                                    StringBuffer errStr = new StringBuffer("Provider is shutdown, ");
                                                    if ( excp instanceof com.cisco.jtapi.extensions.CiscoJtapiException ) {
                                                        errStr.append(failReason);
                                                    }
                                                    else
                                                    {
                                                        errStr.append(excp.getMessage());
                                                    }
                                                    jtapiLog.log("UNABLE_REGISTER_CTIRP", new Object[] {snum, errStr.toString(), excp});
                                                    return;
                                                }

                                                // This follows the same counting as the constructor:
                                                // only in-service failures count, and giving up
                                                // comes at the 13th.
                                                if ( TAPIPortGroup.this.provider.getState() == Provider.IN_SERVICE ) {
                                                    i++;
                                                }
                                                if ( i > MAX_REGISTRATION_TRIES_CTIPORT_RP ) { // abort after 1 minute
                                                    jtapiLog.log("UNABLE_REGISTER_CTIRP", new Object[] {snum, "exceeds retry limit, error:"+failReason, excp});
                                                    return;
                                                }
                                                if ( jtapiLog.isEnabled(com.cisco.log.LogLevels.DEBUG) ) {
                                                    jtapiLog.debug(com.cisco.log.LogLevels.DEBUG).append("Sleeping 5 secs to re-register for CTI Route point: ")
                                                        .append(snum).append(", after getting error ").append(failReason).append(excp).flush();
                                                }
                                                try {
                                                    com.cisco.executor.Thread.sleep(5*1000); // sleep a few seconds and then re-try
                                                } catch (InterruptedException e) {
                                                    jtapiLog.log("UNABLE_REGISTER_CTIRP", new Object[] {snum, "sleep interrupted", e});
                                                    return;
                                                }
                                            }
                                        }
                                        if (jtapiLog.isEnabled(com.cisco.log.LogLevels.DEBUG))
                                        {
                                        	if(SubsystemJTAPI.isSRTPEnabled())
                                        	{
                                        		jtapiLog.debug().append("Successfully re-registered ROUTE with SRTP Mode: ").append(snum).flush();
                                            }
                                        	else
                                        	{
                                                jtapiLog.debug().append(" Successfully re-registered ROUTE: ").append(snum).flush();
                                            }
                                        }
                                    }
                                }
                            });
                        } catch (InterruptedException e) {
                            jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] { ((CiscoTermRegistrationFailedEv) termEv).getTerminal(), "TERM REGISTER FAILED "
                                    + termEv, e });
                        }
                    }
                }
            }

        }

    }


    /**
     * This route has no CTI route point behind it. It exists so outbound work has a route object
     * to attach to.
     */
    public class OutBoundRoute extends Route {

        private OutBoundRoute() { super(); snum = null; }
        protected OutBoundRoute(Provider provider) {
            super(provider);
            snum = "0000"; // Dummy OutBound Route Point
            // Constructing the route registers it. Both clear and dispose undo this with
            // removeOutBoundRoute.
            addOutBoundRoute(this);
        }

        @Override
        protected boolean clear(Provider provider) {
            removeOutBoundRoute();
            return true;
        }

        @Override
        protected void refresh()  throws WFSubsystemException {
            if ( jtapiLog.isEnabled(com.cisco.log.LogLevels.DEBUG) ) {
                jtapiLog.debug("Updating route properties for Dummy OutBound CTI Route Point: "+snum);
            }
        }

        @Override
        protected void dispose() {
            if ( jtapiLog.isEnabled(com.cisco.log.LogLevels.DEBUG) ) {
                jtapiLog.debug("Removing Dummy OutBound CTI Route Point: "+snum);
            }
            removeOutBoundRoute();
        }

        @Override
        public final String getNumberStr() { return snum; }

        /**
         * Callers must not ask this route for an address. The call always throws.
         */
        @Override
        protected final RouteAddress getRouteAddress() throws WFExecutionException {
            throw new WFExecutionException("Cannot return address from dummy OutBoundRoute");
        }
        @Override
        public java.util.Locale getLocale() { return TAPIPortGroup.systemLocale.getApplicationDefaultLocale(); }

    }

}
