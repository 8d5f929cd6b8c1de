package com.cisco.wfframework.engine.schedule;

import java.util.Date;
import java.util.Map;

import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;

/**
 * The server's job scheduler (Quartz, in memory): runs a job class once at a time, or from
 * then on every repeat interval, with its data in the job's data map.
 */
public enum JobScheduler {
    INSTANCE;

    private static final String GROUP = "wfengine";

    private Scheduler scheduler;

    private synchronized Scheduler scheduler() throws SchedulerException {
        if (scheduler == null) {
            java.util.Properties p = new java.util.Properties();
            p.setProperty("org.quartz.scheduler.instanceName", "WFJobScheduler");
            p.setProperty("org.quartz.threadPool.threadCount", "4");
            p.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
            p.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
            scheduler = new StdSchedulerFactory(p).getScheduler();
            scheduler.start();
        }
        return scheduler;
    }

    /**
     * Schedules the job under the name (replacing a job of that name) to run at the time,
     * then every repeatMillis if that is above 0.
     */
    public void scheduleJob(Class<? extends Job> jobClass, String name, Map<String, String> data, Date time,
                            long repeatMillis) throws SchedulerException {
        JobBuilder jb = JobBuilder.newJob(jobClass).withIdentity(name, GROUP);
        for (Map.Entry<String, String> e : data.entrySet()) {
            jb.usingJobData(e.getKey(), e.getValue());
        }
        JobDetail job = jb.build();
        TriggerBuilder<Trigger> tb = TriggerBuilder.newTrigger().withIdentity(name, GROUP).startAt(time);
        if (repeatMillis > 0) {
            tb.withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInMilliseconds(repeatMillis)
                .repeatForever());
        }
        Scheduler s = scheduler();
        s.deleteJob(job.getKey());
        s.scheduleJob(job, tb.build());
    }

    public void deleteJob(String name) throws SchedulerException {
        scheduler().deleteJob(new JobKey(name, GROUP));
    }

    public void deleteAllJobs() throws SchedulerException {
        Scheduler s = scheduler();
        for (JobKey k : s.getJobKeys(GroupMatcher.jobGroupEquals(GROUP))) {
            s.deleteJob(k);
        }
    }
}
