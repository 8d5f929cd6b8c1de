/*
 * Models MRCPv2 response status codes as immutable pairs of a number and a description. Each known
 * code is a public int constant paired with a shared instance. getInstance maps a number to its
 * shared instance, builds a new instance for the 411–420 range and for 503, and rejects any other
 * number. isSuccessful classifies any number by its hundreds digit, and toString formats the code
 * and description for logging.
 */
package com.cisco.wf.mrcp.client.implv2;

import com.cisco.util.MRCPClientLog;

import java.util.HashMap;
import java.util.Map;

/**
 *  This class represents a MRCPv2 status code.
 */
public class MrcpV2StatusCode {
	
	// Success
	public static final int SUCCESS_CODE = 200;
	/**
	 * Each int constant and the instance beside it form one pair, and getMrcpv2StatusCode maps
	 * each such number to its instance. A new pair must be added to that map as well, or
	 * getInstance will reject the number.
	 */
	public static final MrcpV2StatusCode SUCCESS = new MrcpV2StatusCode(
			                                               SUCCESS_CODE,
			                                               "Success");

	/**
	 * 201 still counts as success in isSuccessful, since it falls in the 2xx range.
	 */
	public static final int SUCCESS_IGNORE_CODE = 201;
	public static final MrcpV2StatusCode SUCCESS_IGNORE = new MrcpV2StatusCode(
			SUCCESS_IGNORE_CODE,
			"Success with some optional header fields ignored.");

	// permanent failures
	// 4xx Request/General Failures
	public static final int CREATE_SESSION_FAILURE_CODE = 400;
	/**
	 * Code 400 here describes a failure to create the session, such as a socket connection error,
	 * rather than a malformed request.
	 */
	public static final MrcpV2StatusCode CREATE_SESSION_FAILURE = new MrcpV2StatusCode(
			                       CREATE_SESSION_FAILURE_CODE,
			                       "Session creation failed (possible socket connection error)");
	
	public static final int NOT_ALLOWED_CODE = 401;
	public static final MrcpV2StatusCode NOT_ALLOWED = new MrcpV2StatusCode(
                                                           NOT_ALLOWED_CODE,
                                                           "Method not allowed");

	public static final int NOT_VALID_CODE = 402;
	public static final MrcpV2StatusCode NOT_VALID = new MrcpV2StatusCode(
			                                       NOT_VALID_CODE,
			                                       "Method not valid in this state");

	public static final int UNSUPPORTED_PARAM_CODE = 403;
	public static final MrcpV2StatusCode UNSUPPORTED_PARAM = new MrcpV2StatusCode(
			                                      UNSUPPORTED_PARAM_CODE,
			                                      "Unsupported header field");
	
	public static final int ILLEGAL_VALUE_CODE = 404;
	public static final MrcpV2StatusCode ILLEGAL_VALUE = new MrcpV2StatusCode(
			                                      ILLEGAL_VALUE_CODE,
			                                      "Illegal value for header field. This is the error for a syntax violation");
	
	public static final int URI_NOT_FOUND_CODE = 405;
	public static final MrcpV2StatusCode URI_NOT_FOUND = new MrcpV2StatusCode(URI_NOT_FOUND_CODE,
                                             "Resource not allocated for this session or does not exist");

	public static final int PARAM_MISSING_CODE = 406;
	public static final MrcpV2StatusCode PARAM_MISSING = new MrcpV2StatusCode(
			                           PARAM_MISSING_CODE,
			                           "Mandatory Header Field Missing");
	
	public static final int OPERATION_FAILED_CODE = 407;
	public static final MrcpV2StatusCode OPERATION_FAILED = new MrcpV2StatusCode(OPERATION_FAILED_CODE,
            "Method or Operation Failed (e.g., Grammar compilationfailed in the recognizer. Detailed cause codes might beavailable through a resource-specific header.) ");
	
	public static final int UNSUPPORTED_ENTITY_CODE = 408;
	public static final MrcpV2StatusCode UNSUPPORTED_ENTITY = new MrcpV2StatusCode(UNSUPPORTED_ENTITY_CODE,
            "Unrecognized or unsupported message entity");

	public static final int UNSUPPORTED_VALUE_CODE = 409;
	public static final MrcpV2StatusCode UNSUPPORTED_VALUE = new MrcpV2StatusCode(UNSUPPORTED_VALUE_CODE,
            "Unsupported Header Field Value. This is a value that is syntactically legal but exceeds the implementation'scapabilities or expectations.");

	public static final int NON_MONOTONIC_RESPONSE_CODE = 410;
	public static final MrcpV2StatusCode NON_MONOTONIC_RESPONSE = new MrcpV2StatusCode(
             NON_MONOTONIC_RESPONSE_CODE,
             "Non-Monotonic or Out-of-order sequence number in request.");
	
	// 4xx Request/General Failures
	// reserved for future assignments
	public static final int MIN_RESOURCE_SPECIFIC_CODE = 411;
	/**
	 * Codes 411 through 420 inclusive have no constant instance; getInstance creates one on demand
	 * with FUTURE_USE_STRING as its description.
	 */
	public static final int MAX_RESOURCE_SPECIFIC_CODE = 420;
	public static final String FUTURE_USE_STRING = "Reserved for future assignment";

	// 5xx Server Failures
	public static final int INTERNAL_SERVER_ERROR_CODE = 501;
	public static final MrcpV2StatusCode INTERNAL_SERVER_ERROR =  new MrcpV2StatusCode(
			INTERNAL_SERVER_ERROR_CODE,
			"Server Internal Error");

