/*
 * Lazily builds a Spring context from the JMS admin configuration file and caches its channel
 * configuration publisher in a static field, then uses that publisher to send channel provider
 * change notifications. Each notify call first fetches the publisher. If building the context
 * fails, the failure is logged at debug level and no message is sent, and the next call tries the
 * load again.
 */
package com.cisco.wf.admin.iaq.util.jms;

import com.cisco.log.Log;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.iaq.util.jms.event.ChannelProviderNotification;
import com.cisco.wf.admin.iaq.util.jms.event.NotificationType;
import com.cisco.wf.admin.iaq.util.jms.event.RoutingAndQueuingAdminBaseNotification;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class NotifyChannelConfigurationTopic {
	
	private static Log log = AppAdminLog.getLog();

	/**
	 * Resolved once when the class loads, from the wf.root system property or /opt/cisco/uccx when
	 * it is unset, so later changes to the property are not seen.
	 */
	private final static String JMS_APPADMIN_CONFIG_PATH = System.getProperty("wf.root", "/opt/cisco/uccx") + "/conf/jms-appadmin-config.xml";
	private static ChannelConfigurationPublisher jmsPublisher = null;
	
	private static ChannelConfigurationPublisher getJmsPublisher()
			throws BeansException, Exception {
		// Locking on the class means concurrent first callers create only one Spring context, and
		// later calls find the cached publisher and skip the load.
		synchronized (NotifyChannelConfigurationTopic.class) {
			if (jmsPublisher == null) {
				final ApplicationContext jmsContext = new FileSystemXmlApplicationContext(
						"file:" + JMS_APPADMIN_CONFIG_PATH);
				jmsPublisher = (ChannelConfigurationPublisher) jmsContext
						.getBean("channelConfigurationPublisher");
			}
		}
		return jmsPublisher;
	}

	/**
	 * Method to notify all the interested parties about the change of channel provider.
	 * @param notificationType
	 * @param channelProviderId
	 */
	public static void notifyChannelProviderChange(
			NotificationType notificationType, final int channelProviderId) {
		
		try {
			jmsPublisher = getJmsPublisher();
		} catch (Exception e) {
			log
					.debug(
							"NotifyChannelConfigurationTopic.notifyChannelProviderChange(): Exception while defining JMS publisher from jms-appadmin-config.xml",
							e);
			// Returning here drops this notification instead of throwing the load failure to the
			// caller.
			return;
		}

		log.debug(
				"NotifyChannelConfigurationTopic.notifyChannelProviderChange(): notificationType: "
						+ notificationType + ", channelProviderID: "
						+ channelProviderId);

		RoutingAndQueuingAdminBaseNotification notification = new ChannelProviderNotification(
				notificationType, channelProviderId);
		if (jmsPublisher != null) {
			jmsPublisher.sendMessage(notification);
			log
					.debug("NotifyChannelConfigurationTopic.notifyChannelProviderChange(): ChannelProvider [ID: "
							+ channelProviderId
							+ "] change successfully notified to ChannelConfigurationTopic");

		}

	}
	
}
