package com.cisco.wf.subsystems.rmcm;

import com.cisco.jtapi.extensions.CiscoJtapiException;

import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidPartyException;
import javax.telephony.InvalidStateException;
import javax.telephony.JtapiPeerUnavailableException;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.PlatformException;
import javax.telephony.PrivilegeViolationException;
import javax.telephony.ResourceUnavailableException;

/**
 * This is static class for mapping CallControl exceptions and states to ICM codes
 */

public class ACMILookup {

    /**
     * Maps general JTAPI's PlatformException to a failure code
     *
     * @param e the Platform exception
     * @return returns the failure code
     */

	static int mapPlatformException(PlatformException e) {
		// Every PlatformException gives 0, the same value getFailureCode returns when nothing
		// maps.
		return 0;
    }

    /**
     * Maps general JTAPI's InvalidStateException to a failure code,
     * depending on the object type which has the wrong state.
     *
     * @param e the InvalidState exception
     * @return returns the failure code
     */

	static int mapInvalidStateException(InvalidStateException e) {
        // Object types 0 to 5 all give 22; any other type gives 21.
        switch(e.getObjectType()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            	return 22;
            default:
                return 21;
        }
    }
    
    /** 
     * Maps JTAPI InvalidPartyException to a failure code
     * 
     */
    
    private static int mapInvalidPartyException(InvalidPartyException e) {
        // Party types 0, 1 and 2 give 5, 14 and 4. Any other type gives 1010, the same as an
        // invalid argument.
        switch(e.getType()) {
            case 0:
                		return 5;

            case 1:
                		return 14;

            case 2:
                		return 4;

            default:
                		return 1010;
        }
    }
    
    /**
     * Maps JTAPI InvalidArgument Exception to a failure code.
     * @param e the Invalid Argument exception
     * @return returns the failure code
     */

	private static int mapInvalidArgumentException(InvalidArgumentException e) {
		// Ignores the exception and always gives 1010.
		return 1010;
    }

    /**
     * Maps JTAPI PeerUnavailableException to a failure code
     */

	private static int mapJtapiPeerUnavailableException(JtapiPeerUnavailableException e) {
    	// Always 34, the same code ResourceUnavailable types 1 and 6 give.
    	return 34;
    }

    /**
     * Maps JTAPI MethodNotSupportedException to a failure code
     */

	private static int mapMethodNotSupportedException(MethodNotSupportedException e) {
              return 73;
    }

    /**
     * Maps JTAPI ResourceUnavailable to a failure code
     */

	private static int mapResourceUnavailableException(ResourceUnavailableException e) {
        // Several types share codes. 0, 4 and unknown give 31; 1 and 6 give 34; 2 and 5 give 42; 3
        // gives 43; 7 gives 78.
        switch(e.getType()) {
            case 0:
                			return 31;
            case 1:
                			return 34;
            case 2:
                			return 42;
            case 3:
                			return 43;
            case 4:
                			return 31;
            case 5:
                			return 42;
            case 6:
                			return 34;
            case 7:
                			return 78;
            default:
                			return 31;
        }
    }

    /**
     * Maps JTAPI PrivilegeViolationException to a failure code
     */

	private static int mapPrivilegeViolationException(PrivilegeViolationException e) {
        // Type 2 and any unknown type both give 8.
        switch(e.getType()) {
            case 0:
                return 5;
            case 1:
                return 9;
            case 2:
                return 8;
            default:
                return 8;
        }    
    }

    /**
     * <p>Get the failure code to be passed on to the Nodes above.</p>
     *
     * <p>Here we do the mapping of exceptions to failure
     * codes; if there is no applicable mapping, we return 0.</p>
     *
     * @param t_exception the Exception which we want to get the
     *        failure code associated with
     *
     * @return the failure code to be passed to the nodes above.
     */

