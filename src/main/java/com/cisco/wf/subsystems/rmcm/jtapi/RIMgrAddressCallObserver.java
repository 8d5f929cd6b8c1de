package com.cisco.wf.subsystems.rmcm.jtapi;

import com.cisco.channel.DuplicateChannelException;
import com.cisco.contact.ContactInactiveException;
import com.cisco.contact.IllegalContactStateException;
import com.cisco.crs.jtapi.JTAPICallContact;
import com.cisco.jtapi.InvalidStateExceptionImpl;
import com.cisco.jtapi.extensions.CiscoAddrInServiceEv;
import com.cisco.jtapi.extensions.CiscoAddrOutOfServiceEv;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoAddressObserver;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoCallChangedEv;
import com.cisco.jtapi.extensions.CiscoCallCtlConnOfferedEv;
import com.cisco.jtapi.extensions.CiscoCallEv;
import com.cisco.jtapi.extensions.CiscoCallFeatureCancelledEv;
import com.cisco.jtapi.extensions.CiscoCallID;
import com.cisco.jtapi.extensions.CiscoConferenceEndEv;
import com.cisco.jtapi.extensions.CiscoConferenceStartEv;
import com.cisco.jtapi.extensions.CiscoConnection;
import com.cisco.jtapi.extensions.CiscoConsultCall;
import com.cisco.jtapi.extensions.CiscoProvider;
import com.cisco.jtapi.extensions.CiscoRTPInputProperties;
import com.cisco.jtapi.extensions.CiscoRTPInputStartedEv;
import com.cisco.jtapi.extensions.CiscoRTPInputStoppedEv;
import com.cisco.jtapi.extensions.CiscoRTPOutputProperties;
import com.cisco.jtapi.extensions.CiscoRTPOutputStartedEv;
import com.cisco.jtapi.extensions.CiscoRTPOutputStoppedEv;
import com.cisco.jtapi.extensions.CiscoTerminal;
import com.cisco.jtapi.extensions.CiscoTerminalConnection;
import com.cisco.jtapi.extensions.CiscoTerminalObserver;
import com.cisco.jtapi.extensions.CiscoTransferEndEv;
import com.cisco.jtapi.extensions.CiscoTransferStartEv;
import com.cisco.log.LogLevels;
import com.cisco.session.IllegalSessionStateException;
import com.cisco.session.Session;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.admin.util.AutoAnswerType;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.AgentCallContact;
import com.cisco.wf.subsystems.rmcm.AgentIdRNATimeOUT;
import com.cisco.wf.subsystems.rmcm.AgentOutboundContactKey;
import com.cisco.wf.subsystems.rmcm.AgentRNATimerThread;
import com.cisco.wf.subsystems.rmcm.AgentTeam;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.CallContactID;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.ContactInfo;
import com.cisco.wf.subsystems.rmcm.ContactMgr;
import com.cisco.wf.subsystems.rmcm.GenericAgentCallContact;
import com.cisco.wf.subsystems.rmcm.ICDChannel;
import com.cisco.wf.subsystems.rmcm.ICDContactAdapter;
import com.cisco.wf.subsystems.rmcm.OutboundConfigListener;
import com.cisco.wf.subsystems.rmcm.RIMgr;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.RmCmCallControlObserver;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.SIPOutboundDialingListData;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;
import com.cisco.wf.subsystems.rmcm.msgs.AgentOutboundResourceRingingMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFirePartyDisconnectedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.DeviceInServiceMsg;
import com.cisco.wf.subsystems.rmcm.msgs.DeviceOutOfServiceMsg;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundSessionEstablishedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundSessionOfferedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RTPMsgProperties;
import com.cisco.wf.subsystems.rmcm.msgs.SessionActiveMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionAnsweredMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionChangedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionConferenceEndMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionConferencedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionFailedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionFeatureCancelledMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionHeldMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionInitiatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionInvalidMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionOfferedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionRTPStartedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionRTPStoppedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionTalkingMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionTerminatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionTransferEndMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionTransferredMsg;
import com.google.common.base.Optional;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.Connection;
import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidStateException;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.PlatformException;
import javax.telephony.PrivilegeViolationException;
import javax.telephony.Provider;
import javax.telephony.ResourceUnavailableException;
import javax.telephony.Terminal;
import javax.telephony.TerminalConnection;
import javax.telephony.callcontrol.CallControlCall;
import javax.telephony.callcontrol.CallControlCallObserver;
import javax.telephony.callcontrol.CallControlTerminalConnection;
import javax.telephony.callcontrol.events.CallCtlCallEv;
import javax.telephony.callcontrol.events.CallCtlConnDisconnectedEv;
import javax.telephony.callcontrol.events.CallCtlConnEstablishedEv;
import javax.telephony.callcontrol.events.CallCtlConnFailedEv;
import javax.telephony.callcontrol.events.CallCtlEv;
import javax.telephony.callcontrol.events.CallCtlTermConnDroppedEv;
import javax.telephony.callcontrol.events.CallCtlTermConnTalkingEv;
import javax.telephony.events.AddrEv;
import javax.telephony.events.CallEv;
import javax.telephony.events.ConnInProgressEv;
import javax.telephony.events.TermConnEv;
import javax.telephony.events.TermEv;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * One instance is registered as call, address and terminal observer, so call-control, address and
 * terminal events for the same extensions all reach the methods below and share the riMgr, rsrcMgr
 * and rmMsgQ handed to the superclass. Nothing is kept per call: each event is resolved afresh
 * through RIMgr, RsrcMgr and ContactMgr lookups, and the only state declared here is the static
 * constant and the static list of transferred contact IDs.
 */
public class RIMgrAddressCallObserver extends RmCmCallControlObserver implements CallControlCallObserver, CiscoAddressObserver, CiscoTerminalObserver {

   /**
    * Feature reason that marks announcement-related events. processTermConnActiveEv and
    * processCallCtlConnInitiatedEv drop events that carry it, but only when JtapiRIMgr reports
    * persistent-connection support; otherwise such events are processed like any other.
    */
   private static final int ANNOUNCEMENTEVENTS_FEATUREREASON = 50;
   /**
    * ICD contact ID strings recorded by processNullController for scenario 2, where the original
    * call has no RmCm contact. processCiscoTransferEndEv looks up the transferred call's ID string
    * here, removes a match and fires the transfer CTI event for it. The list is static, so every
    * observer instance shares it, and 10 is only its starting capacity.
    */
   private static final List<String> extCallerXfferedInboundCall = new ArrayList<String>(10);

   /**
    * Holds no state of its own; the three collaborators go to the superclass, and the methods
    * below reach them as riMgr, rsrcMgr and rmMsgQ.
    */
   public RIMgrAddressCallObserver(RIMgr riMgr, RsrcMgr rsrcMgr, MsgQ rmMsgQ) {
      super(riMgr, rsrcMgr, rmMsgQ);
   }

