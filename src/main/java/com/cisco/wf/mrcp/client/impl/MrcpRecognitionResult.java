/*
 * Holds one recognition result: completion-cause code, result string, content type and content
 * length, with the status code kept by MrcpResult.
 */
package com.cisco.wf.mrcp.client.impl;

import com.cisco.wf.mrcp.client.MrcpResult;

public class MrcpRecognitionResult extends MrcpResult{

    private String contentType;
    private int contentLen;

    private int completionCause ;

    private String xmlResultStr;
    
    /**
     * By default the numbers are 0 and the strings are empty.
     */
    public MrcpRecognitionResult()
    {
	super();
	completionCause = 0;
	contentLen =0;
	xmlResultStr = "";
	contentType = "";
    }  

    /**
     * The status code comes last here but is the only value forwarded to the superclass, with an
     * empty second argument. Only the completion cause has a setter, so the other fields are fixed
     * once constructed.
     */
    public MrcpRecognitionResult(int completionCause,
				 String xmlResultStr,
	                         String contentType, 
				 int len, 
				 int statusCode) 
    {
        super(statusCode, "");
	this.completionCause = completionCause;
	this.contentLen = len;
	this.xmlResultStr = xmlResultStr;
	this.contentType = contentType;
    }

    public void setCompletionCause(int completionCause)
    {
	this.completionCause = completionCause;
    }

    public int getCompletionCause()
    {
	return this.completionCause;
    }

    public String getContentType()
    {
	return this.contentType;
    }

    public int getContentLength()
    {
	return this.contentLen;
    }

    public String getRecResultString()
    {
	return this.xmlResultStr;
    }

}
