/*
 * Declares an empty interface; it holds no constants.
 */
package com.cisco.wf.subsystems.voicebrowser;

public interface Constants {
}
