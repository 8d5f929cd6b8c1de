/*
 * One class implements every publisher interface, so beans differ only in the template and
 * destination their setters inject, and both must be set before sendMessage. The typed overloads
 * cast and forward to the JMSNotification overload.
 */
package com.cisco.wf.admin.iaq.util.jms;

import com.cisco.wf.admin.iaq.util.jms.event.AgentReskillScheduleNotification;
import com.cisco.wf.admin.iaq.util.jms.event.JMSNotification;
import com.cisco.wf.admin.iaq.util.jms.event.RoutingAndQueuingAdminBaseNotification;

import javax.jms.Destination;

import org.springframework.jms.core.JmsTemplate;

/**
 * The publisher beans of jms-appadmin-config.xml: each notification goes to the bean's topic as
 * an object message through its JmsTemplate.
 */
public class JMSTopicPublisher implements RoutingAndQueuingPublisher, ChannelConfigurationPublisher,
        AgentReskillSchedulePublisher, OutboundPublisher {

    private JmsTemplate template;
    private Destination destination;

    public void setTemplate(JmsTemplate template) {
        this.template = template;
    }

    public void setDestination(Destination destination) {
        this.destination = destination;
    }

    public void sendMessage(JMSNotification notification) {
        // convertAndSend turns the notification into a JMS message with the template's converter
        // and sends it to this bean's destination.
        template.convertAndSend(destination, notification);
    }

    public void sendMessage(RoutingAndQueuingAdminBaseNotification notification) {
        sendMessage((JMSNotification) notification);
    }

    public void sendMessage(AgentReskillScheduleNotification notification) {
        sendMessage((JMSNotification) notification);
    }
}
