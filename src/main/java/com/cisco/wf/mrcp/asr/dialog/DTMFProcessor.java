package com.cisco.wf.mrcp.asr.dialog;

import com.cisco.app.ApplicationException;
import com.cisco.dialogservices.OperationAbortedException;

/**
 * Interface for processing DTMF input into a result
 *
 */
public interface DTMFProcessor {
	
	/**
	 * Failures come back as exceptions. The returned result's status tells how the DTMF input
	 * ended.
	 */
	public DORecResult processDTMF() 	
    throws MRCPProcessDTMFException, OperationAbortedException, ApplicationException;

}
