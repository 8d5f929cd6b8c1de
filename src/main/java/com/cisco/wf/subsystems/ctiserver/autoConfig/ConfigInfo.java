package com.cisco.wf.subsystems.ctiserver.autoConfig;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;

/**
 * This class is used to house information about the state of the configuration
 * operation that is in progress.  The state information is used by the Auto Config
 * class to determine what it has left to do and when it is finished.
 */

public class ConfigInfo implements LogLevels, LogRealTimeFailures, Cloneable 
{
	/** Reset Auto Config state to this when there is nothing left to do.
	 */
	public static final int CONFIG_IDLE = 0;
	/**
	 * These states run 0 through 3. setConfigState rejects anything outside that range, so adding
	 * a state means widening its check.
	 */
	public static final int CONFIG_READY = 1;
	public static final int CONFIG_KEYEXCHANGE = 2;
	public static final int CONFIG_UPDATE = 3;
	
	/**
	 * The team states run 0 through 2 and are checked separately in setConfigTeamState. They reuse
	 * the same numbers as the config states but are kept in a different field.
	 */
	public static final int CONFIG_TEAM_IDLE = 0;
	public static final int CONFIG_TEAM_READY = 1;
	public static final int CONFIG_TEAM_UPDATE = 2;

	/**
	 * Each mask is a distinct single bit, so masks can be OR'd together and tested independently.
	 */
	public final static int SERVICE_MASK = 0x0001;
	public final static int SKILLGROUP_MASK = 0x0002;
	public final static int AGENT_MASK = 0x0004;
	public final static int DEVICE_MASK = 0x0008;

	
	
	/**
	 * Constructor
	 */
	public ConfigInfo(Socket s, Log trace)
	{
		// The socket is printed in debug output by the accumulate methods. A null socket throws
		// there once XDEBUG4 is enabled.
		socket = s;
		this.trace = trace;
	}

	/**
	 * Returns the key information.
	 */
	public Socket getSocket()
	{
		return(socket);
	}

	/**
	 * This is to enable the resolving of Configuration Service Events
	 * occurring halfway through the Auto Configuration operation.
	 */
	public int getConfigState()
	{
		return(config_state);
	}

	/**
	 * This is only a routine to record the current state of the Config operation.
	 * it does not automatically start or stop the process.
	 * '@param state @In the state that Auto Configuration is in. 
	 */
	public void setConfigState(int state)
	{
		// The range check runs before the bValid test, so an out-of-range state throws even after
		// setInvalid(). A valid state on an invalid object is silently ignored.
		if((state < 0) || (state > 3))
		{
			throw(new IllegalArgumentException("unknown ACMI configuration state"));
		}

		  /*
		  ** Don't let this become valid again.
		  */  
		if(bValid)
		{
			config_state = state;
		}

	}

	public int getConfigTeamState()
	{
		return(config_team_state);
	}

	public void setConfigTeamState(int state)
	{
		// As with setConfigState, an out-of-range value throws whether or not this object is still
		// valid.
		if((state < 0) || (state > 2))
		{
			throw(new IllegalArgumentException("unknown ACMI configuration team state"));
		}

		/*
		** Don't let this become valid again.
		*/
		if(bValid)
		{
			config_team_state = state;
		}
	}  /*  setConfigTeamState  */

	/**
	 * Sets a flag which is set/unset or turned on/off by the Config process
	 * to indicate whether a particular event will be handled or ignored.
	 * @param flag <i>@In</i> Whether to start handling events or not.
	 *
	 */
	public void setConfigEventFlag (boolean flag)
	{
		configEventFlag = flag;
	}  /*  setConfigEventFlag */

	/**
	 * Returns a flag which is set/unset or turned on/off by the Config process
	 * to indicate whether a particular event will be handled or ignored.
	 * This flag only includes events which may be turned off.  It does not include
	 * the chores events which must be processed.
	 * @return	Whether <code>true</code> if message is being processed and
	 *	<code>false</code> if it is being ignored.
	 */
	public boolean getConfigEventFlag ()
	{
		return(configEventFlag);
	}  /*  getConfigEventFlag */

