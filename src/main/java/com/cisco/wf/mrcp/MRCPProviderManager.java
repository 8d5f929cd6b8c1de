/*
 * Keeps the MRCP servers behind one provider and turns their reachability into a provider state
 * that is reported to a listener. Servers join and leave through addServer and removeServer, and
 * reachability changes arrive through notifyServerStateChange. All three paths adjust
 * oosServerCount under _lock and then call processServerTransition, which compares that count with
 * the list size and calls provListener only when the derived state differs. The inner
 * SimpleServerMonitor watches one server on its own thread, either by holding a TCP connection
 * open or, for MRCP version 2, by sending SIP OPTIONS pings, and tells its MRCPMonitorListener
 * objects when reachability changes. Shutting a monitor down wakes or breaks that thread and then
 * joins it.
 */
package com.cisco.wf.mrcp;

import com.cisco.jasmin.mrcp.ping.SipPingHandler;
import com.cisco.jasmin.mrcp.ping.SipPingRespIntf;
import com.cisco.log.DebugLevel;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Implementing Constants lets the code name the state codes, such as OUTOFSERVICE_STATE,
 * SERVER_REACHABLE and MRCPV2, without a prefix.
 */
public abstract class MRCPProviderManager implements Constants {
    // Provider states: 0 = DISPOSED, 1 = OUT_OF_SERVICE, 2 = PARTIAL_SERVICE, 3 = IN_SERVICE
    // Server states: 1 = reachable, anything else = unreachable

    protected String                mrcpVendor        = null;
    protected String                mrcpProviderName  = null;
    /**
     * Read by getMRCPMonitor when a monitor is built and passed by value, so a later change does
     * not reach monitors that already exist.
     */
    public    int                   mrcpVersion;
    /**
     * Set by init or setMRCPVendorLicenses; in this class it is only returned and logged.
     */
    protected int                   nLicCount              = 0;
    protected Log                   log                    = null;

    /**
     * The synchronized wrapper guards single calls such as add and contains, but iterating it
     * still needs a lock on the list itself, which getServer takes; the capacity of three is only
     * a sizing hint.
     */
    protected List                  serverArray            = Collections.synchronizedList(new ArrayList(3));
    /**
     * Derived only in processServerTransition. It starts as OUT_OF_SERVICE, so a provider with no
     * servers reports that state.
     */
    private int                     nState                 = OUTOFSERVICE_STATE;
    /**
     * Number of listed servers whose last known state is not SERVER_REACHABLE; for example, three
     * servers with one unreachable give 1. It changes only under _lock and is compared with
     * serverArray.size() to pick the provider state.
     */
    protected int                   oosServerCount         = 0;
    protected MRCPProviderListener  provListener;
    /**
     * Guards oosServerCount, nState and the contains-then-add or contains-then-remove sequences,
     * so the list and the count change together.
     */
    private Object _lock = new Object();

    /**
     * Every method logs through log.isEnabled and state changes call lst, so both are expected to
     * be non-null.
     */
    public MRCPProviderManager(String providerName, MRCPProviderListener lst, Log log)
    {
        mrcpProviderName = providerName;
        provListener     = lst;
        this.log         = log;
    }

    /**
     * Sets the same license count as setMRCPVendorLicenses.
     */
    public void init(int licenses)
    {
        nLicCount = licenses;
    }
    
    /**
     * A duplicate, judged by the list's contains, which uses equals, is ignored with no change to
     * the count or state. A server that is unreachable when added raises oosServerCount before the
     * state is re-evaluated.
     */
    protected void addServer(MRCPServer server)
    {
    	synchronized (_lock)
    	{
	        if(log.isEnabled(LogLevels.DEBUG))
	            log.debug("MRCPProvMgr:addServer - Adding new Sever - " + server + " to Provider Mgr -" + this);

	        if (serverArray.contains(server) == false)
	        {
	            serverArray.add(server);
	            // This runs only when the server was newly added, so the count and state are
	            // re-evaluated once per list entry.
	            notifyServerAdded(server, server.getState());
	        }
    	}
    }

    /**
     * Returns true only if the server was listed. The server's current getState() decides whether
     * oosServerCount drops, so the count stays right only if that state matches what was last
     * counted for it.
     */
    protected boolean removeServer(MRCPServer server)
    {
    	boolean result = false;
        if(log.isEnabled(LogLevels.DEBUG))
            log.debug("MRCPProvMgr:removeServer - Removing Server - " + server + " from Provider Mgr -" + this);
        
        synchronized (_lock)
        {
	        if (serverArray.contains(server) == true)
	        {
	            serverArray.remove(server);
	            result=true;
	            // This runs only when the server was found, and the state is re-evaluated then.
	            notifyServerRemoved(server, server.getState());        
	        }
        }
        
        return result;
    }
    
