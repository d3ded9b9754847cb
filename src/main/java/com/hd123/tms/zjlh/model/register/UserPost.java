package com.hd123.tms.zjlh.model.register;

/**
 * Body of userservice/{companyUuid}/full/carrier. Nothing in the app builds one, so it declares no fields.
 */
public class UserPost {
}
