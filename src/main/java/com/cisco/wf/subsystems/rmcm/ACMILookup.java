/*
 * Translates telephony exceptions, raw error codes and connection states into the numeric codes
 * used on the ACMI side. getFailureCode takes the exception's detail, tests its type in a fixed
 * first-match order and hands it to one private mapper per exception type. getUCCXErrorCode remaps
 * selected raw error codes and filters the result. getACMIConnectionState converts a connection
 * state according to the call control type that SubsystemRmCm reports. Every method is static and
 * none keeps state.
 */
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

/*
 *  Utility class to do communication between ee rmcm and acmi
 */
public class ACMILookup 
{
   /**
   * Map a PlatformException to an ACMI failure code.
   * 
   * @param x
   */
   static int mapPlatformException( PlatformException x)
   {
      return 0;
   }
   /**
    * Object types 0 through 5 all yield 22 and any other value yields 21, so only whether the type
    * falls in that range affects the result.
    */
   static int mapInvalidStateException(InvalidStateException x)
   {
      switch (x.getObjectType())
      {
         case 0:
            return 22;
         case 1:
            return 22;
         case 2:
            return 22;
         case 3:
            return 22;
         case 4:
            return 22;
         case 5:
            return 22;
         default:
            return 21;
      }
   }

   /**
    * Party types 0, 1 and 2 map to 5, 14 and 4; any other type falls back to 1010, the same code
    * an invalid argument produces.
    */
   private static int mapInvalidPartyException(InvalidPartyException x)
   {
      switch(x.getType())
      {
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
    * Returns 1010 whatever the exception holds, which is why getFailureCode can reuse it for
    * IllegalArgumentException by passing a freshly built instance.
    */
   private static int mapInvalidArgumentException(InvalidArgumentException x) 
   {
      return 1010;
   }

   private static int mapJtapiPeerUnavailableException(JtapiPeerUnavailableException x) 
   {
      return 34;
   }

   private static int mapMethodNotSupportedException(
      MethodNotSupportedException x)
   {
      return 73;
   }

   /**
    * Several types share a code: 0 and 4 give 31, 1 and 6 give 34, and 2 and 5 give 42, while 3
    * gives 43 and 7 gives 78; unknown types fall back to 31, as type 0 does.
    */
   private static int mapResourceUnavailableException(ResourceUnavailableException x)
   {
      switch(x.getType())
      {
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
    * Type 2 and every unlisted type both give 8.
    */
   private static int mapPrivilegeViolationException(PrivilegeViolationException x)
   {
       switch(x.getType())
       {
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
    * Returns the ACMI failure code as mapped from the detail of the
    * provided telephony exception.
    * <BR><BR>
    * The failure code is 0 if no reasonable mapping can be
    * determined from the exception.
    * 
    * @param t_exception
    * @stereotype accessor
    */	
   public static int getFailureCode( ICDTelephonyException t_exception) 
   {
      // Stays 0 when the detail is null or matches none of the tested types, which is the
      // documented no-mapping result.
      int l_code = 0;

      if (t_exception.detail != null)
      {
        // This test comes first, so a CiscoJtapiException carrying this one error code yields 38
        // before any generic JTAPI type test runs; with any other error code it falls through to
        // them. The chain is first-match, so reordering branches changes which mapper handles a
        // detail that is an instance of more than one tested type.
        if((t_exception.detail instanceof CiscoJtapiException) &&
              (((CiscoJtapiException)t_exception.detail).getErrorCode() ==
              -1932787642)) {
            l_code = 38;
        }
        else if (t_exception.detail instanceof InvalidStateException)
        {
           l_code = mapInvalidStateException((InvalidStateException)
                                             t_exception.detail);
        }
        else if (t_exception.detail instanceof ResourceUnavailableException)
        {
           l_code = mapResourceUnavailableException(
                             (ResourceUnavailableException)t_exception.detail);
        }
        else if (t_exception.detail instanceof InvalidPartyException)
        {
           l_code = mapInvalidPartyException(
                                     (InvalidPartyException)t_exception.detail);
        }
        else if (t_exception.detail instanceof PrivilegeViolationException)
        {
           l_code = mapPrivilegeViolationException(
                        (PrivilegeViolationException)t_exception.detail);
        }
        else if (t_exception.detail instanceof MethodNotSupportedException)
        {
           l_code = mapMethodNotSupportedException(
                         (MethodNotSupportedException)t_exception.detail);
        }
        else if (t_exception.detail instanceof InvalidArgumentException)
        {
           l_code = mapInvalidArgumentException(
                         (InvalidArgumentException)t_exception.detail);
        }
        else if (t_exception.detail instanceof IllegalArgumentException)
        {
           // IllegalArgumentException is not a JTAPI type, so a new InvalidArgumentException is
           // built only to route it to the same mapper and get 1010.
           l_code = mapInvalidArgumentException(new InvalidArgumentException());
        }
        else if (t_exception.detail instanceof PlatformException)
        {
           // PlatForm Error
            l_code = mapPlatformException(
                       (PlatformException)t_exception.detail);
        }
        else if (t_exception.detail instanceof JtapiPeerUnavailableException)
        {
           l_code = mapJtapiPeerUnavailableException(
                     (JtapiPeerUnavailableException)t_exception.detail);
        }
      }

      return l_code;
   }

   public static int getErrorCode(ICDTelephonyException t_exception)
   {
     return t_exception.getErrorCode();
   }

    public static int getUCCXErrorCode(ICDTelephonyException t_exception) 
    {
        int exceptionCode = t_exception.getErrorCode();
        // Selected raw codes are replaced by codes from 88046 to 88055, and two different raw
        // codes both become 88053. For example, -1932787471 becomes 88049 and is returned.
        if( exceptionCode == -1932787471 ) {
            exceptionCode = 88049;
        }
        else if( exceptionCode == -1932787536 ) {
            exceptionCode = 88053;
        }
        else if ( exceptionCode == -1932787484 ) {
            exceptionCode = 88047;
        }
        else if ( exceptionCode == -1932787555 ) {
            exceptionCode = 88048;
        }
        else if ( exceptionCode == -1932787480 ) {
            exceptionCode = 88051;
        }
        else if ( exceptionCode == -1932787477 ) {
            exceptionCode = 88052;
        }
        else if ( exceptionCode == -1932787703 ) {
            exceptionCode = 88054;
        }
        else if ( exceptionCode == -1932787489 ) {
            exceptionCode = 88053;
        }
        else if ( exceptionCode == -1932787476 ) {
            exceptionCode = 88046;
        }
        else if ( exceptionCode == -1932787711 ) {
            exceptionCode = 88055;
        }

        // make sure exceptionCode is uccx list, 
        // otherwise return unknown error code
        if (exceptionCode >= 88001) {
            // The filter looks only at the value, so an unlisted code that is already 88001 or
            // higher passes through unchanged, while an unlisted code such as -5 ends in 0.
            return exceptionCode;
        }
        return 0;
    }
        
    /**
     * The call control type is read from SubsystemRmCm on every call, and the same state number
     * maps differently under each type: type 0 recognises only 97, 98 and 99, and type 1 only a
     * few values in the 330s.
     */
    public static int getACMIConnectionState( int connState)
    {
       if(SubsystemRmCm.instance().getCallControlType()== 0) 
       {
          switch( connState )
          {
             case 97 :
                   return 2;
             case 98 :
                   return 3;
             case 99 :
                   return 4;
             default :
                  return 65535;
           }
       } 
       else if(SubsystemRmCm.instance().getCallControlType() == 1)
       {
            switch( connState )
            {
                // Under type 1, 331 is listed but still gives 65535, and 334 and 335 both give 1;
                // 332 and 336 take the default.
                case 330:
                       return 3;
                case 331:
                       return 65535;
                case 333:
                       return 4;
                case 334:
                case 335:
                       return 1;
                case 337:
                       return 2;
                default:
                       return 65535;
            }
       } else {
          // 65535 is also returned for any unrecognised state under types 0 and 1.
          return 65535;
       }
    }
      
 }
