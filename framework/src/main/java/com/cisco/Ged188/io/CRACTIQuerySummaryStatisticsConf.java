/*
 * Decodes and builds the summary statistics confirmation through CRACTIQueueStatistics, like the
 * queue confirmation but with 25 UINT values. The first value counts CSQs instead of naming one,
 * and there is no dequeued count.
 */
package com.cisco.Ged188.io;

import java.io.IOException;
import java.util.Date;

/**
 * Summary statistics confirmation over all CSQs (type 226); the layout is in
 * CRACTIQueueStatistics.
 */
public class CRACTIQuerySummaryStatisticsConf extends CRACTIQueueStatistics
{
    CRACTIQuerySummaryStatisticsConf(final CRACTIMessageHeader mhdr, final CRACTIInputStream in, final Integer acmiVersion)
    throws IOException
    {
        // 25 values are 17 before the times and 8 after, one fewer than the queue confirmation's
        // 26 because the dequeued count is absent.
        super(mhdr, in, 25);
    }

    public CRACTIQuerySummaryStatisticsConf(int numCSDs, int loggedInAgents, int inSessionAgents, int availableAgents,
        int unAvailableAgents, int inWorkAgents, int selectedAgents, int callsInPriorityQueue1,
        int callsInPriorityQueue2, int callsInPriorityQueue3, int callsInPriorityQueue4, int callsInPriorityQueue5,
        int callsInPriorityQueue6, int callsInPriorityQueue7, int callsInPriorityQueue8, int callsInPriorityQueue9,
        int callsInPriorityQueue10, Date startTime, Date endTime, int totalCalls, int oldestCallInQueue,
        int handledCallsToday, int callsAbandoned, int averageTalkDuration, int averageWaitDuration,
        int longestTalkDuration, int longestWaitDuration, long invokeId)
    {
        // writeMSG writes as many values as the array holds, so this array's 25 entries, in wire
        // order, decide what goes out after the times.
        super(226, invokeId, new int[] {numCSDs, loggedInAgents, inSessionAgents, availableAgents, unAvailableAgents,
            inWorkAgents, selectedAgents, callsInPriorityQueue1, callsInPriorityQueue2, callsInPriorityQueue3,
            callsInPriorityQueue4, callsInPriorityQueue5, callsInPriorityQueue6, callsInPriorityQueue7,
            callsInPriorityQueue8, callsInPriorityQueue9, callsInPriorityQueue10, totalCalls, oldestCallInQueue,
            handledCallsToday, callsAbandoned, averageTalkDuration, averageWaitDuration, longestTalkDuration,
            longestWaitDuration}, startTime, endTime);
    }
}
