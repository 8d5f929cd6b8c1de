/*
 * Describes an HTTP-style request and fetches it anew for every read. open() builds the connection
 * from getURL(), applies the timeout and method, and for POST writes the form body. getContentType
 * also sends a full request, so asking for the type costs a round trip; length and last-modified
 * are never fetched.
 */
package com.cisco.doc.util;

import com.cisco.doc.AbstractDocument;
import com.cisco.doc.URLDocument;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * The answer of a URL as a document: each read sends the request again, by GET (the query
 * string appended to the URL) or POST (the query string as the form body), with the timeout in
 * ms (0 for none).
 */
public class URLDocumentImpl extends AbstractDocument implements URLDocument, Serializable {
    private static final long serialVersionUID = 1L;

    private final String uri;
    private final String method;
    private final String queryString;
    private final int timeout;

    public URLDocumentImpl(String uri, String method, String queryString, int timeout) {
        this.uri = uri;
        // The method is upper-cased, so "post" matches the POST checks below.
        this.method = method == null ? "GET" : method.toUpperCase();
        this.queryString = queryString == null ? "" : queryString;
        this.timeout = timeout;
    }

    public String getMethod() {
        return method;
    }

    public String getURL() {
        if (!"POST".equals(method) && queryString.length() > 0) {
            // For GET, uri "/a" with query "x=1" gives "/a?x=1", and "/a?y=2" gives "/a?y=2&x=1";
            // an empty query leaves the URI as it is.
            return uri + (uri.indexOf('?') < 0 ? "?" : "&") + queryString;
        }
        return uri;
    }

    private URLConnection open() throws IOException {
        URLConnection c = new URL(getURL()).openConnection();
        // The same timeout bounds connecting and each read; 0 means wait without limit.
        c.setConnectTimeout(timeout);
        c.setReadTimeout(timeout);
        if (c instanceof HttpURLConnection) ((HttpURLConnection) c).setRequestMethod(method);
        if ("POST".equals(method)) {
            // Output must be enabled before getOutputStream is asked for.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = c.getOutputStream();
            try {
                out.write(queryString.getBytes("US-ASCII"));
            } finally {
                out.close();
            }
        }
        return c;
    }

    public InputStream getInputStream() throws IOException {
        return open().getInputStream();
    }

    public Reader getReader() throws IOException {
        // Always decodes as UTF-8, whatever charset the response declares.
        return new InputStreamReader(getInputStream(), "UTF-8");
    }

    public String getContentType() {
        URLConnection c = null;
        try {
            c = open();
            return c.getContentType();
        } catch (IOException e) {
            // An IOException while opening or sending the request yields null, the contract's
            // value for an unknown type.
            return null;
        } finally {
            // The response body is closed unread and HTTP connections are dropped, since only the
            // header was wanted.
            if (c != null) {
                try {
                    c.getInputStream().close();
                } catch (IOException e) {
                    // nothing to release
                }
                if (c instanceof HttpURLConnection) ((HttpURLConnection) c).disconnect();
            }
        }
    }

    public long getContentLength() {
        return -1;
    }

    public long getLastModified() {
        return 0;
    }

    public String toString() {
        return method + " " + uri;
    }
}
