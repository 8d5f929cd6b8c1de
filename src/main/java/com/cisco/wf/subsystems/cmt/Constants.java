/*
 * Holds the tracing facility names and the dialog channel type name; every class that implements
 * this interface inherits them.
 */
package com.cisco.wf.subsystems.cmt;

import com.cisco.crs.cmt.CMTDialogChannel;

public interface Constants {

    String TRACE_FACILITY_NAME 		= "MIVR";
    String TRACE_SUB_FACILITY_NAME 	= "SS_CMT";
    String DIALOG_CHANNEL_TYPE = CMTDialogChannel.ChannelClass.getName();
    String TRACE_LIB_SUB_FACILITY_NAME = "LIB_MEDIA";


}
