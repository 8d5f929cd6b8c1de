/*
 * Copies the attributes of a User object held in one workflow variable into up to twelve target
 * variables, one per slot of a fixed-index expression array. The *_ATT constants tie each slot to
 * its display label in ATT_NAMES and to its type validator from getAttVarValidator(), so the three
 * arrays must stay in the same order. preprocess must run before execute: it creates the log,
 * resolves the user variable to a context index and preprocesses every target expression. compile
 * reports a missing user variable and any target that fails to parse. Custom serialization writes
 * a version number first, and the readers for older versions rebuild the twelve-slot array,
 * filling the slots those versions lacked with empty expressions.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.doc.Document;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.Modifiable;
import com.cisco.expression.ModifiableExpressionValidator;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.user.AdministratorCapability;
import com.cisco.user.AgentCapability;
import com.cisco.user.EmailCapability;
import com.cisco.user.NameCapability;
import com.cisco.user.SpokenNameCapability;
import com.cisco.user.SupervisorCapability;
import com.cisco.user.TelephonyCapability;
import com.cisco.user.User;
import com.cisco.user.UserException;
import com.cisco.user.steps.Constants;
import com.cisco.user.steps.CoreUserStep;
import com.cisco.user.steps.Mnemonics;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

/**
 * The step (GetUserInfoStep) that will fetch all of the available information about a WorkFlow
 * variable that has the type of a com.cisco.user.User object.  It has multiple public variable for the attibutes which correspond to the availble user capabilities. 
 */
public class GetUserInfoStep extends CoreUserStep implements Mnemonics, Constants, LogLevels
{
    /**
     * Used as the prefix of every compile error message and in the text built by getDescription.
     */
    static final String STEP_NAME = "Get User Info";

	private static final long serialVersionUID = -6900600706675005049L;
	/**
	 * Slot indexes shared by attributeVars, ATT_NAMES and the validator array. Slots 0 to 6 are
	 * the only ones the older serialized versions carry, which is why the version readers copy
	 * exactly those seven.
	 */
	static final int FULL_NAME_ATT    = 0;
	static final int LAST_NAME_ATT    = 1;
	static final int FIRST_NAME_ATT   = 2;
	static final int EXTENSION_ATT    = 3;
	static final int EMAIL_ATT        = 4;
	static final int IDENTIFIER_ATT   = 5;
  static final int SPOKEN_NAME_ATT  = 6;
	static final int AGENT_EXT_ATT    = 7;
	static final int AGENT_LAST_LOGON_ATT = 8;
	static final int IS_ADMIN_ATT     = 9;
	static final int IS_AGENT_ATT     = 10;
	static final int IS_SUPERVISOR_ATT = 11;
	
	/**
	 * Display labels indexed by the *_ATT constants. compile lowercases them for error text, for
	 * example "Invalid email variable", and getDescription shows them as they are.
	 */
	static final String[] ATT_NAMES = { "Full Name", "Last Name", "First Name", "Extension", 
                                             "Email", "Identifier", "Spoken Name","Agent Extension",
                                             "Agent Last Logon Time", "Is Administrator",
                                             "Is Agent","Is Supervisor" };
	/**
	 * Built on first use by getAttVarValidator and shared by every instance.
	 */
	private static ExpressionValidator[] attVarValidators = null;

	/**
	 * Entry i is the expected type of target i: String for slots 0 to 5 and 7, Document for the
	 * spoken name (6), Date for the last logon (8) and Boolean for the three role flags (9 to 11).
	 * One String validator instance and one Boolean validator instance fill every slot of their
	 * type.
	 */
	static ExpressionValidator[] getAttVarValidator()
	{
	    if (attVarValidators == null) {
	        ExpressionValidator stringValidator = new ModifiableExpressionValidator(String.class);
	        ExpressionValidator booleanValidator = new ModifiableExpressionValidator(Boolean.class);
            attVarValidators = new ExpressionValidator[]{ stringValidator, stringValidator,
                                                  stringValidator, stringValidator, stringValidator,
                                                  stringValidator, new ModifiableExpressionValidator(Document.class),
                                                  stringValidator, new ModifiableExpressionValidator(Date.class),
                                                  booleanValidator, booleanValidator, booleanValidator };
        }
        return attVarValidators;
    }

