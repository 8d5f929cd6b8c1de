/*
 * Stand-in for the vendor JTAPI library: hands out the peer of the simulated telephony server
 * (com.cisco.jtapi.sim) that runs in this process.
 */
package javax.telephony;

import com.cisco.jtapi.sim.SimPeer;

public class JtapiPeerFactory {

	private JtapiPeerFactory() {
	}

	/** Any name (or null, the default peer) gives the one simulated peer. */
	public static JtapiPeer getJtapiPeer(String jtapiPeerName) throws JtapiPeerUnavailableException {
		return SimPeer.get();
	}
}
