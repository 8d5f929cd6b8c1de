/*
 * Holds one tagged field whose value is a 64-bit signed long, read as eight bytes from the field's
 * sub-stream and written back after the parent's part.
 */
package com.cisco.Ged188.io;

import java.io.IOException;

public
class CRACTILongMessageField extends CRACTIMessageField
{
    public final Long value;

    CRACTILongMessageField()
    {
        this.value = null;
    }

    /**
     * Called by reflection from CRACTIInputStream.readMFIELD; the declared length is not compared
     * with the eight bytes read.
     */
    CRACTILongMessageField(final short tag, final short length,
        final CRACTIInputStream in)
    throws IOException
    {
        super(tag);

        this.value = new Long(in.readLONG());
    }

    CRACTILongMessageField(final short tag, final Long value)
    {
        super(tag);

        // A null value is refused here, so writeMFIELD and toString have a value to use.
        if(value == null)
        {
            throw new IllegalArgumentException("invalid null value");
        }
        else if(value >= Long.MIN_VALUE && value <= Long.MAX_VALUE)
        {
            this.value = value;
        }
        else
        {
            throw new IllegalArgumentException("invalid long value: " + value);
        }
    }

    protected void writeMFIELD(final CRACTIOutputStream out)
    throws IOException
    {
        super.writeMFIELD(out);

        out.writeLONG(value.longValue());
    }

    public String toString()
    {
        return value.toString();
    }
}
