package com.cisco.swing;

import java.io.File;
import java.util.Locale;

/**
 * A file chooser filter by file-name extension (given with its dot); folders always pass.
 */
public class FileFilter extends javax.swing.filechooser.FileFilter {
    private final String extension;
    private final String description;

    public FileFilter(String extension, String description) {
        this.extension = extension.toLowerCase(Locale.ENGLISH);
        this.description = description;
    }

    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase(Locale.ENGLISH).endsWith(extension);
    }

    public String getDescription() {
        return description;
    }
}
