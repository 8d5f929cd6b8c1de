/*
 * Receives remote change notifications for ESDs, resources, teams, applications, CTI port groups,
 * route points, supervisors and subsystem settings, and hands each one to the RsrcMgr singleton as
 * a message. There are two paths. Some methods enable the DBIAQConfiguration cache, read fresh
 * data from the directory, call a RsrcMgr process method directly and disable the cache again in a
 * finally block. Others post a message to RsrcMgr's queue and block in wait on the shared lock
 * object until releaseLock notifies it or a timeout ends the wait. Most public methods are
 * synchronized on the instance, so one change runs at a time, and the lock, result and pending
 * fields carry the outcome of queued work back to the blocked caller. Resource lists longer than
 * the configured maxRsrcList are split into groups before they are sent.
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
import com.cisco.wf.admin.icd.entity.RmonUserBean;
import com.cisco.wf.subsystems.rmcm.msgs.ABRSUpdatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.AgentTeamAddedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.AgentTeamDeletedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.AgentTeamUpdatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.AgentUnavailableRNAUpdatedMsg;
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
import com.cisco.wf.subsystems.rmcm.msgs.RmonAddMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RmonDeleteMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RmonUpdateMsg;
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
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

 /**
  * The DEBUG and XDEBUG levels used unqualified below come from one of these supertypes.
  */
 public class RemoteRsrcMgrImpl extends AbstractRemoteRsrcMgr implements LogLevels, LogRealTimeFailures, Mnemonics {

    //it is to indicate the timeout for RsrcsDeletedMsg processing
    private static final int MAX_MSG_PROCESS_TIME = 60000;
     
    /**
     * Timeout in milliseconds (1 s) for the waits in deleteAgentTeam, deleteRmonUser,
     * updateSubsystemRmCmProperties and updateSeparator. When it expires those methods return
     * normally, so the caller cannot tell a timeout from a success.
     */
    public static final long WaitRMI_TimeOut = 1000;
    
    /**
     * Values of result. INIT_STATUS means no outcome yet, or a deleteRsrcs that timed out.
     * OK_STATUS means every report so far succeeded, and FAIL_STATUS means at least one report
     * failed. releaseLock sets them and deleteRsrcs reads them.
     */
    private static final int INIT_STATUS = 0;
    private static final int OK_STATUS   = 1;
    private static final int FAIL_STATUS = 2;

    /**
     * Monitor on which the queue-posting methods wait and which releaseLock notifies; it also
     * guards result and pending. Every method that waits on it is also synchronized on this
     * instance, so at most one thread waits on lock at a time.
     */
    private Object   lock = new Object();
    private WFTracingLog trace = null;
    private Log rmLog = null;
    /**
     * Outcome of the current deleteRsrcs call, reset to INIT_STATUS when it starts. The
     * single-message methods let releaseLock change it but never read it.
     */
    private int result = INIT_STATUS;
    /**
     * Number of groups posted by deleteRsrcs that have not yet reported through releaseLock.
     */
    private int pending = 0;
    
    public static final String SUBSYSTEM_RMCM_PROPERTYFILE = "SubsystemRmCm.properties";
    private Properties rmcmProps = null;
    /**
     * Largest number of resource ids that addRsrcs, updateRsrcs and deleteRsrcs send in one
     * message. The value -1 turns splitting off, and it is kept when the property cannot be read.
     */
    private int       maxRsrcList = -1;
    
    /**
     * Reads maxrsrclist from SubsystemRmCm.properties. Any exception is only logged at DEBUG and
     * leaves maxRsrcList at -1, so lists are then never split. This covers a missing file, a null
     * value (Integer.parseInt(null) throws NumberFormatException) and a non-numeric value.
     */
    protected RemoteRsrcMgrImpl(Log rmLog) throws RemoteException {
        this.rmLog = rmLog;
        
         try {
         	rmcmProps = Config.getProperties(SUBSYSTEM_RMCM_PROPERTYFILE);
         	maxRsrcList = Integer.parseInt((String)rmcmProps.get("maxrsrclist"));
         }
         catch(Exception e) {
             rmLog.debug(DEBUG, "RemoteRsrcMgrImpl: Unable to get rmcm property - "+e.toString());
         }

       // Logged on every path, so the value in force, including the -1 fallback, shows in the
       // debug log.
       rmLog.debug(DEBUG, "RemoteRsrcMgrImpl: MaxRsrcList=" + maxRsrcList);
    }

    @Override
    public void reloadRsrcMgrWf() throws RemoteException {
    }
    
    /**
     * Adds an ESD that RM does not hold yet. It fetches the ESD's data from the directory and
     * builds its EsdResourceInfo from its resource selection criteria and the agents RsrcMgr
     * returns for it. It works out agtList when the caller gave none, then hands an EsdAddedMsg to
     * processEsdMsg on this thread.
     */
    @Override
    public synchronized void addEsd(int id, String[] agtList, Hashtable keys) throws RemoteException {
        rmLog.log("ACTION_ON_ESD", new Object[]{RsrcMgr.getModuleInfo(), "Adding", new Integer(id)});
        
        // The duplicate check runs before the cache is enabled, so a rejected add never touches
        // the DBIAQConfiguration cache.
        if (RsrcMgr.instance().isEsdInRsrcMgr(id)) {
           String err = "Add Esd failed because Esd Id: " + id + " already exists in RM.";
           rmLog.log("ACTION_ON_ESD_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "Add", new Integer(id),
                                                           "already exists in RM"});
           throw new RemoteException(err);
        }

        DBIAQConfiguration dbiaqConfig = null;
        try {
            dbiaqConfig = DBIAQConfiguration.getInstance();
            // The cache stays enabled only for the directory reads and message processing below.
            // The finally block turns it off again on every exit, and skips that step when
            // getInstance itself threw and dbiaqConfig is still null.
            dbiaqConfig.enableCache(true);

            // get the Esd and EsdResourceInfo from directory
            EventServiceDeskData esdData = RsrcMgr.instance().getEsdDataFromDir(id);
            if (esdData == null) {
               String err = "Add Esd failed because Esd Id: " + id + " does not exist in directory.";
               rmLog.log("ACTION_ON_ESD_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "Add",
                                                      new Integer(id), "does not exist in directory"});
               throw new RemoteException(err);               
            }           
              
            ArrayList agentDataList = RsrcMgr.instance().getAgentsForEsd(esdData);
            EsdResourceInfo agentData = new EsdResourceInfo(esdData.getResourceSelectionCriteria(),
                                                            agentDataList);                                              
      		  // find the out of sync cached agent list.
      		  if (agtList == null) {
      		  	  agtList = getModifiedAgents(esdData.getID(), agentData);

      		  	  if (agtList != null && agtList.length > 0) {
      		  	      // The "agtKey" entry, autoboxed to a Long of 1, is added only when at least
      		  	      // one agent changed. With an empty result, keys is left as given.
      		  	      long key = 1L;
      		  	      keys.put("agtKey", key);
      		  	  }	
      		  }
                
            // The trace string is built only when XDEBUG is enabled, so getResourceOrderString is
            // not called otherwise.
            if (rmLog.isEnabled(XDEBUG)) {
                StringBuffer traceStr = (new StringBuffer("RemoteRsrcMgr: addEsd: creating EsdResourceInfo: ")).
                                         append(agentData.getResourceOrderString());
                rmLog.debug(XDEBUG, traceStr.toString());
            }
            RsrcMgr.instance().processEsdMsg(new EsdAddedMsg(id, esdData, agentData, agtList, keys));
        }
        catch (Exception ex) {
            // Every exception from the try is wrapped here, including the RemoteException thrown
            // above for an ESD missing from the directory. The caller therefore sees this generic
            // message and finds the specific one as the cause.
            throw new RemoteException("Some RsrcsUpdatedMsg failed to get processed", ex);
        } finally {
            if (dbiaqConfig != null) {
                dbiaqConfig.enableCache(false);
            }
        }
    }
      
    /**
     * Removes an ESD that RM holds. No directory read is needed, so the cache is not enabled, and
     * exceptions from getModifiedAgents or processEsdMsg reach the caller as thrown.
     */
    @Override
    public synchronized void deleteEsd(int id, String[] agtList, Hashtable keys) throws RemoteException {
        rmLog.log("ACTION_ON_ESD", new Object[]{RsrcMgr.getModuleInfo(), "Deleting", new Integer(id)});

        if (!RsrcMgr.instance().isEsdInRsrcMgr(id)) {
           String err = "Delete Esd failed because Esd Id: " + id + " does not exist in RM.";
           rmLog.log("ACTION_ON_ESD_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "Delete",
                                                           new Integer(id), "does not exist in RM"});
           throw new RemoteException(err);
        }
        
  		  // find the out of sync cached agent list.
  		  if (agtList == null) {
  		  	  // With no new EsdResourceInfo the new agent set is empty, so every agent cached for
  		  	  // the ESD is returned. For cached agents a and b the list holds a and b, in HashSet
  		  	  // order.
  		  	  agtList = getModifiedAgents(id, null);

  		  	  if (agtList != null && agtList.length > 0) {
  		  	      long key = 1L;
  		  	      keys.put("agtKey", key);
  		  	  }
  		  }
        
            RsrcMgr.instance().processEsdMsg(new EsdDeletedMsg(id, agtList, keys));
    } 
 
    /**
     * Refreshes an ESD that RM already holds. It checks that the ESD exists, reads its current
     * data from the directory inside the cache window, and passes that data to the private
     * updateEsd overload, which builds the resource info and sends the EsdUpdatedMsg.
     */
    @Override
    public synchronized void updateEsd(int id, String[] agtList, Hashtable keys) throws RemoteException {
        rmLog.log("ACTION_ON_ESD", new Object[]{RsrcMgr.getModuleInfo(), "Updating", new Integer(id)});
                     
        if (!RsrcMgr.instance().isEsdInRsrcMgr(id)) {
           String err = "Update Esd failed because Esd Id: " + id + " does not exist in RM.";
           rmLog.log("ACTION_ON_ESD_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "Update",
                                                           new Integer(id), "does not exist in RM"});
           throw new RemoteException(err);
        }
        
          DBIAQConfiguration dbiaqConfig = null;
          try {
              dbiaqConfig = DBIAQConfiguration.getInstance();
              dbiaqConfig.enableCache(true);

              // get the CSQ and CSQInfo from directory
              EventServiceDeskData csqData = RsrcMgr.instance().getEsdDataFromDir(id);
              if (csqData == null) {
                 String err = "Update Esd failed because Esd Id: " + id + " does not exist in directory.";
                 rmLog.log("ACTION_ON_ESD_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "Update",
                     new Integer(id), "does not exist in directory"});
                 throw new RemoteException(err);               
              }  
 
                 // The whole ESD data object is written to the log through its toString on each
                 // update.
                 rmLog.log("ESDDATA object details" + csqData.toString());
              // the private updateEsd creates the EsdResourceInfo object
              // and does the resource diff and update
              updateEsd(csqData, agtList, keys);
          } catch(Exception ex) {
              throw new RemoteException("Some RsrcsUpdatedMsg failed to get processed", ex);
          } finally {
              if (dbiaqConfig != null) {
                  dbiaqConfig.enableCache(false);
              }
          }
    }
    
    /**
     * Refreshes several ESDs and re-skills the listed resources in one EsdsUpdatedMsg. Both arrays
     * are read while the log line is built, before the try. A null ids or rsrcList therefore
     * throws NullPointerException unwrapped, and the cache is never enabled.
     */
    @Override
    public synchronized void updateEsds(int[] ids, String[] rsrcList, Hashtable keys) throws RemoteException {
        StringBuffer buf = new StringBuffer("CSD IDs:");
        for (int i=0; i<ids.length; i++) {
        	buf.append(ids[i]).append(" ");
        }
        buf.append(" RsrcList: ");
        for (int i=0; i<rsrcList.length; i++) {
        	buf.append(rsrcList[i]).append(" ");
        }
        		
        rmLog.log("ACTION_ON_ESD", new Object[]{RsrcMgr.getModuleInfo(), "Updating", 
        		                                 	buf.toString()});
          DBIAQConfiguration dbiaqConfig = null;
          try {
              dbiaqConfig = DBIAQConfiguration.getInstance();
              dbiaqConfig.enableCache(true);

       	    //get the CSQ and CSQInfo from directory
      	    EsdData[] esd_list = updateEsdsData(ids);

				      rmLog.log(" EsdData[] esd_list" + esd_list);
					 	// Null when rsrcList is null or empty, or when esd_list is null. Otherwise
					 	// it has one entry per rsrcList element, in the same order.
					 	ReskillData[] reskill_list = reskillAgent(esd_list, rsrcList);
						
					 	RsrcMgr.instance().processEsdMsg(new EsdsUpdatedMsg(esd_list, reskill_list, rsrcList, keys));

          } catch(Exception ex) {
              throw new RemoteException("Some RsrcsUpdatedMsg failed to get processed", ex);
          } finally {
              if (dbiaqConfig != null) {
                  dbiaqConfig.enableCache(false);
              }
          }
 
			}    

    /**
     * Returns the agents whose membership in ESD esdId differs between the RM cache and
     * esdRsrcInfo. New agents the cache lacks come first, in esdRsrcInfo order, then cached agents
     * no longer listed, in HashSet order; for example, cached [a, b] and new [b, c] give [c, a]. A
     * null esdRsrcInfo or a null cached list counts as empty, and when nothing differs the result
     * is an empty array.
     */
    private String[] getModifiedAgents(int esdId, EsdResourceInfo esdRsrcInfo) {
    	  List<String> currentAgents = RsrcMgr.instance().getAllAgentIdsOfEsd(esdId); 
    	  AgentData[] newAgents = null;
    	  
    	  if (esdRsrcInfo != null) {
    	     newAgents = esdRsrcInfo.getAgentData(); 
        }
        
        if (currentAgents == null) {
        	  //should never happen but just in case
            currentAgents = new ArrayList<>(0);
        }
        if (newAgents == null) {
        	  newAgents = new AgentData[0];
        }
    	  
        List<String> modifiedAgents = new ArrayList<>(10);
        // Duplicate cached ids collapse into one entry here, and the removals below change only
        // this set, not currentAgents.
        Set<String> curAgentsSet = new HashSet<>(currentAgents); //copy it so we can manipulate it
    	  for (AgentData agt : newAgents) {
    	  	 String agtID = agt.getUserID();
    	  	 if (!curAgentsSet.contains(agtID)) {
    	  	 	   modifiedAgents.add(agtID);
    	  	 }
    	  	 else {
    	       curAgentsSet.remove(agtID); //set contains only those agents in cache but not in esd now
    	    }
    	  }
    	  
    	  for (String agtID : curAgentsSet) {
    	  	  modifiedAgents.add(agtID);
    	  }
    	  
    	  String[] agtList = new String[modifiedAgents.size()];
    	  modifiedAgents.toArray(agtList);
    	  
    	  return agtList;
    }
    
		/**
		 * Builds the ESD's EsdResourceInfo from csqData and fills agtList from getModifiedAgents
		 * when it is null, adding the "agtKey" marker when that list is non-empty. It then calls
		 * processEsdMsg with an EsdUpdatedMsg. It has no try or cache handling of its own; the
		 * public updateEsd wraps it in both and logs a second ACTION_ON_ESD entry through it.
		 */
		private void updateEsd(EventServiceDeskData csqData, String[] agtList, Hashtable keys) {
   		
  			int id = csqData.getID();	
  	  	rmLog.log("ACTION_ON_ESD", new Object[]{RsrcMgr.getModuleInfo(), "Updating", new Integer(id)});

  	  	if (rmLog.isEnabled(XDEBUG)) {
  	  	    rmLog.debug(XDEBUG, "RemoteRsrcMgr: before getting AgentDataList B1");
  	  	}
  	  	
  	  	// Single-argument form. updateEsdsData instead uses the two-argument form, with one
  	  	// resource list fetched for all ESDs.
  	  	ArrayList agentDataList = RsrcMgr.instance().getAgentsForEsd(csqData);

  	  	if (rmLog.isEnabled(XDEBUG)) {
  	  	    rmLog.debug(XDEBUG, "RemoteRsrcMgr: after getting ADL, before creating EsdResourceInfo B2");
  	  	}

  	  	EsdResourceInfo agentData = new EsdResourceInfo(csqData.getResourceSelectionCriteria(), 
  	  	                                                agentDataList);
  	  		
      		  // find the out of sync cached agent list.
      		  if (agtList == null) {
      		  	  
      		  	  agtList = getModifiedAgents(csqData.getID(), agentData);
  		  	
      		  	  if (agtList != null && agtList.length > 0) {
      		  	     long key = 1L;
      		  	     keys.put("agtKey", key);
      		  	  }	
      		  }
  	  	if (rmLog.isEnabled(XDEBUG)) {
  	  	    rmLog.debug(XDEBUG, "RemoteRsrcMgr: after creating EsdResourceInfo B3 " + agentData.getResourceOrderString());
  	  	}
  			RsrcMgr.instance().processEsdMsg(new EsdUpdatedMsg(id, csqData, agentData, agtList, keys));
		}

		/**
		 * Builds an EsdData for each id whose ESD is both in getAllEsdData's list and in RM, and
		 * leaves null at positions that fail either test. For example, ids [5, 7] with both listed
		 * but only 5 in RM give [EsdData for 5, null]. An empty ids returns null without any
		 * lookup, and an empty ESD list throws RemoteException.
		 */
		private EsdData[] updateEsdsData(int[] ids) throws RemoteException{
			EsdData[] esdData = null;
			if ( ids.length > 0) {
	      EventServiceDeskData[] csqList = RsrcMgr.instance().getAllEsdData();
	      if (csqList == null || csqList.length <= 0) {
	        rmLog.log("ACTION_ON_ESD_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "Update",
	            new Integer(-1), "failed because no CSQs found"});
	        throw new RemoteException("no CSQs found in configuration");
	      }
	
	      // create a lookup table for the CSQs in the directory
	      // This is to avoid having to query the directory for each CSQ id
	      Hashtable csqLookupTable = new Hashtable(csqList.length + 3);
	      // One getAllEsdData call fills a table keyed by Integer id, so each id below costs a
	      // hash lookup. The capacity is the list length plus 3.
	      for (int k=0; k<csqList.length; k++) {
	        csqLookupTable.put(new Integer(csqList[k].getID()), csqList[k]);
	      }
	
				esdData = new EsdData[ids.length];
				// Fetched once before the loop and reused for every ESD's agent list.
				ArrayList allRes = RsrcMgr.instance().getAllSortedRes();
				for (int i=0; i<ids.length; i++) {
	        int curCSQid = ids[i];
					esdData[i] = null;
					EventServiceDeskData currentCSQData = null;

	        // Only if the CSQ is in the cache, process it. There shouldn't be any CSQ in the msg, that is not in the cache.
	        // we can not do cache(true) and query db, because we can not hold it up, and we can not turn it off because it still 
	        // needs to be processed.
	        currentCSQData = (EventServiceDeskData)csqLookupTable.get(new Integer(curCSQid));;
					// Only ESDs that RM holds get an entry, and reskillAgent relies on this when
					// it fetches the in-memory ESD for each non-null entry.
					if (currentCSQData != null && RsrcMgr.instance().isEsdInRsrcMgr(curCSQid)) {
						ArrayList agentDataList = RsrcMgr.instance().getAgentsForEsd(currentCSQData, allRes);
						EsdResourceInfo agentData = new EsdResourceInfo(currentCSQData.getResourceSelectionCriteria(), agentDataList);			
						esdData[i] = new EsdData(currentCSQData, agentData);
					}
				}
	    }
			return esdData;
		}
    	
    /**
     * For each listed resource, records which ESDs gained or lost it by comparing each in-memory
     * ESD with the directory-derived EsdResourceInfo of the same id. If resource r is in memory
     * for ESD 5 but missing from its new info, r's entry gets removed-CSQ 5. If r is absent in
     * memory for ESD 7 but present in its new info, it gets added-CSQ 7 with r's order there. A
     * resource found in both or in neither leaves its entry unchanged for that ESD.
     */
    private ReskillData[] reskillAgent(EsdData[] esd_list, String[] rsrcList) {
    	ReskillData[] reskilldata_list = null;
    	if (rsrcList != null && rsrcList.length > 0) {
    	if (esd_list == null) {
    		return null;
    	}
    	reskilldata_list = new ReskillData[rsrcList.length];
    	for(int i=0; i<rsrcList.length; i++){
      		reskilldata_list[i] = new ReskillData(rsrcList[i]);
      	}
    	
    	// compare the in-memory ESD with the parsed esd config data to find
    	// the resources added to or removed from each ESD
    	for (int i=0; i<esd_list.length; i++) {
    		// entries for ESDs not found in the directory or RM are null
    		if (esd_list[i] == null) {
    			continue;
    		}
    		
    		// esd_mem comes from RM's current state and esdinfo_db from the data just read, so the
    		// two describe membership before and after the change.
    		int esd_id = esd_list[i].getCSQData().getID();
    		ESD esd_mem = RsrcMgr.instance().getEsdObject(esd_id);
    		EsdResourceInfo esdinfo_db = esd_list[i].getCSQInfo();
    		for(int j=0; j<rsrcList.length; j++) {
        			String rsrcId = rsrcList[j];
        			
        			boolean rsrc_in_mem = esd_mem.containsResource(rsrcId);
        			boolean rsrc_in_db = esdinfo_db.containsResource(rsrcId);
        			if (rsrc_in_mem && !rsrc_in_db) {
      				// ReskillData entries are indexed like rsrcList, so index j ties each result
      				// to its resource id.
      				reskilldata_list[j].setRemovedCSQ(new Integer(esd_id));
        			}
        			else if (!rsrc_in_mem && rsrc_in_db) {
        				reskilldata_list[j].setAddedCSQ(esd_id, esdinfo_db.getOrder(rsrcId));
        			}        			            		
      	  	}
    	}
    }
			
			return reskilldata_list;
    }
 			
    /**
     * Adds many resources. When maxRsrcList is set and exceeded, the ids go out in consecutive
     * groups, each processed through processRsrcsAddedMsg on this thread, and all groups share the
     * same keys table. For example, 250 ids with maxRsrcList 100 give groups of 100, 100 and 50,
     * in the original order.
     */
    @Override
    public synchronized void addRsrcs(ArrayList ids, Hashtable keys) throws RemoteException {

    	// The id string is built by concatenation only at DEBUG level, since its size grows with
    	// the list.
    	if (rmLog.isEnabled(DEBUG)) {
            String rsrcIds = "Rsrc IDs:";
            for (int i=0; i<ids.size(); i++) {
            	rsrcIds += ids.get(i) + " ";
            }
            
            rmLog.debug("RemoteRsrcMgrImpl.addRsrcs: " + rsrcIds);
    	}
    	
        DBIAQConfiguration dbiaqConfig = null;
        try {
            dbiaqConfig = DBIAQConfiguration.getInstance();
            dbiaqConfig.enableCache(true);
            
            // if the list of added resources is larger than the max acceptable size in one
            // msg, then break the list up and send smaller lists
            if (ids.size() > maxRsrcList && maxRsrcList != -1) {
            	int i=0;
            	while (i<ids.size()) {
            	  	ArrayList grpList = new ArrayList(maxRsrcList);
        	 
                    // Both counters advance together: j caps the group size while i walks the
                    // whole list, so the outer loop ends once the last partial group is sent.
                    for (int j=0; j<maxRsrcList && i<ids.size(); j++, i++) {
            	        grpList.add(ids.get(i));
                    }
                    //send the group
    	            RsrcMgr.instance().processRsrcsAddedMsg(new RsrcsAddedMsg(grpList, keys));
                }
            }
            else { //send the whole list in one msg
                RsrcMgr.instance().processRsrcsAddedMsg(new RsrcsAddedMsg(ids, keys));
            }
        }
        catch (Exception ex) {
            // A failure in any group stops the remaining groups, and the caller gets one
            // RemoteException with that failure as its cause.
            throw new RemoteException("Some RsrcsUpdatedMsg failed to get processed", ex);
        } finally {
            if (dbiaqConfig != null) {
                dbiaqConfig.enableCache(false);
            }
        }
    }

    /**
     * Adds one resource. It reads the resource's AgentData from the directory inside the cache
     * window and passes that data, with this instance, to processRsrcAddedMsg. No check is made
     * here on whether RM already holds the resource.
     */
    @Override
    public synchronized void addRsrc(String id, Hashtable keys) throws RemoteException {
        rmLog.log("ACTION_ON_RESOURCE", new Object[]{RsrcMgr.getModuleInfo(), "Adding", id});

        DBIAQConfiguration dbiaqConfig = null;
        try {
            dbiaqConfig = DBIAQConfiguration.getInstance();
            dbiaqConfig.enableCache(true);
            
            AgentData agtData = RsrcMgr.instance().getAgentData(id);
            if (agtData == null) {
                String err = "Add resource failed because resource Id: " + id + " does not exist in directory.";
                rmLog.log("ACTION_ON_RESOURCE_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "Add", id,
                                                               "does not exist in directory"});
                throw new RemoteException(err);                               
            }
            RsrcMgr.instance().processRsrcAddedMsg(new RsrcAddedMsg(id, agtData, this, keys));
        }
        catch (Exception ex) {
            throw new RemoteException("Some RsrcsUpdatedMsg failed to get processed", ex);
        } finally {
            if (dbiaqConfig != null) {
                dbiaqConfig.enableCache(false);
            }
        }
    }
		
    /**
     * Deletes many resources through the RM queue and waits for the outcome. Each group, split as
     * in addRsrcs, is posted as its own RsrcsDeletedMsg and counted in pending; releaseLock counts
     * reports down and notifies when all have arrived. The call returns normally only if every
     * group reports success within MAX_MSG_PROCESS_TIME; any failure, interruption or timeout ends
     * in a RemoteException.
     */
    @Override
    public synchronized void deleteRsrcs(ArrayList ids, Hashtable keys) throws RemoteException {
        if (rmLog.isEnabled(DEBUG)) {
            String rsrcIds = "Rsrc IDs:";
            for (int i=0; i<ids.size(); i++) {
                rsrcIds += ids.get(i) + " ";
            }
            
            rmLog.debug("RemoteRsrcMgrImpl.deleteRsrcs: " + rsrcIds);
    	}

        // Posting and counting happen while lock is held. releaseLock needs the same monitor, so
        // it cannot record a report until wait releases the monitor, and a fast report cannot be
        // lost between post and wait.
        synchronized (lock) {        
            // Clears any status left by an earlier call or by a late report after a timeout.
            result = INIT_STATUS;
            pending = 0;
            // if the list of deleted resources is larger than the max acceptable size in one
            // msg, then break the list up and send smaller lists
            if (ids.size() > maxRsrcList && maxRsrcList != -1) {
                int i=0;
                while (i<ids.size()) {
                    ArrayList grpList = new ArrayList(maxRsrcList);
        	 
                    for (int j=0; j<maxRsrcList && i<ids.size(); j++, i++) {
                        grpList.add(ids.get(i));
                    }
                    //send the group
                    RsrcMgr.instance().getRmMsgQ().post(new RsrcsDeletedMsg(grpList, keys));
                    // One pending count per posted group, so 250 ids with maxRsrcList 100 bring
                    // pending to 3.
                    pending++;
                }
            }
            else { //send the whole list in one msg
                RsrcMgr.instance().getRmMsgQ().post(new RsrcsDeletedMsg(ids, keys));
                pending++;
            }

            //synchronized object will be released only when processed done
            try {
                // Waits once, for at most MAX_MSG_PROCESS_TIME (60000 ms = 60 s). releaseLock
                // notifies only after every posted group has reported. If the time runs out first,
                // the block is left normally and the result checks below decide what is thrown.
                lock.wait(MAX_MSG_PROCESS_TIME);
                // Some groups had not reported when the wait ended, so an earlier success does
                // not count.
                if (pending > 0 && result == OK_STATUS) {
                    // For example, with three groups, two report true and the third has not
                    // reported after 60 s. pending is then 1 and result is OK_STATUS, so result
                    // becomes INIT_STATUS and the timeout exception below is thrown.
                    result = INIT_STATUS;
                }
            }
            catch (InterruptedException e) {
                rmLog.log("ACTION_ON_RESOURCES_FAILED", 
                          new Object[]{RsrcMgr.getModuleInfo(), "Delete", new Integer(0), "msg was interrupted " + e});
                // An interrupted wait counts as a failure and leads to the "not processed
                // successfully" exception below.
                result = FAIL_STATUS;
            }
            finally {
                // Zeroing pending on every exit means a group that reports late finds pending at
                // 0, and releaseLock's guard keeps it from going negative.
                pending = 0;
            }
        }

		    // result is read after the lock block, and FAIL_STATUS is tested first. One failed
		    // group therefore gives the failure message even when other groups timed out.
		    if (result == FAIL_STATUS) {
	        rmLog.log("ACTION_ON_RESOURCES_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "Delete", new Integer(-1), 
		                                                           "failed because some msg was not processed successfully"});
			    throw new RemoteException("Some RsrcsUpdatedMsg failed to get processed");
		    }
		    else if (result == INIT_STATUS) {
	        rmLog.log("ACTION_ON_RESOURCES_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "Delete", new Integer(-1), 
		                                                           "failed because some msg was not processed in time"});
			    throw new RemoteException("Some RsrcsUpdatedMsg did not get processed in time"); 
		    }
    } 

    /**
     * Deletes one resource that RM holds by posting an RsrcDeletedMsg carrying this instance, then
     * waits on lock with no timeout. pending is 0 outside deleteRsrcs, so the first releaseLock
     * call wakes it, and the status passed there is not checked here. The method keeps this
     * instance's monitor while it waits, so every other synchronized method of the instance blocks
     * until then.
     */
    @Override
    public synchronized void deleteRsrc(String id, Hashtable keys) throws RemoteException {
        rmLog.log("ACTION_ON_RESOURCE", new Object[]{RsrcMgr.getModuleInfo(), "Deleting", id});

      	if (RsrcMgr.instance().getResource(id) == null){        		  
             String err = "Delete resource failed because resource Id: " + id + " does not exist in RM.";
             rmLog.log("ACTION_ON_RESOURCE_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "Delete", id,
                                                                    "does not exist in RM"});
             throw new RemoteException(err);
         }  

        synchronized (lock) {
            RsrcMgr.instance().getRmMsgQ().post(new RsrcDeletedMsg(id, this, keys));    		    
            try {    
                lock.wait();
            }
            catch (InterruptedException e) {
    	    	String err = "Delete resource failed because msg was interrupted: " + e;
         	  rmLog.log("ACTION_ON_RESOURCE_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "Delete", id,
                                                             	  "msg was interrupted " + e});
                throw new RemoteException(err);
            }
        }
    } 

  /**
   * Uses the same grouping as addRsrcs, but each group goes to processRsrcsUpdatedMsg, and the
   * first failing group stops the rest.
   */
  @Override
  public synchronized void updateRsrcs(ArrayList ids, Hashtable keys) throws RemoteException {		
      if (rmLog.isEnabled(DEBUG)) {
          String rsrcIds = "Rsrc IDs:";
          for (int i=0; i<ids.size(); i++) {
              rsrcIds += ids.get(i) + " ";
          }
            
          rmLog.debug("RemoteRsrcMgrImpl.updateRsrcs: " + rsrcIds);
      }
        
      DBIAQConfiguration dbiaqConfig = null;
      try {
      	  dbiaqConfig = DBIAQConfiguration.getInstance();
      	  dbiaqConfig.enableCache(true);
          // if the list of updated resources is larger than the max acceptable size in one
          // msg, then break the list up and send smaller lists
      	  if (ids.size() > maxRsrcList && maxRsrcList != -1) {
      	      int i=0;
      	      while (i<ids.size()) {
      	          ArrayList grpList = new ArrayList(maxRsrcList);
      	      	 
                  for (int j=0; j<maxRsrcList && i<ids.size(); j++, i++) {
      	              grpList.add(ids.get(i));
                  }
      	          
      	          RsrcMgr.instance().processRsrcsUpdatedMsg(new RsrcsUpdatedMsg(grpList, keys));
      	      }
          }
          else { //send the whole list in one msg
                RsrcMgr.instance().processRsrcsUpdatedMsg(new RsrcsUpdatedMsg(ids, keys));
          }
      }
      catch (Exception ex) {
          throw new RemoteException("Some RsrcsUpdatedMsg failed to get processed", ex);
      } finally {
          if (dbiaqConfig != null) {
              dbiaqConfig.enableCache(false);
          }
      }
    } 
	
    /**
     * Updates one resource only when it is both in RM and in the directory. The RM check runs
     * before the cache is enabled, and the fresh AgentData travels with this instance in the
     * RsrcUpdatedMsg.
     */
    @Override
    public synchronized void updateRsrc(String id, Hashtable keys) throws RemoteException {
        rmLog.log("ACTION_ON_RESOURCE", new Object[]{RsrcMgr.getModuleInfo(), "Updating", id});
                 	
        if (RsrcMgr.instance().getResource(id) == null) {		
        	String err = "Update resource failed because resource Id: " + id + " does not exist in RM.";
        	rmLog.log("ACTION_ON_RESOURCE_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "Update", id,
                                                                    "does not exist in RM"});
            throw new RemoteException(err); 
        } 

      	DBIAQConfiguration dbiaqConfig = null;
      	try {
           dbiaqConfig = DBIAQConfiguration.getInstance();
           dbiaqConfig.enableCache(true);
           AgentData agtData = RsrcMgr.instance().getAgentData(id);           	
           if (agtData == null) {
         	  String err = "Update resource failed because resource Id: " + id + " does not exist in directory.";
         	  rmLog.log("ACTION_ON_RESOURCE_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "Update", id,
                                                                     "does not exist in directory"});
             throw new RemoteException(err);               
           }
      		RsrcMgr.instance().processRsrcUpdatedMsg(new RsrcUpdatedMsg(id, agtData, this, keys));
      	}
      	catch (Exception ex) {
              throw new RemoteException("RsrcsUpdatedMsg failed to get processed", ex);
        } finally {
              if (dbiaqConfig != null) {
                  dbiaqConfig.enableCache(false);
              }
        }
    } 

    /**
     * Adds a team. The directory lookup runs first, inside the cache window, and the duplicate
     * check against RM runs second, so a team missing from the directory fails with that error as
     * the cause even if RM holds it. The message is then processed on this thread.
     */
    @Override
    public synchronized void addAgentTeam(int id) throws RemoteException {
        rmLog.log("ACTION_ON_TEAM", new Object[]{RsrcMgr.getModuleInfo(), "Adding", new Integer(id)});
        
        DBIAQConfiguration dbiaqConfig = null;
        try {
            dbiaqConfig = DBIAQConfiguration.getInstance();
            dbiaqConfig.enableCache(true);
            TeamData teamData = RsrcMgr.instance().getTeamData(id);
            if (teamData == null) {
               String err = "Add AgentTeam failed because team Id: " + id + " does not exist in directory.";
               rmLog.log("ACTION_ON_TEAM_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "Add", new Integer(id),
                                                                  "does not exist in directory"});
               throw new RemoteException(err);               
            }
            
           // RsrcMgr test if the team is added already
            if (RsrcMgr.instance().isTeamInRsrcMgr(id)) {
      	       String err = "Add AgentTeam failed because team Id: " + id + " already exists in RM.";
      		   rmLog.log("ACTION_ON_TEAM_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "Add", new Integer(id),
                                                                  "already exists in RM"});
      		   throw new RemoteException(err);            
            }
      
            RsrcMgr.instance().processAgentTeamMsg(new AgentTeamAddedMsg(id, teamData));
        } catch (Exception ex) {
            throw new RemoteException("RsrcsUpdatedMsg failed to get processed", ex);
        } finally {
            if (dbiaqConfig != null) {
                dbiaqConfig.enableCache(false);
            }
        }
    }    

    /**
     * Removes a team that RM holds by posting an AgentTeamDeletedMsg and waiting at most
     * WaitRMI_TimeOut (1 s). The method returns normally whether or not releaseLock was called in
     * that time.
     */
    @Override
    public synchronized void deleteAgentTeam(int id) throws RemoteException {
        rmLog.log("ACTION_ON_TEAM", new Object[]{RsrcMgr.getModuleInfo(), "Deleting", new Integer(id)});

        if (!RsrcMgr.instance().isTeamInRsrcMgr(id)) {
            String err = "Delete AgentTeam failed because team Id: " + id + " does not exist in RM.";
            rmLog.log("ACTION_ON_TEAM_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "Delete", new Integer(id),
                                                               "does not exist in RM"});
            throw new RemoteException(err);               
        }			
		        
        synchronized (lock) {
            RsrcMgr.instance().getRmMsgQ().post(new AgentTeamDeletedMsg(id));
            try {		
                lock.wait(WaitRMI_TimeOut);
            }
            catch (InterruptedException e) {
    	        String err = "Delete AgentTeam failed because msg was interrupted: " + e;
                rmLog.log("ACTION_ON_TEAM_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "Delete", new Integer(id),
         	                                                       "msg was interrupted " + e});
                throw new RemoteException(err);
            }
        }
    } 

    /**
     * Refreshes a team from the directory and processes the AgentTeamUpdatedMsg on this thread.
     * Only the directory is checked, not RM.
     */
    @Override
    public synchronized void updateAgentTeam(int id) throws RemoteException {
        rmLog.log("ACTION_ON_TEAM", new Object[]{RsrcMgr.getModuleInfo(), "Updating", new Integer(id)});
        
        DBIAQConfiguration dbiaqConfig = null;
        try {
            dbiaqConfig = DBIAQConfiguration.getInstance();
            dbiaqConfig.enableCache(true);
            TeamData teamData = RsrcMgr.instance().getTeamData(id);
            if (teamData == null) {
                String err = "Update AgentTeam failed because team Id: " + id + " does not exist in directory.";
                rmLog.log("ACTION_ON_TEAM_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "Update", new Integer(id),
                                                                   "does not exist in directory"});
                throw new RemoteException(err);  
            }
            RsrcMgr.instance().processAgentTeamMsg(new AgentTeamUpdatedMsg(id, teamData));
       } catch (Exception ex) {
            throw new RemoteException("RsrcsUpdatedMsg failed to get processed", ex);
      } finally {
            if (dbiaqConfig != null) {
                dbiaqConfig.enableCache(false);
            }
      }
    } 

    /**
     * Posts an ApplicationUpdatedMsg carrying the old and new application ids and this instance,
     * then waits on lock with no timeout. The call returns only after a notify on lock, such as
     * one from releaseLock, or fails on interruption.
     */
    @Override
    public synchronized void updateApplication(String name, int appId, int appIdNew, ArrayList rpList, Hashtable keys) throws RemoteException {
      rmLog.log("ACTION_ON_APPLICATION", new Object[]{RsrcMgr.getModuleInfo(), "Updating", name});

      synchronized (lock) {
        RsrcMgr.instance().getRmMsgQ().post(new ApplicationUpdatedMsg(name, appId, appIdNew, this, rpList, keys));		
        try {
      	    lock.wait();
        }
        catch (InterruptedException e) {
            String err = "Update application failed because msg was interrupted: " + e;
            rmLog.log("ACTION_ON_APPLICATION_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "Update", name,
                                                                      "msg was interrupted " + e});
            throw new RemoteException(err);
        }
      }
    }    	

    /**
     * Uses the same post-and-wait pattern as updateApplication for an ApplicationAddedMsg, with no
     * existence check before posting.
     */
    @Override
    public synchronized void addApplication(String name, int appId, ArrayList rpList,Hashtable keys) throws RemoteException {		
        rmLog.log("ACTION_ON_APPLICATION", new Object[]{RsrcMgr.getModuleInfo(), "Adding", name});
        
        synchronized (lock) {
            RsrcMgr.instance().getRmMsgQ().post(new ApplicationAddedMsg(name, appId, this, rpList, keys));		
            try {
      	        lock.wait();
            }
            catch (InterruptedException e) {
                String err = "Add application failed because msg was interrupted: " + e;
                rmLog.log("ACTION_ON_APPLICATION_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "Add", name,
                                                                          "msg was interrupted " + e});
                throw new RemoteException(err);
            }
        }
    }    	

  	/**
  	 * Uses the same untimed post-and-wait for an ApplicationDeletedMsg; rpList and keys are passed
  	 * through to the message.
  	 */
  	@Override
  	public synchronized void deleteApplication(String name, int appId, ArrayList rpList,Hashtable keys) throws RemoteException {
        rmLog.log("ACTION_ON_APPLICATION", new Object[]{RsrcMgr.getModuleInfo(), "Deleting", name});
        
        synchronized (lock) {
            RsrcMgr.instance().getRmMsgQ().post(new ApplicationDeletedMsg(name, appId, this, rpList, keys));		
            try {		
                lock.wait();
            }
            catch (InterruptedException e) {
                String err = "Delete application failed because msg was interrupted: " + e;
                rmLog.log("ACTION_ON_APPLICATION_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "Delete", name,
            	                                                           "msg was interrupted " + e});
                throw new RemoteException(err);
            }
         }
    } 

    /**
     * Posts the added and deleted port lists of one CTI port group in a single
     * CTIPortGroupUpdatedMsg and waits, untimed, for the notify.
     */
    @Override
    public synchronized void updateCTIPortGroup(int groupId, ArrayList addedPorts, ArrayList deletedPorts, Hashtable keys)	throws RemoteException {
        rmLog.log("ACTION_ON_CTIPORTGROUP", new Object[]{RsrcMgr.getModuleInfo(), "Updating", new Integer(groupId)});
        
        synchronized (lock) {
            RsrcMgr.instance().getRmMsgQ().post(new CTIPortGroupUpdatedMsg(groupId, this, addedPorts, deletedPorts, keys));		
            try {
                lock.wait();    	 	
            }
            catch (InterruptedException e) {
                String err = "Update cti port group failed because msg was interrupted: " + e;
                rmLog.log("ACTION_ON_CTIPORTGROUP_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "Update", 
                                                                          new Integer(groupId), "msg was interrupted " + e});
                throw new RemoteException(err);
            }
        }
    }
    
    /**
     * Untimed post-and-wait for a new CTI port group and its ports.
     */
    @Override
    public synchronized void addCTIPortGroup(int groupId, ArrayList addedPorts, Hashtable keys) throws RemoteException {
        rmLog.log("ACTION_ON_CTIPORTGROUP", new Object[]{RsrcMgr.getModuleInfo(), "Adding", 
                                                           new Integer(groupId)});
        
        synchronized (lock) {
            RsrcMgr.instance().getRmMsgQ().post(new CTIPortGroupAddedMsg(groupId, this, addedPorts, keys));	
            try {	
                lock.wait();
            }
            catch (InterruptedException e) {
                String err = "Add cti port group failed because msg was interrupted: " + e;
                rmLog.log("ACTION_ON_CTIPORTGROUP_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "Add", new Integer(groupId),
            	                    "msg was interrupted " + e});
                throw new RemoteException(err);
            }
        }
    }
	
    /**
     * Untimed post-and-wait for removing a CTI port group; both the removed ports and rpList go
     * with the message.
     */
    @Override
    public synchronized void deleteCTIPortGroup(int groupId, ArrayList deletedPorts, ArrayList rpList, Hashtable keys) throws RemoteException {
        rmLog.log("ACTION_ON_CTIPORTGROUP", new Object[]{RsrcMgr.getModuleInfo(), "Deleting", new Integer(groupId)});
        
        synchronized (lock) {
            RsrcMgr.instance().getRmMsgQ().post(new CTIPortGroupDeletedMsg(groupId, this, deletedPorts, rpList, keys));		
            try {
                lock.wait();    	 	
            }
            catch (InterruptedException e) {
                String err = "Delete cti port group failed because msg was interrupted: " + e;
                rmLog.log("ACTION_ON_CTIPORTGROUP_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "Delete",
                                                                          new Integer(groupId), "msg was interrupted " + e});
                throw new RemoteException(err);
            }
        }
    } 

    /**
     * Route point updates use the same untimed post-and-wait, and the message carries the route
     * point, its group id and this instance.
     */
    @Override
    public synchronized void updateRoutePoint(String route_point, int groupId, Hashtable keys) throws RemoteException {		
        rmLog.log("ACTION_ON_ROUTEPOINT", new Object[]{RsrcMgr.getModuleInfo(), "Updating", route_point});
        
        synchronized (lock) {
            RsrcMgr.instance().getRmMsgQ().post(new RoutePointUpdatedMsg(route_point, groupId, this, keys));	
            try {
                lock.wait();
            }
            catch (InterruptedException e) {
                String err = "Update route point failed because msg was interrupted: " + e;
                rmLog.log("ACTION_ON_ROUTEPOINT_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "Update", new Integer(route_point),
								                                        "msg was interrupted " + e});
                throw new RemoteException(err);
            }
        }
    }

    /**
     * Untimed post-and-wait for adding a route point to group groupId.
     */
    @Override
    public synchronized void addRoutePoint(String route_point, int groupId, Hashtable keys) throws RemoteException {
        rmLog.log("ACTION_ON_ROUTEPOINT", new Object[]{RsrcMgr.getModuleInfo(), "Adding", route_point});
        
        synchronized (lock) {
            RsrcMgr.instance().getRmMsgQ().post(new RoutePointAddedMsg(route_point, groupId, this, keys));	
            try {
                lock.wait();
            }
            catch (InterruptedException e) {
                String err = "Add route point failed because msg was interrupted: " + e;
    	          rmLog.log("ACTION_ON_ROUTEPOINT_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "Add", new Integer(route_point),
       	        		                                                  "msg was interrupted " + e});
                throw new RemoteException(err);     	    	 	
            }
        }
    }
  
    /**
     * Untimed post-and-wait for removing a route point from group groupId.
     */
    @Override
    public synchronized void deleteRoutePoint(String route_point, int groupId, Hashtable keys) throws RemoteException {	
        rmLog.log("ACTION_ON_ROUTEPOINT", new Object[]{RsrcMgr.getModuleInfo(), "Deleting", route_point});

        synchronized (lock) {
            RsrcMgr.instance().getRmMsgQ().post(new RoutePointDeletedMsg(route_point, groupId, this, keys));		
            try {
                lock.wait();
            }
            catch (InterruptedException e) {
                String err = "Delete route point failed because msg was interrupted: " + e;
                rmLog.log("ACTION_ON_ROUTEPOINT_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "Delete", new Integer(route_point),
    	                                                                  "msg was interrupted " + e});
                throw new RemoteException(err);
            }
        }
    }
	
    /**
     * Refreshes a supervisor held in RM's in-memory table. The membership check runs first; the
     * new RmonUserBean is then read inside the cache window and processed on this thread as an
     * RmonUpdateMsg for the same id.
     */
    @Override
    public synchronized void updateRmonUser(String id) throws RemoteException {
        rmLog.log("ACTION_ON_RMON_SUPERVISOR", new Object[]{RsrcMgr.getModuleInfo(), "Updating", id});
                 	
        if (RsrcMgr.instance().getRmonUser(id) == null) {		
        	  String err = "Update supervisor failed because resource Id: " + id + " does not exist in RMCM in-memory table.";
        	  rmLog.log("ACTION_ON_RMON_SUPERVISOR_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "Update", id,
                                                                          "does not exist in RMCM in memory table"});
            throw new RemoteException(err); 
        } 

      	DBIAQConfiguration dbiaqConfig = null;
      	try {
           dbiaqConfig = DBIAQConfiguration.getInstance();
           dbiaqConfig.enableCache(true);
           RmonUserBean newRmonUser = RsrcMgr.instance().getRmonUserData(id);           	
           if (newRmonUser == null) {
         	  String err = "Update supervisor failed because resource Id: " + id +  "obtain new obj from DB";
         	  rmLog.log("ACTION_ON_RMON_SUPERVISOR_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "Update", id,
                                                                           "can not get the new object from DB"});
             throw new RemoteException(err);               
           }
      		RsrcMgr.instance().processRmonUserMsg(new RmonUpdateMsg(newRmonUser, id));
      	}
      	catch (Exception ex) {
              throw new RemoteException("RsrcsUpdatedMsg failed to get processed", ex);
        } finally {
              if (dbiaqConfig != null) {
                  dbiaqConfig.enableCache(false);
              }
        }
    } 

    /**
     * Removes a supervisor from the in-memory table by posting an RmonDeleteMsg and waiting at
     * most 1 s; a timeout is not reported.
     */
    @Override
    public synchronized void deleteRmonUser(String id) throws RemoteException {
        rmLog.log("ACTION_ON_RMON_SUPERVISOR", new Object[]{RsrcMgr.getModuleInfo(), "Deleting", id});
                 	
        if (RsrcMgr.instance().getRmonUser(id) == null) {		
          String err = "Delete supervisor failed because resource Id: " + id + " does not exist in RMCM in-memory table.";
          rmLog.log("ACTION_ON_RMON_SUPERVISOR_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "Delete", id,
                                                                          "does not exist in RMCM in memory table"});
          throw new RemoteException(err); 
        } 

        synchronized (lock) {
            RsrcMgr.instance().getRmMsgQ().post(new RmonDeleteMsg(id));		    		  
            try {
      		    lock.wait(WaitRMI_TimeOut);
      		}
      		catch (InterruptedException e) {
   	    	      String err = "Delete resource failed because msg was interrupted: " + e;
                rmLog.log("ACTION_ON_RMON_SUPERVISOR_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "Delete", id,
                                                                              "msg was interrupted " + e});
                throw new RemoteException(err);
            }
        }
    } 

    /**
     * Adds a supervisor only when the in-memory table lacks it. It reads the bean inside the cache
     * window and processes an RmonAddMsg on this thread.
     */
    @Override
    public synchronized void addRmonUser(String id) throws RemoteException {
        rmLog.log("ACTION_ON_RMON_SUPERVISOR", new Object[]{RsrcMgr.getModuleInfo(), "Adding", id});
        
        if (RsrcMgr.instance().getRmonUser(id) != null) {		
            String err = "Add supervisor failed because resource Id: " + id + " does not exist in RMCM in-memory table.";
            rmLog.log("ACTION_ON_RMON_SUPERVISOR_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "Add", id,
                                                                          "exist in RMCM in memory table already"});
            throw new RemoteException(err); 
        }   
        
      	DBIAQConfiguration dbiaqConfig = null;
      	try {
                dbiaqConfig = DBIAQConfiguration.getInstance();
                dbiaqConfig.enableCache(true);
                RmonUserBean newRmonUser = RsrcMgr.instance().getRmonUserData(id);           	
                if (newRmonUser == null) {
                    String err = "Add supervisor failed because resource Id: " + id +  "obtain new obj from DB";
                    rmLog.log("ACTION_ON_RMON_SUPERVISOR_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "Add", id,
            	                                                                   "can not get the new object from DB"});
                    throw new RemoteException(err);               
                }
                RsrcMgr.instance().processRmonUserMsg(new RmonAddMsg(newRmonUser, id));
      	}
      	catch (Exception ex) {
            throw new RemoteException("RsrcsUpdatedMsg failed to get processed", ex);
        } finally {
            if (dbiaqConfig != null) {
                dbiaqConfig.enableCache(false);
            }
        }
    }
    
    /**
     * Applies a batch: every id in addUsers goes through addRmonUser, then every id in deleteUsers
     * through deleteRmonUser. It carries on past failures and at the end throws one
     * RemoteException naming all failed ids; the nested calls re-enter this instance's monitor,
     * which Java allows for the same thread. Adding u1 and u2 where u2 fails, then deleting u3
     * successfully, ends with "failed to add users: u2 failed to delete users:". Each delete may
     * wait up to 1 s, so five deletes can take about 5 s.
     */
    @Override
    public synchronized void setupRmonUser(ArrayList addUsers, ArrayList deleteUsers) throws RemoteException {
       // Both sizes are read for the log before anything else, so a null list throws
       // NullPointerException here before any user is touched.
       rmLog.log("ACTION_ON_RMON_SUPERVISOR", new Object[]{RsrcMgr.getModuleInfo(), "setupRmonUser",
                                                         "addUsers size:" + addUsers.size() +
                                                         " deleteUsers size:" + deleteUsers.size()});
       boolean hasError = false;
       StringBuffer failedString = new StringBuffer("failed to add users:");
       for (Iterator it = addUsers.iterator(); it.hasNext();){
          String id = (String)it.next(); 
          try {
            addRmonUser(id);
          } catch(Exception e) {
               hasError = true;
               failedString.append(" ").append(id);
   		       rmLog.log("ACTION_ON_RMON_SUPERVISOR_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "setupRmonUser fail to add user", id,
                                                                          "exception : " + e});
          }
       }
       failedString.append(" failed to delete users:");
       for (Iterator it = deleteUsers.iterator(); it.hasNext();){
          String id = (String)it.next(); 
          try {
            deleteRmonUser(id);
          } catch(Exception e) {
       	      hasError = true;
       	      failedString.append(" ").append(id);
     	      rmLog.log("ACTION_ON_RMON_SUPERVISOR_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "setupRmonUser fail to delete user", id,
                                                                          "exception : " + e});
      	  }
      }
      if (hasError) {
        throw new RemoteException(failedString.toString());
      }
    }
    
    /**
     * Read-only query and not synchronized, so it can run while a synchronized method is waiting.
     * It requires only that the supervisor be in the in-memory table, and returns the list RsrcMgr
     * gives back.
     */
    @Override
    public ArrayList getAllowedLogginAgents(String id) throws RemoteException {
        rmLog.log("ACTION_ON_RMON_SUPERVISOR", new Object[]{RsrcMgr.getModuleInfo(), "getAllowedLogginAgents", id});
                 	
        if (RsrcMgr.instance().getRmonUser(id) == null) {		
          String err = "Add supervisor failed because supervisor Id: " + id + " does not exist in RMCM in-memory table.";
          rmLog.log("ACTION_ON_RMON_SUPERVISOR_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "getAllowedLogginAgents", id,
                                                                          "does not exist in RMCM in memory table."});
          throw new RemoteException(err); 
        } 
        
        ArrayList obj =  RsrcMgr.instance().getAllowedLogginAgents(id);
        return obj;
    } 
 
    /**
     * Records the outcome in result and wakes the one thread blocked in lock.wait(), once every
     * group posted by deleteRsrcs has reported. It
     * synchronizes only on lock, not on this, so it can run while a synchronized method of this
     * class is waiting. Taking the instance monitor here would block until that method returned,
     * and an untimed wait would then never end.
     */
    public void releaseLock(boolean status) {
		    synchronized(lock) {
            if (status) {
		    	    // A failure is sticky: once any report is false, later true reports leave
		    	    // FAIL_STATUS. For example, reports of true, false and true end as
		    	    // FAIL_STATUS.
		    	    if (result != FAIL_STATUS) {
		    		      result = OK_STATUS;
		    	    }
            }
      	    else {
                result = FAIL_STATUS;
    	    }
      	// The guard keeps pending from going negative when a report arrives with no deleteRsrcs
      	// batch open, as with the single-message methods, where pending is 0.
      	if (pending > 0) {
      	    pending--;
      	}
      	// With pending at 0 from the start, every call notifies; in a deleteRsrcs batch of 3, only
      	// the third report notifies.
      	if (pending == 0) {
      	    lock.notify();
      	}
         }	
    }
    
    /**
     * Reads the Agent Based Routing setting before taking lock. An SQLException or
     * ConfigNotFoundException becomes a RemoteException whose message names the type, with no
     * cause attached. The method then posts an ABRSUpdatedMsg and waits untimed.
     */
    @Override
    public synchronized void updateABRSetting() throws RemoteException{
        ABRSetting abrs = null;
        try{
           abrs = RsrcMgr.instance().readABRSetting();
        }catch (SQLException e){
           String err = "Error reading Agent Based Routing Setting from updateABRSetting, SQLException";
           throw new RemoteException(err);
        }catch (ConfigNotFoundException e){
           String err = "Error reading Agent Based Routing Setting from updateABRSetting, ConfigNotFoundException";
           throw new RemoteException(err);
        }
        synchronized (lock) {
            RsrcMgr.instance().getRmMsgQ().post(new ABRSUpdatedMsg(abrs));		
            try {
                lock.wait();    	 	
            } catch (InterruptedException e) {
                String err = "Update Agent Based Routing Setting failed because msg was interrupted: " + e;
                throw new RemoteException(err);
            }
        }
    }

    /**
     * Applies one changed property by posting the matching message: parameter 1 sets the
     * UnavailableRNA flag, parameter 2 the TCP port, and any other value posts nothing. In every
     * case it then waits up to 1 s, so an unknown parameter still takes about a second unless lock
     * is notified.
     */
    @Override
    public synchronized void updateSubsystemRmCmProperties(int parameter,String value) throws RemoteException {
        synchronized (lock) {
           switch(parameter){
              case 1:
                {
                rmLog.log("UNAVAILABLE_RNA_FLAG_MODIFIED", new Object[] {value});
                // Only "false" in any case, after trimming, gives false. " FALSE " gives false,
                // while "no" or an empty string gives true. A null value throws
                // NullPointerException here.
                String trimmedValue = value.trim();
                boolean unavailableRNAflag= true;
                if (trimmedValue.equalsIgnoreCase("false"))
                {
                   unavailableRNAflag = false;
                }
                RsrcMgr.instance().getRmMsgQ().post(new AgentUnavailableRNAUpdatedMsg(unavailableRNAflag));
                break;
                }
              case 2:
                {
                rmLog.log("TCP_PORT_MODIFIED", new Object[] {value});
                // new Integer parses without trimming, so "5000" works but " 5000" or "abc" throws
                // NumberFormatException. That exception leaves the method before the wait and is
                // not wrapped.
                int tcpPort = (new Integer(value)).intValue();
                RsrcMgr.instance().getRmMsgQ().post(new TCPPortUpdatedMsg(tcpPort));
                break;
                }
              default:
                 break;
           }  
        
           try {
                lock.wait(WaitRMI_TimeOut);
           }
           catch (InterruptedException e) {
              String err = "Update SubsystemRmCm.properties failed because msg was interrupted: " + e;
 		      throw new RemoteException(err);
            }
        }
    }

    /**
     * Posts the new separator in a SeparatorUpdatedMsg and waits at most 1 s; a timeout returns
     * normally.
     */
    @Override
    public synchronized void updateSeparator(String separator) throws RemoteException{
        rmLog.log("SEPARATOR_MODIFIED", new Object[] { RsrcMgr.getModuleInfo(),
                                                           "Updating", separator });
       String paramSeparator = separator;
       synchronized (lock) {
           RsrcMgr.instance().getRmMsgQ().post(new SeparatorUpdatedMsg(paramSeparator));
   		   try {
				lock.wait(WaitRMI_TimeOut);
			} catch (InterruptedException e) {
                String err = "Update separator failed because msg was interrupted: " + e;
                rmLog.log("MODIFY_SEPARATOR_FAILED", new Object[]{RsrcMgr.getModuleInfo(), "Update", separator,
                                                                "msg was interrupted " + e});
                throw new RemoteException(err);
			}
       }
    }
}// end RemoteRsrcMgrImpl
