package com.cisco.wf.mrcp;

/**
 * Interface defining the basic monitor behavior for MRCP servers.
 * An object maintains a list of MRCPMonitorListeners which are
 * eventually notifed based namely on the reachability on a
 * corrsponding MRCP server.
 */
public interface MRCPServerMonitor extends Runnable
{
    /**
     * Assigns properties to be used by the monitor.
     * Usually this is the host and port of the MRCP server
     * being monitored.
     * @param props The properties of the monitored MRCP server.
     */
    public void setServerProperties(MRCPServerProperties props);

    /**
     * Add an MRCPMonitorListener to the list of listeners.
     * @param  listener The listener desired to be added to the list of listeners
     */
    public void addListener(MRCPMonitorListener listener);

    /**
     * Remove an MRCPMonitorListener from the list of listeners.
     * @param  listener The listener desired to be removed from the list of listeners
     * @return boolean value indicating whether this listener was found and hence
     * removed.
     */
    public boolean removeListener(MRCPMonitorListener listener);

    /**
     * Cleans up the resources used by this object.
     */
    public void shutDown();
}
