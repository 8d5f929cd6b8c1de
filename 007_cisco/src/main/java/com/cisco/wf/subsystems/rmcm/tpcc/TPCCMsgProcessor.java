package com.cisco.wf.subsystems.rmcm.tpcc;

import com.cisco.executor.PooledExecutor;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCReqMsg;

import java.util.Date;

/**
 * TPCCMsgProcessor class builds and invokes the handlers for TPCC
 * request messages and runs their tasks on a shared thread pool.
 * processMsg(CTIMgrTPCCReqMsg) takes in a request message and invokes
 * the matching handler; execute(String, Runnable) submits a task to the pool.
 */
public class TPCCMsgProcessor implements LogLevels, LogRealTimeFailures {
    private static TPCCMsgProcessor INSTANCE = null;
    private static Log rmLog = RsrcMgr.rmLog;
    private static PooledExecutor executor;
    
    static {
     // One pool, created when the class loads, is shared by all TPCC handlers.
     executor = new PooledExecutor("TPCCPROCESSOR", rmLog, Integer.MAX_VALUE);
    }
    /**
     * Every handler must declare a constructor that takes exactly one CTIMgrTPCCReqMsg.
     */
    private static final Class[] CONSTRUCTOR_PARAMS =
    {
        CTIMgrTPCCReqMsg.class
    };
    
    private TPCCMsgProcessor(){}
    
    /**
     * Returns an instance of the TPCCMsgProcessor. Using a singleton
     * pattern here.
     */
    public static TPCCMsgProcessor getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new TPCCMsgProcessor();
        }
        
        return INSTANCE;
    }  
    
    
    /**
     * Builds the message handler for the supplied message from the
     * message's class name and invokes it.
     * @param  msg  Object with the message to be processed.
     */
    public void processMsg(CTIMgrTPCCReqMsg msg) throws Exception {
 
    	long startTime = new Date().getTime();
        try {
        	
            String msgClassName = msg.getClass().getName();
            String thisClassName = this.getClass().getName();  
            // Skip the package and the three-letter message prefix, e.g. "CTI"
            int index = msgClassName.lastIndexOf('.') + 4;
            int index2 = thisClassName.lastIndexOf('.') + 1;
            // For example, com.cisco.wf.subsystems.rmcm.msgs.cti.CTISupervisorBargeInReqMsg maps
            // to com.cisco.wf.subsystems.rmcm.tpcc.SupervisorBargeInReqMsgHandler. A message with
            // no matching handler class fails with ClassNotFoundException.
            String handlerName = thisClassName.substring(0, index2) + 
                                 msgClassName.substring(index) + "Handler";
            TPCCReqMsgHandler h = (TPCCReqMsgHandler) 
                              Class.forName(handlerName).getDeclaredConstructor(
                              CONSTRUCTOR_PARAMS ).newInstance(msg);
            // handle() may queue work and return, so the timing below covers only handle().
            h.handle();
            
        }
        catch (Exception e) {
            if (rmLog.isEnabled(DEBUG)) {
                rmLog.debug("Exception in processMsg : " + e.getMessage(), e);
            }
            // The exception is rethrown after logging, and the timing log is skipped on failure.
            throw e;
        }
        
        if (rmLog.isEnabled(XDEBUG5)) {
            long timeSpent = new Date().getTime() - startTime;
            rmLog.debug(XDEBUG5, msg.getClass().getName() + 
                        " TPCC Request took (in ms): " + timeSpent);
        }
        
    }
    
    public synchronized void execute(String name, Runnable target) {
        if(target != null) {
            // Null or empty names become NameNotSpecified, and a null target is ignored.
            if(name == null || name.equals("")) {
                name = "NameNotSpecified";        
            }
            try {
                executor.execute(name, target);        
            }
            catch(InterruptedException e) {
                // An interrupt is only logged at DEBUG and not rethrown, so the caller gets no
                // signal.
                if (rmLog.isEnabled(DEBUG)) {
                    rmLog.debug("Interrupted exception in execute() : ", e);
                }
            }   
        }
    }
}
