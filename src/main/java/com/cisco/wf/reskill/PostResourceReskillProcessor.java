/*
 * Keeps stored reskill schedule rows and the jobs announced through
 * AgentReskillScheduleTopicNotifier in step when an agent's queue membership changes. Each public
 * method first writes through a new ReskillScheduleService to add, replace or deactivate rows, and
 * only then sends the notifier a schedule or cancel message. Where a notice carries a schedule id,
 * that id is looked up again by resource, queue, operation code and exact time.
 * postProcessOnResourceReSkill links auditing to cleanup: when an audit is needed it records one,
 * then cancels pending schedule entries for the queues the agent left or joined. No state is
 * shared between calls except the log.
 */
package com.cisco.wf.reskill;

import com.cisco.log.Log;
import com.cisco.persistence.entities.ScheduleReskillEntity;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.iaq.EventServiceDeskData;
import com.cisco.wf.admin.iaq.util.jms.AgentReskillScheduleTopicNotifier;
import com.cisco.wf.audit.Enums;
import com.cisco.wf.audit.beans.AuditResourceReSkillBean;
import com.cisco.wf.audit.service.AuditReSkillService;
import com.cisco.wf.audit.util.AuditReSkillUtil;
import com.google.common.base.Optional;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An agent processor for post processing 
 *
 */
public class PostResourceReskillProcessor {

    /**
     * Shared admin log used only for debug tracing. Messages are built with MessageFormat, so
     * numeric arguments such as a queue id of 1234 may print with locale grouping, for example as
     * 1,234.
     */
    private Log log = AppAdminLog.getLog();
    
    /**
     * Deactivates automatic add or remove schedule in auto removal scheduler for the given agent and csq and operation
     * @param resourceId
     * @param csqId
     * @param reskillOperationType
     */
    public void deActivateScheduleReskillEntry(String resourceId, int csqId, ReskillOperationType reskillOperationType) {
        // The stored row is deactivated before the cancel notice is sent. Both steps run even when
        // no matching entry exists, because nothing here checks for one first.
        ReskillScheduleService csqResourceAutoRemovalService = new ReskillScheduleService();
        log.debug(MessageFormat.format("PostResourceReskillProcessor.deActivateScheduleReskillEntrys() " 
            + "Deactivate removeScheduleReskillEntry for agentId[{0}], csqId[{1}] and operation[{2}]", resourceId, csqId, reskillOperationType.name()));
        // The service receives the operation as its short code (AUTO_ADD is 1, AUTO_REMOVE is 2),
        // while the notifier below receives the enum itself.
        csqResourceAutoRemovalService.deActivateReskillScheduleEntry(resourceId, csqId, reskillOperationType.getOperationType());
        
        log.debug(MessageFormat.format("PostResourceReskillProcessor.deActivateScheduleReskillEntry() Notify to cancel the scheduled job for agentId[{0}], csqid[{1}] and operation[{2}]"
                        , resourceId, csqId, reskillOperationType.name()));

        AgentReskillScheduleTopicNotifier.INSTANCE.cancelScheduledReskill(resourceId, csqId, reskillOperationType);
    }
    
    /**
     * Deactivates automatic add or remove schedule in auto removal scheduler for the given agent and csq and operation
     * @param scheduleId
     * @param resourceLoginId
     * @param csqId
     * @param reskillOperationType
     */
    public void deActivateScheduleReskillEntry(int scheduleId, String resourceLoginId, int csqId, ReskillOperationType reskillOperationType) {
        // This overload deactivates the stored entry by schedule id and operation instead of by
        // resource and queue. The cancel notice below is still addressed by login id, queue and
        // operation, so both identifiers must refer to the same entry.
        ReskillScheduleService csqResourceAutoRemovalService = new ReskillScheduleService();
        log.debug(MessageFormat.format("PostResourceReskillProcessor.deActivateScheduleReskillEntry() " 
                + "Deactivate removeScheduleReskillEntry for scheduleId[{0}], csqId[{1}] and operation[{2}]", scheduleId, csqId, reskillOperationType.name()));
        csqResourceAutoRemovalService.deActivateReskillScheduleEntry(scheduleId, reskillOperationType.getOperationType());
        
        log.debug(MessageFormat.format("PostResourceReskillProcessor.deActivateScheduleReskillEntry() Notify to cancel the scheduled job for scheduleId[{0}], csqid[{1}] and operation[{2}]"
                        , scheduleId, csqId, reskillOperationType.name()));

        AgentReskillScheduleTopicNotifier.INSTANCE.cancelScheduledReskill(resourceLoginId, csqId, reskillOperationType);
    }
    
