package com.cisco.wf.subsystems.corereporting;

import com.cisco.log.LogMnemonics;

/**
 * This interface defines the mnemonics for the Real-Time Reporting Subsystem
 * (mivr.ss.rtr)
 */
public interface Mnemonics extends LogMnemonics
{
    public static final String SS_ALREADY_INIT = "SS_ALREADY_INIT";
    
    public static final String SUBSYSTEM_RTR_LOG_OBJECT_NOT_NULL = 
        "SUBSYSTEM_RTR_LOG_OBJECT_NOT_NULL";
        
    public static final String SUBSYSTEM_RTR_LOG_OBJECT_NULL = 
        "SUBSYSTEM_RTR_LOG_OBJECT_NULL";        
    public static final String CONTACT_CLEARED = "CONTACT_CLEARED";
} // End of Mnemonics Interface
