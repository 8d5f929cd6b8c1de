/*
 * Adjusts an outbound campaign's lines-per-port (LPP) value from periodic call measurements,
 * steering the abandon rate toward a target derived from the configured maximum. getOutput
 * accumulates each measurement and, once enough hits (voice plus abandoned calls) have built up,
 * pushes the totals into ten-bucket sliding windows, derives hit and abandon rates from the newest
 * four buckets and asks calculateLPPCorrection for a new LPP. From the fourth correction on, every
 * fourth one is a proportional abandon-rate correction toward the target, and those in between
 * only cut LPP when the abandon rate spikes above the maximum. initialize must run before the
 * first getOutput, and the windows, target and correction count persist across calls.
 */
package com.cisco.wf.subsystems.outbound.predictive.impl;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.outbound.SubsystemOutbound;
import com.cisco.wf.subsystems.outbound.predictive.base.Algorithm;
import com.cisco.wf.subsystems.outbound.predictive.base.CorrectionOutput;
import com.cisco.wf.subsystems.outbound.predictive.base.Measurements;
import com.cisco.wf.subsystems.outbound.predictive.base.Statistic;

import java.util.ArrayList;
import java.util.List;

public class BxbAlgorithm extends Algorithm implements BxbConstants, LogLevels {

    public BxbAlgorithm() {
        obLog = SubsystemOutbound.getLogObject();
    }

    private Log obLog = null;
    /**
     * Sliding windows of per-correction totals, oldest at index 0; initialize fills each with
     * BXB_INTEGRAL_QUEUE_SIZE zeros and addNewTotalCalls keeps that length by dropping one entry
     * for each one it adds.
     */
    private final List voiceCalls = new ArrayList(10);
    private final List attemptedCalls = new ArrayList(10);
    private final List abandonedCalls = new ArrayList(10);
    /**
     * Running totals since the last correction; they are cleared only after a correction fires, so
     * measurements that don't reach the hit threshold carry over into the next one.
     */
    private int totalVoiceCalls = 0;
    private int totalAttemptedCalls = 0;
    private int totalAbandonedCalls = 0;
    private int totalOutOfPortsCount = 0;
    private int iterationsPerCorrection = 0;
    /**
     * True until the first abandon-rate correction; while set, calculateLPPCorrection returns the
     * incoming LPP unchanged.
     */
    private boolean isFirstTime = false;
    /**
     * Cached copy of the configured abandon-rate maximum, compared in abandonRateMaxChanged to
     * decide when abandonRateTarget must be recomputed.
     */
    private double abandonRateMax = 0.0;
    private double abandonRateTarget = 0.0;
    private long iterations = 0L;
    /**
     * Number of corrections made; its remainder mod 4 chooses between an abandon-rate correction
     * and a spike check, and it also ends the startup boost.
     */
    private int numCorrections = 0;
    /**
     * Cleared on every correction pass in getOutput and set only when calculateLPPCorrection runs
     * an abandon-rate correction, so the output statistic reports just that pass; distinct from
     * the method of the same name, which tests numCorrections.
     */
    private boolean isAbandonRateCorrection = false;
    /**
     * LPP that spike and abandon-rate corrections scale from; calculateLPPCorrection overwrites it
     * first with the measured LPP and then with the clamped result.
     */
    private double last_AR_LPP = 0.0;
    /**
     * Permits one low-spike cut after each abandon-rate correction: set when that correction runs,
     * cleared once getLPPForARSpikes applies a low-spike cut.
     */
    private boolean isFirstLowSpikeCorrection = false;

    @Override
    public void initialize() {
        // Seeds each window with zeros so addNewTotalCalls can always drop index 0; on an empty
        // list, remove(0) would throw.
        for (int i = 0; i < BXB_INTEGRAL_QUEUE_SIZE; i++) {
            voiceCalls.add(0);
            abandonedCalls.add(0);
            attemptedCalls.add(0);
        }
        isFirstTime = true;
        abandonRateMax = 0.0;
        iterations = 0L;
        numCorrections = 0;
        resetCallCounters();
        if (obLog.isEnabled(DEBUG)){
            obLog.debug(DEBUG, "Predictive: BxbAlgorithm.initialize() done");
        }
    }

    @Override
    public void setLinesPerPort(float linesPerPort) {
        // Only seeds last_AR_LPP; the next correction replaces it with the LPP carried in the
        // measurement.
        last_AR_LPP = linesPerPort;
        if (obLog.isEnabled(DEBUG)){
            obLog.debug(DEBUG, "Predictive: BxbAlgorithm.setLinesPerPort() CampaignID="+params.getCampaignID()+", setLPP=" + linesPerPort);
        }
    }

