/*
 * Runnable that applies an address service event to the port or route watched by a
 * ServiceAddressObserver. Event 1073750018 sets a Port to Channel.IDLE or a Route to state 1, and
 * event 1073750019 sets a Port to Channel.OUT_OF_SERVICE or a Route to state 3. A route going down
 * with cause 1002 takes part in a group-wide rehoming pass. The first such event snapshots all
 * route keys and schedules TAPIPortGroup$29 as a deadline, and each such event removes its own
 * snum, cancelling the deadline once the set is empty.
 */
package com.cisco.wf.subsystems.jtapi;

import EDU.oswego.cs.dl.util.concurrent.ClockDaemon;

import com.cisco.channel.Channel;
import com.cisco.log.LogLevels;

import javax.telephony.events.AddrEv;

class TAPIPortGroup$28 implements Runnable {
  private final AddrEv addrEv;
  final TAPIPortGroup.ServiceAddressObserver observer;

  TAPIPortGroup$28(TAPIPortGroup.ServiceAddressObserver observer, final AddrEv __addrEv) {
    this.observer = observer;
    this.addrEv = __addrEv;
  }

  public void run() {
    if ((addrEv.getID() == 1073750018)) {
      // address came into service
      if (observer.port_route instanceof TAPIPortGroup.Port) {
        TAPIPortGroup.jtapiLog.log("CTI_ADDRESS_EVENT", new Object[] {"CiscoAddrInService",
                                                                      ((TAPIPortGroup.Port) observer.port_route).toShortString()});
        ((TAPIPortGroup.Port) observer.port_route).setServiceState(Channel.IDLE);
      } else if (observer.port_route instanceof TAPIPortGroup.Route) {
        TAPIPortGroup.jtapiLog.log("CTI_ADDRESS_EVENT", new Object[] {"CiscoAddrInService",
                                                                      ((TAPIPortGroup.Route) observer.port_route).toString()});
        ((TAPIPortGroup.Route) observer.port_route).setServiceState(1);
      }
    } else if ((addrEv.getID() == 1073750019)) {
      // address went out of service
      int cause = addrEv.getCause();
      // The cause is logged for both ports and routes, but only routes act on it.
      if (observer.port_route instanceof TAPIPortGroup.Port) {
        TAPIPortGroup.jtapiLog.log("CTI_ADDRESS_EVENT", new Object[] {"CiscoAddrOutOfService,cause=" + cause,
                                                                      ((TAPIPortGroup.Port) observer.port_route).toShortString()});
        ((TAPIPortGroup.Port) observer.port_route).setServiceState(Channel.OUT_OF_SERVICE);
      } else if (observer.port_route instanceof TAPIPortGroup.Route) {
        TAPIPortGroup.Route oosRoute = (TAPIPortGroup.Route) observer.port_route;
        TAPIPortGroup.jtapiLog.log("CTI_ADDRESS_EVENT", new Object[] {"CiscoAddrOutOfService,cause=" + cause,
                                                                      oosRoute.toString()});
        oosRoute.setServiceState(3);
        if (cause == 1002) {
          TAPIPortGroup portGroup = observer.this$0;
          // The rehoming flag, the route set and rehomingTimerId are all changed under this lock,
          // and TAPIPortGroup$29 takes the same lock, so its expiry cannot interleave with these
          // updates.
          synchronized (portGroup.rehomingRoutes) {
            // Only a cause-1002 event arriving while no pass is active starts a new pass; later
            // events go straight to removal.
            if (!portGroup.rehoming) {
              portGroup.rehoming = true;
              portGroup.rehomingRoutes.clear();
              portGroup.rehomingRoutes.addAll(portGroup.routes.keySet());
              // For example, 25 routes give 25/10+1 = 3, so a 180000 ms timer; 9 routes give one
              // minute and 10 routes give two.
              int numRehomingRoutes = portGroup.rehomingRoutes.size();
              if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG))
                TAPIPortGroup.jtapiLog.debug("Starting "
                            + (numRehomingRoutes / 10 + 1)
                            + " min timer for the rehoming of "
                            + numRehomingRoutes
                            + " routes");
              // one minute per started block of ten routes
              portGroup.rehomingTimerId = TAPIPortGroup.clockDaemon.executeAfterDelay(
                  (numRehomingRoutes / 10 + 1) * 60000,
                  new TAPIPortGroup$29(this));
            }
            // This is also true right after a pass starts, so the route that started it is removed
            // at once.
            if (portGroup.rehoming) {
              if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG))
                TAPIPortGroup.jtapiLog.debug(oosRoute
                            + " has rehomed - #"
                            + portGroup.rehomingRoutes.size());
              // Removing a snum that is not in the set leaves the set unchanged.
              portGroup.rehomingRoutes.remove(oosRoute.snum);
              if (portGroup.rehomingRoutes.isEmpty()) {
                // Cancelling the timer and clearing rehoming ends the pass, so the next cause-1002
                // event takes a fresh snapshot.
                ClockDaemon.cancel(portGroup.rehomingTimerId);
                portGroup.rehomingTimerId = null;
                if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG))
                  TAPIPortGroup.jtapiLog.debug("All of RPs have rehomed successfully before timer expires");
                portGroup.rehoming = false;
              }
            }
          }
        }
      }
    }
  }
} /* End Runnable */
