/*
 * Stand-in for the vendor JTAPI library: the events of the simulated telephony server. Each event
 * is a dynamic proxy of the event interfaces it belongs to; its getters read a map of values. The
 * ID values are the ones the program compares.
 */
package com.cisco.jtapi.sim;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public final class SimEvents {

	// core (javax.telephony.events)
	public static final int CALL_ACTIVE = 101;
	public static final int CALL_INVALID = 102;
	public static final int CALL_OBSERVATION_ENDED = 103;
	public static final int CONN_ALERTING = 104;
	public static final int CONN_CONNECTED = 105;
	public static final int CONN_CREATED = 106;
	public static final int CONN_DISCONNECTED = 107;
	public static final int CONN_FAILED = 108;
	public static final int CONN_IN_PROGRESS = 109;
	public static final int PROV_IN_SERVICE = 111;
	public static final int PROV_OBSERVATION_ENDED = 112;
	public static final int PROV_OUT_OF_SERVICE = 113;
	public static final int PROV_SHUTDOWN = 114;
	public static final int TERM_CONN_ACTIVE = 115;
	public static final int TERM_CONN_CREATED = 116;
	public static final int TERM_CONN_DROPPED = 117;
	public static final int TERM_CONN_RINGING = 119;
	// call control (javax.telephony.callcontrol.events)
	public static final int CC_CONN_DISCONNECTED = 205;
	public static final int CC_CONN_ESTABLISHED = 206;
	public static final int CC_CONN_FAILED = 207;
	public static final int CC_CONN_INITIATED = 208;
	public static final int CC_CONN_OFFERED = 211;
	public static final int CC_TERM_CONN_DROPPED = 215;
	public static final int CC_TERM_CONN_HELD = 216;
	public static final int CC_TERM_CONN_RINGING = 218;
	public static final int CC_TERM_CONN_TALKING = 219;
	// media
	public static final int MEDIA_DTMF = 401;
	// vendor extensions
	public static final int ADDR_IN_SERVICE = 0x40002002;
	public static final int ADDR_OUT_OF_SERVICE = 0x40002003;
	public static final int CONFERENCE_END = 0x40003002;
	public static final int CONFERENCE_START = 0x40003003;
	public static final int TRANSFER_END = 0x40003005;
	public static final int TRANSFER_START = 0x40003006;
	public static final int MEDIA_OPEN_LOGICAL_CHANNEL = 0x40004005;
	public static final int RTP_INPUT_STARTED = 0x40004001;
	public static final int RTP_INPUT_STOPPED = 0x40004002;
	public static final int RTP_OUTPUT_STARTED = 0x40004003;
	public static final int RTP_OUTPUT_STOPPED = 0x40004004;

	// causes and meta codes
	public static final int CAUSE_NORMAL = 100;
	public static final int CAUSE_CALL_CANCELLED = 102;
	public static final int CAUSE_BUSY = 203;
	public static final int CAUSE_CONFERENCE = 207;
	public static final int CAUSE_REDIRECTED = 209;
	public static final int CAUSE_TRANSFER = 212;
	public static final int META_CALL_STARTING = 0x80;
	public static final int META_CALL_PROGRESS = 0x81;
	public static final int META_CALL_ADDITIONAL_PARTY = 0x82;
	public static final int META_CALL_REMOVING_PARTY = 0x83;
	public static final int META_CALL_ENDING = 0x84;
	public static final int META_CALL_MERGING = 0x85;
	public static final int META_CALL_TRANSFERRING = 0x86;

	private SimEvents() {
	}

	/**
	 * An object of the given interfaces whose getters answer from the name/value pairs (getX reads
	 * "x", isX reads "x"); a getter with no value gives null, 0 or false.
	 */
	public static Object make(Class<?>[] types, Object... keyValues) {
		final Map<String, Object> values = new HashMap<>();
		for (int i = 0; i < keyValues.length; i += 2)
			values.put((String) keyValues[i], keyValues[i + 1]);
		final String name = types[0].getSimpleName();
		return Proxy.newProxyInstance(SimEvents.class.getClassLoader(), types, (proxy, m, args) -> {
			String n = m.getName();
			if (n.equals("toString"))
				return name + values;
			if (n.equals("hashCode"))
				return System.identityHashCode(proxy);
			if (n.equals("equals"))
				return proxy == args[0];
			String key = n.startsWith("get") ? n.substring(3) : n.startsWith("is") ? n.substring(2) : n;
			key = Character.toLowerCase(key.charAt(0)) + key.substring(1);
			Object v = values.get(key);
			if (v == null && m.getReturnType().isPrimitive()) {
				Class<?> r = m.getReturnType();
				return r == boolean.class ? Boolean.FALSE : r == char.class ? Character.valueOf('\0')
						: r == void.class ? null : (Object) Integer.valueOf(0);
			}
			return v;
		});
	}

	/** An event: id, cause and meta code plus further name/value pairs. */
	@SuppressWarnings("unchecked")
	public static <T> T event(Class<?>[] types, int id, int cause, int meta, Object... more) {
		Object[] kv = new Object[more.length + 10];
		System.arraycopy(more, 0, kv, 10, more.length);
		kv[0] = "iD"; kv[1] = id;
		// the core cause of a call-control cause (a redirect, a transfer) is a normal one
		kv[2] = "cause"; kv[3] = cause >= 200 ? CAUSE_NORMAL : cause;
		kv[4] = "callControlCause"; kv[5] = cause;
		kv[6] = "metaCode"; kv[7] = meta;
		kv[8] = "ciscoCause"; kv[9] = 0;
		return (T) make(types, kv);
	}

	public static Class<?>[] types(Class<?>... types) {
		return types;
	}
}
