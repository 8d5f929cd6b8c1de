package com.cisco.wf.cmt.dialogs;

import com.cisco.app.ApplicationException;
import com.cisco.audio.AudioFormat;
import com.cisco.audio.WrongAudioFormatException;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.dialog.DialogObject;
import com.cisco.dialog.RecordingDialog;
import com.cisco.doc.Document;
import com.cisco.prompt.Playable;
import com.cisco.prompt.PromptContext;
import com.cisco.prompt.PromptQueue;
import com.cisco.wf.dialog.DialogObjectImpl;
import com.cisco.wf.dialog.DtmfBuffer;
import com.cisco.wf.dialog.MediaManager;
import com.cisco.wf.media.AudioDocumentImpl;

import java.io.IOException;

/**
 * This class is CMT  implementation of 
 * <br> (@see RecordingDialog)  interface.
 * <p>
 * 
 * This dialog implements the Recording Dialog behavior.
 * The dialog should be used for  recording messages.
 * RecordingDialog object is  configuration of:
 * <br> 1) initial prompt
 *     + optional  prefix + postfix 
 * <br>  2) terminator+cancel key 
 * <br>  3) tone prompt
 * <br>  4)timeout for user response
 * Recorded data resides inside DialogObject.Result object.
 *
 * RecordingDialog object performs several actions:
 * <p>
 *  
 * 1) Play  initial prompt. Processes entered DTMF characters.  DTMF events are ignored
 *     if prompt is playing in non-bargin mode.
 *
 * <p>
 * 2) After the prompt is played tone prompt is played.
 * <p>
 * 3) Dialog starts recording into an audio document.
 *
 * <br>4) DTMF characters are ignored except cancel and terminator keys.
 * <p>
 * 5) If user enters cancel key : <br> error count is increased
 * <p> 6) Then dialog starts new recording and repeats steps 2-5 fixed number of errors, which is configured 
 *               by maxError property of DialogObject.
 * <p>
 * 7) If user enters  terminator key, the dialog returns  Dialog.Result object.
 *
 *
 * @see RecordingDialog
 * @see DialogObject
 */
public class CMTRecordingDialogImpl extends CMTDialogImpl implements RecordingDialog {

	private char terminatingKey = '#';	// stop recoding key
	private char cancelKey = '*';	//  cancel recording key
	private int errorsCnt = 0;		// errors counter

	private long recordingDuration = 10000;	//  10 sec by default
	private long timeout = 3000;		// 3 seconds
	private Playable tonePrompt = systemPromptFactory.getPrompt("440beep.wav");    // default tone
	/**
	 * Shared by all instances and created lazily on the first recording.
	 */
	private static AudioFormat audioFormat = null;
	private AudioDocumentImpl audioDoc = null;

	public CMTRecordingDialogImpl() {
	}

	public void setTerminatingKey(char k) {
		terminatingKey = k;
	}

	public char getTerminatingKey() {
		return terminatingKey;
	}

	public void setCancelKey(char k) {
		cancelKey = k;
	}

	public char getCancelKey() {
		return cancelKey;
	}

	public void setRecordingDuration(long duration) {
		recordingDuration = duration;
	}

	public long getRecordingDuration() {
		return recordingDuration;
	}

	public void setTimeout(long t) {
		timeout = t;
	}

	public long getTimeout() {
		return timeout;
	}

	public void setTonePrompt(Playable prompt) {
		tonePrompt = prompt;
	}

	public Playable getTonePrompt() {
		return tonePrompt;
	}

	/**
	 * On failure the exception carries any recording made so far as a Result, under the key below.
	 * An abort or interruption found in finally replaces the original exception. audioDoc is
	 * always cleared, so the dialog keeps no reference to it.
	 */
	public Object run() throws ApplicationException {
		ApplicationException saveEx = null;
		try {
			hasFinished = false;
			init();
			return dialogLoop();
		} catch (ApplicationException ae) {
			saveEx = ae;
			throw ae;
		} finally {
			try {
				hasFinished = true;
				try {
					isAborted();
					isInterrupted();
				} catch (ApplicationException ae1) {
					saveEx = ae1;
				}
				if (saveEx != null) {
					if (audioDoc != null){
						saveEx.put("com.cisco.dialog.DialogObject.Result", new ResultImpl(this, audioDoc));
					}
					throw saveEx;
				}
			} finally {
				audioDoc = null;
			}
		}
	}

