/*
 * Maps each queue-level statistic to a fixed numeric identifier and to the EsdIAQStats getter that
 * supplies its value. A static table is built once when the class loads. Callers use it to turn an
 * incoming identifier back into a constant with valueOf(int), then call getValue on that constant
 * with a stats object to read the matching figure.
 */
package com.cisco.wf.reporting.entities;

import com.cisco.wf.reporting.EsdIAQStats;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum to specify all Esd stats, each with a numeric identifier and a way to
 * read its value from an {@link EsdIAQStats}.
 */
public enum CsqStats {

	/**
	 * Identifiers run consecutively from 32 here to 51 on the last constant. Each one must stay
	 * unique, because the lookup table keeps only the last constant put for a given key. This
	 * constant reads getNumResources, not a getter with LoggedIn in its name.
	 */
	NUM_LOGGED_IN_RESOURCES(32) {
		public Object getValue(EsdIAQStats esdIAQStats) {
			return esdIAQStats.getNumResources();
		}
	},

	NUM_IN_SESSION_RESOURCES(33) {
		public Object getValue(EsdIAQStats esdIAQStats) {
			return esdIAQStats.getNumInSessionResources();
		}
	},

	NUM_AVAILABLE_RESOURCES(34) {
		public Object getValue(EsdIAQStats esdIAQStats) {
			return esdIAQStats.getNumAvailResources();
		}
	},

	NUM_UNAVAILABLE_RESOURCES(35) {
		public Object getValue(EsdIAQStats esdIAQStats) {
			return esdIAQStats.getNumUnavailResources();
		}
	},

	NUM_WORK_RESOURCES(36) {
		public Object getValue(EsdIAQStats esdIAQStats) {
			return esdIAQStats.getNumWorkResources();
		}
	},

	NUM_SELECTED_RESOURCES(37) {
		public Object getValue(EsdIAQStats esdIAQStats) {
			return esdIAQStats.getNumSelectedResources();
		}
	},

	NUM_TOTAL_CONTACTS(38) {
		public Object getValue(EsdIAQStats esdIAQStats) {
			return esdIAQStats.getNumTotalContacts();
		}
	},

	NUM_WAITING_CONTACTS(39) {
		public Object getValue(EsdIAQStats esdIAQStats) {
			return esdIAQStats.getNumWaitingContacts();
		}
	},

	LONGEST_CURRENTLY_WAITING_DURATION(40) {
		public Object getValue(EsdIAQStats esdIAQStats) {
			return esdIAQStats.getLongestCurrentlyWaitingDuration();
		}
	},

	NUM_HANDLED_CONTACTS(41) {
		public Object getValue(EsdIAQStats esdIAQStats) {
			return esdIAQStats.getNumHandledContacts();
		}
	},

	NUM_ABANDONED_CONTACTS(42) {
		public Object getValue(EsdIAQStats esdIAQStats) {
			return esdIAQStats.getNumAbandonedContacts();
		}
	},

	NUM_DEQUEUED_CONTACTS(43) {
		public Object getValue(EsdIAQStats esdIAQStats) {
			return esdIAQStats.getNumDequeuedContacts();
		}
	},

	AVG_TALK_DURATION(44) {
		public Object getValue(EsdIAQStats esdIAQStats) {
			return esdIAQStats.getAvgTalkDuration();
		}
	},

	/**
	 * The MAX_ constants read the longest-duration getters, so the body decides which figure is
	 * read, not the constant name.
	 */
	MAX_TALK_DURATION(45) {
		public Object getValue(EsdIAQStats esdIAQStats) {
			return esdIAQStats.getLongestTalkDuration();
		}
	},

	AVG_WAIT_DURATION(46) {
		public Object getValue(EsdIAQStats esdIAQStats) {
			return esdIAQStats.getAvgWaitDuration();
		}
	},

	MAX_WAIT_DURATION(47) {
		public Object getValue(EsdIAQStats esdIAQStats) {
			return esdIAQStats.getLongestWaitDuration();
		}
	},

	NUM_COMPLETED_CONTACTS(48) {
		public Object getValue(EsdIAQStats esdIAQStats) {
			return esdIAQStats.getNumCompletedContacts();
		}
	},

	WAITING_CONTACTS(49) {
		public Object getValue(EsdIAQStats esdIAQStats) {
			return esdIAQStats.getWaitingContacts();
		}
	},
	AVG_CALL_HANDLING_DURATION(50) {
		public Object getValue(EsdIAQStats esdIAQStats) {
			return esdIAQStats.getAvgCallHandlingDuration();
		}
	},
	NUM_UNAVAILABLE_RESOURCES_REASONS_MAP(51) {
		public Object getValue(EsdIAQStats esdIAQStats) {
			return esdIAQStats.getNumUnavailResReasonMap();
		}
	};

	private final int identifier;

	/**
	 * This table is filled only in the static block and never changed afterwards, so every lookup
	 * reads the same fixed contents.
	 */
	private static Map<Integer, CsqStats> statIdentifierMap;

	static {
		// The table is built here rather than in the constructor because an enum constructor may
		// not touch non-constant static fields. By the time this block runs, all twenty constants
		// exist, so values() returns every one of them.
		statIdentifierMap = new HashMap<Integer, CsqStats>();
		for (CsqStats campaign : CsqStats.values()) {
			statIdentifierMap.put(campaign.getIdentifier(), campaign);
		}
	}

	public int getIdentifier() {
		return identifier;
	}
	
	CsqStats(int statId) {
		this.identifier = statId;
	}
	
	/**
	 * This overloads the built-in valueOf(String) and returns null for an identifier with no
	 * constant. For example, valueOf(40) gives LONGEST_CURRENTLY_WAITING_DURATION, while
	 * valueOf(31) or valueOf(52) gives null.
	 */
	public static CsqStats valueOf(int statId) {
		return statIdentifierMap.get(statId);
	}
	
	/**
	 * Each constant overrides this with a single getter call on the argument, so a null argument
	 * raises NullPointerException whichever constant is used.
	 */
	public abstract Object getValue(EsdIAQStats esdIAQStats);
}
