package com.cisco.wf.mrcp.asr.dialog;

/**
 * Class to encapsulate the recognition result
 * 
 */
public class DORecResult 
{
    private String DTMFResult = "";
    /**
     * Holds one of the DTMF_ codes below, though any int is accepted. isDTMFSuccessful() treats
     * codes 1, 2 and 3 as success.
     */
    private int resultStatus;

    /**
     * 0 is also the status the protected constructor sets, so a default result reads as empty.
     */
    public static final int	DTMF_EMPTY_RESULT                 = 0;
    public static final int DTMF_DONE_BY_TERMINATION_KEY      = 1;
    public static final int DTMF_DONE_BY_REACHING_MAX_LENGTH  = 2;
    public static final int DTMF_DONE                         = 3;
    public static final int DTMF_TERM_BY_TIMEOUT              = 4;
    public static final int DTMF_TERM_BY_CANCEL_KEY           = 5;
    public static final int DTMF_TERM_BY_ERROR_KEY            = 6;
    /**
     * Codes 0 and 7 have no dedicated query method and are never counted as successful.
     */
    public static final int DTMF_MIXED_WITH_VOICE             = 7;
    public static final int DTMF_TERM_BY_INVALID_PROCESSOR    = 8;

    /**
     * Constructor for the recognition result
     * 
     * @param strDTMF the DTMF result string
     * @param status status of the recognition
     */
    public DORecResult(String strDTMF , int status)
    {
	// The string is stored as given and may be null, unlike the default of "".
	DTMFResult = strDTMF;
	resultStatus = status;
    }

    /**
     * For subclasses that carry a non-DTMF result. It starts with an empty string, not null.
     */
    protected DORecResult()
    {
	DTMFResult = "";
	resultStatus = DTMF_EMPTY_RESULT;
    }

    /**
     * Get DTMF result
     * 
     * @return the DTMF result string
     */
    public String getDTMFResult()
    {
	return DTMFResult;
    }
	
    /**
     *Get recognition result status
     *
     * @return recognition result status number
     */
    public int	getDTMFResultStatus()	{ return resultStatus; }

    /**
     * Was the DTMF completed by termination key (e.g. #, *, #+)
     *
     * @return true if the DTMF was completed by terminating key
     */
    public boolean isDTMFCompletedByTerminationKey() { return (resultStatus == DTMF_DONE_BY_TERMINATION_KEY); }

    /**
     * Was the DTMF terminated because it reached its maximum length?
     *
     * @return true if the DTMF was completed by reaching its maximum length
     */
    public boolean isDTMFCompletedByReachingMaxLength() { return resultStatus == DTMF_DONE_BY_REACHING_MAX_LENGTH; }

    /**
     * Was DTMF terminated due to a timeout?
     *
     * @return true if the DTMF was terminated by timeout
     */
    public boolean isDTMFTerminatedByTimeout()             { return resultStatus == DTMF_TERM_BY_TIMEOUT; }
   
    /**
     * Was DTMF terminated due to an error key?
     *
     * @return true if the DTMF was terminated by an error key
     */
    public boolean isDTMFTerminatedByErrorKey()     { return resultStatus == DTMF_TERM_BY_ERROR_KEY; }

    /**
     * Was DTMF terminated due to a cancel key?
     *
     * @return true if the DTMF was terminated by a cancel key
     */
    public boolean isDTMFTerminatedByCancelKey() { return resultStatus == DTMF_TERM_BY_CANCEL_KEY; }

    /**
     * Was DTMF recognition completed successfully?
     *
     * @return true if the DTMF was successfully completed
     */
    public boolean isDTMFSuccessful() { return (resultStatus == DTMF_DONE_BY_TERMINATION_KEY)     ||
	    				       (resultStatus == DTMF_DONE_BY_REACHING_MAX_LENGTH) || 
					       (resultStatus == DTMF_DONE); }
	
    /**
     * Was DTMF terminated because the system received a DTMF processor
     * configuration object of the wrong type?
     *
     * @return true if the DTMF was terminated because the system received a DTMF processor
     *             configuration object of the wrong type?
     */
    public boolean isDTMFTerminatedByInvalidProcessor() { return (resultStatus == DTMF_TERM_BY_INVALID_PROCESSOR); }

    /**
     * Lets subclasses change the outcome after construction. No range check is applied.
     */
    protected void setResultStatus(int status) { resultStatus = status; }
}