	DialogObject.Result dialogLoop() throws ApplicationException {
		playPromptMode = PLAY_INITIAL_PROMPT;
		char dtmf;
		MediaManager mm = getMediaManager();
		mm.initRecording();
		errorsCnt = 0;

		// Up to maxErrors + 1 attempts are made; for example, maxErrors 2 allows attempts with
		// errorsCnt 0, 1 and 2.
		while (errorsCnt <= getMaxErrors()) {

			playPrompt(playPromptMode);
			if (tonePrompt != null){
				// The tone is played without barge-in so the beep always completes before
				// recording.
				playSystemPromptUninterruptible(tonePrompt);
			}

			 dtmf = getDtmfDigit(true, 0).charValue();
			try {
				if (audioFormat == null){
					audioFormat = new AudioFormat(7);
				}
				audioDoc = new AudioDocumentImpl(4);
				audioDoc.initialize(audioFormat);
				// Recording starts only with barge-in on or when no digit was read. Otherwise that
				// digit is handled below as cancel, terminator or invalid input.
				if ((getBargeIn() || dtmf == DtmfBuffer.TIMEOUT_EXPIRED.charValue())){
					try {
		  				mm.record(audioDoc);
		  				// After an ignored digit the wait is shortened to the time left, keeping
		  				// the total within recordingDuration. For example, with 10000 ms and a
		  				// stray digit at 3000 ms, the next wait is 7000 ms.
		  				long endOfRecording = System.currentTimeMillis()+recordingDuration;
		  				long dt = recordingDuration;
		  				do {
		  					dtmf = getDtmfDigit(true, dt).charValue();
		  					if (dtmf == cancelKey || dtmf == terminatingKey || dtmf == DtmfBuffer.TIMEOUT_EXPIRED.charValue()){
		  						break;
		  					}
		  					debug("Ignore  "+dtmf+" during recording");
		  					dt = endOfRecording-System.currentTimeMillis();
		  					if (dt <= 0) {
		  						dtmf = DtmfBuffer.TIMEOUT_EXPIRED.charValue();
		  					}
		  				} while (dt > 0);
					} finally {
						// The recorder is stopped even when waiting for a digit throws.
						mm.stopRecorder();
					}
				} 
			} catch (WrongAudioFormatException nc) {
				if (isDebugEnabled()) {
					debug(nc);
				}
				throw new ChannelExecutionException("CMTRecordingDialogImpl:: can not create AudioDocumentImpl", nc);
			} catch (IOException ioe) {
				if (isDebugEnabled()) {
					debug(ioe);
				}
				throw new ChannelExecutionException("CMTRecordingDialogImpl:: Can not initialize Audio Doc Impl", ioe);
			} finally {
				if (audioDoc != null){
					try { 
						// The document is closed after every attempt, including the one whose
						// document is then returned in the result.
						audioDoc.close(true);
					} catch (IOException ioe) {
						if (isDebugEnabled()) {
							debug(ioe);
						}
						throw new ChannelExecutionException("CMTRecordingDialogImpl:: Can not close Audio Doc Impl", ioe);
					}
				}
			}
			 if (dtmf == cancelKey) {
					processCancel();
			} else if (dtmf == terminatingKey || dtmf == DtmfBuffer.TIMEOUT_EXPIRED.charValue()) {
				ResultImpl ret = new ResultImpl(this, audioDoc);
				audioDoc = null; // the document now belongs to the result
				return ret;
			} else {
				// A stray digit on the last allowed attempt ends the loop without the
				// invalid-choice prompt.
				if (errorsCnt == getMaxErrors()) {
					break;
				}
				playSystemPrompt("UserDialog/invalid_choice.wav");
				playPromptMode = PLAY_ERROR_PROMPT;
			}
			// Cancel and invalid digits both count against maxErrors.
			errorsCnt++;
		}
		return new MaxErrorsResult(this);
	}

	void processCancel() throws ChannelExecutionException {
		if (isDebugEnabled()) {
			debug("process Cancel errCnt=" + errorsCnt);
		}
		playPromptMode = PLAY_ERROR_PROMPT;
	}

	
	 class ResultImpl extends DialogObjectImpl.Result implements RecordingDialog.Result {
		private AudioDocumentImpl document = null;

		public ResultImpl(RecordingDialog dialog, AudioDocumentImpl document) {
			super(dialog);
			this.document = document;
		}

		public void appendTo(PromptQueue queue, PromptContext context) {
			throw new RuntimeException(); // Should not happend
		}
		/**
		 * Returns document to process
		 * 
		 * @return com.cisco.doc.Document
		 */
		public Document getDocument() {
			return document;
		}

		public String toString() {
			return "RecordingDialogResult = " + document.getFile();
		}
	}

}
