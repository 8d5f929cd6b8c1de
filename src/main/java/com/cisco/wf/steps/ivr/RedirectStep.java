/*
 * Workflow step that redirects a call contact to a destination computed from an expression, then
 * leaves through one of four outputs: Successful, Busy, Invalid or Unsuccessful. compile checks
 * the configured variables and expressions. preprocess must run before execute, because it fetches
 * the logger and resolves the contact variable index and both expressions. execute then picks the
 * contact, evaluates the destination and chooses between announcement, disconnect,
 * take-back-and-transfer, an error prompt or a redirect. Custom serialization writes a version
 * number ahead of the fields, so streams of versions 1 to 4 can still be read.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.app.ApplicationInterruption;
import com.cisco.app.ApplicationTrigger;
import com.cisco.app.WFAppTask;
import com.cisco.call.CallContact;
import com.cisco.call.CallControlChannel;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.contact.ContactInactiveException;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.Selection;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.prompt.Playable;
import com.cisco.prompt.SystemPrompt;
import com.cisco.prompt.UserPrompt;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class RedirectStep extends CoreIVRStep implements Mnemonics, Constants, LogLevels {
    static final String		STEP_NAME			= "Call Redirect";
    static final String		SUBFACILITYNAME	= "STEP_CALL_CONTROL";
    private static final long serialVersionUID     = 8799997106533193207L;

    private static ExpressionValidator extnValidator             = null;
    private static ExpressionValidator origCalledAddrValidator    = null;

    /**
     * Lazily builds one shared validator that accepts only String results; compile, preprocess and
     * the customizer's destination panel all use it.
     */
    static ExpressionValidator getExtnValidator(){
		if(extnValidator == null){
	    	extnValidator = new ExpressionValidator(String.class, false, false);
		}
		return extnValidator;
    }

    /**
     * Lazily builds the shared validator for the reset-called-address expression, which accepts
     * either a String or a Selection result, so the expression may name the Destination choice
     * instead of a literal address.
     */
    static ExpressionValidator getOrigCalledAddrValidator(){
		if(origCalledAddrValidator == null){
		    Class[] extnArray = {String.class, Selection.class};
	    	origCalledAddrValidator = new ExpressionValidator(extnArray, false, false);
		}
		return origCalledAddrValidator;
    }

    private TextExpression extension = new TextExpression("");
    /**
     * The value "--Triggering Contact--" means the call that started the task is redirected; any
     * other value names a context variable that holds a CallContact.
     */
    private String contactVarName = "--Triggering Contact--";
    /**
     * Resolved by preprocess; -1 means no variable is used. Being transient, it is not written out
     * and must be set again by preprocess after deserialization.
     */
    private transient int	contactVarIndex = -1;
    private transient Log	ccLog;

    /**
     * These indexes are the values execute returns and must match the four output labels set in
     * the constructor.
     */
    private static final int REDIRECT_SUCCESSFUL_OUTPUT	= 0;
    private static final int REDIRECT_BUSY_OUTPUT		= 1;
    private static final int REDIRECT_INVALID_OUTPUT	= 2;
    private static final int REDIRECT_UNSUCCESSFUL_OUTPUT		= 3;

	/*  ------------- Version Management -----------------------
	*		Version 1: Initial
	*		Version 2: Added the reset-called-address flag
	*/
	private static final int CURRENT_VERSION = 5;

	private boolean resetOrigCalledAddr = true;

	/**
	 * Shared Selection named "Destination"; when the reset expression evaluates to it, execute
	 * uses the destination itself as the new called address.
	 */
	private static final transient Selection selection = new Selection("Destination");

	private TextExpression origCalledAddrExpr = 
	    new TextExpression(selection.toString());

	/**
	 * Sets up the four outputs in index order and registers the Destination selection on the
	 * default reset expression so that it can evaluate to that selection.
	 */
	public RedirectStep(){
	super();
	setNumberOfOutputPoints(4);
	setOutputLabelAt(REDIRECT_SUCCESSFUL_OUTPUT, "Successful");
	setOutputLabelAt(REDIRECT_BUSY_OUTPUT, "Busy");
	setOutputLabelAt(REDIRECT_INVALID_OUTPUT, "Invalid");
	setOutputLabelAt(REDIRECT_UNSUCCESSFUL_OUTPUT, "Unsuccessful");
	origCalledAddrExpr.addSelection(selection.getSelection());
    }//-- RedirectStep()

	public int execute(WFWorkflowTask task) throws WFExecutionException{

		// ccLog is assigned only in preprocess, so execute relies on preprocess having run first.
		if(ccLog.isEnabled(DEBUG)){
	    	ccLog.debug("Task:"+task.getID()+" Executing RedirectStep (CallRedirect), reset:" +resetOrigCalledAddr);
		}//if

		WFContext context = task.getContext();
		ExpressionContext exprContext = new WFExpressionContext(context);
		CallContact callContact = null;
		//First we get the call contact to redirect
		if(contactVarIndex != -1 && !contactVarName.equals("--Triggering Contact--")){
		    Object obj = context.getValue(contactVarIndex);
		    if(obj == null){
		    	if(ccLog.isEnabled(DEBUG)){
		    		ccLog.debug("Task:"+task.getID()+" RedirectStep (CallRedirect): Can't get CallContact from public context.");
		    	}//if
				throw new WFExecutionException("Task:"+task.getID()+" RedirectStep (CallRedirect): Can't get CallContact from public context.");
		    }//if

		    if(!(obj instanceof CallContact)){
		    	if(ccLog.isEnabled(DEBUG)){
		    		ccLog.debug("Task:"+task.getID()+" RedirectStep (CallRedirect): The selected Contact to redirect is not a call.");
		    	}//if
				throw new WFExecutionException("Task:"+task.getID()+" RedirectStep (CallRedirect): The selected Contact to redirect is not a call.");
		    }//if

		    callContact = (CallContact)obj;
		}else{

		    // Falling back to the trigger needs a WFAppTask whose trigger carries a contact, and
		    // that contact must be a call; each failed check throws WFExecutionException.
		    if(!(task instanceof WFAppTask)){
		    	if(ccLog.isEnabled(DEBUG)){
		    		ccLog.debug("Task:"+task.getID()+" RedirectStep (CallRedirect): Task is not a WFAppTask.");
		    	}//if
				throw new WFExecutionException("Task:"+task.getID()+" RedirectStep (CallRedirect): Trigger is not a ContactTask is not a WFAppTask.");
	        }//if

	        ApplicationTrigger appTrigger = ((WFAppTask)task).getTrigger();
			if(!(appTrigger instanceof ContactApplicationTrigger)){
				if(ccLog.isEnabled(DEBUG)){
		    		ccLog.debug("Task:"+task.getID()+" RedirectStep (CallRedirect): Trigger is not a ContactApplicationTrigger.");
		    	}//if
				throw new WFExecutionException("Task:"+task.getID()+" RedirectStep (CallRedirect): Trigger is not a ContactApplicationTrigger.");
			}//if

			Contact triggeringContact = ((ContactApplicationTrigger)appTrigger).getContact();
			if(!(triggeringContact instanceof CallContact)){
				if(ccLog.isEnabled(DEBUG)){
		    		ccLog.debug("Task:"+task.getID()+" RedirectStep (CallRedirect): Triggering contact is not a CallContact.");
		    	}//if
				throw new WFExecutionException("Task:"+task.getID()+" RedirectStep (CallRedirect): Triggering contact is not a CallContact.");
			}//if

	        callContact = (CallContact)triggeringContact;
	    }//if

		// A null destination is logged under the REDIRECT_VAR_NULL message and leaves through
		// Unsuccessful without touching the call.
		String extnStr = (String) this.extension.evaluate(exprContext);
	    if(extnStr == null){
		Object taskId = String.valueOf(task.getID());
		ccLog.log("REDIRECT_VAR_NULL", new Object[] {taskId});
		return REDIRECT_UNSUCCESSFUL_OUTPUT;
	    }//if

	    //To strip off the indicator for '+' in the front of the string
	    if ((extnStr.length() > 2) && (extnStr.startsWith("\\+"))) {
		extnStr = extnStr.substring(1);
	    }//if

	    try {
			CallControlChannel ccChannel = (CallControlChannel)callContact.getChannel(CallControlChannel.class);

			// A missing channel becomes ChannelUnsupportedException, so it reaches the catch
			// clauses below like other channel errors.
			if(ccChannel==null){	
		    	throw new ChannelUnsupportedException("no call control channel");
			}
		    //---- Now perform pre-defined actions
	    	if(extnStr.endsWith(".wav")){
				Playable prompt = new UserPrompt(extnStr);
				ccChannel.announcement(prompt);
	    	}else{

			int treatment;
				// Treatment.fromString gives -1 when the text is not a treatment; any other value
				// disconnects the call with that treatment.
				if((treatment = CallContact.Treatment.fromString(extnStr))!= -1){
		    			ccChannel.disconnect(treatment);
				}else if(extnStr.length()!= 0 && (extnStr.charAt(0) == '*' || extnStr.charAt(0) == '#')){
			ccChannel.takeBackAndTransfer(extnStr,5000L);
		    }else if(extnStr.equals("PROBLEMS")){
			    ccChannel.announcement(new SystemPrompt("unrecov_error"));
	    	}else if(resetOrigCalledAddr){
			    Object obj = this.origCalledAddrExpr.evaluate(exprContext);
			    if(selection.equals(obj)){
				ccChannel.redirect(extnStr, extnStr);
				if(ccLog.isEnabled(DEBUG)){
				    ccLog.debug("Task:"+task.getID()+" RedirectStep (CallRedirect): OriginalCalledAddressExpr Selected: "+
						((Selection)obj).getSelection());
				}//if
			    }else if(obj instanceof String){
				String des = (String) obj;
				ccChannel.redirect(extnStr, des);
				if(ccLog.isEnabled(DEBUG)){
				    ccLog.debug("Task:"+task.getID()+
						" RedirectStep (CallRedirect): OriginalCalledAddressExpr Selected: "+des);
				}//if
			    }else{
		    	if(ccLog.isEnabled(DEBUG)){
		    		ccLog.debug("Task:"+task.getID()+" RedirectStep (CallRedirect): OriginalCalledAddressExpr resource invalid: "+
			    			this.origCalledAddrExpr);
		    	}//if

				// Thrown inside the try, this is rethrown unchanged by the WFExecutionException
				// clause instead of being wrapped by the generic Exception clause.
				throw new WFExecutionException("Call Redirect: resource invalid, "+ this.origCalledAddrExpr);
		    }//else
	    	}else{
			// Reached only when resetOrigCalledAddr is false, so the flag passed here is always
			// false.
			ccChannel.redirect(extnStr, resetOrigCalledAddr);
	    	}//else
		}//else

    	return REDIRECT_SUCCESSFUL_OUTPUT;
	} catch(ContactInactiveException cie){
		if(ccLog.isEnabled(DEBUG)){
		    ccLog.debug("Task:"+task.getID()+" RedirectStep (CallRedirect): Call dropped", cie);
		}//if
		throw cie;
	} catch(ApplicationInterruption ai){
		throw ai;
	} catch(ChannelExecutionException cee){
		int output;

		// Reason 4 leaves through Busy, reason 6 through Invalid and every other reason through
		// Unsuccessful; for example, a redirect failing with reason 6 returns 2.
		switch(cee.getReason()){
		case 4:
		    output = REDIRECT_BUSY_OUTPUT;
		    break;

	    case 6:
			output = REDIRECT_INVALID_OUTPUT;
			break;

	    default:
			output = REDIRECT_UNSUCCESSFUL_OUTPUT;
			break;
		}//switch

		if(ccLog.isEnabled(DEBUG)){
		    ccLog.debug("Task:"+task.getID()+" RedirectStep (CallRedirect): Redirect to: "+
				extnStr + "failed. Status: " + output, cee);
		}//if

		return output;
	    } catch(WFExecutionException wfee){
		throw wfee;
	    } catch(Exception e){
		if(ccLog.isEnabled(DEBUG)){
		    ccLog.debug("Task:"+task.getID()+" RedirectStep (CallRedirect): Could not redirect call.", e);
		}//if

		throw new WFExecutionException("Task:"+task.getID()+
					       " RedirectStep (CallRedirect): Could not redirect call. ", e);
	    }//catch

    }//-- execute()


    /**
     * Wraps a variable name or literal in a new TextExpression, and turns null into an empty
     * expression, which getDescription treats as unset. The older-version readers also use it,
     * because they hold the destination as a String.
     */
    public void setExtnVarName(String varName){
	if(varName != null){
		this.extension = new TextExpression(varName);
	}else{
	    this.extension = new TextExpression("");
	}//else
    }//-- setExtnVarName()

    public TextExpression getExtension(){
	return this.extension;
    }//-- getExtension()

    public void setExtension(TextExpression extn){
	this.extension = extn;
    }//-- setExtension()

    public void setResetOrigCalledAddr(boolean flag){
	this.resetOrigCalledAddr = flag;
    }//-- setResetOrigCalledAddr()

    public boolean getResetOrigCalledAddr(){
	return this.resetOrigCalledAddr;
    }//-- getResetOrigCalledAddr()

    public void setOriginalCalledAddress(TextExpression expression){
	this.origCalledAddrExpr = expression;
    }//-- setOriginalCalledAddress()

    public TextExpression getOriginalCalledAddress(){
	return this.origCalledAddrExpr;
    }//-- getOriginalCalledAddress()


    void setContactVarName(String varName){
	this.contactVarName = varName;
    }//-- setContactVarName()

    public String getContactVarName(){
	return this.contactVarName;
    }//-- getContactVarName()



    /* ------------------ Standard Step Methods ------------------------- */

    @Override
	public String getDescription(){
	// With no destination the parent description is used; otherwise it reads like "Call Redirect
	// (--Triggering Contact-- to 3000)".
	if(extension.isEmpty()){
	    return super.getDescription();
	}//if

		return STEP_NAME + " ("+ this.contactVarName +" to "+ this.extension +")";

    }

	/**
	 * Adds a compile error for an undefined contact variable and for each expression that fails to
	 * parse. The reset expression is checked only while reset is on, which matches execute, since
	 * execute evaluates it only then.
	 */
	public void compile(CompilationReport report){
		WFContextDefinition context = getContainer().getContextDefinition();
		ExpressionContext exprContext = new WFExpressionContext(context);

		if (!this.contactVarName.equals("--Triggering Contact--")) { 
	    	if(!context.contains(this.contactVarName)){
		    	report.addCompileError(STEP_NAME+": Variable '"+ this.contactVarName +"' is not defined", 1);
	    	}//if
		}//if

		try{
	    	this.extension.parse(exprContext, RedirectStep.getExtnValidator());
		}catch(ExpressionException e){
	    	report.addCompileError(STEP_NAME + ": Invalid destination: "+ this.extension, e, 1);
		}//catch

		if(this.resetOrigCalledAddr){
	    	try{
				this.origCalledAddrExpr.parse(exprContext, this.getOrigCalledAddrValidator());
	    	}catch(ExpressionException e){
				report.addCompileError(STEP_NAME + ": Invalid reset called address: "+ 
		    						   this.origCalledAddrExpr, e, 1);
	    	}//catch
		}//if
    }//-- compile()

	/**
	 * Fetches the logger, resolves the contact variable to a public context index, and prepares
	 * the destination and, when reset is on, the reset expression; any failure surfaces as
	 * WFPreprocessException carrying the original cause.
	 */
	public void preprocess() throws WFPreprocessException{
		this.ccLog = Log.getLog(SUBFACILITYNAME);

		if(! this.contactVarName.equals("--Triggering Contact--")){
	    	this.contactVarIndex = preprocessPublic(this.contactVarName);
		}else{
	    	this.contactVarIndex = -1;
		}//else

		WFContextDefinition context = getContainer().getContextDefinition();
		ExpressionContext exprContext = new WFExpressionContext(context);

		try{
	    	this.extension.preprocess(exprContext, RedirectStep.getExtnValidator());
	    	if(this.resetOrigCalledAddr){
				this.origCalledAddrExpr.preprocess(exprContext, this.getOrigCalledAddrValidator());
	    	}//if
		}catch(Exception e){
	    	throw new WFPreprocessException(e.getMessage(), e);
		}//catch
  	}//-- preprocess()

    /* --------------------------- Custom Serialization Code --------------------- */
    private void readObject(ObjectInputStream in) throws IOException, 
						    ClassNotFoundException{ 
	
	// The stream begins with the version int written by writeObject; a match with CURRENT_VERSION
	// reads the current layout, and any other value goes to the older readers.
	int versionID = in.readInt();
	if(versionID == this.getVersionID()){
	    readObjectCurrentVersion(in);
	}else{
	    readObjectIncompatibleVersion(versionID, in);
	}//else
		
    }//-- readObject()

    /**
     * Writes the version first, then the fields in the order readObjectCurrentVersion reads them;
     * changing one order without the other breaks reading.
     */
    private void writeObject(ObjectOutputStream out) throws IOException{ 
	out.writeInt(this.getVersionID());
	writeObjectCurrentVersion(out);
    }//-- writeObject()

    private void readObjectCurrentVersion(ObjectInputStream stream) 
	throws IOException, ClassNotFoundException { 
	//-- read in data for this class

	this.contactVarName      = (String)         stream.readObject();
	// In this layout the destination is stored as a whole TextExpression, while the older layouts
	// store a String.
	this.extension           = (TextExpression) stream.readObject();
	this.resetOrigCalledAddr = stream.readBoolean();
	this.origCalledAddrExpr  = (TextExpression) stream.readObject();
    }//-- readObjectCurrentVersion()       

    private void readObjectVersionFour(ObjectInputStream stream) 
	throws IOException, ClassNotFoundException {

	    // Version 4 has the current field layout except that the destination is a String, which is
	    // rebuilt through setExtnVarName.
	    this.contactVarName       = (String)               stream.readObject();
	    this.setExtnVarName((String)stream.readObject());

	    this.resetOrigCalledAddr = stream.readBoolean();

	    this.origCalledAddrExpr = (TextExpression)stream.readObject();
	    
	
    }//-- readObjectVersionFour

    private void readObjectVersionThree(ObjectInputStream stream) 
	throws IOException, ClassNotFoundException {
	
	this.contactVarName   = (String)               stream.readObject();
	this.setExtnVarName((String)stream.readObject());
	this.resetOrigCalledAddr = stream.readBoolean();
	// Version 3 stored no reset expression, so it is rebuilt as the Destination selection, as in
	// the constructor.
	this.origCalledAddrExpr = new TextExpression(selection.toString());
	this.origCalledAddrExpr.addSelection(selection.getSelection());
    }//-- readObjectVersionThree()

    private void readObjectVersionTwo(ObjectInputStream stream) 
	throws IOException, ClassNotFoundException {

	// Version 2 has no contact variable, so the triggering contact is used.
	this.setExtnVarName((String)stream.readObject());
	this.resetOrigCalledAddr = stream.readBoolean();
	this.contactVarName   = "--Triggering Contact--";
	this.origCalledAddrExpr = new TextExpression(selection.toString());
	this.origCalledAddrExpr.addSelection(selection.getSelection());
	
    }//-- readObjectVersionTwo

    private void readObjectVersionOne(ObjectInputStream stream) 
	throws IOException, ClassNotFoundException {
	this.setExtnVarName((String)stream.readObject());
	// Version 1 stored only the destination; reset is turned on and the remaining fields take the
	// same defaults as the constructor.
	this.resetOrigCalledAddr = true;
	this.contactVarName   = "--Triggering Contact--";
	this.origCalledAddrExpr = new TextExpression(selection.toString());
	this.origCalledAddrExpr.addSelection(selection.getSelection());
    }//-- readObjectVersionOne

    private void writeObjectCurrentVersion(ObjectOutputStream stream) 
	throws IOException{ 
	//-- write out this classes own data
	stream.writeObject(this.contactVarName);
	stream.writeObject(this.extension);
	stream.writeBoolean(this.resetOrigCalledAddr);
	stream.writeObject(this.origCalledAddrExpr);
    }//-- writeObjectCurrentVersion()

    private void readObjectIncompatibleVersion(int versionID,
					       ObjectInputStream stream) 
	throws IOException, ClassNotFoundException{

	    switch (versionID){
	    case 1:
		
		readObjectVersionOne(stream);
		break;
	    case 2 :
		
		readObjectVersionTwo(stream);
		break;
	    case 3 :
		readObjectVersionThree(stream);
		break;
	    case 4 :
		readObjectVersionFour(stream);
		break;
	    default :
		// Any other version, such as 0 or 6, fails the read with IOException.
		throw new IOException("unsupported version: " + versionID);
	    }//switch
	
    }//-- readObjectIncompatibleVersion()

    private int getVersionID(){
	return CURRENT_VERSION;
    }//-- getVersionID()

}//-- class RedirectStep
