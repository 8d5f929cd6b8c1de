/*
 * Adds reporting-specific mnemonic strings to the inherited LogMnemonics constants, so code that
 * refers to Mnemonics sees both sets. Callers get each constant's value, not its name, and several
 * values differ from their names.
 */
package com.cisco.wf.reporting;

import com.cisco.log.LogMnemonics;

/**
 * Interface that extends that LogMnemonics interface and adds a few additional
 * mnemonic strings.
 * 
 */
public interface Mnemonics extends LogMnemonics
{
    public static final String STAT_CONDITION_FAILED = "STAT_CONDITION_FAILED";
    /**
     * Holds WRITER_INIT, not the constant name; likewise WALLBOARDWRITER_DESTROY holds WRITER_STOP
     * and WB_EXCEPTION holds WRITER_EXCEPTION.
     */
    public static final String WALLBOARDWRITER_INIT = "WRITER_INIT";
    public static final String WALLBOARDWRITER_DESTROY = "WRITER_STOP";
    public static final String WB_EXCEPTION = "WRITER_EXCEPTION";
    public static final String DB_OPEN_FAILED = "DB_OPEN_FAILED";
    public static final String AUTO_COMMIT_FAILED = "AUTO_COMMIT_FAILED";
    public static final String CLOSE_DB = "CLOSE_DB";
    public static final String WB_CFG_MONITOR_FAIL = "CFG_MONITOR_FAIL";
    public static final String WB_CFG = "CFG_SETTINGS";
    public static final String WB_ROLLBACK ="DB_ROLLBACK";
    public static final String CSQ_INFO_EMPTY = "CSQ_INFO_EMPTY";
    public static final String WB_CFG_INIT_FAIL = "CFG_INIT_FAILURE";
    /**
     * Holds CONFIG_DATASTORE_MASTER_HOST, unlike CDS_MASTER_EMPTY below, whose value repeats its
     * name.
     */
    public static final String CDS_HOST = "CONFIG_DATASTORE_MASTER_HOST";
    public static final String CDS_MASTER_EMPTY = "CDS_MASTER_EMPTY";
    public static final String STATUS_CHANGE = "STATUS_CHANGE";
    public static final String INTERRUPTED = "INTERRUPTED";
    public static final String RTS_RMI_BIND = "RTS_RMI_BIND";
    /**
     * The only value here with spaces rather than underscores, so any text match on it must
     * include the spaces.
     */
    public static final String NO_MASTER_DB = "NO CDS MASTER DB";
    public static final String DEFAULT_CONFIG = "DEFAULT_CONFIG";
    public static final String NO_WALLBOARD_SYSTEM_INFO = "NO_WALLBOARD_SYSTEM_INFO";
    public static final String ERROR_UPDATING = "ERROR_UPDATING";
    public static final String INVALID_WRITING_INTERVAL = "INVALID_WRITING_INTERVAL";
    public static final String NO_WALLBOARD_SYSTEM_UPDATE = "NO_WALLBOARD_SYSTEM_UPDATE";
    public static final String MASTER_DB_REG_ERROR = "MASTER_DB_REG_ERROR";
    public static final String DB_CONNECTED = "DB_CONNECTED";
}
