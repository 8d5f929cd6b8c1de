/*
 * The sink interface that Logger and StackLogger forward every call to; isEnabled reports whether
 * a level is wanted.
 */
package com.cisco.wf.subsystems.outbound.sip.impl.log;

public interface LoggerService {

	boolean isEnabled(int level);

	void write(int level, String mnemonic, Object[] params);

	void write(int level, String message);

	void write(int level, String message, Throwable t);

}
