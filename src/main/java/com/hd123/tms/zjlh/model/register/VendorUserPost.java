package com.hd123.tms.zjlh.model.register;

/**
 * Body of userservice/{companyUuid}/full/vendor. Nothing in the app builds one, so it declares no fields.
 */
public class VendorUserPost {
}
