package stubs.editor;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

/**
 * Under Xvfb, the editor stand-in opens the Authenticate step's customizer from its
 * BeanInfo, and the step's compile() reports its two missing fields (user and credential).
 */
public class StepEditorTest {

    @Test
    public void customizerOpensUnderXvfbAndCompileReportsMissingFields() throws Exception {
        assumeTrue(new File("/usr/bin/Xvfb").canExecute());
        Process x = new ProcessBuilder("/usr/bin/Xvfb", "-displayfd", "1", "-nolisten", "tcp").start();
        try {
            String display = new BufferedReader(new InputStreamReader(x.getInputStream(), StandardCharsets.US_ASCII)).readLine();
            ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), StepEditor.class.getName(),
                "com.cisco.wf.steps.ccnuser.Authenticate", "who", "-exit");
            pb.environment().put("DISPLAY", ":" + display.trim());
            pb.redirectErrorStream(true);
            Process editor = pb.start();
            String out = IOUtils.toString(editor.getInputStream(), StandardCharsets.UTF_8);
            assertTrue(editor.waitFor(60, TimeUnit.SECONDS));
            assertTrue(out, out.contains("customizer com.cisco.wf.steps.ccnuser.AuthenticateCustomizer showing true"));
            assertTrue(out, out.contains("Invalid user"));
            assertTrue(out, out.contains("Invalid credential"));
        } finally {
            x.destroy();
        }
    }
}
