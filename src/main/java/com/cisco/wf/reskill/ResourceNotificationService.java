/*
 * Works out which CSQs (EventServiceDeskData) a resource belongs to before and after an edit, then
 * sends change notifications to the remote resource manager, the routing-and-queuing topic, CUIC
 * and the team subsystems. The constructor loads the configuration data once, into an array and
 * into an id-keyed map. notifyUpdate handles one resource from start to finish. For batching,
 * addResourcesToBeNotified collects logins and CSQ ids in two shared sets, and notifyUpdateToRMCM
 * flushes them in one call and clears them. A CSQ counts as notifiable when it was gained or lost,
 * or when it was kept and its selection criteria is skill-based.
 */
package com.cisco.wf.reskill;

import com.cisco.log.Log;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.iaq.AgentData;
import com.cisco.wf.admin.iaq.DBIAQConfiguration;
import com.cisco.wf.admin.iaq.EventServiceDeskData;
import com.cisco.wf.admin.iaq.GenericIAQData;
import com.cisco.wf.admin.iaq.RoutingType;
import com.cisco.wf.admin.iaq.util.NotifyRemoteRsrcMgr;
import com.cisco.wf.admin.iaq.util.RsrcSkillEvaluator;
import com.cisco.wf.admin.iaq.util.jms.NotifyRoutingandQueuingTopic;
import com.cisco.wf.admin.iaq.util.jms.event.NotificationType;
import com.cisco.wf.audit.Enums;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;

public class ResourceNotificationService  {

    /**
     * Queue type codes compared against getQueueType, together with the routing type, to recognise
     * non-voice CSQs.
     */
    private static final short EMAIL_CSQ_TYPE = 1;
    private static final short CHAT_CSQ_TYPE = 2;
    
    DBIAQConfiguration dbiaqConfig;

    private static Log log = AppAdminLog.getLog();

    Enums.AuditReSkillerType reSkillerType;
    String invokingUser;
    EventServiceDeskData[]  genList;
    /**
     * Maps CSQ id to its data; convertToEventServiceDeskDataCSQ uses it to turn id maps into
     * lists.
     */
    Map<Integer, EventServiceDeskData> genericIAQMap;
    /**
     * Pending batch state. The sets drop repeated logins and CSQ ids across calls until
     * notifyUpdateToRMCM clears them.
     */
    Set<String> resourceEntityArray = new HashSet<String>();
    Set<Integer> allCsqIdsArray = new HashSet<Integer>();
    
    public ResourceNotificationService(DBIAQConfiguration dbiaqConfig, String invokingUser, Enums.AuditReSkillerType reSkillerType) throws SQLException {
      this.dbiaqConfig = dbiaqConfig;
      this.invokingUser = invokingUser;
      this.reSkillerType = reSkillerType;
      // Each element is cast to EventServiceDeskData. If the result is null, genList stays null
      // and the map stays empty.
      GenericIAQData[] genericIAQList = dbiaqConfig.getAllData( 1 );
      if (genericIAQList != null) {
      genList = new EventServiceDeskData[genericIAQList.length];
        for (int i = 0; i < genericIAQList.length; i++) {
          genList[i] = (EventServiceDeskData) genericIAQList[i];
        }
      }
      genericIAQMap = new HashMap<Integer, EventServiceDeskData>(genList != null ? genList.length : 0);
      if (genList != null) {
        for (EventServiceDeskData iaqData : genList) {
          genericIAQMap.put(iaqData.getID(), iaqData);
        }
      }
    }

