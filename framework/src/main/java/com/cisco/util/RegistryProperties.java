package com.cisco.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The values under a key of the Windows registry, read with the system's reg tool. Off Windows
 * (or when the key can't be read) it has no values.
 */
public class RegistryProperties extends Properties {
    private static final long serialVersionUID = 1L;

    public RegistryProperties(String keyPath) {
        try {
            Process p = new ProcessBuilder("reg", "query", keyPath).redirectErrorStream(true).start();
            p.getOutputStream().close();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                for (String line; (line = r.readLine()) != null;) {
                    String[] f = line.trim().split("\\s{2,}|\\t", 3);
                    if (f.length == 3 && f[1].startsWith("REG_")) setProperty(f[0], f[2]);
                }
            }
            p.waitFor();
        } catch (Exception e) {
            // no registry here: no values
        }
    }
}
