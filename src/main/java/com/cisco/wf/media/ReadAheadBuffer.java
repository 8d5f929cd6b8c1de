/*
 * A fixed-size byte buffer handed between a producer thread that fills it and a consumer that
 * drains it, coordinated through this object's monitor. The producer fills it from the stream with
 * writeToBuffer or copies bytes in with setData. Both require the buffer to be empty, set
 * bufferFull and wake waiters. readFromBuffer and skip wait until bufferFull is set, then take
 * bytes. Taking the last byte clears bufferFull and notifies, so a producer blocked in
 * waitForEmpty can refill. Clearing inUse through close or reset makes the fill methods return
 * negative codes and ends the waits; start turns it back on.
 */
package com.cisco.wf.media;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;

public class ReadAheadBuffer implements LogLevels, Mnemonics
{

	static int		total			= 0;
	/**
	 * Holds the given name plus the creating thread's name, e.g. "rab" made on thread "main"
	 * becomes "rab@main".
	 */
	String			name			= null;
	Log   traceLog  = null;
	byte[]			buffer			= null;
	int							bufferSize		= 0;
	/**
	 * Count of filled bytes not yet consumed; readPosition is the index of the next byte to hand
	 * out.
	 */
	int							bytesInBuffer	= 0;
	int							readPosition	= 0;
	DoubleBufferStream			inputStream		= null;
	boolean			endOfFile		= false;
	/**
	 * Set when a fill completes and cleared only when the consumer takes the last bytes; the wait
	 * loops test this flag, not bytesInBuffer.
	 */
	boolean			bufferFull		= false;
	/**
	 * Cleared by close and reset; every wait loop re-checks it on its timeout, so waiters notice
	 * it even without a notify.
	 */
	boolean			inUse			= false;
	boolean			resetCalled		= false;

	public ReadAheadBuffer(String aName, DoubleBufferStream stream, int bufSize)
	{

		name = aName + "@" + Thread.currentThread().getName();
		buffer = new byte[bufSize];
		bufferSize = bufSize;
		inputStream = stream;
		traceLog = RTPStreamManager.getTracingLog();
		inUse = true;
		init();
	}

	public int getCapacity()
	{
		return bufferSize;
	}

