/*
 * Recognizes a spoken user name against the "User" grammar and returns the matching User, or a
 * request for the operator. onEntry fills in any prompts left unset before recognition starts.
 * During recognition a DTMF key is read by processDTMF, and handlePostRec turns it into a status
 * code. processRecResult flattens every recognized instance into the shared instances list. A
 * single instance resolves directly, while several instances below the match threshold lead to a
 * nested numbered menu built by processInstances, which reuses the error limit captured in
 * onEntry.
 */
package com.cisco.wf.mrcp.asr.dialog.en;

import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationInterruptedException;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.crs.grammar.CRSGrammarContext;
import com.cisco.dialog.DialogObject;
import com.cisco.dialog.SimpleRecognitionDialog;
import com.cisco.dialog.UserDialog;
import com.cisco.dialogservices.OperationAbortedException;
import com.cisco.dialogservices.result.Instance;
import com.cisco.dialogservices.result.Interpretation;
import com.cisco.doc.Document;
import com.cisco.grammar.MultiDigitWordGrammar;
import com.cisco.grammar.Recognizable;
import com.cisco.prompt.ConcatenatedPrompt;
import com.cisco.prompt.DocumentPrompt;
import com.cisco.prompt.EmptyPrompt;
import com.cisco.prompt.EscalatingPrompt;
import com.cisco.prompt.GeneratedFullName;
import com.cisco.prompt.GeneratedSpelling;
import com.cisco.prompt.GeneratedTelephoneNumber;
import com.cisco.prompt.Playable;
import com.cisco.prompt.PromptException;
import com.cisco.prompt.SubstitutePrompt;
import com.cisco.prompt.SystemPrompt;
import com.cisco.user.NameCapability;
import com.cisco.user.SpokenNameCapability;
import com.cisco.user.User;
import com.cisco.user.UserException;
import com.cisco.wf.dialog.DialogObjectImpl;
import com.cisco.wf.dialog.DtmfBuffer;
import com.cisco.wf.dialog.TemplatePrompt;
import com.cisco.wf.mrcp.asr.Constants;
import com.cisco.wf.mrcp.asr.channel.MRCPChannelException;
import com.cisco.wf.mrcp.asr.dialog.DOASRRecResult;
import com.cisco.wf.mrcp.asr.dialog.DORecResult;
import com.cisco.wf.mrcp.asr.dialog.DTMFProcessor;
import com.cisco.wf.mrcp.asr.dialog.DialogObjectDTMF;
import com.cisco.wf.mrcp.asr.dialog.MRCPGrammarException;
import com.cisco.wf.mrcp.asr.dialog.MRCPInvalidResultException;
import com.cisco.wf.mrcp.asr.dialog.Status;
import com.cisco.wf.mrcp.asr.dialog.UserDialogMenuTemplate;

import java.util.ArrayList;
import java.util.List;

