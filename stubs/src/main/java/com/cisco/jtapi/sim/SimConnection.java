/*
 * Stand-in for the vendor JTAPI library: a party (address) in a call of the simulated telephony
 * server, with one terminal connection per terminal of the address once it rings.
 */
package com.cisco.jtapi.sim;

import com.cisco.jtapi.InvalidStateExceptionImpl;
import com.cisco.jtapi.extensions.CiscoConnection;
import com.cisco.jtapi.extensions.CiscoConnectionID;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.Connection;
import javax.telephony.InvalidPartyException;
import javax.telephony.InvalidStateException;
import javax.telephony.Terminal;
import javax.telephony.TerminalConnection;
import javax.telephony.callcontrol.events.CallCtlConnDisconnectedEv;
import javax.telephony.callcontrol.events.CallCtlConnEstablishedEv;
import javax.telephony.callcontrol.events.CallCtlConnEv;
import javax.telephony.callcontrol.events.CallCtlConnFailedEv;
import javax.telephony.events.ConnEv;

public final class SimConnection implements CiscoConnection {

	final SimCall call;
	final SimAddress address;
	volatile int ccState;
	int reason = 1;
	final List<SimTermConn> tcs = new CopyOnWriteArrayList<>();
	private final CiscoConnectionID connectionID;

	SimConnection(SimCall call, SimAddress address, int ccState) {
		this.call = call;
		this.address = address;
		this.ccState = ccState;
		final int cid = call.server.ids.incrementAndGet();
		connectionID = () -> cid;
	}

	boolean isLive() {
		return ccState != DISCONNECTED && ccState != FAILED;
	}

	String describe() {
		StringBuilder s = new StringBuilder(name(ccState));
		for (SimTermConn tc : tcs)
			s.append('/').append(SimTermConn.name(tc.state));
		return s.toString();
	}

	static String name(int ccState) {
		switch (ccState) {
		case OFFERED: return "OFFERED";
		case ALERTING: return "ALERTING";
		case INITIATED: return "INITIATED";
		case ESTABLISHED: return "ESTABLISHED";
		case DISCONNECTED: return "DISCONNECTED";
		case FAILED: return "FAILED";
		default: return "IDLE";
		}
	}

	/** The party rings: one ringing terminal connection per terminal. */
	void alert(SimCall.Batch b, int cause, int meta) {
		ccState = ALERTING;
		b.add(SimEvents.CONN_ALERTING, cause, meta, this, ConnEv.class);
		if (address.terminal != null) {
			SimTermConn tc = new SimTermConn(this, address.terminal, SimTermConn.RINGING);
			tcs.add(tc);
			b.add(SimEvents.TERM_CONN_CREATED, cause, meta, tc, javax.telephony.events.TermConnEv.class);
			b.add(SimEvents.TERM_CONN_RINGING, cause, meta, tc, javax.telephony.events.TermConnEv.class);
			b.add(SimEvents.CC_TERM_CONN_RINGING, cause, meta, tc, javax.telephony.callcontrol.events.CallCtlTermConnEv.class);
		}
	}

	/** The party is connected; its terminal (if any) talks. */
	void establish(SimCall.Batch b, int cause, int meta) {
		ccState = ESTABLISHED;
		if (address.terminal != null && tcs.isEmpty()) {
			SimTermConn tc = new SimTermConn(this, address.terminal, SimTermConn.TALKING);
			tcs.add(tc);
			b.add(SimEvents.TERM_CONN_CREATED, cause, meta, tc, javax.telephony.events.TermConnEv.class);
			tc.talk(b, cause, meta);
		}
		b.add(SimEvents.CONN_CONNECTED, cause, meta, this, ConnEv.class);
		b.add(SimEvents.CC_CONN_ESTABLISHED, cause, meta, this, CallCtlConnEstablishedEv.class);
	}

	/** The party can't take the call (it is busy): the connection fails. */
	void fail(SimCall.Batch b, int cause, int meta) {
		ccState = FAILED;
		b.add(SimEvents.CONN_FAILED, cause, meta, this, ConnEv.class);
		b.add(SimEvents.CC_CONN_FAILED, cause, meta, this, CallCtlConnFailedEv.class);
		call.leave(address, b);
	}

	/** An outside number (no terminal) answers: it is connected and the media opens on the CTI port that called it. */
	void answer() throws InvalidStateException {
		require(ccState == ALERTING && address.terminal == null, "answer");
		SimCall.Batch b = call.new Batch();
		establish(b, SimEvents.CAUSE_NORMAL, SimEvents.META_CALL_PROGRESS);
		b.send();
		if (call.consulting == null && call.calling.terminal instanceof SimTerminal.Media)
			((SimTerminal.Media) call.calling.terminal).openMedia(call);
	}

