/*
 * Keeps one periodic SipRaiJob for each configured SIP RAI server, run on a single-thread executor
 * at that server's interval in seconds. At start it loads every SIPRaiConfig into the shared
 * SipRaiServerInfo server map, keyed by server name, and schedules a job for each. It then listens
 * for config create, modify, refresh and delete events to add, reschedule or cancel jobs. Futures
 * are tracked in a second map keyed by name, port and interval, so the bean stored for a server is
 * what later locates its job. The mutating methods are synchronized on the controller, so the
 * initial load and the listener callbacks run one at a time.
 */
package com.cisco.wf.subsystems.siprai.controller;

import com.cisco.config.Config;
import com.cisco.config.ConfigEvent;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigListener;
import com.cisco.crs.sip.SIPRaiConfig;
import com.cisco.jasmin.siprai.bean.SipRaiBean;
import com.cisco.jasmin.siprai.info.SipRaiServerInfo;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.callcontrol.Mnemonics;
import com.cisco.wf.subsystems.siprai.jobs.SipRaiJob;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class SipRaiController implements LogLevels, Mnemonics
{

    private Log ccLog = null;

    /**
     * Futures of scheduled jobs, keyed by createTaskName; a server whose interval is zero has no
     * entry here, which is why update and delete check for null.
     */
    private Map<String, ScheduledFuture<?>> scheduledFutureMaps = new ConcurrentHashMap<String, ScheduledFuture<?>>();

    /**
     * Created in startTheScheduler; it must exist before getAll runs because every job is
     * scheduled through it.
     */
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Constructing the controller starts it at once: the initial load and listener registration
     * happen here, and read errors during loading are logged inside getAll rather than thrown.
     */
    public SipRaiController(Log ccLog) throws ConfigException
    {

        this.ccLog = ccLog;

        this.startTheScheduler();
    }

    public void startTheScheduler() throws ConfigException
    {

        // One thread runs every job, so a slow job delays the runs of the others.
        this.scheduledExecutorService = Executors.newScheduledThreadPool(1);

        this.getAll();

        // The listener is added only after the initial load, so later events work on the servers
        // already in the map.
        SIPRaiConfig.addConfigListener(sipRAIConfigListener);
    }

    public void shutDownTheScheduler()
    {
        // Removing the listener first stops config events from scheduling onto the executor after
        // it has been shut down.
        SIPRaiConfig.removeConfigListener(sipRAIConfigListener);

        // Under the default ScheduledThreadPoolExecutor policy, periodic jobs do not run again
        // after shutdown.
        this.scheduledExecutorService.shutdown();
    }

    /***************************************************************************
     * get all SIP RAI information
     */
    private synchronized void getAll()
    {

        log("get All SIP RAI information!");

        try
        {
            // Each returned Config is treated as a SIPRaiConfig.
            Config[] configs = SIPRaiConfig.getAllSIPRaiConfigServers();

            for(Config config:configs)
            {
                SIPRaiConfig sipRaiConfig = (SIPRaiConfig)config;

                // Servers with a null or empty name are skipped, since the name is the key in the
                // server map.
                if(sipRaiConfig.getServerName() != null && !sipRaiConfig.getServerName().equals(""))
                {
                    SipRaiBean sipRaiBean = createSipRaiBean(sipRaiConfig);

                    // A later config with the same server name replaces the earlier bean.
                    SipRaiServerInfo.getSipRaiServers().put(sipRaiConfig.getServerName(), sipRaiBean);
                }

            }
        }
        catch(IOException e)
        {
            // On any of these read failures the error is logged and the method returns before
            // scheduleSipRaiJobs, so this load schedules no job; beans already put into the map
            // stay there.
            this.ccLog.log("CONFIG_EVENT_ERROR", new Object[] {
                e
                });

            return;
        }
        catch(ConfigException e)
        {
            this.ccLog.log("CONFIG_EVENT_ERROR", new Object[] {
                e
                });

            return;
        }
        catch(ClassNotFoundException e)
        {
            this.ccLog.log("CONFIG_EVENT_ERROR", new Object[] {
                e
                });

            return;
        }

        // Scheduling walks the whole shared server map, so it covers any entries already there as
        // well as those just loaded.
        this.scheduleSipRaiJobs();
    }

    /***************************************************************************
     * schedule all the job that has been saved in the SipRaiServers.
     */
    private synchronized void scheduleSipRaiJobs()
    {

        // Iterates the live entry set of the shared map; each bean gets its own job through
        // scheduleSipRaiJob, which skips zero intervals.
        Set<Map.Entry<String, SipRaiBean>> entrySet = SipRaiServerInfo.getSipRaiServers().entrySet();

        Iterator<Map.Entry<String, SipRaiBean>> iterator = entrySet.iterator();

        while(iterator.hasNext())
        {
            Map.Entry<String, SipRaiBean> entry = iterator.next();

            SipRaiBean sipRaiBean = entry.getValue();

            this.scheduleSipRaiJob(sipRaiBean);
        }

        this.log("All SIP RAI jobs are scheduled Successfully!");
    }

    /***************************************************************************
     * create and schedule a new SIP RAI job
     *
     * @param sipRaiConfig
     */
    private synchronized void create(SIPRaiConfig sipRaiConfig)
    {

        // Configs without a server name are ignored, matching the guard in getAll.
        if(sipRaiConfig.getServerName() == null || sipRaiConfig.getServerName().equals(""))
        {
            return;
        }

        this.log("Get newly created SIP RAI information:" + sipRaiConfig.getServerName());

        SipRaiBean newSipRaiBean = createSipRaiBean(sipRaiConfig);

        // The bean is stored before scheduling, so the server stays known to update and delete
        // even if its interval is zero or scheduling fails.
        SipRaiServerInfo.getSipRaiServers().put(sipRaiConfig.getServerName(), newSipRaiBean);

        this.log("Schedule the newly created SIP RAI!  :" + sipRaiConfig.getServerName());

        scheduleSipRaiJob(newSipRaiBean);
    }

    /***************************************************************************
     * schedule the sip RAI job
     *
     * @param sipRaiBean
     *            the sip rai bean
     */
    private synchronized void scheduleSipRaiJob(SipRaiBean sipRaiBean)
    {

        // If zero interval is provided by the user then no
        // need to schedule the job.
        if(sipRaiBean.getInterval() == 0)
        {
            this.log(sipRaiBean.getServerName() + " Job is not scheduled since interval is zero !");
            return;
        }
        else
        {
            try
            {
                // If the SipRaiJob constructor throws ConfigException, the error is logged and no
                // future is recorded for this server.
                SipRaiJob sipRaiScheduler = new SipRaiJob(sipRaiBean, this.ccLog);

                // The first run comes one interval after scheduling and then repeats at that fixed
                // rate; for example, interval 30 runs at 30 s, 60 s and 90 s. A run that overruns
                // its period delays the next run rather than overlapping it.
                ScheduledFuture<?> scheduledFuture = this.scheduledExecutorService.scheduleAtFixedRate(sipRaiScheduler,
                    sipRaiBean.getInterval(), sipRaiBean.getInterval(), TimeUnit.SECONDS);

                // The same key must be rebuilt later from the same bean to find this future, which
                // is why the server map keeps the bean that was scheduled.
                String taskName = createTaskName(sipRaiBean);

                scheduledFutureMaps.put(taskName, scheduledFuture);
            }
            catch(ConfigException e)
            {
                this.ccLog.log("CONFIG_EVENT_ERROR", new Object[] {
                    e
                    });

                return;
            }

        }

        this.log("SIP RAI job is scheduled Successfully!  :" + sipRaiBean.getServerName());
    }

    /***************************************************************************
     * update the SIP RAI server
     *
     * @param sipRaiConfig
     */
    private synchronized void update(SIPRaiConfig sipRaiConfig)
    {
        if(sipRaiConfig.getServerName() == null || sipRaiConfig.getServerName().equals(""))
        {
            return;
        }

        this.log("Get the updated SIP RAI information:" + sipRaiConfig.getServerName());

        // This may be null when the event names a server not loaded yet; isIdentical then returns
        // false and the server is scheduled as new.
        SipRaiBean oldSipRaiBean = SipRaiServerInfo.getSipRaiServers().get(sipRaiConfig.getServerName());

        SipRaiBean newSipRaiBean = createSipRaiBean(sipRaiConfig);

        // Only port and interval are compared, and if both match the running job and stored bean
        // are left alone. For example, an old 5060/30 against a new 5060/30 does nothing, while a
        // new 5070/30 reschedules.
        if(! isIdentical(newSipRaiBean, oldSipRaiBean))
        {
            if(oldSipRaiBean != null)
            {
                this.log("Unschedule the existing SIP RAI jobs :" + oldSipRaiBean.toString());

                // The key comes from the old bean, e.g. "srv1:5060:30", so the job scheduled under
                // the old port and interval is found even though the new values differ.
                String taskName = createTaskName(oldSipRaiBean);

                ScheduledFuture<?> scheduledFuture = scheduledFutureMaps.remove(taskName);

                // no job exists when the old interval was zero
                if(scheduledFuture != null)
                {
                    // cancel(false) lets a run already in progress finish but stops all further
                    // runs.
                    scheduledFuture.cancel(false);
                }
            }

            // Replacing the old bean means later updates and deletes rebuild the key from the new
            // values.
            SipRaiServerInfo.getSipRaiServers().put(newSipRaiBean.getServerName(), newSipRaiBean);

            this.log("Schedule the updated SIP RAI!  :" + newSipRaiBean.getServerName());

            scheduleSipRaiJob(newSipRaiBean);
        }
    }

    /***************************************************************************
     * delete the SIP RAI server
     *
     * @param serverName
     */
    private synchronized void delete(String serverName)
    {

        if(serverName == null || serverName.equals(""))
        {
            return;
        }

        this.log("Unschedule the deleted SIP RAI jobs:" + serverName);

        // Removing first means an unknown name returns with nothing to cancel.
        SipRaiBean sipRaiBean = SipRaiServerInfo.getSipRaiServers().remove(serverName);

        if(sipRaiBean == null)
        {
            return;
        }

        // Built from the stored bean, so it matches the key that was used when this server's job
        // was scheduled.
        String taskName = this.createTaskName(sipRaiBean);

        ScheduledFuture<?> scheduledFuture = scheduledFutureMaps.remove(taskName);

        // no job exists when the interval was zero
        if(scheduledFuture != null)
        {
            scheduledFuture.cancel(false);
        }
    }

    /***************************************************************************
     * create the key by serverName, port and interval
     *
     * @param sipRaiBean
     * @return the task name
     */
    private String createTaskName(SipRaiBean sipRaiBean)
    {
        // Joins name, port and interval with colons; for example, name "srv1", port 5060 and
        // interval 30 give "srv1:5060:30". A change to any of the three yields a different key.
        StringBuffer taskName = new StringBuffer();

        taskName.append(sipRaiBean.getServerName() + ":");

        taskName.append(sipRaiBean.getPort() + ":");

        taskName.append(sipRaiBean.getInterval());

        return taskName.toString();
    }

    /***************************************************************************
     * create SIP RAI bean
     */
    private SipRaiBean createSipRaiBean(SIPRaiConfig sipRaiConfig)
    {
        // Copies only name, port and interval from the config; this bean is what SipRaiJob is
        // built from and what the task key is derived from.
        SipRaiBean sipRaiBean = new SipRaiBean();

        sipRaiBean.setServerName(sipRaiConfig.getServerName());

        sipRaiBean.setPort(sipRaiConfig.getPort());

        sipRaiBean.setInterval(sipRaiConfig.getInterval());

        return sipRaiBean;
    }

    /***************************************************************************
     * check if the port and interval of two beans are same
     *
     * @param newSipRaiBean
     * @param existSipRaiBean
     * @return true if both beans exist and match
     */
    private boolean isIdentical(SipRaiBean newSipRaiBean, SipRaiBean existSipRaiBean)
    {
        // A missing bean on either side counts as different, which makes update schedule afresh.
        if(newSipRaiBean == null || existSipRaiBean == null)
        {
            return false;
        }

        // The server name is not compared because both beans are looked up under the same name.
        if(newSipRaiBean.getPort() == existSipRaiBean.getPort()
            && newSipRaiBean.getInterval() == existSipRaiBean.getInterval())
        {
            return true;
        }

        return false;
    }

    private void log(String msg)
    {
        // Debug messages are written only when XDEBUG3 is enabled on ccLog.
        if(this.ccLog.isEnabled(LogLevels.XDEBUG3))
        {
            this.ccLog.debug(LogLevels.XDEBUG3, msg);
        }
    }

    /***************************************************************************
     * config listener class for sip RAI config
     */
    ConfigListener sipRAIConfigListener = new ConfigListener()
    {

        // The listener is set in an instance field initializer, so it exists before the
        // constructor calls startTheScheduler. Its callbacks call the synchronized controller
        // methods and so share the controller's lock.
        @Override
        public void configCreated(ConfigEvent event)
        {
            SIPRaiConfig sipConfig = null;

            // get the port,
            // create scheduled job,
            // put into the map

            try
            {
                // getConfig can throw IOException, ConfigException or ClassNotFoundException; each
                // is logged together with the event, and the event is otherwise dropped.
                final Config sipConfigtemp = event.getConfig();

                if(sipConfigtemp != null)
                {
                    // Non-null configs of other types are ignored without a log line; only a null
                    // config gets the ignore message.
                    if(sipConfigtemp instanceof SIPRaiConfig)
                    {
                        sipConfig = (SIPRaiConfig)sipConfigtemp;

                        log("A SIP RAI Config is added, ServerName:" + sipConfig.getServerName() + " Interval:"
                            + sipConfig.getInterval() + " Port:" + sipConfig.getPort());

                        create(sipConfig);
                    }
                }
                else
                {
                    log("SIP RAI config listener received OUTBOUND config created event... ignoring");
                }
            }
            catch(IOException e)
            {
                ccLog.log("CONFIG_EVENT_ERROR", new Object[] {
                    event, e
                    });

                return;
            }
            catch(ConfigException e)
            {
                ccLog.log("CONFIG_EVENT_ERROR", new Object[] {
                    event, e
                    });

                return;
            }
            catch(ClassNotFoundException e)
            {
                ccLog.log("CONFIG_EVENT_ERROR", new Object[] {
                    event, e
                    });

                return;
            }
        }

        @Override
        public void configModified(ConfigEvent event)
        {
            SIPRaiConfig sipConfig = null;

            // find the old item from the map
            // get the old port, interval values
            // get the new values

            try
            {
                final Config sipConfigtemp = event.getConfig();

                if(sipConfigtemp != null)
                {
                    if(sipConfigtemp instanceof SIPRaiConfig)
                    {
                        sipConfig = (SIPRaiConfig)sipConfigtemp;

                        log("A SIP RAI Config is modified, ServerName:" + sipConfig.getServerName() + " Interval:"
                            + sipConfig.getInterval() + " Port:" + sipConfig.getPort());

                        // update also covers a modified server that is not yet in the map,
                        // scheduling it as new.
                        update(sipConfig);
                    }
                }
                else
                {
                    log("SIP RAI config listener received OUTBOUND config modified event... ignoring");
                }
            }
            catch(IOException e)
            {
                ccLog.log("CONFIG_EVENT_ERROR", new Object[] {
                    event, e
                    });

                return;
            }
            catch(ConfigException e)
            {
                ccLog.log("CONFIG_EVENT_ERROR", new Object[] {
                    event, e
                    });

                return;
            }
            catch(ClassNotFoundException e)
            {
                ccLog.log("CONFIG_EVENT_ERROR", new Object[] {
                    event, e
                    });

                return;
            }
        }

        @Override
        public void configRefreshAll(ConfigEvent event)
        {
            // A refresh-all event is only logged; no servers are reloaded or rescheduled.
            ccLog.debug("A SIP RAI Config Refresh All Event Received");
        }

        @Override
        public void configRefresh(ConfigEvent event)
        {
            SIPRaiConfig sipConfig = null;

            try
            {
                final Config sipConfigtemp = event.getConfig();

                if(sipConfigtemp != null)
                {
                    if(sipConfigtemp instanceof SIPRaiConfig)
                    {
                        sipConfig = (SIPRaiConfig)sipConfigtemp;

                        log("A SIP RAI Config is refreshed, ServerName:" + sipConfig.getServerName());

                        // A single refresh is handled like a modification, so the job is
                        // rescheduled only when port or interval changed.
                        update(sipConfig);
                    }
                }
                else if(ccLog.isEnabled(XDEBUG))
                {
                    ccLog.debug(XDEBUG3, "SIP RAI config listener received OUTBOUND config event... ignoring");
                }
            }
            catch(IOException e)
            {
                ccLog.log("CONFIG_EVENT_ERROR", new Object[] {
                    event, e
                    });

                return;
            }
            catch(ConfigException e)
            {
                ccLog.log("CONFIG_EVENT_ERROR", new Object[] {
                    event, e
                    });

                return;
            }
            catch(ClassNotFoundException e)
            {
                ccLog.log("CONFIG_EVENT_ERROR", new Object[] {
                    event, e
                    });

                return;
            }

        }

        @Override
        public void configDeleted(ConfigEvent event)
        {
            // Deleted events are filtered by the schema's config class in the header instead of by
            // getConfig; events for other config classes are ignored.
            if(SIPRaiConfig.class != event.getHeader().getSchema().getConfigClass())
            {
                log("SIP RAI config listener received OUTBOUND config event... ignoring");

                return;
            }

            // The name comes from the header's "serverName" object, and delete ignores a null or
            // empty value.
            String serverName = (String)event.getHeader().getObject("serverName");

            delete(serverName);

            log("A SIP RAI Config is deleted, serverName:" + serverName);

        }
    };

}
