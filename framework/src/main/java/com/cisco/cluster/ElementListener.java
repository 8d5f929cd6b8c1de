/*
 * Called by Service.setActive: in service when set active, otherwise out of service.
 */
package com.cisco.cluster;

import com.cisco.event.EventListener;

public interface ElementListener extends EventListener {
    void elementInService(ElementEvent event);

    void elementOutOfService(ElementEvent event);
}
