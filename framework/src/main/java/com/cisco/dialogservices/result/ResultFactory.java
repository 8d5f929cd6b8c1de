/*
 * Parses the NLSML text into a DOM, then walks only the direct children of the root. Each
 * interpretation element becomes an Interpretation, each of its instance elements becomes an
 * Instance whose slots are that instance's child elements, and its first input element becomes the
 * Input. Confidences come from the attributes through confidence().
 */
package com.cisco.dialogservices.result;

import com.cisco.dialogservices.RecognitionException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a Result from the NLSML document a recognizer returns.
 */
public class ResultFactory {

    private ResultFactory() {
    }

    public static Result create(String nlsml) throws RecognitionException {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(nlsml))).getDocumentElement();
        } catch (Exception e) {
            // Any parse or parser setup failure becomes a RecognitionException carrying only the
            // exception's text.
            throw new RecognitionException("invalid NLSML result: " + e);
        }
        List<Interpretation> interps = new ArrayList<Interpretation>();
        for (Element in : children(root, "interpretation")) {
            List<Instance> instances = new ArrayList<Instance>();
            for (Element is : children(in, "instance")) {
                Map<String, String> slots = new LinkedHashMap<String, String>();
                // Slot values are the trimmed text of each child; a repeated child name overwrites
                // the earlier value but keeps its position.
                for (Element slot : children(is, null)) slots.put(slot.getNodeName(), slot.getTextContent().trim());
                // a value for the whole grammar (its tag out="X") has no slot: it is kept under the empty
                // key, the ECMA variable of a repository grammar that a simple recognition reads
                if (slots.isEmpty() && is.getTextContent().trim().length() > 0) slots.put("", is.getTextContent().trim());
                instances.add(new Instance(slots));
            }
            List<Element> inputs = children(in, "input");
            // Only the first input element is read; with none, the interpretation's input is null.
            Input input = inputs.isEmpty() ? null
                    : new Input(inputs.get(0).getTextContent().trim(), confidence(inputs.get(0)));
            interps.add(new Interpretation(instances, input, confidence(in)));
        }
        return new Result(interps);
    }

    /** The confidence attribute (0-100, or 0.0-1.0 scaled to 100), -1 when absent. */
    private static int confidence(Element e) {
        String c = e.getAttribute("confidence");
        // DOM gives an empty string for a missing attribute, which maps to -1.
        if (c.length() == 0) return -1;
        double d = Double.parseDouble(c);
        // Only a decimal value of at most 1.0 is scaled: "0.85" gives 85, "1.0" gives 100, "1"
        // stays 1 and "75.5" rounds to 76.
        return (int) Math.round(c.indexOf('.') >= 0 && d <= 1.0 ? d * 100 : d);
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> l = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || n.getNodeName().equals(name))) l.add((Element) n);
        }
        return l;
    }
}
