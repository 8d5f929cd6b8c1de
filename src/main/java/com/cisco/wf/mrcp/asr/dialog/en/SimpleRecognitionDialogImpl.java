package com.cisco.wf.mrcp.asr.dialog.en;

import com.cisco.app.ApplicationException;
import com.cisco.dialog.DialogObject;
import com.cisco.dialog.SimpleRecognitionDialog;
import com.cisco.dialogservices.result.Instance;
import com.cisco.dialogservices.result.Interpretation;
import com.cisco.grammar.DigitGrammar;
import com.cisco.grammar.GrammarContext;
import com.cisco.grammar.GrammarException;
import com.cisco.grammar.MultiDigitGrammar;
import com.cisco.grammar.Recognizable;
import com.cisco.grammar.SRGSGrammar;
import com.cisco.prompt.ConcatenatedPrompt;
import com.cisco.prompt.Playable;
import com.cisco.wf.dialog.DialogObjectImpl;
import com.cisco.wf.dialog.DtmfBuffer;
import com.cisco.wf.mrcp.asr.channel.MRCPChannelException;
import com.cisco.wf.mrcp.asr.dialog.DTMFProcessor;
import com.cisco.wf.mrcp.asr.dialog.DialogObjectDTMF;
import com.cisco.wf.mrcp.asr.dialog.MRCPGrammarException;
import com.cisco.wf.mrcp.asr.dialog.MRCPInvalidResultException;
import com.cisco.wf.mrcp.asr.dialog.SimpleRecognitionDTMFProcessor;
import com.cisco.wf.mrcp.asr.dialog.SimpleRecognitionParams;

/**
 * This class is used to recognize user values, such as Menu Choices, Validation
 * Tokens, etc.
 */
