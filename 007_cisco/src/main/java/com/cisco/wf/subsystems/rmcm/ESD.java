/*
 * Keeps one service desk's member resources with their order, a FIFO list of available resources,
 * ten priority contact queues and the contacts being monitored on it. Allocation requests are made
 * by allocateRsrc, which posts an AllocateRsrcMsg on the resource manager's message queue and
 * blocks. The queue's consumer then runs processAllocateRsrcMsg, which picks the head of the
 * available list and hands its result back through instance fields. updateEsd reconciles the
 * membership against new configuration data, adding, reordering and removing resources. The
 * monitor request handlers and stopAllMonitoringContacts keep the monitoringContacts table in step
 * with each contact's monitoring status.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationInterruption;
import com.cisco.app.ApplicationTask;
import com.cisco.app.ApplicationTaskInactiveException;
import com.cisco.contact.ContactInactiveException;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.meshlist.MeshListAble;
import com.cisco.util.meshlist.MeshListGroup;
import com.cisco.util.meshlist.MeshListRef;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.admin.iaq.AgentData;
import com.cisco.wf.admin.iaq.EsdResourceInfo;
import com.cisco.wf.admin.iaq.EventServiceDeskData;
import com.cisco.wf.subsystems.rmcm.msgs.AllocateRsrcMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RmCmMsgResponse;
import com.cisco.wf.subsystems.rmcm.msgs.StartMonitorReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.StopMonitorReqMsg;
import com.cisco.wfapi.WFTracingLog;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class ESD implements LogLevels, LogRealTimeFailures, Mnemonics {

  public static final int EMAIL_ESD_TYPE = 1;

  public static final int VOICE_ESD_TYPE = 0;

  public static final int LINEAR_SELECTION_CRITERIA = 0;

  public static final int CIRCULAR_SELECTION_CRITERIA = 1;

  public static final int LONGEST_AVAILABLE_SELECTION_CRITERIA = 2;

  public static final int FIFO_QUEUING_CRITERIA = 0;

  /**
   * Initial capacity for the resource-id maps built here and in updateEsd.
   */
  private static final int RSRC_LIST_SIZE = 50;

  /**
   * Valid priorities run from LOWEST_PRIORITY to HIGHEST_PRIORITY; priority p is stored at
   * contactQueues[p - 1], so 1 maps to index 0 and 10 to index 9.
   */
  public static final int LOWEST_PRIORITY = 1;

  public static final int HIGHEST_PRIORITY = 10;

  public static final int NUM_PRIORITY_LEVELS = 10;

  private String name;

  private int id, recordID;

  private int ESDType;

  /**
   * Pairs a resource id with its order inside this desk; resourceList stores one pair per id,
   * keyed by that id.
   */
  public class RsrcOrderPair {
    private String id = null;

    private int order;

    RsrcOrderPair(String rsrcId, int rsrcOrder) {
      id = rsrcId;
      order = rsrcOrder;
    }

    public String getId() {
      return id;
    }

    public int getOrder() {
      return order;
    }
  };

  private String namePromptPath = null;

  private String rsrcSelectionCriteria, contactQueuingCriteria;

  /**
   * Member resources keyed by resource id, with RsrcOrderPair values. It is replaced as a whole by
   * updateEsd, so references taken before an update keep pointing at the old map.
   */
  private Map resourceList = Collections
      .synchronizedMap(new HashMap(RSRC_LIST_SIZE));

  /**
   * Handle of this desk's sub-list in the shared resource mesh-list group; allocation always takes
   * the head, so resources inserted at the tail are served first-in first-out.
   */
  private MeshListRef arlListID = null;

  /**
   * One sub-list of the shared contact mesh-list group per priority level, filled in by the
   * private constructor.
   */
  private MeshListRef contactQueues[] = null;

  /**
   * Result slot written by processAllocateRsrcMsg on the queue thread and read by allocateRsrc
   * after it has been woken; null means nothing was allocated.
   */
  private Resource rsrcSelected = null;

  private boolean autoWork = false;

  private int wrapupTime = 0;

  private int serviceLevel;

  /**
   * Static, so every ESD construction overwrites it with whatever RsrcMgr currently supplies, and
   * all instances share one value.
   */
  private static WFTracingLog trace = null;

  private static Log rmLog = null;

  /**
   * Set by processAllocateRsrcMsg when the contact has no application task, and rethrown by
   * allocateRsrc to its caller.
   */
  private ApplicationException processAllocateRsrcMsgInterruption = null;

  /**
   * Contacts currently monitoring on this desk, keyed by getICDContactIDStr(); a second contact
   * with the same id string replaces the first.
   */
  private Hashtable monitoringContacts = null;

  /**
   * Shared setup for both public constructors: it allocates one available-resource sub-list and
   * NUM_PRIORITY_LEVELS contact sub-lists from the RsrcMgr singleton, so that manager must already
   * provide both mesh-list groups.
   */
  private ESD(String esdName, int esdId, int recordID, String rsCriteria,
      String cqCriteria, String esdNamePromptPath) {
    this.name = esdName;
    this.id = esdId;
    this.recordID = recordID;
    this.namePromptPath = esdNamePromptPath;
    this.rsrcSelectionCriteria = rsCriteria;
    this.contactQueuingCriteria = cqCriteria;
    this.arlListID = RsrcMgr.instance().getResourceMeshListGroup()
        .addSubMeshList();
    this.contactQueues = new MeshListRef[NUM_PRIORITY_LEVELS];

    for (int i = 0; i < NUM_PRIORITY_LEVELS; i++)
      this.contactQueues[i] = RsrcMgr.instance().getContactMeshListGroup()
          .addSubMeshList();

    this.trace = RsrcMgr.instance().getTraceObject();
    this.rmLog = RsrcMgr.instance().getLogObject();
    this.monitoringContacts = new Hashtable(10);
  }

  /**
   * Builds a voice desk; the type is always VOICE_ESD_TYPE here.
   */
  public ESD(String esdName, int esdId, int recordID, String rsCriteria,
      String cqCriteria, boolean autoWork, int serviceLevel,
      String esdNamePromptPath, int wrapupTime) {
    this(esdName, esdId, recordID, rsCriteria, cqCriteria, esdNamePromptPath);
    this.autoWork = autoWork;
    this.wrapupTime = wrapupTime;
    this.serviceLevel = serviceLevel;
    ESDType = VOICE_ESD_TYPE;
  }

  /**
   * Same as the voice constructor, but the caller supplies the desk type, for example
   * EMAIL_ESD_TYPE.
   */
  public ESD(String esdName, int esdId, int esdType, int recordID,
      String rsCriteria, String cqCriteria, boolean autoWork,
      int serviceLevel, String esdNamePromptPath, int wrapupTime) {
    this(esdName, esdId, recordID, rsCriteria, cqCriteria, esdNamePromptPath);
    this.autoWork = autoWork;
    this.wrapupTime = wrapupTime;
    this.serviceLevel = serviceLevel;
    ESDType = esdType;
  }

  public String getNamePromptPath() {
    return namePromptPath;
  }

  public String getName() {
    return name;
  }

  public void setName(String esdName) {
    name = esdName;
  }

  public int getID() {
    return id;
  }

  public void setID(int esdID) {
    id = esdID;
  }

  public int getRecordID() {
    return recordID;
  }

  public void setRecordID(int recordID) {
    this.recordID = recordID;
  }

  public String getRsrcSelectionCriteria() {
    return rsrcSelectionCriteria;
  }

  public void setRsrcSelectionCriteria(String criteria) {
    rsrcSelectionCriteria = criteria;
  }

  public String getContactQueuingCriteria() {
    return contactQueuingCriteria;
  }

  public void setContactQueuingCriteria(String criteria) {
    contactQueuingCriteria = criteria;
  }

  public boolean getAutoWork() {
    return autoWork;
  }

  public void setAutoWork(boolean autoWork) {
    this.autoWork = autoWork;
  }

  public int getWrapupTime() {
    return wrapupTime;
  }

  public void setWrapupTime(int wrapupTime) {
    this.wrapupTime = wrapupTime;
  }

  public int getServiceLevel() {
    return serviceLevel;
  }

  /**
   * Registers or replaces membership; an existing entry for the same id is overwritten with the
   * new order.
   */
  public void addResource(String rsrcId, int order) {
    resourceList.put(rsrcId, new RsrcOrderPair(rsrcId, order));
  }

  public void addResource(RsrcOrderPair pair) {
    resourceList.put(pair.getId(), pair);
  }

  /**
   * Returns the stored order, or -1 when the id is not a member, which updateEsd compares against
   * the new order.
   */
  public int getOrderOfResource(String rsrcId) {
    Object obj = resourceList.get(rsrcId);

    if (obj != null)
      return ((RsrcOrderPair) obj).order;
    else
      return -1;
  }

  public boolean containsResource(String rsrcId) {
    Object obj = resourceList.get(rsrcId);

    if (obj != null)
      return true;
    else
      return false;
  }

  public String toString() {
    return "Name:" + name + " ID:" + id;
  }

  /**
   * The map is a Collections.synchronizedMap, so a caller iterating this must hold the map's lock
   * itself to be protected from concurrent changes.
   */
  public Iterator getAllResourceOrderPairs() {
    return resourceList.values().iterator();
  }

  /**
   * Runs on the message-queue thread for a request posted by allocateRsrc. Whatever path it leaves
   * by, the finally block adds one element to the response vector and notifies it, which is what
   * ends the caller's wait loop.
   */
  public void processAllocateRsrcMsg(AllocateRsrcMsg msg) {
    if (rmLog.isEnabled(DEBUG)) {
      StringBuffer traceStr = new StringBuffer(
          "ESD.processAllocateRsrcMsg(");
      traceStr.append(msg.getDescription()).append(")");
      rmLog.debug(traceStr.toString());
    }

    // Cleared first so an exception left over from an earlier request is not rethrown to this
    // caller.
    processAllocateRsrcMsgInterruption = null;

    RmCmMsgResponse allocateResp = msg.getResponse();
    // Holding the response's monitor here means the notify in finally is legal, and the waiting
    // caller cannot resume until this block has finished setting rsrcSelected.
    synchronized (allocateResp) {
      try {
        new ResourceAvailableInterruption(id);
        com.cisco.contact.Contact appContact = msg.getChannel()
            .getICDContact().getAppContact();
        ApplicationTask appTask = appContact.getTask();

        // With no task there is nothing to allocate for; the stored exception makes allocateRsrc
        // throw ApplicationTaskInactiveException instead of returning a resource.
        if (appTask == null) {
          if (rmLog.isEnabled(DEBUG)) {
            String tmpDebugMsg = "ApplicationTask returned null. Hence returning from processAllocateRsrcMsg method";
            rmLog.debug(tmpDebugMsg);
          }
          processAllocateRsrcMsgInterruption = new ApplicationTaskInactiveException(
              "Task is null");
          return;
        }
        
        Contact ct = msg.getChannel().getICDContact();

        // A call contact that already has a resource is not allocated a second one; rsrcSelected
        // is cleared so the caller gets null.
        if (ct instanceof CallContact) {
          CallContact cct = (CallContact) ct;
          if(cct.getAllocatedResource() != null) {
            rsrcSelected = null;
            return;
          }  
        }
        
        // The contact is queued on this desk before the available list is checked, so it stays
        // queued when no resource can be taken.
        if(ct instanceof CallContact)
          ((CallContact) ct).enqueue(this.getID());

        MeshListAble obj = RsrcMgr.instance().getResourceMeshListGroup()
            .getFirstInList(arlListID);

        if (obj == null) {
          if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer(
                "Cannot allocate an available resource b/c none is present in ");
            traceStr.append(this.getName());
            rmLog.debug(traceStr.toString());
          }
          rsrcSelected = null;
          return;
        }

        rsrcSelected = (Resource) obj;

        // Only call contacts are moved to iaq state 3 and bound to this desk before allocateRsrc
        // is called on the chosen resource; if allocation fails, the catches below reset
        // rsrcSelected to null.
        try {
          if(! (ct instanceof CallContact))
            return;
          ((CallContact) ct).setIaqState(3);
          ((CallContact) ct).setSelectedEsd(this);
          rsrcSelected.allocateRsrc(ct);
        }

        catch (InvalidStateTransitionException e) {
          // An agent whose state is not 3 should not stay on any available list, so it is taken
          // off all of them before the next request.
          if (rsrcSelected instanceof Agent
              && rsrcSelected.getState() != 3) {
            rmLog.debug("Agent [" + rsrcSelected.getID()
                + "] is not in Available State so removing agent from all arls ");
            rsrcSelected.removeRsrcFromAllArls();
          }
          // Puts the contact back in iaq state 2, which is the state getHighestPriorityContact
          // looks for when it picks the next contact.
          if (((CallContact) ct).getIaqState() != 2) {
            rmLog
                .debug("Putting contact back in QueuedWaiting state because the selected agent was not available.");
            ((CallContact) ct).setIaqState(2);
          }
          rsrcSelected = null;
        }

        catch (ContactInactiveException e) {
          rsrcSelected = null;
        }

      }

      finally {
        // The element added is only a wake-up signal; the real results are rsrcSelected and
        // processAllocateRsrcMsgInterruption.
        allocateResp.getResultObjects().addElement(Boolean.TRUE);
        allocateResp.notify();
      }
    }
  }

  /**
   * Allocates directly on the calling thread, without the message queue. It takes the head of the
   * available list, and for a call contact records this desk and the resource on the contact. It
   * returns null if the list is empty or the resource refuses the allocation.
   */
  public Resource allocateAvailableResource(Contact contact) {
    if (rmLog.isEnabled(DEBUG)) {
      StringBuffer traceStr = new StringBuffer("ESD ");
      traceStr.append(this.getID()).append(" .allocateAvailableResource(")
          .append(contact.getICDContactID()).append(" [")
          .append(contact.getICDContactIDStr()).append("])");
      rmLog.debug(traceStr.toString());
    }

    MeshListAble object = null;

    Resource rsrc = null;
    object = RsrcMgr.instance().getResourceMeshListGroup().getFirstInList(
        arlListID);
    if (object == null) {
      if (rmLog.isEnabled(DEBUG)) {
        StringBuffer traceStr = new StringBuffer(
            "Cannot allocate an available resource b/c none is present in ");
        traceStr.append(this.getName());
        rmLog.debug(traceStr.toString());
      }

      return null;
    }

    rsrc = (Resource) object;
    try {
      rsrc.allocateRsrc(contact);
      if (contact instanceof CallContact) {
        ((CallContact)contact).setSelectedEsd(this);
        ((CallContact)contact).setAllocatedResource(rsrc); 
      }
    } catch (InvalidStateTransitionException e) {
      rsrc = null;
    } catch (ContactInactiveException e) {
      rsrc = null;
    }

    return rsrc;
  }

  /**
   * Synchronized per desk, so only one caller at a time waits for its request. Example: it posts
   * AllocateRsrcMsg(id, resp, channel), sleeps until the consumer adds Boolean.TRUE to respvec,
   * then returns rsrcSelected or throws the stored interruption.
   */
  public synchronized Resource allocateRsrc(ICDChannel icdChannel)
      throws ApplicationException, ApplicationInterruption {
    Contact ct = icdChannel.getICDContact();
    if (rmLog.isEnabled(DEBUG)) {
      StringBuffer traceStr = new StringBuffer("ESD ");
      traceStr.append(this.getID()).append(" ").append(this.name).append(
          " .allocateRsrc(").append(ct.getICDContactID()).append(" [")
          .append(ct.getICDContactIDStr()).append("])");
      rmLog.debug(traceStr.toString());
    }

    MsgQ msgQ = RsrcMgr.instance().getRmMsgQ();
    Vector respvec = new Vector();
    RmCmMsgResponse allocateResp = new RmCmMsgResponse(respvec);
    synchronized (allocateResp) {
      // Posting while holding allocateResp's lock means the consumer cannot enter its synchronized
      // block and notify before this thread is waiting, so the notification cannot be lost.
      msgQ.post(new AllocateRsrcMsg(id, allocateResp, icdChannel));

      boolean interrupted = false;
      // Looping on respvec.isEmpty() guards against spurious wake-ups; an interrupt is remembered
      // rather than aborting, because the result must still be collected.
      while (respvec.isEmpty()) {
        try {
          allocateResp.wait();
        } catch (InterruptedException e) {
          interrupted = true;
        }
      }
      // Restores the thread's interrupt flag that wait() cleared, so callers further up can still
      // see it.
      if (interrupted)
        Thread.currentThread().interrupt();
    }

    if (processAllocateRsrcMsgInterruption != null)
      throw processAllocateRsrcMsgInterruption;
    return rsrcSelected;
  }

  public MeshListRef getAvailableRsrcList() {
    return arlListID;
  }

  /**
   * Takes a priority from 1 to 10; 0 or 11 gives an index outside the array and throws
   * ArrayIndexOutOfBoundsException.
   */
  public MeshListRef getContactQueue(int priority) {
    return contactQueues[priority - 1];
  }

  public synchronized MeshListRef[] getContactQueues() {
    return contactQueues;
  }

  /**
   * A debug utility to view all the contacts in the CQ by priority.
   * 
   */
  public void dumpContactQueues() {
    // Only logs at XDEBUG; each priority from 1 up to 10 produces one line listing its contacts,
    // or "null" when the dump returns null.
    if (rmLog.isEnabled(XDEBUG)) {
      for (int prio = LOWEST_PRIORITY; prio <= HIGHEST_PRIORITY; prio++) {
        MeshListRef ml = this.getContactQueue(prio);
        MeshListAble[] contacts = RsrcMgr.instance()
            .getContactMeshListGroup().dumpSubMeshList2Array(ml);
        StringBuffer traceStr = new StringBuffer("ESD: ");
        traceStr.append(this.id).append(" Contacts in Queue[").append(
            prio).append("]: ");
        if (contacts == null) {
          traceStr.append("null");
          rmLog.debug(XDEBUG, traceStr.toString());
        } else {
          for (int i = 0; i < contacts.length; i++) {
            CallContact contact = (CallContact) contacts[i];
            traceStr.append(contact.getICDContactID());
            traceStr.append("[").append(contact.getICDContactIDStr())
                .append(']');
            if ((i + 1) < contacts.length)
              traceStr.append(", ");
          }
          rmLog.debug(XDEBUG, traceStr.toString());
        }
      }
    }
  }

  /**
   * Returns the number of contacts at a specified priority
   * 
   * @param priority -
   *          the priority of the queue to get the number of contacts for.
   * @return int - the number of contacts queued at that priority.
   */
  public int getNumContactsAtPriority(int priority) {
    int size = RsrcMgr.instance().getContactMeshListGroup().getSize(
        this.getContactQueue(priority));
    return size;
  }

  // Variable to store number of contacts at each priority
  int contactsAtPriorities[] = new int[NUM_PRIORITY_LEVELS + 1];

  /**
   * Index 0 is never written, so the result holds counts at indices 1 to 10. The same array object
   * is returned on every call and is overwritten in place.
   */
  public int[] getNumContactsAtAllPriorities() {
    for (int i = 1; i <= NUM_PRIORITY_LEVELS; i++) {
      contactsAtPriorities[i] = getNumContactsAtPriority(i);
    }
    return contactsAtPriorities;
  }

  /**
   * Resources that are not members of this desk are ignored; members are appended at the tail of
   * the available list.
   */
  public void addAvailableRsrc(Resource rsrc) {
    if (rmLog.isEnabled(XDEBUG)) {
      StringBuffer traceStr = new StringBuffer("ESD ");
      traceStr.append(this.getID()).append(" .addAvailableRsrc(").append(
          rsrc.getID()).append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    }

    if (!resourceList.containsKey(rsrc.getID()))
      return;

    RsrcMgr.instance().getResourceMeshListGroup().insertAtTail(rsrc,
        arlListID);
  }

  /**
   * Only does work at DEBUG level. Each entry is prepended to the buffer, so the log lists
   * resources in reverse of list order: a list [R1, R2] is printed as "(desk R2 Order:..)(desk R1
   * Order:..)".
   */
  public void printOrderOfResources() {
    if (rmLog.isEnabled(DEBUG)) {
      StringBuffer traceStr = new StringBuffer("");

      MeshListAble[] rsrclist = RsrcMgr.instance()
          .getResourceMeshListGroup().dumpSubMeshList2Array(arlListID);
      if (rsrclist == null) {
        traceStr.append("No available resources present in ").append(
            this.getName());
        rmLog.debug(traceStr.toString());
        return;
      }

      for (int i = 0; i < rsrclist.length; i++) {
        Resource rsrc = (Resource) rsrclist[i];
        traceStr = new StringBuffer("(").append(this.getName()).append(
            " " + rsrc.getID()).append(" Order:").append(
            rsrc.getOrderInEsd(this.getID())).append(")").append(
            traceStr.toString());
      }
      traceStr = new StringBuffer("Rsrcs in ARL of ESD ").append(name)
          .append(": ").append(traceStr.toString());
      rmLog.debug(traceStr.toString());
    }
  }

  /**
   * Returns a new Vector of member ids in the map's iteration order, which does not follow the
   * resources' order values.
   */
  public Vector getRsrcIDs() {
    Vector vector = new Vector();
    Iterator it = resourceList.values().iterator();
    RsrcOrderPair pair = null;
    while (it.hasNext()) {
      pair = (RsrcOrderPair) it.next();
      vector.addElement(pair.getId());
    }

    return vector;
  }

  /**
   * Asks every member resource to drop this desk's id; this method itself removes nothing from
   * resourceList.
   */
  public void removeAllRsrcs() {
    if (rmLog.isEnabled(XDEBUG)) {
      StringBuffer traceStr = new StringBuffer("ESD ");
      traceStr.append(getID()).append(" .removeAllRsrcs()");
      rmLog.debug(XDEBUG, traceStr.toString());
    }

    RsrcOrderPair pair = null;
    Resource rsrc = null;
    Iterator it = resourceList.values().iterator();
    while (it.hasNext()) {
      pair = (RsrcOrderPair) it.next();
      rsrc = RsrcMgr.instance().getResource(pair.getId());
      rsrc.removeEsd(id);
    }
  }

  /**
   * Removes membership only; it does not take the resource off the available list.
   */
  public void removeRsrc(String rsrcId) {
    if (rmLog.isEnabled(XDEBUG)) {
      StringBuffer traceStr = new StringBuffer("ESD ");
      traceStr.append(getID()).append(" Name:").append(getName()).append(
          " .removeRsrc(").append(rsrcId).append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    }

    resourceList.remove(rsrcId);
  }

  /**
   * Copies the new settings, then rebuilds membership from agents that have a non-empty IAQ
   * extension. Members that reappear are taken out of the old map during the loop, so whatever is
   * left in it afterwards has been dropped from this desk. Example: old {A, B}, new agents {B, C}:
   * B is removed from the old map, C is added, and A is removed from the available list and
   * unlinked.
   */
  public void updateEsd(EventServiceDeskData esdData,
      EsdResourceInfo rsrcInfo) {
    AgentData[] agentData = rsrcInfo.getAgentData();
    name = esdData.getDescName();
    recordID = esdData.getRecordID();
    namePromptPath = esdData.getPrompt();
    rsrcSelectionCriteria = esdData.getResourceSelectionCriteria();
    contactQueuingCriteria = esdData.getQueueAlgorithm();
    autoWork = esdData.getAutoWork();
    wrapupTime = esdData.getWrapUpTime();
    serviceLevel = esdData.getServiceLevel();

    // Built alongside the old map and swapped in at the end, so lookups such as containsResource
    // during the loop still see the old membership.
    Map newRsrcList = Collections.synchronizedMap(new HashMap(
        RSRC_LIST_SIZE));

    String rsrcId = null;
    String iaqExtn = null;
    Agent agent = null;
    if (agentData != null)
      for (int i = 0; i < agentData.length; i++) {
        rsrcId = agentData[i].getUserID();
        iaqExtn = agentData[i].getIAQExtension();

        // Agents with an empty or null extension never enter the new map; if they were members,
        // they remain in the old map and are removed after the loop.
        if (iaqExtn != null && iaqExtn.length() > 0) {
          newRsrcList.put(rsrcId, new RsrcOrderPair(rsrcId, rsrcInfo
              .getOrder(rsrcId)));
          // An agent not yet known to RsrcMgr is created first and then linked to this desk with
          // its order from rsrcInfo.
          if (RsrcMgr.instance().getResource(rsrcId) == null) {
            RsrcMgr.instance().addRsrc(agentData[i], null, true);
            Resource rsrc = RsrcMgr.instance().getResource(rsrcId);
            // Add the resource to the ESD once it's added
            rsrc.addEsd(this.id, rsrcInfo.getOrder(rsrcId));
            rmLog
                .log("ACTION_ON_RESOURCE_IN_ESD", new Object[] {
                    RsrcMgr.getModuleInfo(), "Added", rsrc.getID(),
                    new Integer(id) });
          } else {
            // A known resource that is new to this desk is linked and, only when the queue type is
            // 0 and its state is 3, is either offered a waiting contact or appended to the
            // available list.
            if (!containsResource(rsrcId)) {
              Resource rsrc = RsrcMgr.instance().getResource(rsrcId);
              // Add ESD to resource if it's not there
              rsrc.addEsd(this.id, rsrcInfo.getOrder(rsrcId));
              rmLog.log("ACTION_ON_RESOURCE_IN_ESD", new Object[] {
                  RsrcMgr.getModuleInfo(), "Added", rsrc.getID(),
                  new Integer(id) });

              // For an available agent, offer a waiting contact first;
              // otherwise put the agent on this ESD's available list.

              if (esdData.getQueueType() == 0) {
                if (rsrc.getState() == 3) {
                  // Search the contact in this ESD and if found,
                  // deliver to the agent

                  Contact ctOffered = ContactMgr.instance()
                      .offerResource(rsrc);

                  // When a contact is offered, the resource is not put on the available list,
                  // since it is now committed to that contact.
                  if (ctOffered != null) {
                    rsrc.availableAgentOffered(ctOffered);
                  } else {
                    RsrcMgr.instance().getResourceMeshListGroup()
                        .insertAtTail(rsrc, arlListID);
                  }
                }
              }
            } else {
              // Existing member: the order is pushed to the resource only when it changed; -1 from
              // getOrderOfResource never matches here because the branch is only taken for
              // members.
              int oldOrder = getOrderOfResource(rsrcId);

              if (oldOrder != rsrcInfo.getOrder(rsrcId)) {
                Resource rsrc = RsrcMgr.instance().getResource(rsrcId);
                rsrc.modifyOrderInEsd(this.id, rsrcInfo.getOrder(rsrcId));
                rmLog.log("ACTION_ON_RESOURCE_IN_ESD", new Object[] {
                    RsrcMgr.getModuleInfo(), "Modified order",
                    rsrc.getID(), new Integer(id) });
              }
              // Removing the id from the old map marks it as kept, so the cleanup loop below
              // leaves this resource alone.
              resourceList.remove(agentData[i].getUserID());
            }
          }
        }
      }

    // Everything still in the old map was not confirmed by the new data; each one is taken off the
    // available list and unlinked from this desk.
    RsrcOrderPair pair = null;
    Iterator it = resourceList.values().iterator();
    while (it.hasNext()) {
      pair = (RsrcOrderPair) it.next();
      Resource rsrc = RsrcMgr.instance().getResource(pair.getId());
      RsrcMgr.instance().getResourceMeshListGroup().removeFromList(rsrc,
          arlListID);
      rsrc.removeEsd(this.id); // Remove ESD from resource once it's
      // removed from ESD
      rmLog
          .log("ACTION_ON_RESOURCE_IN_ESD", new Object[] {
              RsrcMgr.getModuleInfo(), "Removed", rsrc.getID(),
              new Integer(id) });
    }

    // Membership switches to the new map only here, after the old members have been cleaned up.
    resourceList = newRsrcList;
    rmLog.log("Resource associated with ESD ID:" + esdData.getID()
        + "::" + getRsrcIDs().toString());
    if (rmLog.isEnabled(DEBUG)) {
      rmLog.debug("updateEsd(ESD:" + name + " ID:" + id + ")");
    }
    printOrderOfResources();
  }

  /**
   * Returns the highest priority contact in this ESD's contact queue.
   * 
   */
  public Contact getHighestPriorityContact() {
    CallContact ct = null;
    MeshListGroup ct_meshlist = RsrcMgr.instance()
        .getContactMeshListGroup();

    // Scans from index 9 (priority 10) down to index 0, returning the first contact in iaq state 2
    // that is not abandoned. Within a queue contacts are walked from the head, so the oldest
    // eligible contact wins.
    for (int i = (contactQueues.length - 1); i >= 0; i--) {
      if (ct_meshlist.getSize(contactQueues[i]) > 0) {
        MeshListRef listID = contactQueues[i];
        MeshListAble object = ct_meshlist.getFirstInList(listID);
        while (object != null) {
          ct = (CallContact) object;
          if (ct.getIaqState() == 2
              && !ct.isAbandoned()) {
            if (rmLog.isEnabled(DEBUG)) {
              StringBuffer traceStr = new StringBuffer("ESD ");
              traceStr.append(this.getID()).append(
                  " .getHighestPriorityContact()").append(
                  " returning ").append(ct.getICDContactID()).append(
                  " [").append(ct.getICDContactIDStr()).append("]");
              rmLog.debug(traceStr.toString());
            }
            return ct;
          } else
            object = ct_meshlist.getNext(object, listID);
        }
      }
    }

    if (rmLog.isEnabled(DEBUG)) {
      StringBuffer traceStr = new StringBuffer("ESD ");
      traceStr.append(this.getID()).append(
          " .getHighestPriorityContact() returning null");
      rmLog.debug(traceStr.toString());
    }
    return null;
  }

  /**
   * Handles a start-monitor request and always notifies the response in finally. Slot 0 of the
   * result vector gets -5 when monitoring is not possible, or 6 when started; Vector.setElementAt
   * requires that slot to exist already.
   */
  public void processStartMonitorReq(StartMonitorReqMsg msg) {
    if (rmLog.isEnabled(XDEBUG)) {
      StringBuffer traceStr = new StringBuffer(
          "ESD.processStartMonitorReq(");
      traceStr.append(msg.getDescription()).append(")");
      rmLog.debug(traceStr.toString());
    }

    RmCmMsgResponse resp = msg.getResponse();
    boolean started = false;
    try {
      CallContact monitoringCt = (CallContact) msg.getContact();

      if (!ContactMgr.instance().canMonitoring()) {
        rmLog.log("VOIP_MONITOR_SERVER_OBJ_UNAVAILABLE",
            new Object[] { "ESD.processStartMonitorReq: "
                + "can not start any monitoring since Voip server is not "
                + "ready, might be down" });

        // The contact's monitoring status is set to 3 with cause -5, and its monitored party is
        // cleared, so it is left not monitoring.
        resp.getResultObjects().setElementAt(new Integer(-5), 0);
        monitoringCt.setMonitoringStatus(3, -5);
        monitoringCt.setMonitoredParty(null);
      } else {
        // The contact is recorded in monitoringContacts before its status becomes 6, which is the
        // status stopAllMonitoringContacts later looks for.
        addMonitoringCt(monitoringCt);
        monitoringCt.setMonitoringStatus(6);
        started = true;
      }
    } finally {
      // Slot 0 is set to 6 only when monitoring was started in the try block.
      if (started) {
        resp.getResultObjects().setElementAt(new Integer(6), 0);
      }
      synchronized (resp) {
        resp.notify();
      }
    }
  }

  /**
   * Result defaults to -9 and becomes 101 only if every step in the try succeeds; the finally
   * block reports it, provided the message carries a response.
   */
  public void processStopMonitorReq(StopMonitorReqMsg msg) {
    if (rmLog.isEnabled(XDEBUG)) {
      StringBuffer traceStr = new StringBuffer(
          "ESD.processStopMonitorReq(");
      traceStr.append(msg.getDescription()).append(")");
      rmLog.debug(traceStr.toString());
    }

    // Assume something nasty happens.
    int result = -9;

    try {
      CallContact cc = (CallContact) msg.getContact();
      removeMonitoringCt(cc);
      cc.setMonitoringStatus(3, 3);
      cc.setMonitoredParty(null);
      result = 101;
    } finally {
      RmCmMsgResponse resp = msg.getResponse();
      if (resp != null) {
        resp.getResultObjects().setElementAt(new Integer(result), 0);
        synchronized (resp) {
          resp.notify();
        }
      }
    }
  }

  public Enumeration getMonitoringContactKeys() {
    return monitoringContacts.keys();
  }

  public Hashtable getMonitoringContacts() {
    return monitoringContacts;
  }

  /**
   * Returns null for an id that is not being monitored.
   */
  public Contact getMonitoringContact(String ctId) {
    if (monitoringContacts.containsKey(ctId))
      return (Contact) monitoringContacts.get(ctId);
    return null;
  }

  private void addMonitoringCt(CallContact cc) {
    if (cc != null) {
      if (rmLog.isEnabled(XDEBUG)) {
        StringBuffer traceStr = new StringBuffer("CSQ ");
        traceStr.append(this.getID()).append(
            " .addMonitoringCt(Contact:").append(cc.getAllIdsStr());
        rmLog.debug(XDEBUG, traceStr.toString());
      }
      monitoringContacts.put(cc.getICDContactIDStr(), cc);
    }
  }

  /**
   * For each monitoring contact whose status is 6, sends a stop interrupt with cause -5 to its
   * application task, then removes it from the table and sets its status to 3 with cause -5.
   * Contacts in any other status are left in the table.
   */
  public void stopAllMonitoringContacts() {
    if (rmLog.isEnabled(DEBUG))
      rmLog.debug("begin ESD.stopAllMonitoringContacts"
          + " contacts size=" + monitoringContacts.size());
    Enumeration en = monitoringContacts.keys();
    while (en.hasMoreElements()) {
      String monitoringCtId = (String) en.nextElement();
      CallContact monitoringCt = (CallContact) monitoringContacts
          .get(monitoringCtId);
      if (rmLog.isEnabled(DEBUG)) {
        StringBuffer traceStr = new StringBuffer(
            "ESD.stopAllMonitoringContacts ( ");
        traceStr.append(monitoringCt.getAllIdsStr());
        traceStr.append(",status=");
        traceStr.append(RmonStateId.getStateString(monitoringCt
            .getMonitoringStatus()));
        rmLog.debug(traceStr.toString());
      }
      if (monitoringCt.getMonitoringStatus() == 6) {
        generateMonitorInterrupt(monitoringCt.getAppContact(),
            monitoringCt, false, -5);
        removeMonitoringCt(monitoringCt);
        monitoringCt.setMonitoringStatus(3, -5);
        monitoringCt.setMonitoredParty(null);
      }
    }
    if (rmLog.isEnabled(DEBUG))
      rmLog.debug("done ESD.stopAllMonitoringContacts");
  }

  public void removeMonitoringCt(CallContact cc) {
    if (cc != null) {
      if (rmLog.isEnabled(XDEBUG)) {
        StringBuffer traceStr = new StringBuffer("CSQ ");
        traceStr.append(this.getID()).append(
            " .removeMonitoringContact() removing ct:"
                + cc.getAllIdsStr());
        rmLog.debug(traceStr.toString());
      }
      monitoringContacts.remove(cc.getICDContactIDStr());
    }
  }

  public String getMonitoringCts() {
    StringBuffer sb = new StringBuffer();
    Iterator i = monitoringContacts.values().iterator();
    while (i.hasNext()) {
      CallContact cc = (CallContact) i.next();
      sb.append("(").append(cc.getAllIdsStr());
      sb.append(",status=");
      sb.append(RmonStateId.getStateString(cc.getMonitoringStatus()));
      sb.append(");");
    }
    return sb.toString();
  }

  /**
   * Hands the interrupt to RsrcMgr's interrupt executor so the caller does not block on the
   * application task. In this class it is called only from stopAllMonitoringContacts, with start
   * false.
   */
  private void generateMonitorInterrupt(com.cisco.contact.Contact afwCt,
      final CallContact cc, final boolean start, final int cause) {
    final ApplicationTask appTask = afwCt.getTask();
    final String interruptStr = (start) ? "StartMonitorInterrupt"
        : "StopMonitorInterrupt";

    // Without an application task there is nothing to interrupt, so the contact is simply removed
    // from the monitoring table.
    if (appTask != null) {
      // Submission is retried until the executor accepts the Runnable; an InterruptedException
      // from execute only logs and loops again.
      while (true) {
        try {
          RsrcMgr.instance().getInterruptExecutor().execute(
              (start) ? "INTERRUPT_START_MONITOR" : "INTERRUPT_STOP_MONITOR",
              new Runnable() {
                public void run() {
                  while (true) {
                    if (rmLog != null && rmLog.isEnabled(DEBUG)) {
                      StringBuffer traceStr = new StringBuffer(
                          "ESD.generateMonitorInterrupt Task: ");
                      traceStr.append(appTask.getTask().getID())
                          .append(
                              " Start interrupting task with "
                                  + interruptStr
                                  + " ESD name=" + name);
                      rmLog.debug(traceStr.toString());
                    }
                    try {
                      // Only stop requests send a StopMonitorInterruption, built from this desk's
                      // name and id, the contact's initial monitored party and the cause.
                      if (!start)
                        appTask
                            .interrupt(new StopMonitorInterruption(
                                name, Integer.toString(id), cc
                                    .getInitialMonitoredPartyStr(), cause));
                      if (rmLog != null && rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer(
                            "Task: ");
                        traceStr.append(appTask.getTask().getID())
                            .append(
                                " Interrupting the task has been successful.");
                        rmLog.debug(traceStr.toString());
                      }
                      break;
                    } catch (InterruptedException e) {
                      if (rmLog != null && rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer(
                            "Task: ");
                        traceStr
                            .append(appTask.getTask().getID())
                            .append(
                                " Interrupt attempt failed b/c another thread has interrupted this thread");
                        rmLog.debug(traceStr.toString(), e);
                        traceStr = new StringBuffer("Task: ");
                        traceStr.append(appTask.getTask().getID()).append(
                            " Try to re-interrupt the task.");
                        rmLog.debug(traceStr.toString());
                      }
                      // An InterruptedException while interrupting the task retries the same
                      // interrupt; the other catches fall through to the break that ends the loop.
                      continue;
                    } catch (ApplicationTaskInactiveException e) {
                      if (rmLog != null && rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer();
                        traceStr
                            .append("Task: ")
                            .append(appTask.getTask().getID())
                            .append(
                                " Stop trying to interrupt the task b/c it has terminated");
                        rmLog.debug(traceStr.toString(), e);
                      }
                      //appTask already null or inactive, cleanup if start monitor
                      if (start) {
                        removeMonitoringCt(cc);
                      }

                    } catch (Exception e) {
                      if (rmLog != null)
                        rmLog.log("INTERRUPT_APP_TASK_FAILED",
                            new Object[] { RsrcMgr.getModuleInfo(), e });
                      //appTask in exception, cleanup if start monitor
                      if (start) {
                        removeMonitoringCt(cc);
                        cc.setMonitoringStatus(3, -1);
                        cc.setMonitoredParty(null);
                      }
                    }
                    break;
                  }
                }
              });
          // Leaves the retry loop once the executor has accepted the Runnable; the interrupt
          // itself happens later on the executor's thread.
          break;
        } catch (InterruptedException e) {
          if (rmLog != null && rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer("Task: ");
            traceStr
                .append(appTask.getTask().getID())
                .append(
                    " Can't get the Executor to run the task to interrupt the Application Task: ")
                .append(e.toString()).append(
                    "... Try to re-interrupt the task.");
            rmLog.debug(traceStr.toString());
          }
        }
      }
    } else
      removeMonitoringCt(cc);
  }

  /**
   * Walks the available list from the head and reserves the first resource that reports
   * isCapableOf((short) 1), casting it to Agent for the reservation. It returns null when no
   * resource qualifies. The resource is returned without being removed from the list here.
   */
  public Resource reserveOutboundRsrc() {
    MeshListAble obj = null;
    Resource selectedRsrc = null;
    MeshListGroup rsrc_meshlist = RsrcMgr.instance()
        .getResourceMeshListGroup();

    obj = rsrc_meshlist.getFirstInList(arlListID);
    
    while (obj != null) {
      if (((Resource) obj).isCapableOf((short) 1)) {
        selectedRsrc = (Resource) obj;
        ((Agent) selectedRsrc).reserveOutboundRsrc();
        return selectedRsrc;
      }
      obj = rsrc_meshlist.getNext(obj, arlListID);
    }
    return selectedRsrc;
  }
  
  public int getESDType() {
    return ESDType;
  }
}
