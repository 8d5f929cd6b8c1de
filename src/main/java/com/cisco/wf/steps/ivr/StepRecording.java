/*
 * Defines a workflow step that records audio from a contact over a dialog channel, stores the
 * recording in a document variable, and leaves by a Successful or an Unsuccessful output. Its
 * settings are text expressions. compile checks them against the workflow's variable definitions,
 * preprocess prepares them, and execute evaluates them against the running task's context.
 * preprocess must run before execute because it sets the transient log and the contact index.
 * Instances are serialized with a leading version number, and older layouts are read and upgraded
 * into the current fields.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationInterruption;
import com.cisco.app.ApplicationTrigger;
import com.cisco.app.WFAppStep;
import com.cisco.app.WFAppTask;
import com.cisco.app.WFWorkflowAppTask;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.dialog.DialogChannel;
import com.cisco.dialog.DialogObject;
import com.cisco.dialog.RecordingDialog;
import com.cisco.doc.Document;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionEncoder;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.ExpressionVetoer;
import com.cisco.expression.IntegerExpressionVetoer;
import com.cisco.expression.Modifiable;
import com.cisco.expression.ModifiableExpressionValidator;
import com.cisco.expression.Selection;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.prompt.EmptyPrompt;
import com.cisco.prompt.Playable;
import com.cisco.wf.media.AudioDocumentImpl;
import com.cisco.wf.media.CodecUtility;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Locale;

import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.commons.io.IOUtils;

/**
 * The step's state is the configured expressions and flags below, while the static validators and
 * vetoers are shared by every instance.
 */
public class StepRecording extends CoreIVRStep implements LogLevels, Mnemonics, WFAppStep
{

   /**
    * Kept fixed so that streams holding older layouts still match this class; the layout inside
    * the stream is told apart by the version number that writeObject writes first.
    */
   private static final long serialVersionUID = 959519513293101407L;

   //add these items for parsing expressions
   private static ExpressionValidator docVarValidator = null;
   /**
    * These validators and vetoers start out null and are built lazily by the getters below on
    * first call, then reused by all instances, so read them only through the getters.
    */
   private static ExpressionValidator promptValidator = null;
   private static ExpressionValidator integerValidator = null;
   private static ExpressionVetoer durationVetoer = null;
   private static ExpressionVetoer maxRetryVetoer = null;

   /**
    * Built with bounds 0 and Integer.MAX_VALUE; the value is in seconds, since execute multiplies
    * it by 1000 before passing it to the dialog.
    */
   static ExpressionVetoer getDurationVetoer()
   {
      if (durationVetoer == null)
         durationVetoer = new IntegerExpressionVetoer(0, Integer.MAX_VALUE, false);
      return durationVetoer;
   }

   /**
    * Built with bounds 0 and 9 for the retry count, which execute later turns into a maximum error
    * count one lower.
    */
   static ExpressionVetoer getMaxRetryVetoer()
   {
      if (maxRetryVetoer == null)
         maxRetryVetoer = new IntegerExpressionVetoer(0, 9, false);
      return maxRetryVetoer;
   }

   /**
    * The result target must be a modifiable Document expression, because execute assigns the
    * recorded document to it through Modifiable.
    */
   static ExpressionValidator getDocVarValidator()
   {
      if (docVarValidator == null)
         docVarValidator = new ModifiableExpressionValidator(Document.class);
      return docVarValidator;
   }

   /**
    * Used for both the prompt and the start tone expressions, built with Selection and a Playable
    * encoder; the Selection part is what lets the DEFAULT_TONE choice through so createPrompt can
    * later recognise it.
    */
   static ExpressionValidator getPromptValidator()
   {
      if (promptValidator == null)
         promptValidator =
            new ExpressionValidator(Selection.class, new ExpressionEncoder(Playable.class), true);
      return promptValidator;
   }

   /**
    * Used for both the duration and the retry expressions, whose evaluated values execute and
    * getStepProperty cast to Integer.
    */
   static ExpressionValidator getIntegerValidator()
   {
      if (integerValidator == null)
         integerValidator = new ExpressionValidator(Integer.class, false, false);
      return integerValidator;
   }

   /**
    * Marker value for the start tone: createPrompt returns null when an expression evaluates to
    * it, so no explicit prompt is set on the dialog, and it is registered as a selection on every
    * start tone expression this class builds.
    */
   private static final Selection DEFAULT_TONE = new Selection("Default Tone");

   /**
    * Step name
    */
   static final String STEP_NAME = "Recording";

   /**
    * Step connection point 0
    */
   static final String STEP_CONNECTION_0 = "Successful";

   /**
    * Step connection point 1
    */
   static final String STEP_CONNECTION_1 = "Unsuccessful";

   /**
    * Output indexes returned by execute; they match the order in which the constructor labels the
    * two output points.
    */
   static final int STEP_CONNECTION_SUCCESSFUL = 0;
   static final int STEP_CONNECTION_UNSUCCESSFUL = 1;

   /**
    * Prompt choice codes read from version 2 to 4 streams and passed to the two formula setters to
    * pick which expression to build.
    */
   private static final int DEFAULT_PROMPT = 0;
   private static final int CUSTOMIZE_PROMPT = 1;
   private static final int NO_PROMPT = 2;

