/*
 * Runs one shared thread that, about once a second on the master node, posts an
 * OutboundCSQIterationMsg to the outbound message queue for every running CSQ, carrying that CSQ's
 * dialer type. init must run first, because it sets the log and the interval before it starts the
 * thread. An interrupt without the shutdown flag only shortens the current wait. Shutdown takes
 * setIsShutdown followed by an interrupt, since run reads the flag only inside the interrupt
 * handler.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.outbound.msgs.OutboundCSQIterationMsg;
import com.cisco.wf.subsystems.rmcm.DialerType;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class PreviewDialerCampaignProcessor extends com.cisco.executor.Thread
                                            implements LogLevels, Mnemonics
{

   private static final String THREAD_NAME = "PreviewDialerCampaignProcessor";

   /**
    * Pause between passes in milliseconds; init copies it into queryInterval.
    */
   private static final long QUERY_INTERVAL   =       1000; // 1 second
   private static PreviewDialerCampaignProcessor instance = null;

   private Log      outboundLog     = null;
   private long     queryInterval   = 0;
   private boolean  isShutdownTime  = false;

   public static synchronized PreviewDialerCampaignProcessor instance()
   {
      if (instance == null)
         instance = new PreviewDialerCampaignProcessor();
      return instance;
   }

   /**
    * The constructor neither sets the log nor starts the thread; init does both.
    */
   private PreviewDialerCampaignProcessor()
   {
      super(THREAD_NAME, THREAD_NAME, SubsystemOutbound.getLogObject());
   }

   public void init()
   {
      outboundLog = com.cisco.wf.subsystems.outbound.SubsystemOutbound.getLogObject();
      queryInterval = QUERY_INTERVAL;
      start();
   }

   public void run()
   {
      while (true)
      {
         try
         {
            sleep(queryInterval);
         }
         catch (InterruptedException e)
         {
            if (isShutdownTime == true)
            {
               if (outboundLog.isEnabled(DEBUG))
               {
                  StringBuffer sb = new StringBuffer(THREAD_NAME);
                  sb.append(" interrupted due to shutdown");
                  outboundLog.debug(sb.toString());
               }
               return;
            }
            if (outboundLog.isEnabled(DEBUG))
            {
               StringBuffer sb = new StringBuffer(THREAD_NAME);
               sb.append(" interrupted to perform query");
               outboundLog.debug(sb.toString());
            }
         }

         if ( !(SubsystemOutbound.instance().isMaster()) )
         {
            continue;
         }

         try
         {
            // Fatal errors are rethrown and end the thread; any other throwable from this pass is
            // logged, and the next pass starts after the usual wait.
            PreviewDialer.printLicenses();
            Enumeration csqs = PreviewDialer.getRunningCSQs();
            // A null enumeration skips this pass through continue, so the thread goes back to
            // waiting.
            if (csqs == null)
            {
               continue;
            }
            List csq_list = Collections.list(csqs);
            // Shuffling changes the order in which the CSQ messages reach the queue on each pass,
            // so the same CSQ is not always posted first.
            Collections.shuffle(csq_list);
            int csqID = -1;
            DialerType dialerType;
            int nrOfCsqs = csq_list.size();

            for (int i=0; i<nrOfCsqs; i++)
            {
               // Every element must be an Integer CSQ ID that getRunningCSQInfo can resolve; a
               // failed cast or a missing entry throws, which lands in the catch below and drops
               // the rest of that pass.
               csqID = ((Integer)csq_list.get(i)).intValue();
               dialerType = PreviewDialer.getRunningCSQInfo(csqID)
                  .getDialerType();
               SubsystemOutbound.instance().getOutboundMsgQ()
                 .post(new OutboundCSQIterationMsg(csqID, dialerType));
            }
         }
         catch (OutOfMemoryError  e) { throw e; }
         catch (StackOverflowError e) { throw e; }
         catch (ThreadDeath       e) { throw e; }
         catch (Throwable e)
         {
            outboundLog.log("CAUGHT_EXCEPTION", new Object[] {getModuleInfo(), e});
         }
      }
   }

   /**
    * This only sets the flag; the thread keeps looping until it is also interrupted.
    */
   public void setIsShutdown()
   {
         isShutdownTime = true;
   }

   public static String getModuleInfo()
   {
      return THREAD_NAME;
   }
}
