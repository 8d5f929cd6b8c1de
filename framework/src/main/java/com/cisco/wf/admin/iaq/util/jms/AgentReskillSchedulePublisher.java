package com.cisco.wf.admin.iaq.util.jms;

import com.cisco.wf.admin.iaq.util.jms.event.AgentReskillScheduleNotification;

/**
 * Sends notifications on the agent reskill schedule topic; the bean comes from jms-appadmin-config.xml.
 */
public interface AgentReskillSchedulePublisher {

    void sendMessage(AgentReskillScheduleNotification notification);
}