	/**
	 * Name of the workflow variable holding the User. An empty string means no variable is chosen;
	 * compile reports it, and preprocess then sets userVarIndex to -1.
	 */
	private String userVarName = "";
    /**
     * Transient, so preprocess resolves it after loading. The value -1 makes execute throw before
     * it reads the context.
     */
    private transient int userVarIndex = -1;
	/**
	 * Twelve target expressions in *_ATT order. execute skips any slot whose getResult() is null
	 * and assigns a value to every other slot.
	 */
	private TextExpression[] attributeVars = null;
    /**
     * Created only in preprocess and not serialized. execute calls it on its first line, so
     * execute requires preprocess to have run.
     */
    private transient Log mcLog;
	/**
	 * Written as the first int of the serialized form and compared against on read.
	 */
	private static final int CURRENT_VERSION = 5;
	

	public GetUserInfoStep()
	{
		//initialize out put point
		setNumberOfOutputPoints( 1 );
		//initialize the Variable to a text expression to avoid any null pointer errors
        initAttributeVars();
	}

    /**
     * Builds the array only when it is null. A setter called after setAttributeVars therefore
     * edits the supplied array instead of replacing it.
     */
    private void initAttributeVars()
    {
        if (attributeVars == null) {
        	attributeVars = new TextExpression[] {
                        new TextExpression(""), new TextExpression(""), new TextExpression(""),
                        new TextExpression(""), new TextExpression(""), new TextExpression(""),
                        new TextExpression(""), new TextExpression(""), new TextExpression(""),
                        new TextExpression(""), new TextExpression(""), new TextExpression("")};
      }
     }
	
