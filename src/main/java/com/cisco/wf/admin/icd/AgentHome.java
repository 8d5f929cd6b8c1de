/*
 * Turns resource rows read through ResourceDAO into ResourceBean objects and turns agent data back
 * into ResourceEntity objects for add, update, order and delete transactions. The shared step is
 * makeResourceBeanFromEntity, which copies the entity's columns and then may look up the resource
 * group name, the team name, the supervised team ids and the skill resume. The multi-row readers
 * call enableCache before their loop and clearCache in a finally block, so group and team lookups
 * for one id are fetched from DBIAQConfiguration once per call and then served from iaqCache. The
 * readById methods do not enable the cache themselves. The remaining public methods mostly forward
 * their arguments straight to one ResourceDAO transaction or query.
 */
package com.cisco.wf.admin.icd;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.ResourceDAO;
import com.cisco.persistence.entities.ResourceEntity;
import com.cisco.persistence.entities.ResourceSkillMappingEntity;
import com.cisco.persistence.util.ResourceType;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.Constants;
import com.cisco.wf.admin.Mnemonics;
import com.cisco.wf.admin.iaq.AgentData;
import com.cisco.wf.admin.iaq.DBIAQConfiguration;
import com.cisco.wf.admin.iaq.ResourceGroupData;
import com.cisco.wf.admin.iaq.TeamData;
import com.cisco.wf.admin.icd.entity.ResourceBean;
import com.cisco.wf.admin.icd.entity.ResourceBean_crs30;
import com.cisco.wf.admin.icd.entity.SkillResume;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AgentHome implements LogLevels,Constants,Mnemonics
{
   /**
    * Team-type codes passed to ResourceDAO.readSupervisor; readSupervisorOf also uses them to pick
    * which bean array receives the result.
    */
   protected static final int PRIMARY_SUPERVISOR = 0;
   protected static final int SECONDARY_SUPERVISOR = 1;
   /**
    * Public change-type codes that a caller can pass as changeType to
    * readChangedAgentsSinceLastCheck, which forwards the value to the DAO unchanged.
    */
   public static final int MODIFIED_AGENTS = 1;
   public static final int DELETED_AGENTS = 2;
   public static final int NEW_AGENTS = 3;

   private static final String CACHE_KEY_DELIMITER = "@@@";

   private Log log = null;
   /**
    * Each instance has its own cache. It is enabled per thread and cleared per thread around each
    * bulk read.
    */
   private DBIAQConfiguration.DBIAQCache iaqCache = new DBIAQConfiguration.DBIAQCache();

   public AgentHome(int profileID) throws SQLException
   {
      log = AppAdminLog.getLog();
   }

   private void enableCache() {
      iaqCache.enableThreadLocalCache();
   }

   private void clearCache() {
      iaqCache.clearThreadLocalCache();
   }

   /**
    * Gets all resource.
    * @return
    */
   public List<ResourceBean> readAll() throws SQLException
   {
      return readAll(true,true,true);
   }

    /**
     * readSkill does two jobs: it goes to the DAO query and it decides whether each bean gets a
     * skill resume. The finally block clears the thread-local cache even if the query or the
     * mapping throws, so cached group and team data does not carry over into a later call on the
     * same thread.
     */
    public List<ResourceBean> readAll(boolean readSkill , boolean readSupervisor, boolean readTeam) throws SQLException
   {
       List<ResourceBean> resourceBeanList = new ArrayList<ResourceBean>(10);
       enableCache();
       try {

            List<ResourceEntity> list = ((ResourceDAO)Provider.getDAO("ResourceDAO"))
                    .readAll(readSkill);

            for(ResourceEntity entity : list) {
                ResourceBean res = makeResourceBeanFromEntity(entity, readSkill, readSupervisor, readTeam);
                resourceBeanList.add(res);
            }
        } finally {
            clearCache();
        }
      return resourceBeanList;
   }

   private ResourceBean makeResourceBeanFromEntity(
           ResourceEntity entity,
           boolean readSkill,
           boolean readSupervisorOf,
           boolean readTeam ) {

       ResourceBean res = new ResourceBean();
       res.setId(entity.getResourceEntityPK().getResourceid());
       res.setUserID(entity.getResourceloginid());
       res.setName(entity.getResourcename());
       res.setGroupId(entity.getResourcegroupid());
       res.setType(entity.getResourcetype());
       res.setAutoAvail(entity.getAutoavail());
       res.setExtension(entity.getExtension());
       res.setOrderInRG(entity.getOrderinrg());
       // The skill-map id is kept in a local because readSkill needs it further down.
       int rsmId = entity.getResourceskillmapid();
       res.setTeamID(entity.getAssignedteamid());
       res.setResourceSkillMapId(entity.getResourceskillmapid());
       res.setFirstName(entity.getResourcefirstname());
       res.setLastName(entity.getResourcelastname());
       res.setResourceAlias(entity.getResourcealias());
       res.setResourceEmailId(entity.getResourceEmailId());
       res.setCapabilities(entity.getCapabilities());
       // The group lookup runs for every bean, whatever the flags say. It can set the bean's group
       // id to -1, which readByResGrp later uses as its filter.
       setRsrcGrpData(res);
       if (readTeam) {
           setTeamData(res);
       }

       // Supervised team lists are read only when asked for and only when the resource type equals
       // 2. Any other bean keeps its default supervisor arrays.
       if(readSupervisorOf && 2 == res.getType()){
          readSupervisorOf(res, PRIMARY_SUPERVISOR);
          readSupervisorOf(res, SECONDARY_SUPERVISOR);
       }

       // Skills come from a separate DAO query keyed by the resource's skill-map id, not from the
       // entity itself.
       if(readSkill) {
          readSkill(rsmId, res);
       }
       return res;
   }

   /**
    * Checks the cache first. A value is stored only after getData returns without throwing. On a
    * failure the error is logged at debug and null is returned, so the same id is tried again on
    * the next call.
    */
   private ResourceGroupData readRsrcGrp(int rsrcGrpId) {
       String cacheKey = "4" + CACHE_KEY_DELIMITER + rsrcGrpId;
       Object data = iaqCache.get(cacheKey);
       if (data!=null) {
            return (ResourceGroupData) data;
       }

       ResourceGroupData rgData = null;
       try {
           rgData = (ResourceGroupData)DBIAQConfiguration.getInstance().getData(4, rsrcGrpId);
           iaqCache.put(cacheKey, rgData);
       } catch (Exception e) {
           log.debug("Failed to read ResourceGroupData for rsrcGrpId="+rsrcGrpId,e);
       }
       return rgData;
   }

   private void setRsrcGrpData(ResourceBean res) {

      // A negative group id means the resource has no group. Name, order and id are then set to
      // "", -1 and -1.
      int rsrcGrpId = res.getGroupId();
      if (rsrcGrpId  <0) {
         res.setGroupName("");
         res.setOrderInRG(-1);
         res.setGroupId(-1);
         return;
      }

      // On success the display name is the description followed by the id in brackets, for example
      // "Sales(3)". If the lookup gives null, only the id is reset to -1 and the name is left
      // unset.
      ResourceGroupData rgData = readRsrcGrp(rsrcGrpId);
      if(rgData!=null) {
          res.setGroupName(rgData.getDescName() + "(" + rgData.getID() + ")");
      } else {
         res.setGroupId(-1);
      }
   }

   /**
    * Same pattern as readRsrcGrp, using prefix "6" and getTeamData. Failures are logged at debug
    * and return null without being cached.
    */
   private TeamData readTeam(int teamId) {
       String cacheKey = "6" + CACHE_KEY_DELIMITER + teamId;
       Object data = iaqCache.get(cacheKey);
       if (data!=null) {
            return (TeamData) data;
       }

       TeamData teamData = null;
       try {
            teamData = DBIAQConfiguration.getInstance().getTeamData(teamId);
            iaqCache.put(cacheKey, teamData);
       } catch (Exception ex) {
            log.debug("Failed to read TeamData for teamId="+teamId, ex);
       }
       return teamData;
   }

   private void setTeamData(ResourceBean res)
   {

      Integer teamID = res.getTeamID();
      // A negative team id gets an empty team name. If the lookup fails, the team name is left
      // unset and the team id is not changed, unlike the group case.
      if (teamID.intValue() < 0)
      {
         res.setTeamName("");
         return;
      }

      TeamData teamData = readTeam(teamID);
      if(teamData!=null) {
          res.setTeamName(teamData.getDescName() + "(" + teamData.getID() + ")");
      }

   }

   /**
    * Reads the teams a supervisor resource supervises.
    * @param res the resource to set the supervised team ids on
    * @param teamType primary or secondary supervisor
    */
   private void readSupervisorOf(ResourceBean res, int teamType){

      String userid = res.getUserID();
      // With no login id, neither supervisor array is set.
      if(userid == null) { return; }

      boolean isActive = true;

      // Only active mappings are requested. The ids are copied into an array of the same size, so
      // an empty result gives a zero-length array rather than null.
      List<Integer> result = ((ResourceDAO)Provider.getDAO("ResourceDAO"))
              .readSupervisor(userid, teamType, isActive);
      Integer [] idList = new Integer[result.size()];
      result.toArray(idList);

      if(PRIMARY_SUPERVISOR == teamType){
         res.setPrimarySupervisorOf(idList);
      }else{
         res.setSecondarySupervisorOf(idList);
      }
   }

   /**
    * Reads skills for a resource.
    * @param rsmId is the ResourceSkillMap id used to identify skills for a resource
    * @param res is the ResourceBean object to set the skill resume
    * @exception ArrayIndexOutOfBoundsException
    */
   private void readSkill(int rsmId, ResourceBean res) {

       //there is no user can has 500 skills
       int MAX_SKILL = 500;

      // Each buffer row holds the skill id, the competence level and two slots that are always 1.
      // The buffer has a fixed 500 rows.
      int[][] temp = new int[MAX_SKILL][4];
      int len = 0;
      boolean isActive = true;

      List<ResourceSkillMappingEntity> result = ((ResourceDAO)Provider.getDAO("ResourceDAO"))
              .readSkill(rsmId, isActive);
      for(ResourceSkillMappingEntity entity : result){
         // The check runs before a write, so a 501st mapping throws
         // ArrayIndexOutOfBoundsException, with the user id in the message, instead of overrunning
         // the buffer.
         if(len >= MAX_SKILL) {
            throw new ArrayIndexOutOfBoundsException("Max skill buffer exceeded: "+MAX_SKILL
                             +" Resource: "+res.getUserID());
         }
         temp[len][0] = entity.getResourceSkillMappingEntityPK().getSkillid();
         temp[len][1] = entity.getCompetencelevel();
         temp[len][2] = 1;
         temp[len][3] = 1;
         len++;
      }
      // The resume is sized to the number of mappings read, so a resource with none gets a resume
      // of size 0. Each four-slot skill entry is then filled from the buffer row at the same
      // index.
      SkillResume resume = new SkillResume();
      resume.setSize(len);
      for(int i = 0; i < len; i++){
         resume.getSkill(i)[0] = temp[i][0];
         resume.getSkill(i)[1] = temp[i][1];
         resume.getSkill(i)[2] = temp[i][2];
         resume.getSkill(i)[3] = temp[i][3];
      }
      res.setSkillResume(resume);
   }

   /**
    *
    * @param userID
    * @return
    * @throws SQLException
    */
   public ResourceBean readById(String userID) throws SQLException
   {
      // Skills are read by default.
      return readById(userID,true);
   }

   public ResourceBean readById(int userID) throws SQLException
   {
      return readById(userID,true);
   }

   /**
    *
    * @param userID
    * @param readSkill
    * @return
    * @throws SQLException
    */
   public ResourceBean readById(String userID , boolean readSkill) throws SQLException
   {
      // Returns null when the DAO finds no entity. Supervisor and team data are always filled in
      // for a found resource.
      ResourceBean res = null;

      ResourceEntity entity = ((ResourceDAO)Provider.getDAO("ResourceDAO")).
              readById(userID, readSkill);
      if (entity != null) {
        res = makeResourceBeanFromEntity(entity, readSkill, true, true);
      }

      return res;
   }

   public ResourceBean readById(int numID , boolean readSkill) throws SQLException
   {
      ResourceBean res = null;

      ResourceEntity entity = ((ResourceDAO)Provider.getDAO("ResourceDAO"))
              .readById(numID, readSkill);

      if (entity!=null) {
           res = makeResourceBeanFromEntity(entity,readSkill, true,true);
      }

      return res;
   }

    /**
    * Called when publishing agent changes.  Reads modified, deleted or new
    * agents, based on the "changeType" variable.
    *
    */
   public ArrayList readChangedAgentsSinceLastCheck(Timestamp lastSyncTime,
           int changeType) throws SQLException
   {
        // Skill resumes are never built here; the false flag goes to makeResourceBeanFromEntity,
        // while team and supervisor data are read. The list is uncached at both ends: the cache is
        // enabled before the query and cleared in finally.
        ArrayList resourceBeanList = new ArrayList();
        enableCache();
        try {
            List<ResourceEntity> result = ((ResourceDAO)Provider.getDAO("ResourceDAO"))
                    .readChangedAgentsSinceLastCheck(lastSyncTime, changeType);

            for(ResourceEntity entity : result) {
                ResourceBean res = makeResourceBeanFromEntity(entity, false, true,true);
                resourceBeanList.add(res);
            }
        } finally {
            clearCache();
        }
      return resourceBeanList;
   }

    /**
    * Reads agents in the resource group specified by the resGrpId param.
    */
   public ArrayList readByResGrp(int resGrpId) throws SQLException
   {
      ArrayList resList = new ArrayList();
      enableCache();
      try {
            List<ResourceEntity> entityList = ((ResourceDAO)Provider.getDAO("ResourceDAO"))
                    .readByResourceGroup(resGrpId);

            for(ResourceEntity rEntity : entityList) {
                ResourceBean res = makeResourceBeanFromEntity(rEntity, true, true,true);
                // A group id of -1 marks a negative group id or a failed group lookup in
                // setRsrcGrpData. Those agents are left out of the result.
                if(res.getGroupId() != -1) {  resList.add(res); }
            }
      } finally {
          clearCache();
      }
      return resList;
   }

    /**
    * Reads agents in the team specified by the teamId param.
    */
   public ArrayList readByTeam(int teamId) throws SQLException
   {
      ArrayList list = new ArrayList();
      enableCache();
      try {

            List<ResourceEntity> entityList = ((ResourceDAO)Provider.getDAO("ResourceDAO"))
                    .readByTeam(teamId);

            for(ResourceEntity rEntity : entityList) {
                ResourceBean res = makeResourceBeanFromEntity(rEntity, true, true,true);
                list.add(res);
            }
      } finally {
          clearCache();
      }
      return list;
   }

   /**
    * Reads agents that belong to the team specified by the teamId param.
    *
    */
   public ArrayList readByTeam(int teamId, boolean readSkill, boolean readSupervisor) throws SQLException
   {
      ArrayList list = new ArrayList();
      enableCache();
      try {
            List<ResourceEntity> entityList = ((ResourceDAO)Provider.getDAO("ResourceDAO"))
                    .readByTeam(teamId);

            for(ResourceEntity rEntity : entityList) {
                // Team names are never read here. Skills and supervisors follow the flags.
                ResourceBean res = makeResourceBeanFromEntity(rEntity, readSkill, readSupervisor,false);
                list.add(res);
            }
      } finally {
          clearCache();
      }
      return list;
   }

   /**
    * result IDs of a resource add transaction.
    */
   public static class ResultId
   {
      public int resId;
      public int rsmId;

      public ResultId(int resId, int rsmId)
      {
         this.resId = resId;
         this.rsmId = rsmId;
      }
   }

   /**
    * Saves a new agent. All settings including skills.
    */
   public void save(AgentData agent, int numCds) throws SQLException{
      save(agent , true, numCds);
   }

   /**
    * The group id is worked out from the agent's group name before the entity is built.
    * Capabilities are forced to 0 for every type other than supervisor, so only supervisors keep
    * them.
    */
   public void save(AgentData agent , boolean bSaveSkill, int numCds) throws SQLException
   {
      ResourceBean res = new ResourceBean_crs30(agent);

      res.setGroupId(AgentData.getRGid(agent.getResourceGroupName()));

      ResourceEntity entity = makeResourceEntityFromResourceBean(res);
      if (entity.getResourcetype() != ResourceType.SUPERVISOR.getType()) {
          entity.setCapabilities((short) 0);
      }

      int tmpProfileId = -9999;
      int tmpRsmID = -9999;

      List<ResourceSkillMappingEntity> rsmList = new ArrayList<ResourceSkillMappingEntity>();
      //save resource skill
      for(int i = 0; i <res.getSkillResume().getSize(); i++) {
        int[] skillPair = res.getSkillResume().getSkill(i);
        int skillId = skillPair[0];
        int competenceLevel = skillPair[1];

        // set skill signature
        ResourceSkillMappingEntity rsmEntity = new ResourceSkillMappingEntity(tmpProfileId , skillId, tmpRsmID);
        rsmEntity.setCompetencelevel((short)competenceLevel);
        rsmEntity.setActive(true);
        rsmList.add(rsmEntity);
      }
      ((ResourceDAO)Provider.getDAO("ResourceDAO")).
            txAdd(entity , rsmList , bSaveSkill);
   }

   /**
    * Map keys are skill ids and values are competence levels. Skills are always saved here,
    * because true is passed to txAdd. An empty map gives an empty mapping list.
    */
   public void save(ResourceEntity resourceEntity, Map<Integer, Short> resourceSkillCompetenceMap) {
        int tmpProfileId = -9999;
        int tmpRsmID = -9999;

        List<ResourceSkillMappingEntity> rsmList = new ArrayList<ResourceSkillMappingEntity>();
        //save resource skill
        for(Map.Entry<Integer, Short> resourceSkillCompetenceEntry : resourceSkillCompetenceMap.entrySet()) {
          // set skill signature
          ResourceSkillMappingEntity rsmEntity = new ResourceSkillMappingEntity(tmpProfileId , resourceSkillCompetenceEntry.getKey(), tmpRsmID);
          rsmEntity.setCompetencelevel((short)resourceSkillCompetenceEntry.getValue());
          rsmEntity.setActive(true);
          rsmList.add(rsmEntity);
        }
        // Capabilities are cleared after the mappings are built but before the add, as in the
        // other save.
        if (resourceEntity.getResourcetype() != ResourceType.SUPERVISOR.getType()) {
            resourceEntity.setCapabilities((short) 0);
        }
        ResourceDAO resourceDAO = (ResourceDAO)Provider.getDAO("ResourceDAO");
        resourceDAO.txAdd(resourceEntity , rsmList , true);
   }


   public ResourceEntity makeResourceEntityFromResourceBean(ResourceBean res){
      int profileId = -9999;
      int resourceId = -9999;
      // The entity uses -9999 as its profile and resource ids. It always starts inactive, with no
      // inactive date. Alias and email are trimmed when present and otherwise left unset.
      ResourceEntity resEntity = new ResourceEntity(profileId , resourceId);
      resEntity.setResourceloginid(res.getUserID());
      resEntity.setResourcename(res.getName());
      resEntity.setResourcegroupid(res.getGroupId());
      resEntity.setResourcetype((short)res.getType());
      resEntity.setActive(false);
      resEntity.setAutoavail(res.getAutoAvail());
      resEntity.setExtension(res.getExtension());
      resEntity.setOrderinrg(res.getOrderInRG());
      resEntity.setDateinactive(null); // always
      resEntity.setAssignedteamid(res.getTeamID());
      resEntity.setResourceskillmapid(res.getResourceSkillMapId());
      resEntity.setResourcefirstname(res.getFirstName());
      resEntity.setResourcelastname(res.getLastName());
      resEntity.setCapabilities(res.getCapabilities());
      if(res.getResourceAlias() != null) {
          resEntity.setResourcealias(res.getResourceAlias().trim());
      }
      if(res.getResourceEmailId() != null) {
          resEntity.setResourceEmailId(res.getResourceEmailId().trim());
      }
      return resEntity;
   }

   public void orderResource(int numCds, int rgId ,  String userId, int order)
         throws SQLException
   {
      ((ResourceDAO)Provider.getDAO("ResourceDAO")).
              txOrderResource(numCds, rgId , userId, order);
   }

   // delete an agent
   public synchronized boolean deleteAgentData(AgentData ad)
         throws SQLException
   {
       ((ResourceDAO)Provider.getDAO("ResourceDAO")).
              txDeleteResource(ad.getNumericID());
      // Returns true whenever the DAO call returns. Failures reach the caller as exceptions.
      return true;
   }

   /**
    * Skills follow readSkill, while supervisor and team data are always read. The cache is cleared
    * in finally, as in readAll.
    */
   public ArrayList  readAllForASupervisor(boolean readSkill, String userIDInRole) {
       ArrayList resourceBeanList = new ArrayList();
       enableCache();
       try
       {
            List<ResourceEntity> entityList = ((ResourceDAO)Provider.getDAO("ResourceDAO"))
                    .readAllForASupervisor(readSkill, userIDInRole);
            for(ResourceEntity entity : entityList) {
               ResourceBean res = makeResourceBeanFromEntity(entity, readSkill, true,true);
               resourceBeanList.add(res);
            }
       }
       finally
       {
          clearCache();
       }
       return resourceBeanList;
   }

   public void txWriteEngineStartTime(Timestamp engineStartTime)
   {
       ((ResourceDAO)Provider.getDAO("ResourceDAO")).
               txWriteEngineStartTime(engineStartTime);
   }

   public Timestamp readEngineStartTime()
   {
      return ((ResourceDAO)Provider.getDAO("ResourceDAO")).
              readEngineStartTime();
   }

   public void txResolveLogoffASDRs(long startTime,
                                    long logoffTime,
            short reasonCode)
   {
       ((ResourceDAO)Provider.getDAO("ResourceDAO")).
               txResolveLogoffASDRs(startTime,logoffTime,reasonCode);
   }

   public final void txResolveLogoffTASDRs(long startTime,
           long logoffTime,
           short reasonCode)
   {
       ((ResourceDAO)Provider.getDAO("ResourceDAO")).
               txResolveLogoffTASDRs(startTime,logoffTime,reasonCode);
   }

   public ArrayList  loadAgentIDsWithSkill(int skillID , int lvl) {
      // Casts the DAO's list to ArrayList. That cast works only if the DAO returns an ArrayList.
      return (ArrayList)((ResourceDAO)Provider.getDAO("ResourceDAO")).loadAgentIDsWithSkill(skillID,lvl);
   }

   public void updateAgentsTeam(List<AgentData> agents) {
       log.debug("updateAgentsTeam agents:"+agents);
       // A null list is logged and ignored. An empty list still reaches txUpdateAgentsTeam as an
       // empty entity list.
       if (agents==null){return;}
       List<ResourceEntity> rsrcEntities = new ArrayList<ResourceEntity>(agents.size());
       for (AgentData agent : agents) {
          ResourceBean res = new ResourceBean_crs30(agent);
          // Each entity gets the same name-to-group-id step and bean-to-entity mapping as save,
          // but capabilities are not cleared here.
          res.setGroupId(AgentData.getRGid(agent.getResourceGroupName()));
          ResourceEntity entity = makeResourceEntityFromResourceBean(res);
          rsrcEntities.add(entity);
       }
       ((ResourceDAO)Provider.getDAO("ResourceDAO")).txUpdateAgentsTeam(rsrcEntities);
   }

}
