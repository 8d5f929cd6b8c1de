/*
 * Wraps a whole list of VoiceCSQStatsClient records with no id or operation, so Gson writes one
 * JSON object holding the list as an array under "VoiceCSQStats".
 */
package com.cisco.wf.reporting.jms;

import com.cisco.wf.reporting.VoiceCSQStatsClient;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class VoiceCSQStatsClientWraper implements Serializable {

	private static final long serialVersionUID = -8886742642931414511L;
    @Expose
    @SerializedName("VoiceCSQStats")
    private List<VoiceCSQStatsClient> voiceCSQStatsClientList;
    
    /**
     * The list reference is stored as is, so later changes made by the caller show up in what gets
     * serialized.
     */
    public VoiceCSQStatsClientWraper(List<VoiceCSQStatsClient> voiceCSQStatsClientList) {
        this.voiceCSQStatsClientList = voiceCSQStatsClientList;
    }
    
    public List<VoiceCSQStatsClient> getVoiceIAQStatsClient() {
        return voiceCSQStatsClientList;
    }

}
