package com.cisco.wf.steps.ivr;

import com.cisco.cache.CCCalendarCache;
import com.cisco.cache.CacheFactory;
import com.cisco.cccalendar.CCCalendar;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.wf.calendar.beans.CCCalendarBean;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;
import com.google.common.base.Optional;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * JavaBeans Bean for the Calendar activity.
 * Allows execution path selection based on Business Hours, Holidays
 * and The Rest
 */
public class CCCalendarStep extends CoreIVRStep {

	/**
	 * Keep this fixed so existing serialized steps still load.
	 */
	private static final long serialVersionUID = -4052962620978440519L;

	static final String STEP_NAME = "Calendar";
	static final String SUBFACILITYNAME = "GENERAL_STEPS";

	private String calendarVarName = "";
	
	// Passed in calendar expression
	private TextExpression calendarExpr = new TextExpression("");
	
	/**
	 * Built on first use and shared by every step and by the customizer.
	 */
	private static ExpressionValidator calendarValidator = null;

	// Indices of the outgoing branches 
    private static final int BUSINESS_HOURS_BRANCH_INDEX = 0;
    /**
     * The order must match the output labels set in the constructor. DEFAULT and
     * NON_BUSINESS_HOURS are both the third output, "The Rest".
     */
    private static final int HOLIDAYS_BRANCH_INDEX = 1;
    private static final int NON_BUSINESS_HOURS_BRANCH_INDEX = 2;
    private static final int DEFAULT_BRANCH_INDEX = 2; 
    private static final int FAILURE_BRANCH_INDEX = 3;

	static ExpressionValidator getCCCalendarValidator() {
		if (calendarValidator == null) {
			calendarValidator = new ExpressionValidator(CCCalendar.class, false, false);
		}
		return calendarValidator;
	}

	/**
	 * Constructor for the CCCalendarStep object 
	 */
	public CCCalendarStep() {
		setNumberOfOutputPoints(4);
		setOutputLabelAt(BUSINESS_HOURS_BRANCH_INDEX, "Business Hours");
		setOutputLabelAt(HOLIDAYS_BRANCH_INDEX, "Holidays");
		setOutputLabelAt(NON_BUSINESS_HOURS_BRANCH_INDEX, "The Rest");
		setOutputLabelAt(FAILURE_BRANCH_INDEX, "Failure");
	}

	/**
	 * Executes the CCCalendarStep.<br><br>
	 * 
	 * Gets the selected calendar bean and determines whether the current
	 * time is under one of the categories. 
	 * e.g. business hours, holidays, the rest.
	 * 
	 * @return              output branch for this step
	 *
	 */
	public int execute(WFWorkflowTask task) throws WFExecutionException {
		Log log = Log.getLog(Constants.TRACE_STEPS_CALENDAR_SUB_FACILITY_NAME);
		log.debug("Task:" + task.getID() + " Executing CCCalendarStep");

		WFContext context = task.getContext();
		ExpressionContext exprContext = new WFExpressionContext(context);
		
		// An empty expression is not a compile error, so it is caught here at run time.
		if (calendarExpr.isEmpty() == true) {
			log.debug("No calendar variable seems to be associated with the step ! Hence, moving to failure branch.");
			return FAILURE_BRANCH_INDEX;
		}
	    CCCalendar calendar = (CCCalendar) calendarExpr.evaluate(exprContext);
	    if (calendar == null) {
	    	log.debug("Calendar is null ! Hence, moving to failure branch.");
	    	return FAILURE_BRANCH_INDEX;
	    }
		log.debug(String.format("Selected calendar : %s", calendar.getId()));
		try {
			// obtain the calendar cache
			CCCalendarCache cache = CacheFactory.getCCCalendarCache();
			// obtain the calendar details
			Optional<CCCalendarBean> optionalCalendarBean = cache.get(calendar.getId());
			if (optionalCalendarBean.isPresent()) {
				CCCalendarBean calendarBean = optionalCalendarBean.get();
				log.debug(String.format("Obtained calendar from CCCalendarService : %s", calendarBean));
				// An unknown zone ID gives GMT from TimeZone.getTimeZone. The holiday and
				// business-hour checks use the calendar's own zone, not the server's.
				TimeZone timeZone = TimeZone.getTimeZone(calendarBean.getTimeZone());
				Calendar calendarForTodayAsPerTZ = Calendar.getInstance(timeZone);
				// Holidays are checked before business hours, so a holiday that falls inside
				// business hours takes the Holidays branch.
				if (calendarBean.hasHolidays() && calendarBean.isHoliday(calendarForTodayAsPerTZ) == true) {
					log.debug("Today is a holiday !");
					return HOLIDAYS_BRANCH_INDEX;
				}
				if (calendarBean.isBusinessHour(calendarForTodayAsPerTZ) == true) {
					log.debug("Its a business hour !");
					return BUSINESS_HOURS_BRANCH_INDEX;
				}
				log.debug("Its a NON business hour !");
				return NON_BUSINESS_HOURS_BRANCH_INDEX;
			}
			log.debug(String.format("No calendar found with id %s.Returning failure branch", calendar.getId()));
			return FAILURE_BRANCH_INDEX;
		}
		catch (Exception e) {
			log.debug("Exception when trying to retrieve calendar details", e);
			return FAILURE_BRANCH_INDEX;
		}
	}

