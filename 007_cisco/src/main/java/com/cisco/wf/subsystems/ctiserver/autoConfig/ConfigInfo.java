/*
 * Keeps the configuration state of one client socket: an ACMI configuration state, a team
 * configuration state, event filter flags, and a buffer of events accumulated while a counter is
 * raised. The service, skill group, agent and device getters answer true only when the master
 * event flag is also on. reset drops the buffer and returns non-idle states to ready. setInvalid
 * does the same and then makes the state setters ignore their argument.
 */
package com.cisco.wf.subsystems.ctiserver.autoConfig;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;

public class ConfigInfo implements LogLevels, LogRealTimeFailures, Cloneable {

	/*-----------------------------------------------------------------------------*/
	/* ACMI configuration states and team configuration states. */
	/*-----------------------------------------------------------------------------*/

	public static final int CONFIG_IDLE = 0;
	public static final int CONFIG_READY = 1;
	public static final int CONFIG_KEYEXCHANGE = 2;
	public static final int CONFIG_UPDATE = 3;
	public static final int CONFIG_TEAM_IDLE = 0;
	public static final int CONFIG_TEAM_READY = 1;
	public static final int CONFIG_TEAM_UPDATE = 2;

	// for events filtering
	public static final int SERVICE_MASK = 0x01;
	/**
	 * Each mask is a distinct bit (1, 2, 4, 8), so several can be combined with bitwise OR into
	 * one filter value.
	 */
	public static final int SKILLGROUP_MASK = 0x02;
	public static final int AGENT_MASK = 0x04;
	public static final int DEVICE_MASK = 0x08;

	// Constructor
	public ConfigInfo(Socket s, Log trace) {
		socket = s;
		this.trace = trace;
	}

	/**
	 * Socket
	 */
	public Socket getSocket() {
		return socket;
	}

	public int getConfigState() {
		return config_state;
	}

	/**
	 * Values outside 0 to 3 are rejected even after setInvalid, but a value is stored only while
	 * the object is valid. For example, setConfigState(4) throws, and setConfigState(2) after
	 * setInvalid leaves the state as reset left it.
	 */
	public void setConfigState(int s) {
		if (s < 0 || s > 3)
			throw new IllegalArgumentException("unknown ACMI configuration state");

		if (bValid) {
			config_state = s;
		}
	}

	public int getConfigTeamState() {
		return config_team_state;
	}

	public void setConfigTeamState(int s) {
		if (s < 0 || s > 2)
			throw new IllegalArgumentException("unknown ACMI configuration team state");

		if (bValid) {
			config_team_state = s;
		}
	}

	public void setConfigEventFlag(boolean flag) {
		configEventFlag = flag;
	}

	public boolean getConfigEventFlag() {
		return configEventFlag;
	}

	public void setConfigServiceEventFlag(boolean flag) {
		configServiceEventFlag = flag;
	}

	/**
	 * Service events pass only when both the master flag and the service flag are set, so clearing
	 * the master flag suppresses all four filtered kinds without losing their own settings.
	 */
	public boolean getConfigServiceEventFlag() {
		return (configEventFlag && configServiceEventFlag);
	}

	public void setConfigSkillGroupEventFlag(boolean flag) {
		configSkillGroupEventFlag = flag;
	}

	public boolean getConfigSkillGroupEventFlag() {
		return (configEventFlag && configSkillGroupEventFlag);
	}

	public void setConfigAgentEventFlag(boolean flag) {
		configAgentEventFlag = flag;
	}

	public boolean getConfigAgentEventFlag() {
		return (configEventFlag && configAgentEventFlag);
	}

	public void setConfigDeviceEventFlag(boolean flag) {
		configDeviceEventFlag = flag;
	}

	public boolean getConfigDeviceEventFlag() {
		return (configEventFlag && configDeviceEventFlag);
	}

	public void setAgentTeamConfigEventFlag(boolean flag) {
		configAgentTeamEventFlag = flag;
	}

	public boolean getAgentTeamConfigEventFlag() {
		return (configAgentTeamEventFlag);
	}

	public void setAgentTeamInitialized(boolean flag) {
		agentTeamInitialized = flag;
		trace.debug(XDEBUG4, "agent_team init " + flag);
	}