   // instance variables
   private String contactObjName = "--Triggering Contact--";
   /**
    * Index of the contact variable found by preprocess, or -1 to use the triggering contact; it is
    * transient, so preprocess rebuilds it after deserialization.
    */
   private transient int contactVarIndex = -1;
   private TextExpression resultDocObjName;
   private TextExpression recordingDurationExpr;
   private TextExpression promptMediaAddrExpr;
   private boolean promptInterruptable = false;
   private boolean bargeIn = true;
   private boolean continueOnPromptErrors = true;
   private TextExpression startToneExpr;
   /**
    * Stored as Character; 'N' or 'n' stands for no key, and execute replaces it with a tab before
    * handing it to the dialog.
    */
   private Character terminatingKey = '#';
   private Character cancelKey = '*';
   /**
    * Holds the retry count as configured; execute passes one less to the dialog as its maximum
    * number of errors.
    */
   private TextExpression maxRetriesExpr;
   private boolean flushInputBuf = true;
   //logs
   protected transient Log tLog;

   /**
    * Written first by writeObject; readObject sends any other number to the matching legacy
    * reader, so raising this value needs a reader for the layout being replaced.
    */
   private static final int CURRENT_VERSION = 6;

   /**
    * Sets the defaults of a new step: a 10 second duration, 3 retries, the default start tone, '#'
    * to end and '*' to cancel, with two labelled outputs. The vetoers and the DEFAULT_TONE
    * selection are attached here, and the formula setters attach them again whenever they replace
    * an expression.
    */
   public StepRecording()
   {
      super();

      this.resultDocObjName = new TextExpression("");
      this.recordingDurationExpr = new TextExpression("10");
      this.promptMediaAddrExpr = new TextExpression("");
      this.startToneExpr = new TextExpression(DEFAULT_TONE.toString());
      this.flushInputBuf = true;

      this.setNumberOfOutputPoints(2);
      this.setOutputLabelAt(STEP_CONNECTION_SUCCESSFUL, STEP_CONNECTION_0);
      this.setOutputLabelAt(STEP_CONNECTION_UNSUCCESSFUL, STEP_CONNECTION_1);

      this.terminatingKey = '#';
      this.cancelKey = '*';
      this.maxRetriesExpr = new TextExpression("3");
      this.promptInterruptable = false;
      this.bargeIn = true;
      this.continueOnPromptErrors =  true;

      maxRetriesExpr.addVetoer(getMaxRetryVetoer());
      recordingDurationExpr.addVetoer(getDurationVetoer());
      startToneExpr.addSelection(DEFAULT_TONE.getSelection());
   }

   /**
    * Returns 0 for every interruption without acting on it.
    */
   public int interrupt(WFWorkflowAppTask task, ApplicationInterruption interruption)
   {
      return 0;
   }

   /**
    * Evaluates duration and retries against the task context to estimate the running time. Each
    * value falls back to its default, 10 seconds or 3 retries, when evaluation returns null or
    * throws; a failure is only logged. Example with the defaults: 3 * (10 * 1000 + 20000) = 90000
    * milliseconds.
    */
   public Object getStepProperty(WFWorkflowAppTask task, int property)
   {
      WFContext context = task.getContext();
      ExpressionContext exprContext = new WFExpressionContext(context);

      int recordingDuration = 10;

      int OriginalMaxNumRetries = 3;
      try
      {
         Object o = recordingDurationExpr.evaluate(exprContext);
         if (o != null)
         {
            recordingDuration = ((Integer) o).intValue();
         }
      }
      catch (ExpressionException ee)
      {
         tLog.debug(STEP_NAME + ee.toString(), ee);

      }
      try
      {
         Object o = maxRetriesExpr.evaluate(exprContext);
         if (o != null)
         {
            OriginalMaxNumRetries = ((Integer) o).intValue();
         }
      }
      catch (ExpressionException ee)
      {
         tLog.debug(STEP_NAME + ee.toString(), ee);

      }

      // The estimate adds 20000 milliseconds to each attempt's recording time before multiplying
      // by the retry count.
      if (tLog.isEnabled(XDEBUG5))
         tLog.debug(
            "StepRecording running "
               + (OriginalMaxNumRetries * (recordingDuration * 1000 + 20000))
               + " milliseconds.");

      switch (property)
      {
         // Property 1 gives that estimate as a long. Every other property gives null.
         case 1 :
            return (long) (OriginalMaxNumRetries * (recordingDuration * 1000 + 20000));

         default :
            return null;
      }

   }

