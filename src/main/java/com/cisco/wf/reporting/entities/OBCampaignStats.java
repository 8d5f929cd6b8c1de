/*
 * Lists the outbound campaign statistics and ties each to the CampaignIAQStats getter that yields
 * its value. A caller holding a constant can read that figure from any campaign stats object with
 * one getValue call. Unlike CsqStats, the constants carry no numeric identifier, so their only
 * built-in keys are name() and ordinal(), and ordinal() follows declaration order.
 */
package com.cisco.wf.reporting.entities;

import com.cisco.wf.reporting.CampaignIAQStats;

/**
 * Enum to specify all outbound campaign stats, each reading its value from a
 * {@link CampaignIAQStats}.
 */
public enum OBCampaignStats {

	NUM_ACTIVE_CONTACTS {
		public Object getValue(CampaignIAQStats cIAQStats) {
			return cIAQStats.getNumActiveContacts();
		}
	},

	/**
	 * Constant names and getter names differ in word order; for example, NUM_CONTACTS_PREVIEWED
	 * reads getNumPreviewedContacts. The body, not the name, decides which figure is read.
	 */
	NUM_CONTACTS_PREVIEWED {
		public Object getValue(CampaignIAQStats cIAQStats) {
			return cIAQStats.getNumPreviewedContacts();
		}
	},

	NUM_CONTACTS_CONNECTED {
		public Object getValue(CampaignIAQStats cIAQStats) {
			return cIAQStats.getNumConnectedContacts();
		}
	},

	NUM_CONTACTS_OFFERED {
		public Object getValue(CampaignIAQStats cIAQStats) {
			return cIAQStats.getNumOfferedContacts();
		}
	},

	NUM_CONTACTS_ACCEPTED {
		public Object getValue(CampaignIAQStats cIAQStats) {
			return cIAQStats.getNumAcceptedContacts();
		}
	},

	NUM_REQUESTED_CALLBACK {
		public Object getValue(CampaignIAQStats cIAQStats) {
			return cIAQStats.getNumRequestedCallback();
		}
	},

	NUM_VOICE_CALLS {
		public Object getValue(CampaignIAQStats cIAQStats) {
			return cIAQStats.getNumVoiceCalls();
		}
	},

	NUM_CONTACTS_CLOSED {
		public Object getValue(CampaignIAQStats cIAQStats) {
			return cIAQStats.getNumClosedContacts();
		}
	},

	NUM_CONTACTS_REJECTED {
		public Object getValue(CampaignIAQStats cIAQStats) {
			return cIAQStats.getNumRejectedContacts();
		}
	},

	AVG_TALK_DURATION {
		public Object getValue(CampaignIAQStats cIAQStats) {
			return cIAQStats.getAvgTalkDuration();
		}
	},

	LONGEST_TALK_DURATION {
		public Object getValue(CampaignIAQStats cIAQStats) {
			return cIAQStats.getLongestTalkDuration();
		}
	},

	NUM_ANSWERING_MACHINE {
		public Object getValue(CampaignIAQStats cIAQStats) {
			return cIAQStats.getNumAnsweringMachine();
		}
	},

	NUM_INVALID_NUMBER {
		public Object getValue(CampaignIAQStats cIAQStats) {
			return cIAQStats.getNumInvalidNumber();
		}
	},

	NUM_CONTACTS_TIMED_OUT {
		public Object getValue(CampaignIAQStats cIAQStats) {
			return cIAQStats.getNumTimedOutContacts();
		}
	},

	CAMPAIGN_STATUS {
		public Object getValue(CampaignIAQStats cIAQStats) {
			return cIAQStats.getCampaignStatus();
		}
	};

	/**
	 * Each constant's override makes exactly one getter call on the argument and returns its
	 * result as an Object. A null argument therefore raises NullPointerException for any constant.
	 */
	public abstract Object getValue(CampaignIAQStats cIAQStats);
}
