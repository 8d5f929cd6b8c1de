/*
 * Keeps real-time statistics for resources, ESDs and contacts in four hashtables and updates them
 * as contact events arrive. The handler shown here processes a conference of two contacts. It
 * hands outbound events to outboundContactConferenced, then reduces both contacts and both
 * resources to IDs. It sorts the case by the arbitrary conference flag and the two contact types:
 * several selective-join cases are settled inline and return, while others set a flag that picks
 * one of the later conference branches. Many branches replay synthetic connected and talking
 * events through contactConnected and contactTalking, so that their bookkeeping runs on the same
 * tables under the same monitor.
 */
package com.cisco.wf.reporting;

import com.cisco.call.CallContact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactConferencedEvent;
import com.cisco.wf.subsystems.events.ContactConnectedEvent;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.ContactTalkingEvent;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One instance listens for contact, ESD, resource and outbound events. Because contactConferenced
 * is synchronized, updates it makes to the shared tables, including those made through
 * contactConnected and contactTalking, happen while holding this object's monitor; the monitor is
 * re-entrant, so those nested calls do not block.
 */
public final class IAQRealTimeDataManager
	implements
		Runnable,
		ContactListener,
		EsdListener,
		RsrcListener,
		OutboundListener,
		LogLevels,
		LogRealTimeFailures,
		Mnemonics,
		DataStructureMonitor {

	/**
	 * Shared by every instance; debug output here traces each selective-join decision and each
	 * synthetic event that is posted.
	 */
	private static Log rtdmLog = Log.getLog("ICD_RTDM");
	/**
	 * Per-resource statistics keyed by the resource ID string, as in get(conferencingRsrcStr). A
	 * missing entry means the resource is not tracked, and most lookups below skip their update in
	 * that case.
	 */
	private Hashtable resourceIAQTable = new Hashtable<>();
	/**
	 * Per-ESD statistics keyed by the Integer ESD id; its associated-contact lists are rewritten
	 * here when one contact id replaces another.
	 */
	private Hashtable esdIAQTable = new Hashtable<>();
	/**
	 * Per-contact statistics keyed by the Integer contact id. The selective-join paths below move
	 * a record from one key to another when the surviving contact differs from the one the record
	 * was created for.
	 */
	private Hashtable contactIAQTable = new Hashtable<>();
	/**
	 * Contacts kept apart from contactIAQTable, keyed by Integer contact id. In the type 0/type 0
	 * arbitrary case, which of the two contacts appears here tells which side survived; each such
	 * path removes the entries it used before returning.
	 */
	private Hashtable contactNONIAQTable = new Hashtable<>();

	// Handles the conference of two contacts, including the selective join cases.
	@Override
	public synchronized void contactConferenced(final ContactEvent ev) {
		// Any exception raised below, such as a failed cast or a missing table entry, is caught at
		// the end and only logged at debug level; table changes made before the failure are kept.
		try {
			// The event time is used as the time for every stats record created or stamped below.
			final long currentTime = ev.getTime().getTime();

			// The cast comes before the outbound check, so an event of another class ends in the
			// catch block without touching any table.
			ContactConferencedEvent ctEv = (ContactConferencedEvent) ev; // to read the conferenced event data
			final Contact origCt = ctEv.getContact();
			// If the contactConferenced is for an outbound call, the outboundContactConferenced() method
			// handles it.
			if (isOBContactEvent(ev)) {
				// Outbound conferences are fully handled elsewhere; returning here keeps the
				// inbound tables below untouched for them.
				outboundContactConferenced(ev);
				return;
			}
			final Contact consultCt = ctEv.getConsultContact();
			// This is a reference comparison: when both sides are the same Contact object, no
			// statistics change.
			if (origCt == consultCt) {
				// Nothing to do when both sides are the same contact.
				return;
			}

			final int origCtId = origCt.getICDContactID();
			final int consultCtId = consultCt.getICDContactID();
			// The contact types come from the event, not from the Contact objects, and they drive
			// every branch below.
			final int origCtType = ctEv.getContactType();
			final int consultCtType = ctEv.getConsultContactType();
			Object conferencingRsrcObj = ctEv.getConferencingResource();
			Object conferencedRsrcObj = ctEv.getConferencedResource();
			// Each resource arrives either as a Resource or as a bare ID string. Both forms are
			// reduced to an ID string here, and the Resource variable stays null for the string
			// form. Later branches test these types: a string conferenced resource selects the
			// paths logged as completed at a CTI port.
			String conferencingRsrcStr = "";
			String conferencedRsrcStr = "";
			Resource conferencingRsrc = null;
			Resource conferencedRsrc = null;
			if (conferencingRsrcObj instanceof Resource) {
				conferencingRsrc = (Resource) conferencingRsrcObj;
				conferencingRsrcStr = conferencingRsrc.getID();
			} else if (conferencingRsrcObj instanceof String) {
				conferencingRsrcStr = (String) conferencingRsrcObj;
			}
			if (conferencedRsrcObj instanceof Resource) {
				conferencedRsrc = (Resource) conferencedRsrcObj;
				conferencedRsrcStr = conferencedRsrc.getID();
			} else if (conferencedRsrcObj instanceof String) {
				conferencedRsrcStr = (String) conferencedRsrcObj;
			}

			rtdmLog.debug(
				"contactConferenced" + " - orig. contact: "
					+ origCtId
					+ ", orig. contact type:"
					+ getContactClass(origCtType)
					+ ", consult contact: "
					+ consultCtId
					+ ", consult contact type:"
					+ getContactClass(consultCtType)
					+ ", conferencingRsrc: "
					+ conferencingRsrcStr
					+ ", conferencedRsrc: "
					+ conferencedRsrcStr);

			// Either lookup may return null; the null pattern of the two records is what separates
			// the unmonitored-extension cases further down.
			ContactIAQStats origIAQStats = (ContactIAQStats) contactIAQTable.get(new Integer(origCtId));
			ContactIAQStats consultIAQStats = (ContactIAQStats) contactIAQTable.get(new Integer(consultCtId));
			// Concatenating with an empty string turns a null record into the text "null", so the
			// debug line cannot throw.
			final String consultIAQStatsAsString = ""+consultIAQStats;
			rtdmLog.debug(
				XDEBUG,
				"contactConferenced" + " - orig. contact: " + origCtId + ", consult contact: " + consultCtId + " ConsultIAQStats: " + consultIAQStatsAsString);
			CallEventData ced2 = (CallEventData) ev.getCallEventData();
			// The arbitrary conference/transfer flag is what separates the selective-join analysis
			// from the plain conference branches at the end.
			boolean isArbitraryTransfer = ced2.getArbitraryConfOrTransFlag();
			// These flags are set only by the selective-join analysis. Each one forces exactly one
			// of the trailing conference branches even when the type tests there would not match.
			boolean isAgentToAgentConf = false;
			boolean isSJRsrcToCTIPort = false;
			boolean isSJRsrcToRPToRsrc = false;
			boolean isNonIAQToRPToAgent = false;
			boolean isNonIAQToRP = false;
			// Selective Join Scenarios.
			//
			// 1.Agent to Agent Conf (or) Agent calls Agent, Agent xfers to Agent.
			//
			// The means of distinguishing between these two cases is the
			// arbitrary conference flag of the call event data.

			// Agent Calls Agent - Agent SJ's Agent to RP etc.
			if (isArbitraryTransfer && origCtType == 0 && consultCtType == 0) {
				// Which contact is present in the non-IAQ table decides the case: consult only
				// means C1 survived, original only (with connected resources) means C2 survived,
				// and both present means neither is tracked.
				ContactIAQStats consultNONIAQStats = (ContactIAQStats) contactNONIAQTable.get(new Integer(consultCtId));
				ContactIAQStats origNONIAQStats = (ContactIAQStats) contactNONIAQTable.get(new Integer(origCtId));

				// Agent to Agent SJ. C1 survived.
				if (consultNONIAQStats != null && origNONIAQStats == null) {
					rtdmLog.debug
						("SelectJoin: contactConferenced: Detected Agent to Agent SJ, C1 survived - contact: "+ origCtId);
					// Add C1 to the IAQ table
					consultIAQStats = new ContactIAQStats(consultCtId, currentTime);
					// A fresh record for the consult contact replaces any earlier entry under its
					// id. It is stamped connected and handled at the event time and told to ignore
					// its own contact-disconnected event.
					contactIAQTable.put(new Integer(consultCtId), consultIAQStats);
					consultIAQStats.setIgnoreContactDisconnected(true);
					consultIAQStats.setTimeConnected(currentTime);
					consultIAQStats.setIsHandled(true);

					// If the original contact is gone, then we don't care about this call anymore
					ContactIAQStats temp_stats2 = (ContactIAQStats) contactIAQTable.get(new Integer(origCtId));
					// When the original contact has no IAQ record, the consult record added above
					// stays in contactIAQTable, but its non-IAQ entry is still dropped.
					if (temp_stats2 == null) {
						rtdmLog.debug("SelectJoin: Returning because Contact:" + origCtId + " not present in contactIAQTable");
						contactNONIAQTable.remove(new Integer(consultCtId)); // remove from the NON_IAQ table
						return;
					}

					// Handle Sec line
					if (consultNONIAQStats.isContactOnSecLine() && !consultNONIAQStats.isContactOnSecLineAgents(conferencingRsrcStr)) {
						rtdmLog.debug(
							"Contact on Sec Line. Manually posting ContactTalking from inside ContactConferenced - contact: "
								+ origCtId);
						// This is the secondary-line case where the conferencing resource is not
						// yet listed as a secondary-line agent. Talking is posted for the original
						// on the conferencing resource, the conferenced resource is recorded on
						// the original's record, and the handler returns before any agent-to-agent
						// counting.
						ContactTalkingEvent cEv =
							new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
						contactTalking(cEv);

						// Add entry to the contactOnSecLineAgents table of origIAQStats.
						origIAQStats.addContactOnSecLineAgents(conferencedRsrcStr);
						contactNONIAQTable.remove(new Integer(consultCtId)); // remove from the NON_IAQ table
						consultIAQStats.setIgnoreRsrcDisconnected(true);
						return;
					} else if (consultNONIAQStats.isContactOnSecLine() && consultNONIAQStats.isContactOnSecLineAgents(conferencingRsrcStr)) {
						// This uses the Resource form of the conferenced side. Extension type 1
						// falls through to the ordinary agent-to-agent path below; any other type
						// is treated like the branch above.
						if (conferencedRsrc.getContactExtType(consultCtId) != 1) {
							rtdmLog.debug(
								"Contact on Sec Line. Manually posting ContactTalking from inside ContactConferenced - contact: "
									+ origCtId);
							ContactTalkingEvent cEv =
									new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
							contactTalking(cEv);

							// Add entry to the contactOnSecLineAgents table of origIAQStats.
							origIAQStats.addContactOnSecLineAgents(conferencedRsrcStr);
							contactNONIAQTable.remove(new Integer(consultCtId)); // remove from the NON_IAQ table
							consultIAQStats.setIgnoreRsrcDisconnected(true);
							return;
						}
					}

					// Selective join from agent to agent counts as one more contact presented to
					// the conferenced resource, if that resource is tracked.
					ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQTable.get(conferencedRsrcStr);
					// We need to do this since we have SJ from Agent to Agent
					if (rIAQStats != null) {
						rIAQStats.incrementNumPresentedContacts();
					}
					// This flag forces the agent-to-agent conference branch near the end. That
					// branch posts connected and talking events for the original contact.
					isAgentToAgentConf = true;
					rtdmLog.debug(
						"SelectJoin:"
							+ "contactConferenced"
							+ " - contact: "
							+ consultCtId
							+ " removing contact from contactNONIAQTable table");
					contactNONIAQTable.remove(new Integer(consultCtId)); // remove from the NON_IAQ table
					// From here on the consult record ignores resource-disconnected events, and it
					// no longer appears in the non-IAQ table.
					consultIAQStats.setIgnoreRsrcDisconnected(true);

				}

				// Agent to Agent SJ scenario. C2 survived.
				else if (origNONIAQStats != null && origNONIAQStats.getConnectedResources() != null && consultNONIAQStats == null) {

					rtdmLog.debug
						("SelectJoin: contactConferenced: Detected Agent to Agent SJ scenario. C2 survived - contact: "
								 + origCtId);
					// The loop keeps the last connected resource that differs from the
					// conferencing one. For example, connected [A, B] with conferencing A yields
					// B. If every entry equals the conferencing resource, conferencedRsrcStr keeps
					// its earlier value.
					Vector connRsrcs = origNONIAQStats.getConnectedResources();

					for (int i = 0; i < connRsrcs.size(); i++) {
						String trRsrc = (String) connRsrcs.get(i); // Resource connected to C1
						rtdmLog.debug("SelectJoin: Connected Rsrc:"+ trRsrc);
						if (!trRsrc.equals(conferencingRsrcStr)) // conf rsrc (SJ agent 2) is handled separately
						{
							conferencedRsrcStr = trRsrc;
						}
					}

					// If the consult contact is gone, then we don't care about this call anymore
					if (consultIAQStats == null) {
						// With no IAQ record for the consult side there is nothing to carry over;
						// only the original's non-IAQ entry is cleaned up.
						rtdmLog.debug("SelectJoin: Returning because Contact:" + consultCtId + " not present in contactIAQTable");
						contactNONIAQTable.remove(new Integer(origCtId)); // remove from the NON_IAQ table
						return;
					}

					// The consult's record is renamed and rekeyed under the original id. The int
					// key is autoboxed, so it matches the Integer keys used elsewhere. Afterwards
					// origIAQStats is that moved record, and the consult id has no entry.
					consultIAQStats.setContactId(origCtId);
					contactIAQTable.put(origCtId, contactIAQTable.remove(new Integer(consultCtId)));
					origIAQStats = (ContactIAQStats) contactIAQTable.get(origCtId);

					// On the conferencing resource, the connection record for the consult contact
					// is renamed to the original id; a missing record there ends the handler in
					// the catch block.
					ResourceIAQStats rIAQStats2 = (ResourceIAQStats) resourceIAQTable.get(conferencingRsrcStr); // SJ to Agent2 rsrc
					if (rIAQStats2 != null) {
						ContactConnected cc = rIAQStats2.getContactConnected(consultCtId);
						cc.setContactId(origCtId);
						rtdmLog.debug(
							"For resource "
								+ conferencingRsrcStr
								+ ", we replaced consult "
								+ consultCtId
								+ " by orig "
								+ origCtId);
					}
					// Replace the consult contact with the original one in the contacted ESDs
					Vector contactedEsds = origIAQStats.getContactedEsds();
					EsdIAQStats eIAQStats = null;
					int esdId = 0;
					// Each ESD listed on the moved record swaps the consult id for the original id
					// among its associated contacts; every such ESD is expected to be in
					// esdIAQTable.
					for (int i = 0; i < contactedEsds.size(); i++) {
						esdId = ((EsdContacted) contactedEsds.elementAt(i)).getEsdId();
						eIAQStats = (EsdIAQStats) esdIAQTable.get(new Integer(esdId));
						eIAQStats.addAssociatedContact(origCtId);
						eIAQStats.removeAssociatedContact(consultCtId);
					}
					// There are three outcomes: a secondary line without the conferencing agent,
					// or a secondary line with it and a conferenced extension type other than 1,
					// only record the conferenced resource. Otherwise the resource counts are
					// raised and a synthetic connected event is posted.
					if ((origNONIAQStats.isContactOnSecLine())
						&& !origNONIAQStats.isContactOnSecLineAgents(conferencingRsrcStr)) {
						rtdmLog.debug("Contact on Sec Line - contact: " + origCtId);
						origIAQStats.addContactOnSecLineAgents(conferencedRsrcStr);
					} else if ((origNONIAQStats.isContactOnSecLine())
						&& origNONIAQStats.isContactOnSecLineAgents(conferencingRsrcStr)
						&& RsrcMgr.instance().getResource(conferencedRsrcStr).getContactExtType(origCtId) != 1) {
							rtdmLog.debug("Contact on Sec Line - contact: " + origCtId);
							origIAQStats.addContactOnSecLineAgents(conferencedRsrcStr);
					} else {
						ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQTable.get(conferencedRsrcStr);
						if (rIAQStats != null) {
							rIAQStats.incrementNumPresentedContacts();
							rIAQStats.incrementNumPresentedAssociatedContacts();
						}
						rtdmLog.debug(
							"Manually posting ContactConnected from inside ContactConferenced - contact: " + origCtId);
						// Calling and last-redirect numbers are copied from the consult's
						// application contact when there is one; otherwise the synthetic event
						// carries an empty CallEventData.
						CallContact appContact = (CallContact) consultCt.getAppContact();
						CallEventData ced = new CallEventData();
						if (appContact != null) {
							ced.setCallingDevice(appContact.getCallingNumber());
							ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
						}
						ContactConnectedEvent cEv =
							new ContactConnectedEvent(
								origCt,
								RsrcMgr.instance().getResource(conferencedRsrcStr),
								origCtType,
								ced);
						// This call runs contactConnected re-entrantly on the same monitor, so its
						// updates land before the talking event below.
						contactConnected(cEv);
					}
					rtdmLog.debug(
						"Manually posting ContactTalking from inside ContactConferenced - contact: " + origCtId);
					// Talking is posted on the conferencing resource in all three outcomes above.
					ContactTalkingEvent ctalEv = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
					contactTalking(ctalEv);

					rtdmLog.debug(
						"SelectJoin:"
							+ "contactConferenced"
							+ " - contact: "
							+ origCtId
							+ " removing contact from contactNONIAQTable table");

					contactNONIAQTable.remove(new Integer(origCtId)); // remove from the NON_IAQ table
					return;

				} else if (consultNONIAQStats != null && origNONIAQStats != null) {
					// Both contacts are untracked here; their non-IAQ entries are dropped and no
					// statistics change.
					rtdmLog.debug(
						"SelectJoin: Both contacts are present in contactNONIAQTable. Returning");
					contactNONIAQTable.remove(new Integer(origCtId)); // remove from the NON_IAQ table
					contactNONIAQTable.remove(new Integer(consultCtId)); // remove from the NON_IAQ table
					return;
				} else {
					// This is reached when neither contact is in the non-IAQ table, or the
					// original is there without connected resources; the two IAQ records decide
					// the case.
					rtdmLog.debug(
						"SelectJoin: contactNONIAQTable does not contain the contact:");
					if (origIAQStats != null && consultIAQStats != null) {
						// A secondary-presented resource on the original record is used as the
						// real conferenced resource. It is cleared before returning so that a
						// later event does not reuse it.
						if (origIAQStats.getResourcePresentedSecondary() != null) {
							rtdmLog.debug("SelectJoin: After Breaking PCR. Agent to Agent. C2 survives");
							conferencedRsrcStr = origIAQStats.getResourcePresentedSecondary();
							rtdmLog.debug("SelectJoin: Actual conferencedRsrcStr :" + conferencedRsrcStr);
							CallContact appContact = (CallContact) consultCt.getAppContact();
							CallEventData ced = new CallEventData();
							if (appContact != null) {
								ced.setCallingDevice(appContact.getCallingNumber());
								ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
							}
							ContactConnectedEvent cEv =
								new ContactConnectedEvent(
									origCt,
									RsrcMgr.instance().getResource(conferencedRsrcStr),
									origCtType,
									ced);
							// The synthetic connected event carries the original contact, the
							// secondary-presented resource and calling data from the consult's
							// application contact.
							contactConnected(cEv);
							ResourceIAQStats rIAQStats2 =
								(ResourceIAQStats) resourceIAQTable.get(conferencingRsrcStr); // SJ to Agent2 rsrc
							if (rIAQStats2 != null) {
								// The connection record on the conferencing resource is renamed
								// from consult to original, so later talking and disconnect
								// updates find it under the surviving id.
								ContactConnected cc = rIAQStats2.getContactConnected(consultCtId);
								cc.setContactId(origCtId);
								rtdmLog.debug(
									"Resource "
										+ conferencingRsrcStr
										+ ", Replaced consult "
										+ consultCtId
										+ " by orig "
										+ origCtId);
								// When that connection came through an ESD, the ESD's association
								// moves to the original id, and the consult's contacted-ESD entry
								// is copied to the original record.
								if (cc.getEsdHandling() != null) {
									int esdId = cc.getEsdHandling().intValue();
									EsdIAQStats eIAQStats = null;
									eIAQStats = (EsdIAQStats) esdIAQTable.get(new Integer(esdId));
									if (eIAQStats != null && eIAQStats.isContactAssociated(consultCtId)) {
										eIAQStats.removeAssociatedContact(consultCtId);
										eIAQStats.addAssociatedContact(origCtId);
									}
									EsdContacted esdc = consultIAQStats.getContactedEsd(esdId);
									if (esdc != null) {
										origIAQStats.addContactedEsd(esdc);
									}
								}
							}
							rtdmLog.debug(
								"Manually posting ContactTalking from inside ContactConferenced - contact: "
									+ origCtId);
							ContactTalkingEvent ctalEv =
								new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
							contactTalking(ctalEv);
							// The consult record stays in the table but ignores its coming
							// contact-disconnected event.
							consultIAQStats.setIgnoreContactDisconnected(true);
							origIAQStats.setResourcePresentedSecondary(null);
							return;
						} else if (consultIAQStats.getResourcePresentedSecondary() != null) {
							rtdmLog.debug("SelectJoin: After Breaking PCR. Agent to Agent. C1 survives");
							conferencedRsrcStr = consultIAQStats.getResourcePresentedSecondary();
							rtdmLog.debug("SelectJoin: Actual conferencedRsrcStr :" + conferencedRsrcStr);
							CallContact appContact = (CallContact) origCt.getAppContact();
							CallEventData ced = new CallEventData();
							if (appContact != null) {
								ced.setCallingDevice(appContact.getCallingNumber());
								ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
							}
							ContactConnectedEvent cEv =
								new ContactConnectedEvent(
									origCt,
									RsrcMgr.instance().getResource(conferencedRsrcStr),
									origCtType,
									ced);
							contactConnected(cEv);
							rtdmLog.debug(
								"Manually posting ContactTalking from inside ContactConferenced - contact: "
									+ origCtId);
							ContactTalkingEvent ctalEv =
								new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
							contactTalking(ctalEv);
							consultIAQStats.setIgnoreContactDisconnected(true);
							consultIAQStats.setResourcePresentedSecondary(null);
							return;
						}
						// The conferencing side is a Resource while the conferenced side is only
						// an ID string.
						if (conferencingRsrcObj instanceof Resource && conferencedRsrcObj instanceof String) {
							// With the literal "Unknown", the original's connected resources are
							// scanned. The flag becomes true if any of them is known to RsrcMgr;
							// the loop does not stop early. With none found, the case is marked as
							// a call at the port.
							if (conferencedRsrcStr.equals("Unknown")) {
								// for Breaking PCR
								boolean SJtoRPtoAgFlag = false;
								Vector cnctrsrcs = origIAQStats.getConnectedResources();
								String tryConferenced = "";
								for (int i = 0; i < cnctrsrcs.size(); i++) {
									tryConferenced = (String) cnctrsrcs.elementAt(i);
									rtdmLog.debug(
										"SelectJoin:"
											+ origCtId
											+ " Actual Conferenced Resource is:"
											+ tryConferenced);
									if (RsrcMgr.instance().getResource(tryConferenced) != null) {
										SJtoRPtoAgFlag = true;
										rtdmLog.debug("SelectJoin: Detected SJ to (RP to Agent2). C2 survives");
									}
								}
								if (!SJtoRPtoAgFlag) {
									rtdmLog.debug("SelectJoin: Detected SJ to CTI port. C2 survives");
									origIAQStats.setInboundConfToRPC2CallAtPort(true);
								}
								// The connection record is removed under the consult id, renamed,
								// and added back. Then it is marked talking and not held at the
								// event time.
								ResourceIAQStats rIAQStats = null;
								rIAQStats = (ResourceIAQStats) resourceIAQTable.get(conferencingRsrcStr);
								ContactConnected cc = null;
								if (rIAQStats != null)
								{
									cc  = rIAQStats.getContactConnected(consultCtId);
									rtdmLog.debug("ContactConferenced: Replacing:" + consultCtId + " with:" +origCtId + " for resource:" + conferencingRsrcStr);
									rIAQStats.removeContactConnected(consultCtId);
									cc.setContactId(origCtId);
									rIAQStats.addContactConnected(cc);

									// Replace the associated ESD contact as well.
									if (cc.getEsdHandling() != null) {
										int esdId = cc.getEsdHandling().intValue();
										EsdIAQStats eIAQStats = null;
										eIAQStats = (EsdIAQStats) esdIAQTable.get(new Integer(esdId));
										if (eIAQStats != null && eIAQStats.isContactAssociated(consultCtId)) {
											eIAQStats.removeAssociatedContact(consultCtId);
											eIAQStats.addAssociatedContact(origCtId);
										}
									}

									cc.setLastTimeTalked(currentTime);
									cc.setIsHeld(false);
									cc.setIsTalking(true);
								}

								rtdmLog.debug(
									"ContactConferenced: Manually removing " + consultCtId);

								// The consult record leaves the table, but the local reference is
								// still read below to copy its times and talk duration into the
								// original's inbound-conference fields.
								contactIAQTable.remove(new Integer(consultCtId));
								origIAQStats.setInboundConfToRPC2Call(true);
								origIAQStats.setInbCnfToRPC2timeCreated(consultIAQStats.getTimeCreated());
								origIAQStats.setInbCnfToRPC2timeConnected(consultIAQStats.getTimeConnected());
								origIAQStats.setInbCnfToRPC2lastTalkTime(currentTime);
								origIAQStats.increaseInbCnfToRPC2TalkDuration(consultIAQStats.getTalkDuration());
								if (origIAQStats.isTalkingResource(conferencingRsrcStr))
									;
								origIAQStats.addTalkingResource(conferencingRsrcStr);

								// Each resource connected to the consult that RsrcMgr knows
								// becomes a ConfToRPData entry on the original. The entry carries
								// the consult contact, that resource, the conferenced ID and the
								// consult's contacted ESDs.
								Vector v = consultIAQStats.getConnectedResources();
								Enumeration e = v.elements();
								while (e.hasMoreElements()) {
									String rsrc = (String) e.nextElement();
									if (RsrcMgr.instance().getResource(rsrc) != null) {
										ConfToRPData data = new ConfToRPData(consultCt, rsrc, conferencedRsrcStr);
										rtdmLog.debug(
												"ContactConferenced: Adding resource:" + rsrc + " to InboundConfToRPC2Data for contact:" + origCtId);
										data.setContactedEsds(consultIAQStats.getContactedEsds());
										origIAQStats.addInboundConfToRPC2Data(data);
									}
								}
								// Only the case without a known agent resource reopens the
								// original's dequeued-all state.
								if (!SJtoRPtoAgFlag) {
									origIAQStats.setIsDequeuedAll(false);
								}
								rtdmLog.debug(
									"Manually posting ContactTalking from inside ContactConferenced - contact: "
										+ origCtId);
								ContactTalkingEvent cTkEv =
									new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
								contactTalking(cTkEv);
								return;
							} else if (
								conferencingRsrc.getContactExtType(consultCtId) == 1
									&& conferencingRsrc.getContactExtType(origCtId) == 1) {
								// Extension type 1 on both contacts is logged as a selective join.
								// Any other pair is logged as a join, and the consult keeps its
								// retained disconnect and dequeued-all handling.
								rtdmLog.debug("SelectJoin: Detected SJ to CTI port. C1 survives");
							} else {
								rtdmLog.debug("SelectJoin: Detected JAL to CTI port. C1 survives");
								consultIAQStats.setIgnoreContactDisconnectedRetain(true);
								consultIAQStats.setIgnoreContactDequeuedAllRetain(true);
							}
							// This flag forces the branch below that is logged as completed at a
							// CTI port.
							isSJRsrcToCTIPort = true;
						} else if (conferencingRsrcObj instanceof Resource && conferencedRsrcObj instanceof Resource) {
							// Both sides are Resources; the flag forces the branch logged as
							// completed at an agent.
							rtdmLog.debug("SelectJoin: Detected SJ to Rp to agent. C1 survives. Setting isSJRsrcToRPToRsrc");
							isSJRsrcToRPToRsrc = true;
						}

					} else if (origIAQStats != null && consultIAQStats == null)
					{
						// Only the original is monitored, so nothing changes.
						rtdmLog.debug("SelectJoin: To unmonitored Extn. C1 survives");
						return;
					}
					else if (origIAQStats == null && consultIAQStats != null)
					{
						rtdmLog.debug("SelectJoin: To unmonitored Extn. C2 survives");
						// Only the consult is monitored. When the conferencing resource is
						// tracked, its connection record, the ESD association and the consult's
						// table entry all move to the original id, and talking is posted;
						// otherwise nothing changes.
						ResourceIAQStats rIAQStats = null;
						rIAQStats = (ResourceIAQStats) resourceIAQTable.get(conferencingRsrcStr);
						ContactConnected cc = null;
						if (rIAQStats != null)
						{
							cc = rIAQStats.getContactConnected(consultCtId);
							cc.setContactId(origCtId);
							rtdmLog.debug("Resource " + conferencingRsrcStr + ", Replaced consult " + consultCtId + " by orig " + origCtId);
							// Replace the associated ESD contact as well.
							if (cc.getEsdHandling() != null) {
								int esdId = cc.getEsdHandling().intValue();
								EsdIAQStats eIAQStats = null;
								eIAQStats = (EsdIAQStats) esdIAQTable.get(new Integer(esdId));
								if (eIAQStats != null && eIAQStats.isContactAssociated(consultCtId)) {
									eIAQStats.removeAssociatedContact(consultCtId);
									eIAQStats.addAssociatedContact(origCtId);
								}
							}
							consultIAQStats.setContactId(origCtId);
							contactIAQTable.put(origCtId, contactIAQTable.remove(new Integer(consultCtId)));
							rtdmLog.debug(
								"SelectJoin: Manually posting ContactTalking from inside ContactConferenced - contact: "
									+ origCtId);
							ContactTalkingEvent cEv =
								new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
							contactTalking(cEv);
						}
						return;
					}
					else if (origIAQStats == null && consultIAQStats == null)
					{
						rtdmLog.debug("SelectJoin: To unmonitored Extn");
						return;
					}
				}
			}
			// Pass call to resource and from there to agent. Do conf from agent to RP
			else if (
				isArbitraryTransfer == true
					&& (origCtType == 0 && consultCtType == 1
						|| origCtType == 1 && consultCtType == 0)) {

				// This path covers the type 0/type 1 pair in either order with the arbitrary flag
				// set.
				rtdmLog.debug(
					"SelectJoin: This is a SJ scenario with NON_IAQ to RP.Trying for now");

				// Only the original is monitored: the outcome is logged and no statistics change.
				if (origIAQStats != null && consultIAQStats == null) {
					if (origIAQStats.getIsHandled()) {
						rtdmLog.debug("SelectJoin: Agent SJ's NON_IAQ to Rp to Agent. C2 Survives. ");
					} else {
						rtdmLog.debug("SelectJoin: Agent SJ's NON_IAQ to RP. C2 Survives. ");
					}
					return;
				}
				else if (origIAQStats == null && consultIAQStats != null) {
					// Only the consult is monitored. A handled consult sets the flag for the
					// non-IAQ-to-RP-to-agent branch, and an unhandled one sets the non-IAQ-to-RP
					// flag; both keep the consult's disconnect handling.
					if (consultIAQStats.getIsHandled()) {
						consultIAQStats.setIgnoreContactDisconnectedRetain(true);
						isNonIAQToRPToAgent = true;
						// The conferencingRsrc variable is null when the conferencing side arrived
						// as a string, in which case this test ends in the catch block.
						if ( conferencingRsrc.getContactExtType(consultCtId) == 1
									&& conferencingRsrc.getContactExtType(origCtId) == 1) {
							rtdmLog.debug("SelectJoin: Agent SJ's NON_IAQ to RP to agent. C1 Survives.");
						} else {
							rtdmLog.debug("SelectJoin: Agent JAL's NON_IAQ to RP to agent. C1 Survives.");
							consultIAQStats.setIgnoreContactDequeuedAllRetain(true);
						}
					} else {
						consultIAQStats.setIgnoreContactDisconnectedRetain(true);
						isNonIAQToRP = true;
						if ( conferencingRsrc.getContactExtType(consultCtId) == 1
									&& conferencingRsrc.getContactExtType(origCtId) == 1) {
							rtdmLog.debug("SelectJoin: Agent SJ's NON_IAQ to RP. C1 Survives.");
						} else {
							rtdmLog.debug("SelectJoin: Agent JAL's NON_IAQ to RP. C1 Survives.");
							consultIAQStats.setIgnoreContactDequeuedAllRetain(true);
						}
					}
				}
				else rtdmLog.debug("SelectJoin: Agent SJ's NON_IAQ to RP. NOT SURE" );
			}
			else if (isArbitraryTransfer == true
				&& origCtType == 1 && consultCtType == 1) {
				// For two type 1 contacts, a conferencing resource equal to the monitored record's
				// secondary-presented resource gets one less presented associated contact; that
				// resource is expected to be tracked.
				if (origIAQStats != null) {

					rtdmLog.debug("SelectJoin scenario with NON_IAQ,NON_IAQ-origIAQStats not null");
					if (conferencingRsrcObj instanceof Resource
						&& conferencingRsrcStr.equals(origIAQStats.getResourcePresentedSecondary())) {
						rtdmLog.debug(
							"Manually decrementNumPresentedAssociatedContacts from inside ContactTransferred - contact: "+ origCtId);
						ResourceIAQStats rIAQStats =
							(ResourceIAQStats) resourceIAQTable.get(conferencingRsrcStr);
						rIAQStats.decrementNumPresentedAssociatedContacts();
					}

				} else if (consultIAQStats != null) {

					rtdmLog.debug("SelectJoin scenario with NON_IAQ,NON_IAQ-consultIAQStats not null");
					if (conferencingRsrcObj instanceof Resource
						&& conferencingRsrcStr.equals(consultIAQStats.getResourcePresentedSecondary())) {
						rtdmLog.debug(
							"Manually decrementNumPresentedAssociatedContacts from inside ContactTransferred - contact: "
								+ consultCtId);
						ResourceIAQStats rIAQStats =
							(ResourceIAQStats) resourceIAQTable.get(conferencingRsrcStr);
						rIAQStats.decrementNumPresentedAssociatedContacts();
					}
				} else {
					rtdmLog.debug("Ignoring SelectJoin scenario with NON_IAQ,NON_IAQ");
				}
			}

			// Agent to Agent conference
			if (origCtType == 0
				&& consultCtType == 5
				&& conferencedRsrcObj instanceof Resource
				&& conferencingRsrcObj instanceof Resource
				&& consultIAQStats != null
				&& consultIAQStats.getContactedEsds().size() == 0
				|| isAgentToAgentConf) {
				// Because && binds tighter than ||, this branch runs either when the full type
				// 0/type 5 Resource test passes with no contacted ESDs, or whenever
				// isAgentToAgentConf is set, regardless of the other tests.
				rtdmLog.debug("Agent to Agent Conf");
				if (!consultIAQStats.isContactOnSecLine()) {
					// A connected event for the original on the conferenced resource is posted
					// only when the consult was handled. Talking on the conferencing resource
					// follows in either case.
					if (consultIAQStats.getIsHandled()) {
						rtdmLog.debug("Manually posting ContactConnected from inside ContactConferenced - contact: "+ origCtId);
						CallContact appContact = (CallContact) origCt.getAppContact();
						CallEventData ced = new CallEventData();
						if (appContact != null) {
							ced.setCallingDevice(appContact.getCallingNumber());
							ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
						}
						ContactConnectedEvent cEv = new ContactConnectedEvent(origCt, conferencedRsrc,
								origCtType, ced);
						contactConnected(cEv);
					}
					rtdmLog.debug("Manually posting ContactTalking from inside ContactConferenced - contact: "+ origCtId);
					ContactTalkingEvent cEv = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
					contactTalking(cEv);
					// The conferenced resource, if tracked, gains one presented associated
					// contact.
					ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQTable.get(conferencedRsrcStr);
					if (rIAQStats != null) {
						rIAQStats.incrementNumPresentedAssociatedContacts();
					}
				} else {
					rtdmLog.debug(
						"Contact on Sec Line. Manually posting ContactTalking from inside ContactConferenced - contact: "
							+ origCtId);
					ContactTalkingEvent cEv = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
					contactTalking(cEv);
					// On a secondary line only talking is posted, and the conferenced resource is
					// recorded as a secondary-line agent on the original; the cast expects a
					// Resource.
					origIAQStats.addContactOnSecLineAgents(((Resource) conferencedRsrcObj).getID());
				}
			}

			else if ((origCtType == 0
				&& (consultCtType == 5 || consultCtType == 0)
				&& conferencedRsrcObj instanceof String
				&& conferencingRsrcObj instanceof Resource)
				|| (isSJRsrcToCTIPort)) {
				// This branch is taken for type 0 with consult type 5 or 0, a string conferenced
				// side and a Resource conferencing side, or when isSJRsrcToCTIPort forces it.
				rtdmLog.debug("Agent to RP Conf - Completed at CTI Port");
				rtdmLog.debug("Manually posting ContactConnected from inside ContactConferenced - contact: "+ origCtId);

				CallContact appContact = (CallContact) origCt.getAppContact();
				CallEventData ced = new CallEventData();
				if (appContact != null) {
					ced.setCallingDevice(appContact.getCallingNumber());
					ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
				}
				// The raw conferenced object, here an ID string, is passed to the connected event
				// rather than a looked-up Resource.
				ContactConnectedEvent cEv = new ContactConnectedEvent(origCt, conferencedRsrcObj,
						origCtType, ced);
				contactConnected(cEv);

				rtdmLog.debug("Manually posting ContactTalking from inside ContactConferenced - contact: "+ origCtId);
				ContactTalkingEvent cTkEv = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
				contactTalking(cTkEv);

				// Starting from the original record, the loop follows original ids while the
				// record is flagged conf-to-RP. For example, a flagged record with original id 7
				// leads to record 7; if record 7 is not flagged, the consult receives record 7's
				// own original id. A missing link ends the handler in the catch block.
				if (consultIAQStats != null) {
					consultIAQStats.setIsConfToRPContact(true);
					// get the original Id of the very first Id of the call.
					// need to do this for transfer to RP to an unmonitored essd
					// scenarios. Since the new contact ids generated for each RP in
					// contactIAQTable, need to maintain the original ID to refer
					// to the first record of the call in the IAQStats. By this way,
					// all the conferred Rp contacts will point to the originalId
					// contact with the isConfToRpContact set to true.
					ContactIAQStats tempStats = origIAQStats;
					int tempID = 0;
					while (tempStats.getIsConfToRPContact() == true) {
						tempID = tempStats.getOriginalContactId();
						tempStats = (ContactIAQStats) contactIAQTable.get(new Integer(tempID));
					}
					consultIAQStats.setOriginalContactId(tempStats.getOriginalContactId());
				}

				rtdmLog.debug(XDEBUG,"ContactConferenced: Adding confToRPData, consultCt:"+consultCtId + "conferencingRsrcStr:"+conferencingRsrcStr + "conferencedRsrcStr:"+conferencedRsrcStr);
				// The original keeps a ConfToRPData for the consult contact with both resource
				// IDs, for later processing of the conference-to-RP call.
				origIAQStats.addConfToRPData(new ConfToRPData(consultCt, conferencingRsrcStr, conferencedRsrcStr));

				// Dequeued-all is reopened unless the conferenced ID is the literal "Unknown"; in
				// that case the flag keeps its earlier value.
				if (conferencedRsrcStr.equals("Unknown") != true)
				{
					origIAQStats.setIsDequeuedAll(false);
					rtdmLog.debug(XDEBUG,"ContactConferenced: Setting setIsDequeuedAll to false.:"+consultCtId + "conferencingRsrcStr:"+conferencingRsrcStr + "conferencedRsrcStr:"+conferencedRsrcStr);
				}
				else
				{
					rtdmLog.debug(XDEBUG,"ContactConferenced: Not changing setIsDequeuedAll as conferencedRsrcStr is Unknown:"+consultCtId + "conferencingRsrcStr:"+conferencingRsrcStr + "conferencedRsrcStr:"+conferencedRsrcStr);
				}
			}
			else if ((origCtType == 0
				&& consultCtType == 5
				&& conferencedRsrcObj instanceof Resource
				&& conferencingRsrcObj instanceof Resource
				&& consultIAQStats.getContactedEsds().size() > 0)
				|| (isSJRsrcToRPToRsrc)) {
				// This is taken for type 0/type 5 with both sides Resources and a consult that has
				// contacted ESDs, or when isSJRsrcToRPToRsrc forces it. Here only talking is
				// posted, with no connected event.
				rtdmLog.debug("Agent to RP Conf - Completed at Agent");
				rtdmLog.debug("Manually posting ContactTalking from inside ContactConferenced - contact: "+ origCtId);

				ContactTalkingEvent cEv = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
				contactTalking(cEv);
				// The consult is marked as a conference-to-RP contact and, after the chain walk,
				// inherits the first record's original id.
				consultIAQStats.setIsConfToRPContact(true);
				// get the original Id of the very first Id of the call.
				// need to do this for transfer to RP to an unmonitored essd
				// scenarios. Since the new contact ids generated for each RP in
				// contactIAQTable, need to maintain the original ID to refer
				// to the first record of the call in the IAQStats. By this way,
				// all the conferred Rp contacts will point to the originalId
				// contact with the isConfToRpContact set to true.
				ContactIAQStats tempStats = origIAQStats;
				int tempID = 0;
				while (tempStats.getIsConfToRPContact() == true) {
					tempID = tempStats.getOriginalContactId();
					tempStats = (ContactIAQStats) contactIAQTable.get(new Integer(tempID));
				}
				consultIAQStats.setOriginalContactId(tempStats.getOriginalContactId());
				origIAQStats.addConfToRPData(new ConfToRPData(consultCt, conferencingRsrcStr, conferencedRsrcStr));
			}
			else if (
				(origCtType == 0
					&& consultCtType == 4
					&& conferencedRsrcObj instanceof String
					&& conferencingRsrcObj instanceof Resource)
					|| (isNonIAQToRP))
			{
				// This is taken for type 0/type 4 with a string conferenced side, or when
				// isNonIAQToRP forces it.
				rtdmLog.debug("Non-agent calls agent, agent conf RP - Completed at CTI Port");

				rtdmLog.debug("Adding new contact ID to table from ContactConferenced - contact: "+ origCtId);
				// A fresh record, created with the extra true argument, replaces any existing
				// entry for the original. It is marked handled, so the chain walk below starts
				// from this new record.
				origIAQStats = new ContactIAQStats(origCtId, currentTime,true);
				contactIAQTable.put(new Integer(origCtId), origIAQStats);
				origIAQStats.setIsHandled(true);

				consultIAQStats.setIsConfToRPContact(true);
				// get the original Id of the very first Id of the call.
				// need to do this for transfer to RP to an unmonitored essd
				// scenarios. Since the new contact ids generated for each RP in
				// contactIAQTable, need to maintain the original ID to refer
				// to the first record of the call in the IAQStats. By this way,
				// all the conferred Rp contacts will point to the originalId
				// contact with the isConfToRpContact set to true.
				ContactIAQStats tempStats = origIAQStats;
				int tempID = 0;
				while (tempStats.getIsConfToRPContact() == true) {
					tempID = tempStats.getOriginalContactId();
					tempStats = (ContactIAQStats) contactIAQTable.get(new Integer(tempID));
				}
				consultIAQStats.setOriginalContactId(tempStats.getOriginalContactId());
				rtdmLog.debug(XDEBUG,"ContactConferenced: Adding confToRPData, consultCt:"+consultCtId + "conferencingRsrcStr:"+conferencingRsrcStr + "conferencedRsrcStr:"+conferencedRsrcStr);
				origIAQStats.addConfToRPData(new ConfToRPData(consultCt, conferencingRsrcStr, conferencedRsrcStr));
				// Unlike the CTI-port branch above, dequeued-all is reopened here without checking
				// for "Unknown".
				origIAQStats.setIsDequeuedAll(false);
			}
			else if (
				(origCtType == 0
					&& consultCtType == 4
					&& conferencedRsrcObj instanceof Resource
					&& conferencingRsrcObj instanceof Resource
					&& consultIAQStats.getContactedEsds().size() > 0)
					|| (isNonIAQToRPToAgent)) {
				// This is taken for type 0/type 4 with both sides Resources and a consult that has
				// contacted ESDs, or when isNonIAQToRPToAgent forces it. The fresh original record
				// is not marked handled, and dequeued-all is left alone.
				rtdmLog.debug("Non-agent calls agent, agent xfers to RP Conf - Completed at Agent");
				rtdmLog.debug("Adding new contact ID to table from ContactConferenced - contact: "+ origCtId);
				origIAQStats = new ContactIAQStats(origCtId, currentTime,true);
				contactIAQTable.put(new Integer(origCtId), origIAQStats);

				consultIAQStats.setIsConfToRPContact(true);
				// get the original Id of the very first Id of the call.
				// need to do this for transfer to RP to an unmonitored essd
				// scenarios. Since the new contact ids generated for each RP in
				// contactIAQTable, need to maintain the original ID to refer
				// to the first record of the call in the IAQStats. By this way,
				// all the conferred Rp contacts will point to the originalId
				// contact with the isConfToRpContact set to true.
				ContactIAQStats tempStats = origIAQStats;
				int tempID = 0;
				while (tempStats.getIsConfToRPContact() == true) {
					tempID = tempStats.getOriginalContactId();
					tempStats = (ContactIAQStats) contactIAQTable.get(new Integer(tempID));
				}
				consultIAQStats.setOriginalContactId(tempStats.getOriginalContactId());
				origIAQStats.addConfToRPData(new ConfToRPData(consultCt, conferencingRsrcStr, conferencedRsrcStr));
			}
		}	catch (Exception e) {
			// The exception is only logged at debug level; the event is not retried and earlier
			// table changes stay.
			rtdmLog.debug("contactConferenced - exception while processing event", e);
		}
	}
}
