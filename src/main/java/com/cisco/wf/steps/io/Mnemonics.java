/*
 * Adds the log key for REST step errors to the shared log mnemonics.
 */
package com.cisco.wf.steps.io;

import com.cisco.log.LogMnemonics;

public interface Mnemonics extends LogMnemonics{
    String STEP_REST_ERROR = "STEP_REST_ERROR";
}
