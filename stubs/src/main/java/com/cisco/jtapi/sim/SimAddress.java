/*
 * Stand-in for the vendor JTAPI library: an address (DN) of the simulated telephony server. A
 * route point's or CTI port's address is in service while its terminal is registered; a phone's
 * always is; an outside number has no terminal.
 */
package com.cisco.jtapi.sim;

import com.cisco.jtapi.extensions.CiscoAddrInServiceEv;
import com.cisco.jtapi.extensions.CiscoAddrOutOfServiceEv;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoCall;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.telephony.AddressObserver;
import javax.telephony.CallObserver;
import javax.telephony.Connection;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.Provider;
import javax.telephony.Terminal;
import javax.telephony.callcenter.RouteAddress;
import javax.telephony.events.AddrEv;

class SimAddress implements CiscoAddress {

	static final int EXTERNAL = 0, PHONE = 1, CTI_PORT = 2, ROUTE_POINT = 3;

	/** A route point's address. */
	static final class Route extends SimAddress implements RouteAddress {
		Route(SimServer server, String name) {
			super(server, name, ROUTE_POINT);
		}
	}

	final SimServer server;
	final String name;
	final int kind;
	final SimTerminal terminal;
	final List<AddressObserver> observers = new CopyOnWriteArrayList<>();
	final List<CallObserver> callObservers = new CopyOnWriteArrayList<>();

	SimAddress(SimServer server, String name, int kind) {
		this.server = server;
		this.name = name;
		this.kind = kind;
		terminal = kind == EXTERNAL ? null : kind == PHONE ? new SimTerminal(this, "SEP" + name)
				: kind == CTI_PORT ? new SimTerminal.Port(this, "CTIP" + name) : new SimTerminal.Route(this, "RP" + name);
	}

	boolean inService() {
		return terminal != null && terminal.getState() == SimTerminal.IN_SERVICE;
	}

	/** Tells the address observers the address went in or out of service on its terminal. */
	void serviceChanged(boolean in, int cause) {
		AddrEv ev = in
				? SimEvents.event(SimEvents.types(CiscoAddrInServiceEv.class), SimEvents.ADDR_IN_SERVICE, cause, 0,
						"address", this, "terminal", terminal, "source", this)
				: SimEvents.event(SimEvents.types(CiscoAddrOutOfServiceEv.class), SimEvents.ADDR_OUT_OF_SERVICE, cause, 0,
						"address", this, "terminal", terminal, "source", this);
		for (AddressObserver o : observers)
			send(o, ev);
	}

	private void send(final AddressObserver o, final AddrEv ev) {
		server.deliver(() -> o.addressChangedEvent(new AddrEv[] {ev}));
	}

	public String getName() {
		return name;
	}

	/**
	 * Gives the provider opened last on the simulated server, or null if none is open, rather than
	 * the provider the address was obtained from, as the library does.
	 */
	public Provider getProvider() {
		return server.providers.isEmpty() ? null : server.providers.get(server.providers.size() - 1);
	}

	public Terminal[] getTerminals() {
		return terminal == null ? null : new Terminal[] {terminal};
	}

	public Connection[] getConnections() {
		List<Connection> l = new ArrayList<>();
		for (SimCall c : server.calls)
			for (SimConnection conn : c.conns)
				if (conn.address == this && conn.isLive())
					l.add(conn);
		return l.isEmpty() ? null : l.toArray(new Connection[0]);
	}

	public void addObserver(AddressObserver observer) {
		if (!observers.contains(observer))
			observers.add(observer);
		if (inService())
			send(observer, SimEvents.event(SimEvents.types(CiscoAddrInServiceEv.class), SimEvents.ADDR_IN_SERVICE,
					SimEvents.CAUSE_NORMAL, 0, "address", this, "terminal", terminal, "source", this));
	}

	public void removeObserver(AddressObserver observer) {
		observers.remove(observer);
	}

	public void addCallObserver(CallObserver observer) {
		if (!callObservers.contains(observer))
			callObservers.add(observer);
	}

	public void removeCallObserver(CallObserver observer) {
		callObservers.remove(observer);
	}

	/**
	 * Always 1, whatever terminal is passed, unlike the library, which gives the address's line
	 * position on that terminal.
	 */
	public int getButtonPosition(Terminal terminal) {
		return 1;
	}

	/** Drops every connection this address still has in a call. */
	public void clearCallConnections() {
		for (SimCall c : server.calls)
			for (SimConnection conn : c.conns)
				if (conn.address == this && conn.isLive())
					conn.drop();
	}

	public Terminal[] getInServiceAddrTerminals() {
		return inService() ? getTerminals() : new Terminal[0];
	}

	public Connection getPersistentConnection(Terminal terminal) {
		return null;
	}

	public CiscoCall createPersistentCall(Terminal terminal, String callerIdNumber, String callerIdName)
			throws MethodNotSupportedException {
		throw new MethodNotSupportedException("persistent calls are not simulated");
	}

	public CiscoCall startAnnouncement(Terminal terminal, String announcementID) throws MethodNotSupportedException {
		throw new MethodNotSupportedException("announcements are not simulated");
	}

	public String toString() {
		return name;
	}
}
