/*
 * Stand-in for the call server behind the vendor JTAPI library: a simulated telephony server in
 * this process. It holds the route points, CTI ports and phones named in its settings, the logins
 * it accepts, and the calls; it delivers the observers' events in order on one event thread.
 *
 * Settings (conf/jtapi-sim.properties, or the file named by the system property jtapi.sim.config;
 * a system property of the same name overrides a file entry):
 *   jtapi.sim.users       login:password pairs, comma separated (the login as the client sends it)
 *   jtapi.sim.routepoints route point DNs
 *   jtapi.sim.ctiports    CTI port DNs
 *   jtapi.sim.phones      phone DNs
 *   jtapi.sim.phonePort   loopback port on which a user outside the process acts as the phones (SimPhonePort)
 *   jtapi.sim.outside     outside numbers (a regular expression) routed out through a gateway
 *
 * A run or test drives the other side of a call through placeCall, sendDtmf, answer and hangUp.
 */
package com.cisco.jtapi.sim;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import javax.telephony.Address;
import javax.telephony.InvalidPartyException;

public final class SimServer {

	private static SimServer server;

	final Map<String, String> users = new LinkedHashMap<>();
	final Map<String, SimAddress> addresses = new LinkedHashMap<>();
	final List<SimCall> calls = new CopyOnWriteArrayList<>();
	final List<SimProvider> providers = new CopyOnWriteArrayList<>();
	final AtomicInteger ids = new AtomicInteger(1000);
	/** Outside numbers the dial plan routes out of the server (a gateway); other DNs it does not have are unknown. */
	final java.util.regex.Pattern outside;
	private final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "SimTelephonyEvents");
		t.setDaemon(true);
		return t;
	});

	/** The server of this process, set up from its settings on first use. */
	public static synchronized SimServer get() {
		if (server == null)
			server = new SimServer(settings());
		return server;
	}

	/** Replaces the server with one set up from the given settings (for a run or a test). */
	public static synchronized SimServer reset(Properties settings) {
		server = new SimServer(settings);
		return server;
	}

	private static Properties settings() {
		Properties p = new Properties();
		String file = System.getProperty("jtapi.sim.config",
				System.getProperty("wf.root", ".") + "/conf/jtapi-sim.properties");
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		} catch (IOException e) {
			// no file: system properties only
		}
		for (String key : System.getProperties().stringPropertyNames())
			if (key.startsWith("jtapi.sim."))
				p.setProperty(key, System.getProperty(key));
		return p;
	}

	private SimServer(Properties p) {
		for (String pair : list(p, "jtapi.sim.users")) {
			int i = pair.indexOf(':');
			users.put(i < 0 ? pair : pair.substring(0, i), i < 0 ? "" : pair.substring(i + 1));
		}
		for (String dn : list(p, "jtapi.sim.routepoints"))
			addresses.put(dn, new SimAddress.Route(this, dn));
		for (String dn : list(p, "jtapi.sim.ctiports"))
			addresses.put(dn, new SimAddress(this, dn, SimAddress.CTI_PORT));
		for (String dn : list(p, "jtapi.sim.phones"))
			addresses.put(dn, new SimAddress(this, dn, SimAddress.PHONE));
		outside = java.util.regex.Pattern.compile(p.getProperty("jtapi.sim.outside", "\\d{7,}").trim());
		if (!p.getProperty("jtapi.sim.phonePort", "").trim().isEmpty())
			SimPhonePort.open(this, Integer.parseInt(p.getProperty("jtapi.sim.phonePort").trim()));
	}

	private static List<String> list(Properties p, String key) {
		List<String> l = new ArrayList<>();
		for (String s : p.getProperty(key, "").split(","))
			if (!s.trim().isEmpty())
				l.add(s.trim());
		return l;
	}

	/** The address of a DN: a configured one, or an outside number with no terminal. */
	SimAddress address(String dn) {
		SimAddress a = addresses.get(dn);
		return a != null ? a : new SimAddress(this, dn, SimAddress.EXTERNAL);
	}

	void deliver(Runnable r) {
		events.execute(r);
	}

	/** Waits until every event queued so far has been delivered. */
	public void drain() throws InterruptedException {
		final Object done = new Object();
		synchronized (done) {
			events.execute(() -> {
				synchronized (done) {
					done.notifyAll();
				}
			});
			done.wait(TimeUnit.SECONDS.toMillis(10));
		}
	}

	// ---- the far side of calls, driven by a run or a test ----

	/** A call from a number (outside or a phone) to a DN, offered to the DN's observers. */
	public SimCall placeCall(String from, String to) throws InvalidPartyException {
		SimCall call = new SimCall(this, null);
		call.place(address(from), to);
		return call;
	}

	/** The party at the address presses the digits; the other parties' media terminals hear them. */
	public void sendDtmf(SimCall call, String from, String digits) {
		call.dtmf(from, digits);
	}

	/** The phone at the address answers its ringing terminal connection; an outside number answers at the gateway. */
	public void answer(SimCall call, String address) throws Exception {
		SimConnection c = call.connection(address);
		if (c.tcs.isEmpty())
			c.answer();
		else
			c.tcs.get(0).answer();
	}

	/** The party at the address hangs up. */
	public void hangUp(SimCall call, String address) throws Exception {
		call.connection(address).disconnect();
	}

	/** The calls in progress. */
	public List<SimCall> getCalls() {
		return new ArrayList<>(calls);
	}

	public Address getAddress(String dn) {
		return addresses.get(dn);
	}
}
