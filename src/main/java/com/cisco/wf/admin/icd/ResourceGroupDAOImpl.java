/*
 * Reads and maintains resource groups for the current profile, removing them only by soft delete.
 * Each public method opens an entity-manager session, works through it and closes it in a finally
 * block, so a failure still releases the session. Reads use only the primary store, and writes are
 * repeated on the secondary store whenever the session has one. New ids come from a one-row
 * counter table that is read and then incremented, with additions serialized on a lock shared by
 * all instances.
 */
package com.cisco.wf.admin.icd;

import com.cisco.persistence.dao.impl.AbstractEntityDAOImpl;
import com.cisco.persistence.entities.ResourceGroupEntity;
import com.cisco.persistence.util.Util;
import com.cisco.wf.admin.iaq.ResourceGroupData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Query;

public class ResourceGroupDAOImpl extends AbstractEntityDAOImpl implements ResourceGroupDAO
{
  /**
   * Static, so within one JVM no two txAdd calls interleave between reading the counter and
   * advancing it, which would give both groups the same id.
   */
  private static final Object ADD_LOCK = new Object();
	
	
  
  /**
   * Returns only active groups whose key carries the session profile, so rows soft-deleted by
   * txDelete never appear. The result passes through Util.fetchAll before the session is closed.
   */
  @SuppressWarnings("unchecked")
public List getAllResourceGroups()
  {
   List<ResourceGroupEntity> result =null;
    int profileId = getProfileID();
    int sid=createEntityManagers();
    try{
      Query query = getPrimaryEm(sid).createQuery("SELECT t FROM ResourceGroupEntity AS t WHERE t.active = :active and t.resourcegroupPK.profileid = :profileId");
      query.setParameter("profileId", profileId);
      query.setParameter("active", true);
      result = query.getResultList();
      return (List) Util.fetchAll(result);
    }finally{
      destroyEntityManagers(sid);
    }
  }
  
  /**
   * Maps each active group to a ResourceGroupData of id and name in query order; an empty result
   * gives an empty list, not null. getAllResourceGroups opens and closes its own session inside
   * the one held here.
   */
  @SuppressWarnings("unchecked")
  public ArrayList readAll() throws SQLException{
    int sid=createEntityManagers();
    try{
      List<ResourceGroupEntity> entityList = getAllResourceGroups();
      ArrayList rgDataList = new ArrayList();
      for(ResourceGroupEntity rgEntity : entityList){
        int rgId = rgEntity.getResourcegroupPK().getResourcegroupid();
        String rgName = rgEntity.getResourcegroupname();
        rgDataList.add(new ResourceGroupData(rgId, rgName));
      }
      return rgDataList;
    }finally{
      destroyEntityManagers(sid);
    }
  }
  
  
  /**
   * Matches profile, id and active flag together, so a soft-deleted group or one from another
   * profile is not found and getSingleResult throws NoResultException instead of returning null.
   * The returned data reuses the requested id.
   */
  public ResourceGroupData readById(int resourceGroupId)
  {
   ResourceGroupEntity result =null;
    int profileId = getProfileID();
    int sid=createEntityManagers();
    try{  
      Query query = getPrimaryEm(sid).createQuery("SELECT t FROM ResourceGroupEntity AS t WHERE t.active = :active and t.resourcegroupPK.profileid = :profileId and t.resourcegroupPK.resourcegroupid = :resourceGroupId");
      query.setParameter("profileId", profileId);
      query.setParameter("active", true);
      query.setParameter("resourceGroupId", resourceGroupId);
      result = (ResourceGroupEntity)query.getSingleResult();
      return new ResourceGroupData(resourceGroupId, result.getResourcegroupname());
    }finally{
      destroyEntityManagers(sid);
    }
  }
  
  

  
  
