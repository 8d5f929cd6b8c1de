package com.cisco.wfframework.engine.core;

import com.cisco.wfapi.WFException;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The historical records of the engine: hands out the writer of each record class (the entities
 * of com.cisco.persistence.entities, stored in the historical database) and keeps the records the
 * database refused in the file data store, <wf.root>/db/hr/&lt;table&gt;.dat, one JSON line each.
 */
public final class HistoricalManager {
    private static final HistoricalManager INSTANCE = new HistoricalManager();
    private static final String ENTITIES = "com.cisco.persistence.entities.";

    private final Map<Class<?>, RecordWriter> writers = new ConcurrentHashMap<Class<?>, RecordWriter>();
    private final Gson gson = new Gson();

    private HistoricalManager() {
    }

    public static HistoricalManager instance() {
        return INSTANCE;
    }

    /**
     * The writer of a record class, named by its table ("ContactCallDetail") or by its class
     * ("ScheduleReskillStatusRecord").
     */
    public RecordWriter registerRecordClass(String name) throws WFException {
        try {
            Class<?> c = Class.forName(ENTITIES + (name.endsWith("Record") ? name : name + "Record"));
            return writers.computeIfAbsent(c, RecordWriter::new);
        } catch (ClassNotFoundException e) {
            throw new WFException("No historical record class " + name, e);
        }
    }

    /** Keeps a record, or each record of a collection, in the file data store of the table. */
    public synchronized void queueForFileWriting(Object records, String tableName) throws IOException {
        File dir = new File(System.getProperty("wf.root", "."), "db/hr");
        dir.mkdirs();
        Collection<?> all = records instanceof Collection ? (Collection<?>) records : Collections.singleton(records);
        try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, tableName + ".dat"), true), StandardCharsets.UTF_8)) {
            for (Object r : all) {
                w.write(gson.toJson(r));
                w.write('\n');
            }
        }
    }
}
