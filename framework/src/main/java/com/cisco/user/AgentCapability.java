package com.cisco.user;

/**
 * The role of a user who handles contacts as an agent; getExtension is the agent (IPCC) extension. Held by the users whose
 * capability list names "CRS Agent Capability".
 */
public class AgentCapability extends Capability {

    private static final long serialVersionUID = 1L;

    public static final String TYPE = "CRS Agent Capability";

    AgentCapability(User user) {
        super(user);
    }

    /** The users holding this role. */
    public static UserIterator getUsers() throws UserException {
        return User.getUsersByType(TYPE);
    }

    /** The agents whose agent extension is the one given. */
    public static UserIterator getUsers(String extension) throws UserException {
        return User.find("select u from UserEntity u where u.ipccExtension = ?1", extension, TYPE);
    }

    public String getExtension() {
        return user.entity.getIpccExtension();
    }

    public void setExtension(String extension) {
        user.entity.setIpccExtension(extension);
    }

    public void setLastLogon(long time) {
        user.entity.setLastLogon(time);
    }

    /** Writes the changes to the store. */
    public void commit() throws UserException {
        user.commit();
    }

    /** When the agent last logged on (millis; 0 if never). */
    public long getLastLogon() {
        return user.entity.getLastLogon();
    }
}
