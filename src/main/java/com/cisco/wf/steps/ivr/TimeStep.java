/*
 * Chooses an output branch by time of day. execute evaluates a time zone expression, reads the
 * current time in that zone and returns the index of the first TimeConnectionData, in vector
 * order, owning a TimeRange that contains it; otherwise it returns the default branch. Branch i
 * matches element i of timeData, because setTimeData sets the output count and labels from the
 * vector. compile parses and preprocess prepares the time zone expression with one shared
 * validator. The expression and vector are written after a version number, and variable-output
 * listeners live in a transient helper rebuilt on demand.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.expression.Expression;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.services.alarm.ParameterList;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;
import com.cisco.wfapi.step.WFVariableOutputsEvent;
import com.cisco.wfapi.step.WFVariableOutputsListener;
import com.cisco.wfapi.step.WFVariableOutputsStep;
import com.cisco.wfapi.step.WFVariableOutputsStepHelper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

public class TimeStep extends CoreIVRStep implements WFVariableOutputsStep {

    static final String STEP_NAME = "Time of Day";
    static final String SUBFACILITYNAME = "GENERAL_STEPS";

    private static final long serialVersionUID = 1059221497805070657L;
    private Vector timeData = null;
    /**
     * Starts as the text of the expression library's default TimeZone result, so a new step uses
     * that zone until the designer enters another.
     */
    private TextExpression timezoneExpr = new TextExpression(Expression.stringOf(Expression.getDefaultContext().getDefaultResult(TimeZone.class)));

    private static ExpressionValidator timezoneValidator = null;

    /**
     * Lazily creates the validator for time zone expressions.
     */
    static ExpressionValidator getTimeZoneValidator()
    {
        // One validator for TimeZone results is shared by every TimeStep and built on first use by
        // preprocess or compile.
        if(timezoneValidator == null)
    	    timezoneValidator = new ExpressionValidator(TimeZone.class, false, false);
        return timezoneValidator;
    }

    public TimeStep() {
        super();

        // Set initial number of branches
        setNumberOfOutputPoints(5);
        setOutputLabelAt(0, "Connection 1");
        setOutputLabelAt(1, "Connection 2");
        setOutputLabelAt(2, "Connection 3");
        setOutputLabelAt(3, "Connection 4");
        setOutputLabelAt(4, "The Rest");

        // Default data
        timeData = new Vector(5);
        // Element index here equals branch index, which is what execute returns on a match.
        timeData.addElement(new TimeConnectionData("Connection 1"));
        timeData.addElement(new TimeConnectionData("Connection 2"));
        timeData.addElement(new TimeConnectionData("Connection 3"));
        timeData.addElement(new TimeConnectionData("Connection 4"));
        timeData.addElement(new TimeConnectionData("The Rest"));
    }

    public int execute(WFWorkflowTask task) throws WFExecutionException {

        if (this.tLog.isDebugTraceEnabled())
            this.tLog.trace("Task:" + task.getID() + " Executing TimeStep");

        WFContext context = task.getContext();
        ExpressionContext exprContext = new WFExpressionContext(context);

        // Get the time zone object
        TimeZone timezone = (TimeZone) timezoneExpr.evaluate(exprContext);
        if (this.tLog.isDebugTraceEnabled())
            this.tLog.trace("Task:" + task.getID() + " Time Zone is NULL, Get the default primary timezone: " + timezone.getID());

        // Create a calendar object for current date/time.
        Date now = new Date();
        // The calendar takes this zone so the hour and minute read by TimeRange.inRange are local
        // to it; 14:30:00.000 gives ((14*60+30)*60)*1000 = 52,200,000 ms, inside a range from
        // 43,200,000 to 86,400,000 but not one from 0 to 43,200,000.
        Calendar currentTime = Calendar.getInstance(timezone);
        currentTime.setTime(now);
        if (this.tLog.isDebugTraceEnabled())
            this.tLog.trace("Task:" + task.getID() + " Current Time: " + now + " Time Zone: " + timezone.getID());

        TimeConnectionData tcData = null;
        // Connections are scanned in vector order and the first matching range wins, so when
        // ranges of two connections overlap the lower index is returned.
        for(int i=0; i<this.timeData.size(); i++) {
            // Get next time range
            tcData = (TimeConnectionData)this.timeData.elementAt(i);
            // Check all the time range in this time connection object
            TimeRange aRange = null;
            for(int j=0; j<tcData.numberOfTimeRanges(); j++) {
                // Get next time range
                aRange = tcData.getTimeRange(j);
                // Check if current time lies within this time range
                if(aRange.inRange(currentTime)) {
                    if (this.tLog.isDebugTraceEnabled())
                        this.tLog.trace("Task:" + task.getID() + " TimeStep Output: " + i);
                    return i;
                }
            }// end for...
        }// end for...

        // Could not find time range, default branch executed
        this.tLog.trace("Task:" + task.getID() + " Could not find time range, default branch executed: " + currentTime.get(Calendar.HOUR_OF_DAY) + ":" + currentTime.get(Calendar.MINUTE));
        ParameterList paramList = tLog.createNewParameterList("TASK_ID", java.lang.Long.toString(task.getID()));
        paramList.addParameter("HOUR_OF_DAY", java.lang.Integer.toString(currentTime.get(Calendar.HOUR_OF_DAY)));
        paramList.addParameter("MINUTE", java.lang.Integer.toString(currentTime.get(Calendar.MINUTE)));
        this.tLog.trace("COULD_NOT_FIND_TIME_RANGE- using The Rest");
        // Reached when no range matches, including when every connection has no ranges.
        return getDefaultBranchIndex();

    }

    public int getDefaultBranchIndex() {
        // Falls back to the last index when no label is "The Rest"; with an empty vector the
        // result is -1.
        int defaultIndex = this.timeData.size()-1;
        TimeConnectionData tcData = null;
        String defaultBranchLabel = "The Rest";
        for(int i=0; i<this.timeData.size(); i++) {
            // Get the time data object at this index
            tcData = (TimeConnectionData)this.timeData.elementAt(i);
            // Get label string
            String timeDataLabel = tcData.getLabel();
            // Default time range can be changed by renaming
            // the time connection branch to "The Rest".
            if(timeDataLabel.equals(defaultBranchLabel)) {
                // The first element labelled "The Rest" wins if several share that label.
                defaultIndex = i;
                break;
            }
        }
        return defaultIndex;
    }

    public void setTimeData(Vector aTimeData, Enumeration mapping) {
        // The given vector itself is stored, so later changes by the caller are seen by execute;
        // null clears the data but leaves the output points as they were.
        this.timeData = aTimeData;
        if (aTimeData == null)
            return;

        // Output i takes the label of element i, keeping the indices returned by execute in step
        // with the outputs.
        this.setNumberOfOutputPoints(aTimeData.size());
        TimeConnectionData tcData = null;
        for(int i=0; i<aTimeData.size(); i++) {
            // Get the next branch
            tcData = (TimeConnectionData)aTimeData.elementAt(i);
            // Set branch's label
            this.setOutputLabelAt(i, tcData.getLabel());
        }
        if (mapping != null) {
            // Listeners hear of the change only when a mapping is given; a null mapping changes
            // the outputs without an event.
            fireOutputsChanged(new WFVariableOutputsEvent(this, mapping));
        }
    }
    public Vector getTimeData() { return this.timeData; }

    public TextExpression getTimeZoneExpr() { return this.timezoneExpr; }

    public void setTimeZoneExpr(TextExpression expr) { this.timezoneExpr = expr; }

    public void preprocess() throws WFPreprocessException
    {
        registerTracingService(SUBFACILITYNAME);

        WFContextDefinition myContext = container.getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(myContext);

        try {
            // Any failure is rethrown as WFPreprocessException, keeping its message and cause.
            this.timezoneExpr.preprocess(exprContext, TimeStep.getTimeZoneValidator());
        } catch (Exception e) {
            throw new WFPreprocessException(e.getMessage(), e);
        }
    }
    public void compile(CompilationReport report) {

        WFContextDefinition context = this.getContainer().getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(context);

        try{
            // A parse failure becomes a compile error quoting the expression text instead of
            // stopping the compile.
            this.timezoneExpr.parse(exprContext, TimeStep.getTimeZoneValidator());
        } catch (ExpressionException e) {
            report.addCompileError("Time of Day Invalid Time Zone : " + this.timezoneExpr, e, 1);
        }
    }

    //
    // handle serialization
    // ---------------------
    //
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // Version 2 streams are read directly; version 1 goes through
        // readObjectIncompatibleVersion, and any other number fails with IOException.
        int objectVersion = in.readInt();
        if(objectVersion == this.getVersionID())
            this.readObjectCurrentVersion(in);
        else
            this.readObjectIncompatibleVersion(objectVersion,in);
    }

   private void writeObject(ObjectOutputStream out) throws IOException
   {
       // readObject expects this int first, then the expression, then the vector.
       out.writeInt(this.getVersionID());	//Write Version Id
       this.writeObjectCurrentVersion(out);
   }

   private void readObjectVersionOne(ObjectInputStream stream) throws IOException, ClassNotFoundException
   {
	    // Default to the system timeZone
		String ptz = Expression.stringOf(Expression.getDefaultContext().getDefaultResult(TimeZone.class));
		// Version 1 streams carry only the vector, so the time zone expression is reset to the
		// default zone's text before the vector is read.
		this.timezoneExpr = new TextExpression(ptz);
		this.timeData = (Vector) stream.readObject();
   }

   private void readObjectCurrentVersion(ObjectInputStream stream) throws IOException, ClassNotFoundException
   {
		this.timezoneExpr = (TextExpression)stream.readObject();
		this.timeData = (Vector) stream.readObject();
   }

   private void writeObjectCurrentVersion(ObjectOutputStream stream) throws IOException
   {
		stream.writeObject(this.timezoneExpr);
		stream.writeObject(this.timeData);
   }
   private void readObjectIncompatibleVersion(int versionID, ObjectInputStream stream) throws IOException, ClassNotFoundException
   {
      switch(versionID)
      {
         case 1:
            this.readObjectVersionOne(stream);
            break;
         default:
            throw new IOException("unsupported version: " + versionID);
      }
   }

  /**
   * Raise this together with a new reader when the written fields change, and give the old number
   * a case in readObjectIncompatibleVersion.
   */
  private final static int CURRENT_VERSION = 2;
  private int getVersionID()
  {
      return CURRENT_VERSION;
  }
  
  // Variable Outputs Step Helper
  private transient WFVariableOutputsStepHelper vosHelper =
          new WFVariableOutputsStepHelper();
  /**
   * From the WFVariableOutputStep interface.
   * @param ol 
   */
  public void addVariableOutputsListener(WFVariableOutputsListener ol) {
      // The helper is transient and its initializer does not run on deserialization, so a
      // deserialized step has none until verifyHelper builds one; listeners added before
      // serialization are not carried over.
      verifyHelper();
      vosHelper.addVariableOutputsListener(ol);
  }
  
  /**
   * From the WFVariableOutputStep interface.
   * @param ol 
   */
  public boolean removeVariableOutputsListener(WFVariableOutputsListener ol) {
      verifyHelper();
      return vosHelper.removeVariableOutputsListener(ol);
  }
  
  /**
   * Call this when the outputs are changed to inform listeners
   *
   * @param evt 
   */
  protected void fireOutputsChanged(WFVariableOutputsEvent evt) {
      verifyHelper();
      vosHelper.fireOutputsChanged(evt);
  }
  
 /**
   * Verify that the helper is not null
   *
   */
  private void verifyHelper() {
      // Builds a fresh, empty helper on first use after deserialization.
      if (vosHelper == null) {
          vosHelper = new WFVariableOutputsStepHelper();
      }
  }
  
}