	/**
	 * Executes the current step
	 *
	 * @param	current	the current workflow task
	 * @return the index of the output point.
	 */
	public int execute( WFWorkflowTask current )
		throws WFExecutionException
	{
        // mcLog is null until preprocess runs, so this line also enforces the
        // preprocess-before-execute order.
        if (mcLog.isEnabled(DEBUG)) {
            mcLog.debug("Task:" + current.getID() + " Executing GetUserInfoStep");
        }
        Modifiable modifiableVar;
        WFContext ctx = current.getContext();
        User user;
        Object obj;
        // Each of the three checks below fails the step with a WFExecutionException: an unresolved
        // index, a null value, or a value that is not a User.
        if ( userVarIndex == -1 )
        {
        	String msg = "Task:" + current.getID() + " GetUserInfoStep: " + userVarName +
                                                                      ": is not a valid variable.";
            if (mcLog.isEnabled(DEBUG)) {
                mcLog.debug( msg );
            }
            throw new WFExecutionException(msg);
        }
        obj = ctx.getValue( userVarIndex );
        //check if the variable value exists
        if ( obj == null )
        {
        	String msg = "Task:" + current.getID() + " GetUserInfoStep: " + userVarName +
                                                                               ": is NULL.";
            if (mcLog.isEnabled(DEBUG)) {
                mcLog.debug(msg);
            }
            throw new WFExecutionException(msg);
        }
        //check if the variable is instance of com.cisco.user.User
        if ( !(obj instanceof User) )
        {
        	String msg = "Task:" + current.getID() + " GetUserInfoStep: " + userVarName + 
                                                                ": is not an instance of com.cisco.user.User.";
            if (mcLog.isEnabled(DEBUG)) {
                mcLog.debug(msg);
            }
            throw new WFExecutionException(msg);
        }
        user = (User) obj;
        
        //get the Expression Context   
        ExpressionContext exprContextWEO = new WFExpressionContext (ctx,null);
        //initialize the string Variables used to get FirstName, LastName and Full Name.
        String fName = null;
        String lName = null;
        String flName = null;

        // The three name targets share one NameCapability lookup, and that lookup is made only
        // when at least one of them is set.
        modifiableVar = (Modifiable)attributeVars[FULL_NAME_ATT].getResult();
        Modifiable lastNameVar = (Modifiable)attributeVars[LAST_NAME_ATT].getResult();
        Modifiable firstNameVar = (Modifiable)attributeVars[FIRST_NAME_ATT].getResult();

        if ( modifiableVar != null || lastNameVar != null || firstNameVar != null )
        {
            NameCapability nCap = null;
            try {
            	//get the name capability of the user                
                nCap = (NameCapability) user.getCapability( NameCapability.class );
                // if it is not equal to null then get the names (full, last and first) of the user                 
                fName = nCap.getFirstName();
                lName = nCap.getLastName();
                // Worked cases: "Ann" and "Lee" give "Ann Lee". "Ann" and null give "Ann". null
                // and "Lee" give "Lee". Two nulls leave flName null, which is then assigned as is.
                if ( fName != null && lName != null )
                {
                    flName = fName + " " + lName;
                }
                else if ( fName != null )
                {
                	flName = fName;
                }
                else if ( lName != null )
                {
                	flName = lName;
                }
            }
            catch( UserException e )
            {
            	//if not then keep the all the names null
                if ( mcLog.isEnabled(DEBUG)) {
                    mcLog.debug("Exception getting name", e);
                }
            }
            // Each target is assigned even when its value is null, so a failed lookup overwrites
            // whatever the variable held before.
            if ( modifiableVar != null )
            {
            	//assign the full name variable with the full name retreived above            	
                modifiableVar.assign( flName, exprContextWEO );
            }
            if ( lastNameVar != null )
            {
            	//assign the last name variable with the last name retreived above            	
                lastNameVar.assign( lName, exprContextWEO );
            }
            if ( firstNameVar != null )
            {
            	//assign the first name variable with the first name retreived above            	
                firstNameVar.assign( fName, exprContextWEO );
            }
        }
        
        // Extension comes from TelephonyCapability. A UserException leaves ext null, and that null
        // is still assigned.
        modifiableVar = (Modifiable)attributeVars[EXTENSION_ATT].getResult();
        if ( modifiableVar != null )
        {
        	String ext = null;
            try {
            	//get the extension of the user                
            	ext = ((TelephonyCapability)user.getCapability(TelephonyCapability.class)).getExtension();
            }
            catch( UserException e )
            {
            	//if could not get the extension then keep the ext null               
                if ( mcLog.isEnabled(DEBUG)) {
                    mcLog.debug( "Exception getting extension", e );
                }
            }
            //assign the extension retrieved above to the extension variable          
            modifiableVar.assign( ext, exprContextWEO );
        }
        modifiableVar = (Modifiable)attributeVars[EMAIL_ATT].getResult();
        if ( modifiableVar != null )
        {
        	String email = null;
            try {
            	//get the email of the user                
                email = ((EmailCapability)user.getCapability( EmailCapability.class )).
                                                                                 getAddress();
            }
            catch( UserException e )
            {
            	//if could not get the email address then keep the email null             
                if ( mcLog.isEnabled(DEBUG)) {
                    mcLog.debug( "Exception getting email", e );
                }
            }
            //assign the email retrieved above to the email variable            
            modifiableVar.assign( email, exprContextWEO );
        }
        // The identifier comes straight from the User without a capability lookup, so no exception
        // is caught here.
        modifiableVar = (Modifiable)attributeVars[IDENTIFIER_ATT].getResult();
        if ( modifiableVar != null )
        {
        	//get the Id of the user        	        
            modifiableVar.assign( user.getId(), exprContextWEO );
        }
        // Unlike the name, extension and email blocks, this catch takes any Exception, so a
        // failure of any kind yields a null Document.
        modifiableVar = (Modifiable)attributeVars[SPOKEN_NAME_ATT].getResult();
        if ( modifiableVar != null )
        {
        	Document doc = null;
            try {
            	//get the spoken name of the user            	
                doc = ((SpokenNameCapability)user.getCapability(SpokenNameCapability.class)).getName();
            }
            catch( Exception ex )
            {
            	//if could not get the spoken name then keep the doc null              
                if ( mcLog.isEnabled(DEBUG)) {
                    mcLog.debug( "Exception getting spoken name", ex );
                }
            }
            //assign the spoken name document of the user            
            modifiableVar.assign( doc, exprContextWEO );
        }
        // Admin status is true exactly when getCapability returns without throwing. The capability
        // object itself is discarded, and any exception counts as false.
        modifiableVar = (Modifiable)attributeVars[IS_ADMIN_ATT].getResult();
        if ( modifiableVar != null )
        {
        	boolean is = false;
            try {
            	//check whether the user has the admin role                
                user.getCapability( AdministratorCapability.class );
                is = true;
            }
            catch( Exception ex )
            {
            	//if exception then we don't have a admin role                
                if ( mcLog.isEnabled(DEBUG)) {
                    mcLog.debug( "Exception checking for admin privileges", ex );
                }
            }
            //assign the boolean variable with the value from above            
            modifiableVar.assign( is ? Boolean.TRUE : Boolean.FALSE, exprContextWEO );
        }
        // Agent flag, agent extension and last logon share one AgentCapability lookup, made only
        // if at least one of the three targets is set.
        Modifiable agcap = (Modifiable)attributeVars[IS_AGENT_ATT].getResult();
        Modifiable agext = (Modifiable)attributeVars[AGENT_EXT_ATT].getResult();
        Modifiable aglogon = (Modifiable)attributeVars[AGENT_LAST_LOGON_ATT].getResult();
        if ( agcap != null || agext != null || aglogon != null )
        {
        	AgentCapability aCap = null;
        	String aExt = null;
        	// Zero marks "no logon known" and becomes a null Date below.
        	long aLogon = 0;
            try {
            	//get the AgentCapability of the user                
                aCap = (AgentCapability)user.getCapability(AgentCapability.class);
                //if not null then get its extension and last logon information                
                aExt = aCap.getExtension();
                aLogon = aCap.getLastLogon();
            }
            catch( UserException ex )
            {
            	//if exception then the user is not an agent                
                if ( mcLog.isEnabled(DEBUG)) {
                    mcLog.debug( "Exception checking for agent privileges", ex );
                }
            }
            // The flag depends only on whether aCap was obtained. If getCapability succeeds but a
            // later getter throws, the user is still reported as an agent, while the extension or
            // logon keeps its default.
            if ( agcap != null )
            {
            	//if its null then mark it as false(user is no agent) otherwise true                
                agcap.assign( 
                		aCap != null ? Boolean.TRUE : Boolean.FALSE, exprContextWEO );
            }
            if ( agext != null )
            {
            	//get the agent extension retrieved above and assign it to the user agent extension variable                
                agext.assign( aExt, exprContextWEO );
            }
            if ( aglogon != null )
            {
            	//get the last logon retrieved above,assign it to the user last logon variable as a Date object                
                aglogon.assign( aLogon != 0 ? new Date( aLogon ) : null, exprContextWEO );
            }
        }
        // Same test as the admin flag, but only UserException is caught here; any other exception
        // leaves execute.
        modifiableVar = (Modifiable)attributeVars[IS_SUPERVISOR_ATT].getResult();
        if ( modifiableVar != null )
        {
        	boolean is = false;
            try {
            	//check whether the user has supervisor privileges            	
                user.getCapability(SupervisorCapability.class);
                is = true;
            }
            catch( UserException ex )
            {
            	//if exception then there are no supervisor privileges                
                if ( mcLog.isEnabled(DEBUG))
                {
                    mcLog.debug( "Exception checking for supervisor privileges", ex );
                }
            }
            //assign the boolean supervisor status(true or false) to the supervisor status boolean variable            
            modifiableVar.assign( is ? Boolean.TRUE : Boolean.FALSE, exprContextWEO );
        }
        if ( mcLog.isEnabled(DEBUG)) 
        {
            mcLog.debug("Task:" + current.getID() + " Executing GetUserInfoStep ends.");
        }
        // The step has one output point, set in the constructor, so it always returns index 0 when
        // it completes.
        return 0;
    }


