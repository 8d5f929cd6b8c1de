package com.cisco.wf.jtapi.security;

import static com.cisco.wf.jtapi.security.JTAPISecurityConstants.CAPF_PORT;
import static com.cisco.wf.jtapi.security.JTAPISecurityConstants.JTAPI_CERT_PATH;
import static com.cisco.wf.jtapi.security.JTAPISecurityConstants.JTAPI_SECURITY_TRACE_LEVEL_DEBUG;
import static com.cisco.wf.jtapi.security.JTAPISecurityConstants.RMCM_CERT_PATH;
import static com.cisco.wf.jtapi.security.JTAPISecurityConstants.SSJTAPI_PROPERTIES_FILE;
import static com.cisco.wf.jtapi.security.JTAPISecurityConstants.SSRMCM_PROPERTIES_FILE;
import static com.cisco.wf.jtapi.security.JTAPISecurityConstants.TFTP_PORT;

import com.cisco.cluster.Cluster;
import com.cisco.cluster.Node;
import com.cisco.config.Config;
import com.cisco.jtapi.extensions.CiscoJtapiPeer;
import com.cisco.jtapi.extensions.CiscoJtapiProperties;
import com.cisco.jtapiclient.JTAPIFIPSService;
import com.cisco.log.Log;
import com.cisco.util.Properties;
import com.google.common.base.Optional;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.telephony.JtapiPeerFactory;
import javax.telephony.JtapiPeerUnavailableException;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

public class JTAPISecurityUtil
{
    private static volatile Log log = Log.getLog("LIB_TC");
    /**
     * Defaults used until readProperties finds an override. Later calls keep whatever value was
     * set last.
     */
    private static String jtapiCertPath = System.getenv("UCCX_HOME") + "/.jtapi/cert/jtapi";
    private static String rmcmCertPath = System.getenv("UCCX_HOME") + "/.jtapi/cert/rmcm";

    private static String tftpPort = "69";
    private static String capfPort = "3804";

    /**
     * Appended to the CAPF instance ID so the RmCm user and the JTAPI user on one node get
     * different IDs.
     */
    private static final String RMCM_SUFFIX = "RMCM";
    
    /**
     * Loads TFTP, CAPF port and cert path values from properties file 
     */
    public static void readProperties() 
    {
        // Both files are loaded before any field is assigned. If either load throws, no field
        // changes in this call.
        try
        {
            Properties jtapiProps = Config.getProperties(SSJTAPI_PROPERTIES_FILE);            
            Properties rmcmProps = Config.getProperties(SSRMCM_PROPERTIES_FILE);
            
            String propValue = jtapiProps.getProperty(TFTP_PORT);
            // A key that is absent leaves the current value as it is, not reset to the default.
            // Values are used as given, without checking that they parse as ports or paths.
            if (propValue != null) 
            {
                tftpPort = propValue;
            }            
            
            propValue = jtapiProps.getProperty(CAPF_PORT);
            if (propValue != null) 
            {
                capfPort = propValue;
            }            

            propValue = jtapiProps.getProperty(JTAPI_CERT_PATH);
            if (propValue != null) 
            {
                jtapiCertPath = propValue;
            }
            
            propValue = rmcmProps.getProperty(RMCM_CERT_PATH);
            if (propValue != null) 
            {
                rmcmCertPath = propValue;
            }            

            log.debug(String.format("JTAPISecurityUtil.readProperties tftpPort{%s} capfPort{%s} jtapiCertPath{%s} rmcmCertPath{%s}", 
                                    tftpPort, capfPort, jtapiCertPath, rmcmCertPath));
        }
        catch (Exception e)
        {
            // Failures are only logged. Callers go on with the earlier or default values.
            log.debug("JTAPISecurityUtil.readProperties Exception", e);
        }
    }

