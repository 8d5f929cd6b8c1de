package com.cisco.Ged188.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.cisco.Ged188.CRACTIInvalidMessageException;
import com.cisco.wf.subsystems.ctiserver.autoConfig.DeviceData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * CTI messages (a fixed part and floating fields) go through CRACTIOutputStream and come back
 * from CRACTIInputStream the same; malformed frames are refused with the code's error codes.
 */
public class CRACTIMessageRoundTripTest
{
    static
    {
        // the server's trace log, which the stream's error paths write to, is set up by its accessor
        com.cisco.wf.subsystems.ctiserver.CRACTIServer.instance();
    }

    private static byte[] encode(final CRACTIMessage msg) throws Exception
    {
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        new CRACTIOutputStream(buf).writeMSG(msg, 14);
        return buf.toByteArray();
    }

    private static CRACTIMessage decode(final byte[] frame) throws IOException, CRACTIInvalidMessageException
    {
        return new CRACTIInputStream(new ByteArrayInputStream(frame)).readMSG(14);
    }

    private static void roundTrip(final CRACTIMessage msg, final Class<?> type) throws Exception
    {
        final byte[] frame = encode(msg);
        final CRACTIMessage back = decode(frame);
        assertEquals(type, back.getClass());
        assertArrayEquals(frame, encode(back));
    }

    private static byte[] frame(final int type, final byte[] body, final int length) throws IOException
    {
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        final CRACTIOutputStream out = new CRACTIOutputStream(buf);
        out.writeUINT(length);
        out.writeUINT(type);
        out.write(body);
        return buf.toByteArray();
    }

    /** A value for each constructor parameter type: numbers count up so no two fields hold the same value. */
    private static Object value(final Class<?> c, final Type t, final int n) throws Exception
    {
        final String arg = t instanceof ParameterizedType ? ((ParameterizedType)t).getActualTypeArguments()[0].toString() : "";
        if(c == int.class || c == Integer.class) return n;
        if(c == long.class) return (long)n;
        if(c == short.class) return (short)n;
        if(c == boolean.class) return true;
        if(c == String.class) return "v" + n;
        if(c == byte[].class) return new byte[] {(byte)n, 2};
        if(c == String[].class) return new String[] {"d" + n, "e" + n};
        if(c == Date.class) return new Date(1700000000000L + n * 1000L);
        if(c.isEnum()) return c.getEnumConstants()[0];
        if(Map.class.isAssignableFrom(c)) return new HashMap<String, Object>(Collections.singletonMap("var" + n, "x" + n));
        if(arg.endsWith("CRACTIRemaskField")) return Arrays.asList(new CRACTIRemaskField("i" + n, "d" + n, n, 3));
        if(arg.endsWith("String")) return new ArrayList<String>(Arrays.asList("w" + n, "x" + n));
        if(arg.endsWith("Integer")) return new ArrayList<Integer>(Arrays.asList(n, n + 1));
        return c == Vector.class ? new Vector<Integer>(Arrays.asList(n, n + 1)) : new ArrayList<Object>();
    }

    /** Counts a constructor checks against its lists (two entries each, none in an untyped list): class:parameter=count. */
    private static final String COUNTS = " OpenConf:12=2 CallConferencedEvent:10=2 CallTransferredEvent:10=2 CallDequeuedEvent:9=1"
        + " SnapshotCallConf:3=0 SnapshotDeviceConf:1=0 QueryAgentStateConf:2=2";

    private static final List<String> UNBUILT = Arrays.asList("CRACTISupervisorAssistReq", "CRACTIEmergencyCallReq",
        "CRACTISuperviseCallReq", "CRACTIConfigAgentEvent");

    /** Each message class the stream reads, built by its widest public constructor (else from a table giving 1 for every key). */
    @Test
    public void everyMessageRoundTrips() throws Exception
    {
        final StringBuilder failures = new StringBuilder();
        for(final Class<?> c : new TreeMap<Integer, Class>(CRACTIMessage.CLASSES).values())
        {
            // requests only a desktop outside the tree builds (no public constructor), and the agent record event
            if(UNBUILT.contains(c.getSimpleName())) continue;
            Constructor<?> widest = null;
            for(final Constructor<?> k : c.getConstructors())
            {
                final List<Class<?>> p = Arrays.asList(k.getParameterTypes());
                boolean plain = true;
                for(final Class<?> t : p) plain &= t.isPrimitive() || t.isEnum() || t.isArray() || t.getName().startsWith("java.") && t != Hashtable.class;
                if(plain && (widest == null || p.size() > widest.getParameterCount())) widest = k;
            }
            try
            {
                final Object[] args = new Object[widest == null ? 1 : widest.getParameterCount()];
                for(int i = 0; widest != null && i < args.length; i++)
                {
                    final Matcher m = Pattern.compile(" " + c.getSimpleName().substring(6) + ":" + i + "=(\\d+)").matcher(COUNTS);
                    args[i] = m.find() ? Integer.valueOf(m.group(1))
                        : value(widest.getParameterTypes()[i], widest.getGenericParameterTypes()[i], i + 1);
                }
                roundTrip((CRACTIMessage)(widest != null ? widest.newInstance(args) : c.getConstructor(Hashtable.class)
                    .newInstance(new Hashtable<String, Object>() { public Object get(final Object key) { return "1"; } })), c);
            }
            catch(Throwable e)
            {
                failures.append(c.getSimpleName()).append(": ").append(e instanceof InvocationTargetException ? e.getCause() : e).append('\n');
            }
        }
        // a config event with records: a route point and an agent's device
        roundTrip(new CRACTIConfigDeviceEvent(new ArrayList<Object>(Arrays.asList(new DeviceData("1000", 2, 3, "App1000", 4),
            new DeviceData(5, "alice", "3000"))), 1), CRACTIConfigDeviceEvent.class);
        assertEquals("", failures.toString());
    }

