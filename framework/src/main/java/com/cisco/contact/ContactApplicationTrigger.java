/*
 * Wraps a contact as an application trigger. Its type comes from the contact, and its name and
 * parameters come from the optional config record. The key contact returns the contact itself.
 */
package com.cisco.contact;

import com.cisco.app.ApplicationTrigger;

import java.util.Locale;

/**
 * A contact (a call, a request ...) that starts an application. The trigger's parameters
 * are its config's; the contact itself is passed as "contact".
 */
public class ContactApplicationTrigger extends ApplicationTrigger {

    private final Contact contact;
    private final ContactApplicationTriggerConfig config;

    public ContactApplicationTrigger(Contact contact, ContactApplicationTriggerConfig config, Locale locale) {
        super(locale);
        this.contact = contact;
        this.config = config;
    }

    public Contact getContact() {
        return contact;
    }

    public ContactApplicationTriggerConfig getConfig() {
        return config;
    }

    public String getType() {
        return contact.getType();
    }

    public String getName() {
        // Without a config, the name falls back to the contact's implementation id, which is its
        // numeric id as text when no impl id is set.
        return config == null ? String.valueOf(contact.getImplId()) : config.getKey();
    }

    public Object get(String key) {
        return "contact".equals(key) ? contact : config == null ? null : config.getHeader().getObject(key);
    }

    /**
     * A key whose value is null counts as absent.
     */
    public boolean containsKey(String key) {
        return get(key) != null;
    }

    public String paramString() {
        return super.paramString() + ",contact=" + contact;
    }
}
