/*
 * Base for agent call contacts whose transition methods each replace the contact's state object
 * through setState: initiated, received, answered, transferred and disconnected. Each first writes
 * an XDEBUG trace naming the contact id and implId to the ContactMgr log when that level is
 * enabled. Nothing here checks the current state, so callers decide the order of transitions.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;

public abstract class AgentCallContact extends com.cisco.call.CallContact implements LogLevels, 
                                                                      LogRealTimeFailures, 
                                                                      Mnemonics
{

    public static final String TYPE = "Cisco Agent Call";

    /**
     * Whatever type string a subclass passes, the superclass receives TYPE, so it sees "Cisco
     * Agent Call" for every instance; the two-argument constructor does the same and also forwards
     * implId.
     */
    public AgentCallContact(String type)
    {
        super(TYPE);
    }

    public AgentCallContact(String type, Object implId)
    {
        super(TYPE, implId);
    }

    /**
     * mark state to initiated
     */
    public void initiated()
    {
        // The isEnabled guard keeps the trace string from being built when XDEBUG is off; every
        // transition method repeats this pattern before calling setState.
        if (ContactMgr.instance().getLogObject().isEnabled(XDEBUG))
        {
            StringBuffer traceStr = new StringBuffer("AgentCallContact ");
            traceStr.append(getId()).append(" and implId ").append(getImplId()).append(" moved to Initiated state");
            ContactMgr.instance().getLogObject().debug(XDEBUG, traceStr.toString());
        }
        setState(new InitiatedImpl());

    }
    /**
     * mark state to received
     */
    public void received()
    {
        if (ContactMgr.instance().getLogObject().isEnabled(XDEBUG))
        {
            StringBuffer traceStr = new StringBuffer("AgentCallContact ");
            traceStr.append(getId()).append(" and implId ").append(getImplId()).append(" moved to Received state");
            ContactMgr.instance().getLogObject().debug(XDEBUG, traceStr.toString());
        }
        setState(new ReceivedImpl());

    }
    /**
     * mark answered
     */
    public void answered()
    {
        if (ContactMgr.instance().getLogObject().isEnabled(XDEBUG))
        {
            StringBuffer traceStr = new StringBuffer("AgentCallContact ");
            traceStr.append(getId()).append(" and implId ").append(getImplId()).append(" moved to Answered state");
            ContactMgr.instance().getLogObject().debug(XDEBUG, traceStr.toString());
        }
        // Each call installs a fresh state instance, so calling answered twice still replaces the
        // state object.
        setState(new AnsweredImpl());
    }

    /**
     * mark state to transferred
     */
    public void transferred(String destination)
    {
        if (ContactMgr.instance().getLogObject().isEnabled(XDEBUG))
        {
            StringBuffer traceStr = new StringBuffer("AgentCallContact ");
            traceStr.append(getId()).append(" and implId ").append(getImplId()).append(" moved to Transferred state");
            ContactMgr.instance().getLogObject().debug(XDEBUG, traceStr.toString());
        }
        // The destination is handed to the TransferredImpl state rather than stored in a field of
        // this class.
        setState(new TransferredImpl(destination));

    }
    /**
     * mark state to disconnected
     */
    public void disconnected()
    {
        if (ContactMgr.instance().getLogObject().isEnabled(XDEBUG))
        {
            StringBuffer traceStr = new StringBuffer("AgentCallContact ");
            traceStr.append(getId()).append(" and implId ").append(getImplId()).append(" moved to Disconnected state");
            ContactMgr.instance().getLogObject().debug(XDEBUG, traceStr.toString());
        }
        setState(new DisconnectedImpl(false));

    }

    /* (non-Javadoc)
     * @see com.cisco.call.CallContact#getReportingProperty(int)
     */
    @Override
    public Object getReportingProperty(int property)
    {
        // Property 1 is answered here with Boolean.FALSE; every other property number falls
        // through to CallContact's own reporting.
        switch (property)
        {
            case 1 :
                return Boolean.FALSE;

            default :
                return super.getReportingProperty(property);
        }
    }
}
