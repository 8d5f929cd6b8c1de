/*
 * Adds a completion-cause code and its text to the status held by MrcpResult, with getters and
 * setters for both.
 */
package com.cisco.wf.mrcp.client.impl;

import com.cisco.wf.mrcp.client.MrcpResult;

public class MrcpGrammarResult extends MrcpResult
{
    private int completionCauseCode;

    private String completionCause = "";

    /**
     * By default the cause code is 0 and the text is empty.
     */
    public MrcpGrammarResult()
    {
        super();
        completionCauseCode = 0;
        completionCause = "";
    }

    public MrcpGrammarResult(int statusCode, int completionCauseCode,
            String completionCause)
    {
        // Only the status code is forwarded; the superclass's second argument is always the empty
        // string here.
        super(statusCode, "");
        this.completionCauseCode = completionCauseCode;
        this.completionCause = completionCause;

    }

    public int getCompletionCauseCode()
    {
        return completionCauseCode;
    }

    public void setCompletionCauseCode(int completionCauseCode)
    {
        this.completionCauseCode = completionCauseCode;
    }

    public String getCompletionCause()
    {
        return completionCause;
    }

    public void setCompletionCause(String completionCause)
    {
        this.completionCause = completionCause;
    }
}
