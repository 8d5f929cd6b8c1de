/*
 * Reads and writes per-campaign contact import status records through OutboundImportStatusDAO and
 * converts them to ImportStatus beans. Reads fetch all records for a campaign, or only its AUTO
 * one, and map each through convertEntityToBean. saveScheduledImport uses the same full read to
 * choose between replacing and creating the record for a campaign and import type.
 * markInProgressTasksAborted bulk-updates in-progress records, and the manual-import check scans a
 * campaign's records for a running MANUAL one.
 */
package com.cisco.wf.admin.outbound.service;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.OutboundImportStatusDAO;
import com.cisco.persistence.entities.OutboundImportStatusEntity;
import com.cisco.persistence.util.OutboundContactsImportStatus;
import com.cisco.persistence.util.OutboundContactsImportType;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.outbound.model.ImportStatus;
import com.cisco.wf.admin.util.ScheduledImportResult;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;

public class OutboundImportStatusService {

    private Log log = AppAdminLog.getLog();

    /**
     * Looks only at the campaign's AUTO record and returns absent, never null, when none exists.
     */
    public Optional<ImportStatus> getScheduledImportStatus(int campaignId) {
        log("com.cisco.wf.admin.outbound.service.OutboundImportStatusService :: getScheduledImportStatus campaignId:"
            + campaignId);
        OutboundImportStatusDAO importStatusDAO = (OutboundImportStatusDAO) Provider.getDAO("OutboundImportStatusDAO");
        Optional<OutboundImportStatusEntity> outboundImportStatusEntity = importStatusDAO.read(campaignId, OutboundContactsImportType.AUTO);
        ImportStatus importStatus = null;
        if (outboundImportStatusEntity.isPresent()) {
            importStatus = convertEntityToBean(outboundImportStatusEntity.get());
        }
        log("com.cisco.wf.admin.outbound.service.OutboundImportStatusService :: getScheduledImportStatus finish read ");
        return Optional.fromNullable(importStatus);
    }

    /**
     * A null result from readAll becomes an empty list, so callers always get a list they can
     * iterate; each entity becomes a new bean, kept in the order the DAO returned it.
     */
    public List<ImportStatus> getContactsImportStatus(int campaignId) {
        OutboundImportStatusDAO importStatusDAO = (OutboundImportStatusDAO) Provider.getDAO("OutboundImportStatusDAO");
        Optional<List<OutboundImportStatusEntity>> importStatusEntityList = Optional.fromNullable(importStatusDAO
            .readAll(campaignId));
        List<ImportStatus> importStatusList = new ArrayList<ImportStatus>();
        if (importStatusEntityList.isPresent()) {
            List<OutboundImportStatusEntity> outboundImportStatusEntityList = importStatusEntityList.get();
            for (OutboundImportStatusEntity outboundStatusEntity : outboundImportStatusEntityList) {
                ImportStatus autoImportStatus = convertEntityToBean(outboundStatusEntity);
                importStatusList.add(autoImportStatus);
            }
        }
        log(String.format("OutboundImportStatusService.getImportStatus() number of imports is :%d for the campaignId: %d",
            importStatusList.size(), campaignId));
        return importStatusList;
    }

    /**
     * synchronized locks only this instance, so callers holding separate instances are not
     * serialized against each other. The scan stops at the first match, and a campaign with no
     * records gives false.
     */
    public synchronized boolean isManualImportContactsInProgressForCampaign(int campaignId) {
        boolean status = false;
        List<ImportStatus> importStatusList = getContactsImportStatus(campaignId);
        for (ImportStatus importStatus : importStatusList) {
            if (isManualImportInProgress(campaignId, importStatus)) {
                status = true;
                log(String.format(
                    "OutboundImportStatusService.isManualImportContactsInProgressForCampaign() campaignId: %d importStatus: %d",
                    campaignId, importStatus.getImportStatus().getStatus()));
                break;
            }
        }
        return status;
    }