    /** Call requests built with named variables and an array send them, with their counts, and send them again as read. */
    @Test
    public void callRequestsCarryNamedVariables() throws Exception
    {
        final HashMap<String, Object> vars = new HashMap<String, Object>();
        vars.put("user.account", "4711");
        vars.put("user.items", new ArrayList<Object>(Arrays.asList("a", null, "c")));
        final StringBuilder failures = new StringBuilder();
        for(final Class<?> c : Arrays.asList(CRACTIConferenceCallReq.class, CRACTIConsultCallReq.class,
            CRACTIMakeCallReq.class, CRACTISetCallDataReq.class, CRACTITransferCallReq.class))
        {
            for(final Constructor<?> k : c.getConstructors())
            {
                if(!Arrays.asList(k.getParameterTypes()).contains(HashMap.class) || Arrays.asList(k.getParameterTypes()).contains(List.class)) continue;
                final Object[] args = new Object[k.getParameterCount()];
                for(int i = 0; i < args.length; i++)
                {
                    args[i] = k.getParameterTypes()[i] == HashMap.class ? vars : value(k.getParameterTypes()[i], k.getGenericParameterTypes()[i], i + 1);
                }
                final byte[] frame = encode((CRACTIMessage)k.newInstance(args));
                final CRACTIMessage back = decode(frame);
                if(!vars.equals(back.getParams().get("eccvars")) || !Arrays.equals(frame, encode(back)))
                {
                    failures.append(c.getSimpleName()).append(": ").append(back.getParams().get("eccvars")).append('\n');
                }
            }
        }
        assertEquals("", failures.toString());
    }

    /** An end call event read from the stream keeps its device ID, which getParams gives. */
    @Test
    public void endCallEventReadsDeviceId() throws Exception
    {
        final CRACTIEndCallEvent back = (CRACTIEndCallEvent)decode(encode(new CRACTIEndCallEvent(0, 1, 21, 0, 5, "3003")));
        assertEquals("3003", back.getParams().get("connectiondeviceid"));
    }

    /** The agent state event the CTI server sends a desktop whose agent is in two CSQs reads back with both skill groups. */
    @Test
    public void twoSkillAgentStateEventDecodes() throws Exception
    {
        final CRACTIMessage sent = new com.cisco.wf.subsystems.ctiserver.msgs.CTIAgentStateEventMsg(1, 0, 3, 0, "3000", "alice",
            new ArrayList<Integer>(Arrays.asList(11, 12)), new ArrayList<Integer>(), 0, null, false).convertToCRACTIMsg();
        final CRACTIAgentStateEvent back = (CRACTIAgentStateEvent)decode(encode(sent));
        assertEquals("alice", back.agentID_Long);
        assertEquals(11, back.skillGroupNumber);
        assertEquals(1, back.numFltSkillGroup);
        assertArrayEquals(encode(sent), encode(back));
    }

    /** A call held event taken into the CTI server's message converts back to the same event. */
    @Test
    public void heldEventConvertsBackWhole() throws Exception
    {
        final CRACTICallHeldEvent held = new CRACTICallHeldEvent(1, 5000, 0x15, 0, 16777301, 0, 3, 22, "3000", "3000");
        assertArrayEquals(encode(held),
            encode(new com.cisco.wf.subsystems.ctiserver.msgs.CTICallHeldEventMsg(held).convertToCRACTIMsg()));
    }

    /** An emergency call request with the agent instrument and long agent ID sent empty takes the extension and short ID. */
    @Test
    public void emergencyCallReqSkipsEmptyFields() throws Exception
    {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final CRACTIOutputStream out = new CRACTIOutputStream(body);
        out.writeUINT_L(7);
        out.writeINT(1);
        out.writeINT(2);
        out.writeUSHORT(0);
        out.writeMFIELD(new CRACTIUTF8StringMessageField((short)6, ""));
        out.writeMFIELD(new CRACTIUTF8StringMessageField((short)4, "3000"));
        out.writeMFIELD(new CRACTIAgentIDLong(""));
        out.writeMFIELD(new CRACTIUTF8StringMessageField((short)5, "alice"));
        final CRACTIEmergencyCallReq req = (CRACTIEmergencyCallReq)decode(frame(121, body.toByteArray(), body.size()));
        assertEquals("3000", req.agentDevice);
        assertEquals("alice", req.agentID);
    }

    @Test
    public void malformedMessagesAreRefused() throws Exception
    {
        // a frame longer than the protocol allows: refused before its body is read, code 23
        try
        {
            decode(frame(3, new byte[0], 6801));
            fail("oversized frame accepted");
        }
        catch(CRACTIInvalidMessageException e)
        {
            assertEquals(23, e.getErrorCode());
            assertEquals(-1L, e.getInvokeID());
        }

        // an open request without the password field (tag 2): code 6 with the request's invoke ID
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final CRACTIOutputStream out = new CRACTIOutputStream(body);
        out.writeUINT_L(9);
        for(int i = 0; i < 10; i++) out.writeUINT(i == 0 ? 14 : 0);
        out.writeMFIELD(new CRACTIUTF8StringMessageField((short)1, "desktop-1"));
        try
        {
            decode(frame(3, body.toByteArray(), body.size()));
            fail("open request without password accepted");
        }
        catch(CRACTIInvalidMessageException e)
        {
            assertEquals(6, e.getErrorCode());
            assertEquals(9L, e.getInvokeID());
        }
    }
}
