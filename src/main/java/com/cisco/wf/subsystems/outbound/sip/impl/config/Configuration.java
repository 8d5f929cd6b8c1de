/*
 * Defines the SIP gateway settings: local endpoint, control transport, remote gateway address and
 * CPA values, with modify to reload them from a Config.
 */
package com.cisco.wf.subsystems.outbound.sip.impl.config;

import com.cisco.config.Config;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipTransportType;

import java.net.UnknownHostException;

public interface Configuration {

	/**
	 * 5060 is the standard SIP port.
	 */
	int DEFAULT_SIP_PORT = 5060;
	int RNA_TIMEOUT = 120;
	int T1_TIME = -1;
	int RETRY_COUNT = -1;
	int PTIME = 20; // ms

	String getLocalHost();

	int getLocalPort();

	String getLocalUserAgent();

	DsSipTransportType getControlTransport();

	String getRemoteHost1();

	int getRemotePort1();

	CPAConfiguration getCPAConfiguration();

	void modify(Config config) throws UnknownHostException;

	String toString();
}
