/*
 * Runs a background thread that periodically writes a summary of outbound data structures to
 * OutboundMonitor.log for debugging. init opens the file, takes the campaign manager and preview
 * dialer monitors only when the subsystem is licensed, and then starts the thread. On each wake,
 * run has each monitor write to the shared writer, but only on the master node and only with DEBUG
 * logging enabled. destroy or finalize sets the shutdown flag and interrupts the thread, so run
 * closes the writer and returns; an interrupt without that flag makes run dump at once instead.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * this class is used for Outbound monitor thread. This
 * thread is used for output data structure information for debugging.
 *
 */
public final class OutboundMonitorThread extends com.cisco.executor.Thread
    implements LogLevels, Mnemonics
{
   private static final String THREAD_NAME    = "OutboundMonitorThread";

   private static final String FILE_SEPARATOR = File.separator;
   /**
    * The path is built once at class load from the UCCX_HOME environment variable, and opening it
    * with FileOutputStream truncates whatever an earlier run left there.
    */
   private static final String OUTPUT_FILENAME = java.lang.System.getenv("UCCX_HOME") +
      FILE_SEPARATOR + "log" + FILE_SEPARATOR + "MIVR" +
      FILE_SEPARATOR + "OutboundMonitor.log";
   /**
    * Lower bound in milliseconds on the dump interval; the constructor raises any shorter
    * configured value to it.
    */
   private static final long MIN_DUMP_INTERVAL = 30000;

   private static OutboundMonitorThread instance = null;
   private Log obLog = null;
   private long checkInterval;

   /**
    * run writes to this writer and closes it at shutdown; cleanup closes it only once the thread
    * is no longer alive.
    */
   private PrintWriter writer = null;
   private boolean isShutdownTime = false;

   /**
    * Both stay null when the subsystem is unlicensed, and then each pass writes only the summary
    * header line.
    */
   private DataStructureMonitor campaignMgr = null;
   private DataStructureMonitor dialer      = null;

   /**
    *  this class is singleton
    *
    */
   public static synchronized OutboundMonitorThread instance()
   {
      if (instance == null)
         instance = new OutboundMonitorThread();
      return instance;
   }

   private OutboundMonitorThread()
   {
      super(THREAD_NAME, THREAD_NAME, SubsystemOutbound.getLogObject());

      obLog = com.cisco.wf.subsystems.outbound.SubsystemOutbound.getLogObject();
      // The debug line logs the configured value before clamping, so it can show less than the
      // interval actually used: a configured 10000 runs as 30000, while 60000 is kept.
      checkInterval = SubsystemOutbound.instance().getDataStructureDumpInterval();
      if (obLog.isEnabled(DEBUG))
      {
         StringBuffer sb = new StringBuffer(THREAD_NAME);
         sb.append(" starting, checkInterval: ").append(checkInterval);
         obLog.debug(sb.toString());
      }
      if (checkInterval < MIN_DUMP_INTERVAL)
         checkInterval = MIN_DUMP_INTERVAL;
   }

   /**
    * initialize the monitor thread.
    *
    */
   public void init()
   {
      try
      {
         writer = new PrintWriter(new FileOutputStream(OUTPUT_FILENAME));
      }
      catch (IOException e)
      {
         obLog.log("CAUGHT_EXCEPTION", new Object[] {getModuleInfo(), e});
         if (obLog.isEnabled(DEBUG))
         {
            StringBuffer sb = new StringBuffer(THREAD_NAME);
            sb.append(" can't open log file ").append(OUTPUT_FILENAME).append(": ").append(e);
            obLog.debug(sb.toString());
         }
         // After a failed open the thread is never started, so run is never reached with a null
         // writer.
         return;
      }
      if (obLog.isEnabled(DEBUG))
      {
         StringBuffer sb = new StringBuffer(THREAD_NAME);
         sb.append(" opened log file ").append(OUTPUT_FILENAME);
         obLog.debug(sb.toString());
      }

      if (SubsystemOutbound.instance().isLicensed())
      {
         campaignMgr  = CampaignMgr.instance();
         dialer       = PreviewDialer.instance();
      }

      // This must be last!
      start();
   }

   /**
    * the run method.
    *
    */
   public void run()
   {
      Date date = new Date();
      writer.println(date + ": OutboundMonitor thread starting");
      writer.flush();

      while (true)
      {
         try
         {
            // An interrupt ends the wait early: with isShutdownTime set, the writer is closed and
            // run returns; otherwise the dump below runs at once instead of waiting out the
            // interval.
            sleep(checkInterval);
         }
         catch (InterruptedException e)
         {
            date = new Date();
            if (isShutdownTime)
            {
               writer.println(date + " : interrupted, must be time to exit. " + e);
               writer.close();
               return;
            }
            writer.println(date + " : interrupted, analyze data structures now." + e);
         }

         // Non-master nodes keep looping without writing, so they begin dumping if they later
         // become master.
         if ( !(SubsystemOutbound.instance().isMaster()) )
         {
            continue;
         }
         // The DEBUG level is read again on every pass, so turning it on at runtime starts the
         // dumps without a restart.
         if (obLog.isEnabled(DEBUG))
         {
            date = new Date();
            writer.println(date + ": Data structures summary");
            // Fatal errors are rethrown and end the thread, while any other throwable from a
            // monitor is logged and the loop continues; the finally flush still pushes out partial
            // output.
            try
            {
               if (campaignMgr != null)
                  campaignMgr.checkData(writer);
               if (dialer != null)
                  dialer.checkData(writer);
            }
            catch (OutOfMemoryError  e) { throw e; }
            catch (StackOverflowError e) { throw e; }
            catch (ThreadDeath       e) { throw e; }
            catch (Throwable e)
            {
               obLog.log("CAUGHT_EXCEPTION", new Object[] {getModuleInfo(), e});
               if (obLog.isEnabled(DEBUG))
               {
                  StringBuffer sb = new StringBuffer(THREAD_NAME);
                  sb.append("Problem writing output: ").append(e);
                  obLog.debug(sb.toString());
               }
            }
            finally
            {
               writer.flush();
            }
         }
      }
   }

   /**
    * at exit time, do some cleanup.
    *
    */
   public void destroy()
   {
      cleanup();
   }

   private void cleanup()
   {
      // The flag has to be set before the interrupt so that run treats the wakeup as shutdown
      // rather than as a request to dump.
      isShutdownTime = true;
      if (this.isAlive())
      {
         interrupt();
         try
         {
            // Waits at most 1 s; if run has not finished by then it closes the writer itself on exit.
            join(1000);
         }
         catch (Exception e)
         {
            if (obLog.isEnabled(DEBUG))
               obLog.debug("OutboundMonitorThread: Error during cleanup: " + e);
         }
      }

      // The writer is closed here only when the thread has ended, so it is never closed under a
      // run that may still be writing.
      if (writer != null && !this.isAlive())
      {
         writer.flush();
         writer.close();
         writer = null;
      }


      campaignMgr  = null;
      dialer       = null;
   }

   /**
    * get the outbound monitor thread module information.
    *
    * @return the string of OutboundMonitorThread
    */
   public static String getModuleInfo()
   {
      return THREAD_NAME;
   }

   public void finalize() throws Throwable
   {
      super.finalize();
      cleanup();
   }

}
