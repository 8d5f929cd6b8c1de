package com.cisco.wf.subsystems.outbound.predictive.base;

/**
 * Encapsulates the output of an algorithm call
 * 
 * 
 */
public class CorrectionOutput {

	/**
     * The output lines per port
	 */
    private float correctedLPP = 0.0f;

    /**
     * The stats that were used to compute the correctedLPP
     */
    private Statistic outputStatistic = null;

    /**
     * true when corrected predictive ratio different from previous predictive
     * ratio
     */
    private boolean hasLPPCorrection = false;

	/**
     * @return the correctedLPP
	 */
	public double getCorrectedLPP() {
        // The float is widened to double, so a stored 0.1f reads back as about 0.10000000149.
        return correctedLPP;
	}

	/**
     * @param correctedLPP the correctedLPP to set
	 */
    public void setCorrectedLPP(float correctedLPP) {
        this.correctedLPP = correctedLPP;
	}

	/**
	 * @return the outputStatistic
	 */
	public Statistic getOutputStatistic() {
		// This is null until setOutputStatistic is called. The setter keeps the reference it was
		// given, so later changes to that Statistic show here.
		return outputStatistic;
	}

	/**
	 * @param outputStatistic the outputStatistic to set
	 */
	public void setOutputStatistic(Statistic outputStatistic) {
		this.outputStatistic = outputStatistic;
	}

	/**
     * @return the hasLPPCorrection
	 */
	public boolean hasLPPCorrection() {
        return hasLPPCorrection;
	}

	/**
     * @param hasLPPCorrection the hasLPPCorrection to set
	 */
    public void setHasLPPCorrection(boolean hasLPPCorrection) {
        this.hasLPPCorrection = hasLPPCorrection;
	}

}
