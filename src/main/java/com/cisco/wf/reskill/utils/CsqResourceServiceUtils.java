package com.cisco.wf.reskill.utils;

import com.cisco.log.Log;
import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.AuditReSkillDAO;
import com.cisco.persistence.entities.AuditReSkillEntity;
import com.cisco.persistence.entities.AuditResidualSkillsEntity;
import com.cisco.persistence.entities.AuditSkillGroupEntity;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.audit.Enums;
import com.cisco.wf.reskill.CSQSkillGroupMappingBean;
import com.cisco.wf.reskill.beans.DeltaSkillsForResourceToAddCSQBean;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;

public class CsqResourceServiceUtils {
	/**
	 * To be used in impactless strategy of reverting audit records.
	 * 
	 * @param agentSkillMap
	 * @param auditSkillGroupList
	 * @return
	 *         the map with agent skills after reverting the audit records.
	 *         For SKILL_ADD, the skill is removed.
	 *         For SKILL_REMOVE, it is ignored.
	 *         For COMPETENCY_INCREASED, the skill is updated to fromCompetency value.
	 *         For COMPETENCY_DECREASED, it is ignored.
	 *         Unknown operation would result in runtime exception.
	 */
	public static Map<Integer, Integer> revertAgentSkills(final Map<Integer, Integer> agentSkillMap,
			final List<AuditSkillGroupEntity> auditSkillGroupList) {
		Log log = AppAdminLog.getLog();
		// With no agent skills there is nothing to revert, so a fresh empty map is returned even
		// when audit records exist.
		if (MapUtils.isEmpty(agentSkillMap)) {
			return Maps.newHashMap();
		}
		// Works on a copy, so the caller's map is left unchanged.
		Map<Integer, Integer> updatedAgentSkillMap = new HashMap<Integer, Integer>(agentSkillMap);
		if (CollectionUtils.isEmpty(auditSkillGroupList)) {
			log.debug("No AuditSkillGroup records for reverting");
			return updatedAgentSkillMap;
		}
		for (AuditSkillGroupEntity auditSkillGroupEntity : auditSkillGroupList) {
			int skillId = auditSkillGroupEntity.getSkillChangesAuditEntityPK().getSkillID();
			if (auditSkillGroupEntity.getOperation() == Enums.AuditReSkillType.SKILL_ADD.getType()) {
				updatedAgentSkillMap.remove(skillId);
			} else if (auditSkillGroupEntity.getOperation() == Enums.AuditReSkillType.SKILL_REMOVE.getType()) {
				log.debug(String.format(
						"The audit operation is removal. Ignoring skill %d as no skill should be added when removing a resource from csq.",
						skillId));
			} else if (auditSkillGroupEntity.getOperation() == Enums.AuditReSkillType.COMPETENCY_INCREASED.getType()) {
				// Puts the skill even if it is absent, which re-adds it at the from competency.
				updatedAgentSkillMap.put(skillId, auditSkillGroupEntity.getFromCompetency());
			} else if (auditSkillGroupEntity.getOperation() == Enums.AuditReSkillType.COMPETENCY_DECREASED.getType()) {
				log.debug(String.format(
						"The audit operation is competency decrease. Ignoring skill %d as no competency should be increased when removing a resource from csq.",
						skillId));
			} else {
				// An unknown operation aborts the whole revert, and no partially reverted map is
				// returned.
				throw new RuntimeException(String.format("Invalid auditSkillGroupEntity operation value %s",
						auditSkillGroupEntity.getOperation()));
			}
		}
		return updatedAgentSkillMap;
	}

