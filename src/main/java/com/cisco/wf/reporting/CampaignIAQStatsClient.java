package com.cisco.wf.reporting;

import java.io.Serializable;

/**
 * The stats-client for Campaign Stats. The stats-server will populate the stats accordingly.
 */
public class CampaignIAQStatsClient implements Serializable {
	// Campaign Provisioned Name
	protected String campaignName;
	// Campaign Status
	protected String campaignStatus;
	// Cumulative Number of Offered Contacts
	protected long nOfferedContacts;
	// Number of Offered Contacts since last reset
	protected long nActiveOfferedContacts;
	// Number of Active Contacts
	protected long nActiveContacts;
	// Cumulative Number of Preview Contacts
	protected long nPreviewedContacts;
	// Cumulative Number of Connected Contacts
	protected long nConnectedContacts;
	// Cumulative Number of Timed-Out Contacts
	protected long nTimedOutContacts;
	// Cumulative Number of Accepted Contacts
	protected long nAcceptedContacts;
	// Number of Accepted Contacts since last reset
	protected long nActiveAcceptedContacts;
	// Cumulative Number of Requested Callback Contacts
	protected long nRequestedCallback;
	// Number of Requested Callback Contacts since last reset
	protected long nActiveRequestedCallback;
	// Cumulative Number of Voice Handled Contacts
	protected long nVoiceCalls;
	// Number of Voice Calls since last reset
	protected long nActiveVoiceCalls;
	// Cumulative Number of Answering Machine Detected Contacts
	protected long nAnsweringMachine;
	// Number of Answering Machine Detected Contacts since last reset
	protected long nActiveAnsweringMachine;
	// Cumulative Number of Invalid Destination Contacts
	protected long nInvalidNumber;
	// Number of Invalid Destination Contacts since last reset
	protected long nActiveInvalidNumber;
	// Cumulative Number of Rejected Contacts
	protected long nRejectedContacts;
	// Cumulative Number of Closed Contacts
	protected long nClosedContacts;
	// Average Talk Duration (ms)
	protected long avgTalkDuration;
	// Longest Talk Duration (ms)
	protected long longestTalkDuration;

	/**
	 * Every counter starts at zero and the status starts as "Stopped", the same text the reporting
	 * object returns when no status is stored. The name stays null until set.
	 */
	public CampaignIAQStatsClient() {
		campaignName = null;
		campaignStatus = "Stopped";
		nPreviewedContacts = 0L;
		nConnectedContacts = 0L;
		nActiveContacts = 0L;
		nTimedOutContacts = 0L;
		nOfferedContacts = 0L;
		nActiveOfferedContacts = 0L;
		nAcceptedContacts = 0L;
		nRequestedCallback = 0L;
		nVoiceCalls = 0L;
		nAnsweringMachine = 0L;
		nInvalidNumber = 0L;
		nRejectedContacts = 0L;
		nClosedContacts = 0L;
		avgTalkDuration = 0L;
		longestTalkDuration = 0L;
		nActiveAcceptedContacts = 0L;
		nActiveRequestedCallback = 0L;
		nActiveVoiceCalls = 0L;
		nActiveInvalidNumber = 0L;
		nActiveAnsweringMachine = 0L;
	}

	/**
	 * The parameter order differs from the field declaration order, so callers must match by
	 * position. Durations are in milliseconds, as the field comments say.
	 */
	public CampaignIAQStatsClient(String campaignName, String campaignStatus, long nPreviewedContacts, long nConnectedContacts, long nActiveContacts, long nTimedOutContacts,
									long nOfferedContacts, long nAcceptedContacts, long nRequestedCallback, long nVoiceCalls, long nAnsweringMachine, long nInvalidNumber,
									long nRejectedContacts, long nClosedContacts, long avgTalkDuration, long longestTalkDuration) {
		this.campaignName = campaignName;
		this.campaignStatus = campaignStatus;
		this.nPreviewedContacts = nPreviewedContacts;
		this.nConnectedContacts = nConnectedContacts;
		this.nActiveContacts = nActiveContacts;
		this.nTimedOutContacts = nTimedOutContacts;
		this.nOfferedContacts = nOfferedContacts;
		this.nAcceptedContacts = nAcceptedContacts;
		this.nRequestedCallback = nRequestedCallback;
		this.nVoiceCalls = nVoiceCalls;
		this.nAnsweringMachine = nAnsweringMachine;
		this.nInvalidNumber = nInvalidNumber;
		this.nRejectedContacts = nRejectedContacts;
		this.nClosedContacts = nClosedContacts;
		this.avgTalkDuration = avgTalkDuration;
		this.longestTalkDuration = longestTalkDuration;
		// The since-reset counters are not parameters, so this constructor always starts them at
		// zero.
		nActiveAcceptedContacts = 0L;
		nActiveRequestedCallback = 0L;
		nActiveVoiceCalls = 0L;
		nActiveInvalidNumber = 0L;
		nActiveAnsweringMachine = 0L;
		nActiveOfferedContacts = 0L;
	}

	/**
	 * This chains to the no-arg constructor first, so every counter is zero and the status is
	 * "Stopped" before the name is set.
	 */
	public CampaignIAQStatsClient(String campaignName) {
		this();
		this.campaignName = campaignName;
	}

	public String getCampaignName() {
		return campaignName;
	}

	public String getCampaignStatus() {
		return campaignStatus;
	}

	public long getNumActiveContacts() {
		return nActiveContacts;
	}

	public long getNumPreviewedContacts() {
		return nPreviewedContacts;
	}

	public long getNumConnectedContacts() {
		return nConnectedContacts;
	}

	public long getNumTimedOutContacts() {
		return nTimedOutContacts;
	}

	public long getNumOfferedContacts() {
		return nOfferedContacts;
	}

	public long getNumActiveOfferedContacts() {
		return nActiveOfferedContacts;
	}

	public long getNumAcceptedContacts() {
		return nAcceptedContacts;
	}

	public long getNumRequestedCallback() {
		return nRequestedCallback;
	}

	public long getNumVoiceCalls() {
		return nVoiceCalls;
	}

	public long getNumActiveVoiceCalls() {
		return nActiveVoiceCalls;
	}

	public long getNumAnsweringMachine() {
		return nAnsweringMachine;
	}

	public long getNumInvalidNumber() {
		return nInvalidNumber;
	}

	public long getNumRejectedContacts() {
		return nRejectedContacts;
	}

	public long getNumClosedContacts() {
		return nClosedContacts;
	}

	/**
	 * This returns the stored milliseconds unchanged. Nothing here converts them to seconds.
	 */
	public long getAvgTalkDuration() {
		return avgTalkDuration;
	}

	public long getLongestTalkDuration() {
		return longestTalkDuration;
	}
}