	/**
	 * Reports compile error for this step to a CompilationReport
	 */
	public void compile(CompilationReport report) {
		Log log = Log.getLog(Constants.TRACE_STEPS_CALENDAR_SUB_FACILITY_NAME);

		WFContextDefinition context = getContainer().getContextDefinition();
		ExpressionContext exprContext = new WFExpressionContext(context);

		
		try {
			// An empty expression is left unchecked here.
			if (calendarExpr.isEmpty() == false) {
				calendarExpr.parse(exprContext, getCCCalendarValidator());
			}
		} catch (ExpressionException e) {
			log.debug("Exception when trying to compile CCCalendarStep", e);
			report.addCompileError("Calendar Invalid Calendar : " + calendarExpr, e, 1);
		}
	}

	/**
	 * Preprocesses the step.
	 * 
	 * If there is a problem with preprocessing the node
	 * then abort execution of the rest of the workflow.
	 */
	public void preprocess() throws WFPreprocessException {
		Log log = Log.getLog(Constants.TRACE_STEPS_CALENDAR_SUB_FACILITY_NAME);

		WFContextDefinition myContext = container.getContextDefinition();
		ExpressionContext exprContext = new WFExpressionContext(myContext);

		try {
			if (calendarExpr.isEmpty() == false) {
				calendarExpr.preprocess(exprContext, getCCCalendarValidator());
			}
		} catch (Exception e) {
			log.debug("Exception when trying to preprocess CCCalendarStep",  e);
			// Every preprocessing failure is rethrown as WFPreprocessException, which aborts the
			// workflow.
			throw new WFPreprocessException(e.getMessage(), e);
		}
	}

	public TextExpression getCalendarExpr() {
		return calendarExpr;
	}

	public void setCalendarExpr(TextExpression calendarExpr) {
		this.calendarExpr = calendarExpr;
	}

	/**
	 * Returns the name of the selected calendar
	 * @return name of the selected calendar
	 */
	public String getCalendarVarName() {
		return calendarVarName;
	}
	
	/**
	 * Sets the name of the selected calendar
	 * @param calendarVarName
	 */
	public void setCalendarVarName(String calendarVarName) {
		this.calendarVarName = calendarVarName;
		//update design label
		super.informDescriptionListeners();
	}

	/**
	 * Returns the description of the step.
	 * @return step description
	 */
	public String getDescription() {
		return "Calendar (" + calendarVarName + ")";
	}
	
	}
