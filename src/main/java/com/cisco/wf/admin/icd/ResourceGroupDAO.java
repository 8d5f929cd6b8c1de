package com.cisco.wf.admin.icd;

import com.cisco.persistence.dao.AbstractEntityDAO;
import com.cisco.persistence.entities.ResourceGroupEntity;
import com.cisco.wf.admin.iaq.ResourceGroupData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * ResGrpHome uses com.cisco.persistence.dao.ResourceGroupDAO instead. That interface's txAdd
 * returns an id, while the one here returns nothing.
 */
public interface ResourceGroupDAO extends AbstractEntityDAO {

	/**
	 * Raw List. readAll returns an ArrayList and declares SQLException.
	 */
	public List getAllResourceGroups();

	/**
	 * Read all ResourceGroupBeans from the database
	 */
	public ArrayList readAll() throws SQLException;

	/**
	 * Read a ResourceGroupBean based on an id.
	 */
	public ResourceGroupData readById(int id);

	/**
	 * Insert all Resource Group details to database
	 */
	public void txAdd(ResourceGroupEntity rge);

	/**
	 * Updates the ResourceGroupBean
	 */
	public void txUpdate(int resGrpId, String resGrpName);

	/**
	 * Delete a ResourceGroupData from the database based on id
	 */
	public void txDelete(int groupId);

	/**
	 * get next sequence number for Resource Group ID .
	 * 
	 * @return next resource id.
	 */
	public int getNextResourceGroupId();

	/**
	 * update next sequence number for Resource Group ID.
	 */
	public void updateNextResourceGroupId();
}
