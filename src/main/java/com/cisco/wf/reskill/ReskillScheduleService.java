package com.cisco.wf.reskill;

import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.ScheduleReskillDAO;
import com.cisco.persistence.entities.ScheduleReskillEntity;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Service layer for scheduling reskill operation
 *
 */
public class ReskillScheduleService {
    
    /**
     * Adds ScheduleReskillEntity records(Add to CSQ and remove from CSQ) for the agent to the scheduler
     * @param reskillBean
     * @param csqId
     * @param reSkiller
     * @return scheduleId
     */
    public int addReskillScheduleRecords(ResourceReskillBean reskillBean, int csqId, String reSkiller, short reskillerType) {
        ScheduleReskillDAO scheduleReskillDAO = getReskillScheduleDAO();
        // All rows built for one bean go to the DAO in a single call, and the int it returns is
        // passed back as the schedule id.
        return scheduleReskillDAO.txAddScheduleReskillEntities(buildReskillScheduleEntities(reskillBean, csqId, reSkiller, reskillerType));
    }

    private List<ScheduleReskillEntity> buildReskillScheduleEntities(ResourceReskillBean reskillBean, int csqId,
            String reSkiller, short reskillerType) {
        // The list holds at most two rows, add first and then remove. With neither time set, it is
        // empty and is still handed to the DAO.
        List<ScheduleReskillEntity> scheduleReskillEntityList = Lists.newArrayListWithExpectedSize(2);
        Optional<Long> mayBeRemoveAt = Optional.fromNullable(reskillBean.getRemoveAt());
        Optional<Long> mayBeAddAt = Optional.fromNullable(reskillBean.getAddAt());
        if (mayBeAddAt.isPresent()) {
            ScheduleReskillEntity resourceReskillAddScheduleEntity = new ScheduleReskillEntity();
            resourceReskillAddScheduleEntity.setResourceloginid(reskillBean.getResourceLoginId());
            // A schedule id of zero or less leaves the entity's id unset. A positive id is copied
            // to both rows; for example, schedule id 7 goes on both the add row and the remove
            // row.
            if(reskillBean.getScheduleId() > 0) {
                resourceReskillAddScheduleEntity.setScheduleId(reskillBean.getScheduleId());
            }
            resourceReskillAddScheduleEntity.setCsqId(csqId);
            resourceReskillAddScheduleEntity.setReSkiller(reSkiller);
            resourceReskillAddScheduleEntity.setScheduleTime(reskillBean.getAddAt());
            // Rows built here, whether added or replacing, are always stored as active.
            resourceReskillAddScheduleEntity.setActive(true);
            resourceReskillAddScheduleEntity.setOperation(ReskillOperationType.AUTO_ADD.getOperationType());
            resourceReskillAddScheduleEntity.setReskillerType(reskillerType);
            scheduleReskillEntityList.add(resourceReskillAddScheduleEntity);
        }
        if (mayBeRemoveAt.isPresent()) {
            ScheduleReskillEntity resourceReskillRemoveScheduleEntity = new ScheduleReskillEntity();
            resourceReskillRemoveScheduleEntity.setResourceloginid(reskillBean.getResourceLoginId());
            if(reskillBean.getScheduleId() > 0) {
                resourceReskillRemoveScheduleEntity.setScheduleId(reskillBean.getScheduleId());
            }
            resourceReskillRemoveScheduleEntity.setCsqId(csqId);
            resourceReskillRemoveScheduleEntity.setReSkiller(reSkiller);
            resourceReskillRemoveScheduleEntity.setScheduleTime(reskillBean.getRemoveAt());
            resourceReskillRemoveScheduleEntity.setActive(true);
            resourceReskillRemoveScheduleEntity.setOperation(ReskillOperationType.AUTO_REMOVE.getOperationType());
            resourceReskillRemoveScheduleEntity.setReskillerType(reskillerType);
            scheduleReskillEntityList.add(resourceReskillRemoveScheduleEntity);
        }
        return scheduleReskillEntityList;
    }
    
