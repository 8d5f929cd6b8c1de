package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.admin.icd.entity.RmonUserBean;

/**
 * Message to update an Rmon user. 
 * The data is sent via a populated RmonUserBean 
 * 
 * @see com.cisco.wf.admin.icd.entity.RmonUserBean
 */
public class RmonUpdateMsg extends RmonUserMsg {
    RmonUserBean userObj = null;

    /**
     * The bean carries the new user data; superId names the user and is kept by the base class.
     */
    public RmonUpdateMsg(RmonUserBean obj, String superId ) {
        super( 48, superId );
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
        return super.getDescription() + "RmonUpdateMsg SuperId:" + superId;
    }
}
