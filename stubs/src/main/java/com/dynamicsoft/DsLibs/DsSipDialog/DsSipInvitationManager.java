/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: makes invitations (INVITE transactions). */
package com.dynamicsoft.DsLibs.DsSipDialog;

import com.dynamicsoft.DsLibs.DsSipLlApi.DsSipTransactionManager;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipInviteMessage;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipRequest;

public class DsSipInvitationManager {
    private static DsSipInvitationManager instance;
    final DsSipTransactionManager tm;

    private DsSipInvitationManager(DsSipTransactionManager tm) { this.tm = tm; }

    /** New incoming INVITEs go to the given interface. */
    public static synchronized DsSipInvitationManager getInstance(final DsSipTransactionManager tm, final DsSipNewInvitationInterface newInvitations) {
        if (instance == null || instance.tm != tm) instance = new DsSipInvitationManager(tm);
        tm.setNewRequestHandler("INVITE", st -> newInvitations.invitation(new DsSipInvitation(tm, st)));
        return instance;
    }

    public static DsSipInvitation createInvitation(DsSipInviteMessage invite, DsSipInvitationInterface invitationInterface,
                                                   DsSipInviteDialogPrackInterface dialogInterface, DsSipReinvitationInterface reinvitationInterface) {
        return new DsSipInvitation(DsSipTransactionManager.getInstance(), invite, invitationInterface, dialogInterface, reinvitationInterface);
    }
}
