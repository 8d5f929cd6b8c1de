/*
 * Three request-state names held as String constants; the class has no other members.
 */
package com.cisco.wf.mrcp.client.implv2;

/**
 * class provide Message Request State.
 */
public class MrcpV2RequestState {

    public static final String COMPLETE = "COMPLETE";
    public static final String IN_PROGRESS = "IN-PROGRESS";
    public static final String PENDING = "PENDING";
}
