/*
 * Defines the "STEPS_DB" log catalog in US English. It holds one ERROR definition for a general DB
 * step exception, whose only parameter is the exception reason, plus a shared STEP_CONTEXT
 * parameter for describing a step.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.log.LogParameter;

import java.util.Locale;

public class DBStepsLogCatalog extends ListLogCatalog implements Constants, Mnemonics
{
    public DBStepsLogCatalog(String facilty)
    {
        super(facilty, "STEPS_DB", Locale.US);
    }

    /**
     * Parameters used by steps (not subsystems). As are needed, the parameters should migrate here.
     */

      public static final LogParameter STEP_CONTEXT = new LogParameter("step", "Step", "String", "A Description of the Step to get its Context");

    /**
     * See super class.
     */
    protected LogDefinition[] getContents()
    {
        // A new array is built on each call, so callers cannot alter a shared list.
        return new LogDefinition[] {
        new LogDefinition("STEPS_DB", ERROR, "General DB Step Exception", "If problem persist contact Cisco Technical Assistance Center", "There is exception occured during a DB Step execution.", new LogParameter[] {
            LogParameter.EXCEPTION_REASON
        })
        };
    }
}
