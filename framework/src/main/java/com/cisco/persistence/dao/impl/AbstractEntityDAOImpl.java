package com.cisco.persistence.dao.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.AbstractEntityDAO;

/**
 * Base of the DAOs. A DAO method opens a session with createEntityManagers(), works through
 * getPrimaryEm(sid) (and getSecondaryEm(sid) when a second store is kept) and ends it with
 * destroyEntityManagers(sid) in a finally block. Sessions nest on a thread: an inner call gets the
 * outer session, and the work is committed when the outermost one ends (rolled back when an
 * operation failed).
 */
public abstract class AbstractEntityDAOImpl implements AbstractEntityDAO {

  /** The profile of this install's rows. */
  public static final int PROFILE_ID = 1;

  private static final AtomicInteger nextSid = new AtomicInteger(1);
  private static final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
  private static final ThreadLocal<Session> current = new ThreadLocal<Session>();
  private static final Map<String, Integer> issuedIds = new HashMap<String, Integer>();

  private static class Session {
    final int sid = nextSid.getAndIncrement();
    final EntityManager primary;
    int depth;

    Session(EntityManager primary) {
      this.primary = primary;
    }
  }

  public int getProfileID() {
    return PROFILE_ID;
  }

  protected int createEntityManagers() {
    Session s = current.get();
    if (s == null) {
      EntityManager em = Provider.getEntityManagerFactory().createEntityManager();
      em.getTransaction().begin();
      s = new Session(em);
      current.set(s);
      synchronized (sessions) {
        sessions.put(s.sid, s);
      }
    }
    s.depth++;
    return s.sid;
  }

  protected EntityManager getPrimaryEm(int sid) {
    synchronized (sessions) {
      Session s = sessions.get(sid);
      if (s == null) {
        throw new IllegalStateException("No open session " + sid);
      }
      return s.primary;
    }
  }

  /** This install keeps one store: there is no secondary, so writes are made once. */
  protected EntityManager getSecondaryEm(int sid) {
    return null;
  }

  protected void destroyEntityManagers(int sid) {
    Session s;
    synchronized (sessions) {
      s = sessions.get(sid);
    }
    if (s == null || --s.depth > 0) {
      return;
    }
    synchronized (sessions) {
      sessions.remove(sid);
    }
    current.remove();
    EntityTransaction tx = s.primary.getTransaction();
    try {
      if (tx.isActive()) {
        if (tx.getRollbackOnly()) {
          tx.rollback();
        } else {
          tx.commit();
        }
      }
    } finally {
      if (tx.isActive()) {
        tx.rollback();
      }
      s.primary.close();
    }
  }

  protected Date getCurrentDate() {
    return new Date();
  }

  // Helpers for the one-line queries of the DAOs: JPQL with positional parameters ?1, ?2 ...

  protected Query query(int sid, String jpql, Object... params) {
    Query q = getPrimaryEm(sid).createQuery(jpql);
    for (int i = 0; i < params.length; i++) {
      q.setParameter(i + 1, params[i]);
    }
    return q;
  }

  @SuppressWarnings("unchecked")
  protected <T> List<T> list(String jpql, Object... params) {
    int sid = createEntityManagers();
    try {
      return new ArrayList<T>(query(sid, jpql, params).getResultList());
    } finally {
      destroyEntityManagers(sid);
    }
  }

  /** The first row, or null when there is none. */
  protected <T> T first(String jpql, Object... params) {
    List<T> l = list(jpql, params);
    return l.isEmpty() ? null : l.get(0);
  }

  /** The single row; NoResultException when there is none. */
  protected <T> T single(String jpql, Object... params) {
    T t = first(jpql, params);
    if (t == null) {
      throw new NoResultException(jpql);
    }
    return t;
  }

  protected int count(String jpql, Object... params) {
    Number n = single(jpql, params);
    return n.intValue();
  }

  protected int update(String jpql, Object... params) {
    int sid = createEntityManagers();
    try {
      return query(sid, jpql, params).executeUpdate();
    } finally {
      destroyEntityManagers(sid);
    }
  }

  protected void persist(Object... entities) {
    int sid = createEntityManagers();
    try {
      for (Object e : entities) {
        getPrimaryEm(sid).persist(e);
      }
      getPrimaryEm(sid).flush();
    } finally {
      destroyEntityManagers(sid);
    }
  }

  protected <T> T merge(T entity) {
    int sid = createEntityManagers();
    try {
      T t = getPrimaryEm(sid).merge(entity);
      getPrimaryEm(sid).flush();
      return t;
    } finally {
      destroyEntityManagers(sid);
    }
  }

  /** The next value of an id column: one above the highest there is or has been handed out. */
  protected int nextId(String entity, String idPath) {
    Number max = first("SELECT MAX(t." + idPath + ") FROM " + entity + " t");
    int next = max == null ? 1 : max.intValue() + 1;
    String key = entity + "." + idPath;
    synchronized (issuedIds) {
      Integer last = issuedIds.get(key);
      if (last != null && last.intValue() >= next) {
        next = last.intValue() + 1;
      }
      issuedIds.put(key, next);
    }
    return next;
  }
}
