package com.cisco.wf.reskill;

import com.cisco.log.Log;
import com.cisco.persistence.entities.ContactServiceQueueEntity;
import com.cisco.persistence.entities.ScheduleReskillEntity;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.iaq.AgentData;
import com.cisco.wf.admin.iaq.util.RsrcSkillEvaluator;
import com.cisco.wf.reskill.utils.CsqResourceServiceUtils;
import com.google.common.base.Optional;
import com.google.common.collect.Maps;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public class CsqResourceImpactService {

    private Log log = AppAdminLog.getLog();
    /**
     * Only ever set to true, by getAutoRemoveImpactedCsqs, and read by
     * detectCsqResetAutoRemoveImpact; once set it stays set for the life of this instance.
     */
    private boolean isImpactedCsqsWithoutAutoRemoveSchedule;

    /**
     * Method check whether resource addition to csq will impact auto removal for any CSQ.
     * @param resourceId
     * @param agentSkills
     * @param csqFromRequest
     * @param agentCsqs
     * @param autoRemoveFromReq
     * @return
     * @throws SQLException
     */
    public ImpactResult detectCsqAddResourceAutoRemoveImpact(String resourceId,
                                                             Map<Integer, Integer> agentSkills,
                                                             CSQSkillGroupMappingBean csqFromRequest,
                                                             List<CSQSkillGroupMappingBean> agentCsqs,
                                                             long autoRemoveFromReq) throws SQLException {

        ImpactResult impactResult = new ImpactResult(resourceId);
        // A zero time from the request means no limit and becomes Long.MAX_VALUE before the
        // schedules are fetched and compared.
        long newAutoRemove = (autoRemoveFromReq == 0) ? Long.MAX_VALUE : autoRemoveFromReq;
        List<ScheduleReskillEntity> scheduleEntityList = new ReskillScheduleService().getReskillScheduleList(resourceId,newAutoRemove);
        List<ScheduleReskillEntity> autoRemovalEntities = new ArrayList<ScheduleReskillEntity>();

        for (ScheduleReskillEntity scheduleReskillEntity : scheduleEntityList) {
            // Only AUTO_REMOVE schedules matter here; other operations are ignored.
            if (scheduleReskillEntity.getOperation().shortValue() == ReskillOperationType.AUTO_REMOVE.getOperationType()) {
                autoRemovalEntities.add(scheduleReskillEntity);
            }
        }

        // If no auto removals are found then return result as no Impact
        if (CollectionUtils.isEmpty(autoRemovalEntities)) {
            log.debug(String.format("No existing auto removals detected for %s. Hence, returning NO_IMPACT.", resourceId));
            return impactResult;
        }

        // Skills are computed as if the resource had already been added to the requested CSQ.
        Map<Integer, Integer> updatedResourceSkills = CsqResourceServiceUtils.updateResourceSkillsToBeAddedToCsq(agentSkills, csqFromRequest.getSkillCompetenceLevelMap());
        List<CSQSkillGroupMappingBean> agentCsqsForRemove = new ArrayList<CSQSkillGroupMappingBean>(agentCsqs);
        // The requested CSQ joins a copy of the list so removals account for the new membership
        // without changing the caller's agentCsqs.
        agentCsqsForRemove.add(csqFromRequest);

        log.debug(String.format("Updated resource skills if agent %s is added to csq %s : %s", resourceId, csqFromRequest.getCsqName(), updatedResourceSkills));

        CsqResourceService csqResourceService = new CsqResourceService();
        List<String> impactingCsqList = new ArrayList<String>();

        // Check if the resource remains in the same CSQ even after removing from auto removal CSQ's
        for (ScheduleReskillEntity eachAutoRemovalEntity : autoRemovalEntities) {
            if (eachAutoRemovalEntity.getCsqId() == csqFromRequest.getCsqId()) {
                log.debug(String.format("Avoiding check for the autoRemoval impact on the same CSQ %s to be added to", eachAutoRemovalEntity.getCsqId()));
                continue;
            }
            // Schedules for CSQs the agent is not currently part of are skipped.
            Optional<CSQSkillGroupMappingBean> mayBeQueueToBeRemovedFrom = getCsqSkillGroupMappingBean(eachAutoRemovalEntity.getCsqId(), agentCsqs);
            if (!mayBeQueueToBeRemovedFrom.isPresent()) {
                log.debug(String.format("CSQ %s is not found in the Csqs for which agent is part of ", eachAutoRemovalEntity.getCsqId()));
                continue;
            }
            CSQSkillGroupMappingBean queueToBeRemovedFrom = mayBeQueueToBeRemovedFrom.get();
            String impactingCsq = queueToBeRemovedFrom.getCsqName();
            log.debug(String.format("Removing resource %s from %s to check if there will be impact.", resourceId, impactingCsq));
            RemoveResourceParameter parameterObject =
                  new RemoveResourceParameter(resourceId, updatedResourceSkills, queueToBeRemovedFrom, agentCsqsForRemove);
            // The result replaces updatedResourceSkills, so removals accumulate: with auto-remove
            // schedules on A and B, the check for B starts from skills already stripped of A's.
            updatedResourceSkills = csqResourceService.getAgentSkillsAfterRemoval(parameterObject).getUpdatedSkills();
            // If the resource still qualifies for the requested CSQ, this schedule causes no
            // impact.
            if (csqFromRequest.isResourcePartOfCsq(updatedResourceSkills)) {
                log.debug(String.format("Resource %s is still part of the CSQ %s even after" 
                                        + " trying to remove from impacting csq. So NO_IMPACT", resourceId, csqFromRequest.getCsqName()));
                continue;
            }
            log.debug(String.format("Found an impacting CSQ  %s ! Verify and set Auto Remove to %s. ", impactingCsq, SimpleDateFormat.getInstance().format(new Date(newAutoRemove))));
            impactingCsqList.add(impactingCsq);
        }
        // The impact is set only when at least one CSQ was found; otherwise the result carries
        // none.
        if (!impactingCsqList.isEmpty())
            impactResult.setAutoRemoveImpact(newAutoRemove, impactingCsqList);
        return impactResult;
    }

    /**
     * Method check whether the request to remove the auto removal schedule for the "autoRemovaltime" 
     * will impact the auto remove of any existing CSQ.
     * 
     * @param resourceId
     * @param agentSkills
     * @param csqFromRequest
     * @param agentCsqs
     * @param autoRemovalTimeFromReq
     * @param actionType
     * @param isActionTypeChanged
     * @return
     * @throws SQLException
     */
    public ImpactResult detectCsqResetAutoRemoveImpact(String resourceId, Map<Integer, Integer> agentSkills,
                                                       CSQSkillGroupMappingBean csqFromRequest,
                                                       List<CSQSkillGroupMappingBean> agentCsqs,
                                                       Optional<Long> maybeAutoRemovalTimeFromReq,
                                                       String actionType, boolean isActionTypeChanged) throws SQLException {
        ImpactResult impactResult = new ImpactResult(resourceId);
        // An absent time becomes 0, which getAutoRemoveImpactedCsqs treats as no time.
        long autoRemovalTimeFromReq = maybeAutoRemovalTimeFromReq.isPresent() ? maybeAutoRemovalTimeFromReq.get() : 0;
        // Must run before the loop below, because it may set
        // isImpactedCsqsWithoutAutoRemoveSchedule, which decides the impact type for
        // AUTO_REMOVE_UPDATE.
        Map<Integer, CSQSkillGroupMappingBean> impactedCsqsMap =
                getAutoRemoveImpactedCsqs(resourceId, agentSkills, csqFromRequest, agentCsqs, autoRemovalTimeFromReq,
                                          actionType);
        
        if (impactedCsqsMap.isEmpty())
            return impactResult;
        
        // Only AUTO_REMOVE_CANCEL and AUTO_REMOVE_UPDATE add impacts; any other action type
        // returns an empty result even when CSQs were found.
        for (CSQSkillGroupMappingBean csq : impactedCsqsMap.values()) {
            if (actionType.equals(ActionType.AUTO_REMOVE_CANCEL.toString())) 
                impactResult.addAutoRemoveImpact(autoRemovalTimeFromReq, csq.getCsqName(), ImpactType.AUTO_REMOVE_CANCEL);
            else if (actionType.equals(ActionType.AUTO_REMOVE_UPDATE.toString())) {
                         /*
                         * We will update the autoremove for impacted csqs only 
                         * if it is exists already, otherwise we will cancel the
                         * addition in 2 cases a. impacted csqs with autoremove false,
                         * b. action type changes from auto remove false to auto remove true
                         */
                    ImpactType impactType = (isImpactedCsqsWithoutAutoRemoveSchedule || isActionTypeChanged) ? ImpactType.AUTO_REMOVE
                                                                                                             : ImpactType.AUTO_REMOVE_UPDATE;
                    impactResult.addAutoRemoveImpact(autoRemovalTimeFromReq, csq.getCsqName(), impactType);
            }
        }
        return impactResult;
    }

    /**
     * This Method calculates auto removal impacted csqs.
     * @param resourceId
     * @param agentSkills
     * @param csqFromRequest
     * @param agentCsqs
     * @param autoRemovalTimeFromReq
     * @param actionType
     * @return
     * @throws SQLException
     */
    public Map<Integer, CSQSkillGroupMappingBean> getAutoRemoveImpactedCsqs(String resourceId, Map<Integer, Integer> agentSkills,
                                                                            CSQSkillGroupMappingBean csqFromRequest,
                                                                            List<CSQSkillGroupMappingBean> agentCsqs,
                                                                            long autoRemovalTimeFromReq, String actionType) throws SQLException {
        Map<Integer, CSQSkillGroupMappingBean> impactedCsqs = Maps.newHashMap();
        Map<Integer, CSQSkillGroupMappingBean> impactedCsqsWithoutAutoRemoveSchedule = Maps.newHashMap();
        // With a zero request time every existing schedule time compares earlier than
        // Long.MAX_VALUE.
        long newAutoRemovalTime = (autoRemovalTimeFromReq == 0) ? Long.MAX_VALUE : autoRemovalTimeFromReq;
        Map<Integer,ScheduleReskillEntity> autoRemovalEntitiesMap = getAutoRemovalEntitiesMap(resourceId);
        CsqResourceService csqResourceService = new CsqResourceService();
        // finding resources skills after removing them from requesting CSQ
        RemoveResourceParameter removeParameterObject = new RemoveResourceParameter(resourceId, agentSkills, csqFromRequest, agentCsqs);
        // Computed once and reused for every CSQ that has no earlier schedule.
        Map<Integer, Integer> resourceSkillsAfterRemove = csqResourceService.getAgentSkillsAfterRemoval(removeParameterObject).getUpdatedSkills();

        // Check if the resource remains in the same CSQ even after removing from auto removal CSQ's
        for (CSQSkillGroupMappingBean csqSkillGroupMappingBean : agentCsqs) {
            // The requesting CSQ is never checked against itself.
            if (csqSkillGroupMappingBean.getCsqId().equals(csqFromRequest.getCsqId())) {
                log.debug(String.format("Avoiding check for the autoRemoval impact on the same CSQ %s to be added to", csqSkillGroupMappingBean.getCsqId()));
                continue;
            }
            /*
             * Check agent csq is scheduled for auto remove and if it is, check its scheduletime is less than 
             * auto remove time from the request because we want to check for impact only if the newly added auto 
             * remove time is less than the existing one, because if the newly added time is greater than the existing
             * one and still the removal of resource does not belong to the queue, we can still make sure the resource
             * will be removed from that queue via past schedule, (Past schedule means an alarm is already set with 
             * existing time i.e less than the newly added time hence , it will be removed via that).
             */
            if (autoRemovalEntitiesMap.containsKey(csqSkillGroupMappingBean.getCsqId()) && 
                autoRemovalEntitiesMap.get(csqSkillGroupMappingBean.getCsqId()).getScheduleTime() < newAutoRemovalTime){
                // Unlike the add check, each scheduled CSQ is tested from the original
                // agentSkills, not from skills left by earlier removals.
                boolean isCsqScheduleImpactingAutoRemoveCancel =
                    isCsqScheduleImpactingAutoRemoveCancel(resourceId, agentSkills, csqFromRequest, agentCsqs,
                                                           newAutoRemovalTime, csqSkillGroupMappingBean);
                
                if (isCsqScheduleImpactingAutoRemoveCancel)
                    impactedCsqs.put(csqSkillGroupMappingBean.getCsqId(), csqSkillGroupMappingBean);
            } else if (!csqSkillGroupMappingBean.isResourcePartOfCsq(resourceSkillsAfterRemove) && autoRemovalTimeFromReq != 0) {
                log.debug(String.format("Found an impacted CSQ  %s when autoRemove is set to %s",
                                        csqSkillGroupMappingBean.getCsqName(),
                                        SimpleDateFormat.getInstance().format(new Date(newAutoRemovalTime))));
                // Reached when the CSQ has no schedule earlier than the new time; it counts only
                // if the resource leaves it once removed from the requesting CSQ, and only when
                // the request carries a non-zero time.
                populateImpactedCsqs(actionType, impactedCsqs, impactedCsqsWithoutAutoRemoveSchedule, 
                                     autoRemovalEntitiesMap, csqSkillGroupMappingBean);
            } else {
                log.debug(String.format("No Auto Removal impact found for CSQ %s  ", csqSkillGroupMappingBean.getCsqId()));
            }
        }
        // CSQs without a schedule are reported only when no scheduled CSQ is impacted and the
        // action is AUTO_REMOVE_UPDATE; the flag then makes the caller report AUTO_REMOVE instead
        // of AUTO_REMOVE_UPDATE.
        if (impactedCsqs.isEmpty() && actionType.equals(ActionType.AUTO_REMOVE_UPDATE.toString()) && !impactedCsqsWithoutAutoRemoveSchedule.isEmpty()){
            impactedCsqs = impactedCsqsWithoutAutoRemoveSchedule;
            isImpactedCsqsWithoutAutoRemoveSchedule = true; 
        }
        return impactedCsqs;
    }

    private void populateImpactedCsqs(String actionType,
                                      Map<Integer, CSQSkillGroupMappingBean> impactedCsqs,
                                      Map<Integer, CSQSkillGroupMappingBean> impactedCsqsWithoutAutoRemoveSchedule,
                                      Map<Integer, ScheduleReskillEntity> autoRemovalEntitiesMap,
                                      CSQSkillGroupMappingBean csqSkillGroupMappingBean) {
        // if action type is update - we should error out only if there is an auto remove schedule for the
        // impacting csq
        if (actionType.equals(ActionType.AUTO_REMOVE_UPDATE.toString())) {
            // A CSQ counts as scheduled only if it has an entry and that entry has a non-null
            // schedule time.
            if (autoRemovalEntitiesMap.containsKey(csqSkillGroupMappingBean.getCsqId()) && Optional.fromNullable(autoRemovalEntitiesMap.get(csqSkillGroupMappingBean.getCsqId()).getScheduleTime()).isPresent()){
                impactedCsqs.put(csqSkillGroupMappingBean.getCsqId(), csqSkillGroupMappingBean);
            } else {
                impactedCsqsWithoutAutoRemoveSchedule.put(csqSkillGroupMappingBean.getCsqId(), csqSkillGroupMappingBean) ;
            }
        } else if (actionType.equals(ActionType.AUTO_REMOVE_CANCEL.toString())) {
            // if action type is cancel - we should error out if there is an auto remove schedule for the 
            //impacting csq
            boolean isAutoRemoveScheduledForImpactingCsq = isAutoRemoveScheduledForImpactingCsq(autoRemovalEntitiesMap, csqSkillGroupMappingBean);
            // For cancel, impacted CSQs without an auto-remove schedule are dropped.
            if (isAutoRemoveScheduledForImpactingCsq) 
                    impactedCsqs.put(csqSkillGroupMappingBean.getCsqId(), csqSkillGroupMappingBean);
        } else {
            // For any other action type every impacted CSQ is reported, scheduled or not.
            impactedCsqs.put(csqSkillGroupMappingBean.getCsqId(), csqSkillGroupMappingBean);
        }
    }

    private boolean isAutoRemoveScheduledForImpactingCsq(Map<Integer, ScheduleReskillEntity> autoRemovalEntitiesMap,
                                                         CSQSkillGroupMappingBean csqSkillGroupMappingBean) {
        
        if (  autoRemovalEntitiesMap.containsKey(csqSkillGroupMappingBean.getCsqId()) && Optional.fromNullable(autoRemovalEntitiesMap.get(csqSkillGroupMappingBean.getCsqId()).getScheduleTime()).isPresent()){
            return true;
        }
        return false;
    }

    /*
     * Checks whether removing the resource from the given CSQ, which has an earlier auto remove schedule,
     * takes the resource out of the requesting CSQ.
     */
    private boolean isCsqScheduleImpactingAutoRemoveCancel(String resourceId,
                                                           Map<Integer, Integer> agentSkills,
                                                           CSQSkillGroupMappingBean csqFromRequest,
                                                           List<CSQSkillGroupMappingBean> agentCsqs,
                                                           long newAutoRemovalTime,
                                                           CSQSkillGroupMappingBean csqSkillGroupMappingBean) throws SQLException {
        RemoveResourceParameter parameterObject = 
              new RemoveResourceParameter(resourceId, agentSkills, csqSkillGroupMappingBean, agentCsqs);
        CsqResourceService csqResourceService = new CsqResourceService();
        Map<Integer, Integer> updatedResourceSkillsAfterRemove = 
            csqResourceService.getAgentSkillsAfterRemoval(parameterObject).getUpdatedSkills();
        if (!csqFromRequest.isResourcePartOfCsq(updatedResourceSkillsAfterRemove)){
            log.debug(String.format("Found an impacting CSQ  %s when Auto Remove is set to %s. ",
                                    csqSkillGroupMappingBean.getCsqName(), SimpleDateFormat.getInstance().format(new Date(newAutoRemovalTime))));
            return true;
        }
        
        return false;
    }

    private Map<Integer,ScheduleReskillEntity> getAutoRemovalEntitiesMap(String resourceId) {
        ReskillScheduleService scheduleService = new ReskillScheduleService();
        // Unlike the add check, all schedules of the resource are fetched, without a time bound.
        List<ScheduleReskillEntity> scheduleReskillEntities  = scheduleService.getReskillScheduleList(resourceId);
        Map<Integer, ScheduleReskillEntity> autoRemovalEntitiesMap = Maps.newHashMap();
        for (ScheduleReskillEntity scheduleReskillEntity : scheduleReskillEntities) {
            if (scheduleReskillEntity.getOperation().shortValue() == ReskillOperationType.AUTO_REMOVE.getOperationType()) {
                // Keyed by CSQ id, so if one CSQ has several AUTO_REMOVE schedules, the last one
                // in the list wins.
                autoRemovalEntitiesMap.put(scheduleReskillEntity.getCsqId(), scheduleReskillEntity);
            }
        }
        return autoRemovalEntitiesMap;
    }

    public ImpactResult detectCsqRemoveResourceImpact(AgentData agentData,
                                                      ContactServiceQueueEntity csqEntity,
                                                      ResourceCSQMappingService resourceCSQMappingService) throws SQLException {
        // The CSQ mapping is looked up by the entity's skill group id, and the agent's CSQs come
        // from a fresh list.
        return detectCsqRemoveResourceImpact(resourceCSQMappingService.getCsqSkillGroupMappingBean(csqEntity.getSkillgroupid().intValue()),
                                             agentData, resourceCSQMappingService.getAllCSQsAgentBelongsTo(agentData));
    }

    /**
     * This method check removal of resource from requesting CSQ will impact the existing CSQ's or not.
     */
    public ImpactResult detectCsqRemoveResourceImpact(CSQSkillGroupMappingBean csqFromRequest,
                                                      AgentData agentData,
                                                      List<CSQSkillGroupMappingBean> agentCsqsBeforeRemoval) throws SQLException {
        ImpactResult impactResult = new ImpactResult(agentData.getUserID());
        CsqResourceService csqResourceService = new CsqResourceService();
        log.debug(String.format("Number of csqs %s is part of before removal from %s : %s ",
                                agentData.getUserID(), csqFromRequest.getCsqName(),
                                String.valueOf(agentCsqsBeforeRemoval.size())));
        // Skills before removal are read from the agent data itself, not passed in.
        Map<Integer, Integer> agentSkillsBeforeRemoval = new RsrcSkillEvaluator().getSkillsMap(agentData);
        RemoveResourceParameter parameterObject = 
            new RemoveResourceParameter(agentData.getUserID(), agentSkillsBeforeRemoval, csqFromRequest, agentCsqsBeforeRemoval);
        Map<Integer, Integer> agentSkillsAfterRemoval = csqResourceService.getAgentSkillsAfterRemoval(parameterObject).getUpdatedSkills();
        // Membership is re-evaluated against the post-removal skills to see which CSQs the agent
        // still belongs to.
        List<CSQSkillGroupMappingBean> agentCsqsAfterRemoval = CsqResourceServiceUtils.findAgentCsqs(agentSkillsAfterRemoval, parameterObject.getAgentCsqs());
        log.debug(String.format("Number of csqs %s is part of after removal from %s : %s ", agentData.getUserID(), csqFromRequest.getCsqName(), String.valueOf(agentCsqsAfterRemoval.size())));
        // Removal impacted only if the removal of resource impacted the CSQ
        if (agentCsqsBeforeRemoval.size() > agentCsqsAfterRemoval.size()) {
            // Remove after removal CSQ's from before removal CSQ's to get the CSQ's impacted because of removal
            agentCsqsBeforeRemoval.removeAll(agentCsqsAfterRemoval);
            // Even if the CSQ size is reduced , CSQ from request may be still part of the queue because of multiple association. 
            agentCsqsBeforeRemoval.remove(csqFromRequest);
            // removeAll and remove change the caller's list in place. Before {A, B, R} and after
            // {A}, with R requested: removeAll leaves {B, R}, removing R leaves B as the impacted
            // CSQ.
            if (agentCsqsBeforeRemoval.size() != 0) {
                List<String> impactedCsqs = new ArrayList<String>(agentCsqsBeforeRemoval.size());
                for (CSQSkillGroupMappingBean csq : agentCsqsBeforeRemoval) {
                    impactedCsqs.add(csq.getCsqName());
                }
                impactResult.setRemoveResourceImpact(impactedCsqs);
            }
        }
        return impactResult;
    }

    /**
     * Linear search returning the first bean whose id matches, or absent when none does.
     */
    private Optional<CSQSkillGroupMappingBean> getCsqSkillGroupMappingBean(int csqId,List<CSQSkillGroupMappingBean> CsqsMappingBeanList) {
        for (CSQSkillGroupMappingBean csqSkillGroupMappingBean : CsqsMappingBeanList) {
            if (csqId == csqSkillGroupMappingBean.getCsqId())
                return Optional.of(csqSkillGroupMappingBean);
        }
        return Optional.absent();
    }
}
