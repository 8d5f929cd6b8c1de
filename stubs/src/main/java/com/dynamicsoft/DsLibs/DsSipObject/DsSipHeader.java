/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs): a SIP header, name and value. */
package com.dynamicsoft.DsLibs.DsSipObject;

public class DsSipHeader implements DsSipHeaderInterface {
    private final String name;
    protected DsByteString value;

    public DsSipHeader(String name, DsByteString value) { this.name = name; this.value = value; }
    public String getHeaderName() { return name; }
    public String getHeaderValue() { return value == null ? "" : value.toString(); }
    public DsByteString getValue() { return value; }
    public String toString() { return name + ": " + getHeaderValue(); }
}
