package com.cisco.util;

import java.io.File;
import java.io.IOException;

import com.cisco.config.Config;

/**
 * Properties read from a file of the install's conf folder (a relative name) or any path,
 * watched like {@link ObservableProperties}.
 */
public class FileProperties extends ObservableProperties {
    private static final long serialVersionUID = 1L;

    public FileProperties(String name) throws IOException, MonitoringNotSupportedException {
        super(new File(name).isAbsolute() ? new File(name) : new File(Config.getConfDir(), name));
    }
}
