package com.cisco.wf.subsystems.rmcm;

import com.cisco.log.LogMnemonics;

/**
 * This interface defines all mnemonics used in the RMCM subsystems.
 */
public interface Mnemonics extends LogMnemonics {

    /**
     * Failed to configure wf.
     */
    String ERROR_CONFIGURING_WF = "ERROR_CONFIGURING_WF";

    /**
     * Failed to invoke wf.
     */
    String ERROR_INVOKING_WF = "ERROR_INVOKING_WF";

    /**
     * Error loading a workflow.
     */
    String UNABLE_LOAD_WF = "UNABLE_LOAD_WF";

    /**
     * Login to one of the resource has failed.
     */
    String LOGIN_FAILED = "LOGIN_FAILED";

    /**
     * Getting the IAQ extension failed.
     */
    String GET_IAQ_EXTN_FAILED = "GET_IAQ_EXTN_FAILED";

    /**
     * Logoff to one of the resource has failed.
     */
    String LOGOFF_FAILED = "LOGOFF_FAILED";

    /**
     * The device is not in service.
     */
    String RESOURCE_DEVICE_OFF = "RESOURCE_DEVICE_OFF";

    /**
     * The device is restricted from login operations.
     */
    String RESOURCE_DEVICE_RESTRICTED = "RESOURCE_DEVICE_RESTRICTED";

    /**
     * The line is restricted from login operations.
     */
    String RESOURCE_LINE_RESTRICTED = "RESOURCE_LINE_RESTRICTED";

    /**
     * The device is already in use.
     */
    String RESOURCE_DEVICE_BUSY = "RESOURCE_DEVICE_BUSY";

    /**
     * The resource is already in the CISCO_RESOURCE_SIGNED_OUT state.
     */
    String RESOURCE_STATE_CHANGE_FAILED = "RESOURCE_STATE_CHANGE_FAILED";

    /**
     * Invalid state change attempted. The resource is not in the CISCO_RESOURCE_NOT_READY state.
     */
    String INVALID_STATE_TRANSITION = "INVALID_STATE_TRANSITION";

    /**
     * The RMCM Subsystem could not be initialized.
     */
    String UNABLE_INITIALIZE = "UNABLE_INITIALIZE";

    /**
     * Interrupted.
     */
    String INTERRUPTED = "INTERRUPTED";

    /**
     * Exception thrown.
     */
    String ENCOUNTERS_THROWABLE = "ENCOUNTERS_THROWABLE";

    /**
     * Attempt made to perform an illegal action on a Resource in the ESD <0> .
     */
    String ACTION_ON_RESOURCE_IN_ESD = "ACTION_ON_RESOURCE_IN_ESD";

    /**
     * Re-ordering all the destinations in the resource Available Resource List (ARL) based on their "last used" time stamp.
     */
    String REORDERING_ARL = "REORDERING_ARL";

    /**
     * ESD <0> is going to do <1>, which translates to action 'RMCMESD.filename.action' in the workflow.
     */
    String ACTION_ON_ESD = "ACTION_ON_ESD";

    /**
     * Action <0> done on ESD <1> encountered a problem.
     */
    String ACTION_ON_ESD_FAILED = "ACTION_ON_ESD_FAILED";

    /**
     * Resource <0> is going to do <1>, which translates to action 'RMCMResource.filename.action' in the workflow.
     */
    String ACTION_ON_RESOURCE = "ACTION_ON_RESOURCE";

    /**
     * Action <0> done on resource <1> encountered a problem.
     */
    String ACTION_ON_RESOURCE_FAILED = "ACTION_ON_RESOURCE_FAILED";

    /**
     * Resource <0> is going to do <1>, which translates to action 'RMCMResource.filename.action' in the workflow.
     */
    String ACTION_ON_RESOURCES = "ACTION_ON_RESOURCES";

    /**
     * Action <0> done on resource <1> encountered a problem.
     */
    String ACTION_ON_RESOURCES_FAILED = "ACTION_ON_RESOURCES_FAILED";

