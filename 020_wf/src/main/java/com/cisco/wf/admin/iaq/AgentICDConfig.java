/*
 * Reads agent profile entries from an LDAP directory, pairs each with its user entry and returns
 * the agents as AgentData objects, with a small command-line harness that prints the results. The
 * constructor sets the user naming attribute and object class, then opens a shared JNDI context
 * through the fail-proof operations helper. getAllAgents searches the profile base for profiles
 * whose extension starts with a digit, retrying on LDAP failures and reconnecting between
 * attempts. It then hands the list to paramRetriever worker threads, which look up names and user
 * IDs in batched OR searches, and finally keeps only the valid agents and trims their extensions.
 * findAgentID resolves a single agent on a connection it opens and closes itself.
 */
package com.cisco.wf.admin.iaq;

import com.cisco.repository.RepositoryException;
import com.cisco.wf.admin.AdminTrace;
import com.cisco.wf.admin.ICDEnabler;
import com.cisco.wf.admin.LDAPConfig;
import com.cisco.wf.admin.LDAPConfigLite;
import com.cisco.wfframework.repository.LDAPFailProofOperations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class AgentICDConfig {
    protected static final String JNDI_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";

    /**
     * Connection settings kept only so that initLDAPSettings can rebuild the JNDI environment,
     * including when a retry reconnects.
     */
    private String LDAP_URL;
    private String MGR_DN;
    private String MGR_PW;
    String PROFILE_BASE;  //search base for agent profiles
    String USER_BASE;     //search base for users

    /**
     * The user-entry attribute that holds an agent's ID; the constructor falls back to cn when the
     * helper returns null or an empty string.
     */
    String namingAttribute;
    /**
     * Shared JNDI environment that the fail-proof helper uses for searches; worker threads and
     * findAgentID also open their own connections from it.
     */
    Hashtable env;
    /**
     * Object class that every user search filter requires; the fallback is ciscoocUser when the
     * helper gives nothing.
     */
    String userObjClass;

    /**
     * Number of search attempts in getAllAgents: attempts 0 and 1 reconnect and retry, and a
     * failure on attempt 2 is rethrown.
     */
    private final int NUM_RETRIES = 3;

    public static final String CN_AT = "cn";

    public static final String CCNAPPS_EXT = "-CCNProfile";
    public static final String IAQ_EXTN_AT = "ciscoCCNatIAQExtension";
    public static final String PROFILE_OWNER_AT = "ciscoatProfileOwner";
    public static final String GUID_AT = "ciscoatGUID";
    /**
     * Profile searches fetch only these three attributes, so other profile attributes are never
     * present in the results read below.
     */
    public static final String[] ATTRS_TO_RETURN =
        { PROFILE_OWNER_AT, IAQ_EXTN_AT, GUID_AT };
    public static final String CCNAPP_PROFILE_OBJ = "ciscoCCNocAppProfile";

    public static final String FIRSTNAME_AT = "givenName";
    public static final String LASTNAME_AT = "sn";

    private String profileDN;
    /**
     * Shared context and search controls set by initLDAPSettings; a reconnect replaces both.
     */
    private DirContext ctx;
    private SearchControls constraints;
    private ICDEnabler icde;

    /**
     * Set in the constructor before initLDAPSettings runs, because initLDAPSettings gets its
     * connection from it.
     */
    LDAPFailProofOperations ldapOps = null;
    /**
     * Caps the number of worker threads started by retrieveADParameters; with the value 1, a
     * single worker walks the whole list.
     */
    private static final int THROTTLE = 1;

    /**
     * The input array is ignored; the two listing tests run against the directory in a fixed
     * order.
     */
    public void runTests(String[] input)
    throws RepositoryException
    {
        listAllAgentTest();

        listAllAgentIDTest();
    }

    protected void printAgentData(AgentData ad)
    {
        System.out.println(ad.getUserID() +
                           ": " +
                           ad.getFullName()  +
                           " extn: " +
                           ad.getIAQExtension() +
                           " GUID: " +
                           ad.getGUID());

    }

    /**
     * Order matters here: the naming attribute and user object class are resolved first, then
     * ldapOps is set, and only then does initLDAPSettings open the connection that depends on it.
     */
    public AgentICDConfig(String ldapServer, String login, String password,
                          String profileBase, String userBase)
    throws RepositoryException
    {
        LDAP_URL = ldapServer;
        MGR_DN = login;
        MGR_PW = password;

        PROFILE_BASE = profileBase;
        USER_BASE = userBase;

        try {
            // Any exception from building the helper or reading its values is wrapped in a single
            // RepositoryException, so a failure here stops construction before a connection is
            // opened.
            icde = new ICDEnabler( new LDAPConfig() );

            //Punt if above does not work
            String na = icde.getNamingAttribute();
            // A null or zero-length answer counts as missing; for example an empty string selects
            // cn.
            namingAttribute = (na != null && na.length() > 0) ?
                              na : AgentICDConfig.CN_AT;

            String uoc = icde.getUserObjectClass();
            userObjClass = (uoc != null && uoc.length() > 0) ?
                           uoc : "ciscoocUser";
        }
        catch (Exception e)
        {
            throw new RepositoryException("AgentICDConfig: can't get namingAttrib", e);
        }

        // Passing null leaves the choice of configuration to the helper's factory method.
        ldapOps = LDAPFailProofOperations.getLDAPFailProofOperations(null);
        initLDAPSettings();
    }

    /**
     * Rebuilds the environment and replaces the shared context, and is called both at construction
     * and after a failed search attempt.
     */
    private void initLDAPSettings()
    throws RepositoryException
    {
        // Holds the six connection settings: simple bind with the manager credentials, and
        // referrals followed rather than reported.
        env = new Hashtable(6, 0.75f);
        env.put(Context.INITIAL_CONTEXT_FACTORY, JNDI_CONTEXT_FACTORY);
        env.put(Context.PROVIDER_URL, LDAP_URL);
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, MGR_DN);
        env.put(Context.SECURITY_CREDENTIALS, MGR_PW);
        env.put(Context.REFERRAL, "follow");

        profileDN = null;
        // The old context is closed before it is replaced, and a close failure is only logged, so
        // reconnecting always goes ahead.
        if (ctx != null) {
            try {
                ctx.close();
            } catch (NamingException ne) {
                AdminTrace.debug.println(ne);
            }
        }
        try {
            // Both the JNDI and the framework repository exception are mapped to the same
            // RepositoryException type that callers see.
            ctx = ldapOps.getLDAPConnection(env);
            constraints = new SearchControls();
            constraints.setReturningAttributes(ATTRS_TO_RETURN);
            constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

        } catch (javax.naming.NamingException e) {
            throw new RepositoryException("AgentICDConfig init error.", e);
        }
        catch (com.cisco.wfframework.repository.RepositoryException re)
        {
            throw new RepositoryException("AgentICDConfig init error.", re);
        }
    }

    /**
     * Skips the per-agent name lookup, so the result depends on the validity AgentData already
     * reports after the profile search alone.
     */
    public AgentData[] getAllSimpleAgentData() throws RepositoryException
    {
        return getAllAgents(false);
    }

    /**
     * Chooses settings by argument count: none reads the configuration file, one replaces only the
     * server URL, and two switch to a fixed set of lab settings; three or more keep the built-in
     * defaults.
     */
    public static void main(String[] argv)
    {
        String server = "ldap://203.0.113.10:8404";
        String login = "cn=Directory Manager, o=corp.example";
        String password = "CHANGE_ME";
        String profileBase = "ou=profiles, ou=CCN, o=corp.example";
        String userBase = "ou=Users, o=corp.example";

        /* from config file */
        if (argv.length == 0)
        {
            // Only this path reads the configuration file; the other paths rely on the values set
            // above.
            LDAPConfigLite lc = new LDAPConfigLite();
            server =     lc.getLDAP_URL();
            login =      lc.getMGR_DN();
            password =   lc.getMGR_PW();
            profileBase = lc.getPROFILE_BASE();
            userBase =   lc.getUSERBASE();
        }

        if (argv.length == 1) server = argv[0];
        if ( argv.length == 2) {
            server = "ldap://203.0.113.20:389";
            login = "cn=Administrator, cn=users, dc=lab-host, dc=corp, dc=example";
            password = "CHANGE_ME";
            profileBase = "ou=profiles, ou=CCN, dc=lab-host, dc=corp, dc=example";
            userBase = "cn=Users, dc=lab-host, dc=corp, dc=example";
        }

        System.out.println("server = " + server);
        System.out.println("login = " + login);
        // The password is masked so that it never reaches the console.
        System.out.println("password = ********");
        System.out.println("profileBase = " + profileBase);
        System.out.println("userBase = " + userBase);

        try
        {
            AgentICDConfig aic =
                new AgentICDConfig(server,
                                   login,
                                   password,
                                   profileBase,
                                   userBase);

            System.out.println("naming attribute = " + aic.namingAttribute);
            aic.runTests(argv);
        }
        catch (com.cisco.repository.RepositoryException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Prints one agent ID per line in directory search order.
     */
    private void listAllAgentIDTest()
        throws RepositoryException
    {
        String[] agents = getAllAgentIDs();
        for (int i = 0; i < agents.length; i++)
        {
            System.out.println(agents[i]);
        }
    }

    // escapes the special characters of an LDAP search filter value
    static String escapeFilterValue(String value)
    {
        // A null value comes back as null, and every other character is copied unchanged; for
        // example a*b(c) becomes a\2ab\28c\29, so user input cannot add wildcards or close a
        // filter group.
        if (value == null) return null;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                // The backslash gets its own escape so that an existing backslash cannot combine
                // with later text into a different escape.
                case '\\': sb.append("\\5c"); break;
                case '*':  sb.append("\\2a"); break;
                case '(':  sb.append("\\28"); break;
                case ')':  sb.append("\\29"); break;
                case '\0': sb.append("\\00"); break;
                default:   sb.append(c);
            }
        }
        return sb.toString();
    }

    //start at most THROTTLE worker threads, each handling every THROTTLE-th entry,
    //and wait for all of them to finish
    public void retrieveADParameters(AgentData[] list)
    {
        // Worker i handles entries i, i+THROTTLE, i+2*THROTTLE and so on, so the workers split the
        // list without overlap, and an empty list starts no worker.
        if (list == null) return;

        // The smaller of THROTTLE and the list length; with THROTTLE 1 and ten agents, one worker
        // handles indices 0 to 9.
        int numWorkers = (THROTTLE < list.length) ? THROTTLE : list.length;
        paramRetriever[] workers = new paramRetriever[numWorkers];

        for (int i = 0; i < numWorkers; i++)
        {
            workers[i] = new paramRetriever(this, list, i, THROTTLE);
            workers[i].start();
        }

        // Joining every worker makes the call return only after all lookups have finished writing
        // into the shared AgentData objects; an interrupt only skips the wait for that worker.
        for (int i = 0; i < numWorkers; i++)
        {
            try {
                workers[i].join();
            } catch (InterruptedException e) {
                //dont care , subthread cleans up
            }
        }
    }

    /**
     * Runs a single search with no retry and derives each ID from the profile entry name rather
     * than from the owner attribute.
     */
    public String[] getAllAgentIDs() throws RepositoryException
    {
        ArrayList retval = new ArrayList();

        NamingEnumeration resultsEnum = null;
        SearchResult resultEntry;
        String profileName;

        // The OR of ten prefix matches selects profiles whose extension starts with a digit from 0
        // to 9, skipping profiles with no extension or one that starts with another character.
        String filter =
            "(&(objectclass=" +
            AgentICDConfig.CCNAPP_PROFILE_OBJ +
            ")" + "(|" +
            "(" + AgentICDConfig.IAQ_EXTN_AT + "=0*)" +
            "(" + AgentICDConfig.IAQ_EXTN_AT + "=1*)" +
            "(" + AgentICDConfig.IAQ_EXTN_AT + "=2*)" +
            "(" + AgentICDConfig.IAQ_EXTN_AT + "=3*)" +
            "(" + AgentICDConfig.IAQ_EXTN_AT + "=4*)" +
            "(" + AgentICDConfig.IAQ_EXTN_AT + "=5*)" +
            "(" + AgentICDConfig.IAQ_EXTN_AT + "=6*)" +
            "(" + AgentICDConfig.IAQ_EXTN_AT + "=7*)" +
            "(" + AgentICDConfig.IAQ_EXTN_AT + "=8*)" +
            "(" + AgentICDConfig.IAQ_EXTN_AT + "=9*)" +
            "))";

        try {

            // The search runs on the shared context and environment, so it sees the connection set
            // by the most recent initLDAPSettings.
            resultsEnum = ldapOps.doLDAPSearch(ctx, env, PROFILE_BASE,
                                               filter, constraints);

            while (resultsEnum != null && resultsEnum.hasMore())
            {
                resultEntry = (SearchResult) resultsEnum.next();
                profileName = resultEntry.getName();
                // Strips the leading cn= and the profile suffix from the relative name; for
                // cn=agent7-CCNProfile the start is 3 and the end is 9, which gives agent7.
                String agentID =
                    profileName.substring(AgentICDConfig.CN_AT.length() + 1,
                                          profileName.indexOf(AgentICDConfig.CCNAPPS_EXT));
                retval.add(agentID);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RepositoryException("getIAQExtn fails", e);
        } finally {
            try {
                if (resultsEnum != null) {
                    resultsEnum.close();
                }
            } catch (NamingException ne) {
            }
        }
        // Copies the list into a typed array of the same size and order.
        int numAgents = retval.size();
        String[] agentList = new String[numAgents];
        for (int i = 0; i < numAgents; i++)
        {
            agentList[i] = (String) retval.get(i);
        }

        return agentList;
    }

    private void listAllAgentTest()
    throws RepositoryException
    {
        long start = (new java.util.Date()).getTime();
        AgentData[] adList = getAllAgents();
        long end = (new java.util.Date()).getTime();

        for (int i = 0; i < adList.length; i++)
        {
            printAgentData(adList[i]);
        }

        System.out.println("Time spent retrieving all " + adList.length
                           + " agents: "
                           + (1.0F * (end - start) / 1000));
    }

    /**
     * The full path, including the worker lookups that mark agents valid and fill in names.
     */
    public AgentData[] getAllAgents()
    throws RepositoryException
    {
        return getAllAgents(true);
    }

    /**
     * Collects the profiles with retries, optionally fills each agent from its user entry, then
     * returns only agents marked valid, with trimmed extensions.
     */
    private AgentData[] getAllAgents(boolean getCompleteInfo)
    throws RepositoryException
    {
        ArrayList retval = new ArrayList();

        NamingEnumeration resultsEnum = null;
        SearchResult resultEntry;
        String profileName, owner, GUID;
        AgentData ad;

        // Same digit-prefix filter as getAllAgentIDs, so both methods select the same set of
        // profiles.
        String filter =
            "(&(objectclass=" +
            AgentICDConfig.CCNAPP_PROFILE_OBJ +
            ")" + "(|" +
            "(" + AgentICDConfig.IAQ_EXTN_AT + "=0*)" +
            "(" + AgentICDConfig.IAQ_EXTN_AT + "=1*)" +
            "(" + AgentICDConfig.IAQ_EXTN_AT + "=2*)" +
            "(" + AgentICDConfig.IAQ_EXTN_AT + "=3*)" +
            "(" + AgentICDConfig.IAQ_EXTN_AT + "=4*)" +
            "(" + AgentICDConfig.IAQ_EXTN_AT + "=5*)" +
            "(" + AgentICDConfig.IAQ_EXTN_AT + "=6*)" +
            "(" + AgentICDConfig.IAQ_EXTN_AT + "=7*)" +
            "(" + AgentICDConfig.IAQ_EXTN_AT + "=8*)" +
            "(" + AgentICDConfig.IAQ_EXTN_AT + "=9*)" +
            "))";

        // The loop exits through the break after the first attempt that completes, or through the
        // throw on the last failed attempt.
        for (int i = 0; i < NUM_RETRIES; i++) {
            // Clearing at the start of each attempt drops any agents read before a failure, so no
            // retry adds duplicates.
            retval.clear();
            try {
                resultsEnum = ldapOps.doLDAPSearch(ctx, env, PROFILE_BASE,
                                                   filter, constraints);

                while (resultsEnum != null && resultsEnum.hasMore())
                {
                    GUID = null;
                    owner = "";
                    resultEntry = (SearchResult) resultsEnum.next();
                    profileName = resultEntry.getName();
                    Attribute ownerExtnAttrib =
                        resultEntry.getAttributes().
                        get(PROFILE_OWNER_AT);

                    // The owner attribute takes priority; only when it is absent is the owner
                    // parsed from the profile name, so cn=agent7-CCNProfile yields agent7.
                    if (ownerExtnAttrib != null)
                    {
                        owner = (String) ownerExtnAttrib.get();
                    }
                    else
                    {
                        owner = profileName.substring(AgentICDConfig.CN_AT.length() + 1,
                                                      profileName.indexOf(AgentICDConfig.CCNAPPS_EXT));
                    }

                    Attribute GUIDAttrib = resultEntry.getAttributes().get(GUID_AT);
                    if (GUIDAttrib != null)
                    {
                        GUID = (String) GUIDAttrib.get();
                    }

                    // The owner is the provisional user ID; the worker may replace it with the
                    // naming attribute value from the user entry.
                    String agentID = owner;
                    AdminTrace.debug.println("Creating AgentData for user: " + agentID);
                    ad = new AgentData(agentID);

                    Attribute iaqExtnAttrib =
                        resultEntry.getAttributes().
                        get(IAQ_EXTN_AT);

                    // A profile without an extension attribute keeps whatever extension AgentData
                    // starts with, and the worker then tries to load it.
                    if (iaqExtnAttrib != null)
                        ad.setIAQExtension((String) iaqExtnAttrib.get());

                    ad.setOwner(owner);
                    ad.setGUID(GUID);
                    retval.add(ad);
                }
                // search succeeded, no retry needed
                break;
            } catch (com.cisco.wfframework.repository.RepositoryException e) {
                // Only the last attempt rethrows; earlier ones log how many entries were read and
                // reconnect before trying again.
                if (i == (NUM_RETRIES - 1)) {
                    throw new RepositoryException("getAllAgents fails", e);
                } else {
                    AdminTrace.debug.println(
                        "!!!ldap RepositoryException while looking up profile objects, retry #: " + i +
                        " read: " + retval.size(), e);
                    // Reconnecting here also replaces ctx, so the next attempt searches on a fresh
                    // connection.
                    initLDAPSettings();
                }
            } catch (javax.naming.NamingException e) {
                if (i == (NUM_RETRIES - 1)) {
                    throw new RepositoryException("getAllAgents fails", e);
                } else {
                    AdminTrace.debug.println(
                        "!!!ldap NamingException while looking up profile objects, retry #: " + i +
                        " read: " + retval.size(), e);
                    initLDAPSettings();
                }
            } finally {
                try {
                    // The enumeration of every attempt is closed whether that attempt succeeded or
                    // failed, and a close error is ignored.
                    if (resultsEnum != null) {
                        resultsEnum.close();
                    }
                } catch (NamingException ne) {
                }
            }
        }

        int numAgents = retval.size();
        AgentData[] allAgentData = new AgentData[numAgents];
        for (int i = 0; i < numAgents; i++)
        {
            allAgentData[i] = (AgentData) retval.get(i);
        }

        // Only this path starts the worker threads; the call returns after they finish, so the
        // validity check below sees their results.
        if (getCompleteInfo)
        {
            retrieveADParameters(allAgentData);
        }

        // keep only agents marked valid (user entry found)
        ArrayList finalAgents = new ArrayList();
        // Agents the workers could not match to a user entry are dropped; the log line below
        // reports both counts.
        for (int i = 0; i < numAgents; i++)
        {
            AgentData validAgent = allAgentData[i];
            if (validAgent.getIsValid())
            {
                finalAgents.add(validAgent);
            }
        }
        int numFinalAgents = finalAgents.size();
        AgentData[] agentData = new AgentData[numFinalAgents];

        AdminTrace.debug.println("Num of all agents: " + numAgents + "  .Num of valid agents: " + numFinalAgents);

        String origStr, trimStr;

        for (int i = 0; i < numFinalAgents; i++)
        {
            ad = (AgentData) finalAgents.get(i);

            // trim blanks and tabs from extension
            origStr = ad.getIAQExtension();
            // Only whitespace at the two ends is removed; for example an extension of space 1234
            // tab has length 6, trims to 1234 with length 4, and so is replaced and logged.
            int origStrLen = origStr.length();
            trimStr = origStr.trim();

            if ( origStrLen != trimStr.length() )
            {
                AdminTrace.debug.println("Trim Agent " + ad.getUserID() +
                                         " Extension (strings delimited by [] since there may be blanks): " +
                                         "Original Extension=" + "[" + origStr + "]" +
                                         "  Trimmed=" + "[" + trimStr + "]");
                ad.setIAQExtension(trimStr);
            }
            agentData[i] = ad;
        }

        return agentData;
    }

    /**
     * Uses a connection of its own, closed in the finally block, so it does not touch the shared
     * context; it returns the naming attribute of the first matching user, or null when nothing
     * matches or the search fails.
     */
    public String findAgentID(String owner, String GUID) throws RepositoryException
    {
        DirContext ownCtx = null;
        SearchControls namingConstraints;

        try {
            // Only the naming attribute is requested, so the search returns nothing else about the
            // user.
            ownCtx = ldapOps.getLDAPConnection(env);
            namingConstraints = new SearchControls();
            String[] attrsToReturn = { namingAttribute };
            namingConstraints.setReturningAttributes(attrsToReturn);
            namingConstraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
        } catch (javax.naming.NamingException e) {
            throw new RepositoryException("unable to find agentID: error.", e);
        }
        catch (com.cisco.wfframework.repository.RepositoryException re)
        {
            throw new RepositoryException("unable to find agentID - RepositoryException.", re);
        }

        String agentID = null;
        Attributes privateResults = null;
        Attribute tempHolder = null;
        String objFilter = "(&(objectclass=" + userObjClass + ")(";
        System.out.println("looking for agentID : GUID: " + GUID);
        // The GUID is preferred when given; otherwise the owner is matched against the naming
        // attribute, and either value is escaped before it goes into the filter.
        String useGUID = (GUID != null) ?
                         (GUID_AT + "=" + escapeFilterValue(GUID) + "))") :
                         (namingAttribute + "=" + escapeFilterValue(owner) + "))");

        String filter = objFilter + useGUID;
        System.out.println("finding agentID with filter:  " + filter);
        StringBuffer buf = new StringBuffer("");
        NamingEnumeration ne = null;
        SearchResult sr;
        boolean foundAgentID = false;

        try
        {
            try
            {
                ne = ldapOps.doLDAPSearch(ownCtx, env, USER_BASE,
                                          filter, namingConstraints);
                // Only the first result is used; any further matches are ignored.
                if ( ne != null  && ne.hasMore())
                {
                    foundAgentID = true;
                    sr = (SearchResult) ne.next();
                    if (sr != null)
                    {
                        privateResults = sr.getAttributes();
                    }
                    if (privateResults != null)
                    {
                        System.out.println("found entry looking for:  " + namingAttribute + "  " + privateResults);
                        tempHolder = privateResults.get(namingAttribute);
                        if (tempHolder != null)
                        {
                            agentID = (String) tempHolder.get();
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // Search errors are printed and swallowed, so the caller gets null instead of an
                // exception.
                System.out.println(e.toString());
            }
        } finally {
            if ( ne != null)
            {
                try
                {
                    ne.close();
                }
                catch (NamingException neNe) {
                    AdminTrace.debug.println(neNe);
                }
            }
            // Closing the private context here keeps each call from leaving a connection open.
            if (ownCtx != null)
            {
                try {
                    ownCtx.close();
                } catch (NamingException ctxNe) {
                    AdminTrace.debug.println(ctxNe);
                }
            }
        }

        // A match without a naming attribute also yields null, because agentID stays null in that
        // case.
        return (foundAgentID == true) ? agentID : null;
    }

    /**
     * Worker thread that opens its own context, walks its share of the list, and writes names,
     * user IDs, validity and extensions straight into the shared AgentData objects.
     */
    static class paramRetriever extends Thread
    {
        private AgentData[] list;
        private int start, increment;
        private DirContext ownCtx;
        private SearchControls namingConstraints;
        final AgentICDConfig config;

        /**
         * start is this worker's first index and increment the stride between the entries it
         * handles.
         */
        protected paramRetriever(AgentICDConfig config, AgentData[] list, int start, int increment)
        {
            this.config = config;
            this.list = list;
            this.start = start;
            this.increment = increment;
        }

        /**
         * Sends one OR search for every agent in the map and writes the results back into the
         * matched AgentData; errors are only logged, so missing users leave their agents
         * unchanged.
         */
        protected void loadFullName( Map agentDataMap)
        throws RepositoryException
        {
            StringBuffer filter = new StringBuffer();
            filter.append("(&(objectclass=");
            filter.append(config.userObjClass);
            filter.append(")(|");

            // With a GUID key g1 and an owner key agent7 under naming attribute cn, the loop
            // builds (&(objectclass=X)(|(ciscoatGUID=g1)(cn=agent7))), where X is the user object
            // class.
            Iterator agentIterator = agentDataMap.values().iterator();

            while ( agentIterator.hasNext() )
            {
                filter.append("(");
                AgentData ad = (AgentData) agentIterator.next();
                String guid = ad.getGUID();
                // This choice must match the key used in run: agents queued by GUID are searched
                // by GUID, and the rest by owner.
                if ( guid!= null)
                {
                    filter.append(AgentICDConfig.GUID_AT);
                    filter.append("=");
                    filter.append(escapeFilterValue(guid));
                }
                else
                {
                    filter.append(config.namingAttribute);
                    filter.append("=");
                    filter.append(escapeFilterValue(ad.getOwner()));
                }
                filter.append(")");
            }

            filter.append("))");

            AdminTrace.debug.println("filter" + filter);

            // The GUID and naming attribute are requested so that each result can be mapped back
            // to its map key.
            SearchControls searchControls = new SearchControls();
            String[] returnAttrs = {
                FIRSTNAME_AT,
                LASTNAME_AT,
                AgentICDConfig.GUID_AT,
                config.namingAttribute
            };

            searchControls.setReturningAttributes(returnAttrs);
            searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);

            int numResults = 0;
            NamingEnumeration searchResultNE = null;
            try {
                String firstName;
                String lastName;
                String userID;

                // Searches on this worker's own context rather than the shared one, so workers do
                // not share a connection.
                searchResultNE = ownCtx.search(config.USER_BASE, filter.toString(), searchControls);
                while (searchResultNE.hasMore()) {
                    numResults++;
                    AdminTrace.debug.println("result " + numResults);

                    SearchResult sr = (SearchResult) searchResultNE.next();
                    Attributes privateResults = sr.getAttributes();

                    // Entries that come back without any requested attribute are logged and
                    // skipped.
                    if (privateResults.size() > 0) // there is stuff to process
                    {
                        AdminTrace.debug.println("has attributes");
                        // Missing name parts become empty strings, so a user with only a first
                        // name gets that name followed by a space.
                        firstName = "";
                        lastName = "";

                        Attribute firstNameAttr = privateResults.get(FIRSTNAME_AT);
                        if (firstNameAttr != null) {
                            firstName = (String) firstNameAttr.get();
                        }

                        Attribute lastNameAttr = privateResults.get(LASTNAME_AT);
                        if (lastNameAttr != null) {
                            lastName = (String) lastNameAttr.get();
                        }

                        Attribute guidAttr = privateResults.get(AgentICDConfig.GUID_AT);
                        Attribute ownerAttr = privateResults.get(config.namingAttribute);

                        userID = null;

                        if ( ownerAttr != null )
                        {
                            userID = (String) ownerAttr.get();
                        }

                        AgentData ad = null;
                        // When the GUID is present but not a map key, as for an agent queued by
                        // owner, the owner value is tried as the key.
                        if(guidAttr != null)
                        {
                            // The key chosen here must mirror the one chosen in run(). When no
                            // agent is queued under the GUID, the owner key is tried as well.
                            ad = (AgentData) agentDataMap.get( (String) guidAttr.get());
                            if (ad == null && ownerAttr != null) {
                                ad = (AgentData) agentDataMap.get( (String) ownerAttr.get());
                            }

                        } else if( ownerAttr != null){
                            ad = (AgentData) agentDataMap.get( (String) ownerAttr.get());
                        } else {
                            final String msg = "No key available (guid or owner)";
                            Exception e = new IllegalStateException( msg);
                            AdminTrace.debug.println( e);
                        }

                        AdminTrace.debug.println("about to set name ");
                        //only continue if get returns a value
                        if ( ad != null)
                        {
                            // The full name is set as soon as the entry matches, but the user ID
                            // and valid flag are set only when the naming attribute came back.
                            StringBuffer fullName = new StringBuffer(firstName);
                            fullName.append(" ");
                            fullName.append(lastName);
                            AdminTrace.debug.println("new name " + fullName);
                            ad.setFullName(fullName.toString());
                            if( userID != null) {
                                AdminTrace.debug.println("Setting user id to : " + userID);
                                ad.setUserID(userID);
                                ad.setIsValid(true );
                            }
                        } else {
                            final String msg = "Agent not in results";
                            Exception e = new IllegalStateException( msg);
                            AdminTrace.debug.println( e);
                        }
                    } else {
                        final String msg = "bad agent results";
                        Exception e = new IllegalStateException( msg);
                        AdminTrace.debug.println( e);
                    }
                }
                // Duplicate matches or users not found make the count differ from the map size;
                // this is only logged, and the agents stay as they are.
                if (numResults != agentDataMap.size()) {
                    final String msg = "ICD LDAP : returned # users does not match query";
                    Exception e = new IllegalStateException( msg);
                    AdminTrace.debug.println( e);
                }
            } catch (Exception e) {
                AdminTrace.debug.println( e);
            } finally {
                if (searchResultNE != null) {
                    try {
                        searchResultNE.close();
                    } catch (NamingException ne) {
                        AdminTrace.debug.println(ne);
                    }
                }
            }
        }

        /**
         * Reads the profile entry directly by its DN, built from the agent's current user ID and
         * the profile suffix, for example cn=agent7-CCNProfile, <profile base>, and leaves the
         * extension unchanged when the entry or attribute is absent.
         */
        protected void loadExtension(AgentData ad) throws RepositoryException
        {
            try {
                Attributes privateResults =
                    ownCtx.
                    getAttributes(AgentICDConfig.CN_AT + "=" +
                                   ad.getUserID() +
                                   AgentICDConfig.CCNAPPS_EXT + ", " +
                                   config.PROFILE_BASE,
                                   AgentICDConfig.ATTRS_TO_RETURN);
                if (privateResults == null) return;
                Attribute tempHolder = privateResults.get(AgentICDConfig.IAQ_EXTN_AT);
                if (tempHolder == null) return;
                ad.setIAQExtension((String) tempHolder.get());
                return;
            } catch (Exception e) {
                throw new RepositoryException("load extension fails", e);
            }
        }

        /**
         * A worker whose init failed has no context, so there is nothing to close.
         */
        protected void cleanup()
        {
            if (ownCtx == null) return;
            try {
                ownCtx.close();
            } catch (NamingException e) {
                AdminTrace.debug.println(e);
            }
        }

        /**
         * Walks its share of the list, queues agents without a full name for batched name lookups,
         * and loads missing extensions one at a time; a RepositoryException ends the walk early,
         * and cleanup still runs.
         */
        public void run()
        {
            try {
                AdminTrace.debug.println("inside paramRetriever.run");
                init();
                int numAgentData = list.length;
                // needsLoadMap holds the current batch and allGuidMap every GUID seen by this
                // worker, so a repeated GUID is caught across batches.
                Map needsLoadMap = new HashMap();
                Map allGuidMap = new HashMap();

                for (int i = start; i < numAgentData; i += increment)
                {
                    if (list[i].getFullName() == null || list[i].getFullName().length() == 0) {
                        AdminTrace.debug.println("load name " + i);
                        if (list[i].getGUID() !=null){
                            AdminTrace.debug.println("load by guid " + i);
                            String guid = list[i].getGUID();
                            // A second agent with a GUID already seen is logged and not queued, so
                            // only the first one is searched for.
                            if ( allGuidMap.containsKey( guid ))
                            {
                                AdminTrace.debug.println( "ICD LDAP: Duplicate guids with users "
                                        + list[i].getUserID() + " and "
                                        + ((AgentData) allGuidMap.get( guid)).getUserID());
                            } else {
                                allGuidMap.put( guid, list[i]);
                                //All users with GUIDs get put in the loadMap
                                needsLoadMap.put(list[i].getGUID(), list[i]);
                            }
                        } else {
                            AdminTrace.debug.println("load by owner " + i);
                            needsLoadMap.put(list[i].getOwner(), list[i]);
                        }
                    }
                    //names are queried in batches of 50 and at the end of the list
                    AdminTrace.debug.println("about to load " + i);
                    // A batch is sent when it reaches 50 agents or at the last index of the list;
                    // with 120 agents needing names this gives batches of 50, 50 and 20.
                    if ( needsLoadMap.size() >= 50 ||  i + 1 == numAgentData)
                    {
                        AdminTrace.debug.println("loading " + i);
                        loadFullName(needsLoadMap);
                        AdminTrace.debug.println("loaded " + i);

                        // Reset size of needed Load Map to 0
                        needsLoadMap.clear();
                    }
                    // Runs after any batch flush for this index, so an agent in that batch has its
                    // looked-up user ID when the profile DN is built.
                    if (list[i].getIAQExtension() == null || list[i].getIAQExtension().length() == 0) {
                        AdminTrace.debug.println("loading extension for " + i);
                        loadExtension(list[i]);
                    }
                }
            } catch (RepositoryException e) {
                AdminTrace.debug.println(e);
            }
            // Closes the worker's own context once the walk has ended.
            cleanup();
        }

        /**
         * Opens this worker's connection from the owner's shared environment through the same
         * fail-proof helper and must run before any lookup.
         */
        protected void init() throws RepositoryException
        {
            try {
                ownCtx = config.ldapOps.getLDAPConnection(config.env);
                namingConstraints = new SearchControls();
                String[] attrsToReturn = { FIRSTNAME_AT, LASTNAME_AT };
                namingConstraints.setReturningAttributes(attrsToReturn);
                namingConstraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
            } catch (javax.naming.NamingException e) {
                throw new RepositoryException("paramRetriever init error.", e);
            }
            catch (com.cisco.wfframework.repository.RepositoryException re)
            {
                throw new RepositoryException("paramRetriever init error.", re);
            }
        }
    }
}
