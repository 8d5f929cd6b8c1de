package com.cisco.wf.subsystems.callcontrol;

import com.cisco.jasmin.impl.log.LogService;
import com.cisco.log.Level;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;

/**
 * The <code>JasminLogServiceImpl</code> class implements the Jasmin log service
 * on top of a <code>Log</code>.
 */
public class JasminLogServiceImpl implements LogService, Mnemonics
{
    /**
     * Default constructor is disabled.
     */
    private JasminLogServiceImpl() {}

    Log logger = null;
    /**
     * Constructor.
     */
    public JasminLogServiceImpl(Log log)
    {
        // A null log is rejected here, so logger is never null afterwards.
        if (log == null) {
            throw new NullPointerException("invalid null parameter");
        }
        logger = log;
    }

    /**
     * Writes a message to the log with a severity, mnemonic.
     * @param level  severity of the message
     * @param mnemonic name of mnemonic to retrieve the correct message from the messages
     * resource bundle
     */
    public void write(int level, String mnemonic)
    {
        // Levels 0 to 6 share one log call, so the exact severity is not passed on, 7 goes to
        // debug, and 9 and 10 to XDEBUG2 and XDEBUG3. Every other value, including 8 and
        // negatives, is written at XDEBUG only when that level is enabled.
        switch (level)
        {
	    case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                logger.log(mnemonic);
                break;

            case 7:
                logger.debug(mnemonic);
                break;

            case 9:
                logger.debug(LogLevels.XDEBUG2, mnemonic);
                break;

            case 10:
                logger.debug(LogLevels.XDEBUG3, mnemonic);
                break;

            default:
                if(logger.isEnabled(LogLevels.XDEBUG))
                    logger.debug(LogLevels.XDEBUG, mnemonic);
                break;
        }
    }

    /**
     * Writes a message to the log with a severity, mnemonic and a list of parameters.
     * @param level  severity of the message
     * @param mnemonic name of mnemonic to retrieve the correct message from the messages
     * resource bundle
     * @param parameters list of arguments that are substituted into the generated
     * message using the MessageFormat utility class
     */
    public void write(int level, String mnemonic, Object[] parameters)
    {
        // Same split as above, but 8, 9 and 10 go to XDEBUG, XDEBUG2 and XDEBUG3 directly.
        // Anything else falls back to XDEBUG when enabled.
        switch (level)
        {
	    case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                logger.log(mnemonic, parameters);
                break;

            case 7:
                logger.debug(mnemonic, parameters);
                break;

            case 8:
                logger.debug(LogLevels.XDEBUG, mnemonic, parameters);
                break;

            case 9:
                logger.debug(LogLevels.XDEBUG2, mnemonic, parameters);
                break;

            case 10:
                logger.debug(LogLevels.XDEBUG3, mnemonic, parameters);
                break;

            default:
                if(logger.isEnabled(LogLevels.XDEBUG))
                    logger.debug(LogLevels.XDEBUG, mnemonic, parameters);
                break;
        }
    }

    /**
     * Writes a message to the log with a severity, mnemonic and a Throwable.
     * @param level  severity of the message
     * @param mnemonic name of mnemonic to retrieve the correct message from the messages
     * resource bundle
     * @param throwable exception or error thrown that will be logged with the message
     * for reference.
     */
    public void write(int level, String mnemonic, Throwable throwable)
    {
        switch (level)
        {
	    case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // log takes parameters rather than a Throwable, so the throwable is passed as the
                // single message argument.
                Object[] parameters = new Object[1];
                parameters[0] = throwable;
                logger.log(mnemonic, parameters);
                break;

            case 7:
                logger.debug(mnemonic, throwable);
                break;

            case 8:
                logger.debug(LogLevels.XDEBUG, mnemonic, throwable);
                break;
 
            case 9:
                logger.debug(LogLevels.XDEBUG2, mnemonic, throwable);
                break;

            case 10:
                logger.debug(LogLevels.XDEBUG3, mnemonic, throwable);
                break;

            default:
                // Unlike the other write methods, unknown levels here fall back to XDEBUG4.
                if(logger.isEnabled(LogLevels.XDEBUG4))
                    logger.debug(LogLevels.XDEBUG4, mnemonic, throwable);
                break;
        }
    }

    /**
     * Used to determine if a log message will be logged.
     * @param level  severity level of the message
     * @return returns true if a message with the designated level will be logged.
     */
    public boolean isEnabled(int level)
    {
        // Uses translateLevel's table, not the routing of the write methods; for example, level 11
        // is checked as XDEBUG4.
        return logger.isEnabled(translateLevel(level));
    }

    /**
     * Translates a severity level integer to a log level.
     * @param level severity level as an integer value
     */
    private final Level translateLevel(int level)
    {
        // 0 is the most severe; 0 to 10 run from EMERGENCY through XDEBUG3, and any other value,
        // negatives included, maps to XDEBUG4.
        switch(level)
        {
            case 0:
                return LogLevels.EMERGENCY;

            case 1:
                return LogLevels.ALERT;

            case 2:
                return LogLevels.FATAL;

            case 3:
                return LogLevels.ERROR;

            case 4:
                return LogLevels.WARNING;

            case 5:
                return LogLevels.NOTIFY;

            case 6:
                return LogLevels.INFO;

            case 7:
                return LogLevels.DEBUG;

            case 8:
                return LogLevels.XDEBUG;

            case 9:
                return LogLevels.XDEBUG2;

            case 10:
                return LogLevels.XDEBUG3;

            default:
                return LogLevels.XDEBUG4;
        }
    }
}
