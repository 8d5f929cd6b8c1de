/*
 * Fetches or takes a VoiceXML document, parses it with the DOM and interprets it element by
 * element, running each channel dialog through invokeOnChannel so interrupt can reach the one in
 * progress. run loops over forms: runForm returns the form a goto names, or null once a form's
 * items are done, which ends the run. Exit and Goto are checked exceptions used as control flow,
 * with Goto unwinding to runForm and Exit to run. One variable map is shared by every form; var,
 * assign and filled fields write it, and eval and exit read it.
 */
package com.cisco.wf.subsystems.voicebrowser.dialog;

import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationInterruption;
import com.cisco.dialog.DialogObject;
import com.cisco.dialog.PlayPromptDialog;
import com.cisco.dialog.SimpleDigitStringDialog;
import com.cisco.dialog.VoiceBrowserDialog;
import com.cisco.doc.Document;
import com.cisco.doc.URLDocument;
import com.cisco.doc.util.FileDocumentImpl;
import com.cisco.doc.util.URLDocumentImpl;
import com.cisco.prompt.ConcatenatedPrompt;
import com.cisco.prompt.DocumentPrompt;
import com.cisco.prompt.SystemPrompt;
import com.cisco.prompt.TTSTextPrompt;
import com.cisco.wf.dialog.DialogObjectImpl;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Runs a VoiceXML document on a media dialog channel through the channel's own dialogs: prompts
 * play through its PlayPromptDialog, a digits field is collected through its
 * SimpleDigitStringDialog. It runs these elements: vxml, form (the first, or the one a goto
 * names), var, assign, block, prompt (audio and text), audio, field (type digits, with maxlength),
 * filled, noinput, nomatch, goto (next="#form"), exit (expr, namelist). Expressions are string or
 * number literals and variable names, joined by +.
 */
public class VoiceBrowserDialogImpl extends DialogObjectImpl implements VoiceBrowserDialog {

    /**
     * Key under which run stores a copy of the variables on an ApplicationException it passes on,
     * so the caller sees their values at the failure.
     */
    private static final String NAME_LIST_KEY = "com.cisco.dialog.VoiceBrowserDialog.name.list";

    private URL uri;
    private Map parameters;
    private String method = "GET";
    private Document document;

    /** The application's variables: var, assign and the fields' values. */
    private final Map<String, Object> vars = new LinkedHashMap<String, Object>();
    /**
     * Set by load to the fetched document's own URL, otherwise to the URI (null if neither); audio
     * resolves relative src values against it.
     */
    private URL base;
    /** The channel dialog now running, for interruptions. */
    private volatile DialogObject current;

    public void setURI(URL uri) {
        this.uri = uri;
    }

    public void setRequestParameters(Map parameters) {
        this.parameters = parameters;
    }

    public void setRquestMethod(String method) {
        this.method = method;
    }

    public void setDocument(Document document) {
        this.document = document;
    }

    /**
     * Loads the document, then runs from its first form; a document with no form, or whose forms
     * end without exit, yields a null exit expression and an empty variable map.
     */
    public Object run() throws ApplicationException {
        try {
            Element root = load();
            Element form = child(root, "form", null);
            while (form != null) {
                form = runForm(root, form);
            }
            return new ResultImpl(null, new HashMap<String, Object>());
        } catch (Exit exit) {
            return new ResultImpl(exit.expr, exit.names);
        } catch (ApplicationException e) {
            e.put(NAME_LIST_KEY, new HashMap<String, Object>(vars));
            throw e;
        } catch (InterruptedException e) {
            throw new ApplicationException("voice browser dialog interrupted", e);
        }
    }

    /**
     * Reads the volatile field once, so invokeOnChannel clearing it between check and call cannot
     * matter; with no channel dialog running, d is null and nothing happens.
     */
    public void interrupt(ApplicationInterruption ai) {
        DialogObject d = current;
        if (d instanceof DialogObjectImpl) {
            ((DialogObjectImpl) d).interrupt(ai);
        }
    }

    /** Digits that come between the channel dialogs stay buffered for the next field. */
    public boolean receiveDTMF(String digits) {
        return true;
    }

