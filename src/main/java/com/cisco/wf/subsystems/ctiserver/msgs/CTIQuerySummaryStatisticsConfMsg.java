/*
 * Holds one reply's worth of agent counts, per-queue call counts, a start and end time and
 * call-duration figures as public fields, all set in a single constructor call along with an
 * invoke ID and a socket that go to the response superclass. convertToCRACTIMsg copies every
 * field, in declaration order, plus the inherited invokeId into a new
 * CRACTIQuerySummaryStatisticsConf. getDescription renders the same fields as space-separated
 * name=value text after the superclass description. The fields are public and not final, so any
 * change made between construction and conversion is what gets sent.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIQuerySummaryStatisticsConf;

import java.net.Socket;
import java.util.Date;

/**
 * No statistic is range-checked anywhere in this class, so negative or oversized values pass
 * unchanged into both the converted message and the description.
 */
public class CTIQuerySummaryStatisticsConfMsg extends CTIMgrResponseMsg {
    public int numCSDs;
    public int loggedInAgents;
    public int inSessionAgents;
    public int availableAgents;
    public int unAvailableAgents;
    public int inWorkAgents;
    public int selectedAgents;
    /**
     * The ten queue counts are separate ints rather than an array, and each is passed and printed
     * by position. Adding or removing a queue means editing the fields, the constructor, the
     * conversion call and the description together.
     */
    public int callsInPriorityQueue1;
    public int callsInPriorityQueue2;
    public int callsInPriorityQueue3;
    public int callsInPriorityQueue4;
    public int callsInPriorityQueue5;
    public int callsInPriorityQueue6;
    public int callsInPriorityQueue7;
    public int callsInPriorityQueue8;
    public int callsInPriorityQueue9;
    public int callsInPriorityQueue10;
    /**
     * startTime and endTime hold the caller's Date references, not copies, so later mutation of
     * those Date objects changes what this message converts and prints. Either may be null, which
     * getDescription prints as "null".
     */
    public Date startTime;
    public Date endTime;
    public int totalCalls;
    public int oldestCallInQueue;
    public int handledCallsToday;
    public int callsAbandoned;
    public int averageTalkDuration;
    public int averageWaitDuration;
    public int longestTalkDuration;
    public int longestWaitDuration;
    
    /**
     * Twenty-five of these parameters are ints in an unbroken run, so the compiler cannot catch
     * two swapped arguments. Callers must keep exactly this order, which is also the order
     * convertToCRACTIMsg passes on.
     */
    public CTIQuerySummaryStatisticsConfMsg(int numCSDs,
        int loggedInAgents,
        int inSessionAgents,
        int availableAgents,
        int unAvailableAgents,
        int inWorkAgents,
        int selectedAgents,
        int callsInPriorityQueue1,
        int callsInPriorityQueue2,
        int callsInPriorityQueue3,
        int callsInPriorityQueue4,
        int callsInPriorityQueue5,
        int callsInPriorityQueue6,
        int callsInPriorityQueue7,
        int callsInPriorityQueue8,
        int callsInPriorityQueue9,
        int callsInPriorityQueue10,
        Date startTime,
        Date endTime,
        int totalCalls,
        int oldestCallInQueue,
        int handledCallsToday,
        int callsAbandoned,
        int averageTalkDuration,
        int averageWaitDuration,
        int longestTalkDuration,
        int longestWaitDuration,
        long invokeID,
        Socket s) {
        // Java requires this call first. It hands the fixed code 226, the invoke ID and the socket
        // to CTIMgrResponseMsg; the rest of the constructor only copies arguments into fields.
        super(226, invokeID, s);
        this.numCSDs = numCSDs;
        this.loggedInAgents = loggedInAgents;
        this.inSessionAgents = inSessionAgents;
        this.availableAgents = availableAgents;
        this.unAvailableAgents = unAvailableAgents;
        this.inWorkAgents = inWorkAgents;
        this.selectedAgents = selectedAgents;
        this.callsInPriorityQueue1 = callsInPriorityQueue1;
        this.callsInPriorityQueue2 = callsInPriorityQueue2;
        this.callsInPriorityQueue3 = callsInPriorityQueue3;
        this.callsInPriorityQueue4 = callsInPriorityQueue4;
        this.callsInPriorityQueue5 = callsInPriorityQueue5;
        this.callsInPriorityQueue6 = callsInPriorityQueue6;
        this.callsInPriorityQueue7 = callsInPriorityQueue7;
        this.callsInPriorityQueue8 = callsInPriorityQueue8;
        this.callsInPriorityQueue9 = callsInPriorityQueue9;
        this.callsInPriorityQueue10 = callsInPriorityQueue10;
        this.startTime = startTime;
        this.endTime = endTime;
        this.totalCalls = totalCalls;
        this.oldestCallInQueue = oldestCallInQueue;
        this.handledCallsToday = handledCallsToday;
        this.callsAbandoned = callsAbandoned;
        this.averageTalkDuration = averageTalkDuration;
        this.averageWaitDuration = averageWaitDuration;
        this.longestTalkDuration = longestTalkDuration;
        this.longestWaitDuration = longestWaitDuration;
    }

