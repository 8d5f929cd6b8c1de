/*
 * Gives read access to the CPA timing and event settings and offers modifyCPAParam to reload them;
 * the term-tone value comes back as an int.
 */
package com.cisco.wf.subsystems.outbound.sip.impl.config;

import com.cisco.config.Config;

public interface CPAConfiguration {
	public String getEvents();

	public short getMinSilencePeriod();

	public short getAnalysisPeriod();

	public short getMaxTimeAnalysis();

	public short getMinValidSpeechTime();

	public int getMaxTermToneAnalysis();

	public void modifyCPAParam(Config config);

	public String toString();
}
