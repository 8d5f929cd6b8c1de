/*
 * Checks that reason codes the desktop server offers reach both ReasonCodeCache and the
 * ReasonCodeDAO table after a first failed pull. The test writes the retry settings (5 and 3) and
 * the server's base URL into a properties file under a temporary install root. It then points
 * wf.root at that root, marks the server unavailable and calls pullReasonCodes. Once the first
 * request has hit the server, it makes the server available and polls the cache until the retried
 * pull lands. After each test, restore shuts persistence down and resets wf.root.
 */
package com.cisco.wf.reasoncode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.ReasonCodeDAO;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.desktop.ReasonCodeServer;

/**
 * The reason codes are pulled from the agent desktop stand-in into the DB and the cache; the
 * first pull fails (server unavailable) and the retry the handler schedules brings them in.
 */
public class ReasonCodeSyncTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Read when the test instance is built, before the test changes wf.root; "." when the property
     * is unset.
     */
    private final String oldRoot = System.getProperty("wf.root", ".");

    @After
    public void restore() {
        // Shuts persistence down so a later test does not reuse stores opened under this test's
        // temporary root.
        Provider.shutdown();
        System.setProperty("wf.root", oldRoot);
    }

    @Test
    public void failedPullIsRetriedIntoDbAndCache() throws Exception {
        try (ReasonCodeServer desktop = new ReasonCodeServer(0)) {
            File conf = tmp.newFolder("conf");
            // ISO-8859-1 is the encoding java.util.Properties reads from byte streams.
            Files.write(new File(conf, "application.MIVR.properties").toPath(), (
                Constants.REASONCODE_SYNC_RETRY_DELAY_KEY + "=5\n" + Constants.REASONCODE_SYNC_MAX_RETRIES_KEY + "=3\n"
                + "com.cisco.uccx.rest.client.FinesseRestClient.URL=" + desktop.getBaseUrl() + "\n").getBytes("ISO-8859-1"));
            System.setProperty("wf.root", tmp.getRoot().getPath());
            desktop.put((short) 12, Constants.REASON_CATEGORY_NOT_READY, "Lunch", true);
            desktop.put((short) 3, Constants.REASON_CATEGORY_LOG_OUT, "End of shift", true);
            desktop.setAvailable(false);

            ReasonCodeController.getInstance().pullReasonCodes();
            long end = System.currentTimeMillis() + 30000;
            while (desktop.getRequestCount() == 0 && System.currentTimeMillis() < end) Thread.sleep(20);
            assertFalse(ReasonCodeCache.INSTANCE.fetchLabelFromCache(Constants.AGENT_STATE_NOT_READY, "12").isPresent());

            desktop.setAvailable(true);
            end = System.currentTimeMillis() + 60000; // the first use of the store starts Hibernate
            while (!ReasonCodeCache.INSTANCE.fetchLabelFromCache(Constants.AGENT_STATE_NOT_READY, "12").isPresent()
                   && System.currentTimeMillis() < end) Thread.sleep(50);
            assertEquals("Lunch", ReasonCodeCache.INSTANCE.fetchLabelFromCache(Constants.AGENT_STATE_NOT_READY, "12").orNull());
            assertEquals("End of shift", ReasonCodeCache.INSTANCE.fetchLabelFromCache(Constants.AGENT_STATE_LOGOUT, "3").orNull());
            assertEquals(2, ((ReasonCodeDAO) Provider.getDAO("ReasonCodeDAO")).getReasonCodes().size());
            // Exactly two requests: the failed one and the retry that succeeded, so no retry
            // follows a success.
            assertEquals(2, desktop.getRequestCount());
        }
    }
}