    /**
     * Finds a server by comparing serverName with each server's getIP(); the first match in list
     * order wins. The method locks serverArray itself, because iterating a synchronized list needs
     * that lock. A null serverName throws inside the try on every entry, each throw is logged and
     * skipped, and the result is null.
     */
    protected MRCPServer getServer(String serverName)
    {
        MRCPServer resultServer = null;
        synchronized (serverArray)
        {
        Iterator srIter = serverArray.iterator();
        while(srIter.hasNext())
        {
            try
            {
                // resultServer is overwritten on each entry; a last entry that did not match is
                // not returned, because the loop falls through to return null.
                resultServer = (MRCPServer)srIter.next();
                if(serverName.equals(resultServer.getIP()))
                    return resultServer;
            }
            catch(Exception e)
            {
                if(log.isEnabled(LogLevels.DEBUG))
                    log.debug("MRCPProvMgr:getServer - Error while iterating thru servers.");
                continue;
            }
        }//EOW
        }
        return null;
    }

    /**
     * Asks a fresh iterator for a first element, so the result is true only when serverArray has
     * no entries.
     */
    protected boolean isProviderEmpty()
    {
        boolean isempty = true;
        Iterator srIter = serverArray.iterator();
        if(srIter.hasNext())
            isempty=false;
        return isempty;
    }

    /**
     * Returns the first server in list order, whatever its reachability, or null when the list is
     * empty.
     */
    public MRCPServer queryServer()
    {
    	Iterator servers = serverArray.iterator();
    	
    	if (servers.hasNext())
    		return (MRCPServer)servers.next();
    	
    	return null;
    }
    
    public String getMRCPProviderName()
    {
        return mrcpProviderName;
    }

    public String getMRCPVendor()
    {
        return mrcpVendor;
    }

    /**
     * Builds a new monitor on each call. run and shutDown read serverProperties, so
     * setServerProperties has to be called on the monitor before it is used.
     */
    public MRCPServerMonitor getMRCPMonitor() {
    	return new SimpleServerMonitor(getMrcpVersion());
    }

    /**
     * Calls monitor() on each listed server; an exception from one server is logged, and the
     * remaining servers are still started.
     */
    public void monitor()
    {
        Iterator serverIter = serverArray.iterator();
            while(serverIter.hasNext())
            {
                MRCPServer server = (MRCPServer)serverIter.next();
                try
                {
                    if(log.isEnabled(LogLevels.DEBUG))
                        log.debug("MRCPProvMgr:monitor - Starting Monitor for- " + server);
                    server.monitor();
                }
                catch(Exception ex)
                {
                    if(log.isEnabled(LogLevels.DEBUG))
                        log.debug("MRCPProvMgr:monitor - Error starting Monitor for- " + server, ex);
                    continue;
                }
            }//EOW
    }

    /**
     * Destroys the servers in two passes. The first pass calls destroy on each listed server and
     * records it; the second pass removes each recorded server through removeServer, so the count
     * and state are updated as each one leaves; a final clear empties the list.
     */
    protected void destroy()
    {
        Iterator serverIter = serverArray.iterator();
        // Removal waits until the first loop ends, because removing from serverArray while its
        // iterator is in use would make the iterator fail.
        List tempServerList = Collections.synchronizedList(new ArrayList());
        while(serverIter.hasNext())
        {
            MRCPServer server = null;
            try
            {
                server = (MRCPServer)serverIter.next();
                if(log.isEnabled(LogLevels.DEBUG))
                    log.debug("MRCPProvMgr:destroy - Destroying server- " + server);
                
                // Recorded before server.destroy(), so a server whose destroy throws is still
                // removed in the second pass.
                tempServerList.add(server);
                
                server.destroy();
                
            }
            catch(Exception ex)
            {
                if(log.isEnabled(LogLevels.DEBUG))
                    log.debug("MRCPProvMgr:monitor - Error Destroying server- " + server, ex);                
                continue;
            }
        }//EOW
        
        //now remove all servers from this provider mgr (after destroy)
        try
        {
            // Each removeServer call goes through notifyServerRemoved. After the last removal the
            // list size is zero, and processServerTransition reports OUT_OF_SERVICE if the count
            // has also reached zero.
            int size = tempServerList.size();
            for (int i=0; i<size; i++)
            {
            	MRCPServer tempServer = (MRCPServer)tempServerList.get(i);
            	
            	if (tempServer != null)
            	{
            		if(log.isEnabled(LogLevels.DEBUG))
           				log.debug("MRCPProvMgr:destroy - Now removing server " + tempServer);
                    
           			boolean removeOk = removeServer(tempServer);
           			
           			if (removeOk)
           			{
           				if(log.isEnabled(LogLevels.DEBUG))
   	               			log.debug("MRCPProvMgr:destroy - removeServer succeeded");
           			}
           			else
           				if(log.isEnabled(LogLevels.DEBUG))
    	               		log.debug("MRCPProvMgr:destroy - removeServer failed, server could not be found");
            		
            	}
            }
        }
        catch(Exception ex)
        {
            if(log.isEnabled(LogLevels.DEBUG))
                log.debug("MRCPProvMgr:destroy - Error removing server", ex);
        }
        
        // Drops anything still listed, such as a server that removeServer did not find; entries
        // cleared here skip the count update that removeServer performs.
        serverArray.clear();
    }

