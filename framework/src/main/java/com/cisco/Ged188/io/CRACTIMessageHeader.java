package com.cisco.Ged188.io;

/**
 * The 8-byte frame header: body length, then message type, both UINT.
 */
public class CRACTIMessageHeader
{
    public final int length;
    public final int type;

    public CRACTIMessageHeader(final int length, final int type)
    {
        if(length < 0) throw new IllegalArgumentException("invalid message length: " + length);
        if(type < 0) throw new IllegalArgumentException("invalid message type: " + type);
        this.length = length;
        this.type = type;
    }

    /** A header for a message being built; the length is set when it is written. */
    public CRACTIMessageHeader(final int type)
    {
        this(0, type);
    }

    public String typeString()
    {
        return CRACTIMessageConstants.GED188MSG.toString(type);
    }

    public String toString()
    {
        return "[type=" + typeString() + ",length=" + length + "]";
    }
}