    /**
     * Updates the JTAPI security properties for the instance and, if required, fetches the CAPF certificate.
     * 
     * @parm [in] useRmCm - if update is for RmCm user
     * @parm [in] capfServer - CAPF server address
     * @parm [in] callManager - CUCM server address 
     * @parm [in] jtapiUser - JTAPI user
     * @parm [in] instanceID - unique name to identify the instance the application is running on              
     * @parm [in] capfAuthString - capf token generated from CUCM, used to fetch the certificates   
     * @parm [in] enableSecureJtapi - if update needs to enable secure jtapi 
     * @parm [in] isUpdateCertRequired - if the certificate needs to be updated
     *
     * @return true - operation successful
     *         false - operation not successful      
     */
    @SuppressWarnings("unchecked")
    public static boolean updateJTAPISecurity(boolean useRmCm, String capfServer, String callManager, String jtapiUser,
                                     String instanceID, String capfAuthString, boolean enableSecureJtapi, boolean isUpdateCertRequired)
    {
        // A failed certificate update only clears this flag. The new properties are still applied
        // and the later steps still run.
        boolean success = true;
        Optional<CiscoJtapiProperties> maybeJTAPIProps = Optional.absent();
        try
        {
            readProperties();
            String certPath = useRmCm ? rmcmCertPath : jtapiCertPath; 
            log.debug(String.format("JTAPISecurityUtil::updateJTAPISecurity certPath: %s capfServer: %s callManager: %s jtapiUser: %s "
                                   + "capfProfileInstanceID: %s  capfAuthString:%s enableSecureJtapi: %b isUpdateCertRequired: %b", 
                                   certPath, capfServer, callManager, jtapiUser, instanceID, "****", enableSecureJtapi,
                                   isUpdateCertRequired));

            JTAPIFIPSService jtapiFIPSService = new JTAPIFIPSService();     
            int nodeId = Cluster.getCluster().getLocalNode().getId();
            boolean fipsEnabledInUCCXPlatform = jtapiFIPSService.isFIPSEnabledInUCCXPlatform();
            // enableSecureJtapi is set to false during srtp disable flow. Check for enableSecureJtapi to avoid
            // unnecessary dependency fetch attempt during for srtp disable flow
            if (enableSecureJtapi && fipsEnabledInUCCXPlatform)
            {
                log.debug("JTAPISecurityUtil::updateJTAPISecurity FIPS Enabled in Platform. Download dependencies");    
                boolean status = jtapiFIPSService.downloadFIPSDependencies(nodeId);
                if(!status)
                {
                    log.debug("JTAPISecurityUtil::updateJTAPISecurity download dependencies failed.");
                    return false;
                }
                log.debug("JTAPISecurityUtil::updateJTAPISecurity Download dependencies completed");
            }
            else
            {
                log.debug("JTAPISecurityUtil::updateJTAPISecurity Not downloading dependencies as either FIPS not enabled in Platform" +
                          " or this is a SRTP disable flow"); 
            }

            maybeJTAPIProps = getCiscoJtapiProperties();
            if (!maybeJTAPIProps.isPresent())
            {
                log.debug("JTAPISecurityUtil::updateJTAPISecurity. Unable to get CiscoJtapiProperties");
                return false;
            }
            
            CiscoJtapiProperties jtapiProps = maybeJTAPIProps.get();
            // Printed before and after the delete, so the log shows what was removed.
            printCiscoJtapiProperties(jtapiUser, instanceID);
            // Removes the entry currently held in memory before the new one is set, so the old and
            // new settings don't both remain.
            deleteSecurityPropertyForInstance(jtapiProps, jtapiUser);
            printCiscoJtapiProperties(jtapiUser, instanceID);            
            jtapiProps.setSecurityTraceEnable(true);

            jtapiProps.setSecurityTracelevel(JTAPI_SECURITY_TRACE_LEVEL_DEBUG);
            jtapiProps.setSecurityPropertyForInstance(jtapiUser, instanceID, capfAuthString, callManager, tftpPort,                                                      
                                                      capfServer, capfPort, certPath,enableSecureJtapi, "", fipsEnabledInUCCXPlatform);   
            if(isUpdateCertRequired)
            {
                success = updateCertificate(certPath, capfServer, callManager, jtapiUser, instanceID, capfAuthString, 
                                            jtapiProps, fipsEnabledInUCCXPlatform);            
            }
            printCiscoJtapiProperties(jtapiUser, instanceID);            
            // The edited properties take effect only once they are pushed back to the peer.
            CiscoJtapiPeer ciscoJtapiPeer = (CiscoJtapiPeer) JtapiPeerFactory.getJtapiPeer(null);
            ciscoJtapiPeer.setJtapiProperties(jtapiProps);
            
            // In the disable flow, certificates are removed after the non-secure settings are
            // applied. A delete failure is only logged, so the result can still be true.
            if (!enableSecureJtapi) 
            {
                deleteJTAPISecurityCertificates(jtapiUser, instanceID, capfServer, certPath, jtapiProps);
            }
        }
        catch(Throwable e)
        {
            log.debug("JTAPISecurityUtil::updateJTAPISecurity Throwable", e);
            success = false;
        }
        log.debug("JTAPISecurityUtil::updateJTAPISecurity result: " + success);
        
        return success;
    }
    
