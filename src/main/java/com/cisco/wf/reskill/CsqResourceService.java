/*
 * Adds a resource to a CSQ, or removes it from one, by working out the resource's new skill map
 * and then saving and announcing the change. Adding merges the queue's skills into the resource's
 * current skills, rejects more than 50 skills, then saves, audits the queues before and after, and
 * sends notifications. Removing first tries to revert the audit record that put the resource in
 * the queue and falls back to a minimal-impact strategy. It then writes and cleans up residual
 * skills, saves the new skills and notifies. Both paths return the queues whose membership
 * changed, found by comparing the queue lists before and after.
 */
package com.cisco.wf.reskill;

import com.cisco.config.ConfigNotFoundException;
import com.cisco.log.Log;
import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.ResourceDAO;
import com.cisco.persistence.entities.AuditReSkillEntity;
import com.cisco.persistence.entities.ResourceEntity;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.iaq.AgentData;
import com.cisco.wf.admin.iaq.DBIAQConfiguration;
import com.cisco.wf.admin.iaq.EventServiceDeskData;
import com.cisco.wf.admin.iaq.util.RsrcSkillEvaluator;
import com.cisco.wf.admin.icd.AgentHome;
import com.cisco.wf.audit.Enums;
import com.cisco.wf.audit.util.AuditReSkillUtil;
import com.cisco.wf.reskill.beans.CsqResourceRemoveResult;
import com.cisco.wf.reskill.strategy.AuditRecordReversalStrategy;
import com.cisco.wf.reskill.strategy.MinimalImpactStrategy;
import com.cisco.wf.reskill.utils.CsqResourceServiceDBUtils;
import com.cisco.wf.reskill.utils.CsqResourceServiceUtils;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

/**
 * Service to assign Resource to CSQ. This will evaluate what skills to be
 * assigned to Resource and also restrictions of skills on what all can be
 * added/removed to Resource.
 */

public class CsqResourceService {

	/**
	 * Looks up the CSQ-to-skill-group mappings and which CSQs a skill set qualifies for; the add
	 * and remove paths both find their queue here by skill group id.
	 */
	private ResourceCSQMappingService resourceCsqMappingService;
	private static Log log = AppAdminLog.getLog();
    /**
     * Built for the profile id read from the resource DAO during construction; it saves a resource
     * together with its new skills.
     */
    private AgentHome agentHome;

    /**
     * Builds its own mapping service and loads every CSQ and skill group before the agent home is
     * created, so lookups work right after construction.
     */
    public CsqResourceService() throws SQLException {
    	resourceCsqMappingService = new ResourceCSQMappingService(); 
		resourceCsqMappingService.initAllCsqsAndSkillGroups(); 
    	ResourceDAO resourceDao = (ResourceDAO) Provider.getDAO("ResourceDAO");
    	int profileId = resourceDao.getProfileID();
    	this.agentHome = new AgentHome(profileId);
    }
    
	/**
	 * Uses the given mapping service as it is and loads no CSQs or skill groups into it, so the
	 * caller must supply one that is already filled.
	 */
	public CsqResourceService(ResourceCSQMappingService resourceCsqMappingService) throws SQLException {
		this.resourceCsqMappingService = resourceCsqMappingService; 
    	ResourceDAO resourceDao = (ResourceDAO) Provider.getDAO("ResourceDAO");
    	int profileId = resourceDao.getProfileID();
    	this.agentHome = new AgentHome(profileId);
	}

