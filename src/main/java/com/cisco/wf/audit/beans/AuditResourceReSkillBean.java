/*
 * Captures one resource reskill event for the audit service. The nested builder takes the CSQ data
 * lists and skill-id-to-competency maps from before and after the change, plus the resource, who
 * made the change and the operation. build() hands the builder to the private constructor, which
 * derives the joined and left CSQs through AuditReSkillUtil and fills an AuditSkillChangeBean with
 * the skill diff. AuditReSkillService then reads the result through the getters.
 */
package com.cisco.wf.audit.beans;

import com.cisco.wf.admin.iaq.EventServiceDeskData;
import com.cisco.wf.audit.Enums;
import com.cisco.wf.audit.util.AuditReSkillUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AuditResourceReSkillBean
{
    private String resourceLoginId;
    private List<Integer> addedToCsqs;
    private List<Integer> deletedFromCsqs;

    private AuditSkillChangeBean skillChangeBean;
    private String reSkiller;
    private short reSkillerType;
    private long reSkilledTimeStamp;
    private short auditReSkillOperation;

    /**
     * The builder is the only way in, so every derived field is computed once, here, from the
     * builder's before and after inputs.
     */
    private AuditResourceReSkillBean(AuditResourceReSkillBeanBuilder auditResourceReSkillBeanBuilder)
    {
        // get the list of csqids before and after reskilling
        List<Integer> csqListBefore = AuditReSkillUtil.transformToListOfCsqIds(auditResourceReSkillBeanBuilder.listBefore);
        List<Integer> csqListAfter = AuditReSkillUtil.transformToListOfCsqIds(auditResourceReSkillBeanBuilder.listAfter);
        this.resourceLoginId = auditResourceReSkillBeanBuilder.resourceLoginId;
        // The before and after CSQ id lists go to the AuditReSkillUtil helpers in the same order
        // for both calls, and the setters copy whatever lists come back.
        setAddedToCsqs(AuditReSkillUtil.getCsqsAdded(csqListBefore, csqListAfter));
        setDeletedFromCsqs(AuditReSkillUtil.getCsqsRemoved(csqListBefore, csqListAfter));
        AuditSkillChangeBean auditSkillChangeBean = new AuditSkillChangeBean();
        auditSkillChangeBean.setChangedSkills(AuditReSkillUtil.getChangedSkills(auditResourceReSkillBeanBuilder.skillBefore, auditResourceReSkillBeanBuilder.skillAfter));
        // Must run after setChangedSkills, because it reads changedSkills; called on a fresh bean
        // it would throw a NullPointerException.
        auditSkillChangeBean.computeSkillAndComptencyChanges();
        setSkillChangeBean(auditSkillChangeBean);
        this.reSkiller = auditResourceReSkillBeanBuilder.reSkiller;
        this.reSkillerType = auditResourceReSkillBeanBuilder.reSkillerType;
        // The timestamp is taken when build() runs, in milliseconds since the epoch, so every
        // audit row made from this bean shares this one time.
        this.reSkilledTimeStamp = System.currentTimeMillis();
        // If the builder's operation or reskiller-type setter was never called, the field stays at
        // the short default 0, which no constant in Enums uses.
        this.auditReSkillOperation = auditResourceReSkillBeanBuilder.auditReSkillOperation;
    }

    public String getResourceLoginId()
    {
        return resourceLoginId;
    }

    public List<Integer> getAddedToCsqs()
    {
        // Returns a read-only view over the bean's own copy, so callers can iterate the list but
        // not change it.
        return Collections.unmodifiableList(addedToCsqs);
    }

    public void setAddedToCsqs(List<Integer> addedToCsqs)
    {
        // Copies the list so later changes to the caller's list do not reach the bean; a null
        // argument throws from the ArrayList copy constructor.
        this.addedToCsqs = new ArrayList<Integer>(addedToCsqs);
    }

    public List<Integer> getDeletedFromCsqs()
    {
        return Collections.unmodifiableList(deletedFromCsqs);
    }

    public void setDeletedFromCsqs(List<Integer> deletedFromCsqs)
    {
        this.deletedFromCsqs = new ArrayList<Integer>(deletedFromCsqs);
    }

    public AuditSkillChangeBean getSkillChangeBean()
    {
        return skillChangeBean;
    }

    public void setSkillChangeBean(AuditSkillChangeBean skillChangeBean)
    {
        this.skillChangeBean = skillChangeBean;
    }

    public String getReSkiller()
    {
        return reSkiller;
    }

    public short getReSkillerType()
    {
        return reSkillerType;
    }

    public long getReSkilledTimeStamp()
    {
        return reSkilledTimeStamp;
    }

    public short getAuditReSkillOperation()
    {
        return auditReSkillOperation;
    }

	/**
     * Builder class to create the AuditResoureReskill bean object required for audit service
     * packaging
     */
    public static class AuditResourceReSkillBeanBuilder
    {
        /**
         * These fields are copied into the bean by reference; the builder keeps no copies of its
         * own.
         */
        private List<EventServiceDeskData> listBefore;
        private List<EventServiceDeskData> listAfter;
        private Map<Integer, Integer> skillBefore;
        private Map<Integer, Integer> skillAfter;
        private String resourceLoginId;
        private String reSkiller;
        private short reSkillerType;
        private short auditReSkillOperation;

        /**
         * The four before and after inputs are required here, while the login id, reskiller,
         * reskiller type and operation are set through chained setters before build().
         */
        public AuditResourceReSkillBeanBuilder(List<EventServiceDeskData> listBefore,
            List<EventServiceDeskData> listAfter, Map<Integer, Integer> skillBefore,
            Map<Integer, Integer> skillAfter)
        {
            this.listBefore = listBefore;
            this.listAfter = listAfter;
            this.skillBefore = skillBefore;
            this.skillAfter = skillAfter;
        }

        public AuditResourceReSkillBeanBuilder setResourceLoginId(String resourceLoginId)
        {
            this.resourceLoginId = resourceLoginId;
            return this;
        }

        public AuditResourceReSkillBeanBuilder setReSkiller(String reSkiller)
        {
            this.reSkiller = reSkiller;
            return this;
        }

        public AuditResourceReSkillBeanBuilder setReSkillerType(Enums.AuditReSkillerType auditReSkillerType)
        {
            // Only the short code is kept, so a null enum argument throws a NullPointerException
            // here rather than at build time.
            this.reSkillerType = auditReSkillerType.getResourceType();
            return this;
        }

        public AuditResourceReSkillBeanBuilder setAuditReSkillOperation(
            Enums.AuditReSkillOperationType auditReSkillOperation)
        {
            this.auditReSkillOperation = auditReSkillOperation.getReSkillOperation();
            return this;
        }

        public AuditResourceReSkillBean build()
        {
            // Each call builds a new bean with freshly computed diffs and a new timestamp, so
            // calling build twice gives two beans with different times.
            return new AuditResourceReSkillBean(this);
        }

    }
}
