/*
 * Applies contact settings when a workflow reaches this step. It picks a contact, either from a
 * named workflow variable or from the contact carried by the application task's trigger. It then
 * applies up to three settings held as text expressions in a fixed order: it prepends a locale,
 * marks the contact handled, and adds the contact to a session. The preprocess method must run
 * before execute, because it assigns the logger and resolves the variable index that execute
 * reads. The serialized form begins with a version number, and versions one to four are converted
 * into the current three-expression array as they are read.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.app.ApplicationTrigger;
import com.cisco.app.WFAppTask;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.expression.Expression;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.Selection;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.session.Session;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

public class HandledSessionStep extends CoreIVRStep implements Mnemonics, Constants, LogLevels
{

   /**
    * Used as the display name by the bean info and as the prefix of the description text.
    */
   static final String STEP_NAME = "Set Contact Info";

    private static final long serialVersionUID = -193334181175498822L;
   
    //constants for expressions
    static final int LANGUAGE_ATT = 0;
    /**
     * These indexes address attributeValues, ATT_NAMES and the validator array alike, so all three
     * must keep the order language, handled, session.
     */
    static final int HANDLED_ATT = LANGUAGE_ATT+1;
    static final int SESSION_ATT = HANDLED_ATT+1;
    
    /**
     * These labels name the customizer's expression panels and appear lowercased in compile
     * errors; their length drives the customizer's panel count.
     */
    static final String[] ATT_NAMES = {
       "Language",
       "Handled",
       "Session"
    };

    //used by the customizer UI to validate the user specified parameters
    private static ExpressionValidator[] attValueValidators = null;

    /**
     * returns the ExpressionValidator used to validate the runtime expressions
     */
    static ExpressionValidator[] getAttValueValidator() {
        // The array is built on the first call and the same array is returned afterwards. The
        // validator at index i accepts the type expected for attribute i, or an empty expression.
        if (attValueValidators == null) {
            attValueValidators = new ExpressionValidator[]{
                new ExpressionValidator(new Class[]{Locale.class, Expression.Empty.class}, false, false),
                new ExpressionValidator(new Class[]{Selection.class, Expression.Empty.class}, false, false),
                new ExpressionValidator(new Class[]{Session.class, Expression.Empty.class}, false, false)
            };
        }
        return attValueValidators;
    }

    /**
     * The only value offered for the handled attribute. Its text is what setHandled and the legacy
     * readers store when the contact is to be marked handled.
     */
    private static final Selection MARKED = new Selection("Marked");


    /**
     * Written as the first int of the serialized form and compared by readObject to choose a
     * reader.
     */
    private static final int CURRENT_VERSION = 5;

    /**
     * Debugging interface.
     * used for log
     */
    protected transient Log
       mcLog;


    /**
     * name of Call contact variable
     */
    private String contactVarName = "--Triggering Contact--";

    //index of the WFContext variable
    private transient int contactVarIndex = -1;

    //runtime evaluatable expressions
    private TextExpression[] attributeValues = null;
    
    /**
     * Constructor.
     */
    public HandledSessionStep()
    {
        // A single output point matches execute, which returns 0 on every path that does not
        // throw.
        setNumberOfOutputPoints(1);

        // Guarantees that a newly built step holds three empty expressions, so that compile,
        // preprocess and execute can index all three.
        initAttributeValues();
    }

    /**
     * Does nothing when the array already exists, so the single-attribute setters that call it
     * never discard values that are already set.
     */
    private void initAttributeValues() {
        if (attributeValues == null) {
            // Handled starts empty, meaning not handled, but "Marked" is attached as a selectable
            // choice for the editor.
            TextExpression handled =  new TextExpression("");
            handled.addSelection(MARKED.getSelection());

            attributeValues = new TextExpression[]{
                new TextExpression(""),
                handled,
                new TextExpression("")
            };
        }
    }

    /**
     * This method is executed when the execution gets to the step.
     *
     * @param task the task that is executing this step.
     * @return flow case number
     * @throws WFExecutionException execution problem
     */
    public int execute( WFWorkflowTask task )
        throws WFExecutionException
    {
         // mcLog is transient and is assigned only in preprocess, so this step must be
         // preprocessed before execute runs.
         if ( mcLog.isEnabled(DEBUG) )
            mcLog.debug("Task:" + task.getID() +
                            " Executing SetContactInfoStep(HandledSessionStep)..............");

        Contact cc = null;
        WFContext ctx = task.getContext();

        // A named variable is used only when preprocess resolved an index and the name is not the
        // sentinel. Otherwise the contact comes from the task's trigger.
        if ( contactVarIndex != -1 && !contactVarName.equals("--Triggering Contact--") )
        {
            // The index was resolved by preprocess, so no lookup by name is made at run time.
            Object obj = ctx.getValue(contactVarIndex);

            if ( obj == null )
            {
                if ( mcLog.isEnabled(DEBUG) )
                    mcLog.debug("Task:" + task.getID() +
                        " SetContactInfoStep(HandledSessionStep): Contact object is NULL");

                throw new WFExecutionException("Task:" + task.getID() +
                            " SetContactInfoStep(HandledSessionStep): contact object, " +
                             contactVarName + ", is NULL.");
            }

            if ( ! (obj instanceof Contact) )
            {
                if ( mcLog.isEnabled(DEBUG) )
                    mcLog.debug("Task:" + task.getID() +
                        " SetContactInfoStep(HandledSessionStep): Contact object is NULL");

                throw new WFExecutionException( "Task: " + task.getID() +
                            " SetContactInfoStep(HandledSessionStep): " +
                            contactVarName + ", is not an instance of Call Contact."
                         );
            }

            cc =(Contact)obj;
        }
        else
        {
            //get the trigger
            if( !(task instanceof WFAppTask) )
            {
                // The trigger can only be reached through WFAppTask, so any other task type is
                // rejected here.
                String eMsg = "Task:" + task.getID() +
                               " SetContactInfoStep(HandledSessionStep): Wrong task type" +
                               task.getClass().getName();

                if ( mcLog.isEnabled(DEBUG) )
                   mcLog.debug( eMsg );

                throw new WFExecutionException( eMsg );
            }

            ApplicationTrigger appTrigger = ((WFAppTask)task).getTrigger();
            // Only a contact-bearing trigger can supply the contact.
            if( !(appTrigger instanceof ContactApplicationTrigger ) )
            {
                String eMsg = "Task:" + task.getID() +
                               " SetContactInfoStep(HandledSessionStep): Wrong trigger type" +
                               appTrigger.getClass().getName();

                if ( mcLog.isEnabled(DEBUG) )
                   mcLog.debug( eMsg );

                throw new WFExecutionException( eMsg );
            }

            cc = ( (ContactApplicationTrigger)appTrigger).getContact();
        }

        // Evaluates the attribute expressions against the task's runtime variables rather than
        // against the design-time definition.
        ExpressionContext expContext = new WFExpressionContext(ctx, Expression.Empty.VALUE);
        //add current locale at the beginning
        if (! attributeValues[LANGUAGE_ATT].isEmpty() ) {
            // The language validator only admits Locale or empty, and the empty case is excluded
            // above, so the cast matches the validated type.
            Locale locale = (Locale) attributeValues[LANGUAGE_ATT].evaluate(expContext);
            if (locale != null) {
                Locale[] localeSet = cc.getContext().getLocales();
                // Existing locales shift one place right. For example, [fr_FR, en_US] with de_DE
                // becomes [de_DE, fr_FR, en_US]. A locale that is already present is not removed,
                // so it can appear twice.
                Locale[] newSet = new Locale[ localeSet.length + 1];
                newSet[0] = locale;
                for (int i=1; i<=localeSet.length; i++) {
                    newSet[i] = localeSet[i-1];
                }
                cc.getContext().setLocales(newSet);
            }
        }
        //mark it handled, cannot undo
        if ( ! attributeValues[HANDLED_ATT].isEmpty() ) {
            // Only emptiness is checked, so any non-empty text marks the contact. Nothing in this
            // step ever clears the mark.
            cc.getContext().setHandled();
        }
        if (! attributeValues[SESSION_ATT].isEmpty() ) {
            // A session expression that evaluates to null is skipped without error.
            Session s = (Session) attributeValues[SESSION_ATT].evaluate(expContext);
            if (s != null)
                s.addContact(cc);
        }

        if ( mcLog.isEnabled(DEBUG) )
            mcLog.debug("Task:" + task.getID() +
                        " Executing SetContactInfoStep(HandledSessionStep) ends.");

        return 0;
    }

    /**
     * Compiles the step information. The step can use this process
     * to take any compile-time action, in preparation for the execution
     * of the workflow.
     *
     * @param   report the compilation report that you can fill with messages.
     */
    public void compile( CompilationReport report )
    {
        // Compilation works against the workflow's design-time context definition, not a runtime
        // context.
        WFContextDefinition cd = getContainer().getContextDefinition();
        ExpressionContext expContext = new WFExpressionContext(cd, Expression.Empty.VALUE);
        
        // The sentinel name needs no definition, because it selects the trigger's contact.
        if ( !contactVarName.equals("--Triggering Contact--") && !cd.contains(contactVarName) )
        {
            report.addCompileError("Set Contact Info: variable '" + contactVarName +
                                                   "' is not defined", 1);
        }

        for (int i=0; i<attributeValues.length;i++) {
            try {
                // Each attribute is parsed with its own validator. A failure is reported and the
                // loop continues, so every invalid attribute appears in the report.
                attributeValues[i].parse(expContext, getAttValueValidator()[i]);
            } catch (ExpressionException ee) {
                report.addCompileError("Set Contact Info: Invalid " +
                                        ATT_NAMES[i].toLowerCase() + ": " +
                                        attributeValues[i],
                                        ee, 1);
            }
        }
    }


    /**
       Performs all preprocessing for workflow step.
     */
    public void preprocess()
        throws WFPreprocessException
    {
        //get logger instance
        mcLog = Log.getLog("STEPS_CONTACT");

        // A named variable must resolve, because execute reads it by index. An index of -1 means
        // the name was not found.
        if ( !contactVarName.equals("--Triggering Contact--") ) {
            contactVarIndex = preprocessPublic( contactVarName );
            if (contactVarIndex == -1)
                throw new WFPreprocessException("no contact variable provided");
        } else {
            // Resetting to -1 stops an index resolved for an earlier variable name from being
            // reused once the sentinel is chosen.
            contactVarIndex = -1;
        }

        WFContextDefinition cd = getContainer().getContextDefinition();
        ExpressionContext expContext = new WFExpressionContext(cd, Expression.Empty.VALUE);

        try {
            for (int i=0; i<attributeValues.length; i++) {
                // The first failing attribute stops the loop, and its exception is wrapped with
                // the original as cause.
                attributeValues[i].preprocess(expContext, getAttValueValidator()[i]);
            }
        } catch (Exception e) {
            throw new WFPreprocessException(e.getMessage(), e);
        }
    }

    public void setContactVarName(String varName) {
        contactVarName = varName;
    }

    public String getContactVarName() {
        return contactVarName;
    }

    /**
     * Returns the step's own array, so changes made through it affect the step directly.
     */
    public TextExpression[] getAttributeValues() {
        return attributeValues;
    }

    /**
     * The caller must supply three expressions in language, handled, session order, because every
     * other method indexes the array by those constants.
     */
    void setAttributeValues(TextExpression[] atts) {
        attributeValues = atts;
    }

    /**
     * Builds the current array from the version-four layout. Null locale or session becomes an
     * empty expression, and handled true stores the MARKED text. The selection is added in both
     * cases so the editor can still offer it.
     */
    void setAttributeValues(TextExpression locale, boolean handled, TextExpression session) {
        if (locale == null) {
            locale = new TextExpression("");
        }
        if (session == null) {
            session = new TextExpression("");
        }
        TextExpression ht;
        if (handled) {
            ht = new TextExpression(MARKED.toString());
        } else {
            ht = new TextExpression("");
        }
        ht.addSelection(MARKED.getSelection());
        attributeValues = new TextExpression[]{locale, ht, session};
    }

    /**
     * Same as the expression variant, but wraps raw formula strings from the version-two and
     * version-three layouts.
     */
    void setAttributeValues(String locale, boolean handled, String session) {
        if (locale == null) {
            locale = "";
        }
        if (session == null) {
            session = "";
        }
        TextExpression ht;
        if (handled) {
            ht = new TextExpression(MARKED.toString());
        } else {
            ht = new TextExpression("");
        }
        ht.addSelection(MARKED.getSelection());
        attributeValues = new TextExpression[]{new TextExpression(locale), ht, new TextExpression(session)};
    }

    /**
     *
     * @param expression if empty, then no new locale is added to the contact
     */
    public void setLocaleExpression(TextExpression expression) {
        // Null is stored as an empty expression, which execute treats as "add no locale".
        if (expression == null) expression = new TextExpression("");
        initAttributeValues();
        attributeValues[LANGUAGE_ATT] = expression;
    }

    /**
     * @param handled   if true, then mark this contact as handled
     */
    public void setHandled(boolean handled) {
        // Only the text of the existing handled expression changes, so its MARKED selection is
        // kept.
        initAttributeValues();
        if (handled)
            attributeValues[HANDLED_ATT].setText(MARKED.toString());
        else
            attributeValues[HANDLED_ATT].setText("");
    }

    /**
     *
     * @param expression if empty, then no session is added to this contact
     */
    public void setSessionExpression(TextExpression expression) {
        if (expression == null) expression = new TextExpression("");
        initAttributeValues();
        attributeValues[SESSION_ATT] = expression;
    }

    /**
     * The first int selects the layout. A match with the current version reads the current fields;
     * anything else goes to the legacy dispatcher.
     */
    private void readObject( ObjectInputStream in )
        throws IOException, ClassNotFoundException
    {
        int objectVersion = in.readInt();
        if (objectVersion == getVersionID()) {
            readObjectCurrentVersion(in);
        } else {
            readObjectIncompatibleVersion(objectVersion, in);
        }
    }

    private void writeObject( ObjectOutputStream out )
        throws IOException
    {
        // The version must be written before the fields, because readObject reads it first to
        // choose a reader.
        out.writeInt( getVersionID() );
        writeObjectCurrentVersion(out);
    }

    private void writeObjectCurrentVersion(ObjectOutputStream stream)
        throws IOException
    {
        // The write order must match readObjectCurrentVersion. The logger and the variable index
        // are transient and are rebuilt by preprocess.
        stream.writeObject( contactVarName );
        stream.writeObject(attributeValues);
    }

    private void readObjectCurrentVersion(ObjectInputStream stream)
        throws IOException, ClassNotFoundException
    {
        contactVarName = (String)stream.readObject();
        attributeValues = (TextExpression[]) stream.readObject();
    }

    /**
     * The version-four layout is the variable name, locale expression, handled flag and session
     * expression, in that order.
     */
    private void readObjectVersionFour(ObjectInputStream stream)
        throws IOException, ClassNotFoundException
    {
        contactVarName = (String)stream.readObject();
        TextExpression localeExpression = (TextExpression) stream.readObject();
        boolean handled = stream.readBoolean();
        TextExpression sessionExpression = (TextExpression) stream.readObject();

        setAttributeValues(localeExpression, handled, sessionExpression);
    }

    /**
     * Version three stored the locale and session as plain formula strings instead of expressions.
     */
    private void readObjectVersionThree(ObjectInputStream stream)
        throws IOException, ClassNotFoundException
    {
        contactVarName = (String)stream.readObject();
        String localeExprFormular = (String)stream.readObject();
        boolean handled = stream.readBoolean();
        String sessionExprFormular = (String)stream.readObject();

        setAttributeValues(localeExprFormular, handled, sessionExprFormular);
    }

    /**
     * Version two had no session, so an empty session is used.
     */
    private void readObjectVersionTwo(ObjectInputStream stream)
        throws IOException, ClassNotFoundException
    {
        contactVarName = (String)stream.readObject();
        String localeExprFormular = (String)stream.readObject();
        boolean handled = stream.readBoolean();

        setAttributeValues(localeExprFormular, handled, "");
    }

    /**
     * Version one reads no fields. It defaults to the triggering contact with the handled mark set
     * and no locale or session.
     */
    private void readObjectVersionOne(ObjectInputStream stream)
        throws IOException, ClassNotFoundException 
    {
        contactVarName = "--Triggering Contact--";
        setAttributeValues("", true, "");
    }

    /**
     * wrapper method that handles reading old format that is not in current version
     *
     * @param versionID the ID of the version of the step format that is being read
     * @param stream the ObjectInputStream to read from
     */
    private void readObjectIncompatibleVersion(int versionID, ObjectInputStream stream)
        throws IOException, ClassNotFoundException
    {
        // Any version outside one to four reaches this method only when it differs from the
        // current one, and it fails here with an IOException.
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
     * Kept in one place so that writeObject and readObject always agree on the current version.
     */
    private int getVersionID() {
        return CURRENT_VERSION;
    }

    /**
     * The default description is used only when the sentinel or a null name is set and all three
     * expressions are empty. Otherwise the text shows the variable name, with ", handled" added
     * when the handled expression has text.
     */
    public String getDescription()
    {
        //nothing configured yet: fall back to the default description
        boolean found = contactVarName!=null && !contactVarName.equals("--Triggering Contact--");
        // Any single non-empty expression is enough to count the step as configured.
        if (!found) {
            for (int i=0; i<attributeValues.length; i++) {
                if (!attributeValues[i].isEmpty()) {
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            return super.getDescription();
        }

        // For example, the sentinel name with handled set gives "Set Contact Info (--Triggering
        // Contact--, handled)". The locale and session never appear in the text.
        if (! attributeValues[HANDLED_ATT].isEmpty()) {
            return STEP_NAME+" (" + contactVarName + ", handled)";
        } else {
            return STEP_NAME+" (" + contactVarName + ")";
        }
    }

}

//EoF
