package com.cisco.wf.mrcp.tts.config;

/**
 * Constants used by TTS configuration component of MRCP TTS
 * subsystem
 */
public interface TTSConfigConstants 
{
    /**
     * RMI lookups need this exact name on both sides.
     */
    public static final String RMI_SERVICE_NAME = "com.cisco.wf.mrcp.tts.config.rmi";
}
