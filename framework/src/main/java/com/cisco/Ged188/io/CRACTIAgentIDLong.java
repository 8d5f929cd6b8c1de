/*
 * Carries the long agent ID as a UTF-8 string field under tag 194. It is either read from a stream
 * or built from a string for sending.
 */
package com.cisco.Ged188.io;

import java.io.IOException;

/**
 * The long agent ID field (tag 194), at most 32 bytes.
 */
public class CRACTIAgentIDLong extends CRACTIUTF8StringMessageField
{
    static final short TAG_AGENT_ID_LONG = 194;

    /**
     * This package-private constructor is used when decoding, after the tag and length have been
     * read off the stream.
     */
    CRACTIAgentIDLong(final short tag, final short length, final CRACTIInputStream in)
    throws IOException
    {
        super(tag, length, in);
    }

    public CRACTIAgentIDLong(final String agentIDLong)
    {
        super(TAG_AGENT_ID_LONG, agentIDLong, 32);
    }
}
