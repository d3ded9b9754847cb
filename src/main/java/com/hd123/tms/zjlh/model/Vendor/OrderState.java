/*
 * Holds order state codes as string constants alongside their Chinese display names; bookedName
 * has the same text as the reservation-bill success name.
 */
package com.hd123.tms.zjlh.model.Vendor;

public class OrderState {

  public static final String initial = "initial";
  public static final String booking = "booking";
  public static final String booked = "booked";
  public static final String aborted = "aborted";

  public static final String initialName = "初始";
  public static final String bookingName = "预约中";
  public static final String bookedName = "预约成功";
  public static final String abortedName = "作废";
}
