package com.cisco.wf.mrcp;

/**
 * The MRCPMonitorListener interface describes the listener interface
 * for MRCP entity components to receive events which specify the reachability
 * of a given MRCP url.
 */

public interface MRCPMonitorListener
{
    /**
     * Handles the event indicating that the MRCP destination url decribed by
     * the MRCPServerProperties has become reachable.
     *
     * @param event the MRCPMonitorEvent which describes the destination url.
     */
    public void serverReachable(MRCPMonitorEvent event);


    /**
     * Handles the event indicating that the MRCP destination url described by
     * the MRCPServerProperties has become unreachable.
     *
     * @param event the MRCPMonitorEvent which describes the destination url.
     */
    public void serverUnreachable(MRCPMonitorEvent event);
}
