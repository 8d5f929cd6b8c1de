/*
 * Runs a scheduled job that adds an agent to, or removes it from, a contact service queue's skill
 * group, then writes a status record for the run. Each run first checks cluster health. If not all
 * nodes are active, if a node's database cannot serve config operations, or if no node is engine
 * master, the job deletes itself and reschedules with a growing delay until the retry limit is
 * reached, after which it raises an alert. Only the local engine master does the reskill; a
 * non-master node, when another node is master, only logs and records a status. Runs are
 * serialized by a static lock, and the retry settings are static fields that every constructor
 * call reloads.
 */
package com.cisco.wf.subsystems.rmcm.reskill;

import com.cisco.cluster.Cluster;
import com.cisco.cluster.Node;
import com.cisco.cluster.Service;
import com.cisco.config.Config;
import com.cisco.log.Log;
import com.cisco.persistence.entities.ContactServiceQueueEntity;
import com.cisco.persistence.entities.ScheduleReskillStatusRecord;
import com.cisco.wf.admin.iaq.AgentData;
import com.cisco.wf.audit.Enums;
import com.cisco.wf.reskill.CSQSkillGroupMappingBean;
import com.cisco.wf.reskill.CsqResourceService;
import com.cisco.wf.reskill.ReskillException;
import com.cisco.wf.reskill.ReskillJobStatus;
import com.cisco.wf.reskill.ReskillOperationType;
import com.cisco.wf.reskill.ReskillScheduleService;
import com.cisco.wf.reskill.utils.CsqResourceServiceDBUtils;
import com.cisco.wfapi.WFException;
import com.cisco.wfframework.engine.core.HistoricalManager;
import com.cisco.wfframework.engine.core.RecordWriter;
import com.cisco.wfframework.engine.schedule.JobScheduler;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.quartz.InterruptableJob;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerException;
import org.quartz.UnableToInterruptJobException;

/**
 * The job executed by the scheduler to reskill the agent.
 */
public class AgentReskillJob implements InterruptableJob, Mnemonics, Constants {

    /**
     * One log, shared by all job instances, under the subsystem's trace sub-facility; rmcmLog.log
     * with a key raises the named alert, while debug only traces.
     */
    private static Log rmcmLog = Log.getLog(TRACE_SUB_FACILITY_NAME);

    /**
     * Upper bound on retryCount before handleFailure stops rescheduling and raises an alert; being
     * static, it is rewritten each time a job object is constructed.
     */
    private static int maxRetries;

    /**
     * Base delay in minutes, which getReschedulerTime doubles for each retry already made.
     */
    private static int retryDelay;

    /**
     * Static, so executions serialize across every job instance the scheduler creates in this JVM,
     * not just within one object.
     */
    private static final Object jobExecutionLock = new Object();

    /**
     * Writer for status records; it stays null if registration failed, and writeSRSRToDatabase
     * then writes nothing.
     */
    private RecordWriter srsrRW = null;

    private HistoricalManager hm = null;

    /**
     * hm must be assigned before registerRecordClass uses it, so the order of these steps matters.
     */
    public AgentReskillJob() {
        hm = HistoricalManager.instance();
        readProperties();
        srsrRW = registerRecordClass(hm, "ScheduleReskillStatusRecord");
    }

    /**
     * Any failure, such as a missing file or key (parseInt of null throws), resets both values to
     * their defaults, even if retryDelay had already parsed.
     */
    private void readProperties() {
        Properties properties = null;

        try {
            properties = Config.getProperties(MIVR_PROPERTY_FILE);
            retryDelay = Integer.parseInt(properties.getProperty(RESKILL_DELAY_BETWEEN_RETRIES));
            maxRetries = Integer.parseInt(properties.getProperty(RESKILL_MAX_RETRIES));
        } catch (Exception e) {
            rmcmLog.debug("readProperties Exception: " + e.getMessage(), e);
            retryDelay = DEFAULT_AGENT_RESKILL_DELAY_BETWEEN_RETRIES;
            maxRetries = DEFAULT_AGENT_RESKILL_MAX_RETRIES;
        }
        rmcmLog.debug(MessageFormat.format("AgentReskillJob: Config values for retryDelay [{0}] and maxRetries [{1}]",
                retryDelay, maxRetries));
    }