    private boolean isManualImportInProgress(int campaignId, ImportStatus importStatus) {
        // Matches only when all three hold: the same campaign, a status code equal to INPROGRESS's
        // code, and type MANUAL, so a running AUTO import does not count. getImportStatus must be
        // non-null or this throws NullPointerException.
        return importStatus.getCampaignId() == campaignId
            && importStatus.getImportStatus().getStatus() == OutboundContactsImportStatus.INPROGRESS.getStatus()
            && importStatus.getImportType() == OutboundContactsImportType.MANUAL;
    }

    /**
     * The result code is passed through to the DAO for the records it marks; ContactImportService
     * passes the IMPORT_ABORTED_ERROR code at startup.
     */
    public void markInProgressTasksAborted(int resultCode) {
        log(String.format("OutboundImportStatusService.markInProgressTasksAborted resultCode: %d", resultCode));
        OutboundImportStatusDAO importStatusDAO = (OutboundImportStatusDAO) Provider.getDAO("OutboundImportStatusDAO");
        importStatusDAO.tx_updateInProgressImportsAsAborted(resultCode);
    }

    private ImportStatus convertEntityToBean(OutboundImportStatusEntity outboundImportStatusEntity) {
        ImportStatus importStatus = new ImportStatus();
        importStatus.setCampaignId(outboundImportStatusEntity.getCampaignID());
        importStatus.setImportType(outboundImportStatusEntity.getImportType());
        importStatus.setImportStatus(outboundImportStatusEntity.getImportStatus());
        importStatus.setImportStartTime(outboundImportStatusEntity.getImportStartTime());
        // Maps the stored numeric result back to a ScheduledImportResult, the inverse of the
        // getCode call used when saving.
        importStatus.setImportResult(ScheduledImportResult.getScheduledImportResult(outboundImportStatusEntity.getImportResult()));
        importStatus.setContactsImportedCount(outboundImportStatusEntity.getContactsImportedCount());
        return importStatus;
    }

    /**
     * Works as an upsert keyed by campaign and import type. For example, a campaign with only an
     * AUTO record gets a new row when a MANUAL status is saved, while a second AUTO save replaces
     * the first. importResult must be non-null because its code is read.
     */
    public void saveScheduledImport(ImportStatus importStatus) {
        log("com.cisco.wf.admin.outbound.service.OutboundImportStatusService :: saveScheduledImport"
            + importStatus.getCampaignId());
        OutboundImportStatusDAO importStatusDAO = (OutboundImportStatusDAO) Provider.getDAO("OutboundImportStatusDAO");
        List<ImportStatus> scheduledImportStatusList = getContactsImportStatus(importStatus.getCampaignId());
        boolean isImportStatusPresent = false;
        for (ImportStatus status : scheduledImportStatusList) {
            if (status.getImportType() == importStatus.getImportType()) {
                log("com.cisco.wf.admin.outbound.service.OutboundImportStatusService :: saveScheduledImport calling replace ");
                importStatusDAO.txReplace(importStatus.getCampaignId(), importStatus.getImportType(),
                    importStatus.getImportStatus(), importStatus.getImportStartTime(),
                    importStatus.getImportResult().getCode(), importStatus.getContactsImportedCount());
                isImportStatusPresent = true;
                // Stops after the first replace, so one save never writes twice.
                break;
            }
        }
        if (!isImportStatusPresent) {
            log("com.cisco.wf.admin.outbound.service.OutboundImportStatusService :: saveScheduledImport calling create ");
            importStatusDAO.txCreate(importStatus.getCampaignId(), importStatus.getImportType(),
                importStatus.getImportStatus(), importStatus.getImportStartTime(),
                importStatus.getImportResult().getCode(), importStatus.getContactsImportedCount());
        }
        log("com.cisco.wf.admin.outbound.service.OutboundImportStatusService :: saveScheduledImport finished ");
    }

    /**
     * The caller builds the message before this check, so the level check saves only the debug
     * call itself.
     */
    private void log(String message) {
        if (log.isEnabled(LogLevels.DEBUG)) {
            log.debug(message);
        }
    }
}
