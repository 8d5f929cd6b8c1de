package com.cisco.dialog;

import com.cisco.app.ApplicationException;

/** Takes DTMF digits: the call's into a dialog channel, or the channel's out to the caller. */
public interface DTMFReceiver {
    void injectDTMF(String digits) throws ApplicationException;
}
