/*
 * Labels a request; NetworkBuilder keeps it, and NetworkCenter returns it to every handler call.
 */
package com.obvanix.sdk.channel.platform.network;

/**
 * 平台请求的类型, 随请求交回给回调 (params[0])
 */
public enum NetworkAction {
    CHECK_ACTIVATION,
    GET_SERVER_CONFIG,
    CREATE_ORDER,
    GOODS_LIST,
    ORDER_LIST,
    GET_HOST,
    VERIFY_TOKEN,
    NOTICE_NODE
}
