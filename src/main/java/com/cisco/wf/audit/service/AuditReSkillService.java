/*
 * Turns an AuditResourceReSkillBean into persistence entities and writes them. It makes one
 * AuditReSkillEntity for each CSQ the resource joined or left, and one AuditSkillGroupEntity for
 * each skill whose competency rose or fell or that was added or removed. auditResourceReskill
 * builds both lists first, passes each CSQ removal entity to txDeActivateAuditRecord, and finally
 * hands both lists to txAddAuditRecords.
 */
package com.cisco.wf.audit.service;

import com.cisco.log.Log;
import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.AuditReSkillDAO;
import com.cisco.persistence.entities.AuditReSkillEntity;
import com.cisco.persistence.entities.AuditReSkillEntityPK;
import com.cisco.persistence.entities.AuditSkillGroupEntity;
import com.cisco.persistence.entities.AuditSkillGroupEntityPK;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.audit.Enums;
import com.cisco.wf.audit.beans.AuditResourceReSkillBean;
import com.cisco.wf.audit.beans.AuditSkillChangeBean;
import com.google.common.collect.MapDifference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AuditReSkillService
{
    private Log log = AppAdminLog.getLog();


    public void auditResourceReskill(AuditResourceReSkillBean resourceReSkillBean)
    {
        List<AuditReSkillEntity> auditReSkillEntityList = constructAuditReSkillEntityList(resourceReSkillBean);
        List<AuditSkillGroupEntity> auditSkillGroupEntityList = constructAuditSkillGroupEntityList(resourceReSkillBean);
        // The DAO is looked up by its registered name and cast, so a different type registered
        // under that name would fail here with a ClassCastException.
        AuditReSkillDAO auditReSkillDAO = (AuditReSkillDAO) Provider.getDAO("AuditReSkillDAO");
        // The deactivation calls run before the insert, so each removal is handled by the DAO
        // before its own new row is added.
        deActivateAuditRecord(auditReSkillEntityList, auditReSkillDAO);
        auditReSkillDAO.txAddAuditRecords(auditReSkillEntityList, auditSkillGroupEntityList);
    }

    protected void deActivateAuditRecord(List<AuditReSkillEntity> auditReSkillEntityList,
            AuditReSkillDAO auditReSkillDAO)
    {
        for (AuditReSkillEntity auditReSkillEntity : auditReSkillEntityList)
        {
            // Only entities with result code 2 (REMOVED_FROM_CSQ) are passed to the DAO here;
            // added entries are skipped.
            if (auditReSkillEntity.getResult() == Enums.AuditReSkillResultType.REMOVED_FROM_CSQ
                    .getResultType())
            {
                auditReSkillDAO.txDeActivateAuditRecord(auditReSkillEntity);
            }
        }
    }

    protected List<AuditReSkillEntity> constructAuditReSkillEntityList(
            AuditResourceReSkillBean resourceReSkillBean)
    {
        log.debug("Creating Entity classes for inserting audit records");
        List<Integer> addedToCsqs = resourceReSkillBean.getAddedToCsqs();
        List<Integer> deletedFromCsqs = resourceReSkillBean.getDeletedFromCsqs();
        // Sized for both lists; added CSQs come first and removed CSQs follow, each in the bean's
        // order. For example, added [4, 7] and removed [2] give three entities: 4 and 7 with
        // result 1, then 2 with result 2.
        List<AuditReSkillEntity> auditReSkillEntityList = new ArrayList<AuditReSkillEntity>(
                addedToCsqs.size() + deletedFromCsqs.size());
        for (Integer addedCsq : addedToCsqs)
        {
            log.debug(resourceReSkillBean.getResourceLoginId() + " is added to CSQ ::" + addedCsq);
            auditReSkillEntityList.add(populateAuditReSkillEntity(addedCsq,
                    Enums.AuditReSkillResultType.ADDED_TO_CSQ, resourceReSkillBean));
        }
        for (Integer deletedCsq : deletedFromCsqs)
        {
            log.debug(resourceReSkillBean.getResourceLoginId() + " is removed from CSQ ::" + deletedCsq);
            auditReSkillEntityList.add(populateAuditReSkillEntity(deletedCsq,
                    Enums.AuditReSkillResultType.REMOVED_FROM_CSQ, resourceReSkillBean));
        }
        return auditReSkillEntityList;
    }

    private AuditReSkillEntity populateAuditReSkillEntity(int csqId,
            Enums.AuditReSkillResultType auditReSkillResultType,
            AuditResourceReSkillBean resourceReSkillBean)
    {
        AuditReSkillEntity auditReSkillEntity = new AuditReSkillEntity();
        AuditReSkillEntityPK auditReSkillEntityPK = new AuditReSkillEntityPK();
        auditReSkillEntity.setAuditReSkillEntityPK(auditReSkillEntityPK);
        // The active flag is true only for ADDED_TO_CSQ, and every other result is stored as
        // inactive.
        if (auditReSkillResultType.equals(Enums.AuditReSkillResultType.ADDED_TO_CSQ))
        {
            auditReSkillEntity.setActive(true);
        }
        else
        {
            auditReSkillEntity.setActive(false);
        }
        auditReSkillEntity.setCsqid(csqId);
        // The operation, reskiller, reskiller type, login id and timestamp are copied from the
        // bean, so all rows from one event share them.
        auditReSkillEntity.setOperation(resourceReSkillBean.getAuditReSkillOperation());
        auditReSkillEntity.setResult(auditReSkillResultType.getResultType());
        auditReSkillEntity.setReSkillerType(resourceReSkillBean.getReSkillerType());
        auditReSkillEntity.setResourceloginid(resourceReSkillBean.getResourceLoginId());
        auditReSkillEntity.setReSkiller(resourceReSkillBean.getReSkiller());
        auditReSkillEntity.setReSkilledTimeStamp(resourceReSkillBean.getReSkilledTimeStamp());
        return auditReSkillEntity;
    }

    protected List<AuditSkillGroupEntity> constructAuditSkillGroupEntityList(
            AuditResourceReSkillBean resourceReSkillBean)
    {
        // The list is filled in a fixed order: competency increases, then decreases, then added
        // skills, then removed skills.
        List<AuditSkillGroupEntity> auditSkillGroupEntityList = new ArrayList<AuditSkillGroupEntity>();
        AuditSkillChangeBean auditSkillChangeBean = resourceReSkillBean.getSkillChangeBean();
        Map<Integer, MapDifference.ValueDifference<Integer>> competencyIncreased = auditSkillChangeBean
                .getCompetencyIncreased();
        Map<Integer, MapDifference.ValueDifference<Integer>> competencyDecreased = auditSkillChangeBean
                .getCompetencyDecreased();
        addSkillsWithCompetencyChange(auditSkillGroupEntityList, competencyIncreased,
                Enums.AuditReSkillType.COMPETENCY_INCREASED);
        addSkillsWithCompetencyChange(auditSkillGroupEntityList, competencyDecreased,
                Enums.AuditReSkillType.COMPETENCY_DECREASED);
        Map<Integer, Integer> skillsAdded = auditSkillChangeBean.getAddedSkillCompMap();
        Map<Integer, Integer> skillsRemoved = auditSkillChangeBean.getRemovedSkillCompMap();
        addSkillChange(auditSkillGroupEntityList, skillsAdded, Enums.AuditReSkillType.SKILL_ADD);
        addSkillChange(auditSkillGroupEntityList, skillsRemoved, Enums.AuditReSkillType.SKILL_REMOVE);
        return auditSkillGroupEntityList;
    }

    private void addSkillsWithCompetencyChange(
            List<AuditSkillGroupEntity> auditSkillGroupEntityList,
            Map<Integer, MapDifference.ValueDifference<Integer>> skillsWithCompetencyChange,
            Enums.AuditReSkillType auditReSkillType)
    {
        Set<Map.Entry<Integer, MapDifference.ValueDifference<Integer>>> skillsWithCompetencyChangeEntrySet = skillsWithCompetencyChange
                .entrySet();
        for (Map.Entry<Integer, MapDifference.ValueDifference<Integer>> skillWithCompetencyChangeEntry : skillsWithCompetencyChangeEntrySet)
        {
            AuditSkillGroupEntity auditSkillGroupEntity = new AuditSkillGroupEntity();
            AuditSkillGroupEntityPK auditSkillGroupEntityPK = new AuditSkillGroupEntityPK();
            auditSkillGroupEntityPK.setSkillID(skillWithCompetencyChangeEntry.getKey());
            // Stores code 3 for increases or 4 for decreases, as chosen by the caller.
            auditSkillGroupEntity.setOperation(auditReSkillType.getType());
            MapDifference.ValueDifference<Integer> diffValue = skillWithCompetencyChangeEntry.getValue();
            // The left value is the level before and the right value is the level after. For
            // example, skill 12 going from 3 to 7 gives from 3, to 7 and operation 3.
            auditSkillGroupEntity.setFromCompetency(diffValue.leftValue());
            auditSkillGroupEntity.setToCompetency(diffValue.rightValue());
            auditSkillGroupEntity.setSkillChangesAuditEntityPK(auditSkillGroupEntityPK);
            auditSkillGroupEntityList.add(auditSkillGroupEntity);
        }
    }

    private void addSkillChange(List<AuditSkillGroupEntity> auditSkillGroupEntityList,
            Map<Integer, Integer> changedSkills,
            Enums.AuditReSkillType auditReSkillType)
    {
        Set<Map.Entry<Integer, Integer>> changedSkillsEntrySet = changedSkills.entrySet();
        for (Map.Entry<Integer, Integer> changedSkillsEntry : changedSkillsEntrySet)
        {
            AuditSkillGroupEntity auditSkillGroupEntity = new AuditSkillGroupEntity();
            AuditSkillGroupEntityPK auditSkillGroupEntityPK = new AuditSkillGroupEntityPK();
            auditSkillGroupEntityPK.setSkillID(changedSkillsEntry.getKey());
            // Zero stands for having no skill: an added skill goes from 0 to its new level, and a
            // removed one goes from its old level to 0. For example, skill 15 removed at level 6
            // gives from 6, to 0 and operation 2.
            if (auditReSkillType.equals(Enums.AuditReSkillType.SKILL_ADD))
            {
                auditSkillGroupEntity.setFromCompetency(0);
                auditSkillGroupEntity.setToCompetency(changedSkillsEntry.getValue());
            }
            else
            {
                auditSkillGroupEntity.setFromCompetency(changedSkillsEntry.getValue());
                auditSkillGroupEntity.setToCompetency(0);
            }
            auditSkillGroupEntity.setOperation(auditReSkillType.getType());
            auditSkillGroupEntity.setSkillChangesAuditEntityPK(auditSkillGroupEntityPK);
            auditSkillGroupEntityList.add(auditSkillGroupEntity);
        }
    }

}
