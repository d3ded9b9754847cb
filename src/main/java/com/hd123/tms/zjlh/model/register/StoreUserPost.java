package com.hd123.tms.zjlh.model.register;

/**
 * Body of userservice/{companyUuid}/full/store. Nothing in the app builds one, so it declares no fields.
 */
public class StoreUserPost {
}
