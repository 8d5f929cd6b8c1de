/*
 * Holds string keys for log and message entries; each constant's value is the same as its name.
 */
package com.cisco.wf.steps.ged125;

import com.cisco.log.LogMnemonics;

/** Get Enterprise CallInfo Step Mnemonics for Reason/Messages Text in MessageCatalog*/

public interface Mnemonics 
	extends LogMnemonics {
    /**
     * LogCatalog uses these three keys for its entries; the INVALID_ keys below have no entry in
     * that catalog.
     */
    public final static String ICM_STEP_RUNNING     = "ICM_STEP_RUNNING";
    public final static String ICM_STEP_STOPPING     = "ICM_STEP_STOPPING";
    public final static String ICM_EXCEPTION     = "ICM_EXCEPTION";

    public final static String INVALID_INCALLOBS   = "INVALID_INCALLOBS";
    public final static String INVALID_CALLOBJ   = "INVALID_CALLOBJ";
    public final static String INVALID_ENCODE_FORMAT   = "INVALID_ENCODE_FORMAT";

    public final static String INVALID_ENCODETYPE   = "INVALID_ENCODETYPE";

    public final static String INVALID_DECODETYPE   = "INVALID_DECODETYPE";
}
