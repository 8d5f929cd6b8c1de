/*
 * Serializable wrapper around an int agent desktop state that turns the state into a readable
 * name. The defined states run from 1 to 7, and STATE_FIRST and STATE_LAST mark those bounds.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import java.io.Serializable;

/*
**  Agent Desktop State.
*/

public class ADState  implements Serializable
{
    public static final int STATE_FIRST = 1;
    public static final int STATE_AD_LOGOFF = 1;
    public static final int STATE_AD_LOGON = 2;
    public static final int STATE_AD_UNAVAILABLE = 3;
    public static final int STATE_AD_AVAILABLE = 4;
    public static final int STATE_AD_IN_SESSION = 5;
    public static final int STATE_AD_IN_SESSION_PENDING_UNAVAILABLE = 6;
    public static final int STATE_AD_IN_SESSION_PENDING_LOGOFF = 7;
    /**
     * STATE_FIRST and STATE_LAST alias LOGOFF and IN_SESSION_PENDING_LOGOFF, so any new state must
     * also move STATE_LAST.
     */
    public static final int STATE_LAST = 7;
    
    /**
     * The constructor stores any int without range checking.
     */
    private int state;

/*
**  Class constructor.
**
**  Arguments:  theState - initial state.
*/
    public ADState(int theState)
    {
        state = theState;
     }
/*
**  ADState interface methods.
*/
/*
**  Returns the state.
*/
    public int getState()
    {
        return state;
    }
/*
**  Returns the string for the state.
*/
    public String toString()
    {
       // A value outside 1 to 7, such as 0 or 8, keeps this default and prints as "INVALID".
       String stateString = "INVALID";
       
       switch( state )
       {
       case STATE_AD_LOGOFF : 
          stateString = "LOGOFF";
          break;
       case STATE_AD_LOGON :
          stateString = "LOGON";
          break;
       case STATE_AD_UNAVAILABLE : 
          stateString = "UNAVAILABLE";
          break;
       case STATE_AD_AVAILABLE : 
          stateString = "AVAILABLE";
          break;
       case STATE_AD_IN_SESSION :
          // Unlike the other names, this one uses a hyphen rather than an underscore, so any text
          // matching on state names must allow for both.
          stateString = "IN-SESSION";
          break;
       case STATE_AD_IN_SESSION_PENDING_UNAVAILABLE :
          stateString = "IN_SESSION_PENDING_UNAVAILABLE";
          break;
       case STATE_AD_IN_SESSION_PENDING_LOGOFF : 
          stateString = "IN_SESSION_PENDING_LOGOFF";
          break;
       }
       
       return stateString;
    }
}
