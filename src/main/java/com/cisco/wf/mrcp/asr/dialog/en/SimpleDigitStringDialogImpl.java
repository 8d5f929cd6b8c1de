/*
 * Runs a digit-string dialog over a speech channel that also takes DTMF, using a fixed grammar and
 * turning recognizer or keypad results into Result objects that carry digits.
 * processInterpretation reads the "digitstring" slot of the first interpretation instance and
 * checks each digit against the dialog's DTMF processor. It then appends the digits to the shared
 * DTMFextn buffer, emptying it first when clear-on-retry is set, truncates the buffer's contents
 * to the maximum and wraps them. The digitStringValid flag set in that step later steers
 * getPromptByResult, which maps a DTMF status or a recognition type to a replay prompt built by
 * createCompoistePrompt. Timeout and max-error results carry partial digits taken from the DTMF
 * result or from the accumulated buffer.
 */
package com.cisco.wf.mrcp.asr.dialog.en;

import com.cisco.dialog.DialogObject;
import com.cisco.dialog.SimpleDigitStringDialog;
import com.cisco.dialogservices.result.Instance;
import com.cisco.dialogservices.result.Interpretation;
import com.cisco.grammar.Recognizable;
import com.cisco.prompt.ConcatenatedPrompt;
import com.cisco.prompt.Playable;
import com.cisco.prompt.SystemPrompt;
import com.cisco.wf.dialog.DialogObjectImpl;
import com.cisco.wf.dialog.DtmfBuffer;
import com.cisco.wf.mrcp.asr.dialog.DOASRRecResult;
import com.cisco.wf.mrcp.asr.dialog.DORecResult;
import com.cisco.wf.mrcp.asr.dialog.DTMFProcessor;
import com.cisco.wf.mrcp.asr.dialog.DialogObjectDTMF;
import com.cisco.wf.mrcp.asr.dialog.MRCPGrammarException;
import com.cisco.wf.mrcp.asr.dialog.MRCPInvalidResultException;
import com.cisco.wf.mrcp.asr.dialog.SimpleDigitStringDTMFProcessor;
import com.cisco.wf.mrcp.asr.dialog.SimpleDigitStringParam;

/**
 * This class does a DigitString Recognition. It uses a SimpleDigitStringGrammar
 * grammar
 * 
 */
