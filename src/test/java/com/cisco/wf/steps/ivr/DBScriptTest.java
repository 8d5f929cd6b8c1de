/*
 * Four tests cover the EDBS script steps against H2. The first builds a script that reads a row of
 * the in-memory "h2demo" database, copies two columns into variables, updates that row and
 * releases both resources on every path; the branch variable shows which path was taken. The
 * second checks how DB Write's parser rewrites a $variable into a prepared parameter. The third
 * checks that the JDBC support check leaves an H2 driver usable. The last feeds DB Get's
 * customizer serialized schema files under a temporary user.dir and checks the tables it keeps.
 */
package com.cisco.wf.steps.ivr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.expression.TextExpression;
import com.cisco.wf.steps.ScriptEngine;
import com.cisco.wf.subsystems.edbs.FieldNameInfo;
import com.cisco.wf.subsystems.edbs.JDBCJarLoader;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfframework.engine.core.WFContextImpl;
import com.cisco.wfframework.engine.core.WFWorkflowImpl;
import com.cisco.wfframework.steps.core.StepAssign;
import com.cisco.wfframework.steps.core.StepEnd;
import com.cisco.wfframework.steps.core.StepStart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Collections;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * A script reads a row of an H2 table through EDBS (DB Read, DB Get), writes the table
 * (DB Write) and releases its connections (DB Release); a row that is not there takes the
 * No Data branch and an update the table refuses the SQL Error branch.
 */
public class DBScriptTest {

    /**
     * Returns an assign step that sets var to the expression text, e.g. assign("branch", "\"ok\"")
     * sets branch to the string ok.
     */
    private static StepAssign assign(String var, String expr) {
        StepAssign a = new StepAssign();
        a.setNameValue(var, new TextExpression(expr));
        return a;
    }

    private static WFWorkflowImpl script() {
        WFWorkflowImpl wf = new WFWorkflowImpl("db.aef");
        wf.getVariables().add("id", Integer.class, Integer.valueOf(0));
        wf.getVariables().add("item", String.class, "");
        wf.getVariables().add("count", Integer.class, Integer.valueOf(0));
        wf.getVariables().add("branch", String.class, "");
        // note has no value, so the update writes NULL into the note column, as the first test
        // checks.
        wf.getVariables().add("note", String.class, null);

        // Read's outputs are wired as 0 to get, 1 to no connection and 2 to sql error; get's
        // outputs as 0 to write, 1 to no data and 2 to sql error; write's as 0 to ok, 1 to no
        // connection and 2 to sql error.
        DBReadStep read = new DBReadStep();
        read.setDBResourceName("q1");
        read.setDatabaseName("h2demo");
        // $id names the script variable id, which each run sets through the trigger map.
        read.setSQL("SELECT name, qty FROM stock WHERE id = $id");
        DBGetStep get = new DBGetStep();
        get.setDBResourceName("q1");
        get.setDatabaseName("h2demo");
        // Each entry pairs a column with its type name, JDBC type code and target variable: name
        // goes to item and qty goes to count.
        Vector fields = new Vector();
        fields.add(new FieldNameTypeVar("name", "VARCHAR", (short) Types.VARCHAR, "item"));
        fields.add(new FieldNameTypeVar("qty", "INTEGER", (short) Types.INTEGER, "count"));
        get.setFields(fields);
        DBWriteStep write = new DBWriteStep();
        // The write goes through its own resource q2, separate from q1, which holds the read's
        // results.
        write.setDBResourceName("q2");
        write.setDatabaseName("h2demo");
        write.setSQL("UPDATE stock SET qty = qty - 1, note = $note WHERE id = $id");
        DBReleaseStep release1 = new DBReleaseStep();
        release1.setDBResourceName("q1");
        DBReleaseStep release2 = new DBReleaseStep();
        release2.setDBResourceName("q2");

        int start = wf.addStep(new StepStart());
        int r = wf.addStep(read);
        int g = wf.addStep(get);
        int w = wf.addStep(write);
        int rel1 = wf.addStep(release1);
        int rel2 = wf.addStep(release2);
        int ok = wf.addStep(assign("branch", "\"ok\""));
        int none = wf.addStep(assign("branch", "\"no data\""));
        int sqlError = wf.addStep(assign("branch", "\"sql error\""));
        int noConn = wf.addStep(assign("branch", "\"no connection\""));
        int end = wf.addStep(new StepEnd());
        wf.link(start, 0, r);
        wf.link(r, 0, g);
        wf.link(r, 1, noConn);
        wf.link(r, 2, sqlError);
        wf.link(g, 0, w);
        wf.link(g, 1, none);
        wf.link(g, 2, sqlError);
        wf.link(w, 0, ok);
        wf.link(w, 1, noConn);
        wf.link(w, 2, sqlError);
        // All four outcome assigns lead into release1 and then release2, so both q1 and q2 are
        // released whichever branch ran.
        wf.link(ok, 0, rel1);
        wf.link(none, 0, rel1);
        wf.link(sqlError, 0, rel1);
        wf.link(noConn, 0, rel1);
        wf.link(rel1, 0, rel2);
        wf.link(rel2, 0, end);
        return wf;
    }

