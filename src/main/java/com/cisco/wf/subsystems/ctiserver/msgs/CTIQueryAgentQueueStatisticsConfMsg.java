/*
 * Holds an agent ID, a calls-in-queue count and an oldest-call value, and converts them into a
 * CRACTIQueryAgentQueueStatisticsConf or into a description string.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIQueryAgentQueueStatisticsConf;

import java.io.IOException;
import java.net.Socket;

public class CTIQueryAgentQueueStatisticsConfMsg extends CTIMgrResponseMsg
{
  public int callsInQueue;
  public int oldestCallInQueue;
  public String agentID;

  /**
   * agentID comes before the two counts and the socket comes last. super receives the fixed code
   * 240 along with the invoke ID.
   */
  public CTIQueryAgentQueueStatisticsConfMsg(long invokeId,String agentID,int callsInQueue,int oldestCallInQueue, Socket s)
	{
	  super(240,invokeId,s);
	  this.agentID = agentID;
	  this.callsInQueue = callsInQueue;
	  this.oldestCallInQueue = oldestCallInQueue;
	}

	@Override
	public CRACTIMessage convertToCRACTIMsg() throws IOException
	{
		 return( new CRACTIQueryAgentQueueStatisticsConf(this.invokeId,this.agentID,this.callsInQueue,this.oldestCallInQueue));
	}


	@Override
	public String getDescription()
    {
        // agentID is concatenated directly, so a null ID shows as "agentID=null" instead of being
        // skipped.
        String ret = "QUERY_AGENT_QUEUE_STATISTICS_CONF "+super.getDescription() 
                   + ", agentID=" + agentID 
                   + ", callsInQueue=" + callsInQueue
                   + ", oldestCallInQueue=" + oldestCallInQueue;
     
        return( ret );
    }   
}