   /**
    * Do the configuration compilation.
    */
   public void compile(CompilationReport report)
   {
      // Builds two contexts over the variable definitions; the one carrying EmptyPrompt.prompt is
      // used only for the prompt and the start tone expressions.
      WFContextDefinition context = getContainer().getContextDefinition();
      ExpressionContext exprContext = new WFExpressionContext(context);
      ExpressionContext exprContextWEP = new WFExpressionContext(context, EmptyPrompt.prompt);

      // The sentinel name selects the triggering contact, so only other names have to exist among
      // the definitions.
      if (!contactObjName.equals("--Triggering Contact--") && !context.contains(contactObjName))
      {
         report.addCompileError(
            "Recording: Contact Variable Name '" + contactObjName + "' is not defined",
            1);
      }

      //validate the variables
      try
      {
         // Each expression is parsed in its own try, so one bad expression does not hide errors in
         // the others; every failure is reported at level 1 together with the parse exception.
         resultDocObjName.parse(exprContext, getDocVarValidator());
      }
      catch (ExpressionException ee)
      {
         report.addCompileError(
            "Recording: Invalid document variable: " + resultDocObjName,
            ee,
            1);
      }

      try
      {
         maxRetriesExpr.parse(exprContext, getIntegerValidator());
      }
      catch (ExpressionException e)
      {
         report.addCompileError(
            "Recording: Invalid maximum retries: " + maxRetriesExpr,
            e,
            1);
      }

      try
      {
         recordingDurationExpr.parse(exprContext, getIntegerValidator());
      }
      catch (ExpressionException e)
      {
         report.addCompileError(
            "Recording: Invalid duration: " + recordingDurationExpr,
            e,
            1);
      }

      try
      {
         promptMediaAddrExpr.parse(exprContextWEP, getPromptValidator());
      }
      catch (ExpressionException e)
      {
         report.addCompileError(
            "Recording: Invalid prompt: " + promptMediaAddrExpr,
            e,
            1);
      }

      try
      {
         startToneExpr.parse(exprContextWEP, getPromptValidator());
      }
      catch (ExpressionException e)
      {
         report.addCompileError(
            "Recording: Invalid start tone: " + startToneExpr,
            e,
            1);
      }

   }

   /**
    * Do the necessary preprocessing for the task.
    */
   public void preprocess() throws WFPreprocessException
   {
      // The log is transient, so it is fetched here before execute or getStepProperty can use it.
      tLog = Log.getLog("STEP_MEDIA_CONTROL");

      // get the contact
      if (!contactObjName.equals("--Triggering Contact--"))
      {
         // preprocessPublic gives -1 when the name is not found, and that fails preprocessing
         // instead of falling back to the trigger's contact.
         this.contactVarIndex = preprocessPublic(contactObjName);
         if (this.contactVarIndex == -1)
            throw new WFPreprocessException("contact variable not found: " + contactObjName);
      }
      else
         this.contactVarIndex = -1;

      //parse and prepare the expressions
      WFContextDefinition context = getContainer().getContextDefinition();
      ExpressionContext exprContext = new WFExpressionContext(context);
      ExpressionContext exprContextWEP = new WFExpressionContext(context, EmptyPrompt.prompt);

      // All five expressions are prepared in one try: the first failure stops the rest and is
      // rethrown as a WFPreprocessException prefixed with the step name.
      try
      {
         resultDocObjName.preprocess(exprContext, getDocVarValidator());
         recordingDurationExpr.preprocess(exprContext, getIntegerValidator());
         maxRetriesExpr.preprocess(exprContext, getIntegerValidator());
         promptMediaAddrExpr.preprocess(exprContextWEP, getPromptValidator());
         startToneExpr.preprocess(exprContextWEP, getPromptValidator());
      }
      catch (Exception e)
      {
         throw new WFPreprocessException(STEP_NAME + ": " + e.getMessage(), e);
      }

   }

