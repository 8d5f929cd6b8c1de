/*
 * Delays the release of a reserved agent: the thread sleeps for its timeout in milliseconds, then
 * posts a release message with its resource and CSQ ID to the dialer's outbound message queue.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.outbound.msgs.OutboundReleaseAgentMsg;
import com.cisco.wf.subsystems.rmcm.Resource;

public class AgentReservationTimerThread extends Thread implements LogLevels, Mnemonics
{

    private int timeout;
    private Resource resource;
    private int csqID;

    public AgentReservationTimerThread()
    {
        // With this constructor the timeout is zero and has no setter, so run posts at once, with
        // a null resource unless setResource is called before start.
        this.timeout = 0;
        this.resource = null;
        this.csqID = -1;
    }

    public AgentReservationTimerThread(
        int timeout,
        Resource resource,
        int csqID)
    {
        this.timeout = timeout;
        this.resource = resource;
        this.csqID = csqID;
    }

    public void setResource(Resource resource)
    {
        this.resource = resource;
    }

    public Resource getResource()
    {
        return this.resource;
    }

    public void setCSQ(int csqID)
    {
        this.csqID = csqID;
    }

    public int getCSQ()
    {
        return this.csqID;
    }

    public void run()
    {
        try
        {
            // If the thread is interrupted during this sleep, the empty catch ends run and no
            // release message is posted.
            sleep(timeout);

            Dialer.obMsgQ.post(new OutboundReleaseAgentMsg(resource, csqID));
        }
        catch (InterruptedException e)
        {
        }
    }
}