	/**
	 * Reads the resource by id and saves it with the given skill-to-competence map through the
	 * agent home. addResource passes the merged skills after the change, not just the new ones.
	 */
	public void addSkillsToResource(String resourceId, Map<Integer, Integer> newSkillCompetenceMap) throws Exception{
		log.debug(String.format("CsqResourceService:addSkillsToResource: adding agent %s to CSQ", resourceId));
		ResourceEntity resourceEntity = ((ResourceDAO) Provider.getDAO("ResourceDAO")).readById(resourceId, false);
		Map<Integer, Short> convertedResourceSkillCompetenceMap = new HashMap<>();
		// Each competence is narrowed to a short, which keeps only the low 16 bits, so values must
		// fit in a short; for example {12=5} is saved as {12=(short)5}.
		for (Map.Entry<Integer, Integer> resourceSkillCompetenceEntry : newSkillCompetenceMap.entrySet()) {
			convertedResourceSkillCompetenceMap.put(
					resourceSkillCompetenceEntry.getKey(), resourceSkillCompetenceEntry.getValue().shortValue());
		}

		agentHome.save(resourceEntity, convertedResourceSkillCompetenceMap);
		
		log.debug(String.format("CsqResourceService:addSkillsToResource: Successfully Added agent %s to CSQ", resourceId)); 
	}

	/**
	 * Works out the resource's skills after it leaves a queue. Reverting an audit record is tried
	 * first, when the supervisor reskill that added the resource is on record. If that does not
	 * remove the resource, the minimal-impact strategy runs. When an audit record exists but
	 * minimal impact would still drop the resource from other queues, the record is reverted
	 * regardless of impact.
	 */
	public CsqResourceRemoveResult getAgentSkillsAfterRemoval(
			RemoveResourceParameter parameterObject) throws SQLException {
		String resourceLoginId = parameterObject.getResourceLoginId();
		CSQSkillGroupMappingBean queueToBeRemovedFrom = parameterObject
				.getQueueToBeRemovedFrom();
		List<CSQSkillGroupMappingBean> agentCsqs = parameterObject
				.getAgentCsqs();
		// Default result for this queue, not yet marked removed; it stays that way when no audit
		// record is found, which sends control to the minimal-impact path.
		CsqResourceRemoveResult csqResourceRemoveResult = new CsqResourceRemoveResult(
				resourceLoginId, queueToBeRemovedFrom.getCsqId());

		log.debug(String
				.format("Remove Resource %s from csq %s & agent is part of csqs %s",
						resourceLoginId, queueToBeRemovedFrom.getCsqName(),
						agentCsqs));

		log.debug(String
				.format("Reading the audit record for the agent %s added to csq %s by a supervisor through resource modification operation",
						resourceLoginId, queueToBeRemovedFrom.getCsqName()));

		// Absent means no supervisor reskill into this queue was recorded for the resource, so
		// reverting is not possible.
		Optional<AuditReSkillEntity> mayBeAuditRecord = CsqResourceServiceDBUtils
				.readAuditRecordForRevertingSkills(queueToBeRemovedFrom,
						resourceLoginId);
		if (mayBeAuditRecord.isPresent()) {
			log.debug(String
					.format("Found the audit record for the agent %s added to csq %s by a supervisor through resource modification operation",
							resourceLoginId, queueToBeRemovedFrom.getCsqName()));

			log.debug(String
					.format("Using AuditRecord Reversal Strategy to remove the resource %s from csq %s",
							resourceLoginId, queueToBeRemovedFrom.getCsqName()));
			csqResourceRemoveResult = new AuditRecordReversalStrategy(
					parameterObject, mayBeAuditRecord.get()).removeResource();
		}
		// The reversal result is returned only if it actually removed the resource; otherwise the
		// minimal-impact strategy replaces it.
		if (csqResourceRemoveResult.isRemoved()) {
			return csqResourceRemoveResult;
		} else {
			log.debug(String
					.format("Using Minimal Impact Strategy to remove the resource %s from csq %s",
							resourceLoginId, queueToBeRemovedFrom.getCsqName()));
			
			// read all configured skills. This is needed for deciding strategy
			Map<Integer, String> skillNamesMap = CsqResourceServiceDBUtils.getAllSkillsConfigured(); 
			// The optional audit record is passed in even when it is absent, so the strategy can
			// see both cases.
			csqResourceRemoveResult = new MinimalImpactStrategy(skillNamesMap,
					parameterObject, mayBeAuditRecord).removeResource();
			if (mayBeAuditRecord.isPresent()) {
				// Queues the resource would still belong to with the skills chosen by minimal
				// impact.
				List<CSQSkillGroupMappingBean> updatedCsqs = CsqResourceServiceUtils
						.findAgentCsqs(
								csqResourceRemoveResult.getUpdatedSkills(),
								parameterObject.getAgentCsqs());
				// The list before removal includes the target queue, so size minus one is how many
				// queues should remain. Example: in 4 queues the resource should keep 3; if only 2
				// remain, minimal impact also drops another queue.
				if (updatedCsqs.size() < (agentCsqs.size() - 1)) {
					// Minimal impact would still drop the agent from more than
					// one csq, so fall back to reverting the audit record.
					log.debug("Agent will be removed from multiple csqs even when Minimal Impact Strategy is applied. Hence, going ahead with reverting audit record.");
					csqResourceRemoveResult = new AuditRecordReversalStrategy(
							parameterObject, mayBeAuditRecord.get())
							.removeResourceIgnoringImpact();
				}
			}
		}
		return csqResourceRemoveResult;
	}

