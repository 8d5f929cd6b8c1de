/*
 * Holds the string values shared by the initializer and the delegator: the DAO lookup name, the
 * event type names, the event field names and the receiver type labels.
 */
package com.cisco.wf.cjaas;

public class CJaaSConstants {

	/**
	 * Name handed to Provider.getDAO when the initializer reads the stored configuration.
	 */
	public static final String CJaaS_Config_DAO = "CJaaSConfigDAO";

	// cJaaS Event Types
	public static final String CONTACT_CREATED = "Contact Created";
	public static final String CONTACT_CONNECTED = "Contact Connected";
	public static final String CONTACT_TALKING = "Contact Talking";
	public static final String CONTACT_CONFERENCED = "Contact Conferenced";
	public static final String CONTACT_PRESENTED = "Contact Presented";
	public static final String CONTACT_QUEUED = "Contact Queued";
	public static final String CONTACT_DISCONNECTED = "Contact Disconnected";
	public static final String CONTACT_ENDED = "Contact Ended";
	public static final String CONTACT_HELD = "Contact Held";
	public static final String CONTACT_REJECTED = "Contact Rejected";

	// cJaaS event fields
	public static final String SPEC_VERSION_ = "specversion";
	public static final String TYPE = "type";
	public static final String ID = "id";
	public static final String TIME = "time";
	public static final String PERSON = "person";
	/**
	 * Receiver type set by the delegator when the called number is a CTI route point. AGENT is
	 * used instead when the number resolves to a resource through its extension.
	 */
	public static final String IVR = "IVR";
	public static final String AGENT = "AGENT";

	/**
	 * Content type passed with each event that carries receiver data.
	 */
	public static final String CJASS_DATA_CONTENT_TYPE = "application/json";

}
