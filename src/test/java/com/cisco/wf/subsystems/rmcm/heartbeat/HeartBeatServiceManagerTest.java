/*
 * Subscribes to the livedata.heartbeat topic on the in-VM broker, starts the heartbeat service
 * from its configuration file and expects the text ENGINE_HEARTBEAT within thirty seconds;
 * subscribing first matters because a non-durable topic subscriber misses earlier messages.
 */
package com.cisco.wf.subsystems.rmcm.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.Test;

/**
 * The shipped heartbeat configuration, started the way SubsystemRmCm starts it, publishes
 * the heartbeat on the embedded broker while this (single) node is master.
 */
public class HeartBeatServiceManagerTest
{
    @Test
    public void masterPublishesHeartbeat() throws Exception
    {
        final Connection c = new ActiveMQConnectionFactory("vm://wf?broker.persistent=false&broker.useJmx=false")
            .createConnection();
        try
        {
            // Delivery to the consumer only begins once the connection is started.
            c.start();
            final Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
            final MessageConsumer consumer = s.createConsumer(s.createTopic("livedata.heartbeat"));
            HeartBeatServiceManager.startHeartBeatService(HeartBeatServiceManager.HEART_BEAT_CONF_XML_FILE);
            // Returns null after 30000 ms without a message, which the next assertion reports.
            final TextMessage beat = (TextMessage)consumer.receive(30000);
            assertNotNull("no heartbeat published", beat);
            assertEquals("ENGINE_HEARTBEAT", beat.getText());
        }
        finally
        {
            // Runs even when an assertion fails, before the connection closes.
            HeartBeatServiceManager.stopHeartBeatService();
            c.close();
        }
    }
}
