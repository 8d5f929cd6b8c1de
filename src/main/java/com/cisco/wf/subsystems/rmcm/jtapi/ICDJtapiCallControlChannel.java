/*
 * Carries out agent call-control requests on the JTAPI provider that the resource-manager
 * singleton holds: answer, hold, retrieve, clear, consult, transfer, conference, DTMF, call
 * snapshots, silent monitoring and recording. The call-control operations check their string
 * arguments, fetch the provider, find the Call or TerminalConnection they need through the private
 * lookup helpers, and then issue one JTAPI request. The lookups resolve the agent's active
 * terminal from the agent registered for an extension. They then scan that terminal's terminal
 * connections by address, call-control state or numeric call id. JTAPI checked exceptions are
 * usually logged with the provider error name, hex code and description, then rethrown wrapped in
 * ICDTelephonyException. The class declares no instance fields, and many of its helpers are
 * static.
 */
package com.cisco.wf.subsystems.rmcm.jtapi;

import com.cisco.app.ApplicationException;
import com.cisco.call.TransferEvent;
import com.cisco.call.TransferEventListener;
import com.cisco.channel.Channel;
import com.cisco.contact.Contact;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoConnection;
import com.cisco.jtapi.extensions.CiscoConsultCall;
import com.cisco.jtapi.extensions.CiscoJtapiException;
import com.cisco.jtapi.extensions.CiscoProvider;
import com.cisco.jtapi.extensions.CiscoTerminal;
import com.cisco.jtapi.extensions.CiscoTerminalConnection;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.prompt.Playable;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.CallContactID;
import com.cisco.wf.subsystems.rmcm.ICDCall;
import com.cisco.wf.subsystems.rmcm.ICDCallControlChannel;
import com.cisco.wf.subsystems.rmcm.ICDTelephonyException;
import com.cisco.wf.subsystems.rmcm.Mnemonics;
import com.cisco.wf.subsystems.rmcm.RIMgr;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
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

