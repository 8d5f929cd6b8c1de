/*
 * Reads one entry from a set of speech recognition results and copies its number of
 * interpretations, confidence level and utterance text into workflow variables. preprocess must
 * run before execute: it creates the log, resolves the private-context slot declared by
 * getContextDefinitionPrivate into resultNameIndex, and precompiles the index and attribute
 * expressions with the shared validators. execute then fetches the Hashtable in that slot, looks
 * up the Result stored under resultName, picks the unique result at the evaluated index and
 * assigns each value through its attribute expression. compile reports configuration errors, and a
 * versioned custom serialization persists the name and the expressions.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.dialog.RecognitionDialog;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.Modifiable;
import com.cisco.expression.ModifiableExpressionValidator;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.steps.WFContextDefinitionCollection;
import com.cisco.wf.steps.WFNameValuePair;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Step GetRecoResultInfoStep, which allows you to get information from a particular result in
 * a set of speech recognition results. Gets the utterance or confidence level or number of
 * interpretations from recognition result. Requires the Name of the recognition result and resultIndex.
 */

public class GetRecoResultInfoStep extends CoreIVRStep
{
    /**
     * Display name used by the bean info, in log lines, in exception messages and in every compile
     * error text.
     */
    static final String STEP_NAME = "Get Recognition Result Info";
    static final String SUBFACILITYNAME = "TRACE_STEP_MEDIA_CONTROL_SUB_FACILITY_NAME";
    private static final long serialVersionUID = 7395385761740253988L;
    /**
     * Assigned only in preprocess and not serialized, so execute, which logs without a null check,
     * depends on preprocess having run on this same instance.
     */
    private transient Log mcLog;

    /**
     * Variable name which is used to read data from the private context.
     */
    protected String resultName = "";

    /**
     * An index used to specify which result to retrieve from a list of speech
     * recognition results.
     */
    private TextExpression resultIndexExpr = new TextExpression("");

    protected transient Vector contextIndex = null;
    /**
     * Slot of the private context holding the results table; it stays -1 until preprocess resolves
     * it, and being transient it must be resolved again after deserialization.
     */
    private transient int resultNameIndex = -1;

    /**
     * These constants index attributeVars, ATT_NAMES and the validator array alike, so all three
     * arrays must keep this order.
     */
    static final int NUM_INTERP_ATT = 0;
    static final int CONF_LEVEL_ATT = 1;
    static final int UTTERANCE_ATT = 2;
    static final String[] ATT_NAMES =
    {
        "No. of Interpretations", "Confidence Level", "Utterance"
    };
    // should correspond to the above index Order.
    private static ExpressionValidator[] attVarValidators = null;
    /**
     * Built once on first use and shared by preprocess, compile and the customizer's index panel,
     * so all three apply the same Integer rule to the result index.
     */
    private static ExpressionValidator integerValidator = null;

    static ExpressionValidator getIntegerValidator()
    {
        if (integerValidator == null)
        {
            integerValidator = new ExpressionValidator(Integer.class, false, false);
        }
        return integerValidator;
    }

    static ExpressionValidator[] getAttVarValidator()
    {
        if (attVarValidators == null)
        {
            // One Integer validator instance serves both numeric slots and a String validator
            // serves the utterance, giving the order number of interpretations, confidence level,
            // utterance that the index constants expect.
            ExpressionValidator intValidator = new ModifiableExpressionValidator(Integer.class);
            ExpressionValidator strValidator = new ModifiableExpressionValidator(String.class);
            attVarValidators = new ExpressionValidator[] {
                intValidator,
                intValidator,
                strValidator,
            };
        }
        return attVarValidators;
    }

    /**
     * Attribute names / variables.
     */
    private TextExpression[] attributeVars = null;

    public GetRecoResultInfoStep()
    {
        // The single exit is the success path; execute returns 0 to take it, and every failure
        // leaves by exception instead.
        setNumberOfOutputPoints(1);
        setOutputLabelAt(0, "Successful");
        initAttributeVars();
    }