    /**
     * Prepares the step for execution.
     * Preprocesses expressions.
     */
    public void preprocess()
            throws WFPreprocessException
    {
        // The log is created here because it is transient and not built by the constructor.
        mcLog = Log.getLog( "STEPS_USER" );
        // An empty name skips the lookup and stores -1, which execute rejects at run time.
        if (!userVarName.equals("")) {
        	userVarIndex = preprocessPublic(userVarName);
        }
        else {
        	userVarIndex = -1;
        }
        WFContextDefinition myContext = getContainer().getContextDefinition();
        ExpressionContext exprContextWEO = new WFExpressionContext (myContext,null);
 	   try {
           // Slot i is preprocessed with validator i. The first exception stops the loop and is
           // rethrown as a WFPreprocessException carrying its message and cause.
           for(int i = 0 ;i < attributeVars.length;i++){
		     attributeVars[i].preprocess(exprContextWEO,getAttVarValidator()[i]);
           }
	   } catch (Exception e) {
			throw new WFPreprocessException(e.getMessage(),e);
		}
    }

    /**
     * Compiles the step.
     *
     * @param	report		the <code>CompilationReport</code> object for errors and/or warnings.
     */
    public void compile(CompilationReport report)
    {
        WFContextDefinition context = getContainer().getContextDefinition();
        ExpressionContext exprContextWEO = new WFExpressionContext (context,null);
        // Errors are added to the report instead of thrown, so a single compile lists the
        // user-variable problem and every bad target together.
        if (!userVarName.equals("")) {
            if( !context.contains( userVarName ) )
        {
                report.addCompileError( STEP_NAME + ": Variable '" + userVarName + "' is not defined", 1 );
        }
        } else {
            report.addCompileError( STEP_NAME + ": User variable is not defined", 1 );
        }
            
        for(int i = 0 ;i < attributeVars.length;i++){
         try {
             // A parse failure names the slot, for example "Get User Info: Invalid agent last
             // logon time variable: " followed by the expression's string form.
             attributeVars[i].parse(exprContextWEO,getAttVarValidator()[i]);
         }
         catch( ExpressionException e )
                 {
             report.addCompileError(STEP_NAME + ": Invalid " + ATT_NAMES[i].toLowerCase() + 
                      " variable: " + attributeVars[i], e, 1 );
                 }
      }

    }
    
