package com.cisco.Ged188.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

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

    private static <T extends CRACTIMessage> T roundTrip(final T msg, final Class<T> type) throws Exception
    {
        final byte[] frame = encode(msg);
        final CRACTIMessage back = decode(frame);
        assertEquals(type, back.getClass());
        assertArrayEquals(frame, encode(back));
        return type.cast(back);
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

    @Test
    public void messagesRoundTrip() throws Exception
    {
        final CRACTIOpenReq open = roundTrip(new CRACTIOpenReq(30, 14, 1, 0x15, 0xffff, 0x3ff, 0, 0, 0, 0, 7,
            "desktop-1", new byte[] {1, 2, 3}, null, "1001", "agent1", "1001", "agent1.long"), CRACTIOpenReq.class);
        assertEquals(7, open.invokeId);
        assertEquals(14, open.versionNumber);
        assertEquals("desktop-1", open.clientID);
        assertArrayEquals(new byte[] {1, 2, 3}, open.clientPass);
        assertEquals("agent1", open.agentID);
        assertEquals("agent1.long", open.agentIDlong);

        final CRACTIConferenceCallConf conf = roundTrip(new CRACTIConferenceCallConf(8, 4711, 2, 3, 1, 0, "1001",
            4712, 2, new String[] {"1002", "2003"}), CRACTIConferenceCallConf.class);
        assertEquals(4711, conf.newConnectionCallId);
        assertEquals("1001", conf.newConnectionDeviceId);
        assertArrayEquals(new String[] {"1002", "2003"}, conf.connectedPartyDeviceIdArray);

        final Date start = new Date(1700000000000L);
        final CRACTIQuerySummaryStatisticsConf stats = roundTrip(new CRACTIQuerySummaryStatisticsConf(2, 5, 4, 3, 2, 1,
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, start, new Date(1700000060000L), 11, 12, 13, 14, 15, 16, 17, 18, 9),
            CRACTIQuerySummaryStatisticsConf.class);
        assertEquals(start, stats.startTime);

        final CRACTIClearConnectionReq clear = roundTrip(new CRACTIClearConnectionReq(1, 4711, 2, "1001", null, 10),
            CRACTIClearConnectionReq.class);
        assertEquals("1001", clear.getParams().get("connectiondeviceid"));
        assertNull(clear.getParams().get("agentinstrument"));

        // the fields newer callers add: remasks, wrap-up data as a list, and the new scalar fields
        final CRACTICallHeldEvent held = roundTrip(new CRACTICallHeldEvent(1, 2, 3, 0, 4711, 1, 3, 0, "1001", "1002",
            Arrays.asList(new CRACTIRemaskField("1001", "1002", 4711, 3), new CRACTIRemaskField("1001", "2003", 4712, 1))),
            CRACTICallHeldEvent.class);
        assertEquals("1002", held.holdingDeviceID);
        final CRACTIMakeCallReq make = roundTrip(new CRACTIMakeCallReq(1, 0, 0, 2, 0, 0, 0, false, false, "1001", "2003",
            null, "v1", null, null, null, null, null, null, null, null, null, Arrays.asList("sale", "callback"), null, null,
            null, null, 5), CRACTIMakeCallReq.class);
        assertEquals(Arrays.asList("sale", "callback"), make.getParams().get("callwrapupdata"));
        final CRACTIOpenConf openConf = roundTrip(new CRACTIOpenConf(7, 0x15, 1, 0, 0, true, 21, 3, "1001", "agent1",
            "1001", "agent1", 0, new ArrayList<Integer>(), new ArrayList<Integer>(), 0x3ff), CRACTIOpenConf.class);
        assertEquals(0x3ff, openConf.configMsgMaskGranted);
        final CRACTIAgentStateEvent state = roundTrip(new CRACTIAgentStateEvent(1, 2, 0, 21, 3, 0, 10, 1, 0, 3, 0, 0, 0,
            0, 0, 0, 0, null, "agent1", "1001", "1001", "agent1", 0, 2, true, "SEP0001"), CRACTIAgentStateEvent.class);
        assertEquals(true, state.defaultCallOperation);
        assertEquals("SEP0001", state.agentActiveTerminal);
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
