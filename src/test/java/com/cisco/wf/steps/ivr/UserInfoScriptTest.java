/*
 * Builds a six-step script in code, stores a user in the database, and runs the script twice on
 * one engine. SetUserInfo files the document in "name" against the user id in "uid", and its
 * branch 0 goes on to GetUserStep. GetUserStep finds the user by ICD extension "ext", and
 * GetUserInfo then copies that user's spoken name, extension and id into script variables.
 * SetUserInfo's branch 1 leads to an assignment of "refused" to "branch", so the second run's
 * outcome is read from that variable.
 */
package com.cisco.wf.steps.ivr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cisco.audio.AudioFormat;
import com.cisco.doc.Document;
import com.cisco.doc.util.FileDocumentImpl;
import com.cisco.expression.TextExpression;
import com.cisco.persistence.Provider;
import com.cisco.user.User;
import com.cisco.user.UserEntity;
import com.cisco.user.steps.GetUserStep;
import com.cisco.wf.steps.ScriptEngine;
import com.cisco.wfapi.WFContext;
import com.cisco.wfframework.engine.core.WFWorkflowImpl;
import com.cisco.wfframework.steps.core.StepAssign;
import com.cisco.wfframework.steps.core.StepEnd;
import com.cisco.wfframework.steps.core.StepStart;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import javax.persistence.EntityManager;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

/**
 * SetUserInfo and GetUserInfo: a script uploads a user's spoken name (a mu-law WAVE, the
 * system's payload) and reads it back with the user's extension and id; a recording in another
 * format takes SetUserInfo's Unsuccessful branch.
 */
public class UserInfoScriptTest {

    /**
     * The variable defaults mean a run needs only "name" from its input map: uid "dave" and ext
     * "5002" match the user the test persists.
     */
    private static WFWorkflowImpl script() {
        WFWorkflowImpl wf = new WFWorkflowImpl("userinfo.aef");
        wf.getVariables().add("uid", String.class, "dave");
        wf.getVariables().add("ext", String.class, "5002");
        wf.getVariables().add("user", User.class, null);
        wf.getVariables().add("name", Document.class, null);
        wf.getVariables().add("spoken", Document.class, null);
        wf.getVariables().add("extension", String.class, "");
        wf.getVariables().add("id", String.class, "");
        wf.getVariables().add("branch", String.class, "");
        SetUserInfoStep set = new SetUserInfoStep();
        set.setUserVarName("uid");
        set.setSpokenNameAttrb("name");
        GetUserStep find = new GetUserStep();
        find.setAttributeVar(GetUserStep.ICD_EXTN);
        find.setValueExpr(new TextExpression("ext"));
        find.setUserVariable(new TextExpression("user"));
        GetUserInfoStep info = new GetUserInfoStep();
        info.setUserVarName("user");
        info.setSpokenNameVarName("spoken");
        info.setExtensionVarName("extension");
        info.setUserIdVarName("id");
        StepAssign refused = new StepAssign();
        refused.setNameValue("branch", new TextExpression("\"refused\""));
        int start = wf.addStep(new StepStart());
        int s = wf.addStep(set);
        int f = wf.addStep(find);
        int i = wf.addStep(info);
        int r = wf.addStep(refused);
        int end = wf.addStep(new StepEnd());
        // Each link is from, branch, to; branch 1 of the lookup goes straight to End, so an
        // unknown extension leaves extension and id at their empty defaults.
        wf.link(start, 0, s);
        wf.link(s, 0, f);
        wf.link(s, 1, r);
        wf.link(f, 0, i);
        wf.link(f, 1, end);
        wf.link(i, 0, end);
        wf.link(r, 0, end);
        return wf;
    }

    /**
     * Writes the header bytes for the given format tag, then 800 payload bytes of 0x7F.
     * Arrays.copyOf zero-pads to the full length, and fill then overwrites only the part after the
     * header. For tag 7 the file is name7.wav in dir.
     */
    private static File wave(File dir, int formatTag) throws Exception {
        byte[] header = AudioFormat.getHeader(formatTag);
        byte[] wav = Arrays.copyOf(header, header.length + 800);
        Arrays.fill(wav, header.length, wav.length, (byte) 0x7F);
        File f = new File(dir, "name" + formatTag + ".wav");
        Files.write(f.toPath(), wav);
        return f;
    }

    @Test
    public void spokenNameIsUploadedAndReadBackWithTheUsersInfo() throws Exception {
        File dir = Files.createTempDirectory("names").toFile();
        try (ScriptEngine engine = new ScriptEngine(script())) {
            // The user is committed before the first run so the lookup by IPCC extension 5002 can
            // find it, and both runs reuse this row.
            EntityManager em = Provider.getEntityManagerFactory().createEntityManager();
            em.getTransaction().begin();
            UserEntity u = new UserEntity();
            u.setUserId("dave");
            u.setCapabilities("CRS Agent Capability");
            u.setIpccExtension("5002");
            u.setExtension("4002");
            em.persist(u);
            em.getTransaction().commit();
            em.close();

            File mulaw = wave(dir, 7);
            WFContext done = engine.run(Collections.<String, Object>singletonMap("name", new FileDocumentImpl(mulaw)));
            // Checks byte-for-byte equality: the spoken name read back is the whole uploaded file,
            // header included.
            assertArrayEquals(Files.readAllBytes(mulaw.toPath()),
                IOUtils.toByteArray(((Document) done.getValue("spoken")).getInputStream()));
            // The step reports the stored extension 4002, not the IPCC extension 5002 that the
            // user was found by.
            assertEquals("4002", done.getValue("extension"));
            assertEquals("dave", done.getValue("id"));

            // Same engine and same user; only the recording's format tag differs, and the run is
            // expected to take SetUserInfo's branch 1.
            done = engine.run(Collections.<String, Object>singletonMap("name", new FileDocumentImpl(wave(dir, 6))));
            assertEquals("refused", done.getValue("branch"));
        }
    }
}