    /**
     * Team <0> is going to do <1>, which translates to action 'RMCMTeam.filename.action' in the workflow.
     */
    String ACTION_ON_TEAM = "ACTION_ON_TEAM";

    /**
     * Action <0> done on team <1> encountered a problem.
     */
    String ACTION_ON_TEAM_FAILED = "ACTION_ON_TEAM_FAILED";

    /**
     * Application <0> is going to do <1>, which translates to action 'RMCMApplication.filename.action' in the workflow.
     */
    String ACTION_ON_APPLICATION = "ACTION_ON_APPLICATION";

    /**
     * Action <0> done on application <1> encountered a problem.
     */
    String ACTION_ON_APPLICATION_FAILED = "ACTION_ON_APPLICATION_FAILED";

    /**
     * Cti portGroup <0> is going to do <1>, which translates to action 'RMCMCTIPortGroup.filename.action' in the workflow.
     */
    String ACTION_ON_CTIPORTGROUP = "ACTION_ON_CTIPORTGROUP";

    /**
     * Action <0> done on CTI portGroup <1> encountered a problem.
     */
    String ACTION_ON_CTIPORTGROUP_FAILED = "ACTION_ON_CTIPORTGROUP_FAILED";

    /**
     * Route point <0> is going to do <1>, which translates to action 'RMCMRoutePoint.filename.action' in the workflow.
     */
    String ACTION_ON_ROUTEPOINT = "ACTION_ON_ROUTEPOINT";

    /**
     * Action <0> done on route point <1> encountered a problem.
     */
    String ACTION_ON_ROUTEPOINT_FAILED = "ACTION_ON_ROUTEPOINT_FAILED";

    /**
     * Error try to reserve a resource on the resource list.
     */
    String ERROR_ALLOCATING_RESOURCE = "ERROR_ALLOCATING_RESOURCE";

    /**
     * Problems in invoking Tapi/Minet Manager method in RMCM subsystem.
     */
    String RIMGR_METHOD_INVOC_ERROR = "RIMGR_METHOD_INVOC_ERROR";

    /**
     * Failed getting JTAPI peer handle.
     */
    String UNABLE_GET_JTAPI_PEER = "UNABLE_GET_JTAPI_PEER";

    /**
     * Problem initializing JTAPI provider.
     */
    String PROBLEM_INIT_JTAPI_PROVIDER = "PROBLEM_INIT_JTAPI_PROVIDER";

    /**
     * Trying to get a JTAPI provider.
     */
    String TRYING_GET_JTAPI_PROVIDER = "TRYING_GET_JTAPI_PROVIDER";

    /**
     * Method interrupted in exception.
     */
    String METHOD_INTERRUPTED_BY_EXCEPTION = "METHOD_INTERRUPTED_BY_EXCEPTION";

    /**
     * Cleaning up provider.
     */
    String CLEANING_UP_PROVIDER = "CLEANING_UP_PROVIDER";

    /**
     * Got new JTAPI provider.
     */
    String GOT_NEW_JTAPI_PROVIDER = "GOT_NEW_JTAPI_PROVIDER";

    /**
     * Unable to get JTAPI provider.
     */
    String UNABLE_GET_JTAPI_PROVIDER = "UNABLE_GET_JTAPI_PROVIDER";

    /**
     * Could not reinitialize RMCM SS.
     */
    String COULD_NOT_REINIT_RMCM_SS = "COULD_NOT_REINIT_RMCM_SS";

    /**
     * Unable to load JTAPI configuration for the RMCM Subsystem
     */
    String UNABLE_LOAD_JTAPI_CONFIG = "UNABLE_LOAD_JTAPI_CONFIG";

    /**
     * Unable to load CME configuration for the RMCM Subsystem
     */
    String UNABLE_LOAD_CME_CONFIG = "UNABLE_LOAD_CME_CONFIG";

    /**
     * Unable to load SIP configuration for the RMCM Subsystem
     */
    String UNABLE_LOAD_SIP_CONFIG = "UNABLE_LOAD_SIP_CONFIG";

