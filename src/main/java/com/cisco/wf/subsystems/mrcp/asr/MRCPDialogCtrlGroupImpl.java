/*
 * A concrete MRCP dialog group that gates work on license and vendor port availability. Each
 * group's Async combines process-wide IVR and ASR port license asyncs with its provider's vendor
 * ports async. Per-campaign variants are built lazily and shared through a static map. The other
 * methods are package-level wrappers over the inherited DialogGroup state and membership calls.
 */
package com.cisco.wf.subsystems.mrcp.asr;

import com.cisco.channel.Channel;
import com.cisco.cluster.Cluster;
import com.cisco.lang.sync.Async;
import com.cisco.lang.sync.MultiAsync;
import com.cisco.log.Log;
import com.cisco.wf.mrcp.asr.channel.MRCPDialogChannel;

import java.util.Map;
import java.util.WeakHashMap;

public final class MRCPDialogCtrlGroupImpl extends MRCPDialogCtrlGroup {
    
    /**
     * Shared by every group; they are fetched from the cluster license only by the first
     * constructor that finds them null.
     */
    private static Async ivrPortsAsync = null;
    private static Async asrPortsAsync = null;
    private final Async async;
    private String[] localesArray;
    Log log;
    
    ASRProviderManager mrcpASRProvider = null;
    public MRCPDialogCtrlGroupImpl(int grpId, String type, String[] array, ASRProviderManager provider) {
        super(grpId, type);
        localesArray = array;
        mrcpASRProvider = provider;
        if (ivrPortsAsync == null) {
            ivrPortsAsync = Cluster.getCluster().getLicense().
                    getAsync("IVR_PORTS", "DLG_IVR_PORTS");
        }
        if (asrPortsAsync == null) {
            asrPortsAsync = Cluster.getCluster().getLicense().
                    getAsync("ASR_PORTS", "DLG_ASR_PORTS");
        }
        // Combines three sources: the two shared license asyncs and this group's provider vendor
        // ports async. The provider must therefore be non-null when the group is constructed.
        async = new MultiAsync(new Async[]{ivrPortsAsync,
                    asrPortsAsync, mrcpASRProvider.mrcpVendorPortsAsync});
        // The campaign map is created here, so getAsync(int) needs at least one group to have been
        // constructed first.
        if(null == asyncMapForCampaigns) {
            asyncMapForCampaigns = new WeakHashMap();
        }
        setState(Channel.IDLE);
    }
    
    protected Async getAsync() {
        return async;
    }

    private static Map asyncMapForCampaigns= null;
    // License asyncs for a campaign are created on first use and cached per campaign id.
    protected Async getAsync(int campaignID) {
        // The map is static, so a campaign's entry is shared by all groups and keeps the vendor
        // async of whichever group built it first. For campaign 7, both license asyncs are
        // requested with the key CAMP_ID_KEY#7.
        Async async =(Async) asyncMapForCampaigns.get(campaignID);
        if (null == async) {
            String campKey = "CAMP_ID_KEY#" + campaignID;
            Async ivrOutboundAsync= Cluster.getCluster().getLicense().getAsync(campKey, "DLG_IVR_PORTS");
            Async asrOutboundAsync= Cluster.getCluster().getLicense().getAsync(campKey, "DLG_ASR_PORTS");
            async = new MultiAsync(new Async[]{ivrOutboundAsync, asrOutboundAsync, mrcpASRProvider.mrcpVendorPortsAsync});
            asyncMapForCampaigns.put(campaignID, async);
        }
        return async;
    }
    
    ASRProviderManager getASRProviderManager() {
        return mrcpASRProvider;
    }
    
    String[] getLocales() {
        return localesArray;
    }
    
    void addChannel(MRCPDialogChannel mrcpDialogChannel) {
        add(mrcpDialogChannel);
    }
    
    
    void setGrpState(Channel.State state) {
        setState(state);
    }
    
    void setGrpStateToDispose() {
        setState(Channel.DISPOSED);
    }
    
    void destroy() {
        setState(Channel.DISPOSED);
    }
    
    boolean clearGrpDisposePendingState() {
        return clearPendingState();
    }
    
    public void setLog(Log log) {
        this.log = log;
    }
    
    public Log getLog() {
        return log;
    }
}
