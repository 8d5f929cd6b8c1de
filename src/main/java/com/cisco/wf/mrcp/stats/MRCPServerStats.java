/*
 * Tracks session statistics per MRCP server in two name-keyed maps of CounterStats, one for TTS
 * and one for ASR, each guarded by its own lock object. Servers are registered with addServer and
 * dropped with removeServer. Setup success, setup failure and teardown calls update the matching
 * server's counters, and calls naming an unregistered server are ignored. The locks cover only map
 * access, while counter updates rely on Counter's own locking. Report methods build CLI text for
 * one server or for all servers with totals, and the clear methods reset the aggregate counters.
 */
package com.cisco.wf.mrcp.stats;

import com.cisco.log.DebugLevel;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.mrcp.Constants;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * This class represents the Statistics (Session count) for different ASR and TTS servers
 * The statistics are currently limited to 
 *   - Concurrent sessions
 *   - Aggregated success sessions
 *   - Aggregated failed sessions (due to Error in allocation)  
 *  
 */
public class MRCPServerStats
{
    private Map<String, CounterStats> ttsServerMap;
    private Map<String, CounterStats> asrServerMap;
    /**
     * Single shared instance, created lazily by the synchronized getInstance.
     */
    private static MRCPServerStats theInstance = null;
    private Object _lock_asr;
    private Object _lock_tts;
    private MRCPServerStats()
    {
     	ttsServerMap = new HashMap<String, CounterStats>(15);
    	asrServerMap = new HashMap<String, CounterStats>(15);
    	_lock_asr = new Object();
        _lock_tts = new Object(); 
    }
    
    public static synchronized MRCPServerStats getInstance()
    {
        if (theInstance == null)
        {
            theInstance = new MRCPServerStats();
        }
        return theInstance;
    }
    
    // serverType / ssType: 2 means TTS, anything else ASR
    public void addServer(String server, int serverType)
    {
        trace("MRCPServerStats : Adding Server:"+server, LogLevels.DEBUG, serverType);
        // Any type other than Constants.TTS goes to the ASR map. put replaces an existing entry,
        // so adding a server that is already known restarts its counters at zero.
        if (Constants.TTS == serverType)
        {
            synchronized (_lock_tts)
            {
                ttsServerMap.put(server, new CounterStats());
            }
        }
        else
        {
            synchronized (_lock_asr)
            {
                asrServerMap.put(server, new CounterStats());
            }
        }
    }
    
    public void removeServer(String server, int ssType)
    {
        trace("MRCPServerStats : Removing Server:" + server,
                LogLevels.DEBUG, ssType);
        
        if (Constants.TTS == ssType)
        {
            synchronized (_lock_tts)
            {
                ttsServerMap.remove(server);
            }
        }
        else
        {
            synchronized (_lock_asr)
            {
                asrServerMap.remove(server);
            }
        }
    }
    
    public void sessionSetupSuccessStats(String server, int ssType)
    {
        Map<String, CounterStats> map = 
            (Constants.TTS == ssType ? ttsServerMap : asrServerMap);
        CounterStats cnt;
        // The lock matching the chosen map guards only the lookup; the counters are then updated
        // outside it, because each Counter synchronizes itself.
        synchronized (Constants.TTS == ssType ? _lock_tts : _lock_asr)
        {
            cnt = map.get(server);
        }
        // A null result means the server was never added or was already removed, so the setup is
        // not counted. A success raises both the concurrent count and the aggregate success count.
        if (null != cnt)
        {
            cnt.incConcurrentCounter();
            cnt.incAggSuccessCounter();
        }
    }
    
    public void sessionSetupFailureStats(String server, int ssType)
    {
        Map<String, CounterStats> map = 
            (Constants.TTS == ssType ? ttsServerMap : asrServerMap);
        CounterStats cnt;
        synchronized (Constants.TTS == ssType ? _lock_tts : _lock_asr)
        {
            cnt = map.get(server);
        }
        if (null != cnt)
        {
            // Only the aggregate failure count rises. Concurrent is untouched, so a failed setup
            // must not be followed by sessionTeardownStats.
            cnt.incAggFailureCounter();
        }
    }

    public void sessionTeardownStats(String server, int ssType)
    {
        Map<String, CounterStats> map = 
            (Constants.TTS == ssType ? ttsServerMap : asrServerMap);
        CounterStats cnt;
        synchronized (Constants.TTS == ssType ? _lock_tts : _lock_asr)
        {
            cnt = map.get(server);
        }
        if (null != cnt)
        {
            // Lowers only the concurrent count. It should pair with an earlier
            // sessionSetupSuccessStats call for the same server and type, otherwise the count can
            // drop below zero.
            cnt.decConcurrentCounter();
        }
    }

    /**
     * Works like formatCounter in CounterStats: one space per digit. For example, a total of 105
     * gives three spaces of padding on the totals line.
     */
    public String getConformatSpace(int totalConcurrent) {
        int concSpaceLen = String.valueOf(totalConcurrent).length();
        return String.format("%" + concSpaceLen + "s", "");
    }
    public String getSuccessformatSpace(int totalAggSuccess) {
        int successSpaceLen = String.valueOf(totalAggSuccess).length();
        return String.format("%" + successSpaceLen + "s", "");
    }
    public String getFailureformatSpace(int totalAggFailure) {
        int failureSpaceLen = String.valueOf(totalAggFailure).length();
        return String.format("%" + failureSpaceLen + "s", "");
    }

