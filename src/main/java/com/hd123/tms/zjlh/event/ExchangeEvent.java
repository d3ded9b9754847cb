package com.hd123.tms.zjlh.event;

/**
 * Carries a pushed message: whether it came through, and its text (a task item id).
 */
public class ExchangeEvent {
    private boolean success;
    private String message;

    public ExchangeEvent(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
