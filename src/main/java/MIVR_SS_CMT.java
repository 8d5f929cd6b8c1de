/*
 * Builds a catalog of named log messages for a subsystem that manages channel groups, dialog
 * channels and media streams, by extending ListLogCatalog under two identifying names and the US
 * locale. getContents returns one LogDefinition per message, each pairing a name with a severity
 * and three texts, and sometimes with LogParameter placeholders. The placeholders are static
 * fields declared at the end of the class; most are shared by several definitions, and many
 * entries also reuse the library's own LogParameter.EXCEPTION_REASON. Because the fields are
 * static, they are set once when the class is initialized, before any constructor or getContents
 * call can read them.
 */
import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.log.LogParameter;
import com.cisco.wf.subsystems.cmt.Constants;
import com.cisco.wf.subsystems.cmt.Mnemonics;

import java.util.Locale;

/**
 * The unqualified severity names INFO, WARNING, ERROR and NOTIFY used in getContents are not
 * declared here, so they resolve through ListLogCatalog or the implemented Constants and Mnemonics
 * interfaces. A field added to this class with one of those names would hide the inherited one.
 * Only those four severities occur in the definitions below.
 */
public class MIVR_SS_CMT
   extends ListLogCatalog
   implements Constants, Mnemonics
{
   /**
    * Takes no arguments; the catalog's whole identity is fixed by the constant values in the super
    * call below.
    */
   public MIVR_SS_CMT()
   {
      // Passes the names "MIVR" and "SS_CMT" and Locale.US; joined with an underscore, the two
      // names give this class's own name, MIVR_SS_CMT. All message texts in getContents are
      // English, which matches the locale given here. Creating an object first initializes the
      // class, so the static LogParameter fields are already set even if the superclass
      // constructor reads the contents.
      super("MIVR", "SS_CMT", Locale.US);
   } // MIVR_SS_CMT

   /**
    * Builds and returns a new array, with new LogDefinition objects, on every call, so calls share
    * no state and a caller that changes the returned array changes only its own copy. Each entry's
    * first argument is its lookup name and its second is its severity, followed by three texts; in
    * every entry the middle text reads as advice to the operator, such as "No actions needed".
    */
   protected LogDefinition[] getContents()
   {
      // Entries come in three shapes. The lifecycle entries SS_INITIALIZING through SS_SHUTDOWN
      // and the two log-object entries use the five-argument form with no placeholders.
      // SUBSYSTEM_CMT_CHANNEL_TYPE_NULL and SUBSYSTEM_CMT_GRP_REPOSITORY_DATA_NULL pass
      // METHOD_NAME alone, not in an array, so LogDefinition must also accept a single
      // LogParameter. All other entries pass an array, and its order varies:
      // SUBSYSTEM_CMT_GROUP_CREATED lists GROUP_ID before GROUP_TYPE, while
      // SUBSYSTEM_CMT_DIALOG_CTRL_GRP_CREATED lists GROUP_TYPE first. Code that fills values by
      // position must therefore follow each entry's own array.
      return new LogDefinition[] {
         new LogDefinition("SS_INITIALIZING",
                           INFO,
                           "CMT subsystem initializing",
                           "No actions needed",
                           "The CMT subsystem is initializing"),
         new LogDefinition("SS_IN_SERVICE",
                           INFO,
                           "CMT subsystem IN_SERVICE",
                           "No actions needed",
                           "The CMT subsystem is in full service"),
         new LogDefinition("SS_PARTIAL_SERVICE",
                           WARNING,
                           "CMT subsystem is in PART_SERVICE",
                           "Verify and update the configuration",
                           "The CMT subsystem is in partial service"),
         new LogDefinition("SS_OUT_OF_SERVICE",
                           ERROR,
                           "CMT subsystem is OUT_OF_SERVICE",
                           "Verify and update the configuration",
                           "CMT subsystem is either disabled or failed to be loaded"),
         new LogDefinition("SS_SHUTTING_DOWN",
                           NOTIFY,
                           "CMT subsystem is SHUTTING_DOWN",
                           "No actions needed",
                           "The CMT subsystem is in the process of shutting down"),
         new LogDefinition("SS_SHUTDOWN",
                           NOTIFY,
                           "CMT subsystem is SHUTDOWN",
                           "No actions needed",
                           "The CMT subsystem has completed its shutdown"),
         new LogDefinition("SUBSYSTEM_CMT_LOG_OBJECT_NOT_NULL",
                           INFO,
                           "The log object used by the CTM Subsystem is not null",
                           "No actions needed",
                           "Log object of the CMT Subsystem is not null"),
         new LogDefinition("SUBSYSTEM_CMT_LOG_OBJECT_NULL",
                           ERROR,
                           "The log object used by the CTM Subsystem is null",
                           "Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
                           "Log object of the CMT Subsystem is null"),
         new LogDefinition("SUBSYSTEM_CMT_GROUP_ALREADY_EXIST",
                           INFO,
                           "Configuration requests Subsystem CMT to create a CMT group that already exists",
                           "No actions needed",
                           "Group Already Exists",
                           new LogParameter[] {METHOD_NAME, GROUP_ID}),
         new LogDefinition("SUBSYSTEM_CMT_GROUP_TYPE_NULL",
                           ERROR,
                           "Configuration requests Subsystem CMT to add, remove or modify a group with group type null",
                           "Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
                           "Group Type is Null",
                           new LogParameter[] {METHOD_NAME, GROUP_ID}),
         new LogDefinition("SUBSYSTEM_CMT_GROUP_TYPE_NOT_SUPPORTED",
                           ERROR,
                           "Configuration has specified a group type not supported by Subsystem CMT",
                           "Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
                           "Group Type Not Supported",
                           new LogParameter[] {METHOD_NAME, GROUP_ID, GROUP_TYPE}),
         new LogDefinition("SUBSYSTEM_CMT_DISPOSE_GROUP_FAILED",
                           ERROR,
                           "CMT subsystem failed to dispose group",
                           "No actions needed",
                           "CMT Subsystem Failed To Dispose Group",
                           new LogParameter[] {LogParameter.EXCEPTION_REASON}),
         new LogDefinition("SUBSYSTEM_CMT_GROUP_CREATED",
                           INFO,
                           "Subsystem CMT has successfully created a CMT group",
                           "No actions needed",
                           "Group Created",
                           new LogParameter[] {METHOD_NAME, GROUP_ID, GROUP_TYPE, NUMBER_CHANNEL}),
         new LogDefinition("SUBSYSTEM_CMT_CREATE_GRP_FAILED",
                           ERROR,
                           "Subsystem CMT has failed to create a CMT group",
                           "No actions needed",
                           "Creating Group Failed",
                           new LogParameter[] {METHOD_NAME, GROUP_ID, GROUP_TYPE, LogParameter.EXCEPTION_REASON}),
         new LogDefinition("SUBSYSTEM_CMT_CHANNEL_TYPE_NULL",
                           ERROR,
                           "Configuration has supplied a Null channel type",
                           "Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
                           "Channel Type is Null",
                           METHOD_NAME),
         new LogDefinition("SUBSYSTEM_CMT_CHANNEL_CREATED",
                           INFO,
                           "Subsystem CMT has successfully created a CMT channel",
                           "No actions needed",
                           "Channel Created",
                           new LogParameter[] {METHOD_NAME, CHANNEL_TYPE, CHANNEL_ID}),
         new LogDefinition("SUBSYSTEM_CMT_CREATE_CHANNEL_FAILED",
                           ERROR,
                           "Subsystem CMT has failed to create a CMT channel",
                           "Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
                           "Create Channel Failed",
                           new LogParameter[] {METHOD_NAME, CHANNEL_TYPE, LogParameter.EXCEPTION_REASON}),
         new LogDefinition("SUBSYSTEM_CMT_CLASS_DIALOGCHANNEL_NOT_FOUND",
                           ERROR,
                           "Class of DialogChannel not found",
                           "Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
                           "Class of DialogChannel Not Found",
                           new LogParameter[] {METHOD_NAME, DIALOG_CHANNEL_CLASS, LogParameter.EXCEPTION_REASON}),
         new LogDefinition("SUBSYSTEM_CMT_DIALOG_CTRL_GRP_CREATED",
                           INFO,
                           "Subsystem CMT has successfully created a CMT group",
                           "No actions needed",
                           "Dialog Control Group Created",
                           new LogParameter[] {METHOD_NAME, GROUP_TYPE, GROUP_ID}),
         new LogDefinition("SUBSYSTEM_CMT_CREATE_GRP_FAILED",
                           ERROR,
                           "Subsystem CMT has failed to create a CMT group",
                           "Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
                           "Create Group Failed",
                           new LogParameter[] {METHOD_NAME, GROUP_TYPE, GROUP_ID, LogParameter.EXCEPTION_REASON}),
         new LogDefinition("SUBSYSTEM_CMT_GRP_REMOVED",
                           INFO,
                           "A CMT group has been removed from the Subsystem CMT",
                           "No actions needed",
                           "Group Removed",
                           new LogParameter[] {METHOD_NAME, GROUP_TYPE, GROUP_ID}),
         new LogDefinition("SUBSYSTEM_CMT_CHANNEL_ADDED_TO_GRP",
                           INFO,
                           "Attempt by Subsystem CMT to add a channel to a CMT group succeeded",
                           "No actions needed",
                           "Channel Added to Group",
                           new LogParameter[] {METHOD_NAME, GROUP_TYPE, GROUP_ID, CHANNEL_COUNT}),
         new LogDefinition("SUBSYSTEM_CMT_ADD_CHANNEL_TO_GRP_FAILED",
                           ERROR,
                           "Attempt by Subsystem CMT to add a channel to a CMT group failed",
                           "Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
                           "Add Channel to Group Failed",
                           new LogParameter[] {METHOD_NAME, GROUP_TYPE, GROUP_ID, CHANNEL_COUNT, LogParameter.EXCEPTION_REASON}),
         new LogDefinition("SUBSYSTEM_CMT_DESTROY_GRP_FAILED",
                           ERROR,
                           "Subsystem CMT failed to destroy a CMT group during subsystem shutdown",
                           "No actions needed",
                           "CMT Can Not Destroy Group(s) During Shutdown",
                           new LogParameter[] {METHOD_NAME, LogParameter.EXCEPTION_REASON}),
         new LogDefinition("SUBSYSTEM_CMT_DESTROY_FAILED",
                           ERROR,
                           "Subsystem CMT failed to destroy itself during subsystem shutdown",
                           "No actions needed",
                           "CMT Can Not Destroy itself During Shutdown",
                           new LogParameter[] {LogParameter.EXCEPTION_REASON}),
         new LogDefinition("SUBSYSTEM_CMT_DISPOSE_GRP",
                           INFO,
                           "Subsystem CMT disposes a CMT group during subsystem shutdown",
                           "No actions needed",
                           "CMT Disposed This Group During Shutdown",
                           new LogParameter[] {METHOD_NAME, GROUP_ID}),
         new LogDefinition("SUBSYSTEM_CMT_REMOVE_GRP_LISTENER",
                           INFO,
                           "Subsystem CMT removes itself as a Group event listener",
                           "No actions needed",
                           "CMT Removes Self As a Group Listener",
                           new LogParameter[] {METHOD_NAME, CHANNEL_TYPE}),
         new LogDefinition("SUBSYSTEM_CMT_INIT_FAILED",
                           ERROR,
                           "Subsystem CMT failed to initialize itself during subsystem startup",
                           "No actions needed",
                           "CMT Can Not Initilizing itself During Startup",
                           new LogParameter[] {LogParameter.EXCEPTION_REASON}),
         new LogDefinition("SUBSYSTEM_CMT_GRP_ADDED_CALLED",
                           INFO,
                           "A CMT group needs to  be added at configuration request",
                           "No actions needed",
                           "GroupAdded Method Called",
                           new LogParameter[] {METHOD_NAME, GROUP_ID, GROUP_TYPE, NUMBER_CHANNEL}),
         new LogDefinition("SUBSYSTEM_CMT_GRP_MODIFIED_CALLED",
                           INFO,
                           "A CMT group needs to  be modified at configuration request",
                           "No actions needed",
                           "GroupModified Method Called",
                           new LogParameter[] {METHOD_NAME, GROUP_ID, GROUP_TYPE, NUMBER_CHANNEL}),
         new LogDefinition("SUBSYSTEM_CMT_NEED_ADD_CHANNEL_TO_GROUP",
                           INFO,
                           "Channels need to  be added to a CMT group at configuration request",
                           "No actions needed",
                           "Notified By App Admin To Add More Channels ",
                           new LogParameter[] {METHOD_NAME, GROUP_ID, GROUP_TYPE, NBR_CHANNEL_NEED_ADDED}),
         new LogDefinition("SUBSYSTEM_CMT_NEED_REMOVE_CHANNEL_FROM_GROUP",
                           INFO,
                           "Channels need to  be removed from a CMT group at configuration request",
                           "No actions needed",
                           "Notified By App Admin To Remove some Channels",
                           new LogParameter[] {METHOD_NAME, GROUP_ID, GROUP_TYPE, NBR_CHANNEL_NEED_REMOVED}),
         new LogDefinition("SUBSYSTEM_CMT_MODIFICATION_NOT_NEED",
                           INFO,
                           "CMT group already has exact parameters requested by configuration",
                           "No actions needed",
                           "Currently Has Exact Nbr of Channels As Reqired By App Admin",
                           new LogParameter[] {METHOD_NAME, GROUP_ID, GROUP_TYPE}),
         new LogDefinition("SUBSYSTEM_CMT_GRP_DOES_NOT_EXIST",
                           INFO,
                           "Configuration requests subsystem CMT to modify a CMT group that does not exist",
                           "No actions needed",
                           "The Group As Specified By App Admin Does Not Currently Exist",
                           new LogParameter[] {METHOD_NAME, GROUP_ID, GROUP_TYPE, NUMBER_CHANNEL}),
         new LogDefinition("SUBSYSTEM_CMT_GRP_REMOVED_CALLED",
                           INFO,
                           "Configuration requests subsystem CMT to remove a CMT group",
                           "No actions needed",
                           "GroupRemoved Method Called",
                           new LogParameter[] {METHOD_NAME, GROUP_ID, GROUP_TYPE}),
         new LogDefinition("SUBSYSTEM_CMT_GRP_REPOSITORY_DATA_NULL",
                           ERROR,
                           "Configuration data received by Subsystem CMT is null",
                           "Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
                           "Data Received From Group Repository Is Null",
                           METHOD_NAME),
         new LogDefinition("SUBSYSTEM_CMT_REGISTER_SS_CMT_AS_GRP_LISTENER",
                           INFO,
                           "Subsystem CMT registers itself as a group event listener",
                           "No actions needed",
                           "CMT Registered Self As a Group Event Listener",
                           new LogParameter[] {METHOD_NAME, CMT_SUPPORTED_CHANNEL_TYPE}),
         new LogDefinition("SUBSYSTEM_CMT_GET_DIALOGGROUP_CONFIG_FAILED",
                           ERROR,
                           "Subsystem CMT failed to retrieve dialog group config object",
                           "No actions needed",
                           "CMT Failed To Retrieve Dialog Group Config Object",
                           new LogParameter[] {LogParameter.EXCEPTION_REASON}),
         new LogDefinition("SUBSYSTEM_CMT_REGISTER_GRP_LISTENER_FAILED",
                           ERROR,
                           "Subsystem CMT failed to register itself as a group event listener",
                           "No actions needed",
                           "CMT Failed To Register Self As a Group Event Listener",
                           new LogParameter[] {LogParameter.EXCEPTION_REASON}),
         new LogDefinition("SUBSYSTEM_CMT_SETSTATE_FAILED",
                           ERROR,
                           "Subsystem CMT failed to set state",
                           "No actions needed",
                           "CMT Returns Error When Calling SetState",
                           new LogParameter[] {LogParameter.EXCEPTION_REASON}),
         new LogDefinition("SUBSYSTEM_CMT_DISPOSE_CHANNEL_FAILED",
                           WARNING,
                           "Attempt to dispose a CMT channel failed",
                           "No actions needed",
                           "CMT Failed to Dispose a Channel",
                           new LogParameter[] {METHOD_NAME,LogParameter.EXCEPTION_REASON}),
         new LogDefinition("MEDIA_MANAGER_CLOSE_STREAM_EXCEPTION",
                           WARNING,
                           "Media Manager has exception while queuing the request for close stream , will reattempt now",
                           "No actions needed",
                           "Media Manager could not queue the close stream task",
                           new LogParameter[] {LogParameter.EXCEPTION_REASON}),
         new LogDefinition("MEDIA_MANAGER_CANT_CLOSE_STREAM",
                           ERROR,
                           "Media Manager could not close media streams",
                           "If problem persist contact Cisco Technical Assistance Center",
                           "Media Manager encoutred error(s) while closing the media streams, this could be related to media driver",
                           new LogParameter[] {LogParameter.EXCEPTION_REASON, STREAM_NAME}),
         new LogDefinition("MEDIA_MANAGER_ERROR",
                           ERROR,
                           "Media Manager Error",
                           "Stop Media Driver, restart system, if problem persist contact Cisco",
                           "Media Manager Error",
                           new LogParameter[] {LogParameter.EXCEPTION_REASON}),
         new LogDefinition("GET_USER_ID_ERROR",
                           WARNING,
                           "Get User ID Cause an error",
                           "Verify User record in the DC Directory, Contact Cisco if problem persist",
                           "get User Id Error",
                           new LogParameter[] {LogParameter.EXCEPTION_REASON,DTMF_KEYPAD_MAPPING})
      };
   } // getContents

   /**
    * Each LogParameter here takes four strings in the same order: a key, a display label, a type
    * tag ("Int" or "String" only), and a description. This one has key "CHANNELCOUNT" and type
    * "Int". Like CISCOMEDIACHANNEL, and unlike every other key here, it is upper case. It appears
    * in SUBSYSTEM_CMT_CHANNEL_ADDED_TO_GRP and SUBSYSTEM_CMT_ADD_CHANNEL_TO_GRP_FAILED, in both
    * cases right after GROUP_ID.
    */
   public final static LogParameter CHANNEL_COUNT           = new LogParameter("CHANNELCOUNT",
                                                                               "channel count",
                                                                               "Int",
                                                                               "Count The Number of Channels Adding to a Group");
   /**
    * Key "channel.id", typed "Int". Used only by SUBSYSTEM_CMT_CHANNEL_CREATED, where it follows
    * CHANNEL_TYPE, so that record carries the method, then the channel type, then the id.
    */
   public final static LogParameter CHANNEL_ID              = new LogParameter("channel.id",
                                                                               "CHANNEL ID",
                                                                               "Int",
                                                                               "The Id of The Channel");
   /**
    * Key "channel.type", typed "String". Shared by SUBSYSTEM_CMT_CHANNEL_CREATED,
    * SUBSYSTEM_CMT_CREATE_CHANNEL_FAILED and SUBSYSTEM_CMT_REMOVE_GRP_LISTENER, and in each of
    * them it is the second placeholder, after METHOD_NAME.
    */
   public final static LogParameter CHANNEL_TYPE            = new LogParameter("channel.type",
                                                                               "CHANNEL TYPE",
                                                                               "String",
                                                                               "The Type of The Channel");
   /**
    * Key "CISCOMEDIACHANNEL", typed "String". Appears only in
    * SUBSYSTEM_CMT_REGISTER_SS_CMT_AS_GRP_LISTENER, after METHOD_NAME. Its description speaks of
    * the channel type the subsystem supports. Its key is a fixed upper-case word rather than a
    * dotted name like CHANNEL_TYPE's "channel.type", so the two are separate placeholders even
    * though both describe a channel type.
    */
   public final static LogParameter CMT_SUPPORTED_CHANNEL_TYPE = new LogParameter("CISCOMEDIACHANNEL",
                                                                               "cisco media channel",
                                                                               "String",
                                                                               "The Type of Channel Suported by CMT");

   /**
    * Key "dialogchannel.class", typed "String". Used only by
    * SUBSYSTEM_CMT_CLASS_DIALOGCHANNEL_NOT_FOUND, between METHOD_NAME and
    * LogParameter.EXCEPTION_REASON, so that record names the class that was not found next to the
    * failure reason.
    */
   public final static LogParameter DIALOG_CHANNEL_CLASS     = new LogParameter("dialogchannel.class",
                                                                               "DIALOG CHANNEL CLASS",
                                                                               "String",
                                                                               "The Class for The Dialog Channel");
   /**
    * Key "group.id", typed "Int", and shared by many group entries. Its position varies between
    * them: it is second in SUBSYSTEM_CMT_GROUP_CREATED and SUBSYSTEM_CMT_DISPOSE_GRP, but third in
    * SUBSYSTEM_CMT_GRP_REMOVED, which puts GROUP_TYPE first.
    */
   public final static LogParameter GROUP_ID                 = new LogParameter("group.id",
                                                                               "GROUP ID",
                                                                               "Int",
                                                                               "The ID of The Group");
   /**
    * Key "group.type", typed "String", whereas GROUP_ID is typed "Int".
    * SUBSYSTEM_CMT_GROUP_TYPE_NULL leaves it out and lists only METHOD_NAME and GROUP_ID.
    * SUBSYSTEM_CMT_GROUP_TYPE_NOT_SUPPORTED includes it, so the rejected type is recorded.
    */
   public final static LogParameter GROUP_TYPE               = new LogParameter("group.type",
                                                                               "GROUP TYPE",
                                                                               "String",
                                                                               "The TYPE of The Group");
   /**
    * Key "methodname", typed "String". It is the most common placeholder, and it is first in every
    * array that contains it. SUBSYSTEM_CMT_CHANNEL_TYPE_NULL and
    * SUBSYSTEM_CMT_GRP_REPOSITORY_DATA_NULL pass it as their only placeholder. Entries without it
    * include the lifecycle and log-object ones, those whose only placeholder is
    * LogParameter.EXCEPTION_REASON (such as SUBSYSTEM_CMT_INIT_FAILED), and the media-manager and
    * user-id entries.
    */
   public final static LogParameter METHOD_NAME              = new LogParameter("methodname",
                                                                               "Method Name",
                                                                               "String",
                                                                               "The Name of The Method");

   /**
    * Key "streamname", typed "String". Used only in MEDIA_MANAGER_CANT_CLOSE_STREAM, where it
    * comes second. Like GET_USER_ID_ERROR, that entry lists LogParameter.EXCEPTION_REASON first
    * and its own placeholder after it.
    */
   public final static LogParameter STREAM_NAME              = new LogParameter("streamname",
                                                                               "Stream Name",
                                                                               "String",
                                                                               "The Name of the stream");
   /**
    * Key "channel.add", typed "Int". Appears only in SUBSYSTEM_CMT_NEED_ADD_CHANNEL_TO_GROUP, in
    * fourth place after METHOD_NAME, GROUP_ID and GROUP_TYPE. Its description counts the channels
    * the group must add, while NUMBER_CHANNEL's description names the total the configuration
    * requires.
    */
   public final static LogParameter NBR_CHANNEL_NEED_ADDED   = new LogParameter("channel.add",
                                                                               "CHANNEL ADD",
                                                                               "Int",
                                                                               "The Number of Channels This Group Must Add");
   /**
    * Key "channel.remove", typed "Int". Appears only in
    * SUBSYSTEM_CMT_NEED_REMOVE_CHANNEL_FROM_GROUP, in the same fourth position that
    * NBR_CHANNEL_NEED_ADDED takes in the matching add entry. SUBSYSTEM_CMT_MODIFICATION_NOT_NEED,
    * the entry for a group that already matches its configuration, has only the first three
    * placeholders.
    */
   public final static LogParameter NBR_CHANNEL_NEED_REMOVED = new LogParameter("channel.remove",
                                                                               "CHANNEL REMOVE",
                                                                               "Int",
                                                                               "The Number of Channels This Group Must Remove");
   /**
    * Key "nbrchannel", typed "Int". Appears in SUBSYSTEM_CMT_GROUP_CREATED,
    * SUBSYSTEM_CMT_GRP_ADDED_CALLED, SUBSYSTEM_CMT_GRP_MODIFIED_CALLED and
    * SUBSYSTEM_CMT_GRP_DOES_NOT_EXIST, always last, after METHOD_NAME, GROUP_ID and GROUP_TYPE.
    * Its description names the count required by configuration, while CHANNEL_COUNT describes
    * channels being added to a group.
    */
   public final static LogParameter NUMBER_CHANNEL           = new LogParameter("nbrchannel",
                                                                               "NUMBER CHANNEL",
                                                                               "Int",
                                                                               "The Number of Channels for That Group Required By Configuration");
   /**
    * Key "dtmfmapping", typed "String". Used only by GET_USER_ID_ERROR, after
    * LogParameter.EXCEPTION_REASON. Being static, it is initialized with the other fields when the
    * class is first initialized, so declaring it after getContents does not leave it unset when
    * that method runs.
    */
   public final static LogParameter DTMF_KEYPAD_MAPPING               = new LogParameter("dtmfmapping",
                                                                               "DTMF KeyPad Mapping",
                                                                               "String",
                                                                               "DTMF KeyPad Mapping of the User Name");
   
   
} // class MIVR_SS_CMT