	/** The party leaves the call. */
	void drop(SimCall.Batch b, int cause, int meta) {
		for (SimTermConn tc : tcs)
			tc.drop(b, cause, meta);
		ccState = DISCONNECTED;
		b.add(SimEvents.CONN_DISCONNECTED, cause, meta, this, ConnEv.class);
		b.add(SimEvents.CC_CONN_DISCONNECTED, cause, meta, this, CallCtlConnDisconnectedEv.class);
		call.leave(address, b);
	}

	/** The party leaves; the call ends if one party is left. */
	void drop() {
		if (!isLive())
			return;
		SimCall.Batch b = call.new Batch();
		drop(b, SimEvents.CAUSE_NORMAL, SimEvents.META_CALL_REMOVING_PARTY);
		call.endIfAlone(b, SimEvents.CAUSE_NORMAL);
		call.lost(b);
		b.send();
	}

	private void require(boolean ok, String what) throws InvalidStateException {
		if (!ok)
			throw new InvalidStateExceptionImpl(this, 2, ccState, what + " in state " + name(ccState), 0x8CCC0002);
	}

	// ---- javax.telephony ----

	public int getState() {
		switch (ccState) {
		case OFFERED: case INITIATED: return INPROGRESS;
		case ALERTING: return Connection.ALERTING;
		case ESTABLISHED: return CONNECTED;
		case DISCONNECTED: return Connection.DISCONNECTED;
		case FAILED: return Connection.FAILED;
		default: return Connection.IDLE;
		}
	}

	public int getCallControlState() {
		return ccState;
	}

	public Call getCall() {
		return call;
	}

	public Address getAddress() {
		return address;
	}

	public TerminalConnection[] getTerminalConnections() {
		return tcs.isEmpty() ? null : tcs.toArray(new TerminalConnection[0]);
	}

	public void disconnect() throws InvalidStateException {
		require(isLive(), "disconnect");
		drop();
	}

	public void accept() throws InvalidStateException {
		require(ccState == OFFERED, "accept");
		SimCall.Batch b = call.new Batch();
		alert(b, SimEvents.CAUSE_NORMAL, SimEvents.META_CALL_PROGRESS);
		b.send();
	}

	public void reject() throws InvalidStateException {
		require(ccState == OFFERED || ccState == ALERTING, "reject");
		drop();
	}

	public Connection redirect(String destinationAddress) throws InvalidStateException, InvalidPartyException {
		return redirect(destinationAddress, 1, 0);
	}

	/** The call leaves this party and is offered to the destination. */
	public Connection redirect(String address, int redirectMode, int callingSearchSpace)
			throws InvalidStateException, InvalidPartyException {
		// This stub never reads redirectMode or callingSearchSpace, so every mode and every search
		// space redirect the same way. In the vendor library these arguments choose how a failed
		// redirect is handled and which calling search space routes the call.
		require(ccState == OFFERED || ccState == ALERTING || ccState == ESTABLISHED, "redirect");
		SimAddress dest = call.reachable(address);
		SimCall.Batch b = call.new Batch();
		drop(b, SimEvents.CAUSE_REDIRECTED, SimEvents.META_CALL_PROGRESS);
		b.send();
		b = call.new Batch();
		call.lastRedirected = this.address;
		SimConnection c = call.offer(dest, b, SimEvents.CAUSE_REDIRECTED, SimEvents.META_CALL_PROGRESS);
		b.send();
		return c;
	}

	public Connection redirect(String address, int redirectMode, int callingSearchSpace, int callingAddressReset)
			throws InvalidStateException, InvalidPartyException {
		return redirect(address, redirectMode, callingSearchSpace);
	}

	/**
	 * preferredOriginalCalledParty is ignored here, as callingAddressReset is in the form above.
	 * The vendor library uses it to set the original called party that the destination sees.
	 */
	public Connection redirect(String address, int redirectMode, int callingSearchSpace, String preferredOriginalCalledParty)
			throws InvalidStateException, InvalidPartyException {
		return redirect(address, redirectMode, callingSearchSpace);
	}

	/** Dials more digits on an initiated consultation: the call is offered to them. */
	public Connection addToAddress(String additionalAddress) throws InvalidStateException, InvalidPartyException {
		require(ccState == INITIATED, "addToAddress");
		SimAddress dest = call.reachable(additionalAddress);
		call.called = dest;
		SimCall.Batch b = call.new Batch();
		establish(b, SimEvents.CAUSE_NORMAL, SimEvents.META_CALL_PROGRESS);
		Connection c = call.offer(dest, b, SimEvents.CAUSE_NORMAL, SimEvents.META_CALL_PROGRESS);
		b.send();
		return c;
	}

	public int getReason() {
		return reason;
	}

	public String getUniqueID(Terminal terminal) {
		return call.getCallID() + "/" + connectionID.intValue();
	}

	public CiscoConnectionID getConnectionID() {
		return connectionID;
	}

	public String toString() {
		return "SimConnection[" + address + "," + describe() + "]";
	}
}
