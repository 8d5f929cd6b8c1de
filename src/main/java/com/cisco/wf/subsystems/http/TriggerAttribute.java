package com.cisco.wf.subsystems.http;

/**
 * Provides a list of all the known attributes for HTTP triggers.
 */
public interface TriggerAttribute {
	/* Name of the application */
	static final String APPNAME = "appName";
	
	/* if the trigger is enabled */
	static final String ENABLED = "enabled";

    /* max sessions for the current script. */
    static final String MAXSESSIONS = "maxSessions";
    
    /* Default locale for run of this script */
    static final String DEFAULTLOCALE = "defaultLocale";
    
}
