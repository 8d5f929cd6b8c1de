/*
 * Port and Ports subclass Channel and Group so the tests can set port states directly and build a
 * group from them. The tests set port states and then check the group state that results.
 * waitState polls rather than reading once, because the group state may lag behind a port change.
 * The second test checks the order in which a listener hears a contact take a port and release it.
 */
package com.cisco.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.cisco.contact.Contact;

/**
 * A group is in service when all its channels are, partial when some are, out when none is; a
 * state set pending on a channel in use is taken when its contact lets it go.
 */
public class GroupStateTest {

    static class Port extends Channel {
        Port() {
            super("port", 0);
        }

        void set(State s, boolean pending) {
            // The pending flag asks for the state to be deferred while the port is in use.
            setState(s, pending);
        }
    }

    static class Ports extends Group {
        Ports() {
            super("test ports", Port.class, 4711);
        }
    }

    private static void waitState(Group g, Group.State s) throws InterruptedException {
        // Tries up to 3000 times at 10 ms each (about 30 s) before assertSame reports the actual
        // state.
        for (int i = 0; i < 3000 && g.getState() != s; i++) Thread.sleep(10);
        assertSame(s, g.getState());
    }

    @Test
    public void groupFollowsItsPortsAndPendingStateWaitsForRelease() throws Exception {
        Ports g = new Ports();
        Port a = new Port();
        Port b = new Port();
        g.add(a);
        g.add(b);
        a.set(Channel.OUT_OF_SERVICE, false);
        b.set(Channel.OUT_OF_SERVICE, false);
        waitState(g, Group.OUT_OF_SERVICE);
        a.set(Channel.IDLE, false);
        waitState(g, Group.PARTIAL_SERVICE);
        b.set(Channel.IDLE, false);
        waitState(g, Group.IN_SERVICE);

        // A contact with no overrides; addChannel puts the port IN_USE.
        Contact call = new Contact("test call") {
        };
        call.addChannel(a);
        assertSame(Channel.IN_USE, a.getState());
        // The pending state is held while the contact has the port; removeChannel applies it and
        // clears it, so with b still idle the group drops to partial.
        a.set(Channel.OUT_OF_SERVICE, true);
        assertSame(Channel.IN_USE, a.getState());
        assertSame(Channel.OUT_OF_SERVICE, a.getPendingState());
        call.removeChannel(a);
        assertSame(Channel.OUT_OF_SERVICE, a.getState());
        assertNull(a.getPendingState());
        waitState(g, Group.PARTIAL_SERVICE);
        // Both ports are still counted, because releasing a port from the contact leaves it in the
        // group.
        assertEquals(2, g.size());
    }

    @Test
    public void portListenersHearItTakenAndReleasedByAContact() throws Exception {
        Port a = new Port();
        final List<String> heard = new ArrayList<String>();
        // The adapter overrides only these two callbacks; the assertion expects "in use" from
        // addChannel before "idle" from removeChannel.
        a.addChannelListener(new ChannelAdapter() {
            @Override
            public void channelInUse(ChannelEvent event) {
                heard.add("in use");
            }

            @Override
            public void channelIdle(ChannelEvent event) {
                heard.add("idle");
            }
        });
        Contact call = new Contact("test call") {
        };
        call.addChannel(a);
        call.removeChannel(a);
        assertEquals(Arrays.asList("in use", "idle"), heard);
    }
}