public class UserDialogImpl extends DialogObjectDTMF
    implements UserDialog, DTMFProcessor, Constants, CRSGrammarContext {

    /**
     * The same name serves as the grammar file loaded by createGrammar and as the id returned by
     * getGrammarId.
     */
    public static final String GRAMMAR_FILE = "User";

    /**
     * Template prompts, both the cancel hint and each menu item, are resolved from the resource
     * bundle named after this class.
     */
    private static final String BUNDLE_NAME =
		UserDialogMenuTemplate.class.getName();

	// These constants specify the prompt file names.
	private static final String BASE = "UserDialog/";
	/**
	 * Opens the disambiguation menu, before the numbered name entries.
	 */
	private static final String SELECT_NAME =		BASE + "Select_Name";
	/**
	 * Together with the next two entries, these form the three escalating levels of the default
	 * main prompt.
	 */
	private static final String NAME_DIAL0_ASR =	BASE + "name_dial0_ASR";
	private static final String NAME_DIAL1_ASR =	BASE + "name_dial1_ASR";
	private static final String NAME_DIAL2_ASR =	BASE + "name_dial2_ASR";
	/**
	 * Added to the prompt postfix only when the operator is enabled.
	 */
	private static final String TRANSFER_OPERATOR_ASR =
													BASE + "transfer_operator_ASR";
	/**
	 * Default error prefix, used when no error prompt prefix has been set.
	 */
	private static final String TRY_AGAIN_ASR =		BASE + "try_again_ASR";
	/**
	 * Default timeout prefix, used when no timeout prompt prefix is set.
	 */
	private static final String STILL_THERE =		BASE + "still_there";

    // This is the key of the properties entry that contains the cancel
    // template.
    private static final String CANCEL_TEMPLATE_KEY = "CancelTemplate";

    /**
     * This key counts as an operator request only while mOperatorEnabled is true, both during
     * recognition and in the menu grammar.
     */
    private static final char OPERATOR_KEY = '0';
    /**
     * Compared with the SIOperator slot of each instance and with the tag returned by the menu.
     */
    private static final String OPERATOR_TAG = "operator";

	/**
	 * Silence inserted between menu items, though not before the first one.
	 */
	private static final int PAUSE = 500;	// msec

    /**
     * '\t' acts as a sentinel meaning no cancel key, so onEntry builds no cancel prompt when it is
     * set.
     */
    private char mCancelKey = '\t';
    private boolean mOperatorEnabled;

    private Playable errorPromptPrefix = null;
    /**
     * The minimum number of instances below which we will offer a menu,
     * otherwise ask the user to try again.
     */
    private int matchThreshold = 0;
    /**
     * Snapshot of getMaxErrors() taken at entry, so the nested menu gets the error limit in force
     * when this dialog started.
     */
    private int initialMaxErrors = 0;

    /**
     * Rebuilt by flattenResults for every speech result; processRecResult and processInstances
     * read it, and the menu tags index into it.
     */
    private List instances = null;

    // These attributes are not used.
    public int getMinDigits() { return 0; }
    public void setMinDigits(int digits) { }
    public void setInterdigitTimeout(long timeout) { }
    public long getInterdigitTimeout() { return 0; }
    public char getTerminatingKey() { return '\t'; }
    public void setTerminatingKey(char key) { }

    /**
     * Read only by onEntry when no error prompt is set; null selects the try_again prefix.
     */
    public Playable getErrorPromptPrefix() { return errorPromptPrefix; }
    public void setErrorPromptPrefix(Playable prompt) {
        errorPromptPrefix = prompt;
    }

    public void setCancelKey(char key) { mCancelKey = key; }
    public char getCancelKey() { return mCancelKey; }
    public void setOperatorEnabled(boolean enabled) { mOperatorEnabled = enabled; }
    public boolean isOperatorEnabled() { return mOperatorEnabled; }

    public int getMatchThreshold() { return matchThreshold; }
    public void setMatchThreshold(int threshold) { matchThreshold = threshold; }

    /**
     * Fills the CancelTemplate entry with the cancel key, spoken as a one-character telephone
     * number, and returns a new prompt object on each call.
     */
    private Playable createCancelPrompt() {
        Playable[] args = {
 			new GeneratedTelephoneNumber(new String(new char[]{getCancelKey()})),
		};
        TemplatePrompt tp = new TemplatePrompt(BUNDLE_NAME, args);
        tp.setTemplateKey(CANCEL_TEMPLATE_KEY);
        return tp;
    }

    /**
     * Only prompts still null are filled in. The main prompt must be set first, because the
     * initial, error and timeout prompts all embed getPrompt().
     */
    protected void onEntry()
                throws MRCPChannelException, MRCPGrammarException, ApplicationException {

        super.onEntry();
        initialMaxErrors = getMaxErrors();

		if (getPrompt() == null) {
			EscalatingPrompt ep = new EscalatingPrompt();
			ep.add(new SystemPrompt(NAME_DIAL0_ASR));
			ep.add(new SystemPrompt(NAME_DIAL1_ASR));
			ep.add(new SystemPrompt(NAME_DIAL2_ASR));
			setPrompt(ep);
		}

         // With both a cancel key and the operator enabled, the postfix escalates from the cancel
         // hint to the cancel hint plus the operator hint. With only a cancel key, it is just the
         // cancel hint. With only the operator, it is silence first and then the operator hint.
         // With neither, it stays null.
         Playable defaultPostfix = null;
         if (getCancelKey() != '\t') {
             if (isOperatorEnabled()) {
                 EscalatingPrompt ep = new EscalatingPrompt();
                 ep.add(createCancelPrompt());
                 ConcatenatedPrompt cp = new ConcatenatedPrompt();
                 cp.add(createCancelPrompt());
                 cp.add(new SystemPrompt(TRANSFER_OPERATOR_ASR));
                 ep.add(cp);
                 defaultPostfix = ep;
             } else {
                 defaultPostfix = createCancelPrompt();
             }
         } else if (isOperatorEnabled()) {
             EscalatingPrompt ep = new EscalatingPrompt();
             ep.add(EmptyPrompt.prompt);
             ep.add(new SystemPrompt(TRANSFER_OPERATOR_ASR));
             defaultPostfix = ep;
         }

         // A caller-supplied postfix is kept; only a missing one gets the default.
         if (getInitialPromptPostfix() == null) {
             setInitialPromptPostfix(defaultPostfix);
         }

         Playable p = null;

		 // The initial prompt is the optional prefix, then the main prompt, then the postfix,
		 // falling back to the default postfix.
		 if (getInitialPrompt() == null) {
			ConcatenatedPrompt cp = new ConcatenatedPrompt();
            if ((p = getInitialPromptPrefix()) != null) cp.add(p);
			cp.add(getPrompt());
            if ((p = getInitialPromptPostfix()) != null) cp.add(p);
            else
                if (defaultPostfix != null) cp.add(defaultPostfix);
            setInitialPrompt(cp);
		}

		// The error prompt is the error prefix or try_again, then the main prompt, then the error
		// postfix or the default postfix.
		if (getErrorPrompt() == null) {
			ConcatenatedPrompt cp = new ConcatenatedPrompt();
			if ((p = getErrorPromptPrefix()) == null) {
				cp.add(new SystemPrompt(TRY_AGAIN_ASR));
			}
            else
                cp.add(p);
			cp.add(getPrompt());
            if ((p = getErrorPromptPostfix()) != null) cp.add(p);
            else
                if (defaultPostfix != null) cp.add(defaultPostfix);
            setErrorPrompt(cp);
		}

		// Built the same way as the error prompt, but with still_there as the fallback prefix.
		if (getTimeoutPrompt() == null) {
			ConcatenatedPrompt cp = new ConcatenatedPrompt();
			if ((p = getTimeoutPromptPrefix()) == null) {
				cp.add(new SystemPrompt(STILL_THERE));
			}
            else
                cp.add(p);
			cp.add(getPrompt());
            if ((p = getTimeoutPromptPostfix()) != null) cp.add(p);
            else
                if (defaultPostfix != null) cp.add(defaultPostfix);
			setTimeoutPrompt(cp);
		}

        // Passes the match threshold as the nbest.limit parameter of the play-and-record request.
        playAndRecParams.setIntParam("nbest.limit", getMatchThreshold());
    }

    protected DTMFProcessor getDTMFProcessor() { return this; }

    /**
     * Reads one digit within the initial timeout and checks it in order: cancel key, then operator
     * key if enabled, then timeout, with any other key treated as an error. The operator case is
     * marked DTMF_DONE_BY_REACHING_MAX_LENGTH, which handlePostRec maps to Status(1).
     */
    public DORecResult processDTMF()
        throws OperationAbortedException, ApplicationException {

        Character digit = getDtmfDigit(true, getInitialTimeout());
        if (digit.charValue() == getCancelKey()) {
            return new DORecResult("", DORecResult.DTMF_TERM_BY_CANCEL_KEY);
        }
        if (isOperatorEnabled() &&
            (digit.charValue() == OPERATOR_KEY)) {
            return new DORecResult(digit.toString(),
                                   DORecResult.DTMF_DONE_BY_REACHING_MAX_LENGTH);
        }
        if (digit.equals(DtmfBuffer.TIMEOUT_EXPIRED)) {
            trace("Unexpected timeout in processDTMF().");
            return new DORecResult("", DORecResult.DTMF_TERM_BY_TIMEOUT);
        }
        return new DORecResult("",
                                DORecResult.DTMF_TERM_BY_ERROR_KEY);
    }

    /**
     * Speech results go to the superclass. For DTMF, the operator marker returns Status(1), while
     * the cancel key and every other outcome queue the error prompt and return Status(2).
     */
    public Status handlePostRec(DOASRRecResult recResult)
        throws ChannelExecutionException, PromptException {

		if (!recResult.isDTMFResult()) {
            return super.handlePostRec(recResult);
        }

        if (recResult.isDTMFTerminatedByCancelKey()) {
            appendPrompt(getErrorPrompt());
        }
        else if (recResult.isDTMFCompletedByReachingMaxLength()) {
            return new Status(1);
        }
        else {
            appendPrompt(getErrorPrompt());
        }
        return new Status(2);
    }

    /**
     * Concatenates the instances of all interpretations in order. For example, interpretations
     * holding 2 and 1 instances give a list of 3, and if the one at index 1 is tagged operator it
     * is dropped, leaving 2. A lone operator instance is kept so that processInstance can act on
     * it. Only the last operator index is remembered, so at most one instance is removed.
     */
    private void flattenResults(com.cisco.dialogservices.result.Result results) {
        int operIndex = -1;
        int currIndex = 0;
        instances = new ArrayList();
        for (int i = 0; i < results.getNumInterpretations(); i++) {
            Interpretation interp = results.getInterpretation(i);
            for (int j = 0; j < interp.getNumInstances(); j++) {
                Instance instance = interp.getInstance(j);

                String value = instance.getValue("SIOperator");
                if ((value != null) && (value.equals(OPERATOR_TAG))) {
                    operIndex = currIndex;
                }
                instances.add(instance);
                currIndex++;
            }
        }
        if ((instances.size() > 1) && (operIndex != -1)) {
            instances.remove(operIndex);
        }
    }

    /**
     * Any DTMF result reaching this point becomes an operator request. With a threshold of 3, one
     * instance resolves directly, two open the menu, and three or more throw. With a threshold of
     * 0 or 1, any result with more than one instance throws.
     */
    public DialogObject.Result processRecResult(DOASRRecResult doRR)
        throws MRCPInvalidResultException, ApplicationException {

        if (doRR.isDTMFResult()) {
            return new OperatorReqResult(this);
        }

        // Map the dialog services to a generic output.
        com.cisco.dialogservices.result.Result results = doRR.getResult();

        flattenResults(results);
        if (instances.size() == 0) {
            String msg = "No instances in result";
            trace(msg);
            throw new MRCPInvalidResultException("UserDialogImpl: " + msg);
        }

        try {
            if (instances.size() == 1) {
                return processInstance((Instance)instances.get(0));
            } else if (instances.size() >= getMatchThreshold()) {
                throw new MRCPInvalidResultException("NumInstances: " +
                            instances.size() + "not less than " + getMatchThreshold() +
                                "(match threshold) matches");
            }

            return processInstances(instances);
        }
        catch (MRCPInvalidResultException ex) {
            throw ex;
        }
        catch (ApplicationException ex) {
            throw ex;
        }
    }

    /**
     * Throws when the slot is absent, so a caller gets either a non-null value or an exception.
     */
    private String getStringSlot(Instance instance, String slotId)
        throws MRCPInvalidResultException {
        String value = instance.getValue(slotId);
        if (value == null) {
            String msg = "No <" + slotId + "> slot in interpretation";
            trace(msg);
            throw new MRCPInvalidResultException("UserDialogImpl: " + msg);
        }
        trace("Slot: " + slotId + ", Value: " + value);
        return value;
    }

    /**
     * A missing SIOperator slot is caught and treated as a non-operator instance. An operator
     * instance yields OperatorReqResult only when the operator is enabled and throws otherwise.
     * All other instances are looked up by SIUserid, and a UserException is wrapped in
     * MRCPInvalidResultException.
     */
    protected DialogObject.Result processInstance(Instance instance)
        throws MRCPInvalidResultException {

            boolean operator = false;
            try {
                if (getStringSlot(instance, "SIOperator").equals(OPERATOR_TAG)) {
                    operator = true;
                }
            } catch (MRCPInvalidResultException e) {
                ; // Fall through
            }
            if (operator) {
                if (isOperatorEnabled()) {
                    return new OperatorReqResult(this);
                }
                throw new MRCPInvalidResultException("Operator not enabled");
            }

        String userId = getStringSlot(instance, "SIUserid");
        try {
            return new Result(User.getUserById(userId));
        } catch (UserException ex) {
            throw new MRCPInvalidResultException("Exception getting user by id: " + userId, ex);
        }
    }

    /**
     * Prefers the user's recorded spoken name. Failing that, it speaks the first and last names
     * through a SubstitutePrompt with a TTS form and a generated form. It returns null when the
     * user lookup or the name capability throws, and EmptyPrompt when both names are null.
     */
    private Playable createNamePrompt(Instance instance)
        throws MRCPInvalidResultException {

        String userId = getStringSlot(instance, "SIUserid");
        User user = null;
        try {
            user = User.getUserById(userId);
            SpokenNameCapability snCap = (SpokenNameCapability)user.getCapability(SpokenNameCapability.class);
            Document doc = snCap.getName();
            if (doc != null) {
                return new DocumentPrompt(doc);
            }
            // Reached when the spoken name document is null, or when a UserException is thrown
            // after the user was found, which leaves user set so the text name can still be tried.
            trace("No spoken name. Use TTS or spelling instead.");
        } catch (UserException ex) {
            trace("Exception getting User by Id: " + userId, ex);
        }

        if (user == null) {
            return null;
        }

        String firstName = null;
        String lastName = null;
        try {
            NameCapability nCap = (NameCapability)user.getCapability(NameCapability.class);
            firstName = nCap.getFirstName();
            lastName = nCap.getLastName();
        } catch (UserException ex) {
            trace("Exception accessing Name Capability.", ex);
            return null;
        }

        if ((firstName == null) && (lastName == null)) {
            trace("No name information configured. Just play empty prompt.");
            return EmptyPrompt.prompt;
        }
        // A missing first name shifts the last name into its place, so first null and last "Smith"
        // become "Smith" and "".
        if (firstName == null) {
            firstName = lastName;
            lastName = "";
        } else if (lastName == null) {
            lastName = "";
        }
        Playable tts = new GeneratedFullName(firstName, lastName, true);
        Playable fn = new GeneratedFullName(firstName, lastName);
        return new SubstitutePrompt(tts, fn);
    }

    /**
     * A null name prompt is passed back so that processInstances skips the entry. The template
     * arguments are the spelled digit followed by the name.
     */
    private Playable createItemPrompt(Instance instance, int digit)
        throws MRCPInvalidResultException {

        Playable namePrompt = createNamePrompt(instance);
        if (namePrompt == null) {
            return null;
        }
        Playable[] args = {
            new GeneratedSpelling(Integer.toString(digit)),
            namePrompt,
        };
        Playable tp = EmptyPrompt.prompt;
        tp = new TemplatePrompt(BUNDLE_NAME, args);

        return tp;
    }

    /**
     * Builds a one-key menu over the instances and runs it as a nested SimpleRecognitionDialog.
     * Keys 1 to 9 go only to entries whose prompt could be built, so at most nine are offered.
     */
    private DialogObject.Result processInstances(List instances)
        throws MRCPInvalidResultException, ApplicationException {

        SimpleRecognitionDialogImpl srd = null;
        MultiDigitWordGrammar mdwg = new MultiDigitWordGrammar();
        try {
            srd = (SimpleRecognitionDialogImpl)dialogChannel.create(SimpleRecognitionDialog.class);
        } catch (ApplicationException e) {
            trace("Exception creating SimpleRecognitionDialog:", e);
            throw e;
        }
        if (isOperatorEnabled()) {
            mdwg.add(OPERATOR_KEY, OPERATOR_TAG);
        }
        ConcatenatedPrompt cp = new ConcatenatedPrompt();
        cp.add(new SystemPrompt(SELECT_NAME));
        int dtmfKey = 1;
        // Each key's tag is the list index, not the key. For example, if instance 0 has no prompt,
        // key '1' is tagged "1".
        for (int i = 0; i < instances.size() && dtmfKey <= 9; i++) {
            Instance instance = (Instance)instances.get(i);
            trace("Instance: " + i + ", " + instance);
            Playable prompt = createItemPrompt(instance, dtmfKey);
            if (prompt != null) {
                if (dtmfKey > 1) {
                    cp.addSilence(PAUSE);
                }
                cp.add(prompt);
                Integer.toString(i);
                mdwg.add(Integer.valueOf(dtmfKey++).toString().charAt(0),
                         Integer.valueOf(i).toString());
            }
        }
        srd.setGrammar(mdwg);
        srd.setPrompt(cp);
        // The nested menu inherits this dialog's entry error limit, timeout, interrupt and
        // barge-in settings. Buffered digits are not flushed.
        srd.setMaxErrors(initialMaxErrors);
        srd.setTimeout(getInitialTimeout());
        srd.setInterruptible(isInterruptible());
        srd.setBargeIn(getBargeIn());
        srd.setContinueOnPromptErrors(continueOnPromptErrors());
        srd.setFlushBufferedDigits(false);
        DialogObject.Result srdRes = null;
        try {
            srdRes = srd.nestedInvoke();
        } catch (InterruptedException ex) {
            throw new ApplicationInterruptedException("UserDialogImpl: Disambiguation menu interrupted.", ex);
        }
        // A menu result is mapped back to an operator request or, by parsing its tag, to an index
        // into the same instances list. Any other result type is returned unchanged.
        if (srdRes instanceof SimpleRecognitionDialog.Result) {
            SimpleRecognitionDialog.Result result =
                (SimpleRecognitionDialog.Result)srdRes;
            String tag = result.getTag();
            trace("Result Tag: " + tag);
            if (tag.equals(OPERATOR_TAG)) {
                return new OperatorReqResult(this);
            } else {
                int index = Integer.parseInt(tag);
                return processInstance((Instance)instances.get(index));
            }
        }
        return srdRes;
    }

    protected Recognizable createGrammar()
        throws MRCPGrammarException {
        return super.createGrammar(GRAMMAR_FILE);
    }

    protected String getGrammarId() {
        return GRAMMAR_FILE;
    }

    protected String getDOName() {
        return "UserDialogImpl";
    }

    /**
     * Successful outcome of the dialog, carrying the User resolved from the SIUserid slot.
     */
    public class Result
        extends DialogObjectImpl.Result
        implements UserDialog.Result {

        private User user;

        public Result(User user) {
            super(UserDialogImpl.this);
            this.user = user;
        }

        public User getUser() { return user; }
    }
}
