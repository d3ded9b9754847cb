package com.baidu.trace.api.entity;

/**
 * Stand-in for the Baidu trace SDK's AddEntityResponse; the stand-in client adds no entities.
 */
public class AddEntityResponse {
    private final int status;
    private final String message;

    public AddEntityResponse(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
