package com.cisco.wfframework.engine.reporting;

/**
 * The connection settings of a historical data store.
 */
public class DataStorePropertiesImpl {
}
