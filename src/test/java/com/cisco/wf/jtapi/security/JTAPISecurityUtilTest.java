package com.cisco.wf.jtapi.security;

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

import com.cisco.wf.jtapi.security.standin.CAPFServerStandIn;

/**
 * JTAPI security: enabling secure JTAPI fetches the instance's certificate from the CAPF
 * stand-in with the profile's auth string and records the instance as secure; a wrong auth
 * string is refused and the update fails.
 */
public class JTAPISecurityUtilTest {

    private String oldRoot;
    private File root;
    private CAPFServerStandIn capf;

    @Before
    public void setUp() throws Exception {
        oldRoot = System.getProperty("wf.root");
        root = Files.createTempDirectory("wfcapf").toFile();
        // With wf.root unset, conf/ is taken from the working directory.
        FileUtils.copyDirectory(new File(oldRoot == null ? "." : oldRoot, "conf"), new File(root, "conf"));
        System.setProperty("wf.root", root.getPath());
        Properties profiles = new Properties();
        profiles.setProperty("jtapiuser/inst1", "12345");
        capf = new CAPFServerStandIn(profiles);
        Files.write(new File(root, "conf/SubsystemJTAPI.properties").toPath(), ("com.cisco.wf.subsystems.jtapi.capfPort="
                + capf.getPort() + "\ncom.cisco.wf.subsystems.jtapi.jtapiCertPath=" + new File(root, "cert/jtapi").getPath())
                .getBytes(StandardCharsets.ISO_8859_1));
        // An empty file replaces the copied SubsystemRmCm.properties.
        Files.write(new File(root, "conf/SubsystemRmCm.properties").toPath(), new byte[0]);
    }

    @After
    public void tearDown() throws Exception {
        capf.stop();
        // If wf.root was unset before the test, it is left pointing at the temp root.
        if (oldRoot != null) {
            System.setProperty("wf.root", oldRoot);
        }
    }

    @Test
    public void certificateFetchedWithRightAuthStringOnly() throws Exception {
        assertTrue(JTAPISecurityUtil.updateJTAPISecurity(false, "127.0.0.1", "127.0.0.1", "jtapiuser", "inst1", "12345",
                true, true));
        // The certificate is stored under jtapiCertPath, named user-instance.pem.
        assertTrue(new File(root, "cert/jtapi/jtapiuser-inst1.pem").isFile());
        assertTrue(JTAPISecurityUtil.isSecureJTAPIEnabled("127.0.0.1", "jtapiuser", "inst1"));

        // 99999 does not match the profile's 12345, so the same update must return false.
        assertFalse(JTAPISecurityUtil.updateJTAPISecurity(false, "127.0.0.1", "127.0.0.1", "jtapiuser", "inst1", "99999",
                true, true));
    }
}
