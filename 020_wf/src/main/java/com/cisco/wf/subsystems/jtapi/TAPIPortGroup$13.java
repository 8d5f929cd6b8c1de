/*
 * Handles an RTP input started event. Under the port's lock it logs the event's input properties
 * at XDEBUG2 and moves the observer's termConnState from 6 to 4. It then posts
 * MediaMessageRTPInputStarted to the message queue after releasing the lock.
 */
package com.cisco.wf.subsystems.jtapi;

import com.cisco.dialog.RTPProperties;
import com.cisco.jtapi.extensions.CiscoRTPInputProperties;
import com.cisco.jtapi.extensions.CiscoRTPInputStartedEv;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.jtapi.TAPIPortGroup.Port.InCallObserverImpl;

import javax.telephony.events.TermEv;

class TAPIPortGroup$13 implements Runnable {
    private final TermEv termEv;
    private final InCallObserverImpl inCallObserverImpl;

    TAPIPortGroup$13(InCallObserverImpl inCallObserverImpl, TermEv termEv) {
        this.inCallObserverImpl = inCallObserverImpl;
        this.termEv = termEv;
    }

    public void run() {
        synchronized (this.inCallObserverImpl.port) {
            CiscoRTPInputProperties p = ((CiscoRTPInputStartedEv) this.termEv).getRTPInputProperties();
            // The properties and controller are checked only to guard this log line; unlike the
            // output handler, nothing is passed to the controller.
            if (!(p == null || this.inCallObserverImpl.rtpController == null || !TAPIPortGroup.jtapiLog.isEnabled(LogLevels.XDEBUG2))) {
                TAPIPortGroup.jtapiLog.debug(LogLevels.XDEBUG2).append(this.inCallObserverImpl.getIDs()).append(" RTPInputStartedEv:").append("bitRate=").append(RTPProperties.BitRate.toString(p.getBitRate())).append(",localHost=").append(p.getLocalAddress().getHostAddress()).append(",localPort=").append(p.getLocalPort()).append(",payloadType=").append(RTPProperties.Payload.toString(p.getPayloadType())).append(",packetSize=").append(p.getPacketSize()).append(",echoCancellation=").append(p.getEchoCancellation()).flush();
            }
            // Only the value 6 is changed; any other state is left as it is, and the message below
            // is posted in every case.
            if (this.inCallObserverImpl.termConnState == 6) {
                this.inCallObserverImpl.termConnState = 4;
            }
        }
        this.inCallObserverImpl.msgq.post(new MediaMessageRTPInputStarted());
    }
}