   /**
    * Execute the task.
    */
   public int execute(WFWorkflowTask task) throws WFExecutionException
   {
      // Resolves the contact, builds and configures a recording dialog from the evaluated
      // settings, and invokes it. A recording result assigns the document and returns Successful,
      // reaching the error limit returns Unsuccessful, and any other result returns Successful.
      // ApplicationException and WFExecutionException are rethrown; any other exception, such as a
      // failed evaluation or codec conversion, is logged and ends in Unsuccessful.
      long taskID = task.getID();
      String strTaskID = String.valueOf(taskID);

      if (tLog.isEnabled(DEBUG))
         tLog.debug("Task:" + taskID + " Executing StepRecording");

      task.getContextPrivate();
      WFContext context = task.getContext();
      ExpressionContext exprContext = new WFExpressionContext(context);
      ExpressionContext exprContextWEP = new WFExpressionContext(context, EmptyPrompt.prompt);

      Contact callObj = null;
      Locale aLocale = null;
      // A named contact is used only when preprocess has stored its index; otherwise the contact
      // comes from the task's trigger.
      if (contactVarIndex != -1 && !contactObjName.equals("--Triggering Contact--"))
      {
         // get the contact
         Object obj = context.getValue(contactVarIndex);
         // A missing or non-Contact value leaves by Unsuccessful without throwing, unlike a wrong
         // task or trigger type below, which aborts with WFExecutionException.
         if (obj == null || !(obj instanceof Contact))
         {
            tLog.log(
               "RECORDING_EXECUTE_EX",
               new Object[] { "StepRecording: Call Contact is invalid" });
            return STEP_CONNECTION_UNSUCCESSFUL;
         }
         callObj = (Contact) obj;
      }
      else
      { // find the triggering contact
         if (!(task instanceof WFAppTask))
         {
            String eMsg = "Task:" + task.getID() + " StepRecording: Wrong task type"
                    + task.getClass().getName();
            if (tLog.isEnabled(DEBUG))
               tLog.debug(eMsg);
            throw new WFExecutionException(eMsg);
         }
         ApplicationTrigger trigger = ((WFAppTask)task).getTrigger();
         if (!(trigger instanceof ContactApplicationTrigger))
         {
            String eMsg = "Task:" + task.getID() + " StepRecording: Wrong trigger type"
                    + trigger.getClass().getName();
            if (tLog.isEnabled(DEBUG))
               tLog.debug(eMsg);
            throw new WFExecutionException(eMsg);
         }

         callObj = ((ContactApplicationTrigger) trigger).getContact();
      }

      try
      {
         // A contact without a dialog channel raises ChannelUnsupportedException, which is handled
         // by the catch blocks below.
         DialogChannel dChannel = (DialogChannel) callObj.getChannel(DialogChannel.class);
         if (dChannel == null)
            throw new ChannelUnsupportedException("no dialog channel");

         RecordingDialog recDialogObj = (RecordingDialog) dChannel.create(RecordingDialog.class);

         if (flushInputBuf)
            recDialogObj.setFlushBufferedDigits(true);
         else
            recDialogObj.setFlushBufferedDigits(false);

         if (promptInterruptable)
            recDialogObj.setInterruptible(true);
         else
            recDialogObj.setInterruptible(false);

         aLocale = callObj.getContext().getLocale();

         // evaluate the prompt. The prompt may be a an expression that needs parsing
         Playable mainPrompt = createPrompt(exprContextWEP, promptMediaAddrExpr);
         // A null prompt, which results from the DEFAULT_TONE choice, leaves the dialog's prompt
         // unset by this step.
         if (mainPrompt != null)
            recDialogObj.setPrompt(mainPrompt);

         Playable startTonePrompt = createPrompt(exprContextWEP, startToneExpr);
         if (startTonePrompt != null)
            recDialogObj.setTonePrompt(startTonePrompt);

         // The duration is configured in seconds and the dialog takes milliseconds, so 10 becomes
         // 10000.
         int recordingDuration = ((Integer) recordingDurationExpr.evaluate(exprContext)).intValue();
         recDialogObj.setRecordingDuration(recordingDuration * 1000);
         // 'N' or 'n' means no key; it is passed on as a tab
         char key = terminatingKey.charValue();
         if (key == 'N' || key == 'n')
            key = '\t';
         recDialogObj.setTerminatingKey(key);
         // The cancel key gets the same 'N' to tab mapping as the terminating key.
         key = cancelKey.charValue();
         if (key == 'N' || key == 'n')
            key = '\t';
         recDialogObj.setCancelKey(key);

         // Turns the retry count into the number of errors allowed after the first attempt: 3
         // gives 2, while 1, 0 or anything smaller gives 0.
         int maxRetries = ((Integer) maxRetriesExpr.evaluate(exprContext)).intValue();
         if (maxRetries > 1)
            maxRetries--;
         else
            maxRetries = 0;
         recDialogObj.setMaxErrors(maxRetries);

         recDialogObj.setBargeIn(bargeIn);
         recDialogObj.setContinueOnPromptErrors(continueOnPromptErrors);

         DialogObject.Result result = recDialogObj.invoke();
         if (result instanceof RecordingDialog.Result)
         {
            // it is complete so get the document
            Document resultDocObj = ((RecordingDialog.Result) result).getDocument();
            // The cast relies on the dialog returning an AudioDocumentImpl backed by a file. That
            // file is checked and possibly rewritten in place before the document is assigned, so
            // the assigned document refers to the converted audio.
            File recordedTempFile = ((AudioDocumentImpl) resultDocObj).getFile();
            checkAndConvertCodecFileToUlaw(recordedTempFile);
            ((Modifiable) resultDocObjName.getResult()).assign(resultDocObj, exprContext);
            return STEP_CONNECTION_SUCCESSFUL;
         }
         else if (result instanceof DialogObject.MaxErrorsReached)
         {
            if (tLog.isEnabled(DEBUG))
               tLog.debug("Task:" + task.getID() + " StepRecording: Max error reached");
            return STEP_CONNECTION_UNSUCCESSFUL;
         }
         else
            return STEP_CONNECTION_SUCCESSFUL;
      }
      catch (ApplicationException e)
      {
         // A dropped call or other application failure still hands any partial recording to the
         // result variable before the exception is rethrown; unlike the success path, this
         // document does not go through the codec check.
         if (tLog.isEnabled(DEBUG))
            tLog.debug("Task:" + task.getID() + " StepRecording: Call dropped");

         // make the document available as a result on abnormal termination
         Object o = e.get("com.cisco.dialog.DialogObject.Result");
         // The partial result is carried inside the exception under the DialogObject.Result key.
         if (o != null && o instanceof RecordingDialog.Result)
         {
            RecordingDialog.Result result = (RecordingDialog.Result) o;
            Document resultDocObj = result.getDocument();
            ((Modifiable) resultDocObjName.getResult()).assign(resultDocObj, exprContext);
         }
         throw e;

      }
      catch (WFExecutionException e)
      {
         // Rethrown unchanged, so the caller sees it instead of the general handler below turning
         // it into Unsuccessful.
         throw e;
      }
      catch (Exception e)
      {
         // Any other failure is logged with its exception and falls through to the Unsuccessful
         // return.
         tLog.log("RECORDING_EXECUTE_EX", new Object[] { e });
      }

      return STEP_CONNECTION_UNSUCCESSFUL;
   }

