package com.baidu.trace;

/**
 * Stand-in for the Baidu trace SDK's Trace: which service and entity a trace belongs to.
 */
public class Trace {
    private final long serviceId;
    private final String entityName;
    private final boolean isNeedObjectStorage;

    public Trace(long serviceId, String entityName, boolean isNeedObjectStorage) {
        this.serviceId = serviceId;
        this.entityName = entityName;
        this.isNeedObjectStorage = isNeedObjectStorage;
    }

    public String getEntityName() {
        return entityName;
    }
}
