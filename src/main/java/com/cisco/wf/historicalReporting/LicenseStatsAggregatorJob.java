/*
 * Collects, publishes and stores periodic license-usage snapshots. Callers feed perpetual-license
 * samples through putToCache between runs. Each run takes the per-field maxima of those samples,
 * adds the current premium and standard agent counts, and publishes the result. It then resets the
 * agent feature counters, empties the cache, recounts license usage for logged-in agents, and
 * writes the snapshot to the historical reporting database. The last published snapshot stays
 * readable through getLicenseUtilizationStats until a later run replaces it.
 */
package com.cisco.wf.historicalReporting;

import com.cisco.agent.feature.AgentFeatureManager;
import com.cisco.cluster.Cluster;
import com.cisco.log.Debug;
import com.cisco.log.Log;
import com.cisco.persistence.entities.FlexLicenseUsageEntity;
import com.cisco.persistence.entities.LicenseUtilizationDetailRecord;
import com.cisco.smartlicense.bean.LicenseUtilizationStats;
import com.cisco.smartlicense.bean.PerpetualLicenseUtilizationStats;
import com.cisco.smartlicense.util.SmartLicenseUtil;
import com.cisco.util.Collections;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.TransformerUtils;

final class LicenseStatsAggregatorJob implements Runnable {
    /** Stats cache to be collated. */
    private List<PerpetualLicenseUtilizationStats> perpetualLicUtilizationCache =
            Collections.synchronizedList(Lists.<PerpetualLicenseUtilizationStats> newArrayListWithCapacity(15));
    /**
     * Absent until a run first gets past building its snapshot; after that it holds the latest
     * snapshot, and no shown code resets it to absent.
     */
    Optional<LicenseUtilizationStats> licUtilizationStats = Optional.absent();

    @Override
    public void run() {
        Log log = Log.getLog("LIB_LICENSE");
        try {
            short premiumAgents = AgentFeatureManager.getInstance().getNumPremiumAgents();
            short standardAgents = AgentFeatureManager.getInstance().getNumStandardAgents();
            
            // Each port and seat figure is the maximum over the samples cached since the previous
            // run, or zero when none were cached.
            LicenseUtilizationStats stats = LicenseUtilizationStats.builder()
            .premiumAgents(premiumAgents).standardAgents(standardAgents)
            .inboundPorts(getMaxInboundPorts())
            .inboundSeats(getMaxInboundSeats())
            .outboundPorts(getMaxOutboundPorts())
            .outboundSeats(getMaxOutboundSeats())
            .build();
            
            log.debug("LicenseStatsAggregatorJob:License Utilization stats is " + stats);
            // Published before the counters and cache are reset, so if a later step throws,
            // readers still see this snapshot while the catch block raises the alert.
            licUtilizationStats = Optional.of(stats);
            
            // reset the counters for the next quarter and recompute agent licenses
            AgentFeatureManager.getInstance().resetCountersAndUpdateFeatureMapping();
            // Reached only if the earlier steps succeeded; when they throw, the samples stay
            // cached and the next run's maxima still include them.
            perpetualLicUtilizationCache.clear();

            // trigger (re)computation of agent license usages
            RsrcMgr.instance().recomputeLicUsageForLoggedInAgents(
                    Collections.unmodifiableSet(AgentFeatureManager.getInstance().getAllLoggedInAgents()));
            
            // Persisting comes last, and persistLicenseCounts catches its own failures, so a
            // failed write is only logged and raises no alert here.
            persistLicenseCounts(stats);
        } catch (Exception e) {
            log.debug("LicenseStatsAggregatorJob:Exception when trying to aggregate data", e);
            SmartLicenseUtil.raiseRTMTAlert("SMART_LICENSE_COMPUTATION_ERROR");
        }
    }

    private void persistLicenseCounts(LicenseUtilizationStats luStats) {
        // writing to the table with GMT time
        Calendar cal = Calendar.getInstance();
        // The calendar holds the current instant, and switching it to GMT makes its field values
        // GMT, so stored records share one zone whatever the server default is.
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));

        try {   
            // Under flex licensing the record keeps agent counts and ports; otherwise it keeps
            // ports and seats, and the agent counts are not persisted.
            if(onFlexLicense()) {
                FlexLicenseUsageEntity entity =
                    new FlexLicenseUsageEntity(luStats.getStandardAgents(), luStats.getPremiumAgents(), luStats.getInboundPorts(), luStats.getOutboundPorts(), cal);
                HistoricalReportingDataManager.instance().writeFLURToDatabase(entity);
                Log.getLog("LIB_LICENSE").debug(Debug.XDEBUG, "License type is flex. Persisted license record - " + entity.toString());
            }
            else {
                LicenseUtilizationDetailRecord ludr = 
                    new LicenseUtilizationDetailRecord(cal, luStats.getInboundPorts(), luStats.getOutboundPorts(), luStats.getInboundSeats(), luStats.getOutboundSeats());
                HistoricalReportingDataManager.instance().writeLUDRToDatabase(ludr); 
                Log.getLog("LIB_LICENSE").debug(Debug.XDEBUG, "License type is NOT flex. Persisted license record - " + ludr.toString());
            }
        } catch (Exception e) {
            Log.getLog("LIB_LICENSE").debug("Failed to persist the license counts.", e);
        }
    }

    private boolean onFlexLicense() {
        // A successful FLEX checkout selects the flex usage record in persistLicenseCounts.
        return Cluster.getCluster().getLicense().checkout("FLEX");
    }

    public void putToCache(PerpetualLicenseUtilizationStats stats) {
        // Samples accumulate until the next run clears them; duplicates are kept as separate
        // samples, which leaves a maximum unchanged.
        perpetualLicUtilizationCache.add(stats);
    }

    public Optional<LicenseUtilizationStats> getLicenseUtilizationStats() {
        return licUtilizationStats;
    }

    private short getMaxInboundPorts() {
        if (perpetualLicUtilizationCache.isEmpty()) return 0;
        // invokerTransformer calls getInboundPorts reflectively on each cached sample, and the
        // cast needs that getter to return a short; samples of 3, 7 and 5 ports give 7. The empty
        // check returns 0 without calling max.
        return (Short) Collections.max(CollectionUtils.collect(perpetualLicUtilizationCache, TransformerUtils.invokerTransformer("getInboundPorts")));
    }

    private short getMaxInboundSeats() {
        if (perpetualLicUtilizationCache.isEmpty()) return 0;
        // Same reflective maximum as getMaxInboundPorts, taken over getInboundSeats.
        return (Short) Collections.max(CollectionUtils.collect(perpetualLicUtilizationCache, TransformerUtils.invokerTransformer("getInboundSeats")));
    }

    private short getMaxOutboundPorts() {
        if (perpetualLicUtilizationCache.isEmpty()) return 0;
        // Same reflective maximum as getMaxInboundPorts, taken over getOutboundPorts.
        return (Short) Collections.max(CollectionUtils.collect(perpetualLicUtilizationCache, TransformerUtils.invokerTransformer("getOutboundPorts")));
    }

    private short getMaxOutboundSeats() {
        if (perpetualLicUtilizationCache.isEmpty()) return 0;
        // Same reflective maximum as getMaxInboundPorts, taken over getOutboundSeats.
        return (Short) Collections.max(CollectionUtils.collect(perpetualLicUtilizationCache, TransformerUtils.invokerTransformer("getOutboundSeats")));
    }
}