    @Override
    public CorrectionOutput getOutput(Measurements measurement) {
        CorrectionOutput correctionOutput = new CorrectionOutput();
        // A null measurement returns a CorrectionOutput with nothing set and leaves the counters
        // and windows untouched.
        if (measurement == null){
            if (obLog.isEnabled(DEBUG)){
                obLog.debug(DEBUG, "Predictive: BxbAlgorithm.getOutput() Measurement is null hence no correction for CampaignID="+params.getCampaignID());
            }
            return correctionOutput;
        }
        if (obLog.isEnabled(XDEBUG5)){
            obLog.debug(XDEBUG5, "Predictive: BxbAlgorithm.getOutput() Measurement is:"+measurement+" for CampaignID="+params.getCampaignID());
        }
        // Accumulates across calls until a correction fires; totalOutOfPortsCount counts
        // measurements that hit the port limit, not calls.
        totalAttemptedCalls += measurement.getAttemptedCalls();
        totalVoiceCalls += measurement.getVoiceCalls();
        totalAbandonedCalls += measurement.getAbandonedCalls();
        totalOutOfPortsCount += measurement.hasMaxPortsReached() ? 1 : 0;
        iterationsPerCorrection++;
        if (obLog.isEnabled(XDEBUG5)){
            obLog.debug(XDEBUG5, "Predictive: BxbAlgorithm.getOutput() CampaignID :"+params.getCampaignID()+" totalAttemptedCalls :"+totalAttemptedCalls+", totalVoiceCalls :"+totalVoiceCalls+", totalAbandonedCalls :"+totalAbandonedCalls+", totalOutOfPortsCount :"+totalOutOfPortsCount+", iterationsPerCorrection :"+iterationsPerCorrection);
        }
        incrementIterations();
        Statistic outputStatistic = null;
        // A correction fires only once the hits since the last one exceed a quarter of the
        // correction pace, e.g. a pace of 100 needs at least 26 hits; otherwise the totals keep
        // growing and the output carries no LPP.
        int totalHits = totalVoiceCalls + totalAbandonedCalls;
        if (totalHits > params.getPredictiveCorrectionPace()/4) {
            isAbandonRateCorrection = false;
            // The new bucket is pushed before any rate is computed so the averages below include
            // it.
            addNewTotalCalls(totalVoiceCalls, totalAttemptedCalls, totalAbandonedCalls);
            // Hit rate over the newest HIT_BUCKETS buckets, e.g. 80 voice plus 4 abandoned over
            // 200 attempts gives 0.42.
            double hitRate = (getSumOfCalls(HIT_BUCKETS, voiceCalls) + getSumOfCalls(HIT_BUCKETS, abandonedCalls)) / getSumOfCalls(HIT_BUCKETS, attemptedCalls);
            // Recomputes the base target whenever the configured maximum differs from the cache,
            // e.g. on the first correction after initialize zeroed the cache, unless the
            // configured maximum is itself 0.0.
            if (abandonRateMaxChanged()) {
                setAbandonRateTarget(params.getAbandonRateMax());
            }
            double cumAbandonedRate = 0.0;
            // The cumulative rate is abandoned over all hits, e.g. 3 abandoned and 97 voice give
            // 0.03; the danger-zone adjustment runs after setAbandonRateTarget, so its target wins
            // for this pass.
            if (measurement.getCumVoiceCalls() > 0L) {
                cumAbandonedRate = (double) measurement.getCumAbandonedCalls() / (measurement.getCumVoiceCalls() + measurement.getCumAbandonedCalls());
                if (measurement.isApplyCumCorrections()){
                    adjustForDangerZone(cumAbandonedRate);
                }
            }
            double averageAbandonRate = calculateAbandonRate(HIT_BUCKETS);
            // Ports count as exhausted when more than OUT_OF_PORTS_THRESHOLD of the measurements
            // since the last correction reported max ports, e.g. 2 of 15 is 0.133.
            boolean outOfPorts = exceedsOutOfPortsThreshold(totalOutOfPortsCount, iterationsPerCorrection);
            if (outOfPorts && obLog.isEnabled(DEBUG)){
                obLog.debug(DEBUG, "Predictive: BxbAlgorithm.getOutput() CampaignID="+params.getCampaignID()+", Port threshold exceeded");
            }
            // The LPP carried in the measurement is the base, not the value from setLinesPerPort.
            double output = calculateLPPCorrection(hitRate, averageAbandonRate, measurement.getLinesPerPort(), outOfPorts);
            outputStatistic = new Statistic();
            outputStatistic.setMeasuredAbandonRate(averageAbandonRate);
            outputStatistic.setAttemptedCalls(totalAttemptedCalls);
            outputStatistic.setVoiceCalls(totalVoiceCalls);
            outputStatistic.setAbandonedCalls(totalAbandonedCalls);
            outputStatistic.setMeasuredHitRate(hitRate);
            if (isAbandonRateCorrection){
                outputStatistic.setMeasuredAbandonRateCorrection(true);
            }
            correctionOutput.setCorrectedLPP((float) output);
            correctionOutput.setHasLPPCorrection(true);
            correctionOutput.setOutputStatistic(outputStatistic);
            if (obLog.isEnabled(XDEBUG5)){
                obLog.debug(XDEBUG5, "Predictive: BxbAlgorithm.getOutput() outputStatistic is:"+outputStatistic+" for CampaignID="+params.getCampaignID());
            }
            // Totals are cleared only here, so the next bucket starts from zero after each
            // correction.
            resetCallCounters();
        }
        return correctionOutput;
    }

