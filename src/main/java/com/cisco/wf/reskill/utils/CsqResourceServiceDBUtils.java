/*
 * Static helpers that gather the persistence reads and writes used when a resource is taken out of
 * a CSQ and its skills are reconciled. Re-skill audit records are read to find how the resource
 * joined a CSQ, and their result codes can be rewritten to mark additions or removals as
 * automatic. cleanupResidualSkills works on a copy of the updated skill map held in a
 * CsqResourceRemoveResult: it checks active residual-skill records against the CSQs the agent
 * still belongs to, reverts unneeded skills and deactivates those records.
 * saveAgentWithUpdatedSkills then encodes that map, using names from getAllSkillsConfigured, into
 * the agent's skill list and saves the agent. Each method looks up its DAO from Provider by name
 * on every call, so the only shared state is the static log.
 */
package com.cisco.wf.reskill.utils;

import com.cisco.config.ConfigNotFoundException;
import com.cisco.log.Log;
import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.AuditReSkillDAO;
import com.cisco.persistence.dao.AuditResidualSkillsDAO;
import com.cisco.persistence.dao.ContactServiceQueueDAO;
import com.cisco.persistence.dao.ResourceDAO;
import com.cisco.persistence.dao.ScheduleReskillDAO;
import com.cisco.persistence.dao.ScheduleReskillStatusDAO;
import com.cisco.persistence.dao.SkillDAO;
import com.cisco.persistence.entities.AuditReSkillEntity;
import com.cisco.persistence.entities.AuditResidualSkillsEntity;
import com.cisco.persistence.entities.AuditSkillGroupEntity;
import com.cisco.persistence.entities.ContactServiceQueueEntity;
import com.cisco.persistence.entities.ScheduleReskillEntity;
import com.cisco.persistence.entities.ScheduleReskillStatusRecord;
import com.cisco.persistence.entities.SkillEntity;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.iaq.AgentData;
import com.cisco.wf.admin.iaq.DBIAQConfiguration;
import com.cisco.wf.admin.iaq.SkillListItem;
import com.cisco.wf.admin.icd.AgentHome;
import com.cisco.wf.audit.Enums;
import com.cisco.wf.reskill.CSQSkillGroupMappingBean;
import com.cisco.wf.reskill.beans.CsqResourceRemoveResult;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.NoResultException;

import org.apache.commons.collections.CollectionUtils;

/**
 * The purpose of this class is to factor out all the database calls that is needed during removing a resource from CSQ.
 */
public class CsqResourceServiceDBUtils {

    private static Log log = AppAdminLog.getLog();

    /**
     * Finds the latest active audit record for this login and CSQ with the RESOURCE_MODIFIED
     * operation whose result is either ADDED_TO_CSQ or AUTO_ADDED_TO_CSQ, so both manual and
     * automatic additions are found; absent if the DAO finds none.
     */
    public static Optional<AuditReSkillEntity> readAuditRecordForRevertingSkills(CSQSkillGroupMappingBean queueToBeRemovedFrom,
            String resourceLoginId) {
        AuditReSkillDAO auditReSkillDAO = (AuditReSkillDAO) Provider.getDAO("AuditReSkillDAO");
        List<Short> reSkillResultTypes = new ArrayList<Short>();
        reSkillResultTypes.add(Enums.AuditReSkillResultType.ADDED_TO_CSQ.getResultType());
        reSkillResultTypes.add(Enums.AuditReSkillResultType.AUTO_ADDED_TO_CSQ.getResultType());

        Optional<AuditReSkillEntity> auditRecord = auditReSkillDAO.getLatestActiveAuditRecord(resourceLoginId,
                queueToBeRemovedFrom.getCsqId(), Enums.AuditReSkillOperationType.RESOURCE_MODIFIED.getReSkillOperation(),
                reSkillResultTypes);
        return auditRecord;
    }

