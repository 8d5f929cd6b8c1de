/*
 * Removes a resource from one CSQ by reverting the skill changes recorded in a given audit record,
 * and reports the outcome as a CsqResourceRemoveResult that carries the reverted skill map and any
 * residual skills. Both inputs come in through the constructor and are read by every public
 * method. removeResource counts how many of the agent's CSQs drop out after a full revert; at
 * exactly one it returns the full revert, and otherwise removeResourceWithLessImpact either
 * accepts the full revert or reverts only the skills unique to this audit record.
 * removeResourceIgnoringImpact applies the full revert and collects residual skills from the audit
 * records of the other affected agent CSQs.
 */
package com.cisco.wf.reskill.strategy;

import com.cisco.log.Log;
import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.AuditReSkillDAO;
import com.cisco.persistence.entities.AuditReSkillEntity;
import com.cisco.persistence.entities.AuditResidualSkillsEntity;
import com.cisco.persistence.entities.AuditSkillGroupEntity;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.reskill.CSQSkillGroupMappingBean;
import com.cisco.wf.reskill.RemoveResourceParameter;
import com.cisco.wf.reskill.beans.CsqResourceRemoveResult;
import com.cisco.wf.reskill.utils.AuditSkillGroupSplitter;
import com.cisco.wf.reskill.utils.CsqResourceServiceDBUtils;
import com.cisco.wf.reskill.utils.CsqResourceServiceUtils;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

/**
 * <p>
 * This is used to handle when the audit record is getting reverted when an agent is removed from a CSQ
 * <p>
 * If there is an audit record, its associated audit skill records, then the audit record needs to be reverted.
 */
public class AuditRecordReversalStrategy {

    /**
     * Supplies the login id, the target queue, the agent's current skill map and the agent's CSQ
     * list.
     */
    private RemoveResourceParameter parameterObject;
    
    /**
     * This is the audit record whose skill changes are reverted. Its reskiller and timestamp are
     * also compared against the audit records of other CSQs.
     */
    private AuditReSkillEntity auditReSkillEntity;
    
    public AuditRecordReversalStrategy(RemoveResourceParameter parameterObject, AuditReSkillEntity auditReSkillEntity) {
        this.parameterObject = parameterObject;
        this.auditReSkillEntity = auditReSkillEntity;
    }
    
    /**
     * <p>
     * This method removes the resource from the csq with the current agent skills using the audit record.
     * <p>
     * If an agent skill is added in the audit record and in the current agent skill list too, it is reverted. 
     * If an agent skill is not added in the audit record, then it is untouched.
     * 
     * This method does not care about the possible impact of reversing skills from a particular csq have impact on other csqs.
     * 
     * @return the result of removing the resource from the csq.
     */
    public CsqResourceRemoveResult removeResourceIgnoringImpact() {
        Log log = AppAdminLog.getLog();
        String resourceLoginId = parameterObject.getResourceLoginId();
        CSQSkillGroupMappingBean queueToBeRemovedFrom = parameterObject.getQueueToBeRemovedFrom();
        
        // Starts from a copy so that the removals below do not change the parameter object's own
        // list.
        List<CSQSkillGroupMappingBean>  additionalImpactedCsqs = new ArrayList<>(parameterObject.getAgentCsqs());
        
        Map<Integer, Integer> updatedSkills = CsqResourceServiceUtils.revertAgentSkills(parameterObject.getAgentSkillsMap(), auditReSkillEntity);
        // The reverted map must not be null, because this constructor throws
        // IllegalArgumentException for null, and the result is marked as removed.
        CsqResourceRemoveResult csqResourceRemoveResult = new CsqResourceRemoveResult(resourceLoginId, queueToBeRemovedFrom.getCsqId(), updatedSkills);
         
        // Leaves only the agent CSQs that findAgentCsqs does not return for the reverted skills,
        // minus the target queue itself. These are the other queues affected by the revert.
        additionalImpactedCsqs.removeAll(CsqResourceServiceUtils.findAgentCsqs(updatedSkills, parameterObject.getAgentCsqs()));
        additionalImpactedCsqs.remove(queueToBeRemovedFrom);
        
        AuditReSkillDAO auditReSkillDAO = (AuditReSkillDAO)Provider.getDAO("AuditReSkillDAO");
        for (CSQSkillGroupMappingBean csq : additionalImpactedCsqs) {
            log.debug(String.format("Additional impacted CSQ : %s", csq.getCsqName()));
            
            Optional<AuditReSkillEntity> auditRecordForImpactedCsq = CsqResourceServiceDBUtils.readAuditRecordForRevertingSkills(csq, resourceLoginId);
            
            // An affected CSQ with no audit record contributes no residual skills.
            if(!auditRecordForImpactedCsq.isPresent()) {
                log.debug(String.format("Audit record not present for CSQ %s and resource %s", csq.getCsqName(), resourceLoginId));
                continue;
            }

            AuditReSkillEntity auditRecord = auditRecordForImpactedCsq.get();
            List<AuditSkillGroupEntity> skillsOfImpactedCsq = auditReSkillDAO.getAuditSkillGroupRecords(auditRecord.getSkillGroupRecordID());
            // For each affected CSQ, its audit skill-group rows are matched against the reverted
            // map. They are then turned into residual entities tagged with that CSQ's audit record
            // id and trimmed by tuneResidualSkills before being appended to the result.
            List<AuditSkillGroupEntity> potentialResidualSkillGroupEntities = CsqResourceServiceUtils.findPotentialResidualSkills(skillsOfImpactedCsq, updatedSkills);
            List<AuditResidualSkillsEntity> potentialResidualSkills = CsqResourceServiceUtils.mapSkillGroupToResidualEntity(resourceLoginId, auditRecord.getAuditReSkillEntityPK().getRecordID(), potentialResidualSkillGroupEntities);
            csqResourceRemoveResult.addResidualSkills(CsqResourceServiceUtils.tuneResidualSkills(potentialResidualSkills, updatedSkills));
        }
        
        return csqResourceRemoveResult;
    }

