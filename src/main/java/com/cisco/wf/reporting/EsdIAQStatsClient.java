/*
 * Holds one snapshot of counters, durations, resource counts and alert thresholds for a single
 * esdId. The wider constructors delegate to narrower ones and then set only their extra fields, so
 * the agent add and remove counts and operation keep their defaults unless those constructors are
 * used. No constructor takes threshold values; they come in only through the setters after
 * construction. Fields marked @Expose are the ones Gson writes when it is built with
 * excludeFieldsWithoutExposeAnnotation. hasSameStats compares a chosen subset of fields to tell
 * whether two snapshots differ.
 */
package com.cisco.wf.reporting;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Getters for the resource and agent counts are synchronized on the instance, while the contact,
 * duration and threshold getters are not, so holding the monitor covers only the first group.
 */
public class EsdIAQStatsClient implements Serializable, IAQStatsClient {

    /**
     * Kept fixed so that instances serialized earlier can still be read after compatible changes;
     * changing it makes Java deserialization of those earlier forms fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -1263381501538963086L;
    /**
     * The full constructors set this equal to esdId, while the no-arg and (esdId, esdName)
     * constructors leave it 0, so id and esdId can hold different values on one object.
     */
    @Expose
    protected int id;
    /**
     * Only the constructor that takes an operation string assigns this; every other path leaves it
     * null, and hasSameStats never looks at it.
     */
    @Expose
    protected String operation;
    @Expose
    protected int esdId;
    @Expose
    protected String esdName;
    @Expose
    protected int nResourcesLoggedIn;
    @Expose
    protected long nTotalContacts;
    @Expose
    protected long nHandledContacts;
    @Expose
    protected long nAbandonedContacts;
    protected long nDequeuedContacts;
    protected long avgTalkDuration;
    @Expose
    protected long longestTalkDuration;
    protected long avgWaitDuration;
    @Expose
    protected long longestWaitDuration;
    protected long longestCurrentlyWaitingDuration;
    /**
     * Exposed to Gson, unlike the matching currently-waiting duration, so JSON readers get the
     * start time but not the duration.
     */
    @Expose
    protected long longestCurrentlyWaitingCallStartTime;
    @Expose
    protected int nAvailResources;
    @Expose
    protected int nInSessionResources;
    @Expose
    protected int nUnavailResources;
    /**
     * The default value is a ConcurrentHashMap, which rejects null keys and values; a map passed
     * to a full constructor may be of another Map type and keeps whatever rules that type has.
     */
    protected Map<Integer, Integer> nUnavailResReasonsMap;
    @Expose
    protected int nWorkResources;
    @Expose
    protected int nSelectedResources;
    @Expose
    protected int nAgentsAdded;
    @Expose
    protected int nAgentsRemoved;
    /**
     * Private, unlike most counters, so subclasses reach it only through getNumWaitingContacts and
     * cannot assign it directly.
     */
    @Expose
    private long nWaitingContacts;
    /**
     * No constructor sets any low or high threshold, so each one holds 0 or 0.0 until its setter
     * runs; the explicit = 0 on the two SLA fields gives the same value as the Java default.
     */
    @Expose
    private double nAverageHandlingTimeLowThreshold;
    @Expose
    private double nAverageWaitingTimeLowThreshold;
    @Expose
    private double nAverageWaitingTimeHighThreshold;
    @Expose
    private int nAbandonedCallsLowThreshold;
    @Expose
    private int nAbandonedCallsHighThreshold;
    @Expose
    private int nDequeuedCallsLowThreshold;
    @Expose
    private int nDequeuedCallsHighThreshold;
    @Expose
    protected double nSLAPercentageLowThreshold = 0;
    @Expose
    private double nAverageHandlingTimeHighThreshold;
    @Expose
    protected double nSLAPercentageHighThreshold = 0;

