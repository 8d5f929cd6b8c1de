/*
 * Runs RmCm in a temporary install root started by IcdRig and checks the rows that
 * HistoricalReportingDataManager writes to the historical DB. The first test posts the IcdRig
 * agent-ready, queue and handle events, then polls until one contact-call and one agent-connection
 * record for contact 4711 appear. The second test sets the grouping interval to one hour and
 * writes one agent-state record. It then calls destroy and expects the record already stored. Each
 * test stops the engine and restores wf.root in finally, and the manager is initialised only after
 * its prerequisites are in place.
 */
package com.cisco.wf.reporting;

import static org.junit.Assert.assertEquals;

import com.cisco.persistence.Provider;
import com.cisco.config.Config;
import com.cisco.persistence.entities.AgentConnectionDetailRecord;
import com.cisco.persistence.entities.AgentStateDetailRecord;
import com.cisco.persistence.entities.ContactCallDetailRecord;
import com.cisco.wf.historicalReporting.HistoricalReportingDataManager;
import com.cisco.wfframework.engine.Engine;

import java.sql.Timestamp;
import java.util.List;
import java.util.Properties;

import javax.persistence.EntityManager;

import org.junit.Test;

/**
 * With RmCm started (and past its licence checks), a call queued to CSQ Sales and handled by
 * agent alee leaves its contact-call and agent-connection detail records in the historical DB
 * through HistoricalReportingDataManager.
 */
public class HistoricalRecordsTest {

    @Test
    public void handledCallLeavesDetailRecords() throws Exception {
        // Copies conf/ into a fresh root and starts the engine with only RmCm listed.
        Engine engine = IcdRig.start("com.cisco.wf.subsystems.rmcm.SubsystemRmCm");
        try {
            IcdRig.behindTheLicence();
            // Initialised after the licence step and before any event is posted, so it sees every
            // event of the call.
            HistoricalReportingDataManager.instance().init();
            IcdRig.agentReady();
            IcdRig.handle(IcdRig.queueCall());

            List<ContactCallDetailRecord> calls = null;
            List<AgentConnectionDetailRecord> legs = null;
            // Loops until both lists are non-empty or 60 seconds pass; on a timeout the size
            // assertions below fail.
            long end = System.currentTimeMillis() + 60000; // the first use of the store starts Hibernate
            while (System.currentTimeMillis() < end) {
                // A new EntityManager per pass, closed in finally, so each query reads rows
                // committed since the previous pass.
                EntityManager em = Provider.getEntityManagerFactory().createEntityManager();
                try {
                    calls = em.createQuery("from ContactCallDetailRecord", ContactCallDetailRecord.class).getResultList();
                    legs = em.createQuery("from AgentConnectionDetailRecord", AgentConnectionDetailRecord.class).getResultList();
                } finally {
                    em.close();
                }
                if (!calls.isEmpty() && !legs.isEmpty()) break;
                Thread.sleep(200);
            }
            // Exactly one of each: a single queued call handled once by one agent.
            assertEquals(1, calls.size());
            assertEquals(4711, calls.get(0).getContactID());
            assertEquals("4085550100", calls.get(0).getOriginatorDN());
            assertEquals("5000", calls.get(0).getCalledNumber());
            assertEquals(1, legs.size());
            assertEquals(4711, legs.get(0).getContactID());
            assertEquals(11, legs.get(0).getAgentConnectionDetailPK().getResourceID()); // alee's numeric id
        } finally {
            engine.stop();
            IcdRig.restore();
        }
    }

    @Test
    public void stoppingWritesTheRecordsOfAPartBatch() throws Exception {
        Engine engine = IcdRig.start("com.cisco.wf.subsystems.rmcm.SubsystemRmCm");
        // The Properties object is shared, so the manager's init below reads the changed interval;
        // the old value is kept for the finally block.
        Properties p = Config.getProperties("wfengine.properties");
        String interval = p.getProperty("com.cisco.wfframework.HIST_RECORDS_GROUPING_INTERVAL");
        try {
            p.setProperty("com.cisco.wfframework.HIST_RECORDS_GROUPING_INTERVAL", "3600000"); // no flush but the first
            HistoricalReportingDataManager.instance().init();
            // Agent id 77 marks the row so the query below finds only this record.
            HistoricalReportingDataManager.instance().writeASDRToDatabase(
                new AgentStateDetailRecord(77, new Timestamp(0), (short) 0, (byte) 3, (short) 0, 1)); // one, below the limit
            // Queried right after destroy with no wait, so destroy itself must have written the
            // partly filled batch.
            HistoricalReportingDataManager.instance().destroy();
            EntityManager em = Provider.getEntityManagerFactory().createEntityManager();
            try {
                assertEquals(1, em.createQuery("from AgentStateDetailRecord r where r.agentStateDetailPK.agentID = 77")
                    .getResultList().size());
            } finally {
                em.close();
            }
        } finally {
            p.setProperty("com.cisco.wfframework.HIST_RECORDS_GROUPING_INTERVAL", interval);
            engine.stop();
            IcdRig.restore();
        }
    }
}
