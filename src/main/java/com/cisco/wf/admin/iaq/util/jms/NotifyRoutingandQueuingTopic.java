/*
 * Sends change notifications for contact service queues, resources, teams, chat user forms and
 * wrap-up categories to the routing and queuing topic through one shared publisher. The publisher
 * comes from a Spring context loaded from the JMS admin configuration file on first use and is
 * cached in a static field for later calls. Every notify method follows the same order: obtain the
 * publisher, returning after a debug log if loading fails, check its input, build the
 * notification, then send it when a publisher is present. Load failures are not thrown to the
 * caller.
 */
package com.cisco.wf.admin.iaq.util.jms;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.Constants;
import com.cisco.wf.admin.Mnemonics;
import com.cisco.wf.admin.iaq.util.jms.event.CSQNotification;
import com.cisco.wf.admin.iaq.util.jms.event.ChatUserFormNotification;
import com.cisco.wf.admin.iaq.util.jms.event.NotificationType;
import com.cisco.wf.admin.iaq.util.jms.event.RoutingAndQueuingAdminBaseNotification;
import com.cisco.wf.admin.iaq.util.jms.event.RsrcNotification;
import com.cisco.wf.admin.iaq.util.jms.event.RsrcsNotification;
import com.cisco.wf.admin.iaq.util.jms.event.TeamNotification;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * Static utility methods for sending Notification to RoutingandQueuing module
 * via JMS
 */

