package com.cisco.wf.subsystems.rmcm;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Denotes the remotely available services that the ResourceManager Manager(RM)
 * provides.
 */
public interface RemoteRsrcMgr extends Remote {

	/** A string identifying this instance of the RM Service */
	public static final String SERVICE_NAME = "com.cisco.wf.subsystems.rmcm.RsrcMgr";

	/** WorkFlow subSystem ID for Agent Unavailable Request No Answer **/
	public static final int AGENT_UNAVAILABLE_RNA = 1;

	/** WorkFlow subSystem ID for TCP Port **/
	public static final int TCP_PORT = 2;

	/** WorkFlow subSystem ID for WORK FLOW SEPERATOR **/
	public static final int SEPARATOR = 3;
	
	/** WorkFlow subsystem ID for Move Agent to NotReady on Non ICD Call End */
	public static final int MOVE_AGENT_TO_NOT_READY_ON_NON_ICD_CALL = 4;

	/**
	 * Tells RM to reload it's workflow configuration data. RM should
	 * asynchronously query the databus and update it's internal state with this
	 * config.
	 * 
	 * @throws RemoteException
	 */
	public void reloadRsrcMgrWf() throws RemoteException;

	/**
	 * Invoked remotely when an esd is created and is used to notify RM of these
	 * events Adds resources and applications associated with the esd using the
	 * rsrcWfAppIds value and esdId value from the Hashtable It creates new
	 * EsdGroups, EsdWorkflowSets and ContactWorkflows Naming conventions and
	 * construction are similar to RsrcMgr.buildEsds() and
	 * RsrcMgr.buildEsdGroups().
	 * 
	 * @param esdId -
	 *            Esd ID to be added.
	 * @param rsrcList -
	 *            List of Resources
	 * @param keys -
	 *            Hashtable containing General log keys
	 * @throws RemoteException
	 */
	public void addEsd(int esdId, String[] rsrcList, Hashtable keys)
			throws RemoteException;

	/**
	 * Invoked remotely when the esd is deleted to notify RM of these events It
	 * erases the old state information associated with the specific esd and
	 * resources which are contained in the Hashtable.
	 * 
	 * @param esdId -
	 *            Esd ID to be deleted.
	 * @param rsrcList -
	 *            List of Resources
	 * @param keys -
	 *            Hashtable containing General log keys
	 * @throws RemoteException
	 */
	public void deleteEsd(int esdId, String[] rsrcList, Hashtable keys)
			throws RemoteException;

	/**
	 * Invoked remotely when the esd is updated to notify RM of these events It
	 * replaces the old state information associated with the specific esd and
	 * resources which are contained in the Hashtable.
	 * 
	 * @param esdId -
	 *            Esd ID to be updated.
	 * @param rsrcList -
	 *            List of Resources available on that esd.
	 * @param keys -
	 *            Hashtable containing General log keys
	 * @throws RemoteException
	 */
	public void updateEsd(int esdId, String[] rsrcList, Hashtable keys)
			throws RemoteException;

	/**
	 * Bulk counterpart of the per-ESD add, update and delete calls, so one remote round trip can
	 * carry many changes. Unlike the single-ESD methods, the log keys are typed as String to Long;
	 * RmCmUserListener builds its key tables with Long values in the same way. As with every
	 * method here, the arguments travel by RMI serialization, so the implementation works on its
	 * own copy of the arrays and table. Changes the caller makes after the call are not seen, and
	 * any failure in transport or on the remote side reaches the caller as RemoteException.
	 */
	public void updateEsds(int[] bulkinsert, String[] deletedRsrcs,
			Hashtable<String, Long> logKeys) throws RemoteException;

	/**
	 * Invoked remotely by the RM Schema Client when a new agent is added This
	 * allows the client to add an agent to the RM application model
	 * asynchronously and in a thread-safe manner It retrieves the rsrcWfAppIds
	 * value and esdId value and the esdIDList using the agentId value from the
	 * hashtable. It creates new Resources, assigns applications associated with
	 * the agent and allocates them the listed esdGroups.
	 * 
	 * @param agentId -
	 *            Resource ID to be added.
	 * @param keys -
	 *            Hashtable containing General log keys
	 * @throws RemoteException
	 */
	public void addRsrc(String agentId, Hashtable keys) throws RemoteException;