    /** The document given, or the answer of the URI to the request parameters. */
    private Element load() throws ApplicationException {
        // A document set through setDocument wins; the URI is used only when none was set.
        Document doc = document;
        try {
            if (doc == null) {
                if (uri == null) {
                    throw new ApplicationException("voice browser dialog: no document and no URI");
                }
                // Parameters become a URL-encoded query in the map's iteration order, for example
                // a="1 2" and b="x" give a=1+2&b=x.
                StringBuilder query = new StringBuilder();
                if (parameters != null) {
                    for (Iterator i = parameters.entrySet().iterator(); i.hasNext();) {
                        Map.Entry e = (Map.Entry) i.next();
                        query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8"))
                             .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                    }
                }
                doc = new URLDocumentImpl(uri.toString(), method, query.toString(), 0);
            }
            // Computed before parsing, so audio sources resolve against the fetched URL for a
            // URLDocument, or else the configured URI.
            base = doc instanceof URLDocument ? new URL(((URLDocument) doc).getURL()) : uri;
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            // External DTDs and external general and parameter entities are turned off, so parsing
            // reads only the document's own stream.
            f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            f.setFeature("http://xml.org/sax/features/external-general-entities", false);
            f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            try (InputStream in = doc.getInputStream()) {
                return f.newDocumentBuilder().parse(in).getDocumentElement();
            }
        } catch (ApplicationException e) {
            throw e;
        } catch (Exception e) {
            throw new ApplicationException("error.badfetch: " + doc + ": " + e.getMessage(), e);
        }
    }

