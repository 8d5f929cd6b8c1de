package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.admin.icd.entity.RmonUserBean;

/**
 * Message to add an Rmon user. 
 * The data is sent via a populated RmonUserBean 
 * 
 * @see com.cisco.wf.admin.icd.entity.RmonUserBean
 */
public class RmonAddMsg extends RmonUserMsg {
    RmonUserBean userObj = null;

    /**
     * The bean carries the user data; superId names the user and is kept by the base class.
     */
    public RmonAddMsg(RmonUserBean obj, String superId ) {
        super( 50, superId );
        this.userObj = obj;
    }

    /**
     * @return Returns the userObj.
     */
    public RmonUserBean getUserObj() {
        return this.userObj;
    }

    public String getDescription() {
        // The parent text already holds the superId, so the id appears twice in this description.
        return super.getDescription() + "RmonAddMsg SuperId:" + superId;
    }
}
