package com.cisco.crs.cmt;

import com.cisco.dialog.DialogChannel;

/**
 * A media dialog channel of the CMT subsystem; contacts ask for it as a DialogChannel.
 */
public interface CMTDialogChannel {
    Class ChannelClass = DialogChannel.class;
}
