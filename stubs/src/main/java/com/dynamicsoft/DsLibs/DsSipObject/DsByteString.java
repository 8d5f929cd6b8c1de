/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs): a string of SIP text. */
package com.dynamicsoft.DsLibs.DsSipObject;

public class DsByteString {
    private final String s;

    public DsByteString(String s) { this.s = s == null ? "" : s; }
    public DsByteString(byte[] b) { this(new String(b, java.nio.charset.StandardCharsets.ISO_8859_1)); }
    public byte[] toByteArray() { return s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1); }
    /** Start of the text in its buffer (always 0: the text has its own buffer). */
    public int offset() { return 0; }
    public int length() { return s.length(); }
    public boolean equalsIgnoreCase(DsByteString o) { return o != null && s.equalsIgnoreCase(o.s); }
    public boolean equals(Object o) { return o instanceof DsByteString && ((DsByteString) o).s.equals(s); }
    public int hashCode() { return s.hashCode(); }
    public String toString() { return s; }
}
