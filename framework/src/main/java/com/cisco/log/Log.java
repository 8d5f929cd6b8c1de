/*
 * Writes log messages for one facility and sub-facility through a log4j logger. getLog caches one
 * instance per pair. At construction, each instance loads the catalog class named
 * FACILITY_SUBFACILITY from the default package. log(mnemonic, ...) looks up the message
 * definition in that catalog, then in LogCatalog.COMMON. It formats the text and prefixes the
 * facility and level. The debug(...) forms write free text, and Message builds text in pieces
 * before writing it.
 */
package com.cisco.log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * The log of one facility and sub-facility. Messages of the catalog named FACILITY_SUBFACILITY
 * are written with log(mnemonic, params); free text with debug(...). Output goes through log4j
 * (logger "FACILITY.SUBFACILITY"), configured from conf/log4j.properties under wf.root.
 */
public class Log implements LogLevels {
    /** The facility of this process; catalogs are looked up under it. */
    public static final String FACILITY = System.getProperty("wf.log.facility", "MIVR");

    /**
     * Keyed by facility + "_" + subFacility, guarded by getLog's lock.
     */
    private static final Map<String, Log> logs = new HashMap<String, Log>();

    static {
        // Configures log4j only when nothing has set up the root logger yet. Configuration from
        // conf/log4j.properties under wf.root takes precedence; without that file, console output
        // at INFO is used.
        if (!LogManager.getRootLogger().getAllAppenders().hasMoreElements()) {
            File conf = new File(System.getProperty("wf.root", "."), "conf/log4j.properties");
            if (conf.isFile()) {
                PropertyConfigurator.configure(conf.getPath());
            } else {
                BasicConfigurator.configure();
                LogManager.getRootLogger().setLevel(org.apache.log4j.Level.INFO);
            }
        }
    }

    private final String facility;
    private final String subFacility;
    private final Logger logger;
    private final LogCatalog catalog;

    protected Log(String facility, String subFacility) {
        this.facility = facility;
        this.subFacility = subFacility;
        // Example: facility MIVR and sub-facility SS_CMT give logger "MIVR.SS_CMT"; a null
        // sub-facility gives just "MIVR".
        this.logger = Logger.getLogger(subFacility == null ? facility : facility + "." + subFacility);
        // A log with no sub-facility has no catalog, so only the COMMON messages resolve by
        // mnemonic.
        this.catalog = subFacility == null ? null : findCatalog(facility + "_" + subFacility);
    }

    private static LogCatalog findCatalog(String className) {
        try {
            // Needs a public no-arg constructor. A class found that is not a LogCatalog also
            // yields null.
            Object o = Class.forName(className).getDeclaredConstructor().newInstance();
            return o instanceof LogCatalog ? (LogCatalog) o : null;
        } catch (ClassNotFoundException e) {
            // A missing catalog is normal and is not reported; other failures are warned about.
            return null;
        } catch (Exception e) {
            Logger.getLogger(Log.class).warn("Log catalog " + className + " could not be made", e);
            return null;
        }
    }

    /** The facility's own log. */
    public static Log getLog() {
        return getLog(FACILITY, null);
    }

    public static Log getLog(String subFacility) {
        return getLog(FACILITY, subFacility);
    }

    public static synchronized Log getLog(String facility, String subFacility) {
        // Example: getLog() uses the key "MIVR_null". Each call with the same pair returns the
        // same Log.
        String key = facility + "_" + subFacility;
        Log log = logs.get(key);
        if (log == null) {
            log = new Log(facility, subFacility);
            logs.put(key, log);
        }
        return log;
    }

    public String getFacility() { return facility; }

    public String getSubFacility() { return subFacility; }

    public boolean isEnabled(Level level) {
        return logger.isEnabledFor(level.toLog4j());
    }

    // ---- catalog messages

    public void log(String mnemonic) {
        log(mnemonic, null, (Object[]) null);
    }

    public void log(String mnemonic, Level level) {
        log(mnemonic, level, (Object[]) null);
    }

    /** A catalog message with one parameter. */
    public void log(String mnemonic, String param) {
        log(mnemonic, null, new Object[] {param});
    }

    public void log(String mnemonic, Object[] params) {
        log(mnemonic, null, params);
    }

