/*
 * Reads and writes a named call variable as a floating field whose data is two zero-terminated
 * UTF-8 strings. The static terminator search is shared with the named-array field.
 */
package com.cisco.Ged188.io;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A named call variable: name and value, each a zero-terminated UTF-8 string.
 */
public class CRACTINamedVariableMessageField extends CRACTIMessageField
{
    private final String name;
    private final String value;

    CRACTINamedVariableMessageField(final short tag, final short length, final CRACTIInputStream in)
    throws IOException
    {
        super(tag);
        // Takes all of the field's data bytes at once, so parsing cannot run into the next field.
        final byte[] data = in.readUNSPEC(length);
        final int end = terminator(data, 0);
        this.name = new String(data, 0, end, StandardCharsets.UTF_8);
        // The value runs from just after the name's zero up to the next zero. For bytes
        // "k",0,"v",0, end is 1 and the second terminator is 3, so the value is 1 byte long, "v".
        // Bytes after it are ignored.
        this.value = new String(data, end + 1, terminator(data, end + 1) - end - 1, StandardCharsets.UTF_8);
    }

    public CRACTINamedVariableMessageField(final short tag, final String name, final String value)
    {
        super(tag);
        if(name == null || value == null) throw new IllegalArgumentException("invalid null name or value");
        this.name = name;
        this.value = value;
    }

    /**
     * Returns the index of the first zero byte at or after from. If there is none, it throws, so a
     * field missing either terminator fails the read.
     */
    static int terminator(final byte[] data, final int from)
    throws IOException
    {
        for(int i = from; i < data.length; i++)
        {
            if(data[i] == 0) return i;
        }
        throw new IOException("string not null terminated");
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    protected void writeMFIELD(final CRACTIOutputStream out)
    throws IOException
    {
        // The output stream replaces the length byte written by the base class with the real data
        // size.
        super.writeMFIELD(out);
        out.write(name.getBytes(StandardCharsets.UTF_8));
        out.writeByte(0);
        out.write(value.getBytes(StandardCharsets.UTF_8));
        out.writeByte(0);
    }

    public String toString()
    {
        return name + "=" + value;
    }
}
