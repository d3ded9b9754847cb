package com.hd123.tms.zjlh.model.Basic;

/**
 * Kinds of goods taken back from a store; the names are sent to the server.
 */
public enum ConfigType {
  ReturnWrh, Return, Transfer
}
