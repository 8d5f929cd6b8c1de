package com.cisco.wf.subsystems.outbound.predictive.base;

/**
 * Stores the results of sampling and computing the various abandon rate metrics
 * from a sample of observations.
 * 
 */
public class Statistic extends Measurements {


	/**
	 * Ratio of voiceCalls to abandonedCalls
	 */
	private double measuredAbandonRate = 0.0;

	/**
	 * Ratio of voiceCalls to hits
	 */
	private double measuredVoiceRate = 0.0;

	/**
	 * Ratio of callsCanceled to attemptedCalls
	 */
	private double measuredCanceledRate = 0.0;

	/**
	 * Ratio of callsFailed to attemptedCalls
	 */
	private double measuredDialErrorRate = 0.0;

	/**
	 * Ratio of callsHit to attemptedCalls
	 */
	private double measuredHitRate = 0.0;

	/**
     * Ratio of cumAbandonedCalls to cumVoiceCalls
	 */
	private double measuredCumAbandonRate = 0.0;

	/**
	 * true when using measured or cumulative abandon rate
	 */
	private boolean measuredAbandonRateCorrection = false;

	/**
	 * This clears the derived rates and the flag, and super.reset then clears the counts. Because
	 * it overrides Measurements.reset, a Statistic held as Measurements is fully cleared too.
	 * linesPerPort survives both.
	 */
	public void reset() {
		measuredAbandonRate = 0.0;
		measuredVoiceRate = 0.0;
		measuredCanceledRate = 0.0;
		measuredDialErrorRate = 0.0;
		measuredHitRate = 0.0;
		measuredCumAbandonRate = 0.0;
		measuredAbandonRateCorrection = false;
		super.reset();
	}

	/**
	 * @return the measuredAbandonRate
	 */
	public double getMeasuredAbandonRate() {
		return measuredAbandonRate;
	}

	/**
	 * @param measuredAbandonRate
	 *            the measuredAbandonRate to set
	 */
	public void setMeasuredAbandonRate(double measuredAbandonRate) {
		// The rate is stored as given. Nothing in this class derives it from the counts, so the
		// rates and counts agree only if the caller sets both.
		this.measuredAbandonRate = measuredAbandonRate;
	}

	/**
	 * @return the measuredVoiceRate
	 */
	public double getMeasuredVoiceRate() {
		return measuredVoiceRate;
	}

	/**
	 * @param measuredVoiceRate
	 *            the measuredVoiceRate to set
	 */
	public void setMeasuredVoiceRate(double measuredVoiceRate) {
		this.measuredVoiceRate = measuredVoiceRate;
	}

	/**
	 * @return the measuredCanceledRate
	 */
	public double getMeasuredCanceledRate() {
		return measuredCanceledRate;
	}

	/**
	 * @param measuredCanceledRate
	 *            the measuredCanceledRate to set
	 */
	public void setMeasuredCancelledRate(double measuredCanceledRate) {
		// The setter is spelled Cancelled and the getter Canceled; both act on
		// measuredCanceledRate.
		this.measuredCanceledRate = measuredCanceledRate;
	}

	/**
	 * @return the measuredDialErrorRate
	 */
	public double getMeasuredDialErrorRate() {
		return measuredDialErrorRate;
	}

	/**
	 * @param measuredDialErrorRate
	 *            the measuredDialErrorRate to set
	 */
	public void setMeasuredDialErrorRate(double measuredDialErrorRate) {
		this.measuredDialErrorRate = measuredDialErrorRate;
	}

	/**
	 * @return the measuredHitRate
	 */
	public double getMeasuredHitRate() {
		return measuredHitRate;
	}

	/**
	 * @param measuredHitRate
	 *            the measuredHitRate to set
	 */
	public void setMeasuredHitRate(double measuredHitRate) {
		this.measuredHitRate = measuredHitRate;
	}

	/**
	 * @return the measuredCumAbandonRate
	 */
	public double getMeasuredCumAbandonRate() {
		return measuredCumAbandonRate;
	}

	/**
	 * @param measuredCumAbandonRate
	 *            the measuredCumAbandonRate to set
	 */
	public void setMeasuredCumAbandonRate(double measuredCumAbandonRate) {
		this.measuredCumAbandonRate = measuredCumAbandonRate;
	}

	/**
	 * @return the measuredAbandonRateCorrection
	 */
	public boolean isMeasuredAbandonRateCorrection() {
		return measuredAbandonRateCorrection;
	}

	/**
	 * @param measuredAbandonRateCorrection
	 *            the measuredAbandonRateCorrection to set
	 */
	public void setMeasuredAbandonRateCorrection(
			boolean measuredAbandonRateCorrection) {
		this.measuredAbandonRateCorrection = measuredAbandonRateCorrection;
	}

	private String paramString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Statistic=[");
		sb.append(super.toString());
		// Pairs are appended with no separator, so the output reads like
		// "...]measuredAbandonRate=0.0measuredVoiceRate=0.0".
		sb.append("measuredAbandonRate=").append(measuredAbandonRate);
		sb.append("measuredVoiceRate=").append(measuredVoiceRate);
		sb.append("measuredCanceledRate=").append(measuredCanceledRate);
		sb.append("measuredDialErrorRate=").append(measuredDialErrorRate);
		sb.append("measuredHitRate=").append(measuredHitRate);
		sb.append("measuredCumAbandonRate=").append(measuredCumAbandonRate);
		sb.append("measuredAbandonRateCorrection=").append(
				measuredAbandonRateCorrection);
		sb.append(']');
		return sb.toString();
	}

	/**
	 * paramString calls super.toString, which runs the Measurements version directly, so this call
	 * does not recurse.
	 */
	@Override
	public String toString() {
		return paramString();
	}
}
