/*
 * Declares four trace facility name strings and inherits every OutboundConstants member, so
 * implementing classes see both sets.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.wf.subsystems.rmcm.OutboundConstants;

public interface Constants extends OutboundConstants {
  static String TRACE_FACILITY_NAME = "MIVR";
  static String TRACE_OB_FACILITY_NAME = "SS_OB";
  static String TRACE_IVRRTDM_FACILITY_NAME = "IVR_RTDM";
  static String TRACE_OBSIPSTACK_FACILITY_NAME = "SS_OB_SIP_STACK";
  
}