   /**
    * Reads the whole file into memory and runs the format check on one copy of the bytes. Only
    * when the check returns 6 is the file overwritten with the converted bytes; otherwise it is
    * left untouched. Two separate streams over the same array keep the check from consuming the
    * data the conversion needs. IO and format errors propagate to execute.
    */
   private void checkAndConvertCodecFileToUlaw(File recordedTempFile) throws IOException, UnsupportedAudioFileException {
      try(
         InputStream fileInputStream = new FileInputStream(recordedTempFile);
      ) {
         byte[] byteArray = IOUtils.toByteArray(fileInputStream);
         // check whether the audio is in alaw
         try (
            InputStream inputStreamForCodecCheck = new ByteArrayInputStream(byteArray);
            InputStream inputStreamForCodecConversion = new ByteArrayInputStream(byteArray);
         ) {
            if(CodecUtility.checkAudioFormatForInputStream(inputStreamForCodecCheck)==6) {
               // convert alaw to ulaw and write it back to the file
               byte[] convertedToUlaw = CodecUtility.convertAlawInputStreamToUlawBytes(inputStreamForCodecConversion);

               // Overwrites the recorded file in place, so the document wrapping it now refers to
               // the converted bytes.
               try(OutputStream outputStream = new FileOutputStream(recordedTempFile)) {
                  outputStream.write(convertedToUlaw);
               }
            }
         }
      }
   }

   /**
    * Evaluates a prompt expression and returns null for the DEFAULT_TONE selection so that callers
    * skip setting it; any other non-null value that is not Playable fails the cast with
    * ClassCastException.
    */
   private Playable createPrompt(ExpressionContext exprContext, TextExpression promptExpr)
      throws ExpressionException
   {
      Object p = promptExpr.evaluate(exprContext);
      if (DEFAULT_TONE.equals(p))
         return null;
      else
         return (Playable) p;
   }

   // get a description of this step
   @Override
   public String getDescription()
   {
      // Falls back to the base description while the result variable is empty; otherwise it builds
      // "result = Recording (contact, prompt, duration)" from each value's string form.
      if(resultDocObjName.isEmpty())
         return super.getDescription();  // return the default if everything hasn't been set yet.
      else
         return resultDocObjName + " = " + STEP_NAME + " ("+ contactObjName +", "+promptMediaAddrExpr+", "+recordingDurationExpr+")";
   }

   /**
    * Reads the version number first and dispatches to the reader for that layout; an unknown
    * version ends in IOException. For layouts up to version 5, a missing or tab key is rewritten
    * to 'N', the form that execute maps back to a tab.
    */
   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
   {
      int objectVersion = in.readInt();
      if (objectVersion == getVersionID())
         readObjectCurrentVersion(in);
      else
         readObjectIncompatibleVersion(objectVersion, in);

      if(objectVersion <=5)
      {
         if(cancelKey==null || cancelKey.charValue()=='\t')
            this.cancelKey='N';
         if(terminatingKey==null || terminatingKey.charValue()=='\t')
            this.terminatingKey='N';
      }
   }

   /**
    * Always writes the current version followed by the current layout, so a step read from an
    * older layout is saved in the new one the next time it is written.
    */
   private void writeObject(ObjectOutputStream out) throws IOException
   {
      out.writeInt(getVersionID());
      writeObjectCurrentVersion(out);
   }

   private int getVersionID()
   {
      return CURRENT_VERSION;
   }

   /**
    * The field order must match writeObjectCurrentVersion exactly; changing one without the other,
    * or without a new version number, breaks reading of saved steps.
    */
   private void readObjectCurrentVersion(ObjectInputStream stream)
      throws IOException, ClassNotFoundException
   {
      this.contactObjName = (String) stream.readObject();
      this.resultDocObjName = (TextExpression) stream.readObject();
      this.recordingDurationExpr = (TextExpression) stream.readObject();
      this.promptMediaAddrExpr = (TextExpression) stream.readObject();
      this.promptInterruptable = stream.readBoolean();
      this.startToneExpr = (TextExpression) stream.readObject();
      this.terminatingKey = (Character) stream.readObject();
      this.cancelKey = (Character) stream.readObject();
      this.maxRetriesExpr = (TextExpression) stream.readObject();
      this.flushInputBuf = stream.readBoolean();
      this.bargeIn = stream.readBoolean();
      this.continueOnPromptErrors = stream.readBoolean();
   }

   /**
    * Same layout as the current version; the only difference is that both prompt expressions are
    * reset after reading.
    */
   private void readObjectVersionFive(ObjectInputStream stream)
      throws IOException, ClassNotFoundException
   {

      this.contactObjName = (String) stream.readObject();
      this.resultDocObjName = (TextExpression) stream.readObject();
      this.recordingDurationExpr = (TextExpression) stream.readObject();
      this.promptMediaAddrExpr = (TextExpression) stream.readObject();
      this.promptInterruptable = stream.readBoolean();
      this.startToneExpr = (TextExpression) stream.readObject();
      this.terminatingKey = (Character) stream.readObject();
      this.cancelKey = (Character) stream.readObject();
      this.maxRetriesExpr = (TextExpression) stream.readObject();
      this.flushInputBuf = stream.readBoolean();
      this.bargeIn = stream.readBoolean();
      this.continueOnPromptErrors = stream.readBoolean();
      promptMediaAddrExpr.reset();
      startToneExpr.reset();
   }

