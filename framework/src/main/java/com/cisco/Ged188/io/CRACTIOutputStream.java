package com.cisco.Ged188.io;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * Writes big-endian protocol types, the counterpart of CRACTIInputStream. writeMSG frames a
 * message: the 8-byte header (body length, type) and then the body, in one write.
 */
public class CRACTIOutputStream extends DataOutputStream implements CRACTIMessageConstants, LogLevels
{
    private final Log log;

    public CRACTIOutputStream(final OutputStream out)
    {
        this(out, null);
    }

    public CRACTIOutputStream(final OutputStream out, final Log log)
    {
        super(out);
        this.log = log;
    }

    public synchronized void writeCHAR(final int v) throws IOException
    {
        writeByte(v);
    }

    /** The low 8 bits, as DataOutputStream.writeByte. */
    public synchronized void writeUCHAR(final int v) throws IOException
    {
        writeByte(v);
    }

    public synchronized void writeSHORT(final int v) throws IOException
    {
        writeShort(v);
    }

    /** The low 16 bits, as DataOutputStream.writeShort: -1 goes out as 0xFFFF. */
    public synchronized void writeUSHORT(final int v) throws IOException
    {
        writeShort(v);
    }

    public synchronized void writeINT(final int v) throws IOException
    {
        writeInt(v);
    }

    /** The int's 32 bits as they are, the counterpart of readUINT. */
    public synchronized void writeUINT(final int v) throws IOException
    {
        writeInt(v);
    }

    /** The low 32 bits of a value held as 0..4294967295. */
    public synchronized void writeUINT_L(final long v) throws IOException
    {
        writeInt((int)v);
    }

    public synchronized void writeLONG(final long v) throws IOException
    {
        writeLong(v);
    }

    /** Two bytes, 1 for true. */
    public synchronized void writeBOOL(final boolean v) throws IOException
    {
        writeShort(v ? 1 : 0);
    }

    /** Seconds since the epoch. */
    public synchronized void writeTIME(final Date d) throws IOException
    {
        writeUINT_L(d.getTime() / 1000L);
    }

    public synchronized void writeMFIELD(final CRACTIMessageField mfield) throws IOException
    {
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        mfield.writeMFIELD(new CRACTIOutputStream(buf));
        final byte[] b = buf.toByteArray();
        final int length = b.length - 2;
        if(length > 255)
        {
            throw new IOException("message field too long (" + length + " bytes): " + mfield.tagString());
        }
        b[1] = (byte)length;
        write(b);
    }

    public synchronized void writeMSG(final CRACTIMessage msg, final int acmiVersion)
        throws IOException, com.cisco.Ged188.CRACTIInvalidMessageException
    {
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try
        {
            msg.writeMSG(new CRACTIOutputStream(buf), acmiVersion);
        }
        catch(IllegalArgumentException e)
        {
            // a field the message can't carry (e.g. a string over its length), as readMsg refuses it
            throw new com.cisco.Ged188.CRACTIInvalidMessageException("writeMSG: invalid "
                + CRACTIMessageConstants.GED188MSG.toString(msg.mhdr.type) + ": " + e.getMessage(), -1L, 23);
        }
        final byte[] body = buf.toByteArray();
        writeUINT(body.length);
        writeUINT(msg.mhdr.type);
        write(body);
        flush();
        if(log != null && log.isEnabled(XDEBUG4))
        {
            log.debug("Sent message " + CRACTIMessageConstants.GED188MSG.toString(msg.mhdr.type)
                + " (" + body.length + " bytes): " + msg.paramString());
        }
    }
}
