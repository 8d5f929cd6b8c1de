package com.cisco.wf.reskill.strategy;

import com.cisco.log.Log;
import com.cisco.persistence.entities.AuditReSkillEntity;
import com.cisco.persistence.entities.AuditResidualSkillsEntity;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.reskill.CSQSkillGroupMappingBean;
import com.cisco.wf.reskill.RemoveResourceParameter;
import com.cisco.wf.reskill.beans.CsqResourceRemoveResult;
import com.cisco.wf.reskill.utils.CsqResourceServiceUtils;
import com.google.common.base.Optional;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

/**
 * This class finds skills and competency of requested agent which can be removed from a CSQ.
 */
public class MinimalImpactStrategy {

    private Map<Integer, String> skillNamesMap;
    private RemoveResourceParameter parameterObject;
    private Optional<AuditReSkillEntity> mayBeAuditReSkillEntity;
    Log log = AppAdminLog.getLog();

    public MinimalImpactStrategy(Map<Integer, String> skillNamesMap, RemoveResourceParameter parameterObject,
            Optional<AuditReSkillEntity> mayBeAuditReSkillEntity) {
        super();
        this.skillNamesMap = skillNamesMap;
        this.parameterObject = parameterObject;
        this.mayBeAuditReSkillEntity = mayBeAuditReSkillEntity;
    }

    /**
     * Removes the resource
     * 
     * @return the result holding the updated agent skills
     * @throws SQLException
     */
    public CsqResourceRemoveResult removeResource() throws SQLException {
        // The parameter's map is only read here; the changes go into a copy further down.
        Map<Integer, Integer> agentSkillsMap = parameterObject.getAgentSkillsMap();

        return getUpdatedAgentSkillsWithMinimalImpact(agentSkillsMap, parameterObject.getQueueToBeRemovedFrom(),
                parameterObject.getAgentCsqs());
    }

    /**
     * Removes the resource with minimal impact
     */
    private CsqResourceRemoveResult getUpdatedAgentSkillsWithMinimalImpact(Map<Integer, Integer> agentSkillsMap,
            CSQSkillGroupMappingBean queueToBeRemovedFrom, List<CSQSkillGroupMappingBean> agentCsqs) {

        // Only skills configured on the queue being left are considered. Each one is tried one
        // level lower across all of the agent's CSQs.
        RemovableSkillFinder removableSkillFinder = new RemovableSkillFinder(queueToBeRemovedFrom, agentCsqs);
        Map<Integer, Integer> removableSkillCompetencyMap = removableSkillFinder.getRemovableSkills();

        // Copy old map for modifications
        Map<Integer, Integer> updatedAgentSkillsMap = new HashMap<Integer, Integer>(agentSkillsMap);

        // remove the skill from the agentSkillsMap of resource.
        Integer skillToBeUpdatedOrRemoved = getSkillToBeUpdatedOrRemoved(skillNamesMap, removableSkillCompetencyMap);
        // This value is the queue's competency minus one. For example, a queue requiring level 1
        // gives 0, which means the agent loses the skill entirely.
        int competencyToBeUpdated = removableSkillCompetencyMap.get(skillToBeUpdatedOrRemoved);
        log.debug(String.format("Skill to be updated is %s with competency: %s", skillToBeUpdatedOrRemoved,
                competencyToBeUpdated));

        // At 0 the skill is dropped, not stored. A remaining value always lies below what the left
        // queue required.
        if (competencyToBeUpdated == 0) {
            updatedAgentSkillsMap.remove(skillToBeUpdatedOrRemoved);
        } else {
            updatedAgentSkillsMap.put(skillToBeUpdatedOrRemoved, competencyToBeUpdated);
        }

        CsqResourceRemoveResult csqResourceRemoveResult = new CsqResourceRemoveResult(
                parameterObject.getResourceLoginId(), parameterObject.getQueueToBeRemovedFrom().getCsqId(),
                updatedAgentSkillsMap);

        // Add the residual skills to the CsqResourceRemoveResult object
        if (mayBeAuditReSkillEntity.isPresent()) {
            // Residual skills are built only when an audit record was supplied. They use the same
            // skill and new competency as the updated map.
            List<AuditResidualSkillsEntity> residualSkills = CsqResourceServiceUtils
                    .buildResidualSkillsFromAuditRecord(skillToBeUpdatedOrRemoved, competencyToBeUpdated,
                            mayBeAuditReSkillEntity.get());
            csqResourceRemoveResult.addResidualSkills(residualSkills);
        }

        return csqResourceRemoveResult;
    }

    /**
     * This method returns the first skill in the removableSkillsMap based on sorted order of names of skills
     */
    private int getSkillToBeUpdatedOrRemoved(Map<Integer, String> skillNamesMap,
            Map<Integer, Integer> removableSkillsMap) {
        // The TreeMap orders candidates by skill name, so ties between equally low-impact skills
        // go to the alphabetically first name. Two IDs sharing a name collapse to one entry.
        Map<String, Integer> removableSkillNamesInSortedOrder = new TreeMap<>();
        for (Entry<Integer, Integer> skill : removableSkillsMap.entrySet()) {
            if (skillNamesMap.containsKey(skill.getKey())) {
                removableSkillNamesInSortedOrder.put(skillNamesMap.get(skill.getKey()), skill.getKey());
            } else {
                // Every candidate skill must have a configured name, or the removal fails here.
                throw new RuntimeException(String.format(
                        "%d not found while removing the resource in skills(%s) configured in system", skill.getKey(),
                        skillNamesMap));
            }
        }
        // If the queue has no skills, the map is empty and next() throws NoSuchElementException.
        return removableSkillNamesInSortedOrder.entrySet().iterator().next().getValue();
    }