    /**
     * Initializes the Attribute Expressions variables
     */
    private void initAttributeVars()
    {
        // The guard keeps variables already set when the single-variable setters call this; a new
        // step gets three empty expressions so preprocess and compile can loop over a full array.
        if (attributeVars == null)
        {
            attributeVars = new TextExpression[]
            {
                new TextExpression(""),
                new TextExpression(""),
                new TextExpression("")
            };
        }
    }

    /**
     * During execution, reads the recognition result from the private context and
     * assigns the selected result's attributes to the configured variables.
     * 
     * @param workflowTask
     *            WFWorkflowTask
     * @return int
     */
    public int execute(WFWorkflowTask workflowTask) throws WFExecutionException
    {
        WFContext context = workflowTask.getContext();
        RecognitionDialog.Result recoResult = null;
        RecognitionDialog.UniqueResult uniqueResult = null;
        WFContext privateContext = null;
        Hashtable querySet = null;

        try
        {
            privateContext = workflowTask.getContextPrivate();
            // The slot holds a Hashtable mapping result names to recognition results; any failure
            // here, including a failed cast, is rethrown as WFExecutionException.
            querySet = (Hashtable) privateContext.getValue(resultNameIndex);
            if (mcLog.isEnabled(LogLevels.DEBUG))
            {
                mcLog.debug("Task:" + workflowTask.getID() + ' ' +
                        STEP_NAME + " execution");
                mcLog.debug("Task:" + workflowTask.getID() + " Value of result name is: " + resultName);
            }
        } catch (Exception exception)
        {
            throw new WFExecutionException(exception.getMessage(), exception);
        }

        // The double negation is true only when resultName is empty, meaning no result was chosen
        // for this step.
        if (!(resultName.compareTo("") != 0))
        {
            mcLog.debug("Task:" + workflowTask.getID() + ' ' +
                    STEP_NAME + ":Missing Result name");
            throw new WFExecutionException("Invalid Runtime Parameters, result name not defined.");
        }

        // (Re)evaluate the expressions that could be different for each run.
        int resultIndex = 0;
        ExpressionContext exprContext = new WFExpressionContext(context);
        try
        {
            // Evaluated on every run because the formula may refer to variables that change
            // between calls; the Integer cast matches the Integer validator applied in preprocess.
            resultIndex = ((Integer) resultIndexExpr.evaluate(exprContext)).intValue();
            mcLog.debug("Value of result index is:" + resultIndex);
        } catch (ExpressionException exception)
        {
            String errMessage = "Task: " + workflowTask.getID() + " GetRecoResultInfoStep: Result index expression evaluation error.";
            if (mcLog.isEnabled(LogLevels.DEBUG))
            {
                mcLog.debug(errMessage, exception);
            }
            throw new WFExecutionException(errMessage, exception);
        }

        // Only -1 is rejected here; any other value, negative ones included, goes to
        // getUniqueResult, which decides whether that entry exists.
        if (-1 == resultIndex)
        {
            String errMessage = "Task: " + workflowTask.getID() + ' ' + STEP_NAME + ": Result Index value is -1, which is not allowed";
            if (mcLog.isEnabled(LogLevels.DEBUG))
            {
                mcLog.debug(errMessage);
            }
            throw new WFExecutionException(errMessage);
        }

        try
        {
            // The table is keyed by the configured result name, and the stored value must be a
            // RecognitionDialog.Result or the step fails.
            if (querySet.containsKey(resultName))
            {
                Object obj = querySet.get(resultName);
                if (obj instanceof RecognitionDialog.Result)
                {
                    recoResult = (RecognitionDialog.Result) obj;
                    mcLog.debug("Obtained the RecognitionDialog.Result object from the private context");
                } else
                {
                    mcLog.debug("Object obtained from the private context for resultName:" + resultName
                            + ",is not of type RecognitionDialog.Result");
                    throw new WFExecutionException(
                            "Object obtained from the private context for resultName:" + resultName
                                    + ",is not of type RecognitionDialog.Result");
                }
            } else
            {
                mcLog.debug("Task:" + workflowTask.getID() + " Missing result for Result name:" + resultName);
                throw new WFExecutionException("No result found for:" + resultName
                        + " in private context");
            }
        } catch (WFExecutionException exception)
        {
            // Exceptions created in this block already carry a specific message, so they pass
            // through unchanged instead of being wrapped a second time.
            mcLog.debug("WFExecutionException getting Result object");
            throw exception;
        } catch (Exception e)
        {
            mcLog.debug("Exception getting Result object");
            throw new WFExecutionException(e.getMessage(), e);
        }

        // Assignments use the same null-argument context form that preprocess and compile used for
        // attributeVars.
        ExpressionContext exprContextWEO = new WFExpressionContext(context, null);
        try
        {
            // All three values are read before any assignment, so a failure while reading them
            // leaves every target variable unchanged.
            uniqueResult = recoResult.getUniqueResult(resultIndex);
            int numInterpretations = uniqueResult.getNumInterpretations();
            mcLog.debug("Num of interpretations=" + numInterpretations);

            String utterance = uniqueResult.getText();
            mcLog.debug("Value of utterance:" + utterance);
            
            int confLevel = uniqueResult.getConfidence();
            mcLog.debug("Value of confidence level:" + confLevel);

            Modifiable m;
            // An attribute whose expression yields no Modifiable is skipped, so each of the three
            // outputs may be left unassigned independently.
            m = (Modifiable) attributeVars[NUM_INTERP_ATT].getResult();
            if (m != null)
            {
                m.assign(numInterpretations, exprContextWEO);
            }
            m = (Modifiable) attributeVars[UTTERANCE_ATT].getResult();
            if (m != null)
            {
                m.assign(utterance, exprContextWEO);
            }
            m = (Modifiable) attributeVars[CONF_LEVEL_ATT].getResult();
            if (m != null)
            {
                m.assign(confLevel, exprContextWEO);
            }
        } catch (Exception exception)
        {
            mcLog.debug("Task:" + workflowTask.getID() + " Exception: ", exception);
            // Exceptions already of the step's own type keep their message; anything else is
            // wrapped with a fixed message about setting the variable.
            if (exception instanceof WFExecutionException)
            {
                throw (WFExecutionException) exception;
            }
            throw new WFExecutionException(
                    "Get Recognition Result Info: unable to set the variable with the value returned from the result.",
                    exception);
        }
        return 0;
    }

