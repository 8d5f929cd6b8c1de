package com.cisco.smartlicense.bean;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * Licence use over one reporting period: agents by feature level, and the highest port and seat
 * counts sampled.
 */
@Builder
@Getter
@ToString
public class LicenseUtilizationStats {
    private final short premiumAgents;
    private final short standardAgents;
    private final short inboundPorts;
    private final short inboundSeats;
    private final short outboundPorts;
    private final short outboundSeats;
}
