/*
 * Copies attributes of one contact into workflow variables. The contact is the task's triggering
 * contact when the step names the sentinel "--Triggering Contact--"; otherwise it comes from a
 * contact variable in the workflow context. Twelve TextExpression slots hold the target variable
 * for each attribute; they are indexed by the *_ATT constants and labelled by ATT_NAMES. compile
 * parses the slots and reports errors; preprocess resolves the contact variable index, prepares
 * each slot with its matching validator and sets up logging, so it must run before execute assigns
 * the values. Custom serialization writes a version number first so that streams of versions 1 to
 * 4 can still be read.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.app.ApplicationTrigger;
import com.cisco.app.WFAppTask;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.dialog.DialogChannel;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.Modifiable;
import com.cisco.expression.ModifiableExpressionValidator;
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
import java.sql.Time;
import java.util.Date;
import java.util.Locale;

public class GetContactInfoStep extends CoreIVRStep implements Mnemonics, Constants, LogLevels
{
    /**
     * Display name of the step, used by the bean info and as the prefix of every custom
     * description.
     */
    static final String STEP_NAME = "Get Contact Info";

    private static final long serialVersionUID =  -6900600706675005049L;

    /**
     * Positions shared by attributeVars, ATT_NAMES and the validator array, so all three must keep
     * the same order and a length of twelve.
     */
    static final int TYPE_ATT = 0;
    static final int LANGUAGE_ATT = 1;
    static final int ASR_SUPPORTED_ATT = 2;
    static final int ACTIVE_ATT = 3;
    static final int ABORTING_ATT = 4;
    static final int SESSION_ATT = 5;
    static final int HANDLED_ATT = 6;
    static final int IDENTIFIER_ATT = 7;
    static final int IMPLEMENTATION_ID_ATT = 8;
    static final int SEQUENCE_NUM_ATT = 9;
    static final int CREATION_TIME_ATT = 10;
    static final int INBOUND_ATT = 11;

    /**
     * Human-readable attribute labels: compile lowercases them in its error messages, the
     * customizer uses them as panel labels, and getDescription shows one of them.
     */
    static final String ATT_NAMES[] = {
            "Type",
            "Language",
            "ASR Supported",
            "Active",
            "Aborting",
            "Session",
            "Handled",
            "Identifier",
            "Implementation ID",
            "Sequence Number",
            "Creation Time",
            "Inbound"
    };

    /**
     * Shared by every instance of the step and built on the first call to getAttVarValidator.
     */
    private static ExpressionValidator[] attVarValidators = null;

    /**
     * Not serialized and only assigned in preprocess, so execute relies on preprocess having run
     * on this instance, including after it has been deserialized.
     */
    private transient Log mcLog;

    /**
     * Builds the validator table once and reuses it afterwards. The boolean, integer and string
     * validators are single objects shared by several slots, and creation time accepts either a
     * Date or a Time target.
     */
    static ExpressionValidator[] getAttVarValidator()
    {
        if (attVarValidators == null)
        {
            ExpressionValidator boolValidator =
                    new ModifiableExpressionValidator(Boolean.class);
            ExpressionValidator intValidator =
                    new ModifiableExpressionValidator(Integer.class);
            ExpressionValidator strValidator =
                    new ModifiableExpressionValidator(String.class);

            // Entry i validates the variable bound to slot i, so this order must match the *_ATT
            // constants.
            attVarValidators = new ExpressionValidator[] {
                    strValidator, // contact type
                   	new ModifiableExpressionValidator(Locale.class), // contact language
                   	boolValidator, // ASR support
                   	boolValidator, // isActive
                   	boolValidator, // isAborting
                   	new ModifiableExpressionValidator(Session.class), // contact session
                   	boolValidator, // isHandled
                    intValidator, // contact id
                    strValidator, // contact implementation id
                    intValidator, // contact sequence number
                    new ModifiableExpressionValidator(new Class[] { Date.class, Time.class }), // contact creation time
                    boolValidator, // Inbound
                };
        }

        return attVarValidators;
    }

    /**
     * Variable name of the contact this step operates upon
     */
    private String contactVarName = "--Triggering Contact--";

    /**
     * index of contactVar in context.
     */
    private transient int contactVarIndex = -1;
    /**
     * Slot i names the variable that receives attribute i; execute skips any slot whose result is
     * null.
     */
    private TextExpression[] attributeVars = null;

    /**
     * Written as the first int of the serialized form; a layout change needs a new value here and
     * a matching branch in readObjectIncompatibleVersion.
     */
    private static final int CURRENT_VERSION = 5;

    public GetContactInfoStep()
    {
        super();

        // One output point only, so execute's return value 0 is always the next branch taken.
        setNumberOfOutputPoints(1);
        initAttributeVars();
    }

    /**
     * Creates the array only when none exists, so the single-slot setters can call it without
     * wiping names that were already set.
     */
    private void initAttributeVars()
    {
        if (attributeVars == null)
        {
            attributeVars = new TextExpression[] {
                    new TextExpression(""),
                    new TextExpression(""),
                    new TextExpression(""),
                    new TextExpression(""),
                    new TextExpression(""),
                    new TextExpression(""),
                    new TextExpression(""),
                    new TextExpression(""),
                    new TextExpression(""),
                    new TextExpression(""),
                    new TextExpression(""),
                    new TextExpression(""),
            };
        }
    }

    /**
     * Execute the step.
     * @param task the active workflow task to execute.
     */
    public int execute(WFWorkflowTask task) throws WFExecutionException
    {
        // mcLog is null until preprocess has run.
        if (mcLog.isEnabled(DEBUG))
        {
            mcLog.debug("Task:" + task.getID() + " Executing GetContactInfoStep.....");
        }

        WFContext context = task.getContext();

        Contact contact = null;

        // Either preprocess found no variable because the sentinel was chosen, or the name is the
        // sentinel itself; in both cases the contact must come from the trigger.
        if (contactVarIndex == -1 || contactVarName.equals("--Triggering Contact--"))
        {
            // Only an application task carries a trigger, so any other task type fails the step.
            if (! (task instanceof WFAppTask))
            {
                String eMsg = "Task:" + task.getID() + " GetContactInfoStep: Wrong task type"
                                + task.getClass().getName();
                if (mcLog.isEnabled(DEBUG))
                {
                    mcLog.debug(eMsg);
                }

                throw new WFExecutionException(eMsg);
            }
            ApplicationTrigger trigger = ((WFAppTask) task).getTrigger();

            // Only a contact trigger can supply a contact, so any other trigger type fails the
            // step.
            if (! (trigger instanceof ContactApplicationTrigger))
            {
                String eMsg = "Task:" + task.getID() + " GetContactInfoStep: Wrong trigger type"
                                + trigger.getClass().getName();
                if (mcLog.isEnabled(DEBUG))
                {
                    mcLog.debug(eMsg);
                }

                throw new WFExecutionException(eMsg);
            }

            contact = ((ContactApplicationTrigger) trigger).getContact();
        }
        else // via variable
        {
            // Looks up the variable by the index that preprocess resolved from contactVarName.
            Object obj = context.getValue(contactVarIndex);
            if (obj == null)
            {
                if (mcLog.isEnabled(DEBUG))
                {
                    mcLog.debug("Task:" + task.getID() +
                                " GetContactInfoStep: Contact object is NULL");
                }
                throw new WFExecutionException("Task:" + task.getID() + " GetContactInfoStep: contact object, "
                                               + contactVarName + ", is NULL.");
            }
            if (! (obj instanceof Contact))
            {
                if (mcLog.isEnabled(DEBUG))
                {
                    mcLog.debug("Task:" + task.getID() +
                                " GetContactInfoStep: Contact object is NULL");
                }
                throw new WFExecutionException("Task: " + task.getID() + " GetContactInfoStep: " + contactVarName
                                               + ", is not an instance of Call Contact.");
            }
            contact = (Contact) obj;
        }
        // One expression context is shared by all the assignments below.
        ExpressionContext exprContextWEO = new WFExpressionContext(context, null);

        // Each block below follows this pattern: a null result means no variable is bound to that
        // attribute, so the value is neither computed nor assigned.
        Modifiable m = (Modifiable) attributeVars[TYPE_ATT].getResult();
        if (m != null)
        {
            // Keeps only the simple class name: "a.b.Foo" becomes "Foo", and a name with no dot is
            // used unchanged.
            String clazz = contact.getContactClass().getName();
            int i = clazz.lastIndexOf('.');
            if (i >= 0)
            {
                clazz = clazz.substring(i + 1);  // strip off package name, get the class name
            }
            m.assign(clazz, exprContextWEO);
        }

        m = (Modifiable) attributeVars[LANGUAGE_ATT].getResult();
        if (m != null)
        {
            m.assign(contact.getContext().getLocale(), exprContextWEO);
        }

        m = (Modifiable) attributeVars[ASR_SUPPORTED_ATT].getResult();
        if (m != null)
        {
            // Defaults to false when the contact has no dialog channel. Any exception thrown while
            // asking the channel is swallowed, which also leaves the value false.
            boolean asr = false;
            try
            {
                DialogChannel dialogChannel = (DialogChannel) contact.getChannel(DialogChannel.class);
                if (dialogChannel != null)
                {
                    asr = dialogChannel.isASRSupported();
                }
            }
            catch (Exception e)
            {
                // ignore...
            }
            m.assign(asr ? Boolean.TRUE : Boolean.FALSE, exprContextWEO);
        }

        m = (Modifiable) attributeVars[ACTIVE_ATT].getResult();
        if (m != null)
        {
            m.assign(contact.isActive() ? Boolean.TRUE : Boolean.FALSE, exprContextWEO);
        }

        m = (Modifiable) attributeVars[ABORTING_ATT].getResult();
        if (m != null)
        {
            m.assign(contact.isAborting() ? Boolean.TRUE : Boolean.FALSE, exprContextWEO);
        }
        
        m = (Modifiable) attributeVars[SESSION_ATT].getResult();
        if (m != null)
        {
            // Assigns the session that Session.getVirtualSessionForContact returns for this
            // contact.
            Session session = Session.getVirtualSessionForContact(contact);
            m.assign(session, exprContextWEO);
        }

        m = (Modifiable) attributeVars[HANDLED_ATT].getResult();
        if (m != null)
        {
            m.assign(contact.getContext().isHandled() ? Boolean.TRUE : Boolean.FALSE, exprContextWEO);
        }

        m = (Modifiable) attributeVars[IDENTIFIER_ATT].getResult();
        if (m != null)
        {
            m.assign(contact.getId(), exprContextWEO);
        }

        m = (Modifiable) attributeVars[IMPLEMENTATION_ID_ATT].getResult();
        if (m != null)
        {
            Object contImpl = contact.getImplId();
            // A missing implementation id becomes the empty string, so a String target never
            // receives null.
            String implStr = contImpl == null ? "" : contImpl.toString();
            m.assign(implStr, exprContextWEO);
        }

        m = (Modifiable) attributeVars[SEQUENCE_NUM_ATT].getResult();
        if (m != null)
        {
            m.assign(contact.getSeqNum(), exprContextWEO);
        }
        
        m = (Modifiable) attributeVars[CREATION_TIME_ATT].getResult();
        if (m != null)
        {
            // The value from contact.getTime() is passed to the java.sql.Time constructor; Time
            // extends Date, so it satisfies either type the validator accepts.
            m.assign(new java.sql.Time(contact.getTime()), exprContextWEO);
        }
        
        m = (Modifiable) attributeVars[INBOUND_ATT].getResult();
        if (m != null)
        {
            m.assign(contact.isInbound() ? Boolean.TRUE : Boolean.FALSE, exprContextWEO);
        }

        if (mcLog.isEnabled(DEBUG))
        {
            mcLog.debug("Task:" + task.getID() + " Executing GetContactInfoStep ends.");
        }

        // Index of the only output point.
        return 0;
    }

    /**
     * Resolves run-time state before execute: the logger, the index of the contact variable, and
     * each slot prepared against its validator.
     */
    public void preprocess() throws WFPreprocessException
    {
        mcLog = Log.getLog("STEPS_CONTACT");

        // Make sure that the context variable we're assigning to actually exists
        // Get the context from the container (the workflow).
        WFContextDefinition context = getContainer().getContextDefinition();
        ExpressionContext exprContextWEO = new WFExpressionContext(context, null);

        // A named contact variable must exist in the context; preprocessPublic returning -1 aborts
        // preprocessing.
        if (! contactVarName.equals("--Triggering Contact--"))
        {
            contactVarIndex = preprocessPublic(contactVarName);
            if (contactVarIndex == -1)
            {
                throw new WFPreprocessException("no contact variable provided");
            }
        }
        else
        {
            // Resets any index left from an earlier run so that execute takes the trigger path.
            contactVarIndex = -1;
        }

        try
        {
            // Stops at the first slot that fails and wraps its exception, so the slots after it
            // are not prepared.
            for (int i = 0; i < attributeVars.length; i++)
            {
                this.attributeVars[i].preprocess(exprContextWEO, getAttVarValidator()[i]);
            }
        }
        catch (Exception e)
        {
            // Wrap any exception in a WFPreprocessException
            throw new WFPreprocessException(e.getMessage(), e);
        }
    }

    /**
     * Reports problems to the compilation report instead of throwing, and checks every slot so
     * that all errors show up in one pass.
     */
    public void compile(CompilationReport report)
    {
        // Make sure that the context variables we're assigning to actually exists
        // Get the context from the container (the workflow).
        WFContextDefinition context = getContainer().getContextDefinition();
        ExpressionContext exprContextWEO = new WFExpressionContext(context, null);

        // The sentinel is never a context variable, so it is excluded from the existence check.
        if (! contactVarName.equals("--Triggering Contact--") && ! context.contains(contactVarName))
        {
            report.addCompileError("Get Contact Info: Variable '" + contactVarName + "' is not defined",
                                   1);
        }

        for (int i = 0; i < attributeVars.length; i++)
        {
            try
            {
                this.attributeVars[i].parse(exprContextWEO, getAttVarValidator()[i]);
            }
            catch (ExpressionException e)
            {
                // Example message for slot 7: "Get Contact Info: Invalid identifier variable: "
                // followed by the slot's text.
                report.addCompileError("Get Contact Info: Invalid " + ATT_NAMES[i].toLowerCase() +
                                       " variable: " + this.attributeVars[i],
                                       e, 1);
            }
        }
    }
    /**
     * Retrieves the variable name for contact object that this step
     * operates upon.
     *
     * @return Variable name.
     */
    public String getContactVarName()
    {
        return contactVarName;
    }

    /**
     * Sets the variable name for contact object that this step
     * operates upon.
     *
     * @param varName Variable name.
     */
    public void setContactVarName(String varName)
    {
        contactVarName = varName;
    }

    /**
     * Returns the step's own array, so changes made through it affect the step directly.
     */
    public TextExpression[] getAttributeVars()
    {
        return attributeVars;
    }

    /**
     * Package-private; the customizer uses it to store the expressions the user edited.
     */
    void setAttributeVars(TextExpression[] atts)
    {
        attributeVars = atts;
    }

    /**
     * Sets the variable names for object attributes
     *
     * @param typeVarName
     * @param localeVarName
     * @param asrSupportedVarName
     * @param isActiveVarName
     * @param isAbortingVarName
     * @param sessionVarName
     * @param handledVarName
     * @param idVarName
     * @param implementationIdVarName
     * @param seqNumVarName
     */
    public void setAttributeVarNames(
        String typeVarName, String localeVarName, String asrSupportedVarName,
        String isActiveVarName, String isAbortingVarName, String sessionVarName, String handledVarName,
        String idVarName, String implementationIdVarName, String seqNumVarName)
    {
        // Null names become empty strings before the expressions are built.
        typeVarName = typeVarName == null ? "" : typeVarName;
        localeVarName = localeVarName == null ? "" : localeVarName;
        asrSupportedVarName = asrSupportedVarName == null ? "" : asrSupportedVarName;
        isActiveVarName = isActiveVarName == null ? "" : isActiveVarName;
        isAbortingVarName = isAbortingVarName == null ? "" : isAbortingVarName;
        sessionVarName = sessionVarName == null ? "" : sessionVarName;
        handledVarName = handledVarName == null ? "" : handledVarName;
        idVarName = idVarName == null ? "" : idVarName;
        implementationIdVarName = implementationIdVarName == null ? "" : implementationIdVarName;
        seqNumVarName = seqNumVarName == null ? "" : seqNumVarName;
        
        // Replaces the whole array. Only ten names are accepted, so the creation time and inbound
        // slots always come back empty here, dropping any earlier bindings for those two.
        attributeVars = new TextExpression[] {
                new TextExpression(typeVarName),
                new TextExpression(localeVarName),
                new TextExpression(asrSupportedVarName),
                new TextExpression(isActiveVarName),
                new TextExpression(isAbortingVarName),
                new TextExpression(sessionVarName),
                new TextExpression(handledVarName),
                new TextExpression(idVarName),
                new TextExpression(implementationIdVarName),
                new TextExpression(seqNumVarName),
                new TextExpression(""),
                new TextExpression(""),
        };
    }

    /**
     * Each single-slot setter maps null to an empty string, makes sure the array exists, and then
     * changes only the text of its own slot.
     */
    public void setTypeVarName(String varName)
    {
        varName = varName == null ? "" : varName;
        initAttributeVars();
        attributeVars[TYPE_ATT].setText(varName);
    }

    public void setLocaleVarName(String varName)
    {
        varName = varName == null ? "" : varName;
        initAttributeVars();
        attributeVars[LANGUAGE_ATT].setText(varName);
    }

    public void setASRSupportedVarName(String varName)
    {
        varName = varName == null ? "" : varName;
        initAttributeVars();
        attributeVars[ASR_SUPPORTED_ATT].setText(varName);
    }

    public void setIsActiveVarName(String varName)
    {
        varName = varName == null ? "" : varName;
        initAttributeVars();
        attributeVars[ACTIVE_ATT].setText(varName);
    }

    public void setIsAbortingVarName(String varName)
    {
        varName = varName == null ? "" : varName;
        initAttributeVars();
        attributeVars[ABORTING_ATT].setText(varName);
    }

    public void setSessionVarName(String varName)
    {
        varName = varName == null ? "" : varName;
        initAttributeVars();
        attributeVars[SESSION_ATT].setText(varName);
    }

    public void setHandledVarName(String varName)
    {
        varName = varName == null ? "" : varName;
        initAttributeVars();
        attributeVars[HANDLED_ATT].setText(varName);
    }

    public void setIdVarName(String varName)
    {
        varName = varName == null ? "" : varName;
        initAttributeVars();
        attributeVars[IDENTIFIER_ATT].setText(varName);
    }

    public void setImplementationIdVarName(String varName)
    {
        varName = varName == null ? "" : varName;
        initAttributeVars();
        attributeVars[IMPLEMENTATION_ID_ATT].setText(varName);
    }

    public void setSeqNumVarName(String varName)
    {
        varName = varName == null ? "" : varName;
        initAttributeVars();
        attributeVars[SEQUENCE_NUM_ATT].setText(varName);
    }
    
    /**
     * Overridden method to read from object serialization stream
     * @param in stream to read object
     */
    private void readObject(ObjectInputStream in) throws java.io.IOException, ClassNotFoundException
    {
        // The leading int decides the layout: version 5 reads the current form, and any other
        // value goes to the legacy readers.
        int objectVersion = in.readInt();

        if (objectVersion == getVersionID())
        {
            readObjectCurrentVersion(in);
        }
        else
        {
            readObjectIncompatibleVersion(objectVersion, in);
        }
    }

    private void writeObject(ObjectOutputStream out) throws java.io.IOException
    {
        // The version must be written before the fields, because readObject reads it first.
        out.writeInt(getVersionID());
        writeObjectCurrentVersion(out);
    }

    private void writeObjectCurrentVersion(ObjectOutputStream stream) throws IOException
    {
        // Current layout is the contact variable name followed by the whole TextExpression array.
        stream.writeObject(this.contactVarName);
        stream.writeObject(this.attributeVars);
    }

    private void readObjectCurrentVersion(ObjectInputStream stream)
        throws IOException, ClassNotFoundException
    {
        this.contactVarName = (String) stream.readObject();
        this.attributeVars = (TextExpression[]) stream.readObject();
    }

    /**
     * Version 1 layout is the contact name plus five attribute names (type, locale, ASR, active,
     * aborting); every later slot is left empty.
     */
    private void readObjectVersionOne(ObjectInputStream stream)
        throws IOException, ClassNotFoundException
    {
        this.contactVarName = (String) stream.readObject();
        String typeVarName = (String) stream.readObject();
        String localeVarName = (String) stream.readObject();
        String asrSupportedVarName = (String) stream.readObject();
        String isActiveVarName = (String) stream.readObject();
        String isAbortingVarName = (String) stream.readObject();

        this.setAttributeVarNames(
                typeVarName,
                localeVarName,
                asrSupportedVarName,
                isActiveVarName,
                isAbortingVarName,
                "", "", "", "", "");
    }

    /**
     * Version 2 adds the session and handled names after the version 1 fields.
     */
    private void readObjectVersionTwo(ObjectInputStream stream)
        throws IOException, ClassNotFoundException
    {

        this.contactVarName = (String) stream.readObject();
        String typeVarName = (String) stream.readObject();
        String localeVarName = (String) stream.readObject();
        String asrSupportedVarName = (String) stream.readObject();
        String isActiveVarName = (String) stream.readObject();
        String isAbortingVarName = (String) stream.readObject();
        String sessionVarName = (String) stream.readObject();
        String handledVarName = (String) stream.readObject();

        this.setAttributeVarNames(
                typeVarName,
                localeVarName,
                asrSupportedVarName,
                isActiveVarName,
                isAbortingVarName,
                sessionVarName,
                handledVarName,
                "", "", "");
    }


    /**
     * Version 3 adds the identifier and implementation id names after the version 2 fields.
     */
    private void readObjectVersionThree(ObjectInputStream stream)
        throws IOException, ClassNotFoundException
    {

        this.contactVarName = (String) stream.readObject();
        String typeVarName = (String) stream.readObject();
        String localeVarName = (String) stream.readObject();
        String asrSupportedVarName = (String) stream.readObject();
        String isActiveVarName = (String) stream.readObject();
        String isAbortingVarName = (String) stream.readObject();
        String sessionVarName = (String) stream.readObject();
        String handledVarName = (String) stream.readObject();
        String idVarName = (String) stream.readObject();
        String implementationIdVarName = (String) stream.readObject();

        this.setAttributeVarNames(
                typeVarName,
                localeVarName,
                asrSupportedVarName,
                isActiveVarName,
                isAbortingVarName,
                sessionVarName,
                handledVarName,
                idVarName,
                implementationIdVarName,
                "");
    }

    /**
     * Version 4 adds the sequence number name; creation time and inbound stay empty because
     * setAttributeVarNames cannot set them.
     */
    private void readObjectVersionFour(ObjectInputStream stream)
            throws IOException, ClassNotFoundException
    {

        this.contactVarName = (String) stream.readObject();
        String typeVarName = (String) stream.readObject();
        String localeVarName = (String) stream.readObject();
        String asrSupportedVarName = (String) stream.readObject();
        String isActiveVarName = (String) stream.readObject();
        String isAbortingVarName = (String) stream.readObject();
        String sessionVarName = (String) stream.readObject();
        String handledVarName = (String) stream.readObject();
        String idVarName = (String) stream.readObject();
        String implementationIdVarName = (String) stream.readObject();
        String seqNumVarName = (String) stream.readObject();

        this.setAttributeVarNames(
                typeVarName,
                localeVarName,
                asrSupportedVarName,
                isActiveVarName,
                isAbortingVarName,
                sessionVarName,
                handledVarName,
                idVarName,
                implementationIdVarName,
                seqNumVarName);
    }

    private void readObjectIncompatibleVersion (int versionID, ObjectInputStream stream)
        throws IOException, ClassNotFoundException
    {
        // Stream versions 1 to 4 go to their readers; any other value, including one newer than
        // CURRENT_VERSION, fails with an IOException.
        switch (versionID)
        {
            case 1: // don't have session and handled
                readObjectVersionOne (stream);
                break;

            case 2: // don't have id and implementationID
                readObjectVersionTwo (stream);
                break;

            case 3: // don't have sequence number
                readObjectVersionThree (stream);
                break;

            case 4: // don't have creation time and the inbound flag
                readObjectVersionFour (stream);
                break;
                
            default:
                // unknown version: the stream cannot be read
                throw new IOException("GetContactInfoStep: unsupported version " + versionID);
        }
    }

    private int getVersionID()
    {
        return CURRENT_VERSION;
    }

    @Override
    public String getDescription()
    {
        // A real contact variable is any non-null name other than the sentinel.
        boolean found = this.contactVarName != null && ! this.contactVarName.equals("--Triggering Contact--");
        int numset = 0;
        int iset = -1;
        // Counts the non-empty slots and remembers the last one found.
        for (int i = 0; i < this.attributeVars.length; i++)
        {
            if (! this.attributeVars[i].isEmpty())
            {
                numset++;
                iset = i;
            }
        }
        // With the triggering contact and no bound attributes, the inherited description is used.
        if (! found && numset == 0)
        {
            return super.getDescription();
        }
        else if (numset == 1)
        {
            // With exactly one bound slot, for example "id" at IDENTIFIER_ATT and contact "c",
            // this yields "id = Get Contact Info (c, Identifier)". The slot text comes from the
            // expression's string form.
            return this.attributeVars[iset] + " = " + STEP_NAME + " (" + contactVarName + ", " + ATT_NAMES[iset] + ")";
        }
        else
        {
            // Two or more bound slots, or a named contact with none bound, give for example "Get
            // Contact Info (c)".
            return STEP_NAME + " (" + contactVarName + ")";
        }
    }

}
