/*
 * Lazily creates one shared object that answers configuration lookups by reading the resource
 * manager, the application registry, call trigger and call control group configuration, and the
 * real-time data manager. Lookups that call the configuration APIs catch failures, log
 * AUTO_CONFIG_ERROR with a stack trace and return null. The exception is the all-route-point and
 * all-port-group lookups, which return an empty array when nothing is configured. Team lookups
 * build ConfigTeamData objects whose members come from getAgentTeamData, which adds a current
 * state and duration only for entries passed with member type primary supervisor.
 */
package com.cisco.wf.subsystems.ctiserver.autoConfig;

import com.cisco.app.Application;
import com.cisco.app.ApplicationCfg;
import com.cisco.call.CallApplicationTriggerConfig;
import com.cisco.call.CallControlGroupConfig;
import com.cisco.config.Config;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.admin.iaq.EventServiceDeskData;
import com.cisco.wf.reporting.IAQRealTimeDataManager;
import com.cisco.wf.subsystems.ctiserver.CRACTIServer;
import com.cisco.wf.subsystems.ctiserver.Mnemonics;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

class CRSCTIConfiguration implements LogLevels, LogRealTimeFailures, Mnemonics {

	// prevent external construction
	private CRSCTIConfiguration() {

		// The resource manager, the real-time data manager and the trace log are captured once
		// here; any exception thrown while doing so is caught by instance().
		rmcmCfg = RsrcMgr.instance();

		// non-config data
		rtDataMgr = IAQRealTimeDataManager.instance();
		trace = CRACTIServer.instance().getTraceObject();

	}// CRSCTIConfiguration()

	/**
	 * instance
	 */
	static synchronized CRSCTIConfiguration instance() {

		// Synchronized so that concurrent first calls build only one object. If construction
		// fails, the failure is logged, null is returned and config_data stays null, so the next
		// call tries again.
		if (config_data == null) {
			try {
				config_data = new CRSCTIConfiguration();
			} catch (Exception e) {
				Log trace = CRACTIServer.instance().getTraceObject();
				trace.log("CTI_SERVER_INIT_FAILED",
						new Object[] { "CTI Server: Unable to create a CRSCTIConfiguration instance." });
				return (null);
			}
		}
		return (config_data);
	}// instance()

	/** application */
	ApplicationCfg getApplication(String AppName) {
		if (trace.isEnabled(XDEBUG))
			trace.debug(XDEBUG, "CRSCTIConfiguration.getApplication: " + AppName);

		try {
			// Any exception from the lookup or from getCfg is logged and turned into a null
			// result.
			return Application.getApplication(AppName).getCfg();

		} catch (Exception e) {
			trace.log("AUTO_CONFIG_ERROR", new Object[] { "CRSCTIConfiguration.getApplication: unable to get application." });
			CRACTIServer.printStackTrace(e);
			return null;
		}

	}// getApplication()

	/** applications */
	ArrayList getAllApplication() {
		if (trace.isEnabled(XDEBUG))
			trace.debug(XDEBUG, "CRSCTIConfiguration.getAllApplication");

		try {
			// Each registered application is copied into a ConfigApplicationData with oldId and
			// change left at 0. An exception partway through discards the partial list and returns
			// null.
			java.util.Iterator eApps = Application.getApplications();

			final java.util.ArrayList appList = new java.util.ArrayList(10);
			while (eApps.hasNext()) {
				ApplicationCfg cfg = ((com.cisco.app.Application) eApps.next()).getCfg();
				ConfigApplicationData ca = new ConfigApplicationData(cfg.getName(), cfg.getId(), cfg.getMaxSessions(),
						cfg.getDescription());

				appList.add(ca);
			}// while
			return appList;

		} catch (Exception e) {
			trace.log("AUTO_CONFIG_ERROR", new Object[] { "CRSCTIConfiguration.getAllApplication: unable to get applications." });
			CRACTIServer.printStackTrace(e);
			return null;
		}
	}// getAllApplication()

	/** CSQ */
	EventServiceDeskData getCSQ(int csqID) {
		if (trace.isEnabled(XDEBUG))
			trace.debug(XDEBUG, "CRSCTIConfiguration.getCSQ: " + csqID);

		return rmcmCfg.getEsdDataFromDir(csqID);

	}// getCSQ()

	/** getAllCSQ */
	Collection getAllCSQ() {
		if (trace.isEnabled(XDEBUG))
			trace.debug(XDEBUG, "CRSCTIConfiguration.getAllCSQ");

		return rmcmCfg.getEsds();

	}// getAllCSQ()

