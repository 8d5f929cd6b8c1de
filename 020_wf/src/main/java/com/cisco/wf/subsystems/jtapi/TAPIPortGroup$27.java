/*
 * Runnable run when a call's accept timer expires. At debug level it lists the port address's
 * connections, and at XDEBUG5 it logs the call's per-stage timings and their sum. It then clears
 * the call's timerId and recovers the port with safeRecover, falling back to recover if that is
 * interrupted.
 */
package com.cisco.wf.subsystems.jtapi;

import com.cisco.log.LogLevels;

import javax.telephony.Connection;

class TAPIPortGroup$27 implements Runnable {
  private final TAPIPortGroup.Port port;
  private final TAPIPortGroup.CallImpl call;

  TAPIPortGroup$27(TAPIPortGroup.CallImpl call, TAPIPortGroup.Port port) {
    this.call = call;
    this.port = port;
  }

  public void run() {
    if(TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
      TAPIPortGroup.jtapiLog.debug("Call accept timer expired, " + call);
      Connection[] conns = port.address.getConnections();
      // getConnections may return null, which is logged as 0 connections rather than dereferenced.
      if(conns != null) {
        TAPIPortGroup.jtapiLog.debug(port.toShortString() + " has " + conns.length +
                                      " connection");
        for(int ii = 0; ii < conns.length; ++ii) {
          TAPIPortGroup.jtapiLog.debug(" Conn[" + ii + "]: " + conns[ii].toString());
        }
      } else {
        TAPIPortGroup.jtapiLog.debug(port.toShortString() + " has 0 connection");
      }
    }
    if(TAPIPortGroup.jtapiLog.isEnabled(LogLevels.XDEBUG5)) {
      call.getGetIdleChannelTime();
      long selectRouteTime = call.getSelectRouteTime();
      long connRedirectTime = call.getConnRedirectTime();
      long connAcceptTime = call.getConnAcceptTime();

      // The total adds five stage times. For example, 2300+100+50+200+1000 gives 3650 ms, and
      // since selectRoute exceeds 2200 the log line adds the over-2200 note.
      long totalTime = selectRouteTime + connRedirectTime +
        call.connOfferedTime + connAcceptTime +
        call.connRingingTime;

      TAPIPortGroup.jtapiLog.debug(LogLevels.XDEBUG5).append("CallID:").append(call.getId()).
        append(" MediaId:").append(call.getImplId()).
        append(", call accept timer expired,").
        append("[selectRoute:").append(selectRouteTime).append("]+").
        append("[conn.redirect:").append(connRedirectTime).append("]+").
        append("[offered:").append( (call.connOfferedTime)).append("]+").
        append("[conn.accept:").append(connAcceptTime).append("]+").
        append("[ringing:").append(call.connRingingTime).append("]=").
        append(totalTime).
        append( (selectRouteTime > 2200) ? " ms, selectRoute over 2200 ms" :
               " ms").flush();
    }
    // timerId is set to null before recovery begins.
    call.timerId = null;
    try {
      // If safeRecover(true) is interrupted, the catch logs RECOVERY_INTERRUPTED with the port
      // number and calls recover(true), so a recovery is attempted either way.
      port.safeRecover(true);
    } catch(InterruptedException e) {
      TAPIPortGroup.jtapiLog.log("RECOVERY_INTERRUPTED",
                                  new Object[]{port.getNumberStr(), e});
      port.recover(true);
    }
  }
} /* End Runnable */
