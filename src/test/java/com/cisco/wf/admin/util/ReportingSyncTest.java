package com.cisco.wf.admin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.persistence.EntityManager;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.cisco.ccbu.cuic.rest.beans.collection.CollectionBean;
import com.cisco.ccbu.cuic.standin.ReportingServerStandIn;
import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.ResourceDAO;
import com.cisco.persistence.entities.ResourceEntity;
import com.cisco.uccx.rest.util.cuic.CuicCollectionsMgmtRestUtils;
import com.cisco.uccx.rest.util.cuic.CuicUserMgmtRestUtils;
import com.cisco.user.UserEntity;
import com.cisco.wf.admin.iaq.TeamData;
import com.cisco.wf.admin.icd.ChatHome;
import com.cisco.wf.admin.icd.TeamHome;
import com.cisco.wf.admin.icd.entity.ChatWidgetBean;
import com.cisco.wf.admin.icd.entity.ChatWidgetType;
import com.sun.net.httpserver.HttpServer;

/**
 * A chat widget is stored and read back, and its update asks both nodes to drop their
 * cached copy; the agent and team syncs bring the reporting server stand-in in line with the
 * store (stale user and team collection removed, agents and teams added).
 */
public class ReportingSyncTest {

    private String oldRoot;
    private ReportingServerStandIn reporting;
    private HttpServer nodes;
    /**
     * Filled on the HTTP server's threads; the test thread waits on it with a timeout.
     */
    private final LinkedBlockingQueue<String> invalidations = new LinkedBlockingQueue<String>();

    @Before
    public void setUp() throws Exception {
        Provider.shutdown();
        oldRoot = System.getProperty("wf.root");
        File root = Files.createTempDirectory("wfsync").toFile();
        FileUtils.copyDirectory(new File(oldRoot == null ? "." : oldRoot, "conf"), new File(root, "conf"));
        System.setProperty("wf.root", root.getPath());
        // Port 0 lets the system choose a free port.
        reporting = new ReportingServerStandIn(0);
        nodes = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // One handler serves every path. It queues "path body", then answers 200 with -1, meaning
        // no response body.
        nodes.createContext("/", ex -> {
            try (InputStream in = ex.getRequestBody()) {
                invalidations.add(ex.getRequestURI().getPath() + " " + IOUtils.toString(in, StandardCharsets.UTF_8));
            }
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        nodes.start();
        // The current and the other node share this one server and are told apart only by the
        // /current and /other path prefixes.
        String node = "http://127.0.0.1:" + nodes.getAddress().getPort();
        java.util.Properties p = new java.util.Properties();
        // The copied file is loaded, three keys are overridden, and it is written back before any
        // code reads it.
        p.load(new java.io.FileInputStream(new File(root, "conf/appadmin.properties")));
        p.setProperty("REPORTING_SERVER_URL", reporting.getURL());
        p.setProperty("WEBSERVICES_URL_CURRENT", node + "/current");
        p.setProperty("WEBSERVICES_URL_OTHER", node + "/other");
        try (FileOutputStream out = new FileOutputStream(new File(root, "conf/appadmin.properties"))) {
            p.store(out, null);
        }
    }

    @After
    public void tearDown() {
        reporting.stop();
        nodes.stop(0);
        Provider.shutdown();
        if (oldRoot != null) {
            System.setProperty("wf.root", oldRoot);
        }
    }

    @Test
    public void chatWidgetStoredAndAgentsAndTeamsSyncedToReportingServer() throws Exception {
        ChatHome chat = ChatHome.getInstance();
        ChatWidgetBean widget = new ChatWidgetBean("Support", "support chat", ChatWidgetType.CLASSIC);
        widget.setWdSelectedFields(Arrays.asList("Name", "Email"));
        // The returned ID is used for the reads and, through setWdID, for the update.
        int id = chat.addChatWidget(widget);
        assertEquals("Support", chat.getChatWidgetByID(id).getWdName());
        assertEquals(Arrays.asList("Name", "Email"), chat.getUserFieldsByWID(id));
        widget.setWdID(id);
        widget.setWdDescription("support chat, renamed");
        chat.updateChatWidget(widget);
        // The two invalidations are expected in order, current node first, each within 10 seconds.
        // If none arrives, poll gives null and the call on it fails.
        assertTrue(invalidations.poll(10, TimeUnit.SECONDS).startsWith("/current/chatconfig/invalidatecache"));
        assertTrue(invalidations.poll(10, TimeUnit.SECONDS).startsWith("/other/chatconfig/invalidatecache"));

        ResourceDAO resources = (ResourceDAO) Provider.getDAO("ResourceDAO");
        // Same -9999 placeholders as in ResourceDAOTest; the login is "Alice" while the user
        // entity below uses "alice".
        ResourceEntity alice = new ResourceEntity(-9999, -9999);
        alice.setResourceloginid("Alice");
        alice.setResourcename("Alice");
        alice.setExtension("1001");
        alice.setResourcetype((short) 1);
        resources.txAdd(alice, java.util.Collections.emptyList(), false);
        // The user row is written directly in its own transaction, with the agent capability the
        // agent sync works from.
        EntityManager em = Provider.getEntityManagerFactory().createEntityManager();
        em.getTransaction().begin();
        UserEntity u = new UserEntity();
        u.setUserId("alice");
        u.setCapabilities("CRS Agent Capability");
        em.persist(u);
        em.getTransaction().commit();
        em.close();
        CuicUserMgmtRestUtils.addUsers(Arrays.asList("gone"), CuicUserMgmtRestUtils.UserRole.AGENT);

        assertTrue(invokeSync());
        assertEquals(Arrays.asList("alice"), CuicUserMgmtRestUtils.getUsers());

        TeamHome teams = new TeamHome(resources.getProfileID());
        teams.add(new TeamData(-1, "Blue"));
        CuicCollectionsMgmtRestUtils.addTeamCollection("Old", 99, true);
        UtilTeamSync.syncAllTeams();
        List<CollectionBean> agentCollections = CuicCollectionsMgmtRestUtils.getAgentCollections();
        HashSet<String> names = new HashSet<String>();
        for (CollectionBean b : agentCollections) {
            names.add(b.getName());
        }
        assertTrue(names.contains("Blue"));
        // The sync adds the store's team "Blue" and removes "Old".
        assertTrue(!names.contains("Old"));
        // The number of agent collections must equal the number listed under that value-list path.
        assertEquals(names.size(), CuicCollectionsMgmtRestUtils.getCollections(
                "en_US/valuelists/D7F41889100001320FB86F343F57F543/collections").size());
    }

    /**
     * Wraps UtilAgentSync.syncAllAgents and returns its boolean result, which the test expects to
     * be true.
     */
    private static boolean invokeSync() throws Exception {
        return UtilAgentSync.syncAllAgents();
    }
}
