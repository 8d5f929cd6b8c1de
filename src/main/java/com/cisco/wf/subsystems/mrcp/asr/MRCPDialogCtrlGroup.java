/*
 * Base for dialog groups whose member channels are MRCPDialogChannel; the no-argument constructor
 * passes id 0 and a null type.
 */
package com.cisco.wf.subsystems.mrcp.asr;

import com.cisco.dialog.DialogGroup;
import com.cisco.wf.mrcp.asr.channel.MRCPDialogChannel;

public abstract class MRCPDialogCtrlGroup extends DialogGroup {
    
    protected MRCPDialogCtrlGroup() {
        this(0, null);
    }
    
    protected MRCPDialogCtrlGroup(int id, String type) {
        super(type, MRCPDialogChannel.class, id);
    }
    
}
