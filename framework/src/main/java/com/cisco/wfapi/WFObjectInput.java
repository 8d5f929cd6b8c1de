package com.cisco.wfapi;

import java.io.ObjectInput;

/**
 * The stream the editor reads workflows with; an old step read from it leaves its
 * conversion to the editor instead of failing.
 */
public interface WFObjectInput extends ObjectInput {
}
