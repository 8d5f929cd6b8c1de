/*
 * Defines the log catalog for the real-time snapshot data writer and its wallboard updates. Ten
 * public LogParameter constants are declared, and getContents returns seventeen LogDefinitions.
 * Their parameters come from these constants, from the library's LogParameter.MODULE_NAME and
 * EXCEPTION_REASON, and from two parameters built inline. Severity names resolve through the
 * superclass or the reporting Mnemonics and rmcm Constants interfaces.
 */
import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.log.LogParameter;
import com.cisco.wf.reporting.Mnemonics;
import com.cisco.wf.subsystems.rmcm.Constants;

import java.util.Locale;

/**
 * Mnemonics here is the reporting package's interface, not the rmcm one imported by most of the
 * other catalogs.
 */
public class MIVR_ICD_RTDM extends ListLogCatalog implements Mnemonics, Constants {

    //////////////////////////////////////////////////////////////////////////
    //
    // CONSTANTS
    //
    //////////////////////////////////////////////////////////////////////////

    public static final LogParameter REQUIRED_CONDITION = new LogParameter(
            "required_condition",
            "Condition that should always be true",
            "String",
            "Condition that should always be true"
    );

    /**
     * Listed last in STAT_CONDITION_FAILED, after LogParameter.MODULE_NAME and REQUIRED_CONDITION.
     */
    public static final LogParameter REPORTING_ENTITY =
            new LogParameter(
                    "reporting_entity",
                    "A reporting entity",
                    "String",
                    "A reporting entity"
            );

    /**
     * Although the field is called DESCRIPTION, its name string is exception_description, the same
     * as EXCEPTION_DESCRIPTION in the HRDM and CTI catalogs. WRITER_EXCEPTION pairs it with
     * LogParameter.EXCEPTION_REASON.
     */
    public static final LogParameter DESCRIPTION =
		new LogParameter("exception_description",
						 "A description for the nature of the exception",
						 "String",
						 "A description for the nature of the exception");

    /**
     * A String parameter whose first, second and fourth arguments are all Table.
     */
    public static final LogParameter TABLE = 
		new LogParameter("Table", "Table", "String", "Table"); 

    /**
     * Shared by CFG_SETTINGS, where it comes first, and by STATUS_CHANGE, where it is the only
     * parameter.
     */
    public static final LogParameter STATUS = 
		new LogParameter("Status", "Real-time Snapshot Data writing status", "String", "Status");

    /**
     * Typed Long, unlike the inline Interval parameter of INVALID_WRITING_INTERVAL, which is a
     * separate object typed String. Only CFG_SETTINGS uses this constant, placed after STATUS and
     * before CSQ_SUMMARY and OVERALL_SUMMARY.
     */
    public static final LogParameter INTERVAL = 
		new LogParameter("WritingInterval", "Real-time Snapshot Data writing Interval", "Long", "Interval");   

    // real time queue data log
    public static final LogParameter CSQ_SUMMARY = 
          new LogParameter("CSQ_Summary", 
					       "CSQ Summary Info ", 
						   "String", 
						   "CSQ Summary Info ");
    
    // Agent Summary
    public static final LogParameter AGENT_SUMMARY = 
		  new LogParameter("Agent_Summary", 
						   "Agent Summary Info ", 
						   "String", 
						   "Agent Summary Info ");
    
    //Over all Summary
    public static final LogParameter OVERALL_SUMMARY = 
	      new LogParameter("Overall_summary", 
						   "Over all Summary Info ", 
						   "String", 
						   "Overl All Summary Info ");
    
    public static final LogParameter HOST_NAME = 
	      new LogParameter("CDS Host Name", 
						   "CDS Info ", 
						   "String", 
						   "CDS Info ");
    
