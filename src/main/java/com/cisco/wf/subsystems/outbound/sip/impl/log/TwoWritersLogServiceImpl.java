package com.cisco.wf.subsystems.outbound.sip.impl.log;

import com.cisco.wf.subsystems.outbound.sip.impl.util.SmartProperties;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <tt>LoggerService</tt> implementation that writes to the console and/or
 * a file, configured from a properties file.
 */
public class TwoWritersLogServiceImpl implements LoggerService
{
	/**
	 * The time format
	 */
	private final SimpleDateFormat formatter = 
		new SimpleDateFormat("dd HH:mm:ss.SSS");

	/**
	 * The optional prefix printed in each log line.
	 */
	private String prefix = "";

	/**
	 * The writer instance used for logging to the console.
	 */
	private PrintWriter consoleWriter = null;

	/**
	 * The maximum level of messages that will be logged on the console.
	 * The level equals the priority of the level
	 * as specified in {@link Logger}.
	 */
	private int consoleLevel = -1;

	/**
	 * The writer instance used for logging to the file.
	 */
	private PrintWriter fileWriter = null;

	/**
	 * The maximum level of messages that will be logged in the file.
	 */
	private int fileLevel = -1;

	/**
	 * The maximum level of messages that will be logged.
	 */
	private int maxLevel = -1;

	/**
	 * The time of the last write, used to add an extra blank line
	 * after a pause of more than three seconds.
	 */
	private long lastWriteTime = System.currentTimeMillis();
		
	/**
	 * Defaults to "\n"; the static block below replaces it with the platform separator when that
	 * property may be read.
	 */
	public static String LINE_SEPARATOR = "\n";
		
	static
	{
		// Catch a potential security exception.
		try
		{
			// A SecurityException here leaves the "\n" default in place.
			LINE_SEPARATOR = System.getProperty("line.separator");
		}
		catch (SecurityException se)
		{
		}
	}
	/**
	 * Not to be used; always throws.
	 */
	protected TwoWritersLogServiceImpl() { throw new IllegalStateException("invalid constructor"); }
	
	/**
	 * Creates an instance of <tt>TwoWritersLogServiceImpl</tt> that
	 * will optionally prefix all messages with <tt>prefix</tt> acquiring its
	 * configuration from an instance of <tt>Properties</tt>.
	 *
	 * @param prefix the optional prefix with which messages will be prefixed by
	 * this logger; 
	 * null for no prefix at all
	 * @param configFileName the name of the properties file that contains 
	 * configuration informations for the logger;
	 * nothing is logged when configFileName == null
	 * @param configPrefix the prefix for configuration properties of this logger
	 * @throws IOException if any exception occurred during configuring the logger
	 */
	public TwoWritersLogServiceImpl(String prefix, String configFileName, String configPrefix)
		throws IOException
	{
		// Without a config file every field keeps its initial value, so maxLevel stays -1 and no
		// level of zero or above is ever logged.
		if (configFileName == null)
		{
			System.err.println("configFileName == null");
			return;
		}

		if (prefix != null)
		{
			this.prefix = prefix;
		}

		// Throws IOException when the file cannot be opened or read, and then no logger is
		// constructed.
		SmartProperties config = new SmartProperties(configFileName);

		// console output
		String console = config.getStringValue(configPrefix, "console");
		PrintStream stream = null;
		// Only the exact trimmed values "out" and "err" select a stream; any other value, or none,
		// leaves console output off.
		if ("out".equals(console))
		{
			stream = System.out;
		}
		else if ("err".equals(console))
		{
			stream = System.err;
		}
		if (stream != null)
		{
			consoleWriter = new PrintWriter(stream);
		}
		// Read even when no stream was chosen. write also checks consoleWriter, so this level
		// alone never turns on console output.
		consoleLevel = config.getIntValue(configPrefix, "consoleLevel", -1);

		// file output
		boolean append = config.getBooleanValue(configPrefix, "append", false);
		String fileName = config.getStringValue(configPrefix, "fileName");
		if (fileName != null)
		{
			// replace "%t" with the current time in milliseconds
			int i = fileName.indexOf("%t");
			// Only the first "%t" is replaced. For example, "sip%t.log" becomes
			// "sip1699999999999.log" when the clock reads that many milliseconds.
			if (i != -1)
			{
				fileName = fileName.substring(0, i)
					+ Long.toString(System.currentTimeMillis())
					+ fileName.substring(i + 2, fileName.length());
			}
			// With append false an existing file is truncated. A failure to create the file
			// propagates as IOException.
			fileWriter = new PrintWriter(new FileWriter(fileName, append)); 
			// Only read when a file is configured, so fileLevel stays -1 otherwise.
			fileLevel = config.getIntValue(configPrefix, "fileLevel", -1);
		}

		// in any case
		maxLevel = Math.max(consoleLevel, fileLevel);
	}

	/**
	 * Tells if logging the messages of the specified level is enabled.
	 * Useful if the logging message-building process is resource intensive.
	 * 
	 * @param level the log message level to check if logging is enabled for
	 *
	 * @return <tt>true</tt> if logging the messages at the specified
	 * <tt>level</tt> is enabled; <tt>false</tt>, otherwise
	 */
	@Override
	public boolean isEnabled(int level)
	{
		// maxLevel is the larger of the two sink levels, so true means at least one sink may take
		// the message.
		return level <= maxLevel;
	}

