package com.cisco.wf.subsystems.outbound.job;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.jms.listener.DefaultMessageListenerContainer;

import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.DialingListDAO;
import com.cisco.wf.admin.iaq.util.jms.OutboundTopicNotifier;
import com.cisco.wf.admin.outbound.model.ImportStatus;
import com.cisco.wf.admin.outbound.service.OutboundImportStatusService;
import com.cisco.wf.admin.util.ScheduledImportResult;
import com.cisco.wfframework.engine.schedule.JobScheduler;
import com.google.common.base.Optional;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * A contact import schedule published on the outbound topic reaches OutboundListener (wired by
 * conf/jms-outbound-config.xml), which has Quartz run ContactImportJob; the job fetches the campaign's
 * list over HTTPS with basic auth from a loopback server and stores its contacts.
 */
public class ContactImportJobTest {

    @Test
    public void scheduledHttpsImportStoresContacts() throws Exception {
        String oldRoot = System.getProperty("wf.root");
        File root = Files.createTempDirectory("wfobimport").toFile();
        FileUtils.copyDirectory(new File(oldRoot == null ? "." : oldRoot, "conf"), new File(root, "conf"));
        System.setProperty("wf.root", root.getPath());
        Provider.shutdown();

        File ks = new File(root, "server.p12");
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
                "-keyalg", "RSA", "-alias", "s", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "secret").inheritIO().start();
        assertEquals(0, p.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(ks), "secret".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        final String auth = "Basic " + Base64.getEncoder().encodeToString("ob:pw".getBytes(StandardCharsets.UTF_8));
        server.createContext("/list.csv", ex -> {
            byte[] body = "B1,Ann,Lee,4085551234\nB2,Bo,Kim,2125550000\n".getBytes(StandardCharsets.UTF_8);
            boolean ok = auth.equals(ex.getRequestHeaders().getFirst("Authorization"));
            ex.sendResponseHeaders(ok ? 200 : 401, ok ? body.length : -1);
            if (ok) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

        File rec = new File(root, "conf/records/CampaignConfig/7.properties");
        rec.getParentFile().mkdirs();
        Files.write(rec.toPath(), Arrays.asList("campaignname=Renewals", "autoschedule=true", "servertype=1",
                "httpsurl=https://127.0.0.1:" + server.getAddress().getPort() + "/list.csv", "httpsusername=ob",
                "httpspassword=pw", "httpsallowduplicate=false", "importfields=0,1,2,3"), StandardCharsets.UTF_8);

        FileSystemXmlApplicationContext jms = new FileSystemXmlApplicationContext(
                "file:" + root.getPath() + "/conf/jms-outbound-config.xml");
        try {
            DefaultMessageListenerContainer c = jms.getBean(DefaultMessageListenerContainer.class);
            for (int i = 0; i < 600 && !c.isRegisteredWithDestination(); i++) Thread.sleep(50);
            OutboundTopicNotifier.INSTANCE.notifyContactImportScheduleChange(7, true,
                    Optional.of(System.currentTimeMillis()), Optional.of(3600000L)).get();

            ImportStatus done = null;
            for (int i = 0; i < 300 && done == null; i++) {
                List<ImportStatus> all = new OutboundImportStatusService().getContactsImportStatus(7);
                if (all.isEmpty()) Thread.sleep(100); else done = all.get(0);
            }
            assertEquals(ScheduledImportResult.IMPORT_SUCCESS, done.getImportResult());
            DialingListDAO dao = (DialingListDAO) Provider.getDAO("DialingListDAO");
            assertEquals(new HashSet<String>(Arrays.asList("4085551234", "2125550000")), dao.getAllPhonesForCampaign(7));
        } finally {
            JobScheduler.INSTANCE.deleteAllJobs();
            jms.close();
            server.stop(0);
            Provider.shutdown();
            if (oldRoot != null) System.setProperty("wf.root", oldRoot); else System.clearProperty("wf.root");
        }
    }
}
