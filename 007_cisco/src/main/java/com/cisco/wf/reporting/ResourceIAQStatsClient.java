/*
 * Holds one resource's real-time contact statistics as a serializable value: its identity, current
 * state, inbound counts and durations, and outbound counts and durations. Values come in through
 * one of the two constructors and are read back through getters. Only the two active outbound
 * durations can change afterwards, through their setters. The no-argument constructor sets the
 * state to 1 and every count and duration to 0. The full constructor copies its twenty arguments
 * and sets the active outbound fields to 0, while the average handle duration is computed on each
 * read rather than taken from its field.
 */
package com.cisco.wf.reporting;

import java.io.Serializable;

public class ResourceIAQStatsClient implements Serializable {
	/**
	 * Both constructors overwrite these -1 initializers, so a built object never holds them; the
	 * no-argument constructor puts 0 in their place, and 1 for the state.
	 */
	protected String resourceId = null;
	protected String resourceName = null;
	protected int resourceState = -1;
	protected long durationInStateMillis = -1;
	protected long nHandledContacts = -1;
	protected long nPresentedContacts = -1;
	protected long avgTalkDuration = -1;
	protected long longestTalkDuration = -1;
	protected long avgHoldDuration = -1;
	protected long longestHoldDuration = -1;
	/**
	 * These two have no initializer, so they start at Java's default 0. The full constructor takes
	 * no argument for them, so they stay 0 there too.
	 */
	protected long avgHandleDuration ;
	protected long avgWorkDuration ;

	/**
	 * Outbound block: the full constructor sets the plain counts and durations from its arguments,
	 * and both constructors leave the "Active" fields at 0.
	 */
	protected long nOutboundOfferedContacts = 0;
	protected long nOutboundActiveOfferedContacts = 0;
	protected long nOutboundTimedOutContacts = 0;
	protected long nOutboundVoiceContacts = 0;
	protected long nOutboundAcceptedContacts = 0;
	protected long nOutboundActiveVoiceContacts = 0;
	protected long nOutboundActiveAcceptedContacts = 0;
	protected long nOutboundRejectedContacts = 0;
	protected long nOutboundClosedContacts = 0;
	protected long avgOutboundTalkDuration = 0;
	protected long activeOutboundTalkDuration = 0;
	protected long avgOutboundHoldDuration = 0;
	protected long activeOutboundHoldDuration = 0;
	protected long longestOutboundTalkDuration = 0;
	protected long longestOutboundHoldDuration = 0;

	public ResourceIAQStatsClient() {

		resourceId = null;
		resourceName = null;
		resourceState = 1;
		durationInStateMillis = 0;
		nHandledContacts = 0;
		nPresentedContacts = 0;
		avgTalkDuration = 0;
		longestTalkDuration = 0;
		avgHoldDuration = 0;
		longestHoldDuration = 0;
		avgHandleDuration = 0;
		avgWorkDuration = 0;

		nOutboundTimedOutContacts = 0;
		nOutboundOfferedContacts = 0;
		nOutboundAcceptedContacts = 0;
		nOutboundVoiceContacts = 0;
		nOutboundRejectedContacts = 0;
		nOutboundClosedContacts = 0;
		avgOutboundTalkDuration = 0;
		activeOutboundTalkDuration = 0;
		avgOutboundHoldDuration = 0;
		activeOutboundHoldDuration = 0;
		longestOutboundTalkDuration = 0;
		longestOutboundHoldDuration = 0;
		nOutboundActiveOfferedContacts = 0;
		nOutboundActiveAcceptedContacts = 0;
		nOutboundActiveVoiceContacts = 0;
	}

