package com.cisco.uccx.rest.sm.model;

import java.util.List;

/**
 * A campaign of the chat and email server: the feeds whose contacts it collects.
 */
public class SmCampaign {

    private String refURL;
    private String name;
    private long changeStamp;
    private List<String> feeds;

    public String getRefURL() {
        return refURL;
    }

    public String getName() {
        return name;
    }

    public long getChangeStamp() {
        return changeStamp;
    }

    public void setFeeds(List<String> feeds) {
        this.feeds = feeds;
    }
}
