/*
 * Builds a SOAP request from an operation name and an optional single parameter, posts it with
 * basic authentication, and parses the reply into a DOM. call is the entry point, and fault,
 * firstElement and escape serve it. text is also used by the element wrapper classes to read child
 * values. No state is kept between calls, and each connection is disconnected in a finally block.
 */
package com.cisco.config.axl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.cisco.crs.cluster.config.CMEAuthenticationConfig;

/**
 * Sends one request to the router's administration interface: a SOAP envelope posted to
 * http://&lt;host&gt;/axl/ (host and user from CMEAuthenticationConfig), whose body is the
 * operation element with at most one parameter element. The answer is the first element of the
 * response body. A SOAP fault's faultcode names the failure (NoRecordFound, ResourceUnavailable,
 * ServiceDisabled); transport failures map to UnknownHost and Timeout.
 */
public final class AXLClient {

    /**
     * Used both to write the envelope prefix and to find the Body element in the reply.
     */
    private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    /**
     * Milliseconds, overridable with the wf.axl.timeout system property; applied separately to
     * connecting and to each read.
     */
    private static final int TIMEOUT = Integer.getInteger("wf.axl.timeout", 10000);

    /**
     * Only static methods, so no instances.
     */
    private AXLClient() {
    }

    public static Element call(String operation, String param, String value) throws AXLException {
        // Only the value is escaped. With a null param, call("getGlobal", null, null) sends
        // <getGlobal></getGlobal>; call("getEPhoneDN", "number", "1001") sends
        // <getEPhoneDN><number>1001</number></getEPhoneDN>.
        String body = "<" + operation + ">" + (param == null ? "" : "<" + param + ">" + escape(value) + "</" + param + ">")
                + "</" + operation + ">";
        String envelope = "<soapenv:Envelope xmlns:soapenv=\"" + SOAP + "\"><soapenv:Body>" + body
                + "</soapenv:Body></soapenv:Envelope>";
        HttpURLConnection c = null;
        try {
            // Read on every call, so a changed host or credential applies to the next request.
            CMEAuthenticationConfig auth = CMEAuthenticationConfig.getCMEAuthenticationConfig();
            c = (HttpURLConnection) new URL("http://" + auth.getCmeHost() + "/axl/").openConnection();
            c.setConnectTimeout(TIMEOUT);
            c.setReadTimeout(TIMEOUT);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            c.setRequestProperty("SOAPAction", operation);
            c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                    (auth.getAxlUid() + ":" + auth.getAxlPwd()).getBytes(StandardCharsets.UTF_8)));
            // Closing the output stream finishes the request before the response code is read.
            try (OutputStream out = c.getOutputStream()) {
                out.write(envelope.getBytes(StandardCharsets.UTF_8));
            }
            int status = c.getResponseCode();
            // For status 400 and above, getInputStream would throw, so the error stream is read
            // instead; this is where a SOAP fault body arrives.
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            // An error status with no body gives no stream to parse.
            if (in == null) {
                throw new ResourceUnavailableAXLException(operation + ": HTTP " + status, null);
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try {
                in.transferTo(buf);
            } finally {
                in.close();
            }
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            // A reply containing a DOCTYPE fails to parse and ends up as a plain AXLException in
            // the last catch.
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            f.setExpandEntityReferences(false);
            Element env = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(buf.toByteArray()))
                    .getDocumentElement();
            // Null when there is no Body or it has no element child; the caller then receives
            // null.
            Element result = firstElement((Element) env.getElementsByTagNameNS(SOAP, "Body").item(0));
            if (result != null && "Fault".equals(result.getLocalName())) {
                throw fault(operation, text(result, "faultcode"), text(result, "faultstring"));
            }
            return result;
        } catch (AXLException e) {
            throw e;
        } catch (UnknownHostException | ConnectException e) {
            throw new UnknownHostAXLException(operation + ": router not reachable", e);
        } catch (SocketTimeoutException e) {
            throw new TimeoutAXLException(operation + ": no answer", e);
        } catch (IOException e) {
            throw new ResourceUnavailableAXLException(operation + ": " + e.getMessage(), e);
        } catch (Exception e) {
            throw new AXLException(operation + " failed", e);
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    private static AXLException fault(String operation, String code, String message) {
        String m = operation + ": " + message;
        // endsWith lets a prefixed fault code still match. A null or unrecognized code gives a
        // plain AXLException.
        if (code != null && code.endsWith("NoRecordFound")) {
            return new NoRecordFoundAXLException(m, null);
        } else if (code != null && code.endsWith("ResourceUnavailable")) {
            return new ResourceUnavailableAXLException(m, null);
        } else if (code != null && code.endsWith("ServiceDisabled")) {
            return new ServiceDisabledAXLException(m, null);
        }
        return new AXLException(m);
    }

    /** The text of the named child element, or null. */
    public static String text(Element e, String child) {
        // Only direct children are searched, matched on the full tag name including any prefix;
        // the first match wins.
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && child.equals(((Element) n).getTagName())) {
                return n.getTextContent();
            }
        }
        return null;
    }

    private static Element firstElement(Element e) {
        // A null element, from a missing Body, yields null.
        for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escape(String s) {
        // The ampersand is replaced first so the entities added afterwards are not escaped again:
        // "a<b&c" becomes "a&lt;b&amp;c". A null value gives empty element text.
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
