/*
 * Holds one tagged field whose value is a 32-bit signed int, read as four bytes from the field's
 * sub-stream and written back by writeMFIELD after the parent's part.
 */
package com.cisco.Ged188.io;

import java.io.IOException;

public
class CRACTIIntMessageField extends CRACTIMessageField
{
    public final Integer value;

    CRACTIIntMessageField()
    {
        this.value = null;
    }

    /**
     * Called by reflection from CRACTIInputStream.readMFIELD; the declared length is not checked
     * against the four bytes read.
     */
    CRACTIIntMessageField(final short tag, final short length,
        final CRACTIInputStream in)
    throws IOException
    {
        super(tag);

        this.value = new Integer(in.readINT());
    }

    CRACTIIntMessageField(final short tag, final Integer value)
    {
        super(tag);

        // A null value is refused here, so writeMFIELD and toString have a value to use.
        if(value == null)
        {
            throw new IllegalArgumentException("invalid null value");
        }
        else if(value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE)
        {
            this.value = value;
        }
        else
        {
            throw new IllegalArgumentException("invalid int value: " + value);
        }
    }

    protected void writeMFIELD(final CRACTIOutputStream out)
    throws IOException
    {
        super.writeMFIELD(out);

        out.writeINT(value.intValue());
    }

    public String toString()
    {
        return value.toString();
    }
}
