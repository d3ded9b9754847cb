package com.hd123.tms.zjlh.model;

/**
 * Compared by name with the orgType of the login token.
 */
public enum OrgType {
  DC, CARRIER, STORE, VENDOR
}
