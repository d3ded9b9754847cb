package com.baidu.trace.api.track;

import com.baidu.trace.model.ProcessOption;

/**
 * Stand-in for the Baidu trace SDK's LatestPointRequest.
 */
public class LatestPointRequest {
    private ProcessOption processOption;

    /** Any entity's latest point is the device's own (see LBSTraceClient). */
    public LatestPointRequest(int tag, long serviceId, String entityName) {
    }

    public void setProcessOption(ProcessOption processOption) {
        this.processOption = processOption;
    }

    public ProcessOption getProcessOption() {
        return processOption;
    }
}
