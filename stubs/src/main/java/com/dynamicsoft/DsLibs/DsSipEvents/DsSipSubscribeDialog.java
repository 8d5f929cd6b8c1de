/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: the dialog a subscription lives in (for REFER, the INVITE dialog). */
package com.dynamicsoft.DsLibs.DsSipEvents;

import com.dynamicsoft.DsLibs.DsSipDialog.DsSipInviteDialog;

public class DsSipSubscribeDialog {
    private final DsSipInviteDialog dialog;

    public DsSipSubscribeDialog(DsSipInviteDialog dialog) { this.dialog = dialog; }
    public DsSipInviteDialog getInviteDialog() { return dialog; }
}