    /**
     * Returns the step's own array, so changes made through it affect the step directly.
     */
    public TextExpression[] getAttributeVars() {
		return attributeVars;
	}
    
    /**
     * Replaces the whole array. It must have twelve entries in *_ATT order, because preprocess and
     * compile index the validators by position and execute reads fixed slots.
     */
    void setAttributeVars(TextExpression[] atts)
    {
    	this.attributeVars = atts;
    }
    
    /**
     * Builds the twelve-slot array from the seven string names stored by version one and two
     * streams. Nulls become empty text, and the five newer slots start empty.
     */
    private void setAttributeVarNames(String fullname, String lastname, String firstname, 
                                  String extension, String email, String id, String spokenName)
    {
        if (fullname == null) {
            fullname = "";
        }
        if (lastname == null) {
            lastname = "";
        }
        if (firstname == null) {
            firstname = "";
        }
        if (extension == null) {
            extension = "";
        }
        if (email == null) {
            email = "";
        }
        if (id == null) {
            id = "";
        }
        if (spokenName == null) {
            spokenName = "";
        }
        this.attributeVars = new TextExpression[] {
                new TextExpression(fullname), new TextExpression(lastname),
                new TextExpression(firstname), new TextExpression(extension),
                new TextExpression(email), new TextExpression(id),
                new TextExpression(spokenName), new TextExpression(""),
                new TextExpression(""), new TextExpression(""),
                new TextExpression(""), new TextExpression("")};
    }

