/*
 * Turns remote configuration-change calls for ESDs, resources, agent teams, applications, CTI port
 * groups, route points and RM settings into messages for the resource manager singleton. Most
 * calls are synchronized on the instance. Each either hands its message straight to an RsrcMgr
 * process method, or posts it to the RM message queue and then blocks on the private lock until
 * the RM thread calls releaseLock. Batch ESD and batch resource updates are queued instead on two
 * single-thread executors. Their jobs read data outside any monitor and then take the instance
 * monitor only to hand over the message, so that step is serialized with the synchronized calls.
 * Directory reads are bracketed by enabling the DBIAQConfiguration cache and disabling it in a
 * finally block.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.config.Config;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.Properties;
import com.cisco.wf.admin.iaq.ABRSetting;
import com.cisco.wf.admin.iaq.AgentData;
import com.cisco.wf.admin.iaq.DBIAQConfiguration;
import com.cisco.wf.admin.iaq.EsdResourceInfo;
import com.cisco.wf.admin.iaq.EventServiceDeskData;
import com.cisco.wf.admin.iaq.TeamData;
import com.cisco.wf.subsystems.rmcm.msgs.ABRSUpdatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.AgentStateParamUpdatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.AgentTeamAddedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.AgentTeamDeletedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.AgentTeamUpdatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.ApplicationAddedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.ApplicationDeletedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.ApplicationUpdatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CTIPortGroupAddedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CTIPortGroupDeletedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CTIPortGroupUpdatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.EsdAddedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.EsdDeletedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.EsdUpdatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.EsdsUpdatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RoutePointAddedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RoutePointDeletedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RoutePointUpdatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RsrcAddedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RsrcDeletedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RsrcUpdatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RsrcsAddedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RsrcsDeletedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RsrcsUpdatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SeparatorUpdatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.TCPPortUpdatedMsg;
import com.cisco.wfapi.WFTracingLog;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * RemoteRsrcMgrImpl is the real implementation for remote interface methods of RsrcMgr.
 * It calls local methods and passes input parameters in a message to RM message thread to process. 
 *
 */