	public static final int PROTOCOL_VERSION_NOT_SUPPORTED_CODE = 502;
	public static final MrcpV2StatusCode PROTOCOL_VERSION_NOT_SUPPORTED =  new MrcpV2StatusCode(
			                               PROTOCOL_VERSION_NOT_SUPPORTED_CODE,
			                               "Protocol Version not supported");
	
	// not assigned at this code
	public static final int RESERVED_FOR_FUTURE_USE_CODE = 503;
	
	// signifies that the size of an MRCPv2 message is too large
	public static final int MESSAGE_TOO_LARGE_CODE = 504;
	/**
	 * 504 is the last mapped code; 503 sits among the server codes with no shared instance.
	 */
	public static final MrcpV2StatusCode MESSAGE_TOO_LARGE =  new MrcpV2StatusCode(
			                               MESSAGE_TOO_LARGE_CODE,
			                               "Message too large");

	// ---------------------------------------------------------------------------
	// instance associated attributes
	// ---------------------------------------------------------------------------
	private final int code;
	/**
	 * Both fields are final and set only by the private constructor, so every instance is
	 * immutable.
	 */
	private final String description;

	/**
	 * Private, so instances come only from the constants here and from getInstance.
	 */
	private MrcpV2StatusCode(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public int getCode() {
		return this.code;
	}

	public String getDescription() {
		return this.description;
	}
	
	
	/**
	 * Returns a mrcp status code instance for a code.
	 * 
	 * @param code
	 * @return status code that has been found for the code.
	 * @throws IllegalArgumentException
	 *                if no known status code exists that corresponds to the
	 *                passed code.
	 */
	public static MrcpV2StatusCode getInstance(int code, MRCPClientLog log) {
		
		// Known codes return the shared constant, so identity comparison with, for example,
		// SUCCESS holds for them. Codes 411–420 and 503 get a fresh object on every call, so
		// compare those by getCode.
		MrcpV2StatusCode retCode = getMrcpv2StatusCode(code);
		if (null == retCode) {
			if ((code >= MIN_RESOURCE_SPECIFIC_CODE) && (code <= MAX_RESOURCE_SPECIFIC_CODE)) {
				retCode = new MrcpV2StatusCode(code, FUTURE_USE_STRING);
			} else if (code == RESERVED_FOR_FUTURE_USE_CODE) {
				retCode = new MrcpV2StatusCode(code, FUTURE_USE_STRING);
			} else {
				// For example, 202, 300 or 500 reach this point: none of them is mapped, falls in
				// 411–420 or equals 503.
				throw new IllegalArgumentException("Invalid MRCP status code: " + code);
			}
		}
		return retCode;
	}

	/**
	 * Builds a fresh map on every call and returns null when the code has no entry, which
	 * getInstance takes as the cue to check the reserved ranges.
	 */
	private static MrcpV2StatusCode getMrcpv2StatusCode(int code) {
		Map<Integer, MrcpV2StatusCode> map = new HashMap<Integer, MrcpV2StatusCode>();
		map.put(SUCCESS_CODE, SUCCESS);
		map.put(SUCCESS_IGNORE_CODE, SUCCESS_IGNORE);
		map.put(CREATE_SESSION_FAILURE_CODE, CREATE_SESSION_FAILURE);
		map.put(NOT_ALLOWED_CODE, NOT_ALLOWED);
		map.put(NOT_VALID_CODE, NOT_VALID);
		map.put(UNSUPPORTED_PARAM_CODE, UNSUPPORTED_PARAM);
		map.put(ILLEGAL_VALUE_CODE, ILLEGAL_VALUE);
		map.put(URI_NOT_FOUND_CODE, URI_NOT_FOUND);
		map.put(PARAM_MISSING_CODE, PARAM_MISSING);
		map.put(OPERATION_FAILED_CODE, OPERATION_FAILED);
		map.put(UNSUPPORTED_ENTITY_CODE, UNSUPPORTED_ENTITY);
		map.put(UNSUPPORTED_VALUE_CODE, UNSUPPORTED_VALUE);
		map.put(NON_MONOTONIC_RESPONSE_CODE, NON_MONOTONIC_RESPONSE);
		map.put(INTERNAL_SERVER_ERROR_CODE, INTERNAL_SERVER_ERROR);
		map.put(PROTOCOL_VERSION_NOT_SUPPORTED_CODE, PROTOCOL_VERSION_NOT_SUPPORTED);
		map.put(MESSAGE_TOO_LARGE_CODE, MESSAGE_TOO_LARGE);
		return map.get(code);	
	}
	
	/**
	 * MRCP codes from the 2xx range are responses that indicate a request has
	 * been processed successfully
	 * 
	 * @return true if the status code indicates a successful operation,
	 *         otherwise false.
	 */
	public boolean isSuccessful() {
		return isSuccessful(this.code);
	}

	/**
	 * Returns true if the provided MRCP status code indicates success (2xx),
	 * other codes are regarded to represent a failure.
	 * 
	 * @param numericCode
	 *          code
	 */
	public static boolean isSuccessful(int numericCode) {
		// Integer division keeps the hundreds digit: 201/100 is 2, so the result is true. 199/100
		// is 1 and 410/100 is 4, so those are false, and -250/100 is -2.
		if (numericCode / 100 == 2) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		// Gives, for example, "MRCP Status Code: 200, Description: Success".
		return("MRCP Status Code: " + this.code 
				                             + ", Description: " + this.description);
	}
}
