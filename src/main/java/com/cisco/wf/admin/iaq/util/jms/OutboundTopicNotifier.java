package com.cisco.wf.admin.iaq.util.jms;

import com.cisco.config.Config;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.iaq.util.jms.event.ContactImportScheduleNotification;
import com.cisco.wf.admin.iaq.util.jms.event.JMSNotification;
import com.google.common.base.Optional;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.text.MessageFormat;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.jms.JmsException;

/**
 * Util to made available Outbound related changes to notifiable subscribers on JMS Topic.
 *
 */
public enum OutboundTopicNotifier {
    /**
     * singleton instance.
     */
    INSTANCE;

    /**
     * Location of JMS application context file.
     */
    public static final String JMS_APPADMIN_CONFIG_PATH = "file:/opt/cisco/uccx/conf/jms-appadmin-config.xml";
    /**
     * Filename of appadmin properties.
     */
    public static final String APPADMIN_PROPERTIES_FILENAME = "appadmin.properties";   
    /**
     * Notify contact import schedule executor thread name.
     */
    public static final String THREAD_NAME_NOTIFY_IMPORT_SCHEDULE="notify-jms-contact-import-schedule";
    
    /**
     * Outbound publisher bean id as configured in Spring context.
     */
    public static final String OB_PUBLISHER_BEAN_ID = "outboundPublisher";
    /**
     * Size of the queue backing Executor thread to notify contact import schedule change key.
     */
    public static final String EXECUTOR_QUEUE_SIZE_KEY = "outbound.importScheduleExecutorQueueSize";
    /**
     * If Executor queue size cannot be read from config, this will be used.
     */
    public static final int EXECUTOR_QUEUE_SIZE_FALLBACK_DEFAULT = 30;
    
    private static final String MSG_EXCEPTION_IN_OBTAINING_QUEUE_SIZE = "Exception occurred while obtaining executor queue size";
    private static final String MSG_JOB_SUBMITTED = "Submitted Job to notify ContactImportSchedule change - CampaignID={0} EnableSchedule={1} TriggerTimeMillis={2} RepeatIntervalMillis={3}";
    private static final String MSG_SENDING_JMS_MESSAGE = "Sending JMS message - {0}";
    private static final String MSG_SEND_STATUS = "Status of sending JMS Message {0}: {1}";
    private static final String MSG_EXCEPTION_IN_SENDING_JMS_MESSAGE = "Exception occurred while sending JMS Message {0}";
    private final transient Log logger = AppAdminLog.getLog();
    private final transient OutboundPublisher jmsPublisher;
    private final transient ThreadPoolExecutor sendMessageExecutor;

    // Singleton Initialization.
    OutboundTopicNotifier() {
        // Unlike the other notifiers, a failure to load the context or bean is not caught. It
        // breaks enum initialization, so the first use of INSTANCE throws
        // ExceptionInInitializerError and later uses throw NoClassDefFoundError.
        jmsPublisher = 
                (OutboundPublisher) new FileSystemXmlApplicationContext(JMS_APPADMIN_CONFIG_PATH.replace("/opt/cisco/uccx", System.getProperty("wf.root", "/opt/cisco/uccx"))).getBean(OB_PUBLISHER_BEAN_ID);

        // The fallback is kept when the file is missing or the property is absent or not numeric;
        // parseInt(null) also throws NumberFormatException. A value of zero or less makes the
        // LinkedBlockingQueue constructor throw IllegalArgumentException.
        int executorQueueSize = EXECUTOR_QUEUE_SIZE_FALLBACK_DEFAULT;
        try {
            Properties props = Config.getProperties(APPADMIN_PROPERTIES_FILENAME);
            executorQueueSize = Integer.parseInt(props.getProperty(EXECUTOR_QUEUE_SIZE_KEY));
        } catch (ConfigNotFoundException e) {
            logger.debug(LogLevels.ERROR, MSG_EXCEPTION_IN_OBTAINING_QUEUE_SIZE, e);
        } catch (NumberFormatException e) {
            logger.debug(LogLevels.ERROR, MSG_EXCEPTION_IN_OBTAINING_QUEUE_SIZE, e);
        }
        // One worker thread sends messages in submission order. With the default abort policy, a
        // submit made while the thread is busy and the queue is full throws
        // RejectedExecutionException to the caller. The thread is a daemon, so queued messages can
        // be lost when the JVM exits.
        sendMessageExecutor = new ThreadPoolExecutor(
                                1, // Core threads in pool
                                1, // Max threads in pool
                                0L, // Keep-alive time for idle threads beyond the core size
                                TimeUnit.MILLISECONDS, 
                                new LinkedBlockingQueue<Runnable>(executorQueueSize), 
                                new ThreadFactoryBuilder().setNameFormat(THREAD_NAME_NOTIFY_IMPORT_SCHEDULE).setDaemon(true).build());
    }
    
    /**
     * Sends ContactImportSchedule to JMS Topic.
     * 
     * @param campaignId - ID of Campaign for which ContactImportSchedule should be notified to listeners.
     * @param enableSchedule - whether to enable or disable Import Schedule.
     * @param maybeTriggerTimeMillis - time of first import.
     * @param maybeRepeatIntervalMillis - interval at which the import should recur.
     * @return - the submitted {@link Future} task.
     */
    public Future<Boolean> notifyContactImportScheduleChange(final int campaignId, final boolean enableSchedule, 
            final Optional<Long> maybeTriggerTimeMillis, final Optional<Long> maybeRepeatIntervalMillis) {
        logger.debug(LogLevels.DEBUG, 
                MessageFormat.format(MSG_JOB_SUBMITTED, campaignId, enableSchedule, maybeTriggerTimeMillis, maybeRepeatIntervalMillis));
        // The send runs asynchronously; Future.get() yields false only when the publisher threw
        // JmsException.
        return sendMessageExecutor.submit(new MessageSenderJob(new ContactImportScheduleNotification(campaignId, enableSchedule, maybeTriggerTimeMillis, maybeRepeatIntervalMillis)));
    }

    /**
     * Callable JMS message sender job
     *
     */
    private final class MessageSenderJob implements Callable<Boolean> {
        private final JMSNotification message;

        private MessageSenderJob(final JMSNotification message) {
            this.message = message;
        }

        @Override
        public Boolean call() {
            // Only JmsException becomes false; any other runtime exception from sendMessage
            // reaches the caller as ExecutionException from Future.get().
            boolean sendStatus = true;
            logger.debug(LogLevels.DEBUG, MessageFormat.format(MSG_SENDING_JMS_MESSAGE, message));
            try {
                jmsPublisher.sendMessage(message);
            } catch (final JmsException e) {
                logger.debug(LogLevels.ERROR, MessageFormat.format(MSG_EXCEPTION_IN_SENDING_JMS_MESSAGE, message), e);
                sendStatus = false;
            }
            logger.debug(LogLevels.DEBUG, MessageFormat.format(MSG_SEND_STATUS, message, sendStatus));
            return sendStatus;
        }
    }
}
