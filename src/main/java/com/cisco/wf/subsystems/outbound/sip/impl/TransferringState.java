/*
 * Drives a call transfer by sending a SIP REFER inside the call's dialog and turning the responses
 * and the NOTIFYs that follow into one transfer result for the call. sendRefer blocks its thread
 * for up to ten seconds on a one-shot latch, which the REFER callbacks and the first NOTIFY
 * release. Acceptance or any NOTIFY marks the state successful. A REFER that fails or gets no
 * answer is reported as GENERIC_ERROR by sendRefer, while message/sipfrag NOTIFY bodies are parsed
 * into a status code and reported from the subscriber callback. Both paths lock the call's monitor
 * and share the success and failureReported flags, so a NOTIFY that arrives after a reported
 * failure only gets its 200 answer.
 */
package com.cisco.wf.subsystems.outbound.sip.impl;

import com.cisco.wf.subsystems.outbound.sip.CallControlStatusCode;
import com.cisco.wf.subsystems.outbound.sip.impl.config.Configuration;
import com.cisco.wf.subsystems.outbound.sip.impl.log.Logger;
import com.cisco.wf.subsystems.outbound.sip.impl.util.MessageUtil;
import com.dynamicsoft.DsLibs.DsSipEvents.DsSipSubscribeDialog;
import com.dynamicsoft.DsLibs.DsSipEvents.DsSipSubscriber;
import com.dynamicsoft.DsLibs.DsSipEvents.DsSipSubscriberInterface;
import com.dynamicsoft.DsLibs.DsSipLlApi.DsSipServerTransaction;
import com.dynamicsoft.DsLibs.DsSipObject.DsByteString;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipConstants;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipEventHeader;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipFragment;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipNotifyMessage;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipReferMessage;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipReferToHeader;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipReferredByHeader;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipResponse;
import com.dynamicsoft.DsLibs.DsSipParser.DsSipParserException;
import com.dynamicsoft.DsLibs.DsSipParser.DsSipParserListenerException;
import com.dynamicsoft.DsLibs.DsSipRefer.DsSipOutgoingReferInterface;
import com.dynamicsoft.DsLibs.DsSipRefer.DsSipOutgoingReferRequest;
import com.dynamicsoft.DsLibs.DsUtil.DsException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * TransferringState handles the lifecycle of the refer and notify request/response.
 * 
 */
class TransferringState extends ActiveState {

	/*
	 * time in milliseconds before giving up waiting for the REFER to be accepted.
	 */
	private static final long WAIT_FOR_REFER_ACCEPTED = 10 * 1000L;

	/**
	 * The only Event package parseNotify reads as transfer progress; a NOTIFY for any other
	 * package is still answered, but it yields IN_PROGRESS and reports nothing.
	 */
	private static final DsByteString DS_REFER_EVENT = new DsByteString("refer");

	/**
	 * Body type a NOTIFY must carry for parseNotify to read a status line from it; any other type,
	 * or a zero content length, is reported as GENERIC_ERROR.
	 */
	private static final DsByteString DS_SIPFRAG_CONTENT_TYPE = new DsByteString("message/sipfrag");

    /**
     * One-shot gate that sendReferAndWait waits on; the first REFER outcome or NOTIFY releases it,
     * and later countDown calls do nothing. It never resets, so a second sendRefer on the same
     * instance would not wait.
     */
    private final CountDownLatch latch = new CountDownLatch(1);

	/**
	 * Refer to state is the DN where the call is referred to.
	 */
	private final String targetDN;

    /**
     * Written on SIP stack callback threads by accepted and by every NOTIFY, and read by the
     * thread blocked in sendRefer, hence volatile.
     */
    private volatile boolean success = false;

    /**
     * Set under the call lock once sendRefer has reported GENERIC_ERROR; later NOTIFYs then report nothing.
     */
    private boolean failureReported = false;

    /**
     * Stores the target trimmed, e.g. " 2001 " becomes "2001"; null throws NullPointerException
     * and a blank value such as "   " throws IllegalArgumentException, so buildRefer always has a
     * non-empty user part.
     */
    TransferringState(CallImpl call, String targetDN) {
		super(call, AbstractState.Type.TRANSFERRING);
        if (targetDN == null) {
            throw new NullPointerException("invalid null targetDN " + call);
        }
        this.targetDN = targetDN.trim();
        if (this.targetDN.length() == 0) {
            throw new IllegalArgumentException("illegal empty targetDN " + call);
        }
    }

	/**
	 * A transfer is already running in this state, so any further transfer request throws instead
	 * of starting a second REFER.
	 */
	@Override
	void transfer(String newTargetDN) {
		throw new IllegalStateException(this.toString() + " invalid state for tarnsfer, targetDN=" + newTargetDN);
	}

