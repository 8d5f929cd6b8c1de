/*
 * Opens a configuration exchange with a config type, a bit mask of info kinds (service, skill
 * group, agent, device) and one config key per kind. The sending constructor stores the full mask
 * and keys, but writeMSG writes only the send* copies, so setConfigInfo must run before sending;
 * until then sendConfigInfo is 0 and every send key is -1. The stream constructor fills both
 * copies at once. A key of -1 marks a key that is not written.
 */
package com.cisco.Ged188.io;

import java.io.IOException;

public class CRACTIConfigBeginEvent
    extends CRACTIConfigEventMessage
{

    /**
     * Values for configType.
     */
    public static final int UNUSED   = 0;
    public static final int SOLICITED   = 1;
    public static final int UNSOLICITED = 2;

    /**
     * Bits of configInfo, combined with OR; for example, SERVICE_INFO | AGENT_INFO is 5.
     */
    public static final int SERVICE_INFO = 1;
    public static final int SKILL_GROUP_INFO = 2;
    public static final int AGENT_INFO = 4;
    public static final int DEVICE_INFO = 8;

    public int configType;
    public int configInfo;
    public int sendConfigInfo;
    /**
     * Each *_config_key holds the stored value and each send* key holds the value writeMSG writes;
     * -1 means not sent.
     */
    public long service_config_key = -1;
    public long sendServiceKey = -1;
    public long skill_group_config_key = -1;
    public long sendSkillKey = -1;
    public long agent_config_key = -1;
    public long sendAgentKey = -1;
    public long device_config_key = -1;
    public long sendDeviceKey = -1;

    CRACTIConfigBeginEvent()
    {
        super(null);
        configType = 0;
        configInfo = 0;
    }

    CRACTIConfigBeginEvent(CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion) throws IOException
    {
        super(mhdr);
        configType = in.readUSHORT(); // then the mask and the keys writeMSG sends, by tag
        // Both copies get the received mask, since a read event never passes through
        // setConfigInfo.
        configInfo = sendConfigInfo = in.readUINT();
        while (in.available() > 0) {
            final CRACTIMessageField f = in.readMFIELD();
            // Every field is cast to a long field, so a field of another kind throws
            // ClassCastException; tags outside 177 to 180 are skipped.
            final long key = ((CRACTILongMessageField) f).value;
            if (f.tag == 177) service_config_key = sendServiceKey = key;
            else if (f.tag == 178) skill_group_config_key = sendSkillKey = key;
            else if (f.tag == 179) agent_config_key = sendAgentKey = key;
            else if (f.tag == 180) device_config_key = sendDeviceKey = key;
        }
    }

    public CRACTIConfigBeginEvent(int configType, int configInfo, long service_cfg_key, long skill_group_cfg_key, long agent_cfg_key, long device_cfg_key)
    {
        super(new CRACTIMessageHeader(233));
        this.configType = configType;
        this.configInfo = configInfo;
        this.service_config_key = service_cfg_key;
        this.skill_group_config_key = skill_group_cfg_key;
    	this.agent_config_key = agent_cfg_key;
    	this.device_config_key = device_cfg_key;
    }

    public void setConfigInfo(int config_info){
        // Only kinds present in both masks are sent, and a key is kept only when its bit survives.
        // Example: configInfo 13 and config_info 6 give sendConfigInfo 4, so only the agent key is
        // sent and the other three become -1.
        sendConfigInfo = configInfo & config_info;
        sendServiceKey = (sendConfigInfo & SERVICE_INFO) !=0 ? service_config_key : -1;
        sendSkillKey = (sendConfigInfo & SKILL_GROUP_INFO) !=0 ? skill_group_config_key : -1;
    	sendAgentKey = (sendConfigInfo & AGENT_INFO) !=0 ? agent_config_key : -1;
    	sendDeviceKey = (sendConfigInfo & DEVICE_INFO) !=0 ? device_config_key : -1;
    }

    public void writeMSG(CRACTIOutputStream out, int acmiVersion) throws IOException
    {
        super.writeMSG(out, acmiVersion);
        // Type, then the sent mask, then a field tagged 177 to 180 for each sent key; a stored key
        // of -1 is left out even when its bit is set.
        out.writeUSHORT(configType);
        out.writeUINT(sendConfigInfo);
        if( sendServiceKey != -1){
            out.writeMFIELD(new CRACTILongMessageField((short) 177,
                new Long(sendServiceKey)));
        }
        if( sendSkillKey!= -1){
            out.writeMFIELD(new CRACTILongMessageField((short) 178,
                new Long(sendSkillKey)));
        }
        if( sendAgentKey!= -1){
            out.writeMFIELD(new CRACTILongMessageField((short) 179,
                new Long(sendAgentKey)));
        }
        if( sendDeviceKey!= -1){
            out.writeMFIELD(new CRACTILongMessageField((short) 180,
                new Long(sendDeviceKey)));
        }
    }

    public String paramString()
    {
        String s = new String();
        // Shows the sent mask and keys, not the stored ones.
        s = super.paramString() + ",configType=" + configType + ",configInfo=" + sendConfigInfo + ",ServiceConfigKey=" + sendServiceKey + ",SkillGroupConfigKey=" + sendSkillKey + ",AgentConfigKey=" + sendAgentKey + ",DeviceConfigKey=" + sendDeviceKey;
        return s;
    }
}
