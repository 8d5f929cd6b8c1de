/*
 * Client-side RMI stub for TextRemoteReport: each interface method forwards through the inherited
 * RemoteRef with no arguments and a fixed long operation hash, then casts the returned object to
 * the declared type. The Method objects passed to the ref are resolved once in the static
 * initializer from the interface class, which is loaded on first use and cached in
 * textRemoteReportClass. Every method handles exceptions the same way: runtime and remote
 * exceptions pass through unchanged, and any other checked exception is wrapped in
 * UnexpectedException.
 */
package com.cisco.wf.subsystems.routeandqueue.aggregator.rtr.remote;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Date;
import java.util.List;

/**
 * Remote stub for Text RTDM Reports
 */
public final class AbstractTextRemoteReport_Stub extends RemoteStub implements TextRemoteReport, Remote {

	private static final long serialVersionUID = 2L;
	/**
	 * Reflective handles for the interface methods, filled once by the static block and passed to
	 * ref.invoke so the remote side knows which method to run.
	 */
	private static Method getChatCsqStatsMethod;
	private static Method getChatOverallStatsMethod;
	private static Method getChatResourceStatsMethod;
	private static Method getEmailOverallStatsMethod;
	private static Method getEmailResourceStatsMethod;
	private static Method getRTDMStartDateTimeMethod;
	private static Method isAliveMethod;
	private static Method resetChatStatsMethod;
	/**
	 * Cache of the TextRemoteReport Class object; it stays null until the first lookup in the
	 * static block loads it.
	 */
	static Class textRemoteReportClass;

	public void resetChatStats() throws RemoteException {
		try {
			// Null stands for an empty argument list; the long is the operation hash that
			// identifies this method to the server, so it must stay paired with
			// resetChatStatsMethod.
			ref.invoke(this, resetChatStatsMethod, null, -9188437806787939792L);
		} catch (RuntimeException e) {
			// Unchecked exceptions propagate unchanged; this catch comes before the generic
			// Exception catch so they are not wrapped.
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			// Any other checked exception is not declared by the interface, so it is wrapped in
			// UnexpectedException, which is a RemoteException subtype.
			throw new UnexpectedException("undeclared checked exception",
					e);
		}
	}

	public boolean isAlive() throws RemoteException {
		try {
			Object result = ref.invoke(this, isAliveMethod, null,
					-7806089699036536482L);
			// The remote boolean arrives boxed as a Boolean and is unboxed here.
			return ((Boolean) result).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception",
					e);
		}
	}

	public Date getRTDMStartDateTime() throws RemoteException {
		try {
			Object result = ref.invoke(this, getRTDMStartDateTimeMethod,
					null, -5831038052372229641L);
			return (Date) result;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception",
					e);
		}

	}

	/**
	 * A raw List is returned; its elements are whatever the server serialized and are not checked
	 * against an element type here.
	 */
	public List getEmailResourceStats() throws RemoteException {
		try {
			Object result = ref.invoke(this, getEmailResourceStatsMethod,
					null, 6243762584593375836L);
			return (List) result;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception",
					e);
		}
	}

	public List getEmailOverallStats() throws RemoteException {
		try {
			Object result = ref.invoke(this, getEmailOverallStatsMethod,
					null, -7941454122123517883L);
			return (List) result;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception",
					e);
		}
	}

	public List getChatResourceStats() throws RemoteException {
		try {
			Object result = ref.invoke(this, getChatResourceStatsMethod,
					null, 6400885301585360149L);
			return (List) result;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception",
					e);
		}
	}

	public List getChatOverallStats() throws RemoteException {
		try {
			Object result = ref.invoke(this, getChatOverallStatsMethod,
					null, -1654811634484315201L);
			return (List) result;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception",
					e);
		}
	}

	public List getChatCsqStats() throws RemoteException {
		try {
			Object result = ref.invoke(this, getChatCsqStatsMethod, null,
					-3235342613548697465L);
			return (List) result;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception",
					e);
		}
	}

	/**
	 * Built by the RMI runtime with the reference to the exported server object; every call in
	 * this class goes through this ref.
	 */
	public AbstractTextRemoteReport_Stub(RemoteRef ref) {
		super(ref);
	}

	static {
		try {
			// The ternary loads the interface class only on the first assignment; each later line
			// finds textRemoteReportClass already set and reuses it.
			getChatCsqStatsMethod = (textRemoteReportClass != null ? textRemoteReportClass
					: (textRemoteReportClass = loadClass("com.cisco.wf.subsystems.routeandqueue.aggregator.rtr.remote.TextRemoteReport")))
					.getMethod("getChatCsqStats");
			getChatOverallStatsMethod = (textRemoteReportClass != null ? textRemoteReportClass
					: (textRemoteReportClass = loadClass("com.cisco.wf.subsystems.routeandqueue.aggregator.rtr.remote.TextRemoteReport")))
					.getMethod("getChatOverallStats");
			getChatResourceStatsMethod = (textRemoteReportClass != null ? textRemoteReportClass
					: (textRemoteReportClass = loadClass("com.cisco.wf.subsystems.routeandqueue.aggregator.rtr.remote.TextRemoteReport")))
					.getMethod("getChatResourceStats");
			getEmailOverallStatsMethod = (textRemoteReportClass != null ? textRemoteReportClass
					: (textRemoteReportClass = loadClass("com.cisco.wf.subsystems.routeandqueue.aggregator.rtr.remote.TextRemoteReport")))
					.getMethod("getEmailOverallStats");
			getEmailResourceStatsMethod = (textRemoteReportClass != null ? textRemoteReportClass
					: (textRemoteReportClass = loadClass("com.cisco.wf.subsystems.routeandqueue.aggregator.rtr.remote.TextRemoteReport")))
					.getMethod("getEmailResourceStats");
			getRTDMStartDateTimeMethod = (textRemoteReportClass != null ? textRemoteReportClass
					: (textRemoteReportClass = loadClass("com.cisco.wf.subsystems.routeandqueue.aggregator.rtr.remote.TextRemoteReport")))
					.getMethod("getRTDMStartDateTime");
			isAliveMethod = (textRemoteReportClass != null ? textRemoteReportClass
					: (textRemoteReportClass = loadClass("com.cisco.wf.subsystems.routeandqueue.aggregator.rtr.remote.TextRemoteReport")))
					.getMethod("isAlive");
			resetChatStatsMethod = (textRemoteReportClass != null ? textRemoteReportClass
					: (textRemoteReportClass = loadClass("com.cisco.wf.subsystems.routeandqueue.aggregator.rtr.remote.TextRemoteReport")))
					.getMethod("resetChatStats");
		} catch (NoSuchMethodException e) {
			// A missing method means the interface and the stub disagree, so class initialization
			// fails with an Error and the stub cannot be used.
			throw new NoSuchMethodError("stub class initialization failed");
		}
	}

	static Class loadClass(String className) {
		try {
			// The checked ClassNotFoundException is turned into NoClassDefFoundError so it can
			// escape the static initializer.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
