/*
 * Dispatches third-party call control requests to handler classes found by name, and runs their
 * queued work on one shared pooled executor. processMsg() derives the handler class from the
 * message class, builds it by reflection with the message, and calls handle(). Handlers then pass
 * themselves back through execute() to run on the executor.
 */
package com.cisco.wf.subsystems.rmcm.tpcc;

import com.cisco.executor.PooledExecutor;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCReqMsg;

import java.util.Date;

public class TPCCMsgProcessor implements LogLevels, LogRealTimeFailures { 
    /**
     * Created on the first getInstance() call and shared afterwards.
     */
    private static TPCCMsgProcessor INSTANCE = null;
    private static Log rmLog = RsrcMgr.getRmLog();
    /**
     * A single executor, held in a static field, serves every handler that calls execute().
     */
    private static PooledExecutor executor = new PooledExecutor(
            "TPCCPROCESSOR", rmLog, Integer.MAX_VALUE );
    /**
     * Each handler class needs a declared constructor that takes a CTIMgrTPCCReqMsg.
     */
    private static final Class[] CONSTRUCTOR_PARAMS =
        new Class[] { CTIMgrTPCCReqMsg.class };
    
    private TPCCMsgProcessor(){
    }
    
    public static TPCCMsgProcessor getInstance(){
        if ( INSTANCE == null ){
            INSTANCE = new TPCCMsgProcessor(); 
        }
        return INSTANCE;
    }

    public void processMsg( CTIMgrTPCCReqMsg msg ) throws Exception {
        long startTime = new Date().getTime();
        try { 
            String msgClassName = msg.getClass().getName();
            String thisClassName = this.getClass().getName();
    
            // The +4 skips the dot and the first three characters of the simple class name. For
            // example, CTISupervisorInterceptReqMsg gives SupervisorInterceptReqMsg, and with this
            // class's package prefix the name becomes
            // com.cisco.wf.subsystems.rmcm.tpcc.SupervisorInterceptReqMsgHandler.
            int index = msgClassName.lastIndexOf( '.' ) + 4;
            int index2 = thisClassName.lastIndexOf( '.' )+1;
            String handlerName = thisClassName.substring( 0, index2) + 
                msgClassName.substring( index ) + "Handler";
            TPCCReqMsgHandler handler = (TPCCReqMsgHandler)Class.forName( handlerName ).
                getDeclaredConstructor(CONSTRUCTOR_PARAMS).newInstance(msg);            
            handler.handle();
            
        } catch ( Exception e ) {
            // Lookup, reflection and handler exceptions are logged at DEBUG and rethrown to the
            // caller.
            if ( rmLog.isEnabled( DEBUG )){
                rmLog.debug( "Exception in processMsg : " + e.getMessage(), e );
            }
            throw e;
        }
        
        // The elapsed time is logged only when handling succeeds, because the failure path
        // rethrows before this point.
        if ( rmLog.isEnabled( XDEBUG5 )) {
            long timeSpent = new Date().getTime() - startTime;
            rmLog.debug( XDEBUG5, msg.getClass().getName() + " TPCC Request took " +
                    "(in ms): " + timeSpent ); 
        }
    }
    
    /**
     * A null target is ignored, and a null or empty name is replaced by "NameNotSpecified". The
     * method is synchronized, so only one call submits to the executor at a time.
     */
    public synchronized void execute( String name, Runnable target ) {   	
        if( target != null ) {
            if( name == null || name.equals(""))
                name = "NameNotSpecified";
            
            try {
                // An InterruptedException during submission is logged and not rethrown, so the
                // task is dropped and the caller gets no signal.
                executor.execute( name, target );
            } catch ( InterruptedException e ) {
                if( rmLog.isEnabled( DEBUG ))
                    rmLog.debug( "Interrupted exception in execute() : ", e );
            }
        }
    }
}
