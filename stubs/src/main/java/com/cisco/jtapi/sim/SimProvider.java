/*
 * Stand-in for the vendor JTAPI library: the provider of one login to the simulated telephony
 * server. It is in service from the login until shutdown.
 */
package com.cisco.jtapi.sim;

import com.cisco.jtapi.extensions.CiscoProvider;
import com.cisco.jtapi.extensions.CiscoProviderCapabilities;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidStateException;
import javax.telephony.ProviderObserver;
import javax.telephony.Terminal;
import javax.telephony.capabilities.ProviderCapabilities;
import javax.telephony.events.ProvEv;
import javax.telephony.events.ProvInServiceEv;
import javax.telephony.events.ProvObservationEndedEv;
import javax.telephony.events.ProvShutdownEv;

class SimProvider implements CiscoProvider {

	final SimServer server;
	final String login;
	private volatile int state = IN_SERVICE;
	private final List<ProviderObserver> observers = new CopyOnWriteArrayList<>();
	final Set<Integer> features = new HashSet<>();

	SimProvider(SimServer server, String login) {
		this.server = server;
		this.login = login;
	}

	private void send(final ProviderObserver o, int id, Class<?> type) {
		final ProvEv ev = SimEvents.event(SimEvents.types(type), id, SimEvents.CAUSE_NORMAL, 0, "provider", this, "source", this);
		server.deliver(() -> o.providerChangedEvent(new ProvEv[] {ev}));
	}

	public String getName() {
		return "SimTelephonyServer;login=" + login;
	}

	public int getState() {
		return state;
	}

	public Call createCall() throws InvalidStateException {
		if (state != IN_SERVICE)
			throw new InvalidStateException(this, 0, state, "provider not in service");
		return new SimCall(server, this);
	}

	public Address getAddress(String number) throws InvalidArgumentException {
		Address a = server.addresses.get(number);
		if (a == null)
			throw new InvalidArgumentException("unknown address " + number);
		return a;
	}

	public Address[] getAddresses() {
		return server.addresses.values().toArray(new Address[0]);
	}

	public Address[] getAddresses(String number) {
		Address a = server.addresses.get(number);
		return a == null ? null : new Address[] {a};
	}

	public Terminal getTerminal(String name) throws InvalidArgumentException {
		for (SimAddress a : server.addresses.values())
			if (a.terminal != null && a.terminal.getName().equals(name))
				return a.terminal;
		throw new InvalidArgumentException("unknown terminal " + name);
	}

	public Call[] getCalls() {
		return server.calls.isEmpty() ? null : server.calls.toArray(new Call[0]);
	}

	public ProviderCapabilities getCapabilities() {
		return (ProviderCapabilities) SimEvents.make(SimEvents.types(CiscoProviderCapabilities.class), "canSupportIPv6", false);
	}

	public void addObserver(ProviderObserver observer) {
		observers.add(observer);
		if (state == IN_SERVICE)
			send(observer, SimEvents.PROV_IN_SERVICE, ProvInServiceEv.class);
	}

	public void removeObserver(ProviderObserver observer) {
		observers.remove(observer);
	}

	/** Ends the login: the terminals it registered go out of service and the observers are told. */
	public void shutdown() {
		synchronized (this) {
			if (state == SHUTDOWN)
				return;
			state = SHUTDOWN;
		}
		server.providers.remove(this);
		for (SimAddress a : server.addresses.values())
			if (a.terminal instanceof SimTerminal.Media && ((SimTerminal.Media) a.terminal).registeredBy == this)
				((SimTerminal.Media) a.terminal).unregister();
		for (ProviderObserver o : observers) {
			send(o, SimEvents.PROV_SHUTDOWN, ProvShutdownEv.class);
			send(o, SimEvents.PROV_OBSERVATION_ENDED, ProvObservationEndedEv.class);
		}
		observers.clear();
	}

	public void registerFeature(int featureID) {
		features.add(featureID);
	}

	public void deleteCall(Call call) {
		((SimCall) call).invalidate();
	}

	public String toString() {
		return getName();
	}
}
