package com.baidu.trace.model;

/**
 * Stand-in for the Baidu trace SDK's PushMessage, which the app's trace listeners name; the stand-in
 * client sends none.
 */
public class PushMessage {
}
