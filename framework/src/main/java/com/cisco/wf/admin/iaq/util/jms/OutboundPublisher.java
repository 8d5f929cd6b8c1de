package com.cisco.wf.admin.iaq.util.jms;

import com.cisco.wf.admin.iaq.util.jms.event.JMSNotification;

/**
 * Sends notifications on the outbound topic (contact import schedules); the bean comes from jms-appadmin-config.xml.
 */
public interface OutboundPublisher {

    void sendMessage(JMSNotification notification);
}
