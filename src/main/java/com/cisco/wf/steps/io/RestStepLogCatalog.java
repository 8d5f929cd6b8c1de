/*
 * Log catalog for the REST step. The constructor passes the given facility name, the fixed catalog
 * name "STEP_REST" and the US locale to the list-based parent. getContents supplies the
 * definitions.
 */
package com.cisco.wf.steps.io;

import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.log.LogParameter;

import java.util.Locale;

public class RestStepLogCatalog extends ListLogCatalog implements Constants, Mnemonics {
    public RestStepLogCatalog(String facilty) {
        super(facilty, "STEP_REST", Locale.US);
    }
    
    // Log Parameters
    public static final LogParameter STEP_CONTEXT = new LogParameter("step",
            "Step", "String",
            "A Description of the Step to get its Context");
    
    /**
     * Builds a new array on each call. It holds one ERROR-level definition whose only parameter is
     * the exception reason.
     */
    protected LogDefinition[] getContents() {
        return new LogDefinition[] { 
            new LogDefinition(
                    "STEP_REST_ERROR",
                    ERROR,
                    "General REST Step Exception",
                    "If problem persist contact Northwind Technical Assistance Center",
                    "There is exception occured during REST Method Step execution.",
                    new LogParameter[] { LogParameter.EXCEPTION_REASON })

        };
    }
}
