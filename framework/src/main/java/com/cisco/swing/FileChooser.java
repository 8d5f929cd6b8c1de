package com.cisco.swing;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

/**
 * A file chooser opened on a folder of a file system view.
 */
public class FileChooser extends JFileChooser {
    private static final long serialVersionUID = 1L;

    public FileChooser(String currentDirectory, FileSystemView view) {
        super(currentDirectory, view);
    }
}
