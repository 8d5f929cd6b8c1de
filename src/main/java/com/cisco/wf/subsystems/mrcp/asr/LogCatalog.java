/*
 * Defines the fixed set of log entries the MRCP ASR subsystem can emit, registered under the
 * catalog name SS_MRCP_ASR with the US locale. Each LogDefinition pairs a mnemonic with a severity
 * and three text strings, and most also list the parameters carried with the message. The
 * mnemonics come from Mnemonics, which the class implements so they read unqualified. The custom
 * LogParameter constants at the bottom sit alongside the library's own LogParameter values in
 * those lists. getContents builds the whole list as a fresh array on every call.
 */
package com.cisco.wf.subsystems.mrcp.asr;

import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.log.LogParameter;
import com.cisco.wf.mrcp.asr.Constants;

import java.util.Locale;

/**
 * Implementing Mnemonics brings its mnemonic constants into scope, so the definitions below name
 * them without a qualifier.
 */
public class LogCatalog extends ListLogCatalog implements Constants,Mnemonics {

    /**
     * The facility comes from the caller, while the catalog name and locale are fixed. Catalogs
     * built with different facilities therefore share the same name and always declare Locale.US,
     * whatever the default locale is.
     */
    public LogCatalog(String facility) {
        super(facility, "SS_MRCP_ASR", Locale.US);
    }

    /**
     * Names of three log routes. It is attached only to the start-monitor definition in
     * getContents, under the ListedOnly key. As an instance field, each catalog object holds its
     * own array.
     */
    String[] routes = {"Sys Log", "Event Log", "Alert Manager"};

