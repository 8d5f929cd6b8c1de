package com.cisco.wf.mrcp.asr.dialog.en;

import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationInterruptedException;
import com.cisco.dialog.ConfirmDialog;
import com.cisco.dialog.DialogObject;
import com.cisco.dialog.ExplicitConfirmDialog;
import com.cisco.dialog.SimpleRecognitionDialog;
import com.cisco.dialogservices.result.Instance;
import com.cisco.dialogservices.result.Interpretation;
import com.cisco.grammar.Recognizable;
import com.cisco.prompt.ConcatenatedPrompt;
import com.cisco.prompt.Playable;
import com.cisco.wf.dialog.DialogObjectImpl;
import com.cisco.wf.dialog.DtmfBuffer;
import com.cisco.wf.mrcp.asr.dialog.DOASRRecResult;
import com.cisco.wf.mrcp.asr.dialog.DORecResult;
import com.cisco.wf.mrcp.asr.dialog.DTMFProcessor;
import com.cisco.wf.mrcp.asr.dialog.DialogObjectDTMF;
import com.cisco.wf.mrcp.asr.dialog.ExplicitConfirmDTMFProcessor;
import com.cisco.wf.mrcp.asr.dialog.ExplicitConfirmParams;
import com.cisco.wf.mrcp.asr.dialog.MRCPGrammarException;
import com.cisco.wf.mrcp.asr.dialog.MRCPInvalidResultException;

/**
 *
 * <p>Title: ExplicitConfirmDialogImpl</p>
 * <p>Description: Implementation of an explicit confirm dialog object</p>
 *
 */
