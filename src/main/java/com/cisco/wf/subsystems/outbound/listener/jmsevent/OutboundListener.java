/*
 * Schedules or removes a per-campaign ContactImportJob in response to contact import schedule
 * notifications, and acts only on the cluster master. receiveNotificationEvent rejects null and
 * logs the notification. On the master, handleNotification then builds the job name and calls
 * scheduleJob when the schedule is enabled, or deleteJob otherwise. Scheduler failures are logged
 * under one key and not rethrown, so the caller sees a normal return.
 */
package com.cisco.wf.subsystems.outbound.listener.jmsevent;

import com.cisco.cluster.Cluster;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.admin.iaq.util.jms.event.ContactImportScheduleNotification;
import com.cisco.wf.subsystems.outbound.job.ContactImportJob;
import com.cisco.wfframework.engine.schedule.JobScheduler;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.text.MessageFormat;
import java.util.Date;
import java.util.Map;

import org.quartz.SchedulerException;

/**
 * Receives contact import schedule notifications over JMS and schedules or
 * deletes the corresponding ContactImportJob.
 */
public class OutboundListener {

	/**
	 * {0} takes the campaign ID, so campaign 5 yields ContactImport-Campaign-5. Scheduling and
	 * deletion build the name from this same template, which lets a disabling notification reach
	 * the job that an enabling one created.
	 */
	public static final String JOB_NAME_TEMPLATE = "ContactImport-Campaign-{0}";
	public static final String JOB_DATA_KEY_CAMPAIGN_ID = "CampaignID";

	private static final String MSG_RECEIVED_JMS_NOTIFICATION = "Received JMS notification {0}";
	private static final String MSG_SLAVE_IGNORED_JMS_NOTIFICATION = "Ignored JMS notification {0} as engine is in slave mode";
	private static final String MSG_SCHEDULED_JOB = "Scheduled ContactImportJob corresponding to notification {0} for trigger time {1}";
	private static final String MSG_DELETED_JOB = "Deleted ContactImportJob corresponding to notification {0} if existing";
	private static final String MSG_SCHEDULING_JOB_FAILED = "Failed to schedule job for notification {0} for trigger time {1}";
	private static final String MSG_DELETING_JOB_FAILED = "Failed to delete job for notification {0}";

	private final Log logger = Log.getLog("SS_OB");

	/**
	 * Receives a contact import schedule notification; only the master node
	 * acts on it.
	 * 
	 * @param notification
	 *            Topic notification
	 */
	public void receiveNotificationEvent(ContactImportScheduleNotification notification) {

		// checkNotNull throws NullPointerException on a null notification before any other work.
		// Otherwise it returns the notification, so it doubles as the value formatted into the log
		// line.
		logger.debug(LogLevels.DEBUG, MessageFormat.format(MSG_RECEIVED_JMS_NOTIFICATION, Preconditions.checkNotNull(notification)));

		if (isMasterNode()) {
			handleNotification(notification);
		} else {
			logger.debug(LogLevels.DEBUG, MessageFormat.format(MSG_SLAVE_IGNORED_JMS_NOTIFICATION, notification));
		}
	}

	private boolean isMasterNode() {
		// The role is read fresh on each notification rather than cached, so a node that changes
		// role handles the next notification according to its new role.
		return Cluster.getCluster().getLocalService().isMaster();
	}

	private void handleNotification(ContactImportScheduleNotification notification) {

		// If the campaign ID is a number, MessageFormat formats it with the default locale's
		// grouping, so 1234 may become 1,234 in the job name while the job data below uses
		// String.valueOf and gets 1234.
		final String jobName = MessageFormat.format(JOB_NAME_TEMPLATE, notification.getCampaignID());

		if (notification.isEnableSchedule()) {
			scheduleJob(jobName, notification);
		} else {
			deleteJob(jobName, notification);
		}
	}

	private void scheduleJob(String jobName, ContactImportScheduleNotification notification) {

		// Built before the try so the failure message can include it. If get() throws on an absent
		// value, that exception is outside the catch and reaches the caller.
		final Date triggerTime = new Date(notification.getTriggerTimeMillis().get());

		try {

			// Holds a single entry: campaign 5 gives {CampaignID=5}, with the value stored as a
			// string.
			final Map<String, String> jobData = ImmutableMap.<String, String> builder()
					.put(JOB_DATA_KEY_CAMPAIGN_ID, String.valueOf(notification.getCampaignID())).build();

			JobScheduler.INSTANCE.scheduleJob(ContactImportJob.class, jobName, jobData, triggerTime,
					notification.getRepeatIntervalMillis().get());

			logger.debug(LogLevels.DEBUG, MessageFormat.format(MSG_SCHEDULED_JOB, notification, triggerTime));

		} catch (SchedulerException e) {
			logger.log("OB_CONTACT_IMPORT_SCHEDULER_FAILED", new Object[] { MessageFormat.format(
					MSG_SCHEDULING_JOB_FAILED, notification, triggerTime), e });
		}
	}

	private void deleteJob(String jobName, ContactImportScheduleNotification notification) {

		try {

			JobScheduler.INSTANCE.deleteJob(jobName);

			logger.debug(LogLevels.DEBUG, MessageFormat.format(MSG_DELETED_JOB, notification));

		} catch (SchedulerException e) {
			logger.log("OB_CONTACT_IMPORT_SCHEDULER_FAILED", new Object[] { MessageFormat.format(
					MSG_DELETING_JOB_FAILED, notification), e });
		}
	}
}
