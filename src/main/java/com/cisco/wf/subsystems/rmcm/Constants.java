package com.cisco.wf.subsystems.rmcm;

/**
 * 
 * The Constants interface allows for RmCm constants to be defined in one place.
 * 
 */

public interface Constants{
 
    /** Default MIVR trace facility name */
    public static final String TRACE_FACILITY_NAME = "MIVR";

    /** RMCM sub-system trace facility name */
    public static final String TRACE_RMCM_FACILITY_NAME = "SS_RMCM";

    /** RM sub-system trace facility name */
    public static final String TRACE_RM_FACILITY_NAME = "SS_RM";

    /** CM sub-system trace facility name */
    public static final String TRACE_CM_FACILITY_NAME = "SS_CM";

    /** ICD_RTDM trace facility name */
    public static final String TRACE_ICD_RTDM_FACILITY_NAME = "ICD_RTDM";

    /** ICD_HDM trace facility name */
    public static final String TRACE_ICD_HDM_FACILITY_NAME = "ICD_HDM";

    /** STEP_ICD sub-system trace facility name */
    public static final String TRACE_STEP_ICD_SUB_FACILITY_NAME = "STEP_ICD";

    /** ICD_CTI sub-system trace facility name */
    public static final String TRACE_ICD_CTI_FACILITY_NAME = "ICD_CTI";

    /** CRAHRDM sub-system trace facility name */
    public static final String TRACE_CRA_HRDM_FACILITY_NAME = "CRA_HRDM";

    /** CRACMM sub-system trace facility name */
    public static final String TRACE_CRA_CMM_FACILITY_NAME = "CRA_CMM";
}
