package com.cisco.wf.mrcp;

/**
 * A component can register a single listener with the MRCPProvider to
 * receive notification of any changes to the state of the MRCPProvider.
 * This interface must be implemented by any class that is a listener of
 * MRCPProvider state changes.
 */
public interface MRCPProviderListener
{
    /**
     * Provides notification to a registered MRCPProviderListener if there is a
     * change in MRCPProvider availability - in service, partially in service
     * or out of service - available resources, capabilities, etc.
     */
    public void providerStatusChanged(String confCtx, int mrcpServProtocol,
        int servicesMask);
}
