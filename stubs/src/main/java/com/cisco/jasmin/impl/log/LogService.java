/* Stand-in for the outside SIP UA library (com.cisco.jasmin): the log service an application plugs in. */
package com.cisco.jasmin.impl.log;

public interface LogService {
    void write(int level, String mnemonic);
    void write(int level, String mnemonic, Object[] parameters);
    void write(int level, String mnemonic, Throwable throwable);
    boolean isEnabled(int level);
}
