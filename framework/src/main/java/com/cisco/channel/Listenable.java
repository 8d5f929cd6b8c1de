package com.cisco.channel;

/**
 * A channel whose events others may listen to.
 */
public interface Listenable {
}
