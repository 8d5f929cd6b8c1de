package com.cisco.persistence.dao.impl;

public class AbstractEntityDAOImpl {
}
