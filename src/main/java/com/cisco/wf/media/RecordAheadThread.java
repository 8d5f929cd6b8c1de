/*
 * A push-driven recording variant of the read-ahead thread. run only hosts the datagram stream's
 * event loop. sendMoreData copies each supplied chunk into the current buffer with setData. It
 * then switches buffers, waits for the other one to drain and sets lastChunkDone. shutdown
 * requests more driver data and waits up to three 300 ms sleeps for lastChunkDone. It then clears
 * inUse and mutes the stream, and reset re-arms the thread for another recording.
 */
package com.cisco.wf.media;

public class RecordAheadThread extends ReadAheadThread
{
	DoubleBufferDatagramInputStream	dbInputStream;
	/**
	 * Written by the thread calling sendMoreData and polled by shutdown, hence volatile.
	 */
	volatile boolean	lastChunkDone;

	public RecordAheadThread(ReadAheadBuffer b1, ReadAheadBuffer b2,
			String name, DoubleBufferDatagramInputStream inputStream)
	{
		super(b1, b2, name);
		lastChunkDone = false;
		dbInputStream = inputStream;
	}

	/**
	 * The thread stays inside startEventLoop until it returns. A failure is logged and rethrown as
	 * an Error so the thread dies.
	 */
	public void run()
	{

		traceLog.debug(">.>.>.> Start driver user stream and event loop");
		try {
			dbInputStream.startEventLoop();
		} catch (Exception e) {
			traceLog.log("start driver user stream and event loop failed",
					new Object[] { e });
			// make sure there is some notification in the error path
			throw new Error(e.getMessage());
		}
		traceLog.debug(">.>.>.> Stop driver user stream and event loop");

	}

	/**
	 * Chunks are dropped until the stream reports that recording has started. A buffer is chosen
	 * only while bufferToFill is 0; after that, calls alternate between the two.
	 */
	public void sendMoreData(byte[] buf, int bytesRead)
	{
		// if recording has started,
		// pick up one buffer

	    if(!dbInputStream.doStartRecording()) {
	      traceLog.debug("========= do NOT StartRecording");
	      return;
	    }
		// Spins without a sleep or inUse check until one buffer is empty.
		while (bufferToFill == 0) {
			if (buffer1.getSize() == 0) {
				bufferToFill = 1;
				buffer = buffer1;
			} else if (buffer2.getSize() == 0) {
				bufferToFill = 2;
				buffer = buffer2;
			}
		}

		int bytesWritten = 0;
		try {
			// Negative codes from setData for a closed or finished buffer are kept only until the
			// reuse below.
			bytesWritten = buffer.setData(buf, bytesRead);
		} catch (Error error) {
			throw error;
		} catch (Throwable t) {
			traceLog.log("PROBLEM_FILL_BUFFER", new Object[] { "while playing prompt/recording name",t});
		}

		if (bufferToFill == 1) {
			bufferToFill = 2;
			buffer = buffer2;
		} else {
			bufferToFill = 1;
			buffer = buffer1;
		}

		// bytesWritten is not in use any more
		bytesWritten = buffer.getSize();
		if (bytesWritten > 0) {
			// this is for record
			buffer.waitForEmpty();
		}
		// Marks that a chunk has been fully handed over; shutdown waits for this.
		lastChunkDone = true;
	}

	/**
	 * Does not touch the buffers; setting bufferToFill to 0 makes the next chunk pick an empty
	 * buffer again.
	 */
	public void reset()
	{
		inUse = true;
		lastChunkDone = false;
		bufferToFill = 0;
	}

	public void shutdown()
	{
		if(traceLog.isEnabled(DEBUG)) {
			traceLog.debug(super.getName() + " in RecordAheadThread.shutdown().");
		}
		lastChunkDone = false;

	    // request more data from the driver
		dbInputStream.getDataFromDriver();
		int  count = 0;

		// At most three 300 ms sleeps, about 900 ms; an interrupt also counts as one attempt.
		while(!lastChunkDone && (count < 3)) {
			if(traceLog.isEnabled(DEBUG))
				traceLog.debug("[" + super.getName() + "] wait for last chunk of data in shut down. " + lastChunkDone);
			try {
				sleep(300); // 300 millisecond.
				count ++;
			} catch(InterruptedException e) {
				count ++;
			} catch(Throwable e) {
				count ++;
				throw e;
			}
		}

		// Muting after the wait lets the last requested chunk arrive first.
		inUse = false;
		dbInputStream.mute(true);
	}
}
