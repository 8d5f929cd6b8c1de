/*
 * Declares no mnemonics of its own; it only extends LogMnemonics.
 */
package com.cisco.wf.steps.eMail;

import com.cisco.log.LogMnemonics;

public interface Mnemonics extends LogMnemonics {
}
