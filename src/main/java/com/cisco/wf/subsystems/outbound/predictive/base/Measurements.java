package com.cisco.wf.subsystems.outbound.predictive.base;

/**
 * Encapsulates raw observation data
 * 
 * 
 */
public class Measurements {

    /**
     * Number of attempted calls
     */
	private long attemptedCalls = 0;

	/**
	 * These are per-iteration counts. cumAbandonedCalls and cumVoiceCalls are separate totals;
	 * only their setters and reset change them.
	 */
	private long voiceCalls = 0;

	private long abandonedCalls = 0;

	private long cumAbandonedCalls = 0;

	private long cumVoiceCalls = 0;

    /**
     * the average lines per port computed at the current iteration
     */
    private float linesPerPort = 0.0f;

	/**
	 * If true, cumulative correction is needed
	 */
	private boolean applyCumCorrections = false;

    /**
     * This member is set to true when all lines are saturated and more lines
     * are needed
     */
	private boolean hasMaxPortsReached = false;
	
	/**
	 * linesPerPort is left as it was. Only the counts and the two flags go back to their defaults.
	 */
	public void reset() {
		attemptedCalls = 0;
		voiceCalls = 0;
		abandonedCalls = 0;
		cumAbandonedCalls=0;
		cumVoiceCalls=0;
		hasMaxPortsReached = false;
		applyCumCorrections = false;
	}

    /**
     * Adds the fields from the parameter to this.
     * 
     * @param measurement the measurement from another source
     */
    public void add(Measurements measurement) {
		// Only the three per-iteration counts are merged. The argument's cumulative counts,
		// linesPerPort and flags are ignored, and a null argument throws NullPointerException.
		voiceCalls += measurement.getVoiceCalls();
		attemptedCalls += measurement.getAttemptedCalls();
		abandonedCalls += measurement.getAbandonedCalls();
	}

	/**
	 * No sign check is made, so a negative delta lowers the count. Sums past Long.MAX_VALUE wrap
	 * to negative values without any error.
	 */
	public void addNumVoiceCalls(long deltaNumVoiceCalls) {
            voiceCalls += deltaNumVoiceCalls;
	}

	public void addNumAttemptCalls(long deltaNumAttemptCalls) {
            attemptedCalls += deltaNumAttemptCalls;
    }

	public void addNumAbandonedCalls(long deltaNumAbandonedCalls) {
            abandonedCalls += deltaNumAbandonedCalls;
	}

	/**
	 * @return the attemptedCalls
	 */
	public long getAttemptedCalls() {
		return attemptedCalls;
	}

    /**
     * @param attemptedCalls the attemptedCalls to set
     */
	public void setAttemptedCalls(long attemptedCalls) {
		this.attemptedCalls = attemptedCalls;
	}

    /**
     * @return the voiceCalls
     */
	public long getVoiceCalls() {
		return voiceCalls;
	}

    /**
     * @param voiceCalls the voiceCalls to set
     */
	public void setVoiceCalls(long voiceCalls) {
		this.voiceCalls = voiceCalls;
	}

    /**
     * @return the abandonedCalls
     */
	public long getAbandonedCalls() {
		return abandonedCalls;
	}

    /**
     * @param abandonedCalls the abandonedCalls to set
     */
	public void setAbandonedCalls(long abandonedCalls) {
		this.abandonedCalls = abandonedCalls;
	}

    /**
	 * @return the cumAbandonedCalls
	 */
    public long getCumAbandonedCalls() {
		return cumAbandonedCalls;
	}

    /**
	 * @param cumAbandonedCalls the cumAbandonedCalls to set
	 */
	public void setCumAbandonedCalls(long cumAbandonedCalls) {
		this.cumAbandonedCalls = cumAbandonedCalls;
	}

    /**
	 * @return the cumVoiceCalls
	 */
	public long getCumVoiceCalls() {
		return cumVoiceCalls;
	}

	/**
	 * @param cumVoiceCalls the cumVoiceCalls to set
	 */
	public void setCumVoiceCalls(long cumVoiceCalls) {
		this.cumVoiceCalls = cumVoiceCalls;
	}

    /**
     * @return the linesPerPort
     */
    public float getLinesPerPort() {
        return linesPerPort;
    }

    /**
     * @param linesPerPort the linesPerPort to set
     */
    public void setLinesPerPort(float linesPerPort) {
        this.linesPerPort = linesPerPort;
    }

	/**
	 * @return the applyCumCorrections
	 */
	public boolean isApplyCumCorrections() {
		return applyCumCorrections;
	}

	/**
	 * @param applyCumCorrections the applyCumCorrections to set
	 */
	public void setApplyCumCorrections(boolean applyCumCorrections) {
		this.applyCumCorrections = applyCumCorrections;
	}

	/**
	 * @return the hasMaxPortsReached
	 */
	public boolean hasMaxPortsReached() {
		return hasMaxPortsReached;
	}

	/**
	 * @param hasMaxPortsReached the hasMaxPortsReached to set
	 */
	public void setHasMaxPortsReached(boolean hasMaxPortsReached) {
		this.hasMaxPortsReached = hasMaxPortsReached;
	}

	/**
	 * Statistic embeds this text through super.toString, so changing this format also changes
	 * Statistic's output.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Measurements [attemptedCalls=").append(attemptedCalls);
		sb.append(", voiceCalls=").append(voiceCalls);
		sb.append(", abandonedCalls=").append(abandonedCalls);
		sb.append(", cumAbandonedCalls=").append(cumAbandonedCalls);
		sb.append(", cumVoiceCalls=").append(cumVoiceCalls);
		sb.append(", linesPerPort=").append(linesPerPort);
		sb.append(", applyCumCorrections=").append(applyCumCorrections);
		sb.append(", hasMaxPortsReached=").append(hasMaxPortsReached);
		sb.append("]");
		return sb.toString();
	}

}