    /**
     * Adds agent to removal schedule in the auto removal scheduler for the given agent and csqs
     * @param rsrcReskillAttrs
     * @return scheduleId
     */
    public int addResourceReskillSchedule(ResourceReskillBean rsrcReskillAttrs, int csqId, String invoker, short reskillerType) {
        // The DAO stores one row for each time that is present, add and remove alike, in a single
        // call and returns one schedule id. A job is then scheduled for each present time. For
        // example, if removeAt is set and addAt is null, one AUTO_REMOVE row is stored and one
        // notice is sent.
        ReskillScheduleService csqResourceAutoRemovalService = new ReskillScheduleService();
        int scheduleId = csqResourceAutoRemovalService.addReskillScheduleRecords(rsrcReskillAttrs, csqId, invoker, reskillerType);
        // A null time becomes absent, so it produces neither a stored row nor a scheduled job.
        Optional<Long> mayBeRemoveAt = Optional.fromNullable(rsrcReskillAttrs.getRemoveAt());
        Optional<Long> mayBeAddAt = Optional.fromNullable(rsrcReskillAttrs.getAddAt());
        
        if(mayBeRemoveAt.isPresent()) {
            // The remove job is scheduled before the add job, and both use the same login id and
            // queue.
            scheduleReskill(rsrcReskillAttrs.getResourceLoginId(), csqId, mayBeRemoveAt.get(), ReskillOperationType.AUTO_REMOVE, invoker);
        }
        
        if(mayBeAddAt.isPresent()) {
            scheduleReskill(rsrcReskillAttrs.getResourceLoginId(), csqId, mayBeAddAt.get(), ReskillOperationType.AUTO_ADD, invoker);
        }
        
        return scheduleId;
    }
    
    /**
     * A time that is present but zero produces no job, even though the service has already stored
     * a row for it, because the service only checks for null. For any other time, the branches log
     * different wording and then share the id lookup and the notice.
     */
    private void scheduleReskill(String resourceId, int csqId, long scheduleTime, ReskillOperationType reskillOperationType, String invoker) {
        // no schedule time configured, nothing to schedule
        if (scheduleTime == 0) {
            log.debug(MessageFormat.format(
                "PostResourceReskillProcessor.scheduleReskill() not configured for agent[{0}]]",
                resourceId));
            return;
        } else if (reskillOperationType == ReskillOperationType.AUTO_REMOVE) {
            log.debug(MessageFormat.format(
                "CsqResource.scheduleReskill() Notify to scheduler for auto removal of an agent [{0}] from CSQ [{1}] at [{2}]", resourceId,
                csqId, scheduleTime));
        } else {
            log.debug(MessageFormat.format(
                "CsqResource.scheduleReskill() Notify to scheduler to auto add an agent [{0}] to CSQ [{1}] at [{2}]", resourceId, csqId,
                scheduleTime));
        }
        ReskillScheduleService reskillScheduleService = new ReskillScheduleService();
        // The id is fetched again by exact time rather than taken from the add call, because that
        // call returns a single id for what may be two rows.
        int scheduleId = reskillScheduleService.getScheduleId(resourceId, csqId, reskillOperationType.getOperationType(), scheduleTime);
        AgentReskillScheduleTopicNotifier.INSTANCE.notifyToScheduleReskill(resourceId, csqId, scheduleTime, invoker, reskillOperationType, scheduleId);
    }

