/*
 * Carries out JTAPI call control for the RMCM layer on devices named by PG device IDs: answer,
 * hold, retrieve, clear, make call, consult, transfer, conference, DTMF and call snapshots. Most
 * operations follow the same path. They check their arguments, fetch the shared provider from the
 * RIMgr singleton, and resolve the device ID to an Address, Terminal, TerminalConnection or
 * CiscoCall through a private lookup helper. They then invoke the JTAPI method and wrap any
 * failure in an ICDTelephonyException. Lookup helpers signal failure by returning null after a
 * debug log. The class keeps no call references between calls, so createICDCall must supply the
 * call that makeCall or consult later connect, and deleteICDCall releases it.
 */
package com.cisco.wf.subsystems.rmcm.jtapi;

import com.cisco.channel.Channel;
import com.cisco.channel.DynamicChannel;
import com.cisco.contact.Contact;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoJtapiException;
import com.cisco.jtapi.extensions.CiscoProvider;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.rmcm.ICDCall;
import com.cisco.wf.subsystems.rmcm.ICDCallControlChannel;
import com.cisco.wf.subsystems.rmcm.ICDTelephonyException;
import com.cisco.wf.subsystems.rmcm.Mnemonics;
import com.cisco.wf.subsystems.rmcm.RIMgr;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.Connection;
import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidPartyException;
import javax.telephony.InvalidStateException;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.PrivilegeViolationException;
import javax.telephony.Provider;
import javax.telephony.ResourceUnavailableException;
import javax.telephony.Terminal;
import javax.telephony.TerminalConnection;
import javax.telephony.callcontrol.CallControlConnection;
import javax.telephony.callcontrol.CallControlTerminalConnection;
import javax.telephony.media.MediaTerminalConnection;

/**
 * ICDJtapiCallControlChannel
 * 
 * <P> This is the ICDJtapiCallControlChannel class which performs call control
 * operations through the JTAPI provider
 */
