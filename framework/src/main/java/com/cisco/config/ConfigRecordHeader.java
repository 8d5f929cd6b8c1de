package com.cisco.config;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * The stored fields of one config record, by name, with the record's key.
 */
public class ConfigRecordHeader implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String key;
    private final Map<String, String> fields;

    public ConfigRecordHeader(String key, Map<String, String> fields) {
        this.key = key;
        this.fields = new TreeMap<String, String>(fields);
    }

    public String getKey() {
        return key;
    }

    public Object getObject(String field) {
        return fields.get(field);
    }

    /** The field as a number; 0 when it is not set. */
    public int getInt(String field) {
        String v = fields.get(field);
        return v == null || v.trim().length() == 0 ? 0 : Integer.parseInt(v.trim());
    }

    public void set(String field, Object value) {
        if (value == null) fields.remove(field); else fields.put(field, String.valueOf(value));
    }

    public java.util.Set<String> getFieldNames() {
        return new java.util.TreeSet<String>(fields.keySet());
    }

    Map<String, String> getFields() {
        return fields;
    }

    public String toString() {
        return key + fields;
    }
}