    public CsqResourceRemoveResult removeResource() throws SQLException {
        Log log = AppAdminLog.getLog();
        Map<Integer, Integer> agentSkillsMap = parameterObject.getAgentSkillsMap();
        Map<Integer, Integer> updatedAgentSkillsMap = CsqResourceServiceUtils.revertAgentSkills(agentSkillsMap, auditReSkillEntity);
        
        List<CSQSkillGroupMappingBean> agentCsqsAfterRevertingSkills = CsqResourceServiceUtils.findAgentCsqs(updatedAgentSkillsMap, parameterObject.getAgentCsqs());
        // Counts the CSQs lost by the full revert. Example: an agent in 4 CSQs with 3 still
        // returned gives 1 and takes the short path below. With 2 still returned it gives 2, and
        // with all 4 returned it gives 0, and both of those go to removeResourceWithLessImpact.
        int totalCsqsImpacted = parameterObject.getAgentCsqs().size() - agentCsqsAfterRevertingSkills.size();

        if (totalCsqsImpacted == 1) { //If only the given csq has been impacted then no need to do unique algo :)
            log.debug(String.format("Reversal of Skills from auditRecord impacted only one csq %s for the agent %s", parameterObject.getQueueToBeRemovedFrom().getCsqName(), parameterObject.getResourceLoginId()));
            return new CsqResourceRemoveResult(parameterObject.getResourceLoginId(), parameterObject.getQueueToBeRemovedFrom().getCsqId(), updatedAgentSkillsMap);
        }
        
        log.debug(String.format("Reversal of Skills from auditRecord impacted %d csq(s) for the agent %s", totalCsqsImpacted, parameterObject.getResourceLoginId()));
        
        return removeResourceWithLessImpact(agentSkillsMap, updatedAgentSkillsMap, agentCsqsAfterRevertingSkills);

    }
    
