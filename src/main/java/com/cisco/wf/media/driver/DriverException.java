package com.cisco.wf.media.driver;

/**
 * Exception class for all driver exeptions
 */
public class DriverException extends Exception {
    /**
     * Package-private: only classes in this package can raise this exception.
     */
    DriverException (String msg){
        super(msg);
    }
    
    DriverException (char[] msg){
        super(new String(msg));
    }

}