	/**
	 * Take action when the state is entered; block here. Result will be communicated by call to {@link CallImpl#onTransferResult(CallControlStatusCode)}
	 */
	void sendRefer() {
        if (Logger.isEnabled(7)) {
			Logger.debug("sendRefer " + call + " trying transfer to " + this.targetDN);
		}

        // This local success shadows the field: it holds the value read right after the wait,
        // while this.success below is read again under the lock to catch a NOTIFY or acceptance
        // that came after the wait ended.
        boolean success = sendReferAndWait(WAIT_FOR_REFER_ACCEPTED, TimeUnit.MILLISECONDS);

        if (success) {
            return; // notification handled elsewhere
        }

        if (Logger.isEnabled(7)) {
            Logger.debug("sendRefer " + call + " transfer to " + this.targetDN + " failed");
        }
		// Locking the call orders this check against processNotification, which sets success
		// before taking the same lock: either the NOTIFY has already set it and reports its own
		// result, or failureReported is set first and every later NOTIFY is only answered.
		synchronized (call) {
			if (this.success) {
				return; // a NOTIFY arrived meanwhile and reports the result
			}
			failureReported = true;
			call.onTransferResult(CallControlStatusCode.GENERIC_ERROR);
		}
	}

    /**
     * Sends the REFER and waits until it is answered or the timeout expires.
     * @return true if the refer request was accepted, otherwise false.
     */
    private boolean sendReferAndWait(final long timeout,
                                     final TimeUnit unit) {
        String loggingName = "sendReferAndWait: " + call.toString();
        try {

            final DsSipReferMessage refer = buildRefer();
            if (Logger.isEnabled(7)) {
                Logger.debug(loggingName + " sending" + Logger.LINE_SEPARATOR);
            }
            MessageUtil.printMessage(refer.toString(), call.getToDN());
            DsSipOutgoingReferInterface outgoingReferInterface = new OutgoingReferInterfaceImpl();
            DsSipSubscriberInterface subscriberInterface = new SubscriberInterfaceImpl();
            // The request runs on the call's existing dialog state; accepted, rejected, timeOut
            // and transportError go to OutgoingReferInterfaceImpl, and NOTIFYs of the subscription
            // the REFER creates go to SubscriberInterfaceImpl.
            DsSipOutgoingReferRequest orr = DsSipOutgoingReferRequest.newInstance(
                call.getDialog().getDialogState(),
                refer,
                outgoingReferInterface,
                subscriberInterface);
            orr.start();

            // released by the refer and subscriber callbacks
            latch.await(timeout, unit);
            // The await's own boolean is ignored: after a timeout this returns whatever the field
            // holds, and a callback that sets it later is caught by the this.success check in
            // sendRefer.
            return success;

        } catch (Exception e) {
            // A failure building or starting the REFER, or an interrupt during the wait, lands
            // here and counts as not accepted.
            Logger.log("SIP_STACK_ERROR", new Object[]{loggingName, call, "error sending Refer", e});
            return false;
        }
    }

	/**
	 * Builds the outgoing REFER request.
	 *
	 * @throws DsException
	 */
	private DsSipReferMessage buildRefer() throws DsException {

		// Created from the call's own dialog, so the REFER travels within the call being
		// transferred.
		final DsSipReferMessage refer = (DsSipReferMessage) call.getDialog().createSubsequentRequest(DsSipConstants.BS_REFER);

		/*
		 * Referred-By uses the local host, Refer-To uses the target DN at the configured remote host.
		 */
        Configuration conf = call.getConfiguration();
        // Example: fromDN "1000" with local host "hostA" gives the Referred-By value
        // "<sip:1000@hostA>".
        String referredBy = '<' + "sip:" + call.getFromDN() + '@' + conf.getLocalHost() + '>';
		refer.addHeader(new DsSipReferredByHeader(new DsByteString(referredBy)));	
			
        // Likewise targetDN "2001" with remote host "hostB" gives Refer-To "<sip:2001@hostB>", the
        // party the far end is asked to contact.
        String referTo = '<' + "sip:" + targetDN + '@' + conf.getRemoteHost1() + '>';
        refer.addHeader(new DsSipReferToHeader(new DsByteString(referTo)));

		addCommonHeaders(refer);
		return refer;
	}

