/*
 * Defines the log mnemonic strings for the MRCP TTS subsystem, adding to those inherited from
 * LogMnemonics.
 */
package com.cisco.wf.subsystems.mrcp.tts;

import com.cisco.log.LogMnemonics;

/**
 * Mnemonics for MRCP TTS subsystem
 * 
 */
public interface Mnemonics extends LogMnemonics {

    /**
     * SS_ALREADY_INIT has no subsystem prefix, unlike the rest.
     */
    public static final String SS_ALREADY_INIT = "SS_ALREADY_INIT";
    /**
     * The SUBSYSTEM_MRCP_TTS_ constants name failures in subsystem setup and teardown: init,
     * provider manager and provider creation, monitor start, provider reload, deregistration and
     * clearing.
     */
    public static final String SUBSYSTEM_MRCP_TTS_SS_INIT_FAILED = "SUBSYSTEM_MRCP_TTS_SS_INIT_FAILED";
    public static final String SUBSYSTEM_MRCP_TTS_GET_PRVD_FAILED = "SUBSYSTEM_MRCP_TTS_GET_PRVD_FAILED";
    public static final String SUBSYSTEM_MRCP_TTS_INIT_PRVD_FAILED = "SUBSYSTEM_MRCP_TTS_CREATE_PRVD_FAILED";
    public static final String SUBSYSTEM_MRCP_TTS_START_MONITOR_FAILED = "SUBSYSTEM_MRCP_TTS_START_MONITOR_FAILED";
    public static final String SUBSYSTEM_MRCP_TTS_RELOAD_PRVD_FAILED = "SUBSYSTEM_MRCP_TTS_RELOAD_PRVD_FAILED";
    public static final String SUBSYSTEM_MRCP_TTS_CREATE_PRVDMGR_FAILED = "SUBSYSTEM_MRCP_TTS_CREATE_PRVDMGR_FAILED";
    public static final String SUBSYSTEM_MRCP_TTS_CREATE_PRVD_FAILED = "SUBSYSTEM_MRCP_TTS_CREATE_PRVD_FAILED";
    public static final String SUBSYSTEM_MRCP_TTS_DEREG_PRVD_FAILED = "SUBSYSTEM_MRCP_TTS_DEREG_PRVD_FAILED";
    public static final String SUBSYSTEM_MRCP_TTS_CLEAR_PRVD_FAILED = "SUBSYSTEM_MRCP_TTS_CLEAR_PRVD_FAILED";
    public static final String SUBSYSTEM_MRCP_TTS_CLEAR_PRVDMGR_FAILED = "SUBSYSTEM_MRCP_TTS_CLEAR_PRVDMGR_FAILED";

    /**
     * The MRCP_TTS_ constants cover session creation failures: one for a server error and one for
     * a service that was not found.
     */
    public static final String MRCP_TTS_CREATE_SESSION_SRVR_ERROR = "MRCP_TTS_CREATE_SESSION_SRVR_ERROR";
    public static final String MRCP_TTS_CREATE_SESSION_SVC_NOTFOUND = "MRCP_TTS_CREATE_SESSION_SVC_NOTFOUND";
}
