/*
 * An event carrying an unread count, set in the constructor and replaceable through the setter.
 */
package com.hd123.tms.zjlh.event;

public class NewReceiveNotify {

    private int unRead;

    public NewReceiveNotify(int unRead) {
        this.unRead = unRead;
    }

    public int getUnRead() {
        return unRead;
    }

    public void setUnRead(int taskUnRead) {
        this.unRead = taskUnRead;
    }
}
