/*
 * Extends the speech dialog loop so that DTMF keys can replace or cut short speech recognition.
 * When hasDtmfDigits() reports buffered digits, playAndRecognize() collects them through the
 * DTMFProcessor from getDTMFProcessor(); otherwise it starts speech recognition, which
 * receiveDTMF() may abort, and it then turns that abort into a DTMF result. handlePostRec() and
 * processRecResult() send DTMF results to DTMF status codes and to processDTMFInterpretation(),
 * and pass speech results to the parent. receiveDTMF() and playAndRecognize() share two flags,
 * which onEntry() resets.
 */
package com.cisco.wf.mrcp.asr.dialog;

import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationInterruption;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.contact.ContactInactiveException;
import com.cisco.dialog.DialogObject;
import com.cisco.dialogservices.DialogServicesException;
import com.cisco.dialogservices.OperationAbortedException;
import com.cisco.dialogservices.RecNoInputException;
import com.cisco.dialogservices.RecNoMatchException;
import com.cisco.dialogservices.RecognitionException;
import com.cisco.dialogservices.result.ResultFactory;
import com.cisco.prompt.Playable;
import com.cisco.prompt.PromptException;
import com.cisco.wf.mrcp.asr.channel.MRCPChannelException;

public abstract class DialogObjectDTMF extends DialogObjectASR {

   /**
    * Set by receiveDTMF() when it aborts recognition, so playAndRecognize() knows the abort came
    * from digits.
    */
   private boolean bDTMFAvailable      = false ;
   /**
    * True only while speech recognition is running; receiveDTMF() aborts only in that window.
    */
   private boolean bDTMFCanAbortPNR    = false ;

   protected DTMFProcessor dtmfProcessor ;
   
   /**
    * Returns whether the digits are accepted, meaning ignoreThisDTMF() did not filter them.
    * Accepted digits that arrive during recognition also abort it with a message naming them.
    */
   public boolean receiveDTMF(String strDTMF) {
      boolean bReceiveDTMF = !ignoreThisDTMF(strDTMF);

      if(bDTMFCanAbortPNR && bReceiveDTMF) {
         bDTMFAvailable = true;
         speechChannel.abortOperation("DTMF Digit(s) Received " + strDTMF);
      }
      
      return bReceiveDTMF;
   }

   /**
    * The default accepts every digit string.
    */
   protected boolean ignoreThisDTMF(String digits) {
      return false;
   }
   
   protected void onEntry()
         throws MRCPChannelException, MRCPGrammarException,
         ApplicationException {
      super.onEntry();
      this.bDTMFAvailable   = false;
      this.bDTMFCanAbortPNR = false;
      // The processor is fetched on each entry, after the parent has bound the speech channel.
      dtmfProcessor = getDTMFProcessor();
   }
  
