package com.cisco.wf.dialog;

import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationInterruption;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * DtmfBuffer  Stores digits as collected from the MediaLibrary.
 * 
 *
 * <p>This shared class is concurrency safe.  Any thread may handle
 * input or clear the buffer at any time.</p>
 */
public class DtmfBuffer implements DODTMFEventListener
{
    ////////////////////////////////////////////////////////////////////////////
    // Constants
    ////////////////////////////////////////////////////////////////////////////
    
    /** Informs the caller that an interdigit timeout has occurred. */
    public static final Character TIMEOUT_EXPIRED = new Character(':');
    

    ////////////////////////////////////////////////////////////////////////////
    // Data
    ////////////////////////////////////////////////////////////////////////////

	/** Holds the DTMF digits as they are queued up.
	 *  Because this is an ArrayList concurrent updates are not thread safe,
	 *  meaning that synchronized is needed to ensure thread safety.
	 */
	private ArrayList mBuffer = new ArrayList();
	
    /** The exception that aborted or interrupted waiting for digits; it is
        rethrown to readers of the buffer.  Volatile so that the waiting
        thread sees the value after it is set by other threads.
    */
	private volatile ApplicationException reason = null;
	
	/** If true a DTMF event is pending and readers wait for it before
	 *  reading the buffer.
	 */
	private boolean pending = false;
	
	/** This is a test stub used to test the functionality of the DtmfBuffer.
	 *  The first argument is a number of seconds to wait before a timeout
	 *  occurs, the second the number of digits removed on 'r'.
	 */
	public static class Test extends Thread
	{
		/**
		 * Static, so main configures the thread before it starts. A timeout of 0 makes each read
		 * return at once when the buffer is empty.
		 */
		private static long timeout = 0;
		private static int removeCount = 0;
		private static DtmfBuffer buff = new DtmfBuffer();

		@Override
		public void run()
		{
			Character c = null;
			
			System.out.println("Initializing input thread");
			
			while (true) {
				try {
					c = buff.getDtmfDigit(timeout);
				}
				catch (ApplicationException e) {
					System.out.println("getDtmfDigit() aborted");
					System.exit(0);
				}
				
				// Compared by equals, so a typed ':' is indistinguishable from a timeout.
				if (c.equals(TIMEOUT_EXPIRED)) {
					System.out.println();
					System.out.println("Got TIMEOUT_EXPIRED in getDtmfDigit()");
					System.out.print("Enter digits: ");
				}
				else {
					System.out.println("Got character: " + c);
					
					if (c.charValue() == 'f') {
						System.out.println("Will sleep 10 seconds and then " +
								"flush buffer");
							
						try {
							sleep(10000);
						}
						catch (InterruptedException e) {
						}
						
						System.out.println();
						System.out.println("Number of digits before flush: " +
								buff.getNumDtmfDigits());
						buff.flush();
						System.out.println("Number of digits after flush: " +
								buff.getNumDtmfDigits());
						System.out.print("Enter digits: ");
					}
					else if (c.charValue() == 'r') {
						System.out.println("Will remove " + removeCount +
								" characters from the buffer");
						System.out.println("Number of digits before removal: " +
								buff.getNumDtmfDigits());
						buff.removeDtmfDigits(removeCount);
						System.out.println("Number of digits after removal: " +
								buff.getNumDtmfDigits());
					}
				}
			}
		}
		
		public static void main(String args[]) throws IOException
		{
			if (args.length > 0) {
				// Converts seconds to milliseconds: "5" gives 5000. A non-numeric argument throws
				// NumberFormatException.
				timeout = Long.parseLong(args[0])*1000;
				System.out.println("Set timeout to: " + args[0] + " seconds");
			}
			
			if (args.length > 1) {
				removeCount = Integer.parseInt(args[1]);
				System.out.println("Set removeCount to: " + removeCount);
			}
			
			System.out.println("Creating Thread");
			
			Test t = new Test();
			
			System.out.println("Starting Thread");
			t.start();
			
			BufferedReader in =
					new BufferedReader(new InputStreamReader(System.in));
			String digits;
			
			while (true) {
				System.out.print("Enter digits: ");
				digits = in.readLine();
				
				if (digits == null || digits.length() == 0) {
					System.out.println("Exiting from main()");
					System.exit(0);
				}
				else if (digits.length() == 1 && digits.charAt(0) == 'a') {
					// Stores an abort. The "a" is still passed on below, and the reader then
					// throws on its next check and exits.
					buff.handleApplicationException(
							new ApplicationException());
				}
				
				System.out.println("Passing digit(s): " + digits + 
				                   " to buffer");
				buff.handleDTMFEvent(digits);
			}
		}
	}
	

	////////////////////////////////////////////////////////////////////////////
	// Methods
	////////////////////////////////////////////////////////////////////////////
	
    /**
     * Initializes a new DtmfBuffer.  Leaving this outside the contructor allows
     * resetting the buffer.
     */
	public synchronized void init()
    {
		// The only way to clear a stored exception that is not an ApplicationInterruption.
		reason = null;
		pending = false;
	    mBuffer.clear();
    }
	
	
	/**
	 * Unsynchronized; relies on the volatile field. Only interruptions are cleared, and an abort
	 * reason stays.
	 */
	public void clearInterruption() {
		if (reason instanceof ApplicationInterruption) {
			reason = null;
		}
	}
	
	
	/**
	 * Handles an interruption.
	 */
    public synchronized void handleApplicationException(ApplicationException r)
    {
		// Don't bury an already stored exception with an interruption.
        
		if (r instanceof ApplicationInterruption &&
            reason != null)
        {
            // An interruption never replaces a stored reason, but any other exception replaces
            // whatever is stored.
            return;    
        }

		// Use the new e.
		reason = r;
        
		// All native threads should stop blocking.
		pending = false;
        
		// It is always a good policy to notify.
		notifyAll();
    }


