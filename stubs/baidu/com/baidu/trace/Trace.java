package com.baidu.trace;

/**
 * Stand-in for the Baidu trace SDK's Trace: which entity a trace belongs to.
 */
public class Trace {
    private final String entityName;

    public Trace(long serviceId, String entityName, boolean isNeedObjectStorage) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }
}
