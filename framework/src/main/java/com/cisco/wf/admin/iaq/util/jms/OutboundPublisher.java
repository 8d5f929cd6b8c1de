package com.cisco.wf.admin.iaq.util.jms;

import com.cisco.wf.admin.iaq.util.jms.event.ContactImportScheduleNotification;

/**
 * Sends notifications on the outbound topic (contact import schedules); the bean comes from jms-appadmin-config.xml.
 */
public interface OutboundPublisher {

    void sendMessage(ContactImportScheduleNotification notification);
}
