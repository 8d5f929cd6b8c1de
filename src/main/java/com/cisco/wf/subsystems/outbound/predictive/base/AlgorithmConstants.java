package com.cisco.wf.subsystems.outbound.predictive.base;

/**
 * Defines unit-level constants that are not otherwise configurable.
 * 
 */
public interface AlgorithmConstants {

    /**
	 * Default value for number of iterations between correction updates where
     * correction should be smooth over pace time
     */
    int DEFAULT_PREDICTIVE_CORRECTION_PACE = 80;
    /**
     * Default value for algorithm gain parameter
     */
    double DEFAULT_PREDICTIVE_GAIN = 1.0;
    /**
     * Default value for maximum allowed abandon rate
     */
    double DEFAULT_ABANDON_RATE_MAX = 0.03d;
    /**
     * Number of predictive startup iterations
     */
    double PREDICTIVE_STARTUP_ITERATIONS = 6.0d;
    /**
     * Maximum linesPerPort
     */
    float DEFAULT_LPP_MAX = 10.0f;
    
}