    /**
     * Unable to load Jasmin configuration for the RMCM Subsystem
     */
    String UNABLE_LOAD_JASMIN_CONFIG = "UNABLE_LOAD_JASMIN_CONFIG";

    /**
     * <0> is the ESD : <1> -- <2> with <3> routing destinations. <4> is the identifier
     */
    String ESD_CONFIG_INFO = "ESD_CONFIG_INFO";

    /**
     * <0> is the Resource : <1> -- <2> with <3> Resource destinations. <4> is the identifier
     */
    String RESOURCE_CONFIG_INFO = "RESOURCE_CONFIG_INFO";

    /**
     * ESD : <0> does not exist in the Enterprise Services Database.
     */
    String ESD_DOES_NOT_EXIST = "ESD_DOES_NOT_EXIST";

    /**
     * Resource : <0> does not exist.
     */
    String RESOURCE_DOES_NOT_EXIST = "RESOURCE_DOES_NOT_EXIST";

    /*
     * Caught RMCMException while trying to get Cisco Calls at Agent;
     * Go Not Ready/ Stuck contact handling may not represent actual Contacts at Agent
     */
    String GET_CISCO_CALLS_AT_AGENT_FAILED = "GET_CISCO_CALLS_AT_AGENT_FAILED";

    /*
     * Caught RMCMException while trying to drop a call when the agent entered the NOT READY state; No call to drop
     */
    String DROP_CALL_FAILED = "DROP_CALL_FAILED";

    /**
     * These mnemonics have no description. As with the documented ones, each value is the same as
     * its field name. Interface fields are implicitly public static final, so implementing classes
     * such as OutboundConfigListener use them without qualifying them.
     */
    String CONTACT_INACTIVE_EXCEPTION = "CONTACT_INACTIVE_EXCEPTION";

    /**
     * The key is the string value, not the field name. Renaming the field while keeping the string
     * leaves the logged mnemonic unchanged.
     */
    String DUPLICATE_CHANNEL_EXCEPTION = "DUPLICATE_CHANNEL_EXCEPTION";

    String CAUGHT_EXCEPTION = "CAUGHT_EXCEPTION";

    String ILLEGAL_SESSION_STATE_EXCEPTION = "ILLEGAL_SESSION_STATE_EXCEPTION";

    String ILLEGAL_CONTACT_STATE_EXCEPTION = "ILLEGAL_CONTACT_STATE_EXCEPTION";

    String INTERRUPT_APP_TASK_FAILED = "INTERRUPT_APP_TASK_FAILED";

    String INCOMPATIBLE_SESSION_EXCEPTION = "INCOMPATIBLE_SESSION_EXCEPTION";

    String CLEANUP_STUCK_CONTACT = "CLEANUP_STUCK_CONTACT";

    /**
     * Keep every value unique across this interface and LogMnemonics. Two constants with the same
     * string could not be told apart by their value.
     */
    String INVALID_PARAMETER = "INVALID_PARAMETER";

    /**
     * Attempt to send a provide agent data response to a resource not present on the Egress peripheral
     */
    String RESOURCE_EXTN_DOES_NOT_EXIST = "RESOURCE_EXTN_DOES_NOT_EXIST";

    /**
     * Attempt to send a provide agent data response for a CSQ not configured on the subsystem
     */
    String CSQ_NAME_DOES_NOT_EXIST = "CSQ_NAME_DOES_NOT_EXIST";

    /**
     * Attempt to send a provide agent data response for an extension of an agent whose
     * peripheral is not in EGRESS mode or is associated with another subsystem
     */
    String RESOURCE_EXTN_DOES_NOT_ALLOWED = "RESOURCE_EXTN_DOES_NOT_ALLOWED";

    /**
     * Attempt to send a provide agent data response for a CSQName that is no-associated
     * with the extension in the request.
     */
    String CSQ_NAME_DOES_NOT_ALLOWED = "CSQ_NAME_DOES_NOT_ALLOWED";

    /**
     * Received Message <0> ,with Header <1> and destination <2> is not supposed to be received!!!
     */
    String UNEXPECTED_MSG = "UNEXPECTED_MSG";