	/**
	 * Sets a flag which is set/unset or turned on/off by the Config process
	 * to indicate whether a particular event will be handled or ignored.
	 * @param flag <i>@In</i> Whether to start handling Service events or not.
	 */
	public void setConfigServiceEventFlag (boolean flag)
	{
		configServiceEventFlag = flag;
	}  /*  setConfigServiceEventFlag */

	/**
	 * Returns a flag which is set/unset or turned on/off by the Config process
	 * to indicate whether a particular event will be handled or ignored.
	 * This flag only includes events which may be turned off.  It does not include
	 * the chores events which must be processed.
	 * @return	  Whether <code>true</code> if message is being processed and
	 *	<code>false</code> if it is being ignored.
	 */
	public boolean getConfigServiceEventFlag ()
	{
		// Every typed getter ANDs its own flag with the master configEventFlag. Turning the master
		// off hides all types, and turning it back on restores each type's earlier setting, since
		// the setters store only their own flag.
		return(configEventFlag && (configServiceEventFlag));
	}  /*  getConfigServiceEventFlag */

	/**
	 * Sets a flag which is set/unset or turned on/off by the Config process
	 * to indicate whether a particular event will be handled or ignored.
	 * @param flag <i>@In</i> Whether to start handling SkillGroup events or not.
	 */
	public void setConfigSkillGroupEventFlag (boolean flag)
	{
		configSkillGroupEventFlag = flag;
	}  /*  setConfigSkillGroupEventFlag */

	/**
	 * Returns a flag which is set/unset or turned on/off by the Config process
	 * to indicate whether a particular event will be handled or ignored.
	 * This flag only includes events which may be turned off.  It does not include
	 * the chores events which must be processed.
	 * @return	  Whether <code>true</code> if message is being processed and
	 *	<code>false</code> if it is being ignored.
	 */
	public boolean getConfigSkillGroupEventFlag ()
	{
		return(configEventFlag && (configSkillGroupEventFlag));
	}  /*  getConfigSkillGroupEventFlag */

	/**
	 * Sets a flag which is set/unset or turned on/off by the Config process
	 * to indicate whether a particular event will be handled or ignored.
	 * @param flag <i>@In</i> Whether to start handling Agent events or not.
	 */
	public void setConfigAgentEventFlag (boolean flag)
	{
		configAgentEventFlag = flag;
	}  /*  setConfigAgentEventFlag */

	/**
	 * Returns a flag which is set/unset or turned on/off by the Config process
	 * to indicate whether a particular event will be handled or ignored.
	 * This flag only includes events which may be turned off.  It does not include
	 * the chores events which must be processed.
	 * @return	  Whether <code>true</code> if message is being processed and
	 *	<code>false</code> if it is being ignored.
	 */
	public boolean getConfigAgentEventFlag ()
	{
		return(configEventFlag && (configAgentEventFlag));
	}  /*  getConfigAgentEventFlag */

	/**
	 * Sets a flag which is set/unset or turned on/off by the Config process
	 * to indicate whether a particular event will be handled or ignored.
	 * @param flag <i>@In</i> Whether to start handling Device events or not.
	 */
	public void setConfigDeviceEventFlag (boolean flag)
	{
		configDeviceEventFlag = flag;
	}  /*  setConfigDeviceEventFlag */

	/**
	 * Returns a flag which is set/unset or turned on/off by the Config process
	 * to indicate whether a particular event will be handled or ignored.
	 * This flag only includes events which may be turned off.  It does not include
	 * the chores events which must be processed.
	 * @return	  Whether <code>true</code> if message is being processed and
	 *	<code>false</code> if it is being ignored.
	 */
	public boolean getConfigTerminalEventFlag ()
	{
		return(configEventFlag && (configTerminalEventFlag));
	}  /*  getConfigTerminalEventFlag */


	/**
	 * Sets a flag which is set/unset or turned on/off by the Config process
	 * to indicate whether a particular event will be handled or ignored.
	 * @param flag <i>@In</i> Whether to start handling Terminal events or not.
	 */
	public void setConfigTerminalEventFlag (boolean flag)
	{
		configTerminalEventFlag = flag;
	}  /*  setConfigTerminalEventFlag */

