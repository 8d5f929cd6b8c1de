package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;

import java.util.Date;

/**
 * ESD informs the ESM that contact has been queued.
 */
public class ContactQueuedEvent extends ContactEvent {
    /**
     * Its runtime type tells which way the contact was queued; getESDId and getAgentID rely on it.
     */
    protected Object resIdObj;        // ESD id (Integer) or agent id (String) that this contact queued on
    /**
     * This is always true for the ESD-id constructors and false for the agent-id ones.
     */
    private boolean queueInCSQ;  //indicates whether contact queued to CSQ or SG
    protected int recordId;

    /**
     * @param source   contact that was queued.
     * @param esdId    id of the ESD that this event is defined under
     * @param recordId id of CSQ record associated with the contact
     * @param acmiCallType callType from callInfo received in ACMI.
     * @param cedData  call event data
     */
    public ContactQueuedEvent(Contact source, int esdId, int recordId, int acmiCallType, CallEventData cedData) {
        this(source, esdId, recordId, acmiCallType, new Date(), cedData);
    }

    /**
     * @param source   contact that was queued.
     * @param esdId    id of the ESD that this event is defined under
     * @param recordId id of CSQ record associated with the contact
     * @param acmiCallType callType from callInfo.
     * @param time     timestamp
     * @param cedData  call event data
     */
    public ContactQueuedEvent(Contact source, int esdId, int recordId, int acmiCallType, Date time,
                    CallEventData cedData) {
        // The default event id is 2. Subclasses pass their own id through the eventId overloads,
        // as the transformed-queue event does with 19.
        this(source, 2, esdId, recordId, acmiCallType, time, cedData);
    }

    public ContactQueuedEvent(Contact source, int eventId, int esdId, int recordId, int acmiCallType, Date time,
                    CallEventData cedData) {
        super(source, eventId,acmiCallType, time,cedData);
        // Boxed so the same field can hold either an ESD id or an agent id.
        this.resIdObj = new Integer(esdId);
        this.recordId = recordId;
        queueInCSQ = true;
    }

    public ContactQueuedEvent(Contact source, String agentId, int recordId, int acmiCallType, CallEventData cedData) {
        this(source, agentId, recordId, acmiCallType, new Date(), cedData);
    }

    public ContactQueuedEvent(Contact source, String agentId, int recordId, int acmiCallType, Date time,
                    CallEventData cedData) {
        this(source, 2, agentId, recordId, acmiCallType, time, cedData);
    }

    public ContactQueuedEvent(Contact source, int eventId, String agentId, int recordId, int acmiCallType,
                    Date time, CallEventData cedData) {
        super(source, eventId, acmiCallType, time, cedData);
        this.resIdObj = agentId;
        this.recordId = recordId;
        queueInCSQ = false;     //SG contact queue
    }

    /**
     * Returns -1 when the contact was queued to an agent.
     */
    public int getESDId() {
        if (resIdObj instanceof Integer)
            return ((Integer)resIdObj).intValue();
        else
            return -1;
    }

    /**
     * Returns null when the contact was queued on an ESD.
     */
    public String getAgentID() {
        if (resIdObj instanceof String) {
            return (String)resIdObj;
        } else {
            return null;
        }
    }

    public boolean contactQInCSQ() {
        return queueInCSQ;
    }

    public int getRecordId() {
        return recordId;
    }
}