public class ICDJtapiCallControlChannel extends ICDCallControlChannel implements
    DynamicChannel, LogLevels, Mnemonics {

  /**
   * Shared logger taken from RsrcMgr; every static helper logs through it, mostly behind an
   * isEnabled(DEBUG) check so message strings are only built when debug is on.
   */
  private static Log rmLog = RsrcMgr.rmLog;
  /**
   * channel type identifier
   */
  public final static String TYPE = "ICD JTAPI Call Control Channel";
  
  /** Constructor
   */
  public ICDJtapiCallControlChannel() {
    // Base channel construction runs first, and only then is the state forced to IDLE, so a new
    // channel always starts idle whatever the superclass set.
    super();
    
    // set initial state
    setState(Channel.IDLE);
  }

  /** Help method for getting jtapi provider
   */
  private static Provider getProvider() {
    // RIMgr.instance() is cast to JtapiRIMgr, so a RIMgr of any other type makes this throw
    // ClassCastException; a null provider is passed back as is and each caller checks for it.
    JtapiRIMgr jtapiRIMgr = (JtapiRIMgr)RIMgr.instance();
    Provider provider = jtapiRIMgr.getJTAPIProvider();
    return provider;
  }
  
  /** Help method for getting CiscoCall object given a JTAPI call ID
   */
  private static CiscoCall getCiscoCall(Provider jtapiProvider, String callId) throws Exception {
    CiscoCall callObj = null;
    CiscoCall cc;
    // Scans every call the provider knows, not just those on one device, and returns the first
    // whose numeric call ID, printed in decimal, equals callId ignoring case. For example callId
    // "1234" matches a call with ID 1234, while "01234" or " 1234" matches nothing and the method
    // returns null.
    Call calls[] = jtapiProvider.getCalls();
    // A provider that reports no calls as a null array is treated the same as an empty one, so the
    // loop runs zero times and null is returned.
    int noOfCalls = calls != null ? calls.length : 0;        
    
    for( int i = 0; i < noOfCalls; i++ ) {
       cc = (CiscoCall)calls[i];
       if( (callId).equalsIgnoreCase(Integer.toString(cc.getCallID().intValue()))) {
         callObj = cc;
         return callObj;
       }
    }
    return callObj;
   }
  
  /** Help method for getting CiscoCall object given a PG device ID and a JTAPI call ID
   */
   private static CiscoCall getCiscoCall(Provider jtapiProvider,String deviceId, String callId) {
       CiscoCall ciscoCall = null;
       CiscoCall gotCiscoCall = null;
       // Narrows the search to calls that have a connection on the given device's address, then
       // applies the same decimal string match on the call ID as the provider-wide overload.
       Vector ciscoCalls = getCiscoCalls(jtapiProvider, deviceId);
       
       // The count decides whether the enumeration is walked at all; with zero calls the method
       // skips straight to returning null.
       int noOfCalls = ciscoCalls.size();
       
       if( noOfCalls > 0 ) {
            Enumeration enum1 = ciscoCalls.elements();
       
            while( enum1.hasMoreElements() ) {
                 ciscoCall = (CiscoCall)enum1.nextElement();
              
                 // First match wins; if the same call appears more than once in the Vector the
                 // later copies are never reached.
                 if( (callId).equalsIgnoreCase(Integer.toString(ciscoCall.getCallID().intValue()))) {
                      gotCiscoCall = ciscoCall;
                      return gotCiscoCall;
                 }
            }
       }
       return gotCiscoCall;
  }

  /** Help method for getting CiscoCalls given a PG device ID
   */
  private static Vector getCiscoCalls(Provider jtapiProvider, String deviceId) {
    // Builds one Vector element per connection on the device's address, with no de-duplication, so
    // a call holding two connections on the same address is added twice.
    Vector ciscoCalls = new Vector();
    CiscoCall ciscoCall = null;
    Address address = null;
    try {
      // get address
      address = jtapiProvider.getAddress(deviceId);
    }
    catch (InvalidArgumentException e) {
      
      if (rmLog.isEnabled(LogLevels.DEBUG))
        rmLog.debug("ICDJtapiCallControlChannel (getCiscoCalls): getAddress throws exception:" + e);
      // An address the provider rejects gives null here rather than an empty Vector, after the
      // exception is logged at debug level.
      return null;
    }    
    
    // get connections
    Connection connections[] = address.getConnections();
        
    if (connections != null) {
      for (int i = 0; i < connections.length; i++) {
          // get CiscoCall from connection
          ciscoCall = (CiscoCall)connections[i].getCall();
          ciscoCalls.addElement(ciscoCall);
      }
    }
    
    return ciscoCalls;
  }


  /** Help method for getting CiscoTerminalConnection given a PG device ID
   */
  private static TerminalConnection getTermConn(Provider jtapiProvider, String deviceId)
  {
         // Takes the first in-service terminal of the device's address and returns its first
         // terminal connection, with no filter on call or state, so the result depends on the
         // order the provider lists them.
         CiscoAddress address;
          try{
             address = (CiscoAddress)jtapiProvider.getAddress(deviceId);
          }
          catch (InvalidArgumentException e) {
      
            if (rmLog.isEnabled(LogLevels.DEBUG))
            rmLog.debug("ICDJtapiCallControlChannel (getTermConn): getAddress throws exception:" + e);
            return null;
         } 
          // Indexes element zero of both arrays directly, so this helper relies on the device
          // having at least one in-service terminal with at least one terminal connection.
          Terminal[] terminal = address.getInServiceAddrTerminals();
          TerminalConnection []tc = terminal[0].getTerminalConnections();
          return tc[0];
  }

  /** Help method for getting CiscoTerminalConnection given a PG device ID and call state
   */
  private static TerminalConnection getTermConnByState(Provider jtapiProvider, String deviceId, int callCtlState)
  {
         // Looks only at the first in-service terminal of the address and returns its first
         // terminal connection whose call control state equals callCtlState; answer asks for state
         // 97 and consult for state 98. Returns null for an unknown address, no terminals, no
         // connections or no match.
         CiscoAddress address;
          //gets the address give the DeviceId      
          try{
             address = (CiscoAddress)jtapiProvider.getAddress(deviceId);
          } catch (InvalidArgumentException e) {
            
            if (rmLog.isEnabled(LogLevels.DEBUG))
            rmLog.debug("ICDJtapiCallControlChannel (getTermConnByState): getAddress throws exception:" + e);
            
             return null;
         } 
          
          // A null address is checked separately from the exception path, since getAddress may
          // also return null for a device it does not reject outright.
          if(address == null){   
              
              if (rmLog.isEnabled(LogLevels.DEBUG))
                rmLog.debug("ICDJtapiCallControlChannel (getTermConnByState): address is null:");
              
              return null;
          }
          
          //gets the terminals
          Terminal[] terminal = address.getInServiceAddrTerminals();
          
          if(terminal == null)
              return null;

          //gets the termnial connections
          TerminalConnection []tc = terminal[0].getTerminalConnections();
          
          if(tc == null)
              return null;
               
          //looks for a term conn with a call control state of callCtlState
          for(int j=0;j<tc.length;j++){
              
              if(tc[j] != null){
              
                  // Each terminal connection is cast to CallControlTerminalConnection to read its
                  // call control state; a connection of another type would raise
                  // ClassCastException to the caller.
                  CallControlTerminalConnection ctc = (CallControlTerminalConnection)tc[j];
                  if(ctc.getCallControlState() == callCtlState){
                      return tc[j];
                  }
              }
          }
          return null;
  }

  /** Help method for getting CiscoTerminalConnection given a PG device ID and call ID
   */
  private static TerminalConnection getTermConnByCall(Provider jtapiProvider, String deviceId, int connectCallId)
  {
         // Finds the terminal connection carrying a given call on a device by comparing call IDs
         // as integers. Unlike the other helpers it uses getTerminals, which lists every terminal
         // of the address rather than only those in service, and it still inspects only the first
         // one. Used by sendDTMFSignal and getStateOfCallAtExtension.
         Address address;

         //gets the address given the DeviceId
         try{
             address = jtapiProvider.getAddress(deviceId);
         } catch (InvalidArgumentException e) {
           
            // The log text names getTermConnByState although this is getTermConnByCall; search
            // logs under both names when tracing this helper.
            if (rmLog.isEnabled(LogLevels.DEBUG))
            rmLog.debug("ICDJtapiCallControlChannel (getTermConnByState): getAddress throws exception:" + e);
            return null;
         } 

         if( address == null){
            
             if (rmLog.isEnabled(LogLevels.DEBUG))
             rmLog.debug("ICDJtapiCallControlChannel (getTermConnByState): address is null:");
             return null;
         }

          //gets the terminals
          Terminal[] terminal = address.getTerminals();

          // Each level of the address-to-call chain is checked for null so a missing terminal,
          // connection list, connection or call yields null instead of an exception.
          if(terminal == null){
            
              if (rmLog.isEnabled(LogLevels.DEBUG))
                rmLog.debug("ICDJtapiCallControlChannel (getTermConnByCall): terminal is null:");
              return null;
          }
          
         //gets the termnial connections
         TerminalConnection []tc = terminal[0].getTerminalConnections();
  
         if( tc == null){
              if (rmLog.isEnabled(LogLevels.DEBUG))
              rmLog.debug("ICDJtapiCallControlChannel (getTermConnByCall): tc is null:");
              return null;
         } 

         //looks for a termcon with a call id equal to connectCallId
         for(int j=0;j<tc.length;j++){
              if(tc[j] != null){

                 // A terminal connection leads to its Connection, and the Connection leads to the
                 // Call, which is the only place the call ID lives.
                 Connection conn = ((CallControlTerminalConnection)tc[j]).getConnection();
                 if( conn != null ){

                     CiscoCall call = (CiscoCall)conn.getCall();
                     if( call != null){

                         // Integer comparison, so unlike the string lookups no formatting of the
                         // ID matters: connectCallId 1234 matches call ID 1234 directly.
                         if( connectCallId == call.getCallID().intValue() ){
                             return (CallControlTerminalConnection)tc[j];
                         }
                      }
                  }
            }
        }
        return null;
  }

  //  Help method for getting Cisco CallControlTerminalConnection given a PG device ID and call control state
  
  private static CallControlTerminalConnection getCallControlTermConnByState(Provider jtapiProvider, String deviceId, int callCtlState)
  {
        // Rejects the literal device name "Unknown", in any letter case, before asking the
        // provider; snapshotCall records that name for connections whose address it cannot read.
        // Unlike getTermConnByState, this helper scans every in-service terminal of the address
        // and returns the first connection in the given call control state.
        if( deviceId.equalsIgnoreCase("Unknown") ){
             if (rmLog.isEnabled(LogLevels.DEBUG))
                rmLog.debug("ICDJtapiCallControlChannel (getCallControlTermConnByState): Invalid Argument: Unknown passed as DeviceId");
             return null;
        }
         CiscoAddress address;
          try{
             address = (CiscoAddress) jtapiProvider.getAddress(deviceId);
          } catch (InvalidArgumentException e) {
           
            if (rmLog.isEnabled(LogLevels.DEBUG))
            rmLog.debug("ICDJtapiCallControlChannel (getCallControlTermConnByState): getAddress throws exception:" + e);
             
            return null;
         } 
          
          // No null check on address here; the cast result is used directly after a non-throwing
          // getAddress.
          Terminal[] terminals = address.getInServiceAddrTerminals();
          if(terminals == null){
              if (rmLog.isEnabled(LogLevels.DEBUG))
              rmLog.debug("ICDJtapiCallControlChannel (getCallControlTermConnByState): address.getInServiceAddrTerminals() returns null");

              return null;
          }          

          for(int i=0; i < terminals.length; i++)  {
                // The whole array is cast, which succeeds only when the provider's runtime array
                // type is CallControlTerminalConnection[] or a subtype; otherwise
                // ClassCastException reaches the caller.
                CallControlTerminalConnection[] tc = (CallControlTerminalConnection[])terminals[i].getTerminalConnections();
                if( tc != null) {
                       //looks for a term conn with a call control state of callCtlState
                       for(int j=0;j<tc.length;j++){
                              // Terminals are scanned in provider order and connections within
                              // each terminal in order, so with two matching connections the one
                              // on the earlier terminal is returned.
                              if(tc[j].getCallControlState() == callCtlState) {
                                   return tc[j];
                              }
                       }
                }
          } 
          return null;
  }
  
  //  Help method for getting Cisco CallControlTerminalConnection given a PG device ID and call id 
  
  private static CallControlTerminalConnection getCallControlTermConnByCallID(Provider jtapiProvider, String deviceId, String callId)
  {
       // Same "Unknown" guard as the state lookup. This helper finds the terminal connection for
       // one call on one device by walking all in-service terminals and matching the call ID as a
       // decimal string. hold, retrieve, clearConnection and snapshotCall all depend on it, so
       // changing its matching rule changes all four.
       if( deviceId.equalsIgnoreCase("Unknown") ){
             if (rmLog.isEnabled(LogLevels.DEBUG))
                rmLog.debug("ICDJtapiCallControlChannel (getCallControlTermConnByCallId): Invalid Argument: Unknown passed as DeviceId");
             return null;
        }
        CiscoAddress address;
        try{
              address = (CiscoAddress) jtapiProvider.getAddress(deviceId);
         } catch (InvalidArgumentException e) {
           
              if (rmLog.isEnabled(LogLevels.DEBUG))
              rmLog.debug("ICDJtapiCallControlChannel (getCallControlTermConnByCallId): getAddress throws exception:" + e);
           
              return null;
         } 
         // Unknown device and null address both return null silently on this path, and callers
         // turn that null into their own error or no-op.
         if( address == null ){
              
              return null;
         }
          Terminal[] terminals = address.getInServiceAddrTerminals();
          
          if( terminals == null ){
              return null;
          }

          for(int i=0; i < terminals.length; i++)  {
                
                // Here the array is kept as TerminalConnection[] and only the matching element is
                // cast, so connections of other types are harmless unless they match.
                TerminalConnection[] tc = terminals[i].getTerminalConnections();
                if( tc != null) {
                       //looks for a TC with a call id of callId
                       for(int j = 0;j < tc.length; j++){
                              
                              Connection conn = tc[j].getConnection();
                              if( conn != null) {
                                       
                                       CiscoCall call = (CiscoCall)conn.getCall();
                                       if( call != null) {
                                          // String comparison, as in getCiscoCall: "1234" matches
                                          // call ID 1234 but "01234" does not.
                                          if( (callId).equalsIgnoreCase(Integer.toString(call.getCallID().intValue()))) 
                                               return (CallControlTerminalConnection) tc[j];
                                       
                                       }
                              }
                                
                        }
                }
          } 
          return null;
  }

  //  Help method for getting Cisco MediaTerminalConnection given a PG device ID and Media terminal connection state 
  private static MediaTerminalConnection getMediaTermConnByState(Provider jtapiProvider, String deviceId, int mediaTermConnState)
  {
          // Returns the first media terminal connection, across all in-service terminals, whose
          // media state equals mediaTermConnState; both the per-terminal array cast and the state
          // comparison follow the pattern of getCallControlTermConnByState.
          CiscoAddress address;

          //gets the address give the DeviceId      
          try {
             address = (CiscoAddress)jtapiProvider.getAddress(deviceId);
          } catch (InvalidArgumentException e) {
            
            if (rmLog.isEnabled(LogLevels.DEBUG))
            rmLog.debug("ICDJtapiCallControlChannel (getMediaTermConnByState): getAddress throws exception:" + e);
            
             return null;
          } 
                    
          //gets the terminals
          Terminal[] terminal = address.getInServiceAddrTerminals();

          // The terminals array and each connection array are used without null checks, so a
          // device with no in-service terminals or connections makes this throw rather than return
          // null.
          for(int i=0; i < terminal.length; i++)  {
                
                //gets the termnial connections
                MediaTerminalConnection[] tc = (MediaTerminalConnection[])terminal[i].getTerminalConnections();
               
                //looks for a term conn with a state of MediaTermConnState
                for(int j=0;j<tc.length;j++)  
                {

                    if( tc[j].getState() == mediaTermConnState)
                                return tc[j];
                }
          } 
          return null;
  }


  //  Help method for getting a Terminal object given a PG device ID 
  private static Terminal getTerminal( Provider jtapiProvider, String deviceId)
  {
          // Returns the first in-service terminal of the device, or null when the address is
          // rejected or reports no terminals; makeCall uses it as the originating terminal.
          CiscoAddress address;
          try{
              address = (CiscoAddress)jtapiProvider.getAddress(deviceId);
          } catch (InvalidArgumentException e) {
            
            if (rmLog.isEnabled(LogLevels.DEBUG))
            rmLog.debug("ICDJtapiCallControlChannel (getTerminal): getAddress throws exception:" + e);
               return null;
          }
          Terminal[] terminal = address.getInServiceAddrTerminals();
          // A non-null but empty terminals array still indexes element zero and throws
          // ArrayIndexOutOfBoundsException.
          return (terminal != null) ? terminal[0] : null;
  }

  //  Help method for getting an Address object given a PG device ID 
  private static Address getAddress(Provider jtapiProvider, String deviceId) {

      // Thin wrapper that converts the provider's InvalidArgumentException into a null return with
      // a debug log, so makeCall can test the result instead of catching.
      try {
          Address addr = jtapiProvider.getAddress(deviceId);
          return addr;
      }
      catch (InvalidArgumentException e) {
          
          if (rmLog.isEnabled(LogLevels.DEBUG))
            rmLog.debug("ICDJtapiCallControlChannel (getAddress): getAddress throws exception:" + e);

          return null;
      }
  }

  /** Answers call on a PG device
   *
   * This method is used by the RMCM API to offload the logic for answering
   * call on a particular PG device. It should only be called when the caller
   * alerts on the particular device. 
   *
   * @param deviceId PG device ID
   * @param callId expected ringing call ID, or -1 to answer any ringing call
   * @exception ICDTelephonyException if anything goes wrong
   */
  @Override
  public void answer(String deviceId, int callId) throws ICDTelephonyException {
    
    // The order is validate deviceId, get provider, find a connection in call control state 97 on
    // the first in-service terminal, optionally check its call ID, then answer. Each failure
    // before the answer throws ICDTelephonyException, so nothing is answered unless every step
    // succeeds.
    Provider provider;
    TerminalConnection tc;
        
    // parameter checking
    if (deviceId == null || deviceId.length() == 0) {
      
      if (rmLog.isEnabled(LogLevels.DEBUG))
      rmLog.debug("ICDJtapiCallControlChannel (answer): invalid null deviceId");
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (answer)",
                                          new IllegalArgumentException
                                                    ("invalid null device ID"));
    }
    
    // get provider
    provider = getProvider();
    
    if (provider == null) {
      
      if (rmLog.isEnabled(LogLevels.DEBUG))
      rmLog.debug("ICDJtapiCallControlChannel (answer): invalid null JTAPI provider");
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (answer)",
                                          new IllegalArgumentException
                                                    ("invalid null JTAPI provider"));
    }

    // get the ringing terminal connection
    tc = getTermConnByState(provider, deviceId, 97);
    
    if (tc == null) {
      
      if (rmLog.isEnabled(LogLevels.DEBUG))
      rmLog.debug("ICDJtapiCallControlChannel (answer): null Terminal Connection");
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (answer)",
                                          new IllegalArgumentException
                                                    ("invalid null Terminal Connection"));
    }

    // A callId of -1 skips the check and answers whichever call was found. Otherwise the found
    // call's ID must match: callId 5 with a ringing call ID of 7 throws error 88026 and the call
    // is left ringing.
    if( callId != -1 ){
         CiscoCall callObj =  (CiscoCall)tc.getConnection().getCall();      
         // A null call on the found connection skips the check entirely and the answer goes ahead.
         if (callObj != null)
         {
             int ringCallId = (int) callObj.getCallID().intValue();
             if (callId != ringCallId)
             {
                  if (rmLog.isEnabled(LogLevels.DEBUG))
                  rmLog.debug("ICDJtapiCallControlChannel (answer): callid " + callId + " is not the " +
                              "same as the ringing callId " + ringCallId);

                  throw new ICDTelephonyException(88026,"ICDJtapiCallControlChannel (answer) error, invalid callId (" + callId + " != " + ringCallId + ")");
             }
         }
    }
    // answer
    try {
      // answer() is issued on the terminal connection itself, which answers only this device's
      // side of the call.
      tc.answer();
    }
    catch (MethodNotSupportedException e_MethodUnsupported) {
        // The catch clauses run from specific JTAPI exceptions to the general Exception, which
        // must stay last for the others to be reachable. Each logs the Cisco error details when
        // the exception is a CiscoJtapiException, then wraps the original exception as the cause.
        rmLog.debug("ICDJtapiCallControlChannel (answer)", 
                             getCCNExceptionDetails(e_MethodUnsupported));
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (answer)",
                                            e_MethodUnsupported);
    }
    catch (ResourceUnavailableException e_ResUnavailable) {
        rmLog.debug("ICDJtapiCallControlChannel (answer)", 
                             getCCNExceptionDetails(e_ResUnavailable));
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (answer)",
                                            e_ResUnavailable);
    }
    catch (PrivilegeViolationException e_PrivViolation) {
        rmLog.debug("ICDJtapiCallControlChannel (answer)", 
                             getCCNExceptionDetails(e_PrivViolation));
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (answer)",
                                            e_PrivViolation);
    }
    catch (InvalidStateException e_InvalidState) {
        rmLog.debug("ICDJtapiCallControlChannel (answer)", 
                             getCCNExceptionDetails(e_InvalidState));
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (answer)",
                                            e_InvalidState);
    }
    catch (Exception e) {
        
        if (rmLog.isEnabled(LogLevels.DEBUG))
        rmLog.debug("ICDJtapiCallControlChannel (answer): answer request failed" 
                                    + getCCNExceptionDetails(e));
        
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (answer)",
                                            e);
    }
  }

  /** Holds call on a call control channel
   *
   * This method is used by the RMCM API to offload the logic for placing
   * a call on hold on RMCM call control channel.
   *
   * @param deviceId PG device ID 
   * @param callId call ID of the call to hold
   * @exception ICDTelephonyException if anything goes wrong
   */
  @Override
  public void hold(String deviceId, String callId) throws ICDTelephonyException {

    // Holds the given call on the given device: the call is located by call ID among the device's
    // in-service terminal connections, not by state, and hold() is issued on that connection
    // alone.
    Provider provider;
    CallControlTerminalConnection ctc;
        
    // parameter checking
    if (deviceId == null || deviceId.length() == 0) {
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (hold)",
                                          new IllegalArgumentException
                                                     ("invalid null device ID"));
    }

    // get provider
    provider = getProvider();
    if (provider == null) {
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (hold)",
                                          new IllegalArgumentException
                                                ("invalid null JTAPI provider"));
    }

    // get terminal connection
    try {
      ctc = getCallControlTermConnByCallID(provider, deviceId, callId);
      if (ctc == null) {
        // Thrown inside the try, so the catch clauses below decide how this not-found error
        // reaches the caller.
        throw new ICDTelephonyException(88017,"ICDJtapiCallControlChannel (hold): could not get TerminalConnection object");
      }

      // hold
      ctc.hold();  
    }
    catch (MethodNotSupportedException e_MethodUnsupported) {
        rmLog.debug("ICDJtapiCallControlChannel (hold)", 
                             getCCNExceptionDetails(e_MethodUnsupported));
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (hold)",
                                            e_MethodUnsupported);
    }
    catch (ResourceUnavailableException e_ResUnavailable) {
        rmLog.debug("ICDJtapiCallControlChannel (hold)", 
                             getCCNExceptionDetails(e_ResUnavailable));
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (hold)",
                                            e_ResUnavailable);
    }
    catch (PrivilegeViolationException e_PrivViolation) {
        rmLog.debug("ICDJtapiCallControlChannel (hold)", 
                             getCCNExceptionDetails(e_PrivViolation));        
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (hold)",
                                            e_PrivViolation);
    }
    catch (InvalidStateException e_InvalidState) {
        rmLog.debug("ICDJtapiCallControlChannel (hold)", 
                             getCCNExceptionDetails(e_InvalidState));
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (hold)",
                                            e_InvalidState);
    }
    catch (Exception e) {
        
        if (rmLog.isEnabled(LogLevels.DEBUG))
                rmLog.debug("ICDJtapiCallControlChannel (hold): hold request failed" 
                                    + getCCNExceptionDetails(e));
        
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (hold)",
                                            e);
    }
  }  

  /** clears a call on a call control channel
   *
   * This method is used by the RMCM API to offload the logic for dropping
   * a call from other RMCM call control channel. 
   *
   * @param callId call ID 
   * @exception ICDTelephonyException if anything goes wrong
   */
  @Override
  public void clear(String callId)
             throws ICDTelephonyException {
    // Drops a whole call by ID, looking it up across every call the provider knows rather than on
    // one device; Call.drop disconnects all of the call's connections. A call ID that matches
    // nothing returns quietly with no error.
    CiscoCall call = null;
    Provider provider;
            
    // parameter checking
    if (callId == null || callId.length() == 0) {
      // The message says device ID, but the value checked is callId.
      throw new ICDTelephonyException(88012,"ICDJtapiCallControlChannel (clear): invalid null device ID");
    }
    // get provider
    provider = getProvider();
    if (provider == null) {
      throw new ICDTelephonyException(88014,"ICDJtapiCallControlChannel (clear) could not get provider object");
    }
    
    try {
        // find the call with the given call id among the provider's calls
        CiscoCall tempCall = null;
        Call calls[] = provider.getCalls();
        // callId is parsed once per loop pass; a non-numeric value throws NumberFormatException on
        // the first pass, and the general catch below wraps it. Unlike getCiscoCall this is a
        // numeric comparison, so "01234" matches call ID 1234.
        for (int i=0; i<calls.length; i++) {
            tempCall = (CiscoCall) calls[i];
            if (Integer.parseInt(callId) == tempCall.getCallID().intValue()) {
                call = tempCall;
                // Setting the index to the array length ends the loop after the first match, in
                // place of a break.
                i = calls.length;
            }
        }
        
        // No match leaves call null and skips the drop, so an ID that no longer exists is not
        // reported as an error.
        if( call != null )
        call.drop();
    }
    catch (MethodNotSupportedException e_MethodUnsupported) {
        rmLog.debug("ICDJtapiCallControlChannel (clear)", 
                             getCCNExceptionDetails(e_MethodUnsupported));
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (clear)",
                                            e_MethodUnsupported);
    }
    catch (ResourceUnavailableException e_ResUnavailable) {
        rmLog.debug("ICDJtapiCallControlChannel (clear)", 
                             getCCNExceptionDetails(e_ResUnavailable));
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (clear)",
                                            e_ResUnavailable);
    }
    catch (PrivilegeViolationException e_PrivViolation) {
        rmLog.debug("ICDJtapiCallControlChannel (clear)", 
                             getCCNExceptionDetails(e_PrivViolation));        
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (clear)",
                                            e_PrivViolation);
    }
    catch (InvalidStateException e_InvalidState) {
        rmLog.debug("ICDJtapiCallControlChannel (clear)", 
                             getCCNExceptionDetails(e_InvalidState));
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (clear)",
                                            e_InvalidState);
    }
    catch (Exception e) {
        
        if (rmLog.isEnabled(LogLevels.DEBUG))
                rmLog.debug("ICDJtapiCallControlChannel (clear): drop request failed" 
                                    + getCCNExceptionDetails(e));
        
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (clear)",
                                            e);
    }
  }  
  
  @Override
  public void clearConnection(String deviceId, String callId)  throws ICDTelephonyException{

    // Removes only the given device from a call by disconnecting that device's Connection, leaving
    // the other parties connected, in contrast to clear which drops the whole call. As with clear,
    // a call ID not found on the device returns silently.
    Provider provider;
    CallControlTerminalConnection ctc; 

    // parameter checking
    if (deviceId == null || deviceId.length() == 0) {
      throw new ICDTelephonyException(88016,"ICDJtapiCallControlChannel (clearConnection): invalid null device ID");
    }
    // get provider
    provider = getProvider();
    if (provider == null) {
      throw new ICDTelephonyException(88014,"ICDJtapiCallControlChannel (clearConnection) could not get provider object");
    }

    // parameter checking
    if (callId == null || callId.length() == 0) {
      throw new ICDTelephonyException(88012,"ICDJtapiCallControlChannel (clearConnection): invalid null device ID");
    }


    try {
        // get CallControlTerminalConnection in deviceId with the call id of callId
       ctc = getCallControlTermConnByCallID(provider,deviceId, callId);
       
       if( ctc != null ) {
          // The Connection is taken from the terminal connection so that disconnect acts on this
          // device's leg of the call.
          Connection conn = ctc.getConnection();
          conn.disconnect();           
       }
    
    }
    catch (MethodNotSupportedException e_MethodUnsupported) {
        rmLog.debug("ICDJtapiCallControlChannel (clearConnection)", 
                             getCCNExceptionDetails(e_MethodUnsupported));
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (clearConnection)",
                                            e_MethodUnsupported);
    }
    catch (ResourceUnavailableException e_ResUnavailable) {
        rmLog.debug("ICDJtapiCallControlChannel (clearConnection)", 
                             getCCNExceptionDetails(e_ResUnavailable));
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (clearConnection)",
                                            e_ResUnavailable);
    }
    catch (PrivilegeViolationException e_PrivViolation) {
        rmLog.debug("ICDJtapiCallControlChannel (clearConnection)", 
                             getCCNExceptionDetails(e_PrivViolation));        
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (clearConnection)",
                                            e_PrivViolation);
    }
    catch (InvalidStateException e_InvalidState) {
        rmLog.debug("ICDJtapiCallControlChannel (clearConnection)", 
                             getCCNExceptionDetails(e_InvalidState));
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (clearConnection)",
                                            e_InvalidState);
    }
    catch (Exception e) {
        
        if (rmLog.isEnabled(LogLevels.DEBUG))
                rmLog.debug("ICDJtapiCallControlChannel (clearConnection): disconnect request failed" 
                                    + getCCNExceptionDetails(e));
        
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (clearConnection)",
                                            e);
    }
       
     
  }  

  /** Creates a consulted call based on an ICDCall instance. 
   *
   * This method is used by the RMCM API to create a consult call based
   * on an ICDCall class.
   *
   * @return the consulted call
   * 
   * @exception ICDTelephonyException if anything goes wrong
   */
  public static ICDCall createICDCall() throws ICDTelephonyException {

    // Creates a new, not yet connected call from the provider and wraps it in an ICDJtapiCall.
    // Nothing is dialed here: makeCall or consult later take the CiscoCall back out with
    // getCall(), and deleteICDCall is the counterpart that removes it from the provider.
    Provider provider;
    ICDJtapiCall icdCall;

    // get provider
    provider = getProvider();
    if (provider == null) {
      
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (getICDCall)",
                                          new IllegalArgumentException("invalid null JTAPI provider"));
    }

    try {
        // get call
        CiscoCall call = (CiscoCall) provider.createCall();

        // create  and  return a JTAPI call from the CiscoCall
        icdCall = new ICDJtapiCall(call);
    }
    catch (MethodNotSupportedException e_MethodUnsupported) {
        // The log and exception text name getICDCall, not createICDCall; look for that name when
        // tracing failures of this method.
        rmLog.debug("ICDJtapiCallControlChannel (getICDCall)", 
                             getCCNExceptionDetails(e_MethodUnsupported));
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (getICDCall)",
                                            e_MethodUnsupported);
    }
    catch (ResourceUnavailableException e_ResUnavailable) {
        rmLog.debug("ICDJtapiCallControlChannel (getICDCall)", 
                             getCCNExceptionDetails(e_ResUnavailable));        
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (getICDCall)",
                                            e_ResUnavailable);
    }
    catch (PrivilegeViolationException e_PrivViolation) {
        rmLog.debug("ICDJtapiCallControlChannel (getICDCall)", 
                             getCCNExceptionDetails(e_PrivViolation));        
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (getICDCall)",
                                            e_PrivViolation);
    }
    catch (InvalidStateException e_InvalidState) {
        rmLog.debug("ICDJtapiCallControlChannel (getICDCall)", 
                             getCCNExceptionDetails(e_InvalidState));
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (getICDCall)",
                                            e_InvalidState);
    }
    catch (Exception e) {
        
        if (rmLog.isEnabled(LogLevels.DEBUG))
                rmLog.debug("ICDJtapiCallControlChannel (getICDCall): createCall request failed" 
                                    + getCCNExceptionDetails(e));
        
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (getICDCall)",
                                            e);
    }
  
    // return JTAPI call
    return icdCall;
  }  

  /** Make call on a call control channel
   *
   * This method is used by the RMCM API to offload the logic of making
   * a call on a PG device. 
   *
   * @param dialedNumber destination number to make call
   * @param deviceId PG device ID
   * @param icdCall call to connect
   * @exception ICDTelephonyException if anything goes wrong
   */
  public static void makeCall(String dialedNumber, String deviceId, ICDCall icdCall) 
      throws ICDTelephonyException {
    
    // Places an outgoing call from a device on a call made earlier by createICDCall. All three
    // arguments are validated before the provider is fetched, so a bad argument fails without
    // touching JTAPI.
    Provider provider;
    Address addr;
    Terminal term;
    
    if (icdCall == null) {
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (makeCall)",
                      new IllegalArgumentException("invalid null Consult call"));
    }
    
    // parameter checking
    if (deviceId == null || deviceId.length() == 0) {
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (makeCall)",
                                          new IllegalArgumentException
                                                     ("invalid null device ID"));
    }
    
    if (dialedNumber == null || dialedNumber.length() == 0) {
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (makeCall)",
                                          new IllegalArgumentException
                                                     ("invalid null dialed number"));
    }
    
    // get provider
    provider = getProvider();
    if (provider == null) {
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (makeCall)",
                                          new IllegalArgumentException
                                                ("invalid null JTAPI provider"));
    }

    // make the call on the provided call
    try {
        // If the device has no in-service terminal or no address, the method returns without
        // connecting and without an error; only a missing CiscoCall inside icdCall is reported.
        term = getTerminal(provider, deviceId);
        if (term != null) {
            addr = getAddress(provider, deviceId);
            if (addr != null) {
                CiscoCall ciscoCall = (CiscoCall)icdCall.getCall();
                if (ciscoCall == null) {
                    throw new ICDTelephonyException("ICDJtapiCallControlChannel (makeCall)",
                                                    new IllegalArgumentException
                                                            ("invalid null make call"));
                }
                // Connects the prepared call from the device's terminal and address to the dialed
                // digits; JTAPI failures such as an invalid party or wrong call state arrive in
                // the catch clauses below.
                ciscoCall.connect(term,addr,dialedNumber);
            }
        }        
   }
    catch (MethodNotSupportedException e_MethodUnsupported) {
        rmLog.debug("ICDJtapiCallControlChannel (makeCall)", 
                             getCCNExceptionDetails(e_MethodUnsupported));
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (makeCall)",
                                            e_MethodUnsupported);
    }
    catch (ResourceUnavailableException e_ResUnavailable) {
        rmLog.debug("ICDJtapiCallControlChannel (makeCall)", 
                             getCCNExceptionDetails(e_ResUnavailable));        
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (makeCall)",
                                            e_ResUnavailable);
    }
    catch (InvalidArgumentException e_InvalidArg) {
        rmLog.debug("ICDJtapiCallControlChannel (makeCall)", 
                             getCCNExceptionDetails(e_InvalidArg));        
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (makeCall)",
                                            e_InvalidArg);
    }
    catch (InvalidPartyException e_InvalidParty) {
        rmLog.debug("ICDJtapiCallControlChannel (makeCall)", 
                             getCCNExceptionDetails(e_InvalidParty));        
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (makeCall)",
                                            e_InvalidParty);
    }
    catch (PrivilegeViolationException e_PrivViolation) {
        rmLog.debug("ICDJtapiCallControlChannel (makeCall)", 
                             getCCNExceptionDetails(e_PrivViolation));        
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (makeCall)",
                                            e_PrivViolation);
    }
    catch (InvalidStateException e_InvalidState) {
        rmLog.debug("ICDJtapiCallControlChannel (makeCall)", 
                             getCCNExceptionDetails(e_InvalidState));        
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (makeCall)",
                                            e_InvalidState);
    }
    catch (Exception e) {
        
        if (rmLog.isEnabled(LogLevels.DEBUG))
                rmLog.debug("ICDJtapiCallControlChannel (makeCall): connect request failed" 
                                    + getCCNExceptionDetails(e));
        
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (makeCall)",
                                            e);
    }
  }  

  /** Consult destination from PG to Distributor by doing a Call Control style
   * consultation.
   *
   * This method is used by the RMCM API to offload the logic consult
   * call to a ContactDistributor or Peripheral. It should only be called 
   * when you know there is a call on the call control channel.
   *
   * @param dialedNumber destination number to get consulted
   * @param deviceId PG device ID
   * @param icdCall consult call
   * @param activeCallId active call ID, used in the error message
   * @param conferenceEnable whether the consult call may be conferenced
   * @exception ICDTelephonyException if anything goes wrong
   */
  public static void consult(String dialedNumber, String deviceId, ICDCall icdCall, String activeCallId, boolean conferenceEnable) 
        throws ICDTelephonyException {

    // Starts a consultation call from the device's connection in call control state 98 onto the
    // consult call created earlier, then dials the destination on the new connection. Argument
    // checks come first, each with its own error code, then the provider check.
    Provider provider;
    TerminalConnection tc;

    if (icdCall == null) {
      throw new ICDTelephonyException(88012,"ICDJtapiCallControlChannel (consult): invalid null Consult call");
    }
    // parameter checking
    if (deviceId == null || deviceId.length() == 0) {
      throw new ICDTelephonyException(88016,"ICDJtapiCallControlChannel (consult): invalid null deviceId");
    }

    if (dialedNumber == null || dialedNumber.length() == 0) {
      throw new ICDTelephonyException(88015,"ICDJtapiCallControlChannel (consult): invalid null dialed number");
    }
    
    // get provider
    provider = getProvider();
    if (provider == null) {
      throw new ICDTelephonyException(88014,"ICDJtapiCallControlChannel (consult) could not get provider object");
    }

    // get terminal connection
    try {        

        // do a call consultation from the talking terminal connection
        tc = getTermConnByState(provider, deviceId, 98);
        // The lookup is by state, not by call ID, so activeCallId only appears in the error text
        // and does not pick which connection is consulted.
        if (tc == null) {
          throw new ICDTelephonyException("ICDJtapiCallControlChannel (consult): call inactive " + activeCallId); 
        }
     
        CiscoCall ciscoCall = (CiscoCall)icdCall.getCall();
        if (ciscoCall == null) {
            throw new ICDTelephonyException(88013,"ICDJtapiCallControlChannel (consult): could not get call object");
        }
        // The conference flag is set on the consult call before consult() so it is in place when
        // the consultation is created.
        ciscoCall.setConferenceEnable(conferenceEnable);
        // consult(tc) is called with no digits, creating the consult connection undialed; the
        // digits are supplied afterwards through addToAddress once the connection is ready.
        Connection conn = ciscoCall.consult(tc);
        CallControlConnection callControlConn = (CallControlConnection)conn;
        // Polls the consult connection every 100 ms until its call control state is 85 or 84, for
        // at most 3000 ms, that is 30 sleeps. If the state arrives at 250 ms, the checks at 0, 100
        // and 200 ms fail, three sleeps run and dialing starts at 300 ms. After a timeout the
        // digits are still sent, and any state error surfaces from addToAddress.
        int slept = 0;
        // wait up to 3 seconds for the consult connection to reach state 85 or 84 before dialing
        if(!((callControlConn.getCallControlState() ==  85) || 
         ( callControlConn.getCallControlState() == 84) ))
        {
          while(!((callControlConn.getCallControlState() ==  85) || 
         ( callControlConn.getCallControlState() == 84)) && (slept < 3000)) {
            // Thread.sleep can throw InterruptedException; it is caught by the general Exception
            // clause and wrapped like any other failure.
            Thread.sleep(100);
            slept = slept + 100;
          }
          callControlConn.addToAddress(dialedNumber);
        }
        else
          callControlConn.addToAddress(dialedNumber);
       
    }
    catch (MethodNotSupportedException e_MethodUnsupported) {
        
        rmLog.debug("ICDJtapiCallControlChannel (consult)", 
                             getCCNExceptionDetails(e_MethodUnsupported));
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (consult)",
                                            e_MethodUnsupported);
    }
    catch (ResourceUnavailableException e_ResUnavailable) {
        
        rmLog.debug("ICDJtapiCallControlChannel (consult)", 
                             getCCNExceptionDetails(e_ResUnavailable));        
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (consult)",
                                            e_ResUnavailable);
    }
    catch (InvalidArgumentException e_InvalidArg) {
        
        rmLog.debug("ICDJtapiCallControlChannel (consult)", 
                             getCCNExceptionDetails(e_InvalidArg));        
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (consult)",
                                            e_InvalidArg);
    }
    catch (PrivilegeViolationException e_PrivViolation) {
        
        rmLog.debug("ICDJtapiCallControlChannel (consult)", 
                             getCCNExceptionDetails(e_PrivViolation));        
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (consult)",
                                            e_PrivViolation);
    }
    catch (InvalidStateException e_InvalidState) {
        
        rmLog.debug("ICDJtapiCallControlChannel (consult)", 
                             getCCNExceptionDetails(e_InvalidState));        
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (consult)",
                                            e_InvalidState);
    }
    catch (Exception e) {
        
        if (rmLog.isEnabled(LogLevels.DEBUG))
                rmLog.debug("ICDJtapiCallControlChannel (consult): consult request failed" 
                                    + getCCNExceptionDetails(e));
        
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (consult)",
                                            e);
    }
    
  }  
 

   /** Transfer call between two PG devices
   *
   * This method is used by the RMCM API to offload the logic to 
   * transfer an held call to active call on a PG device. 
   *
   * @param activeCallId Active Call ID for transfer
   * @param activeConnDeviceId Device Id where the active call resides
   * @param heldCallId the held Call ID for transfer
   * @exception ICDTelephonyException if anything goes wrong
   */
  @Override
  public void transfer(String activeCallId, String activeConnDeviceId, String heldCallId) throws ICDTelephonyException {

    // Transfers between two calls that both have a connection on activeConnDeviceId: the held call
    // and the active call are each found on that one device, then transfer is invoked on the held
    // call with the active call as target.
    Provider provider;

    CiscoCall heldCiscoCall;
    CiscoCall activeCiscoCall;

    if (activeCallId == null || activeCallId.length() == 0) {
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (transfer)",
                                            new IllegalArgumentException
                                            ("invalid null Active Call ID"));
    }
    if (activeConnDeviceId == null || activeConnDeviceId.length() == 0) {
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (transfer)",
                                            new IllegalArgumentException
                                            ("invalid null Active Connection device ID"));
    }
    if (heldCallId == null || heldCallId.length() == 0) {
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (transfer)",
                                            new IllegalArgumentException
                                            ("invalid null Held Call ID"));
    }
    
    // get provider
    provider = getProvider();
    if (provider == null) {
      
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (transfer)",
                                          new IllegalArgumentException
                                                ("invalid null JTAPI provider"));
    }
    
    // transfer
    try {
        // Both lookups use the same device ID; the held call must have a connection on the active
        // call's device to be found.
        heldCiscoCall = getCiscoCall(provider, activeConnDeviceId, heldCallId);
        activeCiscoCall = getCiscoCall(provider, activeConnDeviceId, activeCallId);
        
        // A call ID not found on the device gives a null CiscoCall here, and the resulting failure
        // is wrapped by the general catch.
        heldCiscoCall.transfer(activeCiscoCall);   
    }
    catch (MethodNotSupportedException e_MethodUnsupported) {
        
        rmLog.debug("ICDJtapiCallControlChannel (transfer)", 
                             getCCNExceptionDetails(e_MethodUnsupported));
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (transfer)",
                                            e_MethodUnsupported);
    }
    catch (ResourceUnavailableException e_ResUnavailable) {
        
        rmLog.debug("ICDJtapiCallControlChannel (transfer)", 
                             getCCNExceptionDetails(e_ResUnavailable));        
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (transfer)",
                                            e_ResUnavailable);
    }
    catch (InvalidArgumentException e_InvalidArg) {
        
        rmLog.debug("ICDJtapiCallControlChannel (transfer)", 
                             getCCNExceptionDetails(e_InvalidArg));        
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (transfer)",
                                            e_InvalidArg);
    }
    catch (InvalidPartyException e_InvalidParty) {
        
        rmLog.debug("ICDJtapiCallControlChannel (transfer)", 
                             getCCNExceptionDetails(e_InvalidParty));        
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (transfer)",
                                            e_InvalidParty);
    }
    catch (PrivilegeViolationException e_PrivViolation) {
        
        rmLog.debug("ICDJtapiCallControlChannel (transfer)", 
                             getCCNExceptionDetails(e_PrivViolation));        
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (transfer)",
                                            e_PrivViolation);
    }
    catch (InvalidStateException e_InvalidState) {
        
        rmLog.debug("ICDJtapiCallControlChannel (transfer)", 
                             getCCNExceptionDetails(e_InvalidState));        
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (transfer)",
                                            e_InvalidState);
    }
    catch (Exception e) {
        
        if (rmLog.isEnabled(LogLevels.DEBUG))
                rmLog.debug("ICDJtapiCallControlChannel (transfer): transfer request failed" 
                                    + getCCNExceptionDetails(e));
        
        throw new ICDTelephonyException("ICDJtapiCallControlChannel <transfer>",
                                            e);
    }
  }  
 

   /** Conference two PG devices
   *
   * This method is used by the RMCM API to offload the logic to 
   * conference the held call to active call on a PG device. 
   *
   * @param activeCallId Active Call ID for conference
   * @param activeConnDeviceId Device Id where the active call resides
   * @param heldCallId the held Call ID for conference
   * @exception ICDTelephonyException if anything goes wrong
   */
  public static void conference(String activeCallId, String activeConnDeviceId, String heldCallId) throws ICDTelephonyException {

    // Same lookup as transfer, on one device for both calls, then conference is invoked on the
    // held call with the active call. Unlike the other operations, its catch clauses wrap the
    // exception without logging Cisco error details.
    Provider provider;

    CiscoCall heldCiscoCall;
    CiscoCall activeCiscoCall;

    if (activeCallId == null || activeCallId.length() == 0) {
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (conference)",
                                            new IllegalArgumentException
                                            ("invalid null Active Call ID"));
    }
    if (activeConnDeviceId == null || activeConnDeviceId.length() == 0) {
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (conference)",
                                            new IllegalArgumentException
                                            ("invalid null Active Connection device ID"));
    }
    if (heldCallId == null || heldCallId.length() == 0) {
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (conference)",
                                            new IllegalArgumentException
                                            ("invalid null Held Call ID"));
    }

    // get provider
    provider = getProvider();
    if (provider == null) {     
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (conference)",
                                          new IllegalArgumentException
                                                ("invalid null JTAPI provider"));
    }
    
    // conference
    try {   
        heldCiscoCall = getCiscoCall(provider, activeConnDeviceId, heldCallId);
        activeCiscoCall = getCiscoCall(provider, activeConnDeviceId, activeCallId);
        
        heldCiscoCall.conference(activeCiscoCall);
    }  
    
    catch (MethodNotSupportedException e_MethodUnsupported) {       
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (conference)",
                                            e_MethodUnsupported);
    }
    catch (ResourceUnavailableException e_ResUnavailable) {        
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (conference)",
                                            e_ResUnavailable);
    }
    catch (InvalidArgumentException e_InvalidArg) {       
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (conference)",
                                            e_InvalidArg);
    }
    catch (PrivilegeViolationException e_PrivViolation) {        
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (conference)",
                                            e_PrivViolation);
    }
    catch (InvalidStateException e_InvalidState) {        
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (conference)",
                                            e_InvalidState);
    }
    catch (Exception e) {        
        throw new ICDTelephonyException("ICDJtapiCallControlChannel <conference>",
                                            e);
    }
  }  
  
  /** Retrieve a held call from a line appearance on a PG device
   *
   * This method is used by the RMCM API to offload the logic retrieve
   * a call from a line appearance on a PG device.
   *
   * @param deviceId PG device ID
   * @param heldCallId call ID of the held call
   * @exception ICDTelephonyException if anything goes wrong
   */
  @Override
  public void retrieve(String deviceId, String heldCallId) throws ICDTelephonyException {
    
    // Takes a held call off hold on a device. The connection is found by call ID rather than by
    // held state, and unhold() is issued on it; a call ID not found on the device throws error
    // 88017.
    Provider provider;
    CallControlTerminalConnection ctc;
        
    // parameter checking
    if (deviceId == null || deviceId.length() == 0) {
      throw new ICDTelephonyException(88016,"ICDJtapiCallControlChannel (retrieve): invalid null deviceId");
    }

    // parameter checking
    if (heldCallId == null || heldCallId.length() == 0) {
      throw new ICDTelephonyException(88012,"ICDJtapiCallControlChannel (retrieve): invalid held call id");
    }
    
    // get provider
    provider = getProvider();
    if (provider == null) {

      throw new ICDTelephonyException(88014,"ICDJtapiCallControlChannel (retrieve) could not get provider object");
    }

    // unhold the held TCC with the same call id 
    try {
       // No state check is made before unhold(), so a connection that is not held is left to JTAPI
       // to reject with InvalidStateException.
       ctc = getCallControlTermConnByCallID(provider,deviceId,heldCallId);
       if( ctc != null ) {
        ctc.unhold();                  
       }
       else {
          throw new ICDTelephonyException(88017,"ICDJtapiCallControlChannel (retrieve): could not get TerminalConnection object");
       }
    }
    catch (MethodNotSupportedException e_MethodUnsupported) {
        rmLog.debug("ICDJtapiCallControlChannel (retrieve)", 
                             getCCNExceptionDetails(e_MethodUnsupported));
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (retrieve)",
                                            e_MethodUnsupported);
    }
    catch (ResourceUnavailableException e_ResUnavailable) {
        rmLog.debug("ICDJtapiCallControlChannel (retrieve)", 
                             getCCNExceptionDetails(e_ResUnavailable));
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (retrieve)",
                                            e_ResUnavailable);
    }
    catch (PrivilegeViolationException e_PrivViolation) {
        rmLog.debug("ICDJtapiCallControlChannel (retrieve)", 
                             getCCNExceptionDetails(e_PrivViolation));        
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (retrieve)",
                                            e_PrivViolation);
    }
    catch (InvalidStateException e_InvalidState) {
        rmLog.debug("ICDJtapiCallControlChannel (retrieve)", 
                             getCCNExceptionDetails(e_InvalidState));
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (retrieve)",
                                            e_InvalidState);
    }
    catch (Exception e) {
        
        if (rmLog.isEnabled(LogLevels.DEBUG))
                rmLog.debug("ICDJtapiCallControlChannel (retrieve): retrieve request failed" 
                                    + getCCNExceptionDetails(e));
        
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (retrieve)",
                                            e);
    }
  }
  
  /** Sends a DTMF signal on a PG device 
   *
   * This method is used by the RMCM API to offload the logic for 
   * sending a DTMF signal on a PG device. 
   *
   * @param deviceId PG device ID
   * @param dtmfDigits DTMF digits to send
   * @param connCallId call ID of the connection to send the digits on
   * @exception ICDTelephonyException if anything goes wrong
   */
  @Override
  public void sendDTMFSignal(String deviceId, String dtmfDigits, int connCallId) throws ICDTelephonyException {
    
    // Sends DTMF digits on one call at one device. The digit string is checked for emptiness and
    // for characters outside the DTMF set before any JTAPI object is fetched, and the media
    // connection is found through getTermConnByCall by integer call ID.
    Provider provider;
    MediaTerminalConnection mtc;
    
    // parameter checking
    if (deviceId == null || deviceId.length() == 0) {
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (sendDTMFSignal)",
                                           new IllegalArgumentException
                                                      ("invalid null device ID"));
    }
      
    if (dtmfDigits == null || dtmfDigits.length() == 0) {
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (sendDTMFSignal)",
                                           new IllegalArgumentException
                                                      ("invalid null DTMF digits"));
    }  

    // Validation happens before the provider is fetched, so a string like "12A" is rejected even
    // when JTAPI is unavailable.
    if( dtmfStringContainsInvalidCharacter( dtmfDigits ) ){
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (sendDTMFSignal)",
                                new IllegalArgumentException
                                ("invalid DTMF digits String -- contains invalid charactor"));
    }
    
    // get provider
    provider = getProvider();
    if (provider == null) {
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (sendDTMFSignal)",
                                          new IllegalArgumentException
                                                ("invalid null JTAPI provider"));
    }

    // send DTMF signal
    try { 

        // getTermConnByCall returns a TerminalConnection that is cast to MediaTerminalConnection;
        // a connection without media support fails with ClassCastException, which the general
        // catch wraps.
        mtc = (MediaTerminalConnection)getTermConnByCall(provider, deviceId, connCallId);
        if( mtc == null ){

            if (rmLog.isEnabled(LogLevels.DEBUG))
                    rmLog.debug("ICDJtapiCallControlChannel (sendDTMFSignal): MediaTerminalConnection is null.");

            throw new ICDTelephonyException("ICDJtapiCallControlChannel (sendDTMFSignal): MediaTerminalConnection is null");
        }
        else
            mtc.generateDtmf(dtmfDigits);
    }
    catch (MethodNotSupportedException e_MethodUnsupported) {
        rmLog.debug("ICDJtapiCallControlChannel (sendDTMFSignal)", 
                             getCCNExceptionDetails(e_MethodUnsupported));
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (sendDTMFSignal)",
                                            e_MethodUnsupported);
    }
    catch (ResourceUnavailableException e_ResUnavailable) {
        rmLog.debug("ICDJtapiCallControlChannel (sendDTMFSignal)", 
                             getCCNExceptionDetails(e_ResUnavailable));        
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (sendDTMFSignal)",
                                            e_ResUnavailable);
    }
    catch (InvalidStateException e_InvalidState) {
        rmLog.debug("ICDJtapiCallControlChannel (sendDTMFSignal)", 
                             getCCNExceptionDetails(e_InvalidState));                
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (sendDTMFSignal)",
                                            e_InvalidState);
    }
    catch (Exception e) {
        
        if (rmLog.isEnabled(LogLevels.DEBUG))
                rmLog.debug("ICDJtapiCallControlChannel (sendDTMFSignal): sendDTMFSignal request failed" 
                                    + getCCNExceptionDetails(e));
        
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (sendDTMFSignal)",
                                            e);
    }
  }
  
  /**
   * Returns true at the first character that is not a digit, '*' or '#'. For "12*#" every check
   * passes and false is returned; for "12A" the check at index 2 returns true. Character.isDigit
   * also accepts non-ASCII Unicode digits, so those pass this check, and an empty string returns
   * false.
   */
  private boolean dtmfStringContainsInvalidCharacter(String dtmfString){

        for(int i=0; i < dtmfString.length(); i++){

             if( (Character.isDigit(dtmfString.charAt(i)) != true) &&  
                  (dtmfString.charAt(i) != '*') &&
                   (dtmfString.charAt(i) != '#') ) {

                   return true;
             }
             else
                continue;          
        }
        
        return false;
   }

  /** Snapshot a Call 
   *
   * This method is used by the RMCM API to offload the logic for 
   * snapshotting a call. 
   *
   * @param callId Call ID of the call to be snapshotted
   * @param strDevices an output parameter for storing the device Ids of the connections
   * @param intStates an output parameter for storing the states of the call on the connections
   * @return the number of connections of the call
   * @exception ICDTelephonyException if anything goes wrong
   */
  
   public static int snapshotCall(String callId, ArrayList strDevices, ArrayList intStates)  throws ICDTelephonyException {
            
          // Reports every connection of a call: its device name goes to strDevices and its call
          // control state to intStates, one entry each per connection in the same order, so index
          // i of both lists describes connection i. The lists are appended to, not cleared, so
          // callers pass in empty lists to get a clean snapshot.
          if (callId == null || callId.length() == 0) {
          throw new ICDTelephonyException("ICDJtapiCallControlChannel (snapshotCall)",
                                               new IllegalArgumentException("invalid callId"));
          }

          Provider provider = getProvider();
          if (provider == null) {
               throw new ICDTelephonyException("ICDJtapiCallControlChannel (snapshotCall)",
                                                   new IllegalArgumentException("invalid null JTAPI provider"));
          }

          // get call
          CiscoCall callObj = null;
          // Any exception from the provider-wide lookup is swallowed, leaving callObj null, so
          // lookup failures and unknown IDs both end in error 88029.
          try {
                callObj = getCiscoCall(provider, callId);
          }
          catch (Exception e) {
          }
          // process result
          if (callObj == null)     
               throw new ICDTelephonyException(88029,"ICDJtapiCallControlChannel (snapshotCall) callid is not available in RMCM Jtapi provider");
               
          // A call with no connections, reported either as null or as an empty array, returns zero
          // and adds nothing to either list.
          Connection conns[] = callObj.getConnections(); 
          int numConnections = 0;
          if (conns  != null && conns.length != 0) {
                numConnections = conns.length;    
          }
        
          Address addr = null;
          for (int i = 0; i < numConnections;i++) {
                    // Reading the address can fail for a connection in some states; that failure
                    // is turned into the "Unknown" entry below instead of aborting the snapshot.
                    try {
                        // the connection may not be in a state to return its address
                        addr = conns[i].getAddress();
                    } catch(Exception e) {
                        addr = null;
                    }
                    if (addr != null) {
                        strDevices.add(addr.getName()); 
                        CallControlTerminalConnection ctc = null;
                        try {
                            // The device name just recorded is used to look up this call's
                            // terminal connection on that device, so the state comes from the
                            // device side of the call.
                            ctc = getCallControlTermConnByCallID(provider, addr.getName(), callId);
                        } catch(Exception e)  {
                            if (rmLog.isEnabled(LogLevels.DEBUG))
                                rmLog.debug("Exception in ICDJtapiCallControlChannel (snapshotCall) :" + e.getMessage(), e);
                            ctc = null;
                        }
                     
                        if (ctc != null) {
                            intStates.add(new Integer(ctc.getCallControlState()));  
                        }
                        else {
                            // Connections whose terminal connection cannot be found still get a
                            // state entry, the fixed value 103, so the two lists stay the same
                            // length.
                            intStates.add(new Integer(103));
                        }
                    } 
                    else {
                        // The literal "Unknown" recorded here is the same name the lookup helpers
                        // refuse, so feeding snapshot results back into hold or retrieve fails
                        // early. For example, two connections where the second address cannot be
                        // read give devices [A, "Unknown"], states [s, 103] and a return of 2.
                        strDevices.add(new String("Unknown"));
                        intStates.add(new Integer(103));
                    }
           }
        
          return numConnections;
     } 
     
     /** Delete a Call
     * @param icdCall call to delete
     * @throws ICDTelephonyException if anything goes wrong
     */
    public static void deleteICDCall(ICDCall icdCall) throws ICDTelephonyException {
        // Removes a call made by createICDCall from the provider. The provider is cast to
        // CiscoProvider and the wrapped call to Call, so either cast failing throws
        // ClassCastException unwrapped, while only InvalidStateException is converted.
        Provider provider = getProvider();
        if (provider == null) {
            // The error text names getICDCall although this is deleteICDCall; the
            // InvalidStateException path uses the correct name.
            throw new ICDTelephonyException("ICDJtapiCallControlChannel (getICDCall)",
                new IllegalArgumentException("invalid null JTAPI provider"));
        }

        try {
            ((CiscoProvider)provider).deleteCall((Call)icdCall.getCall());
        }  catch (InvalidStateException e_invalidState) {
            throw new ICDTelephonyException("ICDJtapiCallControlChannel (deleteICDCall)",
            e_invalidState);
        }
    }  

  /** Returns low level CCN exception details
   */
  private static String getCCNExceptionDetails(Exception e) {
     // Formats Cisco JTAPI errors as name, "=0x", the error code in lowercase hex, "::" and the
     // description; an error code of 255 appears as "0xff". For any exception that is not a
     // CiscoJtapiException the result is an empty string, so the log line carries only its prefix.
     return e instanceof CiscoJtapiException ? ((CiscoJtapiException)e).getErrorName() + "=0x"  + 
                          Integer.toHexString(((CiscoJtapiException)e).getErrorCode())
                          + "::" + ((CiscoJtapiException)e).getErrorDescription() : "";

  }

  /** toString() implementation
   */
  @Override
  public String toString() {
    // The contact ID defaults to 0 when no contact is attached, so the string is well formed for
    // an idle channel too.
    int contactId = 0;  
    Contact ct = getContact();
    
    if (ct != null )
      contactId = ct.getId();

    return "ICD JTAPI Call Control Channel,contact:"+ contactId;
  }
   
/**
 * Returns the TerminalConnection state of the given call at the given device, found through
 * getTermConnByCall, or TerminalConnection.UNKNOWN when the provider is missing or no connection
 * matches. Unlike the other operations it never throws ICDTelephonyException, so callers must
 * treat UNKNOWN as "not found".
 */
public int getStateOfCallAtExtension(String deviceId, int connectCallId ){
    
    // getProvider and getTermConnByCall are static, so calling them through this has the same
    // effect as calling them on the class.
    Provider p = this.getProvider();

    // These XDEBUG logs are not wrapped in isEnabled checks, so the message strings are built on
    // every call.
    rmLog.debug(Log.XDEBUG,"getStateOfCallAtExtension with params deviceID = "+deviceId+"\t" +" connectCallId"+connectCallId);
    TerminalConnection tc = (p != null) ? this.getTermConnByCall(p, deviceId, connectCallId) : null;
    int ret= (tc != null) ? tc.getState() : TerminalConnection.UNKNOWN;
    
    rmLog.debug(Log.XDEBUG,"getStateOfCallAtExtension  returing  "+ret);
    return ret;
    
}   

}
