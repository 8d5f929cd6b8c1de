/*
 * Runs a spell-by-name keypad dialog that collects DTMF digits, narrows a dialable-name grammar
 * with them and returns the chosen user, an operator request, a timeout or a max-errors result.
 * run calls init, which fills any unset prompts with defaults, then dialogLoop, which owns the
 * digit loop and hands off to promptUserWhenNoMatch or promptUserForSelection once the caller ends
 * entry. The dialog loop and both sub-menus share the errorsCnt counter, so errors made in a
 * sub-menu count against the same getMaxErrors limit. The nested PromptFactory builds the cancel,
 * operator and no-match prompts, and ResultImpl carries the chosen user id.
 */
package com.cisco.wf.cmt.dialogs;

import com.cisco.app.ApplicationException;
import com.cisco.dialog.DialogObject;
import com.cisco.dialog.UserDialog;
import com.cisco.doc.Document;
import com.cisco.grammar.GrammarContext;
import com.cisco.grammar.GrammarMatchingException;
import com.cisco.grammar.Recognizable;
import com.cisco.prompt.ConcatenatedPrompt;
import com.cisco.prompt.DocumentPrompt;
import com.cisco.prompt.EmptyPrompt;
import com.cisco.prompt.GeneratedFullName;
import com.cisco.prompt.GeneratedTelephoneNumber;
import com.cisco.prompt.Playable;
import com.cisco.prompt.PromptContext;
import com.cisco.prompt.PromptQueue;
import com.cisco.prompt.SubstitutePrompt;
import com.cisco.user.DialableNameCapability;
import com.cisco.user.DialableNameGrammar;
import com.cisco.user.DialableNameResult;
import com.cisco.user.NameCapability;
import com.cisco.user.SpokenNameCapability;
import com.cisco.user.User;
import com.cisco.user.UserException;
import com.cisco.wf.dialog.DialogObjectImpl;
import com.cisco.wf.dialog.DtmfBuffer;
import com.cisco.wf.dialog.TemplatePrompt;

import java.util.Iterator;

/**
 *  User Dialog
 */
public class CMTUserDialogImpl extends CMTDialogImpl implements UserDialog {

  /**
   * Match count at or above which the caller is told to keep spelling; counts from 2 up to
   * threshold-1 get a numbered menu, so the default 3 offers a menu only for exactly 2 matches.
   */
  private int threshold = 3;
  /**
   * Digits that must be keyed in one attempt before each new digit triggers a grammar lookup
   * without waiting for the terminating key.
   */
  private int minDigits = 3;
  private char terminatingKey = '#';
  private char cancelKey = '*';
  private boolean operatorEnabled = true;

  /**
   * Error count shared by dialogLoop, processTimeout, processCancel and both sub-menus; it is
   * reset only at the start of dialogLoop.
   */
  private int errorsCnt = 0;
  /**
   * Per-keypress flags, cleared before each digit: checkForMatch asks for a grammar lookup, and
   * playIfNotMatch says entry is over, so a result of 0, few or many matches must be acted on
   * instead of waiting for more digits.
   */
  private boolean checkForMatch = false;
  private boolean playIfNotMatch = false;

  /**
   * Counts every digit of the current attempt, while newDigits only holds those keyed since the
   * last lookup, because getNumMatches empties it.
   */
  private int numDigitsCollected = 0;
  private StringBuffer newDigits = new StringBuffer();

  private GrammarContext grammarContext;
  private DialableNameGrammar dnGrammar;
  /**
   * Narrowed match set for the current attempt; null means the next lookup starts from the full
   * grammar.
   */
  private DialableNameResult dnResult;

  /**
   * Resource bundle whose Template and CancelTemplate entries shape the menu and cancel prompts.
   */
  private static final String BUNDLE_NAME =
    CMTUserDialogMenuTemplate.class.getName();
  private static final String CANCEL_TEMPLATE_KEY = "CancelTemplate";

  public static final char OPERATOR_KEY = '0';

  public void setMatchThreshold(int threshold) {
    this.threshold = threshold;
  }

  public int getMatchThreshold() {
    return threshold;
  }

  public void setMinDigits(int minDigits) {
    this.minDigits = minDigits;
  }

  public int getMinDigits() {
    return minDigits;
  }

  public void setTerminatingKey(char key) {
    terminatingKey = key;
  }

