/*
 * Carries a list of TerminalInfo entries for a terminal configuration change and routes it to
 * TerminalListener callbacks. The constructor accepts only TERMINAL_ADDED or TERMINAL_DELETED, and
 * dispatchEvent picks the callback by the event's subclass.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.event.EventListener;
import com.cisco.event.EventListenerMap;
import com.cisco.wf.subsystems.ctiserver.autoConfig.TerminalInfo;

import java.util.ArrayList;
import java.util.Hashtable;

public class TerminalEvent extends ConfigEvent
{

    private ArrayList<TerminalInfo> alTemrinalInfo;

    public static final int TERMINAL_ADDED = 1;
    public static final int TERMINAL_DELETED = 2;

    public TerminalEvent( ArrayList<TerminalInfo> alTerminalInfo, int id, Hashtable hashPrimaryKeys )
    {
        super( alTerminalInfo, id, hashPrimaryKeys );
        // Checked after super because Java requires the super call first; an id of 3 throws
        // "invalid TerminalEvent identifier: 3".
        if ( id != TERMINAL_ADDED && id != TERMINAL_DELETED )
            throw new IllegalArgumentException( "invalid TerminalEvent identifier: " + id );
        this.alTemrinalInfo = alTerminalInfo;
    }

    public ArrayList<TerminalInfo> getTerminalInfoList()
    {
        return this.alTemrinalInfo;
    }

    protected void dispatchEvent( EventListener l, EventListenerMap map )
    {
        if ( l instanceof TerminalListener )
        {
            TerminalListener esl = (TerminalListener) l;
            // Chosen by subclass, not by id, so a plain TerminalEvent built with id 1 goes to
            // super.dispatchEvent; a listener that is not a TerminalListener gets no call at all.
            if (this instanceof TerminalAddedEvent)
                esl.terminalAdded( this );
            else if (this instanceof TerminalDeletedEvent)
                esl.terminalDeleted( this );
            else
                super.dispatchEvent( l, map );
        }
    }
}
