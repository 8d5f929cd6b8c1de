package com.cisco.wf.subsystems.outbound.sip.impl;

import com.cisco.wf.subsystems.outbound.sip.CallControlStatusCode;
import com.cisco.wf.subsystems.outbound.sip.impl.log.Logger;
import com.cisco.wf.subsystems.outbound.sip.impl.util.MessageUtil;
import com.dynamicsoft.DsLibs.DsSipDialog.DsSipInviteDialog;
import com.dynamicsoft.DsLibs.DsSipLlApi.DsSipServerTransaction;
import com.dynamicsoft.DsLibs.DsSipObject.DsByteString;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipRequest;

/**
 * The Active call state. The call is disconnectable and transferrable.
 *
 */
public class ActiveState extends AbstractState {

    /**
     * Constructs the state instance.
     *
     * @param call the call the state is associated with
     */
    public ActiveState(CallImpl call) {
        super(call, Type.ACTIVE);
    }

    /**
     * Constructs the derived state instance to allow derived states to indicate their type.
     *
     * @param call the call the state is associated with
     * @param type the derived state type
     */
    ActiveState(CallImpl call, Type type) {
        super(call, type);
    }

    /**
     * @see AbstractState#activate()
     */
    @Override
    void activate() throws IllegalStateException {
        // Locking the call makes the state check and the switch one step against other code
        // locking the same call. A call with no state, or one already DISCONNECTED, can not become
        // active again.
        synchronized (call) {
            AbstractState state = call.getState();
            if (state == null) {
                throw new IllegalStateException(toString() + " can not set state for " + call.toString());
            }
            if (state.getType() == Type.DISCONNECTED) {
                throw new IllegalStateException(toString() + " can not set state for " + call.toString());
            }
            call.setState(ActiveState.this);
        }
    }

    /**
     * @see AbstractState#transfer(String)
     */
    @Override
    void transfer(String targetDN) {
        // update the state and send the REFER message
        TransferringState state = new TransferringState(call, targetDN);
        // The call must be in the transferring state before the REFER goes out; if activate throws
        // because the call is disconnected, no REFER is sent.
        state.activate();
        state.sendRefer();
    }

    /**
     * @see AbstractState#disconnect()
     */
    @Override
    void disconnect() {
        // sendBye never throws, so the call is cleared as a local disconnect even when the BYE
        // could not be sent.
        sendBye("local disconnect");
        clear(CallControlStatusCode.LOCAL_DISCONNECT);
    }

    /**
     * A BYE while connected moves the call immediately to the disconnected state.
     *
     * @param dialog the SIP Dialog associated with the call
     */
    @Override
    public void processBye(DsSipInviteDialog dialog) {
        if (Logger.isEnabled(7)) {
            Logger.debug("processBye: " + call.toString() + " processing " + Logger.LINE_SEPARATOR);
        }
        MessageUtil.printMessage(dialog.getBye().toString(), call.getToDN());
        // A BYE ends an active call as a remote disconnect.
        clear(CallControlStatusCode.REMOTE_DISCONNECT);
    }

    /**
     * Unsolicited in-dialog requests are answered here, then their body is checked for a CPA status.
     *
     * @param dialog the SIP dialog
     * @param serverTransaction the transaction carrying the request
     */
    @Override
    public void processRequest(DsSipInviteDialog dialog, DsSipServerTransaction serverTransaction) {
        DsSipRequest request = serverTransaction.getRequest();
        try {
            // The request is answered first; a failure there is only logged and the body is still
            // examined.
            respondToUpdateMsg(dialog, request, serverTransaction);
        } catch (Exception e) {
            Logger.log("SIP_STACK_ERROR", new Object[]{"processRequest", call, "error sending Response", e});
        }
        //process Body
        DsByteString dsContentType = request.getContentType();
        DsByteString dsBody = request.getBody();
        if (dsBody != null && dsContentType != null && !SDPBodyImpl.DS_CPA_CONTENT_TYPE.equals(dsContentType)) {
            processCPAStatus(dsBody.toString().trim());
        } else if (Logger.isEnabled(7)) {
            Logger.debug("processRequest: " + call + " Invalid Content: contentType=" + dsContentType + ", body=[" + dsBody + ']');
        }
    }
}
