/*
 * Handles an open logical channel event for a call on a media terminal. It checks the event's
 * terminal and RTP handle and the observer's controller. It then makes sure the port holds a local
 * RTP UDP port and gives that address and port, along with the event's payload type and packet
 * size, to the controller as its source. Next it posts MediaMessageOpenLogicalChannel. Finally it
 * sends the same local address and port to the port's media terminal through setRTPParams. Unlike
 * the start, mute and stop handlers, it does not take the port's lock.
 */
package com.cisco.wf.subsystems.jtapi;

import com.cisco.channel.ChannelExecutionException;
import com.cisco.contact.Contact;
import com.cisco.dialog.RTPPort;
import com.cisco.jtapi.extensions.CiscoMediaOpenLogicalChannelEv;
import com.cisco.jtapi.extensions.CiscoMediaTerminal;
import com.cisco.jtapi.extensions.CiscoRTPHandle;
import com.cisco.jtapi.extensions.CiscoRTPParams;
import com.cisco.jtapi.extensions.CiscoTerminal;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.jtapi.TAPIPortGroup.Port.InCallObserverImpl;

import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidStateException;
import javax.telephony.PlatformException;
import javax.telephony.PrivilegeViolationException;
import javax.telephony.events.TermEv;

class TAPIPortGroup$15 implements Runnable {
    private final TermEv termEv;
    private final InCallObserverImpl inCallObserverImpl;

    TAPIPortGroup$15(InCallObserverImpl inCallObserverImpl, TermEv termEv) {
        this.inCallObserverImpl = inCallObserverImpl;
        this.termEv = termEv;
    }

    public void run() {
        CiscoMediaTerminal term = (CiscoMediaTerminal) ((CiscoMediaOpenLogicalChannelEv) this.termEv).getTerminal();
        CiscoRTPHandle rtpHandle = ((CiscoMediaOpenLogicalChannelEv) this.termEv).getCiscoRTPHandle();
        // Any missing piece ends the handler after a DEBUG log; no failure is passed to the
        // observer and no message is posted.
        if (rtpHandle == null || this.inCallObserverImpl.rtpController == null || term == null) {
            TAPIPortGroup.jtapiLog.debug(LogLevels.DEBUG).append(this.inCallObserverImpl.getIDs()).append(" can not process OpenLogicalChannel event for ").append(" term=").append(term).append(", rtpHandle=").append(rtpHandle).append(", rtpController=").append(this.inCallObserverImpl.rtpController).flush();
            return;
        }
        // The UDP port is allocated only when the port has none, and later events reuse it; a null
        // from RTPPort.getPort(true) is passed to access$8100 as a ChannelExecutionException.
        if (this.inCallObserverImpl.port.udpPort == null) {
            this.inCallObserverImpl.port.udpPort = RTPPort.getPort(true);
            if (this.inCallObserverImpl.port.udpPort == null) {
                InCallObserverImpl.access$8100(this.inCallObserverImpl, new ChannelExecutionException(this.inCallObserverImpl.call, this.inCallObserverImpl.port, "Failed to get RTP port"));
                return;
            }
        }
        InProp p = new InProp();
        p.setAddress(this.inCallObserverImpl.port.udpPort.getInetAddress());
        p.setPort(this.inCallObserverImpl.port.udpPort.getRTPPort());
        p.setPayload(((CiscoMediaOpenLogicalChannelEv) this.termEv).getPayLoadType());
        p.setSize(((CiscoMediaOpenLogicalChannelEv) this.termEv).getPacketSize());
        // If the controller rejects the source, the error is logged and also passed to
        // access$8100, and the media terminal is never given RTP parameters.
        try {
            this.inCallObserverImpl.rtpController.setSource(p);
        } catch (Exception e) {
            TAPIPortGroup.jtapiLog.log("RTP_CONTROLLER_FAIL", new Object[]{this.inCallObserverImpl.dialogChannel.getClass(), new Integer(((Contact) this.inCallObserverImpl.call).getId()), ((Contact) this.inCallObserverImpl.call).getImplId(), ((Contact) this.inCallObserverImpl.call).getContactClass(), ((Contact) this.inCallObserverImpl.call).getType(), "Could not set source. Error ", e});
            InCallObserverImpl.access$8100(this.inCallObserverImpl, new ChannelExecutionException(this.inCallObserverImpl.call, this.inCallObserverImpl.port, "Failed to set RTP source", e));
            return;
        }
        // The message is posted before setRTPParams, so it goes out even if that later call fails.
        this.inCallObserverImpl.msgq.post(new MediaMessageOpenLogicalChannel());
        CiscoRTPParams rtpParams = new CiscoRTPParams(this.inCallObserverImpl.port.udpPort.getInetAddress(), this.inCallObserverImpl.port.udpPort.getRTPPort());
        if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.XDEBUG2)) {
            TAPIPortGroup.jtapiLog.debug(LogLevels.XDEBUG2).append(this.inCallObserverImpl.getIDs()).append(" MediaOpenLogicalChannelEv:payloadType=").append(((CiscoMediaOpenLogicalChannelEv) this.termEv).getPayLoadType()).append(",packetSize=").append(((CiscoMediaOpenLogicalChannelEv) this.termEv).getPacketSize()).append(",setting ").append(rtpParams).append(" to ").append(this.inCallObserverImpl.port.mediaTerm).flush();
        }
        // A terminal other than mediaTerm is only logged; the parameters are still set on
        // mediaTerm, not on the event's terminal.
        if (!term.equals(this.inCallObserverImpl.port.mediaTerm)) {
            TAPIPortGroup.jtapiLog.debug(LogLevels.DEBUG).append(this.inCallObserverImpl.getIDs()).append(" OpenLogicalChannel event has an unexpected terminal: ").append(term).flush();
        }
        // Each JTAPI exception from setRTPParams is only logged, with the terminal's state added
        // for an invalid state, and none is passed to the observer.
        try {
            this.inCallObserverImpl.port.mediaTerm.setRTPParams(rtpHandle, rtpParams);
        } catch (InvalidStateException e2) {
            TAPIPortGroup.jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[]{this.inCallObserverImpl.getIDs(), "OPEN_LOGICAL_CHANNEL", new Integer(((CiscoTerminal) term).getState()), e2});
        } catch (InvalidArgumentException e3) {
            TAPIPortGroup.jtapiLog.log("CALL_CONTROL_EXCEPTION", new Object[]{this.inCallObserverImpl.getIDs(), "OPEN_LOGICAL_CHANNEL", e3});
        } catch (PrivilegeViolationException e4) {
            TAPIPortGroup.jtapiLog.log("CALL_CONTROL_EXCEPTION", new Object[]{this.inCallObserverImpl.getIDs(), "OPEN_LOGICAL_CHANNEL", e4});
        } catch (PlatformException e5) {
            TAPIPortGroup.jtapiLog.log("CALL_CONTROL_EXCEPTION", new Object[]{this.inCallObserverImpl.getIDs(), "OPEN_LOGICAL_CHANNEL", e5});
        }
    }
}