	public static List<CSQSkillGroupMappingBean> findAgentCsqs(Map<Integer, Integer> agentSkillMap,
			List<CSQSkillGroupMappingBean> csqSkillGroups) {
		// Only the CSQ list is checked for emptiness. agentSkillMap is passed on unchanged to each
		// bean's check.
		if (CollectionUtils.isEmpty(csqSkillGroups)) {
			return Lists.newArrayList();
		}
		Log log = AppAdminLog.getLog();
		List<CSQSkillGroupMappingBean> csqsResourceBelongsTo = new ArrayList<CSQSkillGroupMappingBean>();
		for (CSQSkillGroupMappingBean csqSkillGroupMappingBean : csqSkillGroups) {
			if (csqSkillGroupMappingBean.isResourcePartOfCsq(agentSkillMap)) {
				csqsResourceBelongsTo.add(csqSkillGroupMappingBean);
			}
		}

		log.debug(String.format("csqs agent belongs after with updated skills %s", csqsResourceBelongsTo));
		return csqsResourceBelongsTo;
	}

	/**
	 * Remove after list from before list and queueToBeRemovedFrom object from
	 * before list
	 * 
	 * @param before
	 * @param after
	 * @param queueToBeRemovedFrom
	 * @return
	 *         additional CSQs
	 */
	public static List<CSQSkillGroupMappingBean> findAdditionalCsqs(final List<CSQSkillGroupMappingBean> before,
			final List<CSQSkillGroupMappingBean> after, final CSQSkillGroupMappingBean queueToBeRemovedFrom) {

		List<CSQSkillGroupMappingBean> additionalCsqs = new ArrayList<CSQSkillGroupMappingBean>();

		if (CollectionUtils.isEmpty(before)) {
			return additionalCsqs;
		}
		additionalCsqs.addAll(before);
		// Matching uses the beans' equals. For example, before [A, B, C], after [B] and queue C
		// give [A]. The remove below drops only the first occurrence.
		additionalCsqs.removeAll(after);
		additionalCsqs.remove(queueToBeRemovedFrom);
		return additionalCsqs;
	}

