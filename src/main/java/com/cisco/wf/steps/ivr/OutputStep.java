/*
 * Runs a workflow step that plays a prompt on a contact's dialog channel, and carries the step's
 * settings through design-time checks and versioned serialization. At design time, compile checks
 * the contact variable and the prompt expression. At run time, preprocess must run first, because
 * it sets the log and the contact variable's index that execute and myExecute read. myExecute
 * resolves the contact, creates a PlayPromptDialog, sets its prompt and four flags, and invokes
 * it. writeObject stores a version number ahead of the fields, readObject dispatches on it to turn
 * versions 1 to 4 into the current fields, and convert replaces a version-1 non-voice step with a
 * SendDigitStringStep.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.app.ApplicationInterruptedException;
import com.cisco.app.ApplicationTrigger;
import com.cisco.app.WFAppTask;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.dialog.DialogChannel;
import com.cisco.dialog.PlayPromptDialog;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionEncoder;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.prompt.GeneratedDate;
import com.cisco.prompt.GeneratedTime;
import com.cisco.prompt.Playable;
import com.cisco.text.StringFormat;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFConversionNeededException;
import com.cisco.wfapi.WFConverter;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFObjectInput;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;
import com.cisco.wfapi.step.WFConvertableStep;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class OutputStep extends CoreIVRStep implements Mnemonics, Constants, LogLevels, WFConvertableStep {
	
	
	static final String STEP_NAME = "Play Prompt";
	private static final long serialVersionUID = -5246011746244017645L;
	/**
	 * Created on first use by getPromptValidator and shared by every instance and by
	 * OutputStepCustomizer; its encoder is built for Playable, the type myExecute casts the
	 * evaluated prompt to.
	 */
	private static ExpressionValidator promptValidator = null;
	static ExpressionValidator getPromptValidator() {
		if (promptValidator == null) {
			promptValidator = new ExpressionValidator(new ExpressionEncoder(Playable.class), true);
		}
		return promptValidator;
	}
	
	/**
	 * The text "--Triggering Contact--" is a marker meaning the contact comes from the task's
	 * trigger rather than from a workflow variable; compile, preprocess, myExecute and the
	 * customizer all compare against this same text.
	 */
	private String contactVarName = "--Triggering Contact--";
	/**
	 * Index of contactVarName in the workflow context, set by preprocess; -1 means the triggering
	 * contact is used.
	 */
	private transient int contactVarIndex = -1;
	protected transient Log mcLog;
	private TextExpression promptDTMFExpr = new TextExpression("");
	private boolean interruptible = true;
	private boolean bargeIn = true;
	private boolean continueOnPromptErrors = true;
	private boolean flushInputBuffer = true;
	/**
	 * Only readObjectVersionOne assigns this, from the version-1 media type, and only convert
	 * reads it after such a load.
	 */
	protected transient boolean isVoiceMedia = true;
	
	/**
	 * Written first by writeObject; changing the field layout in writeObjectCurrentVersion means
	 * raising this number and handling the old one in readObjectIncompatibleVersion.
	 */
	private static final int CURRENT_VERSION = 5;
	/*
	 * This is the actual version we deserialized from.
	 * It defaults to CURRENT_VERSION, and is set in readObject
	 */
	private transient int deserializedVersion = CURRENT_VERSION;
	
	public OutputStep() {
		// Declares the single output point that myExecute's return value of 0 refers to.
		setNumberOfOutputPoints(1);
	}

	/*
	 * Called at Runtime to execute this step.
	 */
	public int execute(WFWorkflowTask task) throws WFExecutionException {
		if (mcLog.isEnabled(DEBUG)) {
			mcLog.debug("Task:" + task.getID() + " Executing OutputStep");
		}
		// Passes the step's own flags; subclasses can call myExecute with other values instead.
		return myExecute(task, interruptible, flushInputBuffer, bargeIn, continueOnPromptErrors);
	}

	/*
	 * This is the main entry point for sub-class to take advantage of 
	 * Original Play Prompt Step and override some properties of the behavior.
	 */
	protected int myExecute(WFWorkflowTask task, boolean interruptible, 
							boolean flushInputBuffer, boolean bargeIn, boolean continueOnPromptErrors) 
								throws WFExecutionException {
		long taskID = task.getID();
		if (mcLog.isEnabled(DEBUG)) {
			mcLog.debug("Task:" + taskID + " OutputStep: myExecute");
		}

		Contact callContact;
		WFContext context = task.getContext();
		ExpressionContext exprContext = new WFExpressionContext(context);

		// An explicit contact variable is used only when preprocess resolved an index and the name
		// is not the marker; otherwise the contact comes from the trigger below.
		if ( ( this.contactVarIndex != -1 ) && 
			(!this.contactVarName.equals("--Triggering Contact--")) ) {
			Object	obj = context.getValue(this.contactVarIndex);
			if (obj == null) {
				String errorMessage = new String("Task:" + task.getID() + 
						" PlayPromptStep (OutputStep or Extended): call object, " + this.contactVarName + 
						", is NULL." );
				if (mcLog.isEnabled(DEBUG)) mcLog.debug(errorMessage);
				throw new WFExecutionException(errorMessage); 
			}
			// Make sure its really a Contact
			if (!(obj instanceof Contact)) {
				String errorMessage = new String("Task: " + task.getID() + 
					" PlayPromptStep (OutputStep or Extended): "+ this.contactVarName + 
					", is not an instance of Call Contact.");
				if (mcLog.isEnabled(DEBUG)) mcLog.debug(errorMessage);
				throw new WFExecutionException(errorMessage);
			}
			callContact = (Contact)obj;
		} else {
			// The trigger path needs both a WFAppTask and a ContactApplicationTrigger; any other
			// task or trigger type fails the step with WFExecutionException.
			if (task instanceof WFAppTask) {
				ApplicationTrigger trigger = ((WFAppTask) task).getTrigger();
				if (trigger instanceof ContactApplicationTrigger) {
					callContact = (Contact)((ContactApplicationTrigger) trigger).getContact();
				} else {
					String errMessage = "Task:" +  taskID + "PlayPromptStep " +
						"(OutputStep or Extended): Wrong trigger type" +
						trigger.getClass().getName();
					if (mcLog.isEnabled(DEBUG)) mcLog.debug(errMessage);
					throw new WFExecutionException(errMessage);
				}
			} else {
				String errMessage = "Task:" + taskID + " PlayPromptStep (OutputStep or Extended): Wrong task type" + 
						task.getClass().getName();
				if (mcLog.isEnabled(DEBUG)) mcLog.debug(errMessage);
				throw new WFExecutionException(errMessage);
			}
		}

		DialogChannel dialogChannel = (DialogChannel) callContact.getChannel(DialogChannel.class);
		if (dialogChannel == null) {
			String errMessage = "Task:" + task.getID() + " PlayPromptStep (Original or Extended)): " + 
									" Could not get Dialog Channel";
			if (mcLog.isEnabled(DEBUG)) mcLog.debug(errMessage);
			throw new ChannelUnsupportedException(errMessage);
		}
		
		PlayPromptDialog		dialogObject;
		// WFExecutionException is rethrown unchanged and has to be caught before the general
		// Exception clause; any other failure is wrapped, so callers see only WFExecutionException
		// from this block.
		try {
			dialogObject = (PlayPromptDialog) dialogChannel.create(PlayPromptDialog.class);
		} catch (WFExecutionException e) {
			if (mcLog.isEnabled(DEBUG)) {
				String errMessage = "Task: " + task.getID() + 
							" PlayPromptStep (Original or Extended): Could not create PlayPromptDialog Object"; 
				mcLog.debug(errMessage, e);
			}
			throw e;
		} catch (Exception e) {
			String errMessage = "Task: " + task.getID() + " PlayPromptStep (OutputStep or Extended): some exception";
			if (mcLog.isEnabled(DEBUG)) mcLog.debug(errMessage, e);
			throw new WFExecutionException(errMessage, e);
		}
		//
		// Evaluate the expression in the workflow context
		Playable outputPrompt = (Playable) promptDTMFExpr.evaluate(exprContext);
		
		//
		// let the dialog object know what prompt to play
		if (outputPrompt != null) {
			// A null evaluation skips only this call; the flags are still set and the dialog is
			// still invoked.
			dialogObject.setPrompt(outputPrompt);
		}
		//
		// Set the flags for the prompt play from user attribute settings
		//
		dialogObject.setInterruptible(interruptible);
		dialogObject.setBargeIn(bargeIn);
		dialogObject.setContinueOnPromptErrors(continueOnPromptErrors);
		dialogObject.setFlushBufferedDigits(flushInputBuffer);

		//
		// Now fire off this dialog object.
		//
		try {
			// An InterruptedException from the dialog is rethrown as
			// ApplicationInterruptedException, with the original kept as its cause.
			dialogObject.invoke();
		} catch (InterruptedException e) {
			String errMessage = "Task: " + task.getID() + " PlayPromptStep (OutputStep or Extended): was interrupted.";
			if (mcLog.isEnabled(DEBUG)) mcLog.debug(errMessage, e);
			throw new ApplicationInterruptedException(errMessage, e);
		}
		
		return 0;
	}

	/**
	 * The description for this step is the step-name followed by
	 *  the contact variable and the prompt specified for this step.
	 */
	public String getDescription() {
		// With no prompt, the inherited description is shown; otherwise the text is the step name
		// followed by the contact variable (or the marker text) and the expression's string form
		// in parentheses.
		if (promptDTMFExpr.isEmpty()) {
			return super.getDescription();
		}
		return getStepName() + " (" + this.contactVarName + ", " + promptDTMFExpr + ")";
	}
	
	/**
	 * Sets the name of the variable holding the contact
	 * whose dialog is going to be used.
	 * @param varName
	 */
	void setContactVarName (String varName) {
		// Only this setter notifies description listeners, and the contact name is part of the
		// text getDescription builds.
		contactVarName = varName;
		super.informDescriptionListeners();
	}
	
	/**
	 * 
	 * @return the contactvariable name, (which was set earlier)
	 */
	public String getContactVarName () {
		return contactVarName;
	}
	
	public void setInterruptible (boolean interruptOn) {
		this.interruptible = interruptOn;
	}
	
	/**
	 * 
	 * @return the interruption flags set earlier.
	 */
	public boolean getInterruptible () {
		return this.interruptible;
	}
	
	public void setBargeIn (boolean flag) {
		bargeIn = flag;
	}
	public boolean getBargeIn () {
		return this.bargeIn;	
	}

	public void setContinueOnPromptErrors (boolean flag) {
		continueOnPromptErrors = flag;
	}
	/**
	 * 
	 * @return the value of the continueOnPromptError flag set earlier.
	 */
	public boolean getContinueOnPromptErrors () {
		return continueOnPromptErrors;
	}
	
	public void setFlushInputBufferFlag (boolean flag) {
		flushInputBuffer = flag;
	}
	
	/**
	 * 
	 * @return the value of the flushInputBuffer set earlier
	 */
	public boolean getFlushInputBufferFlag () {
		return flushInputBuffer;
	}
	
	public void setPromptDTMFExpr (TextExpression expression) {
		promptDTMFExpr = expression;
	}
	
	public TextExpression getPromptDTMFExpr () {
		return promptDTMFExpr;
	}
	
	/**
	 * Subclasses override this to change the name used in descriptions, compile errors and
	 * conversion messages.
	 */
	protected String getStepName () {
		return STEP_NAME;
	}
	
	/*
	 * Called at design time to verify correctness
	 * of the user specification of this step
	 */
	public void compile (CompilationReport report) {
		// Both checks add errors to report instead of throwing, so a missing variable and a bad
		// prompt can be reported together.
		WFContextDefinition context = getContainer().getContextDefinition();
		ExpressionContext exprContext = new WFExpressionContext(context);
		
		if (!this.contactVarName.equals("--Triggering Contact--")) {
			if (!context.contains(contactVarName)) {
				report.addCompileError(getStepName() + "Variable '" + contactVarName + "' is not defined", 1);
			}
		}
		
		try {
			// Parses against the shared Playable validator; an ExpressionException becomes a
			// compile error with the exception attached.
			promptDTMFExpr.parse(exprContext, getPromptValidator());
		} catch (ExpressionException e) {
			report.addCompileError(getStepName() + ": Invalid Prompt", e, 1);
		}
	}
	
	/*
	 * Called at run-time to initialize the step for
	 * subsequent invocations.
	 */
	public void preprocess() throws WFPreprocessException {
		// Must run before execute, because mcLog and contactVarIndex are transient and are set
		// only here.
		mcLog = Log.getLog("STEP_MEDIA_CONTROL");
		if (!this.contactVarName.equals("--Triggering Contact--")) {
			// preprocessPublic maps the variable name to the index that myExecute passes to
			// context.getValue.
			contactVarIndex = preprocessPublic(contactVarName);
		} else {
			contactVarIndex = -1;
		}
		WFContextDefinition context = getContainer().getContextDefinition();
		ExpressionContext exprContext = new WFExpressionContext(context);
		
		try {
			// Any failure while preparing the expression, checked or not, is rethrown as
			// WFPreprocessException with the original as its cause.
			promptDTMFExpr.preprocess(exprContext, getPromptValidator());
		} catch (Exception e) {
			throw new WFPreprocessException(e.getMessage(), e);
		}
	}


	
	private void readObject (java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
		// The stream starts with the int written by writeObject; it is kept in deserializedVersion
		// so that convert can recognise a version-1 load.
		int objectVersion = in.readInt();
		deserializedVersion = objectVersion;
		
		if (objectVersion == getVersionID()) {
			readObjectCurrentVersion(in);
		} else {
			readObjectIncompatibleVersion(objectVersion, in);
		}
	}

	private void writeObject (java.io.ObjectOutputStream out) throws java.io.IOException {
		// Only the current layout is ever written, so a loaded older step is saved back as version
		// 5.
		out.writeInt(getVersionID());
		writeObjectCurrentVersion(out);
	}

	private void readObjectCurrentVersion (java.io.ObjectInputStream stream) throws java.io.IOException, ClassNotFoundException {
		// Must read in exactly the order writeObjectCurrentVersion writes: contact name,
		// expression, then interruptible, flushInputBuffer, bargeIn and continueOnPromptErrors.
		contactVarName = (String) stream.readObject();
		promptDTMFExpr = (TextExpression) stream.readObject();
		interruptible = stream.readBoolean();
		flushInputBuffer = stream.readBoolean();
		bargeIn = stream.readBoolean();
		continueOnPromptErrors = stream.readBoolean();
	}

	private void readObjectVersionFour (java.io.ObjectInputStream stream) throws java.io.IOException, ClassNotFoundException {
		contactVarName = (String) stream.readObject();
		promptDTMFExpr = (TextExpression) stream.readObject();
		interruptible = stream.readBoolean();
		flushInputBuffer = stream.readBoolean();
		bargeIn = stream.readBoolean();
		continueOnPromptErrors = stream.readBoolean();
		// Same layout as version 5, but the loaded expression is reset before use.
		promptDTMFExpr.reset();
	}

	private void readObjectVersionThree (java.io.ObjectInputStream stream) throws java.io.IOException, ClassNotFoundException {
		contactVarName = (String) stream.readObject();
		// Version 3 stored the prompt as a plain formula string, which is turned into a
		// TextExpression below; a null string becomes an empty expression.
		String promptDTMFFormula = (String) stream.readObject();
		interruptible = stream.readBoolean();
		flushInputBuffer = stream.readBoolean();
		bargeIn = stream.readBoolean();
		continueOnPromptErrors = stream.readBoolean();
		if (promptDTMFFormula != null) {
			promptDTMFExpr = new TextExpression(promptDTMFFormula);
		} else {
			promptDTMFExpr = new TextExpression("");
		}
	}

	private void readObjectVersionTwo (java.io.ObjectInputStream stream) throws java.io.IOException, ClassNotFoundException {
		contactVarName = (String) stream.readObject();
		String promptDTMFFormula = (String) stream.readObject();
		interruptible = stream.readBoolean();
		flushInputBuffer = stream.readBoolean();
		// Version 2 had no barge-in or prompt-error flags, so barge-in copies interruptible and
		// prompt errors are continued on.
		bargeIn = interruptible;
		continueOnPromptErrors = true;
		if (promptDTMFFormula != null) {
			this.promptDTMFExpr = new TextExpression(promptDTMFFormula);
		} else {
			this.promptDTMFExpr = new TextExpression("");
		}
	}

	private void writeObjectCurrentVersion (java.io.ObjectOutputStream stream) throws java.io.IOException {
		stream.writeObject(this.contactVarName);
		stream.writeObject(this.promptDTMFExpr);
		stream.writeBoolean(this.interruptible);
		stream.writeBoolean(this.flushInputBuffer);
		stream.writeBoolean(this.bargeIn);
		stream.writeBoolean(this.continueOnPromptErrors);
	}

	private void readObjectIncompatibleVersion (int versionID, java.io.ObjectInputStream stream) throws java.io.IOException, ClassNotFoundException {
		// Versions 1 to 4 each have their own reader; any other number, such as 0 or 6, fails with
		// IOException.
		switch (versionID) {
			case 1:
				readObjectVersionOne(stream);
				break;
			case 2:
				readObjectVersionTwo(stream);
				break;
			case 3:
				readObjectVersionThree(stream);
				break;
			case 4:
				readObjectVersionFour(stream);
				break;
			default:
				throw new IOException("unsupported version: " + versionID);
		}
	}
	
	/**
	 * Builds "$auth ", then the result of calling the static generateAuthorization on NodeImpl
	 * through reflection with expr, then a space and expr itself; any reflection or invocation
	 * failure becomes an IOException naming the expression.
	 */
	private String authenticate(String expr) throws java.io.IOException {
	    try {
	        return "$auth " + Class.forName("com.cisco.expression.impl.NodeImpl").
		        getMethod("generateAuthorization", new Class[] {String.class}).
		        invoke(null, new Object[] {expr}) + ' ' + expr;
	    } catch (Exception e) {
	        throw new com.cisco.io.IOException("failed to authenticate expression: " + expr, e);
	    }
	}
	
	private void readObjectVersionOne (java.io.ObjectInputStream stream) throws java.io.IOException, ClassNotFoundException {
		// Version 1 fields come in this order: media type text, media address, interruptible,
		// media variable name, media variable type, flush flag and media option; all of them must
		// be read, even those left unused.
		isVoiceMedia = "Voice".equals((String)stream.readObject());
		String mediaAddress = (String) stream.readObject();
		interruptible = stream.readBoolean();
		String mediaVarName = (String) stream.readObject();
		int mediaVarType = stream.readInt();
		flushInputBuffer = stream.readBoolean();
		int mediaOption = stream.readInt();
		// Version 1 had no contact variable, so the loaded step always uses the triggering
		// contact.
		contactVarName = "--Triggering Contact--";
		String promptDTMFFormula = null;
		if (mediaOption == MEDIA_MANUAL) {
			final String QUOTE = "\"";
			String promptfile = null;
			// A manual address wrapped in double quotes is unwrapped before encoding; if encoding
			// yields an empty string, the formula becomes two double-quote characters.
			if (mediaAddress.startsWith(QUOTE) && mediaAddress.endsWith(QUOTE))
				promptfile = mediaAddress.substring(QUOTE.length(), mediaAddress.length() - QUOTE.length());
			else
				promptfile = mediaAddress;
			promptfile = StringFormat.encode(promptfile);
			if (promptfile.length() == 0) {
			    promptfile = "\"\"";
			}
			promptDTMFFormula = promptfile;
		} else {
			if (!isVoiceMedia) {
				promptDTMFFormula = mediaVarName;
			} else if (isVoiceMedia) {
				// Voice media variables become formulas by type: for a variable named p, type 1
				// gives $[p], type 3 gives D[p], type 4 gives S[p], types 0 and 6 give p, and
				// types 2 and 5 pass a GeneratedDate or GeneratedTime constructor through
				// authenticate.
				switch (mediaVarType) {
					case 0: //plain
					case 6:
						promptDTMFFormula = mediaVarName;
						break;
					case 1: //audio markup
						promptDTMFFormula = "$[" + mediaVarName + "]";
						break;
					case 2: //generated date
						promptDTMFFormula = authenticate("new " + GeneratedDate.class.getName() +
						        "(" + mediaVarName + ")");
						break;
					case 3: //D[] markup
						promptDTMFFormula = "D[" + mediaVarName + "]";
						break;
					case 4: //S[] markup
						promptDTMFFormula = "S[" + mediaVarName + "]";
						break;
					case 5: //generated time
						promptDTMFFormula = authenticate("new " + GeneratedTime.class.getName() +
						        "(" + mediaVarName + ")");
						break;
					default: // should not come here
						promptDTMFFormula = "";
				}
			} else {
				promptDTMFFormula = ""; // should not come here
			}
		}
		// Version 1 had a single interrupt flag, which is used for barge-in too.
		bargeIn = interruptible;
//		 continueOnPromptError has lost after deserialization of version 1.
		continueOnPromptErrors = true;
		if (promptDTMFFormula != null) {
			promptDTMFExpr = new TextExpression(promptDTMFFormula);
		} else {
			promptDTMFExpr = new TextExpression("");
		}
		
		// A non-voice version-1 step loads only in the editor: through a WFObjectInput it returns
		// normally so that convert can replace it, through another stream at design time it throws
		// WFConversionNeededException, and at run time it fails with IOException.
		if (!isVoiceMedia) {
            if (Beans.isDesignTime()) {
                if (stream instanceof WFObjectInput) {
                    /*
                     * we delegate actual replacement to the wf serialization
                     * infrastructure.
                     */
                } else {
                    throw new WFConversionNeededException(
                            "Conversion is needed for: " + getStepName());
                }
            } else {
                throw new IOException(
                        "Cannot deserialize version 1 of " + getStepName()
                                + ". Need to load in the editor for proper conversion.");
            }
		}
	}

	private int getVersionID () {
		return CURRENT_VERSION;
	}
	
	public void convert (WFConverter converter) throws IOException {
		// Acts only on a version-1 non-voice load; the replacement SendDigitStringStep gets this
		// step's contact name, and this step's expression as its DTMF expression.
		if (deserializedVersion == 1) {
			if (!isVoiceMedia) {
				SendDigitStringStep sendDigitStringStep = (SendDigitStringStep)converter.replace(SendDigitStringStepBeanInfo.class.getName());
				sendDigitStringStep.setContactVarName(contactVarName);
				sendDigitStringStep.setDTMFExpr(promptDTMFExpr);
			}
		}
	}
}
