/*
 * Samples license usage on a fixed interval and hands it to the LicenseStatsAggregator cache.
 * After each sleep, run() reads the local node's setup state and skips the sample unless it is
 * "DONE". Otherwise it derives inbound ports from the IVR_PORTS license, outbound ports by summing
 * per-campaign permits, and seats from RsrcMgr, then putToCache builds a
 * PerpetualLicenseUtilizationStats from them. stopWorking() sets the stopped flag and interrupts
 * the thread, which ends the loop whether it is sleeping or sampling.
 */
package com.cisco.wf.historicalReporting;

import com.cisco.cluster.Cluster;
import com.cisco.cluster.License;
import com.cisco.config.Config;
import com.cisco.crs.cluster.config.AppAdminSetupConfig;
import com.cisco.crs.outbound.CampaignConfig;
import com.cisco.log.Log;
import com.cisco.smartlicense.bean.PerpetualLicenseUtilizationStats;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;

/**
 * Periodically samples port and seat license utilization and puts it into the license stats cache.
 *
 */
public class HRLicenseUtilizationStatsDumpThread extends com.cisco.executor.Thread
{
    private static final String IVR_LICENSE_KEY = "IVR_PORTS";
    /**
     * Prefix joined with a campaign ID to form that campaign's permit key, so campaign 5 uses
     * "CAMP_ID_KEY#5".
     */
    private static final String CAMPAIGN_ID_KEY = "CAMP_ID_KEY#";

    private long statsDumpInterval = 60 * 1000; // By default 1 minute, overridden in the constructor.
    private Log hrdmLog = null;
    /**
     * Marked volatile so that the loop sees the flag set by stopWorking() from another thread.
     */
    private volatile boolean stopped = false;

    public HRLicenseUtilizationStatsDumpThread()
    {
        super("HRLicenseUtilizationStatsDumpThread", "HRLicenseUtilizationStatsDumpThread",
            HistoricalReportingDataManager.instance().getTracingLog());

        hrdmLog = HistoricalReportingDataManager.instance().getTracingLog();
        // Replaces the one-minute default with the configured interval in milliseconds.
        statsDumpInterval = SubsystemRmCm.instance().getLicenseUtilizationStatsDumpInterval();
        hrdmLog.debug("Starting HRLicenseUtilizationStatsDumpThread with interval: " + statsDumpInterval);
    }

    public void stopWorking()
    {
        stopped = true;
        // The interrupt wakes a sleeping run() at once; if run() is in the middle of a sample, the
        // stopped or interrupted check at the top of the next iteration ends it.
        interrupt();
        hrdmLog.debug("Stop HRLicenseUtilizationStatsDumpThread");
    }

    @Override
    public void run()
    {
        while (!isInterrupted())
        {
            if(stopped){
                return;
            }

            try
            {
                // Sleeping comes before sampling, so the first sample is taken one interval after
                // start.
                sleep(statsDumpInterval);
            }
            catch(InterruptedException e)
            {
                hrdmLog.debug("HRLicenseUtilizationStatsDumpThread interrupted:" + e);
                return;
            }

            try
            {
                int localNodeId = Cluster.getCluster().getLocalNode().getId();
                AppAdminSetupConfig appConfig = AppAdminSetupConfig.getAppAdminSetupConfig(localNodeId);

                // Samples are skipped until the local node's application setup is finished;
                // continue goes straight back to sleep.
                if(!"DONE".equals(appConfig.getSetupState())){
                    continue;
                }

                License licObj = Cluster.getCluster().getLicense();
                int totalInboundPorts = licObj.get(HRLicenseUtilizationStatsDumpThread.IVR_LICENSE_KEY);
                int inboundPortsAvailable = licObj.getAvailablePermits(HRLicenseUtilizationStatsDumpThread.IVR_LICENSE_KEY);
                int outboundPortsUsed = getOutboundPortsUsed();
                // Used ports are total minus available, clamped at 0: 100 licensed with 40
                // available gives 60, and 20 licensed with 30 available gives 0.
                int inboundPortsUsed = (totalInboundPorts > inboundPortsAvailable) ? (totalInboundPorts - inboundPortsAvailable) : 0;
                short outboundSeatsUsed = getOutboundSeatsInUse();

                int inboundSeatsUsed = getInboundSeats();
                hrdmLog.debug("Total Inbound Ports = " + totalInboundPorts + " Inbound Ports Available = "+ inboundPortsAvailable +" Outbound ports used = " + outboundPortsUsed  +" Inbound Ports Used = "+inboundPortsUsed + " Inbound seats used = "+inboundSeatsUsed + " Outbound seats used = " + outboundSeatsUsed);
                // The short casts keep only the low 16 bits, so counts above 32767 would wrap.
                putToCache((short)inboundPortsUsed, (short)inboundSeatsUsed, (short)outboundPortsUsed, outboundSeatsUsed);
            }
            catch(Exception e)
            {
                // A failure in one sample is logged, and the loop carries on with the next
                // interval.
                hrdmLog.debug("HRLicenseUtilizationStatsDumpThread exception:" + e);
            }
        }
    }

