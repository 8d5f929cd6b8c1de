/*
 * Carries a group's change to its listeners. fire hands the event to each listener in list order,
 * and dispatch calls the one GroupListener method that matches the event id.
 */
package com.cisco.channel;

import com.cisco.event.Event;

/**
 * A group changed: its id tells how (in service 1, partial service 2, out of service 3,
 * disposed 4, channels added 5, channels removed 6, not configured 7).
 */
public class GroupEvent extends Event {
    private static final long serialVersionUID = 1L;

    public static final int GROUP_IN_SERVICE = 1;
    public static final int GROUP_PARTIAL_SERVICE = 2;
    public static final int GROUP_OUT_OF_SERVICE = 3;
    public static final int GROUP_DISPOSED = 4;
    public static final int GROUP_CHANNELS_ADDED = 5;
    public static final int GROUP_CHANNELS_REMOVED = 6;
    public static final int GROUP_NOT_CONFIGURED = 7;

    /**
     * Not serialized with the event, so a deserialized copy holds no channel array.
     */
    private final transient Channel[] channels;

    public GroupEvent(Group group, int id) {
        // Passes an empty array rather than null, so getChannels on a state-change event yields an
        // empty iterator.
        this(group, id, new Channel[0]);
    }

    public GroupEvent(Group group, int id, Channel[] channels) {
        super(group, id);
        this.channels = channels;
    }

    /** The channels added or removed. */
    public java.util.Iterator getChannels() {
        // Wraps the array without copying it, and the iterator does not support remove.
        return java.util.Arrays.asList(channels).iterator();
    }

    void fire(java.util.List<GroupListener> listeners) {
        for (GroupListener l : listeners) {
            dispatch(l);
        }
    }

    public Group getGroup() {
        return (Group) getSource();
    }

    void dispatch(GroupListener l) {
        // The literals 1 to 7 match the GROUP_ constants; any other id, such as 0, reaches no
        // listener method.
        switch (getID()) {
            case 1: l.groupInService(this); break;
            case 2: l.groupPartialService(this); break;
            case 3: l.groupOutOfService(this); break;
            case 4: l.groupDisposed(this); break;
            case 5: l.groupChannelsAdded(this); break;
            case 6: l.groupChannelsRemoved(this); break;
            case 7: l.groupNotConfigured(this); break;
            default: break;
        }
    }
}
