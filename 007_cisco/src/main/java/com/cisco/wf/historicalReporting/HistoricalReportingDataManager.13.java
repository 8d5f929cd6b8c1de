package com.cisco.wf.historicalReporting;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.persistence.entities.AgentConnectionDetailRecord;
import com.cisco.persistence.entities.ContactCallDetailRecord;
import com.cisco.persistence.entities.ContactQueueDetailRecord;
import com.cisco.persistence.entities.ContactRoutingDetailRecord;
import com.cisco.persistence.entities.HistoricalRecord;
import com.cisco.persistence.entities.RemoteMonitoringDetailRecord;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RmonListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.events.ivr.OutboundIVRListener;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Collects the historical-reporting detail records of live contacts in memory, keyed per contact
 * session, per resource and per monitoring session, until they are written out or removed.
 */
public final class HistoricalReportingDataManager implements ContactListener, RsrcListener,
        RmonListener, OutboundListener, LogLevels, LogRealTimeFailures, OutboundIVRListener, Mnemonics, DataStructureMonitor {
    private static Log hrdmLog = null;

    /**
     * Agent ID (Integer) to a LinkedList that mixes AgentConnectionDetailRecords and
     * ContactCallDetailRecords. An agent with no records has no entry, so a present key always
     * holds a non-empty list.
     */
    private Hashtable rsrcTable = new Hashtable();
    /**
     * CC_CRDRKey to ContactCallDetailRecord.
     */
    private Hashtable ccdrTable = new Hashtable();
    /**
     * CC_CRDRKey to CR_CQDRBucket, so the routing and queue records of one contact session are
     * written and removed together.
     */
    private Hashtable crdrTable = new Hashtable();
    /**
     * ACDRKey to AgentConnectionDetailRecord, kept in step with rsrcTable by addACDRToTables and
     * removeACDRFromTables.
     */
    private Hashtable acdrTable = new Hashtable();
    private Hashtable cqdrTable = new Hashtable();
    private Hashtable rsrcIdReferenceTable = new Hashtable();
    /**
     * Resource string ID to Integer numeric ID; stringIdTable holds the reverse mapping.
     */
    private Hashtable numericIdTable = new Hashtable();
    private Hashtable stringIdTable = new Hashtable(100);
    private Hashtable rmonRecordTable = new Hashtable();

//for debug
    private long removeACDR = 0;
    /**
     * These counters only number the debug lines for added and removed ACDRs.
     */
    private long createACDR = 0;

    private HRRealTimeStatsDumpThread hrStatsDumpThread = null;

    /**
     * Identifies one session of a contact. Equality uses contactID and sessionSeqNr only.
     */
    public class CC_CRDRKey {
        private short sessionSeqNr;
        private int contactID;

        CC_CRDRKey(int contactID, short sessionSeqNr) {
            this.contactID = contactID;
            this.sessionSeqNr = sessionSeqNr;
        }

        public long getContactID() {
            return this.contactID;
        }

        public short getSessionSeqNr() {
            return this.sessionSeqNr;
        }

        public boolean equals(Object obj) {
            boolean returntype = false;

            if (obj instanceof CC_CRDRKey) {
                CC_CRDRKey cc_crdrObj = (CC_CRDRKey) obj;
                if ((cc_crdrObj.getContactID() == this.contactID) && (cc_crdrObj.getSessionSeqNr() == this.sessionSeqNr)) {
                    returntype = true;
                }
            }

            return returntype;
        }

        /**
         * Every key returns the same hash, so equal keys always hash equally. A hash built from
         * fields must use only contactID and sessionSeqNr, or lookups will miss.
         */
        public int hashCode() {
            int hash = 1;

            return hash;
        }
    }

    /**
     * Identifies one queue record within a contact session by target ID, target type and queue
     * index.
     */
    public class QueueKey {
        private int targetID;
        private byte targetType;
        private byte qIndex;

        QueueKey(int targetID, byte targetType, byte qIndex) {
            this.targetID = targetID;
            this.targetType = targetType;
            this.qIndex = qIndex;
        }

        public int getTargetID() {
            return this.targetID;
        }

        public byte getTargetType() {
            return this.targetType;
        }

        public byte getQIndex() {
            return this.qIndex;
        }

        /**
         * qIndex takes part in equals. Changing it on a key already stored in a table changes
         * which lookups find that entry.
         */
        public void setQIndex(byte index) {
            this.qIndex = index;
        }

        public boolean equals(Object obj) {
            boolean returntype = false;

            if (obj instanceof QueueKey) {
                QueueKey queueObj = (QueueKey) obj;
                if ((queueObj.getTargetID() == this.targetID) && (queueObj.getTargetType() == this.targetType) &&
                        (queueObj.getQIndex() == this.qIndex)) {
                    returntype = true;
                }
            }

            return returntype;
        }

        /**
         * The hash is constant, so changing qIndex on a stored key leaves it in the same hash
         * bucket. A hash that used qIndex would make such a key impossible to find.
         */
        public int hashCode() {
            int hash = 1;

            return hash;
        }
    }

    /**
     * Identifies one agent connection by contact, session and resource. All three must match for
     * equality.
     */
    public class ACDRKey {
        private short sessionSeqNr;
        private int rsrcID;
        private int contactID;

        ACDRKey(int contactID, short sessionSeqNr, int rsrcID) {
            this.contactID = contactID;
            this.sessionSeqNr = sessionSeqNr;
            this.rsrcID = rsrcID;
        }

        public short getSessionSeqNr() {
            return this.sessionSeqNr;
        }

        public int getContactID() {
            return this.contactID;
        }

        public int getRsrcID() {
            return this.rsrcID;
        }

        public boolean equals(Object obj) {
            if (obj instanceof ACDRKey) {
                ACDRKey acdrObj = (ACDRKey) obj;
                if ((acdrObj.getContactID() == this.contactID) &&
                        (acdrObj.getSessionSeqNr() == this.sessionSeqNr) &&
                        (acdrObj.getRsrcID() == this.rsrcID)) {
                    return true;
                }
            }
            return false;
        }

        public int hashCode() {
            int hash = 1;

            return hash;
        }
    }

    /**
     * Identifies a remote monitoring session by start time and session ID together.
     */
    public class RMONKey {
        private long startTime = 0;
        private long sessionId = 0;

        public RMONKey(long stTime, long sessnId) {
            startTime = stTime;
            sessionId = sessnId;
        }

        public boolean equals(Object obj) {
            if (obj instanceof RMONKey) {
                RMONKey rmonkey = (RMONKey) obj;
                if ((rmonkey.startTime == this.startTime) &&
                        (rmonkey.sessionId == this.sessionId)) {
                    return true;
                }
            }
            return false;
        }

        public long getStartTime() {
            return this.startTime;
        }

        public int hashCode() {
            int hash = 1;

            return hash;
        }
    }

    /**
     * Holds the routing records (ordered list) and queue records (keyed by QueueKey) of one
     * contact session. Either part may still be null.
     */
    public class CR_CQDRBucket {
        private LinkedList crdrList;
        private Hashtable cqdrTable;

        CR_CQDRBucket() {
            crdrList = null;
            cqdrTable = null;
        }

        public void setCRDRList(LinkedList crdrList) {
            this.crdrList = crdrList;
        }

        public void setCQDRTable(Hashtable cqdrTable) {
            this.cqdrTable = cqdrTable;
        }

        public LinkedList getCRDRList() {
            return this.crdrList;
        }

        public Hashtable getCQDRTable() {
            return this.cqdrTable;
        }
    }

    /**
     * Files a queue record under its contact session. A second record with an equal QueueKey
     * replaces the first. A new bucket made here has a null CRDR list until one is set.
     */
    public void addCQDR(CC_CRDRKey crdrKey, ContactQueueDetailRecord cqdr) {
        if (hrdmLog.isEnabled(XDEBUG)) {
            hrdmLog.debug(XDEBUG, "HRDM.addCQDR(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() +
                    "," + cqdr.getContactQueueDetailPK().getTargetID() +
                    "," + cqdr.getContactQueueDetailPK().getTargetType() +
                    "," + cqdr.getContactQueueDetailPK().getQIndex() + ">");
        }

        // Create a new queueKey ...
        QueueKey qKey = new QueueKey(cqdr.getContactQueueDetailPK().getTargetID(),
                (byte) cqdr.getContactQueueDetailPK().getTargetType(),
                (byte) cqdr.getContactQueueDetailPK().getQIndex());

        CR_CQDRBucket bucket = (CR_CQDRBucket) crdrTable.get(crdrKey);
        if (bucket != null) {
            // A non-null bucket exists, we are trying to add a cqdr in an existing bucket.
            Hashtable cqdrTable = bucket.getCQDRTable();
            if (cqdrTable != null) {
                // The table also exists, we will add this cqdr to an existing table
                // in an existing bucket.
                cqdrTable.put(qKey, cqdr);
                bucket.setCQDRTable(cqdrTable);
            } else {
                // The table doesnt exist, create a new table, and add to it while in
                // an existing bucket.
                cqdrTable = new Hashtable();
                cqdrTable.put(qKey, cqdr);
                bucket.setCQDRTable(cqdrTable);
            }
        } else {
            // A non-existent bucket, create a new bucket with a table ...
            bucket = new CR_CQDRBucket();
            // Create the new table, and add this cqdr to it within this new bucket
            Hashtable cqdrTable = new Hashtable();
            cqdrTable.put(qKey, cqdr);
            bucket.setCQDRTable(cqdrTable);

            // Add this bucket to the crdrTable (to contain both crdr and cqdr data
            // within a bucket).
            crdrTable.put(crdrKey, bucket);
        }
    }

    // returns a CQDR hashtable
    public Hashtable getCQDRTable(CC_CRDRKey crdrKey) {
        if (hrdmLog.isEnabled(XDEBUG)) {
            hrdmLog.debug(XDEBUG, "HRDM.getCQDRTable(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() +
                    ">)");
        }

        CR_CQDRBucket bucket = (CR_CQDRBucket) crdrTable.get(crdrKey);
        if (bucket != null) {
            Hashtable cqdrTable = bucket.getCQDRTable();
            if (cqdrTable != null) {
                return cqdrTable;
            } else {
                hrdmLog.debug("HRDM.getCQDRTable(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() +
                        ">) returning null because the cqdrTable is null");
                return null;
            }
        } else {
            hrdmLog.debug("HRDM.getCQDRTable(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() +
                    ">) returning null because the CR_CQDRBucket is null");
            return null;
        }
    }

    // persist crdr and cqdrs contained in a CR_CQDRBucket
    public void writeCR_CQDRBucket(CC_CRDRKey crdrKey) {
        if (hrdmLog.isEnabled(XDEBUG)) {
            hrdmLog.debug(XDEBUG, "HRDM.writeCR_CQDRBucket(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() +
                    ">)");
        }
        CR_CQDRBucket bucket = (CR_CQDRBucket) crdrTable.get(crdrKey);
        if (bucket != null) {
            try {
                LinkedList crdrList = bucket.getCRDRList();
                if (crdrList != null) {
                    ListIterator iterator = crdrList.listIterator(0);
                    while (iterator.hasNext()) {
                        ContactRoutingDetailRecord crdr = (ContactRoutingDetailRecord) iterator.next();
                        writeCRDRToDatabase(crdr);
                    }
                } else {
                    hrdmLog.debug("Not writing CRDRs in HRDM.writeCRDRBucket(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() +
                            ">) because the crdrList is null");
                }

                Hashtable cqdrTable = bucket.getCQDRTable();
                if (cqdrTable != null) {
                    Enumeration e = cqdrTable.keys();
                    while (e.hasMoreElements()) {
                        QueueKey qKey = (QueueKey) e.nextElement();
                        ContactQueueDetailRecord cqdr = (ContactQueueDetailRecord) cqdrTable.get(qKey);
                        writeCQDRToDatabase(cqdr);
                    }
                } else {
                    hrdmLog.debug("Not writing CQDRs in HRDM.writeCQDRBucket(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() +
                            ">) because the cqdrTable is null");
                }

                if (hrdmLog.isEnabled(DEBUG)) {
                    hrdmLog.debug("CRDRs/CQDRs Out of Bucket(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() + ">)");
                }
            } catch (Exception e) {
                hrdmLog.log("HRDM_EXCEPTION", new Object[]{e});
            } finally {
                removeCR_CQDRBucket(crdrKey);
            }
        } else {
            hrdmLog.debug("Not writing CRDRs/CQDRs in HRDM.writeCR_CQDRBucket(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() +
                    ">) because the CR_CQDRBucket is null");
        }
    }

    // adds a CR_CQDRBucket
    private void addCR_CQDRBucket(CC_CRDRKey crdrKey, CR_CQDRBucket bucket) {
        if (hrdmLog.isEnabled(XDEBUG)) {
            hrdmLog.debug(XDEBUG, "HRDM.addCR_CQDRBucket(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() +
                    ">)");
        }
        // Hashtable.put throws NullPointerException on a null key or bucket. It is logged here and
        // nothing is stored.
        try {
            crdrTable.put(crdrKey, bucket);
        } catch (NullPointerException e) {
            hrdmLog.log("HRDM_EXCEPTION", new Object[]{e});
        }
    }

    // remove a CR_CQDRBucket
    private CR_CQDRBucket removeCR_CQDRBucket(CC_CRDRKey crdrKey) {
        if (hrdmLog.isEnabled(XDEBUG)) {
            hrdmLog.debug(XDEBUG, "HRDM.removeCR_CQDRBucket(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() +
                    ">)");
        }

        CR_CQDRBucket bucket = (CR_CQDRBucket) crdrTable.get(crdrKey);
        crdrTable.remove(crdrKey);
        return bucket;
    }

    private void startHRStatsDumpThread() {
        // At most one dump thread exists. Starting again replaces the running one.
        if (hrStatsDumpThread != null) {
            stopHRStatsDumpThread();
        }
        // An interval of 0 disables the dump thread.
        if (SubsystemRmCm.instance().getHRStatsDumpInterval() != 0) {
            hrStatsDumpThread = new HRRealTimeStatsDumpThread();
            hrStatsDumpThread.start();
        }
    }

    private void stopHRStatsDumpThread() {
        if (hrStatsDumpThread != null) {
            hrStatsDumpThread.stopWorking();
            hrStatsDumpThread = null;
        }
    }


    public void printStats() {
        StringBuffer stats = new StringBuffer();

        // All of the table walking happens only at XDEBUG level, so this costs nothing otherwise.
        if (hrdmLog.isEnabled(XDEBUG)) {
            stats.append("Dumping HR real time stats...");
            stats.append("\n");
            stats.append("CCDR table contents:").append("\n");

            Enumeration e = ccdrTable.keys();
            while (e.hasMoreElements()) {
                CC_CRDRKey key = (CC_CRDRKey) e.nextElement();
                ContactCallDetailRecord ccdr = (ContactCallDetailRecord) ccdrTable.get(key);
                stats.append("Key: ContactID: " + key.getContactID());
                stats.append(" Seq No:" + key.getSessionSeqNr());
                stats.append(" , Value: (" + ccdr.toString() + ")");
                stats.append("\n");
            }

            stats.append("CRDR and CQDR table contents:").append("\n");

            Enumeration e1 = crdrTable.keys();
            while (e1.hasMoreElements()) {
                CC_CRDRKey key = (CC_CRDRKey) e1.nextElement();
                CR_CQDRBucket cr_cqdrBucket = (CR_CQDRBucket) crdrTable.get(key);
                LinkedList crdrList = cr_cqdrBucket.getCRDRList();
                if (crdrList != null) {
                    stats.append("Printing CRDRs for this key:").append("\n");
                    ListIterator iterator = crdrList.listIterator(0);
                    while (iterator.hasNext()) {
                        ContactRoutingDetailRecord crdr = (ContactRoutingDetailRecord) iterator.next();
                        stats.append("Key: ContactID: " + key.getContactID());
                        stats.append(" Seq No:" + key.getSessionSeqNr());
                        stats.append(" , Value: (" + crdr.toString() + ")");
                        stats.append("\n");
                    }
                }

                Hashtable cqdrTable = cr_cqdrBucket.getCQDRTable();
                if (cqdrTable != null) {
                    stats.append("Printing CQDRs for this key:").append("\n");
                    Enumeration cqdrKeys = cqdrTable.keys();
                    while (cqdrKeys.hasMoreElements()) {
                        QueueKey qKey = (QueueKey) cqdrKeys.nextElement();
                        ContactQueueDetailRecord cqdr = (ContactQueueDetailRecord) cqdrTable.get(qKey);
                        stats.append("Key: ContactID: " + key.getContactID());
                        stats.append(" Seq No:" + key.getSessionSeqNr());
                        stats.append(" target Type:" + qKey.getTargetType());
                        stats.append(" Target ID:" + qKey.getTargetID());
                        stats.append(" qIndex:" + qKey.getQIndex());
                        stats.append(" , Value: (" + cqdr.toString() + ")");
                        stats.append("\n");
                    }
                }
            }


            stats.append("ACDR table contents:").append("\n");

            Enumeration e2 = acdrTable.keys();
            while (e2.hasMoreElements()) {
                ACDRKey key = (ACDRKey) e2.nextElement();
                AgentConnectionDetailRecord acdr = (AgentConnectionDetailRecord) acdrTable.get(key);
                stats.append("Key: ContactID: " + key.getContactID());
                stats.append(" Seq No:" + key.getSessionSeqNr());
                stats.append(" Rsrc:" + key.getRsrcID());
                stats.append(" , Value: (" + acdr.toString() + ")");
                stats.append("\n");
            }

            stats.append("RSRC table contents:").append("\n");
            Enumeration e3 = rsrcTable.elements();
            while (e3.hasMoreElements()) {
                LinkedList list = (LinkedList) e3.nextElement();
                for (int i = 0; i < list.size(); i++) {
                    stats.append(list.get(i).toString());
                    stats.append("\n");
                }
            }

            stats.append("rsrcIdReferenceTable table contents:").append("\n");

            Enumeration e4 = rsrcIdReferenceTable.elements();
            while (e4.hasMoreElements()) {
                List recordList = (List) e4.nextElement();
                Iterator i = recordList.iterator();
                while (i.hasNext()) {
                    stats.append("RsrcID (" + i + "):").append("\n");
                    HistoricalRecord hrRecord = (HistoricalRecord) i.next();
                    stats.append(hrRecord.toString());
                    stats.append("\n");
                }
            }

            hrdmLog.debug(XDEBUG, stats.toString());
        }
    }

    /**
     * Removes the ACDR from acdrTable and from its resource's list. Both sides must change
     * together, or the two views of the agent's records drift apart.
     */
    public void removeACDRFromTables(ACDRKey a_key, AgentConnectionDetailRecord acdr, int rsrcID) {
        acdrTable.remove(a_key);
        removeFromListForRsrcID(acdr, rsrcID);
        hrdmLog.debug("ACDR out of table " + removeACDR++ + " " + acdr.getContactID() + "-" + acdr.getAgentConnectionDetailPK().getSessionSeqNum() + "-" + rsrcID);
    }

    public void addACDRToTables(ACDRKey a_key, AgentConnectionDetailRecord acdr, int rsrcID) {
        acdrTable.put(a_key, acdr);
        addToListForRsrcID(acdr, rsrcID);
        hrdmLog.debug("ACDR in table " + createACDR++ + " " + acdr.getContactID() + "-" + acdr.getAgentConnectionDetailPK().getSessionSeqNum() + "-" + rsrcID);
    }

    public void addRMONRToTables(RMONKey a_key, RemoteMonitoringDetailRecord rmonr) {
        rmonRecordTable.put(a_key, rmonr);
        hrdmLog.debug("RMON in table ");
    }

    public void removeRMONRFromTables(RMONKey a_key, RemoteMonitoringDetailRecord rmonr) {
        rmonRecordTable.remove(a_key);
        hrdmLog.debug("RMONR removing from rmonRecordTable table: " + rmonRecordTable.size() + " / " + rmonr.toString());
    }

    /**
     * Returns -1 both for a null ID and for an ID not in numericIdTable.
     */
    public int getNumericID(String resourceID) {
        if (resourceID == null) {
            //there is no resource id, return indicator
            return -1;
        }
        Integer numIdInt = (Integer) numericIdTable.get(resourceID);
        if (numIdInt != null) {
            return numIdInt.intValue();
        }
        return -1;
    }

    public String getStringID(int resourceID) {
        // The int is boxed to an Integer key. Returns null for an unknown ID.
        Object ob = stringIdTable.get(resourceID);
        if (ob != null) {
            String strID = (String) ob;
            return strID;
        }
        return null;
    }

    /**
     * Returns the first ACDR in the agent's list, skipping CCDRs, or null if there is none.
     */
    private AgentConnectionDetailRecord getACDR(Integer agentID) {
        AgentConnectionDetailRecord retval = null;
        if (!rsrcTable.containsKey(agentID)) {
            //resource does not exist. No contrs on this resource.
            return retval;
        }
        LinkedList list = (LinkedList) rsrcTable.get(agentID);
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            if (obj instanceof AgentConnectionDetailRecord) {
                retval = (AgentConnectionDetailRecord) obj;
                break;
            }
        }
        return retval;
    }

    /**
     * Keeps at most one ACDR per agent as long as every ACDR is added here. An existing ACDR is
     * replaced in place and keeps its position. For example, [ccdr1, acdrOld, ccdr2] becomes
     * [ccdr1, acdrNew, ccdr2]. Otherwise the new one is appended.
     */
    private void addACDRtoRsrcTable(Integer agentID, AgentConnectionDetailRecord acdr) {
        LinkedList list = null;
        if (!rsrcTable.containsKey(agentID)) {
            //resource does not exist. No contrs on this resource.
            list = new LinkedList();
            list.add(acdr);
            rsrcTable.put(agentID, list);
        } else {
            list = (LinkedList) rsrcTable.get(agentID);
            for (int i = 0; i < list.size(); i++) {
                Object obj = list.get(i);
                if (obj instanceof AgentConnectionDetailRecord) {
                    // Inserting at i shifts the old ACDR to i + 1, which is then removed.
                    list.add(i, acdr);
                    list.remove(i + 1);
                    return;
                }
            }
            list.add(acdr);
        }
    }

    /**
     * Removes only the first element equal to acdr. The agent's entry is dropped once its list is
     * empty. Nothing happens if the agent or the record is absent.
     */
    private void removeACDRfromRsrcTable(Integer agentID, AgentConnectionDetailRecord acdr) {
        LinkedList list = null;
        if (rsrcTable.containsKey(agentID)) {
            list = (LinkedList) rsrcTable.get(agentID);
            for (int i = 0; i < list.size(); i++) {
                Object obj = list.get(i);
                if (obj.equals(acdr)) {
                    list.remove(i);
                    if (list.size() == 0) {
                        rsrcTable.remove(agentID);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Appends without checking for duplicates, so the same CCDR added twice appears twice.
     */
    private void addCCDRtoRsrcTable(Integer agentID, ContactCallDetailRecord ccdr) {
        LinkedList list = null;
        if (!rsrcTable.containsKey(agentID)) {
            //resource does not exist. No contrs on this resource.
            list = new LinkedList();
            list.add(ccdr);
            rsrcTable.put(agentID, list);
        } else {
            list = (LinkedList) rsrcTable.get(agentID);
            list.add(ccdr);
        }
    }

    /**
     * Removes the first equal CCDR and drops the agent's entry once its list is empty.
     */
    private void removeCCDRfromRsrcTable(Integer agentID, ContactCallDetailRecord ccdr) {
        LinkedList list = null;
        if (rsrcTable.containsKey(agentID)) {
            list = (LinkedList) rsrcTable.get(agentID);
            for (int i = 0; i < list.size(); i++) {
                Object obj = list.get(i);
                if (obj.equals(ccdr)) {
                    ((ContactCallDetailRecord) obj).setAgentDisconnected(agentID);
                    list.remove(i);
                    if (list.size() == 0) {
                        rsrcTable.remove(agentID);
                    }
                    return;
                }
            }
        }
    }

}
