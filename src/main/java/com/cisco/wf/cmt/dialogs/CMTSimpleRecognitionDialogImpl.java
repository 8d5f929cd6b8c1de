/*
 * Collects one DTMF digit, maps it through a grammar to a tag, and retries on timeouts or
 * unmatched digits until the error limit is used up. run clears the finished flag, calls init and
 * returns dialogLoop's result. Its finally block then marks the dialog finished and calls
 * isAborted and isInterrupted. dialogLoop resolves the grammar into a DigitGrammar through an
 * inner context that forwards locale and key-value calls to the contact context of the current
 * channel. processTag turns a matched tag into a result.
 */
package com.cisco.wf.cmt.dialogs;

import com.cisco.app.ApplicationException;
import com.cisco.channel.Channel;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactContext;
import com.cisco.dialog.DialogObject;
import com.cisco.dialog.SimpleRecognitionDialog;
import com.cisco.grammar.AbstractGrammarContext;
import com.cisco.grammar.DigitGrammar;
import com.cisco.grammar.GrammarContext;
import com.cisco.grammar.Recognizable;
import com.cisco.prompt.PromptContext;
import com.cisco.prompt.PromptQueue;
import com.cisco.wf.dialog.DialogObjectImpl;
import com.cisco.wf.dialog.DtmfBuffer;

import java.util.Locale;

