/*
 * Shared body of the call-control confirmations, which are read from and written to the wire in
 * the same field order. The stream constructor reads the fixed part, then loops over floating
 * fields until the stream is empty, collecting party call IDs, types and device IDs into parallel
 * lists. The other constructor builds a confirmation for sending, with one call ID and one type
 * applied to every party. writeMSG writes the fixed part and the new device ID, then one call ID,
 * type and device ID group per connected party. It takes per-party values when the message was
 * read and falls back to the single values otherwise. withParties decides whether numParties is on
 * the wire at all.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The confirmations of the call-making requests (make, consult, transfer, conference): the new
 * connection's call ID (UINT) and device ID type (USHORT), the number of parties (USHORT, transfer
 * and conference only), line handle and line type (USHORT); then the new connection device ID
 * (tag 47, required) and, for a conference, the connected parties as groups of call ID (tag 39),
 * device ID type (tag 40) and device ID (tag 41).
 */
abstract class CRACTICallControlConf extends CRACTIInvokeMessage
{
    public final int newConnectionCallId;
    public final int newConnectionDeviceIdType;
    public final int numParties;
    public final int lineHandler;
    public final int lineType;
    public final String newConnectionDeviceId;
    /**
     * This is the last party call ID read (tag 39), or the value given to the sending constructor.
     * writeMSG uses it only when no per-party value exists for an index.
     */
    public final int connectedPartyCallId;
    public final int connectedPartyDeviceIdType;
    /**
     * This is null, not empty, when no party device ID was read or none was given; writeMSG and
     * paramString then write no party groups.
     */
    public final String[] connectedPartyDeviceIdArray;
    /**
     * This is true for confirmations that carry numParties in the fixed part. It must match on
     * read and write, or the fields after it shift by one USHORT.
     */
    private final boolean withParties;
    /**
     * These hold per-party values in arrival order. Only the stream constructor sets them; they
     * are null on messages built for sending.
     */
    private final Integer[] partyCallIds;
    private final Integer[] partyDeviceIdTypes;

    CRACTICallControlConf(final CRACTIMessageHeader mhdr, final CRACTIInputStream in, final boolean withParties)
    throws IOException, CRACTIInvalidMessageException
    {
        super(mhdr, in);
        this.withParties = withParties;
        newConnectionCallId = in.readUINT();
        newConnectionDeviceIdType = in.readUSHORT();
        // When numParties is absent from the wire it is 0, not derived from the party fields that
        // follow.
        numParties = withParties ? in.readUSHORT() : 0;
        lineHandler = in.readUSHORT();
        lineType = in.readUSHORT();
        String deviceId = null;
        int partyCallId = 0;
        int partyType = 0;
        final List<String> parties = new ArrayList<String>();
        final List<Integer> callIds = new ArrayList<Integer>();
        final List<Integer> types = new ArrayList<Integer>();
        // Floating fields may arrive in any order. A repeated tag 47 keeps its last value, while
        // tags 39 to 41 append, so the i-th entry of each list forms the i-th party when the
        // sender writes them in groups.
        while(in.available() > 0)
        {
            final CRACTIMessageField mfield = in.readMFIELD();
            switch(mfield.tag)
            {
                case 47: deviceId = ((CRACTIUTF8StringMessageField)mfield).value; break;
                case 39: partyCallId = ((CRACTIUnsignedIntMessageField)mfield).value; callIds.add(partyCallId); break;
                case 40: partyType = ((CRACTIUnsignedShortMessageField)mfield).value; types.add(partyType); break;
                case 41: parties.add(((CRACTIUTF8StringMessageField)mfield).value); break;
                default:
                    // Any other tag rejects the whole message. The exception carries the invoke ID
                    // already read by the base constructor, so the failure can be answered.
                    throw new CRACTIInvalidMessageException("illegal message field of type: " + mfield.tagString(), invokeId, 3);
            }
        }
        if(deviceId == null)
        {
            // Tag 47 is checked only after all fields are read, since it may come after the party
            // groups.
            throw new CRACTIInvalidMessageException("Required NewConnectionDeviceId missing", invokeId, 6);
        }
        newConnectionDeviceId = deviceId;
        connectedPartyCallId = partyCallId;
        connectedPartyDeviceIdType = partyType;
        // For example, fields 39=5, 40=1, 41=A, 39=6, 40=1, 41=B give device IDs {A,B}, call IDs
        // {5,6}, types {1,1} and connectedPartyCallId 6.
        connectedPartyDeviceIdArray = parties.isEmpty() ? null : parties.toArray(new String[parties.size()]);
        partyCallIds = callIds.toArray(new Integer[callIds.size()]);
        partyDeviceIdTypes = types.toArray(new Integer[types.size()]);
    }

