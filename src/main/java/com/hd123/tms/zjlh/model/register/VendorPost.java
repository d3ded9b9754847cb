package com.hd123.tms.zjlh.model.register;

/**
 * Body of vendorservice/save. Nothing in the app builds one, so it declares no fields.
 */
public class VendorPost {
}
