package com.cisco.wf.agtDesktop;

import java.rmi.Remote;

/**
 * RMI callback object of an agent desktop, handed over when the desktop registers.
 */
public interface RemoteAD extends Remote {
}
