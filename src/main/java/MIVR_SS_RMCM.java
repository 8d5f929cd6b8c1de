/*
 * Defines the log message catalog for the subsystem's lifecycle and for failures while tagging
 * recordings. The constructor registers it under the same first identifier as the other catalog
 * plus its own second one. Three static LogParameter constants describe message values, and
 * getContents returns eight definitions. Five of them are lifecycle entries with no parameters,
 * listed in the order initializing, in service, out of service, shutting down and shut down.
 */
import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.log.LogParameter;
import com.cisco.wf.subsystems.rmcm.Constants;
import com.cisco.wf.subsystems.rmcm.Mnemonics;

import java.util.Locale;

public class MIVR_SS_RMCM extends ListLogCatalog implements Mnemonics, Constants {

    public MIVR_SS_RMCM() {
        // Only the second identifier differs from the other catalog's constructor call, which
        // keeps its same-named keys such as SS_SHUTDOWN and CAUGHT_EXCEPTION distinct.
        super("MIVR", "SS_RMCM", Locale.US);
    }

	public static final LogParameter STRING_MESSAGE =
		new LogParameter("string_message", "A specific description for a trace", "String", "A specific description for a trace");

    /**
     * Both tagging entries list it first, so either message can be matched to the same recording
     * ID.
     */
    public static final LogParameter RECORDING_SESSION_ID =
        new LogParameter("Recording Session ID", "This is the ID of the particular recording in MediaSense", "String", "Use this ID to find the recording in MediaSense");

    /**
     * Taken only by RECORDING_TAGGING_FAILED; the exception entry reports
     * LogParameter.EXCEPTION_REASON in its place.
     */
    public static final LogParameter TAGS =
        new LogParameter("Tags", "Tags for this recording", "String", "These tags indicate the entities in CCX associated with this recording");

    /**
     * Rebuilds the array on each call. The two tagging entries store the result of set, so set
     * must return a LogDefinition. It gives just those two entries a ListedOnly attribute holding
     * a two-string array, while the six others are stored exactly as constructed.
     */
    protected LogDefinition[] getContents() {
        // SS_OUT_OF_SERVICE is the only FATAL entry. Initializing and in service are INFO,
        // shutting down and shut down are NOTIFY, and the remaining three are ERROR.
        LogDefinition[] contents = new LogDefinition[] {

            new LogDefinition("SS_INITIALIZING",
                              INFO,
                              "RmCm subsystem initializing",
                              "No actions needed",
                              "The RmCm subsystem is initializing" ),

            new LogDefinition("SS_IN_SERVICE",
                              INFO,
                              "RmCm subsystem in service",
                              "No actions needed",
                              "The RmCm subsystem is in service" ),


            new LogDefinition("SS_OUT_OF_SERVICE",
                              FATAL,
                              "RmCm subsystem in out of service",
                              "Verify and update the configuration",
                              "The RmCm subsystem is out of service" ),

            new LogDefinition("SS_SHUTTING_DOWN",
                              NOTIFY,
                              "RmCm subsystem is shutting down",
                              "No actions needed",
                              "The RmCm subsystem is in the process of shutting down" ),

            new LogDefinition("SS_SHUTDOWN",
                              NOTIFY,
                              "RmCm subsystem is shutdown",
                              "No actions needed",
                              "The RmCm subsystem has completed its shutdown" ),

            new LogDefinition("CAUGHT_EXCEPTION",
                              ERROR,
                              "An exception has been caught by the RmCm Subsystem.",
                              "If problem persist contact Cisco Technical Assistance Center",
                              "An exception has been caught by the RmCm Subsystem.",
                              new LogParameter [] {
                                                      LogParameter.MODULE_NAME,
                                                      LogParameter.EXCEPTION_REASON
                                                  }),

            new LogDefinition( "RECORDING_TAGGING_FAILED",
                               ERROR,
                               "MEDIASENSE_CALLBACK: Failed to tag recording.",
                               "This recording cannot be searched/filtered based on tags. Use other criteria.",
                               new LogParameter[] {
                                                     RECORDING_SESSION_ID,
                                                     TAGS
                                                 }).set("ListedOnly", new String[] {"Sys Log", "Event Log"}),

            new LogDefinition( "RECORDING_TAGGING_EXCEPTION",
                               ERROR,
                               "MEDIASENSE_CALLBACK: Exception in tagging recording.",
                               "An exception occured while attempting to create and apply tags to this recording. Hence, use other criteria to search/filter.",
                               new LogParameter[] {
                                                     RECORDING_SESSION_ID,
                                                     LogParameter.EXCEPTION_REASON
                                                 }).set("ListedOnly", new String[] {"Sys Log", "Event Log"}),
        };

        // A fresh array is returned per call, so changes made by a caller do not carry over.
        return contents;
    }
}
