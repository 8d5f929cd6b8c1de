/*
 * Handles a failed terminal registration for a CTI port, holding the port's monitor for the whole
 * run. It turns the event's error code into a message and logs UNABLE_REGISTER_CTIPORT. Only for
 * code 11 does it register the terminal again with the port's payload set. It retries every five
 * seconds until a registration succeeds, the provider shuts down, the sleep is interrupted or the
 * count of in-service failures passes twelve.
 */
package com.cisco.wf.subsystems.jtapi;

import com.cisco.jtapi.extensions.CiscoJtapiException;
import com.cisco.jtapi.extensions.CiscoMediaTerminal;
import com.cisco.jtapi.extensions.CiscoRegistrationException;
import com.cisco.jtapi.extensions.CiscoTermRegistrationFailedEv;
import com.cisco.log.LogLevels;

import javax.telephony.Terminal;
import javax.telephony.events.TermEv;

class TAPIPortGroup$5
  implements Runnable
{
  private final TermEv termEv;
  private final TAPIPortGroup.Port.AddressCallObserver observer;

  TAPIPortGroup$5(TAPIPortGroup.Port.AddressCallObserver observer, TermEv termEv)
  {
    this.observer = observer;
    this.termEv = termEv;
  }

  public void run()
  {
    // The port lock is held across the whole retry loop, including each five-second sleep, so
    // other code that synchronizes on the same port waits until this handler finishes.
    synchronized (this.observer.port) {
      if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG))
        TAPIPortGroup.jtapiLog.debug(LogLevels.DEBUG).append(this.observer.port.toShortString()).append(" receives CiscoTermRegistrationFailedEv").flush();
      String err = null;
      boolean retry = false;
      // Codes 6, 7, 8 and 10 only set a message and do not retry. Code 9 and unlisted codes leave
      // err null, so the log entry below carries null.
      switch (((CiscoTermRegistrationFailedEv)this.termEv).getErrorCode()) {
      case 8:
        err = "Terminal was already registered with media termination type DYNAMIC";
        break;
      case 7:
        err = "Terminal was already registered with media termination type STATIC";
        break;
      case 6:
        err = "Terminal was already registered with media termination type NONE";
        break;
      case 10:
        err = "Terminal was already registered with different media capability";
        break;
      case 11:
        err = "Terminal registration has got in race condition, will try re-registering it again";
        retry = true;
      // Case 11 falls into the empty case 9, which changes nothing after retry has been set.
      case 9:
      }

      TAPIPortGroup.jtapiLog.log("UNABLE_REGISTER_CTIPORT", new Object[] { this.observer.port.snum, err });
      if (retry) {
        // i counts failed attempts made while the provider is in service; besides shutdown and
        // interruption, it is the only limit on the loop.
        int i = 0;
        Terminal term = ((CiscoTermRegistrationFailedEv)this.termEv).getTerminal();
        while (true)
          try {
            ((CiscoMediaTerminal)term).register(this.observer.port.payloadSet);
            // The loop is left normally only by this break, after register returns without
            // throwing.
            break;
          } catch (CiscoRegistrationException excp) {
            // failReason stays null unless the exception is also a CiscoJtapiException, so the
            // messages built from it below can show null.
            String failReason = null;
            if ((excp instanceof CiscoJtapiException)) {
              CiscoJtapiException jtapiExcp = (CiscoJtapiException)excp;
              failReason = new StringBuffer().append(jtapiExcp.getErrorName()).append("[0x").append(Integer.toHexString(jtapiExcp.getErrorCode())).append("]=").append(jtapiExcp.getErrorDescription()).toString();
            }

            // provider state 18: shut down, give up
            if (this.observer.port.provider.getState() == 18) {
              StringBuffer errStr = new StringBuffer("Provider is shutdown, ");
              if ((excp instanceof CiscoJtapiException))
                errStr.append(failReason);
              else {
                errStr.append(excp.getMessage());
              }

              TAPIPortGroup.jtapiLog.log("UNABLE_REGISTER_CTIPORT", new Object[] { this.observer.port.snum, errStr.toString(), excp });
              return;
            }
            // failed attempts are only counted while the provider is in service (state 16)
            if (this.observer.port.provider.getState() == 16) {
              i++;
            }
            // Example: the 13th in-service failure makes i 13 and ends the retries. Before that,
            // failures 1 to 12 each sleep 5 s, which is about one minute of waiting.
            if (i > 12) {
              TAPIPortGroup.jtapiLog.log("UNABLE_REGISTER_CTIPORT", new Object[] { this.observer.port.snum, new StringBuffer().append("exceeds retry limit, error:").append(failReason).toString(), excp });
              return;
            }
            if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
              TAPIPortGroup.jtapiLog.debug(LogLevels.DEBUG).append("Sleeping 5 secs to re-register for CTI Port: ").append(this.observer.port.snum).append(", after getting error ").append(failReason).append(excp).flush();
            }
            try
            {
              Thread.sleep(5000L);
            } catch (InterruptedException e) {
              TAPIPortGroup.jtapiLog.log("UNABLE_REGISTER_CTIPORT", new Object[] { this.observer.port.snum, "sleep interrupted", e });

              return;
            }
          }
        // Reached only through the break above, after a successful register.
        if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG))
          TAPIPortGroup.jtapiLog.debug().append("Successfully re-registered CTI Port: ").append(this.observer.port.snum).flush();
      }
    }
  }
}
