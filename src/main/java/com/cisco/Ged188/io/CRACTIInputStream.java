/*
 * Decodes a big-endian wire format on top of DataInputStream: fixed-size numbers, several string
 * encodings, tagged fields and whole messages. readMSG reads an 8-byte header, checks the body
 * length and reads the body, optionally dumping it. It then picks the message class by header type
 * from CRACTIMessage.CLASSES and builds it by reflection over a stream of just the body bytes.
 * readMFIELD does the same for one tagged field using CRACTIMessageField.CLASSES. Diagnostics go
 * to whichever sink a constructor set (a WFTracingLog, a Log or a PrintWriter); the read methods
 * are synchronized on the stream, and trace writes lock traceLock.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wfapi.WFTracingLog;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidObjectException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public
class CRACTIInputStream extends DataInputStream implements CRACTIMessageConstants, LogLevels, LogRealTimeFailures
{
    private final WFTracingLog trace; // tracing log
    private final Log log; // log used when no tracing log is set
    private final PrintWriter agtDesktopTrace; // Agent Desktop trace writer
    private final Object traceLock; // the lock object that is synchronized on when a message is traced

    /**
     * No diagnostic sink is set, and traceLock falls back to the stream itself.
     */
    public CRACTIInputStream(final InputStream in)
    {
        super(in);

        this.trace = null;
        this.log = null;
        this.agtDesktopTrace = null;
        traceLock = this;
    }

    /**
     * Only the PrintWriter sink is set. Sub-streams made by readMFIELD and readMSG are built with
     * the trace or log constructors, so this writer is not handed down to them.
     */
    public CRACTIInputStream(final InputStream in, final PrintWriter ptrace)
    {
        super(in);

        this.trace = null;
        this.log = null;

        this.agtDesktopTrace = ptrace;
        // Locking on the writer lets streams that share one writer serialize their output.
        traceLock = this.agtDesktopTrace == null ? this : ptrace;
    }

    public CRACTIInputStream(final InputStream in, final WFTracingLog trace)
    {
        super(in);

        this.trace = trace;
        this.log = null;
        this.agtDesktopTrace = null;
        traceLock = this.trace == null ? this : trace;
    }

    public CRACTIInputStream(final InputStream in, final com.cisco.log.Log log)
    {
        super(in);

        this.trace = null;
        this.log = log;
        this.agtDesktopTrace = null;
        traceLock = this.log == null ? this : log;
    }

    public synchronized byte readCHAR()
    throws IOException
    {
        return super.readByte();
    }

    /**
     * Returns one byte as 0 to 255 and throws EOFException at end of input instead of returning
     * -1.
     */
    public synchronized short readUCHAR()
    throws IOException
    {
        final int ch = super.read();
        if(ch < 0) throw new EOFException();

        return (short)ch;
    }

    public synchronized short readSHORT()
    throws IOException
    {
        return super.readShort();
    }

    /**
     * Reads two bytes, high byte first, as an unsigned value: bytes 0x01 0x02 give 258.
     */
    public synchronized int readUSHORT()
    throws IOException
    {
        final int ch1 = super.read();
        final int ch2 = super.read();
        // The OR of the two reads is negative if either read returned -1.
        if((ch1 | ch2) < 0) throw new EOFException();

        return (ch1 << 8) + (ch2 << 0);
    }

    public synchronized int readINT()
    throws IOException
    {
        return super.readInt();
    }

    /**
     * Reads four unsigned bytes and narrows them to int, so values above Integer.MAX_VALUE come
     * back negative: 0xFFFFFFFF gives -1.
     */
    public synchronized int readUINT()
    throws IOException
    {
        final long ui = readUINT_L();
        if(ui == 4294967295L || ui <= 4294967295L)
        {
           return (int)ui;
        }

        throw new InvalidObjectException(
            "unsigned value exceeds supported maximum value: " + ui);
    }

    /**
     * Reads the wrapped stream directly and combines the bytes as longs, so the result stays
     * within 0 to 4294967295: bytes 00 00 01 00 give 256.
     */
    public synchronized long readUINT_L()
    throws IOException
    {
        final InputStream in = this.in;
        final long ch1 = in.read();
        final long ch2 = in.read();
        final long ch3 = in.read();
        final long ch4 = in.read();
        if((ch1 | ch2 | ch3 | ch4) < 0) throw new EOFException();

        return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
    }

    public synchronized long readLONG()
    throws IOException
    {
        return super.readLong();
    }

    /**
     * Takes two bytes on the wire, and any nonzero value is true.
     */
    public synchronized boolean readBOOL()
    throws IOException
    {
        return readSHORT() != 0;
    }

    /**
     * The wire value is whole seconds since the epoch, multiplied by 1000 to get Date's
     * milliseconds.
     */
    public synchronized Date readTIME()
    throws IOException
    {
        return new Date(readUINT_L() * 1000L);
    }

    /**
     * The wire value is an offset in seconds, converted to milliseconds for SimpleTimeZone.
     */
    public synchronized TimeZone readTZ()
    throws IOException
    {
        return new SimpleTimeZone(readINT() * 1000, "GED-125");
    }

    /**
     * Reads eight bytes as two unsigned ints. An IllegalArgumentException from CRACTIMessageHeader
     * is turned into InvalidObjectException, so callers see an IOException.
     */
    public synchronized CRACTIMessageHeader readMHDR()
    throws IOException, CRACTIInvalidMessageException
    {
        try
        {
            return new CRACTIMessageHeader(readUINT(), readUINT());
        }
        catch(IllegalArgumentException e)
        {
            throw new InvalidObjectException(e.getMessage());
        }
    }

    /**
     * Maps one byte per character to 0 to 255, with no terminator handling; length is a byte
     * count.
     */
    public synchronized String readSTRING(final int length)
    throws IOException
    {
        final int len = length;
        final char[] str = new char[len];
        for(int i = 0; i < len; ++i)
        {
            str[i] = (char)readUCHAR();
        }

        return new String(str);
    }

    /**
     * Length is in bytes and each char takes two bytes, high byte first, so length 5 reads two
     * chars and leaves the fifth byte unread.
     */
    public synchronized String readNSTRING(final int length)
    throws IOException
    {
        final int len = length / 2;
        final char[] str = new char[len];
        for(int i = 0; i < len; ++i)
        {
            str[i] = readChar();
        }

        return new String(str);
    }

    /**
     * Length counts a trailing zero byte that must be present, and the bytes before it are decoded
     * as UTF-8. Length 4 reads four bytes, checks that the last is 0 and decodes the first three;
     * length 1 must be a lone zero and gives an empty string.
     */
    public synchronized String readUTF8STRING(final int length)
    throws IOException
    {
        if(length <= 0)
        {
            throw new IOException("length less than zero");
        }
        else if(length == 1)
        {
            final byte b = readByte();
            if( b != 0)
            {
                throw new IOException("string not null terminated");
            }
            else
            {
                return "";
            }
        }

        final byte[] ba = new byte[length];
        super.readFully(ba);
        if( ba[ length - 1] != 0 )
        {
            throw new IOException("string not null terminated");
        }

        try
        {
            return new String(ba, 0, length - 1, "UTF8");
        }
        catch (IOException e)
        {
            throw e;
        }
    }

    /**
     * Returns exactly length raw bytes and throws EOFException if fewer remain.
     */
    public synchronized byte[] readUNSPEC(final int length)
    throws IOException
    {
        final int len = length;
        final byte[] b = new byte[len];
        for(int i = 0; i < len; ++i)
        {
            b[i] = readByte();
        }

        return b;
    }

    public synchronized CRACTIMessageField readMFIELD()
    throws IOException
    {
        // The tag and the length are one byte each, so a field value is at most 255 bytes.
        final short tag = readUCHAR();
        final short length = readUCHAR();
        final byte[] buffer = new byte[length];
        // The whole value is read before decoding, so the field's constructor works on its own
        // sub-stream and cannot read past its declared length.
        super.readFully(buffer);

        final CRACTIInputStream in = trace != null
            ? new CRACTIInputStream(new ByteArrayInputStream(buffer), trace)
            : new CRACTIInputStream(new ByteArrayInputStream(buffer), log);

        // An unknown tag is reported to the first sink that is set and fails with
        // InvalidObjectException; its value bytes have already been consumed by then.
        final Class clazz = CRACTIMessageField.CLASSES.get(tag);
        if(clazz == null)
        {
            final String msg = "no definition for message field of type: "
                + CRACTIMessageConstants.TAG.toString(tag);
            if(trace != null)
            {
                trace.Trace(3, msg);
            }
            else if(log != null)
            {
                log.debug(msg);
            }
            else if(agtDesktopTrace != null)
            {
                agtDesktopTrace.println(new java.util.Date() + " " + msg);
                agtDesktopTrace.flush();
            }
            throw new InvalidObjectException(msg);
        }

        try
        {
            // Calls the field class constructor matching CTOR_PARAMS with the tag, the length and
            // the sub-stream.
            return (CRACTIMessageField)clazz.
                getDeclaredConstructor(CRACTIMessageField.CTOR_PARAMS).
                newInstance(new Object[]{new Short(tag), new Short(length), in});
        }
        catch(InvocationTargetException e)
        {
            // Any Exception thrown by the field constructor becomes an InvalidObjectException
            // carrying its message; any other Throwable is rethrown as Error.
            final Throwable t = e.getTargetException();
            if(t instanceof Exception)
            {
                final String msg = "invalid definition for message field of type: "
                    + CRACTIMessageConstants.TAG.toString(tag) + "; nested exception is: "
                    + ((Exception)t).getMessage();
                if(trace != null)
                {
                    trace.Trace(3, msg);
                }
                else if(log != null)
                {
                    log.debug(msg);
                }
                else if(this.agtDesktopTrace != null)
                {
                    this.agtDesktopTrace.println(new java.util.Date() + " " + msg);
                    this.agtDesktopTrace.flush();
                }
                com.cisco.wf.subsystems.ctiserver.CRACTIServer.printStackTrace(e);
                throw new InvalidObjectException(msg);
            }
            else
            {
                throw (Error)t;
            }
        }
        catch(Exception e)
        {
            // Reflection failures, such as a missing or inaccessible constructor, end up here.
            final String msg = "invalid definition for message field of type: "
                + CRACTIMessageConstants.TAG.toString(tag) + "; nested exception is: "
                + e.getMessage();
            if(trace != null)
            {
                trace.Trace(3, msg);
            }
            else if(log != null)
            {
                log.debug(msg);
            }
            else if(agtDesktopTrace != null)
            {
                agtDesktopTrace.println(new java.util.Date() + " " + msg);
                agtDesktopTrace.flush();
            }
            com.cisco.wf.subsystems.ctiserver.CRACTIServer.printStackTrace(e);
            throw new InvalidObjectException(msg);
        }
    }

    public synchronized CRACTIMessage readMSG()
    throws IOException, CRACTIInvalidMessageException
    {
        // Uses version 10 when the caller gives none.
        return readMSG(10);
    }

    public synchronized CRACTIMessage readMSG(int acmiVersion)
    throws IOException, CRACTIInvalidMessageException
    {
        // The header is a fixed eight bytes, read whole and parsed from a separate buffer.
        final byte[] hbuffer = new byte[8];
        super.readFully(hbuffer);

        CRACTIInputStream in = trace != null
            ? new CRACTIInputStream(new ByteArrayInputStream(hbuffer), trace)
            : new CRACTIInputStream(new ByteArrayInputStream(hbuffer), log);
        final CRACTIMessageHeader mhdr = in.readMHDR();

        // The body length must be 1 to 6800 bytes. Outside that range the message fails with code
        // 23 and invoke ID -1, since no body has been read to take an ID from, and the body bytes
        // stay unread on the stream.
        if( mhdr != null &&
            (mhdr.length > 6800 || mhdr.length <= 0))
        {
            final String msgLog = "readMsg: Handled InvalidObjectException: Invalid Length" +
                " for message of type: " + mhdr.typeString() + " Length:" + mhdr.length;

            // Holding traceLock keeps this line from interleaving with other output through the
            // same sink.
            synchronized(traceLock)
            {
                if(trace != null)
                {
                    trace.Trace( 3, msgLog);
                }
                else if(log != null)
                {
                    log.debug(msgLog);
                }
            }

            throw new CRACTIInvalidMessageException(msgLog, -1L, 23);
        }

        if(agtDesktopTrace != null)
        {
            agtDesktopTrace.println("readMSG: mhdr = " + mhdr);
            agtDesktopTrace.flush();
        }

        // The header length counts body bytes only. Exactly that many are read, blocking until
        // they arrive or end of input is reached.
        final byte[] buffer = new byte[mhdr.length];
        super.readFully(buffer);
        if(this.agtDesktopTrace != null)
        {
            agtDesktopTrace.println("readMSG: Received message " +
                CRACTIMessageConstants.GED188MSG.toString(mhdr.type) + "\n");
            agtDesktopTrace.println("readMSG: Message dump, excluding msg header (Length = " +
                buffer.length + " bytes):\n");
            agtDesktopTrace.flush();
        }
        // The dump is built only when a tracing log is set or the Log has XDEBUG4 enabled.
        if(trace != null || (log != null && log.isEnabled( XDEBUG4)) )
        {
            final StringBuffer buf = new StringBuffer();
            String traceBuffer = "";

            buf.append("Received message " +
                CRACTIMessageConstants.GED188MSG.toString(mhdr.type) + "\n");
            buf.append("Message dump, excluding msg header (Length = " +
                buffer.length + " bytes):\n");
            // Build the hex string
            for(int i = 0; i < buffer.length; i++)
            {
                // Printable ASCII from 0x20 to 0x7E is shown as the character and any other byte
                // as unpadded lowercase hex of its unsigned value, each followed by a space: bytes
                // 41 0A FF show as "A a ff ".
                final char ch = (char)buffer[i];
                if(ch >= ' ' && ch <= '~')
                {
                    buf.append(ch);
                }
                else
                {
                    final int j = buffer[i] >= 0  ? ch : (buffer[i] + 256);
                    buf.append(Integer.toHexString(j));
                }
                buf.append((" "));
            }
            traceBuffer = buf.toString();

            synchronized(traceLock)
            {
                if(trace != null)
                {
                    trace.Trace( 7, traceBuffer);
                }
                else if(log != null)
                {
                    log.debug(traceBuffer);
                }
            }
        }

        in = trace != null
            ? new CRACTIInputStream(new ByteArrayInputStream(buffer), trace)
            : new CRACTIInputStream(new ByteArrayInputStream(buffer), log);
        Class clazz = null;

        // Looks up the message class by header type. An unknown type fails only after the body is
        // consumed, so the next readMSG starts at the next header.
        clazz = CRACTIMessage.CLASSES.get(mhdr.type);
        if(clazz == null)
        {
            final String msg = "no definition for message of type: " + mhdr.typeString();
            if(agtDesktopTrace != null)
            {
                agtDesktopTrace.println("readMSG: " + msg);
                agtDesktopTrace.flush();
            }
            synchronized(traceLock)
            {
                if(trace != null)
                {
                    trace.Trace( 3, msg);
                }
                else if(log != null)
                {
                    log.debug(msg);
                }
            }
            throw new InvalidObjectException(msg);
        }

        try
        {
            CRACTIMessage msg = null;

            // Runs the constructor matching CTOR_PARAMS with the header, a stream over the body
            // only and the version, which is what CRACTIHoldCallReq's stream constructor expects.
            msg = (CRACTIMessage)clazz.
                getDeclaredConstructor(CRACTIMessage.CTOR_PARAMS).
                newInstance(new Object[]{
                    mhdr, in, new Integer(acmiVersion)});

            if(agtDesktopTrace != null)
            {
                agtDesktopTrace.println("readMSG: getDeclaredConstructor msg = " + msg);
                agtDesktopTrace.flush();
            }

            return msg;
        }
        catch(InvocationTargetException e)
        {
            // The invoke ID is taken from the first four body bytes, where CRACTIInvokeMessage
            // reads it. A fresh stream is used because the one given to the constructor has
            // already been read from.
            Throwable t;
            // Read the invoke id from the message body so the error can be reported by invoke id
            final CRACTIInputStream tmpIN =
                trace != null
                    ? new CRACTIInputStream(new ByteArrayInputStream(buffer), trace)
                    : new CRACTIInputStream(new ByteArrayInputStream(buffer), log);
            final long invokeId = tmpIN.readUINT_L();

            // trace out the invoke Id
            final String strTraceInvokeId = "Exception while reading message with InvokeId = " + invokeId;
            synchronized(traceLock)
            {
                if(trace != null)
                {
                    trace.Trace( 3, strTraceInvokeId);
                }
                else if(log != null)
                {
                    log.debug(strTraceInvokeId);
                }
            }

            t = e.getTargetException();
            // The branch order matters because the last branch takes every Exception. A
            // CRACTIInvalidMessageException is rethrown unchanged; an InvalidObjectException
            // becomes code 3 and an IllegalArgumentException code 23, both carrying the invoke ID.
            // Any other Exception becomes InvalidObjectException, and a non-Exception is rethrown
            // as Error.
            if(t instanceof CRACTIInvalidMessageException)
            {
                String msg = "readMsg: Handled CRACTIInvalidMessageException: Invalid definition for message of type: "
                    + mhdr.typeString() + "; nested exception is: "
                    + t.getMessage();
                synchronized(traceLock)
                {
                    if(trace != null)
                    {
                        trace.Trace( 3, msg);
                    }
                    else if(log != null)
                    {
                        log.debug(msg);
                    }
                }
                com.cisco.wf.subsystems.ctiserver.CRACTIServer.printStackTrace(e);
                throw (CRACTIInvalidMessageException)t;
            }
            else if(t instanceof InvalidObjectException)
            {
                String msg = "readMsg: Handled InvalidObjectException: Invalid definition for message of type: "
                    + mhdr.typeString() + "; nested exception is: "
                    + t.getMessage();
                synchronized(traceLock)
                {
                    if(trace != null)
                    {
                        trace.Trace( 3, msg);
                    }
                    else if(log != null)
                    {
                        log.debug(msg);
                    }
                }
                com.cisco.wf.subsystems.ctiserver.CRACTIServer.printStackTrace(e);
                throw new CRACTIInvalidMessageException(msg, invokeId, 3);
            }
            else if(t instanceof IllegalArgumentException)
            {
                String msg = "readMsg: Handled IllegalArgumentException: Invalid definition for message of type: "
                    + mhdr.typeString() + "; nested exception is: "
                    + t.getMessage();
                synchronized(traceLock)
                {
                    if(trace != null)
                    {
                        trace.Trace( 3, msg);
                    }
                    else if(log != null)
                    {
                        log.debug(msg);
                    }
                }
                com.cisco.wf.subsystems.ctiserver.CRACTIServer.printStackTrace(e);
                throw new CRACTIInvalidMessageException(msg, invokeId, 23);
            }
            else if(t instanceof Exception)
            {
                String msg = "readMsg: Handled InvocationTargetException: Invalid definition for message of type: "
                    + mhdr.typeString() + "; nested exception is: "
                    + ((Exception)t).getMessage();
                if(agtDesktopTrace != null)
                {
                    agtDesktopTrace.println("readMSG: Handled InvocationTargetException: invalid definition for " +
                        "message of type: " + mhdr.typeString() + "; nested exception is: " +
                        ((Exception)t).getMessage());
                    agtDesktopTrace.flush();
                }
                synchronized(traceLock)
                {
                    if(trace != null)
                    {
                        trace.Trace( 3, msg);
                    }
                    else if(log != null)
                    {
                        log.debug(msg);
                    }
                }
                com.cisco.wf.subsystems.ctiserver.CRACTIServer.printStackTrace(e);
                throw new InvalidObjectException(msg);
            }
            else
            {
                throw (Error)t;
            }
        }
        catch(Exception e)
        {
            // Reflection failures, such as no matching constructor, land here and are reported
            // without an invoke ID.
            String msg = "readMsg: Handled Exception: Invalid definition for message of type: "
                + mhdr.typeString() + "; nested exception is: "
                + e.getMessage();
            if(agtDesktopTrace != null)
            {
                agtDesktopTrace.println("readMSG: Handled Exception: " + msg);
                agtDesktopTrace.flush();
            }
            synchronized(traceLock)
            {
                if(trace != null)
                {
                    trace.Trace( 3, msg);
                }
                else if(log != null)
                {
                    log.debug(msg);
                }
            }
            com.cisco.wf.subsystems.ctiserver.CRACTIServer.printStackTrace(e);
            throw new InvalidObjectException(msg);
        }
    }
}
