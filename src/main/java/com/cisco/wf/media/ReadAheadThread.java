/*
 * A producer thread that alternates between two ReadAheadBuffers. It first spins until one is
 * empty and fills it with writeToBuffer. It then switches to the other buffer and waits for the
 * consumer to drain it before filling it. It stops when a fill returns less than full capacity or
 * when shutdown clears inUse.
 */
package com.cisco.wf.media;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;

public class ReadAheadThread extends Thread implements LogLevels, Mnemonics
{
	 
	protected Integer mutex;
	protected ReadAheadBuffer	buffer1		= null;
	protected ReadAheadBuffer	buffer2		= null;
	protected ReadAheadBuffer	buffer		= null;
	/**
	 * 0 means no buffer chosen yet; 1 or 2 tells which of buffer1 or buffer2 the field buffer
	 * points to.
	 */
	protected int				bufferToFill= 0;
	/**
	 * Volatile because shutdown runs on another thread while these loops poll it.
	 */
	protected volatile boolean	inUse		= true;
	protected boolean			threadQuit	= false;
	protected Log				traceLog	= null;
	private static int			instanceNo	= 0;

	public ReadAheadThread(ReadAheadBuffer b1, ReadAheadBuffer b2, String name)
	{
		// The static counter makes names unique, e.g. "reader-0", then "reader-1".
		super.setName(name+"-"+instanceNo++);
		buffer1 = b1;
		buffer2 = b2;
		traceLog = RTPStreamManager.getTracingLog();
	}

	public void run()
	{
		while (bufferToFill == 0  && inUse) {
			if (buffer1.getSize() == 0) {
				bufferToFill = 1;
				buffer = buffer1;
			} else if (buffer2.getSize() == 0) {
				bufferToFill = 2;
				buffer = buffer2;
			}
		}

		while (inUse) {

			int bytesWritten = 0;
			try {
				// Errors propagate. Any other failure is logged and leaves bytesWritten at 0,
				// which ends the thread in the check below.
				bytesWritten = buffer.writeToBuffer();
			} catch (Error error) {
				throw error;
			} catch (Throwable t) {
				traceLog.log("PROBLEM_FILL_BUFFER", new Object[]{"while playing prompt/recording name",t});
			}
			// A short or negative count means end of stream or a closed buffer. Any partial data
			// stays for the consumer.
			if (bytesWritten < buffer.getCapacity()) {
				if(traceLog.isEnabled(DEBUG))
					traceLog.debug("[" + super.getName() + "] ReadAheadThread terminated.");
				return;
			}

			// After switching, the following loop keeps the other buffer from being overwritten
			// while it still holds unread bytes.
			if (bufferToFill == 1) {
				bufferToFill = 2;
				buffer = buffer2;
			} else {
				bufferToFill = 1;
				buffer = buffer1;
			}

			// bytesWritten is not in use any more
			while (inUse && (bytesWritten = buffer.getSize()) > 0)
				buffer.waitForEmpty();
		}

		if(traceLog.isEnabled(DEBUG))
			traceLog.debug("[" + super.getName() + "] ReadAheadThread terminated.");
	}
	
	/**
	 * Only clears the flag; a fill blocked in the stream's read finishes before the loop sees it.
	 */
	public void shutdown()
	{
		if(traceLog.isEnabled(DEBUG))
			traceLog.debug(super.getName() + " in RAT.shutdown().");
		inUse = false;
	}
}
