/*
 * Adapts the gateway's integer logging calls, levels 0 to 10, to a Log instance, one wrapper for
 * the adapter log and one for the stack log. Each write overload decides the target call by a
 * switch on the level, and isEnabled converts the level through translateLevel. Levels 0 to 6 all
 * go through logger.log, with no level carried over, and level 7 goes to logger.debug. The
 * overloads treat levels above 7 differently from one another, as noted at each switch.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.log.Level;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.outbound.sip.impl.log.LoggerService;

public class SIPAdapterLogServiceImpl implements LoggerService {

    private final Log logger;

    /**
     * Throws so that every instance must be built with a Log.
     */
    protected SIPAdapterLogServiceImpl() {
        throw new IllegalStateException("invalid constructor");
    }

    SIPAdapterLogServiceImpl(final Log log) {

        super();

        // Rejecting null here means every write and isEnabled call can use logger without checking
        // it.
        if (log == null) {
            throw new NullPointerException("invalid null parameter");
        }

        logger = log;
    }

    // Levels 0-6 are EMERGENCY..INFO, 7 is DEBUG, 8-10 are XDEBUG..XDEBUG3
    public void write(final int level, final String mnemonic) {

        // This overload has no cases for 8 to 10, so they fall to the default: level 9 is logged
        // at XDEBUG here, while the params overload logs it at XDEBUG2.
        switch (level) {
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
        default:
            // Optimization
            if (logger.isEnabled(LogLevels.XDEBUG)) {
                logger.debug(LogLevels.XDEBUG, mnemonic);
            }
            break;
        }
    }

    public void write(final int level, final String mnemonic, final Object[] params) {

        switch (level) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:

            logger.log(mnemonic, params);
            break;
        case 7:

            logger.debug(mnemonic, params);
            break;
        case 8:

            logger.debug(LogLevels.XDEBUG, mnemonic, params);
            break;
        case 9:

            logger.debug(LogLevels.XDEBUG2, mnemonic, params);
            break;
        case 10:

            logger.debug(LogLevels.XDEBUG3, mnemonic, params);
            break;
        default:
            // Optimization
            if (logger.isEnabled(LogLevels.XDEBUG)) {
                logger.debug(LogLevels.XDEBUG, mnemonic, params);
            }
            break;
        }
    }

    public void write(final int level, final String mnemonic, final Throwable t) {

        switch (level) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:

            // The Throwable goes in as the only element of the params array, since this log call
            // takes an Object array rather than a Throwable.
            logger.log(mnemonic, new Object[] {
                t
            });
            break;
        case 7:

            logger.debug(mnemonic, t);
            break;
        case 8:

            logger.debug(LogLevels.XDEBUG, mnemonic, t);
            break;
        case 9:

            logger.debug(LogLevels.XDEBUG2, mnemonic, t);
            break;
        case 10:

            logger.debug(LogLevels.XDEBUG3, mnemonic, t);
            break;
        default:
            // Optimization
            if (logger.isEnabled(LogLevels.XDEBUG4)) {
                logger.debug(LogLevels.XDEBUG4, mnemonic, t);
            }
            break;
        }
    }

    public boolean isEnabled(final int level) {

        // The gateway tests a level before building its message; for example isEnabled(7) checks
        // DEBUG, and isEnabled(11) or isEnabled(-1) checks XDEBUG4.
        return logger.isEnabled(translateLevel(level));
    }

    private final Level translateLevel(final int level) {

        switch (level) {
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
            // Any level outside 0 to 10 maps to the finest level, so such a level counts as
            // enabled only when XDEBUG4 logging is on.
            return LogLevels.XDEBUG4;
        }
    }
}
