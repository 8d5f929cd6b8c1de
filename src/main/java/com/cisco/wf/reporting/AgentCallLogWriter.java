/*
 * Buffers agent call detail records in memory and writes them to the database in batches. A batch
 * is written when the buffer reaches the configured group limit or when a fixed-rate timer fires,
 * whichever comes first. Every write, wrapup update and timed flush runs as a task on one
 * single-threaded scheduled executor, so the shared buffer is touched only from that thread and
 * needs no locking. A wrapup update goes to the buffered record if it is still pending, otherwise
 * to the stored row. Created and updated records are also published to the real-time data manager
 * when they carry an agent login id.
 */
package com.cisco.wf.reporting;

import static com.cisco.log.LogLevels.ERROR;
import static com.cisco.log.LogLevels.XDEBUG2;
import static com.cisco.log.LogLevels.XDEBUG5;

import com.cisco.log.Log;
import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.HistoricalRecordDAO;
import com.cisco.persistence.entities.AgentCallDetailSnapshotRecord;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;
import com.cisco.wfframework.engine.Settings;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

public class AgentCallLogWriter {
	
	/**
	 * One thread runs every submitted task and the timed flush in turn; this serial order is what
	 * keeps listToWrite consistent without synchronization.
	 */
	private ScheduledExecutorService executor;
	/**
	 * Batch size that triggers an immediate insert; it is also the initial capacity of
	 * listToWrite, which is declared after it so the value is already set.
	 */
	private int GROUP_MAX_LIMIT =  Settings.instance().getHistDataBatchMaxLimit();
	/**
	 * Flush period in milliseconds, used both as the first delay and as the fixed rate.
	 */
	private long WRITE_MONITOR_INTERVAL = Settings.instance().getHistRecordsGroupingInterval();
	private List<AgentCallDetailSnapshotRecord> listToWrite = new ArrayList<AgentCallDetailSnapshotRecord>(GROUP_MAX_LIMIT);
	Log	log;

	public AgentCallLogWriter(){

		this.log = SubsystemRmCm.instance().getLogObject();
		executor = Executors.newSingleThreadScheduledExecutor(
		        new ThreadFactoryBuilder().setNameFormat("AgentCallLogWriter Thread").build());
		// dataFlushingJob is a field initializer, so it is already assigned when the constructor
		// body schedules it here.
		executor.scheduleAtFixedRate(dataFlushingJob,WRITE_MONITOR_INTERVAL, WRITE_MONITOR_INTERVAL, TimeUnit.MILLISECONDS);
	}

	/**
	 * Because run catches every exception, the returned Future completes normally even when the
	 * insert fails, so callers can wait on it but cannot learn of errors through it.
	 */
	public Future<?> write(final AgentCallDetailSnapshotRecord agentCallDetailSnapshotRecord){
		
		log.debug(XDEBUG5, "Async write the call log for agent: "+agentCallDetailSnapshotRecord.getAgentLoginId());
		return executor.submit(
				new Runnable() {
					@Override
					public void run() {
						try {

							HistoricalRecordDAO dao = (HistoricalRecordDAO) Provider.getDAO("HistoricalRecordDAO");

							listToWrite.add(agentCallDetailSnapshotRecord);
								// Publishing happens for every record as it is buffered, before
								// and regardless of whether the batch is persisted.
								publishLiveData(agentCallDetailSnapshotRecord, true);
							//If count max limit, then persist the list to DB.
							if(listToWrite.size() >= GROUP_MAX_LIMIT)
							{							
								// The buffer is copied and cleared before the insert, so the
								// insert works on a fixed snapshot.
								List<AgentCallDetailSnapshotRecord> copyOfListToWrite = new ArrayList<AgentCallDetailSnapshotRecord>(listToWrite);
								listToWrite.clear();
								log.debug(XDEBUG2, "Persisting call log to the DB since the number of records exceeded the limit");
								try {
									dao.txCreate(copyOfListToWrite);
								} catch (Exception e) {
									// On failure the snapshot is put back at the front of the
									// buffer, ahead of anything newer, so those records are
									// retried by the next batch or timer flush; the rethrow only
									// reaches the outer log.
									listToWrite.addAll(0, copyOfListToWrite);
									throw e;
								}

							}else {
								log.debug(XDEBUG5,"Not Persisting call log to the DB since the number of records has not exceeded the limit");
							}


						} catch (Exception e) {
							log.debug(ERROR," Exception while persisting call log records after the batch record limit was exceeded",e);
						}
					}
				}
		);
	}

	/**
	 * A record matches when both its contact id and agent id equal the given values; the start
	 * time in the key is not compared.
	 */
	private boolean contains(AgentCallDetailSnapshotRecord callLog, int contactID, int agentId)
	{
		return (callLog.getAgentCallDetailSnapshotPK().getContactID() == contactID) &&
				(callLog.getAgentCallDetailSnapshotPK().getAgentID() == agentId) ;
		
	}
	
	

