/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: gets the progress of a re-INVITE. */
package com.dynamicsoft.DsLibs.DsSipDialog;

import com.dynamicsoft.DsLibs.DsSipObject.DsSipCancelMessage;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipResponse;

public interface DsSipReinvitationInterface {
    void cancelled(DsSipReinvitation reinvite, DsSipCancelMessage cancel);
    void ack(DsSipReinvitation reinvite);
    void proceeding(DsSipReinvitation reinvite, DsSipResponse response);
    void accepted(DsSipReinvitation reinvite);
    void rejected(DsSipReinvitation reinvite);
}