    @Test
    public void scriptReadsGetsWritesAndReleasesThroughEDBS() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the H2 in-memory database alive between connections. Its name,
        // h2demo, is the database name the steps are given.
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:h2demo;DB_CLOSE_DELAY=-1", "sa", "");
             Statement s = c.createStatement()) {
            // The CHECK on qty is what makes the update of a row whose qty is 0 fail, since 0 - 1
            // = -1.
            s.execute("CREATE TABLE stock (id INT PRIMARY KEY, name VARCHAR(20), qty INT CHECK (qty >= 0), note VARCHAR(20))");
            s.execute("INSERT INTO stock VALUES (1, 'apples', 5, 'new'), (2, 'pears', 0, 'new')");
            try (ScriptEngine engine = new ScriptEngine(script())) {
                // Row 1 holds apples with qty 5: get fills item and count, and write then lowers
                // qty to 4.
                WFContext found = engine.run(Collections.singletonMap("id", (Object) Integer.valueOf(1)));
                assertEquals("ok", found.getValue("branch"));
                assertEquals("apples", found.getValue("item"));
                assertEquals(5, found.getValue("count"));
                // the note variable has no value: the column is written as NULL
                try (ResultSet rs = s.executeQuery("SELECT qty, note FROM stock WHERE id = 1")) {
                    rs.next();
                    assertEquals(4, rs.getInt(1));
                    assertEquals(null, rs.getString(2));
                }
                // No row has id 9, so get takes its output 1.
                assertEquals("no data", engine.run(Collections.singletonMap("id", (Object) Integer.valueOf(9))).getValue("branch"));
                // the update would take pears below zero: the table refuses it
                assertEquals("sql error", engine.run(Collections.singletonMap("id", (Object) Integer.valueOf(2))).getValue("branch"));
            }
        }
    }

    /** DB Write's parser: a variable ended by a space, with a comma later in the statement (an IN list). */
    @Test
    public void writeBindsAVariableBeforeAnInList() throws Exception {
        WFWorkflowImpl wf = new WFWorkflowImpl("dbin.aef");
        wf.getVariables().add("count", Integer.class, Integer.valueOf(9));
        try {
            // parseSQL reports a statement that needs preparing by throwing
            // NeedPreparedSQLStatement, so a normal return fails the test.
            new DBWriteStep().parseSQL("UPDATE stock SET qty = $count WHERE id IN (1, 2)", wf.getContextDefinition());
            fail("a statement with a variable is run prepared");
        } catch (NeedPreparedSQLStatement n) {
            // "$count" becomes " ?", which leaves two spaces after "=". The commas of the IN list
            // after it stay as written, and the single parameter is count's value, 9.
            assertEquals("UPDATE stock SET qty =  ? WHERE id IN (1, 2)", n.sql);
            assertEquals(Collections.singletonList(9), n.parms);
        }
    }

    /** Checking a driver the program already has registered leaves it registered. */
    @Test
    public void supportCheckKeepsARegisteredDriver() throws Exception {
        // The first connection makes H2 usable through DriverManager; the second only succeeds if
        // the driver is still there after the check.
        DriverManager.getConnection("jdbc:h2:mem:chk", "sa", "").close();
        assertTrue(JDBCJarLoader.isSupportedJdbcDriver("h2.jar", "org.h2.Driver"));
        DriverManager.getConnection("jdbc:h2:mem:chk", "sa", "").close();
    }

    /**
     * Writes each entry in turn as a serialized object into dir/name; with no entries the file
     * holds only the stream header.
     */
    private static void schema(File dir, String name, Object... entries) throws IOException {
        try (ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(new File(dir, name)))) {
            for (Object e : entries) o.writeObject(e);
        }
    }

    /** DB Get's customizer closed again after a field of a second table was added keeps the first table. */
    @Test
    public void getCustomizerClosedAgainKeepsTheFirstTable() throws Exception {
        // Schema files go in root/schema, and user.dir is pointed at root further down while the
        // customizer runs.
        File root = Files.createTempDirectory("dbget").toFile(), dir = new File(root, "schema");
        dir.mkdir();
        // The table list names stock and price, the view list is empty, and each table gets one
        // field file named h2demo_<table>_fieldNames.schema.
        schema(dir, "h2demo_tableNames.schema", "stock", "price");
        schema(dir, "h2demo_viewNames.schema");
        schema(dir, "h2demo_stock_fieldNames.schema", new FieldNameInfo("name", "VARCHAR", (short) Types.VARCHAR));
        schema(dir, "h2demo_price_fieldNames.schema", new FieldNameInfo("cost", "INTEGER", (short) Types.INTEGER));
        // The anonymous workflow returns this context as its private context definition, and get
        // is added to that workflow, so resource q1 on h2demo is defined where the step lives.
        final WFContextImpl resources = new WFContextImpl(null);
        resources.add("q1", DBConResource.class.getName(), new DBConResource("q1", "h2demo"));
        DBGetStep get = new DBGetStep();
        new WFWorkflowImpl("get.aef") {
            @Override
            public WFContextDefinition getContextDefinitionPrivate() {
                return resources;
            }
        }.addStep(get);
        get.setDBResourceName("q1");
        get.setTableName("stock");
        get.setFields(new Vector(Collections.singletonList(new FieldNameTypeVar("name", "VARCHAR", (short) Types.VARCHAR, "item"))));
        // user.dir is JVM-wide, so the old value is put back in finally before the temporary tree
        // is deleted.
        String userDir = System.getProperty("user.dir");
        System.setProperty("user.dir", root.getPath());
        try {
            DBGetStepCustomizer c = new DBGetStepCustomizer();
            c.setObject(get);
            assertTrue(c.canClose());
            // a field of price added: setObject puts its table and row in as the Add dialog (a window) does
            get.setTableName("price");
            get.setFields(new Vector(Collections.singletonList(new FieldNameTypeVar("cost", "INTEGER", (short) Types.INTEGER, "count"))));
            c.setObject(get);
            assertTrue(c.canClose());
            // After the second setObject and close check, the step's tables hold stock and then
            // price.
            assertEquals("[stock, price]", get.getTables().values().toString());
        } finally {
            System.setProperty("user.dir", userDir);
            FileUtils.deleteQuietly(root);
        }
    }
}
