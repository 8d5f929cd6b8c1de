package com.cisco.wf.admin.iaq;

/**
 * A skill: its ID and name.
 */
public class SkillData extends GenericIAQData {

    private static final long serialVersionUID = 1L;

    public SkillData(int ID, String name) {
        super(ID, name);
    }
}
