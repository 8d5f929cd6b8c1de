package com.cisco.wf.subsystems.callcontrol;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Daemon thread that runs subsystem.recoverAll every recoveryPeriod ms. A watchdog timer
 * interrupts a pass that hangs.
 */
class RecoveryThread
	extends Thread
{
	private RecoveryThread()
	{
		id = -1;
	}

	RecoveryThread(boolean now, Log recoveryLog, int recoveryPeriod, SubsystemCallControl subsystem)
	{
		id = count++;
		// With now=true the first pass runs at once, and every later pass sleeps first.
		sleep = !now;
		this.recoveryLog = recoveryLog;
		this.recoveryPeriod = recoveryPeriod;
		this.subsystem = subsystem;

		watchdog = new Timer("SIP RecoveryThread watchdog", true);
		terminateRecoveryThread = false;

		setName(subsystem.getGroupType() + " Recovery #" + id);
		setDaemon(true);
	}

	/**
	 * Blocks until run returns. Called from this thread itself, join would wait forever.
	 */
	public void dispose()
	{
		interrupt();

		try
		{
			join();
		}
		catch (InterruptedException e)
		{	/* OK! */
			if (recoveryLog.isEnabled(LogLevels.DEBUG))
				recoveryLog.debug(getName()+", join interrupted-ignoring.", e);
		}
	}

	/**
	 * Unlike dispose, this does not wait for the thread to end. isObsolete lets the owner tell the
	 * two endings apart.
	 */
	public void obsolete()
	{
		obsolete = true;
		interrupt();
	}

	public boolean isObsolete()
	{
		return obsolete;
	}

	@Override
	public void run()
	{
		RecoveryThreadWatchdog recoveryThreadWatchdog = null;

		// Define watchdog timer duration.  Note the watchdog timeout must not be
		//  greater than the recovery period for the watchdog to be meaningful
		int watchdogDuration = DEFAULT_WATCHDOG_DURATION;
		// Example: a recoveryPeriod of 3000 caps the watchdog at 3000 ms instead of 5000.
		if (watchdogDuration > recoveryPeriod)
			watchdogDuration = recoveryPeriod;

		//
		// Continue executing until we are interrupted...
		//
		while (!interrupted() && !terminateRecoveryThread)
		{
			if (sleep)
			{
				try
				{
					sleep(recoveryPeriod);
				}
				catch (InterruptedException e)
				{
					// The loop always ends on an interrupt during sleep. terminateRecoveryThread
					// is set here only when XDEBUG logging is on.
					if (recoveryLog.isEnabled(LogLevels.XDEBUG))
					{
						terminateRecoveryThread = true;
						recoveryLog.log("RECOVERY_THRD_INTERRUPTED", new Object[] { Integer.valueOf(id), e });
					}
					break;
				}
			}
			else
				sleep = true;

			// time stays 0 unless DEBUG logging is on, and it only tags the start and done log
			// lines.
			long time = 0;
			if (recoveryLog.isEnabled(LogLevels.DEBUG))
				recoveryLog.debug("Running " + getName() + '.' + (time = System.currentTimeMillis()));

			try
			{
				recoveryThreadWatchdog = null; // make sure previous watchdog is gone
				// Timer.schedule throws IllegalStateException on a cancelled timer and
				// IllegalArgumentException on a negative delay. In either case recovery still
				// runs, without a watchdog.
				recoveryThreadWatchdog = new RecoveryThreadWatchdog(this, watchdogDuration);
				if (recoveryLog.isEnabled(LogLevels.DEBUG))
					recoveryLog.debug("RecoveryThread watchdog scheduled");
			}
			catch (IllegalArgumentException e)
			{
				recoveryLog.log("RECOVERY_THRD_WATCHDOG_FAILED", new Object[] { Integer.valueOf(id), e });
			}
			catch (IllegalStateException e)
				{
						recoveryLog.log("RECOVERY_THRD_WATCHDOG_FAILED", new Object[] { Integer.valueOf(id), e });
				}
			catch (Throwable e)
			{
				recoveryLog.log("RECOVERY_THRD_EXCEPTION", new Object[] { Integer.valueOf(id), e });
			}

			try
			{
				// Actually perform recovery
				subsystem.recoverAll();
			}
			//
			// Only scream about OutOfMemory exceptions
			//
			catch (OutOfMemoryError e)
			{
				throw e;
			}
			//
			// Only scream about stack overflow exceptions
			//
			catch (StackOverflowError e)
			{
				throw e;
			}
			//
			// If we "die", pass the ThreadDeath on.
			//
			catch (ThreadDeath t)
			{
				throw t;
			}
			catch (Throwable e)
			{
				recoveryLog.log("RECOVERY_THRD_EXCEPTION", new Object[] { Integer.valueOf(id), e });
			}
			finally
			{
				// Cancel our watchdog timer
				if (recoveryThreadWatchdog != null) {
					// Cancelling in finally stops a stale watchdog from interrupting a later pass.
					recoveryThreadWatchdog.cancel();
					if (recoveryLog.isEnabled(LogLevels.DEBUG))
						recoveryLog.debug("RecoveryThread watchdog cancelled");
				}

				if (recoveryLog.isEnabled(LogLevels.DEBUG))
					recoveryLog.debug("... " + getName() + '.' + time + " done.");
			}
		}

		//
		// We've been interupted ... time to go home
		//
		watchdog.cancel();
		if (recoveryLog.isEnabled(LogLevels.DEBUG))
		{
			if (!obsolete)
				recoveryLog.debug(getName() + ", interrupted.");
			else
				recoveryLog.debug(getName() + ", obsoleted.");
		}

	}

	// ******************************************************************
	// RecoveryThreadWatchdog Inner Class
	// ******************************************************************

	/**
	 * Watchdog for Recovery Thread.  This will interrupt the Recovery
	 * Thread after a defined delay should the recovery thread become
	 * deadlocked.  The RecoveryThread monitored should schedule this
	 * watchdog and be sure to cancel the watchdog when recovery completes
	 * successfully.
	 */
	private class RecoveryThreadWatchdog extends TimerTask
	{
		private RecoveryThread monitoredThread = null;

		/**
		 * Inaccessible constructor, use alternate constructor
		 */
		protected RecoveryThreadWatchdog()
		{
			throw new IllegalStateException("invalid constructor");
		}

		/**
		 * Creating this object arms it, because scheduling happens in the constructor.
		 */
		RecoveryThreadWatchdog(RecoveryThread thread, long delay)
		{

			monitoredThread = thread;
			if (recoveryLog.isEnabled(Log.DEBUG))
				recoveryLog.debug("RecoveryThreadWatchdog created, delay=" + delay);
			// schedule watchdog timer task
			watchdog.schedule(this, delay);

		}

		//
		// Watchdog expired ... stop the monitored thread
		//
		@Override
		public void run()
		{
			if (recoveryLog.isEnabled(Log.INFO))
				recoveryLog.debug("RecoveryThreadWatchdog handling potential deadlock");
				// On expiry the monitored loop is told to stop, and initRecovery is asked to set
				// up recovery again.
				monitoredThread.terminateRecoveryThread = true;
				monitoredThread.interrupt();
			subsystem.initRecovery(); // attempt to recreate a recovery point

		}

	} // end inner class

	// Private Data
	private static int count = 0;
	private int id;
	private boolean sleep = true;
	private boolean obsolete = false;
	private Log recoveryLog = null;
	private int recoveryPeriod = 0;
	private SubsystemCallControl subsystem = null;
	private static final int DEFAULT_WATCHDOG_DURATION = 5000;
	private Timer watchdog = null;
	private boolean terminateRecoveryThread = false;

}
