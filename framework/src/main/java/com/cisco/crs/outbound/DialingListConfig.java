/*
 * Maps one contact row of the dialing list table to a Config so the rest of the program can
 * create, query, change and remove contacts through the Config API. The public constructor builds
 * a fresh entity; store assigns it an ID and inserts it, the static queries wrap loaded rows
 * through the private constructor, rewrite merges edits made through the setters, and delete
 * removes by ID. Each database operation opens its own EntityManager and closes it in finally, so
 * no persistence context outlives a call. The due helper turns a minutes window around GMT
 * wall-clock now into a callback date range.
 */
package com.cisco.crs.outbound;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceException;
import javax.persistence.TypedQuery;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigIOException;
import com.cisco.persistence.Provider;
import com.cisco.persistence.entities.DialingListEntity;

/**
 * A contact of a campaign's dialing list. Created with Config.create, it is kept as a row of the
 * DialingList table (call status 1, pending); read back by the queries below, changed with
 * replace and removed with delete. The table has no column for the dial time, so it is not kept.
 */
public class DialingListConfig extends Config {
    private static final long serialVersionUID = 1L;

    /**
     * The only state: every getter and setter reads or writes this entity directly, and edits
     * reach the table only when rewrite runs.
     */
    private final DialingListEntity row;

    public DialingListConfig(int campaignID, String accountNumber, String firstName, String lastName,
            String phone1, String phone2, String phone3, String dialTime, short gmtOffsetPh1, boolean isDstPh1,
            short gmtOffsetPh2, boolean isDstPh2, short gmtOffsetPh3, boolean isDstPh3, Date callbackDateTime) {
        // The key joins campaign id and account number, 12 and "A100" giving "12/A100"; the
        // private constructor builds the same form from a loaded row.
        super(campaignID + "/" + accountNumber);
        row = new DialingListEntity();
        row.setCampaignID(campaignID);
        row.setAccountNumber(accountNumber);
        row.setFirstName(firstName);
        row.setLastName(lastName);
        row.setPhone01(phone1);
        row.setPhone02(phone2);
        row.setPhone03(phone3);
        row.setCallStatus(1);
        row.setGmtZonePhone01(gmtOffsetPh1);
        row.setGmtZonePhone02(gmtOffsetPh2);
        row.setGmtZonePhone03(gmtOffsetPh3);
        row.setDstZonePhone01(isDstPh1);
        row.setDstZonePhone02(isDstPh2);
        row.setDstZonePhone03(isDstPh3);
        row.setCallbackDateTime(callbackDateTime);
    }

    private DialingListConfig(DialingListEntity row) {
        super(row.getCampaignID() + "/" + row.getAccountNumber());
        // The loaded entity is kept as is, so setters change the object the query returned.
        this.row = row;
    }

