package com.cisco.wf.dialog;

import com.cisco.prompt.PromptQueue;

/**
 * DialogPromptQueue -- A <code>PromptQueue</code> with support for 
 * errors related to the populating and playing of this queue.
 */
public interface DialogPromptQueue extends PromptQueue
{

	/**
	 * Sets whether the queue continues after encountering a problem
	 * with one or more prompts.
	 */
	public void setContinueOnPromptErrors(boolean continueOnErrors);


    /**
     *  If java medialib reports that TTS is not available, then there
     * is no point in trying to play one of them.  
     */
    public boolean isTtsUnavailable();

    /**
     * Records that TTS cannot be played, so later TTS prompts can be skipped; isTtsUnavailable
     * reads it back.
     */
    public void setTtsUnavailable(boolean unavailable);
  
  
}
