package com.cisco.dialog;

import com.cisco.config.Config;
import com.cisco.config.ConfigNotFoundException;

/**
 * The RTP payloads the system's media ports offer, first one preferred, as the media driver's
 * payload codes (4 G.711 mu-law, 2 G.711 A-law, 11 G.729). They come from the setting
 * com.cisco.dialog.RTPPort.payloads (comma separated) in conf/wfengine.properties; G.711 mu-law
 * when it is not set.
 */
public class RTPPort {

    private static int[] payloads;

    public static synchronized int[] getRTPPayload() {
        if (payloads == null) {
            String v = "4";
            try {
                v = Config.getProperties("wfengine.properties").getProperty("com.cisco.dialog.RTPPort.payloads", v);
            } catch (ConfigNotFoundException e) {
                // no settings file: the default stands
            }
            String[] p = v.split(",");
            payloads = new int[p.length];
            for (int i = 0; i < p.length; i++) payloads[i] = Integer.parseInt(p[i].trim());
        }
        return payloads;
    }
}