    /**
     * Sets a new schedule for resource
     * @param rsrcReskillAttrs
     * @return scheduleId
     */
    public int changeResourceReskillSchedule(ResourceReskillBean rsrcReskillAttrs, int csqId, String reSkiller, short reskillerType) {
        String resourceId = rsrcReskillAttrs.getResourceLoginId();
        
        log.debug(MessageFormat.format("PostResourceReskillProcessor.changeResourceReskillSchedule() Update Schedule time for agentId[{0}], csqIds[{1}]", resourceId, csqId));
        ReskillScheduleService reskillScheduleService = new ReskillScheduleService();
        // The rows are replaced using the bean's present times. The id returned by the DAO becomes
        // the method's result; the local scheduleId below is only sent with notices.
        int updatedScheduleId = reskillScheduleService.replaceReskillScheduleRecords(rsrcReskillAttrs, csqId, reSkiller, reskillerType);
        int scheduleId = 0;
        
        Optional<Long> mayBeRemoveAt = Optional.fromNullable(rsrcReskillAttrs.getRemoveAt());
        Optional<Long> mayBeAddAt = Optional.fromNullable(rsrcReskillAttrs.getAddAt());
        
        // A remove job is rescheduled only when a remove time is present and its action is
        // AUTO_REMOVE_UPDATE. With any other action the row is still replaced but no notice is
        // sent. If the time is present and getRemoveAtAction() returns null, equals throws a
        // NullPointerException.
        if (mayBeRemoveAt.isPresent() && rsrcReskillAttrs.getRemoveAtAction().equals(ActionType.AUTO_REMOVE_UPDATE)) {
            long scheduleTime = mayBeRemoveAt.get();
            scheduleId = reskillScheduleService.getScheduleId(resourceId, csqId, ReskillOperationType.AUTO_REMOVE.getOperationType(), scheduleTime);
            AgentReskillScheduleTopicNotifier.INSTANCE.notifyToScheduleReskill(resourceId, csqId, scheduleTime, reSkiller,
                ReskillOperationType.AUTO_REMOVE, scheduleId);
        }
        // The add job follows the same rule using AUTO_ADD_UPDATE. For example, with both times
        // present, remove action AUTO_REMOVE_UPDATE and some other add action, both rows are
        // replaced but only the AUTO_REMOVE notice is sent.
        if (mayBeAddAt.isPresent() && rsrcReskillAttrs.getAddAtAction().equals(ActionType.AUTO_ADD_UPDATE)) {
            long scheduleTime = mayBeAddAt.get();
            scheduleId = reskillScheduleService.getScheduleId(resourceId, csqId, ReskillOperationType.AUTO_ADD.getOperationType(), scheduleTime);
            AgentReskillScheduleTopicNotifier.INSTANCE.notifyToScheduleReskill(resourceId, csqId, scheduleTime, reSkiller,
                ReskillOperationType.AUTO_ADD, scheduleId);
        }

        // The value returned comes from the replace call, not from either id looked up above.
        return updatedScheduleId;
    }
    
    /**
     * Updates shifted remove schedules for the impacted csqs due to updated schedule time
     * @param impactedScheduleReskillEntities
     */
    public void changeRemoveScheduleForImpactedCsqs(Set<ScheduleReskillEntity> impactedScheduleReskillEntities) {
        ReskillScheduleService reskillScheduleService  = new ReskillScheduleService();
        // All entities are replaced in one DAO call before any notice goes out. The loop then
        // walks the set in whatever order that set's iterator gives.
        reskillScheduleService.replaceReskillScheduleRecords(impactedScheduleReskillEntities);
        for(ScheduleReskillEntity scheduleReskillEntity : impactedScheduleReskillEntities) {
            log.debug(MessageFormat.format("PostResourceReskillProcessor.changeRemoveScheduleForImpactedCsqs() Notify to update the scheduled job for agentId[{0}], csqid[{1}] and operation[{2}]"
                            , scheduleReskillEntity.getResourceloginid(), scheduleReskillEntity.getCsqId(), scheduleReskillEntity.getOperation()));
            // Every entity is looked up and rescheduled as AUTO_REMOVE; its own operation value is
            // only written to the log. Each notice uses the entity's stored time and reskiller,
            // not the caller's.
            int scheduleId = reskillScheduleService.getScheduleId(scheduleReskillEntity.getResourceloginid(), scheduleReskillEntity.getCsqId(), ReskillOperationType.AUTO_REMOVE.getOperationType(), scheduleReskillEntity.getScheduleTime());
            
            AgentReskillScheduleTopicNotifier.INSTANCE.notifyToScheduleReskill(scheduleReskillEntity.getResourceloginid(), 
                scheduleReskillEntity.getCsqId(), scheduleReskillEntity.getScheduleTime(), scheduleReskillEntity.getReSkiller(),
                ReskillOperationType.AUTO_REMOVE, scheduleId);
        }
    }
    
