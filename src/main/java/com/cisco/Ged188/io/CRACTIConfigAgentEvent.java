/*
 * Carries one agent's configuration as a change event. It is built either from an Agent and its
 * skill-group list for sending, or from an incoming stream. The stream constructor gathers every
 * field into a map keyed by tag and passes that map, along with the tag-62 group IDs in arrival
 * order, to AgentRecord. writeMSG lays out a record count followed by each record's tagged fields
 * and skill pairs. The terminal belongs to the event rather than to a record and is written at the
 * end of each record. Fields 208, 214 and 207 are written only when writeMSG is given version 11
 * or later.
 */
package com.cisco.Ged188.io;

import com.cisco.wf.subsystems.rmcm.Agent;

import java.io.IOException;
import java.util.AbstractList;

public class CRACTIConfigAgentEvent
    extends CRACTIConfigEventMessage
{

    /**
     * Values for recordType, sent in field 183.
     */
    public static final int ADD = 0;
    public static final int CHANGE = 1;
    public static final int DELETE = 2;

    /**
     * Values for agentType; the Agent constructor chooses one from Agent.isSupervisor(), and it is
     * sent in field 189.
     */
    public static final int AGENT = 1;
    public static final int SUPERVISOR = 2;

    public static final int MAX_LOOP_COUNT = 10;

    /**
     * Number of entries of agents that writeMSG and paramString walk through; each constructor
     * shown sets it to 0 or 1, matching the single slot of agents.
     */
    public int numRecords;
    /**
     * One slot in the stream and Agent constructors, left null when there is no record; null in
     * the no-arg constructor.
     */
    public final AgentRecord[] agents;
    /** The agent's terminal, written as field 245 at the end of the record when present. */
    public com.google.common.base.Optional<String> terminal;

    /**
     * Event with no header and no records; writeMSG and paramString loop zero times over agents.
     */
    CRACTIConfigAgentEvent()
    {
        super(null);
        numRecords = 0;
        agents = null;
    }

    CRACTIConfigAgentEvent(CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion) throws IOException
    {
        super(mhdr);
        // the count, then the record writeMSG sends: its fields by tag, a group ID (62) a skill
        numRecords = Math.min(in.readUSHORT(), 1);
        agents = new AgentRecord[1];
        // A tag that arrives twice keeps only its last field here, which is why group IDs are also
        // collected in a list of their own.
        final java.util.Map f = new java.util.HashMap();
        final java.util.List<Integer> groups = new java.util.ArrayList<Integer>();
        while (in.available() > 0) {
            final CRACTIMessageField m = in.readMFIELD();
            f.put(Short.valueOf(m.tag), m);
            // Each tag-62 field adds one group ID; priority fields (64) are not kept, so every
            // SkillGroup read this way has priority 0.
            if (m.tag == 62) groups.add(((CRACTIIntMessageField) m).value);
        }
        // The record is built only for a nonzero count, yet the loop above has already consumed
        // all the fields either way.
        if (numRecords > 0) agents[0] = new AgentRecord(f, groups);
        // terminal stays null when field 245 is absent; writeMSG treats null and an absent
        // Optional alike.
        if (f.containsKey(Short.valueOf((short) 245))) terminal = com.google.common.base.Optional.of(text(f, 245));
    }

    /**
     * A null agent gives numRecords 0 with agents[0] null; otherwise recordType is sent unchanged
     * in field 183.
     */
    public CRACTIConfigAgentEvent(Agent agent, AbstractList esdList, int recordType)
    {
        super(new CRACTIMessageHeader(237));
        agents = new AgentRecord[1];
        if( agent != null){
            numRecords = 1;
            agents[0] = new AgentRecord(agent, esdList, recordType);
        }else{
            numRecords= 0;
        }
    }

    /** As above, with the agent's terminal (field 245 of the record). */
    public CRACTIConfigAgentEvent(Agent agent, AbstractList esdList, int recordType, com.google.common.base.Optional<String> terminal)
    {
        // Delegates first so that the header and record exist before the terminal is attached.
        this(agent, esdList, recordType);
        this.terminal = terminal;
    }

    public void writeMSG(CRACTIOutputStream out, int acmiVersion) throws IOException
    {
        // Header first, then the count as an unsigned short, then each record's fields in this
        // fixed tag order.
        super.writeMSG(out, acmiVersion);
        out.writeUSHORT(numRecords);
        for( int i = 0; i < numRecords; i++)
        {
            AgentRecord agent = agents[i];
            out.writeMFIELD(new CRACTIUnsignedShortMessageField((short) 183, new Integer(agent.recordType)));
            // From version 11 the peripheral ID (208) follows the record type; at version 10 a
            // record runs 183, 189, 190, 138 and so on.
            if( acmiVersion >= 11){
                out.writeMFIELD(new CRACTIUnsignedIntMessageField((short) 208,
                        new Integer(agent.peripheralID)));
            }
            out.writeMFIELD(new CRACTIUnsignedShortMessageField((short) 189,
                new Integer(agent.agentType)));
            out.writeMFIELD(new CRACTIUTF8StringMessageField((short) 190,
                agent.loginID, 64, true));
            if( acmiVersion >= 11){
                out.writeMFIELD(new CRACTIUTF8StringMessageField((short) 214,
                    agent.currLoginID, 64, true));
                out.writeMFIELD(new CRACTIUTF8StringMessageField((short) 207,
                    agent.loginName, 32, true));
            }
            out.writeMFIELD(new CRACTIUTF8StringMessageField((short) 138,
                agent.lastName, 32, true));
            out.writeMFIELD(new CRACTIUTF8StringMessageField((short) 137,
                agent.firstName, 32, true));
            out.writeMFIELD(new CRACTIUTF8StringMessageField((short) 173,
                agent.extension, 16, true));
            out.writeMFIELD(new CRACTIUTF8StringMessageField((short) 134,
                agent.description, 128, true));
            out.writeMFIELD(new CRACTIUnsignedIntMessageField((short) 141,
                new Integer(agent.agentSkillTargetID)));
            // The skill count (191) precedes one group ID (62) and priority (64) pair per skill;
            // for example, two skills give 191, 62, 64, 62, 64.
            out.writeMFIELD(new CRACTIUnsignedShortMessageField((short) 191,
                new Integer(agent.numSkills)));
            for( int j = 0; j < agent.numSkills; j++)
            {
                SkillGroup sg = agent.skillGroups[j];
                out.writeMFIELD(new CRACTIUnsignedIntMessageField((short) 62,
                    new Integer(sg.group_id)));
                out.writeMFIELD(new CRACTIUnsignedShortMessageField((short) 64,
                    new Integer(sg.priority)));
            }
            // Skipped when terminal is null or absent; otherwise it comes after the skill pairs.
            if (terminal != null && terminal.isPresent())
                out.writeMFIELD(new CRACTIUTF8StringMessageField((short) 245, terminal.get(), 64, true));
        }
    }

    /**
     * One line per value; peripheral ID, current login, login name, description and terminal are
     * not shown.
     */
    public String paramString()
    {
        String s = new String();
        s = super.paramString() + ",NumRecords=" + numRecords + "\n";
        for( int i = 0; i < numRecords; i++) {
            AgentRecord agent = agents[i];
            s += "RecordType=" + agent.recordType + "\n";
            s += "agentType=" + agent.agentType + "\n";
            s += "loginID=" + agent.loginID + "\n";
            s += "lastName=" + agent.lastName + "\n";
            s += "firstName=" + agent.firstName + "\n";
            s += "extension=" + agent.extension + "\n";
            s += "agentSkillTargetID=" + agent.agentSkillTargetID + "\n";
            s += "numSkills=" + agent.numSkills + "\n";
            for( int j = 0; j < agent.numSkills; j++) {
                SkillGroup sg = agent.skillGroups[j];
                s += "group_id=" + sg.group_id + "\n";
                s += "priority=" + sg.priority + "\n";
            }
        }
        return s;
    }

    /**
     * One skill group, whose ID comes from field 62 or from the esd list; its priority is always
     * 0.
     */
    class SkillGroup {
        final int group_id;
        final int priority = 0;

        SkillGroup(int number)
        {
            group_id = number;
        }
    }

    /**
     * peripheralID, currLoginID, loginName, description and agentSkillTargetID are fixed at 0 or
     * empty here, so writeMSG always sends those values for them.
     */
    class AgentRecord {
        public final int recordType;
        public final int peripheralID = 0;
        public final int agentType;
        public final String loginID;
        public final String currLoginID = "";
        public final String loginName = "";
        public String lastName;
        public String firstName;
        public String extension;
        public final String description = "";
        public final int agentSkillTargetID = 0;
        public final int numSkills;
        public SkillGroup[] skillGroups;

        /** A record as read: its fields by tag and its skill groups. */
        AgentRecord(java.util.Map f, java.util.List<Integer> groups)
        {
            recordType = number(f.values(), 183);
            agentType = number(f.values(), 189);
            loginID = text(f, 190);
            lastName = text(f, 138);
            firstName = text(f, 137);
            extension = text(f, 173);
            numSkills = groups.size();
            skillGroups = new SkillGroup[numSkills];
            for (int j = 0; j < numSkills; j++) skillGroups[j] = new SkillGroup(groups.get(j));
        }

        AgentRecord(Agent agent, AbstractList esdList, int recordType)
        {
            this.recordType = recordType;
            if( agent.isSupervisor()){
                agentType = SUPERVISOR;
            }else{
                agentType = AGENT;
            }
            loginID = agent.getID();
            lastName = agent.getLastName();
            // Null names and a null extension become empty strings before writeMSG writes them as
            // string fields.
            if( lastName == null){
                lastName = "";
            }
            firstName = agent.getFirstName();
            if( firstName == null){
                firstName = "";
            }
            extension = agent.getNewIaqExtension();
            if( extension == null){
                extension = "";
            }
            // A null list gives no skills and leaves skillGroups null; the loops in writeMSG and
            // paramString then run zero times. Each element is cast to Integer, so any other
            // element type throws ClassCastException.
            if( esdList == null){
                numSkills = 0;
                skillGroups = null;
            }else{
                numSkills = esdList.size();
                skillGroups = new SkillGroup[numSkills];
                for (int j = 0; j < numSkills; j++)
                {
                    skillGroups[j] = new SkillGroup(((Integer)esdList.get(j)).intValue());
                }
            }
        }

    }

}
