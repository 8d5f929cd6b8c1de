/*
 * Decides, inside the port's monitor, whether an offered connection on a CTI port is rejected,
 * ignored or accepted. The call's last redirected address names the CTI route point. An offer with
 * no redirected address, or a redirected offer when the port has no pending call, is rejected. The
 * first surviving offer marks the port call as offered, so later duplicate offers are ignored.
 * Then the route table decides: an unknown route, a port not active for the route, or a refusal by
 * the route each rejects the call and records a rejection reason on the port call; otherwise
 * observer.accept takes the call.
 */
package com.cisco.wf.subsystems.jtapi;

import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoCallEv;
import com.cisco.jtapi.extensions.CiscoCallID;
import com.cisco.log.LogLevels;

import javax.telephony.Address;
import javax.telephony.callcontrol.CallControlCall;
import javax.telephony.callcontrol.CallControlConnection;

class TAPIPortGroup$6
  implements Runnable
{
  private final CallControlConnection connection;
  private final CiscoCallEv callEv;
  private final TAPIPortGroup.Port.AddressCallObserver observer;

  TAPIPortGroup$6(TAPIPortGroup.Port.AddressCallObserver observer, CallControlConnection connection, CiscoCallEv callEv)
  {
    this.observer = observer;
    this.connection = connection;
    this.callEv = callEv;
  }

  public void run()
  {
    synchronized (this.observer.port) {
      // origCallId is only used in log lines; "?" marks a port that has no current call.
      String origCallId;
      if (this.observer.port.call != null)
        origCallId = String.valueOf(this.observer.port.call.getId());
      else {
        origCallId = "?";
      }

      CiscoCall call = (CiscoCall)this.connection.getCall();
      CiscoCallID callID = call.getCallID();
      Address trpAddr = ((CallControlCall)call).getLastRedirectedAddress();
      if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG))
        TAPIPortGroup.jtapiLog.debug().append("CallID: ").append(origCallId).append(", MediaID: ").append(callID).append(" CallCtlConnOfferedEv received for CTI Port: ").append(this.connection.getAddress().getName()).append(", lastRedirectedAddress: ").append(trpAddr != null ? trpAddr.getName() : null).flush();

      // A redirected offer that arrives while the port holds no call is logged as an aborted
      // active call and rejected without changing any port state.
      if ((this.observer.port.call == null) && (trpAddr != null)) {
        TAPIPortGroup.jtapiLog.log("ACTIVE_CALL_ABORTED", new Object[] { origCallId, callID, this.observer.port.snum });

        this.observer.reject(call, this.connection);
        return;
      }
      // port.call can be null here only when trpAddr is also null, which is why the rejected(12)
      // call is guarded.
      if (trpAddr == null) {
        TAPIPortGroup.jtapiLog.log("NULL_LAST_REDIRECTED_ADDR", new Object[] { origCallId, callID, this.observer.port.snum });

        this.observer.reject(call, this.connection);
        if (this.observer.port.call != null)
          this.observer.port.call.rejected(12);
        return;
      }
      // Past the two checks above, both port.call and trpAddr are non-null, so the lines below use
      // them without checks.
      if ((this.observer.port.call != null) && (this.observer.port.call.isConnOfferedAlready()))
      {
        if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
          TAPIPortGroup.jtapiLog.debug().append("CallID: ").append(origCallId).append(", MediaID: ").append(callID).append(" ignoring CallCtlConnOfferedEv, since it has been accepted").append(this.observer.port.inCallObs != null ? this.observer.port.inCallObs.ciscoConsultCall != null ? new StringBuffer().append(" on ").append(this.observer.port.inCallObs.ciscoConsultCall.getCallID()).toString() : "" : "").flush();
        }

        return;
      }
      // The flag is set before the route checks, so a second offer for the same port call is
      // ignored by the check above even when this one ends in rejection.
      this.observer.port.call.setConnOfferedAlready(true);
      String routeAddr = trpAddr.getName();
      // The route is looked up by the name of the last redirected address, the route point the
      // call came through.
      TAPIPortGroup.Route route = this.observer.port.portGroup.getRoute(routeAddr);
      if (route == null) {
        if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG))
          TAPIPortGroup.jtapiLog.debug().append("CallID: ").append(origCallId).append(", MediaID: ").append(callID).append(" AddressCallObserver, Rejecting call, ").append("CTI Route Point: ").append(routeAddr).append(" does not exists in route table").flush();

        this.observer.reject(call, this.connection);
        this.observer.port.call.rejected(12);
        return;
      }if (!route.isActiveFor(this.observer.port)) {
        if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG))
          TAPIPortGroup.jtapiLog.debug().append("CallID: ").append(origCallId).append(", MediaID: ").append(callID).append(" Rejecting call for CTI Route Point: ").append(routeAddr).append(" CTI Port: ").append(this.observer.port.snum).append(" is not on active list").flush();

        this.observer.reject(call, this.connection);
        this.observer.port.call.rejected(12);
        return;
      }
      if (!route.acceptsFor(this.observer.port)) {
        if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG))
          TAPIPortGroup.jtapiLog.debug().append("CallID: ").append(origCallId).append(", MediaID: ").append(callID).append(" Rejecting call for CTI Route Point: ").append(routeAddr).append(" as requested by route").flush();

        // Unlike the two earlier rejections, a refusal by the route first releases the route for
        // this port and records reason 21 instead of 12.
        route.release(this.observer.port);
        this.observer.reject(call, this.connection);
        this.observer.port.call.rejected(21);
        return;
      }
      // A return of -1 only changes the debug line below to say the accept failed; nothing else
      // here reacts to it.
      int retVal = this.observer.accept(call, this.connection, route, this.callEv);
      if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG))
        TAPIPortGroup.jtapiLog.debug().append("CallID: ").append(origCallId).append(", MediaID: ").append(callID).append(" Accepting call for CTI Route Point: ").append(routeAddr).append(" on CTI Port: ").append(this.observer.port.snum).append(retVal == -1 ? " failed" : "").append(", ciscoCause=").append(this.callEv.getCiscoCause()).flush();
    }
  }
}
