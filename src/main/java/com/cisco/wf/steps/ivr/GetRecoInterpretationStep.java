/*
 * Reads one speech recognition result stored in a Hashtable in the task's private context and
 * copies slot values from one of its interpretations into workflow variables. Two evaluated
 * integer indexes choose a unique result and then an interpretation within it. Each slot name in
 * slotNames is looked up there, and the string found goes into the variable at the same position
 * in slotVars. preprocess must run before execute, because it creates the log, resolves the
 * private-context position and prepares every expression; compile only reports design-time errors.
 * Serialized data starts with a version number, and version 1 data is converted through the
 * formula and Vector setters.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.dialog.RecognitionDialog;
import com.cisco.expression.ConstantExpressionValidator;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.Modifiable;
import com.cisco.expression.ModifiableExpressionValidator;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.text.StringFormat;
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

public class GetRecoInterpretationStep extends CoreIVRStep {

   /**
    * Used as the prefix of every log line, error message and compile error that this step
    * produces.
    */
   static final String STEP_NAME = "Get Recognition Interpretation";
   static final String SUBFACILITYNAME =
      "TRACE_STEP_MEDIA_CONTROL_SUB_FACILITY_NAME";
   private static final long serialVersionUID = -4276621137828291973L;
   /**
    * Transient and set only in preprocess; execute uses it without a null check, so preprocess
    * must run first, including after deserialization.
    */
   private transient Log mcLog;
   /**
    * Key looked up in the Hashtable taken from the private context; the empty string means unset,
    * which execute rejects and compile reports.
    */
   protected String resultName = "";
   /**
    * Both index expressions must evaluate to an Integer at run time, because execute casts the
    * result directly.
    */
   private TextExpression resultIndexExpr = new TextExpression("");
   private String resultIndexFormula = "";
   private TextExpression interpIndexExpr = new TextExpression("");
   private String interpIndexFormula = "";
   protected Vector listSlot = new Vector(1);
   protected Vector listVariable = new Vector(1);
   protected transient Vector contextIndex = null;
   /**
    * Position of the result Hashtable in the private context, stored by preprocess from
    * preprocessPrivate and read by execute; -1 until then.
    */
   private transient int resultNameIndex = -1;
   private static final int CURRENT_VERSION = 2;
   /**
    * Created lazily on first request and shared by all step instances and by the customizer's
    * panels, so the editor and the step check expressions the same way.
    */
   private static ExpressionValidator integerValidator = null;
   private static ExpressionValidator slotNameValidator = null;
   private static ExpressionValidator slotVarValidator = null;

   static ExpressionValidator getIntegerValidator() {
      if (integerValidator == null) {
         integerValidator = new ExpressionValidator(Integer.class, false, false);
      }
      return integerValidator;
   }

   /**
    * Slot names are checked with a ConstantExpressionValidator over String, while slot variables
    * use a ModifiableExpressionValidator; execute depends on the latter, since it casts each
    * variable's result to Modifiable.
    */
   static ExpressionValidator getSlotNameValidator() {
      if (slotNameValidator == null) {
         slotNameValidator = new ConstantExpressionValidator(String.class);
      }
      return slotNameValidator;
   }

   static ExpressionValidator getSlotVarValidator() {
      if (slotVarValidator == null) {
         slotVarValidator = new ModifiableExpressionValidator(String.class);
      }
      return slotVarValidator;
   }

   /**
    * Parallel arrays: slotNames[i] names the slot whose value is assigned to the variable in
    * slotVars[i]. preprocess and execute loop over slotNames.length and index slotVars with the
    * same i, so slotVars must be at least as long.
    */
   private TextExpression[] slotNames = new TextExpression[0];
   private TextExpression[] slotVars = new TextExpression[0];

   /**
    * A single output point; execute returns 0, which selects it.
    */
   public GetRecoInterpretationStep() {
      setNumberOfOutputPoints(1);
      setOutputLabelAt(0, "Successful");
   }

   /**
    * Order matters: fetch the Hashtable, check the result name, evaluate both indexes, get the
    * Result object, then assign each slot. Any failure throws WFExecutionException, and no output
    * point is returned.
    */
   public int execute(WFWorkflowTask task) throws WFExecutionException {
      WFContext context = task.getContext();
      ExpressionContext exprContext = new WFExpressionContext(context);

      RecognitionDialog.Result recoResult = null;
      WFContext privateContext = null;
      Hashtable querySet = null;

      try {
         // This Hashtable is stored at the position resolved in preprocess; the private variable
         // itself is declared in getContextDefinitionPrivate.
         privateContext = task.getContextPrivate();
         querySet = (Hashtable)privateContext.getValue(resultNameIndex);
         if (mcLog.isEnabled(LogLevels.DEBUG)) {
            mcLog.debug(
                  "Task:" + task.getID() + " " + STEP_NAME + " Execution");
            mcLog.debug("Task:" + task.getID() + " Value of result name is: " +
                  resultName);
         }
      } catch (Exception e) {
         throw new WFExecutionException(e.getMessage(), e);
      }

      // The check comes after the Hashtable fetch, so a failure in that fetch is reported before a
      // missing name.
      if (resultName.compareTo("") == 0) {
         mcLog.debug("Task:" + task.getID() + STEP_NAME +
               ": Missing Result name");
         throw new WFExecutionException(
               "Invalid Runtime Parameters, result name not defined.");
      }

      int resultIndex = 0;
      try {
         // For example, an expression that yields 2 gives resultIndex 2; a non-Integer value fails
         // the cast here rather than in an ExpressionException.
         resultIndex = ((Integer)resultIndexExpr.evaluate(exprContext)).
            intValue();
         mcLog.debug("Value of result index is:" + resultIndex);
      } catch (ExpressionException e) {
         String errMessage = "Task: " + task.getID() + " " + STEP_NAME +
               ": Result Index expression evaluation error.";
         if (mcLog.isEnabled(LogLevels.DEBUG))
            mcLog.debug(errMessage, e);
         throw e;
      }
      // Only -1 is rejected here; any other value, including other negatives, goes straight to
      // getUniqueResult.
      if (resultIndex == -1) {
         String errMessage = "Task: " + task.getID() + " " + STEP_NAME +
               ": Result Index value is -1, which is not allowed";
         if (mcLog.isEnabled(LogLevels.DEBUG))
            mcLog.debug(errMessage);
         throw new WFExecutionException(errMessage);
      }

      int interpIndex = 0;
      try {
         interpIndex = ((Integer)interpIndexExpr.evaluate(exprContext)).
            intValue();
         mcLog.debug("Value of interp index is:" + interpIndex);
      } catch (ExpressionException e) {
         String errMessage = "Task: " + task.getID() + " " + STEP_NAME +
               ": interpretation Index expression evaluation error.";
         if (mcLog.isEnabled(LogLevels.DEBUG))
            mcLog.debug(errMessage, e);
         throw e;
      }
      if (interpIndex == -1) {
         String errMessage = "Task: " + task.getID() + " " + STEP_NAME +
               ": Interpretation Index value is -1, which is not allowed";
         if (mcLog.isEnabled(LogLevels.DEBUG))
            mcLog.debug(errMessage);
         throw new WFExecutionException(errMessage);
      }

      try {
         // The key is checked first and then the type. A WFExecutionException raised inside is
         // rethrown unchanged, and any other exception is wrapped with its message.
         if (!querySet.containsKey(resultName)) {
            mcLog.debug("Task:" + task.getID() + " " + STEP_NAME +
                  ":Missing result for Result name:" + resultName);
            throw new WFExecutionException("No result found for:" + resultName +
                  " in private context");
         }
         Object obj = querySet.get(resultName);
         if (!(obj instanceof RecognitionDialog.Result)) {
            mcLog.debug(
                  "Object obtained from the private context for resultName:" +
                  resultName + ",is not of type RecognitionDialog.Result");
            throw new WFExecutionException(
                  "Object obtained from the private context for resultName:" +
                  resultName + ",is not of type RecognitionDialog.Result");
         }
         recoResult = (RecognitionDialog.Result)obj;
         mcLog.debug(
               "Obtained the RecognitionDialog.Result object from the private context");
      } catch (WFExecutionException e) {
         mcLog.debug("WFExecutionException getting Result object");
         throw e;
      } catch (Exception e) {
         {
            mcLog.debug("Exception getting Result object");
            throw new WFExecutionException(e.getMessage(), e);
         }
      }

      com.cisco.dialog.RecognitionDialog.Interpretation interpretation = null;
      RecognitionDialog.UniqueResult uniqueResult = null;
      try {
         // resultIndex picks the unique result and interpIndex picks the interpretation within it,
         // so both indexes must be in range for that specific Result.
         uniqueResult = recoResult.getUniqueResult(resultIndex);
         interpretation = uniqueResult.getInterpretation(interpIndex);
         mcLog.debug("Obtained interpretation object from Result");
         if (interpretation == null) {
            throw new WFExecutionException(STEP_NAME +
                  ": Got a null interpretation object from the recognition result.");
         }
         // Example: with slotNames {"city"} and an interpretation mapping city to "Boston", the
         // variable in slotVars[0] receives "Boston". A missing slot assigns null instead, and a
         // value that is not a String stops the loop; assignments already made by earlier slots
         // remain.
         for (int i = 0; i < this.slotNames.length; i++) {
            String slot = (String)slotNames[i].evaluate(exprContext);
            mcLog.debug("Value of slot name is:" + slot);
            Object obj = interpretation.getKeyValue(slot);
            String slotValue = null;
            if (obj == null) {
               mcLog.debug("No value exists in interpretation for slot:" + slot);
            } else if (!(obj instanceof String)) {
               throw new WFExecutionException(
                     STEP_NAME +
                     ": Value of object from interpretation is not of type string");
            } else {
               slotValue = (String)obj;
               mcLog.debug("Value of object from interpretation is:" +
                           slotValue);
            }
            // getResult needs the expression to have been preprocessed with the slot variable
            // validator, which yields an assignable target.
            Modifiable m = (Modifiable)slotVars[i].getResult();
            m.assign(slotValue, exprContext);
         }
      } catch (Exception e) {
         mcLog.debug("Task:" + task.getID() + " " + STEP_NAME + ":Exception: ", e);
         if (e instanceof WFExecutionException) {
            throw (WFExecutionException)e;
         }
         throw new WFExecutionException(
               STEP_NAME +
               ": unable to set the variable with the value returned from the result.", e);
      }
      return 0;
   }

   /**
    * Package-private because the customizer sets it from its combo box in canClose.
    */
   void setResultName(String name) {
      this.resultName = name;
   }

   public String getResultName() {
      return this.resultName;
   }

   public void setResultIndexExpr(TextExpression expr) {
      this.resultIndexExpr = expr;
   }

   /**
    * Null becomes an empty expression, never a null field; readObjectVersionOne uses this to
    * convert stored formula strings.
    */
   public void setResultIndexFormula(String expr) {
      if (expr != null)
         this.resultIndexExpr = new TextExpression(expr);
      else
         this.resultIndexExpr = new TextExpression("");
   }

   public TextExpression getResultIndexExpr() {
      return this.resultIndexExpr;
   }

   public void setInterpIndexExpr(TextExpression expr) {
      this.interpIndexExpr = expr;
   }

   public void setInterpIndexFormula(String expr) {
      if (expr != null)
         this.interpIndexExpr = new TextExpression(expr);
      else
         this.interpIndexExpr = new TextExpression("");
   }

   public TextExpression getInterpIndexExpr() {
      return this.interpIndexExpr;
   }

   public TextExpression[] getSlotNames() {
      return this.slotNames;
   }

   /**
    * Stores the caller's array itself, not a copy.
    */
   public void setSlotNames(TextExpression[] value) {
      this.slotNames = value;
   }

   /**
    * Builds one expression per element: null elements become empty expressions, and other text is
    * passed through StringFormat.encode first, unlike setSlotVars, which wraps the text unchanged.
    * Elements must be Strings, or the cast fails.
    */
   public void setSlotNames(Vector value) {
      if (value == null) {
         this.slotNames = new TextExpression[0];
      } else {
         int size = value.size();
         this.slotNames = new TextExpression[size];
         for (int i = 0; i < size; i++) {
            String text = (String)value.elementAt(i);
            TextExpression expr;
            if (text != null)
               expr = new TextExpression(StringFormat.encode(text));
            else
               expr = new TextExpression("");
            this.slotNames[i] = expr;
         }
      }
   }

   public TextExpression[] getSlotVars() {
      return this.slotVars;
   }

   public void setSlotVars(TextExpression[] value) {
      this.slotVars = value;
   }

   public void setSlotVars(Vector value) {
      if (value == null) {
         this.slotVars = new TextExpression[0];
      } else {
         int size = value.size();
         this.slotVars = new TextExpression[size];
         for (int i = 0; i < size; i++) {
            String text = (String)value.elementAt(i);
            TextExpression expr;
            if (text != null)
               expr = new TextExpression(text);
            else
               expr = new TextExpression("");
            this.slotVars[i] = expr;
         }
      }
   }

   /**
    * Every exception from expression preprocessing is wrapped in a WFPreprocessException with the
    * step name prefixed. The slot loop reads slotVars at each slotNames index.
    */
   public void preprocess() throws WFPreprocessException {
      this.mcLog = Log.getLog("STEP_MEDIA_CONTROL");

      WFContextDefinition context = getContainer().getContextDefinition();
      ExpressionContext exprContext = new WFExpressionContext(context);

      // The key must match the name declared in getContextDefinitionPrivate so that the returned
      // index points at that Hashtable variable.
      this.resultNameIndex = preprocessPrivate("C6E09414-FE87-11d2-A3CA-00108300BD05_GenericRecoResult");
      try {
         this.resultIndexExpr.preprocess(exprContext, getIntegerValidator());
         this.interpIndexExpr.preprocess(exprContext, getIntegerValidator());
         for (int i = 0; i < this.slotNames.length; i++) {
            this.slotNames[i].preprocess(exprContext, getSlotNameValidator());
            this.slotVars[i].preprocess(exprContext, getSlotVarValidator());
         }
      } catch (Exception e) {
         throw new WFPreprocessException(STEP_NAME + ": " + e.getMessage(), e);
      }
   }

   public String getDescription() {
      return new String(STEP_NAME + ": (resultName: " + this.resultName +
                        ", resultIndex:" +
                        this.resultIndexExpr +
                        ", interpretationIndex:" +
                        this.interpIndexExpr + ')');
   }

   /**
    * Declares a single private variable of type Hashtable with a null initial value, under the
    * same key that preprocess resolves.
    */
   public WFContextDefinition getContextDefinitionPrivate() {
      WFNameValuePair pair1 =
         new WFNameValuePair("C6E09414-FE87-11d2-A3CA-00108300BD05_GenericRecoResult",
                             Hashtable.class.getName(), null);
      Vector pairs = new Vector(1);
      pairs.addElement(pair1);
      WFContextDefinitionCollection wfContext =
         new WFContextDefinitionCollection(pairs);
      return wfContext;
   }

   /**
    * Adds problems to the report instead of throwing, so one pass lists every error in the result
    * name, indexes and slots.
    */
   public void compile(CompilationReport report) {
      WFContextDefinition context = getContainer().getContextDefinition();

      WFContextDefinition privateContext = getPrivateContext();

      // The name must be non-empty and also present in the private context definition.
      if (this.resultName.equals("")) {
         report.addCompileError(STEP_NAME +
                                ": has no result name specified", 1);
      } else if (!privateContext.contains(this.resultName)) {
         report.addCompileError(STEP_NAME + ":Variable '" + this.resultName +
                                "' is not defined", 1);
      }

      ExpressionContext exprContext = new WFExpressionContext(context);
      try {
         this.resultIndexExpr.parse(exprContext, getIntegerValidator());
      } catch (ExpressionException e) {
         report.addCompileError(STEP_NAME + ": Invalid result index: " +
                                this.resultIndexExpr, e, 1);
      }

      try {
         this.interpIndexExpr.parse(exprContext, getIntegerValidator());
      } catch (ExpressionException e) {
         report.addCompileError(STEP_NAME + ": Invalid interpretation index: " +
                                this.interpIndexExpr, e, 1);
      }

      // An empty array on either side adds no compile error and skips all slot parsing.
      if ((this.slotNames.length == 0) || (this.slotVars.length == 0)) {
         System.out.println(STEP_NAME + ": No slot/variable pair defined");
      } else {
         if (this.slotNames.length != this.slotVars.length) {
            report.addCompileError(STEP_NAME + ": Number of slot names and variables mismatch", 1);
         }

         // Bounded by the shorter array so indexing stays in range when the lengths differ. With 3
         // names and 2 variables, the mismatch is reported and pairs 0 and 1 are still parsed.
         for (int i = 0; i < Math.min(this.slotNames.length, this.slotVars.length); i++) {
            try {
               this.slotNames[i].parse(exprContext, getSlotNameValidator());
            } catch (ExpressionException e) {
               report.addCompileError(STEP_NAME + ": Invalid slot name: " +
                                      this.slotNames[i], e, 1);
            }

            try {
               this.slotVars[i].parse(exprContext, getSlotVarValidator());
            } catch (ExpressionException e) {
               report.addCompileError(STEP_NAME + ": Invalid slot variable: " +
                                      this.slotVars[i], e, 1);
            }
         }
      }
   }

   /**
    * A leading int selects the layout: 2 reads the current one, 1 the old one, and anything else
    * throws IOException. Transient fields are not read back, so preprocess must run again
    * afterward.
    */
   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      int objectVersion = in.readInt();
      if (objectVersion == getVersionID())
         readObjectCurrentVersion(in);
      else
         readObjectIncompatibleVersion(objectVersion, in);
   }

   /**
    * Writes the version and then five fields in a fixed order, which readObjectCurrentVersion must
    * read back in the same order.
    */
   private void writeObject(ObjectOutputStream out) throws IOException {
      out.writeInt(getVersionID());
      writeObjectCurrentVersion(out);
   }

   private void readObjectCurrentVersion(ObjectInputStream in) throws IOException, ClassNotFoundException {
      this.resultName = ((String)in.readObject());
      this.resultIndexExpr = ((TextExpression)in.readObject());
      this.interpIndexExpr = ((TextExpression)in.readObject());
      this.slotNames = ((TextExpression[])in.
                        readObject());
      this.slotVars = ((TextExpression[])in.
                       readObject());
   }

   private void writeObjectCurrentVersion(ObjectOutputStream out) throws IOException {
      out.writeObject(this.resultName);
      out.writeObject(this.resultIndexExpr);
      out.writeObject(this.interpIndexExpr);
      out.writeObject(this.slotNames);
      out.writeObject(this.slotVars);
   }

   private void readObjectIncompatibleVersion(int version, ObjectInputStream in) throws IOException, ClassNotFoundException {
      switch (version) {
      case 1:
         readObjectVersionOne(in);
         break;
      default:
         throw new IOException("Unsupported version:" + version);
      }
   }

   /**
    * Version 1 stored formula strings and Vectors of strings, so they go through the setters,
    * which build expressions and turn nulls into empty ones.
    */
   private void readObjectVersionOne(ObjectInputStream in) throws IOException, ClassNotFoundException {
      this.resultName = ((String)in.readObject());
      setResultIndexFormula((String)in.readObject());
      setInterpIndexFormula((String)in.readObject());
      setSlotNames((Vector)in.readObject());
      setSlotVars((Vector)in.readObject());
   }

   /**
    * Always 2, the layout written by writeObjectCurrentVersion.
    */
   private int getVersionID() {
      return 2;
   }
}