public class ICDJtapiCallControlChannel extends ICDCallControlChannel
                                   implements LogLevels,
                                              Mnemonics
{
  /**
   * One logger from the resource manager, shared by every channel instance and every static
   * helper. Most debug output is guarded by isEnabled, so message strings are built only when that
   * level is on.
   */
  private static Log  rmLog = com.cisco.wf.subsystems.rmcm.RsrcMgr.getRmLog();

  /**
   * Prefix of the text that toString returns, followed by the contact id.
   */
  public static final String TYPE = "ICD JTAPI Call Control Channel";

  /**
   * A new channel starts in the IDLE channel state. The state is kept by the superclass; no call
   * is bound to the channel here.
   */
  public ICDJtapiCallControlChannel()
  {
    setState(Channel.IDLE);
  }

  /**
   * Casts the RIMgr singleton to JtapiRIMgr, so this only works when the JTAPI resource interface
   * manager is the installed one; any other subtype raises ClassCastException. Each caller treats
   * a null provider as an error and throws before touching any call.
   */
  private static Provider getProvider()
  {
    return ((JtapiRIMgr) RIMgr.instance()).getJTAPIProvider();
  }

  /**
   * facility event
   * @throws ApplicationException
   */
  public int facilityEvent(String facilityName, long duration)
                            throws ApplicationException
  {
     // Only writes one log line and reports 0. No facility is engaged and neither argument is
     // used.
     rmLog.log("Facility Event called in TAPIPortGroup.java");
     return 0;
  }

  /**
   * Searches every call the provider knows, with no device filter. It returns the first call whose
   * numeric id, written as decimal text, equals callId. Used by snapshotCall and getCallLegIDs. It
   * returns null when nothing matches or the provider has no calls.
   */
  private static CiscoCall getCiscoCall(Provider jtapiProvider, String callId)
      throws Exception
  {
      CiscoCall callObj = null;
      Call[] calls = jtapiProvider.getCalls();
      // A null call array is treated like an empty one, so the loop is skipped and the method
      // returns null.
      int noOfCalls = (calls != null) ? calls.length : 0;
      for (int i = 0; i < noOfCalls; i++)
      {
          callObj = (CiscoCall)calls[i];
          // The match is textual. A call with id 4711 matches "4711" but not "04711" or " 4711".
          // Ignoring case has no effect on digit strings. callId must not be null when at least
          // one call exists.
          if (callId.equalsIgnoreCase(Integer.toString(callObj.getCallID().intValue())))
          {
              return callObj;
          }
      }
      return null;
  }
  
  /**
   * Device-scoped lookup used by transfer, directTransfer and conference. Only calls that have a
   * connection at deviceId's address are searched, so an id belonging to another device's call
   * gives null even if the provider knows that call.
   */
  private static CiscoCall getCiscoCall(Provider jtapiProvider,
          String deviceId, String callId)
  {
      // get the Cisco Calls from the jtapiprovider object
      Vector  ciscoCalls = getCiscoCalls(jtapiProvider, deviceId);
      // getCiscoCalls returns null when the provider rejects the address. That case is folded into
      // a zero count, and the method returns null instead of failing.
      int noOfCalls = (ciscoCalls != null) ? ciscoCalls.size() : 0;

      if(noOfCalls > 0)
      {
          Enumeration callEnum = ciscoCalls.elements();
          CiscoCall ciscoCall;
          while(callEnum.hasMoreElements())
          {
              ciscoCall = (CiscoCall) callEnum.nextElement();
              // Same decimal-text comparison as the provider-wide overload. The first matching
              // call in connection order wins.
              if (callId.equalsIgnoreCase(Integer.toString(ciscoCall.getCallID().intValue())))
                  return ciscoCall;
          }
      }
      return null;
  }

  /**
   * Collects the call behind each connection at the address, in the order the address reports its
   * connections. It returns null, not an empty Vector, when getAddress rejects deviceId. It
   * returns an empty Vector when the address has no connections.
   */
  private static Vector getCiscoCalls(Provider jtapiProvider, String deviceId)
  {
      Vector ciscoCalls = new Vector();
      CiscoCall ciscoCall = null;
      Address address = null;

      try {
        address = jtapiProvider.getAddress(deviceId);
      } catch (InvalidArgumentException e)
      {
          if (rmLog.isEnabled(DEBUG))
            rmLog.debug("ICDJtapiCallControlChannel (getCiscoCalls): getAddress throws exception:" + e);
        // Callers must handle this null separately from an empty result; the device-scoped
        // getCiscoCall does so by counting zero calls.
        return null;
      }

      // get the connections from the address
      Connection[] connections = address.getConnections();
      // An address with no current calls may report a null connection array. That yields an empty
      // Vector.
      if (connections != null)
      {
          for (int i = 0; i < connections.length; i++)
          {
              // Each Connection belongs to exactly one Call, and the cast assumes the provider
              // hands out the JTAPI extension call type.
              ciscoCall = (CiscoCall) connections[i].getCall();
              // populate the vector with call objects
              ciscoCalls.addElement(ciscoCall);
          }
      }

      return ciscoCalls;
  }

  // Gets a TerminalConnection by its state given the deviceId and its callControlState.
  private static TerminalConnection getTermConnByState(Provider jtapiProvider, String deviceId, int callCtlState)
  {
    // -1 acts as a wildcard call id. The first terminal connection in the wanted state is
    // returned, whatever call it belongs to.
    return getTermConnByState(jtapiProvider, deviceId, callCtlState, -1);
  }

  // Gets a TerminalConnection by its state given the deviceId and its callControlState.
  private static TerminalConnection getTermConnByState(Provider jtapiProvider, String deviceId, int callCtlState, int connectionCallId)
  {
    CiscoAddress address = null;
    try
    {
      address = (CiscoAddress) jtapiProvider.getAddress(deviceId);
    } catch (InvalidArgumentException e)
    {
      if (rmLog.isEnabled(DEBUG))
        rmLog.debug("ICDJtapiCallControlChannel (getTermConnByState): getAddress throws exception:" + e);
      return null;
    }
    // getAddress normally throws for unknown names instead of returning null; this check covers a
    // provider that returns null.
    if (address == null)
    {
      if (rmLog.isEnabled(DEBUG))
        rmLog.debug("ICDJtapiCallControlChannel (getTermConnByState): address is null:");
      return null;
    }
    // The terminal comes from the agent mapping kept by RIMgr, not from the address. If the agent
    // has no active terminal recorded, nothing matches, even when the address has ringing or
    // talking calls.
    Optional<Terminal> activeTerminalObjMayBe = getActiveTerminalObject(jtapiProvider, deviceId);
    if (!activeTerminalObjMayBe.isPresent())
    {
      return null;
    }
    // A terminal without terminal connections may give null, which ends the search with no match.
    TerminalConnection tc[] = activeTerminalObjMayBe.get().getTerminalConnections();
    if (tc == null)
    {
      return null;
    }

    for (int j = 0; j < tc.length; j++)
    {
      Connection conn = null;
      String lineAddress = null;
      // ringingCallId stays 0 when the connection has no call. With a specific connectionCallId,
      // such a connection can therefore only match when 0 was requested.
      int ringingCallId = 0;

      if (tc[j] != null)
      {
        CallControlTerminalConnection ctc = (CallControlTerminalConnection) tc[j];
        if ((conn = ctc.getConnection()) != null)
        {
          lineAddress = conn.getAddress().getName();
          if (rmLog.isEnabled(XDEBUG4))
            rmLog.debug(XDEBUG4, "ICDJtapiCallControlChannel (getTermConnByState): Address =" + lineAddress);

          // Exact equals, not equalsIgnoreCase. A shared-line terminal can carry connections of
          // other addresses, and those are skipped.
          int cmpval = lineAddress.equals(deviceId) ? 0 : -1;
          if (cmpval == 0)
          {

            Call callObj;
            if ((callObj = (Call) ctc.getConnection().getCall()) != null)
            {
              ringingCallId = ((CiscoCall) callObj).getCallID().intValue();

              if (rmLog.isEnabled(LogLevels.DEBUG))
                rmLog.debug("ICDJtapiCallControlChannel (getTermConnByState): for j=" + j + " >> ringingCallId is" + ringingCallId + " >> CallControlState():" + ctc.getCallControlState() + ">> expected=" + callCtlState);
            }

            // Wildcard case: the state alone decides. Otherwise the else-if below also requires
            // the call id to match. In both cases the first qualifying entry in array order is
            // returned, so with two RINGING calls and -1 the earlier entry wins.
            if ((ctc.getCallControlState() == callCtlState) && (connectionCallId == -1))
            {
              if (rmLog.isEnabled(LogLevels.DEBUG))
                rmLog.debug("ICDJtapiCallControlChannel (getTermConnByState): callCtlState matches and connectionCallId is -1");
              return tc[j];
            }
            else if ((ctc.getCallControlState() == callCtlState) && (connectionCallId == ringingCallId))
            {
              if (rmLog.isEnabled(LogLevels.DEBUG))
                rmLog.debug("ICDJtapiCallControlChannel (getTermConnByState): callCtlState and connectionCallId matches, connectionCallId is" + connectionCallId);
              return tc[j];
            }
          }
          else
          {
            if (rmLog.isEnabled(LogLevels.DEBUG))
            {
              rmLog.debug("ICDJtapiCallControlChannel (getTermConnByState): Ignoring terminal connection tc[" + j + "] as the address=" + lineAddress + " is not as same as expected device ID=" + deviceId);
            }
            // Connections of other line addresses on the same terminal never count as matches.
            continue; // Not our address continue looping.
          }
        }
        else {
          if (rmLog.isEnabled(XDEBUG4))
          {
            rmLog.debug(XDEBUG4, "ICDJtapiCallControlChannel (getTermConnByState): Ignoring terminal connection tc[" + j + "] : connection is null, continueing...");
          }
        }
      }

    }
    return null;
  }

  /**
   * Turns an agent extension into the JTAPI Terminal the agent is currently using. RsrcMgr maps
   * the extension to an Agent, RIMgr maps the agent id to a terminal name, and the provider
   * resolves that name. The result is absent when no terminal name is recorded or when the
   * provider rejects the name. All lookup helpers and getTerminal go through here.
   */
  public static Optional<Terminal> getActiveTerminalObject(Provider jtapiProvider, String deviceId)
  {
    // Precondition: deviceId must be the extension of a registered agent, because agent.getID() is
    // called on the result without a null check. snapshotCall catches the exception this raises
    // for addresses that are not agents.
    Agent agent = (Agent) RsrcMgr.instance().getResourceFromExtension(deviceId);
    // The recorded terminal name is kept by the resource interface manager, so changing which
    // phone an agent uses changes what every lookup in this class searches.
    Optional<String> activeTerminalName = RIMgr.instance().getTerminal(agent.getID());
    Optional<Terminal> mayBeActiveTerminalObject = Optional.absent();
    
    try
    {
      if(activeTerminalName.isPresent())
      {
        mayBeActiveTerminalObject = Optional.of(jtapiProvider.getTerminal(activeTerminalName.get()));
        rmLog.debug("ICDJtapiCallControlChannel (getActiveTerminalObject): returning terminal object for terminal: " + activeTerminalName.get());
      }
      else
      {
        rmLog.debug("ICDJtapiCallControlChannel (getActiveTerminalObject): No Active terminal associated with the agent");
      }
    }
    catch (InvalidArgumentException e)
    {
      // This catch runs only after the terminal name was found present, so get() returns a value
      // here. The failure is logged and the method returns absent.
      rmLog.debug(String.format("ICDJtapiCallControlChannel (getActiveTerminalObject):Returning No Active terminal for %s because of exception", activeTerminalName.get()), e);
    }
    return mayBeActiveTerminalObject;
  }
  
  /**
   * Finds the terminal connection on the agent's active terminal whose call has the given numeric
   * id. Call-control state is ignored, and so is the address of the terminal connection; deviceId
   * serves only to validate the address and find the agent. Used by directTransfer, sendDTMFSignal
   * and getStateOfCallAtExtension.
   */
  private static TerminalConnection getTermConnByCall(Provider jtapiProvider, String deviceId, int connectCallId)
  {
    Address address = null;
    try
    {
      address = jtapiProvider.getAddress(deviceId);
    }
    catch (InvalidArgumentException e)
    {
      rmLog.debug("ICDJtapiCallControlChannel (getTermConnByState): getAddress throws exception:", e);
      return null;
    }
    if (address == null)
    {
      rmLog.debug("ICDJtapiCallControlChannel (getTermConnByState): address is null");
      return null;
    }
    
    // The same active-terminal rule as the state lookup applies: an agent with no recorded
    // terminal gives null.
    Optional<Terminal> mayBeActiveTerminalObj = getActiveTerminalObject(jtapiProvider, deviceId);
    if (!mayBeActiveTerminalObj.isPresent())
    {
      rmLog.debug("ICDJtapiCallControlChannel (getTermConnByCall): activeTerminalObj is null:");
      return null;
    }
    
    TerminalConnection tc[] = mayBeActiveTerminalObj.get().getTerminalConnections();
    if (tc == null)
    {
      rmLog.debug("ICDJtapiCallControlChannel (getTermConnByCall): TerminalConnection is null:");
      return null;
    }
    
    // Null entries and connection-less terminal connections are skipped. The first entry whose
    // call id equals connectCallId is returned.
    for (int j = 0; j < tc.length; j++)
    {
      if (tc[j] != null)
      {
        CallControlTerminalConnection ctc = (CallControlTerminalConnection) tc[j];
        Connection conn = ctc.getConnection();
        if (conn != null)
        {
          CiscoCall call = (CiscoCall)conn.getCall();
          // Integer comparison here, unlike the string comparison in
          // getCallControlTermConnByCallID, so leading zeros do not matter because the caller has
          // already parsed the id.
          if (call != null && connectCallId == call.getCallID().intValue())
          {
            CallControlTerminalConnection terConn = ctc;
            rmLog.debug("ICDJtapiCallControlChannel (getTermConnByCall): returning terminal connection for active terminal "
                + terConn.getTerminal().getName());
            return terConn;
          }
        }
        else
        {
          continue;          
        }
      }

    }
    return null;
  }
  
  // Looks up the agent's terminal connection by call id rather than by state;
  // used for hold, retrieve and disconnect.
  private static CallControlTerminalConnection getCallControlTermConnByCallID(Provider jtapiProvider, String deviceId, String callId)
  {
    // "Unknown" is the placeholder device name that snapshotCall records for connections without
    // an address. Any device id spelled that way, in any case, gives null without a provider
    // lookup.
    if(deviceId.equalsIgnoreCase("Unknown"))
    {
      rmLog.debug("ICDJtapiCallControlChannel (getCallControlTermConnByCallId): Invalid Argument: Unknown passed as DeviceId");
      return null;
    }    
    CiscoAddress address = null;
    try
    {
      address = (CiscoAddress) jtapiProvider.getAddress(deviceId);
    }
    catch (InvalidArgumentException e)
    {
      rmLog.debug("ICDJtapiCallControlChannel (getCallControlTermConnByCallId): getAddress throws exception", e);
      return null;
    }
    if (address == null)
    {
      rmLog.debug("ICDJtapiCallControlChannel (getCallControlTermConnByCallId): address null");
      return null;
    }
    // The active terminal is used again, so for a device that is not an agent extension the agent
    // lookup fails before any terminal is searched.
    Optional<Terminal> activeTerminalObjMayBe = getActiveTerminalObject(jtapiProvider, deviceId);
    if (!activeTerminalObjMayBe.isPresent())
    {
      rmLog.debug("ICDJtapiCallControlChannel (getCallControlTermConnByCallId): activeTerminalObj null");
      return null;
    }
    TerminalConnection tc[] = activeTerminalObjMayBe.get().getTerminalConnections();
    if (tc == null)
    {
      rmLog.debug("ICDJtapiCallControlChannel (getCallControlTermConnByCallId): TerminalConnection null");
      return null;
    }

    for (int j = 0; j < tc.length; j++)
    {
      Call callObj = null;
      // State is not checked, so a held, talking or ringing terminal connection of the call all
      // qualify. This is why hold, retrieve, clearConnection and snapshotCall can use this lookup.
      Connection conn = tc[j].getConnection();

      if (conn != null) {
        if ((callObj = (Call)conn.getCall()) != null) {
          String call_id = Integer.toString(((CiscoCall)callObj).getCallID().intValue());
          // Decimal-text comparison of the call id, as in getCiscoCall: "0123" does not match call
          // 123.
          if (callId.equalsIgnoreCase(call_id)) {
            rmLog.debug("ICDJtapiCallControlChannel::getCallControlTermConnByCallID terminal " + ((CallControlTerminalConnection)tc[j]).getTerminal().getName());
            return (CallControlTerminalConnection)tc[j];
            }
          }
        }
      }      
    return null;
  }
  

  /**
   * Flattens the Optional for callers that test for null, namely makeCall, monitor and the
   * supervisor side of startMonitor.
   */
  private static Terminal getTerminal(Provider jtapiProvider, String deviceId)
  {
    Optional<Terminal> mayBeTerminal = getActiveTerminalObject(jtapiProvider, deviceId);
    return mayBeTerminal.isPresent() ? mayBeTerminal.get() : null;
  }

  /**
   * Returns null instead of throwing when the provider rejects deviceId. makeCall then skips the
   * connect, and startMonitor receives a null address.
   */
  private static Address getAddress(Provider jtapiProvider, String deviceId)
  {
    try
    {
      return jtapiProvider.getAddress(deviceId);
    }
    catch (InvalidArgumentException e)
    {
      if (rmLog.isEnabled(DEBUG))
        rmLog.debug("ICDJtapiCallControlChannel (getAddress): getAddress throws exception:" + e);
    }
    return null;
  }

  /**
   * Answers a ringing call on the agent's active terminal. A callId of -1 answers the first
   * ringing terminal connection found. Any other value answers only the ringing terminal
   * connection of that call. All argument and lookup failures are raised before the JTAPI request
   * is made.
   */
  @Override
  public void answer(String deviceId, int callId)
                              throws ICDTelephonyException
  {
    if (deviceId == null || deviceId.length() == 0)
    {
      if (rmLog.isEnabled(DEBUG))
        rmLog.debug("ICDJtapiCallControlChannel (answer): invalid null deviceId");
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (answer)",
                                    new IllegalArgumentException("invalid null device ID"));
    }

    Provider provider = getProvider();

    if (provider == null)
    {
      if (rmLog.isEnabled(DEBUG))
        rmLog.debug("ICDJtapiCallControlChannel (answer): invalid null JTAPI provider");
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (answer)",
                                    new IllegalArgumentException("invalid null JTAPI provider"));
    }

    // The call id is passed through so the state lookup already filters on it; -1 keeps the
    // wildcard behaviour.
    TerminalConnection tc = getTermConnByState(provider, deviceId, CallControlTerminalConnection.RINGING, callId);

    if (tc == null)
    {
      if (rmLog.isEnabled(DEBUG))
        rmLog.debug("ICDJtapiCallControlChannel (answer): null Terminal Connection");
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (answer)",
                                    new IllegalArgumentException("invalid null Terminal Connection"));
    }

    // When a specific call was requested, the call id of the terminal connection that was found is
    // compared once more. Example: callId 25 with a found connection on call 31 throws error 88026
    // instead of answering.
    if (callId != -1) {
      CallControlTerminalConnection ctc = (CallControlTerminalConnection) tc;
      Call callObj;
      int ringCallId;
      if ((callObj = (Call) ctc.getConnection().getCall()) != null) {
        ringCallId = ((CiscoCall) callObj).getCallID().intValue();
        if (callId != ringCallId) {
          if (rmLog.isEnabled(DEBUG))
            rmLog.debug("ICDJtapiCallControlChannel (answer): callid " + callId + " is not the same as the ringing callId " + ringCallId);
          throw new ICDTelephonyException(88026, "ICDJtapiCallControlChannel (answer) error, invalid callId (" + callId + " != " + ringCallId + ")");
        }
      }
    }
    // The catch clauses go from the specific JTAPI exceptions to Exception, as Java requires
    // subclasses to be caught first. Each one wraps the cause in an ICDTelephonyException tagged
    // with the operation name. Runtime failures such as a ClassCastException land in the final
    // clause.
    try
    {
      tc.answer();
    }
    catch (MethodNotSupportedException e_MethodUnsupported)
    {
      rmLog.debug("ICDJtapiCallControlChannel (answer)", getCCNExceptionDetails(e_MethodUnsupported));
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (answer)",
                                    e_MethodUnsupported);
    }
    catch (ResourceUnavailableException e_ResUnavailable)
    {
      rmLog.debug("ICDJtapiCallControlChannel (answer)", getCCNExceptionDetails(e_ResUnavailable));
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (answer)",
                                    e_ResUnavailable);
    }
    catch (PrivilegeViolationException e_PrivViolation)
    {
      rmLog.debug("ICDJtapiCallControlChannel (answer)", getCCNExceptionDetails(e_PrivViolation));
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (answer)",
                                    e_PrivViolation);
    }
    catch (InvalidStateException e_InvalidState)
    {
      rmLog.debug("ICDJtapiCallControlChannel (answer)", getCCNExceptionDetails(e_InvalidState));
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (answer)",
                                    e_InvalidState);
    }
    catch (Exception e)
    {
      // For errors that are not provider exceptions, getCCNExceptionDetails returns an empty
      // string, so only the prefix text is logged.
      if (rmLog.isEnabled(DEBUG))
        rmLog.debug("ICDJtapiCallControlChannel (answer): answer request failed" + getCCNExceptionDetails(e));
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (answer)",
                                    e);
    }
  }

  /**
   * Puts the agent's terminal connection for the given call on hold. It is found by call id on the
   * agent's active terminal, whatever its current state. The provider decides whether hold is
   * legal in that state and reports refusal through the catches below.
   */
  @Override
  public void hold(String deviceId, String callId)
                              throws ICDTelephonyException
  {
    if (deviceId == null || deviceId.length() == 0)
    {
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (hold)",
                                    new IllegalArgumentException("invalid null device ID"));
    }

    Provider provider = getProvider();

    if (provider == null)
    {
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (hold)",
                                    new IllegalArgumentException("invalid null JTAPI provider"));
    }

    try
    {
      // The lookup runs inside the try, so anything it throws, including a failed agent lookup, is
      // wrapped as a hold failure.
      CallControlTerminalConnection ctc = getCallControlTermConnByCallID(provider, deviceId, callId);
      if (ctc == null)
      {
        // This exception is raised inside the try, so the final catch (Exception) below also
        // catches it. Callers receive a new ICDTelephonyException whose cause is this one,
        // carrying code 88017.
        throw new ICDTelephonyException(88017,
                                        "ICDJtapiCallControlChannel (hold): could not get TerminalConnection object");
      }
      ctc.hold();

    }
    catch (MethodNotSupportedException e_MethodUnsupported)
    {
      rmLog.debug("ICDJtapiCallControlChannel (hold)", getCCNExceptionDetails(e_MethodUnsupported));
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (hold)",
                                    e_MethodUnsupported);
    }
    catch (ResourceUnavailableException e_ResUnavailable)
    {
      rmLog.debug("ICDJtapiCallControlChannel (hold)", getCCNExceptionDetails(e_ResUnavailable));
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (hold)",
                                    e_ResUnavailable);
    }
    catch (PrivilegeViolationException e_PrivViolation)
    {
      rmLog.debug("ICDJtapiCallControlChannel (hold)", getCCNExceptionDetails(e_PrivViolation));
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (hold)",
                                    e_PrivViolation);
    }
    catch (InvalidStateException e_InvalidState)
    {
      rmLog.debug("ICDJtapiCallControlChannel (hold)", getCCNExceptionDetails(e_InvalidState));
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (hold)",
                                    e_InvalidState);
    }
    catch (Exception e)
    {
      if (rmLog.isEnabled(DEBUG))
        rmLog.debug("ICDJtapiCallControlChannel (hold): hold request failed" + getCCNExceptionDetails(e));
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (hold)",
                                    e);
    }
  }

  /**
   * Drops the whole call with the given id for every party, not only the agent's leg. An id the
   * provider does not know is ignored and no error is reported.
   */
  @Override
  public void clear(String callId)
                                throws ICDTelephonyException
   {
        // The check is on callId; the message text refers to a device ID.
        if((callId == null) || callId.length() == 0)
        {
            throw new ICDTelephonyException(88012, "ICDJtapiCallControlChannel (clear): invalid null device ID");
        }

        Provider provider = getProvider();
        if(provider == null)
        {
            throw new ICDTelephonyException(88014, "ICDJtapiCallControlChannel (clear) could not get provider object");
        }

        try
        {
            CiscoCall call = null;
            // Searches all provider calls, not only those at a particular device.
            Call[] calls = provider.getCalls();
            CiscoCall ciscoCall;
            for (int i = 0; i < calls.length; i++) {
              ciscoCall = (CiscoCall)calls[i];
              // callId is parsed as a decimal integer. Text that does not parse raises
              // NumberFormatException, which the final catch wraps.
              if (Integer.parseInt(callId) == ciscoCall.getCallID().intValue()) {
                call = ciscoCall;
                // Setting the index to the array length ends the loop after the first match, so
                // only one call is dropped.
                i = calls.length;
              }
            }
            if(call != null)
            {
                // Call.drop disconnects every connection of the call, which ends it for all
                // parties.
                call.drop();
            }
        }
        catch (MethodNotSupportedException e_MethodUnsupported)
        {
            rmLog.debug("ICDJtapiCallControlChannel (clear)", getCCNExceptionDetails(e_MethodUnsupported));
            throw new ICDTelephonyException("ICDJtapiCallControlChannel (clear)", e_MethodUnsupported);
        }
        catch (ResourceUnavailableException e_ResUnavailable)
        {
            rmLog.debug("ICDJtapiCallControlChannel (clear)", getCCNExceptionDetails(e_ResUnavailable));
            throw new ICDTelephonyException("ICDJtapiCallControlChannel (clear)", e_ResUnavailable);
        }
        catch (PrivilegeViolationException e_PrivViolation)
        {
            rmLog.debug("ICDJtapiCallControlChannel (clear)", getCCNExceptionDetails(e_PrivViolation));
            throw new ICDTelephonyException("ICDJtapiCallControlChannel (clear)", e_PrivViolation);
        }
        catch (InvalidStateException e_InvalidState)
        {
            rmLog.debug("ICDJtapiCallControlChannel (clear)", getCCNExceptionDetails(e_InvalidState));
            throw new ICDTelephonyException("ICDJtapiCallControlChannel (clear)", e_InvalidState);
        }
        catch (Exception e)
        {
            if (rmLog.isEnabled(DEBUG))
            {
                rmLog.debug("ICDJtapiCallControlChannel (clear): drop request failed" +
                    getCCNExceptionDetails(e));
            }
            throw new ICDTelephonyException("ICDJtapiCallControlChannel (clear)", e);
        }
    }

  /**
   * Disconnects only the agent's own connection in the call, leaving the other parties connected,
   * unlike clear. When the agent has no terminal connection for that call, the method returns
   * without error.
   */
  @Override
  public void clearConnection(String deviceId, String callId)
                                          throws ICDTelephonyException
  {
    if((deviceId == null) || deviceId.length() == 0)
    {
      throw new ICDTelephonyException(88016,
                                      "ICDJtapiCallControlChannel (clearConnection): invalid null device ID");
    }

    Provider provider = getProvider();
    if(provider == null)
    {
      throw new ICDTelephonyException(88014,
                                      "ICDJtapiCallControlChannel (clearConnection) could not get provider object");
    }

    // callId is validated after the provider is fetched, so a missing provider is reported first
    // when both are wrong.
    if((callId == null) || callId.length() == 0)
    {
      throw new ICDTelephonyException(88012,
                                      "ICDJtapiCallControlChannel (clearConnection): invalid null device ID");
    }

    try
    {
      CallControlTerminalConnection ctc = getCallControlTermConnByCallID(provider, deviceId, callId);

      // A null lookup result is ignored, so clearing a call the agent is no longer part of does
      // nothing.
      if(ctc != null)
      {
        Connection conn = (Connection) ctc.getConnection();
        // Connection.disconnect removes the agent's address from the call; the call continues if
        // other parties remain.
        conn.disconnect();
      }
    }
    catch (MethodNotSupportedException e_MethodUnsupported)
    {
      rmLog.debug("ICDJtapiCallControlChannel (clearConnection)", getCCNExceptionDetails(e_MethodUnsupported));
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (clearConnection)", e_MethodUnsupported);
    }
    catch (ResourceUnavailableException e_ResUnavailable)
    {
      rmLog.debug("ICDJtapiCallControlChannel (clearConnection)", getCCNExceptionDetails(e_ResUnavailable));
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (clearConnection)", e_ResUnavailable);
    }
    catch (PrivilegeViolationException e_PrivViolation)
    {
      rmLog.debug("ICDJtapiCallControlChannel (clearConnection)", getCCNExceptionDetails(e_PrivViolation));
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (clearConnection)", e_PrivViolation);
    }
    catch (InvalidStateException e_InvalidState)
    {
      rmLog.debug("ICDJtapiCallControlChannel (clearConnection)", getCCNExceptionDetails(e_InvalidState));
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (clearConnection)", e_InvalidState);
    }
    catch (Exception e)
    {
      if (rmLog.isEnabled(DEBUG))
      {
        rmLog.debug("ICDJtapiCallControlChannel (clearConnection): disconnect request failed" +
            getCCNExceptionDetails(e));
      }
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (clearConnection)", e);
    }
  }

  /**
   * Creates an idle provider call and wraps it in an ICDJtapiCall. The call stays with the
   * provider until deleteICDCall removes it, so paths that give up on a new call delete it, as
   * monitor does.
   */
  public static ICDCall createICDCall()
              throws ICDTelephonyException
  {
    Provider provider = getProvider();

    if (provider == null)
    {
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (getICDCall)",
                                    new IllegalArgumentException("invalid null JTAPI provider"));
    }

    try
    {
      // createCall returns an idle call with no connections; makeCall or consult fills it in
      // afterwards.
      CiscoCall call = (CiscoCall) provider.createCall();
      return new ICDJtapiCall(call);
    }
    catch (MethodNotSupportedException e_MethodUnsupported)
    {
      rmLog.debug("ICDJtapiCallControlChannel (getICDCall)", getCCNExceptionDetails(e_MethodUnsupported));
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (getICDCall)",
                                    e_MethodUnsupported);
    }
    catch (ResourceUnavailableException e_ResUnavailable)
    {
      rmLog.debug("ICDJtapiCallControlChannel (getICDCall)", getCCNExceptionDetails(e_ResUnavailable));
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (getICDCall)",
                                    e_ResUnavailable);
    }
    catch (PrivilegeViolationException e_PrivViolation)
    {
      rmLog.debug("ICDJtapiCallControlChannel (getICDCall)", getCCNExceptionDetails(e_PrivViolation));
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (getICDCall)",
                                    e_PrivViolation);
    }
    catch (InvalidStateException e_InvalidState)
    {
      rmLog.debug("ICDJtapiCallControlChannel (getICDCall)", getCCNExceptionDetails(e_InvalidState));
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (getICDCall)",
                                    e_InvalidState);
    }
    catch (Exception e)
    {
      if (rmLog.isEnabled(DEBUG))
        rmLog.debug("ICDJtapiCallControlChannel (getICDCall): createCall request failed" + getCCNExceptionDetails(e));
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (getICDCall)",
                                    e);
    }
  }

  /**
   * Places an outbound call from the agent's active terminal and the address named by deviceId to
   * dialedNumber, using a call made earlier by createICDCall. If the terminal or the address
   * cannot be found, it returns silently without dialing.
   */
  public static void makeCall(String dialedNumber, String deviceId, ICDCall icdCall)
              throws ICDTelephonyException
  {
    if (icdCall == null)
    {
      throw
      new ICDTelephonyException("ICDJtapiCallControlChannel (makeCall)",
          new IllegalArgumentException("invalid null Consult call"));
    }

    if (deviceId == null || deviceId.length() == 0)
    {
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (makeCall)",
                                    new IllegalArgumentException("invalid null device ID"));
    }

    if (dialedNumber == null || dialedNumber.length() == 0)
    {
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (makeCall)",
                                    new IllegalArgumentException("invalid null dialed number"));
    }

    Provider provider = getProvider();

    if (provider == null)
    {
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (makeCall)",
                                    new IllegalArgumentException("invalid null JTAPI provider"));
    }

    try
    {
      // The originating terminal is the agent's active terminal, so deviceId must be a registered
      // agent extension.
      Terminal term = getTerminal(provider, deviceId);

      // No exception when the terminal or address is missing; the caller gets a normal return with
      // no call placed.
      if(term != null)
      {
        Address addr = getAddress(provider, deviceId);

        if(addr != null)
        {
          CiscoCall ciscoCall = (CiscoCall) icdCall.getCall();
          if (ciscoCall == null)
          {
            throw new ICDTelephonyException("ICDJtapiCallControlChannel (makeCall)",
                new IllegalArgumentException("invalid null make call"));
          }
          if (rmLog.isEnabled(XDEBUG))
            rmLog.debug(XDEBUG,"ICDJtapiCallControlChannel makeCall begin. dialedNumber: "+dialedNumber);
          // connect on an idle call originates from term and addr and dials the given number;
          // errors from the provider arrive as the checked exceptions caught below.
          ciscoCall.connect(term, addr, dialedNumber);
          if (rmLog.isEnabled(XDEBUG))
            rmLog.debug(XDEBUG,"ICDJtapiCallControlChannel makeCall end. dialedNumber: "+dialedNumber);
        }
      }
    }
    catch (MethodNotSupportedException e_MethodUnsupported)
    {
      rmLog.debug("ICDJtapiCallControlChannel (makeCall)", getCCNExceptionDetails(e_MethodUnsupported));
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (makeCall)",
                                    e_MethodUnsupported);
    }
    catch (ResourceUnavailableException e_ResUnavailable)
    {
      rmLog.debug("ICDJtapiCallControlChannel (makeCall)", getCCNExceptionDetails(e_ResUnavailable));
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (makeCall)",
                                    e_ResUnavailable);
    }
    catch (InvalidArgumentException e_InvalidArg)
    {
      rmLog.debug("ICDJtapiCallControlChannel (makeCall)", getCCNExceptionDetails(e_InvalidArg));
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (makeCall)",
              e_InvalidArg);
    }
    catch (InvalidPartyException e_InvalidParty)
    {
      rmLog.debug("ICDJtapiCallControlChannel (makeCall)", getCCNExceptionDetails(e_InvalidParty));
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (makeCall)",
                                    e_InvalidParty);
    }
    catch (PrivilegeViolationException e_PrivViolation)
    {
      rmLog.debug("ICDJtapiCallControlChannel (makeCall)", getCCNExceptionDetails(e_PrivViolation));
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (makeCall)",
                                    e_PrivViolation);
    }
    catch (InvalidStateException e_InvalidState)
    {
      rmLog.debug("ICDJtapiCallControlChannel (makeCall)", getCCNExceptionDetails(e_InvalidState));
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (makeCall)",
                                    e_InvalidState);
    }
    catch (Exception e)
    {
      if (rmLog.isEnabled(DEBUG))
        rmLog.debug("ICDJtapiCallControlChannel (makeCall): connect request failed" + getCCNExceptionDetails(e));
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (makeCall)",
                                    e);
    }
  }

  /**
    <BR>The consult method is responsible for:
    <BR>
    consulting a destination. It makes a consult call to the
    dialed number from the agent's talking terminal connection.
    <BR>
    @param dialedNumber - The dialed number of the consulation destination
    @param deviceId - Identifier of the device being used to originate the call
    @param icdCall - A valid ICD Call handle.
    @param activeCallId - Identifier of the active call, used in the error message
    @param conferenceEnable - Whether the consult call may be conferenced
    @throws ICDTelephonyException if the consult request cannot be carried out
  */
  public static void consult(String dialedNumber, String deviceId, ICDCall icdCall, String activeCallId, boolean conferenceEnable
  )
                            throws ICDTelephonyException
  {
    if (icdCall == null)
    {
      throw
      new ICDTelephonyException(88012,
                                "ICDJtapiCallControlChannel (consult): invalid null Consult call");
    }

    if (deviceId == null || deviceId.length() == 0)
    {
      throw
          new ICDTelephonyException(88016,
                                    "ICDJtapiCallControlChannel (consult): invalid null deviceId");
    }

    if (dialedNumber == null || dialedNumber.length() == 0)
    {
      throw
          new ICDTelephonyException(88015,
                                    "ICDJtapiCallControlChannel (consult): invalid null dialed number");
    }

    Provider provider = getProvider();

    if (provider == null)
    {
      throw
          new ICDTelephonyException(88014,
                                    "ICDJtapiCallControlChannel (consult) could not get provider object");
    }

    try
    {
      // The consult starts from the agent's first TALKING terminal connection on any call.
      // activeCallId is used only in the error text, not to choose the connection.
      TerminalConnection tc = getTermConnByState(provider, deviceId, CallControlTerminalConnection.TALKING);

      if(tc == null)
      {
        throw
            new ICDTelephonyException("ICDJtapiCallControlChannel (consult): call inactive " + activeCallId);
      }

      // The consult call must have been made beforehand, normally by createICDCall.
      CiscoCall ciscoCall = (CiscoCall) icdCall.getCall();

      if(ciscoCall == null)
      {
        throw
            new ICDTelephonyException(88013,
                                      "ICDJtapiCallControlChannel (consult): could not get call object");
      }

      // Set the conference capabilities
      ciscoCall.setConferenceEnable(conferenceEnable);

      // consult sets up a new connection in the consult call from the talking terminal connection;
      // the number is dialed separately below.
      Connection conn = ciscoCall.consult(tc);

      CallControlConnection callControlConn = (CallControlConnection) conn;

      // Wait up to 3 seconds for the consult connection to reach DIALING or INITIATED before dialing.
      if( (callControlConn.getCallControlState() != CallControlConnection.DIALING)
          && (callControlConn.getCallControlState() != CallControlConnection.INITIATED) )
      {
        // Elapsed wait in milliseconds, counted in 100 ms steps. At most 30 sleeps happen before
        // the 3000 ms limit stops the loop.
        long msecs=0;

        // The loop stops as soon as the connection reaches DIALING or INITIATED, or after about 3
        // seconds. A Thread interrupt during sleep throws InterruptedException, which the final
        // catch wraps.
        while((callControlConn.getCallControlState() != CallControlConnection.DIALING)
               && (callControlConn.getCallControlState() != CallControlConnection.INITIATED)
               && (msecs < 3000 ))
        {
          // wait until callControlState changes
          Thread.sleep(100);
          msecs=msecs+100;
        }

        // The digits are sent even when the wait ran out without reaching either state; the
        // provider then decides whether addToAddress is valid.
        callControlConn.addToAddress(dialedNumber);

      }
      else
      {
        // The connection was already in a dialable state, so the number is sent at once.
        callControlConn.addToAddress(dialedNumber);
      }

      return;
    }
    catch (MethodNotSupportedException e_MethodUnsupported)
    {
      rmLog.debug("ICDJtapiCallControlChannel (consult)", getCCNExceptionDetails(e_MethodUnsupported));
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (consult)",
                                    e_MethodUnsupported);
    }
    catch (ResourceUnavailableException e_ResUnavailable)
    {
      rmLog.debug("ICDJtapiCallControlChannel (consult)", getCCNExceptionDetails(e_ResUnavailable));
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (consult)",
                                    e_ResUnavailable);
    }
    catch (InvalidArgumentException e_InvalidArg)
    {
      rmLog.debug("ICDJtapiCallControlChannel (consult)", getCCNExceptionDetails(e_InvalidArg));
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (consult)",
              e_InvalidArg);
    }
    catch (PrivilegeViolationException e_PrivViolation)
    {
      rmLog.debug("ICDJtapiCallControlChannel (consult)", getCCNExceptionDetails(e_PrivViolation));
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (consult)",
                                    e_PrivViolation);
    }
    catch (InvalidStateException e_InvalidState)
    {
      rmLog.debug("ICDJtapiCallControlChannel (consult)", getCCNExceptionDetails(e_InvalidState));
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (consult)",
                                    e_InvalidState);
    }
    catch (Exception e)
    {
      if (rmLog.isEnabled(DEBUG))
        rmLog.debug("ICDJtapiCallControlChannel (consult): consult request failed" + getCCNExceptionDetails(e));
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (consult)",
                                    e);
    }
  }

  /**
   * @param heldCallId - the id of the held or consult call
   * placed earlier for this transfer to succeed.
   */
  @Override
  public void transfer(String activeCallId, String activeConnDeviceId, String heldCallId)
                              throws ICDTelephonyException
  {
      // All three ids and the provider are checked before any call lookup, each failure carrying
      // an IllegalArgumentException as cause.
      if (activeCallId == null || activeCallId.length() == 0)
      {
          throw
              new ICDTelephonyException("ICDJtapiCallControlChannel (transfer)",
                                        new IllegalArgumentException("invalid null Active Call ID"));
      }

      if (activeConnDeviceId == null || activeConnDeviceId.length() == 0)
      {
          throw
              new ICDTelephonyException("ICDJtapiCallControlChannel (transfer)",
                                        new IllegalArgumentException("invalid null Active Connection device ID"));
      }

      if (heldCallId == null || heldCallId.length() == 0)
      {
          throw
              new ICDTelephonyException("ICDJtapiCallControlChannel (transfer)",
                                        new IllegalArgumentException("invalid null Held Call ID"));
      }

      Provider provider = getProvider();

      if (provider == null)
      {
          throw
              new ICDTelephonyException("ICDJtapiCallControlChannel (transfer)",
                                        new IllegalArgumentException("invalid null JTAPI provider"));
      }

      try
      {
          // Both calls are looked up only among the calls present at activeConnDeviceId's address,
          // so both must have a connection at the agent's extension.
          CiscoCall heldCall = getCiscoCall(provider,activeConnDeviceId, heldCallId);
          CiscoCall activeCall = getCiscoCall(provider, activeConnDeviceId, activeCallId);

          // if the held call is a consult call with a consulting terminal
          // connection, then the transfer is initiated by the active call.
          // Otherwise the transfer is initiated by the held call.
          if(heldCall instanceof CiscoConsultCall && ((CiscoConsultCall)heldCall).getConsultingTerminalConnection() != null) {
              // Consult case: the active call absorbs the consult call. Example: the agent
              // consults from call 100 and creates consult call 101, then transfer("100", ext,
              // "101") runs activeCall.transfer(consult call).
              activeCall.transfer(heldCall);
          } else {
              // Non-consult case, such as a call placed on hold earlier: the held call is the
              // controller and the active call is transferred into it.
              heldCall.transfer(activeCall);
          }
      }
      catch (MethodNotSupportedException e_MethodUnsupported)
      {
          rmLog.debug("ICDJtapiCallControlChannel (transfer)", getCCNExceptionDetails(e_MethodUnsupported));
          throw
              new ICDTelephonyException("ICDJtapiCallControlChannel (transfer)",
                                        e_MethodUnsupported);
      }
      catch (ResourceUnavailableException e_ResUnavailable)
      {
          rmLog.debug("ICDJtapiCallControlChannel (transfer)", getCCNExceptionDetails(e_ResUnavailable));
          throw
              new ICDTelephonyException("ICDJtapiCallControlChannel (transfer)",
                                        e_ResUnavailable);
      }
      catch (InvalidArgumentException e_InvalidArg)
      {
          rmLog.debug("ICDJtapiCallControlChannel (transfer)", getCCNExceptionDetails(e_InvalidArg));
          throw
              new ICDTelephonyException("ICDJtapiCallControlChannel (transfer)",
                  e_InvalidArg);
      }
      catch (InvalidPartyException e_InvalidParty)
      {
          rmLog.debug("ICDJtapiCallControlChannel (transfer)", getCCNExceptionDetails(e_InvalidParty));
          throw
              new ICDTelephonyException("ICDJtapiCallControlChannel (transfer)",
                                        e_InvalidParty);
      }
      catch (PrivilegeViolationException e_PrivViolation)
      {
          rmLog.debug("ICDJtapiCallControlChannel (transfer)", getCCNExceptionDetails(e_PrivViolation));
          throw
              new ICDTelephonyException("ICDJtapiCallControlChannel (transfer)",
                                        e_PrivViolation);
      }
      catch (InvalidStateException e_InvalidState)
      {
          rmLog.debug("ICDJtapiCallControlChannel (transfer)", getCCNExceptionDetails(e_InvalidState));
          throw
              new ICDTelephonyException("ICDJtapiCallControlChannel (transfer)",
                                        e_InvalidState);
      }
      catch (Exception e)
      {
          if (rmLog.isEnabled(DEBUG))
              rmLog.debug("ICDJtapiCallControlChannel (transfer): transfer request failed" + getCCNExceptionDetails(e));
          // The catch-all message uses angle brackets instead of the parentheses used by the other
          // messages, so log searches should allow for both forms.
          throw
              new ICDTelephonyException("ICDJtapiCallControlChannel <transfer>",
                                        e);
      }
  }

 /**
    <BR>The directTransfer method transfers
    <BR>a held call directly to a destination.
    <BR>
    @param heldCallId Identifier of the held call that has to be transferred to another destination
    @param activeConnDeviceId Identifier of agent extension which is used to make this transfer
    @param destination destination is the destination of the directTransfer.
    @throws ICDTelephonyException if the transfer request cannot be carried out
  */