    public String getUserVarName() {
    	return userVarName;
    }

    public void setUserVarName( String varName ) {
    	userVarName = varName;
    }

    /**
     * Null is stored as empty text. initAttributeVars guarantees the array exists before the
     * slot's text is changed in place; the other name setters below follow the same pattern.
     */
    public void setFullNameVarName(String varName) {
        if (varName == null) {
            varName = "";
        }
        initAttributeVars();
        this.attributeVars[FULL_NAME_ATT].setText(varName);
    }

    public void setLastNameVarName(String varName) {
        if (varName == null) {
            varName = "";
        }
        initAttributeVars();
        this.attributeVars[LAST_NAME_ATT].setText(varName);
    }

    public void setFirstNameVarName(String varName) {
        if (varName == null) {
            varName = "";
        }
        initAttributeVars();
        this.attributeVars[FIRST_NAME_ATT].setText(varName);
    }

    public void setExtensionVarName(String varName) {
        if (varName == null) {
            varName = "";
        }
        initAttributeVars();
        this.attributeVars[EXTENSION_ATT].setText(varName);
    }

    public void setEmailVarName(String varName) {
        if (varName == null) {
            varName = "";
        }
        initAttributeVars();
        this.attributeVars[EMAIL_ATT].setText(varName);
    }

    public void setUserIdVarName(String varName) {
        if (varName == null) {
            varName = "";
        }
        initAttributeVars();
        this.attributeVars[IDENTIFIER_ATT].setText(varName);
    }
    
    /**
     * Unlike the string setters, this swaps in the given expression object for the identifier slot
     * instead of editing the existing one's text.
     */
    public void setUserIdVariable(TextExpression var) {
        initAttributeVars();
    	this.attributeVars[IDENTIFIER_ATT] = var;
    }

    public void setSpokenNameVarName(String varName) {
        if (varName == null) {
            varName = "";
        }
        initAttributeVars();
        this.attributeVars[SPOKEN_NAME_ATT].setText(varName);
    }

	@Override
	public String getDescription()
	{
        if ( userVarName.equals( "" ) )
        {
        	return super.getDescription();
        }

        // Counts the non-empty targets and remembers the last one found. Example: user variable
        // "caller" with only the email slot set to "mail" gives "mail = Get User Info (caller,
        // Email)". Zero or two or more set targets give "Get User Info (caller)".
        int numset = 0;
        int iset = -1;
        for (int i = 0; i < this.attributeVars.length; i++) {
            if (! this.attributeVars[i].isEmpty()) {
                numset++;
                iset = i;
            }
        }
        if (numset == 1) {
            return attributeVars[iset] + " = " + STEP_NAME + " (" + userVarName +
                                      ", " + ATT_NAMES[iset] + ")";
        }
        return STEP_NAME + " (" + userVarName + ")";
    }
    
    /**
     * The first int of the stream selects the layout. Because this class's field initializers do
     * not run during deserialization, userVarIndex comes back as 0 rather than -1 until preprocess
     * sets it.
     */
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
    	
