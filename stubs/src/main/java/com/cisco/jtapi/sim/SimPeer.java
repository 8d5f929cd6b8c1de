/*
 * Stand-in for the vendor JTAPI library: the peer that logs in to the simulated telephony server.
 * The provider string is "<call managers>;login=<user>;passwd=<password>;..."; a login the server
 * does not know, or a wrong password, is refused.
 */
package com.cisco.jtapi.sim;

import com.cisco.jtapi.extensions.CiscoJtapiPeer;
import com.cisco.jtapi.extensions.CiscoJtapiProperties;
import javax.telephony.Provider;
import javax.telephony.ProviderUnavailableException;

public final class SimPeer implements CiscoJtapiPeer {

	private static final SimPeer PEER = new SimPeer();

	private CiscoJtapiProperties properties = new SimProperties();

	public static SimPeer get() {
		return PEER;
	}

	public Provider getProvider(String providerString) {
		String login = null, passwd = null;
		if (providerString != null)
			for (String part : providerString.split(";")) {
				if (part.startsWith("login="))
					login = part.substring(6);
				else if (part.startsWith("passwd="))
					passwd = part.substring(7);
			}
		SimServer server = SimServer.get();
		if (login == null || passwd == null || !passwd.equals(server.users.get(login)))
			throw new ProviderUnavailableException("login refused for " + login);
		SimProvider p = new SimProvider(server, login);
		server.providers.add(p);
		return p;
	}

	public synchronized CiscoJtapiProperties getJtapiProperties() {
		return properties;
	}

	public synchronized void setJtapiProperties(CiscoJtapiProperties properties) {
		this.properties = properties;
	}
}
