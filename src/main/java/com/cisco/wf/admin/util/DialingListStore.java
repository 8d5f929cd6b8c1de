package com.cisco.wf.admin.util;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.crs.outbound.AreaCodeConfig;
import com.cisco.crs.outbound.DialingListConfig;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.DialingListDAO;
import com.cisco.persistence.dao.OutboundImportStatusDAO;
import com.cisco.persistence.util.OutboundContactsImportType;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.model.ImportContactsErrorInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.hibernate.exception.ConstraintViolationException;

/**
 * The class managing the import of outbound contacts
 */
public class DialingListStore {
    private ImportContactsErrorInfo importContactsErrBean = null; //error info for import contacts
    private String fileType = null;

    //list of fields permitted during import
    private List fItems = new ArrayList(6);

    //all the records being processed here belong to one campaign id
    private int campaignID = -1;

    //indices for accountName, first, last, phone fields
    private int accountNameIndex = -1;
    private int firstNameIndex = -1;
    private int lastNameIndex = -1;
    private int phone1Index = -1;
    private int phone2Index = -1;
    private int phone3Index = -1;
    private int dialTimeIndex = -1;

    private volatile boolean interrupt = false;

    /**
     * count grows by the filled slots of each created batch. failedCount gathers invalid-phone1
     * records and, when an insert fails, the uncommitted remainder.
     */
    int count = 0;
    int failedCount = 0;
    

    boolean importContactsErrorOccured = false;

    /**
     * flag to indicate whether duplicate phone numbers are scrubbed or not.
     *  It is false when the OBDLR.txt key file exists or duplicate contacts are allowed.
     */
    private boolean isOverwrite = true;

    private boolean updateContactImportCount = false;

    private static final int BATCH_SIZE = 10000;

    /**
     * maximum limit for outbound dialing list
     * we want to limit
     * (active unexpired) contacts per campaign
     * to 1 M
     */
    private static final int CONTACTS_MAX_LIMIT = 1000000;
    
    /**
     *  maximum limit of contacts per campaign for scheduled import
     */
    public static final int SCHEDULED_CONTACTS_MAX_LIMIT = 20000;
    
    /**
     * pattern to validate the 24 Hours Time
     */
    private static final String TIME_24HOUR_PATTERN = "([01]?[0-9]|2[0-3]):[0-5][0-9]";
    
    /**
     * compiled pattern to validate the 24 Hours Time
     */
    private static final Pattern time24HrPattern = Pattern.compile(TIME_24HOUR_PATTERN);
    
    private static final String TIMEZONES_PROP = "TimezoneMapping.properties";
    
    
    private final Properties timezoneProp;
    
    private Log log = AppAdminLog.getLog();
    /**
     * Counts only records dropped in createRecords, either as duplicates of campaign phones or of
     * earlier records in the same list.
     */
    private int duplicateContactsCount = 0;

    /**
     * create an instance of DialingListStore
     * for the given campaign, file type and list of import fields
     */
    public DialingListStore(int campID, String fileType, 
            boolean allowDuplicateContacts, List fieldList,
            ImportContactsErrorInfo impContErrBean) throws ConfigException
    {
        this(campID, fileType, allowDuplicateContacts, fieldList, impContErrBean, false);
    }

    public DialingListStore(int campID, String fileType, 
            boolean allowDuplicateContacts, List fieldList,
            ImportContactsErrorInfo impContErrBean, boolean updateContactImportCount) throws ConfigException
    {
        campaignID = campID;
        log("DialingListStore...campaignID="+campaignID);

        this.fileType = fileType;

        this.fItems = fieldList;

        this.importContactsErrBean = impContErrBean;

        // Must run after fItems is set, since the indices are positions in that list.
        initializeFieldsIndex();

        log("Allow Duplicate Contacts Flag: " + allowDuplicateContacts);

        checkOverwrite(allowDuplicateContacts);
        
        // initialize timezone mapping property file
        timezoneProp = Config.getProperties(TIMEZONES_PROP);
        this.updateContactImportCount = updateContactImportCount;
    }

    /**
     * The method to check if the import phone number should overwrite the existing or not
     * 
     * If the OBDLR.txt key file exists or duplicate contacts are allowed,
     * isOverwrite is set to false, otherwise it is true.
     * 
     * @param allowDuplicateContacts
     */     
    private void checkOverwrite(boolean allowDuplicateContacts) {
        // The key file is looked up relative to the process working directory. Either its presence
        // or allowDuplicateContacts turns scrubbing off.
        File keyFile = new File("OBDLR.txt");        
        isOverwrite = true;
        if(keyFile.exists() || allowDuplicateContacts){
            isOverwrite = false;
        }
    }
    
    /**
     * Method to get the duplicate contact count in the Import File read.
     * @return
     */
    public int getDuplicateContactsCount() {
        return duplicateContactsCount;
    }      

