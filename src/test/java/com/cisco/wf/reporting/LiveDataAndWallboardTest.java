package com.cisco.wf.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cisco.persistence.Provider;
import com.cisco.persistence.entities.RtcsqssummaryEntity;
import com.cisco.services.Services;
import com.cisco.wf.admin.iaq.EventServiceDeskData;
import com.cisco.wf.subsystems.events.EsdModifiedEvent;
import com.cisco.wf.subsystems.rmcm.ESD;
import com.cisco.wfframework.engine.Engine;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.persistence.EntityManager;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.Test;

/**
 * On the master node the real-time data manager's sliding windows publish the live data on
 * the embedded JMS broker (an agent's statistics as they change), and the wallboard writer, with
 * snapshot writing switched on in its config record, writes the CSQ summary to the DB; an agent
 * taken out of a CSQ has its CSQ details deleted under the CSQ's name.
 */
public class LiveDataAndWallboardTest {

    @Test
    public void liveDataOnTheBrokerAndWallboardInTheDb() throws Exception {
        Engine engine = IcdRig.start("com.cisco.wf.subsystems.rmcm.SubsystemRmCm");
        Connection jms = new ActiveMQConnectionFactory("vm://wf?broker.persistent=false&broker.useJmx=false").createConnection();
        try {
            Files.write(new File(System.getProperty("wf.root"), "conf/records/RealtimeSnapshotConfig/snapshot.properties").toPath(),
                "writeEnabled=true\nwriteInterval=5\ncsqStats=true\nsysStats=true\naliasName=CRSServer\n".getBytes("ISO-8859-1"));
            jms.start();
            Session s = jms.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageConsumer agents = s.createConsumer(s.createTopic("livedata.resourceIAQStats"));
            MessageConsumer details = s.createConsumer(s.createTopic("livedata.voiceCSQDetailsStats"));
            IcdRig.behindTheLicence();
            IAQRealTimeDataManager.instance().init(true);
            IAQRealTimeDataManager.instance().online();
            IcdRig.agentReady();

            TextMessage m; // each window publishes the agents whose statistics changed
            while ((m = (TextMessage) agents.receive(30000)) != null && !m.getText().contains("\"alee\"")) {
            }
            assertNotNull(m);
            assertTrue(m.getText().contains("\"resourceName\":\"Ann Lee\""));

            List<RtcsqssummaryEntity> rows = null;
            long end = System.currentTimeMillis() + 60000; // the first use of the store starts Hibernate
            while (System.currentTimeMillis() < end) {
                EntityManager em = Provider.getEntityManagerFactory().createEntityManager();
                try {
                    rows = em.createQuery("from RtcsqssummaryEntity", RtcsqssummaryEntity.class).getResultList();
                } finally {
                    em.close();
                }
                if (!rows.isEmpty() && rows.get(0).getAvailableagents() == 1) break;
                Thread.sleep(200);
            }
            assertEquals(1, rows.size());
            assertEquals("Sales", rows.get(0).getCsqname());
            assertEquals(1, rows.get(0).getAvailableagents());

            // alee taken out of Sales: the agent's CSQ details go out as a DELETE naming the CSQ
            ESD sales = new ESD("Sales", IcdRig.SALES, 0, IcdRig.SALES, "", "", false, 5, null, 0);
            Services.getServices().getEventQueue().postEvent(new EsdModifiedEvent(sales, null, new EventServiceDeskData(), null, null, new Hashtable()));
            while ((m = (TextMessage) details.receive(30000)) != null && !m.getText().contains("DELETE")) {
            }
            assertNotNull(m);
            assertTrue(m.getText(), m.getText().contains("\"AgentVoiceCSQNames\":[{\"agentVoiceCSQName\":\"Sales\"}]"));
        } finally {
            jms.close();
            engine.stop();
            IcdRig.restore();
        }
    }
}
