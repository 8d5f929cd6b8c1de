/*
 * Gson data model of a chat and email server feed, written field by field into the JSON of feed
 * requests and read back from the feed lists. The nested Email and Server objects are created with
 * the feed and never replaced, so callers fill them through the getters. Equality and hash code
 * both compare the Gson JSON, so every serialized field counts, nested ones included.
 */
package com.cisco.uccx.rest.sm.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

/**
 * A feed of the chat and email server; an email feed (type "11") polls a mailbox (receive) and
 * sends replies (send). Two feeds are equal when all their fields are.
 */
public class SmFeed {

    /** The mailbox of an email feed. */
    public static class Email {
        private String username;
        private String password;
        private String authType;
        private String oAuthKeyDetails;
        /**
         * Final and built once, so receive settings are changed through getReceive and are then
         * part of the feed's JSON.
         */
        private final Server receive = new Server();
        private final Server send = new Server();

        public Server getReceive() {
            return receive;
        }

        public Server getSend() {
            return send;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setAuthType(String authType) {
            this.authType = authType;
        }

        public void setOAuthKeyDetails(String oAuthKeyDetails) {
            this.oAuthKeyDetails = oAuthKeyDetails;
        }
    }

    /** A mail server of an email feed. */
    public static class Server {
        private String host;
        /**
         * Primitive fields default to 0 and Gson always writes them, so a port that was never set
         * goes to the server as 0.
         */
        private int port;
        private String folderName;
        private int snapshotAge;

        public void setHost(String host) {
            this.host = host;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public void setFolderName(String folderName) {
            this.folderName = folderName;
        }

        public void setSnapshotAge(int snapshotAge) {
            this.snapshotAge = snapshotAge;
        }
    }

    private String refURL;
    private String name;
    private String description;
    private String type;
    /**
     * Keeps tags in insertion order, duplicates included; getTags returns this same list, so a
     * caller's changes show in the JSON.
     */
    private final List<String> tags = new ArrayList<String>();
    private final Email email = new Email();
    private int pollingInterval;
    private String replyTemplateRefURL;
    private long changeStamp;

    public String getRefURL() {
        return refURL;
    }

    public void setRefURL(String refURL) {
        this.refURL = refURL;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getTags() {
        return tags;
    }

    public void addTags(String tag) {
        tags.add(tag);
    }

    public Email getEmail() {
        return email;
    }

    public void setPollingInterval(int pollingInterval) {
        this.pollingInterval = pollingInterval;
    }

    public void setReplyTemplateRefURL(String replyTemplateRefURL) {
        this.replyTemplateRefURL = replyTemplateRefURL;
    }

    public long getChangeStamp() {
        return changeStamp;
    }

    public void setChangeStamp(long changeStamp) {
        this.changeStamp = changeStamp;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the JSON text of the two feeds. Feeds whose tags differ only in order are
        // unequal, while a field that is null in both matches, since Gson omits nulls.
        return o instanceof SmFeed && new Gson().toJson(this).equals(new Gson().toJson(o));
    }

    @Override
    public int hashCode() {
        // Hashes the same JSON that equals compares, so equal feeds hash alike. Changing a field
        // changes the hash.
        return new Gson().toJson(this).hashCode();
    }
}
