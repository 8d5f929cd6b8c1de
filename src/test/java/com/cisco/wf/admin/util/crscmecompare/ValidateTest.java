/*
 * The rig is built in setUp: a temporary wf.root holding a copy of conf, with the copied trigger
 * records removed. Into it go one authentication record, one provider record and two trigger
 * records, each matching the router built from routerConfig. The test then runs validatedata on
 * the same Validate object twice: once on matching data, and once after the router's keep-alive is
 * changed. tearDown stops the router and puts back any earlier wf.root.
 */
package com.cisco.wf.admin.util.crscmecompare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.cisco.config.axl.standin.RouterAXLStandIn;
import com.cisco.crs.sip.SIPProviderConfig;
import com.cisco.util.password.PasswordUtils;

/**
 * Router check: Validate compares the SIP provider and triggers with the router stand-in's
 * configuration; all alike passes, a different keep-alive interval fails, is reported, and marks
 * the provider invalid.
 */
public class ValidateTest {

    private String oldRoot;
    private File root;
    private RouterAXLStandIn router;
    private final Properties routerConfig = new Properties();

    @Before
    public void setUp() throws Exception {
        // The old value is kept so tearDown can restore it. When it is null, conf is copied from
        // the working directory and wf.root is left pointing at the temporary copy.
        oldRoot = System.getProperty("wf.root");
        root = Files.createTempDirectory("wfcme").toFile();
        FileUtils.copyDirectory(new File(oldRoot == null ? "." : oldRoot, "conf"), new File(root, "conf"));
        System.setProperty("wf.root", root.getPath());
        // Both trigger folders are emptied so that only t1001 and t2001, written below, are
        // compared; records copied from conf would otherwise take part too.
        FileUtils.deleteDirectory(new File(root, "conf/records/SIPTriggerConfig"));
        FileUtils.deleteDirectory(new File(root, "conf/records/OutboundTriggerConfig"));
        // Each key pairs with a record field: sessionserver.1 with sessionServerTag=1 and
        // sessionRegID=CCX1, keepalive 60 with kaInterval=60, dn.1001=3 with dnTag=3, and
        // pool.5.dn.1001 with voiceRegPoolTag=5.
        String[][] cfg = {{"global.mode", "cme"}, {"presence.enabled", "true"}, {"presence.monitorable", "true"},
            {"presence.subscribable", "true"}, {"sessionserver.1.registerId", "CCX1"}, {"sessionserver.1.keepalive", "60"},
            {"pool.5.dn.1001", "3"}, {"dn.1001", "3"}, {"pool.6.dn.2001", "4"}, {"dn.2001", "4"}};
        for (String[] kv : cfg) {
            routerConfig.setProperty(kv[0], kv[1]);
        }
        router = new RouterAXLStandIn(routerConfig);
        // The host comes from the router so that Validate reaches it, and the password is written
        // in the form PasswordUtils.encryptPassword produces.
        record("CMEAuthenticationConfig", "cme", "host=" + router.getHost() + "\naxluid=admin\naxlpwd="
                + PasswordUtils.encryptPassword("secret"));
        record("SIPProviderConfig", "provider", "sessionServerTag=1\nsessionRegID=CCX1\nkaInterval=60");
        record("SIPTriggerConfig", "t1001", "misc.1=1001\ndnTag=3\nvoiceRegPoolTag=5");
        record("OutboundTriggerConfig", "t2001", "misc.1=2001\ndnTag=4\nvoiceRegPoolTag=6");
    }

    private void record(String type, String key, String fields) throws Exception {
        File f = new File(root, "conf/records/" + type + "/" + key + ".properties");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), fields.getBytes(StandardCharsets.ISO_8859_1));
    }

    @After
    public void tearDown() {
        router.stop();
        if (oldRoot != null) {
            System.setProperty("wf.root", oldRoot);
        }
    }

    @Test
    public void sameConfigurationPassesAndADifferenceIsReported() throws Exception {
        Validate v = new Validate();
        assertTrue(v.validatedata());

        // This changes the same Properties instance the router was built from. The false result
        // expected next depends on that change reaching the router; the record still says
        // kaInterval=60.
        routerConfig.setProperty("sessionserver.1.keepalive", "120");
        assertFalse(v.validatedata());
        String report = v.returnresult();
        assertTrue(report, report.toLowerCase().contains("keep"));
        // Besides reporting the difference, a failed validation is expected to leave "true" under
        // providerInvalid in the provider header.
        assertEquals("true", SIPProviderConfig.getSIPProviderConfig().getHeader().getObject("providerInvalid"));
    }
}
