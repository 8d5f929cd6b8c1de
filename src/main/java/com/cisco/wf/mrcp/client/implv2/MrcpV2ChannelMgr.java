/*
 * Pools multiplexed MRCPv2 channels so that many sessions to the same server share a channel, with
 * a cap on sessions per channel that depends on client type. getInstance hands out the one
 * manager, which is built when the class loads. getChannel looks up a channel with room under a
 * "host:port" key and the service type, creates and records one if none fits, then registers the
 * session's callback on it. closeChannel drops a channel from that lookup, and both paths
 * synchronize on the manager instance. A single executor pool is built with the manager and shared
 * through getExecutor.
 */
package com.cisco.wf.mrcp.client.implv2;

import com.cisco.log.Log;
import com.cisco.util.MRCPClientLog;
import com.cisco.wf.mrcp.MRCPExecutorPool;
import com.cisco.wf.mrcp.client.IMrcpChannel;
import com.cisco.wf.mrcp.client.MrcpApplicationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MrcpV2ChannelMgr {

    private static final int MAX_ASR_PER_CHANNEL = 10;
    private static final int MAX_TTS_PER_CHANNEL = 25;
    private static final String SEPARATOR = ":";
    /**
     * Eager static creation means the 600-thread executor pool is built as soon as the class is
     * initialised.
     */
    private static MrcpV2ChannelMgr soleInstance = new MrcpV2ChannelMgr();
    /**
     * Client type to the most sessions one channel may carry: type 1 gets MAX_ASR_PER_CHANNEL and
     * type 2 gets MAX_TTS_PER_CHANNEL. getFromMap unboxes from here, so it relies on only types 1
     * and 2 reaching it.
     */
    private Map<Integer, Integer> connPerChannelMap = new HashMap<Integer, Integer>();
    /**
     * Client type, then "host:port" key, to the channels opened to that address; a key holds
     * several channels once the earlier ones reach their cap.
     */
    private Map<Integer , Map<String, List<MrcpV2MuxChannel>>> connectionMap
        = new HashMap<Integer , Map<String, List<MrcpV2MuxChannel>>>();
    private final static int THREAD_POOL_SIZE = 600;

    private MRCPExecutorPool executorPool;
    private static final String MUX_CHANNEL_MGR = "MRCPMuxChannelMgr";

    private MrcpV2ChannelMgr() {
        this.connPerChannelMap.put(1, MAX_ASR_PER_CHANNEL);
        this.connPerChannelMap.put(2, MAX_TTS_PER_CHANNEL);
        this.connectionMap.put(1,
            new HashMap<String, List<MrcpV2MuxChannel>>());
        this.connectionMap.put(2,
            new HashMap<String, List<MrcpV2MuxChannel>>());
        this.executorPool = new MrcpV2ExecutorPoolImpl(MUX_CHANNEL_MGR, "MIVR", "SS_MRCP_TTS",
            THREAD_POOL_SIZE);
    }

    public static MrcpV2ChannelMgr getInstance() {
        return soleInstance;
    }

    public IMrcpChannel getChannel(String host, int port, MrcpV2Session sess,
            MrcpV2EventHandler eventHandler, MrcpApplicationContext appCtx, long callbackId,
            MRCPClientLog log, com.cisco.log.Log globalLog)
        throws IOException {

        log.debug(com.cisco.log.Log.XDEBUG, "Entering MrcpV2ChannelMgr::getChannel");
        // A null context yields null, but an unknown service type never does, because
        // checkClientType throws a RuntimeException instead.
        if (appCtx == null || !this.checkClientType(appCtx.getServiceType())) {
            return null;
        }

        String key = host + SEPARATOR + port;

        // Lookup, creation, insertion and callback registration run under one lock, so two callers
        // cannot both find no channel and each open a separate one for the same key and type.
        synchronized (this) {
            MrcpV2MuxChannel channel = this.getFromMap(key, appCtx.getServiceType());

            if (null == channel) {
                log.debug(com.cisco.log.Log.XDEBUG2,
                    "MrcpV2ChannelMgr::createMultiplexChannel, creating new channel for : "
                            + appCtx.getServiceType());
                channel = new MrcpV2MuxChannel(host, port, appCtx, log, globalLog, callbackId);
                this.addToMap(key, appCtx.getServiceType(), channel, globalLog);
            }
            channel.registerCallback(sess, eventHandler, log);

            return channel;
        }
    }

    /**
     * Only the lookup maps change here; nothing is called on the channel itself, and an unknown
     * clientType finds no map and returns quietly.
     */
    public void closeChannel(String host, int port,
                             int clientType,
                             MrcpV2MuxChannel channel) {
        String key = host + SEPARATOR + port;
        this.removeFromMap(key, clientType, channel);

    }

    public MRCPExecutorPool getExecutor() {
        return this.executorPool;
    }

    private synchronized void addToMap(String key, int clientType, MrcpV2MuxChannel channel,
            com.cisco.log.Log log) {
        log.debug(com.cisco.log.Log.XDEBUG5, "MrcpV2ChannelMgr::addToMap - adding key: "
                + key + "to Client map : " + clientType);
        Map<String, List<MrcpV2MuxChannel>> connMap = this.connectionMap.get(clientType);
        List<MrcpV2MuxChannel> channelList = connMap.get(key);
        if (channelList == null) {
            channelList = new ArrayList<MrcpV2MuxChannel>();
        }
        channelList.add(channel);
        // The put is needed when the list was just created; for an existing list it stores the
        // same object again.
        connMap.put(key, channelList);

    }

    private synchronized void removeFromMap(String key, int clientType,
            MrcpV2MuxChannel channel) {

        Map<String, List<MrcpV2MuxChannel>> connMap = this.connectionMap.get(clientType);
        if (connMap == null) {
            return;
        }
        List<MrcpV2MuxChannel> mrcpV2MuxChannelList = connMap.get(key);
        if (mrcpV2MuxChannelList != null) {
            // List.remove drops the first element equal to channel; once the list is empty the key
            // is removed, so the next getChannel for that address and type creates a new channel.
            mrcpV2MuxChannelList.remove(channel);

            if (mrcpV2MuxChannelList.size() == 0) {
                connMap.remove(key);
            }
        }
    }

    /**
     * Assumes that a single channel can have either ASRs or TTSs.
     * @param key the ip:port
     * @param clientType ASR or TTS.
     * @return a channel
     */
    private synchronized MrcpV2MuxChannel getFromMap(String key, int clientType) {
        Map<String, List<MrcpV2MuxChannel>> connMap = this.connectionMap.get(clientType);
        List<MrcpV2MuxChannel> channels = connMap.get(key);
        if (null == channels) {
            return null;
        }

        MrcpV2MuxChannel retChannel = null;
        int maxAllowed = this.connPerChannelMap.get(clientType);
        // Returns the first channel under the cap. For example, with type 2's limit of 25 and
        // channels carrying 25 and 12 clients, the first is skipped (25 is not below 25) and the
        // second is returned. If every channel is full, the null return makes getChannel open
        // another.
        for (MrcpV2MuxChannel channel : channels) {
            if (channel.getClientCount() < maxAllowed) {
                retChannel = channel;
                break;
            }
        }

        return retChannel;
    }

    /**
     * Returns true or throws; it never returns false.
     */
    private boolean checkClientType(int clientType) {
        if (clientType != 1
            && clientType != 2) {

            throw new RuntimeException("Invalid client type for MRCP v2 : " + clientType);
        }
        return true;
    }
}
