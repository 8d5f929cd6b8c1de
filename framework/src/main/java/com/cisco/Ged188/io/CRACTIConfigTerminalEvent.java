/*
 * Carries a batch of terminal records, with one add-or-delete operation for the whole batch. The
 * stream constructor reads the record count, then reads each record's fields strictly by position,
 * without checking tags, and builds a TerminalInfo. writeMSG writes the count and then each
 * record's fields in that same order, so the two must stay in step. The list constructor copies
 * the terminals for sending under type 276.
 */
package com.cisco.Ged188.io;

import com.cisco.wf.subsystems.ctiserver.autoConfig.TerminalInfo;

import java.io.IOException;
import java.util.AbstractList;
import java.util.HashSet;

/**
 * Configuration event carrying terminal records (type, device name, type name and instruments)
 * that were added or deleted. Fixed part: the record count; each record is a run of floating
 * fields: operation (183), terminal type (195), device name (134), type name (135), instrument
 * count (185) and one instrument (173) per instrument.
 */
public class CRACTIConfigTerminalEvent
    extends CRACTIConfigEventMessage
{
    /**
     * These are the codes on the wire; any code other than 2 reads as ADD, so an unknown operation
     * is not rejected.
     */
    public enum OPERATION
    {
        ADD(0), DELETE(2);

        public final int code;

        OPERATION(final int code)
        {
            this.code = code;
        }

        /**
         * For example, 2 gives DELETE, while 0, 1 or 7 give ADD.
         */
        static OPERATION of(final int code)
        {
            return code == DELETE.code ? DELETE : ADD;
        }
    }

    public final OPERATION operation;
    public final TerminalInfo[] terminals;

    CRACTIConfigTerminalEvent(CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion) throws IOException
    {
        super(mhdr);
        final int numRecords = in.readUSHORT();
        terminals = new TerminalInfo[numRecords];
        // Each record carries its own operation field, but only the last record's value is kept,
        // and an empty batch stays ADD.
        OPERATION op = OPERATION.ADD;
        for(int i = 0; i < numRecords; i++)
        {
            // Fields are taken by position and cast, not looked up by tag. Their order must be
            // 183, 195, 134, 135, 185, then the instruments.
            op = OPERATION.of(((CRACTIUnsignedShortMessageField)in.readMFIELD()).value.intValue());
            final int terminalType = ((CRACTIUnsignedShortMessageField)in.readMFIELD()).value.intValue();
            final String deviceName = ((CRACTIUTF8StringMessageField)in.readMFIELD()).value;
            final String typeName = ((CRACTIUTF8StringMessageField)in.readMFIELD()).value;
            final int numInstruments = ((CRACTIUnsignedShortMessageField)in.readMFIELD()).value.intValue();
            // The HashSet drops duplicate instruments, while numInstruments keeps the count read
            // from the wire.
            final HashSet<String> instruments = new HashSet<String>();
            for(int j = 0; j < numInstruments; j++)
            {
                instruments.add(((CRACTIUTF8StringMessageField)in.readMFIELD()).value);
            }
            terminals[i] = new TerminalInfo(terminalType, deviceName, typeName, numInstruments, instruments);
        }
        operation = op;
    }

    /** Every element must be a TerminalInfo. */
    public CRACTIConfigTerminalEvent(AbstractList terminalInfoList, OPERATION operation)
    {
        super(new CRACTIMessageHeader(276));
        this.operation = operation;
        // toArray throws ArrayStoreException if an element is not a TerminalInfo.
        terminals = (TerminalInfo[])terminalInfoList.toArray(new TerminalInfo[terminalInfoList.size()]);
    }

    public void writeMSG(CRACTIOutputStream out, int acmiVersion) throws IOException
    {
        super.writeMSG(out, acmiVersion);
        out.writeUSHORT(terminals.length);
        for(final TerminalInfo t : terminals)
        {
            // A null instrument set is written as a count of 0 with no tag 173 fields.
            final HashSet<String> instruments = t.getInstruments() != null ? t.getInstruments() : new HashSet<String>();
            // The batch's single operation is repeated in every record.
            out.writeMFIELD(new CRACTIUnsignedShortMessageField((short)183, Integer.valueOf(operation.code)));
            out.writeMFIELD(new CRACTIUnsignedShortMessageField((short)195, Integer.valueOf(t.getTerminalType())));
            // nz sends null names as empty strings. Device and type names are given 128 as their
            // limit, and instruments 16.
            out.writeMFIELD(new CRACTIUTF8StringMessageField((short)134, nz(t.getTerminalDeviceName()), 128, true));
            out.writeMFIELD(new CRACTIUTF8StringMessageField((short)135, nz(t.getTerminalTypeName()), 128, true));
            out.writeMFIELD(new CRACTIUnsignedShortMessageField((short)185, Integer.valueOf(instruments.size())));
            for(final String instrument : instruments)
            {
                out.writeMFIELD(new CRACTIUTF8StringMessageField((short)173, instrument, 16, true));
            }
        }
    }

    private static String nz(final String s)
    {
        return s != null ? s : "";
    }

    public String paramString()
    {
        final StringBuilder s = new StringBuilder(super.paramString()).append(",operation=").append(operation)
            .append(",NumRecord=").append(terminals.length);
        for(final TerminalInfo t : terminals)
        {
            s.append(",terminalType=").append(t.getTerminalType()).append(",deviceName=").append(t.getTerminalDeviceName())
                .append(",typeName=").append(t.getTerminalTypeName()).append(",instruments=").append(t.getInstruments());
        }
        return s.toString();
    }
}