    /**
     * Sets the result name
     * 
     * @param value
     *            String
     */
    void setResultName(String value)
    {
        // Package-private; the customizer calls it from canClose after the user picks a name.
        resultName = value;
    }

    /**
     * Returns the result name
     * 
     * @return String
     */
    public String getResultName()
    {
        return resultName;
    }

    /**
     * Sets the resultIndexExpr
     * 
     * @param resultIndexExpr
     *            TextExpression
     */
    public void setResultIndexExpr(TextExpression resultIndexExpr)
    {
        this.resultIndexExpr = resultIndexExpr;
    }

    /**
     * Sets the resultIndexFormula
     * 
     * @param resultIndexFormula
     *            String
     */
    public void setResultIndexFormula(String resultIndexFormula)
    {
        // A null formula becomes an empty expression, so later preprocess and compile calls never
        // meet a null resultIndexExpr.
        if (resultIndexFormula != null)
        {
            resultIndexExpr = new TextExpression(resultIndexFormula);
        } else
        {
            resultIndexExpr = new TextExpression("");
        }
    }

    /**
     * Returns the resultIndexExpr
     * 
     * @return TextExpression
     */
    public TextExpression getResultIndexExpr()
    {
        return resultIndexExpr;
    }

    /**
     * @return TextExpression[]
     */
    public TextExpression[] getAttributeVars()
    {
        // Returns the array itself, so changing its elements changes this step's configuration.
        return attributeVars;
    }

    /**
     * Sets the attributevariable
     * 
     * @param att
     *            TextExpression[]
     */
    void setAttributeVars(TextExpression[] att)
    {
        attributeVars = att;
    }

