package com.cisco.wf.mrcp.asr.config;

/**
 * Interface for ASR configuration constants
 */
public interface ASRConfigConstants 
{
    /** Name of ASR RMI services */
    public final static String RMI_SERVICE_NAME = "com.cisco.wf.mrcp.asr.config.rmi";
}
