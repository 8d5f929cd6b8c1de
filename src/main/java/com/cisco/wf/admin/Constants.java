package com.cisco.wf.admin;

public interface Constants
{
    String TRACE_FACILITY_NAME = "MIVR";
    String TRACE_SUB_FACILITY_NAME = "LIB_CFG";
    /**
     * Regex character class; an agent ID that contains any listed character matches, e.g. "a b" or
     * "x/y".
     */
    String SPECIAL_CHARACTERS_NOT_ALLOWED_IN_AGENT_ID="[ $&`':<>\\[\\]{}\"#%;,|~/?\\\\]";
    // Login ID max length is defined as 128 characters.
    int MAX_AGENT_ID_LENGTH = 128;
    String TRACE_RTR_CUIC_SUB_FACILITY_NAME = "REST_CLIENT";
	
    
    String ROLE_REPORTING = "ROLE_REPORTING";
    String ROLE_AGENT = "ROLE_AGENT";
    String ROLE_SUPERVISOR = "ROLE_SUPERVISOR";
    String ROLE_ADMIN = "ROLE_ADMIN";

	int MAX_FULL_NAME_LENGTH = 50;
	// Multibyte business names are limited to 16 characters
	int MULTIBYTE_FULL_NAME_MAX_LENGTH = 16;

	// Max. limit on number of skills per resource.
	int CFG_MAX_SKILL_COUNT_PER_RESOURCE=50;
	/**
	 * {0} is a placeholder for the skill limit, e.g. 50 with CFG_MAX_SKILL_COUNT_PER_RESOURCE.
	 */
	String MSG_RESOURCE_SKILL_EXCEEDED_TO_MAX="Unable to assign the skill(s). A maximum of {0} skills can be assigned.";
	String MAX_SKILL_ERROR = "MAX_SKILL_ERROR";
}
