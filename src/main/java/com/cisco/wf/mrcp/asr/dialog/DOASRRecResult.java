/*
 * Adds two kinds of result to the DTMF result: a speech Result tagged "RECOGNITION", or a bare
 * named type. A flag marks DTMF results so isTimeoutResult can check either the inherited status
 * or the type string.
 */
package com.cisco.wf.mrcp.asr.dialog;

import com.cisco.dialogservices.result.Result;

public class DOASRRecResult extends DORecResult {
	
	public DOASRRecResult(Result result) {
		this.result = result;
		type = "RECOGNITION";
	}
	
	public DOASRRecResult(String strDTMF, int nReason)
	{
		super(strDTMF, nReason);
		isDTMFResult = true;
	}
	
	public DOASRRecResult(String type)
	{
		this.type = type;
	}
	public boolean isDTMFResult()
	{
		return isDTMFResult;
	}
	
	public boolean isTimeoutResult()
	{
		// DTMF results check for DTMF_TERM_BY_TIMEOUT; other results match the type
		// "NO_SPEECH_TIMEOUT".
		if (isDTMFResult)
			return isDTMFTerminatedByTimeout();
		else
			return getType().equals("NO_SPEECH_TIMEOUT");
	}
	
	public String getType() {
		return type;
	}
	
	public Result getResult() {
		return result;
	}

	private boolean isDTMFResult = false;
	private String type = null;
	private Result result;
}
