/*
 * Defines the common base for the states of an outbound SIP call. Each state holds its call and
 * its type, and gives default handlers for every dialog callback the SIP stack can deliver. Most
 * defaults only log an unexpected-callback error. Some also answer: 488 for requests and PRACKs,
 * 488 or 500 for re-INVITEs, and an ACK followed by a BYE for an accepted INVITE or re-INVITE.
 * Subclasses implement activate and disconnect and override the callbacks that are valid for them,
 * reusing the shared helpers here: sendBye, addCommonHeaders, getStatusCode, clear,
 * respondToUpdateMsg and processCPAStatus, which reads a key=value body into a CPAStatus.
 */
package com.cisco.wf.subsystems.outbound.sip.impl;

import com.cisco.wf.subsystems.outbound.sip.CPAStatus;
import com.cisco.wf.subsystems.outbound.sip.CPAStatusCode;
import com.cisco.wf.subsystems.outbound.sip.CallControlStatusCode;
import com.cisco.wf.subsystems.outbound.sip.impl.log.Logger;
import com.cisco.wf.subsystems.outbound.sip.impl.util.MessageUtil;
import com.dynamicsoft.DsLibs.DsSipDialog.DsSipDialogException;
import com.dynamicsoft.DsLibs.DsSipDialog.DsSipDialogState;
import com.dynamicsoft.DsLibs.DsSipDialog.DsSipInviteDialog;
import com.dynamicsoft.DsLibs.DsSipDialog.DsSipReinvitation;
import com.dynamicsoft.DsLibs.DsSipLlApi.DsSipServerTransaction;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipAllowHeader;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipByeMessage;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipCancelMessage;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipCiscoGuidHeader;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipHeaderInterface;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipMessage;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipPRACKMessage;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipRequest;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipResponse;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipServerHeader;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipUserAgentHeader;
import com.dynamicsoft.DsLibs.DsSipParser.DsSipParserException;
import com.dynamicsoft.DsLibs.DsSipParser.DsSipParserListenerException;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A subclass overrides only the callbacks that make sense in its state; any callback it leaves
 * alone falls through to the logging or refusing default here, so a new callback needs a default
 * in this class.
 */
public abstract class AbstractState {

    /**
     * Maps the status token of a CPA body to its status code. It is filled once by the static
     * initializer and only read afterwards, by processCPAStatus. The lookup is case-sensitive, so
     * "ls" finds nothing where "LS" does, and an unknown token yields null.
     */
    private static final Map<String, CPAStatusCode> statusCodes = new ConcurrentHashMap<>();
    /**
     * Methods listed in the Allow header that addCommonHeaders puts on every message passed to it.
     */
    private static final String ALLOW_VALUE = "INVITE, BYE, CANCEL, ACK, UPDATE, NOTIFY";
    /**
     * the call this state is associated with
     */
    protected final CallImpl call;
    /**
     * type of state
     */
    private final Type type;

    static {
        // Ten token-to-code entries; processCPAStatus reports nothing for a token missing here.
        statusCodes.put("FT", CPAStatusCode.FaxModemTone);
        statusCodes.put("Asm", CPAStatusCode.AnsweringMachine);
        statusCodes.put("AsmT", CPAStatusCode.AnsweringMachineTerminationTone);
        statusCodes.put("LS", CPAStatusCode.LiveHumanSpeech);
        statusCodes.put("LV", CPAStatusCode.LowVolume);
        statusCodes.put("SitIC", CPAStatusCode.SitIC);
        statusCodes.put("SitNC", CPAStatusCode.SitNC);
        statusCodes.put("SitVC", CPAStatusCode.SitVC);
        statusCodes.put("SitRO", CPAStatusCode.SitRO);
        statusCodes.put("SitMT", CPAStatusCode.SitMT);

    }

    /**
     * State Type codes.
     */
    enum Type {
        CONTACTING, ALERTED, ACTIVE, TRANSFERRING, DISCONNECTED
    }

