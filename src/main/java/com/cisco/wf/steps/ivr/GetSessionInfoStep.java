/*
 * Maps attributes of a call contact into workflow variables as one step in a workflow. Each of the
 * six slots in attributeVars holds a text expression that names a target variable. compile parses
 * those expressions against the workflow's context definition, preprocess resolves them, finds the
 * contact variable's index and creates the logger, and execute then reads the contact and assigns
 * each mapped attribute. The contact comes from a named context variable, or from the task's
 * application trigger when contactVarName holds the "--Triggering Contact--" sentinel.
 * Serialization writes a version number first, so streams from versions one to six can still be
 * read into the current six-slot layout.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.app.ApplicationTrigger;
import com.cisco.app.WFAppTask;
import com.cisco.call.CallContact;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.Modifiable;
import com.cisco.expression.ModifiableExpressionValidator;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class GetSessionInfoStep extends CoreIVRStep implements Mnemonics, Constants, LogLevels {
    /**
     * Display name that starts the text built by getDescription.
     */
    static final String STEP_NAME = "Get Call Contact Info";

    private static final long serialVersionUID = -6900600706675005049L;

    /*
     * Attributes
     */
    static final int CALLING_NUM_ATT = 0;

    static final int CALLED_NUM_ATT = 1;

    static final int ARRIVAL_TYPE_ATT = 2;

    static final int LAST_REDIRECTED_NUM_ATT = 3;

    static final int ORIGINAL_CALLED_NUM_ATT = 4;

    static final int DIALED_NUM_ATT = 5;

    /**
     * Display labels indexed by the *_ATT constants, so ATT_NAMES[i] names slot i of
     * attributeVars. Compile error messages, getDescription and the customizer's panels all look
     * up labels this way.
     */
    static final String[] ATT_NAMES = {
            "Calling Number",
            "Called Number",
            "Arrival Type",
            "Last Redirected Number",
            "Original Called Number",
            "Dialed Number"
    };

    /**
     * Built on the first call to getAttVarValidators and then shared by every instance and by the
     * customizer. Each entry is the same validator object, which restricts an expression to a
     * modifiable String target.
     */
    private static ExpressionValidator[] attVarValidators = null;
    /**
     * Transient and assigned only in preprocess, so execute needs preprocess to have run on this
     * instance, including after deserialization.
     */
    private transient Log mcLog;

    /**
     * Indexed by slot number in parallel with attributeVars, so compile, preprocess and the
     * customizer all validate slot i with entry i.
     */
    static ExpressionValidator[] getAttVarValidators() {
        if (attVarValidators == null) {
            ExpressionValidator ev = new ModifiableExpressionValidator(
                                            String.class);
            attVarValidators = new ExpressionValidator[] {ev, ev, ev,
                    ev, ev, ev, ev};
        }
        return attVarValidators;
    }

    /**
     * Sentinel value meaning "use the contact from the task's trigger"; any other value is taken
     * as the name of a context variable that holds the contact.
     */
    private String contactVarName = "--Triggering Contact--";
    /**
     * Context index of the contact variable, or -1 when the trigger contact is used.
     * Deserialization does not restore it, so preprocess must set it before execute reads it.
     */
    private transient int contactVarIndex = -1;

    /**
     * One expression per attribute slot, indexed by the *_ATT constants; an empty expression
     * leaves that attribute unmapped.
     */
    private TextExpression[] attributeVars = null;

    /**
     * Written at the head of every serialized form; readObject sends any other stored value to
     * readObjectIncompatibleVersion.
     */
    private static final int CURRENT_VERSION = 7;

    /**
     * A new step starts with six empty mappings and a single output point.
     */
    public GetSessionInfoStep() {
        initAttributesArray();
        setNumberOfOutputPoints(1);
    }

    /**
     * Creates the six empty slots only if no array exists, so the legacy setters can call it
     * without wiping slots set earlier. During deserialization the field initializer does not run,
     * so attributeVars stays null until this method creates it.
     */
    private void initAttributesArray() {
        if (attributeVars == null) {
            attributeVars = new TextExpression[] {new TextExpression(""),
                    new TextExpression(""), new TextExpression(""),
                    new TextExpression(""), new TextExpression(""),
                    new TextExpression("")};
        }
    }

    /**
     * Resolves the contact first and then assigns each mapped attribute. Any failure to obtain a
     * usable contact throws WFExecutionException before any variable is assigned.
     */
    public int execute(WFWorkflowTask task) throws WFExecutionException {
        if (mcLog.isEnabled(DEBUG)) {
            mcLog.debug("Task:" + task.getID()
                    + " Executing GetCallContactInfoStep (HandledSessionStep)");
        }
        WFContext context = task.getContext();

        CallContact callContact = null;

        // The named variable is read only when preprocess found an index and the name is not the
        // sentinel; in every other case the contact comes from the trigger.
        if (contactVarIndex != -1
                && !contactVarName.equals("--Triggering Contact--")) {
            // A null value stops the step with an execution error here rather than failing later
            // when attributes are read.
            Object obj = context.getValue(contactVarIndex);
            if (obj == null) {
                if (mcLog.isEnabled(DEBUG)) {
                    mcLog.debug("Task:"
                            + task.getID()
                            + " GetCallContactInfoStep (HandledSessionStep): call object, "
                            + contactVarName + ", is NULL.");
                }
                throw new WFExecutionException("Task:"
                        + task.getID()
                        + " GetCallContactInfoStep (HandledSessionStep): call object, "
                        + contactVarName + ", is NULL.");
            }
            if (!(obj instanceof CallContact)) {
                if (mcLog.isEnabled(DEBUG)) {
                    mcLog.debug("Task:" + task.getID()
                            + " GetCallContactInfoStep (HandledSessionStep) "
                            + contactVarName
                            + ", is not an instance of Call Contact.");
                }
                throw new WFExecutionException("Task: " + task.getID()
                        + " GetCallContactInfoStep: " + contactVarName
                        + ", is not an instance of Call Contact.");
            }
            callContact = (CallContact) obj;
        }
        else {
            // Only application tasks carry a trigger, so any other task type is rejected with its
            // class name in the message.
            if (!(task instanceof WFAppTask)) {
                final java.lang.String eMsg =
                        "Task:"
                                + task.getID()
                                + " GetCallContactInfoStep (HandledSessionStep) Wrong task type"
                                + task.getClass().getName();
                if (mcLog.isEnabled(DEBUG)) {
                    mcLog.debug(eMsg);
                }
                throw new WFExecutionException(eMsg);
            }
            ApplicationTrigger trigger =
                    ( (WFAppTask) task).getTrigger();
            // Only a contact trigger carries a contact; any other trigger kind is rejected with
            // its class name in the message.
            if (!(trigger instanceof ContactApplicationTrigger)) {
                final java.lang.String eMsg =
                        "Task:"
                                + task.getID()
                                + " GetCallContactInfoStep (HandledSessionStep) Wrong trigger type"
                                + trigger.getClass().getName();
                if (mcLog.isEnabled(DEBUG)) {
                    mcLog.debug(eMsg);
                }
                throw new WFExecutionException(eMsg);
            }
            callContact =
                    (CallContact) ( (ContactApplicationTrigger) trigger)
                            .getContact();
        }
        // Assignments are evaluated against the live task context, whereas compile and preprocess
        // build the same kind of expression context over the static context definition.
        ExpressionContext exprContextWEO = new WFExpressionContext(context,
                null);
        Modifiable m;
        // Calling Party
        m = (Modifiable) attributeVars[CALLING_NUM_ATT].getResult();
        // A slot whose expression gives no Modifiable result is skipped, so its contact getter is
        // never called and the variable keeps its value. The five blocks below repeat this
        // pattern, one per slot.
        if (m != null) {
            String callingPartyID = callContact.getCallingNumber();
            m.assign(callingPartyID, exprContextWEO);
            if (mcLog.isEnabled(DEBUG)) {
                mcLog.debug("Task:"
                        + task.getID()
                        + " GetCallContactInfoStep (HandledSessionStep) callingPartyID = "
                        + callingPartyID);
            }
        }
        // Called Party
        m = (Modifiable) attributeVars[CALLED_NUM_ATT].getResult();
        if (m != null) {
            String calledPartyID = callContact.getCalledNumber();
            m.assign(calledPartyID, exprContextWEO);
            if (mcLog.isEnabled(DEBUG)) {
                mcLog.debug("Task:"
                        + task.getID()
                        + " GetCallContactInfoStep (HandledSessionStep) calledPartyID = "
                        + calledPartyID);
            }
        }
        // Arrival Type
        m = (Modifiable) attributeVars[ARRIVAL_TYPE_ATT].getResult();
        if (m != null) {
            String arrivalType = callContact.getArrivalTypeString();
            m.assign(arrivalType, exprContextWEO);
            if (mcLog.isEnabled(DEBUG)) {
                mcLog.debug("Task:"
                        + task.getID()
                        + " GetCallContactInfoStep (HandledSessionStep) arrivalType = "
                        + arrivalType);
            }
        }
        // Transient Number
        m = (Modifiable) attributeVars[LAST_REDIRECTED_NUM_ATT].getResult();
        if (m != null) {
            String transientNumber = callContact.getLastRedirectedNumber();
            m.assign(transientNumber, exprContextWEO);
            if (mcLog.isEnabled(DEBUG)) {
                mcLog.debug("Task:"
                        + task.getID()
                        + " GetCallContactInfoStep (HandledSessionStep) transientNumber = "
                        + transientNumber);
            }
        }
        // Orig Number
        m = (Modifiable) attributeVars[ORIGINAL_CALLED_NUM_ATT].getResult();
        if (m != null) {
            String origCalledPartyID = callContact.getOriginalCalledNumber();
            m.assign(origCalledPartyID, exprContextWEO);
            if (mcLog.isEnabled(DEBUG)) {
                mcLog.debug("Task:"
                        + task.getID()
                        + " GetCallContactInfoStep (HandledSessionStep) origCalledPartyID = "
                        + origCalledPartyID);
            }
        }
        // Dialed Number
        m = (Modifiable) attributeVars[DIALED_NUM_ATT].getResult();
        if (m != null) {
            String dialedPartyID = callContact.getDialedNumber();
            m.assign(dialedPartyID, exprContextWEO);
            if (mcLog.isEnabled(DEBUG)) {
                mcLog.debug("Task:"
                        + task.getID()
                        + " GetCallContactInfoStep (HandledSessionStep) dialedPartyID = "
                        + dialedPartyID);
            }
        }

        if (mcLog.isEnabled(DEBUG)) {
            mcLog.debug("Task:" + task.getID()
                    + " Executing GetCallContactInfoStep (HandledSessionStep) Ends");
        }
        // Every path that reaches this point returns 0; errors leave by exception.
        return 0;
    }

    /**
     * Reports problems instead of throwing. An undefined contact variable and each slot whose
     * expression fails to parse add one compile error apiece, so a single compile shows every bad
     * slot.
     */
    public void compile(CompilationReport report) {
        WFContextDefinition context =
                getContainer().getContextDefinition();
        ExpressionContext exprContextWEO = new WFExpressionContext(context,
                null);

        if (!contactVarName.equals("--Triggering Contact--")) {
            if (!context.contains(contactVarName)) {
                report.addCompileError("Get Call Contact Info" + ": "
                        + "Variable '" + contactVarName
                        + "' is not defined", 1);
            }
        }

        // Slot i is parsed with validator i. For example, a failing slot 0 is reported as "Get
        // Call Contact Info: Invalid calling number variable: <expression>", with the label
        // lowercased from ATT_NAMES.
        for (int i = 0; i < attributeVars.length; i++) {
            try {
                attributeVars[i]
                        .parse(exprContextWEO, getAttVarValidators()[i]);
            }
            catch (ExpressionException e) {
                report.addCompileError("Get Call Contact Info" + ": "
                        + "Invalid " + ATT_NAMES[i].toLowerCase()
                        + " variable: " + attributeVars[i], e, 1);
            }
        }
    }

    /**
     * Must run before execute: it creates the logger, resolves the contact variable's index and
     * preprocesses each slot expression. Unlike compile, the first slot that fails stops the rest,
     * and any exception is rethrown as WFPreprocessException with the original as its cause.
     */
    public void preprocess() throws WFPreprocessException {
        mcLog = Log.getLog("STEP_CALL_CONTROL");

        if (!contactVarName.equals("--Triggering Contact--")) {
            // The name is resolved through the inherited preprocessPublic. The sentinel skips this
            // lookup and forces -1, so execute takes the trigger path.
            contactVarIndex = preprocessPublic(contactVarName);
        }
        else {
            contactVarIndex = -1;
        }

        WFContextDefinition myContext =
                getContainer().getContextDefinition();
        ExpressionContext exprContextWEO = new WFExpressionContext(myContext,
                null);
        try {
            for (int i = 0; i < attributeVars.length; i++) {
                attributeVars[i].preprocess(exprContextWEO,
                        getAttVarValidators()[i]);
            }
        }
        catch (Exception e) {
            throw new WFPreprocessException(e.getMessage(), e);
        }
    }

    public String getContactVarName() {
        return contactVarName;
    }

    public void setContactVarName(String varName) {
        contactVarName = varName;
    }

    public TextExpression[] getAttributeVars() {
        return attributeVars;
    }

    /**
     * Stores the array reference as given, without copying it; execute, compile and preprocess
     * then index it by the *_ATT constants.
     */
    public void setAttributeVars(TextExpression[] atts) {
        attributeVars = atts;
    }

    /*
     * For backwards compatibility
     */
    public void setCallingPartyVarName(String varName) {
        // Legacy setter called by the old stream readers. It makes sure the array exists and then
        // replaces one slot, turning a null name into an empty, unmapped expression. The four
        // setters below follow the same pattern for their own slots, and there is no such setter
        // for the dialed number.
        initAttributesArray();
        TextExpression expr;
        if (varName != null) {
            expr = new TextExpression(varName);
        }
        else {
            expr = new TextExpression("");
        }
        attributeVars[CALLING_NUM_ATT] = expr;
    }

    public void setCalledPartyVarName(String varName) {
        initAttributesArray();
        TextExpression expr;
        if (varName != null) {
            expr = new TextExpression(varName);
        }
        else {
            expr = new TextExpression("");
        }
        attributeVars[CALLED_NUM_ATT] = expr;
    }

    public void setArrivalTypeVarName(String varName) {
        initAttributesArray();
        TextExpression expr;
        if (varName != null) {
            expr = new TextExpression(varName);
        }
        else {
            expr = new TextExpression("");
        }
        attributeVars[ARRIVAL_TYPE_ATT] = expr;
    }

    public void setTransientNumberVarName(String varName) {
        initAttributesArray();
        TextExpression expr;
        if (varName != null) {
            expr = new TextExpression(varName);
        }
        else {
            expr = new TextExpression("");
        }
        attributeVars[LAST_REDIRECTED_NUM_ATT] = expr;
    }

    public void setOrigNumberVarName(String varName) {
        initAttributesArray();
        TextExpression expr;
        if (varName != null) {
            expr = new TextExpression(varName);
        }
        else {
            expr = new TextExpression("");
        }
        attributeVars[ORIGINAL_CALLED_NUM_ATT] = expr;
    }

    /**
     * The stream starts with an int version. The current version reads the fields directly, and
     * every other value goes through the per-version readers. defaultReadObject is never called,
     * so for this class only the fields these readers set are restored.
     */
    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        int objectVersion = in.readInt();

        if (objectVersion == getVersionID()) {
            readObjectCurrentVersion(in);
        }
        else {
            readObjectIncompatibleVersion(objectVersion, in);
        }
    }

    /**
     * Writes the version int followed by contactVarName and attributeVars, in exactly the order
     * readObjectCurrentVersion reads them back.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(getVersionID());
        writeObjectCurrentVersion(out);
    }

    private void readObjectCurrentVersion(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        contactVarName = (String) stream.readObject();
        attributeVars =
                (TextExpression[]) stream.readObject();
    }

    /**
     * Version six stored a longer attribute array; the six-slot layout is rebuilt from its
     * elements 0 to 4 and 6, leaving element 5 out.
     */
    private void readObjectVersionSix(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        contactVarName = (String) stream.readObject();
        TextExpression[] vars =
                (TextExpression[]) stream.readObject();
        attributeVars =
                new TextExpression[] {vars[0], vars[1], vars[2], vars[3],
                        vars[4], vars[6]};
    }

    /**
     * Version five's array is copied for its first five attributes, followed by empty expressions
     * as unmapped slots.
     */
    private void readObjectVersionFive(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        contactVarName = (String) stream.readObject();
        TextExpression[] vars =
                (TextExpression[]) stream.readObject();
        attributeVars =
                new TextExpression[] {vars[0], vars[1], vars[2], vars[3],
                        vars[4], new TextExpression(""), new TextExpression("")};
    }

    /**
     * Version four wrote the contact name and then five separate expressions rather than an array,
     * in the order calling, called, arrival type, last redirected and original called.
     */
    private void readObjectVersionFour(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        contactVarName = (String) stream.readObject();
        TextExpression srcNumberVariable =
                (TextExpression) stream.readObject();
        TextExpression destNumberVariable =
                (TextExpression) stream.readObject();
        TextExpression arrivalTypeVariable =
                (TextExpression) stream.readObject();
        TextExpression transientNumberVariable =
                (TextExpression) stream.readObject();
        TextExpression origNumberVariable =
                (TextExpression) stream.readObject();
        attributeVars =
                new TextExpression[] {srcNumberVariable, destNumberVariable,
                        arrivalTypeVariable, transientNumberVariable,
                        origNumberVariable, new TextExpression(""), new TextExpression("")};
    }

    /**
     * Version three wrote plain variable-name strings. Each one goes through its legacy setter,
     * which creates the array and turns null into an empty expression, so the dialed-number slot
     * stays empty.
     */
    void readObjectVersionThree(ObjectInputStream stream) throws IOException,
            ClassNotFoundException {
        contactVarName = (String) stream.readObject();
        setCallingPartyVarName((String) stream.readObject());
        setCalledPartyVarName((String) stream.readObject());
        setArrivalTypeVarName((String) stream.readObject());
        setTransientNumberVarName((String) stream.readObject());
        setOrigNumberVarName((String) stream.readObject());
    }

    /**
     * Versions one and two stored no contact variable, so the step falls back to the trigger
     * contact; the five name strings are read exactly as in version three.
     */
    private void readObjectVersionTwo(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        contactVarName = "--Triggering Contact--";
        setCallingPartyVarName((String) stream.readObject());
        setCalledPartyVarName((String) stream.readObject());
        setArrivalTypeVarName((String) stream.readObject());
        setTransientNumberVarName((String) stream.readObject());
        setOrigNumberVarName((String) stream.readObject());
    }

    /**
     * Same stream layout and handling as version two.
     */
    private void readObjectVersionOne(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        contactVarName = "--Triggering Contact--";
        setCallingPartyVarName((String) stream.readObject());
        setCalledPartyVarName((String) stream.readObject());
        setArrivalTypeVarName((String) stream.readObject());
        setTransientNumberVarName((String) stream.readObject());
        setOrigNumberVarName((String) stream.readObject());
    }

    private void writeObjectCurrentVersion(ObjectOutputStream stream)
            throws IOException {
        stream.writeObject(contactVarName);
        stream.writeObject(attributeVars);
    }

    private void readObjectIncompatibleVersion(int versionID,
            ObjectInputStream stream) throws IOException,
            ClassNotFoundException {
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
        case 5:
            readObjectVersionFive(stream);
            break;
        case 6:
            readObjectVersionSix(stream);
            break;
        // Any version other than one to six reaching this point cannot be read, and the whole
        // deserialization fails.
        default:
            throw new IOException("unsupported version format: " + versionID);
        }
    }

    private int getVersionID() {
        return CURRENT_VERSION;
    }

    /**
     * Builds the label shown for the step. With no contact variable and no slot set, it defers to
     * the superclass. With exactly one slot set it names that slot; for example, only slot 5 set
     * to dn with the trigger contact gives "dn = Get Call Contact Info (--Triggering Contact--,
     * Dialed Number)". Otherwise, for example with two slots set or a contact variable alone, it
     * gives "Get Call Contact Info (<contactVarName>)".
     */
    public String getDescription() {
        boolean found =
                (contactVarName != null)
                        && !(contactVarName.equals("--Triggering Contact--"));
        int numset = 0;
        int iset = -1;
        // Counts the non-empty slots and remembers the last one seen, which is used only when
        // exactly one slot is set.
        for (int i = 0; i < attributeVars.length; ++i) {
            if (!attributeVars[i].isEmpty()) {
                ++numset;
                iset = i;
            }
        }
        if (found || numset > 0) {
            if (numset == 1) {
                return (attributeVars[iset] + " = " + STEP_NAME + " ("
                        + contactVarName + ", " + ATT_NAMES[iset] + ")");
            }
            else {
                return (STEP_NAME + " (" + contactVarName + ")");
            }
        }
        else {
            return super.getDescription();
        }
    }
}
