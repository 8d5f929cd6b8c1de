/*
 * Defines the log catalog for historical reporting data handling: start and stop, database write
 * failures, invalid records or fields, and database repair progress. Seven public LogParameter
 * constants describe the values an entry can carry, and getContents builds thirteen
 * LogDefinitions, some of which list those constants in a parameter array. The severity names
 * INFO, WARNING, ERROR and ALERT are not declared here; they come from the superclass or the
 * implemented interfaces, and the Mnemonics interface here is the historical reporting one, not
 * the rmcm one.
 */
import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.log.LogParameter;
import com.cisco.wf.historicalReporting.Mnemonics;
import com.cisco.wf.subsystems.rmcm.Constants;

import java.util.Locale;

public class MIVR_CRA_HRDM extends ListLogCatalog implements Mnemonics, Constants
{

    // provide module-specific parameters
    public static final LogParameter RECORD = 
       new LogParameter("Record", "Record", "String", "Record");

    /**
     * Shared by HRDM_INVALID_RECORD, as its only parameter, and by DB_RECORD_INVALID_FIELD, where
     * it comes first.
     */
    public static final LogParameter RECORD_TYPE = 
    	 new LogParameter("Record Type", "Record Type", "String", "Record Type");

    /**
     * Carries the same name string, exception_description, as the EXCEPTION_DESCRIPTION constant
     * of the CTI catalog; here only HRDM_EXCEPTION uses it.
     */
    public static final LogParameter EXCEPTION_DESCRIPTION =
       new LogParameter("exception_description",
                        "A description for the nature of the exception",
                        "String",
                        "A description for the nature of the exception");

    /**
     * The most widely used parameter in this catalog: it appears in five entries, either alone or
     * after RECORD, or after RECORD_TYPE and INVALID_FIELD.
     */
    public static final LogParameter ERROR_DESCRIPTION =
       new LogParameter("error_description",
                        "A description of the error",
                        "String",
                        "A description of the error");

    /**
     * Used only by DB_RECORD_INVALID_FIELD, between RECORD_TYPE and ERROR_DESCRIPTION.
     */
    public static final LogParameter INVALID_FIELD = 
		new LogParameter("Invalid Field", "Invalid Field", "String", "Invalid Field"); 

    /**
     * Declared with the type name Int, unlike the String parameters above; it and SEQUENCE_NR are
     * the two parameters of CRDR_TABLE_ERROR.
     */
    public static final LogParameter CONTACT_ID = 
		new LogParameter("ContactID", "ContactID", "Int", "ContactID"); 

   /**
    * Also typed Int, and listed after CONTACT_ID in CRDR_TABLE_ERROR.
    */
   public static final LogParameter SEQUENCE_NR = 
		new LogParameter("Sequence Number", "Sequence Number", "Int", "Sequence Number"); 
	
    public MIVR_CRA_HRDM()
    {
        // Passes two catalog identifiers and the fixed Locale.US to ListLogCatalog.
        super("MIVR", "CRA_HRDM", Locale.US);
    }

    /**
     * Each call allocates a fresh array and fresh LogDefinition objects, while the parameter
     * constants inside them are the shared static instances.
     */
    protected LogDefinition[] getContents()
    {
        // Entries use two argument shapes after the key and severity: three strings, optionally
        // followed by a parameter array, or two strings followed by a parameter array, as in
        // HRDM_EXCEPTION, HRDM_ERROR, DB_RECORD_INVALID_FIELD and CRDR_TABLE_ERROR.
        LogDefinition[] logDefinitions = new LogDefinition[]
        {
            new LogDefinition
                (
                "HRDM_INIT",
                INFO,
                "HRDM initialized",
                "No actions needed",
                "The Historical Reporting Data Manager is initialized"
                ),

            new LogDefinition
            (
            "HRDM_STOP",
            INFO,
            "HRDM stopped",
            "No actions needed",
            "The Historical Reporting Data Manager is stopped"
            ),

            new LogDefinition
            (
            "HRDM_DBWRITER_STOP",
            INFO,
            "HR Data Writer stopped",
            "No actions needed",
            "The Historical Reporting Data Writer was stopped"
            ),

            new LogDefinition
            (
            "HRDM_DBWRITING_FAILED",
            ERROR,
            "Database writing Faliure",
            "Contact the System Administrator to Check the Database",
            "Writing Historical Reporting Data into Database failed",
            new LogParameter[] { RECORD, ERROR_DESCRIPTION }
            ),

            new LogDefinition
            (
            "HRDM_INVALID_RECORD",
            ERROR,
            "Invalid Record",
            "Contact the System Administrator",
            "Historical Reporting Data is not written into DB due to unrecognized record type",
            new LogParameter[] { RECORD_TYPE }
            ),

            new LogDefinition
            (
            "HRDM_DBWRITING_ERROR",
            ERROR,
            "Error on Database Writing",
            "Contact the System Administrator to Check the Database",
            "While writing Historical Reporting Data into Database, Exception occured",
            new LogParameter[] { RECORD, ERROR_DESCRIPTION }
            ),

            new LogDefinition
            (
                "HRDM_EXCEPTION",

                ERROR,

                "An exception has been caught by the HRDM",

                "An exception has been caught by the HRDM",

                new LogParameter[] { EXCEPTION_DESCRIPTION }
                ),

            new LogDefinition
                (
                "HRDM_ERROR",

                ERROR,

                "An error occurred in the HRDM",

                "An error occurred in the HRDM",

                new LogParameter[] { ERROR_DESCRIPTION }
                ),

            new LogDefinition
                (
                    "DB_RECORD_WRITER_ERROR",

                    ALERT,

                    "Did not get handle to the Database Record Writer",

                    "Verify and update the configuration, restart server and if" +
                    " problem persist contact Cisco technical assistance center",

                    "Please contact System Administrator and verify that the" +
                    " Database Schema is correct",

                    new LogParameter[] { ERROR_DESCRIPTION }
                    ),

            new LogDefinition
                (
                "STARTING_TO_REPAIR_DB",

                INFO,

                "Going online, starting to repair DB",

                "No actions needed",

                "Going online, starting to repair DB"
                ),

            new LogDefinition
                (
                "DONE_REPAIRING_DB",

                INFO,

                "Done repairing DB",

                "No actions needed",

                "Done repairing DB"
                ),                
                
            new LogDefinition
                (
				"DB_RECORD_INVALID_FIELD",

			    ERROR,
		
				"Invalid field in record",
				  
				"Invalid field in record",
				  
				new LogParameter[] {
										RECORD_TYPE, INVALID_FIELD, ERROR_DESCRIPTION
				}
                ),
            
                new LogDefinition
                (
				"CRDR_TABLE_ERROR",
			    WARNING,
				"Linkedlist should not be null",
				"Linkedlist should not be null",
				new LogParameter[] {
										CONTACT_ID, SEQUENCE_NR
				}
                )
                
        };

        // DB_RECORD_WRITER_ERROR is the only ALERT entry and CRDR_TABLE_ERROR the only WARNING;
        // the other eleven are INFO or ERROR.
        return logDefinitions;
    }
}
