/*
 * A US-locale resource bundle mapping the keys Component, Template and CancelTemplate to the user
 * dialog menu's component name and comma-separated prompt templates containing %0 and %1
 * placeholders.
 */
package com.cisco.wf.mrcp.asr.dialog;

import com.cisco.util.ListResourceBundle;

import java.util.Locale;

public class UserDialogMenuTemplate extends ListResourceBundle {

    public UserDialogMenuTemplate() {
        super(Locale.US);
    }

    protected final Object[][] getContents() {
        return contents;
    }

    /**
     * Component name and prompt templates of the 'user dialog' menu.
     */

    private static final Object[][] contents = {
            {"Component", "UserDialog"},

            {"Template", "for,%1,press_or_say,%0"},
            {"CancelTemplate", "cancel_start,%0"},
    };

}
