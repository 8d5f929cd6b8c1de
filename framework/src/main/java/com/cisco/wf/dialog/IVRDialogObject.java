package com.cisco.wf.dialog;

/**
 * A dialog object run on a media dialog channel: it is bound to its channel when created and is
 * offered the DTMF digits that arrive while it runs.
 */
public interface IVRDialogObject {

    void setChannel(MediaDialogChannel channel);

    MediaDialogChannel getChannel();

    /**
     * @return true to have the digits kept in the channel's DTMF buffer
     */
    boolean receiveDTMF(String digits);
}
