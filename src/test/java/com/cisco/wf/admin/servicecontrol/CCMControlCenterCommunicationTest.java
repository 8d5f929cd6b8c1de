package com.cisco.wf.admin.servicecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Collections;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.cisco.ccm.serviceability.standin.ControlCenterStandIn;

/**
 * Service control: over TLS to the control center stand-in on this machine (port 8443, as
 * the code's constant names it), the AXL service's status is read, and enabling and disabling
 * it deploys and undeploys it there.
 */
public class CCMControlCenterCommunicationTest {

    private ControlCenterStandIn controlCenter;
    private SSLContext oldDefault;

    @Before
    public void setUp() throws Exception {
        // The map sets the starting status of the AXL service to "Stopped".
        controlCenter = new ControlCenterStandIn(Constants.CONTROL_CENTER_PORT,
                Collections.singletonMap(Constants.AXL_SERVICE_NAME, "Stopped"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(controlCenter.getKeyStore());
        SSLContext trusting = SSLContext.getInstance("TLS");
        trusting.init(null, tmf.getTrustManagers(), null);
        // The default SSLContext is shared by the whole process, so it is saved here and restored
        // in tearDown.
        oldDefault = SSLContext.getDefault();
        SSLContext.setDefault(trusting);
    }

    @After
    public void tearDown() {
        SSLContext.setDefault(oldDefault);
        controlCenter.stop();
    }

    @Test
    public void statusReadAndServiceEnabledAndDisabled() throws Exception {
        CCMControlCenterCommunication.getSSLConnection("127.0.0.1");
        String axl = Constants.AXL_SERVICE_NAME;
        // Status goes from Stopped at the start, to Started after enableService, and back to
        // Stopped after disableService.
        assertEquals("Stopped", CCMControlCenterCommunication.getServiceStatus("127.0.0.1", "admin", "pw", 5000, axl));
        CCMControlCenterCommunication.enableService("127.0.0.1", "admin", "pw", 5000, axl);
        assertEquals("Started", CCMControlCenterCommunication.getServiceStatus("127.0.0.1", "admin", "pw", 5000, axl));
        CCMControlCenterCommunication.disableService("127.0.0.1", "admin", "pw", 5000, axl);
        assertEquals("Stopped", CCMControlCenterCommunication.getServiceStatus("127.0.0.1", "admin", "pw", 5000, axl));
    }

    /** The Windows trust manager trusts the control center's certificate only once it is in its trust store. */
    @Test
    public void trustManagerTrustsOnlyCertificatesInItsStore() throws Exception {
        X509Certificate[] chain = {(X509Certificate) controlCenter.getKeyStore().getCertificate("server")};
        // Placed in a new temporary directory and not yet created.
        File store = new File(Files.createTempDirectory("truststore").toFile(), "client.truststore");
        String pw = Constants.TRUST_STORE_PWD_VALUE;
        // Two separate instances are checked before the certificate is stored, and neither trusts
        // it.
        assertFalse(new SoapClientTrustManager(store.getPath(), pw).isServerTrusted(chain));
        assertFalse(new SoapClientTrustManager(store.getPath(), pw).isServerTrusted(chain));
        // An empty key store of the default type gets the certificate under an alias. It is
        // written with the same password the trust manager receives.
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        ks.load(null, null);
        ks.setCertificateEntry("controlcenter", chain[0]);
        try (OutputStream out = new FileOutputStream(store)) {
            ks.store(out, pw.toCharArray());
        }
        // A new instance reads the written file and now trusts the chain.
        assertTrue(new SoapClientTrustManager(store.getPath(), pw).isServerTrusted(chain));
    }
}