	/** agent */
	Agent getAgent(String AgentID) {
		if (trace.isEnabled(XDEBUG))
			trace.debug(XDEBUG, "CRSCTIConfiguration.getAgent: " + AgentID);

		com.cisco.wf.subsystems.rmcm.Agent agt = null;

		// Returns null unless the resource exists, is an Agent and is not marked deleted.
		com.cisco.wf.subsystems.rmcm.Resource rsrc = rmcmCfg.getResource(AgentID);
		if ((rsrc != null) && (rsrc instanceof com.cisco.wf.subsystems.rmcm.Agent)) {
			if (!((com.cisco.wf.subsystems.rmcm.Agent) rsrc).isDeleted())
				agt = (com.cisco.wf.subsystems.rmcm.Agent) rsrc;
		}

		return agt;

	}// getAgent()

	/** agents */
	Iterator getAllAgent() {
		if (trace.isEnabled(XDEBUG))
			trace.debug(XDEBUG, "CRSCTIConfiguration.getAllAgent");

		// A HashSet drops repeated entries and keeps no fixed order. The returned iterator walks
		// this new set, so later changes in the resource manager do not show through it.
		HashSet agts = new HashSet();

		Iterator iter = rmcmCfg.getAllRsrc();
		while (iter.hasNext()) {
			Object o = iter.next();
			if (o != null && o instanceof com.cisco.wf.subsystems.rmcm.Agent) {
				com.cisco.wf.subsystems.rmcm.Agent agt = (com.cisco.wf.subsystems.rmcm.Agent) o;
				if (!agt.isDeleted())
					agts.add(o);
			}
		}

		return agts.iterator();

	}// getAllAgent()

	/** Route Point */
	CallApplicationTriggerConfig getRoutePoint(String rpName) {
		if (trace.isEnabled(XDEBUG))
			trace.debug(XDEBUG, "CRSCTIConfiguration.getRoutePoint: " + rpName);

		CallApplicationTriggerConfig rp = null;

		try {
			// Only the first trigger returned for the name is used. No match, a result of another
			// type, or an exception all give null.
			Config rps[] = CallApplicationTriggerConfig.getAllCallAppTriggers(rpName);
			if ((rps != null) && (rps.length > 0) && ((Object) rps[0] instanceof CallApplicationTriggerConfig))
				rp = (CallApplicationTriggerConfig) (Object) rps[0];

		} catch (Exception e) {
			trace.log("AUTO_CONFIG_ERROR", new Object[] { "CRSCTIConfiguration.getRoutePoint: unable to get RoutePoint." });
			CRACTIServer.printStackTrace(e);
		}

		return rp;

	}// getRoutePoint()

	/** Route Points */
	Config[] getAllRoutePoint() {
		if (trace.isEnabled(XDEBUG))
			trace.debug(XDEBUG, "CRSCTIConfiguration.getAllRoutePoint");

		// ConfigNotFoundException yields an empty array, while any other exception is logged and
		// yields null, so callers can tell "no route points" apart from a failed lookup.
		try {
			return CallApplicationTriggerConfig.getAllCallAppTriggers();

		} catch (ConfigNotFoundException e) {
			return new Config[0];

		} catch (Exception e) {
			trace.log("AUTO_CONFIG_ERROR", new Object[] { "CRSCTIConfiguration.getRoutePoint: unable to get all RoutePoints." });
			CRACTIServer.printStackTrace(e);
		}

		return null;

	}// getAllRoutePoint()

	/** CTI Port */
	CallControlGroupConfig getCTIPortGroup(int groupID) {
		if (trace.isEnabled(XDEBUG))
			trace.debug(XDEBUG, "CRSCTIConfiguration.getCTIPortGroup: " + groupID);

		CallControlGroupConfig gd = null;

		try {
			// On failure gd stays null and is returned after logging.
			gd = CallControlGroupConfig.getCallControlGroup(groupID);

		} catch (Exception e) {
			trace.log("AUTO_CONFIG_ERROR", new Object[] { "CRSCTIConfiguration.getCTIPortGroup: unable to get cti port." });
			CRACTIServer.printStackTrace(e);
		}

		return gd;

	}// getCTIPortGroup()

	/** CTI Ports */
	Config[] getAllCTIPortGroup() {
		if (trace.isEnabled(XDEBUG))
			trace.debug(XDEBUG, "CRSCTIConfiguration.getAllCTIPortGroup");

		// Same split as getAllRoutePoint: an empty array when nothing is found, null on any other
		// error.
		try {
			return CallControlGroupConfig.getAllCallControlGroups();

		} catch (ConfigNotFoundException e) {
			return new Config[0];

		} catch (Exception e) {
			trace.log("AUTO_CONFIG_ERROR", new Object[] { "CRSCTIConfiguration.getAllCTIPortGroup: unable to get cti ports." });
			CRACTIServer.printStackTrace(e);
		}

		return null;

	}// getAllCTIPortGroup()

