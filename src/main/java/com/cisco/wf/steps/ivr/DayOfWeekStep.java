/*
 * Chooses a workflow branch from the current day of the week. The step keeps three structures that
 * must agree: one text expression per output (connections), a map from each connection label to a
 * seven-entry array of selected days, and a seven-entry dayMap from day (Monday first) to output
 * index. The customizer replaces all three at once through setConnections. preprocess or compile
 * resolves the expressions against the workflow context; execute then evaluates the time-zone
 * expression and returns today's dayMap entry as the chosen output. Serialization writes a version
 * number first, so older saved steps can still be read.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.expression.Expression;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.ExpressionVetoer;
import com.cisco.expression.LiteralExpressionValidator;
import com.cisco.expression.StringLengthExpressionVetoer;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.services.alarm.ParameterList;
import com.cisco.swing.DayOfWeekComponent;
import com.cisco.wf.subsystems.obj.WFNoDayOfWeekFoundException;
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
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

/**
 * A step for branching a workflow based on the day of the week. Implements
 * <code>WFVariableOutputsStep</code> by using a day-to-output map that
 * is looked up at runtime.
 **/
public class DayOfWeekStep extends CoreIVRStep
  implements WFVariableOutputsStep {
  /** Name of step. */
  final static String STEP_NAME = "Day of Week";
  /**
   * Subfacility name that preprocess registers with the tracing service.
   */
  final static String SUBFACILITYNAME = "GENERAL_STEPS";

  private static final long serialVersionUID = 8115823219921643290L;
  /**
   * Written as the first int of every serialized form; readObject compares the stored number with
   * it to pick a reader, so it must change whenever the written fields change.
   */
  private static final int CURRENT_VERSION = 3;
  /**
   * The three validators and vetoers are shared by all instances and are created on first use by
   * the getters below.
   */
  private static ExpressionValidator connValidator =
    null;
  private static ExpressionValidator timezoneValidator =
    null;
  private static ExpressionVetoer emptyStringVetoer =
    null;
  // Defaults to the default time zone of the expression context.
  private TextExpression timezoneExpr =
    new TextExpression(Expression.stringOf(Expression.getDefaultContext().
	      getDefaultResult(TimeZone.class)));

  /**
   * Rejects strings shorter than 1, so a connection label cannot be blank; setDaysData and the
   * customizer attach it to each connection expression.
   */
  static ExpressionVetoer getEmptyStringVetoer() {
    if (emptyStringVetoer == null) {
      emptyStringVetoer =
        new StringLengthExpressionVetoer(1, Integer.MAX_VALUE);
    }
    return emptyStringVetoer;
  }

  /**
   * Connection labels must be literal String expressions, because their results are read with
   * getResult for output labels and map keys.
   */
  static ExpressionValidator getConnValidator() {
    if (connValidator == null) {
      connValidator = new LiteralExpressionValidator(String.class);
    }
    return connValidator;
  }

  /**
   * Checks that the time-zone expression yields a TimeZone; the customizer's time-zone panel uses
   * the same validator.
   */
  static ExpressionValidator getTimeZoneValidator() {
    if (timezoneValidator == null) {
      timezoneValidator = new ExpressionValidator(TimeZone.class, false, false);
    }
    return timezoneValidator;
  }

  /**
   * Output i is labelled with the result of connections[i], so this array's order fixes the output
   * numbers that dayMap refers to.
   */
  private TextExpression[] connections = new TextExpression[0];
  // key: connection label, value: boolean per day of week
  private Map connectionMap = new HashMap();

  /**
   * Index 0 is Monday through index 6 for Sunday; each entry is the output index execute returns
   * for that day, and -1 means no output has claimed the day.
   */
  private int[] dayMap =
      new int[] {
        -1, -1, -1, -1, -1, -1, -1
      };

  /**
   * Starts with no output points; setAllOutputLabels creates them from the connections.
   */
  public DayOfWeekStep() {
    setNumberOfOutputPoints(0);
  }

  public int execute(WFWorkflowTask task)
    throws WFExecutionException {

    if (tLog.isDebugTraceEnabled()) {
      tLog.trace("Task:" + task.getID() + " Executing DayOfWeekStep");
    }
    // Get the context
    WFContext context = task.getContext();
    // Wraps this task's runtime context, so the time-zone expression is evaluated against this
    // task's values.
    ExpressionContext exprContext = new WFExpressionContext(context);
    TimeZone timezone = (TimeZone)timezoneExpr.evaluate(exprContext);
    if (tLog.isDebugTraceEnabled()) {
      tLog.trace("Task:" + task.getID() +
       " Time Zone is NULL, Get the default primary timezone: " +
       timezone.getID());
    }

    int aDay = -1;
    // The day is taken in the evaluated zone, so near midnight two zones can choose different
    // outputs: at 23:30 on Sunday in one zone it may already be Monday in another, giving
    // dayMap[6] versus dayMap[0].
    Calendar today = Calendar.getInstance(timezone);
    // Translates Calendar's Sunday-first numbering into dayMap's Monday-first index; for example,
    // a Wednesday returns dayMap[2].
    switch (today.get(Calendar.DAY_OF_WEEK)) {
      case Calendar.SUNDAY: return dayMap[6];
      case Calendar.MONDAY: return dayMap[0];
      case Calendar.TUESDAY: return dayMap[1];
      case Calendar.WEDNESDAY: return dayMap[2];
      case Calendar.THURSDAY: return dayMap[3];
      case Calendar.FRIDAY: return dayMap[4];
      case Calendar.SATURDAY: return dayMap[5];
      // Reached only if Calendar yields a value outside SUNDAY to SATURDAY; aDay is still -1 here,
      // so the trace and the CURRENT_DAY alarm parameter report -1 before the task fails.
      default:
        tLog.trace("Task:" + task.getID() +
         " Could not find a range of days that contains the current day:" +
         aDay);
        ParameterList paramList = tLog.createNewParameterList("TASK_ID",
         Long.toString(task.getID()));
        paramList.addParameter("CURRENT_DAY", Integer.toString(aDay));
        tLog.sendAlarm("COULD_NOT_FIND_RANGE_OF_DAYS", paramList);
        throw new WFNoDayOfWeekFoundException("Could not find a range of days that contains the current day");
    }
  }

  /**
   * Rebuilds the output points from scratch to match connections, so output i always carries the
   * label of connections[i].
   */
  public void setAllOutputLabels() {
    setNumberOfOutputPoints(connections.length);
    for (int i = 0; i < connections.length; i++) {
      setOutputLabelAt(i, (String)connections[i].getResult());
    }
  }

  /**
   * Returns the stored array itself, which the customizer loads into its table.
   */
  TextExpression[] getConnections() {
    return connections;
  }

  Map getConnectionMap() {
    return connectionMap;
  }

  /**
     Sets the connections. This method also resets the output points.
     If mapping is not null, listeners are notified that the outputs
     changed.

     @param conns the names of the outputs of this step.
     @param connectionMap maps each connection label to its selected days
     @param dayMap maps days to the corresponding outputs
     @param mapping the mapping from the previous outputs to the new
     connections, or null.
  */
  void setConnections(TextExpression[] conns,
                      Map connectionMap, int[] dayMap, Enumeration mapping) {
    // All three structures are replaced together so that they stay consistent; the passed objects
    // are stored as given, without copying.
    connections = conns;
    this.connectionMap = connectionMap;
    this.dayMap = dayMap;
    // Output points are rebuilt before listeners are notified, so a listener sees the new outputs.
    setAllOutputLabels();

    if (mapping != null)
      fireOutputsChanged(new WFVariableOutputsEvent(this, mapping));
  }

  /**
     Called by deserialization to create the connections list when reading
     old versions.
  */
  void setDaysData(Vector data) {
    // Old saved data is a Vector of DaysConnectionData, one per output in order; each element
    // becomes a connection, a day array in connectionMap and entries in dayMap.
    connections = new TextExpression[data.size()];
    connectionMap = new HashMap();
    // Every entry starts at 0 rather than -1, so a day that no element lists maps to output 0.
    dayMap = new int[DayOfWeekComponent.DAYS.length];
    for (int i = 0; i < data.size(); i++) {
      DaysConnectionData dcd = (DaysConnectionData)data.elementAt(i);
      String conn = dcd.getLabel();
      // A missing label becomes the empty string, which then also serves as its key in
      // connectionMap.
      if (conn == null)
        conn = "";
      connections[i] = new TextExpression(conn);
      connections[i].addVetoer(getEmptyStringVetoer());
      boolean [] days = new boolean[DayOfWeekComponent.DAYS.length];
      for (int j = 0; j < dcd.numberOfDays(); j++) {
        int day = dcd.getDay(j);
        days[day] = true;
        // If two elements list the same day, the later element wins in dayMap, while both keep the
        // day marked in their own arrays.
        dayMap[day] = i;
      }
      // Elements with the same label share one key, so the later day array replaces the earlier
      // one.
      connectionMap.put(conn, days);
    }
  }

  /**
   * Gets the expression for the time zone used for determining the current day
   * of the week.
   * @return an expression for time zone.
   */
  public TextExpression getTimeZoneExpr() {
    return timezoneExpr;
  }


 /**
   * Sets the expression for the time zone used for determining the current day
   * of the week.
   * @param expr expression for time zone.
   */
  public void setTimeZoneExpr(TextExpression expr) {
    this.timezoneExpr = expr;
  }


  /**
     Preprocesses the objects in this step. This converts all the
     expressions.
  */
  public void preprocess()
    throws WFPreprocessException {

    registerTracingService(SUBFACILITYNAME);
    WFContextDefinition context = getContainer().getContextDefinition();
    ExpressionContext exprContext = new WFExpressionContext(context);

    // A step with no outputs is rejected, since execute would have no branch to return.
    if (connections.length == 0)
      throw new WFPreprocessException("no options configured; must at least have one option");

    // The first failing expression stops the loop; its error is rethrown as a
    // WFPreprocessException that keeps the original cause.
    try {
      for (int i = 0; i < connections.length; i++) {
        connections[i].preprocess(exprContext, getConnValidator());
      }
      timezoneExpr.preprocess(exprContext, getTimeZoneValidator());
    } catch (Exception e) {
      throw new WFPreprocessException(e.getMessage(), e);
    }
  }

  /**
     Compiles the objects in this step. This resolves all the expressions.
  */
  public void compile(CompilationReport report) {

    // Unlike preprocess, compile adds each error to the report and keeps going, so every bad
    // connection and the time zone are reported in one pass.
    WFContextDefinition context = getContainer().getContextDefinition();
    ExpressionContext exprContext = new WFExpressionContext(context);

    if (connections.length == 0) {
      report.addCompileError("Day of Week: No options configured; must at least have one option",
                             1);
    }

    for (int i = 0; i < connections.length; i++) {
      try {
        connections[i].parse(exprContext, getConnValidator());
      } catch (ExpressionException e) {
        report.addCompileError("Day of Week: Invalid connection: " +
                               connections[i], e, 1);
      }
    }
    try {
      timezoneExpr.parse(exprContext, getTimeZoneValidator());
    } catch (ExpressionException e) {
      report.addCompileError("Day of Week Invalid Time Zone : " + timezoneExpr,
                             e, 1);
    }
  }


  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException {

    // The version int written first by writeObject picks the reader; versions 1, 2 and 3 are
    // recognised.
    int objectVersion = in.readInt();
    if (objectVersion == getVersionID())
      readObjectCurrentVersion(in);
    else
      readObjectIncompatibleVersion(objectVersion, in);
  }

  private void writeObject(ObjectOutputStream out)
    throws IOException {
    out.writeInt(getVersionID());
    writeObjectCurrentVersion(out);
  }

  /**
   * Reads the fields in the same order writeObjectCurrentVersion writes them; changing one side
   * requires changing the other and raising CURRENT_VERSION.
   */
  private void readObjectCurrentVersion(ObjectInputStream stream)
    throws IOException, ClassNotFoundException {

      timezoneExpr = (TextExpression)stream.readObject();
      connections = (TextExpression[])stream.readObject();
      connectionMap = (Map)stream.readObject();
      dayMap = (int[])stream.readObject();
  }

  /**
   * Version 2 stored no time zone, so the step falls back to the expression context's default
   * zone, as a new step does.
   */
  private void readObjectVersionTwo(ObjectInputStream stream)
    throws IOException, ClassNotFoundException {

      String ptz = Expression.stringOf(Expression.getDefaultContext().
	      getDefaultResult(TimeZone.class));
      timezoneExpr = new TextExpression(ptz);

      connections = (TextExpression[])stream.readObject();
      connectionMap = (Map)stream.readObject();
      dayMap = (int[])stream.readObject();
  }

  /**
   * Version 1 stored only the Vector of day groups; setDaysData derives the three current
   * structures from it.
   */
  private void readObjectVersionOne(ObjectInputStream stream)
    throws IOException, ClassNotFoundException {

      String ptz = Expression.stringOf(Expression.getDefaultContext().
	      getDefaultResult(TimeZone.class));
      timezoneExpr = new TextExpression(ptz);

    setDaysData((Vector)stream.readObject());
  }

  private void writeObjectCurrentVersion(ObjectOutputStream stream)
    throws IOException {

    stream.writeObject(timezoneExpr);
    stream.writeObject(connections);
    stream.writeObject(connectionMap);
    stream.writeObject(dayMap);
  }

  private void readObjectIncompatibleVersion(int versionID,
                                             ObjectInputStream stream)
    throws IOException, ClassNotFoundException {
    switch (versionID) {

      case 1:
        readObjectVersionOne(stream);
        break;

      case 2:
        readObjectVersionTwo(stream);
        break;

      // For any other version nothing more is read from the stream.
      default:
        break;
    }
  }


  private int getVersionID() {
    return CURRENT_VERSION;
  }

  // WFVariableOutputsStep support
  private transient WFVariableOutputsStepHelper vosHelper =
    new WFVariableOutputsStepHelper();

  public void addVariableOutputsListener(WFVariableOutputsListener ol) {
    verifyHelper();
    vosHelper.addVariableOutputsListener(ol);
  }

  public boolean removeVariableOutputsListener(WFVariableOutputsListener ol) {
    verifyHelper();
    return vosHelper.removeVariableOutputsListener(ol);
  }

  /**
   * Delegates to the helper; setConnections calls it when an output mapping is supplied.
   */
  protected void fireOutputsChanged(WFVariableOutputsEvent evt) {
    verifyHelper();
    vosHelper.fireOutputsChanged(evt);
  }

  /**
   * vosHelper is transient and so is null after deserialization; each helper-using method calls
   * this first to recreate it, without listeners.
   */
  private void verifyHelper() {
    if (vosHelper == null) {
      vosHelper = new WFVariableOutputsStepHelper();
    }
  }
}
