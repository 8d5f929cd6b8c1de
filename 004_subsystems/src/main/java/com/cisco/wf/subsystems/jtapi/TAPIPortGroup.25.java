package com.cisco.wf.subsystems.jtapi;

import com.cisco.app.Application;
import com.cisco.app.ApplicationException;
import com.cisco.call.TransferEvent;
import com.cisco.call.TransferEventListener;
import com.cisco.channel.Group;
import com.cisco.channel.Listenable;
import com.cisco.crs.jtapi.JTAPICallControlChannel;
import com.cisco.crs.jtapi.JTAPICallControlGroup;
import com.cisco.executor.ClockDaemon;
import com.cisco.executor.PooledExecutor;
import com.cisco.jtapi.extensions.CiscoSynchronousObserver;
import com.cisco.jtapi.extensions.CiscoTerminalObserver;
import com.cisco.lang.DeadlockError;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.prompt.Playable;
import com.cisco.util.Collections;
import com.cisco.util.SerializableIterator;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.subsystem.WFSubsystemException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import javax.telephony.Provider;
import javax.telephony.callcenter.RouteAddress;
import javax.telephony.callcontrol.CallControlCallObserver;
import javax.telephony.media.MediaCallObserver;

public abstract class TAPIPortGroup extends JTAPICallControlGroup 
implements LogLevels, LogRealTimeFailures, Mnemonics, LogCTIPortGroupFailures
{	
	protected static Log jtapiLog;
	protected static PooledExecutor executor;
	static ClockDaemon clockDaemon;
	private static RecoveryThread recoveryThread;

	private static int numDeadlockedCTIPorts = 0;
	Provider provider;

	public abstract class Route {
		protected String snum;
		private final Provider provider;
		/**
		 * Starts at 3, which getServiceStateString reports as "Out of Service".
		 */
		private int serviceState = 3;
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
					// 1 means in service. Any other new value counts as leaving service.
					if (sState == 1)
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
			case 1:
				return "In Service";

			case 3:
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
			StringBuffer tmp = new StringBuffer();
			int rows = snumTable.length;
			for (int ii = 0; ii < rows; ii++) {
				boolean r[] = snumTable[ii];
				tmp.append((new StringBuilder()).append("Row ").append(ii)
						.append(":").toString());
				for (int jj = 0; jj < r.length; jj++)
					tmp.append((new StringBuilder()).append(
							snumTable[ii][jj]).append(" ").toString());

				tmp.append("\n");
			}

			if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
				jtapiLog.debug((new StringBuilder()).append("snumTable for ")
				.append(rpnum).append(" is").toString());
				jtapiLog.debug(tmp.toString());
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

	public class Port extends JTAPICallControlChannel implements Listenable {

		class InCallObserverImpl implements InCallObserver, CallControlCallObserver,
			CiscoTerminalObserver, MediaCallObserver,
			CiscoSynchronousObserver {

			private boolean answered = false;
			private boolean disconnected = false;
			private boolean aborted = false;
			private boolean transferred = false;
			private boolean cleaned = false;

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
}
