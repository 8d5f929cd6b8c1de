package com.cisco.Ged188.io;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base of every CTI message. A message is read by the constructor CTOR_PARAMS
 * (header, stream positioned on the body, ACMI version) and written by writeMSG, which writes
 * the body only: CRACTIOutputStream frames it with the header.
 */
public abstract class CRACTIMessage implements CRACTIMessageConstants
{
    static final Class[] CTOR_PARAMS = {CRACTIMessageHeader.class, CRACTIInputStream.class, Integer.class};

    /** Message type -> message class, for the types read from a stream. */
    static final Map<Integer, Class> CLASSES = new HashMap<Integer, Class>();

    /** Type and class name (after "CRACTI") of every message; a class not in the build is left out. */
    private static final String TYPES =
        "1 FailureConf 2 FailureEvent 3 OpenReq 4 OpenConf 5 HeartbeatReq 6 HeartbeatConf 7 CloseReq 8 CloseConf "
        + "9 CallDeliveredEvent 10 CallEstablishedEvent 11 CallHeldEvent 12 CallRetrievedEvent 13 CallClearedEvent "
        + "14 CallConnectionClearedEvent 15 CallOriginatedEvent 16 CallFailedEvent 17 CallConferencedEvent "
        + "18 CallTransferredEvent 19 CallDivertedEvent 20 CallServiceInitiatedEvent 21 CallQueuedEvent "
        + "23 BeginCallEvent 24 EndCallEvent 25 CallDataUpdateEvent 26 SetCallDataReq 27 SetCallDataConf "
        + "30 AgentStateEvent 31 SystemEvent 35 ControlFailureConf 36 QueryAgentStateReq 37 QueryAgentStateConf "
        + "38 SetAgentStateReq 39 SetAgentStateConf 40 AlternateCallReq 41 AlternateCallConf 42 AnswerCallReq "
        + "43 AnswerCallConf 44 ClearCallReq 45 ClearCallConf 46 ClearConnectionReq 47 ClearConnectionConf "
        + "48 ConferenceCallReq 49 ConferenceCallConf 50 ConsultCallReq 51 ConsultCallConf 54 HoldCallReq "
        + "55 HoldCallConf 56 MakeCallReq 57 MakeCallConf 60 ReconnectCallReq 61 ReconnectCallConf "
        + "62 RetrieveCallReq 63 RetrieveCallConf 64 TransferCallReq 65 TransferCallConf 68 AgentUpdatedEvent "
        + "69 CSDUpdatedEvent 78 QueryDeviceInfoReq 79 QueryDeviceInfoConf 82 SnapshotCallReq 83 SnapshotCallConf "
        + "84 SnapshotDeviceReq 85 SnapshotDeviceConf 86 CallDequeuedEvent 91 SendDTMFSignalReq "
        + "92 SendDTMFSignalConf 112 QueryCSDAgentStatisticsReq 113 QueryCSDAgentStatisticsConf "
        + "116 RTPStartedEvent 117 RTPStoppedEvent 118 SupervisorAssistReq 119 SupervisorAssistConf "
        + "120 SupervisorAssistEvent 121 EmergencyCallReq 122 EmergencyCallConf 123 EmergencyCallEvent "
        + "124 SuperviseCallReq 125 SuperviseCallConf 128 AgentTeamConfigEvent 139 BadCallReq 140 BadCallConf "
        + "147 StartRecordingReq 148 StartRecordingConf 211 RouteRegisterEvent 212 RouteRegisterReplyEvent "
        + "213 RouteRequestEvent 214 RouteSelectEvent 215 RouteEndEvent 223 QueryQueueStatisticsReq "
        + "224 QueryQueueStatisticsConf 225 QuerySummaryStatisticsReq 226 QuerySummaryStatisticsConf "
        + "230 ConfigRequestKeyEvent 231 ConfigKeyEvent 232 ConfigRequestEvent 233 ConfigBeginEvent "
        + "234 ConfigEndEvent 235 ConfigServiceEvent 236 ConfigSkillGroupEvent 237 ConfigAgentEvent "
        + "238 ConfigDeviceEvent 239 QueryAgentQueueStatisticsReq 240 QueryAgentQueueStatisticsConf "
        + "242 TeamConfigReq 243 TeamConfigEvent 244 TeamConfigConf 276 ConfigTerminalEvent";