    /**
     * The branches run in a fixed order: node count, database state, local master, then other
     * master. Whatever branch is taken, a status record is written afterward.
     */
    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        JobDataMap dataMap = context.getJobDetail().getJobDataMap();
        String agentId = dataMap.getString("agentId");
        int csqId = dataMap.getInt("csqId");
        int operation = dataMap.getInt("operation");
        long scheduleTime = dataMap.getLong("scheduleTime");
        int scheduleId = dataMap.getInt("scheduleId");

        rmcmLog.debug(MessageFormat
                .format(
                        "AgentReskillJob.execute() Started executing job for reskilling resource agentId [{0}] operation [{2}] csqId [{1}] scheduleTime [{3}]",
                        agentId, csqId, operation, scheduleTime));
        String invokingUser = dataMap.getString("invokingUser");
        // Stays SUCCESS only if a branch or exception handler never overwrites it; in practice
        // every path below assigns it.
        ReskillJobStatus status = ReskillJobStatus.SUCCESS;

        // The lock covers the cluster checks, the reskill and any rescheduling, but not the status
        // write.
        synchronized (jobExecutionLock) {
            try {
                // Island mode is checked first, so a missing node reschedules even when the local
                // node is master.
                if (isSystemInIslandMode()) {
                    rmcmLog.debug(MessageFormat
                            .format(
                                    "AgentReskillJob.execute() Island mode or not all nodes active. Reschedule job for agentId {0} csqId {1} operation {2}",
                                    agentId, csqId, operation));
                    handleFailure(context, dataMap, agentId, csqId, operation);
                    status = ReskillJobStatus.FAILED_NETWORK_ERROR;
                    // If the DB service is down on any node, reschedule as well.
                } else if (!isDBOperationPossibleOnBothNodes()) {
                    rmcmLog.debug(MessageFormat.format(
                            "AgentReskillJob.execute() DB Service Down. Reschedule job for agentId {0} csqId {1} operation {2}",
                            agentId, csqId, operation));
                    handleFailure(context, dataMap, agentId, csqId, operation);
                    status = ReskillJobStatus.FAILED_NETWORK_ERROR;
                } else if (isMasterNode()) {
                    // Only the engine master changes skill groups, so just one node acts on each
                    // run.
                    status = validateAndReskill(agentId, csqId, invokingUser, operation);
                } else if (!isOtherNodeMaster()) {
                    // None of the node is master. Don't know which node will be master.
                    rmcmLog.debug(MessageFormat
                            .format(
                                    "AgentReskillJob.execute() No node is Master. Reschedule job for agentId {0} csqId {1} operation {2}",
                                    agentId, csqId, operation));
                    handleFailure(context, dataMap, agentId, csqId, operation);
                    status = ReskillJobStatus.FAILED_NETWORK_ERROR;
                } else { // another node is master, so the event is ignored here
                    rmcmLog.debug(MessageFormat
                            .format("AgentReskillJob.execute() Non Master. Ignoring event for agentId {0} csqId {1} operation {2}",
                                    agentId, csqId, operation));
                    status = ReskillJobStatus.FAILED_NETWORK_ERROR;
                }
            } catch (ReskillException e) {
                rmcmLog.debug("AgentReskillJob.execute() Exception:", e);
                status = ReskillJobStatus.MAX_SKILL_ERROR;
            } catch (Exception e) {
                rmcmLog.debug("AgentReskillJob.execute() Exception:", e);
                handleFailure(context, dataMap, agentId, csqId, operation);
                status = ReskillJobStatus.FAILED_INTERNAL_SERVER_ERROR;
            }
        }

