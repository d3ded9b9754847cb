/*
 * Extends BasePaging with a list of driver delivery reports, initialized empty so getList returns
 * an empty list rather than null unless setList is given null.
 */
package com.hd123.tms.zjlh.model.report;

import com.hd123.tms.zjlh.model.Basic.BasePaging;

import java.util.ArrayList;
import java.util.List;

public class DriverDeliveryReportPaging  extends BasePaging {
    private List<DriverDeliveryReport> list = new ArrayList<>();

    public List<DriverDeliveryReport> getList() {
        return list;
    }

    public void setList(List<DriverDeliveryReport> list) {
        this.list = list;
    }
}