    private void resetCallCounters() {
        totalAttemptedCalls = 0;
        totalVoiceCalls = 0;
        totalAbandonedCalls = 0;
        totalOutOfPortsCount = 0;
        iterationsPerCorrection = 0;
    }

    private void incrementIterations() {
        iterations++;
    }

    /**
     * Shifts each window by one: drops the oldest bucket at index 0 and appends the newest,
     * keeping all three windows the same length and aligned by index.
     */
    private void addNewTotalCalls(int voiceCalls, int attemptedCalls, int abandonedCalls) {
        this.voiceCalls.remove(0);
        this.voiceCalls.add(voiceCalls);
        this.abandonedCalls.remove(0);
        this.abandonedCalls.add(abandonedCalls);
        this.attemptedCalls.remove(0);
        this.attemptedCalls.add(attemptedCalls);
    }

    private double getSumOfCalls(int depth, List callList) {
        double queueVoiceCallsTotal = 0.0;
        if (depth > BXB_INTEGRAL_QUEUE_SIZE) {
            depth = BXB_INTEGRAL_QUEUE_SIZE;
        }
        int size = callList.size();
        // Sums the newest depth entries from the end of the list; depth is capped at the queue
        // size, so on a ten-entry window depth 4 reads indexes 6 to 9.
        for (int index = size - depth; index < size; index++) {
            queueVoiceCallsTotal += (double) ((Integer) callList.get(index)).intValue();
        }
        return queueVoiceCallsTotal;
    }

    private boolean abandonRateMaxChanged() {
        return Double.compare(params.getAbandonRateMax(), abandonRateMax) != 0;
    }

    private void setAbandonRateTarget(double abandonRateMax) {
        // Negative maxima are clamped to 0; the target is a fixed fraction of the maximum, e.g.
        // 0.03 × 0.85 = 0.0255.
        if (abandonRateMax < 0.0) {
            abandonRateMax = 0.0;
        }
        this.abandonRateMax = abandonRateMax;
        this.abandonRateTarget = abandonRateMax * ABANDON_RATE_TARGET_OFFSET;
    }

