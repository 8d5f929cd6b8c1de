/*
 * Works out the installation type once, in the constructor, and caches it for getInstallType. On
 * Windows it reads the InstallType value under a registry key. On other systems it reads the same
 * key from VersionInfo.properties. A missing value or a caught failure falls back to the default
 * administrator type.
 */
package com.cisco.wf.admin;

import com.cisco.util.FileProperties;
import com.cisco.util.MonitoringNotSupportedException;
import com.cisco.util.RegistryProperties;
import com.cisco.util.system.SystemUtil;

import java.io.IOException;

public class InstallType
{
    private static final String KEYPATH =  "HKEY_LOCAL_MACHINE\\Software\\Cisco Systems\\CRA\\CurrentVersion";
    private static final String REGKEY = "InstallType";
	private static final String DEFAULTTYPE = "Cisco CRA Administrator";
 
    private String propInstallType = null;
    /**
     * Returns the value fixed at construction; it is never read again.
     */
    public String getInstallType()
    {
        return propInstallType;
    }

    private static String setInstallType()
    {
        String installType = null;
        // Only an exact "Win" result selects the registry. Any other value goes to the properties
        // file.
        if(SystemUtil.getOS().equals("Win"))
        {
            RegistryProperties reg = new RegistryProperties(KEYPATH);
            installType = reg.getProperty(REGKEY);
        }
        else
        {
            try
            {
                FileProperties reg = new FileProperties("VersionInfo.properties");
                installType = (String)reg.get(REGKEY);
            } catch (IOException ioe) {
                // Could not get Installation type
            } catch (MonitoringNotSupportedException mnse) {
                // OS doesn't support get information for this attribute/object/counter
            }
        }

		// This covers both a missing value and the two caught exceptions, so a returned type is
		// never null.
		if(installType == null)
			installType = DEFAULTTYPE;

		return installType;
    }

    public InstallType()
    {
        this.propInstallType = setInstallType();
    }

}
