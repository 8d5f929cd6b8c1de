package com.cisco.wf.mrcp.asr.dialog.en;

import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationInterruption;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.dialog.DialogObject;
import com.cisco.dialog.ImplicitConfirmDialog;
import com.cisco.dialogservices.DialogServicesException;
import com.cisco.dialogservices.OperationAbortedException;
import com.cisco.grammar.Recognizable;
import com.cisco.prompt.Playable;
import com.cisco.wf.dialog.DialogObjectImpl;
import com.cisco.wf.dialog.DtmfBuffer;
import com.cisco.wf.mrcp.asr.Constants;
import com.cisco.wf.mrcp.asr.channel.MRCPChannelException;
import com.cisco.wf.mrcp.asr.channel.MRCPChannelUnsupportedException;
import com.cisco.wf.mrcp.asr.dialog.DOASRRecResult;
import com.cisco.wf.mrcp.asr.dialog.DTMFProcessor;
import com.cisco.wf.mrcp.asr.dialog.DialogObjectDTMF;
import com.cisco.wf.mrcp.asr.dialog.ImplicitConfirmDTMFProcessor;
import com.cisco.wf.mrcp.asr.dialog.ImplicitConfirmParams;
import com.cisco.wf.mrcp.asr.dialog.MRCPGrammarException;

/**
 * <p>Title: ImplicitConfirmDialogImpl</p>
 * <p>Description: Implementation of an implicit confirm dialog object</p>
 *
 */
public class ImplicitConfirmDialogImpl extends DialogObjectDTMF
    implements ImplicitConfirmDialog, ImplicitConfirmParams, Constants {

 /**
  * DialogServices slot name
  *
  */
 public static final String SLOT_DS = "implicitconfirm";
 public static final String GRAMMAR_FILE = "ImplicitConfirm";

 private long _lTimeout;

 public ImplicitConfirmDialogImpl() {

     // Flush buffered digits and enable barge-in by default.
     setFlushBufferedDigits(true);
     setBargeIn(true);
 }

 /* (non-Javadoc)
  * @see com.cisco.wf.mrcp.asr.dialog.DialogObjectDTMF#getDTMFBuffer()
  */
 public DtmfBuffer getDTMFBuffer() {
     return getChannel().getDtmfBuffer();
 }


 /* (non-Javadoc)
  * @see com.cisco.wf.mrcp.asr.dialog.ImplicitConfirmParams#setTimeout(long)
  */
 public void setTimeout(long lTimeoutMSecs) {
     setInitialTimeout(lTimeoutMSecs); // TIMEOUT PROPAGATION
 }


 /* (non-Javadoc)
  * @see com.cisco.wf.mrcp.asr.dialog.ImplicitConfirmParams#getTimeout()
  */
 public long getTimeout() {
     return getInitialTimeout();
 }


 /* (non-Javadoc)
  * @see com.cisco.wf.mrcp.asr.dialog.DialogObjectImpl#createGrammar()
  */
 protected Recognizable createGrammar() throws MRCPGrammarException {
     return super.createGrammar(GRAMMAR_FILE);
 }


 /* (non-Javadoc)
  * @see com.cisco.wf.mrcp.asr.dialog.DialogObjectImpl#getGrammarId()
  */
 protected String getGrammarId() {
     return GRAMMAR_FILE;
 }



 /**
  * Plays the initial prompt and waits for the speaker.
  * <ol>
  * <li>If no speech arrives before the timeout, the result is confirmed.</li>
  * <li>Any utterance or DTMF input yields a result that is not confirmed.</li>
  * </ol>
  * @return the dialog result
  * @see com.cisco.dialog.DialogObject
  */
 public Object run() throws ApplicationException, ApplicationInterruption {

     try {

		 hasFinished = false;

		 log = this.getChannel().getLog();

		 DialogObject.Result result = null;

		 try {
             onEntry();

             DOASRRecResult recResult = null;

             Playable initPrompt = getInitialPrompt();

             if(initPrompt != null)
                 appendPrompt(initPrompt);

             recResult = null;

             recResult = playAndRecognize();

             if (recResult.isDTMFResult()) {
                 result = new ImplicitConfirmDialogImpl.Result(this, false);
                 return result;
             }

             if (recResult.getType().compareTo("NO_SPEECH_TIMEOUT") == 0) {
                 result = new ImplicitConfirmDialogImpl.Result(this, true);
                 return result;
             }

             result = new ImplicitConfirmDialogImpl.Result(this, false);
             return result;
         }
         catch (MRCPGrammarException ge) {
             throw new ChannelExecutionException("", ge);
         }

         catch (OperationAbortedException oae) {
             getChannel().isAbortedPublic();
             throw new ChannelExecutionException("", oae);
         }

         catch (DialogServicesException dse) {
             throw new ChannelExecutionException("", dse);
         }

         catch (MRCPChannelUnsupportedException cue) {
             throw new ChannelUnsupportedException("", cue);
         }

         catch (MRCPChannelException che) {
             throw new ChannelExecutionException("", che);
         }

         finally {
             speechChannel.clearPrompts();
             onExit();
         }

     } finally {
		 hasFinished = true;

		 isAborted();

		 isInterrupted();
     }
 }


 /**
  * Returns the DTMFProcessor used to process DTMF input.
  */
 protected DTMFProcessor getDTMFProcessor() {
     return new ImplicitConfirmDTMFProcessor(this);
 }


 /**
  * This method is called when a DTMF string is returned in lieu of a
  * speech recognition.
  */
 protected DialogObject.Result processDTMFInterpretation(String dtmfResult)
 {
	 if(dtmfResult==null)
		 return null;

	 return new ImplicitConfirmDialogImpl.Result(this, true);
 }


 /* (non-Javadoc)
  * @see com.cisco.wf.mrcp.asr.dialog.DTMFIgnoreProcessor#ignoreThisDTMF(java.lang.String)
  */
 public boolean ignoreThisDTMF(String dtmfEvent)
 {
	 return false;
 }


 /**
  * Return name of this DialogObject to be used in trace log messages.
  */
 protected String getDOName()
 {
     return "ImplicitConfirmDialogImpl";
 }


 /**
  * ImplicitConfirmDialog result class
  */
 public static class Result extends DialogObjectImpl.Result
     implements ImplicitConfirmDialog.Result {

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
 }
}
