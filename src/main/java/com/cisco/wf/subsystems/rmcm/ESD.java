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
import com.cisco.wf.admin.iaq.CsqType;
import com.cisco.wf.admin.iaq.EsdResourceInfo;
import com.cisco.wf.admin.iaq.EventServiceDeskData;
import com.cisco.wf.subsystems.rmcm.msgs.AllocateRsrcMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RmCmMsgResponse;
import com.cisco.wfapi.WFTracingLog;
import com.google.common.base.Optional;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * One ESD holds its member resources (resourceList, keyed by resource ID), one available-resource
 * sublist (the ARL) in the shared resource mesh group, and ten contact sublists in the shared
 * contact mesh group. The ARL is what allocation and reservation read from the head.
 */
public class ESD implements LogLevels, LogRealTimeFailures, Mnemonics {

    //
    // vars required to support IAQ enhanced functionality
    // in the ESD/CSQ

    // vars to hold strings showing the rsrc selection criteria
    // and the contact queuing criteria

    // list to hold the resources associated with this ESD, in
    // a particular order - note that the order_in_esd is needed
    // stored in a HashMap, since that provides for fast access to
    // any element of the table
    //

    // vars dealing with rsrc selection
    public static final int LINEAR_SELECTION_CRITERIA = 0;

    public static final int CIRCULAR_SELECTION_CRITERIA = 1;

    public static final int LONGEST_AVAILABLE_SELECTION_CRITERIA = 2;

    // var dealing with queueing
    public static final int FIFO_QUEUING_CRITERIA = 0;

    private static final int RSRC_LIST_SIZE = 50;

    // the priorities a contact can have
    public static final int LOWEST_PRIORITY = 1;

    public static final int HIGHEST_PRIORITY = 10;

    public static final int NUM_PRIORITY_LEVELS = 10;

    private String name;

    private int id;

    private int recordID;
    
    private int ESDType;
    /*
     * An object to hold the ESD-resource association and the order of a
     * particular resource in a given ESD. When populating the HashMap
     * resourceList, the String rsrcId is the key and the RsrcOrderPair object
     * is the value - this is done so as to facilitate easy access.
     */
    public class RsrcOrderPair {
        /**
         * The ID is also the key under which the pair is stored in resourceList. The order is
         * fixed at construction, so a changed order needs a new pair.
         */
        private String id = null;

        private int order;

        /**
         * Creates a new instance of RsrcOrderPair
         */
        RsrcOrderPair(String rsrcId, int rsrcOrder) {
            this.id = rsrcId;
            this.order = rsrcOrder;
        }

        /**
         * Getter for property id.
         * 
         * @return Value of property id.
         */
        public java.lang.String getId() {
            return this.id;
        }

        /**
         * Getter for property order.
         * 
         * @return Value of property order.
         */
        public int getOrder() {
            return this.order;
        }
    } // end declaration of class RsrcOrderPair

    // optional and can be null
    private String namePromptPath = null;

    private String rsrcSelectionCriteria;

    private String contactQueuingCriteria;

    /**
     * Keyed by resource ID, so adding a second pair for the same ID replaces the first.
     */
    private Map resourceList = Collections.synchronizedMap(new HashMap(
            RSRC_LIST_SIZE));

    // MeshListRef to the sublist of agents from the main resource list
    // with this ARL, this ESD set can determine whether agents can be
    // allocated directly and immediately
    // these are retrieved from the main RmMgr resource list at agent logins
    // and agent state changes
    // also placed onto this list when a contact which was waiting for
    // an ESD comes from outside the system and enters the queue
    private MeshListRef arlListID = null;

    // contact queues - priority levels are 1 to 10
    // array index is priority-1
    // 0 - lowest priority
    // 9 - highest priority
    private MeshListRef contactQueues[] = null;

    // Resource in the head of the ARL
    // temp storage for whatever Rsrc was selected to take the allocated
    // contact. Used to return the Rsrc to the Channel, to insure the
    // Channel has put a ref to the Rsrc into the Contact
    private Resource rsrcSelected = null;

    private boolean autoWork = false;

    private int wrapupTime = 0;

    private int serviceLevel;
    //
    // end vars required to support IAQ enhanced functionality
    // in the ESD/CSQ
    //
    //
    // tracing objects
    private static WFTracingLog trace = null;

    private static Log rmLog = null;

    // Place holder for ApplicationException raised while processing the
    // allocate message
    private ApplicationException processAllocateRsrcMsgInterruption = null;

    // Response of the last allocate message whose processing has finished
    private RmCmMsgResponse processedAllocateResp = null;

