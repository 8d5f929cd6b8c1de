/* Stand-in for the outside SIP UA library (com.cisco.jasmin): API used by the SIP, RmCm and MRCPv2 parts. */
package com.cisco.jasmin;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/** Creates providers by class name; callers passing equal properties share one provider (one SIP port). */
public class ProviderManager {
    private static final Map<String, Provider> providers = new HashMap<String, Provider>();

    public static synchronized Provider getProvider(String className, Properties props) throws ProviderUnavailableException {
        String key = className + props;
        Provider p = providers.get(key);
        if (p == null) {
            try {
                p = (Provider) Class.forName(className).getConstructor(Properties.class).newInstance(props);
            } catch (Exception e) {
                throw new ProviderUnavailableException("cannot create provider " + className, e);
            }
            providers.put(key, p);
        }
        return p;
    }

    public static synchronized void remove(Provider p) { providers.values().remove(p); }
}
