/*
 * Runs a script whose Calendar step sends each of its four outputs to an assign that writes that
 * output's name into "result", so the value read back after a run shows which branch the step
 * took. Two full-time calendars are stored through CCCalendarService, one of them with a holiday
 * dated now. The script then runs with each stored id and with an id that neither store call
 * returned. Provider.shutdown brackets the whole test.
 */
package com.cisco.wf.steps.ivr;

import static org.junit.Assert.assertEquals;

import com.cisco.cccalendar.CCCalendar;
import com.cisco.expression.TextExpression;
import com.cisco.persistence.Provider;
import com.cisco.wf.calendar.CalendarEnum;
import com.cisco.wf.calendar.beans.CCCalendarBean;
import com.cisco.wf.calendar.beans.CCHolidayBean;
import com.cisco.wf.calendar.service.CCCalendarService;
import com.cisco.wf.steps.ScriptEngine;
import com.cisco.wfframework.engine.core.WFWorkflowImpl;
import com.cisco.wfframework.steps.core.StepAssign;
import com.cisco.wfframework.steps.core.StepEnd;
import com.cisco.wfframework.steps.core.StepStart;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

/**
 * The Calendar step of a script reads the calendar the admin side stored: a
 * full-time calendar with today as a holiday takes Holidays, without it Business Hours, and a
 * calendar the store does not have takes Failure.
 */
public class CCCalendarScriptTest {

    /**
     * Output i of the calendar step goes to an assign of branches[i], so output 1 leaves "holiday"
     * in result; every assign then goes on to the single end step.
     */
    private static WFWorkflowImpl script() {
        WFWorkflowImpl wf = new WFWorkflowImpl("calendar.aef");
        // The calendar variable starts null; each run supplies it through the trigger map under
        // the same name "cal".
        wf.getVariables().add("cal", CCCalendar.class, null);
        wf.getVariables().add("result", String.class, "");
        CCCalendarStep step = new CCCalendarStep();
        step.setCalendarExpr(new TextExpression("cal"));
        int start = wf.addStep(new StepStart());
        int c = wf.addStep(step);
        int end = wf.addStep(new StepEnd());
        wf.link(start, 0, c);
        String[] branches = { "business", "holiday", "rest", "failure" };
        for (int i = 0; i < branches.length; i++) {
            StepAssign a = new StepAssign();
            // The branch name is wrapped in quotes so the expression is a string literal, e.g.
            // "\"holiday\"".
            a.setNameValue("result", new TextExpression("\"" + branches[i] + "\""));
            int s = wf.addStep(a);
            wf.link(c, i, s);
            wf.link(s, 0, end);
        }
        return wf;
    }

    /**
     * Builds a full-time calendar in the JVM's default zone and, when asked, adds one holiday
     * dated at the current instant. It returns the record id that createCalendarRecord gives back,
     * which run then passes to the script.
     */
    private static int store(String name, boolean holidayToday) {
        CCCalendarBean cal = new CCCalendarBean();
        cal.setName(name);
        cal.setTimeZone(TimeZone.getDefault().getID());
        cal.setCalType(CalendarEnum.CalendarType.FULLTIME.getType());
        if (holidayToday) {
            CCHolidayBean holiday = new CCHolidayBean();
            holiday.setName("Today");
            holiday.setDate(new Date());
            cal.setHasholidays(true);
            cal.setHolidays(Collections.singletonList(holiday));
        }
        return new CCCalendarService().createCalendarRecord(cal);
    }

    private static Object run(ScriptEngine engine, int id) throws Exception {
        // Each run wraps the id as decimal text, e.g. 7 becomes new CCCalendar("7"), and reads
        // back only the result variable.
        return engine.run(Collections.<String, Object>singletonMap("cal", new CCCalendar(Integer.toString(id))))
            .getValue("result");
    }

    @Test
    public void calendarStepTakesTheHolidayBusinessAndFailureBranches() throws Exception {
        Provider.shutdown();
        try (ScriptEngine engine = new ScriptEngine(script())) {
            // the holiday stored as today must still be today when the step runs
            long toMidnight = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
                - System.currentTimeMillis();
            // With under 30 seconds left before local midnight, the test sleeps until one second
            // past it, e.g. 12 s left gives a 13 s sleep, so the holiday stored next and the runs
            // fall on the same day.
            if (toMidnight < 30000) Thread.sleep(toMidnight + 1000);
            int holiday = store("Closed today", true);
            int open = store("Open", false);
            assertEquals("holiday", run(engine, holiday));
            assertEquals("business", run(engine, open));
            // An id 100 above the last stored one, which neither store call returned here, is
            // expected to take the failure output.
            assertEquals("failure", run(engine, open + 100));
        } finally {
            Provider.shutdown();
        }
    }
}
