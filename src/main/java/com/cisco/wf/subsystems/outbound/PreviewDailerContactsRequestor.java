/*
 * Runs a thread for one CSQ that, while this node is master, asks PreviewDialer for contacts for
 * that CSQ after every timeout. Another thread can interrupt it to skip the rest of the current
 * wait, and the sleeping flag lets callers see whether it is waiting. shutdown sets the flag and
 * interrupts, which makes run return. The no-argument constructor leaves the log unset, so only
 * the two-argument constructor prepares the thread for run.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;

public class PreviewDailerContactsRequestor
                                  extends Thread
                                  implements LogLevels, Mnemonics
{
   private static final String THREAD_NAME = "OutboundContactsRequestor";

   private int  csqID   = 0;
   /**
    * Default wait in milliseconds, kept when the constructor is given a timeout of zero.
    */
   private int  timeout = 60000; // 1 min
   private boolean isShutdownTime = false;
   private Log outboundLog = null;
   /**
    * Volatile so that other threads polling isSleeping see whether this thread is inside its timed
    * wait and can be cut short.
    */
   private volatile boolean sleeping = false;


   public PreviewDailerContactsRequestor()
   {}

   public PreviewDailerContactsRequestor(int csqID, int timeout)
   {
      outboundLog = com.cisco.wf.subsystems.outbound.SubsystemOutbound.getLogObject();
      this.csqID = csqID;
      if (timeout != 0)
         this.timeout = timeout;
   }

   public void run()
   {
      isShutdownTime = false;

      while (true)
      {
         try
         {
            if (outboundLog.isEnabled(XDEBUG))
            {
               StringBuffer sb = new StringBuffer(THREAD_NAME);
               sb.append(" before sleep");
               outboundLog.debug(sb.toString());
            }
            sleeping = true;
            sleep(timeout);
            sleeping = false;
         }
         catch (InterruptedException e)
         {
            if (isShutdownTime == true)
            {
               if (outboundLog.isEnabled(XDEBUG))
               {
                  StringBuffer sb = new StringBuffer(THREAD_NAME);
                  sb.append(" interrupted due to shutdown");
                  outboundLog.debug(sb.toString());
               }
               return;
            }
            // An interrupt without shutdown only cuts the wait short, and the request below is
            // then posted at once. sleeping is cleared here because the exception skipped the
            // reset after sleep.
            outboundLog.debug("Got an interuppted exception because some agents are active");

            // Probably because some number of agents are avail
            // Just set the fact that we might have been sleeping.
            sleeping = false;
         }
         // On a non-master node the loop goes straight back to waiting without posting anything.
         if ( !(SubsystemOutbound.instance().isMaster()) )
         {
            continue;
         }

         if (outboundLog.isEnabled(DEBUG))
         {
            outboundLog.debug(THREAD_NAME+" posting OutboundGetContactsReqMsg"+
                              " for CSQID:"+csqID);
            outboundLog.debug(THREAD_NAME+": "+this);

         }
         PreviewDialer.instance()
            .postOutboundGetContactsReqMsg(csqID);
      }
   }

   public void shutdown()
   {
      if (outboundLog.isEnabled(DEBUG))
      {
         StringBuffer sb = new StringBuffer(THREAD_NAME);
         sb.append(" shutdown()");
         outboundLog.debug(sb.toString());
      }

      // The flag is set before the interrupt so that run's handler returns instead of treating the
      // wakeup as an early request.
      isShutdownTime = true;
      if (isAlive())
         interrupt();
   }
   public synchronized boolean isSleeping()
      {
        return this.sleeping;
      }
}