    /**
     * Threshold accessors use a Num prefix where the fields use n, and each one maps to exactly
     * one field.
     */
    public double getNumAverageHandlingTimeLowThreshold() {
        return nAverageHandlingTimeLowThreshold;
    }

    public double getNumAverageHandlingTimeHighThreshold() {
        return nAverageHandlingTimeHighThreshold;
    }

    public double getNumAverageWaitingTimeLowThreshold() {
        return nAverageWaitingTimeLowThreshold;
    }

    public double getNumAverageWaitingTimeHighThreshold() {
        return nAverageWaitingTimeHighThreshold;
    }

    public int getNumAbandonedCallsLowThreshold() {
        return nAbandonedCallsLowThreshold;
    }

    public int getNumAbandonedCallsHighThreshold() {
        return nAbandonedCallsHighThreshold;
    }

    public int getNumDequeuedCallsLowThreshold() {
        return nDequeuedCallsLowThreshold;
    }

    public int getNumDequeuedCallsHighThreshold() {
        return nDequeuedCallsHighThreshold;
    }

    public double getNumSLAPercentageLowThreshold() {
        return nSLAPercentageLowThreshold;
    }

    public double getNumSLAPercentageHighThreshold() {
        return nSLAPercentageHighThreshold;
    }

    /**
     * The setters store the value as given, with no range check and no check against the paired
     * threshold, so a low value above its high value is accepted.
     */
    public void setNumAverageHandlingTimeLowThreshold(
            double nAverageHandlingTimeLowThreshold) {
        this.nAverageHandlingTimeLowThreshold = nAverageHandlingTimeLowThreshold;
    }

    public void setNumAverageHandlingTimeHighThreshold(
            double nAverageHandlingTimeHighThreshold) {
        this.nAverageHandlingTimeHighThreshold = nAverageHandlingTimeHighThreshold;
    }

    public void setNumAverageWaitingTimeLowThreshold(
            double nAverageWaitingTimeLowThreshold) {
        this.nAverageWaitingTimeLowThreshold = nAverageWaitingTimeLowThreshold;
    }

    public void setNumAverageWaitingTimeHighThreshold(
            double nAverageWaitingTimeHighThreshold) {
        this.nAverageWaitingTimeHighThreshold = nAverageWaitingTimeHighThreshold;
    }

    public void setNumAbandonedCallsLowThreshold(
            int nAbandonedCallsLowThreshold) {
        this.nAbandonedCallsLowThreshold = nAbandonedCallsLowThreshold;
    }

    public void setNumAbandonedCallsHighThreshold(
            int nAbandonedCallsHighThreshold) {
        this.nAbandonedCallsHighThreshold = nAbandonedCallsHighThreshold;
    }

    public void setNumDequeuedCallsLowThreshold(int nDequeuedCallsLowThreshold) {
        this.nDequeuedCallsLowThreshold = nDequeuedCallsLowThreshold;
    }

    public void setNumDequeuedCallsHighThreshold(
            int nDequeuedCallsHighThreshold) {
        this.nDequeuedCallsHighThreshold = nDequeuedCallsHighThreshold;
    }

    public void setNumSLAPercentageLowThreshold(double nSLAPercentageLowThreshold) {
        this.nSLAPercentageLowThreshold = nSLAPercentageLowThreshold;
    }

    public void setNumSLAPercentageHighThreshold(
            double nSLAPercentageHighThreshold) {
        this.nSLAPercentageHighThreshold = nSLAPercentageHighThreshold;
    }