	/**
	 * Arguments must follow this parameter list, which differs from the order of the assignments
	 * below. The outbound counts go timed out, offered, accepted, rejected, closed, then voice,
	 * followed by average talk, average hold, longest talk and longest hold. Swapping two long
	 * arguments still compiles, so a wrong order shows only as wrong numbers.
	 */
	public ResourceIAQStatsClient(
			String inResourceId,
			String inResourceName,
			int inResourceState,
			long inDurationInStateMillis,
			long inNHandledContacts,
			long inNPresentedContacts,
			long inAvgTalkDuration,
			long inLongestTalkDuration,
			long inAvgHoldDuration,
			long inLongestHoldDuration,
			long inNOutCntsTimedOut,
			long inNOutCntsOffered,
			long inNOutCntsAccepeted,
			long inNOutCntsRejected,
			long inNOutCntsClosed,
			long inNOutCntsVoice,
			long inAvgOutCntsTalkDur,
			long inAvgOutCntsHoldDur,
			long inLngstOutCntsTalkDur,
			long inLngstOutCntsHoldDur
		) {

		resourceId = inResourceId;
		resourceName = inResourceName;
		resourceState = inResourceState;
		durationInStateMillis = inDurationInStateMillis;
		nHandledContacts = inNHandledContacts;
		nPresentedContacts = inNPresentedContacts;
		avgTalkDuration = inAvgTalkDuration;
		longestTalkDuration = inLongestTalkDuration;
		avgHoldDuration = inAvgHoldDuration;
		longestHoldDuration = inLongestHoldDuration;

		nOutboundTimedOutContacts = inNOutCntsTimedOut;
		nOutboundOfferedContacts = inNOutCntsOffered;
		nOutboundAcceptedContacts = inNOutCntsAccepeted;
		nOutboundVoiceContacts = inNOutCntsVoice;
		nOutboundRejectedContacts = inNOutCntsRejected;
		nOutboundClosedContacts = inNOutCntsClosed;
		avgOutboundTalkDuration = inAvgOutCntsTalkDur;
		avgOutboundHoldDuration = inAvgOutCntsHoldDur;
		longestOutboundTalkDuration = inLngstOutCntsTalkDur;
		longestOutboundHoldDuration = inLngstOutCntsHoldDur;

		// The active outbound fields have no constructor argument and start at 0. Only
		// activeOutboundTalkDuration and activeOutboundHoldDuration have setters to change them
		// later.
		nOutboundActiveOfferedContacts = 0;
		nOutboundActiveAcceptedContacts = 0;
		nOutboundActiveVoiceContacts = 0;
		activeOutboundTalkDuration = 0;
		activeOutboundHoldDuration = 0;
	}


	public String getResourceId() { return this.resourceId; }
	public String getResourceName() { return this.resourceName; }
	public int getResourceState() { return this.resourceState; }
	public long getDurationInState() { return this.durationInStateMillis; }
	public long getNumHandledContacts() { return this.nHandledContacts; }
	public long getNumPresentedContacts() { return this.nPresentedContacts; }

	public long getNumOutboundActiveVoiceContacts() { return this.nOutboundActiveVoiceContacts; }

	public long getAvgTalkDuration() { return this.avgTalkDuration; }
	public long getLongestTalkDuration() { return this.longestTalkDuration; }
	public long getAvgHoldDuration() { return this.avgHoldDuration; }
	public long getLongestHoldDuration() { return this.longestHoldDuration; }
	/**
	 * Adds the hold, talk and work averages instead of reading avgHandleDuration. For example,
	 * hold 20, talk 100 and work 30 give 150. After the full constructor, work is 0, so the result
	 * is just talk plus hold.
	 */
	public long getAvgHandleDuration() { return this.avgHoldDuration + this.avgTalkDuration + avgWorkDuration; }
	public long getAvgWorkDuration() { return this.avgWorkDuration; }

	public long getNumOutboundTimedOutContacts() { return this.nOutboundTimedOutContacts; }
	public long getNumOutboundAcceptedContacts() { return this.nOutboundAcceptedContacts; }
	public long getNumOutboundVoiceContacts() { return this.nOutboundVoiceContacts; }
	public long getNumOutboundRejectedContacts() { return this.nOutboundRejectedContacts; }
	public long getNumOutboundClosedContacts() { return this.nOutboundClosedContacts; }
	public long getNumOutboundOfferedContacts() { return this.nOutboundOfferedContacts; }
	public long getActiveOutboundTalkDuration() { return this.activeOutboundTalkDuration; }
	/**
	 * One of the two setters; every other field keeps the value its constructor gave it.
	 */
	public void setActiveOutboundTalkDuration(long inTalkDuration) { activeOutboundTalkDuration = inTalkDuration; }
	public long getAvgOutboundTalkDuration() { return this.avgOutboundTalkDuration; }
	public long getLongestOutboundTalkDuration() { return this.longestOutboundTalkDuration; }

	public long getAvgOutboundHoldDuration() { return this.avgOutboundHoldDuration; }
	public long getActiveOutboundHoldDuration() { return this.activeOutboundHoldDuration; }
	public void setActiveOutboundHoldDuration(long inDuration) { activeOutboundHoldDuration = inDuration; }
	public long getLongestOutboundHoldDuration() { return this.longestOutboundHoldDuration; }
}
