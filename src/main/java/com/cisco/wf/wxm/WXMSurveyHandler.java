/*
 * Gathers survey prefill data for calls handled by agents and sends it for an SMS or email survey
 * when the call ends. One shared instance, registered for contact events through init, keeps a
 * cache of prefill builders keyed by the root contact ID that RmCmUtils.getParentContactId
 * returns. contactConnected creates a builder, a transfer or resource disconnect replaces its
 * agent details, and contactDisconnected removes the builder and passes its prefills to
 * CherryPointRestHandler. Events for child contacts are only logged, so at most one builder exists
 * per root call at a time.
 */
package com.cisco.wf.wxm;

import com.cisco.config.Config;
import com.cisco.contact.Contact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.services.Services;
import com.cisco.session.SessionContext;
import com.cisco.uccx.rest.client.CherryPointRestHandler;
import com.cisco.util.system.LoggerUtil;
import com.cisco.wf.subsystems.events.ContactAdapter;
import com.cisco.wf.subsystems.events.ContactConnectedEvent;
import com.cisco.wf.subsystems.events.ContactDisconnectedEvent;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactRsrcDisconnectedEvent;
import com.cisco.wf.subsystems.events.ContactTransferredEvent;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.CloudCherryPrefillInfoBuilder;
import com.cisco.wf.subsystems.rmcm.ContactMgr;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.util.RmCmUtils;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;

import java.text.MessageFormat;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

/**
 * Class to listen & handle events related to Contacts notified by CCX through "ContactEvents"
 */
public class WXMSurveyHandler extends ContactAdapter implements LogLevels{

	private static final Log cmLog = ContactMgr.instance().getLogObject();
	private final static WXMSurveyHandler INSTANCE = new WXMSurveyHandler();
	/**
	 * Written to the session's cc_survey_result entry once a call has been cached for survey
	 * dispatch.
	 */
	private static final String CC_SURVEY_RESULT = "CACHED_FOR_DISPATCH";
	private static final String PROPERTY_FILE = "SubsystemRmCm.properties";
	/**
	 * Prefill builders keyed by the root contact ID as a string; entries expire a fixed number of
	 * hours after their last write, so a call that never disconnects does not keep its entry.
	 */
	private Cache<String,CloudCherryPrefillInfoBuilder> contactPrefillsCache;
	private static final String CONTACT_PREFILLS_CACHE_ENTRIES_EXPIRY_TIME = "com.cisco.wf.subsystems.rmcm.contactsCacheEntries.ExpiryInHours";

	/**
	 * The expiry hours are read once, here, so a changed property only takes effect in a new
	 * instance, and the INSTANCE field creates just one.
	 */
	private WXMSurveyHandler() {
		contactPrefillsCache=CacheBuilder.newBuilder()
				.expireAfterWrite(getCacheEntriesExpiryTime(), TimeUnit.HOURS)
				.removalListener(getRemovalListener())
        		.build();
	}

	public static WXMSurveyHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * Register to listen to ContactEvent(s).
	 */
	public void init() {
		// Must run before contact events can reach this handler; until it does, the cache stays
		// empty and no survey is sent.
		Services services = Services.getServices();
		services.getEventQueue().addEventListener(this, ContactEvent.class);
	}
	
	/**
	 * Remove listener for ContactEvent(s)
	 */
	public void destroy() {
		// Only unregisters from the event queue; builders already cached stay until they expire.
		Services services = Services.getServices();
		services.getEventQueue().removeEventListener(this, ContactEvent.class);
	}

	/**
	 * Logs only removals that Guava counts as evictions, such as expiry; explicit invalidate calls
	 * in contactDisconnected are not logged.
	 */
	private static RemovalListener<String,CloudCherryPrefillInfoBuilder> getRemovalListener(){
		return new RemovalListener<String,CloudCherryPrefillInfoBuilder>() {
    		public void onRemoval(RemovalNotification<String,CloudCherryPrefillInfoBuilder> notification) {
    			if(notification.wasEvicted()){
    				cmLog.debug("Entry evicted from the cache: "+notification+" with cause: "+notification.getCause().name());
    			}
    		}
    	};
	}
	
	/**
	 * Reads the expiry in hours from SubsystemRmCm.properties and keeps the default of 8 when the
	 * file can't be read, the property is missing (Long.parseLong(null) throws) or the value isn't
	 * a number. For example, "24" gives 24 and "abc" gives 8.
	 */
	private static long getCacheEntriesExpiryTime(){
		Properties properties=null;
		long cacheEntriesExpiryTime = 8L;
		try {
			properties = Config.getProperties(PROPERTY_FILE);
			cacheEntriesExpiryTime = Long.parseLong(properties.getProperty(CONTACT_PREFILLS_CACHE_ENTRIES_EXPIRY_TIME));
			cmLog.debug("getCacheEntriesExpiryTimes - expiry time: " + cacheEntriesExpiryTime);
		} catch (Exception exception) {
			cmLog.debug(ERROR,"getCacheEntriesExpiryTimes()",exception);
		}
		
		return cacheEntriesExpiryTime;
	}
	
