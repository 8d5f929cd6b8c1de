package com.cisco.persistence.entities;

public class ContactWrapupDataRecordEntity {
}