    /**
     * IN_PROGRESS means keep waiting for another NOTIFY; GENERIC_ERROR or the mapped sipfrag code
     * is reported by processNotification. Parser exceptions propagate to that caller, which then
     * reports GENERIC_ERROR.
     */
    private CallControlStatusCode parseNotify(DsSipNotifyMessage notifyRequest)
        throws DsSipParserException, DsSipParserListenerException {
	    
	    DsSipEventHeader eventHeader = (DsSipEventHeader) notifyRequest.getHeaderValidate(18);

		// A NOTIFY without an event header is not read as a refer report and leaves the transfer
		// open.
		if (eventHeader == null) {
            if (Logger.isEnabled(7)) {
                Logger.debug("parseNotify" + call.toString()  + " NOTIFY does not have event header");
            }

            return CallControlStatusCode.IN_PROGRESS;
        }

        if (!DS_REFER_EVENT.equals(eventHeader.getPackage())) {
            if (Logger.isEnabled(7)) {
                Logger.debug("parseNotify" + call.toString()  + " Ignore Event package " + eventHeader.getPackage() + " in NOTIFY");
            }

            return CallControlStatusCode.IN_PROGRESS;
	    }
	    
        int contentLength = notifyRequest.getContentLength();

        // A refer NOTIFY with no usable sipfrag body ends the transfer as failed instead of
        // leaving it waiting.
        if (contentLength == 0 || !DS_SIPFRAG_CONTENT_TYPE.equals(notifyRequest.getContentType())) {
		    // BAD request - missing appropriate content type or contentlength
            if (Logger.isEnabled(7)) {
                Logger.debug("parseNotify" + call.toString()  + " NOTIFY has wrong contentType=" +
                    notifyRequest.getContentType() + ", or contentLength=" + contentLength);
            }
            return CallControlStatusCode.GENERIC_ERROR;
	    }
	    
        DsByteString dsBody = notifyRequest.getBody();
        if (dsBody == null) {
            if (Logger.isEnabled(7)) {
                Logger.debug("parseNotify" + call.toString()  + " BAD NOTIFY body=null, contentLength=" + contentLength);
            }
            return CallControlStatusCode.GENERIC_ERROR;
        }

        DsSipFragment sipFrag = getSipFragment(dsBody);
        if (sipFrag == null) {
            return CallControlStatusCode.GENERIC_ERROR;
	    }
	    
		// Example: a body "SIP/2.0 200 OK" yields 200 and "SIP/2.0 100 Trying" yields 100;
		// getStatusCode decides which result each code maps to.
		final int statusCode = sipFrag.getStatusCode();

		// map the sipfrag status code to the transfer result
        return getStatusCode(statusCode);
	}

	/**
	 * A null body throws NullPointerException; parse errors from createFragment propagate through
	 * parseNotify to processNotification, which reports GENERIC_ERROR.
	 */
	private DsSipFragment getSipFragment(DsByteString dsBody) throws DsSipParserException, DsSipParserListenerException {

        if (dsBody == null) {
            throw new NullPointerException("Illegal null dsBody");
        }

        if (Logger.isEnabled(7)) {
            Logger.debug(call.toString() + " NOTIFY: body=" + dsBody + ", offset=" + dsBody.offset() + ", len=" + dsBody.length());
        }

		// create sip fragment from incoming dsBody
		final DsSipFragment sipFrag = DsSipFragment.createFragment(dsBody);
        if (Logger.isEnabled(9)) {
            Logger.debug2(call.toString() + " NOTIFY: body=" + dsBody + ", sipFrag=" + Logger.LINE_SEPARATOR);
            MessageUtil.printMessage(sipFrag.toString(), call.getToDN());
			Logger.debug2(call.toString() + " NOTIFY sipfrag: " + sipFrag.getStatusCode() + ' ' + sipFrag.getReasonPhrase());
		}

		return sipFrag;
	}

    /** implementation of {@link DsSipOutgoingReferInterface} **/
    private final class OutgoingReferInterfaceImpl implements DsSipOutgoingReferInterface {

        /**
         * The far end accepted the REFER: success is set before the latch is released, so
         * sendReferAndWait returns true, and the final result is left to the NOTIFYs.
         */
        public void accepted(DsSipOutgoingReferRequest orr,
                             DsSipSubscribeDialog dialog, DsSipSubscriber subscriber) {

            if (Logger.isEnabled(7)) {
                Logger.debug("accepted " + call.toString() + " receive" + Logger.LINE_SEPARATOR);
            }
            MessageUtil.printMessage(orr.getFinalResponse().toString(), call.getToDN());

            success = true;
            latch.countDown();
        }

        public void proceeding(DsSipOutgoingReferRequest orr) {
            if (Logger.isEnabled(7)) {
                Logger.debug("proceeding " + call.toString() + " receive" + Logger.LINE_SEPARATOR + orr.getProvisionalResponse());
            }

            // no action required
        }

        /**
         * Releases the latch without setting success, so sendRefer reports GENERIC_ERROR unless a
         * NOTIFY has set success in the meantime.
         */
        public void rejected(DsSipOutgoingReferRequest orr) {
            if (Logger.isEnabled(7)) {
                Logger.debug("rejected " + call.toString() + " receive" + Logger.LINE_SEPARATOR + orr.getFinalResponse());
            }

            latch.countDown();
        }

