package com.cisco.wf.subsystems.callcontrol;

import EDU.oswego.cs.dl.util.concurrent.ClockDaemon;

import com.cisco.app.Application;
import com.cisco.channel.Channel;
import com.cisco.channel.Group;
import com.cisco.jasmin.Line;
import com.cisco.jasmin.LineListener;
import com.cisco.jasmin.Provider;
import com.cisco.lang.DeadlockError;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.Collections;
import com.cisco.util.SerializableIterator;
import com.cisco.wfapi.subsystem.WFSubsystemException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
  * The class <code>Route</code> is the abstract base of the routes of a call
  * control group. Call control groups extend it with their specific
  * operations. A route keeps track of the ports that are currently active
  * for it.
  */
public abstract class Route
		implements LogLevels, LogRealTimeFailures, Mnemonics
{
	protected Log ccLog = null;

	///////////////////////////////////////////////////////////////////////////
	//	Instance Variables

	/** Line of the Route  */
	protected Line lline;

	/** Route's listener */
	protected AppRoutePointCallListener lineCallListener;

	/** The telephone number (extension) of this Route */
	protected String snum = null;

	/** The provider this Route belongs to */
	protected final Provider provider;

	/** Current state of the Route (2: out of service) */
	private int serviceState = 2;

	/** The ports that are currently active for this Route */
	protected final Set activePorts =
									Collections.synchronizedSet(new HashSet(36));

	/** The call control group this Route belongs to */
	final GenericCallControlGroup gccg ;

	/**
	 * Not to be used: a Route needs a call control group and a provider.
	 *
	 * @throws IllegalArgumentException always
	 */
	Route() {
		snum = null;
		provider = null;
		gccg = null;
		throw new IllegalArgumentException("invalid " + "Route object instantiation: needs parameters");
	}


	/**
	 * Constructs a new empty route. Must assign a call control group and a
	 * provider to the instance, which are immutable until this Route is destroyed.
	 *
	 * @param callGroup Call control group this Route belongs to
	 * @param provider Reference to the telephony facility this Route belongs to
	 *                 and uses
	 *
	 * @throws IllegalArgumentException if provider is null
	 */
	protected Route(GenericCallControlGroup callGroup, Provider provider) {
		gccg = callGroup;
		ccLog = gccg.ccLog;

		// Both the group and the provider are required; the message mentions only the provider.
		if (provider == null || callGroup == null)
			throw new IllegalArgumentException("invalid null provider");

		this.provider = provider;
	}

	/**
	 * Route refresh notification. Depending on cc-group specific implementation,
	 * this request may be forwarded to its ports and/or applications.
	 *
	 * @throws WFSubsystemException if this request failed
	 */
	protected abstract void refresh() throws WFSubsystemException;

	/**
	 * Recovers every port that is active for this Route.
	 */
	protected final void recover()
	{
		// for each active port
		for (Iterator ports = getActivePorts(); ports.hasNext();)
		{
			final Port port = (Port)ports.next();

			Object timerId = null;

			final RecoveryThread recoveryThread =
					gccg.subsystemCC.recoveryThread;

			// Compares runtime classes, so the watchdog is armed for any thread of the recovery
			// thread's class, not just that one instance.
			if (Thread.currentThread().getClass() == recoveryThread.getClass())
			// Recovery thread
			{
				// Arm a watchdog: if recovering this port does not finish within
				// callDeadlockDelay, the port is treated as deadlocked and the
				// recovery thread is obsoleted and restarted.

				final Route route = this;
				// Runs once after callDeadlockDelay unless cancelled further down when the port
				// finishes. It runs on the clock daemon's thread, outside the port lock.
				timerId = gccg.clockDaemon.executeAfterDelay(
					SubsystemCallControl.callDeadlockDelay, new Runnable()
					{
						public void run()
						{
							ccLog.log("DEADLOCK_DETECTED",
									  new Object[] {port.getNumberStr()});
							port.obsolete();
							gccg.subsystemCC.recoveryThread.obsolete();
							route.release(port);
							ccLog.log("RECOVER_ROUTE_POINT", new Object[] {
									  route.getNumberStr(),
									  port.toString(),
									  null,
									  Integer.valueOf(route.getNumActivePorts())
									 });

							// Undone in the DEADLOCK_AVOIDED branch below if the stuck recovery
							// later completes.
							final int deadlocks;
							synchronized (gccg.subsystemCC) {
								deadlocks = ++gccg.subsystemCC.deadlocks;
							}

							// recompute subsystem status
							gccg.subsystemCC.setState(gccg.subsystemCC.getSubsystemState());

							int totalPorts = gccg.subsystemCC.getTotalPorts();

							final String msg = "lost " + deadlocks + " CTI Ports out of " + totalPorts;

							// if too many ports are lost
							if ((totalPorts * SubsystemCallControl.callDeadlockRatio)
									<= deadlocks)
							{
								// fatal error: call control cannot recover from this condition
								ccLog.log("DEADLOCK_THRESH_EXCEEDED",
										  new Object[] {msg});
								// Thrown on the clock daemon's thread, so initRecovery below is
								// skipped and recovery is not restarted.
								throw (new DeadlockError(msg));
							}
							else
							{
								new DeadlockError(msg);
							}

							// restart recovery
							gccg.subsystemCC.initRecovery();
						}
					} );
			}

			// recover the port under its lock
			synchronized (port) {
				// Read before recover() so the log entry shows the IDs the port had before
				// recovery.
				final String origid = port.getIDs();

				// if active, recover it
				if (isActiveFor(port))
				{
					if (ccLog.isEnabled(XDEBUG) && !port.isActive())
					{
						ccLog.debug(XDEBUG).append("route ").append(this).
								append(" is recovering ").append(port).flush();
					}

					if (port.recover(
							false)) // if recovered
					{
						// Released before the log call, so the logged count no longer includes
						// this port.
						release(port);
						port.setServiceState(Channel.IDLE);

						ccLog.log("RECOVER_ROUTE_POINT", new Object[] {
								   snum, port.toString(), origid, Integer.valueOf(getNumActivePorts())
						});
					}
				}
			}

			// the port finished: cancel the watchdog
			if (timerId != null) // if the timer is running
			{
				ClockDaemon.cancel(timerId);

				// Obsolete means the watchdog fired for this port and restarted recovery. The
				// counter it raised is taken back, and this thread stops so the restarted recovery
				// handles the remaining ports.
				if (recoveryThread.isObsolete()) // the watchdog had already fired
				{
					ccLog.log("DEADLOCK_AVOIDED", new Object[] {port.getNumberStr()});

					final int remaining;
					synchronized (gccg.subsystemCC) {
						remaining = --gccg.subsystemCC.deadlocks;
					}

					if (remaining == 0)
					{
						// recompute subsystem status once no deadlock is left
						gccg.subsystemCC.setState(gccg.subsystemCC.getSubsystemState());
					}

					break; // for each active port
				}
			}
		}
	}

	/** Return the call control group this Route belongs to */
	public final GenericCallControlGroup getCallControlGroup()
	{
		return gccg;
	}

	/** Remove the line listener and unregister the line of this Route */
	protected synchronized void deinit(LineListener callRoutePointListener)
    {
        if (ccLog.isEnabled(DEBUG))
            ccLog.debug("Route:deinit- called for line " + snum);

        lline.removeLineListener(callRoutePointListener);

        provider.unregister(snum);
        // Unregistered first; after this, getNumberStr and toString report an empty number.
        snum = "";
    }

	/** Destroy this Route and all of it's local data */
	protected abstract void dispose();

	/**
	 * Route-specific clean-up for the given provider, implemented by the
	 * cc group.
	 *
	 * @param jprov the provider
	 *
	 * @return the result of the cc-group specific implementation
	 */
	protected abstract boolean clear(Provider jprov);

	/**
	 * Return the application default locale of the system.
	 *
	 * @return The locale value
	 *
	 */
	public Locale getLocale()
	{
		return GenericCallControlGroup.systemLocale.getApplicationDefaultLocale();
	}

	/**
	 * Check if this object has the system locale assigned.
	 *
	 * @return <code>true</code> if this Route has system locale
	 *         <code>false</code> otherwise
	 */
	public boolean hasSystemDefaultLocale() {
		return true;
	}

	/**
	 * Return the maximum number of allowed JTAPI sessions for this
	 * route.
	 *
	 * @return the maximum number of allowed sessions for this route
	 */
	public int getMaxSessions() {
		return 0;
	}

	/**
	 * Get the timeout value for receiving acknowledgements of a trigger
	 * event.
	 *
	 * @return the TriggerTimeout value
	 */
	public int getTriggerTimeout() {
		return SubsystemCallControl.triggerTimeout;
	}

	/**
	 * Return the groups assigned to this Route.
	 * This base implementation returns null.
	 *
	 * @return the list of groups for a particular route
	 */
	public synchronized Group[] getGroups() {
		return null;
	}

	/**
	 * Add a group to this Route. This base implementation adds nothing.
	 *
	 * @param newGroup the new group to be added to the Route
	 *
	 * @return <code>false</code>
	 */
	public synchronized boolean addGroup(final Group newGroup) {
		return false;
	}

	/**
	 * Remove the specified group from this Route. This base implementation
	 * removes nothing.
	 *
	 * @param group the group to be removed
	 *
	 * @return <code>false</code>
	 */
	public synchronized boolean removeGroup(final Group group) {
		return false;
	}

	/**
	 * Return info on the groups allowed for this Route.
	 * This base implementation returns null.
	 *
	 * @return the group info instances of this Route
	 */
	public GroupInfo[] getGroupInfo() {
		return null;
	}

	/**
	 * Whether or not this route is ready to take a call.
	 * The criteria are call control specific.
	 * This method is a good candidate for implementation in the cc group.
	 *
	 * @return <code>true</code> if readyForCall
	 *         <code>false</code> otherwise
	 */
	protected synchronized boolean isReadyForCall() {
		return false;
	}

	/**
	 * Adds the port to the active ports list and returns it.
	 *
	 * @param port the port to be added to the active ports list
	 */
	protected Port acquire(Port port) {
		activePorts.add(port);
		return port;
	}

	/** Return whether the given port is active for this route */
	protected boolean isActiveFor(Port port) {
		return activePorts.contains(port);
	}

	/** Return whether this Route accepts registration for port or not */
	protected boolean acceptsFor(Port port)
	{
		// assume as true by default
		return true;
	}

	/**
	 * Removes the port from the active ports list.
	 *
	 * @return <code>true</code> if the port was active
	 */
	protected boolean release(Port port) {
		return activePorts.remove(port);
	}

	/**
	 * Get the number of ports that are currently active for this Route
	 *
	 * @return the number of ports in the activePorts list
	 */
	protected final int getNumActivePorts() {
		return activePorts.size();
	}

	/**
	 * Used for debugging.
	 */
	public String toString() {
		return "TR[num=" + snum + ']';
	}

	////////////////////////////////////////////////////////////////////////

	/** Get the telephone number (extension) of this Route */
	public final String getNumberStr() {
		return snum;
	}

	/** Return the list of ports that are currently active for this Route */
	public final Iterator getActivePorts()
	{
		synchronized (activePorts)
		{
			// The lock is held only while the iterator is built, not while the caller iterates.
			return new SerializableIterator(activePorts.iterator());
		}
	}

	/** Return the application of this Route; null in this base implementation */
	public Application getApplication()
	{
		return null;
	}

	/** Return the application data of this Route; null in this base implementation */
	public ApplicationData getApplicationData()
	{
		return null;
	}

	/**
	 * Changes the group's in-service count under the group lock. A new state of 1 increments it;
	 * any other new state that differs from the current one decrements it. Setting the current
	 * state again does nothing.
	 */
	public void setServiceState(final int state)
	{
		boolean stateChanged = false;

		synchronized (gccg)
		{
			if (serviceState != state)
			{
				if (ccLog.isEnabled(DEBUG))
				{
					ccLog.debug("Route.setServiceState() from " +
								getServiceStateString(serviceState) + " to " +
								getServiceStateString(state) + " for " +
								this.toString());
				}

				// 1: in service
				if (state == 1) {
					gccg.incrInServiceRoutes();
				}
				else gccg.decrInServiceRoutes();

				serviceState = state;
				stateChanged = true;
			}
		}

		// Subsystem state is recomputed after the group lock is released, and only when the state
		// actually changed.
		if (stateChanged) {
			gccg.subsystemCC.setState(gccg.subsystemCC.getSubsystemState());
		}
	}

	public int getServiceState()
	{
		synchronized (gccg)
		{
			return serviceState;
		}
	}

	public String getServiceStateString( final int rState)
	{
		switch (rState)
		{
			case 1:
				return "In Service";
            case 2:
				return "Out of Service";
			default:
				// Any state other than 1 or 2 maps to an empty string.
				return "";
		}
	}
}
