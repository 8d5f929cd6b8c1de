package com.cisco.contact;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

/**
 * What applications record about a contact: whether it was handled, its language (with
 * overrides a step may push and pop) and named values.
 */
public class ContactContext implements com.cisco.app.ApplicationContext {

    private final Contact contact;
    private final Map<String, Object> values = new HashMap<String, Object>();
    private final LinkedList<Locale> overrides = new LinkedList<Locale>();
    private Locale[] locales = {Locale.getDefault()};
    private boolean handled;

    ContactContext(Contact contact) {
        this.contact = contact;
    }

    public int getId() {
        return contact.getId();
    }

    public Object getImplId() {
        return contact.getImplId();
    }

    /** The contact's id in its implementation (e.g. the call id), else its contact id. */
    public synchronized String getUniqueId() {
        if (uniqueId != null) return uniqueId;
        Object implId = contact.getImplId();
        return String.valueOf(implId != null ? implId : Integer.valueOf(contact.getId()));
    }

    public synchronized boolean isHandled() {
        return handled;
    }

    /** Marks the contact handled. */
    public void setHandled() {
        setHandled(true);
    }

    public void setHandled(boolean handled) {
        boolean was;
        synchronized (this) {
            was = this.handled;
            this.handled = handled;
        }
        if (handled && !was) {
            contact.fireContactEvent(ContactEvent.CONTACT_HANDLED, null);
        }
    }

    /** The language: the last override, else the first of the contact's languages. */
    public synchronized Locale getLocale() {
        return overrides.isEmpty() ? locales[0] : overrides.getLast();
    }

    public synchronized Locale[] getLocales() {
        return locales.clone();
    }

    public synchronized void setLocales(Locale[] locales) {
        if (locales != null && locales.length > 0) {
            this.locales = locales.clone();
        }
    }

    public synchronized void setLocale(Locale locale) {
        setLocales(new Locale[] {locale});
    }

    public synchronized void addOverride(Locale locale) {
        overrides.addLast(locale);
    }

    public synchronized void removeOverride() {
        if (!overrides.isEmpty()) {
            overrides.removeLast();
        }
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }

    public synchronized Object put(String key, Object value) {
        return values.put(key, value);
    }

    public synchronized Object remove(String key) {
        return values.remove(key);
    }

    public synchronized boolean containsKey(String key) {
        return values.containsKey(key);
    }

    // Call details the SIP subsystem keeps with the contact: whisper announcement, its URL,
    // custom ringtone, the call's unique id and whether the far end hung up.
    private boolean whisper, havingUrl, havingCustomRingtone, remoteDisconnected;
    private String whisperUrl, uniqueId;

    public synchronized boolean isWhisper() { return whisper; }

    public synchronized void setIsWhisper(boolean whisper) { this.whisper = whisper; }

    public synchronized boolean isHavingUrl() { return havingUrl; }

    public synchronized void setIsHavingUrl(boolean havingUrl) { this.havingUrl = havingUrl; }

    public synchronized boolean isHavingCustomRingtone() { return havingCustomRingtone; }

    public synchronized void setIsHavingCustomRingtone(boolean b) { this.havingCustomRingtone = b; }

    public synchronized String getWhisperUrl() { return whisperUrl; }

    public synchronized void setWhisperUrl(String whisperUrl) { this.whisperUrl = whisperUrl; }

    public synchronized void setUniqueId(String uniqueId) { this.uniqueId = uniqueId; }

    public synchronized void setRemoteDisconnected(boolean b) { this.remoteDisconnected = b; }
}
