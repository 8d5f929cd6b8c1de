/*
 * Groups CMTDialogChannelImpl channels and supplies the license asyncs that govern them. Both
 * async holders are static, so every group shares one IVR-ports async and one per-campaign map,
 * each created on the first construction. The package-level methods let the subsystem add channels
 * and change or clear the group's state.
 */
package com.cisco.wf.subsystems.cmt;

import com.cisco.channel.Channel;
import com.cisco.cluster.Cluster;
import com.cisco.crs.cmt.CMTDialogCtrlGroup;
import com.cisco.lang.sync.Async;
import com.cisco.log.Log;

import java.util.Map;
import java.util.WeakHashMap;

public final class CMTDialogCtrlGroupImpl
extends CMTDialogCtrlGroup {

    private static Async ivrPortsAsync = null;
    private static Map asyncMapForCampaigns = null;
    Log log;

//Constructors

    /**
    * Create a CMTDialogCtrlGroupImpl instance.
    * This instance keeps track of all assigned ChannelImpl instances.
    */
    public CMTDialogCtrlGroupImpl(int grpId)
    {
        super(CMTDialogChannelImpl.class, grpId );

        if (ivrPortsAsync == null)
        {
            // Fetched only while the static field is still null, so later groups reuse the first
            // result.
            ivrPortsAsync = Cluster.getCluster().getLicense().getAsync("IVR_PORTS", "DLG_IVR_PORTS");
        }

        //license asyncs per campaign, keyed by campaign id
        if (null == asyncMapForCampaigns)
            {
            asyncMapForCampaigns = new WeakHashMap();
    }

        setState(IDLE);
    }

    /**
     * Returns the license async for the IVR ports.
     *
     * @return the IVR ports license async
     */
    protected Async getAsync()
{
        return ivrPortsAsync;
        }

    /**
     * Caches the async per campaign; on a miss, including an entry dropped by the weak map once
     * its boxed key is unreferenced, a new one is fetched.
     */
    protected Async getAsync(int campaignID)
    {
        Async async = (Async)this.asyncMapForCampaigns.get(campaignID);
        if (null == async)
        {
            // For campaign 12 the license key is "CAMP_ID_KEY#12".
            async = Cluster.getCluster().getLicense().getAsync("CAMP_ID_KEY#" + campaignID, "DLG_IVR_PORTS");
            this.asyncMapForCampaigns.put(campaignID, async);
        }

        return async;
        }


    void addChannel( CMTDialogChannelImpl cmtDialogChannel )
    {
        add(cmtDialogChannel);
    }

    void setGrpState(State state)
    {
        setState(state);
    }


    void setGrpStateToDispose()
    {
        setState( Channel.DISPOSED, true);
    }


    /**
     * Returns whatever the superclass's clearPendingState reports.
     */
    boolean clearGrpDisposePendingState() {
        return clearPendingState();
    }

    public void setLog(Log log) {
        this.log= log;
    }

    public Log getLog() {
        return log;
    }

}
