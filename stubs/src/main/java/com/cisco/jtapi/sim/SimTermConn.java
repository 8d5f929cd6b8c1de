/*
 * Stand-in for the vendor JTAPI library: a terminal's part in a call of the simulated telephony
 * server (ringing, talking, held, dropped). A CTI port's terminal opens and stops the call's media
 * as it talks, holds and drops.
 */
package com.cisco.jtapi.sim;

import com.cisco.jtapi.InvalidStateExceptionImpl;
import com.cisco.jtapi.extensions.CiscoTerminalConnection;
import javax.telephony.Connection;
import javax.telephony.InvalidStateException;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.Terminal;
import javax.telephony.callcontrol.CallControlTerminalConnection;
import javax.telephony.callcontrol.events.CallCtlTermConnDroppedEv;
import javax.telephony.callcontrol.events.CallCtlTermConnEv;
import javax.telephony.callcontrol.events.CallCtlTermConnTalkingEv;
import javax.telephony.events.TermConnDroppedEv;
import javax.telephony.events.TermConnEv;

public final class SimTermConn implements CiscoTerminalConnection {

	static final int IDLE = CallControlTerminalConnection.IDLE, RINGING = CallControlTerminalConnection.RINGING,
			DROPPED = CallControlTerminalConnection.DROPPED;

	final SimConnection conn;
	final SimTerminal terminal;
	volatile int state;

	SimTermConn(SimConnection conn, SimTerminal terminal, int state) {
		this.conn = conn;
		this.terminal = terminal;
		this.state = state;
	}

	static String name(int state) {
		switch (state) {
		case RINGING: return "RINGING";
		case TALKING: return "TALKING";
		case HELD: return "HELD";
		case DROPPED: return "DROPPED";
		default: return "IDLE";
		}
	}

	private SimTerminal.Media media() {
		return terminal instanceof SimTerminal.Media ? (SimTerminal.Media) terminal : null;
	}

	void talk(SimCall.Batch b, int cause, int meta) {
		state = TALKING;
		b.add(SimEvents.TERM_CONN_ACTIVE, cause, meta, this, TermConnEv.class);
		b.add(SimEvents.CC_TERM_CONN_TALKING, cause, meta, this, CallCtlTermConnTalkingEv.class);
	}

	void drop(SimCall.Batch b, int cause, int meta) {
		if (state == DROPPED)
			return;
		boolean hadMedia = state == TALKING;
		state = DROPPED;
		b.add(SimEvents.TERM_CONN_DROPPED, cause, meta, this, TermConnDroppedEv.class);
		b.add(SimEvents.CC_TERM_CONN_DROPPED, cause, meta, this, CallCtlTermConnDroppedEv.class);
		if (hadMedia && media() != null)
			media().stopMedia(conn.call);
	}

	private void require(boolean ok, String what) throws InvalidStateException {
		if (!ok)
			throw new InvalidStateExceptionImpl(this, 5, state, what + " in state " + name(state), 0x8CCC0002);
	}

	// ---- javax.telephony ----

	public int getState() {
		switch (state) {
		case RINGING: return javax.telephony.TerminalConnection.RINGING;
		case TALKING: case HELD: return ACTIVE;
		case DROPPED: return javax.telephony.TerminalConnection.DROPPED;
		default: return javax.telephony.TerminalConnection.IDLE;
		}
	}

	public int getCallControlState() {
		return state;
	}

	public Terminal getTerminal() {
		return terminal;
	}

	public Connection getConnection() {
		return conn;
	}

	/**
	 * The terminal answers: the party is connected and the call's media opens on a CTI port, the
	 * answering one or the one that placed the call.
	 */
	public void answer() throws InvalidStateException {
		require(state == RINGING, "answer");
		SimCall.Batch b = conn.call.new Batch();
		talk(b, SimEvents.CAUSE_NORMAL, SimEvents.META_CALL_PROGRESS);
		conn.ccState = SimConnection.ESTABLISHED;
		b.add(SimEvents.CONN_CONNECTED, SimEvents.CAUSE_NORMAL, SimEvents.META_CALL_PROGRESS, conn, javax.telephony.events.ConnEv.class);
		b.add(SimEvents.CC_CONN_ESTABLISHED, SimEvents.CAUSE_NORMAL, SimEvents.META_CALL_PROGRESS, conn,
				javax.telephony.callcontrol.events.CallCtlConnEstablishedEv.class);
		b.send();
		if (media() != null)
			media().openMedia(conn.call);
		else if (conn.call.consulting == null && conn.call.calling.terminal instanceof SimTerminal.Media)
			((SimTerminal.Media) conn.call.calling.terminal).openMedia(conn.call);
	}

	public void hold() throws InvalidStateException {
		require(state == TALKING, "hold");
		state = HELD;
		SimCall.Batch b = conn.call.new Batch();
		b.add(SimEvents.CC_TERM_CONN_HELD, SimEvents.CAUSE_NORMAL, SimEvents.META_CALL_PROGRESS, this, CallCtlTermConnEv.class);
		b.send();
		if (media() != null)
			media().stopMedia(conn.call);
	}

	public void unhold() throws InvalidStateException {
		require(state == HELD, "unhold");
		SimCall.Batch b = conn.call.new Batch();
		talk(b, SimEvents.CAUSE_NORMAL, SimEvents.META_CALL_PROGRESS);
		b.send();
		if (media() != null)
			media().openMedia(conn.call);
	}

	/** The other parties of the call hear the digits. */
	public void generateDtmf(String digits) throws InvalidStateException {
		require(state == TALKING, "generateDtmf");
		conn.call.hear(conn, digits);
	}

	/**
	 * Only checks that the terminal connection is talking: no tone is played and no event follows,
	 * unlike the vendor library, which plays the tone to the party.
	 */
	public void playTone(int tone, int direction) throws InvalidStateException {
		require(state == TALKING, "playTone");
	}

	/**
	 * Always throws here, whatever the state, unlike the vendor library, which starts recording
	 * the call.
	 */
	public void startRecording(int type) throws InvalidStateException {
		throw new InvalidStateException(this, 5, state, "recording is not simulated");
	}

	public String toString() {
		return "SimTermConn[" + terminal + "," + name(state) + "]";
	}
}
