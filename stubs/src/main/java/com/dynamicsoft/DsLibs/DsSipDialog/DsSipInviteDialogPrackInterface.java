/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: gets what happens in an INVITE dialog once it exists. */
package com.dynamicsoft.DsLibs.DsSipDialog;

import com.dynamicsoft.DsLibs.DsSipLlApi.DsSipServerTransaction;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipPRACKMessage;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipResponse;

public interface DsSipInviteDialogPrackInterface {
    void proceeding(DsSipInviteDialog dialog, DsSipResponse response);
    void accepted(DsSipInviteDialog dialog);
    void rejected(DsSipInviteDialog dialog);
    void ack(DsSipInviteDialog dialog);
    /** The far end sent BYE (already answered 200). */
    void terminated(DsSipInviteDialog dialog);
    void terminate(DsSipInviteDialog dialog, DsSipReinvitation reinvite);
    /** Any other request in the dialog (UPDATE, INFO, NOTIFY ...), to be answered by the application. */
    void request(DsSipInviteDialog dialog, DsSipServerTransaction serverTransaction);
    void reinvited(DsSipInviteDialog dialog, DsSipReinvitation reinvite);
    void prack(DsSipInviteDialog dialog, DsSipPRACKMessage prack);
    void prackResponded(DsSipInviteDialog dialog, DsSipResponse response, DsSipPRACKMessage prack);
    void prackError(DsSipInviteDialog dialog, DsSipPRACKMessage prack, int errorType);
}
