// Stand-in for Aliyun SLS Android (com.aliyun.sls.android.core.sender, not served): the result
// callback of a log send.
package com.aliyun.sls.android.core.sender;

import com.aliyun.sls.android.producer.LogProducerResult;

public interface Sender {

    interface Callback {
        void onCall(String feature, LogProducerResult result);
    }
}
