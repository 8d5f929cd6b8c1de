/*
 * Declares the string codes that Call Control code passes as the first argument of ccLog.log,
 * followed by an Object array of details; OutBoundRoute, for example, logs CONFIG_EVENT_ERROR with
 * the config event and the caught exception. Because the interface extends LogMnemonics, a class
 * that implements it, as OutBoundRoute's line listener does, can name both these codes and the
 * inherited ones without qualification. Each field is a String constant whose value repeats its
 * own name, with ACCEPT_STEP_EXCEPTION as the one exception.
 */
package com.cisco.wf.subsystems.callcontrol;

import com.cisco.log.LogMnemonics;

/**
 * Provides mnemonics, and log codes for Call Control subsystem.
 */
public interface Mnemonics extends LogMnemonics {
    
    /**
     * Interface fields are implicitly public, static and final, so the mixed modifiers in this
     * list, or none at all, give every constant the same access and make it a compile-time
     * constant.
     */
    static final String ABORT_CALL = "ABORT_CALL";
    
    static final String ACTIVE_CALL_ABORTED = "ACTIVE_CALL_ABORTED";

    static final String ADD_CHANNEL_FAIL = "ADD_CHANNEL_FAIL";
    
    static final String ADD_CONTACT_SESSION_FAIL = "ADD_CONTACT_SESSION_FAIL";
    
    static final String ADD_GROUP_LISTENER_FAIL = "ADD_GROUP_LISTENER_FAIL";
    
    static final String ADD_SESSION_MAP_FAIL = "ADD_SESSION_MAP_FAIL";
    
    static final String ANSWER_FAILED = "ANSWER_FAILED";
    
    static final String APP_LOAD_SUCCESS = "APP_LOAD_SUCCESS";
    
    public static final String AUDIO_TREATMENT_FAILED = "AUDIO_TREATMENT_FAILED";
    
    public static final String CALL_CONTROL_EXCEPTION = "CALL_CONTROL_EXCEPTION";
    
    static final String CALL_CONTROL_INTERRUPT = "CALL_CONTROL_INTERRUPT";
    
    static final String CALL_CONTROL_INVAL_STATE = "CALL_CONTROL_INVAL_STATE";
    
    static final String CALL_EVENT_PROCESS_INTERRUPT = "CALL_EVENT_PROCESS_INTERRUPT";
    
    final static String CONSULT_FAILED = "CONSULT_FAILED";
    
    /**
     * The explicit public here and on other fields adds nothing beyond the implicit public of an
     * interface field.
     */
    public final static String SIPCG_FIND_AVAIL_PORT = "SIPCG_FIND_AVAIL_PORT";
    
    public final static String SIPPORT_RECOV_THR_START = "SIPPORT_RECOV_THR_START";
    
    static final String DEADLOCK_AVOIDED = "DEADLOCK_AVOIDED";
    
    static final String DEADLOCK_DETECTED = "DEADLOCK_DETECTED";
    
    static final String DEADLOCK_THRESH_EXCEEDED = "DEADLOCK_THRESH_EXCEEDED";
    
    final static String DISCONNECT_FAILED = "DISCONNECT_FAILED";
    
    final static String EVENT_NOT_RECEIVED = "EVENT_NOT_RECEIVED";
    
    final static String GET_NEW_PROVIDER = "GET_NEW_PROVIDER";
    
    final static String GROUP_FOR_TRIGGER_NOT_READY = "GROUP_FOR_TRIGGER_NOT_READY";
    
    final static String HOLD_FAILED = "HOLD_FAILED";

    final static String INTERRUPT_EXCEPTION_RECEIVED = "INTERRUPT_EXCEPTION_RECEIVED";

    /**
     * OutBoundRoute's line listener logs this code with two details: a description naming the line
     * event and its source, then the Line object itself.
     */
    final static String JASMIN_LINE_EVENT = "JASMIN_LINE_EVENT";
    
    final static String JASMIN_PROVIDER_EVENT = "JASMIN_PROVIDER_EVENT";
    
    final static String REROUTE_EVENT = "REROUTE_EVENT";

    /** The specified line doesn't exist. */
    final static String ROUTE_LINE_NOT_EXIST = "ROUTE_LINE_NOT_EXIST";

    final static String ROUTE_END_EVENT = "ROUTE_END_EVENT";
    
    final static String ROUTE_EVENT = "ROUTE_EVENT";

    final static String RP_REMOVE_OBSERVER = "RP_REMOVE_OBSERVER";
    
