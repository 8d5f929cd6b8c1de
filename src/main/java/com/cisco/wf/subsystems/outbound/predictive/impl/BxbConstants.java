/*
 * Tuning values for the lines-per-port algorithm, mostly fractions of a rate or of LPP, plus
 * bucket counts for its sliding windows.
 */
package com.cisco.wf.subsystems.outbound.predictive.impl;

public interface BxbConstants{
    double BXB_MAX_CF_PCT_CORRECTION = 0.09;
    /**
     * Window length; the rates average over the newest HIT_BUCKETS of these buckets.
     */
    int BXB_INTEGRAL_QUEUE_SIZE = 10;
    double BXB_STARTUP_BOOST = 1.5;
    double ABANDON_RATE_TARGET_OFFSET = 0.85;
    double ABANDON_RATE_DANGER_ZONE_FACTOR = 0.85;
    double ABANDON_RATE_UNDERDIAL_ZONE = 0.3;
    double ABANDON_RATE_UNDERDIAL_ZONE_FACTOR = 1.25;
    int HIT_BUCKETS = 4;

    //Predictive LPP
    double LOW_SPIKE_BUFFER = 0.02;
    double HIGH_SPIKE_BUFFER = 0.06;
    double OUT_OF_PORTS_THRESHOLD = 0.1;
    double ABANDON_RATE_UPPER_THRESHOLD = 0.05;
    double ABANDON_RATE_AGGRESSIVE_CORRECTION = 1.5;
    double ABANDON_RATE_TARGET_BOUNDARY = 0.05;
    double CORRECTION_FACTOR_HIGH_SPIKE = 1.25;
}
