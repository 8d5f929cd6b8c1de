package com.cisco.crs.outbound;

import java.util.Date;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceException;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.persistence.Provider;
import com.cisco.persistence.entities.DialingListEntity;

/**
 * A contact of a campaign's dialing list. Created with Config.create, it is kept as a row of the
 * DialingList table (call status 1, pending). The table has no columns for the dial time, time
 * zone offsets, DST flags and callback time, so those are not kept.
 */
public class DialingListConfig extends Config {
    private static final long serialVersionUID = 1L;

    private final DialingListEntity row = new DialingListEntity();

    public DialingListConfig(int campaignID, String accountNumber, String firstName, String lastName,
            String phone1, String phone2, String phone3, String dialTime, short gmtOffsetPh1, boolean isDstPh1,
            short gmtOffsetPh2, boolean isDstPh2, short gmtOffsetPh3, boolean isDstPh3, Date callbackDateTime) {
        super(campaignID + "/" + accountNumber);
        row.setCampaignID(campaignID);
        row.setAccountNumber(accountNumber);
        row.setFirstName(firstName);
        row.setLastName(lastName);
        row.setPhone01(phone1);
        row.setPhone02(phone2);
        row.setPhone03(phone3);
        row.setCallStatus(1);
    }

    /**
     * Inserts the row under the next free ID. A row the table refuses gives the store's
     * ConstraintViolationException.
     */
    @Override
    protected void store() throws ConfigException {
        EntityManager em = Provider.getEntityManagerFactory().createEntityManager();
        try {
            em.getTransaction().begin();
            Integer max = em.createQuery("SELECT MAX(d.dialingListID) FROM DialingListEntity d", Integer.class)
                    .getSingleResult();
            row.setDialingListID(max == null ? 1 : max + 1);
            row.setLastUpdateDate(new Date());
            em.persist(row);
            em.getTransaction().commit();
        } catch (PersistenceException e) {
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof org.hibernate.exception.ConstraintViolationException) {
                    throw (org.hibernate.exception.ConstraintViolationException) t;
                }
            }
            throw new ConfigException("cannot store dialing list record " + getKey(), e);
        } finally {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            em.close();
        }
    }
}