public class CMTSimpleRecognitionDialogImpl extends CMTDialogImpl
		implements SimpleRecognitionDialog {
	/**
	 * Bounds the wait for the single digit of each attempt, in ms; 3000 unless set.
	 */
	private long timeout = 3000L;

	private Recognizable grammar;

	private int errorsCnt = 0;

	private GrammarContext context = new CMTMenuGrammarContext();

	/**
	 * Passed to resolve so that the grammar yields a DigitGrammar; the cast in dialogLoop relies
	 * on this.
	 */
	private static Class dgClass = DigitGrammar.class;


    /**
     * Set/Get the digits timeout for the initial digit in ms.
     * @param timeout.
     */
	public void setTimeout(long timeout)
	{
		this.timeout = timeout;
	}

    /**
     * @return the digits timeout for the initial digit in ms.
     */
	public long getTimeout()
	{
		return timeout;
	}

    /**
     * Specifies the grammar to use during the recognizing digits.
     * @param grammar.
     */
    public void setGrammar(Recognizable grammar)
    {
        this.grammar = grammar;
    }

    /**
     * @return the grammar to use during the recognizing digits.
     */
    public Recognizable getGrammar()
    {
    	return grammar;
    }


	// Dialog loop
	public Object run()
		throws com.cisco.app.ApplicationException
	{
		try {
			hasFinished = false;
			init();
			return dialogLoop();
		} finally {
    		// Runs after both a return and an exception, so an ApplicationException from isAborted
    		// or isInterrupted replaces the result or the exception in flight.
    		hasFinished = true;
			isAborted();
			isInterrupted();
		}
	}

	DialogObject.Result dialogLoop()
		throws com.cisco.app.ApplicationException
	{
		playPromptMode = 1;
		// A digit already buffered while barge in is enabled
		// switches the prompt play mode.
		Character ch = getDtmfDigit(false,0L);
		// The digit was read with no wait (false, 0L), only to choose the first prompt mode.
		if (ch.charValue() != DtmfBuffer.TIMEOUT_EXPIRED.charValue() && getBargeIn())
             playPromptMode = 4;
		// Resolved once before the loop, so every retry uses the same digit-to-tag mapping; a
		// grammar that was never set fails here, before any prompt plays.
		DigitGrammar res = (DigitGrammar)getGrammar().resolve(dgClass, context);
		errorsCnt = 0;
		// continue while the number of errors does not exceed the max. errors
		// allowed (include the initial case when errorsCnt = 0)
		while (errorsCnt <= getMaxErrors())
		{
			playPrompt(playPromptMode);
			// One digit ends the attempt, so there is no inter-digit wait as in multi-digit
			// dialogs.
			ch = getDtmfDigit(true,timeout);
			if( ch.charValue() == DtmfBuffer.TIMEOUT_EXPIRED.charValue() )
			{
				if( !processTimeout()) // no retry left if false
					return new DialogObjectImpl.TimeoutResult(this);
				// try again
			}
			else				// process digit
			{
				String tag = res.getTag(ch);
				if( isDebugEnabled() )
					debug("process digit "+ch+" tag="+tag);
				DialogObject.Result result = processTag(tag);
				if( result == null )
				{
					// bad digit: need to try again
					if( isDebugEnabled() )
						debug("process wrong digit="+ch+" errCnt="+errorsCnt);
					// Mode 2 marks a wrong digit, while processTimeout uses mode 3, so the next
					// prompt can tell the two failures apart.
					playPromptMode = 2;
				}
				else
					return result;
			}
			errorsCnt++;
		}
		return new DialogObjectImpl.MaxErrorsResult(this);
	}

	/**
	 * @return TRUE if a retry is needed
	 */
	boolean processTimeout()
		throws com.cisco.app.ApplicationException
	{
		if( isDebugEnabled() )
			debug("process Timeout errCnt="+errorsCnt);
		// On the last allowed attempt a timeout ends the dialog with TimeoutResult instead of a
		// max-errors result.
		if( errorsCnt == getMaxErrors() )
			return false;
		playPromptMode = 3;
		return true;
	}

	DialogObject.Result processTag(String tag)
	{
		// A null tag means the digit has no entry in the grammar, and the caller counts it as an
		// error.
		if( tag != null )
		{
			return new ResultImpl(this,tag);
		}
		return null;
	}

	class ResultImpl extends DialogObjectImpl.Result implements SimpleRecognitionDialog.Result {
		private String tag;
		

		public ResultImpl(SimpleRecognitionDialog dialog, String tag)
		{
			super(dialog);
			this.tag = tag;
		}

		public void appendTo(PromptQueue queue, PromptContext context)
		{
			throw new RuntimeException();
		}

		public String getTag() { return tag; }

		public String toString()
		{
			return "CMTSimpleRecognitionDialogImpl.Result::tag="+getTag();
		}
	}

	/**
	 * Each method looks up the contact context again on every call. When there is none, it returns
	 * null, -1 or false, or does nothing for the override methods.
	 */
	class CMTMenuGrammarContext extends AbstractGrammarContext
	{
		public Locale getLocale()
		{
			ContactContext context = getContext();
			if (context == null) return null;
			return context.getLocale();
		}

		public Locale[] getLocales()
		{
			ContactContext context = getContext();
			if (context == null) return null;
			return context.getLocales();
		}

		public void addOverride(Locale locale)
		{
			ContactContext context = getContext();
			if (context != null) context.addOverride(locale);
		}

		public void removeOverride()
		{
			ContactContext context = getContext();
			if (context != null) context.removeOverride();
		}

		public int getId()
		{
			ContactContext context = getContext();
			if (context == null) return -1;
			return context.getId();
		}

		public Object getImplId()
		{
			ContactContext context = getContext();
			if (context == null) return null;
			return context.getImplId();
		}

		public Object get(String key)
		{
			ContactContext context = getContext();
			if (context == null) return null;
			return context.get(key);
		}

		public Object put(String key, Object value)
		{
			ContactContext context = getContext();
			if (context == null) return null;
			return context.put(key,value);
		}

		public Object remove(String key)
		{
			ContactContext context = getContext();
			if (context == null) return null;
			return context.remove(key);
		}

		public boolean containsKey(String key)
		{
			ContactContext context = getContext();
			if (context == null) return false;
			return context.containsKey(key);
		}

		/**
		 * Walks from channel to contact to context and returns null if any step is missing.
		 */
		private ContactContext getContext()
		{
			Channel channel = getChannel();
			if (channel != null) {
				Contact contact = channel.getContact();
				if (contact != null) {
					return contact.getContext();
				}
			}
			return null;
		}
	}
}
