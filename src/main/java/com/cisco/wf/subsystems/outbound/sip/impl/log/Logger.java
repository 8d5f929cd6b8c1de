/*
 * A static fan-out logger for the subsystem: each call is forwarded to every registered
 * LoggerService, and each service decides what to keep. addService replaces services wholesale,
 * and each method first copies the array reference into a local, so a loop works on one snapshot
 * even if a service is added meanwhile. The write methods never check isEnabled; callers in this
 * code guard with it first so they avoid building messages that no service wants.
 */
package com.cisco.wf.subsystems.outbound.sip.impl.log;

import java.util.ArrayList;
import java.util.List;

public abstract class Logger implements BaseLogLevels {

	/**
	 * Stays a newline if a SecurityException blocks reading line.separator.
	 */
	public static String LINE_SEPARATOR = "\n";
	private static LoggerService[] services = new LoggerService[0];

	static {
		try {
			LINE_SEPARATOR = System.getProperty("line.separator");
		} catch (SecurityException e) {
			// no-op
		}
	}


	public static void addService(LoggerService service) {
		if (service == null) {
			throw new NullPointerException("illegal null service");
		}
		// Copy-on-write: a service already present is removed and re-added at the end, so adding A
		// to [A, B] gives [B, A] with no duplicate.
		LoggerService[] ss = services;
		List tmp = new ArrayList(ss.length + 1);
		for (int i = 0; i < ss.length; i++) {
			if (ss[i] != service) {
				tmp.add(ss[i]);
			}
		}
		tmp.add(service);
		services = (LoggerService[])tmp.toArray(new LoggerService[tmp.size()]);
	}


	/**
	 * The |= operator calls every service's isEnabled with no short-circuit; the result is true if
	 * any service accepts the level and false when there are no services.
	 */
	public static boolean isEnabled(int level) {
		boolean result = false;
		LoggerService[] ss = services;
		for (int i = 0; i < ss.length; i++) {
			result |= ss[i].isEnabled(level);
		}
		return result;
	}


	public static void debug(String message) {
		LoggerService[] ss = services;
		for (int i = 0; i < ss.length; i++) {
			ss[i].write(Logger.DEBUG, message);
		}
	}


	public static void debug(String message, Throwable t) {
		LoggerService[] ss = services;
		for (int i = 0; i < ss.length; i++) {
			ss[i].write(Logger.DEBUG, message, t);
		}
	}


	/**
	 * This overload sends a mnemonic and parameters through the three-argument write, not a plain
	 * message.
	 */
	public static void debug(String mnemonic, Object[] params) {
		LoggerService[] ss = services;
		for (int i = 0; i < ss.length; i++) {
			ss[i].write(DEBUG, mnemonic, params);
		}
	}


	public static void debug1(String message) {
		LoggerService[] ss = services;
		for (int i = 0; i < ss.length; i++) {
			ss[i].write(Logger.DEBUG1, message);
		}
	}


	public static void debug1(String message, Throwable t) {
		LoggerService[] ss = services;
		for (int i = 0; i < ss.length; i++) {
			ss[i].write(Logger.DEBUG1, message, t);
		}
	}


	public static void debug2(String message) {
		LoggerService[] ss = services;
		for (int i = 0; i < ss.length; i++) {
			ss[i].write(Logger.DEBUG2, message);
		}
	}


	public static void debug2(String message, Throwable t) {
		LoggerService[] ss = services;
		for (int i = 0; i < ss.length; i++) {
			ss[i].write(Logger.DEBUG2, message, t);
		}
	}


	public static void debug3(String message) {
		LoggerService[] ss = services;
		for (int i = 0; i < ss.length; i++) {
			ss[i].write(Logger.DEBUG3, message);
		}
	}


	public static void debug3(String message, Throwable t) {
		LoggerService[] ss = services;
		for (int i = 0; i < ss.length; i++) {
			ss[i].write(Logger.DEBUG3, message, t);
		}
	}


	public static void debug4(String message) {
		LoggerService[] ss = services;
		for (int i = 0; i < ss.length; i++) {
			ss[i].write(Logger.DEBUG4, message);
		}
	}


	public static void debug4(String message, Throwable t) {
		LoggerService[] ss = services;
		for (int i = 0; i < ss.length; i++) {
			ss[i].write(Logger.DEBUG4, message, t);
		}
	}


	public static void debug5(String message) {
		LoggerService[] ss = services;
		for (int i = 0; i < ss.length; i++) {
			ss[i].write(Logger.DEBUG5, message);
		}
	}


	public static void debug5(String message, Throwable t) {
		LoggerService[] ss = services;
		for (int i = 0; i < ss.length; i++) {
			ss[i].write(Logger.DEBUG5, message, t);
		}
	}


	/**
	 * Mnemonic logging always uses ERROR level; the variant that takes a level is private.
	 */
	public static void log(String mnemonic) {
		log(Logger.ERROR, mnemonic, null);
	}


	public static void log(String mnemonic, Object[] params) {
		log(Logger.ERROR, mnemonic, params);
	}


	private static void log(int level, String mnemonic, Object[] params) {
		LoggerService[] ss = services;
		for (int i = 0; i < ss.length; i++) {
			ss[i].write(level, mnemonic, params);
		}
	}

}
