/*
 * Stand-in for the vendor JTAPI library: a call in the simulated telephony server. It holds one
 * connection per party and changes them as parties are offered, redirected, answered, held,
 * transferred, conferenced and dropped; every change goes out as a batch of events to the call's
 * observers (the call observers of the addresses in the call and those added to the call).
 */
package com.cisco.jtapi.sim;

import com.cisco.jtapi.InvalidPartyExceptionImpl;
import com.cisco.jtapi.InvalidStateExceptionImpl;
import com.cisco.jtapi.JTAPIDecoder;
import com.cisco.jtapi.PlatformExceptionImpl;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoCallEv;
import com.cisco.jtapi.extensions.CiscoCallID;
import com.cisco.jtapi.extensions.CiscoConferenceEndEv;
import com.cisco.jtapi.extensions.CiscoConferenceStartEv;
import com.cisco.jtapi.extensions.CiscoConsultCall;
import com.cisco.jtapi.extensions.CiscoRTPHandle;
import com.cisco.jtapi.extensions.CiscoTransferEndEv;
import com.cisco.jtapi.extensions.CiscoTransferStartEv;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.CallObserver;
import javax.telephony.Connection;
import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidPartyException;
import javax.telephony.InvalidStateException;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.Provider;
import javax.telephony.Terminal;
import javax.telephony.TerminalConnection;
import javax.telephony.callcontrol.CallControlCallObserver;
import javax.telephony.callcontrol.CallControlTerminalConnection;
import javax.telephony.callcontrol.events.CallCtlEv;
import javax.telephony.events.CallEv;
import javax.telephony.media.MediaCallObserver;
import javax.telephony.media.events.MediaEv;

public final class SimCall implements CiscoConsultCall {

	/** The call's ID; it is also the RTP handle of the call's media. */
	private final class CallID implements CiscoCallID, CiscoRTPHandle {
		public int intValue() {
			return id;
		}

		public int getGlobalCallID() {
			return id;
		}

		public CiscoCall getCall() {
			return SimCall.this;
		}

		public String toString() {
			return String.valueOf(id);
		}
	}

	/** The events of one change, sent together to the observers the call had during the change. */
	final class Batch {
		final List<CallEv> events = new ArrayList<>();
		final Set<CallObserver> to = new LinkedHashSet<>();

		/** An event about the call, a connection or a terminal connection, of the type (and CiscoCallEv). */
		void add(int id, int cause, int meta, Object about, Class<?> type, Object... more) {
			Class<?>[] types = type == null ? SimEvents.types(CiscoCallEv.class) : SimEvents.types(type, CiscoCallEv.class);
			String key = about instanceof SimConnection ? "connection" : about instanceof SimTermConn ? "terminalConnection" : "call";
			Object[] kv = {key, about, "call", SimCall.this, "source", SimCall.this, "calledAddress", called,
					"callingAddress", calling, "lastRedirectedAddress", lastRedirected, "ciscoFeatureReason", 12};
			Object[] all = java.util.Arrays.copyOf(kv, kv.length + more.length);
			System.arraycopy(more, 0, all, kv.length, more.length);
			events.add(SimEvents.event(types, id, cause, meta, all));
		}

		void addEvent(CallEv ev) {
			events.add(ev);
		}

		/** The other call's batch of a transfer or conference, sent first: its observers got the transfer or conference events there. */
		Batch before;

		void send() {
			to.addAll(observers);
			final CallEv[] all = events.toArray(new CallEv[0]);
			for (final CallObserver o : to) {
				List<CallEv> mine = new ArrayList<>();
				for (CallEv ev : all) {
					Object[] twin = withoutController.get(ev);
					if (twin != null && !((SimAddress) twin[0]).callObservers.contains(o))
						ev = (CallEv) twin[1];
					if (twin != null && before != null && before.to.contains(o))
						continue;
					// a call that goes on ends for the observers that no longer see it
					if ((ev.getID() == SimEvents.CALL_INVALID || ev.getID() == SimEvents.CALL_OBSERVATION_ENDED)
							&& state != INVALID && observers.contains(o))
						continue;
					if ((!(ev instanceof CallCtlEv) || o instanceof CallControlCallObserver)
							&& (!(ev instanceof MediaEv) || o instanceof MediaCallObserver))
						mine.add(ev);
				}
				if (mine.isEmpty())
					continue;
				final CallEv[] evs = mine.toArray(new CallEv[0]);
				server.deliver(() -> {
					serving.set(o);
					try {
						o.callChangedEvent(evs);
					} finally {
						serving.remove();
					}
				});
			}
		}
	}

