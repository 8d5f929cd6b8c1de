/*
 * Exposes an MRCPTTSServer together with a gender string as one result.
 */
package com.cisco.wf.subsystems.mrcp.tts;

public interface MRCPTTSServerResult {
    public MRCPTTSServer getServer(); 
    public String getGender();
}
