/*
 * Holds one resource's real-time IAQ statistics as a snapshot built in a single constructor call.
 * Three chained constructors fill more and more fields. The narrowest sets identity, state and the
 * core inbound and outbound figures. The middle one adds state text, totals, ready and not-ready
 * figures, the reason code and windowed averages. The widest adds outbound totals, outbound
 * windows and the busy substate, then turns the reason code into a label through ReasonCodeCache.
 * Getters expose the values, and hasSameStats compares a fixed subset of fields to tell whether
 * two snapshots hold the same statistics.
 */
package com.cisco.wf.reporting;

import com.cisco.wf.reasoncode.ReasonCodeCache;
import com.cisco.wf.subsystems.rmcm.ResourceState;
import com.google.common.base.Optional;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ResourceIAQStatsClient implements Serializable, IAQStatsClient {

    /**
     * Fixes the version of the Java-serialized form; changing it makes instances serialized
     * earlier fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 3631616825215980815L;

    @Expose
    protected String resourceId = null;

    @Expose
    protected String resourceName = null;

    protected int resourceState = -1;

    @Expose
    protected long timeChangedStateMillis;

    /**
     * This -1 and the -1 values on the counters and durations down to longestHoldDuration never
     * reach a built object. The no-argument constructor and the narrowest constructor, which the
     * others delegate to, both assign every one of them.
     */
    protected long durationInStateMillis = -1L;

    @Expose
    protected long nHandledContacts = -1L;

    @Expose
    protected long nPresentedContacts = -1L;

    @Expose
    protected long avgTalkDuration = -1L;

    @Expose
    protected long longestTalkDuration = -1L;

    @Expose
    protected long avgHoldDuration = -1L;

    @Expose
    protected long longestHoldDuration = -1L;

    /**
     * getAvgHandleDuration does not return this field; it sums the hold, talk and work averages
     * instead.
     */
    protected long avgHandleDuration;

    @Expose
    protected long avgWorkDuration;

    @Expose
    protected long totalTalkTime;

    @Expose
    protected long totalHoldTime;

    @Expose
    protected long maxReadyTime;

    @Expose
    protected long avgReadyTime;

    @Expose
    protected long totalReadyTime;

    @Expose
    protected long maxNotReadyTime;

    @Expose
    protected long avgNotReadyTime;

    @Expose
    protected long totalNotReadyTime;

    @Expose
    protected long maxWorkTime;

    @Expose
    protected long totalWorkTime;

    @Expose
    protected long logonDuration;

    protected long totalReservedTime;

    protected long otherTime;

    @Expose
    protected long avgSpeedOfAnswer;

    /**
     * Together with strResourceState, this is the key for the label lookup in
     * findAndSetReasonLabel. The JSON carries the resolved text in rsrcCurrentStateReason rather
     * than this number.
     */
    protected int rsrcCurrentStateReasonCode = 0;

    /**
     * Only the widest constructor fills this. Objects from the other constructors keep null here,
     * which hasSameStats orders before any label.
     */
    @Expose
    protected String rsrcCurrentStateReason;

    protected long nOutboundOfferedContacts = 0;

    /**
     * None of the three active outbound counters has a constructor parameter or a setter, so every
     * instance built through these constructors holds 0 in them.
     */
    protected long nOutboundActiveOfferedContacts = 0;

    protected long nOutboundTimedOutContacts = 0;

    protected long nOutboundVoiceContacts = 0;

    protected long nOutboundAcceptedContacts = 0;

    protected long nOutboundActiveVoiceContacts = 0;

    protected long nOutboundActiveAcceptedContacts = 0;

    protected long nOutboundRejectedContacts = 0;

    protected long nOutboundClosedContacts = 0;

    @Expose
    protected long avgOutboundTalkDuration = 0;

    /**
     * Every constructor starts this at 0; among the methods in this class, only
     * setActiveOutboundTalkDuration changes it afterwards.
     */
    @Expose
    protected long activeOutboundTalkDuration = 0;

    @Expose
    protected long avgOutboundHoldDuration = 0;

    @Expose
    protected long activeOutboundHoldDuration = 0;

    @Expose
    protected long longestOutboundTalkDuration = 0;

    @Expose
    protected long longestOutboundHoldDuration = 0;

    @Expose
    protected long totalOutboundTalkTime;

    @Expose
    protected long totalOutboundHoldTime;

    @Expose
    protected long avgOutboundWorkTime;

    @Expose
    protected long maxOutboundWorkTime;

    @Expose
    protected long totalOutboundWorkTime;

    @Expose
    protected long avgOutboundTalkWindow1;

    @Expose
    protected long avgOutboundHoldWindow1;

    @Expose
    protected long avgOutboundTalkWindow2;

    @Expose
    protected long avgOutboundHoldWindow2;

    /**
     * No parameter constructor assigns this field, so it stays -1 unless the no-argument
     * constructor sets it to 0.
     */
    protected long nOutboundHandledContacts = -1L;

    @Expose
    protected long avgTalkingWindow1;

    @Expose
    protected long avgHoldWindow1;

    @Expose
    protected long avgTalkingWindow2;

    @Expose
    protected long avgHoldWindow2;

    /**
     * The no-argument constructor derives this from ResourceState id 1, and the narrowest
     * constructor leaves it null. The two wider constructors take it as an argument without
     * checking it against resourceState.
     */
    @Expose
    protected String strResourceState;

    /**
     * Only the widest constructor sets this; otherwise it is null, which hasSameStats orders
     * first.
     */
    @Expose
    protected String resourceBusySubState;

    /**
     * Initialize the instance variables to the built-in default values.
     */
    public ResourceIAQStatsClient() {

        // Fields not listed below, such as timeChangedStateMillis and the windowed averages, keep
        // Java's default of 0.
        this.resourceId = null;
        this.resourceName = null;
        // The numeric state and the text taken from ResourceState.getById(1) both use id 1, so
        // change them together or the two will disagree.
        this.resourceState = 1;
        this.strResourceState =
                ResourceState.getById(1)
                        .getRsrcState();
        this.resourceBusySubState = null;

        // These assignments replace the -1 initializers, so a default instance reports zeros
        // instead of the -1 values.
        this.durationInStateMillis = 0L;
        this.nHandledContacts = 0L;
        this.nOutboundHandledContacts = 0L;
        this.nPresentedContacts = 0L;
        this.avgTalkDuration = 0L;
        this.avgHoldDuration = 0L;
        this.avgHandleDuration = 0L;
        this.avgWorkDuration = 0L;
        this.avgReadyTime = 0L;
        this.avgNotReadyTime = 0L;
        this.longestTalkDuration = 0L;
        this.longestHoldDuration = 0L;
        this.maxNotReadyTime = 0L;
        this.maxReadyTime = 0L;
        this.maxWorkTime = 0L;
        this.totalNotReadyTime = 0L;
        this.totalReadyTime = 0L;
        this.totalReservedTime = 0L;
        this.totalWorkTime = 0L;
        this.totalTalkTime = 0L;
        this.totalHoldTime = 0L;
        this.otherTime = 0L;
        this.logonDuration = 0L;
        this.avgSpeedOfAnswer = 0L;

        this.rsrcCurrentStateReasonCode = 0;

        this.nOutboundTimedOutContacts = 0L;
        this.nOutboundOfferedContacts = 0L;
        this.nOutboundAcceptedContacts = 0L;
        this.nOutboundVoiceContacts = 0L;
        this.nOutboundRejectedContacts = 0L;
        this.nOutboundClosedContacts = 0L;
        this.avgOutboundTalkDuration = 0L;
        this.activeOutboundTalkDuration = 0L;
        this.avgOutboundHoldDuration = 0L;
        this.activeOutboundHoldDuration = 0L;
        this.longestOutboundTalkDuration = 0L;
        this.longestOutboundHoldDuration = 0L;
        this.nOutboundActiveOfferedContacts = 0L;
        this.nOutboundActiveAcceptedContacts = 0L;
        this.nOutboundActiveVoiceContacts = 0L;

        this.totalOutboundTalkTime = 0L;
        this.totalOutboundHoldTime = 0L;
        this.avgOutboundWorkTime = 0L;
        this.maxOutboundWorkTime = 0L;
        this.totalOutboundWorkTime = 0L;

        this.avgOutboundTalkWindow1 = 0L;
        this.avgOutboundHoldWindow1 = 0L;
        this.avgOutboundTalkWindow2 = 0L;
        this.avgOutboundHoldWindow2 = 0L;

        // No label lookup runs here, so the reason stays null, whereas the widest constructor
        // produces at least an empty string.
        this.rsrcCurrentStateReason = null;
    }

    /**
     * Parameter constructor
     */
    public ResourceIAQStatsClient(String resourceId, String resourceName,
            int resourceState, long timeChangedStateMillis, long durationInStateMillis,
            long nHandledContacts, long nPresentedContacts, long avgTalkDuration,
            long longestTalkDuration, long avgHoldDuration, long longestHoldDuration,
            long nOutboundTimedOutContacts, long nOutboundOfferedContacts,
            long nOutboundAcceptedContacts, long nOutboundRejectedContacts,
            long nOutboundClosedContacts, long nOutboundVoiceContacts,
            long avgOutboundTalkDuration, long avgOutboundHoldDuration,
            long longestOutboundTalkDuration, long longestOutboundHoldDuration) {

        // Arguments are stored as given, with no range or null checks. Callers must follow the
        // declared parameter order, in which nOutboundVoiceContacts comes after
        // nOutboundClosedContacts even though it is assigned before it below. Fields outside this
        // list, including strResourceState, the totals and the windowed averages, keep their
        // initializer values: 0, null, or -1 for nOutboundHandledContacts.
        this.resourceId = resourceId;
        this.resourceName = resourceName;
        this.resourceState = resourceState;
        this.timeChangedStateMillis = timeChangedStateMillis;
        this.durationInStateMillis = durationInStateMillis;
        this.nHandledContacts = nHandledContacts;
        this.nPresentedContacts = nPresentedContacts;
        this.avgTalkDuration = avgTalkDuration;
        this.longestTalkDuration = longestTalkDuration;
        this.avgHoldDuration = avgHoldDuration;
        this.longestHoldDuration = longestHoldDuration;
        this.nOutboundTimedOutContacts = nOutboundTimedOutContacts;
        this.nOutboundOfferedContacts = nOutboundOfferedContacts;
        this.nOutboundAcceptedContacts = nOutboundAcceptedContacts;
        this.nOutboundVoiceContacts = nOutboundVoiceContacts;
        this.nOutboundRejectedContacts = nOutboundRejectedContacts;
        this.nOutboundClosedContacts = nOutboundClosedContacts;
        this.avgOutboundTalkDuration = avgOutboundTalkDuration;
        this.avgOutboundHoldDuration = avgOutboundHoldDuration;
        this.longestOutboundTalkDuration = longestOutboundTalkDuration;
        this.longestOutboundHoldDuration = longestOutboundHoldDuration;

        // The active outbound figures always start at 0. Of them, only the talk and hold durations
        // can change later, through their setters.
        this.nOutboundActiveOfferedContacts = 0L;
        this.nOutboundActiveAcceptedContacts = 0L;
        this.nOutboundActiveVoiceContacts = 0L;
        this.activeOutboundTalkDuration = 0L;
        this.activeOutboundHoldDuration = 0L;
    }

    /**
     * Delegates to the narrowest constructor, then adds the state text, totals, ready and
     * not-ready figures, the reason code and the inbound windowed averages. In the parameters,
     * avgWorkDuration comes before totalTalkTime, and the windows run talk 1, talk 2, hold 1, hold
     * 2. The reason label is not resolved here, so rsrcCurrentStateReason and resourceBusySubState
     * stay null, while the outbound totals and outbound windows stay 0.
     */
    public ResourceIAQStatsClient(String resourceId, String resourceName,
            int resourceState, String strResourceState, long timeChangedStateMillis,
            long durationInStateMillis, long nHandledContacts, long nPresentedContacts,
            long avgTalkDuration, long longestTalkDuration, long avgHoldDuration,
            long longestHoldDuration, long avgWorkDuration, long totalTalkTime,
            long totalHoldTime, long maxReadyTime, long avgReadyTime,
            long totalReadyTime, long maxNotReadyTime, long avgNotReadyTime,
            long totalNotReadyTime, long maxWorkTime, long totalWorkTime,
            long otherTime, long logonDuration, long avgSpeedOfAnswer, int reasonCode,
            long avgTalkingWindow1, long avgTalkingWindow2, long avgHoldWindow1,
            long avgHoldWindow2, long nOutboundTimedOutContacts,
            long nOutboundOfferedContacts, long nOutboundAcceptedContacts,
            long nOutboundRejectedContacts, long nOutboundClosedContacts,
            long nOutboundVoiceContacts, long avgOutboundTalkDuration,
            long avgOutboundHoldDuration, long longestOutboundTalkDuration,
            long longestOutboundHoldDuration) {
        this(resourceId, resourceName, resourceState, timeChangedStateMillis, durationInStateMillis,
                nHandledContacts, nPresentedContacts, avgTalkDuration,
                longestTalkDuration, avgHoldDuration, longestHoldDuration,
                nOutboundTimedOutContacts, nOutboundOfferedContacts,
                nOutboundAcceptedContacts, nOutboundRejectedContacts,
                nOutboundClosedContacts, nOutboundVoiceContacts, avgOutboundTalkDuration,
                avgOutboundHoldDuration, longestOutboundTalkDuration,
                longestOutboundHoldDuration);

        this.strResourceState = strResourceState;
        this.totalTalkTime = totalTalkTime;
        this.totalHoldTime = totalHoldTime;
        this.maxReadyTime = maxReadyTime;
        this.avgReadyTime = avgReadyTime;
        this.totalReadyTime = totalReadyTime;
        this.maxNotReadyTime = maxNotReadyTime;
        this.avgNotReadyTime = avgNotReadyTime;
        this.totalNotReadyTime = totalNotReadyTime;
        this.maxWorkTime = maxWorkTime;
        this.avgWorkDuration = avgWorkDuration;
        this.totalWorkTime = totalWorkTime;
        this.otherTime = otherTime;
        this.logonDuration = logonDuration;
        this.avgSpeedOfAnswer = avgSpeedOfAnswer;
        this.rsrcCurrentStateReasonCode = reasonCode;

        this.avgTalkingWindow1 = avgTalkingWindow1;
        this.avgTalkingWindow2 = avgTalkingWindow2;
        this.avgHoldWindow1 = avgHoldWindow1;
        this.avgHoldWindow2 = avgHoldWindow2;
    }

    /**
     * Delegates to the middle constructor, then adds the outbound totals, the outbound windows and
     * the busy substate, and resolves the reason label last. The outbound windows are ordered talk
     * 1, talk 2, hold 1, hold 2, which differs from the order of the assignments below.
     */
    public ResourceIAQStatsClient(String resourceId, String resourceName,
            int resourceState, String strResourceState, long timeChangedStateMillis,
            long durationInStateMillis, long nHandledContacts, long nPresentedContacts,
            long avgTalkDuration, long longestTalkDuration, long avgHoldDuration,
            long longestHoldDuration, long avgWorkDuration, long totalTalkTime,
            long totalHoldTime, long maxReadyTime, long avgReadyTime,
            long totalReadyTime, long maxNotReadyTime, long avgNotReadyTime,
            long totalNotReadyTime, long maxWorkTime, long totalWorkTime,
            long otherTime, long logonDuration, long avgSpeedOfAnswer, int reasonCode,
            long avgTalkingWindow1, long avgTalkingWindow2, long avgHoldWindow1,
            long avgHoldWindow2, long avgOutboundTalkWindow1,
            long avgOutboundTalkWindow2, long avgOutboundHoldWindow1,
            long avgOutboundHoldWindow2, long nOutboundTimedOutContacts,
            long nOutboundOfferedContacts, long nOutboundAcceptedContacts,
            long nOutboundRejectedContacts, long nOutboundClosedContacts,
            long nOutboundVoiceContacts, long avgOutboundTalkDuration,
            long avgOutboundHoldDuration, long longestOutboundTalkDuration,
            long longestOutboundHoldDuration, long totalOutboundTalkTime,
            long totalOutboundHoldTime, long avgOutboundWorkTime,
            long maxOutboundWorkTime, long totalOutboundWorkTime,
            String resourceBusySubState) {
        this(resourceId, resourceName, resourceState, strResourceState, timeChangedStateMillis,
                durationInStateMillis, nHandledContacts, nPresentedContacts, avgTalkDuration,
                longestTalkDuration, avgHoldDuration, longestHoldDuration,
                avgWorkDuration, totalTalkTime, totalHoldTime, maxReadyTime, avgReadyTime,
                totalReadyTime, maxNotReadyTime, avgNotReadyTime, totalNotReadyTime,
                maxWorkTime, totalWorkTime, otherTime, logonDuration, avgSpeedOfAnswer,
                reasonCode, avgTalkingWindow1, avgTalkingWindow2, avgHoldWindow1,
                avgHoldWindow2, nOutboundTimedOutContacts, nOutboundOfferedContacts,
                nOutboundAcceptedContacts, nOutboundRejectedContacts,
                nOutboundClosedContacts, nOutboundVoiceContacts, avgOutboundTalkDuration,
                avgOutboundHoldDuration, longestOutboundTalkDuration,
                longestOutboundHoldDuration);
        this.totalOutboundTalkTime = totalOutboundTalkTime;
        this.totalOutboundHoldTime = totalOutboundHoldTime;
        this.avgOutboundWorkTime = avgOutboundWorkTime;
        this.maxOutboundWorkTime = maxOutboundWorkTime;
        this.totalOutboundWorkTime = totalOutboundWorkTime;
        this.resourceBusySubState = resourceBusySubState;

        this.avgOutboundTalkWindow1 = avgOutboundTalkWindow1;
        this.avgOutboundTalkWindow2 = avgOutboundTalkWindow2;
        this.avgOutboundHoldWindow1 = avgOutboundHoldWindow1;
        this.avgOutboundHoldWindow2 = avgOutboundHoldWindow2;

        // This call must come after the delegated constructor, because that constructor sets
        // strResourceState and rsrcCurrentStateReasonCode, the two values the lookup reads.
        // Changing either field later does not refresh the label.
        findAndSetReasonLabel();
    }

    public long getAvgNotReadyTime() {
        return this.avgNotReadyTime;
    }

    public long getAvgReadyTime() {
        return this.avgReadyTime;
    }

    public long getAvgTalkingWindow1() {
        return this.avgTalkingWindow1;
    }

    public long getAvgHoldWindow1() {
        return this.avgHoldWindow1;
    }

    public long getAvgTalkingWindow2() {
        return this.avgTalkingWindow2;
    }

    public long getAvgHoldWindow2() {
        return this.avgHoldWindow2;
    }

    public long getAvgOutboundTalkWindow1() {
        return this.avgOutboundTalkWindow1;
    }

    public long getAvgOutboundHoldWindow1() {
        return this.avgOutboundHoldWindow1;
    }

    public long getAvgOutboundTalkWindow2() {
        return this.avgOutboundTalkWindow2;
    }

    public long getAvgOutboundHoldWindow2() {
        return this.avgOutboundHoldWindow2;
    }

    public String getResourceId() {

        return this.resourceId;
    }

    public String getResourceName() {

        return this.resourceName;
    }

    public int getResourceState() {

        return this.resourceState;
    }

    /**
     * This is the last time the state changed.
     * 
     * @return Time the resource last changed state.
     */
    public long getTimeChangedState() {

        return this.timeChangedStateMillis;
    }

    /**
     * This is how long the resource has been in the current state.
     * 
     * @return Duration of the resource current state.
     */
    public long getDurationInState() {

        // Returns the figure passed at construction; it is not recomputed from
        // timeChangedStateMillis and the current time.
        return this.durationInStateMillis;
    }

    public long getNumHandledContacts() {

        return this.nHandledContacts;
    }

    public long getOutboundNumHandledContacts() {

        // Returns -1 for any object built by a parameter constructor, and 0 for one built by the
        // no-argument constructor.
        return this.nOutboundHandledContacts;
    }

    public long getNumPresentedContacts() {

        return this.nPresentedContacts;
    }

    public long getNumOutboundActiveVoiceContacts() {

        return this.nOutboundActiveVoiceContacts;
    }

    public long getAvgTalkDuration() {

        return this.avgTalkDuration;
    }

    public long getLongestTalkDuration() {

        return this.longestTalkDuration;
    }

    public long getAvgHoldDuration() {

        return this.avgHoldDuration;
    }

    public long getLongestHoldDuration() {

        return this.longestHoldDuration;
    }

    public long getAvgHandleDuration() {

        // Computed on each call, not read from avgHandleDuration. For example, hold 20, talk 100
        // and work 30 give 150. Instances from the narrowest constructor have avgWorkDuration 0,
        // so for them the result is talk plus hold.
        return this.avgHoldDuration + this.avgTalkDuration + this.avgWorkDuration;
    }

    public long getAvgWorkDuration() {

        return this.avgWorkDuration;
    }

    public long getNumOutboundTimedOutContacts() {

        return this.nOutboundTimedOutContacts;
    }

    public long getNumOutboundAcceptedContacts() {

        return this.nOutboundAcceptedContacts;
    }

    public long getNumOutboundVoiceContacts() {

        return this.nOutboundVoiceContacts;
    }

    public long getNumOutboundRejectedContacts() {

        return this.nOutboundRejectedContacts;
    }

    public long getNumOutboundClosedContacts() {

        return this.nOutboundClosedContacts;
    }

    public long getNumOutboundOfferedContacts() {

        return this.nOutboundOfferedContacts;
    }

    public long getActiveOutboundTalkDuration() {

        return this.activeOutboundTalkDuration;
    }

    /**
     * No validation is done here. hasSameStats does not compare the active durations, so changing
     * them does not make two snapshots count as different.
     */
    public void setActiveOutboundTalkDuration(long talkDuration) {
        this.activeOutboundTalkDuration = talkDuration;
    }

    public long getAvgOutboundTalkDuration() {

        return this.avgOutboundTalkDuration;
    }

    public long getLongestOutboundTalkDuration() {

        return this.longestOutboundTalkDuration;
    }

    public long getAvgOutboundHoldDuration() {

        return this.avgOutboundHoldDuration;
    }

    public long getActiveOutboundHoldDuration() {

        return this.activeOutboundHoldDuration;
    }

    public void setActiveOutboundHoldDuration(long holdDuration) {
        this.activeOutboundHoldDuration = holdDuration;
    }

    public long getLongestOutboundHoldDuration() {

        return this.longestOutboundHoldDuration;
    }

    public long getTotalTalkTime() {

        return this.totalTalkTime;
    }

    public long getMaxReadyTime() {

        return this.maxReadyTime;
    }

    public long getTotalReadyTime() {

        return this.totalReadyTime;
    }

    public long getMaxNotReadyTime() {

        return this.maxNotReadyTime;
    }

    public long getTotalNotReadyTime() {

        return this.totalNotReadyTime;
    }

    public long getMaxWorkTime() {

        return this.maxWorkTime;
    }

    public long getTotalWorkTime() {

        return this.totalWorkTime;
    }

    public long getLogonDuration() {

        return this.logonDuration;
    }

    public long getTotalReservedTime() {

        // No constructor takes this value, so it is 0 for every instance built here.
        return this.totalReservedTime;
    }

    public long getAvgSpeedOfAnswer() {

        return this.avgSpeedOfAnswer;
    }

    public long getTotalHoldTime() {

        return this.totalHoldTime;
    }

    public int getRsrcCurrentStateReasonCode() {

        return this.rsrcCurrentStateReasonCode;
    }

    public long getTotalOutboundTalkTime() {

        return this.totalOutboundTalkTime;
    }

    public long getTotalOutboundHoldTime() {

        return this.totalOutboundHoldTime;
    }

    public long getAvgOutboundWorkTime() {

        return this.avgOutboundWorkTime;
    }

    public long getMaxOutboundWorkTime() {

        return this.maxOutboundWorkTime;
    }

    public long getTotalOutboundWorkTime() {

        return this.totalOutboundWorkTime;
    }

    public String getRsrcCurrentStateReason() {
        // Null unless the object came from the widest constructor; an empty string when the
        // resolved label is "0".
        return rsrcCurrentStateReason;
    }

    // Looks up the label for the current reason code; a code of 0 yields an empty label.
    private void findAndSetReasonLabel() {
        // The lookup passes both the state text and the reason code as a decimal string. A null
        // strResourceState is passed through unchanged, and Guava's Optional is absent when
        // nothing is cached for that pair.
        Optional<String> reasonLabel = ReasonCodeCache.INSTANCE.fetchLabelFromCache(
                strResourceState, String.valueOf(rsrcCurrentStateReasonCode));
        // On a cache miss, the number itself becomes the label; for example, code 5 with no cached
        // entry gives "5".
        this.rsrcCurrentStateReason = reasonLabel.isPresent() ? reasonLabel.get()
                : String.valueOf(rsrcCurrentStateReasonCode);

        // The check runs on the result of either branch, so a cached label that is literally "0"
        // is blanked as well.
        if ("0".equals(this.rsrcCurrentStateReason)) {
            this.rsrcCurrentStateReason = "";
        }
    }

    /**
     * Returns true only when the other object is a ResourceIAQStatsClient that matches on id,
     * name, state, contact counts, reason, state text, busy substate, and the average, longest and
     * maximum figures. Time in state, logon duration, totals, windowed averages, outbound
     * counters, outbound totals and active outbound durations are not compared, so snapshots that
     * differ only in these count as the same.
     */
    @Override
    public <T extends IAQStatsClient> boolean hasSameStats(T that) {
        // Any other IAQStatsClient implementation counts as different, even if its values match.
        if (that == null || !(that instanceof ResourceIAQStatsClient)) {
            return false;
        }
        if (that == this) {
            return true;
        }
        ResourceIAQStatsClient thatRAQStatsClient = (ResourceIAQStatsClient) that;
        // ComparisonChain stops comparing after the first pair that differs, so the order of the
        // compare calls affects only cost, not the true or false answer. nullsFirst lets null ids,
        // names, reasons, state text and busy substate be compared without a NullPointerException,
        // and two nulls count as equal.
        int iRet = ComparisonChain.start()
                .compare(this.getResourceId(), thatRAQStatsClient.getResourceId(),
                        Ordering.natural().nullsFirst())
                .compare(this.getResourceName(), thatRAQStatsClient.getResourceName(),
                        Ordering.natural().nullsFirst())
                .compare(this.getResourceState(),
                        thatRAQStatsClient.getResourceState())
                .compare(this.getNumHandledContacts(),
                        thatRAQStatsClient.getNumHandledContacts())
                .compare(this.getNumPresentedContacts(),
                        thatRAQStatsClient.getNumPresentedContacts())
                .compare(this.getRsrcCurrentStateReason(),
                        thatRAQStatsClient.getRsrcCurrentStateReason(),
                        Ordering.natural().nullsFirst())
                .compare(this.strResourceState, thatRAQStatsClient.strResourceState,
                        Ordering.natural().nullsFirst())
                .compare(this.resourceBusySubState, thatRAQStatsClient.resourceBusySubState,
                        Ordering.natural().nullsFirst())
                .compare(this.getAvgTalkDuration(), thatRAQStatsClient.getAvgTalkDuration())
                .compare(this.getLongestTalkDuration(),
                        thatRAQStatsClient.getLongestTalkDuration())
                .compare(this.getAvgHoldDuration(), thatRAQStatsClient.getAvgHoldDuration())
                .compare(this.getLongestHoldDuration(),
                        thatRAQStatsClient.getLongestHoldDuration())
                .compare(this.getAvgWorkDuration(), thatRAQStatsClient.getAvgWorkDuration())
                .compare(this.getMaxReadyTime(), thatRAQStatsClient.getMaxReadyTime())
                .compare(this.getAvgReadyTime(), thatRAQStatsClient.getAvgReadyTime())
                .compare(this.getMaxNotReadyTime(),
                        thatRAQStatsClient.getMaxNotReadyTime())
                .compare(this.getAvgNotReadyTime(),
                        thatRAQStatsClient.getAvgNotReadyTime())
                .compare(this.getMaxWorkTime(), thatRAQStatsClient.getMaxWorkTime())
                .compare(this.getAvgSpeedOfAnswer(),
                        thatRAQStatsClient.getAvgSpeedOfAnswer())
                .compare(this.getAvgOutboundTalkDuration(),
                        thatRAQStatsClient.getAvgOutboundTalkDuration())
                .compare(this.getAvgOutboundHoldDuration(),
                        thatRAQStatsClient.getAvgOutboundHoldDuration())
                .compare(this.getLongestOutboundTalkDuration(),
                        thatRAQStatsClient.getLongestOutboundTalkDuration())
                .compare(this.getLongestOutboundHoldDuration(),
                        thatRAQStatsClient.getLongestOutboundHoldDuration())
                .compare(this.getAvgOutboundWorkTime(),
                        thatRAQStatsClient.getAvgOutboundWorkTime())
                .compare(this.getMaxOutboundWorkTime(),
                        thatRAQStatsClient.getMaxOutboundWorkTime()).result();
        // Only zero means every compared pair was equal; the sign of a non-zero result is ignored.
        return iRet == 0 ? true : false;
    }
}
