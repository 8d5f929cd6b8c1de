/*
 * Each test gets a store under a temporary wf.root with a copied conf directory. The test first
 * checks AreaCodesLoader lookups, then writes a three-row CSV and submits a ContactImportTask for
 * campaign 1. It polls OutboundImportStatusService until the import shows COMPLETED, then checks
 * the result code and the phones stored for the campaign.
 */
package com.cisco.wf.admin.outbound.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.DialingListDAO;
import com.cisco.persistence.util.OutboundContactsImportStatus;
import com.cisco.wf.admin.outbound.model.ImportStatus;
import com.cisco.wf.admin.outbound.util.ContactImportTask;
import com.cisco.wf.admin.util.AreaCodesLoader;
import com.cisco.wf.admin.util.ScheduledImportResult;

/**
 * A CSV dialing list imported through ContactImportService; rows with a valid first phone
 * are stored, the row with a non-numeric phone is refused, and the import is recorded as partly
 * successful. The area codes of conf/records load and match phone numbers by prefix.
 */
public class ContactImportServiceTest {

    private String oldRoot;

    @Before
    public void freshStore() throws Exception {
        Provider.shutdown();
        oldRoot = System.getProperty("wf.root");
        File root = Files.createTempDirectory("wfimport").toFile();
        FileUtils.copyDirectory(new File(oldRoot == null ? "." : oldRoot, "conf"), new File(root, "conf"));
        System.setProperty("wf.root", root.getPath());
    }

    @After
    public void closeStore() {
        Provider.shutdown();
        if (oldRoot != null) {
            System.setProperty("wf.root", oldRoot);
        }
    }

    @Test
    public void csvImportStoresGoodRowsAndRefusesBadOne() throws Exception {
        // substring(2) drops "+1", leaving "4085551234", whose prefix 408 has an entry in the
        // loaded area codes.
        assertEquals("408", AreaCodesLoader.instance().getAreaCodeConfig("+14085551234".substring(2)).getAreaCode());
        // No area code entry matches 999, so the lookup gives null.
        assertNull(AreaCodesLoader.instance().getAreaCodeConfig("9995551234"));

        File csv = File.createTempFile("contacts", ".csv");
        // Columns are account, first name, last name and phone. The third row's phone, 555-CALL,
        // is not numeric.
        Files.write(csv.toPath(), Arrays.asList("A1,Ann,Lee,4085551234", "A2,Bo,Kim,2125550000",
                "A3,Cy,Bad,555-CALL"), StandardCharsets.UTF_8);
        ContactImportTask task = new ContactImportTask();
        task.setCampaignId("1");
        task.setImportFileName(csv.getPath());
        // Headers are added in the same order as the CSV columns.
        for (String h : new String[] {"Account Number", "First Name", "Last Name", "Phone1"}) {
            task.addContactHeader(h);
        }
        // The test does not assume the import has finished when this returns; it polls the status.
        ContactImportService.getInstance().submitTask(task);

        OutboundImportStatusService status = new OutboundImportStatusService();
        ImportStatus done = null;
        // Up to 300 polls 100 ms apart, about 30 seconds. If the import never completes, done
        // stays null and the next assertion fails.
        for (int i = 0; i < 300 && done == null; i++) {
            List<ImportStatus> all = status.getContactsImportStatus(1);
            // Only the first status entry for the campaign is checked.
            if (!all.isEmpty() && all.get(0).getImportStatus() == OutboundContactsImportStatus.COMPLETED) {
                done = all.get(0);
            } else {
                Thread.sleep(100);
            }
        }
        assertEquals(ScheduledImportResult.IMPORT_VALID_AND_INVALID_CONTACTS, done.getImportResult());
        DialingListDAO dao = (DialingListDAO) Provider.getDAO("DialingListDAO");
        // Only the phones of the two valid rows are stored.
        assertEquals(new HashSet<String>(Arrays.asList("4085551234", "2125550000")), dao.getAllPhonesForCampaign(1));
    }
}
