/*
 * Carries a team configuration change: team ID, operation, a key and the team name, plus one
 * record for each added or deleted agent. The application constructor builds the records from two
 * lists of ConfigAgentTeamData, with added agents first. writeMSG sends the fixed fields, then the
 * name as tag 204, then four tagged fields per record. The stream constructor reads these back by
 * position in that same order.
 */
package com.cisco.Ged188.io;

import com.cisco.wf.subsystems.ctiserver.autoConfig.ConfigAgentTeamData;

import java.io.IOException;
import java.util.AbstractList;

public class CRACTITeamConfigEvent extends CRACTIMessage implements CRACTITeamConfigMessage
{
	public static final int MAX_AGENTS = 64;
	/**
	 * Record types stored in AgentData.RecordType; the application constructor uses the literals 0
	 * and 2, which match these values.
	 */
	public static final int AGENT_ADDED   = 0;
	public static final int AGENT_DELETED = 2;
	
	public static final int TEAM_ADDED    = 1;
	public static final int TEAM_DELETED  = 2;
	public static final int TEAM_CHANGED  = 3;
	
	public static final int MEMBER_AGENT  = 1;
	public static final int MEMBER_CSQ    = 2;
	
	public final int teamID;
	public final int numRecords;
	public final int operation;
	public final long teamConfigKey;
	public final String teamName;

	/**
	 * Null when there are no records; otherwise its length equals numRecords, which writeMSG
	 * relies on because it writes the count before the records.
	 */
	public AgentData[] agents;
	
	
	/**
	 * Leaves agents null, every numeric field zero, and the name and the header null.
	 */
	CRACTITeamConfigEvent() 
	{
		super(null);
		teamID = 0;
		numRecords = 0;
		operation = 0;
		teamConfigKey = 0;
		teamName = null;
	}
	
	
	 /**
	  * The stream constructor.
	  */
	CRACTITeamConfigEvent(CRACTIMessageHeader mhdr,CRACTIInputStream in, Integer acmiVersion) throws IOException
	{
		super(mhdr);
		// the fixed part, the team name, then four fields a record, as writeMSG sends them
		this.teamID = in.readUINT();
		this.numRecords = in.readUSHORT();
		this.operation = in.readUSHORT();
		this.teamConfigKey = in.readLONG();
		this.teamName = ((CRACTIUTF8StringMessageField) in.readMFIELD()).value;
		// Fields are taken by position and cast without checking their tags, so each record must
		// arrive as a string followed by three unsigned shorts; any other order raises
		// ClassCastException.
		agents = numRecords > 0 ? new AgentData[numRecords] : null;
		for (int i = 0; i < numRecords; i++) {
			agents[i] = new AgentData(((CRACTIUTF8StringMessageField) in.readMFIELD()).value, ((CRACTIUnsignedShortMessageField) in.readMFIELD()).value,
				((CRACTIUnsignedShortMessageField) in.readMFIELD()).value, ((CRACTIUnsignedShortMessageField) in.readMFIELD()).value);
		}
	}
	
	/**
	  * The constructor used when creating the message in an application
	  */
	public CRACTITeamConfigEvent(
    	int teamID, 
    	int operation, 
    	long teamConfigKey, 
    	String teamName, 
    	AbstractList agent_added, 
    	AbstractList agent_deleted)
	{
        super(new CRACTIMessageHeader(243));
		
		this.teamID = teamID;
		this.operation = operation;
		this.teamConfigKey = teamConfigKey;
		this.teamName = teamName;
		
		agents = null;
		// For example, three added and two deleted agents give numRecords 5: the added agents fill
		// slots 0 to 2 with record type 0, and the deleted ones fill slots 3 and 4 with record
		// type 2. A null list counts as empty.
		numRecords = ((agent_added==null?0:agent_added.size()) + (agent_deleted==null?0:agent_deleted.size()));
		
		if (numRecords > 0) {
			agents = new AgentData[ numRecords ];
		}
		
		if (agent_added != null) {
			for (int i=0; i < agent_added.size(); i++) {
				ConfigAgentTeamData agent_data = 
					(ConfigAgentTeamData)agent_added.get(i);
					
				agents[i] = new AgentData(agent_data.getAgentIDLong(), agent_data.getAgentFlags(), 0, agent_data.getMemberType());
			}
		}
		
		if (agent_deleted != null) {
			int start = (agent_added==null?0:agent_added.size());
			for (int i=0; i < agent_deleted.size(); i++) {
				ConfigAgentTeamData agent_data = 
					(ConfigAgentTeamData)agent_deleted.get(i);
					
				agents[start+i] = new AgentData(agent_data.getAgentIDLong(), agent_data.getAgentFlags(), 2, agent_data.getMemberType());
			}
		}
	}
	
   /**
    * Write the message to the provided OutputStream
    */
   public void writeMSG(CRACTIOutputStream out, int acmiVersion) throws IOException
   {
      super.writeMSG(out, acmiVersion);

   	   out.writeUINT(teamID);
       out.writeUSHORT(numRecords);
       out.writeUSHORT(operation);
       out.writeLONG(teamConfigKey);
       out.writeMFIELD(new CRACTIUTF8StringMessageField((short)204, teamName, 50, true));
       
       // Each record is written as AgentID_Long (194), AgentFlags (87), RecordType (183) and
       // MemberType (205), the order the stream constructor expects.
       if (agents != null) {
           for (int i=0; i < agents.length; i++) {
           	out.writeMFIELD(new CRACTIUTF8StringMessageField((short)194, agents[i].AgentID_Long, 32, true));
		   	out.writeMFIELD(new CRACTIUnsignedShortMessageField((short)87,new Integer(agents[i].AgentFlags)));
		   	out.writeMFIELD(new CRACTIUnsignedShortMessageField((short)183,new Integer(agents[i].RecordType)));
           	out.writeMFIELD(new CRACTIUnsignedShortMessageField((short)205,new Integer(agents[i].MemberType)));
           }
       }
   }

  /**
    * Meaningfull String Representation
    */
  public String paramString()
  {
    String s = super.paramString() +
		",teamID="+teamID +
		",numRecords="+numRecords +
		",operation="+operation +
		",teamConfigKey="+teamConfigKey +
		",teamName="+teamName;
	 
     if (agents != null) {
         for (int i=0; i < agents.length; i++) {
            AgentData agent = agents[i];
            
            // Each agent's entry ends in a newline, so a team with several agents prints one agent
            // per line.
            s += ",AgentID_Long="+agent.AgentID_Long +
            		",AgentFlags="+agent.AgentFlags +
            		",RecordType="+agent.RecordType +
            		",MemberType="+agent.MemberType + "\n";
         }
     }
     
     return s;
  }
  
  
  /**
   * Non-static inner class with public mutable fields; each instance keeps a reference to its
   * enclosing event.
   */
  class AgentData {
  	public String AgentID_Long;
  	public int AgentFlags;
  	public int RecordType;
  	public int MemberType;
  	
  	public AgentData(String AgentID_Long, int AgentFlags, int RecordType, int MemberType) {
  		this.AgentID_Long = AgentID_Long;
  		this.AgentFlags = AgentFlags;
  		this.RecordType = RecordType;
  		this.MemberType = MemberType;
  	}
  }
}
