package com.cisco.wf.admin.icd.entity;

import java.io.Serializable;

/**
 * The data of a remote-monitoring user carried by the RmCm Rmon add/update messages.
 */
public class RmonUserBean implements Serializable {

    private static final long serialVersionUID = 1L;
}
