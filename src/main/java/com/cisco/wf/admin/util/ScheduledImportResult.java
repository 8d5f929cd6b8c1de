/*
 * Fixed set of scheduled-import outcomes, each pairing a numeric code with a message key. Static
 * lookups map a stored code back to a constant or to its key, falling back to
 * IMPORT_INTERNAL_ERROR for unknown codes. The instance checks sort each outcome into success,
 * partial success or error by its code.
 */
package com.cisco.wf.admin.util;

public enum ScheduledImportResult {

  IMPORT_NONE(0, "obss.schedule.import.nostatus"),
  IMPORT_SUCCESS(1, "obss.schedule.import.success"),
  IMPORT_CONTACT_FILENOTFOUND_FAILURE(2,"obss.schedule.import.filenotfound"),
  IMPORT_DB_READ_ERROR(3, "obss.schedule.import.dbreaderror"),
  IMPORT_FILE_READING_FAILURE(4, "obss.schedule.import.filereadingerror"),
  IMPORT_INTERNAL_ERROR(5, "obss.schedule.import.internalerror"),
  IMPORT_SFTP_CONNECTION_FAILURE(6,"obss.schedule.import.sfptconnectionfailure"),
  IMPORT_HTTPS_CONNECTION_FAILURE(7,"obss.schedule.import.httpsconnectionfailure"),
  IMPORT_HTTPS_MALFORMED_URL_FAILURE(8,"obss.schedule.import.httpsmalformedurlfailure"),
  IMPORT_HTTPS_STREAMING_FAILURE(9,"obss.schedule.import.httpsstreamingfailure"),
  IMPORT_NO_CONTACTS_IMPORTED_FAILURE(10,"obss.schedule.import.nocontactsimportederror"),
  IMPORT_MAX_CONTACT_LIMIT_FAILURE(11,"obss.import.error.maxcontacts.exceeded"),
  IMPORT_CONCURRENT_FAILURE(12,"obss.import.concurrent.manual.error"),
  IMPORT_INTERRUPTED_ERROR(13,"obss.schedule.import.interrupterror"),
  IMPORT_ABORTED_ERROR(14,"obss.schedule.import.abortederror"),
  IMPORT_ALL_DUPLICATE_CONTACTS_FAILURE(15,"obss.schedule.import.duplicatescontactserror"),
  IMPORT_VALID_AND_DUPLICATE_CONTACTS(16,"obss.schedule.import.valid.and.duplicate.contacts"),  //Partial success
  IMPORT_VALID_AND_INVALID_CONTACTS(17,"obss.schedule.import.valid.and.invalid.contacts"),//Partial success
  IMPORT_VALID_AND_INVALID_DUPLICATE_CONTACTS(18,"obss.schedule.import.valid.and.invalid.duplicate.contacts"),//Partial success
  IMPORT_INVALID_DUPLICATE_CONTACTS_FAILURE(19, "obss.schedule.import.invalid.duplicate.contacts");

  private String message;
  private int code;

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  private ScheduledImportResult(int code, String message) {
    this.code = code;
    this.message = message;
  }

  /**
   * Returns the message key for code. Each non-matching constant resets the result to the
   * IMPORT_INTERNAL_ERROR key, and a match stops the loop, so a known code yields its own key and
   * an unknown one, such as 42, yields the internal-error key.
   */
  public static String getScheduledImportStatusMsg(int code) {
    String scheduledImportStatusMsg = "";
    for (ScheduledImportResult response : ScheduledImportResult.values()) {
      if (response.code == code) {
        scheduledImportStatusMsg = response.message;
        break;
      }
      else {
    	scheduledImportStatusMsg = ScheduledImportResult.IMPORT_INTERNAL_ERROR.getMessage();
      }
    }
    return scheduledImportStatusMsg;
  }
  
  /**
   * Same lookup returning the constant; an unknown code keeps the IMPORT_INTERNAL_ERROR default.
   */
  public static ScheduledImportResult getScheduledImportResult(int code) { 
	  ScheduledImportResult scheduledImportResult = ScheduledImportResult.IMPORT_INTERNAL_ERROR;
	  
	  for(ScheduledImportResult importResult: ScheduledImportResult.values()){
		  if (importResult.code == code) {
			  scheduledImportResult = importResult;
			  break;
		  }
	  }
	return scheduledImportResult;
  }

  public boolean isSuccess(){
    return code == ScheduledImportResult.IMPORT_SUCCESS.getCode();
  }

  /**
   * Any code above 1 except the three partial-success codes 16 to 18 counts as an error, so
   * IMPORT_NONE (0) is neither success nor error, while 19 is an error.
   */
  public boolean isError(){
    return (code > ScheduledImportResult.IMPORT_SUCCESS.getCode() )
            && !isPartialSuccess();
  }

  /**
   * Only codes 16, 17 and 18 count, and these are the ones isError excludes.
   */
  public boolean isPartialSuccess(){
    return ((code == ScheduledImportResult.IMPORT_VALID_AND_DUPLICATE_CONTACTS.getCode()) ||
            (code == ScheduledImportResult.IMPORT_VALID_AND_INVALID_CONTACTS.getCode()) ||
            (code == ScheduledImportResult.IMPORT_VALID_AND_INVALID_DUPLICATE_CONTACTS.getCode()));
  }

}
