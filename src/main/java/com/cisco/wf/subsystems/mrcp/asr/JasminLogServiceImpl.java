/*
 * Adapts the numeric levels of the Jasmin LogService to the subsystem's Log. Levels 0 to 6 go to
 * log(), 7 goes to plain debug, and 8 to 10 go to XDEBUG, XDEBUG2 and XDEBUG3 debug output. Any
 * other level is written only if a deeper debug level is enabled, and isEnabled answers for the
 * same numbers through translateLevel.
 */
package com.cisco.wf.subsystems.mrcp.asr;

import com.cisco.jasmin.impl.log.LogService;
import com.cisco.log.Level;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;

public class JasminLogServiceImpl implements LogService, Mnemonics {
    /**
     * Set once by the constructor to a Log that is never null.
     */
    Log logger = null;

    /**
     * Rejects a null Log at construction, so the write methods need no null check of their own.
     */
    public JasminLogServiceImpl(Log log) {
        if (log == null)
            throw new NullPointerException("Logger cannot be null");
        logger = log;
    }

    public void write(int level, String mnemonic) {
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
        case 9:
            logger.debug(LogLevels.XDEBUG2, mnemonic);
            break;
        case 10:
            logger.debug(LogLevels.XDEBUG3, mnemonic);
            break;
        // Level 8, any level above 10, and any negative level, is logged at XDEBUG only when
        // XDEBUG is enabled.
        default:
            if (logger.isEnabled(LogLevels.XDEBUG)){
                logger.debug(LogLevels.XDEBUG, mnemonic);
        }
        }//end of switch

    }//end of write(int level, String mnemonic)

    public void write(int level, String mnemonic, Object[] params) {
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
	    	logger.debug(LogLevels.XDEBUG, mnemonic,params);
            break;
        case 9:
	    	logger.debug(LogLevels.XDEBUG2, mnemonic,params);
        break;
        case 10:  
	    	logger.debug(LogLevels.XDEBUG3, mnemonic,params);
            break;
        default:
            if (logger.isEnabled(LogLevels.XDEBUG))
	    	
                logger.debug(LogLevels.XDEBUG, mnemonic,params);
        }//end of switch

    }//end of write(int level, String mnemonic, Object[] params)

    /**
     * At levels 0 to 6 the throwable is passed as the only message parameter rather than as an
     * exception argument. Levels outside 0 to 10 go to XDEBUG4 instead of XDEBUG, and only when
     * XDEBUG4 is enabled.
     */
    public void write(int level, String mnemonic, Throwable throwable) {
        switch (level) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
            logger.log(mnemonic, new Object[] {throwable});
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
            if (logger.isEnabled(LogLevels.XDEBUG4))
                logger.debug(LogLevels.XDEBUG4, mnemonic, throwable);
        }//end of switch

    }//end of write(int level, String mnemonic, Throwable throwable)

    /**
     * Translates the level first, so level 3 asks whether ERROR is enabled and level 12 asks about
     * XDEBUG4.
     */
    public boolean isEnabled(int level) {
        return logger.isEnabled(translateLevel(level));
    }//end of isEnabled(int level) 
    
    /**
     * Each of the levels 0 to 10 has its own case; every other level, negatives included, maps to
     * XDEBUG4, the deepest level used here.
     */
    private final Level translateLevel(int level){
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
            return LogLevels.XDEBUG4;
        }
        
    }
}//end of class JasminLogServiceImpl
