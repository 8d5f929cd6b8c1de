package com.cisco.event;

/**
 * Marks events that must be delivered one at a time, in the order they were posted.
 * The {@link EventQueue} delivers every event that way.
 */
public interface SingleThreadModel {
}