public class SimpleRecognitionDialogImpl 
  extends  DialogObjectDTMF
  implements SimpleRecognitionDialog, SimpleRecognitionParams {

  /**
   * Initialize the dialog with the default timeout to 3000ms
   */
  public SimpleRecognitionDialogImpl() {
    // Timeout and initial timeout are the same setting, so this sets the initial timeout to 3000
    // ms.
    setTimeout(DEFAULT_TIMEOUT);
  }

  /**
   * Called when this DO is entered.
   * @throws MRCPChannelException
   * @throws MRCPGrammarException
   * @throws ApplicationException
   */
  @Override
  protected void onEntry()
    throws MRCPChannelException, MRCPGrammarException, ApplicationException {
    super.onEntry();
    
    // Construct the default prompts from their pieces.    
    
    ConcatenatedPrompt cp = null;
    Playable p = null;
    // Defaults are built only for prompts that were not set explicitly. If every piece is null the
    // prompt stays null rather than becoming an empty ConcatenatedPrompt.
    if(getInitialPrompt() == null) {
      cp = new ConcatenatedPrompt();
      if((p = getInitialPromptPrefix()) != null)
        cp.add(p);
      if((p = getPrompt()) != null)
        cp.add(p);
      if((p = getInitialPromptPostfix()) != null) {
        cp.add(p);
      }
      if (cp.size() > 0) {
        setInitialPrompt(cp);
      }
    }
    // The error prompt is built from its prefix, the main prompt and its postfix.
    if(getErrorPrompt() == null) {
      cp = new ConcatenatedPrompt();
      if((p = getErrorPromptPrefix()) != null)
        cp.add(p);
      if((p = getPrompt()) != null)
        cp.add(p);
      if((p = getErrorPromptPostfix()) != null)
        cp.add(p);
      if (cp.size() > 0) {
        setErrorPrompt(cp);
      }
    }
    // The timeout prompt is built from its prefix, the main prompt and its postfix.
    if(getTimeoutPrompt() == null) {
      cp = new ConcatenatedPrompt();
      if((p = getTimeoutPromptPrefix()) != null)
        cp.add(p);
      if((p = getPrompt()) != null)
        cp.add(p);
      if((p = getTimeoutPromptPostfix()) != null)
        cp.add(p);
      if (cp.size() > 0) {
        setTimeoutPrompt(cp);
      }
    }
    
    //Display Grammar
    if (menuGrammar!=null) {
      trace("Starting grammar type: " + menuGrammar.getClass().getName() + ", contains: " + this.menuGrammar);
    }
  }; // onEntry
  

  
  @Override
  protected DialogObject.Result processInterpretation(Interpretation interp) throws MRCPInvalidResultException {

    Instance instance = interp.getInstance(0);
    // tagName is assigned in createGrammar, which must have run before any interpretation arrives.
    if (instance.containsKey(tagName)) {
      String menuChoice = instance.getValue(tagName);
      if (log.isEnabled(DEBUG)) {
        trace("MenuChoice=" + menuChoice);
      }
      // A null tag value yields no result instead of a Result with a null tag.
      if (menuChoice == null) {
        return null;
      }
      return new Result(menuChoice, this);
    }
    trace(
        "processInterpretation() - the result does not contain the specified tag name: " +
        tagName);
    throw new MRCPInvalidResultException("SimpleRecognitionDialogImpl.processInterpretation() - the recResult does not contain the specified tag name: " +
        tagName);
  }

  /**
   * Called when a DTMF is activated by the user.
   * @param digits
   * @return The return value. If tag is not defined then null is returned.
   */
  @Override
  protected DialogObject.Result processDTMFInterpretation(String digits) {
    if (log.isEnabled(DEBUG)) {
      trace("Received DTMF: " + digits);
    }
    String tag = null;
    if (digits == null) {
      return null;
    }

    // Only the first digit is used, so for "12" only '1' is looked up.
    char digit = digits.charAt(0);
    // A digit that is not in the grammar still yields a Result, with a null tag. A defined digit
    // without a tag yields null.
    if(isValidMenuDigit(digit)){
      tag = digitGrammar.getTag(digit);
      if (log.isEnabled(DEBUG)) {
        trace( "processDTMFInterpretation(): Tag value for digit: " + digit + " is: " + tag);
      }
      if (tag ==null){
        return null;
      }
    }
    return new Result(tag, this);
  }


  //
  // SimpleRecognitionParams impl
  //

  /**
   * {@inheritDoc}
   */
  public void setTimeout(long timeout) {
    setInitialTimeout(timeout);
  }

  /**
   * {@inheritDoc}
   */
  public long getTimeout() {
    return getInitialTimeout();
  }

  /**
   * {@inheritDoc}
   */
  public void
    setGrammar(Recognizable grammar) {
    menuGrammar = grammar;
  }


  /**
   * Resolves the menu grammar to the SRGS and digit grammars used by this
   * dialog. This does not actually load the grammar.
   * @return the Simple Recognition grammar
   * @throws MRCPGrammarException
   */
  @Override
  protected Recognizable createGrammar() throws MRCPGrammarException {

    GrammarContext grammarContext = null;
    grammarContext = speechChannel.getGrammarContext();

    if (grammarContext == null) {
      throw new MRCPGrammarException("SimpleRecognitionDialogImpl.createGrammar(): grammarContext is NULL");

    }

    SRGSGrammar sg = null;

    // Assigned before either resolve so that digitGrammar is never null, even when resolving to
    // DigitGrammar throws.
    digitGrammar=new MultiDigitGrammar();
    if (log.isEnabled(DEBUG)) {
      // menuGrammar must have been set through setGrammar before this runs.
      trace("MenuGrammar: type=" + menuGrammar.getClass().getName() + ", grammar=" + menuGrammar);
    }
    try {
      // the ECMA variable is used as the tag name
      sg =  (SRGSGrammar)menuGrammar.resolve(SRGSGrammar.class, grammarContext);
      // The grammar's ECMA variable becomes the slot name that processInterpretation reads.
      tagName = sg.getEcmaVariable();
      trace("Generated SRGSGrammar: " + sg + ", ECMA Variable: " + tagName);
    }
    catch (GrammarException ex) {
      throw new MRCPGrammarException("Cannot resolve grammar to SRGSGrammar", ex);
    }
    try {
       digitGrammar=(DigitGrammar)menuGrammar.resolve(DigitGrammar.class, grammarContext);
       if (log.isEnabled(DEBUG)) {
         trace("Generated DigitGrammar: type=" + digitGrammar.getClass().getName() + 
       		  ", grammar=" + digitGrammar);
       }
       
      // Only the SRGS grammar is returned for recognition. The digit grammar is kept for DTMF tag
      // lookups and isValidMenuDigit.
      return sg;
    }catch (GrammarException ex) {
      throw new MRCPGrammarException("Cannot resolve grammar to DigitGrammar", ex);
    }    
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String getGrammarId() {
    return GRAMMAR_ID;
  }

  /**
   * Get the grammar used by the dialog
   * @return  a Recognizable grammar
   */
  public Recognizable getGrammar() {
    return menuGrammar;
  }

  /**
   * Result
   */
  public static class Result
                extends DialogObjectImpl.Result
                implements SimpleRecognitionDialog.Result {
    public Result(Object menuObject, DialogObject dialogObject) {
      super(dialogObject);
      _menuObject = menuObject;
    }

    @Override
    public String getTag() {
      // The cast holds because both processInterpretation and processDTMFInterpretation pass a
      // String or null.
      return (String)_menuObject;
    }
    
    
    private Object _menuObject;
  
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public DtmfBuffer getDTMFBuffer() {
    return this.getChannel().getDtmfBuffer();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected DTMFProcessor getDTMFProcessor() {
    return new SimpleRecognitionDTMFProcessor(this);
  }

  /**
   * Return true if this digit is defined in the digit grammar
   * @return <code>true</code> if it is defined; <code>false</code> if not
   */
  @Override
  public boolean isValidMenuDigit(char digit) {
    // Relies on digitGrammar, which is set in createGrammar.
    return (digitGrammar.isDefined(digit));
  }
  
  @Override
  protected String getDOName() {
    return "SimpleRecognitionDialogImpl";
  }

  //
  // Instance variables
  //
  public String tagName=null;
  private static final String GRAMMAR_ID = "SimpleRecognition";
  private static final int DEFAULT_TIMEOUT = 3000;
  private Recognizable menuGrammar;
  private DigitGrammar digitGrammar;
}
