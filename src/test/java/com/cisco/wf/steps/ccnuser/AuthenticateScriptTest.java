package com.cisco.wf.steps.ccnuser;

import static org.junit.Assert.assertEquals;

import com.cisco.expression.TextExpression;
import com.cisco.persistence.Provider;
import com.cisco.user.UserEntity;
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
 * J36 (Authenticate): a caller's user ID and PIN from the trigger are checked against a user in
 * the store; the right PIN takes Success, a wrong PIN and an unknown user take Unsuccessful.
 */
public class AuthenticateScriptTest {

    private static StepAssign assign(String var, String expr) {
        StepAssign a = new StepAssign();
        a.setNameValue(var, new TextExpression(expr));
        return a;
    }

    private static WFWorkflowImpl script() {
        WFWorkflowImpl wf = new WFWorkflowImpl("auth.aef");
        wf.getVariables().add("who", String.class, "");
        wf.getVariables().add("pin", String.class, "");
        wf.getVariables().add("branch", String.class, "");
        Authenticate auth = new Authenticate();
        auth.setUserExpr(new TextExpression("who"));
        auth.setCredentialExpr(new TextExpression("pin"));
        auth.setCredentialType(AuthenticateCustomizer.PIN_INDEX);
        int start = wf.addStep(new StepStart());
        int a = wf.addStep(auth);
        int ok = wf.addStep(assign("branch", "\"in\""));
        int no = wf.addStep(assign("branch", "\"refused\""));
        int end = wf.addStep(new StepEnd());
        wf.link(start, 0, a);
        wf.link(a, 0, ok);
        wf.link(a, 1, no);
        wf.link(ok, 0, end);
        wf.link(no, 0, end);
        return wf;
    }

    private static Map<String, Object> input(String who, String pin) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("who", who);
        m.put("pin", pin);
        return m;
    }

    @Test
    public void rightPinAuthenticatesAndWrongPinOrUnknownUserFails() throws Exception {
        try (ScriptEngine engine = new ScriptEngine(script())) {
            EntityManager em = Provider.getEntityManagerFactory().createEntityManager();
            em.getTransaction().begin();
            UserEntity u = new UserEntity();
            u.setUserId("carol");
            u.setCapabilities("CRS Agent Capability");
            // the store keeps a credential's SHA-256 digest, Base64
            u.setPin(Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-256").digest("4321".getBytes(StandardCharsets.UTF_8))));
            em.persist(u);
            em.getTransaction().commit();
            em.close();

            assertEquals("in", engine.run(input("carol", "4321")).getValue("branch"));
            assertEquals("refused", engine.run(input("carol", "1111")).getValue("branch"));
            assertEquals("refused", engine.run(input("nobody", "4321")).getValue("branch"));
        }
    }
}