    /**
     * Picks a target from where the cumulative rate sits. With a maximum of 0.03: base 0.0255,
     * danger zone 0.02775 (the maximum minus half the base-to-max gap), underdial zone 0.00765.
     * Above 0.03 the target drops to 0.85 × 0.85 × 0.0255 ≈ 0.0184; above 0.02775 it drops to ≈
     * 0.0217; below 0.00765 it rises to ≈ 0.0319; otherwise it returns to 0.0255.
     */
    private void adjustForDangerZone(double cumAbandonedRate) {
        double baseTarget = abandonRateMax * ABANDON_RATE_TARGET_OFFSET;
        double baseToMaxDistance = abandonRateMax - baseTarget;
        double dangerZone = abandonRateMax - baseToMaxDistance / 2.0;
        double underdialingZone = ABANDON_RATE_UNDERDIAL_ZONE * baseTarget;
        if (cumAbandonedRate > abandonRateMax) {
            abandonRateTarget = (ABANDON_RATE_DANGER_ZONE_FACTOR * ABANDON_RATE_TARGET_OFFSET) * baseTarget;
            if (obLog.isEnabled(DEBUG)){
                obLog.debug(DEBUG, "Predictive: BxbAlgorithm.adjustForDangerZone() CampaignID="+params.getCampaignID()+", Corrected Target="+abandonRateTarget);
            }
        } else if (cumAbandonedRate > dangerZone) {
            abandonRateTarget = (baseTarget * ABANDON_RATE_TARGET_OFFSET);
            if (obLog.isEnabled(DEBUG)){
                obLog.debug(DEBUG, "Predictive: BxbAlgorithm.adjustForDangerZone() Cumulative Over dialing Zone: CampaignID="+params.getCampaignID()+", Corrected Target="+abandonRateTarget);
            }
        } else if (cumAbandonedRate < underdialingZone) {
            abandonRateTarget = (baseTarget * ABANDON_RATE_UNDERDIAL_ZONE_FACTOR);
            if (obLog.isEnabled(DEBUG)){
                obLog.debug(DEBUG, "Predictive: BxbAlgorithm.adjustForDangerZone() Cumulative Under dialing Zone: CampaignID="+params.getCampaignID()+", Corrected Target="+abandonRateTarget);
            }
        } else {
            abandonRateTarget = baseTarget;
        }
    }

    /**
     * Abandoned share of hits over the newest queueDepth buckets; depth 1 reads only the latest
     * bucket, as the high-spike check uses.
     */
    private double calculateAbandonRate(int queueDepth) {
        double abandonedCalls = getSumOfCalls(queueDepth, this.abandonedCalls);
        double hits = getSumOfCalls(queueDepth, voiceCalls) + abandonedCalls;
        return abandonedCalls / hits;
    }

    private boolean exceedsOutOfPortsThreshold(int outOfPortsIterations, int totalIterations) {
        return  (outOfPortsIterations / (double) totalIterations) > OUT_OF_PORTS_THRESHOLD;
    }

    /**
     * numCorrections is incremented at the end, so every modulo test in this call sees the value
     * from before the increment.
     */
    private double calculateLPPCorrection(double hitRate, double averageAbandonRate, double lastLPP, boolean outOfPorts) {
        double correctionFactor = 0;
        double newLPP = lastLPP;
        last_AR_LPP = lastLPP;
        boolean isMinLPP = (lastLPP <= 1.0) ? true : false;
        // Counts 4, 8, 12 and so on run an abandon-rate correction; count 0 passes the modulo test
        // but fails numCorrections > 1, so counts 0 to 3 keep isFirstTime set and return lastLPP
        // unchanged.
        if (isAbandonRateCorrection() && numCorrections > 1){
            if (isFirstTime){
                isFirstTime = false;
            }
            correctionFactor = calculateCorrectionFactor(averageAbandonRate, outOfPorts, isMinLPP);
            if (obLog.isEnabled(DEBUG)){
                obLog.debug(DEBUG, "Predictive: BxbAlgorithm.calculateLPPCorrection() CampaignID="+params.getCampaignID()+", correctionFactor="+correctionFactor+", lastLPP="+last_AR_LPP);
            }
            isAbandonRateCorrection = true;
            isFirstLowSpikeCorrection = true;
        }
        if (!isFirstTime) {
            if (isAbandonRateCorrection()){
                // Scales the LPP by the factor, e.g. 2.0 × (1 + 0.09) = 2.18.
                newLPP = last_AR_LPP*(1.0 + correctionFactor);                
            } else {
                newLPP = getLPPForARSpikes(averageAbandonRate);
            }
            // The result is clamped to [1.0, linesPerPortMax] and kept as the base for the next
            // spike check.
            if (newLPP < 1.0) {
                newLPP = 1.0;
            } else if (newLPP > params.getLinesPerPortMax()) {
                newLPP = params.getLinesPerPortMax();
            }
            last_AR_LPP = newLPP;
        }
        numCorrections++;
        return newLPP;
    }

