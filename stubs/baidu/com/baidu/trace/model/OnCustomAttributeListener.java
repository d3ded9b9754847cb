package com.baidu.trace.model;

import java.util.Map;

/**
 * Stand-in for the Baidu trace SDK's OnCustomAttributeListener: attributes for a gathered point.
 * The stand-in uploads no points, so it never asks for them.
 */
public interface OnCustomAttributeListener {
    Map onTrackAttributeCallback(long locTime);
}
