package com.cisco.wf.mrcp;

import com.cisco.executor.Thread;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class representing an MRCP Server
 */
public class MRCPServer implements MRCPServerProperties,MRCPMonitorListener,Constants
{
    private String mrcpVendor = null;
    private String mrcpProviderName = null;
    private String ipAddr = null;
    private int port = 0;
    /**
     * Synchronized so locale changes from several threads don't interleave. Code that iterates the
     * list from getLocales must still hold the list's lock.
     */
    private List  localeList = Collections.synchronizedList(new ArrayList(3));
    private int nState = SERVER_UNREACHABLE;
    protected Log log = null;
    private boolean isAlarmRaised = false;

    protected MRCPProviderManager providerManager = null;
    protected MRCPServerMonitor  monitor = null;

    protected Thread monitorThread = null;

    /**
     * Constructs an MRCPServer objects with the given parameters.
     * @param ipAddr The host address property for the MRCP server
     * @param port The port number of the MRCP server.
     * @param log The Log object to use for logging this MRCPServer
     */
    public MRCPServer(MRCPProviderManager provMgr,String vendor,String providerName,String ipAddr,int port,Log log)
    {
        providerManager = provMgr;
        mrcpVendor = vendor;
        mrcpProviderName = providerName;
        this.ipAddr = ipAddr;
        this.port = port;
        this.log = log;
        monitor  = provMgr.getMRCPMonitor();
        monitorThread = new Thread("Host:" + this.ipAddr + "Port:" + this.port,"MRCPMonitor",log,monitor);
    }

    /**
     * Same as the other constructor, except the vendor stays null, so paramString prints
     * "Vendor=null".
     */
    public MRCPServer(MRCPProviderManager provMgr,String providerName,String ipAddr,int port,Log log)
    {
        providerManager = provMgr;
        mrcpProviderName = providerName;
        this.ipAddr = ipAddr;
        this.port = port;
        this.log = log;
        monitor  = provMgr.getMRCPMonitor();
        monitorThread = new Thread("Host:" + this.ipAddr + "Port:" + this.port,"MRCPMonitor",log,monitor);
    }

    /**
     * Sets the state for the MRCP server.
     * This can be SERVER_REACHABLE or SERVER_UNREACHABLE
     * @param state 1 (SERVER_REACHABLE) or 2 (SERVER_UNREACHABLE)
     */
    public void setState(int state)
    {
        this.nState = state;
    }

    /**
     * Gets the state of the MRCP server.
     * @return int The state of the MRCP server.
     */
    public int getState()
    {
        return nState;
    }

    public String getStateString() {
        return stateToString(nState);
    }

    public String getIP()
    {
        return ipAddr;
    }

    public int getPort()
    {
        return port;
    }

    /**
     * Returns the live list, not a copy, so callers' changes alter this server's locales.
     */
    public final List getLocales()
    {
        return localeList;
    }

    /**
     * A locale already present is ignored, so each locale is held once.
     */
    public void addSupportedLocale(String locale)
    {
        synchronized(localeList)
        {
            if(!localeList.contains(locale))
            {
                localeList.add(locale);
            }
        }
    }

    public void removeSupportedLocale(String locale)
    {
        // Loops until no copy is left, so duplicates added by other paths are removed too.
        while(localeList.contains(locale))
        {
            localeList.remove(locale);
        }
    }

    /**
     * Starts the monitor thread for MRCP server.
     */
    public void monitor()
    {
        // Properties and listener are set before the thread starts, because the monitor reads them
        // when it runs on that thread.
        monitor.setServerProperties(this);
        monitor.addListener(this);
        monitorThread.start();
    }

    /**
     * Cleans up the MRCP server.
     */
    public void destroy()
    {
        // The listener is removed before shutDown, so this server is detached before the monitor
        // is torn down.
        localeList.clear();
        monitor.removeListener(this);
        monitor.shutDown();
    }

    /**
     * Returns the monitor thread.
     * @return Thread
     * @see com.cisco.wf.mrcp.MRCPServerProperties#getMonitorThread()
     */
    public Thread getMonitorThread() {
        return monitorThread;
    }

    /**
     * This is called when an MRCP server is alive.
     * @param event The MRCPMonitorEvent associated with this server.
     * @see com.cisco.wf.mrcp.MRCPMonitorListener#serverReachable(MRCPMonitorEvent)
     */
    public void serverReachable(MRCPMonitorEvent event)
    {
        // The new state comes from the event rather than being forced to 1. The manager is
        // notified even when the state did not change.
        int nOldState = nState;
        nState = event.getState();
        if(nState != nOldState)
        {
            if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug("MRCPServer:serverReachable - server state changed " +event.idToString(nOldState) + " ---> " + event.idToString(nState) + this); }
        }
        else
        {
            if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug("MRCPServer:serverReachable - server state did not change-"+this); }
        }

        if (providerManager != null) {
            providerManager.notifyServerStateChange(this,nState,nOldState);
        }
    }

    /**
     * This is called when an MRCP server is detected as dead.
     * @param event The MRCPMonitorEvent associated with this server.
     * @see com.cisco.wf.mrcp.MRCPMonitorListener#serverUnreachable(MRCPMonitorEvent)
     */
    public void serverUnreachable(MRCPMonitorEvent event)
    {
        // As in serverReachable, the state comes from the event, and the manager is notified
        // whether or not it changed.
        int nOldState = nState;
        nState = event.getState();
        if(nState != nOldState)
        {
            if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug("MRCPServer:serverUnreachable - server state changed " +event.idToString(nOldState) + " ---> " + event.idToString(nState) + this); }
        }
        else
        {
            if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug("MRCPServer:serverUnreachable - server state did not change-"+this); }
        }

        if (providerManager != null) {
            providerManager.notifyServerStateChange(this,nState,nOldState);
        }
    }

    public String toString()
    {
        return "MRCPServer["+paramString()+"]";
    }

    public String paramString()
    {
        return  "Vendor=" + mrcpVendor + " Provider="+mrcpProviderName+" Host="+ipAddr+" Port="+port+" State="+stateToString(nState);
    }

    /**
     * Only 1 and 2 are known states; any other value prints "UNKNOWN".
     */
    public String stateToString(int st) {
        switch(st) {
            case SERVER_REACHABLE : return "SERVER_REACHABLE";
            case SERVER_UNREACHABLE : return "SERVER_UNREACHABLE";
            default   : return "UNKNOWN";
        }
    }

    /**
     * Only state 1 counts as alive. A new server starts in state 2, so it is not alive until the
     * monitor reports it reachable.
     */
    public boolean isAlive() {
        if (nState == SERVER_REACHABLE) {
            return true;
        }
        return false;
    }

    public void setAlarmRaised(boolean isAlarmRaised) {
        this.isAlarmRaised = isAlarmRaised;
    }

    public boolean isAlarmRaised() {
        return isAlarmRaised;
    }


}