    /**
     * Only ever lowers LPP, and only when the averaged rate is above the maximum plus a buffer;
     * otherwise it returns last_AR_LPP. With a maximum of 0.03, the high and low thresholds are
     * 0.09 and 0.05.
     */
    private double getLPPForARSpikes(double averageAbandonRate){
        double highSpikeAR_Threshold = abandonRateMax + HIGH_SPIKE_BUFFER;
        double lowSpikeAR_Threshold = abandonRateMax + LOW_SPIKE_BUFFER;
        double correctionFactor = 0;
        double newLPP = last_AR_LPP;
        if (averageAbandonRate > highSpikeAR_Threshold) {
            // A high spike must be confirmed by the newest bucket alone; the cut is then a fixed
            // fraction of the LPP.
            double recentAbandonRate = calculateAbandonRate(1);
            if (recentAbandonRate > highSpikeAR_Threshold){
                correctionFactor = -0.11249999999999999;
                newLPP = last_AR_LPP*(1.0 + correctionFactor);
                if (obLog.isEnabled(DEBUG)){
                    obLog.debug(DEBUG, "Predictive: BxbAlgorithm.getLPPForARSpikes() CampaignID="+params.getCampaignID()+", HighSpike, newLPP="+newLPP+", lastLPP="+last_AR_LPP);
                }
            }
        } else if (averageAbandonRate > lowSpikeAR_Threshold){
            // Reached only on counts with remainder 1, 2 or 3 mod 4, so this test passes on
            // remainders 2 and 3, at most once per abandon-rate cycle through
            // isFirstLowSpikeCorrection; the newest two buckets must also confirm the spike.
            if ((numCorrections % 2 == 0 || numCorrections % 4 == 3) && isFirstLowSpikeCorrection){
                double recentAbandonRate = calculateAbandonRate(2);
                if (recentAbandonRate > lowSpikeAR_Threshold){
                    correctionFactor = calculateSpikeARCorrection(averageAbandonRate);
                    newLPP = last_AR_LPP*(1.0 + correctionFactor);
                    isFirstLowSpikeCorrection = false;
                    if (obLog.isEnabled(DEBUG)){
                        obLog.debug(DEBUG, "Predictive: BxbAlgorithm.getLPPForARSpikes() CampaignID="+params.getCampaignID()+", LowSpike, newLPP="+newLPP+", lastLPP="+last_AR_LPP);
                    }
                }
            }
        } else {
            newLPP = last_AR_LPP;
        }
        return newLPP;
    }

    private boolean isAbandonRateCorrection(){
        // True on every fourth count, starting at 0.
        return ( (numCorrections % 4) == 0 );
    }

    private double calculateCorrectionFactor(double averageAbandonRate, boolean outOfPorts, boolean isMinLPP) {
        double correctionFactor = 0;
        // Relative error against the target, positive below it and negative above, e.g. a target
        // of 0.0255 and a rate of 0.0155 give about 0.39.
        double abandonTargetError = (abandonRateTarget - averageAbandonRate) / abandonRateTarget;
        double maxCfCorrection = getMaxCFCorrection();
        // Bands are tested in order: a zero rate gets the full step up; a rate of the maximum plus
        // 0.05 or more gets a step down 1.5 times as large; from the maximum up, the full step
        // down; from the target up to the maximum, a proportional cut; and in (0, target], a
        // scaled rise.
        if (averageAbandonRate <= 0){
            if (obLog.isEnabled(XDEBUG5)){
                obLog.debug(XDEBUG5, "Predictive: BxbAlgorithm.calculateCorrectionFactor() CampaignID="+params.getCampaignID()+" average abandon rate is below zero");
            }
            correctionFactor = maxCfCorrection;
        } else if (averageAbandonRate >= abandonRateMax + ABANDON_RATE_UPPER_THRESHOLD) {
            if (obLog.isEnabled(XDEBUG5)){
                obLog.debug(XDEBUG5, "Predictive: BxbAlgorithm.calculateCorrectionFactor() CampaignID="+params.getCampaignID()+" average abandon rate is above upper threshold");
            }
            correctionFactor = -maxCfCorrection*ABANDON_RATE_AGGRESSIVE_CORRECTION;
        } else if (averageAbandonRate >= abandonRateMax) {
            if (obLog.isEnabled(XDEBUG5)){
                obLog.debug(XDEBUG5, "Predictive: BxbAlgorithm.calculateCorrectionFactor() CampaignID="+params.getCampaignID()+" average abandon rate is greater than maximum abandon rate");
            }
            correctionFactor = -maxCfCorrection;
        } else if ( (averageAbandonRate < abandonRateMax) && (averageAbandonRate >= abandonRateTarget) ) {
            if (obLog.isEnabled(XDEBUG5)){
                obLog.debug(XDEBUG5, "Predictive: BxbAlgorithm.calculateCorrectionFactor() CampaignID="+params.getCampaignID()+" average abandon rate is lesser than maximum abandon rate but greater than target");
            }
            correctionFactor = abandonTargetError*maxCfCorrection;
        } else if ( (averageAbandonRate > 0) && (averageAbandonRate <= abandonRateTarget) ) {
            if (obLog.isEnabled(XDEBUG5)){
                obLog.debug(XDEBUG5, "Predictive: BxbAlgorithm.calculateCorrectionFactor() CampaignID="+params.getCampaignID()+" average abandon rate is greater than zero but lesser than or equal to target");
            }
            correctionFactor = getScaledCorrection(averageAbandonRate, abandonTargetError, maxCfCorrection);
        }
        if (obLog.isEnabled(DEBUG)){
            obLog.debug(DEBUG, "Predictive: BxbAlgorithm.calculateCorrectionFactor() CampaignID="+params.getCampaignID()+", correctionFactor="+correctionFactor+", maxCfCorrection="+maxCfCorrection);
        }
        // Never raises LPP while ports are exhausted and never lowers it when LPP is already at or
        // below 1.
        if (noCorrection(outOfPorts, isMinLPP, correctionFactor)) {
            correctionFactor = 0.0;
        }
        return correctionFactor;
    }

