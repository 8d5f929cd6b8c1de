/*
 * Carries an agent ID and two queue counts, and turns them into a
 * CRACTIQueryCSDAgentStatisticsConf or into a one-line description.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIQueryCSDAgentStatisticsConf;

import java.io.IOException;
import java.net.Socket;

public class CTIQueryCSDAgentStatisticsConf extends CTIMgrResponseMsg
{
  public int callsInQueue;
  public int oldestCallInQueue;
  public String agentID;

  /**
   * Hands code 113, the invoke ID and the socket to the parent. The public fields are not checked,
   * so negative counts or a null agentID pass through unchanged.
   */
  public CTIQueryCSDAgentStatisticsConf(long invokeId,String agentID,int callsInQueue,int oldestCallInQueue, Socket s)
	{
	  super(113,invokeId,s);
	  this.agentID = agentID;
	  this.callsInQueue = callsInQueue;
	  this.oldestCallInQueue = oldestCallInQueue;
	}

	@Override
	public CRACTIMessage convertToCRACTIMsg() throws IOException
	{
		 // Arguments follow the constructor order: invoke ID, agent ID, then callsInQueue before
		 // oldestCallInQueue.
		 return( new CRACTIQueryCSDAgentStatisticsConf(this.invokeId,this.agentID,this.callsInQueue,this.oldestCallInQueue));
	}


	@Override
	public String getDescription()
    {
        // Prints all three fields whatever their values; a null agentID shows as "null".
        String ret = "QUERY_CSD_AGENT_STATISTICS_CONF "+super.getDescription() 
                   + ", agentID=" + agentID 
                   + ", callsInQueue=" + callsInQueue
                   + ", oldestCallInQueue=" + oldestCallInQueue;
     
        return( ret );
    }   
}