    /**
     * Steps run in this order: before/after CSQ lists, reskill post-processing, RmCm and
     * routing-and-queuing notices, CUIC, and team notices only when the team id changed. On a team
     * change notifyAgentAddToCuic therefore runs twice.
     */
    public void notifyUpdate(AgentData resourceEntity, AgentData oldResourceEntity) throws SQLException {
      String resourceLoginId = resourceEntity.getUserID();
      int previousteamId = oldResourceEntity.getAssignedTeamID();

        RsrcSkillEvaluator rsrcSkillEvaluator = new RsrcSkillEvaluator();
      List<EventServiceDeskData> listBefore = new ArrayList<EventServiceDeskData>();
      List<EventServiceDeskData> listAfter = new ArrayList<EventServiceDeskData>();
      computeCsqListChanges(resourceEntity, oldResourceEntity, rsrcSkillEvaluator, listBefore, listAfter);

      Map<Integer, Integer> skillBefore = rsrcSkillEvaluator.getSkillsMap(oldResourceEntity);
      Map<Integer, Integer> skillAfter = rsrcSkillEvaluator.getSkillsMap(resourceEntity);;
      PostResourceReskillProcessor postResourceReskillProcessor = new PostResourceReskillProcessor();
      postResourceReskillProcessor.postProcessOnResourceReSkill(listBefore, listAfter, skillBefore, skillAfter, resourceLoginId, reSkillerType, invokingUser);

      // compute the esd list which got changed it may be added or removed
      List<EventServiceDeskData> notifiableEsdsList = getNotifiableEsds(listBefore, listAfter);
      // convert the esd list to arr of ids for rmcm notification
      int[] allCsqIds = getAllCsqIds(notifiableEsdsList);
      // compute edp csq ids for routeandQueu Subsystem
      List<Integer> chatCsqIds = identifyNonVoiceCsqs(notifiableEsdsList);

      // notofy to rmcm and route and queue subsystem
      notifyRmCm(new String [] {resourceLoginId}, allCsqIds);
      // The notifiable list is passed as listBefore, so the non-voice check covers changed CSQs
      // plus the CSQs held after the edit.
      notifyRouteAndQueue(resourceLoginId, notifiableEsdsList, listAfter, chatCsqIds);

      dbiaqConfig.notifyAgentAddToCuic(resourceEntity.getAssignedTeamID(), previousteamId);

      if (oldResourceEntity.getAssignedTeamID() != resourceEntity.getAssignedTeamID()) {
        notifySubsytemsOnTeamChange(resourceEntity, oldResourceEntity);
      }
    }
    
    public void notifyUpdateToRMCM() {
      log.debug("ResourceNotificationService:notifyUpdate notifyRmCm allCsqIdsArray: " + allCsqIdsArray + " resourceEntityArray: " + resourceEntityArray);
      // With nothing pending, no notification is sent.
      if(resourceEntityArray.size() == 0) {
        return;
      }
      
      Object[] objArr = resourceEntityArray.toArray(); 
      String[] rsrcs  = new String[objArr.length];
      // Copies the set's elements into a typed String array; the order follows set iteration and
      // is unspecified.
      System.arraycopy( objArr, 0, rsrcs, 0, objArr.length );
    
      objArr = allCsqIdsArray.toArray();
      Integer[] csqs  = new Integer[objArr.length];
      System.arraycopy( objArr, 0, csqs, 0, objArr.length );
      
      log.debug("ResourceNotificationService:notifyUpdate notifyRmCm rsrcs: " + Arrays.toString(rsrcs) + " csqs: " + Arrays.toString(csqs));
      // toPrimitive unboxes the collected CSQ ids for the int-array API.
      notifyRmCm(rsrcs, ArrayUtils.toPrimitive(csqs)); 
      
      // Cleared only after notifyRmCm returns, so if it throws the pending entries stay for the
      // next flush.
      resourceEntityArray.clear();
      allCsqIdsArray.clear();
    }
    
    public void addResourcesToBeNotified(String resourceLoginId, List<EventServiceDeskData> listBefore, List<EventServiceDeskData> listAfter) {
      List<EventServiceDeskData> notifiableListBefore = new ArrayList<EventServiceDeskData>(listBefore);
      List<EventServiceDeskData> notifiableListAfter = new ArrayList<EventServiceDeskData>(listAfter); 
      List<EventServiceDeskData> notifiableEsdsList = getNotifiableEsds(notifiableListBefore, notifiableListAfter);
      int[] allCsqIds = getAllCsqIds(notifiableEsdsList);
      Integer[] csqlist = ArrayUtils.toObject(allCsqIds);      
      // Adds this resource's notifiable CSQ ids to the batch; ids already present from other
      // resources are not duplicated.
      allCsqIdsArray.addAll(Arrays.asList(csqlist));
      resourceEntityArray.add(resourceLoginId);
      
      log.debug("ResourceNotificationService:notifyUpdate notifyRmCm allCsqIdsArray: " + allCsqIdsArray + " resourceEntityArray: " + resourceEntityArray);
    }

