package com.cisco.wf.subsystems.jtapi;

import com.cisco.channel.Listenable;
import com.cisco.crs.jtapi.JTAPICallControlChannel;
import com.cisco.crs.jtapi.JTAPICallControlGroup;
import com.cisco.dialog.DialogChannel;
import com.cisco.dialog.RTPDialogChannel;
import com.cisco.executor.QueuedExecutor;
import com.cisco.jtapi.CiscoRTPOutputKeyEvImpl;
import com.cisco.jtapi.extensions.CiscoCallEv;
import com.cisco.jtapi.extensions.CiscoMediaEncryptionKeyInfo;
import com.cisco.jtapi.extensions.CiscoRTPInputProperties;
import com.cisco.jtapi.extensions.CiscoRTPInputStartedEv;
import com.cisco.jtapi.extensions.CiscoRTPOutputProperties;
import com.cisco.jtapi.extensions.CiscoRTPOutputStartedEv;
import com.cisco.jtapi.extensions.CiscoSynchronousObserver;
import com.cisco.jtapi.extensions.CiscoTerminalObserver;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.msgq.IMsgQ;
import javax.telephony.Terminal;
import javax.telephony.callcontrol.CallControlCallObserver;
import javax.telephony.events.CallEv;
import javax.telephony.events.ConnEv;
import javax.telephony.events.TermConnEv;
import javax.telephony.events.TermEv;
import javax.telephony.media.MediaCallObserver;

