package com.cisco.wf.subsystems.rmcm;

/**
 * Base of the managers that keep the indexes of the IAQ private variables of a script context
 * (each manager keeps its own index fields and looks them up when its script loads).
 */
public abstract class IAQPrivateVariables {
}