    	int objectVersion = in.readInt();
        if (objectVersion == getVersionID()) {
        	readObjectCurrentVersion(in);
        } else {
        	readObjectIncompatibleVersion(objectVersion, in);
    }
    }
    
    /**
     * The version is written before the fields. The field order here must match
     * readObjectCurrentVersion exactly.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
	    out.writeInt(getVersionID());
	    writeObjectCurrentVersion(out);
    }

	private void readObjectCurrentVersion(java.io.ObjectInputStream stream) throws IOException, ClassNotFoundException {
		this.userVarName = (String) stream.readObject();
		this.attributeVars = (TextExpression[]) stream.readObject();
	}

	/**
	 * Version four stored an array, but only its first seven entries are copied. The stored array
	 * therefore needs at least seven elements, or the read fails with an index error.
	 */
	private void readObjectVersionFour(java.io.ObjectInputStream stream) throws IOException, ClassNotFoundException {
		this.userVarName =  (String) stream.readObject();
        TextExpression[] vars = (TextExpression[]) stream.readObject();
	    attributeVars = new TextExpression[] { 
        		vars[FULL_NAME_ATT], vars[LAST_NAME_ATT],
        		vars[FIRST_NAME_ATT], vars[EXTENSION_ATT],
        		vars[EMAIL_ATT], vars[IDENTIFIER_ATT],
        		vars[SPOKEN_NAME_ATT], new TextExpression(""),
        		new TextExpression(""), new TextExpression(""),
        		new TextExpression(""), new TextExpression("")
        		};
	}

	/**
	 * Version three wrote seven separate TextExpression objects instead of an array, read in slot
	 * order 0 to 6.
	 */
	private void readObjectVersionThree(java.io.ObjectInputStream stream) throws IOException, ClassNotFoundException {
		this.userVarName =  (String) stream.readObject();
        this.attributeVars = new TextExpression[] { 
        		(TextExpression)stream.readObject(),(TextExpression)stream.readObject(),(TextExpression)stream.readObject(),(TextExpression)stream.readObject(),
        		(TextExpression)stream.readObject(),(TextExpression)stream.readObject(),(TextExpression)stream.readObject(),
        		new TextExpression(""),
        		new TextExpression(""),
        		new TextExpression(""),
        		new TextExpression(""),
        		new TextExpression("")};
	}

	/**
	 * Version two wrote seven plain strings in slot order: full, last and first name, extension,
	 * email, identifier and spoken name.
	 */
	private void readObjectVersionTwo(java.io.ObjectInputStream stream) throws IOException, ClassNotFoundException {
		this.userVarName =  (String) stream.readObject();
        setAttributeVarNames((String)stream.readObject(),(String)stream.readObject(),
                             (String)stream.readObject(),(String)stream.readObject(),
                             (String)stream.readObject(),(String)stream.readObject(),
                             (String)stream.readObject());
	}

	/**
	 * Version one had no name fields. Its four strings fill extension, email, identifier and
	 * spoken name, and the three name slots start empty.
	 */
	private void readObjectVersionOne(java.io.ObjectInputStream stream) throws IOException, ClassNotFoundException {
		this.userVarName =  (String) stream.readObject();
		setAttributeVarNames("","","",
                            (String)stream.readObject(),
                            (String)stream.readObject(),
                            (String)stream.readObject(),
                            (String)stream.readObject());
	}

	private void writeObjectCurrentVersion(java.io.ObjectOutputStream stream) throws IOException {
		stream.writeObject(userVarName);
		stream.writeObject(attributeVars);
	}

	/**
	 * Handles versions 1 to 4 only. Any other number, such as 0 or 6, fails with an IOException.
	 */
	private void readObjectIncompatibleVersion(int versionID, java.io.ObjectInputStream stream) throws IOException, ClassNotFoundException {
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
				throw new IOException("unsupported version format: " + versionID);
		}
	}
	
	/**
	 * If CURRENT_VERSION is raised, streams written with version 5 reach
	 * readObjectIncompatibleVersion and fail unless a case for 5 is added there.
	 */
	private int getVersionID() {
		// UPGRADE NOTE: Update CURRENT_VERSION if bean's serialization has changed 
		return CURRENT_VERSION;
	}
}
