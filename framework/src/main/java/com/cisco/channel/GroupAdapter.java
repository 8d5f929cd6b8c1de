package com.cisco.channel;

/**
 * A group listener that ignores every event; override the ones wanted.
 */
public abstract class GroupAdapter implements GroupListener {

    public void groupInService(GroupEvent event) {
    }

    public void groupPartialService(GroupEvent event) {
    }

    public void groupOutOfService(GroupEvent event) {
    }

    public void groupDisposed(GroupEvent event) {
    }

    public void groupChannelsAdded(GroupEvent event) {
    }

    public void groupChannelsRemoved(GroupEvent event) {
    }

    public void groupNotConfigured(GroupEvent event) {
    }
}