    /**
     * Names are matched case-insensitively and unknown names are ignored. A repeated name keeps
     * its last position, and a field not listed stays -1, so parseOneLine leaves it blank.
     */
    private void initializeFieldsIndex() {

        //find the index of each known field
        for (int i = 0; i< fItems.size(); i++) {
            String sFieldName = (String)fItems.get(i);
            log("DialingListStore...sFieldName="+sFieldName);

            if (sFieldName.equalsIgnoreCase("Account Number")) {
                accountNameIndex = i;
                log("DialingListStore...AccountNameIndex="+accountNameIndex);
            }
            else if (sFieldName.equalsIgnoreCase("First Name")) {
                firstNameIndex = i;
                log("DialingListStore...FirstNameIndex="+firstNameIndex);
            }
            else if (sFieldName.equalsIgnoreCase("Last Name")) {
                lastNameIndex = i;
                log("DialingListStore...LastNameIndex="+lastNameIndex);
            }
            else if (sFieldName.equalsIgnoreCase("Phone1")) {
                phone1Index = i;
                log("DialingListStore...Phone1Index="+phone1Index);
            }
            else if (sFieldName.equalsIgnoreCase("Phone2")) {
                phone2Index = i;
                log("DialingListStore...Phone2Index="+phone2Index);
            }
            else if (sFieldName.equalsIgnoreCase("Phone3")) {
                phone3Index = i;
                log("DialingListStore...Phone3Index="+phone3Index);
            }
            else if (sFieldName.equalsIgnoreCase("Dial Time")) {
                dialTimeIndex = i;
                log("DialingListStore...DialTimeIndex="+dialTimeIndex);
            }
        }

    }

    /**
     * The method to perform manual dialing list import
     * 
     * @param bufferedReader reader of the contacts to import
     * @throws ConfigException
     * @throws IOException
     * @throws ConcurrentContactImportException
     */
    public void performManualImport(BufferedReader bufferedReader)
        throws ConfigException, ConcurrentContactImportException, IOException  {

        log("DialingListStore.performManualImport() : reading contacts from the reader");
        
        String line = null;
        List<String[]> contactRecords = new ArrayList<String[]>(100);
        Set<String> allPhoneNumbers = new HashSet<String>(100);
        List<String[]> duplicateContacts = new ArrayList<String[]>(100);
        
        try {
            while( (line = bufferedReader.readLine() ) != null && ! interrupt ) {
                if(line.trim().length() == 0 ){
                    continue;
                }
                
                String[] record = parseOneLine(line);
                if(isOverwrite) {
                    // A record is set aside when any non-empty phone was already seen in an
                    // earlier kept record of this file. Empty strings also enter the set, but the
                    // isEmpty guards stop them from matching. Set-aside records are only logged
                    // and are not added to duplicateContactsCount.
                    if (
                           !StringUtils.isEmpty(record[3]) && allPhoneNumbers.contains(record[3])
                        || !StringUtils.isEmpty(record[4]) && allPhoneNumbers.contains(record[4]) 
                        || !StringUtils.isEmpty(record[5]) && allPhoneNumbers.contains(record[5])                                 
                            ){
                        // duplicate
                        duplicateContacts.add(record);
                    } else {
                        allPhoneNumbers.add(record[3]);
                        allPhoneNumbers.add(record[4]);
                        allPhoneNumbers.add(record[5]);
                        contactRecords.add(record);
                    }
                } else {
                    contactRecords.add(record);                    
                }
            }
            
            if (!duplicateContacts.isEmpty()) {
                importContactsErrBean.setDuplicateContactsExists(true);
                log("DialingListStore.performManualImport() : Following duplicate contacts are found in the imported file");
                for (String[] contactFields : duplicateContacts) {
                    StringBuilder str = new StringBuilder(contactFields.length);
                    for (String field : contactFields) {
                        if(!field.isEmpty()){
                            str.append(field).append(", ");
                        }
                    }
                    log(str.toString());
                }
                log("DialingListStore.performManualImport(). these records wont be imported");
            }
            
            log("DialingListStore.performManualImport(). Done reading import list into memory. Record size: " + contactRecords.size() );
            
        } catch (FileNotFoundException e) {
            // A missing file is only logged; the method goes on to insert whatever was read.
            log("DialingListStore.performManualImport() : file not found:", e);
        } catch (IOException ioe) {
            log("DialingListStore.performManualImport() : error reading file:", ioe);
            throw new ConfigException("error reading file", ioe);
        }
        
        try {
            // The limit check uses the record count before scrubbing, and a failed check rejects
            // the whole file. The scrubbed contacts are capped again by the remaining capacity
            // inside insertDialingListRecords.
            if(contactRecords.size() > 0 && isImportContactsAllowed(campaignID, contactRecords.size()) && !interrupt) {
                List<String[]> contactsToInsert = createRecords(contactRecords);
                if(contactsToInsert.size() > 0){
                    int currentCapacity = CONTACTS_MAX_LIMIT - getNumActiveContacts(campaignID);
                    if(insertDialingListRecords(contactsToInsert, currentCapacity)) {
                        log("DialingListStore.performManualImport() : Maximum contacts limit exceeded");
                    }
                }
            }
        } catch (Exception ex) {
            log("DialingListStore.performManualImport..error inserting new OB Contacts:", ex);
            throw new ConfigException("error inserting OB contacts", ex);
        }
    }

