/*
 * Loads SIP endpoint settings from an OutboundSIPGatewayConfig at construction and reloads them
 * with modify. It keeps one CPAConfigurationImpl, which modify updates in place, so references
 * obtained from getCPAConfiguration see the new values. The local address comes from the machine,
 * not from the config. The private getControlTransport maps transport text to a DsSipTransportType
 * and rejects anything but TCP or UDP.
 */
package com.cisco.wf.subsystems.outbound.sip.impl.config;

import com.cisco.config.Config;
import com.cisco.crs.outbound.OutboundSIPGatewayConfig;
import com.cisco.wf.subsystems.outbound.sip.impl.log.Logger;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipTransportType;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class PropertiesConfigurationImpl implements Configuration {

	private String localHost;
	private int localPort;
	private String localUserAgent;
	private DsSipTransportType controlTransport;
	private String remoteHost;
	private int remotePort;

	private CPAConfiguration cpaConfiguration;

	/**
	 * Always throws; subclasses must call the Config constructor.
	 */
	protected PropertiesConfigurationImpl() {
		throw new IllegalStateException("invalid constructor");
	}

	public PropertiesConfigurationImpl(Config prop)
			throws IOException, UnknownHostException {
		if (prop == null) {
			throw new NullPointerException("illegal null properties");
		}

		OutboundSIPGatewayConfig config = null;
		if (prop instanceof OutboundSIPGatewayConfig)
			config = (OutboundSIPGatewayConfig)prop;

		// Takes the textual IP of the resolved local host; an UnknownHostException propagates when
		// the host cannot be resolved.
		localHost = InetAddress.getLocalHost().getHostAddress();

		localPort = config.getLocalPort();

		localUserAgent = config.getLocalUserAgent();

		// Throws for a null transport or one other than TCP/UDP, before remoteHost and the CPA
		// settings are read.
		controlTransport = getControlTransport(config.getTransport());

		remoteHost = config.getRemoteHost();
		if (Logger.isEnabled(Logger.DEBUG)) {
			Logger.debug("Setting Gateway IP Address as " + remoteHost);
		}
		remotePort = config.getRemotePort();
		// The CPA object is created only here; modify reuses it.
		cpaConfiguration = new CPAConfigurationImpl(config);

	}

	public void modify(Config prop) throws UnknownHostException {
		if (prop == null)
			throw new NullPointerException("illegal null properties");
		OutboundSIPGatewayConfig config = null;
		if (prop instanceof OutboundSIPGatewayConfig) {
			config = (OutboundSIPGatewayConfig)prop;
		}
		// Fields are assigned one at a time, so an exception from the transport lookup leaves
		// host, port and user agent already replaced while the remote fields and CPA values keep
		// their old values.
		localHost = InetAddress.getLocalHost().getHostAddress();
		localPort = config.getLocalPort();
		localUserAgent = config.getLocalUserAgent();
		controlTransport = getControlTransport(config.getTransport());
		remoteHost = config.getRemoteHost();
		if (Logger.isEnabled(Logger.DEBUG)) {
			Logger.debug("Setting Gateway IP Address as " + remoteHost);
		}
		remotePort = config.getRemotePort();
		// Updates the existing CPA object rather than replacing it; the events string is not
		// reloaded.
		if (cpaConfiguration != null) {
			cpaConfiguration.modifyCPAParam(config);
		}
	}

	public String getLocalHost() {
		return localHost;
	}

	public int getLocalPort() {
		return localPort;
	}

	public String getLocalUserAgent() {
		return localUserAgent;
	}

	public DsSipTransportType getControlTransport() {
		return controlTransport;
	}

	public String getRemoteHost1() {
		return remoteHost;
	}

	public int getRemotePort1() {
		return remotePort;
	}

	/**
	 * The match ignores case: "udp" gives T_UDP, "Tcp" gives T_TCP, and any other text such as
	 * "TLS" throws IllegalArgumentException.
	 */
	private DsSipTransportType getControlTransport(String transport) {
		if (transport == null) {
			throw new NullPointerException("illegal null transport");
		}
		if ("TCP".equalsIgnoreCase(transport)) {
			return DsSipTransportType.T_TCP;
		} else if ("UDP".equalsIgnoreCase(transport)) {
			return DsSipTransportType.T_UDP;
		} else {
			throw new IllegalArgumentException("invalid transport "
					+ transport);
		}
	}

	public CPAConfiguration getCPAConfiguration() {
		return cpaConfiguration;
	}

	/**
	 * Builds a local line and a remote line plus the CPA line, separated by Logger.LINE_SEPARATOR;
	 * pTime, T1, retryCount and rnaTimeout print the interface constants, not loaded values.
	 */
	public String toString()  {
		StringBuilder sb = new StringBuilder(2048);
		sb.append("Local: ");
		sb.append("Address=").append(getLocalHost());
		sb.append(':').append(Integer.toString(getLocalPort()));
		sb.append(", userAgent=").append(getLocalUserAgent());
		sb.append(", pTime=").append(PTIME);
		sb.append(", T1=").append(T1_TIME);
		sb.append(", retryCount=").append(RETRY_COUNT);
		sb.append(", rnaTimeout=").append(RNA_TIMEOUT);
		sb.append(Logger.LINE_SEPARATOR);
		sb.append("Remote: ");
		sb.append("Address=").append(getRemoteHost1());
		sb.append(':').append(Integer.toString(getRemotePort1()));
		sb.append(", controlTransport=").append(getControlTransport());
		sb.append(Logger.LINE_SEPARATOR);
		sb.append(cpaConfiguration.toString());
		return sb.toString();
	}

}
