/*
 * Defines the error log entries for media and recording steps. The constructor binds the facility
 * chosen by the caller to the fixed sub-facility from MediaStepConstants and to US English.
 * getContents then lists six entries, each keyed by a mnemonic from MediaStepMnemonics.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.log.LogParameter;

import java.util.Locale;

/**
 * Log Catalog containing log messages for Media Controls
 */
public class MediaStepLogCatalog extends ListLogCatalog implements MediaStepConstants, MediaStepMnemonics {

    /**
     * Constructor
     */
    public MediaStepLogCatalog( String facilty ) {
        // Only the facility varies between instances; the sub-facility and locale are the same for
        // every catalog built here.
        super( facilty, TRACE_SUB_FACILITY_NAME, Locale.US );
    }

    /**
     * Describes a parameter named "step" of type String, carrying a description of the step so its
     * context can be found.
     */
    public static final LogParameter STEP_CONTEXT = new LogParameter( "step", "Step", "String", "A Description of the Step to get its Context" );

    protected LogDefinition[] getContents() {

        // Each entry gives a mnemonic, the ERROR severity, a title, a recommended action, a
        // description and the ordered parameters to fill in. Every entry takes the exception
        // reason, and only RECORDING_EXECUTE_EX also takes the task id. A new array is built on
        // each call.
        return new LogDefinition[] {
                                new LogDefinition(MEDIA_STEP_RUNNING, ERROR,"General Media Step Exception", "If problem persist contact Cisco Technical Assistance Center", "There is exception occured during a media step execution.", new LogParameter[] { LogParameter.EXCEPTION_REASON }),
                                new LogDefinition(MEDIA_STEP_STOPPING, ERROR,"General Media Step Exception", "If problem persist contact Cisco Technical Assistance Center", "There is exception occured during a media step stopping.", new LogParameter[]{ LogParameter.EXCEPTION_REASON }),
                                new LogDefinition(RECORDING_GENERAL_EX, ERROR, "General Recording Exception", "If problem persist contact Cisco Technical Assistance Center", "There is exception occured during recording step execution.", new LogParameter[]{ LogParameter.EXCEPTION_REASON }),
                                new LogDefinition(RECORDING_PREPROCESS_EX, ERROR, "Preprocess failed for Recording Step", "If problem persist contact Cisco Technical Assistance Center", "There is exception occured during recording step preprocess.", new LogParameter[]{ LogParameter.EXCEPTION_REASON }),
                                new LogDefinition(RECORDING_EXECUTE_EX, ERROR, "Execute failed for Recording Step", "If problem persist contact Cisco Technical Assistance Center", "There is exception occured during recording step execute.", new LogParameter[]{ LogParameter.EXCEPTION_REASON, LogParameter.TASK_ID }),
                                new LogDefinition(RECORDING_CUSTOMIZER_EX, ERROR, "Customizer failed for Recording Step", "If problem persist contact Cisco Technical Assistance Center", "There is exception occured during recording step customizer.", new LogParameter[]{ LogParameter.EXCEPTION_REASON }),
        };
    }
}
