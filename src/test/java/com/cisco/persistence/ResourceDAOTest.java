/*
 * Tests ResourceDAO and SkillDAO, taken from Provider.getDAO, on a store under a temporary wf.root
 * that is set up before each test and shut down after it. One skill is added and two agents are
 * saved with skill levels. One agent is then saved again with a new extension, and the test checks
 * the queries by login, by extension, by skill level and by change time, and finally a deletion.
 */
package com.cisco.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.cisco.persistence.dao.ResourceDAO;
import com.cisco.persistence.dao.SkillDAO;
import com.cisco.persistence.dao.impl.ResourceDAOImpl;
import com.cisco.persistence.entities.ResourceEntity;
import com.cisco.persistence.entities.ResourceSkillMappingEntity;
import com.cisco.persistence.entities.SkillEntity;

/**
 * Resources written through Provider.getDAO on a fresh store, read back through the queries the
 * resource manager and the skill matching use.
 */
public class ResourceDAOTest {

  /**
   * Holds the wf.root value from before the test so closeStore can put it back.
   */
  private String oldRoot;

  @Before
  public void freshStore() throws Exception {
    // Provider is shut down before wf.root moves; the test relies on the next getDAO using the
    // new, empty directory.
    Provider.shutdown();
    oldRoot = System.getProperty("wf.root");
    System.setProperty("wf.root", Files.createTempDirectory("wfdb").toString());
  }

  @After
  public void closeStore() {
    Provider.shutdown();
    // Restored only when a value was set before the test.
    if (oldRoot != null) {
      System.setProperty("wf.root", oldRoot);
    }
  }

  /**
   * Both ids are passed as -9999; the test reads the real resource id back through readById.
   */
  private static ResourceEntity agent(String login, String extension) {
    ResourceEntity r = new ResourceEntity(-9999, -9999);
    r.setResourceloginid(login);
    r.setResourcename(login);
    r.setExtension(extension);
    r.setResourcetype((short) 1);
    return r;
  }

  private static ResourceSkillMappingEntity skill(int skillId, int level) {
    // Only the skill id is real here; the level is the competence that loadAgentIDsWithSkill
    // compares against.
    ResourceSkillMappingEntity m = new ResourceSkillMappingEntity(-9999, skillId, -9999);
    m.setCompetencelevel((short) level);
    m.setActive(true);
    return m;
  }

  @Test
  public void savedAgainAgentKeepsOneActiveRowAndItsSkillLevel() throws Exception {
    SkillDAO skills = (SkillDAO) Provider.getDAO("SkillDAO");
    SkillEntity sales = new SkillEntity(0, skills.getProfileID());
    sales.setSkillname("Sales");
    // The id that txAdd returns is the one the mappings and the queries use.
    int salesId = skills.txAdd(sales);

    ResourceDAO resources = (ResourceDAO) Provider.getDAO("ResourceDAO");
    // One second in the past, so every row this test writes falls after it.
    Timestamp before = new Timestamp(System.currentTimeMillis() - 1000);
    resources.txAdd(agent("alice", "1001"), Arrays.asList(skill(salesId, 7)), true);
    resources.txAdd(agent("bob", "1002"), Arrays.asList(skill(salesId, 3)), true);
    // alice saved again (a new extension), keeping her skills
    resources.txAdd(agent("alice", "2001"), Collections.<ResourceSkillMappingEntity>emptyList(), false);

    List<ResourceEntity> all = resources.readAll(false);
    // Still two resources after alice is saved a second time.
    assertEquals(2, all.size());
    assertEquals("2001", resources.readById("alice", false).getExtension());
    // The old extension 1001 is no longer returned.
    assertEquals(0, resources.readByExtension("1001").size());
    assertEquals(Arrays.asList("2001"), extensionsOf(resources.readByExtension("2001")));

    int aliceId = resources.readById("alice", false).getResourceEntityPK().getResourceid();
    // Threshold 5 returns only alice (level 7). Threshold 3 returns both alice (7) and bob (3), so
    // a level equal to the threshold counts.
    assertEquals(Arrays.asList(aliceId), resources.loadAgentIDsWithSkill(salesId, 5));
    assertEquals(2, resources.loadAgentIDsWithSkill(salesId, 3).size());

    List<ResourceEntity> modified = resources.readChangedAgentsSinceLastCheck(before, ResourceDAOImpl.MODIFIED_AGENTS);
    // Exactly one changed row, carrying alice's old extension 1001 rather than the new 2001.
    assertEquals(Arrays.asList("1001"), extensionsOf(modified));

    resources.txDeleteResource(aliceId);
    assertNull(resources.readById("alice", false));
    // Once alice is deleted, only bob is left at level 3 or above.
    assertEquals(1, resources.loadAgentIDsWithSkill(salesId, 3).size());
  }

  /**
   * Keeps the row order, so comparing with a list also checks the order.
   */
  private static List<String> extensionsOf(List<ResourceEntity> rows) {
    String[] e = new String[rows.size()];
    for (int i = 0; i < e.length; i++) {
      e[i] = rows.get(i).getExtension();
    }
    return Arrays.asList(e);
  }
}
