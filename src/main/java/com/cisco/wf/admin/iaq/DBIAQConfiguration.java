package com.cisco.wf.admin.iaq;

import com.cisco.License.flexlm.LicenseException;
import com.cisco.app.ApplicationException;
import com.cisco.cluster.Cluster;
import com.cisco.cluster.ConvergenceEvent;
import com.cisco.cluster.ConvergenceListener;
import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.crs.cluster.config.ClusterSpecificConfig;
import com.cisco.crs.cluster.config.LicenseConfig;
import com.cisco.database.common.ClusterData;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.ReportingUserDAO;
import com.cisco.persistence.dao.ResourceDAO;
import com.cisco.persistence.entities.ChannelProviderEntity;
import com.cisco.persistence.entities.ReportingUserEntity;
import com.cisco.persistence.entities.ReportingUserEntityPK;
import com.cisco.persistence.entities.ResourceEntity;
import com.cisco.smartlicense.EntitlementReportStatus;
import com.cisco.uccx.rest.util.cuic.CuicCollectionsMgmtRestUtils;
import com.cisco.uccx.rest.util.cuic.CuicPermissionMgmtRestUtils;
import com.cisco.uccx.rest.util.cuic.CuicUserMgmtRestUtils;
import com.cisco.user.AdministratorCapability;
import com.cisco.user.AgentCapability;
import com.cisco.user.CapabilityNotFoundException;
import com.cisco.user.EmailCapability;
import com.cisco.user.HistoricalCapability;
import com.cisco.user.SupervisorCapability;
import com.cisco.user.User;
import com.cisco.user.UserException;
import com.cisco.user.UserIterator;
import com.cisco.util.Properties;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.Constants;
import com.cisco.wf.admin.Mnemonics;
import com.cisco.wf.admin.SupervisorCapabilityType;
import com.cisco.wf.admin.iaq.util.AgentComparator;
import com.cisco.wf.admin.iaq.util.NotifyRemoteRsrcMgr;
import com.cisco.wf.admin.iaq.util.RsrcSkillEvaluator;
import com.cisco.wf.admin.iaq.util.jms.NotifyRoutingandQueuingTopic;
import com.cisco.wf.admin.iaq.util.jms.event.NotificationType;
import com.cisco.wf.admin.iaq.util.jms.event.RsrcNotification;
import com.cisco.wf.admin.icd.ABRSHome;
import com.cisco.wf.admin.icd.AgentHome;
import com.cisco.wf.admin.icd.CSQHome;
import com.cisco.wf.admin.icd.CSQMatcher;
import com.cisco.wf.admin.icd.CSQMatcher_crs30;
import com.cisco.wf.admin.icd.ResGrpHome;
import com.cisco.wf.admin.icd.SkillHome;
import com.cisco.wf.admin.icd.TeamHome;
import com.cisco.wf.admin.icd.entity.CSQBean;
import com.cisco.wf.admin.icd.entity.CSQBean_crs30;
import com.cisco.wf.admin.icd.entity.CompetencyVal;
import com.cisco.wf.admin.icd.entity.ResourceBean;
import com.cisco.wf.admin.icd.entity.ResourceBean_crs30;
import com.cisco.wf.admin.icd.entity.SkillResume;
import com.cisco.wf.admin.util.CapabilityUtil;
import com.cisco.wf.audit.beans.AuditResourceReSkillBean;
import com.cisco.wf.audit.service.AuditReSkillService;
import com.cisco.wf.reskill.PostResourceReskillProcessor;
import com.cisco.wf.reskill.ReskillOperationType;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantLock;

import javax.persistence.NoResultException;
import javax.persistence.PersistenceException;

import org.apache.commons.lang.StringUtils;

/**
 * Manages reading and writing of the IAQ configuration data (CSQs, skills, resource groups, teams and resources) in
 * the database.
 *
 */
public class DBIAQConfiguration implements ConvergenceListener, LogLevels, Constants, Mnemonics {

    public static final int TYPE_CSD = 1;
    public static final int TYPE_RESOURCE = 2;
    public static final int TYPE_SKILL = 3;
    public static final int TYPE_RESOURCE_GROUP = 4;
    @SuppressWarnings("unused")
    private static final int TYPE_SKILL_GROUP = 5;
    public static final int TYPE_TEAM = 6;
    public static final String MOST_SKILLED = "Most Skilled";
    public static final String LEAST_SKILLED = "Least Skilled";
    public static final String MOST_WEIGHTED = "Most Skilled by Weight";
    public static final String LEAST_WEIGHTED = "Least Skilled by Weight";
    public static final String MOST_ORDERED = "Most Skilled by Order";
    public static final String LEAST_ORDERED = "Least Skilled by Order";
    public static final String DEFAULT_SQL_INSTANCENAME = "CRSSQL";
    private static final short ADMIN_USER = 4;
    private static final short REPORTING_USER = 3;
    /**
     * enumeration of the capability of a supervisor
     */
    public static final int SUPERVISOR = 2;
    private static final String RESOURCE_DESC = "resourceLoginID";

    /**
     * Data types kept in the cache; the name is used as cache key prefix.
     */
    enum ConfigType {
        /**
         * The IDs equal the TYPE_ constants, so getNameFromId(TYPE_SKILL) gives "SKILL" and the
         * cache key for skill 12 is "SKILL12".
         */
        CSD("CSD", 1),
        RESOURCE("RESOURCE", 2),
        SKILL("SKILL", 3),
        RESOURCE_GROUP("RESOURCE_GROUP", 4),
        SKILL_GROUP("SKILL_GROUP", 5),
        TEAM("TEAM", 6);

        private final String name;
        private final int id;
        private static Map<Integer, String> idToNameMapping;

        static {
            idToNameMapping = new HashMap<Integer, String>();
            for (ConfigType type : values()) {
                idToNameMapping.put(type.getId(), type.getName());
            }
        }

        ConfigType(String name, int id) {
            this.name = name;
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            // toString appends the ID, for example "SKILL3"; cache keys use getName instead.
            return name + id;
        }

        public static String getNameFromId(int id) {
            // Unknown IDs give null, and a cache key built from that result begins with "null".
            return idToNameMapping.get(id);
        }
    }

    /**
     * CSQ types; the ordinal is the queue type value.
     */
    enum CSQ_TYPE {
        /**
         * Order matters: the ordinal is compared with the CSQ queue type in updateTeamCollection.
         */
        VOICE_CSQ_TYPE,
        EMAIL_CSQ_TYPE,
        CHAT_CSQ_TYPE
    }

    private String PROFILE_END = " AND profileID = ";
    private static final String PROFILE_ID = "profileID";

    private static final String LOGOFF_ASDR_RESOLVE = "{ call logoff_ASDR_resolve(?,?,?) }";
    private static final String WRITE_ENGINE_START_TIME = "{ call write_engine_start_time(?) }";
    private static final String READ_ENGINE_START_TIME = "{? = call read_engine_start_time() }";
    private static final String DSN_APPADMIN = "dsn_cra_madm";
    private static final String DSN_ENGINE = "dsn_cra_mivr";

    private String profile = null;
    private AgentICDConfig aic;
    private Connection dbCon, dbCon2, dbCon3, dbCon4, dbCon5, dbCon6, dbCon7;
    private String driverName = "sun.jdbc.odbc.JdbcOdbcDriver";
    private String dbURL = "jdbc:odbc:CCR_development";
    private String dbUser = "sa";
    private String dbPassword = "";

    private CallableStatement logoffASDRResolveStmt;
    private CallableStatement writeEngineStartTimeStmt;
    private CallableStatement readEngineStartTimeStmt;
    private int profileID;
    private ResourceDAO resourceDAO;

    /**
     * variable that stores the number of CDSs installed
     */
    private int numCds;

    private AgentHome agentHome;
    private CSQHome csqHome;
    private TeamHome teamHome;
    private SkillHome skillHome;
    private ResGrpHome resGrpHome;
    private ABRSHome abrsHome;

    private Log log = null;
    private Log logger = null;

    public Vector<AgentData> updatedAgents = new Vector<AgentData>();

    public static final long CLUSTERMUTEX_INITIAL_TIMEOUT = 8000;
    public static final long CLUSTERMUTEX_RENEW = 90000;
    public static final long CLUSTERMUTEX_SLEEP = 60000;
    private boolean syncRunning = false;

    private static final String ENGINE_CONFIG_FILE = "wfengine.properties";
    private static final String HISTORICAL_REPORTING_JDBC_DRIVER = "com.cisco.wfframework.HISTORICAL_REPORTING_JDBC_DRIVER";
    private static final String HISTORICAL_REPORTING_URL = "com.cisco.wfframework.HISTORICAL_REPORTING_URL";
    private static final String HISTORICAL_REPORTING_UID = "com.cisco.wfframework.HISTORICAL_REPORTING_UID";
    private static final String HISTORICAL_REPORTING_PWD = "com.cisco.wfframework.HISTORICAL_REPORTING_PWD";

    /** Local reference for dbIaqConfiguration. */
    private static DBIAQConfiguration dbIaqConfiguration = null;

    /** The DBIAQCache. */
    private DBIAQCache iaqCache = new DBIAQCache();

    /** The Lock used to synch agent. */
    private static ReentrantLock synchAgentLock = new ReentrantLock();

    /**
     * Constructor.
     *
     * @throws SQLException
     *             if there are errors accessing database.
     * @throws ConfigNotFoundException
     *             if the configuration could not be loaded.
     */
    private DBIAQConfiguration() throws SQLException, ConfigNotFoundException {
        // The listener is registered first, so a failing init() can deregister it again.
        // log must be set before getDatabaseInfo, which logs when it fails.
        this.log = AppAdminLog.getLog();
        Cluster.getCluster().getConvergence("Cisco Unified CCX Database").addConvergenceListener(this);
        this.logger = Log.getLog("REST_CLIENT");
        this.profile = Config.getProfileName();
        getDatabaseInfo();
        this.numCds = ClusterData.getMaxEnabledDataStores("CRS Config Datastore");
        init();
    }

    /**
     * Returns a singleton DBIAQConfiguration instance.
     *
     * @return dbIaqConfiguration object
     * @throws SQLException
     *             is thrown if there are errors accessing database.
     * @throws ConfigNotFoundException
     *             if the configuration could not be loaded.
     */
    public static synchronized DBIAQConfiguration getInstance() throws SQLException, ConfigNotFoundException {
        // The instance is created on the first call and reused afterwards.
        if (dbIaqConfiguration == null) {
            dbIaqConfiguration = new DBIAQConfiguration();
        }
        return dbIaqConfiguration;
    }

