/*
 * Builds a terminal event fixed to TERMINAL_DELETED, so TerminalEvent.dispatchEvent routes it to
 * terminalDeleted on a TerminalListener.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.ctiserver.autoConfig.TerminalInfo;

import java.util.ArrayList;
import java.util.Hashtable;

public class TerminalDeletedEvent extends TerminalEvent
{

    public TerminalDeletedEvent( ArrayList<TerminalInfo> alTemrinalInfo, Hashtable hashPrimaryKeys )
    {
        super( alTemrinalInfo, TERMINAL_DELETED, hashPrimaryKeys);
    }

}