  public char getTerminatingKey() {
    return terminatingKey;
  }

  public void setCancelKey(char key) {
    cancelKey = key;
  }

  public char getCancelKey() {
    return cancelKey;
  }

  public void setOperatorEnabled(boolean operatorEnabled) {
    this.operatorEnabled = operatorEnabled;
  }

  public boolean isOperatorEnabled() {
    return operatorEnabled;
  }

  /**
   * Clears hasFinished before the dialog starts and sets it again in finally, so it is true after
   * any return or exception.
   */
  public Object run() throws ApplicationException {
	    try{
	      hasFinished = false;
	      init();
	      return dialogLoop();
	    } finally {
	      hasFinished = true;
	      isAborted();
	      isInterrupted();
	    }
  }

  /**
   * Only prompts still null are replaced, so values set before run take precedence; super.init
   * runs after the defaults are in place.
   */
  void init() throws ApplicationException {
    //  Set default Prompt and Post fixes for each state
    if (getPrompt() == null) {
      setPrompt(systemPromptFactory.getPrompt(Prompts.NAME_DIAL));
    }
    // One postfix object serves the initial, error and timeout prompts; with a tab cancel key it
    // is null, so those postfixes stay unset.
    Playable defaultPostfix = PromptFactory.createDefaultPostfix(cancelKey);
    if ( getInitialPromptPostfix() == null ) {
      setInitialPromptPostfix(defaultPostfix);
    }

    if ( getErrorPromptPrefix() == null ) {
      setErrorPromptPrefix(systemPromptFactory.getPrompt(Prompts.TRY_AGAIN));
    }
    if ( getErrorPromptPostfix() == null ) {
      setErrorPromptPostfix(defaultPostfix);
    }

    if ( getTimeoutPromptPrefix() == null ) {
      setTimeoutPromptPrefix(systemPromptFactory.getPrompt(Prompts.STILL_THERE));
    }
    if ( getTimeoutPromptPostfix() == null ) {
      setTimeoutPromptPostfix(defaultPostfix);
    }
    super.init();
  }

