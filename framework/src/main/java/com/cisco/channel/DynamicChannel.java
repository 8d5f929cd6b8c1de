package com.cisco.channel;

/**
 * A channel made for one contact on demand rather than taken from a group.
 */
public interface DynamicChannel {
}
