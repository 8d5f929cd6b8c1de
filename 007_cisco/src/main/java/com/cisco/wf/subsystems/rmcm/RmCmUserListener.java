/*
 * Keeps the remote resource manager in step with user create, modify and delete events for users
 * that hold AgentCapability. Each handler takes the user id from the event. When the user
 * qualifies and the remote manager was found at construction, the handler calls addRsrc,
 * updateRsrc or deleteRsrc with the same agent-and-device key table. userModified asks the local
 * RsrcMgr whether a live Agent already exists to choose between add and update, and turns a lost
 * capability into a delete. Exceptions from the remote calls are caught and logged rather than
 * passed back to the event source.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.cluster.Cluster;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.user.AgentCapability;
import com.cisco.user.CapabilityNotFoundException;
import com.cisco.user.User;
import com.cisco.user.UserEvent;
import com.cisco.user.UserException;
import com.cisco.user.UserListener;

import java.util.Hashtable;

public class RmCmUserListener
    implements UserListener, Mnemonics, LogLevels
{

    public Hashtable keys = null; 
    Hashtable agentKeys = new Hashtable(1);
    /**
     * Key table sent with every addRsrc, updateRsrc and deleteRsrc call; the constructor fills it
     * with agtKey and devKey, both mapped to the same Long 1.
     */
    Hashtable agentDeviceKeys = new Hashtable(2);
    
    private Log rmLog = null;
    private RemoteRsrcMgr remoteRM = null;

    public RmCmUserListener() {
        rmLog = RsrcMgr.instance().getLogObject();
        
        Long k = new Long(1);	// Dummy key for Agent group.
        agentKeys.put("agtKey", k);
        agentDeviceKeys.put("agtKey", k);
        agentDeviceKeys.put("devKey", k);

        // Looked up once, under the RsrcMgr class name, in the local cluster service context; if
        // the lookup yields null, every handler below skips its remote call.
        remoteRM = (RemoteRsrcMgr)Cluster.getCluster().getLocalService().getContext()
        				.get("com.cisco.wf.subsystems.rmcm.RsrcMgr");
    }

	public void userCreated(UserEvent ue) {
       
        User user = null;
        String id = ue.getId();
        
        try {
            // A UserException from this lookup is handled at the bottom of the method; a null user
            // means the event is ignored.
            user = User.getUserById(id);
            
            // If this user exists:
            if (user != null) {
                    // throw CapabilityNotFoundException if does not have, otherwise, return the capability 
                AgentCapability capability = (AgentCapability)user.getCapability(AgentCapability.class);
                
                // Getting past getCapability means the user is an agent; the remote call is still
                // skipped while remoteRM is null.
                if ((capability != null) && (remoteRM != null)) {
					try {	
						remoteRM.addRsrc(id, agentDeviceKeys);

						if (rmLog.isEnabled(DEBUG)) {
							rmLog.debug("RmCmUserListener.UserCreated() - Successfully notified RemoteRsrcMgr.");
						}
					} catch (Exception ex) {				
						if (rmLog.isEnabled(DEBUG)) {
						    rmLog.debug("RmCmUserListener.userCreated(), Unable to add Rsrc" + ex);
						}
                					
						// Logged at normal level as well as at debug, so the failure is recorded
						// even when debug logging is off.
						rmLog.log("CAUGHT_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), ex});        
                    }
				}
			}
        } catch (CapabilityNotFoundException e) {
   			 // A user without AgentCapability is an expected case, so it is traced only at debug
   			 // level and is not logged as CAUGHT_EXCEPTION.
   			 if (rmLog.isEnabled(DEBUG)){
				rmLog.debug("RmCmUserListener.userCreated(), The user does not have AgentCapability, " +
						"CapabilityNotFoundException:" + e);
			 }
        } catch (UserException ex) {
            if (rmLog.isEnabled(DEBUG)){
                rmLog.debug("RmCmUserListener.userCreated(), Unable to get the user from userCreated event, UserException:" + ex);
            }
            
            rmLog.log("CAUGHT_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), ex});
            
        }
    }

	public void userModified(UserEvent ue) {
        User user = null;
    	String id = ue.getId();
    	
        try{
            user = User.getUserById(id);

            // If this user exists:
            if (user != null) {
				// throw CapabilityNotFoundException if does not have, otherwise, return the capability 
				AgentCapability capability = (AgentCapability)user.getCapability(AgentCapability.class);
				if ((capability != null) && (remoteRM != null)) {
					try {	
                        
                        // check if we've already added to RemoteRsrcMgr
                        Agent agt = (Agent)RsrcMgr.instance().getResource(user.getId());
                        // With no Agent in RsrcMgr for this id, or only a deleted one, the modify
                        // is sent as an add. For example, a user who lacked AgentCapability at
                        // creation was never added by userCreated, so granting it later takes this
                        // branch if RsrcMgr has no Agent for the id.
                        if (agt == null || agt.isDeleted()) {
                            // failed to get a Rsrc, try adding it
                            remoteRM.addRsrc(id, agentDeviceKeys);
                            if (rmLog.isEnabled(DEBUG)) {
                                rmLog.debug("RmCmUserListener.UserModified() - Successfully notified RemoteRsrcMgr.");
                            }
                        } else {
                            // successfully got a Rsrc, try updating it		
                            remoteRM.updateRsrc(id, agentDeviceKeys);
                            if (rmLog.isEnabled(DEBUG)) {
                                rmLog.debug("RmCmUserListener.UserModified() - Successfully notified RemoteRsrcMgr.");
                            }
                        }
					} catch (Exception ex) {				
						if (rmLog.isEnabled(DEBUG)) {
						    rmLog.debug("RmCmUserListener.userModified(), Unable to add or modify Rsrc" + ex);
						}
                					
						rmLog.log("CAUGHT_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), ex});
                        
                    }
				}
			}
		} catch (CapabilityNotFoundException e) {
			if (rmLog.isEnabled(DEBUG)) {
			    rmLog.debug("RmCmUserListener.UserModified(), The user does not have AgentCapability, " +
			            "CapabilityNotFoundException:" + e);
			}
            
            // Losing AgentCapability on a modify removes the resource, but only when the local
            // RsrcMgr knows the id, so users who were never agents cause no delete call.
            if (remoteRM != null) {
                try {
                    if (RsrcMgr.instance().getResource(id) != null) {       
                        // only call delete if the resource is known
                        remoteRM.deleteRsrc(id, agentDeviceKeys);
                        if (rmLog.isEnabled(DEBUG)) {
				            rmLog.debug("RmCmUserListener.UserModified() - Successfully notified RemoteRsrcMgr.");
			            }
                    }
                } catch (Exception ex) {				
                    if (rmLog.isEnabled(DEBUG)) {
                        rmLog.debug("RmCmUserListener.userModified(), Unable to delete Rsrc" + ex);
                    }
                					
                    rmLog.log("CAUGHT_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), ex});
                }
		    }
            
		} catch (UserException ex) {
            if (rmLog.isEnabled(DEBUG)){
                rmLog.debug("RmCmUserListener.UserModified(), Unable to get the user from userModified " +
                                        "event, UserException:" + ex);
            }
			
			rmLog.log("CAUGHT_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), ex});
		}   		
    }

	public void userDeleted(UserEvent ue) {
        
        // No user lookup or capability check is made, so a delete is sent for every deleted id,
        // agent or not, whenever remoteRM was found.
        String id = ue.getId();
        if (remoteRM != null) {
			try {
				remoteRM.deleteRsrc(id, agentDeviceKeys);
				if (rmLog.isEnabled(DEBUG)) {
					rmLog.debug("RmCmUserListener.userDeleted() - Successfully notified RemoteRsrcMgr.");
				}
			} catch (Exception ex) {				
				if (rmLog.isEnabled(DEBUG)) {
				    rmLog.debug("RmCmUserListener.userDeleted(), Unable to delete Rsrc" + ex);
				}
			
				rmLog.log("CAUGHT_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), ex});
			}
		}         
   }
}
