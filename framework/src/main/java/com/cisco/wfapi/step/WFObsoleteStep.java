package com.cisco.wfapi.step;

/**
 * Marks a step kept only so that old scripts load; the editor converts it into its
 * replacement (see {@link WFConvertableStep}).
 */
public interface WFObsoleteStep {
}