    /**
     * Starts from a result that is not marked removed, and returns it unchanged when neither
     * branch below produces a revert. The additional CSQs come from findAdditionalCsqs, which
     * receives the agent's CSQs before and after the full revert together with the target queue.
     * Their audit records are then read from the database.
     */
    private CsqResourceRemoveResult removeResourceWithLessImpact(Map<Integer, Integer> agentSkillsMap, Map<Integer, Integer> updatedAgentSkillsMap,
            List<CSQSkillGroupMappingBean> agentCsqsAfterRevertingSkills) throws SQLException {
        
        CsqResourceRemoveResult csqResourceRemoveResult = new CsqResourceRemoveResult(parameterObject.getResourceLoginId(), parameterObject.getQueueToBeRemovedFrom().getCsqId());
        
        Log log = AppAdminLog.getLog();
        String resourceLoginId = parameterObject.getResourceLoginId();
        CSQSkillGroupMappingBean queueToBeRemovedFrom = parameterObject.getQueueToBeRemovedFrom();
        
        List<CSQSkillGroupMappingBean> additionalImpactedCsqs = CsqResourceServiceUtils.findAdditionalCsqs(parameterObject.getAgentCsqs(), agentCsqsAfterRevertingSkills, queueToBeRemovedFrom);
        log.debug(String.format("Additional Csqs that are getting impacted %s", additionalImpactedCsqs));
        
        log.debug("Reading the audit records of additional csqs that are getting impacted");
        List<AuditReSkillEntity> additionalCsqsAuditRecords = CsqResourceServiceDBUtils.readAuditRecords(additionalImpactedCsqs, resourceLoginId);
        
        // If these audit records pass the check for the same reskiller and the same timestamp as
        // this record, the full revert is accepted for the target queue.
        if (CsqResourceServiceUtils.auditRecCreatedBySameSupervisorAtSameTime(additionalCsqsAuditRecords, auditReSkillEntity.getReSkiller(), auditReSkillEntity.getReSkilledTimeStamp())) {
            log.debug("Audit Records of additional csqs are created by same supervisor at same time");
            csqResourceRemoveResult = new CsqResourceRemoveResult(parameterObject.getResourceLoginId(), parameterObject.getQueueToBeRemovedFrom().getCsqId(), updatedAgentSkillsMap);
        } else {
            log.debug("Audit Records of additional csqs are **not** created by same supervisor at same time");
            // Otherwise, the audit record's skill groups are split against the additional CSQs
            // into unique entities and common entities.
            AuditSkillGroupSplitter auditSkillGroupSplitter = new AuditSkillGroupSplitter(auditReSkillEntity, additionalImpactedCsqs);
            List<AuditSkillGroupEntity> uniqueSkills = auditSkillGroupSplitter.getUniqueSkillGroupEntities();
            // Keeps only those unique skills whose skill id the target queue contains according to
            // containsSkill. Unique skills outside that queue are dropped from the revert.
            uniqueSkills.removeAll(getSkillsNotPartOfAnyCsq(queueToBeRemovedFrom, uniqueSkills));
            if(CollectionUtils.isNotEmpty(uniqueSkills)) {
                log.debug(String.format("Found unique skill entities in Audit Record of queue %s", queueToBeRemovedFrom.getCsqName()));
                csqResourceRemoveResult = revertUniqueSkillsOfAuditRecord(queueToBeRemovedFrom, agentSkillsMap, uniqueSkills);
                // Common skill groups are not reverted. Instead they are recorded as residual
                // skills tagged with this audit record's id and added to the result.
                csqResourceRemoveResult.addResidualSkills(CsqResourceServiceUtils.mapSkillGroupToResidualEntity(resourceLoginId, 
                        auditReSkillEntity.getAuditReSkillEntityPK().getRecordID(), auditSkillGroupSplitter.getCommonSkillGroupEntities()));
            } else {
                log.debug(String.format("No unique skill entities found in Audit Record of queue %s", queueToBeRemovedFrom.getCsqName()));
            }
        }

        if (csqResourceRemoveResult.isRemoved()) {
            log.debug(String.format("Resource %s has been removed from csq %s successfully using AuditRecordReversalStrategy", resourceLoginId, queueToBeRemovedFrom.getCsqName()));
        } else {
            log.debug(String.format("Resource %s could not be removed from csq %s using AuditRecordReversalStrategy", resourceLoginId, queueToBeRemovedFrom.getCsqName()));
        }
        return csqResourceRemoveResult;
    }
    
    /**
     * Returns the subset of the given entities whose skill id containsSkill reports as absent from
     * the given queue. The input list itself is not modified here.
     */
    private List<AuditSkillGroupEntity> getSkillsNotPartOfAnyCsq(CSQSkillGroupMappingBean queueToBeRemovedFrom, List<AuditSkillGroupEntity> uniqueSkills) {
        Log log = AppAdminLog.getLog();
        List<AuditSkillGroupEntity> skillsNotPartOfAnyCsq = Lists.newArrayList();
        for (AuditSkillGroupEntity skill : uniqueSkills) {
            if (!queueToBeRemovedFrom.containsSkill(skill.getSkillChangesAuditEntityPK().getSkillID())) {
                log.debug(String.format("Found skill %s that is not part of any csq that the agent %s is part of.", skill.getSkillChangesAuditEntityPK().getSkillID(), parameterObject.getResourceLoginId()));
                skillsNotPartOfAnyCsq.add(skill);
            }
        }
        return skillsNotPartOfAnyCsq;
    }

    private CsqResourceRemoveResult revertUniqueSkillsOfAuditRecord(CSQSkillGroupMappingBean queueToBeRemovedFrom,
            Map<Integer, Integer> agentSkillsMap, List<AuditSkillGroupEntity> uniqueSkillGroupEntities) throws SQLException {
        Log log = AppAdminLog.getLog();
        log.debug("Reverting only unique skills present in Audit Record");
        // Reverts only the given unique entities, using the revertAgentSkills overload that takes
        // skill-group entities rather than the whole audit record.
        Map<Integer, Integer> updatedAgentSkillsMap = CsqResourceServiceUtils.revertAgentSkills(agentSkillsMap, uniqueSkillGroupEntities);
        return new CsqResourceRemoveResult(parameterObject.getResourceLoginId(), parameterObject.getQueueToBeRemovedFrom().getCsqId(), updatedAgentSkillsMap);
    }
}
