/*
 * Reports configuration keys with a status, one key per info kind (service, skill group, agent,
 * device). Each key is sent as an optional long field tagged 177 to 180, and -1 means the key is
 * left out. The sending constructor takes the keys and status as given. The stream constructor
 * sets -1 for any key whose tag does not arrive.
 */
package com.cisco.Ged188.io;

import java.io.IOException;

public class CRACTIConfigKeyEvent
    extends CRACTIConfigEventMessage
{
    /**
     * Values for status.
     */
    public static final int CONFIG_SUCCESS = 0;
    public static final int CONFIG_SERVICE_PROVIDER = 1;
    public static final int CONFIG_NO_KEY_SUPPORT = 2;
    public static final int CONFIG_UNKNOWN_CUSTOMER = 3;

    public final int status;
    public final long service_config_key;
    public final long skill_group_config_key;
    public final long agent_config_key;
    public final long device_config_key;

    /**
     * Unlike the stream constructor, this sets the keys to 0 rather than -1, so writeMSG would
     * write all four.
     */
    CRACTIConfigKeyEvent()
    {
        super(null);
        status = 0;
        service_config_key = 0;
        skill_group_config_key = 0;
        agent_config_key = 0;
        device_config_key = 0;
    }

    CRACTIConfigKeyEvent(CRACTIMessageHeader mhdr, CRACTIInputStream in,
                         Integer acmiVersion) throws IOException
    {
        super(mhdr);
        status = in.readUINT(); // then the keys writeMSG sends, by tag; -1 for a key left out
        final long[] keys = {-1, -1, -1, -1};
        while (in.available() > 0) {
            final CRACTIMessageField f = in.readMFIELD();
            // Tags 177 to 180 map to indexes 0 to 3; for example, tag 179 sets keys[2], the agent
            // key. Other tags are skipped, and a repeated tag keeps its last value.
            if (f.tag >= 177 && f.tag <= 180) keys[f.tag - 177] = ((CRACTILongMessageField) f).value;
        }
        service_config_key = keys[0];
        skill_group_config_key = keys[1];
        agent_config_key = keys[2];
        device_config_key = keys[3];
    }
    public CRACTIConfigKeyEvent(long service_cfg_key, long skill_group_cfg_key, long agent_cfg_key, long device_cfg_key, int status)
    {
        super(new CRACTIMessageHeader(231));
        this.service_config_key = service_cfg_key;
        this.skill_group_config_key = skill_group_cfg_key;
        this.agent_config_key = agent_cfg_key;
        this.device_config_key = device_cfg_key;
        this.status = status;
    }

    public void writeMSG(CRACTIOutputStream out, int acmiVersion) throws IOException
    {
        super.writeMSG(out, acmiVersion);
        // Status first, then each key in tag order, with any key equal to -1 omitted.
        out.writeUINT(status);
        if( service_config_key != -1){
            out.writeMFIELD(new CRACTILongMessageField((short) 177,
                new Long(service_config_key)));
        }
        if( skill_group_config_key != -1){
            out.writeMFIELD(new CRACTILongMessageField((short) 178,
                new Long(skill_group_config_key)));
        }
        if( agent_config_key != -1){
            out.writeMFIELD(new CRACTILongMessageField((short) 179,
                new Long(agent_config_key)));
        }
        if( device_config_key != -1){
            out.writeMFIELD(new CRACTILongMessageField((short) 180,
                new Long(device_config_key)));
        }
    }

    public String paramString()
    {
        return super.paramString() + ",service_config_key=" + service_config_key+",skill_group_config_key="+skill_group_config_key+",agent_config_key=" + agent_config_key + ",device_config_key=" + device_config_key+",status="+status;
    }

}
