package com.baidu.trace.model;

/**
 * Stand-in for the Baidu trace SDK's PushMessage; the stand-in client sends none.
 */
public class PushMessage {
}
