package com.cisco.wf.mrcp.asr.channel;

import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationInterruption;
import com.cisco.dialogservices.DialogParameters;
import com.cisco.dialogservices.DialogServices;
import com.cisco.grammar.GrammarContext;

/**
 * An interface defining the various methods to support MRCP Speech Channel
 * 
 *
 */
public interface MRCPSpeechChannel extends DialogServices {

	/**
	 * Initializes the MRCP Speech Channel.
	 * 
	 * @param manager
	 *            MRCP media manager.
	 * @param uniqueID
	 *            MRCP unique ID.
	 */
	public void init(MRCPMediaManager manager, String uniqueID);

	/**
	 * Destroy an instance of MRCP speech channel.
	 */
	public void destroy();

	/**
	 * Sets the flag for continuing on prompt errors.
	 * 
	 * @param continueOnPromptErrors
	 *            Whether to continue or not on prompt errors.
	 */
	public void setContinueOnPromptErrors(boolean continueOnPromptErrors);

	/**
	 * Checks if speech was detected when attempting to read user input.
	 * 
	 * @return True if speech was detected when attempting to read user input.
	 */
	public boolean isSpeechDetected();

	/**
	 * Gets the grammar context for the MRCP Speech Channel.
	 * 
	 * @return The grammar context for the MRCP Speech Channel.
	 */
	public GrammarContext getGrammarContext();

	/**
	 * Aborts the MRCP Speech Channel.
	 * 
	 * @param e
	 *            Application Exception.
	 */
	public void abort(ApplicationException e);

	/**
	 * Interrupts the MRCP Speech Channel.
	 * 
	 * @param interruption
	 *            Application interruption.
	 */
	public void interrupt(ApplicationInterruption interruption);

	/**
	 * Clears interruption.
	 */
	public void clearInterruption();

	/**
	 * Clears DTMF buffer.
	 */
	public void clearDtmfBuffer();

	/**
	 * Gets DTMF buffer.
	 * 
	 * @return DTMF buffer.
	 */
	public String getDtmfBuffer();

	/**
	 * Sets the DTMF buffer.
	 * 
	 * @param dtmfBuffer
	 *            DTMF buffer values.
	 */
	public void setDtmfBuffer(String dtmfBuffer);

	/**
	 * Validates a call.
	 * 
	 * @param uap
	 *            UAP type of Call.
	 */
	public void validateSession(DialogParameters uap);

	/**
	 * Sets Local Source of MRCP.
	 * 
	 * @throws ApplicationException
	 *             Application Exception.
	 */
	public void setMrcpLocalSource() throws
			ApplicationException;

}
