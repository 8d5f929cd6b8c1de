/*
 * A second, independent fan-out logger with its own service list, fed by LogAppender with output
 * from the stack's log4j loggers. It works like Logger: addService swaps in a new array, methods
 * iterate over a local snapshot of it, and writes go to every service without a level check.
 * Services added here receive only what passes through this class, not Logger's output.
 */
package com.cisco.wf.subsystems.outbound.sip.impl.log;

import java.util.ArrayList;
import java.util.List;

public abstract class StackLogger implements BaseLogLevels {

	/**
	 * Falls back to a newline if a SecurityException blocks the property read.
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
		// Rebuilds the array without any existing copy of the service and appends it, so adding B
		// to [A, B] leaves [A, B] and adding A gives [B, A].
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
	 * Asks every service and returns true if any accepts the level; with no services registered,
	 * nothing is enabled.
	 */
	public static boolean isEnabled(int level) {
		boolean result = false;
		LoggerService[] ss = services;
		for (int i = 0; i < ss.length; i++) {
			result |= ss[i].isEnabled(level);
		}
		return result;
	}


	/**
	 * LogAppender calls this only after isEnabled(DEBUG) returns true.
	 */
	public static void debug(String message) {
		LoggerService[] ss = services;
		for (int i = 0; i < ss.length; i++) {
			ss[i].write(DEBUG, message);
		}
	}


	public static void debug(String message, Throwable t) {
		LoggerService[] ss = services;
		for (int i = 0; i < ss.length; i++) {
			ss[i].write(DEBUG, message, t);
		}
	}


	/**
	 * Passes a mnemonic with parameters through the three-argument write at DEBUG level.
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
			ss[i].write(DEBUG1, message);
		}
	}


	public static void debug1(String message, Throwable t) {
		LoggerService[] ss = services;
		for (int i = 0; i < ss.length; i++) {
			ss[i].write(DEBUG1, message, t);
		}
	}


	public static void debug2(String message) {
		LoggerService[] ss = services;
		for (int i = 0; i < ss.length; i++) {
			ss[i].write(DEBUG2, message);
		}
	}


	public static void debug2(String message, Throwable t) {
		LoggerService[] ss = services;
		for (int i = 0; i < ss.length; i++) {
			ss[i].write(DEBUG2, message, t);
		}
	}


	public static void debug3(String message) {
		LoggerService[] ss = services;
		for (int i = 0; i < ss.length; i++) {
			ss[i].write(DEBUG3, message);
		}
	}


	public static void debug3(String message, Throwable t) {
		LoggerService[] ss = services;
		for (int i = 0; i < ss.length; i++) {
			ss[i].write(DEBUG3, message, t);
		}
	}


	public static void debug4(String message) {
		LoggerService[] ss = services;
		for (int i = 0; i < ss.length; i++) {
			ss[i].write(DEBUG4, message);
		}
	}


	public static void debug4(String message, Throwable t) {
		LoggerService[] ss = services;
		for (int i = 0; i < ss.length; i++) {
			ss[i].write(DEBUG4, message, t);
		}
	}


	public static void debug5(String message) {
		LoggerService[] ss = services;
		for (int i = 0; i < ss.length; i++) {
			ss[i].write(DEBUG5, message);
		}
	}


	public static void debug5(String message, Throwable t) {
		LoggerService[] ss = services;
		for (int i = 0; i < ss.length; i++) {
			ss[i].write(DEBUG5, message, t);
		}
	}


	/**
	 * Every mnemonic is logged at ERROR, including DS_STACK_WARN from LogAppender.
	 */
	public static void log(String mnemonic) {
		log(ERROR, mnemonic, null);
	}


	public static void log(String mnemonic, Object[] params) {
		log(ERROR, mnemonic, params);
	}


	private static void log(int level, String mnemonic, Object[] params) {
		LoggerService[] ss = services;
		for (int i = 0; i < ss.length; i++) {
			ss[i].write(level, mnemonic, params);
		}
	}

}
