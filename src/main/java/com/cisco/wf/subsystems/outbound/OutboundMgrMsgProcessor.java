/*
 * Drains the outbound subsystem's message queue on one thread and hands each message to the
 * component that handles it, chosen only by the message's runtime class. Campaign start and stop
 * messages go to a dialer looked up through the factory by the dialer type they carry. Every other
 * known type goes to a fixed target: the agent dialer, the preview dialer, the campaign manager,
 * or static methods on DialerUtil. The loop ends on interrupt or a null read, and it survives any
 * other failure by logging it and reading on.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.msgq.Message;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.outbound.msgs.OutboundAddCallIdReqMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundCSQAddedMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundCSQIterationMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundCleanCallIdReqMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundContactConferencedMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundContactConnectedMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundContactDataChangedMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundContactEndedMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundContactFailedMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundContactNotAnsweredMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundContactPresentedMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundContactRsrcDisconnectedMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundContactTransferredMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundEsdDeletedEventMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundFailureMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundGetContactsReqMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundGetContactsRespMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundRecallContactsMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundRsrcStateChangedMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundStartCampaignMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundStopCampaignMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundUpdateContactMsg;
import com.cisco.wf.subsystems.rmcm.DialerType;
import com.cisco.wf.subsystems.rmcm.msgs.AgentOutboundResourceRingingMsg;
import com.cisco.wf.subsystems.rmcm.msgs.AllocateOutboundRsrcRespMsg;
import com.cisco.wf.subsystems.rmcm.msgs.AllocateOutboundRsrcsRespMsg;
import com.cisco.wf.subsystems.rmcm.msgs.ReserveOutboundRsrcsRespMsg;

/**
 * A Runnable meant to be handed to a thread. DEBUG is used unqualified and the class extends
 * nothing, so that constant comes from one of the implemented interfaces. No field changes while
 * messages are processed, so each message is handled without state carried over from earlier ones.
 */
public class OutboundMgrMsgProcessor implements Runnable, LogLevels, LogRealTimeFailures, Mnemonics {
    /**
     * Static, so it is shared by every instance of this class. Each constructor call overwrites it
     * with the subsystem's current queue, and run on any instance reads from whatever was stored
     * last.
     */
    private static MsgQ      outboundMsgQ = null;
    /**
     * Per-instance logger, set once in the constructor and used for every trace and failure record
     * in run.
     */
    private Log              outboundLog = null;

    public OutboundMgrMsgProcessor() {
        // Both references are taken from the subsystem when this object is built, not when run
        // starts. The log stays fixed for this instance, and the shared queue changes only when
        // another instance is constructed.
        outboundLog = SubsystemOutbound.getLogObject();
        outboundMsgQ = SubsystemOutbound.instance().getOutboundMsgQ();

        // The isEnabled guard means the debug call costs nothing when DEBUG tracing is off. Every
        // branch in run repeats this guard, so no trace string is built unless it will be logged.
        if (outboundLog.isEnabled(DEBUG)) {
            outboundLog.debug("OutboundMgrMsgProcessor:OutboundMgrMsgProcessor()  ");
        }
    }

