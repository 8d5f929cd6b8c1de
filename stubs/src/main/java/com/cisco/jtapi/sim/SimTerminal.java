/*
 * Stand-in for the vendor JTAPI library: a terminal of the simulated telephony server. A phone is
 * always in service; a CTI port's or route point's terminal is in service while an application has
 * it registered, and a CTI port's terminal tells its observers when the media of a call opens,
 * starts and stops.
 */
package com.cisco.jtapi.sim;

import com.cisco.jtapi.extensions.CiscoBaseMediaTerminal;
import com.cisco.jtapi.extensions.CiscoCallID;
import com.cisco.jtapi.extensions.CiscoMediaCapability;
import com.cisco.jtapi.extensions.CiscoMediaOpenLogicalChannelEv;
import com.cisco.jtapi.extensions.CiscoMediaTerminal;
import com.cisco.jtapi.extensions.CiscoRTPHandle;
import com.cisco.jtapi.extensions.CiscoRTPInputProperties;
import com.cisco.jtapi.extensions.CiscoRTPInputStartedEv;
import com.cisco.jtapi.extensions.CiscoRTPInputStoppedEv;
import com.cisco.jtapi.extensions.CiscoRTPOutputProperties;
import com.cisco.jtapi.extensions.CiscoRTPOutputStartedEv;
import com.cisco.jtapi.extensions.CiscoRTPOutputStoppedEv;
import com.cisco.jtapi.extensions.CiscoRTPParams;
import com.cisco.jtapi.extensions.CiscoRegistrationException;
import com.cisco.jtapi.extensions.CiscoRouteTerminal;
import com.cisco.jtapi.extensions.CiscoTermEvFilter;
import com.cisco.jtapi.extensions.CiscoTerminal;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.telephony.Address;
import javax.telephony.CallObserver;
import javax.telephony.InvalidStateException;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.Provider;
import javax.telephony.TerminalConnection;
import javax.telephony.TerminalObserver;
import javax.telephony.events.TermEv;

class SimTerminal implements CiscoTerminal {

	/** Base of the terminals an application registers and whose media it terminates. */
	abstract static class Media extends SimTerminal implements CiscoBaseMediaTerminal {

		SimProvider registeredBy;
		InetAddress rtpAddress;
		int rtpPort;
		CiscoMediaCapability[] capabilities;
		CiscoTermEvFilter filter = (CiscoTermEvFilter) SimEvents.make(SimEvents.types(CiscoTermEvFilter.class));

		Media(SimAddress address, String name) {
			super(address, name);
		}

		public int getState() {
			return registeredBy != null ? IN_SERVICE : OUT_OF_SERVICE;
		}

		public boolean isRegistered() {
			return registeredBy != null;
		}

		public void register(InetAddress address, int port, CiscoMediaCapability[] capabilities, int ipAddressingMode,
				int[] algorithmIds, Inet6Address ipv6Address, int port6) throws CiscoRegistrationException {
			register(capabilities);
			rtpAddress = address;
			rtpPort = port;
		}

		void register(CiscoMediaCapability[] capabilities) throws CiscoRegistrationException {
			SimProvider p = (SimProvider) address.getProvider();
			synchronized (this) {
				if (registeredBy != null)
					throw new CiscoRegistrationException(getName() + " is registered already");
				if (p == null || p.getState() != SimProvider.IN_SERVICE)
					throw new CiscoRegistrationException("no provider in service");
				registeredBy = p;
				this.capabilities = capabilities;
			}
			address.serviceChanged(true, SimEvents.CAUSE_NORMAL);
		}

		public void unregister() {
			synchronized (this) {
				if (registeredBy == null)
					return;
				registeredBy = null;
			}
			address.serviceChanged(false, SimEvents.CAUSE_NORMAL);
		}

		public boolean isRegisteredByThisApp() {
			return registeredBy != null;
		}

		/** The application gives its RTP address for the call: both directions start. */
		public void setRTPParams(CiscoRTPHandle handle, CiscoRTPParams params) throws InvalidStateException {
			SimCall call = (SimCall) ((CiscoCallID) handle).getCall();
			if (call == null || call.getState() != SimCall.ACTIVE)
				throw new InvalidStateException(call, 1, call == null ? SimCall.INVALID : call.getState(), "no call for the RTP handle");
			startMedia(call, params.getRTPAddress(), params.getRTPPort());
		}

		void startMedia(SimCall call, InetAddress local, int localPort) {
			int payload = payload();
			CiscoRTPInputProperties in = (CiscoRTPInputProperties) SimEvents.make(SimEvents.types(CiscoRTPInputProperties.class),
					"localAddress", local, "localPort", localPort, "payloadType", payload, "packetSize", 20);
			CiscoRTPOutputProperties out = (CiscoRTPOutputProperties) SimEvents.make(SimEvents.types(CiscoRTPOutputProperties.class),
					"remoteAddress", call.farRtpAddress, "remotePort", call.farRtpPort, "payloadType", payload,
					"packetSize", 20, "maxFramesPerPacket", 20);
			send(SimEvents.event(SimEvents.types(CiscoRTPInputStartedEv.class), SimEvents.RTP_INPUT_STARTED, SimEvents.CAUSE_NORMAL, 0,
					"terminal", this, "callID", call.getCallID(), "rTPInputProperties", in));
			send(SimEvents.event(SimEvents.types(CiscoRTPOutputStartedEv.class), SimEvents.RTP_OUTPUT_STARTED, SimEvents.CAUSE_NORMAL, 0,
					"terminal", this, "callID", call.getCallID(), "rTPOutputProperties", out));
		}

