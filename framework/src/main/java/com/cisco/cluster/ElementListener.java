package com.cisco.cluster;

import java.util.EventListener;

public interface ElementListener extends EventListener {
    void elementInService(ElementEvent event);

    void elementOutOfService(ElementEvent event);
}