    /**
     * Every entry passes a mnemonic, a severity and three strings, optionally followed by one
     * LogParameter or an array of them. The middle string is advice for the operator and takes one
     * of a few stock forms. "No actions needed" goes with informational events. "Verify and update
     * the configuration" appears where settings are at fault (partial or out of service, no speech
     * server found). A contact-support line covers the remaining failures. Outside the first six
     * entries, severities are only INFO, WARNING, or ERROR, and ERROR is used only by the media
     * manager entry.
     */
    protected LogDefinition[] getContents() {
        // The first six entries describe the subsystem's lifecycle states and are keyed by string
        // literals rather than Mnemonics constants. Their severity follows loss of service: INFO
        // for initializing and in service, ALERT for partial service, ERROR for out of service,
        // and NOTIFY for both shutdown stages. The only set call in the list, on the start-monitor
        // entry, must return a LogDefinition for its result to be stored in the array. The media
        // manager advice is two literals joined with +, which the compiler folds into one constant
        // string.
        return new LogDefinition[]{
            new LogDefinition("SS_INITIALIZING",
                INFO,
                "Mrcp ASR subsystem initializing",
                "No actions needed",
                "The Mrcp ASR subsystem is initializing"),
            new LogDefinition("SS_IN_SERVICE",
                INFO,
                "Mrcp ASR subsystem IN_SERVICE",
                "No actions needed",
                "The Mrcp ASR subsystem is in full service"),
            new LogDefinition("SS_PARTIAL_SERVICE",
                ALERT,
                "Mrcp ASR subsystem is in PART_SERVICE",
                "Verify and update the configuration",
                "The Mrcp ASR subsystem is in partial service"),
            new LogDefinition("SS_OUT_OF_SERVICE",
                ERROR,
                "Mrcp ASR subsystem is OUT_OF_SERVICE",
                "Verify and update the configuration",
                "Mrcp ASR subsystem is either disabled or failed to be loaded"),
            new LogDefinition("SS_SHUTTING_DOWN",
                NOTIFY,
                "Mrcp ASR subsystem is SHUTTING_DOWN",
                "No actions needed",
                "The Mrcp ASR subsystem is in the process of shutting down"),
            new LogDefinition("SS_SHUTDOWN",
                NOTIFY,
                "Mrcp ASR subsystem is SHUTDOWN",
                "No actions needed",
                "The Mrcp ASR subsystem has completed its shutdown"),


            new LogDefinition(SUBSYSTEM_MRCP_ASR_SS_INIT_FAILED,
                WARNING,
                "Unable to initialize the Mrcp SS",
                "If problem persist contact Cisco Technical Assistance Center",
                "Unable to initialize the Mrcp SS", LogParameter.EXCEPTION_REASON),
            new LogDefinition(SUBSYSTEM_MRCP_ASR_CLASS_DIALOGCHANNEL_NOT_FOUND,
                INFO,
                "Class for the specified Dialog Channel was not found",
                "If problem persist contact Cisco Technical Assistance Center",
                "Class for the specified Dialog Channel was not found", new LogParameter[]{
                    METHOD_NAME, DIALOG_CHANNEL_CLASS, LogParameter.EXCEPTION_REASON}),
            new LogDefinition(SUBSYSTEM_MRCP_ASR_COULD_NOT_CHANGE_GRP_STATE,
                INFO,
                "Unable to change state of Group",
                "No actions needed",
                "Unable to change state of Group", new LogParameter[]{
                    LogParameter.CHANNEL_ID, PROVIDER_NAME}),

            new LogDefinition(SS_ALREADY_INIT,
                INFO,
                "Mrcp ASR Subsystem is already initialized.",
                "No actions needed",
                "Mrcp ASR Subsystem is already initialized.", LogParameter.SS_NAME),
            new LogDefinition(SUBSYSTEM_MRCP_ASR_CHANNEL_TYPE_NULL,
                INFO,
                "Channel Type is null",
                "No actions needed",
                "Channel Type is null", LogParameter.CHANNEL_ID),
            new LogDefinition(SUBSYSTEM_MRCP_ASR_CHANNEL_CREATED,
                INFO,
                "Channel created",
                "No actions needed",
                "Channel created", new LogParameter[]{
                    LogParameter.CHANNEL_TYPE, LogParameter.CHANNEL_ID}),
            new LogDefinition(SUBSYSTEM_MRCP_ASR_CREATE_CHANNEL_FAILED,
                INFO,
                "Create Channel failed",
                "If problem persist contact Cisco Technical Assistance Center",
                "Create Channel failed", new LogParameter[]{
                    LogParameter.CHANNEL_TYPE, LogParameter.EXCEPTION_REASON}),
            new LogDefinition(SUBSYSTEM_MRCP_ASR_CREATE_GRP_FAILED,
                INFO,
                "Create Group failed",
                "If problem persist contact Cisco Technical Assistance Center",
                "Create Group failed", new LogParameter[]{
                    LogParameter.GROUP_ID, LogParameter.GROUP_TYPE, LogParameter.EXCEPTION_REASON}),
            new LogDefinition(SUBSYSTEM_MRCP_ASR_CHANNEL_ADDED_TO_GRP,
                INFO,
                "Channel added to Group",
                "No actions needed",
                "Channel added to Group", new LogParameter[]{
                    LogParameter.GROUP_TYPE, LogParameter.GROUP_ID, CHANNEL_COUNT}),
            new LogDefinition(SUBSYSTEM_MRCP_ASR_ADD_CHANNEL_TO_GRP_FAILED,
                INFO,
                "Add Channel to group failed",
                "If problem persist contact Cisco Technical Assistance Center",
                "Add Channel to group failed", new LogParameter[]{
                    LogParameter.GROUP_TYPE, LogParameter.GROUP_ID, CHANNEL_COUNT, LogParameter.EXCEPTION_REASON}),
            new LogDefinition(SUBSYSTEM_MRCP_ASR_DISPOSE_GRP,
                INFO,
                "Mrcp ASR disposed this Group during shutdown",
                "No actions needed",
                "Mrcp ASR disposed this Group during shutdown", LogParameter.GROUP_ID),
            new LogDefinition(SUBSYSTEM_MRCP_ASR_DISPOSE_GRP_FAILED,
                INFO,
                "Mrcp ASR failed to dispose a group",
                "If problem persist contact Cisco Technical Assistance Center",
                "Mrcp ASR failed to dispose a group", new LogParameter[]{
                    LogParameter.GROUP_ID, LogParameter.EXCEPTION_REASON}),
            new LogDefinition(SUBSYSTEM_MRCP_ASR_REMOVE_GRP_LISTENER,
                INFO,
                "Mrcp ASR removes self as a group listener",
                "No actions needed",
                "Mrcp ASR removes self as a group listener", LogParameter.CHANNEL_TYPE),
            new LogDefinition(SUBSYSTEM_MRCP_ASR_NEED_ADD_CHANNEL_TO_GROUP,
                INFO,
                "Notified By AppAdmin to add more channels",
                "No actions needed",
                "Notified By AppAdmin to add more channels", new LogParameter[]{
                    LogParameter.GROUP_ID, LogParameter.GROUP_TYPE, NBR_CHANNEL_NEED_ADDED}),
            new LogDefinition(SUBSYSTEM_MRCP_ASR_NEED_REMOVE_CHANNEL_FROM_GROUP,
                INFO,
                "Notified By AppAdmin to remove some channels",
                "No actions needed",
                "Notified By AppAdmin to remove some channels", new LogParameter[]{
                    LogParameter.GROUP_ID, LogParameter.GROUP_TYPE, NBR_CHANNEL_NEED_REMOVED}),
            new LogDefinition(SUBSYSTEM_MRCP_ASR_MODIFICATION_NOT_NEED,
                INFO,
                "Currently has exact nbr of channels as req by AppAdmin",
                "No actions needed",
                "Currently has exact nbr of channels as req by AppAdmin", new LogParameter[]{
                    LogParameter.GROUP_ID, LogParameter.GROUP_TYPE}),
            new LogDefinition(SUBSYSTEM_MRCP_ASR_GRP_REPOSITORY_DATA_NULL,
                INFO,
                "Data received from Group repository is null",
                "No actions needed",
                "Data received from Group repository is null", METHOD_NAME),
            new LogDefinition(SUBSYSTEM_MRCP_ASR_REGISTER_SS_MRCP_ASR_AS_GRP_LISTENER,
                INFO,
                "Mrcp ASR registered self as a Group event listener",
                "No actions needed",
                "Mrcp ASR registered self as a Group event listener", new LogParameter[]{
                    METHOD_NAME, LogParameter.CHANNEL_TYPE}),
            new LogDefinition(SUBSYSTEM_MRCP_ASR_DISPOSE_CHANNEL_FAILED,
                INFO,
                "Mrcp ASR failed to dispose a Channel",
                "If problem persist contact Cisco Technical Assistance Center",
                "Mrcp ASR failed to dispose a Channel", LogParameter.EXCEPTION_REASON),

            new LogDefinition(SUBSYSTEM_MRCP_ASR_NO_SERVER_FOUND,
                WARNING,
                "No MRCP Speech Server found for group.",
                "Verify and update the configuration",
                "No MRCP Speech Server found for group.", LogParameter.GROUP_ID),
            new LogDefinition(SUBSYSTEM_MRCP_ASR_GROUP_TYPE_NULL,
                INFO,
                "Group Type is null",
                "No actions needed",
                "Group Type is null", new LogParameter[]{
                    METHOD_NAME, LogParameter.GROUP_ID}),
            new LogDefinition(SUBSYSTEM_MRCP_ASR_GROUP_TYPE_NOT_SUPPORTED,
                INFO,
                "Group Type not supported",
                "No actions needed",
                "Group Type not supported", new LogParameter[]{
                    METHOD_NAME, LogParameter.GROUP_ID, LogParameter.GROUP_TYPE}),
            new LogDefinition(SUBSYSTEM_MRCP_ASR_MODIFY_GRP_FAILED,
                WARNING,
                "Modify group failed, group could not be added.",
                "If problem persist contact Cisco Technical Assistance Center",
                "Modify group failed, group could not be added.", new LogParameter[]{
                    PROVIDER_NAME, LogParameter.GROUP_ID, LogParameter.EXCEPTION_REASON}),
            new LogDefinition(SUBSYSTEM_MRCP_ASR_GET_GRP_FAILED,
                WARNING,
                "Could not get the group with the specified id",
                "If problem persist contact Cisco Technical Assistance Center",
                "Could not get the group with the specified id", new LogParameter[]{
                    LogParameter.GROUP_ID, LogParameter.EXCEPTION_REASON}),
            new LogDefinition(SUBSYSTEM_MRCP_ASR_CREATE_GRP_MAP_FAILED,
                WARNING,
                "Error creating group-server mapping for the specified provider",
                "If problem persist contact Cisco Technical Assistance Center",
                "Error creating group-server mapping for the specified provider", new LogParameter[]{
                    PROVIDER_NAME, LogParameter.EXCEPTION_REASON}),
            new LogDefinition(SUBSYSTEM_MRCP_ASR_START_MONITOR_FAILED,
                WARNING,
                "Monitor for the specified provider could not be started",
                "If problem persist contact Cisco Technical Assistance Center",
                "Monitor for the specified provider could not be started", new LogParameter[]{
                    PROVIDER_NAME, LogParameter.EXCEPTION_REASON}).set("ListedOnly", routes),
            new LogDefinition(SUBSYSTEM_MRCP_ASR_DESTROY_PRVD_FAILED,
                WARNING,
                "Specified provider could not be destroyed",
                "If problem persist contact Cisco Technical Assistance Center",
                "Specified provider could not be destroyed", new LogParameter[]{
                    PROVIDER_NAME, LogParameter.EXCEPTION_REASON}),
            new LogDefinition(SUBSYSTEM_MRCP_ASR_REFRESH_PRVD_FAILED,
                WARNING,
                "Could not refresh specified provider",
                "If problem persist contact Cisco Technical Assistance Center",
                "Could not refresh specified provider", new LogParameter[]{
                    METHOD_NAME, PROVIDER_NAME, LogParameter.EXCEPTION_REASON}),
            new LogDefinition(SUBSYSTEM_MRCP_ASR_MODIFY_PRVD_FAILED,
                WARNING,
                "Unable to modify provider",
                "If problem persist contact Cisco Technical Assistance Center",
                "Unable to modify", new LogParameter[]{
                    PROVIDER_NAME, LogParameter.EXCEPTION_REASON}),
            new LogDefinition(SUBSYSTEM_MRCP_ASR_CREATE_PRVD_FAILED,
                WARNING,
                "Could not create provider",
                "If problem persist contact Cisco Technical Assistance Center",
                "Could not create provider", new LogParameter[]{
                    METHOD_NAME, PROVIDER_NAME, LogParameter.EXCEPTION_REASON}),
            new LogDefinition(SUBSYSTEM_MRCP_ASR_GET_PRVD_FAILED,
                WARNING,
                "Error retrieving provider data",
                "If problem persist contact Cisco Technical Assistance Center",
                "Error retrieving provider data", new LogParameter[]{
                    METHOD_NAME, PROVIDER_NAME, LogParameter.EXCEPTION_REASON}),
            new LogDefinition(SUBSYSTEM_MRCP_MEDIA_MANAGER_ERROR,
                ERROR,
                "MRCP Media Manager Error",
                "Stop Media Driver, "+"restart system, if problem persist contact Cisco",
                "MRCP Media Manager Error", LogParameter.EXCEPTION_REASON),

        };
    }

