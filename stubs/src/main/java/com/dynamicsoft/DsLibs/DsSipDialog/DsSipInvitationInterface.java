/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: gets the progress of an INVITE sent. */
package com.dynamicsoft.DsLibs.DsSipDialog;

import com.dynamicsoft.DsLibs.DsSipObject.DsSipCancelMessage;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipResponse;

public interface DsSipInvitationInterface {
    void cancelled(DsSipInvitation invitation, DsSipCancelMessage cancel);
    /** A provisional response that made an early dialog (it has a To tag). */
    void proceeding(DsSipInvitation invitation, DsSipResponse response, DsSipInviteDialog dialog);
    void proceeding(DsSipInvitation invitation, DsSipResponse response);
    void accepted(DsSipInvitation invitation, DsSipInviteDialog dialog);
    void rejected(DsSipInvitation invitation);
    void timeOut(DsSipInvitation invitation);
    void transportError(DsSipInvitation invitation);
}