   /**
    * Entry point for a batch of call events. With XDEBUG on it first builds one trace string
    * naming each event by ID, with the call ID appended when the call is a CiscoCall, and then
    * hands the whole array to callChangedEventLoop. Errors and runtime exceptions are rethrown
    * (most of them after logging), while any other Throwable is logged and swallowed so the
    * callback returns normally.
    */
   public void callChangedEvent(CallEv[] eventList) {
      try { // For catching all unhandled exceptions
         if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("RIMgrAddressCallObserver.callChangedEvent():");
            for (int i = 0; i < eventList.length; i++) {
               // The switch only picks the label for the trace; an unlisted ID is written as
               // "Unknown event" followed by its number, so no event is left out of the trace.
               switch (eventList[i].getID()) {
                  // CallEvents
                  case 102:
                     traceStr.append("\nCallInvalidEv ");
                     break;
                  // TermConnEvents
                  case 115:
                     traceStr.append("\nTermConnActiveEv ");
                     break;
                  case 118:
                     traceStr.append("\nTermConnPassiveEv ");
                     break;
                  case 205:
                     traceStr.append("\nCallCtlConnDisconnectedEv");
                     break;
                  case 206:
                     traceStr.append("\nCallCtlConnEstablishedEv ");
                     break;
                  case 207:
                     traceStr.append("\nCallCtlConnFailedEv ");
                     break;
                  case 208:
                     traceStr.append("\nCallCtlConnInitiatedEv ");
                     break;
                  case 211:
                     // Unlike the other cases, the offered event is logged at once on its own line
                     // with its cause instead of being appended, so in the combined trace its call
                     // ID follows the previous event's text with no label in front of it.
                     rmLog.debug("\nCiscoCallCtlConnOfferedEv received eventcause: " + eventList[i].getCause());
                     break;
                  case 214:
                     traceStr.append("\nCallCtlTermConnBridgedEv ");
                     break;
                  case 215:
                     traceStr.append("\nCallCtlTermConnDroppedEv ");
                     break;
                  case 216:
                     traceStr.append("\nCallCtlTermConnHeldEv ");
                     break;
                  case 217:
                     traceStr.append("\nCallCtlTermConnInUseEv ");
                     break;
                  case 218:
                     traceStr.append("\nCallCtlTermConnRingingEv ");
                     break;
                  case 219:
                     traceStr.append("\nCallCtlTermConnTalkingEv ");
                     break;
                  // Jtapi events
                  case 1073754115:
                     traceStr.append("\nCiscoConferenceStartEv ");
                     break;
                  case 1073754117:
                     traceStr.append("\nCiscoTransferEndEv ");
                     break;
                  case 1073754118:
                     traceStr.append("\nCiscoTransferStartEv ");
                     break;
                  case 1073754120:
                     traceStr.append("\nCiscoCallChangedEv ");
                     break;
                  case 1073754130:
                     traceStr.append("\nCiscoCallFeatureCancelledEv ");
                     break;
                  case 1073762308:
                     traceStr.append("\nCiscoTermConnRecordingStartEv ");
                     break;
                  case 1073762309:
                     traceStr.append("\nCiscoTermConnRecordingEndEv");
                     break;
                  case 1073762310:
                     traceStr.append("\nCiscoTermConnMonitoringStartEv ");
                     break;
                  case 1073762311:
                     traceStr.append("\nCiscoTermConnMonitoringEndEv ");
                     break;
                  case 1073762312:
                     traceStr.append("\nCiscoTermConnRecordingTargetInfoEv");
                     break;
                  case 1073762314:
                     traceStr.append("\nCiscoTermConnMonitorTargetInfoEv");
                     break;
                  default:
                     traceStr.append("\nUnknown event. eventID:" + eventList[i].getID() + ":");
                     break;
               }

               // Get the call ID
               Call call = eventList[i].getCall();
               // Only CiscoCall instances supply a call ID here; for any other call type the label
               // is written with nothing after it.
               if (call instanceof CiscoCall) {
                  CiscoCall ciscoCall = (CiscoCall)call;
                  traceStr.append(ciscoCall.getCallID().toString());
               }
            }
            rmLog.debug(XDEBUG, traceStr.toString());
         }

         // All event processing happens in this call; the code around it is tracing and exception
         // handling.
         callChangedEventLoop(eventList);

         if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Exiting callChangedEvent");
            rmLog.debug(XDEBUG, traceStr.toString());
         }

      } catch (OutOfMemoryError err) {
         // OutOfMemoryError, StackOverflowError and ThreadDeath are rethrown at once with no log
         // entry, unlike the other Errors below.
         throw err;
      } catch (StackOverflowError err) {
         throw err;
      } catch (ThreadDeath err) {
         throw err;
      } catch (Error err) {
         // Other Errors and, below, runtime exceptions are logged with the module info and then
         // rethrown. Because callChangedEventLoop also rethrows these for each event, one such
         // failure stops the rest of the batch from being processed.
         rmLog.log("CAUGHT_EXCEPTION",
                   new Object[]{RsrcMgr.getModuleInfo(), err});
         throw err;
      } catch (RuntimeException runtime) {
         rmLog.log("CAUGHT_EXCEPTION",
                   new Object[]{RsrcMgr.getModuleInfo(), runtime});
         throw runtime;
      } catch (Throwable th) {
         // Checked throwables end here: they are logged and not rethrown, so the observer callback
         // completes normally.
         rmLog.log("CAUGHT_EXCEPTION",
                   new Object[]{RsrcMgr.getModuleInfo(), th});
      }

   } // end of callChangedEvent

   /**
    * Handles address in-service and out-of-service events one at a time. Each event's address is
    * mapped to a resource ID, null when no resource owns it, and the agent's active terminal is
    * fetched. Device messages are posted only when the event's terminal is that active terminal.
    * With agent device selection on, the address-to-terminal map in JtapiRIMgr is kept in step
    * with these events, and event ID 100 removes the address from every terminal it reports.
    */
   public void addressChangedEvent(AddrEv[] eventList) {

      // Read once per batch, so every event in this array sees the same setting.
      boolean isAgentDeviceSelectionEnabled = SubsystemRmCm.isAgentDeviceSelectionEnabled();

      for (int i = 0; i < eventList.length; i++) {
         String evAddr = eventList[i].getAddress().getName();
         String resID = riMgr.getResID(evAddr);

         Terminal[] terminals = eventList[i].getAddress().getTerminals();

         // Empty when no active terminal is known for resID; isDeviceServiceMsgBeFired then
         // returns false and no device message is posted for this event.
         Optional<String> activeTerminal = riMgr.getTerminal(resID);

         // Stays 0 for in-service events and for any out-of-service cause the switch below does
         // not list.
         int ADReason = 0; // default constant
         // Set values for logging.
         if (rmLog.isEnabled(XDEBUG4)) {
            rmLog.debug("RIMgrAddressCallObserver.addressChangedEvent(): event idx: " + i + " resID: " +
                        (resID == null ? "null" : resID) + " event id: " +
                        eventList[i].getID() + " event addr: " + evAddr +
                        " cause: " + eventList[i].getCause() + " event:" + eventList[i] + " size of the terminal array:" + terminals.length);

            for (Terminal term : terminals) {
               rmLog.debug(String.format("RIMgrAddressCallObserver.addressChangedEvent() terminal {%s} associated with address {%s}", term.getName(), evAddr));
            }

         }

         // Event IDs are compared as ints, and the cast that follows relies on the ID belonging to
         // the event type named in the inline note.
         if (eventList[i].getID() == 1073750018) { // CiscoAddrInServiceEv
            CiscoAddrInServiceEv addrInServiceEv = (CiscoAddrInServiceEv)eventList[i];
            CiscoTerminal eventTerminal = addrInServiceEv.getTerminal();

            rmLog.debug("The terminal in service is: " + eventTerminal.getName());

            if (isAgentDeviceSelectionEnabled) {
               ((JtapiRIMgr)RIMgr.instance()).addAddressToTerminal(eventTerminal.getType(), eventTerminal.getName(), eventTerminal.getTypeName(), evAddr);
            }

            // resID is tested first, so no message is built for an address with no resource.
            // Example: active terminal T1 and an in-service event from T2 on the same extension
            // post no DeviceInServiceMsg, although the terminal map above is still updated.
            if (resID != null && isDeviceServiceMsgBeFired(evAddr, eventTerminal.getName(), activeTerminal)) { // received extension should be active within agent
               rmMsgQ.post(new DeviceInServiceMsg(resID, ADReason));
            }

         } else if (eventList[i].getID() == 1073750019) { // CiscoAddrOutOfServiceEv
            CiscoAddrOutOfServiceEv addrOutOfServiceEv = (CiscoAddrOutOfServiceEv)eventList[i];
            CiscoTerminal eventTerminal = addrOutOfServiceEv.getTerminal();

            // Removal from the terminal map happens whether or not the address maps to a resource.
            if (isAgentDeviceSelectionEnabled) {
               ((JtapiRIMgr)RIMgr.instance()).deleteAddressFromTerminal(eventTerminal.getName(), evAddr);
            }

            if (resID != null) {
               // Translates the out-of-service cause into the reason code carried by
               // DeviceOutOfServiceMsg. Example: cause 1004 gives ADReason 3 and cause 100 gives
               // 9, while an unlisted cause such as 1010 falls to the default 0.
               int evCause = eventList[i].getCause();
               // Map the JTAPI cause to the out-of-service reason.
               switch (evCause) {

                  case 100:
                     ADReason = 9;
                     break;

                  case 1001:
                     ADReason = 1;
                     break;

                  case 1002:
                     ADReason = 6;
                     break;

                  case 1003:
                     ADReason = 5;
                     break;

                  case 1004:
                     ADReason = 3;
                     break;

                  case 1005:
                     ADReason = 4;
                     break;

                  case 1006:
                     ADReason = 7;
                     break;

                  case 1007:
                     ADReason = 2;
                     break;

                  case 1008:
                     ADReason = 10;
                     break;

                  case 1009:
                     ADReason = 11;
                     break;

                  default:
                     ADReason = 0; // default constant
                     break;
               }

               // Only the message depends on the active terminal. The two clean-up calls below run
               // for every out-of-service event whose address maps to a resource, even when the
               // event comes from a terminal that is not the agent's active one.
               if (isDeviceServiceMsgBeFired(evAddr, eventTerminal.getName(), activeTerminal)) { // received extension should be active within agent
                  rmMsgQ.post(new DeviceOutOfServiceMsg(resID, ADReason));
               }

               RsrcMgr.clearSilentMonitoringFlag(evAddr);
               RsrcMgr.clearRecordingStatusAndLicense(evAddr);
            }
         } else if (isAgentDeviceSelectionEnabled && eventList[i].getID() == 100) {
            ((JtapiRIMgr)RIMgr.instance()).deleteAddressFromTerminals(terminals, evAddr);
         }

      }

   }

   /**
    * @return true if the event terminal is the agent's active terminal and evAddr is an IPCC extension.
    */
   private boolean isDeviceServiceMsgBeFired(String evAddr, String eventTerminal, Optional<String> agentActiveTerminal) {
      if(rmLog.isEnabled(XDEBUG)){
         rmLog.debug("isDeviceServiceMsgBeFired isIPCCExtn: " + riMgr.isIPCCExtn(evAddr) +
                  " eventTerminal: " + eventTerminal + " agentActiveTerminal: " + agentActiveTerminal);
      }

      // The checks run left to right, so Optional.get is reached only when a terminal is present.
      // Example: active terminal T1 and event terminal T1 on an extension riMgr.isIPCCExtn accepts
      // give true; event terminal T2, an absent Optional or a rejected extension give false.
      return agentActiveTerminal.isPresent() && StringUtils.equals(eventTerminal, agentActiveTerminal.get()) && riMgr.isIPCCExtn(evAddr);
   }

   /**
    * Turns terminal RTP start and stop events into session RTP messages for a logged-in resource
    * whose extension is on the terminal. Input and output starts both post SessionRTPStartedMsg,
    * and both stops post SessionRTPStoppedMsg; the direction inside the RTPMsgProperties (0 input,
    * 1 output) tells them apart. Every message carries a fresh dummy contact.
    */
   public void terminalChangedEvent(TermEv[] eventList) {
      // One timestamp is shared by every message posted from this batch.
      Date date = new Date();
      RmCmCallControlObserver.CallData cd = null;

      for (int i = 0; i < eventList.length; i++) {
         Terminal terminal = eventList[i].getTerminal();
         Address[] addresses = terminal.getAddresses();
         String evAddr = null;
         String resID = null;

         // A terminal with no addresses cannot be tied to a resource, so its event is skipped.
         if ( addresses == null || addresses.length < 1) {
            if ( rmLog.isEnabled(DEBUG) ) {
               StringBuffer traceStr = new StringBuffer("RIMgrAddressCallObserver:terminalChangedEvent: terminal.getAddresses() returns null. ");
               rmLog.debug(traceStr.toString());
            }
            continue;
         }else{
            if ( rmLog.isEnabled(XDEBUG) ) {
               StringBuffer traceStr = new StringBuffer("RIMgrAddressCallObserver:terminalChangedEvent: terminal.getAddresses().length :");
               traceStr.append(addresses.length);
               rmLog.debug(traceStr.toString());
            }
         }

         // checking all address in terminal.
         for(Address address : addresses){
            // The first address that maps to a resource and passes riMgr.isIPCCExtn decides the
            // resource; later addresses on the terminal are not examined.
            evAddr = address.getName();
            resID = riMgr.getResID(evAddr);
            if(rmLog.isEnabled(XDEBUG)){
               StringBuffer traceStr = new StringBuffer("RIMgrAddressCallObserver:terminalChangedEvent: Address:");
               traceStr.append(evAddr).append(" , Resource:");
               traceStr.append(resID);
               rmLog.debug(traceStr.toString());
            }
            // resID is reset before continuing, so when no address qualifies the loop ends with
            // null rather than the ID of a resource whose address failed the extension test.
            if(resID == null || !riMgr.isIPCCExtn(evAddr)){
               resID = null;
               continue;
            }else{
               // got it. we found a Resource whose ICD extn matches with the terminal address.
               if( rmLog.isEnabled(XDEBUG) ){
                  rmLog.debug("RIMgrAddressCallObserver:terminalChangedEvent: we found a Resource whose ICD extn matches with the terminal address");
               }
               break;
            }
         }

         // Events for resources that are not logged in are dropped here, as are terminals with no
         // qualifying address.
         if ( resID == null  || !Resource.isLoggedIn(resID)) {
            if ( rmLog.isEnabled(DEBUG) ) {
               StringBuffer traceStr = new StringBuffer("RIMgrAddressCallObserver:terminalChangedEvent: ");
               traceStr.append("Ignoring terminalChangedEvent for:")
               .append(" Resource:");
               traceStr.append(resID);
               rmLog.debug(traceStr.toString());
            }
            continue;
         }

         // The properties are built before the event ID is tested, so for events other than the
         // four RTP types they are built from defaults and then not used.
         Contact dummyContact = Contact.createDummyContact();
         RTPMsgProperties rtpProperties = createRTPMsgProperties(eventList[i]);

         // The four IDs match the types named in the inline notes; createRTPMsgProperties tests
         // those same types with instanceof to fill direction, codec and address fields.
         if ( eventList[i].getID() == 1073758209 ) { // CiscoRTPInputStartedEv
            if ( rmLog.isEnabled(DEBUG) ) {
               StringBuffer traceStr = new StringBuffer("RIMgrAddressCallObserver: CiscoRTPInputStartedEv received for resource:");
               traceStr.append(resID);
               rmLog.debug(traceStr.toString());
            }
            rmMsgQ.post(new SessionRTPStartedMsg(resID,
                                                 null,
                                                 6,
                                                 dummyContact,
                                                 rtpProperties,
                                                 date));
         } else if ( eventList[i].getID() == 1073758210 ) { // CiscoRTPInputStoppedEv
            if ( rmLog.isEnabled(DEBUG) ) {
               StringBuffer traceStr = new StringBuffer("RIMgrAddressCallObserver: CiscoRTPInputStoppedEv received for resource:");
               traceStr.append(resID);
               rmLog.debug(traceStr.toString());
            }
            rmMsgQ.post(new SessionRTPStoppedMsg(resID,
                                                 null,
                                                 6,
                                                 dummyContact,
                                                 rtpProperties,
                                                 date));
         } else if ( eventList[i].getID() == 1073758211 ) { // CiscoRTPOutputStartedEv
            if ( rmLog.isEnabled(DEBUG) ) {
               StringBuffer traceStr = new StringBuffer("RIMgrAddressCallObserver: CiscoRTPOutputStartedEv received for resource:");
               traceStr.append(resID);
               rmLog.debug(traceStr.toString());
            }
            rmMsgQ.post(new SessionRTPStartedMsg(resID,
                                                 null,
                                                 6,
                                                 dummyContact,
                                                 rtpProperties,
                                                 date));
         } else if ( eventList[i].getID() == 1073758212 ) { // CiscoRTPOutputStoppedEv
            if ( rmLog.isEnabled(DEBUG) ) {
               StringBuffer traceStr = new StringBuffer("RIMgrAddressCallObserver: CiscoRTPOutputStoppedEv received for resource:");
               traceStr.append(resID);
               rmLog.debug(traceStr.toString());
            }
            rmMsgQ.post(new SessionRTPStoppedMsg(resID,
                                                 null,
                                                 6,
                                                 dummyContact,
                                                 rtpProperties,
                                                 date));
         }
      }
   }

   /**
    * Reconciles the agent's contacts with the calls the provider still has. Call IDs are gathered
    * from every connection on the agent's IAQ extension and on each secondary extension. Each
    * contact whose call ID is missing has its mismatch count raised, and it is cleaned up once the
    * count exceeds mismatchCount. Example with mismatchCount 2: a contact missing on three checks
    * reaches count 3 on the third, which exceeds 2, so agent.cleanupContact runs and the count is
    * reset.
    */
   @Override
   public void checkContactsAgainstProvider(int mismatchCount, Iterator contacts,
         Agent agent) {
      Contact ct = null;
      ContactInfo ci = null;
      // No need to check against the Agent. Ask the provider who the calls
      // belong to.
      Provider provider = ((JtapiRIMgr)RIMgr.instance()).getJTAPIProvider();
      Address address = null;

      // Check against the primary extension and all its secondary extensions.
      List<String> addresses = ((JtapiRIMgr)RIMgr.instance())
      .getSecondaryExtnFromPrimaryExtn(agent.getIaqExtension());
      String listOfCalls = "";

      // Used only as a set of call ID strings; the value stored is the same string as the key.
      Hashtable jtapiCalls = new Hashtable();

      // If the primary extension cannot be resolved the check returns here, before any contact is
      // examined, so no contact is counted or cleaned up in this round.
      try {
         address = provider.getAddress(agent.getIaqExtension());
      } catch (InvalidArgumentException e) {
         rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[] {
               RsrcMgr.getModuleInfo(), "checkContactsAgainstJtapi",
               "getAddress", "throws exception " + e});
         return;
      }

      if (address != null) {
         Connection[] connections = address.getConnections();
         // Only CiscoCall connections add IDs; listOfCalls exists only for the trace below.
         if (connections != null) {
            for (int j = 0; j < connections.length; j++) {
               Call jtapiCall = connections[j].getCall();
               if (jtapiCall instanceof CiscoCall) {
                  CiscoCall cCall = (CiscoCall)jtapiCall;
                  String cCallIDStr = cCall.getCallID().toString();
                  jtapiCalls.put(cCallIDStr, cCallIDStr);
                  listOfCalls += cCallIDStr + " ";
               }
            }
         }
      }

      // Process all secondary extensions, if any.
      if (addresses != null) {
         // A failure on any secondary extension also ends the whole check, even though the primary
         // extension's calls were already gathered.
         for (String add : addresses) {
            try {
               address = provider.getAddress(add);
            } catch (InvalidArgumentException e) {
               rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[] {
                     RsrcMgr.getModuleInfo(), "checkContactsAgainstJtapi",
                     "getAddress", "throws exception " + e});
               return;
            }

            if (address != null) {
               Connection[] connections = address.getConnections();
               if (connections != null) {
                  for (int j = 0; j < connections.length; j++) {
                     Call jtapiCall = connections[j].getCall();
                     if (jtapiCall instanceof CiscoCall) {
                        CiscoCall cCall = (CiscoCall)jtapiCall;
                        String cCallIDStr = cCall.getCallID().toString();
                        jtapiCalls.put(cCallIDStr, cCallIDStr);
                        listOfCalls += cCallIDStr + " ";
                     }
                  }
               }
            }
         }
      }

      if ( rmLog.isEnabled(XDEBUG) ) {
         rmLog.debug(XDEBUG, "List of calls returned from JTAPI: " + listOfCalls);
      }

      // For all of the Contacts owned by the Agent, make sure the Contact
      // still exists in JTAPI's provider.
      while (contacts.hasNext()) {
         // Each element must be a ContactInfo whose contact is a CallContact; the casts fail
         // otherwise.
         ci = (ContactInfo)contacts.next();
         ct = ci.getContactObj();
         String callID = ct.getICDContactIDStr();
         CallContact cc = (CallContact)ct;

         // Compare string values of the IDs, since the provider returns a
         // different object for each request.
         if (!jtapiCalls.containsKey(callID)) {
            if ( rmLog.isEnabled(XDEBUG) ) {
               rmLog.debug(XDEBUG, "Call: " + callID +
                           " does not exist in JTAPI. acmitype : " +
                           cc.getACMICallType() + " contactType : "
                           + cc.getContactType());
            }

            // This call does not exist in JTAPI, so Agent should cleanup,
            // unless this is an outbound call.
            if (  (cc.getACMICallType() == CallContact.CALLTYPE_RESERVATION ) &&
                  (cc.getContactType() == 0)) {
               if ( rmLog.isEnabled(XDEBUG) ) {
                  rmLog.debug(XDEBUG, "Call: " + callID +
                              " is an outbound call. acmitype: " +
                              cc.getACMICallType());
               }
            } else {
               cc.incrementJtapiMismatchCount();
               if ( cc.getJtapiMismatchCount() > mismatchCount ) {
                  agent.cleanupContact(ci);
                  cc.resetJtapiMismatchCount();
               }
            }
         } else {
            // A call that is found resets the cleanup count; the mismatch count itself is reset
            // only after a cleanup.
            cc.resetCleanupCount();
         }
      }
   }

   /**
    * Scans every call the provider knows and compares call ID strings ignoring case, casting each
    * call to CiscoCall. If getCalls throws, true is returned so the caller keeps the contact; a
    * null array counts as no calls and gives false.
    */
   @Override
   public boolean isContactAliveInProvider(String callID) {

      CiscoCall callObj = null;
      Call[] calls = null;
      try {
         calls = ((JtapiRIMgr)RIMgr.instance()).getJTAPIProvider().getCalls();
      } catch (Exception e) {
         rmLog.debug("Provider.getCalls() throws: " + e);
         return true;  //  Avoid cleaning up the call incase of such error.
      }

      int noOfCalls = calls != null ? calls.length : 0;
      for (int i = 0; i < noOfCalls; i++) {
         callObj = (CiscoCall)calls[i];
         if ( callID.equalsIgnoreCase(callObj.getCallID().toString()) ) {
            rmLog.debug(XDEBUG5, "Contact " + callID +
                  " is alive in provider");
            return true;
         }
      }
      rmLog.debug(XDEBUG5, "Contact " + callID +
      " is not alive in provider");
      return false;
   }

   /*
    * Classify the call based on who the original caller is.
    */
   public RmCmCallControlObserver.CallData classifyCall(CallControlCall call, String evAddr) {
      // Checks in order: a consult call that has a consulting terminal connection and a contact
      // that is not cancelled; a non-IAQ call from a CTI port; an IAQ contact; anything else stays
      // 1. The trace labels name the classes: 0 IAQ, 1 non-IAQ, 2 primary consult, 3 secondary
      // consult, 4 non-IAQ consult, 5 IAQ consult. evAddr must map to a known resource, because
      // rsrc is used without a null check.
      int callClass = 1;
      CiscoCall ciscoCall = (CiscoCall)call;

      // May be null; each later use of ct either tests it or sits behind isIaqContact, which can
      // only be true when ct is non-null.
      CallContact ct = (CallContact)ContactMgr.getRmCmContact(ciscoCall.getCallID().toString());
      String callingAddr = ciscoCall.getCallingAddress().getName();
      String lastRedirectAddrStr = null;

      // The last redirected address is read only for the debug trace.
      Address lastRedirectAddr = ciscoCall.getLastRedirectedAddress();
      if ( lastRedirectAddr != null ) {
         lastRedirectAddrStr = lastRedirectAddr.getName();
      }

      String resID = RIMgr.instance().getResID(evAddr);
      Resource rsrc = RsrcMgr.instance().getResource(resID);
      StringBuffer callTypeStr = new StringBuffer("");

      if ( rmLog.isEnabled(DEBUG) ) {
         StringBuffer traceStr = new StringBuffer("classifyCall: ");
         traceStr.append(ciscoCall.getCallID().toString()).append(" ").append(evAddr);
         rmLog.debug(traceStr.toString());

         callTypeStr.append("classifyCall ").append(ciscoCall.getCallID().toString()).append(" Rsrc: ").append(resID).append(" CallingAddr: ").append(callingAddr).
         append(" LRAddr:").append(lastRedirectAddr).append(" Type:");
      }

      // The resource's own record of this call supplies the internal contact class; with no record
      // the class stays 6, the value the secondary-consult test further down looks for.
      ContactInfo contactInfo = rsrc.getContactInfo(ciscoCall.getCallID().toString());

      int internalContactType = 6;
      if (contactInfo != null){
         internalContactType = contactInfo.getContactClass();
      } else if ( rmLog.isEnabled(DEBUG) ) {
         rmLog.debug("contactInfo is null");
      }

      if (ct!=null){
         if ( rmLog.isEnabled(DEBUG) ) {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(ct.getICDContactID()).append(" [").append(ct.getICDContactIDStr()).append("] has internal type "
            ).append(RIMgr.getContactClass(internalContactType)).append(", contact type: ").append(RIMgr.getContactClass(ct.getContactType())).append(" for agent " ).append(rsrc.getID());
            rmLog.debug(traceStr.toString());
         }
      }
      boolean isIaqContact = false;
      // ct could be null - eg, for blind Xfer destination handed out to the
      // original caller to re-direct the call to.
      if (ct != null) {
         // A contact counts as IAQ when either the resource's record says class 0 or the contact's
         // own type is 0.
         isIaqContact = (internalContactType == 0 || ct.getContactType() == 0);
      }

      String typeOfCall = "NonIAQ(Initial)";


      // A cancelled consult contact skips this branch and is classified by the later tests as if
      // the call were not a consult.
      if (call instanceof CiscoConsultCall && ((CiscoConsultCall)call).getConsultingTerminalConnection() != null && ! ( ct!=null && ct.isCancelled() )  ) {
         // getConsultingTerminalConnection returns the terminal for the
         // original call.

         CiscoConsultCall consultCall = (CiscoConsultCall)call;
         // The original call is reached through the consulting terminal connection's connection,
         // not through ContactMgr.
         CiscoCall origCall =
            (CiscoCall)consultCall.getConsultingTerminalConnection().getConnection().getCall();

         CallContact consultContact = ct;
         CallContact originalContact = (CallContact)ContactMgr.getRmCmContact(origCall.getCallID().toString());
         // When the original call has no RmCm contact of its own, the consult contact's parent
         // stands in for it.
         if(originalContact == null && consultContact != null){
            originalContact = consultContact.getParentContact();
         }

         boolean isDescendantOfIAQContact = false;

         // originalContact could be null if the consult contact is a secondary
         // IAQ contact.
         if ( originalContact != null ) {
            // An original contact of type 0 or 5 makes the consult a descendant of an IAQ contact.
            if ( originalContact.getContactType() == 0  ||
                  originalContact.getContactType() == 5 ) {
               isDescendantOfIAQContact = true;
            }
            if ( rmLog.isEnabled(DEBUG) ) {
               StringBuffer traceStr = new StringBuffer("Original contact: ");
               traceStr.append(originalContact.getICDContactID()).append(" [").append(originalContact.getICDContactIDStr()
               ).append("] has contact type ").append(RIMgr.getContactClass(originalContact.getContactType()));
               rmLog.debug(traceStr.toString());
            }
         }else{
            // originalContact is null.
            if( internalContactType==3 ||  internalContactType==5){
               // With no original contact, the resource's record decides: internal class 3 or 5
               // marks an IAQ descendant.
               isDescendantOfIAQContact = true;
            }

         }


         // Internal class 5 alone marks an IAQ consult, whatever the original contact is.
         boolean isIAQConsultContact = (internalContactType==5);


         if (rmLog.isEnabled(DEBUG)){
            StringBuffer traceStr=new StringBuffer("isDescendantOfIAQContact:"+isDescendantOfIAQContact);
            traceStr.append(" isIAQConsultContact:"+isIAQConsultContact);
            rmLog.debug(traceStr.toString());
         }


         // First case: the consult was placed from evAddr itself. Example: original contact type 0
         // with internal class 4 gives class 4, while the same call with internal class 5 gives
         // class 5.
         if ( callingAddr.equalsIgnoreCase(evAddr) &&
               ( isDescendantOfIAQContact || isIAQConsultContact )
         ) {
            if ( isDescendantOfIAQContact &&
                  internalContactType==4
            ) {
               if ( rmLog.isEnabled(DEBUG) ) {
                  typeOfCall = "NonIAQConsult (1)";
               }
               callClass = 4;
            } else {
               if ( rmLog.isEnabled(DEBUG) ) {
                  typeOfCall = "IAQConsult";
               }
               callClass = 5;
            }
         } else if ( RIMgr.instance().getResID(callingAddr) != null &&
               Resource.isLoggedIn(RIMgr.instance().getResID(callingAddr)) &&
               (  isDescendantOfIAQContact  ||
                     isIAQConsultContact ||
                     isIaqContact ) ) {


            // Second case: the calling address belongs to a logged-in resource and the consult is
            // IAQ-related. An IAQ contact becomes 3 when the resource's record is the default 6
            // and 0 otherwise; a contact that is not IAQ becomes 3.
            if ( isIaqContact ) {
               if ( internalContactType == 6 ) {
                  // Secondary consult

                  if ( rmLog.isEnabled(DEBUG) ) {
                     typeOfCall = "SecondaryConsult(2)";
                  }

                  callClass = 3;
               } else {
                  // Secondary IAQ
                  if ( rmLog.isEnabled(DEBUG) ) {
                     typeOfCall = "IAQ(1)";
                  }
                  callClass = 0;
               }
            }else{ // end of isIaqContact
               // Secondary consult

               if ( rmLog.isEnabled(DEBUG) ) {
                  typeOfCall = "SecondaryConsult(1)";
               }
               callClass = 3;
            }

         } else {
            // Remaining consult calls, for example one placed by a party that is not a logged-in
            // resource, are non-IAQ consults.
            if (rmLog.isEnabled(DEBUG)) typeOfCall = "NonIAQConsult (2)";
            callClass = 4;
         }
      } else if ( RsrcMgr.instance().isCTIPort(callingAddr) && !isIaqContact) {
         // For a non-IAQ call from a CTI port the result depends only on whether the resource
         // holds an IAQ contact now: with one it is a primary consult and the returned contact is
         // swapped for that IAQ contact; without one it is class 1.
         if ( rsrc.getIAQContact() != null ) {
            if ( rmLog.isEnabled(DEBUG) ) {
               typeOfCall = "PrimaryConsult(1)";
            }

            callClass = 2;
            // The original IAQ contact is used for this call.
            ct = (CallContact)rsrc.getIAQContact();
         } else {

            if ( rmLog.isEnabled(DEBUG) ) {
               typeOfCall = "NonIaq(from cti port)";
            }
            callClass = 1;
         }
      }
      else if (isIaqContact) {
         // An IAQ contact is class 0 when it was blind-transferred, when the resource already
         // holds an IAQ contact, or when the resource is reserved or in one of the in-session
         // states; otherwise it is class 1.
         if ( ct.isBlindTransferred() ||
               rsrc.getIAQContact() != null ||

               rsrc.getState() == Resource.IN_SESSION_PENDING_LOGOFF_STATE ||
               rsrc.getState() == Resource.IN_SESSION_PENDING_UNAVAILABLE_STATE ||
               rsrc.getState() == Resource.IN_SESSION_PENDING_WORK_STATE ||
               rsrc.getState() == Resource.IN_SESSION_STATE ||
               rsrc.getState() == Resource.RESERVED_STATE
         ) {
            // The extension type read below is keyed by the same contact ID that
            // processCiscoCallCtlConnOfferedEv passes to updateContactExtTypeMap when a
            // blind-transferred call is offered.
            if ( ct.isBlindTransferred() ) {

               // Blind transfer: the call stays IAQ only if the agent
               // extension type recorded for the contact is 1.
               int contactExtType = rsrc.getContactExtType(ct.getICDContactID());


               if ( contactExtType == 1 ) {
                  typeOfCall = "IAQ(Blind Transfer)";

                  callClass = 0;
               } else {
                  typeOfCall = "Non-IAQ(Blind Transfer)";

                  callClass = 1;
               }


            } else {
               if ( rmLog.isEnabled(DEBUG) ) {
                  typeOfCall = "IAQ(Normal)";
               }
               callClass = 0;
            }
         }
         else {
            if ( rmLog.isEnabled(DEBUG) ) {
               typeOfCall = "Non-IAQ(rsrc.getIAQContact is null and agent state is not one of the in-session states)";
            }
            callClass = 1;
         }
      }
      else {
         if ( rmLog.isEnabled(DEBUG) ) {
            typeOfCall = "NonIAQ(Else)";
         }

         // Initial Non-IAQ.
         callClass = 1;
      }

      if ( rmLog.isEnabled(DEBUG) ) {
         callTypeStr.append(typeOfCall);
         rmLog.debug(callTypeStr.toString());
      }

      // ct may now be the resource's IAQ contact rather than the contact found for this call ID,
      // so callers that post cd.getContact() act on the IAQ contact for primary consults.
      return new RmCmCallControlObserver.CallData(ct, callClass);
   }

   /**
    * Builds the properties for the four RTP event types, matched with instanceof. Started events
    * carry bit rate, packet size, payload type (mapped through payloadTypeSwitch) and an address
    * and port; stopped events carry only direction and call ID. Any other event gets all defaults:
    * direction 0, address "0", port 0 and call ID -1.
    */
   public RTPMsgProperties createRTPMsgProperties(TermEv ev) {

      int     direction       = 0;
      int     bitRate         = 0;
      boolean echoCancellation = false;
      int     packetSize      = 0;
      int     payloadType     = 0;
      String  address         = "0";
      int     port            = 0;

      int callId = -1;

      if ( ev instanceof CiscoRTPInputStartedEv ) {

         // RTP Start for Input direction

         CiscoRTPInputStartedEv rtpEvent = (CiscoRTPInputStartedEv)ev;
         CiscoRTPInputProperties rtpProperties = rtpEvent.getRTPInputProperties();

         direction = 0;
         bitRate = rtpProperties.getBitRate();
         switch ( bitRate ) {
            case 1:
               bitRate = 1;
               break;
            case 2:
               bitRate = 2;
               break;
            default:
               break;
         }
         // Echo cancellation is read only for input; output always reports false.
         echoCancellation = rtpProperties.getEchoCancellation();
         packetSize = rtpProperties.getPacketSize();
         payloadType = rtpProperties.getPayloadType();
         payloadType = payloadTypeSwitch(payloadType);
         // Input reports the local address and port, output the remote ones.
         address = rtpProperties.getLocalAddress().getHostAddress();
         port = rtpProperties.getLocalPort();

         // Started events read the call ID directly, while the stopped events below keep -1 when
         // the event has no call ID.
         callId = rtpEvent.getCallID().intValue();

      } else if ( ev instanceof CiscoRTPInputStoppedEv ) {

         // RTP Stop for Input direction

         CiscoRTPInputStoppedEv rtpEvent = (CiscoRTPInputStoppedEv)ev;
         direction = 0;
         CiscoCallID cid= rtpEvent.getCallID();
         if(cid != null){
            callId = rtpEvent.getCallID().intValue();
         }


      } else if ( ev instanceof CiscoRTPOutputStartedEv ) {

         // RTP Start for Output direction

         CiscoRTPOutputStartedEv rtpEvent = (CiscoRTPOutputStartedEv)ev;
         CiscoRTPOutputProperties rtpProperties = rtpEvent.getRTPOutputProperties();

         direction = 1;
         bitRate = rtpProperties.getBitRate();
         switch ( bitRate ) {
            case 1:
               bitRate = 1;
               break;
            case 2:
               bitRate = 2;
               break;
            default:
               break;
         }
         echoCancellation = false;
         packetSize = rtpProperties.getPacketSize();
         payloadType = rtpProperties.getPayloadType();
         payloadType = payloadTypeSwitch(payloadType);
         address = rtpProperties.getRemoteAddress().getHostAddress();
         port = rtpProperties.getRemotePort();

         callId = rtpEvent.getCallID().intValue();

      } else if ( ev instanceof CiscoRTPOutputStoppedEv ) {

         // RTP Stop for Output direction

         CiscoRTPOutputStoppedEv rtpEvent = (CiscoRTPOutputStoppedEv)ev;
         direction = 1;
         CiscoCallID cid= rtpEvent.getCallID();
         if(cid != null){
            callId = rtpEvent.getCallID().intValue();
         }
      }

      return new RTPMsgProperties(direction,
            bitRate,
            echoCancellation,
            packetSize,
            payloadType,
            address,
            port,
            callId);
   }

   /**
    * Processes events in array order with one timestamp for the whole batch. Errors and runtime
    * exceptions from one event are rethrown and end the loop, leaving later events unprocessed;
    * any other throwable is logged and the loop moves on.
    */
   protected void callChangedEventLoop(CallEv[] eventList) {
      Date date = new Date();

      for (int i = 0; i < eventList.length; i++) {
         try { // For catching all unhandled exceptions
            callChangedEventDispatch(eventList[i], date);
         } catch (OutOfMemoryError err) {
            throw err;
         } catch (StackOverflowError err) {
            throw err;
         } catch (ThreadDeath err) {
            throw err;
         } catch (Error err) {
            throw err;
         } catch (RuntimeException runtime) {
            throw runtime;
         } catch (Throwable th) {
            rmLog.log("CAUGHT_EXCEPTION",
                  new Object[] {RsrcMgr.getModuleInfo(), th});
         }
      }
   }

   /**
    * True only for a CiscoCallEv whose calling address maps to an agent whose announcement global
    * call ID equals this call's global call ID. A calling address of "Unknown", a call that is
    * null, or an address with no agent all give false.
    */
   private boolean isAnnouncementEvent(CallEv callEv){
      if ( ! ( callEv instanceof CiscoCallEv ) ) {
         return false;
      }


      CiscoCall ciscoCall = (CiscoCall)callEv.getCall();
      if (null == ciscoCall){
         return false;
      }
      CiscoCallID callID = ciscoCall.getCallID();
      String currentCallingAddr = ciscoCall.getCallingAddress().getName();
      if ( currentCallingAddr.equalsIgnoreCase("Unknown") ) {
         return false;
      }
      Agent agent = (Agent) RsrcMgr.instance().getResourceFromExtension(currentCallingAddr);
      if ( agent == null ) {
         return false;
      }
      int agentGCID = agent.getAnnouncementGCID();
      int globalCallID = callID.getGlobalCallID();

      if (agentGCID == globalCallID ){
         return true;
      }

      return false;

   }

   /**
    * Announcement events are dropped before anything else. Terminal-connection events are matched
    * by type first, so IDs such as 215 or 219 reach processTermConnEv rather than the ID tests
    * below; offered and in-progress events follow by type, then the rest by ID. An event that
    * matches none of the tests is ignored.
    */
   protected void callChangedEventDispatch(CallEv callEv, Date date) {
      if(isAnnouncementEvent (callEv) ){
         return;
      }

      if ( callEv instanceof TermConnEv ) {
         processTermConnEv((TermConnEv)callEv, date);
      } else if ( callEv instanceof CiscoCallCtlConnOfferedEv ) {
         processCiscoCallCtlConnOfferedEv((CiscoCallCtlConnOfferedEv)callEv, date);

      } else if ( callEv instanceof ConnInProgressEv ) {
         processCiscoCallInProgressEv((ConnInProgressEv)callEv, date);

      } else if ( callEv.getID() == 102 ) { // CallInvalidEv
         processCallInvalidEv(callEv, date);

      } else if ( callEv.getID() == 208 ) { // CallCtlConnInitiatedEv
         processCallCtlConnInitiatedEv((CallCtlCallEv)callEv, date);

      } else if ( callEv.getID() == 206 ) { // CallCtlConnEstablishedEv
         processCallCtlConnEstablishedEv((CallCtlConnEstablishedEv)callEv, date);

      } else if ( callEv.getID() == 1073754118 ) { // CiscoTransferStartEv
         processCiscoTransferStartEv((CiscoTransferStartEv)callEv, date);

      } else if ( callEv.getID() == 1073754117 ) { // CiscoTransferEndEv
         processCiscoTransferEndEv((CiscoTransferEndEv)callEv, date);

      } else if ( callEv.getID() == 1073754115 ) { // CiscoConferenceStartEv
         processCiscoConferenceStartEv((CiscoConferenceStartEv)callEv, date);

      } else if ( callEv.getID() == 1073754114 ) { // CiscoConferenceEndEv
         processCiscoConferenceEndEv((CiscoConferenceEndEv)callEv, date);

      } else if ( callEv.getID() == 207 ) { // CallCtlConnFailedEv
         processCallCtlConnFailedEv((CallCtlConnFailedEv)callEv, date);

      } else if ( callEv.getID() == 205 ) { // CallCtlConnDisconnectedEv
         processCallCtlConnDisconnectedEv((CallCtlConnDisconnectedEv)callEv, date);

      } else if ( callEv.getID() == 1073754120 ) { // CiscoCallChangedEv
         processCiscoCallChangedEv((CiscoCallChangedEv)callEv, date);

      } else if ( callEv.getID() == 1073754130 ) { // CiscoCallFeatureCancelledEv
         processCiscoCallFeatureCancelledEv((CiscoCallFeatureCancelledEv)callEv, date);
      }
   }

   /**
    * Only logs the cause; an in-progress connection posts no message.
    */
   protected void processCiscoCallInProgressEv(CallEv callEv, Date date) {
      rmLog.debug("processCiscoCallInProgressEv: cause" + callEv.getCause());

   }

   /**
    * Mostly traces the offer. The one action happens for a blind-transferred call (feature reason
    * 2) with an RmCm contact when an alerting or in-progress party maps to a resource: the
    * resource and contact are linked both ways, and the resource records the call's devices
    * against the contact ID for classifyCall's blind-transfer test.
    */
   protected void processCiscoCallCtlConnOfferedEv(CiscoCallCtlConnOfferedEv callEv, Date date) {
      //triggerred when call offered
      rmLog.debug("processCiscoCallCtlConnOfferedEv: cause"+callEv.getCause());

      int featureReason = ((CiscoCallEv)callEv).getCiscoFeatureReason();
      rmLog.debug("processCiscoCallCtlConnOfferedEv: getCiscoFeatureReason: " + featureReason);

      // The event is cast to CallCtlCallEv to reach its calling and called addresses, and both are
      // read by name right away, so both must be present.
      CallCtlCallEv ev = (CallCtlCallEv) callEv;

      // called address as reported by the event
      String calledAddress = ev.getCalledAddress().getName();
      rmLog.debug("processCiscoCallCtlConnOfferedEv: calledAddress: " + calledAddress);

      String callingAddress = ev.getCallingAddress().getName();
      rmLog.debug("processCiscoCallCtlConnOfferedEv: callingAddress: " + callingAddress);

      CiscoCall ciscoCall = (CiscoCall)callEv.getCall();
      CiscoCallID ciscoCallID = ciscoCall.getCallID();
      String callIDStr = ciscoCallID.toString();

      Address currentCalledAddress = ciscoCall.getCurrentCalledAddress();
      String currentCalledDevice = null;
      if(currentCalledAddress != null){
         currentCalledDevice = currentCalledAddress.getName();
      }

      rmLog.debug(XDEBUG, "current called Address is " + currentCalledDevice);

      rmLog.debug("processCiscoCallCtlConnOfferedEv: callID: " + callIDStr);

      CallContact callContact = (CallContact)ContactMgr.getRmCmContact(callIDStr);

      if(callContact != null){
         rmLog.debug("processCiscoCallCtlConnOfferedEv: blind transfer flag: " + callContact.isBlindTransferred());
      } else {
         rmLog.debug("processCiscoCallCtlConnOfferedEv: callContact null");
      }

      // The value returned is an address name, which is why it is passed to
      // getResourceFromExtension.
      String resourceExt = getResourceExtensionwithStateInProgress(callEv);

      rmLog.debug("processCiscoCallCtlConnOfferedEv: resourceId: " + resourceExt );

      Resource resource = null;
      resource = RsrcMgr.instance().getResourceFromExtension(resourceExt);

      if(resource != null){
         rmLog.debug("processCiscoCallCtlConnOfferedEv: Resource: " + resource.toString()   );
      }

      if (featureReason == 2 && callContact != null && callContact.isBlindTransferred()
            && resource != null) {

         rmLog.debug("processCiscoCallCtlConnOfferedEv: Going to associate resource & contact. ");
         callContact.addAssociatedResource(resource);
         resource.addAssociatedContact(callContact);

         CallEventData callEventData = new CallEventData();
         callEventData.setCalledDevice(ciscoCall.getCalledAddress().getName());
         callEventData.setCallingDevice(callingAddress);
         callEventData.setCurrentCalledDevice(currentCalledDevice);
         // The event must carry a last redirected address here, since getName is called on it
         // directly.
         callEventData.setLastRedirectDevice(callEv.getLastRedirectedAddress().getName());

         resource.updateContactExtTypeMap(callContact.getICDContactID(),
               callEventData);

         rmLog.debug("processCiscoCallCtlConnOfferedEv: associate resource & contact done. ");
      }

   }

   /**
    * Returns the address of the last connection in INPROGRESS or ALERTING state, or null when none
    * is. Example: connections [caller CONNECTED, 2001 ALERTING] give "2001".
    */
   private String getResourceExtensionwithStateInProgress(
         CiscoCallCtlConnOfferedEv callEv) {

      String resID = null;

      Connection[] conn = callEv.getCall().getConnections();

      for ( int i=0; i < conn.length; i++ ) {
         int connState = conn[i].getState();
         if (connState == Connection.INPROGRESS || connState == Connection.ALERTING) {
            resID = conn[i].getAddress().getName();
         }
         rmLog.debug("processCiscoCallCtlConnOfferedEv: resID: " + resID + " connState: " + connState );
      }

      return resID;
   }

   /**
    * Handles a ringing agent terminal. After classifying the call it may push the original
    * caller's number to the phone display for primary consults and may raise the class to
    * secondary consult. It drops calls with no usable contact, adds conference parties for primary
    * consults and posts SessionOfferedMsg, then applies outbound handling and team auto answer.
    * Persistent-connection calls return before any of this.
    */
   protected void processTermConnRingingEv(TermConnEv termConnEv, String evAddr,
         CiscoCall ciscoCall, int callIDInt, String callID, String resID, Date date) {
      if (rmLog.isEnabled(DEBUG)) {
         logCallAndAgent("RIMgrAddressCallObserver: TermConnRingingEv received for call ",
               callIDInt, callID, resID, "");
      }
      CallControlTerminalConnection termConn =
         (CallControlTerminalConnection)termConnEv.getTerminalConnection();

      Terminal evTerm = termConn.getTerminal();
      rmLog.debug("TermConnRingingEv received for terminal "+evTerm.getName());
      // Ringing on a persistent-connection call posts nothing; those calls are handled by
      // handelPCTalkingEv and handlePersistentConnectionRetry.
      if(isPCSupported(ciscoCall)){
         if (rmLog.isEnabled(DEBUG)) {
            rmLog.debug("RIMgrAddressCallObserver TermConnRingingEv Persistent call resID="+resID);
         }
         return;
      }

      CiscoCallID ciscoCallID = ciscoCall.getCallID();
      Object mappingId = ciscoCallID;

      // Every ringing event is classified, including those dropped by the checks below.
      CallData cd = classifyCall(ciscoCall, evAddr);

      if (rmLog.isEnabled(XDEBUG)){
         rmLog.debug(XDEBUG,"call class= " + cd.getCallClass() );
      }

      // The display push needs class 2 and the subsystem setting on. Every failure of sendData is
      // logged at DEBUG and ignored, so ringing processing always continues; getBytes uses the
      // platform default charset.
      if(cd.getCallClass()== 2 && SubsystemRmCm.getPrimaryConsultCLID()){
         Session session = Session.getSession(ciscoCallID, false);

         String dataToDisplay=getOrigCLIDString(session);

         if ( dataToDisplay!=null){
            if (rmLog.isEnabled(XDEBUG)){
               rmLog.debug(XDEBUG,"Sending the CLID DisplayString : " + dataToDisplay );
            }
            try{
               ((CiscoTerminal)evTerm).sendData(dataToDisplay.getBytes());
               if (rmLog.isEnabled(XDEBUG)) {
                  rmLog.debug(XDEBUG,"Sent the CLID DisplayString Successfully." );
               }
            } catch (InvalidStateException e){
               if (rmLog.isEnabled(DEBUG)) {
                  StringBuffer traceStr=new StringBuffer("processTermConnRinging: caught InvalidStateException:");
                  traceStr.append(e.getMessage());
                  rmLog.debug(traceStr.toString(), e);
               }
            } catch (MethodNotSupportedException e){
               if (rmLog.isEnabled(DEBUG)){
                  StringBuffer traceStr=new StringBuffer("processTermConnRinging: caught MethodNotSupportedException:");
                  traceStr.append(e.getMessage());
                  rmLog.debug(traceStr.toString(), e);
               }
            } catch (Exception e){
               if (rmLog.isEnabled(DEBUG)){
                  StringBuffer traceStr=new StringBuffer("processTermConnRinging: caught Exception:");
                  traceStr.append(e.getMessage());
                  rmLog.debug(traceStr.toString(), e);
               }
            }
         }
      }


      // A consult call from an agent with an IAQ related contact is treated
      // as a secondary consult.
      String callingAddrStr = ciscoCall.getCallingAddress().getName();
      // The resource is looked up with the calling address string itself as the key.
      Resource callingRes = RsrcMgr.instance().getResource(callingAddrStr);
      if (   callingRes!=null  && callingRes.getState()!=Resource.LOGOFF_STATE &&
            (ciscoCall instanceof CiscoConsultCall)) {

         CiscoConsultCall ccc = (CiscoConsultCall)ciscoCall;
         TerminalConnection tc = ccc.getConsultingTerminalConnection();
         // Example: a resource not logged off places a consult with a consulting terminal
         // connection while holding an IAQ-related contact; class 1 or 4 becomes 3, while 0, 2 and
         // 5 are kept.
         if (tc!=null && callingRes.getIAQRelatedContact() !=null &&
               (cd.getCallClass()== 1 || cd.getCallClass()==4 )

               ){

            cd.setCallClass(3);

            if ( rmLog.isEnabled(DEBUG) ) {
               StringBuffer traceStr = new StringBuffer("RIMgrAddressCallObserver: TermConnRingingEv received for call:");
               traceStr.append(callIDInt).append( "overwriting call class with SECONDARY_CONSULT");
               rmLog.debug(traceStr.toString());
            }

         }

      }
      // Classes 1 and 4 may go on without an RmCm contact; every other class needs one.
      if ( cd.getContact() == null && cd.getCallClass()!=4 && cd.getCallClass()!=1) {
         if ( rmLog.isEnabled(DEBUG) ) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append("processSessionOfferedMsg ").append( callIDInt).append(" ").append( callID).append(" ").append( resID).append( " being ignored because RmCm contact is null");
            rmLog.debug(DEBUG, traceStr.toString());
         }
         return;
      }

      // A contact that exists but has no App FW contact is also dropped, whatever its class.
      if ( cd.getContact() != null && cd.getContact().getAppContact()==null ) {
         if ( rmLog.isEnabled(DEBUG) ) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append("processSessionOfferedMsg ").append( callIDInt).append(" ").append( callID).append(" ").append( resID).append( " being ignored because App FW contact is null");
            rmLog.debug(DEBUG, traceStr.toString());
         }
         return;
      }

      // Built only after the checks above, so dropped events build no data.
      CallEventData callObjData = getCallObjectData(ciscoCall, evAddr);

      // For a primary consult, the parties of the original IAQ call are gathered so the offer can
      // report a conference. The original call is found through the first Agent connected to the
      // IAQ contact and that agent's lines, parties are collected only when it has more than two
      // connections, and the agent's IAQ extension is appended last. Example: connections A, B, C
      // give [A, B, C, ext], while two connections leave the list empty though it is still set on
      // callObjData.
      if(cd.getCallClass() == 2){

         Vector confAddrs = new Vector();
         Address addr = null;

         String deviceId = null;

         // Getting the called Address for the primary device
         Agent ag = (Agent) RsrcMgr.instance().getResource(resID);
         if (ag != null) {
            deviceId = ag.getIaqExtension();
            // collect the parties connected to the original IAQ call
            Contact originalContact = ag.getIAQContact();
            if(originalContact != null && originalContact instanceof CallContact){
               // The ID is the decimal form of the ICD contact ID; findCiscoCall compares it with
               // each call's int call ID written the same way.
               String origCallId = Integer.toString(originalContact.getICDContactID());
               if(origCallId != null){
                  CiscoCall origCiscoCall = null;
                  try {
                     Agent origAgent = null;
                     Vector connAgents = ((CallContact)originalContact).getConnectedAgents();
                     if (connAgents.size() > 0) {
                        for(int i=0; i<connAgents.size(); i++){
                           if(connAgents.get(i) instanceof Agent){
                              origAgent = (Agent)connAgents.get(i);
                              break;
                           }
                        }
                        if (origAgent != null) {
                           String origDeviceId = origAgent.getIaqExtension();
                           if (origDeviceId != null) {
                              Provider jtapiProvider = ((JtapiRIMgr)RIMgr.instance()).getJTAPIProvider();
                              origCiscoCall = findCiscoCall(jtapiProvider,
                                    origDeviceId, origCallId);
                           }
                        }
                     }
                  } catch (Exception  e){
                     // Any failure while finding the original call leaves origCiscoCall null, so
                     // no parties are collected.
                     if (rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("processTermConnRinging: caught Exception:");
                        traceStr.append(e);
                        rmLog.debug(traceStr.toString());
                     }
                  }
                  // Getting the called Addresses from connections for call
                  if (origCiscoCall != null) {
                     Connection[] origCallConns = origCiscoCall.getConnections();
                     if (origCallConns != null && origCallConns.length > 2) {
                        for (int i = 0; i < origCallConns.length; i++) {
                           try {
                              addr = origCallConns[i].getAddress();
                           } catch (Exception e) {
                              addr = null;
                           }
                           if (addr != null) {
                              confAddrs.addElement(addr.getName());
                              if (rmLog.isEnabled(XDEBUG4)) {
                                 StringBuffer traceStr = new StringBuffer("processTermConnRinging:");
                                 traceStr.append("origCallConnsAddr[").append(i).append("] = ").append(addr.getName()).append(" ");
                                 rmLog.debug(traceStr.toString());
                              }
                           } else {
                              // An unreadable address is kept as "Unknown", so the list still has
                              // one entry per connection.
                              confAddrs.addElement("Unknown");
                           }
                        }
                     }
                  }
               }

               if (confAddrs.size() > 2) {
                  confAddrs.addElement(deviceId);
                  if (rmLog.isEnabled(XDEBUG4)) {
                     StringBuffer traceStr = new StringBuffer("processTermConnRinging:");
                     traceStr.append("primaryConsultCallConnsAddr : ").append(deviceId).append(" ");
                     rmLog.debug(traceStr.toString());
                  }
               }
               // Setting the list of connected devices.
               if (rmLog.isEnabled(XDEBUG4)) {
                  StringBuffer traceStr = new StringBuffer("processTermConnRinging:");
                  traceStr.append("# of connectedPartyDevices set on ced : ").append(confAddrs.size());
                  rmLog.debug(traceStr.toString());
               }
               callObjData.setConnectedPartyDevices(confAddrs);
            }
         }

      }

      // The offer is posted before outbound handling and auto answer, so it precedes any answer
      // those steps make.
      rmMsgQ.post(new SessionOfferedMsg((Agent)RsrcMgr.instance().getResource(resID),
            resID,
            new CallContactID(ciscoCallID),
            null,
            cd.getCallClass(),
            date,
            callObjData ));

      // Call outbound processing
      Optional<String> activeTerminalName = RIMgr.instance().getTerminal(resID);

      Agent agent = (Agent) RsrcMgr.instance().getResource(resID);

      boolean outboundContact = false;

      // Any throwable from the outbound path is logged and counted as not outbound, so team auto
      // answer below may still be tried. Example: if termConn.answer throws inside
      // handleAgentOutboundCall, outboundContact stays false here even though the call matched
      // outbound data.
      try {
         outboundContact = handleAgentOutboundCall(termConn, callObjData, resID, activeTerminalName, evTerm.getName(), agent, evAddr);
      } catch(Throwable th) {
         rmLog.debug("processTermConnRinging:Error in handleAgentOutboundCall "+th.getMessage(), th);
      }

      // End of call outbound processing
      if(!outboundContact && isTeamAutoAnswerApplicable(agent, activeTerminalName, evTerm.getName(), evAddr)){
         // Reached only for calls that did not match outbound data and that pass
         // isTeamAutoAnswerApplicable; outbound calls do their own answering.
         autoAnswer(termConn, agent.getAgentTeam());
      } // end of auto answer block
   }

   /**
    * All conditions must hold: team auto answer with or without zip tone; agent state 3 or 9, or
    * state 2 with reason code 32761 (&& binds tighter than ||, so the reason code applies only to
    * state 2); the event terminal is the active one; and evAddr is the agent's IAQ extension.
    * Example: state 2 with a different reason code gives false and a log line listing the values.
    */
   private boolean isTeamAutoAnswerApplicable(Agent agent, Optional<String> activeTerminalName, String eventTerminalName, String evAddr){
      short teamAutoAnswer = agent.getAgentTeam().getAutoAnswer();
      int agentState = agent.getState();
      boolean autoAnswer = false;

      if((teamAutoAnswer == AutoAnswerType.AUTOANSWER_WTIH_ZIPTONE.getType() || teamAutoAnswer == AutoAnswerType.AUTOANSWER_WTIHOUT_ZIPTONE.getType()) &&
            (agentState == 3 || agentState ==  9 ||
            agentState == 2 && agent.getReasonCode() == 32761) &&
            activeTerminalName.isPresent() && StringUtils.equals(eventTerminalName, activeTerminalName.get()) &&
            StringUtils.equals(agent.getIaqExtension(), evAddr)){
         autoAnswer  =  true;
      }else{
         rmLog.debug(MessageFormat.format("isTeamAutoAnswerApplicable: Not auto answering the call as few of the conditions are not met, teamAutoAnswer:{0} agentState:{1} activeTerminalName:{2} eventTerminalName:{3} IAQ Extension:{4} evAddr:{5}", teamAutoAnswer, agentState, activeTerminalName.isPresent()?activeTerminalName.get():"",
               eventTerminalName, agent.getIaqExtension(), evAddr));
      }
      return autoAnswer;
   }


   /**
    * Answers first and plays the zip tone only when the team is configured with it. Any exception
    * is logged and swallowed; if answer fails, the tone is not attempted.
    */
   private void autoAnswer(CallControlTerminalConnection termConn, AgentTeam agentTeam){
      try{
         rmLog.debug("Auto answering the call");
         termConn.answer();
         short teamAutoAnswer = agentTeam.getAutoAnswer();
         // play tone if needed.
         if(teamAutoAnswer == AutoAnswerType.AUTOANSWER_WTIH_ZIPTONE.getType()){
            rmLog.debug("Playing the zip tone");
            ((CiscoTerminalConnection)termConn).playTone(49, 0);
         }else{
            rmLog.debug(String.format("autoAnswer: Not playing the zip tone as team %s autoAnswer configuration is %d ", agentTeam.getTeamName(), teamAutoAnswer));
         }
      } catch(Exception e){
         rmLog.debug("autoAnswer: Exception while auto answering/playing zip tone "+ e.getMessage(), e);
      }
   }

   /**
    * Looks up outbound dialing data keyed by calling and called device. Only a match that is not
    * transferred or conferenced counts: the outbound queue is told the resource is ringing, then
    * the call is answered with a tone when the global outbound setting is on, else by team auto
    * answer, else placed under the ring-no-answer timer. Returns true for any such match, and
    * exceptions from answering reach the caller before outboundContact is set.
    */
   private boolean handleAgentOutboundCall(CallControlTerminalConnection termConn, CallEventData callObjData,
         String resID, Optional<String> activeTerminalName, String eventTerminalName, Agent agent, String evAddr) throws PlatformException,
         InvalidStateException, InvalidArgumentException,
         PrivilegeViolationException, ResourceUnavailableException,
         MethodNotSupportedException {
      boolean outboundContact = false;

      // Checking if the call is triggered for Agent Outbound contact
      AgentOutboundContactKey
      outboundContactKey = new AgentOutboundContactKey(
            callObjData.getCallingDevice(),
            callObjData.getCalledDevice());

      rmLog.debug("handleAgentOutboundCall Checking whether the call is agent outbound. Key is " +
            outboundContactKey);
      SIPOutboundDialingListData  dldata = RIMgr.instance()
      .getOBContactInfoFromOutboundSIPCallDetail(outboundContactKey);

      // Transferred or conferenced outbound calls are kept out of this path and get normal offer
      // handling.
      if (dldata != null && dldata.isTransferedOrConferenced() == false) {
         String callId = callObjData.getCallID().toString();

         AgentOutboundResourceRingingMsg obRsrcRingingMsg =
            new AgentOutboundResourceRingingMsg(callId, outboundContactKey);
         rmLog.debug("handleAgentOutboundCall AgentOutboundResourceRingingMsg-- " +     obRsrcRingingMsg.getDescription());
         // Post the msg to the OB MsgQ
         RIMgr.postMessageToOBMsgQ(obRsrcRingingMsg);

         // If auto-answer option is enabled then auto answer the call and play
         // the tone.
         if (OutboundConfigListener.instance().isAgentAutoAnswer()) {
            // The global outbound auto answer always plays the tone, unlike autoAnswer, which
            // checks the team setting first.
            termConn.answer();
            ((CiscoTerminalConnection)termConn).playTone(49, 0);
         } else {
            if(isTeamAutoAnswerApplicable(agent, activeTerminalName, eventTerminalName, evAddr)){
               autoAnswer(termConn, agent.getAgentTeam());
            }
            // Otherwise add the call to the RNA Timer thread to monitor the call.
            else {
               // Calculate the timeout time and add the call to the RNA Timer
               // thread to monitor.
               long rnaTimeoutMillis = System.currentTimeMillis() +
               (OutboundConfigListener.instance().getRNATimeout() * 1000L);
               // The deadline is absolute wall-clock time. Example: an RNA timeout of 15 seconds
               // read at time T gives T + 15000 ms; 1000L makes the product long arithmetic.
               AgentIdRNATimeOUT agentIdTimOUT = new AgentIdRNATimeOUT(rnaTimeoutMillis, resID, callId);
               AgentRNATimerThread.getInstance().addCall(termConn, agentIdTimOUT);
            }
         }

         outboundContact = true;
      }
      return outboundContact;
   }

   /**
    * Returns null when the session, its parent or the parent's contact iterator is missing.
    * Otherwise the first JTAPICallContact among the parent's contacts supplies the calling number,
    * or "unknown" when there is none, and composeDisplayString wraps it.
    */
   private String  getOrigCLIDString(Session session)
   {
      String retVal = null;
      if ( session == null )
      {
         return retVal;
      }
      Session parent_session =session.getParent();
      if ( parent_session==null )
      {
         return retVal;
      }
      Iterator contacts =parent_session.getContacts() ;
      if ( contacts==null )
      {
         return retVal;
      }
      JTAPICallContact jtapicontact = null;
      while (contacts.hasNext()) {
         Object contactObj = contacts.next() ;
         if ( contactObj instanceof JTAPICallContact)
         {
            jtapicontact = (JTAPICallContact)contactObj ;
            break;
         }
      }
      String callingNumber="unknown";
      if (jtapicontact!=null)
      {
         callingNumber= jtapicontact.getCallingNumber() ;
         if (rmLog.isEnabled(XDEBUG)){
            rmLog.debug(XDEBUG,"getCallingNumber:"+jtapicontact.getCallingNumber());
         }
      }
      retVal=composeDisplayString(callingNumber);

      return retVal;
   }

   /**
    * Only the calling number is XML-escaped; the header and text from the subsystem settings go in
    * as they are. Example: text "Caller: " and number "12&3" give <Text>Caller: 12&amp;3</Text>.
    */
   private String composeDisplayString(String callingNumber)
   {
      return "<CiscoIPPhoneText><Title>"+SubsystemRmCm.getPrimaryConsultCLIDHeaderD()+"</Title><Prompt></Prompt><Text>"+ SubsystemRmCm.getPrimaryConsultCLIDText() +StringEscapeUtils.escapeXml(callingNumber)+"</Text></CiscoIPPhoneText>";

   }

   /**
    * Checks every line on the agent's device, or the device ID alone when RIMgr lists no lines,
    * and returns the first call whose int call ID as a decimal string equals callId ignoring case;
    * null when none does.
    */
   private CiscoCall findCiscoCall(Provider jtapiProvider, String agentDeviceId, String callId) {
      List<String> allLinesonDevice = riMgr.getAllExtnsOnDevice(agentDeviceId);
      if (allLinesonDevice == null) {
         allLinesonDevice = new LinkedList<String>();
         allLinesonDevice.add(agentDeviceId);
      }


      int noOfLines = allLinesonDevice.size();
      for (int i=0; i < noOfLines; i++) {
         String deviceId = allLinesonDevice.get(i);
         Vector<CiscoCall> ciscoCalls = findCiscoCalls(jtapiProvider, deviceId);
         if (ciscoCalls != null) {
            int noOfCalls = ciscoCalls.size();
            if (noOfCalls > 0) {
               for (Enumeration callElements = ciscoCalls.elements();
               callElements.hasMoreElements(); ) {
                  CiscoCall ciscoCall = (CiscoCall)callElements.nextElement();
                  if (callId.equalsIgnoreCase(Integer.toString(ciscoCall.getCallID().intValue()))) {
                     return ciscoCall;
                  }
               }
            }
         }
      }
      return null;
   }


   /**
    * Collects the call of each connection on the address, casting each to CiscoCall. Returns null
    * only when the provider rejects the address name; an address with no connections gives an
    * empty vector.
    */
   private Vector<CiscoCall> findCiscoCalls(Provider jtapiProvider, String deviceId) {
      Vector<CiscoCall> ciscoCalls = new Vector<CiscoCall>();
      CiscoCall ciscoCall = null;

      // Obtain the JTAPI Address, if any, for this extension.
      Address address = null;
      try {
         address = jtapiProvider.getAddress(deviceId);
      } catch (InvalidArgumentException e) {
         if (rmLog.isEnabled(LogLevels.DEBUG)) {
            rmLog.debug("RIMgrCallObserver (getCiscoCalls): getAddress throws exception:" + e);
         }
         return null;
      }

      Connection[] connections = address.getConnections();

      if (connections != null) {
         for (int i=0; i < connections.length; i++) {

            ciscoCall = (CiscoCall)(connections[i].getCall());

            ciscoCalls.addElement(ciscoCall);
         }
      }

      return ciscoCalls;
   }

   /**
    * Handles active and passive terminal-connection events. The call is taken off the
    * ring-no-answer timer first, so that happens even for events ignored later. After
    * classification it drops primary consults and calls with no usable contact, marks the data
    * with reason 10 while the called party is alerting, settles the calling device and posts
    * SessionActiveMsg.
    */
   protected void processTermConnActiveEv(String evAddr, CiscoCall ciscoCall,
         int callIDInt, String callID, String resID,
         Date date, Address calledAddr, TermConnEv termConnEv) {
      if(isPCSupported(ciscoCall)){
         return;
      }
      CallControlTerminalConnection termConn =
         (CallControlTerminalConnection)termConnEv.getTerminalConnection();
      try{
         // A removal failure is logged only; the event goes on.
         AgentRNATimerThread.getInstance().removeCall(termConn);
      } catch (Exception e){
         rmLog.debug("processTermConnActiveEv error in removing call from RNA timer thread:"+e.getMessage(), e);
      }

      int ciscoFeatureReason = ((CiscoCallEv)termConnEv).getCiscoFeatureReason();

      if(rmLog.isEnabled(DEBUG)){
         rmLog.debug("processTermConnActiveEv featureReason:"+ciscoFeatureReason);
      }

      // Announcement events are dropped only when persistent support is reported, and the timer
      // removal above has already run.
      if (((JtapiRIMgr)RIMgr.instance()).isPersistentSupportedForCUCMVer() && ciscoFeatureReason == ANNOUNCEMENTEVENTS_FEATUREREASON) {
         return;
      }

      String eventName = "";
      // The event name is used only in the trace.
      if(termConnEv.getID() == 115){
         eventName = "TermConnActiveEv";
      }else if(termConnEv.getID() == 118){
         eventName = "TermConnPassiveEv";
      }

      if (rmLog.isEnabled(DEBUG)) {
         logCallAndAgent("RIMgrAddressCallObserver: " + eventName + " received for call ",
               callIDInt, callID, resID, "");
      }

      ciscoCall.getCallID();

      CallData cd = classifyCall(ciscoCall, evAddr);

      // Primary consults post no active message from this handler.
      if ( cd.getCallClass() == 2 ){
         if (rmLog.isEnabled(DEBUG)) {
            logCallAndAgent("RIMgrAddressCallObserver: TermConnActiveEv for call ",
                  callIDInt, callID, resID,
            " being ignored for primary consult call");
         }
         return;
      }

      if ( cd.getContact() == null && cd.getCallClass()!=4 && cd.getCallClass()!=1) {
         if (rmLog.isEnabled(DEBUG)) {
            logCallAndAgent("RIMgrAddressCallObserver: TermConnActiveEv for call ",
                  callIDInt, callID, resID,
            " being ignored because RmCm contact is null");
         }
         return;
      }

      if ( cd.getContact() != null && cd.getContact().getAppContact()==null ) {
         if (rmLog.isEnabled(DEBUG)) {
            logCallAndAgent("RIMgrAddressCallObserver: TermConnActiveEv  for call ",
                  callIDInt, callID, resID,
            " being ignored because App FW contact is null");
         }
         return;
      }

      // Check if the called side for this call is ringing.
      boolean otherDeviceIsRinging = false;
      String calledDevice = "NONE";
      if ( calledAddr != null ) {
         calledDevice = calledAddr.getName();
      }
      // Only the first connection whose address matches the called device is examined, and its
      // state alone sets the flag. Example: called device 2001 in ALERTING sets reason code 10 on
      // the event data.
      Connection[] conns = ciscoCall.getConnections();
      if (conns != null) {
         for (int i=0; i < conns.length; i++) {
            if ((conns[i] != null) &&
                  (calledDevice.equalsIgnoreCase(conns[i].getAddress().getName()))) {
               int connState = conns[i].getState();
               if (rmLog.isEnabled(DEBUG)) {
                  logCallAndAgent("RIMgrAddressCallObserver: TermConnActiveEv set CallEventData of EventReasonCode for call ",
                        callIDInt, callID, resID,
                  "  and connection state of calledAddress(" + calledDevice + ") is " + connState);
               }
               if ( connState == Connection.ALERTING) {
                  otherDeviceIsRinging = true;
               }
               break;
            }
         }
      }
      // The data is built only after every ignore check has passed.
      CallEventData callObjData = getCallObjectData(ciscoCall,evAddr);
      if (otherDeviceIsRinging) {
         callObjData.setEventReasonCode(10);
         if (rmLog.isEnabled(DEBUG)) {
            logCallAndAgent("RIMgrAddressCallObserver: TermConnActiveEv set CallEventData of EventReasonCode for call ",
                  callIDInt, callID, resID,
            "");
         }
      }
      String callingDeviceStr = null;
      Address currentCallingAddress = null;
      try{
         currentCallingAddress = ciscoCall.getCurrentCallingAddress();
      }catch (Exception e ){
         currentCallingAddress = null;

      }
      if(currentCallingAddress != null){
         callingDeviceStr = ciscoCall.getCurrentCallingAddress().getName();
      }
      if ( rmLog.isEnabled(XDEBUG) ) {
         rmLog.debug("RIMgrAddressCallObserver: TermConnActiveEv, CallID " +
               callIDInt + "[" + callID + "" +
               "] and Rsrc: " + resID + "; " + "CiscoCall.getCurrentCallingAddress returned: " + callingDeviceStr);
      }

      // When the current caller is a CTI port, the calling number stored on the App FW call
      // contact replaces the port address.
      if( ( RsrcMgr.instance().isCTIPort(callingDeviceStr) ) && (cd.getContact()!=null)){
         com.cisco.contact.Contact appContact=cd.getContact().getAppContact();
         if ((appContact!=null) && (appContact instanceof com.cisco.call.CallContact)) {
            callingDeviceStr = ((com.cisco.call.CallContact)appContact).getCallingNumber();
            if ( rmLog.isEnabled(XDEBUG) ) {
               rmLog.debug("RIMgrAddressCallObserver: TermConnActiveEv, CallID " +
                     callIDInt + "[" + callID + "" +
                     "] and Rsrc: " + resID + "; " +
                     "current calling device id is a CTI port. calling number from appContact: " + callingDeviceStr);
            }
         }
      }

      // The calling device is overwritten only by a real, different party: null, "Unknown", a CTI
      // port or evAddr itself leave the value getCallObjectData took from the call's calling
      // address.
      if (  (callingDeviceStr != null) &&
            (!callingDeviceStr.equalsIgnoreCase("Unknown")) &&
            (!RsrcMgr.instance().isCTIPort(callingDeviceStr)) &&
            (!callingDeviceStr.equalsIgnoreCase(evAddr)) ) {
         callObjData.setCallingDevice(callingDeviceStr);
      }

      Agent agent = (Agent)RsrcMgr.instance().getResource(resID);
      rmMsgQ.post(new SessionActiveMsg(agent,
            resID,
            callID, cd.getCallClass(), date, callObjData));

   }

   /**
    * Handles talking, bridged and in-use events. For a talking event with a called address, that
    * address's protocol call reference is stored on the App FW contact as the original reference.
    * The call is then classified and SessionTalkingMsg posted with contact cause 4 when the
    * call-control cause is 214, else 0. Persistent-connection calls go to handelPCTalkingEv
    * instead.
    */
   protected void processTermConnTalkingEv(String evAddr,
         CiscoCall ciscoCall,
         int callIDInt,
         String callID,
         String resID,
         Date date,
         CallCtlEv termConnEv) {
      if(isPCSupported(ciscoCall)){
         handelPCTalkingEv(ciscoCall);
         return;
      }

      String eventName = ""; // for debug only
      if ( termConnEv.getID() == 219 ) { // CallCtlTermConnTalkingEv
         eventName = "CallCtlTermConnTalkingEv";
         CallCtlTermConnTalkingEv talkingEv = (CallCtlTermConnTalkingEv)termConnEv;
         Address localaddr = talkingEv.getCalledAddress();
         if (localaddr != null && ciscoCall != null){
            String localSideAddr = localaddr.getName();
            // getProtocolCallRef may return null, and that null is then stored as the reference.
            String uniqueID = getProtocolCallRef(ciscoCall,localSideAddr);
            CallContact ct = (CallContact)ContactMgr.getRmCmContact(ciscoCall.getCallID().toString());
            if(ct != null) {
               rmLog.debug(XDEBUG5, "RmCm contact is not null");
               com.cisco.call.CallContact
               appContact=(com.cisco.call.CallContact)ct.getAppContact();
               if (appContact!=null) {
                  rmLog.debug(XDEBUG5, "AppContact is not null - setting Original Protocol call ref");
                  appContact.setOrigProtocolCallRef(uniqueID);
               }
            }
         }
      } else if ( termConnEv.getID() == 214 ) { // CallCtlTermConnBridgedEv
         eventName = "CallCtlTermConnBridgedEv";
      } else if ( termConnEv.getID() == 217 ) { // CallCtlTermConnInUseEv
         eventName = "CallCtlTermConnInUseEv";
      }

      if ( rmLog.isEnabled(DEBUG) ) {
         logCallAndAgent("RIMgrAddressCallObserver: " + eventName + " received for call ",
               callIDInt, callID, resID, "");
      }


      RmCmCallControlObserver.CallData cd = classifyCall(ciscoCall, evAddr);

      int callClass = cd.getCallClass();

      // contactCause starts at 0 and only call-control cause 214 changes it.
      int callCause = termConnEv.getCallControlCause();
      int contactCause = 0;
      if (callCause == 214) {   // Bridge Event
         contactCause = 4;
      }

      rmMsgQ.post(new SessionTalkingMsg((Agent)RsrcMgr.instance().getResource(resID),
            resID,
            callID,
            callClass,
            contactCause,
            date,
            getCallObjectData(ciscoCall,evAddr)));
   }

   /**
    * For a persistent call reaching talking state, a non-zero retry count triggers
    * DeviceInServiceMsg, then the count is reset and the announcement starts on the current called
    * address. That address must map to an agent, since agent is used without a null check.
    */
   private void handelPCTalkingEv(CiscoCall ciscoCall) {
      CiscoAddress currentCalledAddr =(CiscoAddress)ciscoCall.getCurrentCalledAddress();
      Agent agent = (Agent)RsrcMgr.instance().getResourceFromExtension(currentCalledAddr.getName());
      String resID = agent.getID();

      if(agent.getRetryCount()!=0){
         postPCResourceInServiceMsg(resID);
      }
      if (rmLog.isEnabled(DEBUG)) {
         rmLog.debug("RIMgrAddressCallObserver handelPCTalkingEv reset retry count and start Announcement for resID="+resID);
      }
      agent.resetRetryCount();
      startPCAnnouncement(currentCalledAddr,"UCCX Persistent Connection Prompt");
   }

   /**
    * All three must hold: persistent support reported by JtapiRIMgr, the call marked persistent,
    * and the persistent-connection flag on.
    */
   private boolean isPCSupported(CiscoCall ciscoCall) {
      return
        (((JtapiRIMgr)RIMgr.instance()).isPersistentSupportedForCUCMVer() &&
         ciscoCall.isPersistentCall() &&
         PersistentConnection.isPCFlagEnabled());
   }

   /**
    * Reason 0 is the same default addressChangedEvent posts for in-service events.
    */
   private void postPCResourceInServiceMsg(String resID){
      if (rmLog.isEnabled(DEBUG)){
         rmLog.debug("RIMgrAddressCallObserver postPCResourceInServiceMsg resID=" + resID);
      }

      int ADReason = 0;
      rmMsgQ.post(new DeviceInServiceMsg(resID, ADReason));
   }

   /**
    * Reason 4 is the value addressChangedEvent also maps cause 1005 to.
    */
   private void postPCResourceOutOfServiceMsg(String resID) {
      if (rmLog.isEnabled(DEBUG)){
         rmLog.debug("RIMgrAddressCallObserver postPCResourceOutOfServiceMsg resID="+resID);
      }

      int ADReason = 4;
      rmMsgQ.post(new DeviceOutOfServiceMsg(resID, ADReason));
   }

   private void startPCAnnouncement(CiscoAddress currentCalledAddress, String announcementID){
      if (rmLog.isEnabled(DEBUG)) {
         rmLog.debug("RIMgrAddressCallObserver startPCAnnouncement  for currentCalledAddr:"+currentCalledAddress.getName());
      }
      PersistentConnection.startAnnouncement(currentCalledAddress, announcementID);
   }

   /**
    * Returns the current calling address name, or null when the lookup throws or returns null; the
    * address is fetched a second time to read its name.
    */
   private String getCallingDeviceStr(CiscoCall ciscoCall){
      rmLog.debug(XDEBUG,"RIMgrAddressCallObserver::getCallingDeviceStr getCallingDeviceStr");
      Address currentCallingAddress = null;
      String callingDeviceStr = null;
      try {
         currentCallingAddress = ciscoCall.getCurrentCallingAddress();
         rmLog.debug(XDEBUG,"RIMgrAddressCallObserver::getCallingDeviceStr currentCallingAddress retrieved.");
      } catch (Exception e) {
         rmLog.debug(DEBUG, "RIMgrAddressCallObserver::getCallingDeviceStr Failed to retreive currentCallingAddress. Error: " + e.getMessage());
         currentCallingAddress = null;
      }
      if (currentCallingAddress != null) {
         callingDeviceStr = ciscoCall.getCurrentCallingAddress().getName();
         rmLog.debug(XDEBUG,"RIMgrAddressCallObserver::getCallingDeviceStr CallingDeviceStr  retreived: " + callingDeviceStr);
      }
      return callingDeviceStr;
   }

   /**
    * Posts SessionTerminatedMsg for a dropped terminal connection. Primary consults post at once
    * with cause -1. Otherwise the meta code picks the cause (134 gives 2, 133 gives 3, 132 and
    * anything else give 1), and call-control cause 210 adds event reason code 28. The event data
    * holds only the event and calling devices, not the full call data.
    */
   protected void processTermConnDroppedEv(String evAddr, CiscoCall ciscoCall,
         int callIDInt, String callID, String resID,
         Date date, CallCtlTermConnDroppedEv termConnEv) {

      if (rmLog.isEnabled(DEBUG)) {
         logCallAndAgent("RIMgrAddressCallObserver: TermConnDroppedEv received for call ",
               callIDInt, callID, resID, "");
      }

      RmCmCallControlObserver.CallData cd = classifyCall(ciscoCall, evAddr);

      CallEventData ced =  new CallEventData();
      ced.setEventDevice(evAddr);
      ced.setCallingDevice(getCallingDeviceStr(ciscoCall));
      if ( cd.getCallClass() == 2 ){
         rmMsgQ.post(new SessionTerminatedMsg((Agent)RsrcMgr.instance().getResource(resID),
               resID,
               callID,
               -1,
               cd.getCallClass(),
               null,
               date, ced ));
         return;
      }



      int cause = 1;  //default value

      if (termConnEv.getMetaCode() == 134) {
         cause = 2;
      } else if (termConnEv.getMetaCode() == 132) {
         cause = 1;
      } else if (termConnEv.getMetaCode() == 133) {
         cause = 3;
      } else if (rmLog.isEnabled(DEBUG)) {
         logCallAndAgent("RIMgrAddressCallObserver: TermConnDroppedEv for call ",
               callIDInt, callID, resID, " has no MetaCode");
      }


      int callCause = termConnEv.getCallControlCause();
      if ( callCause == 210 ) {
         // Add event reason code for redirected calls
         ced.setEventReasonCode(28);
         if (rmLog.isEnabled(DEBUG)) {
            logCallAndAgent("RIMgrAddressCallObserver: Call is been redirected ",
                  callIDInt, callID, resID, "");
         }
      }

      rmMsgQ.post(new SessionTerminatedMsg((Agent)RsrcMgr.instance().getResource(resID),
            resID,
            callID,
            cause,
            cd.getCallClass(),
            null, date, ced));
   }

   /**
    * Feature reason 2 is passed on as 2, and every other reason as 1.
    */
   protected void processTermConnHeldEv(String evAddr, CiscoCall ciscoCall, int callIDInt, String callID, String resID, Date date, int featureReason) {
      if (rmLog.isEnabled(DEBUG)) {
         logCallAndAgent("RIMgrAddressCallObserver: TermConnHeldEv received for call ",
               callIDInt, callID, resID, "");
      }

      RmCmCallControlObserver.CallData cd = classifyCall(ciscoCall, evAddr);
      CallEventData callObjData = getCallObjectData(ciscoCall,evAddr);

      rmMsgQ.post(new SessionHeldMsg((Agent)RsrcMgr.instance().getResource(resID),
            resID,
            callID,
            cd.getCallClass(), date,
            callObjData,
            (featureReason == 2) ? 2 : 1

      ));

   }

   /**
    * Acts only on call-control cause 100. When the call still has two or more connections and the
    * disconnecting address is not a logged-in resource, a party-disconnected request goes to
    * ContactMgr's queue with class 6, the RmCm contact (possibly null) and its connected agents
    * (null when there is no contact).
    */
   protected void processCallCtlConnDisconnectedEv(CallCtlConnDisconnectedEv callCtlConnDisconnEv, Date date) {
      if ( callCtlConnDisconnEv.getCallControlCause() != 100 ) {
         return;
      }

      CiscoCall ciscoCall = (CiscoCall)callCtlConnDisconnEv.getCall();

      CiscoCallID ciscoCallID = ciscoCall.getCallID();
      int callIDInt = ciscoCallID.intValue();
      String callIDStr = ciscoCallID.toString();

      String eventAddr = callCtlConnDisconnEv.getConnection().getAddress().getName();
      Resource resource = RsrcMgr.instance().getResourceFromExtension(eventAddr);
      boolean loggedInRsrc = Resource.isLoggedIn(resource);

      Connection[] conn = ciscoCall.getConnections();
      int num = -1;
      if ( conn == null ) {
         return;
      }else {
         num = conn.length;
      }

      // Example: a party that is not a logged-in resource leaving while the call lists two or more
      // connections posts the request; a logged-in agent's address, or a call with fewer
      // connections, posts nothing.
      if ( num >= 2  && !loggedInRsrc  ) {
         StringBuffer traceStr = null;

         if (rmLog.isEnabled(DEBUG)) {
            String calledAddr = ciscoCall.getCurrentCalledAddress().getName();
            riMgr.getResID(calledAddr);
            String callingAddr = callCtlConnDisconnEv.getCallingAddress().getName();

            traceStr = new StringBuffer ("RIMgrAddressCallObserver: CallCtlConnDisconnectedEv with CAUSE_NORMAL received for call:");
            traceStr.append(callIDInt).append( " [").append(callIDStr).append( "], address ").append(eventAddr).append( ", calling party ").
            append(callingAddr).append( ", and called party ").append( calledAddr);
            rmLog.debug(traceStr.toString());
         }

         Contact contact = ContactMgr.getRmCmContact(callIDStr);
         Vector connAgents = null;
         if (contact != null) {
            connAgents = ((CallContact)contact).getConnectedAgents();
         }

         int callClass = 6;
         ContactMgr.instance().getCmMsgQ()
         .post(new CMFirePartyDisconnectedEventReqMsg(contact, eventAddr,
               callClass, date, connAgents, getCallObjectData(ciscoCall,eventAddr)));

         try{
            if (rmLog.isEnabled(DEBUG)) {
               traceStr.append( "Posting PartyDisconnectedEventReqMsg");
               rmLog.debug(traceStr);
            }
         } catch(Exception e){
         }
      }
   }

   /**
    * Reports a failed call from a logged-in agent, taken from the calling address. The failed
    * device is the current called address and the called device the original one, each "Unknown"
    * when absent, and the cause goes through setFailureCauseCode.
    */
   protected void processCallCtlConnFailedEv(CallCtlCallEv callCtlCallEv, Date date) {
      CiscoCall ciscoCall = (CiscoCall)callCtlCallEv.getCall();
      CiscoCallID ciscoCallID = ciscoCall.getCallID();
      int callIDInt = ciscoCallID.intValue();
      String callIDStr = ciscoCallID.toString();
      String evAddr = callCtlCallEv.getCallingAddress().getName();

      String calledDevice = "Unknown";
      Address calledAddress = ciscoCall.getCalledAddress();
      if ( calledAddress != null ) {
         calledDevice = calledAddress.getName();
      }

      String failedDevice = "Unknown";
      Address failedAddr = ciscoCall.getCurrentCalledAddress();
      if ( failedAddr != null ) {
         failedDevice = failedAddr.getName();
      }
      String resID = riMgr.getResID(evAddr);
      Resource resource = rsrcMgr.getResource(resID);

      if (rmLog.isEnabled(DEBUG)) {
         logCallAndAgent("RIMgrAddressCallObserver: CallCtlConnFailedEv received for call ",
               callIDInt, callIDStr, resID, "");
      }

      if (resID == null || !Resource.isLoggedIn(resID) ) {
         if ( rmLog.isEnabled(DEBUG) ) {
            logCallAndAgent("RIMgrAddressCallObserver: CallCtlConnFailedEv Ignored because agent not logged in for call ",
                  callIDInt, callIDStr, resID, "");
         }
         return;
      }

      RmCmCallControlObserver.CallData cd = classifyCall(ciscoCall, evAddr);

      int callClass = cd.getCallClass();

      int cause = callCtlCallEv.getCallControlCause();

      cause = setFailureCauseCode(cause);

      CallEventData ced = new CallEventData();
      ced.setEventDevice(evAddr);

      rmMsgQ.post(new SessionFailedMsg((Agent)resource,
            resID,
            callIDInt,
            cd.getContact(),
            callClass, failedDevice, calledDevice,
            cause, date, ced));
   }

   /**
    * Maps call-control causes to failure codes: 203 to 6, 103 to 7, 100 to 10, 109 to 11, and
    * every other cause to 5.
    */
   private int setFailureCauseCode(int cause){

      if(cause == 203){
         cause = 6;
      }
      else if(cause == 103){
         cause = 7;
      }
      else if(cause == 100){
         cause = 10;
      }
      else if(cause == 109){
         cause = 11;
      }
      else {
         cause = 5;
      }

      return cause;
   }

   /**
    * Resolves the event's address, call and resource, then dispatches by event ID for logged-in
    * resources. For a resource not logged in whose agent has the provider-observer initializing
    * flag set, only active events (115, not passive) and held events are processed; everything
    * else is dropped.
    */
   protected void processTermConnEv(TermConnEv termConnEv, Date date) {
      CallControlTerminalConnection termConn =
         (CallControlTerminalConnection)termConnEv.getTerminalConnection();
      String evAddr = termConn.getConnection().getAddress().getName();
      CiscoCall ciscoCall = (CiscoCall)termConn.getConnection().getCall();
      String callID = ciscoCall.getCallID().toString();
      int callIDInt = ciscoCall.getCallID().intValue();
      String resID = riMgr.getResID(evAddr);


      if ( resID!=null && Resource.isLoggedIn(resID) )
      {

         if (termConnEv.getID() == 218) { // CallCtlTermConnRingingEv
            processTermConnRingingEv(termConnEv, evAddr, ciscoCall, callIDInt, callID, resID, date);
         } else if ( termConnEv.getID() == 115 || termConnEv.getID() == 118) { // TermConnActiveEv, TermConnPassiveEv
            processTermConnActiveEv(evAddr, ciscoCall, callIDInt, callID, resID, date, ciscoCall.getCalledAddress(), termConnEv);
         } else if ((termConnEv.getID() == 219) ||   // CallCtlTermConnTalkingEv
               (termConnEv.getID() == 214) ||      // CallCtlTermConnBridgedEv
               (termConnEv.getID() == 217)         // CallCtlTermConnInUseEv
         ) {
            processTermConnTalkingEv(evAddr, ciscoCall, callIDInt, callID, resID, date, (CallCtlEv)termConnEv);
         } else if (termConnEv.getID() == 215) { // CallCtlTermConnDroppedEv
            processTermConnDroppedEv(evAddr, ciscoCall,
                  callIDInt, callID, resID, date, (CallCtlTermConnDroppedEv) termConnEv);

         } else if ( termConnEv.getID() == 216 ) { // CallCtlTermConnHeldEv
            int ciscoFeatureReason = ((CiscoCallEv)termConnEv).getCiscoFeatureReason();
            processTermConnHeldEv(evAddr, ciscoCall, callIDInt, callID, resID, date, ciscoFeatureReason);
         } else if (termConnEv.getID() == 1073762310 ){ // CiscoTermConnMonitoringStartEv
            processMonitoringStartEv(evAddr, ciscoCall, callIDInt, callID, resID, date);

         } else if (termConnEv.getID() == 1073762311 ){ // CiscoTermConnMonitoringEndEv
            processMonitoringEndEv(evAddr, ciscoCall, callIDInt, callID, resID, date);

         } else if (termConnEv.getID() == 1073762312 ){ // CiscoTermConnRecordingTargetInfoEv
            // Recording target info is only logged.
            rmLog.debug("sss: CiscoTermConnRecordingTargetInfoEv processed.");

         } else if (termConnEv.getID() == 1073762308 ){ // CiscoTermConnRecordingStartEv
            processRecordingStartEv(evAddr, ciscoCall, callIDInt, callID, resID, date);

         } else if (termConnEv.getID() == 1073762309 ){ // CiscoTermConnRecordingEndEv
            processRecordingEndEv(evAddr, ciscoCall, callIDInt, callID, resID, date);

         }
      } else {
         rmLog.debug("resID = null or Resource is not LoggedIn");
         if(resID != null){
            Agent ag = (Agent)RsrcMgr.instance().getResource(resID);
            if(ag != null && ag.getProvObserverInitializingFlag()){  //Agent's subscribed at Provider
               if (termConnEv.getID() == 115 ) { // TermConnActiveEv
                  if (rmLog.isEnabled(DEBUG)){
                     logCallAndAgent("RIMgrAddressCallObserver: TermConnActiveEv received for call ",
                           callIDInt, callID, resID, "");
                  }
                  processTermConnActiveEv(evAddr, ciscoCall, callIDInt, callID, resID, date, ciscoCall.getCalledAddress(), termConnEv);

               }else if (termConnEv.getID() == 216){ // CallCtlTermConnHeldEv
                  if (rmLog.isEnabled(DEBUG)){
                     logCallAndAgent("RIMgrAddressCallObserver: CallCtlTermConnHeldEv received for call... processing ... ",
                           callIDInt, callID, resID, "");
                  }
                  int ciscoFeatureReason = ((CiscoCallEv)termConnEv).getCiscoFeatureReason();
                  processTermConnHeldEv (evAddr, ciscoCall, callIDInt, callID, resID, date, ciscoFeatureReason);
               }
            }
         }
      }
   }


   /**
    * Posts SessionInvalidMsg keyed by call ID only, with no agent. Cause: meta code 134 gives 2,
    * 133 gives 3; otherwise a blind transfer (feature reason 2) that is not to an unmonitored
    * extension gives 12, else 0. Persistent calls go to handlePersistentConnectionRetry instead
    * and post nothing here.
    */
   protected void processCallInvalidEv(CallEv callEv, Date date ) {
      CiscoCall ciscoCall = (CiscoCall)callEv.getCall();
      CiscoCallID ciscoCallID = ciscoCall.getCallID();
      int callIDInt = ciscoCallID.intValue();
      String callIDStr = ciscoCallID.toString();
      if(isPCSupported(ciscoCall)){
         handlePersistentConnectionRetry(ciscoCall);
         return;
      }
      if (rmLog.isEnabled(DEBUG)) {
         StringBuffer traceStr = new StringBuffer("RIMgrAddressCallObserver: CallInvalidEv received for call:");
         traceStr.append(callIDInt).append(" [").append(callIDStr).append("]");
         rmLog.debug(traceStr.toString());
      }

      int cause = 0; // DEFAULT

      int featureReason = ((CiscoCallEv)callEv).getCiscoFeatureReason();
      CallContact callContact = (CallContact)ContactMgr.getRmCmContact(ciscoCall.getCallID().toString());

      rmLog.debug("processCallInvalidEv: getCiscoFeatureReason: " + featureReason + " isBlindTransferToUnmonitoredExtn: " + (callContact!=null?callContact.isBlindTransferToUnmonitoredExtn():"null") +
            " isBlindTransferred: " + (callContact!=null?callContact.isBlindTransferred():"null"));

      if(callEv.getMetaCode() == 134){
         cause = 2;
      }
      else if(callEv.getMetaCode() == 133){
         cause = 3;
      }
      else if(featureReason == 2 && callContact != null && callContact.isBlindTransferred() && !callContact.isBlindTransferToUnmonitoredExtn()){
         cause = 12;
      }

      rmMsgQ.post(new SessionInvalidMsg(null,
            callIDStr,
            cause,
            date));
   }

   /**
    * Once checkPCAndAgentState passes, out-of-service is always posted, then the persistent
    * connection is recreated while fewer than three retries have been made. Example: counts 0, 1
    * and 2 each retry and increment; at 3 only the out-of-service message goes out until
    * handelPCTalkingEv resets the count.
    */
   private void handlePersistentConnectionRetry(CiscoCall ciscoCall) {
      String callingAddress = ciscoCall.getCurrentCallingAddress().getName();
      String currentCalledAddr = ciscoCall.getCurrentCalledAddress().getName();

      Agent agent = (Agent) RsrcMgr.instance().getResourceFromExtension(currentCalledAddr);
      if(!checkPCAndAgentState(agent,callingAddress)){
         return;
      }

      String resID= agent.getID();
      int agentRetryCount = agent.getRetryCount();
      postPCResourceOutOfServiceMsg(resID);
      if(agentRetryCount < 3){
         PersistentConnection.createPersistentConnection((CiscoProvider)
            ((JtapiRIMgr)RIMgr.instance()).getJTAPIProvider(), currentCalledAddr);
         agent.incrementRetryCount();
         if (rmLog.isEnabled(DEBUG)) {
            rmLog.debug("RIMgrAddressCallObserver::handlePersistentConnectionRetry "+
               "Retried PC and incremented retry count for agent:"+resID);
         }
      }
   }

   /**
    * Passes only when the calling address is the literal "EC Mode" and the agent is neither in
    * state 1 nor marked as logging out; agent must be non-null.
    */
   private boolean checkPCAndAgentState(Agent agent, String callingAddress){
      String resID = agent.getID();

      boolean pcFlag = callingAddress.equals("EC Mode");
      if (rmLog.isEnabled(DEBUG)){
         rmLog.debug("RIMgrAddressCallObserver::handlePersistentConnectionRetry agent:"+resID+" pcFlag:"+pcFlag);
      }
      if(!pcFlag){
         return false;
      }

      boolean pcAgentLogoffState =
         (1 == agent.getState()) || agent.isAgentLogout();

      if (rmLog.isEnabled(DEBUG)){
         rmLog.debug("RIMgrAddressCallObserver::handlePersistentConnectionRetry agent:"+resID+
            " pcAgentLogoffState:"+pcAgentLogoffState);
      }
      if(pcAgentLogoffState){
         return false;
      }

      return true;
   }


   /**
    * Handles an outgoing call from a logged-in agent, taken from the event's calling address: it
    * records the protocol call reference as the destination reference on the App FW contact,
    * classifies the call and posts SessionInitiatedMsg.
    */
   protected void processCallCtlConnInitiatedEv(CallCtlCallEv callCtlCallEv, Date date)
   {
      // Announcement events for persistent calls are ignored.
      int ciscoFeatureReason = ((CiscoCallEv)callCtlCallEv).getCiscoFeatureReason();
      if(rmLog.isEnabled(DEBUG)){
         rmLog.debug("processCallCtlConnInitiatedEv featureReason:"+ciscoFeatureReason);
      }
      if (((JtapiRIMgr)RIMgr.instance()).isPersistentSupportedForCUCMVer() && ciscoFeatureReason == ANNOUNCEMENTEVENTS_FEATUREREASON) {
         return;
      }
      rmLog.debug(XDEBUG5, "inside RIMgrAddressCallObserver::processCallCtlConnInitiatedEv");

      CiscoCall ciscoCall = (CiscoCall)callCtlCallEv.getCall();
      CiscoCallID ciscoCallID = ciscoCall.getCallID();
      int callIDInt = ciscoCallID.intValue();
      String callIDStr = ciscoCallID.toString();
      String evAddr = callCtlCallEv.getCallingAddress().getName();
      String resID = riMgr.getResID(evAddr);
      rsrcMgr.getResource(resID);

      if (rmLog.isEnabled(DEBUG)) {
         logCallAndAgent("RIMgrAddressCallObserver: CallCtlConnInitiatedEv received for call ",
               callIDInt, callIDStr, resID, "");

      }
      if ( resID!=null && Resource.isLoggedIn(resID) ) {

         String uniqueID = getProtocolCallRef(ciscoCall,evAddr);
         CallContact ct = (CallContact)ContactMgr.getRmCmContact(ciscoCall.getCallID().toString());
         if(ct != null) {
            rmLog.debug(XDEBUG5, "RmCm contact is not null");
            com.cisco.call.CallContact
            appContact=(com.cisco.call.CallContact)ct.getAppContact();
            if (appContact!=null) {
               rmLog.debug(XDEBUG, "AppContact is not null");
               appContact.setDestProtocolCallRef(uniqueID);
            }
         }

         RmCmCallControlObserver.CallData cd = classifyCall(ciscoCall, evAddr);
         int callClass = cd.getCallClass();
         rmMsgQ.post(new SessionInitiatedMsg((Agent)RsrcMgr.instance().getResource(resID),
               resID,
               callIDStr,
               callClass,
               date,
               getCallObjectData(ciscoCall,evAddr)));
      } else {
         if ( rmLog.isEnabled(DEBUG) ) {
            logCallAndAgent("RIMgrAddressCallObserver: CallCtlConnInitiatedEv ignored because agent not logged in for call ",
                  callIDInt, callIDStr, resID, "");
         }
      }
   }

   /**
    * Handles a connection becoming established. If the caller is a logged-in resource, snapshots
    * are skipped, OutboundSessionEstablishedMsg is posted unless the call-control cause is 207 or
    * 212, and the call is then reported as an outbound offer (event from the caller) or as
    * answered. If not, but the event comes from the called party of a call whose current caller is
    * a logged-in agent, it is reported answered as a redirect.
    */
   protected void processCallCtlConnEstablishedEv(CallCtlConnEstablishedEv callCtlConnEstabEv, Date date)
   {
      CiscoCall ciscoCall = (CiscoCall)callCtlConnEstabEv.getCall();
      CiscoCallID ciscoCallID = ciscoCall.getCallID();
      int callIDInt = ciscoCallID.intValue();
      String callIDStr = ciscoCallID.toString();

      String callingAddr = callCtlConnEstabEv.getCallingAddress().getName();
      String resID = riMgr.getResID(callingAddr);
      CiscoAddress currentCalledAddr = (CiscoAddress)ciscoCall.getCurrentCalledAddress();


      // The announcement starts for every non-persistent call, before any logged-in check.
      if(!ciscoCall.isPersistentCall()){
         startPCAnnouncement(currentCalledAddr,"UCCX Customer Call Prompt");
      }

      String eventAddr =
         callCtlConnEstabEv.getConnection().getAddress().getName();

      // Each '#' is turned into a space and the ends trimmed, but only when the first '#' is not
      // the first character. Example: "2001#" becomes "2001"; "#2001" is left as it is.
      if ( eventAddr != null && eventAddr.indexOf('#') > 0) {
         eventAddr = eventAddr.replace('#',' ');
         eventAddr = eventAddr.trim();
         if(rmLog.isEnabled(XDEBUG)){
            rmLog.debug(XDEBUG, "Event Address after stripping # in processCallCtlConnEstablishedEv :" +
                        eventAddr );
         }

      }

      String calledAddr = null;
      if(currentCalledAddr != null){
         calledAddr = ciscoCall.getCurrentCalledAddress().getName();

         if(rmLog.isEnabled(XDEBUG)){
            rmLog.debug(XDEBUG, "Called Address in processCallCtlConnEstablishedEv :" +
                        calledAddr );
         }

         if ( calledAddr.indexOf('#') > 0 ) {
            calledAddr = calledAddr.replace('#',' ');
            calledAddr = calledAddr.trim();
         }
      }

      String uniqueID = getProtocolCallRef(ciscoCall,callingAddr);
      CallContact ct = (CallContact)ContactMgr.getRmCmContact(ciscoCall.getCallID().toString());
      if(ct != null) {
         rmLog.debug(XDEBUG5, "RmCm contact is not null");
         com.cisco.call.CallContact
         appContact=(com.cisco.call.CallContact)ct.getAppContact();
         if (appContact!=null) {
            rmLog.debug(XDEBUG5, "AppContact is not null");
            appContact.setDestProtocolCallRef(uniqueID);
         }
      }

      String calledRsrc = riMgr.getResID(calledAddr);
      if (rmLog.isEnabled(DEBUG)) {
         StringBuffer traceStr = new StringBuffer("RIMgrAddressCallObserver: CallCtlConnEstablishedEv received for call:");
         traceStr.append(callIDInt).append( " [").append(callIDStr).append( "], address ").append(eventAddr).append( ", calling party ").
         append(callingAddr).append( ", and called party ").append( calledAddr);
         rmLog.debug(traceStr.toString());
      }

      CallEventData callObjData = getCallObjectData(ciscoCall,callingAddr);

      Resource resource = rsrcMgr.getResource(resID);
      if ( resource!=null && Resource.isLoggedIn(resource) ) {

         // Snapshot events, as the inline note names cause 110, post nothing for a logged-in
         // caller.
         if ( callCtlConnEstabEv.getCause() == 110 ) { // snapshot
            if (rmLog.isEnabled(DEBUG)) {
               logCallAndAgent("RIMgrAddressCallObserver: CallCtlConnEstablishedEv for call ",
                     callIDInt, callIDStr, resID, " being ignored because this event is a SNAPSHOT");
            }
            return;
         }

         // This message goes out before the contact test below, so it is posted even when the
         // later tests ignore the event.
         if( callCtlConnEstabEv.getCallControlCause() != 207 && callCtlConnEstabEv.getCallControlCause() != 212 ) {
            rmMsgQ.post(new OutboundSessionEstablishedMsg((Agent)RsrcMgr.instance().getResource(resID),
                  resID,
                  callIDStr, date,
                  callObjData));
         }

         CallData cd = classifyCall(ciscoCall, callingAddr);

         // Dropped only when there is no contact, the class is 0 or 2, and the called address does
         // not map to a resource.
         if ( cd.getContact() == null && cd.getCallClass()!=4 && cd.getCallClass()!=1 && cd.getCallClass()!=5 && cd.getCallClass()!=3 && calledRsrc==null) {
            if (rmLog.isEnabled(DEBUG)) {
               logCallAndAgent("RIMgrAddressCallObserver: CallCtlConnEstablishedEv for call ",
                     callIDInt, callIDStr, resID, " being ignored because RmCm contact is null");
            }
            return;
         }

         // Example: calling 1001 as a logged-in agent with event address 1001 gives
         // OutboundSessionOfferedMsg; event address 2001 gives SessionAnsweredMsg, subject to the
         // class 1 test below.
         if (  eventAddr.equals(callingAddr) ) {

            rmMsgQ.post(new OutboundSessionOfferedMsg((Agent)RsrcMgr.instance().getResource(resID),
                  resID,
                  new CallContactID(ciscoCallID),
                  null,
                  cd.getCallClass(), date,
                  callObjData));
         }else{
            if ( cd.getCallClass() == 1 ){
               // For class 1 calls an answer is reported only when the event address is a
               // logged-in resource or is the called party.
               String eventAddrResID = riMgr.getResID(eventAddr);
               Resource eventAddrResource = rsrcMgr.getResource(eventAddrResID);

               // Ignore events from addresses that do not belong to a logged in agent,
               // unless they come from the called party.
               if(   (eventAddrResource==null || !Resource.isLoggedIn(eventAddrResource))
                     && !eventAddr.equals(calledAddr)  ){
                  logCallAndAgent("RIMgrAddressCallObserver: CallCtlConnEstablishedEv received for call ",
                        callIDInt, callIDStr, resID, " being ignored because this event is coming from addr which do not belong to a logged in agent");
                  return;
               }
            }
            rmMsgQ.post(new SessionAnsweredMsg((Agent)RsrcMgr.instance().getResource(resID),
                  resID,
                  callIDStr,
                  cd.getCallClass(),
                  date,
                  callObjData
            ));
         }
         return;
      }

      // Redirect case: the calling and event devices are swapped on the data, and the message is
      // posted for the current calling agent with class 1 and the extra flag true.
      if (eventAddr.equals(calledAddr)){ // event from the called party

         String agentExtn = ciscoCall.getCurrentCallingAddress().getName();
         String agentID = riMgr.getResID(agentExtn);
         Resource agent = rsrcMgr.getResource(agentID);

         // Call from an agent who is redirecting it to another extension.
         if (agent!=null && Resource.isLoggedIn(agent)){
            if (rmLog.isEnabled(DEBUG)) {
               StringBuffer traceStr = new StringBuffer("Call[");
               traceStr.append(callIDStr).append( "] on Agent ").append( agentID).append( " is being redirected to ").append( eventAddr);
               rmLog.debug(traceStr.toString());
            }

            callObjData.setCallingDevice(eventAddr);
            callObjData.setEventDevice(agentExtn);
            rmMsgQ.post(new SessionAnsweredMsg((Agent)RsrcMgr.instance().getResource(agentID),
                  agentID,
                  callIDStr,
                  1,
                  date,
                  callObjData,
                  true
            ));
            return;
         }
      }

      if ( rmLog.isEnabled(DEBUG) ) {
         logCallAndAgent("RIMgrAddressCallObserver: CallCtlConnEstablishedEv received for call ",
               callIDInt, callIDStr, resID, " being ignored because orig isn't a logged in agent");
      }

   }

   /**
    * Reports a transfer started by an agent; the final call is the original and the transferred
    * call is the consult. With no controller, processNullController takes over. Otherwise it lists
    * the parties, classifies both calls against the transferring address, picks the target with
    * determineContactTargetInfo, checks the target is valid, reads the LCS and posts
    * SessionTransferredMsg.
    */
   protected void processCiscoTransferStartEv(
         CiscoTransferStartEv callEv, Date date)
   {
      CiscoCall originalCall = (CiscoCall)callEv.getFinalCall();
      CiscoCall consultCall = (CiscoCall)callEv.getTransferredCall();
      String xferringAddr =
            callEv.getTransferControllerAddress().getName();

      CiscoCallID origCiscoCallID = originalCall.getCallID();
      int origCallIDInt = origCiscoCallID.intValue();
      String origCallIDStr = origCiscoCallID.toString();

      if ( rmLog.isEnabled(DEBUG) ) {
         StringBuffer traceStr = new StringBuffer("processCiscoTransferStartEv: ");
         traceStr.append("received CiscoTransferStartEv for Original CallId ").
                  append(origCallIDInt).append('[').append(origCallIDStr).
                  append(']');
         rmLog.debug(traceStr.toString());
      }

      // Without a consult call there is no target, so the event is dropped after logging.
      if ( consultCall == null ) {
         if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer("CiscoTransferStartEv: getTransferredCall() returns null -- Original CallId=");
            traceStr.append(origCallIDStr).append( " CallID=").append( callEv.getCall());
            rmLog.debug(traceStr.toString());
         }
         return;
      }

      CiscoCallID consultCiscoCallID = consultCall.getCallID();

      int consultCallIDInt = consultCiscoCallID.intValue();
      String consultCallIDStr = consultCiscoCallID.toString();
      // Transfer without a controller
      if ( callEv.getTransferController() == null ) {
         // Cause 15 marks the transfer case for processTransformation; conference start passes 30.
         processNullController(originalCall, consultCall, 15);
         return;
      }

      String xferredAddr = consultCall.getCurrentCalledAddress().getName();

      String xferringResID = riMgr.getResID(xferringAddr);
      String xferredResID = riMgr.getResID(xferredAddr);
      // Every line on the transferring device is left out of the consult call's parties; the
      // device's own address stands in when RIMgr lists no lines.
      List<String> allLinesonXferringDevice = riMgr.getAllExtnsOnDevice(xferringAddr);
      if (allLinesonXferringDevice == null) {
        allLinesonXferringDevice = new LinkedList<String>();
        allLinesonXferringDevice.add(xferringAddr);
      }

      // Track down all the connections and
      // add all the connections and addresses
      Connection[] origCallConns = ((Call)originalCall).getConnections();
      Connection[] consultCallConns = ((Call)consultCall).getConnections();
      int numParties = 0;
      Vector connectedParties = new Vector();
      Address addr = null;


      // Example: original parties [caller, 1001] and consult parties [1001, 2001] with 1001
      // transferring give [caller, 2001], so numParties is 2.
      if ( origCallConns != null ) {
         for (int i=0; i < origCallConns.length; i++) {
            try {
               addr = origCallConns[i].getAddress();
            } catch (Exception e) {
               addr = null;
            }
            if ( addr != null ) {
               // add all the active and held callers except for the xferring party
               String connectedParty = addr.getName();
               if ( connectedParty != null )
               {
                  if (rmLog.isEnabled(DEBUG)) {
                     StringBuffer traceStr = new StringBuffer("CiscoTransferStartEv:  origCallConnsAddr[");
                     traceStr.append(i).append( "] = ").append( connectedParty).append( ' ');
                     rmLog.debug(traceStr.toString());
                  }

                  if (connectedParty.equalsIgnoreCase(xferringAddr)==false) {
                     if (rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("CiscoTransferStartEv:  added origCallConns[");
                        traceStr.append(i).append( "] = ").append( addr.getName()).append( ' ');
                        rmLog.debug(traceStr.toString());
                     }
                     connectedParties.addElement(connectedParty);
                  }
               }
               else
               {
                  if (rmLog.isEnabled(DEBUG)) {
                     StringBuffer traceStr = new StringBuffer("CiscoTransferStartEv:  origCallConnsAddr[");
                     traceStr.append(i).append( "] = NULL ");
                     rmLog.debug(traceStr.toString());
                  }
               }
            }
         }
      }

      if ( consultCallConns != null ) {
         for (int i=0; i < consultCallConns.length; i++) {
            try {
               addr = consultCallConns[i].getAddress();
            } catch (Exception e) {
               addr = null;
            }
            if ( addr != null ) {

               // add the consult call parties not yet present, except the
               // lines of the xferring device

               String connectedParty = addr.getName();
               if ( connectedParty != null )
               {
                  if (rmLog.isEnabled(DEBUG)) {
                     StringBuffer traceStr = new StringBuffer("CiscoTransferStartEv:  consultCallConns[");
                     traceStr.append(i).append( "] = ").append( connectedParty).append( ' ');
                     rmLog.debug(traceStr.toString());
                  }

                  if (
                        !connectedParties.contains(connectedParty)&&
                        !allLinesonXferringDevice.contains(connectedParty)

                  ) {
                     if (rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("CiscoTransferStartEv:  added consultCallConns[");
                        traceStr.append(i).append( "] = ").append( addr.getName()).append( ' ');
                        rmLog.debug(traceStr.toString());
                     }
                     connectedParties.addElement(connectedParty);
                  }
               }
               else
               {
                  if (rmLog.isEnabled(DEBUG)) {
                     StringBuffer traceStr = new StringBuffer("CiscoTransferStartEv:  consultCallConns[");
                     traceStr.append(i).append( "] = NULL ");
                     rmLog.debug(traceStr.toString());
                  }
               }
            }
         }
      } else {
         if (!connectedParties.contains(xferredAddr)) {
            connectedParties.addElement(xferredAddr);
         }
      }

      numParties = connectedParties.size();

      numParties = connectedParties.size();
      // With no parties found, the transferred address and "unknown" are listed so the message
      // still reports two parties.
      if ( numParties == 0 ) {
         if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer("CiscoTransferStartEv:  connectedParties did not set. ");
            traceStr.append("  Need Jtapi information to find why");
            traceStr.append("  We added xferredAddr and added UNKOWN as original call address");
            rmLog.debug(traceStr.toString());
         }
         connectedParties.addElement(xferredAddr);
         connectedParties.addElement("unknown");
         numParties = connectedParties.size();
      }

      // Both calls are classified from the transferring agent's side, using its address.
      RmCmCallControlObserver.CallData cd1 = classifyCall(originalCall, xferringAddr);

      RmCmCallControlObserver.CallData cd2 = classifyCall(consultCall, xferringAddr);

      CallContact origContact = (CallContact)cd1.getContact();
      CallContact consultContact = (CallContact)cd2.getContact();

      // Determine the target of the transfer.
      ContactTargetInfo contactTargetInfo =
         determineContactTargetInfo(origCallIDInt, origCallIDStr, origContact,
                                    consultCallIDInt, consultCallIDStr, consultContact,
                                    consultCall, "CiscoTransferStartEv",
                                    xferredAddr, xferringResID, xferredResID,
                                    xferringAddr);
      if ( contactTargetInfo == null ) {
         if (rmLog.isEnabled(DEBUG)) {
            logIgnored("CiscoTransferStartEv", origCallIDInt, origCallIDStr,
                       consultCallIDInt, consultCallIDStr,
                       "due to contactTargetInfo being null");
         }
         return;
      }
      Object xferredRes = contactTargetInfo.getResource();
      // xferredResID is replaced twice: first by the target's ID, then by the ID mapped from the
      // target address, and the checks below use the second value.
      xferredResID = contactTargetInfo.getResourceID();
      String xferredResAddr = contactTargetInfo.getAddress();

      boolean isCTIPort = false;

      if ( xferredRes != null && xferredRes instanceof String ) {
         isCTIPort = RsrcMgr.instance().isCTIPort((String)xferredRes);
      }
      xferredResID = RIMgr.instance().getResID(xferredResAddr);

      // A target that is not a CTI port string must be a logged-in resource, else it is sent as
      // null; a CTI port string is kept as is.
      if ( !isCTIPort ) {
         // Make sure the target is valid
         if ( xferredResID == null ||
               !Resource.isLoggedIn(xferredResID) ) {
            xferredRes = null;
         }

      }

      // If the xferred and xferring resources are the same, use the
      // actual xferred address as target.
      if ( xferredResID != null &&
            xferringResID != null &&
            xferringResID.equals(xferredResID) ) {
         rmLog.debug("Updating xferredResAddr from [" + xferredResAddr + "] to xferredAddr ["+xferredAddr+']');
         xferredResAddr = xferredAddr;
         if ( !connectedParties.contains(xferredAddr) ) {
            rmLog.debug("Adding xferredAddr [" + xferredAddr + "] to connectedParties");
            connectedParties.addElement(xferredAddr);
         }
         numParties = connectedParties.size();
      }

      // application contact for the transfer message
      com.cisco.contact.Contact origAppContact = origContact.getAppContact();

      int lcs = ((JtapiRIMgr)RIMgr.instance()).getLCS(consultCall, xferredAddr);

      // When the consult call lookup returns 65535, the original call is tried with the same
      // address.
      if ( lcs == 65535 ) { // Next we try original call address.
         lcs = ((JtapiRIMgr)RIMgr.instance()).getLCS(originalCall, xferredAddr);
      }

      rmMsgQ.post(new SessionTransferredMsg((Agent)RsrcMgr.instance().getResource(xferringResID),
            xferringResID,
            xferredRes,
            xferredResAddr,                         // xferred to address
            origCallIDStr,
            consultCallIDStr,
            consultCiscoCallID,
            cd1.getCallClass(), cd2.getCallClass(),
            origAppContact,
            numParties,
            date,
            getCallObjectData(originalCall, xferringAddr),
            lcs,
            connectedParties));

   }

   /**
    * Reports one call replaced by another (cause 100 with feature reason 24 or 25) for a logged-in
    * resource on the event's connection. Both calls are classified against that address, and
    * SessionChangedMsg carries their IDs, classes and call data with no event device set.
    */
   protected void processCiscoCallChangedEv(CiscoCallChangedEv callEv, Date date)  {
      int featureReason = callEv.getCiscoFeatureReason();
      int cause = callEv.getCause();
      if ( (cause == 100) &&
            (featureReason == 24 ||
                  featureReason == 25) ) {
         String evAddr = callEv.getConnection().getAddress().getName();
         Resource resource = RsrcMgr.instance().getResourceFromExtension(evAddr);
         if ( resource!=null && Resource.isLoggedIn(resource) ){
            // from and to CallIDs.
            CiscoCall oldCall = callEv.getOriginalCall();
            CiscoCall newCall = callEv.getSurvivingCall();
            CiscoCallID oldCallID = oldCall.getCallID();
            CiscoCallID newCallID = newCall.getCallID();
            String oldCallIDStr = oldCallID.toString();
            String newCallIDStr = newCallID.toString();
            RmCmCallControlObserver.CallData cd = classifyCall(oldCall, evAddr);
            int oldCallClass = cd.getCallClass();
            cd = classifyCall(newCall, evAddr);
            int newCallClass = cd.getCallClass();

            SessionChangedMsg msg =new SessionChangedMsg((Agent)resource, resource.getID(), oldCallIDStr, oldCallClass, newCallIDStr, newCallClass, date, getCallObjectData(oldCall), getCallObjectData(newCall));

            rmMsgQ.post(msg);
         }
      }
   }

   /**
    * Handles a transfer or conference without a controller. A primary consult only marks the
    * original contact as having seen transfer start. Otherwise the consult contact's App FW
    * contact gets the original call's data. The surviving contact is the consult one when the
    * original call has no RmCm contact (scenario 2), else the original one (scenario 4).
    * ContactMgr then transforms it for the agent on the consult call's called address, if that
    * agent is logged in and that contact exists.
    */
   private void processNullController(CiscoCall originalCall, CiscoCall consultCall, int eventCause) {
      // The event cause is passed unchanged to processTransformation: 15 from transfer start, 30
      // from conference start.
      CiscoCallID origCiscoCallID = originalCall.getCallID();

      int origCallIDInt = origCiscoCallID.intValue();
      String origCallIDStr = origCiscoCallID.toString();

      CiscoCallID consultCiscoCallID = consultCall.getCallID();
      int consultCallIDInt = consultCiscoCallID.intValue();
      String consultCallIDStr = consultCiscoCallID.toString();

      if (rmLog.isEnabled(XDEBUG)) {
         StringBuffer traceStr = new StringBuffer("Agent.processNullController(");
         traceStr.append(origCallIDInt).append( " [").append(origCallIDStr).append( "], ").append( consultCallIDInt).append( " [").append( consultCallIDStr).append( "])");
         rmLog.debug(XDEBUG, traceStr.toString());
      }

      // Check for various scenarios.
      String xferredConferencedAddr = getConsultCallCalledAddress(consultCall);
      // The consult call is classified against its current called address, or its original called
      // address when the current one is missing or empty.
      RmCmCallControlObserver.CallData consultCallData = classifyCall(consultCall, xferredConferencedAddr);
      if (consultCallData.getCallClass() == 2) {
         if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer ("Agent.processNullController(");
            traceStr.append(origCallIDInt).append( " [").append(origCallIDStr).append( "], ").append( consultCallIDInt).append( " [").append( consultCallIDStr).append( "]) being ignored because consult call is PRIMARY_CONSULT").append( " and original ICD contact exists in subsystem");
            rmLog.debug(traceStr.toString());
         }
         CallContact origContact = (CallContact)ContactMgr.getRmCmContact(origCallIDStr);
         if ( origContact != null ) {
            // Only the flag is set; no transformation or message follows for a primary consult.
            origContact.getTransferCompletionState().setRcvdCiscoTransferStart(true);
         }
         return;
      }

      if (rmLog.isEnabled(DEBUG)) {
         StringBuffer traceStr = new StringBuffer ("Agent.processNullController(");
         traceStr.append(origCallIDInt).append( " [").append(origCallIDStr).append( "], ").append( consultCallIDInt).append( " [").append( consultCallIDStr).append( "]) setting CiscoCall of TPCC ").append( consultCallIDStr).append( " to ").append( origCallIDStr).append( " for Transformed 2");
         rmLog.debug(traceStr.toString());
      }
      CallContact consultCallContact = (CallContact)consultCallData.getContact();
      // The consult contact may be null when the consult call has no RmCm contact. When present,
      // its App FW contact must be a GenericAgentCallContact.
      if (consultCallContact != null) {
         GenericAgentCallContact jtpcc = (GenericAgentCallContact)consultCallContact.getAppContact();
         // Need to update callObjectData to include the original call ID
         jtpcc.setCallObjectData(getCallObjectData(originalCall));
      }
      Contact newContact = null;
      Contact originalContact = ContactMgr.getRmCmContact(origCallIDInt);

      int transformScenario = -1;
      if (originalContact == null) { // Scenario 2
         transformScenario = 2;
         newContact = consultCallContact;
      } else { // scenario 4
         transformScenario = 4;
         newContact = originalContact;
      }
      // The affected agent is the one on the consult call's called address; it must be logged in
      // for the transformation to run.
      String resID = riMgr.getResID(xferredConferencedAddr);
      Agent affectedAgent = (Agent)RsrcMgr.instance().getResource(resID);
      if (newContact != null && Resource.isLoggedIn(affectedAgent)) {
         CallEventData callEventData = getCallObjectData(consultCall);

         // Remember contacts transferred by an external caller so that the
         // transfer end can fire the transfer CTI event.
         if ( transformScenario==2 ) {
            extCallerXfferedInboundCall.add (newContact.getICDContactIDStr());
         }

         ContactMgr
         .instance()
         .processTransformation(newContact,
               affectedAgent,
               consultCallIDInt,
               consultCallIDStr,
               origCallIDInt,
               origCallIDStr,
               callEventData,
               new Date(),
               transformScenario,
               null,
               eventCause);
      }

   }

   /**
    * Prefers the current called address when it has a non-empty name, else falls back to the
    * original called address, which must then be present.
    */
   private String getConsultCallCalledAddress(CiscoCall consultCall) {
      String xferredConferencedAddr = null;
      if(consultCall.getCurrentCalledAddress() != null && consultCall.getCurrentCalledAddress().getName() != null && !consultCall.getCurrentCalledAddress().getName().isEmpty()) {
         xferredConferencedAddr = consultCall.getCurrentCalledAddress().getName();
      } else {
         xferredConferencedAddr = consultCall.getCalledAddress().getName();
      }

      rmLog.debug("getConsultCallCalledAddress: returning " + xferredConferencedAddr);

      return xferredConferencedAddr;
   }

   /**
    * Combines both calls for the external transfer event: the consult call's data, with the
    * calling device set to the original call's current caller, the called device to the consult
    * call's called address, and the last redirect device to the original call's caller.
    */
   private CallEventData getCallEventData(CiscoCall originalCall, CiscoCall consultCall){
      if (rmLog.isEnabled(XDEBUG)) {
         rmLog.debug("originalCall.getCurrentCallingAddress().getName() --> " + originalCall.getCurrentCallingAddress().getName());
         rmLog.debug("consultCall.getCalledAddress().getName() --> " + consultCall.getCalledAddress().getName());
         rmLog.debug("originalCall.getCallingAddress().getName() --> " + originalCall.getCallingAddress().getName());
      }
      CallEventData callEventData = getCallObjectData(consultCall);
      callEventData.setCallingDevice(originalCall.getCurrentCallingAddress().getName());
      callEventData.setCalledDevice(consultCall.getCalledAddress().getName());
      callEventData.setLastRedirectDevice(originalCall.getCallingAddress().getName());
      return callEventData;
   }

   /**
    * Reports a conference started by an agent. When the talking controller is missing and the
    * conferencing address is not a logged-in resource, each conferenced call goes through
    * processNullController with cause 30. Otherwise it lists the parties, picks the target, stores
    * it on the original contact and posts SessionConferencedMsg with the parties, conferenced
    * device and LCS in the original call's data.
    */
   protected void processCiscoConferenceStartEv(CiscoConferenceStartEv callEv,
         Date date)
   {
      CiscoCall originalCall = (CiscoCall)callEv.getFinalCall();
      CiscoCall consultCall = (CiscoCall)callEv.getConferencedCall();
      callEv.getTalkingConferenceController();
      String xferringAddr =
            callEv.getConferenceControllerAddress().getName();

      callEv.getCall();
      CiscoCallID origCiscoCallID = originalCall.getCallID();

      int origCallIDInt = origCiscoCallID.intValue();
      String origCallIDStr = origCiscoCallID.toString();

      if ( rmLog.isEnabled(DEBUG) ) {
         StringBuffer traceStr = new StringBuffer("processCiscoConferenceStartEv: ");
         traceStr.append("received CiscoConferenceStartEv for Original CallId ").
            append(origCallIDInt).append('[').append(origCallIDStr).
            append(']');
         rmLog.debug(traceStr.toString());
      }
      List<String> allLinesonConfxingDevice = riMgr.getAllExtnsOnDevice(xferringAddr);
      if (allLinesonConfxingDevice == null) {
         allLinesonConfxingDevice = new LinkedList<String>();
         allLinesonConfxingDevice.add(xferringAddr);
      }


      if ( consultCall == null ) {
         if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer("CiscoConferenceStartEv: getConferencedCall() returns null -- Original CallId=");
            traceStr.append(origCallIDStr).append( " CallID=").append( callEv.getCall());
            rmLog.debug(traceStr.toString());
         }
         return;
      }

      CiscoCallID consultCiscoCallID = consultCall.getCallID();

      int consultCallIDInt = consultCiscoCallID.intValue();
      String consultCallIDStr = consultCiscoCallID.toString();

      // check whether controller is null or not
      // with multiple-line case
      if ( callEv.getTalkingConferenceController() == null ) {
         // A missing talking controller with a logged-in conferencing agent still takes the normal
         // path below.
         String conferencingResID = riMgr.getResID(xferringAddr);
         if ( conferencingResID==null || !Resource.isLoggedIn(conferencingResID)) {
            CiscoCall[] consultCalls = (CiscoCall[]) callEv.getConferencedCalls();
            if (consultCalls==null){
               return;
            }

            for(int j=0;j<consultCalls.length;j++){
               processNullController(originalCall,consultCalls[j], 30);

            }
            return;
         }
      }

      String conferencingAddr =
            callEv.getConferenceControllerAddress().getName();

      String conferencedAddr = consultCall.getCurrentCalledAddress().getName();

      String conferencingResID = riMgr.getResID(conferencingAddr);
      String conferencedResID = riMgr.getResID(conferencedAddr);

      // get connections

      Connection[] origCallConns = ((Call)originalCall).getConnections();
      Connection[] consultCallConns = ((Call)consultCall).getConnections();

      Vector confAddrs = new Vector();
      Address addr = null;

      // Unlike transfer start, every party of the original call is kept, the conferencing address
      // included. Example: original [caller, 1001] and consult [1001, 2001] give [caller, 1001,
      // 2001], three parties.
      if (origCallConns!=null) {

         for (int i=0; i<origCallConns.length; i++) {

            // Getting the originating call connections
            try {
               addr = origCallConns[i].getAddress();
            } catch (Exception e) {
               addr = null;
            }

            if ( addr != null )
            {
               if (rmLog.isEnabled(DEBUG)) {
                  StringBuffer traceStr = new StringBuffer("CiscoConferenceStartEv: origCallConnsAddr[");
                  traceStr.append(i).append( "] = ").append( addr.getName()).append( ' ');
                  rmLog.debug(traceStr.toString());
               }

               confAddrs.addElement(addr.getName());
            }
         }
      }

      if (consultCallConns!=null) {

         for (int i=0; i<consultCallConns.length; i++) {

            // Getting the consult call connections
            try {
               addr = consultCallConns[i].getAddress();
            } catch (Exception e) {
               addr = null;
            }

            if ( addr != null )
            {
               if (rmLog.isEnabled(DEBUG)) {
                  StringBuffer traceStr = new StringBuffer("CiscoConferenceStartEv: consultCallConnsAddr[");
                  traceStr.append(i).append( "] = ").append( addr.getName()).append( ' ');
                  rmLog.debug(traceStr.toString());
               }

               String addrName = addr.getName();
               // Adding the consult call connections not yet present,
               // except the lines of the conferencing device

               if (!confAddrs.contains(addrName) &&
               !allLinesonConfxingDevice.contains(addrName)) {

                  if (rmLog.isEnabled(DEBUG)) {
                     StringBuffer traceStr = new StringBuffer("CiscoConferenceStartEv: this ");
                     traceStr.append( addrName).append( "is added into confAddrs.");
                     rmLog.debug(traceStr.toString());
                  }
                  confAddrs.addElement(addrName);
               }
            }
         }
      }else if ( !confAddrs.contains(conferencedAddr) &&
                 !allLinesonConfxingDevice.contains(conferencedAddr) && !conferencedAddr.equalsIgnoreCase("Unknown")) {
         // With no consult connections, the conferenced address is added unless it is already
         // listed, is a line of the conferencing device, or is "Unknown".
         confAddrs.addElement(conferencedAddr);
         if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer("CiscoConferenceStartEv: Added ConferencedAddr: ");
            traceStr.append( conferencedAddr).append( "into confAddrs");
            rmLog.debug(traceStr.toString());
         }

      }
      int numParties = confAddrs.size();

      RmCmCallControlObserver.CallData cd1 = classifyCall(originalCall, conferencingAddr);

      RmCmCallControlObserver.CallData cd2 = classifyCall(consultCall, conferencingAddr);


      CallContact origContact = (CallContact)cd1.getContact();
      CallContact consultContact = (CallContact)cd2.getContact();

      // Determine the target of the conference.
      ContactTargetInfo contactTargetInfo =
         determineContactTargetInfo(origCallIDInt, origCallIDStr, origContact,
                                    consultCallIDInt, consultCallIDStr, consultContact,
                                    consultCall, "CiscoConferenceStartEv",
                                    conferencedAddr, conferencingResID,
                                    conferencedResID, conferencingAddr);
      // Nothing is posted when either contact fails the checks in determineContactTargetInfo.
      if ( contactTargetInfo == null ) {
         return;
      }
      Object conferencedRes = contactTargetInfo.getResource();
      CallEventData originalCallObjData = getCallObjectData(originalCall, conferencingAddr);

      originalCallObjData.setConnectedPartyDevices(confAddrs);
      String conferencedResAddr = contactTargetInfo.getAddress();
      originalCallObjData.setConferencedDevice(conferencedResAddr);
      conferencedResID = contactTargetInfo.getResourceID();
      conferencedResID = RIMgr.instance().getResID(conferencedResAddr);
      boolean isCTIPort = false;

      if ( conferencedRes != null && conferencedRes instanceof String ) {
         isCTIPort = RsrcMgr.instance().isCTIPort((String)conferencedRes);
      }
      // Same rule as transfer start: a CTI port string is kept, and any other target must be a
      // logged-in resource or becomes null before it is stored on the contact and posted.
      if ( !isCTIPort ) {
         // Make sure the target is valid
         if ( (conferencedResID==null) ||  !Resource.isLoggedIn(conferencedResID)) {
            conferencedRes = null;
         }
      }

      // Save the resource being conferenced in the original call contact.
      origContact.setConferenceRsrc(conferencedRes);

      // getLCS
      int lcs = ((JtapiRIMgr)RIMgr.instance()).getLCS(consultCall, conferencedAddr);

      if ( lcs == 65535 ) { // Next we try original call address.
         lcs = ((JtapiRIMgr)RIMgr.instance()).getLCS(originalCall, conferencedAddr);
      }
      originalCallObjData.setLCS(lcs);

      rmMsgQ.post(new SessionConferencedMsg((Agent)RsrcMgr.instance().getResource(
                                                conferencingResID),
                                            conferencingResID,
                                            conferencedRes,
                                            origCallIDStr,
                                            consultCallIDStr,
                                            cd1.getCallClass(), cd2.getCallClass(),
                                            numParties, // set to confAddrs.size()
                                            date,
                                            originalCallObjData));

   }


   /**
    * Ends a transfer. If the transferred call's ID was recorded by processNullController, it is
    * removed and the transfer CTI event is fired for the original call with data combined from
    * both calls. SessionTransferEndMsg goes to the resource on the transferred-to address whenever
    * that address maps to a resource; whether it is logged in is not tested.
    */
   protected void processCiscoTransferEndEv(CiscoTransferEndEv callEv, Date date) {
      CiscoCall originalCall = (CiscoCall)callEv.getFinalCall();
      CiscoCallID origCiscoCallID = originalCall.getCallID();

      int origCallIDInt = origCiscoCallID.intValue();
      String origCallIDStr = origCiscoCallID.toString();

      // This ID string is what extCallerXfferedInboundCall is searched for.
      String consultCallIDStr = ((CiscoCall)callEv.getTransferredCall()).getCallID().toString();
      String xferredAddr = ( (CiscoCall)callEv.getTransferredCall() ).getCurrentCalledAddress().getName();
      String xferredResID = riMgr.getResID(xferredAddr);

      if(extCallerXfferedInboundCall.contains(consultCallIDStr)){
         extCallerXfferedInboundCall.remove(consultCallIDStr);

         CiscoCall consultCall = (CiscoCall)callEv.getTransferredCall();
         CallEventData callEventData = getCallEventData(originalCall, consultCall);

         rmLog.debug("Call transferred by an external entity outside CUCM. Firing Transfer CTI Event");
         ContactMgr.instance().fireTransferCTIEvent(origCallIDInt, callEventData);
      }

      if ( rmLog.isEnabled(DEBUG) ) {
         StringBuffer traceStr = new StringBuffer("processCiscoTransferEndEv: ");
         traceStr.append("received CiscoTransferEndEv for Original CallId ").
                  append(origCallIDInt).append('[').append(origCallIDStr).
                  append(']');
         rmLog.debug(traceStr.toString());
      }

      if(xferredResID!= null){
         Agent rsrc = (Agent)RsrcMgr.instance().getResource(xferredResID);
         rmMsgQ.post(new SessionTransferEndMsg(rsrc, origCallIDStr, consultCallIDStr, callEv.isSuccess(), date));
      }
   }

   /**
    * Ends a conference: SessionConferenceEndMsg is posted only when the conferencing address is a
    * logged-in resource, with event data holding just that address.
    */
   protected void processCiscoConferenceEndEv(CiscoConferenceEndEv callEv, Date date) {
      CiscoCall originalCall = (CiscoCall)callEv.getFinalCall();
      CiscoCallID origCiscoCallID = originalCall.getCallID();

      int origCallIDInt = origCiscoCallID.intValue();
      String origCallIDStr = origCiscoCallID.toString();
      CiscoCall consultCall = (CiscoCall)callEv.getConferencedCall();

      if ( rmLog.isEnabled(DEBUG) ) {
         StringBuffer traceStr = new StringBuffer("processCiscoConferenceEndEv: ");
         traceStr.append("received CiscoConferenceEndEv for Original CallId ").
         append(origCallIDInt).append('[').append(origCallIDStr).
         append(']');
         rmLog.debug(traceStr.toString());
      }

      if ( consultCall == null ) {
         if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer("CiscoConferenceEndEv: getConferencedCall() returns null -- Original CallID=");
            traceStr.append(origCallIDStr).append( " CallID=").append( callEv.getCall());
            rmLog.debug(traceStr.toString());
         }
         return;
      }


      String conferencingAddr = callEv.getConferenceControllerAddress().getName();
      String conferencingResID = riMgr.getResID(conferencingAddr);
      CallEventData ced =new CallEventData();
      ced.setEventDevice(conferencingAddr);

      CiscoCallID consultCiscoCallID = consultCall.getCallID();
      String consultCallIDStr = consultCiscoCallID.toString();
      if (conferencingResID!= null && Resource.isLoggedIn(conferencingResID)) {

         rmMsgQ.post(new SessionConferenceEndMsg((Agent)RsrcMgr.instance().getResource(conferencingResID),
               conferencingResID,
               origCallIDStr,
               consultCallIDStr, // consulted call id
               callEv.isSuccess(),
               date, ced));
      }
   }

   /**
    * The consulting side is classified when its address maps to a resource, else it gets class 6.
    * The consulted side gets class 6 when it is not a
    * logged-in resource.
    */
   protected void processCiscoCallFeatureCancelledEv(CiscoCallFeatureCancelledEv callEv, Date date ) {
      // The event's own call is the original call; the consult call comes from getConsultCall and
      // may be null.
      CiscoCall origCall = (CiscoCall)callEv.getCall();  // for logging and others

      CiscoCallID origCallID = origCall.getCallID();
      String origCallIDStr = origCallID.toString();
      int origCallIDInt = origCallID.intValue();

      CiscoCall consultCall = callEv.getConsultCall();

      if (consultCall == null) {
         logIgnored("CiscoCallFeatureCancelledEv", origCallIDInt, origCallIDStr,
               0, "Unknown",
         "due to the consult call being null. This happens when the user triggers the Cancel feature from the Active Call list.");
         return;
      }

      CiscoCallID consultCallID = consultCall.getCallID();
      String consultCallIDStr = consultCallID.toString();
      int consultCallIDInt = consultCallID.intValue();


      // The consulting party can be an agent or a non-agent.

      String consultingAddr = consultCall.getCallingAddress().getName();
      String consultingResID = riMgr.getResID(consultingAddr);
      String consultedAddr = null;

      if (consultCall.getCalledAddress()!=null){
         consultedAddr = consultCall.getCalledAddress().getName();
      }
      String consultedResID = riMgr.getResID(consultedAddr);
      // A consulted party that is not a logged-in resource is treated as having no resource ID.
      if ((consultedResID== null) || !Resource.isLoggedIn(consultedResID)) {
         consultedResID = null;
      }

      if ( rmLog.isEnabled(DEBUG) ) {
         StringBuffer traceStr = new StringBuffer("RIMgrAddressCallObserver: CiscoCallFeatureCancelledEv received for original call ");
         traceStr.append(origCallIDInt).append( " [").append(origCallIDStr).append( "] and agent ").append( consultingResID).append( " and consult call ").append( consultCallIDInt).
                                append( " [").append( consultCallIDStr).append( "] and agent ").append( consultedResID);
         rmLog.debug(traceStr.toString());
      }
      if (rmLog.isEnabled(XDEBUG)) {
         CallEventData originalCed = getCallObjectData(origCall);
         CallEventData consultCed = getCallObjectData(consultCall);
         rmLog.debug("Cancel Event - "
               + "OrigicalCall: [CallID:"+origCall.getCallID()
               + "] [Calling:"+originalCed.getCallingDevice()
               + "] [Called:"+originalCed.getCalledDevice()+']');
         rmLog.debug("Cancel Event - "
               + "ConsultCall: [CallID:"+consultCall.getCallID()
               + "] [Calling:"+consultCed.getCallingDevice()
               + "] [Called:"+consultCed.getCalledDevice()+']');

      }
      int consultingClass = 6;  // default constant
      int consultedClass =  6;  // default constant

      // Each side is classified against its own address on the consult call; a side with no
      // resource keeps class 6.
      if ( consultingResID != null ) {
         RmCmCallControlObserver.CallData cdConsulting = classifyCall(consultCall, consultingAddr);
         consultingClass = cdConsulting.getCallClass();
      }

      if ( consultedResID == null ) {
         consultedClass = 6;
      } else {
         RmCmCallControlObserver.CallData cdConsulted = classifyCall(consultCall, consultedAddr);
         consultedClass = cdConsulted.getCallClass();
      }

      rmMsgQ.post(new SessionFeatureCancelledMsg ((Agent)RsrcMgr.instance().getResource(consultingResID),
            consultingResID, consultedResID,
            consultCallIDStr,
            consultingClass, consultedClass,
            date));
   }




   /**
    * Returns false, after logging why, when the contact is null or has no App FW contact;
    * connected resources are not examined here.
    */
   private boolean checkContactAndConnectedResources(String eventType,
         int origCallIDInt, String origCallIDStr,
         int consultCallIDInt, String consultCallIDStr,
         CallContact contact) {
      if ( contact != null ) {
         if ( contact.getAppContact()==null ) {
            if (rmLog.isEnabled(DEBUG)) {
               logIgnored(eventType, origCallIDInt, origCallIDStr,
                     consultCallIDInt, consultCallIDStr,
               "because consult App FW contact is null");
            }
            return false;
         }
      } else {
         if (rmLog.isEnabled(DEBUG)) {
            logIgnored(eventType, origCallIDInt, origCallIDStr,
                  consultCallIDInt, consultCallIDStr,
            "because consult RmCm contact is null");
         }
         return false;
      }
      return true;
   }

   /**
    * Writes "v", num and ": " followed by the IDs of Resource entries and the text of String
    * entries run together with no separator; other entries are skipped. Example: [agent a1,
    * "5000"] logs "v1: a15000".
    */
   private void logResourcesVector(String num, Vector v) {
      StringBuffer traceStr = new StringBuffer("v");
      traceStr.append(num).append(": ");
      if (v == null || v.size() == 0) {
         traceStr.append("empty");
      } else {
         for (int j=0; j<v.size(); j++) {
            Object connRsrc = v.elementAt(j);
            if ( connRsrc instanceof Resource ) {
               traceStr.append(((Resource)connRsrc).getID());
            } else if ( connRsrc instanceof String ) {
               traceStr.append(connRsrc.toString());
            }
         }
      }
      rmLog.debug(XDEBUG, traceStr.toString());
   }

   /**
    * Builds one line naming the event, both calls by int and string ID, and then the reason
    * appended right after "being ignored ".
    */
   private void logIgnored(String eventType,
         int origCallIDInt, String origCalIDStr,
         int consultCallIDInt, String consultCalIDStr,
         String reason) {
      StringBuffer traceStr = new StringBuffer("RIMgrAddressCallObserver: ");

      traceStr.append(eventType).append(" for original call ").append(origCallIDInt);
      traceStr.append(" [").append(origCalIDStr).append("] and consult call ");
      traceStr.append(consultCallIDInt).append(" [") .append(consultCalIDStr);
      traceStr.append("] being ignored ").append(reason);
      rmLog.debug(traceStr.toString());
   }

   /**
    * Example: header "X for call ", call 10, ID s, agent a1 and an empty trailer give "X for call
    * 10 [s] and agent a1".
    */
   private void logCallAndAgent(String header, int callIDInt,
         String callID, String resID,
         String trailer) {
      StringBuffer traceStr = new StringBuffer(header);
      traceStr.append(callIDInt).append( " [").append( callID).append( "] and agent ").append(resID).append(trailer);
      rmLog.debug(traceStr.toString());
   }

   /**
    * Returns null, after logging, when the contact is inactive.
    */
   private ICDChannel getChannelFromAgent(com.cisco.contact.Contact agentContact) {
      ICDChannel retVal = null;
      try {
         retVal = (ICDChannel)agentContact.getChannel(
               com.cisco.wf.subsystems.rmcm.ICDChannel.class);
      } catch (ContactInactiveException e) {
         rmLog.log("CONTACT_INACTIVE_EXCEPTION",
               new Object[] {RsrcMgr.getModuleInfo(), e, agentContact});
      }
      return retVal;
   }

   /**
    * The adapter is registered with ContactMgr before it is set on the call contact, so a
    * duplicate channel or any other exception leaves the call contact unchanged; failures are
    * logged, not thrown.
    */
   private void createICDContactAdapter(ICDChannel icdChannel,
         GenericAgentCallContact agentContact,
         CallContact callContact) {
      try {
         ICDContactAdapter contactAdapter =
            new ICDContactAdapter(agentContact, callContact);
         ContactMgr.instance().addICDChannel(agentContact,
               icdChannel,
               contactAdapter);
         callContact.setICDContactAdapter(contactAdapter);
      } catch (DuplicateChannelException e) {
         rmLog.log("DUPLICATE_CHANNEL_EXCEPTION",
               new Object[] {RsrcMgr.getModuleInfo(), e, agentContact});
      } catch (Exception e) {
         rmLog.log("CAUGHT_EXCEPTION",
               new Object[] {RsrcMgr.getModuleInfo(), e});
      }
   }

   /**
    * Adds the agent contact to the session through ContactMgr; an illegal session or contact state
    * is logged with the objects involved and not rethrown.
    */
   private void addAppFWContactToSession(AgentCallContact agentContact,
         Session session, int callIDInt,
         String callID, String resID) {
      try {
         if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer("Session ");
            traceStr.append(session.getId()).append( " .addContact(").append( agentContact.getId()).append(") in TermConnActiveEv for call ").append( callIDInt).
                                   append(" [").append( callID).append( "] and agent ").append( resID);
            rmLog.debug(traceStr.toString());
         }
         ContactMgr.instance().addAppContactToSession(agentContact, session,
               false);
      } catch (IllegalSessionStateException e) {
         rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION",
               new Object[] {RsrcMgr.getModuleInfo(), e, session});
      } catch (IllegalContactStateException e) {
         rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION",
               new Object[] {RsrcMgr.getModuleInfo(), e, session, agentContact});
      }
   }


   /**
    * Maps payload types 1 to 15 down by one (1 gives 0, 15 gives 14), then 32 to 15, 33 to 16, 80
    * to 17 and 81 to 18; any other value gives -1. Example: 4 gives 3 and 16 gives -1.
    */
   private int payloadTypeSwitch(int payloadType) {
      int retVal = -1;

      switch (payloadType) {
         case 1:
            retVal = 0;
            break;
         case 2:
            retVal = 1;
            break;
         case 3:
            retVal = 2;
            break;
         case 4:
            retVal = 3;
            break;
         case 5:
            retVal = 4;
            break;
         case 6:
            retVal = 5;
            break;
         case 7:
            retVal = 6;
            break;
         case 8:
            retVal = 7;
            break;
         case 9:
            retVal = 8;
            break;
         case 10:
            retVal = 9;
            break;
         case 11:
            retVal = 10;
            break;
         case 12:
            retVal = 11;
            break;
         case 13:
            retVal = 12;
            break;
         case 14:
            retVal = 13;
            break;
         case 15:
            retVal = 14;
            break;
         case 32:
            retVal = 15;
            break;
         case 33:
            retVal = 16;
            break;
         case 80:
            retVal = 17;
            break;
         case 81:
            retVal = 18;
            break;
         default :
            break;
      }

      return retVal;
   }


   /**
    * Result of determineContactTargetInfo. The resource is a Resource for an agent target or a
    * String address for a CTI port or the "unknown" fallback; the ID is null for CTI ports.
    */
   private class ContactTargetInfo {

      Object rtRes = null;
      String rtResID = null;
      String rtAddr = null;

      public ContactTargetInfo(Object rtRes, String rtResID, String rtAddr) {
         this.rtRes = rtRes;
         this.rtResID = rtResID;
         this.rtAddr = rtAddr;
      }

      public Object getResource() {
         return rtRes;
      }

      public String getResourceID() {
         return rtResID;
      }

      public String getAddress() {
         return rtAddr;
      }

   }

   /**
    * Returns the first line of the agent's device that has a call whose int ID equals callId, else
    * the device ID itself. Example: lines [1001, 1002] with the call on 1002 give 1002.
    */
   private String findActualExt(String agentDeviceId, int callId) {
      if ( rmLog.isEnabled(XDEBUG) ) {
         rmLog.debug("findActualExt - Finding actual extension for around " + agentDeviceId + " with callID " + callId);
      }
      Provider jtapiProvider = ((JtapiRIMgr)RIMgr.instance()).getJTAPIProvider();
      List<String> allLinesonDevice = riMgr.getAllExtnsOnDevice(agentDeviceId);

      if (allLinesonDevice == null) {
         allLinesonDevice = new LinkedList<String>();
         allLinesonDevice.add(agentDeviceId);
      }

      for (String deviceId : allLinesonDevice) {
         Vector<CiscoCall> ciscoCalls = findCiscoCalls(jtapiProvider, deviceId);
         if (ciscoCalls != null) {
            for (CiscoCall ciscoCall : ciscoCalls) {
               if ( rmLog.isEnabled(XDEBUG) ) {
                  rmLog.debug("findActualExt - For extension " + deviceId + ", attempting to match callId " + callId + " with callId " + Integer.toString(ciscoCall.getCallID().intValue()));
               }
               if (callId == ciscoCall.getCallID().intValue()) {
                  return deviceId;
               }
            }
         }
      }
      return agentDeviceId;
   }

   /**
    * Picks the transfer or conference target; both contacts must exist with App FW contacts, else
    * null. Normally it is the last resource connected to the consult contact and not to the
    * original one. When the target address is the controller's own and the original contact type
    * is 4 or 5, the calls were switched and the first other agent still holding the original call
    * is used. Failing all that: a CTI port on the consult call, ContactMgr's CTI port, rtResID's
    * resource, then "unknown".
    */
   private ContactTargetInfo determineContactTargetInfo(int origCallIDInt, String origCallIDStr,
                                                        CallContact origContact,
                                                        int consultCallIDInt, String consultCallIDStr,
                                                        CallContact consultContact,
                                                        CiscoCall consultCall,
                                                        String event,
                                                        String rtAddr, String xferringResID,
                                                        String rtResID, String xferringAddr) {
      Object rtRes = null;

      Vector origRsrcs = null;
      Vector consultRsrcs = null;
      Vector targetRsrcs = null;

      // Get the list of Resources associated with each contact.
      if ( !checkContactAndConnectedResources(event, origCallIDInt, origCallIDStr,
                                              consultCallIDInt, consultCallIDStr,
                                              origContact) ) {
         return null;
      }
      origRsrcs = origContact.getConnectedResources();

      if ( !checkContactAndConnectedResources(event, origCallIDInt, origCallIDStr,
                                              consultCallIDInt, consultCallIDStr,
                                              consultContact) ) {
         return null;
      }
      consultRsrcs = consultContact.getConnectedResources();

      if ( rmLog.isEnabled(XDEBUG)) {
         logResourcesVector("1", origRsrcs);
         logResourcesVector("2", consultRsrcs);
      }

      boolean switchedCalls = false;

      // Example: controller 1001, target address 1001 and original contact type 5 take this
      // branch; the same call with type 0 does not.
      if ( (rtAddr.equalsIgnoreCase(xferringAddr)) &&
           ( origContact.getContactType()==5 || origContact.getContactType()==4)
         ) {
         if ( rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer("RIMgrAddressCallObserver: ");
            traceStr.append(event);
            traceStr.append(":: the consult call ");
            traceStr.append(consultCallIDInt);
            traceStr.append(" and original call ");
            traceStr.append(origCallIDInt);
            traceStr.append(" have been switched by JTAPI and Original Contact Type is _CONSULT_");
            rmLog.debug(traceStr.toString());
         }

         switchedCalls = true;
         // the first other agent in the origContact holding the original call is the target
         Vector agentsInOrigCt = origContact.getConnectedAgents();
         for (int k=0; k<agentsInOrigCt.size(); k++) {
            Agent ag = (Agent)agentsInOrigCt.elementAt(k);
            if ( ag!=null && !(ag.getID().equalsIgnoreCase(xferringResID)) &&
                 ag.getContactInfo( origCallIDStr )!=null
               ) {
               targetRsrcs = new Vector();
               targetRsrcs.addElement(ag);
               break;
            }
         }
      }
      else {
         // target resources: consult resources minus original resources
         if ( consultRsrcs != null ) {
            // The clone keeps consultContact's own vector untouched while the original's resources
            // are removed. Example: original [A] and consult [A, B, C] leave [B, C], and C is then
            // chosen.
            targetRsrcs = (Vector)consultRsrcs.clone();
         }

         if ( origRsrcs!=null && targetRsrcs != null ) {
            for (int j=0; j<origRsrcs.size(); j++) {
               Object connResource = origRsrcs.elementAt(j);
               targetRsrcs.removeElement(connResource);
            }
         }
      }

      if ( targetRsrcs != null && targetRsrcs.size()>0 ) {
         // We want the last one who joined
         rtRes = targetRsrcs.lastElement();
         // An agent target's address is the line carrying the relevant call: the original call
         // when switched, else the consult call.
         if ( rtRes instanceof Resource ) {
            rtResID = ((Resource)rtRes).getID();
            if (switchedCalls) {
               rtAddr = findActualExt(((Agent)rtRes).getIaqExtension(), origCallIDInt);
            } else {
               rtAddr = findActualExt(((Agent)rtRes).getIaqExtension(), consultCallIDInt);
            }
         } else if ( rtRes instanceof String ) {
            rtResID = null;
            rtAddr = (String)rtRes;
         }
      } else {

         // No target resource known; look for a CTI port on the consult call.
         Connection[]  consultCallConnections  =  consultCall.getConnections();
         // The loop does not stop at a match, so the last CTI port in connection order wins.
         if(consultCallConnections != null){
            for(int j=0; j<consultCallConnections.length; j++){
               Connection consultCallConnection = consultCallConnections[j];
               Address addr = consultCallConnection.getAddress();
               String connectedParty = addr.getName();

               if(RsrcMgr.instance().isCTIPort(connectedParty)){
                  if(rmLog.isEnabled(DEBUG)) {
                     StringBuffer traceStr = new StringBuffer("RIMgrAddressCallObserver: ");
                     traceStr.append(event);
                     traceStr.append(" setting rtRes to ");
                     traceStr.append(connectedParty);
                     traceStr.append(" after querying JTAPI for all connected CTI ports");
                     rmLog.debug(traceStr.toString());
                  }

                  rtRes = connectedParty;
                  rtResID = null;
                  rtAddr = connectedParty;
               }
            }
         }



         if ( rtRes == null ) {
            String ctiPort = (String)ContactMgr.getResourceFromContact( consultContact.getICDContactIDStr() );
            if(ctiPort != null){
               if(rmLog.isEnabled(DEBUG)) {
                  StringBuffer traceStr = new StringBuffer("RIMgrAddressCallObserver: ");
                  traceStr.append(event);
                  traceStr.append(" setting rtRes to ");
                  traceStr.append(ctiPort);
                  traceStr.append(" after querying CM.ContactToResourceTable associated CTI port");
                  rmLog.debug(traceStr.toString());
               }
               rtRes = ctiPort;
               rtResID = null;
               rtAddr = ctiPort;
            }
         }

         // rtResID is still the caller's value from the called address, since the branches above
         // did not change it; the resource is accepted only if it holds the consult contact.
         if ( rtRes == null ) {
            rtRes = RsrcMgr.instance().getResource(rtResID);

            Contact xferredRsrcContact = null;
            if(rtRes != null){
               xferredRsrcContact = ((Resource)rtRes).getContact(consultContact.getICDContactIDStr());
            }

            if ( xferredRsrcContact != null) {
               rtResID = ((Resource)rtRes).getID();
               if (switchedCalls) {
                  rtAddr = findActualExt(((Agent)rtRes).getIaqExtension(), origCallIDInt);
               } else {
                  rtAddr = findActualExt(((Agent)rtRes).getIaqExtension(), consultCallIDInt);
               }
            } else {
               rtRes = new String("unknown"); // xferred to an invalid address
               rtResID = new String("unknown");
               rtAddr = new String("unknown");
            }
         }
      }

      if ( rmLog.isEnabled(DEBUG) ) {
         String transferredTo = null;
         if ( rtRes instanceof Resource ) {
            transferredTo = rtResID;
         } else if ( rtRes instanceof String ) {
            transferredTo = (String)rtRes;
         }

         StringBuffer traceStr = new StringBuffer("RIMgrAddressCallObserver: ");
         traceStr.append(event).append(" received for original call ");
         traceStr.append(origCallIDInt).append(" [").append(origCallIDStr).append( "], consult call ").append( consultCallIDInt).
                                append( " [").append( consultCallIDStr).append( "], xfer/conf-ing resource ").append( xferringResID).append( ", and xfer/conf-ed resource ").append( transferredTo);
         rmLog.debug(traceStr.toString());
      }

      return new ContactTargetInfo(rtRes, rtResID, rtAddr);
   }

   /**
    * Copies the call's IDs and addresses into new event data with protocol type 0; a null call
    * gives empty data. Called and current called names have '#' replaced and are trimmed when it
    * is not the first character, so "2001#" becomes "2001", and the called name also serves as
    * DNIS. Calling and last redirect names are copied unchanged.
    */
   private CallEventData getCallObjectData(CiscoCall callObj) {
      CallEventData callObjData = new CallEventData();
      if (callObj!=null) {
         callObjData.setProtocolType(0);
         if (callObj.getCallID() != null) {
            callObjData.setCallID(callObj.getCallID());
         }
         if (callObj.getCallingAddress() != null) {
            callObjData.setCallingDevice(callObj.getCallingAddress().getName());
         }
         if (callObj.getCalledAddress() != null) {
            String calledDeviceIdTemp = callObj.getCalledAddress().getName();
            if (rmLog.isEnabled(XDEBUG)) {
               rmLog.debug(XDEBUG, "Called Address returned from JTAPI :" +  calledDeviceIdTemp);
            }
            if ( calledDeviceIdTemp.indexOf('#') > 0) {
               calledDeviceIdTemp = calledDeviceIdTemp.replace('#',' ');
               calledDeviceIdTemp = calledDeviceIdTemp.trim();
            }
            callObjData.setCalledDevice(calledDeviceIdTemp);
            // The called device is also the DNIS number
            callObjData.setDNIS(calledDeviceIdTemp);
         }
         if (callObj.getCurrentCalledAddress() != null) {
            String currentCalledDeviceIdTemp = callObj.getCurrentCalledAddress().getName();
            if (rmLog.isEnabled(XDEBUG)) {
               rmLog.debug(XDEBUG, "Current Called Address returned from JTAPI :" +  currentCalledDeviceIdTemp);
            }
            if ( currentCalledDeviceIdTemp.indexOf('#') > 0) {
               currentCalledDeviceIdTemp = currentCalledDeviceIdTemp.replace('#',' ');
               currentCalledDeviceIdTemp = currentCalledDeviceIdTemp.trim();
            }
            callObjData.setCurrentCalledDevice(currentCalledDeviceIdTemp);
         }
         if (callObj.getLastRedirectedAddress() != null) {
            callObjData.setLastRedirectDevice(callObj.getLastRedirectedAddress().getName());
         }
      }

      return callObjData;
   }

   /**
    * Same data as the one-argument form, with the event device set to eventAddr.
    */
   private CallEventData getCallObjectData(CiscoCall callObj,String eventAddr){
      CallEventData ced = getCallObjectData(callObj);
      ced.setEventDevice(eventAddr);
      return ced;
   }


   /**
    * Finds the connection whose address name equals callingAddr exactly (case-sensitive) and asks
    * it for the unique ID on that address's first terminal. Returns null when no connection
    * matches, when getUniqueID is not available, or when one of the caught exceptions is thrown.
    */
   private String getProtocolCallRef(CiscoCall ciscoCall,String callingAddr){
      rmLog.debug(XDEBUG5, "Start process if getting uniqueID");

      CiscoConnection ciscoConn=null;
      Connection[] conn = ciscoCall.getConnections();
      for(int i=0; conn != null && i<conn.length; i++){
         if(conn[i] != null){
            Address connAddr = conn[i].getAddress();
            if(connAddr.getName().compareTo(callingAddr) == 0){
               ciscoConn = (CiscoConnection) conn[i];
               break;
            }
         }
      }

      if (ciscoConn == null){
         return null;
      }

      Address addr = ciscoConn.getAddress();
      String protocolCallRef = null;

      boolean getUniqIDSupported = checkIfGetUniqIDSupported();

      if(getUniqIDSupported) {
         Terminal[] terminals = addr.getTerminals();
         if (terminals!=null){
            try{
               rmLog.debug("Just before processCallCtlConnInitiatedEv-Outbound/Outgoing getUniqueID for:"+terminals[0]);
               protocolCallRef = ciscoConn.getUniqueID(terminals[0]);
            }catch(PrivilegeViolationException pvEx){
               if(rmLog.isEnabled(DEBUG)){
                  rmLog.debug(" Error while getting unique id for:"+terminals[0], pvEx);
               }
            }catch(InvalidStateExceptionImpl ciscoISEx){
               if(rmLog.isEnabled(DEBUG)){
                  rmLog.debug(" Error while getting unique id for:"+terminals[0], ciscoISEx);
               }
            }catch(InvalidStateException isEx){
               if(rmLog.isEnabled(DEBUG)){
                  rmLog.debug(" Error while getting unique id for:"+terminals[0], isEx);
               }
            }
         }

         rmLog.debug().append("Protocol Call Ref = ").append(protocolCallRef).flush();
      }else {
         rmLog.debug().append("CallManager version does not support getUniqueID").flush();
      }
      return protocolCallRef;

   }

   /**
    * Looks for a declared method on CiscoConnection whose signature text contains "getUniqueID";
    * the reflection lookup runs on every call.
    */
   private boolean checkIfGetUniqIDSupported() {

      try {
         // getUniqueID is only available in some versions of CiscoConnection
         Class ciscoConnClass =Class.forName("com.cisco.jtapi.extensions.CiscoConnection");
         Method[] methods = ciscoConnClass.getDeclaredMethods();
         for (int i=0; i < methods.length; i++ ) {
            if(methods[i].toString().contains("getUniqueID")) {
               return true;
            }
         }
      } catch (ClassNotFoundException cnfEx) {
         rmLog.debug("This cant be - CiscoConnection class is not there");
      }

      return false;
   }

   /**
    * Sets the silent-monitored flag on the agent owning evAddr; the call details are only logged,
    * and an extension with no agent changes nothing.
    */
   private void processMonitoringStartEv(String evAddr, CiscoCall ciscoCall,
         int callIDInt, String callID, String resID, Date date) {
      rmLog.debug("processMonitoringStartEv():evAddr=" + evAddr +
            "GlobalCallID="+ ciscoCall.getCallID().getGlobalCallID() + "callID=" + callID + "resID=" + resID + "date=" + date.toString());

      Agent agent = (Agent)RsrcMgr.instance().getResourceFromExtension(evAddr);
      if(agent != null){
         agent.setSilentMonitoredStatus(true);
         rmLog.debug("processMonitoringStartEv():for agent:"+agent.getID()+ " silentMonitoredStatus="+agent.isSilentMonitored());
      }

   }

   /**
    * Clears the flag that processMonitoringStartEv sets, for the agent owning the same extension.
    */
   private void processMonitoringEndEv(String evAddr, CiscoCall ciscoCall,
         int callIDInt, String callID, String resID, Date date) {
      rmLog.debug("processMonitoringEndEv():evAddr=" + evAddr +
            "GlobalCallID="+ ciscoCall.getCallID().getGlobalCallID() + "callID=" + callID + "resID=" + resID + "date=" + date.toString());

      Agent agent = (Agent)RsrcMgr.instance().getResourceFromExtension(evAddr);
      if(agent != null){
         agent.setSilentMonitoredStatus(false);
         rmLog.debug("processMonitoringEndEv():for agent:"+agent.getID()+ " silentMonitoredStatus="+agent.isSilentMonitored());
      }
   }

   /**
    * The global recording count is incremented even when evAddr has no agent;
    * processRecordingEndEv decrements it under the same terms.
    */
   private void processRecordingStartEv(String evAddr, CiscoCall ciscoCall,
         int callIDInt, String callID, String resID, Date date) {

      Agent agent = (Agent)RsrcMgr.instance().getResourceFromExtension(evAddr);
      if(agent != null){
         agent.setCucmBasedRecordingStatus(true);
      }
      RsrcMgr.incrementRecordingInSession();
   }

   /**
    * Mirrors processRecordingStartEv: clears the agent's flag and decrements the global count.
    */
   private void processRecordingEndEv(String evAddr, CiscoCall ciscoCall,
         int callIDInt, String callID, String resID, Date date) {

      Agent agent = (Agent)RsrcMgr.instance().getResourceFromExtension(evAddr);
      if(agent != null){
         agent.setCucmBasedRecordingStatus(false);
      }
      RsrcMgr.decrementRecordingInSession();
   }
}