    /**
     * method initializes the database access and collects infos new if requested This method should only be used at the
     * startup of the system.
     *
     * @throws SQLException
     *             if there are errors accessing database.
     */
    private synchronized void init() throws SQLException {
        try {
            if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug("DBIAQConfiguration.init() - Object:" + this + " Thread:" + getCurrentThreadName());
            }
            initAgentConfig();
            initDB();
        } catch (SQLException e) {
            log.log("CONFIG_FAIL", new Object[] { e });
            // On failure the listener is removed, so no convergence event re-initializes this
            // instance.
            Cluster.getCluster().getConvergence("Cisco Unified CCX Database").removeConvergenceListener(this);
            closeConnections();
            throw e;
        }
    }

    /**
     * Method initializes the AgentICDConfig object.
     */
    private void initAgentConfig() {
        aic = new AgentICDConfig();
    }

    /**
     * Method initialises the DB.
     *
     * @throws SQLException
     *             if there are errors accessing database.
     */
    private void initDB() throws SQLException {
        try {
            // Any exception is rethrown as an SQLException, so init() fails instead of leaving the
            // homes null. Several getters create a missing home on demand.
            this.resourceDAO = (ResourceDAO) Provider.getDAO("ResourceDAO");
            this.profileID = resourceDAO.getProfileID();
            // For example, profileID 1 gives " AND profileID = 1".
            PROFILE_END += profileID;

            agentHome = new AgentHome(profileID);
            csqHome = new CSQHome(profileID);
            skillHome = new SkillHome(profileID);
            resGrpHome = new ResGrpHome(profileID);
            abrsHome = new ABRSHome(profileID);
            teamHome = new TeamHome(profileID);
        } catch (Exception e) {
            if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug("DBIAQConfig - init block with exception.", e);
            }
            throw new SQLException(e);
        }
    }

    /**
     * Test DB connection. This code is not really usable.
     *
     * @return the String
     */
    public synchronized String testDBConnection() {
        // Returns a fixed string without touching the database.
        StringBuilder resultString = new StringBuilder();
        resultString.append("IDS" + " 10.003");
        return resultString.toString();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() {
        if (log.isEnabled(LogLevels.DEBUG)) {
            log.debug("DBIAQConfig - finalize this:" + this);
        }
        // Deregisters so the cluster stops calling back into this instance.
        Cluster.getCluster().getConvergence("Cisco Unified CCX Database").removeConvergenceListener(this);
        closeConnections();
    }

    public synchronized void closeConnections() {
        // method implementation not required.
        if (log.isEnabled(LogLevels.DEBUG)) {
            // Only logs; no connection is closed here.
            log.debug("DBIAQConfig - closeConnections + this:" + this + " thread:" + getCurrentThreadName());
        }
    }

    /**
     * Get IDs of all the data objects of one kind.
     *
     * @param dataClassType
     *            The dataClassType.
     * @return Returns the retval.
     * @throws SQLException
     *             if the ID fetch fails.
     */
    public synchronized int[] listAllID(int dataClassType) throws SQLException {
        int[] retval = null;

        GenericIAQData[] gid = getAllData(dataClassType);

        // An unknown type makes getAllData return null, which gives an empty array here.
        if (gid == null) {
            retval = new int[0];
        } else {
            retval = new int[gid.length];
        }

        for (int i = 0; i < retval.length; i++) {
            retval[i] = gid[i].getID();
        }

        return retval;
    }

    /**
     * Read data from the persistent storage and return Object represented by ID parameter If the ID is not found in
     * DB, null will be returned.
     *
     * @param dataClassType
     *            is used to perform the right cast on the read data before returning
     * @param ID
     *            The ID.
     * @return generic db data
     * @throws SQLException
     *             is thrown if the data, although existing, couldn't be converted
     */
    public synchronized GenericIAQData getData(int dataClassType, int ID) throws SQLException {
        GenericIAQData retval = null;
        // The key is the type name plus the ID, for example "CSD7". The cache is checked before
        // the type is validated.
        String iaqCacheKey = ConfigType.getNameFromId(dataClassType) + ID;
        if (iaqCache != null) {
            retval = (GenericIAQData) iaqCache.get(iaqCacheKey);
            if (retval != null) {
                return retval;
            }
        }
        try {
            // RESOURCE is not handled here; agents are read through getAgentData.
            if (dataClassType == TYPE_CSD) {
                // return Object represented by CSDs
                retval = csqHome.readById(ID);
            } else if (dataClassType == TYPE_SKILL) {
                // return Object represented by SKILLs
                retval = skillHome.readById(ID);

            } else if (dataClassType == TYPE_RESOURCE_GROUP) {
                // return Object represented by RG
                retval = resGrpHome.readById(ID);
            } else if (dataClassType == TYPE_TEAM) {
                // return Object represented by Team
                retval = teamHome.readById(ID);
            } else {
                log.log("INVALID_DATA_TYPE", new Object[] { "Invalid data class type:" + dataClassType });
                return null;
            }
        } catch (SQLException e) {
            log.log("CONFIG_FAIL", new Object[] { "getData dataClassType=" + dataClassType + " ID=" + ID, e });
            throw e;
        }

        // Only items that were found are cached, so a missing ID goes to the database again on the
        // next call.
        if (iaqCache != null && retval != null) {
            iaqCache.put(iaqCacheKey, retval);
        }
        return retval;
    }

    /**
     * Returns the description name of the data item.
     *
     * @param dataClassType
     *            dataClassType
     * @param ID
     *            id
     * @return String
     * @throws SQLException
     *             exception
     */
    public synchronized String getDescription(int dataClassType, int ID) throws SQLException {
        GenericIAQData data = getData(dataClassType, ID);
        // A missing item gives "".
        return data == null ? "" : data.getDescName();
    }

    /**
     * This method returns the number of CSQs or skills available.
     *
     * @param dataClassType
     *            dataClassType
     * @return the number of data items
     * @throws SQLException
     *             exception
     */
    @SuppressWarnings("null")
    public synchronized int getAllDataCount(int dataClassType) throws SQLException {
        log.debug("Testing DBIAQConfig - getAllData, dataClassType: " + dataClassType);
        try {
            int count = 0;
            // Only skills and CSQs are counted; other types give 0.
            if (dataClassType == TYPE_SKILL) {
                log.debug("Testing DBIAQConfig - getAllDataCount, calling skillHome.readAll");
                if (null == skillHome) {
                    skillHome = new SkillHome(profileID);
                    count = skillHome.readByCount();
                } else {
                    count = skillHome.readByCount();
                }
            } else if (dataClassType == TYPE_CSD) {
                log.debug("Testing DBIAQConfig - getAllDataCount, calling csqHome.readAll");
                if (null == csqHome) {
                    csqHome = new CSQHome(profileID);
                    count = csqHome.readByCount();
                } else {
                    count = csqHome.readByCount();
                }
            } else {
                log.log("INVALID_DATA_TYPE", new Object[] { "Invalid data class type:" + dataClassType });
                return 0;
            }
            return count;
        } catch (SQLException e) {
            log.log("CONFIG_FAIL", new Object[] { "getAllData dataClassType=" + dataClassType, e });
            throw e;
        }
    }

    /**
     * This method returns list of CSQs, skill and resource groups available.
     *
     * @param dataClassType
     *            dataClassType
     * @return GenericIAQData[] list of data items
     * @throws SQLException
     *             exception
     */
    public synchronized GenericIAQData[] getAllData(int dataClassType) throws SQLException {
        log.debug("Testing DBIAQConfig - getAllData, dataClassType: " + dataClassType);
        try {
            ArrayList list = new ArrayList();

            if (dataClassType == TYPE_SKILL) {
                log.debug("Testing DBIAQConfig - getAllData, calling skillHome.readAll");
                if (null == skillHome) {
                    skillHome = new SkillHome(profileID);
                    list = skillHome.readAll();
                } else {
                    list = skillHome.readAll();
                }
            } else if (dataClassType == TYPE_RESOURCE_GROUP) {
                log.debug("Testing DBIAQConfig - getAllData, calling resGrpHome.readAll");
                if (null == resGrpHome) {
                    resGrpHome = new ResGrpHome(profileID);
                    list = resGrpHome.readAll();
                } else {
                    list = resGrpHome.readAll();
                }
            } else if (dataClassType == TYPE_CSD) {
                log.debug("Testing DBIAQConfig - getAllData, calling csqHome.readAll");
                if (null == csqHome) {
                    csqHome = new CSQHome(profileID);
                    list = csqHome.readAll(false);
                } else {
                    list = csqHome.readAll(false);
                }
            } else if (dataClassType == TYPE_TEAM) {
                log.debug("Testing DBIAQConfig - getAllData, calling teamHome.readAll");
                if (null == teamHome) {
                    teamHome = new TeamHome(profileID);
                    list = teamHome.readAll();
                } else {
                    list = teamHome.readAll();
                }
            } else {
                log.log("INVALID_DATA_TYPE", new Object[] { "Invalid data class type:" + dataClassType });
                return null;
            }

            GenericIAQData[] retval = new GenericIAQData[list.size()];
            list.toArray(retval);
            if (iaqCache != null) {
                // An entry already in the cache is kept, not replaced by the fresh copy. The
                // returned array still holds the freshly read objects.
                for (GenericIAQData iaqData : retval) {
                    String iaqCacheKey = ConfigType.getNameFromId(dataClassType) + iaqData.getID();
                    GenericIAQData cachedData = (GenericIAQData) iaqCache.get(iaqCacheKey);
                    if (cachedData == null) {
                        iaqCache.put(iaqCacheKey, iaqData);
                    }
                }
            }
            return retval;
        } catch (SQLException e) {
            log.log("CONFIG_FAIL", new Object[] { "getAllData dataClassType=" + dataClassType, e });
            throw e;
        }
    }

    /**
     * Get all CSQ of asked type.
     *
     * @param csqType
     *            csqType
     * @return csqType , the GenericIAQData[]
     * @throws SQLException
     *             The SQLException
     */
    public synchronized GenericIAQData[] getAllCSQDataByType(int csqType) throws SQLException {
        List<EventServiceDeskData> list = null;

        if (null == csqHome) {
            csqHome = new CSQHome(profileID);
            list = csqHome.readByType(csqType);
        } else {
            list = csqHome.readByType(csqType);
        }
        GenericIAQData[] retval = new GenericIAQData[list.size()];
        list.toArray(retval);
        return retval;
    }

    public GenericIAQData[] getAllCSQDataByQueueTypeRoutingType(int csqType, String routingType) throws SQLException {
        if (null == csqHome) {
            csqHome = new CSQHome(profileID);
        }
        List<EventServiceDeskData> list = csqHome.readByQueueTypeRoutingType(csqType, routingType);
        GenericIAQData[] retval = new GenericIAQData[list.size()];
        list.toArray(retval);
        return retval;

    }

    public List<EventServiceDeskData> getAllCSQDataByCategory(List<Integer> queueTypes, List<String> routeTypes)
            throws SQLException {
        List<EventServiceDeskData> list = null;
        if (null == csqHome) {
            csqHome = new CSQHome(profileID);
        }
        list = csqHome.readByCsqCategory(queueTypes, routeTypes);
        return list;

    }

    /**
     * This method returns list of CSQs, skill and resource groups available.
     *
     * @param dataClassType
     *            dataClassType
     * @return GenericIAQData[] list of data items
     * @throws SQLException
     *             exception
     */
    public synchronized GenericIAQData[] getAllDataBasicInfo(int dataClassType) throws SQLException {
        log.debug("Testing DBIAQConfig - getAllDataBasicInfo, dataClassType: " + dataClassType);
        try {
            ArrayList list = null;

            // Only CSQs have a separate basic read; other types return the full data. The CSQ
            // result is not cached.
            if (dataClassType != TYPE_CSD) {
                return getAllData(dataClassType);
            }
            log.debug("Testing DBIAQConfig - getAllDataBasicInfo, calling csqHome.readAll");
            if (null == csqHome) {
                csqHome = new CSQHome(profileID);
                list = csqHome.readAll(true);
            } else {
                list = csqHome.readAll(true);
            }
            GenericIAQData[] retval = new GenericIAQData[list.size()];
            list.toArray(retval);
            return retval;
        } catch (SQLException e) {
            log.log("CONFIG_FAIL", new Object[] { "getAllData dataClassType=" + dataClassType, e });
            throw e;
        }
    }

    /**
     * writes data given into persistent storage. Overwrites existing data with same ID.
     *
     * @param dataObj
     *            is a GenericIAQData object
     * @return Returns the boolean retval.
     * @throws SQLException
     *             is thrown if there are errors accessing database.
     *
     */
    public synchronized boolean saveData(GenericIAQData dataObj) throws SQLException {
        return saveData(dataObj, false);
    }

    /**
     * writes data given into persistent storage. Overwrites existing data with same ID.
     *
     * @param dataObj
     *            is a GenericIAQData object
     * @param createOnly
     *            The createOnly.
     * @return Returns the boolean retval.
     * @throws SQLException
     *             is thrown if there are errors accessing database.
     *
     */
    public synchronized boolean saveData(GenericIAQData dataObj, boolean createOnly) throws SQLException {

        if (dataObj == null) {
            return false;
        }
        // With createOnly the ID is forced to -1, which makes saveTeamData add a team instead of
        // updating one.
        if (createOnly) {
            dataObj.setID(-1);
        }
        try {
            if (dataObj instanceof SkillData) {
                if (iaqCache != null) {
                    // The cache entry is dropped before the write, so a failed write never leaves
                    // the old copy in this thread's cache.
                    String iaqCacheKey = ConfigType.SKILL.getName() + dataObj.getID();
                    iaqCache.remove(iaqCacheKey);
                }
                skillHome.saveSkillData((SkillData) dataObj);
            } else if (dataObj instanceof SkillListItem) {
                if (iaqCache != null) {
                    String iaqCacheKey = ConfigType.SKILL.getName() + dataObj.getID();
                    iaqCache.remove(iaqCacheKey);
                }
                SkillListItem item = (SkillListItem) dataObj;
                SkillData data = new SkillData(item.getID(), item.getDescName());
                skillHome.saveSkillData(data);
            } else if (dataObj instanceof ResourceGroupData) {
                if (iaqCache != null) {
                    String iaqCacheKey = ConfigType.RESOURCE_GROUP.getName() + dataObj.getID();
                    iaqCache.remove(iaqCacheKey);
                }
                resGrpHome.saveResGrpData((ResourceGroupData) dataObj);
            } else if (dataObj instanceof EventServiceDeskData) {
                if (iaqCache != null) {
                    String iaqCacheKey = ConfigType.CSD.getName() + dataObj.getID();
                    iaqCache.remove(iaqCacheKey);
                }
                saveCSQData((EventServiceDeskData) dataObj);
            } else if (dataObj instanceof TeamData) {
                if (iaqCache != null) {
                    String iaqCacheKey = ConfigType.TEAM.getName() + dataObj.getID();
                    iaqCache.remove(iaqCacheKey);
                }
                saveTeamData((TeamData) dataObj);
            }
            // An object of any other type is ignored but still reported as saved.
            return true;
        } catch (SQLException e) {
            log.log("CONFIG_FAIL", new Object[] { "saveData " + dataObj.getDescName(), e });
            throw e;
        }
    }

    /**
     * Method deletes data from the database The dataClassType parameter is used to determine the kind of object of the
     * ID.
     *
     * @param dataClassType
     *            dataClassType
     * @param ID
     *            id
     * @return true if an error occurred
     * @throws SQLException
     *             exception
     */
    public synchronized boolean deleteData(int dataClassType, int ID) throws SQLException {
        // Returns true when the delete failed and false otherwise. Failures are logged, not
        // thrown.
        boolean errorOccurred = false;
        CallableStatement stmt = null;
        if (iaqCache != null) {
            String iaqCacheKey = ConfigType.getNameFromId(dataClassType) + ID;
            iaqCache.remove(iaqCacheKey);
        }
        switch (dataClassType) {
            case TYPE_RESOURCE_GROUP:
                try {
                    resGrpHome.deleteResourceGroup(ID, profileID);
                } catch (Exception e) {
                    errorOccurred = true;
                    log.log("CONFIG_FAIL", new Object[] { e });
                }
                break;

            case TYPE_CSD:
                try {
                    log.debug("B4readTeamsForCsqID");
                    // The teams and the queue type are read before the CSQ is deleted, because
                    // they cannot be looked up afterwards. The CUIC refresh for those teams
                    // follows the delete.
                    List<Integer> teamId = readTeamsForCsqID(ID);
                    int csqType = getCSQType(ID);
                    log.debug(" B4DeleteCSQ");
                    csqHome.deleteCsq(ID, profileID);
                    log.debug(" AfterDeleteCSQ");
                    updateTeamCollection(teamId, csqType);
                } catch (Exception e) {
                    errorOccurred = true;
                    e.printStackTrace();
                    log.debug("ORWIN " + e.getMessage());
                    log.debug("CONFIG_FAIL", new Object[] { e });
                }
                break;

            case TYPE_TEAM:
                try {
                    // Agent IDs are read before the team is deleted; those agents are then granted
                    // permissions on the "Default" team in CUIC.
                    String[] assginedResourceIDs = teamHome.getAgentIDList(ID);
                    teamHome.deleteTeam(ID, profileID, 1);
                    notifyTeamDeleteToCuic(ID);
                    log.debug("DBIAQConfiguration:DeleteData:: going to assgine resources to the default team");
                    notifyResourceAssignForTeam(Arrays.asList(assginedResourceIDs), "Default");
                } catch (Exception e) {
                    errorOccurred = true;
                    log.log("CONFIG_FAIL", new Object[] { e });
                }
                break;

            case TYPE_SKILL:
                try {
                    skillHome.deleteSkill(ID, profileID);
                } catch (Exception e) {
                    errorOccurred = true;
                    log.log("CONFIG_FAIL", new Object[] { e });
                }
                break;

            default:
                break;
        }

        return errorOccurred;
    }

    /**
     * Method deletes AgentData object from DB.
     *
     * @param ad
     *            ad
     * @return boolean
     * @throws SQLException
     *             exception
     */
    public synchronized boolean deleteAgentData(AgentData ad) throws SQLException {
        if (iaqCache != null) {
            String iaqCacheKey = ConfigType.RESOURCE.getName() + ad.getUserID();
            iaqCache.remove(iaqCacheKey);
        }
        boolean deleted = false;
        // records in agent table
        try {
            agentHome.deleteAgentData(ad);
            deleted = true;
            // CUIC is told only after the database delete succeeded; its failures are swallowed
            // inside notifyAgentDeleteToCuic.
            notifyAgentDeleteToCuic(ad);
        } catch (SQLException e) {
            log.log("CONFIG_FAIL", new Object[] { e });
            deleted = false;
            throw e;
        }
        return deleted;
    }

    /**
     * This function deletes inactive (deleted) agents from CRS DB hand-in deleted agent data list array
     *
     * @param selectedDelAgents
     *            selectedDelAgents
     * @throws SQLException
     *             exception
     * @throws ConfigNotFoundException
     *             exception
     */
    private void deleteInactiveAgents(ArrayList selectedDelAgents) throws SQLException, ConfigNotFoundException {
        if ((selectedDelAgents != null) && (selectedDelAgents.size() > 0)) {
            // Agents are deleted one by one through LDAPIAQWebConfig, not through agentHome
            // directly.
            LDAPIAQWebConfig iaqWebConfig = new LDAPIAQWebConfig(getInstance());
            log.debug("DBIAQConfiguration.deleteInactiveAgents - Start deleting Resources "
                    + selectedDelAgents.toString());

            Iterator itr = selectedDelAgents.iterator();

            while (itr.hasNext()) {
                AgentData ad = (AgentData) itr.next();
                log.debug("DBIAQConfiguration.deleteInactiveAgents - delete Resource- " + ad.getUserID());
                iaqWebConfig.deleteAgentData(ad);
                log.debug("DBIAQConfiguration.deleteInactiveAgents - Deleted Resource - " + ad.getUserID());
            }
        } else {
            log.debug("DBIAQConfiguration.deleteInactiveAgents - no inactive agents to delete");
        }

    }

    /**
     * This method is responsible for storing list of agents in one shot, as done by the bulk import.
     *
     * @param agtDataList
     *            agtDataList
     * @param resourceSkillBeanMap
     *            resourceSkillBeanMap
     * @return boolean
     * @throws SQLException
     *             exception
     *
     */
    public synchronized boolean saveAgentData(AgentData[] agtDataList,
            Map<String, AuditResourceReSkillBean> resourceSkillBeanMap) throws SQLException {
        return saveAgentData(agtDataList, true, resourceSkillBeanMap);
    }

    /**
     * This method is responsible for storing list of agents in one shot, as done by the bulk import.
     *
     * @param agtDataList
     *            agtDataList
     * @param bSaveSkill
     *            bSaveSkill
     * @param resourceSkillBeanMap
     *            resourceSkillBeanMap
     * @return boolean
     * @throws SQLException
     *             exception
     *
     */
    public synchronized boolean saveAgentData(AgentData[] agtDataList, boolean bSaveSkill,
            Map<String, AuditResourceReSkillBean> resourceSkillBeanMap) throws SQLException {
        // A null list saves nothing and returns true. After a failed save the remaining agents are
        // still saved, and the result is false if any save returned false.
        int LENGTH = (agtDataList != null ? agtDataList.length : 0);
        boolean retval = true;
        boolean tempval = false;
        for (int i = 0; i < LENGTH; i++) {
            tempval = saveAgentData(agtDataList[i], bSaveSkill);
            if (tempval) {
                // resourceSkillBeanMap must hold a bean for every user ID in the list, because
                // auditBulkSkillUpdate dereferences it.
                auditBulkSkillUpdate(resourceSkillBeanMap.get(agtDataList[i].getUserID()));
            }
            retval = retval && tempval;
        }
        return retval;
    }

    /**
     * This method will handle the requests of auditing after the bulk skill update.
     *
     * @param auditResourceReSkillBean
     *            the AuditResourceReSkillBean object
     */
    private void auditBulkSkillUpdate(AuditResourceReSkillBean auditResourceReSkillBean) {
        String resourceLoginId = auditResourceReSkillBean.getResourceLoginId();
        // Auditing and reskill schedule updates run only when CSQ membership changed. Scheduled
        // entries are deactivated as AUTO_REMOVE for removed CSQs and as AUTO_ADD for added ones.
        if (auditResourceReSkillBean.getAddedToCsqs().size() > 0 || auditResourceReSkillBean.getDeletedFromCsqs().size() > 0) {
            log.debug("Auditing is required as part of modification done to resource " + resourceLoginId);
            AuditReSkillService auditReSkillService = new AuditReSkillService();
            auditReSkillService.auditResourceReskill(auditResourceReSkillBean);
            PostResourceReskillProcessor postResourceReskillProcessor = new PostResourceReskillProcessor();
            for (Integer csqId : auditResourceReSkillBean.getDeletedFromCsqs()) {
                postResourceReskillProcessor.deActivateScheduleReskillEntry(resourceLoginId, csqId,
                        ReskillOperationType.AUTO_REMOVE);
            }
            for (Integer csqId : auditResourceReSkillBean.getAddedToCsqs()) {
                postResourceReskillProcessor.deActivateScheduleReskillEntry(resourceLoginId, csqId,
                        ReskillOperationType.AUTO_ADD);
            }
        } else {
            log.debug("Auditing is not required as part of modification done to resource " + resourceLoginId);
        }

    }

    /**
     * This method is responsible for storing agent data in DB. It internally uses the bSaveSkill as "true"
     *
     * @param agent
     *            agent
     * @return boolean
     * @throws SQLException
     *             exception
     */
    public synchronized boolean saveAgentData(AgentData agent) throws SQLException {
        return saveAgentData(agent, true);
    }

    /**
     * Saves the agent data and notifies routing and queuing about the change.
     *
     * @param agent
     *            agent
     * @param bSaveSkill
     *            whether the skills are saved too
     * @return boolean
     * @throws SQLException
     *             exception
     */
    public synchronized boolean saveAgentData(AgentData agent, boolean bSaveSkill) throws SQLException {
        if (iaqCache != null) {
            String iaqCacheKey = ConfigType.RESOURCE.getName() + agent.getUserID();
            iaqCache.remove(iaqCacheKey);
        }

        // The number of enabled config datastores is read fresh on every save and passed to
        // agentHome.save.
        numCds = ClusterData.getMaxEnabledDataStores("CRS Config Datastore");
        if (log.isEnabled(LogLevels.DEBUG)) {
            log.debug("DBIAQConfig - saveAgentdata, agent:" + agent.getUserID() + " numCds:" + numCds);
        }

        try {

            agentHome.save(agent, bSaveSkill, numCds);

            if (log.isEnabled(LogLevels.DEBUG)) {
                String logMsg = String.format(
                        "NotifyRoutingandQueuing: agent: %s updated with supervisor capability: %b",
                        agent.getUserID(), 2 == agent.getType());
                log.debug(logMsg);
            }
            // Type 2 is SUPERVISOR, so R&Q learns whether the saved resource is a supervisor. A
            // failed save throws before this point, so R&Q is notified only after a successful
            // save.
            NotifyRoutingandQueuingTopic.notifyResourceChange(NotificationType.UPDATE, agent.getUserID(),
                    2 == agent.getType(), new ArrayList<Integer>(0));

        } catch (SQLException e) {
            log.log("CONFIG_FAIL", new Object[] { "saveAgentData " + agent.getUserID(), e });
            throw e;
        }
        return true;
    }

    public void updateAgentsTeam(List<AgentData> agents) throws SQLException {
        // A null or empty list does nothing.
        if (agents == null || agents.size() == 0) {
            return;
        }
        agentHome.updateAgentsTeam(agents);

        ArrayList<String> agentIds = new ArrayList<String>(agents.size());
        List<RsrcNotification> resourceNotifications = new ArrayList<RsrcNotification>();
        Long key = 1L;
        for (AgentData agent : agents) {
            agentIds.add(agent.getUserID());
            Hashtable<String, Long> keys = new Hashtable<String, Long>(1);
            keys.put("agtKey", key);
            RsrcNotification msg = new RsrcNotification(NotificationType.UPDATE, agent.getUserID(), keys, new ArrayList());
            resourceNotifications.add(msg);
            log.debug("Adding RsrcNotification update as a result of team change:" + agent.getUserID());
        }
        try {
            // A CUIC failure is swallowed so that the remote resource managers and R&Q are still
            // notified.
            notifyAgentModifyToCuic(agents);
        } catch (Exception exception) {
            log.debug("Exception while notifying agent modification to cuic");
        }
        NotifyRemoteRsrcMgr.notifyUpdateRsrcs(TYPE_RESOURCE, false, agentIds, true);
        log.debug("NotifyRoutingandQueuingTopic.notifyResourcesChange" + " of type" + NotificationType.UPDATE);
        NotifyRoutingandQueuingTopic.notifyResourcesChange(NotificationType.UPDATE, resourceNotifications);
    }

    /**
     * This method returns the supervisors information from LDAP.
     *
     * @return ArrayList
     * @throws UserException
     *             exception
     */
    public ArrayList getLDAPSupervisors() throws UserException {
        // Holds user IDs as Strings; a null iterator gives an empty list.
        ArrayList supervisors = new ArrayList();

        try {
            // read all supervisor users
            UserIterator itr = SupervisorCapability.getUsers();

            // get out of here if we can't read any users from LDAP
            if (null == itr) {
                if (log.isEnabled(LogLevels.DEBUG)) {
                    log.debug("DBIAQConfiguration.getLDAPSupervisors() - no users found");
                }
                return supervisors;
            }

            // while we have an entry ...
            while (itr.hasNext()) {
                // get the user data, ...
                User agent = (User) itr.next();
                String agentID = agent.getId();

                supervisors.add(agentID);

                if (log.isEnabled(LogLevels.DEBUG)) {
                    log.debug("DBIAQConfiguration.getLDAPSupervisors() - found SupervisorID: " + agentID);
                }
            }
        } catch (UserException e) {
            log.log("CONFIG_FAIL", new Object[] { e });
            throw e;
        }

        return supervisors;
    }

    /**
     * The method makes the changes due to db sync between the IDS DB and the CCX DB.
     *
     * @return the list of deleted agents
     * @throws ConfigNotFoundException
     *             CFG Exception
     * @throws ApplicationException
     *             App Exception
     * @throws SQLException
     *             SQL Exception
     * @throws InterruptedException
     *             Interrupted Exception
     * @throws LicenseException
     *             if the system is in license enforcement mode
     */
    public ArrayList dbSyncResources() throws ConfigNotFoundException, ApplicationException, SQLException,
            InterruptedException, LicenseException {
        return dbSyncResources(true);
    }

    /**
     * The method makes the changes due to db sync between the IDS DB and the CCX DB.
     *
     * @return the list of deleted agents
     * @param notifyCuic
     *            - a flag controlling if notifications to CUIC should be sent or not
     * @throws ConfigNotFoundException
     *             CFG Exception
     * @throws ApplicationException
     *             App Exception
     * @throws SQLException
     *             SQL Exception
     * @throws InterruptedException
     *             Interrupted Exception
     * @throws LicenseException
     *             if the system is in license enforcement mode
     */
    public ArrayList dbSyncResources(boolean notifyCuic) throws SQLException, InterruptedException,
            ApplicationException, ConfigNotFoundException, LicenseException {
        Vector changedAgents = null;
        Vector newAgents = null;
        SQLException sqlEx = null;
        UserException userEx = null;
        // check if an archive is being requested
        if (log.isEnabled(LogLevels.DEBUG)) {
            log.debug("Removing Cluster mutex locks from dhSyncResources.");
        }
        String usage = "CMDB-CRSDB Sync";
        String userInfo = "system";
        ClusterSpecificConfig cfg = getClusterSpecificConfig();

        if (cfg == null) {
            // bail
            throw new ApplicationException("dbSyncResources - unable to get clusterSpecificConfig");
        } else {
            // Any non-empty archive request stops the sync before anything is read or written.
            String archiveReq = cfg.getArchiveRequest();
            if ((archiveReq != null) && (!archiveReq.equals(""))) {
                if (log.isEnabled(LogLevels.DEBUG)) {
                    log.debug("dbsyncResources failed archive test: " + archiveReq);
                    printArchiveInfo(cfg);
                }
                throw new ApplicationException("dbSyncResources getArchiveRequest returns " + archiveReq);
            }
        }

        ArrayList updateAgtList = new ArrayList();
        ArrayList deleteAgtList = new ArrayList();
        ArrayList addAgtList = null;

        // analyze consistency
        try {
            if (log.isEnabled(LogLevels.DEBUG)) {

                log.debug("DBIAQConfiguration.dbSyncResources()--calling synchAgentData");
            }
            // SQL and user failures are held instead of thrown, so agents saved before the failure
            // are still notified below. LicenseException and the other exceptions propagate at
            // once, and nothing is notified.
            changedAgents = synchAgentData();
        } catch (SQLException e) {
            // hold this throw for later
            sqlEx = e;
            if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug("DBIAQConfiguration.dbSyncResources() - synchAgentData() failed: SQLException" + e);
            }
            // may have had some updates before this occurred
            changedAgents = getUpdatedAgents();
        } catch (UserException e) {
            // hold this throw for later
            userEx = e;
            if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug("DBIAQConfiguration.dbSyncResources() - synchAgentData() failed: UserException" + e);
            }
            // may have had some updates before this occurred
            changedAgents = getUpdatedAgents();
        }

        // Notify Routing and Queuing of changes

        if ((changedAgents != null) && (changedAgents.size() > 0)) {
            addAgtList = new ArrayList();
            updateAgtList = new ArrayList();

            for (int i = 0; i < changedAgents.size(); i++) {
                AgentData ad = (AgentData) changedAgents.elementAt(i);

                if (ad.getAgentState() == AgentData.AGENT_STATE_UPDATED) {
                    /* changed agent */
                    updateAgtList.add(ad.getUserID());
                } else if (ad.getAgentState() == AgentData.AGENT_STATE_REMOVED) { /* deleted agent */
                    deleteAgtList.add(ad);
                    // Notify R&Q , remove from routing object directly
                    if (ad.getType() == 2) { // Supervisor
                        NotifyRoutingandQueuingTopic.notifyResourceChange(NotificationType.DELETE, ad.getUserID(), true,
                                new ArrayList<Integer>());
                    } else {
                        log.debug("NotifyRoutingandQueuingTopic.notifyResourceChange -" + " delete resource with id: "
                                + ad.getUserID());
                        NotifyRoutingandQueuingTopic.notifyResourceChange(NotificationType.DELETE, ad.getUserID(),
                                false, new ArrayList<Integer>());
                    }
                } else if (ad.getAgentState() == AgentData.AGENT_STATE_ADDED) {/* added agent */
                    addAgtList.add(ad.getUserID());
                }
            }

            if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug("DBIAQConfig::dbSyncResources::Notifying resource update");
            }
            if (notifyCuic) {
                log.debug("DBIAQConfig::dbSyncResources::Notifying CUIC START:::::::");
                notifyCUICWithUpdatedAgentsStates(addAgtList, deleteAgtList);
                log.debug("DBIAQConfig::dbSyncResources::Notifying COMPLETED :::::::");
            }

            // Get all the csqs for this agent
            NotifyRemoteRsrcMgr.notifyUpdateRsrcs(TYPE_RESOURCE, true, updateAgtList, true);
            int al_size = updateAgtList.size();
            List<RsrcNotification> resourceNotifications = new ArrayList<RsrcNotification>(al_size);
            // All CSQs are read once and matched against each updated agent. Only CSQs whose
            // routing type is managed by the R&Q subsystem go into the notification.
            GenericIAQData[] genlist = this.getAllData(TYPE_CSD);
            EventServiceDeskData[] esdList = null;
            if (genlist != null) {
                esdList = new EventServiceDeskData[genlist.length];
                for (int i = 0; i < genlist.length; i++) {
                    esdList[i] = (EventServiceDeskData) genlist[i];
                }
            }
            RsrcSkillEvaluator rsrcSkillEvaluator = new RsrcSkillEvaluator();
            for (int i = 0; i < al_size; i++) {
                String rsrcId = (String) updateAgtList.get(i);
                EventServiceDeskData[] rsrcESDList = null;
                AgentData agtData = this.getAgentData(rsrcId);
                if (esdList != null) {
                    rsrcESDList = rsrcSkillEvaluator.getAssociatedCSQs(esdList, agtData);
                }
                ArrayList<Integer> csqlist = new ArrayList<Integer>(5);
                for (int j = 0; j < rsrcESDList.length; j++) {
                    if (CSQHome.isCsqManagedBySubsystemRnQ(rsrcESDList[j].getRoutingType())) {
                        csqlist.add(Integer.valueOf(rsrcESDList[j].getID()));
                    }
                }
                Hashtable<String, Long> keys = new Hashtable<String, Long>(1);
                long key = 1L;
                keys.put("agtKey", Long.valueOf(key));
                // For updates, csqKey is set whenever any CSQ exists. For adds (below), it is set
                // only when the agent has at least one listed CSQ.
                if ((esdList != null) && (esdList.length > 0)) {
                    key = 1L;
                    keys.put("csqKey", Long.valueOf(key));
                }
                RsrcNotification msg = new RsrcNotification(NotificationType.UPDATE, (String) updateAgtList.get(i),
                        keys, csqlist);
                resourceNotifications.add(msg);
                log.debug(LogLevels.XDEBUG,
                        "Adding to ResourcesNotification - update resource:" + (String) updateAgtList.get(i));
            }
            log.debug("NotifyRoutingandQueuingTopic.notifyResourcesChange" + " of type" + NotificationType.UPDATE);
            NotifyRoutingandQueuingTopic.notifyResourcesChange(NotificationType.UPDATE, resourceNotifications);

            NotifyRemoteRsrcMgr.notifyUpdateRsrcs(TYPE_CSD, true, addAgtList, true);
            al_size = addAgtList.size();
            resourceNotifications = new ArrayList<RsrcNotification>(al_size);
            for (int i = 0; i < al_size; i++) {
                String addedRsrcId = (String) addAgtList.get(i);
                EventServiceDeskData[] rsrcESDList = null;
                AgentData agtData = this.getAgentData(addedRsrcId);
                // An added agent whose CSQ list cannot be evaluated gets no ADD notification.
                if ((esdList != null) && ((rsrcESDList = rsrcSkillEvaluator.getAssociatedCSQs(esdList, agtData)) != null)) {
                    ArrayList<Integer> csqlist = new ArrayList<Integer>(5);
                    for (int j = 0; j < rsrcESDList.length; j++) {
                        if (CSQHome.isCsqManagedBySubsystemRnQ(rsrcESDList[j].getRoutingType())) {
                            csqlist.add(Integer.valueOf(rsrcESDList[j].getID()));
                        }
                    }
                    Hashtable<String, Long> keys = new Hashtable<String, Long>(1);
                    long key = 1L;
                    keys.put("agtKey", Long.valueOf(key));
                    if ((csqlist != null) && (csqlist.size() > 0)) {
                        key = 1L;
                        keys.put("csqKey", Long.valueOf(key));
                    }
                    RsrcNotification msg = new RsrcNotification(NotificationType.ADD, (String) addAgtList.get(i), keys,
                            csqlist);
                    resourceNotifications.add(msg);
                    log.debug(LogLevels.XDEBUG,
                            "Adding to ResourcesNotification - add resource:" + (String) addAgtList.get(i));
                }

            }
            log.debug("NotifyRoutingandQueuingTopic.notifyResourcesChange " + NotificationType.ADD);
            NotifyRoutingandQueuingTopic.notifyResourcesChange(NotificationType.ADD, resourceNotifications);

        }

        // rethrow exceptions held from the sync

        if (sqlEx != null) {
            // Rethrowing here skips deleteInactiveAgents and syncReportingUsers. In a failed run,
            // deleted agents are only notified, not removed.
            throw sqlEx;
        }
        if (userEx != null) {
            throw userEx;
        }

        // Deleted agents are removed only after R&Q and CUIC have been told about them.
        deleteInactiveAgents(deleteAgtList);
        syncReportingUsers();
        return deleteAgtList;
    }

    private void syncReportingUsers() {
        try {
            log.debug(" About to sync reporting /admin users");
            final ReportingUserDAO dao = (ReportingUserDAO) Provider.getDAO("ReportingUserDAO");
            final List<ReportingUserEntity> reportingUsersInDB = dao.readAll();
            log.debug(" list of admin/reporting users in DB with size " + reportingUsersInDB + " " + reportingUsersInDB.size());
            final Collection<ReportingUserEntity> listofUsersInCUCM = new HashSet<ReportingUserEntity>();
            // Administrators are stored with type 4 and historical reporting users with type 3,
            // the same values as ADMIN_USER and REPORTING_USER.
            addUsersToCollection(AdministratorCapability.getUsers(), listofUsersInCUCM, dao, (short) 4);
            addUsersToCollection(HistoricalCapability.getUsers(), listofUsersInCUCM, dao, (short) 3);
            log.debug(" list of admin/reporting users in cucm :" + listofUsersInCUCM);

            // users present in CUCM but not yet in the DB
            Collection<ReportingUserEntity> addedList = Collections2.filter(listofUsersInCUCM,
                    new Predicate<ReportingUserEntity>() {
                        @Override
                        public boolean apply(ReportingUserEntity userInCUCM) {
                            return !reportingUsersInDB.contains(userInCUCM);
                        };
                    });
            log.debug("list of users that need to be added: " + addedList);

            // A user present in both sources is updated when the resource type differs or the
            // email differs. Null against non-null counts as a difference.
            Collection<ReportingUserEntity> updatedList = Collections2.filter(listofUsersInCUCM,
                    new Predicate<ReportingUserEntity>() {
                        @Override
                        public boolean apply(ReportingUserEntity userInCUCM) {
                            int index = reportingUsersInDB.indexOf(userInCUCM);
                            if (index != -1) {
                                ReportingUserEntity reportingUserInDB = reportingUsersInDB.get(index);
                                String emailAddress = reportingUserInDB.getResourceemailid();
                                if (reportingUserInDB.getResourcetype() != userInCUCM.getResourcetype()) {
                                    return true;
                                } else if (((emailAddress != null) && (!emailAddress.equals(userInCUCM.getResourceemailid())) || ((emailAddress == null) && userInCUCM
                                        .getResourceemailid() != null))) {
                                    log.debug("admin/reporting user mail-id is changed or added");
                                    return true;
                                }
                            }
                            return false;
                        };
                    });

            log.debug("list of users that need to be updated: " + updatedList);

            // Users stored in the DB who no longer hold either capability are deleted.
            Collection<ReportingUserEntity> deletedList = Collections2.filter(reportingUsersInDB,
                    new Predicate<ReportingUserEntity>() {
                        @Override
                        public boolean apply(ReportingUserEntity reportingUserInDB) {
                            return !listofUsersInCUCM.contains(reportingUserInDB);
                        };
                    });
            log.debug("list of users that need to be deleted: " + deletedList);

            // The three collections are live views. Each size() call and each iteration re-runs
            // the predicates against reportingUsersInDB and listofUsersInCUCM, so neither source
            // may change before the writes.
            if (addedList.size() > 0) {
                dao.txAdd(addedList);
            }
            if (deletedList.size() > 0) {
                dao.txDelete(deletedList);
            }
            if (updatedList.size() > 0) {
                dao.txUpdate(updatedList);
            }

        } catch (Exception e) {
            // Any failure is only logged, so the resource sync result never depends on this step.
            log.debug(" exception in synching reporting user", e);
        }
    }

    private Collection<ReportingUserEntity> addUsersToCollection(UserIterator inputIterator,
            final Collection<ReportingUserEntity> outputCollection, final ReportingUserDAO dao, short typeOfUsers) throws UserException {

        while (inputIterator != null && inputIterator.hasNext()) {
            User user = (User) inputIterator.next();
            ReportingUserEntity reportingUserEntity = new ReportingUserEntity(new ReportingUserEntityPK(user.getId(), dao
                    .getProfileID()));
            reportingUserEntity.setResourcetype(typeOfUsers);
            try {
                // A user without an email capability is still kept, with no email set.
                EmailCapability emailCap = (EmailCapability) user.getCapability(EmailCapability.class);
                reportingUserEntity.setResourceemailid(emailCap.getAddress());
            } catch (CapabilityNotFoundException e) {
                log.debug("(EmailCapability)CapabilityNotFoundException caught for user = " + user.getId());
            }
            outputCollection.add(reportingUserEntity);
        }
        return outputCollection;
    }

    /**
     * This method will handle the request of communicating the changes to CUIC server.
     *
     * @param addedAgentsList
     *            List of added/modified agents
     * @param deletedAgentsList
     *            List of deleted agents
     */
    public void notifyCUICWithUpdatedAgentsStates(ArrayList addedAgentsList, ArrayList deletedAgentsList) {
        if (deletedAgentsList != null && deletedAgentsList.size() > 0) {
            deleteUsersFromCUIC(deletedAgentsList, logger);
        }
        if (addedAgentsList != null && addedAgentsList.size() > 0) {
            addUsersToCUIC(addedAgentsList, logger);
        }

    }

    public void notifyCSQDelete(List<Integer> teamId, int csqType) {
        try {
            updateTeamCollection(teamId, csqType);
        } catch (Exception exception) {
            log.debug("Exception occurred while updating notifying CSQDelete", exception);
        }
    }

    public void notifyTeamAddToCuic(int teamId, String teamName, boolean hasCSQ) {
        try {
            CuicCollectionsMgmtRestUtils.addTeamCollection(teamName, teamId, hasCSQ);
        } catch (Exception exception) {
            log.debug("Exception occurred while updating notifying TeamAddToCuic", exception);
        }
    }

    public void notifyTeamChangeToCuic(TeamData teamData) {
        try {
            CuicCollectionsMgmtRestUtils.modifyTeamCollection(teamData.getID(), teamData.getDescName());
        } catch (Exception exception) {
            log.debug("Exception occurred while updating  notifying TeamChangeToCuic", exception);
        }
    }

    public void notifyTeamChangeToCuic(int teamId, String teamName) {
        try {
            CuicCollectionsMgmtRestUtils.modifyTeamCollection(teamId, teamName);
        } catch (Exception exception) {
            log.debug("Exception occurred while updating  notifying TeamChangeToCuic", exception);
        }
    }

    /**
     * This method will handle the request of communicating the deletion of a team.
     *
     * @param teamId
     *            the team id
     */
    public void notifyTeamDeleteToCuic(int teamId) {
        try {
            CuicCollectionsMgmtRestUtils.deleteTeamCollection(teamId);
            CuicCollectionsMgmtRestUtils.populateAgentCollection(1);
            CuicCollectionsMgmtRestUtils.populateCollectionOfType(
                    "en_US/valuelists/D7F41889100001320FB86F343F57F543/collections", 1);
            CuicCollectionsMgmtRestUtils.populateCollectionOfType(
                    "en_US/valuelists/D8041F611000013249C4C5493F57F543/collections", 1);
            CuicCollectionsMgmtRestUtils.populateCollectionOfType(
                    "en_US/valuelists/7A0A6BFF100001383E4C5AD50A4E5B62/collections", 1);
            CuicCollectionsMgmtRestUtils.populateCollectionOfType(
                    "en_US/valuelists/1B7DCECC10000148000000130A4E5F2D/collections", 1);
            CuicCollectionsMgmtRestUtils.populateCollectionOfType(
                    "en_US/valuelists/6183488310000149000000080A4D3F47/collections", 1);
            CuicCollectionsMgmtRestUtils.populateCollectionOfType(
                    "en_US/valuelists/5D9E1C9810000162000007F90A6B2DA8/collections", 1);
            CuicCollectionsMgmtRestUtils.populateCollectionOfType(
                    "en_US/valuelists/01A9AE94100001630000001A0A6B2DA8/collections", 1);

        } catch (Exception exception) {
            log.debug("Exception occurred while updating  notifying TeamdeleteToCuic", exception);
        }
    }

    /**
     * This method will handle the request of communicating the change in team.
     *
     * @param assignedTeamID
     *            assignedTeamID
     * @param previousTeamID
     *            previousTeamID
     *
     */
    public void notifyAgentAddToCuic(int assignedTeamID, int previousTeamID) {
        // Nothing is refreshed when the team did not change.
        if (assignedTeamID != previousTeamID) {
            try {
                CuicCollectionsMgmtRestUtils.populateAgentCollection(assignedTeamID);
                CuicCollectionsMgmtRestUtils.populateAgentCollection(previousTeamID);
                CuicCollectionsMgmtRestUtils.populateCollectionOfType(
                        "en_US/valuelists/D7F41889100001320FB86F343F57F543/collections", assignedTeamID);
                CuicCollectionsMgmtRestUtils.populateCollectionOfType(
                        "en_US/valuelists/D7F41889100001320FB86F343F57F543/collections", previousTeamID);
            } catch (Exception exception) {
                log.debug("Exception occurred while updating  notifying AgentAddToCuic", exception);
            }
        }
    }

    /**
     * This method will handle the request of communicating the modification of agent.
     *
     * @param agents
     *            list of agents
     *
     */
    public void notifyAgentModifyToCuic(List<AgentData> agents) {
        // The sets drop duplicates, so each team's collections are refreshed once. For example,
        // three agents moving from team 5 to team 7 cause one refresh for 7 and one for 5.
        Set<Integer> teamIds = new HashSet<Integer>();
        Set<Integer> prevTeamIds = new HashSet<Integer>();
        for (AgentData agent : agents) {
            teamIds.add(agent.getAssignedTeamID());
            prevTeamIds.add(agent.getPreviousteamID());
        }
        try {
            for (Integer teamId : teamIds) {
                CuicCollectionsMgmtRestUtils.populateAgentCollection(teamId);
                CuicCollectionsMgmtRestUtils.populateCollectionOfType(
                        "en_US/valuelists/D7F41889100001320FB86F343F57F543/collections", teamId);
            }
            for (Integer prevTeamId : prevTeamIds) {
                CuicCollectionsMgmtRestUtils.populateAgentCollection(prevTeamId);
                CuicCollectionsMgmtRestUtils.populateCollectionOfType(
                        "en_US/valuelists/D7F41889100001320FB86F343F57F543/collections", prevTeamId);
            }
        } catch (Exception exception) {
            log.debug("Exception occurred while updating  notifying AgentModifyToCuic", exception);
        }

    }

    /**
     * This method will handle the request of communicating the delete of agent.
     *
     * @param agentData
     *            agentData
     *
     */
    public void notifyAgentDeleteToCuic(AgentData agentData) {
        try {
            // notify cuic that user removed from team
            CuicCollectionsMgmtRestUtils.populateAgentCollection(agentData.getAssignedTeamID());
            CuicCollectionsMgmtRestUtils.populateCollectionOfType(
                    "en_US/valuelists/D7F41889100001320FB86F343F57F543/collections", agentData.getAssignedTeamID());
            CuicCollectionsMgmtRestUtils.populateAgentCollection(1);
            CuicCollectionsMgmtRestUtils.populateCollectionOfType(
                    "en_US/valuelists/D7F41889100001320FB86F343F57F543/collections", 1);

        } catch (Exception exception) {
            log.debug("Exception occurred while updating  notifying AgentDeleteToCuic", exception);
        }
    }

    /**
     * The method will send the REST API request to delete the agent details on CUIC server.
     *
     * @param deletedAgentsList
     *            : Array list of deleted agents
     * @param logger
     *            : log object
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "REC_CATCH_EXCEPTION", justification = "Any exception from CUIC should not stop CCX CUCM sync")
    private void deleteUsersFromCUIC(ArrayList deletedAgentsList, Log logger) {

        List<String> userIDsToBeRemoved = new ArrayList<String>();
        for (int i = 0; i < deletedAgentsList.size(); i++) {
            AgentData agentDataRemoved = (AgentData) deletedAgentsList.get(i);
            if (logger.isEnabled(LogLevels.DEBUG)) {
                logger.debug("deleteUsersFromCUIC:: Deleted Agent's details ::: " + agentDataRemoved.getUserID());
            }
            userIDsToBeRemoved.add(agentDataRemoved.getUserID());
        }

        // Only users without historical capability are removed from CUIC, so reporting users keep
        // their CUIC account.
        List<String> userIDsWithoutHistoricalCapability = CapabilityUtil.extractUserIDsWithoutHistoricalCapability(
                userIDsToBeRemoved, true);
        for (String usd : userIDsWithoutHistoricalCapability) {
            logger.debug("deleteUsersFromCUIC:: going to send delete call to cuic for the user ID :" + usd);
        }
        try {
            List<String> failedUserIds = CuicUserMgmtRestUtils.deleteUsers(userIDsWithoutHistoricalCapability);
            if (failedUserIds != null && failedUserIds.size() > 0) {
                raiseRTMTAlertOnNotifcationFailure(logger, failedUserIds);
            }
        } catch (Exception exception) {
            logger.debug("deleteUsersFromCUIC :: deleteUsers API call failed", exception);
            // When the call itself fails, every candidate ID is reported as failed.
            raiseRTMTAlertOnNotifcationFailure(logger, userIDsWithoutHistoricalCapability);
        }
    }

    /**
     * Logs the user IDs for which the notification to CUIC failed.
     *
     * @param logger
     *            the log object
     * @param failedUserIds
     *            the user IDs that failed
     */
    private void raiseRTMTAlertOnNotifcationFailure(Log logger, List<String> failedUserIds) {
        StringBuffer sb = new StringBuffer();
        String delim = "";
        for (String failedUserID : failedUserIds) {
            logger.debug("raiseRTMTAlertOnNotifcationFailure :: Sync API call failed for the userID ::" + failedUserID);
            sb.append(delim);
            sb.append(failedUserID);
            delim = ",";
        }
    }

    /**
     * This method is responsible for adding a list of agents to the CUIC server.
     * The agents are segregated into users by their highest capability: Historical, Supervisor or Agent.
     *
     * @param addedAgentsList
     *            : Array list of added Agents
     * @param logger
     *            : Log object
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "REC_CATCH_EXCEPTION", justification = "Any exception from CUIC should not stop CCX CUCM sync")
    private void addUsersToCUIC(ArrayList addedAgentsList, Log logger) {
        if (logger.isEnabled(LogLevels.DEBUG)) {
            for (int i = 0; i < addedAgentsList.size(); i++) {
                logger.debug("addUsersToCUIC :: ADDED AGENTS ::::" + addedAgentsList.get(i));
            }
        }

        try {
            // Each user lands in exactly one role list, chosen by its highest capability.
            Map<String, List<String>> mapOfUserIdsWithCapabilities = CapabilityUtil.populateUsersIdsWithHigeshtCapability(
                    addedAgentsList, true);

            List<String> failedHistoricalUserIds = CuicUserMgmtRestUtils.addUsers(
                    mapOfUserIdsWithCapabilities.get("ROLE_REPORTING"), CuicUserMgmtRestUtils.UserRole.REPORTING_ADMIN);
            List<String> failedSupervisorUserIds = CuicUserMgmtRestUtils.addUsers(
                    mapOfUserIdsWithCapabilities.get("ROLE_SUPERVISOR"), CuicUserMgmtRestUtils.UserRole.SUPERVISOR);
            List<String> failedAgentUserIds = CuicUserMgmtRestUtils.addUsers(
                    mapOfUserIdsWithCapabilities.get("ROLE_AGENT"), CuicUserMgmtRestUtils.UserRole.AGENT);

            List<String> failedUserIds = constructFailedUsers(failedHistoricalUserIds, failedSupervisorUserIds,
                    failedAgentUserIds);
            if (failedUserIds != null && failedUserIds.size() > 0) {
                raiseRTMTAlertOnNotifcationFailure(logger, failedUserIds);
            }

            CuicCollectionsMgmtRestUtils.populateAgentCollection(1);
            CuicCollectionsMgmtRestUtils.populateCollectionOfType(
                    "en_US/valuelists/D7F41889100001320FB86F343F57F543/collections", 1);
            grantCollectionPermissionToResources(addedAgentsList);

        } catch (Exception exception) {
            logger.debug("addUsersToCUIC :: addUsers API call failed", exception);
            // On any failure, every added ID is reported.
            raiseRTMTAlertOnNotifcationFailure(logger, addedAgentsList);
        }
    }

    /**
     * This method is responsible for granting collection permission to the resources of default team(Default).
     *
     * @param addedAgentsList
     *            the list of added agents
     */
    private void grantCollectionPermissionToResources(List<String> addedAgentsList) {
        for (int i = 0; i < addedAgentsList.size(); i++) {
            log.debug("Granting permissions to resources for the default team : " + addedAgentsList.get(i));
        }
        notifyResourceAssignForTeam(addedAgentsList, "Default");

    }

    /**
     * This method is responsible for collecting the users that could not be added to CUIC.
     *
     * @param failedHistoricalUserIds
     *            failedHistoricalUserIds
     * @param failedSupervisorUserIds
     *            failedSupervisorUserIds
     * @param failedAgentUserIds
     *            failedAgentUserIds
     * @return List<String> list of failed users
     */
    private List<String> constructFailedUsers(List<String> failedHistoricalUserIds,
            List<String> failedSupervisorUserIds, List<String> failedAgentUserIds) {
        List<String> failedUserIds = new ArrayList<String>();
        failedUserIds.addAll(failedHistoricalUserIds);
        failedUserIds.addAll(failedSupervisorUserIds);
        failedUserIds.addAll(failedAgentUserIds);
        return failedUserIds;
    }

    /**
     * The method used for obtaining the list of capabilities from a user's record.
     *
     * @param userId
     *            a user object
     * @return List<String> List of Capabilities
     * @throws UserException
     *             the user exception
     */
    public List<String> getCapabilities(User userId) throws UserException {
        Iterator<?> capabilities = userId.getCapabilities();
        List<String> roleList = new ArrayList<String>();

        // Each recognized capability adds one role; other capabilities are ignored.
        while (capabilities.hasNext()) {
            Object next = capabilities.next();
            if (next instanceof AdministratorCapability) {
                roleList.add("ROLE_ADMIN");
            } else if (next instanceof SupervisorCapability) {
                roleList.add("ROLE_SUPERVISOR");
            } else if (next instanceof AgentCapability) {
                roleList.add("ROLE_AGENT");
            } else if (next instanceof HistoricalCapability) {
                roleList.add("ROLE_REPORTING");
            }

        }

        return roleList;
    }

    /**
     * This function reads in the agents of CMDB AND the agents of CRSDB AND detects deletions AND adds/changes (i.e.,
     * changes in IAQExtension, fullname, email address or supervisor type). Added and changed agents are saved.
     *
     * @return updated agents
     * @throws SQLException
     *             exception
     * @throws InterruptedException
     *             exception
     * @throws LicenseException
     *             if the system is in license enforcement mode
     * @throws ApplicationException
     */
    public Vector synchAgentData() throws SQLException, InterruptedException, ApplicationException, LicenseException {
        if (isSystemInEnforcementMode()) {
            log.debug("System is in enforcement mode. Hence, resources will not be synced.");
            throw new LicenseException("Resources not synced as the system is in enforcement mode.");
        }
        // The lock is static, so only one agent sync runs at a time, even across instances. The
        // enforcement check above runs before the lock, so a sync that is refused never waits on
        // it.
        synchAgentLock.lock();
        try {
            // The Vector is replaced on each run, not cleared, so a Vector handed out earlier by
            // getUpdatedAgents keeps the previous run's agents.
            updatedAgents = new Vector<AgentData>();

            int numDeleted = 0;
            int numAdded = 0;
            int numUpdated = 0;
            int defaultTeamID = -1;

            AgentData[] latest = null;
            // vector with changed agents
            try {
                // While this flag is true, createDefaultTeam (reached through getDefaultTeamID
                // below) skips its own cluster config and archive check. The finally block always
                // resets it.
                syncRunning = true;
                if (log.isEnabled(LogLevels.DEBUG)) {
                    log.debug("DBIAQConfiguration.synchAgentData() - Begin read from CM DB");
                }
                latest = aic.getAllAgents();
                if (log.isEnabled(LogLevels.DEBUG)) {
                    log.debug("DBIAQConfiguration.synchAgentData() - retrieved agents are: " + latest.length);
                }
                ArrayList supervisors = null;
                try {
                    supervisors = getLDAPSupervisors();
                } catch (UserException e) {
                    log.debug("DBIAQConfiguration.synchAgentData() - getLDAPSupervisors threw userException");
                }

                if (log.isEnabled(LogLevels.DEBUG) && (supervisors != null)) {
                    log.debug("DBIAQConfiguration.synchAgentData() - retrieved supervisorts are: "
                            + supervisors.size());
                }

                if (log.isEnabled(LogLevels.DEBUG)) {
                    log.debug("DBIAQConfiguration.synchAgentData() - Begin read from CRS DB");
                }

                defaultTeamID = getDefaultTeamID();

                /* Create a map of the agents which are already in crs db. */
                AgentData[] existing = getAllAgents(false);
                Map existingMap = Collections.synchronizedMap(new HashMap(200));
                for (int i = 0; i < existing.length; i++) {
                    existingMap.put(existing[i].getUserID(), existing[i]);
                }

                AgentData changedAgent = null;

                //
                // Special block to handle empty query returned from LDAP
                //
                if (latest.length == 0) {
                    Iterator aIterator;
                    Vector updatedAgentsinactive = new Vector();
                    log.debug("Ldap query returned 0 agents!");
                    aIterator = existingMap.values().iterator();
                    while (aIterator.hasNext()) {
                        changedAgent = (AgentData) aIterator.next();
                        if (log.isEnabled(LogLevels.DEBUG)) {
                            log.debug("DBIAQConfiguration.synchAgentData() - Mark agent as deleted "
                                    + changedAgent.getUserID());
                        }
                        numDeleted++;
                        changedAgent.setAgentState(AgentData.AGENT_STATE_REMOVED);
                        updatedAgentsinactive.add(changedAgent);

                    }
                    return updatedAgentsinactive;
                } // END - special block to handle empty query returned
                //
                // For each of the agents returned in the query,
                // figure out what to do depending on if they
                // already exist in the database and if they
                // do (and meet some tests), decide if they
                // need to be updated and what needs to be updated.
                //
                // latest = agent/users on the Cisco Unified CM server
                for (int i = 0; i < latest.length; i++) {
                    try {

                        int k;
                        changedAgent = null;
                        // A user found in the supervisor list gets type SUPERVISOR. If that list
                        // could not be read it is null, and types are neither set nor compared
                        // below.
                        if (supervisors != null) {
                            for (k = 0; k < supervisors.size(); k++) {
                                if (latest[i].getUserID().equals((String) supervisors.get(k))) {
                                    latest[i].setType(SUPERVISOR);
                                    break;
                                }
                            }
                        }

                        // Every agent found here is removed from existingMap, whether it changed
                        // or not. Whatever is left after the loop exists only in the CRS DB and is
                        // marked deleted.
                        changedAgent = (AgentData) existingMap.get(latest[i].getUserID());
                        int agentChangeState = AgentData.AGENT_STATE_ADDED; // added

                        if (changedAgent != null) {
                            // already in DB. check which one was changed
                            String iaqExten = latest[i].getIAQExtension();
                            String fullName = latest[i].getFullName();
                            String emailAddress = latest[i].getResourceEmailId();

                            int length = 0;
                            if (fullName != null) {
                                length = fullName.length();
                            }

                            // The extension counts as changed only when the new one is non-null,
                            // and the full name only when the new one is non-empty. The email
                            // counts when the new one is non-empty and differs, or is null while
                            // the stored one is non-empty; an empty new email never counts. Type
                            // counts only when the supervisor list was read.
                            if (((iaqExten != null) && (!iaqExten.equals(changedAgent.getIAQExtension())))
                                    || ((length > 0) && (!fullName.equals(changedAgent.getFullName())))
                                    || ((StringUtils.isNotEmpty(emailAddress)) && (!emailAddress
                                            .equals(changedAgent.getResourceEmailId())))
                                    || ((emailAddress == null) && (StringUtils.isNotEmpty(changedAgent.getResourceEmailId())))

                                    || ((supervisors != null) && (latest[i].getType() != changedAgent.getType()))) {
                                // set relevant changed attributes
                                changedAgent.setIAQExtension(latest[i].getIAQExtension());
                                changedAgent.setFullName(latest[i].getFullName());
                                changedAgent.setFirstName(latest[i].getFirstName());
                                changedAgent.setLastName(latest[i].getLastName());
                                changedAgent.setResourceEmailId(latest[i].getResourceEmailId());

                                if (supervisors != null) {
                                    changedAgent.setType(latest[i].getType());
                                }

                                agentChangeState = AgentData.AGENT_STATE_UPDATED; // modified
                            } else {
                                // agent did not change at all
                                changedAgent = null;
                            }

                            // remove this agent from remaining agents
                            existingMap.remove(latest[i].getUserID());
                        } else {
                            // new agent to add to CRSDB
                            changedAgent = latest[i];
                        }

                        if (changedAgent != null) {

                            changedAgent.setFullName(changedAgent.getFullName());
                            changedAgent.setFirstName(changedAgent.getFirstName());
                            changedAgent.setLastName(changedAgent.getLastName());
                            changedAgent.setResourceEmailId(changedAgent.getResourceEmailId());

                            // New agents, and agents without a team (ID below 0), are put on the
                            // default team.
                            if (changedAgent.getAssignedTeamID() < 0) {
                                changedAgent.setAssignedTeamID(defaultTeamID);
                            }

                            // actually make agent persistent in crs db, without saving skills
                            boolean bSaveSkill = false;
                            // bSaveSkill is false, so a sync never writes skills.
                            if (saveAgentData(changedAgent, bSaveSkill)) {
                                // States are 1 added, 3 modified and 2 deleted (set below);
                                // dbSyncResources dispatches on exactly these values.
                                changedAgent.setAgentState(agentChangeState);
                                updatedAgents.add(changedAgent);

                                if (log.isEnabled(LogLevels.DEBUG)) {
                                    log.debug("DBIAQConfiguration.synchAgentData() - updated agent "
                                            + changedAgent.getUserID());
                                    if (agentChangeState == AgentData.AGENT_STATE_ADDED) {
                                        numAdded++;
                                    } else {
                                        numUpdated++;
                                    }
                                }
                            } else {
                                if (log.isEnabled(LogLevels.DEBUG)) {
                                    log.debug("DBIAQConfiguration.synchAgentData() - updated agent "
                                            + changedAgent.getUserID() + " failed.");
                                }
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        // Errors that leave the JVM unusable are rethrown. Any other failure only
                        // skips this agent.
                        throw e;
                    }
                    // agents that cause any other problem are logged and skipped
                    catch (StackOverflowError e) {
                        throw e;
                    } catch (java.lang.ThreadDeath e) {
                        throw e;
                    } catch (java.lang.Throwable x) {
                        log.log("INVALID_USER", new Object[] { latest[i].toString(), x });
                        // keep the agent from being marked as deleted below
                        existingMap.remove(latest[i].getUserID());
                    }
                }

                // any leftover agents in erstwhile CRSDB which
                // are no longer to be found in CMDB are marked as deleted in the updatedAgents
                Iterator iter = existingMap.values().iterator();
                while (iter.hasNext()) {
                    changedAgent = (AgentData) iter.next();
                    if (log.isEnabled(LogLevels.DEBUG)) {
                        log.debug("DBIAQConfiguration.synchAgentData() - Mark agent as deleted "
                                + changedAgent.getUserID());
                    }
                    numDeleted++;
                    changedAgent.setAgentState(AgentData.AGENT_STATE_REMOVED);
                    updatedAgents.add(changedAgent);
                }
            } catch (UserException e) {
                log.log("CONFIG_FAIL", new Object[] { e });
                throw e;
            } finally {
                syncRunning = false;
            }

            if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug("DBIAQConfiguration.synchAgentData() completed. " + "Mark deleted:" + numDeleted
                        + ", Updated:" + numUpdated + ", Added:" + numAdded);
            }
            return updatedAgents;
        } finally {
            synchAgentLock.unlock();
        }
    }

    /**
     * Returns the agents changed by the last run of synchAgentData.
     *
     * @return the updated agents
     */
    public Vector getUpdatedAgents() {
        return updatedAgents;
    }

    /**
     * Gets the agent data.
     *
     * @param userID
     *            userID
     * @return the agent data
     * @throws SQLException
     *             if there are errors accessing database.
     */
    public synchronized AgentData getAgentData(String userID) throws SQLException {
        return getAgentData(userID, true);
    }

    /**
     * Gets the agent data.
     *
     * @param userID
     *            the user id
     * @return the agent data
     * @throws SQLException
     *             the SQLException
     */
    public synchronized AgentData getAgentData(int userID) throws SQLException {
        return getAgentData(userID, true);
    }

    /**
     * Method is responsible to return the AgentData Object to the caller, backed by the passed userID Returns null if
     * no matching agent found with the passed in user id Throws SQLException if any DB connectivity issue occurs.
     *
     * @param userID
     *            userID
     * @param readSkill
     *            readSkill
     * @return the agent data
     * @throws SQLException
     *             if there are errors accessing database.
     */
    public synchronized AgentData getAgentData(String userID, boolean readSkill) throws SQLException {
        ResourceBean res = null;
        try {
            // The cache holds the ResourceBean, and a new AgentData is built on every call, so
            // readSkill takes effect even on a cache hit.
            if (iaqCache != null) {
                String iaqCacheKey = ConfigType.RESOURCE.getName() + userID;
                res = (ResourceBean) iaqCache.get(iaqCacheKey);
                if (res == null) {
                    res = agentHome.readById(userID);
                    if (res != null) {
                        iaqCache.put(iaqCacheKey, res);
                    }
                }
            } else {
                res = agentHome.readById(userID);
            }
            if (null != res) {
                return ResourceBean_crs30.makeAgentData(res, this, readSkill);
            }
            // A missing agent is logged and null is returned; only database errors throw.
            log.log("CONFIG_FAIL", new Object[] { "getAgentData: " + userID });
            return null;
        } catch (SQLException e) {
            log.log("CONFIG_FAIL", new Object[] { "getAgentData " + userID, e });
            throw e;
        }
    }

    /**
     * Gets the agent data.
     *
     * @param userID
     *            the user id
     * @param readSkill
     *            the read skill
     * @return the agent data
     * @throws SQLException
     *             the SQLException
     */
    public synchronized AgentData getAgentData(int userID, boolean readSkill) throws SQLException {
        ResourceBean res = null;
        try {
            if (iaqCache != null) {
                String iaqCacheKey = ConfigType.RESOURCE.getName() + userID;
                res = (ResourceBean) iaqCache.get(iaqCacheKey);
                if (res == null) {
                    res = agentHome.readById(userID);
                    if (res != null) {
                        iaqCache.put(iaqCacheKey, res);
                    }
                }
            } else {
                res = agentHome.readById(userID);
            }
            if (null != res) {
                return ResourceBean_crs30.makeAgentData(res, this, readSkill);
            }
            log.log("CONFIG_FAIL", new Object[] { "getAgentData: " + userID });
            return null;
        } catch (SQLException e) {
            log.log("CONFIG_FAIL", new Object[] { "getAgentData " + userID, e });
            throw e;
        }
    }

    /**
     * Gets the Agents depending on the ESD selection. The ESD's resource pool expression is matched against the
     * available agents and an EsdResourceInfo object sorts them according to the ESD selection criteria.
     *
     * @param id
     *            the ESD id
     * @return the agents for esd, or null on database errors
     */
    public synchronized AgentData[] getAgentsForEsd(int id) {
        try {
            EventServiceDeskData esdData = null;
            if (iaqCache != null) {
                String iaqCacheKey = ConfigType.CSD.getName() + id;
                esdData = (EventServiceDeskData) iaqCache.get(iaqCacheKey);
                if (esdData == null) {
                    esdData = csqHome.readById(id);
                    if (esdData != null) {
                        iaqCache.put(iaqCacheKey, esdData);
                    }
                }
            } else {
                esdData = csqHome.readById(id);
            }
            if (esdData != null) {
                CSQBean_crs30 csqbean = new CSQBean_crs30(esdData);
                ArrayList agentDataList = evaluateExpressionOrdered(csqbean);
                EsdResourceInfo agentData = new EsdResourceInfo(esdData.getResourceSelectionCriteria(), agentDataList);
                return agentData.getAgentData();
            } else {
                // A missing CSQ gives an empty array, while a database error gives null.
                return (new AgentData[0]);
            }
        } catch (SQLException e) {
            log.log("Failed to connect to database, SQLException", ERROR);
        }

        return null;
    }

    /**
     * returns skill data object read from the database.
     *
     * @param ID
     *            specifies the reqeusted skill.
     * @return the loaded skill data
     */
    public final synchronized SkillData loadSkillData(int ID) {

        SkillData skillData = null;
        String iaqCacheKey = ConfigType.SKILL.getName() + ID;
        if (iaqCache != null) {
            skillData = (SkillData) iaqCache.get(iaqCacheKey);
            if (skillData != null) {
                return skillData;
            }
        }

        try {
            skillData = skillHome.readById(ID);
            if (iaqCache != null && skillData != null) {
                iaqCache.put(iaqCacheKey, skillData);
            }
            return skillData;
        } catch (SQLException e) {
            log.log("CONFIG_FAIL", new Object[] { "skillHome.readById: " + ID, e });
            return null;
        } catch (PersistenceException e) {
            log.log("CONFIG_FAIL", new Object[] { "skillHome.readById: " + ID, e });
            throw e;
        }
    }

    /**
     * Writes the CSQ data to the database.
     *
     * @param esd
     *            the CSQ data
     * @throws SQLException
     *             the SQLException
     */
    private synchronized void saveCSQData(EventServiceDeskData esd) throws SQLException {
        if (iaqCache != null) {
            String iaqCacheKey = ConfigType.CSD.getName() + esd.getID();
            iaqCache.remove(iaqCacheKey);
        }
        numCds = ClusterData.getMaxEnabledDataStores("CRS Config Datastore");
        log.debug("DBIAQConfig - saveCSQData, csq:" + esd);
        csqHome.save(esd, numCds, esd.getAgentOrder());
    }

    private synchronized void saveTeamData(TeamData team) throws SQLException {
        if (log.isEnabled(LogLevels.DEBUG)) {
            log.debug("DBIAQConfig - saveTeamData, team:" + team.getID() + "," + team.getDescName());
        }

        if (iaqCache != null) {
            String iaqCacheKey = ConfigType.TEAM.getName() + team.getID();
            iaqCache.remove(iaqCacheKey);
        }

        // An ID above 0 updates an existing team; 0 and below add a new one.
        if (team.getID() > 0) {
            teamHome.update(team);
        } else {
            teamHome.add(team);
        }
    }

    protected int writeConvertedRGData(ResourceGroupData rgData) {
        // Always returns -1.
        return -1;
    }

    /**
     * Evaluate expression.
     *
     * @param expression
     *            the expression
     * @return the agent data[]
     * @throws SQLException
     *             if there are errors accessing database.
     */
    public synchronized AgentData[] evaluateExpression(String expression) throws SQLException {
        return evaluateExpression(expression, null);
    }

    /**
     * Method gets matching resources for passed in expression. Gets all resources from database and makes an AgentData
     * object out of the resource data Passes the AgentData objects to the CSQMatcher.
     *
     * @param expression
     *            the resource pool expression
     * @param allSortedRes
     *            the sorted resources, or null to read them
     * @return the agent data[]
     * @throws SQLException
     *             if there are errors accessing database.
     */

    public AgentData[] evaluateExpression(String expression, ArrayList allSortedRes) throws SQLException {
        // An expression such as "RG:12" selects resource group 12 directly. The part after the
        // prefix must parse as an int.
        if (expression.startsWith("RG:")) {
            int rgID = Integer.parseInt(expression.substring("RG:".length()));
            return loadAgentsFromRG(rgID);
        }

        // Callers matching many CSQs can pass the list from getAllSortedCRS30Res once, instead of
        // reading all agents on every call.
        if (allSortedRes == null) {
            allSortedRes = getAllSortedCRS30Res();
        }
        return CSQMatcher_crs30.matchAllResToCSQExpr(allSortedRes, expression);
    }

    public ArrayList getAllSortedCRS30Res() throws SQLException {
        AgentData[] allAgents = getAllAgents(true); // skills too
        ArrayList allRes = CSQMatcher_crs30.convertResources(allAgents);
        CSQMatcher.sortRes(allRes);
        return allRes;
    }

    /**
     * Method to convert a ESD from DB to skill list The skill list needs to be sorted to match resources in order of
     * selection criteria passed to the ESD
     * .
     *
     * @param csq
     *            the CSQ
     * @return the sorted agent data
     * @throws SQLException
     *             the SQLException
     */
    public synchronized ArrayList evaluateExpressionOrdered(CSQBean csq) throws SQLException {
        return evaluateExpressionOrdered(csq, null);
    }

    public ArrayList evaluateExpressionOrdered(CSQBean csq, ArrayList allSortedRes) throws SQLException {
        String expression = ((CSQBean_crs30) csq).getEsdRsrcPoolExpression();
        AgentData[] matched = evaluateExpression(expression, allSortedRes);
        return sortBySelectionCrit(matched, (CSQBean_crs30) csq);
    }

    /**
     * This Method sorts the skill list according to the selection criteria The selection criterias are Most Skilled,
     * Most skilled by weight, Most Skilled by order and the least skilled versions of them.
     * The skill lists are sent as input to the sortBySelectionCritNew method for sorting.
     *
     * @param temp
     *            , The AgentData array.
     * @param csq
     *            , The CSQBean object
     * @return the array list
     */

    public synchronized ArrayList sortBySelectionCrit(AgentData[] temp, CSQBean_crs30 csq) {
        int orderTypeComp = csq.getResourceSelectionCriteria();
        int orderTypeSkill = csq.getSkillOrderCriteria();
        ArrayList csqSkillList = csq.getSkillResume().getCSQCompetencyList(orderTypeSkill);
        ArrayList retval = new ArrayList();

        try {
            if (log.isEnabled(XDEBUG)) {
                log.debug(XDEBUG, "sortBySelectionCritNew called : " + csq.getEsdRsrcPoolExpression() + " / "
                        + orderTypeComp + " / " + orderTypeSkill);
            }
            // On failure the error is logged and an empty list is returned.
            retval = sortBySelectionCritNew(temp, csqSkillList, orderTypeComp, 0);
        } catch (Exception e) {
            log.log("DBIAQConfiguration.synchAgentData() - sortBySelectionCritNew: Exception thrown in CSQ: "
                    + csq.getEsdRsrcPoolExpression() + " / " + e);
        }

        if (log.isEnabled(LogLevels.DEBUG)) {
            printAgentData(retval);
        }

        return retval;
    }

    /**
     * This method sorts the agent array list according to the selection criteria passed into it The CompetencyVal
     * structure arrays are recieved as an ArrayList and are thus processed by the AgentComparator, which does implicit
     * sorting by filling up the AgentData structure The returned ArrayList is thus a bucket of AgentData arrays The
     * method recursively calls itself to process Agents with the same competency for their skill expect
     * .
     *
     * @param temp
     *            , The AgentData array.
     * @param sArrayList
     *            , The ArrayList containing the CompetencyVal structures
     * @param orderType
     *            , The order criteria
     * @param skillOrder
     *            , The skill position in the CompetencyVal structure
     * @return the array list
     */

    private synchronized ArrayList sortBySelectionCritNew(AgentData[] temp, ArrayList sArrayList, int orderType,
            int skillOrder) {
        if (log.isEnabled(XDEBUG)) {
            log.debug(XDEBUG, "sortBySelectionCritNew: skilllOrder: " + skillOrder + " / " + orderType);
        }

        ArrayList retval = new ArrayList();
        ArrayList tempList = new ArrayList(temp.length);

        // only skill level or weighted ordering is sorted; otherwise all agents form one bucket
        if ((orderType != 1) && (orderType != 2)) {
            if (log.isEnabled(XDEBUG)) {
                log.debug(XDEBUG, "sortBySelectionCritNew: X10: " + orderType);
            }
            retval.add(temp);
            return retval;
        }

        // With no competency arrays or no agents, the result is empty rather than a single bucket
        // holding temp.
        if ((sArrayList.size() == 0) || (temp.length == 0)) {
            if (log.isEnabled(XDEBUG)) {
                log.debug(XDEBUG, "sortBySelectionCritNew: skillArrayList size: " + sArrayList.size()
                        + " agentArrayListSize: " + temp.length);
            }
            return retval;
        }

        if (log.isEnabled(LogLevels.DEBUG)) {
            int kk1 = 0;
            Iterator iterator = sArrayList.iterator();
            while (iterator.hasNext()) {
                kk1++;
                Object objList = iterator.next();
                CompetencyVal[] compList = (CompetencyVal[]) objList;
                String trace = "order: " + kk1 + " / skillId's: ";
                for (int ll = 0; ll < compList.length; ll++) {
                    int skill = compList[ll].getSkillId();
                    trace += skill + " / ";
                }
                if (log.isEnabled(XDEBUG)) {
                    log.debug(XDEBUG, "sortBySelectionCritNew: skillList: " + trace);
                }
            }

        }
        // skillOrder selects the competency array that ranks this level; each recursion moves it
        // on by one.
        CompetencyVal[] skillTempArray = (CompetencyVal[]) sArrayList.get(skillOrder);
        final AgentComparator comparator = new AgentComparator(skillTempArray, orderType);

        // creates tempList of type AgentDataEnh from temp AgentData
        if (log.isEnabled(XDEBUG)) {
            log.debug(XDEBUG, "sortBySelectionCritNew: XX 0: " + temp.length);
        }
        for (int j = 0; j < temp.length; j++) {
            tempList.add(new AgentDataEnh(temp[j]));
            if (log.isEnabled(XDEBUG)) {
                log.debug(XDEBUG, "sortBySelectionCritNew: XX: " + j);
            }
        }
        // sort ADE's in tempList according to comparator
        Collections.sort(tempList, comparator);
        // iterate over tempList and group agents comparing equal;
        // groups of more than one agent are sorted by the next skill if there is one
        ArrayList groupList = new ArrayList();
        if (log.isEnabled(XDEBUG)) {
            log.debug(XDEBUG, "sortBySelectionCritNew: XX 2: " + tempList.size());
        }
        // add first ADE..the ini. grouping Agent
        AgentDataEnh curGroupADE = (AgentDataEnh) tempList.get(0);
        groupList.add(curGroupADE);
        for (int k = 1; k < tempList.size(); k++) {
            AgentDataEnh next = (AgentDataEnh) tempList.get(k);
            // process; otherwise keep growing retval
            if (comparator.compare(curGroupADE, next) != 0) {
                // create Array for rec-entry pt.
                AgentData[] adArray = new AgentData[groupList.size()];
                groupList.toArray(adArray);
                // A group is final when it holds one agent or when the last competency array has
                // been used; otherwise it is split again by the next array. For example, with two
                // arrays and agents p, q and r, where p and q compare equal on the first, r forms
                // one bucket and p and q are re-sorted by the second, giving up to three buckets
                // in comparator order.
                if ((adArray.length == 1) || (sArrayList.size() - 1 == skillOrder)) {
                    retval.add(adArray);
                } else {
                    // sort the group by the next skill
                    ArrayList retval2 = sortBySelectionCritNew(adArray, sArrayList, orderType, skillOrder + 1);
                    printAgentData(retval2);
                    for (int kl = 0; kl < retval2.size(); kl++) {
                        AgentData[] agdata = (AgentData[]) retval2.get(kl);
                        retval.add(agdata);
                    }
                }
                // start new grouping and assign next ADE as current head
                groupList = new ArrayList();
                curGroupADE = next;
            }
            // next joins either the group it just started or the current group.
            groupList.add(next);
        }
        // perform retval process for end of array
        AgentData[] adArray = new AgentData[groupList.size()];
        groupList.toArray(adArray);
        if ((adArray.length == 1) || (sArrayList.size() - 1 == skillOrder)) {
            retval.add(adArray);
        } else {
            // sort the group by the next skill
            ArrayList retval2 = sortBySelectionCritNew(adArray, sArrayList, orderType, skillOrder + 1);
            for (int kl = 0; kl < retval2.size(); kl++) {
                AgentData[] agdata = (AgentData[]) retval2.get(kl);
                retval.add(agdata);
            }
        }

        return retval;
    }

    /**
     * Loads the agents having the given skill with the given competency level.
     *
     * @param skillID
     *            skill id
     * @param cLvl
     *            c lvl
     * @return the agent data[]
     * @throws SQLException
     *             if there are errors accessing database.
     */
    public synchronized AgentData[] loadAgentsWithSkill(int skillID, int cLvl) throws SQLException {
        // Competency levels outside 0 to 10 give null.
        if ((cLvl < 0) || (cLvl > 10)) {
            return null;
        }

        int[] skillIDs = {skillID};
        int[] cLvls = {cLvl};

        return loadAgentsWithSkill(skillIDs, cLvls);
    }

    /**
     * The method is there to provide an array of pointers to the requested agent data using a list of requested agent
     * skills.
     *
     * @param skillArray
     *            , the List of requested skills
     * @param cLvlArray
     *            , the List of corresponding competency levels
     * @return the agent data[]
     * @throws SQLException
     *             if the Agent Data read fails
     */
    private synchronized AgentData[] loadAgentsWithSkill(int[] skillArray, int[] cLvlArray) throws SQLException {
        AgentData[] retval = null;

        // valid input array lengths ???
        if ((skillArray.length != cLvlArray.length) || (skillArray.length == 0)) {
            // Arrays of different lengths, or empty arrays, give null.
            return retval;
        }

        // load IDs of ALL agents having the FIRST skill requested

        ArrayList theList = loadAgentIDsWithSkill(skillArray[0], cLvlArray[0]);

        if ((theList == null) || (theList.size() == 0)) {
            return retval;
        }

        ArrayList nextList;
        // Keeps only IDs that have every requested skill at its level; {a, b, c} and {b, c, d}
        // give {b, c}. If any skill has no agents, the result is null.
        for (int i = 1; i < skillArray.length; i++) {
            // load ALL IDs having the next requested skill
            nextList = loadAgentIDsWithSkill(skillArray[i], cLvlArray[i]);

            if ((nextList == null) || (nextList.size() == 0)) {
                return retval;
            }
            // remove all IDs NOT having this skill
            String[] checkList = new String[theList.size()];
            // A copy is iterated because entries are removed from theList inside the loop.
            for (int j = 0, origLength = theList.size(); j < origLength; j++) {
                checkList[j] = (String) theList.get(j);
            }

            for (int j = 0, origLength = theList.size(); j < origLength; j++) {
                if (!nextList.contains(checkList[j])) {
                    System.out.println("removed " + checkList[j]);
                    theList.remove(theList.indexOf(checkList[j]));
                }
            }
        }

        // Fill up related AgentData structs
        retval = new AgentData[theList.size()];
        for (int i = 0; i < retval.length; i++) {
            retval[i] = getAgentData(theList.get(i).toString());
        }

        return retval;
    }

    /**
     * Retrieve list of agent IDs with a certain skill
     * .
     *
     * @param skillID
     *            , the target skill
     * @param cLvl
     *            , the skillLevel to look for (1-10)
     * @return ArrayList containing the list of agentIDs
     */
    private synchronized ArrayList loadAgentIDsWithSkill(int skillID, int cLvl) {
        ArrayList al = null;
        al = agentHome.loadAgentIDsWithSkill(skillID, cLvl);
        return al;
    }

    /**
     * going to load all the agents from the mentioned RG.
     *
     * @param rgID
     *            id
     * @return the agent data[]
     * @throws SQLException
     *             if there are errors accessing database.
     */
    public synchronized AgentData[] loadAgentsFromRG(int rgID) throws SQLException {
        if (rgID < 0) {
            return null;
        }
        ArrayList list = null;
        try {
            list = agentHome.readByResGrp(rgID);
            return makeAgentDataFromResources(list);
        } catch (SQLException e) {
            log.log("CONFIG_FAIL", new Object[] { "loadAgentsFromRG=" + rgID, e });
            throw e;
        }
    }

    /**
     * Get Default Team ID
     *
     * @return the default team id
     * @throws SQLException
     *             if there are errors accessing database.
     * @throws ApplicationException
     *             exception
     */
    public int getDefaultTeamID() throws SQLException, InterruptedException, ApplicationException {
        int id = -1;

        SQLException sqlEx = null;
        {
            try {
                if (null != teamHome) {
                    synchronized (this) {
                        id = teamHome.getDefaultTeamID();
                    }
                }
            } catch (SQLException e) {
                sqlEx = e;
                log.log("CONFIG_FAIL", new Object[] { "getDefaultTeamID=" + id, e });
            }
        }

        // A missing default team (ID below 0) is created on the spot. With no teamHome both steps
        // are skipped and -1 is returned.
        if (sqlEx != null) {
            throw sqlEx;
        } else if (id < 0) {
            // no default team configured, create one
            log.log("CONFIG_FAIL", new Object[] { "no defaultTeamID found - creating defaultTeam" });
            id = createDefaultTeam();

            log.debug("DBIAQConfiguration.getDefaultTeamID() - createDefaultTeam returned: " + id);
        }

        return id;
    }

    /**
     * Get Team ID of the passed in team name
     *
     * @param name
     *            , The team name
     * @return the team ID or -1 if team not found
     * @throws SQLException
     *             exception
     */
    public synchronized int getTeamID(String name) throws SQLException {
        int id = -1;

        try {
            id = teamHome.getTeamID(name);
        } catch (SQLException e) {
            log.log("CONFIG_FAIL", new Object[] { "getTeamID=" + id, e });
            throw e;
        }

        return id;
    }

    /**
     * return the associated TeamData with the team ID.
     *
     * @param teamID
     *            team id
     * @return team data
     */
    public synchronized TeamData getTeamData(int teamID) {
        TeamData team = null;
        String iaqCacheKey = ConfigType.TEAM.getName() + teamID;

        if (iaqCache != null) {
            team = (TeamData) iaqCache.get(iaqCacheKey);
            if (team != null) {
                return team;
            }
        }

        // Returns null on a database error.
        try {
            team = teamHome.readById(teamID);
            if (iaqCache != null && team != null) {
                iaqCache.put(iaqCacheKey, team);
            }

            return team;
        } catch (SQLException e) {
            log.log("CONFIG_FAIL", new Object[] { "DBIAQConfiguration - getTeamData " + teamID, e });
            return null;
        }
    }

    /**
     * Create Default Team
     *
     * @return the team id created
     * @throws SQLException
     *             if team creation failed on DB
     * @throws ApplicationException
     *             if the cluster config cannot be read or an archive is requested
     *
     */
    public int createDefaultTeam() throws SQLException, InterruptedException, ApplicationException {
        if (log.isEnabled(LogLevels.DEBUG)) {
            log.debug("Removing Cluster mutex locks from createDefaultTeam.");
        }

        int id = -1;
        if (log.isEnabled(LogLevels.DEBUG)) {
            log.debug("DBIAQConfig - createDefaultTeam");
        }

        String usage = "Default_Team_Creation";
        String userInfo = "system";
        ClusterSpecificConfig cfg = null;
        // During a sync the archive check is skipped, because dbSyncResources has already made it.
        if (!syncRunning) {
            cfg = getClusterSpecificConfig();
            if (cfg == null) {
                // bail
                throw new ApplicationException("createDefaultTeam - unable to get clusterSpecificConfig");
            } else {
                String archiveReq = cfg.getArchiveRequest();
                if ((archiveReq != null) && (!archiveReq.equals(""))) {
                    if (log.isEnabled(LogLevels.DEBUG)) {
                        log.debug("createDefaultTeam failed archive test: " + archiveReq);
                        printArchiveInfo(cfg);
                    }
                    throw new ApplicationException("createDefaultTeam getArchiveRequest returns " + archiveReq);
                }
            }
        }
        try {
            if (null != teamHome) {
                synchronized (this) {
                    id = teamHome.createDefaultTeam();
                }
            }
        } catch (SQLException e) {
            log.log("CONFIG_FAIL", new Object[] { "createDefaultTeam()=", e });
            throw e;
        }

        return id;
    }

    // gives the CSQ and values for a particular CSQ name.
    public EventServiceDeskData getEsdByName(String csqName) {
        EventServiceDeskData esdData = null;
        try {
            // Returns null on a database error.
            esdData = csqHome.readByName(csqName);
        } catch (SQLException e) {
            log.log("CONFIG_FAIL", new Object[] { "DBIAQConfiguration - getEsdByName " + csqName, e });
            return null;
        }
        return esdData;

    }

    public synchronized void deleteSupervisor(int teamID, String supervisorID, int supervisorType) {
        if (log.isEnabled(LogLevels.DEBUG)) {
            log.debug("DBIAQConfig - deleteSupervisor, supervisorId:" + supervisorID + " ,team" + teamID + " numCds:");
        }
        try {
            teamHome.deleteSupervisor(teamID, supervisorID, supervisorType);
        } catch (SQLException e) {
            log.log("CONFIG_FAIL", new Object[] { "deleteSupervisor()=", e });
        }
    }

    /**
     * Loads all agents from the repsective team.
     *
     * @param teamID
     *            team id
     * @return the agent data[]
     */
    public synchronized AgentData[] loadAgentsFromTeam(int teamID) {
        // A negative team ID gives null, and so does a database error.
        if (teamID < 0) {
            return null;
        }
        ArrayList list = null;
        try {
            list = agentHome.readByTeam(teamID);
            return makeAgentDataFromResources(list);
        } catch (SQLException e) {
            log.log("CONFIG_FAIL", new Object[] { "loadAgentsFromTeam=" + teamID, e });
            return null;
        }
    }

    /**
     * Get the primary supervisor.
     *
     * @param teamID
     *            team id
     * @return the primary supervisor
     * @throws SQLException
     *             if there are errors accessing database.
     */
    public synchronized AgentData getPrimarySupervisor(int teamID) throws SQLException {
        if (teamID < 0) {
            return null;
        }
        AgentData supervisor = null;
        String userID = null;

        try {
            userID = teamHome.getPrimarySupervisorID(teamID);
            log.debug("getPrimarySupervisor - TeamID:" + teamID + " SupervisorID:" + userID);
        } catch (SQLException e) {
            log.log("CONFIG_FAIL", new Object[] { "getPrimarySupervisor=" + teamID, e });
            throw e;
        }

        // A team without a primary supervisor gives null.
        if (null != userID) {
            supervisor = getAgentData(userID);
        }

        return supervisor;
    }

    /**
     * Gets the all the Agent info.
     *
     * @return the all the Agent
     * @throws SQLException
     *             if there are errors accessing database.
     */
    public synchronized AgentData[] getAllAgents() throws SQLException {
        return getAllAgents(true);
    }

    /**
     * Retrives the agent data corresponding to the agents belonging to passed in team id.
     *
     * @param teamId
     *            , The Team Id whose agent list is asked for.
     * @return the agent data corresponding to the agents belonging to the team.
     * @throws SQLException
     *             the SQLException
     */
    public synchronized ArrayList getAllAgents(int teamId) throws SQLException {
        return agentHome.readByTeam(teamId);
    }

    /**
     * Retrieves the modified agents since the last check.
     *
     * @param lastCheckTime
     *            , the Time value since till when to retrieve the data
     * @return the modified agents since last check
     */
    public synchronized AgentData[] getModifiedAgentsSinceLastCheck(Timestamp lastCheckTime) {
        ArrayList list = null;
        try {
            list = agentHome.readChangedAgentsSinceLastCheck(lastCheckTime, 1);
            return makeAgentDataFromResources(list);
        } catch (SQLException e) {
            log.log("CONFIG_FAIL", new Object[] { "getModifiedAgentsSinceLastCheck()", e });
            return null;
        }
    }

    /**
     * Retrieves the added agents since the last check.
     *
     * @param lastCheckTime
     *            , the Time value since till when to retrieve the data
     * @return the new agents since last check
     */
    public synchronized AgentData[] getNewAgentsSinceLastCheck(Timestamp lastCheckTime) {
        ArrayList list = null;
        try {
            list = agentHome.readChangedAgentsSinceLastCheck(lastCheckTime, 3);
            return makeAgentDataFromResources(list);
        } catch (SQLException e) {
            log.log("CONFIG_FAIL", new Object[] { "getModifiedAgentsSinceLastCheck()", e });
            return null;
        }
    }

    /**
     * Retrieves the deleted agents since the last check.
     *
     * @param lastCheckTime
     *            , the Time value since till when to retrieve the data
     * @return the deleted agents since last check
     */
    public synchronized AgentData[] getDeletedAgentsSinceLastCheck(Timestamp lastCheckTime) {
        ArrayList list = null;
        try {

            list = agentHome.readChangedAgentsSinceLastCheck(lastCheckTime, 2);
            return makeAgentDataFromResources(list);
        } catch (SQLException e) {
            log.log("CONFIG_FAIL", new Object[] { "getModifiedAgentsSinceLastCheck()", e });
            return null;
        }
    }

    /**
     * Gets the all agents.
     *
     * @param readSkill
     *            the read skill
     * @return the all agents
     * @throws SQLException
     *             the SQLException
     */

    public synchronized AgentData[] getAllAgents(boolean readSkill) throws SQLException {

        if (agentHome == null) {
            log.debug("AgentHome is null");
            throw new SQLException("AgentHome is null");
        }
        try {
            Optional<List<ResourceBean>> list = Optional.fromNullable(agentHome.readAll(readSkill, true, true));

            // Beans already in the cache are not replaced.
            if (iaqCache != null && list.isPresent()) {
                for (ResourceBean rsrc : list.get()) {
                    String iaqCacheKey = ConfigType.RESOURCE.getName() + rsrc.getUserID();
                    ResourceBean cachedRsrc = (ResourceBean) iaqCache.get(iaqCacheKey);
                    if (cachedRsrc == null) {
                        iaqCache.put(iaqCacheKey, rsrc);
                    }
                }
            }
            return makeAgentDataFromResources(list.get());
        } catch (SQLException e) {
            log.log("CONFIG_FAIL", new Object[] { "getAllAgents()", e });
            throw e;
        }
    }

    /**
     * Method is responsible to conver the input List to AgentData Array and return to caller. Input List can be a
     * ArrayList or any custom list holding ResourceBean objects Making this method protected, so that derived classes
     * can make use of it, if required.
     *
     * @param resources
     *            List of ResourceBean objects
     * @return final array- AgentData Array.
     * @throws SQLException
     *             if there are errors accessing database.
     */
    protected AgentData[] makeAgentDataFromResources(List<ResourceBean> resources) throws SQLException {
        List<AgentData> list = ResourceBean_crs30.makeAgentData(resources, true);
        return list.toArray(new AgentData[list.size()]);
    }

    /**
     * Gets the profile id.
     *
     * @return the profile id
     */
    public int getProfileID() {
        return profileID;
    }

    /**
     * Loads the ABR setting.
     *
     * @return the ABR setting
     * @throws SQLException
     *             the SQLException
     */
    public synchronized ABRSetting loadABRSetting() throws SQLException {
        ABRSetting abrSetting = null;
        // There is one ABR setting per thread cache, keyed by the class name.
        String iaqCacheKey = ABRSetting.class.getName();
        if (iaqCache != null) {
            abrSetting = (ABRSetting) iaqCache.get(iaqCacheKey);
            if (abrSetting != null) {
                return abrSetting;
            }
        }
        abrSetting = abrsHome.read();
        if (iaqCache != null && abrSetting != null) {
            iaqCache.put(iaqCacheKey, abrSetting);
        }
        return abrSetting;
    }

    /**
     * Save ABR Setting.
     *
     * @param data
     *            the ABR setting
     * @throws SQLException
     *             the SQLException
     */
    public synchronized void saveABRSetting(ABRSetting data) throws SQLException {
        if (log.isEnabled(LogLevels.DEBUG)) {
            log.debug("DBIAQConfig - saveABRSetting ");
        }
        if (iaqCache != null) {
            String iaqCacheKey = ABRSetting.class.getName();
            iaqCache.remove(iaqCacheKey);
        }
        abrsHome.save(data);
        // The remote resource managers are notified only after the save.
        NotifyRemoteRsrcMgr.notifyABRSChange();
    }

    public void resolveLOGOFFASDRs(long startTime, long logoffTime, short reasonCode) throws SQLException {
        agentHome.txResolveLogoffASDRs(startTime, logoffTime, reasonCode);
    }

    public void resolveLOGOFFTASDRs(long startTime, long logoffTime, short reasonCode) throws SQLException {
        agentHome.txResolveLogoffTASDRs(startTime, logoffTime, reasonCode);
    }

    public synchronized void writeEngineStartTime(long startTime) throws SQLException {
        Timestamp engineStartTime = new Timestamp(startTime);
        agentHome.txWriteEngineStartTime(engineStartTime);
    }

    public synchronized Timestamp readEngineStartTime() throws SQLException {
        Timestamp startTime = null;
        startTime = agentHome.readEngineStartTime();
        return startTime;
    }

    // Added for debug
    /**
     * Prints the agent data.
     *
     * @param arr
     *            the arr
     */
    public void printAgentData(ArrayList arr) {
        if (log.isEnabled(LogLevels.XDEBUG)) {
            log.debug(XDEBUG, "AgentList:Bucket::");
        }

        for (int ks = 0; ks < arr.size(); ks++) {
            AgentData[] datal = (AgentData[]) arr.get(ks);
            if (log.isEnabled(LogLevels.XDEBUG)) {
                log.debug(XDEBUG, "AgentList:Bucket: " + ks);
            }
            for (int kt = 0; kt < datal.length; kt++) {
                AgentData ag = datal[kt];
                if (log.isEnabled(LogLevels.XDEBUG)) {
                    log.debug(XDEBUG, "AgentList:Agent: " + ag.getUserID());
                }
            }
        }
    }

    /**
     * Reads all data items of the given type (skills, resource groups, CSQs or teams) from the database and puts them
     * into the cache.
     *
     * @param dataClassType
     *            the data class type
     * @return the arraylist
     * @throws SQLException
     *             if there are errors accessing database.
     */
    public synchronized ArrayList readAllData(int dataClassType) throws SQLException {
        log.debug("DBIAQConfig - readAllData, dataClassType:" + dataClassType);
        try {
            ArrayList list = null;
            // Unlike getAllData, a missing home is not created here.
            if (dataClassType == TYPE_SKILL) {
                log.debug("DBIAQConfig - readAllData, calling skillHome.readAll");
                list = skillHome.readAll();
            } else if (dataClassType == TYPE_RESOURCE_GROUP) {
                log.debug("DBIAQConfig - readAllData, calling resGrpHome.readAll");
                list = resGrpHome.readAll();
            } else if (dataClassType == TYPE_CSD) {
                list = csqHome.readAll(false);
            } else if (dataClassType == TYPE_TEAM) {
                list = teamHome.readAll();
            } else {
                log.log("INVALID_DATA_TYPE", new Object[] { "Invalid data class type:" + dataClassType });
                return null;
            }
            if (iaqCache != null && list != null) {
                for (Iterator it = list.iterator(); it.hasNext();) {
                    GenericIAQData iaqData = (GenericIAQData) it.next();
                    String iaqCacheKey = ConfigType.getNameFromId(dataClassType) + iaqData.getID();
                    GenericIAQData cachedData = (GenericIAQData) iaqCache.get(iaqCacheKey);
                    if (cachedData == null) {
                        iaqCache.put(iaqCacheKey, iaqData);
                    }
                }
            }
            return list;
        } catch (SQLException e) {
            log.log("CONFIG_FAIL", new Object[] { "getAllData dataClassType=" + dataClassType, e });
            throw e;
        }
    }

    /**
     * Method is responsible to return all the available agents in the CRS DB.
     *
     * @param readSkill
     *            the read skill
     * @return user agents available in CRS DB. the all agents
     * @throws SQLException
     *             if there are errors accessing database.
     */
    public synchronized ArrayList readAllAgents(boolean readSkill) throws SQLException {
        ArrayList list = null;
        if (agentHome == null) {
            log.debug("AgentHome is null");
            throw new SQLException("AgentHome is null");
        }
        try {
            list = (ArrayList) agentHome.readAll(readSkill, true, true);
        } catch (SQLException e) {
            log.log("CONFIG_FAIL", new Object[] { "getAllAgents()", e });
            throw e;
        }
        return list;
    }

    public synchronized void processConvergenceCompleted() {
        // re-init
        closeConnections();
        try {
            initAgentConfig();
            // The homes are rebuilt with a freshly read profile ID.
            initDB();
        } catch (SQLException e) {
            log.log("CONFIG_FAIL", new Object[] { "SQLException in processConvergenceCompleted", e });
        }
    }

    public void convergenceCompleted(ConvergenceEvent event) {

        // Re-initialization runs on its own thread so this callback returns at once.
        // processConvergenceCompleted is synchronized, so it waits for calls already in progress.
        String newCdsMasterHostName = ClusterData.getCdsMasterHost();
        log.log("MASTER_CDS_CHANGE", new Object[] { newCdsMasterHostName });

        final com.cisco.executor.Thread initDBThread = new com.cisco.executor.Thread("INITDB", "INITDB", log,
                new Runnable() {
                    public void run() {
                        processConvergenceCompleted();
                    }
                });
        initDBThread.start();
    }

    public void convergenceRemoved(ConvergenceEvent event) {
    }

    public void convergenceStarted(ConvergenceEvent event) {
    }

    private void printCompetencyList(ArrayList arr) {

        for (int ks = 0; ks < arr.size(); ks++) {
            Object[] comps = (Object[]) arr.get(ks);
            if (log.isEnabled(LogLevels.XDEBUG)) {
                log.debug(XDEBUG, "CompetencyVal Bucket: " + ks);
            }
            for (int kl = 0; kl < comps.length; kl++) {
                CompetencyVal comp = (CompetencyVal) comps[kl];
                if (log.isEnabled(LogLevels.XDEBUG)) {
                    log.debug(XDEBUG, "competency val: " + comp);
                }
            }
        }
    }

    // for tests only
    public void runTests(@SuppressWarnings("unused") String[] input) throws SQLException {
        // Changes stored data: appends "+_" to every resource group name and "_+" to every skill
        // name, and saves them.
        runModifyTest();
    }

    private void runModifyTest() throws SQLException {
        try {
            GenericIAQData[] gid = getAllData(TYPE_RESOURCE_GROUP);
            for (int i = 0; i < gid.length; i++) {
                ResourceGroupData rgData = (ResourceGroupData) gid[i];
                printRG(rgData);
                // modify
                rgData.setDescName(rgData.getDescName() + "+_");

                resGrpHome.saveResGrpData(rgData);
            }

            gid = getAllData(TYPE_RESOURCE_GROUP);
            for (int i = 0; i < gid.length; i++) {
                ResourceGroupData rgData = (ResourceGroupData) gid[i];
                printRG(rgData);
            }

            GenericIAQData[] gid2 = getAllData(TYPE_SKILL);
            for (int i = 0; i < gid2.length; i++) {
                SkillData skData = (SkillData) gid2[i];
                printSkill(skData);

                skData.setDescName(skData.getDescName() + "_+");
                skillHome.saveSkillData(skData);
            }
            gid2 = getAllData(TYPE_SKILL);
            for (int i = 0; i < gid2.length; i++) {
                SkillData skData = (SkillData) gid2[i];
                printSkill(skData);
            }
        } catch (SQLException e) {
            System.out.println("SQLException: " + e);
        }

    }

    private final void printSkill(SkillData sd) {
        if (sd != null) {
            System.out.println(sd.getID() + " " + sd.getDescName());
        }
    }

    private void printCSD(EventServiceDeskData csd) {
        if (csd != null) {
            System.out.println(csd.getID() + ": " + csd.getDescName());
            System.out.println(csd.getQueueAlgorithm());
            System.out.println(csd.getResourcePool());
            System.out.println(csd.getResourceSelectionCriteria());
            System.out.println("AutoWork: " + csd.getAutoWork());
            System.out.println("ServiceLevel: " + csd.getServiceLevel() + " secs" + "    SL%: "
                    + csd.getServiceLevelPercentage() + "%");
            System.out.println("Record ID: " + csd.getRecordID());
        }
    }

    private final void printAgentData(AgentData ad) {
        if (ad != null) {
            System.out.println("---- Agent ----");
            System.out.println(ad.getUserID() + "(" + ad.getNumericID() + "): " + ad.getFullName());
            System.out.println(ad.getAutoAvailable() + " at " + ad.getIAQExtension());
            System.out.println(ad.getOrder() + ": " + ad.getResourceGroupName());
            System.out.println("usertype: " + ad.getType());
            String[] tmpSL = ad.getSkillList();
            if (tmpSL.length > 0) {
                for (int i = 0; i < tmpSL.length; i++) {
                    System.out.println(tmpSL[i] + " ");
                }
            } else {
                System.out.println("Empty Skill List");
            }
        }
    }

    private void printRG(ResourceGroupData rgd) {
        if (rgd == null) {
            return;
        }
        System.out.println(rgd.getID() + " " + rgd.getDescName());
    }

    private String getCurrentThreadName() {
        String threadName = "";

        if (Thread.currentThread() != null) {
            threadName = Thread.currentThread().getName();
        } else if (Thread.currentThread() != null) {
            threadName = Thread.currentThread().getName();
        }

        return threadName;
    }

    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Dump.
     *
     * @param msg
     *            the msg
     */
    public static void dump(String msg) {
        System.out.println(dateFormat.format(new Date()) + ": " + msg);
    }

    /**
     * Main run method for testing.
     *
     * @param argv
     *            the arguments
     * @exception Exception
     *                , in case things go awry with small things...
     */
    public static void main(String[] argv) throws Exception {

        AgentData ag1 = new AgentData("seppi", "Sepp", "Sepp_f", "Sepp_l", "0001", 1);
        AgentData ag2 = new AgentData("franzi", "Franz", "Franz_f", "Franz_l", "0002", 2);
        AgentData ag3 = new AgentData("kurti", "Kurt", "Kurt_f", "Kurt_l", "0003", 3);

        DBIAQConfiguration lic = new DBIAQConfiguration();

        AgentData[] atarray = {ag1, ag2, ag3};

        String[] skillList1 = {"Eng(6)-1", "Span(10)-2", "Fran(7)-3"};
        String[] skillList2 = {"Eng(10)-1", "Span(5)-2", "Fran(7)-3"};
        String[] skillList3 = {"Eng(2)-1", "Span(10)-2", "Fran(10)-3"};

        ag1.setSkillList(skillList1);
        ag2.setSkillList(skillList2);
        ag3.setSkillList(skillList3);

        ArrayList array = new ArrayList();
        int[] ar1 = {1, 2, 3};
        array.add(ar1);

        int[][] skillResume = {{1, 5, 1, 1}, {2, 5, 1, 1}, {3, 5, 1, 1}};

        SkillResume resume = new SkillResume();
        resume.setResume(skillResume);

        ArrayList compArray = resume.getCSQCompetencyList(1);

        lic.printCompetencyList(compArray);

        ArrayList arr = lic.sortBySelectionCritNew(atarray, compArray, 1, 0);
        for (int ks = 0; ks < arr.size(); ks++) {
            AgentData[] datal = (AgentData[]) arr.get(ks);
            System.out.println("Bucket: " + ks);
            for (int kt = 0; kt < datal.length; kt++) {
                AgentData ag = datal[kt];
                System.out.println("Agent: " + ag.getUserID());
            }
        }
    }

    /**
     * Reads the database parameters of the wf framework database from the engine configuration.
     */
    private void getDatabaseInfo() throws ConfigNotFoundException {
        try {
            // Overwrites the built-in defaults; a missing property leaves the field null.
            Properties props = Config.getProperties(ENGINE_CONFIG_FILE);
            driverName = props.getProperty(HISTORICAL_REPORTING_JDBC_DRIVER);
            dbURL = props.getProperty(HISTORICAL_REPORTING_URL);
            dbUser = props.getProperty(HISTORICAL_REPORTING_UID);
            dbPassword = props.getProperty(HISTORICAL_REPORTING_PWD);
        } catch (ConfigNotFoundException e) {
            log.log("CONFIG_FAIL", new Object[] { e });
            throw e;
        }
    }

    /**
     * Reads the cluserSpecific config file.
     *
     * @return the cluster specific config
     */
    private ClusterSpecificConfig getClusterSpecificConfig() {
        ClusterSpecificConfig clusterSpecCfg = null;
        Exception exp = null;
        try {
            clusterSpecCfg = com.cisco.crs.cluster.config.ClusterSpecificConfig.getClusterSpecificConfig();
        } catch (IOException e) {
            // bail
            exp = e;
        } catch (ConfigException e) {
            // ditto
            exp = e;
        } catch (ClassNotFoundException e) {
            // ditto
            exp = e;
        }
        // Returns null on failure; callers treat null as fatal.
        if ((exp != null) && (log.isEnabled(LogLevels.DEBUG))) {
            log.debug("getClusterSpecificConfig threw exception ", exp);
        }
        return clusterSpecCfg;
    }

    /**
     * Gets the all agents for a supervisor.
     *
     * @param readSkill
     *            the read skill
     * @param userIDInRole
     *            the user i din role
     * @return the all agents for a supervisor
     * @throws SQLException
     *             the SQLException
     */
    public synchronized AgentData[] getAllAgentsForASupervisor(boolean readSkill, String userIDInRole)
            throws SQLException {
        ArrayList list = null;
        if (agentHome == null) {
            log.debug("AgentHome is null");
            throw new SQLException("AgentHome is null");
        }
        try {
            list = agentHome.readAllForASupervisor(readSkill, userIDInRole);
            return makeAgentDataFromResources(list);
        } catch (SQLException e) {
            log.log("CONFIG_FAIL", new Object[] { "getAllAgents()", e });
            throw e;
        }
    }

    /**
     * Method is responsible to fetch a list of all CSQs available to the supervisor in CRS DB. Other data class types
     * are not supported.
     * Returns the list in an array.
     *
     * @param dataClassType
     *            as an int value.
     * @param supervisorId
     *            The Supervisor ID
     * @return Array of available data items in CRS DB based on the class type.
     * @throws SQLException
     *             If error occurs while fetching the data from DB
     */
    public synchronized GenericIAQData[] getAllData(int dataClassType, String supervisorId) throws SQLException {
        try {
            ArrayList list = null;
            if (dataClassType == TYPE_CSD) {
                list = csqHome.readAllCSQsforSupervisor(supervisorId);
            } else {
                log.log("INVALID_DATA_TYPE", new Object[] { "Invalid data class type:" + dataClassType });
                return null;
            }
            GenericIAQData[] retval = new GenericIAQData[list.size()];
            list.toArray(retval);
            return retval;
        } catch (SQLException e) {
            log.log("CONFIG_FAIL", new Object[] { "getAllData dataClassType=" + dataClassType, e });
            throw e;
        }
    }

    private void printArchiveInfo(ClusterSpecificConfig cfg) {
        if (log.isEnabled(LogLevels.DEBUG)) {
            String arcReq = cfg.getArchiveRequest();
            String arcUserInfo = cfg.getArchiveUserInfo();
            Date arcTimestamp = cfg.getArchiveTime();
            String arcTimestampStr = "";
            if (arcTimestamp != null) {
                arcTimestampStr = arcTimestamp.toString();
            }

            log.debug(arcReq + " initiated by " + arcUserInfo + " at " + arcTimestampStr);
        }
    }

    /**
     * Get the queue type for the asked CSQ ID
     *
     * @param id
     *            The CSQ ID
     * @return the CSQtype
     */
    public synchronized int getCSQType(int id) {
        try {
            EventServiceDeskData esdData = csqHome.readById(id);
            if (esdData == null) {
                return -1;
            }
            return esdData.getQueueType();
        } catch (SQLException e) {
            log.log("Failed to connect to database, SQLException", ERROR);
        }
        return -1;
    }

    public Optional<EventServiceDeskData> getCSQById(int id) {
        Optional<EventServiceDeskData> optionalCSQ = Optional.absent();
        try {
            // A null read or any exception gives absent.
            optionalCSQ = Optional.of(csqHome.readById(id));
        } catch (Exception e) {
            log.log("Failed to connect to database, SQLException", e.getStackTrace());
        }
        return optionalCSQ;
    }

    /**
     * returns routing type
     *
     * @param id
     *            The CSQ ID
     * @return the routing type
     */
    public synchronized String getRoutingType(int id) {
        try {
            EventServiceDeskData esdData = csqHome.readById(id);
            return esdData.getRoutingType();
        } catch (SQLException e) {
            log.log("Failed to connect to database to read CSQ, SQLException", ERROR);
        }
        return null;
    }

    /**
     * Method is responsible to return channel provider entity by using Channel Provider Id.
     *
     * @param channelProviderId
     *            Id of channel provider
     * @return the ChannelProviderEntity
     */
    public ChannelProviderEntity getChannelProviderEntity(Integer channelProviderId) {
        ChannelProviderEntity providerEntity = null;
        try {
            providerEntity = csqHome.readChannelProviderById(channelProviderId);
            log.debug("DBIAQConfiguration :: validateChannelProvider() validateChannelProviderId from DB :"
                    + providerEntity.getId());
        } catch (SQLException e) {
            log.debug(DEBUG, "Failed to connect to database, SQLException : " + e.getMessage());
        } catch (NoResultException e1) {
            log.debug(DEBUG, "Failed to get the result, NoResultException : " + e1.getMessage());
        }
        return providerEntity;
    }

    /**
     * Method is responsible to return all channel provider by Type
     *
     * @param providerType
     *            Type
     * @return list of all channel provider
     */
    public List<ChannelProviderEntity> getChannelProviderByType(String providerType) {
        List<ChannelProviderEntity> providerList = null;
        try {
            providerList = csqHome.readChannelProviderByType(providerType);
            log.debug("DBIAQConfiguration :: ChannelProviderList of type= :" + providerType);
        } catch (SQLException e) {
            log.debug(DEBUG, "Failed to connect to database, SQLException : " + e.getMessage());
        } catch (NoResultException e1) {
            log.debug(DEBUG, "Failed to get the result, NoResultException : " + e1.getMessage());
        }
        return providerList;
    }

    /**
     * Method is responsible to enable/disable the cache.
     *
     * @param enable
     *            whether to enable or disable cache.
     */
    public void enableCache(boolean enable) {
        // Enable and disable act on the calling thread only, so they must be paired on the same
        // thread.
        if (iaqCache != null) {
            if (enable) {
                iaqCache.enableThreadLocalCache();
            } else {
                iaqCache.clearThreadLocalCache();
            }
        }
    }

    /**
     * The DBIAQCache is used to construct per-thread-caches.
     *
     */
    public static class DBIAQCache {

        /** Cache used by threads. */
        private final WeakHashMap<Thread, Map> threadLocalCaches = new WeakHashMap<Thread, Map>();

        /**
         * Enable thread local cache.
         */
        public synchronized void enableThreadLocalCache() {
            // Enabling replaces any existing map for this thread with an empty one. Caches are
            // keyed by Thread in a WeakHashMap, so the map holds no strong reference to a thread
            // that ends without clearing its cache.
            threadLocalCaches.put(Thread.currentThread(), new HashMap());
        }

        /**
         * Clear thread local cache.
         */
        public synchronized void clearThreadLocalCache() {
            Map cache = threadLocalCaches.get(Thread.currentThread());
            if (cache != null) {
                cache.clear();
                threadLocalCaches.remove(Thread.currentThread());
            }
        }

        /**
         * Gets the data from the cache.
         *
         * @param key
         *            the key
         * @return the data
         */
        public synchronized Object get(Object key) {
            // Unless enableThreadLocalCache was called on the current thread, get returns null and
            // put and remove do nothing, so every read goes to the database.
            Map cache = threadLocalCaches.get(Thread.currentThread());
            if (cache != null) {
                return cache.get(key);
            }
            return null;
        }

        /**
         * Puts the data into the cache.
         *
         * @param key
         *            the key
         * @param value
         *            the value
         */
        public synchronized void put(Object key, Object value) {
            Map cache = threadLocalCaches.get(Thread.currentThread());
            if (cache != null) {
                cache.put(key, value);
            }
        }

        /**
         * Removes the data from the cache.
         *
         * @param key
         *            the key
         */
        public synchronized void remove(Object key) {
            Map cache = threadLocalCaches.get(Thread.currentThread());
            if (cache != null) {
                cache.remove(key);
            }
        }
    }

    /**
     * The function accept CSQID as a parameter and find out
     * the list of Teams associated with that CSQId and return the list
     *
     * @param csqId
     *            the CSQ id
     * @throws SQLException
     *             exception
     */
    public List<Integer> readTeamsForCsqID(int csqId) throws SQLException {
        log.debug("In readTeamsForCsqID...");

        if (csqHome == null) {
            log.debug("csqHome is null in readTeamsForCsqID method call");
            throw new SQLException("csqHome is null");
        }
        try {
            return csqHome.readTeamsForCsq(csqId);
        } catch (SQLException e) {
            log.debug("CONFIG_FAIL", new Object[] { "readTeamsForCsqID failed", e });
            throw e;
        }
    }

    /**
     * Method is responsible for updating collection for voice,email and chat CSQ
     * change in CUIC server.
     */

    private void updateTeamCollection(List<Integer> teamId, int csqType) throws Exception {
        for (Integer id : teamId) {
            // A failure for one team is logged, and the remaining teams are still refreshed.
            try {
                CuicCollectionsMgmtRestUtils.populateCSQCollection(id);
                CuicCollectionsMgmtRestUtils.populateCollectionOfType(
                        "en_US/valuelists/5D9E1C9810000162000007F90A6B2DA8/collections", id);
                CuicCollectionsMgmtRestUtils.populateCollectionOfType(
                        "en_US/valuelists/01A9AE94100001630000001A0A6B2DA8/collections", id);
                // The CSQ type is compared with CSQ_TYPE ordinals: 0 voice, 1 email, 2 chat. Any
                // other type gets only the refreshes above.
                if (csqType == CSQ_TYPE.VOICE_CSQ_TYPE.ordinal()) {
                    log.debug("DBIAQConfiguration: update team collection for:  voice");
                    CuicCollectionsMgmtRestUtils.populateCollectionOfType(
                            "en_US/valuelists/6183488310000149000000080A4D3F47/collections", id);

                } else if (csqType == CSQ_TYPE.EMAIL_CSQ_TYPE.ordinal()) {
                    log.debug("DBIAQConfiguration: update team collection for:   email");
                    CuicCollectionsMgmtRestUtils.populateCollectionOfType(
                            "en_US/valuelists/1B7DCECC10000148000000130A4E5F2D/collections", id);

                } else if (csqType == CSQ_TYPE.CHAT_CSQ_TYPE.ordinal()) {
                    log.debug("DBIAQConfiguration: update team collection for:  chat");
                    CuicCollectionsMgmtRestUtils.populateCollectionOfType(
                            "en_US/valuelists/7A0A6BFF100001383E4C5AD50A4E5B62/collections", id);
                }

            } catch (Exception exception) {
                log.debug("Exception occured while updating TeamCollection", exception);
            }

        }

    }

    /**
     * The function accepts the list of supervisors of a team and grants them the permission
     * to the team's collections on the CUIC server.
     *
     * @param supervisorIds
     *            the supervisor ids
     * @param teamName
     *            the team name
     */
    public void notifySupervisorAssignForTeam(List<String> supervisorIds, String teamName) {

        List<String> supervisorIdsInLowerCase = new ArrayList<String>();
        for (String id : supervisorIds) {
            // IDs are lowercased with the default locale before they are sent to CUIC.
            supervisorIdsInLowerCase.add(id.toLowerCase(Locale.getDefault()));
            log.debug("DBIAQConfiguration:notifySupervisorAssignForTeam: added supervisorId in lowercase");
        }

        try {
            // The same list is used for both live and historical permissions.
            CuicPermissionMgmtRestUtils.grantCollectionPermission(supervisorIdsInLowerCase, supervisorIdsInLowerCase,
                    teamName);
        } catch (Exception exception) {
            log.log("Exception occurred while notifySupervisorAssignForTeam for the team" + teamName);
        }
    }

    /**
     * The function accepts the lists of supervisors of a team and revokes their permission
     * to the team's collections on the CUIC server.
     *
     * @param supervisorListForLiveData
     *            supervisors whose live data permission is revoked
     * @param supervisorListForHistoricalData
     *            supervisors whose historical data permission is revoked
     * @param teamName
     *            the team name
     * @return the result of the revoke call, false on failure
     */
    public boolean notifySupervisorUnAssignForTeam(List<String> supervisorListForLiveData,
            List<String> supervisorListForHistoricalData, String teamName) {
        List<String> supervisorIdsForLiveDataInLowerCase = new ArrayList<String>(supervisorListForLiveData.size());
        List<String> supervisorIdsForHistDataInLowerCase = new ArrayList<String>(supervisorListForHistoricalData.size());
        for (String id : supervisorListForLiveData) {
            supervisorIdsForLiveDataInLowerCase.add(id.toLowerCase(Locale.getDefault()));
            log.debug("DBIAQConfiguration:notifySupervisorUnAssignForTeam added supervisorId in lowercase");
        }
        for (String id : supervisorListForHistoricalData) {
            supervisorIdsForHistDataInLowerCase.add(id.toLowerCase(Locale.getDefault()));
            log.debug("DBIAQConfiguration:notifySupervisorUnAssignForTeam added supervisorId in lowercase");

        }

        try {
            return CuicPermissionMgmtRestUtils.revokeCollectionPermission(supervisorIdsForLiveDataInLowerCase,
                    supervisorIdsForHistDataInLowerCase, teamName);
        } catch (Exception exception) {
            log.log("Exception occurred while notifySupervisorUnAssignForTeam for the team" + teamName);
        }
        // Returns false when the revoke call threw.
        return false;
    }

    /**
     * The function accepts the list of resources assigned to a team
     * and grants them the permission to the team's collections.
     *
     * @param resourceIds
     *            the resource ids
     * @param teamName
     *            the team name
     */
    public void notifyResourceAssignForTeam(List<String> resourceIds, String teamName) {

        List<String> resourceIdsLiveDataInLowerCase = new ArrayList<String>(resourceIds.size());
        for (String agentId : resourceIds) {
            resourceIdsLiveDataInLowerCase.add(agentId.toLowerCase(Locale.getDefault()));
            log.debug("DBIAQConfiguration:notifyResourceAssignForTeam:: added agentId in lowercase");
        }
        try {
            // Resources get live data permission only; the historical list is empty.
            CuicPermissionMgmtRestUtils.grantCollectionPermission(resourceIdsLiveDataInLowerCase,
                    Collections.<String> emptyList(), teamName);
        } catch (Exception exception) {
            log.log("Exception occurred while notifyResourceAssignForTeam for the team" + teamName);
        }
    }

    public void notifyResourceUnAssignForTeam(List<String> resourceIds, String teamName) {

        List<String> resourceIdsInLowerCase = new ArrayList<String>();
        for (String agentId : resourceIds) {
            resourceIdsInLowerCase.add(agentId.toLowerCase(Locale.getDefault()));
            log.debug("DBIAQConfiguration:notifyResourceUnAssignForTeam: added agentId in lowercase");

        }

        try {
            CuicPermissionMgmtRestUtils.revokeCollectionPermission(resourceIdsInLowerCase, Collections.<String> emptyList(), teamName);
        } catch (Exception exception) {
            log.log("Exception occurred while notifyResourceUnAssignForTeam for the team" + teamName);
        }
    }

    public void notifyCSQChangeToCuic(int CSQId) {
        log.debug("DBIAQ Calling notifyCSQChangeToCuic for the CSQID::" + CSQId);
        List<Integer> teamIDs;
        try {
            teamIDs = readTeamsForCsqID(CSQId);
            updateTeamCollection(teamIDs, getCSQType(CSQId));
        } catch (SQLException e) {
            log.debug("CONFIG_FAIL", new Object[] { "readTeamsForCsqID failed", e });
        } catch (Exception exception) {
            log.debug("Exception occured while updating TeamCollection::");
        }

    }

    public void revokeQueueMgmtCapability(List<String> csqList, String oldPrimarySupervisorID,
            List<String> oldAssignedSupervisors, List<String> newAssignedSupervisors,
            boolean isPrimarySupervisorChanged, boolean isSecondarySupervisorsChanged) {
        // With no CSQs given, the old primary and all old secondaries are checked. Otherwise only
        // the supervisors that changed are checked.
        if (csqList.isEmpty()) {
            if (oldPrimarySupervisorID != null) {
                revokeQueueMgmtFromPrimarySupervisor(oldPrimarySupervisorID);
            }
            revokeQueueMgmtFromSecondarySupervisors(oldAssignedSupervisors);
        } else {
            if (isPrimarySupervisorChanged) {
                if (oldPrimarySupervisorID != null) {
                    revokeQueueMgmtFromPrimarySupervisor(oldPrimarySupervisorID);
                }
            }
            if (isSecondarySupervisorsChanged) {
                // Removed secondaries are the old set minus the new one; old {a, b, c} and new {b,
                // d} give {a, c}.
                Set<String> removedSupervisorList = new HashSet<>(oldAssignedSupervisors);
                removedSupervisorList.removeAll(new HashSet<>(newAssignedSupervisors));
                revokeQueueMgmtFromSecondarySupervisors(new ArrayList<String>(removedSupervisorList));
            }
        }
    }

    public void revokeQueueMgmtFromPrimarySupervisor(String primarySupervisor) {
        // The capability is revoked only when the supervisor has no CSQ assigned any more.
        if (resourceDAO.getCSQAssignedForSupervisor(primarySupervisor).isEmpty()) {
            revokeQueueMgmtFromSupervisor(primarySupervisor);
        }
    }

    public void revokeQueueMgmtFromSecondarySupervisors(List<String> SupervisorList) {
        for (String supervisor : SupervisorList) {
            if (resourceDAO.getCSQAssignedForSupervisor(supervisor).isEmpty()) {
                revokeQueueMgmtFromSupervisor(supervisor);
            }
        }
    }

    public void revokeQueueMgmtFromSupervisor(String supervisor) {
        ResourceEntity resourceEntity = resourceDAO.readByResourceLoginId(supervisor);
        short capabilities = resourceEntity.getCapabilities();
        // Capabilities is a bit mask, and the bit value is 2 to the power of the capability index;
        // index 3 gives 8. Subtracting only when the bit is set clears that bit and leaves the
        // others alone, so 13 becomes 5.
        short queueMgmtCapabilityValue = (short) (int) Math.pow(2, SupervisorCapabilityType.QUEUE_MGMT.getCapability());
        if ((capabilities & queueMgmtCapabilityValue) != 0) {
            resourceEntity.setCapabilities((short) (capabilities - queueMgmtCapabilityValue));
            resourceDAO.txUpdateResourceEntity(resourceEntity);
            log.debug(String.format("DBIAQConfiguration.revokeQueueMgmtFromSupervisor(): Revoked QUEUE_MGMT capability from supervisor %s", supervisor));
        }
    }

    public void revokeQueueMgmtOnCSQDeletion(int csqId) {
        List<String> supervisorsList = resourceDAO.getSupervisorsWithAssignedCSQ(csqId);
        for (String supervisor : supervisorsList) {
            Set<Integer> csqList = new HashSet<>(resourceDAO.getCSQAssignedForSupervisor(supervisor));
            if (csqList.isEmpty()) {
                revokeQueueMgmtFromSupervisor(supervisor);
            }
        }
    }

    public boolean isSystemInEnforcementMode() {
        boolean isEnforcementMode = false;
        // Defaults to false when the license status file cannot be read or parsed, so an
        // unreadable file never blocks a sync.
        try {
            LicenseConfig config = LicenseConfig.getLicenseConfig("entitlementReportStatus.json");
            final String licUsageStatsObj = new String(config.getLicense(), StandardCharsets.UTF_8);
            final EntitlementReportStatus lastSentEntitlementReportStatus =
                    new Gson().fromJson(licUsageStatsObj, EntitlementReportStatus.class);
            isEnforcementMode = lastSentEntitlementReportStatus.isEnforcement();
            log.debug("From Config : Is system in enforcement mode ?" + isEnforcementMode);
        } catch (ConfigException | ClassNotFoundException | IOException e) {
            log.debug(String.format("Failed to retrieve license config %s", "entitlementReportStatus.json"), e);
        }

        return isEnforcementMode;
    }

}
