package com.cisco.wf.subsystems.ged125;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

/**
 * The GED-125 (IVR) subsystem as the contact cleanup sees it: its one instance, null until one
 * is made (nothing in this tree makes it), and the call legs it keeps per contact id.
 */
public class SubsystemGED125
{
    private static SubsystemGED125 instance;

    private final Multimap<Object, Object> callLegDetailMap = Multimaps.synchronizedSetMultimap(HashMultimap.create());

    public static SubsystemGED125 instance()
    {
        return instance;
    }

    public Multimap<Object, Object> getCallLegDetailMap()
    {
        return callLegDetailMap;
    }
}
