package com.cisco.wf.mrcp;

/**
 * This is a singleton class which stores the MRCP properties used
 * by the MRCP subsystem.
 */
public class SubSystemMRCPProperties
{
    /**
     * Built when the class loads, so getInstance never returns null and needs no lazy setup.
     */
    private static SubSystemMRCPProperties sInstance = new SubSystemMRCPProperties();

    /* The MRCP Version that should be used */
    private int mrcpVersion = 1;

    private SubSystemMRCPProperties()
    {

    }

    public synchronized static SubSystemMRCPProperties getInstance()
    {
        return sInstance;
    }

    /**
     * Accepts any value; nothing here checks it.
     */
    public void setMrcpVersion(int mrcpVersion) {
        this.mrcpVersion = mrcpVersion;
    }

    public int getMrcpVersion() {
        return this.mrcpVersion;
    }
}
