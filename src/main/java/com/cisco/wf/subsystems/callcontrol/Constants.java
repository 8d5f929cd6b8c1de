/*
 * Shared trace facility and sub-facility names and a packet frame size, all held as implicitly
 * static final interface constants.
 */
package com.cisco.wf.subsystems.callcontrol;

public interface Constants
{
    /*
     * constants defining traces 
     */
    String TRACE_FACILITY_NAME = "MIVR";
    String TRACE_SUB_FACILITY_NAME = "SS_CALLCONTROL";
    String TRACE_LIB_SUB_FACILITY_NAME = "LIB_MEDIA";
    String TRACE_SIP_STACK_SUB_FACILITY_NAME = "SIP_STACK";
    String TRACE_JASMIN_SUB_FACILITY_NAME = "JASMIN";
    
    int FRAMESIZE_THIRTY_MILLISECOND_PACKET = 30;

}