    /**
     * Unlike readAuditRecordForRevertingSkills, this matches only the ADDED_TO_CSQ result and the
     * SUPERVISOR re-skiller type. A null or empty list returns a new empty list without touching
     * the DAO.
     */
    public static List<AuditReSkillEntity> readAuditRecords(List<CSQSkillGroupMappingBean> csqs, String resourceLoginId) {
        if (CollectionUtils.isEmpty(csqs)) {
            return new ArrayList<AuditReSkillEntity>();
        }

        Function<CSQSkillGroupMappingBean, Integer> transformFunction = new Function<CSQSkillGroupMappingBean, Integer>() {
            @Override
            public Integer apply(CSQSkillGroupMappingBean input) {
                if (input == null) {
                    throw new IllegalArgumentException(
                            "CSQSkillGroupMappingBean is null while tranforming to a list of integers for reading audit records");
                }
                return input.getCsqId();
            }
        };

        // Guava's Lists.transform returns a lazy view, so the null check above runs only when the
        // DAO reads the ids, and the IllegalArgumentException is raised from inside that call.
        List<Integer> csqIds = Lists.transform(csqs, transformFunction);

        AuditReSkillDAO auditReSkillDAO = (AuditReSkillDAO) Provider.getDAO("AuditReSkillDAO");
        List<AuditReSkillEntity> auditRecords = auditReSkillDAO.getAuditRecordsForCsqs(resourceLoginId, csqIds,
                Enums.AuditReSkillOperationType.RESOURCE_MODIFIED.getReSkillOperation(),
                Enums.AuditReSkillResultType.ADDED_TO_CSQ.getResultType(), Enums.AuditReSkillerType.SUPERVISOR.getResourceType());
        return auditRecords;
    }

    /**
     * A null or empty list is skipped, so no DAO call is made; otherwise every entity is handed to
     * the DAO together with the given audit record id.
     */
    public static void writeAuditSkillGroupRecords(List<AuditSkillGroupEntity> skillGroupEntities, int auditSkillGroupRecordId) {
        if (CollectionUtils.isEmpty(skillGroupEntities)) {
            return;
        }

        AuditReSkillDAO auditReSkillDAO = (AuditReSkillDAO) Provider.getDAO("AuditReSkillDAO");
        auditReSkillDAO.txAddAuditSkillGroupRecords(skillGroupEntities, auditSkillGroupRecordId);
    }

    /**
     * @param agentData Agent information to be modified and saved
     * @param updatedAgentSkills Updated agent skills to be persisted, mapped from skill id to competency level
     * @param skillNamesMap All skill names keyed by skill id
     * @throws SQLException
     */
    public static void saveAgentWithUpdatedSkills(AgentData agentData, Map<Integer, Integer> updatedAgentSkills,
            Map<Integer, String> skillNamesMap) throws SQLException {
        final Log log = AppAdminLog.getLog();

        log.debug(String.format("Saving the agent with updated skill set %s ", updatedAgentSkills));
        // The agent's whole skill list is replaced by the encoded entries built from
        // updatedAgentSkills, so any skill missing from that map is dropped from the agent when it
        // is saved.
        agentData.setSkillList(getUpdatedSkillList(updatedAgentSkills, skillNamesMap));

        // The profile id comes from ResourceDAO and selects which AgentHome saves the agent.
        int agentProfileID = ((ResourceDAO) Provider.getDAO("ResourceDAO")).getProfileID();
        AgentHome agentHome = new AgentHome(agentProfileID);
        agentHome.save(agentData, 1);
        log.debug("successfully saved the agent with the updated skill list");
    }

    /**
     * @param updatedAgentSkills Updated agent skills to be persisted, mapped from skill id to competency level
     * @param skillNamesMap All skill names keyed by skill id
     * @return Skill list array with one encoded skill entry per agent skill
     */
    public static String[] getUpdatedSkillList(Map<Integer, Integer> updatedAgentSkills, Map<Integer, String> skillNamesMap) {
        // The array is sized to the map, and entries follow the map's iteration order; for example
        // {5=3, 9=7} gives two encoded SkillListItem entries.
        String[] updatedSkillList = new String[updatedAgentSkills.size()];
        int index = 0;
        for (Map.Entry<Integer, Integer> eachSkillEntry : updatedAgentSkills.entrySet()) {
            Integer skillId = eachSkillEntry.getKey();
            Integer competency = eachSkillEntry.getValue();

            // A skill id absent from skillNamesMap yields a null name for that entry rather than
            // an error at this point.
            String skillName = skillNamesMap.get(skillId);
            updatedSkillList[index++] = new SkillListItem(skillName, skillId, competency, 1, 1)
                    .encode();
        }
        return updatedSkillList;
    }

