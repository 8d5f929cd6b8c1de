package com.cisco.wf.admin.iaq.util.jms;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.Constants;
import com.cisco.wf.admin.Mnemonics;
import com.cisco.wf.admin.iaq.util.jms.event.AgentReskillScheduleNotification;
import com.cisco.wf.admin.iaq.util.jms.event.NotificationType;
import com.cisco.wf.reskill.ReskillOperationType;

import java.text.MessageFormat;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * Agent Reskill Scheduled Notifier -  which sends a Notification to CSQ 
 * Engine  to (0) either add the schedule 
 *              (1) or remove the schedule for reskill via JMS msg.
 */

public class AgentReskillScheduleTopicNotifier implements LogLevels,
		Constants, Mnemonics {

	private final  Log log = AppAdminLog.getLog();
	/**
	 * Stays null if the Spring context or bean cannot be loaded; every send method then skips
	 * sending without telling the caller.
	 */
	private AgentReskillSchedulePublisher jmsPublisher = null;
	/**
	 * The time threshold in millis for scheduling - a reskill to be scheduled in (current server time + 60 secs)
	 */
	public static final long SCHEDULE_ADVANCE_TIME = 60000;
	
	public static final AgentReskillScheduleTopicNotifier INSTANCE;
	
	// Singleton Initialization
	 static {
	        try {
	            // The constructor catches its own failures, so INSTANCE is always created, even
	            // when no publisher could be obtained; this wrapper only sees errors thrown
	            // outside that catch.
	            INSTANCE = new AgentReskillScheduleTopicNotifier();            
	        } catch (Exception exception) {
	            throw new ExceptionInInitializerError(exception);
	        }
	    }
	 
    /**
     * Each call builds a new Spring context from the fixed config file path; only the static
     * initializer calls it within this class.
     */
    AgentReskillScheduleTopicNotifier() {
		try {
			ApplicationContext jmsContext = new FileSystemXmlApplicationContext(
					"file:" + System.getProperty("wf.root", "/opt/cisco/uccx") + "/conf/jms-appadmin-config.xml");

			jmsPublisher = (AgentReskillSchedulePublisher) jmsContext
					.getBean("agentReskillSchedulePublisher");

		} catch (Exception e) {
			log.debug(
					"Exception while defining JMS publisher from  jms-appadmin-config.xml", e);
		}

	}

	/**
	 * Sends notification(s) to add a schedule for reskill of agent via JMS to CSQ Engine.
	 * @param agentId
	 * @param csdId
	 * @param scheduleTime
	 * @param invokingUser
	 * @param reskillOp
	 * @param scheduleId
	 */
	 public void notifyToScheduleReskill(String agentId, int csdId, long scheduleTime, String invokingUser, ReskillOperationType reskillOp, int scheduleId) {

    	// If schedule time already elapsed then advance it 
        scheduleTime = updateRsrcScheduleIfPastTime( agentId, scheduleTime, reskillOp) ;
 	 	
	
    	// Carries the schedule time as returned by updateRsrcScheduleIfPastTime, which may already
    	// be advanced.
    	AgentReskillScheduleNotification msg = new AgentReskillScheduleNotification(
    			NotificationType.ADD, agentId, csdId, scheduleTime,invokingUser, reskillOp, scheduleId);

        // With no publisher the ADD notification is dropped and only the build failure from the
        // constructor's debug log remains.
        if (jmsPublisher != null) {
            jmsPublisher.sendMessage(msg);
            // Placeholder {3} is scheduleTime and {2} is csdId, matching the argument order rather
            // than the text order.
            log
					.debug(MessageFormat
							.format(
									"AgentReskillScheduleTopicNotifier:: Notified <reskiller>{0} reskill <agent> {1} @ <timestamp> {3} to CSQ: {2}",
									invokingUser, agentId, csdId, scheduleTime));


        }
	}

	/**
	 * Sends notifications to cancel/remove an existing schedule for reskill of agent via JMS to CSQ Engine.
	 * @param agentId
	 * @param csdId
	 * @param reskillOp 
	 */
    public void cancelScheduledReskill(String agentId, int csdId, ReskillOperationType reskillOp) {

    	AgentReskillScheduleNotification msg = new AgentReskillScheduleNotification(
    			NotificationType.DELETE, agentId, csdId,reskillOp);

        if (jmsPublisher != null) {
            jmsPublisher.sendMessage(msg);
            
			log
					.debug(MessageFormat
							.format(
									"AgentReskillScheduleTopicNotifier:: Canceled  reskill {0} from CSQ: {1}",
									agentId, csdId));

        }
	}


    /**
     * If resource Reskill schedule time is already in the past,
     * then reschedule the  reskill for the next min from it
     * @param resourceId
     * @param scheduleTime
     * @param reskillOperationType
     * @return schedule time, advanced if it was in the past
     */
    private long updateRsrcScheduleIfPastTime(String resourceId, long scheduleTime, ReskillOperationType reskillOperationType) {
 		
        // A time equal to now also counts as past. The time moves forward by exactly one
        // SCHEDULE_ADVANCE_TIME step, not to now + 60 s: a time 5 s past becomes 55 s ahead, but a
        // time 5 min past is still 4 min past.
        if (scheduleTime <= System.currentTimeMillis() ) {
            long actualScheduleTime = scheduleTime;
            scheduleTime += SCHEDULE_ADVANCE_TIME;

            
        	log
					.debug(MessageFormat.format("AgentReskillScheduleTopicNotifier:updateRsrcScheduleIfPastTime - Schedule Time {0} for the resource {1} of operation type {2} is already in the past and hence advanced to {3}", actualScheduleTime, resourceId, reskillOperationType, scheduleTime));
     
        }
        
        return scheduleTime;
	}


 
}
