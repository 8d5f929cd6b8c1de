/*
 * Turns agent reskill schedule notifications into JobScheduler jobs that run AgentReskillJob at
 * the requested time. Notifications reach receiveNotificationEvent, which acts on the master node
 * only, or are rebuilt from stored records by readReskillScheduleFromDB. Both paths name the job
 * from agent, CSQ and operation and pass it to scheduleJob, so a later DELETE notification for the
 * same triple removes the job by that name. Past schedule times are moved to one minute after now,
 * and a failed scheduling call is logged with a schedule-error mnemonic. The static log is set in
 * the private constructor, so it exists only once instance() has run.
 */
package com.cisco.wf.subsystems.rmcm.reskill;

import com.cisco.cluster.Cluster;
import com.cisco.log.Log;
import com.cisco.persistence.entities.ScheduleReskillEntity;
import com.cisco.wf.admin.iaq.util.jms.event.AgentReskillScheduleNotification;
import com.cisco.wf.admin.iaq.util.jms.event.NotificationType;
import com.cisco.wf.reskill.ReskillOperationType;
import com.cisco.wf.reskill.ReskillScheduleService;
import com.cisco.wfframework.engine.schedule.JobScheduler;
import com.google.common.collect.ImmutableMap;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.quartz.SchedulerException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class ScheduleReskill implements Mnemonics, Constants {

    /**
     * Stays null until initJMSListener loads the Spring context. A failed load leaves it null, so
     * a later call tries again.
     */
    private ApplicationContext context = null;
    private static ScheduleReskill instance = null;
    private static Log rmcmLog;

    private ScheduleReskill() {
        rmcmLog = Log.getLog("SS_RMCM");
    }

    /**
     * Synchronized so concurrent first callers create exactly one instance.
     */
    public static synchronized ScheduleReskill instance() {
        if (instance == null) {
            instance = new ScheduleReskill();
        }
        return instance;
    }

    public void initJMSListener() {
        if (context == null) {
            try {
                // With wf.root unset, the path becomes
                // file:/opt/cisco/uccx/conf/jms-agent-reskill-config.xml.
                context = new FileSystemXmlApplicationContext(
                    "file:" + System.getProperty("wf.root", "/opt/cisco/uccx") + "/conf/jms-agent-reskill-config.xml");
                rmcmLog
                .debug("ScheduleReskill.initJMSListener() - Registering JMS Listener for Agent Reskill - Auto Removal/Auto Add Topic is done..");
            } catch (Exception e) {
                // Any failure is logged only at debug level, and no alert is raised.
                rmcmLog.debug("ScheduleReskill.initJMSListener() Exception", e);
            }
        }
   }

    public void receiveNotificationEvent(final AgentReskillScheduleNotification notification) {
        rmcmLog.debug(MessageFormat.format(
                "ScheduleReskill.receiveNotificationEvent() - Notification Type [{0}]"
                    + "Reskill Operation Type [{1}]", notification
                        .getOperation(), notification.getReskillOp().toString()));
        // On non-master nodes the notification is logged and dropped, so only one node schedules
        // or deletes.
        if (isMasterNode()) {
            // MessageFormat formats the numbers with the default locale, so agent a1, CSQ 1234 and
            // operation 2 give Agent-a1-reskill-CSQ-1,234-operation-2 in a US locale.
            // readReskillScheduleFromDB builds names the same way, so the two paths produce
            // matching names.
            String jobName = MessageFormat.format(
                    "Agent-{0}-reskill-CSQ-{1}-operation-{2}", notification
                            .getAgentId(), ((Integer) notification.getCsqId()),
                    ((Short) notification.getReskillOp().getOperationType()));

            // Notification types other than ADD and DELETE are ignored.
            if (notification.getOperation() == NotificationType.ADD) {
                scheduleJob(jobName, notification);
            } else if (notification.getOperation() == NotificationType.DELETE) {
                deleteJob(jobName);
            }
        } else {
            rmcmLog
                    .debug("ScheduleReskill.receiveNotificationEvent() Non-Master ignoring event");
        }
    }

    private boolean isMasterNode() {
        return Cluster.getCluster().getLocalService().isMaster();
    }

    private void scheduleJob(String jobName,
            AgentReskillScheduleNotification notification) {
        // Computed before logging and scheduling, so both the log line and the job use the
        // adjusted time.
        Date triggerTime = getScheduleTriggerTime(notification.getScheduleTime());
        int operation = notification.getReskillOp().getOperationType();
        long scheduleTime = notification.getScheduleTime();
        int scheduleId = notification.getScheduleId();

        rmcmLog.debug(MessageFormat
                    .format(
                            "ScheduleReskill.scheduleJob() Scheduling reskill job for "
                                + " agentId[{0}]"
                                + " CsqId[{1}]"
                                + " Reskill Operation[{4}]"
                                + "Job Name[{2}]"
                                + " Trigger Time[{3}]"
                                + " scheduleTime [{5}]",
                                notification.getAgentId(), ((Integer) notification
                                                .getCsqId()), jobName, triggerTime,
                                ((Integer) operation), ((Long) scheduleTime)));

        try {

            // Guava ImmutableMap rejects null values, so a null agent id or invoking user throws
            // here and ends in the schedule-error alert below. All values are strings, and
            // retryCount always starts at "0".
            Map<String, String> jobData = ImmutableMap.<String, String> builder()
                    .put("agentId", notification.getAgentId())
                    .put("csqId",
                            String.valueOf(notification.getCsqId()))
                    .put("invokingUser",
                            notification.getInvokingUser())
                    .put("retryCount", "0")
                    .put("scheduleTime",
                            String.valueOf(scheduleTime)).put("operation",
                            String.valueOf(operation)).put("scheduleId",
                            String.valueOf(scheduleId)).build();

            JobScheduler.INSTANCE.scheduleJob(AgentReskillJob.class, jobName,
                    jobData, triggerTime, 0L);
        } catch (Exception e) {
            rmcmLog.debug("ScheduleReskill.scheduleJob() Exception", e);

            // AUTO_REMOVE selects the auto-removal mnemonic; any other operation value selects the
            // auto-add one.
            String rtmtAlertKey = (operation == ReskillOperationType.AUTO_REMOVE
                    .getOperationType()) ? AGENT_AUTOREMOVAL_SCHEDULE_ERROR
                    : AGENT_AUTOADD_SCHEDULE_ERROR;
            rmcmLog
                    .log(
                            rtmtAlertKey,
                            MessageFormat
                                    .format(
                                            "Rescheduling of the job to reskill agent {0} from csq {1} has failed.",
                                            notification.getAgentId(),
                                            ((Integer) notification
                                                    .getCsqId()))

                    );
        }
    }

    /**
     * @param utcMilliSecondsValue The date and time of a schedule in UTC milliseconds
     * @return the date and time of the schedule, or one minute from the current server
     *         date and time if the schedule time has already passed.
     */
    private Date getScheduleTriggerTime(long utcMilliSecondsValue) {

        // If the schedule time is already past, for example 10:00:00 when now is 10:00:30, the
        // trigger becomes 10:01:30. A time equal to now is kept unchanged.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(utcMilliSecondsValue); // used to get schedule time
        Date currentDate = new Date();
        if (currentDate.getTime() > calendar.getTime().getTime()) {
            calendar.setTime(new Date());
            calendar.add(Calendar.MINUTE, 1);
        }
        return calendar.getTime();
    }

    /**
     * Only SchedulerException is caught and logged at debug level. Any other exception propagates
     * to the caller.
     */
    public void deleteJob(String jobName) {
        try {
            JobScheduler.INSTANCE.deleteJob(jobName);
            rmcmLog.debug(MessageFormat.format(
                    "ScheduleReskill.deleteJob() of reskill scheduled job [{0}] deleted.", jobName));
        } catch (SchedulerException e) {
            rmcmLog.debug("ScheduleReskill.deleteJob() SchedulerException", e);
        }
    }

    /**
     * Schedules a reskill job for every reskill schedule record stored in the database.
     */
    public void readReskillScheduleFromDB() {
        // Unlike receiveNotificationEvent, this path does not check for the master node.
        List<ScheduleReskillEntity> listOfRecords = new ReskillScheduleService().
                                                    getAllReskillScheduleRecords();
        rmcmLog.debug("ScheduleReskill.readReskillScheduleFromDB() listOfRecords: " + listOfRecords);

        for (ScheduleReskillEntity entity : listOfRecords) {
            long scheduleTime = entity.getScheduleTime();
            // An operation code of 0x01 maps to AUTO_ADD, and every other value maps to
            // AUTO_REMOVE.
            ReskillOperationType reskilOpType = (entity.getOperation().shortValue() == 0x01) ?
                    ReskillOperationType.AUTO_ADD : ReskillOperationType.AUTO_REMOVE;
            AgentReskillScheduleNotification notification = new AgentReskillScheduleNotification(
                    NotificationType.ADD, entity.getResourceloginid(),
                    entity.getCsqId(), scheduleTime, entity.getReSkiller(), reskilOpType,
                    entity.getRecordId());
            // Same format and arguments as in receiveNotificationEvent, so a DELETE notification
            // for the same agent, CSQ and operation removes this job.
            String jobName = MessageFormat.format(
                    "Agent-{0}-reskill-CSQ-{1}-operation-{2}",
                    notification.getAgentId(), ((Integer) notification.getCsqId()),
                    ((Short) notification.getReskillOp().getOperationType()));
            // Each record is scheduled again with retryCount reset to 0. Records whose time has
            // passed fire one minute from now.
            scheduleJob(jobName, notification);
        }
   }
}