	final SimServer server;
	final SimProvider provider;
	final int id;
	private final CallID callID = new CallID();
	private volatile int state = IDLE;
	final List<SimConnection> conns = new CopyOnWriteArrayList<>();
	/** Observers the call has now; explicit are the ones added to the call itself. */
	final Set<CallObserver> observers = new CopyOnWriteArraySet<>();
	private final Set<CallObserver> explicit = new CopyOnWriteArraySet<>();
	/** The observer whose events the event thread hands over now. */
	private static final ThreadLocal<CallObserver> serving = new ThreadLocal<>();
	/** Transfer and conference events: {controller's address, the event without the controller}. */
	private static final Map<CallEv, Object[]> withoutController = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());
	SimAddress calling, called, currentCalled, lastRedirected;
	SimTermConn consulting, transferController;
	boolean conferenceEnable = true;
	/** Where the media of this call is sent (the far party's RTP address). */
	InetAddress farRtpAddress = InetAddress.getLoopbackAddress();
	int farRtpPort;
	private final Map<String, StringBuilder> heard = new HashMap<>();

	SimCall(SimServer server, SimProvider provider) {
		this.server = server;
		this.provider = provider;
		id = server.ids.incrementAndGet();
		farRtpPort = 20000 + 2 * (id % 10000);
	}

	// ---- the model ----

	/** A new connection of the address, joined by the address's call observers. */
	SimConnection join(SimAddress a, int ccState, Batch b, int cause, int meta) {
		SimConnection c = new SimConnection(this, a, ccState);
		conns.add(c);
		for (CallObserver o : a.callObservers)
			observers.add(o);
		b.add(SimEvents.CONN_CREATED, cause, meta, c, javax.telephony.events.ConnEv.class);
		return c;
	}

	/** The address leaves the call: its call observers stop seeing it after this batch. */
	void leave(SimAddress a, Batch b) {
		b.to.addAll(observers);
		for (CallObserver o : a.callObservers)
			if (!explicit.contains(o) && !hasLive(a))
				observers.remove(o);
	}

	private boolean hasLive(SimAddress a) {
		for (SimConnection c : conns)
			if (c.address == a && c.isLive())
				return true;
		return false;
	}

	List<SimConnection> live() {
		List<SimConnection> l = new ArrayList<>();
		for (SimConnection c : conns)
			if (c.isLive())
				l.add(c);
		return l;
	}

	/**
	 * Checks that the DN can take a call now, and gives its address; a DN the server does not have, and
	 * that is no outside number, is unknown.
	 */
	SimAddress reachable(String dn) throws InvalidPartyException {
		SimAddress a = dialable(dn);
		if (busy(a))
			throw new PlatformExceptionImpl(dn + " is busy", JTAPIDecoder.DESTINATION_BUSY);
		return a;
	}

	/** The address of a DN that can be dialled, busy or not (a call to a busy one fails: see offer). */
	SimAddress dialable(String dn) throws InvalidPartyException {
		if (dn == null || dn.isEmpty() || !server.addresses.containsKey(dn) && !server.outside.matcher(dn).matches())
			throw new InvalidPartyExceptionImpl(1, "unknown destination " + dn, JTAPIDecoder.UNKNOWN_DESTINATION);
		SimAddress a = server.address(dn);
		if ((a.kind == SimAddress.CTI_PORT || a.kind == SimAddress.ROUTE_POINT) && !a.inService())
			throw new InvalidPartyExceptionImpl(1, dn + " is out of service", JTAPIDecoder.UNKNOWN_DESTINATION);
		return a;
	}

	/** A CTI port or phone that is a party of a call now. */
	private boolean busy(SimAddress a) {
		if (a.kind == SimAddress.CTI_PORT || a.kind == SimAddress.PHONE)
			for (SimCall c : server.calls)
				for (SimConnection conn : c.conns)
					if (conn.address == a && conn.isLive())
						return true;
		return false;
	}

	/**
	 * Offers the call to the address: CTI devices see it offered, phones and outside numbers ring; the
	 * connection to a busy one fails.
	 */
	SimConnection offer(SimAddress a, Batch b, int cause, int meta) {
		boolean busy = busy(a);
		currentCalled = a;
		SimConnection c = join(a, SimConnection.OFFERED, b, cause, meta);
		c.reason = cause == SimEvents.CAUSE_NORMAL ? 1 : 2;
		if (busy) {
			c.fail(b, SimEvents.CAUSE_BUSY, meta);
			return c;
		}
		b.add(SimEvents.CONN_IN_PROGRESS, cause, meta, c, javax.telephony.events.ConnInProgressEv.class);
		if (a.kind == SimAddress.CTI_PORT || a.kind == SimAddress.ROUTE_POINT)
			b.add(SimEvents.CC_CONN_OFFERED, cause, meta, c, com.cisco.jtapi.extensions.CiscoCallCtlConnOfferedEv.class);
		else
			c.alert(b, cause, meta);
		return c;
	}

	/** The caller's side of a new call from an address to a DN. */
	void place(SimAddress from, String to) throws InvalidPartyException {
		SimAddress dest = reachable(to);
		calling = from;
		called = dest;
		state = ACTIVE;
		server.calls.add(this);
		Batch b = new Batch();
		b.add(SimEvents.CALL_ACTIVE, SimEvents.CAUSE_NORMAL, SimEvents.META_CALL_STARTING, this, null);
		join(from, SimConnection.INITIATED, b, SimEvents.CAUSE_NORMAL, SimEvents.META_CALL_STARTING).establish(b,
				SimEvents.CAUSE_NORMAL, SimEvents.META_CALL_STARTING);
		offer(dest, b, SimEvents.CAUSE_NORMAL, SimEvents.META_CALL_STARTING);
		b.send();
	}

	/** Ends the call once at most one party is left in it. */
	void endIfAlone(Batch b, int cause) {
		List<SimConnection> left = live();
		if (left.size() > 1 || state == INVALID)
			return;
		for (SimConnection c : left)
			c.drop(b, cause, SimEvents.META_CALL_ENDING);
		invalidate(b);
	}

	/** The observers a leaving party takes out of a call that goes on: for them the call ends (see Batch.send). */
	void lost(Batch b) {
		if (state == INVALID)
			return;
		b.add(SimEvents.CALL_INVALID, SimEvents.CAUSE_NORMAL, SimEvents.META_CALL_REMOVING_PARTY, this, null);
		b.add(SimEvents.CALL_OBSERVATION_ENDED, SimEvents.CAUSE_NORMAL, SimEvents.META_CALL_REMOVING_PARTY, this, null);
	}

	private void invalidate(Batch b) {
		invalidate(b, SimEvents.META_CALL_ENDING);
	}

	private void invalidate(Batch b, int meta) {
		state = INVALID;
		server.calls.remove(this);
		b.add(SimEvents.CALL_INVALID, SimEvents.CAUSE_NORMAL, meta, this, null);
		b.add(SimEvents.CALL_OBSERVATION_ENDED, SimEvents.CAUSE_NORMAL, meta, this, null);
		b.to.addAll(observers);
		observers.clear();
	}

	/** Drops the call without notice to anyone (provider deleteCall). */
	void invalidate() {
		if (state != INVALID) {
			Batch b = new Batch();
			for (SimConnection c : live())
				c.drop(b, SimEvents.CAUSE_NORMAL, SimEvents.META_CALL_ENDING);
			invalidate(b);
			b.send();
		}
	}

	/** The party at the address presses digits: the other parties' terminals that are talking hear them. */
	void dtmf(String from, String digits) {
		Batch b = new Batch();
		for (SimConnection c : live())
			if (!c.address.name.equals(from))
				for (SimTermConn tc : c.tcs)
					if (tc.state == SimTermConn.TALKING)
						for (char d : digits.toCharArray())
							b.add(SimEvents.MEDIA_DTMF, SimEvents.CAUSE_NORMAL, 0, tc,
									javax.telephony.media.events.MediaTermConnDtmfEv.class, "dtmfDigit", d);
		b.send();
	}

	/** Digits sent by another party and heard at this address. */
	synchronized void hear(SimConnection from, String digits) {
		for (SimConnection c : live())
			if (c != from)
				heard.computeIfAbsent(c.address.name, k -> new StringBuilder()).append(digits);
	}

	// ---- for a run or a test ----

	/** The digits the party at the address has heard so far. */
	public synchronized String getDigitsHeard(String address) {
		StringBuilder s = heard.get(address);
		return s == null ? "" : s.toString();
	}

	/** The party at the address, or null. */
	public SimConnection connection(String address) {
		for (SimConnection c : conns)
			if (c.address.name.equals(address) && c.isLive())
				return c;
		return null;
	}

	/** The parties with their call-control states, e.g. {5551000=ESTABLISHED, 2000=ESTABLISHED/TALKING}. */
	public Map<String, String> getPartyStates() {
		Map<String, String> m = new java.util.LinkedHashMap<>();
		for (SimConnection c : live())
			m.put(c.address.name, c.describe());
		return m;
	}

	/** Where this call's media goes to reach the far party. */
	public void setFarRtp(InetAddress address, int port) {
		farRtpAddress = address;
		farRtpPort = port;
	}

	// ---- javax.telephony ----

	public int getState() {
		return state;
	}

	public Provider getProvider() {
		return provider;
	}

	public Connection[] getConnections() {
		List<SimConnection> l = live();
		return l.isEmpty() ? null : l.toArray(new Connection[0]);
	}

	/** Makes a call from the terminal's address to the digits. */
	public Connection[] connect(Terminal origterm, Address origaddr, String dialedDigits)
			throws InvalidArgumentException, InvalidStateException, InvalidPartyException {
		if (origterm == null || origaddr == null || dialedDigits == null) {
			if (state == IDLE)
				state = INVALID;
			throw new InvalidArgumentException("connect needs a terminal, an address and digits");
		}
		if (state != IDLE)
			throw new InvalidStateException(this, 1, state, "call is not idle");
		SimAddress dest = dialable(dialedDigits);
		calling = (SimAddress) origaddr;
		called = dest;
		state = ACTIVE;
		server.calls.add(this);
		Batch b = new Batch();
		b.add(SimEvents.CALL_ACTIVE, SimEvents.CAUSE_NORMAL, SimEvents.META_CALL_STARTING, this, null);
		SimConnection src = join(calling, SimConnection.INITIATED, b, SimEvents.CAUSE_NORMAL, SimEvents.META_CALL_STARTING);
		b.add(SimEvents.CC_CONN_INITIATED, SimEvents.CAUSE_NORMAL, SimEvents.META_CALL_STARTING, src,
				javax.telephony.callcontrol.events.CallCtlConnEv.class);
		src.establish(b, SimEvents.CAUSE_NORMAL, SimEvents.META_CALL_STARTING);
		SimConnection d = offer(dest, b, SimEvents.CAUSE_NORMAL, SimEvents.META_CALL_STARTING);
		b.send();
		return new Connection[] {src, d};
	}

	public void addObserver(CallObserver observer) {
		explicit.add(observer);
		observers.add(observer);
	}

	public void removeObserver(CallObserver observer) {
		explicit.remove(observer);
		observers.remove(observer);
	}

	public CallObserver[] getObservers() {
		return observers.toArray(new CallObserver[0]);
	}

	public Address getCalledAddress() {
		return called;
	}

	public Address getCallingAddress() {
		return calling;
	}

	public Address getLastRedirectedAddress() {
		return lastRedirected;
	}

	public void setTransferController(TerminalConnection termconn) throws InvalidArgumentException {
		if (!(termconn instanceof SimTermConn) || ((SimTermConn) termconn).conn.call != this)
			throw new InvalidArgumentException("not a terminal connection of this call");
		transferController = (SimTermConn) termconn;
	}

	/** The transferring party: the one set, or the first talking or held one on a terminal. */
	private SimTermConn controller() throws InvalidStateException {
		return controller(null);
	}

	/** The same, on a consult transfer the first one that is in the other call too (if none is, the first). */
	private SimTermConn controller(SimCall other) throws InvalidStateException {
		if (transferController != null && transferController.conn.isLive())
			return transferController;
		for (SimConnection c : live())
			for (SimTermConn tc : c.tcs)
				if ((tc.state == SimTermConn.TALKING || tc.state == SimTermConn.HELD) && (other == null || other.hasLive(c.address)))
					return tc;
		if (other != null)
			return controller(null);
		throw new InvalidStateException(this, 1, state, "no party can transfer this call");
	}

	/**
	 * Blind transfer, as the server does it: the controller starts a consultation, dials the address and
	 * transfers at once; the transfer names the consultation as the transferred call, and the address is
	 * offered this call.
	 */
	public Connection transfer(String address) throws InvalidStateException, InvalidPartyException {
		SimTermConn ctl = controller();
		SimAddress dest = reachable(address);
		SimCall consult = new SimCall(server, provider);
		consult.called = consult.currentCalled = dest;
		try {
			consult.consult(ctl);
		} catch (InvalidArgumentException e) {
			throw new InvalidStateException(this, 1, state, e.getMessage());
		}
		return transfer(consult, ctl, dest);
	}

	/** Consult transfer: the controller leaves both calls, and the other call's parties join this one. */
	public void transfer(Call otherCall) throws InvalidStateException, InvalidArgumentException {
		if (!(otherCall instanceof SimCall) || otherCall == this)
			throw new InvalidArgumentException("not another call of this server");
		transfer((SimCall) otherCall, controller((SimCall) otherCall), null);
	}

	/** The transfer of the other call into this one; the address dialled on a blind transfer is offered this call. */
	private SimConnection transfer(SimCall other, SimTermConn ctl, SimAddress dialled) throws InvalidStateException {
		SimConnection otherCtl = null;
		for (SimConnection c : other.live())
			if (c.address == ctl.conn.address)
				otherCtl = c;
		if (otherCtl == null || state != ACTIVE || other.state != ACTIVE)
			throw new InvalidStateExceptionImpl(this, 1, state, "the calls have no common controller", 0x8CCC0010);
		Batch b = new Batch(), ob = other.new Batch();
		b.before = ob;
		// the events of both calls name this call, the one that survives, as the final call
		b.addEvent(transferEvent(CiscoTransferStartEv.class, SimEvents.TRANSFER_START, other, ctl));
		ob.addEvent(transferEvent(CiscoTransferStartEv.class, SimEvents.TRANSFER_START, other, ctl));
		ctl.conn.drop(b, SimEvents.CAUSE_TRANSFER, SimEvents.META_CALL_TRANSFERRING);
		otherCtl.drop(ob, SimEvents.CAUSE_TRANSFER, SimEvents.META_CALL_TRANSFERRING);
		lastRedirected = ctl.conn.address;
		for (SimConnection moved : other.live()) {
			boolean established = moved.ccState == SimConnection.ESTABLISHED;
			moved.drop(ob, SimEvents.CAUSE_TRANSFER, SimEvents.META_CALL_TRANSFERRING);
			SimConnection c = join(moved.address, SimConnection.INITIATED, b, SimEvents.CAUSE_TRANSFER,
					SimEvents.META_CALL_TRANSFERRING);
			currentCalled = moved.address;
			if (established)
				c.establish(b, SimEvents.CAUSE_TRANSFER, SimEvents.META_CALL_TRANSFERRING);
			else
				c.alert(b, SimEvents.CAUSE_TRANSFER, SimEvents.META_CALL_TRANSFERRING);
		}
		SimConnection offered = dialled == null ? null
				: offer(dialled, b, SimEvents.CAUSE_TRANSFER, SimEvents.META_CALL_TRANSFERRING);
		other.invalidate(ob);
		b.addEvent(transferEvent(CiscoTransferEndEv.class, SimEvents.TRANSFER_END, other, ctl));
		ob.addEvent(transferEvent(CiscoTransferEndEv.class, SimEvents.TRANSFER_END, other, ctl));
		lost(b);
		ob.send();
		b.send();
		endIfAlone(b = new Batch(), SimEvents.CAUSE_NORMAL);
		b.send();
		return offered;
	}

	/**
	 * A transfer event; an observer that does not watch the controller's address (its provider does not
	 * hold it) is given the event's twin without the transfer controller (see Batch.send).
	 */
	private CallEv transferEvent(Class<?> type, int id, SimCall transferred, SimTermConn ctl) {
		Object[] kv = {"call", this, "source", this, "transferredCall", transferred, "finalCall", this, "success", true,
				"transferController", ctl, "transferControllerAddress", ctl.conn.address, "ciscoFeatureReason", 12};
		CallEv ev = SimEvents.event(SimEvents.types(type), id, SimEvents.CAUSE_TRANSFER, SimEvents.META_CALL_TRANSFERRING, kv);
		kv[11] = null;
		withoutController.put(ev, new Object[] {ctl.conn.address,
				SimEvents.event(SimEvents.types(type), id, SimEvents.CAUSE_TRANSFER, SimEvents.META_CALL_TRANSFERRING, kv)});
		return ev;
	}

	/**
	 * Conference, as the server does it: the party the two calls have in common is the controller (as on
	 * a consult transfer); the other call's other parties join this call, the controller talks in it,
	 * and the other call ends. A call whose conference is disabled (a consultation for a transfer), or
	 * calls with no common party, are refused.
	 */
	public void conference(Call otherCall) throws InvalidStateException, InvalidArgumentException {
		if (!(otherCall instanceof SimCall) || otherCall == this)
			throw new InvalidArgumentException("not another call of this server");
		SimCall other = (SimCall) otherCall;
		SimTermConn ctl = controller(other), otherCtl = null;
		for (SimConnection c : other.live())
			if (c.address == ctl.conn.address && !c.tcs.isEmpty() && c.tcs.get(0).getState() == TerminalConnection.ACTIVE)
				otherCtl = c.tcs.get(0);
		if (otherCtl == null || state != ACTIVE || other.state != ACTIVE)
			throw new InvalidStateExceptionImpl(this, 1, state, "the calls have no common controller", 0x8CCC0010);
		if (!conferenceEnable || !other.conferenceEnable)
			throw new InvalidStateException(other, 1, other.state, "conference is disabled on call " + other.id);
		SimTermConn talking = otherCtl.state == SimTermConn.TALKING ? otherCtl : ctl;
		Batch b = new Batch(), ob = other.new Batch();
		b.before = ob;
		// the events of both calls name this call, the one that survives, as the final call
		b.addEvent(conferenceEvent(CiscoConferenceStartEv.class, SimEvents.CONFERENCE_START, other, talking));
		ob.addEvent(conferenceEvent(CiscoConferenceStartEv.class, SimEvents.CONFERENCE_START, other, talking));
		otherCtl.conn.drop(ob, SimEvents.CAUSE_CONFERENCE, SimEvents.META_CALL_MERGING);
		// the CTI ports that talk in this call now have their media opened on it
		List<SimTerminal> media = new ArrayList<>();
		for (SimConnection moved : other.live()) {
			boolean established = moved.ccState == SimConnection.ESTABLISHED;
			moved.drop(ob, SimEvents.CAUSE_CONFERENCE, SimEvents.META_CALL_MERGING);
			SimConnection c = join(moved.address, SimConnection.INITIATED, b, SimEvents.CAUSE_CONFERENCE,
					SimEvents.META_CALL_MERGING);
			if (established) {
				c.establish(b, SimEvents.CAUSE_CONFERENCE, SimEvents.META_CALL_MERGING);
				media.add(c.address.terminal);
			} else
				c.alert(b, SimEvents.CAUSE_CONFERENCE, SimEvents.META_CALL_MERGING);
		}
		if (ctl.state == SimTermConn.HELD) {
			ctl.talk(b, SimEvents.CAUSE_CONFERENCE, SimEvents.META_CALL_MERGING);
			media.add(ctl.terminal);
		}
		other.invalidate(ob, SimEvents.META_CALL_MERGING);
		b.addEvent(conferenceEvent(CiscoConferenceEndEv.class, SimEvents.CONFERENCE_END, other, talking));
		ob.addEvent(conferenceEvent(CiscoConferenceEndEv.class, SimEvents.CONFERENCE_END, other, talking));
		ob.send();
		b.send();
		for (SimTerminal t : media)
			if (t instanceof SimTerminal.Media)
				((SimTerminal.Media) t).openMedia(this);
	}

	/**
	 * A conference event; an observer that does not watch the controller's address is given the event's
	 * twin without the talking controller (see Batch.send).
	 */
	private CallEv conferenceEvent(Class<?> type, int id, SimCall conferenced, SimTermConn talking) {
		Object[] kv = {"call", this, "source", this, "conferencedCall", conferenced, "finalCall", this, "success", true,
				"talkingConferenceController", talking, "conferenceControllerAddress", talking.conn.address,
				"conferencedCalls", new CiscoCall[] {conferenced}, "ciscoFeatureReason", 12};
		CallEv ev = SimEvents.event(SimEvents.types(type), id, SimEvents.CAUSE_CONFERENCE, SimEvents.META_CALL_MERGING, kv);
		kv[11] = null;
		withoutController.put(ev, new Object[] {talking.conn.address,
				SimEvents.event(SimEvents.types(type), id, SimEvents.CAUSE_CONFERENCE, SimEvents.META_CALL_MERGING, kv)});
		return ev;
	}

	/** This idle call consults the address from the terminal connection, which is put on hold. */
	public Connection[] consult(TerminalConnection termconn, String address)
			throws InvalidStateException, InvalidPartyException, InvalidArgumentException {
		SimConnection src = (SimConnection) consult(termconn);
		SimAddress dest;
		try {
			dest = dialable(address);
		} catch (InvalidPartyException | RuntimeException e) {
			invalidate();
			throw e;
		}
		called = dest;
		Batch b = new Batch();
		src.establish(b, SimEvents.CAUSE_NORMAL, SimEvents.META_CALL_PROGRESS);
		SimConnection d = offer(dest, b, SimEvents.CAUSE_NORMAL, SimEvents.META_CALL_PROGRESS);
		b.send();
		return new Connection[] {src, d};
	}

	public Connection[] consultWithoutMedia(CallControlTerminalConnection termconn, String address)
			throws InvalidStateException, InvalidPartyException, InvalidArgumentException {
		return consult(termconn, address);
	}

	/** This idle call starts a consultation from the terminal connection, which is put on hold. */
	public Connection consult(TerminalConnection termconn) throws InvalidStateException, InvalidArgumentException {
		if (!(termconn instanceof SimTermConn))
			throw new InvalidArgumentException("not a terminal connection of this server");
		if (state != IDLE)
			throw new InvalidStateException(this, 1, state, "consult needs an idle call");
		SimTermConn tc = (SimTermConn) termconn;
		if (tc.state == SimTermConn.TALKING)
			tc.hold();
		consulting = tc;
		calling = tc.conn.address;
		state = ACTIVE;
		server.calls.add(this);
		Batch b = new Batch();
		b.add(SimEvents.CALL_ACTIVE, SimEvents.CAUSE_NORMAL, SimEvents.META_CALL_STARTING, this, null);
		SimConnection src = join(calling, SimConnection.INITIATED, b, SimEvents.CAUSE_NORMAL, SimEvents.META_CALL_STARTING);
		b.add(SimEvents.CC_CONN_INITIATED, SimEvents.CAUSE_NORMAL, SimEvents.META_CALL_STARTING, src,
				javax.telephony.callcontrol.events.CallCtlConnEv.class);
		b.send();
		return src;
	}

	/** Null to an observer being served that does not watch the consulting address (its provider does not hold it). */
	public TerminalConnection getConsultingTerminalConnection() {
		CallObserver o = serving.get();
		return o == null || consulting == null || consulting.conn.address.callObservers.contains(o) ? consulting : null;
	}

	public Connection[] drop() throws InvalidStateException {
		if (state != ACTIVE)
			throw new InvalidStateException(this, 1, state, "call is not active");
		List<SimConnection> l = live();
		Batch b = new Batch();
		for (SimConnection c : l)
			c.drop(b, SimEvents.CAUSE_NORMAL, SimEvents.META_CALL_ENDING);
		invalidate(b);
		b.send();
		return l.toArray(new Connection[0]);
	}

	public CiscoCallID getCallID() {
		return callID;
	}

	public Address getCurrentCalledAddress() {
		return currentCalled;
	}

	public Address getCurrentCallingAddress() {
		return calling;
	}

	public Address getModifiedCalledAddress() {
		return called;
	}

	public boolean getCallingAddressPI() {
		return true;
	}

	public boolean isPersistentCall() {
		return false;
	}

	public void setConferenceEnable(boolean enable) {
		conferenceEnable = enable;
	}

	public Connection[] startMonitor(Terminal monitorInitiatorTerminal, Address monitorInitiatorAddress,
			TerminalConnection monitorTargetTerminalConnection, int mediaType, int monitorType)
			throws MethodNotSupportedException {
		throw new MethodNotSupportedException("monitoring is not simulated");
	}

	public String toString() {
		return "SimCall[" + id + "," + getPartyStates() + "]";
	}
}
