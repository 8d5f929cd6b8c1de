package com.cisco.Ged188.io;

import java.io.IOException;

/**
 * A UINT field whose readers take it as a long field (the route request's time-out, tag 200):
 * 4 bytes on the wire, held as a Long.
 */
class CRACTIUnsignedIntLongMessageField extends CRACTILongMessageField
{
    CRACTIUnsignedIntLongMessageField(final short tag, final short length, final CRACTIInputStream in)
    throws IOException
    {
        super(tag, Long.valueOf(in.readUINT_L()));
    }

    protected void writeMFIELD(final CRACTIOutputStream out)
    throws IOException
    {
        out.writeUCHAR(tag);
        out.writeUCHAR(0);
        out.writeUINT_L(value.longValue());
    }
}
