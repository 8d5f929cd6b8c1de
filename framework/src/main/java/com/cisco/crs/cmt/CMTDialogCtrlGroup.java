package com.cisco.crs.cmt;

import com.cisco.dialog.DialogGroup;

/**
 * A group of CMT media dialog channels (group type "Cisco Media Channel").
 */
public abstract class CMTDialogCtrlGroup extends DialogGroup {

    protected CMTDialogCtrlGroup(Class channelClass, int id) {
        super("Cisco Media Channel", channelClass, id);
    }
}
