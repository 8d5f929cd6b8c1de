package com.cisco.util.system;

/**
 * Facts about the machine the program runs on.
 */
public final class SystemUtil {
    private SystemUtil() {
    }

    /** "Win" on Windows, else the OS name. */
    public static String getOS() {
        String os = System.getProperty("os.name", "");
        return os.startsWith("Windows") ? "Win" : os;
    }
}