    /**
     * @return Map containing skills configured, with skill id to skill name mapping.
     */
    public static Map<Integer, String> getAllSkillsConfigured() {
        Map<Integer, String> skillNamesMap = new HashMap<Integer, String>();
        // Keys come from each entity's composite key; if several entities share a skill id, the
        // later put overwrites the earlier name.
        List<SkillEntity> skillEntitiesList = ((SkillDAO) Provider.getDAO("SkillDAO")).readAll();
        for (SkillEntity eachSkillEntity : skillEntitiesList) {
            skillNamesMap.put(eachSkillEntity.getSkillEntityPK().getSkillid(), eachSkillEntity.getSkillname());
        }

        return skillNamesMap;
    }

    /**
     * A null result from getAgentData, an SQLException and a ConfigNotFoundException all end as
     * Optional.absent(), so the caller cannot tell "not found" from a failed read; the exceptions
     * are logged at debug level only.
     */
    public static Optional<AgentData> readResource(String resourceId) {
        try {
            DBIAQConfiguration dbiaq = DBIAQConfiguration.getInstance();
            return Optional.fromNullable(dbiaq.getAgentData(resourceId));
        } catch (SQLException e) {
            log.debug(MessageFormat.format("CsqResourceServiceDBUtils.readResource(): SQLException while getting agent data "
                    + " with resource id[{0}]: ", resourceId), e);
        } catch (ConfigNotFoundException e) {
            log.debug("CsqResourceServiceDBUtils.readResource(): ConfigNotFoundException while initializing "
                    + " DBIAQConfiguration : ", e);
        }
        return Optional.absent();
    }

    /**
     * Only NoResultException is mapped to absent; Guava's Optional.of throws NullPointerException
     * if readById returns null.
     */
    public static Optional<ContactServiceQueueEntity> readCsq(int csqID) {
        try {
            ContactServiceQueueDAO csqDAO = (ContactServiceQueueDAO) Provider.getDAO("ContactServiceQueueDAO");
            return Optional.of(csqDAO.readById(csqID));
        } catch (NoResultException e) {
            log.debug(MessageFormat.format("CsqResourceServiceDBUtils.readCsq(): NoResultException while getting agent data "
                    + " with resource id[{0}]: ", csqID, e));
            return Optional.absent();
        }
    }

    /**
     * Builds a bean holding only the CSQ id and its skill-to-competency map; the DAO's Short
     * competencies are widened to int, e.g. (short) 4 becomes 4.
     */
    public static CSQSkillGroupMappingBean getCSQSkillGroupMappingBean(int csqId) {
        Map<Integer, Short> csqSkillCompetencyMap;
        ContactServiceQueueDAO csqDAO = (ContactServiceQueueDAO) Provider.getDAO("ContactServiceQueueDAO");
        csqSkillCompetencyMap = csqDAO.getCSQSkillInfo(csqId);

        Map<Integer, Integer> skillCompetencyMap = new HashMap<Integer, Integer>();
        for (Map.Entry<Integer, Short> skillCompEntry : csqSkillCompetencyMap.entrySet()) {
            skillCompetencyMap.put(skillCompEntry.getKey(), (int) skillCompEntry.getValue());
        }

        CSQSkillGroupMappingBean csqSkillGroupMappingBean = new CSQSkillGroupMappingBean();
        csqSkillGroupMappingBean.setCsqId(csqId);
        csqSkillGroupMappingBean.setSkillCompetenceLevelMap(skillCompetencyMap);
        return csqSkillGroupMappingBean;
    }

    public static List<AuditResidualSkillsEntity> getAllActiveResidualSkills(String resourceLoginId) {
        AuditResidualSkillsDAO auditResidualSkillsDAO = (AuditResidualSkillsDAO) Provider.getDAO("AuditResidualSkillsDAO");
        return auditResidualSkillsDAO.txGetActiveResidualSkillsForResource(resourceLoginId);
    }

    /**
     * Null or empty input returns early, so no DAO call or log entry is made for it.
     */
    public static void writeAuditResidualSkillsRecords(List<AuditResidualSkillsEntity> residualSkillsEntities) {
        if (CollectionUtils.isEmpty(residualSkillsEntities)) {
            return;
        }
        log.debug("Persisting the residual skills");

        AuditResidualSkillsDAO auditResidualSkillsDAO = (AuditResidualSkillsDAO) Provider.getDAO("AuditResidualSkillsDAO");
        auditResidualSkillsDAO.txAddResidualSkillsRecords(residualSkillsEntities);
        log.debug("Successfully persisted residual skills");
    }