    /**
     * Bulk Ingest contacts from the given reader
     * by writing them to a temp file first.
     * @param remoteBufferedData
     * @throws ConfigException
     * @throws IOException
     * @throws MaxContactLimitException
     * @throws ConcurrentContactImportException 
     */
    public void performScheduledImport(BufferedReader remoteBufferedData)  throws ConfigException, 
            IOException, MaxContactLimitException, ConcurrentContactImportException {
        log("DialingListStore.performScheduledImport(): reading contacts from the file");
        // The temp file is created in /tmp under a new unique name that includes the campaign ID.
        File tempFile = File.createTempFile("Contacts-Campaign-" + campaignID + "-", ".txt",
                new File("/tmp"));

        try {
            writeStreamToTempFileWithMaxLimit(remoteBufferedData, tempFile);
        } catch (IOException e) {
            tempFile.delete();
            throw e;
        }
        
        importContacts(tempFile);
    }

    /**
     * create contacts from the raw data file and insert into imported table.
     * @param tempFile
     * @throws ConcurrentContactImportException
     * @throws IOException 
     * @throws ConfigException 
     * @throws MaxContactLimitException 
     */
    public void importContacts(File tempFile) throws ConfigException, 
        ConcurrentContactImportException, MaxContactLimitException, IOException {
        List<String[]> contactRecords = new ArrayList<String[]>(BATCH_SIZE);
        
        BufferedReader tempFileBufferedData = null;
        String line = null;
        try {
            tempFileBufferedData = new BufferedReader(new FileReader(tempFile));
            // When the file comes from performScheduledImport it has no blank lines, so none are
            // skipped here.
            while( (line = tempFileBufferedData.readLine() ) != null && ! interrupt ) {
                String[] record = parseOneLine(line);
                contactRecords.add(record);
            }
            
            log("DialingListStore.importContacts(). Total contacts: " + contactRecords.size() );
            
            List<String[]> contactsToInsert = createRecords(contactRecords);
            final int currentActiveContacts = getNumActiveContacts(campaignID);
            // Scheduled imports are capped at SCHEDULED_CONTACTS_MAX_LIMIT, apart from the manual
            // 1M cap; e.g. 19500 active contacts leave room for 500. Contacts up to the capacity
            // are inserted before MaxContactLimitException is thrown.
            int currentCapacity = SCHEDULED_CONTACTS_MAX_LIMIT - currentActiveContacts;
            log("DialingListStore.importContacts(). Total contacts after scrubbing: "
                    + contactsToInsert.size());
            if (insertDialingListRecords(contactsToInsert, currentCapacity)) {
                throw new MaxContactLimitException();
            }
            
            log("DialingListStore.importContacts(). Done processing contact list");
            
        } catch (IOException ioe) {
            log(String.format(
                    "DialingListStore.importContacts() : error reading temp file: %s", 
                    tempFile.getName() ), ioe);
            throw new IOException("error reading file", ioe);
        } finally {
            // Runs on every exit, so the temp file is removed whether the import succeeds, throws
            // or hits the limit.
            cleanupAfterScheduledImport(tempFileBufferedData, tempFile);
        }
    }

    private void cleanupAfterScheduledImport(BufferedReader tempFileBufferedData,
            File tempFile) {
        if(null != tempFileBufferedData) {
            try {
                tempFileBufferedData.close();
            } catch (Exception e) {
                log("DialingListStore.performScheduledImport(). Failed to close buffered stream", e);
            }
        }
        
        if (tempFile.exists()) {
            try { 
                tempFile.delete();
            } catch (SecurityException e) { 
                log("DialingListStore.performScheduledImport() : Could not delete the temp file" 
                                + tempFile.getAbsolutePath(), e);
            }
        }
    }

    private void writeStreamToTempFileWithMaxLimit(BufferedReader remoteBufferedData,
            File tempFile) throws IOException {
        String line;
        int tempLineCount = 0;
        BufferedWriter bufferedWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new FileWriter(tempFile));