    /**
     * RMCMMultiNodeManager initializing.
     */
    String CMM_INIT = "CMM_INIT";

    /**
     * RMCMMultiNodeManager destroying.
     */
    String CMM_DESTROY = "CMM_DESTROY";

    /**
     * RMCMMultiNodeManager starting as active.
     */
    String CMM_START_ACTIVE = "CMM_START_ACTIVE";

    /**
     * RMCMMultiNodeManager starting as standby.
     */
    String CMM_START_STANDBY = "CMM_START_STANDBY";

    /**
     * RMCMMultiNodeManager going active.
     */
    String CMM_GOING_ACTIVE = "CMM_GOING_ACTIVE";

    /**
     * RMCMMultiNodeManager going standby.
     */
    String CMM_GOING_STANDBY = "CMM_GOING_STANDBY";

    /**
     * UnavailableStateRNAFlag is modified.
     */
    String UNAVAILABLE_RNA_FLAG_MODIFIED = "UNAVAILABLE_RNA_FLAG_MODIFIED";

    /**
     * Wxm CTI Server Tcp port is modified.
     */
    String TCP_PORT_MODIFIED = "TCP_PORT_MODIFIED";

    /**
     * MoveAgentToNotReadyOnNonICDCall is modified.
     */
    String MOVE_AGENT_TO_NOT_READY_ON_NON_ICD_CALL_MODIFIED = "MOVE_AGENT_TO_NOT_READY_ON_NON_ICD_CALL_MODIFIED";

    /**
     * From the Wxm CTIServer onConfigModified event listener, the call to init()
     * failed after modifying TCPPort. Some of the CTI Servers may have incorrect TCP ports.
     */
    String CTI_SERVER_INIT_FAILED_AFTER_UPDATING_TCP_PORT = "CTI_SERVER_INIT_FAILED_AFTER_UPDATING_TCP_PORT";

    /**
     * Separator is modified.
     */
    String SEPARATOR_MODIFIED = "SEPARATOR_MODIFIED";

    /**
     * From the Wxm CTIServer onConfigModified event listener, the separator modification call
     * failed. The separator was not modified
     */
    String MODIFY_SEPARATOR_FAILED = "MODIFY_SEPARATOR_FAILED";

    /**
     * Unable to get user
     */
    String UNABLE_TO_GET_USER = "UNABLE_TO_GET_USER";

    /**
     * Unable to get provider
     */
    String UNABLE_GET_PROVIDER = "UNABLE_GET_PROVIDER";

    /**
     * Undocumented mnemonic whose value matches its name, like the rest of this interface.
     */
    String CONTACT_CLEARED = "CONTACT_CLEARED";

    /**
     * Tagging a call as recorded or not recorded failed. Probably the CTI route point is not configured to support
     * the invocation parameter code that sets the tagging.
     */
    String RECORDING_TAGGING_FAILED = "RECORDING_TAGGING_FAILED";

    /**
     * Tagging a call as recorded or not recorded encountered an unknown exception.
     */
    String RECORDING_TAGGING_EXCEPTION = "RECORDING_TAGGING_EXCEPTION";

    /**
     * Undocumented mnemonic whose value matches its name. Same convention for WXM_TRANSFER_ERROR
     * below.
     */
    String WXM_SIP_URI_RETRIEVAL_ERROR = "WXM_SIP_URI_RETRIEVAL_ERROR";

    String WXM_TRANSFER_ERROR = "WXM_TRANSFER_ERROR";

    /**
     * SRTP between RMCM subsystem and TFTP server is secure, but we are getting unwanted security errors.
     * RMCM will treat secureSettings.tftpServerUsesSRTP() as false
     */
    String SRTP_RMCM_SECURITY_MISMATCH = "SRTP_RMCM_SECURITY_MISMATCH";

    /**
     * The attempt to sync the device extension with the associated agent device points and
     * DNUserProfile extension failed.
     */
    String DEVICE_AND_PROFILES_SYNC_ERROR = "DEVICE_AND_PROFILES_SYNC_ERROR";
}
