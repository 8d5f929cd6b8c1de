/*
 * Wraps a shared Log so that each message carries a per-session prefix. Every method puts the
 * prefix in front of the text and passes the result to the wrapped Log. The xdebug1 to xdebug5
 * methods take their levels from the LogLevels constants.
 */
package com.cisco.util;

import com.cisco.log.DebugLevel;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;

public class MRCPClientLog implements LogLevels
{

  Log log = null;
  String prefix = null;

  private MRCPClientLog()
  {
  }

 
  public MRCPClientLog(Log log)
  {
    this.log = log;
    this.prefix = "";
  }

    
  /**
   * The id is joined to each message as-is, with no separator: id "abc" and message "x" log as
   * "abcx", and a null id prints as "null".
   */
  public void setLogUniqueId(String id)
  {
    this.prefix = id;
  }

  public String getLogUniqueId()
  {
    return this.prefix;
  }


  public final void debug(String message)
  {
    log.debug(prefix + message);
  }

  public final void debug(DebugLevel level, String message)
  {
    log.debug(level, prefix + message);
  }

  /**
   * The detail is added straight after the message, with no separator.
   */
  public void debug(String message, String detail)
  {
    log.debug(prefix + message + detail);
  }

  public final void debug(String message, Throwable throwable)
  {
    log.debug(prefix + message, throwable);
  }

  public final void debug(DebugLevel level, String message, Throwable throwable)
  {
    log.debug(null, level, prefix + message, throwable);
  }

  public final void xdebug1(String message)
  {
    log.debug(XDEBUG, prefix + message);
  }

  public final void xdebug2(String message)
  {
    log.debug(XDEBUG2, prefix + message);
  }

  public final void xdebug3(String message)
  {
    log.debug(XDEBUG3, prefix + message);
  }

  public final void xdebug4(String message)
  {
    log.debug(XDEBUG4, prefix + message);
  }

  public final void xdebug5(String message)
  {
    log.debug(XDEBUG5, prefix + message);
  }

  /**
   * Errors go through the plain debug call, with the MRCP_ERROR: tag placed between the prefix and
   * the message.
   */
  public final void error(String message)
  {
    log.debug(prefix + "MRCP_ERROR:" + message);
  }

  public boolean isEnabled(DebugLevel level)
  {
    return log.isEnabled(level);
  }

}
