package com.cisco.persistence.entities;

public class ReportingUserEntityPK {
}
