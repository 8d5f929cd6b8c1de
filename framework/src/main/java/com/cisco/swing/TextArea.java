package com.cisco.swing;

import javax.swing.JTextArea;

/** The editor's multi-line text field (lines wrap at words). */
public class TextArea extends JTextArea {
    public TextArea() {
        setLineWrap(true);
        setWrapStyleWord(true);
    }
}
