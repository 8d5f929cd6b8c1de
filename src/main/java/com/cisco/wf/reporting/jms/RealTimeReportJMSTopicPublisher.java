/*
 * Sends strings to one JMS destination through a Spring JmsTemplate without blocking the caller.
 * sendMessage only queues a MessageSender, and a single worker thread runs it later. The template
 * and destination come from the setters and must be set before the first queued send runs.
 */
package com.cisco.wf.reporting.jms;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.reporting.IAQRealTimeDataManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.jms.Destination;

import org.springframework.jms.core.JmsTemplate;

public class RealTimeReportJMSTopicPublisher {
    private Log rtdmLog = IAQRealTimeDataManager.instance()
            .getRtdmLog();
    
    private JmsTemplate template;
    private Destination destination;
    private ExecutorService executor;
    
    /**
     * Holds at most queueSize waiting messages and sends them in arrival order. When the queue is
     * full, the oldest waiting message is dropped: with queueSize 2, a busy worker and A, B
     * waiting, sending C leaves B, C.
     */
    public RealTimeReportJMSTopicPublisher(int queueSize) {
        this.executor = new ThreadPoolExecutor(1, 1, 1000L, TimeUnit.MILLISECONDS, 
                new LinkedBlockingQueue<Runnable>(queueSize),new ThreadPoolExecutor.DiscardOldestPolicy());
    }
    
        
    public JmsTemplate getTemplate() {
        return template;
    }

    public void setTemplate(JmsTemplate template) {
        this.template = template;
    }

    public Destination getDestination() {
        return destination;
    }

    public void setDestination(Destination destination) {
        this.destination = destination;
    }

    public void sendMessage(String message) {

        if (rtdmLog.isEnabled(LogLevels.XDEBUG5)) {
            rtdmLog.debug(LogLevels.XDEBUG5,
                    "LiveData: Sending JMS message : " + message);
        }

       this.executor.execute(new MessageSender(message));
 
    }
    
    private final class MessageSender implements Runnable {
        
        private final String message;
        
        private MessageSender(String message) {
            this.message = message;
        }
        
        @Override
        public void run() {
            try {
               template.convertAndSend(destination, message);
            } catch(Exception e) {
                if(rtdmLog.isEnabled(LogLevels.XDEBUG)) {
                    rtdmLog.debug("Failed to send message : " + this.message + ", destination : "+destination,e);
                }
            }
        }
    }

}
