package com.cisco.wf.subsystems.outbound.sip;

/**
 * A container object to hold info for CPA status
 *
 */
public class CPAStatus {
	/**
	 * Stays null until setStatus is called; toString then prints "null" for it.
	 */
	private CPAStatusCode	cpaStatusCode = null;
	/**
	 * The text fields start empty rather than null, so getters return "" for anything never set.
	 * Setters store whatever they get, including null, with no parsing or range check.
	 */
	private String  pickupTime = "";
	private String  maxActGlitchTime = "";
	private String  numActGlitch = "";
	private String  valSpeechTime = "";
	private String  maxPSSGlitchTime = "";
	private String  numPSSGlitch = "";
	private String  silenceP = "";
	private String  termToneDetTime = "";
	private String  noiseThreshold = "";
	private String  actThreshold = "";

	/**
	 * Gets CPA status code
	 * 
	 * @return The CPA Status Code.
	 */
	public CPAStatusCode getCpaStatusCode() {
		return cpaStatusCode;
	}

	/**
	 * Sets CPAStatus code
	 * @param cpaStatusCode the cpaStatusCode to set
	 */
	public void setStatus(CPAStatusCode cpaStatusCode) {
		// The only way to set the code; no setter takes the name of the getter, getCpaStatusCode.
		this.cpaStatusCode = cpaStatusCode;
	}

	/**
	 * Gets Pickup time
	 * @return the pickupTime
	 */
	public String getPickupTime() {
		return pickupTime;
	}

	/**
	 * Sets Pickup time
	 * @param pickupTime the pickupTime to set
	 */
	public void setPickupTime(String pickupTime) {
		this.pickupTime = pickupTime;
	}

	/**
	 * Gets Maximum Activity Glitch time
	 * @return the maxActGlitchTime
	 */
	public String getMaxActGlitchTime() {
		return maxActGlitchTime;
	}

	/**
	 * Sets Maximum Activity Glitch time
	 * @param maxActGlitchTime the maxActGlitchTime to set
	 */
	public void setMaxActGlitchTime(String maxActGlitchTime) {
		this.maxActGlitchTime = maxActGlitchTime;
	}

	/**
	 * Gets Number of Activity Glitch
	 * @return the numActGlitch
	 */
	public String getNumActGlitch() {
		return numActGlitch;
	}

	/**
	 * Sets Number of Activity Glitch
	 * @param numActGlitch the numActGlitch to set
	 */
	public void setNumActGlitch(String numActGlitch) {
		this.numActGlitch = numActGlitch;
	}

	/**
	 * Gets Valid Speech time
	 * @return the valSpeechTime
	 */
	public String getValSpeechTime() {
		return valSpeechTime;
	}

	/**
	 * Sets Valid Speech time
	 * @param valSpeechTime the valSpeechTime to set
	 */
	public void setValSpeechTime(String valSpeechTime) {
		this.valSpeechTime = valSpeechTime;
	}

	/**
	 * Gets Maximum possible silence speech glitch time
	 * @return the maxPSSGlitchTime
	 */
	public String getMaxPSSGlitchTime() {
		return maxPSSGlitchTime;
	}

	/**
	 * Sets Maximum possible silence speech glitch time
	 * @param maxPSSGlitchTime the maxPSSGlitchTime to set
	 */
	public void setMaxPSSGlitchTime(String maxPSSGlitchTime) {
		this.maxPSSGlitchTime = maxPSSGlitchTime;
	}

	/**
	 * Gets Number of possible silence speech glitches
	 * @return the numPSSGlitch
	 */
	public String getNumPSSGlitch() {
		return numPSSGlitch;
	}

	/**
	 * Sets Number of possible silence speech glitches
	 * @param numPSSGlitch the numPSSGlitch to set
	 */
	public void setNumPSSGlitch(String numPSSGlitch) {
		this.numPSSGlitch = numPSSGlitch;
	}

	/**
	 * Gets Silence percentage
	 * @return the silenceP
	 */
	public String getSilenceP() {
		return silenceP;
	}

	/**
	 * Sets Silence percentage
	 * @param silenceP the silenceP to set
	 */
	public void setSilenceP(String silenceP) {
		this.silenceP = silenceP;
	}

	/**
	 * Gets Termination Tone detection time
	 * @return the termToneDetTime
	 */
	public String getTermToneDetTime() {
		return termToneDetTime;
	}

	/**
	 * Sets Termination Tone detection time
	 * @param termToneDetTime the termToneDetTime to set
	 */
	public void setTermToneDetTime(String termToneDetTime) {
		this.termToneDetTime = termToneDetTime;
	}

	/**
	 * Gets Noise Threshold
	 * @return the noiseThreshold
	 */
	public String getNoiseThreshold() {
		return noiseThreshold;
	}

	/**
	 * Sets Noise Threshold
	 * @param noiseThreshold the noiseThreshold to set
	 */
	public void setNoiseThreshold(String noiseThreshold) {
		this.noiseThreshold = noiseThreshold;
	}

	/**
	 * Gets Activity Threshold
	 * @return the actThreshold
	 */
	public String getActThreshold() {
		return actThreshold;
	}

	/**
	 * Sets Activity Threshold
	 * @param actThreshold the actThreshold to set
	 */
	public void setActThreshold(String actThreshold) {
		this.actThreshold = actThreshold;
	}

	/**
	 * Returns the string representation of this object.
	 * @return the string representation of the CPAStatus.
	 */
	@Override
	public String toString() {
		// 40 is only the starting capacity; the buffer grows as needed, since the full text is
		// usually longer.
		StringBuffer buff = new StringBuffer(40);

		// Fields are written in a fixed order, each as "name=value" with ", " between them, so
		// anything that reads this text depends on that order. A null value is written as "null".
		buff
			.append("CPAStaus: cpaStatusCode=").append(this.cpaStatusCode)
			.append(", pickupTime=").append(this.pickupTime)
			.append(", maxActGlitchTime=").append(this.maxActGlitchTime)
			.append(", numActGlitch=").append(this.numActGlitch)
			.append(", valSpeechTime=").append(this.valSpeechTime)
			.append(", maxPSSGlitchTime=").append(this.maxPSSGlitchTime)
			.append(", numPSSGlitch=").append(this.numPSSGlitch)
			.append(", silenceP=").append(this.silenceP)
			.append(", termToneDetTime=").append(this.termToneDetTime)
			.append(", noiseThreshold=").append(this.noiseThreshold)
			.append(", actThreshold=").append(this.actThreshold);

		return buff.toString();
	}//End toString(..)
	
}//End of class
