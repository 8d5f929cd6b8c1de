/*
 * Declares no fields or behavior; its constructor does nothing.
 */
package com.cisco.wf.mrcp.client.impl;

public class MrcpState {

    public MrcpState() {

    }

}
