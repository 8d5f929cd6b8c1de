package com.cisco.file;

import com.cisco.crs.cluster.config.NodeConfig;
import com.cisco.cluster.Cluster;

/**
 * A file of the install's document store, by document kind and path. A kind names its folder
 * in a static FOLDER field (else its simple class name); the folder is under the node's
 * install path. With one node the stored file is the local file.
 */
public class File {
    private final java.io.File file;

    public File(Class<?> kind, String path) {
        file = new java.io.File(new java.io.File(installPath(), folder(kind)), path);
    }

    private static String installPath() {
        try {
            return NodeConfig.getNodeConfig(Cluster.getCluster().getLocalNode().getId()).getInstallPath();
        } catch (Exception e) {
            return com.cisco.config.Config.getRoot().getAbsolutePath();
        }
    }

    private static String folder(Class<?> kind) {
        try {
            return (String) kind.getField("FOLDER").get(null);
        } catch (Exception e) {
            return kind.getSimpleName();
        }
    }

    /**
     * The file chooser filters of a document kind: one a file-name extension the kind names in
     * a static EXTENSIONS field (String[]); null when it names none.
     */
    public static javax.swing.filechooser.FileFilter[] getFiltersFor(Class<?> kind) {
        String[] extensions;
        try {
            extensions = (String[]) kind.getField("EXTENSIONS").get(null);
        } catch (Exception e) {
            return null;
        }
        javax.swing.filechooser.FileFilter[] filters = new javax.swing.filechooser.FileFilter[extensions.length];
        for (int i = 0; i < filters.length; i++) {
            filters[i] = new com.cisco.swing.FileFilter(extensions[i], kind.getSimpleName() + " (*" + extensions[i] + ")");
        }
        return filters;
    }

    /** The copy on this node's disk, or null if there is none. */
    public java.io.File getLocalFile() {
        return file.exists() ? file : null;
    }

    /** The folder of this file. */
    java.io.File getFolder() {
        return file.isDirectory() || file.getName().length() == 0 ? file : file.getParentFile();
    }

    /** The stored file's length. */
    public long length() {
        return file.length();
    }

    public String toString() {
        return file.getPath();
    }
}
