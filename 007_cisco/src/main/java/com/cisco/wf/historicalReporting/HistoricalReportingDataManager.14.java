package com.cisco.wf.historicalReporting;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.persistence.entities.AgentConnectionDetailRecord;
import com.cisco.persistence.entities.ContactCallDetailRecord;
import com.cisco.persistence.entities.ContactQueueDetailRecord;
import com.cisco.persistence.entities.ContactRoutingDetailRecord;
import com.cisco.persistence.entities.HistoricalRecord;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RmonListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.events.ivr.OutboundIVRListener;
import com.cisco.wf.subsystems.rmcm.ContactMgr;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.ESD;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

/**
 * Data manager that keeps historical contact, routing, agent connection and
 * queue detail records and writes them to the database.
 */
public final class HistoricalReportingDataManager extends Object implements
        ContactListener, RsrcListener, RmonListener, OutboundListener,
        LogLevels, LogRealTimeFailures, OutboundIVRListener, Mnemonics,
        DataStructureMonitor {


    private static Log hrdmLog = null; // Log file handle

    /**
     * Maps a resource ID to a LinkedList of that resource's records. CCDRs in it are taken out
     * when the agent disconnects.
     */
    private Hashtable rsrcTable = new Hashtable();

    private Hashtable ccdrTable = new Hashtable();

    private Hashtable crdrTable = new Hashtable();

    private Hashtable acdrTable = new Hashtable();

    private Hashtable cqdrTable = new Hashtable();

    /**
     * Maps a resource ID to the list of records that reference it, so a resource ID change can
     * update every such record.
     */
    private Hashtable rsrcIdReferenceTable = new Hashtable();

    //List of non-kw agents
    private Vector non_kw_agents = new Vector();

    public static byte ABANDONED = 1;

    public static byte HANDLED = 2;

    /**
     * Marks the agent as disconnected in all CCDRs held for the agent and
     * removes these CCDRs from the agent's entry in the rsrcTable.
     * 
     * @param agentID
     *            the agent's resource ID
     * @return the affected CCDRs
     */
    private ArrayList setCCDRsDisconnected(Integer agentID)
    {
        // put the associated ccdrs into a List so we don't make any periodic
        // updates
        // while writing the ccdrs - causing the object to be updated in
        // multiple threads
        ArrayList retval = new ArrayList();

        if (rsrcTable.containsKey(agentID))
        {
            LinkedList list = (LinkedList) rsrcTable.get(agentID);

            // populate the returning list
            for (int i = 0; i < list.size(); i++)
            {
                // The list can hold more than CCDRs, and only CCDRs are marked and returned.
                Object obj = list.get(i);
                if (obj instanceof ContactCallDetailRecord)
                {
                    ((ContactCallDetailRecord) obj)
                            .setAgentDisconnected(agentID);
                    retval.add(obj);
                }
            }

            // remove the ccdrs from the resource's list
            for (int i = (list.size() - 1); i >= 0; i--)
            {
                Object obj = list.get(i);
                if (obj instanceof ContactCallDetailRecord)
                {
                    list.remove(i);
                }
            }

            // An agent with no remaining records is dropped from rsrcTable, so containsKey means
            // the agent still has pending records.
            if (list.size() == 0)
            {
                rsrcTable.remove(agentID);
            }
        }

        return retval;
    }

    /**
     * Gets the protocol call references (originator conf ID and destination
     * conf ID) from the call contact and stores them into the
     * ContactCallDetailRecord.
     * 
     * @param callContact
     *            com.cisco.call.CallContact object
     * @param ccdr
     *            ContactCallDetailRecord object
     * 
     */
    private void getAndStoreProtocolCallRefs(com.cisco.call.CallContact callContact,
            ContactCallDetailRecord ccdr)
    {
        String origProtocolCallRef = callContact.getOrigProtocolCallRef();
        String destProtocolCallRef = callContact.getDestProtocolCallRef();
        hrdmLog.debug(XDEBUG, "HRDM- origProtocolCallRef="
                + origProtocolCallRef);
        hrdmLog.debug(XDEBUG, "HRDM- destProtocolCallRef="
                + destProtocolCallRef);
        // A null or empty reference is not stored, so the record keeps whatever value it already
        // had.
        if (origProtocolCallRef != null && origProtocolCallRef.length() > 0)
            ccdr.setOrigProtocolCallRef(origProtocolCallRef);

        if (destProtocolCallRef != null && destProtocolCallRef.length() > 0)
            ccdr.setDestProtocolCallRef(destProtocolCallRef);
    }

    /**
     * Handles the modification of a Resource ID.
     * 
     * @param oldID
     *            old Resource ID
     * @param newID
     *            new Resource ID
     */
    public synchronized void modifyRsrc(int oldID, int newID)
    {
        hrdmLog.debug("modifyRsrc - old ResourceID: " + oldID
                + ", new ResourceID: " + newID);

        Integer oldIDKey = new Integer(oldID);
        Integer newIDKey = new Integer(newID);

        // get the List of Records and replace the oldID with the newID
        List recordList = (List) rsrcIdReferenceTable.remove(oldIDKey);
        if (recordList != null)
        {
            rsrcIdReferenceTable.put(newIDKey, recordList);

            Iterator i = recordList.iterator();
            hrdmLog.debug("modifyRsrc - modifying records " + i);

            while (i.hasNext())
            {
                HistoricalRecord hrRecord = (HistoricalRecord) i.next();
                // For a CCDR the old agent is detached and marked disconnected before the new ID
                // is added as connected. This keeps the record's agent lists matching the renamed
                // resource.
                if (hrRecord instanceof ContactCallDetailRecord)
                {
                    ((ContactCallDetailRecord) hrRecord)
                            .removeConnectedAgent(oldID);
                    ((ContactCallDetailRecord) hrRecord)
                            .setAgentDisconnected(oldID);
                    ((ContactCallDetailRecord) hrRecord)
                            .setConnectedAgent(newID);

                }
                else if (hrRecord instanceof ContactRoutingDetailRecord)
                {
                    ((ContactRoutingDetailRecord) hrRecord)
                            .setPresentedRsrcID(newID);

                }
                else if (hrRecord instanceof AgentConnectionDetailRecord)
                {
                    ((AgentConnectionDetailRecord) hrRecord)
                            .getAgentConnectionDetailPK().setResourceID(newID);
                    // The contact ID and sequence number are read after the resource ID change and
                    // are unaffected by it; they rebuild the key for both the old and the new ID.
                    int contactID = ((AgentConnectionDetailRecord) hrRecord)
                            .getContactID();
                    short sessionSeqNr = ((AgentConnectionDetailRecord) hrRecord)
                            .getAgentConnectionDetailPK().getSessionSeqNum();
                    // The ACDR key includes the resource ID, so the record must be re-keyed.
                    // Removing under the old ID and putting under the new one keeps exactly one
                    // entry per contact, session sequence number and resource.
                    acdrTable.remove(new ACDRKey(contactID, sessionSeqNr,
                            oldID));
                    acdrTable.put(new ACDRKey(contactID, sessionSeqNr, newID),
                            hrRecord);
                }
            }
        }

        // replace key in rsrcTable
        Object rtRecordList = rsrcTable.remove(oldIDKey);
        if (rtRecordList != null)
            rsrcTable.put(newIDKey, rtRecordList);

        // replace the ID in the list of non-kw agents
        non_kw_agents.remove(oldIDKey);
        non_kw_agents.add(newIDKey);
    }

    /**
     * Adds a HistoricalRecord to the list for the resource ID.
     * 
     * @param record
     *            HistoricalRecord instance
     * @param resID
     *            Resource ID
     */
    private synchronized void addToListForRsrcID(HistoricalRecord record,
            int resID)
    {
        hrdmLog.debug("addToListForRsrcID - for ResourceID: " + resID
                + ", and record: " + record.toString() + ", recordPointer: "
                + record.hashCode());

        // insert a new entry in the rsrcIDReferenceTable if its not there
        // already,
        // else add the record to the list one must be careful to remove any
        // previous
        // Records for same session with the same rsrcID when adding.
        if (!rsrcIdReferenceTable.containsKey(new Integer(resID)))
        {
            List recordList = new ArrayList();
            recordList.add(record);
            rsrcIdReferenceTable.put(new Integer(resID), recordList);
        }
        else
        {
            List recordList = (List) rsrcIdReferenceTable.get(new Integer(
                    resID));
            // An existing record for the same session is replaced, never duplicated. The new
            // record goes to the end of the list.
            if (record instanceof AgentConnectionDetailRecord)
            {
                // ACDRs match on session ID, session sequence number and resource ID.
                boolean present = false;
                AgentConnectionDetailRecord acdr = null;
                long sessionID = ((AgentConnectionDetailRecord) record)
                        .getAgentConnectionDetailPK().getSessionID();
                short sessionSeqNr = ((AgentConnectionDetailRecord) record)
                        .getAgentConnectionDetailPK().getSessionSeqNum();
                Iterator i = recordList.iterator();
                while (i.hasNext())
                {
                    HistoricalRecord hrRecord = (HistoricalRecord) i.next();
                    if (hrRecord instanceof AgentConnectionDetailRecord)
                    {
                        acdr = ((AgentConnectionDetailRecord) hrRecord);
                        if (acdr.getAgentConnectionDetailPK().getSessionID() == sessionID
                                && acdr.getAgentConnectionDetailPK()
                                        .getSessionSeqNum() == sessionSeqNr
                                && acdr.getAgentConnectionDetailPK()
                                        .getResourceID() == resID)
                        {
                            hrdmLog
                                    .debug("addToListForRsrcID - ACDR is present");
                            present = true;
                            break;
                        }
                    }
                }
                if (present)
                {
                    recordList.remove(acdr);
                    recordList.add(record);
                }
                else
                {
                    hrdmLog
                            .debug("addToListForRsrcID - ACDR was not yet present");
                    recordList.add(record);
                }
            }
            else if (record instanceof ContactCallDetailRecord)
            {
                // CCDRs match on session ID and session sequence number only.
                boolean present = false;
                ContactCallDetailRecord ccdr = null;
                long sessionID = ((ContactCallDetailRecord) record)
                        .getContactCallDetailPK().getSessionID();
                short sessionSeqNr = ((ContactCallDetailRecord) record)
                        .getContactCallDetailPK().getSessionSeqNum();
                Iterator i = recordList.iterator();
                while (i.hasNext())
                {
                    HistoricalRecord hrRecord = (HistoricalRecord) i.next();
                    if (hrRecord instanceof ContactCallDetailRecord)
                    {
                        ccdr = ((ContactCallDetailRecord) hrRecord);
                        if (ccdr.getContactCallDetailPK().getSessionID() == sessionID
                                && ccdr.getContactCallDetailPK()
                                        .getSessionSeqNum() == sessionSeqNr)
                        {
                            hrdmLog
                                    .debug("addToListForRsrcID - CCDR is present");
                            present = true;
                            break;
                        }
                    }
                }
                if (present)
                {
                    recordList.remove(ccdr);
                    recordList.add(record);
                }
                else
                {
                    hrdmLog
                            .debug("addToListForRsrcID - CCDR was not yet present");
                    recordList.add(record);
                }
            }
            else if (record instanceof ContactRoutingDetailRecord)
            {
                // CRDRs match on session ID, session sequence number and start time, so one
                // session can hold several routing records with different start times.
                boolean present = false;
                ContactRoutingDetailRecord crdr = null;
                long sessionID = ((ContactRoutingDetailRecord) record)
                        .getContactRoutingDetailPK().getSessionID();
                short sessionSeqNr = ((ContactRoutingDetailRecord) record)
                        .getContactRoutingDetailPK().getSessionSeqNum();
                Timestamp startDateTime = ((ContactRoutingDetailRecord) record)
                        .getStartDateTime();
                Iterator i = recordList.iterator();
                while (i.hasNext())
                {
                    HistoricalRecord hrRecord = (HistoricalRecord) i.next();
                    if (hrRecord instanceof ContactRoutingDetailRecord)
                    {
                        crdr = ((ContactRoutingDetailRecord) hrRecord);
                        if (crdr.getContactRoutingDetailPK().getSessionID() == sessionID
                                && crdr.getContactRoutingDetailPK()
                                        .getSessionSeqNum() == sessionSeqNr
                                && crdr.getStartDateTime().equals(
                                        startDateTime))
                        {
                            hrdmLog
                                    .debug("addToListForRsrcID - CRDR is present");
                            present = true;
                            break;
                        }
                    }
                }
                if (present)
                {
                    recordList.remove(crdr);
                    recordList.add(record);
                }
                else
                {
                    hrdmLog
                            .debug("addToListForRsrcID - CRDR was not yet present");
                    recordList.add(record);
                }
            }
        }
    }

    /**
     * Removes a HistoricalRecord from the list for the resource ID.
     * 
     * @param record
     *            HistoricalRecord instance
     * @param resID
     *            Resource ID
     */
    private synchronized void removeFromListForRsrcID(HistoricalRecord record,
            int resID)
    {
        hrdmLog.debug("removeFromListForRsrcID - for ResourceID: " + resID
                + ", and record: " + record.toString() + ", recordPointer: "
                + record.hashCode());

        if (rsrcIdReferenceTable.containsKey(new Integer(resID)))
        {
            // retrieve the list of records for the resource ID and remove the
            // given record from the list
            List recordList = (ArrayList) rsrcIdReferenceTable.get(new Integer(
                    resID));
            recordList.remove(record);
        }
    }

    /**
     * Cleans up the Historical Records whose contacts no longer appear in the
     * RmCm. A record is marked on the first mismatch and written to the
     * database on the second one.
     */
    public synchronized void cleanupRecords()
    {

        hrdmLog.debug("HRDM cleanupRecords()");

        com.cisco.wf.subsystems.rmcm.Contact contact = null;

        Calendar calendar = new GregorianCalendar();
        // msGMC is the current time in milliseconds since the epoch. The same instant is used as
        // the end time for every record closed in this pass.
        long msGMC = calendar.getTime().getTime();
        Timestamp timestamp = new Timestamp(msGMC);
        CC_CRDRKey key;
        QueueKey qKey;
        ACDRKey a_key;

        // The CCDR pass runs before the CRDR pass. A CCDR written and removed here on its second
        // mismatch is already gone when the CRDR pass looks it up under the same key, so its queue
        // records keep disposition 0.
        for (Enumeration _enum = ccdrTable.keys(); _enum.hasMoreElements();)
        {
            key = (CC_CRDRKey) _enum.nextElement();
            ContactCallDetailRecord ccdr = (ContactCallDetailRecord) ccdrTable
                    .get(key);

            // Check to see if contact appears in RM's memory
            contact = ContactMgr.getRmCmContact(ccdr
                    .getContactIDStr());
            if (contact == null)
            {
                hrdmLog
                        .debug("contact for ccdr is null in RmCm: contactID="
                                + ccdr.getContactID() + ", SessionID="
                                + ccdr.getContactCallDetailPK().getSessionID()
                                + ", SessionSeqNr="
                                + ccdr.getContactCallDetailPK()
                                        .getSessionSeqNum());
                // A CCDR is written only on the second cleanup pass that finds no RmCm contact. It
                // is marked on the first pass only if its agents are disconnected; otherwise it
                // stays unmarked and is checked again on the next pass.
                if (ccdr.getMismatch())
                // this is the second mismatch => switch connection time to
                // actual time and write record
                {
                    hrdmLog.debug("second mismatch -> write record");
                    ccdrTable.remove(key);
                    ccdr.setEndDateTime(timestamp);
                    long start = ccdr.getStartDateTimeMilliSec();
                    // The connect time is the whole seconds from start to this pass, for example a
                    // start 90,500 ms before msGMC gives 90.
                    ccdr.setConnectTime((short) ((msGMC - start) / 1000));
                    writeCCDRToDatabase(ccdr);
                }
                else if (ccdr.getAgentsDisconnected())
                // this is the first mismatch and agent is disconnected =>delay
                // switch to actual time and mark to be written if mismatch
                // reappears
                {
                    hrdmLog.debug("first mismatch -> mark record");
                    ccdr.setMismatch();
                }
            }
            else
                hrdmLog.debug("contact is not null");
        }

        // for each record in the crdrTable
        for (Enumeration _enum = crdrTable.keys(); _enum.hasMoreElements();)
        {
            key = (CC_CRDRKey) _enum.nextElement();
            CR_CQDRBucket cr_cqdrBucket = (CR_CQDRBucket) crdrTable.get(key);
            LinkedList crdrList = cr_cqdrBucket.getCRDRList();
            ListIterator iterator = crdrList.listIterator(0);
            boolean tempMismatch = false;
            CC_CRDRKey keyToRemove = null;
            int contactID1 = -1;
            short sessionSeqNr1 = 0;
            while (iterator.hasNext())
            {
                ContactRoutingDetailRecord crdr = (ContactRoutingDetailRecord) iterator
                        .next();

                // Check to see if contact appears in RM's memory
                contact = ContactMgr.getRmCmContact(crdr
                        .getContactIDStr());
                if (contact == null)
                {
                    hrdmLog.debug("contact for crdr is null in RmCm: "
                            + "contactID=" + crdr.getContactID()
                            + ", SessionID="
                            + crdr.getContactRoutingDetailPK().getSessionID()
                            + ", SessionSeqNr="
                            + crdr.getContactRoutingDetailPK()
                                    .getSessionSeqNum());
                    // Only a CRDR on its second mismatch triggers writing the bucket's CQDRs and
                    // removing the bucket. A first mismatch just marks the CRDR.
                    if (crdr.getMismatch())
                    {
                        // this is the second mismatch => write the record
                        tempMismatch = true;
                        keyToRemove = key;
                        contactID1 = crdr.getContactID();
                        sessionSeqNr1 = crdr.getContactRoutingDetailPK()
                                .getSessionSeqNum();
                        hrdmLog.debug("second mismatch -> write record");
                        writeCRDRToDatabase(crdr);
                    }
                    else
                    { // this is the first mis-match mark for removal
                        hrdmLog.debug("first mismatch -> mark record");
                        crdr.setMismatch();
                    }
                }
            }

            // The CQDRs are written only once the bucket's CRDR has been written, so queue records
            // leave with their routing record.
            if (tempMismatch)
            {

                Hashtable cqdrTable = cr_cqdrBucket.getCQDRTable();
                ContactCallDetailRecord ccdr1;
                ContactQueueDetailRecord cqdr;

                if (cqdrTable != null)
                {
                    for (Enumeration e = cqdrTable.keys(); e.hasMoreElements();)
                    {
                        qKey = (QueueKey) e.nextElement();
                        cqdr = (ContactQueueDetailRecord) cqdrTable.get(qKey);
                        // Disposition 0 means the queue outcome is not yet set. Handled requires a
                        // contact disposition of 1 and connected agents; disposition 1 without
                        // agents becomes 4; any other contact disposition becomes abandoned.
                        if (cqdr != null
                                && cqdr.getDisposition().shortValue() == 0)
                        {
                            // the ccdrTable is keyed by the contact's CC_CRDRKey
                            ccdr1 = (ContactCallDetailRecord) ccdrTable
                                    .get(key);
                            if (ccdr1 != null)
                            {
                                if (ccdr1.getContactDisposition() == 1)
                                {
                                    if (ccdr1.getConnectedAgents() != null) // Handled
                                        cqdr.setDisposition((short) HANDLED);
                                    else
                                        // PostQueued
                                        cqdr
                                                .setDisposition((short) 4);
                                }
                                else
                                    // Abandoned
                                    cqdr.setDisposition((short) ABANDONED);
                            }
                        }

                        // Write the CQDR to the database
                        writeCQDRToDatabase(cqdr);
                    }
                }
                // remove the CRDR from our crdr table
                removeCR_CQDRBucket(keyToRemove);
            }
        }

        // for each record in the acdrTable
        for (Enumeration _enum = acdrTable.keys(); _enum.hasMoreElements();)
        {
            a_key = (ACDRKey) _enum.nextElement();
            AgentConnectionDetailRecord acdr = (AgentConnectionDetailRecord) acdrTable
                    .get(a_key);

            // Check to see if contact appears in RM's memory
            contact = ContactMgr.getRmCmContact(acdr
                    .getContactIDStr());
            if (contact == null)
            {
                hrdmLog.debug("contact for acdr is null in RmCm: "
                        + "contactID=" + acdr.getContactID() + ", SessionID="
                        + acdr.getAgentConnectionDetailPK().getSessionID()
                        + ", SessionSeqNr="
                        + acdr.getAgentConnectionDetailPK().getSessionSeqNum());
                if (acdr.getMismatch())
                {
                    // this is the second mismatch - write the ACDR to database
                    hrdmLog.debug("second mismatch");
                    // On a second mismatch the ACDR is written only if a state event was received
                    // or the agent is not in non_kw_agents. Otherwise it stays marked and is
                    // checked again on every later pass.
                    if (acdr.getStateEvent()
                            || !non_kw_agents.contains(new Integer(acdr
                                    .getAgentConnectionDetailPK()
                                    .getResourceID())))
                    {
                        acdr.setEndDateTime(timestamp);
                        acdr.setDisconnected(true);
                        hrdmLog
                                .debug("second mismatch -> write record because state event received");
                        writeACDRToDatabase(acdr);
                        // The ACDR is removed from its tables only after it is written, so a
                        // failed pass can still find it in acdrTable.
                        removeACDRFromTables(a_key, acdr, acdr
                                .getAgentConnectionDetailPK().getResourceID());
                        // This drops the agent's whole rsrcTable entry, including any other
                        // records listed for that resource.
                        rsrcTable.remove(new Integer(acdr
                                .getAgentConnectionDetailPK().getResourceID()));
                    }
                }
                else
                // this is the first mis-match mark for removal
                {
                    hrdmLog.debug("first mismatch -> mark record");
                    acdr.setMismatch();
                }
            }
        }
    }

    /**
     * Determine if a CQDR met service level, if so, set property to true
     * 
     * @param cqdr
     *            the contact queue detail record to check
     * @param qTime
     *            the time the contact spent queued
     */
    public void setServiceLevelOfCQDR(ContactQueueDetailRecord cqdr, short qTime)
    {
        // target type 1 always meets the service level
        if (cqdr.getContactQueueDetailPK().getTargetType() == 1)
        {
            cqdr.setMetServiceLevel(true);
        }
        else
        {
            Integer esdID = (Integer) cqdr.getTarget();
            ESD esd = RsrcMgr.instance().getEsdObject(esdID);
            // If no ESD is found for the ID, the met-service-level flag is left unchanged.
            if (esd != null)
            {
                int serviceLevel = esd.getServiceLevel();
                if (qTime <= serviceLevel)
                    cqdr.setMetServiceLevel(true);
            }
        }
    }

    /**
     * Key for the ccdrTable and the crdrTable. Two keys are equal when contact ID and session
     * sequence number match.
     */
    public class CC_CRDRKey
    {
        private short sessionSeqNr;

        private int contactID;

        CC_CRDRKey(int contactID, short sessionSeqNr)
        {
            this.contactID = contactID;
            this.sessionSeqNr = sessionSeqNr;
        }

        public long getContactID()
        {
            return contactID;
        }

        public short getSessionSeqNr()
        {
            return sessionSeqNr;
        }

        // equality for the keys of the ccdr and the crdr table
        public boolean equals(Object o)
        {
            boolean returntype = false;

            if (o instanceof CC_CRDRKey)
            {
                CC_CRDRKey cc_crdrObj = (CC_CRDRKey) o;
                if (cc_crdrObj.getContactID() == this.contactID
                        && cc_crdrObj.getSessionSeqNr() == this.sessionSeqNr)
                {
                    returntype = true;
                }
            }
            return returntype;
        }

        public int hashCode()
        {
            // Every key returns the same hash, which keeps hashCode consistent with equals for any
            // field values. All keys share one Hashtable bucket, so each lookup or remove compares
            // against the stored keys one by one with equals.
            return (1);
        }
    }

    /**
     * Key for a CQDR table. Two keys are equal when target ID, target type and queue index all
     * match.
     */
    public class QueueKey
    {
        private int targetID;

        private byte targetType;

        private byte qIndex;

        QueueKey(int targetID, byte targetType, byte qIndex)
        {
            this.targetID = targetID;
            this.targetType = targetType;
            this.qIndex = qIndex;

        }

        public int getTargetID()
        {
            return targetID;
        }

        public byte getTargetType()
        {
            return targetType;
        }

        public byte getQIndex()
        {
            return qIndex;
        }

        /**
         * Because hashCode is constant, changing qIndex on a key already stored in a Hashtable
         * does not misplace it. Later lookups match it by the new index.
         */
        public void setQIndex(byte index)
        {
            this.qIndex = index;
        }

        // equality for the keys of the cqdr table
        public boolean equals(Object o)
        {
            boolean returntype = false;

            if (o instanceof QueueKey)
            {
                QueueKey queueObj = (QueueKey) o;
                if (queueObj.getTargetID() == this.targetID
                        && queueObj.getTargetType() == this.targetType
                        && queueObj.getQIndex() == this.qIndex)
                {
                    returntype = true;
                }
            }
            return returntype;
        }

        public int hashCode()
        {
            return (1);
        }
    }

    /**
     * Key for the acdrTable. Two keys are equal when contact ID, session sequence number and
     * resource ID all match.
     */
    public class ACDRKey
    {
        private short sessionSeqNr;

        private int rsrcID;

        private int contactID;

        ACDRKey(int contactID, short sessionSeqNr, int rsrcID)
        {
            this.contactID = contactID;
            this.sessionSeqNr = sessionSeqNr;
            this.rsrcID = rsrcID;
        }

        public short getSessionSeqNr()
        {
            return sessionSeqNr;
        }

        public int getContactID()
        {
            return contactID;
        }

        public int getRsrcID()
        {
            return rsrcID;
        }

        public boolean equals(Object o)
        {
            if (o instanceof ACDRKey)
            {
                ACDRKey acdrObj = (ACDRKey) o;
                if (acdrObj.getContactID() == this.contactID
                        && acdrObj.getSessionSeqNr() == this.sessionSeqNr
                        && acdrObj.getRsrcID() == this.rsrcID)
                {
                    return true;
                }
            }
            return false;
        }

        public int hashCode()
        {
            return (1);
        }
    }

    /**
     * Key for RMON records, made of start time and session ID.
     */
    public class RMONKey
    {
        private long startTime;

        private long sessionId;

        public RMONKey(long startTime, long sessionId)
        {
            this.startTime = startTime;
            this.sessionId = sessionId;
        }

        /**
         * Two RMON keys are equal only when both start time and session ID match.
         */
        public boolean equals(Object o)
        {
            if (o instanceof RMONKey)
            {
                RMONKey rmonkey = (RMONKey) o;
                if (rmonkey.startTime == this.startTime
                        && rmonkey.sessionId == this.sessionId)
                {
                    return true;
                }
            }
            return false;
        }

        public long getStartTime()
        {
            return startTime;
        }

        public int hashCode()
        {
            return (1);
        }
    }

    /**
     * HashTable value of the crdrTable. Each bucket contains a list of crdrs
     * and a HashTable of cqdrs.
     */
    public class CR_CQDRBucket
    {
        private LinkedList crdrList = null;

        /**
         * The CQDR table may be null for a bucket, and cleanupRecords checks for that before
         * reading it.
         */
        private Hashtable cqdrTable = null;

        CR_CQDRBucket()
        {
        }

        public void setCRDRList(LinkedList crdrList)
        {
            this.crdrList = crdrList;
        }

        public void setCQDRTable(Hashtable cqdrTable)
        {
            this.cqdrTable = cqdrTable;
        }

        public LinkedList getCRDRList()
        {
            return crdrList;
        }

        public Hashtable getCQDRTable()
        {
            return cqdrTable;
        }
    }
}