    /**
     * Sets every counter to zero and gives the reason map an empty ConcurrentHashMap, so
     * getNumUnavailResReasonMap can copy it right away; the threshold fields are not touched and
     * stay at their defaults.
     */
    public EsdIAQStatsClient() {
        this.esdId = 0;
        this.id = 0;
        this.operation = null;
        this.esdName = null;
        this.nResourcesLoggedIn = 0;
        this.nTotalContacts = 0;
        this.nHandledContacts = 0;
        this.nAbandonedContacts = 0;
        this.nDequeuedContacts = 0;
        this.avgTalkDuration = 0;
        this.longestTalkDuration = 0;
        this.avgWaitDuration = 0;
        this.longestWaitDuration = 0;
        this.longestCurrentlyWaitingDuration = 0;
        this.longestCurrentlyWaitingCallStartTime = 0;
        this.nAvailResources = 0;
        this.nInSessionResources = 0;
        this.nUnavailResources = 0;
        this.nUnavailResReasonsMap = new ConcurrentHashMap<Integer, Integer>();
        this.nWorkResources = 0;
        this.nSelectedResources = 0;
        this.nAgentsAdded = 0;
        this.nAgentsRemoved = 0;
        this.nWaitingContacts = 0;
    }

    /**
     * Base of the constructor chain: it copies each argument and sets id to esdId, and it leaves
     * nAgentsAdded and nAgentsRemoved at 0 and operation at null, since it takes none of them.
     */
    public EsdIAQStatsClient(int esdId, String esdName, int nResourcesLoggedIn,
            long nTotalContacts, long nHandledContacts,
            long nAbandonedContacts, long nDequeuedContacts,
            long avgTalkDuration, long longestTalkDuration,
            long avgWaitDuration, long longestWaitDuration,
            long longestCurrentlyWaitingDuration,
            long longestCurrentlyWaitingCallStartTime, int nAvailResources,
            int nInSessionResources, 
            int nUnavailResources, int nWorkResources,
            int nSelectedResources, long nWaitingContacts, Map<Integer, Integer> nUnavailResReasonsMap) {

        this.esdId = esdId;
        this.id = esdId;
        this.esdName = esdName;
        this.nResourcesLoggedIn = nResourcesLoggedIn;
        this.nTotalContacts = nTotalContacts;
        this.nHandledContacts = nHandledContacts;
        this.nAbandonedContacts = nAbandonedContacts;
        this.nDequeuedContacts = nDequeuedContacts;
        this.avgTalkDuration = avgTalkDuration;
        this.longestTalkDuration = longestTalkDuration;
        this.avgWaitDuration = avgWaitDuration;
        this.longestWaitDuration = longestWaitDuration;
        this.longestCurrentlyWaitingDuration = longestCurrentlyWaitingDuration;
        this.longestCurrentlyWaitingCallStartTime = longestCurrentlyWaitingCallStartTime;
        this.nAvailResources = nAvailResources;
        this.nInSessionResources = nInSessionResources;
        this.nUnavailResources = nUnavailResources;
        // The caller's map reference is kept, not copied, so later changes the caller makes to
        // that map show up here; a null argument is swapped for an empty map on the next line.
        this.nUnavailResReasonsMap = nUnavailResReasonsMap;
        if (this.nUnavailResReasonsMap == null)
            this.nUnavailResReasonsMap = new ConcurrentHashMap<Integer, Integer>();
        this.nWorkResources = nWorkResources;
        this.nSelectedResources = nSelectedResources;
        this.nWaitingContacts = nWaitingContacts;
    }
    
    /**
     * Adds the two agent counts on top of the base constructor; they are assigned only after
     * this(...) returns, because Java requires the delegating call to come first.
     */
    public EsdIAQStatsClient(int esdId, String esdName, int nResourcesLoggedIn,
            long nTotalContacts, long nHandledContacts,
            long nAbandonedContacts, long nDequeuedContacts,
            long avgTalkDuration, long longestTalkDuration,
            long avgWaitDuration, long longestWaitDuration,
            long longestCurrentlyWaitingDuration,
            long longestCurrentlyWaitingCallStartTime, int nAvailResources,
            int nInSessionResources,
            int nUnavailResources, int nWorkResources,
            int nSelectedResources, int nAgentsAdded, int nAgentsRemoved, long nWaitingContacts, Map<Integer, Integer> nUnavailResReasonsMap) {
        this(esdId, esdName, nResourcesLoggedIn, nTotalContacts, nHandledContacts, nAbandonedContacts,
                nDequeuedContacts, avgTalkDuration, longestTalkDuration, avgWaitDuration, longestWaitDuration,
                longestCurrentlyWaitingDuration, longestCurrentlyWaitingCallStartTime, nAvailResources,
                nInSessionResources, nUnavailResources, nWorkResources, nSelectedResources, nWaitingContacts, nUnavailResReasonsMap);
        this.nAgentsAdded = nAgentsAdded;
        this.nAgentsRemoved = nAgentsRemoved;
    }
    
