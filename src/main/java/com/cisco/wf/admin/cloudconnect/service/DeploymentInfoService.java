/*
 * Stores and reads the deployment id and name as config property rows, grouped under
 * DeploymentInfo's canonical class name, through the ConfigPropertiesDAO from Provider.
 * getDeploymentId reads the stored id first. When it is blank, it falls back to
 * productSerialNumber from the product config and writes it back so later calls find it in the
 * database. Writing the id logs and swallows errors, whereas the name methods let every exception
 * reach the caller.
 */
package com.cisco.wf.admin.cloudconnect.service;

import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.ConfigPropertiesDAO;
import com.cisco.persistence.entities.ConfigPropertiesEntity;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.cloudconnect.CloudConnectConstants;
import com.cisco.wf.admin.cloudconnect.bean.DeploymentInfo;

import java.io.IOException;

import javax.persistence.NoResultException;

import org.apache.commons.lang.StringUtils;

public enum DeploymentInfoService {
	INSTANCE;

	/**
	 * The canonical class name is the group key, so moving or renaming DeploymentInfo changes the
	 * key and earlier rows are no longer matched.
	 */
	private static final String DEPLOYMENT_INFO_CLASSNAME 	= DeploymentInfo.class.getCanonicalName();
	private static final String DEPLOYMENT_ID 				= "DEPLOYMENT_ID";
	private static final String DEPLOYMENT_NAME 			= "DEPLOYMENT_NAME";
	
	/**
	 * Errors are logged at debug and swallowed, so getDeploymentId still returns its value when
	 * this write fails.
	 */
	public void persistDeploymentId(String deploymentId) {
		try {
			ConfigPropertiesDAO cpDao = (ConfigPropertiesDAO) Provider.getDAO(ConfigPropertiesDAO.class.getSimpleName());
			ConfigPropertiesEntity cpe = new ConfigPropertiesEntity(DEPLOYMENT_INFO_CLASSNAME, DEPLOYMENT_ID,
					deploymentId);
			cpDao.txReplace(cpe);
		} catch (Exception e) {
			AppAdminLog.getLog().debug("Exception when trying to persist deployment id", e);
		}
	}
	
	/**
	 * Returns "" when no row exists; only NoResultException is caught, so other DAO failures
	 * propagate.
	 */
	public String getDeploymentIdFromDB() {
		String deploymentId = "";
		try {
			ConfigPropertiesDAO cpDao = (ConfigPropertiesDAO) Provider.getDAO(ConfigPropertiesDAO.class.getSimpleName());
			deploymentId = cpDao.txGet(DEPLOYMENT_INFO_CLASSNAME, DEPLOYMENT_ID);
		} catch(NoResultException nre) {
			AppAdminLog.getLog().log("No row found for deployment id");
		}
		return deploymentId;
	}
	
	public String getDeploymentIdFromProductConf() throws IOException {
		return CloudConnectConstants.getPropertyFromProductConfig("productSerialNumber");
	}
	
	/**
	 * Example: with no stored row, the DB read gives "", isBlank is true, the productSerialNumber
	 * value is returned and persisted, and the next call reads it from the database.
	 */
	public String getDeploymentId() throws Exception {
		String deploymentId = getDeploymentIdFromDB();
		//if not present in db, retrieve from the product config
		if(StringUtils.isBlank(deploymentId)) {
			AppAdminLog.getLog().debug("Deployment ID is not available in configproperties. Hence, retrieving from productConfig.properties");
			deploymentId =  getDeploymentIdFromProductConf();
			persistDeploymentId(deploymentId);
		}
		return deploymentId;	
	}
	
	/**
	 * Unlike getDeploymentIdFromDB, nothing is caught and there is no fallback, so a missing row
	 * surfaces as whatever txGet throws.
	 */
	public String getDeploymentName() throws Exception {
			ConfigPropertiesDAO cpDao = (ConfigPropertiesDAO) Provider.getDAO(ConfigPropertiesDAO.class.getSimpleName());
			return cpDao.txGet(DEPLOYMENT_INFO_CLASSNAME, DEPLOYMENT_NAME);
	}
	
	/**
	 * Unlike persistDeploymentId, failures are thrown to the caller rather than logged.
	 */
	public void persistDeploymentName(String deploymentName) throws Exception {
		ConfigPropertiesDAO cpDao = (ConfigPropertiesDAO) Provider.getDAO(ConfigPropertiesDAO.class.getSimpleName());
		ConfigPropertiesEntity cpe = new ConfigPropertiesEntity(DEPLOYMENT_INFO_CLASSNAME, DEPLOYMENT_NAME,
				deploymentName);
		cpDao.txReplace(cpe);
		
	}

}
