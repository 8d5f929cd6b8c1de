package com.cisco.smartlicense.bean;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * One sample of the ports and seats in use under a perpetual licence.
 */
@Builder
@Getter
@ToString
public class PerpetualLicenseUtilizationStats {
    private final short inboundPorts;
    private final short inboundSeats;
    private final short outboundPorts;
    private final short outboundSeats;
}
