package com.cisco.wf.admin.iaq.util.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.Test;

import com.cisco.wf.admin.iaq.util.jms.event.CSQNotification;
import com.cisco.wf.admin.iaq.util.jms.event.NotificationType;

/**
 * A CSQ change is published on the routing-and-queuing topic of the embedded broker set up
 * by conf/jms-appadmin-config.xml, and a listener on that topic receives it; the broker stays up
 * after a send, so a listener that joins it later (create=false) gets the next change.
 */
public class NotifyRoutingandQueuingTopicTest {

    @Test
    public void csqChangeReachesTopicListener() throws Exception {
        NotifyRoutingandQueuingTopic.notifyCSDChange(NotificationType.UPDATE, 6);
        ActiveMQConnectionFactory cf = new ActiveMQConnectionFactory("vm://localhost?create=false");
        cf.setTrustAllPackages(true);
        Connection c = cf.createConnection();
        try {
            c.start();
            Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageConsumer consumer = s.createConsumer(s.createTopic("RoutingAndQueuingTopic"));

            NotifyRoutingandQueuingTopic.notifyCSDChange(NotificationType.UPDATE, 7);

            ObjectMessage m = (ObjectMessage) consumer.receive(10000);
            assertNotNull(m);
            CSQNotification n = (CSQNotification) m.getObject();
            assertEquals(NotificationType.UPDATE, n.getOperation());
            assertEquals(7, n.getCsqId());
        } finally {
            c.close();
        }
    }
}
