/*
 * Plays one prompt, either on the caller's thread or on a background executor shared by all
 * instances. In asynchronous mode, invoke hands super.invoke to the executor and at once returns
 * an empty ResultImpl, so the caller learns nothing about how playback went. run polls the DTMF
 * buffer without waiting and skips playback when a key is already buffered and barge-in is on.
 */
package com.cisco.wf.cmt.dialogs;

import com.cisco.app.ApplicationException;
import com.cisco.dialog.DialogObject;
import com.cisco.dialog.PlayPromptDialog;
import com.cisco.executor.ThreadedExecutor;
import com.cisco.prompt.Playable;
import com.cisco.prompt.PromptContext;
import com.cisco.prompt.PromptQueue;
import com.cisco.wf.dialog.DialogObjectImpl;
import com.cisco.wf.dialog.DtmfBuffer;

/**
 * This class is CMT  implementation of 
 * <br> (@see PlayPromptDialog)  interface.
 * <p>
 *
 */

public class CMTPlayPromptDialogImpl extends CMTDialogImpl implements PlayPromptDialog {

	private boolean synchronous = true;
	private static ThreadedExecutor executor = null;

	public CMTPlayPromptDialogImpl() {
		super();
	}

	public boolean isSynchronous() {
		return synchronous;
	}

	public void setSynchronous(boolean state) {
		synchronous = state;
	}

	/**
	 * isAborted runs first, so an aborted dialog throws before any background task is submitted.
	 */
	public DialogObject.Result invoke() throws ApplicationException, InterruptedException {
		isAborted();
		if (synchronous) {
			return super.invoke();
		} else {
			if (isDebugEnabled()) {
				debug("ASYNCH: " + toString() + " Call play promt in asynch mode");
			}
			createPooledExecutor();
			try {
				// Any exception from the background invoke is swallowed, and the result returned
				// below is created before playback finishes.
				executor.execute("ASYNC_PLAY_PROMPT", new Runnable() {
					public void run() {
						try {
							CMTPlayPromptDialogImpl.super.invoke();
						} catch (Exception e) {
						} finally {
							if (isDebugEnabled()) {
								debug("ASYNCH: " + toString() + " return from invoke");
							}
						}
					}
				});
			} catch (InterruptedException ie) {
			}
			return new ResultImpl(this);
		}
	}

	public Object run() throws ApplicationException {
		if (!synchronous) {
			if (isDebugEnabled()) {
				debug("ASYNCH: " + toString() + " run play promt in asynch mode");
			}
		}
		try {
			hasFinished = false;
			init();
			// Passing false with a zero timeout only inspects buffered events; an empty buffer
			// yields TIMEOUT_EXPIRED, which lets the prompt play.
			char ch = getDtmfDigit(false, 0).charValue();// check events in DTMF buffer and return immediately
			if ((ch != DtmfBuffer.TIMEOUT_EXPIRED.charValue()) && getBargeIn()) {
				if (isDebugEnabled()) {
					debug("CMTPlayPrompt: return without playing " + getPrompt());
				}
				return new ResultImpl(this);
			}
			Playable prompt = getPrompt();
			if (prompt == null) {
				return new ResultImpl(this);
			}
			appendPrompt(prompt);
			playPromptQueue();
			return new ResultImpl(this);
		} finally {
			hasFinished = true;
			isAborted();
			isInterrupted();
		}
	}

	/**
	 * The method is static and synchronized, so concurrent first calls create only one executor
	 * for every instance.
	 */
	static synchronized void createPooledExecutor() {
		if (executor != null) {
			return;
		}
		ThreadedExecutor exe =
			new ThreadedExecutor(
				"PLAY",
				"MIVR",
				"SS_CMT");
		executor = exe;
	}

	class ResultImpl extends DialogObjectImpl.Result implements PlayPromptDialog.Result {
		public ResultImpl(PlayPromptDialog dialog) {
			super(dialog);
		}
		/**
		 * appendTo throws, so this result must never be added to a prompt queue.
		 */
		public void appendTo(PromptQueue queue, PromptContext context) {
			throw new RuntimeException(); // Never
		}
	}
}