	/**
	 * Returns a flag which is set/unset or turned on/off by the Config process
	 * to indicate whether a particular event will be handled or ignored.
	 * This flag only includes events which may be turned off.  It does not include
	 * the chores events which must be processed.
	 * @return	  Whether <code>true</code> if message is being processed and
	 *	<code>false</code> if it is being ignored.
	 */
	public boolean getConfigDeviceEventFlag ()
	{
		return(configEventFlag && (configDeviceEventFlag));
	}  /*  getConfigDeviceEventFlag */


	/**
	 * Sets a flag which is set/unset or turned on/off by the Config process
	 * to indicate whether a particular event will be handled or ignored.
	 * @param flag <i>@In</i> Whether to start handling AgentTeam events or not.
	 */
	public void setAgentTeamConfigEventFlag (boolean flag)
	{
		configAgentTeamEventFlag = flag;
	}  /*  setAgentTeamConfigEventFlag */

	/**
	 * Returns a flag which is set/unset or turned on/off by the Config process
	 * to indicate whether a particular event will be handled or ignored.
	 * This flag only includes events which may be turned off.  It does not include
	 * the chores events which must be processed.
	 * @return	  Whether <code>true</code> if message is being processed and
	 *	<code>false</code> if it is being ignored.
	 */
	public boolean getAgentTeamConfigEventFlag ()
	{
		// Unlike the other typed getters, this one does not consult the master configEventFlag.
		return( configAgentTeamEventFlag);
	}  /*  getAgentTeamConfigEventFlag */

	/**
	 * Keeps track of whether AgentTeam configuration has been done for this
	 * socket yet. 
	 * @param flag <i>@In</i> Whether AgentTeam configuration has been done.
	 */
	public void setAgentTeamInitialized(boolean flag)
	{
		agentTeamInitialized = flag;
		trace.debug(XDEBUG4,"agent_team init "+flag);
	}

	/**
	 * Keeps track of whether AgentTeam configuration has been done for this
	 * socket yet. 
	 * @return Whether AgentTeam configuration has been done.
	 */
	public boolean getAgentTeamInitialized()
	{
		trace.debug(XDEBUG4,"agent_team get init"+agentTeamInitialized);
		return agentTeamInitialized;
	}
  


	/**
   * Accumulation is turned on by some routines which can result in
	 * Configuration events.  This happens so we can fix initial indexes for all objects that 
	 * have config events that arrived during the initial CTI Link Status retrieval.
   */
	public void incrementAccumulateSemaphore()
	{
		// Calls must be paired with decrementAccumulateSemaphore(). Only a positive count means
		// accumulation is on, and nothing here keeps the count from going below zero.
		accumulateSemaphore++;
		if (trace.isEnabled(XDEBUG4)) 
		{
			trace.debug(XDEBUG4, "ConfigInfo: accum semaphore: " +
										accumulateSemaphore + " for socket " + 
										socket.toString());
		}
	}

	/**
	 * Returns the accumulation semaphore count.  A positive count
	 * implies that accumulation is on.
	 */
	public int getAccumulateSemaphore()
	{
		return(accumulateSemaphore);
	}

	/**
	 * Decrements the accumulation semaphore count.
	 */
	public void decrementAccumulateSemaphore()
	{
		accumulateSemaphore--;
		if (trace.isEnabled(XDEBUG4)) 
		{
			trace.debug(XDEBUG4, "ConfigInfo: accum semaphore: " +
										accumulateSemaphore + " for socket " + 
										socket.toString());
		}
	}

	/**
	 * Returns the list of Configuration Events that were accumulated during
	 * GetLink Status processing.  These events are retrieved after everything is done
	 * so they can be resolved with respect to the index id retrieved for the
	 * objects represented by the events.
	 */
	public ArrayList getAccumulatedEvents()
	{
		// This is null when nothing has been accumulated since the last clear or reset. Otherwise
		// it is the live list, not a copy.
		return(accumulatedEvents);
	}