    /**
     * Constructs the state instance.
     *
     * @param call the call the state is associated with
     * @param type the type of state
     */
    AbstractState(CallImpl call, Type type) {
        // Both checks fail fast, so call and type are non-null for the whole life of every state
        // and no method needs to test them again.
        if (call == null) {
            throw new NullPointerException("illegal null call");
        }
        this.call = call;
        if (type == null) {
            throw new NullPointerException("illegal null type");
        }
        this.type = type;
    }

    /**
     * Activates the state, sets it on the call if the call is still active.
     *
     * @throws IllegalStateException if the call is in the disconnected state
     */
    abstract void activate() throws IllegalStateException;

    /**
     * Disconnects the call.
     */
    abstract void disconnect();

    /**
     * Blind transfers the call.
     *
     * @param targetDN the DN to transfer to
     * @throws IllegalStateException if the current state is invalid for a transfer
     */
    void transfer(String targetDN) {

        // Default for states in which transfer is not allowed. ActiveState overrides it to
        // activate a TransferringState and send the REFER, and any state without an override
        // rejects the request with this exception.
        throw new IllegalStateException(toString() + " invalid state for tarnsfer, targetDN=" + targetDN);
    }

    @Override
    public String toString() {
        // Gives e.g. "State=ACTIVE", which prefixes the exception messages built by this class and
        // ActiveState.
        return "State=" + type;
    }

    /**
     * Gets the type of state
     *
     * @return the type of state
     */
    protected Type getType() {
        return type;
    }

    /**
     * Sends a BYE request on the call dialog, if it exists.
     *
     * @param reason the human readable reason for the BYE (for logging)
     */
    protected void sendBye(String reason) {
        try {
            // With no dialog there is nothing to end, so the method returns after a debug line and
            // sends nothing.
            DsSipInviteDialog dialog = call.getDialog();
            if (dialog == null) {
                if (Logger.isEnabled(7)) {
                    Logger.debug("sendBye: " + call.toString() + " dialog == null");
                }
                return;
            }
            DsSipByeMessage bye = dialog.createBye();
            // Drops one header type, chosen by the stack's numeric header id, from the generated
            // BYE before the common headers are added.
            bye.removeHeaders(9);
            addCommonHeaders(bye);
            if (Logger.isEnabled(7)) {
                Logger.debug("sendBye: " + call + ", reason=" + reason + " sending " + Logger.LINE_SEPARATOR + bye.toString());
            }
            MessageUtil.printMessage(bye.toString(), call.getToDN());
            // terminate sends the BYE and ends the dialog. Any exception from creating, decorating
            // or sending it is caught below and only logged, so a caller such as
            // ActiveState.disconnect still goes on to clear the call.
            dialog.terminate(bye);
        } catch (Exception e) {
            Logger.log("SIP_STACK_ERROR", new Object[]{"sendBye", call, "error sending BYE", e});
        }
    }

    /**
     * Gets the equivalent call control status code given the SIP response code
     *
     * @param responseCode the SIP response code
     */
    CallControlStatusCode getStatusCode(int responseCode) {
        CallControlStatusCode statusCode;
        // Maps a SIP response code to a call-control status. For example 180 gives RINGING, 182
        // falls to the default and, being in 100–199, gives IN_PROGRESS, while 202 or 480 give
        // GENERIC_ERROR because only 200 is listed among the 2xx codes.
        switch (responseCode) {
            case 180:
                statusCode = CallControlStatusCode.RINGING;
                break;
            case 183:
                statusCode = CallControlStatusCode.SESSION_PROGRESS;
                break;
            case 200:
                statusCode = CallControlStatusCode.OK;
                break;
            case 404:
                statusCode = CallControlStatusCode.NOT_FOUND;
                break;
            case 603:
                statusCode = CallControlStatusCode.DECLINE;
                break;
            case 408:
                statusCode = CallControlStatusCode.TIMEOUT;
                break;
            case 486:
                statusCode = CallControlStatusCode.BUSY;
                break;
            case 487:
                statusCode = CallControlStatusCode.CANCELLED;
                break;
            default:
                // Unlisted provisional codes count as still in progress; every other unlisted
                // code, including non-200 success codes, is an error.
                if (responseCode >= 100 && responseCode <= 199) {
                    statusCode = CallControlStatusCode.IN_PROGRESS;
                } else {
                    statusCode = CallControlStatusCode.GENERIC_ERROR;
                }
                break;
        }
        return statusCode;
    }

