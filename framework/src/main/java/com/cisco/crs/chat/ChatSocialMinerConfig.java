/*
 * Reads the chat and email server record from the config store through the Config base class,
 * keyed by the fixed name socialminer; callers fetch it with the static getter and then read its
 * fields through the record header.
 */
package com.cisco.crs.chat;

import java.io.IOException;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigRecordHeader;
import com.cisco.util.password.PasswordUtils;

/**
 * The chat and email server: conf/records/ChatSocialMinerConfig/socialminer.properties with
 * fields ipaddress (host[:port]), username, password (as PasswordUtils.encryptPassword gives it)
 * and emailcampaignchangestamp.
 */
public class ChatSocialMinerConfig extends Config {
    private static final long serialVersionUID = 1L;

    protected ChatSocialMinerConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static ChatSocialMinerConfig getChatSocialMinerConfig() throws ConfigException, IOException, ClassNotFoundException {
        return (ChatSocialMinerConfig) get(ChatSocialMinerConfig.class, "socialminer");
    }

    public String getIPAddress() {
        return (String) getHeader().getObject("ipaddress");
    }

    public String getUsername() {
        return (String) getHeader().getObject("username");
    }

    public String getPassword() {
        // Decrypts the stored value on each call rather than caching the clear text.
        return PasswordUtils.decryptPassword((String) getHeader().getObject("password"));
    }

    public void setEmailCampaignChangeStamp(Long changeStamp) {
        // Changes only the in-memory header; nothing in this class writes it back to the store.
        getHeader().set("emailcampaignchangestamp", changeStamp);
    }
}
