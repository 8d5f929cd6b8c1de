package com.cisco.wf.steps.ivr;

import com.cisco.log.LogMnemonics;

/**
 *  Logging mnemonic definitions used by the Media Steps.
 * 
 */
public interface MediaStepMnemonics extends LogMnemonics {
    
    /**
     * Failure while a media step is running.
     * Log Params:
     * - Reason
     */
    public static final String MEDIA_STEP_RUNNING = "MEDIA_STEP_RUNNING";

    /**
     * Failure while a media step is stopping.
     * Log Params:
     * - Reason
     */
    public static final String MEDIA_STEP_STOPPING = "MEDIA_STEP_STOPPING";
    
    /**             
     * Recording Step get failed
     * Log Params
     * - Reason
     */
    public static final String RECORDING_GENERAL_EX = "RECORDING_GENERAL_EX";

    /**
     * Recording Step preprocess failed message with reason
     * Log Params:  
     * - Reason
     */
    public static final String RECORDING_PREPROCESS_EX = "RECORDING_PREPROCESS_EX";
        
    /**
     * Recording Step execute failed message with reason 
     * Log Params:  
     * - Reason
     * - Task Id
     */
    public static final String RECORDING_EXECUTE_EX = "RECORDING_EXECUTE_EX";

    /**
     * Recording Step Customizer failed 
     * - Reason     
     */
    public static final String RECORDING_CUSTOMIZER_EX = "RECORDING_CUSTOMIZER_EX";
    
    /**
     * Encoding Format Invalid exception  
     */
    public static final String INVALID_ENCODE_FORMAT = "INVALID_ENCODE_FORMAT";    
    
    /**
	 * Media Step UnsupportedEncodeFormatException 
	 */
	public static final String INVALID_ENCODETYPE = "INVALID_ENCODETYPE";

	/**
	 * Media Step UnsupportedDecodeFormatException 
	 */
    public static final String INVALID_DECODETYPE = "INVALID_DECODETYPE";
}
