/*
 * Manages skills for a profile. Each public method opens entity managers, runs JPQL or native SQL,
 * and closes the session in a finally block. Reads use the primary store, and each write is
 * repeated on the secondary store when the session has one. Deleting a skill is a soft delete that
 * also deactivates the skill's skill-group and resource-skill mapping rows. Ids come from a
 * counter table that add advances inside its own session before reading it back.
 */
package com.cisco.wf.admin.icd;

import com.cisco.persistence.dao.impl.AbstractEntityDAOImpl;
import com.cisco.persistence.entities.SkillEntity;
import com.cisco.persistence.util.Util;
import com.cisco.wf.admin.iaq.SkillData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Query;

public class SkillDAOImpl extends AbstractEntityDAOImpl implements SkillDAO{
	
  /**
   * Lists the active skills of the session profile from the primary store, so soft-deleted skills
   * are excluded. Util.fetchAll is applied before the session is closed.
   */
  public List<SkillEntity> getAllSkills() {
   List<SkillEntity> result =null;
   int profileId = getProfileID();
   int sid=createEntityManagers();
   try{
      Query query = getPrimaryEm(sid).createQuery("SELECT t FROM SkillEntity AS t WHERE t.active = :active and t.skillEntityPK.profileid = :profileId");
      query.setParameter("profileId", profileId);
      query.setParameter("active", true);
      result = query.getResultList();
      return (List<SkillEntity>)Util.fetchAll(result);
    }finally{
      destroyEntityManagers(sid);
    }
  }
  
  /**
   * Maps each active skill to SkillData holding its key id and name, keeping query order; no
   * skills yields an empty list, not null. The entities come from getAllSkills, which manages its
   * own session.
   */
  @SuppressWarnings("unchecked")
  public ArrayList readAll() throws SQLException{
    int sid=createEntityManagers();
    try{
      List<SkillEntity> entityList =getAllSkills();
      ArrayList skillDataList = new ArrayList();
      for(SkillEntity entity : entityList){
        int skillId = entity.getSkillEntityPK().getSkillid();
        String skillName = entity.getSkillname();
        skillDataList.add(new SkillData(skillId, skillName));
      }
      return skillDataList;
    }finally{
      destroyEntityManagers(sid);
    }
  }
  
  /**
   * Expects exactly one active skill for the profile and id. A missing or deactivated skill makes
   * getSingleResult throw NoResultException.
   */
  public SkillData readById(int skillId) throws SQLException {
   SkillEntity result =null;
    int profileId = getProfileID();
    int sid=createEntityManagers();
    try{    
      Query query = getPrimaryEm(sid).createQuery("SELECT t FROM SkillEntity AS t WHERE t.active = :active and t.skillEntityPK.profileid = :profileId and t.skillEntityPK.skillid = :skillId");
      query.setParameter("profileId", profileId);
      query.setParameter("skillId", skillId);
      query.setParameter("active", true);    
      result = (SkillEntity)query.getSingleResult();
      return new SkillData(skillId, result.getSkillname());
    }finally{
      destroyEntityManagers(sid);
    }
  }
  
  /**
   * Forces the entity active with no inactive date before storing, so a caller-supplied entity
   * cannot enter already deleted. Unlike the resource-group add, no lock is taken around the
   * counter.
   */
  public void txAdd(SkillEntity entity)
  {
    int sid=createEntityManagers();
    try{
      entity.setActive(true);
      entity.setDateinactive(null);
      add(sid, entity);
    }finally{
      destroyEntityManagers(sid);
    }
  }
  
