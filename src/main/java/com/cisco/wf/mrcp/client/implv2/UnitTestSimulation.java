/*
 * Feeds a MrcpV2ClientImpl canned MRCPv2 responses without a server. The constructor starts a
 * background thread at once. That thread waits on a private lock for the wait window, then builds
 * one or two fake MrcpV2Response objects, wraps them in MrcpV2Event, hands them to the client's
 * processing methods, and exits. The message type given to the constructor chooses which responses
 * are sent, and the session passed in is attached to every event.
 */
package com.cisco.wf.mrcp.client.implv2;

import com.cisco.util.MRCPClientLog;

public class UnitTestSimulation {
    
    /**
     * Milliseconds the worker thread waits before acting, as passed to lock.wait; a nonzero
     * constructor argument replaces it unchanged.
     */
    private int waitWindow  = 9000;

  
    private  ThreadExecutor executor = null;
    private MrcpV2ClientImpl mrcpv2 = null;
    private MrcpV2Session sess = null;
    private MRCPClientLog log = null;
    private String typeMsg = "SPEAK-COMPLETE";
   
    
    public UnitTestSimulation(MRCPClientLog log, MrcpV2ClientImpl mrcpClient, MrcpV2Session session, String typeMsg, int waitSec) {
        
        this.log = log;
        this.mrcpv2 = mrcpClient;
        this.sess = session;
        this.executor = new ThreadExecutor();
        this.executor.init();
        
        // An empty typeMsg keeps the default "SPEAK-COMPLETE". A null typeMsg throws
        // NullPointerException here, after the worker thread has already started.
        if (false == typeMsg.equals("")) {
            this.typeMsg = typeMsg;
        }
        // A value of zero keeps the 9000 default.
        if (0 != waitSec) {
            this.waitWindow = waitSec;
        }
    }
    
    
    public void printUtsObject() {
        this.trace1("This is UnitTestSimulation object");
    }
    
    /**
     * Matching ignores case. "SPEAK-COMPLETE" sends one speak-complete event with status 201.
     * "GET-PARAMS" sends one status update with status 200 and no event name. Any other text sends
     * a start-of-input event followed by a recognition-complete event carrying an XML result, both
     * for request id 104.
     */
    private void doTheJob() {
        
        if (typeMsg.equalsIgnoreCase("SPEAK-COMPLETE")) {
            
            MrcpV2Response mresp = new MrcpV2Response();
            
            mresp.bisEvent = true;
            mresp.eventName = "SPEAK-COMPLETE";
            mresp.requestState = "COMPLETE";
            mresp.mrcpReqId = "100";
            mresp.statusCode = 201;

           // Update the received result string
           mresp.resultstr =  "SUCCESS";
           
           this.trace("Calling processSpeakComplete");
            
            MrcpV2Event mrcpEvent = new MrcpV2Event(this, EventTypes.Emrcpv2Events.SPEAK_COMPLETE, sess, mresp);
            mrcpv2.processSpeakComplete(mrcpEvent);
            
            
        } else if (typeMsg.equalsIgnoreCase("GET-PARAMS")) {
            
            MrcpV2Response mresp = new MrcpV2Response();
            
            mresp.bisEvent = true;
            mresp.requestState = "COMPLETE";
            mresp.mrcpReqId = "100";
            mresp.statusCode = 200;

           // Update the received result string
           mresp.resultstr =  "COMPLETE";
            
            MrcpV2Event mrcpEvent = new MrcpV2Event(this, EventTypes.Emrcpv2Events.GET_PARAMS_COMPLETE, sess, mresp);
            mrcpv2.processMrcpRequestStatusUpdate(mrcpEvent);
        
            
        } else {
            
            // Start of input
            MrcpV2Response startResp = new MrcpV2Response();
            startResp.bisEvent = true;
            startResp.eventName = "START-OF-INPUT";
            startResp.requestState = "IN-PROGRESS";
            startResp.mrcpReqId = "104";
            startResp.statusCode = 200;
            
            MrcpV2Event startEvent = new MrcpV2Event(this, EventTypes.Emrcpv2Events.START_OF_INPUT, sess, startResp);
            mrcpv2.processStartOfSpeech(startEvent);
            
            // The 200 ms pause puts the start-of-input event ahead of the recognition result. If
            // the pause is interrupted, the stack trace is printed and the second event is still
            // sent.
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            
            // Recognition Complete
            MrcpV2Response recogResp = new MrcpV2Response();
            recogResp.bisEvent = true;
            recogResp.eventName = "RECOGNIZE-COMPLETE";
            recogResp.requestState = "COMPLETE";
            recogResp.mrcpReqId = "104";
            recogResp.statusCode = 200;
            
            // Update the received result string
            recogResp.resultstr =  "<?xml version='1.0'?><result><interpretation grammar=\"session:field2@field.grammar\" "+
                                     "confidence=\"1\"><input mode=\"dtmf\">1 2 3</input>"+
                                     "<instance>123</instance></interpretation></result>";
            
            MrcpV2Event recogEvent = new MrcpV2Event(this, EventTypes.Emrcpv2Events.RECOGNITION_COMPLETE, sess, recogResp);
            mrcpv2.processRecognitionComplete(recogEvent);
            
            
            
        }
    }

    
    /**
     * Runs doTheJob at most once on its own thread named "UT-EXEC". The lock is private to this
     * executor and nothing in this class notifies it, so the full wait window normally elapses.
     */
    private  class ThreadExecutor implements Runnable {
        private Thread  _executorThread = null;
        
        
        private Object lock = new Object();
        

        private int  init() {
            trace("ThreadExecutor::init");
            
            this._executorThread = new Thread(this, "UT-EXEC");
            this._executorThread.start();
            
            return 0;
        }
        
        /**
         * Runs as a thread, waits for the configured window (or until the lock
         * is notified) and then performs the simulated job once.
         */
        @Override
        public void run() {  

          String THREAD_NAME  = Thread.currentThread().getName(); 
          boolean isInterrupted = false; 
          trace1("ThreadExecutor:"+THREAD_NAME+": has started");
          
          
          // The flag is set after the first pass, so the loop body runs once; an interrupt during
          // the wait skips doTheJob entirely.
          while (false == isInterrupted) {
            synchronized(lock)  {
              try {
                if (false == isInterrupted) {
                  // wait releases the lock's monitor while waiting and can return before the
                  // window ends if the lock is notified or the thread wakes spuriously.
                  lock.wait(waitWindow);
                  doTheJob(); 
                  isInterrupted = true;
                }
                
              } catch (InterruptedException e) {
                trace("ThreadExecutor:"+THREAD_NAME+": exception"); 
                isInterrupted = true;
              }
            }
          }
          trace1("ThreadExecutor:"+THREAD_NAME+": exiting"); 
        } // end run

    } // end class ThreadExecutor
    
    /**
     * trace logs at debug level and trace1 at xdebug1, both with a "UT_THREAD: " prefix.
     */
    private void trace(String message) { 
        this.log.debug("UT_THREAD: " + message);
    }

    private void trace1(String message) { 
        this.log.xdebug1("UT_THREAD: " + message);
    } 
}