	/**
	 * Sets whether a DTMF event is pending.
	 */
	public synchronized void pendingDTMF(boolean p)
	{
		// Setting pending to true just records it.
		//
		if (p) {
			// No notify here. Readers stay blocked in waitPending until a DTMF event,
			// pendingDTMF(false) or an exception clears it.
			this.pending = p;
		}
		// Turning pending off wakes up any reader waiting for it.
		//
		else {
			// Notifies only on a true-to-false change.
			if (this.pending) {
				this.pending = p;
				notifyAll();
			}
		}
	}


	/**
	 * Appends the string of DTMF digits passed from the MediaLibrary
	 * to the buffer.
	 */
	@Override
	public synchronized void handleDTMFEvent(String digits)
	{
		// Digits are added before pending is cleared and readers are woken, so a woken reader sees
		// them. An empty string adds nothing but still wakes readers; null throws.
		for (int i=0;i < digits.length(); ++i) {
			mBuffer.add(new Character(digits.charAt(i)));
		}
		// If we are waiting for a an event stop.
		pending = false;
        
		// It is always a good policy to notify.
		notifyAll();
	}


	/**
	 * Waits while a DTMF event is pending.
	 */
	private void waitPending()
	{
		// Looped so spurious wakeups keep waiting. wait releases the lock so writers can get in.
		// There is no timeout, so this blocks until pending is cleared.
		while (pending) {
			try {
				wait();
			}
			catch (InterruptedException e) {
			}
		}
	}


	/**
	 * Returns (and consumes) the first available DTMF digit, waiting up
	 * to the timeout for a digit to become available.
	 * Returns TIMEOUT_EXPIRED if it timed out: must be tested by the caller!
	 */
	public synchronized Character getDtmfDigit(long millisecondsTimeOut)
	throws ApplicationException
	{
		// Re-entering the synchronized overload on the same lock is allowed.
		return getDtmfDigit(true, millisecondsTimeOut);
	}


	/**
	 * Returns (and possibly consumes) the first available DTMF digit,
	 * waiting up to the timeout for a digit to become available.
	 * Returns TIMEOUT_EXPIRED if it timed out: must be tested by the caller!
	 */
	public synchronized Character getDtmfDigit(
        boolean remove, long millisecondsTimeOut)
		throws ApplicationException
	{
		// Checked again after waitPending, because handleApplicationException clears pending and
		// wakes the reader. That reader must throw rather than read.
		isInterrupted();
        
		// See if we are being blocked by the entry of an event.
		waitPending();
        
		isInterrupted();
        
		// If there is nothing there in the buffer right now and
		// the timeout is 0 we are not going to wait around.
		//
		// Notice that we do not trap the ApplicationException.  It
		// must stay current.
        
		// Wait until some digits arrive.
		//
		if (mBuffer.size() == 0 && 
            millisecondsTimeOut != 0) {
            
			long start = System.currentTimeMillis();
			long remaining = millisecondsTimeOut;
			do {
			try {
				// Waits again after any notify or spurious wakeup that adds no digits, until
				// the timeout has elapsed. A negative timeout makes wait throw
				// IllegalArgumentException.
				wait(remaining);
			}
			catch (InterruptedException e) {
				// We do not want InterruptedException to get thrown
				// because it obscures our ApplicationExceptions.
			}
			// Check to see if anything happened while waiting.
            
			isInterrupted();
			remaining = millisecondsTimeOut -
				(System.currentTimeMillis() - start);
			} while (mBuffer.size() == 0 && remaining > 0);
		}
		// Return an object to show that the timer expired when no
		// digit is available.
		//
		if (mBuffer.size() != 0) {
            
			// Consume the digits, letting the system know what
			// was entered.
			//
			if (remove) {
				return (Character) mBuffer.remove(0);
			}
			else {
				// Peek only; the digit stays first in the buffer.
				return (Character) mBuffer.get(0);
			}
		}
		else {
			return TIMEOUT_EXPIRED;
		}
	}
    
	/**
	 * Throws the stored exception if the buffer has been aborted or
	 * interrupted.
	 */
	public void isInterrupted() throws ApplicationException
	{
		// Read the value once so it can not get cleared in between.
		ApplicationException ae = reason;
		// The local copy keeps a concurrent clear from turning this into a null throw.
		if (ae != null) {
			throw ae;
		}
	}


	/**
	 * Removes n first things in the buffer.
	 */
	public synchronized void removeDtmfDigits(int count)
	{
		// Stops when the buffer empties. A count of zero or less removes nothing.
		while (count > 0 && mBuffer.size() > 0) {
			mBuffer.remove(0);            
            --count;
		}
	}


	/**
	 * Clear out the buffer.
	 */
	public synchronized void flush()
	{
		// Leaves pending and the stored exception untouched.
		mBuffer.clear();
	}


	/**
	 * Gets the number of available digits.
	 *
	 */
	public int getNumDtmfDigits()
	{
		// Unsynchronized read; the value may already be stale.
		return mBuffer.size();
	}


	/**
	 * Gets the number of available digits.
	 */
	public int size()
	{
		return mBuffer.size();
	}

}
