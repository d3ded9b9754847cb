/*
 * Declares an adapter class with no fields or methods.
 */
package com.hd123.tms.zjlh.baseView;

public class BaseViewAdapter {
}