    /**
     * Prints jtapi properties for instance. Helpful for debugging
     * 
     * @parm [in] jtapiUser - core instance AppUserName
     * @parm [in] jtapiInstanceID - unique name to identify the instance the application is running on 
     */
    public static void printCiscoJtapiProperties(String jtapiUser, String jtapiInstanceID)
    {
        Optional<CiscoJtapiProperties> maybeJTAPIProps = getCiscoJtapiProperties();
        Map<?, ?> propsMap = maybeJTAPIProps.isPresent() ?
                maybeJTAPIProps.get().getSecurityPropertyForInstance(jtapiUser, jtapiInstanceID) :
                    Collections.emptyMap();
        log.debug("JTAPISecurityUtil::printCiscoJtapiProperties: " + maskAuthCode(propsMap));
    }   

    /**
     * Returns a copy of the properties map with the CAPF auth code hidden, for logging.
     */
    private static Object maskAuthCode(Map<?, ?> propsMap)
    {
        // Null, or a map with no AuthCode, is returned as is. Otherwise a copy is masked so the
        // stored map keeps the real code.
        if (propsMap == null || !propsMap.containsKey("AuthCode"))
        {
            return propsMap;
        }
        Map<Object, Object> masked = new HashMap<Object, Object>(propsMap);
        masked.put("AuthCode", "****");
        return masked;
    }
    
    /**
     * Delete certificates for a CAPF Service.  
     * 
     * @parm [in] jtapiUser - core instance AppUserName
     * @parm [in] jtapiInstanceID - unique name to identify the instance the application is running on 
     * @parm [in] capfServer - CAPF Service IP address    
     * @parm [in] jtapiCertPath - the path that certificates will be located via the jtapiUser and capfServer
     */
    private static void deleteJTAPISecurityCertificates(String jtapiUser, String jtapiInstanceID, String capfServer, 
                                                         String jtapiCertPath, CiscoJtapiProperties jtapiProps)
    {
        log.debug(String.format("JTAPISecurityUtil::deleteJTAPISecurityCertificates jtapiUser: %s capfProfileID: %s capfServer: %s "                                  
                                +"jtapiCertPath: %s", jtapiUser, jtapiInstanceID, capfServer, jtapiCertPath));
        
        // isAnyEmpty catches both null and "" in any argument. With either, nothing is deleted.
        if (StringUtils.isAnyEmpty(jtapiUser, jtapiInstanceID, capfServer, jtapiCertPath))
        {
                log.debug("JTAPISecurityUtil::deleteJTAPISecurityCertificates invalid parameters");
                return;
        }
        
        try 
        {
            // Exceptions are logged and swallowed, so the caller can't tell whether certificates
            // were removed.
            jtapiProps.deleteCertificates(jtapiUser, jtapiInstanceID, capfServer, jtapiCertPath);
        } 
        catch (Exception e) 
        { 
            log.debug("SubsystemJTAPI::deleteJTAPISecurityCertificates Exception", e);
        }            
    }

