package com.cisco.wfapi.step;

/**
 * Marks a step kept only so that old scripts load; the editor converts it into its
 * replacement.
 */
public interface WFObsoleteStep extends WFConvertableStep {
}