    /**
     * This method does nothing to schedules unless AuditReSkillUtil reports that the before and
     * after lists call for an audit.
     */
    public void postProcessOnResourceReSkill(List<EventServiceDeskData> listBefore, List<EventServiceDeskData> listAfter,
                                              Map<Integer, Integer> skillBefore, Map<Integer, Integer> skillAfter, String resourceLoginId, 
                                              Enums.AuditReSkillerType reSkillerType, String invokingUser) {
        // Deactivate the auto remove schedules for queues the agent was removed from and the auto add schedules for queues the agent was added to
        if (AuditReSkillUtil.isAuditRequired(listBefore, listAfter)) {
            log.debug("Auditing is required as part of modification done to resource " + resourceLoginId);
            AuditReSkillService auditReSkillService = new AuditReSkillService();
            // The audit is written before any schedule is touched. The added and deleted queue
            // sets used below come from this same bean.
            AuditResourceReSkillBean auditResourceReSkillBean = populateAuditResourceReSkillBean(listBefore, listAfter, skillBefore, skillAfter, resourceLoginId, reSkillerType, invokingUser);
            auditReSkillService.auditResourceReskill(auditResourceReSkillBean);
            for (Integer csqId : auditResourceReSkillBean.getDeletedFromCsqs()){
                deActivateScheduleReskillEntry(resourceLoginId, csqId, ReskillOperationType.AUTO_REMOVE);
            }
            for (Integer csqId : auditResourceReSkillBean.getAddedToCsqs()){
                deActivateScheduleReskillEntry(resourceLoginId, csqId, ReskillOperationType.AUTO_ADD);
            }
        } else {
            // No schedule entry is cancelled in this branch, even if the skill maps differ.
            log.debug("Auditing is not required as part of modification done to resource " + resourceLoginId);
        }

    }
    
    /**
     * Each queue in the set gets its own deactivate-and-notify pair, and an empty set does
     * nothing. Unboxing a null element into int throws a NullPointerException.
     */
    public void removeAutoRemovalForAgentFromImpactedCsqs(String resourceId, Set<Integer> impactedCsqs) {
        for (int csqId : impactedCsqs) {
            deActivateScheduleReskillEntry(resourceId, csqId, ReskillOperationType.AUTO_REMOVE);
        }
    }

    /**
     * The audit operation is always RESOURCE_MODIFIED. The before and after lists and the skill
     * maps go to the builder's constructor, and the login id, reskiller and reskiller type are set
     * on it afterwards.
     */
    private AuditResourceReSkillBean populateAuditResourceReSkillBean(List<EventServiceDeskData> listBefore, List<EventServiceDeskData> listAfter,
                                                                      Map<Integer, Integer> skillBefore, Map<Integer, Integer> skillAfter, String resourceLoginId,
                                                                      Enums.AuditReSkillerType reSkillerType, String invokingUser){
        return new AuditResourceReSkillBean.AuditResourceReSkillBeanBuilder(listBefore, listAfter,
                skillBefore, skillAfter)
                .setResourceLoginId(resourceLoginId)
                .setReSkiller(invokingUser)
                .setReSkillerType(reSkillerType)
                .setAuditReSkillOperation(Enums.AuditReSkillOperationType.RESOURCE_MODIFIED)
                .build();
    }
}