    /**
     * Creates a new instance of ESD
     */
    private ESD(String esdName, int esdId, int recordID, String rsCriteria,
            String cqCriteria, String esdNamePromptPath) {
        // Every construction takes one new resource sublist and NUM_PRIORITY_LEVELS new contact
        // sublists from the shared groups.
        name = esdName;
        id = esdId;
        this.recordID = recordID;
        namePromptPath = esdNamePromptPath;

        //
        // setting up vars required to support IAQ enhanced functionality
        // in the ESD/CSQ
        //
        rsrcSelectionCriteria = rsCriteria;
        contactQueuingCriteria = cqCriteria;
        //
        //
        arlListID = RsrcMgr.instance().getResourceMeshListGroup()
                .addSubMeshList();

        contactQueues = new MeshListRef[NUM_PRIORITY_LEVELS];
        for (int i = 0; i < NUM_PRIORITY_LEVELS; i++)
            contactQueues[i] = RsrcMgr.instance().getContactMeshListGroup()
                    .addSubMeshList();

        // These are static, so each new ESD sets them again for all instances.
        trace = RsrcMgr.instance().getTraceObject();
        rmLog = RsrcMgr.instance().getLogObject();
    } // end ESD constructor

    // create an ESD to hold additional attributes
    public ESD(String esdName, int esdId, int recordID, String rsCriteria,
            String cqCriteria, boolean autoWork, int serviceLevel,
            String esdNamePromptPath, int wrapupTime) {
        this(esdName, esdId, recordID, rsCriteria, cqCriteria, esdNamePromptPath);
        this.autoWork = autoWork;
        this.wrapupTime = wrapupTime;
        this.serviceLevel = serviceLevel;
        // This constructor always makes a voice queue. Use the other one for any other type.
        this.ESDType = CsqType.VOICE.getType();
    }
    
    public ESD(String esdName, int esdId, int esdType, int recordID, String rsCriteria,
    		String cqCriteria, boolean autoWork, int serviceLevel,
    		String esdNamePromptPath, int wrapupTime) {
    	this(esdName, esdId, recordID, rsCriteria, cqCriteria, esdNamePromptPath);
    	this.autoWork = autoWork;
    	this.wrapupTime = wrapupTime;
    	this.serviceLevel = serviceLevel;
    	this.ESDType = esdType;
    }
    
    /**
     * Getter for property namePromptPath.
     * 
     * @return Value of property namePromptPath.
     */
    public java.lang.String getNamePromptPath() {
        return this.namePromptPath;
    }

    /**
     * Getter for property name.
     * 
     * @return Value of property name.
     */
    public java.lang.String getName() {
        return this.name;
    }

    /**
     * Setter for property name.
     * 
     * @param esdName
     *            New value of property name.
     */
    public void setName(java.lang.String esdName) {
        this.name = esdName;
    }

    /**
     * Getter for property id.
     * 
     * @return Value of property id.
     */
    public int getID() {
        return this.id;
    }

    /**
     * Setter for property id.
     * 
     * @param esdID
     *            New value of property id.
     */
    public void setID(int esdID) {
        this.id = esdID;
    }

    /**
     * Getter for property recordID.
     * 
     * @return Value of property recordID.
     */
    public int getRecordID() {
        return recordID;
    }

    /**
     * Setter for property recordID.
     * 
     * @param recordID
     *            New value of property recordID.
     */
    public void setRecordID(int recordID) {
        this.recordID = recordID;
    }

    /**
     * Getter for property rsrcSelectionCriteria.
     * 
     * @return Value of property rsrcSelectionCriteria.
     */
    public java.lang.String getRsrcSelectionCriteria() {
        return rsrcSelectionCriteria;
    }

    /**
     * Setter for property rsrcSelectionCriteria.
     * 
     * @param criteria
     *            New value of property rsrcSelectionCriteria.
     */
    public void setRsrcSelectionCriteria(java.lang.String criteria) {
        this.rsrcSelectionCriteria = criteria;
    }

    /**
     * Getter for property contactQueuingCriteria.
     * 
     * @return Value of property contactQueuingCriteria.
     */
    public java.lang.String getContactQueuingCriteria() {
        return this.contactQueuingCriteria;
    }

    /**
     * Setter for property contactQueuingCriteria.
     * 
     * @param criteria
     *            New value of property contactQueuingCriteria.
     */
    public void setContactQueuingCriteria(java.lang.String criteria) {
        this.contactQueuingCriteria = criteria;
    }

    /**
     * Getter for property autoWork.
     * 
     * @return Value of property autoWork.
     */
    public boolean getAutoWork() {
        return this.autoWork;
    }

    /**
     * Setter for property autoWork.
     * 
     * @param autoWork
     *            New value of property autoWork.
     */
    public void setAutoWork(boolean autoWork) {
        this.autoWork = autoWork;
    }

    /**
     * Getter for property wrapupTime.
     * 
     * @return Value of property wrapupTime.
     */
    public int getWrapupTime() {

        return this.wrapupTime;
    }

