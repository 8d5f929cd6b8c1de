/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs): one SIP header. */
package com.dynamicsoft.DsLibs.DsSipObject;

public interface DsSipHeaderInterface {
    String getHeaderName();
    String getHeaderValue();
}
