/*
 * Handles an RTP output started event. Under the port's lock it copies the event's output
 * properties into an OutProp and gives it to the observer's RTP controller as the destination. It
 * then posts MediaMessageRTPOutputStarted to the observer's message queue. The cast on termEv
 * requires the event to be a CiscoRTPOutputStartedEv; any other event makes run throw a
 * ClassCastException.
 */
package com.cisco.wf.subsystems.jtapi;

import com.cisco.contact.Contact;
import com.cisco.dialog.RTPProperties;
import com.cisco.jtapi.extensions.CiscoRTPOutputProperties;
import com.cisco.jtapi.extensions.CiscoRTPOutputStartedEv;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.jtapi.TAPIPortGroup.Port.InCallObserverImpl;

import javax.telephony.events.TermEv;

class TAPIPortGroup$11 implements Runnable {
    private final TermEv termEv;
    private final InCallObserverImpl inCallObserverImpl;

    TAPIPortGroup$11(InCallObserverImpl inCallObserverImpl, TermEv termEv) {
        this.inCallObserverImpl = inCallObserverImpl;
        this.termEv = termEv;
    }

    public void run() {
        // Locking on the port serializes this with the start, mute and stop handlers that also use
        // rtpController under the same lock.
        synchronized (this.inCallObserverImpl.port) {
            CiscoRTPOutputProperties outProp = ((CiscoRTPOutputStartedEv) this.termEv).getRTPOutputProperties();
            // With no properties or no controller, nothing is configured, but the started message
            // below is still posted.
            if (outProp != null && this.inCallObserverImpl.rtpController != null) {
                OutProp p = new OutProp();
                // The isEnabled check avoids building the long debug line when XDEBUG2 is off.
                if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.XDEBUG2)) {
                    TAPIPortGroup.jtapiLog.debug(LogLevels.XDEBUG2).append(this.inCallObserverImpl.getIDs()).append(" RTPOutputStartedEv:").append("bitRate=").append(RTPProperties.BitRate.toString(outProp.getBitRate())).append(",remoteHost=").append(outProp.getRemoteAddress().getHostAddress()).append(",remotePort=").append(outProp.getRemotePort()).append(",payloadType=").append(RTPProperties.Payload.toString(outProp.getPayloadType())).append(",packetSize=").append(outProp.getPacketSize()).append(",precedenceValue=").append(outProp.getPrecedenceValue()).append(",silenceSuppr=").append(outProp.getSilenceSuppression()).append(",maxFramesPerPacket=").append(outProp.getMaxFramesPerPacket()).flush();
                }
                p.setPort(outProp.getRemotePort());
                p.setPayload(outProp.getPayloadType());
                p.setAddress(outProp.getRemoteAddress());
                p.setSize(outProp.getPacketSize());
                p.setPrecedenceValue(outProp.getPrecedenceValue());
                p.setSilenceSuppression(outProp.getSilenceSuppression());
                p.setMaxFramesPerPacket(outProp.getMaxFramesPerPacket());
                p.setBitRate(outProp.getBitRate());
                // A controller failure is only logged with the call's contact details and does not
                // stop the started message from being posted.
                try {
                    this.inCallObserverImpl.rtpController.setDestination(p);
                } catch (Exception e) {
                    TAPIPortGroup.jtapiLog.log("RTP_CONTROLLER_FAIL", new Object[]{this.inCallObserverImpl.dialogChannel.getClass(), new Integer(((Contact) this.inCallObserverImpl.call).getId()), ((Contact) this.inCallObserverImpl.call).getImplId(), ((Contact) this.inCallObserverImpl.call).getContactClass(), ((Contact) this.inCallObserverImpl.call).getType(), "Could not set destination. Error ", e});
                }
            }
        }
        // This is posted after the lock is released, whether or not setDestination succeeded.
        this.inCallObserverImpl.msgq.post(new MediaMessageRTPOutputStarted());
    }
}