    /**
     * Adds all common headers for BYE or RE-INVITE
     *
     * @param message out request/response
     * @throws DsSipParserException if a header can not be parsed
     * @throws DsSipParserListenerException if a header can not be parsed
     */
    void addCommonHeaders(DsSipMessage message) throws DsSipParserException, DsSipParserListenerException {
        // A null message is rejected before any header is built.
        if (message == null) {
            throw new NullPointerException("illegal null message");
        }
        // The header bytes come from String.getBytes(), which uses the platform default charset.
        DsSipAllowHeader allowHeader = new DsSipAllowHeader(ALLOW_VALUE.getBytes());
        message.addHeader(allowHeader);

        // The call's GUID is copied into a GUID header on every message passed here, BYE or
        // re-INVITE alike.
        DsSipCiscoGuidHeader guidHeader = new DsSipCiscoGuidHeader(call.getCiscoGUID().getBytes());
        message.addHeader(guidHeader);

        // requests carry a User-Agent header, responses a Server header
        String userAgent = call.getGateway().getUserAgent();
        // Without a gateway user-agent string, neither a User-Agent nor a Server header is added.
        if (userAgent != null) {
            DsSipHeaderInterface header = message.isRequest()
                    ? new DsSipUserAgentHeader(userAgent.getBytes())
                    : new DsSipServerHeader(userAgent.getBytes());

            message.addHeader(header);
        }
    }

    /**
     * Clears the call by activating a disconnected state
     *
     * @param status the status of the disconnected call
     */
    void clear(CallControlStatusCode status) {
        // The move to DISCONNECTED is done by the new state's own activate, which records the
        // given status; this object takes no further part once that runs.
        DisconnectedState state = new DisconnectedState(call, status);
        state.activate();
    }

    public void processCancel(DsSipCancelMessage cancel) {
        // Like the other plain defaults below, it logs the method name, the call and the message,
        // and changes neither the state nor the dialog.
        Logger.log("UNEXPECTED_CALLBACK_ERROR", new Object[]{"processCancel", call, cancel});
    }

    public void processProvisionalResponse(DsSipResponse response, DsSipInviteDialog dialog) {
        Logger.log("UNEXPECTED_CALLBACK_ERROR", new Object[]{"processProvisionalResponse", call, response});
    }

    public void processAccepted(DsSipInviteDialog dialog) {
        // An INVITE accepted in a state that does not expect it is still answered with the
        // required ACK, and only then ended with a BYE. This BYE goes out without the common
        // headers that sendBye adds.
        Logger.log("UNEXPECTED_CALLBACK_ERROR", new Object[]{"processAccepted", call.toString(), dialog.getFinalResponse()});
        try {
            dialog.sendAck(null);
            DsSipByeMessage bye = dialog.createBye();
            dialog.terminate(bye);
        } catch (Exception e) {
            Logger.log("SIP_STACK_ERROR", new Object[]{"processAccepted", call, "error sending ACK", e});
        }
    }

    public void processRejected(DsSipResponse response) {
        Logger.log("UNEXPECTED_CALLBACK_ERROR", new Object[]{"processRejected", call, response});
    }

    public void processTimeOut() {
        // No SIP message comes with a timeout, so null fills the message slot of the log
        // arguments.
        Logger.log("UNEXPECTED_CALLBACK_ERROR", new Object[]{"processTimeOut", call, null});
    }

