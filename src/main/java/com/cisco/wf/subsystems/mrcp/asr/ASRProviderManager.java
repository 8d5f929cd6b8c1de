/*
 * Manages the ASR servers configured for one MRCP provider on the local node and picks a server
 * for each dialog group request. init reads every ASR server config, builds an MRCPServer for each
 * one that matches this provider and node, records its locales and stats counter, and builds a
 * semaphore object from the license count. Callers then register group IDs, and
 * createGroupServerMapping links each group to every server whose locales cover all of the group's
 * locales. getServer uses that mapping, an optional preferred IP and a round-robin cursor held
 * under _arrayLock to return a live server, and destroy undoes the counters and mappings.
 */
package com.cisco.wf.subsystems.mrcp.asr;

import com.cisco.cluster.Cluster;
import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.crs.mrcp.asr.MRCPASRProviderConfig;
import com.cisco.crs.mrcp.asr.MRCPASRServerConfig;
import com.cisco.lang.sync.Async;
import com.cisco.lang.sync.AsyncSemaphore;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.util.MultiLevelHashMap;
import com.cisco.util.MultiLevelMap;
import com.cisco.wf.mrcp.MRCPProviderListener;
import com.cisco.wf.mrcp.MRCPProviderManager;
import com.cisco.wf.mrcp.MRCPServer;
import com.cisco.wf.mrcp.SubSystemMRCPProperties;
import com.cisco.wf.mrcp.stats.MRCPServerStats;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ASRProviderManager extends MRCPProviderManager {
    /**
     * Variant number copied from the provider config on each init or reload and returned by
     * getMRCPVariant.
     */
    protected int variant = 0;
    /**
     * Dialog group IDs this provider serves; addGroup keeps each ID unique, and the synchronized
     * wrapper guards each single call.
     */
    List groupList = Collections.synchronizedList(new ArrayList(5));

    // Keys : GroupID, MRCPServer
    // Value: placeholder object marking that the server serves the group
    private MultiLevelMap groupServerMap = com.cisco.util.Collections.synchronizedMultiLevelMap(new MultiLevelHashMap());

    /**
     * Built by a successful init from the license count and provider name; it keeps its earlier
     * value when init returns false, and destroy sets it to null.
     */
    Async mrcpVendorPortsAsync = null;
    /**
     * Round-robin cursor into serverArray naming the next server to try; it is read and moved only
     * inside getServer and its helpers while _arrayLock is held, and init resets it to 0.
     */
    private int nextServerIndex = 0;
    // array lock for serverArray
    private Object _arrayLock = new Object();

    public ASRProviderManager(MRCPASRProviderConfig data, MRCPProviderListener listener, Log log) {
        super(data.getProviderName(), listener, log);
        setMrcpVersion(SubSystemMRCPProperties.getInstance().getMrcpVersion());
        init(data);
    }

    /**
     * The license count and variant are applied before the config read, so they change even when
     * init returns false. In that case no servers are created and the semaphore is not rebuilt.
     */
    boolean init(MRCPASRProviderConfig data)  {
        super.init(data.getNumLicenses());
        variant = data.getVariant();
        nextServerIndex = 0;

        Config[] serverConfigs=null;
        Exception thrown=null;
        try {
            serverConfigs = MRCPASRServerConfig.getAllMRCPASRServers();
        } catch (ConfigException e) {
            thrown=e;
        }
        catch (IOException e) {
            thrown=e;
        }
        catch (ClassNotFoundException e) {
            thrown=e;
        }
        if(null!=thrown){
            if (log.isEnabled(LogLevels.DEBUG))
                log.debug("ASRProviderManager:init - Exception in getting Server List",thrown);
            return false;
        }
        
        // A null array and an empty array are both treated as having no servers.
        if(null==serverConfigs || 0==serverConfigs.length){
            if (log.isEnabled(LogLevels.DEBUG))
                log.debug("ASRProviderManager:init - Empty Server List");
            return false;
        }
        
        createServers(serverConfigs);
        mrcpVendorPortsAsync = new AsyncSemaphore(data.getNumLicenses(), data.getProviderName());
        
        return true;
    }//end of init()

    /**
     * Builds servers only for configs whose provider name matches this provider, ignoring case,
     * and that are associated with the local cluster node; for example, a config for this provider
     * tied only to node 2 is skipped on node 1.
     */
    private void createServers(Config[] serverConfigs) {
        int localNodeId = Cluster.getCluster().getLocalNode().getId();
        for (int i = 0; i < serverConfigs.length; ++i) {
            try {
                // The cast and every later step sit inside the per-config try, so a config that
                // throws is logged and skipped while the remaining configs are still processed.
                MRCPASRServerConfig serverConfig = (MRCPASRServerConfig) serverConfigs[i];
                if (serverConfig.getProviderName().equalsIgnoreCase(mrcpProviderName)) {
                    if (!serverConfig.isAssociatedWithNode(localNodeId)) {
                        if (log.isEnabled(LogLevels.DEBUG))
                            log.debug("ASRProviderManager:init - ignore " + serverConfig + " because not associated with localNodeId=" + localNodeId);
                        continue;
                    }
                    if (log.isEnabled(LogLevels.DEBUG))
                        log.debug("ASRProviderManager:init - Creating MRCPServer for "+serverConfig);
                
                    MRCPServer server = new MRCPServer(this,serverConfig.getProviderName(), serverConfig.getServerName(), serverConfig.getPort(),log);
                    
                    // Locales must be on the server before createGroupServerMapping runs, because
                    // that method maps a group only to servers whose locale list covers the
                    // group's locales.
                    serServerLocals(serverConfig,server);
                    addServerCounter(server);
                }
            } //end of try

            catch(Exception e){
                if (log.isEnabled(LogLevels.DEBUG))
                    log.debug("ASRProviderManager:init - Exception encountered while iterating through MRCPASRServerConfig object"+e);
            }//end of catch
        }
    }
    
    public void logdebug(String msg){
        if (log.isEnabled(LogLevels.DEBUG))
            log.debug(msg);
    }
    /**
     * Adds each configured locale to the server one at a time, so a locale that throws is logged
     * and skipped without dropping the rest; returns the config's locale array as read.
     */
    private String[] serServerLocals(MRCPASRServerConfig serverConfig,MRCPServer server){
        String[] serverLocales  = serverConfig.getLocales();
        for(int j =0; j<serverLocales.length; j++){
            try{
                server.addSupportedLocale(serverLocales[j]);
            }
            catch(Exception e){
                if (log.isEnabled(LogLevels.DEBUG))
                    log.debug("ASRProviderManager:init - Exception encountered while iterating through list of locales for a server object "+server.getIP()+e);
            }
        }// end of for loop

        return serverLocales;
    }
    /**
     * Re-runs init in place: servers from the config are created and counted again, while
     * groupList and groupServerMap are not touched by init.
     */
    boolean reload(MRCPASRProviderConfig data) {
        return init(data);
    } //end of reload


    public int getMRCPVariant() {
        return variant;
    }
    
    /**
     * Ignores an ID that is already in the list, so each group appears once.
     */
    void addGroup(Integer GrpID) {
        if (!groupList.contains(GrpID)){
            groupList.add(GrpID);
        }
    }//end of addGroup

    /**
     * Counts the server in the shared MRCPServerStats under its IP with a weight of 1, which
     * clearServerCounters later removes one per server, then hands the server to the base class.
     */
    private void addServerCounter(MRCPServer server) {
        if (log.isEnabled(LogLevels.DEBUG))
            log.debug("Adding ASR server");

        MRCPServerStats stats = MRCPServerStats.getInstance();
        stats.addServer(server.getIP(), 1);
        super.addServer(server);
    }//end of addServerCounter

    protected void addServerVVB(MRCPServer server) {
        addServerCounter(server);
        super.addServer(server);
        server.monitor();
    }//end of addServerVVB

    public MRCPServer getServer(String serverName) {
        return super.getServer(serverName);
    }

    public boolean isProviderEmpty() {
        return super.isProviderEmpty();
    }

    /**
     * groupList.remove receives an Integer, so it removes by value rather than by index; the loop
     * drops every copy, for example [3, 5, 3] becomes [5] for ID 3.
     */
    void removeGroup(Integer GrpID){

        while (groupList.contains(GrpID)) 
            groupList.remove(GrpID);

    }//end of removeGroup(Integer GrpID)

    boolean containsGroup(Integer GrpID) {
        return  groupList.contains(GrpID);
    }

    Iterator getGroups() {
        return groupList.iterator();
    }

    void clearGroups() {
        groupList.clear();
    }
    /**
     * Only adds mappings: a group with no locales gets none, and entries made earlier stay until
     * destroy clears the map, even if groups or locales change.
     */
    void createGroupServerMapping(){
        //iterate thro groupList and the servers and populate the group-server mapping
        Iterator groupIter = groupList.iterator();
        if (log.isEnabled(LogLevels.DEBUG))
            log.debug("ASRProvMgr:createGroupServerMapping - Begin mapping of Groups and servers");
        
        while(groupIter.hasNext()){
            Integer iGroupID = (Integer)groupIter.next();
            if (log.isEnabled(LogLevels.DEBUG))
                log.debug("ASRProvMgr:createGroupServerMapping - create Mapping for - GROUP ID=" + iGroupID);

            // Each listed ID is resolved to its group object, and the group's locale array is
            // wrapped as a fixed-size list for the containment check.
            MRCPDialogCtrlGroupImpl mrcpGroup = SubsystemMRCPASR.getMRCPGroupFromGroup(iGroupID);
            String[] groupLocales  = mrcpGroup.getLocales();
            List groupLocalesList = Arrays.asList(groupLocales);
            
            if(groupLocalesList.isEmpty()){
                //group is not assoc with any server
                if (log.isEnabled(LogLevels.DEBUG))
                    log.debug("ASRProvMgr:createGroupServerMapping - No locales configured for - GROUP ID=" + iGroupID + ". This Group will not be mapped to any MRCP Server and cannot be used.");
            }
            else{
                //iterate thro' all the servers and match if they have all the locales (for each) as its group
                //if so, map.
                iterateServers(iGroupID,groupLocalesList);
            }///end of if-else
        }
    }//end of createGroupServerMapping()

    /**
     * Maps the group to each server whose locales include all of the group's locales; for example,
     * group [en_US] matches a server with [en_US, fr_FR] but not one with [fr_FR]. The containsKey
     * check keeps an existing entry instead of replacing it.
     */
    private void iterateServers(Integer iGroupID, List groupLocalesList){
        
        Iterator serverIter = serverArray.iterator();
        while(serverIter.hasNext()){
            MRCPServer server = (MRCPServer)serverIter.next();
            List serverLocalesList = server.getLocales();                    
            if(serverLocalesList.isEmpty()){
                //server is not assoc with any locale
                if (log.isEnabled(LogLevels.DEBUG))
                    log.debug("ASRProvMgr:createGroupServerMapping - creating Mapping for GROUP ID=" + iGroupID + " Server=" + server.getIP() +" has no locales configured and will be skipped.");
            }else{
                if (serverLocalesList.containsAll(groupLocalesList)){//match found
                    if ((!groupServerMap.containsKey(iGroupID, server))){
                        groupServerMap.put(iGroupID, server, new Object());
                    }
                    if (log.isEnabled(LogLevels.DEBUG))
                        log.debug("ASRProvMgr:createGroupServerMapping - created Mapping- GROUP ID=" + iGroupID + " Server=" + server.getIP());
                }//end of if
            }//end of if-else
        }//end of while
    }//end of  iterateServers(Integer iGroupID, List groupLocalesList)
    
    public List getServers(){
        return serverArray;
    }

    /**
     * Returns the IPs of the servers that report alive at call time and skips any entry that is
     * not an MRCPServer; the returned list is newly built on each call.
     */
    public List<String> getAvailableServers(){
      List<String> ltServers = new ArrayList<String>();

      for(Object obj : serverArray){
        if(!(obj instanceof MRCPServer))
         continue;
        MRCPServer ms = (MRCPServer)obj;
        if(ms.isAlive())
         ltServers.add(ms.getIP());
      }
      return ltServers;
    }
    
    public MRCPServer getServer(Integer id) {
        return  getServer(id, null);
    }//end of getServer( Integer id)
    
    /**
     * Holding _arrayLock keeps the read and update of nextServerIndex together across callers. A
     * preferred IP wins only if it names a server that is mapped to the group and alive. Otherwise
     * the server at the cursor is tried, and on success the cursor moves one step, wrapping to 0.
     * Returns null when there are no servers or no mapped live server.
     */
    public MRCPServer getServer(Integer id, String preferred) {
        synchronized (_arrayLock) {
            if (serverArray.isEmpty()) {
                if (log.isEnabled(LogLevels.DEBUG))
                    log.debug("ASRProvMgr:getServer - The provider- "+mrcpProviderName+" has no servers configured. Return null to the requesting channel.");
                return null;
            }
            MRCPServer targetServer = null;

            // Give preference to 'preferred' server IP, if the group has one configured, 
            // and the preferred server is alive.
            if (preferred != null && !"".equals(preferred)) {
                targetServer = getPreferredServer(preferred);
                if (groupServerMap.containsKey(id, targetServer) && targetServer.isAlive()) {
                    return targetServer;
                }
            }
            // No preferred server, find nextServer
            targetServer = (MRCPServer) serverArray.get(nextServerIndex);
            if (groupServerMap.containsKey(id, targetServer) && targetServer.isAlive()) {
                // This server is alive and will serve this group
                nextServerIndex = evaluateNextServerIndex(nextServerIndex);
                return targetServer;
            } else {
                // start at the existing nextServerIndex and work your way around until you find 
                // the first server who can serve the group and is alive
                return getNextAvailableServer(id);
            }
        }
    }//end of getServer( Integer id, String preferred)
    
    /**
     * Scans from the slot after the cursor and stops on returning to it, because the caller has
     * already rejected the cursor's server. With three servers and cursor 1, it checks 2 and then
     * 0. If 0 qualifies, the cursor becomes 1 and server 0 is returned; if neither qualifies, it
     * returns null and leaves the cursor unchanged.
     */
    private MRCPServer getNextAvailableServer(Integer id) {
        // The current server cannot be used, so start at the existing nextServerIndex and work your way around 
        // until you find the first server who can serve the group and is alive
        int tempServerIndex = evaluateNextServerIndex(nextServerIndex);
        while (tempServerIndex != nextServerIndex) {
            // Get the next server
            MRCPServer targetServer = (MRCPServer) serverArray.get(tempServerIndex);
            // If this server can serve the group, and it is alive, return it
            if (groupServerMap.containsKey(id, targetServer) && targetServer.isAlive()) {
                // This server is alive and will serve this group
                nextServerIndex = evaluateNextServerIndex(tempServerIndex);
                return targetServer;
            }
            tempServerIndex = evaluateNextServerIndex(tempServerIndex);
        }
        return null;
    }
    /**
     * Looks for a server for the group whose IP is not in ltASR, compared without case through
     * isPresent. Each successful getServer call advances the round-robin cursor, so repeated
     * attempts can reach other servers. The method makes at most serverArray.size() attempts,
     * stops at the first null, and returns null outright when there is at most one server.
     */
    public MRCPServer getNextServer(Integer id ,String preferred,String uniqueId,List<String> ltASR){
      if(serverArray.size()<=1) return null;
      MRCPServer finalResult=null;

      for(int count=0; count<serverArray.size(); count++){
        MRCPServer result= null;
        result = getServer(id,preferred);
        if(result == null)
          break;
        if(!isPresent(result.getIP(),ltASR))
        {
          finalResult = result;
          break;
        }
      }
       if (log.isEnabled(LogLevels.DEBUG)&&finalResult!=null)
          log.debug("ASRProviderManager : getNextServer got server "+finalResult.getIP());
      return finalResult;
    }

    /**
     * Returns false for a null IP or a null list, and otherwise returns true on the first match
     * that ignores case.
     */
    public boolean isPresent(String ip, List<String> ltIp){
      boolean flag=false;
      if(null == ip || null == ltIp) return flag;

      for(String localIP : ltIp){
        if(ip.equalsIgnoreCase(localIP))
        {
          flag=true;
          break;
        }
      }
      return flag;
    }
      
    /**
     * Compares IPs with case, returning the first server whose IP matches exactly, or null when
     * none does.
     */
    private MRCPServer getPreferredServer(String preferred) {
        for (Object server : serverArray) {
            MRCPServer mrcpServer = (MRCPServer) server;
            if (preferred.equals(mrcpServer.getIP())) {
                return mrcpServer;
            }
        }
        return null;
    } //end of getPreferredServer(String preferred)

    /**
     * Wraps past the end: with 3 servers, index 2 gives 0 and index 0 gives 1.
     */
    private int evaluateNextServerIndex(int currentServerIndex) {
        int newIndex = currentServerIndex + 1;
        if(newIndex >= serverArray.size())
            newIndex = 0;
        return newIndex;
    } //end of evaluateNextServerIndex(int currentServerIndex)

    /**
     * Subtracts 1 per server IP in MRCPServerStats, undoing the 1 that addServerCounter added for
     * each server.
     */
    private void clearServerCounters(){

        MRCPServerStats stats = MRCPServerStats.getInstance();
        
        Iterator serverIter = serverArray.iterator();
        while(serverIter.hasNext()){
            MRCPServer server = null;
            server = (MRCPServer)serverIter.next();

            if (log.isEnabled(LogLevels.DEBUG))
                log.debug("ASRProviderManger clearing server "+server);

            stats.removeServer(server.getIP(), 1);
        }
        
    }//end of clearServerCounters()
    
    /**
     * Server counters are cleared by walking serverArray before the base destroy runs; the group
     * list, the mappings and the semaphore reference are reset next.
     */
    protected void destroy() {
		clearServerCounters();
		groupList.clear();
        groupServerMap.clear();
        mrcpVendorPortsAsync = null;	
        super.destroy();
	}//end of destroy()
    
    protected void notifyServerReachable(MRCPServer srv, int oldState){
        if (log.isEnabled(LogLevels.XDEBUG5))
            log.debug("ASRProvMgr:notifyServerReachable");
        
        super.notifyServerReachable(srv, oldState);

        // SERVER UP is logged only when an earlier unreachable notice raised the flag, so one UP
        // follows each DOWN; the flag is cleared after the base class has been notified.
        if (true == srv.isAlarmRaised()) {
            log.log("SUBSYSTEM_MRCP_ASR_START_MONITOR_FAILED", new Object[] {getMRCPProviderName(),srv.getIP()+" SERVER UP"});
            srv.setAlarmRaised(false);
        }
		           
    }//end of notifyServerReachable
    
    protected void notifyServerUnreachable(MRCPServer srv, int oldState){
        if (log.isEnabled(LogLevels.XDEBUG5))
            log.debug("ASRProvMgr:notifyServerUnReachable");
        
        // Server is not accepting requests
        // Raise an alarm
        log.log("SUBSYSTEM_MRCP_ASR_START_MONITOR_FAILED", new Object[] {getMRCPProviderName(), srv.getIP()+" SERVER DOWN"});
        // Setting the flag makes the next reachable notice log the matching SERVER UP message; a
        // DOWN message is logged on every unreachable notice.
        srv.setAlarmRaised(true);

        super.notifyServerUnreachable(srv, oldState);
		        		
    }//end of notifyServerUnreachable(MRCPServer srv, int oldState)
    


} //end of class ASRProviderManager