    /**
     * Widest form: it delegates to the agent-count constructor and then sets operation, which no
     * other constructor assigns.
     */
    public EsdIAQStatsClient(String operation, int esdId, String esdName, int nResourcesLoggedIn,
            long nTotalContacts, long nHandledContacts,
            long nAbandonedContacts, long nDequeuedContacts,
            long avgTalkDuration, long longestTalkDuration,
            long avgWaitDuration, long longestWaitDuration,
            long longestCurrentlyWaitingDuration,
            long longestCurrentlyWaitingCallStartTime, int nAvailResources,
            int nInSessionResources, int nUnavailResources, int nWorkResources,
            int nSelectedResources, int nAgentsAdded, int nAgentsRemoved, long nWaitingContacts, Map<Integer, Integer> nUnavailResReasonsMap) {
        this(esdId, esdName, nResourcesLoggedIn, nTotalContacts, nHandledContacts, nAbandonedContacts,
                nDequeuedContacts, avgTalkDuration, longestTalkDuration, avgWaitDuration, longestWaitDuration,
                longestCurrentlyWaitingDuration, longestCurrentlyWaitingCallStartTime, nAvailResources,
                nInSessionResources, nUnavailResources, nWorkResources, nSelectedResources, nAgentsAdded, nAgentsRemoved,
                nWaitingContacts, nUnavailResReasonsMap);
        this.operation = operation;
    }

    /**
     * Starts from the zeroed defaults and fills in only esdId and esdName, so id stays 0, unlike
     * in the full constructors. Example: new EsdIAQStatsClient(7, name) gives esdId 7 and id 0.
     */
    public EsdIAQStatsClient(int esdId, String esdName) {
        this();
        this.esdId = esdId;
        this.esdName = esdName;
    }

    public int getEsdId() {
        return esdId;
    }

    public String getEsdName() {
        return esdName;
    }

    /**
     * Returns nResourcesLoggedIn; the getter name drops the LoggedIn part of the field name.
     */
    public int getNumResources() {
        return nResourcesLoggedIn;
    }

    public long getNumTotalContacts() {
        return nTotalContacts;
    }

    public long getNumHandledContacts() {
        return nHandledContacts;
    }

    public long getNumAbandonedContacts() {
        return nAbandonedContacts;
    }

    public long getNumDequeuedContacts() {
        return nDequeuedContacts;
    }

    public long getAvgTalkDuration() {
        return avgTalkDuration;
    }

    public long getLongestTalkDuration() {
        return longestTalkDuration;
    }

    public long getAvgWaitDuration() {
        return avgWaitDuration;
    }

    public long getLongestWaitDuration() {
        return longestWaitDuration;
    }

    public long getLongestCurrentlyWaitingDuration() {
        return longestCurrentlyWaitingDuration;
    }

    public long getLongestCurrentlyWaitingCallStartTime() {
        return longestCurrentlyWaitingCallStartTime;
    }

    /**
     * Locks on this instance; nothing in this class writes the field after construction, so the
     * lock only matters if a subclass changes the value under the same monitor.
     */
    public synchronized int getNumAvailResources() {
        return nAvailResources;
    }
    