    public void processTransportError() {
        Logger.log("UNEXPECTED_CALLBACK_ERROR", new Object[]{"processTransportError", call, null});
    }

    public void processAck(DsSipInviteDialog dialog) {
        Logger.log("UNEXPECTED_CALLBACK_ERROR", new Object[]{"processAck", call, dialog.getAck()});
    }

    public void processBye(DsSipInviteDialog dialog) {
        Logger.log("UNEXPECTED_CALLBACK_ERROR", new Object[]{"processBye", call, dialog.getBye()});
    }

    public void processTerminate(DsSipInviteDialog dialog, DsSipReinvitation reinvitation) {
        Logger.log("UNEXPECTED_CALLBACK_ERROR", new Object[]{"processTerminate", call, reinvitation.getInvite()});
    }

    /**
     * Answers an unexpected in-dialog request with 488.
     *
     * @param dialog the SIP dialog
     * @param serverTransaction the transaction carrying the request
     */
    public void processRequest(DsSipInviteDialog dialog, DsSipServerTransaction serverTransaction) {
        DsSipRequest request = serverTransaction.getRequest();
        Logger.log("UNEXPECTED_CALLBACK_ERROR", new Object[]{"processRequest", call, request});
        // The 488 is built from the request and sent on the same server transaction through the
        // dialog; a send failure is only logged, and the state is left unchanged.
        DsSipResponse response = new DsSipResponse(488, request, null, null);
        Logger.log("UNEXPECTED_CALLBACK_ERROR", new Object[]{"processRequest - sending response", call, response});
        try {
            dialog.sendNonInviteResponse(response, serverTransaction);
        } catch (Exception e) {
            Logger.log("SIP_STACK_ERROR", new Object[]{"processRequest", call, "error sending Response", e});
        }
    }

    /**
     * Answers an unexpected re-INVITE with 488, or 500 if the dialog state can not be updated.
     *
     * @param dialog the SIP dialog
     * @param reinvitation the re-INVITE
     */
    public void processReinvited(DsSipInviteDialog dialog, DsSipReinvitation reinvitation) {
        DsSipRequest invite = reinvitation.getInvite();
        Logger.log("UNEXPECTED_CALLBACK_ERROR", new Object[]{"processReinvited", call, invite});
        DsSipDialogState state = dialog.getDialogState();
        // Locks the dialog state object so that updating it with the re-INVITE and sending the
        // answer happen together with respect to other code locking the same object.
        synchronized (state) {
            try {
                // Whatever update returns, the re-INVITE is refused: 0 gives 488 and any other
                // result gives 500.
                int result = state.update(invite, true);
                if (result == 0) {
                    DsSipResponse response = reinvitation.createResponse(488, null, null, null);
                    reinvitation.answer(response);
                } else {
                    DsSipResponse response = reinvitation.createResponse(500, null, null, null);
                    reinvitation.answer(response);
                }
            } catch (Exception e) {
                Logger.log("SIP_STACK_ERROR", new Object[]{"processReinvited", call, "error sending Response", e});
            }
        }
    }

    /**
     * Answers an unexpected PRACK with 488.
     *
     * @param dialog the SIP dialog
     * @param prack the PRACK
     */
    public void processPrack(DsSipInviteDialog dialog, DsSipPRACKMessage prack) {
        Logger.log("UNEXPECTED_CALLBACK_ERROR", new Object[]{"processPrack", call, prack});
        // The PRACK gets a 488 sent through respondToPrack rather than through a server
        // transaction.
        DsSipResponse response = new DsSipResponse(488, prack, null, null);
        if (Logger.isEnabled(7)) {
            Logger.debug("process UNEXPECTED Prack: " + call + " sending response" + Logger.LINE_SEPARATOR + response);
        }
        try {
            dialog.respondToPrack(response);
        } catch (Exception e) {
            Logger.log("SIP_STACK_ERROR", new Object[]{"processPrack", call, "error sending Response", e});
        }
    }

