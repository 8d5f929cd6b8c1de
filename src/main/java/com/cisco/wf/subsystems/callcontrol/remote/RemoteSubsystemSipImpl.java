/*
 * Serves the SIP subsystem's RMI calls by handing each one to a process-wide accessor: call counts
 * and summaries go to SipStats, shutdown goes to SubsystemShutdownMgr, and timeout reads and
 * writes go to SipSubSystemTunables. The constructor passes the subsystem to the init methods of
 * SipStats and SubsystemShutdownMgr. The class keeps no state of its own, and it fetches every
 * value through a getInstance() call made at call time.
 */
package com.cisco.wf.subsystems.callcontrol.remote;

import com.cisco.wf.subsystems.callcontrol.SipSubSystemTunables;
import com.cisco.wf.subsystems.callcontrol.SubsystemCallControl;
import com.cisco.wf.subsystems.callcontrol.SubsystemShutdownMgr;
import com.cisco.wf.subsystems.callcontrol.stats.SipStats;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * SIP Subsystem (SS) RMI server side. This class implements the remote object.
 * Remote methods can easily access SS variables.  
 */
public class RemoteSubsystemSipImpl extends UnicastRemoteObject implements RemoteSubsystemSipIntf
{
	/**
	 * UnicastRemoteObject is Serializable, so this class declares a fixed version id.
	 */
	private static final long serialVersionUID = 1L;
	
    /**
     * The implicit UnicastRemoteObject() call exports this object on an anonymous port before the
     * body runs, which is why the constructor declares RemoteException.
     */
    public RemoteSubsystemSipImpl(SubsystemCallControl subsystem) throws RemoteException
    {
    	SipStats stats = SipStats.getInstance();
        stats.init(subsystem);
        
    	SubsystemShutdownMgr sMgr = SubsystemShutdownMgr.getInstance();
        sMgr.init(subsystem);
    }
    
    /**
     * Reads through SipStats.getInstance(), the same accessor whose result the constructor
     * initialized with the subsystem.
     */
    public int getNumberActiveCalls() throws RemoteException
    {	
    	SipStats stats = SipStats.getInstance();
		return stats.getActiveCallsNumber();
    }
    
    public String getActiveCallsSummary() throws RemoteException
    {
    	SipStats stats = SipStats.getInstance();
		return stats.getActiveCallsSummary();
    }

    /**
     * Only delegates; any effect of the shutdown request happens inside SubsystemShutdownMgr,
     * which the constructor set up.
     */
    public void setShutdown() throws RemoteException
    {	
		SubsystemShutdownMgr sMgr = SubsystemShutdownMgr.getInstance();
		sMgr.setShutdown();
    }

    public int getInterceptTimeout() throws RemoteException 
    {
        return getSipSubSystemTunablesInstance().getInterceptTimeout();
    }

    public int getDisconnectTimeout() throws RemoteException 
    {
        return getSipSubSystemTunablesInstance().getDisconnectTimeout();
    }

    public int getReconnectTimeout() throws RemoteException 
    {
        return getSipSubSystemTunablesInstance().getReconnectTimeout();
    }
    
    /**
     * Timeouts are read as int but written as String; the text goes unchanged to
     * SipSubSystemTunables, which decides what it accepts and which String comes back.
     */
    public String setInterceptTimeout(String timeout) throws RemoteException 
    {
        return getSipSubSystemTunablesInstance().setInterceptTimeout(timeout);
    }

    public String setDisconnectTimeout(String timeout) throws RemoteException 
    {
        return getSipSubSystemTunablesInstance().setDisconnectTimeout(timeout);
    }

    public String setReconnectTimeout(String timeout) throws RemoteException 
    {
        return getSipSubSystemTunablesInstance().setReconnectTimeout(timeout);
    }

    /**
     * Looks the instance up on every call instead of keeping it in a field, so each remote call
     * uses whatever getInstance returns at that moment.
     */
    private SipSubSystemTunables getSipSubSystemTunablesInstance() 
    {
        return SipSubSystemTunables.getInstance(); 
    }

    public int getRingtoneTimeout() throws RemoteException 
    {
        return getSipSubSystemTunablesInstance().getRingtoneTimeout();
    }

    public int getWhisperTimeout() throws RemoteException 
    {
        return getSipSubSystemTunablesInstance().getWhisperTimeout();
    }

    public String setRingtoneTimeout(String ringtoneTimeout) throws RemoteException 
    {
        return getSipSubSystemTunablesInstance().setRingtoneTimeout(ringtoneTimeout);
    }

    public String setWhisperTimeout(String whisperTimeout) throws RemoteException 
    {
        return getSipSubSystemTunablesInstance().setWhisperTimeout(whisperTimeout);
    }
}
