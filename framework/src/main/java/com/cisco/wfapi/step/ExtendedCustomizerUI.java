package com.cisco.wfapi.step;

/**
 * What the editor needs of a step customizer besides java.beans.Customizer: whether its
 * dialog may close (the entries were parsed and stored in the step) and its help topic.
 */
public interface ExtendedCustomizerUI {

    boolean canClose();

    String getHelpTag();
}