  /**
   * Uses the profileId argument rather than the session profile, so the caller decides whose skill
   * is renamed. Only an active row matches; otherwise zero rows change and no error is raised. The
   * same update is then run on the secondary store if present.
   */
  public void txUpdate(int skillId, String skillName, int profileId)
  {
    int sid=createEntityManagers();
    try{
      Query query = getPrimaryEm(sid).createQuery("UPDATE SkillEntity t SET t.skillname=:skillName WHERE t.skillEntityPK.skillid = :skillId AND t.skillEntityPK.profileid = :profileId AND t.active = :active");
      query.setParameter("skillId", skillId);
      query.setParameter("skillName", skillName);
      query.setParameter("profileId", profileId);
      query.setParameter("active", true);
      query.executeUpdate();
      if(getSecondaryEm(sid)!=null){
        query = getSecondaryEm(sid).createQuery("UPDATE SkillEntity t SET t.skillname=:skillName WHERE t.skillEntityPK.skillid = :skillId AND t.skillEntityPK.profileid = :profileId AND t.active = :active");
        query.setParameter("skillId", skillId);
        query.setParameter("skillName", skillName);
        query.setParameter("profileId", profileId);
        query.setParameter("active", true);
        query.executeUpdate();
      }
    }finally{
      destroyEntityManagers(sid);
    }
  }
  
  /**
   * Deactivates the skill first, then its skill-group rows, then its resource-skill mapping rows,
   * all under the session profile and in one session. Each step flushes before the next starts,
   * and only the skill row receives a dateinactive.
   */
  public void txDelete(int skillId){
    int sid=createEntityManagers();
      try{
          int profileId = getProfileID();
          deleteSkill(sid, skillId, profileId);
          deleteSkillGroup(sid, skillId, profileId);
          deleteResourceSkillMapping(sid, skillId, profileId);
                  
      }finally{
              destroyEntityManagers(sid);
      }
  }
  
  /**
   * The profile part of the key is not set here, so the caller's value is kept. The counter is
   * advanced first in this session and the id is the value before the advance. With the counter at 12, this skill gets 12 and the
   * counter becomes 13.
   */
  private void add(int sid, SkillEntity entity)
  {
    getPrimaryEm(sid).createNativeQuery("update nextSkillID set nextSkillID = nextSkillID + 1").executeUpdate();
    if(getSecondaryEm(sid)!=null){
      getSecondaryEm(sid).createNativeQuery("update nextSkillID set nextSkillID = nextSkillID + 1").executeUpdate();
    }
    // The id is read back from the primary counter only; the secondary counter is advanced above
    // so that it keeps pace.
    int skillId = ((Integer)getPrimaryEm(sid).createNativeQuery("select nextskillid from nextskillid").getSingleResult()) - 1;
    entity.getSkillEntityPK().setSkillid(skillId);
    // The id must be set before persist because it is part of the primary key; the same object is
    // then persisted to the secondary store.
    getPrimaryEm(sid).persist(entity);
    getPrimaryEm(sid).flush();  

    if(getSecondaryEm(sid)!=null){
      getSecondaryEm(sid).persist(entity);
      getSecondaryEm(sid).flush();  
    }
  }
  

  /**
   * Matches only a still-active skill, so a second delete leaves the first date intact.
   * getCurrentDate is called separately for each store, so the two dates can differ slightly.
   */
  private void deleteSkill(int sid, int skillId, int profileId){
    Query query = getPrimaryEm(sid).createQuery("UPDATE SkillEntity t SET t.active = :active1, t.dateinactive = :date " +
                                                       "WHERE t.active = :active2 and " +
                                                       "t.skillEntityPK.profileid = :profileId " +
                                                       "and t.skillEntityPK.skillid = :skillId ");
    query.setParameter("date", getCurrentDate());
    query.setParameter("skillId", skillId);
    query.setParameter("profileId", profileId);
    query.setParameter("active1", false);
    query.setParameter("active2", true);    
    query.executeUpdate();
    getPrimaryEm(sid).flush();   
    
    if(getSecondaryEm(sid)!=null){
      query = getSecondaryEm(sid).createQuery("UPDATE SkillEntity t SET t.active = :active1, t.dateinactive = :date " +
                                                        "WHERE t.active = :active2 and " +
                                                        "t.skillEntityPK.profileid = :profileId " +
                                                        "and t.skillEntityPK.skillid = :skillId ");
      query.setParameter("date", getCurrentDate());
      query.setParameter("skillId", skillId);
      query.setParameter("profileId", profileId);
      query.setParameter("active1", false);
      query.setParameter("active2", true);    
      query.executeUpdate();
      getSecondaryEm(sid).flush();   
      
    }   
    
  }
  
