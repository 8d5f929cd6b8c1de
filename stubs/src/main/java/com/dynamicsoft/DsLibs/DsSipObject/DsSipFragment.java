/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: a message/sipfrag body (the status line of a response). */
package com.dynamicsoft.DsLibs.DsSipObject;

import com.dynamicsoft.DsLibs.DsSipParser.DsSipParserException;

public class DsSipFragment {
    private final String text;
    private final int statusCode;

    private DsSipFragment(String text, int statusCode) { this.text = text; this.statusCode = statusCode; }

    public static DsSipFragment createFragment(DsByteString body) throws DsSipParserException {
        String t = body.toString().trim();
        String[] f = t.split("\\s+", 3);
        if (f.length < 2 || !f[0].startsWith("SIP/")) throw new DsSipParserException("not a response fragment: " + t);
        try {
            return new DsSipFragment(t, Integer.parseInt(f[1]));
        } catch (NumberFormatException e) {
            throw new DsSipParserException("bad status in fragment: " + t, e);
        }
    }
    public int getStatusCode() { return statusCode; }
    public String getReasonPhrase() { String[] f = text.split("\\s+", 3); return f.length > 2 ? f[2].split("\r?\n")[0] : ""; }
    public String toString() { return text; }
}