    /**
     * Replaces ScheduleReskillEntity records(Add to CSQ and remove from CSQ) for the agent in the scheduler
     * @param reskillBean
     * @param csqId
     * @param reSkiller
     * @return scheduleId
     */
    public int replaceReskillScheduleRecords(ResourceReskillBean reskillBean, int csqId, String reSkiller, short reskillerType) {
        // Rows are built exactly as for an add, so a bean with only one time yields only that one
        // row for the replace call.
        List<ScheduleReskillEntity> scheduleReskillEntityList = buildReskillScheduleEntities(reskillBean, csqId, reSkiller, reskillerType);
        ScheduleReskillDAO scheduleReskillDAO = getReskillScheduleDAO();
        return scheduleReskillDAO.txReplaceScheduleReskillEntities(scheduleReskillEntityList);
    }
    
    /**
     * Updates ScheduleReskillEntity records for the agent to the scheduler
     * @param impactedReskillScheduleEntities
     */
    public void replaceReskillScheduleRecords(Set<ScheduleReskillEntity> impactedReskillScheduleEntities){
        // The set is copied into a list for the DAO, so the list's order follows the set's
        // iteration order.
        List<ScheduleReskillEntity> scheduleReskillEntityList = new ArrayList<ScheduleReskillEntity>(impactedReskillScheduleEntities);
        
        ScheduleReskillDAO scheduleReskillDAO = getReskillScheduleDAO();
        scheduleReskillDAO.txReplaceScheduleReskillEntities(scheduleReskillEntityList);
    }

    /**
     * Returns the list of agent/CSQs to be auto removed
     * @param resourceId
     * @param scheduledBeforeTimeStamp
     * @return
     */
    public List<ScheduleReskillEntity> getReskillScheduleList(String resourceId, long scheduledBeforeTimeStamp) {
        return getReskillScheduleDAO().getScheduleReskillList(resourceId, scheduledBeforeTimeStamp);
    }
    
    /**
     * Returns all auto add/removal records
     * @return
     */
    public List<ScheduleReskillEntity> getAllReskillScheduleRecords(){
        return getReskillScheduleDAO().getAllScheduleReskillList();
    }
    
    /**
     * Return the instance of {@link ScheduleReskillDAO}
     * @return
     */
    private ScheduleReskillDAO getReskillScheduleDAO() {
        // The DAO is fetched by its name string on every call and cast, so a different object
        // registered under that name throws ClassCastException.
        return (ScheduleReskillDAO) Provider.getDAO("ScheduleReskillDAO");
    }
    
    /**
     * Deactivates a reskill schedule entry based on the resource, csq and operation
     * @param resourceId
     * @param csqId
     * @param operation
     */
    public void deActivateReskillScheduleEntry(String resourceId, Integer csqId, short operation) {
        getReskillScheduleDAO().txDeactivateScheduleReskillEntry(resourceId, csqId, operation);
    }
    
    /**
     * Deactivates a reskill schedule entry based on the scheduleId and operation
     * @param scheduleId
     * @param operation
     */
    public void deActivateReskillScheduleEntry(int scheduleId, short operation) {
        getReskillScheduleDAO().txDeactivateScheduleReskillEntry(scheduleId, operation);
    }
    
    /**
     * Returns the scheduleId for a reskill entry based on the resource, csq, operation and time
     * @param resourceId
     * @param csqId
     * @param operation
     * @param scheduleTime
     * @return
     */
    public int getScheduleId(String resourceId, Integer csqId, short operation, long scheduleTime) {
        // Unlike the overload below, this one also passes the schedule time, so callers must give
        // the time the row was stored with.
        return getReskillScheduleDAO().getScheduleId(resourceId, csqId, operation, scheduleTime);
    }
    
    /**
     * Returns the scheduleId for a reskill entry based on the resource, csq and operation
     * @param resourceId
     * @param csqId
     * @param operation
     * @return
     */
    public int getScheduleId(String resourceId, Integer csqId, short operation) {
        return getReskillScheduleDAO().getScheduleId(resourceId, csqId, operation);
    }

    /**
     * Returns all scheduled  agent/CSQs to be auto removed from a CSQ
     * @param csqId
     * @return
     */
    public List<ScheduleReskillEntity> getReskillScheduleListForCsq(int csqId) {
        return getReskillScheduleDAO().getScheduleReskillList(csqId);
    }

    /**
     * Returns all scheduled agent/CSQs to be auto removed from agent
     * @param resourceId
     * @return
     */
    public List<ScheduleReskillEntity> getReskillScheduleList(String resourceId) {
         return getReskillScheduleDAO().getScheduleReskillList(resourceId);
    }
}
