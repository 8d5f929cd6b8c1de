/*
 * Lists the per-resource statistics and ties each to the ResourceIAQStats getter that supplies it.
 * A caller can read any listed figure from one resource's stats object by calling getValue on the
 * chosen constant. The constants up to CSQ_LIST read getters without Outbound in their names, and
 * the OB_ constants after them read the Outbound getters. No numeric identifier is kept, so name()
 * and declaration order are the only built-in keys.
 */
package com.cisco.wf.reporting.entities;

import com.cisco.wf.reporting.ResourceIAQStats;

public enum ResourceStats {

	STATE {
		public Object getValue(ResourceIAQStats rIAQStats) {
			return rIAQStats.getResourceState();
		};
	},

	DURATION_IN_STATE {
		public Object getValue(ResourceIAQStats rIAQStats) {
			return rIAQStats.getDurationInState();
		};
	},

	NUM_PRESENTED_CONTACTS {
		public Object getValue(ResourceIAQStats rIAQStats) {
			return rIAQStats.getNumPresentedContacts();
		};
	},

	NUM_HANDLED_CONTACTS {
		public Object getValue(ResourceIAQStats rIAQStats) {
			return rIAQStats.getNumHandledContacts();
		};
	},

	AVG_TALK_DURATION {
		public Object getValue(ResourceIAQStats rIAQStats) {
			return rIAQStats.getAvgTalkDuration();
		};
	},

	MAX_TALK_DURATION {
		public Object getValue(ResourceIAQStats rIAQStats) {
			return rIAQStats.getLongestTalkDuration();
		};
	},

	AVG_HOLD_DURATION {
		public Object getValue(ResourceIAQStats rIAQStats) {
			return rIAQStats.getAvgHoldDuration();
		};
	},

	MAX_HOLD_DURATION {
		public Object getValue(ResourceIAQStats rIAQStats) {
			return rIAQStats.getLongestHoldDuration();
		};
	},

	AVG_HANDLE_DURATION {
		public Object getValue(ResourceIAQStats rIAQStats) {
			return rIAQStats.getAvgHandleDuration();
		};
	},

	NUM_COMPLETED_CONTACTS {
		public Object getValue(ResourceIAQStats rIAQStats) {
			return rIAQStats.getNumCompletedContacts();
		};
	},
	/**
	 * CSQ_LIST reads getEsdList, so the constant and getter names differ; keep this pairing when
	 * renaming either side.
	 */
	CSQ_LIST {
		public Object getValue(ResourceIAQStats rIAQStats) {
			return rIAQStats.getEsdList();
		};
	},
	OB_CONTACTS_OFFERED {
		public Object getValue(ResourceIAQStats rIAQStats) {
			return rIAQStats.getNumOutboundOfferedContacts();
		};
	},
	OB_CONTACTS_ACCEPTED {
		public Object getValue(ResourceIAQStats rIAQStats) {
			return rIAQStats.getNumOutboundAcceptedContacts();
		};
	},
	OB_CONTACTS_REJECTED {
		public Object getValue(ResourceIAQStats rIAQStats) {
			return rIAQStats.getNumOutboundRejectedContacts();
		};
	},
	OB_CONTACTS_CLOSED {
		public Object getValue(ResourceIAQStats rIAQStats) {
			return rIAQStats.getNumOutboundClosedContacts();
		};
	},
	OB_AVG_TALK_DURATION {
		public Object getValue(ResourceIAQStats rIAQStats) {
			return rIAQStats.getAvgOutboundTalkDuration();
		};
	},
	OB_AVG_HOLD_DURATION {
		public Object getValue(ResourceIAQStats rIAQStats) {
			return rIAQStats.getAvgOutboundHoldDuration();
		};
	},
	OB_LONGEST_TALK_DURATION {
		public Object getValue(ResourceIAQStats rIAQStats) {
			return rIAQStats.getLongestOutboundTalkDuration();
		};
	},
	OB_LONGEST_HOLD_DURATION {
		public Object getValue(ResourceIAQStats rIAQStats) {
			return rIAQStats.getLongestOutboundHoldDuration();
		};
	},
	OB_CONTACTS_TIMED_OUT {
		public Object getValue(ResourceIAQStats rIAQStats) {
			return rIAQStats.getNumOutboundTimedOutContacts();
		};
	},
	/**
	 * This constant reads getNumOutboundVoiceContacts, unlike the OB_NUM_VOICE_CALLS constant of
	 * OverallStats, which reads getNumOutboundVoiceCalls.
	 */
	OB_CONTACTS_VOICE {
		public Object getValue(ResourceIAQStats rIAQStats) {
			return rIAQStats.getNumOutboundVoiceContacts();
		};
	};

	/**
	 * Each override makes one getter call on the argument and returns its result as an Object. A
	 * null argument therefore raises NullPointerException for any constant.
	 */
	public abstract Object getValue(ResourceIAQStats rIAQStats);
}