public class ExplicitConfirmDialogImpl extends DialogObjectDTMF
	implements ExplicitConfirmDialog, ExplicitConfirmParams {

 /**
 * DialogServices slot name
 *
 */
public static final String SLOT_DS = "yesno";
public static final String GRAMMAR_FILE = "ExplicitConfirm";

// Alternate keys are not supported; the keys are fixed to 1 (yes) and 2 (no).
private final char _keyForYes = '1';
private final char _keyForNo  = '2';

private long _lTimeout;

private Recognizable _grammar;


/* (non-Javadoc)
 * @see com.cisco.wf.mrcp.asr.dialog.GrammarConfigurableDialog#setGrammar(com.cisco.grammar.Recognizable)
 */
public void setGrammar(Recognizable grammar)
{
	_grammar = grammar;
}


public Recognizable getGrammar()
{
	return _grammar;
}


/* (non-Javadoc)
 * @see com.cisco.wf.mrcp.asr.dialog.ExplicitConfirmParams#setPositiveKey(char)
 */
public void setPositiveKey(char posKey)
{
	// Do nothing; no alternate keys are allowed at this time.
}


/* (non-Javadoc)
 * @see com.cisco.wf.mrcp.asr.dialog.ExplicitConfirmParams#getPositiveKey()
 */
public char getPositiveKey()
{
	return _keyForYes;
}


/* (non-Javadoc)
 * @see com.cisco.wf.mrcp.asr.dialog.ExplicitConfirmParams#setNegativeKey(char)
 */
public void setNegativeKey(char negKey)
{
	// Do nothing; no alternate keys are allowed at this time.
}


/* (non-Javadoc)
 * @see com.cisco.wf.mrcp.asr.dialog.ExplicitConfirmParams#getNegativeKey()
 */
public char getNegativeKey()
{
	return _keyForNo;
}


/* (non-Javadoc)
 * @see com.cisco.wf.mrcp.asr.dialog.DialogObjectDTMF#getDTMFBuffer()
 */
public DtmfBuffer getDTMFBuffer()
{
	return getChannel().getDtmfBuffer();
}


/* (non-Javadoc)
 * @see com.cisco.wf.mrcp.asr.dialog.ExplicitConfirmParams#setTimeout(long)
 */
public void setTimeout(long lTimeoutMSecs)
{
    setInitialTimeout(lTimeoutMSecs);   // TIMEOUT PROPAGATION
}


/* (non-Javadoc)
 * @see com.cisco.wf.mrcp.asr.dialog.ExplicitConfirmParams#getTimeout()
 */
public long getTimeout()
{
	return getInitialTimeout();
}


/* (non-Javadoc)
 * @see com.cisco.wf.mrcp.asr.dialog.DTMFIgnoreProcessor#ignoreThisDTMF(java.lang.String)
 */
public boolean ignoreThisDTMF(String dtmfEvent)
{
	return false;
}


/**
 * Basic invoke method that triggers a simple recognition dialog if a custom grammar
 * is configured, otherwise falls back to the default invoke.
 * @see com.cisco.dialog.DialogObject
 */
public DialogObject.Result invoke() throws ApplicationException, InterruptedException {

	if(getGrammar() != null)
	{
		SimpleRecognitionDialogImpl srd = null;

		try {
			// create a simple recognition dialog
			srd = (SimpleRecognitionDialogImpl)this.getChannel().create(SimpleRecognitionDialog.class);
		}
		catch (ApplicationException ae) {
			trace("Exception creating SimpleRecognitionDialog:", ae);
			throw ae;
		}

		srd.setInterruptible(this.isInterruptible());
		srd.setBargeIn(this.getBargeIn());
		srd.setContinueOnPromptErrors(this.continueOnPromptErrors());
		srd.setFlushBufferedDigits(this.getFlushBufferedDigits());
		srd.setMaxErrors(this.getMaxErrors());

		srd.setTimeout(this.getInitialTimeout());

		srd.setGrammar(this.getGrammar());
		srd.setPrompt(this.getInitialPrompt());

		srd.setTimeoutPrompt(this.getTimeoutPrompt());
		srd.setErrorPrompt(this.getErrorPrompt());

		DialogObject.Result srdRes = null;

		try {
			// execute the recognition dialog
			srdRes = srd.nestedInvoke();
		}
		catch (InterruptedException ex) {
			throw new ApplicationInterruptedException("UserDialogImpl: Disambiguation menu interrupted.", ex);
		}

		if((srdRes instanceof SimpleRecognitionDialog.Result))
		{
			SimpleRecognitionDialog.Result result = (SimpleRecognitionDialog.Result)srdRes;

			String tag = result.getTag();

			if(tag == null || tag.isEmpty())
				return null;

			return new ExplicitConfirmDialogImpl.Result(this, (tag.startsWith("yes") ? true : false));
		}
		else
		{
			// any other result is passed on unchanged
			return srdRes;
		}
	}
	else
	{
		return super.invoke();
	}
}


/* (non-Javadoc)
 * @see com.cisco.wf.mrcp.asr.dialog.DialogObjectImpl#createGrammar()
 */
protected Recognizable createGrammar() throws MRCPGrammarException
{
    return super.createGrammar(GRAMMAR_FILE);
}


/* (non-Javadoc)
 * @see com.cisco.wf.mrcp.asr.dialog.DialogObjectImpl#getGrammarId()
 */
protected String getGrammarId()
{
    return GRAMMAR_FILE;
}


/**
 * ExplicitConfirmDialog processing of an interpretation
 * @see com.cisco.dialog.DialogObjectImpl#processInterpretation(com.cisco.dialogservices.result.Interpretation)
 */
protected DialogObject.Result processInterpretation(Interpretation interpretation)
	throws MRCPInvalidResultException
{
	String strYesNo = null;
	Instance inst = interpretation.getInstance(0);

	if(inst.containsKey(SLOT_DS))
	{
		strYesNo = inst.getValue(SLOT_DS);

		if((strYesNo == null) || strYesNo.isEmpty())
			return null;

		return new ExplicitConfirmDialogImpl.Result(this, (strYesNo.equals("yes") ? true : false));
	}
	else
	{
		throw new MRCPInvalidResultException("ExplicitConfirmDialogImpl: Slot_" + SLOT_DS + " does not exist in Interpretation.");
	}
}


/**
 * Returns DTMFProcessor to be used to both process DTMF as part of the speech
 * recognition operation, and also to make a "post recognition" pass at DTMF.
 */
protected DTMFProcessor getDTMFProcessor()
{
    return new ExplicitConfirmDTMFProcessor(this);
}


/**
 * Return a prompt to be played based on the type of recognition result.
 */
protected Playable getPromptByResult(DOASRRecResult recResult)
{
    final int nSUCCESS = 0;
    final int nERROR   = 1;
    final int nTIMEOUT = 2;

    int status;

    if(recResult.isDTMFResult()) {

    	int resultStatus = recResult.getDTMFResultStatus();

    	if(resultStatus == DORecResult.DTMF_DONE_BY_REACHING_MAX_LENGTH) {
    		status=nSUCCESS;
    	} else if(resultStatus == DORecResult.DTMF_TERM_BY_ERROR_KEY) {
    		status=nERROR;
    	} else {	// ASSUME ONLY TIMEOUT FOR REMAINING STATUS
    		status=nTIMEOUT;
    	}

    } else {

    	String strType = recResult.getType();

    	if (strType.equals("RECOGNITION")) {
    		status = nSUCCESS;
    	} else if(strType.equals("NO_SPEECH_TIMEOUT")) {
    		status=nTIMEOUT;
    	} else {
    		status=nERROR;
    	}
    }

    Playable prompt = null;

    switch(status) {
        case nERROR :
            prompt = createCompositePrompt(getErrorPrompt(), getErrorPromptPrefix(), getPrompt(),
                getErrorPromptPostfix());
            break;
        case nTIMEOUT :
            prompt = createCompositePrompt(getTimeoutPrompt(), getTimeoutPromptPrefix(), getPrompt(),
                getTimeoutPromptPostfix());
            break;
        case nSUCCESS :
        default :
    }
    return prompt;
}


private Playable createCompositePrompt(Playable main, Playable prefix, Playable prompt,
    Playable postfix) {

    if (main != null) {
        return main;
    }
    ConcatenatedPrompt comPrompt = new ConcatenatedPrompt();
    if (prefix != null) {
        comPrompt.add(prefix);
    }
    if (prompt != null) {
        comPrompt.add(prompt);
    }
    if (postfix != null) {
        comPrompt.add(postfix);
    }
    return comPrompt;
}


/**
 * This method is called when a DTMF string is returned in lieu of a
 * speech recognition.
 */
protected DialogObject.Result processDTMFInterpretation(String dtmfResult)
{
    if(dtmfResult==null)
        return null;

    boolean result = false;

    char key = dtmfResult.charAt(0);

    if(key == _keyForYes)
        result = true;
    else if(key == _keyForNo)
        result = false;
    else
        return null;

    return new ExplicitConfirmDialogImpl.Result(this, result);
}


/**
 * Return name of this DialogObject to be used in trace log messages.
 */
protected String getDOName()
{
    return "ExplicitConfirmDialogImpl";
}


/**
 * ExplicitConfirmDialog result class
 * @see com.cisco.dialog.DialogObject
 */
public static class Result extends DialogObjectImpl.Result
	implements ConfirmDialog.Result {

	private boolean _result = false;

	/**
	 * Constructor
	 * @param source the dialog that created this result
	 * @param result the user response
	 */
	public Result(DialogObject source, boolean result) {
		super(source);
		_result = result;
	}

	/**
	 * Get the user's response to this confirmation dialog
	 */
	public boolean isConfirmed() {
		return _result;
	}

	public String toString() {
	    return String.valueOf(_result);
	}
}
}
