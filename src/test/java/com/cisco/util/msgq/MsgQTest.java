/*
 * Checks MsgQ reads by message ID. peek and read return the first queued message whose ID is in
 * the array, and the other messages keep their order. removeType drops every queued message with
 * an ID. A read with a timeout returns a message that another thread posts later.
 */
package com.cisco.util.msgq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

/** A call's event queue: readers wait for chosen message IDs; other messages keep their order. */
public class MsgQTest {

    static class Msg extends Message {
        Msg(int id) {
            super(id);
        }
    }

    @Test
    public void readsChosenIdsInOrderAndWaitsForLatePosts() throws Exception {
        final MsgQ q = new MsgQ();
        Msg dtmf1 = new Msg(2), active = new Msg(10), dtmf2 = new Msg(2);
        q.post(dtmf1);
        q.post(active);
        q.post(dtmf2);
        // peek leaves the message queued; the read on the next line returns the same message.
        assertSame(active, q.peek(new int[] {10}, 0));
        assertSame(active, q.read(new int[] {19, 10}, 0));
        assertSame(dtmf1, q.read(new int[] {2}, 0));
        // Removes dtmf2, the only ID-2 message left, so a zero-timeout read for ID 2 throws
        // MsgQTimeoutException.
        q.removeType(2);
        try {
            q.read(new int[] {2}, 0);
            fail("digits were removed");
        } catch (MsgQTimeoutException expected) {
        }
        final Msg ended = new Msg(19);
        new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            q.post(ended);
        }).start();
        assertSame(ended, q.read(new int[] {19}, 30000));
        // Three messages were queued at once before any read.
        assertEquals(3, q.getMaxSize());
    }
}
