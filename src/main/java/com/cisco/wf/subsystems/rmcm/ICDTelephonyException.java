package com.cisco.wf.subsystems.rmcm;

import com.cisco.jtapi.extensions.CiscoJtapiException;
import com.cisco.wfapi.subsystem.WFSubsystemException;

/**
 * <code>ICDTelephonyException</code> offers a few extra error codes on top of
 * CiscoJtapiException.
 */
public class ICDTelephonyException extends WFSubsystemException {
    private static final long serialVersionUID = 1L;

    /**
     * The default 0 equals UNSPECIFIED. Constructors that take no code, and that wrap no
     * CiscoJtapiException, report UNSPECIFIED.
     */
    int _errorCode = 0;

    /**
     * These are plain int values meant to be compared with getErrorCode. No constructor checks
     * that a code is one of them.
     */
    public static final int DESTINATION_UNKNOWN = -1897005055;

    public static final int DESTINATION_BUSY = -1897005054;

    public static final int MAXCALL_LIMIT = -1932787516;
    
    public static final int UNSPECIFIED = 0;
    
    public static final int PROTOCOL_TIMEOUT = -1091584273;
   
    /**
     * Default constructor with no parameters.
     */
    public ICDTelephonyException() { super(); }
    
    /**
     * Constructs a new exception with the specified detail message.
     * @param msg The message for this exception.
     */
    public ICDTelephonyException(String msg) {
        super(msg);
    }

    /**
     * Constructs a new exception which is intended to wrap
     * another exception. The error code is taken from the wrapped
     * exception if it is a <code>CiscoJtapiException</code>.
     * 
     * @param msg The message associated to the exception.
     * @param detail The exception that we are wrapping. 
     */
    public ICDTelephonyException(String msg, Throwable detail) {
        super(msg, detail);
        // Only a CiscoJtapiException supplies a code. Any other cause, including null, leaves the
        // code at 0.
        if (detail instanceof CiscoJtapiException) {
            _errorCode = ((CiscoJtapiException)detail).getErrorCode();
        }
    }
    
    /**
     * Constructs a new exception with the given JTAPI error code.
     * @param errorCode The JTAPI error code
     */
    public ICDTelephonyException(int errorCode) {
        super();
        _errorCode = errorCode;
    }
    
    /**
     * Constructs a new exception with the given JTAPI error code,
     * and a detailed message.
     * @param errorCode The JTAPI error code
     * @param msg The detail message.
     */
    public ICDTelephonyException(int errorCode, String msg) {
        super(msg);
        _errorCode = errorCode;
    }
    
    /**
     * Constructs a new exception which is intended to wrap
     * another exception.
     * 
     * @param errorCode The error code to associate to this exception.
     * @param msg The message associated to the exception.
     * @param detail The exception that we are wrapping. 
     */
    public ICDTelephonyException(int errorCode, String msg, Throwable detail) {
        // The explicit code wins. The wrapped exception's own code is never consulted, even for a
        // CiscoJtapiException.
        super(msg, detail);
        _errorCode = errorCode;
    }
    
    /**
     * Returns the error code if any.
     * @return The error code of the exception.
     */
    public int getErrorCode() {
        return _errorCode;
    }
}
