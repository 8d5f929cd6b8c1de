/*
 * Builds a terminal event fixed to TERMINAL_ADDED, so TerminalEvent.dispatchEvent routes it to
 * terminalAdded on a TerminalListener.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.ctiserver.autoConfig.TerminalInfo;

import java.util.ArrayList;
import java.util.Hashtable;

public class TerminalAddedEvent extends TerminalEvent
{

    public TerminalAddedEvent( ArrayList<TerminalInfo> alTemrinalInfo, Hashtable hashPrimaryKeys)
    {
        super( alTemrinalInfo, TERMINAL_ADDED, hashPrimaryKeys);
    }

}