    final static String MAKE_CALL_FAILED = "MAKE_CALL_FAILED";
    
    static final String MISSING_CHANNEL = "MISSING_CHANNEL";
    
    final static String MULT_XFER_FAIL = "MULT_XFER_FAIL";

    public final static String NO_CONNECTION = "NO_CONNECTION";

    public final static String NO_CONSULT_XFER_HELD_EVENT = "NO_CONSULT_XFER_HELD_EVENT";

    final static String NO_SESSION_FOR_CONTACT = "NO_SESSION_FOR_CONTACT";

    public final static String NO_TERMINAL_CONNECTION = "NO_TERMINAL_CONNECTION";

    public final static String NO_TERMINAL_OBJ = "NO_TERMINAL_OBJ";
    
    public final static String NO_TRANSFER_HELD_EVENT = "NO_TRANSFER_HELD_EVENT";
    
    public final static String NO_TRIGGER_FOR_SIPSS = "NO_TRIGGER_FOR_SIPSS";

    /** As there is no last redirected line */
    final static String NULL_LAST_REDIRECTED_LINE = "NULL_LAST_REDIRECTED_LINE";
    
    static final String PROVIDER_CLEANUP = "PROVIDER_CLEANUP";
    
    final static String RECOVER_ROUTE_POINT = "RECOVER_ROUTE_POINT";
    
    final static String RECOVERY_INTERRUPTED = "RECOVERY_INTERRUPTED";

    final static String RECOVERY_THRD_EXCEPTION = "RECOVERY_THRD_EXCEPTION";

    public final static String RECREATE_SIP_PORT = "RECREATE_SIP_PORT";
    
    public final static String REDIRECT_FAILED = "REDIRECT_FAILED";

    static final String REJECT_CALL = "REJECT_CALL";
    
    public final static String REJECT_FAILED = "REJECT_FAILED";

    final static String REMOVE_SESSION_MAP_FAIL = "REMOVE_SESSION_MAP_FAIL";

    final static String RTP_CONTROLLER_FAIL = "RTP_CONTROLLER_FAIL";

    final static String SEND_DTMF_FAILED = "SEND_DTMF_FAILED";

    final static String SS_LOGIN = "SS_LOGIN";
    
    final static String SS_REFRESH = "SS_REFRESH";
    
    static final String TAKE_BACK_TRANSFER_FAILED = "TAKE_BACK_TRANSFER_FAILED";

    final static String TRANSFER_FAILED = "TRANSFER_FAILED";

    /**
     * Cannot access the line for RP in GCCG
     */
    public final static String UNABLE_ACCESS_JASMIN_PROVIDER_LINE = "UNABLE_ACCESS_JASMIN_PROVIDER_LINE";
    
    final static String UNABLE_ADD_CALL_OBSERVER = "UNABLE_ADD_CALL_OBSERVER";

    final static String UNABLE_CANCEL_CALLBACK = "UNABLE_CANCEL_CALLBACK";

    public final static String UNABLE_DISPOSE_SIPPORT = "UNABLE_DISPOSE_SIPPORT";
    
    public final static String UNABLE_FIND_CTIRP_LDAP = "UNABLE_FIND_CTIRP_LDAP";
    
    final static String UNABLE_FIND_LOCALE = "UNABLE_FIND_LOCALE";

    public final static String UNABLE_INTERRUPT_SIPPORT = "UNABLE_INTERRUPT_SIPPORT";
    
    public final static String UNABLE_LOAD_APP = "UNABLE_LOAD_APP";

    public final static String UNABLE_LOAD_TRIGGER = "UNABLE_LOAD_TRIGGER";

    static final String UNABLE_PROCESS_CALL = "UNABLE_PROCESS_CALL";

    /** The given route, although configured, can not be read from dropped path. */
    final static String UNABLE_READ_DROPPED = "UNABLE_READ_DROPPED";

    /**
     * OutBoundRoute logs this code when registering its DN with the provider or installing
     * listeners on the line throws, passing the DN and the exception.
     */
    final static String UNABLE_REGISTER_CALLBACK = "UNABLE_REGISTER_CALLBACK";

    public final static String UNABLE_REGISTER_SIPPORT = "UNABLE_REGISTER_SIPPORT";
    
    public final static String UNABLE_REGISTER_SIPRP = "UNABLE_REGISTER_SIPRP";

    final static String UNHOLD_FAILED = "UNHOLD_FAILED";