    /**
     * Finds the skills which can be removable from the agent, because removing that will have minimal impact on the CSQ
     */
    private static class RemovableSkillFinder {

        Map<Integer, SkillCompetencies> skillCompetenciesMap = new HashMap<>();
        CSQSkillGroupMappingBean queueToBeRemovedFrom;

        /**
         * 
         * @param queueToBeRemovedFrom
         *            CSQ to be removed from
         * @param agentCsqs
         *            List of CSQs agent is associated with. NOTE: agentCsqs should also have queueToBeRemovedFrom in
         *            the list
         * @throws IllegalArgumentException
         *             Thrown if
         *             1. queueToBeRemovedFrom is null
         *             2. agentCsqs is null
         */
        public RemovableSkillFinder(CSQSkillGroupMappingBean queueToBeRemovedFrom,
                List<CSQSkillGroupMappingBean> agentCsqs) throws IllegalArgumentException {

            if (queueToBeRemovedFrom == null) {
                throw new IllegalArgumentException("queueToBeRemovedFrom cannot be null");
            }

            this.queueToBeRemovedFrom = queueToBeRemovedFrom;

            Map<Integer, Integer> skillCompMapOfCsq = queueToBeRemovedFrom.getSkillCompetenceLevelMap();
            for (int skillId : skillCompMapOfCsq.keySet()) {
                skillCompetenciesMap.put(skillId, new SkillCompetencies(skillId, agentCsqs));
            }
        }

        /**
         * Keeps only the skills whose lowering impacts the fewest CSQs. Example: the queue needs A
         * at 5 and B at 3, Q2 needs A at 4 and Q3 needs B at 3. Lowering A to 4 impacts only the
         * queue itself (1), while lowering B to 2 impacts the queue and Q3 (2). The result is
         * {A=4}.
         */
        public Map<Integer, Integer> getRemovableSkills() {
            Map<Integer, Integer> csqImpactCountMap = getCsqImpactCountMap();
            // Sentinel value, so the first entry always takes the less-than branch and clears the
            // map.
            int minCount = Integer.MAX_VALUE;

            Map<Integer, Integer> removableSkills = new HashMap<>(csqImpactCountMap.size());
            for (Entry<Integer, Integer> entry : csqImpactCountMap.entrySet()) {
                if (entry.getValue() == minCount) {
                    // This skill is also having the least number of CSQ impacted.
                    // Add it to the existing map
                    removableSkills.put(entry.getKey(), queueToBeRemovedFrom.getSkillCompetenceLevelMap()
                            .get(entry.getKey()) - 1);
                } else if (entry.getValue() < minCount) {
                    // This skill is having least fewer number of CSQ compared to previous skills
                    // Remove all non-optimal skills and add this one to the map
                    removableSkills.clear();
                    // Stores the new competency, not the impact count.
                    removableSkills.put(entry.getKey(), queueToBeRemovedFrom.getSkillCompetenceLevelMap()
                            .get(entry.getKey()) - 1);
                    minCount = entry.getValue();
                }
            }

            return removableSkills;
        }

        /**
         * Returns {@code <skill ID, CSQ impacted count>} map
         */
        private Map<Integer, Integer> getCsqImpactCountMap() {
            Map<Integer, Integer> csqImpactCountMap = new HashMap<>();
            Map<Integer, Integer> skillCompetenceLevelMap = queueToBeRemovedFrom.getSkillCompetenceLevelMap();
            for (Entry<Integer, Integer> entry : skillCompetenceLevelMap.entrySet()) {
                int skillId = entry.getKey();
                int competency = entry.getValue();
                // The constructor filled skillCompetenciesMap from this same map's keys, so get()
                // never returns null here.
                int csqsImpactedCnt = skillCompetenciesMap.get(skillId).getCsqImpactCount(competency - 1);
                csqImpactCountMap.put(skillId, csqsImpactedCnt);
            }

            return csqImpactCountMap;
        }
    }

    /**
     * Holds the levels that each of the agent's CSQs requires for one skill. CSQs without the
     * skill are left out.
     */
    private static class SkillCompetencies {

        private List<Integer> competenciesInCsqs = new ArrayList<>();

        public SkillCompetencies(int skillId, List<CSQSkillGroupMappingBean> agentCsqs) {
            // This check runs only when the queue has at least one skill, because the finder
            // builds one instance per skill.
            if (agentCsqs == null) {
                throw new IllegalArgumentException("agentCsqs cannot be empty");
            }

            // agentCsqs is expected to contain the queue being left. When it does, every
            // candidate's impact count is at least 1.
            for (CSQSkillGroupMappingBean entry : agentCsqs) {
                if (entry.getSkillCompetenceLevelMap().containsKey(skillId)) {
                    competenciesInCsqs.add(entry.getSkillCompetenceLevelMap().get(skillId));
                }
            }
        }

        /**
         * Check how many CSQs Will be Impacted when Skill is assigned with a new competency Level
         * 
         * @param newCompetency
         *            the new competency level of the skill
         * @return number of CSQs requiring a higher competency than the new one
         */
        public int getCsqImpactCount(int newCompetency) {
            int csqsImpactedCnt = 0;
            for (int competencyInCsq : competenciesInCsqs) {
                // Strictly greater: a CSQ requiring exactly the new level is still satisfied and
                // is not counted.
                if (competencyInCsq > newCompetency) {
                    csqsImpactedCnt++;
                }
            }
            return csqsImpactedCnt;
        }
    }
}