	/**
	 * Removes the resource from the queue of the given skill group and stores the outcome. It
	 * works out the new skills, writes and cleans up residual-skill audit records, saves the agent
	 * and notifies, then returns the queues the resource left. Throws a RuntimeException when no
	 * strategy removed the resource or when it cannot be read back.
	 */
	@SuppressWarnings("unchecked")
	public List<CSQSkillGroupMappingBean> removeResource(
			AgentData oldAgentData, int skillGroupId,
			Enums.AuditReSkillerType reskillerType, String invokingUser)
			throws SQLException, ConfigNotFoundException {
		String resourceLoginId = oldAgentData.getUserID();
		CSQSkillGroupMappingBean queueToBeRemovedFrom = this.resourceCsqMappingService.getCsqSkillGroupMappingBean(skillGroupId);
		List<CSQSkillGroupMappingBean> agentCsqs = this.resourceCsqMappingService
				.getAllCSQsAgentBelongsTo(oldAgentData);
		// Current skill id to competence map; every strategy starts from it.
		Map<Integer, Integer> agentSkillsMap = new RsrcSkillEvaluator()
				.getSkillsMap(oldAgentData);
		
		// Skill names are needed later to save the agent with its updated skills.
		Map<Integer, String> skillNamesMap = CsqResourceServiceDBUtils.getAllSkillsConfigured();

		RemoveResourceParameter parameterObject = new RemoveResourceParameter(
				resourceLoginId, agentSkillsMap, queueToBeRemovedFrom,
				agentCsqs);
		CsqResourceRemoveResult csqResourceRemoveResult = this
				.getAgentSkillsAfterRemoval(parameterObject);
		if (!csqResourceRemoveResult.isRemoved()) {
			log.debug(String.format(
					"Resource %s not removed from csq %s. This cannot happen irrespective of strategy used above ",
					resourceLoginId, queueToBeRemovedFrom.getCsqName()));
			throw new RuntimeException(String.format(
					"Failed to remove resource %s from csq %s", resourceLoginId,
					queueToBeRemovedFrom.getCsqName()));
		}
		log.debug(String.format("Resource %s is removed from csq %s ",
				resourceLoginId, queueToBeRemovedFrom.getCsqName()));

		// Reads the resource again; this copy, not oldAgentData, is saved with the new skills and
		// sent as the new state in the update notification.
		Optional<AgentData> mayBenewAgentData = CsqResourceServiceDBUtils.readResource(resourceLoginId);
		if (!mayBenewAgentData.isPresent()) {
			log.debug(String.format("Resource not found in database %s",
					resourceLoginId));
			throw new RuntimeException(String.format(
					"Resource not found in database %s", resourceLoginId));
		}
		
		log.debug(String.format("Residual skills is %s.",
				csqResourceRemoveResult.getResidualSkills()));
		// Residual-skill audit records are written only when the strategy left some.
		if (CollectionUtils.isNotEmpty(csqResourceRemoveResult
				.getResidualSkills())) {
			log.debug("Found some residual skills.. Persisting..");
			CsqResourceServiceDBUtils.writeAuditResidualSkillsRecords(csqResourceRemoveResult
					.getResidualSkills());
		}
		// Queues still matched by the updated skills. These are computed before cleanup, then
		// passed to cleanup and used for the final comparison.
		List<CSQSkillGroupMappingBean> agentCsqsAfterRemove = CsqResourceServiceUtils
				.findAgentCsqs(csqResourceRemoveResult.getUpdatedSkills(),
						parameterObject.getAgentCsqs());
		
		// Delete residual skills
		csqResourceRemoveResult = CsqResourceServiceDBUtils.cleanupResidualSkills(resourceLoginId, 
				csqResourceRemoveResult, agentCsqsAfterRemove);
		
		// The skills saved here come from the result that cleanup returns, so cleanup has to run
		// before the save.
		AgentData newAgentData = mayBenewAgentData.get();
		CsqResourceServiceDBUtils.saveAgentWithUpdatedSkills(newAgentData,
				csqResourceRemoveResult.getUpdatedSkills(), skillNamesMap);
		
		String supervisorId = invokingUser;
		ResourceNotificationService notificationService = new ResourceNotificationService(
				DBIAQConfiguration.getInstance(), supervisorId, reskillerType);
		// Send notifications
		notificationService.notifyUpdate(newAgentData, oldAgentData);
		List<CSQSkillGroupMappingBean> agentCsqsBeforeRemove = parameterObject
				.getAgentCsqs();
		// Queues the resource belonged to before the removal and has now left; the target queue is
		// normally among them.
		return findCsqsAgentRemovedFrom(agentCsqsBeforeRemove,
				agentCsqsAfterRemove);
	}

