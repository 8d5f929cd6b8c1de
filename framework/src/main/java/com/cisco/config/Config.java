package com.cisco.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.util.ObservableProperties;
import com.cisco.util.Properties;

/**
 * The config store: properties files and config records, all under conf/ of the install root
 * (system property wf.root, default the current folder).
 *
 * <p>THE CONFIG-RECORD PATTERN (every com.cisco.crs.* record follows it):
 * <ul>
 * <li>A record class extends Config and has a constructor taking a {@link ConfigRecordHeader};
 *     its getters read the header's fields (getObject / getInt).</li>
 * <li>Records are stored one per file in their plainest form:
 *     conf/records/&lt;SimpleClassName&gt;/&lt;key&gt;.properties, one "field=value" line per field.
 *     To add a record, add such a file (or call {@link #create(Config[])}).</li>
 * <li>The record class gives static readers over {@link #getAll(Class, Object[])} and
 *     {@link #get(Class, String)} (e.g. getAllDataSources(), getDriverInfo(id)), and
 *     static addConfigListener(ConfigListener) / removeConfigListener over the ones here.</li>
 * <li>Listeners get configCreated / configModified / configDeleted when records are written
 *     through create / replace, and when the files change on disk (watched every few seconds);
 *     {@link #refreshAll(Class)} sends configRefreshAll.</li>
 * </ul>
 */
