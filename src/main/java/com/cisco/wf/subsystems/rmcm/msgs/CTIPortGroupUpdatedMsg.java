package com.cisco.wf.subsystems.rmcm.msgs;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This message class is used to reflect that a Port Group has been updated.
 */
public class CTIPortGroupUpdatedMsg extends CTIPortGroupMsg {

    /**
     * Constructor.
     * 
     * @param portGroupID
     *                the port group id passed.
     */
    public CTIPortGroupUpdatedMsg(int portGroupID, Object lock,
            ArrayList added, ArrayList deleted,
            Hashtable keys) {
        // Message id 64 is fixed for this type. Resource points are always null here, so
        // getRPList() on an updated message returns null.
        super(64, portGroupID, lock, added,
                deleted, null, keys);
    }

    /**
     * Returns the description from the message.
     * 
     * @return a description of the message.
     */
    @Override
    public String getDescription() {

        return "CTIPortGroupUpdatedMsg (Group id: " + getGroupID() + ")";
    }
}