    private void computeCsqListChanges(AgentData resourceEntity, AgentData oldResourceEntity, RsrcSkillEvaluator rsrcSkillEvaluator, List<EventServiceDeskData> listBefore, List<EventServiceDeskData> listAfter) throws SQLException {
      EventServiceDeskData[] rsrcESDListBefore = new EventServiceDeskData[0];
      EventServiceDeskData[] rsrcESDListAfter = new EventServiceDeskData[0];

      EventServiceDeskData[] esdList = null;
      if(genList != null) {
        // Gives the evaluator a copy of genList rather than the shared array.
        esdList = new EventServiceDeskData[genList.length];
        for(int i = 0; i < genList.length; i++ ) {
          esdList[i] = genList[i]; 
        }
      }

      // With no configuration data, both result lists stay empty.
      if(esdList != null) {
        rsrcESDListBefore = rsrcSkillEvaluator.getAssociatedCSQs(esdList, oldResourceEntity);
        rsrcESDListAfter = rsrcSkillEvaluator.getAssociatedCSQs(esdList, resourceEntity);
      }

      for(EventServiceDeskData eventServiceDeskData : rsrcESDListBefore ) {
        listBefore.add(eventServiceDeskData);
      }

      for(EventServiceDeskData eventServiceDeskData : rsrcESDListAfter ) {
        listAfter.add(eventServiceDeskData);
      }

    }

    /**
     * Each id is looked up in genericIAQMap; an id missing from that map adds null to the list.
     */
    public void convertToEventServiceDeskDataCSQ(Map<Integer, String> currentCSQMap, Map<Integer, String> updatedCSQMap, List<EventServiceDeskData> listBefore, List<EventServiceDeskData> listAfter) {
      for (int csqId : currentCSQMap.keySet()) {
        listBefore.add(genericIAQMap.get(csqId));
      }

      for (int csqId : updatedCSQMap.keySet()) {
        listAfter.add(genericIAQMap.get(csqId));

      }
    }

    public List<Integer> identifyNonVoiceCsqs(List<EventServiceDeskData> listBefore) {
      List<Integer> chatCsqIds = new ArrayList<Integer>();
      if (listBefore.size() > 0) {
        for (EventServiceDeskData esdData : listBefore) {
          // Chat queues with interactive routing and email queues with non-interactive routing
          // count; a chat queue with non-interactive routing does not.
          if ((esdData.getQueueType() == CHAT_CSQ_TYPE && RoutingType.INTERACTIVE.getRoutingType().equals(esdData.getRoutingType()))
              || (esdData.getQueueType() == EMAIL_CSQ_TYPE && RoutingType.NONINTERACTIVE.getRoutingType().equals(esdData.getRoutingType()))) {
            chatCsqIds.add(esdData.getID());
          }
        }
      }
      return chatCsqIds;
    }

    /**
     * Returns ids in list order; an empty list gives a zero-length array.
     */
    private int[] getAllCsqIds(List<EventServiceDeskData> listBefore) {
      int[] allCsqIds = new int[0];

      if (listBefore.size() > 0) {
        allCsqIds = new int[listBefore.size()];
        int count = 0;
        for (EventServiceDeskData esdData : listBefore) {
          allCsqIds[count++] = esdData.getID();
        }
      }
      return allCsqIds;
    }

    private void notifySubsytemsOnTeamChange(AgentData resourceEntity, AgentData oldResourceEntity) {

      List<String> agentIds = new ArrayList<String>(1);
      agentIds.add(resourceEntity.getUserID());
      log.debug("ResourceNotificationService:notifySubsytemsOnTeamChange resourceEntity.getUserID() :  " +resourceEntity.getUserID());
      log.debug("ResourceNotificationService:notifySubsytemsOnTeamChange resourceEntity.getAssignedTeamName(): " +resourceEntity.getAssignedTeamName());
      log.debug("ResourceNotificationService:notifySubsytemsOnTeamChange oldResourceEntity.getUserID():  " + oldResourceEntity.getUserID());
      log.debug("ResourceNotificationService:notifySubsytemsOnTeamChange oldResourceEntity.getAssignedTeamName():  " + oldResourceEntity.getAssignedTeamName());
      log.debug("ResourceNotificationService:notifySubsytemsOnTeamChange cuic, new team id::  " + resourceEntity.getAssignedTeamID());
      log.debug("ResourceNotificationService:notifySubsytemsOnTeamChange cuic, old team id:  " + oldResourceEntity.getAssignedTeamID());

      // The new team id goes first and the old team id second.
      dbiaqConfig.notifyAgentAddToCuic(resourceEntity.getAssignedTeamID(), oldResourceEntity.getAssignedTeamID());

      dbiaqConfig.notifyResourceAssignForTeam(agentIds, resourceEntity.getAssignedTeamName());
      dbiaqConfig.notifyResourceUnAssignForTeam(agentIds, oldResourceEntity.getAssignedTeamName());

      // Both the new team and the old team receive an UPDATE notification.
      NotifyRoutingandQueuingTopic.notifyTeamChange(NotificationType.UPDATE, resourceEntity.getAssignedTeamID(), false, false, false, true, false, null);
      NotifyRoutingandQueuingTopic.notifyTeamChange(NotificationType.UPDATE, oldResourceEntity.getAssignedTeamID(), false, false, false, true, false, null);
    }