    /**
     * Deactivates one record per DAO call; an empty list does nothing, and there is no null check
     * here.
     */
    public static void deactivateResidualSkillRecords(List<AuditResidualSkillsEntity> residualSkillEntities) {
        log.debug("Deactivating residual skills");
        AuditResidualSkillsDAO auditResidualSkillsDAO = (AuditResidualSkillsDAO) Provider.getDAO("AuditResidualSkillsDAO");
        for (AuditResidualSkillsEntity residualSkillEntity : residualSkillEntities) {
            auditResidualSkillsDAO.txDeactivateResidualSkillsRecord(residualSkillEntity);
        }
    }

    /**
     * Cleans up residual skills that are no longer needed from the agent skill list and deactivates the
     * corresponding residual skill records.
     */
    public static CsqResourceRemoveResult cleanupResidualSkills(String resourceLoginId,
            CsqResourceRemoveResult csqResourceRemoveResult, List<CSQSkillGroupMappingBean> agentCsqs) {
        log.debug(String.format("Identifying and trying to clean up residual skills for resource %s", resourceLoginId));

        // Copies the map so it is changed in place only here; the result object receives the new
        // map at the end through setUpdatedSkills.
        Map<Integer, Integer> updatedAgentSkills = new HashMap<Integer, Integer>(csqResourceRemoveResult.getUpdatedSkills());
        List<AuditResidualSkillsEntity> residualSkills = getAllActiveResidualSkills(resourceLoginId);

        List<AuditResidualSkillsEntity> skillsToBeCleanedUp = new ArrayList<AuditResidualSkillsEntity>(1);

        for (AuditResidualSkillsEntity auditResidualSkillsEntity : residualSkills) {
            int skillId = auditResidualSkillsEntity.getSkillId();
            log.debug(String.format("Found residual skill %s", skillId));

            // A residual record whose skill the agent no longer has is simply deactivated, since
            // there is nothing to revert.
            if (!updatedAgentSkills.containsKey(skillId)) {
                log.debug(String.format("Agent does not possess skill %s. Hence, will be deactivating the corresponding "
                        + "residual skill record.", skillId));
                skillsToBeCleanedUp.add(auditResidualSkillsEntity);
            } else {
                // A skill still required by any CSQ the agent belongs to keeps both the skill and
                // an active residual record.
                boolean isSkillNeeded = agentNeedsSkill(agentCsqs, skillId);
                if (!isSkillNeeded) {
                    log.debug(String.format("Agent possesses skill %s but the skill is not needed for any csq the agent is part of. "
                            + "Hence, will be removing the skill deactivating the corresponding residual skill record.", skillId));
                    // The record is deactivated even when removeResidualSkillFromAgentSkills
                    // leaves the competency unchanged, for example for an unrecognised operation
                    // or a competency already at or below the recorded from-competency.
                    removeResidualSkillFromAgentSkills(updatedAgentSkills, auditResidualSkillsEntity);

                    skillsToBeCleanedUp.add(auditResidualSkillsEntity);
                }
            }
        }

        if (CollectionUtils.isNotEmpty(skillsToBeCleanedUp)) {
            deactivateResidualSkillRecords(skillsToBeCleanedUp);
        }

        // This only updates the result's skill map; persisting the agent is a separate step, for
        // example saveAgentWithUpdatedSkills.
        csqResourceRemoveResult.setUpdatedSkills(updatedAgentSkills);
        return csqResourceRemoveResult;
    }

    /**
     * Reverts one residual change on the map: a SKILL_ADD removes the skill, a
     * COMPETENCY_INCREASED lowers it back to the from-competency, and any other operation leaves
     * the map as is.
     */
    private static void removeResidualSkillFromAgentSkills(Map<Integer, Integer> updatedAgentSkills,
            AuditResidualSkillsEntity auditResidualSkillsEntity) {
        int operation = auditResidualSkillsEntity.getOperation();
        int skillId = auditResidualSkillsEntity.getSkillId();
        Integer agentSkillCompetency = updatedAgentSkills.get(skillId);
        if (agentSkillCompetency == null) {
            log.debug(String.format("Residual skill id %d is not being applied, as agent does not have that skill", skillId));
            return;
        }

        if (operation == Enums.AuditReSkillType.SKILL_ADD.getType()) {
            updatedAgentSkills.remove(skillId);
        } else if (operation == Enums.AuditReSkillType.COMPETENCY_INCREASED.getType()) {
            // Lowers only when the current level is strictly higher. Example: current 7 and
            // from-competency 4 gives 4; current 4 or 3 stays unchanged.
            if (agentSkillCompetency > auditResidualSkillsEntity.getFromCompetency()) {
                updatedAgentSkills.put(skillId, auditResidualSkillsEntity.getFromCompetency());
            } else {
                log.debug(String.format(
                        "Residual skill id %d is not being applied, as agent has a competency "
                                + "%d less than residual skill's from competency %d",
                        skillId, agentSkillCompetency, auditResidualSkillsEntity.getFromCompetency()));
            }
        } else {
            log.debug(String.format("The operation was %s. Not taking any action.", operation));
        }
    }

