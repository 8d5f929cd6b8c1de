/*
 * Declares the string constants used as log mnemonics for the CTI server, on top of those
 * inherited from LogMnemonics. Each constant's value is the same text as its name. Classes
 * implement this interface to use the constants without qualification, as MsgHandler does with
 * SOCKET_WRITE_EXCEPTION.
 */
package com.cisco.wf.subsystems.ctiserver;

import com.cisco.log.LogMnemonics;

/**
 *  This class defines all the mnemonics of 
 *  the service. 
 *  
 *
 */
public interface Mnemonics extends LogMnemonics
{

    public static final String SOCKET_IO_EXCEPTION = "SOCKET_IO_EXCEPTION";
    public static final String SOCKET_ACCEPT_EXCEPTION = "SOCKET_ACCEPT_EXCEPTION";
    public static final String SOCKET_READ_EXCEPTION = "SOCKET_READ_EXCEPTION";
    public static final String SOCKET_INTERRUPTED_EXCEPTION= "SOCKET_INTERRUPTED_EXCEPTION";
    public static final String MSGQ_READ_INTERRUPTION = "MSGQ_READ_INTERRUPTION";
    public static final String ERROR_READING_MSGQ = "ERROR_READING_MSGQ";
    public static final String MSG_PROCESSING_EXCEPTION = "MSG_PROCESSING_EXCEPTION" ;
    /**
     * MsgHandler logs every failed client send under this mnemonic, whether the cause was an
     * IOException, an invalid message or any other exception.
     */
    public static final String SOCKET_WRITE_EXCEPTION = "SOCKET_WRITE_EXCEPTION";
    public static final String CTI_SERVER_INITIALIZED = "CTI_SERVER_INITIALIZED";
    public static final String CTI_SERVER_STOPPING_INTERRUPTED = "CTI_SERVER_STOPPING_INTERRUPTED";
    public static final String CTI_SERVER_STOPPED = "CTI_SERVER_STOPPED";
    public static final String CLIENT_PING_INFO = "CLIENT_PING_INFO";
    public static final String MSG_INVALID = "MSG_INVALID";
    public static final String CTI_SERVER_INIT_FAILED = "CTI_SERVER_INIT_FAILED";
	public static final String WATCHDOG_INFO = "WATCHDOG_INFO";
	public static final String SANITYCHECK_INFO = "SANITYCHECK_INFO";
	public static final String CLIENT_SOCKET_CLOSED = "CLIENT_SOCKET_CLOSED";
	public static final String AUTO_CONFIG_ERROR = "AUTO_CONFIG_ERROR";
	public static final String ECC_VARIABLE_TRUNCATION = "ECC_VARIABLE_TRUNCATION";
}