    /**
     * Reads the outbound message queue until interrupted and dispatches
     * each message to its handler.
     */
    @Override
    public synchronized void run() {
        // run is synchronized on this instance, so if two threads are given the same object, the
        // second waits until the first loop returns. obj and baseMsg are overwritten on every
        // read, and each branch uses only the current values.
        Object obj = null;
        Message baseMsg = null;
        // Thread.interrupted() both tests and clears the interrupt flag, and it is checked once
        // per message, before the next read. An interrupt raised while a handler is running is
        // checked here only after that handler returns.
        while (!Thread.interrupted()) {
            try {
                // A null from the queue is treated as the signal to stop. It is handled by the
                // else branch at the bottom of the loop.
                obj = outboundMsgQ.read();
                if (obj != null) {
                    // An object in the queue that is not a Message fails this cast with
                    // ClassCastException. The Throwable handler below logs it, and the loop moves
                    // on to the next read.
                    baseMsg = (Message) obj;

                    // The tests form one if-else chain, so the first matching type wins. If one
                    // message class were a subclass of another tested later, it would never reach
                    // the later branch. A new message type must get its own branch above the final
                    // else, or it is dropped.
                    if (baseMsg instanceof ReserveAndDialAgentOutboundContactsMsg) {
                        if (outboundLog.isEnabled(DEBUG)) {
                            // The number given to each StringBuffer is only its starting capacity.
                            // Longer text makes it grow, so the different sizes across branches
                            // affect allocation and nothing else.
                            StringBuffer traceStr = new StringBuffer(100);
                            traceStr.append("OutboundMgrMsgProcessor:Processing msg: ");
                            traceStr.append(baseMsg);
                            outboundLog.debug(traceStr.toString());
                        }

                        // Reserve-and-dial requests go straight to the agent dialer singleton.
                        // This trace appends the message itself, so it shows its toString form,
                        // while the other branches trace getDescription().
                        AgentDialer.instance().reserveAndPlaceCall((ReserveAndDialAgentOutboundContactsMsg) baseMsg);

                    }  else if (baseMsg instanceof OutboundStartCampaignMsg) {
                        // obj and baseMsg hold the same reference, so casting either one gives the
                        // same object.
                        OutboundStartCampaignMsg msg = (OutboundStartCampaignMsg)obj;
                        if (outboundLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer(100);
                            traceStr.append("OutboundMgrMsgProcessor:Processing msg: ");
                            traceStr.append(msg.getDescription());
                            outboundLog.debug(traceStr.toString());
                        }
                        
                        // Campaign start and stop are the only messages whose target is chosen
                        // from data inside the message. The dialer type goes to getDialer, which
                        // asks the factory. If the factory returned null, the next line would
                        // throw NullPointerException, which the Throwable handler would log.
                        DialerType dialerType = msg.getDialerType();
                        getDialer(dialerType).processOutboundStartCampaignMsg(msg);
                        
                    } else if (baseMsg instanceof OutboundStopCampaignMsg) {
                        OutboundStopCampaignMsg msg = (OutboundStopCampaignMsg)obj;
                        if (outboundLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer(100);
                            traceStr.append("OutboundMgrMsgProcessor:Processing msg: ");
                            traceStr.append(msg.getDescription());
                            outboundLog.debug(traceStr.toString());
                        }
                        
                        DialerType dialerType = msg.getDialerType();
                        // The dialer is found the same way as for a start message: the type
                        // carried in the stop message, passed through the factory.
                        getDialer(dialerType).processOutboundStopCampaignMsg((OutboundStopCampaignMsg)obj);

                    } else if (baseMsg instanceof OutboundRecallContactsMsg) {
                        OutboundRecallContactsMsg msg = (OutboundRecallContactsMsg)obj;
                        if (outboundLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer(550);
                            traceStr.append("OutboundMgrMsgProcessor:Processing msg: ");
                            traceStr.append(msg.getDescription());
                            outboundLog.debug(traceStr.toString());
                        }
                        // Recall messages go to the preview dialer singleton with no dialer-type
                        // lookup, as do most of the branches below.
                        PreviewDialer.instance().processRecallContactsMsg(msg);

                    } else if (baseMsg instanceof OutboundCSQAddedMsg) {
                        OutboundCSQAddedMsg msg = (OutboundCSQAddedMsg)obj;
                        if (outboundLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer(100);
                            traceStr.append("OutboundMgrMsgProcessor:Processing msg: ");
                            traceStr.append(((OutboundCSQAddedMsg)obj).getDescription());
                            outboundLog.debug(traceStr.toString());
                        }
                        PreviewDialer.instance().processOutboundCSQAddedMsg(msg);

                    }  else if (baseMsg instanceof  OutboundGetContactsReqMsg) {
                        if (outboundLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer(100);
                            traceStr.append("OutboundMgrMsgProcessor:Processing msg: ");
                            traceStr.append(((OutboundGetContactsReqMsg)obj).getDescription());
                            outboundLog.debug(traceStr.toString());
                        }
                        // Contact requests go to the campaign manager, while the matching response
                        // type in the next branch goes to the preview dialer.
                        CampaignMgr.instance().processOutboundGetContactsReqMsg((OutboundGetContactsReqMsg)obj);
                        
                    }  else if (baseMsg instanceof OutboundGetContactsRespMsg) {
                        OutboundGetContactsRespMsg msg = (OutboundGetContactsRespMsg)obj;
                        if (outboundLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer(100);
                            traceStr.append("OutboundMgrMsgProcessor:Processing msg: ");
                            traceStr.append(((OutboundGetContactsRespMsg)obj).getDescription());
                            outboundLog.debug(traceStr.toString());
                        }
                        PreviewDialer.instance().processOutboundGetContactsRespMsg((OutboundGetContactsRespMsg)obj);

                    }  else if (baseMsg instanceof  OutboundEsdDeletedEventMsg) {
                        if (outboundLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer(100);
                            traceStr.append("OutboundMgrMsgProcessor:Processing msg: ");
                            traceStr.append(((OutboundEsdDeletedEventMsg)obj).getDescription());
                            outboundLog.debug(traceStr.toString());
                        }
                        // Deleted-event messages also go to the campaign manager, the same target
                        // as contact requests and contact updates.
                        CampaignMgr.instance().processOutboundEsdDeletedEventMsg((OutboundEsdDeletedEventMsg)obj);

                     }  else if (baseMsg instanceof OutboundUpdateContactMsg) {
                        if (outboundLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer(400);
                            traceStr.append("OutboundMgrMsgProcessor:Processing msg: ");
                            traceStr.append(((OutboundUpdateContactMsg)obj).getDescription());
                            outboundLog.debug(traceStr.toString());
                        }
                        // Contact updates are handled by the campaign manager, not by a dialer.
                        CampaignMgr.instance().processOutboundUpdateContactMsg((OutboundUpdateContactMsg)obj);
                        
                    }  else if ((Object) baseMsg instanceof AgentOutboundResourceRingingMsg) {
                        if (outboundLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer(400);
                            traceStr.append("OutboundMgrMsgProcessor:Processing msg: ");
                            traceStr.append(((AgentOutboundResourceRingingMsg)obj).getDescription());
                            outboundLog.debug(traceStr.toString());
                        }
                        // Ringing notices go to the agent dialer, the same target as the
                        // reserve-and-dial branch at the top of the chain.
                        AgentDialer.instance().processAgentOutboundResourceRingingMsg((AgentOutboundResourceRingingMsg)obj);
                        
                    } else if (baseMsg instanceof ReserveOutboundRsrcsRespMsg) {
                        ReserveOutboundRsrcsRespMsg msg = (ReserveOutboundRsrcsRespMsg)obj;
                        if (outboundLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer(100);
                            traceStr.append("OutboundMgrMsgProcessor:Processing msg: ");
                            traceStr.append(msg.getDescription());
                            outboundLog.debug(traceStr.toString());
                        }
                        // This reserve response and the two allocate responses that follow all
                        // come from the rmcm messages package, and all go to the preview dialer.
                        PreviewDialer.instance().processReserveOutboundRsrcsRespMsg(msg);

                    } else if (baseMsg instanceof AllocateOutboundRsrcsRespMsg) {
                        if (outboundLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer(100);
                            traceStr.append("OutboundMgrMsgProcessor:Processing msg: ");
                            traceStr.append(((AllocateOutboundRsrcsRespMsg)obj).getDescription());
                            outboundLog.debug(traceStr.toString());
                        }
                        PreviewDialer.instance().processAllocateOutboundRsrcsRespMsg((AllocateOutboundRsrcsRespMsg)obj);

                    } else if (baseMsg instanceof AllocateOutboundRsrcRespMsg) {
                        if (outboundLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer(100);
                            traceStr.append("OutboundMgrMsgProcessor:Processing msg: ");
                            traceStr.append(((AllocateOutboundRsrcRespMsg)obj).getDescription());
                            outboundLog.debug(traceStr.toString());
                        }
                        // The single-resource allocate response is a different class from the
                        // plural one above and has its own handler, so each kind reaches its own
                        // method.
                        PreviewDialer.instance().processAllocateOutboundRsrcRespMsg((AllocateOutboundRsrcRespMsg)obj);

                    } else if (baseMsg instanceof OutboundCSQIterationMsg) {
                        OutboundCSQIterationMsg msg = (OutboundCSQIterationMsg)obj;
                        if (outboundLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer(150);
                            traceStr.append("OutboundMgrMsgProcessor:Processing msg: ");
                            traceStr.append(((OutboundCSQIterationMsg)obj).getDescription());
                            outboundLog.debug(traceStr.toString());
                        }
                        PreviewDialer.instance().processOutboundCSQIterationMsg(msg);

                    }  else if (baseMsg instanceof OutboundAddCallIdReqMsg) {
                        if (outboundLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer(150);
                            traceStr.append("OutboundMgrMsgProcessor:Processing msg: ");
                            traceStr.append(((OutboundAddCallIdReqMsg)obj).getDescription());
                            outboundLog.debug(traceStr.toString());
                        }

                        // Adding and cleaning call ids are separate request types with separate
                        // preview dialer handlers.
                        PreviewDialer.instance().processOutboundAddCallIdReqMsg((OutboundAddCallIdReqMsg)obj);

                    } else if (baseMsg instanceof OutboundCleanCallIdReqMsg) {
                        if (outboundLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer(150);
                            traceStr.append("OutboundMgrMsgProcessor:Processing msg: ");
                            traceStr.append(((OutboundCleanCallIdReqMsg)obj).getDescription());
                            outboundLog.debug(traceStr.toString());
                        }

                        PreviewDialer.instance().processOutboundCleanCallIdReqMsg((OutboundCleanCallIdReqMsg)obj);

                    } else if (baseMsg instanceof OutboundContactConnectedMsg) {
                        OutboundContactConnectedMsg msg = (OutboundContactConnectedMsg)obj;
                        if (outboundLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer(100);
                            traceStr.append("OutboundMgrMsgProcessor:Processing msg: ");
                            traceStr.append(msg.getDescription());
                            outboundLog.debug(traceStr.toString());
                        }
                        PreviewDialer.instance().processOutboundContactConnectedMsg(msg);

                    } else if (baseMsg instanceof OutboundContactRsrcDisconnectedMsg) {
                        // Cast from baseMsg rather than obj. Both name the same object, so the
                        // handler receives the message that was read.
                        OutboundContactRsrcDisconnectedMsg msg = (OutboundContactRsrcDisconnectedMsg) baseMsg;
                        if (outboundLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer(100);
                            traceStr.append("OutboundMgrMsgProcessor:Processing msg: ");
                            traceStr.append(((OutboundContactRsrcDisconnectedMsg)obj).getDescription());
                            outboundLog.debug(traceStr.toString());
                        }
                        PreviewDialer.instance().processOutboundContactRsrcDisconnectedMsg(msg);

                    }  else if (baseMsg instanceof OutboundContactPresentedMsg) {
                        if (outboundLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer(100);
                            traceStr.append("OutboundMgrMsgProcessor:Processing msg: ");
                            traceStr.append(((OutboundContactPresentedMsg)obj).getDescription());
                            outboundLog.debug(traceStr.toString());
                        }
                        PreviewDialer.instance().processOutboundContactPresentedMsg((OutboundContactPresentedMsg)obj);

                    }  else if (baseMsg instanceof OutboundContactEndedMsg) {
                        if (outboundLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer(100);
                            traceStr.append("OutboundMgrMsgProcessor:Processing msg: ");
                            traceStr.append(((OutboundContactEndedMsg)obj).getDescription());
                            outboundLog.debug(traceStr.toString());
                        }
                        // Contact-ended messages go to a static DialerUtil method rather than a
                        // dialer instance. Contact-data-changed and resource-state-changed
                        // messages further down are handled the same way.
                        DialerUtil.processOutboundContactEndedMsg((OutboundContactEndedMsg)obj);

                    }  else if (baseMsg instanceof OutboundContactFailedMsg) {
                        if (outboundLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer(100);
                            traceStr.append("OutboundMgrMsgProcessor:Processing msg: ");
                            traceStr.append(((OutboundContactFailedMsg)obj).getDescription());
                            outboundLog.debug(traceStr.toString());
                        }
                        // Failed, transferred, conferenced and not-answered contacts, and general
                        // failures, each have their own handler on the preview dialer.
                        PreviewDialer.instance().processOutboundContactFailedMsg((OutboundContactFailedMsg)obj);

                    }  else if (baseMsg instanceof OutboundContactTransferredMsg) {
                        OutboundContactTransferredMsg msg = (OutboundContactTransferredMsg)obj;
                        if (outboundLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer(100);
                            traceStr.append("OutboundMgrMsgProcessor:Processing msg: ");
                            traceStr.append(((OutboundContactTransferredMsg)obj).getDescription());
                            outboundLog.debug(traceStr.toString());
                        }
                        PreviewDialer.instance().processOutboundContactTransferredMsg(msg);

                    }  else if (baseMsg instanceof OutboundContactConferencedMsg) {
                        OutboundContactConferencedMsg msg = (OutboundContactConferencedMsg)obj;
                        if (outboundLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer(100);
                            traceStr.append("OutboundMgrMsgProcessor:Processing msg: ");
                            traceStr.append(((OutboundContactConferencedMsg)obj).getDescription());
                            outboundLog.debug(traceStr.toString());
                        }
                        PreviewDialer.instance().processOutboundContactConferencedMsg(msg);

                    }  else if (baseMsg instanceof OutboundContactDataChangedMsg) {
                        OutboundContactDataChangedMsg msg = (OutboundContactDataChangedMsg)obj;
                        if (outboundLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer(100);
                            traceStr.append("OutboundMgrMsgProcessor:Processing msg: ");
                            traceStr.append(((OutboundContactDataChangedMsg)obj).getDescription());
                            outboundLog.debug(traceStr.toString());
                        }
                        DialerUtil.processOutboundContactDataChangedMsg(msg);

                    }  else if (baseMsg instanceof OutboundContactNotAnsweredMsg) {
                        OutboundContactNotAnsweredMsg noAnswerMsg = (OutboundContactNotAnsweredMsg)obj;
                        if (outboundLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer(100);
                            traceStr.append("OutboundMgrMsgProcessor:Processing msg: ");
                            traceStr.append(noAnswerMsg.getDescription());
                            outboundLog.debug(traceStr.toString());
                        }
                        PreviewDialer.instance().processOutboundContactNotAnsweredMsg(noAnswerMsg);

                    }  else if (baseMsg instanceof OutboundFailureMsg) {
                        if (outboundLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer(100);
                            traceStr.append("OutboundMgrMsgProcessor:Processing msg: ");
                            traceStr.append(((OutboundFailureMsg)obj).getDescription());
                            outboundLog.debug(traceStr.toString());
                        }
                        PreviewDialer.instance().processOutboundFailureMsg((OutboundFailureMsg)obj);

                    } else if (baseMsg instanceof OutboundRsrcStateChangedMsg) {
                        if (outboundLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer(100);
                            // This trace starts with the message class name instead of this
                            // class's name, so searching the log for the processor prefix alone
                            // does not find it.
                            traceStr.append("OutboundRsrcStateChangedMsg:Processing msg: ");
                            traceStr.append(((OutboundRsrcStateChangedMsg)obj).getDescription());
                            outboundLog.debug(traceStr.toString());
                        }
                        DialerUtil.processOutboundRsrcStateChangedMsg((OutboundRsrcStateChangedMsg)obj);

                    } else {
                        // An unrecognised message is dropped. Its only record is this debug trace,
                        // so with DEBUG off it leaves no log line at all.
                        if (outboundLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer(100);
                            traceStr.append("OutboundMgrMsgProcessor:IGNORE unknown msg: ");
                            traceStr.append(baseMsg);
                            outboundLog.debug(traceStr.toString());
                        }
                    }

                } else {
                    // A null read is treated as an interrupt. It is logged under the INTERRUPTED
                    // key, and break leaves the loop, so run returns without checking the
                    // interrupt flag again.
                    outboundLog.log("INTERRUPTED", new Object [] {"Outbound Subsystem Component - OutboundMgrMsgProcessor"});
                    break;
                }
            } catch (ThreadDeath td) {
                // ThreadDeath is rethrown so that a thread being stopped really stops, rather than
                // being swallowed by the Throwable handler below.
                throw td;
            } catch (OutOfMemoryError oom) {
                // Out-of-memory and stack-overflow errors are also rethrown and end this thread,
                // rather than being logged and followed by another read. Java requires these
                // narrower catches to come before the catch of Throwable.
                throw oom;
            } catch (StackOverflowError soe) {
                throw soe;
            } catch (Throwable throwable) {
                // Any other failure, such as a bad cast, a null dialer or an exception thrown by a
                // handler, is logged with the throwable under ENCOUNTERS_THROWABLE. The loop then
                // continues, so one faulty message does not stop later ones from being processed.
                outboundLog.log("ENCOUNTERS_THROWABLE", new Object[]{"Outbound Subsystem Component - OutboundMgrMsgProcessor", throwable});
            }
        }
    }

    /**
     * Returns the dialer for the given dialer type from the factory.
     */
    public Dialer getDialer(DialerType dialerType) {
        // A thin wrapper over DialerFactory that passes back whatever the factory returns for the
        // type. run calls a method on the result without checking it.
        return DialerFactory.getDialerInstance(dialerType);
    }

    /**
     * Returns the IVR or agent dialer for the given type, or null otherwise.
     */
    public Dialer getSIPDialer(DialerType dialerType) {
        // Only two dialer types are mapped here, each to its own singleton. This mapping does not
        // go through DialerFactory.
        if (dialerType == DialerType.IVR_DIALER) {
            return IVRDialer.instance();
        }
        if (dialerType == DialerType.AGENT_DIALER) {
            return AgentDialer.instance();
        }
        // Any other type, including a null argument, yields null, so callers must check the result
        // before using it.
        return null;
    }
}