public class NotifyRoutingandQueuingTopic implements LogLevels, Constants,
		Mnemonics {

	/**
	 * Key added to a resource notification's key table when the resource is a supervisor.
	 */
	public static final String SUPERVISOR_STR = "supervisorKey";

	private static Log log = AppAdminLog.getLog();

	/**
	 * Cached publisher shared by every notify method; it stays null until a context load succeeds,
	 * so a failed load is retried on the next call.
	 */
	private static RoutingAndQueuingPublisher jmsPublisher = null;

	/**
	 * Builds the Spring context on the first call, using a path under the wf.root system property
	 * (default /opt/cisco/uccx), and caches the routingandqueuingPublisher bean; any load or
	 * lookup exception propagates to the caller.
	 */
	private static RoutingAndQueuingPublisher getJmsPublisher()
			throws BeansException, Exception {

		if (jmsPublisher == null) {
			ApplicationContext jmsContext = new FileSystemXmlApplicationContext(
					"file:" + System.getProperty("wf.root", "/opt/cisco/uccx") + "/conf/jms-appadmin-config.xml");

			jmsPublisher = (RoutingAndQueuingPublisher) jmsContext
					.getBean("routingandqueuingPublisher");

		}

		return jmsPublisher;

	}

	public static void notifyCSDChange(NotificationType notificationType,
			int csdId) {
		// BeansException is caught first so context errors get their own log text; both branches
		// return without sending.
		try {
			jmsPublisher = getJmsPublisher();
		} catch (BeansException e) {
			log
					.debug(
							"BeansException while defining JMS publisher from jms-appadmin-config.xml",
							e);
			return;
		} catch (Exception e) {
			log
					.debug(
							"Exception while defining JMS publisher from  jms-appadmin-config.xml",
							e);
			return;
		}

		log
				.debug("NotifyRoutingandQueuingTopic.notifyCSDChange() - notificationType:"
						+ notificationType + "CSD ID:" + csdId);
		// A negative id is logged above and then dropped, so csdId -1 sends nothing while 0 is
		// sent.
		if (csdId < 0) {
			return;
		}

		RoutingAndQueuingAdminBaseNotification msg = new CSQNotification(
				notificationType, csdId);

		if (jmsPublisher != null) {
			jmsPublisher.sendMessage(msg);
			log
					.debug("NotifyRoutingandQueuingTopic.notifyCSDChange() - Successfully notified RoutingAndQueuingTopic.");
		}

	}

	/**
	 * Publishes a resource change that carries a key table of flags built from the inputs, along
	 * with esdList as given.
	 */
	public static void notifyResourceChange(NotificationType notificationType,
			String rsrcId, boolean isSupervisor, List<Integer> esdList) {

		try {
			jmsPublisher = getJmsPublisher();
		} catch (BeansException e) {
			log
					.debug(
							"BeansException while defining JMS publisher from jms-appadmin-config.xml",
							e);
			return;
		} catch (Exception e) {
			log
					.debug(
							"Exception while defining JMS publisher from  jms-appadmin-config.xml",
							e);
			return;
		}
		if (log.isEnabled(DEBUG)) {
			log.debug("NotifyRoutingandQueuingTopic.notifyResourceChange() - notificationType:"
					+ notificationType + ", rsrcId ID:" + rsrcId);
		}
		// Null, empty or whitespace-only ids such as "  " end the call without sending.
		if (rsrcId == null || rsrcId.trim().length() < 1) {
			if (log.isEnabled(DEBUG)) {
				log
						.debug("NotifyRoutingandQueuingTopic.notifyResourceChange() - Invalid resource id :"
								+ rsrcId);
			}
			return;
		}

		// Each flag that is present maps to 1L. agtKey is always present, csqKey only when esdList
		// has entries, and supervisorKey only for supervisors. For example, isSupervisor true with
		// esdList [5] gives {agtKey=1, csqKey=1, supervisorKey=1}, while false with a null list
		// gives just {agtKey=1}. The table starts at capacity 1 and grows as keys are added.
		Hashtable<String, Long> keys = new Hashtable<String, Long>(1);
		long key = 1L;
		keys.put("agtKey", key);

		if (esdList != null && !esdList.isEmpty()) {
			key = 1L;
			keys.put("csqKey", key);
		}
		
		// Update supervisor key if the rsrc is a supervisor
		
		if(isSupervisor) {
			key = 1L;
			keys.put(SUPERVISOR_STR, key);
		}
		
		RoutingAndQueuingAdminBaseNotification msg = new RsrcNotification(
				notificationType, rsrcId, keys, esdList);

		if (jmsPublisher != null) {
			jmsPublisher.sendMessage(msg);
			log
					.debug("NotifyRoutingandQueuingTopic.notifyResourceChange() - Successfully notified RoutingAndQueuingTopic.");
		}

	}

	/**
	 * Wraps a caller-built list of resource notifications into one batch message.
	 */
	public static void notifyResourcesChange(NotificationType notificationType,
			List<RsrcNotification> nfnList) {

		try {
			jmsPublisher = getJmsPublisher();
		} catch (BeansException e) {
			log
					.debug(
							"BeansException while defining JMS publisher from jms-appadmin-config.xml",
							e);
			return;
		} catch (Exception e) {
			log
					.debug(
							"Exception while defining JMS publisher from  jms-appadmin-config.xml",
							e);
			return;
		}
		// nfnList must be non-null because isEmpty is called on it; an empty list is logged and
		// nothing is sent.
		if (nfnList.isEmpty()) {
			log
					.debug("NotifyRoutingAndQueuingTopic.notifyResourcesChange()- Rsrcs List is empty. Not sending notification!!");
			return;
		}

		RsrcsNotification rsrcsNfn = new RsrcsNotification(
				notificationType, nfnList);

		log.debug("NotifyRoutingandQueuingTopic.notifyResourcesChange() - "
				+ rsrcsNfn);

		if (jmsPublisher != null) {
			jmsPublisher.sendMessage(rsrcsNfn);
			log
					.debug("NotifyRoutingandQueuingTopic.notifyResourcesChange() - Successfully notified RoutingAndQueuingTopic.");
		}

	}

	/**
	 * Publishes a team change carrying the change flags and the previous team name exactly as
	 * passed in.
	 */
	public static void notifyTeamChange(NotificationType notificationType,
			int teamId, boolean teamNameChanged,
			boolean primarySupervisorChanged,
			boolean secondarySupervisorsChanged, boolean agentsChanged,
			boolean cSQsChanged, String oldTeamName) {

		try {
			jmsPublisher = getJmsPublisher();
		} catch (BeansException e) {
			log
					.debug(
							"NotifyRoutingandQueuingTopic.notifyTeamChange(): BeansException while defining JMS publisher from jms-appadmin-config.xml",
							e);
			return;
		} catch (Exception e) {
			log
					.debug(
							"NotifyRoutingandQueuingTopic.notifyTeamChange(): Exception while defining JMS publisher from jms-appadmin-config.xml",
							e);
			return;
		}

		log
				.debug("NotifyRoutingandQueuingTopic.notifyTeamChange(): notificationType: "
						+ notificationType + ", Team ID: " + teamId);

		// Negative team ids are dropped after the entry log, so teamId -1 sends nothing.
		if (teamId < 0) {
			return;
		}

		TeamNotification notif = new TeamNotification(notificationType, teamId,
				teamNameChanged, primarySupervisorChanged,
				secondarySupervisorsChanged, agentsChanged, cSQsChanged,
				oldTeamName);
		log
				.debug(
						"NotifyRoutingandQueuingTopic.notifyTeamChange(): TeamNotification - ",
						notif.toString());

		if (jmsPublisher != null) {
			jmsPublisher.sendMessage(notif);
			log
					.debug("NotifyRoutingandQueuingTopic.notifyTeamChange() - Successfully notified RoutingAndQueuingTopic.");
		}
	}

	/**
	 * Publishes a chat form change keyed by widget name with the field name to id map. There is no
	 * input check here, so a null name or map is passed through to the notification.
	 */
	public static void notifyChatUserFormChange(
			NotificationType notificationType, String widgetName,
			Map<String, Integer> fieldNameToIdMap) {

		try {
			jmsPublisher = getJmsPublisher();
		} catch (BeansException e) {
			log
					.debug(
							"NotifyRoutingandQueuingTopic.notifyChatUserFormChange(): BeansException while defining JMS publisher from jms-appadmin-config.xml",
							e);
			return;
		} catch (Exception e) {
			log
					.debug(
							"NotifyRoutingandQueuingTopic.notifyChatUserFormChange(): Exception while defining JMS publisher from jms-appadmin-config.xml",
							e);
			return;
		}

		log
				.debug("NotifyRoutingandQueuingTopic.notifyChatUserFormChange(): notificationType: "
						+ notificationType + ", Widget ID: " + widgetName);

		RoutingAndQueuingAdminBaseNotification msg = new ChatUserFormNotification(
				notificationType, widgetName, fieldNameToIdMap);

		log
				.debug(
						"NotifyRoutingandQueuingTopic.notifyChatUserFormChange(): ChatUserFormNotification - ",
						msg.toString());

		if (jmsPublisher != null) {
			jmsPublisher.sendMessage(msg);
			log
					.debug("NotifyRoutingandQueuingTopic.notifyChatUserFormChange() - Successfully notified RoutingAndQueuingTopic.");
		}
	}

	/**
	 * Sends a notification the caller has already built, with no validation beyond the publisher
	 * lookup.
	 */
	public static void notifyWrapupCategoryChange(
			RoutingAndQueuingAdminBaseNotification notification) {

		try {
			jmsPublisher = getJmsPublisher();
		} catch (BeansException e) {
			log
					.debug(
							"BeansException while defining JMS publisher from jms-appadmin-config.xml",
							e);
			return;
		} catch (Exception e) {
			log
					.debug(
							"Exception while defining JMS publisher from  jms-appadmin-config.xml",
							e);
			return;
		}

		log
				.debug("NotifyRoutingandQueuingTopic.notifyWrapupCategoryChange() - "
						+ notification);

		if (jmsPublisher != null) {
			jmsPublisher.sendMessage(notification);
			log
					.debug("NotifyRoutingandQueuingTopic.notifyWrapupCategoryChange() - Successfully notified RoutingAndQueuingTopic.");
		}
	}
}
