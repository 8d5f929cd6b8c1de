package com.cisco.sipstack.impl;

import com.dynamicsoft.DsLibs.DsSipLlApi.DsSipTransactionManager;
import com.dynamicsoft.DsLibs.DsUtil.DsException;

/**
 * Creates the one SIP transaction manager of this JVM on first use and hands the same one to
 * every caller.
 */
public class SipTransactionManagerInitilizer {
    private static DsSipTransactionManager manager;

    public static synchronized DsSipTransactionManager getSipTransactionManager() throws DsException {
        if (manager == null) {
            manager = new DsSipTransactionManager();
        }
        return manager;
    }
}
