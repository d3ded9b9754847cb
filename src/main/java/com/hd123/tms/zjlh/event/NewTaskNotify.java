/*
 * An event carrying an unread task count, set in the constructor and replaceable through the
 * setter.
 */
package com.hd123.tms.zjlh.event;

public class NewTaskNotify {

    private int unRead;

    public NewTaskNotify(int unRead) {
        this.unRead = unRead;
    }

    public int getUnRead() {
        return unRead;
    }

    public void setUnRead(int taskUnRead) {
        this.unRead = taskUnRead;
    }
}
