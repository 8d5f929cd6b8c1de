/*
 * Runnable that, when run, passes the held in-call observer and reason code to the static
 * updateResumedCIMforTransfer.
 */
package com.cisco.wf.subsystems.jtapi;

class TAPIPortGroup$9
  implements Runnable
{
  private final int reason;
  private final TAPIPortGroup.Port.InCallObserverImpl inCallObserver;

  TAPIPortGroup$9(TAPIPortGroup.Port.InCallObserverImpl inCallObserver, int reason)
  {
    this.inCallObserver = inCallObserver;
    this.reason = reason;
  }

  public void run()
  {
    TAPIPortGroup.Port.InCallObserverImpl.updateResumedCIMforTransfer(this.inCallObserver, this.reason);
  }
}