  DialogObject.Result dialogLoop() throws ApplicationException {
    // Any failure resolving the grammar is wrapped in ApplicationException before any prompt is
    // played.
    try {
      grammarContext =
        getMediaManager().getGrammarContext();
      Recognizable grammar = DialableNameCapability.getNameGrammar();
      dnGrammar = (DialableNameGrammar) grammar.resolve(
        DialableNameGrammar.class, grammarContext);
    } catch (Exception ex) {
      throw new ApplicationException(
        "Exception during " + "grammar initialization: ", ex);
    }
    //  Play the Initial Prompt:
    playInitialPrompt();

    //  Error Count Loop:
    errorsCnt = 0;
    // Each pass is one spelling attempt, so with maxErrors 3 the caller gets up to four attempts
    // (errorsCnt 0 to 3) before MaxErrorsResult.
    while (errorsCnt <= getMaxErrors()) {
      //  On each iteration make sure
      //  that the newDigits buffer is empty
      resetDigits();
      // Dropping the previous result makes the first lookup of a new attempt search the whole
      // grammar again.
      dnResult = null;

      long timeout = getInitialTimeout();

      //  Digit's Timeout Loop
      for (int i = 0; true; ++i) {
        checkForMatch = false;
        playIfNotMatch = false;

        char c = getDtmfDigit(true, timeout);
        // Only the first digit of an attempt waits the initial timeout; later ones use the
        // interdigit timeout.
        timeout = getInterdigitTimeout();

        if (c == DtmfBuffer.TIMEOUT_EXPIRED.charValue()) {
          // processTimeout either counts an error and reprompts, or, with digits already keyed,
          // sets the flags so the lookup below runs as if the terminating key had been pressed.
          if (!processTimeout()) {
            return new DialogObjectImpl.TimeoutResult(this);
          }
        } else if (c == cancelKey) {
          // Cancel abandons the attempt: the break leads to ++errorsCnt and a fresh attempt with
          // cleared digits.
          processCancel();
          break;
        } else if (c == terminatingKey) {
          //  Go to Not Match Prompt.
          if (numDigitsCollected > 0) {
             checkForMatch = true;
             playIfNotMatch = true;
          } else {
             //  # as the first digit is an error:
             playErrorPrompt();
             break;
          }
        } else {
          //  Append digit to the common
          //  pool to ask the Grammar Containers about
          if ( isDebugEnabled() ) {
            debug("Process digit: " + c);
          }
          appendDigit(c);

          // Once the minimum is reached every further digit triggers a lookup; e.g. with minDigits
          // 3, keys 5 and 6 only buffer, key 2 queries 562, and a fourth key refines that result
          // with just the new digit.
          if ( numDigitsCollected >= minDigits) {
            checkForMatch = true;
          }
        }

        // Lookup is deferred while typed-ahead digits remain buffered, so a burst of keys is
        // matched in one query.
        if ((checkForMatch) && (!hasDtmfDigits())) {
          //  Request Grammar Containers
          //  for the number of matches:
          int numMatches = getNumMatches();

          if (isDebugEnabled()) {
            String currDigits = (dnResult == null) ? 
              newDigits.toString() : 
              dnResult.getDigits() + newDigits.toString();

            debug("CMTUserDialogImpl: getNumMatches(" + currDigits + ") is " + numMatches);
          }

          // A single match returns at once, even in the middle of entry; the other counts are
          // acted on only with playIfNotMatch set, so without it the caller simply keeps keying.
          if (numMatches == 0) {
            //  Go to Not Match Prompt.
            if (playIfNotMatch) {
              // A null result means the caller cancelled in the sub-menu, so the break starts a
              // new attempt.
              DialogObject.Result r = promptUserWhenNoMatch();
              if (r == null) {
                //  Jump to the Play Error Prompt
                //  for external loop
                break;
              } else {
                return r;
              }
            }
          } else if (numMatches == 1) {
            //  Found. We must be done:
            return new ResultImpl(this, this.dnResult.getUser(0));
          } else if (numMatches < threshold) {
            //  Play the Select Name:
            //  You can select press...
            //
            if (playIfNotMatch) {
              DialogObject.Result r = promptUserForSelection();
              if (r == null) {
                //  Jump to the Play Error Prompt
                //  for external loop
                break;
              } else {
                return r;
              }
            }
          } else {
            //  Too Many matches
            //  Keep spelling
            if (playIfNotMatch ) {
              if ( isDebugEnabled() ) {
                debug("Too many matches for:  " + dnResult.getDigits());
              }
              // The next digits keyed refine dnResult further instead of starting over.
              playSystemPrompt(Prompts.CONTINUE_TO_SPELL);
            }
          }
        } //  End of if (checkForMatch) ...
      }   //  End of for (int i = 0; true; ++i)...

      // Reached only by break (cancel, a leading terminating key or null from a sub-menu), each
      // costing one error.
      ++errorsCnt;

    }     //  End of while (errorsCnt <= getMaxErrors())
    return new DialogObjectImpl.MaxErrorsResult(this);
  }

  private void appendDigit(char digit) {
    ++numDigitsCollected;
    newDigits.append(digit);
  }

  private void resetDigits() {
    numDigitsCollected = 0;
    newDigits.setLength(0);
  }

  /**
   * Returns false only when no digits were keyed and errorsCnt has already reached the maximum,
   * and dialogLoop then returns TimeoutResult; e.g. with maxErrors 2, silent timeouts raise
   * errorsCnt from 0 to 1 to 2 with a prompt each, and the third ends the dialog.
   */
  boolean processTimeout() throws ApplicationException {
    if (isDebugEnabled()) {
      debug("Process Timeout errCnt=" + errorsCnt);
    }

    // At the error limit a timeout with no digits gives the caller a TimeoutResult instead of
    // another prompt.
    if (numDigitsCollected == 0 && errorsCnt >= getMaxErrors()) {
      return false;
    }

    if (numDigitsCollected == 0) {
      ++errorsCnt;
      playTimeoutPrompt();
    } else {
      checkForMatch = true;
      playIfNotMatch = true;
    }
    return true;
  }

  /**
   * At the limit no error prompt is played; dialogLoop's break then pushes errorsCnt past
   * getMaxErrors and the outer loop returns MaxErrorsResult.
   */
  void processCancel() throws ApplicationException {
    if (isDebugEnabled()) {
      debug("Process Cancel errCnt=" + errorsCnt);
    }

    //  End the dialog anyway if Max Errors was reached
    if (errorsCnt >= getMaxErrors()) {
      return;
    }
    playErrorPrompt();
  }