            // make sure we only write total lines <= CONTACTS_MAX_LIMIT
            // excess must be ignored
            while ((line = remoteBufferedData.readLine()) != null
                    && tempLineCount < CONTACTS_MAX_LIMIT
                    && !interrupt) {
                if (line.trim().length() == 0) {
                    continue;
                }
                bufferedWriter.write(line);
                bufferedWriter.newLine();
                tempLineCount++;
            }
        } finally {
            // The remote reader is closed by this method, not by the caller.
            try {
                remoteBufferedData.close();
            } catch (IOException e) {
                log("DialingListStore.writeStreamToTempFileWithMaxLimit(). Failed to close buffered stream reader", e);
            }

            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    log("DialingListStore.writeStreamToTempFileWithMaxLimit(). Failed to close buffered stream writer", e);
                }
            }
        }
    }

    /**
     * May be called from another thread; interrupt is volatile, so the read, scrub and insert
     * loops see it at their next check.
     */
    public void interruptImport() {
        interrupt = true;
        log("DialingListStore.interrupt() : interrupted the import");
    }

    /**
     * Checks that the active and unexpired contact count for a given campaign,
     * together with the contacts being imported, does not exceed the max contacts allowed.
     * When it does, the error info of the import is updated.
     */
    private boolean isImportContactsAllowed(int campID, int numContactsBeingImported) {

        boolean importAllowed = true;

        //get the number of active and unexpired contacts for the current campaign
        int numContacts = getNumActiveContacts(campID);

        log("DialingListStore.isImportContactsAllowed() - current active contacts for the campaign:"+numContacts);
        log("DialingListStore.isImportContactsAllowed() - number of valid contacts to be imported:"+numContactsBeingImported);

        // Besides returning false, this sets the error info that the caller reads; e.g. 999,000
        // active plus 1,500 new exceeds 1,000,000.
        if ((numContacts + numContactsBeingImported) > CONTACTS_MAX_LIMIT) {
            String errorMsg = "Import contacts aborted as the number of active contacts for the campaign will exceed maximum threshold(" + 
            CONTACTS_MAX_LIMIT + "), please try again later.";

            log("DialingListStore.isImportContactsAllowed() -"+errorMsg);

            importContactsErrBean.setMaxContactLimitExceeded(true);
            importContactsErrBean.setImportContactsErrorMessage(errorMsg);

            importAllowed = false;   
        }
        
        return importAllowed;        
    }

    private int getNumActiveContacts(int campID) {
        DialingListDAO dao = (DialingListDAO)Provider.getDAO("DialingListDAO");

        //we are interested only in active and un-expired contacts
        int[] callStatusToGet = {4,1,6,8};
        return dao.getNumContactsByCallStatus(campID, callStatusToGet);
    }

    /**
     * The method to 
     *  1) drop contact records with an invalid phone01
     *  2) scrub duplicate contact records from the given list when overwrite is enabled
     *  
     * @param rows
     * @return List<String[]> list of arrays of contact attributes. ready to be imported.
     * @throws ConfigException
     * @throws IOException
     */
    private List<String[]> createRecords(List<String[]> rows) throws ConfigException, IOException {

        List<String[]> newContacts = new ArrayList<String[]>(rows.size());
        Set<String> phoneNumbersFromNewContacts = new HashSet<String>(3 * rows.size());
        
        // Campaign phones are fetched only when scrubbing. With duplicates allowed an empty set is
        // used, and the clear() below does nothing to it.
        DialingListDAO dao = (DialingListDAO) Provider.getDAO("DialingListDAO");
        
        // Both the sets must be mutually exclusive
        Set<String> phoneNumbersForCampaign = isOverwrite ? 
                dao.getAllPhonesForCampaign(this.campaignID) :
                Collections.<String> emptySet();

        for (String[] aRecord : rows) {
            
            if (interrupt) {
                break;
            }

            // Phone1 is checked again because parseOneLine returns invalid-phone1 records instead
            // of dropping them; each such record adds to failedCount.
            if (!isValidPhoneNumber(aRecord[3])) {
                //the phone number is not in valid format, because it is not
                //a numeric value
                failedCount++;
                continue;
            }
            
            if (isOverwrite) {
                updateNewContactsListAfterScrubbingForDuplicate(
                        newContacts, phoneNumbersForCampaign,
                        phoneNumbersFromNewContacts, aRecord);
            } else {
                newContacts.add(aRecord);
            }
        }

        /*
         * flush the memory
         */
        phoneNumbersForCampaign.clear();

        return newContacts;
    }

    private void updateNewContactsListAfterScrubbingForDuplicate(
            List<String[]> newContacts, Set<String> phoneNumbersForCampaign,
            Set<String> phoneNumbersFromNewContacts, String[] aRecord)
            throws ConfigException, IOException {

        boolean duplicateRecord = false;
        // Indices 3 to 5 are phone1 to phone3. A phone added to the seen set stays there even when
        // a later phone of the same record turns out to be a duplicate and the record is dropped.
        // A record repeating its own number, e.g. phone1 and phone2 both 5551234, counts as a
        // duplicate.
        for (int i = 3; i < 6; i++) {
            if (StringUtils.isEmpty(aRecord[i])) {
                continue;
            }

            boolean isPartOfDB = phoneNumbersForCampaign.contains(aRecord[i]);
            boolean isNewContact = false;
            if (!isPartOfDB) {
                /*
                 *  true when phone# is not part of listOfExistingContacts, AND not part of listOfPhonesFromImportedFile 
                 */
                isNewContact = phoneNumbersFromNewContacts.add(aRecord[i]);
            }

            if (isPartOfDB || !isNewContact) {
                /*
                 * ( part of listOfExistingContacts) || (listOfPhonesFromImportedFile ^ isNewContact)
                 *  =  part of listOfExistingContacts || (part of listOfPhonesFromImportedFile)
                 */
                duplicateRecord = true;
                duplicateContactsCount++;
                break;
            }
        }

        if(!duplicateRecord) {
            newContacts.add(aRecord);
        }
    }

    /**
     * parse the parameters
     * accountNumber, firstName, lastName, phone1, phone2, phone3, dialTime
     *
     * FULL space is allowed in each of the parameters
     *
     * @param oneLine the line storing account number, first name, last name, phone1, phone2, phone3, dial time
     */
    public String[] parseOneLine(String oneLine) {
        
        // Slots are fixed: 0 account, 1 first name, 2 last name, 3 to 5 phone1 to phone3, 6 dial
        // time, and callers index by these. Only the "commadelim" type fills them; for any other
        // file type all seven slots stay null.
        String[] values = new String[7];
        String accountNumber = "";
        String firstName = "";
        String lastName = "";
        String phone1 = "";
        String phone2 = "";
        String phone3 = "";
        String dialTime = "";
        
        importContactsErrorOccured = false; //reset this value, so that next record will be persisted 
                                            //incase of error with previous record

        if (fileType.equals("commadelim")) {

            // split drops trailing empty tokens, so "123,Ann,,5551234,," yields 4 tokens. The
            // index checks below leave missing trailing fields as "".
            String[] parsedTokens = oneLine.split(",");
            int numTokens = parsedTokens.length;

            if (accountNameIndex != -1 && accountNameIndex < numTokens) {
                accountNumber = parsedTokens[accountNameIndex];
            }

            if (firstNameIndex != -1 && firstNameIndex < numTokens) {
                firstName = parsedTokens[firstNameIndex];
            }

            if (lastNameIndex != -1 && lastNameIndex < numTokens) {
                lastName = parsedTokens[lastNameIndex];
            }

            if (phone1Index != -1 && phone1Index < numTokens) {
                phone1 = parsedTokens[phone1Index];
            }

            if (phone2Index != -1 && phone2Index < numTokens) {
                phone2 = parsedTokens[phone2Index];
            }

            if (phone3Index != -1 && phone3Index < numTokens) {
                phone3 = parsedTokens[phone3Index];
            }

            if (dialTimeIndex != -1 && dialTimeIndex < numTokens) {
                dialTime = parsedTokens[dialTimeIndex];
            }

            //get rid of extra spaces (left, right)
            values[0] = accountNumber.trim();
            values[1] = firstName.trim();
            values[2] = lastName.trim();
            values[3] = phone1.trim();
            values[4] = phone2.trim();
            values[5] = phone3.trim();
            values[6] = dialTime.trim();

            // validation for phone01 field
            //Revisit:- do we need trim here for phone1, as trim is already done while setting values in values array? 
            if ((null == phone1) || ("".equals(phone1.trim()) || !isValidPhoneNumber(phone1))) {
                
                // The record is still returned with phone1 set. createRecords drops it by
                // rechecking values[3], and phone2, phone3 and dial time are not validated for it.
                log("DialingListStore.parseOneLine()..Contact with invalid phone01 field not imported.");
                log("DialingListStore.parseOneLine()..Contact Details.");
                log("DialingListStore.parseOneLine()..accountNumber :"+accountNumber);
                log("DialingListStore.parseOneLine()..firstName :"+firstName);
                log("DialingListStore.parseOneLine()..lastName :"+lastName);
                log("DialingListStore.parseOneLine()..phone1 :"+phone1);
                log("DialingListStore.parseOneLine()..phone2 :"+phone2);
                log("DialingListStore.parseOneLine()..phone3 :"+phone3);
                log("DialingListStore.parseOneLine()..Dial Time :"+dialTime);
                
                importContactsErrBean.setImportContactsErrorOccurred(true);
                
                importContactsErrorOccured = true;
                
                //set Error in Import Contacts Info
                importContactsErrBean.setErrorMessage("Contact(s) with invalid phone01 field were not imported.");
                return values;  //phone 01 is invalid so return values after logging, setting flag and error messages
            }
            
            //validate DialTime for a contact, if entered in import contacts.
            //if a contact has invalid time in Dial Time field it will be imported with blank callback time.
            if ((!"".equals(dialTime)) && !isValidDialTime(dialTime)) {
                values[6] = "";
                log("DialingListStore.parseOneLine()..Contact with invalid Dial Time field imported with blank callback time.");
                log("DialingListStore.parseOneLine()..Contact Details.");
                log("DialingListStore.parseOneLine()..accountNumber :"+accountNumber);
                log("DialingListStore.parseOneLine()..firstName :"+firstName);
                log("DialingListStore.parseOneLine()..lastName :"+lastName);
                log("DialingListStore.parseOneLine()..phone1 :"+phone1);
                log("DialingListStore.parseOneLine()..phone2 :"+phone2);
                log("DialingListStore.parseOneLine()..phone3 :"+phone3);
                log("DialingListStore.parseOneLine()..Dial Time :"+dialTime);
                importContactsErrBean.setErrorOccurred(true);
                //set Error in Import Contacts Info
                importContactsErrBean.setErrorMessage("Contact(s) with invalid Dial Time field were imported with blank callback time.");
                log("DialingListStore.parseOneLine()..Contact with invalid Dial Time field="+dialTime);
            }

            //validate phones, if entered in import contacts.
            //if a contact has invalid fields in phone02, phone03 fields they will be blanked and the contact will be imported
            if ((!"".equals(phone2)) && !isValidPhoneNumber(phone2)) {
                values[4] = "";
                importContactsErrBean.setErrorOccurred(true);
                //set Error in Import Contacts Info
                importContactsErrBean.setErrorMessage("Contacts with invalid phone02 field have been imported with blank phone02 field.");
                log("DialingListStore.parseOneLine()..Contact with invalid phone02 field="+phone2);

            }

            if ((!"".equals(phone3)) && !isValidPhoneNumber(phone3)) {
                values[5] = "";
                importContactsErrBean.setErrorOccurred(true);
                //set Error in Import Contacts Info
                importContactsErrBean.setErrorMessage("Contacts with invalid phone03 field have been imported with blank phone03 field.");
                log("DialingListStore.parseOneLine()..Contact with invalid phone03 field="+phone3);
            }

        }
        return values;
    }
     
    private AreaCodeConfig getAreaCodeConfig(String phoneNum) {
        return AreaCodesLoader.instance().getAreaCodeConfig(phoneNum);
    }
    
    /**returns the gmtOffset to use 
    * if the areaCodeConfig is null, return default time zone's offset
    * @param acConfig
    * @return
    */
    private short getOffset(AreaCodeConfig acConfig) throws ConfigNotFoundException {
       
       short gmtOffset = 0;
       
       if (acConfig == null)  {
           //get the default time zone id from Java
           //get the property id and get the mapping from TimezoneMapping property file
           TimeZone tz = TimeZone.getDefault();
           String tzId = tz.getID();
           Properties props = Config.getProperties("TimezoneMapping.properties");
           
           String index = null;
           String tzoneid = null;
           
           // Keys of the mapping file are offsets, parsed as a short below, and values are zone
           // IDs. If no value equals the server zone ID, the loop ends on the last key enumerated
           // and that key is used.
           for (Enumeration tzones = props.propertyNames(); tzones.hasMoreElements();) {
               index = (String)tzones.nextElement();
               tzoneid = props.getProperty(index);
               
               if ((tzoneid != null) && tzoneid.equals(tzId)) break;
               
           }
           
           //get property from associated index and store in gmtOffset
           gmtOffset = Short.parseShort(index);
           
           return gmtOffset;
       }
       
       else {
           
          gmtOffset = (short) acConfig.getGMTzone();
          return gmtOffset;
           
       }
   }
 
    /**
    * if acConfig is null, return the default time zone's dstusage setting.
    * @param acConfig
    * @return
    */
   private boolean isDstEnabled(AreaCodeConfig acConfig) {
       boolean dstEnabled = false;
       
       if (acConfig != null)  {
          // use the DST setting of the related areaCode
            if (acConfig.getDSTenabled().equalsIgnoreCase("Y")) {
                dstEnabled = true;
            }
       }
       else {
            TimeZone tz = TimeZone.getDefault();
            dstEnabled = tz.useDaylightTime();
       }
       
       return dstEnabled;
   }
    
   public int getNumRecsInserted() {
       return count;
   }
   
   public int getNumRecsFailedInsert() {
       return failedCount;
   }
   
   /**
    * insert a list of new contacts into db as a list of Contact config objects.
    *  
    * Cap on Scheduled contact per campaign is 20k. for schedule import campaign's Active Unexpired contacts will contain scheduled contacts also.
    * If campaign contacts are more than this limit, we will import only 20k number of contacts and simply ignore contacts above that cap. 
    * 
    * Cap on Manual Contacts per campaign is 1M.
    * 
    * Both the cap is independent of each other.
    * 
    * @param newContacts
    * @param currentCapacity {for scheduled import, currentCapacity should always assume that cap is to be set to 20K (SCHEDULED_CONTACTS_MAX_LIMIT). 
    *                            Thus, when handling scheduled contacts ingest, currentCapacity = 20K - current contacts count. While handling 
    *                            manual contact import, currentCapacity = 1M - current contacts count.}
    * @return boolean whether the number of contacts importing > current capacity
    * @throws ConfigException
    * @throws IOException
    * @throws ConcurrentContactImportException 
    */
   public boolean insertDialingListRecords(List<String[]> newContacts, int currentCapacity) throws ConfigException, 
        IOException, ConcurrentContactImportException {

        log("DialingListStore.insertDialingListRecords()...# of total new contacts to insert:"+newContacts.size());
        log("DialingListStore.insertDialingListRecords()...# of capacity of undialing contacts for this campaign:"+currentCapacity);
                
        AreaCodeConfig acConfigPh1 = null;
        AreaCodeConfig acConfigPh2 = null;
        AreaCodeConfig acConfigPh3 = null;
              
        //area code to retrieve the time zone
        short gmtOffsetPh1 = -1;
        short gmtOffsetPh2 = -1;
        short gmtOffsetPh3 = -1;
        boolean isDstPh1 = true;
        boolean isDstPh2 = true;
        boolean isDstPh3 = true;
        // This is decided once from the sizes passed in. Contacts past the capacity are dropped by
        // the loop check, and the caller learns of it only through this return value.
        boolean maxLimitExceeded = newContacts.size() > currentCapacity;

        //  create the list in batches
        int index = 0;
        int BATCH_SIZE = 2000;
        DialingListConfig[] configs = new DialingListConfig[BATCH_SIZE];

        int total_records_commited = 0;
        try {
            for (String []contact : newContacts) {

                // Leaving the loop still sends the partly filled batch to the create after the
                // loop, so contacts converted before an interrupt or before capacity ran out are
                // inserted. A capacity of zero or less inserts nothing.
                if (interrupt || currentCapacity <= 0) {
                    break;
                }

                acConfigPh1 = getAreaCodeConfig(contact[3]);
                // Phone2 and phone3 settings are reset for every contact so one contact's values
                // do not carry into the next; an empty field keeps offset -1 and DST true.
                gmtOffsetPh2 = -1;
                gmtOffsetPh3 = -1;
                isDstPh2 = true;
                isDstPh3 = true;
                if (!StringUtils.isEmpty(contact[4])) {
                    acConfigPh2 = getAreaCodeConfig(contact[4]);
                }
                if (!StringUtils.isEmpty(contact[5])){
                     acConfigPh3 = getAreaCodeConfig(contact[5]);
                }

                gmtOffsetPh1 = getOffset(acConfigPh1);
                isDstPh1 = isDstEnabled(acConfigPh1);

                if (!StringUtils.isEmpty(contact[4])){
                    
                    gmtOffsetPh2 = getOffset(acConfigPh2);
                    isDstPh2 = isDstEnabled(acConfigPh2);
                }

                if (!StringUtils.isEmpty(contact[5])){
                    
                    gmtOffsetPh3= getOffset(acConfigPh3);
                    isDstPh3 = isDstEnabled(acConfigPh3);
                }

                //Time is formed 
                Date callbackDateTime = getCallbackDateTime(contact[6], acConfigPh1);
                
                // The dial time is stored as given, while the callback time comes from phone1's
                // area code zone.
                configs[index] = new DialingListConfig(campaignID, contact[0], contact[1], contact[2], contact[3], contact[4], contact[5], contact[6], gmtOffsetPh1, isDstPh1, gmtOffsetPh2, isDstPh2, gmtOffsetPh3, isDstPh3, callbackDateTime);

                index++;
                currentCapacity--;

                // Full batches are flushed only when the list holds more than BATCH_SIZE contacts;
                // smaller lists go out in the single create after the loop. BATCH_SIZE here is the
                // local 2000, which shadows the class constant of 10000.
                if (newContacts.size() > BATCH_SIZE && index >= BATCH_SIZE) {
                    log("DialingListStore.insertDialingListRecords()...# of Dialinglist configs to create:"+configs.length);
                    Config.create(configs);
                    count +=index;
                    index=0;
                    configs=new DialingListConfig[BATCH_SIZE];
                    // The running total goes to the import status after every full batch, so
                    // progress is visible before the import ends.
                    total_records_commited +=BATCH_SIZE;
                    
                    //Updating contactsImportedCount for scheduled import.
                    updateContactsImportedCount(total_records_commited);
                }
            }
            
            log("DialingListStore.insertDialingListRecords()...# of Dialinglist configs to create i.e less than batch size of "+BATCH_SIZE+" :"+index);
            if(index > 0){
            	Config.create(Arrays.copyOf(configs, index));
    	        count += index;
                total_records_commited +=index;
            }
        } catch (ConstraintViolationException cve) {
            log("DialingListStore.insertDialingListRecords()...ConstraintViolationException Occurred :" + cve);
            throw new ConcurrentContactImportException(cve);
        }
        catch (ConfigException ce) {
            log("DialingListStore.insertDialingListRecords()...Config Exception Occurred :"+ce);
            // Contacts not yet counted as committed are recorded as failed; e.g. 5000 contacts
            // with 4000 committed gives 1000.
            this.failedCount = newContacts.size() - total_records_commited;
            log("DialingListStore.insertDialingListRecords()...# of Dialinglist configs we failed to insert :"+failedCount);
            throw ce;
        }
        catch (IOException ioe) {
            log("DialingListStore.insertDialingListRecords()...IO Exception Occurred :"+ioe);
            this.failedCount = newContacts.size() - total_records_commited;
            log("DialingListStore.insertDialingListRecords()...# of Dialinglist configs we failed to insert :"+failedCount);
            throw ioe;
        } 
        catch(Exception e) {
            log("DialingListStore.insertDialingListRecords()...Exception Occurred :",e);
            this.failedCount = newContacts.size() - total_records_commited;
            log("DialingListStore.insertDialingListRecords()...# of Dialinglist configs we failed to insert :"+failedCount);
            throw new ConfigException("error inserting OB contacts", e);
        }
        
        log("DialingListStore.insertDialingListRecords()...total_records_commited:"+total_records_commited);
        
        return maxLimitExceeded;    
   }

    private void updateContactsImportedCount(int total_records_commited) {
        
        //wouldn't update the imported count unless asked to
        if(! updateContactImportCount){ 
            return;
        }

        log(String.format("Updating contactsImportedCount to %d for campaign %d", 
                total_records_commited, campaignID ));
        OutboundImportStatusDAO importStatusDAO = (OutboundImportStatusDAO) Provider.getDAO("OutboundImportStatusDAO");
        // The count is recorded under the MANUAL import type whichever import is running, and only
        // when the constructor flag asks for it.
        importStatusDAO.txUpdateContactsImportedCount(total_records_commited, campaignID, OutboundContactsImportType.MANUAL);
    }
    
    /**
     * get call back date time
     * @param dialTime
     * @param acConfigPh1
     * @return
     */
    private Date getCallbackDateTime(String dialTime, AreaCodeConfig acConfigPh1) {

        Date callbackDateTime = new Date(); //Set it to current server time

        //Time is given in HH:MM format.
        if (!StringUtils.isEmpty(dialTime)) {
            // In the import flows dialTime has passed isValidDialTime or been blanked in
            // parseOneLine, so both parts parse as integers.
            String[] dialTimeHrMin = dialTime.trim().split(":");
            
            // Hour and minute are set on today's date in phone1's area code zone, or in the server
            // zone without a config. Milliseconds keep their current value; "09:30" gives today at
            // 09:30:00 in that zone.
            Calendar cal = Calendar.getInstance(getTimezone(acConfigPh1));
            cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(dialTimeHrMin[0]));
            cal.set(Calendar.MINUTE, Integer.valueOf(dialTimeHrMin[1]));
            cal.set(Calendar.SECOND, 0);
            callbackDateTime = cal.getTime();
        }
        
        //Since this time is local time, we need to convert it GMT.
        //And we need to compare with currentTime which is always GMT
        //so converting dialTime to GMT.  
        callbackDateTime = convertToGmt(callbackDateTime);
        
        return callbackDateTime;
    }