	/**
	 * Writes (logs) an <tt>Object</tt> at a specific logging <tt>level</tt>.
	 * The log entry will contain the object's <tt>toString()</tt> method.
	 *
	 * @param level the log message level to check if logging is enabled for
	 * 
	 * @param msg the message to log
	 * @param params the message parameters to log
	 */
	@Override
	public void write(int level,
					  String msg,
					  Object[] params)
	{
		// Checked before any text is built, so disabled levels pay no toString or stack-trace
		// cost.
		if (level > maxLevel)
		{
			return;
		}		
	    // msg must not be null, because StringBuilder rejects a null initial string.
	    StringBuilder sb = new StringBuilder(msg);
		if (params != null )
		{
			// Each parameter goes on its own line after the message. A Throwable contributes its
			// full stack trace and a null shows as "-<null>-".
			sb.append(' ');
			for (int i = 0; i < params.length; i++)
			{
				if (params[i] != null)
				{
					if (params[i] instanceof Throwable)
					{
						Throwable t = (Throwable)params[i];
						StringWriter sw = new StringWriter();
						t.printStackTrace(new PrintWriter(sw));
						sb.append(LINE_SEPARATOR).append(sw.getBuffer().toString());
					}
					else
					{
						sb.append(LINE_SEPARATOR).append(params[i].toString());
					}
				}
				else
				{
					sb.append(LINE_SEPARATOR).append("-<null>-");
				}
			}
		}
		write( level, sb.toString() );
	}
	
	/**
	 * Logs the specified <tt>msg</tt> at the specified <tt>level</tt> level.
	 *
	 * @param level the log message level to check if logging is enabled for
	 * 
	 * @param msg the message to log
	 */
	@Override
	public synchronized void write(int level, String msg)
	{
		// This runs inside the synchronized method, so only one thread at a time uses the shared
		// SimpleDateFormat, which is not thread-safe.
		String buffer = buildMessage(level, msg);
		if (null == buffer)
		{
			// indicate that the log level is higher than the passed msg log level
			return;
		}

		long currentTime = System.currentTimeMillis();

		long dt = currentTime - lastWriteTime;
		// The line break is printed before each entry rather than after it. A second break marks a
		// gap of more than three seconds since the previous write.
		if (level <= consoleLevel && consoleWriter != null)
		{
			consoleWriter.print(LINE_SEPARATOR);
			if (dt > 3000)
			{
				consoleWriter.print(LINE_SEPARATOR);
			}

			consoleWriter.print(buffer);
			consoleWriter.flush();
		}

		// Unlike the console entry, the file entry also ends with println, so a line separator
		// follows each entry in the file.
		if (level <= fileLevel && fileWriter != null)
		{
			if (dt > 3000)
			{
				fileWriter.print(LINE_SEPARATOR);
			}

			fileWriter.print(LINE_SEPARATOR);
			fileWriter.println(buffer);
			fileWriter.flush();
		}

		// Same as setting lastWriteTime to currentTime. It is updated even when neither sink
		// printed, so a pause is measured from the last call that passed the level check.
		lastWriteTime += dt;
	}

	/**
	 * Logs the specified <tt>msg</tt> at the specified <tt>level</tt> level and
	 * dumps the specified exception <tt>t</tt> where the logging output gets
	 * dumped.
	 *
	 * @param level the log message level to check if logging is enabled for
	 * @param msg message to log
	 * @param t the <tt>Throwable</tt> that caused the logging
	 */
	@Override
	public void write(int level, String msg, Throwable t)
	{
		StringWriter sw = new StringWriter();
		// t must not be null. The message and its trace are joined by one line separator and
		// logged as a single entry.
		t.printStackTrace(new PrintWriter(sw));
		String stackTrace = sw.getBuffer().toString();
		write(level, msg + LINE_SEPARATOR + stackTrace);
	}
	
	/**
	 * Logs the stack trace of the specified exception <tt>t</tt> at the
	 * specified <tt>level</tt> level.
	 *
	 * @param level the log message level to check if logging is enabled for
	 * @param t the <tt>Throwable</tt> that caused the logging
	 */
	public void write(int level, Throwable t)
	{
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		String stackTrace = sw.getBuffer().toString();
		write(level, stackTrace);
	}

	/**
	 * Builds the message that will be logged.
	 *
	 * @param level the log message level to check if logging is enabled for
	 * @param msg the message text to log
	 *
	 * @return <tt>String</tt> containing the message to log
	 */
	private String buildMessage(int level, String msg)
	{
		// Repeats the maxLevel check so that direct calls to write(int, String) are also filtered.
		// Returning null tells the caller to skip output.
		if (level > maxLevel)
		{
			return null;
		}		

		Date currentTime = new Date();
		String d = formatter.format(currentTime);
		String levelMsg = getLevelMsg(level);

		// The parts are joined without spaces, so the prefix must supply its own spacing. For
		// example, prefix " [A] " at level 0 gives "05 14:03:07.250 [A] --> text".
		return prefix != null
			? d + prefix + levelMsg  + msg
			: d + levelMsg + msg;
	}

	/**
	 * Returns <tt>String</tt> prefixing the message
	 * <tt>level<tt> which is to help find the events of interest
	 *
	 * @param level level of logged message
	 */
	private String getLevelMsg(int level)
	{			
		String levelMsg = "";
		// Levels 0, 1, 3 and 4 get the "--> " marker; every other level gets no marker.
		switch (level)
		{
			case 0:
				levelMsg = "--> ";
			break;
			case 1:
				levelMsg = "--> ";
			break;
			case 3:
				levelMsg = "--> ";
			break;
			case 4:
				levelMsg = "--> ";
			break;
			default:
				levelMsg = "";
		}
		return levelMsg;
	}
}
