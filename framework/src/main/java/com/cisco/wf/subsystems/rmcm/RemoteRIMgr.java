package com.cisco.wf.subsystems.rmcm;

import java.rmi.Remote;

/**
 * RMI view of the resource interface manager that an agent desktop receives when it registers.
 */
public interface RemoteRIMgr extends Remote {
}