	public MIVR_ICD_RTDM() {
        // Passes two catalog identifiers and the fixed Locale.US to ListLogCatalog.
        super("MIVR", "ICD_RTDM", Locale.US);
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // INTERFACE METHODS
    //
    //////////////////////////////////////////////////////////////////////////

    /**
	* @return Array of log definitions for this catalog (this class contains
	*    log messages for subsystem described by mnemonic)
	* @see ListLogCatalog#getContents()
	*/
	protected LogDefinition[] getContents() {
	    // Each call builds new LogDefinitions. The inline LogParameters in NO CDS MASTER DB and
	    // INVALID_WRITING_INTERVAL are also created anew each time, unlike the shared static
	    // constants. Those two entries pass a single parameter after three strings, as
	    // CFG_MONITOR_FAIL does with EXCEPTION_REASON, while entries such as ERROR_UPDATING pass
	    // theirs in a LogParameter array.
	    LogDefinition[] logDefinitions = new LogDefinition[] {
			new LogDefinition(
			  	"STAT_CONDITION_FAILED",
			  	ERROR,
			  	"A reporting stat condition has failed",
			  	"Restart server and if problem persist contact Cisco technical assistance center",
			  	new LogParameter[] {
					LogParameter.MODULE_NAME,
					REQUIRED_CONDITION,
					REPORTING_ENTITY
			  	}
			),
	      
         new LogDefinition(
		         "WRITER_INIT",
				 INFO,
				 "Real-time Snapshot initialized",
				 "No actions needed",
				 "The Real-time Snapshot Data Writer is initialized"

	      ),
	      
         new LogDefinition(
				         "WRITER_EXCEPTION",
						 ERROR,
						 "An exception has been caught by Real-time Snapshot data writer", 
						 "An exception has been caught by Real-time Snapshot data writer",
						 new LogParameter[] {DESCRIPTION, LogParameter.EXCEPTION_REASON}

		  ),
		    
         new LogDefinition(
		         "CFG_MONITOR_FAIL",
				 WARNING,
				 "Real-time Snapshot configuration monitoring failure",
				 "No actions needed",
				 "Real-time Snapshot Data Writer can no longer monitor dynamic update to some of its configuration",
				 LogParameter.EXCEPTION_REASON

		  ),
		    
         new LogDefinition(
		      "CFG_SETTINGS",
			  INFO,
			  "Current Real-time Snapshot configurations",
			  "No actions needed",
			  "Current Real-time Snapshot configurations",
			  new LogParameter[] {STATUS, INTERVAL, CSQ_SUMMARY, OVERALL_SUMMARY}
	      ),
	      
         new LogDefinition(
		         "WRITER_STOP",
				 INFO,
				 "Real-time Snapshot stopped",
				 "No actions needed",
				 "The Real-time Snapshot Data Writer is stopped"

	      ),
         new LogDefinition(
				 	"CSQ_INFO_EMPTY",
					INFO,
					"CSQ Data is empty",
					"No actions needed", 
				 "CSQ Data is empty"

			),
			
         new LogDefinition(
					"CFG_INIT_FAILURE",
					ERROR,
					"Error in initializing real-time snapshot config",
					"Check wfengine.properties",
					"Setting to default values"

			),

			
         new LogDefinition(
					"INTERRUPTED",
					INFO,	
					"real-time snapshot data Writing interrupted",
					"No actions needed",
					"Interrupted"

			),

			new LogDefinition(
					"NO CDS MASTER DB",
					INFO,	
					"No database CDS master to write",
					"Please check control center",
					"no DB", new LogParameter("Reason", "reason", "String", "cause")

			),

			new LogDefinition(
					"NO_WALLBOARD_SYSTEM_UPDATE",
					INFO,	
					"As there is no CDS master, wallboard is not updated",
					"No actions needed",
					"no CDS DB master"

			),
			new LogDefinition(
					"DEFAULT_CONFIG",
					INFO,	
					"No config to read, setting default.",
					"No actions needed",
					"no config"

			),

			new LogDefinition(
					"INVALID_WRITING_INTERVAL",
					INFO,	
					"As the data writing interval is invalid, it will be set to the default, 30",
					"No actions needed",
					"Invalid writing interval", new LogParameter("Interval", "value", "String", "value")

			),
			
			new LogDefinition(
					"NO_WALLBOARD_SYSTEM_INFO",
					INFO,	
					"No wallboard system info configured",
					"No actions needed",
					"no wallboard system info"

			),

			
			new LogDefinition(
					"ERROR_UPDATING",
					ERROR,	
					"Error in update walboard system",
					"No actions needed",
					"Error", 
					new LogParameter[] {LogParameter.EXCEPTION_REASON}

			),
			new LogDefinition(
					"RTS_RMI_BIND",
					INFO,	
					"Real-time snapshot remote object created successfully",
					"No actions needed",
					"success"

			),
			
			new LogDefinition(
					"STATUS_CHANGE",
					INFO,	
					"Real-time snashot data writter status",
					"No actions needed",
					"Real-time snashot data writter status", 
					new LogParameter[] {STATUS}

			)
	     
	        
        };
	    // Of the seventeen entries returned, four are ERROR, one is WARNING (CFG_MONITOR_FAIL) and
	    // twelve are INFO. The default of 30 named in INVALID_WRITING_INTERVAL is only message
	    // text here.
	    return logDefinitions;
	}
}