  /**
   * The first lookup of an attempt matches against the whole grammar and later ones against the
   * previous result, so each call narrows the set using only the digits keyed since the last call.
   */
  int getNumMatches() throws ApplicationException {
    int numMatches = -1;
    try {
      if ( dnResult == null ) {
        dnResult = (DialableNameResult)
          dnGrammar.matches(newDigits.toString(), grammarContext);
      } else {
        dnResult = (DialableNameResult)
          dnResult.matches(newDigits.toString(), grammarContext);
      }
      // Emptied after a successful query so the same digits are not applied to the narrowed result
      // twice.
      newDigits.setLength(0);
      numMatches = dnResult.size();
    } catch (GrammarMatchingException ex) {
      // A matching failure counts as no match and leaves dnResult as it was.
      numMatches = 0;
    }
    if ( isDebugEnabled() ) {
      debug("CMTUserDialogImpl.getNumMatches(): " + numMatches);
    }
    return numMatches;
  }

  /**
   * Replays the no-match options until the caller cancels (null, so dialogLoop starts a new
   * attempt), asks for the operator or uses up the shared error count; any other key, digits
   * included, is an invalid choice, so spelling cannot resume here.
   */
  DialogObject.Result promptUserWhenNoMatch()
  throws ApplicationException {
    if ( isDebugEnabled() ) {
      debug("promptUserWhenNoMatch()");
    }
    playNotMatchPrompt(Prompts.NO_MATCH);
    //  Error Count Loop:
    while (errorsCnt <= getMaxErrors()) {
      char c = getDtmfDigit(true, getInitialTimeout());
      if (c == DtmfBuffer.TIMEOUT_EXPIRED.charValue() ) {
        //  Keep in the loop until the
        //  Max Number of Errors is reached
        if ( isDebugEnabled() ) {
          debug("promptUserWhenNoMatch - timeout");
        }
        // A timeout at the error limit ends with TimeoutResult; earlier ones replay the prompt and
        // count an error.
        if ( errorsCnt == getMaxErrors() ) {
          //  Timeout is different and
          //  must be escalated right here
          return new DialogObjectImpl.TimeoutResult(this);
        }
        playNotMatchPrompt(Prompts.NO_MATCH);
      } else if ( c == cancelKey ) {
        if ( isDebugEnabled() ) {
          debug("promptUserWhenNoMatch - cancel");
        }
        playErrorPrompt();
        return null;
      } else if ( (c == OPERATOR_KEY) &&
        (isOperatorEnabled()) ) {
        if ( isDebugEnabled() ) {
          debug("promptUserWhenNoMatch - operator");
        }
        return new DialogObjectImpl.OperatorReqResult(this);
      } else {
        if ( isDebugEnabled() ) {
          debug("promptUserWhenNoMatch - wrong key: " + c);
        }
        // At the limit a wrong key leaves the loop for MaxErrorsResult without another prompt.
        if ( errorsCnt == getMaxErrors() ) {
          break;
        }
        playNotMatchPrompt(Prompts.INVALID_CHOICE);
      }
      ++errorsCnt;
    }
    return new DialogObjectImpl.MaxErrorsResult(this);
  }

  /**
   * Builds the no-match prompt from the given system prompt plus the cancel and operator hints and
   * plays the queue at once.
   */
  void playNotMatchPrompt(String prefix)
  throws ApplicationException {
    Playable noMatch =
        PromptFactory.createNoMatch(prefix, cancelKey, isOperatorEnabled());
    appendPrompt(noMatch);
    playPromptQueue();
  }