	public boolean getAgentTeamInitialized() {
		trace.debug(XDEBUG4, "agent_team get init" + agentTeamInitialized);
		return agentTeamInitialized;
	}

	/**
	 * Counts holders of event accumulation. Nothing in this class blocks on or checks the count;
	 * callers read it through getAccumulateSemaphore.
	 */
	public void incrementAccumulateSemaphore() {
		accumulateSemaphore++;
		if (trace.isEnabled(XDEBUG4))
			trace.debug(XDEBUG4, "ConfigInfo: accum semaphore: " + accumulateSemaphore + " for socket " + socket.toString());
	}

	public int getAccumulateSemaphore() {
		return accumulateSemaphore;
	}

	public void decrementAccumulateSemaphore() {
		--accumulateSemaphore;
		if (trace.isEnabled(XDEBUG4))
			trace.debug(XDEBUG4, "ConfigInfo: accum semaphore: " + accumulateSemaphore + " for socket " + socket.toString());
	}

	public ArrayList getAccumulatedEvents() {
		return accumulatedEvents;
	}

	// queue an event; the first one starts a new list and records the time
	public void accumulateEvent(Object event) {
		// A null list is what marks that no accumulation is open, so clearAccumulatedEvents and
		// reset close it by nulling. The start time is in milliseconds from Date.getTime, and the
		// capacity of 10 only sizes the first allocation.
		if (accumulatedEvents == null) {
			accumulatedEvents = new ArrayList(10);
			lastAccumulateTime = (new Date()).getTime();
			if (trace.isEnabled(XDEBUG4))
				trace.debug(XDEBUG4, "ConfigInfo: start accum events at " + (new Date()).toString() + " for socket: " + socket.toString());
		}

		accumulatedEvents.add(event);

		if (trace.isEnabled(XDEBUG4))
			trace.debug(XDEBUG4, "ConfigInfo: accum event: count = " + accumulatedEvents.size() + " for socket: " + socket.toString());
	}

	/**
	 * Long.MAX_VALUE marks that no buffer is open. Unlike reset, this leaves the semaphore count
	 * as it is.
	 */
	public void clearAccumulatedEvents() {
		accumulatedEvents = null;
		lastAccumulateTime = Long.MAX_VALUE;
	}

	/**
	 * Non-idle states fall back to ready: CONFIG_UPDATE (3) or CONFIG_KEYEXCHANGE (2) become
	 * CONFIG_READY (1), and a team state of 2 becomes 1, while idle states stay 0. These writes
	 * bypass bValid.
	 */
	public void reset() {
		if (config_state != CONFIG_IDLE) {
			config_state = CONFIG_READY;
		}
		if (config_team_state != CONFIG_TEAM_IDLE) {
			config_team_state = CONFIG_TEAM_READY;
		}
		accumulatedEvents = null;
		accumulateSemaphore = 0;
		lastAccumulateTime = Long.MAX_VALUE;
	}

	/**
	 * reset runs before bValid is cleared, so the states are first reduced to idle or ready and
	 * then frozen against later setters.
	 */
	public void setInvalid() {
		reset();
		bValid = false;
	}

	public long getLastAccumulateTime() {
		return lastAccumulateTime;
	}

	/**
	 * Object.clone makes a shallow copy, so the clone shares the socket, the trace log and the
	 * accumulated event list with the original.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/* privates: */
	private Log trace = null;

	private Socket socket = null;
	private boolean configEventFlag = false;
	private boolean configServiceEventFlag = false;
	private boolean configSkillGroupEventFlag = false;
	private boolean configAgentEventFlag = false;
	private boolean configDeviceEventFlag = false;
	private boolean configAgentTeamEventFlag = false;

	private volatile int config_state = CONFIG_IDLE;
	private volatile int config_team_state = CONFIG_TEAM_IDLE;
	private volatile int accumulateSemaphore = 0;
	private volatile ArrayList accumulatedEvents = null;
	private volatile long lastAccumulateTime = Long.MAX_VALUE;
	private volatile boolean bValid = true;
	private volatile boolean agentTeamInitialized = false;

}// ConfigInfo()
