/*
 * Receives terminal add and delete notifications routed by TerminalEvent.dispatchEvent.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.event.EventListener;

public interface TerminalListener extends EventListener
{

    public void terminalAdded( TerminalEvent ev );

    public void terminalDeleted( TerminalEvent ev );

}
