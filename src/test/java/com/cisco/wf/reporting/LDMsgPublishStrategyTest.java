package com.cisco.wf.reporting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cisco.log.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import org.junit.Test;

/**
 * The live-data rule the sliding windows publish by: a CSQ's statistics go out when they first
 * appear and whenever they differ (EsdIAQStatsClient.hasSameStats) from the ones last sent; after
 * a reset or the CSQ's deletion they go out again.
 */
public class LDMsgPublishStrategyTest {

    private static EsdIAQStatsClient csq(long handled) {
        return new EsdIAQStatsClient(3, "Sales", 2, 5, handled, 1, 0, 60, 90, 10, 20, 0, 0, 1, 1, 0, 0, 0, 1,
                                     new HashMap<Integer, Integer>());
    }

    @Test
    public void publishesOnlyChangedStatistics() {
        Set<Class<? extends IAQStatsClient>> types = Collections.<Class<? extends IAQStatsClient>>singleton(EsdIAQStatsClient.class);
        LDMsgPublishStrategy strategy = new LDMsgPublishStrategy(Log.getLog("ICD_RTDM"), types);

        assertTrue(strategy.shouldPublish("Sales", csq(4)));
        assertFalse(strategy.shouldPublish("Sales", csq(4)));
        assertTrue(strategy.shouldPublish("Sales", csq(5)));
        assertTrue(strategy.shouldPublish("Support", csq(5)));

        strategy.deleteClient("Sales", EsdIAQStatsClient.class);
        assertTrue(strategy.shouldPublish("Sales", csq(5)));
        strategy.reset();
        assertTrue(strategy.shouldPublish("Support", csq(5)));
    }
}
