/*
 * Serializable holder for a proxy host, port and enabled flag; Lombok generates getters, setters,
 * toString and a builder over the package-private constructor.
 */
package com.cisco.wf.admin.cloudconnect.bean;

import java.io.Serializable;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class CloudConnectProxyConfig implements Serializable {
		private static final long serialVersionUID = 8733593194487179608L;
		String proxyHost;
		int proxyPort;
		boolean isProxyEnabled;
		
		@Builder
		CloudConnectProxyConfig(String proxyHost, int proxyPort, boolean isProxyEnabled) {
			this.proxyHost = proxyHost;
			this.proxyPort = proxyPort;
			this.isProxyEnabled = isProxyEnabled;
		}
	}
