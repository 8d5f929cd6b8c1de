/*
 * Reads and writes one element of a named array as a floating field. The reader takes the field's
 * whole data at once and splits it at zero bytes with the named-variable field's terminator
 * search. Write order matches read order, and the output stream sets the length byte afterwards.
 */
package com.cisco.Ged188.io;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * One element of a named call-variable array: the array name (zero-terminated UTF-8), the
 * element index (UCHAR) and the value (zero-terminated UTF-8).
 */
public class CRACTINamedArrayMessageField extends CRACTIMessageField
{
    private final String name;
    private final int index;
    private final String value;

    CRACTINamedArrayMessageField(final short tag, final short length, final CRACTIInputStream in)
    throws IOException
    {
        super(tag);
        // Reads exactly the field's data bytes, so both terminator searches stay inside this
        // field.
        final byte[] data = in.readUNSPEC(length);
        final int end = CRACTINamedVariableMessageField.terminator(data, 0);
        // At least one byte must follow the name's terminator to hold the index. Bytes
        // "ab",0,3,"x",0 give end 2, index 3 and vend 5, so the value is 1 byte, "x".
        if(end + 1 >= data.length) throw new IOException("named array element without index");
        this.name = new String(data, 0, end, StandardCharsets.UTF_8);
        // Masking undoes Java's signed byte, so a 0xC8 index byte reads as 200, not -56.
        this.index = data[end + 1] & 0xff;
        final int vend = CRACTINamedVariableMessageField.terminator(data, end + 2);
        this.value = new String(data, end + 2, vend - end - 2, StandardCharsets.UTF_8);
    }

    public CRACTINamedArrayMessageField(final short tag, final String name, final int index, final String value)
    {
        super(tag);
        if(name == null || value == null) throw new IllegalArgumentException("invalid null name or value");
        // The index is written as a single UCHAR, so only 0..255 fits.
        if(index < 0 || index > 255) throw new IllegalArgumentException("invalid index: " + index);
        this.name = name;
        this.index = index;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public int getIndex()
    {
        return index;
    }

    public String getValue()
    {
        return value;
    }

    protected void writeMFIELD(final CRACTIOutputStream out)
    throws IOException
    {
        super.writeMFIELD(out);
        out.write(name.getBytes(StandardCharsets.UTF_8));
        out.writeByte(0);
        out.writeUCHAR((short)index);
        out.write(value.getBytes(StandardCharsets.UTF_8));
        // If name, index and value come to over 255 data bytes, CRACTIOutputStream.writeMFIELD
        // throws instead of sending the field.
        out.writeByte(0);
    }

    public String toString()
    {
        return name + "[" + index + "]=" + value;
    }
}
