package com.alibaba.sdk.android.push.notification;

/**
 * Stand-in for the Aliyun push SDK's CPushMessage: a raw (pass-through) message as
 * {@link com.alibaba.sdk.android.push.MessageReceiver} hands it to onMessage.
 */
public class CPushMessage {
    private final String title;
    private final String content;

    public CPushMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