    /**
     * Only SERVER_REACHABLE counts as reachable; any other newState value is routed to
     * notifyServerUnreachable.
     */
    void notifyServerStateChange(MRCPServer srv, int newState, int oldState)
    {
        if(log.isEnabled(LogLevels.DEBUG))
        {
            log.debug("MRCPProvMgr:notifyServerStateChange - state change recvd from: " + srv);
            log.debug("MRCPProvMgr:notifyServerStateChange - server changed from: " + srv.stateToString(oldState) + " ---> " + srv.stateToString(newState) + this);
        }

        if(newState == SERVER_REACHABLE)
            notifyServerReachable(srv, oldState);
        else
            notifyServerUnreachable(srv, oldState);
    }

    /**
     * Lowers the count only on a real move into the reachable state. A repeated reachable report
     * is logged and changes nothing. Example: two servers are both out, so the count is 2 and the
     * state is OUT_OF_SERVICE; one becomes reachable, the count drops to 1, and the state becomes
     * PARTIAL_SERVICE.
     */
    protected void notifyServerReachable(MRCPServer srv, int oldState)
    {
        if(oldState != SERVER_REACHABLE)
        {
        	synchronized (_lock)
        	{
	        	oosServerCount--;
	            if(log.isEnabled(LogLevels.DEBUG))
	                log.debug("MRCPProvMgr:notifyServerReachable - no. of OOS servers- " + oosServerCount + " for-" + this);
	        processServerTransition();
        	}
        }
        else
        {
            if(log.isEnabled(LogLevels.DEBUG))
                log.debug("MRCPProvMgr:notifyServerReachable - no state change." + 
                          " server reported SERVER_REACHABLE ---> SERVER_REACHABLE" + this);
        }
    }

    /**
     * Raises the count only when the server was reachable before. Reports that go from unreachable
     * to unreachable are dropped without a log entry, so the count follows transitions, not
     * individual reports.
     */
    protected void notifyServerUnreachable(MRCPServer srv, int oldState)
    {
        if(oldState == SERVER_REACHABLE)   // server was reachable before
        {
        	synchronized (_lock)
        	{
	            oosServerCount++;
	            if(log.isEnabled(LogLevels.DEBUG))
	                log.debug("MRCPProvMgr:notifyServerUnreachable - no. of OOS servers- " + oosServerCount + " for-" + this);
	            processServerTransition();
        	}
        }
    }    
    
    /**
     * Called from addServer with _lock already held; Java monitors are reentrant, so the nested
     * synchronized block does not block.
     */
    private void notifyServerAdded(MRCPServer srv, int iState)
    {
    	synchronized (_lock)
    	{
	    	if(iState != SERVER_REACHABLE)
	            oosServerCount++;
	        if(log.isEnabled(LogLevels.DEBUG))
	                log.debug("MRCPProvMgr:notifyServerAdded - no. of OOS servers- " + oosServerCount + " for-" + this);	
	        processServerTransition();
    	}
    }
    
    /**
     * Called from removeServer with _lock already held. The final log runs after the lock is
     * released, so it may show a state that another thread has changed since.
     */
    private void notifyServerRemoved(MRCPServer srv, int iState)
    {
    	synchronized (_lock)
    	{
	        if(iState != SERVER_REACHABLE)
	            oosServerCount--;
	        if(log.isEnabled(LogLevels.DEBUG))
	                log.debug("MRCPProvMgr:notifyServerRemoved - no. of OOS servers- " + oosServerCount + " for-" + this);	
	        processServerTransition();
    	}
    	if(log.isEnabled(LogLevels.DEBUG))
			log.debug("MRCPProvMgr:notifyServerRemoved - current Provider Mgr info - " + this);
    }
    
