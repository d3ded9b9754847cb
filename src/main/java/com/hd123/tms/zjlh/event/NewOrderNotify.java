/*
 * Declares an event class with no fields or methods.
 */
package com.hd123.tms.zjlh.event;

public class NewOrderNotify {
}
