package com.cisco.dialog;

/**
 * Confirmation by an explicit yes or no.
 */
public interface ExplicitConfirmDialog extends ConfirmDialog, SimpleRecognitionDialog {
}