    /**
     * Picks nState from the count. If every server is out, including the empty case where 0 equals
     * 0, the state is OUT_OF_SERVICE; if some are out, PARTIAL_SERVICE; if none are out,
     * IN_SERVICE. Example: three servers with a count of 1 give PARTIAL_SERVICE; when that server
     * recovers, the count falls to 0 and IN_SERVICE is reported.
     */
    private void processServerTransition()
    {
    	synchronized (_lock)
    	{
            if(nState==DISPOSED_STATE)  //if disposed, don't bother with server transitions
                return;

	        int iOldState = nState;
	        if(oosServerCount == serverArray.size())
	        {
	            nState = OUTOFSERVICE_STATE;
	        }
	        else if(oosServerCount > 0)
	        {
	            nState = PARTIALSERVICE_STATE;
	        }
	        else nState = INSERVICE_STATE;
	
	        if(log.isEnabled(LogLevels.DEBUG))
	            log.debug("MRCPProvMgr:processSrvTrans - no. of OOS servers in provider- " + 
	                       oosServerCount + " out of " + serverArray.size() + " servers-" + this);
	
	        if(nState != iOldState)    //notify the listener only on an actual change
	        {
	            if(log.isEnabled(LogLevels.DEBUG))
	                log.debug("MRCPProvMgr:processSrvTrans - Prov. Mgr state changed from "+
	                          stateToString(iOldState)+" ---> "+stateToString(nState)+" for-" + this);
	            // Called while _lock is held, so provider state changes reach the listener one at
	            // a time and in the order they were derived.
	            provListener.providerStatusChanged(mrcpProviderName, iOldState, nState);
	        }
    	}
    }//EOM

    public final int getState()
    {
        return nState;
    }

    public String getStateString()
    {
        return stateToString(nState);
    }

    public final int getMRCPVendorLicenses()
    {
        return nLicCount;
    }

    // java.lang.Object Methods.
    
    /**
    * Returns a string representation of this object.
    * @return a String object.
    */
    public String toString()
    {
        return "MRCPProviderManager[" + paramString() + "]";
    }
    
    /**
    * Returns the params of this object.
    * @return String representation of this objects parameter.
    */
    public String paramString()
    {
        return "Vendor=" + mrcpVendor + " ProviderName=" + mrcpProviderName + " LicenseCount=" + 
                nLicCount + " ServerCount=" + serverArray.size() + " State=" + stateToString(nState);
    }

    /**
     * Maps the four provider state codes to names; any other value, such as a server state code,
     * gives "unknown".
     */
    public static String stateToString(int st)
    {
        if(st == INSERVICE_STATE) return "IN_SERVICE";
        else if(st == PARTIALSERVICE_STATE) return "PARTIAL_SERVICE";
        else if(st == OUTOFSERVICE_STATE) return "OUT_OF_SERVICE";
        else if(st == DISPOSED_STATE) return "DISPOSED";
        return "unknown";
    }

	public void setMRCPVendorLicenses(int count) {
		nLicCount = count;
	}
	
	public void setMrcpVersion(int mrcpVersion) {
		this.mrcpVersion = mrcpVersion;
	}
	
	public int getMrcpVersion() {
		return mrcpVersion;
	}

	/**
	 * Watches one server's reachability from its run thread and tells its MRCPMonitorListener
	 * objects when it changes. For MRCP version 2 it pings with SIP OPTIONS through
	 * SipPingHandler, which answers through onPingResponse. For other versions it keeps a TCP
	 * connection open and counts the server as reachable whenever it can connect. As an inner
	 * class it logs through the enclosing manager's log.
	 */
	class SimpleServerMonitor implements MRCPServerMonitor, SipPingRespIntf
    {
    	private MRCPServerProperties    serverProperties;
        private String                  hostName;
        private int                     port;
        private Socket                  clientSocket  = null;
        /**
         * Set by shutDown. Both run loops use it as their exit condition, and addListener and
         * removeListener check it.
         */
        private boolean                 bShutDown     = false ;
        /**
         * Last reported reachability. It starts as false, so a first failed check alone would not
         * look like a change.
         */
        private boolean                 bConnected    = false;
        /**
         * Makes the first updateStatus notify even when the new status equals the starting false;
         * while it stays true, handleMrcpv2Ping skips its interval wait.
         */
        private boolean firstRun = true;
        private List                    listenerList  = Collections.synchronizedList(new ArrayList(1));
        private int                     mrcpVersion;
        /**
         * Lock and wait object that handleBlocking and onPingResponse share for isRespRecvd and
         * isSuccess.
         */
        private Object waitForOptionsResp;
        /**
         * Used only for the pause between pings, so that shutDown can end the pause early with
         * notifyAll.
         */
        private Object waitForPingInterval;
        private boolean isRespRecvd = false;
        private boolean isSuccess = false;
        /**
         * Holds the status as it was before the latest updateStatus; onPingResponse compares
         * against it only to decide what to log.
         */
        private boolean isLastPingSuccess;
        private static final long OPTIONS_PING_INTERVAL = 30*1000L;

        public SimpleServerMonitor(int version) {
        	mrcpVersion = version;
        	waitForOptionsResp = new Object();
        	waitForPingInterval = new Object();
        }
        