    /**
     * Rewrites REMOVED_FROM_CSQ results to AUTO_REMOVED_FROM_CSQ for each CSQ. csqs must not be
     * null here, because the loop reads it before the helper's null check.
     */
    public static void updateAutoRemoveAuditRecordsResult(String resourceLoginId, List<CSQSkillGroupMappingBean> csqs) {
        List<Integer> csqIds = new ArrayList<Integer>();
        for (CSQSkillGroupMappingBean csq : csqs) {
            csqIds.add(csq.getCsqId());
        }
        updateReSkillAuditRecordsResult(resourceLoginId, csqIds, Enums.AuditReSkillResultType.REMOVED_FROM_CSQ.getResultType(),
                Enums.AuditReSkillResultType.AUTO_REMOVED_FROM_CSQ.getResultType());
    }

    /**
     * Rewrites ADDED_TO_CSQ results to AUTO_ADDED_TO_CSQ for the given CSQ ids.
     */
    public static void updateAutoAddAuditRecordsResult(String resourceLoginId, List<Integer> csqs) {
        updateReSkillAuditRecordsResult(resourceLoginId, csqs, Enums.AuditReSkillResultType.ADDED_TO_CSQ.getResultType(),
                Enums.AuditReSkillResultType.AUTO_ADDED_TO_CSQ.getResultType());
    }

    /**
     * A null or empty id list returns before any DAO lookup.
     */
    private static void updateReSkillAuditRecordsResult(String resourceLoginId, List<Integer> csqs, short oldResult, short newResult) {
        if (csqs == null || csqs.isEmpty()) {
            return;
        }

        AuditReSkillDAO auditReSkillDAO = (AuditReSkillDAO) Provider.getDAO("AuditReSkillDAO");

        // Each id is unboxed into an int, so a null element in the list throws
        // NullPointerException partway through, after earlier CSQs have already been updated.
        for (int csq : csqs) {
            // execute one update operation for each csq
            auditReSkillDAO.txUpdateAuditRecordsResult(resourceLoginId, csq, oldResult, newResult);
        }
    }

    /**
     * Looks up schedules by the CSQ id they belong to.
     */
    public static List<ScheduleReskillEntity> getSchedules(int csqId) {
        ScheduleReskillDAO resourceReskillScheduleDAO = (ScheduleReskillDAO) Provider.getDAO("ScheduleReskillDAO");
        return resourceReskillScheduleDAO.getScheduleReskillList(csqId);
    }
    
    /**
     * This overload looks up schedules by a list of schedule ids instead of a CSQ id.
     */
    public static List<ScheduleReskillEntity> getSchedules(List<Integer> scheduleList) {
        ScheduleReskillDAO resourceReskillScheduleDAO = (ScheduleReskillDAO) Provider.getDAO("ScheduleReskillDAO");
        return resourceReskillScheduleDAO.getScheduleReskillList(scheduleList);
    }

	/**
	 * Returns the status records the DAO holds for the given schedule ids.
	 */
	public static List<ScheduleReskillStatusRecord> getReskillScheduleStatus(List<Integer> scheduledIdList) {
		ScheduleReskillStatusDAO scheduleReskillStatusDAO = (ScheduleReskillStatusDAO) Provider.getDAO("ScheduleReskillStatusDAO");
		return scheduleReskillStatusDAO.fetchReskillStatus(scheduledIdList); 
	}
	
    /**
     * Stops at the first CSQ that contains the skill; an empty list means no CSQ needs it, so the
     * result is false.
     */
    private static boolean agentNeedsSkill(List<CSQSkillGroupMappingBean> agentCsqs, int skillId) {
        for (CSQSkillGroupMappingBean csq : agentCsqs) {
            if (csq.containsSkill(skillId)) {
                log.debug(String.format("Skill %s is needed for CSQ %s", skillId, csq.getCsqName()));
                return true;
            }
        }
        return false;
    }
}
