package com.cisco.wf.subsystems.outbound.predictive.base;

/**
 * Stores algorithm parameters
 *
 */
public class AlgorithmParams implements AlgorithmConstants {

    /**
     * Each field starts at its AlgorithmConstants default. No setter checks its range, so a zero
     * or negative value is stored as given.
     */
    private double abandonRateMax = DEFAULT_ABANDON_RATE_MAX;
    private int predictiveCorrectionPace = DEFAULT_PREDICTIVE_CORRECTION_PACE;
    private double predictiveGain = DEFAULT_PREDICTIVE_GAIN;
    private int campaignID = 0;
    private float linesPerPortMax = DEFAULT_LPP_MAX;
    
	/**
	 * @return the abandonRateMax
	 */
	public double getAbandonRateMax() {
		return abandonRateMax;
	}
	/**
	 * @param abandonRateMax the abandonRateMax to set
	 */
	public void setAbandonRateMax(double abandonRateMax) {
		this.abandonRateMax = abandonRateMax;
	}
	/**
	 * @return the predictiveCorrectionPace
	 */
	public int getPredictiveCorrectionPace() {
		return predictiveCorrectionPace;
	}
	/**
	 * @param predictiveCorrectionPace the predictiveCorrectionPace to set
	 */
	public void setPredictiveCorrectionPace(int predictiveCorrectionPace) {
		this.predictiveCorrectionPace = predictiveCorrectionPace;
	}
	/**
	 * @return the predictiveGain
	 */
	public double getPredictiveGain() {
		return predictiveGain;
	}
	/**
	 * @param predictiveGain the predictiveGain to set
	 */
	public void setPredictiveGain(double predictiveGain) {
		this.predictiveGain = predictiveGain;
	}
	/**
	 * @return the campaignID
	 */
	public int getCampaignID() {
		return campaignID;
	}
	/**
	 * @param campaignID the campaignID to set
	 */
	public void setCampaignID(int campaignID) {
		this.campaignID = campaignID;
	}
	/**
	 * @return the linesPerPortMax
	 */
	public double getLinesPerPortMax() {
		// The value is stored as a float and widened to double on return. A value set as 0.1f
		// therefore reads back as about 0.10000000149, not 0.1.
		return linesPerPortMax;
	}
	public void setLinesPerPortMax(float linesPerPortMax) {
		this.linesPerPortMax = linesPerPortMax;
	}
	

}
