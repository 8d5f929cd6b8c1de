/*
 * Asks the current and the other node, through a REST client, to drop a cached chat config of a
 * given type and id, and retries what failed. Each failed type and id pair is recorded in a
 * per-node multimap, and any failure cancels the previous retry task and schedules a new
 * InvalidateCacheRetryJob holding both maps on a single daemon thread. The single instance is
 * built in a static initializer, so a missing properties file surfaces as
 * ExceptionInInitializerError on first use of the class. Scheduling and cancelling share the
 * instance's monitor, so at most one retry task is held in retryFuture.
 */
package com.cisco.wf.admin.util;

import com.cisco.cache.invalidate.InvalidateCacheBean;
import com.cisco.cache.invalidate.InvalidateCacheBean.ConfigType;
import com.cisco.config.Config;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.uccx.rest.client.RestClientException;
import com.cisco.uccx.rest.client.UccxWebservicesRestClient;
import com.cisco.uccx.rest.client.UccxWebservicesRestClient.NodeType;
import com.cisco.util.Properties;
import com.cisco.wf.admin.AppAdminLog;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class ChatCacheInvalidator {
    private static final String APPADMIN_PROPERTIES = "appadmin.properties";
    public static final ChatCacheInvalidator INSTANCE;

    private Log log = AppAdminLog.getLog();

    private ScheduledExecutorService cacheInvalidateRetryExecutor;

    /**
     * Set semantics per config type mean a pair that fails several times is stored once.
     */
    private SetMultimap<ConfigType, String> currentNodeConfigRetryMap;
    private SetMultimap<ConfigType, String> otherNodeConfigRetryMap;

    static {
        try {
            INSTANCE = new ChatCacheInvalidator();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }
    private static final String INITIAL_RETRY_DELAY_SECONDS_KEY = "INITIAL_RETRY_DELAY_SECONDS";
    private static final String PERIODIC_RETRY_DELAY_SECONDS_KEY = "PERIODIC_RETRY_DELAY_SECONDS";

    private ScheduledFuture<?> retryFuture; // Future for scheduled task
                                            // running on cacheInvalidateRetryExecutor,
                                            // set in
                                            // invalidateChatConfigCache()

    private Properties appAdminProps;

    private ChatCacheInvalidator() throws ConfigNotFoundException {
        appAdminProps = Config.getProperties(APPADMIN_PROPERTIES);

        // Wrapped as synchronized since callers add to these maps while the same maps are handed
        // to the retry job.
        currentNodeConfigRetryMap = Multimaps
                .synchronizedSetMultimap(HashMultimap.<ConfigType, String> create());
        otherNodeConfigRetryMap = Multimaps
                .synchronizedSetMultimap(HashMultimap.<ConfigType, String> create());

        // One thread runs every retry task, and as a daemon it does not keep the JVM alive.
        cacheInvalidateRetryExecutor = Executors.newSingleThreadScheduledExecutor(
                daemonThreadFactoryWithName("InvalidateChatConfigCacheRetry"));
    }

    /**
     * Create a daemon thread with given task and name
     */
    public static Thread daemonThreadForTaskWithName(Runnable task, String name) {
        Thread t = new Thread(task, name);
        t.setDaemon(true);
        return t;
    }

    /**
     * Create a daemon thread factory with given name
     */
    public static ThreadFactory daemonThreadFactoryWithName(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return daemonThreadForTaskWithName(r, name);
            }
        };
    }

    /**
     * A null id returns before any request. Success adds nothing to the maps; a failure on either
     * node reschedules the retry job.
     */
    public void invalidateChatConfigCache(ConfigType configType, String id) {
        if (null == id) {
            return;
        }

        boolean result = invalidateChatConfigCacheOnBothNodes(configType, id);

        if (!result) {
            synchronized (this) {
            cancelInvalidateCacheRetryJob();
            // Delays are read from appadmin.properties on every failure; a missing or non-numeric
            // value makes parseInt throw NumberFormatException after the old job is already
            // cancelled. Example: 10 and 60 start the job 10 seconds from now and then 60 seconds
            // after each run ends, as scheduleWithFixedDelay measures from completion.
            int initialRetryDelaySeconds = Integer
                    .parseInt(appAdminProps.getProperty(INITIAL_RETRY_DELAY_SECONDS_KEY));
            int periodiclRetryDelaySeconds = Integer
                    .parseInt(appAdminProps.getProperty(PERIODIC_RETRY_DELAY_SECONDS_KEY));
            retryFuture = cacheInvalidateRetryExecutor.scheduleWithFixedDelay(new InvalidateCacheRetryJob(
                    currentNodeConfigRetryMap, otherNodeConfigRetryMap), initialRetryDelaySeconds,
                    periodiclRetryDelaySeconds, TimeUnit.SECONDS);

            log.debug(new StringBuilder().append("Scheduled job to invalidate cache with initial delay ")
                    .append(initialRetryDelaySeconds).append(" seconds and periodic delay ")
                    .append(periodiclRetryDelaySeconds).append(" seconds.").append(" configType: ")
                    .append(configType).append(" id: ").append(id)
                    .append(" currentNodeConfigRetryMap: ").append(currentNodeConfigRetryMap)
                    .append(" otherNodeConfigRetryMap: ").append(otherNodeConfigRetryMap)
                    .toString());
            }

        }
    }

    private boolean invalidateChatConfigCacheOnBothNodes(ConfigType configType, String id) {
        boolean result = false;
        UccxWebservicesRestClient uccxWebservicesRestClient = null;
        try {
            uccxWebservicesRestClient = new UccxWebservicesRestClient();
        } catch (RestClientException e) {
            // can't create rest client, add config type and id in both retry
            // maps and return false;
            currentNodeConfigRetryMap.put(configType, id);
            otherNodeConfigRetryMap.put(configType, id);

            log.debug(LogLevels.ERROR,
                    new StringBuilder()
                            .append("Exception occurred while initializing UccxWebservicesRestClient ")
                            .append("for invalidating chat config resource cache.  configType: ")
                            .append(configType).append(" id: ").append(id).toString(),
                    e);

        }
        if (null != uccxWebservicesRestClient) {
            // Both calls are separate statements, so the other node is still tried when the
            // current node fails; each failing node records the pair in its own map.
            boolean invalidateCacheCurrentNodeResult = invalidateChatConfigCacheOnNode(uccxWebservicesRestClient,
                    NodeType.CURRENT, currentNodeConfigRetryMap, configType, id);
            boolean invalidateCacheOtherNodeResult = invalidateChatConfigCacheOnNode(uccxWebservicesRestClient,
                    NodeType.OTHER, otherNodeConfigRetryMap, configType, id);
            result = invalidateCacheCurrentNodeResult && invalidateCacheOtherNodeResult;
        }
        return result;
    }

    private boolean invalidateChatConfigCacheOnNode(UccxWebservicesRestClient uccxWebservicesRestClient,
            NodeType nodeType, SetMultimap<ConfigType, String> retryConfig, ConfigType configType, String id) {
        // Only RestClientException is turned into a false result with a retry entry; other
        // exceptions reach the caller.
        boolean result = false;
        try {
            log.debug(new StringBuilder().append("Invoking request to invalidate cache. nodeType: ")
                    .append(nodeType).append(" configType: ").append(configType).append(" id: ").append(id)
                    .toString());
            uccxWebservicesRestClient.invalidateChatConfigCacheOnNode(nodeType,
                    constructInvalidateCacheBean(configType, id));
            result = true;
        } catch (RestClientException e) {
            retryConfig.put(configType, id);

            log.debug(LogLevels.ERROR,
                    new StringBuilder()
                            .append("Exception occurred while invalidating chat config resource cache ")
                            .append("node. nodeType: ").append(nodeType).append(" configType: ")
                            .append(configType).append(" id: ").append(id).toString(),
                    e);

        }
        return result;
    }

    /**
     * Builds a bean with a single config entry whose type is the enum constant's name and whose id
     * set holds just this id.
     */
    private InvalidateCacheBean constructInvalidateCacheBean(ConfigType configType, String id) {
        InvalidateCacheBean invalidateCacheBean = new InvalidateCacheBean();

        Set<InvalidateCacheBean.Config> configs = new HashSet<InvalidateCacheBean.Config>(1);
        InvalidateCacheBean.Config config = new InvalidateCacheBean.Config();
        config.setType(configType.name());
        Set<String> ids = new HashSet<String>(1);
        ids.add(id);

        config.setId(ids);
        configs.add(config);

        invalidateCacheBean.setConfig(configs);
        return invalidateCacheBean;

    }

    /**
     * Package-private and synchronized on the same monitor as the block in
     * invalidateChatConfigCache, which calls it while holding that lock.
     */
    synchronized void cancelInvalidateCacheRetryJob() {
        if (null != retryFuture) {
            // Passing false lets a run already in progress finish instead of interrupting it;
            // clearing the field makes a repeat call do nothing.
            retryFuture.cancel(false);
            retryFuture = null;
            log.debug(new StringBuilder().append("Cancelled InvalidateCacheRetryJob. currentNodeConfigRetryMap: ")
                    .append(currentNodeConfigRetryMap).append(" otherNodeConfigRetryMap: ")
                    .append(otherNodeConfigRetryMap).toString());
        }
    }

}