    static
    {
        final String[] t = TYPES.split(" ");
        for(int i = 0; i < t.length; i += 2)
        {
            try
            {
                CLASSES.put(Integer.valueOf(t[i]), Class.forName("com.cisco.Ged188.io.CRACTI" + t[i + 1], false,
                    CRACTIMessage.class.getClassLoader()));
            }
            catch(ClassNotFoundException e)
            {
                // not in the build yet
            }
        }
    }

    /** Tag of a call remask field (CRACTIRemaskField). */
    static final short REMASK_TAG = 240;

    /** Puts a field under its tag or, a repeated tag (remasks, wrap-up data), under the next free key above 255. */
    static void putField(final Map fields, final CRACTIMessageField field)
    {
        Short key = Short.valueOf(field.tag);
        for(short k = 256; fields.containsKey(key); k++) key = Short.valueOf(k);
        fields.put(key, field);
    }

    /** Puts each remask, or each wrap-up entry as a string field of tag 46; null puts nothing. */
    static void putFields(final Map fields, final List entries)
    {
        for(int i = 0; entries != null && i < entries.size(); i++)
        {
            final Object e = entries.get(i);
            putField(fields, e instanceof String ? new CRACTIUTF8StringMessageField((short)46, (String)e) : (CRACTIMessageField)e);
        }
    }

    /** The values of a message's string fields of one tag (the wrap-up data a request carries), in field order. */
    static List<String> values(final Map fields, final int tag)
    {
        final List<String> list = new ArrayList<String>();
        for(final Object f : new java.util.TreeMap(fields).values())
        {
            if(((CRACTIMessageField)f).tag == tag) list.add(((CRACTIUTF8StringMessageField)f).value);
        }
        return list;
    }

    /** Reads a fixed part: one value a letter of widths, I a UINT, S a USHORT. */
    static int[] readFixed(final CRACTIInputStream in, final String widths) throws IOException
    {
        final int[] v = new int[widths.length()];
        for(int i = 0; i < v.length; i++) v[i] = widths.charAt(i) == 'I' ? in.readUINT() : in.readUSHORT();
        return v;
    }

    /** Writes a fixed part: one value a letter of widths, I a UINT, S a USHORT; then the floating fields. */
    static void writeFixed(final CRACTIOutputStream out, final String widths, final java.util.Collection fields,
        final int... v) throws IOException
    {
        for(int i = 0; i < v.length; i++)
        {
            if(widths.charAt(i) == 'I') out.writeUINT(v[i]);
            else out.writeUSHORT(v[i]);
        }
        for(final Object f : fields) out.writeMFIELD((CRACTIMessageField)f);
    }

    /**
     * Reads the floating fields of a conference or transfer event as its writeMSG sends them: the
     * per-party fields (tags 39 to 41) into parties in order, the others by tag into fields.
     * Returns the party device IDs (tag 41).
     */
    static String[] readParties(final CRACTIInputStream in, final Map fields, final List parties) throws IOException
    {
        final List<String> ids = new ArrayList<String>();
        while(in.available() > 0)
        {
            final CRACTIMessageField f = in.readMFIELD();
            if(f.tag < 39 || f.tag > 41) putField(fields, f);
            else parties.add(f);
            if(f.tag == 41) ids.add(((CRACTIUTF8StringMessageField)f).value);
        }
        return ids.toArray(new String[ids.size()]);
    }

    /** Reads the floating fields left as records of a config event, a record from each field of tag first on. */
    static List<Map> readRecords(final CRACTIInputStream in, final int first) throws IOException
    {
        final List<Map> records = new ArrayList<Map>();
        while(in.available() > 0)
        {
            final CRACTIMessageField f = in.readMFIELD();
            if(f.tag == first || records.isEmpty()) records.add(new HashMap());
            records.get(records.size() - 1).put(Short.valueOf(f.tag), f);
        }
        return records;
    }

    /** The value of the string field of a tag, null when there is none. */
    static String text(final Map fields, final int tag)
    {
        final Object f = fields.get(Short.valueOf((short)tag));
        return f instanceof CRACTIUTF8StringMessageField ? ((CRACTIUTF8StringMessageField)f).value : null;
    }

