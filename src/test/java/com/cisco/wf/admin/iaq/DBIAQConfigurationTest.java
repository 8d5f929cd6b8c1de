/*
 * Runs once for the whole class, on a store under a temporary wf.root that gets a copy of the
 * current conf directory. A skill, a resource group, a team, two agents and a CSQ are saved
 * through the DBIAQConfiguration instance and then read back by type. The CSQ's agent list is
 * checked for a known id and an unknown one, and readCsq is checked for the unknown one.
 */
package com.cisco.wf.admin.iaq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cisco.persistence.Provider;
import com.cisco.wf.reskill.utils.CsqResourceServiceDBUtils;

/**
 * IAQ configuration written to a fresh store is read back through DBIAQConfiguration, and
 * the CSQ's skill expression picks the agent with enough competence, not the one without; an
 * unknown CSQ id has no agents.
 */
public class DBIAQConfigurationTest {

    private static String oldRoot;

    @BeforeClass
    public static void freshStore() throws Exception {
        Provider.shutdown();
        oldRoot = System.getProperty("wf.root");
        File root = Files.createTempDirectory("wfiaq").toFile();
        // The conf directory comes from the old wf.root, or from the working directory when none
        // is set, so configuration files are found under the new root.
        FileUtils.copyDirectory(new File(oldRoot == null ? "." : oldRoot, "conf"), new File(root, "conf"));
        System.setProperty("wf.root", root.getPath());
    }

    @AfterClass
    public static void closeStore() {
        Provider.shutdown();
        if (oldRoot != null) {
            System.setProperty("wf.root", oldRoot);
        }
    }

    private static Set<String> names(GenericIAQData[] data) {
        Set<String> s = new HashSet<String>();
        for (GenericIAQData d : data) {
            s.add(d.getDescName());
        }
        return s;
    }

    @Test
    public void configurationIsReadBackAndCsqMatchesBySkill() throws Exception {
        DBIAQConfiguration dbc = DBIAQConfiguration.getInstance();

        dbc.saveData(new SkillData(-1, "Sales"));
        // Saved with -1 as its ID; the stored ID is read back from getAllData, where Sales is the
        // only skill at this point.
        int salesId = dbc.getAllData(DBIAQConfiguration.TYPE_SKILL)[0].getID();
        dbc.saveData(new ResourceGroupData(-1, "Floor1"));
        dbc.saveData(new TeamData(-1, "TeamA"));

        AgentData good = new AgentData("alice");
        good.setIAQExtension("1001");
        // Each skill entry is written as name(level)-id: alice has Sales at 8, bob at 2.
        good.setSkillList(new String[] {"Sales(8)-" + salesId});
        AgentData weak = new AgentData("bob");
        weak.setIAQExtension("1002");
        weak.setSkillList(new String[] {"Sales(2)-" + salesId});
        dbc.saveAgentData(good, true);
        dbc.saveAgentData(weak, true);

        // The CSQ's skill expression asks for Sales at level 5, so alice (8) qualifies and bob (2)
        // does not.
        EventServiceDeskData csq = new EventServiceDeskData(-1, "SalesQ", "SK:Sales(5)-" + salesId + "*1+1",
                DBIAQConfiguration.MOST_SKILLED, "FIFO");
        dbc.saveData(csq);

        assertEquals(new HashSet<String>(Arrays.asList("Sales")), names(dbc.getAllData(DBIAQConfiguration.TYPE_SKILL)));
        assertEquals(new HashSet<String>(Arrays.asList("Floor1")),
                names(dbc.getAllData(DBIAQConfiguration.TYPE_RESOURCE_GROUP)));
        // For teams only the presence of TeamA is asserted, not the whole set.
        assertEquals(true, names(dbc.getAllData(DBIAQConfiguration.TYPE_TEAM)).contains("TeamA"));
        GenericIAQData[] csqs = dbc.getAllData(DBIAQConfiguration.TYPE_CSD);
        assertEquals(new HashSet<String>(Arrays.asList("SalesQ")), names(csqs));
        assertNotNull(dbc.getAgentData("alice"));

        AgentData[] inQueue = dbc.getAgentsForEsd(csqs[0].getID());
        // Exactly one agent matches, the one with level 8.
        assertEquals(1, inQueue.length);
        assertEquals("alice", inQueue[0].getUserID());

        // an unknown CSQ id: no agents, and absent to the reskill job
        assertEquals(0, dbc.getAgentsForEsd(csqs[0].getID() + 100).length);
        // The same unknown ID, 100 past the saved CSQ, is also absent to readCsq.
        assertFalse(CsqResourceServiceDBUtils.readCsq(csqs[0].getID() + 100).isPresent());
    }
}