	/**
	 * Invoked remotely by the RM Schema Client when a new agent is added This
	 * allows the client to add an agent to the RM application model
	 * asynchronously and in a thread-safe manner It retrieves the rsrcWfAppIds
	 * value and esdId value and the esdIDList using the agentId value from the
	 * hashtable. It creates new Resources, assigns applications associated with
	 * the agent and allocates them the listed esdGroups.
	 * 
	 * @param atms -
	 *            List of rsrcInfos to be added.
	 * @param aRsrcKey -
	 *            List of general log keys
	 * @throws RemoteException
	 */
	public void addRsrcs(ArrayList atms, Hashtable aRsrcKey)
			throws RemoteException;

	/**
	 * Invoked remotely when an agent is deleted and is used to notify RM of
	 * these events It updates the existing agent information and flags the
	 * agent as deleted, which is then ignored by RM. This is asynchronous, but
	 * not thread-safe as the agent information is updated after the notify call
	 * is invoked.
	 * 
	 * Note - The agent should still exist in the config RM has loaded as long
	 * as its in its already in the Active calls table.
	 * 
	 * @param agtId -
	 *            Resource ID to be deleted.
	 * @param keys -
	 *            List of general log keys
	 * @throws RemoteException
	 */
	public void deleteRsrc(String agtId, Hashtable keys)
			throws RemoteException;

	/**
	 * Bulk counterpart of deleteRsrc, taking a raw list of entries in place of one agent ID. The
	 * element type is not fixed by the signature, so caller and implementation must agree on it.
	 * The per-agent form flags an agent as deleted rather than removing it. RmCmUserListener
	 * relies on that flag: a later modify of a flagged agent is sent as addRsrc instead of
	 * updateRsrc.
	 */
	public void deleteRsrcs(ArrayList atms, Hashtable aRsrcKey)
			throws RemoteException;

	/**
	 * Invoked remotely when an agent is modified and is used to notify RM of
	 * these events Any changes to the agent info are atomically synchronized in
	 * this method and should reflect any application it has just been
	 * configured with
	 * 
	 * @param agentId -
	 *            Resource ID to be updated.
	 * @param keys -
	 *            List of general log keys
	 * @throws RemoteException
	 */
	public void updateRsrc(String agentId, Hashtable keys)
	throws RemoteException;

	/**
	 * Bulk counterpart of updateRsrc, taking a raw list with the same element contract as addRsrcs
	 * and deleteRsrcs.
	 */
	public void updateRsrcs(ArrayList atms, Hashtable aRsrcKey)
	throws RemoteException;

	/**
	 * Invoked remotely when the ABR setting make changes to refresh the
	 * workflow settings. Read workflow properties and set them appropriately in
	 * ResourceManagement.
	 * 
	 * @throws RemoteException
	 */
	public void updateABRSetting() throws RemoteException;

	/**
	 * Invoked remotely when an application is updated and is used to notify RM
	 * of these events Any corresponding changes to any applicable agents are
	 * atomically synchronized in this method
	 * 
	 * Note - No new entities except agents can be added or removed to this
	 * application -otherwise the config should fail in RM.
	 * 
	 * @param appId -
	 *            app ID to be updated.
	 * @param rsrcIds -
	 *            RsrcIds of resources associated with the application.
	 * @param keys -
	 *            List of general log keys
	 * @throws RemoteException
	 */
	public void updateApplication(String appName, int appId, int csqId,
			ArrayList rsrcIds, Hashtable keys) throws RemoteException;

	/**
	 * Invoked remotely when an application is added and is used to notify RM of
	 * these events.
	 * 
	 * @param appId -
	 *            app ID to be added
	 * @param rsrcIds -
	 *            RsrcIds of resources associated with the application.
	 * @param keys -
	 *            List of general log keys
	 * @throws RemoteException
	 */
	public void addApplication(String appName, int appId, ArrayList rsrcIds,
			Hashtable keys) throws RemoteException;

