package com.cisco.wf.subsystems.edbs;

import java.io.Serializable;

/**
 * A table (or view) of a DSN's database, as the editor lists them.
 */
public class TableInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String tableName;
    private final String tableType;

    public TableInfo(String tableName, String tableType) {
        this.tableName = tableName;
        this.tableType = tableType;
    }

    public String getTableName() {
        return tableName;
    }

    public String getTableType() {
        return tableType;
    }
}
