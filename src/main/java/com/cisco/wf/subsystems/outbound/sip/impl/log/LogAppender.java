/*
 * A log4j appender that captures output from loggers under com.dynamicsoft.DsLibs and forwards it
 * to StackLogger. Creating it sets that hierarchy to ERROR, attaches this appender there and
 * detaches the root logger's stdout appender. Each event is formatted with STACK_PATTERN. FATAL,
 * ERROR and WARN events become StackLogger.log calls with a DS_STACK mnemonic, and all other
 * events go to StackLogger.debug.
 */
package com.cisco.wf.subsystems.outbound.sip.impl.log;

import java.util.Enumeration;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

public class LogAppender extends AppenderSkeleton {

	public static final String PATTERN = "%p %x - %m";
	public static final String STACK_PATTERN =
			"%p - %C@%r:%n%m [%x] ... on thread %t%n";
	public static final String LOG_NAME_PREFIX = "com.dynamicsoft.DsLibs";

	public LogAppender() {
		org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(LOG_NAME_PREFIX);

		// log4j drops events below ERROR from this hierarchy unless a child logger sets a lower
		// level.
		log.setLevel(Level.ERROR);
		layout = new PatternLayout(STACK_PATTERN);

		log.addAppender(this);

		Appender consoleApp = org.apache.log4j.Logger.getRootLogger().getAppender("stdout");
		if (consoleApp != null) {
			// Removing stdout from the root affects every logger that inherits root appenders, not
			// only the stack loggers.
			org.apache.log4j.Logger.getRootLogger().removeAppender(consoleApp);
			if (StackLogger.isEnabled(StackLogger.DEBUG)) {
				StackLogger.debug("Removed Console Appender for SIP_STACK logs");
			}
		} else {
			if (StackLogger.isEnabled(StackLogger.DEBUG)) {
				StackLogger.debug("Console Appender for SIP_STACK logs is NOT found");
				Enumeration e = org.apache.log4j.Logger.getRootLogger().getAllAppenders();
				while (e.hasMoreElements()) {
					Appender app = (Appender)e.nextElement();
					StackLogger.debug("Found Appender " + app.getName() + "; " + app);
				}
			}
		}
	}


	/**
	 * AppenderSkeleton.doAppend has already applied the threshold and filters before calling this.
	 */
	public void append(LoggingEvent event) {
		subAppend(event);
	}


	protected void subAppend(LoggingEvent event) {
		Level level = event.getLevel();

		String mnemonics = null;
		if (level.equals(Level.FATAL)) {
			mnemonics = Mnemonics.DS_STACK_FATAL;
		}
		else if (level.equals(Level.ERROR)) {
			mnemonics = Mnemonics.DS_STACK_ERROR;
		}
		else if (level.equals(Level.WARN)) {
			mnemonics = Mnemonics.DS_STACK_WARN;
		}

		if( mnemonics == null ) {
			if (StackLogger.isEnabled(StackLogger.DEBUG)) {
				StackLogger.debug(layout.format(event));
			}
		}
		else {
			// StackLogger.log writes at ERROR level, so WARN events reach services as ERROR with
			// the DS_STACK_WARN mnemonic.
			StackLogger.log(mnemonics, new Object[] { layout.format(event) });
		}

		// PatternLayout does not render throwables, so the stack trace lines are joined with
		// Layout.LINE_SEP and sent by the same route as the message.
		if (layout.ignoresThrowable()) {
			String[] s = event.getThrowableStrRep();
			if (s != null) {
				StringBuilder sb = new StringBuilder(2048);
				for (int i = 0, len = s.length; i < len; i++) {
					sb.append(s[i]);
					sb.append(Layout.LINE_SEP);
				}

				if( mnemonics == null ) {
					if (StackLogger.isEnabled(StackLogger.DEBUG)) {
						StackLogger.debug(sb.toString());
					}
				}
				else {
					StackLogger.log(mnemonics, new Object[] { sb.toString() });
				}
			}
		}
	}


	/**
	 * This appender requires a layout.
	 */
	public boolean requiresLayout() {
		return true;
	}


	public void close() {
		// no-op
	}

}