	/**
	 * Invoked remotely when an application is deleted and is used to notify RM
	 * of these events
	 * 
	 * @param appId -
	 *            app ID to be deleted
	 * @param rsrcIds -
	 *            RsrcIds of resources associated with the application.
	 * @param keys -
	 *            List of general log keys
	 * @throws RemoteException
	 */
	public void deleteApplication(String appName, int appId, ArrayList rsrcIds,
			Hashtable keys) throws RemoteException;

	/**
	 * Invoked remotely when an CTIPortGroup is updated and is used to notify RM
	 * of these events.
	 * 
	 * @param portId -
	 *            The device ID of the CTI Port whose CTI port group is being
	 *            updated.
	 * @param pilotIds -
	 *            List of new pilots associated with the CTI Port.
	 * @param logKeys -
	 *            List of general log keys
	 * @throws RemoteException
	 */
	public void updateCTIPortGroup(int portId, ArrayList pilotIds,
			ArrayList appActorIds, Hashtable logKeys) throws RemoteException;

	/**
	 * Invoked remotely when an CTIPortGroup information is added and is used to
	 * notify RM of these events.
	 * 
	 * @param portId -
	 *            The device ID of the CTI Port whose CTI port group is added.
	 * @param pilotIds -
	 *            List of new pilots associated with the CTI Port.
	 * @param logKeys -
	 *            List of general log keys
	 * @throws RemoteException
	 */
	public void addCTIPortGroup(int portId, ArrayList pilotIds, Hashtable logKeys)
			throws RemoteException;

	/**
	 * Invoked remotely when an CTIPortGroup is deleted and is used to notify RM
	 * of these events.
	 * 
	 * @param portId -
	 *            The device ID of the CTI Port whose CTI port group is being
	 *            updated.
	 * @param pilotIds -
	 *            List of new pilots associated with the CTI Port.
	 * @param logKeys -
	 *            List of general log keys
	 * @throws RemoteException
	 */
	public void deleteCTIPortGroup(int portId, ArrayList pilotIds,
			ArrayList appActorIds, Hashtable logKeys) throws RemoteException;

	/**
	 * Invoked remotely when an RoutePoint is updated and is used to notify RM
	 * of these events.
	 * 
	 * @param routePointName -
	 *            The name of the route point whose application is being
	 *            updated.
	 * @param newAppId -
	 *            ID of the application the route point belongs to.
	 * @param logKeys -
	 *            List of general log keys
	 * @throws RemoteException
	 */
	public void updateRoutePoint(String routePointName, int newAppId,
			Hashtable logKeys) throws RemoteException;

	/**
	 * Invoked remotely when an RoutePoint is added and is used to notify RM of
	 * these events.
	 * 
	 * @param routePointName -
	 *            The name of the route point whose is being added.
	 * @param newAppId -
	 *            ID of the application the route point belongs to.
	 * @param aKeys -
	 *            List of general log keys
	 * @throws RemoteException
	 */
	public void addRoutePoint(String routePointName, int newAppId, Hashtable aKeys)
			throws RemoteException;

	/**
	 * Invoked remotely when an RoutePoint is deleted and is used to notify RM
	 * of these events.
	 * 
	 * @param routePointName -
	 *            The name of the route point whose is being deleted.
	 * @param deletedAppId -
	 *            ID of the application the route point belongs to.
	 * @param logKeys -
	 *            List of general log keys
	 * @throws RemoteException
	 */
	public void deleteRoutePoint(String routePointName, int deletedAppId,
			Hashtable logKeys) throws RemoteException;

	/**
	 * @param id -
	 *            The team ID that is being added
	 */
	public void addAgentTeam(int id) throws RemoteException;

	/**
	 * @param id -
	 *            The team ID that is being deleted
	 */
	public void deleteAgentTeam(int id) throws RemoteException;

	/**
	 * @param id -
	 *            The team ID that is being updated
	 */
	public void updateAgentTeam(int id) throws RemoteException;

	/** Update database properties AgentUnavailableRNA and TCP Port */
	public void updateSubsystemRmCmProperties(int workflowSubsystemId,
			String value) throws RemoteException;

	/**
	 * Update work flow seperator on change notificatin from work flow
	 * configuration listener
	 * 
	 * @param separator
	 * @throws RemoteException
	 */
	public void updateSeparator(String separator) throws RemoteException;
}