    private boolean noCorrection(boolean outOfPorts, boolean isMinLPP, double correctionFactor){
        return (outOfPorts && correctionFactor > 0) || (isMinLPP && correctionFactor < 0);
    }

    private double getMaxCFCorrection() {
        double maxCfCorrection = 0.0;
        // The step scales with predictive gain: a gain of 1 gives 0.09, or 0.135 with the startup
        // boost.
        double baseCfMaxCorrection =  params.getPredictiveGain() * BXB_MAX_CF_PCT_CORRECTION;
        if (isStartupPeriod()) {
            if (obLog.isEnabled(XDEBUG5)){
                obLog.debug(XDEBUG5, "Predictive: BxbAlgorithm.getMaxCFCorrection() CampaignID="+params.getCampaignID()+" is in startup period");
            }
            maxCfCorrection = BXB_STARTUP_BOOST * baseCfMaxCorrection;
        } else {
            maxCfCorrection = baseCfMaxCorrection;
        }
        return maxCfCorrection;
    }

    private double getScaledCorrection(double averageAbandonRate, double abandonTargetError, double maxCfCorrection){
        double correctionFactor = 0.0;
        // Close to the target (gap under ABANDON_RATE_TARGET_BOUNDARY) the rise is proportional,
        // e.g. 0.39 × 0.09 ≈ 0.035; farther below, the full step applies.
        if (abandonRateTarget - averageAbandonRate < ABANDON_RATE_TARGET_BOUNDARY) {
            correctionFactor = abandonTargetError * maxCfCorrection;
        } else {
            correctionFactor = maxCfCorrection;
        }
        if (obLog.isEnabled(XDEBUG5)){
            obLog.debug(XDEBUG5, "Predictive: BxbAlgorithm.getScaledCorrection() CampaignID="+params.getCampaignID()+" correctionFactor :"+correctionFactor);
        }
        return correctionFactor;
    }

    private boolean isStartupPeriod() {
        // numCorrections / HIT_BUCKETS is integer division, so startup lasts while the count is
        // below 24: 23 / 4 = 5, but 24 / 4 = 6.
        return  (numCorrections / HIT_BUCKETS) < 6.0;
    }

    private double calculateSpikeARCorrection(double averageAbandonRate){
        double spikeCorrection = 0;
        double highSpikeAR_Threshold = abandonRateMax + HIGH_SPIKE_BUFFER;
        double lowSpikeAR_Threshold = abandonRateMax + LOW_SPIKE_BUFFER;
        // Maps the rate linearly from the low threshold (0) to the high threshold (1), clamped;
        // e.g. a maximum of 0.03 and a rate of 0.07 give 0.5, so the cut is 0.5 × 0.09 + 0.045 =
        // 0.09, returned as -0.09.
        double errorTerm = (averageAbandonRate - lowSpikeAR_Threshold)/(highSpikeAR_Threshold - lowSpikeAR_Threshold);
        if (errorTerm > 1.0){
            errorTerm = 1.0;
        }
        if (errorTerm < 0.0){
            errorTerm = 0.0;
        }
        spikeCorrection = errorTerm * BXB_MAX_CF_PCT_CORRECTION + 0.045;
        if (obLog.isEnabled(XDEBUG5)){
            obLog.debug(XDEBUG5, "Predictive: BxbAlgorithm.calculateSpikeARCorrection() CampaignID="+params.getCampaignID()+" spikeCorrection :"+spikeCorrection);
        }
        return -spikeCorrection; // return a negative value
    }
}