    final static String WAIT_FOR_CALL_AND_MEDIA_ACTIVE_FAILED = "WAIT_FOR_CALL_AND_MEDIA_ACTIVE_FAILED";    
    
    /**
     * From here on the codes are not kept in alphabetical order, unlike most of those above, so
     * check the whole list for an existing name or value before adding a code.
     */
    final static String SS_START = "SS_START";    

    final static String SS_STOP = "SS_STOP";    

    final static String SS_RTF = "SS_RTF";    

    final static String JASMIN_PEER_ERROR = "JASMIN_PEER_ERROR";        
    
    final static String REFRESH_ALL_FAILED = "REFRESH_ALL_FAILED";
    
    final static String REFRESH_ALL_CALL_CTRL_GROUP_FAILED = "REFRESH_ALL_CALL_CTRL_GROUP_FAILED";
    
    final static String REFRESH_CALL_CTRL_GROUP_FAILED = "REFRESH_CALL_CTRL_GROUP_FAILED";
    
    final static String REFRESH_TRIGGER_FAILED = "REFRESH_TRIGGER_FAILED";
    
    final static String CALL_CTRL_GROUP_FAILURE = "CALL_CTRL_GROUP_FAILURE";
    
    final static String PROTOCOL_EXCEPTION = "PROTOCOL_EXCEPTION";
    
    final static String PROTOCOL_MSG = "PROTOCOL_MSG";
    
    final static String ADD_TRIGGER_CONFIG_LISTENER_FAIL = "ADD_TRIGGER_CONFIG_LISTENER_FAIL";

    final static String ADD_PROVIDER_CONFIG_LISTENER_FAIL = "ADD_PROVIDER_CONFIG_LISTENER_FAIL";
    
    final static String NO_SIPSS_LDAP = "NO_SIPSS_LDAP";
    
    static final String WAIT_FOR_MEDIA_INACTIVE_FAILED = "WAIT_FOR_MEDIA_INACTIVE_FAILED";
    
    static final String WAIT_FOR_MEDIA_ACTIVE_FAILED = "WAIT_FOR_MEDIA_ACTIVE_FAILED";

    static final String CLEAN_SESSION_MAP_FAIL = "CLEAN_SESSION_MAP_FAIL";
    
    final static String SIP_CONFIG_EXCEPTION = "SIP_CONFIG_EXCEPTION";
    
    final static String UNABLE_GET_PROVIDER = "UNABLE_GET_PROVIDER";
    
    final static String WAIT_FOR_TRANSFER_FAILED = "WAIT_FOR_TRANSFER_FAILED";

    /**
     * Declared with no modifiers, yet still a public static final constant like every other field
     * here.
     */
    String INVALID_DTMF_RECEIVED = "INVALID_DTMF_RECEIVED";
    
    String INVALID_CALL_ID_RECEIVED = "INVALID_CALL_ID_RECEIVED";
    
    final static String INVALID_ANSWER_STATE = "INVALID_ANSWER_STATE";

    final static String BLOCK_OUTBOUND_DIALING = "BLOCK_OUTBOUND_DIALING";
    
    final static String PORT_DISPOSE_ERROR = "PORT_DISPOSE_ERROR"; 
    
    final static String NULL_JASMIN_CALL_OBJECT = "NULL_JASMIN_CALL_OBJECT"; 
 		
    /**
     * OutBoundRoute logs this code for any exception raised while handling a created, modified or
     * deleted config event, with the event and the exception as the two details.
     */
    final static String CONFIG_EVENT_ERROR = "CONFIG_EVENT_ERROR";
	  
    /**
     * The code written to the log is the string value, not the field name, so log searches for
     * this failure must use the value.
     */
    final static String ACCEPT_STEP_EXCEPTION = "ANSWER_STEP_EXCEPTION";
    
    final static String GROUP_CONFIG_DATA_ERROR = "GROUP_CONFIG_DATA_ERROR";

    final static String IO_EXCEPTION_ERROR = "IO_EXCEPTION_ERROR";

    final static String RECOVERY_THRD_WATCHDOG_FAILED = "RECOVERY_THRD_WATCHDOG_FAILED";

    final static String RECOVERY_THRD_INTERRUPTED = "RECOVERY_THRD_INTERRUPTED";
    
    /**
     * A new code follows the same pattern: a constant whose value is its own name, so the log
     * shows exactly the identifier used in the code.
     */
    final static String MEDIAEVENT_DN_NOTFOUND = "MEDIAEVENT_DN_NOTFOUND";
}