        /**
         * hostName and port feed paramString; run reads the address from serverProperties again.
         */
        public void setServerProperties(MRCPServerProperties server)
        {
            serverProperties  = server;
            hostName          = server.getIP();
            port              = server.getPort();
        }

        /**
         * Listeners added after shutDown are ignored, because shutDown has already cleared the
         * list.
         */
        public void addListener(MRCPMonitorListener lst)
        {
            if(!bShutDown)
                listenerList.add(lst);
            //else: return silently
        }

        /**
         * Returns false after shutDown, since the list has already been cleared.
         */
        public boolean removeListener(MRCPMonitorListener lst)
        {
            if(!bShutDown)
                return listenerList.remove(lst);
            else
                return false;
        }

        public boolean getStatus()
        {
            return bConnected;
        }

        /**
         * Stores the new reachability and calls serverReachable, with SERVER_REACHABLE or
         * SERVER_UNREACHABLE as the event state, when the value differs from the previous one or
         * on the first update. Example: the status is false and a connection succeeds, so
         * updateStatus(true) sends SERVER_REACHABLE; a second updateStatus(true) sends nothing.
         */
        private void updateStatus(boolean reachable)
        {
            boolean bOldStatus = bConnected;
            isLastPingSuccess = bOldStatus;
            logMessage(LogLevels.XDEBUG2, "in updateStatus(), isLastPingSuccess = " + isLastPingSuccess);
            bConnected = reachable;
            // Holding the list lock during iteration makes addListener, removeListener and
            // shutDown's clear wait until the notifications finish.
            synchronized(listenerList)
            {
            	Iterator iter = listenerList.iterator();
	            while(iter.hasNext())
	            {
	                MRCPMonitorListener lst = (MRCPMonitorListener)iter.next();
	                // An exception from one listener is logged, and the loop goes on to the next
	                // listener.
	                try
	                {
		                if (bConnected != bOldStatus) {
		                	if(bConnected)
		                		lst.serverReachable(new MRCPMonitorEvent(serverProperties, SERVER_REACHABLE));
		                	else
		                		lst.serverReachable(new MRCPMonitorEvent(serverProperties, SERVER_UNREACHABLE));
		                	firstRun = false;
		                } else {
		                	if (firstRun) {
		                	if(bConnected)
		                		lst.serverReachable(new MRCPMonitorEvent(serverProperties, SERVER_REACHABLE));
		                	else
		                		lst.serverReachable(new MRCPMonitorEvent(serverProperties, SERVER_UNREACHABLE));	
		                		firstRun = false;
		                	}
		                }
	                } catch (Exception e) {
                        if(log.isEnabled(LogLevels.DEBUG))
        	                log.debug("SimpleServerMonitor:updateStatus - Error while iterating through listener list - IGNORE " + this, e);
	                }
	            }//EOW
            }//end synch
        }        

        private void logMessage(DebugLevel level, String errorMessage) {
        	if(log.isEnabled(level))
                log.debug(errorMessage);
        }
        
        /**
         * Sets clientSocket to null in the finally block, so even when close fails, run opens a
         * fresh socket on its next pass.
         */
        private void cleanupSocket()
        {
            try
            {
                if(clientSocket != null)
                    clientSocket.close();
            }
            catch(Exception e)
            {
                if(log.isEnabled(LogLevels.DEBUG))
                    log.debug("SimpleServerMonitor:cleanupSocket - Error closing socket" + this, e);
            }
            finally
            {
                clientSocket = null;
            }
        }

        public String toString()
        {
            return "SimpleMRCPMonitor[" + paramString() + "]";
        }
    
        public String paramString()
        {
            return "MRCPHost="+hostName+" Port="+port;
        }

