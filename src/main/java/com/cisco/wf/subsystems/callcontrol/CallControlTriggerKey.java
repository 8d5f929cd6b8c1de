package com.cisco.wf.subsystems.callcontrol;

/**
 * These constants identify trigger keys in a TriggerKeyTable on which the
 * subsystem might provide default handlers if the table isn't defined for them.
 * 
 * 
 */
public interface CallControlTriggerKey
{
    /**
     * Trigger keys for dialog groups, if appropriate.
     */
    String PRIMARY_DLG_GRP = "primaryDialogGroup";

    /**
     * Trigger keys for dialog groups, if appropriate.
     */
    String SECONDARY_DLG_GRP = "secondaryDialogGroup";

    /**
     * Trigger keys for Call Control Groups are prefixed with this to avoid name
     * collisions.
     */
    String CALL_CTRL_GRP = "callControlGroup";

}