		private int payload() {
			return capabilities != null && capabilities.length > 0 ? capabilities[0].getPayloadType() : 4;
		}

		/** The media of the call opens: the application is asked for its RTP address. */
		void openMedia(SimCall call) {
			send(SimEvents.event(SimEvents.types(CiscoMediaOpenLogicalChannelEv.class), SimEvents.MEDIA_OPEN_LOGICAL_CHANNEL,
					SimEvents.CAUSE_NORMAL, 0, "terminal", this, "callID", call.getCallID(), "ciscoRTPHandle", call.getCallID(),
					"payLoadType", payload(), "packetSize", 20));
		}

		void stopMedia(SimCall call) {
			send(SimEvents.event(SimEvents.types(CiscoRTPInputStoppedEv.class), SimEvents.RTP_INPUT_STOPPED, SimEvents.CAUSE_NORMAL, 0,
					"terminal", this, "callID", call.getCallID()));
			send(SimEvents.event(SimEvents.types(CiscoRTPOutputStoppedEv.class), SimEvents.RTP_OUTPUT_STOPPED, SimEvents.CAUSE_NORMAL, 0,
					"terminal", this, "callID", call.getCallID()));
		}

		public CiscoTermEvFilter getFilter() {
			return filter;
		}

		public void setFilter(CiscoTermEvFilter filter) {
			this.filter = filter;
		}
	}

	/** A CTI port's terminal. */
	static final class Port extends Media implements CiscoMediaTerminal {
		Port(SimAddress address, String name) {
			super(address, name);
		}
	}

	/** A route point's terminal. */
	static final class Route extends Media implements CiscoRouteTerminal {
		Route(SimAddress address, String name) {
			super(address, name);
		}

		public void register(CiscoMediaCapability[] capabilities, int registrationType, int[] algorithmIds,
				int ipAddressingMode) throws CiscoRegistrationException {
			register(capabilities);
		}
	}

	final SimAddress address;
	final String name;
	final List<TerminalObserver> observers = new CopyOnWriteArrayList<>();

	SimTerminal(SimAddress address, String name) {
		this.address = address;
		this.name = name;
	}

	void send(final TermEv ev) {
		for (final TerminalObserver o : observers)
			address.server.deliver(() -> o.terminalChangedEvent(new TermEv[] {ev}));
	}

	public String getName() {
		return name;
	}

	public Provider getProvider() {
		return address.getProvider();
	}

	public Address[] getAddresses() {
		return new Address[] {address};
	}

	public TerminalConnection[] getTerminalConnections() {
		List<TerminalConnection> l = new ArrayList<>();
		for (SimCall c : address.server.calls)
			for (SimConnection conn : c.conns)
				for (SimTermConn tc : conn.tcs)
					if (tc.terminal == this && tc.state != SimTermConn.DROPPED)
						l.add(tc);
		return l.isEmpty() ? null : l.toArray(new TerminalConnection[0]);
	}

	public void addObserver(TerminalObserver observer) {
		if (!observers.contains(observer))
			observers.add(observer);
	}

	public void removeObserver(TerminalObserver observer) {
		observers.remove(observer);
	}

	public void addCallObserver(CallObserver observer) {
		address.addCallObserver(observer);
	}

	public void removeCallObserver(CallObserver observer) {
		address.removeCallObserver(observer);
	}

	public int getState() {
		return IN_SERVICE;
	}

	public int getIPAddressingMode() {
		return 0;
	}

	public boolean isRegistered() {
		return true;
	}

	public boolean isRestricted() {
		return false;
	}

	public int getType() {
		return address.kind;
	}

	public String getTypeName() {
		return address.kind == SimAddress.PHONE ? "Phone" : address.kind == SimAddress.CTI_PORT ? "CTI Port" : "CTI Route Point";
	}

	/**
	 * Every terminal here gives the loopback address, unlike the vendor library, which gives the
	 * device's own IPv4 address.
	 */
	public InetAddress getIPV4Address() {
		return InetAddress.getLoopbackAddress();
	}

	public InetAddress getIPV6Address() {
		return null;
	}

	public boolean isBuiltInBridgeEnabled() {
		return false;
	}

	/**
	 * Always throws here, unlike the vendor library, which passes the data on to the device.
	 */
	public void sendData(byte[] data) throws MethodNotSupportedException {
		throw new MethodNotSupportedException("device data is not simulated");
	}

	public String toString() {
		return name;
	}
}
