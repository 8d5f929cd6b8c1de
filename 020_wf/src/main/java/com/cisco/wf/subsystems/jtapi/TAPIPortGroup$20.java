/*
 * Runnable that records a new destination number on an inbound call observer, replacing destSnum
 * and logging the new value at debug level.
 */
package com.cisco.wf.subsystems.jtapi;

import com.cisco.log.LogLevels;

class TAPIPortGroup$20 implements Runnable {
  private final String newDest;
  private final TAPIPortGroup.Port.InCallObserverImpl observer;

  TAPIPortGroup$20(TAPIPortGroup.Port.InCallObserverImpl observer, String str) {
    this.observer = observer;
    this.newDest = str;
  }

  public void run() {
    // The update happens under observer.this$1, the same lock TAPIPortGroup$19 holds while logging
    // destSnum.
    synchronized(observer.this$1) {
      observer.destSnum = newDest;
      if(TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
        TAPIPortGroup.jtapiLog.debug(
          observer.getIDs() + ", Connection to new destination CREATED, new dest: "
            + observer.destSnum);
      }
    }
  }
} /* End Runnable */
