package com.cisco.wf.cmt.dialogs;

import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationInterruption;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.log.Log;
import com.cisco.prompt.Playable;
import com.cisco.prompt.PromptException;
import com.cisco.wf.dialog.DialogObjectImpl;
import com.cisco.wf.dialog.DialogPromptQueue;
import com.cisco.wf.dialog.MediaDialogChannel;

/**
 * This class is abstract implementation of WF generic  {@link DialogObjectImpl Dialog Object }. 
 * <p>
 * Each subclass of this class overrides run method to specify  particular dialog logic. 
 * This  class provides methods for handling of different prompt's types :
 *   - initialPrompt; errorPrompt; timeoutPrompt;<br>
 *   - system Prompt. <br>
 * Initial, error,timeout prompts and correspondent prefixes and postfixes are playing logic that 
 * is common for all CMT dialogs.<br>
 * <p> 
 * This class implements  DTMF interruption logic:
 * <p>
 * @see DialogObjectImpl
 */
public abstract class CMTDialogImpl extends DialogObjectImpl {
	// playPrompt modes
	public static final int PLAY_INITIAL_PROMPT = 1;
	public static final int PLAY_ERROR_PROMPT = 2;
	public static final int PLAY_TIMEOUT_PROMPT = 3;
	public static final int SKIP_PLAY_PROMPT = 4;

	protected int playPromptMode = 0; // defined playPrompt  mode

	protected ApplicationInterruption interruption = null;
	protected boolean hasFinished = true;// dialog finished

	protected Log log;

	protected CMTDialogImpl() {
	}


	/**
	 * Check for abort first, so an aborted dialog throws before the DTMF buffer is flushed or any
	 * state is reset.
	 */
	void init() throws ApplicationException {
		isAborted();
		if (getFlushBufferedDigits()) {
			getChannel().clearDtmfBuffer();
		}
		if (isDebugEnabled()) {
			debug("init:: flushDTMF=" + getFlushBufferedDigits() + " DTMFBuffer.size=" + getChannel().getDtmfBuffer().size());
		}
		resetAll();
	}

	/**
	 * Barge-in is turned off only for this play and restored in the finally block, so a failed
	 * play still leaves the caller's setting in place.
	 */
	void playSystemPromptUninterruptible(Playable p) throws ApplicationException {
		appendPrompt(p);
		boolean barge = getBargeIn();
		setBargeIn(false);
		try {
			playPromptQueue();
		} finally {
			setBargeIn(barge);
		}
	}

	
	
	void playSystemPrompt(String promptName) throws ApplicationException {
		Playable p = systemPromptFactory.getPrompt(promptName);
		appendPrompt(p);
		playPromptQueue();
	}

	/**
	 * Only the four listed modes are valid. The field's starting value 0 is not one of them, so a
	 * subclass must set a mode before calling this.
	 */
	void playPrompt(int playPromptMode) throws ChannelExecutionException, ApplicationException {
		
		switch (playPromptMode) {
			case PLAY_INITIAL_PROMPT :
				playInitialPrompt();
				break;
			case PLAY_ERROR_PROMPT :
				playErrorPrompt();
				break;
			case PLAY_TIMEOUT_PROMPT :
				playTimeoutPrompt();
				break;
			case SKIP_PLAY_PROMPT :
				break;
			default :
				throw new ChannelExecutionException("wrong playPromptMode=" + playPromptMode);
		}
	}

	void playInitialPrompt() throws ApplicationException {
		playCompositePrompt(getInitialPrompt(), getInitialPromptPrefix(), getPrompt(), getInitialPromptPostfix());
	}

	/**
	 * With no timeout prefix configured, the standard "still there" system prompt is played
	 * instead.
	 */
	void playTimeoutPrompt() throws ApplicationException {
		Playable stillThere = getTimeoutPromptPrefix();
		if (stillThere == null) {
			stillThere = systemPromptFactory.getPrompt("UserDialog/still_there.wav");
		}
		playCompositePrompt(getTimeoutPrompt(), stillThere, getPrompt(), getTimeoutPromptPostfix());
	}

	/**
	 * With no error prefix configured, the standard "try again" system prompt is played instead.
	 */
	void playErrorPrompt() throws ApplicationException {
		Playable tryAgain = getErrorPromptPrefix();
		if (tryAgain == null) {
			tryAgain = systemPromptFactory.getPrompt("UserDialog/try_again.wav");
		}
		playCompositePrompt(getErrorPrompt(), tryAgain, getPrompt(), getErrorPromptPostfix());
	}

