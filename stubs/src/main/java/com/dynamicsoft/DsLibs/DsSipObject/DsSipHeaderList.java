/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs): a list of SIP headers. */
package com.dynamicsoft.DsLibs.DsSipObject;

public class DsSipHeaderList extends java.util.ArrayList<DsSipHeaderInterface> {
}
