/*
 * Holds one queue statistics snapshot, made of agent counts, ten per-priority queue counts, a time
 * window and call totals and durations, in public fields. It can either convert the snapshot into
 * a CRACTIQueryQueueStatisticsConf or describe it as text. The constructor passes the fixed code
 * 224, the invoke ID and the socket to CTIMgrResponseMsg and copies the remaining values into
 * fields. Both convertToCRACTIMsg and getDescription read the fields when called, so they reflect
 * any later assignment. The constructor, conversion and description all walk the fields in the
 * same order.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIQueryQueueStatisticsConf;

import java.net.Socket;
import java.util.Date;

public class CTIQueryQueueStatisticsConfMsg extends CTIMgrResponseMsg
{
    /**
     * Written first both into the converted message and into the description, ahead of the agent
     * counts.
     */
    public int CSDID;
    public int loggedInAgents;
    public int inSessionAgents;
    public int availableAgents;
    public int unAvailableAgents;
    public int inWorkAgents;
    public int selectedAgents;
    /**
     * Ten fixed priority counters, each handled by name. A new priority level would need a field,
     * a constructor parameter, a conversion argument and a description entry.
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
     * Mutable Date objects kept by reference, with no copy and no null check. A null value is
     * passed through to the conversion and prints as "null".
     */
    public Date startTime;
    public Date endTime;
    public int totalCalls;
    public int oldestCallInQueue;
    public int handledCallsToday;
    public int callsAbandoned;
    public int callsDequeued;
    public int averageTalkDuration;
    public int averageWaitDuration;
    public int longestTalkDuration;
    public int longestWaitDuration;
    
    /**
     * The 28 statistics values come first in field order, followed by invokeID and the socket.
     * Because many parameters are adjacent ints, a swapped pair compiles without error and only
     * shows up as wrong values.
     */
    public CTIQueryQueueStatisticsConfMsg(int CSDID,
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
    									int callsDequeued,
    									int averageTalkDuration,
    									int averageWaitDuration,
    									int longestTalkDuration,
    									int longestWaitDuration,
    									long invokeID, Socket s)    
    {
    	// Fixed code 224 plus the invoke ID and socket go to the parent; convertToCRACTIMsg reads
    	// the invoke ID back from the inherited invokeId.
    	super(224,invokeID,s);
    	this.CSDID = CSDID;
    	this.loggedInAgents = loggedInAgents;
    	this.inSessionAgents = inSessionAgents;
    	this.availableAgents =availableAgents;
    	this.unAvailableAgents=unAvailableAgents;
    	this.inWorkAgents=inWorkAgents;
    	this.selectedAgents=selectedAgents;
    	this.callsInPriorityQueue1=callsInPriorityQueue1;
    	this.callsInPriorityQueue2=callsInPriorityQueue2;
    	this.callsInPriorityQueue3=callsInPriorityQueue3;
    	this.callsInPriorityQueue4=callsInPriorityQueue4;
    	this.callsInPriorityQueue5=callsInPriorityQueue5;
    	this.callsInPriorityQueue6=callsInPriorityQueue6;
    	this.callsInPriorityQueue7=callsInPriorityQueue7;
    	this.callsInPriorityQueue8=callsInPriorityQueue8;
    	this.callsInPriorityQueue9=callsInPriorityQueue9;
    	this.callsInPriorityQueue10=callsInPriorityQueue10;
    	this.startTime=startTime;
    	this.endTime=endTime;
    	this.totalCalls=totalCalls;
    	this.oldestCallInQueue=oldestCallInQueue;
    	this.handledCallsToday=handledCallsToday;
    	this.callsAbandoned=callsAbandoned;
    	this.callsDequeued=callsDequeued;
    	this.averageTalkDuration=averageTalkDuration;
    	this.averageWaitDuration=averageWaitDuration;
    	this.longestTalkDuration=longestTalkDuration;
    	this.longestWaitDuration=longestWaitDuration;
    }

    @Override
    public CRACTIMessage convertToCRACTIMsg()
    {
        // The invoke ID goes last, after longestWaitDuration, in the same position the constructor
        // receives it. No IOException is declared here.
        return( new CRACTIQueryQueueStatisticsConf(this.CSDID,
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
                         this.callsDequeued,
                         this.averageTalkDuration,
                         this.averageWaitDuration,
                         this.longestTalkDuration,
                         this.longestWaitDuration,
                         this.invokeId));
    }

    @Override
    public String getDescription()
    {
      // Produces space-separated name=value pairs after the parent's text, in field order. Dates
      // appear in Date.toString form, using the JVM's default time zone.
      String ret = "QUERY_QUEUE_STATISTICS_CONF: "+super.getDescription() + 
      " CSDID=" + CSDID +
      " loggedInAgents=" + loggedInAgents+
      " inSessionAgents=" + inSessionAgents+ 
      " availableAgents=" + availableAgents+
      " unAvailableAgents=" + unAvailableAgents+ 
      " inWorkAgents=" + inWorkAgents+
      " selectedAgents=" + selectedAgents+
      " callsInPriorityQueue1=" + callsInPriorityQueue1+
      " callsInPriorityQueue2=" + callsInPriorityQueue2+
      " callsInPriorityQueue3=" + callsInPriorityQueue3+
      " callsInPriorityQueue4=" + callsInPriorityQueue4+
      " callsInPriorityQueue5=" + callsInPriorityQueue5+
      " callsInPriorityQueue6=" + callsInPriorityQueue6+
      " callsInPriorityQueue7=" + callsInPriorityQueue7+
      " callsInPriorityQueue8=" + callsInPriorityQueue8+
      " callsInPriorityQueue9=" + callsInPriorityQueue9+
      " callsInPriorityQueue10=" + callsInPriorityQueue10+
      " startTime=" + startTime+ 
      " endTime=" + endTime+
      " totalCalls=" + totalCalls+
      " oldestCallInQueue =" + oldestCallInQueue+
      " handledCallsToday=" + handledCallsToday +
      " callsAbandoned=" + callsAbandoned +
      " callsDequeued=" + callsDequeued+
      " averageTalkDuration=" + averageTalkDuration + 
      " averageWaitDuration=" + averageWaitDuration+ 
      " longestTalkDuration=" + longestTalkDuration + 
      " longestWaitDuration=" + longestWaitDuration;
        
        // A fresh string is built on each call, so it always shows the fields' current values.
        return( ret );
    }	
}
