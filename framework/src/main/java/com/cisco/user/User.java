package com.cisco.user;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceException;
import javax.persistence.TypedQuery;

import com.cisco.persistence.Provider;

/**
 * A user of the system, read from the store (table crsuser, see UserEntity). What the user has
 * or may do is a set of capabilities: the roles named in the user's capability list, and the
 * name, email and phone extension when the store has them.
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final List<UserListener> listeners = new CopyOnWriteArrayList<UserListener>();

    /** The PBKDF2 rounds of a newly stored credential. */
    private static final int ROUNDS = 600000;

    final UserEntity entity;
    private final List<Capability> capabilities = new ArrayList<Capability>();
    private boolean authenticated;

    User(UserEntity entity) {
        this.entity = entity;
        List<String> roles = entity.getCapabilities() == null ? new ArrayList<String>()
                : Arrays.asList(entity.getCapabilities().split("\\s*,\\s*"));
        if (roles.contains(AgentCapability.TYPE)) {
            capabilities.add(new AgentCapability(this));
        }
        if (roles.contains(SupervisorCapability.TYPE)) {
            capabilities.add(new SupervisorCapability(this));
        }
        if (roles.contains(AdministratorCapability.TYPE)) {
            capabilities.add(new AdministratorCapability(this));
        }
        if (roles.contains(HistoricalCapability.TYPE)) {
            capabilities.add(new HistoricalCapability(this));
        }
        if (entity.getFirstName() != null || entity.getLastName() != null) {
            capabilities.add(new NameCapability(this));
            capabilities.add(new DialableNameCapability(this));
        }
        if (entity.getEmail() != null) {
            capabilities.add(new EmailCapability(this));
        }
        if (entity.getExtension() != null) {
            capabilities.add(new TelephonyCapability(this));
        }
        capabilities.add(new SpokenNameCapability(this));
    }

    public String getId() {
        return entity.getUserId();
    }

    /** The capability of the given class; CapabilityNotFoundException if the user lacks it. */
    public Capability getCapability(Class<?> type) throws CapabilityNotFoundException {
        for (Capability c : capabilities) {
            if (type.isInstance(c)) {
                return c;
            }
        }
        throw new CapabilityNotFoundException(getId(), type);
    }

    public Iterator<Capability> getCapabilities() {
        return capabilities.iterator();
    }

    public static User getUserById(String id) throws UserException {
        EntityManager em = open();
        try {
            UserEntity e = em.find(UserEntity.class, id);
            if (e == null) {
                throw new UserNotFoundException(id);
            }
            return new User(e);
        } catch (PersistenceException e) {
            throw new UserException("Reading user " + id, e);
        } finally {
            em.close();
        }
    }

    /** Users are always read from the store, so both flags give the same answer. */
    public static User getUserById(String id, boolean refresh, boolean checkLocallyFirst) throws UserException {
        return getUserById(id);
    }

    /** The users holding the capability of the given type name (e.g. "CRS Historical Capability"). */
    public static UserIterator getUsersByType(String type) throws UserException {
        return find("select u from UserEntity u order by u.userId", null, type);
    }

    /** Every user in the store. */
    static List<User> all() throws UserException {
        EntityManager em = open();
        try {
            List<User> users = new ArrayList<User>();
            for (UserEntity e : em.createQuery("select u from UserEntity u order by u.userId", UserEntity.class).getResultList()) {
                users.add(new User(e));
            }
            return users;
        } catch (PersistenceException e) {
            throw new UserException("Reading the users", e);
        } finally {
            em.close();
        }
    }

    /** The users a query (with at most one parameter) returns that hold the capability type. */
    static UserIterator find(String jpql, String param, String type) throws UserException {
        EntityManager em = open();
        try {
            TypedQuery<UserEntity> q = em.createQuery(jpql, UserEntity.class);
            if (param != null) {
                q.setParameter(1, param);
            }
            List<User> users = new ArrayList<User>();
            for (UserEntity e : q.getResultList()) {
                String caps = e.getCapabilities();
                if (caps != null && Arrays.asList(caps.split("\\s*,\\s*")).contains(type)) {
                    users.add(new User(e));
                }
            }
            return new UserIterator(users);
        } catch (PersistenceException e) {
            throw new UserException("Reading users of " + type, e);
        } finally {
            em.close();
        }
    }

    /** Checks the password. */
    public void authenticate(String password) throws UserException {
        authenticate(password, true);
    }

    /**
     * Checks the password (isPassword) or the PIN against the store; a wrong or unset one is a
     * SecurityException. On success the user is authenticated and the logon time is stored.
     */
    public void authenticate(String credential, boolean isPassword) throws UserException {
        String stored = isPassword ? entity.getPassword() : entity.getPin();
        if (stored == null || credential == null || !stored.equals(digest(credential, stored))) {
            throw new SecurityException("Wrong " + (isPassword ? "password" : "PIN") + " for user " + getId());
        }
        authenticated = true;
        EntityManager em = open();
        try {
            em.getTransaction().begin();
            UserEntity e = em.find(UserEntity.class, getId());
            e.setLastLogon(System.currentTimeMillis());
            entity.setLastLogon(e.getLastLogon());
            em.getTransaction().commit();
        } catch (PersistenceException e) {
            throw new UserException("Storing the logon of " + getId(), e);
        } finally {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            em.close();
        }
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    /**
     * A credential as the store keeps it: "rounds:salt:hash", its PBKDF2WithHmacSHA256 hash under a
     * new random salt, salt and hash Base64.
     */
    public static String digest(String credential) {
        byte[] salt = new byte[16];
        new java.security.SecureRandom().nextBytes(salt);
        return digest(credential, ROUNDS + ":" + java.util.Base64.getEncoder().encodeToString(salt) + ":");
    }

    /** The credential in the stored form under the rounds and salt of a stored value; null if that value is not of the form. */
    private static String digest(String credential, String stored) {
        String[] part = stored.split(":", -1);
        try {
            byte[] hash = javax.crypto.SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new javax.crypto.spec.PBEKeySpec(
                    credential.toCharArray(), java.util.Base64.getDecoder().decode(part[1]), Integer.parseInt(part[0]), 256)).getEncoded();
            return part[0] + ":" + part[1] + ":" + java.util.Base64.getEncoder().encodeToString(hash);
        } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException e) {
            return null;
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers a listener told of every user change. */
    public static void addAllListener(UserListener listener) {
        listeners.add(listener);
    }

    /** Writes the user's changes to the store. */
    void commit() throws UserException {
        EntityManager em = open();
        try {
            em.getTransaction().begin();
            em.merge(entity);
            em.getTransaction().commit();
        } catch (PersistenceException e) {
            throw new UserException("Writing user " + getId(), e);
        } finally {
            em.close();
        }
        for (UserListener l : listeners) {
            l.userModified(new UserEvent(getId()));
        }
    }

    private static EntityManager open() {
        return Provider.getEntityManagerFactory().createEntityManager();
    }

    @Override
    public String toString() {
        return getId();
    }
}