    public String getTotalASRSessionsCount()
    {
        // The lock is held for the whole report, so addServer and removeServer cannot change the
        // ASR map while prepareStatsString iterates it.
        synchronized (_lock_asr)
        {
            return prepareStatsString(asrServerMap);
        }
    }

    public String getASRSessionCount(String server)
    {
        StringBuilder cliData = new StringBuilder();
        // "ALL" in any letter case selects the totals report, so a server registered under that
        // name cannot be queried on its own.
        if ("ALL".equalsIgnoreCase(server))
        {
            cliData.append(getTotalASRSessionsCount());
        }
        else
        {
            CounterStats cnt;
            synchronized (_lock_asr)
            {
                cnt = asrServerMap.get(server);
            }
            if (null != cnt)
            {
                cliData.append(server).append(" :").append(cnt.toString());
            }
            else
            {
                cliData.append(server).append(" is not a known ASR server");
            }
        }
        trace(cliData.toString(), LogLevels.XDEBUG, Constants.ASR);
        return cliData.toString();
    }
    
    public String getTotalTTSSessionsCount()
    {
        synchronized (_lock_tts)
        {
            return prepareStatsString(ttsServerMap);
        }
    }
    
    private String prepareStatsString(Map<String, CounterStats> serverStatsMap)
    {
        StringBuilder cliData = new StringBuilder();
        int totalConcurrent = 0;
        int totalAggSuccess = 0;
        int totalAggFailure = 0;

        // HashMap iteration gives the server lines in no fixed order. Each server line ends with a
        // newline, and the final totals line has none. For example, servers with 3 and 4
        // concurrent sessions produce "Concurrent = 7" followed by one space.
        for (Map.Entry<String, CounterStats>  entry : serverStatsMap.entrySet()) {
            String svr = entry.getKey();
            CounterStats stats = entry.getValue();
            if (stats != null)
            {
                totalConcurrent += stats.getConcurrentCounter();
                totalAggSuccess += stats.getAggSuccessCounter();
                totalAggFailure += stats.getAggFailureCounter();
                cliData.append(svr).append(" :").append(stats.toString())
                .append("\n");
            }
        }
        // Totals are summed from the same counter reads used for the per-server lines, so each
        // total matches the lines printed above it.
        cliData.append("       Total : Concurrent = ").append(totalConcurrent)
                .append(getConformatSpace(totalConcurrent)).append(", Aggregate [Success = ")
                .append(totalAggSuccess).append(getSuccessformatSpace(totalAggSuccess))
                .append(", Failure = ").append(totalAggFailure)
                .append(']');

        return cliData.toString();
    }

    public String getTTSSessionCount(String server)
    {
        StringBuilder cliData = new StringBuilder();
        // Same handling as getASRSessionCount, but against the TTS map and its lock.
        if ("ALL".equalsIgnoreCase(server))
        {
            cliData.append(getTotalTTSSessionsCount());
        }
        else
        {
            CounterStats cnt;
            synchronized (_lock_tts)
            {
                cnt = ttsServerMap.get(server);
            }
            if (null != cnt)
            {
                cliData.append(server).append(" :").append(cnt.toString());
            }
            else
            {
                cliData.append(server).append(" is not a known TTS server");
            }
        }
        trace(cliData.toString(), LogLevels.XDEBUG, Constants.TTS);
        return cliData.toString();
    }

    public String clearTTSCounters()
    {
        // The TTS lock is held while every entry is reset, so no server can be added or removed
        // mid-iteration.
        synchronized (_lock_tts)
        {
            return clearCounters(ttsServerMap.values(), Constants.TTS);
        }
    }

    public String clearASRCounters()
    {
        synchronized (_lock_asr)
        {
            return clearCounters(asrServerMap.values(), Constants.ASR);
        }

    }

    /**
     * Returns the CounterStats object held in the map itself, not a copy, or null for a server
     * that is not registered.
     */
    public CounterStats getASRStats(String server)
    {
        return asrServerMap.get(server);
    }
    
    public CounterStats getTTSStats(String server)
    {
        return ttsServerMap.get(server);
    }

    /**
     * CounterStats.reset clears only aggregate success and failure, so concurrent counts survive.
     * The returned confirmation text is also traced to the log of the matching type.
     */
    private String clearCounters(Collection<CounterStats> stats, int ssType)
    {
        for (CounterStats counter : stats)
        {
            counter.reset();
        }
        String ssTypeInStr = (ssType == Constants.TTS ? "TTS" : "ASR");
        String str = ssTypeInStr + " statistics are reset successfully";
        trace(str, LogLevels.XDEBUG, ssType);
        return str;
    }
    
    private void trace(String message, DebugLevel traceLevel, int ssType)
    {
        // The log name is chosen by type the same way as elsewhere: Constants.TTS selects the TTS
        // log, and anything else selects the ASR log.
        String logType = (ssType == Constants.TTS ? "SS_MRCP_TTS"
                : "SS_MRCP_ASR");
        Log log = Log.getLog(logType);
        if (log.isEnabled(traceLevel))
        {
            log.debug("MRCPServerStats: " + message);  
        }
    }
    
}
