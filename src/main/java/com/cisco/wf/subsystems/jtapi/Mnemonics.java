/*
 * Declares the mnemonic strings that the logging service uses for this subsystem's log messages,
 * adding to those inherited from LogMnemonics. Each value is the same text as its field name, so a
 * field and its logged key can be found by the same search. As interface fields, they are
 * implicitly public, static and final, and code that implements the interface can use them without
 * a prefix.
 */
package com.cisco.wf.subsystems.jtapi;

import com.cisco.log.LogMnemonics;

//===========================================================================

/**
 * TAPI Port Group log mnemonics.
 * <p/>
 */

//===========================================================================

public interface Mnemonics
  extends LogMnemonics {
    // Logging: These are the mnemonics used by the logging service

    public static final String SS_LOGIN                               = "SS_LOGIN";
    /**
     * These are compile-time String constants, so the compiler copies the value into the code that
     * uses them. Changing a value requires recompiling all users.
     */
    public static final String JTAPI_PEER_ERROR                       = "JTAPI_PEER_ERROR";

    /**
     * A field here with the same name as a field in LogMnemonics would hide the inherited one for
     * users of this interface.
     */
    public static final String PROVIDER_CLEANUP                       = "PROVIDER_CLEANUP";

    /**
     * Keep each value equal to its field name; a mismatch would make the logged key differ from
     * the constant that code refers to.
     */
    public static final String GET_NEW_PROVIDER                       = "GET_NEW_PROVIDER";

    /**
     * Every value in this interface is distinct, so a mnemonic in a log maps back to exactly one
     * field.
     */
    public static final String SS_REFRESH                             = "SS_REFRESH";
    /**
     * The three refresh failure mnemonics differ only in scope: all CTI port groups, a single CTI
     * port group, or a trigger.
     */
    public static final String REFRESH_ALL_CTI_PORT_GROUPS_FAILED     = "REFRESH_ALL_CTI_PORT_GROUPS_FAILED";
    public static final String REFRESH_CTI_PORT_GROUP_FAILED          = "REFRESH_CTI_PORT_GROUP_FAILED";
    public static final String REFRESH_TRIGGER_FAILED                 = "REFRESH_TRIGGER_FAILED";
    public static final String INTERRUPT_EXCEPTION_RECEIVED           = "INTERRUPT_EXCEPTION_RECEIVED";
    public static final String UNABLE_ACCESS_JTAPI_PROVIDER_ADDR      = "UNABLE_ACCESS_JTAPI_PROVIDER_ADDR";
    public static final String CTI_PORT_GROUP_FAILURE                 = "CTI_PORT_GROUP_FAILURE";
    public static final String CTIPG_ROUTE_ADDR_NOT_EXIST             = "CTIPG_ROUTE_ADDR_NOT_EXIST";
    /**
     * Three distinct keys for route, reroute and route-end events let them be filtered separately
     * in logs.
     */
    public static final String CTIPG_ROUTE_EVENT                      = "CTIPG_ROUTE_EVENT";
    public static final String CTIPG_REROUTE_EVENT                    = "CTIPG_REROUTE_EVENT";
    public static final String CTIPG_ROUTE_END_EVENT                  = "CTIPG_ROUTE_END_EVENT";
    public static final String UNABLE_REGISTER_CALLBACK               = "UNABLE_REGISTER_CALLBACK";
    public static final String UNABLE_CANCEL_CALLBACK               = "UNABLE_CANCEL_CALLBACK";
    public static final String UNABLE_REGISTER_CTIPORT                = "UNABLE_REGISTER_CTIPORT";
    public static final String UNABLE_DISPOSE_CTIPORT                 = "UNABLE_DISPOSE_CTIPORT";
    public static final String UNABLE_INTERRUPT_CTIPORT               = "UNABLE_INTERRUPT_CTIPORT";
    public static final String RECOVER_CTI_RP                         = "RECOVER_CTI_RP";
    public static final String RECOVERY_INTERRUPTED                   = "RECOVERY_INTERRUPTED";
    public static final String RECOVERY_THRD_EXCEPTION                = "RECOVERY_THRD_EXCEPTION";
    public static final String CTIRP_REMOVE_OBSERVER                  = "CTIRP_REMOVE_OBSERVER";
    public static final String CTIPORT_REMOVE_OBSERVER                = "CTIPORT_REMOVE_OBSERVER";
    /**
     * From here to WAIT_FOR_CALL_AND_MEDIA_ACTIVE_FAILED, most names end in FAILED, UNABLE or NO,
     * so their values mark failures or missing objects as the names state.
     */
    public static final String ACTIVE_CALL_REJECTED                   = "ACTIVE_CALL_REJECTED";
    public static final String NULL_LAST_REDIRECTED_ADDR              = "NULL_LAST_REDIRECTED_ADDR";
    public static final String CALL_CONTROL_INVAL_STATE               = "CALL_CONTROL_INVAL_STATE";
    public static final String CALL_CONTROL_EXCEPTION                 = "CALL_CONTROL_EXCEPTION";
    public static final String CALL_CONTROL_INTERRUPT                 = "CALL_CONTROL_INTERRUPT";
    public static final String CALL_EVENT_PROCESS_INTERRUPT           = "CALL_EVENT_PROCESS_INTERRUPT";
    public static final String PROVIDER_EVENT_PROCESS_INTERRUPT       = "PROVIDER_EVENT_PROCESS_INTERRUPT";
    public static final String UNABLE_ADD_CALL_OBSERVER               = "UNABLE_ADD_CALL_OBSERVER";
    public static final String NO_TRANSFER_HELD_EVENT                 = "NO_TRANSFER_HELD_EVENT";
    public static final String NO_CONSULT_XFER_HELD_EVENT             = "NO_CONSULT_XFER_HELD_EVENT";
    /**
     * The operation failure keys that follow mostly line up with the failure tags in
     * LogCTIPortGroupFailures, but the values differ; for example, REJECT_FAILED here versus
     * "REJECT" there.
     */
    public static final String ROUTE_FAILED                           = "ROUTE_FAILED";
    public static final String CONSULT_FAILED                         = "CONSULT_FAILED";
    public static final String TRANSFER_FAILED                        = "TRANSFER_FAILED";
    public static final String REDIRECT_FAILED                        = "REDIRECT_FAILED";
    public static final String TAKE_BACK_TRANSFER_FAILED              = "TAKE_BACK_TRANSFER_FAILED";
    public static final String MAKE_CALL_FAILED                       = "MAKE_CALL_FAILED";
    public static final String DISCONNECT_FAILED                      = "DISCONNECT_FAILED";
    public static final String REJECT_FAILED                          = "REJECT_FAILED";
    public static final String HOLD_FAILED                            = "HOLD_FAILED";
    public static final String UNHOLD_FAILED                          = "UNHOLD_FAILED";
    public static final String SEND_DTMF_FAILED                       = "SEND_DTMF_FAILED";
    public static final String ANSWER_FAILED                          = "ANSWER_FAILED";
    public static final String AUDIO_TREATMENT_FAILED                 = "AUDIO_TREATMENT_FAILED";
    public static final String TRANSFER_END_FAILED                    = "TRANSFER_END_FAILED";
    public static final String CONFERENCE_END_FAILED                  = "CONFERENCE_END_FAILED";
    public static final String WAIT_FOR_CONSULT_COMPLETION_FAILED     = "WAIT_FOR_CONSULT_COMPLETION_FAILED";
    public static final String ABORT_CALL                             = "ABORT_CALL";
    public static final String REJECT_CALL                            = "REJECT_CALL";
    public static final String UNABLE_PROCESS_CALL                    = "UNABLE_PROCESS_CALL";
    public static final String UNABLE_READ_DROPPED                    = "UNABLE_READ_DROPPED";
    public static final String NO_TERMINAL_OBJ                        = "NO_TERMINAL_OBJ";
    /**
     * Three separate keys, for a deadlock detected, avoided and over threshold, keep these cases
     * apart in logs.
     */
    public static final String DEADLOCK_DETECTED                      = "DEADLOCK_DETECTED";
    public static final String DEADLOCK_AVOIDED                       = "DEADLOCK_AVOIDED";
    public static final String DEADLOCK_THRESH_EXCEEDED               = "DEADLOCK_THRESH_EXCEEDED";
    public static final String RECREATE_CTI_PORT                      = "RECREATE_CTI_PORT";
    public static final String UNABLE_RECREATE_CTI_PORT               = "UNABLE_RECREATE_CTI_PORT";
    public static final String UNABLE_RECREATE_CTIRP                  = "UNABLE_RECREATE_CTIRP";
    public static final String NO_CONNECTION                          = "NO_CONNECTION";
    public static final String NO_TERMINAL_CONNECTION                 = "NO_TERMINAL_CONNECTION";
    public static final String CTIPORT_RECOV_THR_START                = "CTIPORT_RECOV_THR_START";
    public static final String NO_TRIGGER_FOR_CTIPG                   = "NO_TRIGGER_FOR_CTIPG";
    public static final String UNABLE_REGISTER_CTIRP                  = "UNABLE_REGISTER_CTIRP";
    public static final String UNABLE_FIND_CTIRP_CONFIG_REP           = "UNABLE_FIND_CTIRP_CONFIG_REP";
    public static final String UNABLE_FIND_LOCALE_CONFIG_REP          = "UNABLE_FIND_LOCALE_CONFIG_REP";
    public static final String UNABLE_LOAD_APP                        = "UNABLE_LOAD_APP";
    public static final String UNABLE_LOAD_TRIGGER                    = "UNABLE_LOAD_TRIGGER";
    public static final String NO_CTIPG_CONFIGREP                     = "NO_CTIPG_CONFIGREP";
    public static final String APP_LOAD_SUCCESS                       = "APP_LOAD_SUCCESS";
    public static final String MULT_XFER_FAIL                         = "MULT_XFER_FAIL";
    public static final String MISSING_CHANNEL                        = "MISSING_CHANNEL";
    public static final String GROUP_FOR_TRIGGER_NOT_READY            = "GROUP_FOR_TRIGGER_NOT_READY";
    public static final String ADD_GROUP_LISTENER_FAIL                = "ADD_GROUP_LISTENER_FAIL";
    public static final String RTP_CONTROLLER_FAIL                    = "RTP_CONTROLLER_FAIL";
    public static final String ADD_CHANNEL_FAIL                       = "ADD_CHANNEL_FAIL";
    public static final String ADD_CONTACT_SESSION_FAIL               = "ADD_CONTACT_SESSION_FAIL";
    public static final String REMOVE_SESSION_MAP_FAIL                = "REMOVE_SESSION_MAP_FAIL";
    public static final String ADD_SESSION_MAP_FAIL                   = "ADD_SESSION_MAP_FAIL";
    public static final String CLEAN_SESSION_MAP_FAIL                 = "CLEAN_SESSION_MAP_FAIL";
    public static final String NO_SESSION_FOR_CONTACT                 = "NO_SESSION_FOR_CONTACT";
    public static final String EVENT_NOT_RECEIVED                     = "EVENT_NOT_RECEIVED";
    public static final String WAIT_FOR_CALL_AND_MEDIA_ACTIVE_FAILED  = "WAIT_FOR_CALL_AND_MEDIA_ACTIVE_FAILED";

    /**
     * The keys below the failure block are for provider and address events, a port with an active
     * connection, configuration change failures, and a transfer-end timeout.
     */
    public static final String JTAPI_PROVIDER_EVENT                   = "JTAPI_PROVIDER_EVENT";
    public static final String CTI_ADDRESS_EVENT                      = "CTI_ADDRESS_EVENT";

    public static final String CTI_PORT_HAS_ACTIVE_CONN               = "CTI_PORT_HAS_ACTIVE_CONN";

    /**
     * Four configuration keys cover refresh, create, modify and delete, and each one ends in
     * FAILED.
     */
    public static final String CONFIG_REFRESH_FAILED                  = "CONFIG_REFRESH_FAILED";
    public static final String CONFIG_CREATED_FAILED                  = "CONFIG_CREATED_FAILED";
    public static final String CONFIG_MODIFIED_FAILED                 = "CONFIG_MODIFIED_FAILED";
    public static final String CONFIG_DELETED_FAILED                  = "CONFIG_DELETED_FAILED";

    /**
     * This is the last mnemonic declared here. New mnemonics should follow the same rule, with the
     * value equal to the name.
     */
    public static final String TIMEOUT_WAITING_FOR_TRANSFER_END       = "TIMEOUT_WAITING_FOR_TRANSFER_END";
}

//===========================================================================
