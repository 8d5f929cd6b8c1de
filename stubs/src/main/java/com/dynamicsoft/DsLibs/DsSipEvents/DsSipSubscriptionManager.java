/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: the subscription manager (subscriptions made by REFER). */
package com.dynamicsoft.DsLibs.DsSipEvents;

import com.dynamicsoft.DsLibs.DsSipLlApi.DsSipTransactionManager;

public class DsSipSubscriptionManager {
    private static DsSipSubscriptionManager instance;
    private final DsSipTransactionManager tm;

    private DsSipSubscriptionManager(DsSipTransactionManager tm) { this.tm = tm; }

    public static synchronized DsSipSubscriptionManager getInstance(DsSipTransactionManager tm) {
        if (instance == null || instance.tm != tm) instance = new DsSipSubscriptionManager(tm);
        return instance;
    }
}