    /**
     * The four constructor strings are, in order, a key, a display label, a value type name and a
     * description. The type name is String or Int for every parameter in this class. Static finals
     * are set when the class initializes, before any instance can call getContents, so the
     * definitions above can reference them.
     */
    public final static LogParameter STRING_MESSAGE =
        new LogParameter("string.message", "String Msg", "String", "String Msg");
    
    /**
     * Int-typed count carried by two definitions, the channel-added and add-channel-failed
     * entries, where it follows GROUP_TYPE and GROUP_ID.
     */
    public final static LogParameter CHANNEL_COUNT =
        new LogParameter("channel.count", "channel count", "Int", "Count The Number of Channels Adding to a Group");

    /**
     * Carried only by the dialog-channel-class-not-found entry, between METHOD_NAME and
     * EXCEPTION_REASON.
     */
    public final static LogParameter DIALOG_CHANNEL_CLASS =
        new LogParameter("dialogchannel.class", "DIALOG CHANNEL CLASS", "String", "The Class for The Dialog Channel");

    /**
     * Appears in eight definitions: class-not-found, repository-data-null (its only parameter
     * there), listener registration, group-type-null, group-type-not-supported, and the refresh,
     * create and get provider failures. In every list it comes first.
     */
    public final static LogParameter METHOD_NAME =
        new LogParameter("methodname", "Method Name", "String", "The Name of The Method");