    /**
     * Deletes securityPropertyForInstance stored in JTAPI API.
     *  
     * @parm [in] jtapiProps - the CiscoJtapiProperties class
     * @parm [in] jtapiUser - core instance AppUserName     
     */    
    @SuppressWarnings("unchecked")
    private static void deleteSecurityPropertyForInstance(CiscoJtapiProperties jtapiProps, String jtapiUser)
    {       
        
        // Get the in memory copy of securityPropertyForInstance 
        String InstanceID = (String)jtapiProps.getSecurityPropertyForInstance().get("instanceID");
        String capfAuthString = (String)jtapiProps.getSecurityPropertyForInstance().get("AuthCode");
        String callManager = (String)jtapiProps.getSecurityPropertyForInstance().get("TFTP");
        
        log.debug(String.format("JTAPISecurityUtil::deleteSecurityPropertyForInstance in callManager: %s jtapiUser: %s "
                                +"capfProfileInstanceID: %s  capfAuthString:%s", callManager, jtapiUser, InstanceID, "****"));
        
        // The values come from the entry held in memory, not from the caller's instance ID. If any
        // of the four is null, nothing is deleted.
        if (jtapiUser != null && InstanceID != null && capfAuthString != null && callManager != null)
        {
            jtapiProps.deleteSecurityPropertyForInstance(jtapiUser, InstanceID, capfAuthString, callManager);
        }
        else
        {
            log.debug("JTAPISecurityUtil::deleteSecurityPropertyForInstance invalid security parameters");
        }
    }

    /**
     * Update the certificate in internal cache of JTAPI API.
     * 
     * @parm [in] jtapiCertPath - the path that certificates will be located via the jtapiUser and capfServer
     * @parm [in] jtapiServer - CAPF server address 
     * @parm [in] callManager - CUCM server address 
     * @parm [in] jtapiUser - core instance AppUserName
     * @parm [in] jtapiInstanceID - unique name to identify the instance the application is running on              
     * @parm [in] capfAuthString - capf token generated from CUCM, used to fetch the certificates
     * @parm [in] jtapiProps - internal Cisco JTAPI properties    
     * @parm [in] fipsEnabledInUCCXPlatform - if FIPS is enabled in the platform          
     *
     * @return true - operation successful
     *         false - operation not successful           
     */
    private static boolean updateCertificate(String jtapiCertPath, String jtapiServer, String callManager, 
                                             String jtapiUser, String jtapiInstanceID, String capfAuthString, 
                                             CiscoJtapiProperties jtapiProps,
                                             boolean fipsEnabledInUCCXPlatform)
    {
        boolean success = true; 

        try 
        {
            jtapiProps.updateCertificate(jtapiUser, jtapiInstanceID, capfAuthString, callManager, tftpPort, 
                                         jtapiServer, capfPort, jtapiCertPath, "", fipsEnabledInUCCXPlatform);
        } 
        catch (Exception e)
        { 
            log.debug("SubsystemJTAPI::updateCertificate - updateCertificate Exception", e);
            // A failure with reason 7 is not treated as an error
            if(!StringUtils.contains(e.getMessage(), "reason= 7 UpdateCertificate failed"))
            {
                success = false;
            }
        } 
        
        log.debug("SubsystemJTAPI::updateCertificate result: " + success);

        return success; 
    }

    /**
     * Gets the jtapiProperties from CiscoJtapiPeer for current cucm application
     * 
     * @return jtapiProperties, or absent if the peer is unavailable
     */
    public static Optional<CiscoJtapiProperties> getCiscoJtapiProperties() 
    { 
        try 
        { 
            // A null name asks the factory for its default peer. Only
            // JtapiPeerUnavailableException becomes absent. Other exceptions reach the caller.
            CiscoJtapiPeer peer = (CiscoJtapiPeer)JtapiPeerFactory.getJtapiPeer(null);
            CiscoJtapiProperties props = peer.getJtapiProperties();
            return Optional.of(props);
        }
        catch (JtapiPeerUnavailableException ex) 
        { 
            log.debug("JTAPISecurityUtil::getCiscoJtapiProperties Exception", ex);
            return Optional.absent();
        } 
    }  
    
    /**
     * CAPF Instance Id is a unique name to identify the instance the application is running on.
     * It is the node's first mac address, or the node id if that is empty, with a suffix for the RmCm user.
     */
    public static String getCAPFInstaneId(Node node, boolean isRmCmUser)
    {
        // Only the first MAC address is checked. A null or "" entry falls back to the node id. For
        // example, node id 3 with an empty first MAC gives "3", or "3RMCM" for the RmCm user.
        String capfInstanceId = StringUtils.isNotEmpty(node.getMacAddresses()[0]) ? node.getMacAddresses()[0] :
                                String.valueOf(node.getId());
        if(isRmCmUser)
        {
            capfInstanceId += RMCM_SUFFIX;
        }
        log.log("JTAPISecurityUtil::getCAPFInstaneId " + capfInstanceId);
        return capfInstanceId;
    }      

