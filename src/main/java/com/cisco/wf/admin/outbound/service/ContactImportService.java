/*
 * Runs contact import tasks on one shared thread pool whose size cap follows the cluster's network
 * deployment type. The single instance is built lazily by getInstance. Its constructor reads pool
 * limits from appadmin.properties, marks stale in-progress imports as aborted, and only then
 * builds the executor, so the limits are in place before the pool exists. Node added or removed
 * events re-read the deployment type and resize the cap.
 */
package com.cisco.wf.admin.outbound.service;

import com.cisco.cluster.NodeEvent;
import com.cisco.cluster.NodeIdChangedEvent;
import com.cisco.cluster.NodeListener;
import com.cisco.config.Config;
import com.cisco.log.Log;
import com.cisco.util.Properties;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.outbound.util.ContactImportTask;
import com.cisco.wf.admin.util.NetworkUtil;
import com.cisco.wf.admin.util.ScheduledImportResult;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ContactImportService implements NodeListener {
    private Log log;
    private String deployment = "WAN";
    private int minThreadsInPool = 0;
    private int maxThreadsInPoolLANDeployment = 10;
    private int maxThreadsInPoolWANDeployment = 3;
    private long maxThreadKeepAliveTimeout = 60;
    private static ContactImportService contactImportService;
    private int maxPoolThreadSize;
    private static ThreadPoolExecutor contactImportServiceExecutor;

    private ContactImportService() {
        log = AppAdminLog.getLog();
        readExecutorProperties();
        // Runs before the executor exists, so no task from this pool can be running yet when
        // in-progress records are marked aborted.
        cleanupStaleImportTasks();
        createExecutorService();
    }

    private void cleanupStaleImportTasks() {
        // Marks import tasks still recorded as in progress as aborted
        log.debug("cleanupStaleImportJobs: marking all import tasks that are in progress as failed");
        try {
            OutboundImportStatusService outboundImportStatusService = new OutboundImportStatusService();
            outboundImportStatusService.markInProgressTasksAborted(ScheduledImportResult.IMPORT_ABORTED_ERROR.getCode());
        } catch (Exception e) {
            log.debug("cleanupStaleImportJobs: Exception occured while marking all import tasks that are in progress as failed", e);

        }
    }

    private void createExecutorService() {
        deployment = NetworkUtil.getNetworkDeploymentType();
        // Any value other than LAN, compared without case, gets the WAN cap; with the defaults,
        // lan gives 10 and WAN or anything else gives 3.
        maxPoolThreadSize = deployment.equalsIgnoreCase("LAN") ? maxThreadsInPoolLANDeployment : maxThreadsInPoolWANDeployment;
        // With a SynchronousQueue no task waits: each goes to an idle thread or a new one up to
        // the cap, and one arriving while all are busy is rejected with
        // RejectedExecutionException. Threads idle past the keep-alive, in seconds, end down to
        // the core size; the name format has no counter, so all threads share one name.
        contactImportServiceExecutor = new ThreadPoolExecutor(minThreadsInPool, maxPoolThreadSize,
            maxThreadKeepAliveTimeout, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
            new ThreadFactoryBuilder().setNameFormat("contacts-import-service-thread")
            .setDaemon(true).build());
    }

    /**
     * Synchronized so that concurrent first calls build only one instance and run the stale-task
     * cleanup once.
     */
    public static synchronized ContactImportService getInstance() {
        if (contactImportService == null) {
            contactImportService = new ContactImportService();
        }
        return contactImportService;
    }

    public void submitTask(ContactImportTask contactImportTask) {
        try {
            log.debug(String.format("submitTask: %s deployment: %s maxPoolThreadSize: %d", contactImportTask,
                deployment, maxPoolThreadSize));
            contactImportServiceExecutor.submit(contactImportTask);
        } catch (RejectedExecutionException e) {
            log.debug("submitTask RejectedExecutionException: ", e);
            // Rethrow so the caller can handle the rejection.
            throw e;
        }
    }

    /**
     * deployment must be non-null. setMaximumPoolSize throws IllegalArgumentException if the new
     * cap is below the core size; when the cap is lowered, threads above it end when they next go
     * idle.
     */
    public void updateDeployment(String deployment) {
        this.deployment = deployment;
        // Update maximum thread pool size according to the new deployment setting.
        maxPoolThreadSize = deployment.equalsIgnoreCase("LAN") ? maxThreadsInPoolLANDeployment : maxThreadsInPoolWANDeployment;
        contactImportServiceExecutor.setMaximumPoolSize(maxPoolThreadSize);
    }

    private void readExecutorProperties() {
        // Fetch all the properties required for creating contactImportService executor
        try {
            Properties executorProps = Config.getProperties("appadmin.properties");
            // Integer.parseInt throws on a missing or bad value, which ends the block, so later
            // limits keep their defaults while earlier ones keep their parsed values; for example,
            // a bad LAN value leaves LAN at 10, WAN at 3 and keep-alive at 60.
            minThreadsInPool = Integer.parseInt(executorProps.getProperty("IMPORT_CONTACTS_MIN_THREADS_IN_POOL"));
            maxThreadsInPoolLANDeployment = Integer.parseInt(executorProps.getProperty("IMPORT_CONTACTS_MAX_THREADS_IN_POOL_LAN_DEPLOYMENT"));
            maxThreadsInPoolWANDeployment = Integer.parseInt(executorProps.getProperty("IMPORT_CONTACTS_MAX_THREADS_IN_POOL_WAN_DEPLOYMENT"));
            maxThreadKeepAliveTimeout = Long.parseLong(executorProps.getProperty("IMPORT_CONTACTS_MAX_THREAD_KEEPALIVE_TIMEOUT"));
        } catch (Exception e) {
            log.debug("Exception while reading appadmin properties", e);
        }

        log.debug(String.format("minThreadsInPool: %d maxThreadsInPoolLANDeployment: %d maxThreadsInPoolWANDeployment: %d maxThreadKeepAliveTimeout: %d",
            minThreadsInPool, maxThreadsInPoolLANDeployment, maxThreadsInPoolWANDeployment, maxThreadKeepAliveTimeout));
    }


    @Override
    public void nodeAdded(NodeEvent nodeEvent) {
        log.debug("Node is added to CCX cluster");
        // The deployment type is re-read on each node addition or removal, and the pool cap is
        // resized to match.
        updateDeployment(NetworkUtil.getNetworkDeploymentType());
    }
    @Override
    public void nodeRemoved(NodeEvent nodeEvent) {
        log.debug("Node is removed from cluster");
        updateDeployment(NetworkUtil.getNetworkDeploymentType());
    }
    @Override
    public void nodeJoining(NodeEvent event) {
    }
    @Override
    public void nodeLeaving(NodeEvent event) {
    }
    @Override
    public void nodeIdChanged(NodeIdChangedEvent event) {
    }
    @Override
    public void nodeConfigurationChanged(NodeEvent event) {
    }
}