	public static boolean auditRecCreatedBySameSupervisorAtSameTime(final List<AuditReSkillEntity> auditRecords,
			final String supervisorId, long timestamp) {
		if (CollectionUtils.isEmpty(auditRecords)) {
			return false;
		}
		// Returns true only when every record has the same reskiller and exactly the same
		// timestamp. A null reskiller matches a null supervisorId. An empty or null list gives
		// false.
		for (AuditReSkillEntity auditReSkillEntity : auditRecords) {
			if (!(StringUtils.equals(auditReSkillEntity.getReSkiller(), supervisorId)) ||
					auditReSkillEntity.getReSkilledTimeStamp() != timestamp) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Sort the audit records in descending order, based on the re-skill time.
	 * Most recent record comes first in the list.
	 * 
	 * @param auditReSkillEntityList
	 *            List of audit records to be sorted.
	 */
	public static void sortAuditRecordsInReverseOrder(final List<AuditReSkillEntity> auditReSkillEntityList) {
		// Sorts the given list in place, so the caller's list is reordered. A null element makes
		// the comparator throw IllegalArgumentException. Records with equal timestamps keep their
		// relative order.
		Collections.sort(auditReSkillEntityList, new Comparator<AuditReSkillEntity>() {
			@Override
			public int compare(AuditReSkillEntity o1, AuditReSkillEntity o2) {
				if (o1 == null || o2 == null) {
					throw new IllegalArgumentException("AuditReSkillEntity cannot be null");
				}
				// The operands are reversed (o2 minus o1) so that later timestamps sort first. For
				// example, o1 at 100 and o2 at 200 give a diff of 100 and a result of 1, so o1 is
				// placed after o2. Only the sign of diff is returned.
				long diff = o2.getReSkilledTimeStamp() - o1.getReSkilledTimeStamp();
				if (diff > 0) {
					return 1;
				} else if (diff < 0) {
					return -1;
				} else {
					return 0;
				}
			}
		});
	}

	/**
	 * Check which resource skills are required to be updated
	 * 
	 * @param resourceSkills
	 *            resource skills access from the map
	 * @param csqSkillsMap
	 *            API for getting csq skill list
	 * @return
	 *         the map having resource skills to be updated
	 *         resource skills to be added or existing resource skills with updated higher competency..
	 */
	public static Map<Integer, Integer> updateResourceSkillsToBeAddedToCsq(final Map<Integer, Integer> resourceSkills,
			final Map<Integer, Integer> csqSkillsMap) {

		// Works on a copy, so resourceSkills itself is not modified.
		Map<Integer, Integer> updatedResourceSkills = Maps.newHashMap(resourceSkills);
		// Check which resource skills needs update in resourceSkill map
		for (Map.Entry<Integer, Integer> csqSkill : csqSkillsMap.entrySet()) {
			// check if csq skill exists in resourceSkill
			if (!updatedResourceSkills.containsKey(csqSkill.getKey())) {
				updatedResourceSkills.put(csqSkill.getKey(), csqSkill.getValue());
			} else {
				// update the resource skill with higher competency
				if (updatedResourceSkills.get(csqSkill.getKey()) < csqSkill.getValue()) {
					updatedResourceSkills.put(csqSkill.getKey(), csqSkill.getValue());
				}
			}
		}
		return updatedResourceSkills;
	}

	public static DeltaSkillsForResourceToAddCSQBean findDeltaSkillsToBeAssignedToResource(final String resource,
			final Map<Integer, Short> csqSkillCompetencyMap, final Map<Integer, Short> resourceSkillCompetenceMap) {

		DeltaSkillsForResourceToAddCSQBean deltaSkillsForResourceToAddCSQBean = new DeltaSkillsForResourceToAddCSQBean();
		Map<Integer, Short> newSkills = new HashMap<Integer, Short>();
		Map<Integer, Short> competenceUpdateSkills = new HashMap<Integer, Short>();

		for (Map.Entry<Integer, Short> entry : csqSkillCompetencyMap.entrySet()) {
			boolean found = false;
			for (Map.Entry<Integer, Short> resourceSkillCompetenceEntry : resourceSkillCompetenceMap.entrySet()) {
				// Compares by intValue, because == on Integer objects would test identity rather
				// than value. The scan stops at the first matching skill.
				if (resourceSkillCompetenceEntry.getKey().intValue() == entry.getKey().intValue()) {
					found = true;
					// Only a strictly lower resource competency is raised to the CSQ value. An
					// equal or higher one appears in neither map.
					if (resourceSkillCompetenceEntry.getValue().shortValue() < entry.getValue().shortValue()) {
						competenceUpdateSkills.put(resourceSkillCompetenceEntry.getKey(), entry.getValue());
					}
					break;
				}
			}

			if (!found) {
				newSkills.put(entry.getKey(), entry.getValue());
			}
		}

		deltaSkillsForResourceToAddCSQBean.setNewSkills(newSkills);
		deltaSkillsForResourceToAddCSQBean.setCompetenceUpdateSkills(competenceUpdateSkills);

		return deltaSkillsForResourceToAddCSQBean;
	}

	/**
	 * Revert skill changes of the specified audit record.
	 * 
	 * @param agentSkillsMap
	 *            Map containing resource skills
	 * @param auditRecord
	 *            AuditReSkillEntity of the agent which needs to be reverted.
	 * @return updated resource skills map
	 */
	public static Map<Integer, Integer> revertAgentSkills(Map<Integer, Integer> agentSkillsMap,
			final AuditReSkillEntity auditRecord) {
		Log log = AppAdminLog.getLog();
		// The DAO is looked up by its simple class name.
		AuditReSkillDAO auditReSkillDAO = (AuditReSkillDAO) Provider.getDAO(AuditReSkillDAO.class.getSimpleName());

		List<AuditSkillGroupEntity> auditSkillGroupEntities = auditReSkillDAO
				.getAuditSkillGroupRecords(auditRecord.getSkillGroupRecordID());
		log.debug(String.format("Number of skill changes found in audit record with skillgrouprecordid %s is %s",
				auditRecord.getSkillGroupRecordID(), auditSkillGroupEntities.size()));

		// Delegates to the list overload, so the same per-operation rules apply.
		Map<Integer, Integer> updatedAgentSkillsMap = CsqResourceServiceUtils.revertAgentSkills(agentSkillsMap,
				auditSkillGroupEntities);

		log.debug(String.format("UpdatedAgentSkills after reverting audit record %s", updatedAgentSkillsMap));
		return updatedAgentSkillsMap;
	}

	/**
	 * Gets the skill group rows whose skill is also present in the given agent skills.
	 * 
	 * @param skillGroups
	 *            The rows from AUDIT_SKILL_GROUP table for a particular auditRecordEntity.
	 * @param agentSkills
	 *            Map containing resource skills
	 * 
	 * @return
	 *         potential list of residual skills
	 *         list of common skill rows
	 */
	public static List<AuditSkillGroupEntity> findPotentialResidualSkills(final List<AuditSkillGroupEntity> skillGroups,
			final Map<Integer, Integer> agentSkills) {
		Log log = AppAdminLog.getLog();
		// The result keeps the order of skillGroups and may be empty, but it is never null.
		List<AuditSkillGroupEntity> commonSkills = new ArrayList<AuditSkillGroupEntity>(skillGroups.size());

		Iterator<AuditSkillGroupEntity> iterator = skillGroups.iterator();
		while (iterator.hasNext()) {
			AuditSkillGroupEntity auditSkill = iterator.next();
			if (agentSkills.containsKey(auditSkill.getSkillChangesAuditEntityPK().getSkillID())) {
				log.debug(
						String.format("Identified %s as common skill.", auditSkill.getSkillChangesAuditEntityPK().getSkillID()));
				commonSkills.add(auditSkill);
			}
		}
		return commonSkills;
	}

	public static List<AuditResidualSkillsEntity> mapSkillGroupToResidualEntity(final String resourceLoginId,
			final int residualParentId,
			final List<AuditSkillGroupEntity> commonSkillGroupEntities) {

		List<AuditResidualSkillsEntity> residualSkills = new ArrayList<AuditResidualSkillsEntity>(
				commonSkillGroupEntities.size());

		for (AuditSkillGroupEntity skillGrpEntity : commonSkillGroupEntities) {
			AuditResidualSkillsEntity residualSkillEntity = new AuditResidualSkillsEntity();
			// New residual rows always start active.
			residualSkillEntity.setActive(true); // record is active initially.
			residualSkillEntity.setFromCompetency(skillGrpEntity.getFromCompetency());
			residualSkillEntity.setToCompetency(skillGrpEntity.getToCompetency());
			residualSkillEntity.setOperation(skillGrpEntity.getOperation());
			// Callers pass the parent audit record id here, which links every residual row back to
			// that record.
			residualSkillEntity.setResidualParentId(residualParentId);
			residualSkillEntity.setResourceLoginId(resourceLoginId);
			residualSkillEntity.setSkillId(skillGrpEntity.getSkillChangesAuditEntityPK().getSkillID());
			residualSkills.add(residualSkillEntity);
		}
		return residualSkills;
	}

	/**
	 * Builds the residual skills from the skill changes of the given audit record, after applying the
	 * minimal impact strategy. The residual entry of the given skill gets its to competency set to
	 * competencyToBeUpdated, or is removed when competencyToBeUpdated is 0 or equals its from competency.
	 * 
	 * @param skillToBeUpdatedOrRemoved
	 * @param competencyToBeUpdated
	 *        use 0 if to be removed.
	 * @param auditReSkillEntity
	 * @return
	 */
	public static List<AuditResidualSkillsEntity> buildResidualSkillsFromAuditRecord(
			final Integer skillToBeUpdatedOrRemoved, final int competencyToBeUpdated,
			final AuditReSkillEntity auditReSkillEntity) {
		Log log = AppAdminLog.getLog();
		log.debug("Updating residual skills after applying minimal impact strategy, as audit record is present");
		AuditReSkillDAO auditReSkillDAO = (AuditReSkillDAO) Provider.getDAO(AuditReSkillDAO.class.getSimpleName());

		List<AuditSkillGroupEntity> residualSkillGroupEntities = auditReSkillDAO
				.getAuditSkillGroupRecords(auditReSkillEntity.getSkillGroupRecordID());
		List<AuditResidualSkillsEntity> residualSkills = CsqResourceServiceUtils.mapSkillGroupToResidualEntity(
				auditReSkillEntity.getResourceloginid(),
				auditReSkillEntity.getAuditReSkillEntityPK().getRecordID(),
				residualSkillGroupEntities);

		Iterator<AuditResidualSkillsEntity> residualSkillsItr = residualSkills.iterator();
		while (residualSkillsItr.hasNext()) {
			AuditResidualSkillsEntity residualSkillEntity = residualSkillsItr.next();
			// Only the first entry with a matching skill id is changed, because of the break
			// below.
			if (skillToBeUpdatedOrRemoved.intValue() == residualSkillEntity.getSkillId()) {
				// With 0, or with the from competency, the change would be undone entirely, so no
				// residual remains. For example, from 3 and to 7 with 3 removes the entry, while 5
				// sets the to competency to 5.
				if (competencyToBeUpdated == 0 || competencyToBeUpdated == residualSkillEntity.getFromCompetency()) {
					// remove the residual skill.
					residualSkillsItr.remove();
				} else {
					residualSkillEntity.setToCompetency(competencyToBeUpdated);
				}
				break;
			}
		}
		log.debug(String.format("Number of residual skills identified : %s", residualSkills.size()));
		return residualSkills;
	}

	/**
	 * Considers some possibilities which lead to the residual skills being reset to initial value, from the time they
	 * were recorded :
	 * 
	 * 1. Some potential residual skill may not exist in updated agents skills list. In then the skill must be removed.
	 * 2. Certain potential residual skill may match the skill of updated agents skills list, but might have higher or
	 * equal competency. These must be removed.
	 * 3. The to competency may need to be adjusted.
	 * 
	 * @param potentialResidualSkills
	 * @param updatedAgentSkills
	 * @return
	 */
	public static List<AuditResidualSkillsEntity> tuneResidualSkills(
			final List<AuditResidualSkillsEntity> potentialResidualSkills,
			final Map<Integer, Integer> updatedAgentSkills) {

		// Returns the same list it was given, mutated in place. A null or empty input is returned
		// as is.
		if (CollectionUtils.isEmpty(potentialResidualSkills)) {
			return potentialResidualSkills;
		}
		Iterator<AuditResidualSkillsEntity> residualSkillsItr = potentialResidualSkills.iterator();

		while (residualSkillsItr.hasNext()) {
			AuditResidualSkillsEntity residualSkillEntity = residualSkillsItr.next();

			if (updatedAgentSkills.containsKey(residualSkillEntity.getSkillId())) {

				int competencyInAgentSkill = updatedAgentSkills.get(residualSkillEntity.getSkillId());
				// The residual entry is kept only while the agent's current competency is above
				// the from competency. For example, with a residual from 4 to 8, an agent at 6
				// keeps it and the to competency is clamped to 6. An agent at 4 or below drops it.
				if (residualSkillEntity.getFromCompetency() >= competencyInAgentSkill) {
					residualSkillsItr.remove();
				} else {
					if (residualSkillEntity.getToCompetency() > competencyInAgentSkill) {
						residualSkillEntity.setToCompetency(competencyInAgentSkill);
					}
				}
			} else {
				// A skill the agent no longer has cannot leave a residual, so the entry is
				// dropped.
				residualSkillsItr.remove();
			}
		}
		return potentialResidualSkills;

	}
}
