/*
 * Carries the queue statistics for an agent. Reading takes the base message's part, then two fixed
 * UINT counts, then any floating fields until the stream is empty. Writing follows the same order
 * and adds the agent ID field only when it is set.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;

/**
 * The calls queued for an agent (type 240): calls in queue and oldest call in queue (UINT), then
 * the agent ID (tag 5).
 */
public class CRACTIQueryAgentQueueStatisticsConf extends CRACTIInvokeMessage
{
    public final String agentID;
    public final int callsInQueue;
    public final int oldestCallInQueue;

    CRACTIQueryAgentQueueStatisticsConf(final CRACTIMessageHeader mhdr, final CRACTIInputStream in, final Integer acmiVersion)
    throws IOException, CRACTIInvalidMessageException
    {
        super(mhdr, in);
        // The fixed counts come before every floating field, and writeMSG keeps the same order.
        callsInQueue = in.readUINT();
        oldestCallInQueue = in.readUINT();
        String id = null;
        // Only tag 5 is accepted; any other tag throws with code 3 and the invoke ID already read.
        // If tag 5 appears twice, the last one wins.
        while(in.available() > 0)
        {
            final CRACTIMessageField mfield = in.readMFIELD();
            if(mfield.tag != 5)
            {
                throw new CRACTIInvalidMessageException("illegal message field of type: " + mfield.tagString(), invokeId, 3);
            }
            // The cast holds because tag 5 is registered to CRACTINStringMessageField, a subclass
            // of the UTF-8 string field.
            id = ((CRACTIUTF8StringMessageField)mfield).value;
        }
        agentID = id;
    }

    public CRACTIQueryAgentQueueStatisticsConf(final long invokeId, final String agentID, final int callsInQueue,
        final int oldestCallInQueue)
    {
        super(new CRACTIMessageHeader(240), invokeId);
        this.agentID = agentID;
        this.callsInQueue = callsInQueue;
        this.oldestCallInQueue = oldestCallInQueue;
    }

    public void writeMSG(final CRACTIOutputStream out, final int acmiVersion)
    throws IOException
    {
        super.writeMSG(out, acmiVersion);
        out.writeUINT(callsInQueue);
        out.writeUINT(oldestCallInQueue);
        // A null agentID sends no field, and the reader then leaves agentID null.
        if(agentID != null) out.writeMFIELD(new CRACTIUTF8StringMessageField((short)5, agentID));
    }

    public String paramString()
    {
        return super.paramString() + ",agentID=" + agentID + ",callsInQueue=" + callsInQueue
            + ",oldestCallInQueue=" + oldestCallInQueue;
    }
}
