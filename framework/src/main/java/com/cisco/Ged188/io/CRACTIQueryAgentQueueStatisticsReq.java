/*
 * Requests queue statistics for one agent. The body is the base message's part plus an optional
 * agent ID field, read in a loop until the stream is empty. Writing skips the field when the ID is
 * null.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;

/**
 * Asks for the calls queued for an agent (type 239): the agent ID (tag 5); agentID stays null
 * when the field is absent.
 */
public class CRACTIQueryAgentQueueStatisticsReq extends CRACTIInvokeMessage
{
    public final String agentID;

    CRACTIQueryAgentQueueStatisticsReq(final CRACTIMessageHeader mhdr, final CRACTIInputStream in, final Integer acmiVersion)
    throws IOException, CRACTIInvalidMessageException
    {
        super(mhdr, in);
        String id = null;
        // Any tag other than 5 makes the whole message invalid with code 3. A repeated tag 5 keeps
        // the last value.
        while(in.available() > 0)
        {
            final CRACTIMessageField mfield = in.readMFIELD();
            if(mfield.tag != 5)
            {
                throw new CRACTIInvalidMessageException("illegal message field of type: " + mfield.tagString(), invokeId, 3);
            }
            id = ((CRACTIUTF8StringMessageField)mfield).value;
        }
        agentID = id;
    }

    public CRACTIQueryAgentQueueStatisticsReq(final long invokeId, final String agentID)
    {
        super(new CRACTIMessageHeader(239), invokeId);
        this.agentID = agentID;
    }

    public void writeMSG(final CRACTIOutputStream out, final int acmiVersion)
    throws IOException
    {
        super.writeMSG(out, acmiVersion);
        // Omitting the field here is what gives a null agentID on the reading side.
        if(agentID != null) out.writeMFIELD(new CRACTIUTF8StringMessageField((short)5, agentID));
    }

    public String paramString()
    {
        return super.paramString() + ",agentID=" + agentID;
    }
}