    /**
     * Sets the attributevariable names
     * 
     * @param numInterpVarName
     *            String
     * @param confLevelVarName
     *            String
     * @param utteranceVarName
     *            String
     */
    public void setAttributeVarNames(String numInterpVarName, String confLevelVarName, String utteranceVarName)
    {
        // Nulls become empty text, and the parameter order maps to indexes 0, 1 and 2 of the array
        // that is replaced here.
        if (numInterpVarName == null)
        {
            numInterpVarName = "";
        }
        if (confLevelVarName == null)
        {
            confLevelVarName = "";
        }
        if (utteranceVarName == null)
        {
            utteranceVarName = "";
        }
        attributeVars = new TextExpression[]
        {
            new TextExpression(numInterpVarName),
            new TextExpression(confLevelVarName),
            new TextExpression(utteranceVarName)
        };
    }

    /**
     * Sets the Utterance attributevariable
     * 
     * @param var
     *            String
     */
    public void setUtteranceVar(String var)
    {
        if (var == null)
        {
            var = "";
        }
        // initAttributeVars makes sure the array exists, then only the utterance slot's text is
        // changed, leaving the other two variables as they were.
        initAttributeVars();
        attributeVars[UTTERANCE_ATT].setText(var);
    }

    /**
     * Sets the Confidence Level attributevariable.
     * 
     * @param var
     *            String
     */
    public void setConfidenceLevelVar(String var)
    {
        if (var == null)
        {
            var = "";
        }
        initAttributeVars();
        attributeVars[CONF_LEVEL_ATT].setText(var);
    }

    /**
     * Sets the NumberOfInterpretations attribute variable
     * 
     * @param var
     *            String
     */
    public void setNumInterpVar(String var)
    {
        if (var == null)
        {
            var = "";
        }
        initAttributeVars();
        attributeVars[NUM_INTERP_ATT].setText(var);
    }

    /**
     * During preprocess precompiles the expression
     */
    public void preprocess() throws WFPreprocessException
    {
        // Log and slot index are set first because execute uses both and neither survives
        // serialization.
        mcLog = Log.getLog("STEP_MEDIA_CONTROL");
        WFContextDefinition context = getContainer().getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(context);
        ExpressionContext exprContextWEO = new WFExpressionContext(context, null);
        // The key must match the one declared in getContextDefinitionPrivate, or execute would
        // read a different slot.
        resultNameIndex = preprocessPrivate("C6E09414-FE87-11d2-A3CA-00108300BD05_GenericRecoResult");
        try
        {
            resultIndexExpr.preprocess(exprContext, getIntegerValidator());

            // Index i pairs each attribute expression with the validator at the same position.
            for (int i = 0; i < attributeVars.length; i++)
            {
                attributeVars[i].preprocess(exprContextWEO, getAttVarValidator()[i]);
            }
        } catch (Exception e)
        {
            // Any parse or validation failure is rethrown with the step name prefixed.
            throw new WFPreprocessException(STEP_NAME + ": " + e.getMessage(), e);
        }
    }

    /**
     * @return String
     */
    public String getDescription()
    {
        return STEP_NAME + ": (resultName: " + resultName + ", resultIndex:" + resultIndexExpr + ')';
    }

    /**
     * Gets the PrivateContext Definition
     * 
     * @return WFContextDefinition
     */
    public WFContextDefinition getContextDefinitionPrivate()
    {
        // Declares one private entry of type Hashtable under the key that preprocess resolves;
        // execute later casts this entry's value to Hashtable.
        WFNameValuePair pair = new WFNameValuePair("C6E09414-FE87-11d2-A3CA-00108300BD05_GenericRecoResult",
                java.util.Hashtable.class.getName(), null);

        Vector v = new Vector(1);
        v.addElement(pair);
        return new WFContextDefinitionCollection(v);
    }