   /**
    * Version 4 stores the result variable as a plain string, then one object that is read and
    * dropped, then the retry count as an int and two prompt choice codes after the flags. Null
    * expressions are replaced with empty ones. A main prompt whose choice is not CUSTOMIZE_PROMPT
    * is cleared. A start tone with NO_PROMPT is cleared, DEFAULT_PROMPT becomes the default tone
    * text, and any other code keeps the stored expression.
    */
   private void readObjectVersionFour(ObjectInputStream stream)
      throws IOException, ClassNotFoundException
   {
      int mainPromptChoice;
      int startTonePromptChoice;

      this.contactObjName = (String) stream.readObject();
      setResultDocObjName((String) stream.readObject());
      // Reads and discards an object at this position that no field takes; skipping it keeps the
      // following reads aligned.
      stream.readObject();
      this.recordingDurationExpr = (TextExpression) stream.readObject();
      if (recordingDurationExpr == null)
         recordingDurationExpr = new TextExpression("");
      recordingDurationExpr.addVetoer(getDurationVetoer());

      this.promptMediaAddrExpr = (TextExpression) stream.readObject();
      if (promptMediaAddrExpr == null)
         promptMediaAddrExpr = new TextExpression("");

      this.promptInterruptable = stream.readBoolean();
      this.startToneExpr = (TextExpression) stream.readObject();
      if(startToneExpr==null)
         startToneExpr = new TextExpression("");

      this.terminatingKey = (Character) stream.readObject();
      this.cancelKey = (Character) stream.readObject();
      // setMaxRetries turns the stored int into a text expression and attaches the retry vetoer.
      setMaxRetries(stream.readInt());
      this.flushInputBuf = stream.readBoolean();
      mainPromptChoice = stream.readInt();
      startTonePromptChoice = stream.readInt();
      this.bargeIn = stream.readBoolean();
      this.continueOnPromptErrors = stream.readBoolean();

      // Upgrade old prompt choices to formulas
      if(mainPromptChoice!=CUSTOMIZE_PROMPT)
         this.promptMediaAddrExpr = new TextExpression("");

      if(startTonePromptChoice==NO_PROMPT)
         this.startToneExpr = new TextExpression("");
      else if(startTonePromptChoice==DEFAULT_PROMPT)
         this.startToneExpr = new TextExpression(DEFAULT_TONE.toString());

      startToneExpr.addSelection(DEFAULT_TONE.getSelection());

      promptMediaAddrExpr.reset();
      startToneExpr.reset();
   }

   /**
    * Version 3 stores duration, prompt and start tone as plain formulas. The prompt choice ints
    * come after the flags, so the formulas are held in locals until their choice is read and can
    * be passed to the formula setters.
    */
   private void readObjectVersionThree(ObjectInputStream stream)
      throws IOException, ClassNotFoundException
   {
      String promptMediaAddrFormula, startToneFormula;

      this.contactObjName = (String) stream.readObject();
      setResultDocObjName((String) stream.readObject());
      stream.readObject();
      setRecordingDurationFormula((String) stream.readObject());
      promptMediaAddrFormula = (String) stream.readObject();

      this.promptInterruptable = stream.readBoolean();
      startToneFormula = (String) stream.readObject();

      this.terminatingKey = (Character) stream.readObject();
      this.cancelKey = (Character) stream.readObject();
      setMaxRetries(stream.readInt());
      this.flushInputBuf = stream.readBoolean();
      // Arguments are evaluated left to right, so the int read here is the one that follows
      // flushInputBuf in the stream.
      setPromptMediaAddrFormula(promptMediaAddrFormula, stream.readInt());
      setStartToneFormula(startToneFormula, stream.readInt());
      this.bargeIn = stream.readBoolean();
      this.continueOnPromptErrors = stream.readBoolean();
   }

   /**
    * Same as version 3 except that the last two flags are absent: barge-in copies the prompt
    * interruptible flag, and continuing on prompt errors is set to true.
    */
   private void readObjectVersionTwo(ObjectInputStream stream)
      throws IOException, ClassNotFoundException
   {
      String promptMediaAddrFormula, startToneFormula;

      this.contactObjName = (String) stream.readObject();
      setResultDocObjName((String) stream.readObject());
      stream.readObject();
      setRecordingDurationFormula((String) stream.readObject());
      promptMediaAddrFormula = (String) stream.readObject();

      this.promptInterruptable = stream.readBoolean();
      startToneFormula = (String) stream.readObject();

      this.terminatingKey = (Character) stream.readObject();
      this.cancelKey = (Character) stream.readObject();
      setMaxRetries(stream.readInt());
      this.flushInputBuf = stream.readBoolean();
      setPromptMediaAddrFormula(promptMediaAddrFormula, stream.readInt());
      setStartToneFormula(startToneFormula, stream.readInt());

      this.bargeIn = this.promptInterruptable;
      this.continueOnPromptErrors = true;
   }