    /** The value of the first unsigned number field of a tag, -1 when there is none. */
    static int number(final java.util.Collection fields, final int tag)
    {
        for(final Object o : fields)
        {
            if(((CRACTIMessageField)o).tag != tag) continue;
            if(o instanceof CRACTIUnsignedIntMessageField) return ((CRACTIUnsignedIntMessageField)o).value;
            if(o instanceof CRACTIUnsignedShortMessageField) return ((CRACTIUnsignedShortMessageField)o).value;
        }
        return -1;
    }

    public final CRACTIMessageHeader mhdr;

    CRACTIMessage()
    {
        this.mhdr = null;
    }

    CRACTIMessage(final CRACTIMessageHeader mhdr)
    {
        this.mhdr = mhdr;
    }

    public int getID()
    {
        return mhdr.type;
    }

    /** Writes the body; subclasses write their own part after super's. */
    public void writeMSG(final CRACTIOutputStream out, final int acmiVersion)
    throws IOException
    {
    }

    /**
     * Adds expanded call variables to msg's floating fields: a value as a named variable (tag 82),
     * a List value as one named-array element (tag 83) per non-null entry, and sets the counts.
     * They share one tag each, so they go under keys above 255 of the message's field map.
     */
    void insertExpVars(final CRACTIECCEvent msg, final Map expVars)
    {
        final Map fields = msg.getMFieldMap();
        short key = 256;
        int numVars = 0;
        int numArrays = 0;
        for(final Iterator i = expVars.entrySet().iterator(); i.hasNext();)
        {
            final Map.Entry e = (Map.Entry)i.next();
            final String name = String.valueOf(e.getKey());
            if(e.getValue() instanceof List)
            {
                final List values = (List)e.getValue();
                for(int index = 0; index < values.size(); index++)
                {
                    if(values.get(index) == null) continue;
                    while(fields.containsKey(Short.valueOf(key))) key++;
                    fields.put(Short.valueOf(key), new CRACTINamedArrayMessageField((short)83, name, index, String.valueOf(values.get(index))));
                    numArrays++;
                }
            }
            else if(e.getValue() != null)
            {
                while(fields.containsKey(Short.valueOf(key))) key++;
                fields.put(Short.valueOf(key), new CRACTINamedVariableMessageField((short)82, name, String.valueOf(e.getValue())));
                numVars++;
            }
        }
        msg.setNumNamedVariables(numVars);
        msg.setNumNamedArrays(numArrays);
    }

    /** Stores a named-array element read from a request in vars, as a list under the array name. */
    void insertNamedArray(final Map vars, final CRACTINamedArrayMessageField field)
    {
        ArrayList list = (ArrayList)vars.get(field.getName());
        if(list == null)
        {
            list = new ArrayList();
            vars.put(field.getName(), list);
        }
        while(field.getIndex() >= list.size()) list.add(null);
        list.set(field.getIndex(), field.getValue());
    }

    /** Writes a device type of the fixed part (USHORT; -1, no device, goes out as 0xFFFF). */
    void writeDeviceType(final int deviceType, final CRACTIOutputStream out, final int acmiVersion)
    throws IOException
    {
        out.writeUSHORT(deviceType & 0xFFFF);
    }

    void writeDeviceType(final CRACTIMessageField field, final CRACTIOutputStream out, final int acmiVersion)
    throws IOException
    {
        out.writeMFIELD(field);
    }

    /**
     * Writes a device-ID floating field. Device IDs travel as string fields in every ACMI
     * version; every caller passes false for the last argument and no other use is defined.
     */
    void writeDeviceId(final CRACTIMessageField field, final CRACTIOutputStream out, final int acmiVersion,
        final boolean unused)
    throws IOException
    {
        out.writeMFIELD(field);
    }

    /** The message's values by name, as the CTI request messages take them. */
    public Hashtable getParams()
    {
        final Hashtable table = new Hashtable();
        if(this instanceof CRACTIInvokeMessage)
        {
            table.put("invokeid", Long.toString(((CRACTIInvokeMessage)this).invokeId));
        }
        return table;
    }

    public String paramString()
    {
        return "type=" + (mhdr == null ? "?" : mhdr.typeString());
    }

    public String shortDescriptString()
    {
        return mhdr == null ? getClass().getName() : mhdr.typeString();
    }

    public String getDescription()
    {
        return getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1) + "[" + paramString() + "]";
    }

    public String toString()
    {
        return getDescription();
    }
}
