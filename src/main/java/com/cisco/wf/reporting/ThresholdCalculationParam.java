package com.cisco.wf.reporting;

/**
 * The parameters for the thresholds.
 *
 */
public class ThresholdCalculationParam {
    /**
     * Package-private fields, so code in this package may write them directly, bypassing the
     * methods. Counts are int and sums are long.
     */
    int highThresholdCount = 0;
    long highThresholdSum = 0;
    
    int lowThresholdCount = 0;
    long lowThresholdSum = 0;
    
    int highSLACount = 0;
    int lowSLACount = 0;
    
    /**
     * Gets the high threshold count.
     *
     * @return the high threshold count
     */
    public int getHighThresholdCount() {
        return highThresholdCount;
    }
    
    /**
     * Increment high threshold count.
     */
    public void incrementHighThresholdCount() {
        // Counts only ever increase; nothing here resets them.
        this.highThresholdCount++;
    }
    
    /**
     * Gets the high threshold sum.
     *
     * @return the high threshold sum
     */
    public long getHighThresholdSum() {
        return highThresholdSum;
    }
    
    /**
     * Sets the high threshold sum.
     *
     * @param highThresholdSum the new high threshold sum
     */
    public void setHighThresholdSum(long highThresholdSum) {
        // Replaces the sum rather than adding to it. Callers accumulate themselves, for example by
        // passing getHighThresholdSum() + value.
        this.highThresholdSum = highThresholdSum;
    }
    
    /**
     * Gets the low threshold count.
     *
     * @return the low threshold count
     */
    public int getLowThresholdCount() {
        return lowThresholdCount;
    }
    
    /**
     * Increment low threshold count.
     */
    public void incrementLowThresholdCount() {
        this.lowThresholdCount++;
    }
    
    /**
     * Gets the low threshold sum.
     *
     * @return the low threshold sum
     */
    public long getLowThresholdSum() {
        return lowThresholdSum;
    }
    
    /**
     * Sets the low threshold sum.
     *
     * @param lowThresholdSum the new low threshold sum
     */
    public void setLowThresholdSum(long lowThresholdSum) {
        // Replaces the sum, like setHighThresholdSum.
        this.lowThresholdSum = lowThresholdSum;
    }
    
    /**
     * Gets the high sla count.
     *
     * @return the high sla count
     */
    public int getHighSLACount() {
        return highSLACount;
    }
    
    /**
     * Increment high sla count.
     */
    public void incrementHighSLACount() {
        this.highSLACount++;
    }
    
    /**
     * Gets the low sla count.
     *
     * @return the low sla count
     */
    public int getLowSLACount() {
        return lowSLACount;
    }
    
    /**
     * Increment low sla count.
     */
    public void incrementLowSLACount() {
        this.lowSLACount++;
    }
    
    

}
