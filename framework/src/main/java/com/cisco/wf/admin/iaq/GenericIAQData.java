package com.cisco.wf.admin.iaq;

import java.io.Serializable;

/**
 * Base of the IAQ configuration items (CSQs, skills, resource groups, teams): an ID and a
 * descriptive name.
 */
public class GenericIAQData implements Serializable {

    private static final long serialVersionUID = 1L;

    protected int ID = -1;
    protected String descName;

    public GenericIAQData() {
    }

    public GenericIAQData(int ID) {
        this.ID = ID;
    }

    public GenericIAQData(int ID, String descName) {
        this.ID = ID;
        this.descName = descName;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getDescName() {
        return descName;
    }

    public void setDescName(String descName) {
        this.descName = descName;
    }
}