	/**
	 * Handles an agent leaving a call: for a root contact that has a cached builder, replaces its
	 * agent details with this event's resource, used as an Agent; child contacts and missing
	 * builders are only logged.
	 */
	@Override
	public void contactRsrcDisconnected(ContactEvent event) {
		if (event instanceof ContactRsrcDisconnectedEvent) {
			ContactRsrcDisconnectedEvent ev = ((ContactRsrcDisconnectedEvent) event);
			int contactID = ev.getContact().getICDContactID();
			cmLog.debug(MessageFormat.format("contactRsrcDisconnected- contactID:{0}, resource:{1}", contactID, ev.getResource()));
			if (ev.getResource() instanceof Resource) {
				CallContact rmcmCallContact = (CallContact) ev.getContact();
				String parentContactId = RmCmUtils.getParentContactId(rmcmCallContact);
				Agent agent = (Agent) ev.getResource();

				// Only a root contact owns a cache entry, and the comparison uses the string form
				// of the ID so it matches the key format.
				if(String.valueOf(contactID).equals(parentContactId)){
					cmLog.debug("Updating already existing prefillsBuilder with new agent details for contactID: "+contactID);
					CloudCherryPrefillInfoBuilder prefillsBuilder = contactPrefillsCache.getIfPresent(parentContactId);
					if(prefillsBuilder != null){
						prefillsBuilder.setAgentDetails(agent);
					}else{
					    cmLog.debug("prefillsBuilder doesn't exist for contactId: "+contactID);
					}
				}
				else{
			      	cmLog.debug("contactRsrcDisconnected received for child contact, hence not doing anything");
				}
			}
			else {
				cmLog.debug("contactRsrcDisconnected - not processing further as the object isn't of type Resource");
			}
		}
		else {
			cmLog.debug(DEBUG, "Event not of type ContactRsrcDisconnectedEvent");
		}

	}

	/**
	 * Same flow as contactRsrcDisconnected, but it uses the transferred-to resource, so the
	 * builder holds the agent who received the call.
	 */
	@Override
	public void contactTransferred(ContactEvent event) {
		if (event instanceof ContactTransferredEvent) {
			ContactTransferredEvent ev = ((ContactTransferredEvent) event);
			int contactID = ev.getContact().getICDContactID();
			cmLog.debug(MessageFormat.format("contactTransferred - contactID:{0},resource:{1} ", contactID,ev.getTransferredResource()));
			if (ev.getTransferredResource() instanceof Resource) {
				CallContact rmcmCallContact = (CallContact)ev.getContact();
				String parentContactId = RmCmUtils.getParentContactId(rmcmCallContact);
				Agent agent = (Agent) ev.getTransferredResource();
				if(String.valueOf(contactID).equals(parentContactId)){
					cmLog.debug("Updating already existing prefillsBuilder with new agent details for contactId: "+contactID);
					CloudCherryPrefillInfoBuilder prefillsBuilder = contactPrefillsCache.getIfPresent(parentContactId);
					if(prefillsBuilder != null){
						prefillsBuilder.setAgentDetails(agent);
					}else{
						cmLog.debug("prefillsBuilder doesn't exist for contactId: "+contactID);
					}
				}else{
				     		cmLog.debug("contactTransferred received for child contact, hence not doing anything");
				}
			}
			else {
				cmLog.debug("contactTransferred - not processing further as the transferredResource isn't of type Resource");
			}
		}
		else {
			cmLog.debug(DEBUG, "Event not of type ContactTransferredEvent");
		}


	}