public abstract class Config implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final Map<String, ObservableProperties> properties = new HashMap<String, ObservableProperties>();
    private static final Map<Class<?>, List<ConfigListener>> listeners = new HashMap<Class<?>, List<ConfigListener>>();
    /** Last seen modification time of each record file, by class then key. */
    private static final Map<Class<?>, Map<String, Long>> seen = new HashMap<Class<?>, Map<String, Long>>();
    /** Last read record of each watched key, to tell listeners what a deleted record held. */
    private static final Map<String, Config> last = new HashMap<String, Config>();
    private static Thread watcher;
    private static final Log log = Log.getLog("CONFIG");

    private final ConfigRecordHeader header;

    protected Config(ConfigRecordHeader header) {
        this.header = header;
    }

    protected Config(String key) {
        this(new ConfigRecordHeader(key, new HashMap<String, String>()));
    }

    /** The name of the configuration profile of this system (system property wf.profile). */
    public ConfigRecordHeader getHeader() {
        return header;
    }

    public String getKey() {
        return header.getKey();
    }

    public String toString() {
        return getClass().getSimpleName() + " " + header;
    }

    // ---- locations

    public static File getRoot() {
        return new File(System.getProperty("wf.root", "."));
    }

    public static File getConfDir() {
        return new File(getRoot(), "conf");
    }

    static File getRecordDir(Class<?> c) {
        return new File(new File(getConfDir(), "records"), c.getSimpleName());
    }

    /** The name of this install's config profile: com.cisco.config.ProfileName of conf/wfengine.properties. */
    public static String getProfileName() {
        try {
            return getProperties("wfengine.properties").getProperty("com.cisco.config.ProfileName");
        } catch (ConfigNotFoundException e) {
            return null;
        }
    }

    // ---- properties files

    /** The properties file conf/name, read once and then watched for changes. */
    public static synchronized Properties getProperties(String name) throws ConfigNotFoundException {
        ObservableProperties p = properties.get(name);
        if (p == null) {
            p = readProperties(name);
            properties.put(name, p);
            startWatcher();
        }
        return p;
    }

    /** The properties file conf/name, read anew each time. */
    public static Properties getTempProperties(String name) throws ConfigNotFoundException {
        return readProperties(name);
    }

    private static ObservableProperties readProperties(String name) throws ConfigNotFoundException {
        File f = new File(getConfDir(), name);
        if (!f.isFile()) throw new ConfigNotFoundException("no properties file " + f);
        try {
            return new ObservableProperties(f);
        } catch (IOException e) {
            throw new ConfigNotFoundException("cannot read " + f, e);
        }
    }

    // ---- records

    /** The records of a class (those of the given keys, if any); none configured at all is ConfigNotFoundException. */
    public static Config[] getAll(Class<? extends Config> c, Object[] keys) throws ConfigException {
        if (!getRecordDir(c).isDirectory()) {
            throw new ConfigNotFoundException("no " + c.getSimpleName() + " records in " + getRecordDir(c));
        }
        List<Config> result = new ArrayList<Config>();
        if (keys == null) {
            for (String key : listKeys(c).keySet()) result.add(read(c, key));
        } else {
            for (Object key : keys) result.add(get(c, String.valueOf(key)));
        }
        return result.toArray(new Config[result.size()]);
    }

    public static Config get(Class<? extends Config> c, String key) throws ConfigException {
        if (!recordFile(c, key).isFile()) {
            throw new ConfigNotFoundException("no " + c.getSimpleName() + " record " + key);
        }
        return read(c, key);
    }

    private static File recordFile(Class<?> c, String key) {
        return new File(getRecordDir(c), key + ".properties");
    }

    /** The record keys of a class with their files' modification times. */
    private static Map<String, Long> listKeys(Class<?> c) {
        Map<String, Long> keys = new TreeMap<String, Long>();
        File[] files = getRecordDir(c).listFiles();
        if (files != null) {
            for (File f : files) {
                String n = f.getName();
                if (n.endsWith(".properties")) keys.put(n.substring(0, n.length() - 11), f.lastModified());
            }
        }
        return keys;
    }

    private static Config read(Class<? extends Config> c, String key) throws ConfigException {
        java.util.Properties p = new java.util.Properties();
        try {
            InputStream in = new FileInputStream(recordFile(c, key));
            try {
                p.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new ConfigIOException("cannot read " + c.getSimpleName() + " record " + key, e);
        }
        Map<String, String> fields = new HashMap<String, String>();
        for (String n : p.stringPropertyNames()) fields.put(n, p.getProperty(n));
        return make(c, new ConfigRecordHeader(key, fields));
    }

    private static Config make(Class<? extends Config> c, ConfigRecordHeader h) throws ConfigException {
        try {
            h.setSchema(c);
            Constructor<? extends Config> k = c.getDeclaredConstructor(ConfigRecordHeader.class);
            k.setAccessible(true);
            return k.newInstance(h);
        } catch (Exception e) {
            throw new ConfigException("cannot make " + c.getName() + " record", e);
        }
    }

    /** Writes the record's file; under the store's lock, so the watcher never sees it half done. */
    private static synchronized void write(Config record) throws ConfigException {
        File f = recordFile(record.getClass(), record.getKey());
        f.getParentFile().mkdirs();
        java.util.Properties p = new java.util.Properties();
        p.putAll(record.getHeader().getFields());
        try {
            OutputStream out = new FileOutputStream(f);
            try {
                p.store(out, null);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new ConfigIOException("cannot write " + f, e);
        }
        Map<String, Long> s = seen.get(record.getClass());
        if (s != null) s.put(record.getKey(), f.lastModified());
    }

    /** Keeps this record; a record kept elsewhere than in its file overrides this. */
    protected void store() throws ConfigException {
        write(this);
    }

    /** Keeps this record's changes; a record kept elsewhere than in its file overrides this. */
    protected void rewrite() throws ConfigException {
        write(this);
    }

    /** Creates the records; null entries (the unused end of an array) are skipped. */
    public static void create(Config[] records) throws ConfigException, IOException {
        for (Config r : records) {
            if (r == null) continue;
            r.store();
            fire(r.getClass(), r, 'c');
        }
    }

    public static void replace(Config[] records) throws ConfigException, IOException {
        for (Config r : records) {
            r.rewrite();
            fire(r.getClass(), r, 'm');
        }
    }

    public void replace() throws ConfigException, IOException {
        replace(new Config[] {this});
    }

    // ---- listeners

    public static synchronized void addConfigListener(Class<? extends Config> c, ConfigListener l)
            throws ConfigException {
        List<ConfigListener> list = listeners.get(c);
        if (list == null) {
            list = new CopyOnWriteArrayList<ConfigListener>();
            listeners.put(c, list);
            seen.put(c, listKeys(c));
            for (String key : seen.get(c).keySet()) {
                try {
                    last.put(c.getName() + "/" + key, read(c, key));
                } catch (ConfigException e) {
                    // read again when it changes
                }
            }
        }
        list.add(l);
        startWatcher();
    }

    public static synchronized void removeConfigListener(Class<? extends Config> c, ConfigListener l) {
        List<ConfigListener> list = listeners.get(c);
        if (list != null) list.remove(l);
    }

    /** Removes the listener from every config class it listens to. */
    public static synchronized void removeConfigListener(ConfigListener l) {
        for (List<ConfigListener> list : listeners.values()) list.remove(l);
    }

    /** Tells the listeners of a class that all its records were read again. */
    public static void refreshAll(Class<? extends Config> c) {
        fire(c, null, 'a');
    }

    private static void fire(Class<? extends Config> c, Config r, char kind) {
        List<ConfigListener> list;
        synchronized (Config.class) {
            list = listeners.get(c);
            if (r != null && kind != 'd') last.put(c.getName() + "/" + r.getKey(), r);
        }
        if (list == null) return;
        ConfigEvent e = new ConfigEvent(c, r);
        for (ConfigListener l : list) {
            try {
                switch (kind) {
                    case 'c': l.configCreated(e); break;
                    case 'm': l.configModified(e); break;
                    case 'd': l.configDeleted(e); break;
                    default: l.configRefreshAll(e);
                }
            } catch (RuntimeException ex) {
                log.debug(LogLevels.ERROR, "Config listener " + l + " failed on " + c.getSimpleName() + " "
                          + (r != null ? r.getKey() : ""), ex);
            }
        }
    }

    private static synchronized void startWatcher() {
        if (watcher != null) return;
        watcher = new Thread("ConfigWatcher") {
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(Long.getLong("wf.config.poll", 2000L));
                    } catch (InterruptedException e) {
                        return;
                    }
                    try {
                        checkChanges();
                    } catch (RuntimeException e) {
                        log.debug(LogLevels.ERROR, "Config watcher: checking changes failed", e);
                    }
                }
            }
        };
        watcher.setDaemon(true);
        watcher.start();
    }

    /** Reads changed properties files again, and sends events for record files added, changed or gone. */
    @SuppressWarnings("unchecked")
    static void checkChanges() {
        List<ObservableProperties> props;
        Map<Class<?>, Map<String, Long>> before;
        synchronized (Config.class) {
            props = new ArrayList<ObservableProperties>(properties.values());
            before = new HashMap<Class<?>, Map<String, Long>>(seen);
        }
        for (ObservableProperties p : props) p.check();
        for (Map.Entry<Class<?>, Map<String, Long>> en : before.entrySet()) {
            Class<? extends Config> c = (Class<? extends Config>) en.getKey();
            Map<String, Long> now;
            Map<String, Long> old;
            synchronized (Config.class) {
                now = listKeys(c);
                old = new HashMap<String, Long>(seen.get(c));
                seen.put(c, now);
            }
            for (Map.Entry<String, Long> k : new TreeMap<String, Long>(now).entrySet()) {
                Long t = old.remove(k.getKey());
                if (t == null || !t.equals(k.getValue())) {
                    try {
                        fire(c, read(c, k.getKey()), t == null ? 'c' : 'm');
                    } catch (ConfigException e) {
                        // a file being written is read on the next round
                        synchronized (Config.class) {
                            Map<String, Long> s = seen.get(c);
                            if (t == null) s.remove(k.getKey());
                            else s.put(k.getKey(), t);
                        }
                    }
                }
            }
            for (String gone : old.keySet()) {
                Config r;
                synchronized (Config.class) {
                    r = last.remove(c.getName() + "/" + gone);
                }
                fire(c, r != null ? r : make(c, gone), 'd');
            }
        }
    }

    private static Config make(Class<? extends Config> c, String key) {
        try {
            return make(c, new ConfigRecordHeader(key, new HashMap<String, String>()));
        } catch (ConfigException e) {
            return null;
        }
    }
}
