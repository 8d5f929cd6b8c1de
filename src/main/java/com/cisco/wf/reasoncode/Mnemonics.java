package com.cisco.wf.reasoncode;

import com.cisco.log.LogMnemonics;

/**
 * Log mnemonics catalog.
 */
public interface Mnemonics extends LogMnemonics {

    // Reasoncode Sync retry failed
    public static final String REASONCODE_SYNC_RETRY_ERROR = "REASONCODE_SYNC_RETRY_ERROR";
}