	/**
	 * Any argument may be null. If nothing ends up queued, playback is skipped entirely rather
	 * than playing an empty queue.
	 */
	void playCompositePrompt(Playable p1, Playable p2, Playable p3, Playable p4) throws ApplicationException {
		if (p1 != null) {
			// the main prompt replaces prefix, prompt and postfix
			appendPrompt(p1);
		} else {
			if (p2 != null) {
				appendPrompt(p2);
			}
			if (p3 != null) {
				appendPrompt(p3);
			}
			if (p4 != null) {
				appendPrompt(p4);
			}
		}
		if (getMediaManager().getPromptQueue().isEmpty()) {
			if (isDebugEnabled()) {
				debug("no prompt to play");
			}
			return;
		}
		playPromptQueue();
	}

	/**
	 * The prompt must not be null. A PromptException is passed to the queue's own error handling
	 * instead of being thrown, governed by continueOnPromptErrors.
	 */
	protected void appendPrompt(Playable prompt) throws ApplicationException {
		DialogPromptQueue pq = getMediaManager().getPromptQueue();
		if (pq == null) {
			throw new ApplicationException("PromptQueue == null");
		}
		pq.setContinueOnPromptErrors(continueOnPromptErrors());
		try {
			prompt.appendTo(pq, getMediaManager().getPromptContext());
		} catch (PromptException pe) {
			pq.handlePromptError(pe);
		}
	}


	/**
	 * Play Prompt Queue. A pending interruption is thrown before and after playing.
	 *  
	 */
	void playPromptQueue() throws ApplicationException {
		// The field is copied once, so the value checked is the one thrown. It is not cleared
		// here, so it stays pending until isInterrupted runs.
		ApplicationInterruption tempAi = interruption;
		if (tempAi != null) {
			throw tempAi;
		}
		getMediaManager().playPromptQueue(continueOnPromptErrors(), getBargeIn());
		tempAi = interruption;
		if (tempAi != null) {
			throw tempAi;
		}
	}

	// ----- interruptable interface ----
	/**
	 * interrupt is the callback  for channel interruption.<br>
	 * It is ignored when the dialog has finished or is not interruptible.
	 *  
	 */
	public void interrupt(ApplicationInterruption interruption) {
		if (hasFinished || !isInterruptible()) {
			if (isDebugEnabled()){
				debug("IgnoreInterruption " + interruption);
			}
			return ;
		}
		this.interruption = interruption;
		// The interruption is handed to the DTMF buffer first, then any playing prompt is stopped.
		getChannel().getDtmfBuffer().handleApplicationException(interruption);
		if (isDebugEnabled()) {
			debug("--------- " + toString() + "::interrupt ... " + interruption);
		}
		stopPlay();
	}

	/**
	 * Both the buffer's interruption and the field are cleared before throwing, so each
	 * interruption is raised at most once.
	 */
	protected void isInterrupted() throws ApplicationInterruption {
		getChannel().getDtmfBuffer().clearInterruption();
		ApplicationInterruption tempAi = interruption;
		interruption = null;
		if (tempAi != null) {
			throw tempAi;
		}
	}

	/**
	 * Ignore DTMF.
	 * Stop current operation if barge in is enabled
	 */

	public boolean receiveDTMF(String key) {
		// Digits are always accepted; they only cut the current prompt short when barge-in is on.
		if (getBargeIn()) {
			stopPlay();
		}
		return true;
	}

	/**
	 * Failures are swallowed because this is called from callbacks (interrupt, receiveDTMF) that
	 * cannot throw ApplicationException.
	 */
	private void stopPlay() {
		try {
			getMediaManager().stopPlay();
		} catch (ApplicationException iae) { // ignore exception
			;
		}
	}

	/**
	 * Make sure that we have a log object for this object. If it isn't already initialized
	 * then it is taken from the channel, if there is one.
	 */
	public void checkLog() {
		// Resolved lazily. If there is no channel yet the log stays null and the lookup is retried
		// on the next call.
		if (log == null) {
			MediaDialogChannel ch = getChannel();
			if (ch != null) {
				log = ch.getLog();
			}
		}
	}

	void debug(String s) {
		checkLog();
		if (log != null) {
			log.debug(s);
		} else {
			System.err.println(s);
		}
	}

	public void debug(Throwable t) {
		debug("", t);
	}

	/**
	 * Send a debugging message to the log for this object, or to
	 * System.err when there is no log object.
	 */
	public void debug(String s, Throwable t) {
		checkLog();
		if (log != null) {
			log.debug(s, t);
		} else {
			System.err.println(s + " " + t.toString());
			t.printStackTrace(System.err);
		}
	}

	/**
	 * Check if debugging should be done for this object.
	 */
	public boolean isDebugEnabled() {
		checkLog();
		if (log != null) {
			return log.isEnabled(Log.DEBUG);
		} else {
			// Without a log, debugging counts as enabled, so messages fall back to System.err.
			return true;
		}
	}

}