	/** Team */
	ConfigTeamData getTeam(int team_id) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "CRSCTIConfiguration.getTeam = " + team_id);
		}

		// Returns null for an unknown team id. Members are collected in a fixed order: agents,
		// then CSQ entries, then the primary supervisor, then secondary supervisors; entries whose
		// id is null are skipped.
		com.cisco.wf.subsystems.rmcm.AgentTeam agent_team = rmcmCfg.getTeamMgr().getTeam(team_id);

		if (agent_team == null) {
			return null;
		}

		Vector atd = new Vector();

		Object agents[] = agent_team.getAgents();
		Object csqs[] = agent_team.getCSQs();
		ConfigAgentTeamData data = null;

		for (int j = 0; j < agents.length; j++) {
			// Regular agents are passed with memberType PRIMARY_SUPERVISOR, so each one gets its
			// current state and time in state from getAgentTeamData.
			data = getAgentTeamData((String) agents[j], ConfigAgentTeamData.REGULAR_AGENT, ConfigAgentTeamData.PRIMARY_SUPERVISOR);
			if (data != null) {
				atd.add(data);
			}
		}

		for (int k = 0; k < csqs.length; k++) {
			// CSQ entries are cast to String and tagged TEMPORARY_AGENT for both arguments, so
			// they take the short constructor and carry no state.
			data = getAgentTeamData((String) csqs[k], ConfigAgentTeamData.TEMPORARY_AGENT, ConfigAgentTeamData.TEMPORARY_AGENT);
			if (data != null) {
				atd.add(data);
			}
		}

		data = getAgentTeamData(agent_team.getPrimarySupervisor(), ConfigAgentTeamData.PRIMARY_SUPERVISOR, ConfigAgentTeamData.PRIMARY_SUPERVISOR);
		if (data != null) {
			atd.add(data);
		}

		Object secd_supervisor[] = agent_team.getSecondarySupervisors();
		for (int j = 0; j < secd_supervisor.length; j++) {
			// Secondary supervisors keep SECONDARY_SUPERVISOR as their agent type but still get
			// the state lookup through memberType PRIMARY_SUPERVISOR.
			data = getAgentTeamData((String) secd_supervisor[j], ConfigAgentTeamData.SECONDARY_SUPERVISOR, ConfigAgentTeamData.PRIMARY_SUPERVISOR);
			if (data != null) {
				atd.add(data);
			}
		}

		return new ConfigTeamData(agent_team.getTeamID(), agent_team.getTeamName(), atd);

	}// getTeam()

	/** Teams */
	ConfigTeamData[] getAllTeam() {
		if (trace.isEnabled(XDEBUG))
			trace.debug(XDEBUG, "CRSCTIConfiguration.getAllTeam");

		ConfigTeamData team_data[] = null;
		// The array is sized from the collection before iterating, so three teams give three slots
		// filled in iteration order. A null collection gives a null result, not an empty array.
		Collection agent_teams = rmcmCfg.getTeamMgr().getAllTeams();
		if (agent_teams != null) {
			team_data = new ConfigTeamData[agent_teams.size()];
			Iterator iter = agent_teams.iterator();
			int i = 0;
			while (iter.hasNext()) {
				team_data[i] = getTeam(((com.cisco.wf.subsystems.rmcm.AgentTeam) iter.next()).getTeamID());
				i++;
			}
		}

		return team_data;

	}// getAllTeam()

	/** teamagent */
	ConfigAgentTeamData getAgentTeamData(String agent_id, int agent_type, int memberType) {
		if (trace.isEnabled(XDEBUG)) {
			trace.debug(XDEBUG, "CRSCTIConfiguration.getAgentTeamData = " + agent_id + " agent type = " + agent_type + " member type = " + memberType);
		}
		// A null id yields null, which getTeam uses to skip the member.
		if (agent_id == null) {
			return null;
		}

		// Only this member type triggers a state lookup, and it needs both managers to be present;
		// otherwise null is returned.
		if (memberType == ConfigAgentTeamData.PRIMARY_SUPERVISOR) {
			if (rmcmCfg == null || rtDataMgr == null)
				return null;

			final int agentState;
			final int durationInState;

			if (rmcmCfg.getResource(agent_id) == null) {
				// resource unknown to the resource manager: fixed state, no duration
				agentState = 14;
				durationInState = 0;
			} else {
				// The state comes from the resource's convertStateToADState, and the duration from
				// the real-time data manager is narrowed to int. The id is passed a second time as
				// the long id.
				agentState = (rmcmCfg.getResource(agent_id)).convertStateToADState();
				durationInState = (int) rtDataMgr.getRsrcDurationInState(agent_id);
			}
			return new ConfigAgentTeamData(agent_id, agent_type, agentState, durationInState, agent_id, memberType);
		}

		// Other member types get only the id, the agent type and the member type.
		return new ConfigAgentTeamData(agent_id, agent_type, memberType);

	}// getAgentTeamData()

	private static CRSCTIConfiguration config_data = null;

	private RsrcMgr rmcmCfg;

	// non-config data

	private IAQRealTimeDataManager rtDataMgr;

	// Trace object
	private Log trace = null;
}