public class RemoteRsrcMgrImpl extends AbstractRemoteRsrcMgr 
	implements LogLevels, LogRealTimeFailures, Mnemonics
{
	/**
	 * Upper bound, in milliseconds, on each wait for the RM thread in deleteRsrcs, the only method
	 * that uses it.
	 */
	private static final int MAX_MSG_PROCESS_TIME = 60000; 	//1 minute.
	/**
	 * Upper bound, in milliseconds, on the waits in deleteAgentTeam, updateSubsystemRmCmProperties
	 * and updateSeparator. None of those methods checks whether the wait ended by a release or by
	 * timeout.
	 */
	public static final long WaitRMI_TimeOut = 1000;	// 1 second.
	/**
	 * Values of result. INIT_STATUS means no release has arrived since the last reset, OK_STATUS
	 * means each release since then reported success, and FAIL_STATUS means at least one reported
	 * failure.
	 */
	private static final int INIT_STATUS = 0;
	private static final int OK_STATUS = 1;
	private static final int FAIL_STATUS = 2;

	/**
	 * Monitor and condition for the post-and-wait handshake. A caller posts its message while
	 * holding it and then waits on it; releaseLock must take the same monitor before it can set
	 * result and notify.
	 */
	private Object lock = new Object();
	private WFTracingLog trace = null;
	private Log rmLog = null;
	/**
	 * Single thread, so queued ESD batch updates run one at a time in submission order. updateEsds
	 * and updateEsdsTest share it.
	 */
	ExecutorService updateESDExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Single thread for resource batch updates from updateRsrcs and updateRsrcsTest, so each batch
	 * finishes before the next starts.
	 */
	ExecutorService updateRsrcsExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Written by releaseLock on the RM thread and reset and read by deleteRsrcs. It is guarded by
	 * lock.
	 */
	private int result = INIT_STATUS;
	public static final String SUBSYSTEM_RMCM_PROPERTYFILE = "SubsystemRmCm.properties";
	private Properties rmcmProps = null;
	//Maximum number of resources per message, -1 means no limit
	private int maxRsrcList = -1;

	/**
	 * Reads maxrsrclist once, and the value then sets the group size in addRsrcs, deleteRsrcs and
	 * UpdateRsrcsExecutor for the life of the object.
	 */
	protected RemoteRsrcMgrImpl(Log rmLog) throws RemoteException 
	{
		this.rmLog = rmLog;
		try
		{
		    rmcmProps = Config.getProperties(SUBSYSTEM_RMCM_PROPERTYFILE);
		    // Any failure here, including a missing or non-numeric maxrsrclist, is only logged at
		    // DEBUG. It leaves maxRsrcList at -1, so batches are not split. A value of zero or
		    // less also means no limit.
		    maxRsrcList = Integer.parseInt((String)rmcmProps.get("maxrsrclist"));
		    // Normalizes every non-positive value so that later checks need only compare with -1;
		    // for example 0 and -5 both become -1.
		    if(maxRsrcList <= 0) maxRsrcList = -1;
		}
		catch(Exception e)
		{
		    rmLog.debug(DEBUG, "RemoteRsrcMgrImpl: Unable to get rmcm property - " + e.toString());
		}
		// Logged after the try as well as after a failed read, so the log shows the effective
		// limit, including the -1 fallback.
		rmLog.debug(DEBUG, "RemoteRsrcMgrImpl: MaxRsrcList=" + maxRsrcList);
	}
	
	public void reloadRsrcMgrWf() throws RemoteException {
	}

	/*********************************************
	 * Reads the esd and its agents from the directory
	 * and processes the add while holding the lock 
	 **********************************************/
	public synchronized void addEsd(int id, String[] agtList, Hashtable keys) throws RemoteException {

		// The instance monitor is held for the whole call, so it cannot interleave with other
		// synchronized calls or with the executors' hand-off blocks.
		rmLog.log("ACTION_ON_ESD", new Object[] {RsrcMgr.getModuleInfo(), "Adding", new Integer(id)});
		// The check against RM's in-memory state comes before any directory read. It is thrown
		// outside the try, so this RemoteException reaches the caller with its own message.
		if (RsrcMgr.instance().isEsdInRsrcMgr(id)) 
		{
			String err = "Add Esd failed because Esd Id: " + id + " already exists in RM.";
			rmLog.log("ACTION_ON_ESD_FAILED", 
			    new Object[] {RsrcMgr.getModuleInfo(), "Add", new Integer(id), "already exists in RM"});
			throw new RemoteException(err);
		}
		DBIAQConfiguration dbiaqConfig = null;
		
		try
		{
			dbiaqConfig = DBIAQConfiguration.getInstance();
			// The cache is on only for this call's directory reads. The finally block turns it off
			// on every path, including the exceptions thrown below.
			dbiaqConfig.enableCache(true);
			
			EventServiceDeskData esdData = RsrcMgr.instance().getEsdDataFromDir(id);
			if (esdData == null) 
			{
				String err = "Add Esd failed because Esd Id: " + id + " does not exist in directory.";
				rmLog.log("ACTION_ON_ESD_FAILED", 
					new Object[] { RsrcMgr.getModuleInfo(), "Add", new Integer(id), "does not exist in directory"});
				// Thrown inside the try, so the catch below rewraps it: the caller sees the
				// generic message, with this exception as the cause.
				throw new RemoteException(err);
			}

			ArrayList agentDataList = RsrcMgr.instance().getAgentsForEsd(esdData);
			EsdResourceInfo agentData = new EsdResourceInfo(esdData.getResourceSelectionCriteria(), agentDataList);	
			
			// A null agtList leaves it to this method to work out which agents change. A list
			// supplied by the caller is passed on unchanged, and keys is then left untouched.
			if (agtList == null) 
			{
				// Compares the agents RM holds for this id with those just read from the
				// directory; see getModifiedAgents for the rule and an example.
				agtList = getModifiedAgents(esdData.getID(), agentData);
	
				if(agtList != null && agtList.length > 0)
				{
					long key = 1;
					// agtKey is set to 1 only when at least one agent changes. keys must be
					// non-null here, or the put fails and the catch rewraps it.
					keys.put("agtKey", new Long(key));
				}
			}
			
			// The guard keeps the resource order string from being built unless XDEBUG is enabled.
			if(rmLog.isEnabled(XDEBUG))
			{
				StringBuffer traceStr = new StringBuffer("RemoteRsrcMgr: addEsd: creating EsdResourceInfo: ");
				traceStr.append(agentData.getResourceOrderString());
				rmLog.debug(XDEBUG, traceStr.toString());					
			}
		
			// Handed straight to RsrcMgr rather than posted to the RM queue with a wait on lock.
			// Any exception from it is rewrapped by the catch below.
			RsrcMgr.instance().processEsdMsg(new EsdAddedMsg(id, esdData, agentData, agtList, keys));
		}
		catch(Exception ex)
		{
			// Wraps every exception from the try, including the RemoteExceptions thrown above,
			// under one message. Callers can tell the causes apart only through the attached
			// cause.
			throw new RemoteException("Some RsrcsUpdatedMsg failed to get processed", ex);
		}
		finally
		{
			if(dbiaqConfig != null)	{ dbiaqConfig.enableCache(false);	}
		}
	}
	
	/*********************************************
	 * Processes the delete while holding the lock 
	 **********************************************/
	public synchronized void deleteEsd(int id, String[] agtList, Hashtable keys) throws RemoteException {
		rmLog.log("ACTION_ON_ESD", new Object[] { RsrcMgr.getModuleInfo(), "Deleting", new Integer(id)});
		
		// The existence check comes first. This method has no try, so this exception and any
		// failure below reach the caller unwrapped.
		if (!RsrcMgr.instance().isEsdInRsrcMgr(id)) 
		{
			String err = "Delete Esd failed because Esd Id: " + id + " does not exist in RM.";
			rmLog.log("ACTION_ON_ESD_FAILED", 
				new Object[] { RsrcMgr.getModuleInfo(), "Delete", new Integer(id), "does not exist in RM" });
			throw new RemoteException(err);
		}
		
		if(agtList == null)
		{
			// With no new resource info, getModifiedAgents treats the new agent set as empty and
			// returns every agent RM holds for this ESD. For example, if RM holds a and b, both
			// are listed, in set order.
			agtList = getModifiedAgents(id, null);

			if(agtList != null && agtList.length > 0)
			{
				long key = 1;
				keys.put("agtKey", new Long(key));
			}
		}
		
		// A delete needs no directory read, so the cache is not enabled here.
		RsrcMgr.instance().processEsdMsg(new EsdDeletedMsg(id, agtList, keys));
	}

	
	/*********************************************
	* Reads the esd from the directory
	* and processes the update while holding the lock 
	**********************************************/
	public synchronized void updateEsd(int id, String[] agtList, Hashtable keys) throws RemoteException {
		rmLog.log("ACTION_ON_ESD", new Object[] { RsrcMgr.getModuleInfo(), "Updating", new Integer(id)});
		
		// The ESD must already be in RM. The directory lookup below then confirms that it is still
		// configured.
		if (!RsrcMgr.instance().isEsdInRsrcMgr(id)) 
		{
			String err = "Update Esd failed because Esd Id: " + id + " does not exist in RM.";
			rmLog.log("ACTION_ON_ESD_FAILED", 
				new Object[] { RsrcMgr.getModuleInfo(), "Update", new Integer(id), "does not exist in RM" });
			throw new RemoteException(err);
		}
		
		DBIAQConfiguration dbiaqConfig = null;
		
		try
		{
			dbiaqConfig = DBIAQConfiguration.getInstance();
			dbiaqConfig.enableCache(true);
			
			EventServiceDeskData esdData = RsrcMgr.instance().getEsdDataFromDir(id);
			if (esdData == null) 
			{
				String err = "Update Esd failed because Esd Id: " + id + " does not exist in directory.";
				rmLog.log("ACTION_ON_ESD_FAILED", 
					new Object[] { RsrcMgr.getModuleInfo(), "Update", new Integer(id), "does not exist in directory" });
				throw new RemoteException(err);
			}
			// Logged at the default level on every single-ESD update, not only when debugging.
			rmLog.log("ESDDATA object details"+esdData.toString());
			
			// Delegates to the private overload while the cache is still on and the instance
			// monitor is held. That overload computes the agent diff when needed and hands the
			// message to RsrcMgr.
			updateEsd(esdData, agtList, keys);
		}
		catch(Exception ex)
		{
			throw new RemoteException("Some RsrcsUpdatedMsg failed to get processed", ex);
		}
		finally
		{
			if(dbiaqConfig != null)	{ dbiaqConfig.enableCache(false);	}
		}
	}
	
	/**
	 * Does the same logging and submission as updateEsds, but returns the job's Future, whose
	 * Boolean tells whether processing succeeded. Null arrays are only skipped in the log line;
	 * UpdateESDTask's constructor still reads their lengths.
	 */
	private Future<Boolean> updateEsdsTest(int[] ids, String[] rsrcList, Hashtable<String, Long> keys) throws RemoteException 
	{
		
		StringBuffer buf = new StringBuffer("RemoteRsrcMgrImpl:updatedEsds CSD IDs:");
		if (ids != null) 
		{
			for (int i=0; i < ids.length; i++) { buf.append(ids[i]).append(" ");	}
		}

		buf.append(" RsrcList: ");
		if (rsrcList != null) 
		{
			for (int i=0; i < rsrcList.length; i++) { buf.append(rsrcList[i]).append(" ");	}
		}
		rmLog.log("ACTION_ON_ESD", new Object[] { RsrcMgr.getModuleInfo(), "Updating", buf.toString()});
		
		rmLog.debug("RemoteRsrcMgrImpl:updatedEsds submiting UpdateESDTask");
		// Returns at once. The job runs later on updateESDExecutor, after any jobs queued before
		// it.
		Future<Boolean> result = updateESDExecutor.submit(new UpdateESDTask(ids, rsrcList, keys, this));		
		
		return result;
	}
	
	/*********************************************
	 * Submits the update to a single thread executor;
	 * the task processes it within the lock.
	 **********************************************/
	public void updateEsds(int[] ids, String[] rsrcList, Hashtable<String, Long> keys) throws RemoteException 
	{
		// Both arrays are required because UpdateESDTask copies them. keys is not checked here,
		// but the constructor clones it, so a null keys fails there with a NullPointerException
		// before anything is queued.
		if (ids != null && rsrcList != null)
		{
			StringBuffer buf = new StringBuffer("RemoteRsrcMgrImpl:updatedEsds CSD IDs:");
			for (int i=0; i < ids.length; i++) { buf.append(ids[i]).append(" ");	}

			buf.append(" RsrcList: ");
			for (int i=0; i < rsrcList.length; i++) { buf.append(rsrcList[i]).append(" "); }

			rmLog.log("ACTION_ON_ESD", new Object[] { RsrcMgr.getModuleInfo(), "Updating", buf.toString()});
			
			rmLog.debug("RemoteRsrcMgrImpl:updatedEsds submiting UpdateESDTask");
			// Not synchronized, and the returned Future is dropped, so the caller returns without
			// waiting and gets no outcome. A failed job shows only in its debug log entry.
			updateESDExecutor.submit(new UpdateESDTask(ids, rsrcList, keys, this));
		}
		else
		{
			 // Thrown unchecked, not as a RemoteException.
			 throw new IllegalArgumentException("CSQ ids and Resource list should not be null");
		}
	}
	
	/**
	 * Runs one batch ESD update off the caller's thread. With the cache on, it reads ESD and agent
	 * data and works out per-resource skill changes, then hands one EsdsUpdatedMsg to RsrcMgr
	 * while holding the outer object's monitor. The inputs are copied when the job is built, so
	 * later changes by the caller to its arrays or table do not reach the job.
	 */
	class UpdateESDTask implements Callable<Boolean>
	{
		private int[] esdids;
		private String[] esdrsrcList;
		private Hashtable<String, Long> esdkeys;
		/**
		 * The monitor taken around the hand-off is the RemoteRsrcMgrImpl that built the job, so
		 * the hand-off excludes its synchronized remote methods.
		 */
		RemoteRsrcMgr remoteRsrcMgrImpl;

		UpdateESDTask(int[] ids, String[] rsrcList, Hashtable<String, Long> keys, RemoteRsrcMgr remoteRsrcMgrImpl)
		{
		    rmLog.debug("UpdateESDTask: ids: " + Arrays.toString(ids) +
		        " rsrcList: " + rsrcList + " keys: " + keys);
			this.esdids = new int[ids.length];
		    System.arraycopy(ids, 0, this.esdids, 0, ids.length);
			this.esdrsrcList = new String[rsrcList.length];
		    System.arraycopy(rsrcList, 0, this.esdrsrcList, 0, rsrcList.length);
			// A shallow clone, enough because the entries are Strings and Longs; keys must be
			// non-null.
			this.esdkeys = (Hashtable)keys.clone();
			this.remoteRsrcMgrImpl = remoteRsrcMgrImpl;
		}
		                                                                                          	
	    public Boolean call()
	    {
		    DBIAQConfiguration dbiaqConfig = null;
		    
		    try
		    {
		        dbiaqConfig = DBIAQConfiguration.getInstance();
				rmLog.debug("UpdateESDTask - start");
		        dbiaqConfig.enableCache(true);
		        
		        // 1. read esd data from database
		        // 2. reskill agent data from database
		        EsdData[] esd_list = updateEsdsData(esdids);
		        
                if( rmLog.isEnabled(LogLevels.DEBUG)) {
                    rmLog.debug(" EsdData[] esd_list" + Arrays.toString(esd_list));
                }
		        
		        // Uses the copied resource list, so its slots line up with esdrsrcList in the
		        // message built below.
		        ReskillData[] reskill_list = reskillAgent(esd_list, esdrsrcList);
		        
                rmLog.debug("UpdateESDTask reskillAgent: reskill_list: " + Arrays.toString(reskill_list));
                rmLog.debug("UpdateESDTask reskillAgent: rsrcList: " + Arrays.asList(esdrsrcList).toString());
                
		        // Only the hand-off runs under the monitor. Both the ESD data and the reskill data
		        // were computed before it was taken.
		        synchronized (remoteRsrcMgrImpl) {
		            RsrcMgr.instance().processEsdMsg(new EsdsUpdatedMsg(
		                esd_list, reskill_list, esdrsrcList, esdkeys));
		        }
		        rmLog.debug("UpdateESDTask - end: ");
		    }
		    catch(Exception ex)
		    {
		        rmLog.debug("UpdateESDTask Exception: ", ex);
		        // Any exception ends the job with false and is logged only at debug level. This
		        // includes the RemoteException for an empty CSQ configuration.
		        return false;
		    }
		    finally
		    {
		        // Runs on both the true and false paths, so the cache never stays on after the
		        // job.
		        if(dbiaqConfig != null)	{ dbiaqConfig.enableCache(false);	}
		    }
	        return true;
	    }
	}

	
	/**
	 * Returns the agents that differ between the ids RM holds for the ESD and the user ids in
	 * esdRsrcInfo. New ids come first, in the order of the agent data, followed by ids no longer
	 * present, in HashSet order. Example: RM holds a, b, c and the new data has b, c, d. b and c
	 * leave the set, d is added, and a remains, so the result is [d, a]. Null inputs count as
	 * empty, and the result is never null.
	 */
	private String[] getModifiedAgents(int esdId, EsdResourceInfo esdRsrcInfo)
	{
		//Get currently known agents associated with the passed Csq.
		List<String> currentAgents = RsrcMgr.instance().getAllAgentIdsOfEsd(esdId);

		AgentData[] newAgents = null;
		if(esdRsrcInfo != null) newAgents = esdRsrcInfo.getAgentData();

		// A null from RM or from the resource info is treated as no agents, so the loops below
		// need no null checks.
		if(currentAgents == null) currentAgents = new ArrayList<String>(0);
		if(newAgents == null) newAgents =  new AgentData[0];
		
		List<String> modifiedAgents = new ArrayList<String>(10);		

		//Use Set to speed up userID search
		Set<String> curAgentsSet = new HashSet<String>(currentAgents);

		//Find those agents that did not exist and that remain in the set
		for(AgentData agt : newAgents)
		{
			String agtID = agt.getUserID();
			// A set lookup keeps this loop linear in the number of new agents, rather than
			// scanning the current list for each one.
			if(!curAgentsSet.contains(agtID))
			{
				modifiedAgents.add(agtID);
			}
			else
			{
				//Remove shared agents since they will not change and keep set smaller
				curAgentsSet.remove(agtID);
			}
		}
		
		//Add existing agent IDs remaining in the set
		for(String agtID : curAgentsSet)
		{
			modifiedAgents.add(agtID);
		}

		// toArray fills the presized array, so an empty diff yields a zero-length array, which
		// callers read as no agtKey.
		String[] agtList = new String[modifiedAgents.size()];
		modifiedAgents.toArray(agtList);
		return(agtList);
	}
	
	
	/**
	 * Builds the EsdResourceInfo for an ESD already read from the directory, fills agtList by diff
	 * when the caller gave none, and hands the update to RsrcMgr. The caller holds the instance
	 * monitor and has turned the cache on.
	 */
	private void updateEsd(EventServiceDeskData csqData, String[] agtList, Hashtable keys) 
	{
		int id = csqData.getID();
		rmLog.log("ACTION_ON_ESD", new Object[] { RsrcMgr.getModuleInfo(), "Updating", new Integer(id)});

		if(rmLog.isEnabled(XDEBUG))
		{
			rmLog.debug(XDEBUG, "RemoteRsrcMgr: before getting AgentDataList B1");		
		}
		
		// Reads the agents matching this ESD's selection criteria; the resulting order is what the
		// XDEBUG trace below prints.
		ArrayList agentDataList = RsrcMgr.instance().getAgentsForEsd(csqData);
		if(rmLog.isEnabled(XDEBUG))
		{
			rmLog.debug(XDEBUG, "RemoteRsrcMgr: after getting ADL, before creating EsdResourceInfo B2");		
		}		
		EsdResourceInfo agentData = new EsdResourceInfo(csqData.getResourceSelectionCriteria(), agentDataList);
		
		// Same rule as in addEsd: agtKey is set to 1 only when the computed list is non-empty, and
		// a list from the caller is used unchanged.
		if(agtList == null)
		{
			agtList = getModifiedAgents(csqData.getID(), agentData);

			if(agtList != null && agtList.length > 0)
			{
				long key = 1;
				keys.put("agtKey", new Long(key));
			}
		}
		
		if(rmLog.isEnabled(XDEBUG))
		{
			rmLog.debug(XDEBUG, "RemoteRsrcMgr: after creating EsdResourceInfo B3 " + agentData.getResourceOrderString());		
		}
		
		RsrcMgr.instance().processEsdMsg(new EsdUpdatedMsg(id, csqData, agentData, agtList, keys));
	}
	
    /**
     * Returns one EsdData for each requested id that is both configured and known to RM, in
     * request order. Other ids are dropped without logging. An empty ids array returns null; a
     * non-empty one returns an array that may have length zero. Example: for ids {3, 8, 9}, where
     * 8 is not configured, entries come back for 3 and 9.
     */
    private EsdData[] updateEsdsData(int[] ids) throws RemoteException 
    {
        List<EsdData> esdData = null;
        if(ids.length > 0)
        {
            //Read esd information from the database to update rmcm
            
            //Read current Esd list and put elems in lookup table to speed up access
            EventServiceDeskData[] csqList = RsrcMgr.instance().getAllEsdData();
            // With ids present but no CSQ configured at all, the whole batch fails. UpdateESDTask
            // catches this and returns false.
            if(csqList == null || csqList.length <= 0)
            {
                rmLog.log("ACTION_ON_ESD_FAILED", new Object[] { RsrcMgr.getModuleInfo(), "Update", 
                    new Integer(-1), "failed because no CSQs found" });
                throw new RemoteException("no CSQs found in configuration");
            }

            // Keyed by the autoboxed Integer id, so the get below, which autoboxes the int id,
            // finds the same entry. The capacity is sized from the list.
            Hashtable csqLookupTable = new Hashtable(csqList.length + 3);
            for(int k=0; k<csqList.length; ++k)
            {
                csqLookupTable.put(csqList[k].getID(), csqList[k]);
            }
            
            //Gather esd information for each esd id received from the database
            esdData = new ArrayList<EsdData>();
            rmLog.debug("updateEsdsData ids: " + Arrays.toString(ids));
            // Fetched once and reused for every ESD in the loop, rather than read again per ESD.
            ArrayList allRes = RsrcMgr.instance().getAllSortedRes();
            rmLog.debug("updateEsdsData allRes: " + allRes.toString());
            for(int i = 0; i<ids.length; ++i)
            {
                int curCSQid = ids[i];

                //Skip esds that are no longer configured or not known to rm
                EventServiceDeskData currentCSQData = null;
                currentCSQData = (EventServiceDeskData)csqLookupTable.get(curCSQid);
                // Both checks must pass: configured in the database and present in RM's memory.
                if ((currentCSQData != null) && (RsrcMgr.instance().isEsdInRsrcMgr(curCSQid)))
                {
                    //Gather esd information (includes list of agents)
                    ArrayList agentDataList = RsrcMgr.instance().getAgentsForEsd(currentCSQData, allRes);
                    EsdResourceInfo agentData = new EsdResourceInfo(currentCSQData.getResourceSelectionCriteria(), agentDataList);
                    esdData.add(new EsdData(currentCSQData, agentData));
                }
            }
        }
        
        return esdData != null ? esdData.toArray(new EsdData[esdData.size()]) : null;
    }
    
	/**
	 * Builds one ReskillData per resource id, in rsrcList order. For each ESD it records whether
	 * the resource is added to or removed from it, comparing RM memory with the database data. A
	 * resource found in both, or in neither, gets nothing for that ESD. Returns null when rsrcList
	 * is null or empty, or when esd_list is null. Example: if resource r1 is in ESD 5 in memory
	 * but not in its database data, slot 0 records removed ESD 5. If only the database has it,
	 * slot 0 records added ESD 5, with its order from the database data.
	 */
	private ReskillData[] reskillAgent(EsdData[] esd_list, String rsrcList[]) 
	{
		ReskillData[] reskilldata_list = null;
		if(rsrcList != null && rsrcList.length > 0 && esd_list != null)
		{
			// The indices match rsrcList, so slot j always describes rsrcList[j], even when no ESD
			// changes it.
			reskilldata_list = new ReskillData[rsrcList.length];
			//Initialize the reskill data structures
			for(int i=0; i<rsrcList.length; ++i)
			{
				reskilldata_list[i] = new ReskillData(rsrcList[i]);
			}

			//Check if esd has been added or delete from agent skill on csq
			for(int i=0; i<esd_list.length; ++i)
			{
				// The same ESD id is used to look up the in-memory object, so both sides of the
				// comparison refer to one ESD.
				int esd_id = esd_list[i].getCSQData().getID();
				// esd_list holds only ESDs that isEsdInRsrcMgr confirmed when the list was built,
				// but one may have been deleted since; such an ESD is skipped.
				ESD esd_mem = RsrcMgr.instance().getEsdObject(esd_id);
				if(esd_mem == null) continue;
				EsdResourceInfo esdinfo_db = esd_list[i].getCSQInfo();

				//Check each resource list against this esd
				for(int j=0; j<rsrcList.length; ++j)
				{
					String rsrcId = rsrcList[j];
					boolean rsrc_in_mem = esd_mem.containsResource(rsrcId);
					boolean rsrc_in_db = esdinfo_db.containsResource(rsrcId);
					if(rsrc_in_mem && !rsrc_in_db)
					{
						//Going to be removed
						reskilldata_list[j].setRemovedCSQ(esd_id);
					}
					else if(!rsrc_in_mem && rsrc_in_db)
					{
						//Going to be added
						reskilldata_list[j].setAddedCSQ(esd_id, esdinfo_db.getOrder(rsrcId));
					}
				}
			}
		}
		return(reskilldata_list);
	}
		
	public synchronized void addRsrcs(ArrayList ids, Hashtable keys) throws RemoteException {

		// Building the id string takes a pass over the list, so it runs only when DEBUG is
		// enabled.
		if(rmLog.isEnabled(DEBUG))
		{
			String rsrcIds = "Rsrc IDs:";
			for(int i=0; i<ids.size(); ++i) rsrcIds += ids.get(i) + " ";
			rmLog.debug("RemoteRsrcMgrImpl.addRsrcs: " + rsrcIds);
		}
		DBIAQConfiguration dbiaqConfig = null;
		
		try
		{
			dbiaqConfig = DBIAQConfiguration.getInstance();
			dbiaqConfig.enableCache(true);

			//Process in groups of at most maxRsrcList ids
			if(ids.size() > maxRsrcList && maxRsrcList != -1)
			{		
				// Splits ids into consecutive groups. With maxRsrcList 3 and 7 ids, i moves
				// 0→3→6→7, giving groups of 3, 3 and 1. The -1 test in the condition matters
				// because every size exceeds -1.
				for(int i=0; i<ids.size(); )
				{	
					ArrayList grpList = new ArrayList(maxRsrcList);
					for(int j=0; j<maxRsrcList && i<ids.size(); ++j, ++i)
					{
						grpList.add(ids.get(i));
					}
					// Each group is handed over before the next is built. An exception in one
					// group skips the remaining groups and is rewrapped by the catch; groups
					// already handed over are not revisited.
					RsrcMgr.instance().processRsrcsAddedMsg(new RsrcsAddedMsg(grpList, keys));
				}
			}	
			else
			{
			  // The same keys table goes with every group, as well as with the single message.
			  RsrcMgr.instance().processRsrcsAddedMsg(new RsrcsAddedMsg(ids, keys));
			}
		}
		catch(Exception ex)
		{
			throw new RemoteException("Some RsrcsUpdatedMsg failed to get processed", ex);
		}
		finally
		{
			if(dbiaqConfig != null)	{ dbiaqConfig.enableCache(false);	}
		}
	}

	public synchronized void addRsrc(String id, Hashtable keys) throws RemoteException {
		rmLog.log("ACTION_ON_RESOURCE", new Object[] { RsrcMgr.getModuleInfo(), "Adding", id});
		
		DBIAQConfiguration dbiaqConfig = null;
		
		try
		{
			dbiaqConfig = DBIAQConfiguration.getInstance();
			dbiaqConfig.enableCache(true);

			AgentData agtData = RsrcMgr.instance().getAgentData(id);
			// Thrown inside the try, so the caller sees it as the cause of the generic
			// RemoteException from the catch.
			if (agtData == null) 
			{
				String err = "Add resource failed because resource Id: " + id + " does not exist in directory.";
				rmLog.log("ACTION_ON_RESOURCE_FAILED", 
					new Object[] { RsrcMgr.getModuleInfo(), "Add", id, "does not exist in directory" });
				throw new RemoteException(err);
			}
	
			// The message carries this object as well as the id, the directory data and the
			// caller's keys.
			RsrcMgr.instance().processRsrcAddedMsg(new RsrcAddedMsg(id, agtData, this, keys));
		}
		catch(Exception ex)
		{
			throw new RemoteException("Some RsrcsUpdatedMsg failed to get processed", ex);
		}
		finally
		{
			if(dbiaqConfig != null)	{ dbiaqConfig.enableCache(false);	}
		}
	}

	public synchronized void deleteRsrcs(ArrayList ids, Hashtable keys) throws RemoteException {
		if(rmLog.isEnabled(DEBUG))
		{
			String rsrcIds = "Rsrc IDs:";
			for(int i=0; i<ids.size(); ++i) rsrcIds += ids.get(i) + " ";
			rmLog.debug("RemoteRsrcMgrImpl.deleteRsrcs: " + rsrcIds);
		}
		
		// The instance monitor stays held while this thread waits on lock, so no other
		// synchronized remote call can start until this one returns.
		synchronized(lock)
		{
			// Reset before posting so that a status left by an earlier, timed-out message does not
			// count for this one.
			result = INIT_STATUS;
			try 
			{ 
				//Post in groups of at most maxRsrcList ids
				if(ids.size() > maxRsrcList && maxRsrcList != -1)
				{
					// Same grouping as in addRsrcs. Each group's release is awaited, bounded by
					// MAX_MSG_PROCESS_TIME, before the next group is posted, and a failed or
					// late group stops the remaining groups.
					for(int i=0; i<ids.size(); )
					{
						ArrayList grpList = new ArrayList(maxRsrcList);
						for(int j=0; j<maxRsrcList && i<ids.size(); ++j, ++i)
						{
							grpList.add(ids.get(i));
						}
						// Reset for each group, so that a group is judged only by the releases
						// that arrive after its own post.
						result = INIT_STATUS;
						// Posting while holding lock means releaseLock, which needs the same
						// monitor, cannot run until the wait below releases it. The notify
						// therefore cannot arrive before the wait begins.
						RsrcMgr.instance().getRmMsgQ().post(new RsrcsDeletedMsg(grpList, keys));
						// Example: 7 ids with limit 3. If the second group's release reports
						// false, result becomes FAIL_STATUS, the loop breaks, and the third group
						// is never posted.
						lock.wait(MAX_MSG_PROCESS_TIME);
						// A timeout also stops the loop, since result is then still INIT_STATUS.
						if(result != OK_STATUS) break;
					}
				}
				else
				{
					// An empty ids list still posts one message and waits for it.
					RsrcMgr.instance().getRmMsgQ().post(new RsrcsDeletedMsg(ids, keys));
					// Bounded by MAX_MSG_PROCESS_TIME. A timeout leaves result at INIT_STATUS,
					// and the checks below report it.
					lock.wait(MAX_MSG_PROCESS_TIME);
				}
			} 
			catch (InterruptedException e) 
			{
				// The interrupt is logged here and then turned into FAIL_STATUS, so it is reported
				// by the first check below.
				rmLog.log("ACTION_ON_RESOURCES_FAILED", new Object[] { RsrcMgr.getModuleInfo(), "Delete", new Integer(0), "msg was interrupted " + e});
				result = FAIL_STATUS;
			}
		}
		
		// FAIL_STATUS is checked first and covers both a failed release and an interrupted wait.
		if(result == FAIL_STATUS)
		{
			rmLog.log("ACTION_ON_RESOURCES_FAILED", new Object[] { RsrcMgr.getModuleInfo(), "Delete", new Integer(-1), "failed because some msg was not processed successfully" });
			throw new RemoteException("Some RsrcsUpdatedMsg failed to get processed");
		}

		// INIT_STATUS here means the last wait ended with no release, that is, after
		// MAX_MSG_PROCESS_TIME.
		if (result == INIT_STATUS) 
		{
			rmLog.log("ACTION_ON_RESOURCES_FAILED", new Object[] { RsrcMgr.getModuleInfo(), "Delete", new Integer(-1), "failed because some msg was not processed in time" });
			throw new RemoteException("Some RsrcsUpdatedMsg did not get processed in time");
		}
	}

	public synchronized void deleteRsrc(String id, Hashtable keys) throws RemoteException {
		rmLog.log("ACTION_ON_RESOURCE", new Object[] { RsrcMgr.getModuleInfo(), "Deleting", id});
		
		// Only the existence check runs before lock is taken; a missing resource throws without
		// posting anything.
		if (RsrcMgr.instance().getResource(id) == null) 
		{
			String err = "Delete resource failed because resource Id: " + id + " does not exist in RM.";
			rmLog.log("ACTION_ON_RESOURCE_FAILED", 
				new Object[] {RsrcMgr.getModuleInfo(), "Delete", id, "does not exist in RM" });
			throw new RemoteException(err);
		}
		
		synchronized (lock) 
		{
			// Posted while holding lock, so releaseLock cannot notify before the wait starts.
			RsrcMgr.instance().getRmMsgQ().post(new RsrcDeletedMsg(id, this, keys));
			try 
			{ 
				// No timeout and no status check. The call returns normally after any release,
				// whether the RM thread reported success or failure, and until then it blocks
				// while holding the instance monitor.
				lock.wait();
			} 
			catch (InterruptedException e) 
			{
				String err = "Delete resource failed because msg was interrupted: " + e;
				rmLog.log("ACTION_ON_RESOURCE_FAILED", 
					new Object[] { RsrcMgr.getModuleInfo(), "Delete", id, "msg was interrupted " + e });
				throw new RemoteException(err);
			}
		}
	}

	/**
	 * Job queued by updateRsrcs. It copies the ids and keys, then, with the cache on, hands
	 * RsrcsUpdatedMsg groups to RsrcMgr, taking the outer object's monitor separately for each
	 * group so that other synchronized remote calls can run between groups. It returns false on
	 * any exception and logs that only at debug level.
	 */
	class UpdateRsrcsExecutor implements Callable<Boolean>
	{
		ArrayList rsrcsIds;
		Hashtable rsrckeys;
		RemoteRsrcMgr remoteRsrcMgrImpl;
		UpdateRsrcsExecutor(ArrayList ids, Hashtable keys, RemoteRsrcMgr remoteRsrcMgrImpl)
		{
			rmLog.debug("UpdateRsrcsExecutor: keys: " + keys + " ids: " + ids);
			// A shallow copy of the list. ids must be non-null, and because the constructor runs
			// on the caller's thread, a null fails inside updateRsrcs before anything is queued.
			rsrcsIds = (ArrayList)ids.clone();
			// A null keys leaves rsrckeys null, and that null is passed in every message.
			if(keys != null)
			{
				rsrckeys = new Hashtable(keys.size());
			 	rsrckeys = (Hashtable)keys.clone();
			}
			this.remoteRsrcMgrImpl = remoteRsrcMgrImpl;
		}
		  	
		public Boolean call() throws Exception
		{
			if(rmLog.isEnabled(LogLevels.DEBUG))
			{
				String rsrcIds = "Rsrc IDs:";
				for(int i=0; i<rsrcsIds.size(); ++i){ rsrcIds += rsrcsIds.get(i) + " "; }
				rmLog.debug("UpdateRsrcsExecutor.updateRsrcs: " + rsrcIds);
			}
			DBIAQConfiguration dbiaqConfig = null;
			
			try
			{
				dbiaqConfig = DBIAQConfiguration.getInstance();
				dbiaqConfig.enableCache(true);
	
				//Process in groups of at most maxRsrcList ids
				if(rsrcsIds.size() > maxRsrcList && maxRsrcList != -1)
				{		
					// Same grouping arithmetic as in addRsrcs: 7 ids with limit 3 give groups of
					// 3, 3 and 1.
					for(int i=0; i<rsrcsIds.size(); )
					{	
						ArrayList grpList = new ArrayList(maxRsrcList);
						for(int j=0; j<maxRsrcList && i<rsrcsIds.size(); ++j, ++i)
						{
							grpList.add(rsrcsIds.get(i));
						}
						// The monitor is held per group, not for the whole batch, so a long batch
						// does not shut out the remote calls for its full length.
						synchronized(remoteRsrcMgrImpl) {
							RsrcMgr.instance().processRsrcsUpdatedMsg(new RsrcsUpdatedMsg(grpList, rsrckeys));
						}
					}
				}	
				else
				{
					synchronized(remoteRsrcMgrImpl) {
						RsrcMgr.instance().processRsrcsUpdatedMsg(new RsrcsUpdatedMsg(rsrcsIds, rsrckeys));
					}
				}
			}
			catch(Exception ex)
			{
				// A failure in one group skips the remaining groups; groups already handed over
				// are not revisited.
				rmLog.debug("UpdateRsrcsExecutor: Some RsrcsUpdatedMsg failed to get processed", ex);
				return false;
			}
			finally
			{
				if(dbiaqConfig != null)	{ dbiaqConfig.enableCache(false);	}
			}
			rmLog.debug("UpdateRsrcsExecutor - end: ");
			return true;
		}
	}
	/**
	 * Same as updateRsrcs, but returns the Future so the caller can wait for the Boolean outcome.
	 */
	private Future<Boolean> updateRsrcsTest(ArrayList ids, Hashtable keys) throws RemoteException {
		return updateRsrcsExecutor.submit(new UpdateRsrcsExecutor(ids, keys, this));
	}

	/*********************************************
	 * Submits the update to a single thread executor;
	 * the task processes it within the lock.
	 **********************************************/
	public void updateRsrcs(ArrayList ids, Hashtable keys) throws RemoteException {
		rmLog.debug("updateRsrcs submitting job to UpdateRsrcsExecutor");
		// Returns once the job is queued. The method is not synchronized and the Future is
		// dropped, so failures show only in the job's debug log.
		updateRsrcsExecutor.submit(new UpdateRsrcsExecutor(ids, keys, this));
	}
	
	public synchronized void updateRsrc(String id, Hashtable keys) throws RemoteException {
		rmLog.log("ACTION_ON_RESOURCE", new Object[] { RsrcMgr.getModuleInfo(), "Updating", id });

		// RM must already know the resource, and the directory must still have it. A failure of
		// this first check throws directly; the directory check below is rewrapped by the catch.
		if (RsrcMgr.instance().getResource(id) == null) 
		{
			String err = "Update resource failed because resource Id: " + id + " does not exist in RM.";
			rmLog.log("ACTION_ON_RESOURCE_FAILED", 
				new Object[] { RsrcMgr.getModuleInfo(), "Update", id, "does not exist in RM" });
			throw new RemoteException(err);
		}
		
		DBIAQConfiguration dbiaqConfig = null;
		
		try
		{
			dbiaqConfig = DBIAQConfiguration.getInstance();
			dbiaqConfig.enableCache(true);
				
			AgentData agtData = RsrcMgr.instance().getAgentData(id);
			if (agtData == null) 
			{
				String err = "Update resource failed because resource Id: " + id + " does not exist in directory.";
				rmLog.log("ACTION_ON_RESOURCE_FAILED", 
					new Object[] { RsrcMgr.getModuleInfo(), "Update", id, "does not exist in directory" });
				throw new RemoteException(err);
			}
			// Handed straight to RsrcMgr, with this object carried in the message.
			RsrcMgr.instance().processRsrcUpdatedMsg(new RsrcUpdatedMsg(id, agtData, this, keys));
		}
		catch(Exception ex)
		{
			throw new RemoteException("RsrcsUpdatedMsg failed to get processed", ex);
		}
		finally
		{
			if(dbiaqConfig != null)	{ dbiaqConfig.enableCache(false);	}
		}
	}

	public synchronized void addAgentTeam(int id) throws RemoteException {
		if (rmLog.isEnabled(RemoteRsrcMgrImpl.XDEBUG))
		{
			rmLog.debug(RemoteRsrcMgrImpl.XDEBUG, "Adding agent team with ID " + id);
		}
		
		DBIAQConfiguration dbiaqConfig = null;
		
		try
		{
			dbiaqConfig = DBIAQConfiguration.getInstance();
			dbiaqConfig.enableCache(true);
			
			// The directory is read first and RM is checked for a duplicate second. Both failures
			// are rewrapped under the same generic message, with the cause kept.
			TeamData teamData = RsrcMgr.instance().getTeamData(id);
			if (teamData == null) 
			{
				String err = "Add AgentTeam failed because team Id: " + id + " does not exist in directory.";
				rmLog.log("ACTION_ON_TEAM_FAILED", new Object[] { RsrcMgr.getModuleInfo(), "Add", 
				    new Integer(id), "does not exist in directory" });
				throw new RemoteException(err);
			}
			if (RsrcMgr.instance().isTeamInRsrcMgr(id)) 
			{
				String err = "Add AgentTeam failed because team Id: " + id + " already exists in RM.";
				rmLog.log("ACTION_ON_TEAM_FAILED", new Object[] { RsrcMgr.getModuleInfo(), "Add", 
				    new Integer(id), "already exists in RM" });
				throw new RemoteException(err);
			}

			RsrcMgr.instance().processAgentTeamMsg(new AgentTeamAddedMsg(id, teamData));
		}
		catch(Exception ex)
		{
			throw new RemoteException("RsrcsUpdatedMsg failed to get processed", ex);
		}
		finally
		{
			if(dbiaqConfig != null)	{ dbiaqConfig.enableCache(false);	}
		}
	}

	public synchronized void deleteAgentTeam(int id) throws RemoteException {
		if (rmLog.isEnabled(RemoteRsrcMgrImpl.XDEBUG)) 
		{
			rmLog.debug(RemoteRsrcMgrImpl.XDEBUG, "Deleting agent team  with ID " + id);
		}
		
		// Checked outside both monitors' waits, so an unknown team throws without posting.
		if (!RsrcMgr.instance().isTeamInRsrcMgr(id)) 
		{
			String err = "Delete AgentTeam failed because team Id: " + id + " does not exist in RM.";
			rmLog.log("ACTION_ON_TEAM_FAILED", new Object[] { RsrcMgr.getModuleInfo(), "Delete", 
			    new Integer(id), "does not exist in RM" });
			throw new RemoteException(err);
		}
		
		synchronized (lock) 
		{
			RsrcMgr.instance().getRmMsgQ().post(new AgentTeamDeletedMsg(id));
			try 
			{ 
				// Waits at most WaitRMI_TimeOut. On timeout the method returns normally, and
				// result is not consulted even when a release does arrive.
				lock.wait(WaitRMI_TimeOut);
			} 
			catch (InterruptedException e) 
			{
				String err = "Delete AgentTeam failed because msg was interrupted: " + e;
				rmLog.log("ACTION_ON_TEAM_FAILED", new Object[] { RsrcMgr.getModuleInfo(), "Delete", 
				    new Integer(id), "msg was interrupted " + e });
				throw new RemoteException(err);
			}
		}
	}

	public synchronized void updateAgentTeam(int id) throws RemoteException {
		if (rmLog.isEnabled(RemoteRsrcMgrImpl.XDEBUG)) 
		{
			rmLog.debug(RemoteRsrcMgrImpl.XDEBUG, "Updating agent team  with ID " + id);
		}
		DBIAQConfiguration dbiaqConfig = null;
		
		try
		{
			dbiaqConfig = DBIAQConfiguration.getInstance();
			dbiaqConfig.enableCache(true);
	
			// There is no RM presence check; only the directory must have the team.
			TeamData teamData = RsrcMgr.instance().getTeamData(id);
			if (teamData == null) 
			{
				String err = "Update AgentTeam failed because team Id: " + id + " does not exist in directory.";
				rmLog.log("ACTION_ON_TEAM_FAILED", new Object[] { RsrcMgr.getModuleInfo(), "Update", 
				    new Integer(id), "does not exist in directory" });
				throw new RemoteException(err);
			}
	
			RsrcMgr.instance().processAgentTeamMsg(new AgentTeamUpdatedMsg(id, teamData));
		}
		catch(Exception ex)
		{
			throw new RemoteException("RsrcsUpdatedMsg failed to get processed", ex);
		}
		finally
		{
			if(dbiaqConfig != null)	{ dbiaqConfig.enableCache(false);	}
		}		
	}

	public synchronized void updateApplication(String name, int appId, int appIdNew, ArrayList rpList, Hashtable keys) throws RemoteException {
		rmLog.log("ACTION_ON_APPLICATION", new Object[] { RsrcMgr.getModuleInfo(), "Updating", name});
		// Post-and-wait handshake, also used by the other application, CTI port group and route
		// point methods: post under lock, then wait with no timeout until releaseLock notifies.
		// The release status is ignored, so the call returns normally on success or failure. An
		// interrupt is logged and becomes a RemoteException.
		synchronized(lock) {
			RsrcMgr.instance().getRmMsgQ().post(
			    new ApplicationUpdatedMsg(name, appId, appIdNew, this, rpList, keys));
			try { lock.wait();	} catch (InterruptedException e) 
			{
				String err = "Update application failed because msg was interrupted: " + e;
				rmLog.log("ACTION_ON_APPLICATION_FAILED", 
					new Object[] { RsrcMgr.getModuleInfo(), "Update", name, "msg was interrupted " + e });
				throw new RemoteException(err);
			}
		}
	}
	
	public synchronized void addApplication(String name, int appId, ArrayList rpList, Hashtable keys) throws RemoteException {
		rmLog.log("ACTION_ON_APPLICATION", new Object[] { RsrcMgr.getModuleInfo(), "Adding", name});
		// Same unbounded handshake as updateApplication; the message carries this object, the
		// route point list and the caller's keys.
		synchronized(lock) {
			RsrcMgr.instance().getRmMsgQ().post(new ApplicationAddedMsg(name, appId, this, rpList, keys));
			try { lock.wait();	} catch (InterruptedException e) 
			{
				String err = "Add application failed because msg was interrupted: " + e;
				rmLog.log("ACTION_ON_APPLICATION_FAILED", 
					new Object[] { RsrcMgr.getModuleInfo(), "Add", name, "msg was interrupted " + e });
				throw new RemoteException(err);
			}
		}
	}
	
	public synchronized void deleteApplication(String name, int appId, ArrayList rpList, Hashtable keys) throws RemoteException {
		rmLog.log("ACTION_ON_APPLICATION", new Object[] { RsrcMgr.getModuleInfo(), "Deleting", name});
		// Same handshake again. The instance monitor stays held until the release, so no other
		// remote call can start meanwhile.
		synchronized(lock) {
			RsrcMgr.instance().getRmMsgQ().post(new ApplicationDeletedMsg(name, appId, this, rpList, keys));
			try { lock.wait();	} catch (InterruptedException e) 
			{
				String err = "Delete application failed because msg was interrupted: " + e;
				rmLog.log("ACTION_ON_APPLICATION_FAILED", 
					new Object[] { RsrcMgr.getModuleInfo(), "Delete", name, "msg was interrupted " + e });
				throw new RemoteException(err);
			}
		}		
	}
	
	public synchronized void updateCTIPortGroup(int groupId, ArrayList addedPorts, ArrayList deletedPorts, Hashtable keys) throws RemoteException {
		rmLog.log("ACTION_ON_CTIPORTGROUP", new Object[] { RsrcMgr.getModuleInfo(), "Updating", new Integer(groupId)});
		// Unbounded post-and-wait as in updateApplication, carrying both the added and the deleted
		// port lists.
		synchronized(lock) {
			RsrcMgr.instance().getRmMsgQ().post(
			    new CTIPortGroupUpdatedMsg(groupId, this, addedPorts, deletedPorts, keys));
			try { lock.wait();	} catch (InterruptedException e) 
			{
				String err = "Update cti port group failed because msg was interrupted: " + e;
				rmLog.log("ACTION_ON_CTIPORTGROUP_FAILED", 
					new Object[] { RsrcMgr.getModuleInfo(), "Update", new Integer(groupId), "msg was interrupted " + e });
				throw new RemoteException(err);
			}
		}
	}
	
	public synchronized void addCTIPortGroup(int groupId, ArrayList addedPorts, Hashtable keys) throws RemoteException {
		rmLog.log("ACTION_ON_CTIPORTGROUP", new Object[] { RsrcMgr.getModuleInfo(), "Adding", new Integer(groupId)});
		// Same handshake; only the added ports travel with the message.
		synchronized(lock) {
			RsrcMgr.instance().getRmMsgQ().post(new CTIPortGroupAddedMsg(groupId, this, addedPorts, keys));
			try { lock.wait();	} catch (InterruptedException e) 
			{
				String err = "Add cti port group failed because msg was interrupted: " + e;
				rmLog.log("ACTION_ON_CTIPORTGROUP_FAILED", 
					new Object[] { RsrcMgr.getModuleInfo(), "Add", new Integer(groupId), "msg was interrupted " + e });
				throw new RemoteException(err);
			}
		}
	}
	
	public synchronized void deleteCTIPortGroup(int groupId, ArrayList deletedPorts, ArrayList rpList, Hashtable keys) throws RemoteException {
		rmLog.log("ACTION_ON_CTIPORTGROUP", new Object[] { RsrcMgr.getModuleInfo(), "Deleting", new Integer(groupId)});
		// Same handshake; the message carries the deleted ports and the route point list.
		synchronized(lock) {
			RsrcMgr.instance().getRmMsgQ().post(
			    new CTIPortGroupDeletedMsg(groupId, this, deletedPorts, rpList, keys));
			try { lock.wait();	} catch (InterruptedException e) 
			{
				String err = "Delete cti port group failed because msg was interrupted: " + e;
				rmLog.log("ACTION_ON_CTIPORTGROUP_FAILED", 
					new Object[] { RsrcMgr.getModuleInfo(), "Delete", new Integer(groupId), "msg was interrupted " + e });
				throw new RemoteException(err);
			}
		}
	}		

	public synchronized void updateRoutePoint(String route_point, int groupId, Hashtable keys) throws RemoteException {
		rmLog.log("ACTION_ON_ROUTEPOINT", new Object[] { RsrcMgr.getModuleInfo(), "Updating", route_point });
		// Same unbounded handshake as updateApplication, carrying the route point and its group
		// id.
		synchronized(lock) {
			RsrcMgr.instance().getRmMsgQ().post(new RoutePointUpdatedMsg(route_point, groupId, this, keys));
			try { lock.wait();	} catch (InterruptedException e) 
			{
				String err = "Update route point failed because msg was interrupted: " + e;
				rmLog.log("ACTION_ON_ROUTEPOINT_FAILED", 
					new Object[] { RsrcMgr.getModuleInfo(), "Update", route_point, "msg was interrupted " + e });
				throw new RemoteException(err);
			}
		}
	}
	
	public synchronized void addRoutePoint(String route_point, int groupId, Hashtable keys) throws RemoteException {
		rmLog.log("ACTION_ON_ROUTEPOINT", new Object[] { RsrcMgr.getModuleInfo(), "Adding", route_point });
		// Same handshake as updateRoutePoint, with an added message.
		synchronized(lock) {
			RsrcMgr.instance().getRmMsgQ().post(new RoutePointAddedMsg(route_point, groupId, this, keys));
			try { lock.wait();	} catch (InterruptedException e) 
			{
				String err = "Add route point failed because msg was interrupted: " + e;
				rmLog.log("ACTION_ON_ROUTEPOINT_FAILED", 
					new Object[] { RsrcMgr.getModuleInfo(), "Add", route_point, "msg was interrupted " + e });
				throw new RemoteException(err);
			}
		}
	}
	
	public synchronized void deleteRoutePoint(String route_point, int groupId, Hashtable keys) throws RemoteException {
		rmLog.log("ACTION_ON_ROUTEPOINT", new Object[] {RsrcMgr.getModuleInfo(), "Deleting", route_point });
		// Same handshake as updateRoutePoint, with a deleted message.
		synchronized(lock) {
			RsrcMgr.instance().getRmMsgQ().post(
			    new RoutePointDeletedMsg(route_point, groupId, this, keys));
			try { lock.wait();	} catch (InterruptedException e) 
			{
				String err = "Delete route point failed because msg was interrupted: " + e;
				rmLog.log("ACTION_ON_ROUTEPOINT_FAILED", 
					new Object[] { RsrcMgr.getModuleInfo(), "Delete", route_point, "msg was interrupted " + e });
				throw new RemoteException(err);
			}
		}
	}	


///////// called by other threads /////////////

	/** 
	* called by RM thread to release locks
	* @param status indicates whether the current message was processed successfully
	*/
	public void releaseLock(boolean status) {
		// Not synchronized on the instance, so the RM thread can get here while a waiting caller
		// still holds the instance monitor; only lock is needed. Every thread that waits on lock
		// also holds the instance monitor, so at most one waits at a time, and notify wakes that
		// caller.
		synchronized(lock) {
			// A failure sticks until the next reset: success after FAIL_STATUS leaves FAIL_STATUS.
			// Example: releases true, false, true leave result at OK, then FAIL, then FAIL.
			if 	(status) {
				if 	(result != FAIL_STATUS)
					result = OK_STATUS;
			}
			else result = FAIL_STATUS;
			// If no one is waiting, for instance after a timed-out wait, the notify has no effect,
			// but result has still changed; deleteRsrcs resets result before each post for this
			// reason.
			lock.notify();
		}
	}		
	
  /** 
   * call RM and pass agent based routing setting.
   * @exception RemoteException
   */
  public synchronized void updateABRSetting() throws RemoteException {
    
    ABRSetting abrs = null;
    try {
      // The setting is read before lock is taken, so a read failure throws without posting. The
      // two checked failures are rewrapped without their cause.
      abrs = RsrcMgr.instance().readABRSetting();
    }
    catch (SQLException e) {
      String err = "Error reading Agent Based Routing Setting from updateABRSetting, SQLException"; 
      throw new RemoteException(err);
    }
    catch (ConfigNotFoundException e) {
      String err = "Error reading Agent Based Routing Setting from updateABRSetting, ConfigNotFoundException"; 
      throw new RemoteException(err);
    } 
    
    // Same unbounded post-and-wait as updateApplication, but an interrupt is not logged.
    synchronized(lock) {
      RsrcMgr.instance().getRmMsgQ().post(new ABRSUpdatedMsg(abrs));
      try { lock.wait();	} catch (InterruptedException e) 
      {
        String err = "Update Agent Based Routing Setting failed because msg was interrupted: " + e;
        throw new RemoteException(err);
      }
    }    
  }
  
  public synchronized void updateSubsystemRmCmProperties(int parameter, String value) throws RemoteException {
    synchronized(lock) 
    {
      // parameter selects which setting changed. 1, 2 and 4 each post one message; any other value
      // posts nothing, yet still reaches the wait below.
      switch(parameter) 
      {
        case 1: 
        {	
          rmLog.log("UNAVAILABLE_RNA_FLAG_MODIFIED", 
              new Object[] { value});
          // Boolean.valueOf gives true only for "true", ignoring case; any other string, including
          // null, gives false.
          RsrcMgr.instance().getRmMsgQ().post( new AgentStateParamUpdatedMsg(71, Boolean.valueOf(value)));
        }
        break;
        case 2:
        {
          rmLog.log("TCP_PORT_MODIFIED", new Object[] { value});
          // Integer.valueOf throws an unchecked NumberFormatException for a non-numeric value. It
          // leaves the method after the log entry above and before any message is posted.
          int tcpPort = Integer.valueOf(value);
          RsrcMgr.instance().getRmMsgQ().post( new TCPPortUpdatedMsg(tcpPort));
        }
        break;        
        
        case 4:
        {
          rmLog.log("MOVE_AGENT_TO_NOT_READY_ON_NON_ICD_CALL_MODIFIED",new Object[]{value});
          RsrcMgr.instance().getRmMsgQ().post(new AgentStateParamUpdatedMsg(105, Boolean.valueOf(value)));
        }
        
        break;        
      }
      try 
      {
        // A bounded wait whose release status is not checked. For parameters other than 1, 2 and 4
        // no message was posted, so the wait ends only by timeout or by an unrelated release.
        lock.wait(WaitRMI_TimeOut);
      } 
      catch (InterruptedException e) 
      {
        String err = "Update SubsystemRmCm.properties failed because msg was interrupted: " + e;
        throw new RemoteException(err);
      }
    }
  }
  
  public synchronized void updateSeparator(String separator) throws RemoteException {
    rmLog.log("SEPARATOR_MODIFIED", new Object[] { RsrcMgr.getModuleInfo(), "Updating", separator });
    synchronized(lock) {
      RsrcMgr.instance().getRmMsgQ().post( new SeparatorUpdatedMsg(separator));
      // Bounded by WaitRMI_TimeOut. A timeout returns normally, and the release status is not
      // checked.
      try { lock.wait(WaitRMI_TimeOut);	}
      catch (InterruptedException e)  {
        String err = "Update separator failed because msg was interrupted: " + e;
        rmLog.log("MODIFY_SEPARATOR_FAILED", 
            new Object[] { RsrcMgr.getModuleInfo(), "Update", separator, "msg was interrupted " + e });
        throw new RemoteException(err);
      }
    }
  }
	
}
