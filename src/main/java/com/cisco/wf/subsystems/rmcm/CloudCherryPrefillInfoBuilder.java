/*
 * Collects survey prefill answers as a name-to-value string map from an agent and a call contact.
 * setAgentDetails and setCustomerDetails each fill their keys and return the builder for chaining.
 * buildForIVRSurvey adds the IVR delivery channel and buildForDispatch adds the survey language.
 * Both return the same mutable map, so a key set by one stays for the other. setCustomerDetails
 * must run before buildForDispatch, or the language entry is null.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.call.CallDataContext;
import com.cisco.call.CallDataContextMap;
import com.cisco.contact.Contact;
import com.cisco.session.SessionContext;
import com.cisco.uccx.rest.cherrypoint.WXMConstants;
import com.cisco.wf.subsystems.rmcm.util.RmCmUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CloudCherryPrefillInfoBuilder {
	private Map<String, String> preFillQuesAnsMap = new HashMap<>();
	private String languagePreference;

	public CloudCherryPrefillInfoBuilder setAgentDetails(Agent agent) {
		preFillQuesAnsMap.put("cc_AgentId", getAgentId(agent));
		preFillQuesAnsMap.put("cc_TeamId", getTeamId(agent));
		return this;
	}

	public CloudCherryPrefillInfoBuilder setCustomerDetails(CallContact rmcmContact) {
		Contact appContact = rmcmContact.getAppContact();
		preFillQuesAnsMap.put("cc_CustomerId", getCustomerId(appContact));
		preFillQuesAnsMap.put("Mobile", getCustomerPhoneNumber(appContact));
		preFillQuesAnsMap.put("cc_ContactId", getContactId(rmcmContact));
		preFillQuesAnsMap.put("Email", getEmailId(appContact));
		preFillQuesAnsMap.put("cc_InBoundChannel",
				WXMConstants.ContactInBoundChannel.Voice.name());
		languagePreference = getSurveyLanguage(appContact);
		return this;
	}

	public Map<String, String> buildForIVRSurvey() {
		preFillQuesAnsMap.put("cc_channel",
				WXMConstants.ContactSurveyDeliveryChannel.IVR.name());
		return preFillQuesAnsMap;
	}

	public Map<String, String> buildForDispatch() {
		// languagePreference is set only by setCustomerDetails; if that never ran, this stores
		// null.
		preFillQuesAnsMap.put("cc_language", languagePreference);
		return preFillQuesAnsMap;
	}

	private String getAgentId(Agent agent) {
		return agent.getID();
	}

	private String getTeamId(Agent agent) {
		return String.valueOf(agent.getAgentTeam().getTeamID());
	}

	/**
	 * Prefers the customer ANI from the session context; when that is blank it falls back to the
	 * calling number, which requires appContact to be a com.cisco.call.CallContact.
	 */
	private String getCustomerPhoneNumber(Contact appContact) {
		SessionContext context = appContact.getSession().getContext();
		String customer_ani = (String) context.get("ccx_customer_ani");
		return StringUtils.isNotBlank(customer_ani) ? customer_ani : ((com.cisco.call.CallContact) appContact)
				.getCallingNumber();
	}

	/**
	 * Reads the POD.ID expanded variable from the contact's call data; a blank or null value
	 * becomes an empty string.
	 */
	private String getCustomerId(Contact appContact) {
		CallDataContext callDatacontext = getCallDataContext(appContact);
		String customerId = callDatacontext.getExpVariable("POD.ID");
		return StringUtils.isNotBlank(customerId) ? customerId : "";
	}

	private String getContactId(CallContact rmcmContact) {
		return RmCmUtils.getParentContactId(rmcmContact);
	}

	private String getEmailId(Contact appContact) {
		SessionContext context = appContact.getSession().getContext();
		String emailId = (String) context.get("ccx_customer_email_id");
		return StringUtils.isNotBlank(emailId) ? emailId : "";

	}

	private CallDataContext getCallDataContext(Contact appContact) {
		return CallDataContextMap.instance().get(new ICDCallDataParameters(),
				appContact.getImplId().toString());
	}

	/**
	 * Tries ccx_survey_language first and cc_survey_language when that is blank; if neither is set
	 * the result is an empty string, never null.
	 */
	private String getSurveyLanguage(Contact appContact) {
		SessionContext context = appContact.getSession().getContext();
		String ccSurveyLanguage = (String) context.get("ccx_survey_language");
		if (StringUtils.isBlank(ccSurveyLanguage))
			ccSurveyLanguage = (String) context.get("cc_survey_language");
		return ccSurveyLanguage != null ? ccSurveyLanguage : "";
	}

	public String toString() {
		return preFillQuesAnsMap.toString();
	}

	public String getLanguagePreference() {
		return languagePreference;
	}

}