    public synchronized int getNumAgentsAdded() {
        return nAgentsAdded;
    }
    
    public synchronized int getNumAgentsRemoved() {
        return nAgentsRemoved;
    }

    public synchronized int getNumInSessionResources() {
        return nInSessionResources;
    }

    public synchronized int getNumUnavailResources() {
        return nUnavailResources;
    }
    
    /**
     * Returns a new ConcurrentHashMap filled from the current map, so callers can change the
     * result without touching this object's map. The copy constructor throws NullPointerException
     * on a null source, and every constructor here installs a non-null map. It also throws if the
     * stored map holds null keys or values.
     */
    public synchronized Map<Integer, Integer> getNumUnavailResReasonMap() {
        return new ConcurrentHashMap<Integer, Integer>(this.nUnavailResReasonsMap);
    }
    
    public synchronized int getNumWorkResources() {
        return nWorkResources;
    }

    public synchronized int getNumSelectedResources() {
        return nSelectedResources;
    }

    /**
     * Not synchronized, unlike the resource getters above it, even though the field is read the
     * same way.
     */
    public long getNumWaitingContacts() {
        return nWaitingContacts;
    }

    @Override
    public String toString() {
        // StringBuffer locks on each append, which costs little here because the buffer stays
        // local. The output lists every field, including the reason map through its own toString
        // and all ten thresholds, in the order written below.
        StringBuffer esdIAQStatsClientBuffer = new StringBuffer(
                "EsdIAQStatsClient:[id=");

        esdIAQStatsClientBuffer.append(id).append(",operation=")
                .append(operation).append(",esdId=").append(esdId)
                .append(",esdName=").append(esdName)
                .append(",nResourcesLoggedIn=").append(nResourcesLoggedIn)
                .append(",nTotalContacts=").append(nTotalContacts)
                .append(",nHandledContacts=").append(nHandledContacts)
                .append(",nAbandonedContacts=").append(nAbandonedContacts)
                .append(",nDequeuedContacts=").append(nDequeuedContacts)
                .append(",avgTalkDuration=").append(avgTalkDuration)
                .append(",longestTalkDuration=").append(longestTalkDuration)
                .append(",avgWaitDuration=").append(avgWaitDuration)
                .append(",longestWaitDuration=").append(longestWaitDuration)
                .append(",longestCurrentlyWaitingDuration=")
                .append(longestCurrentlyWaitingDuration)
                .append(",longestCurrentlyWaitingCallStartTime=")
                .append(longestCurrentlyWaitingCallStartTime)
                .append(",nAvailResources=").append(nAvailResources)
                .append(",nInSessionResources=").append(nInSessionResources)
                .append(",nUnavailResources=").append(nUnavailResources)
                .append(",nAgentsAdded=").append(nAgentsAdded)
                .append(",nAgentsRemoved=").append(nAgentsRemoved)
                .append(",nUnavailResReasonMap=").append(nUnavailResReasonsMap)
                .append(",nWorkResources=").append(nWorkResources)
                .append(",nSelectedResources=").append(nSelectedResources)
                .append(",nWaitingContacts=").append(nWaitingContacts)
                .append(",nAverageHandlingTimeLowThreshold=").append(nAverageHandlingTimeLowThreshold)
                .append(",nAverageHandlingTimeHighThreshold=").append(nAverageHandlingTimeHighThreshold)
                .append(",nAverageWaitingTimeLowThreshold=").append(nAverageWaitingTimeLowThreshold)
                .append(",nAverageWaitingTimeHighThreshold=").append(nAverageWaitingTimeHighThreshold)
                .append(",nAbandonedCallsLowThreshold=").append(nAbandonedCallsLowThreshold)
                .append(",nAbandonedCallsHighThreshold=" + nAbandonedCallsHighThreshold)
                .append(",nDequeuedCallsLowThreshold=").append(nDequeuedCallsLowThreshold)
                .append(",nDequeuedCallsHighThreshold=").append(nDequeuedCallsHighThreshold)
                .append(",nSLAPercentageLowThreshold=").append(nSLAPercentageLowThreshold)
                .append(",nSLAPercentageHighThreshold=").append(nSLAPercentageHighThreshold)
                .append("]");

        return esdIAQStatsClientBuffer.toString();
    }

