package com.cisco.call;

/**
 * A listener a channel is added to a call with (CallContact.addChannel), to be given the call's
 * controller.
 */
public interface CallListener {
}
