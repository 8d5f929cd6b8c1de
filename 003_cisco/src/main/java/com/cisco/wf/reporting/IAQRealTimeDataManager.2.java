package com.cisco.wf.reporting;

import com.cisco.call.CallContact;
import com.cisco.executor.ClockDaemon;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.services.Services;
import com.cisco.timezone.ClusterTimeZone;
import com.cisco.wf.subsystems.events.ContactCreatedEvent;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.ContactQueuedEvent;
import com.cisco.wf.subsystems.events.EsdEvent;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundEvent;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcEvent;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wfapi.WFTracingLog;
import com.cisco.wfframework.engine.core.WFRealTimeDataManager;
import com.cisco.wfframework.obj.WFExecutionOverallStats;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps real-time contact, resource, ESD and campaign statistics for IAQ
 * reporting.
 */
public final class IAQRealTimeDataManager
implements Runnable, ContactListener, EsdListener,
RsrcListener, OutboundListener, LogLevels,
LogRealTimeFailures, Mnemonics, DataStructureMonitor {

	// ------------------------------------------------------------------------
	// static
	// ------------------------------------------------------------------------
	private static WFTracingLog trace = null;
	private static Log rtdmLog = null;

	// ------------------------------------------------------------------------
	// member
	// ------------------------------------------------------------------------
	private Vector<IAQRemoteClient> remoteClientListeners = new Vector<IAQRemoteClient>();
	private KeepAliveThread keepAliveThread = null;
	/**
	 * Starts true until the manager is brought online.
	 */
	private boolean offline = true;

	private ClusterTimeZone ctz = null;

	private LDMsgPublishStrategy liveDataStrategy;

	private ClockDaemon clockDaemon = null;

	private Object timerId = null;

	/**
	 * Clears remote listeners and the registry binding, then rebuilds the remote client only when
	 * stats distribution is enabled and a hostname is given. A failed unbind is only logged, and
	 * the remaining steps still run.
	 */
	public void offline(String hostname) {
		if (rtdmLog.isEnabled(DEBUG))
			rtdmLog.debug("RTDM goes offline");
		offline = true;
		updateRemoteReport(null);
		try {
			Services.getServices().getRegistry()
			.unbind(
					"com.cisco.wf.reporting.IAQRemoteReport");
		} catch (Exception e) {
			rtdmLog.debug("Unbinding IAQRemoteReport fails with " + e);
		}
		remoteClientListeners.removeAllElements();

		if (SubsystemRmCm.instance().getDistributeRtdmStatsFlag()
				&& hostname != null)
			initRemoteClientObject(hostname);

		// update wallboard to offline
		WallBoardDataWriter.instance().offline();
		// reset this object for next use
		liveDataStrategy.reset();
	}

	public boolean isOffline() {
		return offline;
	}

	public void stop() {
		try {
			Services.getServices().getEventQueue().removeEventListener(this,
					ContactEvent.class);
			Services.getServices().getEventQueue().removeEventListener(this,
					RsrcEvent.class);
			Services.getServices().getEventQueue().removeEventListener(this,
					EsdEvent.class);
			Services.getServices().getEventQueue().removeEventListener(this,
					OutboundEvent.class);

			// The pending timer is cancelled while the daemon still exists.
			if (timerId != null) {
				clockDaemon.cancel(timerId);
				timerId = null;
			}

			// Time to shutdown clock daemon
			if (clockDaemon != null) {
				// The thread is captured before shutDown because the field is nulled next. join
				// then waits for the daemon thread to end.
				com.cisco.executor.Thread t = clockDaemon.getThread();
				clockDaemon.shutDown();
				clockDaemon = null;
				t.join();
			}

		} catch (InterruptedException e) {
			if (rtdmLog.isEnabled(DEBUG))
				rtdmLog.debug(e.toString());
		}

		if (keepAliveThread != null) {
			keepAliveThread.stopWorking();
			keepAliveThread = null;
		}
	}

	/**
	 * Running this object as a task performs a full statistics reset.
	 */
	public void run() {
		resetIAQStats();
	}

	// ------------------------------------------------------------------------
	// member
	// ------------------------------------------------------------------------
	private OverallIAQStats overallIAQStats = new OverallIAQStats();
	/**
	 * Concurrent maps let the reset loops iterate while listeners add entries, without
	 * ConcurrentModificationException. Null keys and values are not allowed.
	 */
	private Map<String, ResourceIAQStats> resourceIAQMap = new ConcurrentHashMap<String, ResourceIAQStats>();
	private Map<Integer, CampaignIAQStats> campaignIAQTable = new ConcurrentHashMap<Integer, CampaignIAQStats>();
	private Map<Integer, EsdIAQStats> esdIAQTable = new ConcurrentHashMap<Integer, EsdIAQStats>();
	private Map<Integer, ContactIAQStats> contactIAQTable = new ConcurrentHashMap<Integer, ContactIAQStats>();
	private Map<Integer, ContactIAQStats> contactNONIAQTable = new ConcurrentHashMap<Integer, ContactIAQStats>();

	private static final String RTR_MIDNIGHT_RESET = "com.cisco.wfframework.RTR_MIDNIGHT_RESET";
	private static final String RTR_SLIDING_WINDOW_1_DURATION_MILLISECOND = "com.cisco.wfframework.RTR_SLIDING_WINDOW_1_DURATION_MILLISECOND";
	private static final String RTR_SLIDING_WINDOW_2_DURATION_MILLISECOND = "com.cisco.wfframework.RTR_SLIDING_WINDOW_2_DURATION_MILLISECOND";

	private Date startDateAndTime = null;

	private ICDRealTimeStatsDumpThread icdStatsDumpThread = null;

	private ContactIAQStats longestCurrentlyWaitingContact = null;

	public static final int WAITING_CONTACT_MISMATCH_THRESHOLD = 1;

	/**
	 * Entries are reset in place and the maps are not cleared, so known resources, ESDs and
	 * campaigns stay registered. Contact tables are untouched, so contacts in progress keep their
	 * state. The start time becomes now.
	 */
	public synchronized void resetIAQStats() {
		trace.Trace(7, "Resetting real time stats");

		Date endDateAndTime = new Date();
		startDateAndTime = endDateAndTime;

		if (rtdmLog.isEnabled(XDEBUG)) {
			rtdmLog.debug(XDEBUG, "Resetting Overall Stats");
		}

		overallIAQStats.resetStats();
		Iterator<Entry<String, ResourceIAQStats>> iter = resourceIAQMap
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, ResourceIAQStats> entry = iter.next();
			ResourceIAQStats res = entry.getValue();
			if (rtdmLog.isEnabled(XDEBUG)) {
				rtdmLog.debug(XDEBUG, "Resetting Resource Stats for: "
						+ res.getResourceId() + " " + res.getResourceName());
			}
			res.resetStats();
		}

		Iterator<EsdIAQStats> iterator = esdIAQTable.values().iterator();
		while (iterator.hasNext()) {
			EsdIAQStats esd = iterator.next();
			if (rtdmLog.isEnabled(XDEBUG)) {
				rtdmLog.debug(XDEBUG, "Resetting ESD Stats for: "
						+ esd.getEsdId() + " " + esd.getEsdName());
			}
			esd.resetStats();
		}

		for (CampaignIAQStats cIAQStats : campaignIAQTable.values()) {
			if (rtdmLog.isEnabled(XDEBUG)) {
				rtdmLog.debug(XDEBUG, "Resetting Campaign Stats for: "
						+ cIAQStats.getCampaignName());
			}
			cIAQStats.resetStats();
		}

		// reset this object for next use
		liveDataStrategy.reset();
	}

	/**
	 * Resets the same counters as resetIAQStats, but keeps startDateAndTime and liveDataStrategy
	 * unchanged and logs nothing.
	 */
	public synchronized void resetIAQStats2() {

		overallIAQStats.resetStats();
		Iterator<Entry<String, ResourceIAQStats>> iter = resourceIAQMap
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, ResourceIAQStats> entry = iter.next();
			ResourceIAQStats res = entry.getValue();

			res.resetStats();
		}

		Iterator<EsdIAQStats> iterator = esdIAQTable.values().iterator();
		while (iterator.hasNext()) {
			EsdIAQStats esd = iterator.next();

			esd.resetStats();
		}

		for (CampaignIAQStats cIAQStats : campaignIAQTable.values()) {
			cIAQStats.resetStats();
		}
	}

	/**
	 * Only resource and ESD sliding windows are reset. Overall and campaign stats are not
	 * affected.
	 */
	private synchronized void resetSlidingWindowMaps() {
		Iterator<Entry<String, ResourceIAQStats>> iter = resourceIAQMap
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, ResourceIAQStats> entry = iter.next();
			ResourceIAQStats res = entry.getValue();
			if (rtdmLog.isEnabled(XDEBUG)) {
				rtdmLog.debug(XDEBUG,
						"Resetting Agent Sliding Window map for: "
						+ res.getResourceId() + " " + res.getResourceName());
			}

			res.resetSlidingWindowMaps();
		}

		Iterator<EsdIAQStats> iterator = esdIAQTable.values().iterator();
		while (iterator.hasNext()) {
			EsdIAQStats esd = iterator.next();
			if (rtdmLog.isEnabled(XDEBUG)) {
				rtdmLog.debug(XDEBUG, "Resetting CSQ Sliding Window map for: "
						+ esd.getEsdId() + " " + esd.getEsdName());
			}
			esd.resetSlidingWindowMaps();
		}

	}

	/**
	 * If the cluster has no primary time zone, a failure is logged and the JVM default zone is
	 * used.
	 */
	private  TimeZone getTimeZone() {
		TimeZone primaryTZ = ctz.getPrimaryTimezone();
		if (primaryTZ == null) {
			rtdmLog.log(
					"ModuleRunTimeFailure",
					new Object[] {
							"IAQ Real-time Reporting Subsystem",
							"Can't get primary time zone",
							new Exception("Primary Timezone is null") });
			// fall back to the local default time zone
			Calendar calendar = Calendar.getInstance();
			primaryTZ = calendar.getTimeZone();
		}
		return primaryTZ;
	}

	/**
	 * This is the server start time, not the last reset time. It is null when no server statistics
	 * are available.
	 */
	public Date getStartTime() {
		WFExecutionOverallStats wf = WFRealTimeDataManager.instance()
				.getDetailRealTimeServerUpStatistics();

		if (wf == null) {
			return null;
		}
		return new Date(wf.getServerStartTime());
	}

	// time the statistics were last reset
	public Date getIAQStartDateAndTime() {
		return startDateAndTime;
	}

	/**
	 * Returns null before the first reset. Otherwise it uses a short date and full time in the
	 * cluster's primary zone.
	 */
	public String getIAQStartDateAndTimeAsString() {
		if (startDateAndTime == null) {
			return null;
		}
		DateFormat fmt = DateFormat.getDateTimeInstance(DateFormat.SHORT,
				DateFormat.FULL);
		fmt.setTimeZone(getTimeZone());
		String dataCollectSinceDate = fmt.format(startDateAndTime);
		return dataCollectSinceDate;
	}

	// ------------------------------------------------------------------------
	// public ContactListener methods
	// ------------------------------------------------------------------------

	// inbound contacts are only logged here; outbound contacts are passed on
	public synchronized void contactCreated(ContactEvent event) {
		if (isOBContactEvent(event)) {
			outboundContactCreated(event);
			return;
		}
		try {
			ContactCreatedEvent cCrEvt = getProperContactEventCastClass(event,
					ContactCreatedEvent.class);
			Contact c = cCrEvt.getContact();
			int contactId = c.getICDContactID();

			rtdmLog.debug("Ignoring contactCreated - "
					+ "Contact: "
					+ contactId
					+ " Contact Type:"
					+ getContactClass(event
							.getContactType()));
		} catch (Exception e) {
			rtdmLog.debug("contactCreated - "
					+ "exception while processing event", e);
		}
	}

    public synchronized void outboundContactCreated(ContactEvent event) {
		try {
			ContactCreatedEvent cCrEvt = getProperContactEventCastClass(event,
					ContactCreatedEvent.class);
			Contact c = cCrEvt.getContact();
			int contactId = c.getICDContactID();
			rtdmLog.debug("Ignoring outboundContactCreated - "
					+ "Contact: "
					+ contactId
					+ " Contact Type:"
					+ getContactClass(event
							.getContactType()));
		} catch (Exception e) {
			rtdmLog.debug(
					"outboundContactCreated - "
							+ "exception while processing event", e);
		}
	}

	public synchronized void contactQueued(ContactEvent event) {
		try {
			// Wait times are taken from the event's own timestamp, not the wall clock at
			// processing time.
			long currentTime = event.getTime().getTime();
			ContactQueuedEvent cQueEvt = getProperContactEventCastClass(event,
					ContactQueuedEvent.class);
			Contact c = cQueEvt.getContact();
			int contactId = c.getICDContactID();

			if (isOBContactEvent(event)) {
				outboundContactQueued(event);
				return;
			}

			int esdId = cQueEvt.getESDId();
			String agentID = cQueEvt.getAgentID();

			// abr is true when the contact is queued for a specific agent rather than a CSQ. It
			// selects both the log text and which record id is used when rebuilding the event.
			boolean abr = !cQueEvt.contactQInCSQ();
			String rsrcString = null;
			if (abr) {
				rsrcString = (", Agent: " + agentID);
			} else {
				rsrcString = (", CSQ: " + esdId);
			}

			rtdmLog.debug("contactQueued - " + "Contact: " + contactId
					+ rsrcString + " Contact Type:"
					+ getContactClass(event.getContactType())
					+ " appId:"
					+ c.getContactId());

			ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
			String icdContactIdStr = c.getICDContactIDStr();

			// for a dummy contact, post contactQueued manually for a consult
			// contact that has not been handled yet
			if ((cIAQStats != null) && cIAQStats.isDummyContact()) {
				Vector consultConfData = cIAQStats.getConfToRPData();
				// A dummy contact with no consult data is dropped without touching any statistics.
				if (consultConfData.size() == 0) {
					rtdmLog.debug("contactQueued - " + "Contact: "
							+ contactId + rsrcString
							+ " Error: Contact is handled but has no consult "
							+ "contacts to RPs");
					return;
				}

				Contact consultCt = findNotHandledConsultConfToRPContact(
						consultConfData, contactIAQTable);
				if (consultCt != null) {
					rtdmLog
					.debug("Manually posting ContactQueued - "
							+ "Orig. Contact: "
							+ contactId
							+ rsrcString
							+ " Consult Contact:"
							+ consultCt
							.getICDContactID()
							+ " since orig ct is a dummy ct");
					// IMPORTANT to set the ContactQueued ced with the consult
					// contact's calling, called and redirect device data (the
					// event passed in is that of the original contact)
					if (abr) {
						int recordId = RsrcMgr.instance().getResource(
								agentID).getNumericID();
						CallContact appContact = (CallContact) consultCt
								.getAppContact();
						CallEventData ced = new CallEventData();
						if (appContact != null) {
							ced.setCallingDevice(appContact
									.getCallingNumber());
							ced
							.setCalledDevice(appContact
									.getCalledNumber());
							ced.setLastRedirectDevice(appContact
									.getLastRedirectedNumber());
						}
						// This re-enters contactQueued with an event built for the consult
						// contact. The method is synchronized, and Java monitors are reentrant, so
						// the nested call runs on the same lock. The return keeps the original
						// event from also being counted.
						contactQueued(new ContactQueuedEvent(consultCt,
								agentID, recordId, event.getContactType(),
								ced));
						return;
					}

					int recordId = RsrcMgr.instance().getEsdObject(
							esdId).getRecordID();
					CallContact appContact = (CallContact) consultCt
							.getAppContact();
					CallEventData ced = new CallEventData();
					if (appContact != null) {
						ced.setCallingDevice(appContact.getCallingNumber());
						ced.setCalledDevice(appContact.getCalledNumber());
						ced.setLastRedirectDevice(appContact
								.getLastRedirectedNumber());
					}
					contactQueued(new ContactQueuedEvent(consultCt, esdId,
							recordId, event.getContactType(), ced));
					return;
				} else {
					rtdmLog
					.debug("Ignoring ContactQueued - "
							+ "Orig. Contact: "
							+ contactId
							+ rsrcString
							+ " Consult Contact: null");
					return;
				}
			} else if (cIAQStats == null) {
				cIAQStats = contactIAQTable.get(contactId);
			}
			// check whether this contact is already handled
			if (cIAQStats.getIsHandled()
					&& !isBlindTransferredCallLeg(event
							.getCallEventData())) {
				Vector consultConfData = cIAQStats.getConfToRPData();
				if (consultConfData.size() == 0) {
					rtdmLog.debug("contactQueued - " + "Contact: "
							+ contactId + rsrcString
							+ " Error: Contact is handled but has no consult "
							+ "contacts to RPs");
					return;
				}

				Contact consultCt = findNotHandledConsultConfToRPContact(
						consultConfData, contactIAQTable);
				if (consultCt != null) {
					// since this contact is queuing again, DeqAll flag drops
					// to false
					rtdmLog
					.debug("Manually setting the isDequeuedAll flag to false for ct:"
							+ contactId);
					// The flag is cleared on the original contact before the consult contact's
					// event is posted.
					cIAQStats.setIsDequeuedAll(false);

					rtdmLog.debug("Manually posting ContactQueued - "
							+ "Orig. Contact: " + contactId + rsrcString
							+ " Consult Contact:"
							+ consultCt.getICDContactID());
					if (abr) {
						int recordId = RsrcMgr.instance().getResource(
								agentID).getNumericID();
						CallContact appContact = (CallContact) consultCt
								.getAppContact();
						CallEventData ced = new CallEventData();
						if (appContact != null) {
							ced.setCallingDevice(appContact
									.getCallingNumber());
							ced
							.setCalledDevice(appContact
									.getCalledNumber());
							ced.setLastRedirectDevice(appContact
									.getLastRedirectedNumber());
						}
						contactQueued(new ContactQueuedEvent(consultCt,
								agentID, recordId, event.getContactType(),
								ced));
						return;
					}
					int recordId = RsrcMgr.instance().getEsdObject(
							esdId).getRecordID();
					CallContact appContact = (CallContact) consultCt
							.getAppContact();
					CallEventData ced = new CallEventData();
					if (appContact != null) {
						ced.setCallingDevice(appContact.getCallingNumber());
						ced.setCalledDevice(appContact.getCalledNumber());
						ced.setLastRedirectDevice(appContact
								.getLastRedirectedNumber());
					}
					contactQueued(new ContactQueuedEvent(consultCt, esdId,
							recordId, event.getContactType(), ced));
					return;
				}
			}

			// Overall stats are updated before the contact-type filter, so they include every
			// contact type. Only the per-agent and per-CSQ data below is limited to type 0.
			updateOverallStats(event, currentTime, contactIAQTable);

			// only track data for inbound
			if (event.getContactType() != 0) {
				rtdmLog.debug("Ignoring contactQueued - " + "Contact: "
						+ contactId + rsrcString + " Contact Type: "
						+ getContactClass(event.getContactType())
						+ " because contact type is not applicable");
				return;
			}

			// Queuing again means the contact is no longer dequeued from every CSQ.
			cIAQStats.setIsDequeuedAll(false);

			// agent queuing
			if (abr) {
				AgentContacted agtContacted = cIAQStats
						.getContactedAgent(agentID);
				// The agent is first recorded with actOnEvents false. Later queued events for that
				// agent then return at the next check, so only the first event's time is kept.
				if (agtContacted == null) {
					cIAQStats.addContactedAgent(new AgentContacted(agentID,
							false, currentTime));
				} else if (!agtContacted.getActOnEvents()) {
					return;
				} else if (!agtContacted.getIsQueued()) {
					agtContacted.setLastTimeWaited(currentTime);
					agtContacted.setIsQueued(true);
				}
				return;
			}

			// CSQ queuing
			EsdContacted esdContacted = null;
			esdContacted = cIAQStats.getContactedEsd(esdId);

			// ESD entries with actOnEvents false are skipped entirely. An entry that is already
			// queued is also left alone, so a repeated queued event changes no counter.
			if (esdContacted == null || esdContacted.getActOnEvents()) {
				if (esdContacted != null && !esdContacted.getIsQueued()) {
					// check whether this is a blind transferred call leg
					boolean blindXfer = isBlindTransferredCallLeg(event
							.getCallEventData());

					EsdIAQStats eIAQStats = esdIAQTable.get(esdId);

					// a blind transferred call leg counts as a new contact
					if (blindXfer) {
						eIAQStats.incrementNumTotalContacts();
						EsdContacted ec = cIAQStats.getContactedEsd(esdId);
						if (ec != null) {
							ec.setHandledThisContact(false);
						}
					}

					eIAQStats.incrementNumWaitingContacts(c
							.getICDContactIDStr(), contactId);
					eIAQStats.setWaitingStartTime(icdContactIdStr,
							currentTime);

					if (rtdmLog.isEnabled(XDEBUG)) {
						rtdmLog.debug(XDEBUG,
								"ContactQueued: Increment num waiting for ct: "
								+ contactId + " CSQ:" + esdId);
						rtdmLog.debug(XDEBUG,
								"ContactQueued: Decrement num dequeued for ct: "
								+ contactId + " CSQ:" + esdId);
						rtdmLog.debug(XDEBUG,
								"ContactQueued: setWaitingStartTime for ct: "
								+ icdContactIdStr + " CSQ:" + esdId);
					}
					// This branch re-queues a contact the CSQ has seen before. Decrementing the
					// dequeued count undoes the earlier dequeue, and total contacts only grow for
					// a blind-transferred leg. For example, a contact queues, dequeues and queues
					// again: total 1, waiting 1, dequeued 0.
					eIAQStats.decrementNumDequeuedContacts();
					eIAQStats.addAssociatedContact(contactId);
					esdContacted.setLastTimeWaited(currentTime);
					esdContacted.setIsQueued(true);

					publishAgentCSQStatistics(eIAQStats);
				}
				else if (esdContacted == null) {
					// This is the first time the contact is queued in this CSQ. It counts as one
					// new total and one waiting contact, and the wait clock starts at the event
					// time.
					cIAQStats.addContactedEsd(new EsdContacted(esdId,
							true, currentTime));
					EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
					eIAQStats.incrementNumTotalContacts();
					eIAQStats.incrementNumWaitingContacts(icdContactIdStr,
							contactId);
					rtdmLog.debug("ContactQueued calling addAssociatedContact contactId="
									+ contactId + ",esdId=" + esdId);
					eIAQStats.addAssociatedContact(contactId);
					eIAQStats.setWaitingStartTime(icdContactIdStr,
							currentTime);

					publishAgentCSQStatistics(eIAQStats);

					if (rtdmLog.isEnabled(XDEBUG)) {
						rtdmLog.debug(XDEBUG,
								"ContactQueued: Increment total cts for ct: "
								+ contactId + " CSQ:" + esdId);
						rtdmLog.debug(XDEBUG,
								"ContactQueued: Increment num waiting for ct: "
								+ contactId + " CSQ:" + esdId);
						rtdmLog.debug(XDEBUG,
								"ContactQueued: setWaitingStartTime ct: "
								+ icdContactIdStr + " CSQ:" + esdId);
					}
				}
			}
		} catch (Exception e) {
			rtdmLog.debug("contactQueued - "
					+ "exception while processing event", e);
		}
	}
}