public abstract class TAPIPortGroup extends JTAPICallControlGroup
implements LogLevels, LogRealTimeFailures, Mnemonics,
LogCTIPortGroupFailures
{


    protected static QueuedExecutor queuedExecutor;
    protected static Log jtapiLog;

    /**
     * A channel for a single port, identified by snum. The snum is used for matching terminal
     * events and for the executor keys.
     */
    public class Port extends JTAPICallControlChannel implements Listenable {
        final private String snum;
        CallImpl call = null;
        private QueuedExecutor queuedExecutor = null;
        class InCallObserverImpl
        implements InCallObserver, CallControlCallObserver, CiscoTerminalObserver, MediaCallObserver, CiscoSynchronousObserver {
            final CallImpl call;
            /**
             * Holds the terminal connection state number. It is changed under the Port lock.
             */
            private int termConnState = 0;
            private DialogChannel dialogChannel = null;
            //  controller for the rtp dialogchannel
            private RTPDialogChannel.Controller rtpController = null;
            /**
             * Queue that receives the media-started messages posted after the RTP start events are
             * handled.
             */
            IMsgQ msgq;

            private void processRTPOutputKeyEv(final TermEv termEv) {
                try {
                    // The executor key combines the event kind with this port's snum, so each kind
                    // of event on each port has its own key. If queuing is interrupted, the event
                    // is only logged and never applied to the RTP controller.
                    queuedExecutor.execute("RTP_OUT_KEY:" + snum, new Runnable() {
                        public void run() {
                            // Locking on the Port serializes this work with everything else that
                            // changes this port's RTP state.
                            synchronized (Port.this) {
                                CiscoMediaEncryptionKeyInfo keyInfo = ((CiscoRTPOutputKeyEvImpl)termEv).getCiscoMediaEncryptionKeyInfo();
                                // Key events that arrive with no controller, or with no key info,
                                // are logged at debug level and dropped.
                                if (keyInfo != null && rtpController != null)
                                    setKeyInfoInDestinationOfRTPController(keyInfo);
                                else
                                    jtapiLog.debug("CiscoRTPOutputKeyEvImpl event received and either keyInfo or rtpController is null");
                            }
                        }
                    });
                } catch (InterruptedException ie) {
                        jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] {getIDs(), "RTP OUT STARTED " + termEv, ie} );
                }

            }

            private void processRTPInputStoppedEv(final TermEv termEv) {
                try {
                    queuedExecutor.execute("RTP_IN_STOPPED:" + snum, new Runnable() {
                        public void run() {
                            synchronized (Port.this) {

                                // Controller failures are logged rather than rethrown, so the
                                // queued task ends normally.
                                try {
                                    if (rtpController != null)
                                        rtpController.stopSource();
                                } catch (Exception e) {
                                    jtapiLog.log("RTP_CONTROLLER_FAIL", new Object[] {dialogChannel.getClass(), call.getId(),
                                        call.getImplId(), call.getContactClass(), call.getType(), "Could not stop source. Error " , e});
                                }
                            }
                        }
                    });
                } catch (InterruptedException ie) {
                        jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] {getIDs(), "RTP IN STOPPED " + termEv, ie} );
                }
            }

            private void processRTPInputStartedEv(final TermEv termEv) {

                try {
                    queuedExecutor.execute("RTP_IN_STARTED:" + snum, new Runnable() {
                        public void run() {
                            synchronized (Port.this) {
                                CiscoRTPInputProperties inputProperties = ((CiscoRTPInputStartedEv)termEv).getRTPInputProperties();
                                if (inputProperties != null && rtpController != null) {
                                    if (jtapiLog.isEnabled(XDEBUG2)) {
                                        jtapiLog.debug(XDEBUG2).append(getIDs()).append(" RTPInputStartedEv:")
                                        .append("bitRate=").append(com.cisco.dialog.RTPProperties.BitRate.toString(inputProperties.getBitRate()))
                                        .append(",localHost=").append(inputProperties.getLocalAddress().getHostAddress())
                                        .append(",localPort=").append(inputProperties.getLocalPort())
                                        .append(",payloadType=").append(com.cisco.dialog.RTPProperties.Payload.toString(inputProperties.getPayloadType()))
                                        .append(",packetSize=").append(inputProperties.getPacketSize())
                                        .append(",echoCancellation=").append(inputProperties.getEchoCancellation())
                                        .flush();
                                    }

                                }

                                // Only state 6 is moved, to 4. Any other state is left unchanged
                                // by this event.
                                if (termConnState == 6)
                                    termConnState = 4;
                            }

                            // The post is made after the lock is released. It runs even when there
                            // is no controller or no input properties, so listeners always hear
                            // that input started.
                            msgq.post(new MediaMessageRTPInputStarted());
                        }
                    });

                } catch (InterruptedException e) {
                    jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] {getIDs(), "RTP IN STARTED " + termEv, e} );
                }
            }

            private void processRTPOutputStoppedEv(final TermEv termEv) {

                try {
                    queuedExecutor.execute("RTP_OUT_STOPPED:" + snum, new Runnable() {
                        public void run() {
                            synchronized (Port.this) {

                                try {
                                    if (rtpController != null)
                                        rtpController.muteDestination();
                                } catch (Exception e) {
                                    jtapiLog.log("RTP_CONTROLLER_FAIL", new Object[] {dialogChannel.getClass(), call.getId(),
                                        call.getImplId(), call.getContactClass(), call.getType(), "Could not mute destination. Error " , e});
                                }
                            }
                        }
                    });
                } catch (InterruptedException ie) {
                    jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] {getIDs(), "RTP OUT STOPPED " + termEv, ie} );
                }
            }

            private void processRTPOutputStartedEv(final TermEv termEv) {
                try {
                    queuedExecutor.execute("RTP_OUT_STARTED:" + snum, new Runnable() {
                        public void run() {
                            synchronized (Port.this) {
                                CiscoRTPOutputProperties rtpOut = ((CiscoRTPOutputStartedEv)termEv).getRTPOutputProperties();
                                if (rtpOut != null && rtpController != null) {
                                    setRTPInfoInDestinationOfRTPController(rtpOut);
                                }
                            }

                            // The post is made outside the lock. It runs even when the output
                            // properties could not be applied to a controller.
                            msgq.post(new MediaMessageRTPOutputStarted());
                        }
                    });

                } catch (InterruptedException e) {
                    jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] {getIDs(), "RTP OUT STARTED " + termEv, e} );
                }

            }

            /**
             * The destination is updated from the output-started event. Fields not set here, such
             * as hash key, party ID and the encryption keys, keep whatever the object from
             * getRTPOutProp already holds. This is called only while rtpController is non-null.
             */
            private void setRTPInfoInDestinationOfRTPController(CiscoRTPOutputProperties rtpOut) {
                OutProp outProp = getRTPOutProp();
                if (jtapiLog.isEnabled(XDEBUG2)) {
                    jtapiLog.debug(XDEBUG2).append(getIDs()).append(" RTPOutputStartedEv:")
                    .append("bitRate=").append(com.cisco.dialog.RTPProperties.BitRate.toString(rtpOut.getBitRate()))
                    .append(",remoteHost=").append(rtpOut.getRemoteAddress().getHostAddress())
                    .append(",remotePort=").append(rtpOut.getRemotePort())
                    .append(",payloadType=").append(com.cisco.dialog.RTPProperties.Payload.toString(rtpOut.getPayloadType()))
                    .append(",packetSize=").append(rtpOut.getPacketSize())
                    .append(",precedenceValue=").append(rtpOut.getPrecedenceValue())
                    .append(",silenceSuppr=").append(rtpOut.getSilenceSuppression())
                    .append(",maxFramesPerPacket=").append(rtpOut.getMaxFramesPerPacket())
                    .flush();
                }
                // All eight media fields are refreshed from the event before setDestination is
                // called, so the controller receives them together in one update.
                outProp.setPort(rtpOut.getRemotePort());
                outProp.setPayload(rtpOut.getPayloadType());
                outProp.setAddress(rtpOut.getRemoteAddress());
                outProp.setSize(rtpOut.getPacketSize());
                outProp.setPrecedenceValue(rtpOut.getPrecedenceValue());
                outProp.setSilenceSuppression(rtpOut.getSilenceSuppression());
                outProp.setMaxFramesPerPacket(rtpOut.getMaxFramesPerPacket());
                outProp.setBitRate(rtpOut.getBitRate());

                try {
                    rtpController.setDestination(outProp);
                } catch (Exception e) {
                    jtapiLog.log("RTP_CONTROLLER_FAIL", new Object[] {dialogChannel.getClass(), call.getId(),
                        call.getImplId(), call.getContactClass(), call.getType(), "Could not set destination. Error " , e});
                }
            }

            private void setKeyInfoInDestinationOfRTPController(CiscoMediaEncryptionKeyInfo keyInfo) {
                // A fresh OutProp is built from every field of the current destination plus the
                // new master and salt keys. The key event therefore changes only the keys. If no
                // destination exists yet, the copied fields are the defaults of a new OutProp.
                OutProp outPropWithKey = new OutProp();
                outPropWithKey.setAddress(getRTPOutProp().getAddress());
                outPropWithKey.setBitRate(getRTPOutProp().getBitRate());
                outPropWithKey.setHashKey(getRTPOutProp().getHashKey());
                outPropWithKey.setMaxFramesPerPacket(getRTPOutProp().getMaxFramesPerPacket());
                outPropWithKey.setPartyID(getRTPOutProp().getPartyID());
                outPropWithKey.setPayload(getRTPOutProp().getPayload());
                outPropWithKey.setPrecedenceValue(getRTPOutProp().getPrecedenceValue());
                outPropWithKey.setPort(getRTPOutProp().getPort());
                outPropWithKey.setSilenceSuppression(getRTPOutProp().getSilenceSuppression());
                outPropWithKey.setSize(getRTPOutProp().getSize());
                outPropWithKey.setMasterKey(keyInfo.getKey());
                outPropWithKey.setSaltKey(keyInfo.getSalt());

                if (jtapiLog.isEnabled(XDEBUG2)) {
                    jtapiLog.debug(XDEBUG2).append(getIDs()).append(" CiscoRTPOutputKeyEvImpl:")
                    .append("AlgorithmID=").append(keyInfo.getAlgorithmID())
                    .append(",IsMKIPresent()=").append(keyInfo.getIsMKIPresent())
                    .append(",KeyDerivationRate=").append(keyInfo.keyDerivationRate())
                    .flush();
                }

                try {
                    rtpController.setDestination(outPropWithKey);
                } catch (Exception e) {
                    jtapiLog.log("RTP_CONTROLLER_FAIL", new Object[] {dialogChannel.getClass(), call.getId(),
                        call.getImplId(), call.getContactClass(), call.getType(), "Could not set destination. Error " , e});
                }
            }


            private void setKeyInfoInSourceOfRTPController(CiscoMediaEncryptionKeyInfo keyInfo) {
                // The input settings are copied from the current source, or from a new InProp if
                // there is none, and the new keys are added.
                InProp inPropWithKey = new InProp();
                inPropWithKey.setAddress(getRTPInProp().getAddress());
                inPropWithKey.setPayload(getRTPInProp().getPayload());
                inPropWithKey.setSize(getRTPInProp().getSize());
                // The port comes from the dialog channel's local source rather than the stored
                // source properties. This requires dialogChannel to be an RTPDialogChannel;
                // otherwise the cast throws.
                inPropWithKey.setPort (((RTPDialogChannel)dialogChannel).getLocalSource().getPort());
                inPropWithKey.setMasterKey(keyInfo.getKey());
                inPropWithKey.setSaltKey(keyInfo.getSalt());
                inPropWithKey.setDtmfPayload(getRTPInProp().getDtmfPayload());
                inPropWithKey.setDriverDTMF(getRTPInProp().isDriverDTMF());
                inPropWithKey.setEchoCancellation(getRTPInProp().getEchoCancellation());

                if (jtapiLog.isEnabled(XDEBUG2)) {
                    jtapiLog.debug(XDEBUG2).append(getIDs()).append(" CiscoRTPInputKeyEvImpl:")
                    .append("AlgorithmID=").append(keyInfo.getAlgorithmID())
                    .append(",IsMKIPresent()=").append(keyInfo.getIsMKIPresent())
                    .append(",KeyDerivationRate=").append(keyInfo.keyDerivationRate())
                    .flush();
                }

                try {
                    rtpController.setSource(inPropWithKey);
                } catch (Exception e) {
                    jtapiLog.log("RTP_CONTROLLER_FAIL", new Object[] {dialogChannel.getClass(), call.getId(),
                        call.getImplId(), call.getContactClass(), call.getType(), "Could not set source. Error " , e});
                }
            }

            /**
             * If the controller has no source yet, this returns a new default InProp.
             * rtpController must be non-null before calling.
             */
            private InProp getRTPInProp() {
                InProp inProp = null;
                if (rtpController.getSource() != null)
                    inProp = (InProp)rtpController.getSource();
                else
                    inProp = new InProp();

                return inProp;
            }

            /**
             * If the controller has no destination yet, this returns a new default OutProp.
             * rtpController must be non-null before calling.
             */
            private OutProp getRTPOutProp() {
                OutProp outProp = null;
                if (rtpController.getDestination() == null)
                    outProp = new OutProp();
                else
                    outProp = (OutProp)rtpController.getDestination();

                return outProp;
            }


            /**
             * Each event in the batch is dispatched in order. Events whose type or ID is not
             * listed are ignored.
             */
            public void callChangedEvent(CallEv[] eventList) {
                Terminal term = null;

                for (int i = 0; i < eventList.length; i++) {
                    if (eventList[i] instanceof TermConnEv) {
                        term = ((TermConnEv)eventList[i]).getTerminalConnection().getTerminal();
                        // A terminal connection event is handled only when the name of the
                        // terminal's first address equals this port's snum. The terminal must have
                        // at least one address.
                        if (snum.equals(term.getAddresses()[0].getName())) {
                            // terminal connection event IDs handled for this port
                            switch(eventList[i].getID()) {
                            case 115:
                            case 117:
                            case 119:
                            case 216:
                            case 401:
                                processTermConnEv(eventList[i]);
                                break;
                            }
                        }
                    } else if (eventList[i] instanceof ConnEv ) {
                        // Connection events are passed on without the per-port address check that
                        // terminal connection events get.
                        processConnEv(eventList[i]);
                    } else if (eventList[i] instanceof CiscoCallEv)  {
                        // Cisco call event IDs handled for this port
                        switch(eventList[i].getID()) {
                        case 1073754114:
                        case 1073754115:
                        case 1073754117:
                        case 1073754118:
                        case 1073754120:
                            processCiscoCallEv(eventList[i]);
                            break;
                        }
                    }

                }

            }
        }
    }
}
