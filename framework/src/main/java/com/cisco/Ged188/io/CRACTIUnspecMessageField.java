/*
 * Holds a field of raw bytes: the stream constructor reads exactly the field length, and the
 * public one checks the array. writeMFIELD writes the base field header and then the bytes
 * unchanged, and toString shows them as hex.
 */
package com.cisco.Ged188.io;

import java.io.IOException;

/**
 * A field of raw bytes.
 */
public class CRACTIUnspecMessageField extends CRACTIMessageField
{
    public final byte[] value;

    CRACTIUnspecMessageField(final short tag, final short length, final CRACTIInputStream in)
    throws IOException
    {
        super(tag);
        this.value = in.readUNSPEC(length);
    }

    public CRACTIUnspecMessageField(final short tag, final byte[] value)
    {
        super(tag);
        if(value == null) throw new IllegalArgumentException("invalid null value");
        // 255 is the most a one-byte field length can hold, so longer arrays are refused.
        if(value.length > 255) throw new IllegalArgumentException("invalid length: " + value.length);
        // The array is kept as given, not copied.
        this.value = value;
    }

    protected void writeMFIELD(final CRACTIOutputStream out)
    throws IOException
    {
        super.writeMFIELD(out);
        out.write(value);
    }

    public String toString()
    {
        final StringBuilder buf = new StringBuilder();
        // Masking with 0xff keeps each byte to two hex digits, so -1 prints as ff.
        for(final byte b : value) buf.append(String.format("%02x", b & 0xff));
        return buf.toString();
    }
}
