package com.cisco.wf.subsystems.outbound.remote.rmi;

import com.cisco.wf.subsystems.outbound.remote.RemoteOutbound;

import java.rmi.Remote;

/**
 * A specific RMI Outbound interface.
 * 
 */
public interface RMIOutbound extends RemoteOutbound, Remote {
	/** The external name used for looking up an RMIOutbound. */
	public final static String SERVICE_NAME = "com.cisco.wf.subsystems.outbound.remote.rmi.RMIOutbound";
}
