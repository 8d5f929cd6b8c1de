package com.cisco.wf.subsystems.events;

import com.cisco.event.EventListener;
import com.cisco.event.EventListenerMap;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.Resource;

import java.util.Hashtable;
import java.util.Vector;

//
// The RsrcEvent class represents resource events.
//
public class RsrcEvent extends ConfigEvent {
    //
    // RsrcEvent identifiers.
    //
    public static final int RSRC_FIRST = 1;
    //
    //     An Event which signifies that a Resource was added to
    //     the subsystem.
    //
    public static final int RSRC_ADDED = 1;
    //
    //     An Event which signifies that a Resource was modified in
    //     the subsystem.
    //
    public static final int RSRC_MODIFIED = 2;
    //
    //     An Event which signifies that a Resource was deleted from
    //     the subsystem.
    //
    public static final int RSRC_DELETED = 3;
    //
    //     An Event which signifies that a Resource state was changed in
    //     the subsystem.
    //
    public static final int RSRC_STATE_CHANGED = 4;
	//
	//	   An Event that signifies that the subsystem has finished
	//	   modifing more than one Resource object.
	//
	public static final int RSRCS_MODIFIED = 5;
	//
	//	   An Event that signifies that Resource object(s) have been
	//	   reserved by the subsystem.  The event should be fired when
	//	   the reservation is incompatible with a previous reservation.
	//
	public static final int RSRCS_RESERVED = 6;
	/**
	 * The constructor accepts ids 1 to 6. A newly added id must lie at or below this value or it
	 * is rejected.
	 */
	public static final int RSRC_LAST = RSRCS_RESERVED;

    //
    // Resource ID
    //
    protected String rsrcID = null;

    //
    // Resource Name
    //
    protected String rsrcName = null;

    /**
     * This holds the ESD ids taken from a Resource source. It stays null for any other source.
     */
    protected Vector esdList = null;

	//
	// Numeric ID
	//
	protected int numericID = -1;

    //
    // Constructs a RsrcEvent with the specified
    // source and identifier.
    //
    // @param source the <code>Resource</code> or <code>Agent</code> array generating the Event.
    // @param id an integer indicating the RsrcEvent identifier.
    // @param keys a <code>Hashtable</code> of Key Objects used by listeners
    // @exception IllegalArgumentException thrown if the id
    //            is not recognized.
    //
    public RsrcEvent(Object source, int id, Hashtable keys) {
        // The source may be a single Resource or an Agent array, and ConfigEvent receives it
        // unchanged.
        super(source, id, keys);

        // The id is checked only after the superclass constructor, since that call must come
        // first.
        if (id < RSRC_FIRST || id > RSRC_LAST)
            throw new IllegalArgumentException("invalid RsrcEvent identifier: " + id);

        // Only a single Resource fills these fields. For an Agent array they keep their defaults:
        // null strings, a null list and numericID -1. Those events carry their agents through
        // setAgents instead.
        if (source instanceof Resource) {
            rsrcID = ((Resource)source).getID();
            rsrcName = ((Resource)source).getName();
            esdList = ((Resource)source).getESDIDs();
			numericID = ((Resource)source).getNumericID();
        }
    }

    //
    // Returns the ResourceID (a String) of the event.
    //
    public String getRsrcID() {
        return rsrcID;
    }

    //
    // Returns the Resource Name (a String) of the event.
    //
    public String getRsrcName() {
        return rsrcName;
    }

    //
    // Returns esdList of the Resource (a Vector of Strings) of the event
    //
    public Vector getEsdList() {
        return esdList;
    }

    //
    // Returns numericID of the Resource (an int) of the event
    //
    public int getNumericID() {
        return numericID;
    }

    //
    // Dispatch the RsrcEvent to the specified RsrcListener
    //
    // @param listener a <code>RsrcListener</code>
    //
    protected void dispatchEvent(EventListener listener, EventListenerMap elm) {
        if (listener instanceof RsrcListener) {
            RsrcListener l = (RsrcListener) listener;
            // The callback is picked by subclass, whatever id was passed. A plain RsrcEvent of no
            // listed subclass goes to ConfigEvent's dispatch.
            if (this instanceof RsrcAddedEvent)
                l.rsrcAdded(this);
            else if (this instanceof RsrcModifiedEvent)
              l.rsrcModified(this);
            else if (this instanceof RsrcDeletedEvent)
                l.rsrcDeleted(this);
            else if (this instanceof RsrcStateChangedEvent)
                l.rsrcStateChanged(this);
            else if (this instanceof RsrcsModifiedEvent)
                l.rsrcsModified(this);
            else if (this instanceof RsrcsAddedEvent)
                l.rsrcsAdded(this);
            else if (this instanceof RsrcsDeletedEvent)
                l.rsrcsDeleted(this);
            else if (this instanceof RsrcsReserveEvent)
                l.rsrcsReserved(this);
			else
				super.dispatchEvent(listener, elm);
			return;
        }

        // Listeners that are not RsrcListeners are handed to ConfigEvent's dispatch.
        super.dispatchEvent(listener, elm);
    }

	//
	//	Sets the agents referenced in the Event.
	//
	//  @param	agents	The Agents referenced in the Event.
	//
	public void setAgents(Agent[] agents) {
		// The array reference itself is stored, so later changes to the caller's array show
		// through getAgents.
		this.agents = agents;
	}

	//
	//	Returns the agents referenced in the Event.
	//
	//	@return the agents referenced in the Event.
	//
	public Agent[] getAgents() {
		return agents;
	}

	/**
	 * This stays null unless setAgents is called. The constructors shown call it only for the
	 * multi-resource subclasses.
	 */
	private Agent[] agents = null;
}
