/*
 * Runs a script, on a trigger that supplies the time zone tz, through a Time step and a Day of
 * Week step. It then loops twice through a label, an assign, an if, a delay and a goto, and writes
 * result as half/day/laps, e.g. "am/weekday/2". The test runs it in UTC and in Etc/GMT-12, which
 * is twelve hours ahead, and compares each result with the same value computed by Calendar in that
 * zone.
 */
package com.cisco.wf.steps.ivr;

import static org.junit.Assert.assertEquals;

import com.cisco.expression.TextExpression;
import com.cisco.wf.steps.ScriptEngine;
import com.cisco.wfframework.engine.core.WFWorkflowImpl;
import com.cisco.wfframework.steps.core.StepAssign;
import com.cisco.wfframework.steps.core.StepDelay;
import com.cisco.wfframework.steps.core.StepEnd;
import com.cisco.wfframework.steps.core.StepGoto;
import com.cisco.wfframework.steps.core.StepIf;
import com.cisco.wfframework.steps.core.StepLabel;
import com.cisco.wfframework.steps.core.StepStart;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import org.junit.Test;

/**
 * From the start, a script with start, assign, if, goto, delay, end, a
 * TimeStep and a DayOfWeekStep runs on a trigger and takes the branches of the time and day in
 * the time zone the trigger gives; two zones twelve hours apart take opposite time branches.
 */
public class TimeAndDayScriptTest {

    private static StepAssign assign(String var, String expr) {
        StepAssign a = new StepAssign();
        a.setNameValue(var, new TextExpression(expr));
        return a;
    }

    private static WFWorkflowImpl script() {
        WFWorkflowImpl wf = new WFWorkflowImpl("timeday.aef");
        wf.getVariables().add("tz", TimeZone.class, TimeZone.getTimeZone("UTC"));
        wf.getVariables().add("half", String.class, "");
        wf.getVariables().add("day", String.class, "");
        wf.getVariables().add("laps", Integer.class, Integer.valueOf(0));
        wf.getVariables().add("result", String.class, "");

        // Three outputs: Morning covers 0 to 12 hours, Afternoon covers 12 to 24 hours, and "The
        // Rest" has no range; the two ranges together cover the whole day.
        TimeStep time = new TimeStep();
        time.setTimeZoneExpr(new TextExpression("tz"));
        TimeConnectionData am = new TimeConnectionData("Morning");
        am.addTimeRange(new TimeRange(0, 12 * 3600000L));
        TimeConnectionData pm = new TimeConnectionData("Afternoon");
        pm.addTimeRange(new TimeRange(12 * 3600000L, 24 * 3600000L));
        Vector data = new Vector();
        data.add(am);
        data.add(pm);
        data.add(new TimeConnectionData("The Rest"));
        time.setTimeData(data, null);

        DayOfWeekStep dow = new DayOfWeekStep();
        dow.setTimeZoneExpr(new TextExpression("tz"));
        Map days = new HashMap();
        // Seven flags per connection; the int array sends the last two slots to connection 1.
        // Because expected() names Saturday and Sunday as weekend, those two slots are taken to
        // stand for them.
        days.put("Weekday", new boolean[] { true, true, true, true, true, false, false });
        days.put("Weekend", new boolean[] { false, false, false, false, false, true, true });
        dow.setConnections(new TextExpression[] { new TextExpression("\"Weekday\""), new TextExpression("\"Weekend\"") },
                days, new int[] { 0, 0, 0, 0, 0, 1, 1 }, null);

        int start = wf.addStep(new StepStart());
        int t = wf.addStep(time);
        int setAm = wf.addStep(assign("half", "\"am\""));
        int setPm = wf.addStep(assign("half", "\"pm\""));
        int setNone = wf.addStep(assign("half", "\"none\""));
        int d = wf.addStep(dow);
        int weekday = wf.addStep(assign("day", "\"weekday\""));
        int weekend = wf.addStep(assign("day", "\"weekend\""));
        StepLabel label = new StepLabel();
        label.setLabel("again");
        int again = wf.addStep(label);
        // The loop runs twice: laps becomes 1, 1 < 2 takes output 0 to the 0.01 delay and goto
        // again; laps becomes 2, and output 1 leads to done.
        int lap = wf.addStep(assign("laps", "laps + 1"));
        StepIf more = new StepIf();
        more.setExpr(new TextExpression("laps < 2"));
        int test = wf.addStep(more);
        StepDelay delay = new StepDelay();
        delay.setExpression(new TextExpression("0.01"));
        int wait = wf.addStep(delay);
        StepGoto g = new StepGoto();
        g.setLabel("again");
        int back = wf.addStep(g);
        int done = wf.addStep(assign("result", "half + \"/\" + day + \"/\" + laps"));
        int end = wf.addStep(new StepEnd());
        wf.link(start, 0, t);
        wf.link(t, 0, setAm);
        wf.link(t, 1, setPm);
        wf.link(t, 2, setNone);
        wf.link(setAm, 0, d);
        wf.link(setPm, 0, d);
        wf.link(setNone, 0, d);
        wf.link(d, 0, weekday);
        wf.link(d, 1, weekend);
        wf.link(weekday, 0, again);
        wf.link(weekend, 0, again);
        wf.link(again, 0, lap);
        wf.link(lap, 0, test);
        wf.link(test, 0, wait);
        wf.link(test, 1, done);
        wf.link(wait, 0, back);
        wf.link(done, 0, end);
        return wf;
    }

    /**
     * Computes the expected result from the current hour and weekday in tz, with laps fixed at 2
     * to match the loop.
     */
    private static String expected(TimeZone tz) {
        Calendar c = Calendar.getInstance(tz);
        int dow = c.get(Calendar.DAY_OF_WEEK);
        return (c.get(Calendar.HOUR_OF_DAY) < 12 ? "am" : "pm") + "/"
            + (dow == Calendar.SATURDAY || dow == Calendar.SUNDAY ? "weekend" : "weekday") + "/2";
    }

    @Test
    public void scriptTakesTheTimeAndDayBranchesOfTheTriggersZone() throws Exception {
        try (ScriptEngine engine = new ScriptEngine(script())) {
            // Etc/GMT-12 is UTC+12, so at any instant its hour is twelve hours off UTC's and the
            // two zones fall in opposite halves of the day.
            for (String zone : new String[] { "UTC", "Etc/GMT-12" }) {
                TimeZone tz = TimeZone.getTimeZone(zone);
                String before;
                Object result;
                // If the expected value changes between before and after a run, noon or midnight
                // passed in that zone during the run, so it is run again.
                do { // a run across noon or midnight in the zone is run again
                    before = expected(tz);
                    result = engine.run(Collections.singletonMap("tz", tz)).getValue("result");
                } while (!before.equals(expected(tz)));
                assertEquals(zone, before, result);
            }
        }
    }
}