  protected DOASRRecResult playAndRecognize()
      throws DialogServicesException, OperationAbortedException,
      ApplicationException
  {
    DOASRRecResult recResult = null ;
    
    // Without barge-in, play the queued prompts before listening
    if(!this.getBargeIn()) {
        speechChannel.play(null);
    }
    // Buffered DTMF digits are collected instead of starting recognition
    if (this.hasDtmfDigits()) {
       // With barge-in, the queued prompts are cleared, not played, before the digits are
       // collected.
       if (this.getBargeIn()) {
          speechChannel.clearPrompts();
       }
       DORecResult doRecResult = collectDTMFRecResult() ;
       return new DOASRRecResult(doRecResult.getDTMFResult(),
                                 doRecResult.getDTMFResultStatus()) ;
    }
    try {
      // Block to call ASR normal PlayAndRecognize Block
      this.bDTMFCanAbortPNR = true ;
      speechChannel.activateGrammar(grammarId,
                                    grammar,
                                    true,   // declarative grammar
                                    null);  // no grammar parameter
      String nlsml = speechChannel.playAndRecognize(playAndRecParams, null) ;
      // The returned string is parsed into a Result and wrapped. The speech failures caught below
      // become NO_SPEECH_TIMEOUT or REJECTED results, which run() retries.
      com.cisco.dialogservices.result.Result result = ResultFactory.create(nlsml) ;
      this.traceDTMF("Rec Results from playAndRecognize():" + result) ;

      recResult = new DOASRRecResult(result) ;
    }
    catch(OperationAbortedException ex) {
      /*
       * receiveDTMF() aborts the operation when digits arrive during
       * playAndRecognize; in that case the digits are collected here.
       */
      if (this.bDTMFAvailable) {
        DORecResult doRecResult = collectDTMFRecResult() ;
        this.bDTMFAvailable = false ;
        return new DOASRRecResult(doRecResult.getDTMFResult(),
                                  doRecResult.getDTMFResultStatus()) ;
      }
      // An abort not caused by digits propagates, and run() wraps it.
      throw ex ;
    }
    // Catch No Input
    catch(RecNoInputException ex) {
      recResult = new DOASRRecResult("NO_SPEECH_TIMEOUT");
    }
    // Catch REJECTED result
    catch(RecNoMatchException ex) {
      recResult = new DOASRRecResult("REJECTED");
    }
    // Catch Other remnant exceptions also as rejected
    catch(RecognitionException ex) {
      this.traceDTMF("RecognitionException: ", ex) ;
      recResult = new DOASRRecResult("REJECTED");
    }
    catch(DialogServicesException ex) {
      this.traceDTMF("------ Unexpected Exception", ex) ;
      throw ex ;
    }
    catch(ContactInactiveException ex) {
      // Rethrown without a trace, before the general ApplicationException case can log it as
      // unexpected.
      throw ex ;
    }
    catch(ApplicationInterruption ex) {
      throw ex ;
    }
    // Catch App-Exception as catch all case if other Ex catch-blocks fail
    catch(ApplicationException ex) {
      this.traceDTMF("------ Unexpected Exception", ex) ;
      throw ex ;
    }
    finally {
       bDTMFCanAbortPNR = false ;
    }
    return recResult ;
  }
  
  /**
   * A successful DTMF result gives status 1. Otherwise the timeout or error prompt is queued and
   * the retry reason is 1 for a timeout, 3 for an invalid processor and 2 for anything else; only
   * reason 1 can end in MRCPTimeoutException.
   */
  protected Status handlePostRec(DOASRRecResult recResult)
    throws ChannelExecutionException, PromptException
  {
    if (recResult.isDTMFResult()) {
      if (recResult.isDTMFSuccessful()) {
        return new Status(1) ;
      }
      
      // Queue the timeout or error prompt before retrying
      Playable prompt = getPromptByResult(recResult) ;
      if (prompt != null) {
        appendPrompt(prompt) ;
      }
      
      if(recResult.isDTMFTerminatedByTimeout())
      {
        return new Status(2, 1) ;
      }
      else if(recResult.isDTMFTerminatedByInvalidProcessor())
      {
        return new Status(2, 3) ;
      }
      
      return new Status(2, 2);
      
    }
    return super.handlePostRec(recResult) ;
  }
  
  protected DialogObject.Result processRecResult(DOASRRecResult recResult)
      throws MRCPInvalidResultException, ApplicationException
  {
    if (recResult.isDTMFResult()) {
      String strDTMF = recResult.getDTMFResult() ;
      // A DTMF result with no digit string counts as invalid, so run() adds an error and queues a
      // prompt.
      if (strDTMF == null) {
        throw new MRCPInvalidResultException("DialogObjectDTMF::processRecResult() - Inconsistent DTMF result") ;
      }
      return processDTMFInterpretation(strDTMF) ;
    }
    return super.processRecResult(recResult) ;
  }
      
  /**
   * A processor failure becomes an empty result marked DTMF_TERM_BY_INVALID_PROCESSOR, which
   * handlePostRec() maps to retry reason 3.
   */
  protected DORecResult collectDTMFRecResult()
      throws OperationAbortedException, ApplicationException
  {
     try {
        return dtmfProcessor.processDTMF();
     }
     catch(MRCPProcessDTMFException dpEx) {
        return new DORecResult("", DORecResult.DTMF_TERM_BY_INVALID_PROCESSOR);
     }
  }

  protected abstract DTMFProcessor getDTMFProcessor();
  
  /**
   * The default returns null, which run() treats as no match.
   */
  protected DialogObject.Result processDTMFInterpretation(String digitStr) {
    return null ;
  }

  private void traceDTMF(String msg) {
    this.trace("DialogObjectDTMF:" + msg) ;
  }

  private void traceDTMF(String msg, Throwable ex) {
    this.trace("DialogObjectDTMF:" + msg, ex) ;
  }
}
