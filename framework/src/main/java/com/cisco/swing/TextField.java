package com.cisco.swing;

import javax.swing.JTextField;

/** The editor's one-line text field. */
public class TextField extends JTextField {
}