	/**
	 * Adds the resource to the queue of the given skill group by merging that queue's skill
	 * competence levels into the resource's skills. Queue membership before and after is worked
	 * out from the two skill maps before anything is saved. The merged set is then checked against
	 * the 50-skill limit, saved, audited and announced. Returns the ids of queues the resource
	 * newly matches, which can include queues other than the target.
	 */
	public List<Integer> addResource(AgentData oldAgentData, int skillGroupId, Enums.AuditReSkillerType reskillerType, String invokingUser) throws Exception{
		String resourceLoginId = oldAgentData.getUserID();

		CSQSkillGroupMappingBean csqSkillGroupMappingBean = resourceCsqMappingService.getCsqSkillGroupMappingBean(skillGroupId);
		Map<Integer, Integer> beforeSkills = new RsrcSkillEvaluator().getSkillsMap(oldAgentData);
		// Merged skill map; the queue's own skill competence map supplies the skills and levels to
		// add.
		Map<Integer, Integer> afterSkills = CsqResourceServiceUtils.updateResourceSkillsToBeAddedToCsq(beforeSkills, csqSkillGroupMappingBean.getSkillCompetenceLevelMap());
		
		//Step 1: Retrieve list of CSQ before skill update
		Map<Integer, String> beforeCsqs = resourceCsqMappingService.getCSQsForResource(resourceLoginId, beforeSkills);
		//Step 2: Retrieve list of CSQ after skill update
		Map<Integer, String> afterCsqs = resourceCsqMappingService.getCSQsForResource(resourceLoginId, afterSkills);
		
		//Skill limit 50 check
        if (afterSkills.size() > 50) {
            // The check runs on the merged map before any save, so a request over the limit leaves
            // the resource unchanged. For example, 48 current skills plus 3 different new ones
            // gives 51 and throws MAX_SKILL_ERROR.
            String errMsg = MessageFormat.format("Unable to assign the skill(s). A maximum of {0} skills can be assigned.", 50);
            log.debug(String.format("addResource() : Resource %s can not be added to CSQ: %s",resourceLoginId, errMsg));
            throw new ReskillException("MAX_SKILL_ERROR", errMsg);
        }

        // Step 3: Assign skill to agent
        addSkillsToResource(resourceLoginId, afterSkills);
        
        // Empty lists passed to convertToEventServiceDeskDataCSQ along with the two queue maps;
        // the audit, the notifications and the returned list all read them afterwards.
        List<EventServiceDeskData> csqListBefore = new ArrayList<EventServiceDeskData>();
        List<EventServiceDeskData> csqListAfter = new ArrayList<EventServiceDeskData>();
        
        //get the instance of ResourceNotificationService
        String supervisorId = invokingUser;
		ResourceNotificationService notificationService = new ResourceNotificationService(DBIAQConfiguration.getInstance(),supervisorId,reskillerType);
		
		// Step 5: Notify ES and Audit
        // Prepare lists for event service
        notificationService.convertToEventServiceDeskDataCSQ(beforeCsqs, afterCsqs, csqListBefore, csqListAfter);
        // Prepare Audit for resource reskill event
        PostResourceReskillProcessor postResourceReskillProcessor = new PostResourceReskillProcessor();
        // The audit receives both skill maps and both queue lists, so it has to run after the
        // conversion above.
        postResourceReskillProcessor.postProcessOnResourceReSkill(csqListBefore, csqListAfter, beforeSkills, afterSkills, resourceLoginId, reskillerType, invokingUser);

		// Step 6: Notify ES
		notificationService.addResourcesToBeNotified(resourceLoginId, csqListBefore, csqListAfter);
		// Ids of non-voice queues from the after-list, which go along with the route and queue
		// notification.
		List<Integer> chatCsqIds = notificationService.identifyNonVoiceCsqs(csqListAfter);
		notificationService.notifyRouteAndQueue(resourceLoginId, csqListBefore, csqListAfter, chatCsqIds);
		 
		// Step 7: Notify IMs about Resource Update
		notificationService.notifyUpdateToRMCM();
        
        log.debug("CsqResourceService:addResource() - Done notify rmcm and RnQ for Resource " + resourceLoginId);
        
        return findCsqsAgentAddedTo(csqListBefore, csqListAfter);
	}
	
