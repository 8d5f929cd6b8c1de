/*
 * Carries an agent team's configuration between a binary stream and Java objects. One constructor
 * decodes it from a CRACTIInputStream, another builds it from a list of ConfigAgentTeamData, and
 * writeMSG encodes it back. Both constructors fill the same fixed values and an agents array of
 * AgentData, one entry per agent, and writeMSG and paramString walk that array in index order.
 * When the source list is null, agents stays null and the count is zero, so writeMSG then sends
 * only the fixed part.
 */
package com.cisco.Ged188.io;

import com.cisco.wf.subsystems.ctiserver.autoConfig.ConfigAgentTeamData;

import java.io.IOException;
import java.util.AbstractList;

public class CRACTIAgentTeamConfigEvent extends CRACTIConfigEventMessage
{

    /**
     * Leaves every number zero and agents null, and passes no header to the superclass.
     */
    CRACTIAgentTeamConfigEvent()
    {
        super(null);
        peripheralID = 0;
        teamID = 0;
        numberOfAgents = 0;
        configOperation = 0;
    }

    CRACTIAgentTeamConfigEvent(CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion)
        throws IOException
    {
        super(mhdr);
        peripheralID = in.readUINT(); // the fixed part, then five fields an agent, as writeMSG sends them
        teamID = in.readUINT();
        numberOfAgents = in.readUSHORT();
        configOperation = in.readUSHORT();
        // The array is sized from the count read just before, so a count of zero gives an empty
        // array and the loop reads no fields.
        agents = new AgentData[numberOfAgents];
        for(int i = 0; i < numberOfAgents; i++)
        {
            // The casts fix the kind of each slot as string, short, short, int, string; a field of
            // any other kind in a slot throws ClassCastException.
            agents[i] = new AgentData(((CRACTIUTF8StringMessageField)in.readMFIELD()).value,
                ((CRACTIUnsignedShortMessageField)in.readMFIELD()).value, ((CRACTIUnsignedShortMessageField)in.readMFIELD()).value,
                ((CRACTIUnsignedIntMessageField)in.readMFIELD()).value, ((CRACTIUTF8StringMessageField)in.readMFIELD()).value);
        }
    }

    public CRACTIAgentTeamConfigEvent(int peripheralID, int teamID, int operation, AbstractList agentList)
    {
        // Header type 128 goes to the superclass; the agent count is taken from the list size.
        super(new CRACTIMessageHeader(128));
        this.peripheralID = peripheralID;
        this.teamID = teamID;
        configOperation = operation;
        if(agentList != null)
        {
            numberOfAgents = agentList.size();
            agents = new AgentData[agentList.size()];
            for(int i = 0; i < agentList.size(); i++)
            {
                // Every element must be a ConfigAgentTeamData, or this cast throws
                // ClassCastException.
                ConfigAgentTeamData agent_data = (ConfigAgentTeamData)agentList.get(i);
                agents[i] = new AgentData(agent_data.getAgentID(), agent_data.getAgentFlags(), agent_data.getAgentState(), agent_data.getAgentStateDuration(), agent_data.getAgentIDLong());
            }

        } else
        {
            numberOfAgents = 0;
            agents = null;
        }
    }

    public void writeMSG(CRACTIOutputStream out, int acmiVersion)
        throws IOException
    {
        super.writeMSG(out, acmiVersion);
        out.writeUINT(peripheralID);
        out.writeUINT(teamID);
        // The count is written even when agents is null, in which case it is zero and no agent
        // fields follow.
        out.writeUSHORT(numberOfAgents);
        out.writeUSHORT(configOperation);
        if(agents != null)
        {
            for(int i = 0; i < agents.length; i++)
            {
                // Tags 86 to 89 and 194 carry one agent's five values in the order the stream
                // constructor reads them; the two string fields get the length arguments 12 and
                // 32.
                out.writeMFIELD(new CRACTIUTF8StringMessageField((short)86, agents[i].AgentID, 12, true));
                out.writeMFIELD(new CRACTIUnsignedShortMessageField((short)87, new Integer(agents[i].AgentFlags)));
                out.writeMFIELD(new CRACTIUnsignedShortMessageField((short)88, new Integer(agents[i].AgentState)));
                // StateDuration goes out as an unsigned int, so a duration given as -1 and stored
                // as Integer.MAX_VALUE is sent as Integer.MAX_VALUE, not -1.
                out.writeMFIELD(new CRACTIUnsignedIntMessageField((short)89, new Integer(agents[i].StateDuration)));
                out.writeMFIELD(new CRACTIUTF8StringMessageField((short)194, agents[i].AgentID_long, 32, true));
            }

        }
    }

    public String paramString()
    {
        String s = super.paramString() + ",peripheralID=" + peripheralID + ",teamID=" + teamID + ",numberOfAgents=" + numberOfAgents + ",configOperation=" + configOperation;
        if(agents != null)
        {
            for(int i = 0; i < agents.length; i++)
            {
                AgentData agent = agents[i];
                // Each agent's values end with a newline, so a team of three agents adds three
                // lines, the first joined to the fixed values.
                s = s + ",AgentID=" + agent.AgentID + ",AgentFlags=" + agent.AgentFlags + ",AgentState=" + agent.AgentState + ",StateDuration=" + agent.StateDuration + ",AgentID_long=" + agent.AgentID_long + "\n";
            }

        }
        return s;
    }

    public static final int ADD = 1;
    public static final int DELETE = 2;
    public static final int CHANGE = 3;
    public static final int REGULAR_AGENT = 0;
    public static final int PRIMARY_SUPERVISOR = 1;
    public static final int TEMP_AGENT = 2;
    public static final int SECONDARY_SUPERVISOR = 4;
    public static final int MAX_AGENTS = 64;
    public final int peripheralID;
    public final int teamID;
    public final int numberOfAgents;
    public final int configOperation;
    /**
     * Null when built from a null list or by the no-argument constructor; otherwise its length
     * equals numberOfAgents.
     */
    public AgentData agents[];

    /**
     * Agent Team Data object
     */
    class AgentData
    {

        public AgentData(String agentid, int flags, int state, int duration, String agentid_long)
        {
            AgentFlags = flags;
            AgentID = agentid;
            AgentState = state;
            // a duration of -1 is stored as Integer.MAX_VALUE
            if(duration == -1)
            {
                StateDuration = Integer.MAX_VALUE;
            } else
            {
                StateDuration = duration;
            }
            AgentID_long = agentid_long;
        }

        public String AgentID;
        public int AgentFlags;
        public int AgentState;
        public int StateDuration;
        public String AgentID_long;
    }

}