  /**
   * Plays the numbered menu on each pass and maps key n to the n-th user of dnResult; cancel
   * returns null for a new attempt unless the limit is reached, when it ends with MaxErrorsResult.
   */
  DialogObject.Result promptUserForSelection()
  throws ApplicationException {
    if ( isDebugEnabled() ) {
      debug("CMTUserDialogImpl.promptUserForSelection. There are " + dnResult.size() + " matches");
    }

    //  Error Count Loop:
    while (errorsCnt <= getMaxErrors()) {
      playChoice();

      char c = getDtmfDigit(true, getInitialTimeout());
      if (c == DtmfBuffer.TIMEOUT_EXPIRED.charValue() ) {
        //  Keep in the loop until the
        //  Max Number of Errors is reached
        if ( isDebugEnabled() ) {
          debug("promptUserForSelection - timeout");
        }
        // Below the limit a timeout just counts an error; the menu replays at the top of the next
        // pass.
        if ( errorsCnt == getMaxErrors() ) {
          //  Timeout is different and
          //  must be escalated right here
          return new DialogObjectImpl.TimeoutResult(this);
        }
      } else if ( c == cancelKey ) {
        if ( isDebugEnabled() ) {
          debug("promptUserForSelection - cancel");
        }
        if ( errorsCnt == getMaxErrors() ) {
          break;
        }
        playErrorPrompt();
        return null;
      } else if ( (c == OPERATOR_KEY) &&
        (isOperatorEnabled()) ) {
        if ( isDebugEnabled() ) {
          debug("promptUserForSelection - operator");
        }
        return new DialogObjectImpl.OperatorReqResult(this);
      } else {
        //  Numerical keys:
        int optionNum = Character.digit(c, 10);
        // Character.digit gives -1 for non-digits such as the terminating key and 0 for the 0 key
        // when the operator is disabled, so both are invalid; e.g. with 2 matches only keys 1 and
        // 2 select.
        if ( (optionNum < 1 ) ||
              (optionNum > dnResult.size()) ) {
          if ( isDebugEnabled() ) {
            debug("promptUserForSelection - invalid choice: " + c);
          }
          if ( errorsCnt == getMaxErrors() ) {
            break;
          }
          playSystemPrompt(Prompts.INVALID_CHOICE);
        } else {
          //  We've got the choice.
          //  Extract the user:
          return new ResultImpl(this, dnResult.getUser(optionNum-1));
        }
      }
      ++errorsCnt;
    }
    return new DialogObjectImpl.MaxErrorsResult(this);
  }

  /**
   * Builds one prompt: the select-name intro, then a template entry per user with %1 as the name
   * and %0 as its key, then the cancel and operator hints.
   */
  void playChoice()
  throws ApplicationException {
    ConcatenatedPrompt prompt =
        new ConcatenatedPrompt();
    prompt.add(
      systemPromptFactory.getPrompt(Prompts.SELECT_NAME));

    Playable[] args = new Playable[] { null, null };
    // Option numbers start at 1 to match the optionNum-1 index used in promptUserForSelection.
    int i = 1;

    for (Iterator users = dnResult.getUsers();
         users.hasNext(); ) {

      String userId = (String)users.next();
      User u = null;
      try {
         u = User.getUserById(userId);
      } catch ( UserException ex ) {
         if ( isDebugEnabled() ) {
           debug("playChoice() Exception in getUserById():"
              + " " + userId, ex );
         }
         //  Skip the user but keep its option number
         ++i;
         continue;
      }
      if ( isDebugEnabled() ) {
        debug("NameToAddressStep: To select " + u.getId() +
          " press " + i);
      }

      args[0] = new GeneratedTelephoneNumber( String.valueOf(i) );
      args[1] = getSpokenName( u );

      Playable tp =
        new TemplatePrompt(BUNDLE_NAME, args);
      prompt.add( tp );

      ++i;
    }
    Playable cancel = PromptFactory.createCancel(cancelKey, isOperatorEnabled());
    prompt.add(cancel);

    appendPrompt( prompt );
    playPromptQueue();
  }

  /**
   * Prefers the user's recorded name, falls back to a generated full name without one, and returns
   * EmptyPrompt when no name can be obtained.
   */
  Playable getSpokenName(User u) throws ApplicationException {
    Playable namePrompt = null;

    SpokenNameCapability snCap = null;
    try {
       snCap =
         (SpokenNameCapability)u.getCapability(SpokenNameCapability.class);
    } catch ( UserException ex) {
      if (isDebugEnabled()) {
        debug("Exception getting Spoken Name Capability"
              + " for user: " + u.getId(), ex);
      }
    }
    //  Ignore exception
    //  The user has no audio name
    Document doc = (snCap == null) ? null : snCap.getName();
    if (doc != null) {
      return new DocumentPrompt(doc);
    }

    //  Try the tts solution:
    NameCapability nCap = null;
    try {
      nCap = (NameCapability)u.getCapability(NameCapability.class);
    } catch (UserException ex) {
      if (isDebugEnabled()) {
        debug("Exception getting the Name Capability"
              + " for user: " + u.getId(), ex);
      }
      return new EmptyPrompt();
    }

    String firstName = nCap.getFirstName();
    String lastName  = nCap.getLastName();

    // Missing name parts become empty strings, and a lone last name is passed in the first-name
    // position.
    if (firstName != null && lastName == null) {
      lastName = "";
    } else if (lastName != null && firstName == null) {
      firstName = lastName;
      lastName = "";
    } else if (lastName == null && firstName == null) {
      if (isDebugEnabled()) {
        debug("No name information was found " + "for user id: " + u.getId());
      }
      return new EmptyPrompt();
    }

    Playable ttsPrompt =
      new GeneratedFullName(firstName, lastName, true);
    Playable spelledPrompt =
      new GeneratedFullName(firstName, lastName);
    namePrompt =
      new SubstitutePrompt(ttsPrompt, spelledPrompt);

    return namePrompt;
 }

