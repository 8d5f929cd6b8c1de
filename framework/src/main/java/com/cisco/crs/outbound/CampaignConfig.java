/*
 * Reads outbound campaign records from the Config store and parses their string header fields into
 * typed values: comma lists into int arrays, flags through Boolean.parseBoolean, rates through
 * Float and Double parsing. setCSQIDs writes the CSQ list back to the header in the form getCSQIDs
 * reads. A static thread-safe set, shared by every caller in the process, tracks which campaign
 * ids are running, apart from the stored records. getCampaign(byte) loads every campaign and
 * filters by type.
 */
package com.cisco.crs.outbound;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigListener;
import com.cisco.config.ConfigRecordHeader;

/**
 * An outbound campaign: conf/records/CampaignConfig/&lt;campaign id&gt;.properties with fields
 * campaigntype, dialertype, csqids (comma separated), autoschedule (true/false), scheduletime
 * (millis), allowrepeat (true/false) and repeatinterval (hours); for the scheduled import also
 * campaignname, servertype (0 SFTP, 1 HTTPS), ipaddress, sftpusername, sftppassword, rsakey, csvfilepath,
 * sftpallowduplicate, httpsurl, httpsusername, httpspassword, httpsallowduplicate and importfields
 * (comma separated indexes into ContactHeader); the dialing settings are fields named as their getters
 * without get/is, in lower case (starttime, endtime in minutes of the day, linesperport, ...).
 */
public class CampaignConfig extends Config {
    private static final long serialVersionUID = 1L;

    /** The fields of a contact file, by the names DialingListStore knows. */
    public enum ContactHeader {
        ACCOUNT_NUMBER("Account Number"), FIRST_NAME("First Name"), LAST_NAME("Last Name"), PHONE1("Phone1"),
        PHONE2("Phone2"), PHONE3("Phone3"), DIAL_TIME("Dial Time");

        private final String value;

        ContactHeader(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    protected CampaignConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static Config[] getAllCampaigns() throws ConfigException, IOException, ClassNotFoundException {
        return getAll(CampaignConfig.class, null);
    }

    /**
     * The record key holds the id as text; a non-numeric key makes parseInt throw
     * NumberFormatException.
     */
    public int getCampaignID() {
        return Integer.parseInt(getKey());
    }

    public byte getCampaignType() {
        // The int is narrowed to a byte, so values outside -128 to 127 wrap, 300 becoming 44.
        return (byte) getHeader().getInt("campaigntype");
    }

    public byte getDialerType() {
        return (byte) getHeader().getInt("dialertype");
    }

    public int[] getCSQIDs() {
        String s = (String) getHeader().getObject("csqids");
        // A missing or blank field means no CSQs; otherwise "1, 2,3" gives {1, 2, 3}, and any
        // non-numeric entry, empty ones included, throws NumberFormatException.
        if (s == null || s.trim().isEmpty()) {
            return new int[0];
        }
        String[] parts = s.split(",");
        int[] ids = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            ids[i] = Integer.parseInt(parts[i].trim());
        }
        return ids;
    }

    public void setCSQIDs(int[] ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            // Ids are joined with commas and no spaces, {5, 7} giving "5,7"; an empty array stores
            // an empty string, which getCSQIDs reads back as no CSQs.
            b.append(b.length() > 0 ? "," : "").append(id);
        }
        getHeader().set("csqids", b.toString());
    }

    public boolean isAutomaticScheduleEnabled() {
        // parseBoolean is true only for "true" in any case; a missing field or any other text
        // gives false.
        return Boolean.parseBoolean((String) getHeader().getObject("autoschedule"));
    }

    public long getScheduleTime() {
        // The field must be present and numeric; Long.parseLong throws NumberFormatException for
        // null or other text.
        return Long.parseLong((String) getHeader().getObject("scheduletime"));
    }

    public boolean isAllowRepeat() {
        return Boolean.parseBoolean((String) getHeader().getObject("allowrepeat"));
    }

    public int getRepeatInterval() {
        return getHeader().getInt("repeatinterval");
    }

    public static CampaignConfig getCampaign(int campaignID) throws ConfigException, IOException, ClassNotFoundException {
        // The id becomes the text key the records are stored under, so getCampaign(12) looks up
        // key "12".
        return (CampaignConfig) get(CampaignConfig.class, String.valueOf(campaignID));
    }

    /** The campaigns the dialers of this process are running. */
    private static final Set<Integer> ACTIVE = ConcurrentHashMap.newKeySet();

    public static void addCampaign(int campaignID) {
        // ACTIVE is a concurrent key set, so dialer threads may add, remove and test ids without
        // further locking; adding an id twice keeps one entry.
        ACTIVE.add(campaignID);
    }

    public static void removeCampaign(int campaignID) {
        // Removing an id that is not in the set does nothing.
        ACTIVE.remove(campaignID);
    }

    public static boolean isCampaignActive(int campaignID) {
        return ACTIVE.contains(campaignID);
    }

    public static void addConfigListener(ConfigListener l) throws ConfigException {
        addConfigListener(CampaignConfig.class, l);
    }