    public void processPrackResponded(DsSipInviteDialog dialog, DsSipResponse response, DsSipPRACKMessage prack) {
        Logger.log("UNEXPECTED_CALLBACK_ERROR", new Object[]{"processPrackResponded", call, response});
    }

    public void processPrackError(DsSipInviteDialog dialog, DsSipPRACKMessage prack, int errorType) {
        Logger.log("UNEXPECTED_CALLBACK_ERROR", new Object[]{"processPrackError, errorType=" + errorType, call, null});
    }

    public void processReInvitationCancelled(DsSipReinvitation reinvite, DsSipCancelMessage cancel) {
        Logger.log("UNEXPECTED_CALLBACK_ERROR", new Object[]{"processReInvitationCancelled", call, cancel});
    }

    public void processReInvitationAck(DsSipReinvitation reinvite) {
        Logger.log("UNEXPECTED_CALLBACK_ERROR", new Object[]{"processReInvitationAck", call, reinvite.getAck()});
    }

    public void processReInvitationProvisionalResponse(DsSipReinvitation reinvite, DsSipResponse response) {
        Logger.log("UNEXPECTED_CALLBACK_ERROR", new Object[]{"processReInvitationProvisionalResponse", call, response});
    }

    public void processReInvitationAccepted(DsSipReinvitation reinvite) {
        Logger.log("UNEXPECTED_CALLBACK_ERROR", new Object[]{"processReInvitationAccepted", call, reinvite.getFinalResponse()});
        // Same handling as processAccepted, but the dialog is taken from the re-INVITE: ACK first,
        // then BYE.
        DsSipInviteDialog dialog = reinvite.getDialog();
        try {
            dialog.sendAck(null);
            DsSipByeMessage bye = dialog.createBye();
            dialog.terminate(bye);
        } catch (Exception e) {
            Logger.log("SIP_STACK_ERROR", new Object[]{"processReInvitationAccepted", call, "error sending Ack", e});
        }
    }

    public void processReInvitationRejected(DsSipReinvitation reinvite) {
        Logger.log("UNEXPECTED_CALLBACK_ERROR", new Object[]{"processReInvitationRejected", call, reinvite.getFinalResponse()});
    }

    protected void respondToUpdateMsg(DsSipInviteDialog dialog, DsSipRequest request,
                                      DsSipServerTransaction serverTransaction) throws DsSipDialogException, IOException {
        if (Logger.isEnabled(7)) {
            Logger.debug("processRequest: " + call + " processing " + Logger.LINE_SEPARATOR);
        }
        // Request and response are both passed to MessageUtil.printMessage with the call's
        // destination DN.
        MessageUtil.printMessage(request.toString(), call.getToDN());
        //An UPDATE is answered with 200 OK, any other request with 488 Not Acceptable Here.
        int responseCode = (request.getMethodID() == 14)
                ? 200
                : 488;
        // Unlike processRequest, this method does not catch send errors; a DsSipDialogException or
        // IOException reaches the caller, which in ActiveState logs it and then still checks the
        // body.
        DsSipResponse response = new DsSipResponse(responseCode, request, null, null);
        if (Logger.isEnabled(7)) {
            Logger.debug("processRequest: " + call + " responding " + Logger.LINE_SEPARATOR);
        }
        MessageUtil.printMessage(response.toString(), call.getToDN());
        dialog.sendNonInviteResponse(response, serverTransaction);
    }