    /**
     * Compiles the expressions and return compilation error if any.
     * 
     * @param report
     *            CompilationReport
     */
    public void compile(CompilationReport report)
    {
        WFContextDefinition context = getContainer().getContextDefinition();
        WFContextDefinition privateContext = getPrivateContext();
        // An empty name and a name missing from the private context definition are reported as
        // separate errors.
        if (resultName.equals(""))
        {
            report.addCompileError(STEP_NAME + ": has no result name specified", 1);

        } else if (!privateContext.contains(resultName))
        {
            report.addCompileError(STEP_NAME + ":Variable '" + resultName + "' not defined",
                    1);
        }

        ExpressionContext exprContext = new WFExpressionContext(context);
        try
        {
            // Each expression is parsed in its own try block, so a single compile pass reports
            // every invalid expression rather than only the first.
            resultIndexExpr.parse(exprContext, getIntegerValidator());
        } catch (ExpressionException e)
        {
            report.addCompileError(STEP_NAME + ": Invalid result index: " + resultIndexExpr, e,
                    1);
        }
        ExpressionContext exprContextWEO = new WFExpressionContext(context, null);
        for (int i = 0; i < attributeVars.length; i++)
        {
            try
            {
                attributeVars[i].parse(exprContextWEO, getAttVarValidator()[i]);
            } catch (ExpressionException e)
            {
                // The lower-cased ATT_NAMES entry names the failing slot, for example i = 1 yields
                // "Invalid confidence level variable: ".
                report.addCompileError(STEP_NAME + ": Invalid "
                        + ATT_NAMES[i].toLowerCase() + " variable: " + attributeVars[i], e,
                        1);
            }
        }
    }

    /*
     * Version tracking for persisted fields.
     */
    private static final int CURRENT_VERSION = 2;

    /*
     * (non-Javadoc)
     * 
     * @see java.io.Serializable#readObject(java.io.ObjectInputStream)
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // The stream begins with the version int written by writeObject; version 2 uses the
        // current reader, version 1 the legacy reader, and any other value fails with IOException.
        int objectVersion = in.readInt();

        if (objectVersion == getVersionID())
        {
            readObjectCurrentVersion(in);
        } else
        {
            readObjectIncompatibleVersion(objectVersion, in);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.Serializable#writeObject(java.io.ObjectOutputStream)
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.writeInt(getVersionID());
        writeObjectCurrentVersion(out);
    }

    /**
     * @param in
     *            ObjectInputStream
     */
    private void readObjectCurrentVersion(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // Read order must match writeObjectCurrentVersion: name, index expression, attribute
        // array.
        resultName = (String) in.readObject();
        resultIndexExpr = (TextExpression) in.readObject();
        attributeVars = (TextExpression[]) in.readObject();
    }

    /**
     * @param in
     *            ObjectInputStream
     */
    private void readObjectVersionOne(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // Version 1 stored five strings: name, index formula, then the utterance, confidence level
        // and number-of-interpretations variable names; setAttributeVarNames takes the last three
        // in reverse, so each lands at its index constant.
        resultName = (String) in.readObject();
        setResultIndexFormula((String) in.readObject());
        String utteranceVar = (String) in.readObject();
        String confidenceLevelVar = (String) in.readObject();
        String numInterpVar = (String) in.readObject();
        setAttributeVarNames(numInterpVar, confidenceLevelVar, utteranceVar);
    }

    /**
     * @param out
     *            ObjectOutputStream
     */
    private void writeObjectCurrentVersion(ObjectOutputStream out) throws IOException
    {
        // The caller has already written the version int before these three objects.
        out.writeObject(resultName);
        out.writeObject(resultIndexExpr);
        out.writeObject(attributeVars);
    }

    /**
     * @param versionID
     *            int
     * @param in
     *            ObjectInputStream
     */
    private void readObjectIncompatibleVersion(int versionID, ObjectInputStream in) throws IOException,
            ClassNotFoundException
    {

        // Only version 1 has a legacy reader; readObject never passes the current version here.
        switch (versionID)
        {
            case 1:
                readObjectVersionOne(in);
                break;
            default:
                throw new IOException("Unsupported version: " + versionID);
        }
    }

    /**
     * @return int
     */
    private int getVersionID()
    {
        return CURRENT_VERSION;
    }

}
