/*
 * Builds a CSQ statistics confirmation from the same values as the queue statistics confirmation,
 * adding no fields or wire behaviour of its own.
 */
package com.cisco.Ged188.io;

import java.util.Date;

/**
 * CSQ statistics confirmation: the same values as the queue statistics confirmation, so it is
 * that message on the wire (type 224) and a client reads it as one.
 */
public class CRACTIQueryCSDStatisticsConf extends CRACTIQueryQueueStatisticsConf
{
    /**
     * Every argument goes unchanged and in the same order to the superclass constructor, with
     * CSDID in the first, queue ID position and the invoke ID last. Mixing up the long run of int
     * parameters compiles without error, so keep the order.
     */
    public CRACTIQueryCSDStatisticsConf(int CSDID, int loggedInAgents, int inSessionAgents, int availableAgents,
        int unAvailableAgents, int inWorkAgents, int selectedAgents, int callsInPriorityQueue1,
        int callsInPriorityQueue2, int callsInPriorityQueue3, int callsInPriorityQueue4, int callsInPriorityQueue5,
        int callsInPriorityQueue6, int callsInPriorityQueue7, int callsInPriorityQueue8, int callsInPriorityQueue9,
        int callsInPriorityQueue10, Date startTime, Date endTime, int totalCalls, int oldestCallInQueue,
        int handledCallsToday, int callsAbandoned, int callsDequeued, int averageTalkDuration,
        int averageWaitDuration, int longestTalkDuration, int longestWaitDuration, long invokeId)
    {
        super(CSDID, loggedInAgents, inSessionAgents, availableAgents, unAvailableAgents, inWorkAgents, selectedAgents,
            callsInPriorityQueue1, callsInPriorityQueue2, callsInPriorityQueue3, callsInPriorityQueue4,
            callsInPriorityQueue5, callsInPriorityQueue6, callsInPriorityQueue7, callsInPriorityQueue8,
            callsInPriorityQueue9, callsInPriorityQueue10, startTime, endTime, totalCalls, oldestCallInQueue,
            handledCallsToday, callsAbandoned, callsDequeued, averageTalkDuration, averageWaitDuration,
            longestTalkDuration, longestWaitDuration, invokeId);
    }
}
