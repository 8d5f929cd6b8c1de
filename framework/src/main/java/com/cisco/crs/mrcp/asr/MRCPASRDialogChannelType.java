package com.cisco.crs.mrcp.asr;

import com.cisco.dialog.DialogChannel;

/**
 * An MRCP ASR dialog channel; contacts ask for it as a DialogChannel.
 */
public interface MRCPASRDialogChannelType {
    Class ChannelClass = DialogChannel.class;
}
