package com.hd123.tms.zjlh.model.register;

/**
 * Body of wmsservice/{companyUuid}/task/create. Nothing in the app builds one, so it declares no fields.
 */
public class TasksPost {
}
