/*
 * Keeps the lookup tables a resource manager uses to tie phone extensions to resource IDs,
 * secondary extensions to their primary extension in both directions, and outbound phone numbers
 * to call details. One shared instance is created lazily by instance(), which picks a concrete
 * subclass from the subsystem's call control type. The constructor pulls logs from RsrcMgr and
 * SubsystemRmCm, and init stores the message queue. Most removal methods leave extensions listed
 * in openedAddresses untouched. Close requests are answered by posting a confirmation or failure
 * message to the CTI server queue. Static helpers turn integer codes into names for logging.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.ctiserver.msgs.CTICloseConfMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIFailureConfMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrMsg;
import com.cisco.wf.subsystems.rmcm.jasmin.JasminRIMgr;
import com.cisco.wf.subsystems.rmcm.jtapi.JtapiRIMgr;
import com.cisco.wf.subsystems.rmcm.msgs.CTICloseReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundCallDetail;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundIVRCallDetail;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundIVRDialingListData;
import com.cisco.wfapi.WFTracingLog;
import com.cisco.wfapi.subsystem.WFSubsystemException;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Subclasses supply the call control observer and getLCS. The static log and queue fields are
 * reassigned each time an instance is constructed, so all instances share the latest values.
 */
public abstract class RIMgr implements LogLevels, LogRealTimeFailures, Mnemonics, DataStructureMonitor {

	/**
	 * Contact class codes; getContactClass names them, and isNonICDRelatedContact tests for codes
	 * 1 and 4.
	 */
	public static final int IAQ_CONTACT = 0;
	public static final int NON_IAQ_CONTACT = 1;
	public static final int PRIMARY_CONSULT_CONTACT = 2;
	public static final int SECONDARY_CONSULT_CONTACT = 3;
	public static final int NON_IAQ_CONSULT_CONTACT = 4;
	public static final int IAQ_CONSULT_CONTACT = 5;
	public static final int UNKNOWN_CONTACT = 6;

	/**
	 * Contact cause codes, named by getCause.
	 */
	public static final int CONTACT_DEFAULT = 0;
	public static final int CONTACT_DROPPED = 1;
	public static final int CONTACT_TRANSFERRED = 2;
	public static final int CONTACT_MERGED_AND_INVALID = 3;
	public static final int CONTACT_UNHELD = 4;
	public static final int CONTACT_FAILED_CAUSE_NONE = 5;
	public static final int CONTACT_FAILED_CAUSE_BUSY = 6;
	public static final int CONTACT_FAILED_CAUSE_INVALID_DEST = 7;
	public static final int CONTACT_ABORTED = 8;
	public static final int CONTACT_TERMINATED = 9;
	/**
	 * Originator and destination type codes, named by getOrigDestType.
	 */
	public static final int AGENT_TYPE = 0;
	public static final int DEVICE_TYPE = 1;
	public static final int UNKNOWN_TYPE = 2;

	public static final int IN_SERVICE = 16;
	public static final int OUT_OF_SERVICE = 17;

	/**
	 * initAddr returns this value whether or not it added a mapping.
	 */
	public static final int INITADDR_SUCCESS = 0;

	protected static WFTracingLog trace = null;
	protected static Log rmLog = null;
	protected static Log rmcmLog = null;
	protected static MsgQ rmMsgQ = null;
	protected static String loginStr = null;

	/**
	 * Raw tables whose values are read back as Strings; getResID checks the type before casting.
	 */
	protected Hashtable resIDToRemoteAD = null;
	protected Hashtable extnToResID = null;

	/**
	 * Lists can hold duplicate extensions, because putResIDToSecExtnMapping appends without
	 * checking.
	 */
	protected Hashtable<String, LinkedList<String>> ResIDToSecExtn = null;
	/**
	 * SecondaryExtToPrimaryExt and PrimaryExtToSecondaryExt form a two-way map, kept in step by
	 * the put and remove methods for secondary extensions.
	 */
	protected Hashtable<String, String> SecondaryExtToPrimaryExt = null;
	protected Hashtable<String, LinkedList<String>> PrimaryExtToSecondaryExt = null;