	public Future<?> update(String agentLoginId,String callWrapupData, int contactID, int agentId)
	{
		log.debug(XDEBUG5, "Updating agent Call Log to RTDM and HRDM for agent "+agentId);

		// each submitted update gets its own job so queued updates keep their data
		DataUpdateProcessor dataUpdateJob = new DataUpdateProcessor();
		// Each call gets a new job object, so a queued update keeps its own values even if update
		// is called again before it runs.
		dataUpdateJob.setData(agentLoginId, callWrapupData, contactID, agentId);
		return executor.submit(dataUpdateJob);

	}

	private Runnable dataFlushingJob = new Runnable() {
		@Override
		public void run() {
			try {

				// An empty buffer skips the database entirely, so an idle timer tick does no work.
				if(!listToWrite.isEmpty())
				{						
					List<AgentCallDetailSnapshotRecord> copyOfListToWrite = new ArrayList<AgentCallDetailSnapshotRecord>(listToWrite.size());
					copyOfListToWrite.addAll(listToWrite);
					listToWrite.clear();
					
					SubsystemRmCm.instance().getLogObject().debug(XDEBUG5,"Persisting call log to the DB since the timer has fired");
					HistoricalRecordDAO dao = (HistoricalRecordDAO) Provider.getDAO("HistoricalRecordDAO");
					try {
						dao.txCreate(copyOfListToWrite);
					} catch (Exception e) {
						listToWrite.addAll(0, copyOfListToWrite);
						throw e;
					}
									
				}else {
					log.debug(XDEBUG5,"Not Persisting call log to the DB since the there are no records to persist after the timer was fired");
				}
				
				
			} catch (Exception e) {
				log.debug(ERROR," Exception while persisting call log records to the db after the timer fired",e);
			}

		}
	};

	private final class DataUpdateProcessor implements Runnable {

		private String callWrapupData;
		private int		contactID;
		private int		agentId;
		private String  agentLoginId ;

		void setData(String agentLoginId,String wrapupData, int contactID, int agentId )
		{
			this.callWrapupData = wrapupData;
			this.contactID = contactID;
			this.agentId = agentId;
			this.agentLoginId = agentLoginId;
		}

		@Override
		public void run()
		{
			try {
				
				boolean recordInCache = false;

				//Update the record in the not yet persisted list if present, otherwise update it in the DB.
				Iterator<AgentCallDetailSnapshotRecord> iter = listToWrite.iterator();
				while (iter.hasNext()) {
					AgentCallDetailSnapshotRecord callLogData = iter.next();
					if(contains(callLogData,contactID,agentId))
					{
						callLogData.setWrapupData(callWrapupData);
						
						publishLiveData(callLogData, false);
						log.debug(XDEBUG5, "AgentCallDetailSnapshotRecord is not yet persisted so the wrapup is updated to the in memory list "+callWrapupData +" "+agentLoginId);
						recordInCache = true;
						break;
					}
				}
				if(!recordInCache)
				{
					HistoricalRecordDAO dao = (HistoricalRecordDAO) Provider.getDAO("HistoricalRecordDAO");
					// This path is taken only once the record has left the buffer. The row is
					// located by contact and agent, and its start time from the key pins the exact
					// row for the wrapup update.
					AgentCallDetailSnapshotRecord agentCallDetailSnapshotRecord = dao.getAgentCallDetailRecord(contactID, agentId);
					if(agentCallDetailSnapshotRecord != null)
					{
						agentCallDetailSnapshotRecord.setWrapupData(callWrapupData);
						agentCallDetailSnapshotRecord.setAgentLoginId(agentLoginId);
						publishLiveData(agentCallDetailSnapshotRecord, false);
						log.debug(XDEBUG5,"Persisting the updated call log to the DB since the number of records exceeded the limit");
						dao.txUpdateacdrsswrapupData(callWrapupData, contactID, agentId, agentCallDetailSnapshotRecord.getAgentCallDetailSnapshotPK().getStartDateTime());	
					} else {
						log.debug(ERROR, "Agent call log record was not available in DB while trying to update the wrapup for "+agentId);
					}
				}
			} catch (Exception e) {
				log.debug(ERROR," Exception while updating call log records to the db",e);
			}
		}
	}
	
	private void publishLiveData(AgentCallDetailSnapshotRecord agentCallDetailSnapshotRecord, boolean isCreate) {
		Log log = SubsystemRmCm.instance().getLogObject();
		try {
			// Records with a null or empty login id are logged and not published. Publishing
			// errors are caught here, so they never stop a buffer or database step.
			if(!StringUtils.isEmpty(agentCallDetailSnapshotRecord.getAgentLoginId()))
				IAQRealTimeDataManager.instance().publishAgentCallLog(agentCallDetailSnapshotRecord, isCreate);
			else
				log.debug(ERROR,"Agent Call Log is not sent to RTDM since agentLoginId is not available");
		} catch (Exception e) {
			log.debug("Error in publishing call log to live data server",e);
		}
	}

	@Override
	protected void finalize() {
		// Stops the executor from accepting tasks; tasks already queued still run.
		executor.shutdown();
	}

}