    /**
     * Setter for property wrapupTime.
     * 
     * @param wrapupTime
     *            New value of property wrapupTime.
     */
    public void setWrapupTime(int wrapupTime) {

        this.wrapupTime = wrapupTime;
    }

    /**
     * Getter for property serviceLevel.
     * 
     * @return Value of property serviceLevel.
     */
    public int getServiceLevel() {
        return this.serviceLevel;
    }

    public void addResource(String rsrcId, int order) {

        // Replaces any pair already stored for rsrcId.
        resourceList.put(rsrcId, new RsrcOrderPair(rsrcId, order));
    }

    public void addResource(RsrcOrderPair pair) {

        resourceList.put(pair.getId(), pair);
    }

    // to explicitly get the order of a resource in a particular ESD
    public int getOrderOfResource(String rsrcId) {

        Object obj = resourceList.get(rsrcId);
        // Returns -1 when the resource does not belong to this ESD, so callers can tell that apart
        // from any stored order.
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
        return "Name:" + this.name + " ID:" + this.id;
    }

    // Returns an Iterator object giving access to all the
    // RsrcOrderPair objects for this ESD
    // The caller does not have the value to each key though
    public Iterator getAllResourceOrderPairs() {

        // The iterator reads the live map, so later puts and removes change what it walks.
        return resourceList.values().iterator();
    }

    // processes an AllocateRsrcMsg posted by allocateRsrc and wakes up
    // the waiting caller when done
    public void processAllocateRsrcMsg(AllocateRsrcMsg msg) {

        // Runs on the thread that drains the resource manager queue, while the caller of
        // allocateRsrc waits on the same response object. The finally block notifies that waiter
        // on every path, including the early returns.
        if (rmLog.isEnabled(DEBUG)) {

            StringBuffer traceStr = new StringBuffer("ESD.processAllocateRsrcMsg");
            traceStr.append("(").append(msg.getDescription()).append(")");
            rmLog.debug(traceStr.toString());

        }

        // Reset exception place holder.
        processAllocateRsrcMsgInterruption = null;

        RmCmMsgResponse allocateResp = msg.getResponse();
        synchronized (allocateResp) {

            try {
                new ResourceAvailableInterruption(this.id);

                com.cisco.contact.Contact appContact = msg
                        .getChannel().getICDContact().getAppContact();

                ApplicationTask appTask = appContact.getTask();

                if (appTask == null) {
                    // Application Task can't be null
                    if (rmLog.isEnabled(DEBUG))
                        rmLog
                                .debug("ApplicationTask returned null. Hence returning from processAllocateRsrcMsg method");
                    // This is the only place an exception is recorded. allocateRsrc throws it to
                    // its caller after it wakes.
                    processAllocateRsrcMsgInterruption = new ApplicationTaskInactiveException(
                            "Task is null");
                    return;
                }

                Contact ct = msg.getChannel().getICDContact();

                // if contact already allocated, just return
                if (ct instanceof CallContact) {
                    CallContact cct = (CallContact) ct;
                    // A contact that already holds a resource is not allocated again, and the
                    // waiting caller gets null.
                    if (cct.getAllocatedResource() != null) {
                        this.rsrcSelected = null;
                        return;
                    }
                }

                if (ct instanceof CallContact) {
                    ((CallContact) ct).enqueue(this.getID());
                }

                // retry with the next agent in the ARL when the selected
                // one turns out not to be available
                boolean isAllocationPending = true;
                // Only a failed state transition sets isAllocationPending again. An empty ARL and
                // an inactive contact both end the loop.
                while (isAllocationPending) {

                    isAllocationPending = false;

                    // Each pass takes the current head of the ARL.
                    MeshListAble obj = RsrcMgr.instance()
                            .getResourceMeshListGroup().getFirstInList(
                                    this.arlListID);
                    if (obj == null) {
                        if (rmLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer(
                                    "Cannot allocate an available resource b/c none is present in ");
                            traceStr.append(getName());
                            rmLog.debug(traceStr.toString());

                        }
                        rsrcSelected = null;
                        // isAllocationPending is already false here, so this continue leaves the
                        // loop and the caller gets null.
                        continue;
                    } else {
                        rsrcSelected = (Resource) obj;
                    }

                    // Only a CallContact is allocated. For any other contact the loop ends with
                    // rsrcSelected still set to the ARL head, but no allocation was made.
                    try {
                        // Update the ISM for the selected agent/rsrc
                        if (ct instanceof CallContact) {
                            ((CallContact) ct)
                                    .setIaqState(Queuable.QUEUED_ALLOCATED);
                            ((CallContact) ct).setSelectedEsd(ESD.this);
                            rsrcSelected.allocateRsrc(ct);
                        }

                    } catch (InvalidStateTransitionException e) {
                        // The loop only ends if removeRsrcFromAllArls takes this agent off this
                        // ARL. If it did not, the next pass would get the same head again. The
                        // cast is valid here because this exception can only come from the
                        // CallContact branch.
                        isAllocationPending = true;
                        rmLog
                                .debug("Agent ["
                                        + rsrcSelected.getID()
                                        + "] is not in Available State so removing agent from all arls ");
                        rsrcSelected.removeRsrcFromAllArls();
                        // State 2 is the queued-waiting state that getHighestPriorityContact looks
                        // for. Resetting it makes the contact eligible for selection again.
                        if (((CallContact) ct).getIaqState() != Queuable.QUEUED_WAITING) {
                            rmLog
                                    .debug("Putting contact back in QueuedWaiting state because the selected agent was not available.");
                            ((CallContact) ct)
                                    .setIaqState(Queuable.QUEUED_WAITING);
                            ((CallContact) ct).setSelectedEsd(null);
                        }
                        this.rsrcSelected = null;
                    } catch (ContactInactiveException e) {
                        this.rsrcSelected = null;
                    }

                }

            } finally {

                // Notifying while holding allocateResp lets the waiter resume only once this block
                // has released the lock and rsrcSelected is final.
                processedAllocateResp = allocateResp;
                allocateResp.notify();

            }

        }

    }