	/**
	 * This records a configuration event that occurred during MR
	 * link start ups.  Later these can be retrieved and resolved
	 * so that initial indexes can be established for all objects.
	 * @param event @In The event to be accumulated.
	 */
	public void accumulateEvent(Object event)
	{
		// The list is created lazily on the first event. lastAccumulateTime records only that
		// first event, in milliseconds since the epoch, and is not moved by later events.
		if (accumulatedEvents == null)
		{
			accumulatedEvents = new ArrayList(10);
			lastAccumulateTime = new Date().getTime();
			if (trace.isEnabled(XDEBUG4)) 
			{
				trace.debug(XDEBUG4, "ConfigInfo: start accum events at "+
											new Date().toString() + " for socket: " + 
											socket.toString());
			}
		}

		accumulatedEvents.add(event);
		if (trace.isEnabled(XDEBUG4)) 
		{
			trace.debug(XDEBUG4, "ConfigInfo: accum event: count = "+
										accumulatedEvents.size() + " for socket: " + 
										socket.toString());
		}
	}  /*  accumulateEvent  */

	/**
	 * This clears the accumulated events and turns the accumulator off. This is
	 * called after events are retrieved and finished up by the caller.
	 */
	public void clearAccumulatedEvents()
	{
		accumulatedEvents = null;
		// Long.MAX_VALUE is the same value the field starts with, meaning no accumulation is in
		// progress.
		lastAccumulateTime = Long.MAX_VALUE;
	}

	/**
	 * This is the catch all at the end of the final Agent connect operation to
	 * let this object know that it can start accepting ACMI events again.  i.e.
	 * might as well have been called resetOperation().
	 */
	public void reset()
	{
		// An active state falls back to READY, while IDLE stays IDLE. reset() writes the fields
		// directly, so it works even after bValid is false. It leaves the event flags and
		// agentTeamInitialized untouched.
		if (config_state != CONFIG_IDLE)
		{
			config_state = CONFIG_READY;
		}

		if (config_team_state != CONFIG_TEAM_IDLE)
		{
			config_team_state = CONFIG_TEAM_READY;
		}

		accumulatedEvents = null;
		// The count is forced to zero regardless of how many increments are still outstanding.
		accumulateSemaphore = 0;
		lastAccumulateTime = Long.MAX_VALUE;
	}  /* reset  */

	/**
	 * This is a catch for all activities leading up to the removal of this
	 * facility from the Control Blocks.  Once invalid, the configuration
	 * states can no longer be changed.
	 */
	public void setInvalid()
	{
		reset();
		// After this, setConfigState and setConfigTeamState no longer change anything. Nothing
		// here sets bValid back to true.
		bValid = false;
	}

	/**
	 * This routine is for the convenience of the caller.
	 */
	public long getLastAccumulateTime()
	{
		return lastAccumulateTime;
	}
	  
	/**
	 * Performs a shallow copy of this object.
	 */
	public Object clone()
	{
		// The copy is shallow, so it shares socket, trace and any existing accumulatedEvents list
		// with the original. Events added through one appear in the other until either side clears
		// or resets its reference.
		Object obj = null;
		try
		{
			obj = super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// This should never happen since this class implements Cloneable
			obj = null;
		}

		return(obj);
	}  /*  clone  */



	private Log trace = null;

	private Socket socket = null;
	private boolean configEventFlag = false;
	private boolean configServiceEventFlag = false;
	private boolean configSkillGroupEventFlag = false;
	private boolean configAgentEventFlag = false;
	private boolean configDeviceEventFlag = false;
	private boolean configTerminalEventFlag = false;
	private boolean configAgentTeamEventFlag = false;
	/**
	 * The state and accumulation fields are volatile, but the event flags are plain fields.
	 */
	private volatile int config_state = CONFIG_IDLE;
	private volatile int config_team_state = CONFIG_TEAM_IDLE;

	private volatile int accumulateSemaphore = 0;
	private volatile ArrayList accumulatedEvents = null;
	private volatile long lastAccumulateTime = Long.MAX_VALUE;
	/* Once this has been invalidated then its too late to become valid again.
	*/
	private volatile boolean bValid = true;
	/**
	  * Flag to swap skip/Acquire the MR AgentTeam associate with this MR socket.
	  */
	private volatile boolean agentTeamInitialized = false;


}
