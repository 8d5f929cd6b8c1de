/*
 * Runs the document steps through ScriptEngine, using scripts built in memory whose steps are
 * chained through output 0 from Start to End. The first script reads a JSON file into a document,
 * caches it and writes it to a new path; along the way it parses a separate text document as JSON
 * and pulls out $.order.id. The second script parses XML and reads a value by XPath, and a bad
 * path must surface a DocumentException somewhere in the cause chain. The rest check that text
 * substitution produces a stylesheet whose transform reads execution-state values, that XPath
 * works on a transform result, and that writing a null document leaves an existing file untouched.
 */
package com.cisco.wf.steps.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.doc.Document;
import com.cisco.doc.DocumentException;
import com.cisco.doc.util.TextDocumentImpl;
import com.cisco.expression.TextExpression;
import com.cisco.wf.steps.ScriptEngine;
import com.cisco.wf.steps.http.StepXSLTransformDoc;
import com.cisco.wfapi.WFContext;
import com.cisco.wfframework.engine.core.WFWorkflowImpl;
import com.cisco.wfframework.steps.core.StepEnd;
import com.cisco.wfframework.steps.core.StepStart;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

/**
 * File and JSON documents: a script makes a document of a file, caches it and writes it to
 * another file, and reads a value of a text document as JSON by a JSON path; a script makes an
 * XML document and reads a value by XPath, and a bad XPath fails the step with a DocumentException;
 * a script substitutes the keywords of a stylesheet template and transforms its variables with it.
 */
public class DocumentScriptTest {

    /**
     * The JSON value is read from the "text" document, not the file document, so the document that
     * is cached and then written is the one read from "path".
     */
    private static WFWorkflowImpl script() {
        WFWorkflowImpl wf = new WFWorkflowImpl("docs.aef");
        wf.getVariables().add("path", String.class, "");
        wf.getVariables().add("outPath", String.class, "");
        wf.getVariables().add("doc", Document.class, null);
        wf.getVariables().add("text", Document.class, null);
        wf.getVariables().add("json", Document.class, null);
        wf.getVariables().add("orderId", String.class, "");
        CreateFileDocStep file = new CreateFileDocStep();
        file.setFileNameExpr(new TextExpression("path"));
        file.setDocVariable(new TextExpression("doc"));
        CacheDocStep cache = new CacheDocStep();
        cache.setDocumentVariable(new TextExpression("doc"));
        cache.setBufferSizeExpr(new TextExpression("4096"));
        CreateJSONDocStep json = new CreateJSONDocStep();
        json.setJSONSourceExpr(new TextExpression("text"));
        json.setJSONResultVariable(new TextExpression("json"));
        GetJSONDocValueStep value = new GetJSONDocValueStep();
        value.setJSONDocumentName("json");
        // The path is a quoted literal, so $.order.id is the JSON path itself; with the test text
        // it selects A17.
        value.setJSONDocumentPathExpr(new TextExpression("\"$.order.id\""));
        value.setJSONDestinationVariable(new TextExpression("orderId"));
        WriteDocStep write = new WriteDocStep();
        write.setDocumentExpr(new TextExpression("doc"));
        write.setFilenameExpr(new TextExpression("outPath"));
        int[] s = {
            wf.addStep(new StepStart()), wf.addStep(file), wf.addStep(cache), wf.addStep(json),
            wf.addStep(value), wf.addStep(write), wf.addStep(new StepEnd()) };
        // Links each step's output 0 to the next step; seven steps give six links, for i from 0 to
        // 5.
        for (int i = 0; i + 1 < s.length; i++) {
            wf.link(s[i], 0, s[i + 1]);
        }
        return wf;
    }

