/*
 * Declares the RMI contract for querying and configuring the JTAPI subsystem remotely, together
 * with the serializable value classes its status methods return. Because the interface extends
 * Remote, every method declares RemoteException, and callers must handle network or export
 * failures on each call. RoutePointData, CallControlGroupData, CTIPortData and SubsystemStateData
 * are not Remote, so RMI passes them by serialization and the caller works on a copy rather than a
 * live view. These classes are plain beans whose package-visible fields can be set directly by
 * same-package code or through their setters.
 */
package com.cisco.wf.subsystems.jtapi;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public interface RemoteSubsystemJTAPI extends Remote
{
	/**
	 * Equals the interface's own fully qualified name, so it must be kept in step if the interface
	 * is moved or renamed.
	 */
	public static final String SERVICE_NAME = "com.cisco.wf.subsystems.jtapi.RemoteSubsystemJTAPI";
	/**
	 * Returns a raw Hashtable whose key and value types are not declared, so callers must cast
	 * what they read from it.
	 */
	public Hashtable getAvailableRoutePoints() throws RemoteException;
	public Hashtable getAvailablePorts() throws RemoteException;
	public boolean refreshAAProperties(String script) throws RemoteException;
	public Vector getActiveCalls(String ccgID) throws RemoteException;
	public String getJtapiVersion() throws RemoteException;
	public void dumpDiagnosticInfo() throws RemoteException;
	
	/**
	 * Unlike the raw collections above, these typed Vector results carry the element type across
	 * the RMI boundary.
	 */
	public Vector<RoutePointData> getRoutePointsData() throws RemoteException;
	public Vector<CallControlGroupData> getCCGData() throws RemoteException;
	public Vector<CTIPortData> getCTIPortData() throws RemoteException;
	
	public SubsystemStateData getSsData() throws RemoteException;
	public void setJtapiClientTrace(Map<String,String> map) throws RemoteException;
	
	public boolean enableSecureJTAPI(String cucmVersion, String uri, String appUserName,
			String appUserPwd, String trustStorePwd) throws RemoteException;
	/**
	 * Declared void, so the only signal a caller gets is whether the call completes or throws
	 * RemoteException.
	 */
	public void isEngineRMIConnectionAlive() throws RemoteException;
	
	public boolean disableSecureJTAPI(String cucmVersion, String uri, String appUserName,
			String appUserPwd) throws RemoteException;
	/**
	 * Takes no password, unlike the enable and disable calls.
	 */
	public boolean isSecureJTAPIEnabled(String cucmVersion, String uri, String appUserName)throws RemoteException;
	public boolean updateSecureJTAPIProvider(String cucmVersion, String uri, String appUserName, 
			String appUserPassword)throws RemoteException;
	
	/**
	 * Member classes of an interface are implicitly public and static, so this needs no enclosing
	 * instance.
	 */
	class RoutePointData implements Serializable
	{
		/**
		 * A fixed serialVersionUID lets Java serialization accept compatible field changes between
		 * client and server; changing it breaks deserialization of older streams.
		 */
		private static final long serialVersionUID = -7893961499452231016L;
		String routePoint = null;
		String routePointState = null;
		String application = null;
		String readyForCall = null;
		String callControlGroupID = null;
		String mediaGroupIDs =  null;
		long lastStateChangeTime = 0;
		String errorDescription = null;

		public void setRoutePoint(String _routePoint)
		{
			this.routePoint = _routePoint;
		}

		public String getRoutePoint()
		{
			return this.routePoint;
		}
		
		public void setRoutePointState(String _routePointState)
		{
			this.routePointState = _routePointState;
		}

		public String getRoutePointState()
		{
			return this.routePointState;
		}
		
		public void setApplication(String _application)
		{
			this.application = _application;
		}

		public String getApplication()
		{
			return this.application;
		}
		
		public void setReadyForCall(String _readyForCall)
		{
			this.readyForCall = _readyForCall;
		}

		public String getReadyForCall()
		{
			return this.readyForCall;
		}

		public void setCallControlGroupID(String _callControlGroupID)
		{
			this.callControlGroupID = _callControlGroupID;
		}

		public String getCallControlGroupID()
		{
			return this.callControlGroupID;
		}
		
		public void setMediaGroupIDs(String _mediaGroupIDs)
		{
			this.mediaGroupIDs = _mediaGroupIDs;
		}

		public String getMediaGroupIDs()
		{
			return this.mediaGroupIDs;
		}

		public void setLastStateChangeTime(long _lastStateChangeTime)
		{
			this.lastStateChangeTime = _lastStateChangeTime;
		}
		
		public long getLastStateChangeTime()
		{
			return this.lastStateChangeTime;
		}
		
		public void setErrorDescription(String _errorDescription)
		{
			this.errorDescription = _errorDescription;
		}
		
		public String getErrorDescription()
		{
			return this.errorDescription;
		}
		
		@Override
		public String toString()
		{
			// Null fields print as "null", the doubled comma leaves an empty field between
			// readyForCall and callControlGroupID, and lastStateChangeTime and errorDescription
			// are left out.
			String rpState = this.routePoint  + ',' + this.routePointState + ',' +this.application + ',' + 
			this.readyForCall + ',' + ',' +
			this.callControlGroupID + ',' + this.mediaGroupIDs; 
			return rpState;
		}
	}

	class CallControlGroupData implements Serializable
	{
		private static final long serialVersionUID = 3837028588944999476L;
		String ccgID = null;
		String groupState = null;
		/**
		 * Nothing here checks that totalPorts equals the in-service and out-of-service counts, so
		 * each setter must be called with consistent values.
		 */
		int totalPorts = 0;
		int numInServicePorts = 0;
		int numOutOfServicePorts = 0;
		public String getCcgID() 
		{
			return ccgID;
		}
		public void setCcgID(String ccgID) 
		{
			this.ccgID = ccgID;
		}
		public String getGroupState()
		{
			return groupState;
		}
		public void setGroupState(String groupState)
		{
			this.groupState = groupState;
		}
		public int getTotalPorts()
		{
			return totalPorts;
		}
		public void setTotalPorts(int totalPorts)
		{
			this.totalPorts = totalPorts;
		}
		public int getNumInServicePorts()
		{
			return numInServicePorts;
		}
		public void setNumInServicePorts(int numInServicePorts)
		{
			this.numInServicePorts = numInServicePorts;
		}
		public int getNumOutOfServicePorts()
		{
			return numOutOfServicePorts;
		}
		public void setNumOutOfServicePorts(int numOutOfServicePorts)
		{
			this.numOutOfServicePorts = numOutOfServicePorts;
		}
		@Override
		public String toString() 
		{			
			// String concatenation runs left to right, so the char and int operands append as
			// text, giving for example "g1,S,10 = 8+2" for ccgID "g1", groupState "S", and counts
			// 10, 8 and 2.
			return ccgID+','+groupState+','+ totalPorts+" = "+numInServicePorts+'+'+numOutOfServicePorts;
		}					
	}

	class CTIPortData implements Serializable
	{
		private static final long serialVersionUID = -894859669616502711L;
		String portNum = null;
		String portState = null;
		String ccgID = null;
		/**
		 * Defaults to the empty string rather than null, so an unset call ID prints as an empty
		 * field in toString.
		 */
		String callID = "";
		long lastStateChangeTime = 0;
		public String getPortNum()
		{
			return portNum;
		}
		public void setPortNum(String portNum)
		{
			this.portNum = portNum;
		}
		public String getPortState()
		{
			return portState;
		}
		public void setPortState(String portState)
		{
			this.portState = portState;
		}
		public String getCcgID()
		{
			return ccgID;
		}
		public void setCcgID(String ccgID)
		{
			this.ccgID = ccgID;
		}
		public String getCallID()
		{
			return callID;
		}
		public void setCallID(String callID)
		{
			this.callID = callID;
		}
		public long getLastStateChangeTime()
		{
			return lastStateChangeTime;
		}
		public void setLastStateChangeTime(long stateChangeTime)
		{
			this.lastStateChangeTime = stateChangeTime;
		}
		@Override
		public String toString() 
		{			
			// The timestamp is treated as milliseconds since the epoch and formatted in the
			// default time zone, so an unset value of 0 prints the epoch date.
			return " [ "+portNum+','+portState+','+ccgID+','+callID+','+new Date(lastStateChangeTime)+" ] ";
		}					
	}
	
	
	/**
	 * The explicit public static is redundant here, because the rules for interface members
	 * already make it so.
	 */
	public static class SubsystemStateData implements Serializable
	{
		@Override
		public String toString() 
		{
			// Lists all eight counters and state fields in declaration order, comma separated,
			// with partialStateCause last and no trailing comma.
			StringBuilder strBuf= new StringBuilder();
			strBuf.append("SubsystemStateData : ");
			strBuf.append("numGroupsInService = ").append(numGroupsInService).append(',');
			strBuf.append("numGroupsOOS = ").append(numGroupsOOS).append(',');
			strBuf.append("numGroupsPartial = ").append(numGroupsPartial).append(',');
			strBuf.append("numTriggersEnabled = ").append(numTriggersEnabled).append(',');
			strBuf.append("numTriggersDisabled = ").append(numTriggersDisabled).append(',');
			strBuf.append("numTriggersCfgError = ").append(numTriggersCfgError).append(',');
			strBuf.append("state = ").append(state).append(',');
			strBuf.append("partialStateCause = ").append(partialStateCause);
			return strBuf.toString();
		}
		public int getNumGroupsInService() {
			return numGroupsInService;
		}
		public void setNumGroupsInService(int numGroupsInService) {
			this.numGroupsInService = numGroupsInService;
		}
		public int getNumGroupsOOS() {
			return numGroupsOOS;
		}
		public void setNumGroupsOOS(int numGroupsOOS) {
			this.numGroupsOOS = numGroupsOOS;
		}
		public int getNumTriggersEnabled() {
			return numTriggersEnabled;
		}
		public void setNumTriggersEnabled(int numTriggersEnabled) {
			this.numTriggersEnabled = numTriggersEnabled;
		}
		public int getNumTriggersDisabled() {
			return numTriggersDisabled;
		}
		public void setNumTriggersDisabled(int numTriggersDisabled) {
			this.numTriggersDisabled = numTriggersDisabled;
		}
		public int getNumTriggersCfgError() {
			return numTriggersCfgError;
		}
		public void setNumTriggersCfgError(int numTriggersCfgError) {
			this.numTriggersCfgError = numTriggersCfgError;
		}
		/**
		 * A serialVersionUID of 1L works like any fixed value: it must match on both ends of the
		 * RMI connection.
		 */
		private static final long serialVersionUID = 1L;
		int numGroupsInService = 0;
		int numGroupsOOS = 0; 
		public int getNumGroupsPartial() {
			return numGroupsPartial;
		}
		public void setNumGroupsPartial(int numGroupsPartial) {
			this.numGroupsPartial = numGroupsPartial;
		}
		int numGroupsPartial = 0; 		
		int numTriggersEnabled = 0; 
		int numTriggersDisabled = 0; 
		int numTriggersCfgError = 0;
		/**
		 * The empty-string defaults mean toString prints an empty value rather than "null" until a
		 * setter stores null.
		 */
		String state = "";
		String partialStateCause = "";
		
		public String getState() {
			return state;
		}
		public void setState(String state) {
			this.state = state;
		}
		public String getPartialStateCause() {
			return partialStateCause;
		}
		public void setPartialStateCause(String partialStateCause) {
			this.partialStateCause = partialStateCause;
		}
		
	}
}