    /** Writes a catalog message at the given level, or at its own level if level is null. */
    public void log(String mnemonic, Level level, Object[] params) {
        LogDefinition def = getDefinition(mnemonic);
        // With no level given, the definition's level is used, or INFO for an unknown mnemonic.
        // This check runs before any formatting, so disabled messages cost only a lookup.
        if (level == null) level = def == null ? INFO : def.getLevel();
        if (!isEnabled(level)) return;
        // An unknown mnemonic is written as itself, followed by its parameters joined with commas.
        // Example: "Foo" with ["a", 2] gives "Foo: a,2".
        String text = def != null ? def.format(params)
            : params == null || params.length == 0 ? mnemonic : mnemonic + ": " + join(params);
        // Example: MIVR, SS_CMT at ERROR give the prefix "%MIVR-SS_CMT-3-", and a log with no
        // sub-facility gives "%MIVR-3-". The first Throwable among params is passed to log4j, so
        // its stack trace is written too.
        logger.log(level.toLog4j(), "%" + facility + (subFacility == null ? "" : "-" + subFacility) + "-" + level.getValue() + "-" + text,
                   firstThrowable(params));
    }

    /** The message of the catalog or common to every facility, or null if there is none. */
    public LogDefinition getDefinition(String mnemonic) {
        // The catalog's own message takes precedence over a COMMON one of the same mnemonic.
        LogDefinition def = catalog == null ? null : catalog.getDefinition(mnemonic);
        if (def == null) {
            for (LogDefinition d : LogCatalog.COMMON) {
                // If several COMMON entries share the name, the last one wins.
                if (d.getName().equals(mnemonic)) def = d;
            }
        }
        return def;
    }

    private static String join(Object[] params) {
        StringBuilder sb = new StringBuilder();
        for (Object p : params) sb.append(sb.length() == 0 ? "" : ",").append(p);
        return sb.toString();
    }

    private static Throwable firstThrowable(Object[] params) {
        if (params != null) {
            for (Object p : params) {
                // Only the first Throwable is attached; any later ones still appear in the text.
                if (p instanceof Throwable) return (Throwable) p;
            }
        }
        return null;
    }

    public void debug(String mnemonic, Object[] params) {
        log(mnemonic, DEBUG, params);
    }

    public void debug(Level level, String mnemonic, Object[] params) {
        log(mnemonic, level, params);
    }

    // ---- free text

    public void debug(Object message) {
        debug(null, DEBUG, String.valueOf(message), null);
    }

    public void debug(String message) {
        debug(null, DEBUG, message, null);
    }

    public void debug(String message, String more) {
        debug(null, DEBUG, message + more, null);
    }

    public void debug(String message, Object more) {
        debug(null, DEBUG, message + more, null);
    }

    public void debug(Level level, String message) {
        debug(null, level, message, null);
    }

    public void debug(Level level, Object message) {
        debug(null, level, String.valueOf(message), null);
    }

    public void debug(String message, Throwable t) {
        debug(null, DEBUG, message, t);
    }

    public void debug(Level level, String message, Throwable t) {
        debug(null, level, message, t);
    }

    public void debug(Object source, String message, Throwable t) {
        debug(source, DEBUG, message, t);
    }

    /** Writes free text at a level; the source, if given, prefixes the text. */
    public void debug(Object source, Level level, String message, Throwable t) {
        if (isEnabled(level)) {
            // The source's toString, if a source is given, prefixes the text as "source: message".
            logger.log(level.toLog4j(), source == null ? message : source + ": " + message, t);
        }
    }

    /** A message built with append(...) and written by flush(). */
    public Message debug() {
        return debug(DEBUG);
    }

    public Message debug(Level level) {
        // A disabled level gives a Message with a null level, so append and flush do nothing.
        return new Message(isEnabled(level) ? level : null);
    }

    public String toString() {
        return logger.getName();
    }

    public class Message {
        private final Level level;
        private final StringBuilder text = new StringBuilder();

        Message(Level level) {
            this.level = level;
        }

        public Message append(Object o) {
            if (level != null) text.append(o);
            return this;
        }

        public void flush() {
            // Writes the text built so far at the level fixed when the Message was made; the text
            // is not cleared, so a second flush writes it again.
            if (level != null) logger.log(level.toLog4j(), text.toString());
        }
    }
}