	/**
	 * Queues in the before-list but not in the after-list. removeAll matches on the bean's equals
	 * and drops every matching copy.
	 */
	private List<CSQSkillGroupMappingBean> findCsqsAgentRemovedFrom(
			List<CSQSkillGroupMappingBean> agentCsqsBeforeRemove,
			List<CSQSkillGroupMappingBean> agentCsqsAfterRemove) {

		List<CSQSkillGroupMappingBean> csqsAgentRemovedFrom = Lists
				.newArrayList();
		csqsAgentRemovedFrom.addAll(agentCsqsBeforeRemove);
		csqsAgentRemovedFrom.removeAll(agentCsqsAfterRemove);
		return csqsAgentRemovedFrom;
	}

	/**
	 * find csqs agent added to on supervisor triggered resource reskill
	 * operation
	 * 
	 * @param beforeCsqs
	 * @param afterCsqs
	 * @return List<Integer> queueIds
	 */
	private List<Integer> findCsqsAgentAddedTo(
			List<EventServiceDeskData> beforeCsqs,
			List<EventServiceDeskData> afterCsqs) {
		// Both lists are reduced to CSQ ids before the queues the resource was added to are taken
		// from them.
		List<Integer> csqListBefore = AuditReSkillUtil
				.transformToListOfCsqIds(beforeCsqs);
		List<Integer> csqListAfter = AuditReSkillUtil
				.transformToListOfCsqIds(afterCsqs);
		return AuditReSkillUtil.getCsqsAdded(csqListBefore, csqListAfter);
	}
	
	/**
	 * True when the resource's current skills meet what the mapping bean of the given skill group
	 * requires; nothing is changed or saved.
	 */
	public boolean validateResourcePartofCsq(AgentData agent, int skillGroupId) {
		CSQSkillGroupMappingBean csqSkillGroupMapping = resourceCsqMappingService.getCsqSkillGroupMappingBean(skillGroupId);
		RsrcSkillEvaluator rsrcSkillEvaluator = new RsrcSkillEvaluator();
		Map<Integer, Integer> agentSkillsMap = rsrcSkillEvaluator.getSkillsMap(agent);
		return csqSkillGroupMapping.isResourcePartOfCsq(agentSkillsMap);
	}
}