	public static int getFailureCode(ICDTelephonyException t_exception) {
        
        // A null detail gives 0.
        if(t_exception.detail != null) {
        	
        	// This check runs before the type checks. A CiscoJtapiException with the matching
        	// error code gives 38 whatever JTAPI type it also is; any other error code falls
        	// through.
        	if (t_exception.detail instanceof CiscoJtapiException) {
        		CiscoJtapiException e = (CiscoJtapiException)t_exception.detail;        		
				// Cisco JTAPI error code for a charge code that is not set
				if (e.getErrorCode() == -1932787642) {
					return 38;
				}        		
        	}

            // The first matching branch wins. A detail that is an instance of two listed types
            // gets the earlier mapping, so reordering can change codes.
            if (t_exception.detail instanceof InvalidStateException) {
				return mapInvalidStateException(
				  (InvalidStateException) t_exception.detail);
                
            } else if (t_exception.detail instanceof ResourceUnavailableException) {
				return mapResourceUnavailableException(
				 (ResourceUnavailableException) t_exception.detail);
                
            } else if (t_exception.detail instanceof InvalidPartyException) {
				return mapInvalidPartyException(
				 (InvalidPartyException) t_exception.detail);
                
            } else if (t_exception.detail instanceof PrivilegeViolationException) {
				return mapPrivilegeViolationException(
				 (PrivilegeViolationException) t_exception.detail);
                
            } else if (t_exception.detail instanceof MethodNotSupportedException) {
				return mapMethodNotSupportedException(
				 (MethodNotSupportedException) t_exception.detail);
            } else if (t_exception.detail instanceof InvalidArgumentException) {
				return mapInvalidArgumentException(
				 (InvalidArgumentException) t_exception.detail);
                
            } else if (t_exception.detail instanceof IllegalArgumentException) {
				// A plain IllegalArgumentException is treated as an invalid argument, so it gives
				// 1010.
				return mapInvalidArgumentException(new InvalidArgumentException());
                
            } else if(t_exception.detail instanceof PlatformException) {
				return mapPlatformException((PlatformException) t_exception.detail);
            } else if (t_exception.detail instanceof JtapiPeerUnavailableException) {
                return mapJtapiPeerUnavailableException((JtapiPeerUnavailableException)t_exception.detail);
            } else {
                // A detail of any unlisted type gives 0.
                return 0;
            } 
        } 
        return 0;
    }
    
    /**
     * This method returns the Error Code associated with the Exception.
     * @param t_exception the Exception of which we want the error code
     * returns error code
     */
    	
	public static int getErrorCode(ICDTelephonyException t_exception) {
        // Returns the exception's own code, not a mapping by detail type as getFailureCode does.
        return t_exception.getErrorCode();
    }
    
    /*
     * This method returns the generic connection state for the corresponding
     * switch connection state, depending on the call control type.
     * @param  connState Switch Connection State 
     * @return connection state constant for the Switch connection state, 65535 if unknown.
     */
    public static int getACMIConnectionState(int connState) {
    	// The table depends on the call control type. Types 0 and 1 have separate tables, and any
    	// other type gives 65535 for every state.
    	if(SubsystemRmCm.instance().getCallControlType() == 0){
	    	switch (connState) {
	    		// Under type 0, states 97, 98 and 99 give 2, 3 and 4.
	    		case 97:
	    			return 2;
	    		case 98:
	    			return 3;
	                case 99:
	    			return 4;
	    		default:
	    			return 65535;
	    	}
    	} else if(SubsystemRmCm.instance().getCallControlType() == 1){
    		// Under type 1, 334 and 335 both give 1, and 331 gives 65535, the same as an unknown
    		// state.
    		switch (connState)  {
            case 330:
            	return 3;
            case 331:  
                return 65535;
            case 333:
            	return 4;
            case 334:
            	return 1;
            case 335:
            	return 1;
            case 337:
            	return 2;
            default:
            	return 65535;
    		}
    	}
    	return 65535;
    }
}