        /**
         * Stops the monitor in order. The flag is set first so that any loop that is woken sees
         * it. The ping pause is then woken, and the socket is closed so a blocked readLine fails.
         * Listeners are cleared so later updateStatus calls reach no one. Finally the monitor
         * thread from serverProperties is joined.
         */
        public void shutDown()
        {
            if(log.isEnabled(LogLevels.DEBUG))
                log.debug("SimpleServerMonitor:shutDown - Entered shut down" + this);
            bShutDown = true;
            synchronized(waitForPingInterval)
            {
            	log.debug("SimpleServerMonitor:shutDown Notifying the Thread");
            	waitForPingInterval.notifyAll();
            }
            try
            {
                if(clientSocket != null)
                {
                    clientSocket.close();   //thread stuck in read gets IOexception
                    clientSocket = null;
                    if(log.isEnabled(LogLevels.DEBUG))
                    	log.debug("SimpleServerMonitor:shutDown - Socket was cleaned up" + this);                	
                }
                else
                {
                	if(log.isEnabled(LogLevels.DEBUG))
                		log.debug("SimpleServerMonitor:shutDown - Socket was already null" + this);
                }
            }
            catch(Exception e)
            {
            	if(log.isEnabled(LogLevels.DEBUG))
                    log.debug("SimpleServerMonitor:shutDown - Error closing socket" + this, e);                
            }
            synchronized(listenerList)
            {
            	listenerList.clear();
            }
            
            //wait for the monitor thread to finish
            com.cisco.executor.Thread monitorThread = serverProperties.getMonitorThread();
            if(log.isEnabled(LogLevels.DEBUG))
            	log.debug("SimpleServerMonitor:shutDown - About to destroy Monitor Thread" + this);
            try
            {
            		// Blocks the caller until run returns, so shutDown has to be called from a
            		// thread other than the monitor thread.
            		monitorThread.join();
            }
            catch(Exception e)
            {
            	if(log.isEnabled(LogLevels.DEBUG))
                	log.debug("SimpleServerMonitor:shutDown - Destroying Monitor Thread failed" + this, e);            	
            }
    		if(log.isEnabled(LogLevels.DEBUG))
    			log.debug("SimpleServerMonitor:shutDown - Destroyed Monitor Thread & returning" + this);            	
        }

        private void logXdebug5(String printMsg, Exception exception)
        {
            if(log.isEnabled(LogLevels.XDEBUG5))
                log.debug(printMsg, exception);
        }
        