@Override
public void directTransfer(String heldCallId, String activeConnDeviceId, String destination)
        throws ICDTelephonyException
{
    // Both ids are checked before the provider is fetched; destination is not checked here.
    validateActiveConnDeviceId(activeConnDeviceId);
    validateheldCallId(heldCallId);

    Provider provider = getProvider();
    if (provider == null)
    {
        throw
                new ICDTelephonyException("ICDJtapiCallControlChannel - directTransfer: invalid null JTAPI provider",
                        new IllegalArgumentException("invalid null JTAPI provider"));
    }

    try
    {
        // The held call is looked up among calls at the agent's address, in the same way as
        // transfer.
        CiscoCall heldCall = getCiscoCall(provider, activeConnDeviceId, heldCallId);

        // heldCallId must be decimal text, since it is parsed here. A parse failure raises
        // NumberFormatException, which the final catch wraps.
        TerminalConnection termConn = getTermConnByCall(provider, activeConnDeviceId, Integer.parseInt(heldCallId));

        // When the agent's terminal has a terminal connection in the held call, it is made the
        // transfer controller. Otherwise the provider uses its own default.
        if(termConn != null)
        {
            heldCall.setTransferController(termConn);
        }
        rmLog.debug("ICDJtapiCallControlChannel - directTransfer: Initiating direct transfer callId: " +
                heldCallId + " deviceId: " + activeConnDeviceId + " dialNumber: " +
                destination + " terminalConnection: " + termConn);
        // Blind transfer: the held call is sent to the dialed destination string with no consult
        // leg.
        heldCall.transfer(destination);
    }
    catch (MethodNotSupportedException e_MethodUnsupported)
    {
        rmLog.debug("ICDJtapiCallControlChannel - directTransfer: MethodNotSupportedException", getCCNExceptionDetails(e_MethodUnsupported));
        throw
                new ICDTelephonyException("ICDJtapiCallControlChannel - directTransfer: MethodNotSupportedException",
                        e_MethodUnsupported);
    }
    catch (ResourceUnavailableException e_ResUnavailable)
    {
        rmLog.debug("ICDJtapiCallControlChannel - directTransfer: ResourceUnavailableException", getCCNExceptionDetails(e_ResUnavailable));
        throw
                new ICDTelephonyException("ICDJtapiCallControlChannel -directTransfer:  ResourceUnavailableException",
                        e_ResUnavailable);
    }
    catch (InvalidArgumentException e_InvalidArg)
    {
        rmLog.debug("ICDJtapiCallControlChannel - directTransfer: InvalidArgumentException", getCCNExceptionDetails(e_InvalidArg));
        throw
                new ICDTelephonyException("ICDJtapiCallControlChannel - directTransfer : InvalidArgumentException",
                        e_InvalidArg);
    }
    catch (InvalidPartyException e_InvalidParty)
    {
        rmLog.debug("ICDJtapiCallControlChannel - directTransfer: InvalidPartyException", getCCNExceptionDetails(e_InvalidParty));
        throw
                new ICDTelephonyException("ICDJtapiCallControlChannel - directTransfer: InvalidPartyException",
                        e_InvalidParty);
    }
    catch (PrivilegeViolationException e_PrivViolation)
    {
        rmLog.debug("ICDJtapiCallControlChannel - directTransfer: PrivilegeViolationException", getCCNExceptionDetails(e_PrivViolation));
        throw
                new ICDTelephonyException("ICDJtapiCallControlChannel - directTransfer: PrivilegeViolationException",
                        e_PrivViolation);
    }
    catch (InvalidStateException e_InvalidState)
    {
        rmLog.debug("ICDJtapiCallControlChannel - directTransfer: InvalidStateException", getCCNExceptionDetails(e_InvalidState));
        throw
                new ICDTelephonyException("ICDJtapiCallControlChannel - directTransfer: InvalidStateException",
                        e_InvalidState);
    }
    catch (Exception e)
    {
        if (rmLog.isEnabled(DEBUG))
            rmLog.debug("ICDJtapiCallControlChannel - directTransfer: " + getCCNExceptionDetails(e));
        throw
                new ICDTelephonyException("ICDJtapiCallControlChannel <directTransfer>",
                        e);
    }
}

 /**
  * Rejects a null or empty held call id. The message names directTransfer, its only caller.
  */
 private void validateheldCallId(String heldCallId) throws ICDTelephonyException {
    if (heldCallId == null || heldCallId.isEmpty())
    {
        throw
                new ICDTelephonyException("ICDJtapiCallControlChannel - directTransfer: invalid null Held Call ID",
                        new IllegalArgumentException("invalid null Held Call ID"));
    }
}

 /**
  * Rejects a null or empty device id for directTransfer, in the same way.
  */
 private void validateActiveConnDeviceId(String activeConnDeviceId) throws ICDTelephonyException {
    if (activeConnDeviceId == null || activeConnDeviceId.isEmpty())
    {
        throw
                new ICDTelephonyException("ICDJtapiCallControlChannel - directTransfer : invalid null Active Connection device ID",
                        new IllegalArgumentException("invalid null Active Connection device ID"));
    }
}

  /**
   * @param heldCallId - the id of the held or consult call
   * placed earlier for this conference to succeed.
   */
  public static void conference(String activeCallId, String activeConnDeviceId, String heldCallId
  )
                                throws ICDTelephonyException
  {
    // Argument checks match transfer's, with conference in the messages.
    if (activeCallId == null || activeCallId.length() == 0)
    {
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (conference)",
                                    new IllegalArgumentException("invalid null Active Call ID"));
    }

    if (activeConnDeviceId == null || activeConnDeviceId.length() == 0)
    {
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (conference)",
                                    new IllegalArgumentException("invalid null Active Connection device ID"));
    }

    if (heldCallId == null || heldCallId.length() == 0)
    {
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (conference)",
                                    new IllegalArgumentException("invalid null Held Call ID"));
    }

    Provider provider = getProvider();

    if (provider == null)
    {
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (conference)",
                                    new IllegalArgumentException("invalid null JTAPI provider"));
    }

    try
    {
        // Both calls are looked up at the agent's address, as in transfer.
        CiscoCall heldCall = getCiscoCall(provider, activeConnDeviceId, heldCallId);
        CiscoCall activeCall = getCiscoCall(provider, activeConnDeviceId, activeCallId);
        
        // Unlike transfer, there is no consult-call branch: the held call always conferences the
        // active call in.
        heldCall.conference(activeCall);
    }
    catch (MethodNotSupportedException e_MethodUnsupported)
    {
      // The catch clauses here only wrap and rethrow; no provider error details are logged, unlike
      // the other operations.
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (conference)",
                                    e_MethodUnsupported);
    }
    catch (ResourceUnavailableException e_ResUnavailable)
    {
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (conference)",
                                    e_ResUnavailable);
    }
    catch (InvalidArgumentException e_InvalidArg)
    {
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (conference)",
              e_InvalidArg);
    }
    catch (PrivilegeViolationException e_PrivViolation)
    {
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (conference)",
                                    e_PrivViolation);
    }
    catch (InvalidStateException e_InvalidState)
    {
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (conference)",
                                    e_InvalidState);
    }
    catch (Exception e)
    {
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel <conference>",
                                    e);
    }
  }

  /**
   * Takes a held call back by unholding the agent's terminal connection in it. The provider
   * rejects the request if that terminal connection is not held.
   */
  @Override
  public void retrieve(String deviceId, String heldCallId)
                                   throws ICDTelephonyException
  {
    if((deviceId == null) || deviceId.length() == 0)
    {
      throw new ICDTelephonyException(88016,
                                      "ICDJtapiCallControlChannel (retrieve): invalid null deviceId");
    }

    if((heldCallId == null) || heldCallId.length() == 0)
    {
      throw new ICDTelephonyException(88012,
                                      "ICDJtapiCallControlChannel (retrieve): invalid held call id");
    }

    Provider provider = getProvider();
    if(provider == null)
    {
      throw new ICDTelephonyException(88014,
                                      "ICDJtapiCallControlChannel (retrieve) could not get provider object");
    }

    try
    {
      // A lookup by call id whatever the state is needed, because a state lookup for TALKING would
      // not find a held connection.
      CallControlTerminalConnection ctc = getCallControlTermConnByCallID(provider, deviceId, heldCallId);

      if (ctc == null)
      {
        throw new ICDTelephonyException(88017,
                                        "ICDJtapiCallControlChannel (retrieve): could not get TerminalConnection object");
      }
      // As in hold, the 88017 exception thrown above is caught by the final catch and wrapped
      // again.
      ctc.unhold();
    }
    catch (MethodNotSupportedException e_MethodUnsupported)
    {
      rmLog.debug("ICDJtapiCallControlChannel (retrieve)", getCCNExceptionDetails(e_MethodUnsupported));
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (retrieve)", e_MethodUnsupported);
    }
    catch (ResourceUnavailableException e_ResUnavailable)
    {
      rmLog.debug("ICDJtapiCallControlChannel (retrieve)", getCCNExceptionDetails(e_ResUnavailable));
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (retrieve)", e_ResUnavailable);
    }
    catch (PrivilegeViolationException e_PrivViolation)
    {
      rmLog.debug("ICDJtapiCallControlChannel (retrieve)", getCCNExceptionDetails(e_PrivViolation));
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (retrieve)", e_PrivViolation);
    }
    catch (InvalidStateException e_InvalidState)
    {
      rmLog.debug("ICDJtapiCallControlChannel (retrieve)", getCCNExceptionDetails(e_InvalidState));
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (retrieve)", e_InvalidState);
    }
    catch (Exception e)
    {
      if (rmLog.isEnabled(DEBUG))
      {
        rmLog.debug("ICDJtapiCallControlChannel (retrieve): retrieve request failed" +
                    getCCNExceptionDetails(e));
      }
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (retrieve)", e);
    }
  }

  /**
   * Plays DTMF digits into the agent's terminal connection of the call connCallId. The digits are
   * checked for allowed characters before the provider is touched.
   */
  @Override
  public void sendDTMFSignal(String deviceId, String dtmfDigits, int connCallId)
                                        throws ICDTelephonyException
  {
    if (deviceId == null || deviceId.length() == 0)
    {
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (sendDTMFSignal)",
                                    new IllegalArgumentException("invalid null device ID"));
    }

    if (dtmfDigits == null || dtmfDigits.length() == 0)
    {
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (sendDTMFSignal)",
                                    new IllegalArgumentException("invalid null DTMF digits"));
    }
    else if (dtmfStringContainsInvalidCharacter(dtmfDigits))
    {
      // Example: "12*#" passes and "12A" is rejected here.
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (sendDTMFSignal)",
          new IllegalArgumentException("invalid DTMF digits String -- contains invalid charactor"));
    }

    Provider provider = getProvider();

    if (provider == null)
    {
      throw
      new ICDTelephonyException("ICDJtapiCallControlChannel (sendDTMFSignal)",
          new IllegalArgumentException("invalid null JTAPI provider"));
    }

    try
    {
      // The terminal connection is found by call id regardless of state. If it is not a
      // MediaTerminalConnection, the cast raises ClassCastException, which the final catch wraps.
      MediaTerminalConnection mtc= (MediaTerminalConnection)getTermConnByCall(provider, deviceId, connCallId);

      if (mtc == null)
      {
        if (rmLog.isEnabled(DEBUG))
          rmLog.debug("ICDJtapiCallControlChannel (sendDTMFSignal): MediaTerminalConnection is null.");
        throw
            new ICDTelephonyException("ICDJtapiCallControlChannel (sendDTMFSignal): MediaTerminalConnection is null");
      }

      // generateDtmf sends the whole digit string in one request.
      mtc.generateDtmf(dtmfDigits);
    }
    catch (MethodNotSupportedException e_MethodUnsupported)
    {
      rmLog.debug("ICDJtapiCallControlChannel (sendDTMFSignal)", getCCNExceptionDetails(e_MethodUnsupported));
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (sendDTMFSignal)", e_MethodUnsupported);
    }
    catch (ResourceUnavailableException e_ResUnavailable)
    {
      rmLog.debug("ICDJtapiCallControlChannel (sendDTMFSignal)", getCCNExceptionDetails(e_ResUnavailable));
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (sendDTMFSignal)", e_ResUnavailable);
    }
    catch (InvalidStateException e_InvalidState)
    {
      rmLog.debug("ICDJtapiCallControlChannel (sendDTMFSignal)", getCCNExceptionDetails(e_InvalidState));
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (sendDTMFSignal)", e_InvalidState);
    }
    catch (Exception e)
    {
      if (rmLog.isEnabled(DEBUG))
      {
        rmLog.debug("ICDJtapiCallControlChannel (sendDTMFSignal): sendDTMFSignal request failed" +
            getCCNExceptionDetails(e));
      }
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (sendDTMFSignal)", e);
    }
  }


  /**
   * Returns true if the dtmfString contains an invalid character otherwise false (private, called from sendDTMFSignal).
   */
  private boolean dtmfStringContainsInvalidCharacter(String dtmfString)
  {
    // An empty string passes this check, but sendDTMFSignal rejects empty strings before calling
    // it.
    for (int i = 0; i < dtmfString.length(); i++)
    {
      // Character.isDigit also accepts non-ASCII Unicode decimal digits, so only letters, spaces
      // and punctuation other than * and # are refused.
      if (!(Character.isDigit(dtmfString.charAt(i)) || (dtmfString.charAt(i) == '*') || (dtmfString.charAt(i) == '#')))
        return true;
    }
    return false;
  }


  /**
   * <DL>
   *   <DD>
   *   <B>DESCRIPTION:</B>
   *   Returns a snapshot of the devices and states of a particular call.
   *
   *   <DD>
   *   <B>HOW IT WORKS:</B>
   *   The call object is looked up by callId in the jtapiProvider object. For each connection of the call
   *   the address name is added to strDevices and the call control state of the device's terminal connection
   *   for this call is added to intStates. If the address or the terminal connection cannot be found,
   *   the UNKNOWN state is added instead.
   *
   *   @param - callId  A String that represents the callID of the call that is to be snapshotted.
   *   @param - strDevices - An ArrayList that is populated with the device names.
   *   @param - intStates - An ArrayList that is populated with the state of each of the devices in the strDevices array.
   *   @return The return value is the number of connections of the call.
   *   @throws ICDTelephonyException  if the callId is invalid, there is no JTAPI provider or the call is not found.
   *</DL>
   */

  public static int snapshotCall(String callId, ArrayList strDevices,
                   ArrayList intStates)
    throws ICDTelephonyException
  {
    // The checks happen before any list is changed, so an invalid call id leaves both lists as
    // they were.
    if (callId == null || callId.length() == 0)
    {
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (snapshotCall)",
                                    new IllegalArgumentException("invalid callId"));
    }

    Provider jtapiProvider = getProvider();

    if (jtapiProvider == null)
    {
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (snapshotCall)",
                                    new IllegalArgumentException("invalid null JTAPI provider"));
    }

    CiscoCall callObj = null;
    try
    {
        // Any failure during the provider-wide search is treated as call not found, leading to
        // error 88029 below.
        callObj = getCiscoCall(jtapiProvider, callId);
    }
    catch (Exception e)
    {
        callObj = null;
    }
    if (callObj == null)
    {
      throw
      new ICDTelephonyException(88029,
                                "ICDJtapiCallControlChannel (snapshotCall) callid is not available in RMCM Jtapi provider");
    }
    int numConnections = 0;
    // Connections are reported in the provider's order. That order decides the index pairing of
    // strDevices and intStates.
    Connection conns[] = callObj.getConnections();

    if (conns==null || conns.length == 0)
      numConnections = 0;
    else
      numConnections = conns.length;

    Address addr = null;
    // Each connection adds exactly one entry to each list, so both lists grow by numConnections.
    // The lists are appended to, not cleared, so callers pass empty lists to keep indices aligned
    // with this call.
    for(int i = 0; i < numConnections; i++)
    {
      try
      {
          // An address lookup that throws is treated like a missing address.
          addr = conns[i].getAddress();
      }
      catch(Exception e1)
      {
          addr = null;
      }

      if(addr != null)
      {
        // Populate the strDevices array with the names
        strDevices.add(addr.getName());

        CallControlTerminalConnection ctc;
        try
        {
            // The state is read from the device's active agent terminal by call id. For a party
            // that is not a registered agent extension, the agent lookup fails, and the catch
            // below records UNKNOWN.
            ctc = getCallControlTermConnByCallID(jtapiProvider, addr.getName(), callId);
        }
        catch (Exception e)
        {
            // Only logged at DEBUG; the snapshot continues with the next connection.
            if (rmLog.isEnabled(DEBUG)) {
                rmLog.debug("Exception in ICDJtapiCallControlChannel (snapshotCall) :" + e.getMessage(), e);
            }
            ctc = null;
        }
        if(ctc != null)
        {
          // The call-control state of the terminal connection, such as TALKING or HELD, not the
          // core JTAPI state that getStateOfCallAtExtension reports. Example: a call with the
          // agent talking and one external party gives states TALKING and UNKNOWN with a return
          // value of 2.
          intStates.add(Integer.valueOf(ctc.getCallControlState()));
        }
        else
          intStates.add(Integer.valueOf(CallControlTerminalConnection.UNKNOWN));
      }
      else
      {
        // Placeholder name for a connection without an address; getCallControlTermConnByCallID
        // rejects this name.
        strDevices.add(new String("Unknown"));
        intStates.add(Integer.valueOf(CallControlTerminalConnection.UNKNOWN));
      }
    }
    // Equals the number of entries just added to each list, 0 when the call has no connections.
    return numConnections;
  }


  /**
   * Removes the wrapped call from the provider, for calls that were created and will not be used.
   * Only InvalidStateException is wrapped; the null-provider message names getICDCall.
   */
  public static void deleteICDCall(ICDCall icdCall) throws ICDTelephonyException
  {
    Provider provider = getProvider();

    if (provider == null)
    {
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (getICDCall)",
              new IllegalArgumentException("invalid null JTAPI provider"));
    }

    // The extension provider type is needed here because deleteCall is not part of the core
    // Provider interface.
    try {
      ((CiscoProvider)provider).deleteCall((Call)icdCall.getCall());
    }
    catch (InvalidStateException e_invalidState)
    {
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (deleteICDCall)", e_invalidState);
    }
  }

  // Hands a call that was created but not put to use back to the provider; a failure is only logged.
  private static void deleteICDCallQuietly(ICDCall icdCall)
  {
    // Lets monitor clean up its new call while still throwing its own, more specific error instead
    // of a deletion failure.
    try
    {
      deleteICDCall(icdCall);
    }
    catch (ICDTelephonyException e)
    {
      rmLog.debug("ICDJtapiCallControlChannel (deleteICDCallQuietly): deleteICDCall failed", e);
    }
  }

  private static String getCCNExceptionDetails(Exception e)
  {
    // Format is name=0xhex::description; for example, error code 255 appears as 0xff. Any other
    // exception type gives an empty string, so log lines then show only their prefix.
    return (e instanceof CiscoJtapiException) ?
           ((CiscoJtapiException)e).getErrorName()+"=0x"+Integer.toHexString(((CiscoJtapiException)e).getErrorCode())+"::"+((CiscoJtapiException)e).getErrorDescription()
           : "";
  }


  @Override
  public String toString()
  {
    int contactId = 0;
    Contact ct = getContact();
    if (ct != null)
      contactId = ct.getId();
    // Example: with no contact bound the result is "ICD JTAPI Call Control Channel,contact:0".
    return TYPE + "," + "contact:" + contactId;
  }


  public void sendDTMFToThirdParty(int dtmf)
  {
    // Sending DTMF to participants other than the agent is not supported.
  }

  /**
   * 
   * @param deviceID
   * @param connectCallId
   * @return  the TerminalConnection state of the call at the given extension
   */
  public int getStateOfCallAtExtension(String deviceID, int connectCallId)
  {
    // Never throws: a missing provider or terminal connection gives UNKNOWN.
    Provider p = getProvider();
    rmLog.debug(XDEBUG,"getStateOfCallAtExtension with params deviceID = " +deviceID + "\t connectCallId"
                +connectCallId);
    // Matches only on call id at the agent's active terminal; the connection's own address is not
    // compared.
    TerminalConnection tc = (p != null) ? getTermConnByCall(p,deviceID,connectCallId) : null;
    // getState is the core TerminalConnection state such as ACTIVE or RINGING, not the
    // call-control state that snapshotCall reports.
    int ret=(tc != null) ? tc.getState() : TerminalConnection.UNKNOWN;
    rmLog.debug(XDEBUG,"getStateOfCallAtExtension  returing  "
            +ret);
    return ret;
  }
  /**
   * <DL>
   * <DD><B>DESCRIPTION:</B>
   * Monitors the agent's active call from the supervisor's device using BiB.
   * Returns callId of the monitor call Leg
   * </DL>
   */
  public static int monitor(String supervisorConnectionDeviceID,
                            String agentExtension)
                          throws ICDTelephonyException
  {
    // -1 means the first TALKING call found on the agent's active terminal is monitored.
    return (monitor(supervisorConnectionDeviceID,agentExtension,-1));
  } //monitor

  /**
   * Sets up a built-in-bridge monitor call from the supervisor's device into the agent's talking
   * call and returns the id of the new call. The new call is created first, so every later failure
   * deletes it before throwing, leaving no spare call at the provider.
   */
  public static int monitor(String supervisorConnectionDeviceID,
                            String agentExtension, int origCallId)
                          throws ICDTelephonyException
  {
    //Get JTAPI Provider
    Provider provider = getProvider();
    if (provider == null)
    {
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (monitor)",
                                      new IllegalArgumentException("invalid null JTAPI provider"));
    }

    // Obtained from the superclass factory and cast to the JTAPI extension call type, which
    // startMonitor requires.
    ICDCall icdCall = ICDCallControlChannel.createICDCall(); //Create a Blank Call
    com.cisco.jtapi.extensions.CiscoCall call = null;
    call = (CiscoCall) icdCall.getCall();

    // A null call has nothing to delete, so the method throws straight away.
    if (call == null)
    {
      rmLog.debug("ICDJtapiCallControlChannel (monitor): Invalid ICD Call - null");
      throw
          new ICDTelephonyException("ICDJtapiCallControlChannel (monitor): Invalid Call");
    }

    //Agent connection to be monitored
    TerminalConnection agentTerminalConnection = getTermConnByState(provider,agentExtension,
                                                                    CallControlTerminalConnection.TALKING, origCallId);

    // With origCallId -1, any talking call counts; otherwise the agent must be talking on that
    // exact call.
    if (agentTerminalConnection == null)
    {
      deleteICDCallQuietly(icdCall);
      throw new ICDTelephonyException(-1932787471,
                                      "ICDJtapiCallControlChannel (monitor)",
                                      new IllegalArgumentException("Agent does not have active ICD call."));
    }

    // When the agent has no active terminal, the bridge check is skipped and the monitor request
    // still goes ahead.
    CiscoTerminal agentTerminal = (CiscoTerminal) getTerminal(provider, agentExtension);
    if (agentTerminal != null)
    {
      try
      {
        // Monitoring goes through the agent phone's built-in bridge. If it is disabled, the
        // request is refused with 88046 before the provider is asked.
        if (!agentTerminal.isBuiltInBridgeEnabled())
        {
          deleteICDCallQuietly(icdCall);
          // This exception is not one of the types caught below, so it reaches the caller
          // unchanged after the new call is deleted.
          throw new ICDTelephonyException(88046,
                                          "ICDJtapiCallControlChannel (monitor): Agent Phone has no BiB Configured.");
        }
      }
      catch (InvalidStateException e)
      {
        deleteICDCallQuietly(icdCall);
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (monitor)", e);
      }
      catch (MethodNotSupportedException e)
      {
        deleteICDCallQuietly(icdCall);
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (monitor)", e);
      }
    }

    try
    {
      //Start Monitor
      rmLog.log("Initiating silemt monitor request to JTAPI server...");
      // The supervisor terminal and address are resolved through the same agent lookups, so the
      // supervisor device must also be a registered agent extension with an active terminal.
      call.startMonitor(getTerminal(provider, supervisorConnectionDeviceID),
                        getAddress(provider, supervisorConnectionDeviceID),
                        agentTerminalConnection,
                        1,
                        3);
      // The returned id is the new monitor call's id, not the agent's call id.
      CallContactID callId = new com.cisco.wf.subsystems.rmcm.CallContactID(icdCall.getCallId());

      rmLog.log("Monitored call id ="+callId.intValue());
      return callId.intValue();
    }
    catch (Exception e)
    {
      // Any failure to start the monitor, including lookup errors on the supervisor side, deletes
      // the new call before rethrowing.
      rmLog.debug("ICDJtapiCallControlChannel (monitor)", getCCNExceptionDetails(e));
      deleteICDCallQuietly(icdCall);
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (monitor)", e);
    }
  }

  /**
   * Starts recording on the agent's first TALKING terminal connection on any call.
   * playToneDirection is passed to the provider unchanged.
   */
  public static void startRecording(String agentConnectionDeviceID, int playToneDirection)
                    throws ICDTelephonyException
  {
    //Get JTAPI Provider
    Provider provider = getProvider();
    if (provider == null)
    {
      throw new ICDTelephonyException("ICDJtapiCallControlChannel (record)",
                                      new IllegalArgumentException("invalid null JTAPI provider"));
    }

    // No call id is given, so with several talking connections only the first in terminal order is
    // recorded.
    TerminalConnection termConn = getTermConnByState(provider,
                                                     agentConnectionDeviceID,
                                                     CallControlTerminalConnection.TALKING);

    // Raised outside the try, so it reaches the caller with code 88017 and is not wrapped again.
    if (termConn == null)
    {
      throw new ICDTelephonyException(88017,
                                      "ICDJtapiCallControlChannel (record)",
                                      new IllegalArgumentException(
          "Could not get Terminal Connection. Invalid device. or agent line is not in talking state"));
    }
    try
    {
      //Start Recording
      rmLog.debug("Initiating Recording START request to JTAPI server...");

      ((CiscoTerminalConnection)termConn).startRecording(playToneDirection);
    }
    catch (Exception e)
    {
      rmLog.debug("ICDJtapiCallControlChannel (record)", getCCNExceptionDetails(e));
        throw new ICDTelephonyException("ICDJtapiCallControlChannel (record)", e);
    }
  } //Record

  /**
   * Lists the connection id of each party on the call found anywhere at the provider, in provider
   * connection order. Example: a call with two parties gives two ids. An unknown call id gives an
   * empty list instead of an exception.
   */
  public static List<Integer> getCallLegIDs(String callID) throws Exception
  {
    CiscoCall call = getCiscoCall(getProvider(), callID);
    List<Integer> callLegIDs = new ArrayList<>();
    // Not found is reported as an empty list, so callers cannot tell an unknown call apart from
    // one without connections.
    if (call == null)
    {
        return callLegIDs;
    }
    Connection[] connections = call.getConnections();
    for (int i=0; connections != null && i < connections.length; i++)
    {
        CiscoConnection connection = (CiscoConnection) connections[i];
        // The connection id comes from the JTAPI extension connection type; the cast requires the
        // provider to supply that type.
        callLegIDs.add(connection.getConnectionID().intValue());
    }
    return callLegIDs;
  }

  /**
   * Reports 0 without setting up any transfer; no argument is used.
   */
  public int bridgeTransfer(String dest, Playable destprompt, long timeout,
                            long maxTransferTime, TransferEventListener ta, int criteria,
                            Map<String, String> attributes) throws ApplicationException
  {
    return 0;
  }

  /**
   * Reports 0 without acting on the event or the utterance.
   */
  public int disconnectBridgeTransfer(TransferEvent event, String utterance) throws ApplicationException
  {
    return 0;
  }
}
