// Stand-in for Aliyun's network diagnosis engine (com.alibaba.netspeed.network, not served): the
// probe result callback (Policy passes none).
package com.alibaba.netspeed.network;

public interface DetectCallback {
}
