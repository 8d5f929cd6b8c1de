/*
 * Holds the mnemonic strings that name the MRCP ASR log entries, and extends LogMnemonics so
 * implementers also inherit its constants. LogCatalog implements this interface and keys its
 * definitions by these names. Every value spells its constant's name except one, and entries are
 * matched by the string value, not by the Java name.
 */
package com.cisco.wf.subsystems.mrcp.asr;

import com.cisco.log.LogMnemonics;

/**
 * Interface fields are implicitly public, static and final, so the explicit modifiers on each
 * constant add nothing.
 */
public interface Mnemonics extends LogMnemonics{

    /**
     * Unlike the constants after it, this name has no SUBSYSTEM_MRCP_ASR prefix; LogCatalog pairs
     * it with the SS_NAME parameter.
     */
    public static final String SS_ALREADY_INIT = "SS_ALREADY_INIT";
    public static final String SUBSYSTEM_MRCP_ASR_SS_INIT_FAILED ="SUBSYSTEM_MRCP_ASR_SS_INIT_FAILED";
    public static final String SUBSYSTEM_MRCP_ASR_ADD_CHANNEL_TO_GRP_FAILED = "SUBSYSTEM_MRCP_ASR_ADD_CHANNEL_TO_GRP_FAILED";
    public static final String SUBSYSTEM_MRCP_ASR_CHANNEL_ADDED_TO_GRP = "SUBSYSTEM_MRCP_ASR_CHANNEL_ADDED_TO_GRP";
    public static final String SUBSYSTEM_MRCP_ASR_CHANNEL_CREATED = "SUBSYSTEM_MRCP_ASR_CHANNEL_CREATED";
    public static final String SUBSYSTEM_MRCP_ASR_CHANNEL_TYPE_NULL = "SUBSYSTEM_MRCP_ASR_CHANNEL_TYPE_NULL";
    public static final String SUBSYSTEM_MRCP_ASR_CLASS_DIALOGCHANNEL_NOT_FOUND = "SUBSYSTEM_MRCP_ASR_CLASS_DIALOGCHANNEL_NOT_FOUND";
    /**
     * The value reads CREAT where the constant name reads CREATE. Anything matching entries by
     * text must use this value, so code should refer to the constant rather than retype its name.
     */
    public static final String SUBSYSTEM_MRCP_ASR_CREATE_CHANNEL_FAILED = "SUBSYSTEM_MRCP_ASR_CREAT_CHANNEL_FAILED";
    public static final String SUBSYSTEM_MRCP_ASR_CREATE_GRP_FAILED = "SUBSYSTEM_MRCP_ASR_CREATE_GRP_FAILED";
    public static final String SUBSYSTEM_MRCP_ASR_DISPOSE_CHANNEL_FAILED = "SUBSYSTEM_MRCP_ASR_DISPOSE_CHANNEL_FAILED";
    public static final String SUBSYSTEM_MRCP_ASR_DISPOSE_GRP = "SUBSYSTEM_MRCP_ASR_DISPOSE_GRP";
    public static final String SUBSYSTEM_MRCP_ASR_DISPOSE_GRP_FAILED = "SUBSYSTEM_MRCP_ASR_DISPOSE_GRP_FAILED";
    public static final String SUBSYSTEM_MRCP_ASR_GROUP_TYPE_NOT_SUPPORTED = "SUBSYSTEM_MRCP_ASR_GROUP_TYPE_NOT_SUPPORTED";
    public static final String SUBSYSTEM_MRCP_ASR_GROUP_TYPE_NULL = "SUBSYSTEM_MRCP_ASR_GROUP_TYPE_NULL";
    public static final String SUBSYSTEM_MRCP_ASR_GRP_REPOSITORY_DATA_NULL = "SUBSYSTEM_MRCP_ASR_GRP_REPOSITORY_DATA_NULL";
    public static final String SUBSYSTEM_MRCP_ASR_MODIFICATION_NOT_NEED = "SUBSYSTEM_MRCP_ASR_MODIFICATION_NOT_NEED";
    public static final String SUBSYSTEM_MRCP_ASR_NEED_ADD_CHANNEL_TO_GROUP = "SUBSYSTEM_MRCP_ASR_NEED_ADD_CHANNEL_TO_GROUP";
    public static final String SUBSYSTEM_MRCP_ASR_NEED_REMOVE_CHANNEL_FROM_GROUP = "SUBSYSTEM_MRCP_ASR_NEED_REMOVE_CHANNEL_FROM_GROUP";
    public static final String SUBSYSTEM_MRCP_ASR_REGISTER_SS_MRCP_ASR_AS_GRP_LISTENER = "SUBSYSTEM_MRCP_ASR_REGISTER_SS_MRCP_ASR_AS_GRP_LISTENER";
    public static final String SUBSYSTEM_MRCP_ASR_REMOVE_GRP_LISTENER = "SUBSYSTEM_MRCP_ASR_REMOVE_GRP_LISTENER";
    public static final String SUBSYSTEM_MRCP_ASR_COULD_NOT_CHANGE_GRP_STATE = "SUBSYSTEM_MRCP_ASR_COULD_NOT_CHANGE_GRP_STATE";
    public static final String SUBSYSTEM_MRCP_ASR_MODIFY_GRP_FAILED = "SUBSYSTEM_MRCP_ASR_MODIFY_GRP_FAILED";
    public static final String SUBSYSTEM_MRCP_ASR_GET_GRP_FAILED = "SUBSYSTEM_MRCP_ASR_GET_GRP_FAILED";
    public static final String SUBSYSTEM_MRCP_ASR_CREATE_GRP_MAP_FAILED = "SUBSYSTEM_MRCP_ASR_CREATE_GRP_MAP_FAILED";
    public static final String SUBSYSTEM_MRCP_ASR_DESTROY_PRVD_FAILED = "SUBSYSTEM_MRCP_ASR_DESTROY_PRVD_FAILED";
    public static final String SUBSYSTEM_MRCP_ASR_REFRESH_PRVD_FAILED = "SUBSYSTEM_MRCP_ASR_REFRESH_PRVD_FAILED";
    public static final String SUBSYSTEM_MRCP_ASR_MODIFY_PRVD_FAILED = "SUBSYSTEM_MRCP_ASR_MODIFY_PRVD_FAILED";
    public static final String SUBSYSTEM_MRCP_ASR_CREATE_PRVD_FAILED = "SUBSYSTEM_MRCP_ASR_CREATE_PRVD_FAILED";
    public static final String SUBSYSTEM_MRCP_ASR_GET_PRVD_FAILED = "SUBSYSTEM_MRCP_ASR_GET_PRVD_FAILED";
    public static final String SUBSYSTEM_MRCP_ASR_START_MONITOR_FAILED = "SUBSYSTEM_MRCP_ASR_START_MONITOR_FAILED";
    public static final String SUBSYSTEM_MRCP_ASR_NO_SERVER_FOUND = "SUBSYSTEM_MRCP_ASR_NO_SERVER_FOUND";
    /**
     * Carries the SUBSYSTEM_MRCP prefix without ASR. In LogCatalog it is the only ERROR-level
     * entry outside the lifecycle block.
     */
    public static final String SUBSYSTEM_MRCP_MEDIA_MANAGER_ERROR = "SUBSYSTEM_MRCP_MEDIA_MANAGER_ERROR";
    
    /**
     * These two session-creation names start with MRCP_ASR and have no SUBSYSTEM_ prefix, unlike
     * the subsystem names above.
     */
    public static final String MRCP_ASR_CREATE_SESSION_SVC_NOTFOUND =
        "MRCP_ASR_CREATE_SESSION_SVC_NOTFOUND";
    public static final String MRCP_ASR_CREATE_SESSION_SRVR_ERROR =
        "MRCP_ASR_CREATE_SESSION_SRVR_ERROR"; 
    
}