    /** Runs a form's items in order; the next form, or null when the document ends. */
    private Element runForm(Element root, Element form) throws ApplicationException, InterruptedException, Exit {
        // Fields are collected, blocks run, and any other item goes to statement, so var, assign,
        // prompt, goto and exit may sit directly in a form, while a filled or noinput there counts
        // as unsupported.
        try {
            for (Node n = form.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof Element)) {
                    continue;
                }
                Element e = (Element) n;
                if (e.getNodeName().equals("field")) {
                    collect(e);
                } else if (e.getNodeName().equals("block")) {
                    execute(e);
                } else {
                    statement(e);
                }
            }
            return null;
        } catch (Goto g) {
            Element next = child(root, "form", g.form);
            if (next == null) {
                throw new ApplicationException("error.badfetch: no form " + g.form);
            }
            return next;
        }
    }

    /** Executable content: each child element in order. */
    private void execute(Element parent) throws ApplicationException, InterruptedException, Exit, Goto {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                statement((Element) n);
            }
        }
    }

    private void statement(Element e) throws ApplicationException, InterruptedException, Exit, Goto {
        String name = e.getNodeName();
        if (name.equals("var") || name.equals("assign")) {
            // var and assign behave alike: the name is set or overwritten, and with no expr it is
            // set to null.
            vars.put(e.getAttribute("name"), e.hasAttribute("expr") ? eval(e.getAttribute("expr")) : null);
        } else if (name.equals("prompt") || name.equals("audio")) {
            PlayPromptDialog play = (PlayPromptDialog) getChannel().create(PlayPromptDialog.class);
            play.setPrompt(prompt(e));
            invokeOnChannel(play);
        } else if (name.equals("goto")) {
            // Only a leading # is removed, so next="#menu" names form menu; no other document is
            // ever fetched.
            throw new Goto(e.getAttribute("next").replaceFirst("^#", ""));
        } else if (name.equals("exit")) {
            Map<String, Object> names = new HashMap<String, Object>();
            // An absent namelist reads as an empty string, whose one empty token is skipped; a
            // listed name with no variable maps to null.
            for (String v : e.getAttribute("namelist").trim().split("\\s+")) {
                if (v.length() > 0) {
                    names.put(v, vars.get(v));
                }
            }
            throw new Exit(e.hasAttribute("expr") ? String.valueOf(eval(e.getAttribute("expr"))) : null, names);
        } else {
            throw new ApplicationException("error.unsupported.element: " + name);
        }
    }

    /** A digits field: its prompts, then the keys up to # or its maxlength; filled, noinput or nomatch. */
    private void collect(Element field) throws ApplicationException, InterruptedException, Exit, Goto {
        // Only prompt children of the field are gathered into one prompt; its handlers are found
        // later through child.
        SimpleDigitStringDialog digits = (SimpleDigitStringDialog) getChannel().create(SimpleDigitStringDialog.class);
        ConcatenatedPrompt prompts = new ConcatenatedPrompt();
        for (Node n = field.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals("prompt")) {
                prompts.add(prompt((Element) n));
            }
        }
        ((DialogObjectImpl) digits).setPrompt(prompts);
        digits.setTerminatingKey('#');
        String type = field.getAttribute("type");
        // The length limit comes from the type text: with type="digits?maxlength=4;x" the part
        // after maxlength= is 4;x, and cutting at the first non-digit leaves 4.
        int max = type.indexOf("maxlength=");
        if (max >= 0) {
            digits.setMaxDigits(Integer.parseInt(type.substring(max + 10).replaceAll("[^0-9].*", "")));
        }
        DialogObject.Result r = invokeOnChannel(digits);
        // A timeout picks noinput, reaching the error limit picks nomatch, and any other result is
        // taken as entered digits.
        String handler = r instanceof DialogObject.Timeout ? "noinput"
            : r instanceof DialogObject.MaxErrorsReached ? "nomatch" : "filled";
        if (handler.equals("filled")) {
            // Only a filled field stores its digits under its name, before its handler runs, so
            // the handler can read them.
            vars.put(field.getAttribute("name"), ((SimpleDigitStringDialog.Result) r).getDigits());
        }
        // The first handler of that name runs as executable content; a missing filled handler is
        // allowed, but a missing noinput or nomatch fails the run.
        Element h = child(field, handler, null);
        if (h != null) {
            execute(h);
        } else if (!handler.equals("filled")) {
            throw new ApplicationException(handler + " in field " + field.getAttribute("name"));
        }
    }

    /**
     * The channel dialog takes this dialog's interruptibility, and current names it only while it
     * runs; the finally clears it even on failure or interruption.
     */
    private DialogObject.Result invokeOnChannel(DialogObject d) throws ApplicationException, InterruptedException {
        DialogObjectImpl impl = (DialogObjectImpl) d;
        impl.setInterruptible(isInterruptible());
        current = d;
        try {
            return impl.nestedInvoke();
        } finally {
            current = null;
        }
    }

    /** A prompt element's audio (its src, against the document's URL) and text (spoken by TTS). */
    private ConcatenatedPrompt prompt(Element e) throws ApplicationException {
        // An audio element gives one source; a prompt gives its audio children and non-blank text
        // in document order, so text Enter, an audio child a.wav and text now play as TTS Enter,
        // a.wav, TTS now. Other children are ignored.
        ConcatenatedPrompt p = new ConcatenatedPrompt();
        if (e.getNodeName().equals("audio")) {
            p.add(audio(e.getAttribute("src")));
            return p;
        }
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals("audio")) {
                p.add(audio(((Element) n).getAttribute("src")));
            } else if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().length() > 0) {
                p.add(new TTSTextPrompt(n.getNodeValue().trim()));
            }
        }
        return p;
    }

    /**
     * Without a base URL the src goes to SystemPrompt as is; otherwise it resolves relative to
     * base, read as a file for file URLs and fetched with GET for others.
     */
    private com.cisco.prompt.Playable audio(String src) throws ApplicationException {
        if (base == null) {
            return new SystemPrompt(src);
        }
        try {
            URL url = new URL(base, src);
            return new DocumentPrompt(url.getProtocol().equals("file") ? new FileDocumentImpl(new File(url.toURI()))
                : new URLDocumentImpl(url.toString(), "GET", null, 0));
        } catch (Exception e) {
            throw new ApplicationException("error.badfetch: audio " + src, e);
        }
    }

    /** Literals ('text', "text", numbers) and variable names, joined by +. */
    private Object eval(String expr) {
        // Splits on plus signs outside quotes: the lookahead accepts a + only when an even number
        // of quote characters follows it.
        StringBuilder joined = new StringBuilder();
        Object single = null;
        int terms = 0;
        for (String t : expr.split("\\+(?=(?:[^'\"]*['\"][^'\"]*['\"])*[^'\"]*$)")) {
            t = t.trim();
            // A quoted term loses its first and last characters, a numeric-looking term stays as
            // its text, and anything else is looked up in vars, null if unknown.
            Object v = t.length() > 1 && (t.charAt(0) == '\'' || t.charAt(0) == '"') ? t.substring(1, t.length() - 1)
                : t.matches("-?[0-9.]+") ? t : vars.get(t);
            single = v;
            joined.append(v);
            terms++;
        }
        // One term keeps its value's own type; several are joined as text, so with x="12" the
        // expression 'id' + x gives id12.
        return terms == 1 ? single : joined.toString();
    }

    /** The first child element of the name (with this id, if one is given). */
    private static Element child(Element parent, String name, String id) {
        // The first match wins, so of two forms sharing an id, goto reaches only the first.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name) && (id == null || id.equals(((Element) n).getAttribute("id")))) {
                return (Element) n;
            }
        }
        return null;
    }

    /** An exit element reached. */
    private static class Exit extends Exception {
        final String expr;
        final Map<String, Object> names;

        Exit(String expr, Map<String, Object> names) {
            this.expr = expr;
            this.names = names;
        }
    }

    /** A goto to another form. */
    private static class Goto extends Exception {
        final String form;

        Goto(String form) {
            this.form = form;
        }
    }

    class ResultImpl extends DialogObjectImpl.Result implements VoiceBrowserDialog.Result {
        private final String expr;
        private final Map names;

        ResultImpl(String expr, Map names) {
            super(VoiceBrowserDialogImpl.this);
            this.expr = expr;
            this.names = names;
        }

        public String getExitExpression() {
            return expr;
        }

        public Map getCollectedVariables() {
            return names;
        }

        public String toString() {
            return "VoiceBrowserDialog.Result: expr=" + expr + " namelist=" + names;
        }
    }
}