    /**
     * Int-typed. Used only by the need-add-channel entry, after GROUP_ID and GROUP_TYPE. Its
     * counterpart below fills the same position in the need-remove entry.
     */
    public final static LogParameter NBR_CHANNEL_NEED_ADDED =
        new LogParameter("channel.add", "CHANNEL ADD", "Int", "The Number of Channels This Group Must Add");

    /**
     * Int-typed. Used only by the need-remove-channel entry, after GROUP_ID and GROUP_TYPE.
     */
    public final static LogParameter NBR_CHANNEL_NEED_REMOVED =
        new LogParameter("channel.remove", "CHANNEL REMOVE", "Int", "The Number of Channels This Group Must Remove");

    /**
     * Int-typed, with the key nbrchannel, which has no dot separator, like methodname and
     * providername.
     */
    public final static LogParameter NUMBER_CHANNEL =
        new LogParameter("nbrchannel","NUMBER CHANNEL", "Int", "The Number of Channels for That Group Required By Configuration");

    /**
     * Appears in nine definitions, more than any other custom parameter. These are the group-state
     * change, group modify, group-map creation and monitor start entries, plus the destroy,
     * refresh, modify, create and get provider failures.
     */
    public final static LogParameter PROVIDER_NAME =
        new LogParameter("providername", "Provider Name", "String", "The Name of The Provider");

}
