package com.cisco.dialog;

import com.cisco.app.ApplicationException;
import com.cisco.channel.ChannelUnsupportedException;

/**
 * The dialog channel of a call that has no media dialog group: it holds the RTP properties call
 * control sets and drops digits; it creates no dialogs.
 */
public class NullRTPDialogChannel extends RTPDialogChannel {

    public NullRTPDialogChannel() {
        super("NullRTPDialogChannel", -1);
    }

    protected DialogObject createObject(Class clazz) throws ApplicationException {
        throw new ChannelUnsupportedException("no dialogs on a call without a media channel: " + clazz.getName());
    }
}
