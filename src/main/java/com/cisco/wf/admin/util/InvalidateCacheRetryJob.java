package com.cisco.wf.admin.util;

import com.cisco.cache.invalidate.InvalidateCacheBean;
import com.cisco.cache.invalidate.InvalidateCacheBean.Config;
import com.cisco.cache.invalidate.InvalidateCacheBean.ConfigType;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.uccx.rest.client.RestClientException;
import com.cisco.uccx.rest.client.UccxWebservicesRestClient;
import com.cisco.uccx.rest.client.UccxWebservicesRestClient.NodeType;
import com.cisco.wf.admin.AppAdminLog;
import com.google.common.collect.SetMultimap;

import java.util.HashSet;
import java.util.Set;

/**
 * Retry job to invalidate config service resource cache on the current and other nodes.
 */
public class InvalidateCacheRetryJob implements Runnable {

    private SetMultimap<ConfigType, String> currentNodeConfigRetryMap;
    private SetMultimap<ConfigType, String> otherNodeConfigRetryMap;
    private Log log;

    /**
     * Pass the maps from the configId and type failed to be invalidated in earlier attempt
     *
     * @param currentNodeConfigRetryMap current node maps which failed to be invalidated.
     * @param otherNodeConfigRetryMap   other nodes map which failed to be invalidated.
     */
    public InvalidateCacheRetryJob(SetMultimap<ConfigType, String> currentNodeConfigRetryMap, SetMultimap<ConfigType, String> otherNodeConfigRetryMap) {
        this.currentNodeConfigRetryMap = currentNodeConfigRetryMap;
        this.otherNodeConfigRetryMap = otherNodeConfigRetryMap;
        log = AppAdminLog.getLog();
    }

    @Override
    public void run() {
        log.debug(new StringBuilder("Execution of InvalidateCacheRetryJob started. ")
                .append("currentNodeConfigRetryMap: ").append(currentNodeConfigRetryMap)
                .append(" otherNodeConfigRetryMap: ").append(otherNodeConfigRetryMap)
                .toString());
        UccxWebservicesRestClient uccxWebservicesRestClient = null;
        try {
            uccxWebservicesRestClient = new UccxWebservicesRestClient();
        } catch (RestClientException e) {
            log.debug(LogLevels.ERROR, new StringBuilder("Exception occurred while initializing UccxWebservicesRestClient ")
                    .append("for retrying invalidate chat config resource cache").toString(), e);
        }
        if (null != uccxWebservicesRestClient) {
            invalidateCacheIfRetryMapNonEmpty(UccxWebservicesRestClient.NodeType.CURRENT, currentNodeConfigRetryMap, uccxWebservicesRestClient);
            invalidateCacheIfRetryMapNonEmpty(UccxWebservicesRestClient.NodeType.OTHER, otherNodeConfigRetryMap, uccxWebservicesRestClient);
        }
        // cancel the scheduled retry job if both the maps for current and other node are empty.
        if (currentNodeConfigRetryMap.isEmpty() && otherNodeConfigRetryMap.isEmpty()) {
            ChatCacheInvalidator.INSTANCE.cancelInvalidateCacheRetryJob();
            log.debug("InvalidateCacheRetryJob schedule cancelled as config lists to be invalidated are empty");
        }
    }

    /**
     * Retry a request for invalidating chat config service resource cache for the specified node type if there are
     * Chat config Ids which could not be invalidated in the previous attempt.
     *
     * @param nodeType              Type of node,
     *                              {@link NodeType#CURRENT} for current node
     *                              {@link NodeType#OTHER} for other node
     * @param configRetryMap        nodeConfigRetryMap for the specified nodeType
     * @param uccxWebservicesRestClient RestClient to invoke the request
     */
    private void invalidateCacheIfRetryMapNonEmpty(NodeType nodeType, SetMultimap<ConfigType, String> configRetryMap,
                                                   UccxWebservicesRestClient uccxWebservicesRestClient) {
        if (!configRetryMap.isEmpty()) {
            // invoke REST API request to invalidate chat config cache for the configIds and configTypes in nodeConfigRetryMap on the specified node
            try {
                log.debug(new StringBuilder("Invoking request to invalidate cache. nodeType: ")
                        .append(nodeType).append(" configRetryMap: ").append(configRetryMap)
                        .toString());
                uccxWebservicesRestClient.invalidateChatConfigCacheOnNode(nodeType,
                        constructInvalidateCacheBeanFromMap(configRetryMap));
                configRetryMap.clear();
                log.debug(new StringBuilder("Successfully invoked request to invalidate cache. nodeType: ")
                        .append(nodeType).append(" configRetryMap: ").append(configRetryMap)
                        .toString());
            } catch (RestClientException e) {
                log.debug(LogLevels.ERROR, new StringBuilder("Exception occurred during retry for invalidating chat config resource cache. ")
                        .append("nodeType: ").append(nodeType).append(" configRetryMap: ").append(configRetryMap)
                        .toString(), e);
            }
        }
    }

    /**
     * Construct InvalidateCacheBean from the specified configRetryMap
     *
     * @param configRetryMap Map of type and List of config Ids for which invalidation has to be done
     * @return InvalidateCacheBean constructed from configRetryMap
     */
    private InvalidateCacheBean constructInvalidateCacheBeanFromMap(SetMultimap<ConfigType, String> configRetryMap) {
        InvalidateCacheBean invalidateCacheBean = new InvalidateCacheBean();
        Set<Config> configs = new HashSet<>(2);
        for (ConfigType configType : ConfigType.values()) {
            if (configRetryMap.containsKey(configType)) {
                Config config = new Config();
                config.setType(configType.name());
                config.setId(configRetryMap.get(configType));
                configs.add(config);
            }
        }
        invalidateCacheBean.setConfig(configs);
        return invalidateCacheBean;
    }
}
