/*
 * Pairs a queue's fixed id and name with a count of available agents. The count starts at zero as
 * the default int value and changes only through its setter. It implements Serializable directly
 * rather than extending Statistics, so it cannot be passed where a Statistics is required.
 */
package com.cisco.wf.subsystems.routeandqueue.aggregator.live.impl.statistic.entities;

import java.io.Serializable;

public class QueueWithAvailableAgentsStatistics implements Serializable {

    private static final long serialVersionUID = -4849129795056536695L;

    private final int queueId;

    private final String queueName;

    private int agentsAvailable;

    public QueueWithAvailableAgentsStatistics(int queueId, String queueName) {
        this.queueId = queueId;
        this.queueName = queueName;
    }

    public int getAgentsAvailable() {
        return agentsAvailable;
    }

    public void setAgentsAvailable(int agentsAvailable) {
        this.agentsAvailable = agentsAvailable;
    }

    public int getQueueId() {
        return queueId;
    }

    public String getQueueName() {
        return queueName;
    }

    @Override
    public String toString() {
        return "QueueWithAvailableAgentsStatistics [queueId=" + queueId + ", queueName=" + queueName
                + ", agentsAvailable=" + agentsAvailable + "]";
    }
}
