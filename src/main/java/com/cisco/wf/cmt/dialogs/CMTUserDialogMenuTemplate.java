/*
 * Supplies US-locale template strings for the user dialog, the per-name menu entry and the cancel
 * hint, with %0 and %1 filled by TemplatePrompt arguments.
 */
package com.cisco.wf.cmt.dialogs;

import com.cisco.util.ListResourceBundle;

import java.util.Locale;

/**
 *  User Dialog prompt/flow templates
 */
public class CMTUserDialogMenuTemplate extends ListResourceBundle {

  /** Creates a new CMTUserDialogMenuTemplate object. */
  public CMTUserDialogMenuTemplate() {
    super(Locale.US);
  }

  protected final Object[][] getContents() {
    return contents;
  }

  private static final Object[][] contents = {
    { "Component", "UserDialog" },
    { "Template", "for,%1,press,%0" },
    { "CancelTemplate", "Cancel_Start,%0" },
  };
}
