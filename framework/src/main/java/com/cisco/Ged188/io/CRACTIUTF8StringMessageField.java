package com.cisco.Ged188.io;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A string field: its UTF-8 bytes and a terminating zero byte. Limits count the UTF-8 bytes
 * without the terminator.
 */
public class CRACTIUTF8StringMessageField extends CRACTIMessageField
{
    /** The field length is one UCHAR, and the terminator takes one byte of it. */
    static final int MAX_LENGTH = 254;

    public final String value;

    CRACTIUTF8StringMessageField(final short tag, final short length, final CRACTIInputStream in)
    throws IOException
    {
        super(tag);
        this.value = in.readUTF8STRING(length);
    }

    public CRACTIUTF8StringMessageField(final short tag, final String value)
    {
        this(tag, value, MAX_LENGTH);
    }

    public CRACTIUTF8StringMessageField(final short tag, final String value, final int maxLength)
    {
        this(tag, value, maxLength, false);
    }

    /**
     * @param truncate cut a value longer than maxLength down to it (on a character boundary)
     *                 instead of refusing it
     */
    public CRACTIUTF8StringMessageField(final short tag, final String value, final int maxLength,
        final boolean truncate)
    {
        super(tag);
        if(value == null) throw new IllegalArgumentException("invalid null value");
        final int max = Math.min(maxLength, MAX_LENGTH);
        if(checkStringLength(value, max))
        {
            this.value = value;
        }
        else if(truncate)
        {
            String v = value;
            while(!checkStringLength(v, max)) v = v.substring(0, v.length() - 1);
            this.value = v;
        }
        else
        {
            throw new IllegalArgumentException("string of " + utf8Length(value) + " bytes exceeds "
                + max + ": " + tagString());
        }
    }

    /** True when the UTF-8 form of s is at most maxLength bytes. */
    public static boolean checkStringLength(final String s, final int maxLength)
    {
        return s == null || utf8Length(s) <= maxLength;
    }

    private static int utf8Length(final String s)
    {
        return s.getBytes(StandardCharsets.UTF_8).length;
    }

    protected void writeMFIELD(final CRACTIOutputStream out)
    throws IOException
    {
        super.writeMFIELD(out);
        out.write(value.getBytes(StandardCharsets.UTF_8));
        out.writeByte(0);
    }

    public String toString()
    {
        return value;
    }
}