    /**
     * A null argument, or one that is not an EsdIAQStatsClient, gives false before any comparison.
     * The same reference gives true without walking the chain. Because T is bounded only by
     * IAQStatsClient, other implementations can be passed in but never compare equal.
     */
    @Override
    public <T extends IAQStatsClient> boolean hasSameStats(T obj) {
    	
    	boolean hasSameStats = true;
    	
    	if(obj == null || !(obj instanceof EsdIAQStatsClient))
    		return false;
    	
    	if(obj == this) {
    		return true;
    	}
    	    	
    	// The instanceof test above ensures this cast succeeds for every argument that reaches
    	// this line.
    	EsdIAQStatsClient other = (EsdIAQStatsClient)obj;
    	// ComparisonChain stops at the first non-zero comparison, and only a zero result counts as
    	// the same stats. The names are compared with nulls ordered first, so a null esdName is
    	// allowed on either side.
    	int comparisonResult = ComparisonChain.start()
    																							.compare(this.getEsdId(), other.getEsdId())
    																							.compare(this.getEsdName(), other.getEsdName(), Ordering.natural().nullsFirst())
    																							.compare(this.getNumResources(), other.getNumResources())
    																							.compare(this.getNumTotalContacts(), other.getNumTotalContacts())
    																							.compare(this.getNumHandledContacts(), other.getNumHandledContacts())
    																							.compare(this.getNumAbandonedContacts(), other.getNumAbandonedContacts())
    																							.compare(this.getNumAvailResources(), other.getNumAvailResources())
    																							.compare(this.getNumInSessionResources(), other.getNumInSessionResources())
    																							.compare(this.getNumUnavailResources(), other.getNumUnavailResources())
    																							.compare(this.getNumWorkResources(), other.getNumWorkResources())
    																							.compare(this.getNumSelectedResources(), other.getNumSelectedResources())
    																							.compare(this.getNumAgentsAdded(), other.getNumAgentsAdded())
    																							.compare(this.getNumAgentsRemoved(), other.getNumAgentsRemoved())
    																							.compare(this.getNumWaitingContacts(), other.getNumWaitingContacts())
    																							.compare(this.getLongestTalkDuration(), other.getLongestTalkDuration())
    																							.compare(this.getLongestWaitDuration(), other.getLongestWaitDuration())
    																							.compare(this.getNumAbandonedCallsLowThreshold(), other.getNumAbandonedCallsLowThreshold())
    																							.compare(this.getNumAbandonedCallsHighThreshold(), other.getNumAbandonedCallsHighThreshold())
    																							.compare(this.getNumDequeuedCallsLowThreshold(), other.getNumDequeuedCallsLowThreshold())
    																							.compare(this.getNumDequeuedCallsHighThreshold(), other.getNumDequeuedCallsHighThreshold())
    																							.result();
    	// Only the fields in the chain count. id, operation, nDequeuedContacts, both averages, the
    	// currently-waiting values, the reason map and every double threshold (handling time,
    	// waiting time, SLA) are left out. Example: two snapshots that match except for
    	// nTotalContacts 5 versus 7 give a non-zero result at that step, so the method returns
    	// false. Two that differ only in avgWaitDuration, 10 versus 90, give 0, so it returns
    	// true.
    	if (comparisonResult == 0)
    		hasSameStats = true;
    	else 
    		hasSameStats = false;

    	// Only this boolean reaches callers; the sign of the chain result, which would give an
    	// ordering, is dropped, so the method cannot be used for sorting.
    	return hasSameStats;
    }
}
