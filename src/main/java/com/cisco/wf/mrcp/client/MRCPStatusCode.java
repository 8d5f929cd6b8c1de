/*
 * Turns numeric MRCP status codes into immutable objects, each holding a code and a description.
 * getInstance maps a number to one of the fixed shared constants. It folds any value from 421 to
 * 499 into the single RESOURCE_SPECIFIC instance and throws IllegalArgumentException for any other
 * number it does not list. getResourceSpecificInstance builds a new object that keeps the exact
 * code and a description from the caller. isSuccessful treats any 2xx code as success.
 */
package com.cisco.wf.mrcp.client;

/**
 * Defines the MRCP Status Code
 */
public class MRCPStatusCode {
	
    public static final int SUCCESS_CODE = 200;
    public static final MRCPStatusCode SUCCESS = new MRCPStatusCode(SUCCESS_CODE, 
            "Success");
    public static final int SUCCESS_IGNORE_CODE = 201;
    public static final MRCPStatusCode SUCCESS_IGNORE = new MRCPStatusCode(SUCCESS_IGNORE_CODE, 
            "Success with some optional parameters ignored.");
    public static final int CREATE_SESSION_FAILURE_CODE = 400;
    public static final MRCPStatusCode CREATE_SESSION_FAILURE = new MRCPStatusCode(CREATE_SESSION_FAILURE_CODE, 
            "Session creation failed (possible socket connection error)");
    public static final int NOT_ALLOWED_CODE = 401;
    public static final MRCPStatusCode NOT_ALLOWED = new MRCPStatusCode(NOT_ALLOWED_CODE, 
            "Method not allowed");
    public static final int NOT_VALID_CODE = 402;
    public static final MRCPStatusCode NOT_VALID = new MRCPStatusCode(NOT_VALID_CODE, 
            "Method not valid in this state");
    public static final int UNSUPPORTED_PARAM_CODE = 403;
    public static final MRCPStatusCode UNSUPPORTED_PARAM = new MRCPStatusCode(UNSUPPORTED_PARAM_CODE, 
            "Unsupported Parameter");
    public static final int ILLEGAL_VALUE_CODE = 404;
    public static final MRCPStatusCode ILLEGAL_VALUE = new MRCPStatusCode(ILLEGAL_VALUE_CODE,
            "Illegal Value for Parameter");
    public static final int URI_NOT_FOUND_CODE = 405;
    public static final MRCPStatusCode URI_NOT_FOUND = new MRCPStatusCode(URI_NOT_FOUND_CODE,
            "Not found (e.g. Resource URI not initialized or doesn't exist)");
    public static final int PARAM_MISSING_CODE = 406;
    public static final MRCPStatusCode PARAM_MISSING = new MRCPStatusCode(PARAM_MISSING_CODE,
            "Mandatory Parameter Missing");
    public static final int OPERATION_FAILED_CODE = 407;
    public static final MRCPStatusCode OPERATION_FAILED = new MRCPStatusCode(OPERATION_FAILED_CODE,
            "Method or Operation Failed"
                + "(e.g. Grammar compilation failed in the recognizer." 
                + " Detailed cause codes MAY BE available through a resource specific header field.)");
    public static final int UNSUPPORTED_ENTITY_CODE = 408;
    public static final MRCPStatusCode UNSUPPORTED_ENTITY = new MRCPStatusCode(UNSUPPORTED_ENTITY_CODE,
            "Unrecognized or unsupported message entity");
    public static final int UNSUPPORTED_VALUE_CODE = 409;
    public static final MRCPStatusCode UNSUPPORTED_VALUE = new MRCPStatusCode(UNSUPPORTED_VALUE_CODE,
            "Unsupported Parameter Value");
    public static final int MIN_RESOURCE_SPECIFIC_CODE = 421;
    public static final int MAX_RESOURCE_SPECIFIC_CODE = 499;
    /**
     * This shared instance holds 499 for every resource-specific code, so
     * getInstance(450).getCode() returns 499; use getResourceSpecificInstance to keep the real
     * number.
     */
    public static final MRCPStatusCode RESOURCE_SPECIFIC = new MRCPStatusCode(MAX_RESOURCE_SPECIFIC_CODE,
            "Resource specific Failure codes");
    