    @Test
    public void fileDocumentIsCachedReadAsJsonAndWritten() throws Exception {
        File dir = Files.createTempDirectory("docs").toFile();
        // The same text is written to order.json and also passed in as the "text" document, so
        // both the written copy and the JSON read can be checked against it.
        String text = "{\"order\":{\"id\":\"A17\",\"items\":3}}";
        File in = new File(dir, "order.json");
        Files.write(in.toPath(), text.getBytes(StandardCharsets.UTF_8));
        File out = new File(dir, "copy.json");
        try (ScriptEngine engine = new ScriptEngine(script())) {
            Map<String, Object> input = new HashMap<String, Object>();
            input.put("path", in.getPath());
            input.put("outPath", out.getPath());
            input.put("text", new TextDocumentImpl(text));
            WFContext done = engine.run(input);
            assertEquals("A17", done.getValue("orderId"));
            // The written file has to match the source text exactly when read back as UTF-8.
            assertEquals(text, new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        }
    }

    private static WFWorkflowImpl xmlScript() {
        WFWorkflowImpl wf = new WFWorkflowImpl("xml.aef");
        wf.getVariables().add("text", Document.class, null);
        wf.getVariables().add("xml", Document.class, null);
        wf.getVariables().add("xp", String.class, "");
        wf.getVariables().add("value", String.class, "");
        CreateXMLDocStep xml = new CreateXMLDocStep();
        xml.setXMLSourceExpr(new TextExpression("text"));
        xml.setXMLResultVariable(new TextExpression("xml"));
        GetXMLDocValueStep value = new GetXMLDocValueStep();
        value.setXMLDocumentName("xml");
        // Unlike the JSON script, the path here is a variable, so one engine can run both a good
        // and a bad XPath.
        value.setXMLDocumentPathExpr(new TextExpression("xp"));
        value.setXMLDestinationVariable(new TextExpression("value"));
        int[] s = { wf.addStep(new StepStart()), wf.addStep(xml), wf.addStep(value), wf.addStep(new StepEnd()) };
        for (int i = 0; i + 1 < s.length; i++) {
            wf.link(s[i], 0, s[i + 1]);
        }
        return wf;
    }

    @Test
    public void xmlValueIsReadByXPathAndABadXPathFails() throws Exception {
        try (ScriptEngine engine = new ScriptEngine(xmlScript())) {
            Map<String, Object> input = new HashMap<String, Object>();
            input.put("text", new TextDocumentImpl("<order><id>A17</id><items>3</items></order>"));
            input.put("xp", "/order/id");
            assertEquals("A17", engine.run(input).getValue("value"));
            // "/order/[" is not a valid XPath expression, so the value step fails on this run.
            input.put("xp", "/order/[");
            try {
                engine.run(input);
                fail("a bad XPath must fail the step");
            } catch (Exception e) {
                // The failure may arrive wrapped, so the cause chain is walked until a
                // DocumentException turns up; the assertion fails if the chain ends without one.
                Throwable t = e;
                while (t != null && !(t instanceof DocumentException)) {
                    t = t.getCause();
                }
                assertTrue(String.valueOf(e), t != null);
            }
        }
    }

    /**
     * Turns each string into an expression, one per array element, for the array setters of the
     * keyword and parameter steps.
     */
    private static TextExpression[] exprs(String... text) {
        TextExpression[] e = new TextExpression[text.length];
        for (int i = 0; i < text.length; i++) e[i] = new TextExpression(text[i]);
        return e;
    }

    @Test
    public void keywordsAreSubstitutedAndTheResultTransformsTheVariables() throws Exception {
        WFWorkflowImpl wf = new WFWorkflowImpl("xsl.aef");
        for (String d : new String[] { "template", "xsl", "out" }) wf.getVariables().add(d, Document.class, null);
        wf.getVariables().add("who", String.class, "");
        TextSubstitutionStep sub = new TextSubstitutionStep();
        sub.setTemplateDocument(new TextExpression("template"));
        sub.setResultDocument(new TextExpression("xsl"));
        // Keyword hello with value Dear; the template writes it as %hello%, which the substitution
        // step replaces.
        sub.setKeywordNames(exprs("\"hello\""));
        sub.setKeywordVals(exprs("\"Dear\""));
        StepXSLTransformDoc xslt = new StepXSLTransformDoc();
        xslt.setStyleSheetExpression(new TextExpression("xsl"));
        xslt.setParamNames(exprs("\"name\""));
        // The stylesheet parameter "name" takes the value of the variable "who".
        xslt.setParamExprs(exprs("who"));
        xslt.setOutputDoc(new TextExpression("out"));
        int[] s = { wf.addStep(new StepStart()), wf.addStep(sub), wf.addStep(xslt), wf.addStep(new StepEnd()) };
        for (int i = 0; i + 1 < s.length; i++) wf.link(s[i], 0, s[i + 1]);
        // The stylesheet reads name from ExecutionState/OutputContext/name and the script name
        // from ExecutionState/workflowName. The lone % in "100%" is not a keyword and has to
        // survive substitution unchanged.
        String template = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
            + "<xsl:output method=\"text\"/><xsl:template match=\"/\">%hello% "
            + "<xsl:value-of select=\"ExecutionState/OutputContext/name\"/> (<xsl:value-of "
            + "select=\"ExecutionState/workflowName\"/>), 100%</xsl:template></xsl:stylesheet>";
        try (ScriptEngine engine = new ScriptEngine(wf)) {
            Map<String, Object> input = new HashMap<String, Object>();
            input.put("template", new TextDocumentImpl(template));
            input.put("who", "Bob");
            WFContext done = engine.run(input);
            // The substituted stylesheet equals the template with only %hello% replaced, so "100%"
            // and everything else are kept as written.
            assertEquals(template.replace("%hello%", "Dear"), IOUtils.toString(((Document) done.getValue("xsl")).getReader()));
            // Dear comes from the substitution and Bob from the parameter read at
            // OutputContext/name; xsl.aef is the workflow name. trim drops surrounding whitespace
            // that the text output may carry.
            assertEquals("Dear Bob (xsl.aef), 100%", IOUtils.toString(((Document) done.getValue("out")).getInputStream(), StandardCharsets.UTF_8).trim());
        }
    }

    @Test
    public void xmlValueIsReadByXPathFromATransformResult() throws Exception {
        // No parameters are set. The stylesheet builds <greeting><to>workflow
        // name</to></greeting>, and the value step reads /greeting/to from that result, giving
        // xsl.aef.
        WFWorkflowImpl wf = new WFWorkflowImpl("xsl.aef");
        for (String d : new String[] { "xsl", "out" }) wf.getVariables().add(d, Document.class, null);
        wf.getVariables().add("value", String.class, "");
        StepXSLTransformDoc xslt = new StepXSLTransformDoc();
        xslt.setStyleSheetExpression(new TextExpression("xsl"));
        xslt.setOutputDoc(new TextExpression("out"));
        GetXMLDocValueStep value = new GetXMLDocValueStep();
        value.setXMLDocumentName("out");
        value.setXMLDocumentPathExpr(new TextExpression("\"/greeting/to\""));
        value.setXMLDestinationVariable(new TextExpression("value"));
        int[] s = { wf.addStep(new StepStart()), wf.addStep(xslt), wf.addStep(value), wf.addStep(new StepEnd()) };
        for (int i = 0; i + 1 < s.length; i++) wf.link(s[i], 0, s[i + 1]);
        try (ScriptEngine engine = new ScriptEngine(wf)) {
            WFContext done = engine.run(new HashMap<String, Object>(Collections.singletonMap("xsl", new TextDocumentImpl(
                "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:template "
                + "match=\"/\"><greeting><to><xsl:value-of select=\"ExecutionState/workflowName\"/></to></greeting>"
                + "</xsl:template></xsl:stylesheet>"))));
            assertEquals("xsl.aef", done.getValue("value"));
        }
    }

    @Test
    public void writingANullDocumentFailsAndKeepsTheFile() throws Exception {
        // "doc" starts as null and the run below supplies only outPath, so the write step is
        // handed a null document.
        WFWorkflowImpl wf = new WFWorkflowImpl("write.aef");
        wf.getVariables().add("doc", Document.class, null);
        wf.getVariables().add("outPath", String.class, "");
        WriteDocStep write = new WriteDocStep();
        write.setDocumentExpr(new TextExpression("doc"));
        write.setFilenameExpr(new TextExpression("outPath"));
        int[] s = { wf.addStep(new StepStart()), wf.addStep(write), wf.addStep(new StepEnd()) };
        for (int i = 0; i + 1 < s.length; i++) wf.link(s[i], 0, s[i + 1]);
        File out = new File(Files.createTempDirectory("docs").toFile(), "kept.txt");
        // The file is filled with "kept" first, so any truncation or overwrite by the failing step
        // would show in the check below.
        Files.write(out.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        try (ScriptEngine engine = new ScriptEngine(wf)) {
            try {
                engine.run(new HashMap<String, Object>(Collections.singletonMap("outPath", out.getPath())));
                fail("writing a null document must fail the step");
            } catch (Exception e) {
                // the step fails; the file it names stays as it was
            }
            assertEquals("kept", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        }
    }
}
