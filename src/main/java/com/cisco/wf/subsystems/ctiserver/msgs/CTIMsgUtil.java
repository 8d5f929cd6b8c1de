/*
 * Translates an agent state number from one numbering to another through a fixed switch table, and
 * holds no state of its own.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

/**
 * The utils for CTI Msg
 *
 */
public class CTIMsgUtil {
	
	  public static int convertRmCmStateToAcmiState(int agentState)
	  {
	    switch (agentState)
	    {
	    case 0:
	      agentState = 0;
	      break;

	    case 1:
	      agentState = 1;
	      break;

	    case 2:
	      agentState = 2;
	      break;

	    case 3:
	      agentState = 3;
	      break;
	    case 4:
	    case 6:
	    case 7:
	    case 12:
	      agentState = 4;
	      break;
	    case 5:
	      agentState = 5;
	      break;

	    case 11:
	      agentState = 8;
	      break;
	    // Unlisted inputs such as 8, 9, 10 or negative values fall back to 2, the same result that
	    // input 2 gives.
	    default:
	      agentState = 2;
	      break;
	    }

	    return agentState;
	  }

}
