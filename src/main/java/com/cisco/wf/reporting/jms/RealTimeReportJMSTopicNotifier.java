/*
 * Publishes prepared message strings to six JMS topics. Each topic has its own
 * RealTimeReportJMSTopicPublisher bean, taken from a Spring XML context that is built once when
 * the class loads. For each topic, a private getter looks up the bean by name on first use and
 * caches it in a static volatile field. A public notify method calls that getter; if the lookup
 * fails it logs and drops the message, and otherwise it hands the message to the publisher.
 * Publishing is asynchronous, so a notify method returns before delivery, and lookup errors never
 * reach its caller.
 */
package com.cisco.wf.reporting.jms;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.reporting.IAQRealTimeDataManager;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class RealTimeReportJMSTopicNotifier {
    /**
     * Logger taken from IAQRealTimeDataManager at class load; every method here logs through it.
     */
    private static Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
    /**
     * Each of these six fields caches one publisher bean, and null means it has not yet been
     * looked up. Because the fields are volatile, a cached reference is visible to other threads
     * once it is written.
     */
    private static volatile RealTimeReportJMSTopicPublisher agentStateLogPublisher;
    private static volatile RealTimeReportJMSTopicPublisher resourceIAQStatsPublisher;
    private static volatile RealTimeReportJMSTopicPublisher voiceIAQStatsPublisher;
    private static volatile RealTimeReportJMSTopicPublisher agentCSQStatsPublisher;
    private static volatile RealTimeReportJMSTopicPublisher voiceCSQDetailsStatsPublisher;
    private static volatile RealTimeReportJMSTopicPublisher agentCallLogDetailStatsPublisher;

    /**
     * Built during class initialization from conf/jms-rtr-config.xml under the wf.root system
     * property, which falls back to a built-in default root. If loading fails, the error shows up
     * as an ExceptionInInitializerError on first use of this class, not through the catch blocks
     * below.
     */
    private static ApplicationContext jmsContext = new FileSystemXmlApplicationContext(
            "file:" + System.getProperty("wf.root", "/opt/cisco/uccx") + "/conf/jms-rtr-config.xml");

    /**
     * Looks up "resourceIAQStatsPublisher" only while the cache is null. A failed lookup leaves
     * the field null, so the next call tries again.
     */
    private static RealTimeReportJMSTopicPublisher getResourceIAQStatsPublisher() throws RealTimeReportJMSException {
        try {
            if (resourceIAQStatsPublisher == null) {
                resourceIAQStatsPublisher = (RealTimeReportJMSTopicPublisher) jmsContext
                        .getBean("resourceIAQStatsPublisher");
            }
        } catch (BeansException be) {
            // BeansException covers a missing or misconfigured bean; it is logged and wrapped so
            // callers handle a single checked type.
            rtdmLog.debug("LiveData: BeansException while loading jms-rtr-config.xml context file for resourceIAQStatsPublisher");
            throw new RealTimeReportJMSException(be);

        } catch (Exception e) {
            // This general catch also covers a ClassCastException when the bean is not a
            // RealTimeReportJMSTopicPublisher.
            rtdmLog.debug("LiveData: Exception while loading jms-rtr-config.xml context file fo resourceIAQStatsPublisher");
            throw new RealTimeReportJMSException(e);
        }
        return resourceIAQStatsPublisher;
    }

    /**
     * Sends message on the resource IAQ topic. If the lookup fails, the message is dropped after
     * two debug entries: first the exception with its trace, then its message.
     */
    public static void notifyResourceIAQStatsTopic(String message) {
        try {
            resourceIAQStatsPublisher = getResourceIAQStatsPublisher();
        } catch (RealTimeReportJMSException e) {
            rtdmLog.debug("LiveData: RealTimeReportJMSException while sending ResourceIAQStatsPublisher events to resourceIAQStats topc", e);
            rtdmLog.debug(e.getMessage());
            // Returning here skips the send, so nothing is queued for this message.
            return;
        }

        // Guards the send so that a null publisher cannot cause a NullPointerException.
        if (resourceIAQStatsPublisher != null) {
            resourceIAQStatsPublisher.sendMessage(message);
            // Logged as soon as the message is queued, before the worker thread has actually
            // delivered it.
            printLog("LiveData: ResourceIAQStatsPublisher .notifyAgentStateLogTopic() - Successfully notified resourceIAQStats topic.");
        }
    }

    /**
     * Same lazy lookup as the other getters, here for the "agentCallLogDetailStatsPublisher" bean.
     * Both catch blocks pass the caught exception to the log call, so its stack trace is recorded.
     */
    private static RealTimeReportJMSTopicPublisher getAgentCallLogDetailStatsPublisher() throws RealTimeReportJMSException {
        try {
            if (agentCallLogDetailStatsPublisher == null) {
                agentCallLogDetailStatsPublisher = (RealTimeReportJMSTopicPublisher) jmsContext
                        .getBean("agentCallLogDetailStatsPublisher");
            }
        } catch (BeansException be) {

            rtdmLog.debug("LiveData: BeansException while getting the agentCallLogDetailStatsPublisher", be);
            throw new RealTimeReportJMSException(be);

        } catch (Exception e) {

            rtdmLog.debug("LiveData: getting the agentCallLogDetailStatsPublisher", e);
            throw new RealTimeReportJMSException(e);
        }
        return agentCallLogDetailStatsPublisher;
    }

    /**
     * Sends message on the agent call-log topic. If the lookup fails, one debug entry carrying the
     * exception is written and the message is dropped.
     */
    public static void notifyAgentCallLogDetailStatsTopic(String message) {
        try {
            agentCallLogDetailStatsPublisher = getAgentCallLogDetailStatsPublisher();
        } catch (RealTimeReportJMSException e) {
            rtdmLog.debug("LiveData: RealTimeReportJMSException while sending AgentCallLogDeatilStats events to AgentCallLogDetailStats topic", e);
            return;
        }

        if (agentCallLogDetailStatsPublisher != null) {
            agentCallLogDetailStatsPublisher.sendMessage(message);
            printLog("LiveData: AgentCallLogDeatilStats .notifyAgentCallLogDetailStatTopic() - Successfully notified AgentCallLogDetailStats topic.");
        }
    }

    /**
     * Lazily looks up and caches the "agentStateLogPublisher" bean, wrapping any lookup failure in
     * RealTimeReportJMSException.
     */
    private static RealTimeReportJMSTopicPublisher getAgentStateLogPublisher() throws RealTimeReportJMSException {
        try {
            if (agentStateLogPublisher == null) {
                agentStateLogPublisher = (RealTimeReportJMSTopicPublisher) jmsContext
                        .getBean("agentStateLogPublisher");
            }
        } catch (BeansException be) {

            rtdmLog.debug("LiveData: BeansException while loading jms-uccx-rtrconfig.xml context file");
            throw new RealTimeReportJMSException(be);

        } catch (Exception e) {

            rtdmLog.debug("LiveData: Exception while loading jms-rtr-config.xml context file");
            throw new RealTimeReportJMSException(e);
        }
        return agentStateLogPublisher;
    }

    /**
     * Sends message on the agent state log topic, or logs and drops it when the publisher cannot
     * be obtained.
     */
    public static void notifyAgentStateLogTopic(String message) {
        try {
            agentStateLogPublisher = getAgentStateLogPublisher();
        } catch (RealTimeReportJMSException e) {
            rtdmLog.debug("LiveData: RealTimeReportJMSException while sending AgentStateDeatilStas events to AgentStateLog topc", e);
            rtdmLog.debug(e.getMessage());
            return;
        }

        if (agentStateLogPublisher != null) {
            agentStateLogPublisher.sendMessage(message);
            printLog("LiveData: AgentStateDeatilStats .notifyAgentStateLogTopic() - Successfully notified AgentStateLog topic.");
        }
    }

    /**
     * Success traces are written only at XDEBUG5, so at lower levels a successful hand-off leaves
     * no log entry.
     */
    private static void printLog(String message) {
        if (rtdmLog.isEnabled(LogLevels.XDEBUG5)) {
            rtdmLog.debug(LogLevels.XDEBUG5, message);
        }
    }

    /**
     * Lazily looks up and caches the "voiceIAQStatsPublisher" bean; failures are logged without a
     * stack trace and then wrapped.
     */
    private static RealTimeReportJMSTopicPublisher getVoiceIAQStatsPublisher() throws RealTimeReportJMSException {
        try {
            if (voiceIAQStatsPublisher == null) {
                voiceIAQStatsPublisher = (RealTimeReportJMSTopicPublisher) jmsContext
                        .getBean("voiceIAQStatsPublisher");
            }
        } catch (BeansException be) {
            rtdmLog.debug("LiveData: BeansException while loading jms-rtr-config.xml context file for voiceIAQStatsPublisher");
            throw new RealTimeReportJMSException(be);

        } catch (Exception e) {
            rtdmLog.debug("LiveData: Exception while loading jms-rtr-config.xml context file fo voiceIAQStatsPublisher");
            throw new RealTimeReportJMSException(e);
        }
        return voiceIAQStatsPublisher;
    }

    /**
     * Sends message on the voice IAQ topic, or logs and drops it when the lookup fails.
     */
    public static void notifyVoiceIAQStatsTopic(String message) {
        try {
            voiceIAQStatsPublisher = getVoiceIAQStatsPublisher();
        } catch (RealTimeReportJMSException e) {
            rtdmLog.debug("LiveData: RealTimeReportJMSException while sending VoiceIAQStatsPublisher events to voiceIAQStats topc", e);
            rtdmLog.debug(e.getMessage());
            return;
        }

        if (voiceIAQStatsPublisher != null) {
            voiceIAQStatsPublisher.sendMessage(message);
            printLog("LiveData: VoiceIAQStatsPublisher .notifyVoiceIAQStatsPublisherIAQStatsTopic() - Successfully notified voiceIAQStats topic.");
        }
    }

    /**
     * Lazily looks up and caches the "agentCSQStatsPublisher" bean, wrapping any failure.
     */
    private static RealTimeReportJMSTopicPublisher getAgentCSQStatsPublisher() throws RealTimeReportJMSException {
        try {
            if (agentCSQStatsPublisher == null) {
                agentCSQStatsPublisher = (RealTimeReportJMSTopicPublisher) jmsContext
                        .getBean("agentCSQStatsPublisher");
            }
        } catch (BeansException be) {
            rtdmLog.debug("LiveData: BeansException while loading jms-rtr-config.xml context file for agentCSQStatsPublisher");
            throw new RealTimeReportJMSException(be);

        } catch (Exception e) {
            rtdmLog.debug("LiveData: Exception while loading jms-rtr-config.xml context file fo agentCSQStatsPublisher");
            throw new RealTimeReportJMSException(e);
        }
        return agentCSQStatsPublisher;
    }

    /**
     * Sends message on the agent CSQ topic, or logs twice and drops it when the lookup fails.
     */
    public static void notifyAgentCSQStatsTopic(String message) {
        try {
            agentCSQStatsPublisher = getAgentCSQStatsPublisher();
        } catch (RealTimeReportJMSException e) {
            rtdmLog.debug("LiveData: RealTimeReportJMSException while sending VoiceIAQStatsPublisher events to agentCSQStats topc", e);
            rtdmLog.debug(e.getMessage());
            return;
        }

        if (agentCSQStatsPublisher != null) {
            agentCSQStatsPublisher.sendMessage(message);
            printLog("LiveData: AgentCSQStatsPublisher .notifyAgentCSQStatsTopic() - Successfully notified agentCSQStats topic.");
        }
    }

    /**
     * Lazily looks up and caches the "voiceCSQDetailsStatsPublisher" bean, wrapping any failure.
     */
    private static RealTimeReportJMSTopicPublisher getVoiceCSQDetailsStatsPublisher() throws RealTimeReportJMSException {
        try {
            if (voiceCSQDetailsStatsPublisher == null) {
                voiceCSQDetailsStatsPublisher = (RealTimeReportJMSTopicPublisher) jmsContext
                        .getBean("voiceCSQDetailsStatsPublisher");
            }
        } catch (BeansException be) {
            rtdmLog.debug("LiveData: BeansException while loading jms-rtr-config.xml context file for voiceCSQDetailsStatsPublisher");
            throw new RealTimeReportJMSException(be);

        } catch (Exception e) {
            rtdmLog.debug("LiveData: Exception while loading jms-rtr-config.xml context file fo voiceCSQDetailsStatsPublisher");
            throw new RealTimeReportJMSException(e);
        }
        return voiceCSQDetailsStatsPublisher;
    }

    /**
     * Sends message on the voice CSQ details topic, with the same drop-on-failure handling as the
     * other notify methods.
     */
    public static void notifyVoiceCSQDetailsStatsTopic(String message) {
        try {
            voiceCSQDetailsStatsPublisher = getVoiceCSQDetailsStatsPublisher();
        } catch (RealTimeReportJMSException e) {
            rtdmLog.debug("LiveData: RealTimeReportJMSException while sending VoiceCSQDetailsStatsPublisher events to voiceCSQDetailsStats topc", e);
            rtdmLog.debug(e.getMessage());
            return;
        }

        if (voiceCSQDetailsStatsPublisher != null) {
            voiceCSQDetailsStatsPublisher.sendMessage(message);
            printLog("LiveData: VoiceCSQDetailsStatsPublisher .notifyVoiceCSQDetailsStatsTopic() - Successfully notified voiceCSQDetailsStats topic.");
        }
    }

}
