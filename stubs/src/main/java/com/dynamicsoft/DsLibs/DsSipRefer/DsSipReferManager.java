/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: the REFER manager. */
package com.dynamicsoft.DsLibs.DsSipRefer;

import com.dynamicsoft.DsLibs.DsSipDialog.DsSipInvitationManager;
import com.dynamicsoft.DsLibs.DsSipEvents.DsSipSubscriptionManager;
import com.dynamicsoft.DsLibs.DsSipLlApi.DsSipTransactionManager;

public class DsSipReferManager {
    private static DsSipReferManager instance;
    private final DsSipTransactionManager tm;

    private DsSipReferManager(DsSipTransactionManager tm) { this.tm = tm; }

    /** REFERs received outside any dialog go to the given interface. */
    public static synchronized DsSipReferManager getInstance(DsSipTransactionManager tm, DsSipInvitationManager invitations,
                                                             DsSipSubscriptionManager subscriptions, final DsSipNewReferInterface newRefers) {
        if (instance == null || instance.tm != tm) instance = new DsSipReferManager(tm);
        tm.setNewRequestHandler("REFER", st -> newRefers.referred(new DsSipIncomingReferRequest(st)));
        return instance;
    }
}
