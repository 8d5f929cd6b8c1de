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

    /** The kind of record a header belongs to; set when its record is made. */
    public static final class Schema implements Serializable {
        private static final long serialVersionUID = 1L;
        private final Class<? extends Config> configClass;

        Schema(Class<? extends Config> configClass) {
            this.configClass = configClass;
        }

        public Class<? extends Config> getConfigClass() {
            return configClass;
        }
    }

    private Schema schema;

    public Schema getSchema() {
        return schema;
    }

    void setSchema(Class<? extends Config> c) {
        schema = new Schema(c);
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
