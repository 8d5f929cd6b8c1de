/*
 * Builds a small script in memory that looks up a user by agent extension and then checks a PIN
 * against that user, and runs it through ScriptEngine with different trigger inputs. Before the
 * runs, one agent row is stored through the persistence provider so that GetUser has something to
 * find. Each outcome writes its own word into the "branch" variable, which is how the assertions
 * tell the three paths apart.
 */
package com.cisco.wf.steps.ccnuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.cisco.expression.TextExpression;
import com.cisco.persistence.Provider;
import com.cisco.user.User;
import com.cisco.user.UserEntity;
import com.cisco.user.steps.GetUserStep;
import com.cisco.wf.steps.ScriptEngine;
import com.cisco.wfframework.engine.core.WFWorkflowImpl;
import com.cisco.wfframework.steps.core.StepAssign;
import com.cisco.wfframework.steps.core.StepEnd;
import com.cisco.wfframework.steps.core.StepStart;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;

import org.junit.Test;

/**
 * GetUser and Authenticate: the user of an agent extension is found in the store and a PIN
 * from the trigger is checked against it (right PIN: Success; wrong PIN: Unsuccessful); an
 * extension that no agent in the store has takes GetUser's failure branch.
 */
public class AuthenticateScriptTest {

    /**
     * Returns an Assign step that sets one script variable from an expression; the branch markers
     * use quoted string literals, so "\"in\"" evaluates to the text in.
     */
    private static StepAssign assign(String var, String expr) {
        StepAssign a = new StepAssign();
        a.setNameValue(var, new TextExpression(expr));
        return a;
    }

    /**
     * The ints returned by addStep are the step ids that link takes, so every step is added before
     * any link is made. GetUser's output 0 leads to Authenticate and its output 1 to the "unknown"
     * marker. Authenticate's output 0 leads to "in" and its output 1 to "refused".
     */
    private static WFWorkflowImpl script() {
        WFWorkflowImpl wf = new WFWorkflowImpl("auth.aef");
        wf.getVariables().add("ext", String.class, "");
        wf.getVariables().add("user", User.class, null);
        wf.getVariables().add("pin", String.class, "");
        wf.getVariables().add("branch", String.class, "");
        Authenticate auth = new Authenticate();
        // Authenticate reads the same "user" variable that GetUser fills, so it depends on GetUser
        // running first on this path.
        auth.setUserExpr(new TextExpression("user"));
        GetUserStep find = new GetUserStep();
        find.setAttributeVar(GetUserStep.ICD_EXTN);
        find.setValueExpr(new TextExpression("ext"));
        find.setUserVariable(new TextExpression("user"));
        auth.setCredentialExpr(new TextExpression("pin"));
        auth.setCredentialType(AuthenticateCustomizer.PIN_INDEX);
        int start = wf.addStep(new StepStart());
        int f = wf.addStep(find);
        int a = wf.addStep(auth);
        int ok = wf.addStep(assign("branch", "\"in\""));
        int no = wf.addStep(assign("branch", "\"refused\""));
        int unknown = wf.addStep(assign("branch", "\"unknown\""));
        int end = wf.addStep(new StepEnd());
        wf.link(start, 0, f);
        wf.link(f, 0, a);
        wf.link(f, 1, unknown);
        wf.link(unknown, 0, end);
        wf.link(a, 0, ok);
        wf.link(a, 1, no);
        wf.link(ok, 0, end);
        wf.link(no, 0, end);
        return wf;
    }

    /**
     * Keys match the variable names declared in script(), so each value lands in the variable of
     * the same name.
     */
    private static Map<String, Object> input(String ext, String pin) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("ext", ext);
        m.put("pin", pin);
        return m;
    }

    @Test
    public void agentOfExtensionIsFoundAndRightPinAuthenticates() throws Exception {
        try (ScriptEngine engine = new ScriptEngine(script())) {
            // The agent is persisted and committed in its own entity manager before any run, so
            // the row is already stored when GetUser searches; closing it leaves no transaction
            // open across the runs.
            EntityManager em = Provider.getEntityManagerFactory().createEntityManager();
            em.getTransaction().begin();
            UserEntity u = new UserEntity();
            u.setUserId("carol");
            u.setCapabilities("CRS Agent Capability");
            u.setIpccExtension("5001");
            // the store keeps a credential salted and slowly hashed (User.digest), not as its plain SHA-256 digest
            u.setPin(User.digest("4321"));
            assertNotEquals(Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-256").digest("4321".getBytes(StandardCharsets.UTF_8))), u.getPin());
            em.persist(u);
            em.getTransaction().commit();
            em.close();

            // All three runs share one engine. Extension 5001 with the stored PIN 4321 ends in
            // "in", and the same extension with 1111 ends in "refused". Extension 5999, which no
            // stored agent has, never reaches Authenticate and ends in "unknown".
            assertEquals("in", engine.run(input("5001", "4321")).getValue("branch"));
            assertEquals("refused", engine.run(input("5001", "1111")).getValue("branch"));
            assertEquals("unknown", engine.run(input("5999", "4321")).getValue("branch"));
        }
    }
}
