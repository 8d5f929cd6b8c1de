package com.cisco.wf.admin.iaq.util.jms;

import com.cisco.wf.admin.iaq.util.jms.event.JMSNotification;

/**
 * Sends notifications on the channel configuration topic (channel provider changes); the bean comes from jms-appadmin-config.xml.
 */
public interface ChannelConfigurationPublisher {

    void sendMessage(JMSNotification notification);
}