  /**
   * Deactivates every active skill-group row that references this skill in the profile. No
   * inactive date is recorded, and finding no rows is not an error.
   */
  private void deleteSkillGroup(int sid, int skillId, int profileId){
    Query query = getPrimaryEm(sid).createQuery("UPDATE SkillGroupEntity t SET t.active = :active1 "+
                                                       "WHERE t.active = :active2 and " +
                                                       "t.skillGroupEntityPK.profileid = :pProfileId " +
                                                       "and t.skillGroupEntityPK.skillid = :pSkillId ");
    query.setParameter("active1", false);
    query.setParameter("active2", true);
    query.setParameter("pProfileId", profileId);
    query.setParameter("pSkillId", skillId);
    query.executeUpdate();
    getPrimaryEm(sid).flush();   
    
    if(getSecondaryEm(sid)!=null){
      query = getSecondaryEm(sid).createQuery("UPDATE SkillGroupEntity t SET t.active = :active1 "+
                                                        "WHERE t.active = :active2 " +
                                                        "and t.skillGroupEntityPK.profileid = :pProfileId " +
                                                        "and t.skillGroupEntityPK.skillid = :pSkillId ");
      query.setParameter("active1", false);
      query.setParameter("active2", true);
      query.setParameter("pProfileId", profileId);
      query.setParameter("pSkillId", skillId);
      query.executeUpdate();
      getSecondaryEm(sid).flush();   
    }   
    
  }
    
  /**
   * Deactivates every active mapping between resources and this skill in the profile, first on the
   * primary and then on the secondary store, without an inactive date.
   */
  private void deleteResourceSkillMapping(int sid, int skillId, int profileId){
    Query query = getPrimaryEm(sid).createQuery("UPDATE ResourceSkillMappingEntity t SET t.active = :active1 "+
                                                        "WHERE t.active = :active2 and " +
                                                        "t.resourceSkillMappingEntityPK.profileid = :pProfileId " +
                                                        "and t.resourceSkillMappingEntityPK.skillid = :pSkillId ");
    query.setParameter("active1", false);
    query.setParameter("active2", true);
    query.setParameter("pProfileId", profileId);
    query.setParameter("pSkillId", skillId);
    query.executeUpdate();
    getPrimaryEm(sid).flush();   
    
    if(getSecondaryEm(sid)!=null){
      query = getSecondaryEm(sid).createQuery("UPDATE ResourceSkillMappingEntity t SET t.active = :active1 "+
                                                        "WHERE t.active = :active2 and " +
                                                        "t.resourceSkillMappingEntityPK.profileid = :pProfileId " +
                                                        "and t.resourceSkillMappingEntityPK.skillid = :pSkillId ");
      query.setParameter("active1", false);
      query.setParameter("active2", true);
      query.setParameter("pProfileId", profileId);
      query.setParameter("pSkillId", skillId);
      query.executeUpdate();
      getSecondaryEm(sid).flush();   
      
    }
    
  }
  
  /**
   * Reads the counter without advancing it: with the counter at 12 this returns 12, the id the
   * next add will assign.
   */
  public int getNextSkillId(){
    int sid = createEntityManagers();
      try{
        int nextSkillId = (Integer)getPrimaryEm(sid).createNativeQuery("select nextskillid from nextskillid").getSingleResult();
        System.out.println("Testing: nextSkillId = "+nextSkillId);
        return nextSkillId;
      }finally{
              destroyEntityManagers(sid);
      }
  }
  
  /**
   * Advances the counter on both stores without assigning an id. Calling it between adds skips an
   * id, because add does its own increment.
   */
  public void updateNextSkillId(){
    int sid = createEntityManagers();
      try{
        getPrimaryEm(sid).createNativeQuery("update nextSkillID set nextSkillID = nextSkillID + 1").executeUpdate();
        if(getSecondaryEm(sid)!=null){
          getSecondaryEm(sid).createNativeQuery("update nextSkillID set nextSkillID = nextSkillID + 1").executeUpdate();
        }
        System.out.println("Testing: updateNextSkillId-> nextSkillId ="+ getNextSkillId());
      }finally{
              destroyEntityManagers(sid);
      }
  }

}
