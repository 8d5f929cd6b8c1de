package com.cisco.persistence;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import com.cisco.database.Database;
import com.cisco.persistence.dao.AbstractEntityDAO;

/**
 * Hands out the DAOs by name and owns the one persistence unit ("wf", META-INF/persistence.xml).
 * A DAO named "XDAO" is com.cisco.persistence.dao.impl.XDAOImpl (a few names are other names of
 * a DAO, see ALIASES); one instance of each is kept.
 * The store is an embedded H2 database in <wf.root>/db/ (wf.root defaults to the current
 * directory); the tables are made from the entities by Hibernate on first use.
 */
public class Provider {

  private static final String UNIT = "wf";
  private static final String IMPL_PACKAGE = "com.cisco.persistence.dao.impl.";

  /** Names callers use for a DAO of another name: the skill groups of the CSQs. */
  private static final Map<String, String> ALIASES = Collections.singletonMap("CSQSkillGroupDAO", "SkillGroupDAO");

  private static final Map<String, AbstractEntityDAO> daos = new ConcurrentHashMap<String, AbstractEntityDAO>();
  private static EntityManagerFactory factory;

  public static AbstractEntityDAO getDAO(String name) {
    AbstractEntityDAO dao = daos.get(name);
    if (dao == null) {
      try {
        dao = (AbstractEntityDAO) Class.forName(IMPL_PACKAGE + ALIASES.getOrDefault(name, name) + "Impl").getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException e) {
        throw new IllegalArgumentException("No DAO named " + name, e);
      }
      AbstractEntityDAO old = daos.putIfAbsent(name, dao);
      if (old != null) {
        dao = old;
      }
    }
    return dao;
  }

  /** The factory of the primary store, made on first use. */
  public static synchronized EntityManagerFactory getEntityManagerFactory() {
    if (factory == null) {
      new File(System.getProperty("wf.root", "."), "db").mkdirs();
      Map<String, String> props = new HashMap<String, String>();
      props.put("javax.persistence.jdbc.url", Database.getURL());
      factory = Persistence.createEntityManagerFactory(UNIT, props);
      // a new store holds the time it was made as the engine's last start, as an installed one does
      com.cisco.persistence.dao.ResourceDAO resources = (com.cisco.persistence.dao.ResourceDAO) getDAO("ResourceDAO");
      if (resources.readEngineStartTime() == null) {
        resources.txWriteEngineStartTime(new java.sql.Timestamp(System.currentTimeMillis()));
      }
    }
    return factory;
  }

  /** Closes the store; the next getDAO opens it again (under the wf.root then set). */
  public static synchronized void shutdown() {
    daos.clear();
    if (factory != null) {
      factory.close();
      factory = null;
    }
  }
}