  /**
   * Any id or profile the caller set on the entity's key is overwritten by add.
   */
  public void txAdd(ResourceGroupEntity entity)
  {
    synchronized(ADD_LOCK){
      int sid=createEntityManagers();
      try{
        add(sid, entity);
      }finally{
        destroyEntityManagers(sid);
      }
    }
  }
  
  
  /**
   * Takes the current counter value as the id, then advances the counter: with the counter at 7
   * the group gets 7 and the counter becomes 8. Both counter calls open sessions of their own,
   * separate from sid. After the primary flush, the same entity object is persisted to the
   * secondary store.
   */
  private void add(int sid, ResourceGroupEntity entity)
  {
    int profileId = getProfileID();
    int resourcegroupId=getNextResourceGroupId();
    updateNextResourceGroupId();
    entity.getResourcegroupPK().setResourcegroupid(resourcegroupId);
    entity.getResourcegroupPK().setProfileid(profileId);
    getPrimaryEm(sid).persist(entity);
    getPrimaryEm(sid).flush();  
    if(getSecondaryEm(sid)!=null){
      getSecondaryEm(sid).persist(entity);
      getSecondaryEm(sid).flush();  
    }
  }


  
  /**
   * Renames only an active group of the session profile. An unknown, inactive or foreign id
   * updates no row and raises no error, since the affected-row count is not checked. The same
   * update is then run on the secondary store when present.
   */
  public void txUpdate(int groupId, String groupName)
  {
    int sid=createEntityManagers();
    try{  
      int profileId = getProfileID();  
      Query query = getPrimaryEm(sid).createQuery("UPDATE ResourceGroupEntity t SET t.resourcegroupname = :groupName WHERE t.resourcegroupPK.resourcegroupid = :groupId AND t.resourcegroupPK.profileid = :profileId AND t.active = :active");
      query.setParameter("groupName", groupName);
      query.setParameter("groupId", groupId);
      query.setParameter("profileId", profileId);
      query.setParameter("active", true);
      query.executeUpdate();
      
      if(getSecondaryEm(sid)!=null){
        query = getSecondaryEm(sid).createQuery("UPDATE ResourceGroupEntity t SET t.resourcegroupname = :groupName WHERE t.resourcegroupPK.resourcegroupid = :groupId AND t.resourcegroupPK.profileid = :profileId AND t.active = :active");
        query.setParameter("groupName", groupName);
        query.setParameter("groupId", groupId);
        query.setParameter("profileId", profileId);
        query.setParameter("active", true);
        query.executeUpdate();
      }
      
    }finally{
      destroyEntityManagers(sid);
    }
  }
  
  public void txDelete(int resourceGroupId){
    int profileId = getProfileID();
    int sid = createEntityManagers();
    try{
      deleteResourceGroup(sid, resourceGroupId, profileId);
    }finally{
      destroyEntityManagers(sid);
    }
  }
  
    
  /**
   * Soft-deletes by clearing active and stamping dateinactive, leaving the row in the table. One
   * date is taken before both updates, so primary and secondary get the same timestamp. Because
   * the filter requires active true, deleting an already inactive group matches nothing and keeps
   * its first date.
   */
  private void deleteResourceGroup(int sid, int groupId, int profileId){
    Query query = getPrimaryEm(sid).createQuery("UPDATE ResourceGroupEntity t SET t.active = :active1, t.dateinactive = :dateinactive "+
                                                       "WHERE t.active = :active2 and " +
                                                       "t.resourcegroupPK.profileid = :profileId " +
                                                       "and t.resourcegroupPK.resourcegroupid = :groupId ");
    Date currentDate = getCurrentDate();
    query.setParameter("active1", false);
    query.setParameter("active2", true);
    query.setParameter("profileId", profileId);
    query.setParameter("groupId", groupId);
    query.setParameter("dateinactive", currentDate);
    query.executeUpdate();
    getPrimaryEm(sid).flush();   
    
    if(getSecondaryEm(sid)!=null){
      query = getSecondaryEm(sid).createQuery("UPDATE ResourceGroupEntity t SET t.active = :active1, t.dateinactive = :dateinactive  "+
                                                            "WHERE t.active = :active2 and " +
                                                            "t.resourcegroupPK.profileid = :profileId " +
                                                            "and t.resourcegroupPK.resourcegroupid = :groupId ");
      query.setParameter("active1", false);
      query.setParameter("active2", true);
      query.setParameter("profileId", profileId);
      query.setParameter("groupId", groupId);
      query.setParameter("dateinactive", currentDate);
      query.executeUpdate();
      getSecondaryEm(sid).flush();   
    }   
    
  }
  

  
  /**
   * Reads the counter without changing it, so repeated calls return the same value until
   * updateNextResourceGroupId runs. The cast expects the native query to yield an Integer.
   */
  public int getNextResourceGroupId(){
    int sid = createEntityManagers();
      try{
        return (Integer)getPrimaryEm(sid).createNativeQuery("select nextResourceGroupID from NextResourceGroupID").getSingleResult();
      }finally{
              destroyEntityManagers(sid);
      }
  }
  
  /**
   * Increments the counter on both stores without reading it; add pairs it with
   * getNextResourceGroupId.
   */
  public void updateNextResourceGroupId(){
    int sid = createEntityManagers();
      try{
        getPrimaryEm(sid).createNativeQuery("update nextResourceGroupID set nextResourceGroupID = nextResourceGroupID + 1").executeUpdate();
        if(getSecondaryEm(sid)!=null){
          getSecondaryEm(sid).createNativeQuery("update nextResourceGroupID set nextResourceGroupID = nextResourceGroupID + 1").executeUpdate();
        }
      }finally{
        destroyEntityManagers(sid);
      }
  }

}
