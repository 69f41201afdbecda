// Stand-in for Aliyun SLS Android (com.aliyun.sls.android.producer, not served): the results of a
// log send that the plugin reacts to.
package com.aliyun.sls.android.producer;

public enum LogProducerResult {
    LOG_PRODUCER_SEND_UNAUTHORIZED,
    LOG_PRODUCER_PARAMETERS_INVALID
}
