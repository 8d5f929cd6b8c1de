/*
 * Holds one import status record for a campaign: the import type, whether the import is running,
 * when it started, how many contacts it brought in and its result. OutboundImportStatusService
 * fills it from a persistence entity and writes it back through the DAO, turning importResult into
 * its numeric code on the way out and back into a ScheduledImportResult on the way in.
 */
package com.cisco.wf.admin.outbound.model;

import com.cisco.persistence.util.OutboundContactsImportStatus;
import com.cisco.persistence.util.OutboundContactsImportType;
import com.cisco.wf.admin.util.ScheduledImportResult;

public class ImportStatus {

    private int campaignId;
    private OutboundContactsImportType importType;
    private OutboundContactsImportStatus importStatus;
    /**
     * Copied unchanged to and from the stored record; no unit or conversion is applied here.
     */
    private long importStartTime;
    private int contactsImportedCount;
    /**
     * Must be non-null before saving, since saveScheduledImport reads its code.
     */
    private ScheduledImportResult importResult;

    public int getCampaignId() {
        return campaignId;
    }

    public OutboundContactsImportType getImportType() {
        return importType;
    }

    public OutboundContactsImportStatus getImportStatus() {
        return importStatus;
    }

    public void setCampaignId(int campaignId) {
        this.campaignId = campaignId;
    }

    public void setImportType(OutboundContactsImportType importType) {
        this.importType = importType;
    }

    public void setImportStatus(OutboundContactsImportStatus importStatus) {
        this.importStatus = importStatus;
    }

    public long getImportStartTime() {
        return importStartTime;
    }

    public void setImportStartTime(long importStartTime) {
        this.importStartTime = importStartTime;
    }

    public int getContactsImportedCount() {
        return contactsImportedCount;
    }

    public void setContactsImportedCount(int contactsImportedCount) {
        this.contactsImportedCount = contactsImportedCount;
    }

    public ScheduledImportResult getImportResult() {
        return importResult;
    }

    public void setImportResult(ScheduledImportResult importResult) {
        this.importResult = importResult;
    }
}
