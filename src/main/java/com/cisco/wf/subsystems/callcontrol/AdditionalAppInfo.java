/*
 * Holds per-call media options: ringtone, whisper and agent-greeting flags, plus a URL, a local
 * file name and a whisper port. Callers fill it through setters, call update() to turn a
 * non-default local ringtone file into the URL, then read the result through getters.
 */
package com.cisco.wf.subsystems.callcontrol;

public class AdditionalAppInfo {
    /**
     * Default ringback file name checked in update(); a local file matching it, ignoring case, is
     * not treated as custom.
     */
    private static String RINGTONE_DEFAULT = "ringback.wav";
    private boolean isRingtone;
    private boolean isWhisper;
    private boolean isGreeting;
    private boolean urlPresent;
    /**
     * Has no setter; only update() sets it, always to true, and nothing clears it afterward.
     */
    private boolean isCustomRingtone;

    private String url;
    private String localFile;
    private String whisperPort;
    private boolean dummyPortPresent;



    /**
     * Strings start empty rather than null, so update() can call equalsIgnoreCase on localFile
     * unless setLocalFile was given null.
     */
    AdditionalAppInfo() {
        isRingtone = false;
        isWhisper = false;
        isGreeting = false;
        urlPresent = false;
        isCustomRingtone=false;

        url = "";
        localFile = "";
        whisperPort = "";
        dummyPortPresent = false;
    }

    public boolean isRingtone() {
        return this.isRingtone;
    }

    public void setRingtone(boolean state) {
        this.isRingtone = state;
    }

    public boolean isWhisper() {
        return this.isWhisper;
    }

    public void setWhisper(boolean state) {
        this.isWhisper = state;
    }

    public boolean isAgentGreeting() {
        return this.isGreeting;
    }

    public void setIsAgentGreeting(boolean state) {
        this.isGreeting = state;
    }

    public boolean isUrlPresent() {
        return this.urlPresent;
    }

    public void setUrlPresent(boolean state) {
        this.urlPresent = state;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String urlString) {
        this.url = urlString;
    }

    public String getLocalFile() {
        return this.localFile;
    }

    public void setLocalFile(String fileName) {
        this.localFile = fileName;
    }

    public String getWhisperPort() {
        return this.whisperPort;
    }

    public void setWhisperPort(String portString) {
        this.whisperPort = portString;
    }

    public boolean isDummyPortPresent() {
        return this.dummyPortPresent;
    }

    public void setDummyPortPresent(boolean state) {
        this.dummyPortPresent = state;
    }

    public boolean isHavingCustomRingtone() {
        return isCustomRingtone;
    }
    
    // A ringtone without a URL whose local file is not the default one is treated as a custom ringtone played from that file.
    public void update() {
        if (isRingtone && !urlPresent ) {
            // Example: "RingBack.WAV" matches the default and changes nothing; "hold.wav" becomes
            // the url. A repeat call then does nothing, since urlPresent is now true.
            if(!localFile.equalsIgnoreCase(RINGTONE_DEFAULT)) {
                isCustomRingtone = true;
                url = localFile;
                urlPresent = true;
            }
        } 
    }

    @Override
    public String toString() {
        // localFile is left out of this text; after update() a custom file shows up as url.
        return "AdditionalAppInfo [isRingtone=" + this.isRingtone + ", isWhisper=" + this.isWhisper + ", isGreeting="
                + this.isGreeting + ", urlPresent=" + this.urlPresent + ", url=" + this.url + ", isCustom=" + this.isCustomRingtone
                + ", whisperPort=" + this.whisperPort + ", dummyPortPresent=" + this.dummyPortPresent + "]";
    }
}
