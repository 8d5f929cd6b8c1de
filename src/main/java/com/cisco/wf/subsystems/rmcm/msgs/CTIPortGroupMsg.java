package com.cisco.wf.subsystems.rmcm.msgs;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Carries a port group's change set: added ports, deleted ports and resource points, along with
 * the group's lock. The lists and the lock are held by reference and never copied, so a caller
 * that changes a list afterwards also changes what this message reports.
 */
public class CTIPortGroupMsg extends ConfigMsg {

    /** The id of the Group. **/
    private int                      groupId      = -1;

    /** The lock of the group. **/
    private Object                   lockObj      = null;

    /** All the added ports. **/
    private ArrayList                addedPorts   = null;

    /** All the deleted ports. **/
    private ArrayList                deletedPorts = null;

    /** All the resource points. **/
    private ArrayList                rpList       = null;

    /**
     * Constructor.
     * 
     * @param msgID
     *                the id of the message
     * @param groupIdentifier
     *                the groupid of the CRA group.
     * @param groupLock
     *                the lock of this group.
     */
    public CTIPortGroupMsg(int msgID, int groupIdentifier, Object groupLock,
            ArrayList groupAdded,
            ArrayList groupDeleted,
            ArrayList groupRPList, Hashtable keys) {

        // The resource id is the group id as a decimal string. For example, group 7 gives "7".
        super(msgID, "" + groupIdentifier, keys);
        groupId = groupIdentifier;
        lockObj = groupLock;
        addedPorts = groupAdded;
        deletedPorts = groupDeleted;
        rpList = groupRPList;
    }

    /**
     * Gets the groupid of the CRA group
     * 
     * @return the groupid
     */
    public int getGroupID() {

        return groupId;
    }

    /**
     * Returns the lock of this group.
     */
    public Object getLockObj() {

        // Returns the same object that was passed in, so every holder of this message sees the
        // group's own lock instance.
        return this.lockObj;
    }

    /**
     * Returns all the newly added ports.
     * 
     * @return the list of added ports.
     */
    public ArrayList getAddedPorts() {

        // Returns the stored list itself, not a copy. It may be null if the sender passed null.
        return this.addedPorts;
    }

    /**
     * Returns all the deleted ports.
     * 
     * @return the list of deleted ports.
     */
    public ArrayList getDeletedPorts() {

        return this.deletedPorts;
    }

    /**
     * Returns the list of resource points.
     */
    public ArrayList getRPList() {

        // Null for CTIPortGroupUpdatedMsg, which never supplies resource points.
        return this.rpList;
    }

    @Override
    public String getDescription() {

        return null;
    }
}
