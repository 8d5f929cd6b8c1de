/*
 * Base for dialing algorithms: subclasses implement initialize, getOutput, which turns
 * Measurements into a CorrectionOutput, and setLinesPerPort, while the shared AlgorithmParams
 * starts at its defaults and can be replaced.
 */
package com.cisco.wf.subsystems.outbound.predictive.base;

public abstract class Algorithm implements AlgorithmConstants {
	
	protected AlgorithmParams params;

    public Algorithm() {
        // Gives params a default instance, so it is not null before setParams is called.
        params = new AlgorithmParams();
    }

	public abstract void initialize();
	
    public abstract CorrectionOutput getOutput(Measurements measurements);
    
    public abstract void setLinesPerPort(float linesPerPort);
    
	/**
	 * @param params the params to set
	 */
	public void setParams(AlgorithmParams params) {
		this.params = params;
	}

	/**
	 * @return the params
	 */
	public AlgorithmParams getParams() {
		return params;
	}
}