    /**
     * Example: before {A,B}, after {B,C}, where B uses a criteria outside the skill-based set. The
     * list starts as [A,B], B is removed and C is added, giving [A,C]. If B used "Most Skilled",
     * the result is [A,B,C]. A null criteria on a kept CSQ throws NullPointerException.
     */
    private List<EventServiceDeskData> getNotifiableEsds(List<EventServiceDeskData> notifiableListBefore, List<EventServiceDeskData> notifiableListAfter) {
      List<EventServiceDeskData> notifiableEsdsList = new ArrayList<EventServiceDeskData>(notifiableListBefore);

      for(EventServiceDeskData esdData :  notifiableListAfter) {
        boolean esdExists = isEsdDataExists(notifiableListBefore, esdData);

        if(esdExists) {
          String selectionCriteria = esdData.getResourceSelectionCriteria();

          if(!(selectionCriteria.equals("Most Skilled") || selectionCriteria.equals("Most Skilled by Weight")
              || selectionCriteria.equals("Least Skilled by Weight") || selectionCriteria.equals("Most Skilled by Order")
              || selectionCriteria.equals("Least Skilled by Order") || selectionCriteria.equals("Least Skilled"))) {
            // List.remove matches by equals against the entries copied from the before list,
            // whereas the existence check matched by id.
            notifiableEsdsList.remove(esdData);
          }


        }
        else {
          notifiableEsdsList.add(esdData);                
        }
      }
      return notifiableEsdsList;
    }

    /**
     * Matches by getID, not equals; a null list or null item returns false.
     */
    private boolean isEsdDataExists(List<EventServiceDeskData> esdList, EventServiceDeskData esdData) {
      boolean exists = false;
      if(esdList != null && esdData != null ) {
        for(EventServiceDeskData eventServiceDeskData : esdList) {

          if(eventServiceDeskData.getID() == esdData.getID()) {
            exists = true;
            break;
          }
        }
      }

      return exists;
    }

    private void notifyRmCm(String[] resourceEntityArray, int[] allCsqIds) {
      // Sends the CSQ update first, then a resource change notice with type code 2 and no id
      // change.
      NotifyRemoteRsrcMgr.notifyUpdateCSDs(allCsqIds, resourceEntityArray);
      boolean resouceIdChange = false;
      NotifyRemoteRsrcMgr.notifyResourceChange(2, resourceEntityArray, resouceIdChange);
    }

    /**
     * Builds the union of both lists in a HashSet; removeAll and the set rely on equals. Routing
     * and queuing is notified only if some CSQ in the union is non-voice, and chatCsqIds is passed
     * through unchanged.
     */
    public void notifyRouteAndQueue(String resourceLoginId, List<EventServiceDeskData> listBefore, List<EventServiceDeskData> listAfter, List<Integer> chatCsqIds) {
      boolean isChatAgent = false;      
      
      Set<EventServiceDeskData> csqList = new HashSet<EventServiceDeskData>();
      List<EventServiceDeskData> clonedListAfter = new ArrayList<EventServiceDeskData>(listAfter);
      clonedListAfter.removeAll(listBefore);
      csqList.addAll(listBefore);
      csqList.addAll(clonedListAfter);

      for(EventServiceDeskData eventServiceDeskData : csqList) {

        if ((eventServiceDeskData.getQueueType() == CHAT_CSQ_TYPE && RoutingType.INTERACTIVE.getRoutingType().equals(eventServiceDeskData.getRoutingType()))
            || (eventServiceDeskData.getQueueType() == EMAIL_CSQ_TYPE && RoutingType.NONINTERACTIVE.getRoutingType().equals(eventServiceDeskData.getRoutingType()))) {
          isChatAgent = true;
          log.debug("Found this csq as NonVoice CSQ Type");
          // One non-voice CSQ is enough, so the scan stops here.
          break;
        }
      }

      if(isChatAgent) {
        log.debug("ResourceNotificationService.notifyResourceChange - update resource:"+resourceLoginId);
        NotifyRoutingandQueuingTopic.notifyResourceChange (NotificationType.UPDATE, resourceLoginId, false, chatCsqIds);
      }
      else {
        log.debug("ResourceNotificationService.notifyResourceChange - update resource with id: "+resourceLoginId+" not a chat Agent. Not sending notificaiton to RouteAndQueueSubsystem.");
      }
    }

}
