package com.cisco.file;

import com.cisco.crs.cluster.config.NodeConfig;
import com.cisco.cluster.Cluster;

/**
 * A file of the install's document store, by document kind and path. A kind names its folder
 * in a static FOLDER field (else its simple class name); the folder is under the node's
 * install path. A kind of the administrator's repositories (user prompts, grammars, documents)
 * names its folder under conf/ in a static REPOSITORY field instead. With one node the stored
 * file is the local file. Paths are relative to the kind's folder; a folder's path, as
 * listFiles gives it, ends with the separator.
 */
public class File {
    private static final String SEP = java.io.File.separator;

    private final java.io.File file;
    private final Class<?> kind;
    private final String path;

    public File(Class<?> kind, String path) {
        file = new java.io.File(base(kind), path);
        this.kind = kind;
        this.path = path;
    }

    private static java.io.File base(Class<?> kind) {
        try {
            return new java.io.File(com.cisco.config.Config.getConfDir(), (String) kind.getField("REPOSITORY").get(null));
        } catch (Exception e) {
            return new java.io.File(installPath(), folder(kind));
        }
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

    /** The path in the store. */
    public String getPath() {
        return path;
    }

    public String getName() {
        return file.getName();
    }

    /** The path of the folder it is in, ending with the separator ("" at the top). */
    public String getParent() {
        String p = path.endsWith(SEP) ? path.substring(0, path.length() - SEP.length()) : path;
        return p.substring(0, p.lastIndexOf(SEP) + 1);
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean isFile() {
        return file.isFile();
    }

    /** What this folder holds, by name; null if it cannot be listed (not a folder, an I/O error). */
    public File[] listFiles() {
        java.io.File[] list = file.listFiles();
        if (list == null) return null;
        java.util.Arrays.sort(list);
        String prefix = path.length() == 0 || path.endsWith(SEP) ? path : path + SEP;
        File[] files = new File[list.length];
        for (int i = 0; i < list.length; i++) {
            files[i] = new File(kind, prefix + list[i].getName() + (list[i].isDirectory() ? SEP : ""));
        }
        return files;
    }

    /** The path in the store. */
    public String toString() {
        return path;
    }
}