    /**
     * Builds a fresh CRACTIQuerySummaryStatisticsConf on every call from the current field values.
     * Nothing is cached, so a field changed between two calls gives two different results.
     */
    public CRACTIMessage convertToCRACTIMsg() {   
        // The argument order must match the CRACTIQuerySummaryStatisticsConf constructor one for
        // one. The final argument, invokeId, is inherited from the superclass and is not declared
        // in this class.
        return new CRACTIQuerySummaryStatisticsConf(
            this.numCSDs,
            this.loggedInAgents,
            this.inSessionAgents,
            this.availableAgents,
            this.unAvailableAgents,
            this.inWorkAgents,
            this.selectedAgents,
            this.callsInPriorityQueue1,
            this.callsInPriorityQueue2,
            this.callsInPriorityQueue3,
            this.callsInPriorityQueue4,
            this.callsInPriorityQueue5,
            this.callsInPriorityQueue6,
            this.callsInPriorityQueue7,
            this.callsInPriorityQueue8,
            this.callsInPriorityQueue9,
            this.callsInPriorityQueue10,
            this.startTime,
            this.endTime,
            this.totalCalls,
            this.oldestCallInQueue,
            this.handledCallsToday,
            this.callsAbandoned,
            this.averageTalkDuration,
            this.averageWaitDuration,
            this.longestTalkDuration,
            this.longestWaitDuration,
            this.invokeId);        
    }
    
    public String getDescription() {
        // The description is the fixed label, then the superclass text, then each field in turn.
        // For example, numCSDs=2 and loggedInAgents=5 come out as " numCSDs=2 loggedInAgents=5".
        String description = "QUERY_SUMMARY_STATISTICS_CONF: " + 
                                super.getDescription() + 
                                " numCSDs=" + numCSDs +
                                " loggedInAgents=" + loggedInAgents +
                                " inSessionAgents=" + inSessionAgents +
                                " availableAgents=" + availableAgents +
                                " unAvailableAgents=" + unAvailableAgents +
                                " inWorkAgents=" + inWorkAgents +
                                " selectedAgents=" + selectedAgents +
                                " callsInPriorityQueue1=" + callsInPriorityQueue1 +
                                " callsInPriorityQueue2=" + callsInPriorityQueue2 +
                                " callsInPriorityQueue3=" + callsInPriorityQueue3 +
                                " callsInPriorityQueue4=" + callsInPriorityQueue4 +
                                " callsInPriorityQueue5=" + callsInPriorityQueue5 +
                                " callsInPriorityQueue6=" + callsInPriorityQueue6 +
                                " callsInPriorityQueue7=" + callsInPriorityQueue7 +
                                " callsInPriorityQueue8=" + callsInPriorityQueue8 +
                                " callsInPriorityQueue9=" + callsInPriorityQueue9 +
                                " callsInPriorityQueue10=" + callsInPriorityQueue10 +
                                " startTime=" + startTime + 
                                " endTime=" + endTime +
                                " totalCalls=" + totalCalls +
                                " oldestCallInQueue =" + oldestCallInQueue +
                                " handledCallsToday=" + handledCallsToday +
                                " callsAbandoned=" + callsAbandoned +
                                " averageTalkDuration=" + averageTalkDuration +
                                " averageWaitDuration=" + averageWaitDuration +
                                " longestTalkDuration=" + longestTalkDuration +
                                " longestWaitDuration=" + longestWaitDuration;
                         
                             
        return description;
    }
}