	/**
	 * Starts survey tracking for a root contact that reached an agent: reads the dispatch ID and
	 * the opt-in flag from the session context, and caches a new builder with agent and customer
	 * details when the call qualifies.
	 */
	@Override
	public void contactConnected(ContactEvent event) {
		if (event instanceof ContactConnectedEvent) {
			ContactConnectedEvent ev = ((ContactConnectedEvent) event);
			int contactID = ev.getContact().getICDContactID();
			cmLog.debug(MessageFormat.format("contactConnected - contactID:{0},resource:{1}", contactID, ev.getResource()));
			if (ev.getResource() instanceof Resource) {
				CallContact rmcmCallContact = (CallContact) ev.getContact();
				final Contact appContact = rmcmCallContact.getAppContact();
				SessionContext context = appContact.getSession().getContext();
				String dispatchId = (String) context.get("cc_dispatch_id");
				String parentContactId = RmCmUtils.getParentContactId(rmcmCallContact);
				// A missing ccx_survey_opt_in entry counts as opted in; only a stored false blocks
				// dispatch.
				boolean surveyOptIn=true; //default/initial value
				if(context.get("ccx_survey_opt_in") != null){
					surveyOptIn = (Boolean) context.get("ccx_survey_opt_in");
				}

				if (shouldDispatchForSMSEmailSurvey(surveyOptIn, dispatchId, parentContactId, String.valueOf(contactID))) {
					Agent agent = (Agent) ev.getResource();
					cmLog.debug("Creating a new prefillsBuilder for the contactId: "+contactID);
					CloudCherryPrefillInfoBuilder prefillsBuilder = new CloudCherryPrefillInfoBuilder();
					prefillsBuilder.setAgentDetails(agent).setCustomerDetails(rmcmCallContact);
					// Keyed by the root ID, which equals contactID here because
					// shouldDispatchForSMSEmailSurvey requires it; a second connect for the same
					// root replaces the earlier builder.
					contactPrefillsCache.put(parentContactId, prefillsBuilder);
					// Records in the session that this call was cached for survey dispatch.
					context.put("cc_survey_result", CC_SURVEY_RESULT);
				}
			}
			else {
				cmLog.debug("contactConnected - not processing further as the object isn't of type Resource");
			}
		}
		else {
			cmLog.debug(DEBUG, "Event not of type ContactConnectedEvent");
		}

	}
	/**
	 * True only when all three hold: the caller opted in, the dispatch ID isn't null, empty or
	 * whitespace, and the contact is its own root. For example, opt-in true, dispatch "d1" and
	 * contact "12" with root "9" give false.
	 */
	private boolean shouldDispatchForSMSEmailSurvey(boolean surveyOptIn, String dispatchId, String parentContactId, String contactID) {
		boolean result = surveyOptIn && StringUtils.isNotBlank(dispatchId) && contactID.equals(parentContactId);
		cmLog.debug(MessageFormat.format("shouldDispatchForSMSEmailSurvey: {0} since surveyOptIn: {1} dispatchid: {2} parentContactId: {3} contactID: {4}", result, surveyOptIn, dispatchId,parentContactId,contactID));
		return result;
	}

	/**
	 * Ends survey tracking for a root contact: takes its builder out of the cache and sends the
	 * built prefills with the session's dispatch ID; child contacts and contacts without a builder
	 * are only logged.
	 */
	@Override
	public void contactDisconnected(ContactEvent event) {
		if (event instanceof ContactDisconnectedEvent) {
			ContactDisconnectedEvent ev = ((ContactDisconnectedEvent) event);
			int contactID = ev.getContact().getICDContactID();
			cmLog.debug("contactDisconnected - contactID: "+contactID);
			CallContact rmcmCallContact = (CallContact) ev.getContact();
			String parentContactId = RmCmUtils.getParentContactId(rmcmCallContact);

			if(String.valueOf(contactID).equals(parentContactId)){
				CloudCherryPrefillInfoBuilder prefillsBuilder = contactPrefillsCache.getIfPresent(parentContactId);
				if(prefillsBuilder !=null){
					// Because the entry is removed first, a repeated disconnect for the same ID
					// finds no builder and sends nothing again, and the entry is gone even if the
					// send fails.
					contactPrefillsCache.invalidate(parentContactId); //invalidate cache entry before dispatching it.

					final Contact appContact = rmcmCallContact.getAppContact();
					SessionContext context = appContact.getSession().getContext();
					// Turns the agent and customer details gathered since the connect, and any
					// later agent updates, into the key-value map passed to
					// CherryPointRestHandler.
					Map<String,String> prefills = prefillsBuilder.buildForDispatch();
					cmLog.debug(MessageFormat.format("Sending the contact for SMS/Email Survey with dispatchid:{0} to CherryPointRestHandler with prefills:{1}", context.get("cc_dispatch_id"),LoggerUtil.maskMap(prefills, new StringBuffer())));
					CherryPointRestHandler.getInstance().sendForSMSEmailSurvey((String) context.get("cc_dispatch_id"), prefills);
				}else{
					cmLog.debug("contactDisconnected - couldn't find prefillsBuilder to be disptached to WXM for contact:"+contactID);	
				}
			}else{
			   	cmLog.debug("contactDisconnected received for child contact, hence not doing anything");
			}
		} else {
			cmLog.debug(DEBUG, "Event not of type ContactDisconnectedEvent");
		}
	}
}
