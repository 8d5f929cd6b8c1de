package com.cisco.event;

/**
 * A listener registered on an {@link EventQueue} for one or more event classes.
 */
public interface EventListener extends java.util.EventListener {
}
