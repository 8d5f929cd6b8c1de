/*
 * Reads and writes the outbound subsystem's single record, keyed "outbound". Fixed settings are
 * read by field name from the record header, and booleans are parsed from their stored strings.
 * CSQ allocation percentages are kept in a family of fields that share the ALLOC prefix, one field
 * per CSQ id. getAllCSQAllocPerct gathers these fields into a table, and setAllCSQAllocPerct
 * rewrites the whole family from a table.
 */
package com.cisco.crs.outbound;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigRecordHeader;

/**
 * Settings of the outbound subsystem: conf/records/OutboundSubsystemConfig/outbound.properties;
 * the allocation percentage of an outbound CSQ is field csqalloc.&lt;csq id&gt;; the dialing settings are fields
 * named as their getters without get/is, in lower case (custdialingstarttime, dialingprefix, ...).
 */
public class OutboundSubsystemConfig extends Config {
    private static final long serialVersionUID = 1L;

    /**
     * This is the prefix of the per-CSQ allocation fields, and the CSQ id follows it: field
     * csqalloc.7 holds the percentage of CSQ 7.
     */
    private static final String ALLOC = "csqalloc.";

    protected OutboundSubsystemConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static OutboundSubsystemConfig getOutboundSubsystemConfig() throws ConfigException, IOException, ClassNotFoundException {
        return (OutboundSubsystemConfig) get(OutboundSubsystemConfig.class, "outbound");
    }

    /** CSQ id (Integer) to its allocation percentage (Integer). */
    public Hashtable<Integer, Integer> getAllCSQAllocPerct() {
        Hashtable<Integer, Integer> t = new Hashtable<Integer, Integer>();
        for (String f : getHeader().getFieldNames()) {
            if (f.startsWith(ALLOC)) {
                // The text after the prefix becomes the table key, so field csqalloc.12 with value
                // 40 gives the entry 12 -> 40. A suffix that is not a whole number makes
                // Integer.valueOf throw NumberFormatException.
                t.put(Integer.valueOf(f.substring(ALLOC.length())), getHeader().getInt(f));
            }
        }
        return t;
    }

    public void setAllCSQAllocPerct(Hashtable<?, ?> table) {
        // Every existing allocation field is set to null before the new entries are written, so
        // only the CSQs named in the given table receive values afterwards.
        for (String f : getHeader().getFieldNames()) {
            if (f.startsWith(ALLOC)) {
                getHeader().set(f, null);
            }
        }
        for (Map.Entry<?, ?> e : table.entrySet()) {
            // Keys and values are written as their string forms, so an entry 5 -> 30 becomes field
            // csqalloc.5 = "30". The table's key and value types are not checked.
            getHeader().set(ALLOC + e.getKey(), String.valueOf(e.getValue()));
        }
    }

    public int getCustDialingStartTime() {
        return getHeader().getInt("custdialingstarttime");
    }

    public int getCustDialingEndTime() {
        return getHeader().getInt("custdialingendtime");
    }

    public boolean isAutoAnswer() {
        // Boolean.parseBoolean returns true only for "true" in any letter case. A null value or
        // any other text reads as false.
        return Boolean.parseBoolean((String) getHeader().getObject("autoanswer"));
    }

    public int getPreviewCallTimeout() {
        return getHeader().getInt("previewcalltimeout");
    }

    public String getDialingPrefix() {
        return (String) getHeader().getObject("dialingprefix");
    }

    public String getLongDistancePrefix() {
        return (String) getHeader().getObject("longdistanceprefix");
    }

    public String getInternationalPrefix() {
        return (String) getHeader().getObject("internationalprefix");
    }

    public String getLocalAreaCode() {
        return (String) getHeader().getObject("localareacode");
    }

    public boolean isIncludeLocalAreaCode() {
        return Boolean.parseBoolean((String) getHeader().getObject("includelocalareacode"));
    }

    public boolean isIncludeLongDistancePrefix() {
        return Boolean.parseBoolean((String) getHeader().getObject("includelongdistanceprefix"));
    }
}
