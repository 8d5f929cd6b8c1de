/*
 * Master.elect calls masterElected on each listener before the convergence listeners are told.
 */
package com.cisco.cluster;

import com.cisco.event.EventListener;

public interface MasterListener extends EventListener {
    void masterElected(MasterEvent event);

    void masterDropped(MasterEvent event);

    void masterRemoved(MasterEvent event);
}
