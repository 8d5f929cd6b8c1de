package com.cisco.wf.admin.iaq.util.jms;

import com.cisco.wf.admin.iaq.util.jms.event.RoutingAndQueuingAdminBaseNotification;

/**
 * Sends notifications on the routing and queuing topic (CSQ, resource, team, chat form, wrap-up changes); the bean comes from jms-appadmin-config.xml.
 */
public interface RoutingAndQueuingPublisher {

    void sendMessage(RoutingAndQueuingAdminBaseNotification notification);
}
