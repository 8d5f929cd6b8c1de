package com.cisco.wfframework.engine.reporting;

/**
 * Keeps track of which node holds the master data store of the historical database. The store of
 * this install is the one embedded database, so there is nothing to choose between.
 */
public class MasterDataSourceManager {
}