        /**
         * A REFER timeout has the same outcome as a rejection.
         */
        public void timeOut(DsSipOutgoingReferRequest orr) {
            if (Logger.isEnabled(7)) {
                Logger.debug("timeOut " + call);
            }

            latch.countDown();
        }

        /**
         * A transport failure on the REFER also ends the wait without success.
         */
        public void transportError(DsSipOutgoingReferRequest orr) {
            if (Logger.isEnabled(7)) {
                Logger.debug("transportError " + call);
            }

            latch.countDown();
        }
    }

    /**
     * notified and terminated both pass the NOTIFY to processNotification; the other subscription
     * callbacks only log.
     */
    private final class SubscriberInterfaceImpl implements DsSipSubscriberInterface {
        public void notified(DsSipSubscriber subscriber,
                             DsSipServerTransaction notifyTxn,
                             DsByteString state, long expires) {
            processNotification("SubscriberInterfaceImpl.notified", subscriber, notifyTxn);
        }

        public void terminated(DsSipSubscriber subscriber,
                               DsSipServerTransaction notifyTxn,
                               DsByteString reason, long retryAfter) {
            // The termination reason is only logged; the result still comes from the NOTIFY body,
            // as for any other NOTIFY.
            processNotification("SubscriberInterfaceImpl.terminated, reason=" + reason,
                subscriber, notifyTxn);
        }

        public void provisionalResponse(DsSipSubscriber subscription, DsSipResponse response) {
            if (Logger.isEnabled(7)) {
                Logger.debug("SubscriberInterfaceImpl.provisionalResponse " + call.toString() +
                             " receive" + Logger.LINE_SEPARATOR + response);
            }

            // no action required
        }

        public void finalResponse(DsSipSubscriber subscription, DsSipResponse response) {
            if (Logger.isEnabled(7)) {
                Logger.debug("SubscriberInterfaceImpl.finalResponse " + call.toString() +
                             " receive" + Logger.LINE_SEPARATOR + response);
            }

            // no action required
        }

        public void timeOut(DsSipSubscriber subscription) {
            if (Logger.isEnabled(7)) {
                Logger.debug("SubscriberInterfaceImpl.timeOut " + call.toString());
            }

            // no action required
        }

        public void transportError(DsSipSubscriber subscription) {
            if (Logger.isEnabled(7)) {
                Logger.debug("SubscriberInterfaceImpl.transportError " + call.toString());
            }

            // no action required
        }

        private void processNotification(final String loggingName,
                                         DsSipSubscriber subscriber,
                                         final DsSipServerTransaction notifyTxn) {

            // Any NOTIFY shows the REFER took effect, so success is set and the latch released
            // before the lock is taken; sendRefer's locked check then sees it even when the NOTIFY
            // arrives before the REFER's own response.
            success = true;
            latch.countDown();

            final DsSipNotifyMessage notifyRequest = (DsSipNotifyMessage) notifyTxn.getRequest();

            if (Logger.isEnabled(7)) {
                Logger.debug(loggingName + ": " +  call.toString() + " receive" + Logger.LINE_SEPARATOR);
            }
            MessageUtil.printMessage(notifyRequest.toString(), call.getToDN());

            synchronized (TransferringState.this.call) {

                // answer the NOTIFY with 200 unless the subscriber does it itself
                if (!subscriber.getRespondToNotifications()) {
                    // The 200 goes out before the failureReported check, so every NOTIFY is
                    // answered even after a failure was reported; a send error is only logged.
                    try {
                        DsSipResponse response = subscriber.createResponse(200, notifyRequest);
                        notifyTxn.sendResponse(response);
                    } catch (Exception e) {
                        Logger.log("SIP_STACK_ERROR", new Object[]{loggingName, call, "error sending Response", e});
                    }
                }

                // sendRefer has already reported GENERIC_ERROR, so nothing more goes to the call.
                if (failureReported) {
                    return;
                }

                // This default stands if parseNotify throws, so a malformed NOTIFY still ends the
                // transfer with GENERIC_ERROR.
                CallControlStatusCode result = CallControlStatusCode.GENERIC_ERROR;

                try {

                    result = parseNotify(notifyRequest);
                    // IN_PROGRESS leaves the transfer open for a later NOTIFY; each NOTIFY that
                    // yields any other result calls onTransferResult.
                    if (result == CallControlStatusCode.IN_PROGRESS) {
                        return;
                    }

                } catch (Exception e) {
                    Logger.log("SIP_STACK_ERROR", new Object[]{loggingName, call, "error processing Notify", e});
                }

                // report the final transfer result to the call
                call.onTransferResult(result);
            }
        }
    }
}