public class SimpleDigitStringDialogImpl 
  extends  DialogObjectDTMF
  implements SimpleDigitStringDialog, SimpleDigitStringParam {
  /**
   * Slot key read from the first interpretation instance; a result without it is rejected with
   * MRCPInvalidResultException.
   */
  public static final String SLOT_DS = "digitstring";
  /**
   * Used both as the grammar name given to the superclass loader and as the grammar id.
   */
  public static final String GRAMMAR_FILE = "SimpleDigitString";

  /**
   * Digits accumulated across recognitions; processInterpretation and validateDigitString append
   * to it, and it is emptied first only when clear-on-retry is set, so without that option "12"
   * followed by "34" yields "1234".
   */
  private String DTMFextn = "";
  private boolean clearDTMFBuffer;
  /**
   * Bound used to truncate accumulated digits; it holds 0 until setMaxDigits is called, and
   * substring(0, 0) then yields an empty string.
   */
  private int maxDigitStringLength;
  private char termKey;
  private char cancelKey;
  private String dtmfFilter = "";
  private long initialTimeout;
  private long interdigitTimeout;

  /**
   * Set by validateDigitString and read by getPromptByResult for a RECOGNITION result to choose
   * between the success and error prompts.
   */
  private boolean digitStringValid = false;

  public void setClearDigitsOnRetry(boolean clear) {
    clearDTMFBuffer = clear;
  }

  @Override
  public boolean getClearDigitsOnRetry() {
    return clearDTMFBuffer;
  }

  public void setMaxDigits(int max) {
    maxDigitStringLength = max;
  }

  @Override
  public int getMaxDigits() {
    return maxDigitStringLength;
  }

  public void setTerminatingKey(char key) {
    termKey = key;
  }

  @Override
  public char getTerminatingKey() {
    return termKey;
  }

  public void setCancelKey(char key) {
    cancelKey = key;
  }

  @Override
  public char getCancelKey() {
    return cancelKey;
  }

  public void setDigitFilter(String filter) {
    dtmfFilter = filter;
  }

  @Override
  public String getDigitFilter() {
    return dtmfFilter;
  }

  @Override
  public boolean ignoreThisDTMF(String digits) {
    // return true if there are no digits
    if (digits == null || digits.length() == 0)
      return true;
    SimpleDigitStringDTMFProcessor pIDTMFProcessor = (SimpleDigitStringDTMFProcessor)this.dtmfProcessor;
    for (int i = 0; i < digits.length(); i++) {
      Character c = Character.valueOf(digits.charAt(i));
      if (pIDTMFProcessor.isDigitAllowed(c)) // stop at the first allowed digit
        break;
    }
    return false;
  }

  @Override
  public DtmfBuffer getDTMFBuffer() {
    return this.getChannel().getDtmfBuffer();
  }

  @Override
  public String getDTMFextn() {
    return DTMFextn;
  }

  /**
   * Loads and returns the Simple Digit String Grammar used in the speech
   * channel.
   * 
   * @return the Simple Digit String grammar loaded
   * @throws MRCPGrammarException
   */
  @Override
  protected Recognizable createGrammar() throws MRCPGrammarException {

    // Delegates loading to the superclass, using the fixed grammar name.
    return super.createGrammar(GRAMMAR_FILE);
  }

  @Override
  protected String getGrammarId() {
    return GRAMMAR_FILE;
  }

  /**
   * Process the recognition/interpretation and return the Result information.
   * 
   * @param interp
   *          Recognition interpretation
   * @return the Result
   * @throws MRCPInvalidResultException
   *           thrown if a tag can not be found in recResult
   */
  @Override
  protected DialogObject.Result processInterpretation(Interpretation interp)
    throws MRCPInvalidResultException {

    String digitString = null;
    String errMessage;
    // Only the first instance is examined; alternatives at other indexes are ignored.
    Instance instance = interp.getInstance(0);
    // Reset on each call so getPromptByResult never sees a value left from an earlier recognition;
    // a missing or empty slot leaves it false.
    digitStringValid = false;
    if (instance.containsKey(SLOT_DS)) {
      digitString = instance.getValue(SLOT_DS);
      if (digitString != null && !digitString.equals("")) {
        trace("DTMF filter is : " + getDigitFilter());
        // Throws at the first disallowed digit after saving the allowed prefix in DTMFextn, so the
        // lines below run only for a fully valid string.
        this.validateDigitString(digitString);
        if(getClearDigitsOnRetry())
          DTMFextn = "";
        DTMFextn += digitString;
        digitString = DTMFextn;

        String newDigitString;
        // truncate the collected digits to the maximum number of digits
        if (digitString.length() > maxDigitStringLength)
          newDigitString = digitString.substring(0, maxDigitStringLength);
        else
          newDigitString = digitString;

        // Example: with a maximum of 4 and DTMFextn holding "12" before a recognized "345",
        // digitString becomes "12345" and "1234" is returned, while DTMFextn keeps all five
        // digits.
        return processDTMFInterpretation(newDigitString);
      }
      // Reached when the slot exists but holds null or an empty string.
      errMessage = "SimpleDigitStringDialogImpl.processInterpretation(): Empty string result in slot.";
      trace(errMessage);
      throw new MRCPInvalidResultException(errMessage);
    }

    // Reached when the slot key is absent from the first instance.
    errMessage = "processInterpretation(): Slot_digitstring does not exist in Interpretation.";
    trace(errMessage);
    throw new MRCPInvalidResultException("SimpleDigitStringDialogImpl."
                                         + errMessage);
  }

  @Override
  public DTMFProcessor getDTMFProcessor() {
    // Builds a new processor on each call; ignoreThisDTMF, validateDigitString and
    // getPartialResult instead cast the inherited dtmfProcessor field, which throws
    // ClassCastException if that field holds another processor type.
    DTMFProcessor processor = new SimpleDigitStringDTMFProcessor(this,
                                                                 log);
    return processor;
  }

  @Override
  public boolean getSpeechModeStatus() {
    return (speechChannel.isSpeechDetected());
  }

  public boolean isDigitStringValid() {
    return digitStringValid;
  }

  @Override
  protected Playable getPromptByResult(DOASRRecResult recResult) {
    Playable errPrompt;
    // These local codes only select a branch below; SUCCESS leads to an empty prompt.
    int SUCCESS = 1, ERROR = 2, CANCEL = 3, TIMEOUT_BOTH = 4, MIXED_VOICE_DTMF = 5;
    int status;
    if (recResult.isDTMFResult()) {

      // check if DTMF has type value Cancel and based on it set the status as
      // CANCEl and in default call return default prompt
      int resultStatus = recResult.getDTMFResultStatus();
      // Ending by the terminating key and reaching the maximum length both count as success; any
      // DTMF status not listed here falls into TIMEOUT_BOTH.
      if (resultStatus == DORecResult.DTMF_DONE_BY_TERMINATION_KEY
          || resultStatus == DORecResult.DTMF_DONE_BY_REACHING_MAX_LENGTH)
        status = SUCCESS; // success
      else if (resultStatus == DORecResult.DTMF_TERM_BY_CANCEL_KEY)
        status = CANCEL;
      else if (resultStatus == DORecResult.DTMF_TERM_BY_ERROR_KEY)
        status = ERROR;
      else if (resultStatus == DORecResult.DTMF_MIXED_WITH_VOICE)
        status = MIXED_VOICE_DTMF;
      else
        status = TIMEOUT_BOTH;
    }
    else {
      // A speech RECOGNITION counts as success only if processInterpretation validated every
      // digit; any type other than RECOGNITION or NO_SPEECH_TIMEOUT is an error.
      String strType = recResult.getType();
      if (strType.equals("RECOGNITION")) {
        // Check for validity of the result here.
        if (isDigitStringValid())
          status = SUCCESS; // success
        else
          status = ERROR; // failure

      }
      else if (strType.equals("NO_SPEECH_TIMEOUT"))
        status = TIMEOUT_BOTH;

      else
        status = ERROR;
    }
    // A configured timeout prompt is used outright; otherwise the prefix (Still_There.wav when
    // none is set), the main prompt and the postfix are chained.
    if (status == TIMEOUT_BOTH) {
      Playable stillThere = getTimeoutPromptPrefix();
      if (stillThere == null)
        stillThere = new SystemPrompt("Still_There.wav");
      errPrompt = this.createCompoistePrompt(getTimeoutPrompt(),
                                             stillThere, getPrompt(),
                                             getTimeoutPromptPostfix());
    }
    else if (status == ERROR) {
      Playable tryAgain = getErrorPromptPrefix();
      if (tryAgain == null)
        tryAgain = new SystemPrompt("TRY_AGAIN.wav");
      errPrompt = this.createCompoistePrompt(getErrorPrompt(),
                                             tryAgain, getPrompt(),
                                             getErrorPromptPostfix());
    }
    else if (status == CANCEL) {
      // Cancel and mixed voice/DTMF build the same prompt as ERROR, including the TRY_AGAIN.wav
      // fallback prefix.
      Playable tryAgain = getErrorPromptPrefix();
      if (tryAgain == null)
        tryAgain = new SystemPrompt("TRY_AGAIN.wav");
      errPrompt = this.createCompoistePrompt(getErrorPrompt(),
                                             tryAgain, getPrompt(),
                                             getErrorPromptPostfix());
    }
    else if (status == MIXED_VOICE_DTMF) {
      Playable tryAgain = getErrorPromptPrefix();
      if (tryAgain == null)
        tryAgain = new SystemPrompt("TRY_AGAIN.wav");
      errPrompt = this.createCompoistePrompt(getErrorPrompt(),
                                             tryAgain, getPrompt(),
                                             getErrorPromptPostfix());
    }
    else
      errPrompt = new ConcatenatedPrompt();

    // SUCCESS reaches here with an empty ConcatenatedPrompt, so nothing is replayed.
    return errPrompt;
    
  }

  /**
   * Wraps the given digits in a Result.
   */
  @Override
  protected DialogObject.Result processDTMFInterpretation(String digitString) {

    // Wraps the digits as given; truncation to the maximum happens in processInterpretation, not
    // here.
    return new Result(digitString, this);
  }

  public Playable getMixedErrorPrompt() {
    // Mixed voice/DTMF errors reuse the general error prompt.
    return getErrorPrompt();
  }

  public void setMixedErrorPrompt(Playable prompt) {
  }
  
  @Override
  public DialogObject.MaxErrorsReached createMaxErrorsReachedResult(DOASRRecResult recResult) {
    String partialDigits=getPartialDigitsFromErrorResult(recResult);
    return new MaxErrorsReachedResult(partialDigits,this)    ;
  }

  @Override
  public DialogObject.Timeout createTimeoutResult(DOASRRecResult recResult) {
    String partialDigits=getPartialDigitsFromErrorResult(recResult);
    return new TimeoutErrorResult(partialDigits,this);
  }

  /**
   * DTMF results give the raw DTMF string with no truncation; speech results give DTMFextn cut to
   * maxDigitStringLength, including any valid prefix that validateDigitString saved before it
   * threw, for example "98" after "98*" failed with '*' disallowed.
   */
  private String getPartialDigitsFromErrorResult(DOASRRecResult recResult) {
    String partialDigits;
    if(recResult.isDTMFResult()){
      partialDigits=recResult.getDTMFResult();
    }else{
      String digitString = null;
      String errMessage = "";    
      digitString = this.DTMFextn;
      if (digitString.length() > maxDigitStringLength)
        partialDigits = digitString.substring(0, maxDigitStringLength);
      else
        partialDigits = digitString;
    }
    return partialDigits;
  }

  

  // Check that every digit is allowed; on failure keep the valid leading part
  private void validateDigitString(String digits)
  throws MRCPInvalidResultException {
    // Starts as valid, so an early return leaves the string counted as valid.
    digitStringValid = true;
    
    String errMessage;

    if (digits.length() == 0 || digits == null)
      return;
    SimpleDigitStringDTMFProcessor pIDTMFProcessor = (SimpleDigitStringDTMFProcessor)this.dtmfProcessor;
    int i = 0;
    // i is declared outside the loop so that after a break it holds the index of the first
    // disallowed digit; for "12#4" with '#' disallowed, i is 2.
    for (i = 0; i < digits.length(); i++) {
      Character c = Character.valueOf(digits.charAt(i));
      if (!pIDTMFProcessor.isDigitAllowed(c)) {
        digitStringValid = false;
        break;
      }
    }
    // if it is invalid
    if (!digitStringValid) {
      // lets save that part and eat the rest
      String newDigits = digits.substring(0, i);
      // In that example "12" is kept in DTMFextn, after clearing when clear-on-retry is set, so
      // timeout and max-error results can still report it.
      if(getClearDigitsOnRetry())
        DTMFextn = "";
      DTMFextn += newDigits;
      errMessage = "validateDigitString():  contains invalid digit at digit "
        + i + " partial digit is " + newDigits;
      trace(errMessage);
      // The exception propagates out of processInterpretation, skipping truncation and Result
      // creation.
      throw new MRCPInvalidResultException("SimpleDigitStringDialogImpl."
                                           + errMessage);
    }
  }

  /*******************************************************************************************
   * <p>
   * Title: Result
   * </p>
   * * <p>
   * Description: This is the return Result from the SimpleDigitStringDialog.
   * will return the digits that are concatenated
   * </p>
   ******************************************************************************************/
  public static class Result
    extends DialogObjectImpl.Result
    implements SimpleDigitStringDialog.Result {
    /**
     * Stays null when built with null, so getDigits and toString then return null.
     */
    private String digitString = null;

    public Result(String numString, DialogObject dialogObject) {
      super(dialogObject);
      if (numString != null)
        digitString = numString;
    }

    public String getDigits() {
      return digitString;
    }

    @Override
    public String toString() {
      return getDigits();
    }
  }

  @Override
  protected String getDOName() {
    return "SimpleDigitStringDialogImpl";
  }

  public static class MaxErrorsReachedResult
  extends DialogObjectImpl.MaxErrorsResult
  implements SimpleDigitStringDialog.MaxErrorsReached {
  /**
   * Partial digits gathered before the error limit; null when none were supplied.
   */
  private String partialDigitString = null;

  public MaxErrorsReachedResult(String numString, DialogObject dialogObject) {
    super(dialogObject);
    if (numString != null)
      partialDigitString = numString;
  }

  public String getDigits() {
    return partialDigitString;
  }

  @Override
  public String toString() {
    return getDigits();
  }
}
 
  public static class TimeoutErrorResult
    extends DialogObjectImpl.TimeoutResult
    implements SimpleDigitStringDialog.Timeout  {
    /**
     * Partial digits gathered before the timeout; null when none were supplied.
     */
    private String partialDigitString = null;

    public TimeoutErrorResult(String numString, DialogObject dialogObject) {
      super(dialogObject);
      if (numString != null)
        partialDigitString = numString;
    }

    public String getDigits() {
      return partialDigitString;
    }

    @Override
    public String toString() {
      return getDigits();
    }
  }

  /**
   * A non-null main prompt is returned unchanged and the pieces are ignored; otherwise the
   * non-null pieces are chained in the order prefix, prompt, postfix, and when all are null an
   * empty ConcatenatedPrompt results.
   */
  private Playable createCompoistePrompt(Playable main, Playable prefix,
                                         Playable prompt, Playable postfix) {
    Playable endPrompt;
    if (main != null)
      endPrompt = main;
    else {
      ConcatenatedPrompt comPrompt = new ConcatenatedPrompt();
      if (prefix != null)
        comPrompt.add(prefix);
      if (prompt != null)
        comPrompt.add(prompt);
      if (postfix != null)
        comPrompt.add(postfix);
      endPrompt = comPrompt;
    }
    return endPrompt;
  }

  /**
   * Built anew on each call, so changes to the prefix, prompt or postfix take effect on the next
   * call.
   */
  @Override
  public Playable getInitialPrompt() {
    // use the explicit initial prompt if set, otherwise build it from its pieces
    Playable initialPrompt = createCompoistePrompt(super.getInitialPrompt(),
                                                   getInitialPromptPrefix(),
                                                   getPrompt(),
                                                   getInitialPromptPostfix());
    return initialPrompt;
  }

  @Override
  protected DialogObject.Result getPartialResult() {
    DialogObject.Result partialResult = null;
    // A null processor, or one whose collected digits are null or empty, yields null, meaning no
    // partial result.
    if (this.dtmfProcessor != null) {
      SimpleDigitStringDTMFProcessor pIDTMFProcessor = (SimpleDigitStringDTMFProcessor)this.dtmfProcessor;
      // Reads the digits the processor collected itself, not DTMFextn.
      String pDigitString = pIDTMFProcessor.getDtmfExtn();
      if (pDigitString != null && !pDigitString.equals(""))
        partialResult = new Result(pDigitString, this);
    }

    return partialResult;
  }
}
