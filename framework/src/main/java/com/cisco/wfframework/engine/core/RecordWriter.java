package com.cisco.wfframework.engine.core;

import com.cisco.persistence.Provider;

import java.util.Collection;
import java.util.Collections;

import javax.persistence.EntityManager;

/**
 * Writes the records of one class to the historical database (see HistoricalManager).
 */
public class RecordWriter {
    private final Class<?> recordClass;

    RecordWriter(Class<?> recordClass) {
        this.recordClass = recordClass;
    }

    /** Stores a record, or each record of a collection, in one transaction: all or none. */
    public void write(Object records) {
        Collection<?> all = records instanceof Collection ? (Collection<?>) records : Collections.singleton(records);
        EntityManager em = Provider.getEntityManagerFactory().createEntityManager();
        try {
            em.getTransaction().begin();
            for (Object r : all) {
                if (!recordClass.isInstance(r)) {
                    throw new IllegalArgumentException("Not a " + recordClass.getSimpleName() + ": " + r);
                }
                em.persist(r);
            }
            em.getTransaction().commit();
        } finally {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            em.close();
        }
    }
}
