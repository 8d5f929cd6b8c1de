/*
 * Splits the skill-group audit records linked to a reskill audit entry into two lists: records
 * whose skill ID appears in at least one of the given CSQs (common) and records whose skill ID
 * appears in none (unique). The constructor runs the split at once, so both getters return filled
 * lists right after construction. Each further call to findUniqueAndCommonSkills reloads the
 * records and appends them to the same lists, which are never cleared.
 */
package com.cisco.wf.reskill.utils;

import com.cisco.log.Log;
import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.AuditReSkillDAO;
import com.cisco.persistence.entities.AuditReSkillEntity;
import com.cisco.persistence.entities.AuditSkillGroupEntity;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.reskill.CSQSkillGroupMappingBean;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class AuditSkillGroupSplitter {

    private AuditReSkillEntity auditReSkillEntity = null;
    private List<CSQSkillGroupMappingBean> csqs = null;
    /**
     * Both lists start empty and are only appended to, so an audit entry with no skill-group
     * records leaves both of them empty.
     */
    private List<AuditSkillGroupEntity> uniqueSkillGroupEntities = Lists.newArrayList();
    private List<AuditSkillGroupEntity> commonSkillGroupEntities = Lists.newArrayList();

    public AuditSkillGroupSplitter(AuditReSkillEntity auditReSkillEntity, List<CSQSkillGroupMappingBean> csqs) {
        this.auditReSkillEntity = auditReSkillEntity;
        this.csqs = csqs;
        findUniqueAndCommonSkills();
    }

    public List<AuditSkillGroupEntity> getUniqueSkillGroupEntities() {
        return this.uniqueSkillGroupEntities;
    }

    public List<AuditSkillGroupEntity> getCommonSkillGroupEntities() {
        return this.commonSkillGroupEntities;
    }

    @SuppressWarnings("unchecked")
    public void findUniqueAndCommonSkills() {

        Log log = AppAdminLog.getLog();

        log.debug(String.format("Trying to find if there are any unique skills present in Audit Record %d  "
                + "with respect to additional csqs %s being impacted",
                auditReSkillEntity.getAuditReSkillEntityPK().getRecordID(), csqs));

        // The DAO is looked up by name and cast. Records are fetched by the entry's skill-group
        // record ID; the entry's own record ID is used only in the log line above.
        AuditReSkillDAO auditReSkillDAO = (AuditReSkillDAO) Provider.getDAO("AuditReSkillDAO");
        List<AuditSkillGroupEntity> auditSkillGroupEntities = auditReSkillDAO
                .getAuditSkillGroupRecords(auditReSkillEntity.getSkillGroupRecordID());

        findUniqueAndCommonSkillsGroupEntities(auditSkillGroupEntities, csqs);

        log.debug(String.format("Number of Unique Skill group entities found: %s", uniqueSkillGroupEntities.size()));

        log.debug(String.format("Number of Common Skill group entities found: %s", commonSkillGroupEntities.size()));
    }

    private void findUniqueAndCommonSkillsGroupEntities(List<AuditSkillGroupEntity> auditSkillGroupEntities,
            List<CSQSkillGroupMappingBean> csqs) {
        Log log = AppAdminLog.getLog();
        // A null or empty record list returns here and leaves both lists unchanged. The csqs list
        // gets no such check, so an empty csqs list marks every record unique.
        if (CollectionUtils.isEmpty(auditSkillGroupEntities)) {
            return;
        }

        for (AuditSkillGroupEntity skillGroupEntity : auditSkillGroupEntities) {
            // Each record lands in exactly one list because the inner loop stops at the first CSQ
            // that contains the skill. For example, skill 7 in CSQs A and B is added to common
            // once, and skill 9 found in neither CSQ goes to unique.
            boolean foundSkillInAnyCsq = false;
            for (CSQSkillGroupMappingBean csq : csqs) {
                if (csq.containsSkill(skillGroupEntity.getSkillChangesAuditEntityPK().getSkillID())) {
                    log.debug(String.format("Common skill group entity found: %s", skillGroupEntity
                            .getSkillChangesAuditEntityPK().getSkillID()));
                    commonSkillGroupEntities.add(skillGroupEntity);
                    foundSkillInAnyCsq = true;
                    break;
                }
            }
            if (!foundSkillInAnyCsq) {
                log.debug(String.format("Unique skill group entity found: %s", skillGroupEntity
                        .getSkillChangesAuditEntityPK().getSkillID()));
                uniqueSkillGroupEntities.add(skillGroupEntity);
            }
        }
    }
}
