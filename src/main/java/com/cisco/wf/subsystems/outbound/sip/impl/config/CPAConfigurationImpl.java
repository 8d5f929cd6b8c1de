/*
 * Holds six CPA settings that start from the field defaults and are filled from either a
 * SmartProperties source or an OutboundSIPGatewayConfig; modifyCPAParam later overwrites the five
 * numeric values in place from a gateway config. Only the SmartProperties path reads the events
 * string, so both gateway paths leave it at its current value. Numeric inputs are narrowed to
 * short, so values outside -32768..32767 wrap, and getMaxTermToneAnalysis reads its field back as
 * unsigned.
 */
package com.cisco.wf.subsystems.outbound.sip.impl.config;

import com.cisco.config.Config;
import com.cisco.crs.outbound.OutboundSIPGatewayConfig;
import com.cisco.wf.subsystems.outbound.sip.impl.util.SmartProperties;

public class CPAConfigurationImpl implements CPAConfiguration {

	/**
	 * Each key is this prefix, a dot and the setting name.
	 */
	private static final String CONFIG_PREFIX = "com.cisco.wf.subsystems.outbound.sip.impl.config";

	private static final String EVENTS = CONFIG_PREFIX + "." + "Events";
	private static final String MIN_SILENCE_PERIOD = CONFIG_PREFIX + "."
			+ "CPAMinSilencePeriod";
	private static final String ANALYSIS_PERIOD = CONFIG_PREFIX + "."
			+ "CPAAnalysisPeriod";
	private static final String MAX_TIME_ANALYSIS = CONFIG_PREFIX + "."
			+ "CPAMaxTimeAnalysis";
	private static final String MIN_VALID_SPEECH_TIME = CONFIG_PREFIX + "."
			+ "CPAMinValidSpeechTime";
	private static final String MAX_TERM_TONE_ANALYSIS = CONFIG_PREFIX + "."
			+ "CPAMaxTermToneAnalysis";

	/**
	 * These defaults stay in place when a source supplies nothing; a term-tone value above 32767
	 * is only recovered through the unsigned read in getMaxTermToneAnalysis.
	 */
	private String events = "FT,Asm,AsmT,Sit";
	private short minSilencePeriod = 375;
	private short analysisPeriod = 2500;
	private short maxTimeAnalysis = 300;
	private short minValidSpeechTime = 112;
	private short maxTermToneAnalysis = 15000;

	/**
	 * Always throws, so a subclass must chain to one of the public constructors.
	 */
	protected CPAConfigurationImpl() {
		throw new IllegalStateException("invalid constructor");
	}

	public CPAConfigurationImpl(SmartProperties config) {
		if (config == null) {
			throw new NullPointerException("illegal null config");
		}

		// A null result leaves the default events list unchanged.
		String tmp = config.getStringValue(EVENTS);
		if (tmp != null) {
			events = tmp;
		}

		// Each lookup passes the field's current default as the second argument to getShortValue.
		minSilencePeriod = config.getShortValue(MIN_SILENCE_PERIOD,
				minSilencePeriod);

		analysisPeriod = config.getShortValue(ANALYSIS_PERIOD,
				analysisPeriod);

		maxTimeAnalysis = config.getShortValue(MAX_TIME_ANALYSIS,
				maxTimeAnalysis);

		minValidSpeechTime = config.getShortValue(MIN_VALID_SPEECH_TIME,
				minValidSpeechTime);

		maxTermToneAnalysis = config.getShortValue(MAX_TERM_TONE_ANALYSIS,
				maxTermToneAnalysis);
	}

	public CPAConfigurationImpl(OutboundSIPGatewayConfig config) {
		if (config == null) {
			throw new NullPointerException("illegal null config");
		}
		// shortValue keeps only the low 16 bits of the Integer: 2500 stays 2500, but 40000 becomes
		// -25536. This constructor never sets events.
		minSilencePeriod =
			Integer
			.valueOf(config.getCpaMinSilencePeriod())
			.shortValue();
		analysisPeriod =
			Integer.valueOf(
				config.getCpaAnalysisPeriod()
			).shortValue();
		maxTimeAnalysis =
			Integer.valueOf(
				config.getCpaMaxTimeAnalysis()
			).shortValue();
		minValidSpeechTime =
			Integer.valueOf(
				config.getCpaMinValidSpeechTime()
			).shortValue();
		maxTermToneAnalysis =
			Integer.valueOf(
				config.getCpaMaxTermToneAnalysis()
			).shortValue();
	}

	public void modifyCPAParam(Config param) {
		if(param == null) { throw new NullPointerException("illegal null config"); }
		// If the Config is not an OutboundSIPGatewayConfig, this cast throws ClassCastException
		// before any field changes.
		OutboundSIPGatewayConfig gatewayConfig = (OutboundSIPGatewayConfig)param;
		minSilencePeriod =
			Integer.valueOf(
				gatewayConfig.getCpaMinSilencePeriod()
			).shortValue();
		analysisPeriod =
			Integer.valueOf(
				gatewayConfig.getCpaAnalysisPeriod()
			).shortValue();
		maxTimeAnalysis =
			Integer.valueOf(gatewayConfig.getCpaMaxTimeAnalysis()
			).shortValue();
		minValidSpeechTime =
			Integer.valueOf(
				gatewayConfig.getCpaMinValidSpeechTime()
			).shortValue();
		maxTermToneAnalysis =
			Integer.valueOf(
				gatewayConfig.getCpaMaxTermToneAnalysis()
			).shortValue();
	}

	public String getEvents() {
		return events;
	}

	public short getMinSilencePeriod() {
		return minSilencePeriod;
	}

	public short getAnalysisPeriod() {
		return analysisPeriod;
	}

	public short getMaxTimeAnalysis() {
		return maxTimeAnalysis;
	}

	public short getMinValidSpeechTime() {
		return minValidSpeechTime;
	}

	/**
	 * Masking with 0xFFFF reads the short as unsigned, so a stored -25536 (from an input of 40000)
	 * comes back as 40000; the other getters return signed values.
	 */
	public int getMaxTermToneAnalysis() {
		return  (maxTermToneAnalysis & 0xFFFF);
	}

	public String toString() {
		return "CPA Configuration: events=["
				+ getEvents() + "]"
				+ ", minSilencePeriod="
				+ getMinSilencePeriod()
				+ ", analysisPeriod="
				+ getAnalysisPeriod()
				+ ", maxTimeAnalysis="
				+ getMaxTimeAnalysis()
				+ ", minValidSpeechTime="
				+ getMinValidSpeechTime()
				+ ", maxTermToneAnalysis="
				+ getMaxTermToneAnalysis();
	}
}