    private short getOutboundSeatsInUse()
    {
        // The count comes straight from RsrcMgr.getNumberOfProgPredOBAgentsUsed() and is narrowed
        // to short.
        int ObSeatsUsed = RsrcMgr.instance().getNumberOfProgPredOBAgentsUsed();
        hrdmLog.debug("getOutboundSeatsInUse() - " + ObSeatsUsed + " seats used.");
        return (short)ObSeatsUsed;
    }

    private void putToCache(short inboundPortsUsed, short inboundSeatsUsed, short outboundPortsUsed, short outboundSeatsUsed)
    {
        hrdmLog.debug(String.format("Inserting to cache. Inbound seats: %d. Inbound ports: %d. Outbound ports: %d. Outbound seats: %d", inboundSeatsUsed, inboundPortsUsed, outboundPortsUsed, outboundSeatsUsed));
        com.cisco.smartlicense.bean.PerpetualLicenseUtilizationStats stats = PerpetualLicenseUtilizationStats.builder()
                .inboundPorts(inboundPortsUsed)
                .inboundSeats(inboundSeatsUsed)
                .outboundPorts(outboundPortsUsed)
                .outboundSeats(outboundSeatsUsed)
                .build();
        // Hands the snapshot to the shared LicenseStatsAggregator instance, which is the only
        // place this class publishes its results.
        LicenseStatsAggregator.INSTANCE.putToCache(stats);
    }

    private int getInboundSeats()
    {
        // Inbound seats are the number of logged-in resources reported by RsrcMgr.
        int inboundSeatsUsed = RsrcMgr.instance().getNumLoggedInResources();
        hrdmLog.debug("getInboundSeats() - " + inboundSeatsUsed + " seats used by all CTI client agents...");
        return inboundSeatsUsed;
    }
    
    /*
     * Produces SpotBugs warnings for catching Exception. Do not have control over what method we are calling
     * so suppressing here.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "REC_CATCH_EXCEPTION", justification = "Method should not throw exception..default 0 will be returned in case of exceptions")
    int getOutboundPortsUsed()
    {
        int totalOutboundPortsUsed = 0;
        CampaignConfig campaignConfig = null;
        try {
            // Only campaigns of dialer type 0 are counted.
            Config[] ivrCampaigns = CampaignConfig.getCampaign((byte) 0 /* Dialer Type: IVR */);
            License licObj = Cluster.getCluster().getLicense();
            for (Config cfg: ivrCampaigns) {
            
                campaignConfig = (CampaignConfig) cfg;
                int campaignId = campaignConfig.getCampaignID();
                String campaignName = campaignConfig.getCampaignName();
                boolean enabled = campaignConfig.isEnabled();
                boolean active = CampaignConfig.isCampaignActive(campaignId);
                hrdmLog.debug("Campaign Name: " + campaignName + " Campaign ID: " + campaignId + " enabled:" + enabled + " active:" + active);
                // Only campaigns that are both enabled and currently active contribute ports.
                if (enabled && active) {
                
                    int dedicatedCampaignPorts = campaignConfig.getDedicatedPorts();
                    int availableCampaignPorts = licObj.getAvailablePermits(HRLicenseUtilizationStatsDumpThread.CAMPAIGN_ID_KEY + campaignId);
                    // Uses the same clamped subtraction as for inbound ports: 10 dedicated ports
                    // with 4 available adds 6 to the total.
                    int usedCampaignPorts = (dedicatedCampaignPorts > availableCampaignPorts) ? (dedicatedCampaignPorts - availableCampaignPorts) : 0;
                    totalOutboundPortsUsed += usedCampaignPorts;
                    hrdmLog.debug("Campaign Name: " + campaignConfig.getCampaignName() + " Campaign ID: " + campaignId + " dedicated: " + dedicatedCampaignPorts + " available: " + availableCampaignPorts + " used: " + usedCampaignPorts);
                }
            }
        } catch (Exception ex) {
            hrdmLog.debug("Received exception while getting IVR campaigns" + ex);
        }
        // If an exception stops the loop, the method returns the sum accumulated for the campaigns
        // processed before it, or 0 if there were none.
        return totalOutboundPortsUsed;
    }
}