    CRACTICallControlConf(final int type, final long invokeId, final int newConnectionCallId,
        final int newConnectionDeviceIdType, final int numParties, final int lineHandler, final int lineType,
        final String newConnectionDeviceId, final int connectedPartyCallId, final int connectedPartyDeviceIdType,
        final String[] connectedPartyDeviceIdArray, final boolean withParties)
    {
        super(new CRACTIMessageHeader(type), invokeId);
        // A null device ID, or one over 64 UTF-8 bytes, is refused here with
        // IllegalArgumentException.
        if(newConnectionDeviceId == null || !CRACTIUTF8StringMessageField.checkStringLength(newConnectionDeviceId, 64))
        {
            throw new IllegalArgumentException("invalid newConnectionDeviceId: " + newConnectionDeviceId);
        }
        this.newConnectionCallId = newConnectionCallId;
        this.newConnectionDeviceIdType = newConnectionDeviceIdType;
        this.numParties = numParties;
        this.lineHandler = lineHandler;
        this.lineType = lineType;
        this.newConnectionDeviceId = newConnectionDeviceId;
        this.connectedPartyCallId = connectedPartyCallId;
        this.connectedPartyDeviceIdType = connectedPartyDeviceIdType;
        this.connectedPartyDeviceIdArray = connectedPartyDeviceIdArray;
        this.withParties = withParties;
        // With no per-party arrays, writeMSG repeats connectedPartyCallId and
        // connectedPartyDeviceIdType for every party.
        this.partyCallIds = null;
        this.partyDeviceIdTypes = null;
    }

    public void writeMSG(final CRACTIOutputStream out, final int acmiVersion)
    throws IOException
    {
        super.writeMSG(out, acmiVersion);
        out.writeUINT(newConnectionCallId);
        // The type goes through writeDeviceType, which masks it with 0xFFFF, so a type of -1 is
        // written as 0xFFFF.
        writeDeviceType(newConnectionDeviceIdType, out, acmiVersion);
        if(withParties) out.writeUSHORT(numParties);
        out.writeUSHORT(lineHandler);
        out.writeUSHORT(lineType);
        writeDeviceId(new CRACTIUTF8StringMessageField((short)47, newConnectionDeviceId, 64), out, acmiVersion, false);
        if(connectedPartyDeviceIdArray != null)
        {
            int i = 0;
            for(final String device : connectedPartyDeviceIdArray)
            {
                // If a read message has fewer tag 39 fields than device IDs, the missing entries
                // fall back to the last call ID read. For example, two device IDs with a single
                // tag 39 of 5 write 5 for both.
                final int callId = partyCallIds != null && i < partyCallIds.length ? partyCallIds[i] : connectedPartyCallId;
                final int idType = partyDeviceIdTypes != null && i < partyDeviceIdTypes.length ? partyDeviceIdTypes[i] : connectedPartyDeviceIdType;
                i++;
                out.writeMFIELD(new CRACTIUnsignedIntMessageField((short)39, callId));
                out.writeMFIELD(new CRACTIUnsignedShortMessageField((short)40, idType));
                writeDeviceId(new CRACTIUTF8StringMessageField((short)41, device, 64), out, acmiVersion, false);
            }
        }
    }

    public String paramString()
    {
        final StringBuilder buf = new StringBuilder(super.paramString());
        buf.append(",newConnectionCallId=").append(newConnectionCallId)
            .append(",newConnectionDeviceIdType=").append(newConnectionDeviceIdType)
            .append(",numParties=").append(numParties).append(",lineHandler=").append(lineHandler)
            .append(",lineType=").append(lineType).append(",newConnectionDeviceId=").append(newConnectionDeviceId);
        // Party values are shown only when device IDs exist. The call ID and type printed are the
        // single fallback values, not the per-party lists.
        if(connectedPartyDeviceIdArray != null)
        {
            buf.append(",connectedPartyCallId=").append(connectedPartyCallId)
                .append(",connectedPartyDeviceIdType=").append(connectedPartyDeviceIdType)
                .append(",connectedPartyDeviceIds=").append(String.join("|", connectedPartyDeviceIdArray));
        }
        return buf.toString();
    }
}
