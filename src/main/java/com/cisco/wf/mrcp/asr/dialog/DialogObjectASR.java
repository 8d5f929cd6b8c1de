/*
 * Runs a prompt-and-recognize loop for speech dialogs over an MRCP dialog channel, and leaves to
 * subclasses the recognition call and the conversion of results into a DialogObject.Result. run()
 * calls onEntry() to bind the channels, build the parameters and the grammar, and queue the
 * initial prompt. It then repeats playAndRecognize(), handlePostRec() and processRecResult() until
 * a result appears or the error count passes getMaxErrors(). incrementErrorCount() ends the loop
 * by throwing, and run() turns those exceptions into Timeout or MaxErrorsReached results while
 * wrapping other channel failures in channel exceptions. interrupt() stores an interruption while
 * run() is active, and the final block of run() throws it through isInterrupted().
 */
package com.cisco.wf.mrcp.asr.dialog;

import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationInterruption;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.dialog.DialogObject;
import com.cisco.dialogservices.DialogParameters;
import com.cisco.dialogservices.DialogServicesException;
import com.cisco.dialogservices.OperationAbortedException;
import com.cisco.dialogservices.result.Interpretation;
import com.cisco.grammar.Recognizable;
import com.cisco.grammar.SystemGrammar;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.prompt.Playable;
import com.cisco.prompt.PromptException;
import com.cisco.wf.dialog.DialogObjectImpl;
import com.cisco.wf.dialog.MediaDialogChannel;
import com.cisco.wf.mrcp.asr.Constants;
import com.cisco.wf.mrcp.asr.channel.MRCPChannelException;
import com.cisco.wf.mrcp.asr.channel.MRCPChannelUnsupportedException;
import com.cisco.wf.mrcp.asr.channel.MRCPDialogChannel;
import com.cisco.wf.mrcp.asr.channel.MRCPSpeechChannel;

