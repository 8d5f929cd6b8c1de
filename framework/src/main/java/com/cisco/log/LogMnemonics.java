package com.cisco.log;

/**
 * Mnemonics every facility knows; the subsystems' Mnemonics interfaces extend it.
 * Their definitions are in {@link LogCatalog#COMMON}.
 */
public interface LogMnemonics {
    String MODULE_RUN_TIME_FAILURE = "ModuleRunTimeFailure";
}
