package com.cisco.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Properties read from a file, read again by {@link #check()} when the file changed, after
 * which each observer is told.
 */
public class ObservableProperties extends Properties {
    private static final long serialVersionUID = 1L;

    private final File file;
    private long lastModified;
    private final transient List<PropertiesObserver> observers = new CopyOnWriteArrayList<PropertiesObserver>();

    public ObservableProperties(File file) throws IOException {
        this.file = file;
        load();
    }

    private synchronized void load() throws IOException {
        lastModified = file.lastModified();
        java.util.Properties p = new java.util.Properties();
        InputStream in = new FileInputStream(file);
        try {
            p.load(in);
        } finally {
            in.close();
        }
        clear();
        putAll(p);
    }

    public File getFile() {
        return file;
    }

    public void addObserver(PropertiesObserver o) throws MonitoringNotSupportedException {
        if (file == null) throw new MonitoringNotSupportedException("no file to monitor");
        observers.add(o);
    }

    public void removeObserver(PropertiesObserver o) {
        observers.remove(o);
    }

    /** Reads the file again if it changed since last read, and tells the observers. */
    public void check() {
        if (file.lastModified() == lastModified) return;
        try {
            load();
        } catch (IOException e) {
            for (PropertiesObserver o : observers) o.failure(this);
            return;
        }
        for (PropertiesObserver o : observers) o.update(this);
    }
}