    // the following method is called when an agent is rung for an inbound call
    // at this point, by the time the agent becomes available in order to
    // handle the ring, the agent needs to be allocated for that contact
    public Resource allocateAvailableResource(Contact contact) {

        // Unlike processAllocateRsrcMsg, this method makes one attempt on the ARL head. It does
        // not retry.
        if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer("ESD ");
            traceStr.append(getID()).append(" .allocateAvailableResource(");
            traceStr.append(contact.getICDContactID()).append(" [").append(
                    contact.getICDContactIDStr()).append("])");
            rmLog.debug(traceStr.toString());
        }

        MeshListAble object = null;

        Resource rsrc = null;

        // select the FirstInList since this method is relevant to inbound
        // calls
        object = RsrcMgr.instance().getResourceMeshListGroup().getFirstInList(
                this.arlListID);

        if (object == null) {
            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer(
                        "ESD.allocateAvailableResource() - ");
                traceStr
                        .append("Cannot allocate an available resource b/c none is present in ");
                traceStr.append(getName());
                rmLog.debug(traceStr.toString());
            }
            return null;

        }

        rsrc = (Resource) object;

        // This is logged before the attempt, so it also appears when allocateRsrc below fails.
        rmLog.debug("ESD.allocateAvailableResource() - Agent [" + rsrc.getID()
                + "] allocated");

        try {
            rsrc.allocateRsrc(contact);

            // The contact records the ESD and resource only after rsrc.allocateRsrc succeeded.
            if (contact instanceof CallContact) {

                ((CallContact) contact).setSelectedEsd(this);
                ((CallContact) contact).setAllocatedResource(rsrc);
            }

        } catch (InvalidStateTransitionException e) {
            this.rmLog
                    .debug(
                            "ESD.allocateAvailableResource() - Agent ["
                                    + rsrc.getID()
                                    + "] is not in Available State so removing agent from all arls ",
                            e);
            // The failed agent is dropped from every ARL, so a later call sees a new head. This
            // call still returns null.
            rsrc.removeRsrcFromAllArls();
            rsrc = null;
        } catch (ContactInactiveException e) {
            rsrc = null;
            rmLog
                    .debug(
                            "ESD::allocateAvailableResource() - ContactInactiveException",
                            e);
        }

        return rsrc;

    }

    /**
     * This method finds the next available resource to attempt to allocate to
     * the contact of the passed channel. Once found it signals the Resource;
     * the contact is also put in the ONHOLD_PULLED_WAITING state.
     * 
     * @param icdChannel
     *            a reference to the channel holding the Contact
     * @return Resource rsrcSelected - a reference to the Resource
     */
    public synchronized Resource allocateRsrc(ICDChannel icdChannel)
            throws ApplicationException, ApplicationInterruption {

        // The method is synchronized, so only one allocation per ESD is pending at a time. That
        // matters because the result comes back through the shared fields rsrcSelected and
        // processAllocateRsrcMsgInterruption.
        Contact ct = icdChannel.getICDContact();

        if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer("ESD ");
            traceStr.append(getID()).append(" ").append(this.name).append(
                    " .allocateRsrc(");
            traceStr.append(ct.getICDContactID()).append(" [").append(
                    ct.getICDContactIDStr()).append("])");
            rmLog.debug(traceStr.toString());

        }

        MsgQ msgQ = RsrcMgr.instance().getRmMsgQ();

        Vector respvec = new Vector();
        final RmCmMsgResponse allocateResp = new RmCmMsgResponse(respvec);

        // The lock on allocateResp is taken before posting. The handler cannot notify until wait()
        // has released the lock, so the notify cannot be lost.
        synchronized (allocateResp) {
            msgQ.post(new AllocateRsrcMsg(this.id, allocateResp, icdChannel));

            boolean interrupted = false;
            while (processedAllocateResp != allocateResp) {
                try {
                    allocateResp.wait();
                } catch (InterruptedException e) {
                    // Keep waiting for the handler, then restore the interrupt flag
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }

        }

        // If an exception was recorded then throw it again to the app
        if (processAllocateRsrcMsgInterruption != null) {
            // This rethrows the exception recorded by processAllocateRsrcMsg for this request.
            throw processAllocateRsrcMsgInterruption;
        }

        // This is null when no resource was allocated: the ARL was empty, the contact was already
        // allocated, or the contact was inactive.
        return this.rsrcSelected;

    }

    public MeshListRef getAvailableRsrcList() {
        // The returned ref is only meaningful inside the shared resource mesh group.
        return arlListID;
    }

    // only the MeshListRef is returned here
    // the user has to use the contact MeshListGroup
    // to grab/pull the contact if required
    public MeshListRef getContactQueue(int priority) {
        // Valid priorities are LOWEST_PRIORITY through HIGHEST_PRIORITY. For example, priority 10
        // maps to index 9 and priority 1 to index 0. Anything outside 1..10 throws
        // ArrayIndexOutOfBoundsException.
        return contactQueues[priority - 1];
    }

    // retrieve the entire array of contact queues
    public MeshListRef[] getContactQueues() {
        return contactQueues;
    }

    public void dumpContactQueues() {

        if (rmLog.isEnabled(XDEBUG)) {

            // The bounds 1..10 match LOWEST_PRIORITY and HIGHEST_PRIORITY and must change with
            // them.
            for (int prio = 1; prio <= 10; prio++) {
                MeshListRef ml = getContactQueue(prio);
                MeshListAble[] contacts = RsrcMgr.instance()
                        .getContactMeshListGroup().dumpSubMeshList2Array(ml);

                StringBuffer traceStr = new StringBuffer("ESD: ");
                traceStr.append(id).append(" Contacts in Queue[").append(prio)
                        .append("]: ");
                if (contacts == null) {
                    traceStr.append("null");
                    rmLog.debug(XDEBUG, traceStr.toString());
                } else {
                    for (int i = 0; i < contacts.length; i++) {
                        // Assumes every queued contact is a CallContact. Any other type throws
                        // ClassCastException here.
                        CallContact contact = (CallContact) contacts[i];
                        traceStr.append(contact.getICDContactID());
                        traceStr.append("[").append(
                                contact.getICDContactIDStr()).append(']');
                        if (i + 1 < contacts.length)
                            traceStr.append(", ");
                    }
                    rmLog.debug(XDEBUG, traceStr.toString());
                }

            } // For
        }
    }

    // get the number of contacts at a particular priority
    public int getNumContactsAtPriority(int priority) {

        int size = RsrcMgr.instance().getContactMeshListGroup().getSize(
                getContactQueue(priority));

        return size;
    }

    // indexed by priority; index 0 is unused
    int[] contactsAtPriorities = new int[11];

    // get the number of contacts at all priorities
    public int[] getNumContactsAtAllPriorities() {

        for (int i = 1; i <= 10; i++)
            contactsAtPriorities[i] = getNumContactsAtPriority(i);

        return contactsAtPriorities;
    }

    // purpose is to add a just-logged in, now available resource
    // to the end of the ESD arl
    public void addAvailableRsrc(Resource rsrc) {

        // Don't offer if rsrc doesnt belong to this CSQ
        if (this.resourceList.containsKey(rsrc.getID()) == false) {
            rmLog
                    .debug(java.text.MessageFormat
                            .format(
                                    "The resource (ID: {0} Name: {1}) does not belong to this CSQ (ID: {2} Name: {3})",
                                    new Object[] { rsrc.getID(),
                                            rsrc.getName(),
                                            new Integer(this.getID()),
                                            this.getName() }));
            return;
        }

        if (rmLog.isEnabled(XDEBUG)) {

            StringBuffer traceStr = new StringBuffer("ESD ");
            traceStr.append(getID()).append(" .addAvailableRsrc(").append(
                    rsrc.getID());
            traceStr.append(") to the end");
            rmLog.debug(XDEBUG, traceStr.toString());
        }

        // at this stage we add the resource to the end of the arl list
        RsrcMgr.instance().getResourceMeshListGroup().insertAtTail(rsrc,
                arlListID);

    }

    public void printOrderOfResources() {

        if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer("");

            MeshListAble[] rsrclist = RsrcMgr.instance()
                    .getResourceMeshListGroup().dumpSubMeshList2Array(
                            arlListID);

            if (rsrclist == null) {
                traceStr
                        .append("No available resources present in ").append(
                                this.getName());
                rmLog.debug(traceStr.toString());
                return;
            }

            for (int i = 0; i < rsrclist.length; i++) {
                Resource rsrc = (Resource) rsrclist[i];
                // Each entry is prepended, so the log lists the ARL from tail to head. For
                // example, ARL A, B, C prints as (C)(B)(A).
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

    public void printOrderOfResourcesToConsole() {
        StringBuffer traceStr = new StringBuffer("");

        MeshListAble[] rsrclist = RsrcMgr.instance()
                .getResourceMeshListGroup().dumpSubMeshList2Array(arlListID);

        if (rsrclist == null) {
            traceStr.append("No available resources present in ").append(
                    getName());
            System.out.println(traceStr.toString());
            return;
        }

        for (int i = 0; i < rsrclist.length; i++) {

            Resource rsrc = (Resource) rsrclist[i];
            // Prepends each entry as printOrderOfResources does, so the output also runs from tail
            // to head.
            traceStr = new StringBuffer("(").append(this.getName()).append(
                    " " + rsrc.getID()).append(" Order:").append(
                    rsrc.getOrderInEsd(this.getID())).append(")").append(
                    traceStr.toString());

        }

        traceStr = new StringBuffer("Rsrcs in ARL of ESD ").append(name)
                .append(": ").append(traceStr.toString());
        System.out.println(traceStr.toString());

    }

    // returns a vector of resource IDs for rsrcs
    // associated with this esd
    public Vector getRsrcIDs() {

        Vector vector = new Vector();

        Iterator it = this.resourceList.values().iterator();

        while (it.hasNext()) {
            RsrcOrderPair pair = (RsrcOrderPair) it.next();

            vector.addElement(pair.getId());
        }

        return vector;
    }

    // remove all the resources associated with this Esd
    public void removeAllRsrcs() {

        if (rmLog.isEnabled(XDEBUG)) {

            StringBuffer traceStr = new StringBuffer("ESD ");
            traceStr.append(getID()).append(" .removeAllRsrcs()");
            rmLog.debug(XDEBUG, traceStr.toString());
        }

        RsrcOrderPair pair = null;
        Resource rsrc = null;

        // This only tells each resource to drop this ESD. resourceList and the ARL are left as
        // they are.
        Iterator it = this.resourceList.values().iterator();

        // remove Esd mapping from the resource
        while (it.hasNext()) {
            pair = (RsrcOrderPair) it.next();

            rsrc = RsrcMgr.instance().getResource(pair.getId());
            rsrc.removeEsd(this.id);
        }
    }

    // remove a particular resource associated with this Esd
    public void removeRsrc(String rsrcId) {

        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("ESD ");
            traceStr.append(getID()).append(" Name:").append(getName()).append(
                    " .removeRsrc(").append(rsrcId).append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }

        // Only the membership entry is removed. The resource stays on the ARL if it is there.
        resourceList.remove(rsrcId);

    }

    // update the ESD properties and its associated resources
    public void updateEsd(EventServiceDeskData esdData,
            EsdResourceInfo rsrcInfo) {

        // The steps must stay in this order. updateRscInEsd reads the old resourceList and removes
        // each kept resource from it. cleanUpRsrcsInArl then handles only the resources that were
        // dropped. Only after that is the new list swapped in.
        setEsdProperties(esdData);

        // this new resource list will replace the existing resource list
        Map newRsrcList = Collections.synchronizedMap(new HashMap(
                RSRC_LIST_SIZE));

        // now update all the associated resources
        AgentData[] agentData = rsrcInfo.getAgentData();

        if (agentData != null) {
            for (int cnt = 0; cnt < agentData.length; cnt++) {
                updateRscInEsd(esdData, rsrcInfo, newRsrcList, agentData, cnt);

            } // end for loop

        } // outer if clause

        // get rid of the old rsrcs which were on the
        // arl but not on the new rsrc list
        cleanUpRsrcsInArl();

        // From here on, containsResource and getOrderOfResource answer from the new list.
        this.resourceList = newRsrcList;

        if (this.rmLog.isEnabled(DEBUG)) {

            // debugging - what the Rsrcs for this ESD are
            this.rmLog.debug("Resource associated with ESD ID:"
                    + esdData.getID() + "::" + this.getRsrcIDs().toString());

            this.rmLog.debug("updateEsd(ESD:" + this.name + " ID:" + this.id
                    + ")");
        }

        this.printOrderOfResources();

    }

    private void setEsdProperties(EventServiceDeskData esdData) {
        this.name = esdData.getDescName();
        this.recordID = esdData.getRecordID();
        this.namePromptPath = esdData.getPrompt();

        this.rsrcSelectionCriteria = esdData.getResourceSelectionCriteria();
        this.contactQueuingCriteria = esdData.getQueueAlgorithm();

        this.autoWork = esdData.getAutoWork();
        this.wrapupTime = esdData.getWrapUpTime();
        this.serviceLevel = esdData.getServiceLevel();
    }

    private void updateRscInEsd(EventServiceDeskData esdData,
            EsdResourceInfo rsrcInfo, Map newRsrcList, AgentData[] agentData,
            int cnt) {
        // first check if this resource exists - if not create one
        String rsrcId = agentData[cnt].getUserID();

        // Agents with a null or empty IAQ extension are left out of the new list. They are dropped
        // from this ESD even if they were members before.
        String iaqExtn = agentData[cnt].getIAQExtension();
        // if iaqExtension is not present, dont add the agent to the ESD
        // as well as the new resource list
        if (iaqExtn != null && iaqExtn.length() > 0) {

            // Add this resource to the new resource list
            newRsrcList.put(rsrcId, new RsrcOrderPair(rsrcId, rsrcInfo
                    .getOrder(rsrcId)));

            // A resource created here is linked to the ESD but not offered to a contact or put on
            // the ARL. Only the branch below calls offerAgent.
            if (RsrcMgr.instance().getResource(rsrcId) == null) {

                // adding the agent without ucidata and userdata
                // since we do not have that information here
                RsrcMgr.instance().addRsrc(agentData[cnt], null, true);

                // get the handle to the created Rsrc
                Resource rsrc = RsrcMgr.instance().getResource(rsrcId);

                // let the resource know it is associated with a particular
                // CSQ
                rsrc.addEsd(this.id, rsrcInfo.getOrder(rsrcId));
                rmLog.debug("ACTION_ON_RESOURCE_IN_ESD", new Object[] {
                        RsrcMgr.getModuleInfo(), "Added", rsrc.getID(),
                        this.id });

            } else {
                // this means the resource existed in the resource list - now
                // check if it is associated with this particular
                // ESD
                if (!this.containsResource(rsrcId)) {

                    Resource rsrc = RsrcMgr.instance().getResource(
                            rsrcId);
                    // let the resource know it is associated with a particular
                    // CSQ
                    rsrc.addEsd(this.id, rsrcInfo.getOrder(rsrcId));
                    rmLog.debug("ACTION_ON_RESOURCE_IN_ESD", new Object[] {
                            RsrcMgr.getModuleInfo(), "Added", rsrc.getID(),
                            this.id });
                    // since this Resource has now become eligible for ARL
                    // insertion, try to offer it a waiting contact, otherwise
                    // insert the Rsrc in the ARL
                    offerAgent(esdData, arlListID, rsrc);

                } else {

                    // resource is associated with this ESD
                    // is order changed ? if yes, change it

                    int oldOrder = this.getOrderOfResource(rsrcId);

                    // A resource is moved in the ARL only when its order differs from the order
                    // stored for it.
                    if (oldOrder != rsrcInfo.getOrder(rsrcId)) {

                        Resource rsrc = RsrcMgr.instance().getResource(rsrcId);
                        rsrc.modifyOrderInEsd(this.id, rsrcInfo
                                .getOrder(rsrcId));
                        rmLog.debug("ACTION_ON_RESOURCE_IN_ESD", new Object[] {
                                RsrcMgr.getModuleInfo(), "Modified order",
                                rsrc.getID(), this.id });
                        this.reorderResourceInArl(rsrc);
                    }
                }

                // remove the node from the old list - ultimately this old
                // list will contain the nodes which have to be deleted from
                // the ESD
                resourceList.remove(agentData[cnt].getUserID());

            }// end else
        } // inner if end
    }

    /*
     * In case the order of a resource in the ESD changes and that resource is
     * in the ARL, the same resource must appear where it should in the ARL
     * based on the order in the ESD
     */
    private void reorderResourceInArl(Resource rsrc) {

        MeshListGroup mlg = RsrcMgr.instance().getResourceMeshListGroup();
        // Holding the group lock keeps the removal and reinsertion together for other code that
        // locks the same group. A resource that is not on the ARL stays off it.
        synchronized (mlg) {
            // remove the resource from the arl
            // and then insert the resource in the arl
            // at the new order position
            if (mlg.isOnList(rsrc, this.arlListID)) {
                rmLog
                        .debug(java.text.MessageFormat
                                .format(
                                        "Removing the resource (ID: {0} Name: {1}) and inserting it back into the ARL at the right position for the CSQ (ID: {2})",
                                        new Object[] { rsrc.getID(),
                                                rsrc.getName(),
                                                new Integer(this.id) }));

                RsrcMgr.instance().getResourceMeshListGroup()
                        .removeFromList(rsrc, this.arlListID);
                ((Agent) rsrc).insertRsrcIntoArl(this.id);
            }
        }
    }

    /**
     * This must run on the old resourceList after updateRscInEsd has removed every kept resource
     * from it, or current members would be taken off the ARL.
     */
    private void cleanUpRsrcsInArl() {
        // Removing all resources in the old list from its ARL
        Iterator it = this.resourceList.values().iterator();

        while (it.hasNext()) {
            RsrcOrderPair pair = (RsrcOrderPair) it.next();
            Resource rsrc = RsrcMgr.instance().getResource(pair.getId());

            RsrcMgr.instance().getResourceMeshListGroup().removeFromList(rsrc,
                    this.arlListID);

            rsrc.removeEsd(this.id);
            rmLog.debug("ACTION_ON_RESOURCE_IN_ESD", new Object[] {
                    RsrcMgr.getModuleInfo(), "Removed", rsrc.getID(), this.id });
        }
    }

    private void offerAgent(EventServiceDeskData esdData, MeshListRef arl,
            Resource rsrc) {

        // Only voice queues offer the newly added agent. For other queue types, and when canOffer
        // is false, the agent is not put on the ARL here.
        if (esdData.getQueueType() == CsqType.VOICE.getType()) {

            if (RsrcMgr.instance().canOffer(rsrc.getID())) {

                Contact ctOffered = ContactMgr.instance()
                        .offerResource(rsrc);

                if (ctOffered != null) {

                    // A waiting contact takes priority over putting the agent on the ARL.
                    rsrc.availableAgentOffered(ctOffered);

                } else {

                    if (rmLog.isEnabled(DEBUG)) {
                        rmLog
                                .debug(java.text.MessageFormat
                                        .format(
                                                "Putting the resource (ID: {0} Name: {1})into the ARL at the right position for the CSQ (ID: {2} Name: {3})",
                                                new Object[] { rsrc.getID(),
                                                        rsrc.getName(),
                                                        new Integer(esdData
                                                                .getID()),
                                                        esdData.getDescName() }));
                    }

                    ((Agent) rsrc).insertRsrcIntoArl(this.id);
                }
            }
        }
    }

    public Contact getHighestPriorityContact() {

        CallContact ct = null;

        MeshListGroup ct_meshlist = RsrcMgr.instance()
                .getContactMeshListGroup();

        // This lock only orders callers that also synchronize on contactQueues.
        synchronized (this.contactQueues) {
            // shift from highest priority to lower
            for (int i = ESD.NUM_PRIORITY_LEVELS - 1; i >= 0; i--) {

                if (ct_meshlist.getSize(this.contactQueues[i]) > 0) {
                    MeshListAble object = ct_meshlist
                            .getFirstInList(this.contactQueues[i]);

                    while (object != null) {
                        ct = (CallContact) object;

                        // only contacts in the queued-waiting state that
                        // have not been abandoned are returned
                        if (ct.getIaqState() == Queuable.QUEUED_WAITING && !ct.isAbandoned()) {

                            if (rmLog.isEnabled(DEBUG)) {
                                StringBuffer traceStr = new StringBuffer(
                                        "ESD ");
                                traceStr.append(getID()).append(
                                        " .getHighestPriorityContact()");
                                traceStr.append(" returning ").append(
                                        ct.getICDContactID()).append(" [")
                                        .append(ct.getICDContactIDStr())
                                        .append("]");
                                rmLog.debug(traceStr.toString());
                            }

                            return ct;
                        }

                        object = ct_meshlist.getNext(object,
                                this.contactQueues[i]);

                    }
                } // contact queue

            } // for

        } // contact queues

        if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer("ESD ");
            traceStr.append(getID()).append(
                    " .getHighestPriorityContact() returning null");
            rmLog.debug(traceStr.toString());

        }

        return null;

    }

    public Optional<Resource> reserveOutboundRsrc() {

        // With no dialer type given, the preview dialer is used.
        return reserveOutboundRsrc(DialerType.PREVIEW_DIALER);
    }

    public Optional<Resource> reserveOutboundRsrc(final DialerType dialerType) {

        MeshListGroup rsrc_meshlist = RsrcMgr.instance()
                .getResourceMeshListGroup();

        Resource resource = (Resource) rsrc_meshlist
                .getFirstInList(this.arlListID);

        // Walks the ARL from the head. Resources for which isCapableOf((short) 1) is false, or
        // whose reservation fails, are skipped. Absent means no resource on the ARL could be
        // reserved.
        while (resource != null) {

            if (resource.isCapableOf((short) 1)) {

                boolean reserveSuccess = ((Agent) resource)
                        .reserveOutboundRsrc(dialerType, this.id);

                if (reserveSuccess == true) {

                    return Optional.of(resource);

                }

            }

            resource = (Resource) rsrc_meshlist.getNext(resource,
                    this.arlListID);

        }

        return Optional.<Resource> absent();

    }

	public int getESDType() {
		return ESDType;
	}
}
