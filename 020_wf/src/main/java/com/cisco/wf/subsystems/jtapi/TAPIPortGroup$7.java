/*
 * Adapts an in-call observer to the DTMFReceiver interface: injected digits go through
 * sendDtmfDigits, and a WFExecutionException is turned into a ChannelExecutionException tied to
 * the port's contact and the port.
 */
package com.cisco.wf.subsystems.jtapi;

import com.cisco.app.ApplicationException;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.dialog.DTMFReceiver;
import com.cisco.wfapi.WFExecutionException;

class TAPIPortGroup$7
  implements DTMFReceiver
{
  private final TAPIPortGroup.Port.InCallObserverImpl inCallObserver;

  TAPIPortGroup$7(TAPIPortGroup.Port.InCallObserverImpl inCallObserver)
  {
    this.inCallObserver = inCallObserver;
  }

  public void injectDTMF(String digits)
    throws ApplicationException
  {
    try
    {
      this.inCallObserver.sendDtmfDigits(digits);
    }
    catch (ChannelExecutionException e) {
      // A ChannelExecutionException passes through unchanged instead of being wrapped by the next
      // handler.
      throw e;
    } catch (WFExecutionException e) {
      throw new ChannelExecutionException(this.inCallObserver.port.getContact(), this.inCallObserver.port, e.getMessage(), e);
    }
  }
}
