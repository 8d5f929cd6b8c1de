package com.cisco.wf.mrcp;

import com.cisco.executor.Thread;

/**
 * Interface defining the methods which provide properties
 * to allow a thread to monitor MRCP servers.
 */
public interface MRCPServerProperties
{
    /**
     * Gets the IP address of this MRCP server.
     * @return String The IP address of this MRCP server
     */
    public String getIP();

    /**
     * Gets the port number of this MRCP server
     * @return The port number of this MRCP server.
     */
    public int getPort();

    /**
     * Get the reference of the monitor thread.
     * @return Thread
     */
    public Thread getMonitorThread();
}
