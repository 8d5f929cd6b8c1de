/*
 * Lists the statistics that summarize the whole system and binds each to the OverallIAQStats
 * getter that supplies it. Callers pick a constant and pass one OverallIAQStats to getValue to
 * read that figure. The constants fall into two groups. Those up to NUM_COMPLETED_CONTACTS read
 * getters without Outbound in their names, and the OB_ ones read the Outbound getters. So a
 * constant and its OB_ twin, such as AVG_TALK_DURATION and OB_AVG_TALK_DURATION, come from
 * different getters. There is no numeric identifier, so name() and declaration order are the only
 * built-in keys.
 */
package com.cisco.wf.reporting.entities;

import com.cisco.wf.reporting.OverallIAQStats;

public enum OverallStats {

	/**
	 * The constant name and the getter name differ here, since NUM_CSQS reads getNumEsds. Keep
	 * this pairing in step when renaming either side.
	 */
	NUM_CSQS {
		public Object getValue(OverallIAQStats overallIAQStats) {
			return overallIAQStats.getNumEsds();
		}
	},

	/**
	 * This constant reads getNumLoggedInResources, whereas the same-named CsqStats constant reads
	 * getNumResources from EsdIAQStats.
	 */
	NUM_LOGGED_IN_RESOURCES {
		public Object getValue(OverallIAQStats overallIAQStats) {
			return overallIAQStats.getNumLoggedInResources();
		}
	},

	NUM_IN_SESSION_RESOURCES {
		public Object getValue(OverallIAQStats overallIAQStats) {
			return overallIAQStats.getNumInSessionResources();
		}
	},

	NUM_AVAILABLE_RESOURCES {
		public Object getValue(OverallIAQStats overallIAQStats) {
			return overallIAQStats.getNumAvailResources();
		}
	},

	NUM_UNAVAILABLE_RESOURCES {
		public Object getValue(OverallIAQStats overallIAQStats) {
			return overallIAQStats.getNumUnavailResources();
		}
	},

	NUM_WORK_RESOURCES {
		public Object getValue(OverallIAQStats overallIAQStats) {
			return overallIAQStats.getNumWorkResources();
		}
	},

	NUM_SELECTED_RESOURCES {
		public Object getValue(OverallIAQStats overallIAQStats) {
			return overallIAQStats.getNumSelectedResources();
		}
	},

	NUM_TOTAL_CONTACTS {
		public Object getValue(OverallIAQStats overallIAQStats) {
			return overallIAQStats.getNumTotalContacts();
		}
	},

	NUM_WAITING_CONTACTS {
		public Object getValue(OverallIAQStats overallIAQStats) {
			return overallIAQStats.getNumWaitingContacts();
		}
	},

	LONGEST_CURRENTLY_WAITING_DURATION {
		public Object getValue(OverallIAQStats overallIAQStats) {
			return overallIAQStats.getLongestCurrentlyWaitingDuration();
		}
	},

	NUM_HANDLED_CONTACTS {
		public Object getValue(OverallIAQStats overallIAQStats) {
			return overallIAQStats.getNumHandledContacts();
		}
	},

	NUM_ABANDONED_CONTACTS {
		public Object getValue(OverallIAQStats overallIAQStats) {
			return overallIAQStats.getNumAbandonedContacts();
		}
	},

	AVG_TALK_DURATION {
		public Object getValue(OverallIAQStats overallIAQStats) {
			return overallIAQStats.getAvgTalkDuration();
		}
	},

	/**
	 * The MAX_ constants read the longest-duration getters; for example, MAX_WAIT_DURATION below
	 * reads getLongestWaitDuration.
	 */
	MAX_TALK_DURATION {
		public Object getValue(OverallIAQStats overallIAQStats) {
			return overallIAQStats.getLongestTalkDuration();
		}
	},

	AVG_WAIT_DURATION {
		public Object getValue(OverallIAQStats overallIAQStats) {
			return overallIAQStats.getAvgWaitDuration();
		}
	},

	MAX_WAIT_DURATION {
		public Object getValue(OverallIAQStats overallIAQStats) {
			return overallIAQStats.getLongestWaitDuration();
		}
	},

	NUM_COMPLETED_CONTACTS {
		public Object getValue(OverallIAQStats overallIAQStats) {
			return overallIAQStats.getNumCompletedContacts();
		}
	},

	/**
	 * From here on, every constant has the OB_ prefix and reads a getter with Outbound in its
	 * name.
	 */
	OB_NUM_CONTACTS_ACTIVE {
		public Object getValue(OverallIAQStats overallIAQStats) {
			return overallIAQStats.getNumOutboundActiveContacts();
		}
	},
	OB_NUM_CONTACTS_PREVIEWED {
		public Object getValue(OverallIAQStats overallIAQStats) {
			return overallIAQStats.getNumOutboundPreviewedContacts();
		}
	},
	OB_NUM_CONTACTS_CONNECTED {
		public Object getValue(OverallIAQStats overallIAQStats) {
			return overallIAQStats.getNumOutboundConnectedContacts();
		}
	},
	OB_NUM_CONTACTS_OFFERED {
		public Object getValue(OverallIAQStats overallIAQStats) {
			return overallIAQStats.getNumOutboundOfferedContacts();
		}
	},
	OB_NUM_CONTACTS_ACCEPTED {
		public Object getValue(OverallIAQStats overallIAQStats) {
			return overallIAQStats.getNumOutboundAcceptedContacts();
		}
	},
	OB_NUM_CONTACTS_REJECTED {
		public Object getValue(OverallIAQStats overallIAQStats) {
			return overallIAQStats.getNumOutboundRejectedContacts();
		}
	},
	OB_NUM_CONTACTS_CLOSED {
		public Object getValue(OverallIAQStats overallIAQStats) {
			return overallIAQStats.getNumOutboundClosedContacts();
		}
	},
	OB_NUM_VOICE_CALLS {
		public Object getValue(OverallIAQStats overallIAQStats) {
			return overallIAQStats.getNumOutboundVoiceCalls();
		}
	},
	OB_AVG_TALK_DURATION {
		public Object getValue(OverallIAQStats overallIAQStats) {
			return overallIAQStats.getAvgOutboundTalkDuration();
		}
	},
	OB_LONGEST_TALK_DURATION {
		public Object getValue(OverallIAQStats overallIAQStats) {
			return overallIAQStats.getLongestOutboundTalkDuration();
		}
	},
	OB_NUM_REQUESTED_CALLBACK {
		public Object getValue(OverallIAQStats overallIAQStats) {
			return overallIAQStats.getNumOutboundRequestedCallback();
		}
	},
	OB_NUM_ANSWERING_MACHINE {
		public Object getValue(OverallIAQStats overallIAQStats) {
			return overallIAQStats.getNumOutboundAnsweringMachine();
		}
	},
	OB_NUM_INVALID_NUMBER {
		public Object getValue(OverallIAQStats overallIAQStats) {
			return overallIAQStats.getNumOutboundInvalidNumber();
		}
	},
	OB_NUM_CONTACTS_TIMED_OUT {
		public Object getValue(OverallIAQStats overallIAQStats) {
			return overallIAQStats.getNumOutboundTimedOutContacts();
		}
	};
		
		/**
		 * The override in each constant makes one getter call on the argument and returns the
		 * result as an Object. A null argument therefore raises NullPointerException for any
		 * constant, and callers that need a typed value must cast it themselves.
		 */
		public abstract Object getValue(OverallIAQStats overallIAQStats);
}