        /**
         * For MRCP version 2 it hands off to the ping loop. Otherwise it loops until shutdown:
         * connect, report reachable, read until the connection ends, close, and reconnect. A
         * failed connect or stream fetch reports unreachable and waits ten seconds; a broken read
         * waits three seconds before reconnecting.
         */
        public void run()
        {
        	if(log.isEnabled(LogLevels.DEBUG))
        		log.debug("SimpleServerMonitor:run - Starting the run method "+this+ " for version " +mrcpVersion);
        	
        	if (MRCPV2 == mrcpVersion) {   // MRCP v2 uses SIP OPTIONS pings
        		handleMrcpv2Ping();
        		return;
        	}
        	
            while(!bShutDown)
            {
            	log.debug(Log.XDEBUG, "*********SimpleServerMonitor:run - Start while loop"+this);
                try
                {
                    if(clientSocket == null)
                    {
                        // This constructor connects with no connect timeout; the 30-second limit
                        // set next applies only to reads.
                        clientSocket  = new Socket(serverProperties.getIP(),serverProperties.getPort());
                        clientSocket.setSoTimeout(30*1000);  //blocking thread for 30sec OR no data from server
                        if(log.isEnabled(LogLevels.XDEBUG))
                            log.debug("SimpleServerMonitor:run - Opened a new socket"+this);
                    }
                }
                catch(UnknownHostException uhe)
                {
                    logXdebug5("SimpleServerMonitor:run - Error opening a connection"+this+" - UnknownHostException", uhe);
                    clientSocket = null;
                    // Unless shutdown has begun, unreachable is reported and the next attempt
                    // waits ten seconds; continue then rechecks bShutDown.
                    if(!bShutDown)
                    {
                        updateStatus(false);
                        try { Thread.sleep(10000); } catch(Exception e) 
                                                    {
                                                        logXdebug5("SimpleServerMonitor:run - Exception after UnknownHostException related to creating a new socket -"+this, e);
                                                    }
                    }
                    continue;
                }
                catch(IOException ie)
                {
                    logXdebug5("SimpleServerMonitor:run - Error opening a connection"+this+" - IOException", ie);                    
                    clientSocket = null;
                    if(!bShutDown)
                    {
                        updateStatus(false);
                        try { Thread.sleep(10000); } catch(Exception e)
                                                    {
                                                        logXdebug5("SimpleServerMonitor:run - Exception after IOException related to creating a new socket -"+this, e);
                                                    }
                    }
                    continue;                   //exception while creating connection then RETRY after interval
                }

                //socket was succesfully created
                BufferedReader bufReader = null;
                try
                {
                    // If the stream cannot be obtained, cleanupSocket closes the socket, so the
                    // next pass starts with a new connection.
                    bufReader = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
                    if(log.isEnabled(LogLevels.XDEBUG))
                        log.debug("SimpleServerMonitor:run - Got i/p stream"+this);
                }
                catch(IOException ie)
                {
                	logXdebug5("SimpleServerMonitor:run - Error fetching i/p stream from socket" + this + " - IOException", ie);
                    cleanupSocket();  //this'll set clientSocket=null
                    if(!bShutDown)
                    {
                        updateStatus(false);
                        try { Thread.sleep(10000); } catch(Exception e)
                                                    {
                                                        logXdebug5("SimpleServerMonitor:run - Exception after IOException related to socket getInputStream()-" + this, e);
                                                    }
                    }
                    continue;
                }

                //I/P stream was succesfully obtained
                updateStatus(true);   //successfully opened connection on retry - UPDATE STATUS
                // Opening a connection and getting its stream is what counts as reachable here;
                // the reads below only detect when the connection ends.
                try
                {
                    String serverResponse = null;
                    if(log.isEnabled(LogLevels.XDEBUG))
                        log.debug("SimpleServerMonitor:run - Before entering read while loop"+this);
                    // Every line from the server is discarded. When readLine returns null the
                    // server has closed the stream; the finally block then closes the socket and
                    // the outer loop reconnects.
                    while( (serverResponse = bufReader.readLine()) != null)
                    {
                        if(log.isEnabled(LogLevels.DEBUG))
                            log.debug("SimpleServerMonitor:run - recvd unexpected Text from MRCP server="+serverResponse + " Ignore ..." );
                        //ignore any Text recvd from MRCP
                    }
                    if(log.isEnabled(LogLevels.DEBUG))
                        log.debug("SimpleServerMonitor:run - Exited read while loop. Probably recvd a null." + this);

                }
                catch(SocketTimeoutException se)
                {
                    // This clause sits ahead of the IOException clause, which would otherwise
                    // catch SocketTimeoutException. Thirty seconds of silence is normal: continue
                    // still runs the finally block, so the socket is closed and reopened, and the
                    // repeated updateStatus(true) sends no event.
                    if(log.isEnabled(LogLevels.XDEBUG5))
                        log.debug("SimpleServerMonitor:run - Expected Five minute timeout reached for socket "+this+" - SocketTimeoutException");
                    continue;
                }
                catch(SocketException se)
                {
                    // bConnected stays true here; it becomes false only if the next connection
                    // attempt fails. SocketException is also an IOException, so it has to be
                    // caught before the general IOException clause.
                    logXdebug5("SimpleServerMonitor:run - Socket Exception in read. SERVER CONNECTION LOST!" + this + " Update Status to Unreachable", se);
                    if(!bShutDown)
                    {
                        try{ Thread.sleep(3000); }catch(Exception e) 
                                                {
                                                	logXdebug5("SimpleServerMonitor:run - Exception while sleeping after Socket Exception in read -" + this, e);      
                                                }
                        if(log.isEnabled(LogLevels.DEBUG))
                            log.debug("SimpleServerMonitor:run - Socket Exception in read. Retry opening a connection "+this);
                    }
                    continue;  //go back & createconnection while(..) loop(bShutDown==false)
                }
                catch(IOException ie)
                {
                    logXdebug5("SimpleServerMonitor:run - IO Exception in read. SERVER CONNECTION LOST!" + this + " Update Status to Unreachable", ie);
                    if(!bShutDown)
                    {
                        try{ Thread.sleep(3000); }catch(Exception e) 
                                                {
                                                	logXdebug5("SimpleServerMonitor:run - Exception while sleeping after IO Exception in read -" + this, e);      
                                                }
                        if(log.isEnabled(LogLevels.DEBUG))
                            log.debug("SimpleServerMonitor:run - IO Exception in read. Retry opening a connection "+this);
                    }
                    continue;  //go back & createconnection while(..) loop(bShutDown==false)
                }
                catch(Exception e)
                {
                    if(log.isEnabled(LogLevels.XDEBUG5))
                            log.debug("SimpleServerMonitor:run - Exception in read. SERVER CONNECTION LOST!" + this + " Update Status to Unreachable");
                    if(!bShutDown)
                    {
                        try{ Thread.sleep(3000); } catch(Exception ee) 
                                                  {
                                                      logXdebug5("SimpleServerMonitor:run - Exception while sleeping after Exception in read -" + this, ee);      
                                                  }
                        if(log.isEnabled(LogLevels.DEBUG))
                            log.debug("SimpleServerMonitor:run - Exception in read. Retry opening a connection "+this);
                    }
                    continue;  //go back & createconnection while(..) loop(bShutDown==false)
                }finally
                {
                    // Runs on every exit from the read block, including each continue, so a socket
                    // never lasts longer than one pass of the outer loop.
                    cleanupSocket();
                }
                if(log.isEnabled(LogLevels.DEBUG))
                    log.debug("SimpleServerMonitor:run - Continue outer while loop."+this);
            }
            //while loop exited because bShutDown==true
            if(clientSocket != null)
            {
                try
                {
                    clientSocket.close();
                    clientSocket = null;
                    if(log.isEnabled(LogLevels.DEBUG))
                        log.debug("SimpleServerMonitor:run - closed socket and shutting down ..."+this);
                }
                catch(IOException ie)
                {
                    logXdebug5("SimpleServerMonitor:run - Error cleaning up socket"+this, ie);                                        
                    clientSocket = null;
                }
            }
            else if(log.isEnabled(LogLevels.DEBUG))
                 log.debug("SimpleServerMonitor:run - socket already closed and null. Shutting down ..."+this);

            if(log.isEnabled(LogLevels.DEBUG))
                log.debug("SimpleServerMonitor:run - exiting run method."+this);
        }
        
