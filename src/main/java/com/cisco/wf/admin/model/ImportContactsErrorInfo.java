/*
 * Carries the outcome of a contact import back to its caller: a record count, two independent
 * error flags each with its own message, and flags for duplicate contacts and for exceeding the
 * contact limit. Each field is set and read only through plain accessors, with no checks and no
 * link between the flags, so a caller must set every flag it later relies on.
 */
package com.cisco.wf.admin.model;

public class ImportContactsErrorInfo {
    private int numRecs = 0;
    private boolean importContactsErrorOccurred = false;
    private String importContactsErrorMessage = null;
    /**
     * Left false unless a caller sets it, as is maxContactLimitExceeded below.
     */
    private boolean duplicateContactsExists;
    private boolean maxContactLimitExceeded;
    private String  errorMessage;
    /**
     * Kept apart from importContactsErrorOccurred, and setting one never changes the other;
     * hasErrorOccurred and isErrorOccurred both read this flag.
     */
    private boolean errorOccurred = false;

    public boolean hasImportContactsErrorOccurred() {
        return importContactsErrorOccurred;
    }

    public void setImportContactsErrorOccurred(boolean error) {
        this.importContactsErrorOccurred = error;
    }

    public String getImportContactsErrorMessage() {
        return importContactsErrorMessage;
    }

    public void setImportContactsErrorMessage(String msg) {
        this.importContactsErrorMessage = msg;
    }

    public void setNumRecords(int num) {
        this.numRecs = num;
    }

    public int getNumRecords() {
        return numRecs;
    }

    public void setDuplicateContactsExists(boolean duplicateContactsExists) {
        this.duplicateContactsExists = duplicateContactsExists;
    }

    public boolean isDuplicateContactsExists() {
        return duplicateContactsExists;
    }

    public boolean isMaxContactLimitExceeded() {
		return maxContactLimitExceeded;
	}

	public void setMaxContactLimitExceeded(boolean maxContactLimitExceeded) {
		this.maxContactLimitExceeded = maxContactLimitExceeded;
	}

	public void setErrorMessage(String errMsg) {
        this.errorMessage = errMsg;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public boolean hasErrorOccurred() {
        return errorOccurred;
    }

    public void setErrorOccurred(boolean error) {
        this.errorOccurred = error;
    }
    
    public boolean isErrorOccurred(){
    	return hasErrorOccurred();
    }

}