	public synchronized int getSize()
	{
		return bytesInBuffer;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Returns -11 when the buffer is not in use and -22 after end of file. It throws if unread
	 * bytes remain.
	 */
	public synchronized int setData(byte[] data, int length) throws Exception
	{
		if (!inUse)
			return -11;

		if (endOfFile)
			return -22;

		if (bytesInBuffer != 0) {
			throw new Exception("RAB.setData() called when buffer is not empty");
		}

		readPosition = 0;
		bytesInBuffer = 0;
		System.arraycopy(data, 0, buffer, 0, length);
		bufferFull = true;
		// Waiters cannot resume until this synchronized method returns, so they still see the
		// final bytesInBuffer.
		this.notifyAll();
		bytesInBuffer = length;
		return length;
	}
	
	/**
	 * Reads repeatedly until the buffer is full or the stream returns a negative count. For
	 * example, with capacity 1000 and reads of 400, 400 and -1, it returns 800 and sets endOfFile,
	 * so later calls return -1.
	 */
	public synchronized int writeToBuffer() throws Exception
	{

		if (!inUse)
			return -1;

		if (endOfFile)
			return -1;

		if (bytesInBuffer != 0) {
			throw new Exception(
					"RAB.writeToBuffer() called when buffer is not empty");
		}

		readPosition = 0;
		bytesInBuffer = 0;
		int bytesRead = 0;
		int count = 0;
		
		do {
			// Checked on each pass, so a close from another thread stops filling between reads.
			if (!inUse)
				return -1;

			count = inputStream.read(buffer, bytesRead, bufferSize - bytesRead);
			if (count < 0) {
				endOfFile = true;
				break;
			} else {
				bytesRead += count;
			}
		} while (bytesRead < bufferSize);

		bufferFull = true;

		if(traceLog.isEnabled(DEBUG))
			traceLog.debug("[" + Thread.currentThread().getName() + "] writeToBuffer, name=" + name
					+ ", size=" + bytesRead);

		this.notifyAll();
		bytesInBuffer = bytesRead;
		return bytesRead;
	}

	/**
	 * Reads numBytes or fewer. When the request covers all remaining bytes, it takes only those,
	 * e.g. 800 left and 1000 asked gives 800. It then sets eob, copies endOfFile into eof and
	 * clears bufferFull. The flags are written only in that case, so callers must preset them.
	 */
	public synchronized int readFromBuffer(byte[] buf, int numBytes,
			boolean[] eof, boolean[] eob)
	{

		try {
			// The timed wait lets a close, which does not notify, end the wait within 100 ms. An
			// interrupt simply proceeds with the current contents.
			while (!bufferFull && inUse)
				this.wait(100);
		} catch (InterruptedException e) {
		}

		if (bytesInBuffer <= numBytes) {
			numBytes = bytesInBuffer;
			eof[0] = endOfFile;
			eob[0] = true;
			bufferFull = false;
		}

		System.arraycopy(buffer, readPosition, buf, 0, numBytes);
		readPosition += numBytes;
		bytesInBuffer -= numBytes;
		// Wakes a producer waiting in waitForEmpty only once the buffer is drained.
		if (eob[0])
			this.notifyAll();

		return numBytes;

	}

	public void close()
	{
		inUse = false;
	}

	/**
	 * Blocks the producer until the consumer has drained the buffer or it is no longer in use,
	 * polling every 250 ms.
	 */
	public synchronized void waitForEmpty()
	{
		try {
			while (inUse && bufferFull) {
				this.wait(250);
			}
		} catch (InterruptedException e) {

		} finally {
			if(traceLog.isEnabled(DEBUG))
				traceLog.debug("["+Thread.currentThread().getName()+"] waitForEmpty: wait for consumer to clean double buffer.");
		}
	}

	/**
	 * Works like readFromBuffer but moves readPosition without copying. With 300 bytes left,
	 * skipping 500 returns 300 and sets eob.
	 */
	public synchronized long skip(long numBytes, boolean[] eof, boolean[] eob)
	{

		long bytesSkipped = 0;

		try {
			while (!bufferFull && inUse)
				this.wait(100);
		} catch (InterruptedException e) {
		}

		if (bytesInBuffer <= numBytes) {
			if(traceLog.isEnabled(DEBUG))
				traceLog.debug("ReadAheadBuffer: Not enough bytes to skip in buffer skipping to the end of the buffer ");
			bytesSkipped = bytesInBuffer;
			eof[0] = endOfFile;
			eob[0] = true;
			bufferFull = false;
			readPosition += bytesInBuffer;
			bytesInBuffer = 0;
			this.notifyAll();
		} else {
			bytesSkipped = numBytes;
			readPosition += numBytes;
			bytesInBuffer -= numBytes;
			if(traceLog.isEnabled(DEBUG))
				traceLog.debug("ReadAhead Buffer: skipping  " + numBytes + " bytes");
		}

		return bytesSkipped;

	}

	/**
	 * Deactivates and empties the buffer and records the reset; start re-enables it.
	 */
	public synchronized void reset()
	{
		inUse = false;
		init();
		resetCalled=true;
	}
	
	public synchronized void start()
	{
		init();
		inUse = true;
		resetCalled=false;
	}

	/**
	 * Clears counters and end/full flags but leaves inUse and the array contents alone.
	 */
	public synchronized void init()
	{
		bytesInBuffer = 0;
		readPosition = 0;
		endOfFile = false;
		bufferFull = false;
	}

	public boolean hasResetBeenCalled()
	{
		return resetCalled;
	}

}