    /**
     * Both fields are final, so shared instances never change after they are built.
     */
    private final int code;
    private final String description;
    
    /**
     * 506 lies outside 421 to 499 and is matched directly by its own case in getInstance.
     */
    public static final int NO_SESSION_CODE = 506;
    public static final MRCPStatusCode NO_SESSION = new MRCPStatusCode(NO_SESSION_CODE,
            "No active session");
    
    /**
     * The constructor is private, so instances come only from the constants here and the two
     * factory methods.
     */
    private MRCPStatusCode(int code, String description) {
        this.code = code;
        this.description = description;
    }
    
    public int getCode() {
        return code;
    }
    
    public String getDescription() {
        return description;
    }
    
    /**
     * Returns shared constants, so comparing with == works for the codes listed here. For example,
     * 404 gives ILLEGAL_VALUE, while 420, 500 and 202 all throw, even though isSuccessful(202) is
     * true.
     */
    public static MRCPStatusCode getInstance(int code) {
        switch (code) {
            case SUCCESS_CODE:
                return SUCCESS;
            case SUCCESS_IGNORE_CODE:
                return SUCCESS_IGNORE;
            case CREATE_SESSION_FAILURE_CODE:
                return CREATE_SESSION_FAILURE;
            case NOT_ALLOWED_CODE:
                return NOT_ALLOWED;
            case NOT_VALID_CODE:
                return NOT_VALID;
            case UNSUPPORTED_PARAM_CODE:
                return UNSUPPORTED_PARAM;
            case ILLEGAL_VALUE_CODE:
                return ILLEGAL_VALUE;
            case URI_NOT_FOUND_CODE:
                return URI_NOT_FOUND;
            case PARAM_MISSING_CODE:
                return PARAM_MISSING;
            case OPERATION_FAILED_CODE:
                return OPERATION_FAILED;
            case UNSUPPORTED_ENTITY_CODE:
                return UNSUPPORTED_ENTITY;
            case UNSUPPORTED_VALUE_CODE:
                return UNSUPPORTED_VALUE;
            case NO_SESSION_CODE:
                return NO_SESSION;
            default:
                if ((code >= MIN_RESOURCE_SPECIFIC_CODE)
                   && (code <= MAX_RESOURCE_SPECIFIC_CODE)) {
                    return RESOURCE_SPECIFIC;
                }
                throw new IllegalArgumentException("Invalid MRCP status code: "
                        + code);
        }
    }
    
    /**
     * Returns a new object on every call, so compare results by getCode and not by reference. 421
     * and 499 are accepted; 420 and 500 throw.
     */
    public static MRCPStatusCode getResourceSpecificInstance(int code,
                                                             String description) {
        if ((code >= MIN_RESOURCE_SPECIFIC_CODE)
            && (code <= MAX_RESOURCE_SPECIFIC_CODE)) {
            return new MRCPStatusCode(code, description);
        }
        throw new IllegalArgumentException("Not a resource specific " +
                "MRCP status code: " + code);
    }
    
    public boolean isSuccessful() {
        return isSuccessful(code);
    }
    
    /**
     * Integer division keeps the hundreds digit: 201/100 and 299/100 are 2, which is success,
     * while 199 and 300 give 1 and 3, which are not.
     */
    public static boolean isSuccessful(int code) {
        // processing for all the 2xx codes
        if (code/100 == 2) {
            return true;
        }
        return false;
    }
    
    @Override
    public String toString() {
        // Gives, for example, "MRCP Status Code: 200, Description: Success".
        return "MRCP Status Code: " + code + ", "
                + "Description: " + description;
    }
}