   /**
    * Version 1 has no contact name, so the triggering contact is used, and it stores the start
    * tone as a boolean: true gives the default tone and false an empty expression.
    */
   private void readObjectVersionOne(ObjectInputStream stream)
      throws IOException, ClassNotFoundException
   {
      String promptMediaAddrFormula;

      this.contactObjName = "--Triggering Contact--";
      setResultDocObjName((String) stream.readObject());
      stream.readObject();
      setRecordingDurationFormula((String) stream.readObject());
      promptMediaAddrFormula = (String) stream.readObject();

      this.promptInterruptable = stream.readBoolean();
      boolean playStartTone = stream.readBoolean();

      this.terminatingKey = (Character) stream.readObject();
      this.cancelKey = (Character) stream.readObject();
      setMaxRetries(stream.readInt());
      this.flushInputBuf = stream.readBoolean();

      this.bargeIn = this.promptInterruptable;
      this.continueOnPromptErrors = true;

      if(promptMediaAddrFormula!=null)
         promptMediaAddrExpr = new TextExpression(promptMediaAddrFormula);
      startToneExpr = new TextExpression(playStartTone? DEFAULT_TONE.toString(): "");
      startToneExpr.addSelection(DEFAULT_TONE.getSelection());
   }

   /**
    * Writes the fields in the fixed order that readObjectCurrentVersion expects; writeObject
    * writes the version number before calling this.
    */
   private void writeObjectCurrentVersion(ObjectOutputStream stream) throws IOException
   {
      stream.writeObject(this.contactObjName);
      stream.writeObject(this.resultDocObjName);
      stream.writeObject(this.recordingDurationExpr);
      stream.writeObject(this.promptMediaAddrExpr);
      stream.writeBoolean(this.promptInterruptable);
      stream.writeObject(this.startToneExpr);
      stream.writeObject(this.terminatingKey);
      stream.writeObject(this.cancelKey);
      stream.writeObject(this.maxRetriesExpr);
      stream.writeBoolean(this.flushInputBuf);
      stream.writeBoolean(this.bargeIn);
      stream.writeBoolean(this.continueOnPromptErrors);
   }

   /**
    * Maps versions 1 to 5 to their readers. Version 6 never arrives here because readObject
    * handles the current version first, and any other value, including zero or a negative one,
    * throws.
    */
   private void readObjectIncompatibleVersion(int versionID, ObjectInputStream stream)
      throws IOException, ClassNotFoundException
   {
      switch (versionID)
      {
         case 1 :
            readObjectVersionOne(stream);
            break;

         case 2 :
            readObjectVersionTwo(stream);
            break;
         case 3 :
            readObjectVersionThree(stream);
            break;
         case 4:
            readObjectVersionFour(stream);
            break;
         case 5 :
            readObjectVersionFive(stream);
            break;
         default :
            throw new IOException("unsupported version: " + versionID);
      }
   }

   /**
    * Returns the contactObjName.
    * 
    * @return String
    */
   public String getContactObjName()
   {
      return contactObjName;
   }

   /**
    * Sets the contactObjName.
    * 
    * @param aContactObjName
    *            the contactObjName to set
    */
   public void setContactObjName(String aContactObjName)
   {
      contactObjName = aContactObjName;
   }

   /**
    * Returns the resultDocObjName.
    * 
    * @return TextExpression
    */
   public TextExpression getResultDocObjName()
   {
      return resultDocObjName;
   }

   /**
    * Sets the resultDocObjName.
    * 
    * @param aResultDocObjName
    *            the resultDocObjName to set
    */
   public void setResultDocObjName(TextExpression aResultDocObjName)
   {
      resultDocObjName = aResultDocObjName;
   }

   /**
    * A null name becomes an empty expression, so the field is not null after this call.
    */
   public void setResultDocObjName(String aResultDocObjName)
   {
      if(aResultDocObjName != null)
         resultDocObjName = new TextExpression(aResultDocObjName);
      else
         resultDocObjName = new TextExpression("");
   }

   /**
    * Sets the recordingDuration expression
    * 
    * @param expression
    */
   public void setRecordingDurationExpr(TextExpression expression)
   {
      // Takes the expression as given, without attaching the duration vetoer that
      // setRecordingDurationFormula adds.
      recordingDurationExpr = expression;
   }

   /**
    * Rebuilds the expression from the text, using an empty one for null, and reattaches the
    * duration vetoer to the new expression.
    */
   public void setRecordingDurationFormula(String expression)
   {
      if (expression != null)
         recordingDurationExpr = new TextExpression(expression);
      else
         recordingDurationExpr = new TextExpression("");
      recordingDurationExpr.addVetoer(getDurationVetoer());
   }

   /**
    * Returns the recordingDuration expression.
    * 
    * @return TextExpression
    */
   public TextExpression getRecordingDurationExpr()
   {
      return recordingDurationExpr;
   }

   /**
    * Returns the promptMediaAddr expression.
    * 
    * @return TextExpression
    */
   public TextExpression getPromptMediaAddrExpr()
   {
      return promptMediaAddrExpr;
   }

