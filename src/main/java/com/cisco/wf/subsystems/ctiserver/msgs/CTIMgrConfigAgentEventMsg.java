package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIConfigAgentEvent;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.google.common.base.Optional;

import java.io.IOException;
import java.net.Socket;
import java.util.AbstractList;

/**
 * <code>CTIMgrConfigAgentEventMsg</code> carries an agent
 * configuration event.
 *
 */
public class CTIMgrConfigAgentEventMsg
    extends CTIMgrConfigEventMsg
{
    private Agent agent;
    private AbstractList esdList;
    private int action;
    /**
     * Absent by default, so the four-argument constructor sends no terminal.
     */
    private Optional<String> terminal = Optional.absent();

    /**
     * Constructor
     *
     */
    public CTIMgrConfigAgentEventMsg(Socket s, Agent agent,AbstractList esdList,int action)
    {
        super(237,s);

        this.agent      = agent;
        this.esdList    = esdList;
        this.action     = action;
    }

    /**
     * Constructor
     *
     */
    public CTIMgrConfigAgentEventMsg(Socket s, Agent agent, AbstractList esdList, Optional<String> terminal, int action)
    {
        // The passed Optional replaces the absent default as is, including a null one.
        this(s, agent, esdList, action);
        this.terminal = terminal;
    }

    /**
     * Converts a CTIMgr ConfigAgentEventMsg to a
     * CRA CTI Config message.
     *
     * @exception IOException  If the message cannot be created.
     *
     */
    public CRACTIMessage convertToCRACTIMsg() throws IOException
    {
        return new CRACTIConfigAgentEvent(agent, esdList, action, terminal);
    }

    /**
     * Overrides getDescription.
     *
     * @return A String that describes the contents of this message.
     */
    public String getDescription()
    {
        // Each message carries a single agent, so the record count is always 1.
        return "CONFIG_AGENT_EVENT " + super.getDescription() + " NumRecords = 1";
    }
}
