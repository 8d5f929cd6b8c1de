/*
 * Declares the voice browser's log mnemonics interface, adding nothing to LogMnemonics.
 */
package com.cisco.wf.subsystems.voicebrowser;

import com.cisco.log.LogMnemonics;

public interface Mnemonics extends LogMnemonics {
}
