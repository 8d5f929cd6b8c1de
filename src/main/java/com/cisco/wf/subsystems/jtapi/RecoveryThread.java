/*
 * Background thread that calls TAPIPortGroup.recoverAll over and over, sleeping
 * SubsystemJTAPI.recoveryPeriod between runs, until it is interrupted or marked obsolete. dispose
 * interrupts it and waits for it to end; obsolete sets the flag and interrupts it without waiting.
 */
package com.cisco.wf.subsystems.jtapi;

import com.cisco.log.LogLevels;

import java.util.Iterator;

class RecoveryThread extends com.cisco.executor.Thread
{

	private static int count = 0;

	private boolean sleep = true;
	private boolean obsolete = false;

	/**
	 * Starts itself on construction. With now set to true the first recovery runs before any
	 * sleep. Each thread's name carries the next value of count.
	 */
	RecoveryThread(boolean now)
	{
		super("RUN", "RECOVERY_"+count++ + "_",
		        TAPIPortGroup.jtapiLog, Integer.MAX_VALUE);
		setDebugLevel(LogLevels.XDEBUG4);
		sleep = ! now;
		start();
	}

	public void dispose()
	{
		interrupt();
		try
		{
			join();
		} catch (InterruptedException x)
		{
			// Thread has been interrupted, nothing much to do
			if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG))
				TAPIPortGroup.jtapiLog.debug(
				        "CTI port recovery '" + getName() + "', join interrupted."
				);
		}
	}

	public void obsolete()
	{
		obsolete = true;
		interrupt();
	}

	public boolean isObsolete()
	{
		return obsolete;
	}

	public void run()
	{
		// interrupted() clears the flag when it checks it; an interrupt that arrives during
		// recoverAll ends the loop at the next check.
		while (!interrupted() && !isObsolete())
		{
			if (sleep)
			{
				try
				{
					sleep(SubsystemJTAPI.recoveryPeriod);
				} catch (InterruptedException x)
				{
					// An interrupt during the sleep ends the loop at once, with no further
					// recovery run.
					break;
				}
			} else
			{
				sleep = true;
			}

			long time = 0;

			try
			{
				if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG))
				{
					time = System.currentTimeMillis();
					TAPIPortGroup.jtapiLog.debug(
					        "Running CTI Port recovery '" + getName() + "' @ " + time
					);
				}

				TAPIPortGroup.recoverAll();
			} catch (OutOfMemoryError x)
			{
				throw x;
			} catch (StackOverflowError x)
			{
				throw x;
			} catch (ThreadDeath x)
			{
				throw x;
			} catch (Throwable x)
			{
				TAPIPortGroup.jtapiLog.log(
				        "RECOVERY_THRD_EXCEPTION", new Object[] { getName(), x }
				);
			} finally
			{
				if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG))
					TAPIPortGroup.jtapiLog.debug(
					        "... CTI Port recovery '" + getName() + "' @ " + time + " done."
					);
				// time stays 0 when DEBUG is off, and 0 % 8 is 0, so with both XDEBUG levels on
				// the dump then runs every period.
				if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.XDEBUG5)
				        && TAPIPortGroup.jtapiLog.isEnabled(LogLevels.XDEBUG) && time % 8L == 0)
				{
					// Occasionally dump diagnostics while calls are active
					Iterator callIter = SubsystemJTAPI.getActiveCalls();
					if (callIter.hasNext())
						TAPIPortGroup.dumpDiagnosticInfo();
				}
			}
		}


		if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG))
		{
			if (! obsolete)
			{
				TAPIPortGroup.jtapiLog.debug(
				        "CTI Port recovery '" + getName() + "' interrupted."
				);
			} else
			{
				TAPIPortGroup.jtapiLog.debug(
				        "CTI Port recovery '" + getName() + "' obsoleted."
				);
			}
		}
	}
}
