package com.cisco.ccbu.cuic.rest.beans.collection;

/**
 * A collection (named set of values) of a value list of the reporting server; a team's
 * collection has the team's ID and name.
 */
public class CollectionBean {

    private String id;
    private String name;

    public CollectionBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
