package com.cisco.file;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The document store folder of one document kind, as a file chooser shows it.
 */
public class FileSystemView extends javax.swing.filechooser.FileSystemView {
    private final java.io.File root;

    public FileSystemView(Class<?> kind) {
        root = new File(kind, "").getFolder();
        root.mkdirs();
    }

    public java.io.File[] getRoots() {
        return new java.io.File[] {root};
    }

    public java.io.File getHomeDirectory() {
        return root;
    }

    public java.io.File getDefaultDirectory() {
        return root;
    }

    public java.io.File createNewFolder(java.io.File containingDir) throws IOException {
        java.io.File f = new java.io.File(containingDir, "NewFolder");
        for (int i = 2; f.exists(); i++) f = new java.io.File(containingDir, "NewFolder" + i);
        if (!f.mkdir()) throw new IOException("cannot make " + f);
        return f;
    }

    /** The content of a file the chooser returned. */
    public static InputStream getInputStreamFor(java.io.File f) throws IOException {
        return new FileInputStream(f);
    }
}
