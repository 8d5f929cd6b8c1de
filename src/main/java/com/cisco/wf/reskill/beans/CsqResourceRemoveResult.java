package com.cisco.wf.reskill.beans;

import com.cisco.persistence.entities.AuditResidualSkillsEntity;
import com.cisco.wf.admin.AppAdminLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * This bean holds the the result of removing a resource from CSQ
 * </p>
 *
 */
public class CsqResourceRemoveResult {

    private String resourceLoginId;

    private int csqId;

    private boolean removed;

    /**
     * Stays an immutable empty map unless a map is supplied, so callers must not put entries into
     * the default.
     */
    private Map<Integer, Integer> updatedSkills = Collections.emptyMap();

    private List<AuditResidualSkillsEntity> residualSkills = new ArrayList<>();

    /**
     * Result of a removal that did not happen: removed is false and the updated skills stay empty.
     */
    public CsqResourceRemoveResult(String resourceLoginId, int csqId) {
        this.resourceLoginId = resourceLoginId;
        this.csqId = csqId;
        this.removed = false;
    }

    /**
     * Result of a successful removal. A null skill map is rejected here, so this path never leaves
     * updatedSkills null.
     */
    public CsqResourceRemoveResult(String resourceLoginId, int csqId,
            Map<Integer, Integer> updatedSkills) {
        super();
        if(updatedSkills == null)
            throw new IllegalArgumentException("Updated Skills cannot be null");
        this.resourceLoginId = resourceLoginId;
        this.csqId = csqId;
        this.removed = true;
        this.updatedSkills = updatedSkills;
    }

    public String getResourceLoginId() {
        return resourceLoginId;
    }

    public int getCsqId() {
        return csqId;
    }

    public boolean isRemoved() {
        return removed;
    }

    /**
     *
     * <p>
     * Returns map of skillId and proficiency after removing resource from CSQ
     * To be used by caller to make database transactions. If this field is not
     * required, it returns empty map.
     * </p>
     *
     */
    public Map<Integer, Integer> getUpdatedSkills() {
        return updatedSkills;
    }

    public void setUpdatedSkills(Map<Integer, Integer> updatedSkills) {
        this.updatedSkills = updatedSkills;
    }

    public List<AuditResidualSkillsEntity> getResidualSkills() {
        return residualSkills;
    }

    /**
     * Appends to the residual skills gathered by earlier calls. A null list makes addAll throw.
     */
    public void addResidualSkills(List<AuditResidualSkillsEntity> residualSkills) {
        this.residualSkills.addAll(residualSkills);
        AppAdminLog.getLog().debug(String.format("Adding residual skills - Size is %d", this.residualSkills.size()));
    }

}
