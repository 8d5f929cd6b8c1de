package com.cisco.wf.admin.iaq.util.jms.event;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.text.MessageFormat;

/**
 * This class represents ContactImportScheduleNotification bean that will be delivered in a JMS Message
 * to describe the contact import schedule of a Campaign
 */
public class ContactImportScheduleNotification implements JMSNotification {

	private static final long serialVersionUID = 7415347350938769243L;

	private int campaignID;

	private boolean enableSchedule; // indicate if the schedule is enabled -> true if enabled

	private Optional<Long> maybeTriggerTimeMillis; // epoch time

	private Optional<Long> maybeRepeatIntervalMillis; // in ms

	private static final String MSG_ILLEGAL_ARGUMENT = "When schedule is enabled, triggerTime "
	        + "and repeatInterval should be provided and vice versa";

	private static final String MSG_TO_STRING = "ContactImportScheduleNotification "
	        + "[campaignID={0}, enableSchedule={1}, maybeTriggerTimeMillis={2}, maybeRepeatIntervalMillis={3}]";

	/**
	 * Constructor; trigger time and repeat interval must be present exactly when the schedule is enabled
	 * 
	 * @param campaignID
	 * @param enableSchedule
	 * @param maybeNewTriggerTimeMillis
	 * @param maybeRepeatIntervalMillis
	 */
	public ContactImportScheduleNotification(int campaignID, boolean enableSchedule, Optional<Long> maybeNewTriggerTimeMillis,
	        Optional<Long> maybeRepeatIntervalMillis) {
		// == binds tighter than &&, so both Optionals must match enableSchedule. For example
		// (true, of(t), absent()) throws IllegalArgumentException. A null trigger time throws
		// NullPointerException. A null repeat interval is only checked when the first comparison
		// holds; otherwise && short-circuits and IllegalArgumentException is thrown instead.
		Preconditions.checkArgument(enableSchedule == Preconditions.checkNotNull(maybeNewTriggerTimeMillis).isPresent()
		        && (enableSchedule == Preconditions.checkNotNull(maybeRepeatIntervalMillis).isPresent()), MSG_ILLEGAL_ARGUMENT);

		this.campaignID = campaignID;
		this.enableSchedule = enableSchedule;
		this.maybeTriggerTimeMillis = maybeNewTriggerTimeMillis;
		this.maybeRepeatIntervalMillis = maybeRepeatIntervalMillis;
	}

	/**
	 * @return the campaignID
	 */
	public int getCampaignID() {
		return campaignID;
	}

	/**
	 * @return whether the schedule is enabled
	 */
	public boolean isEnableSchedule() {
		return enableSchedule;
	}

	/**
	 * @return the maybeTriggerTime
	 */
	public Optional<Long> getTriggerTimeMillis() {
		return maybeTriggerTimeMillis;
	}

	/**
	 * @return the maybeRepeatInterval
	 */
	public Optional<Long> getRepeatIntervalMillis() {
		return maybeRepeatIntervalMillis;
	}

	@Override
	public String toString() {
		// MessageFormat applies locale number grouping, so campaignID 1234 prints as "1,234" in an
		// English locale.
		return MessageFormat.format(MSG_TO_STRING, campaignID, enableSchedule, maybeTriggerTimeMillis, maybeRepeatIntervalMillis);
	}

}
