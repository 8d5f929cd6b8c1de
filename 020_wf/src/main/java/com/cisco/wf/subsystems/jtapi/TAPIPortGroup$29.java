/*
 * Runnable that TAPIPortGroup$28 schedules as the rehoming deadline. Holding the rehomingRoutes
 * lock, it ends the pass and detaches the call and address observers from each route still
 * waiting. It then sleeps ten seconds, reattaches those observers to force rehoming, and empties
 * the set.
 */
package com.cisco.wf.subsystems.jtapi;

import com.cisco.log.LogLevels;

import java.util.Iterator;

class TAPIPortGroup$29 implements Runnable {
  private final TAPIPortGroup$28 parent;

  TAPIPortGroup$29(TAPIPortGroup$28 parent) {
    this.parent = parent;
  }

    public void run() {
      TAPIPortGroup portGroup = parent.observer.this$0;
      synchronized (portGroup.rehomingRoutes) {
        portGroup.rehoming = false;
        StringBuffer rehomeFailed = new StringBuffer();
        TAPIPortGroup.InboundRoute failRoute;
        // detach observers from routes that did not rehome in time
        for (Iterator ii = portGroup.rehomingRoutes.iterator(); ii.hasNext();) {
          // A key with no route in routes is dropped from the set here.
          failRoute = (TAPIPortGroup.InboundRoute) portGroup.routes.get(ii.next());
          if (failRoute != null) {
            try {
              failRoute.address.removeCallObserver(failRoute.routeObs);
              failRoute.address.removeObserver(failRoute.addrObs);
            } catch (Exception e) {
              // A failed removal is only logged; the route is still listed as failed and is
              // re-registered below.
              TAPIPortGroup.jtapiLog.log("CTIRP_REMOVE_OBSERVER", new Object[] {"Rehoming " + failRoute.snum, e});
            }
            rehomeFailed.append(failRoute + " ");
          } else
            ii.remove();
        }
        if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG))
          TAPIPortGroup.jtapiLog.debug("Rehoming timer has expired - fail to rehome: "
                      + rehomeFailed
                      + ", will be forced to rehome");
        try {
          // The sleep keeps the rehomingRoutes lock, so TAPIPortGroup$28's rehoming work waits out
          // the full pause. Any exception, such as an interrupt, just ends the pause early.
          Thread.sleep(10000);
        } catch (Exception e) {
        }
        // re-register observers to force the rehoming
        for (Iterator ii = portGroup.rehomingRoutes.iterator(); ii.hasNext();) {
          failRoute = (TAPIPortGroup.InboundRoute) portGroup.routes.get(ii.next());
          if (failRoute != null) {
            try {
              failRoute.address.addCallObserver(failRoute.routeObs);
              failRoute.address.addObserver(failRoute.addrObs);
            } catch (Exception e) {
              TAPIPortGroup.jtapiLog.log("UNABLE_REGISTER_CALLBACK", new Object[] {"Rehoming " + failRoute.snum, e});
            }
          }
        }
        // Emptying the set while rehoming is false leaves no pass in progress for the next
        // cause-1002 event.
        portGroup.rehomingRoutes.clear();
      }
  }
} /* End Runnable */
