/*
 * Wraps the resource-group DAO, looked up from Provider by the name "ResourceGroupDAO" on each
 * call, behind read, save and delete methods that work with ResourceGroupData instead of
 * ResourceGroupEntity. Reads copy each entity's id and name into a new ResourceGroupData.
 * saveResGrpData picks update or add by the group's id. Each method except readCount writes a
 * debug line only when DEBUG logging is enabled.
 */
package com.cisco.wf.admin.icd;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.persistence.Provider;
import com.cisco.persistence.entities.ResourceGroupEntity;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.Constants;
import com.cisco.wf.admin.Mnemonics;
import com.cisco.wf.admin.iaq.ResourceGroupData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ResGrpHome implements LogLevels, Constants, Mnemonics
{
    private int profileID;
    private Log log = null;

    public ResGrpHome (int profileID) throws SQLException
    {
		log =  AppAdminLog.getLog();
 		this.profileID = profileID;
    }
    public ArrayList<ResourceGroupData> readAll() throws SQLException
    {
        if (log.isEnabled(DEBUG)) {
            log.debug("ResGrpHome.readAll");
        }

        // An empty DAO result gives an empty list, not null; the loop below keeps the DAO's order.
        List<ResourceGroupEntity> list = ((com.cisco.persistence.dao.ResourceGroupDAO) Provider.getDAO("ResourceGroupDAO")).readAll();

        ArrayList<ResourceGroupData> rgDataList = new ArrayList<>();
        for (ResourceGroupEntity rgEntity : list) {
            
            int rgId = rgEntity.getResourcegroupPK().getResourcegroupid();
            String rgName = rgEntity.getResourcegroupname();

            rgDataList.add(new ResourceGroupData(rgId, rgName));
        }

        return rgDataList;
    }
    
    public ResourceGroupData readById(int id) throws SQLException
    {
      	if (log.isEnabled(DEBUG)) {
	    	log.debug("ResGrpHome.readById: " + id);
		}

		ResourceGroupEntity result = ((com.cisco.persistence.dao.ResourceGroupDAO)Provider.getDAO("ResourceGroupDAO")).readById(id);  
		
		// The returned group takes its id from the argument, not from the entity's key; only the
		// name is read from the entity.
		return new ResourceGroupData(id, result.getResourcegroupname());
    }    
    
    // save a res grp
    public synchronized int saveResGrpData(ResourceGroupData resGrp)
	throws SQLException
    {
        // Stays -1 on the update path, so callers get the DAO-assigned id only when a new group is
        // added.
        int id = -1;
        
		if (log.isEnabled(DEBUG)) {
	    	log.debug("ResGrpHome - saveResGrpData, rg:" 
	    	   + resGrp.getID() + "," + resGrp.getDescName());
		}
        
        // An id of zero or below marks an unsaved group; for example, id 0 goes to add and id 12
        // goes to update. The method is synchronized on this instance, so two saves through one
        // ResGrpHome don't interleave.
        if (resGrp.getID() > 0) { // already exist, update
            update(resGrp);
        } else {
            id = add(resGrp);
        }
            
        return id;
    }
    
    public int add(ResourceGroupData resGrp)
	throws SQLException
    {
		if (log.isEnabled(DEBUG)) {
			log.debug("ResGrpHome.update name=" + resGrp.getDescName());
		}
		// The entity's key fields start at 0; the real id is the value txAdd returns.
		ResourceGroupEntity entity = new ResourceGroupEntity(0,0);
		entity.setActive(true);
		entity.setDateinactive(null);
		entity.setResourcegroupname(resGrp.getDescName());
		int resourceGroupId = ((com.cisco.persistence.dao.ResourceGroupDAO)Provider.getDAO("ResourceGroupDAO")).txAdd(entity);

		return resourceGroupId;
    }
    
    public void update(ResourceGroupData resGrp) 
  		throws SQLException
    {
	   if (log.isEnabled(DEBUG)) {
  	      log.debug("ResGrpHome.update: " + resGrp.getDescName());
            }
	  	((com.cisco.persistence.dao.ResourceGroupDAO)Provider.getDAO("ResourceGroupDAO")).txUpdate(resGrp.getID(),resGrp.getDescName());
    }
  
	/**
	 * Delete a ResourceGroupData from the database based on id
	 */
	public void deleteResourceGroup(int groupId, int profileId) {
	    	if (log.isEnabled(DEBUG)) {
	    		log.debug("RsrcGrpHome.deleteResourceGroup: " + groupId);
	    	}
	    	((com.cisco.persistence.dao.ResourceGroupDAO)Provider.getDAO("ResourceGroupDAO")).txDelete(groupId);
	}
	
	public int readCount(String resourceGroupName) throws SQLException {
		int count = 0;
		// Returns -1 for a null or empty name without querying, so callers can tell a missing name
		// from a name with zero matches.
		if(null == resourceGroupName || "".equals(resourceGroupName)){
			count = -1;
		}else{
			// The name is upper-cased before the lookup, so "sales" and "Sales" give the same
			// count.
			count = ((com.cisco.persistence.dao.ResourceGroupDAO)Provider.getDAO("ResourceGroupDAO")).readCount(resourceGroupName.toUpperCase());
		}
		log.debug("ResGroupHome.readCount: " + resourceGroupName + " count - "
				+ count);
		return count;
	}
}
