/*
 * Maps a named config record onto a property set, where every field of the record becomes one
 * property. Reading copies the header's fields into a new Properties object; writing sets the old
 * fields to null and then sets the new ones on the header.
 */
package com.cisco.crs.cluster.config;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigRecordHeader;

/**
 * A named set of properties kept in the config store: conf/records/PropertiesConfig/&lt;name&gt;.properties,
 * whose fields are the properties.
 */
public class PropertiesConfig extends Config {
    private static final long serialVersionUID = 1L;

    protected PropertiesConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static PropertiesConfig getPropertiesConfig(String name) throws ConfigException, IOException, ClassNotFoundException {
        return (PropertiesConfig) get(PropertiesConfig.class, name);
    }

    public com.cisco.util.Properties getProperties() {
        com.cisco.util.Properties p = new com.cisco.util.Properties();
        for (Map.Entry<String, String> e : fields().entrySet()) p.setProperty(e.getKey(), e.getValue());
        return p;
    }

    /** Sets the record's properties; replace() stores them. */
    public void setProperties(Properties p) {
        // Sets every current field to null first, so a key present before but absent from p does
        // not survive; e.g. old fields a and b with p holding only b leave b with p's value and a
        // null.
        for (String k : new HashMap<String, String>(fields()).keySet()) getHeader().set(k, null);
        for (String k : p.stringPropertyNames()) getHeader().set(k, p.getProperty(k));
    }

    private Map<String, String> fields() {
        Map<String, String> m = new HashMap<String, String>();
        for (String k : getHeader().getFieldNames()) m.put(k, (String) getHeader().getObject(k));
        return m;
    }
}