	/**
	 * An extension in this set is treated as open: the extnToResID and secondary-mapping removals
	 * skip it, and shutdownAddr reports false for it.
	 */
	protected HashSet openedAddresses = null;
	/**
	 * Outbound call detail keyed by phone number; the concurrent map needs no external locking and
	 * rejects null keys and values.
	 */
	private ConcurrentHashMap<String, OutboundCallDetail> phoneNumberToRsrcID;
	private ConcurrentHashMap<OutboundIVRCallDetail, OutboundIVRDialingListData> outboundIVRCallDetail;
	protected RmCmCallControlObserver callObs = null;

	/**
	 * Lazily created singleton returned by instance().
	 */
	private static RIMgr instance = null;

	/* Call control type 0 selects JTapi, 1 selects Jasmin */
	public static RIMgr instance() {
		// Type 0 yields JtapiRIMgr and 1 yields JasminRIMgr. Any other value, e.g. 2, returns null
		// and leaves instance unset, so the next call checks the type again. Once an instance
		// exists, later type changes have no effect.
		if (instance == null) {
			int controlType = SubsystemRmCm.instance().getCallControlType();

			if (controlType == 0) {
				instance = new JtapiRIMgr();
			}

			else if (controlType == 1) {
				instance = new JasminRIMgr();
			}

			else {
				return null;
			}
		}

		return instance;
	}

	/**
	 * Needs RsrcMgr and SubsystemRmCm to be available, because trace and log objects are fetched
	 * from them. Every table starts empty; the outbound maps start with a small initial capacity.
	 */
	protected RIMgr() {
		trace = RsrcMgr.instance().getTraceObject();
		rmLog = RsrcMgr.instance().getLogObject();
		rmcmLog = SubsystemRmCm.instance().getLogObject();
		resIDToRemoteAD = new Hashtable(75);
		extnToResID = new Hashtable(75);

		ResIDToSecExtn = new Hashtable<String, LinkedList<String>>(75);
		SecondaryExtToPrimaryExt = new Hashtable<String, String>(75);
		PrimaryExtToSecondaryExt = new Hashtable<String, LinkedList<String>>(75);

		openedAddresses = new HashSet<String>(75);
		phoneNumberToRsrcID = new ConcurrentHashMap<String, OutboundCallDetail>(5);
		outboundIVRCallDetail = new ConcurrentHashMap<OutboundIVRCallDetail, OutboundIVRDialingListData>(5);
	}

	public abstract RmCmCallControlObserver getRmCmCallControlObserver();

	/**
	 * Reports sizes for only three structures; the secondary-extension tables and the outbound
	 * maps are not included.
	 */
	@Override
	public void checkData(PrintWriter pw) {
		pw.println("Size of RIMgr.resIDToRemoteAD: " + resIDToRemoteAD.size());
		pw.println("Size of RIMgr.extnToResID: " + extnToResID.size());
		pw.println("Size of RIMgr.openedAddresses: " + openedAddresses.size());
	}

	/**
	 * Stores the queue in a static field. The checked exception lets subclass versions fail during
	 * start-up.
	 */
	protected void init(MsgQ Q) throws WFSubsystemException {
		rmMsgQ = Q;
	}

	/**
	 * Clears only the queue reference and the two resource-ID tables. Secondary-extension tables,
	 * openedAddresses and the outbound maps keep their contents.
	 */
	public void destroy() {
		rmMsgQ = null;
		resIDToRemoteAD.clear();
		extnToResID.clear();

	}

	/**
	 * In this class, online and offline only log; both lock on the instance.
	 */
	public synchronized void online() {
		if (rmLog.isEnabled(LogLevels.DEBUG)) {
			rmLog.debug("RIMgr going online");
		}

	}

	public synchronized void offline() {
		if (rmLog.isEnabled(LogLevels.DEBUG)) {
			rmLog.debug("RIMgr going offline");
		}
	}

