/*
 * Numeric log levels from EMERG at 0 up to DEBUG5 at 12, passed as ints to LoggerService.
 */
package com.cisco.wf.subsystems.outbound.sip.impl.log;

public interface BaseLogLevels {

	int EMERG = 0;
	int ALERT = 1;
	int FATAL = 2;
	int ERROR = 3;
	int WARN = 4;
	int NOTIFY = 5;
	int INFO = 6;
	int DEBUG = 7;
	int DEBUG1 = 8;
	int DEBUG2 = 9;
	int DEBUG3 = 10;
	int DEBUG4 = 11;
	int DEBUG5 = 12;

}
