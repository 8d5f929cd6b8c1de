/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: gets a new incoming INVITE. */
package com.dynamicsoft.DsLibs.DsSipDialog;

public interface DsSipNewInvitationInterface {
    void invitation(DsSipInvitation invitation);
}
