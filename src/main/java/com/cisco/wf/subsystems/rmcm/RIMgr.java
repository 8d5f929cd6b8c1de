package com.cisco.wf.subsystems.rmcm;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.TimedEntriesMap;
import com.cisco.util.msgq.Message;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.ctiserver.msgs.CTICloseConfMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIFailureConfMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrMsg;
import com.cisco.wf.subsystems.rmcm.jasmin.JasminRIMgr;
import com.cisco.wf.subsystems.rmcm.jtapi.JtapiRIMgr;
import com.cisco.wf.subsystems.rmcm.msgs.CTICloseReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundCallDetail;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundIVRCallDetail;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundIVRDialingListData;
import com.cisco.wfapi.WFTracingLog;
import com.cisco.wfapi.subsystem.WFSubsystemException;
import com.google.common.base.Optional;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class contains:
 * (a) Abstracted methods for device management operations - e.g. extension initialization and closure,
 *     initiating outbound contacts etc. The actual call control by who the operations performed will depend
 *     upon which call control stack is being abstracted.
 * (b) Generic methods for device management operations - e.g. local caching of upfront address information
 *     for performance improvement.
 * (c) Static attributes useful for managing calls
 */

public abstract class RIMgr
    implements LogLevels,
               LogRealTimeFailures,
               Mnemonics,
               DataStructureMonitor {

    /* Class Attributes */
	protected static WFTracingLog trace = null;
    /**
     * These are static but are assigned in the constructor. The static helpers that log therefore
     * depend on an instance having been built first.
     */
    protected static Log rmLog = null;
    protected static com.cisco.log.Log rmcmLog = null;
    /**
     * This is set by init and reset to null by destroy.
     */
    protected static MsgQ rmMsgQ = null; // The reference to the Resource Manager's message queue
    protected static String loginStr = null; // Contains login information

    protected RmCmCallControlObserver callObs = null;

    /* Contact types */
    /**
     * IAQ Incoming contact indicator.
     */
    public final static int IAQ_CONTACT = 0;
    /**
     * NON_IAQ Incoming contact indicator.
     */
    public final static int NON_IAQ_CONTACT = 1;
    /**
     * PRIMARY CONSULT Incoming contact indicator.
     */
    public final static int PRIMARY_CONSULT_CONTACT = 2;

    /**
     * SECONDARY CONSULT Incoming contact indicator.
     */
    public final static int SECONDARY_CONSULT_CONTACT = 3;

    /**
     * Non ICD related consult call incoming contact type.
     */
    public final static int NON_IAQ_CONSULT_CONTACT = 4;

    /**
     * IAQ consult call incoming contact type.
     */
    public final static int IAQ_CONSULT_CONTACT = 5;

    /**
     * Contact type is undefined in call control event.
     */
    public final static int UNKNOWN_CONTACT = 6;

    /**
     * Transferred call indicator.
     */
    public final static int BLIND_TRANSFER_CONTACT = 7;
    
    /**
     * The agent performed an action on the contact
     */
    public final static int AGENT_INITIATED = 1;
    
    /**
     * The WFM system performed an action on the contact.
     */
    public final static int SYSTEM_INITIATED = 2;
    
    /**
     * The event is intially set to this value.
     */
    public final static int CONTACT_DEFAULT = 0;
    
    /**
     *  The contact has been dropped
     */
    public final static int CONTACT_DROPPED = 1;
    
    /**
     * The contact has been transferred to another agent / device
     */
    public final static int CONTACT_TRANSFERRED = 2;
    
    /**
     * The contact was transferred to another agent but the resulting call
     * will be invalid since one of the parties on the consulted call didn't 
     * use a handset or the agent who dialed out dropped the call 
     */
    public final static int CONTACT_MERGED_AND_INVALID = 3;
    
    /**
     * The contact entered the unheld state
     */
    public final static int CONTACT_UNHELD = 4;
    
    /**
     * The contact failed but no cause is known
     */
    public final static int CONTACT_FAILED_CAUSE_NONE = 5;
    
    /**
     * The contact failed due to a busy cause
     */
    public final static int CONTACT_FAILED_CAUSE_BUSY = 6;
    
    /**
     * The contact failed due to the invalid destination
     */
    public final static int CONTACT_FAILED_CAUSE_INVALID_DEST = 7;
    
    /**
     * The contact was aborted when it was being setup
     */
    public final static int CONTACT_ABORTED = 8;
    
    /**
     * A contact ended with the state being unknown.
     */
    public final static int CONTACT_TERMINATED = 9;

    public final static int CONTACT_TIMED_OUT = 10;
    
    /**
     * The contact failed due to network unavailability
     */
    public final static int CONTACT_FAILED_CAUSE_NETWORK_UNAVAILABLE = 11;
    
    /**
     * The contact was blind transferred. This is different than
     * CONTACT_TRANSFERRED because both parties in the consult call
     * used handsets and the agent who dialed out dropped. 
     */
    public final static int CONTACT_BLIND_TRANSFERRED = 12;
       
    /* Agent types - for LCS */
    public final static int AGENT_TYPE = 0;
    public final static int DEVICE_TYPE = 1;
    public final static int UNKNOWN_TYPE = 2;
    
    /* Device States */
    public final static int IN_SERVICE = 16;
    public final static int OUT_OF_SERVICE = 17;  
    
    // The address has been initialized successfully
    public final static int INITADDR_SUCCESS = 0;
    
    // Caches the mappings between an extension and its corresponding agent ID for lookup
    // Hashtable is synchronized anyway 
    protected Hashtable<String, String> extnToResID = null;

    protected Hashtable<String, String> resIDtoTerminal = null;
    
    // Does the reverse - i.e. for each resource ID returns a linked list of all extensions (both primary and secondary)
    protected Hashtable<String, LinkedList<String>> ResIDToSecExtn = null;

    // Map the secondary extension to primary extension
     protected Hashtable<String, String> SecondaryExtToPrimaryExt = null;
    
    // Map the primary extension to secondary extensions
    protected Hashtable<String, LinkedList<String>> PrimaryExtToSecondaryExt = null;    
    
    // Contains list of opened extensions - could be both primary and secondary
    protected HashSet openedAddresses = null;

    /* needed for outbound calls to get the resID details */    
    private ConcurrentHashMap<String,OutboundCallDetail>phoneNumberToRsrcID;
    private ConcurrentHashMap<OutboundIVRCallDetail, OutboundIVRDialingListData> outboundIVRCallDetail;
    
    /* Reference to outbound SIP call details Map - contains  
     * set of phone numbers and the associated resource ID and other resource details. This map is also maintained to support blind transfers on 
     * outbound calls into a queue.*/
   
    private TimedEntriesMap<OutboundContactKey,SIPOutboundDialingListData> outboundSIPCallDetail;
   
    /**
     * This stays null until setObMsgQ is called. Until then, postMessageToOBMsgQ drops messages.
     */
    static MsgQ obMsgQ = null;
    
    /* The reference to the dialer listener message queue */
    static MsgQ dialerListenerMsgQ = null;

    // Synchronizes the access to outboundSIPCallDetail Map 
    private ReentrantLock sipCallDetailLock;

    // Singleton instance of RIMgr
    private static RIMgr instance = null;


    /**
     * Default constructor
     */
    protected RIMgr() {
    	// The tracing and log objects come from the RsrcMgr and SubsystemRmCm singletons, so both
    	// must be usable before the first call to instance().
    	trace = RsrcMgr.instance().getTraceObject();
        rmLog = RsrcMgr.instance().getLogObject();
        rmcmLog = SubsystemRmCm.instance().getLogObject();
        
        // These numbers are only starting capacities, and the tables grow past them. Hashtable
        // methods are synchronized individually, so a sequence of calls on several maps is not
        // atomic as a whole.
        extnToResID = new Hashtable<String, String>(75);
        resIDtoTerminal = new Hashtable<String, String>(75);
        ResIDToSecExtn = new Hashtable<String, LinkedList<String>>(75);
        SecondaryExtToPrimaryExt = new Hashtable<String, String>(75);
        PrimaryExtToSecondaryExt = new Hashtable<String, LinkedList<String>>(75);
        // Unlike the Hashtables, this HashSet has no synchronization of its own.
        openedAddresses = new HashSet<String>(75);
        phoneNumberToRsrcID = new ConcurrentHashMap<String,OutboundCallDetail>(5);
        outboundIVRCallDetail = new ConcurrentHashMap<OutboundIVRCallDetail, OutboundIVRDialingListData>(5);
        sipCallDetailLock = new ReentrantLock();
        outboundSIPCallDetail = new TimedEntriesMap<OutboundContactKey, SIPOutboundDialingListData>(5);
    }
    
    /**
     * The one and only method through which all threads obtain an object
     * of this class.
     * @return      Returns the instance of the singleton - RIMgr, or null if the call control type is unknown
     */
    public static synchronized RIMgr instance() {
        // Created lazily on first call, and the stack is chosen from the call control type at that
        // moment. A type other than 0 or 1 returns null, so every caller must handle a null RIMgr.
        if (instance == null) {
            // 0 selects the JTAPI stack, 1 selects the Jasmin stack
            if (SubsystemRmCm.instance().getCallControlType() == 0) {
                instance = new JtapiRIMgr();
            } else if (SubsystemRmCm.instance().getCallControlType() == 1) {
                instance = new JasminRIMgr();
            } else {
                // Nothing is cached on this path. A later call reads the call control type again
                // and can still create the instance.
                return null;
            }
        }
        return instance;
    }
    
    /**
     * Returns a concrete RmCmCallControlObserver implementation 
     * that this class holds a reference to
     * 
     * @return      The specific implementation of RmCmCallControlObserver corresponding
     *              to the type of call control being abstracted
     */
    public abstract RmCmCallControlObserver getRmCmCallControlObserver();
    
    /**
     * Method that prints the local cache sizes
     */
    @Override
    public void checkData(PrintWriter pw) {
        pw.println("Size of RIMgr.extnToResID: " + this.extnToResID.size());
        pw.println("Size of RIMgr.openedAddresses: " + this.openedAddresses.size());
    }
    
    /**
     * This is the class method which is responsible for initializing the RIMgr class.
     * @param msgQ  The reference to the Resource Manager's message queue.
     */
    protected void init(MsgQ msgQ) throws WFSubsystemException {
        // Store reference to Resource Manager's message queue
        RIMgr.rmMsgQ = msgQ;
    }

    /**
     * This is the class method which is responsible for shutting down the services running in RIMgr.
     */
    public void destroy() {
        // Only the queue reference and extnToResID are reset. The secondary extension maps, the
        // terminal map, openedAddresses and the outbound caches keep their entries.
        RIMgr.rmMsgQ = null;
        // Clear the internal state
        this.extnToResID.clear();
    }
    
    /**
     * Logs that RIMgr is going online.
     */
    public synchronized void online() {
        // This only logs; no state changes when going online.
        if (rmLog.isEnabled(DEBUG)) {
            rmLog.debug("RIMgr going online");
        }
    }
    
    /**
     * Logs that RIMgr is going offline.
     */
    public synchronized void offline() {
        // This only logs; no state changes when going offline.
        if (rmLog.isEnabled(DEBUG)) {
            rmLog.debug("RIMgr going offline");
        }
    }
    
    /**
     * Returns the agent ID corresponding to the extension string passed to the method.
     * @param extn  The extension string whose corresponding agent ID is to be obtained.
     * @return      The agent ID corresponding to the given extension string.
     *              If there is no such entry currently, null is returned.
     */
    public String getResID(String extn) {
        // Hashtable rejects a null key with a NullPointerException, so a null extension is
        // answered here with null instead.
        if (extn == null)
            return null;
        
        // An unknown extension also returns null, so callers cannot tell it apart from a null
        // argument.
        return this.extnToResID.get(extn);
    }    

    /**
     * Returns the terminal to which a given agent is logged in
     * @param resID  The resource ID of the agent whose terminal is to be retrieved.
     * @return      Optional<String> wrapping the terminal of the given agent. 
     *              If there is no such entry currently, or if the resID is null, then absent.
     */
    public Optional<String> getTerminal(String resID) {
        // This guard is needed for the same reason: Hashtable does not accept a null key.
        if (resID == null)
            return Optional.absent();
        
        // A resource with no recorded terminal gives absent, the same result as a null resID.
        return Optional.fromNullable(this.resIDtoTerminal.get(resID));
    }        
    /**
     * Returns the primary extension corresponding to the secondary extn string.
     * @param SecondaryExtn  The secondary extension string whose corresponding primary extension is to be obtained.
     * @return      The primary extension corresponding to the given secondary extension string.
     *              If there is no such entry currently, null is returned.
     */
    public String getPrimaryExtnFromSecondaryExtn(String SecondaryExtn) {
        // This null guard keeps isSecondaryExtn(null) returning false instead of throwing.
        if (SecondaryExtn == null)
            return null;
        
        return this.SecondaryExtToPrimaryExt.get(SecondaryExtn);
    }    
    

    /**
     * Returns the secondary extensions corresponding to the given agent ID.
     * @param ResID  The Resource Id whose associated secondary extensions are to be obtained.
     * @return      The set of secondary extensions corresponding to the given Resource ID
     *              If there is no such entry currently, null is returned.
     */
    public LinkedList<String> getSecondaryExtnsFromResID(String ResID) {
        if (ResID == null)
            return null;
        
        // The cached list itself is returned, so changes made by the caller show up in the map.
        return this.ResIDToSecExtn.get(ResID);
    }    
    
    
    /**
     * Returns the secondary extensions corresponding to the given primary extension.
     * @param PrimaryExtn  The primary extension whose associated secondary extensions are to be obtained.
     * @return      The set of secondary extensions corresponding to the given primary extension
     *              If there is no such entry currently, null is returned.
     */
    public LinkedList<String> getSecondaryExtnFromPrimaryExtn(String PrimaryExtn) {
        if (PrimaryExtn == null)
            return null;
        
        // The cached list itself is returned, not a copy.
        return this.PrimaryExtToSecondaryExt.get(PrimaryExtn);
    }    
    
    
    /**
     * Given an extension returns all extensions associated with the device i.e.. if the primary extension is 
     * passed returns all secondary extensions and vice versa. The caller has to take cognizance of the fact 
     * that this method is an expensive method to use.
     * @param extn  The extension string whose corresponding extensions on the device are to be obtained.
     * @return      The set of extensions corresponding to the given extension device
     *              If there is no such entry currently, null is returned.
     */
    public LinkedList<String> getAllExtnsOnDevice(String extn) {
        if (extn == null)
            return null;
        
        LinkedList<String> allExtns = new LinkedList<String>();
        String primaryExtnOfXferringAddr = null; // Give a sane value just to be safe
        LinkedList<String> secondaryExtnsOfXferringAddr = null;
        LinkedList<String> secondaryExtns = null;

        // The primary check comes first. For example, primary "1000" with secondaries
        // ["2000","2001"] gives ["2000","2001","1000"], whether "1000" or "2000" is passed in. The
        // primary is always the last element.
        if (isPrimaryExtn(extn))
        {
            secondaryExtns = getSecondaryExtnFromPrimaryExtn(extn);
                
            if (secondaryExtns != null) {
                // The cached list is copied, so adding the primary below does not change the
                // cached list or what other callers get from it.
                allExtns = new LinkedList<String>(secondaryExtns);
            }
                
            allExtns.add(extn); // Add the primary extension also for extensions to be transferred
        }
        else if (isSecondaryExtn(extn)) // Find the primary extension
        {
            // isSecondaryExtn has just found this mapping, so the primary is expected to be
            // non-null here. getSecondaryExtnFromPrimaryExtn returns null for a null argument
            // rather than failing.
            primaryExtnOfXferringAddr = getPrimaryExtnFromSecondaryExtn(extn);
            secondaryExtnsOfXferringAddr = getSecondaryExtnFromPrimaryExtn(primaryExtnOfXferringAddr);
                
            if (secondaryExtnsOfXferringAddr != null) {
                allExtns = new LinkedList<String>(secondaryExtnsOfXferringAddr);
            }
            // The secondary passed in is already in this list, so it is not added a second time.
            // Only its primary is appended.
            allExtns.add(primaryExtnOfXferringAddr);
        }
        else // This extn is neither primary nor secondary - quite possible if no primary extension
            return null;
            
        return allExtns;
    }    

    /**
     * Method returns true if the DN passed in is a primary extension
     * @param   extn - the extension to be checked.
     * @return      true if DN passed in is the primary extension
     *              false otherwise
     */
    public boolean isPrimaryExtn(String extn) {
        // return true if the DN passed is a primary extension
        return ((extn != null) && (PrimaryExtToSecondaryExt.containsKey(extn)));
    }    


    /**
     * Method returns true if the DN passed in is an IPCC extension key that is not a secondary extension
     * @param   extn - the extension to be checked.
     * @return      true if DN passed in is mapped to a resource and is not a secondary extension
     *              false otherwise
     */
    public boolean isIPCCExtn(String extn) {
        // return true if the DN passed is mapped to a resource and is not a secondary extension
        return ((extn != null) && (extnToResID.containsKey(extn)) && !isSecondaryExtn(extn));
    }    

    /**
     * Method returns true if the DN passed in is a secondary extension key
     * @param   extn - the extension to be checked.
     * @return      true if DN passed in is a secondary extension
     *              false otherwise
     */
    public boolean isSecondaryExtn(String extn) {
        // return true if the DN passed is a secondary extension
        return (getPrimaryExtnFromSecondaryExtn(extn) != null); // Any DN with an associated primary Extn is a secondary relationship
    }    
    
    /**
     * This is an internal helper method which posts a previously created message
     * on the CTI Server's message queue.
     * @param msg   The message to be posted.
     */
    private void postCTIMessage(CTIMgrMsg msg) {
        if (rmLog.isEnabled(DEBUG)) {
            // The isEnabled check avoids building the StringBuffer when debug logging is off.
            StringBuffer traceStr = new StringBuffer("Posting msg ");
            traceStr.append(msg.getDescription()).append(" in CTI Server's message queue");
            rmLog.debug(traceStr.toString());
        }
        
        // The message is only queued here, and the CTI Server handles it on its own thread.
        RsrcMgr.instance().getCTIMsgQ().post(msg);
   }
    
    /**
     * Logs the internal mapping between a given agent ID and extension string stored in the
     * local extnToResID map.
     * @param extn      The extension string to be put in the map.
     * @param resID     The corresponding agent ID to be put in the map.
     */
    public void putExtnToResIDMapping(String extn, String resID) {
        // A null extension or resID makes Hashtable throw a NullPointerException. An existing
        // mapping for the extension is replaced.
        extnToResID.put(extn, resID);
        if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer(" The mapping ");
            traceStr.append(extn).append("-").append(resID).append(" has been added");
            rmLog.debug(traceStr.toString());
        }
   }
    
    public void addAgentToTerminalMapping(String resID, String terminal)
    {
        // A null resID or terminal makes Hashtable throw. A second call for the same agent
        // replaces the earlier terminal.
        resIDtoTerminal.put(resID, terminal);
        if (rmLog.isEnabled(DEBUG)) {
            rmLog.debug(String.format("The agent-terminal mapping for {%s}-{%s} has been added",
                                      resID, terminal));
        }
        
    }
    
    public void removeAgentToTerminalMapping(String resID)
    {
        // If no terminal was recorded for the agent, removedTerminal is null and the log shows
        // null.
        String removedTerminal = resIDtoTerminal.remove(resID);
        if (rmLog.isEnabled(DEBUG)) {
            rmLog.debug(String.format("The agent-terminal mapping for {%s}-{%s} has been removed",
                                      resID,removedTerminal));
        }
    }
    
    
         /**
     * Logs the internal mapping between a given agent ID and Secondary extension string stored in the
     * local ResIDToSecExtn map.
     * @param resID      The resID key into the map
     * @param secExtn     The secondary ext's to be mapped to the provided resID.
     */
    public void putResIDToSecExtnMapping(String resID, String secExtn) 
    {
        LinkedList<String> SecondaryExtns = null;
        
        // Make sure a structure already exists into which we can put the secondary extension entry
        SecondaryExtns = ResIDToSecExtn.get(resID);
        // The list is created on the first secondary for a resource. Repeated calls with the same
        // secExtn add it again, because duplicates are not filtered.
        if (SecondaryExtns == null)
        {
            // No entry found to hang secondary extension off of
            SecondaryExtns = new LinkedList<String>();
            SecondaryExtns.add(secExtn);
            ResIDToSecExtn.put(resID, SecondaryExtns);
        }
        else
        {
            SecondaryExtns.add(secExtn);
        }

         if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer(" The reverse mapping ");
            traceStr.append(resID).append("-").append(secExtn).append(" has been added");
            rmLog.debug(traceStr.toString());
        }
   }


    
         /**
     * Logs the internal mapping between a secondary extension string and the corresponding primary extension stored in the
     * local SecondaryExtToPrimary map.
     * @param SecondaryExtn      The secondary extension to be mapped to the primary extension.
     * @param PrimaryExtn     The primary extension which corresponds to the secondary extension.
     */
    public void putSecondaryExtnToPrimaryExtn(String SecondaryExtn, String PrimaryExtn) 
    {
        // If the secondary extension is same as the primary extension just return immediately. 
        // Primary to primary is not cahced here
        if (SecondaryExtn.equalsIgnoreCase(PrimaryExtn))
            return;
        
        // A secondary maps to exactly one primary, and a later call with a different primary
        // replaces the earlier one in this map.
        SecondaryExtToPrimaryExt.put(SecondaryExtn, PrimaryExtn);
        if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer(0);
            traceStr.append(" The DN to ICD DN mapping ");
            traceStr.append(SecondaryExtn).append("-").append(PrimaryExtn).append(" has been added");
            rmLog.debug(traceStr.toString());
        }

        
        // Create the corresponding structure also in the PrimaryExtn to Secondary extensions map
        LinkedList<String> SecondaryExtns = null;
        
        // Make sure a structure already exists into which we can put the secondary extension entry
        SecondaryExtns = PrimaryExtToSecondaryExt.get(PrimaryExtn);
        // Each secondary is recorded in both directions. Having a key in PrimaryExtToSecondaryExt
        // is what makes an extension count as primary in isPrimaryExtn and getAllExtnsOnDevice.
        if (SecondaryExtns == null)
        {
            // No entry found to hang secondary extension off of
            SecondaryExtns = new LinkedList<String>();
            SecondaryExtns.add(SecondaryExtn);
            PrimaryExtToSecondaryExt.put(PrimaryExtn, SecondaryExtns);
        }
        else
        {
            // The list is not checked for duplicates, so repeating the same pair appends the
            // secondary again.
            SecondaryExtns.add(SecondaryExtn);
            PrimaryExtToSecondaryExt.put(PrimaryExtn, SecondaryExtns);
        }
        
    }
    

    /**
     * Logs the internal mapping between a given agent ID and extension string stored in the
     * local extnToResID map, but only if the extension is already open. Returns
     * INITADDR_SUCCESS in all cases. Does not initialize any addresses.
     * @param extn          The extension string to be put in the map.
     * @param resID         The corresponding agent ID to be put in the map.
     * @return      Returns 0 on success or the failure cause code of the error
     */
    protected int initAddr(String extn, String resID) {
        // Only extensions already in openedAddresses are mapped. For any other extension nothing
        // is stored, yet INITADDR_SUCCESS is still returned.
        if (this.openedAddresses.contains(extn)) {
            // Put the extension to agent ID mapping in the internal table
            this.putExtnToResIDMapping(extn, resID);
        }
        
        return RIMgr.INITADDR_SUCCESS;
    }
    
    /**
     * Logs the internal mapping between a given agent ID and extension string stored in the
     * local extnToResID map, but only if the extension is already open.
     * @param extn          The extension string to be put in the map.
     * @param resID         The corresponding agent ID to be put in the map.
     * @param activeTerminal The terminal for which the address is associated with
     * @return      Returns 0 on success or the failure cause code of the error
     */
    protected int initAddr(String extn, String resID, String activeTerminal) {
        // The same rule as the two-argument form applies; this version does not consult the
        // terminal.
        if (this.openedAddresses.contains(extn)) {
            // Put the extension to agent ID mapping in the internal table
            this.putExtnToResIDMapping(extn, resID);
        }
        
        return RIMgr.INITADDR_SUCCESS;
    }

    /**
     * Removes the internal primary extension to extension mapping which is stored in the
     * local extnToResID map.
     *
     * @param extn          The extension string to be removed from map.
     */
    public void removeExtnToResIDMapping(String extn) {
        
        // An extension that is still open keeps its agent mapping. The removal only takes effect
        // once the address is closed.
        if (!this.openedAddresses.contains(extn)) {
            this.extnToResID.remove(extn);
            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer(0);
                traceStr.append("The mapping corresponding to ");
                traceStr.append(extn).append(" has been removed from extnToResID! ");
                rmLog.debug(traceStr.toString());
            }
        }
    }
    
    
    
    /**
     * Removes the internal ResID to Secondary extension mapping which is stored in the
     * local ResIDToSecExtn map.
     *
     * @param resID       All extension mappings for this ResID will be removed
     */
    public void removeResIDToSecExtnMapping(String resID) {
        
            // Only the resource's list is dropped here. The matching extnToResID entries stay
            // unless the caller goes through removeAllSecExtnsForResID.
            this.ResIDToSecExtn.remove(resID);
            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer(0);
                traceStr.append("The mapping corresponding to ");
                traceStr.append(resID).append(" has been removed from ResIDToSecExtn! ");
                rmLog.debug(traceStr.toString());
            }
    }
    
    /**
     * All associated extensions for that ResID are first removed from the extnResID list and then the 
     * ResID mapping is removed  
     *
     * @param resID whose associated extensions are to be removed 
     */
    public void removeAllSecExtnsForResID(String resID) {
        LinkedList<String> SecondaryExtns = null;
        
        // A resource with no recorded secondaries leaves extnToResID untouched.
        SecondaryExtns = this.ResIDToSecExtn.get(resID);
        if (SecondaryExtns == null)
        {
            // The system did not have any mappings in this table, don't try getting from the other table
            return;
        }
        
        // Remove the secondary extensions that still map to this resource from the extension to resource map
        String currentSecExtn = null;
        Object rsrcFromMap = null;
        Iterator<String> it = SecondaryExtns.iterator();
        while (it.hasNext())
        {
            currentSecExtn = it.next();
            rsrcFromMap = this.extnToResID.get(currentSecExtn);
            // Only entries that still point to this resource are removed. A secondary extension
            // that has since been mapped to a different resource keeps its mapping.
            if ((rsrcFromMap != null) && rsrcFromMap.equals(resID))
                this.extnToResID.remove(currentSecExtn);
        }
                
        // Now that we've unmapped all the extensions
        // Delete the entries from the Resource ID to to Secondary Extensions mapping in the ResIDToSecExtn table
        this.removeResIDToSecExtnMapping(resID);
        if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer(0);
            traceStr.append("The mapping corresponding to ");
            traceStr.append(resID).append(" has been removed from ResIDToSecExtn! ");
            rmLog.debug(traceStr.toString());
        }
    }

    /**
     * Removes the internal Secondary extension to primary extension mapping which is stored in the
     * local SecondaryExtToPrimaryExt map.
     *
     * @param SecondaryExtn       The extension mapping entry which is to be removed
     */
    public void removeSecondaryExtnMappingToPrimaryExtn(String SecondaryExtn) {
        
        // An open secondary extension is left mapped to its primary, and this call changes
        // nothing.
        if (!this.openedAddresses.contains(SecondaryExtn)) {
            String PrimaryExtn = this.getPrimaryExtnFromSecondaryExtn(SecondaryExtn);
            if (PrimaryExtn == null)
            {
                // No such mapping exists in the primary to secondary mapping. Just return
                if (rmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer(0);
                    traceStr.append("The mapping ");
                    traceStr.append(SecondaryExtn).append(" does not exist in SecondaryExtToPrimaryExt! Possible primary extn?");
                    rmLog.debug(traceStr.toString());
                }
            
                // Without a recorded primary there is nothing to remove in either map.
                return;
            }
            
            // Remove the element from the secondary extensions mapping to the primary extension
            this.SecondaryExtToPrimaryExt.remove(SecondaryExtn);
            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer(0);
                traceStr.append("The mapping corresponding to ");
                traceStr.append(SecondaryExtn).append(" has been removed from SecondaryExtToPrimaryExt! ");
                rmLog.debug(traceStr.toString());
            }
            
            // Remove the secondary extension from the linked list in the Primary extension to secondary extensions map
            LinkedList<String> SecondaryExtns = null;
            SecondaryExtns = this.PrimaryExtToSecondaryExt.get(PrimaryExtn);
            // The list is normally there because putSecondaryExtnToPrimaryExtn fills both maps
            // together, but it is gone if the primary's mappings were removed while this secondary
            // was open. When
            // the last secondary is removed, the empty list stays in the map. The primary then
            // still passes isPrimaryExtn until removeAllSecondaryExtnMappingForPrimaryExtn drops
            // the key.
            if (SecondaryExtns != null) {
                SecondaryExtns.remove(SecondaryExtn);
                PrimaryExtToSecondaryExt.put(PrimaryExtn, SecondaryExtns);
            }
        }
    }
    
    
    
    /**
     * For the primary extension, remove all secondary extensions mapped to it along with their mapping 
     * to the primary extension. Finally remove the primary extension and its associated mapping
     *
     * @param PrimaryExtn       The mapping with this primary extension key is to be removed
     */
    public void removeAllSecondaryExtnMappingForPrimaryExtn(String PrimaryExtn) {
        
        // Dont proceed if opened extension is passed in
        if (this.openedAddresses.contains(PrimaryExtn))
            return;
        
        
        LinkedList<String> SecondaryExtns = null;
        
        SecondaryExtns = this.getSecondaryExtnFromPrimaryExtn(PrimaryExtn);
        if (SecondaryExtns != null)
        {        // Remove all these secondary mappings from the secondary to primary map
            String currentSecExtn = null;
            Iterator<String> SecondaryExtnsIterator = SecondaryExtns.iterator();
            // Open secondaries keep their SecondaryExtToPrimaryExt entry. The primary's whole list
            // is still removed below, whether or not any secondary was skipped here.
            while (SecondaryExtnsIterator.hasNext())
            {
                currentSecExtn = SecondaryExtnsIterator.next();
                
                // Make sure we're not trying to remove an open extension
                if (!openedAddresses.contains(currentSecExtn))
                {
                    SecondaryExtToPrimaryExt.remove(currentSecExtn);
                    
                    if (rmLog.isEnabled(DEBUG)) 
                    {
                        StringBuffer traceStr = new StringBuffer(0);
                        traceStr.append(" The DN to ICD DN mapping ");
                        traceStr.append(currentSecExtn).append("-").append(PrimaryExtn).append(" has been removed! ");
                        rmLog.debug(traceStr.toString());
                    }
                }
            }
        }

        // Delete the entry from the primary extension to secondary extensions key map
        PrimaryExtToSecondaryExt.remove(PrimaryExtn);
        if (rmLog.isEnabled(DEBUG)) 
        {
            StringBuffer traceStr = new StringBuffer(" All mappings for ICD extension key: ");
            traceStr.append(PrimaryExtn).append(" has been removed from PrimaryExtToSecondaryExt! ");
            rmLog.debug(traceStr.toString());
        }
    }
    


    /**
     * This is a helper method which shuts down the address named in the close request and
     * posts a close confirmation or a failure message to the CTI Server.
     * @param msg   The close request message.
     */
    public void processCTICloseReqMsg(CTICloseReqMsg msg) {
        
       
        // Shutdown the address
            if (!this.shutdownAddr(msg.getAgentDN())) {
                // shutdownAddr returned failure
                if (rmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("Error: Closing extension ");
                    traceStr.append(msg.getAgentDN()).append(" throws exception");
                    rmLog.debug(traceStr.toString());
                }
                // The reply carries the request ID and socket from the close request, so the CTI
                // Server can match it to the request it answers.
                CTIFailureConfMsg failureMsg = new CTIFailureConfMsg(msg.getReqID(), 
                        															 88001,
                        															 msg.getSocket());
                this.postCTIMessage(failureMsg);
            }else {
                
                // Post CTI Close Confirm Message
                CTICloseConfMsg conf = new CTICloseConfMsg(msg.getReqID(), msg.getSocket());
                this.postCTIMessage(conf);
            }
                
    }
    
    /**
     * Abstracted method which is responsible for shutting down an IPXee address
     * @param extn      The extension string to be shutdown.
     * @return                  Returns true if shutdown was successful, false otherise
     */
    protected boolean shutdownAddr(String extn) {
        // In this class an address counts as shut down only if it is already closed. An open
        // extension returns false, which makes processCTICloseReqMsg send a failure confirmation.
        if (!this.openedAddresses.contains(extn)) {
            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer(" Extension ");
                traceStr.append(extn).append(" is already closed");
                rmLog.debug(traceStr.toString());
            }

            return true;
        }
       
        return false;
    }

    /**
     * return the string for a given contact type.
     * @param cClass     The contact type value.
     */
    public static String getContactClass(int cClass){
        
        // BLIND_TRANSFER_CONTACT (7) and any value outside 0..6 fall through to "INVALID".
        switch( cClass ){
            case IAQ_CONTACT:
                return "IAQ";
            case NON_IAQ_CONTACT:
                return "NON IAQ";
            case NON_IAQ_CONSULT_CONTACT:
                return "NON_IAQ_CONSULT_CONTACT";
            case IAQ_CONSULT_CONTACT:
                return "IAQ_CONSULT_CONTACT";
            case PRIMARY_CONSULT_CONTACT:
                return "PRIMARY CONSULT";
            case SECONDARY_CONSULT_CONTACT:
                return "SECONDARY CONSULT";
            case UNKNOWN_CONTACT:
                return "UNKNOWN_CONTACT";
            default:
                return "INVALID";
        }
    }
    /**
     * return the cause string for a given terminating cause
     * @param cause     The terminating cause value
     */
    public static String getCause(int cause){
        
        // Each defined cause (0 to 11) has a name; any other value gives "INVALID".
        switch( cause ){
            case CONTACT_DEFAULT:
                return "DEFAULT";
            case CONTACT_DROPPED:
                return "DROPPED";
            case CONTACT_TRANSFERRED:
                return "TRANSFERRED";
            case CONTACT_MERGED_AND_INVALID:
                return "MERGED_AND_INVALID";
            case CONTACT_UNHELD:
                return "UNHELD";
            case CONTACT_FAILED_CAUSE_NONE:
                return "NONE";
            case CONTACT_FAILED_CAUSE_BUSY:
                return "BUSY";
            case CONTACT_FAILED_CAUSE_INVALID_DEST:
                return "INVALID_DEST";
            case CONTACT_ABORTED:
                return "ABORTED";
            case CONTACT_TERMINATED:
                return "TERMINATED";
            case CONTACT_TIMED_OUT:
                return "TIMED_OUT";
            case CONTACT_FAILED_CAUSE_NETWORK_UNAVAILABLE:
                return "NETWORK_UNAVAILABLE";
            default:
                return "INVALID";
        }
    }
    
    /**
     * Gets the String representation of the LCS Agent_type or DN_type for originator and destination
     * representation.
     * @param type  The integer constant specifying the type the origDest.
     * @return      The String equivalent of the constant.
     */
    public static String getOrigDestType(int type) {
        
        switch (type) {
            case AGENT_TYPE:
                return "AGENT_TYPE";
            case DEVICE_TYPE:
                return "DEVICE_TYPE";
            case UNKNOWN_TYPE:
                return "UNKNOWN_TYPE";
            default:
                return "INVALID";
        }
    }

    public static boolean isNonICDRelatedContact(int contactType) {
        
        // Only these two types count as non-ICD. UNKNOWN_CONTACT and the consult and transfer
        // types all return false.
        if (contactType == RIMgr.NON_IAQ_CONTACT ||
            contactType == RIMgr.NON_IAQ_CONSULT_CONTACT)
            
            return true;
        
        return false;
    }
    
    /**
     * Abstracted method which returns the LCS value for the given agent and contact type.
     */
    protected abstract int getLCS(Agent targetAgent, int cClass);



    /** 
     * This is a simple helper method which checks whether a given extension
     * is open or not.
     * @param extn      The extension to be checked.
     * @return                  Returns true if the extension is open or false otherwise.
     */
    public boolean isExtnOpen(String extn) {
        return this.openedAddresses.contains(extn);
    }

    // For adding a mapping into local cache
    public void putPhoneNumberToOBCallDetail(String phoneNumber, OutboundCallDetail obCallDetail) {
        if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer("Putting phoneNumber ");
            traceStr.append(phoneNumber).append(" to resource ID ").append(obCallDetail.getRsrcID()).append(" mapping");
            rmLog.debug(traceStr.toString());
        }
        // ConcurrentHashMap rejects a null phone number or detail. A second call with the same
        // number replaces the earlier detail.
        phoneNumberToRsrcID.put(phoneNumber, obCallDetail);
    }
    
    // For retrieving resource ID from local cache
    public OutboundCallDetail getOutboundCallDetailFromMap(String phoneNumber) {
        // A null phone number makes ConcurrentHashMap throw. An unknown number returns null.
        OutboundCallDetail obCallDetail = phoneNumberToRsrcID.get(phoneNumber);
        if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer(15);
            traceStr.append("Returning resource ID as ").append(obCallDetail == null ? null : obCallDetail.getRsrcID()).append(" for phoneNumber ").append(phoneNumber);
            rmLog.debug(traceStr.toString());
         }
        return obCallDetail;
    }
     
    // Removes an entry from the local cache
    public OutboundCallDetail removeOutboundCallDetailFromMap(String phoneNumber) {
        // The entry is removed and returned, so a second remove for the same number gets null.
        OutboundCallDetail obCallDetail = phoneNumberToRsrcID.remove(phoneNumber);
        if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer(15);
            traceStr.append("Removing resource ID ").append(obCallDetail == null ? null : obCallDetail.getRsrcID()).append(" for phoneNumber ").append(phoneNumber);
            rmLog.debug(LogLevels.DEBUG, traceStr.toString());
        }
        return obCallDetail;
    }    
    
    /**
     * Method to add outbound SIP contact dialing list data for the given key to a map. The entry
     * expires after the given time.
     * @param key - outbound contact key
     * @param obContactDailingListData - outbound contact dialing list data
     * @param timeToExpire - time after which the entry expires
     */      
    public void addToOutboundSIPCallDetail(OutboundContactKey key, SIPOutboundDialingListData obContactDailingListData, long timeToExpire) {
        // The lock guards every access to outboundSIPCallDetail. The add, remove and get methods
        // all take it and release it in finally blocks.
        sipCallDetailLock.lock();
        try {
            if (rmLog.isEnabled(XDEBUG)) {
                rmLog.debug(XDEBUG, "RIMgr:addToOutboundSIPCallDetail Adding Key = "+key+" Value : "+obContactDailingListData);
            }
            // An entry put under an existing key replaces the earlier dialing list data, and the
            // new timeToExpire applies.
            outboundSIPCallDetail.put(key, obContactDailingListData, timeToExpire);
        } finally {
            sipCallDetailLock.unlock();    
        }
    } 
    
    /**
     * Method to remove outbound SIP Contact related dailing list Data from the map associated with the given key 
     * @param key - outbound contact phone number key
     * @return Outbound Contact related dialing list Data
     */
    public SIPOutboundDialingListData removeFromOutboundSIPCallDetail(OutboundContactKey key){
       SIPOutboundDialingListData retVal = null;
       sipCallDetailLock.lock();
       try{
           if (rmLog.isEnabled(XDEBUG)) {
               rmLog.debug(XDEBUG, "RIMgr:removeFromOutboundSIPCallDetail Removing Key = "+key);
           }
    	   retVal = outboundSIPCallDetail.remove(key);
       } finally {
           sipCallDetailLock.unlock();    
       }
       // Logging the removed value after unlocking keeps the time the lock is held short.
       if (rmLog.isEnabled(XDEBUG)) {
		   rmLog.debug(XDEBUG, "RIMgr:removeFromOutboundSIPCallDetail Removed Value = "+retVal);
	   }
       return retVal;
    }    
    
    /**
     * Method to get SIP outbound contact information associated with the given key
     * @param key - key associated with the outbound contact
     * @return SIP outbound contact information 
     */
    public SIPOutboundDialingListData getOBContactInfoFromOutboundSIPCallDetail(OutboundContactKey key) {
    	SIPOutboundDialingListData retVal = null;
    	sipCallDetailLock.lock();
    	try {
    		retVal = outboundSIPCallDetail.get(key, true);
    	} finally {
    		sipCallDetailLock.unlock();    
    	}
    	return retVal;    	
    }
    
    /**
     * Method to verify and get SIP outbound contact information associated with the
     * calling and called devices of the given call event
     * @param callObjData - call event data  
     * @return SIP outbound contact information
     */
    public SIPOutboundDialingListData checkAndGetOutboundContactInfo(CallEventData callObjData) {
        String callingNumber = callObjData.getCallingDevice();
        String calledNumber = callObjData.getCalledDevice();
        rmLog.debug("RIMgr.checkAndGetOutboundContactInfo() CallingDevice:"+callingNumber+" , CalledDevice: "+calledNumber);
        
        // The key is built from the calling device and then the called device. An entry is found
        // only if it was stored under an equal key.
        AgentOutboundContactKey outboundContactKey =  new AgentOutboundContactKey(callingNumber, calledNumber);
    	return getOBContactInfoFromOutboundSIPCallDetail(outboundContactKey);
    }
    
    /**
     * This is static, so the queue is shared by every RIMgr and by the static post method.
     */
    public static void setObMsgQ(MsgQ obMsgQ) {
        RIMgr.obMsgQ = obMsgQ;
    }

    public static void postMessageToOBMsgQ(Message obMsg) {
        // With no queue set, the message is discarded and only a debug line records it.
        if (obMsgQ == null) {
            rmLog.debug("RIMgr.postMessageToOBMsgQ() obMsgQ is null");
        } else {
            obMsgQ.post(obMsg);
        }
    } 

    
    
    /**
     * This is static and shared in the same way as the outbound queue.
     */
    public static void setDialerListenerMsgQ(MsgQ dialerMsgq) {
        dialerListenerMsgQ = dialerMsgq;
    }

    public static void postMessageToDialerListenerMsgQ(Message dialerListenerMsg) {
        // With no queue set, the message is discarded, the same way as in postMessageToOBMsgQ.
        if (dialerListenerMsgQ == null) {
            rmLog.debug("RIMgr.postMessageToDialerListenerMsgQ() dialerListenerMsgQ is null");
        } else {
            dialerListenerMsgQ.post(dialerListenerMsg);
        }
    } 

    public ConcurrentHashMap<OutboundIVRCallDetail, OutboundIVRDialingListData> getOutboundIVRCallDetail() {
        return outboundIVRCallDetail;
    }
}
