/*
 * Declares one callback for each group event id from 1 to 7; GroupEvent.dispatch calls exactly one
 * of them per event, and GroupAdapter gives all of them empty bodies.
 */
package com.cisco.channel;

import java.util.EventListener;

/**
 * Told of every group changing state or channels.
 */
public interface GroupListener extends EventListener {

    void groupInService(GroupEvent event);

    void groupPartialService(GroupEvent event);

    void groupOutOfService(GroupEvent event);

    void groupDisposed(GroupEvent event);

    void groupChannelsAdded(GroupEvent event);

    void groupChannelsRemoved(GroupEvent event);

    void groupNotConfigured(GroupEvent event);
}