  /**
   * Static prompt builders in which a cancel key of tab means no cancel prompt is produced.
   */
  static class PromptFactory {

    public static Playable createDefaultPostfix(char cancelKey) {
      // Returns null here rather than EmptyPrompt, so init leaves the postfixes unset.
      if (cancelKey == '\t') {
        return null;
      }
      return createCancelPrompt(cancelKey);
    }

    /**
     * May be an empty concatenation when the cancel key is tab and the operator is disabled.
     */
    public static Playable createCancel(char cancelKey, boolean operatorEnabled) {
      ConcatenatedPrompt cancel = new ConcatenatedPrompt();
      if (cancelKey != '\t') {
        cancel.add(createCancelPrompt(cancelKey));
      }
      if ( operatorEnabled ) {
        cancel.add(
          DialogObjectImpl.systemPromptFactory.getPrompt(Prompts.TRANSFER_OPERATOR)
        );
      }
      return cancel;
    }

    /**
     * A null prefix omits the leading system prompt.
     */
    public static Playable createNoMatch(String prefix, char cancelKey, boolean operatorEnabled) {
      ConcatenatedPrompt noMatch = new ConcatenatedPrompt();
      if ( prefix != null ) {
        noMatch.add(DialogObjectImpl.systemPromptFactory.getPrompt(prefix));
      }
      if ( cancelKey != '\t' ) {
        noMatch.add(createCancelPrompt(cancelKey));
      }
      if ( operatorEnabled ) {
        noMatch.add(
          DialogObjectImpl.systemPromptFactory.getPrompt(
            Prompts.TRANSFER_OPERATOR)
        );
      }
      return noMatch;
    }

    /**
     * Fills the %0 slot of CancelTemplate with the cancel key, so '*' is spoken after the
     * Cancel_Start prompt.
     */
    private static Playable createCancelPrompt(char cancelKey) {
      if ( cancelKey != '\t' ) {
        Playable[] args = new Playable[] {
          new GeneratedTelephoneNumber(String.valueOf(cancelKey))
        };
        TemplatePrompt tp = new TemplatePrompt(BUNDLE_NAME, args);
        tp.setTemplateKey(CANCEL_TEMPLATE_KEY);
        return tp;
      }
      return new EmptyPrompt();
    }
  }

  /**
   * Holds only the user id; getUser looks the user up again on each call and returns null if that
   * lookup throws.
   */
  class ResultImpl extends DialogObjectImpl.Result implements UserDialog.Result {
    private String userId;

    /** Creates a new CMTUserDialogImpl.ResultImpl object. */
    public ResultImpl(UserDialog dialog, String userId) {
        super(dialog);
        this.userId = userId;
        CMTUserDialogImpl.this.getChannel().getLog();
        if ( CMTUserDialogImpl.this.isDebugEnabled() ) {
            CMTUserDialogImpl.this.debug("Create " + toString());
        }
    }

    /**
     * Not supported; always throws a RuntimeException.
     */
    public void appendTo(PromptQueue queue, PromptContext context) {
    //  Not Implemented yet.
    throw new RuntimeException();
    }

    /**
     * Returns the selected user
     */
    public User getUser() {
        try {
            return User.getUserById(userId);
        } catch (UserException ex) {
            if (CMTUserDialogImpl.this.isDebugEnabled()) {
                CMTUserDialogImpl.this.debug("getUser() Exception in getUserById: " + " " + userId, ex);
            }
            return null;
        }
    }

    /**
     * Returns a String representation of this UserDialog.Result.
     */
    public String toString() {
        return "UserDialog.Result:" + " user=" + userId;
    }
  }
}
