/*
 * Declares the log message keys. Each is a String equal to its own name, so a key matches whether
 * it is given as the constant or as text. Extending LogMnemonics and Constants lets any class that
 * implements this interface use the library's keys, the shared settings and these names without
 * qualification.
 */
package com.cisco.wf.admin;

import com.cisco.log.LogMnemonics;

public interface Mnemonics extends LogMnemonics, Constants
{
    String CONFIG_FAIL = "CONFIG_FAIL";
    String PROVIDER_UNAVAILABLE = "PROVIDER_UNAVAILABLE";
    String ENGINE_CONFIG_FAIL = "ENGINE_CONFIG_FAIL";
    String REMOTE_OBJ_FAIL = "REMOTE_OBJ_FAIL";
    String INI_SAVE_FAIL = "INI_SAVE_FAIL";
    String ENG_SAVE_FAIL = "ENG_SAVE_FAIL";
    String TELE_CFG_FAIL = "TELE_CFG_FAIL";
    String TAPI_GRP_CONFIG_FAIL = "TAPI_GRP_CONFIG_FAIL";
    String GED_CONFIG_FAIL = "GED_CONFIG_FAIL";
    String GED_ROUTE_CFG_FAIL = "GED_ROUTE_CFG_FAIL";
    String GED_SCRIPT_CFG_FAIL = "GED_SCRIPT_CFG_FAIL";
    String PROFILE_CFG_FAIL = "PROFILE_CFG_FAIL";
    String REPOS_CFG_FAIL = "REPOS_CFG_FAIL";    
    String HTTP_CFG_FAIL = "HTTP_CFG_FAIL";
    String JTAPI_CFG_FAIL = "JTAPI_CFG_FAIL";
    String VOICE_CFG_FAIL = "VOICE_CFG_FAIL";
    /**
     * Logged by DocumentList and GrammarList, with the exception as the only argument, when a
     * repository directory cannot be listed.
     */
    String FILE_LIST_FAIL = "FILE_LIST_FAIL";
    String NOTIFY_FAIL = "NOTIFY_FAIL";
    String MASTER_CDS_CHANGE = "MASTER_CDS_CHANGE";
    String UNABLE_TO_ACQUIRE_CLUSTER_MUTEX = "UNABLE_TO_ACQUIRE_CLUSTER_MUTEX";
    String INVALID_DATA_TYPE = "INVALID_DATA_TYPE";
    String INVALID_USER = "INVALID_USER";
    /**
     * Defined in LogCatalog at ALERT severity and limited to its routes list.
     */
    String UCCX_TO_CUIC_SYNC_FAILED ="UCCX_TO_CUIC_SYNC_FAILED";
    String CUIC_REPORT_PERMISSIONS_ERROR = "CUIC_REPORT_PERMISSIONS_ERROR";
}