    /**
     * Checks if SecureJTAPI is enabled for given CM, JTAPI user and instanceID 
     * 
     * @param [in] callManager - IP address or hostname of the CUCM
     * @param [in] jtapiUser - JTAPI user
     * @parm [in] instanceID - unique name to identify the instance the application is running on       
     *
     * @return true - SecureJTAPI is enabled
     *         false - SecureJTAPI is not enabled    
     * @throws RemoteException 
     */
    @SuppressWarnings("unchecked")
    public static boolean isSecureJTAPIEnabled(String callManager, String jtapiUser, String instanceID) throws RemoteException
    {
        boolean bResult = false;
        
        log.debug(String.format("JTAPISecurityUtil.isSecureJTAPIEnabled callManager: %s jtapiUser: %s instanceID: %s", 
                callManager, jtapiUser, instanceID));
        
        Optional<CiscoJtapiProperties> maybeJTAPIProps = getCiscoJtapiProperties();        
        if (!maybeJTAPIProps.isPresent())
        {
            log.debug("JTAPISecurityUtil.isSecureJTAPIEnabled unable to get JtapiProperties");
            return bResult;
        }
        
        Hashtable<String, Object> propsMap = (Hashtable<String, Object>) maybeJTAPIProps.get().getSecurityPropertyForInstance(jtapiUser, instanceID);
        log.debug("JTAPISecurityUtil.isSecureJTAPIEnabled propsMap: " +  maskAuthCode(propsMap));
          
        Boolean securityOption = (Boolean)propsMap.get("securityOption");
        String tftp = (String) propsMap.get("TFTP");
        String user = (String) propsMap.get("user");
        log.debug(String.format("JTAPISecurityUtil.isSecureJTAPIEnabled securityOption: %B tftp: %s user: %s", securityOption, tftp, user));        
        // All three must hold: a null flag counts as false, and the stored TFTP and user must
        // equal the arguments exactly, case included.
        bResult = BooleanUtils.isTrue(securityOption) &&
                  StringUtils.equals(callManager, tftp) &&  
                  StringUtils.equals(jtapiUser, user);
            
        return bResult;
    }
    
    /**
     * Re-applies the secure JTAPI settings for the instance with the given CAPF server,
     * reusing the stored CAPF auth string and without updating the certificate.
     * 
     * @parm [in] useRmCm - if update is for RmCm user
     * @parm [in] capfServer - CAPF server address
     * @param [in] callManager - IP address or hostname of the CUCM
     * @param [in] jtapiUser - JTAPI user
     * @parm [in] instanceID - unique name to identify the instance the application is running on       
     * 
     */
    @SuppressWarnings("unchecked")
	public static boolean updateSecureJTAPIProvider(boolean useRmCm, String capfServer, String callManager, String jtapiUser, 
                                              String instanceId) throws RemoteException
    {
        Optional<CiscoJtapiProperties> maybeJTAPIProps = getCiscoJtapiProperties();

        if (!maybeJTAPIProps.isPresent())
        {
            log.debug("JTAPISecurityUtil::updateSecureJTAPIProvider. Unable to get CiscoJtapiProperties");
            return false;
        }
        printCiscoJtapiProperties(jtapiUser, instanceId);
        
        Hashtable<String, Object> propsMap = (Hashtable<String, Object>)maybeJTAPIProps.get().getSecurityPropertyForInstance(jtapiUser, instanceId);
        log.debug("JTAPISecurityUtil.isSecureJTAPIEnabled propsMap: " +  maskAuthCode(propsMap));
           
        // Reuses the auth code stored for this instance. If none is stored, null is passed on.
        String capfAuthString = (String) propsMap.get("AuthCode");
        log.debug(String.format("JTAPISecurityUtil::updateSecureJTAPIProvider RmCm{%b} capfServer{%s} callManager{%s} jtapiUser{%s} "
                                + "capfAuthString{%s} capfInstanceId{%s}", useRmCm, capfServer, callManager, jtapiUser, "****", 
                                instanceId));
        
        // Enabling secure mode without a certificate update: no CAPF fetch happens, but the FIPS
        // dependency download can still run and fail.
        return updateJTAPISecurity(useRmCm, capfServer, callManager, jtapiUser, instanceId, capfAuthString, true, false);
    }   
}
