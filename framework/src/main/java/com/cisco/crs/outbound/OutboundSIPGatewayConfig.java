/*
 * Gives typed read access to the single outbound SIP gateway record, keyed "gateway". A caller
 * gets the instance from getOutboundSIPGatewayConfig and reads each setting through a getter that
 * looks up one fixed field name in the record header. Port numbers and the call progress analysis
 * timings are read with getInt. The user agent, transport and remote host are Strings cast from
 * getObject. The class keeps no state of its own, since every value comes from the header that the
 * base Config holds.
 */
package com.cisco.crs.outbound;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigRecordHeader;

/**
 * The SIP gateway the outbound dialers call through: conf/records/OutboundSIPGatewayConfig/gateway.properties
 * with fields localport, useragent, transport (TCP or UDP), remotehost, remoteport and the call progress
 * analysis values cpaminsilenceperiod, cpaanalysisperiod, cpamaxtimeanalysis, cpaminvalidspeechtime and
 * cpamaxtermtoneanalysis (milliseconds).
 */
public class OutboundSIPGatewayConfig extends Config {
    private static final long serialVersionUID = 1L;

    protected OutboundSIPGatewayConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static OutboundSIPGatewayConfig getOutboundSIPGatewayConfig() throws ConfigException {
        // The cast relies on get returning an instance of the class passed in; "gateway" is the
        // key of the one record this class reads.
        return (OutboundSIPGatewayConfig) get(OutboundSIPGatewayConfig.class, "gateway");
    }

    public int getLocalPort() {
        return getHeader().getInt("localport");
    }

    public String getLocalUserAgent() {
        return (String) getHeader().getObject("useragent");
    }

    public String getTransport() {
        // The transport is returned as stored; nothing here checks that it is TCP or UDP.
        return (String) getHeader().getObject("transport");
    }

    public String getRemoteHost() {
        return (String) getHeader().getObject("remotehost");
    }

    public int getRemotePort() {
        return getHeader().getInt("remoteport");
    }

    public int getCpaMinSilencePeriod() {
        return getHeader().getInt("cpaminsilenceperiod");
    }

    public int getCpaAnalysisPeriod() {
        return getHeader().getInt("cpaanalysisperiod");
    }

    public int getCpaMaxTimeAnalysis() {
        return getHeader().getInt("cpamaxtimeanalysis");
    }

    public int getCpaMinValidSpeechTime() {
        return getHeader().getInt("cpaminvalidspeechtime");
    }

    public int getCpaMaxTermToneAnalysis() {
        return getHeader().getInt("cpamaxtermtoneanalysis");
    }

    public String paramString() {
        return getHeader().toString();
    }
}
