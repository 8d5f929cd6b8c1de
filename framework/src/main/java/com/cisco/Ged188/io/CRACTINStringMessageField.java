package com.cisco.Ged188.io;

import java.io.IOException;

/**
 * A device-ID string field. The same tags are read as plain string fields by other messages, so
 * it is one on the wire.
 */
public class CRACTINStringMessageField extends CRACTIUTF8StringMessageField
{
    CRACTINStringMessageField(final short tag, final short length, final CRACTIInputStream in)
    throws IOException
    {
        super(tag, length, in);
    }

    public CRACTINStringMessageField(final short tag, final String value)
    {
        super(tag, value);
    }
}
