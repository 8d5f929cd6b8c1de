package com.cisco.persistence.dao;

import com.cisco.persistence.entities.ContactServiceQueueEntity;
import com.cisco.persistence.entities.SkillGroupEntity;
import com.cisco.persistence.entities.TeamCsqMappingEntity;
import java.util.List;
import java.util.Map;

/**
 * Contact service queues. A CSQ is kept in versions: saving one adds a new active row (a new
 * recordid, the same contactservicequeueid) and makes the older rows inactive. A skill-group CSQ
 * gets a new skill group on each save.
 */
public interface ContactServiceQueueDAO extends AbstractEntityDAO {
  public List<Object[]> getAllCSQSkillCompetencyList();
  public Map<Integer,Short> getCSQSkillInfo(int csqId);
  public List<Object[]> getCsqSkillsList();
  public List getSkillGrpEntityList(int rpType, int rgID, int sgID);
  public List<ContactServiceQueueEntity> readAll();
  public List<ContactServiceQueueEntity> readAllCSQByChannelProviderId(int channelProviderId);
  public List<ContactServiceQueueEntity> readAllCSQsforSupervisor(String userId);
  public int readByCount();
  public List<ContactServiceQueueEntity> readByCsqCategory(List<Integer> csqTypes, List<String> routingTypes);
  public ContactServiceQueueEntity readById(int csqId);
  public List<ContactServiceQueueEntity> readByQueueTypeRoutingType(int csqType, String routingType);
  public List<ContactServiceQueueEntity> readByResourceGroup(int resGrpId);
  public List<ContactServiceQueueEntity> readByType(int csqType);
  public List<ContactServiceQueueEntity> readContactServiceQueue(Integer csqId, String csqName);
  public List<TeamCsqMappingEntity> readTeamsForCsq(int csqId);
  public int txAdd(ContactServiceQueueEntity csqEntity, List<SkillGroupEntity> skillGrpList, int numCds, String agentOrder, Integer resourcePoolId);
  public void txDelete(int csqId);
}