        // Runs for every outcome, outside the lock; the status record holds the original schedule
        // time, not the moment of execution.
        createScheduleReskillStatus(scheduleId, scheduleTime, status.getStatus());
    }

    /**
     * Validate the presence of the agent and csq. If present then carry out reskilling operation.
     */
    private ReskillJobStatus validateAndReskill(String agentId, int csqId, String invokingUser, int operation)
            throws Exception {
        // NO_OPERATION is returned when the operation is neither AUTO_REMOVE nor AUTO_ADD, and the
        // schedule entry is still deactivated in that case.
        ReskillJobStatus status = ReskillJobStatus.NO_OPERATION;
        rmcmLog.debug(MessageFormat.format(
                "AgentReskillJob.validateAndReskill() Trying to reskill resource agentId[{0}] operation[{2}] of csqId[{1}]", agentId, csqId, operation));

        CsqResourceService csqResourceService = new CsqResourceService();

        Optional<AgentData> mayBeAgentData = CsqResourceServiceDBUtils.readResource(agentId);
        Optional<ContactServiceQueueEntity> mayBeCsq = CsqResourceServiceDBUtils.readCsq(csqId);

        // A missing agent or queue raises an alert and returns early, leaving the schedule entry
        // active; if both are missing, FAILED_AGENT_NOT_PRESENT is returned.
        if (!mayBeAgentData.isPresent() || !mayBeCsq.isPresent()) {
            String rtmtAlertKey = (operation == ReskillOperationType.AUTO_REMOVE.getOperationType()) ? "AGENT_AUTOREMOVAL_AGENT_OR_CSQ_NOTPRESENT_ERROR"
                    : "AGENT_AUTOADD_AGENT_OR_CSQ_NOTPRESENT_ERROR";

            rmcmLog.log(rtmtAlertKey, new Object[] { MessageFormat.format("Agent {0} or csq {1} was not found.",
                    agentId, csqId) });
            return !mayBeAgentData.isPresent() ? ReskillJobStatus.FAILED_AGENT_NOT_PRESENT
                    : ReskillJobStatus.FAILED_CSQ_NOT_PRESENT;
        }

        AgentData agentData = mayBeAgentData.get();
        ContactServiceQueueEntity csqData = mayBeCsq.get();

        // Membership in the queue's skill group decides the action: removal needs membership, and
        // adding needs its absence.
        boolean isResourcePartofCsq = csqResourceService.validateResourcePartofCsq(agentData,
                csqData.getSkillgroupid());

        if (operation == ReskillOperationType.AUTO_REMOVE.getOperationType()) {
            if (isResourcePartofCsq) {
                rmcmLog.debug(MessageFormat.format(
                        "AgentReskillJob.validateAndReskill() - Auto Remove operation - Resource resourceId [{0}] is part of csqId [{1}]",
                        agentId, csqData.getCsqname()));
                // The mappings the agent was removed from are passed to the audit update for the
                // agent's user id.
                List<CSQSkillGroupMappingBean> csqsAgentRemovedFrom = csqResourceService.removeResource(agentData,
                        csqData.getSkillgroupid(), Enums.AuditReSkillerType.SUPERVISOR, invokingUser);
                CsqResourceServiceDBUtils.updateAutoRemoveAuditRecordsResult(agentData.getUserID(),
                        csqsAgentRemovedFrom);
                status = ReskillJobStatus.SUCCESS;
            } else {
                rmcmLog.debug(MessageFormat
                        .format("AgentReskillJob.validateAndReskill() - Auto Remove operation - Resource resourceId [{0}] is not part of csqId [{1}] for Remove operation",
                                agentId, csqData.getCsqname()));
                status = ReskillJobStatus.NO_OPERATION;
            }
        } else if (operation == ReskillOperationType.AUTO_ADD.getOperationType()) {
            if (!isResourcePartofCsq) {
                rmcmLog.debug(MessageFormat.format(
                        "AgentReskillJob.validateAndReskill() - Auto Add operation - Resource resourceId [{0}] is not part of csqId[{1}]",
                        agentId, csqData.getCsqname(), operation));
                // The queue ids the agent was added to feed the matching auto-add audit update.
                List<Integer> csqsAgentAddedTo = csqResourceService.addResource(agentData, csqData.getSkillgroupid(),
                        Enums.AuditReSkillerType.SUPERVISOR, invokingUser);
                CsqResourceServiceDBUtils.updateAutoAddAuditRecordsResult(agentData.getUserID(), csqsAgentAddedTo);
                status = ReskillJobStatus.SUCCESS;

            } else {
                rmcmLog.debug(MessageFormat
                        .format("AgentReskillJob.validateAndReskill() - Auto Add operation - Resource resourceId[{0}] is already part of csqId[{1}] Add operation",
                                agentId, csqData.getCsqname(), operation));
                status = ReskillJobStatus.NO_OPERATION;
            }
        }
        // Reached for both SUCCESS and NO_OPERATION; an exception thrown earlier skips it, so the
        // entry stays active.
        deactivateResourceReskillScheduleEntry(agentId, csqId, operation);
        rmcmLog.debug(MessageFormat.format(
                "AgentReskillJob.validateAndReskill() Successfully reskilled resource agentId[{0}] operation[{2}] of csqId[{1}]", agentId, csqId, operation));
        return status;
    }

    /**
     * If agents and CSQ exists then de-activate the scheduler entry for the agent.
     */
    private void deactivateResourceReskillScheduleEntry(String agentId, int csqId, int operation) {
        ReskillScheduleService reskillScheduleService = new ReskillScheduleService();
        reskillScheduleService.deActivateReskillScheduleEntry(agentId, csqId, (short) operation);
    }

    /**
     * Raise the alert if maximum retries exceeded, else reschedule.
     *
     */
    private void handleFailure(JobExecutionContext context, JobDataMap dataMap, String agentId, int csqId,
            int operation) {
        // Formatted with the same arguments as in rescheduleJob, so both methods target the same
        // job name.
        String jobName = MessageFormat.format(JOB_NAME_TEMPLATE, agentId, csqId);
        int retryCount = dataMap.getIntValue("retryCount");

        // The current job is deleted before any reschedule, so a new job with the same name can be
        // scheduled afterward.
        deleteJob(jobName);
        // With maxRetries 3, runs with retryCount 0, 1 and 2 reschedule; the run with retryCount 3
        // only raises the alert, and no further job is scheduled.
        if (retryCount >= maxRetries) {
            String rtmtAlertKey = operation == ReskillOperationType.AUTO_REMOVE.getOperationType() ? "AGENT_AUTOREMOVAL_RETRY_ERROR"
                    : "AGENT_AUTOADD_RETRY_ERROR";
            rmcmLog.log(rtmtAlertKey, new Object[] { MessageFormat.format(
                    "The reskill operation {3} of agentId {0} csqId {1} has failed. "
                            + "Retry attempt is retryCount {2}  ", agentId, csqId, retryCount, operation) });
        } else {
            rescheduleJob(context);
        }
    }

    /**
     * This function determines if any other node is engine master. This function incorporates cases like this current
     * node is in standby or in island mode.
     */
    private boolean isOtherNodeMaster() {
        // Only non-local nodes are checked; the loop stops at the first whose engine service
        // reports master.
        boolean isMaster = false;
        Iterator<Node> nodeIterator = Cluster.getCluster().getNodes();
        while (nodeIterator.hasNext()) {
            Node node = nodeIterator.next();
            if (!Cluster.getCluster().getLocalNode().equals(node)) { // not local node
                Service service = node.getService("Cisco Unified CCX Engine");
                if (service.isMaster()) { // someone is the engine master
                    isMaster = true;
                    break;
                }
            }
        }
        rmcmLog.debug(MessageFormat.format("AgentReskillJob.isOtherNodeMaster() isMaster {0}", isMaster));
        return isMaster;
    }

    /**
     * This function returns true if the Active node count is less than the total node count. In this case some node is
     * either inactive or down and not a part of the cluster.
     */
    private boolean isSystemInIslandMode() {
        rmcmLog.debug(MessageFormat.format("AgentReskillJob.isSystemInIslandMode() ActiveNodeCount {0} NodeCount {1}",
                Cluster.getCluster().getActiveNodeCount(), Cluster.getCluster().getNodeCount()));
        // For example, 1 active node out of 2 returns true, which makes execute reschedule.
        return Cluster.getCluster().getActiveNodeCount() < Cluster.getCluster().getNodeCount() ? true : false;
    }

    /**
     * Returns false if the database service of the node is not in state 2 while its CRS Config Datastore component is
     * enabled; otherwise config operations are possible on the node.
     */
    private boolean isConfigOperationPossibleOnNode(Node node) {
        boolean status = true;
        Service service = node.getService("Cisco Unified CCX Database");
        // A node blocks config operations only when both conditions hold; a node with the Config
        // Datastore component disabled passes whatever its database state is.
        if ((service.getState() != 2)
                && (node.getComponent("CRS Config Datastore").isEnabled() == true)) {
            status = false;
        }
        rmcmLog.debug(MessageFormat.format("AgentReskillJob.isConfigOperationPossibleOnNode() status {0}", status));
        return status;
    }

    /**
     * Checks every node the cluster lists, stopping at the first that fails; with no nodes listed,
     * it returns true.
     */
    private boolean isDBOperationPossibleOnBothNodes() {
        boolean status = true;
        Iterator<?> nodeitr = Cluster.getCluster().getNodes();

        while (nodeitr.hasNext()) {
            Node node = (Node) nodeitr.next();

            status = isConfigOperationPossibleOnNode(node);
            if (status == false) {
                break;
            }
        }

        rmcmLog.debug(MessageFormat.format("AgentReskillJob.isDBOperationPossibleOnBothNodes() status {0}", status));
        return status;
    }

    /**
     * Check whether the current node is the engine master.
     *
     */
    private boolean isMasterNode() {
        // Asks the local service itself, unlike isOtherNodeMaster, which asks each node's engine
        // service by name.
        boolean isMaster = Cluster.getCluster().getLocalService().isMaster();
        rmcmLog.debug(MessageFormat.format("AgentReskillJob.isMasterNode() isMaster {0}", isMaster));
        return isMaster;
    }

    /**
     * Delete the scheduler job.
     *
     */
    private void deleteJob(String jobName) {
        // A delete failure is only logged, and handleFailure goes on to reschedule or alert.
        try {
            rmcmLog.debug(MessageFormat.format("AgentReskillJob.deleteJob() Agent reskill scheduled job [{0}] deleted.",
                    jobName));
            JobScheduler.INSTANCE.deleteJob(jobName);
        } catch (SchedulerException e) {
            rmcmLog.debug("AgentReskillJob.deleteJob() ", e);
        }
    }

    /**
     * Reschedule the job with one more retry count. Calculate trigger time based on retry count value.
     */
    private void rescheduleJob(JobExecutionContext context) {
        // All values are read again from the current job's data and copied into the new job, so
        // only retryCount changes between attempts.
        JobDataMap dataMap = context.getJobDetail().getJobDataMap();
        String agentId = dataMap.getString("agentId");
        String csqId = dataMap.getString("csqId");
        int retryCount = dataMap.getIntValue("retryCount");
        String invokingUser = dataMap.getString("invokingUser");
        int operation = dataMap.getInt("operation");
        long scheduleTime = dataMap.getLong("scheduleTime");
        int scheduleId = dataMap.getInt("scheduleId");

        String jobName = MessageFormat.format(JOB_NAME_TEMPLATE, agentId, csqId);
        // The delay uses retryCount before it is incremented, so the first retry (count 0) waits
        // retryDelay minutes.
        Date triggerTime = getReschedulerTime(retryCount);

        try {
            // The prefix increment stores the next count, so the new job carries one more retry;
            // the log line below therefore shows the incremented value.
            Map<String, String> jobData = ImmutableMap.<String, String> builder().put("agentId", agentId)
                    .put("csqId", csqId).put("invokingUser", invokingUser).put("operation", String.valueOf(operation))
                    .put("scheduleTime", String.valueOf(scheduleTime)).put("scheduleId", String.valueOf(scheduleId))
                    .put("retryCount", String.valueOf(++retryCount)).build();

            // The last argument is 0L, passed to JobScheduler.scheduleJob along with the computed
            // trigger time.
            JobScheduler.INSTANCE.scheduleJob(AgentReskillJob.class, jobName, jobData, triggerTime, 0L);

            rmcmLog.debug(MessageFormat
                    .format("AgentReskillJob.rescheduleJob() the job for agentId[{0}] operation[{5}] csqId[{1}] retryCount[{2}] jobName[{3}] triggerTime[{4}]",
                            agentId, csqId, retryCount, jobName, triggerTime, operation));
        } catch (Exception e) {
            rmcmLog.debug("AgentReskillJob.rescheduleJob() Exception:", e);
            String rtmtAlertKey = operation == ReskillOperationType.AUTO_REMOVE.getOperationType() ? "AGENT_AUTOREMOVAL_RESCHEDULE_ERROR"
                    : "AGENT_AUTOADD_RESCHEDULE_ERROR";
            rmcmLog.log(rtmtAlertKey, new Object[] { MessageFormat.format(
                    "Rescheduling the job to reskill agent {0} operation {2} of csq {1} has failed.", agentId, csqId,
                    operation) });
        }
    }

    /**
     * Calculate the TriggerTime using the below formula. triggerTime = CURRENT_TIME + (2^retryCount * retryDelay)
     * minutes
     */
    private Date getReschedulerTime(int retryCount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Delay = 2^retryCount × retryDelay minutes. With retryDelay 3, this gives 3, 6 and 12
        // minutes for counts 0, 1 and 2. The result is cast to int before it is added.
        calendar.add(Calendar.MINUTE, (int) (Math.pow(2, retryCount) * retryDelay));
        return calendar.getTime();
    }

    private void createScheduleReskillStatus(int scheduleID, long scheduleTime, short status) {
        // The local node's id is recorded, so each node that runs the job writes its own row.
        int nodeID = getCurrentNodeID();
        // convert scheduler time to timestamp
        Timestamp trigerTime = new Timestamp(scheduleTime);
        rmcmLog.debug(MessageFormat.format(
                "AgentReskillJob.createScheduleReskillStatus() scheduleID [{0}] nodeID [{1}] status [{2}]" + "scheduleTime [{3}]]",
                scheduleID, nodeID, status, scheduleTime));
        ScheduleReskillStatusRecord srsr = new ScheduleReskillStatusRecord(nodeID, scheduleID, trigerTime, status);
        // save SRSR record to database
        writeSRSRToDatabase(srsr);
    }

    private void writeSRSRToDatabase(ScheduleReskillStatusRecord srsr) {
        rmcmLog.debug(MessageFormat.format("writeSRSRToDatabase : srsr [{0}] ", srsr));
        // If the database write throws, the record is queued for the historical file store
        // instead, so the status is not dropped.
        if (srsr != null) {
            if (srsrRW != null) {
                try {
                    srsrRW.write(srsr);
                } catch (Exception e) {
                    rmcmLog.debug(
                            "AgentReskillJob.writeSRSRToDatabase() - Error in writing ScheduleReskillStatusRecord to DB due to",
                            e);
                    // This catch only logs; a failure in the file fallback loses the record
                    // without affecting the job outcome.
                    try {
                        // database write failed, queue the record for
                        // writing to the historical file data store
                        HistoricalManager.instance().queueForFileWriting(srsr, "ScheduleReskillStatusRecord");
                    } catch (Exception g) {
                        rmcmLog.debug(MessageFormat.format(
                                "AgentReskillJob.writeSRSRToDatabase() - Error in writing the reocrd to data file "
                                        + "ScheduleReskillStatusRecord due to {0}", g.getMessage()), g);
                    }
                }
            } else {
                rmcmLog.debug(
                        "AgentReskillJob.writeSRSRToDatabase() - RecordWrite ScheduleReskillStatusRecord is null");
            }
        }
    }

    private int getCurrentNodeID() {
        return Cluster.getCluster().getLocalNode().getId();
    }

    /**
     * Returns null if registration throws, and the constructor stores that null.
     */
    private RecordWriter registerRecordClass(HistoricalManager hm, String recordClass) {
        RecordWriter writer = null;
        try {
            writer = hm.registerRecordClass(recordClass);
        } catch (WFException e) {
            rmcmLog.debug("AgentReskillJob.registerRecordClass() - Could not get record write due to", e);
        } catch (Exception e) {
            rmcmLog.debug("AgentReskillJob.registerRecordClass() - An exception has been caught by the HRDM ", e);
        }
        return writer;
    }

    /**
     * Only logs; an execution already running is not stopped.
     */
    @Override
    public void interrupt() throws UnableToInterruptJobException {
        rmcmLog.debug("AgentReskillJob.interrupt() Agent reskill Scheduler job is interrupted.");
    }

}
