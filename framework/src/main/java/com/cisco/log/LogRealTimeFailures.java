package com.cisco.log;

/**
 * Kinds of run time failure, given as a parameter of the ModuleRunTimeFailure message.
 */
public interface LogRealTimeFailures {
    String INIT_FAILURE = "Initialization failure";
    String LOAD_FAILURE = "Load failure";
    String REGISTRATION_FAILURE = "Registration failure";
    String READ_ACCESS_FAILURE = "Read access failure";
    String OTHER_OR_UNSPECIFIED_FAILURE = "Other or unspecified failure";
}