public abstract class DialogObjectASR extends DialogObjectImpl
        implements Constants, LogLevels
{
  /**
   * Both channel fields are set by onEntry(). speechChannel comes from dialogChannel and receives
   * every prompt, recognition call and interrupt.
   */
  protected MRCPDialogChannel dialogChannel ;
  protected MRCPSpeechChannel speechChannel ;
  protected Recognizable      grammar ;
  protected String            grammarId ;
  protected Log               log ;
  /**
   * Built again in each onEntry() and holds only the no-input timeout.
   */
  protected DialogParameters  playAndRecParams ;

  /**
   * Set by interrupt(). isInterrupted() reads it, resets it to null and then throws it, so each
   * interruption is raised at most once.
   */
  protected ApplicationInterruption interruption = null ;
  /**
   * Sent with every appended prompt; it carries the barge-in flag read during onEntry().
   */
  protected DialogParameters promptParams = null ;
  /**
   * False only while run() executes. interrupt() checks it, so an interruption that arrives
   * outside a run is traced and dropped.
   */
  protected boolean hasFinished = true ;

  /**
   * Override to perform customized onEntry actions.
   * You must call this method with super not to lose default settings.
   *
   * @throws ApplicationException if a BVR runtime error occurs.
   * @throws MRCPChannelUnsupportedException if the
   * supplied <code>MRCPDialogChannel</code> is not supported.
   * @throws MRCPChannelException if a runtime error occurs with the
   * <code>MRCPDialogChannel</code>.
   * @throws com.cisco.wf.mrcp.asr.dialog.MRCPGrammarException if the
   * grammar object required by the DialogObject cannot be created.
   *
   */
  protected void onEntry()
    throws MRCPChannelException, MRCPGrammarException, ApplicationException
  {
    MediaDialogChannel channel = getChannel() ;
    playAndRecParams = new DialogParameters() ;
    // The value from getInitialTimeout() is narrowed to int for the parameter.
    playAndRecParams.setIntParam("no.input.timeout",
                                 (int)getInitialTimeout()) ;

    // Only an MRCPDialogChannel is accepted. Any other channel throws
    // MRCPChannelUnsupportedException, which run() maps to ChannelUnsupportedException.
    if (channel instanceof MRCPDialogChannel) {
      dialogChannel = (MRCPDialogChannel)channel ;
      speechChannel = dialogChannel.getMRCPSpeechChannel() ;

      if (getFlushBufferedDigits()) {
        this.clearDtmfBuffer() ;
      }

      // The error count restarts at zero on every entry, so getMaxErrors() limits each run
      // separately. Prompts left on the speech channel are discarded before new ones are queued.
      m_nErrorCount = 0 ;
      speechChannel.clearPrompts() ;
      promptParams = new DialogParameters() ;
      promptParams.setBooleanParam("barge.in", getBargeIn()) ;
      try {
        // A failure in resetAll() is only traced, and the dialog continues unless the operation
        // was aborted.
        this.resetAll();
      } catch (ApplicationException ex) {
        // isAborted() throws if the operation has been aborted meanwhile
        this.traceASR("Exception in resetAll(): ", ex);
        this.isAborted();
      }
      grammar = createGrammar() ;
      grammarId = getGrammarId() + "@DialogObject.grammar" ;
    }
    else {
      throw new MRCPChannelUnsupportedException(
              "The provided DialogChannel is incompatible with this Dialog object") ;
    }
  }

  /**
   * Subclass-specific key that onEntry() combines with a suffix to form grammarId.
   */
  protected abstract String getGrammarId() ;

  protected Recognizable createGrammar() throws MRCPGrammarException {
    return null ;
  }

  /**
   * Helper for subclasses: wraps the named grammar file in a SystemGrammar and traces its class
   * and contents at debug level.
   */
  protected Recognizable createGrammar(String gramFileName)
      throws MRCPGrammarException
  {
    Recognizable grammarObject = new SystemGrammar(gramFileName);
    this.traceASR("Grammar type is: " +
                  grammarObject.getClass().getName() +
                  ", contains: " + grammarObject);
    return (grammarObject);
  }

  /**
   * Override this method.  Call it with super.run() to default processing
   * to apply.
   *
   * @return the result of the operation.
   * @throws ApplicationException if a system error occurs.
   * @throws ApplicationInterruption if an interruption occurs.
   */
   public Object run() throws ApplicationException, ApplicationInterruption {
    // The outer try attaches any partial result to an ApplicationException. The inner try maps
    // dialog outcomes and channel errors, and it always clears prompts and calls onExit().
    try {
      hasFinished = false ;
      // The log is fetched before onEntry() so that traces written during entry have a logger.
      log = getChannel().getLog() ;

      DialogObject.Result result = null ;
      DOASRRecResult recResult = null ;

      try {
         onEntry() ;
         // The initial prompt is queued once, before the loop; retries queue only timeout or error
         // prompts.
         Playable initPrompt = getInitialPrompt() ;
         if (initPrompt != null) {
            this.appendPrompt(initPrompt) ;
         }

         // Each pass recognizes and classifies the input. A retry status counts an error, which
         // may throw and end the loop, and starts the next pass; any other status interprets the
         // result.
         while (true) {
            recResult = null ;

            recResult = playAndRecognize() ;
            Status status = handlePostRec(recResult) ;
            // status 2: retry, the secondary code holds the error reason
            if (status.equals(2)) {
               this.incrementErrorCount(status.getSecondaryCode()) ;
               continue ;
            }

             try {
               result = processRecResult(recResult) ;
            }
            catch(MRCPInvalidResultException ie) {
               // An invalid result counts as reason 2, not a timeout. The timeout or error prompt
               // that fits the result is queued for the next attempt.
               this.incrementErrorCount(2);
               Playable prompt = this.getPromptByResult(recResult) ;
               if (prompt != null) {
                  this.appendPrompt(prompt);
               }
               continue ;
            }

            // A null result means nothing usable was found; handleNoResultFound() counts an error
            // and the loop tries again.
            if (result != null) {
               break ;
            }
            handleNoResultFound() ;
         }
         return result ;
      }
      catch(MRCPTimeoutException ivre) {
         // incrementErrorCount() throws this when the limit is passed on a timeout. It is caught
         // before the max-errors case so that it yields a Timeout result.
         return createTimeoutResult(recResult) ;
      }
      catch(MRCPMaxErrorsException ivre) {
         return createMaxErrorsReachedResult(recResult) ;
      }
      catch(MRCPGrammarException ge) {
         // Remaining failures are wrapped with an empty message and keep the original as the
         // cause. The unsupported-channel case is caught before the general MRCPChannelException
         // and maps to ChannelUnsupportedException.
         throw new ChannelExecutionException("", ge) ;
      }
      catch(OperationAbortedException e) {
         throw new ChannelExecutionException("", e) ;
      }
      catch(DialogServicesException e) {
         throw new ChannelExecutionException("", e) ;
      }
      catch(MRCPChannelUnsupportedException e) {
         throw new ChannelUnsupportedException("", e) ;
      }
      catch(MRCPChannelException e) {/*For MRCPChannelExceptions*/
         throw new ChannelExecutionException("", e) ;
      }
      finally { /* onExit() and clearPrompts() Must always be processed */
         // Block to clear Prompts from MRCPSpeechChannel
         try {
            // Any exception raised while clearing is ignored so that onExit() still runs.
            speechChannel.clearPrompts() ;
         }
         catch(Exception ex2) { // do nothing
         }
         onExit() ;
      }
    }
    catch(ApplicationException ae) {
      // getPartialResult() lets subclasses pass a partial result, which travels inside the
      // exception under the DialogObject.Result key.
      DialogObject.Result r = getPartialResult() ;
      if (r != null)
         ae.put("com.cisco.dialog.DialogObject.Result", r);
      throw ae ;
    }
    finally {
      // Runs on every exit path, including a normal return, so an abort or a pending interruption
      // replaces the returned result with an exception. Abort is checked first. isInterrupted()
      // also clears the interruption state on the DTMF buffer and the speech channel.
      hasFinished = true ;
      // handle the App Interruption and Aborted Operation Exceptions
      try {
        isAborted() ; // throws the App Exp Aborted
        isInterrupted() ;
      }
      catch(ApplicationException ae) {
         DialogObject.Result r = getPartialResult() ;
         if (r != null)
            ae.put("com.cisco.dialog.DialogObject.Result", r);
         throw ae ; // throw the Application exception from the above calls
      }
    }
  }

  /**
   * The default reports no partial result, so nothing is attached to the exception.
   */
  protected DialogObject.Result getPartialResult() {
    return null ;
  }

  protected abstract DOASRRecResult playAndRecognize()
      throws DialogServicesException, OperationAbortedException,
      ApplicationException ;

  /**
   * Maps a speech result to a Status: 1 for RECOGNITION; otherwise 2 with reason 1 for
   * NO_SPEECH_TIMEOUT and reason 2 for any other type, for example REJECTED.
   */
  protected Status handlePostRec(DOASRRecResult recResult)
    throws ChannelExecutionException, PromptException
  {
    // DTMF results need an override. This unchecked exception propagates out of run() because
    // run() catches only ApplicationException.
    if (recResult.isDTMFResult()) {
      throw new IllegalArgumentException("Cannot process DTMF result") ;
    }

    String strType = recResult.getType() ;

    if (strType.equals("RECOGNITION")) {
      return new Status(1) ;
    }

    // Queue the timeout or error prompt before retrying
    Playable prompt = this.getPromptByResult(recResult) ;
    if (null != prompt) {
       this.appendPrompt(prompt) ;
    }

    if (strType.equals("NO_SPEECH_TIMEOUT")) {
      return new Status(2, 1) ;
    }

    // Catch-all clause Retry for Invalid and NMatch results
    return new Status(2, 2) ;
  }

  /**
   * Only the first interpretation, at index 0, is passed on; any others are ignored.
   */
  protected DialogObject.Result processRecResult(DOASRRecResult recResult)
      throws MRCPInvalidResultException, ApplicationException
  {
    if (recResult.isDTMFResult()) {
      throw new IllegalArgumentException("Cannot process DTMF result") ;
    }

    com.cisco.dialogservices.result.Result result = recResult.getResult() ;

    // Get the first interpretation
    Interpretation interp = result.getInterpretation(0) ;

    return processInterpretation(interp) ;
  }

  /**
   * The default returns null, which run() treats as no match and counts as an error.
   */
  protected DialogObject.Result processInterpretation(Interpretation interp)
    throws MRCPInvalidResultException
  {
     return null ;
  }

   /**
    * Counts reason 2. When the limit is reached this throws MRCPMaxErrorsException, never a
    * timeout.
    */
   protected void handleNoResultFound() throws MRCPMaxErrorsException {
      incrementErrorCount(2) ;
   }

   protected void onExit() {
   }
   
  /**
   * Returns the timeout prompt for a timeout result and the error prompt for anything else. It may
   * return null, and callers then queue nothing.
   */
  protected Playable getPromptByResult(DOASRRecResult recResult) {
    if (recResult.isTimeoutResult()) {
      return this.getTimeoutPrompt() ;
    }
    return this.getErrorPrompt() ;
  }

  protected DialogObject.Timeout createTimeoutResult(DOASRRecResult result)
  {
    return new DialogObjectImpl.TimeoutResult(this) ;
  }

  protected DialogObject.MaxErrorsReached createMaxErrorsReachedResult(
          DOASRRecResult recResult)
  {
    return new DialogObjectImpl.MaxErrorsResult(this) ;
  }

  /**
   * Counts one error and throws once the count exceeds getMaxErrors(); a negative maximum disables
   * the limit. For example, with a maximum of 3, errors 1 to 3 pass and the fourth throws:
   * MRCPTimeoutException if its reason is 1, otherwise MRCPMaxErrorsException.
   */
  protected void incrementErrorCount(int nReason)
    throws MRCPMaxErrorsException
  {
     m_nErrorCount++;
     int nMaxErrorCount = getMaxErrors();
     if (nMaxErrorCount >= 0 && m_nErrorCount > nMaxErrorCount) {
        // reason 1: timeout
        if (nReason == 1) {
          throw new MRCPTimeoutException("Max. error count exceeded with a timeout",
                                         nMaxErrorCount) ;
        }
        throw new MRCPMaxErrorsException("Max. error count exceeded", nMaxErrorCount) ;
     }
  }

  /**
   * Acts only while run() is active and isInterruptible() is true. It stores the interruption and
   * hands it to the speech channel, when one is bound, and to the DTMF buffer.
   */
  public void interrupt(ApplicationInterruption interruption) {

    if (!hasFinished && isInterruptible()) {

      this.interruption = interruption ;
      if (speechChannel!=null) {
        speechChannel.interrupt(interruption) ;
      }
      getChannel().getDtmfBuffer().handleApplicationException(interruption);
    }
    else {
      this.traceASR("Ignored interrupt: " + interruption) ;
    }
  }

  protected void isInterrupted() throws ApplicationInterruption {
    getChannel().getDtmfBuffer().clearInterruption() ;
    if (speechChannel != null) {
      speechChannel.clearInterruption() ;
    }

    ApplicationInterruption tempAi = this.interruption ;
    this.interruption = null ;
    if (tempAi != null)
       throw tempAi ;
  }

  /**
   * Applies continueOnPromptErrors() to the channel on every append and wraps
   * DialogServicesException as PromptException. It relies on promptParams and speechChannel, so
   * onEntry() must run first.
   */
  protected void appendPrompt(Playable prompt) throws PromptException {
    speechChannel.setContinueOnPromptErrors(continueOnPromptErrors());
    try {
      speechChannel.appendPrompt(prompt, promptParams) ;
    }
    catch(DialogServicesException ex) {
      throw new PromptException("Error appending prompt", ex) ;
    }
  }

  protected abstract String getDOName() ;

  /**
   * Writes "name(ids):msg" only when DEBUG is enabled. log must already be set, and run() sets it
   * first.
   */
  protected void trace(String msg) {
    if (log.isEnabled(DEBUG)) {
      log.debug(getDOName() + '(' + this.getIDs() + "):" + msg);
    }
  }

   protected void trace(String msg, Throwable ex) {
      if (log.isEnabled(DEBUG)) {
         log.debug(getDOName() + '(' + this.getIDs() + "):" + msg, ex);
      }
   }
   
  private void traceASR(String msg) {
    this.trace("DialogObjectASR:" + msg) ;
  }

   private void traceASR(String msg, Throwable ex) {
      this.trace("DialogObjectASR:" + msg, ex) ;
  }

  /**
   * Returns an empty string until onEntry() binds dialogChannel.
   */
  protected String getIDs() {
    return dialogChannel != null ? dialogChannel.getIDs() : "" ;
  }
}
