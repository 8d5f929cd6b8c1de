package com.cisco.wf.subsystems.jtapi;
import com.cisco.channel.Channel;
import com.cisco.channel.Group;
import com.cisco.crs.jtapi.JTAPICallControlChannel;
import com.cisco.crs.jtapi.JTAPICallControlGroup;
import com.cisco.crs.jtapi.JTAPITriggerConfig;
import com.cisco.dialog.DialogChannel;
import com.cisco.event.EventQueue;
import com.cisco.jtapi.extensions.CiscoTerminal;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.Collections;
import com.cisco.util.SerializableIterator;
import com.cisco.util.UnmodifiableIterator;
import com.cisco.wfapi.WFSubsystemContainer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import javax.telephony.Terminal;

public abstract class TAPIPortGroup extends JTAPICallControlGroup
			implements LogLevels, LogRealTimeFailures, Mnemonics, LogCTIPortGroupFailures
{
	private static Set triggerAddrs = Collections.synchronizedSet(new HashSet(36));
	static Map<String, JTAPITriggerConfig> dnVsTriggerConfig = Collections.synchronizedMap(new HashMap(36));
	private static int numJTAPITriggers = 0;
	protected static Log jtapiLog;

 	private static WFSubsystemContainer container;
  	private static Map groups = Collections.synchronizedMap(new HashMap(12));

	private static int numDeadlockedCTIPorts = 0;
	/**
	 * One shared instance is reset and refilled on each calculation. getPartialStateCause hands
	 * out this same live object.
	 */
	private static SubsystemJTAPIPartialStateCause partialStateCause = new SubsystemJTAPIPartialStateCause();
	private static boolean partialStateCauseChanged = false;

	//Telephony Data Vectors
	static Vector<RemoteSubsystemJTAPI.RoutePointData> routePointsDataVector = new Vector<RemoteSubsystemJTAPI.RoutePointData>(10);
	static Vector<RemoteSubsystemJTAPI.CallControlGroupData> ccgDataVector = new Vector<RemoteSubsystemJTAPI.CallControlGroupData>(10);
	static Vector<RemoteSubsystemJTAPI.CTIPortData> ctiPortDataVector = new Vector<RemoteSubsystemJTAPI.CTIPortData>(10);
	static RemoteSubsystemJTAPI.SubsystemStateData ssData = new RemoteSubsystemJTAPI.SubsystemStateData();
	Map routes = Collections.synchronizedMap(new HashMap(36));

	/**
	 * Selects cause 4 (ports failed during init) rather than cause 8 when the group is partial
	 * without any partial routes.
	 */
	private boolean partialInit = true;
	private Set failedPorts = new HashSet(36);
	int inServicePorts = 0;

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

						if (ct.getState() == 1) { // In Service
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
							partialStateCause.setCauseCode(15, false);
							partialStateCause.setCauseDetail(15, thisRoute.toString());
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

						if( thisRoute.getServiceState() == 1 ) {
							numInPartialServiceRoutes++;
						}
					}
					if( thisRoute.getServiceState() == 3 ) {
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

				return 3;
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

				return 2;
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

			return 6;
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

}