    /** The campaigns of a campaign type (0 IVR, 1 agent). */
    public static Config[] getCampaign(byte campaignType) throws ConfigException, IOException, ClassNotFoundException {
        // Every campaign record is loaded and scanned; matches keep the order getAllCampaigns
        // returns.
        List<Config> l = new ArrayList<Config>();
        for (Config c : getAllCampaigns()) {
            if (((CampaignConfig) c).getCampaignType() == campaignType) {
                l.add(c);
            }
        }
        return l.toArray(new Config[l.size()]);
    }

    private String text(String field) {
        // The header value is cast to String, so a stored value of another type throws
        // ClassCastException; a null value passes through unchanged.
        return (String) getHeader().getObject(field);
    }

    public String getCampaignName() {
        return text("campaignname");
    }

    public int getServerType() {
        return getHeader().getInt("servertype");
    }

    public String getIpAddress() {
        return text("ipaddress");
    }

    public String getSftpUserName() {
        return text("sftpusername");
    }

    public String getSftpPassword() {
        return text("sftppassword");
    }

    public String getRsaKey() {
        return text("rsakey");
    }

    public String getCsvFilePath() {
        return text("csvfilepath");
    }

    public boolean isSftpAllowDuplicateContact() {
        return Boolean.parseBoolean(text("sftpallowduplicate"));
    }

    public String getHttpsUrl() {
        return text("httpsurl");
    }

    public String getHttpsUserName() {
        return text("httpsusername");
    }

    public String getHttpsPassword() {
        return text("httpspassword");
    }

    public boolean isHttpsAllowDuplicateContact() {
        return Boolean.parseBoolean(text("httpsallowduplicate"));
    }

    public int[] getAutoImportContactFields() {
        // Expects at least one index: an empty field gives one empty part, which parseInt rejects
        // with NumberFormatException; "0, 3" gives {0, 3}.
        String[] parts = text("importfields").split(",");
        int[] ids = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            ids[i] = Integer.parseInt(parts[i].trim());
        }
        return ids;
    }

    public boolean isEnabled() {
        return Boolean.parseBoolean(text("enabled"));
    }

    public int getStartTime() {
        return getHeader().getInt("starttime");
    }

    public int getEndTime() {
        return getHeader().getInt("endtime");
    }

    public int getCacheSize() {
        return getHeader().getInt("cachesize");
    }

    public int getMaxAttempts() {
        return getHeader().getInt("maxattempts");
    }

    public int getCallbackTimeLimit() {
        return getHeader().getInt("callbacktimelimit");
    }

    public int getMissedCallbackAction() {
        return getHeader().getInt("missedcallbackaction");
    }

    public String getCampaignCallingNum() {
        return text("campaigncallingnum");
    }

    public String getApplicationTrigger() {
        return text("applicationtrigger");
    }

    public int getDedicatedPorts() {
        return getHeader().getInt("dedicatedports");
    }

    public float getLinesPerPort() {
        // Float.parseFloat throws NullPointerException for a missing field and
        // NumberFormatException for non-numeric text, so the field must hold a number such as
        // "1.5".
        return Float.parseFloat(text("linesperport"));
    }

    public float getMaxLinesPerPort() {
        return Float.parseFloat(text("maxlinesperport"));
    }

    public float getCallAbandonLimit() {
        return Float.parseFloat(text("callabandonlimit"));
    }

    public double getPredictiveGain() {
        // Double.parseDouble fails the same way as the float getters on a missing or non-numeric
        // field.
        return Double.parseDouble(text("predictivegain"));
    }

    public int getPredictiveCorrectionPace() {
        return getHeader().getInt("predictivecorrectionpace");
    }

    public int getDialerRingNoAnswerTime() {
        return getHeader().getInt("dialerringnoanswertime");
    }

    public int getAbandonedCallWaitTime() {
        return getHeader().getInt("abandonedcallwaittime");
    }

    public boolean isLowVolumeHandledAsVoice() {
        // Like the other flags, only "true" in any case reads as true.
        return Boolean.parseBoolean(text("lowvolumehandledasvoice"));
    }

    public byte getAnsweringMCTreatment() {
        // Narrowed to a byte like getCampaignType, so stored values must stay within -128 to 127.
        return (byte) getHeader().getInt("answeringmctreatment");
    }

    public byte getAbandonedCallTreatment() {
        return (byte) getHeader().getInt("abandonedcalltreatment");
    }

    public boolean isAnsMcRetry() {
        return Boolean.parseBoolean(text("ansmcretry"));
    }

    public String getAnsMacTrmtAppTrgr() {
        return text("ansmactrmtapptrgr");
    }

    public String getAbanCallTrmtAppTrgr() {
        return text("abancalltrmtapptrgr");
    }

    public int getRetryIntervalForNoAnswer() {
        return getHeader().getInt("retryintervalfornoanswer");
    }

    public int getRetryIntervalForBusyCall() {
        return getHeader().getInt("retryintervalforbusycall");
    }

    public int getRetryIntervalForCustomerAbandonedCall() {
        return getHeader().getInt("retryintervalforcustomerabandonedcall");
    }

    public int getRetryIntervalForDialerAbandonedCall() {
        return getHeader().getInt("retryintervalfordialerabandonedcall");
    }
}