   /**
    * Sets the promptMediaAddr expression.
    *
    */
   public void setPromptMediaAddrExpr(TextExpression expression)
   {
      promptMediaAddrExpr = expression;
   }

   /**
    * Sets the promptMediaAddr formula; it is used only for the customized prompt choice.
    * 
    * @param expression
    *            the promptMediaAddr formula to set
    * @param choice
    *            the prompt choice
    */
   public void setPromptMediaAddrFormula(String expression, int choice)
   {
      // Keeps the formula only for CUSTOMIZE_PROMPT with non-null text; any other code gives an
      // empty expression. Example: ("P", 1) keeps P, while ("P", 0) gives an empty prompt.
      if(choice==CUSTOMIZE_PROMPT && expression!=null)
         promptMediaAddrExpr = new TextExpression(expression);
      else
         promptMediaAddrExpr = new TextExpression("");
   }

   /**
    * Returns the promptInterruptable.
    * 
    * @return boolean
    */
   public boolean getPromptInterruptable()
   {
      return promptInterruptable;
   }

   /**
    * Sets the promptInterruptable.
    * 
    * @param aPromptInterruptable
    *            the promptInterruptable to set
    */
   public void setPromptInterruptable(boolean aPromptInterruptable)
   {
      promptInterruptable = aPromptInterruptable;
   }

   /**
    * Passed unchanged to the dialog by execute.
    */
   public void setBargeIn(boolean flag)
   {
      bargeIn = flag;
   }

   public boolean getBargeIn()
   {
      return bargeIn;
   }

   /**
    * Passed unchanged to the dialog by execute.
    */
   public void setContinueOnPromptErrors(boolean flag)
   {
      continueOnPromptErrors = flag;
   }

   public boolean getContinueOnPromptErrors()
   {
      return continueOnPromptErrors;
   }

   /**
    * Sets the startTone expression
    * 
    * @param expression
    */
   public void setStartToneExpr(TextExpression expression)
   {
      // Takes the expression as given, without adding the DEFAULT_TONE selection that
      // setStartToneFormula adds.
      startToneExpr = expression;
   }
   /**
    * Returns the startTone expression.
    */
   public TextExpression getStartToneExpr()
   {
      return startToneExpr;
   }

   /**
    * Sets the startTone formula
    */
   public void setStartToneFormula(String expression, int choice)
   {
      // DEFAULT_PROMPT takes precedence over any text, NO_PROMPT or null text gives an empty
      // expression, and otherwise the text is kept. The DEFAULT_TONE selection is added in every
      // case, as in the constructor.
      if(choice==DEFAULT_PROMPT)
         startToneExpr = new TextExpression(DEFAULT_TONE.toString());
      else if(choice==NO_PROMPT || expression==null)
         startToneExpr = new TextExpression("");
      else
         startToneExpr = new TextExpression(expression);
      startToneExpr.addSelection(DEFAULT_TONE.getSelection());
   }

   /**
    * Returns the terminatingKey.
    * 
    * @return Character
    */
   public Character getTerminatingKey()
   {
      return terminatingKey;
   }

   /**
    * Sets the terminatingKey.
    * 
    * @param aTerminatingKey
    *            the terminatingKey to set
    */
   public void setTerminatingKey(Character aTerminatingKey)
   {
      // 'N' or 'n' means no key; execute sends a tab in its place.
      terminatingKey = aTerminatingKey;
   }

   /**
    * Returns the cancelKey.
    * 
    * @return Character
    */
   public Character getCancelKey()
   {
      return cancelKey;
   }

   /**
    * Sets the cancelKey.
    * 
    * @param aCancelKey
    *            the cancelKey to set
    */
   public void setCancelKey(Character aCancelKey)
   {
      // Uses the same 'N' convention as the terminating key.
      cancelKey = aCancelKey;
   }

   /**
    * Returns the maxRetries expression.
    * 
    * @return TextExpression
    */
   public TextExpression getMaxRetriesExpr()
   {
      return maxRetriesExpr;
   }

   /**
    * Sets the maxRetries expression.
    * 
    * @param aMaxRetries
    *            the maxRetries expression to set
    */
   public void setMaxRetriesExpr(TextExpression aMaxRetries)
   {
      // Takes the expression as given; only the constructor and setMaxRetries attach the retry
      // vetoer.
      maxRetriesExpr = aMaxRetries;
   }

   public void setMaxRetries(int aMaxRetries)
   {
      // Example: 3 becomes the text expression "3", and the retry vetoer is then attached to it.
      maxRetriesExpr = new TextExpression(String.valueOf(aMaxRetries));
      maxRetriesExpr.addVetoer(getMaxRetryVetoer());
   }

   /**
    * Returns the flushInputBuf.
    * 
    * @return boolean
    */
   public boolean getFlushInputBuf()
   {
      return flushInputBuf;
   }

   /**
    * Sets the flushInputBuf.
    * 
    * @param aFlushInputBuf
    *            the flushInputBuf to set
    */
   public void setFlushInputBuf(boolean aFlushInputBuf)
   {
      flushInputBuf = aFlushInputBuf;
   }

}
