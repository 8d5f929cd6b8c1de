/*
 * Turns user create, modify and delete events into remote calls on the resource manager service,
 * which is looked up in the local cluster context at construction. Only users holding
 * AgentCapability are added or updated. A modify that finds the capability gone, or any delete,
 * becomes deleteRsrc when the service was found. Failures from the remote calls and from the user
 * lookup are logged rather than rethrown.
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

/**
 * When an agent is added, modified or deleted, this checks if this event affects an agent's rsrc.
 *    
 */
public class RmCmUserListener implements UserListener, Mnemonics, LogLevels
{
	public Hashtable keys = null;
	
	Hashtable agentKeys = new Hashtable(1);
	Hashtable agentDeviceKeys = new Hashtable(2);
	
	private Log rmLog = null;
	private RemoteRsrcMgr remoteRM = null;

    public RmCmUserListener() 
    {
		rmLog = RsrcMgr.instance().getLogObject();
		// Autoboxed to a Long; only agentDeviceKeys, which holds both agtKey and devKey, is sent
		// on the remote calls below.
		long key = 1L;
        agentKeys.put("agtKey", key);
        agentDeviceKeys.put("agtKey", key);
        agentDeviceKeys.put("devKey", key);
        
    	// Resolved once here; if the lookup yields null, every handler below skips its remote call
    	// and the event is dropped.
    	remoteRM = (RemoteRsrcMgr) Cluster.getCluster().getLocalService().getContext().get(RemoteRsrcMgr.SERVICE_NAME);
    }
    
    
	// add an Agent resource to RM
    /**
     * @see com.cisco.user.UserListener#userCreated(com.cisco.user.UserEvent)
     */
    public void userCreated(UserEvent event)
    {
		try 
		{
			User user = null;
			String userId = event.getId();
			user = User.getUserById(userId);
			if(user != null)
			{
				// A missing capability surfaces as CapabilityNotFoundException, which the outer
				// catch handles as a non-agent user; the null check also covers a null return.
				AgentCapability cap = (AgentCapability)user.getCapability(AgentCapability.class);
				if (cap != null && remoteRM != null)
				{
					// This inner catch absorbs any exception from the remote call, so the outer
					// catches see only failures from the user or capability lookup.
					try 
					{
						remoteRM.addRsrc(userId, agentDeviceKeys);  
						if(rmLog.isEnabled(DEBUG))
						{
							rmLog.debug("RmCmUserListener.UserCreated() - Successfully notified RemoteRsrcMgr.");
						}
					} catch (Exception e) 
					{
						if(rmLog.isEnabled(DEBUG))
						{
							rmLog.debug("RmCmUserListener.userCreated(), Unable to add Rsrc" + e);
						}
						rmLog.log("CAUGHT_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), e}); 
					}
				}
			}
		} 
		catch(CapabilityNotFoundException e)
		{
			// if the user doesn't have the Agentcapability, this event isn't for an agent 
			if(rmLog.isEnabled(DEBUG))
			{
				rmLog.debug("RmCmUserListener.userCreated(), The user does" 
						+ " not have AgentCapability, CapabilityNotFoundException:" + e);
			}
		}
		catch (UserException e) 
		{
			if(rmLog.isEnabled(DEBUG))
			{
				rmLog.debug("RmCmUserListener.userCreated(), Unable to get the user from "
						+ "userCreated event, UserException:" + e);
			}
			// A UserException from the lookup is logged at debug and again as a caught exception,
			// and no remote call is made.
			rmLog.log("CAUGHT_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), e}); 
		}
    }
    
    
    /**
     * @see com.cisco.user.UserListener#userModified(com.cisco.user.UserEvent)
     */
    public void userModified(UserEvent event) {
    	User user = null;
    	String userId = event.getId();
    	try 
    	{
    		user = User.getUserById(userId);
    		if(user != null)
    		{
    			AgentCapability cap = (AgentCapability)user.getCapability(AgentCapability.class);
    			if (cap != null && remoteRM != null)
    			{
    				try {
    					// Looks the user up in the local resource table: an unknown or deleted
    					// agent is re-added with addRsrc, and any other agent is refreshed with
    					// updateRsrc.
    					Agent agt = (Agent)RsrcMgr.instance().getResource(user.getId());
    					if(agt == null || agt.isDeleted()) 
    					{
    						remoteRM.addRsrc(userId, agentDeviceKeys);
    						if(rmLog.isEnabled(DEBUG))
    						{
    							rmLog.debug("RmCmUserListener.UserModified() - Successfully notified RemoteRsrcMgr.");
    						}
    					} else 
    					{
    						remoteRM.updateRsrc(userId, agentDeviceKeys);
    						if(rmLog.isEnabled(DEBUG))
    						{
    							rmLog.debug("RmCmUserListener.UserModified() - Successfully notified RemoteRsrcMgr.");
    						}
    					} 
    				} 
    				catch (Exception e) 
    				{
    					if(rmLog.isEnabled(DEBUG))
    					{
    						rmLog.debug("RmCmUserListener.userModified(), Unable to add or modify Rsrc" + e);
    					}
    					rmLog.log("CAUGHT_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), e}); 
    				}
    			}
    		}
    	} 
    	catch (CapabilityNotFoundException e)
    	{
    		// if the user doesn't have the Agent capability, 
    		// then this is not an agent user, the agent capability
    		//  may have been removed by the modify operation
    		if(rmLog.isEnabled(DEBUG))
    		{
    			rmLog.debug("RmCmUserListener.UserModified(), The user does" 
    					+ " not have AgentCapability, CapabilityNotFoundException:" + e);
    		}
    		
    		// delete the agent user from RsrcList if required.
    		if (remoteRM != null)
    		{
    			try 
    			{
    				// Reached when the modify left the user without AgentCapability; deleteRsrc is
    				// sent only if the resource manager still holds a resource under this ID, so
    				// ordinary non-agent users cause no remote call.
    				Resource rsrc = RsrcMgr.instance().getResource(userId); 
    				if (rsrc != null) 
    				{
    					remoteRM.deleteRsrc(userId, agentDeviceKeys);
    					if(rmLog.isEnabled(DEBUG))
    					{
    						rmLog.debug("RmCmUserListener.UserModified() - Successfully notified RemoteRsrcMgr.");
    					}
    				}
    			} 
    			catch (Exception ex) 
    			{
    				if(rmLog.isEnabled(DEBUG))
    				{
    					rmLog.debug("RmCmUserListener.userModified(), Unable to delete Rsrc" + ex);
    				}
    				rmLog.log("CAUGHT_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), ex}); 
    			}
    		}
    	}
    	catch (UserException e) 
    	{
    		if(rmLog.isEnabled(DEBUG))
    		{
    			rmLog.debug("RmCmUserListener.UserModified(), Unable to get the user from "
    					+ "userModified event, UserException:" + e);
    		}
    		rmLog.log("CAUGHT_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), e}); 
    	}
    }
    
    
    /** @see com.cisco.user.UserListener#userDeleted(com.cisco.user.UserEvent) */
    public void userDeleted(UserEvent event)
    {
		// if the user was deleted, then any agents associated with that user
		// have been deleted in the Agent UC - RM needs to be updated.
		String userId = event.getId();
		// Unlike the other handlers, this makes no user or capability check, so deleteRsrc is sent
		// for any deleted user ID whenever the service was found.
		if (remoteRM != null) 
		{
			try 
			{
				remoteRM.deleteRsrc(userId, agentDeviceKeys);
				if(rmLog.isEnabled(DEBUG))
				{
					rmLog.debug("RmCmUserListener.userDeleted() - Successfully notified RemoteRsrcMgr.");
				}
			} 
			catch (Exception e)
			{
				if(rmLog.isEnabled(DEBUG))
				{
					rmLog.debug("RmCmUserListener.userDeleted(), Unable to delete Rsrc" + e);
				}
				rmLog.log("CAUGHT_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), e}); 
			}
		}
    }
}
