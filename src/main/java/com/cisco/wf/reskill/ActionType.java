/*
 * Enumerates the auto add and auto remove actions on a CSQ resource association, plus NONE, each
 * carrying a string label that toString returns.
 */
package com.cisco.wf.reskill;

/**
 * Action performed on CSQ resource association.
 * 
 */
public enum ActionType {
	 NONE("NONE"), 
	 AUTO_REMOVE_NEW("AUTO_REMOVE_NEW"), 
	 AUTO_REMOVE_CANCEL("AUTO_REMOVE_CANCEL"), 
	 AUTO_REMOVE_UPDATE("AUTO_REMOVE_UPDATE"), 	 
	 AUTO_ADD_NEW("AUTO_ADD_NEW"), 
	 AUTO_ADD_CANCEL("AUTO_ADD_CANCEL"), 
	 AUTO_ADD_UPDATE("AUTO_ADD_UPDATE"); 

    String type;

    ActionType(String type) {
        this.type = type;
    }
    
    @Override
    public String toString() {
        // Callers compare request action strings with this label, so changing a label changes
        // which branch they take.
        return type;
    }
}
