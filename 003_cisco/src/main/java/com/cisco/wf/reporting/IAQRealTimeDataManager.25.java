package com.cisco.wf.reporting;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.admin.iaq.CsqType;
import com.cisco.wf.reporting.jms.AgentCSQStatsJMSWrapper;
import com.cisco.wf.reporting.jms.RTRJMSOperationType;
import com.cisco.wf.reporting.jms.RealTimeReportJMSTopicNotifier;
import com.cisco.wf.reporting.jms.VoiceIAQStatsClientJMSWraper;
import com.cisco.wf.reporting.util.JsonSerializer;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.EsdEvent;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.EsdModifiedEvent;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcAddedEvent;
import com.cisco.wf.subsystems.events.RsrcDeletedEvent;
import com.cisco.wf.subsystems.events.RsrcEvent;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.events.RsrcModifiedEvent;
import com.cisco.wf.subsystems.events.RsrcsAddedEvent;
import com.cisco.wf.subsystems.events.RsrcsDeletedEvent;
import com.cisco.wf.subsystems.events.RsrcsModifiedEvent;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <pre>
 * Purpose: Manages all of the data necessary to report the real-time data
 * that the RTR Server sends to interested clients by wrapping data structures
 * for IAQ data.
 * </pre>
 */
@SuppressWarnings("PMD")
public final class IAQRealTimeDataManager
    implements Runnable, ContactListener, EsdListener, RsrcListener, OutboundListener, LogLevels,
    LogRealTimeFailures, Mnemonics, DataStructureMonitor
{
  // These are the three main IAQ data structures that hold real-time contact, ESD, and Agent (resource)
  // data.

  // Maps ESD IDs to IAQ-ESD instances.
  private Map<Integer, EsdIAQStats> esdIAQTable = new ConcurrentHashMap<>();

  //Maps resource IDs to the correlated IAQ-resource data instance that wraps Agent by ID
  private Map<String, ResourceIAQStats> resourceIAQMap = new ConcurrentHashMap<>();

  // Maps contact IDs to ContactIAQStats instances
  private Map<Integer, ContactIAQStats> contactIAQTable = new ConcurrentHashMap<>();

  /**
   * Every handler logs through this, so it must be assigned before any event is delivered.
   */
  private static Log rtdmLog = null;

  /**
   * Used when a CSQ is deleted to drop its live data client.
   */
  private LDMsgPublishStrategy liveDataStrategy;

  /**
   * Only resources whose ESD list contains esdId are published. With remove set, the ESD is also
   * dropped from each such resource's list.
   */
  private void publishDeleteOfCSQforResources(Vector resourceIds, List<AgentVoiceCSQNameStats> agentVoiceCSQNames, boolean remove, int esdId)
  {
    for (int i = 0; i < resourceIds.size(); i++)
    {
      ResourceIAQStats rIAQStats =  resourceIAQMap.get(resourceIds.elementAt(i));

      if(rIAQStats != null){
        if(rtdmLog.isEnabled(XDEBUG5))
          rtdmLog.debug(XDEBUG5, "LiveData: publishDeleteOfCSQforResources rIAQStats.getEsdList(): " +
              rIAQStats.getEsdList());

        if(rIAQStats.getEsdList().contains(esdId)){
          boolean resourceCheck = isResourceLoggedIn(rIAQStats.getResourceId());
          publishVoiceCSQDetails(rIAQStats, agentVoiceCSQNames, RTRJMSOperationType.DELETE.getOperation(), resourceCheck);
          if (remove) {
            rIAQStats.removeEsdFromList(esdId);
          }
        }
      }
    }
  }

  /**
   * Only logged-in resources that still hold this ESD get an UPDATE.
   */
  private void publishUpdateOfCSQforResources(Vector resourceIds, int esdIdInt)
  {
    for (int i = 0; i < resourceIds.size(); i++)
    {
      ResourceIAQStats rIAQStats =  resourceIAQMap.get(resourceIds.elementAt(i));
      if(rIAQStats != null){
        if(rIAQStats.getEsdList().contains(esdIdInt) && isResourceLoggedIn(rIAQStats.getResourceId())){
          boolean resourceCheck = isResourceLoggedIn(rIAQStats.getResourceId());
          publishVoiceCSQDetails(rIAQStats, getVoiceCSQName(esdIdInt), RTRJMSOperationType.UPDATE.getOperation(), resourceCheck);
        }
      }
    }
  }

  private void publishDeleteOfCSQ(EsdIAQStats esdIAQStats)
  {
    publishDeleteCSQ(esdIAQStats, esdIAQStats.getEsdName());

    // The agent-CSQ DELETE is sent only when the CSQ has resources.
    if (esdIAQStats.getResourceIds() != null && esdIAQStats.getResourceIds().size() > 0){
      publishDeleteAgentCSQ(esdIAQStats, esdIAQStats.getEsdName());
    }
  }

  private void handleRenameOfCSQ(EsdIAQStats esdIAQStats, String newCsqName)
  {
    if(rtdmLog.isEnabled(XDEBUG5))
      rtdmLog.debug(XDEBUG5, "LiveData: handleRenameOfCSQ - ESD oldName: " + esdIAQStats.getEsdName() +
                    ", newCsqName: " + newCsqName);

    // The order matters. Clients first get DELETEs under the old name, then the name is replaced,
    // then UPDATEs go out under the new name.
    publishDeleteOfCSQ(esdIAQStats);
    // Fetched while the old name is still set on the stats.
    List<AgentVoiceCSQNameStats> agentVoiceCSQNames = getVoiceCSQName(esdIAQStats.getEsdId());
    // The remove flag is false because a rename keeps every resource assigned to this ESD.
    publishDeleteOfCSQforResources(esdIAQStats.getResourceIds(), agentVoiceCSQNames, false, esdIAQStats.getEsdId());
    esdIAQStats.setEsdName(newCsqName);
    publishUpdateCSQ(esdIAQStats, newCsqName);
    // Agent-level updates are skipped when nobody on the CSQ is logged in.
    if (esdIAQStats.nResourcesLoggedIn > 0) {

      if(rtdmLog.isEnabled(XDEBUG5))
        rtdmLog.debug(XDEBUG5, "LiveData: handleRenameOfCSQ - ESD oldName: " + esdIAQStats.getEsdName() +
                      ", nResourcesLoggedIn: " + esdIAQStats.nResourcesLoggedIn);

      publishUpdateAgentCSQ(esdIAQStats, newCsqName);
      publishUpdateOfCSQforResources(esdIAQStats.getResourceIds(), esdIAQStats.getEsdId());
    }
  }

  private void publishUpdateAgentCSQ(EsdIAQStats esdIAQStats, String csqName)
  {
    publishUpdateAgentCSQForResourceIds(esdIAQStats, csqName, esdIAQStats.getResourceIds());
  }

  private void publishUpdateAgentCSQForResourceIds(EsdIAQStats esdIAQStats, String csqName, Vector resourceIds)
  {
    List<AgentCSQStatsJMSWrapper> agentCSQStatsWraperList = new ArrayList();

    // The UPDATE carries just the logged-in subset of the given ids.
    AgentCSQStatsJMSWrapper agentCSQStatsWraper = createAgentCSQStats(esdIAQStats,
        RTRJMSOperationType.UPDATE.getOperation(),getLoggedInResources(resourceIds));

    agentCSQStatsWraperList.add(agentCSQStatsWraper);

    String agentCSQStatsJson = JsonSerializer.serialize(agentCSQStatsWraperList);

    if (rtdmLog.isEnabled(XDEBUG5))
      rtdmLog.debug(XDEBUG5, "LiveData: publishAgentCSQ:: sending UPDATE operation for csq:" + agentCSQStatsJson);

    RealTimeReportJMSTopicNotifier.notifyAgentCSQStatsTopic(agentCSQStatsJson);
  }

  private void publishDeleteAgentCSQ(EsdIAQStats esdIAQStats, String csqName)
  {
    publishDeleteAgentCSQForResourceIds(esdIAQStats, csqName, esdIAQStats.getResourceIds());
  }

  private void publishDeleteAgentCSQForResourceIds(EsdIAQStats esdIAQStats, String csqName, Vector resourceIds)
  {
    List<AgentCSQStatsJMSWrapper> agentCSQStatsWraperList = new ArrayList();


    // Unlike the UPDATE path, the DELETE carries every given id, logged in or not.
    AgentCSQStatsJMSWrapper agentCSQStatsWraper = new AgentCSQStatsJMSWrapper(esdIAQStats.getEsdName(),
        RTRJMSOperationType.DELETE.getOperation(),
        new AgentCSQStats(esdIAQStats.getEsdName(),
        esdIAQStats.getLongestCurrentlyWaitingDuration(),
        esdIAQStats.getNumWaitingContacts(), resourceIds));

    agentCSQStatsWraperList.add(agentCSQStatsWraper);

    String agentCSQStatsJson = JsonSerializer.serialize(agentCSQStatsWraperList);


    if (rtdmLog.isEnabled(XDEBUG5))
      rtdmLog.debug(XDEBUG5, "LiveData: publishDeleteAgentCSQ:: sending DELETE operation for csq: " + agentCSQStatsJson);

    RealTimeReportJMSTopicNotifier.notifyAgentCSQStatsTopic(agentCSQStatsJson);
  }

  private void publishUpdateCSQ(EsdIAQStats esdIAQStats, String csqName)
  {

    List<VoiceIAQStatsClientJMSWraper> voiceIAQStatsWraperList = new ArrayList();

    VoiceIAQStatsClientJMSWraper voiceIAQStatsWraper = new VoiceIAQStatsClientJMSWraper(csqName,
        RTRJMSOperationType.UPDATE.getOperation(), getESDIAQStatsClient(esdIAQStats));

    voiceIAQStatsWraperList.add(voiceIAQStatsWraper);

    // The CSQ topic uses serializeExposedFields, while the agent-CSQ topic uses serialize.
    String eIAQStatsClientJson = JsonSerializer.serializeExposedFields(voiceIAQStatsWraperList);

    if (rtdmLog.isEnabled(XDEBUG5))
      rtdmLog.debug(XDEBUG5, "LiveData: publishCSQ:: sending UPDATE operation for csq:" + eIAQStatsClientJson);

    RealTimeReportJMSTopicNotifier.notifyVoiceIAQStatsTopic(eIAQStatsClientJson);
  }

  private void publishDeleteCSQ(EsdIAQStats esdIAQStats, String csqName)
  {

    List<VoiceIAQStatsClientJMSWraper> voiceIAQStatsWraperList = new ArrayList();

    VoiceIAQStatsClientJMSWraper voiceIAQStatsWraper = new VoiceIAQStatsClientJMSWraper(csqName,
        RTRJMSOperationType.DELETE.getOperation(), createEsdClient(esdIAQStats));

    voiceIAQStatsWraperList.add(voiceIAQStatsWraper);

    String eIAQStatsClientJson = JsonSerializer.serializeExposedFields(voiceIAQStatsWraperList);

    if (rtdmLog.isEnabled(XDEBUG5))
      rtdmLog.debug(XDEBUG5, "LiveData: publishCSQ:: sending DELETE operation for csq: " + eIAQStatsClientJson);

    // The topic DELETE is sent before the live data client for this name is dropped.
    RealTimeReportJMSTopicNotifier.notifyVoiceIAQStatsTopic(eIAQStatsClientJson);

    // drop the live data client kept under this CSQ name
    liveDataStrategy.deleteClient(csqName, EsdIAQStatsClient.class);
  }

  /**
    <pre>
    Purpose:  Receives & processes ESD-modified events for ESDs that the user wants reported as IAQs (Voice).
    </pre>
  */
  @Override
  @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = {"BC_UNCONFIRMED_CAST"}, justification = "Cast to proper event")
  synchronized public void esdModified(EsdEvent event)
  {
    EsdModifiedEvent eEvent = (EsdModifiedEvent) event;
    int esdId = eEvent.getEsdID();
    String esdName = eEvent.getEsdName();
    Vector resourceIds = eEvent.getRsrcList();

    int esdType = event.getEsdType();
    // Only VOICE CSQs are tracked. Other ESD types leave all tables untouched.
    if (esdType != CsqType.VOICE.getType()) {
      rtdmLog.debug("Ignoring ESDModifiedEvent for ESD: " + esdId + " as it is not of type VOICE");
      return;
    }

    rtdmLog.debug("esdModified - ESD: " + esdId + ", ESD name: " + esdName + ", resource IDs: " + resourceIds);

    int nResourcesLoggedIn = 0; // number of logged in resources

    // Resources missing from the map are not counted. Only a state above 1 counts as logged in.
    for ( int i = 0; i < resourceIds.size(); i++ )
    {
      ResourceIAQStats rIAQStats =  resourceIAQMap.get(resourceIds.elementAt(i));

      if(rIAQStats!=null && rIAQStats.getResourceState() > 1)
              nResourcesLoggedIn++;
    }

    EsdIAQStats esdIAQStats = esdIAQTable.get(esdId);

    // Rename handling and resource-list diffing run before the per-resource loop. The loop then
    // only adjusts resource ESD lists and state counters.
    modifyCSQDetails(eEvent, esdName, resourceIds, nResourcesLoggedIn, esdIAQStats);

    // This is a single-element list, so each resource publish carries only this ESD.
    Vector esdList = new Vector();
    esdList.add(Integer.valueOf(esdId));

    for (Map.Entry<String, ResourceIAQStats> entry : resourceIAQMap.entrySet()) {

      ResourceIAQStats rIAQStats = entry.getValue();

      if(rtdmLog.isEnabled(XDEBUG5))
        rtdmLog.debug(XDEBUG5, "esdModified - ESD: " + esdId + ", ESD name: " + esdName +
                    " rIAQStats.getEsdList(): " + rIAQStats.getEsdList());

      if ( resourceIds.contains(rIAQStats.getResourceId()) ){ //resource added
        // Skipping already-assigned resources keeps the counters below from being incremented
        // twice for one resource.
        if (rIAQStats.getEsdList().contains(esdId)) // resource already assigned
          continue;

        rIAQStats.addEsdToList(esdId);
        boolean resourceCheck = isResourceLoggedIn(rIAQStats.getResourceId());
        publishVoiceCSQDetails(rIAQStats, esdList, RTRJMSOperationType.UPDATE.getOperation(), resourceCheck);

        esdIAQStats.incrementNumAgentsAdded();
        //add resource to EsdIAQStats based on resource state
        switch(rIAQStats.getResourceState())
        {
          case 2:
            esdIAQStats.incrementNumUnavailResources(rIAQStats.getRsrcCurrentStateReasonCode());
            break;
          case 3:
            esdIAQStats.incrementNumAvailResources();
            break;
          case 4:
          case 5:
          case 6:
          case 7:
            esdIAQStats.incrementNumInSessionResources();
            break;
          case 8:
            esdIAQStats.incrementNumWorkResources();
            break;
          case 9:
            esdIAQStats.incrementNumSelectedResources();
            break;
        }
      }
      else { // resource removed
        if (rIAQStats.getEsdList().contains(esdId))
        {
          // The DELETE is sent before the ESD leaves the resource's list, and it is sent whatever
          // the login state.
          publishVoiceCSQDetails(rIAQStats, esdList, RTRJMSOperationType.DELETE.getOperation(), true);

          rIAQStats.removeEsdFromList(esdId);
          esdIAQStats.incrementNumAgentsRemoved();
          // remove resource from EsdIAQStats based on resource state
          switch(rIAQStats.getResourceState())
          {
            case 2:
              esdIAQStats.decrementNumUnavailResources(rIAQStats.getRsrcCurrentStateReasonCode());
              break;
            case 3:
              esdIAQStats.decrementNumAvailResources();
              break;
            case 4:
            case 5:
            case 6:
            case 7:
            	esdIAQStats.decrementNumInSessionResources();
            	break;
            case 8:
            	esdIAQStats.decrementNumWorkResources();
            	break;
            case 9:
            	esdIAQStats.decrementNumSelectedResources();
            	break;
          }
        }
      }
    }
  }

  private void modifyCSQDetails(EsdModifiedEvent eEvent, String esdName, Vector resourceIds,
                                int nResourcesLoggedIn, EsdIAQStats esdIAQStats)
  {
    // An ESD with no stats entry is ignored here.
    if (esdIAQStats != null) {
      // A null name in the event means no rename.
      if (esdName != null && !esdName.equals(esdIAQStats.getEsdName())) {
        handleRenameOfCSQ(esdIAQStats, esdName);
      }

      // Both sides are copied so the set arithmetic below does not change the stored list or the
      // event's list. For example, stored {a,b,c} and event {b,c,d} leave unchanged {b,c}, deleted
      // {a} and new {d}.
      Vector deletedResourceIds = (esdIAQStats.getResourceIds() == null) ?
          new Vector() : new Vector(esdIAQStats.getResourceIds());
      Vector newResourceIds = (resourceIds == null) ?
          new Vector() : new Vector(resourceIds);

      Vector unchangedResourceIds = new Vector(deletedResourceIds);
      unchangedResourceIds.retainAll(newResourceIds);

      deletedResourceIds.removeAll(unchangedResourceIds);
      newResourceIds.removeAll(unchangedResourceIds);

      if (deletedResourceIds.size() > 0) {
        publishDeleteAgentCSQForResourceIds(esdIAQStats, esdName, deletedResourceIds);
      }
      // The event's own vector is stored, not the copy made above.
      esdIAQStats.setResourceIds(resourceIds);
      // skip publishing agent updates in case resource is logged out and one more resource is added
      if (newResourceIds.size() > 0 && nResourcesLoggedIn > 0 && nResourcesLoggedIn != esdIAQStats.nResourcesLoggedIn) {
        publishUpdateAgentCSQForResourceIds(esdIAQStats, esdName, newResourceIds);
      }
      // The stored count is replaced after the comparison above, so it must stay below that check.
      esdIAQStats.setNumResources(nResourcesLoggedIn);
      // The service level is scaled by 1000, so 20 becomes 20000. The long literal keeps large
      // values from overflowing int.
      esdIAQStats.setServiceLevel(eEvent.getCsqData().getServiceLevel() * 1000L);
    }
  }

  /**
   * esdsModified
   *
   *
   * @param event The Event object encapsulating current ESD data values.
   */
  @Override
  public void esdsModified(EsdEvent event)
  {
    // don't care
  }

  /**
   * rsrcAdded
   *
   *
   * @param event The Event object encapsulating current resource data values.
   */
  @Override
  @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = {"BC_UNCONFIRMED_CAST"}, justification = "Cast to proper event")
  synchronized public void rsrcAdded(RsrcEvent event)
  {
    // The event time becomes the creation time of a new resource entry.
    long currentTime = event.getTime().getTime();
    RsrcAddedEvent rEvent = (RsrcAddedEvent)RsrcAddedEvent.class.cast(event);
    String resourceId = rEvent.getRsrcID();
    String resourceName = rEvent.getRsrcName();

    rtdmLog.debug("rsrcAdded - resource: " + resourceId + ", resource name: " + resourceName);

    // An existing entry keeps its ESD list and state. Only its name is refreshed.
    if (!resourceIAQMap.containsKey(resourceId))
      resourceIAQMap.put(resourceId, new ResourceIAQStats(resourceId, resourceName, currentTime));
    else {
    	syncResourceIAQTable(resourceId,resourceName);
    }
  }

  /**
   * rsrcsAdded
   *
   *
   * @param event The Event object encapsulating current resource data values.
   */
  @SuppressWarnings("JLM_JSR166_UTILCONCURRENT_MONITORENTER")
  @Override
  @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = {"BC_UNCONFIRMED_CAST"}, justification = "Cast to proper event")
  synchronized public void rsrcsAdded(RsrcEvent event)
  {
    long currentTime = event.getTime().getTime();
    RsrcsAddedEvent rEvent = (RsrcsAddedEvent)RsrcsAddedEvent.class.cast(event);

    Agent agents[] = rEvent.getAgents();

    for (int i = 0; i < agents.length; i++)
    {
      String resourceId = agents[i].getID();
      String resourceName = agents[i].getName();

      rtdmLog.debug("rsrcsAdded - resource: " + resourceId + ", resource name: " + resourceName);

      if (!resourceIAQMap.containsKey(resourceId))
      {
        resourceIAQMap.put(resourceId, new ResourceIAQStats(resourceId, resourceName, currentTime));
      }
      else
      { // make sure we have the agent name synced up with the Agent object.
        syncResourceIAQTable(resourceId,resourceName);
      }
    }
  }

  /**
   * This expects an entry for resourceId. Callers check containsKey first, under the same lock.
   */
  synchronized private void syncResourceIAQTable(String resourceId, String resourceName) {

        rtdmLog.debug(
                "SynchronizeResourceIAQTable - resource name corrected for : " + resourceId +
                ", resource name: " + resourceName);
        ResourceIAQStats rIAQStats = resourceIAQMap.get(resourceId);
        rIAQStats.setResourceName(resourceName);
  }

  /**
   * rsrcDeleted
   *
   *
   * @param event The Event object encapsulating current resource data values.
   */
  @Override
  @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = {"BC_UNCONFIRMED_CAST"}, justification = "Cast to proper event")
  public void rsrcDeleted(RsrcEvent event)
  {
    RsrcDeletedEvent rEvent = (RsrcDeletedEvent)RsrcDeletedEvent.class.cast(event);
    String resourceId = rEvent.getRsrcID();
    // ConcurrentHashMap rejects null keys, so a null id is skipped rather than removed.
    if (resourceId != null)
      resourceIAQMap.remove(resourceId);
    rtdmLog.debug("Resource " + resourceId + " deleted. RsrcsDeletedEvent ID " + rEvent.getID());
  }

  /**
   * rsrcsDeleted
   *
   *
   * @param event The Event object encapsulating current resource data values.
   */
  @SuppressWarnings("JLM_JSR166_UTILCONCURRENT_MONITORENTER")
  @Override
  @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = {"BC_UNCONFIRMED_CAST"}, justification = "Cast to proper event")
  synchronized public void rsrcsDeleted(RsrcEvent event)
  {
    RsrcsDeletedEvent rEvent = (RsrcsDeletedEvent)event;

    Agent agents[] = rEvent.getAgents();

      for (int i = 0; i < agents.length; i++) {
        String resourceId = agents[i].getID();

        // Same null guard as in rsrcDeleted, applied per agent.
        if (resourceId != null) {
          resourceIAQMap.remove(resourceId);
        }
        rtdmLog.debug("Resource " + resourceId + " deleted. RsrcsDeletedEvent ID " + rEvent.getID());
      }

  }

  /**
   * rsrcModified
   *
   *
   * @param event The Event object encapsulating current resource data values.
   */
  @SuppressWarnings("JLM_JSR166_UTILCONCURRENT_MONITORENTER")
  @Override
  @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = {"BC_UNCONFIRMED_CAST"}, justification = "Cast to proper event")
  synchronized public void rsrcModified(RsrcEvent event)
  {
    RsrcModifiedEvent rEvent = (RsrcModifiedEvent)RsrcModifiedEvent.class.cast(event);
    String resourceId = rEvent.getRsrcID();
    String resourceName = rEvent.getRsrcName();

    rtdmLog.debug("rsrcModified - resource: " + resourceId + ", resource name: " + resourceName);

    ResourceIAQStats rIAQStats = resourceIAQMap.get(resourceId);

    // Modifications for resources never added are ignored, not inserted.
    if (rIAQStats != null)
      rIAQStats.setResourceName(resourceName);
  }

  /**
   * rsrcsModified
   *
   *
   * @param event The Event object encapsulating current resource data values.
   */
  @SuppressWarnings("JLM_JSR166_UTILCONCURRENT_MONITORENTER")
  @Override
  @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = {"BC_UNCONFIRMED_CAST"}, justification = "Cast to proper event")
  synchronized public void rsrcsModified(RsrcEvent event)
  {
    RsrcsModifiedEvent rEvent = (RsrcsModifiedEvent)event;
    Agent agents[] = rEvent.getAgents();

    for (int i = 0; i < agents.length; i++)
    {
      String resourceId = agents[i].getID();
      String resourceName = agents[i].getName();

      rtdmLog.debug("rsrcModified - resource: " + resourceId + ", resource name: " + resourceName);

      ResourceIAQStats rIAQStats = resourceIAQMap.get(resourceId);

      if (rIAQStats != null)
        rIAQStats.setResourceName(resourceName);
    }
  }

  /**
   * returns a reference to the map of contact IAQ statistics.
   *
   * @return Map - reference to the map of contact IAQ statistics.
   */
  synchronized public Map<Integer, ContactIAQStats> getContactIAQTable()
  {
    // This returns the live map itself, so callers see later changes made by the handlers.
    return contactIAQTable;
  }

  synchronized public boolean doesRsrcExist(String rsrcId)
  {
    // This reflects only resources seen through add events and not yet deleted.
    return resourceIAQMap.containsKey(rsrcId);
  }
}