/**
 * get call timezone for current contact using a timezone property file contains mapping of ID to timezone where ID maps to gmt offset
 * @param areaCode
 * @return
 */
	private TimeZone getTimezone(AreaCodeConfig areaCode) {

		if (areaCode != null) {
			int gmtZoneId = areaCode.getGMTzone();
			// The area code's GMT zone number is the key into TimezoneMapping.properties. A zone
			// ID that TimeZone does not recognise resolves to GMT.
			String timeZone = timezoneProp.getProperty(String.valueOf(gmtZoneId));
			return TimeZone.getTimeZone(timeZone);
		} else {
			return TimeZone.getDefault();
		}
	}

	private void log(String message) {
		if(log.isEnabled(LogLevels.DEBUG)) {
			log.debug(message);
		}
	}
	
	private void log(String message, Throwable throwable) {
		if(log.isEnabled(LogLevels.DEBUG)) {
			log.debug(message, throwable);
		}
	}
	
    private boolean isValidPhoneNumber(String value) {
        
    	if(StringUtils.isEmpty(value)) {
    		return false;
    	}
    	
        String escapedPlus = Pattern.quote("+");
        // One optional leading '+' then at least one digit, checked on the trimmed value:
        // "+15551234" matches, but "555-1234" and "" do not.
        Pattern pat = Pattern.compile(escapedPlus  + "{0,1}[0-9]+");
        Matcher matcher = pat.matcher(value.trim());
        
        return matcher.matches();
    }
    
    /**
     * Returns <code>true</code> iff:
     * <li>Input is not a null or blank string</li>
     * <li>Input is a 24 hours' time of format "HH:MM". Example: True for 23:58, but False for 3:13AM.</li> 
     * @param time
     * @return
     */
    private boolean isValidDialTime(String time) {
        
        log("AppAdminUtil.isValidDialTime - time = " + time);
        
        if(time == null || "".equals(time.trim())){
            log("AppAdminUtil.isValidDialTime returns false - time is blank or null");
            return false;
        }
        
        // The hour may have one or two digits and the minute must have two: "7:05" and "23:58"
        // match, but "24:00" and "7:5" do not.
        Matcher matcher = time24HrPattern.matcher(time.trim());
        
        return matcher.matches();

    }
    
    /**
     * Converts a date from local server time to GMT.
     * As cronTab job compares currentGMTtime
     * With callback time  which is given in server's local time
     * This method is to convert provided time to GMT
     * 
     * We think it's same as server in GMT time
     * Then depends on the time zone and DST properties
     * We get the dateTime in GMT
     * 
     * 
     * @param date
     * @return
     */
    private Date convertToGmt(Date date) {
        
        if (null == date) {
            return null;
        }
        
        TimeZone tz = TimeZone.getDefault();
        
        // Shifts the instant back by the server's raw offset; on a server at +05:30, 14:00 becomes
        // 08:30.
        Date ret = new Date(date.getTime() - tz.getRawOffset());
        
        // if we are now in DST, back off by the delta. Note that we are checking the GMT date, this is by design.
        if (tz.inDaylightTime(ret)) {
            Date dstDate = new Date(ret.getTime() - tz.getDSTSavings());
            
            // check to make sure we have not crossed back into standard time
            if (tz.inDaylightTime(dstDate)) {
                ret = dstDate;
            }
        }
        
        return ret;
    }
}