	/**
	 * The null guard is needed because Hashtable throws NullPointerException for a null key.
	 * Missing keys and non-String values both give null.
	 */
	public String getResID(String extn) {
		if (extn == null) {
			return null;
		}

		Object id = extnToResID.get(extn);

		if (id != null && id instanceof String) {
			return (String) id;
		}

		return null;
	}

	/*******************************************************************************
	 * Methods to get current mapping between a DN and an ICD main DN.
	 *******************************************************************************/
	public String getPrimaryExtnFromSecondaryExtn(String SecondaryExtn) {
		// Returns null for a null argument, an unknown extension, or a non-String value.
		if (SecondaryExtn == null) {
			return null;
		}

		Object id = SecondaryExtToPrimaryExt.get(SecondaryExtn);

		if (id != null && id instanceof String) {
			return (String) id;
		}
		return null;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made by the caller change the table.
	 */
	public LinkedList<String> getSecondaryExtnsFromResID(String ResID) {
		if (ResID == null) {
			return null;
		}

		Object id = ResIDToSecExtn.get(ResID);

		if (id != null && id instanceof LinkedList) {
			return (LinkedList<String>) id;
		}

		return null;
	}

	/**
	 * Also returns the live list, which putSecondaryExtnToPrimaryExtn appends to.
	 */
	public LinkedList<String> getSecondaryExtnFromPrimaryExtn(String PrimaryExtn) {
		if (PrimaryExtn == null) {
			return null;
		}

		Object id = PrimaryExtToSecondaryExt.get(PrimaryExtn);

		if (id != null && id instanceof LinkedList) {
			return (LinkedList<String>) id;
		}

		return null;
	}
	
	/**
	 * Builds a fresh list so the stored list is not changed. Example: primary "1000" with
	 * secondaries ["2000","2001"] gives ["2000","2001","1000"] for either "1000" or "2000".
	 * Returns null when extn is neither primary nor secondary.
	 */
	public LinkedList<String> getAllExtnsOnDevice(String extn) {
		if(extn == null){
			return null;
		}

		LinkedList<String> allExtns = new LinkedList<String>();

		// The primary test comes first, so an extension that is both a key and a secondary is
		// treated as a primary.
		if (isPrimaryExtn(extn)) {
			LinkedList<String> secondaryExtns = getSecondaryExtnFromPrimaryExtn(extn);
			if ((secondaryExtns != null)) {
				allExtns = new LinkedList<String>(secondaryExtns);
			}
			allExtns.add(extn);
		} else if (isSecondaryExtn(extn)) {
			String primaryExtnOfXferringAddr = getPrimaryExtnFromSecondaryExtn(extn);
			LinkedList<String> secondaryExtnsOfXferringAddr = getSecondaryExtnFromPrimaryExtn(primaryExtnOfXferringAddr);
			if ((secondaryExtnsOfXferringAddr != null)) {
				allExtns = new LinkedList<String>(secondaryExtnsOfXferringAddr);
			}
			allExtns.add(primaryExtnOfXferringAddr);
		} else {
			return null;
		}
		return allExtns;
	}
	

	/**
	 * True whenever the key exists, even if its list has become empty after removals.
	 */
	public boolean isPrimaryExtn(String extn) {
		if (extn == null) {
			return false;
		}
		return PrimaryExtToSecondaryExt.containsKey(extn);
	}

	/**
	 * A null extn gives false, because the lookup returns null.
	 */
	public boolean isSecondaryExtn(String extn) {
		if((getPrimaryExtnFromSecondaryExtn(extn)) == null){
			return false;
		}
		else{
			return true;
		}
	}

	/**
	 * Looks up the CTI queue from RsrcMgr on every call, not from rmMsgQ.
	 */
	private void postCTIMessage(CTIMgrMsg msg) {
		if (rmLog.isEnabled(LogLevels.DEBUG)) {
			StringBuffer traceStr = new StringBuffer("Posting msg ");
			traceStr.append(msg.getDescription()).append(" in CTI Server's message queue");
			rmLog.debug(traceStr.toString());
		}

		RsrcMgr.instance().getCTIMsgQ().post(msg);
	}

	/* This method adds to the agentDN->resID hashtable */
	public void putExtnToResIDMapping(String extn, String resID) {
		extnToResID.put(extn, resID);
		if (rmLog.isEnabled(LogLevels.DEBUG)) {
			StringBuffer traceStr = new StringBuffer(" The mapping ");
			traceStr.append(extn).append("-").append(resID).append(" has been added");

			rmLog.debug(traceStr.toString());
		}

	}

	/* This method adds to the resID->secExtns hashtable */
	public void putResIDToSecExtnMapping(String resID, String secExtn) {

		LinkedList<String> SecondaryExtns = null;
		SecondaryExtns = (LinkedList<String>) ResIDToSecExtn.get(resID);

		if (SecondaryExtns == null) {
			SecondaryExtns = new LinkedList();
			SecondaryExtns.add(secExtn);
			ResIDToSecExtn.put(resID, SecondaryExtns);
		} else {
			// Append the secondary extension to the existing list of secondary
			// extensions for the resID.
			SecondaryExtns.add(secExtn);
		}
		if (rmLog.isEnabled(LogLevels.DEBUG)) {
			StringBuffer traceStr = new StringBuffer(" The reverse mapping ");
			traceStr.append(resID).append("-").append(secExtn).append(" has been added");
			rmLog.debug(traceStr.toString());
		}

	}

	/* This method adds to the SecondaryExtToPrimaryExt hashtable */
	public void putSecondaryExtnToPrimaryExtn(String SecondaryExtn,
			String PrimaryExtn) {
		
		// A DN is never mapped to itself
		if(SecondaryExtn.equalsIgnoreCase(PrimaryExtn))
		{
			return;
		}
		
		/* This method adds to the SecondaryExt -> PrimaryExt hashtable*/

		SecondaryExtToPrimaryExt.put(SecondaryExtn, PrimaryExtn);

		if (rmLog.isEnabled(LogLevels.DEBUG)) {
			StringBuffer traceStr = new StringBuffer(0);
			traceStr.append(" The DN to ICD DN mapping ");
			traceStr.append(SecondaryExtn).append("-").append(PrimaryExtn)
					.append(" has been added");
			rmLog.debug(traceStr.toString());
		}

		LinkedList<String> SecondaryExtns = null;
		SecondaryExtns = (LinkedList<String>) PrimaryExtToSecondaryExt
				.get(PrimaryExtn);

		// Appends without checking for duplicates. The put in the else branch stores the same list
		// object again.
		if (SecondaryExtns == null) {
			SecondaryExtns = new LinkedList();
			SecondaryExtns.add(SecondaryExtn);
			PrimaryExtToSecondaryExt.put(PrimaryExtn, SecondaryExtns);
		} else {
			SecondaryExtns.add(SecondaryExtn);
			PrimaryExtToSecondaryExt.put(PrimaryExtn, SecondaryExtns);
		}
	}

	/**
	 * Adds the mapping only when extn is already open, yet always reports INITADDR_SUCCESS.
	 */
	protected int initAddr(String extn, String resID) {
		if (openedAddresses.contains(extn)) {
			putExtnToResIDMapping(extn, resID);
		}
		return INITADDR_SUCCESS;
	}

	/**
	 * Open extensions keep their resource ID; the removal happens only once the extension is no
	 * longer open.
	 */
	public void removeExtnToResIDMapping(String extn) {
		if (!openedAddresses.contains(extn)) {
			extnToResID.remove(extn);
			if (rmLog.isEnabled(LogLevels.DEBUG)) {
				StringBuffer traceStr = new StringBuffer(0);
				traceStr.append("The mapping corresponding to ");
				traceStr.append(extn).append(
						" has been removed from extnToResID! ");

				rmLog.debug(traceStr.toString());
			}
		}
	}

	/**
	 * Drops only the secondary list; the extnToResID entries for those extensions remain.
	 */
	public void removeResIDToSecExtnMapping(String resID) {
		ResIDToSecExtn.remove(resID);
		if (rmLog.isEnabled(LogLevels.DEBUG)) {
			StringBuffer traceStr = new StringBuffer(0);
			traceStr.append("The mapping corresponding to ");
			traceStr.append(resID).append(
					" has been removed from ResIDToSecExtn! ");

			rmLog.debug(traceStr.toString());
		}
	}

	/**
	 * Removes an extnToResID entry only if it still points to this resID. Example: if "2000" was
	 * remapped to "R2", clearing "R1" keeps it. Unlike the other removals, open extensions are not
	 * checked.
	 */
	public void removeAllSecExtnsForResID(String resID) {

		LinkedList<String> SecondaryExtns = null;
		SecondaryExtns = (LinkedList<String>) ResIDToSecExtn.get(resID);

		if (SecondaryExtns == null) {
			return;
		}

		Iterator secondaryExtnsIterator = SecondaryExtns.iterator();

		while (secondaryExtnsIterator.hasNext()) {
			String currentSecExtn = (String) secondaryExtnsIterator.next();
			Object rsrcFromMap = extnToResID.get(currentSecExtn);

			if (rsrcFromMap != null && rsrcFromMap.equals(resID)) {
				extnToResID.remove(currentSecExtn);
			}
		}
		removeResIDToSecExtnMapping(resID);

		if (rmLog.isEnabled(LogLevels.DEBUG)) {
			StringBuffer traceStr = new StringBuffer(0);
			traceStr.append("The mapping corresponding to ");
			traceStr.append(resID).append(
					" has been removed from ResIDToSecExtn! ");

			rmLog.debug(traceStr.toString());
		}
	}

	/**
	 * Does nothing for an open extension. Otherwise removes both directions, but the primary key
	 * stays even when its list becomes empty.
	 */
	public void removeSecondaryExtnMappingToPrimaryExtn(String SecondaryExtn) {
		if (!openedAddresses.contains(SecondaryExtn)) {

			String PrimaryExtn = getPrimaryExtnFromSecondaryExtn(SecondaryExtn);

			if (PrimaryExtn == null) {
				if (rmLog.isEnabled(LogLevels.DEBUG)) {
					StringBuffer traceStr = new StringBuffer(0);
					traceStr.append("The mapping ");
					traceStr.append(SecondaryExtn).append(
							" does not exist in SecondaryExtToPrimaryExt!");
					traceStr.append(" Possible primary extn?");
					rmLog.debug(traceStr.toString());
				}
				return;
			}

			SecondaryExtToPrimaryExt.remove(SecondaryExtn);
			if (rmLog.isEnabled(LogLevels.DEBUG)) {
				StringBuffer traceStr = new StringBuffer(0);
				traceStr.append("The mapping corresponding to ");
				traceStr.append(SecondaryExtn).append(
						" has been removed from SecondaryExtToPrimaryExt! ");

				rmLog.debug(traceStr.toString());
			}

			LinkedList<String> SecondaryExtns = null;

			SecondaryExtns = (LinkedList<String>) PrimaryExtToSecondaryExt
					.get(PrimaryExtn);

			if (SecondaryExtns != null) {
				SecondaryExtns.remove(SecondaryExtn);
				PrimaryExtToSecondaryExt.put(PrimaryExtn, SecondaryExtns);
			}
		}

	}

	/**
	 * Skips open secondaries, yet still drops the primary's whole list afterwards. A skipped
	 * secondary keeps its SecondaryExtToPrimaryExt entry with no reverse entry.
	 */
	public void removeAllSecondaryExtnMappingForPrimaryExtn(
			String PrimaryExtn) {
		if (!openedAddresses.contains(PrimaryExtn)) {

			LinkedList<String> SecondaryExtns = null;
			SecondaryExtns = getSecondaryExtnFromPrimaryExtn(PrimaryExtn);
			
			if (SecondaryExtns != null) {

				Iterator SecondaryExtnsIterator = SecondaryExtns.iterator();

				while (SecondaryExtnsIterator.hasNext()) {
					String SecondaryExtn = (String) SecondaryExtnsIterator.next();
					if (!openedAddresses.contains(SecondaryExtn)) {
						SecondaryExtToPrimaryExt.remove(SecondaryExtn);
						if (rmLog.isEnabled(LogLevels.DEBUG)) {
							StringBuffer traceStr = new StringBuffer(0);
							traceStr.append(" The DN to ICD DN mapping ");
							traceStr.append(SecondaryExtn).append("-").append(PrimaryExtn).append(" has been removed! ");
							rmLog.debug(traceStr.toString());
						}
					}
				}

				
			}
			PrimaryExtToSecondaryExt.remove(PrimaryExtn);
			if (rmLog.isEnabled(LogLevels.DEBUG)) {
				StringBuffer traceStr = new StringBuffer(" All mappings for ICD extension key: ");
				traceStr.append(PrimaryExtn).append(" has been removed from PrimaryExtToSecondaryExt! ");

				rmLog.debug(traceStr.toString());
			}

		}

	}

	/**
	 * Both replies carry the request ID and socket from the request, so the CTI server can route
	 * the answer back. A failed shutdown sends the failure message with error code 88001.
	 */
	public void processCTICloseReqMsg(CTICloseReqMsg msg) {
		if (!shutdownAddr(msg.getAgentDN())) {
			if (rmLog.isEnabled(LogLevels.DEBUG)) {
				StringBuffer traceStr = new StringBuffer("Error: Closing extension ");
				traceStr.append(msg.getAgentDN()).append(" throws exception");
				rmLog.debug(traceStr.toString());
			}

			CTIFailureConfMsg failureMsg = new CTIFailureConfMsg(msg.getReqID(), 88001, msg.getSocket());

			postCTIMessage(failureMsg);

		} else {
			CTICloseConfMsg conf = new CTICloseConfMsg(msg.getReqID(), msg.getSocket());

			postCTIMessage(conf);
		}
	}

	/**
	 * In this class, success means the extension is not open. An open extension returns false,
	 * which makes processCTICloseReqMsg send a failure; subclasses can override this.
	 */
	protected boolean shutdownAddr(String extn) {
		if (!openedAddresses.contains(extn)) {
			if (rmLog.isEnabled(LogLevels.DEBUG)) {
				StringBuffer traceStr = new StringBuffer(" Extension ");
				traceStr.append(extn).append(" is already closed");
				rmLog.debug(traceStr.toString());
			}
			return true;
		} else {
			return false;
		}
	}

	// Helper functions
	public static String getContactClass(int cClass) {
		switch (cClass) {
		case 0:
			return "IAQ";
		case 1:
			return "NON IAQ";
		case 2:
			return "PRIMARY CONSULT";
		case 3:
			return "SECONDARY CONSULT";
		case 4:
			return "NON_IAQ_CONSULT_CONTACT";
		case 5:
			return "IAQ_CONSULT_CONTACT";
		case 6:
			return "UNKNOWN_CONTACT";
		default:
			return "INVALID";
		}
	}

	/**
	 * Codes outside 0 to 9 give "INVALID".
	 */
	public static String getCause(int cause) {
		switch (cause) {
		case 0:
			return "DEFAULT";
		case 1:
			return "DROPPED";
		case 2:
			return "TRANSFERRED";
		case 3:
			return "MERGED_AND_INVALID";
		case 4:
			return "UNHELD";
		case 5:
			return "NONE";
		case 6:
			return "BUSY";
		case 7:
			return "INVALID_DEST";
		case 8:
			return "ABORTED";
		case 9:
			return "TERMINATED";
		default:
			return "INVALID";
		}
	}

	/**
	 * Codes outside 0 to 2 give "INVALID".
	 */
	public static String getOrigDestType(int type) {
		switch (type) {
		case 0:
			return "AGENT_TYPE";
		case 1:
			return "DEVICE_TYPE";
		case 2:
			return "UNKNOWN_TYPE";
		default:
			return "INVALID";
		}
	}

	/**
	 * True only for NON_IAQ_CONTACT and NON_IAQ_CONSULT_CONTACT; every other code, including
	 * UNKNOWN_CONTACT, gives false.
	 */
	public static boolean isNonICDRelatedContact(int contactType) {
		if ((contactType == NON_IAQ_CONTACT)
				|| (contactType == NON_IAQ_CONSULT_CONTACT)) {
			return true;
		}

		return false;
	}

	/**
	 * Implemented by the call control subclass.
	 */
	protected abstract int getLCS(Agent agent, int currentStatus);

	/**
	 * Membership test on openedAddresses; a null extn gives false.
	 */
	public boolean isExtnOpen(String extn) {
		boolean retVal = false;

		if (openedAddresses.contains(extn)) {
			retVal = true;
		}

		return retVal;
	}

	/**
	 * Replaces any detail already stored for the number. obCallDetail must not be null: the debug
	 * trace calls getRsrcID, and the concurrent map rejects null values.
	 */
	public void putPhoneNumberToOBCallDetail(String phoneNumber, OutboundCallDetail obCallDetail) {
		if (rmLog.isEnabled(LogLevels.DEBUG)) {
			StringBuffer traceStr = new StringBuffer("Putting phoneNumber ");
			traceStr.append(phoneNumber).append(" to resource ID ").append(
					obCallDetail.getRsrcID()).append(" mapping");

			rmLog.debug(traceStr.toString());
		}

		phoneNumberToRsrcID.put(phoneNumber, obCallDetail);
	}

	/**
	 * Returns null when the number has no entry; the trace then shows null for the resource ID. A
	 * null phoneNumber is rejected by the concurrent map.
	 */
	public OutboundCallDetail getOutboundCallDetailFromMap(String phoneNumber) {
		OutboundCallDetail obCallDetail = (OutboundCallDetail) phoneNumberToRsrcID.get(phoneNumber);

		if (rmLog.isEnabled(LogLevels.DEBUG)) {
			StringBuffer traceStr = new StringBuffer(15);
			traceStr.append("Returning resource ID as ").append(
					obCallDetail != null ? obCallDetail.getRsrcID() : null).append(" for phoneNumber ").append(
							phoneNumber);
			rmLog.debug(traceStr.toString());
		}

		return obCallDetail;
	}

	/**
	 * Returns the removed detail, or null if the number had no entry, so callers can claim an
	 * entry and remove it in one step.
	 */
	public OutboundCallDetail removeOutboundCallDetailFromMap(String phoneNumber) {
		OutboundCallDetail obCallDetail = (OutboundCallDetail) phoneNumberToRsrcID.remove(phoneNumber);

		if (rmLog.isEnabled(LogLevels.DEBUG)) {
			StringBuffer traceStr = new StringBuffer(15);
			traceStr.append("Removing resource ID ").append(obCallDetail != null ? obCallDetail.getRsrcID() : null).append(" for phoneNumber ").append(phoneNumber);
			rmLog.debug(traceStr.toString());
		}

		return obCallDetail;
	}

	/**
	 * Returns the live map, so callers read and change the shared entries directly.
	 */
	public ConcurrentHashMap<OutboundIVRCallDetail, OutboundIVRDialingListData> getOutboundIVRCallDetail() {
		return outboundIVRCallDetail;
	}

	/**
	 * Swaps in a new map; anyone holding the old map keeps the old one.
	 */
	public void setOutboundIVRCallDetail(
			ConcurrentHashMap<OutboundIVRCallDetail, OutboundIVRDialingListData> outboundIVRCallDetail) {
		this.outboundIVRCallDetail = outboundIVRCallDetail;
	}

}
