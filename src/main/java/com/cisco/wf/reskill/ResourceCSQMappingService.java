/*
 * Builds an in-memory index from skill group id to a CSQ mapping bean using two DAO queries, then
 * answers which CSQs a resource's skill-to-competence map qualifies for. initAllCsqsAndSkillGroups
 * must run before any lookup. It first creates one bean per valid CSQ row, then attaches skill
 * competence levels to the beans already present. The lookup methods scan every bean that has
 * skills and leave the actual match to the bean's isResourcePartOfCsq. getCSQsForResource also
 * merges in CSQs reached through resource groups via ResourceDAO.
 */
package com.cisco.wf.reskill;

import com.cisco.log.Log;
import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.ContactServiceQueueDAO;
import com.cisco.persistence.dao.ResourceDAO;
import com.cisco.persistence.dao.SkillGroupDAO;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.iaq.AgentData;
import com.cisco.wf.admin.iaq.util.RsrcSkillEvaluator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceCSQMappingService {
  /**
   * Keyed by skill group id; a later CSQ row with the same skill group id replaces the earlier
   * bean.
   */
  private Map<Integer, CSQSkillGroupMappingBean> csqSkillGroupMapping;

  public ResourceCSQMappingService() {
    csqSkillGroupMapping = new HashMap<Integer, CSQSkillGroupMappingBean>();
  }

  /**
   * The order matters: populateSkillsMap only fills skill groups that the CSQ pass already
   * created, so swapping these calls would leave every bean without skills.
   */
  public void initAllCsqsAndSkillGroups() {
    populateCSQSkillGroupMapping();
    populateSkillsMap();
  }

  private void populateSkillsMap() {
    SkillGroupDAO skillGroupDAO = (SkillGroupDAO) Provider
        .getDAO("CSQSkillGroupDAO");
    List<Object[]> skillGroupList = skillGroupDAO.getAllSkillGroups();

    for (Object[] obj : skillGroupList) {

      // A null column becomes -1 and the row is skipped; non-numeric text makes parseInt throw
      // NumberFormatException, which aborts the whole load.
      int skillGroupId = obj[0] != null ? Integer.parseInt(obj[0].toString()) : -1;
      int skillId = obj[1] != null ? Integer.parseInt(obj[1].toString()) : -1;
      int competenceLevel = obj[2] != null ? Integer.parseInt(obj[2].toString()) : -1;
      if (skillGroupId != -1 && skillId != -1 && competenceLevel != -1) {
        
        CSQSkillGroupMappingBean csqSkillGroupMap = csqSkillGroupMapping.get(skillGroupId);
        // Skill group rows with no CSQ bean are ignored.
        if (csqSkillGroupMap == null) {
          continue;
        }
        Map<Integer, Integer> skillsMap = csqSkillGroupMap
            .getSkillCompetenceLevelMap();
        // The first skill for a group creates the map. Rows (5,10,7) and (5,11,3) give skill group
        // 5 the map {10=7, 11=3}; a repeated skill id keeps the last competence level.
        if (skillsMap == null) {
          skillsMap = new HashMap<Integer, Integer>();
        }
        skillsMap.put(skillId, competenceLevel);
        csqSkillGroupMap.setSkillCompetenceLevelMap(skillsMap);
        
      }
    }
    skillGroupList.clear();
  }

  private void populateCSQSkillGroupMapping() {
    Log log = AppAdminLog.getLog();
    ContactServiceQueueDAO contactServiceQueueDAO = (ContactServiceQueueDAO) Provider
        .getDAO("ContactServiceQueueDAO");
    List<Object[]> csqsList = contactServiceQueueDAO.getCsqSkillsList();

    for (Object[] obj : csqsList) {

      int skillGroupId = obj[0] != null ? Integer.parseInt(obj[0].toString()) : -1;
      int csqId = obj[1] != null ? Integer.parseInt(obj[1].toString()) : -1;
      // The cast throws ClassCastException if the column is not a String.
      String csqName = (String) (obj[2] != null ? obj[2] : "");
      // An empty name rejects the row just as a null name does.
      if (skillGroupId != -1 && csqId != -1 && !csqName.isEmpty()) {
        
        CSQSkillGroupMappingBean csqSkillGroupMapp = new CSQSkillGroupMappingBean();
        csqSkillGroupMapp.setCsqId(csqId);
        csqSkillGroupMapp.setCsqName(csqName);
        csqSkillGroupMapping.put(skillGroupId, csqSkillGroupMapp);
        
      } else {
        log.debug("Invalid csqid or skillGroupId or csqName");
      }
    }
    csqsList.clear();
  }

  public List<CSQSkillGroupMappingBean> getAllCSQsAgentBelongsTo(AgentData agent) {
    RsrcSkillEvaluator rsrcSkillEvaluator = new RsrcSkillEvaluator();
    Map<Integer, Integer> agentSkillsMap = rsrcSkillEvaluator.getSkillsMap(agent);
    return getAllCSQsAgentBelongsTo(agentSkillsMap);
  }

  public List<CSQSkillGroupMappingBean> getAllCSQsAgentBelongsTo(
      Map<Integer, Integer> agentSkillsMap) {

    List<CSQSkillGroupMappingBean> agentCsqs = new ArrayList<CSQSkillGroupMappingBean>();    
    // An empty skills map returns an empty list without scanning the beans.
    if (agentSkillsMap.size() > 0) {

      for ( Map.Entry<Integer, CSQSkillGroupMappingBean> csqSkillGroupMappingEntry : csqSkillGroupMapping.entrySet()) {
        
        CSQSkillGroupMappingBean csqSkillGroup = csqSkillGroupMappingEntry.getValue();
        // Beans with no skills are skipped, so a CSQ whose skill group got no skill rows never
        // matches.
        if (csqSkillGroup.hasAnySkills()) {
          
          boolean isResourcePartOfCsq = csqSkillGroup
              .isResourcePartOfCsq(agentSkillsMap);
          if (isResourcePartOfCsq) {
            agentCsqs.add(csqSkillGroup);
          }
          
        }
      }
    }

    return agentCsqs;
  }

  public CSQSkillGroupMappingBean getCsqSkillGroupMappingBean(int skillGroupId) {
    return csqSkillGroupMapping.get(skillGroupId);
  }

  /**
   * Skill-based CSQs go in first, then resource-group CSQs are put over them, so a shared CSQ id
   * keeps the resource-group name. The DAO is queried even when the skills map is empty.
   */
  public Map<Integer, String> getCSQsForResource(String resourceLoginId, Map<Integer, Integer> resourceSkillIdCompetenceLevelMap) {

    Map<Integer, String> csqslist = new HashMap<Integer, String>();

    if (resourceSkillIdCompetenceLevelMap.size() > 0) {
      Map<Integer, String> csqslistBySkillGroup = getCSQsBySkillsAndCompetence(resourceSkillIdCompetenceLevelMap);
      csqslist.putAll(csqslistBySkillGroup);
    }

    ResourceDAO resourceDAO = (ResourceDAO) Provider
        .getDAO("ResourceDAO");
    Map<Integer, String> csqslistByResourceGroup = resourceDAO
        .getCSQsByResourceGroup(resourceLoginId);
    csqslist.putAll(csqslistByResourceGroup);

    return csqslist;
  }

  public Map<Integer, String> getCSQsBySkillsAndCompetence(
      Map<Integer, Integer> resourceSkillIdCompetenceLevelMap) {
    
    Map<Integer, String> resoruceCSQsIdNameMap = new HashMap<Integer, String>();

    for ( Map.Entry<Integer, CSQSkillGroupMappingBean> csqSkillGroupMappingEntry : csqSkillGroupMapping.entrySet()) {
      
      CSQSkillGroupMappingBean csqSkillGroup = csqSkillGroupMappingEntry.getValue();
      if (csqSkillGroup.hasAnySkills()) {
      boolean isResourceBelongsToCsq = csqSkillGroup
          .isResourcePartOfCsq(resourceSkillIdCompetenceLevelMap);
        if(isResourceBelongsToCsq) {
          // Keyed by CSQ id, so two skill groups that map to the same CSQ produce one entry.
          resoruceCSQsIdNameMap.put(csqSkillGroup.getCsqId(), csqSkillGroup.getCsqName());
        }
      }
    }

    return resoruceCSQsIdNameMap;
  }

}
