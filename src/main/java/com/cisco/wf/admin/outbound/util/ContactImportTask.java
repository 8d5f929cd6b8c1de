/*
 * Runs one contact import for a campaign as a Runnable task: callers fill in the campaign id,
 * duplicate flag, file name and header names through the setters, then run() hands them to
 * DialingListStore to load the file. run() saves an in-progress ImportStatus through
 * OutboundImportStatusService before the load. A finally block saves it again as completed,
 * whether the load returns or throws. When the load returns, updateImportStatus turns the store's
 * inserted, failed and duplicate counts into one ScheduledImportResult. Each caught exception type
 * maps to its own failure result instead.
 */
package com.cisco.wf.admin.outbound.util;

import com.cisco.config.ConfigException;
import com.cisco.log.Log;
import com.cisco.persistence.util.OutboundContactsImportStatus;
import com.cisco.persistence.util.OutboundContactsImportType;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.model.ImportContactsErrorInfo;
import com.cisco.wf.admin.outbound.model.ImportStatus;
import com.cisco.wf.admin.outbound.service.OutboundImportStatusService;
import com.cisco.wf.admin.util.ConcurrentContactImportException;
import com.cisco.wf.admin.util.DialingListStore;
import com.cisco.wf.admin.util.MaxContactLimitException;
import com.cisco.wf.admin.util.ScheduledImportResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ContactImportTask implements Runnable {

    private static Log log = AppAdminLog.getLog();
    /**
     * Fixed file type handed to the DialingListStore that each run builds.
     */
    private static final String FILE_TYPE = "commadelim";
    private String campaignId;
    private boolean allowDuplicateContact;
    /**
     * Opened as a java.io.File in run(), so a relative path resolves against the process working
     * directory.
     */
    private String importFileName; 
    /**
     * Header names in the order addContactHeader was called; this list is passed to
     * DialingListStore, so call order decides the header order the store receives.
     */
    private List<String> contactHeaderList = new ArrayList<String>();
    /**
     * Rebuilt at the start of every run(); it is created before the try block so the finally block
     * can always read and save it, even when setup fails.
     */
    private ImportStatus importStatus;
    
    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }
    
    public void setAllowDuplicateContact(boolean allowDuplicateContact) {
        this.allowDuplicateContact = allowDuplicateContact;
    }
    
    public void setImportFileName(String importFileName) {
        this.importFileName = importFileName;
    }
        
    /**
     * Appends without checking for duplicates or null, and the list is never cleared, so headers
     * added before an earlier run stay for the next one.
     */
    public void addContactHeader(String headerName) {
        this.contactHeaderList.add(headerName);
    }

    /**
     * Lists the setter-held fields for logging; importStatus is left out.
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("campaignId: ").append(this.campaignId);
        buf.append(" allowDuplicateContact: ").append(this.allowDuplicateContact);
        buf.append(" importFileName: ").append(this.importFileName);
        buf.append(" contactHeaderList: ").append(this.contactHeaderList);
        return buf.toString();
    }
    
    @Override
    public void run() {
        
        log.debug(String.format("import contacts started for campaignId: %s", 
                this.campaignId));
        
        this.importStatus = new ImportStatus();
        OutboundImportStatusService outboundImportStatusService = new OutboundImportStatusService();
        try{
            ImportContactsErrorInfo importContactsErrorInfo = new ImportContactsErrorInfo();
            // Integer.parseInt throws NumberFormatException for a null or non-numeric campaign id,
            // which only the final catch handles, giving IMPORT_INTERNAL_ERROR. The error info
            // object is passed into the store and read back in updateImportStatus, so errors
            // recorded there decide the result.
            DialingListStore dialingListStore = new DialingListStore(Integer.parseInt(this.campaignId), 
                    FILE_TYPE, this.allowDuplicateContact, this.contactHeaderList, 
                    importContactsErrorInfo, true);
            File file = new File(this.importFileName);
            
            log.debug("import contacts importFileName: " + this.importFileName);
            this.importStatus.setCampaignId(Integer.parseInt(campaignId));
            // These start values are saved before the load begins, so the import shows as
            // INPROGRESS with IMPORT_NONE while the file is read.
            this.importStatus.setImportStatus(OutboundContactsImportStatus.INPROGRESS);
            this.importStatus.setImportType(OutboundContactsImportType.MANUAL);
            this.importStatus.setImportStartTime(System.currentTimeMillis());
            this.importStatus.setImportResult(ScheduledImportResult.IMPORT_NONE);
            outboundImportStatusService.saveScheduledImport(this.importStatus);
            // Any of the exceptions caught below may come from here; updateImportStatus then never
            // runs and contactsImportedCount stays unset.
            dialingListStore.importContacts(file);
            updateImportStatus(importContactsErrorInfo, dialingListStore);
        }catch(IOException e) {
            log.debug(String.format("Exception while importing contacts IMPORT_FILE_READING_FAILURE %s", 
                    this.importFileName), e);
            this.importStatus.setImportResult(ScheduledImportResult.IMPORT_FILE_READING_FAILURE);
        }catch(ConfigException e) {
            log.debug("Exception while importing contacts IMPORT_DB_READ_ERROR", e);
            this.importStatus.setImportResult(ScheduledImportResult.IMPORT_DB_READ_ERROR);
        }catch(ConcurrentContactImportException e) {
            log.debug("Exception while importing contacts IMPORT_CONCURRENT_FAILURE", e);
            this.importStatus.setImportResult(ScheduledImportResult.IMPORT_CONCURRENT_FAILURE);
        }catch(MaxContactLimitException e) {
            log.debug("Exception while importing contacts IMPORT_MAX_CONTACT_LIMIT_FAILURE", e);
            this.importStatus.setImportResult(ScheduledImportResult.IMPORT_MAX_CONTACT_LIMIT_FAILURE);
        }catch(Exception e) {
            // Catch-all for everything else, runtime exceptions included; it must stay after the
            // specific catches or they would never be reached.
            log.debug("Exception while importing contacts IMPORT_INTERNAL_ERROR", e);
            this.importStatus.setImportResult(ScheduledImportResult.IMPORT_INTERNAL_ERROR);
        }finally{
            log.debug("ImportResult: " + this.importStatus.getImportResult());
            // Runs after success or any caught exception, replacing INPROGRESS with COMPLETED and
            // saving whatever result was set last.
            this.importStatus.setImportStatus(OutboundContactsImportStatus.COMPLETED);
            outboundImportStatusService.saveScheduledImport(this.importStatus);
            log.debug("import contacts completed");
        }
    }
    
    /**
     * Picks the result from three signals: whether anything was inserted, whether there was a
     * failure (error flag set or failed inserts above zero), and whether duplicates were seen.
     * With inserts, failure plus duplicates gives VALID_AND_INVALID_DUPLICATE, failure alone
     * VALID_AND_INVALID, duplicates alone VALID_AND_DUPLICATE, neither SUCCESS. Example: 5
     * inserted, 0 failed, 2 duplicates, no error flag gives IMPORT_VALID_AND_DUPLICATE_CONTACTS.
     */
    private void updateImportStatus(ImportContactsErrorInfo importContactsErrorInfo, DialingListStore dialingListStore) {
        int numRecordsInserted = dialingListStore.getNumRecsInserted();
        log.debug(String.format("import contacts numRecordsInserted: %d " +
                "NumRecsFailedInsert: %d DuplicateContactsCount: %d", numRecordsInserted, 
                dialingListStore.getNumRecsFailedInsert(), dialingListStore.getDuplicateContactsCount()));
        
        // contactsImportedCount is only set on this branch, so an import that inserts nothing
        // never writes it.
        if (numRecordsInserted > 0) {
            this.importStatus.setContactsImportedCount(numRecordsInserted);
                if ((importContactsErrorInfo.hasImportContactsErrorOccurred() 
                        || dialingListStore.getNumRecsFailedInsert() > 0)
                        && dialingListStore.getDuplicateContactsCount() > 0) {
                    this.importStatus.setImportResult(ScheduledImportResult.IMPORT_VALID_AND_INVALID_DUPLICATE_CONTACTS);
                } else if (importContactsErrorInfo.hasImportContactsErrorOccurred() 
                        || dialingListStore.getNumRecsFailedInsert() > 0) {
                    this.importStatus.setImportResult(ScheduledImportResult.IMPORT_VALID_AND_INVALID_CONTACTS);
                } else if (dialingListStore.getDuplicateContactsCount() > 0) {
                    this.importStatus.setImportResult(ScheduledImportResult.IMPORT_VALID_AND_DUPLICATE_CONTACTS);
                } else {
                    this.importStatus.setImportResult(ScheduledImportResult.IMPORT_SUCCESS);
                }
        }else{
            // numRecordsInserted <= 0
            if ((importContactsErrorInfo.hasImportContactsErrorOccurred() 
                    || dialingListStore.getNumRecsFailedInsert() > 0)
                    && dialingListStore.getDuplicateContactsCount() > 0) {
                this.importStatus.setImportResult(ScheduledImportResult.IMPORT_INVALID_DUPLICATE_CONTACTS_FAILURE);
                log.debug("import contacts failed because of invalid and duplicate data.");
            }else if(importContactsErrorInfo.hasImportContactsErrorOccurred() 
                    || dialingListStore.getNumRecsFailedInsert() > 0) {
                this.importStatus.setImportResult(ScheduledImportResult.IMPORT_NO_CONTACTS_IMPORTED_FAILURE);
                log.debug("import contacts failed because of invalid data.");
            }else {
                // Reached whenever no insert failed and no error flag is set, even when the
                // duplicate count is also zero.
                this.importStatus.setImportResult(ScheduledImportResult.IMPORT_ALL_DUPLICATE_CONTACTS_FAILURE);
                log.debug("import contacts failed because of duplicate contacts.");
            }
        }
    }

}