    protected void processCPAStatus(String body) {
        if (Logger.isEnabled(7)) {
            Logger.debug("processCPAStatus: " + call + " processing body <" + body + '>');
            Logger.debug("processCPAStatus: Body - " + body);
        }
        // The body must be non-null and contain the text "event=detected" anywhere; otherwise
        // nothing is parsed. The 0/-1 index only records whether it was found.
        int index = body.contains("event=detected") ? 0 : -1;
        if (index < 0) {
            if (Logger.isEnabled(7)) {
                Logger.debug("processCPAStatus: " + call + " [event=detected] not found in <" + body + '>');
            }
            return;
        }
        // The position of "status=" serves only as a presence check; the value itself is read
        // later from the split lines.
        index = body.indexOf("status=");
        if (index < 0) {
            if (Logger.isEnabled(7)) {
                Logger.debug("processCPAStatus: " + call + " [status=] not found in <" + body + '>');
            }
            return;
        }
        // Lines are separated by CRLF, CR or LF, one key=value pair per
        // line.
        String[] cpaArray = body.split("\\r\\n|\\r|\\n");
        // Unlike most debug lines here, this one is not guarded by Logger.isEnabled.
        Logger.debug("processCPAStatus: cpaArray.length = " + cpaArray.length);
        // Collects every recognised field of the body; it reaches the call only if a known status
        // is found.
        CPAStatus cpaStatus = new CPAStatus();
        // Kept only so the not-found log below can show the raw token.
        String status = "";
        for (String s : cpaArray) {
            // Each line is split at every '='. For example "status=LS" gives ["status","LS"] and
            // sets LiveHumanSpeech, and "pickupT=1200" passes the string "1200" to setPickupTime.
            // A line "a=b=c" would give cpaResult[1] as "b".
            String[] cpaResult = s.split("=");
            if (cpaResult == null) {
                continue;
            }
            // Keys are matched ignoring case, and unknown keys are skipped. A later status line
            // overwrites both the raw token and the mapped code of an earlier one.
            if ("status".equalsIgnoreCase(cpaResult[0])) {
                status = cpaResult[1];
                cpaStatus.setStatus(statusCodes.get(cpaResult[1]));
            } else if ("pickupT".equalsIgnoreCase(cpaResult[0])) {
                cpaStatus.setPickupTime(cpaResult[1]);
            } else if ("maxActGlitchT".equalsIgnoreCase(cpaResult[0])) {
                cpaStatus.setMaxActGlitchTime(cpaResult[1]);
            } else if ("numActGlitch".equalsIgnoreCase(cpaResult[0])) {
                cpaStatus.setNumActGlitch(cpaResult[1]);
            } else if ("valSpeechT".equalsIgnoreCase(cpaResult[0])) {
                cpaStatus.setValSpeechTime(cpaResult[1]);
            } else if ("maxPSSGlitchT".equalsIgnoreCase(cpaResult[0])) {
                cpaStatus.setMaxPSSGlitchTime(cpaResult[1]);
            } else if ("numPSSGlitch".equalsIgnoreCase(cpaResult[0])) {
                cpaStatus.setNumPSSGlitch(cpaResult[1]);
            } else if ("silenceP".equalsIgnoreCase(cpaResult[0])) {
                cpaStatus.setSilenceP(cpaResult[1]);
            } else if ("termToneDetT".equalsIgnoreCase(cpaResult[0])) {
                cpaStatus.setTermToneDetTime(cpaResult[1]);
            } else if ("noiseTH".equalsIgnoreCase(cpaResult[0])) {
                cpaStatus.setNoiseThreshold(cpaResult[1]);
            } else if ("actTh".equalsIgnoreCase(cpaResult[0])) {
                cpaStatus.setActThreshold(cpaResult[1]);
            }
        }
        // The status is reported only when the token mapped to a known code. For "status=XYZ" the
        // code stays null, the other parsed fields are dropped and only a debug line is written.
        if (cpaStatus.getCpaStatusCode() != null) {
            call.onCPAStatus(cpaStatus);
            Logger.debug("processCPAStatus: onCPAStatus called. status - " + cpaStatus.getCpaStatusCode());
        } else if (Logger.isEnabled(7)) {
            Logger.debug("processCPAStatus: " + call + " status=" + status + " not found in statusCodes");
        }

    }

}
