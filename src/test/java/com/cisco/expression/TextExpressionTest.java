/*
 * Checks TextExpression against an in-memory ExpressionContext. Each expression is parsed or
 * preprocessed with a validator that names the expected result type, then evaluated against the
 * context's variables. Parse, type, veto and arithmetic failures are matched by a fragment of
 * their message. The context shares the caller's map, so an assignment through a Modifiable
 * result, or a ctx.setValue call, shows in that map and in every later evaluation.
 */
package com.cisco.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;

public class TextExpressionTest {

    /** Variables x (Integer), name (String) and tz (TimeZone). */
    private static ExpressionContext context(final Map<String, Object> values) {
        // Only x, name and tz are declared, so any other name gets a null type; "y" in
        // reportsErrors fails for that reason.
        final Map<String, Class> types = new HashMap<String, Class>();
        types.put("x", Integer.class);
        types.put("name", String.class);
        types.put("tz", TimeZone.class);
        // Reads and writes go straight to the map passed in, so the test can assert on it after an
        // assignment.
        return new ExpressionContext() {
            public Class getType(String n) {
                return types.get(n);
            }

            public Object getValue(String n) {
                return values.get(n);
            }

            public void setValue(String n, Object v) {
                values.put(n, v);
            }
        };
    }

    @Test
    public void evaluatesAgainstVariablesAndAssigns() throws Exception {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("x", 7);
        values.put("name", "ab\"c");
        ExpressionContext ctx = context(values);

        // With x = 7: 7 * 2 + 1 = 15 > 10 is true; the escaped quote makes the string ab"c, equal
        // to name; 7 % 2 == 0 is false, negated true; so the whole is TRUE.
        TextExpression cond = new TextExpression("x * 2 + 1 > 10 && name == \"ab\\\"c\" && !(x % 2 == 0)");
        cond.preprocess(ctx, new ExpressionValidator(Boolean.class, false, false));
        assertEquals(Boolean.TRUE, cond.evaluate(ctx));

        // The text "ab\"c" has 4 characters; 4 + "-" becomes the string "4-", then 'y' (7 > 5) is
        // appended, and 1.5 is appended rather than added, giving "4-y1.5".
        TextExpression s = new TextExpression("name.length() + \"-\" + (x > 5 ? 'y' : 'n') + 1.5");
        s.parse(ctx, new ExpressionValidator(String.class, false, false));
        assertEquals("4-y1.5", s.evaluate(ctx));

        // 7 / 2 is taken as integer division, giving 3, and only then becomes the Float 3.0f the
        // validator asks for.
        TextExpression f = new TextExpression("x / 2");
        f.parse(ctx, new ExpressionValidator(Float.class, false, false));
        assertEquals(3.0f, f.evaluate(ctx));

        // The text stringOf produces parses back to a TimeZone with the same ID.
        TextExpression tz = new TextExpression(Expression.stringOf(TimeZone.getTimeZone("Europe/Paris")));
        tz.parse(ctx, new ExpressionValidator(TimeZone.class, false, false));
        assertEquals("Europe/Paris", ((TimeZone) tz.evaluate(ctx)).getID());

        TextExpression var = new TextExpression("x");
        // With a ModifiableExpressionValidator the result can be cast to Modifiable; assign writes
        // through ctx.setValue, so x becomes 42 in the map.
        var.parse(ctx, new ModifiableExpressionValidator(Integer.class));
        ((Modifiable) var.getResult()).assign(41 + 1, ctx);
        assertEquals(42, values.get("x"));

        // a step keeps its expressions through serialization; an editor's vetoer is not saved
        TextExpression saved = new TextExpression("x + 1");
        // Both vetoers are attached before serialization; after the round trip only evaluation is
        // asserted.
        saved.addVetoer(new DuplicateExpressionPanelVetoer(null));
        saved.addVetoer(new IntegerExpressionVetoer(0, 100, false));
        // Serialized to a byte array and read back in memory, with no file involved.
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        new java.io.ObjectOutputStream(bytes).writeObject(saved);
        TextExpression read = (TextExpression) new java.io.ObjectInputStream(
            new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
        read.preprocess(ctx, new ExpressionValidator(Integer.class, false, false));
        // x is 42 from the earlier assignment, so x + 1 gives 43.
        assertEquals(43, read.evaluate(ctx));

        TextExpression label = new TextExpression("\"Weekend\"");
        // With a LiteralExpressionValidator, getResult gives the value "Weekend" directly, with no
        // evaluate call.
        label.parse(ctx, new LiteralExpressionValidator(String.class));
        assertEquals("Weekend", label.getResult());
    }

    @Test
    public void reportsErrors() throws Exception {
        // The map is empty, so x and name have types but no values.
        ExpressionContext ctx = context(new HashMap<String, Object>());
        // Each pair holds an expression text and a fragment its error message must contain.
        String[][] bad = {
            {"y + 1", "unknown variable: y"},
            {"name * 2", "is not a number"},
            {"x + ", "ends unexpectedly"},
            {"\"abc", "unterminated"},
        };
        for (String[] b : bad) {
            try {
                // A null validator is passed, and these errors are still reported by parse.
                new TextExpression(b[0]).parse(ctx, null);
                fail(b[0]);
            } catch (ExpressionException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(b[1]));
            }
        }
        try {
            // name is a String while the validator asks for Integer, so parse fails and names the
            // expected class.
            new TextExpression("name").parse(ctx, new ExpressionValidator(Integer.class, false, false));
            fail();
        } catch (ExpressionException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("expected java.lang.Integer"));
        }
        // The vetoer allows 0 to 10. Parse succeeds with x unset, and x is set to 11 only
        // afterwards, so the veto shows at evaluate time.
        TextExpression timeout = new TextExpression("x");
        timeout.addVetoer(new IntegerExpressionVetoer(0, 10, false));
        timeout.parse(ctx, new ExpressionValidator(Integer.class, false, false));
        ctx.setValue("x", 11);
        try {
            timeout.evaluate(ctx);
            fail();
        } catch (ExpressionVetoException e) {
            assertTrue(e.getMessage().contains("not between 0 and 10"));
        }
        // x = 0 makes 10 / x a division by zero.
        ctx.setValue("x", 0);
        try {
            // Evaluated with no parse call; the failure the test expects is the division by zero.
            new TextExpression("10 / x").evaluate(ctx);
            fail();
        } catch (ExpressionException e) {
            assertTrue(e.getMessage().contains("division by zero"));
        }
    }
}
