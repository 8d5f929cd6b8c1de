/*
 * Runs a background thread that takes calls, oldest first, from the shared
 * TAPIPortGroup.invalidCalls list and invalidates each one by calling connect with three null
 * arguments. Other code adds calls to that list and must call notify on the same list, or the
 * thread keeps waiting. The constructor starts the thread at once, and dispose interrupts it and
 * then waits for it to end. Failures of a single call are ignored or logged, and the loop moves on
 * to the next call. Only an interrupt or a fatal error ends the loop.
 */
package com.cisco.wf.subsystems.jtapi;

import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.log.LogLevels;

import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidPartyException;

//===========================================================================

class InvalidatorThread extends com.cisco.executor.Thread {
  /**
   * Shared by every instance and raised once per constructed thread, so the first thread is named
   * with INVALIDATOR_0_, the second with INVALIDATOR_1_, and so on.
   */
  private static int count = 0;

  //-------------------------------------------------------------------------

  InvalidatorThread() {
    super("RUN",
          ("INVALIDATOR_" + (count++) + "_"),
          TAPIPortGroup.jtapiLog,
          Integer.MAX_VALUE);
    // The thread starts as the last step of the constructor, so it is already waiting on the list
    // when the constructor returns.
    setDebugLevel(LogLevels.XDEBUG4);
    start();
  }

  //-------------------------------------------------------------------------

  public void dispose() {
    // The interrupt either makes wait throw inside run, which returns, or makes the next
    // interrupted() check fail. join then blocks until run has finished.
    interrupt();
    try {
      join();
    }
    catch (InterruptedException ex) {
      // If the calling thread is interrupted while it joins, dispose logs the event and returns
      // without waiting, so the invalidator may still be running.
      if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG))
        TAPIPortGroup.jtapiLog.debug("Cisco call invalidator '" + getName()
                                     + "' join interrupted.");
    }
  }

  //-------------------------------------------------------------------------

  /**
   * Takes calls from the invalid call list and invalidates each one
   * by connecting it with null arguments, until the thread is
   * interrupted.
   * <p/>
   *
   * @see com.cisco.executor.Thread#run
   */
  @Override public void run() {
    // interrupted() tests and clears this thread's interrupt flag, so one interrupt stops the loop
    // only once.
    while (!interrupted()) {
      CiscoCall call = null;
      // The list is both the work queue and the monitor, so producers must add and notify while
      // holding this same lock.
      synchronized (TAPIPortGroup.invalidCalls) {
        // A loop rather than an if, so that a wakeup with no element, such as a spurious one, goes
        // back to waiting instead of failing on remove.
        while (TAPIPortGroup.invalidCalls.isEmpty()) {
          try {
            TAPIPortGroup.invalidCalls.wait();
          }
          catch (InterruptedException ex) {
            // An interrupt while idle ends the thread quietly. This is the path dispose normally
            // takes.
            return;
          }
        }
        // Takes the head of the list, so calls are handled in the order they were added. The lock
        // is released before connect, so producers are not blocked while a call is being
        // invalidated.
        call = (CiscoCall) TAPIPortGroup.invalidCalls.remove(0);
      }

      try {
        if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG))
          TAPIPortGroup.jtapiLog.debug("Cisco call invalidator '" + getName()
                                       + "', invalidating call: " + call);
        call.connect(null, null, null);
      }
      catch (java.lang.OutOfMemoryError t) {
        // Fatal errors are thrown again rather than logged, and they end the thread.
        throw t;
      }
      catch (java.lang.StackOverflowError t) {
        throw t;
      }
      catch (java.lang.ThreadDeath t) {
        throw t;
      }
      catch (InvalidPartyException ex) {
      }
      catch (InvalidArgumentException ex) {
      }
      catch (Throwable t) {
        // An InterruptedException ends the loop. Any other failure is logged at debug level, and
        // the next call is then processed.
        if (!(t instanceof InterruptedException)) {
          if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG))
            TAPIPortGroup.jtapiLog
              .debug()
              .append("Cisco call invalidator '")
              .append(getName())
              .append("'")
              .append(", failed to invalidate call: ")
              .append(call)
              .append(t)
              .flush();
        }
        else
          break;
      }
    }
  }

}

//===========================================================================
