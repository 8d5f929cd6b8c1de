package com.cisco.uccx.rest.cjaas.model;

import com.google.gson.Gson;

/**
 * One journey event of a contact, sent to the journey event service as JSON (cloud event form:
 * specversion, type, id, time, person, and for events with receiver data its content type and
 * data).
 */
public class CJaaSEvent {
    private final String specversion = "1.0";
    private final String type;
    private final String id;
    private final String time;
    private final String person;
    private final String datacontenttype;
    private final CJaaSEventData data;

    public CJaaSEvent(String type, String id, String time, String person) {
        this(type, id, time, person, null, null);
    }

    public CJaaSEvent(String type, String id, String time, String person, String datacontenttype, CJaaSEventData data) {
        this.type = type;
        this.id = id;
        this.time = time;
        this.person = person;
        this.datacontenttype = datacontenttype;
        this.data = data;
    }

    public String toString() {
        return new Gson().toJson(this);
    }
}
