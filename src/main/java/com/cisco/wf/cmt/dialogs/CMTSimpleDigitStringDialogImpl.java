package com.cisco.wf.cmt.dialogs;

import com.cisco.app.ApplicationException;
import com.cisco.dialog.DialogObject;
import com.cisco.dialog.SimpleDigitStringDialog;
import com.cisco.prompt.PromptContext;
import com.cisco.prompt.PromptQueue;
import com.cisco.wf.dialog.DialogObjectImpl;
import com.cisco.wf.dialog.DtmfBuffer;

/**
 * Gathers DTMF digits into a string. It ends on the terminating key, on maxDigits accepted digits,
 * on a timeout in the last attempt, or when attempts run out. A timeout, a cancel or a
 * filtered-out key each use up one attempt.
 */
public class CMTSimpleDigitStringDialogImpl extends CMTDialogImpl
		implements SimpleDigitStringDialog {
	private int maxDigits = 10;

	private char terminatingKey = '#';

	private char cancelKey = '*';

	private boolean clearDigitsOnRetry = true;

	private String digitFilter = "0123456789*#ABCD";

	private int errorsCnt = 0;

	/**
	 * The capacity comes from the default maxDigits only. setMaxDigits does not resize it, and the
	 * buffer grows as needed.
	 */
	private StringBuffer result = new StringBuffer(maxDigits);


    /**
     *  @param clear turn the feature on or off.
     */
    public void setClearDigitsOnRetry(boolean clear)
    {
    	clearDigitsOnRetry = clear;
    }

    /**
     *  @return true if the digits buffer should be cleared after maxError
     * and retry or interruption.
     */
    public boolean getClearDigitsOnRetry()
    {
    	return clearDigitsOnRetry;
    }

    /**
     * Set/Get the maximum number of digits this dialog will gather.
     * @param max.
     */
	public void setMaxDigits(int max)
	{
		maxDigits = max;
	}

    /**
     * @return the maximum number of digits this dialog should gather.
     */
	public int getMaxDigits()
	{
		return maxDigits;
	}

    /**
     * Specifies the key this dialog should use to mark the end of digit
     * entry (required and default is '#').
     * @param key.
     */
	public void setTerminatingKey(char key)
	{
		terminatingKey = key;
	}

    /**
     * @return the value of the current terminating key for the dialog.
     */
	public char getTerminatingKey()
	{
		return terminatingKey;
	}

    /**
     * Specifies the key this dialog should use to mark the cancellation
     * of digits entered so far.
     * @param key.
     */
	public void setCancelKey(char key)
	{
		cancelKey=key;
	}

    /**
     * @return the value of the current cancel key for the dialog.
     */
    public char getCancelKey()
    {
	return cancelKey;
    }

    public void setDigitFilter(String filter)
    {
        digitFilter = filter;
    }

    public String getDigitFilter()
    {
        return digitFilter;
    }

    // Dialog loop
	public Object run()
		throws com.cisco.app.ApplicationException
	{
		try {
			hasFinished = false;
			init();
			return dialogLoop();
		} catch(ApplicationException e) {
			ApplicationException e1 = e;
			try {
	    		hasFinished = true;
				isAborted();
				isInterrupted();
			} catch(ApplicationException ee) {
				e1 = ee;
			}
			// If the abort or interrupt check throws, that exception replaces the original one.
			// Either way, the digits gathered so far are attached under the dialog result key.
			e1.put("com.cisco.dialog.DialogObject.Result", new ResultImpl(this,result.toString()));
			throw e1;
		} finally {
    		// This runs on every exit, so an abort or interrupt found here overrides a normal
    		// return and also carries the partial digits.
    		hasFinished = true;
			try{
				isAborted();
				isInterrupted();
			} catch(ApplicationException ee) {
				ee.put("com.cisco.dialog.DialogObject.Result", new ResultImpl(this,result.toString()));
				throw ee;
			}
		}
	}

	DialogObject.Result dialogLoop()
		throws com.cisco.app.ApplicationException
	{
		result.setLength(0);
		playPromptMode = 1;
		// A digit already buffered while barge in is enabled
		// switches the prompt play mode.
		Character ch = getDtmfDigit(false,0L);
		if (ch.charValue() != DtmfBuffer.TIMEOUT_EXPIRED.charValue() && getBargeIn())
             playPromptMode = 4;
		// The loop allows getMaxErrors() + 1 attempts, so a maxErrors of 2 gives 3 attempts. Each
		// break below ends one attempt.
		errorsCnt = 0;
		// continue while the number of errors does not exceed the max. errors
		// allowed (include the initial case when errorsCnt = 0)
		while (errorsCnt <= getMaxErrors())
		{
			playPrompt(playPromptMode);
			// A maxDigits of zero or less returns an empty result right after the first prompt,
			// without reading any key.
			if( maxDigits <= 0) return new ResultImpl(this,result.toString());
			long timeout = getInitialTimeout();
			int i = result.length();		// initialize number of digits
			while(i < maxDigits)
			{
				ch = getDtmfDigit(true,timeout);
				// Only the first key of an attempt waits the initial timeout. Every later key
				// waits the interdigit timeout.
				timeout = getInterdigitTimeout();		// for inter-digits timeout
				if( ch.charValue() == DtmfBuffer.TIMEOUT_EXPIRED.charValue() )
				{
                    if( !processTimeout()) // no retry left if false
						return new TimeoutImpl(this,result.toString());
					// try again
                    break;
				}
				else if( ch == cancelKey )
				{
					// The cancel key is tested before the terminating key and the filter. It works
					// even when the filter leaves it out, and it wins if both keys are set to the
					// same value. The terminating key is never appended.
					processCancel();
					// need to try again
					break;
				}
				else if( ch == terminatingKey )
					return new ResultImpl(this,result.toString());
				else				// process digit
				{
					if( isDebugEnabled() )
						debug("process digit "+ch);
                    // A null filter accepts every key. With maxDigits 4, the fourth accepted digit
                    // returns at once, with no terminating key needed.
                    if( digitFilter == null || digitFilter.indexOf(ch) != -1)
                    {
                        result.append(ch);
                        // check if max digits achieved
                        if( i == maxDigits - 1 )
                        {
                            return new ResultImpl(this,result.toString());
                        }
                        i++;
                    }
                    else
                    {
                        // bad digit: need to try again
                        if( isDebugEnabled() )
                            debug("process wrong digit errCnt="+errorsCnt);
                        if( getClearDigitsOnRetry() )
                            result.setLength(0);
                        playPromptMode = 2;
                        break;
                    }
                }
            }
            errorsCnt++;
        }
		return new MaxErrorsReachedImpl(this,result.toString());
	}

	/**
	 * @return TRUE if a retry is needed
	 */
	boolean processTimeout()
		throws com.cisco.app.ApplicationException
	{
		if( isDebugEnabled() )
			debug("process Timeout errCnt="+errorsCnt);
		// On the last attempt no retry is made and the digits are not cleared, so the Timeout
		// result carries what was typed.
		if( errorsCnt == getMaxErrors() )
			return false;
		if( getClearDigitsOnRetry() )
			result.setLength(0);
		playPromptMode = 3;
		return true;
	}

	void processCancel()
		throws com.cisco.app.ApplicationException
	{
		if( isDebugEnabled() )
			debug("process Cancel errCnt="+errorsCnt);
		// On the last attempt the digits are kept, so the MaxErrorsReached result reports them.
		if( errorsCnt != getMaxErrors() && getClearDigitsOnRetry() )
			result.setLength(0);
		playPromptMode = 2;
	}

	/**
	 * All result types carry the digit string, and callers tell the outcomes apart by type.
	 */
	class ResultImpl extends DialogObjectImpl.Result implements SimpleDigitStringDialog.Result
	{
		private String digits;
		
		public ResultImpl(SimpleDigitStringDialog dialog, String digits)
		{
			super(dialog);
			this.digits = digits;
		}

		public void appendTo(PromptQueue queue, PromptContext context)
		{
			throw new RuntimeException();
		}

		public String getDigits() { return digits; }

		public String toString()
		{
			return "SimpleDigitStringDialog::Result = "+getDigits();
		}
	}

	class MaxErrorsReachedImpl extends ResultImpl implements SimpleDigitStringDialog.MaxErrorsReached
	{
		public MaxErrorsReachedImpl(SimpleDigitStringDialog dialog, String digits)
		{
			super(dialog,digits);
		}

		public String toString()
		{
			return "SimpleDigitStringDialog::MaxErrorsReached = "+getDigits();
		}
	}

	class TimeoutImpl extends ResultImpl implements SimpleDigitStringDialog.Timeout
	{
		public TimeoutImpl(SimpleDigitStringDialog dialog, String digits)
		{
			super(dialog,digits);
		}

		public String toString()
		{
			return "SimpleDigitStringDialog::TimeoutResult = "+getDigits();
		}
	}	
}
