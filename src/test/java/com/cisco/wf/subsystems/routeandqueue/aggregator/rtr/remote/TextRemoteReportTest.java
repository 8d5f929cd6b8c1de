/*
 * Serves a chat report from inside the test and calls it through AbstractTextRemoteReport_Stub,
 * checking that counts, dates, agent states and formatted durations survive the RMI round trip and
 * that a reset sent by the client reaches the server object.
 */
package com.cisco.wf.subsystems.routeandqueue.aggregator.rtr.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.wf.subsystems.routeandqueue.aggregator.live.impl.statistic.entities.LiveAgentStatistic;
import com.cisco.wf.subsystems.routeandqueue.aggregator.live.impl.statistic.entities.LiveOverallStatistics;
import com.cisco.wf.subsystems.routeandqueue.aggregator.live.impl.statistic.entities.QueueStatistic;
import com.cisco.wf.subsystems.routeandqueue.entities.AgentState;

import java.rmi.server.UnicastRemoteObject;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * The chat statistics travel over RMI through the shipped stub (AbstractTextRemoteReport_Stub,
 * whose method hashes must match the interface). The report's server side is not in the tree, so
 * the test serves the chat queue and agent statistics itself.
 */
public class TextRemoteReportTest {

    /**
     * Fixed data: one chat queue and one chat agent statistic, with every email and overall list
     * empty.
     */
    static class ChatReport extends AbstractTextRemoteReport {
        private static final long serialVersionUID = 1L;
        final Date start = new Date();
        final QueueStatistic queue = new QueueStatistic(7, "Chat CSQ");

        ChatReport() throws java.rmi.RemoteException {
            queue.setContactsQueued(2);
            // 3723000 ms is 1 h 2 min 3 s, read back by the client as 01:02:03.
            queue.setOldestQueuedContactDuration(3723000L);
        }

        public List<QueueStatistic> getChatCsqStats() { return Collections.singletonList(queue); }
        public List<LiveAgentStatistic> getChatResourceStats() {
            // 65000 ms (1 min 5 s) and 7200000 ms (2 h) are the values the test reads back as
            // 00:01:05 in state and 02:00:00 logged on.
            return Collections.singletonList(new LiveAgentStatistic("jdoe", 12, AgentState.AVAILABLE,
                65000L, 3, 2, 90000L, 120000L, 180000L, 0, 0, 0, 0, 0, 0, 7200000L));
        }
        public List<LiveOverallStatistics> getEmailOverallStats() { return Collections.emptyList(); }
        public List<LiveOverallStatistics> getChatOverallStats() { return Collections.emptyList(); }
        public Date getRTDMStartDateTime() { return start; }
        public boolean isAlive() { return true; }
        public void resetChatStats() { queue.setContactsQueued(0); }
        public List<LiveAgentStatistic> getEmailResourceStats() { return Collections.emptyList(); }
    }

    @Test
    public void chatStatisticsOverTheShippedStub() throws Exception {
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            // Binding port 0 finds a free port, which is released before the services use it
            // through wf.rmi.port.
            System.setProperty("wf.rmi.port", Integer.toString(s.getLocalPort()));
        }
        com.cisco.services.Services.start(); // RMI on loopback
        ChatReport server = new ChatReport();
        try {
            // The stub wraps the server's remote reference, so each call is serialized over RMI.
            TextRemoteReport client = new AbstractTextRemoteReport_Stub(server.getRef());
            assertTrue(client.isAlive());
            // Dates compare by time value, so the deserialized copy equals the server's.
            assertEquals(server.start, client.getRTDMStartDateTime());
            QueueStatistic q = client.getChatCsqStats().get(0);
            assertEquals(2, q.getContactsQueued());
            assertEquals("01:02:03", q.getOldestQueuedContactDuration());
            LiveAgentStatistic a = client.getChatResourceStats().get(0);
            assertEquals(AgentState.AVAILABLE, a.getAgentState());
            assertEquals("00:01:05", a.getDurationInCurrentState());
            assertEquals("02:00:00", a.getLogonDuration());
            client.resetChatStats();
            // Checked on the server object, so the reset must have travelled through the stub.
            assertEquals(0, server.queue.getContactsQueued());
        } finally {
            // Forced unexport, even with calls still in progress.
            UnicastRemoteObject.unexportObject(server, true);
        }
    }
}