		/**
		 * Pings until shutdown. After the first round it pauses 30 seconds on waitForPingInterval,
		 * which shutDown can cut short, and then rechecks bShutDown. It sends OPTIONS with this
		 * monitor as the callback, waits in handleBlocking if the send returned true, and passes
		 * isSuccess to updateStatus. One round therefore takes about 30 seconds plus up to 10
		 * seconds of response wait.
		 */
		private void handleMrcpv2Ping() {
				
				log.debug("SimpleServerMonitor:handleMrcpv2Ping ");
				while (!bShutDown) {
					if (!firstRun) {
						synchronized(waitForPingInterval) 
						{
							try 
							{
								// The flag is checked under the same lock that shutDown notifies
								// with, so a shutdown that began before this point skips the wait,
								// and one that begins later wakes it.
								if(!bShutDown)
								{
									waitForPingInterval.wait(OPTIONS_PING_INTERVAL);
								}
							} 
							catch (InterruptedException e) 
							{
								// An interrupt ends the pause early, and the loop continues to the
								// shutdown check.
								log.debug("SimpleServerMonitor:handleMrcpv2Ping  Exception while waiting "+e);
							}
						}
					}
					if (bShutDown) {
						log.debug("SimpleServerMonitor:On shutdown Break");
						break;
					}
					SipPingHandler handler = SipPingHandler.getInstance();
					// Cleared before sending, so a response left over from an earlier round cannot
					// satisfy this round's wait.
					synchronized (waitForOptionsResp) {
						isRespRecvd = false;
					}
					// blocking
					if (true == (handler.sendOptions(serverProperties.getIP(),serverProperties.getPort(), this))) {
						handleBlocking();
					} else {
						// No wait happens on this path, so updateStatus reads whatever isSuccess
						// held from the previous round.
						log.debug(LogLevels.XDEBUG3, "SimpleServerMonitor:run - Not Waiting");
					}
					log.debug(LogLevels.XDEBUG2, "SimpleServerMonitor:run - Code is " + isSuccess);
					updateStatus(isSuccess);
				}// end while
			
		}
		
		  /**
		   * Waits through at most two 5-second waits, about 10 seconds in total, for
		   * onPingResponse. The test i++ < MAX passes with i at 0 and then 1 and fails the third
		   * time. A wakeup without a response uses up one of the two waits. wait releases
		   * waitForOptionsResp, so onPingResponse can take the lock and set the flags.
		   */
		  private void  handleBlocking()
		    {
		    	log.debug(LogLevels.XDEBUG2, "SimpleServerMonitor:run() : handleBlocking ");
		        synchronized(waitForOptionsResp){
		        	// The success flag is reset under the same lock onPingResponse uses, unless a
		        	// response has already arrived. If no response arrives, the ping counts as a failure.
		        	if (!isRespRecvd)
		        		isSuccess = false;
		            int i=0;
		            int MAX=2;
		            try {
		                while (!isRespRecvd && i++ < MAX) {
			                waitForOptionsResp.wait(5000); //wait 5 seconds for the response OR failure
			                if (isRespRecvd) {
			                	log.debug(LogLevels.XDEBUG2, "SimpleServerMonitor:run() : handleBlocking wokeup " );
			                	break;
			                }
		                }
		            }
		            catch(InterruptedException e) {
		                // An interrupt abandons the wait; isSuccess stays false unless a response
		                // has already set it.
		                log.debug("SimpleServerMonitor:run() : InterruptedException wait for setup failed");
		            }
		        }
		    }
		  
		/**
		 * Passed to SipPingHandler.sendOptions as the callback. It sets the flags under
		 * waitForOptionsResp, and notifyAll wakes handleBlocking, which is waiting on that object.
		 */
		public void onPingResponse(boolean result, String reasonString) {
				logMessage(LogLevels.XDEBUG2,"in onPingResponse(), old state = "+isLastPingSuccess+", new state = "+result);
				// Affects logging only: a result equal to the last reported status is not logged,
				// while the flags below are set either way.
				if (result != isLastPingSuccess) {
					if (log.isEnabled(LogLevels.DEBUG)) {
						log.debug("[SimpleServerMonitor:run() Got response: " + result +"]");
					}
					if (result == false) {
						log.debug("[SimpleServerMonitor:run() Got Error response for reason: " + reasonString + " ]");
					}
				}
				synchronized (waitForOptionsResp) {
					isRespRecvd = true;
						isSuccess = result;									
					waitForOptionsResp.notifyAll();
				}
			}
    }
    
}//EOC
