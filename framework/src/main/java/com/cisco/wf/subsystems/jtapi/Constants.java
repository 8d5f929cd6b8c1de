package com.cisco.wf.subsystems.jtapi;

/**
 * Constants of the telephony subsystem's log catalog (MIVR_SS_TEL); the catalog names none of its
 * own beyond those of its base class and Mnemonics.
 */
public interface Constants {
}
