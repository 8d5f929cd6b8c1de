/*
 * Defines the log messages for this module. Each constructor names a facility, which the four
 * top-level *_LIB_CFG classes supply, and a sub-facility, always with US English as the locale.
 * getContents supplies a LogDefinition for each message key it describes. Each definition carries
 * a severity, message texts and descriptions of the values logged with it.
 */
package com.cisco.wf.admin;

import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.log.LogParameter;

import java.util.Locale;

/**
 * Implementing Mnemonics, which also extends Constants, brings the message keys and
 * TRACE_SUB_FACILITY_NAME into scope without qualification.
 */
public class LogCatalog extends ListLogCatalog implements Constants, 
                                                          Mnemonics
{
	/**
	 * Uses the LIB_CFG sub-facility. The MADM, MARC, MCVD and MIVR catalogs all go through this
	 * constructor.
	 */
	public LogCatalog(String facility)
	{
		super(facility, TRACE_SUB_FACILITY_NAME, Locale.US);
	}
    
	/**
	 * For a catalog that needs a sub-facility other than LIB_CFG.
	 */
	public LogCatalog(String facility, String subFacility)
	{
		super(facility, subFacility, Locale.US);
	}

	/**
	 * Builds a new array on every call. Most entries pair a key with a severity, message texts and
	 * LogParameter.EXCEPTION_REASON. PROVIDER_UNAVAILABLE, REMOTE_OBJ_FAIL, INVALID_USER and
	 * UNABLE_TO_ACQUIRE_CLUSTER_MUTEX put a named String parameter before it. INVALID_DATA_TYPE,
	 * MASTER_CDS_CHANGE and UCCX_TO_CUIC_SYNC_FAILED take only a String parameter.
	 * UNABLE_TO_ACQUIRE_CLUSTER_MUTEX, MASTER_CDS_CHANGE and CUIC_REPORT_PERMISSIONS_ERROR pass
	 * fewer texts and so use shorter LogDefinition constructors.
	 */
	protected LogDefinition[] getContents()
	{
		// Route names given as the ListedOnly attribute of UCCX_TO_CUIC_SYNC_FAILED. NOTIFY_FAIL
		// sets the same attribute with its own list, which leaves out "Alert Manager". The other
		// entries set no such attribute.
		String[] routes =
		{
			"Sys Log",
			"Event Log",
			"Alert Manager"
		};


		// Each key here comes from Mnemonics, and a key declared there needs an entry here before
		// this catalog describes it. Severities: REMOTE_OBJ_FAIL and CUIC_REPORT_PERMISSIONS_ERROR
		// are WARNING; UNABLE_TO_ACQUIRE_CLUSTER_MUTEX and MASTER_CDS_CHANGE are INFO;
		// UCCX_TO_CUIC_SYNC_FAILED is ALERT; the rest are ERROR.
		return new LogDefinition[]
		{
			(new LogDefinition(NOTIFY_FAIL, ERROR,
			"Fail Notifying Remote Object",
			"Verify and update the configuration",
			"Fail Notifying Remote Object",
			LogParameter.EXCEPTION_REASON)).set("ListedOnly", new String[] {"Sys Log", "Event Log"}),

			(new LogDefinition(CONFIG_FAIL, ERROR,
			"Fail to load ldap configuration file",
			"Verify and update the configuration",
			"Fail to load ldap configuration file",
			LogParameter.EXCEPTION_REASON)),

			(new LogDefinition(INI_SAVE_FAIL, ERROR,
			"Fail to save ini ldap configuration file",
			"If problem persist contact Cisco Technical Assistance Center",
			"Fail to save ini ldap configuration file",
			LogParameter.EXCEPTION_REASON)),

			(new LogDefinition(ENG_SAVE_FAIL, ERROR,
			"Fail to save LDAP engine configuration",
			"Verify LDAP server availability and configuration",
			"Fail to save LDAP engine configuration",
			LogParameter.EXCEPTION_REASON)),			

			(new LogDefinition(TELE_CFG_FAIL, ERROR,
			"Fail to create telephony application configuration",
			"Verify LDAP server availability and configuration",
			"Fail to create telephony application configuration",
			LogParameter.EXCEPTION_REASON)),

			(new LogDefinition(TAPI_GRP_CONFIG_FAIL, ERROR,
			"Fail to retrieve TAPI Port Group configuration",
			"Verify LDAP server availability and configuration",
			"Fail to retrieve TAPI Port Group configuration",
			LogParameter.EXCEPTION_REASON)),

			(new LogDefinition(GED_CONFIG_FAIL, ERROR,
			"Fail to retrieve GED 125 configuration",
			"Verify LDAP server availability and configuration",
			"Fail to retrieve GED 125 configuration",
			LogParameter.EXCEPTION_REASON)),

			(new LogDefinition(GED_ROUTE_CFG_FAIL, ERROR,
			"Fail to retrieve GED 125 Route configuration",
			"Verify LDAP server availability and configuration",
			"Fail to retrieve GED 125 Route configuration",
			LogParameter.EXCEPTION_REASON)),

			(new LogDefinition(GED_SCRIPT_CFG_FAIL, ERROR,
			"Fail to retrieve GED 125 Script configuration",
			"Verify LDAP server availability and configuration",
			"Fail to retrieve GED 125 Script configuration",
			LogParameter.EXCEPTION_REASON)),

			(new LogDefinition(PROFILE_CFG_FAIL, ERROR,
			"Fail to access profile configuration",
			"Verify LDAP server availability and configuration",
			"Fail to create/retrieve/update/remove profile configuration",
			LogParameter.EXCEPTION_REASON)),

			(new LogDefinition(REPOS_CFG_FAIL, ERROR,
			"Fail to access repository profile configuration",
			"Verify LDAP server availability and configuration",
			"Fail to create/retrieve/update/remove repository profile configuration",
			LogParameter.EXCEPTION_REASON)),

			(new LogDefinition(HTTP_CFG_FAIL, ERROR,
			"Fail to access HTTP configuration",
			"Verify LDAP server availability and configuration",
			"Fail to create/retrieve/update/remove HTTP configuration",
			LogParameter.EXCEPTION_REASON)),

			(new LogDefinition(JTAPI_CFG_FAIL, ERROR,
			"Fail to access JTAPI configuration",
			"Verify LDAP server availability and configuration",
			"Fail to create/retrieve/update/remove JTAPI configuration",
			LogParameter.EXCEPTION_REASON)),

			(new LogDefinition(VOICE_CFG_FAIL, ERROR,
			"Fail to access Voice configuration",
			"Verify LDAP server availability and configuration",
			"Fail to create/retrieve/update/remove Voice configuration",
			LogParameter.EXCEPTION_REASON)),

		(new LogDefinition(PROVIDER_UNAVAILABLE, ERROR,
			"LDAP provider is unavailable",
			"Verify and update the configuration",
			"LDAP provider is unavailable",
			new LogParameter[]
			{
			new LogParameter("url base",
			"ldap url base",
			"String",
			"dap url base"),
			LogParameter.EXCEPTION_REASON
			})),

			(new LogDefinition(ENGINE_CONFIG_FAIL, ERROR,
			"LDAP Engine Configuration fail to initialize",
			"Verify and update the configuration",
			"LDAP Engine Configuration fail to initialize",
			LogParameter.EXCEPTION_REASON)),							

			(new LogDefinition(REMOTE_OBJ_FAIL, WARNING,
			"Remote object could not be retrieved",
			"No actions needed",
			"Remote object could not be retrieved",
			new LogParameter[]
			{
			new LogParameter("name",
			"remote object name",
			"String",
			"remote object name"),
			LogParameter.EXCEPTION_REASON
			})),		

			(new LogDefinition(INVALID_USER, ERROR,
			"User is invalid",
			"Verify and update the configuration",
			"User could not be retrieved",
			new LogParameter[]
			{
			new LogParameter("name",
			"User",
			"String",
			"User"),
			LogParameter.EXCEPTION_REASON
			})),
																			                    
			(new LogDefinition(UNABLE_TO_ACQUIRE_CLUSTER_MUTEX, INFO,
			"Cluster mutex lock could not be acquired",
			"No actions needed",
			new LogParameter[]
			{
			new LogParameter("Thread name",
			"Name of thread trying to acquire lock",
			"String",
			"Name of thread trying to acquire lock"),
			LogParameter.EXCEPTION_REASON
			})),

			(new LogDefinition(INVALID_DATA_TYPE, ERROR,
			"DB operation failed because data type is invalid",
			"If problem persist contact Cisco Technical Assistance Center",
			"DB operation failed because data type is invalid",
			new LogParameter[]
			{
			new LogParameter("ICD Config Data Type",
			"ICD Config Data Type",
			"String",
			"ICD Config Data Type")
			})),

			(new LogDefinition(MASTER_CDS_CHANGE, INFO,
            "The master CDS has changed",
			"No actions needed",
			new LogParameter[]	
			{
			new LogParameter("name",
            "Master CDS Name",
			"String",
			"Master CDS Name")
			})), 
			(new LogDefinition(CUIC_REPORT_PERMISSIONS_ERROR, WARNING,
		    "Grant or Revoke permissions to CUIC Folders and Reports failed",
		    new LogParameter[]
		   {
		    LogParameter.EXCEPTION_REASON
		   })),
		   
		    (new LogDefinition(UCCX_TO_CUIC_SYNC_FAILED, ALERT,
			"Notification to CUIC failed",
			"EXECUTE Resource sync command from CLI ",
			"Notification to CUIC on resource change failed",
			new LogParameter[]
			{
			new LogParameter("RTR",
			"UCCX TO CUIC SYNC failed for these resources:::",
			"String",
			"Notification to CUIC failed")
			})).set("ListedOnly", routes)
			
		};
	}

}