    /**
     * Inserts the row under the next free ID. A row the table refuses gives the store's
     * ConstraintViolationException.
     */
    @Override
    protected void store() throws ConfigException {
        EntityManager em = Provider.getEntityManagerFactory().createEntityManager();
        try {
            // Holding the class lock from the MAX read through commit keeps two threads storing at
            // once from taking the same ID.
            synchronized (DialingListConfig.class) {
                em.getTransaction().begin();
                Integer max = em.createQuery("SELECT MAX(d.dialingListID) FROM DialingListEntity d", Integer.class)
                        .getSingleResult();
                // An empty table gives MAX null and the first row ID 1; with a largest ID of 41
                // the new row gets 42.
                row.setDialingListID(max == null ? 1 : max + 1);
                row.setLastUpdateDate(new Date());
                em.persist(row);
                em.getTransaction().commit();
            }
        } catch (PersistenceException e) {
            // Walks the cause chain so a Hibernate constraint violation wrapped at any depth is
            // rethrown itself, unchecked, instead of as ConfigException.
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof org.hibernate.exception.ConstraintViolationException) {
                    throw (org.hibernate.exception.ConstraintViolationException) t;
                }
            }
            // Every other persistence failure becomes a ConfigException carrying the original as
            // cause.
            throw new ConfigException("cannot store dialing list record " + getKey(), e);
        } finally {
            // Runs on every exit path, so a transaction left open by any failure before commit is
            // rolled back before the manager closes.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            em.close();
        }
    }

    /** The rows matching the JPQL condition on d (parameters ?1, ?2 ...), at most max (0: all), by ID. */
    private static Config[] records(int max, String where, Object... params) throws ConfigException {
        EntityManager em = Provider.getEntityManagerFactory().createEntityManager();
        try {
            TypedQuery<DialingListEntity> q = em.createQuery(
                    "SELECT d FROM DialingListEntity d WHERE " + where + " ORDER BY d.dialingListID", DialingListEntity.class);
            for (int i = 0; i < params.length; i++) {
                // JPQL positional parameters start at 1, so params[0] binds ?1.
                q.setParameter(i + 1, params[i]);
            }
            // A max of 0 or below leaves the result unlimited.
            if (max > 0) {
                q.setMaxResults(max);
            }
            List<DialingListEntity> rows = q.getResultList();
            Config[] out = new Config[rows.size()];
            for (int i = 0; i < out.length; i++) {
                // After em.close these entities are detached, so changes to them are saved through
                // rewrite's merge.
                out[i] = new DialingListConfig(rows.get(i));
            }
            return out;
        } catch (PersistenceException e) {
            // Read failures surface as ConfigIOException with the persistence error as cause.
            throw new ConfigIOException("cannot read dialing list records", e);
        } finally {
            em.close();
        }
    }

    /** Up to count contacts of the campaign in any of the call statuses. */
    public static Config[] getDialingListRecords(int campaignID, int count, int[] callStatus)
            throws ConfigException, IOException, ClassNotFoundException {
        // The int array is boxed into a List because IN ?2 binds a collection parameter.
        List<Integer> s = new ArrayList<Integer>();
        for (int c : callStatus) {
            s.add(c);
        }
        // Here a count of 0 or less returns an empty array without querying, unlike records where
        // 0 means no limit.
        return count <= 0 ? new Config[0] : records(count, "d.campaignID = ?1 AND d.callStatus IN ?2", campaignID, s);
    }

    public static Config[] getDialingListRecordsByCallStatus(int callStatus) throws ConfigException, IOException, ClassNotFoundException {
        return records(0, "d.callStatus = ?1", callStatus);
    }

    public static Config[] getDialingListRecordsByCallResult(int callResult) throws ConfigException, IOException, ClassNotFoundException {
        return records(0, "d.callResult = ?1", callResult);
    }

    public static Config[] getDialingListRecordsByPhoneNum(String phone) throws ConfigException, IOException, ClassNotFoundException {
        // One value bound to ?1 matches a number in any of the three phone columns.
        return records(0, "d.phone01 = ?1 OR d.phone02 = ?1 OR d.phone03 = ?1", phone);
    }

    /** All callbacks (call status 4). */
    public static Config[] getCallbackRecords() throws ConfigException, IOException, ClassNotFoundException {
        // Across every campaign, with no limit or time window.
        return getDialingListRecordsByCallStatus(4);
    }

    /** Up to count callbacks of the campaign due within limit minutes either side of now. */
    public static Config[] getCallbackRecords(int campaignID, int count, int limit) throws ConfigException, IOException, ClassNotFoundException {
        return due(4, campaignID, count, limit);
    }

    /** All retries with delay (call status 8). */
    public static Config[] getRetriesWithDelayRecords() throws ConfigException, IOException, ClassNotFoundException {
        return getDialingListRecordsByCallStatus(8);
    }

    /** Up to count retries with delay of the campaign due within limit minutes either side of now. */
    public static Config[] getRetriesWithDelayRecords(int campaignID, int count, int limit) throws ConfigException, IOException, ClassNotFoundException {
        // Same query as the callbacks above, only with call status 8.
        return due(8, campaignID, count, limit);
    }

    /** Callback times are kept as GMT wall clock (CMgrUtil.convertToGmt), so now is taken the same way. */
    private static Config[] due(int callStatus, int campaignID, int count, int limit) throws ConfigException {
        long now = System.currentTimeMillis();
        // getOffset includes daylight saving at this instant; for a default zone two hours ahead
        // of GMT it returns 7,200,000 and now moves back two hours.
        now -= TimeZone.getDefault().getOffset(now);
        // A limit of 15 gives now minus and plus 900,000 ms, BETWEEN including both ends; the long
        // 60000L keeps limit * 60000 from overflowing int once limit passes 35,791.
        return count <= 0 ? new Config[0] : records(count, "d.campaignID = ?1 AND d.callStatus = ?2 AND d.callbackDateTime BETWEEN ?3 AND ?4",
                campaignID, callStatus, new Date(now - limit * 60000L), new Date(now + limit * 60000L));
    }

    /** A contact read as a callback (call status 4) stays one while it is dialed. */
    public boolean isCallback() {
        return getCallStatus() == 4;
    }

    /** The contact as one line of an export file. */
    public String exportString() {
        // Fields are joined with commas in a fixed order, ID first; a null field prints as "null".
        return getDialingListID() + "," + getCampaignID() + "," + getAccountNumber() + "," + getFirstName() + ","
                + getLastName() + "," + getPhone01() + "," + getPhone02() + "," + getPhone03();
    }

    /** Writes the changed row. */
    @Override
    protected void rewrite() throws ConfigException {
        EntityManager em = Provider.getEntityManagerFactory().createEntityManager();
        try {
            em.getTransaction().begin();
            // The update time is set before merge so it is written in the same transaction as the
            // change.
            row.setLastUpdateDate(new Date());
            // merge copies this row's state onto a managed copy, which works for rows loaded by
            // earlier, already closed managers.
            em.merge(row);
            em.getTransaction().commit();
        } catch (PersistenceException e) {
            // Failures become ConfigIOException; the finally block rolls back any open
            // transaction.
            throw new ConfigIOException("cannot update dialing list record " + getDialingListID(), e);
        } finally {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            em.close();
        }
    }

    public void delete() throws ConfigException {
        EntityManager em = Provider.getEntityManagerFactory().createEntityManager();
        try {
            em.getTransaction().begin();
            // The row is looked up again by ID in this manager; if it is already gone nothing is
            // removed and the commit still succeeds.
            DialingListEntity e = em.find(DialingListEntity.class, getDialingListID());
            if (e != null) {
                em.remove(e);
            }
            em.getTransaction().commit();
        } catch (PersistenceException e) {
            throw new ConfigIOException("cannot delete dialing list record " + getDialingListID(), e);
        } finally {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            em.close();
        }
    }

    /**
     * Set by store on insert, or taken from the loaded row.
     */
    public int getDialingListID() {
        return row.getDialingListID();
    }

    public int getCampaignID() {
        return row.getCampaignID();
    }

    public String getAccountNumber() {
        return row.getAccountNumber();
    }

    public String getFirstName() {
        return row.getFirstName();
    }

    public String getLastName() {
        return row.getLastName();
    }

    public String getPhone01() {
        return row.getPhone01();
    }

    public String getPhone02() {
        return row.getPhone02();
    }

    public String getPhone03() {
        return row.getPhone03();
    }

    public int getOrigCallStatus() {
        return row.getOrigCallStatus();
    }

    public int getCallsMadeToPhone01() {
        return row.getCallsMadeToPhone01();
    }

    public int getCallsMadeToPhone02() {
        return row.getCallsMadeToPhone02();
    }

    public int getCallsMadeToPhone03() {
        return row.getCallsMadeToPhone03();
    }

    public short getGmtZonePhone01() {
        return row.getGmtZonePhone01();
    }

    public short getGmtZonePhone02() {
        return row.getGmtZonePhone02();
    }

    public short getGmtZonePhone03() {
        return row.getGmtZonePhone03();
    }

    public int getCallStatus() {
        return row.getCallStatus();
    }

    public int getCallResult() {
        return row.getCallResult();
    }

    public int getLastNumberDialed() {
        return row.getLastNumberDialed();
    }

    public int getCallsMadeToCallbackNum() {
        return row.getCallsMadeToCallbackNum();
    }

    public String getCallbackNumber() {
        return row.getCallbackNumber();
    }

    public Date getCallbackDateTime() {
        return row.getCallbackDateTime();
    }

    /**
     * Setters change only the in-memory row; rewrite writes them to the table.
     */
    public void setCallStatus(int v) {
        row.setCallStatus(v);
    }

    public void setCallResult(int v) {
        row.setCallResult(v);
    }

    public void setLastNumberDialed(int v) {
        row.setLastNumberDialed(v);
    }

    public void setCallsMadeToCallbackNum(int v) {
        row.setCallsMadeToCallbackNum(v);
    }

    public void setCallbackNumber(String v) {
        row.setCallbackNumber(v);
    }

    public void setCallbackDateTime(Date v) {
        row.setCallbackDateTime(v);
    }

    public void setCallResult01(int v) {
        row.setCallResult01(v);
    }

    public void setCallResult02(int v) {
        row.setCallResult02(v);
    }

    public void setCallResult03(int v) {
        row.setCallResult03(v);
    }

    public boolean isDstZonePhone01() {
        return row.getDstZonePhone01();
    }

    public boolean isDstZonePhone02() {
        return row.getDstZonePhone02();
    }

    public boolean isDstZonePhone03() {
        return row.getDstZonePhone03();
    }

    public boolean isRetry() {
        return row.getRetry();
    }

    public void setRetry(boolean v) {
        row.setRetry(v);
    }

    public void setCallsMadeToPhone01(int v) {
        row.setCallsMadeToPhone01(v);
    }

    public void setCallsMadeToPhone02(int v) {
        row.setCallsMadeToPhone02(v);
    }

    public void setCallsMadeToPhone03(int v) {
        row.setCallsMadeToPhone03(v);
    }
}
